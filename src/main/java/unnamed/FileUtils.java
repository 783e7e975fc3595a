/*
 * Deletes file trees, extracts names from paths, and reads free and total byte counts for the data
 * partition and external storage through StatFs. The recursive delete is depth-first: it removes
 * children before their directory and stops at the first failure. The storage methods multiply
 * block size by a block count, and the external ones return 0 unless storage is reported mounted.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {
	
	public static boolean deleteRecursive(String fileOrDirPath) { 
		// A null or empty path yields false, while a path that does not exist yields true, so
		// deleting the same path twice still succeeds.
		if (TextUtils.isEmpty(fileOrDirPath)) {
			return false;
		}
		
        try {
            File fileOrDirectory = new File(fileOrDirPath);
            if (!fileOrDirectory.exists()) {
                return true;
            }
            if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            } else {
                String[] ss = fileOrDirectory.list();
                // Children go first because File.delete cannot remove a non-empty directory; the
                // first child that fails returns false at once, leaving the remaining entries and
                // the directory in place.
                if (ss != null && ss.length > 0) {
                    for (String s : ss) {
                        if (!deleteRecursive(fileOrDirPath + File.separator + s)) {
                            return false;
                        }
                    }
                }
                return fileOrDirectory.delete();
            }
        } catch (Exception e) {
            // Any exception is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }
	
	public static String getFileName(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Takes the text after the last separator, so "/a/b.txt" gives "b.txt" and a path with
			// no separator (index -1) comes back whole; a path ending in the separator, such as
			// "/a/", fails the upper bound and is returned unchanged.
			int index = path.lastIndexOf(File.separatorChar);
			if (index >= -1 && index < path.length() - 1) {
				return path.substring(index + 1);
			}
		}
		
		return path;
	}
	
    public static String getFileBaseName(String fileName) {
        String baseName = FormatUtils.EMPTY;
        if (!StringUtils.isEmpty(fileName)) {
        	fileName = getFileName(fileName);
            if (!StringUtils.isEmpty(fileName)) {
            	// indexOf finds the first dot, so "dir/a.tar.gz" gives "a" and ".hidden" gives an
            	// empty string; a name with no dot leaves baseName at FormatUtils.EMPTY.
            	int index = fileName.indexOf(".");
		        if (index != -1) {
		        	baseName = fileName.substring(0, index);
		        }
            }
        }
        return baseName;
    }

	/**
	 * <p>Return the available space of /data.</p>
	 * @return in Byte
	 */
	public static long getDataAvailableBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The cast widens the block size first, so the product is computed as a long and does not
		// overflow int on large partitions.
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}
	
	/**
	 * <p>Return the total space of /data.</p>
	 * @return in Byte
	 */
	public static long getDataTotalBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	/**
	 * <p>Return the available space of SDCARD.</p>
	 */
	public static long getExternalAvailableBytes() {
		long retValue = 0L;
		if (StorageUtil.isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			retValue = blockSize * availableBlocks;
		}
		return retValue;
	}
	
	/**
	 * <p>Return the total space of SDCARD.</p>
	 */
	public static long getExternalTotalBytes() {
		long retValue = 0L;
		if (StorageUtil.isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			retValue = blockSize * blockCount;
		}
		return retValue;
	}
}
