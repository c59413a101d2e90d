/*
 * Defines the callback binder the account app uses to reach this library. AccountChangeCallback is
 * the receiving side: its onTransact unpacks each call's parcel and invokes the matching abstract
 * method. Proxy is the sending side and packs the same fields in the same order. Both sides must
 * agree on the descriptor, the three transaction codes and the order of fields, because a parcel
 * carries no names. asInterface returns the local object when the binder lives in this process,
 * and a Proxy otherwise.
 */
package account.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface through which the account app com.bbk.account calls the library back: account
 * changes, the signed-in account asked for, and verification results.
 */
public interface AccountCallbacks extends IInterface {
    /**
     * Must match the other side exactly; enforceInterface rejects a call written with another
     * token.
     */
    String DESCRIPTOR = "com.bbk.account.aidl.IAccountChangeCallback";
    /**
     * The codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact's range check
     * depends on that order: first accounts change, then info, then verify.
     */
    int TRANSACTION_onAccountsChange = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_onAccountInfoResult = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_onAccountVerifyResult = IBinder.FIRST_CALL_TRANSACTION + 2;

    void onAccountsChange(int stat, String msg, String fromContext) throws RemoteException;

    void onAccountInfoResult(String name, String openId, String vivoToken, boolean isAuthToken) throws RemoteException;

    void onAccountVerifyResult(int style, String msg, String fromContext) throws RemoteException;

    /**
     * The library's side: the binder the account app calls.
     */
    abstract class AccountChangeCallback extends Binder implements AccountCallbacks {

        public AccountChangeCallback() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when a
            // binder from this same process comes back.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The account app's side: the callback for a binder it was handed.
         */
        public static AccountCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Within one process, calls go straight to the object, with no parcels.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AccountCallbacks ? (AccountCallbacks) local : new Proxy(binder);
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
            // Codes outside the three, apart from the interface query above, are left to Binder's
            // default handling.
            if (code < TRANSACTION_onAccountsChange || code > TRANSACTION_onAccountVerifyResult) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_onAccountInfoResult) {
                // The boolean travels as an int, with any non-zero value meaning true; the three
                // strings are read in the order Proxy writes them.
                onAccountInfoResult(data.readString(), data.readString(), data.readString(), data.readInt() != 0);
            } else {
                // Accounts change and verify share the layout int, string, string, so one read
                // serves both; the int is stat for one and style for the other.
                int stat = data.readInt();
                String msg = data.readString();
                String fromContext = data.readString();
                if (code == TRANSACTION_onAccountsChange) {
                    onAccountsChange(stat, msg, fromContext);
                } else {
                    onAccountVerifyResult(stat, msg, fromContext);
                }
            }
            // Writing "no exception" lets the caller's readException return normally.
            reply.writeNoException();
            return true;
        }
    }

    class Proxy implements AccountCallbacks {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onAccountsChange(int stat, String msg, String fromContext) throws RemoteException {
            call(TRANSACTION_onAccountsChange, stat, msg, fromContext);
        }

        @Override
        public void onAccountInfoResult(String name, String openId, String vivoToken, boolean isAuthToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            data.writeString(openId);
            data.writeString(vivoToken);
            // isAuthToken is written as 1 or 0, the form onTransact reads back.
            data.writeInt(isAuthToken ? 1 : 0);
            transact(remote, TRANSACTION_onAccountInfoResult, data);
        }

        @Override
        public void onAccountVerifyResult(int style, String msg, String fromContext) throws RemoteException {
            call(TRANSACTION_onAccountVerifyResult, style, msg, fromContext);
        }

        /**
         * Shared by the two calls that use the int, string, string layout.
         */
        private void call(int code, int stat, String msg, String fromContext) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(stat);
            data.writeString(msg);
            data.writeString(fromContext);
            transact(remote, code, data);
        }

        /**
         * Sends the call and recycles its parcel; an exception written by the other side is thrown.
         */
        static void transact(IBinder remote, int code, Parcel data) throws RemoteException {
            // Flags 0 make the call synchronous, so reply already holds the other side's outcome
            // when readException runs.
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // Both parcels go back to the pool even when the call throws, so callers must not
                // touch data after passing it here.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
