/*
 * Maintains an in-memory index of APK files on device storage, grouped and sorted for observers,
 * and persists it in two cache files: a JSON list of parsed APK details and a text list of
 * directory modification times. A scan loads those caches, then either rechecks only directories
 * whose timestamp changed or walks the storage roots recursively, queueing unknown APKs for one
 * background loader whose results feed progress and group updates. The inner checker reuses the
 * walk after an install to find the matching local APK and delete it or offer its removal. Scans,
 * cache loads and saves coordinate through atomic flags and a shared file lock.
 */
package com.priravan.market.control;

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

import cn.ralrenex.market.R;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketInstallPkgActivity;
import com.priravan.market.util.BaseFileUtils;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with AppManager as a package observer in the constructor, so installs and removals
 * re-sort the list and may start the installed-APK check.
 */
public class LocalPackageManager implements AppManager.PackageObserver {

    /**
     * Singleton created lazily by getInstance and never reset.
     */
    private static LocalPackageManager mInstance;

    /**
     * Cache file names are appended to mCachePath with no separator, so that path has to end with
     * one.
     */
    private final String APK_CACHE = "LOCAL_PACKAGE_CACHE";
    /**
     * Read only as a fallback when APK_CACHE is absent; saves always go to APK_CACHE.
     */
    private final String OLD_APK_CACHE = "LOCAL_FILE_CACHE";
    private final String DIR_CACHE = "LOCAL_DIR_CACHE";
    /**
     * Probe file that checkDirLastModified creates or deletes to see whether the file system
     * updates directory timestamps.
     */
    private final String TEST_FILE = "TEST_FILE";
    // 扫 通知进度的时候，显示扫描缓存的进度是0-90 显示扫描sdcard进度对于的是0-100
    private final int PROGRESS_SCAN_CACHE = 90;
    /**
     * Range of the second cache pass over changed directories, stacked above PROGRESS_SCAN_CACHE
     * so it fills 90 to 100.
     */
    private final int PROGRESS_SCAN_CACHE_CHANGED = 10;
    /**
     * Full-walk progress scale, split evenly among the top-level directories in mRootPathDir.
     */
    private final int PROGRESS_SCAN_SDCARD = 100;
    // 扫描间隔时间要大于一个小时，表示上次扫描距离当前一个小时
    private final int SCAN_INTERVAL = 1000 * 60 * 60;
    /**
     * Serialises reading and writing of the cache files and the loaded/succeeded flags those steps
     * set.
     */
    private Object mFileLock = new Object();
    /**
     * Always the application context taken in getInstance.
     */
    private static Context mContext;
    private ApkAndDirFilter mApkAndDirFilter;
    /**
     * Directory path to its lastModified value at the last scan; the incremental scan relists a
     * directory whenever its current timestamp differs from this value.
     */
    private Map<String, Long> mDirMap;
    /**
     * APK path to parsed details; the map is concurrent, yet snapshot copies are still taken under
     * its monitor.
     */
    private Map<String, LocalApkInfo> mApkMap;
    private String mCachePath;
    private File mApkCacheFile;
    private File mOldApkCacheFile;
    private File mDirCacheFile;
    /**
     * True once the cache files have been read into memory for the current mount; cleared by
     * clearRamCache.
     */
    private boolean mIsLoadedCache = false;
    private boolean mIsLoadApkCacheSucceed = false;
    private boolean mIsLoadDirCacheSucceed = false;
    /**
     * True while a walk is producing paths; the loader thread keeps polling its queue until this
     * drops.
     */
    private AtomicBoolean mIsScanning = new AtomicBoolean(false);
    /**
     * Set around saveCache so isNeedSave can tell that a save is already under way during a scan.
     */
    private AtomicBoolean mIsSaving = new AtomicBoolean(false);
    /**
     * True while the loader thread is alive; scans busy-wait on it before sorting.
     */
    private AtomicBoolean mIsRunningToLoad = new AtomicBoolean(false);
    /**
     * Taken by compare-and-set so only one scan, the main one or the installed-package check, runs
     * at a time.
     */
    private AtomicBoolean mIsLock = new AtomicBoolean(false);
    /**
     * Whether progress is shown; when false, setProgress sends nothing and the loader skips live
     * per-APK regrouping.
     */
    private AtomicBoolean mRefreshProgress = new AtomicBoolean(false);

    // 记录上次发通知进度的时间 当两次时间大于10毫秒就发进度通知
    private long mLastNotifyTime = 0;

    /**
     * Last reported progress and path, kept so a re-requested progress bar can be shown at the
     * current point.
     */
    private int mProgress;
    private String mPath;
    /**
     * Checked between entries by every walk loop so stopScan ends it early; a stopped scan skips
     * its final save.
     */
    private AtomicBoolean mIsStopScan = new AtomicBoolean(false);
    /**
     * Set once sortForGroup has produced groups; until then per-APK updates are sent as one flat
     * group.
     */
    private AtomicBoolean mIsSorted = new AtomicBoolean(false);

    /**
     * FIFO of APK paths awaiting parsing, guarded by its own monitor; a path already queued is not
     * added again.
     */
    private List<String> mWillBeLoad;
    private List<LocalPackageObserver> mApkObs;
    /**
     * Grouped view shown to observers; changed only under its own monitor, and observers receive
     * copies.
     */
    private List<BaseGroupInfo<LocalApkInfo>> mSortedGroup;
    /**
     * Primary storage root; mAnotherSdPath is a second root found by getAnotherSdPath, or null.
     */
    private String mSdPath;
    private String mAnotherSdPath;

    // 是否需要保存文件夹缓存
    private boolean isNeedSaveDirCache = false;
    // 是否需要保存APK缓存
    private boolean isNeedSaveApkCache = false;

    /**
     * Created on the first install event that needs the check.
     */
    private DelInstalledPkg mDelPkg;

    /**
     * Top-level directories of both roots; their count is the denominator of full-walk progress.
     */
    private List<String> mRootPathDir;

