// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor;

public class MonitorConfig {
    public static String errorTag = "LorvatecMonitorError";
    public static boolean debugMode = false;

    public static void init() {
    }

    public static void load() {
    }

    public static void setDebug(boolean debug) {
        debugMode = debug;
    }
}
