/*
 * Callbacks for a request's start, each ApiResult received, and finish.
 */
package com.brabevio.sdk.oversea.core.api.http.callback;

import com.brabevio.sdk.oversea.core.api.http.result.ApiResult;

public interface LifecycleListener {
    void onStart();
    void onProgress(ApiResult result);
    void onFinish();
}
