package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;

/**
 * Other name of {@link VersionUtils}: platform version checks under the names of the renamed
 * copies, each standing for the API level the feature it guards needs, and a few device checks.
 */
public class DeviceUtils extends VersionUtils {

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean hasFroyo() {
        return atLeast(Build.VERSION_CODES.FROYO);
    }

    public static boolean isFroyoOrAbove() {
        return hasFroyo();
    }

    /** Context.getExternalFilesDir exists from Android 2.2. */
    public static boolean supportsAppExternalDir() {
        return hasFroyo();
    }

    /** File.setReadable and friends exist from Android 2.3. */
    public static boolean isNewAndroid() {
        return hasGingerbread();
    }

    public static boolean isNewerAndroid() {
        return hasGingerbread();
    }

    /** The storage volume list is readable from Android 2.3. */
    public static boolean supportsMultipleStorage() {
        return hasGingerbread();
    }

    public static boolean isHoneycombOrLater() {
        return hasHoneycomb();
    }

    /** Activity.setFinishOnTouchOutside exists from Android 3.0. */
    public static boolean supportsFinishOnTouchOutside() {
        return hasHoneycomb();
    }

    /** WebView.onPause and onResume are public from Android 3.0. */
    public static boolean needsWebViewPause() {
        return hasHoneycomb();
    }

    /** View.setLayerType exists from Android 3.0. */
    public static boolean needSoftwareLayer() {
        return hasHoneycomb();
    }

    public static boolean hasLayoutChangeApi() {
        return hasHoneycomb();
    }

    /** Environment.isExternalStorageEmulated exists from Android 3.0. */
    public static boolean isEmulatedStorage() {
        return hasHoneycomb() && Environment.isExternalStorageEmulated();
    }

    /** View.OnAttachStateChangeListener exists from Android 3.1. */
    public static boolean isHighApiLevel() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    public static boolean isSdkAtLeast14() {
        return hasIceCremaSandwich();
    }

    /** EdgeEffect exists from Android 4.0. */
    public static boolean supportsEdgeGlow() {
        return hasIceCremaSandwich();
    }

    /** View.canScrollVertically exists from Android 4.0. */
    public static boolean hasScrollSupport() {
        return hasIceCremaSandwich();
    }

    /** The accessibility service that installs apps needs Android 4.1. */
    public static boolean isAssistSupported() {
        return hasJellyBean();
    }

    public static boolean isSupported() {
        return isAssistSupported();
    }

    /** WebSettings.setPluginState has no effect from Android 4.3 on. */
    public static boolean isPluginStateSupported() {
        return !atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /** WebView database storage exists from Android 2.0. */
    public static boolean hasDatabaseSupport() {
        return atLeast(Build.VERSION_CODES.ECLAIR);
    }

    public static boolean isKitKatOrLater() {
        return hasKitKat();
    }

    public static boolean isAtLeast19() {
        return hasKitKat();
    }

    public static boolean isLollipopOrLater() {
        return hasLollipop();
    }

    public static boolean isAtLeast21() {
        return hasLollipop();
    }

    public static boolean isAtLeastLollipop() {
        return hasLollipop();
    }

    public static boolean isScreenLockAware() {
        return hasLollipop();
    }

    public static boolean isTitlePaddingDisabled() {
        return hasLollipop();
    }

    public static boolean needsBottomPadding() {
        return hasLollipop();
    }

    public static boolean isRuntimePermissionSupported() {
        return hasMarshmallow();
    }

    public static boolean isStyledUi() {
        return hasNougat();
    }

    /** Windows of type TOAST are refused from Android 7.1 on. */
    public static boolean needsPhoneWindowType() {
        return hasN_MR1();
    }

    public static boolean preferApkSize() {
        return hasO();
    }

    /** From Android 8 a foreground service needs a notification channel, which is not set up. */
    public static boolean isLimitedDevice() {
        return hasO();
    }

    public static boolean isFullScreenDevice() {
        return isMezuKitkat();
    }

    /** A large or extra-large screen. */
    public static boolean isTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean shouldIgnoreTouch() {
        return isTablet();
    }

    public static boolean isExternalStorageMounted() {
        return SystemUtils.isSDCardAvailable();
    }

    /** 512 MB of memory or less. */
    public static boolean isLowEndDevice() {
        int ram = SystemUtils.getRAM();
        return ram > 0 && ram <= 512;
    }

    public static boolean isMiui() {
        return SystemUtils.getSystemProperty("ro.miui.ui.version.name").length() > 0;
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
