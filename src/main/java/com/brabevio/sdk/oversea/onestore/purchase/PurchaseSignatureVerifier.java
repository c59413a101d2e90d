/*
 * Holds the store's public key in a static field and checks purchase signatures against it.
 * setPublicKey must run before verify, which reports any failure as false. generatePayload does
 * not use the key.
 */
package com.brabevio.sdk.oversea.onestore.purchase;

import android.util.Base64;

import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an RSA signature (SHA-256) over the data,
 * checked with the store's public key (base64 X.509). Also makes the random developer payload
 * a purchase carries.
 */
public class PurchaseSignatureVerifier {
    private static String publicKey;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static String generatePayload() {
        // The 130 random bits, written in base 32, give at most 26 characters (130 / 5), and fewer
        // when the leading bits are zero.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * False when the signature does not match the data, or the key or signature cannot be read.
     */
    public static boolean verify(String signedData, String signature) {
        try {
            // The base64 text is decoded and parsed as an X.509 public key on every call, so a key
            // set with setPublicKey applies to the next check.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(key);
            // The data is hashed as its UTF-8 bytes, so it must be exactly the text that was
            // signed; re-serialised JSON or changed whitespace makes the check fail.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.e("purchase signature check failed: " + e);
            return false;
        }
    }
}
