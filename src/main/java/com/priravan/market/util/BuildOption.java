package com.priravan.market.util;

/**
 * Build switches. SERVER_BASE comes from the system property "market.server" (a base URL such as
 * "http://127.0.0.1:8080"); when it is set, the market, forum, UC and TMS requests all go to that
 * base instead of the hosts named in the code.
 */
public class BuildOption {
    public static final boolean DEBUG_SERVER = false;
    public static final boolean DEV_SERVER = false;

    public static final String SERVER_BASE = readServerBase();

    /** Suffix appended to the version code in feedback and download reports. */
    public static final String FEEDBACK_VR = "";
    public static final String FVR = FEEDBACK_VR;
    public static final String CUSTOM_SUFFIX = FEEDBACK_VR;
    public static final String buildSuffix = FEEDBACK_VR;

    /** Whether the APK's zip comment carries its MD5, so self-update can skip hashing the file. */
    public static final boolean IS_ZIP_COMMENT_FAST_DOWNLOAD = false;
    public static final boolean READ_ZIP_COMMENT = IS_ZIP_COMMENT_FAST_DOWNLOAD;

    /** Shows the disclaimer dialog on start in test builds. */
    public static final boolean DEBUG_DISCLAIMER = false;
    public static final boolean promptOnStart = DEBUG_DISCLAIMER;

    public static final boolean SIMPLE_MODE = false;

    private static String readServerBase() {
        String base = System.getProperty("market.server");
        if (base == null || base.trim().length() == 0) {
            return null;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
