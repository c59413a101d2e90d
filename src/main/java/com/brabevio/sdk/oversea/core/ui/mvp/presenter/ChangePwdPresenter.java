/*
 * Sends the password change to the server with the account, the old password and the new one typed
 * twice. When the server accepts it, the current session login is saved again with the new
 * password, which also updates the account's saved entry and moves it to the end of the list. The
 * view is then told of success; any failure reaches showError.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.presenter;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ChangePwdListener;
import com.brabevio.sdk.oversea.core.ui.mvp.contract.ChangePwdView;

/**
 * Changes the logged-in account's password on the server (losePwdUrl) and keeps the new one with
 * the account on this device.
 */
public class ChangePwdPresenter implements ChangePwdListener {
    private final ChangePwdView view;

    public ChangePwdPresenter(Activity activity, ChangePwdView view) {
        this.view = view;
    }

    @Override
    public void changePassword(String account, String oldPwd, final String newPwd, String repeatPwd) {
        ApiClient.getInstance().postSignedJson(ApiUrls.losePwdUrl,
                ServerCall.params("account", account, "pwd", oldPwd, "new_pwd", newPwd, "re_pwd", repeatPwd),
                new ServerCall() {
                    @Override
                    public void onReply(ResponseDate data) {
                        // saveLogin sets the password on the session's own login object, so
                        // getLoginDate also carries the new password afterwards.
                        AccountManager2.getInstance().saveLogin(AccountManager2.getInstance().getLoginDate(), newPwd);
                        view.onSuccess();
                    }

                    @Override
                    public void onError(String msg) {
                        view.showError(msg);
                    }
                });
    }
}
