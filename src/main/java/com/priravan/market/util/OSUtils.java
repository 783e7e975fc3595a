package com.priravan.market.util;

import android.os.Build;
import android.text.TextUtils;

import com.priravan.common.util.SystemUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Which vendor system the device runs, read from the system properties and the build display id.
 */
public class OSUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /** MIUI V6 or later ("V6", "V7" ... in ro.miui.ui.version.name). */
    public static boolean isMIUI6Later() {
        String version = SystemUtils.getSystemProperty(KEY_MIUI_VERSION_NAME);
        return firstNumber(version) >= 6;
    }

    /** Flyme OS 4 or later; Flyme names itself in the build display id, e.g. "Flyme OS 4.5.4.2U". */
    public static boolean isFlymeOS4Later() {
        String display = Build.DISPLAY;
        if (TextUtils.isEmpty(display) || !display.toLowerCase().contains("flyme")) {
            return false;
        }
        return firstNumber(display) >= 4;
    }

    /** EMUI 3.1 ("EmotionUI_3.1" in ro.build.version.emui). */
    public static boolean isEMUI3_1() {
        String version = SystemUtils.getSystemProperty(KEY_EMUI_VERSION);
        return "EmotionUI_3.1".equals(version) || "EmotionUI 3.1".equals(version);
    }

    /** The first whole number in the text, or -1 when there is none. */
    private static int firstNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        if (!matcher.find()) {
            return -1;
        }
        try {
            return Integer.parseInt(matcher.group());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
