/*
 * Base for request callbacks. OkHttp calls onResponse or onFailure on a worker thread, the parser
 * turns the body into T on that thread, and the result or error is then posted to the main looper
 * so subclasses may touch views. An IOException from parsing takes the same failure path as a
 * network failure.
 */
package com.brabevio.sdk.oversea.core.api.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.sdk.oversea.core.api.http.parser.ResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback that parses the reply with its parser and reports on the main thread: the
 * HTTP status with the parsed body, or the failure.
 */
public abstract class ResultCallback<T> implements Callback {
    /**
     * Built on the main looper, so posted work runs on the UI thread whichever thread created the
     * callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ResponseParser<T> parser;

    public ResultCallback(ResponseParser<T> parser) {
        this.parser = parser;
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final T result = parser.handleResponse(response);
            // The status is taken from the parser after parsing, not read from the response here.
            final int code = parser.getStatusCode();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, result);
                }
            });
        } catch (final IOException e) {
            // A parse failure goes through the network-failure path, so subclasses see a single
            // onFailure for both cases.
            onFailure(call, e);
        } finally {
            // Closed on every path, releasing the connection whether parsing succeeded or threw;
            // the posted runnables hold only the values already parsed.
            response.close();
        }
    }
}
