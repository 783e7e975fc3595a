// Stand-in for the Sina Weibo SDK (3.x API), which no registry serves: the Weibo app counts as not installed.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
