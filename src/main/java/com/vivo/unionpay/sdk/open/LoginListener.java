/*
 * Receives the result of one login call.
 */
package com.vivo.unionpay.sdk.open;

/**
 * The caller's login result: code 100 with the open token and open id, 101 cancelled, 102 failed.
 */
public interface LoginListener {
    /**
     * On success, msg carries the open id.
     */
    void onLoginResult(int code, String token, String msg);
}
