/*
 * Builders that turn a url and a parameter map into OkHttp calls on one shared client, enqueued so
 * they run off the calling thread. PostBuilder sends the map as a url-encoded form. UploadBuilder
 * sends it with the chosen files as multipart and wraps the body so that each chunk written
 * reports progress to the UiCallback, which also receives the final response. url and params must
 * be set before enqueue, and setClient changes the client for every later call.
 */
package com.brabevio.sdk.oversea.core.api.http;

import android.util.Pair;

import com.brabevio.sdk.oversea.core.api.http.callback.UiCallback;
import com.brabevio.sdk.oversea.core.api.http.result.ApiResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The SDK's one OkHttpClient and the two request builders: a form post, and a multipart upload
 * that reports its progress.
 */
public class HttpClient {
    /**
     * Static and shared, so all requests reuse one OkHttp connection pool and dispatcher.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static UploadBuilder upload() {
        return new UploadBuilder();
    }

    public static class PostBuilder {
        /**
         * Protected so that subclasses of PostBuilder can read and set them.
         */
        protected String url;
        protected Map<String, String> params;

        public PostBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public void enqueue(Callback callback) {
            // Each map entry becomes one form field, and FormBody url-encodes both the name and
            // the value.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            // enqueue runs the call on OkHttp's dispatcher threads, so the callback is not on the
            // main thread unless it posts there itself, as ResultCallback does.
            client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
        }
    }

    public static class UploadBuilder {
        private String url;
        private Map<String, String> params;
        /**
         * Filled by files(); each builder collects its own list, and repeated calls append to it.
         */
        private final List<Pair<String, File>> files = new ArrayList<>();

        public UploadBuilder url(String url) {
            this.url = url;
            return this;
        }

        public UploadBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Each pair is a part name and the file sent under it.
         */
        @SafeVarargs
        public final UploadBuilder files(Pair<String, File>... pairs) {
            for (Pair<String, File> pair : pairs) {
                files.add(pair);
            }
            return this;
        }

        public void enqueue(final UiCallback callback) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Pair<String, File> pair : files) {
                // The part name is the pair's first value and the file name sent is the file's own
                // name; every file goes as application/octet-stream whatever its type.
                body.addFormDataPart(pair.first, pair.second.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), pair.second));
            }
            final RequestBody multipart = body.build();
            // Counts the bytes as the body is written and reports each step to the callback.
            RequestBody counted = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return multipart.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return multipart.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // total is the length of the whole multipart body, boundaries and text parts
                    // included, so the progress counts those bytes too.
                    final long total = contentLength();
                    // The counting sink sits between the multipart writer and OkHttp's sink, and
                    // Okio.buffer lets the multipart body write into it in chunks.
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        private long written;

                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            super.write(source, byteCount);
                            written += byteCount;
                            // Reported on the writing thread after each chunk; the last argument
                            // is true only when the count equals total, so a 10000-byte body
                            // written as 8192 and then 1808 bytes is marked done only on the
                            // second write.
                            callback.onResult(new ApiResult(written, total, written == total));
                        }
                    });
                    multipart.writeTo(counting);
                    // Flushing pushes the last buffered bytes through the counter; without it, the
                    // final progress report and the tail of the body would not be written before
                    // writeTo returns.
                    counting.flush();
                }
            };
            // The same callback serves as the progress listener and as the OkHttp callback for the
            // response.
            client.newCall(new Request.Builder().url(url).post(counted).build()).enqueue(callback);
        }
    }
}
