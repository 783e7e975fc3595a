/*
 * Thin wrappers over android.util.Base64 that pass null through and read text as UTF-8.
 */
package com.priravan.common.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text, on one line without padding breaks.
 */
public class Base64 {

    public static String encodeToString(String str) {
        if (str == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the whole result on one line.
            return android.util.Base64.encodeToString(str.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
