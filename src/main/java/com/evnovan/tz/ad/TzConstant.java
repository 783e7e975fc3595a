/*
 * Process-wide static settings: mutable fields that other code may fill in at runtime, plus fixed
 * endpoint strings.
 */
package com.evnovan.tz.ad;

public class TzConstant {
    public static String adSource = "sh";
    public static String appKey = "";
    public static String appSecret = "";
    public static String SH_APP_ID = "";
    public static String SH_APP_SECRET = "";
    /**
     * Starts empty; TzVideoManager.getVideoAd fills it from TzUtils.getChannel only while it is
     * blank.
     */
    public static String channel = "";
    public static String subChannel = "";

    public static String sdkVersion = "20200423.2003";
    public final static String TZ_INTER_API = "https://api.adsdk.example";
    public final static String TM_SHOPPING = "https://gmall.m.qq.com/homepage?";
}
