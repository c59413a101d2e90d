/*
 * Turns Facebook login outcomes into SDKResult codes for the SDK caller: 2002 for an error or an
 * empty result and 2003 for a cancel. On success it issues an asynchronous Graph "me" request, and
 * MeRequestCallback later delivers 2001 with the profile. When the caller callback is null, every
 * branch only logs, and success skips the Graph request.
 */
package com.brabevio.sdk.oversea.facebook.login;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

class LoginResultCallback implements FacebookCallback<LoginResult> {

    final TSdkCallback sdkCallback;

    LoginResultCallback(FacebookLoginImpl fbLoginImpl, TSdkCallback callback) {
        this.sdkCallback = callback;
    }

    /**
     * login facebook success ...
     *
     * @param result facebook result
     */
    @Override
    public void onSuccess(LoginResult result) {
        LogUtils.d("登录成功");
        if (result == null || result.getAccessToken() == null) {
            if (sdkCallback != null) {
                sdkCallback.onResult(new SDKResult(2002, null, "Login facebook error: result data is null"));
            }
            return;
        }
        // The Graph request is made only when there is a caller to report to, which lets
        // MeRequestCallback use sdkCallback without a null check.
        if (sdkCallback != null) {
            GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new MeRequestCallback(this));
            Bundle param = new Bundle();
            // More fields are requested than MeRequestCallback copies; only id, name and email
            // reach the caller.
            param.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
            request.setParameters(param);
            request.executeAsync();
        }

    }

    @Override
    public void onCancel() {
        LogUtils.d("登录取消");
        // A cancel also ends any Facebook session before 2003 is reported.
        LoginManager.getInstance().logOut();
        if (sdkCallback != null) {
            sdkCallback.onResult(new SDKResult(2003, null, "Facebook登录取消"));
        }
    }

    /**
     * The error condition must be reported when the login operation causes an error.
     */
    @Override
    public void onError(FacebookException error) {
        LogUtils.d("登录错误" + error);
        if (sdkCallback != null) {
            sdkCallback.onResult(new SDKResult(2002, null, "Facebook登录错误 :" + error));
        }
    }
}
