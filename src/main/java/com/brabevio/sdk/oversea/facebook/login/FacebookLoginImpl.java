/*
 * Runs Facebook login for the SDK. The lazily created singleton hooks the shared
 * FacebookCoreManager callback manager into TLCallbackManager under the Facebook login request
 * code. Each login call registers a LoginResultCallback on that manager, clears any current
 * session and opens the Facebook login with the public_profile and email read permissions.
 * Activity results that arrive with that code are passed back to the callback manager, which then
 * fires the registered LoginResultCallback.
 */
package com.brabevio.sdk.oversea.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.callback.Callback;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.facebook.core.FacebookBaseImpl;
import com.brabevio.sdk.oversea.facebook.core.FacebookCoreManager;

import java.util.Arrays;

public class FacebookLoginImpl extends FacebookBaseImpl {

    private static FacebookLoginImpl instance = null;

    /**
     * Request code
     */
    private static final int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private CallbackManager loginCallbackManager = null;


    private FacebookLoginImpl() {
        // The activity-result forwarding below and the registerCallback in login both use this
        // same instance. They must stay the same object, or login results never reach
        // LoginResultCallback.
        loginCallbackManager = FacebookCoreManager.getInstance().callbackManager;
        TLCallbackManager.getInstance().registerCallbackImpl(requestCode,
                new Callback() {

                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return loginCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                });
    }

    public static FacebookLoginImpl getInstance() {
        synchronized (FacebookLoginImpl.class) {
            if (instance == null) {
                instance = new FacebookLoginImpl();
            }
            return instance;
        }
    }

    /**
     * submit login to  Facebook.
     *
     * @param respond
     */
    public void login(Activity context, TSdkCallback respond) {
        LogUtils.d("TRFacebookLoginImpl -->login");
        // Registers a LoginResultCallback that carries this call's respond, so the result of this
        // login is reported to this caller.
        if (loginCallbackManager != null) {
            LoginManager.getInstance().registerCallback(loginCallbackManager, new LoginResultCallback(this, respond));
        }
        // Logging out first clears any current token, so the login below starts without an
        // existing session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList(READ_PERMISSIONS));
    }


    /**
     * Only the Facebook session is cleared; the callback is not called here.
     */
    public void logout(TSdkCallback callback) {
        LogUtils.d("登出账号");
        LoginManager.getInstance().logOut();
    }
}
