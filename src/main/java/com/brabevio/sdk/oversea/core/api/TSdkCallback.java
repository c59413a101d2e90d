/*
 * There is one method, so every result, success or failure, arrives here as an SDKResult.
 */
package com.brabevio.sdk.oversea.core.api;

/**
 * Where the SDK reports to the game; the codes are listed in TSdkAPI.
 */
public interface TSdkCallback {
    void onResult(SDKResult result);
}
