package com.priravan.market.util;

import java.util.UUID;

/**
 * Identifiers for download tasks.
 */
public class SecurityUtil {

    /** A fresh random id (32 hex digits) that signs one download task. */
    public static String genUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
