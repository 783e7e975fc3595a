/*
 * Finds space that can be reclaimed on the device and frees it: junk files on external storage,
 * installed apps' caches, root-only system directories and background processes. A scan fills
 * seven path sets and adds to the running totalSize, reporting each path and the progress to
 * RefreshObserver callbacks. oneKeyClean then deletes the sets chosen by a bitmask of CLEAN_LEVEL
 * flags and empties them, and can also free app cache and run a root rm on system directories.
 * Hidden PackageManager methods are reached by reflection, and a CountDownLatch makes the cache
 * calls block until the system answers. totalSize, clearSize, cacheTotalSize and the path sets are
 * shared between scan and clean, and initData resets them when scanFileSystem starts.
 */
package com.priravan.market.clean;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.common.util.SuExecProcess;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.FileMapDBManager;
import com.priravan.market.model.CleanPhoneInfo;
import com.priravan.market.model.FileMapInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.BaseFileUtils;
import com.priravan.market.util.StringFormatUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @funtion 垃圾清理管理器，应用程序缓存清理，父目录文件夹占用空间大小查询，文件（日志，临时文件，缓存文件）查询删除工具类.
 * <p/>
 */
public class MarketCleanManager {

    /**
     * Set once by the constructor; through getInstance it is the first caller's context for as
     * long as the singleton lives.
     */
    private Context mContext;
    /**
     * activityManager and packageManager are assigned only in getProc; getProcInfo reads
     * packageManager, so it needs a prior getProc call on this instance.
     */
    private ActivityManager activityManager;
    private PackageManager packageManager;
    //检索进度最大值
    private final int PROGRESS_SCAN_MAX = 100;
    //进度监听器集合容器
    private List<RefreshObserver> refreshObservers;
    //固定路径Set集合容器
    Set<String> dirNullPaths, fileThumbPaths, fileLogPaths, fileTmpPaths, fileNoSuffixPaths, fileRemainPaths, fileLargePaths;
    /**
     * Read before each child by both scanFromPath loops. initData swaps in a fresh false instance,
     * so a stopScan issued before scanFileSystem starts is lost.
     */
    private AtomicBoolean mIsStopScan = new AtomicBoolean(false);
    /**
     * Matches any path that has a ".thumbnails" folder component, e.g.
     * "/sdcard/DCIM/.thumbnails/1.jpg".
     */
    private static final String DEFAULT_FILE_THUMB_MARK = File.separator + ".thumbnails" + File.separator;
    private static final String DEFAULT_FILE_LOG_SUFFIX = ".log";
    private static final String DEFAULT_FILE_TEMP_SUFFIX = ".tmp";
    /**
     * Both system paths end with a "*" wildcard and are used only as the operand of the rm -r
     * command built by removeSystemDir.
     */
    private static final String DEFAULT_DALVIK_CACHE_DIR = File.separator + "data" + File.separator + "dalvik-cache" + File.separator + "*";
    private static final String DEFAULT_SYSTEM_LOG_DIR = File.separator + "dev" + File.separator + "log" + File.separator + "*";

    //缓存Method引用
    private static Method getPackageSizeInfo;
    private static Method freeStorageAndNotify;
    private static Method deleteApplicationCacheFiles;

