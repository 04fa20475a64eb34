// Stand-in for blankj utilcode (com.blankj.utilcode.util.EncryptUtils): MD5 of data + salt as upper-case hex.
package com.blankj.utilcode.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtils {

    private EncryptUtils() {
    }

    public static String encryptMD5ToString(String data, String salt) {
        try {
            // A null part hashes as "null" here; blankj utilcode omits it.
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
