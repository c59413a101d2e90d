/*
 * Sends one HTTP request to the account server and hands the outcome to a callback. send calls
 * request, which builds the URL from AccountApiConst's current base and the path. request encodes
 * the parameters as a query, a form body or JSON, and returns the body of a 2xx reply. Any
 * IOException, including one for a non-2xx status, becomes the failure status. The connection
 * stays in a field until release, so one instance serves one request at a time.
 */
package account.manager;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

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
    /**
     * The last request's connection, kept only so that release can close it.
     */
    private HttpURLConnection connection;

    /**
     * The library's callers name no other server or thread: both are null, and the request goes to
     * AccountApiConst's server with its answer on the calling thread.
     */
    public ApiRequest(Context context, String baseUrl, Handler handler) {
        this.context = context;
    }

    /**
     * The callers send no headers and make one attempt; data is handed back to the callback as is.
     */
    public void send(String api, Map<String, String> headers, Map<String, String> params, int method,
                     int attempts, Object data, ResponseCallback callback) {
        try {
            // The callback runs inside the try, but only IOException is caught, so an unchecked
            // exception thrown by the callback passes through to the caller.
            callback.onResponse(this, data, CONN_OK, request(api, params, method));
        } catch (IOException e) {
            Logger.e(TAG, api + " failed: " + e);
            // getMessage may be null; String.valueOf then passes the text "null".
            callback.onResponse(this, data, CONN_FAILED, String.valueOf(e.getMessage()));
        }
    }

    private String request(String api, Map<String, String> params, int method) throws IOException {
        // Parameters become k=v&k=v, URL-encoded. A GET appends them after "?" unless there are
        // none, so uid "a b" on USER_INFO_API gives the base plus /account/user/info?uid=a+b.
        String form = form(params);
        String url = AccountApiConst.serverUrl() + api;
        connection = (HttpURLConnection) new URL(method == 2 && !form.isEmpty() ? url + "?" + form : url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", context.getPackageName());
        if (method != 2) {
            // Method 4 sends the parameters as a JSON object; any other non-GET method sends the
            // encoded form.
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
        // The division is on integers, so 200 to 299 pass, while 404 gives 4 and becomes an
        // IOException with the message "HTTP 404".
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String form(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // An ampersand goes before every pair except the first.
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
        // Nulling the field makes a second release do nothing.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
