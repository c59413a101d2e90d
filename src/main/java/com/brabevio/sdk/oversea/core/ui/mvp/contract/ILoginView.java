/*
 * Result of a login attempt: its type on success, or a message on failure.
 */
package com.brabevio.sdk.oversea.core.ui.mvp.contract;

/**
 * The login screen: loginType is 1 account, 2 one-key, 3/5/7 third party.
 */
public interface ILoginView {
    void onLoginSuccess(int loginType);

    void onLoginFail(String errorMsg);
}
