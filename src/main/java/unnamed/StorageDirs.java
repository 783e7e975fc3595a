/*
 * Resolves and maintains the app's working folders on shared or removable storage, with fallbacks
 * to the app's internal cache and files folders when external storage is not writable. initStorage
 * picks a storage root, derives every subfolder path into static fields, runs one-time migrations
 * from a legacy folder layout and creates the folders. The public getters then call
 * refreshStorageDirs, which re-checks those folders and can switch the root to a sibling "_backup"
 * folder when the download folder cannot be created. Saving, APK-path and screenshot helpers build
 * file paths from these same static fields and from the volume list read through StorageManager
 * reflection.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.priravan.common.util.ReflectUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * All state is static, so initStorage must run before any getter: the derived path fields stay
 * null until then, and refreshStorageDirs would pass a null root to the File constructor, which
 * throws NullPointerException.
 */
public class StorageDirs {

  /**
   * Volume root with a trailing slash. initStorage compares against it to decide whether the
   * derived paths must be rebuilt.
   */
  private static String storagePath;

  /**
   * The current root folder and the subfolders derived from it, each ending in "/" except
   * packageListPath. switchStorageDir rewrites all of these together.
   */
  private static String anzhiRootPath;
  private static String managePath;
  private static String screenPath;
  private static String downloadPath;
  private static String cachePath;
  private static String skinPath;
  private static String logPath;
  private static String packageListPath;
  private static String receiveApkPath;
  
  // 以下目录已经废弃
  private static String oldRootPath;
  /**
   * Legacy-layout paths under storagePath. Only migrateOldGomarketDir reads them. switchStorageDir
   * leaves them unchanged.
   */
  private static String oldManagePath;
  private static String oldScreenPath;
  private static String oldDownloadPath;
  private static String oldCachePath;
  private static String oldLogPath;
  private static String oldPackageListPath;

  /**
   * Chooses sdcardPath, derives the paths once per change of root, runs the migrations guarded by
   * AppPrefs flags, creates the folders, and finally calls onInitialized. It may be called again:
   * paths are rebuilt only when the chosen root differs from storagePath.
   */
  @SuppressLint("NewApi")
  public static void initStorage(Context context) {
    // Default root is the platform's primary external storage directory. It is kept unless a
    // better volume is validated below.
    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    String selectedPath = null;
    if (DeviceUtils.supportsMultipleStorage()) {
      // Index 0 holds the removable volume and index 1 the non-removable one. Only writable
      // volumes are reported, because the one-argument overload checks writability.
      String []paths = getStorageVolumePaths(context.getSystemService(android.content.Context.STORAGE_SERVICE));
      // True when either volume was found, even if only the removable one was.
      boolean hasUserSetSdcard = paths[0] != null || paths[1] != null;

      if (hasUserSetSdcard) {
        // The non-removable volume wins only if it is writable and its download subfolder already
        // exists or can be created.
        if (paths[1] != null && FileUtil.isWritable(paths[1])
          && ensureDirExists(paths[1] + "anzhi/download/")) {
          selectedPath = paths[1];
        } else if (DeviceUtils.supportsAppExternalDir()) {
          try {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
              externalCacheDir.mkdirs();
              // getParent drops the trailing "cache", so the root becomes the package folder plus
              // "/".
              selectedPath = externalCacheDir.getParent() + "/";
              if (!ensureDirExists(selectedPath + "anzhi/download/")) {
                selectedPath = null;
              }
            }
          } catch (Exception e) {
            Logger.error(e);
          }
        }
      }
    }

    // The candidate replaces the default only when its root subfolder is, or becomes, a directory.
    if (selectedPath != null) {
      File pckDir = new File(selectedPath + "anzhi/");
      if (pckDir.exists()) {
        // A plain file occupies the folder name. It is deleted, but sdcardPath stays at the
        // default for this run.
        if (!pckDir.isDirectory()) {
          Logger.error(selectedPath + " as file exist, delete it! " + pckDir.delete());
        } else {
          sdcardPath = selectedPath;
        }
      } else {
        if (!pckDir.mkdirs()) {
          Logger.error(selectedPath + " mkdirs false, user system default " + sdcardPath);
        } else {
          sdcardPath = selectedPath;
        }
      }
    }

    // On the first call storagePath is null, so the paths are always derived. Later calls skip
    // this block when the same root is chosen again.
    if (!sdcardPath.equals(storagePath)) {
      storagePath = sdcardPath;
      // Reuses an existing primary or "_backup" root if its download folder is usable. Otherwise
      // the primary name under storagePath is used.
      anzhiRootPath = selectAnzhiDirectory();
      if (anzhiRootPath == null) {
        anzhiRootPath = storagePath + "anzhi/";
      }
      managePath = anzhiRootPath + ".manage/";
      screenPath = anzhiRootPath + ".screen/";
      downloadPath = anzhiRootPath + "download/";
      cachePath = anzhiRootPath + ".cache/";
      logPath = anzhiRootPath + ".log/";
      packageListPath = anzhiRootPath + "package_list.project";
      skinPath = anzhiRootPath + ".skin/";
      receiveApkPath = anzhiRootPath + "receive/apk/";

      oldRootPath = storagePath + "gomarket/";
      oldManagePath = oldRootPath + ".manage/";
      oldScreenPath = oldRootPath + ".screen/";
      oldDownloadPath = oldRootPath + "download/";
      oldCachePath = oldRootPath + ".cache/";
      oldLogPath = oldRootPath + ".log/";
      oldPackageListPath = oldRootPath + "package_list.project";
    }

    AppPrefs appPrefs = AppPrefs.getInstance(context);

    // One-time rename of a hidden legacy root into the new root. The subfolders are renamed only
    // if that first rename succeeded. The flag is set whatever the outcome, so this never runs
    // twice.
    if (!appPrefs.isGomarketDirMigrated()) {

      if (renameDir(storagePath + ".gomarket/", anzhiRootPath)) {
        renameDir(storagePath + "gomarket/manage/", managePath);
        renameDir(storagePath + "gomarket/screen/", screenPath);
        renameDir(storagePath + "gomarket/cache/", cachePath);
        renameDir(storagePath + "gomarket/log/", logPath);
      }

      // Set even when nothing was renamed, for example when the legacy folder is absent.
      appPrefs.setGomarketDirMigrated();
    }

