/*
 * An email bind or verify screen built on CodeDialog. Each server call here is a signed JSON post
 * through ApiClient with a ServerCall for the reply. Of args, only the type key is read here, and
 * it picks the title.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.login;

import android.content.Context;
import android.os.Bundle;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.api.ApiUrls;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.ui.dialog.CodeDialog;
import com.brabevio.sdk.oversea.core.ui.mvp.presenter.ServerCall;
import com.google.gson.Gson;

/**
 * Binds (args type 1) or verifies (type 2) the logged-in account's email: the field starts with
 * the email the server has (emailStateUrl), the server mails a code to the address entered
 * (bindEmailCodeUrl), and that code binds it (bindEmailYzmUrl). args also holds account and name.
 */
public class VerifyDialog extends CodeDialog<VerifyDialog> {

    public VerifyDialog(Context context, Bundle args) {
        // A type of 1 picks the bind title; any other value, not only 2, picks the verify title.
        super(context, "turing_sdk_dialog_verify", args.getInt("type") == 1 ? "turing_sdk_bind_account" : "turing_sdk_verify_email");
    }

    @Override
    public void setUiBeforeShow() {
        super.setUiBeforeShow();
        ApiClient.getInstance().postSignedJson(ApiUrls.emailStateUrl, ServerCall.params(), new ServerCall() {
            @Override
            public void onReply(ResponseDate data) {
                // Parses the reply's data as LoginDate only to get its email; when the server has
                // none, the field is left empty.
                input("tr_input_email_et").setText(new Gson().fromJson(data.getData(), LoginDate.class).getEmail());
            }

            @Override
            public void onError(String msg) {
                showShortToast(msg);
            }
        });
    }

    @Override
    protected void sendCode() {
        // Sends the code to whatever the field holds at the time of the tap, which may differ from
        // the prefilled address.
        ApiClient.getInstance().postSignedJson(ApiUrls.bindEmailCodeUrl, ServerCall.params("email", text("tr_input_email_et")),
                ServerCall.toastIn(this, "turing_sdk_code_sent", false));
    }

    @Override
    protected void confirm() {
        // Reads email and code again at confirm; nothing here ties the code to the address it went
        // to, so an edited email is sent together with the earlier code.
        ApiClient.getInstance().postSignedJson(ApiUrls.bindEmailYzmUrl, ServerCall.params("email", text("tr_input_email_et"),
                "code", text("tr_input_code_et")), ServerCall.toastIn(this, "turing_sdk_bind_success", true));
    }
}
