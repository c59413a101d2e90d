/*
 * Turns the three login routes into one server post. Account and one-key logins post directly. A
 * third-party login first runs the platform's login module, then forwards every field of its
 * success data to that platform's back-call URL. post decodes the accepted reply as LoginDate,
 * saves it with the password to keep and only then reports the type, so the view always sees a
 * saved login.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.presenter;

import android.app.Activity;
import android.content.Context;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.api.InternalAPI;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ILoginPresenter;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ILoginView;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Logs in on the SDK's server. Every login the server accepts is saved in AccountManager2 before
 * the view hears of it, with its type: 1 account, 2 one-key, 3 Facebook, 5 Google.
 */
public class LoginPresenter implements ILoginPresenter {
    private final Activity activity;
    private final ILoginView view;

    public LoginPresenter(Activity activity, ILoginView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void login(String account, String pwd) {
        // The typed password, not any password in the reply, is what gets saved with the account.
        post(ApiUrls.loginUrl, ServerCall.params("account", account, "pwd", pwd), 1, pwd);
    }

    /**
     * The server answers this device's one-key account, made on its first call, with its password.
     */
    @Override
    public void oneKeyLogin(Context context) {
        // Passing null means the password saved is the one in the server's reply.
        post(ApiUrls.onekeyLoginUrl, ServerCall.params(), 2, null);
    }

    /**
     * The platform's login module signs the player in; what it answers goes to the server's
     * back-call for that platform, which answers the login of that third-party user.
     */
    @Override
    public void thirdPartyLogin(Activity activity, String platform) {
        TLSdkAbsLogin module = InternalAPI.getLoginModule(platform);
        // Only the exact names Facebook and Google have back-call URLs; any other platform, or one
        // with no module, fails here before the module runs.
        final String backUrl = "Facebook".equals(platform) ? ApiUrls.facebookBackUrl
                : "Google".equals(platform) ? ApiUrls.googleBackUrl : null;
        // Every platform that is not Facebook gets type 5, which only matters once the URL check
        // has passed, that is for Google.
        final int type = "Facebook".equals(platform) ? 3 : 5;
        if (module == null || backUrl == null) {
            // The resource string is a format filled with the platform name, and it is read
            // through the presenter's activity rather than the one passed in.
            view.onLoginFail(String.format(ResourcesUtils.getString("turing_sdk_login_unavailable", this.activity), platform));
            return;
        }
        module.login(activity, new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                LogUtils.d(platform + " login -->" + result);
                // Any code other than 2001, whether a failure or a cancel, goes to the view with
                // the module's message.
                if (result.code != 2001) {
                    view.onLoginFail(result.msg);
                    return;
                }
                // Starts from the common and session params, and module keys of the same name
                // overwrite them: a uid from the module replaces the session uid.
                HashMap<String, String> params = ServerCall.params();
                try {
                    JSONObject data = new JSONObject(result.data);
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // optString turns every value into a string, so a nested object is sent as
                        // its JSON text.
                        params.put(key, data.optString(key));
                    }
                } catch (JSONException e) {
                    view.onLoginFail(e.getMessage());
                    return;
                }
                post(backUrl, params, type, null);
            }
        });
    }

    /**
     * pwd: the password to keep with the account, or null to keep the one the server answers.
     */
    private void post(String url, HashMap<String, String> params, final int type, final String pwd) {
        ApiClient.getInstance().postSignedJson(url, params, new ServerCall() {
            @Override
            public void onReply(ResponseDate data) {
                // Saving comes before onLoginSuccess, so the view and any later params call
                // already see the new uid and token.
                AccountManager2.getInstance().saveLogin(new Gson().fromJson(data.getData(), LoginDate.class), pwd);
                view.onLoginSuccess(type);
            }

            @Override
            public void onError(String msg) {
                view.onLoginFail(msg);
            }
        });
    }
}
