/*
 * Gives a response's whole body as one string, read in a single OkHttp call.
 */
package com.brabevio.sdk.oversea.core.api.http.parser;

import java.io.IOException;

import okhttp3.Response;

public class StringParser extends ResponseParser<String> {
    @Override
    protected String parseBody(Response response) throws IOException {
        return response.body().string();
    }
}
