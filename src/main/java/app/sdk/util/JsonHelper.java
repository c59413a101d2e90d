/*
 * Null-safe field reads on an org.json reply: a missing key gives an empty string, and getInt
 * gives 0 when the key is absent or not a number.
 */
package app.sdk.util;

import org.json.JSONObject;

/**
 * Reads a field of a reply, empty (or 0) when it is missing.
 */
public class JsonHelper {

    public static String getString(JSONObject json, String key) {
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }
}
