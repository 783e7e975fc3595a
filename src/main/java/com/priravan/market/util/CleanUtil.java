package com.priravan.market.util;

import java.text.DecimalFormat;

/**
 * Formatting for the phone-cleaning screens.
 */
public class CleanUtil {

    /** Bytes as "B", "KB", "MB" or "GB" with at most one decimal. */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat df = new DecimalFormat("0.#");
        if (size >= gb) {
            return df.format((double) size / gb) + "GB";
        } else if (size >= mb) {
            return df.format((double) size / mb) + "MB";
        } else if (size >= kb) {
            return df.format((double) size / kb) + "KB";
        }
        return size + "B";
    }
}
