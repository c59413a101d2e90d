package com.bbk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.md5.Wave;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import account.remote.AccountCallbacks;
import account.remote.RemoteAccountService;
import accountserver.AccountServer;

/**
 * Stand-in for the account app com.bbk.account: its sign-in keeps the account (type
 * BBKOnLineService, user data openid and vivotoken issued by its account server) in the device's
 * AccountManager; its AIDL service answers a caller whose sign key checks out with the signed-in
 * account.
 */
public class AccountApp {
    public static final String ACCOUNT_TYPE = "BBKOnLineService";

    /**
     * Signs the account in (again, if it is on the device already) with a new token.
     */
    public static void signIn(Context context, AccountServer server, String name) {
        String[] issued = server.signIn(name);
        AccountManager am = AccountManager.get(context);
        Account account = new Account(name, ACCOUNT_TYPE);
        Bundle data = new Bundle();
        data.putString("openid", issued[0]);
        data.putString("vivotoken", issued[1]);
        if (!am.addAccountExplicitly(account, null, data)) {
            am.setUserData(account, "openid", issued[0]);
            am.setUserData(account, "vivotoken", issued[1]);
        }
    }

    /**
     * The binder the account app's service returns to a bind with action com.bbk.account.aidlService.
     */
    public static class AidlService extends RemoteAccountService.Stub {
        private final Context context;

        public AidlService(Context context) {
            this.context = context;
        }

        @Override
        public void startAccountService(Intent intent) {
            // the real app moves its service to the foreground here; nothing to do in a stand-in
        }

        @Override
        public void registerCallback(String packageName, String signKey, AccountCallbacks callback) throws RemoteException {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                callback.onAccountsChange(-1, "no account signed in", packageName);
                return;
            }
            Account account = accounts[0];
            String expected = URLDecoder.decode(Wave.b(context, Arrays.asList(packageName, account.name)), StandardCharsets.UTF_8);
            if (!expected.equals(signKey)) {
                callback.onAccountsChange(-2, "sign key does not match", packageName);
                return;
            }
            callback.onAccountInfoResult(account.name, am.getUserData(account, "openid"), am.getUserData(account, "vivotoken"), false);
        }
    }
}
