/*
 * Defines a one-method Binder interface that sends a Request4 and gets back a Response2.
 * ChannelStub is the receiving side: onTransact unpacks the request, calls the subclass's call and
 * writes the reply. asInterface gives the caller either the local object, when the binder is in
 * the same process, or a ChannelProxy that parcels the request and sends it with transact. Both
 * sides must use the same descriptor and transaction code, and each parcelable is preceded by a
 * 0/1 null marker.
 */
package com.qihoo.messenger;

import accountx.Request4;
import accountx.Response2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Channel extends IInterface {

    Response2 call(Request4 request) throws RemoteException;

    abstract class ChannelStub extends Binder implements Channel {
        private static final String DESCRIPTOR = "com.qihoo.messenger.Channel";

        public ChannelStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the proxy's static fallback, which stays null until something assigns
         * defaultImpl.
         */
        public static Channel getDefault() {
            return ChannelProxy.defaultImpl;
        }

        public static Channel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the stub itself when the binder is local, so calls in
            // the same process skip parceling.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof Channel) {
                return (Channel) iin;
            }
            return new ChannelProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the Binder framework's interface-name query, without checking an
                // interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_call:
                    data.enforceInterface(DESCRIPTOR);
                    // The int read first is the proxy's null marker: 0 means a null request, and
                    // any other value means a Request4 follows.
                    Response2 result = call(0 != data.readInt() ? Request4.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The proxy and the stub must agree on this code; call is the only transaction and uses
         * the first code.
         */
        static final int TRANSACTION_call = FIRST_CALL_TRANSACTION;

        private static class ChannelProxy implements Channel {
            private IBinder remote;

            ChannelProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Response2 call(Request4 request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Response2 result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If transact returns false and a defaultImpl is set, the call is served by
                    // defaultImpl instead.
                    boolean status = remote.transact(TRANSACTION_call, data, reply, 0);
                    if (!status && getDefault() != null) {
                        return getDefault().call(request);
                    }
                    // readException rethrows a failure that the remote side wrote before any
                    // result is read; on every path, the finally block recycles both parcels.
                    reply.readException();
                    result = 0 != reply.readInt() ? Response2.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public static Channel defaultImpl;
        }
    }
}
