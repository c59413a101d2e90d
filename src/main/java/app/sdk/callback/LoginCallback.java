/*
 * Events the SdkAccountManager login flow reports to its caller, from start through success,
 * failure or an invalid token.
 */
package app.sdk.callback;

public interface LoginCallback {
    // 登录开始
    void onLoginStart();

    // 登录失败
    void onLoginFailed(int code);

    // 登录成功
    void onLoginSuccess(String openId, String openToken);

    // 无有效账号
    void onTokenInvalid(boolean isOnLoginBack);
}
