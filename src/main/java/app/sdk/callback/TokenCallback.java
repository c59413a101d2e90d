/*
 * TokenUpdater reports each token request through at most one of these methods.
 */
package app.sdk.callback;

public interface TokenCallback {
    // 获取token成功
    void onTokenReceived(String openId, String openToken);

    // 获取token失败
    void onTokenError(int code, String msg);
}
