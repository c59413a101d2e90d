/*
 * Adapts the SDK's abstract login interface to Facebook by forwarding login and logout to the
 * FacebookLoginImpl singleton. Any number of these adapters share one login implementation.
 */
package com.brabevio.sdk.oversea.facebook.login;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;

public class TRFacebookLogin extends TLSdkAbsLogin {

    @Override
    public void login(Activity context, TSdkCallback callback) {
        FacebookLoginImpl.getInstance().login(context, callback);
    }

    @Override
    public void loginOut(TSdkCallback callback) {
        FacebookLoginImpl.getInstance().logout(callback);
    }

}
