/*
 * Encodes text for the game server as single-line Base64 of its UTF-8 bytes and decodes it back.
 * It also posts URL-encoded forms over HttpURLConnection and returns the reply body as text.
 */
package com.selnelia.common;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The game server's wire encoding (Base64 of the UTF-8 text) and its form post.
 */
public class J8Util {

    public static String encodeString(String text) {
        // NO_WRAP keeps the output on one line with no line breaks; for example, "hi" encodes to
        // "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeString(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Posts the parameters as a form in the given charset and returns the reply text, or "" when
     * the post fails.
     */
    public static String submitPostData(String url, Map<String, String> params, String charset) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are percent-encoded in the given charset and joined with & in
                // the map's iteration order. A space becomes +, so {name: "a b"} gives "name=a+b".
                form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), charset));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // The body is written before the reply is read. Opening the input stream then throws
            // for HTTP error statuses, which ends in the catch.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(charset));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (IOException e) {
            // An unsupported charset name is also an IOException, so it too yields "". The call
            // blocks for up to the 10 s connect and 15 s read timeouts, so it belongs off the main
            // thread.
            CommonBaseActivity.Print("submitPostData " + url + " failed: " + e);
            return "";
        }
    }
}
