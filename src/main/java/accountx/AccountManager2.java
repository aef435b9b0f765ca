/*
 * Declares the account service's nine Binder calls and the Stub and Proxy that carry them across
 * processes. Proxy writes the interface token, then the arguments in a fixed order, makes the call
 * and reads the reply. Stub.onTransact checks the token, reads the same order and calls the
 * implementing method. Both sides must agree on the transaction codes, the argument order and
 * DESCRIPTOR. Every call carries the caller's package name and an AccountResponse binder, except
 * isAvailable.
 */
package accountx;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The account service that apps of one account family share (AccountBinder serves it; the client
 * is AccountConnection). A Binder interface written as AIDL would generate it.
 */
public interface AccountManager2 extends IInterface {

    /**
     * The token comes back directly in the reply, as a string that may be null.
     */
    String fetchToken(Account2 account, String key, String packageName, AccountResponse response) throws RemoteException;

    void updateAccount(Account2 account, String key, String value, String packageName, AccountResponse response) throws RemoteException;

    void sendRequest(Bundle bundle, String packageName, AccountResponse response) throws RemoteException;

    void registerCallback(String packageName, AccountResponse response) throws RemoteException;

    boolean isAvailable() throws RemoteException;

    boolean verifyAccount(Account2 account, String packageName, AccountResponse response) throws RemoteException;

    boolean removeAccount(Account2 account, String packageName, AccountResponse response) throws RemoteException;

    Account2[] getAccounts(String packageName, AccountResponse response) throws RemoteException;

    void logout(Account2 account, String packageName, AccountResponse response) throws RemoteException;

    /**
     * A service extends Stub and implements the nine methods; onTransact is what turns incoming
     * Binder calls into calls on those methods.
     */
    abstract class Stub extends Binder implements AccountManager2 {
        /**
         * Proxy writes this token first and enforceInterface checks it. It is also the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "accountx.AccountManager2";
        /**
         * The codes run on from FIRST_CALL_TRANSACTION, with logout at FIRST_CALL_TRANSACTION + 8.
         * Reordering them changes the codes on the wire, so both ends must be built from the same
         * list.
         */
        static final int TRANSACTION_fetchToken = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_updateAccount = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isAvailable = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_verifyAccount = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the Stub itself is returned and calls skip parceling; otherwise the
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static AccountManager2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccountManager2) {
                return (AccountManager2) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static Account2 readAccount(Parcel data) {
            // A presence int comes before the account body, the layout that Proxy.begin writes; 0
            // means null.
            return data.readInt() != 0 ? Account2.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this call range, such as other system transactions, go to Binder's own
            // handling.
            if (code < TRANSACTION_fetchToken || code > TRANSACTION_logout) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws a SecurityException when the caller's token is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_fetchToken: {
                    Account2 account = readAccount(data);
                    // Arguments evaluate left to right, so the key, the package name and the
                    // binder are read in the order Proxy wrote them.
                    String result = fetchToken(account, data.readString(), data.readString(),
                            AccountResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_updateAccount: {
                    Account2 account = readAccount(data);
                    updateAccount(account, data.readString(), data.readString(), data.readString(),
                            AccountResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendRequest: {
                    // The Bundle uses the same presence int that an account does.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    sendRequest(bundle, data.readString(), AccountResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback:
                    registerCallback(data.readString(), AccountResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isAvailable: {
                    boolean result = isAvailable();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifyAccount:
                // Verify and remove have the same arguments and reply, so they share one branch
                // and the code picks the method.
                case TRANSACTION_removeAccount: {
                    Account2 account = readAccount(data);
                    String packageName = data.readString();
                    AccountResponse response = AccountResponse.Stub.asInterface(data.readStrongBinder());
                    boolean result = code == TRANSACTION_verifyAccount
                            ? verifyAccount(account, packageName, response)
                            : removeAccount(account, packageName, response);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    Account2[] result = getAccounts(data.readString(), AccountResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // A null array is written as length -1, which createTypedArray on the Proxy
                    // side reads back as null.
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Only logout reaches this branch, because the range check above has already
                // filtered every other code.
                default: {
                    Account2 account = readAccount(data);
                    logout(account, data.readString(), AccountResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
        }

        private static class Proxy implements AccountManager2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every call that takes an account starts here: the token, then the presence int, then
             * the account fields.
             */
            private static Parcel begin(Account2 account) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (account != null) {
                    data.writeInt(1);
                    account.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            private static IBinder binder(AccountResponse response) {
                // A null response is sent as a null binder.
                return response != null ? response.asBinder() : null;
            }

            // Sends data, checks the reply for an exception and hands the reply back (or null
            // when the caller wants no result).
            private Parcel call(int code, Parcel data, boolean keepReply) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a two-way call, so even void methods wait for the service to
                    // finish. readException then rethrows any exception the service reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // data is always recycled. reply is recycled on failure or when no result is
                    // wanted; otherwise the caller must recycle it, as each caller does in
                    // finally.
                    data.recycle();
                }
                if (keepReply) {
                    return reply;
                }
                reply.recycle();
                return null;
            }

            @Override
            public String fetchToken(Account2 account, String key, String packageName, AccountResponse response) throws RemoteException {
                Parcel data = begin(account);
                // These writes must keep the read order of the fetchToken branch in onTransact.
                data.writeString(key);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(TRANSACTION_fetchToken, data, true);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void updateAccount(Account2 account, String key, String value, String packageName, AccountResponse response) throws RemoteException {
                Parcel data = begin(account);
                data.writeString(key);
                data.writeString(value);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_updateAccount, data, false);
            }

            @Override
            public void sendRequest(Bundle bundle, String packageName, AccountResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_sendRequest, data, false);
            }

            @Override
            public void registerCallback(String packageName, AccountResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_registerCallback, data, false);
            }

            @Override
            public boolean isAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                Parcel reply = call(TRANSACTION_isAvailable, data, true);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Shared by verifyAccount and removeAccount, which differ only in the transaction
             * code.
             */
            private boolean accountCall(int code, Account2 account, String packageName, AccountResponse response) throws RemoteException {
                Parcel data = begin(account);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(code, data, true);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean verifyAccount(Account2 account, String packageName, AccountResponse response) throws RemoteException {
                return accountCall(TRANSACTION_verifyAccount, account, packageName, response);
            }

            @Override
            public boolean removeAccount(Account2 account, String packageName, AccountResponse response) throws RemoteException {
                return accountCall(TRANSACTION_removeAccount, account, packageName, response);
            }

            @Override
            public Account2[] getAccounts(String packageName, AccountResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(TRANSACTION_getAccounts, data, true);
                try {
                    return reply.createTypedArray(Account2.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void logout(Account2 account, String packageName, AccountResponse response) throws RemoteException {
                Parcel data = begin(account);
                data.writeString(packageName);
                data.writeStrongBinder(binder(response));
                // The reply is checked for an exception and then dropped, since logout returns
                // nothing.
                call(TRANSACTION_logout, data, false);
            }
        }
    }
}
