/*
 * Lets one process ask a Binder object for a service name, whether that object lives in the same
 * process or another. A subclass of Stub implements getServiceName. The constructor registers it
 * under DESCRIPTOR, and onTransact answers calls arriving over Binder. asInterface hands callers
 * either that local object or a Proxy that sends the call as transaction FIRST_CALL_TRANSACTION.
 * Proxy writes the DESCRIPTOR token and the stub checks it, so both sides must carry the same
 * descriptor string.
 */
package com.jalsatro.masterclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, getServiceName, sent as transaction code 1.
 */
public interface IServiceIdentity extends IInterface {

    abstract class Stub extends Binder implements IServiceIdentity{

        private static class Proxy implements IServiceIdentity{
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

                // Parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that returns once the reply is filled.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Reads must mirror the writes in onTransact: first the exception header, then
                    // the string.
                    reply.readException();
                    result = reply.readString();
                }finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }

        private static final java.lang.String DESCRIPTOR = "com.jalsatro.masterclient.MasterAidlInterface";

        public Stub(){
            // This registration is what lets queryLocalInterface in asInterface return this object
            // within its own process, so no parcels are needed there.
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceIdentity asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IServiceIdentity) {
                return ((IServiceIdentity) iin);
            }

            return new IServiceIdentity.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = DESCRIPTOR;

            switch (code){

                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);

                    return true;

                // Must match the code that Proxy.getServiceName sends.
                case FIRST_CALL_TRANSACTION:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    String result = this.getServiceName();
                    reply.writeNoException();
                    reply.writeString(result);

                    return true;
            }

            // Binder handles its own system codes here and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

    }

    String getServiceName() throws RemoteException;
}
