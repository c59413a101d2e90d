package com.vivo.md5;

import android.content.Context;
import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Stand-in for the signing helper the account app's calls use (no registry serves it): the
 * URL-encoded Base64 MD5 of the values joined by '|'. The caller URL-decodes it into the sign key
 * it hands the account app, which checks it the same way.
 */
public class Wave {

    public static String b(Context context, List<String> values) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("|", values).getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.encodeToString(digest, Base64.NO_WRAP), "UTF-8");
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
