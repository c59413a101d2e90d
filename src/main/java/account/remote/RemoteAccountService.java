/*
 * Defines the account service's binder in the same form as AccountCallbacks: Stub is the receiving
 * side and Proxy the calling side, with the same descriptor and transaction codes on both. The
 * caller's callback travels as a strong binder, which the receiving side wraps with
 * AccountChangeCallback.asInterface so the service can call back across processes. Proxy sends
 * through AccountCallbacks.Proxy.transact, which also recycles the parcels.
 */
package account.remote;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface of the account app's service (action com.bbk.account.aidlService): start it in the
 * foreground, and register the caller's callback, to which it answers with the signed-in account.
 * signKey is the caller's signature over its package and the account name (com.vivo.md5.Wave.b).
 */
public interface RemoteAccountService extends IInterface {
    /**
     * Must be identical on both sides, since each call's token is checked against it.
     */
    String DESCRIPTOR = "com.bbk.account.aidl.IAccountService";
    int TRANSACTION_startAccountService = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

    void startAccountService(Intent intent) throws RemoteException;

    void registerCallback(String packageName, String signKey, AccountCallbacks callback) throws RemoteException;

    /**
     * The account app's side.
     */
    abstract class Stub extends Binder implements RemoteAccountService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteAccountService ? (RemoteAccountService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_startAccountService) {
                data.enforceInterface(DESCRIPTOR);
                // An Intent is preceded by a presence flag: 1 followed by the Intent, or 0 for
                // null, matching what Proxy writes.
                startAccountService(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
            } else if (code == TRANSACTION_registerCallback) {
                data.enforceInterface(DESCRIPTOR);
                // The package, the sign key and the callback binder are read in the same order the
                // proxy writes them.
                registerCallback(data.readString(), data.readString(),
                        AccountCallbacks.AccountChangeCallback.asInterface(data.readStrongBinder()));
            } else {
                // Unknown codes are left to Binder.
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    }

    class Proxy implements RemoteAccountService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void startAccountService(Intent intent) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            // The flag lets null pass through: the stub reads 0 and hands on null.
            if (intent != null) {
                data.writeInt(1);
                intent.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            AccountCallbacks.Proxy.transact(remote, TRANSACTION_startAccountService, data);
        }

        @Override
        public void registerCallback(String packageName, String signKey, AccountCallbacks callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            data.writeString(signKey);
            // A null callback is sent as a null binder, which asInterface on the other side turns
            // back into null.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            AccountCallbacks.Proxy.transact(remote, TRANSACTION_registerCallback, data);
        }
    }
}