    // A failure is reported only when the card is writable, so an unmounted card does not produce
    // a report.
    if (!FileUtil.makeDirs(anzhiRootPath)) {
      if (StorageUtil.isSdcardWritable()) {
        reportCreateDirFailure(context, anzhiRootPath);

      }
    } else {
      // Only the download folder failure is reported. The other subfolders are created best-effort
      // and their results are ignored.
      if (!FileUtil.makeDirs(downloadPath)) {
        reportCreateDirFailure(context, downloadPath);
      }
      FileUtil.makeDirs(managePath);
      FileUtil.makeDirs(screenPath);
      FileUtil.makeDirs(cachePath);
      FileUtil.makeDirs(logPath);
      FileUtil.makeDirs(skinPath);
      FileUtil.makeDirs(receiveApkPath);
    }
    // Copies the package list file into the location AppManager uses, once. The flag is set after
    // a copy attempt whether or not it succeeded, but it is not set when the source is unreadable.
    if (!appPrefs.isPackageListCopied()) {
      String packageListPath_ = packageListPath;
      if (FileUtil.isReadable(packageListPath_)) {
        Logger.debug("start copy package_list file");
        boolean flg = FileUtil.copyFile(
          new File(packageListPath_),
          AppManager.getInstance(context)
            .getPackageListFile());
        appPrefs.setPackageListCopied();
        Logger.debug("copy package_list file over :" + flg);
      }
    }

