package com.priravan.market.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * File and storage-size helpers used by cleaning, soft-move and local-package code.
 */
public class BaseFileUtils {

    /** Size in bytes of a file, or of everything under a directory. */
    public static long getFolderSize(String path) {
        if (path == null) {
            return 0;
        }
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Deletes a file or a whole directory; true when nothing is left of it. */
    public static boolean Remove(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /** Lower-case extension without the dot ("" when the name has none). */
    public static String parseFileSuffix(String name) {
        if (name == null) {
            return "";
        }
        String fileName = new File(name).getName();
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** File name without its directory and its extension. */
    public static String getPureFilenameFromFullName(String fullName) {
        if (fullName == null) {
            return null;
        }
        String fileName = new File(fullName).getName();
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static long[] stat(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            long blockSize = stat.getBlockSizeLong();
            return new long[] {stat.getAvailableBlocksLong() * blockSize, stat.getBlockCountLong() * blockSize};
        } catch (IllegalArgumentException e) {
            return new long[] {0, 0};
        }
    }

    private static boolean externalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableInternalMemorySize() {
        return stat(Environment.getDataDirectory())[0];
    }

    public static long getTotalInternalMemorySize() {
        return stat(Environment.getDataDirectory())[1];
    }

    /** Free bytes on the external storage, -1 when it is not mounted. */
    public static long getAvailableExternalMemorySize() {
        return externalMounted() ? stat(Environment.getExternalStorageDirectory())[0] : -1;
    }

    /** Total bytes of the external storage, -1 when it is not mounted. */
    public static long getTotalExternalMemorySize() {
        return externalMounted() ? stat(Environment.getExternalStorageDirectory())[1] : -1;
    }
}
