/*
 * onTransact unpacks binder calls 1 to 3 and routes them to sendCommand, the callback map or
 * bindCallback. sendCommand finds the caller's callback by the key "appName/userId", which
 * registerCallback and call 2 use when storing it. It answers that callback with a call 1 that
 * carries the command number and the JSON text.
 */
package com.vivo.unionpay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.sdk.aidl.CommandService;

/**
 * Stand-in for the pay app com.vivo.unionpay: the binder of its command service. It answers each
 * caller through the ClientCallback it registered: a check (6) with its own version, a login (3)
 * with code 100, a token made from the appId sent and the device's signed-in account, and its
 * openid (101 when no account is signed in), and every payment (1, 2) with status 1, unpaid.
 * Lifecycle events (4) need no answer.
 */
public class UnionPayService extends CommandService.CommandServiceStub {
    public static final int STATUS_UNPAID = 1;
    private static final String SERVICE = "com.vivo.unionpay.aidl.ICommandService";
    private static final String CALLBACK = "com.vivo.unionpay.aidl.IClientCallback";

    private final Context context;
    private final Map<String, IBinder> callbacks = new HashMap<>();

    public UnionPayService(Context context) {
        this.context = context;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(SERVICE);
        if (code == 1) {
            sendCommand(data.readInt(), data.readString(), data.readString(), data.readInt());
        } else if (code == 2) {
            IBinder callback = data.readStrongBinder();
            callbacks.put(data.readString() + "/" + data.readInt(), callback);
        } else {
            bindCallback(data.readStrongBinder(), data.readString());
        }
        reply.writeNoException();
        return true;
    }

    @Override
    public void registerCallback(app.sdk.aidl.ClientCallback callback, String appName, int userId) {
        callbacks.put(appName + "/" + userId, callback.asBinder());
    }

    @Override
    public void bindCallback(IBinder binder, String name) {
        callbacks.put(name, binder);
    }

    @Override
    public void sendCommand(int cmd, String appName, String data, int userId) throws RemoteException {
        try {
            JSONObject request = new JSONObject(data);
            JSONObject answer = new JSONObject();
            if (cmd == 6) {
                answer.put("versionCode", context.getPackageManager().getPackageInfo("com.vivo.unionpay", 0).versionCode)
                        .put("installing", false);
            } else if (cmd == 3) {
                Account[] accounts = AccountManager.get(context).getAccountsByType("BBKOnLineService");
                if (accounts.length == 0) {
                    answer.put("code", 101);
                } else {
                    String openId = AccountManager.get(context).getUserData(accounts[0], "openid");
                    answer.put("code", 100).put("msg", openId)
                            .put("token", UUID.nameUUIDFromBytes((request.getString("appId") + "|" + openId).getBytes()).toString());
                }
            } else if (cmd == 1 || cmd == 2) {
                answer.put("status", STATUS_UNPAID);
            } else {
                return;
            }
            answer(callbacks.get(appName + "/" + userId), cmd, answer.toString());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.toString());
        }
    }

    private static void answer(IBinder callback, int command, String text) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK);
            data.writeInt(command);
            data.writeString(text);
            callback.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