    /**
     * Returns null if no instance exists yet and the given context is null.
     */
    public static synchronized LocalPackageManager getInstance(Context context) {

        if (mInstance == null && context != null) {
            mInstance = new LocalPackageManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private LocalPackageManager(Context context) {

        mContext = context;
        // initData has to run before registration, since package callbacks use the maps and lists
        // it creates.
        initData();
        startPackageObserver();
    }

    /**
     * Creates the shared collections and cache file handles, then, when storage permission is
     * granted and the privacy disclaimer is not showing, loads the caches on the executor so the
     * first scan finds them in memory.
     */
    private void initData() {

        mDirMap = new ConcurrentHashMap<String, Long>();
        mApkMap = new ConcurrentHashMap<String, LocalApkInfo>();
        mApkAndDirFilter = new ApkAndDirFilter();
        mCachePath = StorageUtils.getExternalCacheDirectory();
        mWillBeLoad = new ArrayList<String>();
        mApkObs = new ArrayList<LocalPackageObserver>();
        mSortedGroup = new ArrayList<BaseGroupInfo<LocalApkInfo>>();
        mRootPathDir = new ArrayList<String>();
        mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // isCardAvailable may notify observers, but none are registered yet here; when it fails
        // the cache file handles stay null and the is*Exists helpers create them on demand.
        if (isCardAvailable()) {
            FileUtils.createDirs(mCachePath);
            mApkCacheFile = new File(mCachePath + APK_CACHE);
            mOldApkCacheFile = new File(mCachePath + OLD_APK_CACHE);
            mDirCacheFile = new File(mCachePath + DIR_CACHE);
        }

        // 有存储权限且不处于隐私声明阶段时，后台加载缓存
        if (MarketApplication.sExternalStorageGrant && !SettingsManager.getInstance(mContext).isPrivacyDisclaimer()) {
            LocalControlTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    loadCache();
                }
            });
        }
    }

    /**
     * 扫描本地安装包
     *
     * @param forceShowProgress
     * @param resetRootPathDir  是否需要重新获取文件夹结构大小 用来算进度条
     * @param clearSelectState
     */
    public void scanLocalPackage(boolean forceShowProgress, boolean resetRootPathDir, boolean clearSelectState) {

        // Runs the whole scan on the calling thread. Without any storage it only reports an idle
        // state, after isCardAvailable has already cleared the memory cache and sent the unmount
        // notice.
        if (!isCardAvailable()) {
            notifyStateChanged(false);
            return;
        }
        // Only the thread that wins the lock scans; others reach the else branch, which at most
        // makes a running scan's progress visible.
        if (mIsLock.compareAndSet(false, true)) {
            SortDataManager.isChangeSelect = true;
            if (clearSelectState) {
                clearSelectedState();
            }
            mIsStopScan.set(false);
            notifyStateChanged(true);
            // Loads the caches on first use and otherwise only prunes vanished APKs and re-sorts,
            // so observers see cached results before the walk starts.
            loadCache();
            // Progress is shown when asked for or when no APK cache could be loaded, since the
            // list then starts empty.
            mRefreshProgress.set(forceShowProgress || !mIsLoadApkCacheSucceed);
            long lastScanedTime = DataPref.getInstance(mContext).getLastScanedTime();
            long currentTime = System.currentTimeMillis();
            boolean isTimeOut = currentTime - lastScanedTime > SCAN_INTERVAL;
            // The walk runs when progress is shown or the last scan is over an hour old; e.g. a
            // call 20 minutes after the previous scan, with a loaded cache and no forced progress,
            // just keeps the cached list.
            if (mRefreshProgress.get() || isTimeOut) {
                notifyProgressVisibleChanged(mRefreshProgress.get());
                mIsScanning.set(true);
                // Dirty flags are reset here; the walk sets them again only when it changes the
                // maps.
                isNeedSaveDirCache = false;
                isNeedSaveApkCache = false;
                // With a loaded directory cache, only directories whose timestamp changed are
                // listed again; otherwise both roots are walked fully and the root list used for
                // progress is rebuilt first.
                if (mIsLoadDirCacheSucceed && !resetRootPathDir) {
                    listApkFromCache();
                } else {
                    getAnotherSdPath();
                    resetRootPathDir();
                    listApkFromPath(mSdPath, false, true);
                    if (!TextUtils.isEmpty(mAnotherSdPath)) {
                        listApkFromPath(mAnotherSdPath, false, true);
                    }
                }

                DataPref.getInstance(mContext).setLastScanedTime(System.currentTimeMillis());
                // Dropping this flag lets the loader thread exit once its queue is empty, and the
                // loop below waits for that, so the sort includes every queued APK.
                mIsScanning.set(false);
                while (mIsRunningToLoad.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LogUtils.e(e);
                    }
                }
                sortApk();
                // Hides progress only if it was shown, avoiding a redundant notification.
                if (mRefreshProgress.compareAndSet(true, false)) {
                    notifyProgressVisibleChanged(mRefreshProgress.get());
                }
                if (!mIsStopScan.get()) {
                    saveCache();
                }
            }
            mPath = "";
            mProgress = 0;
            notifyStateChanged(false);
            mIsLock.set(false);
        } else if (forceShowProgress &&
            (mRefreshProgress.compareAndSet(false, true) || mRefreshProgress.get())
            && mIsScanning.get()) {
            // Reached while another scan holds the lock. With forceShowProgress the middle test
            // sets mRefreshProgress to true and always passes, so a running walk starts reporting
            // progress, and the last group counts and progress are replayed at once.
            LogUtils.i("==  如果已经在扫描，只是进度条不可见，这个时候按重新扫描，让进度条可见");
            notifyProgressVisibleChanged(true);
            notifyStateChanged(true);
            if (mSortedGroup != null && mSortedGroup.size() > 0 && mSortedGroup.get(0).getItems().size() > 0) {
                notifyApkCountChanged();
            }
            notifyProgressChanged(mProgress, mPath);
        }
    }

    /**
     * Finds a second storage root from the two paths StorageUtils reports, comparing them with the
     * primary root plus a trailing slash. If one contains the other and the contained one is the
     * primary, there is no separate card; otherwise the path that is not the primary is taken.
     * E.g. {"/storage/emulated/0/", "/storage/sdcard1/"} with primary "/storage/emulated/0" gives
     * "/storage/sdcard1/". Any exception, such as from a null entry, leaves null.
     */
    private void getAnotherSdPath() {

        mAnotherSdPath = null;
        if (VersionUtils.hasIceCremaSandwich()) {
            String[] result = StorageUtils.getStoragePath(mContext.getSystemService(Context.STORAGE_SERVICE));
            LogUtils.i("===== sdcardPath:" + result[0] + " internalPath:" + result[1] + " mSdPath:" + mSdPath + " ExternalStorageDirectory:" + StorageUtils.getExternalStorageDirectory());
            try {
                // 有的机型第一个路径是外置sd卡，有的是第二个
                if ((result[0].contains(result[1]) && result[1].equals(mSdPath + "/"))
                    || (result[1].contains(result[0]) && result[0].equals(mSdPath + "/"))) {
                    mAnotherSdPath = null;
                } else if (result[0].equals(mSdPath + "/")) {
                    mAnotherSdPath = result[1];
                } else if (result[1].equals(mSdPath + "/")) {
                    mAnotherSdPath = result[0];
                }
            } catch (Exception e) {
                mAnotherSdPath = null;
            }
        }
        LogUtils.i("===== sdcardPath mAnotherSdPath:" + mAnotherSdPath);
    }

    private boolean isSDCardAvailable() {

        if (!StorageUtils.isSDCardAvailable() && !TextUtils.isEmpty(mSdPath)) {
            clearRamCache();
            notifySDUnmounted();
            return false;
        } else {
            return true;
        }
    }

    /**
     * On API 14 and later storage counts as available if either reported path is non-null; earlier
     * versions ask StorageUtils about the card. When unavailable it also clears the in-memory
     * caches and notifies observers, so every caller triggers that side effect.
     */
    private boolean isCardAvailable() {

        if (VersionUtils.hasIceCremaSandwich()) {
            String[] result = StorageUtils.getStoragePath(mContext.getSystemService(Context.STORAGE_SERVICE));
            if (result[0] != null || result[1] != null) {
                return true;
            } else {
                clearRamCache();
                notifySDUnmounted();
                return false;
            }
        } else {
            if (!StorageUtils.isSDCardAvailable() && !TextUtils.isEmpty(mSdPath)) {
                clearRamCache();
                notifySDUnmounted();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only sets the stop flag; walks return at their next check, and a re-sort is posted so
     * observers get whatever was found so far.
     */
    public void stopScan() {

        mIsStopScan.set(true);
        LocalControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                sortApk();
            }
        });
    }

    /**
     * Forgets both maps and the load flags, so the next loadCache rereads the cache files.
     */
    private void clearRamCache() {

        mIsLoadedCache = false;
        mIsLoadApkCacheSucceed = false;
        mIsLoadDirCacheSucceed = false;
        if (mDirMap != null) {
            mDirMap.clear();
        }
        if (mApkMap != null) {
            mApkMap.clear();
        }
    }

    /**
     * Returns true only if creating or deleting a probe file changes the cache directory's
     * lastModified. The directory cache relies on directory timestamps changing when entries are
     * added or removed; where they do not, the directory cache is neither loaded nor saved and
     * scans use full walks. Each call toggles the probe, so repeated calls keep producing a
     * change.
     */
    private boolean checkDirLastModified() {

        File tf;
        boolean result = false;
        try {
            tf = new File(mCachePath);
            if (tf.exists() && tf.isDirectory()) {
                long time = tf.lastModified();
                File test = new File(mCachePath + TEST_FILE);
                if (test.exists()) {
                    result = test.delete();
                } else {
                    result = test.createNewFile();
                }
                if (result) {
                    result = time == tf.lastModified() ? false : true;
                }
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }

        return result;
    }

    // 检查APK文件是否存在 如果不存在 过滤掉
    private void checkApkIsExist() {

        List<LocalApkInfo> apks;
        try {
            // Works on a snapshot; each missing file is removed from the live map and marks the
            // APK cache dirty.
            synchronized (mApkMap) {
                apks = new ArrayList<LocalApkInfo>(mApkMap.values());
            }
        } catch (Exception e) {
            apks = new ArrayList<LocalApkInfo>();
        }

        for (int i = 0; i < apks.size(); i++) {
            String path = apks.get(i).getApkPath();
            File file = new File(path);
            LogUtils.i("checkApkIsExist apkPath:" + path + " file.exists():" + file.exists());
            if (!file.exists()) {
                mApkMap.remove(path);
                isNeedSaveApkCache = true;
            }
        }

    }

    /**
     * Handles are created lazily because initData skips them when storage is missing at startup.
     */
    private boolean isApkCacheExists() {

        if (mApkCacheFile == null) {
            mApkCacheFile = new File(mCachePath + APK_CACHE);
        }
        return mApkCacheFile.exists() && mApkCacheFile.isFile();
    }

    private boolean isOldApkCacheExists() {

        if (mOldApkCacheFile == null) {
            mOldApkCacheFile = new File(mCachePath + OLD_APK_CACHE);
        }
        return mOldApkCacheFile.exists() && mOldApkCacheFile.isFile();
    }

    private boolean isDirCacheExists() {

        if (mDirCacheFile == null) {
            mDirCacheFile = new File(mCachePath + DIR_CACHE);
        }
        return mDirCacheFile.exists() && mDirCacheFile.isFile();
    }

    /**
     * Recreates an empty APK cache file, deleting any existing one; returns false if creation
     * fails, in which case saveCache skips writing.
     */
    private boolean createApkCache() {

        boolean result = true;
        if (mApkCacheFile == null) {
            mApkCacheFile = new File(mCachePath + APK_CACHE);
        }
        try {
            if (mApkCacheFile.exists()) {
                mApkCacheFile.delete();
            }
            result = mApkCacheFile.createNewFile();
        } catch (IOException e) {
            result = false;
            LogUtils.e(e);
        }
        return result;
    }

    private boolean createDirCache() {

        boolean result = true;
        if (mDirCacheFile == null) {
            mDirCacheFile = new File(mCachePath + DIR_CACHE);
        }
        try {
            if (mDirCacheFile.exists()) {
                mDirCacheFile.delete();
            }
            result = mDirCacheFile.createNewFile();
        } catch (IOException e) {
            result = false;
            LogUtils.e(e);
        }
        return result;
    }

    /**
     * Reads the cache files once per mount: the APK cache, or the older file if the new one is
     * missing, then the directory cache only if the APK cache loaded and directory timestamps are
     * reliable. mIsLoadDirCacheSucceed needs at least one directory entry. Later calls only prune
     * vanished APKs and re-sort, unless a stop was requested.
     */
    private void loadCache() {

        synchronized (mFileLock) {

            // 以前从来没有加载过缓存 从文件读取缓存，新缓存不存在时读取旧缓存
            if (!mIsLoadedCache) {
                // Starts from empty maps so an earlier partial load cannot mix with this one.
                clearRamCache();
                if (isApkCacheExists()) {
                    mIsLoadApkCacheSucceed = loadApkCache(mApkCacheFile);
                } else if (isOldApkCacheExists()) {
                    mIsLoadApkCacheSucceed = loadApkCache(mOldApkCacheFile);
                } else {
                    mIsLoadApkCacheSucceed = false;
                }
                if (mIsLoadApkCacheSucceed) {
                    if (checkDirLastModified() && isDirCacheExists()) {
                        loadDirCache();
                    }
                    if (mDirMap != null && mDirMap.size() > 0) {
                        mIsLoadDirCacheSucceed = true;
                    }
                }
                mIsLoadedCache = true;
            }

            if (!mIsStopScan.get()) {
                checkApkIsExist();
                sortApk();
            }
        }
    }

    /**
     * Parses the APK cache: a JSON object whose "DATA" value is an array of nine-element arrays
     * (path, name, package, version name, version code, size, head letter, create time, damaged
     * flag), the order saveApkCache writes. Entries whose file is gone are skipped. An empty file
     * or empty data counts as success with nothing loaded; any parse error clears the map, deletes
     * the file and returns false so the next scan rebuilds it.
     */
    private boolean loadApkCache(File file) {
        FileReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new FileReader(file);
            char[] tmp = new char[4096];
            int len;
            while ((len = reader.read(tmp)) != -1) {
                sb.append(tmp, 0, len);
            }

            final String cache = sb.toString();
            if (StringUtils.isEmpty(cache)) {
                return true;
            }
            JSONObject obj = new JSONObject(cache);
            // getString returns the array's JSON text, which is parsed again below.
            String data = obj.getString("DATA");
            if (StringUtils.isEmpty(data) || "null".equals(data)) {
                return true;
            }
            JSONArray apks = new JSONArray(data);

            // When the stored cache version is below 5210, head letters saved as "#" are
            // recomputed from the app name, and the cache is marked dirty if that yields a
            // different first character.
            final int lastVersionCode = DataPref.getInstance(mContext).getLowerPackageCacheVersion();
            final boolean isLowerVersionNeedLoadCache = lastVersionCode < 5210;

            for (int i = 0; i < apks.length(); i++) {
                JSONArray apk = apks.getJSONArray(i);
                final String path = apk.optString(0);
                if (path != null && FileUtils.exists(path)) {
                    LocalApkInfo info = new LocalApkInfo();
                    info.setApkPath(path);
                    info.setAppName(apk.optString(1));
                    info.setPackageName(apk.optString(2));
                    info.setAppVersionName(apk.optString(3));
                    info.setAppVersionCode(apk.optInt(4));
                    info.setAppSize(apk.optInt(5));
                    String headLetter = apk.optString(6);
                    LogUtils.i(" AppName" + apk.optString(1) + " headLetter:" + headLetter + " isLowerVersionNeedLoadCache" + isLowerVersionNeedLoadCache);
                    // 缓存版本低于5210时，首字母为#的重新解析一次
                    if (isLowerVersionNeedLoadCache && headLetter.startsWith("#")) {
                        headLetter = StringUtils.getHeaderLetters(apk.optString(1), true, null);
                        LogUtils.i(" AppName" + apk.optString(1) + " headLetter222:" + headLetter + " isLowerVersionNeedLoadCache" + isLowerVersionNeedLoadCache);
                        if (!headLetter.startsWith("#")) {
                            isNeedSaveApkCache = true;
                        }
                    }
                    info.setHeadLetter(headLetter);
                    info.setCreateTime(apk.optLong(7));
                    info.setIsDamage(apk.optBoolean(8));
                    mApkMap.put(info.getApkPath(), info);

                }

            }
            // After such a load the stored version is set to this build's version code, and
            // isNeedSave writes the cache now if any head letter changed; this re-enters mFileLock
            // on the same thread.
            if (isLowerVersionNeedLoadCache) {
                int versionCode = MarketApplication.getVersionCode();
                // 更新记录的 当前软件的versionCode
                DataPref.getInstance(mContext).setLowerPackageCacheVersion(versionCode);
                // 需要马上写个缓存
                isNeedSave();
            }
        } catch (Exception e) {
            mApkMap.clear();
            file.delete();
            LogUtils.e(e);
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        return true;
    }

    /**
     * Reads "path:time" lines into mDirMap; a line that splits into other than two parts, such as
     * a path containing a colon, is skipped. Any read or number error clears the map and deletes
     * the file. Loaded entries mark the directory cache dirty so it is rewritten at the next save.
     */
    private boolean loadDirCache() {

        BufferedReader reader = null;
        boolean result = true;
        try {
            reader = new BufferedReader(new FileReader(mDirCacheFile));
            String tmp;
            String[] data;
            while ((tmp = reader.readLine()) != null) {
                data = tmp.split(":");
                if (data.length == 2) {
                    mDirMap.put(data[0], Long.valueOf(data[1]));
                    isNeedSaveDirCache = true;
                }
            }
        } catch (Exception e) {
            mDirMap.clear();
            mDirCacheFile.delete();
            result = false;
            LogUtils.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        return result;
    }

    /**
     * Writes only the caches whose dirty flag is set, creating missing files first; the directory
     * cache is also skipped when checkDirLastModified reports unreliable timestamps. After
     * writing, each cache is marked as loaded so the next scan can use it.
     */
    private void saveCache() {

        mIsSaving.set(true);
        synchronized (mFileLock) {
            if (isNeedSaveApkCache && (isApkCacheExists() || createApkCache())) {
                saveApkCache();
                mIsLoadApkCacheSucceed = true;
                isNeedSaveApkCache = false;
            }
            if (isNeedSaveDirCache && checkDirLastModified() && (isDirCacheExists() || createDirCache())) {
                saveDirCache();
                mIsLoadDirCacheSucceed = true;
                isNeedSaveDirCache = false;
            }
        }
        mIsSaving.set(false);
    }

    /**
     * Serialises a snapshot of mApkMap in the nine-field order loadApkCache expects; errors while
     * writing are only logged.
     */
    private void saveApkCache() {

        FileWriter writer = null;
        try {
            writer = new FileWriter(mApkCacheFile);
            JSONObject obj = new JSONObject();
            JSONArray data = new JSONArray();
            JSONArray apk;
            List<LocalApkInfo> apks;
            synchronized (mApkMap) {
                apks = new ArrayList<LocalApkInfo>(mApkMap.values());
            }
            LocalApkInfo info;
            for (int i = 0; i < apks.size(); i++) {
                info = apks.get(i);
                apk = new JSONArray();
                apk.put(0, info.getApkPath());
                apk.put(1, info.getAppName());
                apk.put(2, info.getPackageName());
                apk.put(3, info.getAppVersionName());
                apk.put(4, info.getAppVersionCode());
                apk.put(5, info.getAppSize());
                apk.put(6, info.getHeadLetter());
                apk.put(7, info.getCreateTime());
                apk.put(8, info.getIsDamage());
                data.put(apk);
            }
            obj.put("DATA", data);
            writer.write(obj.toString());
            writer.flush();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Writes one "path:time" line per directory with CRLF endings, flushing every 1000 lines so a
     * large map is never held as one string; e.g. 2500 directories go out as 1000, 1000 and 500
     * lines.
     */
    private void saveDirCache() {

        FileWriter writer = null;
        try {
            writer = new FileWriter(mDirCacheFile);
            Map<String, Long> map;
            synchronized(mDirMap){
                map = new HashMap<String, Long>(mDirMap);
            }
            Set<Map.Entry<String, Long>> entry = map.entrySet();
            StringBuilder build = new StringBuilder();
            String path;
            long time;
            int count = 0;
            for (Map.Entry<String, Long> ent : entry) {
                path = ent.getKey();
                time = ent.getValue();
                build.append(path);
                build.append(":");
                build.append(time);
                build.append("\r\n");
                count++;
                if (count == 1000) {
                    count = 0;
                    writer.write(build.toString());
                    writer.flush();
                    build.setLength(0);
                }
            }
            writer.write(build.toString());
            writer.flush();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Incremental scan from the directory cache. The first pass compares each cached directory's
     * current lastModified with the stored one (progress 0 to 90), collecting changed and vanished
     * ones; vanished entries are then dropped, and each changed directory gets its stored time
     * refreshed and is listed again (progress 90 to 100). With loadApkInfo false the same walk
     * feeds the installed-package check instead of the loader.
     */
    private void listApkFromCache(boolean loadApkInfo) {

        List<String> dirList = new ArrayList<String>();
        List<String> deleteList = new ArrayList<String>();
        int dirCicle = 0;
        int dirTotal;

        // The primary root is always included; -1 differs from any real timestamp, so a newly
        // added root is listed in the second pass.
        if (mDirMap.get(mSdPath) == null) {
            mDirMap.put(mSdPath, -1L);
            isNeedSaveDirCache = true;
        }
        File file = new File(mSdPath);
        // A root reporting 0 or -1 has no usable timestamp and could never look changed, so it is
        // listed directly.
        if (file.exists() && (file.lastModified() == 0 || file.lastModified() == -1)) {
            listApkFromFile(file, loadApkInfo);
        }

        Map<String, Long> map;
        // Iterates a copy because the later steps add and remove mDirMap entries.
        synchronized(mDirMap){
           map = new HashMap<String, Long>(mDirMap);
        }
        dirTotal = map.size();
        for (Map.Entry<String, Long> dirMap : map.entrySet()) {
            if (mIsStopScan.get()) {
                return;
            }
            File dirFile = new File(dirMap.getKey());
            if (loadApkInfo) {
                dirCicle++;
                // E.g. the 45th of 90 directories reports 0 + 45/90 × 90 = 45.
                setProgress(dirFile.getPath(), dirCicle, dirTotal, PROGRESS_SCAN_CACHE, 0);
            }
            if (dirFile.exists()) {
                if (dirFile.lastModified() != dirMap.getValue()) {
                    dirList.add(dirMap.getKey());
                }
            } else {
                deleteList.add(dirMap.getKey());
            }
        }
        for (String dir : deleteList) {
            if (mIsStopScan.get()) {
                return;
            }
            mDirMap.remove(dir);
            isNeedSaveDirCache = true;
        }
        dirCicle = 0;
        dirTotal = dirList.size();
        for (String dir : dirList) {
            if (mIsStopScan.get()) {
                return;
            }
            file = new File(dir);
            if (loadApkInfo) {
                dirCicle++;
                // E.g. the 3rd of 6 changed directories reports 90 + 3/6 × 10 = 95.
                setProgress(file.getPath(), dirCicle, dirTotal, PROGRESS_SCAN_CACHE_CHANGED, PROGRESS_SCAN_CACHE);
            }
            mDirMap.put(dir, file.lastModified());
            isNeedSaveDirCache = true;
            listApkFromFile(file, loadApkInfo);
        }
    }

    private void listApkFromCache() {

        listApkFromCache(true);
    }

    /**
     * Lists one directory level. Subdirectories already in mDirMap are skipped because their own
     * entry is checked by timestamp; unknown ones are walked fully. Unknown APK files go to the
     * loader queue, or to the installed-package check when loadApkInfo is false. Relative paths
     * and unlistable directories are ignored.
     */
    private void listApkFromFile(File file, boolean loadApkInfo) {

        if (!file.isAbsolute()) {
            return;
        }
        File[] files = file.listFiles(mApkAndDirFilter);
        if (files == null) {
            return;
        }
        String path;
        for (int i = 0; i < files.length; i++) {
            if (mIsStopScan.get()) {
                return;
            }
            path = files[i].getPath();
            if (files[i].isDirectory()) {
                // 如果文件夹和map中的相等，那么这个文件夹下面的APK肯定没有发生过变化
                if (mDirMap.get(path) == null) {
                    listApkFromPath(path, true, loadApkInfo);
                }
            } else {
                if (mApkMap.get(path) == null) {
                    if (loadApkInfo) {
                        findOneApk(path);
                    } else {
                        mDelPkg.compareFile(path);
                    }
                }
            }
        }
    }

    /**
     * Full recursive walk. Each directory's current lastModified is recorded before its entries
     * are read, so a file added during the walk still makes the timestamp differ at the next
     * incremental scan. The incremental scan passes isCache true, which suppresses per-entry
     * progress there.
     */
    private void listApkFromPath(String path, boolean isCache, boolean loadApkInfo) {

        try {
            File file = new File(path);
            mDirMap.put(file.getPath(), file.lastModified());
            isNeedSaveDirCache = true;
            File[] files = file.listFiles(mApkAndDirFilter);
            if (files != null) {
                String tmpPath = null;
                for (int i = 0; i < files.length; i++) {
                    if (mIsStopScan.get()) {
                        return;
                    }
                    tmpPath = files[i].getPath();
                    if (files[i].isDirectory()) {
                        listApkFromPath(tmpPath, isCache, loadApkInfo);
                    } else {
                        if (mApkMap.get(tmpPath) == null) {
                            if (loadApkInfo) {
                                findOneApk(tmpPath);
                            } else {
                                mDelPkg.compareFile(tmpPath);
                            }
                        }
                    }
                    // Progress is reported after every entry, throttled by isNeedNotify.
                    if (!isCache && loadApkInfo) {
                        setProgress(tmpPath);
                    }
                }
            }
        } catch (Exception e) {
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    /**
     * Collects the top-level directories of both roots; setProgress maps a path to its position in
     * this list.
     */
    private void resetRootPathDir() {

        File[] files = new File(mSdPath).listFiles(mApkAndDirFilter);
        List<String> list = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    list.add(files[i].getPath());
                }
            }
        }
        if (!TextUtils.isEmpty(mAnotherSdPath)) {
            files = new File(mAnotherSdPath).listFiles(mApkAndDirFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        list.add(files[i].getPath());
                    }
                }
            }
        }
        synchronized (mRootPathDir) {
            mRootPathDir.clear();
            mRootPathDir.addAll(list);
        }
    }

    /**
     * Queues a path once and starts the loader if none is running; the compare-and-set keeps at
     * most one loader alive.
     */
    private void findOneApk(String path) {

        int count;
        synchronized (mWillBeLoad) {
            if (!mWillBeLoad.contains(path)) {
                mWillBeLoad.add(path);
            }
            count = mWillBeLoad.size();
        }
        if (count > 0 && mIsRunningToLoad.compareAndSet(false, true)) {
            startThreadToLoadApkInfo();
        }
    }

    /**
     * Loader loop on the executor: takes paths from the queue head and parses them. On an empty
     * queue it sleeps 10 ms and retries while a walk is still producing paths, and exits once
     * mIsScanning is false, clearing mIsRunningToLoad so the waiting scan continues. Parsed APKs
     * enter mApkMap and mark the cache dirty; with progress visible each is also merged into the
     * sorted groups at once.
     */
    private void startThreadToLoadApkInfo() {

        LocalControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {


                boolean empty;
                String path;
                while (true) {
                    synchronized (mWillBeLoad) {
                        empty = false;
                        path = null;
                        if (mWillBeLoad.size() > 0) {
                            path = mWillBeLoad.remove(0);
                        } else {
                            empty = true;
                        }
                    }
                    if (empty) {
                        if (!mIsScanning.get())
                            break;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtils.e(e);
                        }
                        continue;
                    }
                    if (path != null && !"".equals(path.trim())) {
                        LocalApkInfo apkInfo = mApkMap.get(path);
                        // A cached entry that is already complete is not parsed again.
                        if (apkInfo == null || !apkInfo.isAllInfoLoaded()) {
                            apkInfo = loadApkInfo(path);
                        }
                        if (apkInfo != null) {
                            mApkMap.put(path, apkInfo);
                            isNeedSaveApkCache = true;
                            if (mRefreshProgress.get()) {
                                sortOneApk(apkInfo);
                            }
                        }
                    }
                }
                mIsRunningToLoad.set(false);
            }
        });

    }

    /**
     * Builds full details for one APK file: size and mtime from the file, version and package from
     * the platform's archive parser, and the display label from showUninstallAPKIcon. A file the
     * platform cannot parse is kept as damaged, named after its file name, with an unknown version
     * and blank package. Returns null for a missing or non-APK path, when the label lookup fails,
     * or when any step throws before the info is marked complete.
     */
    private LocalApkInfo loadApkInfo(String path) {

        LocalApkInfo info = new LocalApkInfo();
        LogUtils.i("loadApkInfo FileUtils.exists(path):" + FileUtils.exists(path) + " path:" + path);
        if (FileUtils.exists(path) && isApkPath(path)) {
            try {
                info.setApkPath(path);

                File tmpFile = new File(path);
                info.setAppSize(tmpFile.length());
                info.setCreateTime(tmpFile.lastModified());

                PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(info.getApkPath(), PackageManager.GET_ACTIVITIES);

                if (packageInfo != null) {
                    info.setAppVersionCode(packageInfo.versionCode);
                    if (packageInfo.versionName != null) {
                        info.setAppVersionName(packageInfo.versionName);
                    } else {
                        info.setAppVersionName("new");
                    }
                    info.setPackageName(packageInfo.packageName);
                    info.setAppName(packageInfo.packageName);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    info.setAppInfo(appInfo);

                    if (appInfo != null) {
                        // Points the archive's application info at the file itself, which the
                        // platform needs before resources such as the label or icon can be read
                        // from an uninstalled APK.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        final Object apkInfo = showUninstallAPKIcon(mContext, path, false);
                        if (!(apkInfo instanceof LocalApkInfo)) {
                            return null;
                        } else {
                            info.setAppName(((LocalApkInfo) apkInfo).getAppName());
                        }
                    }

                    info.setIsDamage(false);

                } else {
                    info.setAppName(BaseFileUtils.getPureFilenameFromFullName(path));
                    info.setAppVersionName(mContext.getString(R.string.unknown));
                    info.setPackageName(StringFormatUtils.BLANK_STRING);
                    info.setIsDamage(true);
                }

                // Head letters come from at most the first four characters of the trimmed name;
                // e.g. "Calculator" uses "Calc", "Map" uses all three.
                int headLetterLength;
                if (info.getAppName().trim().length() <= 4) {
                    headLetterLength = info.getAppName().trim().length();
                } else {
                    headLetterLength = 4;
                }
                info.setHeadLetter(
                    StringUtils.getHeaderLetters(info.getAppName().trim().substring(0, headLetterLength), true, null));
                info.setAllInfoLoaded(true);
            } catch (Exception e) {
                LogUtils.e(e);
            }

            if (info.isAllInfoLoaded()) {
                return info;
            }
        }

        return null;
    }

    /**
     * Linear search of a snapshot for an APK with the same aid and version code; returns the first
     * match or null.
     */
    public LocalApkInfo checkApkWithAppInfo(AppInfo appInfo) {

        List<LocalApkInfo> apks;
        synchronized (mApkMap) {
            apks = new ArrayList<LocalApkInfo>(mApkMap.values());
        }
        if (apks.size() > 0) {
            for (LocalApkInfo info : apks) {
                if (info.getAid() == appInfo.getAid() && info.getAppVersionCode() == appInfo.getAppVersionCode()) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Parses an APK through the platform's hidden package parser via reflection, choosing the
     * constructor and parsePackage signature by API level, then builds a Resources object over the
     * APK with this context's display metrics and configuration. With loadIcon it returns the icon
     * Drawable or null; otherwise a LocalApkInfo with label, version code, version name and
     * package name, or null on any failure. Callers have to check the returned type.
     */
    public static Object showUninstallAPKIcon(Context context, String apkPath, boolean loadIcon) {

        String PATH_PackageParser = "android.content.pm.PackageParser";
        try {
            // 这是一个Package 解析器, 负责获取apk信息
            Object pkgParser;
            Class<?> pkgParserCls;
            pkgParserCls = Class.forName(PATH_PackageParser);
            // 构造函数反射
            Constructor<?> pkgParser_Constructor;
            Method method_ParsePackage;
            if (VersionUtils.hasLollipop()) {
                pkgParser_Constructor = pkgParserCls.getConstructor();
                pkgParser = pkgParser_Constructor.newInstance();
                method_ParsePackage =
                    pkgParserCls.getDeclaredMethod("parsePackage", new Class[]{File.class, int.class});
                method_ParsePackage.setAccessible(true);
                // The parser variable now holds the parsed package object, whose fields are read
                // below.
                pkgParser = method_ParsePackage.invoke(pkgParser, new Object[]{new File(apkPath), 0});
            } else {
                pkgParser_Constructor = pkgParserCls.getConstructor(new Class[]{String.class});

                pkgParser = pkgParser_Constructor.newInstance(apkPath);
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();
                method_ParsePackage =
                    pkgParserCls.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class,
                        DisplayMetrics.class, int.class});
                pkgParser = method_ParsePackage.invoke(pkgParser,
                    new Object[]{new File(apkPath), apkPath, displayMetrics, 0});
            }
            if (pkgParser == null) {
                return null;
            }
            if (pkgParser.getClass() == null) {
                return null;
            }
            // 应用程序信息包
            ApplicationInfo info = (ApplicationInfo) pkgParser.getClass().getDeclaredField("applicationInfo").get(
                pkgParser);

            String assetPath = apkPath;
            // 通过反射AssetManager的构造函数来创建它的实例
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Constructor<?> assetMagCst = assetMagCls.getConstructor((Class[]) null);
            Object assetMag = assetMagCst.newInstance((Object[]) null);
            // 反射assetMag_addAssetPath方法
            Method assetMag_addAssetPath =
                assetMagCls.getDeclaredMethod("addAssetPath", new Class[]{String.class});
            assetMag_addAssetPath.invoke(assetMag, assetPath);
            Class<?> resCls = Resources.class;
            // 反射Resources的构造函数
            Constructor<?> resCst = resCls.getConstructor(new Class[]{assetMag.getClass(),
                context.getResources().getDisplayMetrics().getClass(),
                context.getResources().getConfiguration().getClass()});
            // 创建出Resources, 用来获取apk中的资源(图片 文本等等)
            Resources res = (Resources) resCst.newInstance(new Object[]{assetMag,
                context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()});
            // The icon is also saved as a PNG under the manage directory, named by the path's hash
            // code followed by the file's mtime; deleteApk builds the same name to remove it. The
            // image is written to a .tmp file and then renamed, so a partly written file never
            // carries the final name.
            if (loadIcon) {
                if (info.icon != 0) {
                    try {
                        File file = new File(apkPath);
                        String cacheName = String.valueOf(apkPath.hashCode()) + file.lastModified();
                        Drawable apkIcon = res.getDrawable(info.icon);
                        File tempFile =
                            new File(StorageUtils.getManageDirectory(context) + cacheName + ".tmp");
                        if (apkIcon != null && !tempFile.exists()) {
                            FileOutputStream fout = new FileOutputStream(tempFile);
                            try {
                                // A drawable that is not a BitmapDrawable throws here; the
                                // exception is caught below and null is returned.
                                Bitmap bitmap = ((BitmapDrawable) apkIcon).getBitmap();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                            } finally {
                                fout.close();
                            }
                            tempFile.renameTo(new File(StorageUtils.getManageDirectory(context)
                                + cacheName));
                        }
                        return apkIcon;
                    } catch (OutOfMemoryError e) {
                        LogUtils.e(e);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                return null;
            }

            LocalApkInfo apkInfo = new LocalApkInfo();
            CharSequence label = null;
            if (info.labelRes != 0) {
                label = res.getText(info.labelRes);
            }
            // The label falls back from the localized resource to the non-localized label and then
            // to the package name.
            if (label == null) {
                label = (info.nonLocalizedLabel != null) ? info.nonLocalizedLabel : info.packageName;
            }
            apkInfo.setAppName(label.toString());
            int version = (Integer) pkgParser.getClass().getDeclaredField("mVersionCode").get(pkgParser);
            String versionName = (String) pkgParser.getClass().getDeclaredField("mVersionName").get(pkgParser);
            apkInfo.setAppVersionCode(version);
            apkInfo.setAppVersionName(versionName);
            apkInfo.setPackageName(info.packageName);
            return apkInfo;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * Maps step cycle of total onto a band of width max starting at add; sent only while progress
     * is visible and at most once per 10 ms.
     */
    private void setProgress(String path, int cycle, int total, int max, int add) {

        if (mRefreshProgress.get() && isNeedNotify()) {
            int progress = add + (int) ((float) cycle / total * max);
            notifyProgressChanged(progress, path);
        }
    }

    /**
     * Full-walk progress by top-level directory: a path under the i-th listed directory reports (i
     * + 1) / count × 100, e.g. the 3rd of 8 gives 37. Paths outside every listed directory, such
     * as files directly at a root, send nothing.
     */
    private void setProgress(String path) {

        if (mRefreshProgress.get() && isNeedNotify()) {
            int mCount = mRootPathDir.size();
            for (int i = 0; i < mCount; i++) {
                if (path.startsWith(mRootPathDir.get(i) + "/")) {
                    int progress = (int) ((float) (i + 1) / mCount * PROGRESS_SCAN_SDCARD);
                    notifyProgressChanged(progress, path);
                    return;
                }
            }
        }
    }

    /**
     * Throttle shared by both setProgress forms; mLastNotifyTime moves only when a notification is
     * allowed.
     */
    private boolean isNeedNotify() {

        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastNotifyTime > 10) {
            mLastNotifyTime = currentTime;
            return true;
        } else {
            return false;
        }
    }

    // 对单个新加入的APK进行扫描添加
    private void sortOneApk(LocalApkInfo apkInfo) {

        // Merges one APK into the current groups instead of re-sorting everything. It groups the
        // APK alone with the current sort mode and adds it to the group that equals reports as the
        // same; otherwise it appends that new group and re-sorts the group list: by name for mode
        // 0, by tag descending for mode 2, by tag ascending otherwise. Observers then get a copy.
        // Before the first full sort a single flat group is sent instead.
        if (mIsSorted.get()) {
            final int currentSortBy = DataPref.getInstance(mContext).getCurrentApkSortBy();

            List<LocalApkInfo> appList = new ArrayList<LocalApkInfo>();
            appList.add(apkInfo);

            List<BaseGroupInfo<LocalApkInfo>> newInfoList = sortForGroup(currentSortBy, appList);
            if (newInfoList != null && newInfoList.size() > 0) {
                BaseGroupInfo<LocalApkInfo> info = newInfoList.get(0);
                synchronized (mSortedGroup) {
                    if (mSortedGroup.size() == 0) {
                        mSortedGroup.add(info);
                    } else {
                        boolean isFind = false;
                        BaseGroupInfo<LocalApkInfo> tmpGroupInfo;
                        for (int i = 0; i < mSortedGroup.size(); i++) {
                            tmpGroupInfo = mSortedGroup.get(i);
                            try {
                                if (info.equals(tmpGroupInfo)) {
                                    tmpGroupInfo.addInfo(info.getItems().get(0), -1);
                                    // Two passes with the static mode set to 5 and then 0:
                                    // Collections.sort is stable, so the mode-0 pass decides the
                                    // final order and items it ranks equal keep their mode-5
                                    // order. The mode is left at 0.
                                    LocalPackageManager.setCurrentSoryBy(5);
                                    Collections.sort(tmpGroupInfo.getItems());
                                    LocalPackageManager.setCurrentSoryBy(0);
                                    Collections.sort(tmpGroupInfo.getItems());
                                    isFind = true;
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        if (!isFind) {
                            mSortedGroup.add(info);

                            Collections.sort(mSortedGroup, new Comparator<BaseGroupInfo<LocalApkInfo>>() {

                                @Override
                                public int compare(BaseGroupInfo<LocalApkInfo> o1, BaseGroupInfo<LocalApkInfo> o2) {
                                    // 0 按名称，2 按大小倒序，其余按tag升序
                                    if (currentSortBy == 0) {
                                        return o1.getGroupName().compareToIgnoreCase(o2.getGroupName());
                                    } else if (currentSortBy == 2) {
                                        return -(o1.getTag() - o2.getTag());
                                    } else {
                                        return o1.getTag() - o2.getTag();
                                    }
                                }
                            });
                        }
                    }
                }
                notifyApkCountChanged(new ArrayList<BaseGroupInfo<LocalApkInfo>>(mSortedGroup));
            }
        } else {
            notifyApkCountChanged(createNotSortGroup());
        }
    }

    /**
     * Wraps a snapshot of every APK in one unsorted group named "#".
     */
    private List<BaseGroupInfo<LocalApkInfo>> createNotSortGroup() {

        List<LocalApkInfo> allAppList;
        synchronized (mApkMap) {
            allAppList = new ArrayList<LocalApkInfo>(mApkMap.values());
        }
        final List<BaseGroupInfo<LocalApkInfo>> groupList = new ArrayList<BaseGroupInfo<LocalApkInfo>>();
        final BaseGroupInfo<LocalApkInfo> groupInfo = new BaseGroupInfo<LocalApkInfo>();
        groupInfo.setGroupName("#");
        groupInfo.setItems(allAppList);
        groupList.add(groupInfo);
        return groupList;
    }

    /**
     * Rebuilds the groups from the whole map with the stored sort mode and sends a copy to
     * observers while holding the group lock; with no storage or no APKs the groups are cleared
     * and observers get an empty list.
     */
    public void sortApk() {

        LogUtils.i("== sortApk");
        int currentSortBy = DataPref.getInstance(mContext).getCurrentApkSortBy();

        final List<BaseGroupInfo<LocalApkInfo>> tmpList = sortForGroup(currentSortBy);
        synchronized (mSortedGroup) {
            mSortedGroup.clear();
            if (tmpList != null) {
                mSortedGroup.addAll(tmpList);
            }
            notifySorted(new ArrayList<BaseGroupInfo<LocalApkInfo>>(mSortedGroup));
        }

    }

    /**
     * Resets selection and expansion on every APK in the current groups; scanLocalPackage calls it
     * when clearSelectState is set.
     */
    public void clearSelectedState() {

        synchronized (mSortedGroup) {
            if (mSortedGroup == null) {
                return;
            }
            BaseGroupInfo<LocalApkInfo> groupInfo;
            List<LocalApkInfo> itemList;
            Iterator<BaseGroupInfo<LocalApkInfo>> groupIterator = mSortedGroup.iterator();
            while (groupIterator.hasNext()) {
                groupInfo = groupIterator.next();
                itemList = groupInfo.getItems();
                for (LocalApkInfo localApkInfo : itemList) {
                    localApkInfo.setSelected(false);
                    localApkInfo.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
                }
            }
        }
    }

    /**
     * Groups a snapshot of every APK with the given mode and sorts each group's items; returns
     * null without storage, with no APKs or for an unknown mode. Any non-empty map marks the list
     * as sorted.
     */
    public List<BaseGroupInfo<LocalApkInfo>> sortForGroup(int currentSortBy) {

        if (!isCardAvailable()) {
            return null;
        }

        List<LocalApkInfo> allAppList = null;
        List<BaseGroupInfo<LocalApkInfo>> returnList = null;
        try {
            synchronized (mApkMap) {
                allAppList = new ArrayList<LocalApkInfo>(mApkMap.values());
            }
        } catch (Exception e) {
        }

        if (allAppList != null && allAppList.size() > 0) {
            returnList = sortForGroup(currentSortBy, allAppList);

            try {
                for (int i = 0; i < returnList.size(); i++) {
                    BaseGroupInfo<LocalApkInfo> groupInfo = returnList.get(i);
                    LocalPackageManager.setCurrentSoryBy(5);
                    Collections.sort(groupInfo.getItems());
                    LocalPackageManager.setCurrentSoryBy(0);
                    Collections.sort(groupInfo.getItems());
                }
            } catch (Exception e) {
            }
            mIsSorted.set(true);
        }
        return returnList;
    }

    /**
     * Mode codes: 0 name, 1 date, 2 size, 3 state, 6 app space; any other value yields null.
     */
    private List<BaseGroupInfo<LocalApkInfo>> sortForGroup(int currentSortBy, List<LocalApkInfo> allAppList) {

        switch (currentSortBy) {
            case 0: // 按名称
                return new SortByName<LocalApkInfo>(currentSortBy, allAppList, mContext).sortData();
            case 1: // 按日期
                return new SortByDate<LocalApkInfo>(currentSortBy, allAppList, mContext).sortData();
            case 2: // 按大小
                return new SortBySize<LocalApkInfo>(currentSortBy, allAppList, mContext).sortData();
            case 6: // 按应用空间
                return new SortByAppSpace<LocalApkInfo>(currentSortBy, allAppList, mContext).sortData();
            case 3: // 按状态
                return new SortByState<LocalApkInfo>(currentSortBy, allAppList, mContext).sortData();
        }
        return null;
    }

    /**
     * Process-wide mode set around item sorts; every sort that reads it shares this one value.
     */
    private static int mCurrentSortBy;

    public static int getCurrentSoryBy() {

        return mCurrentSortBy;
    }

    public static void setCurrentSoryBy(int sortBy) {

        mCurrentSortBy = sortBy;
    }

    /**
     * Adds one APK reported outside a scan. Known paths are ignored; a parsed file is merged into
     * the groups and its parent directory's stored time refreshed, so the next incremental scan
     * does not relist that directory just for this file, then the cache is saved unless a scan is
     * running.
     */
    public void addLocalApk(String path) {

        if (isApkPath(path)) {
            if (mApkMap.get(path) == null) {
                LocalApkInfo info = loadApkInfo(path);
                if (info != null) {
                    mApkMap.put(path, info);
                    isNeedSaveApkCache = true;
                    changeDirModified(new File(path).getParent());
                    sortOneApk(info);
                    isNeedSave();
                }
            }
        }
    }

    /**
     * The icon cache name has to be built before deleting, since the file's lastModified is part
     * of it and is no longer readable afterwards. The cached icon is removed only when the APK
     * itself was deleted.
     */
    private boolean deleteApk(String apkPath) {

        File apkFile = new File(apkPath);
        String cacheName = StorageUtils.getManageDirectory(mContext) + String.valueOf(apkPath.hashCode()) + apkFile.lastModified();

        boolean isSuccess = FileUtils.deleteFile(apkPath);
        if (isSuccess) {
            new File(cacheName).delete();
        }

        return isSuccess;
    }

    /**
     * Removes the APK from the first group containing it and drops that group once empty; before
     * the first sort there are no groups to change.
     */
    private void deleteApkFromSortGroup(LocalApkInfo apkInfo) {

        if (mIsSorted.get()) {
            synchronized (mSortedGroup) {
                // 需要删除的group信息
                BaseGroupInfo<LocalApkInfo> deletedGroup = null;
                for (int i = 0; i < mSortedGroup.size(); i++) {
                    BaseGroupInfo<LocalApkInfo> groupInfo = mSortedGroup.get(i);
                    List<LocalApkInfo> infoList = groupInfo.getItems();
                    if (infoList.contains(apkInfo)) {
                        infoList.remove(apkInfo);
                        if (infoList.size() == 0) {
                            deletedGroup = groupInfo;
                        }
                        break;
                    }
                }
                if (deletedGroup != null) {
                    mSortedGroup.remove(deletedGroup);
                }
            }
        }
    }

    /**
     * Sends the current groups, or one flat group before the first sort, to observers.
     */
    public void notifyApkCountChanged() {

        if (mIsSorted.get()) {
            synchronized (mSortedGroup) {
                notifyApkCountChanged(new ArrayList<BaseGroupInfo<LocalApkInfo>>(mSortedGroup));
            }
        } else {
            notifyApkCountChanged(createNotSortGroup());
        }
    }

    /**
     * Deletes the file and forgets the entry. Returns true when the file was deleted or the entry
     * was known, and true for a null path. Observers get the new counts and then a one-item
     * deleted list.
     */
    public boolean deleteLocalApk(String apkPath) {

        if (apkPath != null) {
            boolean isSuccess = deleteApk(apkPath);
            LocalApkInfo info = mApkMap.remove(apkPath);
            if (info != null) {
                isSuccess = true;
                isNeedSaveApkCache = true;
                changeDirModified(new File(apkPath).getParent());
                deleteApkFromSortGroup(info);
                notifyApkCountChanged();
                List<LocalApkInfo> deletedList = new ArrayList<LocalApkInfo>(1);
                deletedList.add(info);
                notifyApkDeleted(deletedList);
                isNeedSave();
            }
            return isSuccess;
        } else {
            return true;
        }
    }

    /**
     * Forgets an entry without touching the file; used when an install finds the path is no longer
     * a valid APK.
     */
    public void deleteLocalApkFromRam(String apkPath) {

        if (apkPath != null) {
            LocalApkInfo info = mApkMap.remove(apkPath);
            if (info != null) {
                isNeedSaveApkCache = true;
                changeDirModified(new File(apkPath).getParent());
                deleteApkFromSortGroup(info);
                notifyApkCountChanged();
                isNeedSave();
            }
        }
    }

    /**
     * Deletes each given APK and returns how many file deletions failed. Entries are dropped only
     * when their file was deleted, the cache is saved once after the loop, and observers receive
     * the whole input list as deleted.
     */
    public int deletedApks(List<LocalApkInfo> infos) {

        int failCount = 0;
        String apkPath;
        LocalApkInfo info;
        List<LocalApkInfo> deletedList = new ArrayList<LocalApkInfo>(infos);
        for (int i = 0; i < infos.size(); i++) {
            info = infos.get(i);
            apkPath = info.getApkPath();
            boolean isSuccess = deleteApk(apkPath);
            if (isSuccess) {
                if (mApkMap.remove(apkPath) != null) {
                    isNeedSaveApkCache = true;
                    changeDirModified(new File(apkPath).getParent());
                    deleteApkFromSortGroup(info);
                }
            } else {
                failCount++;
            }
        }
        isNeedSave();

        notifyApkDeleted(deletedList);
        notifyApkCountChanged();
        return failCount;
    }

    /**
     * Deletes every known APK file and entry regardless of individual deletion results, then
     * notifies once.
     */
    public void deletedAll() {

        List<LocalApkInfo> apks;
        synchronized (mApkMap) {
            apks = new ArrayList<LocalApkInfo>(mApkMap.values());
        }
        LocalApkInfo info;
        String apkPath;
        for (int i = 0; i < apks.size(); i++) {
            info = apks.get(i);
            apkPath = info.getApkPath();
            deleteApk(apkPath);
            if (mApkMap.remove(apkPath) != null) {
                isNeedSaveApkCache = true;
                changeDirModified(new File(apkPath).getParent());
                deleteApkFromSortGroup(info);
            }
        }

        notifyApkCountChanged();
        notifyApkDeleted(apks);
        isNeedSave();
    }

    public void installAPK(LocalApkInfo info) {

        installApkFromNewTask(mContext, info.getApkPath(), info.getPackageName());

    }

    /**
     * Launches the platform installer for the file in a new task, since the context may not be an
     * activity. When both auto-install switches are on, the package name is registered with
     * GlobalData before launch and a toast is shown; otherwise the pending list is cleared. A
     * launch failure unregisters the name. A path that is no longer a valid APK is only removed
     * from memory.
     */
    public void installApkFromNewTask(Context context, String path, String packageName) {

        if (isApkPath(path)) {
            try {
                boolean assistInstall = GlobalData.mAssistAutoInstallSwitchOn && DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn();
                if (assistInstall) {
                    GlobalData.getInstance().addInstallPackage(packageName);
                } else {
                    GlobalData.getInstance().clearInstallPackageData();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
                context.startActivity(intent);
                if (assistInstall) {
                    MarketApplication.getApplication().showToastSafe(R.string.toast_help_you_auto_install, Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                GlobalData.getInstance().removeInstallPackage(packageName);
                LogUtils.e(e);
            }
        } else {
            deleteLocalApkFromRam(path);
        }
    }

    /**
     * Saves at once unless a scan is running; during a scan the dirty flags wait for the scan's
     * own final save, except when a save is already under way, in which case this call waits on
     * the file lock and saves again.
     */
    private void isNeedSave() {

        if (!mIsScanning.get() || (mIsScanning.get() && mIsSaving.get())) {
            saveCache();
        }
    }

    /**
     * Requires a name ending in ".apk", checked case-sensitively, and an existing regular file.
     */
    private boolean isApkPath(String path) {

        if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a directory's current timestamp after this manager changed its contents, so the
     * change is not taken for a new one at the next incremental scan.
     */
    private void changeDirModified(String path) {

        if (path != null && !TextUtils.isEmpty(path.trim())) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                mDirMap.put(path, file.lastModified());
                isNeedSaveDirCache = true;
            }
        }
    }

    /**
     * After a package is installed, looks for a local APK with the same package name, version code
     * and size, then deletes it or offers to. It first checks cached APKs, then lists changed
     * directories or walks the whole storage, parsing unknown APKs on the executor until one
     * matches. It shares the scan lock, flags and maps with the outer manager.
     */
    class DelInstalledPkg {
        private PackageInfo mInstalledInfo;
        private AtomicBoolean mIsCheck = new AtomicBoolean(false);

        private DelInstalledPkg() {

            if (mApkMap == null) {
                initData();
            }
        }

        /**
         * Waits five seconds on the executor before checking; the installed package info is kept
         * in a field, so a later install replaces it.
         */
        public void checkDelApk(PackageInfo info) {

            mInstalledInfo = info;
            LocalControlTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        LogUtils.e(e);
                    }
                    scanLocalPackage();
                }
            });
        }

        /**
         * Runs only if no other scan holds the lock. A match among cached APKs ends the check;
         * otherwise changed directories are listed from the directory cache, and without a usable
         * directory cache both roots are walked, feeding each unknown APK to compareFile. The
         * final save is skipped after stopScan.
         */
        public void scanLocalPackage() {

            if (!isCardAvailable()) {
                return;
            }
            if (mIsLock.compareAndSet(false, true)) {
                mIsStopScan.set(false);
                mIsCheck.set(false);
                if (isApkCacheExists()) {
                    if (!scanApkCache()) {
                        mIsScanning.set(true);
                        isNeedSaveDirCache = false;
                        isNeedSaveApkCache = false;
                        if (mIsLoadDirCacheSucceed) {
                            listApkFromCache(false);
                        }
                    }
                }
                if (!mIsCheck.get() && !mIsLoadDirCacheSucceed) {
                    getAnotherSdPath();
                    resetRootPathDir();
                    listApkFromPath(mSdPath, false, false);
                    if (!TextUtils.isEmpty(mAnotherSdPath)) {
                        listApkFromPath(mAnotherSdPath, false, false);
                    }
                    DataPref.getInstance(mContext).setLastScanedTime(System.currentTimeMillis());
                }

                mIsScanning.set(false);
                while (mIsRunningToLoad.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LogUtils.e(e);
                    }
                }
                if (!mIsStopScan.get()) {
                    saveCache();
                }
                mPath = "";
                mIsLock.set(false);
            }
        }

        /**
         * Returns true when the check is done or cannot use the cache: a cached APK matched and
         * was handled, or no APK cache could be read. Returns false when nothing cached matched,
         * after loading the directory cache on first use, so the caller goes on to list
         * directories.
         */
        private boolean scanApkCache() {

            if (!mIsLoadedCache) {
                synchronized (mFileLock) {
                    clearRamCache();
                    if (isApkCacheExists()) {
                        mIsLoadApkCacheSucceed = loadApkCache(mApkCacheFile);
                    } else if (isOldApkCacheExists()) {
                        mIsLoadApkCacheSucceed = loadApkCache(mOldApkCacheFile);
                    } else {
                        mIsLoadApkCacheSucceed = false;
                    }
                }
            }
            if (mIsLoadedCache || mIsLoadApkCacheSucceed) {
                LocalApkInfo aInfo = compareLocalApk();
                if (aInfo != null) {
                    mIsCheck.set(true);
                    findTheAPk(aInfo);
                } else {
                    synchronized (mFileLock) {
                        if (!mIsLoadedCache && mIsLoadApkCacheSucceed) {
                            if (checkDirLastModified() && isDirCacheExists()) {
                                loadDirCache();
                            }
                            if (mDirMap != null && mDirMap.size() > 0) {
                                mIsLoadDirCacheSucceed = true;
                            }
                        }

                        mIsLoadedCache = true;
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Matches on version code and package name, plus equal byte size against the installed APK
         * file when its source path is known. A zero length there, as File.length reports for a
         * missing or unreadable file, prevents a match.
         */
        private boolean compareApk(LocalApkInfo info) {

            boolean result = false;
            try {
                if (mInstalledInfo != null && mInstalledInfo.applicationInfo != null) {

                    String publicSourceDir = mInstalledInfo.applicationInfo.publicSourceDir;
                    boolean isCompareSize = true;
                    if (!StringUtils.isEmpty(publicSourceDir)) {
                        File file = new File(publicSourceDir);
                        if (file.length() != 0) {
                            if (file.length() != info.getAppSize()) {
                                isCompareSize = false;
                            }
                        } else {
                            isCompareSize = false;
                        }
                    }

                    if (isCompareSize) {
                        if (info.getAppVersionCode() == (mInstalledInfo.versionCode)) {
                            if (info.getPackageName().equals(mInstalledInfo.packageName)) {
                                result = true;
                            }
                        }
                    }

                }

            } catch (Exception e) {
                LogUtils.e(e);
            }
            return result;
        }

        /**
         * Parses one unknown APK on the executor and adds it to the map; on a match it stops the
         * running walk, only when an APK cache exists, and handles the match. Any parsed file,
         * matching or not, sets mIsCheck.
         */
        private void compareFile(final String apkPath) {

            LocalControlTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    if (apkPath != null && !"".equals(apkPath.trim())) {
                        LocalApkInfo apkInfo = mApkMap.get(apkPath);
                        if (apkInfo == null || !apkInfo.isAllInfoLoaded()) {
                            apkInfo = loadApkInfo(apkPath);
                            LogUtils.i("---------ReadApkInfo---------" + (apkInfo == null ? null : apkInfo.getApkPath()));
                        }
                        if (apkInfo != null) {
                            mApkMap.put(apkPath, apkInfo);
                            isNeedSaveApkCache = true;
                            mIsCheck.set(true);
                            if (mDelPkg.compareApk(apkInfo)) {
                                if (isApkCacheExists()) {
                                    stopScan();
                                }
                                findTheAPk(apkInfo);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Returns the first cached APK matching the installed package, pruning entries whose files
         * are gone along the way.
         */
        private LocalApkInfo compareLocalApk() {

            List<LocalApkInfo> apks;
            try {
                synchronized (mApkMap) {
                    apks = new ArrayList<LocalApkInfo>(mApkMap.values());
                }
            } catch (Exception e) {
                apks = new ArrayList<LocalApkInfo>();
            }

            for (int i = 0; i < apks.size(); i++) {
                LocalApkInfo aInfo = apks.get(i);
                String path = aInfo.getApkPath();
                File file = new File(path);
                if (file.exists()) {
                    if (compareApk(aInfo)) {
                        return aInfo;
                    }
                } else {
                    mApkMap.remove(path);
                    isNeedSaveApkCache = true;
                }
            }
            return null;
        }

        /**
         * Either deletes the APK with a toast when automatic package deletion is enabled, or opens
         * the install-package screen with the APK's name, size and path as extras.
         */
        private void findTheAPk(LocalApkInfo info) {

            if (!StringUtils.isEmpty(info.getApkPath())) {
                boolean delPkg = DataPref.getInstance(mContext).getMarketPkgDelAuto();
                if (delPkg) {
                    String msg = MarketApplication.getApplication().getString(R.string.toast_msg_del_pkg, info.getAppName());
                    MarketApplication.getApplication().showToastSafe(msg, Toast.LENGTH_SHORT);
                    LocalPackageManager.getInstance(mContext).deleteLocalApk(info.getApkPath());
                } else {
                    Intent intent = new Intent(mContext, MarketInstallPkgActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("name", info.getAppName());
                    intent.putExtra("size", info.getAppSize());
                    intent.putExtra("path", info.getApkPath());
                    mContext.startActivity(intent);
                }
            }
        }

    }

    /**
     * Observer callbacks run on whichever thread raises the notification, while holding the
     * observer list's lock.
     */
    private void notifySorted(List<BaseGroupInfo<LocalApkInfo>> groups) {

        synchronized (mApkObs) {
            for (LocalPackageObserver observer : mApkObs) {
                observer.onSorted(groups);
            }
        }
    }

    private void notifyStateChanged(boolean isScaning) {

        synchronized (mApkObs) {
            for (LocalPackageObserver observer : mApkObs) {
                observer.onStateChanged(isScaning);
            }
        }
    }

    public void notifyProgressVisibleChanged(boolean isVisible) {

        synchronized (mApkObs) {
            for (LocalPackageObserver observer : mApkObs) {
                observer.onProgressVisibleChanged(isVisible);
            }
        }
    }

    private void notifyApkCountChanged(List<BaseGroupInfo<LocalApkInfo>> groupsInfo) {

        synchronized (mApkObs) {
            for (LocalPackageObserver observer : mApkObs) {
                observer.onApkCountChanged(groupsInfo);
            }
        }
    }

    /**
     * Stores the last progress and path under the same lock so the re-show branch of
     * scanLocalPackage can replay them.
     */
    private void notifyProgressChanged(int progress, String path) {

        synchronized (mApkObs) {
            mProgress = progress;
            mPath = path;
            for (LocalPackageObserver observer : mApkObs) {
                observer.onProgressChanged(progress, path);
            }
        }
    }

    private void notifySDUnmounted() {

        synchronized (mApkObs) {
            for (LocalPackageObserver observer : mApkObs) {
                observer.onSDUnmounted();
            }
        }
    }

    private void notifyApkDeleted(List<LocalApkInfo> apkInfos) {

        synchronized (mApkObs) {
            for (LocalPackageObserver observer : mApkObs) {
                observer.onApkDeleted(apkInfos);
            }
        }
    }

    /**
     * Called by the constructor; stopPackageObserver undoes it.
     */
    public void startPackageObserver() {

        AppManager.getInstance(mContext).registerPackageObserver(this);
    }

    public void stopPackageObserver() {

        AppManager.getInstance(mContext).unregisterPackageObserver(this);
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean replaceApp) {

        // Re-sorts on every install. The installed-APK check runs only when deleting APKs after
        // install is enabled and the package has no download record set for auto-delete or silent
        // install after download.
        sortApk();
        if (DataPref.getInstance(mContext).deleteApkWhenInstalledOn()) {
            DownloadInfo downloadInfo = DownloadManager.getInstance(mContext).getDownloadInfo(info.packageName, info.versionCode);
            boolean doNotNeedCheck = (SettingsManager.getInstance(mContext).isAutoDeleteAPK() && downloadInfo != null) || (downloadInfo != null && downloadInfo.isSilentInstallAftDown());

            if (doNotNeedCheck) {
                // 直接返回，不需要下面的操作
                return;
            }

            if (mDelPkg == null) {
                mDelPkg = new DelInstalledPkg();
            }
            if (info != null && info.applicationInfo != null) {
                mDelPkg.checkDelApk(info);
            }
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replaceApp) {

        sortApk();
    }

    /**
     * Lets listFiles return subdirectories and files whose name ends in ".apk", matched
     * case-sensitively.
     */
    class ApkAndDirFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {

            if (pathname.isDirectory()) {
                return true;
            } else {
                if (pathname.getName().endsWith(".apk")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Ignores null and already registered observers.
     */
    public void registerApkInfoLoadObserver(LocalPackageObserver observer) {

        synchronized (mApkObs) {
            if (observer != null && !mApkObs.contains(observer)) {
                mApkObs.add(observer);
            }
        }
    }

    public void unregisterApkInfoLoadObserver(LocalPackageObserver observer) {

        synchronized (mApkObs) {
            mApkObs.remove(observer);
        }
    }

    /**
     * Callbacks raised by the manager; each runs on the thread that raised it.
     */
    public interface LocalPackageObserver {

        /**
         * True at the start of a main scan, false at its end or when no storage is available.
         */
        public void onStateChanged(boolean isScanning);

        /**
         * Progress from 0 to 100 together with the path being scanned.
         */
        public void onProgressChanged(int progress, String loadFrom);

        public void onProgressVisibleChanged(boolean isShow);

        /**
         * Current groups, or one flat group before the first sort.
         */
        public void onApkCountChanged(List<BaseGroupInfo<LocalApkInfo>> groupsInfo);

        public void onApkDeleted(List<LocalApkInfo> apkInfo);

        /**
         * Fresh copy of the groups after a full re-sort.
         */
        public void onSorted(List<BaseGroupInfo<LocalApkInfo>> groups);

        /**
         * Storage became unavailable and the in-memory lists have already been cleared.
         */
        public void onSDUnmounted();
    }

}
