/*
 * Carries an account service's answers back to the app over Binder. A caller turns an IBinder into
 * an AccountResponse through Stub.asInterface: in the same process it gets the object itself,
 * otherwise a Proxy. The Proxy writes each call into a Parcel, and the receiving Stub's onTransact
 * reads it back in the same order and calls the matching method. Both sides must agree on the
 * descriptor, the transaction codes and the field order.
 */
package accountx;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback an app hands the account service (AccountManager2): a result code with its detail,
 * or data. A Binder interface written as AIDL would generate it.
 */
public interface AccountResponse extends IInterface {

    void onResult(int type, int code, String message) throws RemoteException;

    void onData(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements AccountResponse {
        /**
         * Proxy writes this token first and enforceInterface checks it on receipt, so a parcel
         * meant for another interface is refused.
         */
        private static final String DESCRIPTOR = "accountx.AccountResponse";
        /**
         * Proxy and Stub pick the method by these codes, so they must stay paired. A new method
         * would take the next free offset.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface return it, so
            // same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local Stub is returned as itself, and any other binder is
         * wrapped in a new Proxy.
         */
        public static AccountResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccountResponse) {
                return (AccountResponse) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order Proxy writes: type, then code, then message.
                    onResult(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onData:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks whether a Bundle follows. Nonzero means one is read, and
                    // 0 delivers null.
                    onData(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AccountResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int type, int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(code);
                    data.writeString(message);
                    // Flags 0 makes a blocking call. readException then rethrows any exception the
                    // other side recorded.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onData(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        // The 1 marker pairs with the stub's readInt() != 0 test; writing the
                        // bundle without it would shift every read.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
