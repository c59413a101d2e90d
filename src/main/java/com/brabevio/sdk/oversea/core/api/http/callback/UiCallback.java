/*
 * Bridges OkHttp's Callback and ResultListener onto a Handler: results become numbered messages
 * for the CallbackHandler built around this object, and OkHttp's failure and response are posted
 * as Runnables, so onError and onSuccess run on that handler's thread rather than OkHttp's.
 * Subclasses must implement onError and onSuccess, while onStart and onFinish default to doing
 * nothing.
 */
package com.brabevio.sdk.oversea.core.api.http.callback;

import android.os.Handler;

import com.brabevio.sdk.oversea.core.api.http.handler.CallbackHandler;
import com.brabevio.sdk.oversea.core.api.http.result.ApiResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class UiCallback implements ResultListener, Callback, LifecycleListener {
    private final Handler handler = new CallbackHandler(this);
    /**
     * Set by the first onResult, so message 2 goes out only once per instance however many results
     * arrive.
     */
    private boolean firstResultSent = false;

    @Override
    public void onResult(ApiResult result) {
        // message codes are dispatched by CallbackHandler
        if (!firstResultSent) {
            firstResultSent = true;
            handler.obtainMessage(2, result).sendToTarget();
        }
        // Message 1 is queued for every result, after message 2 on the first one, so the handler
        // sees them in that order.
        handler.obtainMessage(1, result).sendToTarget();
        if (result.isLast()) {
            // Queued after message 1 of the same result, so the last result's messages end with 3.
            handler.obtainMessage(3, result).sendToTarget();
        }
    }

    /**
     * Called when the request encounters an error.
     *
     * @param e the error that occured
     */
    public abstract void onError(Exception e);

    /**
     * Called when the request has been successfully completed.
     *
     * @param response the okhttp3 response
     */
    public abstract void onSuccess(Response response);

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                UiCallback.this.onSuccess(response);
            }
        });
    }
}
