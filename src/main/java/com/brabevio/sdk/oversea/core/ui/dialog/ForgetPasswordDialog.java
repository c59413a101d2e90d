/*
 * Forgotten-password dialog built on the code-dialog base: sendCode posts the account, and confirm
 * posts the account, the code and the new password. Both requests go through toastIn, so success
 * toasts a string and failure toasts the server's message. Only a successful reset closes the
 * dialog; after a sent code it stays open so the player can type the code.
 */
package com.brabevio.sdk.oversea.core.ui.dialog;

import android.content.Context;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.ServerCall;

/**
 * Forgotten password: the server mails a code to the email bound to the account
 * (losePwdEmailYzmUrl), and the code sets a new password (resetPwdUrl).
 */
public class ForgetPasswordDialog extends CodeDialog<ForgetPasswordDialog> {

    public ForgetPasswordDialog(Context context) {
        super(context, "turing_sdk_dialog_forget_pwd", "turing_sdk_forget_password");
    }

    @Override
    protected void sendCode() {
        ApiClient.getInstance().postSignedJson(ApiUrls.losePwdEmailYzmUrl, ServerCall.params("account", text("tr_input_account_et")),
                ServerCall.toastIn(this, "turing_sdk_code_sent", false));
    }

    @Override
    protected void confirm() {
        ApiClient.getInstance().postSignedJson(ApiUrls.resetPwdUrl, ServerCall.params("account", text("tr_input_account_et"),
                "code", text("tr_input_code_et"), "pwd", text("tr_input_new_password_et")),
                ServerCall.toastIn(this, "turing_sdk_reset_success", true));
    }
}
