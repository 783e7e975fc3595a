/*
 * Each has... check compares Build.VERSION.SDK_INT with one Build.VERSION_CODES constant using >=,
 * so once it is true it stays true on every later release, and several checks hold at once (on API
 * 26, hasO and hasNougat are both true).
 */
package com.priravan.common.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public class VersionUtils {

    /**
     * Protected, so callers use the static checks instead of making instances, though a subclass
     * can still be made.
     */
    protected VersionUtils() {
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasIceCremaSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasN_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** A Meizu phone on Android 4.4. */
    public static boolean isMezuKitkat() {
        // This uses == rather than >=, so only API 19 itself counts; the null check keeps
        // toLowerCase from failing when no manufacturer is set.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                && Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }
}
