/*
 * Gives the market's screens alternative names for SystemUtils device and storage helpers, calling
 * the inherited static methods directly. Several names share one helper, and a few members read
 * Build, a system property or WebView settings directly instead.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebSettings;

import com.priravan.common.util.SystemUtils;

/**
 * Other name of {@link SystemUtils}; the renamed members delegate to it.
 */
public class StorageUtil extends SystemUtils {

    /**
     * getImei and getDeviceId both return getIMEI.
     */
    public static String getImei(Context context) {
        return getIMEI(context);
    }

    public static String getDeviceId(Context context) {
        return getIMEI(context);
    }

    public static String getImsi(Context context) {
        return getIMSI(context);
    }

    /**
     * Returns the SIM serial from getSimSN.
     */
    public static String getSsn(Context context) {
        return getSimSN(context);
    }

    /**
     * These two names read the signature of an APK file at the given path. The overloads that take
     * a package name read the signature of an installed package instead.
     */
    public static String getApkSignature(String apkPath) {
        return getJarSignature(apkPath);
    }

    public static String getSignature(String apkPath) {
        return getJarSignature(apkPath);
    }

    public static String getSignature(Context context, String packageName) {
        return getInstalledPackageSignature(context, packageName);
    }

    public static String getInstalledSignature(Context context, String packageName) {
        return getInstalledPackageSignature(context, packageName);
    }

    /**
     * Gives null when getPackageInfo finds no package info for the name.
     */
    public static String getInstalledVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    public static Resources getResourcesForApk(Context context, String apkPath) {
        return getAPKResources(context, apkPath);
    }

    /**
     * getFreeSpace and getAvailableSize both report getAvailableSpace for the same path.
     */
    public static long getFreeSpace(String path) {
        return getAvailableSpace(path);
    }

    public static long getAvailableSize(String path) {
        return getAvailableSpace(path);
    }

    public static long getSdcardAvailableSpace() {
        return getExternalSpace();
    }

    /**
     * The five mount checks from here on all return isSDCardAvailable.
     */
    public static boolean isSdcardWritable() {
        return isSDCardAvailable();
    }

    public static boolean isMounted() {
        return isSDCardAvailable();
    }

    public static boolean isSdcardMounted() {
        return isSDCardAvailable();
    }

    public static boolean isExternalStorageReady() {
        return isSDCardAvailable();
    }

    public static boolean isExternalStorageMounted() {
        return isSDCardAvailable();
    }

    public static int getMemorySize() {
        return getRAM();
    }

    /**
     * getFlags returns getABI, the same value as getCpuAbi.
     */
    public static int getFlags() {
        return getABI();
    }

    public static int getCpuAbi() {
        return getABI();
    }

    public static boolean checkRootAccess() {
        return accessRoot();
    }

    /**
     * Ignores the context and reads Build.MODEL directly.
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * Reads the ro.build.display.id system property.
     */
    public static String getRomInfo() {
        return getSystemProperty("ro.build.display.id");
    }

    /**
     * WebSettings.getDefaultUserAgent exists from API level 17 onwards.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
