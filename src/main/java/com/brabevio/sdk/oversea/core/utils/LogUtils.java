/*
 * Thin wrappers over android.util.Log. The one-argument calls log under the fixed TAG, while
 * d(tag, msg) lets the caller choose its own tag. Only the debug, error and info levels exist
 * here.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag unless a tag is given.
 */
public class LogUtils {
    private static final String TAG = "TRSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
