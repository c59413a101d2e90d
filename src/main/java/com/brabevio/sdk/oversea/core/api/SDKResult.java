/*
 * Value passed to TSdkCallback.onResult: a code from the table in TSdkAPI, a data string that is
 * null for most codes, and a message, all as public fields the game reads directly.
 */
package com.brabevio.sdk.oversea.core.api;

public class SDKResult {
    public int code;
    public String data;
    public String msg;

    public SDKResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "SDKResult{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
