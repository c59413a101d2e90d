/*
 * Callers use the method that fits the operation: an upload completes through onSuccess, a
 * download through onLoad, and either can end in onFail with only a message.
 */
package com.brabevio.sdk.oversea.core.api;

import android.graphics.Bitmap;

/**
 * Outcome of an image upload (its url) or download (the bitmap), with the server's code.
 */
public interface TSdkFileCallback {
    void onSuccess(String imageUrl, int code);

    void onFail(String message);

    void onLoad(Bitmap bitmap, int code, String message);
}
