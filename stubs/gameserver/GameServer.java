package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import sdkserver.SdkServer;

/**
 * Stand-in for the game's login server (a game's server, not rebuilt): plain and in memory on
 * 127.0.0.1. It takes the form field data (Base64 of the login JSON {uid, token, ..}) and answers,
 * encoded the same way, the game's login result for that SDK user. Point the game at it with the
 * system property game.loginUrl set to loginUrl().
 */
public class GameServer {
    private final HttpServer http;
    private final Map<String, Integer> userIds = new HashMap<>();

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/apil/a21010", this::login);
        http.start();
    }

    public String loginUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/apil/a21010";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        SdkServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        JsonObject sent = JsonParser.parseString(new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8)).getAsJsonObject();
        String uid = sent.has("uid") ? sent.get("uid").getAsString() : "";
        String token = sent.has("token") ? sent.get("token").getAsString() : "";
        JsonObject result = new JsonObject();
        if (uid.isEmpty() || token.isEmpty()) {
            result.addProperty("result", 0);
        } else {
            Integer userId = userIds.get(uid);
            result.addProperty("result", 1);
            result.addProperty("islogin", userId == null ? 0 : 1);
            if (userId == null) {
                userId = 10001 + userIds.size();
                userIds.put(uid, userId);
            }
            result.addProperty("userId", String.valueOf(userId));
            result.addProperty("userName", "sys0000" + userId);
            result.addProperty("sdkUserId", uid);
            result.addProperty("sdkUserName", uid);
            result.addProperty("token", token);
            result.addProperty("extension", "");
        }
        byte[] body = Base64.getEncoder().encode(result.toString().getBytes(StandardCharsets.UTF_8));
        SdkServer.send(exchange, 200, "text/plain", body);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Game server stand-in at " + server.loginUrl());
    }
}
