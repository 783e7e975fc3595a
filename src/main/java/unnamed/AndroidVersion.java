package unnamed;

import com.priravan.common.util.VersionUtils;

/**
 * Platform checks of the screens written in the second naming style: {@link VersionUtils} (whose
 * hasGingerbread and the other API-level checks it inherits) with the names those screens use,
 * each standing for the API level the guarded feature needs.
 */
public class AndroidVersion extends VersionUtils {

    /** Android 5.0 reworked tasks and recents; older platforms need the launcher restart retried. */
    public static boolean isNewVersion() {
        return hasLollipop();
    }

    /** Touch handover between nested scrolling views is used from Android 3.0 on. */
    public static boolean isNewApi() {
        return hasHoneycomb();
    }

    /** StorageStatsManager (per-app storage sizes) exists from Android 8.0. */
    public static boolean supportsStorageStats() {
        return hasO();
    }

    /** Target-SDK checks before replacing an app matter from Android 6.0 (runtime permissions). */
    public static boolean supportsTargetSdkCheck() {
        return hasMarshmallow();
    }

    /** Lock-screen notifications, as for {@link DeviceUtils#isScreenLockAware()}. */
    public static boolean isSupportedVersion() {
        return DeviceUtils.isScreenLockAware();
    }

    /** Low-end devices let the WebView load images at once, as WebPageDelegate does. */
    public static boolean supportsAutoImageLoad() {
        return DeviceUtils.isLowEndDevice();
    }

    /** From Android 3.0 the share call is handed back to the UI thread (a guess). */
    public static boolean needsMainThreadPost() {
        return hasHoneycomb();
    }
}
