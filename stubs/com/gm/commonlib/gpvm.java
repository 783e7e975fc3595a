// Stand-in for the native signing library com.gm.commonlib.gpvm, which no registry serves.
package com.gm.commonlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request body for the "X-Md5-Secret" header. The native library mixes in a secret of its
 * own that is not available here, so the stand-in gives the plain MD5 of the first length chars.
 */
public final class gpvm {
    private gpvm() {
    }

    public static String stringFromJNI(String text, int length) {
        String signed = text.substring(0, Math.min(length, text.length()));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
