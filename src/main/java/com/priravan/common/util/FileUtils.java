/*
 * Static helpers that check, delete, create, copy, write and read files by path. A null path gives
 * false, 0 or null instead of an exception, and I/O errors are logged through LogUtils and turned
 * into those same results. String writes go through the private byte-array writeFile and copies
 * through the stream writeFile; both create missing parent folders first and close their streams
 * in finally through close.
 */
package com.priravan.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    protected FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean isReadable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /** Whether the file, or the folder it would go in, can be written. */
    public static boolean isWriteable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Walks up to the nearest existing ancestor, so a path not yet created is judged by the
        // folder that would hold it; e.g. /a/b/c.txt with only /a present checks /a.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.canWrite();
    }

    /** The length in bytes of the file, 0 when there is none. */
    public static long getSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A folder or a missing path gives 0, not the size of what a folder holds.
        return file.isFile() ? file.length() : 0;
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    /**
     * Runs the same recursive delete as deleteFile.
     */
    public static boolean deleteDirs(String path) {
        return deleteFile(path);
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a folder that is not empty; their results
        // are ignored, so the return value only tells whether the top file itself was removed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean createDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // True when the folder already exists; a path that names an existing regular file gives
        // false, because mkdirs fails on it.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Sets the mode ("604", "755" ...) with chmod. */
    public static boolean chmod(String path, String mode) {
        try {
            // Arguments go in as an array, so no shell splits the path; waitFor blocks until chmod
            // ends, and success means exit code 0.
            Process process = Runtime.getRuntime().exec(new String[] {"chmod", mode, path});
            return process.waitFor() == 0;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        try {
            // The stream writeFile closes the input stream; dest is overwritten rather than
            // appended to, and a missing source is caught as an IOException.
            return writeFile(new FileInputStream(src), dest.getAbsolutePath(), false);
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
    }

    public static boolean writeFile(String content, String path, boolean append) {
        if (content == null) {
            return false;
        }
        try {
            return writeFile(content.getBytes("UTF-8"), path, append);
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
    }

    private static boolean writeFile(byte[] data, String path, boolean append) {
        if (data == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            // The mkdirs result is ignored; if it fails, the FileOutputStream below throws and the
            // method gives false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // With append false an existing file is truncated first.
            out = new FileOutputStream(path, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        } finally {
            close(out);
        }
    }

    /** Writes the stream to the file and closes the stream. */
    public static boolean writeFile(InputStream in, String path, boolean append) {
        if (in == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(path, append);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        } finally {
            // Both streams are closed even on failure, so the caller must not use in afterwards.
            close(out);
            close(in);
        }
    }

    /** The file's text in UTF-8, or null when it cannot be read. */
    public static String readFile(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole file is buffered before decoding, so a multi-byte character split between
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Null-tolerant close that drops any close error, so the finally blocks never throw.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
