/*
 * Runs a OneStore login through one process-wide instance and passes the store's verdict to an SDK
 * callback. startLogin stores the activity, helper and callback, and registers a handler for the
 * OneStoreLogin request code that passes activity results to the helper. It then launches the
 * helper's login flow with the shared listener. The listener reports 2001 on success, or 2002 with
 * the store's message on error, through the most recently stored callback, so a later startLogin
 * also redirects an earlier, unfinished outcome.
 */
package com.brabevio.sdk.oversea.onestore.login;

import android.app.Activity;
import android.content.Intent;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.callback.Callback;
import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;
import com.brabevio.sdk.oversea.onestore.purchase.OneStorePurchaseHelper;

public class OneStoreLoginManager extends TLSdkAbsLogin {
    /**
     * The same code registers the result handler and launches the flow, so the store's activity
     * result comes back to this class.
     */
    private static final int requestCode = RequestCodeOffset.OneStoreLogin.toRequestCode();

    private static OneStoreLoginManager instance = null;
    private OneStorePurchaseHelper helper;

    private Activity activity;
    private TSdkCallback callback;

    private OneStoreLoginManager() {
    }

    public static OneStoreLoginManager getInstance() {
        synchronized (OneStoreLoginManager.class) {
            if (instance == null) {
                instance = new OneStoreLoginManager();
            }
            return instance;
        }
    }


    /**
     * OneStore login
     *
     * @param activity       activity
     * @param purchaseHelper OneStorePurchaseHelper instance
     * @param callback       TLSdk Callback
     */
    public void startLogin(Activity activity, final OneStorePurchaseHelper purchaseHelper, TSdkCallback callback) {
        this.helper = purchaseHelper;
        this.activity = activity;
        this.callback = callback;
        // Registration comes before the launch, so a result for this request code finds its
        // handler.
        TLCallbackManager.getInstance().registerCallbackImpl(requestCode, new Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                purchaseHelper.handleLoginActivityResult(resultCode, data);
                return true;
            }
        });
        helper.launchLoginFlow(activity, requestCode, listener);
    }

    /**
     * Only registers a handler that passes results to the helper saved by the last startLogin. It
     * launches no flow and stores neither argument.
     */
    @Override
    public void login(Activity activity, TSdkCallback callback) {
        TLCallbackManager.getInstance().registerCallbackImpl(requestCode, new Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                helper.handleLoginActivityResult(resultCode, data);
                return true;
            }
        });
    }

    OneStorePurchaseHelper.LoginCallback listener = new OneStorePurchaseHelper.LoginCallback() {
        @Override
        public void onSuccess() {
            callback.onResult(new SDKResult(2001, null, "OneStore Login success"));
        }

        @Override
        public void onError(int errCode, String message) {
            callback.onResult(new SDKResult(2002, null, message));
        }

    };


}
