package com.priravan.market.util;

import com.priravan.common.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Applies a binary delta (bsdiff patch) to an installed APK through the native patch library.
 * Whether that library loaded is reported to the server as NATIVE_LOADED, so delta updates are
 * only offered when it is there.
 */
public class BSDiff {

    private static boolean sLoaded;

    static {
        try {
            System.loadLibrary("bsdiff");
            sLoaded = true;
        } catch (Throwable e) {
            sLoaded = false;
            LogUtils.w("bsdiff native library not loaded: " + e);
        }
    }

    private static native int bspatch(String oldFile, String newFile, String patchFile);

    public static boolean isNativeEnabled() {
        return sLoaded;
    }

    public static boolean isNativeLoaded() {
        return isNativeEnabled();
    }

    public static boolean isLoaded() {
        return isNativeEnabled();
    }

    /**
     * Writes newFile from oldFile and patchFile; one patch at a time. Throws when the library is
     * missing, an input file is missing, or the patch fails.
     */
    public static synchronized void bspatchSafe(String oldFile, String newFile, String patchFile)
            throws IOException {
        if (!sLoaded) {
            throw new IOException("bsdiff native library not loaded");
        }
        if (oldFile == null || !new File(oldFile).exists()) {
            throw new IOException("OldFile " + oldFile + " not found");
        }
        if (patchFile == null || !new File(patchFile).exists()) {
            throw new IOException("PatchFile " + patchFile + " not found");
        }
        int result = bspatch(oldFile, newFile, patchFile);
        if (result != 0) {
            throw new IOException("bspatch failed with " + result);
        }
    }
}
