/*
 * Delivers a request's lifecycle events to a LifecycleListener on the main thread. Code on a
 * network thread can post them as messages, and the listener's code may then touch views.
 */
package com.brabevio.sdk.oversea.core.api.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brabevio.sdk.oversea.core.api.http.callback.LifecycleListener;
import com.brabevio.sdk.oversea.core.api.http.result.ApiResult;

/**
 * Runs a request's hooks on the main thread: message 1 carries a result, 2 starts, 3 finishes.
 */
public class CallbackHandler extends Handler {
    private final LifecycleListener listener;

    public CallbackHandler(LifecycleListener listener) {
        // Bound to the main looper whichever thread builds it, so handleMessage always runs on the
        // UI thread.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                listener.onProgress((ApiResult) msg.obj);
                break;
            case 2:
                listener.onStart();
                break;
            case 3:
                listener.onFinish();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
