/*
 * Computes MD5 digests of a byte array, a file or a stream and writes them as lower-case hex. The
 * file variant opens a stream and hands it to the stream variant, which reads 8 KB at a time and
 * closes it; all three variants share newDigest and toHex.
 */
package com.priravan.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits; null when the input cannot be read.
 */
public class MD5 {

    public static String encodeToString(byte[] data) {
        if (data == null) {
            return null;
        }
        MessageDigest digest = newDigest();
        digest.update(data);
        return toHex(digest.digest());
    }

    public static String encodeToString(File file) {
        // A folder or missing file gives null before anything is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return encodeToString(new FileInputStream(file));
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static String encodeToString(InputStream in) {
        if (in == null) {
            return null;
        }
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; turning it unchecked
            // spares callers the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; masking with 0xf drops the sign
            // extension, e.g. byte -1 gives ff and 10 gives 0a, so the result always has 32
            // characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
