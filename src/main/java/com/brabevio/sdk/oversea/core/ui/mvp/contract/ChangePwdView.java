/*
 * Outcome of a password change: success, or an error message to show.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

public interface ChangePwdView {
    void onSuccess();

    void showError(String msg);
}
