/*
 * Client side of a remote command service over Binder. asInterface returns the local object when
 * the service lives in this process under the same descriptor, and a proxy otherwise. Each proxy
 * method writes the interface token and its arguments into pooled parcels, makes a blocking
 * transaction with code 1, 2 or 3 for sendCommand, registerCallback or bindCallback, rethrows any
 * exception the service wrote to the reply, and recycles both parcels. The service must read
 * arguments in the order they are written here.
 */
package app.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL 接口：com.vivo.unionpay.aidl.ICommandService
 */
public interface CommandService extends IInterface {

    public static abstract class CommandServiceStub extends Binder implements CommandService {
        private static final String DESCRIPTOR = "com.vivo.unionpay.aidl.ICommandService";

        /**
         * A null binder yields null, so callers must check the result before use.
         */
        public static CommandService asInterface(IBinder binder) {
            IInterface iin;
            if (binder == null) {
                iin = null;
            } else {
                iin = binder.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface returns an object only for a binder in this process with
                // this descriptor; anything else, including a local object of another type, gets a
                // proxy.
                if(iin == null || !(iin instanceof CommandService)) {
                    iin = new CommandServiceProxy(binder);
                }
            }

            return ((CommandService)iin);
        }

        private static class CommandServiceProxy implements CommandService {
            private IBinder remote;

            CommandServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override  // com.vivo.unionpay.aidl.ICommandService
            public void sendCommand(int cmd, String appName, String data, int userId) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    // The token equals DESCRIPTOR; the service checks it before reading any
                    // argument.
                    dataParcel.writeInterfaceToken("com.vivo.unionpay.aidl.ICommandService");
                    dataParcel.writeInt(cmd);
                    dataParcel.writeString(appName);
                    dataParcel.writeString(data);
                    dataParcel.writeInt(userId);
                    // Flags 0 makes this a two-way call that blocks until the service replies.
                    remote.transact(1, dataParcel, reply, 0);
                    // Turns an exception recorded by the service into one thrown here.
                    reply.readException();

                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    dataParcel.recycle();
                }
            }

            @Override  // com.vivo.unionpay.aidl.ICommandService
            public void registerCallback(ClientCallback callback, String appName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.vivo.unionpay.aidl.ICommandService");
                    IBinder callbackBinder = null;
                    // A null callback is sent as a null binder instead of failing.
                    if(callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    // The binder goes by reference, so the service can call back into a
                    // ClientCallbackStub in this process.
                    data.writeStrongBinder(callbackBinder);
                    data.writeString(appName);
                    data.writeInt(userId);
                    remote.transact(2, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.vivo.unionpay.aidl.ICommandService
            public void bindCallback(IBinder binder, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.vivo.unionpay.aidl.ICommandService");
                    data.writeStrongBinder(binder);
                    data.writeString(name);
                    // Code 3; the binder is written as given, null included.
                    remote.transact(3, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so calling asInterface on it builds a new proxy.
                return remote;
            }
        }
    }

    void sendCommand(int cmd, String appName, String data, int userId) throws RemoteException;

    void registerCallback(ClientCallback callback, String appName, int userId) throws RemoteException;

    void bindCallback(IBinder binder, String name) throws RemoteException;
}
