/*
 * Shows short or long toasts through the SDK-wide context kept in SdkContext, so callers need no
 * Context of their own.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.widget.Toast;

import com.brabevio.sdk.oversea.core.core.SdkContext;

/**
 * Toasts on the SDK's context, the one TSdkAPI.init keeps in SdkContext.
 */
public class ToastUtils {

    public static void showShort(String msg) {
        // The context must already be set in SdkContext, and like any toast this has to run on a
        // thread with a Looper.
        Toast.makeText(SdkContext.getInstance().context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(SdkContext.getInstance().context, msg, Toast.LENGTH_LONG).show();
    }
}
