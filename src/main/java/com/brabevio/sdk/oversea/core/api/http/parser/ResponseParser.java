/*
 * Template for turning an OkHttp Response into T: handleResponse records the HTTP status code,
 * then hands body parsing to the subclass.
 */
package com.brabevio.sdk.oversea.core.api.http.parser;

import java.io.IOException;

import okhttp3.Response;

public abstract class ResponseParser<T> {
    protected int statusCode;
    protected abstract T parseBody(Response response) throws IOException;
    public T handleResponse(Response response) throws IOException {
        statusCode = response.code();
        return parseBody(response);
    }
    public int getStatusCode() {
        return statusCode;
    }
}
