/*
 * Defines the binder interface for asking the host for a permission value, with a Stub the host
 * extends and a Proxy the plug-in calls. asInterface returns the local Stub when the binder lives
 * in the same process, and otherwise wraps the remote binder in a Proxy. Proxy and Stub must agree
 * on the single transaction code, the descriptor token and the argument order, which is int then
 * String.
 */
package accountx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's binder "local_host_manager" as the plug-in calls it (AIDL form): checkPermission
 * answers the host's value for an identity asked by a plug-in package.
 */
public interface HostManager extends IInterface {

    int checkPermission(int identity, String pluginPackage) throws RemoteException;

    abstract class Stub extends Binder implements HostManager {
        private static final String DESCRIPTOR = "accountx.HostManager";
        /**
         * This is the only transaction code; any other code falls through to Binder's own
         * handling.
         */
        static final int TRANSACTION_checkPermission = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HostManager asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result before calling.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof HostManager) {
                return (HostManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_checkPermission) {
                // Rejects parcels whose interface token is not DESCRIPTOR, which the Proxy writes
                // with writeInterfaceToken.
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the Proxy writes them: identity first, then the
                // package.
                int result = checkPermission(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HostManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int checkPermission(int identity, String pluginPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(identity);
                    data.writeString(pluginPackage);
                    remote.transact(TRANSACTION_checkPermission, data, reply, 0);
                    // Rethrows an exception the host wrote back in place of a result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
