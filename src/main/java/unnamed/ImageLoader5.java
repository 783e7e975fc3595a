/*
 * Scans external storage, and a second storage volume when one is found, for .apk files. Each file
 * is parsed into a LocalApkInfo keyed by its path, grouped by the saved sort preference, and the
 * scan state, progress and group lists are pushed to registered ApkManagerListener objects. Parsed
 * entries and per-directory modification times are kept in cache files, so a scan with a directory
 * cache re-lists only directories whose time changed. A scan runs on the caller's thread and feeds
 * apk paths to one background worker through a shared queue, waiting for it before sorting and
 * saving. After an install, ApkInstallWatcher waits five seconds, looks for a local apk of the
 * same package, version and size, and then deletes it or opens a prompt screen; both paths share
 * the scanRunning, scanning and cancelled flags so only one scan runs at a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketInstallPkgActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫描存储卡上的apk文件，缓存其信息，并把分组结果通知给监听者；
 * 新应用安装后查找对应的本地apk并提示处理。
 */
public class ImageLoader5 implements AppManager.PackageChangeListener {

    /**
     * Created lazily by getInstance and then reused; all state below belongs to this one object.
     */
    private static ImageLoader5 instance;

    /**
     * Static although written by the constructor; it holds the application context that
     * getInstance passes in, and is used for preferences, the package manager and starting
     * activities.
     */
    private static Context appContext; // 构造函数传入



    //  缓存文件等完整路径

    private String cacheDir;
    /**
     * First-level subdirectories of each scan root, refilled by collectInstallDirs;
     * reportProgressForPath turns the position of a path's top directory in this list into a
     * percentage.
     */
    private List<String> installDirs; // 存储根目录下的子目录，用于计算扫描进度
    private ApkFileFilter apkFilter;

    /**
     * Maps a directory path to its File.lastModified value from the last listing. scanDirs
     * compares live times against it to find changed or removed directories, and saveDirCache
     * writes it as "path:millis" lines.
     */
    private Map<String, Long> dirModTimes; // 目录和最后修改时间的map

    /**
     * Parsed apks keyed by absolute file path, the same path that each entry stores through
     * setIconUrl. It is a concurrent map because the scan thread, the pending worker and async
     * readers all write it at once.
     */
    private Map<String, LocalApkInfo> apkInfos; // apk信息列表集

    /**
     * Created on the first package-added callback; the scan paths that show no progress hand each
     * new apk to its readApkInfoAsync.
     */
    private ApkInstallWatcher installWatcher;

    /**
     * Current grouped view sent to listeners; every reader and writer locks on this list object.
     */
    private List<GenericList<LocalApkInfo>> groups;

    /**
     * Second scan root chosen by detectAnotherSdPath, or null when none applies.
     */
    private String anotherSdPath;
    private String externalDir;
    /**
     * FIFO of apk paths waiting for the pending worker, guarded by its own monitor; addPendingApk
     * skips a path already queued.
     */
    private List<String> pendingPaths;

    /**
     * Guarded by synchronized(listeners); every notify method calls the callbacks while holding
     * that lock, on whichever thread triggered it.
     */
    private List<ApkManagerListener> listeners;
    /**
     * Built from cacheDir plus the name constants when storage passed checkStorage at init;
     * otherwise null until a has/create helper builds them.
     */
    private File packageCacheFile;
    private File fileCacheFile;
    private File dirCacheFile;
    private final String packageCacheName = "LOCAL_PACKAGE_CACHE";
    /**
     * Only read, as a fallback source in loadCaches when the package cache file is absent;
     * saveApkCache writes to the package cache file.
     */
    private final String fileCacheName = "LOCAL_FILE_CACHE";
    /**
     * Plain-text directory cache with one "path:millis" line per directory.
     */
    private final String dirCacheName = "LOCAL_DIR_CACHE";


    /**
     * Created or deleted by canWriteCacheDir to test whether the cache directory's modification
     * time follows changes to its entries.
     */
    private final String testFileName = "TEST_FILE";

    // 扫描进度的权重：检查所有缓存目录占90，重新扫描有改动的目录占10
    private final int dirProgressWeight = 90;
    /**
     * During an incremental pass, checking cached directories maps to 0–90 and rescanning changed
     * ones to 90–100. Example: 45 of 90 directories checked gives 45; then 3 of 10 changed
     * directories gives 90 + 3 = 93.
     */
    private final int fileProgressWeight = 10;
    private final int fullProgress = dirProgressWeight + fileProgressWeight;  // 100
    /**
     * One hour in milliseconds; startScan walks the disk only when forced, when the cache is
     * empty, or when the last recorded scan is older than this.
     */
    private final int cacheExpireMillis = 3600000;  // 距上次扫描超过一小时则重新扫描

    /**
     * Last reported value, written by notifyProgress and replayed when a caller asks to show
     * progress of a scan already running; startScan resets it to 0 at the end.
     */
    private int progress;

    private String progressPath;
    // 缓存加载和保存时使用的锁
    private Object lock = new Object();
    // 缓存是否已加载
    private boolean cacheLoaded = false;


    /**
     * cacheHasData becomes true when an apk cache file is read without error, even an empty one;
     * dirCacheHit needs at least one loaded directory entry and selects the incremental scanDirs
     * path.
     */
    private boolean cacheHasData = false; // 缓存已有数据
    private boolean dirCacheHit = false; // 目录缓存已有数据

    // 扫描已经启动
    private AtomicBoolean scanning = new AtomicBoolean(false);

    // 正在保存缓存
    private AtomicBoolean updating = new AtomicBoolean(false);

    // 解析待处理apk的工作线程正在运行
    private AtomicBoolean pendingWorkerRunning = new AtomicBoolean(false);

    // 同一时间只允许一次扫描
    private AtomicBoolean scanRunning = new AtomicBoolean(false);

    // 强制扫描并显示进度
    private AtomicBoolean forceScan = new AtomicBoolean(false);

    /**
     * Timestamp of the last progress callback; shouldReportProgress lets a report through only
     * when more than 10 ms have passed.
     */
    private long lastProgressTime = 0;

    /**
     * Set by cancelScan and reset at each scan start; every walking loop returns when it sees it,
     * and a cancelled scan does not save caches.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set by loadGroups once groups exist; until then addToGroups and notifyGroupsChanged send one
     * "#" group holding every apk instead.
     */
    private AtomicBoolean groupingReady = new AtomicBoolean(false);
    /**
     * Plain booleans, written from the scan thread, the worker and callers of addApk or deleteApk;
     * saveChangedCaches writes a cache only while its flag is set.
     */
    private boolean dirCacheDirty; // whether directory modify time cache has
    // new data
    private boolean apkCacheDirty; // whether package cache has new data

    /**
     * Stores the application context, then initData builds the maps and starts the cache load in
     * the background.
     */
    private ImageLoader5(Context context) {
        appContext = context;
        initData();
    }

    /**
     * Returns singleton class instance
     */
    public synchronized static ImageLoader5 getInstance(Context context) {
        // A null context before the first creation returns null; once the instance exists, later
        // context arguments are ignored.
        if (instance == null) {
            if (context != null) {
                instance = new ImageLoader5(context.getApplicationContext());
            }
        }
        return instance;
    }