    /**
     * 通过反射获取PackageManager中的隐藏方法
     */
    static {
        // Each hidden PackageManager method is looked up once for the whole class. If one is
        // missing, its field stays null and the matching wrapper below does nothing, except that
        // the size and free-storage wrappers report a failed result to their observer. A missing
        // method is not reported.
        try {
            getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            freeStorageAndNotify = PackageManager.class.getMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            deleteApplicationCacheFiles = PackageManager.class.getMethod("deleteApplicationCacheFiles", String.class,
                    IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
        }
    }

    /**
     * Holds the shared instance. The constructor is public, so extra instances can exist, each
     * with its own sets, totals and observers.
     */
    private static MarketCleanManager mCleanManager = null;
    private static MarketCleanManager mInstances;

    /**
     * @param context
     * @return
     * @function 单例模式
     */
    public static MarketCleanManager getInstance(Context context) {
        // The context of the first call is kept; later calls get the same instance whatever
        // context they pass.
        if (mCleanManager == null) {
            synchronized (MarketCleanManager.class) {
                if (mCleanManager == null) {
                    mCleanManager = new MarketCleanManager(context);
                }
            }
        }
        return mCleanManager;
    }

    /**
     * Caches the ActivityManager that getMemSize uses, then sets up empty scan state through
     * initData.
     */
    public MarketCleanManager(Context context) {
        mContext = context;
        activityManager_service = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        initData();
    }

    /**
     * @function 初始化数据
     */
    private void initData() {

        dirNullFilter = new DirNullFilter();
        fileThumbFilter = new FileThumbFilter();
        fileLogFilter = new FileLogFilter();
        fileTmpFilter = new FileTmpFilter();
        fileNoSuffixFilter = new FileNoSuffixFilter();
        fileLargeFilter = new FileLargeFilter();

        // New sets replace the old ones rather than being cleared, so every scan starts from empty
        // collections.
        dirNullPaths = new HashSet<String>();
        fileThumbPaths = new HashSet<String>();
        fileLogPaths = new HashSet<String>();
        fileTmpPaths = new HashSet<String>();
        fileNoSuffixPaths = new HashSet<String>();
        fileRemainPaths = new HashSet<String>();
        fileLargePaths = new HashSet<String>();

        mIsStopScan = new AtomicBoolean(false);

        //釋放，重新計算
        totalSize = 0;
        // Resetting the totals here means a cache size found by getAllAppCache before
        // scanFileSystem is dropped. getAllAppCache must run after the file scan for its amount to
        // appear in totalSize and to be credited later by removeAllAppCache.
        clearSize = 0;
        cacheTotalSize = 0;

        // The observer list is created only once and survives later initData calls, so
        // registrations last across rescans.
        if (refreshObservers == null) {
            refreshObservers = new LinkedList<RefreshObserver>();
        }
    }

    /**
     * 公开注册监听器的方法
     */
    public void registerRefreshObserver(RefreshObserver observer) {
        // Null observers and ones already in the list (by equals) are ignored, so registering
        // twice still gives one callback per event.
        synchronized (refreshObservers) {
            if (observer != null && !refreshObservers.contains(observer)) {
                refreshObservers.add(observer);
            }
        }
    }

    /**
     * 公开注销监听器的方法
     */
    public void unregisterRefreshObserver(RefreshObserver observer) {
        // Removing an observer that was never registered changes nothing.
        synchronized (refreshObservers) {
            refreshObservers.remove(observer);
        }
    }

    //更新UI显示监听器
    private void notifyRefreshUI(String path, long size) {
        // Callbacks run on the scanning thread while the list's lock is held, so an observer must
        // not register or unregister from inside a callback.
        synchronized (refreshObservers) {
            for (RefreshObserver refreshObserver : refreshObservers) {
                refreshObserver.refreshUI(path, size);
            }
        }
    }

    //更新UI显示监听器
    private void notifyRefreshRunningAppProcessNum(long runCount) {
        synchronized (refreshObservers) {
            for (RefreshObserver refreshObserver : refreshObservers) {
                refreshObserver.refreshRunningAppProcessNum(runCount);
            }
        }
    }

    //更新UI显示进度监听器
    private void notifyRefreshProgress(float progress) {
        synchronized (refreshObservers) {
            for (RefreshObserver refreshObserver : refreshObservers) {
                refreshObserver.refreshProgress(progress);
            }
        }
    }

    //清理更新UI
    private void notifyClearUI() {
        synchronized (refreshObservers) {
            for (RefreshObserver refreshObserver : refreshObservers) {
                // Passes the running clearSize of the current clean, not the size of the item just
                // removed.
                refreshObserver.clearUI(clearSize);
            }
        }
    }

    public void freeStorageAndNotify(PackageManager packageManager, long freeStorageSize, IPackageDataObserver observer) {
        // If reflection did not find the method, or the invocation fails, the observer is told
        // that the request did not succeed.
        if (freeStorageAndNotify != null) {
            try {
                // On a successful invoke the result reaches the observer later, from the system,
                // so the method returns without calling it.
                freeStorageAndNotify.invoke(packageManager, freeStorageSize, observer);
                return;
            } catch (Exception e) {
            }
        }
        if (observer != null) {
            try {
                observer.onRemoveCompleted(null, false);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * If the method is missing or the call throws, nothing is reported, so the observer may never
     * run; callers must not wait on it.
     */
    public void deleteApplicationCacheFiles(PackageManager packageManager, String packageName, IPackageDataObserver observer) {
        if (deleteApplicationCacheFiles != null) {
            try {
                deleteApplicationCacheFiles.invoke(packageManager, packageName, observer);
            } catch (Exception e) {
            }
        }
    }

    /**
     * On failure the observer is called at once with null and false; getCacheSize relies on this
     * to release its latch.
     */
    public void getPackageSizeInfo(PackageManager packageManager, String packageName, IPackageStatsObserver observer) {
        if (getPackageSizeInfo != null) {
            try {
                getPackageSizeInfo.invoke(packageManager, packageName, observer);
                return;
            } catch (Exception e) {
            }
        }
        if (observer != null) {
            try {
                observer.onGetStatsCompleted(null, false);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * 获取APP缓存大小
     *
     * @param packageManager
     * @param packageName
     * @return
     */
    public long getCacheSize(PackageManager packageManager, String packageName) {
        // Turns the asynchronous stats callback into a blocking call. The one-element array lets
        // the anonymous observer write the result, and the latch with count 1 waits for that
        // single callback.
        long cacheSize = 0;
        final CountDownLatch latch = new CountDownLatch(1);
        final long[] cacheSie = {0};
        getPackageSizeInfo(packageManager, packageName, new IPackageStatsObserver.Stub() {

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                    throws RemoteException {
                // Failed or null stats leave the value at 0, which the callers treat as an app
                // with no cache.
                if (succeeded && pStats != null) {
                    cacheSie[0] = pStats.cacheSize;
                }
                latch.countDown();
            }
        });
        try {
            // await has no timeout, so this thread waits until the observer runs; on interruption
            // the result is 0.
            latch.await();
            cacheSize = cacheSie[0];
        } catch (InterruptedException e) {
        }
        return cacheSize;
    }

    /**
     * Sums the cache of every installed app except this one and reports each package name before
     * querying it. The sum goes into cacheTotalSize, which removeAllAppCache later credits as the
     * freed amount, and is also added to totalSize.
     */
    public long getAllAppCache() {
        //清理前
        cacheTotalSize = 0;
        PackageManager pm = mContext.getPackageManager();

        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        int totalNum = appList.size();
        List<InstalledAppInfo> caches = new ArrayList<InstalledAppInfo>();
        for (int j = 0; j < totalNum; j++) {
            ApplicationInfo appInfo = appList.get(j);
            // This app's own package is skipped, so its cache is never counted.
            if (!appInfo.packageName.equals(mContext.getPackageName())) {
                if (appList.get(j) != null) {
                    notifyRefreshUI(appInfo.packageName, cacheTotalSize);
                    long cacheSize = getCacheSize(pm, appInfo.packageName);
                    if (cacheSize > 0 && !appInfo.packageName.equals(mContext.getPackageName())) {
                        InstalledAppInfo info = new InstalledAppInfo();
                        info.setAppName(appInfo.loadLabel(pm).toString());
                        info.setPackageName(appInfo.packageName);
                        info.setAppCacheSize(cacheSize);
                        caches.add(info);
                        cacheTotalSize += cacheSize;
                    }
                }
            }
            // Progress fills the app-cache share of the bar: with 11 apps, j=5 gives 5*0.3/10=0.15
            // and the last index gives 0.3, the value of FACTOR_APP_CACHE.
            notifyRefreshProgress(j * 0.3f / (totalNum - 1));
        }
        LogUtils.i("== cacheTotalSize:" + StringFormatUtils.formatFileSize(cacheTotalSize));
        // totalSize grows on every call, so running this twice without a rescan counts the cache
        // twice.
        totalSize += cacheTotalSize;
        notifyRefreshUI(StringFormatUtils.BLANK_STRING, totalSize);
        return cacheTotalSize;
    }

    /**
     * Same sum as getAllAppCache, but kept in a local total with no progress reports. The
     * cacheTotalSize field is left unchanged, so removeAllAppCache does not credit this amount.
     */
    public long scanAllAppCache(ApplicationInfo mApplicationInfoRemoved) {
        //清理前
        long cacheTotalSize = 0;
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        int totalNum = appList.size();
        List<InstalledAppInfo> caches = new ArrayList<InstalledAppInfo>();
        for (int j = 0; j < totalNum; j++) {
            ApplicationInfo appInfo = appList.get(j);
            if (!appInfo.packageName.equals(mContext.getPackageName())) {
                if (appList.get(j) != null) {
                    notifyRefreshUI(appInfo.packageName, cacheTotalSize);
                    long cacheSize = getCacheSize(pm, appInfo.packageName);
                    if (cacheSize > 0) { //有缓存才加入
                        InstalledAppInfo info = new InstalledAppInfo();
                        info.setAppName(appInfo.loadLabel(pm).toString());
                        info.setPackageName(appInfo.packageName);
                        info.setAppCacheSize(cacheSize);
                        caches.add(info);
                        cacheTotalSize += cacheSize;
                    }
                }
            }

        }
        totalSize += cacheTotalSize;
        notifyRefreshUI(StringFormatUtils.BLANK_STRING, totalSize);
        return cacheTotalSize;
    }

    /**
     * 清理系统目录
     *
     * @param rootDir
     */
    public void removeSystemDir(String rootDir) {
        // Runs only when DownloadManager reports root access; otherwise nothing is removed and
        // nothing is reported. The command is a plain "rm -r" on the given path, run through
        // CommandAccessor with the value 50 * 1000 passed to exec.
        if (DownloadManager.getInstance(mContext).isRootAvailable()) {
            String clearDirCmd = "rm -r " + rootDir;
            CommandAccessor clearDirCA = new CommandAccessor(clearDirCmd);
            clearDirCA.exec(50 * 1000);
        }
    }

    /**
     * 清理所有应用程序缓存
     */
    public long removeAllAppCache() {
        // Asks the system to free as many bytes as the /data partition holds, which in effect
        // requests all it can. The method blocks until the observer answers and returns the amount
        // credited.
        final long[] allAppSize = new long[1];
        final CountDownLatch cleanLatch = new CountDownLatch(1);
        PackageManager pm = mContext.getPackageManager();

        //获取手机内部空间总容量
        String rootDir = Environment.getDataDirectory().getAbsolutePath();
        final StatFs statFs = new StatFs(rootDir);
        // Both values are widened to long before multiplying, so a large partition cannot overflow
        // int: 4096 × 3,000,000 blocks = 12,288,000,000 bytes.
        long blockSize = statFs.getBlockSize();//块大小
        long blockCount = statFs.getBlockCount();//块个数
        final long totalCacheSize = blockSize * blockCount;
        LogUtils.i("== totalCacheSize totalCacheSize" + totalCacheSize);

        // If reflection is unavailable, the wrapper calls this observer at once with false, so 0
        // is credited and the latch is released.
        freeStorageAndNotify(pm, totalCacheSize, new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded)
                    throws RemoteException {
                LogUtils.i("== onRemoveCompleted:  packageName：" + packageName + "  succeeded:" + succeeded);
                // The amount credited is the scanned app-cache total, or 0 if the request failed.
                long freedSize = succeeded ? cacheTotalSize : 0;
                clearSize += freedSize;
                allAppSize[0] = freedSize;
                LogUtils.i("清理应用程序缓存size:" + StringFormatUtils.formatFileSize(freedSize));
                notifyClearUI();
                cleanLatch.countDown();
            }
        });

        try {
            // Blocks without a timeout; the count reaches zero only inside onRemoveCompleted.
            cleanLatch.await();
            return allAppSize[0];
        } catch (InterruptedException e) {
            return 0;
        }
    }

    /**
     * 删除单个应用缓存
     *
     * @param packageName
     */
    public void removeSingleAppCache(String packageName) {
        // Fire-and-forget: the result is only logged, and neither totalSize nor clearSize changes.
        PackageManager pm = mContext.getPackageManager();
        deleteApplicationCacheFiles(pm, packageName, new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded)
                    throws RemoteException {
                LogUtils.i("removeAppCache:  packageName：" + packageName + "  succeeded:" + succeeded);
            }
        });
    }

    /**
     * 扫描手机存储空间
     */
    public void scanFileSystem() {
        // Resets the totals, path sets and stop flag, so each scan begins from zero.
        initData();
        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File rootFile = new File(rootDir);
        //云市场目录过滤
        String anzhiDir = "/anzhi/".replace("/", "").trim();
        String gomarketDir = "/gomarket/".replace("/", "").trim();

        if (rootFile.exists() && rootFile.isDirectory()) {
            File[] subDirs = rootFile.listFiles();

            // listFiles gives null when the folder cannot be read, which ends the scan without
            // progress reports.
            if (subDirs == null) {
                return;
            }
            for (int i = 0, m = subDirs.length; i < m; i++) {
                LogUtils.i("=====  subDirs[" + i + "]:" + subDirs[i].getAbsolutePath()
                        + "  Level:" + DataPref.getInstance(mContext).getClearLevel());
                if (subDirs[i].getName().equals(anzhiDir) || subDirs[i].getName().equals(gomarketDir)) {
                    continue;
                }
                //只扫描预置文件路径
                if (fileScanFilter(subDirs[i]) != null) {
                    scanFromPath(subDirs[i], DataPref.getInstance(mContext).getClearLevel());
                }
                // Progress fills the file-system share: with 21 entries, i=10 gives 10*0.6/20=0.3
                // and the last gives 0.6. A skipped named folder reports no progress because
                // continue bypasses this line.
                notifyRefreshProgress(i * 0.6f / (m - 1));
            }
        }
    }

    /**
     * 扫描那些预置文件
     *
     * @param filePath
     * @return
     */
    private FileMapInfo fileScanFilter(File filePath) {
        // Reloads the file-map cache on every call, which is once per folder during recursion. The
        // lookup key is the absolute path with the external-storage root cut off, e.g. root
        // "/storage/emulated/0" and path "/storage/emulated/0/foo" give "/foo". Paths must start
        // with that root. The result is null when there is no map or no entry.
        FileMapInfo fileMapInfo;
        //加载预置文件列表
        FileMapDBManager.getInstance(mContext).initFileMapCache();
        Map map = FileMapDBManager.getInstance(mContext).getFileMapCache();
        if (map != null) {
            LogUtils.i("==== file.getAbsolutePath():" + filePath.getAbsolutePath() + " "
                            + Environment.getExternalStorageDirectory().getAbsolutePath()
                            + " mulu:" + filePath.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length())
                            + " size:" + map.size()
            );
            fileMapInfo = (FileMapInfo) map.get(filePath.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length()));
            return fileMapInfo;
        }
        return null;
    }

    /**
     * 从指定路径下递归扫描垃圾
     *
     * @param file
     */
    public void scanFromPath(File file, int level) {
        // The level is a bitmask of CLEAN_LEVEL flags. A file goes straight to scanSingleFile. A
        // folder is checked for being empty, then for leftovers of an uninstalled app, then walked
        // child by child, recursing into subfolders.
        if (file == null) {
            return;
        }
        String dirName = file.getAbsolutePath();
        LogUtils.i("== scanFromPath:" + dirName);
        if (file.isFile()) {
            scanSingleFile(level, dirName);
        } else if (file.isDirectory()) {
            //1 判断是否检索空目录（或此目录是否为空目录）
            if ((level & CLEAN_LEVEL_SYSTEM_EMPTY_FILE) != 0) {
                // A folder whose size is 0 is recorded as empty; its size adds nothing to
                // totalSize.
                if (BaseFileUtils.getFolderSize(dirName) == 0) {
                    LogUtils.i("== 添加到空文件夹集合中:" + dirName);
                    dirNullPaths.add(dirName);
                    notifyRefreshUI(dirName, totalSize);
                }
                // The early return happens only when the level is exactly this one flag. For
                // example, 0x08 stops here, while 0x28 goes on to look for log files.
                if (level == CLEAN_LEVEL_SYSTEM_EMPTY_FILE) {
                    return;
                }
            }

            //当前fileMapInfo为null情况，可能不是预置文件，只是一个空文件夹
            FileMapInfo fileMapInfo = fileScanFilter(file);
            //2 查询TRASH类型文件路径
            if ((level & CLEAN_LEVEL_REMAIN_FILE) != 0 && fileMapInfo != null) {
                // For a mapped folder whose package is not installed, the trash path from the map
                // (relative to the external root) is recorded and its size added. This path may
                // differ from the folder being scanned.
                if (!AppManager.getInstance(mContext).isInstalled(fileMapInfo.getPackageName())) {
                    String trashPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + fileMapInfo.getTrashFilePath();
                    totalSize += BaseFileUtils.getFolderSize(trashPath);
                    LogUtils.i("== 添加卸载后软件残留目录中:" + trashPath);
                    fileRemainPaths.add(trashPath);
                    notifyRefreshUI(dirName, totalSize);
                }
                // As above, the scan stops here only when the level is exactly the leftover flag.
                if (level == CLEAN_LEVEL_REMAIN_FILE) {
                    return;
                }
            }

            //3 遍历子结点名称
            File[] files = null;
            // A null listing from an unreadable folder ends this branch quietly.
            files = file.listFiles();
            if (files == null) {
                return;
            }
            LogUtils.i("== files.length:" + files.length);
            for (int i = 0; i < files.length; i++) {
                // This version never resets the flag, so once set, every level of the recursion
                // stops; only initData clears it.
                if (mIsStopScan.get()) {
                    break;
                }

                String name = files[i].getAbsolutePath();
                if (files[i].isDirectory()) {
                    scanFromPath(files[i], level);
                } else {
                    //若是file可单独执行文件分析
                    scanSingleFile(level, name);
                }
                // Each child path is reported with the running total after it has been handled.
                notifyRefreshUI(name, totalSize);
            }
        }
    }

    /**
     * 单个文件扫描
     *
     * @param level
     * @param name
     */
    private void scanSingleFile(int level, String name) {
        //4 缩略图
        if ((level & CLEAN_LEVEL_THUMB) != 0
                && name.contains(DEFAULT_FILE_THUMB_MARK)
                && picMimeTypesSet.contains(BaseFileUtils.parseFileSuffix(name))) {
            // One file can fall into several categories, landing in several sets and adding its
            // size once per match. With a 10 MB threshold, a 15 MB file named "data" counts as
            // both no-suffix and large, so totalSize grows by 30 MB.
            LogUtils.i("== 添加到缩略图集合中:" + name);
            fileThumbPaths.add(name);
            totalSize += BaseFileUtils.getFolderSize(name);
        }
        //5 日志
        if ((level & CLEAN_LEVEL_FILE_LOG) != 0 && name.endsWith(DEFAULT_FILE_LOG_SUFFIX)) {
            // endsWith is case-sensitive, so "x.LOG" does not match.
            LogUtils.i("== 添加到日志集合中:" + name);
            fileLogPaths.add(name);
            totalSize += BaseFileUtils.getFolderSize(name);
        }
        //6 临时文件
        if ((level & CLEAN_LEVEL_FILE_TEMP) != 0 && name.endsWith(DEFAULT_FILE_TEMP_SUFFIX)) {
            LogUtils.i("== 添加到临时集合中:" + name);
            fileTmpPaths.add(name);
            totalSize += BaseFileUtils.getFolderSize(name);
        }
        //7 无后缀文件
        if ((level & CLEAN_LEVEL_NO_EXTENSION) != 0 && TextUtils.isEmpty(BaseFileUtils.parseFileSuffix(name))) {
            LogUtils.i("== 添加到无后缀集合中:" + name);
            fileNoSuffixPaths.add(name);
            totalSize += BaseFileUtils.getFolderSize(name);
        }
        //8 大文件
        if ((level & CLEAN_LEVEL_LARGE_FILE) != 0) {
            // A file whose size equals the DataPref threshold counts as large.
            long size = BaseFileUtils.getFolderSize(name);
            if (size >= DataPref.getInstance(mContext).getClearFileLargeSize()) {
                LogUtils.i("== 添加到大文件集合中:" + name);
                fileLargePaths.add(name);
                totalSize += size;
            }
        }
    }


    /**
     * 从指定路径下递归扫描垃圾
     *
     * @param dirName
     */
    public void scanFromPath(String dirName, FileMapInfo fileMapInfo, int level) {
        // Used when the file-map entry is already known; the same fileMapInfo goes to every
        // subfolder. The listing is read first, so an unreadable folder returns before the empty
        // check. When the leftover flag is set, fileMapInfo must be non-null.
        LogUtils.i("== scanFromPath:" + dirName);
        File[] files = new File(dirName).listFiles();
        if (files == null) {
            return;
        }

        //1 判断是否检索空目录（或此目录是否为空目录）
        if ((level & CLEAN_LEVEL_SYSTEM_EMPTY_FILE) != 0) {
            if (BaseFileUtils.getFolderSize(dirName) == 0) {
                LogUtils.i("== 添加到空文件夹集合中:" + dirName);
                dirNullPaths.add(dirName);
                notifyRefreshUI(dirName, totalSize);
            }
            if (level == CLEAN_LEVEL_SYSTEM_EMPTY_FILE) {
                return;
            }
        }

        //2 查询TRASH类型文件路径
        if ((level & CLEAN_LEVEL_REMAIN_FILE) != 0) {
            if (!AppManager.getInstance(mContext).isInstalled(fileMapInfo.getPackageName())) {
                String trashPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + fileMapInfo.getTrashFilePath();
                totalSize += BaseFileUtils.getFolderSize(trashPath);
                LogUtils.i("== 添加卸载后软件残留目录中:" + trashPath);
                fileRemainPaths.add(trashPath);
                notifyRefreshUI(dirName, totalSize);
            }
            if (level == CLEAN_LEVEL_REMAIN_FILE) {
                return;
            }
        }

        //3 遍历子结点名称
        LogUtils.i("== files.length:" + files.length);
        for (int i = 0; i < files.length; i++) {
            // Unlike the File version, this loop clears the flag when it sees it. Only the
            // innermost loop stops; outer levels then go on with their remaining children.
            if (mIsStopScan.get()) {
                mIsStopScan.set(false);
                break;
            }

            String name = files[i].getAbsolutePath();
            if (files[i].isDirectory()) {
                scanFromPath(name, fileMapInfo, level);
            } else {
                //若是file可单独执行文件分析
                scanSingleFile(level, name);
            }
            notifyRefreshUI(name, totalSize);
        }
    }


    /**
     * 一键清理
     *
     * @return
     */
    public boolean oneKeyClean(int clean) {
        // clean is a bitmask. Each selected set is deleted through cleanInnerData, and clearSize
        // adds up across sets so clearUI shows a running total. The method returns true in every
        // case.
        clearSize = 0;
        if ((clean & CLEAN_LEVEL_SYSTEM_EMPTY_FILE) == CLEAN_LEVEL_SYSTEM_EMPTY_FILE) {
            LogUtils.i("清理空目录size:" + StringFormatUtils.formatFileSize(cleanInnerData(dirNullPaths)));
        }
        if ((clean & CLEAN_LEVEL_THUMB) == CLEAN_LEVEL_THUMB) {
            LogUtils.i("清理缩略图size:" + StringFormatUtils.formatFileSize(cleanInnerData(fileThumbPaths)));
        }
        if ((clean & CLEAN_LEVEL_FILE_LOG) == CLEAN_LEVEL_FILE_LOG) {
            LogUtils.i("清理日志size:" + StringFormatUtils.formatFileSize(cleanInnerData(fileLogPaths)));
        }
        if ((clean & CLEAN_LEVEL_FILE_TEMP) == CLEAN_LEVEL_FILE_TEMP) {
            LogUtils.i("清理临时文件size:" + StringFormatUtils.formatFileSize(cleanInnerData(fileTmpPaths)));
        }
        if ((clean & CLEAN_LEVEL_NO_EXTENSION) == CLEAN_LEVEL_NO_EXTENSION) {
            LogUtils.i("清理无后缀文件size:" + StringFormatUtils.formatFileSize(cleanInnerData(fileNoSuffixPaths)));
        }
        if ((clean & CLEAN_LEVEL_REMAIN_FILE) == CLEAN_LEVEL_REMAIN_FILE) {
            LogUtils.i("清理卸载后软件残留目录文件size:" + StringFormatUtils.formatFileSize(cleanInnerData(fileRemainPaths)));
        }

        if ((clean & CLEAN_LEVEL_LARGE_FILE) == CLEAN_LEVEL_LARGE_FILE) {
            LogUtils.i("清理大文件size:" + StringFormatUtils.formatFileSize(cleanInnerData(fileLargePaths)));
        }
        // All seven sets are emptied whether or not their flag was chosen, so anything left
        // unselected needs a new scan before it can be cleaned.
        dirNullPaths.clear();
        fileThumbPaths.clear();
        fileLogPaths.clear();
        fileTmpPaths.clear();
        fileNoSuffixPaths.clear();
        fileRemainPaths.clear();
        fileLargePaths.clear();

        //app 缓存
        if ((clean & CLEAN_LEVEL_APP_CACHE) == CLEAN_LEVEL_APP_CACHE) {
            // Blocks until the system answers. The amount credited is cacheTotalSize, which is
            // non-zero only if getAllAppCache ran after the last scanFileSystem.
            LogUtils.i("清理应用程序缓存size:" + StringFormatUtils.formatFileSize(removeAllAppCache()));
        }
        if ((clean & CLEAN_LEVEL_SYSTEM_LOG) == CLEAN_LEVEL_SYSTEM_LOG) {
            //系统日志
            removeSystemDir(DEFAULT_SYSTEM_LOG_DIR);
        }
        if ((clean & CLEAN_LEVEL_DALVIK_CACHE) == CLEAN_LEVEL_DALVIK_CACHE) {
            //dalvik 缓存
            removeSystemDir(DEFAULT_DALVIK_CACHE_DIR);
        }
        // Both totals are zeroed after the clean, so observers have already received every clearUI
        // value by this point.
        totalSize = 0;
        clearSize = 0;
        return true;
    }

    /**
     * 清理内部数据
     *
     * @return
     */
    private long cleanInnerData(Set<String> cacheDirPaths) {
        // Iterates over a copy, so the loop does not depend on the passed set staying unchanged.
        // Each path's size is measured before removal and counted only when Remove reports
        // success.
        long clearTotal = 0;
        if (cacheDirPaths == null || cacheDirPaths.isEmpty()) {
            return clearTotal;
        }
        Set<String> cacheDirTemps = new HashSet<String>(cacheDirPaths);
        for (String filePath : cacheDirTemps) {
            long size = BaseFileUtils.getFolderSize(filePath);
            if (BaseFileUtils.Remove(filePath)) {
                clearSize += size;
                clearTotal += size;
                notifyClearUI();
            }
        }
        return clearTotal;
    }

    /**
     * 停止扫描任务，若在进行扫描工作
     */
    public void stopScan() {
        // Only sets the flag; a running scan notices it before its next child.
        mIsStopScan.set(true);
    }


    private ActivityManager activityManager_service;

    /**
     * 获取后台进程数及其内存占用总和
     *
     * @return
     */
    public long[] getRunningThreadMem() {
        // Counts processes less important than foreground (a larger importance value) and sums
        // their dalvikPrivateDirty, which is in KB. It returns {count, bytes}: three processes
        // with 2048, 1024 and 512 KB give {3, 3584*1024 = 3,670,016}.
        long i = 0L;
        ActivityManager runningApps = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> infos = runningApps.getRunningAppProcesses();

        List<Integer> procList = new ArrayList<Integer>();
        if (infos != null && infos.size() > 0) {
            for (int index = 0; index < infos.size(); index++) {
                if (infos.get(index).importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    procList.add(infos.get(index).pid);
                    notifyRefreshUI(infos.get(index).processName, totalSize);
                    notifyRefreshRunningAppProcessNum((long) procList.size());
                    Debug.MemoryInfo[] memTxt = runningApps.getProcessMemoryInfo(new int[]{infos.get(index).pid});
                    if (memTxt != null) {
                        for (int j = 0; j < memTxt.length; j++) {
                            i += memTxt[j].dalvikPrivateDirty;
                        }
                    }
                }
                // Progress fills the process share: with 11 processes, index 10 gives
                // 10*0.1/10=0.1, the value of FACTOR_PROCESS.
                notifyRefreshProgress(index * 0.1f / (infos.size() - 1));
            }
        }

        return new long[]{procList.size(), i * 1024};
    }


    /**
     * Kills every package of each non-foreground process except this app's own, via
     * killBackgroundProcesses (reflected) on API 8 and later, or restartPackage on older APIs.
     */
    public void cleanMem() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apm = manager.getRunningAppProcesses();
        if (apm != null) {
            for (int i = 0; i < apm.size(); i++) {
                RunningAppProcessInfo process = apm.get(i);
                String pakageName[] = process.pkgList;
                if (process.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (int j = 0; j < pakageName.length; j++) {
                        if (!mContext.getPackageName().equals(pakageName[j])) {
                            if (Build.VERSION.SDK_INT >= 8) {
                                ReflectUtils.invoke(Void.class, ActivityManager.class, "killBackgroundProcesses", new Class[]{String.class}, manager, new Object[]{pakageName[j]});
                            } else {
                                manager.restartPackage(pakageName[j]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called before getProc or USERcleanMem, which call the listener without a null check.
     */
    public void setMemoryCleanListener(IMemoryCleanListener listener) {
        this.cleanListener = listener;

    }

    /**
     * OnMemoryCleanListener gets a progress value from 1 to 100 and a name; OnSize gets the memory
     * of the entry just added; OnStop gets the whole list so far after each addition.
     */
    public interface IMemoryCleanListener {
        public void OnMemoryCleanListener(int progress, String message);

        public void OnStop(List<CleanPhoneInfo> procList);

        public void OnSize(long size);
    }


    /**
     * getTotalPss is in KB, so 5000 KB gives 5,120,000 bytes. The result comes from the first
     * entry of the returned array.
     */
    public long getMemSize(int pid) {
        int pids[] = {pid};
        Debug.MemoryInfo[] memoryInfo = activityManager_service.getProcessMemoryInfo(pids);

        return memoryInfo[0].getTotalPss() * 1024;
    }

    /**
     * Packages already handled in the current getProc call, so a package with several processes
     * appears once; getProc resets it.
     */
    private ArrayList<String> listPack;

    /**
     * Walks the running processes and cuts any ":suffix" from the process name to get the package,
     * so "com.x.app:remote" becomes "com.x.app". It reports progress, builds an entry, drops a
     * fixed list of package names and keeps only processes that are not foreground.
     */
    public List<CleanPhoneInfo> getProc(MarketBaseActivity activity) {
        List<CleanPhoneInfo> procList = new ArrayList<CleanPhoneInfo>();

        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
        packageManager = mContext.getApplicationContext().getPackageManager();
        listPack = new ArrayList<String>();
        int all = 0;
        if (apps != null) {
            all = apps.size();

            for (RunningAppProcessInfo info : apps) {
                try {
                    String cmd = info.processName;
                    int pid = info.pid;
                    int progress = 0;
                    if (cmd.indexOf(":") > 0) {
                        cmd = cmd.split(":")[0];
                    }
                    // Integer progress: the 3rd of 8 processes gives 3*100/8 = 37.
                    progress = (apps.indexOf(info) + 1) * 100 / all;
                    cleanListener.OnMemoryCleanListener(progress, cmd);
                    CleanPhoneInfo c = getProcInfo(cmd, info.importance, pid, info);
                    if (c != null) {
                        if (!c.getPackageName().equals("com.android.providers.") && !c.getPackageName().equals("system") && !c.getPackageName().equals("com.android.phone") && !c.getPackageName().equals("android") && !c.getPackageName().equals("com.zhiyoo") && !c.getPackageName().equals("com.android.systemui")) {
                            // Together with getProcInfo's check of importance <= 300, only
                            // processes with importance above 100 and up to 300 reach the list,
                            // e.g. 200 or 300.
                            if (info.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                procList.add(c);
                                cleanListener.OnSize(c.getMemorySpend());
                                cleanListener.OnStop(procList);
                            }
                        }
                    }
                } catch (Exception e) {

                    LogUtils.e(e);
                }
            }
        }
        return procList;
    }

    /**
     * For each entry that is not foreground, kills every package of its stored process. Unlike
     * cleanMem, this app's own package is not checked here.
     */
    public void USERcleanMem(List<CleanPhoneInfo> list) {
        if (list != null) {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (int i = 0; i < list.size(); i++) {
                RunningAppProcessInfo process = list.get(i).getRunningAppProcessInfo();
                String pakageName[] = process.pkgList;
                // list.indexOf(list.get(i)) equals i unless an equal element appears earlier;
                // progress is (i+1)*100/size.
                int progress = (list.indexOf(list.get(i)) + 1) * 100 / list.size();
                cleanListener.OnMemoryCleanListener(progress, process.processName);

                // The importance comes from the snapshot saved by getProc, not from a fresh query.
                if (process.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (int j = 0; j < pakageName.length; j++) {
                        if (Build.VERSION.SDK_INT >= 8) {
                            invoke(Void.class, ActivityManager.class, "killBackgroundProcesses", new Class[]{String.class}, manager, new Object[]{pakageName[j]});
                        } else {
                            manager.restartPackage(pakageName[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same as the seven-argument invoke with forceAccessible set to false.
     */
    public static <T> T invoke(Class<T> retval, Class<?> _class, String method, Class<?>[] argClasses,
                               Object obj, Object[] args) {
        return invoke(retval, _class, method, argClasses, obj, args, false);
    }

    /**
     * getDeclaredMethod finds only methods declared by _class itself, not inherited ones. Any
     * Throwable gives null, and a void method always gives null as well.
     */
    public static <T> T invoke(Class<T> retval, Class<?> _class, String method, Class<?>[] argClasses,
                               Object obj, Object[] args, boolean forceAccessible) {
        T ret = null;
        try {
            Method invoke = _class.getDeclaredMethod(method, argClasses);
            if (forceAccessible) {
                invoke.setAccessible(true);
            }
            ret = (T) invoke.invoke(obj, args);
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Null until setMemoryCleanListener is called.
     */
    private IMemoryCleanListener cleanListener;

    /**
     * Resolves the package and skips it if listPack already has it; otherwise it records the
     * package and fills an entry with icon, label and PSS memory. The entry is returned only when
     * memory is non-zero, the label is not blank, importance is at most 300 and the package is not
     * "system"; else null. The package stays in listPack either way. On an exception, whatever c
     * holds is returned, which is null if the failure came before it was created.
     */
    public CleanPhoneInfo getProcInfo(String pkgName, int importance, int pid, RunningAppProcessInfo runningAppProcessInfo) {
        ApplicationInfo packageInfo = null;
        CleanPhoneInfo c = null;
        try {
            packageInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            Boolean isflag = false;
            // Gives the same answer as listPack.contains(packageInfo.packageName).
            for (int i = 0; i < listPack.size(); i++) {
                if (packageInfo.packageName.toString().equals(listPack.toArray()[i])) {
                    isflag = true;
                }
            }
            if (!isflag) {
                listPack.add(packageInfo.packageName);
                c = new CleanPhoneInfo();
                c.setImage(packageInfo.loadIcon(packageManager));
                c.setProcessName(packageInfo.loadLabel(packageManager).toString());
                long memory = getMemSize(pid);
                c.setMemorySpend(memory);
                c.setPackageName(packageInfo.packageName);
                c.setRunningAppProcessInfo(runningAppProcessInfo);
                c.setAppName((String) packageManager.getApplicationLabel(packageInfo));
                // 300 is the platform's service importance level, so visible and service processes
                // qualify while cached ones do not.
                if (c.getMemorySpend() != 0 && !c.getProcessName().trim().equals("") && importance <= 300 && !c.getPackageName().equals("system")) {
                    c.setIsSelect(true);
                    c.setJianyi("建议清理");
                    return c;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
            // 出错时返回已部分填充的对象
            return c;
        }
        return null;
    }


    //文件filter定义
    /**
     * 纯空文件夹过滤器
     */
    class DirNullFilter implements FileFilter {

        /**
         * Accepts every directory and rejects every file.
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            return false;
        }

    }

    /**
     * 缩略图文件过滤器
     */
    class FileThumbFilter implements FileFilter {

        /**
         * Directories always pass so a listFiles walk can keep descending; a file passes only
         * inside a .thumbnails folder and with a suffix from picMimeTypesSet.
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            String fileName = pathname.getAbsolutePath();
            return fileName.contains(DEFAULT_FILE_THUMB_MARK) && picMimeTypesSet.contains(BaseFileUtils
                            .parseFileSuffix(fileName)
            );
        }

    }

    /**
     * 日志文件过滤器
     */
    class FileLogFilter implements FileFilter {

        /**
         * Directories pass; a file passes only if its path ends with ".log" (case-sensitive).
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            if (pathname.getPath().endsWith(DEFAULT_FILE_LOG_SUFFIX)) {
                return true;
            }
            return false;
        }

    }

    /**
     * 临时文件过滤器
     */
    class FileTmpFilter implements FileFilter {

        /**
         * Directories pass; a file passes only if its path ends with ".tmp".
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            if (pathname.getPath().endsWith(DEFAULT_FILE_TEMP_SUFFIX)) {
                return true;
            }
            return false;
        }

    }

    /**
     * 无后缀文件过滤器
     */
    class FileNoSuffixFilter implements FileFilter {

        /**
         * Directories pass; a file passes when parseFileSuffix gives an empty suffix.
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            if (TextUtils.isEmpty(BaseFileUtils.parseFileSuffix(pathname.getPath()))) {
                return true;
            }
            return false;
        }

    }

    /**
     * 文件过滤器（size >= DataPref.getInstance(mContext
     * ).getClearFileLargeSize()才会被获取）
     */
    class FileLargeFilter implements FileFilter {

        /**
         * Uses File.length and reads the threshold from DataPref on every call, while
         * scanSingleFile uses BaseFileUtils.getFolderSize for the same test.
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            if (pathname.length() >= DataPref.getInstance(mContext).getClearFileLargeSize()) {
                return true;
            }
            return false;
        }
    }

    /**
     * 监听器接口，供外部调用，更新UI，实现公开注册注销监听
     */
    public interface RefreshObserver {
        /**
         * 更新UI显示。
         */
        void refreshUI(String scanPath, long size);

        /**
         * 更新运行内存
         * 引用
         */
        void refreshRunningAppProcessNum(long runCount);

        /**
         * 更新UI显示进度
         */
        void refreshProgress(float progress);

        /**
         * 清理更新UI
         */
        void clearUI(long totalSize);
    }

    //缩略图散列表
    private HashSet<String> picMimeTypesSet = new HashSet<String>() {
        // An anonymous HashSet subclass filled by an instance initializer; the serialVersionUID is
        // there because HashSet is Serializable. The suffixes are lowercase.
        private static final long serialVersionUID = 1L;

        {
            add("bmp");
            add("jpg");
            add("jpeg");
            add("png");
            add("gif");
        }
    };

    /**
     * Gives SuExecProcess its command text and judges the result by the first line of output; only
     * an exact "Success" is logged as success.
     */
    class CommandAccessor extends SuExecProcess {
        String mCommand = "";

        public CommandAccessor(String cmd) {
            mCommand = cmd;
        }

        /**
         * Replaces the command for later runs of this instance.
         */
        public void setCommand(String cmd) {
            this.mCommand = cmd;
        }

        @Override
        public String onCommand() {
            return StringFormatUtils.getNoneNullString(mCommand);
        }

        @Override
        public void onResult(DataInputStream result_dis) {
            try {
                // available() counts the bytes readable without blocking; 0 is logged as a failure
                // even if output would come later.
                int result_code = result_dis.available();
                if (result_code > 0) {
                    String result_string = result_dis.readLine();
                    if ("Success".equals(result_string)) {
                        LogUtils.i("Command succeeded!");
                    } else {
                        LogUtils.e("Command failed: " + result_string);
                    }
                } else {
                    LogUtils.e("Command failed, dis length is 0");
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * 当次扫描垃圾文件大小
     */
    long totalSize;

    /**
     * 当次清理文件大小
     */
    long clearSize;

    /**************
     * 缓存类型定义
     *********/

    /**
     * 应用程序缓存
     */
    public static final int CLEAN_LEVEL_APP_CACHE = 0x00000001;
    /**
     * 系统日志文件
     */
    public static final int CLEAN_LEVEL_SYSTEM_LOG = 0x00000002;
    /**
     * dalvik目录
     */
    public static final int CLEAN_LEVEL_DALVIK_CACHE = 0x00000004;
    /**
     * 系统中所有的空目录，不是空文件
     */
    public static final int CLEAN_LEVEL_SYSTEM_EMPTY_FILE = 0x00000008;
    /**
     * 缩略图
     */
    public static final int CLEAN_LEVEL_THUMB = 0x00000010;
    /**
     * 日志文件，*.log
     */
    public static final int CLEAN_LEVEL_FILE_LOG = 0x00000020;
    /**
     * 临时文件，*.tmp
     */
    public static final int CLEAN_LEVEL_FILE_TEMP = 0x00000040;
    /**
     * 无后缀名文件
     */
    public static final int CLEAN_LEVEL_NO_EXTENSION = 0x00000080;

    /**
     * 清理卸载后软件残留文件
     *
     */
    public static final int CLEAN_LEVEL_REMAIN_FILE = 0x00000100;
    /**
     * 清理大文件
     */
    public static final int CLEAN_LEVEL_LARGE_FILE = 0x00000200;
    /**
     * 文件系统扫描占百分比，为表现进度
     */
    public static final float FACTOR_FILE_SYSTEM = 0.6f;

    /**
     * 默认文件大小的阀值
     */
    public static final long DEFAULT_FILE_LARGE_SIZE = 10 * 1024 * 1024;

    /**
     * 进程占用内存占百分比，为表现进度
     */
    public static final float FACTOR_PROCESS = 0.1f;
    /**
     * 应用缓存占百分比，为表现进度
     */
    public static final float FACTOR_APP_CACHE = 0.3f;

    /**
     * initData rebuilds these filter instances at the start of every scan.
     */
    private DirNullFilter dirNullFilter;
    private FileNoSuffixFilter fileNoSuffixFilter;
    private FileThumbFilter fileThumbFilter;
    private FileLogFilter fileLogFilter;
    private FileTmpFilter fileTmpFilter;
    private FileLargeFilter fileLargeFilter;
    /**
     * Written by getAllAppCache, reset by initData, and read by removeAllAppCache as the amount
     * credited when freeing succeeds.
     */
    private long cacheTotalSize;
}
