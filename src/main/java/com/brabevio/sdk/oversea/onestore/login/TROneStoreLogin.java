/*
 * Login entry point that hands every call to the shared OneStoreLoginManager: the two-argument
 * login only registers the result handler, while the overload that takes the purchase helper also
 * starts the login flow.
 */
package com.brabevio.sdk.oversea.onestore.login;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;
import com.brabevio.sdk.oversea.onestore.purchase.OneStorePurchaseHelper;

public class TROneStoreLogin extends TLSdkAbsLogin {

    @Override
    public void login(Activity activity, TSdkCallback callback) {
        OneStoreLoginManager.getInstance().login(activity, callback);
    }

    /**
     * OneStore login
     *
     * @param activity       activity
     * @param purchaseHelper OneStorePurchaseHelper instance
     * @param callback       TLSdk Callback
     */

    public void login(Activity activity, OneStorePurchaseHelper purchaseHelper, TSdkCallback callback) {
        OneStoreLoginManager.getInstance().startLogin(activity, purchaseHelper, callback);
    }
}
