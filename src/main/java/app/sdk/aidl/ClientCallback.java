/*
 * Declares a one-method Binder callback and its receiving stub, so another process can deliver a
 * command number and a text into this one. The stub answers descriptor queries and unpacks
 * transaction 1 into onCallback; any other code goes to Binder's default handling.
 */
package app.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ClientCallback extends IInterface
{
    public static abstract class ClientCallbackStub extends Binder implements ClientCallback
    {
        /**
         * Must equal the token the sender writes with writeInterfaceToken, or enforceInterface
         * rejects the call.
         */
        private static final String DESCRIPTOR = "com.vivo.unionpay.aidl.IClientCallback";
        static final int TRANSACTION_onCallback = 1;

        public ClientCallbackStub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onCallback:
                {
                    // Reads must follow the sender's write order: the int first, then the string.
                    data.enforceInterface(DESCRIPTOR);

                    int command = data.readInt();
                    String text = data.readString();

                    onCallback(command, text);

                    // An empty success reply, so the sender's readException finds no error.
                    reply.writeNoException();
                    return true;
                }

                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    void onCallback(int command, String text);
}
