package com.jalsatro.masterclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the keep-alive services with one call, getServiceName, sent as
 * transaction code 1 (the shape aidl generates for IServiceIdentity.aidl).
 */
public interface IServiceIdentity extends IInterface {

    abstract class Stub extends Binder implements IServiceIdentity {

        private static class Proxy implements IServiceIdentity {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        private static final String DESCRIPTOR = "com.jalsatro.masterclient.IServiceIdentity";

        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own Stub; a remote one is wrapped in a Proxy.
         */
        public static IServiceIdentity asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IServiceIdentity) {
                return (IServiceIdentity) iin;
            }
            return new IServiceIdentity.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getServiceName:
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    String getServiceName() throws RemoteException;
}
