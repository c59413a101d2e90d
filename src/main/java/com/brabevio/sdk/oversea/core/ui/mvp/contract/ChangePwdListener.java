/*
 * A password change request: the account, its current password, and the new password typed twice.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

public interface ChangePwdListener {
    void changePassword(String account, String oldPwd, String newPwd, String repeatPwd);
}
