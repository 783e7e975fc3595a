/*
 * Provides static aliases over the inherited FileUtils helpers and StringUtils. Most methods pass
 * their arguments straight to one inherited method, so several names share one behaviour:
 * makeDirs, mkdirs, createDirectory and ensureDirectory all call createDirs. Only cleanDirectory
 * adds logic of its own.
 */
package unnamed;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.StringUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Other name of {@link FileUtils}; the renamed members delegate to it.
 */
public class FileUtil extends FileUtils {

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /**
     * Like fileExists, this only checks that the path exists.
     */
    public static boolean isValidPath(String path) {
        return exists(path);
    }

    /** Whether the text (a path or URL) is null or empty. */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return StringUtils.isEmpty(str, true);
    }

    public static boolean makeDirs(String path) {
        return createDirs(path);
    }

    public static boolean mkdirs(String path) {
        return createDirs(path);
    }

    public static boolean createDirectory(String path) {
        return createDirs(path);
    }

    public static boolean ensureDirectory(String path) {
        return createDirs(path);
    }

    public static long getFileLength(String path) {
        return getSize(path);
    }

    public static boolean isWritable(String path) {
        return isWriteable(path);
    }

    /**
     * Same call as delete; what happens to a directory's contents is up to FileUtils.deleteFile.
     */
    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /** Deletes everything inside the directory; the directory itself stays. */
    public static void cleanDirectory(String path) {
        // listFiles gives null for a missing path, a plain file or a read error, and a null path
        // is caught before File is built, so in each of these cases nothing is deleted.
        File[] children = path == null ? null : new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // The boolean result is discarded, so a child that fails to delete is skipped
                // silently and the loop goes on.
                deleteFile(child.getAbsolutePath());
            }
        }
    }

    public static boolean writeToFile(InputStream in, String path, boolean append) {
        return writeFile(in, path, append);
    }

    public static boolean writeToFile(String content, String path, boolean append) {
        return writeFile(content, path, append);
    }

    public static boolean applyPermissions(String path, String mode) {
        return chmod(path, mode);
    }

    /**
     * Despite its name, this only calls chmod with the given mode, the same call as
     * applyPermissions.
     */
    public static boolean recordPath(String path, String mode) {
        return chmod(path, mode);
    }
}
