/*
 * Encrypts and decrypts strings with 3DES. encrypt turns the UTF-8 bytes into cipher bytes and
 * then into single-line Base64, and decrypt reverses those steps. Both build their key through
 * makeKey, so a given key string yields the same key bytes in both directions.
 */
package com.priravan.market.util;

import android.util.Base64;

import com.priravan.common.util.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) with a 24-character key; cipher text is Base64 text. Both
 * directions return null when the input or key is unusable.
 */
public class Des3Util {
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    public static String encrypt(String plainText, String key) {
        if (plainText == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
            // NO_WRAP keeps the Base64 output on one line; decrypt decodes with DEFAULT, which
            // also accepts wrapped input.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(CHARSET)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), CHARSET);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** The key bytes, cut or zero-padded to the 24 bytes 3DES takes. */
    private static SecretKeySpec makeKey(String key) throws Exception {
        byte[] keyBytes = new byte[24];
        byte[] raw = key.getBytes(CHARSET);
        // The key is cut by UTF-8 bytes, not characters. A key longer than 24 bytes keeps only its
        // first 24 bytes, and a shorter one is zero-padded up to 24.
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }
}
