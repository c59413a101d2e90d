package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import account.manager.AccountApiConst;
import sdkserver.SdkServer;

/**
 * Stand-in for the account app's account server: plain in-memory HTTP on 127.0.0.1 (point the
 * library at it with the system property account.server.url). signIn issues an account's openid and
 * token, as the account app's sign-in would; the token API answers a known token with the app's
 * partnerOpenid and a new openToken, an unknown or expired one with stat 441; the user APIs answer a
 * known token with the user's details.
 */
public class AccountServer {
    private final HttpServer http;
    /** token -> {name, openid} of signed-in accounts */
    private final Map<String, String[]> sessions = new HashMap<>();

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Signs an account in: returns its new {openid, token}.
     */
    public synchronized String[] signIn(String name) {
        String openId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
        String token = UUID.randomUUID().toString();
        sessions.put(token, new String[]{name, openId});
        return new String[]{openId, token};
    }

    /**
     * Expires every token of the account.
     */
    public synchronized void expire(String name) {
        for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next()[0].equals(name)) {
                it.remove();
            }
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        boolean tokenApi = AccountApiConst.TOKEN_VALID_API.equals(path);
        String token = params.get(tokenApi ? "token" : AccountApiConst.VIVO_TOKEN_API.equals(path) ? "vivotoken" : "access_token");
        String openId = params.get("openid");
        String[] session = token == null ? null : sessions.get(token);
        if (tokenApi && (params.get("appId") == null || params.get("appId").isEmpty())) {
            return new JSONObject().put("stat", 400).put("msg", "appId missing");
        }
        if (session == null || (openId != null && !openId.equals(session[1]))) {
            return new JSONObject().put("stat", 441).put("msg", "token invalid");
        }
        String openToken = UUID.randomUUID().toString();
        if (tokenApi) {
            String partnerOpenId = UUID.nameUUIDFromBytes((params.get("appId") + "|" + session[1]).getBytes(StandardCharsets.UTF_8)).toString();
            return new JSONObject().put("stat", 200)
                    .put("data", new JSONObject().put("partnerOpenid", partnerOpenId).put("openToken", openToken));
        }
        return new JSONObject().put("stat", 200).put("openid", session[1]).put("name", session[0])
                .put("email", "").put("phonenum", "").put("sk", "").put("opentoken", openToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] reply;
        int code = 200;
        try {
            SdkServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (type != null && type.startsWith("application/json")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.getString(key));
                }
            } else {
                SdkServer.parseForm(body, params);
            }
            reply = answer(exchange.getRequestURI().getPath(), params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            code = 400;
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        SdkServer.send(exchange, code, "application/json; charset=utf-8", reply);
    }
}
