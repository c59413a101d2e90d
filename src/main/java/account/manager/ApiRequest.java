package account.manager;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import account.util.Logger;

/**
 * One call to the account server over HTTP, made on the calling thread (OnlineAccountManager calls
 * from its worker thread). Method 2 is a GET with the parameters in the query, 3 a form POST, 4 a
 * POST of the parameters as JSON. The reply goes to the ResponseCallback: connStatus 300 with the
 * reply text for an HTTP 2xx, 202 with the failure otherwise.
 */
public class ApiRequest {
    private static final String TAG = "ApiRequest";
    public static final int CONN_OK = 300;
    public static final int CONN_FAILED = 202;

    private final Context context;
    private final String baseUrl;
    private final Handler handler;
    private HttpURLConnection connection;

    /**
     * @param baseUrl the server's address, or null for AccountApiConst's
     * @param handler where the callback runs, or null for the calling thread
     */
    public ApiRequest(Context context, String baseUrl, Handler handler) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.handler = handler;
    }

    /**
     * @param attempts how many times to try when the server cannot be reached
     * @param data     handed back to the callback as is
     */
    public void send(String api, Map<String, String> headers, Map<String, String> params, int method,
                     int attempts, final Object data, final ResponseCallback callback) {
        int status = CONN_FAILED;
        String text = null;
        for (int i = 0; i < attempts && status != CONN_OK; i++) {
            try {
                text = request(api, headers, params, method);
                status = CONN_OK;
            } catch (IOException e) {
                Logger.e(TAG, api + " failed: " + e);
                text = String.valueOf(e.getMessage());
            }
        }
        final int connStatus = status;
        final String rspStr = text;
        if (handler == null) {
            callback.onResponse(this, data, connStatus, rspStr);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(ApiRequest.this, data, connStatus, rspStr);
                }
            });
        }
    }

    private String request(String api, Map<String, String> headers, Map<String, String> params, int method) throws IOException {
        String form = form(params);
        String url = (baseUrl != null ? baseUrl : AccountApiConst.serverUrl()) + api;
        connection = (HttpURLConnection) new URL(method == 2 && !form.isEmpty() ? url + "?" + form : url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", context.getPackageName());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (method != 2) {
            byte[] body = (method == 4 ? new JSONObject(params).toString() : form).getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", method == 4 ? "application/json; charset=utf-8"
                    : "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String form(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * Closes the connection of the last request.
     */
    public void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
