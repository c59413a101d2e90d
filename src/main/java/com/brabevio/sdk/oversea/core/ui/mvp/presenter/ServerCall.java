/*
 * Adapts ApiCallback for the account screens. onSuccess checks the reply's ret and sends it to
 * onReply or onError, and onFailure turns a failed request into onError, so subclasses handle just
 * two cases. params builds each request's parameter map from the session login and the given
 * pairs, then lets ApiClient add its common parameters. toastIn is a ready-made callback for
 * dialog forms.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.presenter;

import com.brabevio.sdk.oversea.core.api.ApiClient;
import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager2;

import java.util.HashMap;

/**
 * A request of the account screens to the SDK's server. params gives what every such request
 * sends: the common parameters and, once logged in, the session's uid and token. A reply with
 * state 1 goes to onReply; any other reply, or a request that failed, to onError with the text to
 * show.
 */
public abstract class ServerCall extends ApiCallback {

    /**
     * keysAndValues: key, value, key, value..; they replace the session's entries of that name.
     */
    public static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        LoginDate login = AccountManager2.getInstance().getLoginDate();
        // Before any login, only the given pairs and the common params are sent.
        if (login != null) {
            params.put("uid", login.getUid());
            params.put("token", login.getToken());
        }
        // keysAndValues must have an even length, because an odd length leaves the last key
        // without a value and the indexing throws. For example, params("id", "7") after a login
        // gives uid, token and id, plus the common params.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ApiClient.getInstance().addCommonParams(params);
    }

    /**
     * A call of a form on a dialog: its success toasts the string named done, and closes the dialog
     * when close is true; its failure toasts the message.
     */
    public static ServerCall toastIn(final BaseDialog<?> dialog, final String done, final boolean close) {
        return new ServerCall() {
            @Override
            public void onReply(ResponseDate data) {
                dialog.showShortToast(ResourcesUtils.getString(done, dialog.getContext()));
                if (close) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                dialog.showShortToast(msg);
            }
        };
    }

    public abstract void onReply(ResponseDate data);

    public abstract void onError(String msg);

    @Override
    public void onSuccess(int code, ResponseDate data) {
        // A ret of 1 is the only accepted state; a reply with ret 0 passes its msg to onError.
        if (data.getRet() == 1) {
            onReply(data);
        } else {
            onError(data.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // String.valueOf turns a null exception message into the text "null" instead of passing
        // null.
        onError(String.valueOf(t.getMessage()));
    }
}
