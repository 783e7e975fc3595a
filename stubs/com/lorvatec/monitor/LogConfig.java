// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor;

public class LogConfig {
    public static boolean logEnabled = false;
    public static boolean errorLogEnabled = false;
    public static String tag = "LorvatecMonitor";
}
