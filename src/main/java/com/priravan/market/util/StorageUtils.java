package com.priravan.market.util;

import android.content.Context;

import unnamed.StorageDirs;

/**
 * Storage directories of the market under the names the named callers use; the paths and their
 * fallbacks to the internal cache are kept in unnamed.StorageDirs.
 */
public class StorageUtils {

    public static boolean isSDCardAvailable() {
        return StorageDirs.isSdcardAvailable();
    }

    public static long getExternalSpace() {
        return StorageDirs.getSdcardFreeSpace();
    }

    public static long getCacheSpace(Context context) {
        return StorageDirs.getCacheAvailableSpace(context);
    }

    public static String getExternalStorageDirectory() {
        return StorageDirs.getStoragePath();
    }

    public static String getExternalMarketDirectory() {
        return StorageDirs.getExternalDirectory();
    }

    public static String getExternalDownloadDirectory() {
        return StorageDirs.getDownloadDirectoryPath();
    }

    public static String getExternalCacheDirectory() {
        return StorageDirs.getCacheDirPath();
    }

    public static String getExternalScreenDirectory() {
        return StorageDirs.getScreenDirectory();
    }

    public static String getExternalSkinDirectory() {
        return StorageDirs.getSkinDirectoryPath();
    }

    public static String getExternalLogDirectory() {
        return StorageDirs.getLogDirectory();
    }

    /**
     * The log directory in the app's internal files, used when the SD card cannot be written.
     */
    public static String getInternalLogDirectory(Context context) {
        return StorageDirs.getFilesDirectory(context);
    }

    public static String getDownloadDirectory(Context context) {
        return StorageDirs.getDownloadDirectory(context);
    }

    public static String getManageDirectory(Context context) {
        return StorageDirs.getManageDirectory(context);
    }

    public static String getCacheDirectory(Context context) {
        return StorageDirs.getCacheDirectory(context);
    }

    /** True when the path lies on the external storage. */
    public static boolean isExternalPath(String path) {
        return StorageDirs.isInExternalStorage(path);
    }

    public static boolean isCachePath(Context context, String path) {
        return StorageDirs.isInCacheDir(context, path);
    }

    public static String getIconPath(Context context, String fileName) {
        return StorageDirs.getIconFilePath(context, fileName);
    }

    public static String getIconCachePath(Context context, String fileName) {
        return StorageDirs.getInternalIconPath(context, fileName);
    }

    public static String getIconCacheOrSDCardPath(Context context, String fileName) {
        return StorageDirs.findIconPath(context, fileName);
    }

    public static String getScreenshotPath(Context context, String fileName) {
        return StorageDirs.getScreenshotPath(context, fileName);
    }

    public static String getScreenShotCachePath(Context context, String fileName) {
        return StorageDirs.getInternalScreenshotPath(context, fileName);
    }

    public static String saveIcon(Context context, String fileName, Object[] input) {
        return StorageDirs.saveIcon(context, fileName, input);
    }

    public static String saveScreenshot(Context context, String fileName, Object[] input) {
        return StorageDirs.saveScreenshot(context, fileName, input);
    }

    /**
     * Paths of the storage volumes: [0] internal, [1] external (see StorageDirs).
     */
    public static String[] getStoragePath(Object storageManager) {
        return StorageDirs.getStorageVolumePaths(storageManager);
    }

    public static void checkCreateFileFailure(Context context, String path) {
        StorageDirs.reportCreateDirFailure(context, path);
    }

    /** The app's internal cache directory (ends with "/"). */
    public static String getCachePath(Context context) {
        return StorageDirs.getInternalCacheDir(context);
    }

    public static String getSkinDirectory(Context context) {
        return StorageDirs.getSkinDirectory(context);
    }

    /** Directory of downloaded animation files; the internal cache when the SD card is not writable. */
    public static String getExternalAnimationPath(Context context) {
        if (!isSDCardAvailable()) {
            return StorageDirs.getInternalCacheDir(context);
        }
        return StorageDirs.getExternalDirectory() + ".animation/";
    }

    /** Path of an APK downloaded into the internal cache. */
    public static String getCacheDownloadPath(Context context, String packageName, long aid) {
        return StorageDirs.getApkPath(context, packageName, aid);
    }

    /** Path for a new APK download, on the storage the user chose and that has room for it. */
    public static String getProperDownloadPath(Context context, long size, String appName, String packageName,
            String versionName, long aid) {
        return StorageDirs.chooseApkPath(context, size, appName, packageName, versionName, aid);
    }
}