    // The legacy copy runs on a background executor because it moves whole folders. Throwables are
    // caught there so a failed migration cannot crash that thread.
    if (!appPrefs.isSyncLocalFiles() && isSdcardAvailable()) {
      BackgroundExecutor.execute(new Runnable() {
        public void run() {
          try {
            migrateOldGomarketDir(context);
          } catch (Throwable e) {
            Logger.error(e);

          }
        }
      });
    }
    // Hook invoked after every initStorage call. Its body below is empty.
    onInitialized(context);
  }

  /**
   * Copies each legacy subfolder into its new counterpart and deletes a source folder only when
   * copyFilesFromDir reports it processed. The sync flag is set only when the legacy root existed,
   * so otherwise the check repeats at the next initStorage.
   */
  private static void migrateOldGomarketDir(Context context) {

    if (FileUtil.exists(oldRootPath)) {
      // 1.先copy 文件
      Logger.debug("Check the old dir 'gomarket' exist, start to copy work!");

      // The cache folder goes first and the download folder last. Each step is independent, so one
      // failure does not stop the others.
      if (copyFilesFromDir(oldCachePath, cachePath)) {
        // 2.然后 将源目录文件删除
        FileUtil.deleteDir(oldCachePath);
        Logger.debug("Delete dir " + oldCachePath + " completed! ");

      }

      if (copyFilesFromDir(oldManagePath, managePath)) {
        // 2.然后 将源目录文件删除
        FileUtil.deleteDir(oldManagePath);
        Logger.debug("Delete dir " + oldManagePath + " completed! ");

      }

      if (copyFilesFromDir(oldScreenPath, screenPath)) {
        // 2.然后 将源目录文件删除
        FileUtil.deleteDir(oldScreenPath);
        Logger.debug("Delete dir " + oldScreenPath + " completed! ");

      }

      if (copyFilesFromDir(oldLogPath, logPath)) {
        // 2.然后 将源目录文件删除
        FileUtil.deleteDir(oldLogPath);
        Logger.debug("Delete dir " + oldLogPath + " completed! ");

      }

      // packageListPath names a file, not a folder. copyFilesFromDir returns false for a
      // non-directory, so this step leaves the old file in place.
      if (copyFilesFromDir(oldPackageListPath, packageListPath)) {
        // 2.然后 将源目录文件删除
        FileUtil.deleteDir(oldPackageListPath);
        Logger.debug("Delete dir " + oldPackageListPath + " completed! ");

      }

      if (copyFilesFromDir(oldDownloadPath, downloadPath)) {
        // 2.然后 将源目录文件删除
        FileUtil.deleteDir(oldDownloadPath);
        Logger.debug("Delete dir " + oldDownloadPath + " completed! ");
      }

      // 删除老的目录
      if (FileUtil.deleteDir(oldRootPath)) {
        Logger.debug("Delete dir " + oldRootPath + " completed! ");
      }
      // Set even if some copies failed, because copyFilesFromDir reports success for any existing
      // source folder.
      AppPrefs.getInstance(context).setSyncLocalFiles(true);
    }
  }

  /**
   * Returns true whenever fromPath is an existing directory, regardless of individual copy
   * results. It returns false only when the source is missing or not a folder. Only readable
   * regular files are moved; subfolders are ignored.
   */
  private static boolean copyFilesFromDir(String fromPath, String toPath) {
    File fromDir = new File(fromPath);
    File toDir = new File(toPath);
    if (fromDir.exists() && fromDir.isDirectory()) {
      Logger.debug("CopyFiles from " + fromPath + " to " + toPath);
      if (!toDir.exists()) {
        toDir.mkdirs();
      }

      FileFilter filter = new FileFilter() {

        @Override
        public boolean accept(File file) {
          return file.isFile() && file.canRead();
        }
      };
      // listFiles can return null on an I/O error. That case is treated like an empty folder and
      // still returns true.
      File[] files = fromDir.listFiles(filter);

      if (files != null && files.length > 0) {
        // Files are processed oldest first by lastModified. The null branches of the comparator
        // only guard the contract, since listFiles does not return null elements.
        Arrays.sort(files, new java.util.Comparator() {

          @Override
          public int compare(Object o1, Object o2) {
            return compareFiles((File) o1, (File) o2);
          }

          public int compareFiles(File o1, File o2) {
            if (o1 == o2) {
              return 0;
            } else if (o1 == null) {
              return -1;
            } else if (o2 == null) {
              return 1;
            } else {
              return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
            }
          }

        });



        // toPath must end with "/" because the name is appended directly, for example "dst/" +
        // "a.png" gives "dst/a.png".
        for (File fromFile : files) {
          File toFile = new File(toPath + fromFile.getName());
          // An existing destination file wins: the source copy is deleted without comparing
          // contents.
          if (toFile.exists()) {
            fromFile.delete();
            Logger.debug("DestFile " + toFile.getName() + " exist , delete srcFile. ");
          } else {
            // The source is deleted only after a successful copy, so a failed copy leaves the
            // original in place for a later run.
            boolean isCopyOK = FileUtil.copyFile(fromFile, toFile);
            if (isCopyOK) {
              fromFile.delete();
              Logger.debug("CopyFile " + fromFile.getName() + " completed , delete srcFile. ");
            }
          }

        }
      }
      return true;
    }
    return false;
  }

  /**
   * Points every derived path at anzhiPath, which must end with "/". storagePath and the legacy
   * paths are not touched. With an empty or missing sourcePath it only creates folders. Otherwise
   * it moves the non-empty subfolders over and then clears the source tree.
   */
  public static void switchStorageDir(String sourcePath, String anzhiPath) {
    anzhiRootPath = anzhiPath;
    managePath = anzhiRootPath + ".manage/";
    screenPath = anzhiRootPath + ".screen/";
    downloadPath = anzhiRootPath + "download/";
    cachePath = anzhiRootPath + ".cache/";
    logPath = anzhiRootPath + ".log/";
    packageListPath = anzhiRootPath + "package_list.project";
    skinPath = anzhiRootPath + ".skin/";
    receiveApkPath = anzhiRootPath + "receive/apk/";

    // An empty sourcePath is how refreshStorageDirs asks for a plain switch without moving
    // anything.
    if (StringUtils.isEmpty(sourcePath) || !(new File(sourcePath).exists())) {
      if (FileUtil.makeDirs(anzhiRootPath)) {
        FileUtil.makeDirs(downloadPath);
        FileUtil.makeDirs(managePath);
        FileUtil.makeDirs(screenPath);
        FileUtil.makeDirs(cachePath);
        FileUtil.makeDirs(logPath);
        FileUtil.makeDirs(skinPath);
        FileUtil.makeDirs(receiveApkPath);
      }
    } else {

      // Nothing is moved if the new root cannot be created, but the fields above have already been
      // switched.
      if (FileUtil.makeDirs(anzhiRootPath)) {
        File newFile = null;

        // sourcePath is expected to end with "/", since ".manage" is appended directly.
        newFile = new File(sourcePath + ".manage");

        if (newFile != null && newFile.exists()) {
          File[] temp = newFile.listFiles();
          if (temp != null && temp.length > 0) {
            // renameDir moves an existing destination aside to "<dest>_old" before the move, so
            // earlier contents under the new root are kept rather than overwritten.
            renameDir(sourcePath + ".manage", anzhiRootPath + ".manage");
          }
        }

        newFile = new File(sourcePath + ".screen");

        if (newFile != null && newFile.exists()) {
          File[] temp = newFile.listFiles();
          if (temp != null && temp.length > 0) {
            renameDir(sourcePath + ".screen", anzhiRootPath + ".screen");
          }
        }

        newFile = new File(sourcePath + ".cache");

        if (newFile != null && newFile.exists()) {
          File temp[] = newFile.listFiles();
          if (temp != null && temp.length > 0) {
            renameDir(sourcePath + ".cache", anzhiRootPath + ".cache");
          }
        }
        newFile = new File(sourcePath + ".log");

        if (newFile != null && newFile.exists()) {
          File[] temp = newFile.listFiles();
          if (temp != null && temp.length > 0) {
            renameDir(sourcePath + ".log", anzhiRootPath + ".log");
          }
        }

        // The download folder is recreated empty. Its old contents are not moved and are removed
        // by the delete below.
        FileUtil.makeDirs(downloadPath);

        // With false, deleteFileTree also removes the folders themselves, so the old root is
        // removed when all deletes succeed.
        deleteFileTree(new File(sourcePath), false);

      }
    }
  }

  /**
   * Recursively deletes files. When isDeleteFolder is false, directories are deleted too and the
   * result is only that of the top-level delete. When true, directories stay and the result is the
   * AND of the children. A null argument or a missing file counts as success.
   */
  public static boolean deleteFileTree(File fileOrDirectory, boolean isDeleteFolder) {
    if (fileOrDirectory == null) {
      return true;
    }

    boolean isDeleteOK = false;
    // listFiles returning null leaves isDeleteOK false unless the folder delete below runs.
    if (fileOrDirectory.isDirectory()) {
      File[] files = fileOrDirectory.listFiles();
      if (files != null) {
        boolean childrenDeleted = true;
        for (File child : files) {
          childrenDeleted &= deleteFileTree(child, isDeleteFolder);
        }
        isDeleteOK = childrenDeleted;
      }
      // The name reads the opposite way: folders are removed only when the flag is false.
      if (!isDeleteFolder) {
        isDeleteOK = fileOrDirectory.delete();
      }
    } else if (!fileOrDirectory.exists() || fileOrDirectory.delete()) {
      // A path that is already missing counts as deleted.
      isDeleteOK = true;
    }
    return isDeleteOK;
  }

  /**
   * Moves fromPath to toPath only when the card is writable and the source exists. An existing
   * target is first renamed to "<target>_old", and the move is skipped if that rename fails.
   */
  private static boolean renameDir(String fromPath, String toPath) {
    if (isSdcardAvailable()) {
      File fromDir = new File(fromPath);
      File toDir = new File(toPath);
      if (fromDir.exists()) {
        boolean renamed;
        if (toDir.exists()) {
          // getAbsolutePath drops a trailing slash, so "x/.manage/" becomes "x/.manage_old" rather
          // than a name inside the folder.
          renamed = toDir.renameTo(new File(toDir.getAbsolutePath() + "_old"));
        } else {
          renamed = true;
        }
        if (renamed) {
          renamed = fromDir.renameTo(toDir);
        }
        // Both lines log the outcome; returns the result of the final rename.
        Logger.debug("----------------------rename gomarket file " + renamed + "," + fromPath);
        Logger.debug("----------------------rename gomarket file from " + fromPath + " to " + toPath);
        return renamed;
      }
    }
    return false;
  }

  /**
   * Same result as StorageUtil.isSdcardWritable. All the fallbacks to internal cache in this class
   * depend on it.
   */
  public static boolean isSdcardAvailable() {
    if (StorageUtil.isSdcardWritable()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Thin pass-through used by the save helpers to compare free space with the expected byte
   * length.
   */
  public static long getSdcardFreeSpace() {
    return StorageUtil.getSdcardAvailableSpace();
  }

  /**
   * Uses the non-removable volume on API 14 and above, and the removable one below, because the
   * older branch of getStorageVolumePaths fills only index 0. Returns the absolute path with no
   * trailing slash, unlike the other getters.
   */
  public static String getAnzhiRootDir(Context context) {
    String paths[] = getStorageVolumePaths(context.getSystemService(android.content.Context.STORAGE_SERVICE));

    String directory = paths[1];
    if (!isSdkAtLeast14()) {
      directory = paths[0];
    }
    File file = new File(directory + "anzhi/");

    if (!file.exists()) {
      file.mkdirs();
    }

    return file.getAbsolutePath();
  }

  /**
   * Internal cache folder with a trailing "/". Returns null for a null context or a null cache
   * dir. Every fallback to internal storage builds paths on this.
   */
  public static String getInternalCacheDir(Context context) {
    if (context == null) {

      return null;
    }

    File cacheDir = context.getCacheDir();

    if (cacheDir == null) {

      return null;
    }

    return cacheDir.getAbsolutePath() + "/";
  }

  /**
   * Free bytes in the internal cache, or -1 when anything in the lookup throws.
   */
  public static long getCacheAvailableSpace(Context context) {
    String path;
    long size = -1;
    try {
      path = getInternalCacheDir(context);
      StatFs stat = new StatFs(path);
      // The cast happens before multiplying so large volumes do not overflow int. For example,
      // 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is above Integer.MAX_VALUE.
      size = (long) stat.getAvailableBlocks() * stat.getBlockSize();
    } catch (Exception e) {
      Logger.error(e);
    }
    return size;
  }

  /**
   * Returns the root chosen by initStorage without refreshing it. It is null before initStorage
   * runs.
   */
  public static String getStoragePath() {
    return storagePath;
  }

  /**
   * refreshStorageDirs is called for its side effect of repairing or switching the root. Its
   * boolean result is ignored, so the returned path may belong to a freshly switched root.
   */
  public static String getExternalDirectory() {
    refreshStorageDirs();
    return anzhiRootPath;
  }

  /**
   * Falls back to the internal cache folder when the card is not writable. Callers therefore
   * receive either kind of folder, both ending with "/".
   */
  public static String getDownloadDirectory(Context context) {
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      return downloadPath;
    } else {
      Logger.warn("[getDownloadDirectory] SDCard is not available or writable, switch to cache dir");
      return getInternalCacheDir(context);
    }
  }

  /**
   * Unlike getDownloadDirectory, this returns the external path even when the card is not
   * writable.
   */
  public static String getDownloadDirectoryPath() {
    refreshStorageDirs();
    return downloadPath;
  }

  /**
   * Same card-or-cache choice as getDownloadDirectory, for the folder that holds icons.
   */
  public static String getManageDirectory(Context context) {
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      return managePath;
    } else {

      Logger.warn("[getManageDirectory] SDCard is not available or writable, switch to cache dir");
      return getInternalCacheDir(context);
    }
  }

  /**
   * Always returns the external screen folder after the refresh, with no internal fallback.
   */
  public static String getScreenDirectory() {

    refreshStorageDirs();

    return screenPath;
  }

  /**
   * 内置存储不可写或剩余空间不足时，优先使用SD卡上的应用专属截图目录
   */
  @SuppressLint("NewApi")
  public static String getScreenshotDirectory(Context context) {

    // On devices with app-specific external folders, a package folder on the removable volume
    // (paths[0]) is preferred whenever the non-removable volume is unwritable or has under 5242880
    // bytes, that is 5 × 1024 × 1024.
    if (DeviceUtils.supportsAppExternalDir()) {

      String paths[] = getStorageVolumePaths(context.getSystemService(android.content.Context.STORAGE_SERVICE));

      // Availability is checked against 5 MiB on the non-removable volume only. The removable
      // volume is accepted below without a size check.
      boolean hasExternalDir = (paths[1] != null && FileUtil.isWritable(paths[1])
        && StorageUtil.getAvailableSpace(paths[1]) >= 5242880L);

      if (!hasExternalDir && paths[0] != null && FileUtil.isWritable(paths[0])) {
        String androidDirPath = paths[0];

        // Touching getExternalCacheDir lets the platform create the package's external folder
        // tree, which the mkdirs below extends.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
          externalCacheDir.mkdirs();
        }

        // For example, a volume "/mnt/ext/" and package "com.example" give
        // "/mnt/ext/Android/data/com.example/anzhi/.screen/".
        String fullPath = androidDirPath + "Android/data/" + context.getPackageName()
          + "/anzhi/.screen/";
        File file = new File(fullPath);
        file.mkdirs();

        if (file.canWrite()) {
          return fullPath;
        }
      }
    }
    refreshStorageDirs();

    // Returns null when the regular screen folder is not writable either.
    if (FileUtil.isWritable(screenPath)) return screenPath;

    return null;
  }

  /**
   * 先在SD卡上的应用专属截图目录中查找文件，再到截图目录中查找
   */
  @SuppressLint("NewApi")
  public static File findScreenshotFile(Context context, String fileName) {

    // Looks in the same package folder that getScreenshotDirectory may write to, then in
    // screenPath. Returns null when the file exists in neither.
    if (DeviceUtils.supportsAppExternalDir()) {

      String paths[] = getStorageVolumePaths(context.getSystemService(android.content.Context.STORAGE_SERVICE));

      if (paths[0] != null && FileUtil.isReadable(paths[0])) {
        String androidDirPath = paths[0];

        String fullPath = androidDirPath + "Android/data/" + context.getPackageName()
          + "/anzhi/.screen/";

        // A missing package folder is skipped silently, and the search continues in screenPath.
        if (FileUtil.isReadable(fullPath)) {

          File noDirFile = new File(fullPath + fileName);

          if (noDirFile.exists()) {
            return noDirFile;
          }
        }
      }
    }

    refreshStorageDirs();

    File file = new File(screenPath + fileName);

    if (!file.exists()) {
      return null;
    }

    return file;
  }

  /**
   * SDCard不可用时返回内部cache目录
   */
  @BySDKLibInvoke
  public static String getCacheDirectory(Context context) {
    // When the card is not writable, the internal cache folder is returned and logged, and it may
    // be null for a null context.
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      return cachePath;
    } else {
      String path = getInternalCacheDir(context);
      Logger.warn("[getCacheDirectory] SDCard is not available or writable, switch to cache dir :" + path);
      return path;
    }
  }

  /**
   * External cache path after a refresh, with no card check.
   */
  public static String getCacheDirPath() {
    refreshStorageDirs();
    return cachePath;
  }

  /**
   * External log path after a refresh, with no internal fallback.
   */
  public static String getLogDirectory() {
    refreshStorageDirs();
    return logPath;
  }

  /**
   * Falls back to the internal cache folder without logging, unlike the other card-or-cache
   * getters.
   */
  public static String getSkinDirectory(Context context) {
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      return skinPath;
    } else {
      String path = getInternalCacheDir(context);
      return path;
    }
  }

  public static String getSkinDirectoryPath() {
    refreshStorageDirs();
    return skinPath;
  }

  /**
   * Internal files folder with a trailing "/", or null for a null context.
   */
  public static String getFilesDirectory(Context context) {
    if (context == null || context.getFilesDir() == null) {
      return null;
    }
    return context.getFilesDir().getAbsolutePath() + "/";
  }

  /**
   * Plain prefix test on the string. Paths are not normalized, so a path with ".." segments can
   * give a different answer than the real location.
   */
  public static boolean isInCacheDir(Context context, String path) {
    if (context == null || path == null || context.getCacheDir() == null) {
      return false;
    }

    return path.startsWith(context.getCacheDir().getAbsolutePath());
  }

  /**
   * Prefix test against the primary external storage directory only. Paths on a secondary volume
   * return false.
   */
  public static boolean isInExternalStorage(String path) {

    if (path == null) {
      return false;
    }

    return path.startsWith(Environment.getExternalStorageDirectory()
      .getAbsolutePath());
  }

  /**
   * SDCard为不可写状态时转存放cache目录
   */
  public static String getDownloadDirectoryOrCache(Context context) {
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      // Builds the folder directly under storagePath, not under the root folder that downloadPath
      // uses.
      return getStoragePath() + "download/";
    } else {
      return getInternalCacheDir(context);
    }
  }

  /**
   * SDCard不可写状态下返回内部cache目录中的路径
   */

  public static String getIconFilePath(Context context, String fileName) {
    // Icons live in managePath under their own name on the card. In the internal cache the name is
    // Base64-encoded.
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      return managePath + fileName;
    } else {
      Logger.warn("[getIconPath] SDCard is not available or writable, switch to cache dir");
      return getInternalIconPath(context, fileName);
    }
  }

  /**
   * Prefers a copy already saved in the internal cache. Otherwise it returns the path for the
   * current card state, which may not exist yet.
   */
  public static String findIconPath(Context context, String fileName) {
    String path = getInternalIconPath(context, fileName);
    if (!StringUtils.isEmpty(path) && (new File(path)).exists()) {
      return path;
    }
    return getIconFilePath(context, fileName);
  }


  public static String getInternalIconPath(Context context, String fileName) {
    String cacheDir = getInternalCacheDir(context);

    if (cacheDir != null) {
      // Base64Util.encode transforms the name before it is used as a file name in the cache
      // folder.
      return cacheDir + Base64Util.encode(fileName);
    }
    return null;
  }


  /**
   * Same card-or-cache choice as getIconFilePath, but uses the screen folder.
   */
  public static String getScreenshotPath(Context context, String fileName) {
    if (isSdcardAvailable()) {
      refreshStorageDirs();
      return screenPath + fileName;
    } else {
      Logger.warn("[getScreenshotPath] SDCard is not available or writable, switch to cache dir");
      return getInternalScreenshotPath(context, fileName);
    }
  }

  /**
   * Builds the cache path the same way as getInternalIconPath, so an icon and a screenshot with
   * the same name map to one cache file.
   */
  public static String getInternalScreenshotPath(Context context, String fileName) {
    String cacheDir = getInternalCacheDir(context);

    if (cacheDir != null) {
      return cacheDir + Base64Util.encode(fileName);
    }
    return null;
  }

  /**
   * SDCard为不可写状态时转存放cache目录
   */
  public static String saveIcon(Context context, String fileName, Object[] input) {
    // input[0] is the InputStream and input[1] the expected byte count as Integer. The array is
    // also an out-parameter: input[0] is set to null when the stream is closed here.
    if (input == null || input.length < 2) {
      return null;
    }
    String iconPath = null;
    InputStream input_ = (InputStream) input[0];
    Integer length = null;
    // A non-Integer length leaves length null. That forces the cache branch below and disables
    // every length check.
    if (input[1] instanceof Integer) {
      length = (Integer) input[1];
    }
    // The card is used only when it is writable, the length is known and free space covers it. For
    // example, 50,000 free bytes and a 60,000-byte icon go to the cache.
    if (isSdcardAvailable() && length != null && getSdcardFreeSpace() >= length) {
      refreshStorageDirs();
      if (!FileUtil.makeDirs(anzhiRootPath)) {
        return null;
      }
      if (!FileUtil.makeDirs(managePath)) {
        return null;
      }
      iconPath = managePath + fileName;
    } else {
      if (context == null || context.getCacheDir() == null) {
        return null;
      }
      String path = context.getCacheDir().getAbsolutePath();
      if (FileUtil.makeDirs(path)) {
        iconPath = path + "/" + Base64Util.encode(fileName);
      } else {
        return null;
      }
    }
    try {
      // An existing file of exactly the expected length is reused without reading the stream. The
      // stream is then left open for the caller.
      if (length != null && FileUtil.exists(iconPath)) {
        if (FileUtil.getFileLength(iconPath) == length) {

          Logger.warn("[saveIcon] downloadImage exists path：" + iconPath);
          return iconPath;
        }
      }


      // The data is written to a temporary name first, so a partial write never appears at
      // iconPath.
      String tempPath = buildTempPath(iconPath);

      if (!FileUtil.writeToFile(input_, tempPath, true)) {
        try {
          if (input_ != null) {
            input_.close();
          }
        } catch (Exception e) {
          Logger.debug(e);
        }
        // Signals to the caller that the stream was closed here and must not be reused.
        input[0] = null;

        return null;
      }

      // If the rename fails but a file of the right length is already at iconPath, for example
      // written by a concurrent save, that file is returned.
      if (!renameDownloadedFile(new File(tempPath), new File(iconPath), length)) {
        boolean success = (length != null && new File(iconPath).exists() && new File(
          iconPath).length() == length);

        Logger.error("[saveIcon] downloadImage rename fail：len " + length
          + " path.length:"
          + (new File(iconPath).exists() ? new File(iconPath).length() : 0)
          + " success:" + success);
        if (length != null && FileUtil.exists(iconPath)) {
          if (FileUtil.getFileLength(iconPath) == length) {
            Logger.warn("[saveIcon] downloadImage exists：renameFile");
            return iconPath;
          }
        }
        return null;
      }

      return iconPath;
    } catch (Exception e) {
      Logger.error(e);
    }
    return null;
  }

  /**
   * SDCard为不可写状态时转存放cache目录
   */
  public static String saveScreenshot(Context context, String fileName,
                                      Object[] input) {
    // Unlike saveIcon, the array must have exactly two entries. Otherwise the flow is the same:
    // card screen folder or Base64-named cache file, write to a temporary name, verify, rename.
    if (input == null || input.length != 2) {
      return null;
    }
    String iconPath = null;
    InputStream input_ = (InputStream) input[0];
    Integer length = null;
    if (input[1] instanceof Integer) {
      length = (Integer) input[1];
    }
    if (isSdcardAvailable() && length != null && getSdcardFreeSpace() >= length) {
      refreshStorageDirs();
      if (!FileUtil.makeDirs(anzhiRootPath)) {
        return null;
      }
      if (!FileUtil.makeDirs(screenPath)) {
        return null;
      }
      iconPath = screenPath + fileName;
    } else {
      Logger.warn("[saveScreenshot] SDCard is not available or writable, switch to cache dir");

      String path = context.getCacheDir().getAbsolutePath();
      if (FileUtil.makeDirs(path)) {
        iconPath = path + "/" + Base64Util.encode(fileName);
      } else {
        return null;
      }
    }
    try {
      if (length != null && FileUtil.exists(iconPath)) {
        if (FileUtil.getFileLength(iconPath) == length) {
          Logger.warn("[saveScreenshot] downloadImage exists path：" + iconPath);
          return iconPath;
        }
      }

      String tempPath = buildTempPath(iconPath);
      if (!FileUtil.writeToFile(input_, tempPath, true)) {
        try {
          if (input_ != null) {
            input_.close();
          }
        } catch (Exception e) {
          Logger.debug(e);
        }
        input[0] = null;
        return null;
      }

      // The fallback on rename failure matches saveIcon: an existing file of the right length is
      // still returned as success.
      boolean success = renameDownloadedFile(new File(tempPath), new File(iconPath), length);
      if (!success) {
        if (length != null && FileUtil.exists(iconPath)) {
          if (FileUtil.getFileLength(iconPath) == length) {
            return iconPath;
          }
        }
        return null;
      }
      return iconPath;
    } catch (Exception e) {
      Logger.error(e);
    }
    return null;
  }

  /**
   * Appends the current milliseconds to the name. For example, "a.png" at 1234 ms becomes
   * "a.png1234".
   */
  private static String buildTempPath(String path) {
    return path + System.currentTimeMillis();
  }

  /**
   * Checks the written size against length, deleting the temporary file on mismatch. It then
   * replaces any existing target and renames. A null length skips the size check.
   */
  private static boolean renameDownloadedFile(File tempFile, File newFile,
                                              Integer length) {
    if (length != null && tempFile.length() != length) {
      tempFile.delete();
      return false;
    }
    // The target is deleted before the rename so renameTo does not fail over an existing file.
    if (newFile.exists()) {
      newFile.delete();
    }
    return tempFile.renameTo(newFile);
  }

  /**
   * Diagnoses on a background executor why a folder could not be created, using mount state and
   * writability of the primary external storage, and sends the text in a
   * MkdirFailureReportRequest.
   */
  public static void reportCreateDirFailure(final Context context_, final String path) {
    TaskExecutor2.execute(new Runnable() {
      public void run() {
        File file = Environment.getExternalStorageDirectory();
        String result = "";
        String state = Environment.getExternalStorageState();
        // Three mounted cases (missing, unwritable, writable yet failed) are told apart. Any other
        // state reports the raw state string.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
          if (!file.exists()) {
            result = file.getAbsolutePath() + " does not exist, create " + path + " failed";
          } else if (!file.canWrite()) {
            result = file.getAbsolutePath() + " cannot write, create " + path + " failed";
          } else {
            result = file.getAbsolutePath() + " can write but create " + path
              + " failed";
          }
        } else {
          result = file.getAbsolutePath() + " state " + state + ", create " + path + " failed";
        }
        new MkdirFailureReportRequest(context_).setInput(new Object[]{result}).send();
      }
    });
  }

  /**
   * 刷新或建立SDCard上的安智目录，下载目录可用时返回true
   */
  public static boolean refreshStorageDirs() {
    // The two candidate roots under storagePath: the primary name and its "_backup" sibling.
    String oldPath = storagePath + "anzhi/";
    String oldPath_ = storagePath + "anzhi_backup/";

    File currentDir = new File(anzhiRootPath);
    if (Logger.isEnabled()) {
      Logger.debug("current external storage dir = " + anzhiRootPath);
    }
    // An existing root is kept while its download folder can be made. Otherwise backupStorageDir
    // moves the contents to the sibling root and false is returned.
    if (currentDir.exists()) {
      // Rate-limited low-space warning. Its result does not affect the return value.
      checkAvailableSpace();
      if (ensureDirExists(downloadPath)) {
        return true;
      } else {

        backupStorageDir(anzhiRootPath);

        return false;
      }
    } else {

      // The root is gone, so the code switches to whichever candidate can be created, primary
      // first, without moving anything. It returns false even when that switch succeeds.
      if (ensureDirExists(oldPath)) {
        switchStorageDir("", oldPath);
        return false;
      } else if (ensureDirExists(oldPath_)) {
        switchStorageDir("", oldPath_);

        return false;
      } else {
        // Both candidates failed; the fields still point at the missing root.
        return false;
      }
    }

  }

  /**
   * 在目录创建时所有失败，进行动态切换对应目录
   */

  private static void backupStorageDir(String currentPath) {
    // Toggles between the primary and "_backup" roots and moves the contents across. A root
    // outside these two, such as the package folder chosen by initStorage, is left unchanged.
    String oldPath = storagePath + "anzhi/";
    String oldPath_ = storagePath + "anzhi_backup/";
    if (oldPath.equals(currentPath)) {
      Logger.warn("create anzhi_backup dir");
      switchStorageDir(currentPath, oldPath_);
    } else if (oldPath_.equals(currentPath)) {
      Logger.warn("create gomarket dir");
      switchStorageDir(currentPath, oldPath);
    }
  }

  /**
   * True for any existing entry, including a plain file with that name. mkdirs runs only when
   * nothing exists.
   */
  private static boolean ensureDirExists(String path) {
    File file = new File(path);
    if (file.exists()) {
      return true;
    } else {
      return file.mkdirs();
    }
  }

  /**
   * Returns the first candidate root, primary then "_backup", that already exists and whose
   * download subfolder is available. Returns null when neither does, and initStorage then uses the
   * primary name.
   */
  public static String selectAnzhiDirectory() {
    String oldPath = storagePath + "anzhi/";
    String oldPath_ = storagePath + "anzhi_backup/";
    File oldFile = new File(oldPath);
    File oldFile_ = new File(oldPath_);
    if (oldFile.exists() && ensureDirExists(oldPath + "download/")) {
      return oldPath;
    } else if (oldFile_.exists() && ensureDirExists(oldPath_ + "download/")) {
      return oldPath_;
    } else {
      return null;
    }
  }

  /**
   * Defaults: paths end with "/" and read-only volumes are skipped.
   */
  public static String[] getStorageVolumePaths(Object ob) {
    return getStorageVolumePaths(ob, true);

  }

  public static String[] getStorageVolumePaths(Object ob, boolean addSuffix) {
    return getStorageVolumePaths(ob, addSuffix, true);
  }

  /**
   * Build.VERSION.SDK_INT is read inside a try, and any exception yields false.
   */
  public static final boolean isSdkAtLeast14() {
    try {
      return Build.VERSION.SDK_INT >= 14;
    } catch (Exception e) {

    }
    return false;

  }

  /**
   * Returns {removable path, non-removable path}, each possibly null. On API 14 and above it reads
   * the StorageManager volume list by reflection. Below API 14 only index 0 can be set, from the
   * primary external storage directory.
   */
  public static String []getStorageVolumePaths(Object ob, boolean addSuffix,
                                               boolean checkWritable) {
    //可移除存储（SD卡）路径
    String sdcardPath = null;
    //内置存储路径
    String internalPath = null;

    if (isSdkAtLeast14()) {
      if (ob != null) {
        Class<?> storageManagerClass = ob.getClass();
        Class<?>[] parameterSignature = null;
        Object[] parameterObjects = null;
        // getVolumeList, getPath and isRemovable are called by name through ReflectUtils, so ob
        // must be the StorageManager system service.
        Object[] volumnPaths = ReflectUtils.invoke(
          Object[].class, storageManagerClass, "getVolumeList",
          parameterSignature, ob, parameterObjects);

        if (volumnPaths != null) {
          for (int i = 0; i < volumnPaths.length; i++) {
            String path = ReflectUtils.invoke(
              String.class, volumnPaths[i].getClass(),
              "getPath", parameterSignature, volumnPaths[i],
              parameterObjects);

            // Read-only volumes are skipped, so a present but unwritable card leaves its slot
            // null.
            if (checkWritable && !FileUtil.isWritable(path)) {
              Logger.warn("path read only:" + path);

              continue;
            }

            Logger.debug("path:" + path);

            // When several volumes share a kind, the last one in the list wins.
            if (ReflectUtils.invoke(boolean.class, volumnPaths[i].getClass(), "isRemovable", parameterSignature, volumnPaths[i], parameterObjects)) {

              //SD卡
              sdcardPath = path + (addSuffix ? "/" : "");
            } else {

              internalPath = path + (addSuffix ? "/" : "");
            }
          }
        }
      }

    } else {
      //兼容API 14以下

      if (StorageUtil.isSdcardWritable()) {
        // The path is accepted only if writable with at least 1024 free bytes. The empty-string
        // test cannot succeed, because the path always contains the directory.
        String tem = Environment.getExternalStorageDirectory().getAbsolutePath()
          + (addSuffix ? "/" : "");

        //可写且可用空间不小于1024时才返回
        if (StringUtils.isEmpty(tem)
          || FileUtil.isWritable(tem) && StorageUtil.getAvailableSpace(tem) >= 1024L) {
          sdcardPath = tem;
        }
      }

    }

    Logger.debug("sdcardPath:" + sdcardPath);
    Logger.debug("internalPath:" + internalPath);

    return new String[]{sdcardPath, internalPath};
  }

  /**
   * Shared by checkAvailableSpace. Starting at 0 lets the first check run at once.
   */
  private static long lastSpaceCheckTime = 0;
  /**
   * Once set, it stops all further space checks for the life of the process, so the toast appears
   * at most once.
   */
  private static boolean spaceWarningShown = false;

  private static boolean checkAvailableSpace() {

    if (getStoragePath() == null) {
      return true;
    }

    // Checks run at most once every 5000 ms. Calls inside that window report true without
    // measuring.
    if (spaceWarningShown || (System.currentTimeMillis() - lastSpaceCheckTime) <= (5 * 1000)) {
      return true;
    }

    if (!isSdcardAvailable()) {

      return true;
    }
    lastSpaceCheckTime = System.currentTimeMillis();
    // Free space of 4096 bytes or less counts as full. For example, 4096 free triggers the
    // warning, while 4097 does not.
    long PADDING = 4096L;

    if (StorageUtil.getAvailableSpace(getStoragePath()) <= PADDING) {
      MarketApplication.getInstance().showToast(
        R.string.sdcard_cannot_write, Toast.LENGTH_LONG);
      spaceWarningShown = true;
      AppLog.write("checkAvailableSpace  sExternalStoragePath " + getStoragePath()
        + ",getAvailableSpace " + StorageUtil.getAvailableSpace(getStoragePath()));
      return false;
    }

    return true;
  }

  /**
   * Chooses an APK download path from the default-storage setting. Setting 0 prefers the removable
   * volume (paths[0]) and setting 1 the non-removable one (paths[1]). Any other value returns
   * null. When neither volume has room, the internal cache path from getApkPath is used.
   */
  public static String chooseApkPath(Context context, long fileSize, String packageName,
                                     String apkForDown, String versionName, long versionCode) {
    int storageType = AppSettings.getInstance(context)
      .getDefaultDownloadStorage();

    String[] paths = StorageDirs.getStorageVolumePaths(context.getSystemService(android.content.Context.STORAGE_SERVICE));

    long sdCardSize = StorageUtil.getAvailableSpace(paths[0]);

    long phoneSize = StorageUtil.getAvailableSpace(paths[1]);
    String filePath;

    // The free space must strictly exceed fileSize, so equal sizes fall through to the next
    // option.
    if (storageType == 0) {

      if (sdCardSize > fileSize && paths[0] != null) {
        filePath = buildApkPath(context, packageName, versionName, versionCode,
          paths);
      } else if (phoneSize > fileSize && paths[1] != null) {
        // buildApkPathOnSdcard writes under paths[1] and returns null when neither download folder
        // there can be created. In that case the internal cache is used instead.
        filePath = buildApkPathOnSdcard(context, packageName, versionName,
          versionCode, paths);
        if (filePath == null) {
          filePath = StorageDirs.getApkPath(context, apkForDown, versionCode);
        }
      } else {

        filePath = StorageDirs.getApkPath(context, apkForDown, versionCode);
      }
    } else if (storageType == 1) {
      // Mirrors the branch above with the volumes tried in the opposite order.
      if (phoneSize > fileSize && paths[1] != null) {
        filePath = buildApkPathOnSdcard(context, packageName, versionName,
          versionCode, paths);
        if (filePath == null) {
          if (sdCardSize > fileSize && paths[0] != null) {
            filePath = buildApkPath(context, packageName, versionName,
              versionCode, paths);
          } else {
            filePath = StorageDirs.getApkPath(context, apkForDown, versionCode);
          }
        }
      } else if (sdCardSize > fileSize && paths[0] != null) {
        filePath = buildApkPath(context, packageName, versionName, versionCode,
          paths);
      } else {

        filePath = StorageDirs.getApkPath(context, apkForDown, versionCode);
      }
    } else {
      return null;
    }

    return filePath;
  }

  /**
   * The internal cache path for an APK, named apkForDown, "_", versionCode and ".apk". For
   * example, "foo" with code 12 gives "foo_12.apk". A failure to create the folder is reported,
   * but the path is still returned.
   */
  public static String getApkPath(Context context, String apkForDown, long versionCode) {
    String cacheDir = getInternalCacheDir(context);
    File file = new File(cacheDir);
    if (!file.exists()) {
      if (!file.mkdirs()) {
        reportCreateDirFailure(context, cacheDir);
      }
    }
    String fileName = apkForDown + "_" + versionCode + ".apk";
    String filePath = cacheDir + fileName;
    Logger.info("apk path " + filePath);
    return filePath;
  }


  /**
   * Builds the APK path under paths[1], in the primary download folder or else the backup one.
   * Returns null only when both folders are missing and cannot be made.
   */
  private static String buildApkPathOnSdcard(Context context, String packageName,
                                             String versionName, long versionCode, String[] paths) {
    String antPath = paths[1] + "anzhi/download/";
    String anz_bkPath = paths[1] + "anzhi_backup/download/";
    String path = null;
    File baseFile = new File(antPath);
    File baseFileBk = new File(anz_bkPath);
    // An existing primary folder is used as is. Otherwise the backup folder is tried, and each
    // failed creation is reported.
    if (!baseFile.exists()) {
      if (!baseFile.mkdirs()) {
        reportCreateDirFailure(context, antPath);
        if (!baseFileBk.exists() && !baseFileBk.mkdirs()) {
          reportCreateDirFailure(context, anz_bkPath);
          return null;
        }
        path = anz_bkPath;
      } else {
        path = antPath;
      }
    } else {
      path = antPath;

    }

    // For example, "com.example.app", "1.2" and 12 give "com.example.app_1.2_12.apk". With a null
    // versionName the result is "com.example.app_12.apk".
    String fileName = packageName + (versionName == null ? "" : ("_" + versionName))
      + "_" + versionCode + ".apk";
    String filePath = path + fileName;
    Logger.info("apk path " + filePath);

    return filePath;
  }

  /**
   * Returns a download folder on the removable volume paths[0], or null when there is none. It
   * prefers the package's own folder there if that folder is writable, otherwise the volume root.
   */
  @SuppressLint("NewApi")
  public static String getDownloadDirectoryOnSdcard(Context context, String[] paths) {
    String antPath_ = paths[0];
    if (antPath_ == null) {
      return null;
    }
    // getExternalCacheDir is touched first so the package's external folder tree exists before
    // mkdirs below. Any throwable is ignored.
    if (DeviceUtils.supportsAppExternalDir()) {
      try {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
          dir.mkdir();
        }
      } catch (Throwable e) {

      }
      antPath_ = antPath_ + "Android/data/" + context.getPackageName() + "/";
      File file = new File(antPath_);
      file.mkdirs();
      // Falls back to the volume root when the package folder cannot be written.
      if (!file.canWrite()) {
        antPath_ = paths[0];
      }
    }
    String antPath_1 = antPath_ + "anzhi/download/";
    String anz_bkPath_1 = antPath_ + "anzhi_backup/download/";

    File baseFile = new File(antPath_1);
    File baseFileBk = new File(anz_bkPath_1);
    if (!baseFile.exists()) {
      if (!baseFile.mkdirs()) {
        reportCreateDirFailure(context, antPath_1);
        if (!baseFileBk.exists()) {
          if (!baseFileBk.mkdirs()) {
            reportCreateDirFailure(context, anz_bkPath_1);
          }
        }
        // The backup path is returned even if creating it also failed, so callers can receive a
        // folder that does not exist.
        antPath_ = anz_bkPath_1;
      } else {
        antPath_ = antPath_1;

      }
    } else {
      antPath_ = antPath_1;
    }
    return antPath_;
  }

  /**
   * Combines the removable-volume download folder with the same APK file name as
   * buildApkPathOnSdcard, so the two differ only in which volume they use.
   */
  @SuppressLint("NewApi")
  private static String buildApkPath(Context context, String packageName,
                                     String versionName, long versionCode, String[] paths) {
    String fileName = packageName + (versionName == null ? "" : ("_" + versionName))
      + "_" + versionCode + ".apk";
    String filePath = getDownloadDirectoryOnSdcard(context, paths) + fileName;
    Logger.info("apk path " + filePath);

    return filePath;
  }

  /**
   * Called as the last step of every initStorage call. The body is empty, so it has no effect.
   */
  public static void onInitialized(Context context) {
  }
}
