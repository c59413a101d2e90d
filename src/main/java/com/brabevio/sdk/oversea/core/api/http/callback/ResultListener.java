/*
 * Single-method callback that receives one ApiResult per call.
 */
package com.brabevio.sdk.oversea.core.api.http.callback;

import com.brabevio.sdk.oversea.core.api.http.result.ApiResult;

public interface ResultListener {
    void onResult(ApiResult result);
}
