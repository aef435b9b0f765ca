/*
 * Binder contract between the plug-in and the host, in the usual AIDL shape: Stub is the receiving
 * side and decodes each transaction code into one of the five calls, while Proxy encodes a call
 * into a Parcel and sends it through transact. Each request carries the interface descriptor, then
 * the long token, then any arguments. Each reply carries an exception header, then the result.
 * Both sides depend on the same transaction numbering and on the same write and read order, so
 * changing either one on one side alone breaks the protocol.
 */
package accountx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's binder "com.qihoo.browpf.IBrowserHelper" as the plug-in calls it (AIDL form):
 * RemoteTheme reads and sets the host's night mode and theme colour through it.
 */
public interface BrowserHelper extends IInterface {

    int getState(long token) throws RemoteException;

    String getLabel(long token) throws RemoteException;

    boolean isReady(long token) throws RemoteException;

    void setPriority(long token, int value) throws RemoteException;

    void setPriorityLabel(long token, int value, String label) throws RemoteException;

    abstract class Stub extends Binder implements BrowserHelper {
        private static final String DESCRIPTOR = "com.qihoo.browpf.IBrowserHelper";
        /**
         * The five codes run one after another from FIRST_CALL_TRANSACTION. onTransact's range
         * check depends on this, and the remote side must number the calls the same way.
         */
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLabel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPriority = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPriorityLabel = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface hand back the Stub itself,
            // with no Proxy, when caller and implementation share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is a BrowserHelper is returned
         * as it is. Any other binder, such as one from the host process, is wrapped in a Proxy.
         */
        public static BrowserHelper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BrowserHelper) {
                return (BrowserHelper) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the five go to Binder's default handling and are never matched against
            // the switch. Inside the range, every call first checks the descriptor and reads the
            // token.
            if (code < TRANSACTION_getState || code > TRANSACTION_setPriorityLabel) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface fails the transaction when the caller wrote a different descriptor,
            // before anything else is read.
            data.enforceInterface(DESCRIPTOR);
            long token = data.readLong();
            switch (code) {
                case TRANSACTION_getState:
                    int state = getState(token);
                    reply.writeNoException();
                    reply.writeInt(state);
                    break;
                case TRANSACTION_getLabel:
                    String label = getLabel(token);
                    reply.writeNoException();
                    reply.writeString(label);
                    break;
                case TRANSACTION_isReady:
                    boolean ready = isReady(token);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0. Proxy.isReady reads any non-zero
                    // value as true.
                    reply.writeInt(ready ? 1 : 0);
                    break;
                case TRANSACTION_setPriority:
                    setPriority(token, data.readInt());
                    reply.writeNoException();
                    break;
                // Thanks to the range check, only TRANSACTION_setPriorityLabel reaches this
                // branch. The int is read before the string, the same order Proxy.call writes
                // them.
                default:
                    setPriorityLabel(token, data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static class Proxy implements BrowserHelper {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The parcel holds the descriptor, the token, then each argument in order: an Integer
             * as an int, any other argument cast to String. On success the reply is returned
             * positioned after the exception header, and the caller must read the result and
             * recycle it. On failure the reply is recycled here. The request parcel is always
             * recycled.
             */
            private Parcel call(int code, long token, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(token);
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flag 0 makes this a two-way call, so transact blocks until the reply parcel
                    // is filled.
                    remote.transact(code, data, reply, 0);
                    // readException consumes the header the Stub wrote with writeNoException, and
                    // it rethrows an exception the remote side reported instead.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getState(long token) throws RemoteException {
                // call leaves the reply positioned at the result, so the next read is the int that
                // the Stub wrote.
                Parcel reply = call(TRANSACTION_getState, token);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public String getLabel(long token) throws RemoteException {
                Parcel reply = call(TRANSACTION_getLabel, token);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean isReady(long token) throws RemoteException {
                Parcel reply = call(TRANSACTION_isReady, token);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void setPriority(long token, int value) throws RemoteException {
                // Setters read nothing from the reply, but they still recycle it, and
                // readException inside call still surfaces a remote failure.
                call(TRANSACTION_setPriority, token, value).recycle();
            }

            @Override
            public void setPriorityLabel(long token, int value, String label) throws RemoteException {
                call(TRANSACTION_setPriorityLabel, token, value, label).recycle();
            }
        }
    }
}
