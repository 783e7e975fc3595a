// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.android;

public class SdkConfig {
    public static String apiVersion = "";
    public static String sdkVersion = "";
    public static String hvtPrefix = "";
    public static String hvtUrl = "";
    public static boolean debug = false;
}
