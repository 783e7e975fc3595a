// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.util;

import java.util.Map;

public class CommonUtil {
    public static boolean shouldRunAsync() {
        return true;
    }

    public static void checkParams(Map<String, Object> params) {
    }
}