    private void initData() {
        dirModTimes = new ConcurrentHashMap<String, Long>();
        apkInfos = new ConcurrentHashMap<String, LocalApkInfo>();
        apkFilter = new ApkFileFilter();
        // Cache file names are appended to this path by plain string concatenation.
        cacheDir = StorageDirs.getCacheDirPath();
        pendingPaths = new ArrayList<String>();
        listeners = new ArrayList<>();

        groups = new ArrayList<GenericList<LocalApkInfo>>();
        installDirs = new ArrayList<String>();
        externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        // When storage is missing, the File fields stay null and checkStorage has already notified
        // listeners.
        if (checkStorage()) {
            FileUtil.ensureDirectory(cacheDir);
            packageCacheFile = new File(cacheDir + packageCacheName);
            fileCacheFile = new File(cacheDir + fileCacheName);
            dirCacheFile = new File(cacheDir + dirCacheName);
        }
        // Loading on the executor lets construction return at once; a later startScan also calls
        // loadCaches, and the lock plus cacheLoaded make that call wait for this load instead of
        // reading the files again.
        BackgroundExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                loadCaches();

            }
        });
    }

    /**
     * 扫描设备上所有的apk，更新APK数据
     *
     * @param forceUpdateProgress 是否强制扫描并显示扫描进度
     * @param skipLoadingCache    是否必须完整扫描目录，不使用目录缓存
     * @param disableSmartGroup   是否先折叠所有分组
     */
    public void startScan(boolean forceUpdateProgress, boolean skipLoadingCache, boolean disableSmartGroup) {
        // With no usable storage the scan ends here; checkStorage has already cleared the
        // in-memory caches and sent onStorageUnavailable.
        if (checkStorage() == false) {
            notifyScanState(false);
            return;
        }
        // The compare-and-set allows one scan at a time; scanInstalledApk takes the same flag, so
        // a user scan and an install match exclude each other.
        if (scanRunning.compareAndSet(false, true)) {
            AppListSorter.markEnabled = true;
            if (disableSmartGroup) {
                collapseGroups();
            }
            cancelled.set(false);

            notifyScanState(true);
            // Runs synchronously: it waits for any background load, removes entries whose file is
            // gone and regroups, so listeners get cached groups before the disk walk starts.
            loadCaches();

            // A missing or empty-on-error cache forces progress display, so a first run always
            // shows the progress bar.
            forceScan.set(forceUpdateProgress || cacheHasData == false);
            AppPrefs prefs = AppPrefs.getInstance(appContext);
            long lastScanedTime = prefs.getLastScanedTime();
            // Example: last scan 30 minutes ago and not forced gives expired false, so the disk
            // walk below is skipped and only the cached groups from loadCaches are shown.
            boolean expired = System.currentTimeMillis() - lastScanedTime > cacheExpireMillis;
            if (forceScan.get() || expired) {
                notifyProgressVisible(forceScan.get());

                scanning.set(true);
                // Dirty flags restart here, so only changes found by this scan, or by addApk and
                // delete calls during it, lead to a save at the end.
                dirCacheDirty = false;
                apkCacheDirty = false;
                // The incremental path re-lists only directories whose time changed; otherwise
                // both roots are walked in full, which also rebuilds dirModTimes from scratch.
                if (dirCacheHit && skipLoadingCache == false) {
                    scanWithProgress();
                } else {
                    detectAnotherSdPath();
                    collectInstallDirs();
                    // The recursive=false argument is not a depth limit; it makes scanDirectory
                    // report progress after every entry while still descending into every
                    // subdirectory.
                    scanDirectory(externalDir, false, true);

                    if (!TextUtils.isEmpty(anotherSdPath)) {
                        scanDirectory(anotherSdPath, false, true);
                    }
                }
                // The scan time is stored even when the walk was cancelled, which restarts the
                // one-hour window.
                AppPrefs.getInstance(appContext).setLastScanedTime(System.currentTimeMillis());
                // Clearing scanning lets the worker exit once its queue is empty; this loop polls
                // every 10 ms until it does, so sortApks sees every apk the worker parsed.
                scanning.set(false);
                // 等待扫描线程结束
                while (pendingWorkerRunning.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Logger.logError(e);
                    }
                }
                sortApks();
                // The compare-and-set hides the progress bar only if this scan had it shown, and
                // leaves forceScan false for the next scan.
                if (forceScan.compareAndSet(true, false)) {
                    notifyProgressVisible(forceScan.get());
                }
                // A cancelled scan keeps its partial results in memory but does not write them to
                // the cache files.
                if (!cancelled.get()) {
                    saveChangedCaches();
                }
            }
            this.progressPath = "";
            this.progress = 0;
            notifyScanState(false);
            scanRunning.set(false);
        } else {
            // A scan is already running. The middle test sets forceScan to true whether or not it
            // was set, and when the disk walk is in progress the listeners get the progress bar,
            // the scan state, the current groups when the first group has items, and the last
            // stored progress value.
            if (forceUpdateProgress//强制更新进度条
                    && (forceScan.compareAndSet(false, true) || forceScan.get())//并且forceScan当前状态设置成true
                    && scanning.get()//并且正在扫描
                    ) {
                Logger.log("==  如果已经在扫描，只是进度条不可见，这个时候按重新扫描，让进度条可见");
                notifyProgressVisible(true);
                notifyScanState(true);
                if (groups != null && groups.size() > 0 && groups.get(0).getList().size() > 0) {
                    notifyGroupsChanged();
                }
                notifyProgress(this.progress, this.progressPath);
            }

        }
    }

    /**
     * Picks the storage volume that is not externalDir as a second scan root. Volume paths are
     * compared with externalDir plus "/". Example: externalDir "/storage/emulated/0", internal
     * "/storage/emulated/0/", sdcard "/storage/X/" gives anotherSdPath "/storage/X/".
     */
    private void detectAnotherSdPath() {
        anotherSdPath = null;
        if (DeviceUtils.isExternalStorageMounted()) {
            Context ctx = appContext;
            String[] sdPaths = StorageDirs.getStorageVolumePaths(ctx.getSystemService(Context.STORAGE_SERVICE));//sdPaths[0]是外部存储的路径 sdPaths[1]是内部存储的路径
            String sdcardPath = sdPaths[0];
            String internalPath = sdPaths[1];
            Logger.log("===== sdcardPath:" + sdcardPath + " internalPath:" +
                    internalPath + " mSdPath:" + externalDir
                    + " ExternalStorageDirectory:" + StorageDirs.getStoragePath());
            try {
                // When one volume path contains the other and the contained one equals
                // externalDir, both name the same storage and no second root is used.
                if ((sdcardPath.contains(internalPath) && internalPath.equals(externalDir + "/"))//sdcardPath包含内部存储的路径，内部存储路径跟externaldir相同
                        ||
                        (internalPath.contains(sdcardPath) && sdcardPath.equals(externalDir + "/"))) {
                    anotherSdPath = null;
                } else if (sdcardPath.equals(externalDir + "/")) {
                    anotherSdPath = internalPath;
                } else if (internalPath.equals(externalDir + "/")) {
                    anotherSdPath = sdcardPath;
                }
            } catch (Exception e) {
                // A null volume path makes contains or equals throw, which lands here and leaves
                // no second root.
                anotherSdPath = null;
            }
        }
        Logger.log("===== sdcardPath mAnotherSdPath:" + anotherSdPath);
    }

    /**
     * Returns true when external storage is mounted and at least one volume path is known, or when
     * it is not mounted but the sdcard check passes or externalDir is empty. Otherwise it clears
     * the in-memory caches and tells listeners, which also happens when sortApks or loadGroups
     * call it.
     */
    private boolean checkStorage() {
        if (DeviceUtils.isExternalStorageMounted()) {
            // check internal storage when external storage is mounted
            Context ctx = appContext;
            String[] sdPaths = StorageDirs.getStorageVolumePaths(ctx.getSystemService(Context.STORAGE_SERVICE));
            if (sdPaths[0] == null && sdPaths[1] == null) {
                resetCaches();
                notifyStorageUnavailable();
            } else {
                return true;
            }
        } else if (!StorageDirs.isSdcardAvailable() && !TextUtils.isEmpty(externalDir)) {
            resetCaches();
            notifyStorageUnavailable();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Stops every walking loop at its next check, then regroups on a background thread so
     * listeners see the apks parsed so far.
     */
    public void cancelScan() {
        cancelled.set(true);
        BackgroundExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                sortApks();
            }
        });
    }

    /**
     * Clears memory only; cache files stay, and cacheLoaded false makes the next loadCaches read
     * them again.
     */
    private void resetCaches() {
        dirCacheHit = false;
        cacheHasData = false;
        cacheLoaded = false;
        if (dirModTimes != null) {
            dirModTimes.clear();
        }
        if (apkInfos != null) {
            apkInfos.clear();
        }
    }

    /**
     * The directory cache is only usable when creating or deleting a file changes the parent's
     * modification time. The test file is toggled (deleted if present, created if not), so
     * repeated calls do not leave it in place; the result is true only when the toggle worked and
     * the time changed.
     */
    private boolean canWriteCacheDir() {
        boolean success = true;
        File cacheDirFile = null;
        long originModified = -1;
        try {
            cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists() || !cacheDirFile.isDirectory()) {
                success = false;
            } else {
                originModified = cacheDirFile.lastModified();
                File testFile = new File(cacheDir + testFileName);
                if (testFile.exists()) {
                    // delete test file
                    success = success & testFile.delete();
                } else {
                    success = success & testFile.createNewFile();
                }
            }

        } catch (Throwable e) {
            success = false;
            Logger.logError(e);
        }
        try {
            // If the directory was missing, success is already false and this comparison is
            // skipped.
            if (success) {// 创建或删除测试文件后，文件夹的修改时间必须随之变化，目录缓存才可用
                success = success & (originModified == cacheDirFile.lastModified() ? false : true);
            }
        } catch (Throwable e) {
            success = false;
            Logger.logError(e);
        }
        return success;
    }

    /**
     * Drops every cached entry whose file no longer exists and marks the apk cache for saving; it
     * works on a copy of the values so the map can change during the loop.
     */
    private void removeMissingApks() {
        List<LocalApkInfo> apks;
        try {
            synchronized (apkInfos) {
                apks = new ArrayList<LocalApkInfo>(apkInfos.values());
            }
        } catch (Exception e) {
            apks = new ArrayList<LocalApkInfo>();
        }
        for (int i = 0; i < apks.size(); i++) {
            LocalApkInfo appInfo = apks.get(i);
            // The map key and the value returned by getIconUrl are both the apk path.
            String pkg = appInfo.getIconUrl();
            File apkFile = new File(pkg);
            Logger.log("checkApkIsExist apkPath:" + pkg + " file.exists():" + apkFile.exists());
            if (!apkFile.exists()) {
                apkInfos.remove(pkg);
                apkCacheDirty = true;
            }
        }
    }

    /**
     * These helpers build the File on demand when init skipped it, and report true only for an
     * existing regular file.
     */
    private boolean hasPackageCacheFile() {
        if (packageCacheFile == null) {
            packageCacheFile = new File(cacheDir + packageCacheName);
        }
        return packageCacheFile.exists() && packageCacheFile.isFile();
    }

    private boolean hasFileCacheFile() {
        if (fileCacheFile == null) {
            fileCacheFile = new File(cacheDir + fileCacheName);
        }
        return fileCacheFile.exists() && fileCacheFile.isFile();
    }

    private boolean hasDirCacheFile() {
        if (dirCacheFile == null) {
            dirCacheFile = new File(cacheDir + dirCacheName);
        }
        return dirCacheFile.exists() && dirCacheFile.isFile();
    }

    /**
     * Any old file is deleted before a new empty one is created; returns false when creation fails
     * or throws.
     */
    private boolean createPackageCacheFile() {
        if (packageCacheFile == null) {
            packageCacheFile = new File(cacheDir + packageCacheName);
        }
        boolean success = false;
        try {
            if (packageCacheFile.exists()) {
                packageCacheFile.delete();
            }
            success = packageCacheFile.createNewFile();
        } catch (IOException e) {
            Logger.logError(e);
        }
        return success;
    }

    private boolean createDirCacheFile() {
        if (dirCacheFile == null) {
            dirCacheFile = new File(cacheDir + dirCacheName);
        }
        boolean success = false;
        try {
            if (dirCacheFile.exists()) {
                dirCacheFile.delete();
            }
            success = dirCacheFile.createNewFile();
        } catch (IOException e) {
            Logger.logError(e);
        }
        return success;
    }

    /**
     * Under the lock, the first call after a reset reads the package cache, or the file cache when
     * that is missing. The directory cache is read only when apk data loaded and canWriteCacheDir
     * passes, and dirCacheHit needs at least one entry. Every call, unless cancelled, then prunes
     * missing files and regroups.
     */
    private void loadCaches() {
        synchronized (lock) {
            if (cacheLoaded == false) {
                resetCaches();
                if (hasPackageCacheFile() == true) {
                    cacheHasData = loadApkCache(packageCacheFile);
                } else if (hasFileCacheFile() == true) {
                    cacheHasData = loadApkCache(fileCacheFile);
                } else {
                    cacheHasData = false;
                }
                if (cacheHasData) {
                    if (canWriteCacheDir() && hasDirCacheFile()) {
                        loadDirCache();
                    }
                    if (dirModTimes != null && dirModTimes.size() > 0) {
                        dirCacheHit = true;
                    }
                }
                cacheLoaded = true;
            }
            if (!cancelled.get()) {
                removeMissingApks();
                sortApks();
            }
        }
    }

    /**
     * Expects a JSON object whose "DATA" holds arrays of path, name, package, version text,
     * version code, size, head letter, last-modified and selected, in that order. Entries whose
     * file is gone are skipped. An empty file returns true with no entries; any parse error clears
     * the map, deletes the file and returns false.
     */
    private boolean loadApkCache(File cacheFile) {
        boolean success = true;
        StringBuilder builder = new StringBuilder();
        FileReader reader = null;
        try {
            reader = new FileReader(cacheFile);
            char[] buffer = new char[4096];
            int read;
            while (-1 != (read = reader.read(buffer))) {
                builder.append(buffer, 0, read);
            }
            String strBuilderStr = builder.toString();
            if (!StringUtils.isEmpty(strBuilderStr)) {
                JSONObject objData = new JSONObject(strBuilderStr);

                String strData = objData.getString("DATA");

                // The array is stored as the "DATA" value and parsed again from its text; the text
                // "null" counts as no data.
                if (!StringUtils.isEmpty(strData) && !"null".equals(strData)) {
                    JSONArray jsonArray = new JSONArray(strData);
                    // While the stored mark is below 5210, head letters starting with "#" are
                    // computed again from the app name; a change marks the apk cache dirty.
                    boolean isLowerVersionNeedLoadCache = AppPrefs.getInstance(appContext).getLowerVersionPackageCacheMark() < 5210 ? true : false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray appInfoArray = jsonArray.getJSONArray(i);
                        String iconUrl = appInfoArray.optString(0);
                        if (iconUrl != null && FileUtil.exists(iconUrl)) {
                            LocalApkInfo localApkInfo = new LocalApkInfo();
                            localApkInfo.setIconUrl(iconUrl);
                            localApkInfo.setAppName(appInfoArray.optString(1));
                            localApkInfo.setPackageName(appInfoArray.optString(2));
                            localApkInfo.setDownloadUrl(appInfoArray.optString(3));
                            localApkInfo.setVersionCode(appInfoArray.optInt(4));
                            localApkInfo.setFileSize(appInfoArray.optInt(5));
                            String headLetter = appInfoArray.optString(6);

                            Logger.log(" AppName" + appInfoArray.optString(1) +
                                    " headLetter:" + headLetter + " isLowerVersionNeedLoadCache" + isLowerVersionNeedLoadCache);
                            if (isLowerVersionNeedLoadCache && (headLetter.startsWith("#"))) {
                                headLetter = StringUtils.getHeadLetter(appInfoArray.optString(1), true, null);
                                Logger.log(" AppName" + appInfoArray.optString(1) +
                                        " headLetter222:" + headLetter + " isLowerVersionNeedLoadCache" + isLowerVersionNeedLoadCache);
                                if (!headLetter.startsWith("#")) {
                                    apkCacheDirty = true;
                                }
                            }
                            localApkInfo.setHeadLetter(headLetter);
                            localApkInfo.setLastModified(appInfoArray.optLong(7));
                            localApkInfo.setSelected(appInfoArray.optBoolean(8));
                            apkInfos.put(localApkInfo.getIconUrl(), localApkInfo);
                        }
                    }
                    // The mark is raised to the current app version code so the head-letter pass
                    // runs once, and notifyCacheChanged saves the corrected letters.
                    if (isLowerVersionNeedLoadCache) {
                        int currentVersionCode = MarketApplication.getVersionCode();
                        AppPrefs.getInstance(appContext).setLowerVersionPackageCacheMark(currentVersionCode);
                        notifyCacheChanged();
                    }
                }
            }
        } catch (Exception e) {
            success = false;
            apkInfos.clear();
            cacheFile.delete();
            Logger.logError(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }
        return success;
    }

    /**
     * Reads "path:millis" lines with split(":"), so a line is kept only when it has exactly one
     * colon; a path containing a colon is dropped. A non-numeric time throws, which clears the map
     * and deletes the file.
     */
    private boolean loadDirCache() {
        boolean success = true;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(dirCacheFile));

            String line = null;
            String[] lineParts;
            while ((line = reader.readLine()) != null) {
                lineParts = line.split(":");
                if (lineParts.length == 2) {
                    dirModTimes.put(lineParts[0], Long.valueOf(lineParts[1]));
                    // Marks the directory cache dirty for each loaded line; startScan resets the
                    // flag before scanning.
                    dirCacheDirty = true;
                }
            }

        } catch (Exception e) {
            success = false;
            dirModTimes.clear();
            dirCacheFile.delete();
            Logger.logError(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }
        return success;
    }

    /**
     * The updating flag lets notifyCacheChanged save during a scan while this save is in progress.
     * Each cache is written only when its dirty flag is set and its file exists or can be created,
     * and the directory cache also needs canWriteCacheDir to pass.
     */
    private void saveChangedCaches() {
        updating.set(true);
        synchronized (lock) {
            if (apkCacheDirty) {
                if (hasPackageCacheFile() || createPackageCacheFile()) {
                    saveApkCache();
                    cacheHasData = true;
                    apkCacheDirty = false;
                }
            }
            if (dirCacheDirty && canWriteCacheDir()) {
                if (hasDirCacheFile() || this.createDirCacheFile()) {
                    saveDirCache();
                    dirCacheHit = true;
                    dirCacheDirty = false;
                }
            }
        }
        updating.set(false);
    }

    /**
     * Writes the same nine-slot array layout that loadApkCache reads, from a copy of the map
     * values, as a single JSON text; FileWriter replaces the old file contents.
     */
    private void saveApkCache() {
        FileWriter cacheFileWriter = null;
        try {
            cacheFileWriter = new FileWriter(packageCacheFile);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            List<LocalApkInfo> apks;
            synchronized (apkInfos) {
                apks = new ArrayList<LocalApkInfo>(apkInfos.values());
            }
            for (int i = 0; i < apks.size(); i++) {
                LocalApkInfo localApkInfo = apks.get(i);
                JSONArray appInfoJSONArray = new JSONArray();
                appInfoJSONArray.put(0, localApkInfo.getIconUrl());
                appInfoJSONArray.put(1, localApkInfo.getAppName());
                appInfoJSONArray.put(2, localApkInfo.getPackageName10());
                appInfoJSONArray.put(3, localApkInfo.getDownloadUrl());
                appInfoJSONArray.put(4, localApkInfo.getVersionCode());
                appInfoJSONArray.put(5, localApkInfo.getFileSize());
                appInfoJSONArray.put(6, localApkInfo.getHeadLetter());
                appInfoJSONArray.put(7, localApkInfo.getLastModified());
                appInfoJSONArray.put(8, localApkInfo.isSelected());
                jsonArray.put(appInfoJSONArray);
            }
            jsonObject.put("DATA", jsonArray);
            cacheFileWriter.write(jsonObject.toString());
            cacheFileWriter.flush();
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (cacheFileWriter != null) {
                try {
                    cacheFileWriter.flush();
                    cacheFileWriter.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    /**
     * Writes a snapshot of dirModTimes as "path:time\r\n" lines, flushing every 1000 entries so
     * the builder holds at most that many lines; readLine on load accepts the \r\n ending.
     */
    private void saveDirCache() {
        FileWriter writer = null;
        try {
            writer = new FileWriter(dirCacheFile);

            final int WRITE_COUNT = 1000;
            int offset = 0;

            Set<Map.Entry<String, Long>> entrySet;
            synchronized (dirModTimes) {
                entrySet = new HashMap<String, Long>(dirModTimes).entrySet();
            }
            StringBuilder builder = new StringBuilder();

            for (Map.Entry<String, Long> entry : entrySet) {
                builder.append(entry.getKey());
                builder.append(":");
                builder.append(entry.getValue());
                builder.append("\r\n");
                offset++;
                if (offset == WRITE_COUNT) {
                    writer.write(builder.toString());
                    writer.flush();
                    offset = 0;
                    builder.setLength(0);
                }
            }
            writer.write(builder.toString());
            writer.flush();
        } catch (Exception e) {
            Logger.logError(e);
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    /**
     * Incremental scan. Each cached directory whose time differs is listed again and removed ones
     * are dropped. scanFolder descends only into subdirectories that have no cache entry, because
     * known subdirectories are checked through their own entries.
     */
    private void scanDirs(boolean needProgress) {
        ArrayList<String> modifiedDirs = new ArrayList<String>();
        ArrayList<String> removedDirs = new ArrayList<String>();

        // check external root dir
        if (dirModTimes.get(externalDir) == null) {
            // The -1 placeholder differs from any real time, so the external root counts as
            // changed and is listed below.
            dirModTimes.put(externalDir, Long.valueOf(-1)); // make sure node is
            // different
            dirCacheDirty = true;
        }

        File rootDir = new File(externalDir);
        if (rootDir.exists()) {
            long lastModified = rootDir.lastModified();
            // File.lastModified gives 0 when the time cannot be read; such a root cannot be
            // compared, so it is listed directly.
            if (lastModified == 0 || lastModified == -1) {
                scanFolder(rootDir, needProgress);
            }
        }

        HashMap<String, Long> modTimesCopy;
        synchronized (dirModTimes) {
            modTimesCopy = new HashMap<String, Long>(dirModTimes);
        }

        int size = modTimesCopy.size();
        int dirIndex = 0;
        Set<Map.Entry<String, Long>> entrySet = modTimesCopy.entrySet();
        for (Map.Entry<String, Long> entry : entrySet) {
            if (cancelled.get()) {
                return;
            }
            File dir = new File(entry.getKey());
            if (needProgress) {
                // Each checked directory fills the first 90 points. Example: index 30 of 60 gives
                // 0 + (int)(90 × 0.5) = 45.
                reportScanProgress(dir.getPath(), ++dirIndex, size, dirProgressWeight, 0);
            }
            if (dir.exists()) { // 文件夹存在
                long lastModified = dir.lastModified();
                if (lastModified != entry.getValue()) { // 文件夹有更改
                    modifiedDirs.add(entry.getKey());
                }
            } else {
                removedDirs.add(entry.getKey());
            }
        }

        for (String removedDir : removedDirs) {
            if (cancelled.get()) {
                return;
            }
            dirModTimes.remove(removedDir);
            dirCacheDirty = true;
        }

        int count = modifiedDirs.size();
        int index = 0;
        for (String dirPath : modifiedDirs) {
            if (cancelled.get()) {
                return;
            }
            File modifiedDir = new File(dirPath);
            if (needProgress) {
                reportScanProgress(modifiedDir.getPath(), ++index, count, fileProgressWeight, dirProgressWeight);
            }

            // The new time is stored before listing, so the next incremental scan skips this
            // directory unless it changes again.
            dirModTimes.put(dirPath, modifiedDir.lastModified());
            dirCacheDirty = true;
            scanFolder(modifiedDir, needProgress);
        }

        if (modifiedDirs.size() == 0) {
            if (removedDirs.size() != 0) {
            }
        }
    }

    private void scanWithProgress() {
        this.scanDirs(true);
    }

    /**
     * Lists one directory without descending into directories that already have a cache entry.
     * Relative paths and directories that cannot be listed return at once. New apks go to the
     * worker queue when progress is shown, and otherwise to the install watcher's async reader.
     */
    private void scanFolder(File dir, boolean needUpdateProgress) {
        if (!dir.isAbsolute()) {
            return;
        }

        File[] files = dir.listFiles(apkFilter);
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (cancelled.get()) {
                return;
            }
            String path = files[i].getPath();
            if (files[i].isDirectory()) {
                // A subdirectory missing from the cache is new, so it gets a full walk that also
                // records its times.
                if (dirModTimes.get(path) == null) {
                    scanDirectory(path, true, needUpdateProgress);
                }
            } else {
                if (apkInfos.get(path) == null) {
                    if (needUpdateProgress) {
                        addPendingApk(path);
                    } else {
                        installWatcher.readApkInfoAsync(path);
                    }
                }
            }
        }
    }

    /**
     * Records the directory's time and then walks it, calling itself for every subdirectory. The
     * recursive flag is passed down unchanged and only controls progress: false reports after each
     * entry at every depth, and true reports nothing. An exception thrown in a nested call is
     * caught in that call, so the parent goes on with its next child.
     */
    private void scanDirectory(String dirPath, boolean recursive, boolean needUpdateProgress) {
        try {
            File parent = new File(dirPath);
            dirModTimes.put(parent.getPath(), parent.lastModified());
            dirCacheDirty = true;

            File[] files = parent.listFiles(apkFilter);
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                if (cancelled.get()) {
                    return;
                }
                String path = files[i].getPath();
                if (files[i].isDirectory()) {
                    scanDirectory(path, recursive, needUpdateProgress);
                } else {
                    if (apkInfos.get(path) == null) {
                        if (needUpdateProgress) {
                            addPendingApk(path);
                        } else {
                            installWatcher.readApkInfoAsync(path);
                        }
                    }
                }

                if (!recursive && needUpdateProgress) {
                    reportProgressForPath(path);
                }
            }

        } catch (Exception e) {
        } catch (Throwable ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Example: external root with subdirectories A and B and a second root with C gives [A, B, C];
     * the list is swapped in under its lock so progress lookups never see it half-filled.
     */
    private void collectInstallDirs() {
        List<String> dirs = new ArrayList<String>();
        File rootDir = new File(externalDir);
        File[] files = rootDir.listFiles(apkFilter);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    dirs.add(files[i].getPath());
                }
            }
        }
        if (!TextUtils.isEmpty(anotherSdPath)) {
            rootDir = new File(anotherSdPath);
            files = rootDir.listFiles(apkFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        dirs.add(files[i].getPath());
                    }
                }
            }
        }
        synchronized (installDirs) {
            installDirs.clear();
            installDirs.addAll(dirs);
        }
    }

    /**
     * Queues a path once and starts the worker when none is running; the compare-and-set lets only
     * one caller start it.
     */
    private void addPendingApk(String path) {
        int count = 0;
        synchronized (pendingPaths) {
            if (pendingPaths.contains(path) == false) {
                pendingPaths.add(path);
            }
            count = pendingPaths.size();
        }
        if (count > 0 && pendingWorkerRunning.compareAndSet(false, true)) {
            startPendingWorker();
        }
    }

    /**
     * Single consumer of pendingPaths. When the queue is empty it exits only after the scan has
     * cleared scanning, and otherwise sleeps 10 ms and checks again, so apks queued late in a walk
     * are still parsed. Entries already marked checked are reused without parsing again.
     */
    private void startPendingWorker() {
        BackgroundExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                String path = null;
                while (true) {

                    int count;
                    boolean emptyQueue = false;
                    synchronized (pendingPaths) {
                        count = pendingPaths.size();
                        if (count > 0) {
                            path = pendingPaths.remove(0);
                        } else {
                            emptyQueue = true;
                        }
                    }
                    if (emptyQueue) {
                        if (scanning.get() == false) {
                            // The flag is cleared before returning; startScan waits on it, and a
                            // later addPendingApk can start a new worker.
                            pendingWorkerRunning.set(false);
                            return;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                Logger.logError(e);
                            }
                        }
                    } else if (path != null && !"".equals(path.trim())) {
                        LocalApkInfo appInfo = apkInfos.get(path);
                        if (appInfo == null || appInfo.isChecked() == false) {
                            appInfo = loadApkInfo(path);
                        }
                        if (appInfo != null) {
                            apkInfos.put(path, appInfo);
                            apkCacheDirty = true;
                            // With progress shown, each new apk joins the groups at once so the
                            // list fills while the scan runs.
                            if (forceScan.get()) {
                                addToGroups(appInfo);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null for a missing or non-.apk path, or when parsing fails. Size and time come from
     * the file. The package archive info supplies the version code, the version name (or "new")
     * stored through setDownloadUrl, and the package name, which is also the name until the label
     * is read.
     */
    private LocalApkInfo loadApkInfo(String path) {
        LocalApkInfo localApkInfo = new LocalApkInfo();
        Logger.log("loadApkInfo FileUtils.exists(path):" + FileUtil.exists(path) + " path:" + path);
        if (FileUtil.exists(path) && isApkFile(path)) {
            try {
                localApkInfo.setIconUrl(path);
                File apk = new File(path);
                localApkInfo.setFileSize(apk.length());
                localApkInfo.setLastModified(apk.lastModified());

                PackageManager pm = appContext.getPackageManager();

                PackageInfo packageInfo = pm.getPackageArchiveInfo(localApkInfo.getIconUrl(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    localApkInfo.setVersionCode(packageInfo.versionCode);
                    if (packageInfo.versionName != null) {
                        localApkInfo.setDownloadUrl(packageInfo.versionName);
                    } else {
                        localApkInfo.setDownloadUrl("new");
                    }

                    localApkInfo.setPackageName(packageInfo.packageName);
                    localApkInfo.setAppName(packageInfo.packageName);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;

                    localApkInfo.setAppInfo(appInfo);
                    if (appInfo != null) {
                        // The stored ApplicationInfo is pointed at the archive path before
                        // parseApkInfo reads the label from the apk resources; if no LocalApkInfo
                        // comes back, the whole entry is dropped.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        // 通过解析apk资源取得应用名称，解析失败则丢弃
                        Object parsedInfo = parseApkInfo(appContext, path, false);
                        if (!(parsedInfo instanceof LocalApkInfo)) {
                            return null;
                        }
                        localApkInfo.setAppName(((LocalApkInfo) parsedInfo).getAppName());
                    }
                    localApkInfo.setSelected(false);
                } else {
                    // 无法解析的apk包
                    localApkInfo.setAppName(PathUtils.getFileName(path));
                    // An archive the package manager cannot read is still listed, under its file
                    // name and the broken-apk package marker, and starts selected.
                    localApkInfo.setDownloadUrl(appContext.getString(2131559717));
                    localApkInfo.setPackageName(ApkConstants.BROKEN_APK_PACKAGE);
                    localApkInfo.setSelected(true);
                }
                // The head letter comes from at most the first four characters of the trimmed
                // name. Example: "Calculator" gives "Calc".
                int letterLength = localApkInfo.getAppName().trim().length() <= 4 ? localApkInfo.getAppName().trim().length() : 4;
                localApkInfo.setHeadLetter(StringUtils.getHeadLetter(localApkInfo.getAppName().trim().substring(0, letterLength), true, null));
                // The checked flag marks success; an exception before this line leaves it false,
                // so the method returns null.
                localApkInfo.setChecked(true);
            } catch (Exception e) {
                Logger.logError(e);
            }
            if (localApkInfo.isChecked()) {
                return localApkInfo;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the first entry, in the map's iteration order, whose getFlags and getVersionCode
     * both equal the given app's values, or null.
     */
    public LocalApkInfo findMatchingApk(AppInfo appInfo) {
        List<LocalApkInfo> appList = null;
        LocalApkInfo localApkInfo = null;
        synchronized (apkInfos) {
            appList = new ArrayList<LocalApkInfo>(apkInfos.values());
        }
        if (appList != null && appList.size() > 0) {
            for (LocalApkInfo localApkInfo2 : appList) {
                if ((localApkInfo2.getFlags() == appInfo.getFlags())
                        && (localApkInfo2.getVersionCode() == appInfo
                        .getVersionCode())) {
                    localApkInfo = localApkInfo2;
                    break;
                }
            }
        }
        return localApkInfo;
    }

    /**
     * Reaches the framework PackageParser by reflection: 5.0 and later use its no-argument
     * constructor and parsePackage(File, int), and older releases a path constructor and the
     * four-argument parsePackage. The parsed package's applicationInfo is read, and an
     * AssetManager holding the apk path backs a Resources object built with the app's display
     * metrics and configuration. The result is a LocalApkInfo, a Drawable or null.
     */
    public static Object parseApkInfo(Context context, String path, boolean needLoadIcon) {
        try {
            ApplicationInfo app_info = null;
            Class<?> package_parser_cls = Class.forName("android.content.pm.PackageParser");
            Object app_pkg_obj = null;
            if (DeviceUtils.isLollipopOrLater()) {
                // 5.0+
                Constructor<?> package_parser_cst = package_parser_cls.getConstructor();
                app_pkg_obj = package_parser_cst.newInstance();
                Method app_pkg_obj_getpkg = package_parser_cls.getDeclaredMethod("parsePackage",
                        new Class[]{File.class, int.class});

                app_pkg_obj_getpkg.setAccessible(true);
                app_pkg_obj = app_pkg_obj_getpkg.invoke(app_pkg_obj, new Object[]{new File(path), 0});
            } else {
                Constructor<?> package_parser_cst = package_parser_cls.getConstructor(	// 5.0以下
                        new Class[]{String.class});
                app_pkg_obj = package_parser_cst.newInstance(path);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();

                Method app_pkg_obj_getpkg = package_parser_cls.getDeclaredMethod("parsePackage",
                        new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
                app_pkg_obj = app_pkg_obj_getpkg.invoke(app_pkg_obj,
                        new Object[]{new File(path), path, displayMetrics, 0});
            }

            if (app_pkg_obj == null || app_pkg_obj.getClass() == null) {
                return null;
            }

            app_info = (ApplicationInfo) app_pkg_obj.getClass().getDeclaredField("applicationInfo")
                    .get(app_pkg_obj);

            Class<?> assetmanager_cls = Class.forName("android.content.res.AssetManager");

            Constructor<?> assetmanager_cst = assetmanager_cls
                    .getConstructor(new Class[]{});

            Object assetManager = assetmanager_cst.newInstance(new Object[]{});

            Method assetManager_addAssPathMethod = assetmanager_cls.getDeclaredMethod("addAssetPath",
                    new Class[]{String.class});

            // 把apk路径加入AssetManager，以便读取apk内的资源
            assetManager_addAssPathMethod.invoke(assetManager, new Object[]{path});

            Resources iconResources = context.getResources();
            Class<?> resources_cls = Resources.class;
            Constructor<?> resources_cst = resources_cls.getConstructor(new Class[]{
                    assetManager.getClass(), iconResources.getDisplayMetrics().getClass(),
                    iconResources.getConfiguration().getClass()});
            Resources resources = (Resources) resources_cst.newInstance(new Object[]{
                    assetManager, iconResources.getDisplayMetrics(), iconResources.getConfiguration()});

            // Label lookup order: the labelRes string from the apk resources, then
            // nonLocalizedLabel, then the package name. The version code and name are read from
            // the parsed package's fields.
            if (!needLoadIcon) {
                CharSequence label = null;
                LocalApkInfo apk_info_obj = new LocalApkInfo();
                if (app_info.labelRes != 0) {
                    label = resources.getText(app_info.labelRes);
                }
                if (label == null) {
                    label = (app_info.nonLocalizedLabel != null) ? app_info.nonLocalizedLabel
                            : app_info.packageName;
                }
                apk_info_obj.setAppName(label.toString());
                int app_version_code = (Integer) app_pkg_obj.getClass()
                        .getDeclaredField("mVersionCode").get(app_pkg_obj);
                apk_info_obj.setVersionCode(app_version_code);
                String app_version_name = (String) app_pkg_obj.getClass()
                        .getDeclaredField("mVersionName").get(app_pkg_obj);
                apk_info_obj.setDownloadUrl(app_version_name);
                apk_info_obj.setPackageName(app_info.packageName);
                return apk_info_obj;
            }

            Drawable appIndoorIcon = null;
            if (app_info.icon != 0) {
                try {
                    File iconFile = new File(path);

                    // The icon file name is path.hashCode() followed by the file time. Example:
                    // hash 12345 and time 678 give "12345678"; deleteApkFile builds the same name
                    // to remove the icon.
                    String iconName = String.valueOf(path.hashCode())
                            + iconFile.lastModified();

                    appIndoorIcon = resources.getDrawable(app_info.icon);

                    File temp = new File(StorageDirs.getManageDirectory(context) + iconName
                            + ".tmp");
                    // The PNG is written to a .tmp file and then renamed, so the final name only
                    // appears once the write is done. A drawable that is not a BitmapDrawable
                    // throws here, which is caught and returns null.
                    if (appIndoorIcon != null && !temp.exists()) {
                        FileOutputStream fos = new FileOutputStream(temp);
                        try {
                            ((BitmapDrawable) appIndoorIcon).getBitmap().compress(
                                    Bitmap.CompressFormat.PNG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        File iconFileNew = new File(StorageDirs.getManageDirectory(context)
                                + iconName);
                        temp.renameTo(iconFileNew);
                    }
                } catch (OutOfMemoryError e) {
                    Logger.logError(e);
                    appIndoorIcon = null;
                } catch (Exception e) {
                    Logger.logError(e);
                    appIndoorIcon = null;
                }
                // Reached only when the apk declares an icon; an icon id of 0 falls through to the
                // final null.
                return appIndoorIcon;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Shown only when progress display is on and the 10 ms throttle allows. Value is offset +
     * (int)(weight × index / count). Example: index 1 of 4 with weight 10 and offset 90 gives 92.
     */
    private void reportScanProgress(String path, int index, int count, int weight, int offset) {
        if (!forceScan.get()) {
            return;
        }
        boolean needReportProgress = shouldReportProgress();
        if (!needReportProgress) {
            return;
        }
        float value = (float) index / count;
        int progress = offset + (int) (weight * value);
        notifyProgress(progress, path);
    }

    /**
     * Maps a path to its top-level directory in installDirs and reports (int)(100 × (position + 1)
     * / size). Example: three directories and a path under the second give 66. Paths directly in a
     * root, or under no listed directory, are not reported.
     */
    private void reportProgressForPath(String path) {
        if (!forceScan.get()) {
            return;
        }
        if (!shouldReportProgress()) {
            return;
        }
        int count = installDirs.size();
        int index = -1;
        for (int i = 0; i < count; i++) {
            if (path.startsWith(installDirs.get(i) + "/")) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            index++;
            float value = (float) index / count;
            int progress = (int) (fullProgress * value);
            notifyProgress(progress, path);
        }
    }

    /**
     * Lets a report through only when more than 10 ms have passed since the last one, and records
     * the new time when it does.
     */
    private boolean shouldReportProgress() {
        boolean needReportProgress = false;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastProgressTime > 10) {
            lastProgressTime = currentTime;
            needReportProgress = true;
        } else {
            needReportProgress = false;
        }
        return needReportProgress;
    }

    /**
     * Groups one apk under the current sort setting to find its group key. A matching existing
     * group, as GenericList.equals decides, gets the apk and is sorted again; otherwise the new
     * group is added and the group list sorted. A sort setting that groupApksByType does not
     * handle gives null, and nothing changes.
     */
    private void addToGroups(LocalApkInfo apk) {
        if (!groupingReady.get()) {
            notifyGroupsLoaded(buildUngroupedList());
            return;
        }
        int sortBy = AppPrefs.getInstance(appContext).getApkSortBy();
        List<LocalApkInfo> apkList = new ArrayList<LocalApkInfo>();
        apkList.add(apk);
        List<GenericList<LocalApkInfo>> newGroup = groupApksByType(sortBy, apkList);
        if (newGroup != null && newGroup.size() > 0) {
            boolean found = false;
            GenericList<LocalApkInfo> appGroup = newGroup.get(0);
            synchronized (groups) {
                int size = groups.size();
                if (size == 0) {
                    groups.add(appGroup);
                } else {
                    outer:
                    for (int i = 0; i < groups.size(); i++) {
                        GenericList<LocalApkInfo> groupItem = groups.get(i);
                        try {
                            if (appGroup.equals(groupItem)) {
                                groupItem.insert(appGroup.getList().get(0), -1);
                                // The list is sorted under sortType 5 and then 0; Collections.sort
                                // is stable, so items that tie in the second pass keep the order
                                // of the first, as far as their compareTo reads getSortType.
                                setSortType(5);
                                Collections.sort(groupItem.getList());
                                setSortType(0);
                                Collections.sort(groupItem.getList());
                                found = true;
                                break outer;
                            }
                        } catch (Exception e) {
                        }

                    }
                    if (!found) {
                        groups.add(appGroup);
                        Collections.sort(groups, new Comparator() {

                            @Override
                            public int compare(Object a, Object b) {
                                return compareGroups((GenericList<LocalApkInfo>) a, (GenericList<LocalApkInfo>) b);
                            }

                            public int compareGroups(GenericList<LocalApkInfo> g1, GenericList<LocalApkInfo> g2) {
                                // Sort 0 orders groups by key ignoring case, sort 2 by index
                                // descending, and any other setting by index ascending. Example
                                // with sort 2: indices 1 and 3 give -(1 - 3) = 2, so group 3 comes
                                // first.
                                if (sortBy == 0) {
                                    return g1.getKey().compareToIgnoreCase(g2.getKey());
                                }
                                if (sortBy == 2) {
                                    return -(g1.getIndex() - g2.getIndex());
                                }
                                return g1.getIndex() - g2.getIndex();
                            }

                        });
                    }
                }
            }
            notifyGroupsLoaded(new ArrayList<GenericList<LocalApkInfo>>(groups));
        }
    }

    /**
     * Fallback view used before grouping exists: every known apk in one group keyed "#", taken
     * from a copy of the map values.
     */
    private List<GenericList<LocalApkInfo>> buildUngroupedList() {
        ArrayList<LocalApkInfo> list;
        synchronized (apkInfos) {
            list = new ArrayList<LocalApkInfo>(apkInfos.values());
        }
        GenericList<LocalApkInfo> gList = new GenericList<LocalApkInfo>();
        gList.setKey("#");
        gList.setList(list);
        List<GenericList<LocalApkInfo>> abstractList = new ArrayList<GenericList<LocalApkInfo>>();
        abstractList.add(gList);
        return abstractList;
    }

    /**
     * loadGroups returns null when storage is missing, there are no apks, or the sort setting has
     * no grouping; the shared list is then emptied and listeners get an empty copy.
     */
    public void sortApks() {
        Logger.log("== sortApk");
        AppPrefs prefs = AppPrefs.getInstance(appContext);
        int sortByType = prefs.getApkSortBy();
        List<GenericList<LocalApkInfo>> groups = loadGroups(sortByType);
        synchronized (this.groups) {
            this.groups.clear();
            if (groups != null) {
                this.groups.addAll(groups);
            }
            notifyGroupsUpdated(new ArrayList<GenericList<LocalApkInfo>>(this.groups));
        }
    }

    /**
     * Clears selection and collapses every item in place; only the listed items change, and
     * listeners are not notified here.
     */
    public void collapseGroups() {
        synchronized (groups) {
            if (groups != null) {
                for (GenericList<LocalApkInfo> group : groups) {
                    for (BaseAppInfo appInfo : group.getList()) {
                        appInfo.setSelected2(false);
                        appInfo.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
                    }
                }
            }
        }
    }

    /**
     * Builds groups from a copy of all apks and sorts each group's list with sortType 5 and then
     * 0, as in addToGroups. groupingReady is set only when there was at least one apk; an empty
     * map returns null.
     */
    public List<GenericList<LocalApkInfo>> loadGroups(int sortBy) {
        if (checkStorage() == false) {
            return null;
        }
        List<GenericList<LocalApkInfo>> groups = null;
        List<LocalApkInfo> apks = null;
        try {
            synchronized (apkInfos) {
                apks = new ArrayList<LocalApkInfo>(apkInfos.values());
            }
        } catch (Exception e) {
        }

        if (apks != null && apks.size() > 0) {
            groups = groupApksByType(sortBy, apks);
            try {
                for (int i = 0; i < groups.size(); i++) {
                    GenericList<LocalApkInfo> group = groups.get(i);
                    ImageLoader5.setSortType(5);
                    Collections.sort(group.getList());
                    ImageLoader5.setSortType(0);
                    Collections.sort(group.getList());

                }
            } catch (Exception e) {

            }

            groupingReady.set(true);
        }
        return groups;
    }

    /**
     * Chooses the grouping class by sort setting: 0 InitialLetterGroups, 1 DateGroups, 2
     * AppCacheSizeGroups, 3 CategoryGroups, 6 AppSizeGroups; any other value returns null.
     */
    private List<GenericList<LocalApkInfo>> groupApksByType(int sortBy, List<LocalApkInfo> apks) {
        List<GenericList<LocalApkInfo>> groups = null;
        switch (sortBy) {
            case 0:
                InitialLetterGroups<LocalApkInfo> initialLetterGroups = new InitialLetterGroups<LocalApkInfo>(
                        sortBy, apks, appContext);
                groups = initialLetterGroups.build();
                break;
            case 1:
                DateGroups<LocalApkInfo> dateGroups = new DateGroups<LocalApkInfo>(sortBy, apks, appContext);
                groups = dateGroups.build();
                break;
            case 2:
                AppCacheSizeGroups<LocalApkInfo> appCacheSizeGroups = new AppCacheSizeGroups<LocalApkInfo>(
                        sortBy, apks, appContext);
                groups = appCacheSizeGroups.build();
                break;
            case 3:
                CategoryGroups<LocalApkInfo> categoryGroups = new CategoryGroups<LocalApkInfo>(
                        sortBy, apks, appContext);
                groups = categoryGroups.build();
                break;
            case 6:
                AppSizeGroups<LocalApkInfo> appSizeGroups = new AppSizeGroups<LocalApkInfo>(sortBy, apks,
                        appContext);
                groups = appSizeGroups.build();
                break;
        }
        return groups;
    }

    /**
     * Static and shared by all callers; it is set right before each Collections.sort call in this
     * class.
     */
    private static int sortType;

    public static int getSortType() {
        return sortType;
    }

    public static void setSortType(int sortType) {
        ImageLoader5.sortType = sortType;
    }

    /**
     * Handles a single new file: paths that are not existing .apk files, or are already known, are
     * ignored. Parsing runs on the calling thread. Recording the parent's new time keeps the next
     * incremental scan from re-listing that directory only because of this file.
     */
    public void addApk(String path) {
        if (!isApkFile(path)) {
            return;
        }
        LocalApkInfo localApkInfo = apkInfos.get(path);
        if (localApkInfo == null) {
            localApkInfo = loadApkInfo(path);
            if (localApkInfo != null) {
                apkInfos.put(path, localApkInfo);
                apkCacheDirty = true;
                File file = new File(path);
                recordDirModified(file.getParent());
                addToGroups(localApkInfo);
                notifyCacheChanged();
            }
        }
    }

    /**
     * The icon name is built before deleting because lastModified returns 0 once the file is gone;
     * the icon is removed only when the apk was deleted.
     */
    private boolean deleteApkFile(String path) {
        File file = new File(path);
        String iconName = String.valueOf(path.hashCode()) + file.lastModified();
        StringBuilder filePath = new StringBuilder();
        filePath.append(StorageDirs.getManageDirectory(appContext));
        filePath.append(iconName);
        boolean success = FileUtil.deleteFile(path);
        if (success) {
            // delete apk icon
            File iconFile = new File(filePath.toString());
            iconFile.delete();
        }
        return success;
    }

    /**
     * Before grouping exists there are no groups to update. Removes the item from the first group
     * that contains it, and drops that group when it becomes empty.
     */
    private void removeFromGroups(LocalApkInfo localApkInfo) {
        if (groupingReady.get() == false) {
            return;
        }
        synchronized (groups) {
            GenericList<LocalApkInfo> emptyGroup = null;
            outer:
            for (int i = 0; i < groups.size(); i++) {
                GenericList<LocalApkInfo> group = groups.get(i);
                List<LocalApkInfo> innerList = group.getList();
                if (innerList.contains(localApkInfo)) {
                    innerList.remove(localApkInfo);
                    if (innerList.size() == 0) {
                        emptyGroup = group;
                    }
                    break outer;
                }
            }
            if (emptyGroup != null) {
                groups.remove(emptyGroup);
            }
        }
    }

    public void notifyGroupsChanged() {
        if (!groupingReady.get()) {
            notifyGroupsLoaded(buildUngroupedList());
            return;
        }
        synchronized (groups) {
            notifyGroupsLoaded(new ArrayList<GenericList<LocalApkInfo>>(groups));
        }
    }

    /**
     * Returns true once the entry left the map, even if the file could not be deleted; a path not
     * in the map returns only the file result, and a null path returns true. Listeners get the
     * updated groups and the removed apk, and the cache is saved when no scan is running.
     */
    public boolean deleteApk(String path) {
        if (path != null) {
            boolean success = deleteApkFile(path);
            LocalApkInfo deletedApk = apkInfos.remove(path);
            if (deletedApk != null) {
                success = success | true; // apk has been removed from memory
                // list successfully
                apkCacheDirty = true;
                recordDirModified(new File(path).getParent());
                removeFromGroups(deletedApk);
                notifyGroupsChanged();
                List<LocalApkInfo> apks = new ArrayList<LocalApkInfo>(1);
                apks.add(deletedApk);
                notifyApksRemoved(apks);
                notifyCacheChanged();
            }
            return success;
        } else {
            return true;
        }
    }

    /**
     * Forgets the entry and updates groups and cache, leaving the file on disk.
     */
    public void removeApk(String path) {
        if (path != null) {
            LocalApkInfo deletedApk = apkInfos.remove(path);
            if (deletedApk != null) {
                apkCacheDirty = true;
                recordDirModified(new File(path).getParent());
                removeFromGroups(deletedApk);
                notifyGroupsChanged();
                notifyCacheChanged();
            }
        }
    }

    /**
     * Returns how many files could not be deleted; those entries stay in the map. The list sent to
     * onApksRemoved is a copy of the whole input, taken before the loop.
     */
    public int deleteApks(List<LocalApkInfo> apks) {
        int failCount = 0;
        List<LocalApkInfo> apksToRemove = new ArrayList<LocalApkInfo>(apks);
        LocalApkInfo apk;
        String path;
        for (int i = 0; i < apks.size(); i++) {
            apk = apks.get(i);
            path = apk.getIconUrl();
            if (deleteApkFile(path)) {
                if (apkInfos.remove(path) != null) {
                    apkCacheDirty = true;
                    recordDirModified(new File(path).getParent());
                    removeFromGroups(apk);
                }
            } else {
                failCount++;
            }
        }

        notifyCacheChanged();
        notifyApksRemoved(apksToRemove);
        notifyGroupsChanged();
        return failCount;
    }

    public void installApk(LocalApkInfo localApkInfo) {
        startInstall(appContext, localApkInfo.getIconUrl(), localApkInfo.getPackageName10());
    }

    /**
     * A path that is no longer an existing apk is dropped from memory instead. When both the
     * session switch and the preference are on, the package is recorded as pending and a toast
     * follows the launch; otherwise the pending list is cleared. A launch failure removes the
     * package from the pending list.
     */
    public void startInstall(Context context, String path, String pkgName) {
        if (!isApkFile(path)) {
            removeApk(path);
            return;
        }
        try {
            boolean isRootInstall = false;
            if (AppSessionState.mAssistAutoInstallSwitchOn && AppPrefs.getInstance(appContext).isAnzhiAutoInstallServerSwitch()) {
                isRootInstall = true;
            }
            if (isRootInstall) {
                AppSessionState.getInstance().addPendingPackage(pkgName);
            } else {
                AppSessionState.getInstance().clearPendingPackages();
            }

            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context passed in may be the application context
            // rather than an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            context.startActivity(install);
            if (isRootInstall) {
                MarketApplication.getInstance().showToast(2131559644, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppSessionState.getInstance().removePendingPackage(pkgName);
            Logger.logError(e);
        }
    }

    /**
     * Save the apk information cache and folder information cache when it can
     */
    private void notifyCacheChanged() {
        // Saves at once when no scan runs, or while a scan's own save is in progress; other
        // changes made during a scan are written by the save at its end.
        if (!scanning.get() || (scanning.get() && updating.get())) {
            saveChangedCaches();
        }
    }

    /**
     * Filter for apk file
     *
     * @param path apk文件路径
     * @return 是否为存在的apk文件
     */
    private boolean isApkFile(String path) {
        // The ".apk" suffix test is case-sensitive, so "x.APK" is rejected; ApkFileFilter uses the
        // same test.
        if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Stores the directory's current time when it exists, so the change just made by this class is
     * not seen as an outside change on the next incremental scan.
     */
    private void recordDirModified(String path) {
        if (path == null || TextUtils.isEmpty(path.trim())) {
            return;
        }
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            dirModTimes.put(path, dir.lastModified());
            dirCacheDirty = true;
        }
    }

    /**
     * Needed for onPackageAdded and onPackageRemoved to be called at all.
     */
    public void registerAppListener() {
        AppManager.getInstance(appContext).registerPackageChangeListener(this);
    }

    /**
     * Null listeners and ones already registered are ignored.
     */
    public void addListener(ApkManagerListener listener) {
        synchronized (listeners) {
            if (listener != null && listeners.contains(listener) == false) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(ApkManagerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyGroupsUpdated(List<GenericList<LocalApkInfo>> groups) {
        synchronized (listeners) {
            for (ApkManagerListener listener : listeners) {
                listener.onGroupsUpdated(groups);
            }
        }
    }

    private void notifyScanState(boolean scanning) {
        synchronized (listeners) {
            for (ApkManagerListener listener : listeners) {
                listener.onScanStateChanged(scanning);
            }
        }
    }

    public void notifyProgressVisible(boolean visible) {
        synchronized (listeners) {
            for (ApkManagerListener listener : listeners) {
                listener.onProgressVisibilityChanged(visible);
            }
        }
    }

    private void notifyGroupsLoaded(List<GenericList<LocalApkInfo>> groups) {
        synchronized (listeners) {
            for (ApkManagerListener listener : listeners) {
                listener.onGroupsLoaded(groups);
            }
        }
    }

    /**
     * Stores the value under the listeners lock so startScan can replay it to a caller that asks
     * to show progress later.
     */
    private void notifyProgress(int progress, String path) {
        synchronized (listeners) {
            this.progress = progress;
            this.progressPath = path;
            for (ApkManagerListener listener : listeners) {
                listener.onProgress(progress, path);
            }
        }
    }

    private void notifyStorageUnavailable() {
        synchronized (listeners) {
            for (ApkManagerListener listener : listeners) {
                listener.onStorageUnavailable();
            }
        }
    }

    private void notifyApksRemoved(List<LocalApkInfo> apks) {
        synchronized (listeners) {
            for (ApkManagerListener listener : listeners) {
                listener.onApksRemoved(apks);
            }
        }
    }

    /**
     * Regroups first. With install prompts enabled, nothing more happens when a download record
     * exists and either the install policy is on or the prompt was already handled; otherwise the
     * watcher is created if needed and a delayed scan is scheduled.
     */
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
        sortApks();
        if (AppPrefs.getInstance(appContext).isInstallPromptEnabled()) {
            DownloadInfo downloadInfo = DownloadStore.getInstance(appContext).findDownload(packageInfo.packageName, packageInfo.versionCode);
            if (DownloadInstallPolicy.getInstance(appContext).isEnabled() && downloadInfo != null
                    || downloadInfo != null && downloadInfo.isPromptHandled()) {
                return;
            }
            if (installWatcher == null) {
                installWatcher = new ApkInstallWatcher();
            }
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                installWatcher.scheduleScan(packageInfo);
            }
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        sortApks();
    }

    /**
     * Callbacks run on the thread that triggers them, often the scan thread or a background
     * worker, while the listeners lock is held.
     */
    public interface ApkManagerListener {

        void onScanStateChanged(boolean scanning);

        void onProgressVisibilityChanged(boolean visible);

        void onGroupsLoaded(List<GenericList<LocalApkInfo>> groups);

        void onGroupsUpdated(List<GenericList<LocalApkInfo>> groups);

        void onProgress(int progress, String path);

        void onStorageUnavailable();

        void onApksRemoved(List<LocalApkInfo> apks);
    }

    /**
     * Directories pass too, so the walkers can descend into them.
     */
    class ApkFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathName) {
            if (pathName.isDirectory()) {
                return true;
            } else if (pathName.getName().endsWith(".apk")) {
                return true;
            }
            return false;
        }
    }

    /*
     * 安装完成后等待5秒，在本地apk中查找与新安装应用匹配的包，找到后提示用户处理
     */
    class ApkInstallWatcher {

        /**
         * Only the most recent package is kept; a second install within the five-second delay
         * makes both delayed scans match the newer package.
         */
        private PackageInfo packageInfo;
        /**
         * Set when a cached match was prompted, or when readApkInfoAsync stores any parsed apk;
         * scanInstalledApk skips the full walk when it is set.
         */
        private AtomicBoolean apkFound = new AtomicBoolean(false);

        private ApkInstallWatcher() {
            if (apkInfos == null) {
                initData();
            }
        }

        /**
         * Waits five seconds on a background thread before matching the installed package against
         * local apks.
         */
        public void scheduleScan(PackageInfo packageInfo) {
            this.packageInfo = packageInfo;
            BackgroundExecutor2.execute(new Runnable() {//延迟5秒扫描

                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Logger.logError(e);
                    }
                    scanInstalledApk();
                }

            });
        }

        /**
         * Does nothing while another scan holds scanRunning. With a package cache and no cached
         * match, changed directories are scanned when a directory cache exists. When nothing was
         * found and there is no directory cache, both roots are walked without progress. New apks
         * go to readApkInfoAsync, which checks each against the installed package.
         */
        public void scanInstalledApk() {
            if (checkStorage() == false) {
                return;
            }
            // 同一时间只允许一次扫描
            if (scanRunning.compareAndSet(false, true)) {
                cancelled.set(false);
                apkFound.set(false);

                if (hasPackageCacheFile() && checkPendingApk() == false) {
                    scanning.set(true);
                    dirCacheDirty = false;
                    apkCacheDirty = false;
                    if (dirCacheHit) {
                        scanDirs(false);
                    }
                }
                // 若扫瞄已找到，将不再扫瞄目录
                if (!apkFound.get() && !dirCacheHit) {
                    detectAnotherSdPath();
                    collectInstallDirs();
                    scanDirectory(externalDir, false, false);
                    if (!TextUtils.isEmpty(anotherSdPath)) {
                        scanDirectory(anotherSdPath, false, false);
                    }
                    // 记录上次扫描文件夹的时间
                    AppPrefs.getInstance(appContext).setLastScanedTime(System.currentTimeMillis());
                }
                scanning.set(false);

                // 等待扫描线程结束
                while (pendingWorkerRunning.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Logger.logError(e);
                    }
                }

                if (!cancelled.get()) { // 扫描时，用户是否对扫描进行取消
                    saveChangedCaches(); // 保存已经修改的缓存
                }
                progressPath = "";
                scanRunning.set(false);
            }
        }

        /**
         * Loads the apk cache, without the directory cache, if nothing is loaded yet, then looks
         * for a match. A match sets apkFound, prompts and returns true; no match loads the
         * directory cache on a first load, marks the cache loaded and returns false. With no cache
         * data it returns true, and scanInstalledApk goes straight to the full walk.
         */
        private boolean checkPendingApk() {
            if (cacheLoaded == false) {
                synchronized (lock) {
                    resetCaches();
                    if (hasPackageCacheFile() == true) {
                        cacheHasData = loadApkCache(packageCacheFile);
                    } else if (hasFileCacheFile() == true) {
                        cacheHasData = loadApkCache(fileCacheFile);
                    } else {
                        cacheHasData = false;
                    }
                }
            }

            if (cacheLoaded || cacheHasData) {
                LocalApkInfo localApkInfo = findPendingApk();
                if (localApkInfo != null) {
                    apkFound.set(true);
                    promptInstall(localApkInfo);
                } else {
                    synchronized (lock) {
                        if (cacheLoaded == false && cacheHasData) {
                            if (canWriteCacheDir() && hasDirCacheFile()) {
                                loadDirCache();
                            }
                            if (dirModTimes != null && dirModTimes.size() > 0) {
                                dirCacheHit = true;
                            }
                        }
                        cacheLoaded = true;
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Matches on equal version code and package name, plus equal size when the installed
         * source path is known; a zero-length installed file never matches. Example: installed
         * 5,000,000 bytes, local 5,000,000, same version 12 and package gives true.
         */
        private boolean matchesPackage(LocalApkInfo localApkInfo) {
            boolean success = false;
            try {
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    String path = packageInfo.applicationInfo.publicSourceDir;
                    boolean fileSizeMatched = true;
                    if (!StringUtils.isEmpty(path)) {
                        File file = new File(path);
                        fileSizeMatched = (file.length() != 0 && file.length() == localApkInfo.getFileSize());
                    }
                    success = fileSizeMatched && (localApkInfo.getVersionCode() == packageInfo.versionCode)
                            && localApkInfo.getPackageName10().equals(packageInfo.packageName);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            return success;
        }

        /**
         * Each path gets its own background task. The apk is parsed unless already checked, and
         * stored. A match with the installed package cancels the running scan when a package cache
         * file exists, then prompts.
         */
        private void readApkInfoAsync(final String path) {
            BackgroundExecutor2.execute(new Runnable() {//读取本地应用包

                @Override
                public void run() {
                    if (path == null || "".equals(path.trim())) {
                        return;
                    }
                    LocalApkInfo appInfo = apkInfos.get(path);
                    if (appInfo == null || appInfo.isChecked() == false) {
                        appInfo = loadApkInfo(path);
                        Logger.log("---------ReadApkInfo---------" + (appInfo == null ? null : appInfo.getIconUrl()));
                    }
                    if (appInfo != null) {
                        apkInfos.put(path, appInfo);
                        apkCacheDirty = true;
                        apkFound.set(true);
                        if (installWatcher.matchesPackage(appInfo)) {//对比新安装应用包和本地安装包
                            if (hasPackageCacheFile()) {
                                cancelScan();
                            }
                            promptInstall(appInfo);//提示安装
                        }
                    }
                }
            });
        }

        /**
         * Works on a copy of the values, removes entries whose file is gone, and returns the first
         * live match, or null.
         */
        private LocalApkInfo findPendingApk() {
            List<LocalApkInfo> appInfoList;
            try {
                synchronized (apkInfos) {
                    appInfoList = new ArrayList<LocalApkInfo>(apkInfos.values());
                }
            } catch (Exception e) {
                appInfoList = new ArrayList<LocalApkInfo>();
            }
            for (int i = 0; i < appInfoList.size(); i++) {
                LocalApkInfo localApkInfo = appInfoList.get(i);
                String path = localApkInfo.getIconUrl();
                File file = new File(path);
                if (file.exists()) {
                    if (matchesPackage(localApkInfo)) {
                        return localApkInfo;
                    }
                } else {
                    apkInfos.remove(path);
                    apkCacheDirty = true;
                }
            }
            return null;
        }

        /**
         * An entry without a path is ignored. With auto-delete on, a toast names the app and
         * deleteApk removes the file and updates the lists; otherwise the prompt screen opens with
         * the name, size and path, using NEW_TASK because it starts from the application context.
         */
        private void promptInstall(LocalApkInfo localApkInfo) {
            if (!StringUtils.isEmpty(localApkInfo.getIconUrl())) {
                AppPrefs prefs = AppPrefs.getInstance(appContext);
                if (prefs.isPkgDelAuto()) {
                    String message = MarketApplication.getInstance().getString(2131559651, localApkInfo.getAppName());
                    MarketApplication.getInstance().showToastSafe(message, Toast.LENGTH_SHORT);

                    ImageLoader5.getInstance(appContext).deleteApk(
                            localApkInfo.getIconUrl());
                } else {
                    Intent inConformation = new Intent(appContext, MarketInstallPkgActivity.class);
                    inConformation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    inConformation.putExtra("name", localApkInfo.getAppName());
                    inConformation.putExtra("size", localApkInfo.getFileSize());
                    inConformation.putExtra("path", localApkInfo.getIconUrl());
                    appContext.startActivity(inConformation);
                }
            }
        }
    }
}
