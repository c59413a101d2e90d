/*
 * Turns a password into the Base64 of its UTF-8 bytes, using NO_WRAP so that no line breaks enter
 * the form field.
 */
package account.manager;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a password for the account server's "pwd" field (sent with "e"=1).
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
