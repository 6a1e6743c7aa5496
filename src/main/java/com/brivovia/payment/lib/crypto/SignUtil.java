/*
 * Computes an HMAC-SHA256 of a UTF-8 string under a UTF-8 key. It returns the 32-byte MAC as 64
 * lower-case hex characters.
 */
package com.brivovia.payment.lib.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {
    private static final String algorithm = "HmacSHA256";

    /**
     * Returns the HMAC-SHA256 of src keyed with key, as lower-case hex.
     */
    public static String sign(String src, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps leading zeros and prints a Byte unsigned, so 10 gives "0a" and -1 gives
            // "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
