package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server (a game's server, not rebuilt): a plain in-memory HTTP server on
 * 127.0.0.1. Requests come as index.php?c=..&a=<action> with form parameters; each action is
 * answered by the endpoint registered for it, in the {"state", "msg", "data"} form the SDK parses.
 * Pictures put in with file(path, bytes) are served at their paths. The account endpoints are
 * AccountEndpoints (the field accounts), the order endpoints OrderEndpoints (orders).
 * Run it alone with its main (port as the argument, 0 for any); point the SDK at it with the
 * system property sdk.baseUrl.
 */
public class SdkServer {

    /**
     * Answers one request from its query and form parameters together.
     */
    public interface Endpoint {
        JsonObject answer(Map<String, String> params);
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public AccountEndpoints accounts;
    public OrderEndpoints orders;

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server that answers every endpoint the SDK calls.
     */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        server.accounts = new AccountEndpoints(server);
        server.orders = new OrderEndpoints(server);
        return server;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SDK server stand-in at " + server.baseUrl());
    }

    public void on(String action, Endpoint endpoint) {
        endpoints.put(action, endpoint);
    }

    /**
     * Serves the bytes at that path, as the server serves uploaded pictures.
     */
    public void file(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", 1);
        reply.addProperty("msg", "success");
        reply.add("data", new Gson().toJsonTree(data));
        return reply;
    }

    public static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", 0);
        reply.addProperty("msg", msg);
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        if (file != null) {
            send(exchange, 200, "image/png", file);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Endpoint endpoint = endpoints.get(params.get("a"));
        JsonObject reply = endpoint == null ? fail("unknown action " + params.get("a")) : endpoint.answer(params);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Answers the request with that status and body.
     */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Adds the pairs of a URL-encoded form (or query) to params.
     */
    public static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
