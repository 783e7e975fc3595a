/*
 * Keeps the market's downloads as DownloadInfo records in three places at once: rows in the
 * download table, an in-memory list with maps keyed by aid and by URL, and a small set of running
 * slots. Most changes happen in three steps. First the calling thread marks the change as pending
 * in the cache, as a pre-insert, pre-update or pre-delete. Then the download-control executor
 * writes it to the table, and finally the cache confirms it and DownloadObserver listeners hear
 * about it. Per-aid ReentrantLocks and mDownloadsCacheInitedLock keep these steps from
 * interleaving. New, resumed, retried and renewed downloads pass a chain of prompts (signature,
 * SDK range, storage, launch check, mobile network) before prepareDownload obtains a URL and
 * starts the daemon service, while the download task callbacks move records to finished, failed or
 * paused and start the next queued one.
 */
package com.priravan.market.control;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.LongSparseArray;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.persist.db.TableSilentDownload;
import com.priravan.market.util.LogUtilsLocal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;
import cn.ralrenex.market.R;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AnzhiAutoInstallTipDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.MarketDialog;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.priravan.common.net.Connectivity;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.util.StorageUtils;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.FileUtils;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.util.SecurityUtil;
import android.net.Uri;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.net.protocol.ReqMultipartProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.MarketRootTipDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import android.content.pm.PackageInfo;
import com.priravan.market.app.DaemonService;
import com.priravan.market.async.SendProtocolTaskExecutor;
import com.priravan.market.net.protocol.ReqDownloadProtocol;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.async.DownloadTaskExecutor;
import com.priravan.market.util.StringFormatUtils;
import android.os.Handler;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import androidx.core.content.FileProvider;
import com.priravan.common.util.AutoInstaller;
import com.priravan.common.util.ReflectUtils;
import com.priravan.market.net.protocol.InstallCommendProtocol;
import com.priravan.market.ui.CheckSignatureDialog;
import com.priravan.market.ui.DowngradeInstallDialog;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.net.protocol.ReceiptMarketUpdateProtocol;
import com.priravan.market.util.BSDiff;
import com.priravan.market.util.BaseFileUtils;
import java.util.zip.ZipFile;
import com.priravan.common.util.MD5;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.PostAppDownloadStateProtocol;
import com.priravan.market.net.protocol.PostThirdPartDownloadInfoProtocol;
import com.priravan.market.net.protocol.PostThirdPartDownloadStateProtocol;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.net.protocol.ManageDownloadRecommendProtocol;
import java.util.Comparator;

// 下载管理
/**
 * Coordinates installing finished downloads: a fixed chain of pre-install checks (downgrade,
 * abnormal file on storage, targetSdkVersion, signature, SDK range), then either one-tap auto
 * install or the system installer, plus delta-patch completion of updates.
 * <p>
 * Receives task callbacks, settings changes and local package events, and keeps download rows,
 * in-memory state and listeners in step with each other.
 */
public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {
    /**
     * 从ebook打开回调接口
     */
    public interface EbookOpenObserver {
        /**
         * 电子书打开时回调
         */
        public void OnEbookOpen(long aid);
    }

    /**
     * Listener for the size of mDownloadableTasks, the set of aids counted as active or queued for
     * the badge; registerDownloadCountObserver calls every listener right away.
     */
    public interface DownloadTaskCountObserver {

        /**
         * count is the current set size; info is the newly added record when addDownloadInfo or
         * renewDownloadInner pass one, else null; isInit is true for calls from state-change,
         * delete, cache-load and register paths and false from addDownloadInfo and
         * renewDownloadInner.
         */
        public void onDownloadableTaskCountChanged(int count, DownloadInfo info, boolean isInit);
    }

    /**
     * Listener that notifyReqDownload calls with an aid; the manager only keeps the list and
     * forwards the call.
     */
    public interface ReqDownloadObserver {
        public void onRefresh(long aid);
    }

    /**
     * Install progress listener: setInstalling fires start and end, cancelInstall fires cancel,
     * each with the record's aid.
     */
    public interface InstallObserver {

        public void onInstallCancel(long aid);

        public void onInstallEnd(long aid, boolean isSucsessed);

        public void onInstallStart(long aid);
    }

    /**
     * Download listener list; each notify method copies the list before calling out, so a listener
     * may register or unregister from inside its callback.
     */
    public interface DownloadObserver {
        public void onDownloadCreated(DownloadInfo downloadInfo);

        public void onDownloadDeleted(long[] aids);

        public void onDownloadProgressed(long aid, long bytesReceived,long BytesTotal);

        public void onDownloadStateChanged(long[] aids, int oldState,int newState);
    }

    /**
     * 弹出对话框的界面实现此接口，对话框操作结束后由管理器通知其关闭
     */
    public interface DialogCallBack {
        /**
         * Called for each registered callback when notifyDialogFinish runs after the missing-APK
         * dialog is answered.
         */
        public void shouldFinishDialogActivity();
    }

    /**
     * REMOVE_* and ADD_* carry the numbers this class uses for remove and add results;
     * addDownloadingId returns the same -1, 0 and 1 as literals.
     */
    private static final int REMOVE_NOT_EXIST = 0;
    private static final int REMOVE_OK = 1;
    private static final int ADD_FULL = -1;
    private static final int ADD_DUPLICATED = 0;
    private static final int ADD_OK = 1;
    /**
     * In this class it only sizes the initial capacity of the caches and the running list; the
     * concurrent limit actually enforced is mCurrentMaxDownloadingCount.
     */
    public static final int MAX_DOWNLOADING_COUNT = 4;
    static int sReq_Install_Permission;
    /**
     * Base for the negative aids given to third-party APK downloads; getNewThirdPartApkId counts
     * down from the lower of this and the smallest aid found in the loaded cache, so new ids stay
     * below every cached one.
     */
    public static final long APK_ID_START_DEFAULT = -9223372032559808513L;

    /**
     * 等待同步至下载数据库的DownloadInfo缓存，分别对应添加、更新和删除操作；
     * 对这些缓存的操作都在mDownloadsCacheInitedLock上同步
     */
    // 当前等待添加至数据库的条目
    private Set<DownloadInfo> mAsyncAddedDownloads = null;
    // 当前等待更新至数据库的条目
    private Set<DownloadInfo> mAsyncUpdatedDownloads = null;
    // 当前等待从数据库中删除的条目
    private Set<DownloadInfo> mAsyncDeletedDownloads = null;
    /**
     * Ordered list shown by the download screens; a Vector so single calls are synchronized, while
     * compound edits take mDownloadsCacheInitedLock. The entries are the same objects as in the
     * aid map.
     */
    private List<DownloadInfo> mDownloadInfos = null;
    /**
     * Lookup from aid to the cached record; a pre-deleted record stays here until the table delete
     * is confirmed, so getDownloadInfo still finds it in between.
     */
    private Map<Long, DownloadInfo> mMapAid2DownloadInfo = null;
    /**
     * Only records of file type 6 with a non-null integrate URL are keyed here;
     * checkAndNewDownloadForAPK uses it to spot a URL that is already known.
     */
    private Map<String, DownloadInfo> mMapUrl2DownloadInfo = null;
    private Context mContext;
    // 记录缓存是否已经初始化过
    private Boolean mDownloadsCacheInited;
    // 缓存操作的锁对象
    private Object mDownloadsCacheInitedLock = new Object();
    // 暂停命令被接收一次后，再次接收到是不进行操作；恢复后重置该flag解锁
    private AtomicBoolean mIsSuspendLocked = new AtomicBoolean(false);
    /**
     * 检测下载锁，一旦点击下载就被置为ture，直到下载检查完毕才被置为false
     */
    private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);
    // 按aId分配的下载控制锁
    private LongSparseArray<ReentrantLock> mDownloadCtrlLocks = new LongSparseArray<ReentrantLock>();

    /**
     * While true, addDownloadInfo puts new records at the head of the list and updateDownloadState
     * only changes the state field instead of re-sorting by binary search.
     */
    private boolean banSort = true;

    /**
     * 下载状态变化的观察者
     */
    private List<DownloadObserver> mDownloadObs;
    /**
     * 安装状态变化的观察者
     */
    private List<InstallObserver> mInstallObs;
    /**
     * 当前下载任务的个数变化后的的观察者
     */
    private List<DownloadTaskCountObserver> mDownloadCountObs;

    /**
     * 书架上的信息的集合
     */
    private List<DownloadInfo> bookshefCache;
    /**
     * 当前正在下载的任务id
     */
    private List<Long> mDownloadingTasks;

    /**
     * 主题下载任务的集合
     */
    private List<Long> mDownloadingThemeTasks;
    /**
     * Aids that were actively downloading when suspended, from suspendAllDownloads and
     * onDownloadSuspended; resumeAllSuspendedDownload moves them to the end of its scan, and since
     * it scans backwards they get the free slots first.
     */
    private List<Long> mSaveForResumeOnlyDownloadingApp = new Vector<Long>();
    /**
     * 当前要下载的任务的集合
     */
    private Set<Long> mDownloadableTasks = new HashSet<Long>();
    /**
     * 等待下载的任务集合
     */
    private List<Long> mFutureDownloadTasks;
    /**
     * Listeners of notifyReqDownload; guarded by their own monitor.
     */
    private List<ReqDownloadObserver> mReqDownloadIds;
    /**
     * The concurrent download cap addDownloadingId checks; clamped to at most 3 when the manager
     * is built and replaced by onSettingsChange.
     */
    private int mCurrentMaxDownloadingCount;

    /**
     * Packages whose install page was opened with recommendations requested; getInstallCommend
     * adds to it and hasInstallPkg reads it.
     */
    private Set<String> mDownloadedPkg;
    /**
     * setRecommendTemp appends to it; nothing in this class clears it.
     */
    private List<AppInfo> tempRecommend = new ArrayList<AppInfo>();
    private Set<EbookOpenObserver> ebookOpenObservers = new HashSet<EbookOpenObserver>();
    /**
     * Package names doInstallApk has handed to an installer; a synchronized set because install
     * paths run on worker threads.
     */
    private Set<String> mInstallFlagInAnzhi = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Recommendations for the empty download screen, replaced by requestNoContentCommends or
     * setNoContentCommends.
     */
    private List<AppInfo> mNoContentCommends = new ArrayList<AppInfo>();
    // 第三方apk下载使用的负数id, 每次递减
    private long mMinThirdPartApkId = APK_ID_START_DEFAULT;
    private List<DialogCallBack> dialogCallBacks = new ArrayList<DialogCallBack>();
    /**
     * Package name to apps recommended after its install page; filled on a background thread under
     * the map's own monitor by getInstallCommend.
     */
    public HashMap<String, List<AppInfo>> installCommendList = new HashMap<String, List<AppInfo>>(5);

    /**
     * Returns the live list; pauseDownloadInner appends aids whose running task could not be
     * cancelled at pause time.
     */
    public List<Long> getFutureDownloadTasks() {
        return mFutureDownloadTasks;
    }

    /**
     * Size of the active-or-queued set with no cache load, so it can be 0 before the first getter
     * has filled the cache.
     */
    public int getDownloadableCount() {
        return mDownloadableTasks.size();
    }

    /**
     * Rebuilds an empty map if the field was set to null, so callers always get a map.
     */
    public HashMap<String, List<AppInfo>> getInstallCommendList() {
        if (installCommendList == null) {
            installCommendList = new HashMap<String, List<AppInfo>>();
        }
        return installCommendList;
    }

    /**
     * True once getInstallCommend has run for the package since the last cache clear.
     */
    public boolean hasInstallPkg(String pkg) {
        return mDownloadedPkg != null && mDownloadedPkg.contains(pkg);
    }

    private static DownloadManager sInstance;

    /**
     * Builds the caches as synchronized Vector and Hashtable plus plain sets that are only touched
     * under mDownloadsCacheInitedLock; no table access happens until a getter calls
     * initDownloadsCache.
     */
    private DownloadManager(Context c) {
        this.mContext = c;
        mDownloadsCacheInited = false;
        mDownloadInfos = new Vector<DownloadInfo>(MAX_DOWNLOADING_COUNT);
        mMapAid2DownloadInfo = new Hashtable<Long, DownloadInfo>(MAX_DOWNLOADING_COUNT);
        mMapUrl2DownloadInfo = new Hashtable<String, DownloadInfo>(MAX_DOWNLOADING_COUNT);
        mAsyncAddedDownloads = new HashSet<DownloadInfo>(MAX_DOWNLOADING_COUNT);
        mAsyncUpdatedDownloads = new HashSet<DownloadInfo>(MAX_DOWNLOADING_COUNT);
        mAsyncDeletedDownloads = new HashSet<DownloadInfo>(MAX_DOWNLOADING_COUNT);
        mDownloadedPkg = new HashSet<String>();
        bookshefCache = new LinkedList<DownloadInfo>();
        mDownloadObs = new LinkedList<DownloadObserver>();
        mInstallObs = new LinkedList<InstallObserver>();
        mDownloadCountObs = new LinkedList<DownloadTaskCountObserver>();
        mDownloadingTasks = new ArrayList<Long>(MAX_DOWNLOADING_COUNT);
        mDownloadingThemeTasks = new ArrayList<Long>();
        mFutureDownloadTasks = new ArrayList<Long>();
        mReqDownloadIds = new ArrayList<ReqDownloadObserver>();
        SettingsManager manager = SettingsManager.getInstance(mContext);
        // A stored cap above 3 is lowered to 3 and written back, so the setting and the enforced
        // cap agree; for example a stored 4 becomes 3.
        mCurrentMaxDownloadingCount = manager.getCurrentMaxDownloadingCount();
        if(mCurrentMaxDownloadingCount > 3){
            mCurrentMaxDownloadingCount = 3;
            manager.setCurrentMaxDownloadingCount(mCurrentMaxDownloadingCount);
        }
        // Registers for settings changes (only the max-count key is acted on) and for local
        // package events such as SD card unmount.
        manager.registerSettingsObserver(this);
        LocalPackageManager.getInstance(mContext).registerApkInfoLoadObserver(this);
    }

    /**
     * Lazy singleton guarded by the class monitor; the Context from the first call is kept for the
     * life of the process and later arguments are ignored.
     */
    public static synchronized DownloadManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DownloadManager(ctx);
        }

        return sInstance;
    }

    /**
     * Gives each aid its own ReentrantLock, created on first use and never removed; prepare,
     * pause, resume, delete and complete paths take it so two control steps for one aid cannot run
     * together.
     */
    public void lockDownloadCtrl(long aId) {
        ReentrantLock ctrlLocker = null;

        //key 相当于 aId 此处代码的大体意思是，如果 aid 有锁就获得，如果没有就生成一个，保证对此文件的控制只有一个线程
        synchronized (mDownloadCtrlLocks) {
            ctrlLocker = mDownloadCtrlLocks.get(aId);

            if (ctrlLocker == null) {
                ctrlLocker = new ReentrantLock();
                mDownloadCtrlLocks.put(aId, ctrlLocker);
            }
        }

        // The lock is taken after leaving the map monitor, so a thread waiting for one aid does
        // not block lookups for others; being reentrant, the same thread may lock again but must
        // unlock as often.
        ctrlLocker.lock();
    }

    /**
     * Unlocking an aid this thread does not hold throws IllegalMonitorStateException, which is
     * only logged; batch paths rely on this when they unlock aids they never locked.
     */
    public void unlockDownloadCtrl(long aId) {
        ReentrantLock ctrlLocker = null;

        synchronized (mDownloadCtrlLocks) {
            ctrlLocker = mDownloadCtrlLocks.get(aId);
        }

        if (ctrlLocker != null) {
            try {
                ctrlLocker.unlock();
            } catch (IllegalMonitorStateException e) {
                LogUtilsLocal.log2File(e);
            }
        }
    }

    /**
     * Same as the single form for each aid; an aid with no lock yet is skipped.
     */
    public void unlockDownloadCtrl(long[] aIdList) {
        ReentrantLock ctrlLocker = null;

        for (long aId : aIdList) {
            synchronized (mDownloadCtrlLocks) {
                ctrlLocker = mDownloadCtrlLocks.get(aId);
            }

            if (ctrlLocker != null) {
                try {
                    ctrlLocker.unlock();
                } catch (IllegalMonitorStateException e) {
                    LogUtilsLocal.log2File(e);
                }
            }
        }
    }

    /**
     * Returns true only to the caller that flips the flag from false to true, so
     * suspendAllDownloads and resumeAllSuspendedDownload never run their bodies at once; a second
     * caller gets false until unlockSuspend.
     */
    public boolean lockSuspend() {
        return !mIsSuspendLocked.getAndSet(true);
    }

    /**
     * Clears the flag and returns whether it had been set.
     */
    public boolean unlockSuspend() {
        return mIsSuspendLocked.getAndSet(false);
    }

    /**
     * Loads the cache on first use or when reLoad is true: clears it, reads all rows into the list
     * and both maps in state order, loads the silent-download cache, then rebuilds the
     * active-or-queued set and the third-party id counter, all under mDownloadsCacheInitedLock.
     */
    private void initDownloadsCache(boolean reLoad) {
        synchronized (mDownloadsCacheInitedLock) {
            if (mDownloadsCacheInited == false || reLoad) {
                LogUtilsLocal.log2File("initDownloadsCache");
                clearDownloadsCacheInner();
                getDownloadTable().getDownloadListInStateOrder(mDownloadInfos, mMapAid2DownloadInfo, mMapUrl2DownloadInfo);
                SilentDownloadManager.getInstance(mContext).initDownloadsCache(reLoad);
                long minApkId = 0;
                for (int i = 0; i < mDownloadInfos.size(); i++) {
                    DownloadInfo downloadInfo = mDownloadInfos.get(i);
                    if(downloadInfo == null)
                        continue;
                    LogUtilsLocal.log2File("ADD| " + downloadInfo.getAid() + ", " + downloadInfo.getPackageName() + "[" + downloadInfo.getAppVersionCode() + "], " + downloadInfo.getDownloadState());

                    // Counts state 1, and state 2 unless the file type is 0 or 5; those two types
                    // are left out of the badge count.
                    if (downloadInfo.getDownloadState() == 1 ||
                            (downloadInfo.getDownloadState() == 2
                                    && downloadInfo.getFileType() != 0
                                    && downloadInfo.getFileType() != 5)) {
                        mDownloadableTasks.add(downloadInfo.getAid());
                    }
                    // minApkId starts at 0, so only negative aids lower it; with none below
                    // APK_ID_START_DEFAULT the counter stays at that default.
                    if (downloadInfo.getAid() < minApkId) {
                        minApkId = downloadInfo.getAid();
                    }
                }
                mMinThirdPartApkId = Math.min(APK_ID_START_DEFAULT, minApkId);
                mDownloadsCacheInited = true;
                // Called with isInit true while still holding the cache lock, so count listeners
                // run inside it.
                notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), null, true);
            }
        }
    }

    /**
     * The null check is only defensive; the field is set at construction.
     */
    public int getDownloadableTasksSize() {
        return mDownloadableTasks == null ? 0 : mDownloadableTasks.size();
    }

    public void clear() {
        clearDownloadsCache();
    }

    /**
     * Clears under the cache lock; the next getter reloads from the table.
     */
    private void clearDownloadsCache() {
        synchronized (mDownloadsCacheInitedLock) {
            clearDownloadsCacheInner();
        }
    }

    /**
     * Caller must hold mDownloadsCacheInitedLock; setting the flag to false is what makes the next
     * getter reload.
     */
    private void clearDownloadsCacheInner() {
        mDownloadsCacheInited = false;
        mDownloadInfos.clear();
        mMapAid2DownloadInfo.clear();
        mAsyncAddedDownloads.clear();
        mAsyncUpdatedDownloads.clear();
        mAsyncDeletedDownloads.clear();
        mDownloadableTasks.clear();
        mDownloadedPkg.clear();
    }

    /**
     * Drops download, install, count and ebook listeners; request listeners, dialog callbacks and
     * the bridge maps are left as they are.
     */
    public void unregisterAll() {
        mDownloadObs.clear();
        mInstallObs.clear();
        mDownloadCountObs.clear();
        ebookOpenObservers.clear();
    }

    /**
     * True when nothing is waiting to be written; it reads the three sets without taking the cache
     * lock.
     */
    public boolean isAllDownloadInfosSynced() {
        return mAsyncAddedDownloads.size() <= 0 && mAsyncUpdatedDownloads.size() <= 0 && mAsyncDeletedDownloads.size() <= 0;
    }

    /**
     * Pending means present in any of the three sets; lookups use DownloadInfo equality, and the
     * caller holds the cache lock.
     */
    private boolean isDownloadInfoSynced(DownloadInfo downloadInfo) {
        return !(mAsyncAddedDownloads.contains(downloadInfo) || mAsyncUpdatedDownloads.contains(downloadInfo) || mAsyncDeletedDownloads.contains(downloadInfo));
    }

    private TableDownload getDownloadTable() {
        return TableDownload.getInstance(mContext);
    }

    private TableSilentDownload getHideDownloadTable() {
        return TableSilentDownload.getInstance(mContext);
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any quote inside
     * it, so O'Neil becomes 'O''Neil'; String.valueOf turns null into the text null.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Prefers the silent-download row for the package when its version code matches the update and
     * checkAlreadyDownloaded verifies the APK on disk, which also sets its path; otherwise returns
     * the cached record for the update's aid, which may be null.
     */
    public DownloadInfo getHideMarketApp(MarketUpdateInfo updateInfo) {
        String where = "package_name=" + sqlLiteral(updateInfo.getPackageName());
        DownloadInfo downloadInfo = getHideDownloadTable().findOne(where);

        if (downloadInfo != null
                && downloadInfo.getAppVersionCode() == updateInfo.getAppVersionCode()
                && checkAlreadyDownloaded(downloadInfo)) {
            return downloadInfo;
        }
        return getDownloadInfo(updateInfo.getAid());
    }

    // 文件类型不为0和5时，先更新可下载任务集合并通知个数变化，再预插入缓存
    private boolean addDownloadInfo(DownloadInfo downloadInfo, boolean checkFile) {

        // For file types other than 0 and 5, membership in the active-or-queued set is recomputed
        // from the state: removed, then added back for state 1 or 2; listeners get the record
        // itself only when neither checkFile nor reqAppInfo is set.
        if (downloadInfo.getFileType() != 0
                && downloadInfo.getFileType() != 5){
            mDownloadableTasks.remove(downloadInfo.getAid());

            int downloadState = downloadInfo.getDownloadState();
            if (downloadState == 1 ||
                    downloadState == 2) {
                mDownloadableTasks.add(downloadInfo.getAid());
            }
            notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), checkFile || downloadInfo.getReqAppInfo() ? null : downloadInfo, false);
        }

        // Always a pre-insert with sorting allowed; the table write and the confirming call follow
        // later.
        return addDownloadInfo(downloadInfo, true, false);
    }

    // insertDB=false时为预插入，条目加入待添加集合；insertDB=true时表示已写入数据库，从待同步集合中移除；
    // sortable=true且允许排序时按列表顺序插入，否则插入到列表头部
    private boolean addDownloadInfo(DownloadInfo downloadInfo, boolean sortable, boolean insertDB) {
        // A null record is logged and refused; the later steps assume a non-null record.
        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to add cannot be null!");
            return false;
        }

        synchronized (mDownloadsCacheInitedLock) {
            DownloadInfo cachedDownloadInfo = mMapAid2DownloadInfo.get(downloadInfo.getAid());
            if (insertDB) {
                // On confirmation an already cached object takes the fields of the argument
                // through shallowCopy, so everyone holding the cached reference sees the stored
                // values, and it leaves every pending set.
                if (cachedDownloadInfo != null) {
                    cachedDownloadInfo.shallowCopy(downloadInfo);

                    mAsyncAddedDownloads.remove(cachedDownloadInfo);
                    mAsyncUpdatedDownloads.remove(cachedDownloadInfo);
                    mAsyncDeletedDownloads.remove(cachedDownloadInfo);
                }
            } else if (cachedDownloadInfo != null) {
                LogUtilsLocal.log2File("DownloadInfo to add already in cache!");
                return false;
            } else {
                mAsyncUpdatedDownloads.remove(cachedDownloadInfo);
                mAsyncDeletedDownloads.remove(cachedDownloadInfo);
                mAsyncAddedDownloads.add(downloadInfo);
            }

            // Sorted insertion: binarySearch gives -(insertion point) - 1 when no equal element
            // exists, so -3 means index 2; on an equal match the new record goes right after it.
            if (sortable && !banSort) {
                if (cachedDownloadInfo == null) {
                    int index = Collections.binarySearch(mDownloadInfos, downloadInfo, new DownloadInfoListComparator());
                    if (index < 0) {
                        index = -index - 1;
                        mDownloadInfos.add(index, downloadInfo);
                    } else {
                        mDownloadInfos.add(index + 1, downloadInfo);
                    }
                    mMapAid2DownloadInfo.put(downloadInfo.getAid(), downloadInfo);
                    // Only file type 6 with a URL enters the URL map, mirroring the removal rules
                    // below.
                    if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                        mMapUrl2DownloadInfo.put(downloadInfo.getIntegrateUrl(), downloadInfo);
                    cachedDownloadInfo = downloadInfo;
                }
            } else {
                if (cachedDownloadInfo == null) {
                    mDownloadInfos.add(0, downloadInfo);
                    mMapAid2DownloadInfo.put(downloadInfo.getAid(), downloadInfo);
                    if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                        mMapUrl2DownloadInfo.put(downloadInfo.getIntegrateUrl(), downloadInfo);
                    cachedDownloadInfo = downloadInfo;
                }
            }
            // A zero create time is stamped now; the comparator uses it to order records of the
            // same state.
            if (downloadInfo.getCreateTime() == 0)
                downloadInfo.setCreateTime(System.currentTimeMillis());
            if (insertDB) {
                LogUtilsLocal.log2File("Cache data inserted, aId=" + cachedDownloadInfo.getAid() + " appId=" + cachedDownloadInfo.getAppid() + ", packageName=" + cachedDownloadInfo.getPackageName() + ", state=" + cachedDownloadInfo.getDownloadState());
            } else {
                LogUtilsLocal.log2File("Cache data pre-inserted, aId=" + cachedDownloadInfo.getAid() + " appId=" + cachedDownloadInfo.getAppid() + ", packageName=" + cachedDownloadInfo.getPackageName() + ", state=" + cachedDownloadInfo.getDownloadState());
            }
        }
        return true;
    }

    // fromDB=false时为预删除，条目加入待删除集合；fromDB=true时表示已从数据库删除，从缓存中彻底移除
    public boolean removeDownloadInfo(long aId, boolean fromDB) {
        DownloadInfo downloadInfo = mMapAid2DownloadInfo.get(aId);
        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo not found in cache!");
            return false;
        }

        return removeDownloadInfo(downloadInfo, fromDB);
    }

    /**
     * Caller picks the phase: fromDB false before the table delete and true after it succeeds.
     */
    private boolean removeDownloadInfo(DownloadInfo downloadInfo, boolean fromDB) {
        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to delete cannot be null!");
            return false;
        }

        synchronized (mDownloadsCacheInitedLock) {
            // After the table delete the record is gone from every pending set, the list and both
            // maps.
            if (fromDB) {
                mAsyncAddedDownloads.remove(downloadInfo);
                mAsyncUpdatedDownloads.remove(downloadInfo);
                mAsyncDeletedDownloads.remove(downloadInfo);

                mDownloadInfos.remove(downloadInfo);
                mMapAid2DownloadInfo.remove(downloadInfo.getAid());
                if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                    mMapUrl2DownloadInfo.remove(downloadInfo.getIntegrateUrl());

                LogUtilsLocal.log2File("Cache data deleted, appId=" + downloadInfo.getAid() + ", packageName=" + downloadInfo.getPackageName() + ", state=" + downloadInfo.getDownloadState());
            } else {
                // A record still pending is dropped from the list and maps at once and only its
                // pending add is cancelled; false tells the caller no pre-delete was queued.
                if (!isDownloadInfoSynced(downloadInfo)) {
                    LogUtilsLocal.log2File("Cannot delete a downloadInfo that is still not synchronized.");
                    mDownloadInfos.remove(downloadInfo);
                    mMapAid2DownloadInfo.remove(downloadInfo.getAid());
                    if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                        mMapUrl2DownloadInfo.remove(downloadInfo.getIntegrateUrl());
                    mAsyncAddedDownloads.remove(downloadInfo);
                    return false;
                }

                // A synced record moves to the pending-delete set and leaves the list at once, but
                // stays in the aid map until the delete is confirmed.
                mAsyncAddedDownloads.remove(downloadInfo);
                mAsyncUpdatedDownloads.remove(downloadInfo);
                mAsyncDeletedDownloads.add(downloadInfo);
                LogUtilsLocal.log2File("ok " + mDownloadInfos.remove(downloadInfo));
                LogUtilsLocal.log2File("Cache data pre-deleted, appId=" + downloadInfo.getAid() + ", packageName=" + downloadInfo.getPackageName() + ", state=" + downloadInfo.getDownloadState());
            }
        }
        return true;
    }

    // fromDB=false时为预更新，条目加入待更新集合；fromDB=true时表示数据库已更新，并同步界面显示的已下载字节数
    private boolean updateDownloadState(DownloadInfo downloadInfo, int newState, boolean sortable, boolean fromDB) {
        return updateDownloadState(downloadInfo, newState, sortable, fromDB, true);
    }

    /**
     * change controls whether downloaded time is refreshed; onUninstall passes false so reverting
     * to finished keeps the old time.
     */
    private boolean updateDownloadState(DownloadInfo downloadInfo, int newState, boolean sortable, boolean fromDB, boolean change) {
        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to update cannot be null!");
            return false;
        }

        synchronized (mDownloadsCacheInitedLock) {
            if (fromDB) {
                mAsyncAddedDownloads.remove(downloadInfo);
                mAsyncUpdatedDownloads.remove(downloadInfo);
                mAsyncDeletedDownloads.remove(downloadInfo);
            } else {
                // A pre-update of a record still pending changes nothing, not even the state, and
                // returns false; the later fromDB call is what applies the state then.
                if (!isDownloadInfoSynced(downloadInfo)) {
                    LogUtilsLocal.log2File("Cannot update a downloadInfo that is still not synchronized.");
                    return false;
                }

                mAsyncAddedDownloads.remove(downloadInfo);
                mAsyncDeletedDownloads.remove(downloadInfo);
                mAsyncUpdatedDownloads.add(downloadInfo);
            }

            // Re-sorting only happens when sorting is allowed, the state really changes and
            // banSort is off; the record is taken out, its state set, and it is reinserted by
            // binary search.
            if (sortable && downloadInfo.getDownloadState() != newState && !banSort) {
                // 先修改状态，再按新状态重新插入到列表中
                downloadInfo.setDownloadState(newState);
                mDownloadInfos.remove(downloadInfo);
                int index = Collections.binarySearch(mDownloadInfos, downloadInfo, new DownloadInfoListComparator());
                if (index < 0) {
                    index = -index - 1;
                    mDownloadInfos.add(index, downloadInfo);
                } else {
                    mDownloadInfos.add(index + 1, downloadInfo);
                }
            } else {
                // Entering any state from 1 or 2 with a positive error type clears the error,
                // since the old state is read before the new one is set.
                if (downloadInfo.getErrorType() > 0 && (downloadInfo.getDownloadState() == 1 || downloadInfo.getDownloadState() == 2)) {
                    downloadInfo.setErrorType(0);
                }
                downloadInfo.setDownloadState(newState);
            }

            // The new state decides this: every state but 6 (installed) refreshes the downloaded
            // time.
            if (change && downloadInfo.getDownloadState() != 6)
                downloadInfo.setDownloadedTime(System.currentTimeMillis());

            // On confirmation the shown-byte snapshot is fixed: pausing (3) freezes the current
            // bytes, other states clear it when the network is up; for example a pause at
            // 3,000,000 of 10,000,000 bytes keeps showing 30%.
            if (fromDB) {
                LogUtilsLocal.log2File("Cache data updated, appId=" + downloadInfo.getAid() + ", packageName=" + downloadInfo.getPackageName() + ", state=" + downloadInfo.getDownloadState());
                long UIcurrByte = downloadInfo.getUiCurrentBytes();
                if (newState == 3) {
                    downloadInfo.setUiCurrentBytes(downloadInfo.getCurrentBytes());
                } else if (!MarketApplication.isNetworkDisabled()) {
                    downloadInfo.setUiCurrentBytes(0);
                }
                // The uicurrbytes column is written only when the snapshot changed, which saves a
                // table write for most updates.
                if (UIcurrByte != downloadInfo.getUiCurrentBytes())
                    getDownloadTable().set("uicurrbytes", downloadInfo.getUiCurrentBytes(), "aid= " + downloadInfo.getAid());
            } else {
                LogUtilsLocal.log2File("Cache data pre-updated, appId=" + downloadInfo.getAid() + ", packageName=" + downloadInfo.getPackageName() + ", state=" + downloadInfo.getDownloadState());
            }
        }
        return true;
    }

    /**
     * The flag is set only when the aid is cached, but listeners are notified either way.
     */
    private void setInstalling(long aId, boolean isInstalling, boolean success) {
        DownloadInfo info = mMapAid2DownloadInfo.get(aId);
        if (info == null) {
            LogUtilsLocal.log2File("DownloadInfo not found in cache!");
        } else {
            info.setInstalling(isInstalling);
        }

        if (isInstalling) {
            notifyInstallStart(aId);
        } else {
            notifyInstallEnd(aId, success);
        }
    }

    /**
     * Clears the installing flag if cached and always tells install listeners about the cancel.
     */
    public void cancelInstall(long aId) {
        DownloadInfo downloadInfo = mMapAid2DownloadInfo.get(aId);

        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo not found in cache!");
        } else {
            downloadInfo.setInstalling(false);
        }

        notifyInstallCancel(aId);
    }

    /**
     * Returns false for an aid that is not cached.
     */
    public boolean isInstalling(long aId) {
        DownloadInfo info = mMapAid2DownloadInfo.get(aId);
        if (info == null) {
            LogUtilsLocal.log2File("DownloadInfo not found in cache!");
            return false;
        } else {
            return info.isInstalling();
        }
    }

    /**
     * Loads the cache if needed and returns a copy of the list: callers may remove from it freely,
     * but the records inside are the shared cached objects.
     */
    public List<DownloadInfo> getAllDownloadInfos() {
        initDownloadsCache(false);
        return new ArrayList<DownloadInfo>(mDownloadInfos);
    }

    public int getDownloadInfoCount() {
        initDownloadsCache(false);
        return mDownloadInfos.size();
    }

    public DownloadInfo getDownloadInfo(long aId) {
        initDownloadsCache(false);
        return mMapAid2DownloadInfo.get(aId);
    }

    public DownloadInfo getDownloadInfoByApkUrl(String apkUrl) {
        initDownloadsCache(false);
        return mMapUrl2DownloadInfo.get(apkUrl);
    }

    /**
     * Re-keys a type 6 record after its URL changed: the old key goes and the record's current URL
     * becomes the key; other types and null arguments are ignored.
     */
    public void updateApkUrlFromUrlMap(String oldUrl,DownloadInfo downloadInfo){
        if(downloadInfo != null && oldUrl != null){
            if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6) {
                mMapUrl2DownloadInfo.remove(oldUrl);
                mMapUrl2DownloadInfo.put(downloadInfo.getIntegrateUrl(), downloadInfo);
            }
        }
    }

    /**
     * Reads the table directly rather than the cache and returns the first row the query gives for
     * the package, or null.
     */
    public DownloadInfo getDownloadInfo(String packageName) {
        List<DownloadInfo> downloadInfos = TableDownload.getInstance(mContext).find("package_name=" + sqlLiteral(packageName), null, null, null, 1);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            return downloadInfos.get(0);
        } else
            return null;
    }

    public List<DownloadInfo> getDownloadInfos(String packageName) {
        return TableDownload.getInstance(mContext).find("package_name=" + sqlLiteral(packageName), null, null, null);
    }

    /**
     * Finds the row by package and version, then returns the cached object for it, by URL for type
     * 6 and by aid otherwise; a row that is not in the cache gives null.
     */
    public DownloadInfo getDownloadInfo(String packageName, int versionCode) {
        DownloadInfo downloadInfo = TableDownload.getInstance(mContext).findOne("package_name=" + sqlLiteral(packageName) + " AND version_code=" + versionCode);

        return downloadInfo != null && downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6 ?
                getDownloadInfoByApkUrl(downloadInfo.getIntegrateUrl()) : (downloadInfo != null) ? getDownloadInfo(downloadInfo.getAid()) : null;
    }

    /**
     * Only finished rows (download_state 5) with third_from_id 1 match, and the first one is
     * returned.
     */
    public DownloadInfo getDownloadInfoForPartner(String packageName) {
        String where = "package_name=" + sqlLiteral(packageName)
                + " AND third_from_id=1 AND download_state=5";
        List<DownloadInfo> list = TableDownload.getInstance(mContext).find(
                where, null, null, null, 1);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * True when a cached record exists for that exact package and version code.
     */
    public boolean isInstalledFromMarket(InstalledAppInfo appInfo) {
        DownloadInfo downloadInfo = getDownloadInfo(appInfo.getPackageName(), appInfo.getAppVersionCode());
        if (downloadInfo != null) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Resets the expanded state of every cached record so lists open collapsed.
	 */
	public void clearAllDownloadExpandStatus(){
		List<DownloadInfo> infos = getAllDownloadInfos();
		for(int i = 0 ; i < infos.size() ; i++){
			DownloadInfo dInfo = infos.get(i);
			if(dInfo == null){
				continue;
			}
			dInfo.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
		}
	}
	
	/**
	 * 获得所有正在下载相关的任务，包括：等待下载,下载中
	 */
	public List<DownloadInfo> getAllDownloadingInfos() {
		// Starts from the cache copy and removes states 0, 5 and 6 and file types 0 and 5, so
		// paused and failed records stay in the result too.
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info == null){
				continue;
			}
			if (5 == info.getDownloadState()
					|| 6 == info.getDownloadState() || info.getFileType() == 0 ||  info.getDownloadState() == 0 || info.getFileType() == 5) {
				list.remove(i);
				i--;
			} 
		}
		
		// When the result is empty but the badge set still holds ids, the set is cleared and count
		// listeners get 0.
		if (list.size() == mDownloadableTasks.size()){
			return list;
		}else if (list.size() == 0) {
			mDownloadableTasks.clear();
			notifyDownloadableTaskCountChanged(0, null, false);
		}
		return list;
	}

	public List<Long> getDownloadingAppIds(){
		// Same as passing false, so theme and plugin ids are included.
		return getDownloadingAppIds(false);
	}
	
	/**
	 * 获得正在下载和等待下载的应用的id列表
	 */
	public List<Long> getDownloadingAppIds(boolean needDeleteTS) {
		// Collects aids in state 1 or 2 in list order; with needDeleteTS, file types 0 and 5 are
		// skipped.
		List<DownloadInfo> list = getAllDownloadInfos();
		if (null == list) {
			return null;
		}

		List<Long> idList = new LinkedList<Long>();

		for (DownloadInfo info : list) {
			if(info == null){
				continue;
			}
			int downloadSatate = info.getDownloadState();

			if (1 == downloadSatate
					|| 2 == downloadSatate) {
				if (!(needDeleteTS && (info.getFileType() == 0 || info.getFileType() == 5))) {
					idList.add(info.getAid());
				}
			}
		}
		return idList;
	}

	public List<DownloadInfo> getAllDownloadFailedInfo() {
		// Keeps failed records (state 4) apart from file types 0 and 5.
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info == null){
				continue;
			}
			if (4 != info.getDownloadState() || info.getFileType() == 5 ||info.getFileType() == 0) {
				list.remove(i);
				i--;
			}
		}
		return list;
	}
	
	public boolean hasDownloadingTask() {
		// Only state 1 (actively downloading) counts; queued records do not.
		for (final DownloadInfo info : getAllDownloadInfos()){
			if (1 == info.getDownloadState()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获得所有下载完成的记录
	 */
	public List<DownloadInfo> getAllDownloadedInfos() {
		return getAllDownloadedInfos(false);
	}
	
	/**
	 * 获得所有下载完成的记录
	 */
	public List<DownloadInfo> getAllDownloadedInfos(boolean ignoreSilent) {
		// Keeps state 5 only; a second pass drops records that came from silent downloads when
		// asked.
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info == null){
				continue;
			}
			if (5 != info.getDownloadState()) {
				list.remove(i);
				i--;
			}
		}
		if (ignoreSilent) {
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo info = list.get(i);
				if(info == null){
					continue;
				}
				if (info.isDownloadedFromSilent()) {
					list.remove(i);
					i--;
				}
			}
		}
		return list;
	}
	
	/**
	 * 获得下载历史记录
	 */
	public List<DownloadInfo> getDownloadedHistoryInfos() {
		// Keeps finished (5) and installed (6) records that did not come from silent downloads.
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			// 只列出非静默下载的记录
			if(info == null){
				continue;
			}
			if (info.isDownloadedFromSilent()
					|| (5 != info.getDownloadState() && 6 != info
							.getDownloadState())) {
				list.remove(i);
				i--;
			}
		}
		return list;
	}

	/**
	* 静默更新已下载完成的数量，有未完成的则返回0
	*/ 
	public int getAllSilentAppUpdateDownloadedCnt() {
		// For example two qualifying records both in state 5 give 2, but 5, 5 and 1 give 0;
		// records pushed silently and the market's own package are not considered.
		List<DownloadInfo> list = getAllDownloadInfos();
		int cnt = 0;
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i); 
			if(info == null){
				continue;
			}
			if (info.isDownloadedFromSilent() && !info.isPushSilentDownload() && !mContext.getPackageName().equals(info.getPackageName())) {
				LogUtilsLocal.log2File(info.getDownloadState()+","+info.getPackageName());
				if(5 != info.getDownloadState()){
					return 0;
				}else{
					cnt++;
				}
			}
		}
		return cnt;
	}
	
	/**
	 * True when the count above is positive, so no silent update at all gives false.
	 */
	public boolean isAllSilentAppUpdateDownloaded() { 
		return getAllSilentAppUpdateDownloadedCnt() > 0;
	}
	
	/*******************************************************************************************************************************************************
	 * 从ebook打开回调接口
	 *******************************************************************************************************************************************************/
	public void registerEbookOpenObserver(EbookOpenObserver observer) {
		// Observers are notified while this set's monitor is held, so an observer must not
		// register or unregister from inside OnEbookOpen.
		synchronized (ebookOpenObservers) {
			if (observer != null && !ebookOpenObservers.contains(observer)) {
				ebookOpenObservers.add(observer);
			}
		}
	}

	public void unregisterEbookOpenObserver(EbookOpenObserver observer) {
		synchronized (ebookOpenObservers) {
			ebookOpenObservers.remove(observer);
		}
	}

	public void notifyEbookOpen(long aid) {
		synchronized (ebookOpenObservers) {
			for (EbookOpenObserver observer : ebookOpenObservers) {
				observer.OnEbookOpen(aid);
			}
		}
	}

	/**
	 * 我的书架 
	 */
	public List<DownloadInfo> getMyBookshelfInfos(){
		// Keeps bookshelf records (file type 3) that are not in state 0.
		List<DownloadInfo> list = this.getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info.getFileType() == 3){
				if(info.getDownloadState() == 0){
					list.remove(i);
					i--;
					continue;
				}
			}else{
				list.remove(i);
				i--;
				continue;
			}
		}  
		return list;
	}

	/**
	 * Boxed so that an aid not in the cache gives null rather than a state.
	 */
	public Integer getDownloadState(long aid) {
		DownloadInfo info = getDownloadInfo(aid);
		if (null == info) {
			return null;
		}
		return info.getDownloadState();
	}

	/**
	 * Returns a fraction from 0 to 1 of the whole package.
	 */
	public float getDownloadProgress(long aid) {
		DownloadInfo downloadInfo = getDownloadInfo(aid);
		float progress = 0.0f;
		if (null == downloadInfo) {
			return 0.0f;
		}
		// The bytes held at a pause (uiCurrentBytes, 0 in other states), else the bytes received so far.
		long shownBytes = downloadInfo.getUiCurrentBytes() != 0 ? downloadInfo.getUiCurrentBytes() : downloadInfo.getCurrentBytes();
		// In delta mode the part of the package not carried by the patch counts as done: app 10
		// MB, delta 2 MB, 1 MB received gives (10 - 2 + 1) / 10 = 0.9.
		if(downloadInfo.isDeltaMode()){
			progress = (float) (downloadInfo.getAppSize() - downloadInfo.getDeltaSize() + shownBytes) / downloadInfo.getAppSize();
		}else {
			// A zero app size would divide by zero, so progress is reported as 0.
			if(downloadInfo.getAppSize() == 0){
				return 0.0f;
			}
			progress = (float) (shownBytes) / downloadInfo.getAppSize();
		}
		return progress;
	}
	
	/**
	 * The starting fraction before any patch bytes arrive: app 10 MB with a 2 MB delta gives 0.8;
	 * non-delta records give 0.
	 */
	public float getDeltaDownloadInitialProgress(long aid) {
		DownloadInfo downloadInfo = getDownloadInfo(aid);
		if (null == downloadInfo) {
			return 0.0f;
		}
		return downloadInfo.isDeltaMode() ? (float) (downloadInfo.getAppSize() - downloadInfo.getDeltaSize()) / downloadInfo.getAppSize() : 0.0f;
	}
	/**
	 * Plugins (file type 5) and downloads marked visible after download skip every prompt and run
	 * onReady at once.
	 */
	private void downloadCheck(final MarketBaseActivity activity,final AppInfo app, final Runnable onReady) {
		if(app.getFileType() == 5 || app.isVisibleDownAftDown()){
			onReady.run();
		}else{
			downloadCheckStep2(activity, app, onReady);
		}
		
	}
	
	/**
	 * Shows the auto-install tip at most once per the stored flag. It uses the given activity if
	 * it is alive, else the current one. With no activity it starts the tip activity as a new task
	 * from the application context, and inside a shortcut activity it posts an in-place dialog.
	 */
	private void popAutoInstallDialog(final MarketBaseActivity activity){
		final boolean tipsShown = DataPref.getInstance(mContext).isAssistAutoInstallTipsShown();
		if(tipsShown){
			return;
		}
		MarketBaseActivity act;
		if(activity != null && !activity.isFinishing()){
			act = activity;
		}else {
			act = MarketBaseActivity.getCurrentActivity();
		}
		if(act == null){
			try {
				Intent intent = new Intent(mContext, AnzhiAutoInstallTipDialog.class);  
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Throwable e) {
				LogUtilsLocal.log2File(e);
			}
		}else{
			if(act instanceof ShortCutActivity){
				final MarketBaseActivity dialogAct = act;
				act.post(new Runnable() {  
					@Override
					public void run() {
						new MarketDialog.Builder(dialogAct).setTextContent(
								R.string.dlg_auto_install_tips)
								.setTitle(R.string.dlg_title_start_auto_install)
								.setPositiveButtonText(
										R.string.dlg_auto_install_confirm)
								.setPositiveButtonListener(
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialogAct.startAccessibilitySettingsActivity();
												dialogAct.showAboveSettingAutoInstallTip();
											}
										}).setNegativeButtonText(
								R.string.dlg_auto_install_cancel).setNegativeButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialogAct.showToastSafe(R.string.toast_setting_start_auto_install, Toast.LENGTH_SHORT);
									}
								}).create().show();
						// Only this in-place dialog path sets the shown flag here.
						DataPref.getInstance(mContext).setAssisAutoInstallTipsShown(true); 
					}
				});
				
			} else {
				Intent i = new Intent(act,
						AnzhiAutoInstallTipDialog.class);
				act.startActivity(i);
			}
		}
	}
	
	/**
	 * Step 2 of the download checks: compares the server's signature with the installed package's
	 * signature and asks before downloading an update whose signature differs.
	 */
	private void downloadCheckStep2(final MarketBaseActivity activity,final AppInfo app, final Runnable onReady) {
		// Themes and plugins skip signature and SDK checks and go straight to the storage step
		// with the app size.
		if (app.getFileType() == 0 || app.getFileType() == 5) {
			downloadCheckStep4(activity, app, app.getAppSize(), onReady, null, null);
			return;
		}

		final String signature = app.getSignature();
		boolean shouldAskUserToDownload = false; // 默认无需询问用户
		if (!StringUtils.isEmpty(signature)) { // 如果接口获取不到签名,则不支持下载前检测签名功能
			InstalledAppInfo oldApp = AppManager.getInstance(mContext)
					.getInstalledApp(app.getPackageName());
			if (oldApp != null) { // 返回null则表示这是一个全新的安装
				String oldSig = oldApp.getSignature();
				// The installed signature is read from the system once and cached on the
				// InstalledAppInfo for later checks.
				if (oldSig == null) { // 之前并没有去获取已安装应用的签名 需要手动获取
					oldSig = SystemUtils.getInstalledPackageSignature(mContext,
							app.getPackageName());
					oldApp.setSignature(oldSig); // 仅进行一次检测
				}
				if (oldSig != null) {
					if (!oldSig.equals(signature)) { // 当前与新版本的签名不一 时,才去判断
						shouldAskUserToDownload = true;
					}
				}
			}
		}

		if (shouldAskUserToDownload) {
			MarketDialog.Builder builder = new MarketDialog.Builder(activity)
					.setTextContent(R.string.dlg_msg_app_signature_unmatch)
					.setPositiveButtonText(R.string.dlg_btn_still_download)
					.setPositiveButtonListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									downloadCheckStep3(activity, app, onReady);
								}

							});
			// Declining releases isCheckDownLocked so the next download tap is accepted.
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					isCheckDownLocked.set(false);
				}

			});
			AppUpdateInfo updateInfo = AppManager.getInstance(mContext)
					.getAppUpdateByPackageName(app.getPackageName());
			// The ignore key comes from the pending update record when one exists, else from the
			// app itself.
			boolean updatePrompt = (updateInfo != null ? AppManager
					.getInstance(mContext).isUpdatePromptEnabled(
							updateInfo.getPackageNameAndVersionCode())
					: AppManager.getInstance(mContext).isUpdatePromptEnabled(
							app.getPackageNameAndVersionCode()));
			if (updatePrompt) {
				final AppUpdateInfo finalUpdateInfo = updateInfo;
				builder.setNeutralButtonVisible(true)
						.setNeutralButtonText(R.string.dlg_btn_ignore)
						.setNeutralButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Ignoring turns off update prompts for this version.
										List<BaseAppInfo> list = new ArrayList<BaseAppInfo>();
										if (finalUpdateInfo != null) {
											list.add(finalUpdateInfo);
										} else {
											list.add(app);
										}
										AppManager.getInstance(activity)
												.disableUpdatePrompt(list);
									}

								});
			}
			Dialog dlg = builder.create();
			activity.showDialogSafe(8,
					dlg);
		} else {
			 downloadCheckStep3(activity, app, onReady);
		}

	}
	
	/**
	 * Step 3: compares the device SDK with the app's range; status is -1 below minSdk, 1 above
	 * maxSdk and 0 inside.
	 */
	private void downloadCheckStep3(final MarketBaseActivity activity,
			final AppInfo app, final Runnable onReady) {
		int minSdk = app.getMinSdk();
		int maxSdk = app.getMaxSdk();
		int status = 0;
		if (Build.VERSION.SDK_INT < minSdk) {
			status = -1;
		} else if (Build.VERSION.SDK_INT > maxSdk) {
			status = 1;
		}
		MarketBaseActivity act;
		// With neither an activity nor a current one, status is forced to 0 so no dialog is
		// attempted and the flow goes on.
		if (activity == null) {
			act = MarketBaseActivity.getCurrentActivity();
			if (act == null) {
				LogUtilsLocal.log2File(" Method downloadCheckStep3 activity is null !");
				status = 0;
			}
		} else {
			act = activity;
		}
		final MarketBaseActivity curAct = act;
		if (status != 0) {
			String sdkText = null;
			try {
				// The tip names the OS version for the bound SDK level, read from a JSON map
				// stored in prefs whose keys are level numbers as text, such as "21".
				String jsonString = DataPref.getInstance(mContext).getSDKMap();
				JSONObject obj = new JSONObject(jsonString);
				if (status > 0) {
					sdkText = obj.optString(maxSdk + "");
				} else if (status < 0) {
					sdkText = obj.optString(minSdk + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The button and tip text say continue update or continue download depending on
			// whether the package is installed at a lower version.
			boolean isUpdate = AppManager.getInstance(mContext).isUpdate(
					app.getPackageName(), app.getAppVersionCode());
			String downloadOrUpdate = "";
			if (isUpdate) {
				downloadOrUpdate = mContext.getString(R.string.continue_update);
			} else {
				downloadOrUpdate = mContext.getString(R.string.continue_download);
			}
			String tip = "";
			if (status > 0) {
				tip = mContext.getString(R.string.download_tip_higher,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			} else {
				tip = mContext.getString(R.string.download_tip_lower,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			}
			Dialog dialog = new MarketDialog.Builder(curAct).setTextContent(
					tip).setPositiveButtonText(
					isUpdate ? R.string.continue_update
							: R.string.continue_download).setPositiveButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadCheckStep4(curAct, app, app.getAppSize(),
									onReady, null, null);
						}
					}).create();
			curAct.showDialogSafe(8, dialog);
		} else {
			downloadCheckStep4(curAct, app, app.getAppSize(), onReady, null, null);
		}
		if (status < 10) {
			return;
		}
		InstalledAppInfo oldApp = AppManager.getInstance(mContext)
				.getInstalledApp(app.getPackageName());
		if (oldApp == null) {
			downloadCheckStep4(curAct, app, app.getAppSize(), onReady, null, null);
		} else {
			int newVerCode = app.getAppVersionCode();
			if (oldApp.getAppVersionCode() <= newVerCode) {
				downloadCheckStep4(curAct, (DownloadInfo) null, app.getAppSize(),
						onReady, null, null);
			} else {
				Dialog dialog = new MarketDialog.Builder(curAct)
						.setTextContent(
								curAct.getString(R.string.dlg_msg_need_still_download_tips))
						.setPositiveButtonText(R.string.dlg_btn_still_download)
						.setPositiveButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadCheckStep4(curAct, app.getAppSize(),
												onReady, null, null);
									}

								}).setNegativeButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isCheckDownLocked.set(false);
									}

								}).create();
				curAct.showDialogSafe(8, dialog);
			}
		}
	}

	/**
	 * Same SDK range check for an existing record, using the bytes it still needs; activity must
	 * be non-null whenever the device is out of range, since the dialog is built on it.
	 */
	private void downloadCheckStep3(MarketBaseActivity activity,
			DownloadInfo downloadInfo, final Runnable onReady) {
		int minSdk = downloadInfo.getMinSdk();
		int maxSdk = downloadInfo.getMaxSdk();
		int status = 0;
		if (Build.VERSION.SDK_INT < minSdk) {
			status = -1;
		} else if (Build.VERSION.SDK_INT > maxSdk) {
			status = 1;
		}
		if (status != 0) {
			String sdkText = null;
			try {
				String jsonString = DataPref.getInstance(mContext).getSDKMap();
				JSONObject obj = new JSONObject(jsonString);
				if (status > 0) {
					sdkText = obj.optString(maxSdk + "");
				} else if (status < 0) {
					sdkText = obj.optString(minSdk + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boolean isUpdate = AppManager.getInstance(mContext).isUpdate(
					downloadInfo.getPackageName(),
					downloadInfo.getAppVersionCode());
			String downloadOrUpdate = "";
			if (isUpdate) {
				downloadOrUpdate = mContext.getString(R.string.continue_update);
			} else {
				downloadOrUpdate = mContext.getString(R.string.continue_download);
			}
			String tip = "";
			if (status > 0) {
				tip = mContext.getString(R.string.download_tip_higher,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			} else {
				tip = mContext.getString(R.string.download_tip_lower,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			}
			Dialog dialog = new MarketDialog.Builder(activity).setTextContent(
					tip).setPositiveButtonText(
					isUpdate ? R.string.continue_update
							: R.string.continue_download).setPositiveButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadCheckStep4(activity, downloadInfo, downloadInfo.getRequireBytes(),
									onReady, null, null);
						}
					}).create();
			activity.showDialogSafe(8, dialog);
		} else {
			downloadCheckStep4(activity, downloadInfo, downloadInfo.getRequireBytes(), onReady,
					null, null);
		}
		if (status < 10) {
			return;
		}
		InstalledAppInfo oldApp = AppManager.getInstance(mContext)
				.getInstalledApp(downloadInfo.getPackageName());
		if (oldApp == null) {
			downloadCheckStep4(activity, downloadInfo, downloadInfo.getRequireBytes(), onReady,
					null, null);
		} else {
			int newVerCode = downloadInfo.getAppVersionCode();
			if (oldApp.getAppVersionCode() <= newVerCode) {
				downloadCheckStep4(activity, downloadInfo.getRequireBytes(),
						onReady, null, null);
			} else {
				Dialog dialog = new MarketDialog.Builder(activity)
						.setTextContent(
								activity.getString(R.string.dlg_msg_need_still_download_tips))
						.setPositiveButtonText(R.string.dlg_btn_still_download)
						.setPositiveButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadCheckStep4(activity, downloadInfo.getRequireBytes(),
												onReady, null, null);
									}

								}).setNegativeButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isCheckDownLocked.set(false);
									}

								}).create();
				activity.showDialogSafe(8, dialog);
			}
		}
	}
	
	/**
	 * Record-less entry used by batch flows, which pass a total byte count and run suspendRun
	 * instead of suspending a single record.
	 */
	public void downloadCheckStep4(MarketBaseActivity activity,
			long requiredBytes, final Runnable onReady, final Runnable onSuspend,
			Object nextReadLock) {
		downloadCheckStep4(activity, (DownloadInfo) null, requiredBytes, onReady, onSuspend, nextReadLock);
	}

    /**
     * onChecked receives the aid once checks pass, or -1 from the batch flows.
     */
    public interface DownloadCheckListener {
        void onChecked(long appId);
    }

    /** RecommendInstallActivity's form of DownloadCheckListener. */
    public interface IdCallback {
        void accept(long value);
    }

    /**
     * Step 4: storage prompt. && binds tighter than ||, so it goes on when the SD card is
     * available and the cache path is not needed, or when the user turned the prompt off.
     */
    private void downloadCheckStep4(final MarketBaseActivity activity, final DownloadInfo downloadInfo, final long appSize, final Runnable conRun, final Runnable suspendRun, final Object valueKey) {
        if (StorageUtils.isSDCardAvailable() && !isUseCachePath(appSize) || !SettingsManager.getInstance(activity).promptSDCardUnavailableOnDownload()) {
            downloadCheckStep5(activity, downloadInfo, appSize, conRun, suspendRun, valueKey);
        } else if (activity == null) {
            downloadCheckStep5(activity, downloadInfo, appSize, conRun, suspendRun, valueKey);
        } else {
            final MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(activity);
            View view = activity.inflate(R.layout.dialog_no_sdcard);
            final CustomCheckView cb = (CustomCheckView) view.findViewById(R.id.iv_remember);
            cb.setButtonDrawable(activity.getThemeDrawable(R.drawable.btn_checkbox));
            cb.setCheckView(view.findViewById(R.id.layout_remember));
            MarketDialog dialog = dialogBuilder.setContentView(view).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The remember box stores the opposite of its state: ticking it turns the
                    // prompt off; both buttons save it, but only the positive one continues.
                    SettingsManager.getInstance(activity).setSDCardExitPrompt(!cb.isChecked());
                    downloadCheckStep5(activity, downloadInfo, appSize, conRun, suspendRun, valueKey);
                }
            }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsManager.getInstance(activity).setSDCardExitPrompt(!cb.isChecked());
                    isCheckDownLocked.set(false);
                }
            }).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCheckDownLocked.set(false);
                }
            });
            activity.showDialogSafe(9, dialog);
        }
    }

    /**
     * Converts the app to a record when given one, else falls back to the record-less form.
     */
    private void downloadCheckStep4(final MarketBaseActivity activity, AppInfo appInfo, final long appSize, final Runnable conRun, final Runnable suspendRun, final Object valueKey) {
        if (appInfo != null) {
            downloadCheckStep4(activity, DownloadInfo.from(appInfo), appSize, conRun, suspendRun, valueKey);
        } else {
            downloadCheckStep4(activity, appSize, conRun, suspendRun, valueKey);
        }
    }

    /**
     * Step 5: a failed space check ends the flow with a toast and releases the lock; otherwise the
     * launch-check prompt comes next.
     */
    private void downloadCheckStep5(MarketBaseActivity activity, DownloadInfo app, long size, Runnable conRun, Runnable suspendRun, Object extra) {
        if (!isDownloadSpaceEnough(size, true, app == null ? null : app.getApkPath())) {
            MarketApplication.getApplication().showToastSafe(R.string.toast_download_space_not_enough, Toast.LENGTH_SHORT);
            isCheckDownLocked.set(false);
        } else if (app != null && activity != null && activity.getPackageName().equals(app.getPackageName())) {
            // the market updating itself skips the launch-check prompt
            downloadCheckStep6(activity, app, conRun, suspendRun);
        } else {
            downloadCheckLaunchAnalysis(activity, app, conRun, suspendRun, extra);
        }
    }

    /**
     * Decides whether to suggest the launch check; batches pass their summed score in extra, and
     * single records use their own score.
     */
    private boolean checkLaunchAnalysis(DownloadInfo app, Object extra) {
        int score;
        if (app == null) {
            score = extra instanceof Integer ? ((Integer) extra).intValue() : 0;
        } else {
            score = app.getScore();
        }
        TaskCenterManager tcm = TaskCenterManager.getInstance(mContext);
        // Requires API 21 with notUseState false or either of two vendor system properties set, or
        // any API above 21, plus a logged-in user, the tip setting on and usage access not yet
        // granted.
        if (((Build.VERSION.SDK_INT == 21 && (!RecentGameService.notUseState || !TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.miui.ui.version.code")) || !TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.build.version.emui")))) || Build.VERSION.SDK_INT > 21) && !DataPref.getInstance(this.mContext).userNameIsEmpty() && SettingsManager.getInstance(mContext).shouldTipLaunchCheck() && !tcm.isUsageStatsSelected()) {
            LogUtilsLocal.log2File("TaskCenterManager.getInstance(mContext).isTaskUnfinished(TaskCenterManager.T_SOFT_NORMAL)"
                    + tcm.isTaskUnfinished("T9") + ",score " + score + "," + tcm.isTaskUnfinished("T2"));
            // Then prompts when task info is not loaded, task T9 is unfinished, or the app has a
            // positive score, T2 is unfinished and this app has not yet been counted.
            if (!tcm.isTaskInfoInited() || tcm.isTaskUnfinished("T9") || (score > 0 && tcm.isTaskUnfinished("T2") && !tcm.isDownloadedSoft(app))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the launch-check dialog when checkLaunchAnalysis agrees and an activity exists;
     * otherwise goes straight to the network step.
     */
    private void downloadCheckLaunchAnalysis(final MarketBaseActivity activity, final DownloadInfo app, final Runnable conRun, final Runnable suspendRun, Object extra) {
        if (!checkLaunchAnalysis(app, extra) || activity == null) {
            downloadCheckStep6(activity, app, conRun, suspendRun);
            return;
        }
        final MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(activity);
        View v = activity.inflate(R.layout.dialog_check_launch);
        ((TextView) v.findViewById(R.id.txt_msg)).setText(R.string.dlg_msg_check_launch);
        // The guide image fills the content width minus both paddings at a 2.4:1 ratio: 300 px
        // minus 2 × 20 px gives 260 × 108, and the remember row starts 108 px down.
        int pixel = activity.getDimensionPixel(R.dimen.dlg_content_width) - (activity.getThemeDimensionPixel(R.dimen.dlg_padding) * 2);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.img_guide1).getLayoutParams();
        imgParams.width = pixel;
        imgParams.height = (int) (((double) pixel) / 2.4d);
        ((RelativeLayout.LayoutParams)
                ((ViewGroup) v.findViewById(R.id.layout_remember)).getLayoutParams()).topMargin = imgParams.height;
        final CustomCheckView cb = (CustomCheckView) v.findViewById(R.id.iv_remember);
        ((TextView) v.findViewById(R.id.txt_remember)).setText(R.string.dlg_chk_launch);
        cb.setCheckView(v.findViewById(R.id.layout_remember));
        // The open button saves the choice if ticked, releases the lock and opens usage access
        // settings; it does not run conRun, so no download starts from this tap.
        MarketDialog dialog = dialogBuilder.setTitle(R.string.dlg_title_check_launch).setContentView(v).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked()) {
                    SettingsManager.getInstance(activity).setLaunchCheckTMS();
                }
                isCheckDownLocked.set(false);
                TaskCenterManager.getInstance(DownloadManager.this.mContext).startOpenUsageStatsSetting(activity, false);
            }
        }).setPositiveButtonText(R.string.dlg_btn_safe_open).setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked()) {
                    SettingsManager.getInstance(activity).setLaunchCheckTMS();
                }
                downloadCheckStep6(activity, app, conRun, suspendRun);
            }
        }).setNegativeButtonText(app != null && app.getDownloadState() == 3 ? R.string.dlg_btn_resume : R.string.dlg_btn_download).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCheckDownLocked.set(false);
            }
        });
        activity.showDialogSafe(dialog);
    }

    /**
     * Step 6: mobile network policy. isDownloadableWithWifiOnly is true off mobile data or with
     * the Wi-Fi-only setting off, and then the download runs at once.
     */
    private void downloadCheckStep6(final MarketBaseActivity activity, final DownloadInfo downloadInfo, final Runnable conRun, final Runnable suspendRun) {
        if (isDownloadableWithWifiOnly()) {
            conRun.run();
        } else if (activity == null) {
            isCheckDownLocked.set(false);
            if (downloadInfo == null) {
                if (suspendRun != null) {
                    suspendRun.run();
                }
            } else {
                addSuspendDownloadTask(downloadInfo, true);
            }
            MarketApplication.getApplication().showToastSafe(R.string.toast_mobile_download_for_only_wifi, Toast.LENGTH_LONG);
        } else {
            // Mode 0 asks, 1 downloads on mobile data, 2 waits for Wi-Fi; any other value returns
            // without doing anything.
            switch (SettingsManager.getInstance(activity).getMobileDownloadMode()) {
                case 0:
                    MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(activity);
                    View view = activity.inflate(R.layout.dialog_no_sdcard);
                    ((TextView) view.findViewById(R.id.txt_msg)).setText(R.string.dlg_msg_wifi_only);
                    final CustomCheckView cb = (CustomCheckView) view.findViewById(R.id.iv_remember);
                    ((TextView) view.findViewById(R.id.txt_remember)).setText(R.string.dlg_chk_remember);
                    cb.setCheckView(view.findViewById(R.id.layout_remember));
                    MarketDialog dialog = dialogBuilder.setContentView(view).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ticking remember with the wait button stores mode 2; with the
                            // download button it stores mode 1.
                            if (cb.isChecked()) {
                                SettingsManager.getInstance(activity).setMobileDownloadMode(2);
                            }
                            isCheckDownLocked.set(false);
                            if (downloadInfo == null) {
                                if (suspendRun != null) {
                                    suspendRun.run();
                                }
                            } else {
                                addSuspendDownloadTask(downloadInfo, true);
                            }
                            MarketApplication.getApplication().showToastSafe(R.string.toast_mobile_download_for_only_wifi, Toast.LENGTH_LONG);
                        }
                    }).setPositiveButtonText(R.string.dlg_btn_wifi_download).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cb.isChecked()) {
                                SettingsManager.getInstance(activity).setMobileDownloadMode(1);
                            }
                            conRun.run();
                        }
                    }).setNegativeButtonText(R.string.dlg_btn_still_download).create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isCheckDownLocked.set(false);
                        }
                    });
                    activity.showDialogSafe(dialog);
                    return;
                case 1:
                    conRun.run();
                    return;
                case 2:
                    isCheckDownLocked.set(false);
                    if (downloadInfo == null) {
                        if (suspendRun != null) {
                            suspendRun.run();
                        }
                    } else {
                        addSuspendDownloadTask(downloadInfo, true);
                    }
                    MarketApplication.getApplication().showToastSafe(R.string.toast_mobile_download_for_only_wifi, Toast.LENGTH_LONG);
                    return;
                default:
                    return;
            }
        }
    }

    public boolean isDownloadSpaceEnough(long spaceSize, boolean isToast) {
        return isDownloadSpaceEnough(spaceSize, isToast, null);
    }

    /**
     * Location 0 means external first: enough external space passes quietly, and enough internal
     * space passes with a toast unless the APK already sits under the internal path.
     */
    public boolean isDownloadSpaceEnough(long spaceSize, boolean isToast, String apkPath) {
        int location = SettingsManager.getInstance(mContext).getDefaultDownloadStorageLocation();
        String[] storagePaths = StorageUtils.getStoragePath(mContext.getSystemService(Context.STORAGE_SERVICE));
        long extSpace = SystemUtils.getAvailableSpace(storagePaths[0]);
        long interSpace = SystemUtils.getAvailableSpace(storagePaths[1]);
        LogUtilsLocal.log2File("extSpace: " + extSpace + ", interSpace: " + interSpace + ", cacheSpace: " + StorageUtils.getCacheSpace(mContext));
        if (location == 0) {
            if (extSpace > spaceSize && storagePaths[0] != null) {
                return true;
            }
            if (interSpace > spaceSize && storagePaths[1] != null) {
                if (isToast && (apkPath == null || !apkPath.startsWith(storagePaths[1]))) {
                    MarketBaseActivity.showToastInForeground(R.string.toast_sd_nospace_to_inter, 0);
                }
                return true;
            }
            // The fallthrough for location 0 shows the move toast when either path exists and
            // returns true.
            if (isToast && (storagePaths[0] != null || storagePaths[1] != null)) {
                MarketBaseActivity.showToastInForeground(R.string.toast_sd_nospace_to_inter, 0);
            }
            return true;
        } else if (location != 1) {
            return false;
        } else {
            // Location 1 is internal first, falling back to external with a toast unless the APK
            // is already there, and finally to the cache with a toast.
            if (interSpace > spaceSize && storagePaths[1] != null) {
                return true;
            }
            if (extSpace > spaceSize && storagePaths[0] != null) {
                if (isToast && storagePaths[1] != null) {
                    if (apkPath == null || !apkPath.startsWith(storagePaths[0])) {
                        MarketBaseActivity.showToastInForeground(R.string.toast_inter_nospace_to_sd, 0);
                    }
                }
                return true;
            }
            if (isToast && storagePaths[1] != null) {
                MarketBaseActivity.showToastInForeground(R.string.toast_inter_space_to_cache, 0);
            }
            return true;
        }
    }

    /**
     * True when not on mobile data or when the Wi-Fi-only setting is off; false only on mobile
     * data with that setting on.
     */
    public boolean isDownloadableWithWifiOnly() {
        return !Connectivity.getInstance(this.mContext).isMobileConnected() || !SettingsManager.getInstance(this.mContext).isDownloadOnlyWifi();
    }

    /**
     * One fixed package name is always refused; otherwise each non-empty shared library the app
     * needs must be in the system's list, and a missing list on either side allows the app.
     */
    public boolean canInstall(AppInfo app) {
        if (app.getPackageName().equals("com.google.android.gm")) {
            return false;
        }
        List<String> systemLibs = SystemUtils.getSystemLibs(mContext);
        List<String> appLibs = app.getLibs();
        if (appLibs != null && systemLibs != null) {
            for (String lib : appLibs) {
                if (!"".equals(lib)) {
                    if (!systemLibs.contains(lib)) {
                        LogUtilsLocal.log2File("usesLib:" + lib);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds each refused app to unInstallApps, building a local list when null, in which case the
     * caller sees none of them; a caller-supplied list that is already non-empty makes the result
     * false.
     */
    public boolean canInstall(Context ctx, List<AppInfo> apps, List<AppInfo> unInstallApps) {
        if (unInstallApps == null) {
            unInstallApps = new ArrayList<AppInfo>();
        }
        if (apps != null) {
            for (AppInfo app : apps) {
                if (!canInstall(app)) {
                    unInstallApps.add(app);
                }
            }
            if (unInstallApps.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the normal slots only, not theme downloads kept in the separate list.
     */
    public int getDownloadingCount() {
        synchronized (mDownloadingTasks) {
            return mDownloadingTasks.size();
        }
    }

    // returns 1 when added, 0 when already running, -1 when no slot is free
    private int addDownloadingId(long id, boolean isFromTheme, int downloadMode) {
        synchronized (mDownloadingTasks) {
            if (mDownloadingTasks.contains(Long.valueOf(id))) {
                return 0;
            } else if ((mDownloadingTasks.size() < this.mCurrentMaxDownloadingCount && !isFromTheme) || downloadMode == 5) {
                mDownloadingTasks.add(0, Long.valueOf(id));
                LogUtilsLocal.log2File("Download added, now " + mDownloadingTasks.size());
                return 1;
            } else if (!isFromTheme || downloadMode != 0) {
                return -1;
            } else {
                mDownloadingThemeTasks.add(Long.valueOf(id));
                return 1;
            }
        }
    }

    /**
     * Returns 1 when the aid left either list and 0 when it was in neither.
     */
    private int removeDownloadingId(long id) {
        synchronized (mDownloadingTasks) {
            if (mDownloadingTasks.remove(Long.valueOf(id))) {
                LogUtilsLocal.log2File("Download removed, now " + mDownloadingTasks.size());
                return 1;
            } else if (mDownloadingThemeTasks.remove(Long.valueOf(id))) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Only the normal list is searched; the result counts the aids removed.
     */
    private int removeDownloadingIds(long[] ids) {
        int removed;
        synchronized (mDownloadingTasks) {
            removed = 0;
            for (long id : ids) {
                if (mDownloadingTasks.remove(Long.valueOf(id))) {
                    removed++;
                }
            }
            LogUtilsLocal.log2File("Downloads removed, now " + mDownloadingTasks.size());
        }
        return removed;
    }

    /**
     * Empties the normal list and returns whether anything was in it.
     */
    private boolean clearDownloadingIds() {
        boolean r;
        synchronized (mDownloadingTasks) {
            if (mDownloadingTasks.size() > 0) {
                mDownloadingTasks.clear();
                LogUtilsLocal.log2File("Downloads cleared, now " + mDownloadingTasks.size());
                r = true;
            } else {
                r = false;
            }
        }
        return r;
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app) {
        checkAndDownload(activity, app, false);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, boolean autoInstall) {
        checkAndDownload(activity, app, null, null, false, false, null, autoInstall);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, DownloadCheckListener listener, String analysisPath) {
        checkAndDownload(activity, app, listener, null, false, false, analysisPath);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, DownloadCheckListener listener) {
        checkAndDownload(activity, app, listener, null, false, false);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, DownloadCheckListener listener, ExtraInfo extraInfo, boolean autoInstallable, boolean reqDownProtocol) {
        checkAndDownload(activity, app, listener, extraInfo, autoInstallable, reqDownProtocol, null, false);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo appInfo, DownloadCheckListener listener, ExtraInfo extraInfo, boolean autoInstallable, boolean reqDownProtocol, String analysisPath) {
        checkAndDownload(activity, appInfo, listener, extraInfo, autoInstallable, reqDownProtocol, analysisPath, false);
    }

    /**
     * Dispatches by the state of any existing record: none starts a new download, 3 resumes, 4 and
     * 10 retry, 5 or 6 with isAutoInstall install again, 6 otherwise downloads again, and any
     * other state is logged after telling the listener.
     */
    public void checkAndDownload(final MarketBaseActivity activity, final AppInfo appInfo, final DownloadCheckListener listener, ExtraInfo extraInfo, boolean autoInstallable, boolean reqDownProtocol, String analysisPath, boolean isAutoInstall) {
        if (appInfo != null) {
            if (activity != null) {
                // The screen's cooperation tag travels with the app into its download reports.
                appInfo.setCooperation(activity.getCooperation());
            }
            final DownloadInfo dlInfoD = DownloadInfo.from(appInfo);
            DownloadInfo dInfo = getDownloadInfo(dlInfoD.getAid());
            Integer state = null;
            // An empty analysisPath falls back to the current path recorded by PathAnalysis.
            appInfo.setAnalysisPath(StringUtils.isEmpty(analysisPath) ? PathAnalysis.getPath() : analysisPath);
            if (dInfo == null) {
                // For partner 1 the aid may differ from the stored one, so the record is also
                // looked up by package and version and the app adopts its aid.
                if (appInfo.getPartnerId() == 1) {
                    dInfo = getDownloadInfo(appInfo.getPackageName(), appInfo.getAppVersionCode());
                    if (dInfo != null) {
                        appInfo.setAid(dInfo.getAid());
                        state = dInfo.getDownloadState();
                    }
                }
            } else {
                state = dInfo.getDownloadState();
            }
            LogUtilsLocal.log2File("checkAndDownload " + appInfo.getPackageName() + ",downloadState  " + state);
            if (state == null) {
                checkAndNewDownload(activity, appInfo, listener, reqDownProtocol);
            } else if (3 == state.intValue()) {
                checkAndResumeDownload(activity, appInfo.getAid(), listener, extraInfo);
            } else if (4 == state.intValue() || 10 == state.intValue()) {
                checkAndRetryDownload(activity, appInfo.getAid(), listener, extraInfo);
            } else if (isAutoInstall && (5 == state.intValue() || 6 == state.intValue())) {
                final DownloadInfo dInfo2 = dInfo;
                // The install check runs off the calling thread with askSilentMode true, so the
                // install starts even when auto-install settings are off.
                UnimportantTaskExecutor.execute(new Runnable() {
                    public void run() {
                        appInfo.adsInfoCopy(dInfo2);
                        dInfo2.setBindAid(appInfo.getBindAid());
                        dInfo2.setBindType(appInfo.getBindType());
                        checkAutoInstall(dInfo2, true, listener);
                    }
                });
            } else if (6 == state.intValue()) {
                appInfo.adsInfoCopy(dInfo);
                dInfo.setBindAid(appInfo.getBindAid());
                dInfo.setBindType(appInfo.getBindType());
                // An installed (6) record is downloaded again after taking the app's ad and
                // binding info.
                checkAndRenewDownload(activity, dInfo, listener, extraInfo, true);
            } else {
                if (listener != null) {
                    listener.onChecked(appInfo.getAid());
                }
                LogUtilsLocal.log2File("Ignore " + dlInfoD.getPackageName() + " in download, state=" + state);
            }
        }
    }

    public void checkAndDownload(MarketBaseActivity activity, List<AppInfo> apps, DownloadCheckListener listener) {
        checkAndDownload(activity, apps, listener, false);
    }

    /** The batch download of RecommendInstallActivity: checkAndDownload with an IdCallback. */
    public void downloadAppList(MarketBaseActivity activity, List<AppInfo> apps, final IdCallback callback) {
        checkAndDownload(activity, apps, new DownloadCheckListener() {
            @Override
            public void onChecked(long appId) {
                callback.accept(appId);
            }
        });
    }

	/**
	 * Batch form: sorts the apps into new, resumable and to-renew lists and hands them to
	 * checkAndDownloadStep2; returning early on null or empty releases isCheckDownLocked, which
	 * the caller is expected to have set.
	 */
	public void checkAndDownload(final MarketBaseActivity activity,
			List<AppInfo> list, final DownloadCheckListener listener,
			final boolean checkDownload) {
		if (list == null) {
			isCheckDownLocked.set(false);
			return;
		}

		int listSize = list.size();
		if (listSize == 0) {
			isCheckDownLocked.set(false);
			return;
		}

		/** 添加至下载队列的列表 **/
		final List<AppInfo> newDownloadList = new ArrayList<AppInfo>(listSize);
		/** 由于版本问题不能安装的列表 **/
		List<AppInfo> nonInstallList = new ArrayList<AppInfo>();
		/** 可以安装的列表 **/
		final List<AppInfo> installedList = new ArrayList<AppInfo>(listSize);
		/** 需继续下载的列表 **/
		final List<DownloadInfo> downloadFilelist = new ArrayList<DownloadInfo>(
				listSize);
		/** 下载标记被删除的文件的下载 **/
		List<DownloadInfo> renewDownloadlist = null;

		for (AppInfo item : list) {
			if (item == null) {
				continue;
			}
			// Apps without an analysis path take the current one.
			if (TextUtils.isEmpty(item.getAnalysisPath())) {
				item.setAnalysisPath(PathAnalysis.getPath());
			}

			DownloadInfo info = DownloadInfo.from(item);
			DownloadInfo inner = getDownloadInfo(info.getAid());
			Integer downloadState = inner == null ? null : inner
					.getDownloadState();
			// No existing record: the app is new. State 3 and 4 records are resumed, state 5 with
			// its APK gone is downloaded again from scratch, and any other state is only logged. A new
			// app that waits for Wi-Fi is stored suspended (state 3) at once.
			if (downloadState == null && item.isWaitForWifi()) {
				addSuspendDownloadTask(info, true);
			} else if (downloadState == null) {
				if (canInstall(item)) {
					// 当前可以安装的列表
					installedList.add(item);
				} else {
					// 需要升级才能安装的列表
					nonInstallList.add(item);
				}
				// 需要下载的列表（包括需要版本升级的）
				if (item.getMinSdk() <= Build.VERSION.SDK_INT
						&& item.getMaxSdk() >= Build.VERSION.SDK_INT) {
					newDownloadList.add(item);
				}
			} else if (3 == downloadState) {
				downloadFilelist.add(inner);
			} else if (4 == downloadState) {
				downloadFilelist.add(inner);
			} else if (5 == downloadState
					&& !FileUtils.exists(inner.getApkPath())) {
				if (renewDownloadlist == null) {
					renewDownloadlist = new ArrayList<DownloadInfo>();
				}
				renewDownloadlist.add(inner);
			} else {
				LogUtilsLocal.log2File("Ignore " + info.getPackageName()
						+ " in batch download, state=" + downloadState);
			}
		}

		checkAndDownloadStep2(activity, newDownloadList, downloadFilelist,
				renewDownloadlist, listener, null, checkDownload);
	}

	/**
	 * Batch resume of existing records only; callback runs once the resumes are written.
	 */
	public void checkAndDownloadAll(final MarketBaseActivity activity,
			List<DownloadInfo> list, final DownloadCheckListener listener,
			final Runnable callback, boolean checkDownload) {
		if (list == null) {
			isCheckDownLocked.set(false);
			return;
		}

		if (list.size() == 0) {
			isCheckDownLocked.set(false);
			return;
		}

		checkAndDownloadStep2(activity, new ArrayList<AppInfo>(0), list, null,
				listener, callback, checkDownload);

	}

	/**
	 * Passes when the network is enabled or there is nothing to do; otherwise toasts and stores
	 * every item as suspended so a later resume picks them up.
	 */
	private boolean downloadCheckNetWork(List<AppInfo> downloadItems,
			List<DownloadInfo> downloadFilelist,
			List<DownloadInfo> renewDownloadlist) {
		int size = downloadItems.size() + downloadFilelist.size()
				+ (renewDownloadlist == null ? 0 : renewDownloadlist.size());
		if (!MarketApplication.isNetworkDisabled() || size == 0) {
			return true;
		}
		MarketApplication.getApplication().showToastSafe(
				R.string.network_retry, Toast.LENGTH_LONG);
		addSuspendDownloadTask(downloadItems, downloadFilelist,
				renewDownloadlist);

		return false;
	}

	/**
	 * Uses the cached record when one exists, else builds a new one from the app; isNew decides
	 * how it is stored if it must wait.
	 */
	private boolean downloadCheckNetWork(AppInfo item) {
		DownloadInfo downloadInfo = getDownloadInfo(item.getAid());
		final boolean isNew = (downloadInfo == null);
		if (isNew) {
			downloadInfo = DownloadInfo.from(item);
		}

		return downloadCheckNetWorkInner(downloadInfo, isNew);
	}

	private boolean downloadCheckNetWork(DownloadInfo item) {
		// Plugins always pass the network check.
		if (item.getFileType() == 5) {
			return true;
		}
		return downloadCheckNetWorkInner(item, false);
	}

	private boolean downloadCheckNetWorkInner(DownloadInfo innerExistInfo,
			boolean isNew) {

		// A null record passes; a new non-theme record gets the Wi-Fi-only text, others the retry
		// text.
		if (!MarketApplication.isNetworkDisabled() || innerExistInfo == null) {
			return true;
		}
		int resId = R.string.network_retry;
		if (isNew && innerExistInfo.getFileType() != 0) {
			resId = R.string.toast_mobile_download_for_only_wifi;
		}
		MarketApplication.getApplication().showToastSafe(resId,
				Toast.LENGTH_LONG);
		addSuspendDownloadTask(innerExistInfo, isNew);

		return false;
	}

	/**
	 * Stores one download as paused so resumeAllSuspendedDownload can start it later.
	 */
	private void addSuspendDownloadTask(final DownloadInfo innerExistInfo,
			final boolean isNew) {

		// The aid goes into the suspended set in prefs first, before any state change.
		DataPref.getInstance(mContext).updateSuspendedDownload(
				innerExistInfo.getAid()); // 记录暂停的下载任务

		// A record already paused is not written again; listeners are only told its state.
		if (innerExistInfo.getDownloadState() == 3) {
			notifyDownloadStateChanged(
					new long[] { innerExistInfo.getAid() },
					3);
			return;
		}

		// A new record is pre-inserted in state 3 and an existing one pre-updated, then both are
		// written on the control executor.
		if (isNew) {
			innerExistInfo.setDownloadState(3);
			addDownloadInfo(innerExistInfo, false);
		} else {
			updateDownloadState(innerExistInfo, 3,
					true, false);
		}

		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (isNew) {

					// New suspended rows get a task signature and the suspended flag, which
					// prepareDownload reads to send the delayed reports.
					if (StringUtils.isEmpty(innerExistInfo.getTaskSign())) {
						innerExistInfo.setTaskSign(SecurityUtil.genUUID());
					}
					innerExistInfo.setSuspendedTask(true);

					if (getDownloadTable().add(innerExistInfo) >= 0) {
						addDownloadInfo(innerExistInfo, true, true);
						notifyDownloadCreated(innerExistInfo);
					}

				} else {
					if (getDownloadTable().set(
							"aid="
									+ innerExistInfo.getAid(),
							new String[] { "download_state" },
							Integer.valueOf(3)) >= 1) {
						updateDownloadState(innerExistInfo,
								3, true, true);
						notifyDownloadStateChanged(
								new long[] { innerExistInfo.getAid() },
								3);
					}
				}
			}
		});
	}

	/**
	 * Batch form: new apps are pre-inserted as paused, existing records pre-updated, and renew
	 * records reset and detached from their silent downloads, then all three groups are written on
	 * the control executor.
	 */
	private void addSuspendDownloadTask(final List<AppInfo> downloadItems,
			final List<DownloadInfo> downloadFilelist,
			final List<DownloadInfo> renewDownloadlist) {

		final Set<Long> suspendAids = new HashSet<Long>(downloadItems.size()
				+ downloadFilelist.size()
				+ (renewDownloadlist == null ? 0 : renewDownloadlist.size()));

		final List<DownloadInfo> newDownloadLists = new ArrayList<DownloadInfo>(
				downloadItems.size());
		final List<DownloadInfo> updateLists = new ArrayList<DownloadInfo>(
				downloadFilelist.size());

		for (AppInfo item : downloadItems) {
			DownloadInfo innerInfo = DownloadInfo.from(item);
			innerInfo.setDownloadState(3);
			newDownloadLists.add(innerInfo);
			addDownloadInfo(innerInfo, true);
			suspendAids.add(innerInfo.getAid());
		}

		for (DownloadInfo item : downloadFilelist) {
			updateLists.add(item);
			updateDownloadState(item, 3, true, false);
			suspendAids.add(item.getAid());
		}

		final long[] renewAids;
		if (renewDownloadlist != null && renewDownloadlist.size() > 0) {
			renewAids = new long[renewDownloadlist.size()];
			for (int i = 0; i < renewDownloadlist.size(); i++) {
				DownloadInfo item = renewDownloadlist.get(i);
				// resetDownloadInfo puts the record in state 3 and zeroes its progress unless it
				// was copied from a silent download.
				resetDownloadInfo(item);
				renewAids[i] = item.getAid();
				suspendAids.add(renewAids[i]);
				SilentDownloadManager.getInstance(mContext).deleteDownload(
						renewAids[i]);
			}
		} else {
			renewAids = null;
		}

		// The whole batch is recorded as suspended in prefs before the table writes.
		DataPref.getInstance(mContext).updateSuspendedDownload(suspendAids); // 记录暂停的下载任务

		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (newDownloadLists.size() > 0) {
					for (DownloadInfo innerInfo : newDownloadLists) {
						if (StringUtils.isEmpty(innerInfo.getTaskSign())) {
							innerInfo.setTaskSign(SecurityUtil.genUUID());
						}
						innerInfo.setSuspendedTask(true);
					}

					// New rows are inserted in one call and each confirmed and announced only if
					// it succeeded.
					if (getDownloadTable().add(newDownloadLists) >= 0) {
						for (DownloadInfo item : newDownloadLists) {
							addDownloadInfo(item, true, true);
							notifyDownloadCreated(item);
						}
					}
				}

				if (updateLists.size() > 0) {
					long[] aids = new long[updateLists.size()];
					for (int i = 0; i < updateLists.size(); i++) {
						aids[i] = updateLists.get(i).getAid();
					}
					if (getDownloadTable().set(
							"download_state",
							3, "aid",
							new Object[] { aids }) >= 1) {
						for (DownloadInfo item : updateLists) {
							updateDownloadState(item,
									3, true, true);
						}
						notifyDownloadStateChanged(aids,
								3);
					}
				}

				// Renew rows are written paused with progress, range and the silent flag cleared.
				if (renewDownloadlist != null
						&& renewDownloadlist.size() > 0
						&& getDownloadTable().set(
								AbstractTable.getBatchWhereClause(
										"aid", new Object[] { renewAids }),
								new String[] {
										"download_state",
										"current_bytes",
										"range_from",
										"from_silent",
								},
								Integer.valueOf(3), Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(false)) >= 0) {
					for (DownloadInfo item : renewDownloadlist) {
						updateDownloadState(item,
								3, true, true);
						notifyDownloadStateChanged(renewAids,
								3);
					}
				}
			}
		});
	}

	/**
	 * Appends the items when the list is non-null.
	 */
	public void setRecommendTemp(List<AppInfo> recommendItems) {
		if (recommendItems != null) {
			tempRecommend.addAll(recommendItems);
		}
	}

	/**
	 * Batch checks: sums scores and sizes, splits new apps by signature match, then prompts once
	 * before starting everything.
	 */
	private void checkAndDownloadStep2(final MarketBaseActivity activity,
			final List<AppInfo> newDownloadlist,
			final List<DownloadInfo> downloadFilelist,
			final List<DownloadInfo> renewDownloadlist,
			final DownloadCheckListener listener, final Runnable callback,
			final boolean checkDownload) {

		/** 签名不一致的列表 **/
		final List<AppInfo> signatureUnmatchList = new ArrayList<AppInfo>(
				newDownloadlist.size());
		/** 签名一致的列表 **/
		final List<AppInfo> signatureMatchList = new ArrayList<AppInfo>(
				newDownloadlist.size());
		int scoreValue = 0;
		long matchSize = 0;
		long totalSize = 0;

		int unmatchCount = 0;

		// Apps outside the SDK range are dropped in place; remove(i--) keeps the index on the next
		// element.
		for (int i = 0; i < newDownloadlist.size(); i++) {
			AppInfo newItem = newDownloadlist.get(i);
			if (newItem.getMinSdk() <= Build.VERSION.SDK_INT
					&& newItem.getMaxSdk() >= Build.VERSION.SDK_INT) {
				scoreValue += newItem.getScore();
				String signature = newItem.getSignature();
				boolean unmatch = false;
				if (!StringUtils.isEmpty(signature)) {
					InstalledAppInfo installedItem = AppManager.getInstance(
							activity).getInstalledApp(
							newItem.getPackageName());
					if (installedItem != null) {
						String installedSignature = installedItem
								.getSignature();
						if (installedSignature == null) {
							installedSignature = SystemUtils
									.getInstalledPackageSignature(activity,
											newItem.getPackageName());
						}

						if (installedSignature != null
								&& !installedSignature.equals(signature)) {
							// 签名不一致
							unmatch = true;
						}
					}
				}
				if (unmatch) {
					unmatchCount++;
					// Mismatched apps join the list behind the ignore button only while their
					// update prompt is enabled; all of them count toward unmatchCount.
					if (AppManager.getInstance(mContext)
							.isUpdatePromptEnabled(
									newItem.getPackageNameAndVersionCode())) {
						signatureUnmatchList.add(newItem);
					}
				} else {
					matchSize += newItem.getAppSize();
					signatureMatchList.add(newItem);
				}
				totalSize += newItem.getAppSize();
			} else {
				// 暂不处理可升级列表中版本不适用的app
				newDownloadlist.remove(i--);
			}
		}

		// Resumed records add the bytes they still need; for example new A 5 MB matched, new B 8
		// MB mismatched and resume C needing 2 MB give a total of 15 MB and a matched size of 7
		// MB.
		for (DownloadInfo item : downloadFilelist) {
			if (item != null) {
				scoreValue += item.getScore();
				matchSize += item.getRequireBytes();
				totalSize += item.getRequireBytes();
			}
		}

		if (renewDownloadlist != null) {
			// remove invalid versions
			for (int i = 0; i < renewDownloadlist.size(); i++) {
				DownloadInfo item = renewDownloadlist.get(i);
				if (item != null) {
					if (item.getMinSdk() <= Build.VERSION.SDK_INT
							&& item.getMaxSdk() >= Build.VERSION.SDK_INT) {
						scoreValue += item.getScore();
						// Renewed records count the package size minus the delta size in delta
						// mode: 10 MB with a 3 MB delta counts as 7 MB.
						matchSize += item.isDeltaMode() ? item.getAppSize()
								- item.getDeltaSize() : item.getAppSize();
						totalSize += item.isDeltaMode() ? item.getAppSize()
								- item.getDeltaSize() : item.getAppSize();
					} else {
						// 暂不处理可升级列表中版本不适用的app
						renewDownloadlist.remove(i--);
					}
				}
			}
		}
		final int fScore = scoreValue;
		final long fMatchSize = matchSize;
		final long fTotalSize = totalSize;

		/** 下载所有签名匹配和不匹配的app **/
		final Runnable rDownloadAll = new Runnable() {
			@Override
			public void run() {

				AppManager.getInstance(mContext).addDialogToFirstShow(
						new Runnable() {

							@Override
							public void run() {
								showRootSettingTip(activity, false,
										"SHOW_ROOT_DOWNLOAD",
										true);
							}
						});

				if (listener != null) {
					listener.onChecked(-1);
				}
				if (downloadCheckNetWork(newDownloadlist, downloadFilelist,
						renewDownloadlist)) {
					newDownloads(newDownloadlist);
					resumeDownloadsInner(downloadFilelist, callback);
					renewDownloadsInner(renewDownloadlist, callback);
				} else if (callback != null) {
					callback.run();
				}
				isCheckDownLocked.set(false);
			}
		};

		/** 只下载签名正确的app **/
		final Runnable rDownloadMatched = new Runnable() {

			@Override
			public void run() {

				if (listener != null) {
					listener.onChecked(-1);
				}
				if (downloadCheckNetWork(signatureMatchList, downloadFilelist,
						renewDownloadlist)) {
					newDownloads(signatureMatchList);
					resumeDownloadsInner(downloadFilelist, callback);
					renewDownloadsInner(renewDownloadlist, callback);
				} else if (callback != null) {
					callback.run();
				}
				isCheckDownLocked.set(false);

				AppManager.getInstance(mContext).addDialogToFirstShow(
						new Runnable() {

							@Override
							public void run() {
								showRootSettingTip(activity, false,
										"SHOW_ROOT_DOWNLOAD",
										true);
							}
						});
			}
		};

		// The two suspend variants store the batch as paused instead of downloading, run callback
		// and release the lock.
		final Runnable rSuspendDownload = new Runnable() {
			@Override
			public void run() {
				addSuspendDownloadTask(newDownloadlist, downloadFilelist,
						renewDownloadlist);
				if (callback != null) {
					callback.run();
				}
				isCheckDownLocked.set(false);
			}
		};

		final Runnable rSuspendDownloadMatched = new Runnable() {
			@Override
			public void run() {
				addSuspendDownloadTask(signatureMatchList, downloadFilelist,
						renewDownloadlist);
				if (callback != null) {
					callback.run();
				}
				isCheckDownLocked.set(false);
			}
		};

		// With no mismatch everything goes through the storage step, with the summed score passed
		// on for the launch check.
		if (unmatchCount == 0) {
			downloadCheckStep4(activity, fTotalSize, rDownloadAll,
					rSuspendDownload, (scoreValue));
		} else if (!checkDownload) {
			// 不需要检测一致性
			MarketDialog.Builder builder = new MarketDialog.Builder(activity)
					.setTextContent(activity.getThemeString(
							R.string.dlg_msg_part_apps_signature_unmatch,
							(unmatchCount))).setPositiveButtonText(
							R.string.dlg_btn_still_download)
					.setPositiveButtonListener(
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									downloadCheckStep4(activity, fTotalSize,
											rDownloadAll, rSuspendDownload,
											(fScore));
								}
							});

			// Declining the dialog must release the batch lock and still run callback, just like
			// the success paths do.
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					isCheckDownLocked.set(false);
					if (callback != null) {
						callback.run();
					}
				}
			});

			if (signatureUnmatchList.size() > 0) {
				builder.setNeutralButtonVisible(true)
						.setNeutralButtonText(R.string.dlg_btn_ignore)
						.setNeutralButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppManager.getInstance(activity)
										.disableUpdatePrompt(
												signatureUnmatchList);
								// The ignore button disables those update prompts and continues
								// with matched apps only when their size is positive.
								if (fMatchSize > 0) {
									downloadCheckStep4(activity, fMatchSize,
											rDownloadMatched,
											rSuspendDownloadMatched, (fScore));
								}
							}
						});
			}
			MarketDialog uninstallDlg = builder.create();
			uninstallDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isCheckDownLocked.set(false);
					if (callback != null) {
						callback.run();
					}
				}
			});
			activity.showDialogSafe(
					8, uninstallDlg);
		} else if (checkDownload) {
			// When checkDownload is on, mismatches are refused with a toast and only matched apps
			// continue, if any.
			activity.showToastSafe(R.string.toast_sign_error,
					Toast.LENGTH_SHORT);
			if (fMatchSize > 0) {
				downloadCheckStep4(activity, fMatchSize, rDownloadMatched,
						rSuspendDownloadMatched, (fScore));
			}

		}
	}

	/**
	 * Starts a download for records marked as coming from outside (downloadFrom 1, 2 or 3); it is
	 * only pre-inserted here, and prepareDownload adds the table row and slot for types 1 and 2.
	 */
	private void newDownloadForOut(AppInfo data) {
		if (data == null) {
			return;
		}

		final DownloadInfo info = getDownloadInfo(data.getAid());
		if (info != null) {
			// 下载已存在
			return;
		}

		final DownloadInfo dInfo = DownloadInfo.from(data);
		addDownloadInfo(dInfo, false);

		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// prepareDownload runs with connectServer and retrying both true.
				prepareDownload(dInfo, true, true);
			}
		}, dInfo.getAid());
	}

	/**
	 * For an update with no integrate URL but a silent download URL, the silent URL is used and
	 * setSkipRed(true, true) is applied.
	 */
	public boolean newDownload(AppInfo data, boolean reqDownProtocol,
			boolean isBatch) {
		if (data == null) {
			return false;
		}

		DownloadInfo downloadInfo = DownloadInfo.from(data);
		if (data instanceof AppUpdateInfo) {
			final String silentDownloadUrl = ((AppUpdateInfo) data)
					.getSilentDownloadUrl();
			if (StringUtils.isEmpty(((AppUpdateInfo) data).getIntegrateUrl())
					&& !StringUtils.isEmpty(silentDownloadUrl)) {
				downloadInfo.setIntegrateUrl(silentDownloadUrl);
				downloadInfo.setSkipRed(true, true);
			}
		}
		return newDownload(downloadInfo, reqDownProtocol, isBatch);
	}

	/**
	 * Creates one download: takes over any silent download for the aid, claims a slot, refreshes
	 * delta info, pre-inserts, then writes and prepares on the control executor keyed by aid.
	 * Returns false for null, an aid already cached or one already running.
	 */
	public boolean newDownload(DownloadInfo info, final boolean reqDownProtocol, final boolean isBatch) {
		if (info == null) {
			return false;
		}
		// Silent downloads pause except this aid's own, which it may take over below.
		SilentDownloadManager.getInstance(mContext).pauseAllSilentDownload(info.getAid());
		final boolean isApkFile = info.getFileType() == 6;
		boolean newTaskFlag = true;
		if (!isApkFile) {
			DownloadInfo silentDownloadInfo = SilentDownloadManager.getInstance(mContext).getDownloadInfo(info.getAid());
			SilentDownloadManager.getInstance(mContext).deleteDownload(info.getAid(), false);
			// A silent record not in state 9 is taken over: a clone keeps its progress and path,
			// the new record's callback and analysis path carry over, and isNewTask becomes false.
			if (silentDownloadInfo != null && silentDownloadInfo.getDownloadState() != 9) {
				newTaskFlag = false;
				String anlaysisPath = info.getAnalysisPath();
				AnzhiDownloadService.AnzhiDownloadCallback callback = info.getAnzhiDownloadCB();
				info.adsInfoCopy(silentDownloadInfo);
				info = silentDownloadInfo.clone(true);
				info.setAnzhiDownloadCB(callback);
				info.setAnalysisPath(anlaysisPath);
				info.setDownloadState(3);
				info.setSilentInstallAftDown(false);
				LogUtilsLocal.log2File("find exist silentDownloadInfo " + " " + info.getAid() + "/" + info.getCurrentBytes() + "/"
						+ info.getDownloadState() + "/" + silentDownloadInfo.getDownloadState() + "/" + info.getAppSize() + "/"
						+ info.getDeltaSize() + "/" + info.isDeltaMode() + "/" + info.getApkPath());
			}
			// The check sits after the takeover so the silent record is removed either way.
			if (getDownloadInfo(info.getAid()) != null) {
				return false;
			}
		}

		final DownloadInfo dInfo = info;
		// Themes ask for the theme list; the file type doubles as the mode, so plugins (5) bypass
		// the cap.
		final int addResult = addDownloadingId(info.getAid(), 
				info.getFileType() == 0, info.getFileType());
		if (addResult == 0) {
			return false;
		}
		final boolean isNewTask = newTaskFlag;

		if (!isApkFile) {
			//------------------------------------------新链接升级------------------------------------------
			AppUpdateInfo updateInfo = AppManager.getInstance(mContext).
			getAppUpdateByPackageNameAndVersion(info.getPackageNameAndVersionCode());
			// When the pending update for this exact aid offers a delta and the partner is 0 or 8,
			// its URL, delta size, MD5, size and recommendation flag replace the record's; a
			// record switching from full to delta loses its progress and thread rows.
			if (updateInfo != null && updateInfo.getAid() == info.getAid() && 
					updateInfo.isDeltaMode() && 
					(info.getPartnerId() == 0 || info.getPartnerId() == 8)) {
				// 当前不是增量下载时，重置全量下载进度
				if (!info.isDeltaMode()) {
					resetDownloadProgress(info, false);
					// 新链接升级后删除所有线程记录
					TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
				}
				// 设置最新下载链接
				info.setIntegrateUrl(updateInfo.getIntegrateUrl());
				info.setDeltaMode(updateInfo.isDeltaMode());
				info.setDeltaSize(updateInfo.getDeltaSize());
				info.setTargetMD5(updateInfo.getTargetMD5());
				info.setAppSize(updateInfo.getAppSize());
				info.setInstallRecommend(updateInfo.isInstallRecommend());
				LogUtilsLocal.log2File("set delta info to download! " + info.getPackageName());
			}
			// Partner 1 downloads never use delta mode.
			if (info != null && info.getPartnerId() == 1) {
				info.setDeltaMode(false);
				info.setDeltaSize(0);
			}
			//------------------------------------------新链接升级------------------------------------------
		}
		// A free slot gives state 1 (downloading); -1 gives state 2 (queued).
		if (addResult != 1) {
			info.setDownloadState(2);
		} else {
			info.setDownloadState(1);
		}
		// isBatch is passed as checkFile, so batch downloads notify count listeners without the
		// record.
		addDownloadInfo(dInfo, isBatch);
		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (StringUtils.isEmpty(dInfo.getTaskSign())) {
					dInfo.setTaskSign(SecurityUtil.genUUID());
				}
				// 正常AppInfo Downloaded广告回传
				if (!StringUtils.isEmpty(dInfo.getDownloadedSendBack())) {
					AdsAnalyze.getInstance().downloaded(dInfo);
				}
				// Only after the row is stored is the cache confirmed and listeners told;
				// isNewTask becomes connectServer and reqDownProtocol becomes retrying in
				// prepareDownload.
				long ret = getDownloadTable().add(dInfo);
				if (ret >= 0) {
					// 需要先添加到队列后通知
					addDownloadInfo(dInfo, true, true);
					notifyDownloadCreated(dInfo, isBatch);
					prepareDownload(dInfo, isNewTask, reqDownProtocol);
				} else {
					// 写入数据库失败
					removeDownloadingId(dInfo.getAid());
				}
			}
		}, info.getAid());
		return true;
	}
	
	/**
	 * Returns how many of the apps were accepted as new downloads.
	 */
	public int newDownloads(List<AppInfo> apps) {
		if (apps == null) {
			return 0;
		}
		int ret = 0;
		for (AppInfo app : apps) {
			if (newDownload(app, false, true)) {
				ret ++;
			}
		}
		return ret;
	}

	public void checkAndNewDownloadForAPK(String url, long size, int partnerId, String path) {
		checkAndNewDownloadForAPK(url, null, size, partnerId, path);
	}

	public void checkAndNewDownloadForAPK(String url, String appName, int partnerId) {
		checkAndNewDownloadForAPK(url, appName, 0L, partnerId, null);
	}

	/**
	 * Starts a third-party APK download by URL, or resumes or installs the one already known for
	 * that URL; a URL that Uri.parse rejects is ignored.
	 */
	public void checkAndNewDownloadForAPK(String url, String appName, long size, int partnerId, String path) {
		Uri uri;
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			return;
		}
		DownloadInfo cachedInfo = getDownloadInfoByApkUrl(url);
		if (cachedInfo == null) {
			final DownloadInfo toDownInfo = new DownloadInfo();
			// A new record gets a fresh negative aid and file type 6, and its name falls back to
			// the URL's last path segment.
			toDownInfo.setAid(getNewThirdPartApkId());
			toDownInfo.setFileType(6);
			toDownInfo.setIntegrateUrl(url);
			toDownInfo.setAppName(StringUtils.isEmpty(appName) ? uri.getLastPathSegment() : appName);
			toDownInfo.setAppSize(size);
			toDownInfo.setPartnerId(partnerId);
			toDownInfo.setAnalysisPath(StringUtils.isEmpty(path) ? PathAnalysis.getPath() : path);
			// Only the mobile-network step is applied, with the current activity, before
			// newDownload asks the server for the URL.
			downloadCheckStep6(MarketBaseActivity.getCurrentActivity(true), toDownInfo, new Runnable() {
				@Override
				public void run() {
					newDownload(toDownInfo, true, false);
				}
			}, null);
			return;
		}
		// Resumes unless finished, or installed whose package is gone: state 6 with the package
		// present resumes, state 6 with it removed or state 5 goes to checkAutoInstall.
		if (cachedInfo.getDownloadState() != 5 && (cachedInfo.getDownloadState() != 6
				|| AppManager.getInstance(mContext).isInstalled(cachedInfo.getPackageName()))) {
			if (cachedInfo.getFileType() == 6) {
				checkAndResumeDownload(MarketBaseActivity.getCurrentActivity(true), cachedInfo.getAid());
				return;
			}
			checkAndResumeDownload(MarketBaseActivity.getCurrentActivity(true), cachedInfo.getAid());
			return;
		}
		checkAutoInstall(cachedInfo);
	}

	public void checkAndNewDownloadForOuterAPK(DownloadInfo info) {
		checkAndNewDownloadForOuterAPK(info, null);
	}

	/**
	 * Starts or reuses a download handed in from outside, keyed by its integrate URL; callback
	 * receives state 5 or 6 at once for finished or installed ones.
	 */
	public void checkAndNewDownloadForOuterAPK(DownloadInfo info, AnzhiDownloadService.AnzhiDownloadCallback callback) {
		if (info == null) {
			return;
		}
		final DownloadInfo cachedInfo = getDownloadInfoByApkUrl(info.getIntegrateUrl());
		if (cachedInfo == null) {
			// Without a package name the record is treated as a raw APK: new aid, file type 6,
			// name from the URL, and the callback attached; with one, only a new aid is given.
			if (StringUtils.isEmpty(info.getPackageName())) {
				Uri uri;
				try {
					uri = Uri.parse(info.getIntegrateUrl());
				} catch (Exception e) {
					return;
				}
				info.setAid(getNewThirdPartApkId());
				info.setFileType(6);
				if (StringUtils.isEmpty(info.getAppName())) {
					info.setAppName(uri.getLastPathSegment());
				}
				info.setAnzhiDownloadCB(callback);
			} else {
				info.setAid(getNewThirdPartApkId());
			}
			// The network check stores it as suspended when the network is off; otherwise
			// newDownload asks the server.
			if (downloadCheckNetWorkInner(info, true)) {
				newDownload(info, true, false);
			}
			return;
		}
		// Finished: report it, then run the install check off the calling thread.
		if (cachedInfo.getDownloadState() == 5) {
			if (callback != null) {
				callback.onState(5, cachedInfo);
			}
			UnimportantTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					checkAutoInstall(cachedInfo);
				}
			});
			return;
		}
		if (cachedInfo.getDownloadState() == 6) {
			if (callback != null) {
				callback.onState(6, cachedInfo);
			}
			// Installed: report it, then toast after 300 ms.
			MarketApplication.getApplication().postDelayed(new Runnable() {
				@Override
				public void run() {
					MarketApplication.getApplication()
							.showToastSafe(R.string.toast_installed, Toast.LENGTH_SHORT, cachedInfo.getAppName());
				}
			}, 300L);
			return;
		}
		if (cachedInfo.getFileType() == 6) {
			cachedInfo.setAnzhiDownloadCB(callback);
			resumeDownloadInner(cachedInfo, false);
			return;
		}
		cachedInfo.setAnzhiDownloadCB(callback);
		resumeDownloadInner(cachedInfo, false);
	}

	/**
	 * Pre-decrements, so a counter at v hands out v - 1 and then v - 2.
	 */
	private long getNewThirdPartApkId() {
		mMinThirdPartApkId -= 1L;
		return mMinThirdPartApkId;
	}

	/**
	 * Single new download: prompts through downloadCheck, then tells the listener, checks the
	 * network and starts either a normal or an outside download.
	 */
	public void checkAndNewDownload(final MarketBaseActivity activity, final AppInfo info,
			final DownloadCheckListener listener, final boolean reqDownProtocol) {
		if (info == null) {
			return;
		}
		downloadCheck(activity, info, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onChecked(info.getAid());
				}
				if (downloadCheckNetWork(info)) {
					if (info.getDownloadFrom() != 1 && info.getDownloadFrom() != 2 && info.getDownloadFrom() != 3) {
						newDownload(info, reqDownProtocol, false);
					} else {
						newDownloadForOut(info);
					}
				}
				// The root tip is offered for non-theme, non-plugin downloads not marked visible
				// after download, even when the network check stored the download as suspended.
				if (info.getFileType() != 0 && info.getFileType() != 5 && !info.isVisibleDownAftDown()) {
					showRootSettingTip(activity, false, "SHOW_ROOT_DOWNLOAD", false);
				}
			}
		});
	}

	/**
	 * Root is assumed when su exists in either system directory and isExecutable accepts it; the
	 * check spawns a shell process, so it belongs on a background thread as showRootSettingTip
	 * does.
	 */
	public boolean isRootAvailable() {
		File binSu = new File("/system/bin/su");
		File xbinSu = new File("/system/xbin/su");
		
		return (binSu.exists() && isExecutable("/system/bin/su")) ? true :
			(xbinSu.exists() && isExecutable("/system/xbin/su")) ? true : false;
	}
	
	/**
	 * Reads the first line of ls -l; index 3 is the owner execute slot of a mode such as
	 * -rwsr-xr-x, so s or x counts, and a shorter line or an IOException gives false.
	 */
	private static boolean isExecutable(String path) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("ls -l " + path);
			String lineStr = new BufferedReader(new InputStreamReader(
					process.getInputStream())).readLine();
			if (lineStr != null && lineStr.length() >= 4) {
				char flag = lineStr.charAt(3);
				if (flag == 's' || flag == 'x')
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// The child process is destroyed whether or not reading worked.
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				LogUtilsLocal.log2File(e);
			}
			process = null;
		}
		return false;
	}
	
	/**
	 * Shows the root quick-install tip: a dead or missing activity falls back to the current one,
	 * then to starting the tip activity as a new task; inside a shortcut activity an in-place
	 * dialog is used.
	 */
	private void showRootTipDialog(MarketBaseActivity activity) {
		if (activity == null || activity.isFinishing()) {
			activity = MarketBaseActivity.getCurrentActivity();
		}
		if (activity == null) {
			try {
				Intent intent = new Intent(mContext, MarketRootTipDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Throwable e) {
				LogUtilsLocal.log2File(e);
			}
		}else if(activity instanceof ShortCutActivity){//从快捷方式启动权限提醒
			final MarketBaseActivity dialogAct = activity;
			activity.post(new Runnable() {
				@Override
				public void run() {
					MarketDialog.Builder builder=new MarketDialog.Builder(dialogAct);
					builder.setNegativeButtonVisible(true)
					.setTitle(R.string.slient_installed)
					.setTextContent(R.string.dlg_msg_auto_install_root)
					.setNegativeButtonVisible(false).setNeutralButtonVisible(false)
					.setTitleExitVisible(true)
					.setPositiveButtonText(R.string.on)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final SettingsManager settingsManager = SettingsManager
									.getInstance(dialogAct);
							dialog.dismiss();
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									// Turning root install on runs on a worker thread since it may
									// wait on su; the toast is posted back to the activity.
									settingsManager.trySetRootQuickInstall();
									final boolean result = settingsManager.isRootQuickInstall();

									dialogAct.post(new Runnable() {
										@Override
										public void run() {
											if (result) {
												MarketBaseActivity.showToastInForeground(R.string.toast_root_successful, Toast.LENGTH_SHORT);
												if (!settingsManager.isRootQuickInstall()) {
													settingsManager.setDefaultInstallLocation(0);
												}
											} else {
												MarketBaseActivity.showToastInForeground(R.string.toast_root_failed, Toast.LENGTH_SHORT);
											}
										}
								   });
								}});
							}
					});
					builder.create().show();
				}
			});
		} else {
			activity.startActivity(new Intent(activity, MarketRootTipDialog.class));
		}
	}
	
	/**
	 * Offers the root or auto-install tip for the given key; nothing happens for a null key or
	 * when root quick install is already on.
	 */
	public void showRootSettingTip(final MarketBaseActivity activity, 
			final boolean silentDownload, final String key, final boolean excluded) {
		if(key==null){
			return;
		}
		if (SettingsManager.getInstance(mContext).isRootQuickInstall()) {
			return;
		}
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a background executor because isRootAvailable spawns processes.
				boolean isRoot = isRootAvailable();
				DataPrefBranch pref = DataPrefBranch.getInstance(mContext);
				LogUtils.e("showRootkey:"+key);
				if (key.equals("SHOW_ROOT_DOWNLOAD")) {
					MarketUpdateInfo updateInfo = AppManager.getInstance(mContext).getMarketUpdate();
					// A forced market update suppresses both the download counter and the tips.
					final boolean force = updateInfo != null && updateInfo.isEnforceUpdate();
					if (!silentDownload && !force && !excluded) {
						pref.setDownloadNum();
					}
					if (isRoot) {
						if (silentDownload || force) {
						} else if ((!silentDownload && !force && !excluded && pref.isShowTipRoot(key))) {
							showRootTipDialog(activity);
						} else if (VersionUtils.hasJellyBean() && !silentDownload
								&& !GlobalData.mAssistAutoInstallSwitchOn
								&& (DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn())
								&& !force) {
							popAutoInstallDialog(activity);
						}
					} else {
						if (VersionUtils.hasJellyBean() && !silentDownload
								&& !GlobalData.mAssistAutoInstallSwitchOn
								&& (DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn())
								&& !force) {
							popAutoInstallDialog(activity);
						}
					}
				} else if (key.equals("SHOW_ROOT_CLEAR_CACHE")) {
					// The other keys only act on rooted devices and count their use after deciding
					// on the tip.
					if (isRoot && !excluded) {
						if(pref.isShowTipRoot(key)){
							showRootTipDialog(activity);
						}
						pref.setClearCacheNum();
					}
				} else if (key.equals("SHOW_ROOT_ONE_BUTTON_UPDATE")) {
					if (isRoot && !excluded) {
						if(pref.isShowTipRoot(key)){
							showRootTipDialog(activity);
						}
						pref.setOneButtonUpdateNum();
					}
				} else if (key.equals("SHOW_ROOT_BOOT")) {
					if (isRoot && !excluded) {
						showRootTipDialog(activity);
					}
				}
			}
		});
	}
	
	/**
	 * Posts download info for local or list installs and returns the response code; file type 6
	 * returns 200 without a request.
	 */
	public int postDownloadProtocol(DownloadInfo info, 
			boolean installLocal, boolean isListInstall) {
		if (info.getFileType() == 6) {
			return 200;
		}
		// Root quick install is reported only for a local install that is not part of a list.
		boolean rootQuickInstall = installLocal && !isListInstall 
				&& SettingsManager.getInstance(mContext).isRootQuickInstall();
		ReqMultipartProtocol protocol = new ReqMultipartProtocol(
				mContext,info.getPushInfo(), rootQuickInstall);
		protocol.setPath(info.getAnalysisPath());
		boolean isUpdate = AppManager.getInstance(mContext).isUpdate(info.getPackageName(), info.getAppVersionCode());
		protocol.setInput(info.getAppid(), info.getPackageName(), 
				info.getAppSize(), info.getIntegrateUrl(), 
				info.getFileType(), info.getSrcPosition(), 
				isUpdate ? 1 : 0, info.getTagId(), info.getCateId(), 
				info.getPartnerId(), info.getRankTabId(), info.getScore() > 0 ? 1 : 0, 
				info.getSubjectId(), info.getSearchKeyWord(), 
				info.getCooperation(), info.isAlreadyDownloaded(), 
				info.getExtraInfo(), info.getTaskSign(), 
				(isListInstall  ? 1 : 0), (installLocal  ? 1 : 0),
				info.getAid(), 
				(info.isAutoDownload() ? 1 : 0)).setOutput(info);
		return protocol.request();
	}

	/**
	 * Prepares one download before the transfer starts; synchronized on the manager, so prepares,
	 * including their network requests, run one at a time.
	 */
	private synchronized void prepareDownload(DownloadInfo dInfo,
			boolean connectServer, boolean retrying) {

		SilentDownloadManager.getInstance(mContext).pauseAllSilentDownload();

		// A matching APK already on disk (except for outside downloads 1 and 2) finishes the
		// record at once: state 5 with its path, a report, the slot released, the next download
		// started and the install check run.
		if (checkAlreadyDownloaded(dInfo) && dInfo.getDownloadFrom() != 1
					&& dInfo.getDownloadFrom() != 2) {
			// Already downloaded before starting download, always notify
			if (getDownloadTable().set(
					"aid="
							+ dInfo.getAid(),
					new String[] {
							"download_state",
							"apk_path" },
					5, dInfo.getApkPath()) >= 1) {
				updateDownloadState(dInfo, 5, true, true);
				notifyDownloadStateChanged(new long[] { dInfo.getAid() },
						5);
			}

			// Need notice server that it's already downloaded
			SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo,
					connectServer, false);

			removeDownloadingId(dInfo.getAid());
			startNextDownload();
			checkAutoInstall(dInfo);
		} else if (connectServer) {
			// create file to download
			if (makeDownloadFile(dInfo)) {
				if (dInfo.getFileType() != 5) {
					// Negative aids above APK_ID_START_DEFAULT skip the request protocol; for the
					// market's own package without a URL, a market update check supplies one.
					if (dInfo.getAid()<0 && dInfo.getAid()>-9223372032559808513L) {
						if (mContext.getPackageName().equals(
								dInfo.getPackageName())) {
							LogUtilsLocal.log2File("download market app! url "
									+ dInfo.getIntegrateUrl());
							if (StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
								AppManager.getInstance(mContext).checkMarketUpdate(false);
								MarketUpdateInfo info = AppManager.getInstance(mContext).checkMarketUpdate(
										null, null, dInfo.isDeltaMode());
								if (info != null) {
									dInfo.setIntegrateUrl(info.getIntegrateUrl());
								}
								LogUtilsLocal.log2File("Reget market update info, url "
										+ dInfo.getIntegrateUrl());
							}
						}
					} else if (dInfo.getFileType() != 6) {
						// Partner 0 or 8 records that are retrying, lack a URL or ask for app info
						// request a URL through ReqDownloadProtocol; others only queue the server
						// notice.
						if (!((dInfo.getPartnerId() == 0 || dInfo.getPartnerId() == 8) &&
								(retrying || StringUtils.isEmpty(dInfo
								.getIntegrateUrl()) || dInfo
								.getReqAppInfo()))) {
							dInfo.setUpdate(AppManager.getInstance(mContext)
									.isUpdate(dInfo.getPackageName(),
											dInfo.getAppVersionCode()));
							SendProtocolTaskExecutor.getInstance(mContext)
									.addTask(dInfo, connectServer, false);
						} else {
							final boolean isUpdate = AppManager.getInstance(
									mContext).isUpdate(dInfo.getPackageName(),
									dInfo.getAppVersionCode());
							dInfo.setUpdate(isUpdate);

							// 点击下载按钮时判断是否需要静默安装
							boolean isNeedQuickInstall = false;
							if (connectServer) {
								isNeedQuickInstall = SettingsManager
										.getInstance(mContext)
										.isRootQuickInstall();
							}

								ReqDownloadProtocol reqProtocol = new ReqDownloadProtocol(
										mContext, dInfo.getPushInfo(), false,
										isNeedQuickInstall);
								reqProtocol.setPath(dInfo.getAnalysisPath());
								InstalledAppInfo installedAppInfo = null;
								if (DataPref.getInstance(mContext)
										.isDeltaUpdateEnabled(dInfo.getAid())) {
									installedAppInfo = AppManager.getInstance(
											mContext).getInstalledApp(
											dInfo.getPackageName());
								}
								int resp = reqProtocol.setInput(
										dInfo,
										isUpdate ? 1 : 0,
										installedAppInfo,
										dInfo.getSrcPosition(),
										dInfo.getReqAppInfo(),
										dInfo.getActivityId(),
										dInfo.getFileType(), dInfo.getTagId(),
										dInfo.getCateId(), dInfo.isNoFlow()?1:0,
										dInfo.getRankTabId(),
										dInfo.getScore()>0?1:0,
												dInfo.getSubjectId(),
										dInfo.getSearchKeyWord(),dInfo.getCooperation()).setOutput(dInfo).request();
								// A failed request marks the record failed with its URL cleared;
								// 404 and 410 also delete the row, thread rows, cache entry and
								// file.
								if (resp != 200) {
									dInfo.setIntegrateUrl("");
									dInfo.setDownloadState(4);
									int count = getDownloadTable()
											.updateUrlAndPath(dInfo, true);
									if (count >= 1) {
										updateDownloadState(dInfo,
												4, true, true);
										// Show the failed state
										notifyDownloadStateChanged(
												new long[] { dInfo.getAid() },
												4);
									}
									if (resp == 410 || resp == 404) {
										MarketApplication
												.getApplication()
												.showToastSafe(
														MarketApplication
																.getApplication()
																.getResources()
																.getString(
																		R.string.toast_software_removed_can_not_download,
																		dInfo.getAppName()),
														Toast.LENGTH_SHORT);
										dInfo.setErrorInfo(resp, mContext.getString(R.string.toast_software_removed_can_not_download), dInfo.getAppName(),
												Connectivity.getInstance(mContext).getCurrentApnInfo(), 0);
										getDownloadTable().remove("aid=" + dInfo.getAid());
										TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
										removeDownloadInfo(dInfo, true);
										deleteDownloadFile(dInfo.getApkPath());
										notifyDownloadDeleted(new long[] { dInfo.getAid() });
									}else {
										MarketApplication
												.getApplication()
												.showToastSafe(
														R.string.network_retry,
														Toast.LENGTH_LONG);
										dInfo.setErrorInfo(
												resp,
												"ReqDonwload protocol returned error code  in method prepareDownload!",
												"",
												Connectivity.getInstance(
														mContext)
														.getCurrentApnInfo(),
												2);
										
										// A record still waiting for its table insert is inserted
										// now so the failure persists, and the slot is released if
										// that insert fails.
										if (mAsyncAddedDownloads.contains(dInfo)) {
											if (getDownloadTable().add(dInfo) >= 0) {
												addDownloadInfo(dInfo, true, true);
												notifyDownloadCreated(dInfo);
											} else {
												removeDownloadingId(dInfo.getAid());
											}
										}
										

									}
								
									// Every failure path releases the slot, reports, and starts
									// the next queued download before returning.
									removeDownloadingId(dInfo.getAid());
									submitDownloadFailed(dInfo, false);
									startNextDownload();
									return;
								}
						}
					}
				}

				// Outside downloads reach here with no row or slot yet, so they claim a slot, take
				// state 1 or 2 and are inserted now.
				if (dInfo.getDownloadFrom() == 1
						|| dInfo.getDownloadFrom() == 2) {
					int ret = addDownloadingId(
							dInfo.getAid(),
							dInfo.getFileType() == 0
									|| dInfo.getFileType() == 5,
							dInfo.getFileType());

					if (ret == 0)
						return;

					// 设置当前为下载中,wait/ing
					if (ret != 1) {// 等待
						dInfo.setDownloadState(2);
					} else {
						dInfo.setDownloadState(1);
					}

					addDownloadInfo(dInfo, false);

					if (getDownloadTable().add(dInfo) >= 0) {
						addDownloadInfo(dInfo, true, true);
						notifyDownloadCreated(dInfo);
					} else {
						removeDownloadingId(dInfo.getAid());
					}
				}
				// Stores the URL and path the request may have filled in.
				getDownloadTable().updateUrlAndPath(dInfo, false);
	
				// Queued records (2) do not start the daemon service; it is started with the aid
				// only for records about to download.
				if (dInfo.getDownloadState() != 2) {
					AppManager.getInstance(mContext).notifyDeltaUpdatableChange(
							false, true);
					Intent intent = new Intent(mContext, DaemonService.class);
					intent.putExtra("EXTRA_DOWNLOAD_APP_ID",
							dInfo.getAid());
					CommonUtils.startService(intent, mContext);
				}
			} else {
				// The .go file could not be created even in the cache, so the record fails with a
				// toast.
				dInfo.setDownloadState(4);
				int count = getDownloadTable().updatePath(dInfo, true);
				if (count >= 1) {
					updateDownloadState(dInfo, 4, true, true);
					notifyDownloadStateChanged(
							new long[] { dInfo.getAid() }, 4);
				}
				MarketBaseActivity.showToastInForeground(R.string.toast_create_error,
						Toast.LENGTH_LONG);
				dInfo
						.setErrorInfo(mContext
								.getString(R.string.toast_create_error),
								Connectivity.getInstance(mContext)
										.getCurrentApnInfo());

				removeDownloadingId(dInfo.getAid());
				submitDownloadFailed(dInfo, false);
				startNextDownload();
			}
		} else {
			// File already downloaded or maybe just continuing a prev
			// downloading is more appropriate.
			boolean needSubmitServer = false;
			String oldPath = dInfo.getApkPath();
			boolean apkPathChanged = false;
			if (!FileUtils.exists(oldPath)) {
				resetDownloadProgress(dInfo, false);
				LogUtilsLocal.log2File("Apk " + dInfo.getApkPath() + " not found, reset download!");
				if (!makeDownloadFile(dInfo)) {
					dInfo.setDownloadState(4);
					int count = getDownloadTable().updatePath(dInfo, true);
					if (count >= 1) {
						TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
						updateDownloadState(dInfo, 4, true, true);
						notifyDownloadStateChanged(
								new long[] { dInfo.getAid() }, 4);
					}
					MarketBaseActivity.showToastInForeground(R.string.toast_create_error,
							Toast.LENGTH_LONG);
					dInfo
							.setErrorInfo(mContext
									.getString(R.string.toast_create_error),
									Connectivity.getInstance(mContext)
											.getCurrentApnInfo());

					removeDownloadingId(dInfo.getAid());
					submitDownloadFailed(dInfo, false);
					startNextDownload();
					return;
				}
				// Tracks whether the path moved so the right columns are written later.
				apkPathChanged = !dInfo.getApkPath().equals(oldPath);
				getDownloadTable().updatePath(dInfo, false);
				TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
			}
			LogUtilsLocal.log2File(dInfo.getAppName() + " prepareDownload "
					+ "dInfo.getPartnerId() " + dInfo.getPartnerId() + ", dInfo.getIntegrateUrl() "
					+ dInfo.getIntegrateUrl());
			// Partner 0 records without a URL request one unless their aid lies between
			// APK_ID_START_DEFAULT and zero; for the market's own package in that range a market
			// update check supplies the URL instead.
			if (dInfo.getPartnerId() == 0 && StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
				if (dInfo.getAid() >= 0 || dInfo.getAid() <= -9223372032559808513L) {
					needSubmitServer = true;
					boolean isUpdate = AppManager.getInstance(mContext).isUpdate(
							dInfo.getPackageName(), dInfo.getAppVersionCode());
					// 点击下载按钮时判断是否需要静默安装
					boolean isNeedQuickInstall = SettingsManager
							.getInstance(mContext).isRootQuickInstall();

					ReqDownloadProtocol reqProtocol = new ReqDownloadProtocol(
							mContext, dInfo.getPushInfo(), false,
							isNeedQuickInstall);
					reqProtocol.setPath(dInfo.getAnalysisPath());
					InstalledAppInfo installedAppInfo = null;
					if (DataPref.getInstance(mContext).isDeltaUpdateEnabled(
							dInfo.getAid())) {
						installedAppInfo = AppManager.getInstance(mContext)
								.getInstalledApp(dInfo.getPackageName());
					}
					int resp = reqProtocol
							.setInput(dInfo, isUpdate ? 1 : 0,
									installedAppInfo, dInfo.getSrcPosition(),
									dInfo.getReqAppInfo(),
									dInfo.getActivityId(), dInfo.getFileType(),
									dInfo.getTagId(), dInfo.getCateId(),dInfo.isNoFlow()?1:0,null,null,null,null,dInfo.getCooperation())
							.setOutput(dInfo).request();
					// A failed request here also clears the URL and delta mode through
					// resetDownloadProgress, so the next attempt asks for a full package.
					if (resp != 200) {
						resetDownloadProgress(dInfo, true);

						dInfo.setDownloadState(4);
						int count = apkPathChanged ? getDownloadTable()
								.updateUrlAndPath(dInfo, true) : getDownloadTable()
								.updateUrl(dInfo, true);
						if (count >= 1) {
							TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
							updateDownloadState(dInfo, 4,
									true, true);
							notifyDownloadStateChanged(
									new long[] { dInfo.getAid() },
									4);
						}
						if (resp == 410 || resp == 404) {
							MarketApplication
									.getApplication()
									.showToastSafe(
											MarketApplication
													.getApplication()
													.getResources()
													.getString(
															R.string.toast_software_removed_can_not_download,
															dInfo.getAppName()),
											Toast.LENGTH_SHORT);
							dInfo.setErrorInfo(resp, mContext.getString(R.string.toast_software_removed_can_not_download), "",
									Connectivity.getInstance(mContext).getCurrentApnInfo(), 0);
							getDownloadTable().remove("aid=" + dInfo.getAid());
							TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
							removeDownloadInfo(dInfo, true);
							deleteDownloadFile(dInfo.getApkPath());
							notifyDownloadDeleted(new long[] { dInfo.getAid() });
						}
						else {
							// retrieve download integrate url failed
							if (MarketApplication.getApplication() != null) {
								MarketApplication.getApplication().showToastSafe(
										R.string.network_retry,
										Toast.LENGTH_LONG);
							}
	
							dInfo.setErrorInfo(
									mContext.getString(R.string.network_retry),
									Connectivity
											.getInstance(mContext)
											.getCurrentApnInfo());
						}
						removeDownloadingId(dInfo.getAid());
						submitDownloadFailed(dInfo, false);
						startNextDownload();
						return;
					}
				} else {
					if (mContext.getPackageName().equals(dInfo.getPackageName())) {
						MarketUpdateInfo info = AppManager.getInstance(mContext).checkMarketUpdate(
								null, null, dInfo.isDeltaMode());
						if (info != null) {
							dInfo.setIntegrateUrl(info.getIntegrateUrl());
							needSubmitServer = true;
						}
						LogUtilsLocal.log2File("Reget market update info on retry, url "
								+ dInfo.getIntegrateUrl());
					}
				}
			}
			

			// A task stored as suspended sends its delayed ad and server reports on its first real
			// start, then loses the flag.
			if (dInfo.isSuspendedTask()) {
				if (!StringUtils.isEmpty(dInfo.getDownloadedSendBack())){
						AdsAnalyze.getInstance().downloaded(dInfo);
				}
				SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo,
						connectServer, true);
				dInfo.removeSuspendedTaskFlg();
				needSubmitServer = true;
			}

				// 更新地址&路径
				if (needSubmitServer) {
					if (apkPathChanged) {
						getDownloadTable().updateUrlAndPath(dInfo, false);
					} else {
						getDownloadTable().updateUrl(dInfo, false);
					}
				} else if (apkPathChanged) {
					getDownloadTable().updatePath(dInfo, false);
				}

	 // Extra type 1 records are also handed to the pre-download manager.
	 if (dInfo.getExtraType() == 1) {
				PreDownloadManager.getInstance(mContext).addPreDownload(dInfo);
			}

			AppManager.getInstance(mContext).notifyDeltaUpdatableChange(false,
					true);
			if (dInfo.getDownloadState() != 2) {
				Intent intent = new Intent(mContext, DaemonService.class);
				intent.putExtra("EXTRA_DOWNLOAD_APP_ID",
						dInfo.getAid());
				CommonUtils.startService(intent, mContext);
			}
		}
	}

    /**
     * Always zeroes bytes and range; with deltaMode true and partner 0 and not a plugin, it also
     * clears the URL, real URL and delta flag so the next prepare requests a full package.
     */
    private void resetDownloadProgress(DownloadInfo info, boolean deltaMode) {
		info.setCurrentBytes(0);
		info.setRangeFrom(0);
		if (deltaMode) {
			if (info.getPartnerId() == 0 && info.getFileType() != 5) {
				info.setIntegrateUrl("");
				info.setRealReqUrl("");
				info.setDeltaMode(false);
			}
		}
	}

    /**
     * Same reset as above without the partner condition, used after a failed patch.
     */
    private void resetDeltaDownloadProgress(DownloadInfo info) {
		info.setCurrentBytes(0);
		info.setRangeFrom(0);
		if (info.getFileType() != 5) {
			info.setIntegrateUrl("");
			info.setRealReqUrl("");
			info.setDeltaMode(false);
		}
	}

	private String getDownloadedPath(String appName, String appVersion,
			long aid, String packageName, long size) {
		return getDownloadedPath(mContext, getDownloadInfo(aid), appName,
				appVersion, aid, packageName, size, false);
	}

	private String getDownloadedPath(String appName, String appVersion,
			long aid, String packageName, long size, boolean useCache) {
		return getDownloadedPath(mContext, getDownloadInfo(aid), appName,
				appVersion, aid, packageName, size, useCache);
	}

	/**
	 * Builds the final file path (without .go) for a record; plugins use the package name, and a
	 * null appName falls back to the old path scheme.
	 */
	public static String getDownloadedPath(Context context,
			DownloadInfo downloadInfo, String appName, String appVersion,
			long aid, String packageName, long size, boolean useCache) {
		if (downloadInfo != null
				&& downloadInfo.getFileType() == 5) {
			return useCache ? StorageUtils.getCacheDownloadPath(context,
					downloadInfo.getPackageName(), downloadInfo.getAid())
					: StorageUtils.getProperDownloadPath(context,
							downloadInfo.getAppSize(),
							downloadInfo.getPackageName(),
							downloadInfo.getPackageName(), null,
							downloadInfo.getAid());
		}

		if (appName == null) {
			return getDownloadedPathOld(context, downloadInfo, useCache);
		}
		// Strips * / % \ " ? | < > and turns : into _ and an ideographic space into a plain one;
		// "Foo: Bar?" becomes "Foo_ Bar".
		appName = appName.replace("*", "");
		appName = appName.replace("/", "");
		appName = appName.replace("%", "");
		appName = appName.replace("\\", "");
		appName = appName.replace("\"", "");
		appName = appName.replace(":", "_");
		appName = appName.replace("?", "");
		appName = appName.replace("|", "");
		appName = appName.replace("<", "");
		appName = appName.replace(">", "");
		appName = appName.replace("\u3000", " ");

		if (appVersion == null) {
			appVersion = "";
		} else {
			appVersion = appVersion.replace("*", "");
			appVersion = appVersion.replace("/", "");
			appVersion = appVersion.replace("%", "");
			appVersion = appVersion.replace("\\", "");
			appVersion = appVersion.replace("\"", "");
			appVersion = appVersion.replace(":", "_");
			appVersion = appVersion.replace("?", "");
			appVersion = appVersion.replace("|", "");
			appVersion = appVersion.replace("<", "");
			appVersion = appVersion.replace(">", "");
			appVersion = appVersion.replace("\u3000", " ");
		}

		String directory;
		String fileName;

		// Themes go to the skin directory as the package name's hash plus .theme; file type 4 goes
		// to the animation directory as the bare hash; both join directory and name without adding
		// a separator.
		if (downloadInfo != null && downloadInfo.getFileType() == 0) {
			if (useCache) {
				directory = StorageUtils.getCachePath(context);
			} else {
				directory = StorageUtils.getSkinDirectory(context);
			}
			File dirFile = new File(directory);
			if (!dirFile.exists()) {
				boolean dirSuccess = dirFile.mkdirs();
				if (!dirSuccess) {
					StorageUtils.checkCreateFileFailure(context, directory);
				}
			}

			fileName = downloadInfo.getPackageName().hashCode() + ".theme";
			return directory + fileName;
		} else if (downloadInfo != null && downloadInfo.getFileType() == 4
				) {
			if (useCache) {
				directory = StorageUtils.getCachePath(context);
			} else {
				directory = StorageUtils.getExternalAnimationPath(context);
			}
			File dirFile = new File(directory);
			if (!dirFile.exists()) {
				boolean dirSuccess = dirFile.mkdirs();
				if (!dirSuccess) {
					StorageUtils.checkCreateFileFailure(context, directory);
				}
			}

			fileName = downloadInfo.getPackageName().hashCode() + "";
			return directory + fileName;

		} else {
			// All other types use the cache path by package and aid, or StorageUtils' chosen
			// download path by size, name, package, version and aid.
			if (useCache) {
				return StorageUtils.getCacheDownloadPath(context, packageName,
						aid);
			} else {
				return StorageUtils.getProperDownloadPath(context, size,
						appName, packageName, appVersion, aid);
			}
		}
	}

	/**
	 * True only when external storage is granted and both storage paths are missing or have no
	 * more than size bytes free.
	 */
	private boolean isUseCachePath(long size) {
		boolean noStorage = false;
		if (MarketApplication.sExternalStorageGrant) {
			String[] storagePath = StorageUtils.getStoragePath(mContext
					.getSystemService(Context.STORAGE_SERVICE));
			long internalAvailable = SystemUtils
					.getAvailableSpace(storagePath[0]);
			if (SystemUtils.getAvailableSpace(storagePath[1]) <= size
					|| storagePath[1] == null)
				if (internalAvailable <= size || storagePath[0] == null) {
					noStorage = true;
				}
		}
		return noStorage;
	}

	/** Old version of the download path. */
	public static String getDownloadedPathOld(Context context,
			DownloadInfo downloadInfo, boolean useCache) {
		if (downloadInfo != null
				&& downloadInfo.getFileType() == 1) {

			String directory;
			if (useCache){
				directory = StorageUtils.getCacheDownloadPath(context,
								downloadInfo.getPackageName(),
								downloadInfo.getAid());
				
			} else {
				directory = StorageUtils.getProperDownloadPath(context,
								downloadInfo.getAppSize(),
								downloadInfo.getPackageName(),
								downloadInfo.getPackageName(), null, downloadInfo
										.getAid());
			}
			LogUtilsLocal.log2File("apk path(old) " + directory);
			return directory;
		}

		return null;
	}

	/**
	 * The .go suffix marks a file still being written; renameDownloadedFile strips it when the
	 * download completes.
	 */
	public String getDownloadingPath(String apkPath) {
		return apkPath + ".go";
	}

	/**
	 * Sets the record's path to the .go file, deletes any leftover and creates an empty one; any
	 * exception gives false.
	 */
	private boolean makeDownloadFile(DownloadInfo downloadInfo,
			boolean useCache) {
		// create directory for download
		String downloadPath = getDownloadedPath(downloadInfo.getAppName(),
				downloadInfo.getAppVersionName(), downloadInfo.getAid(),
				downloadInfo.getPackageName(), downloadInfo.getAppSize(),
				useCache);
		downloadPath = getDownloadingPath(downloadPath);
		downloadInfo.setApkPath(downloadPath);
		try {
			LogUtilsLocal.log2File("make apk path " + downloadPath);
			File file = new File(downloadPath);
			file.delete();
			boolean ret = file.createNewFile();
			if (!ret) {
				StorageUtils.checkCreateFileFailure(mContext, downloadPath);
			}
			LogUtilsLocal.log2File("apk path " + downloadPath + ", res " + ret + "," + FileUtils.exists(downloadPath));
			return ret;
		} catch (Exception e) {
			LogUtilsLocal.log2File(e);
			return false;
		}
	}

	/**
	 * When the normal location fails and was not already the cache, a second attempt uses the
	 * cache.
	 */
	private boolean makeDownloadFile(DownloadInfo downloadInfo) {
		boolean result = makeDownloadFile(downloadInfo, false);
		if (!result && !StorageUtils.isCachePath(mContext, downloadInfo.getApkPath())) {
			result = makeDownloadFile(downloadInfo, true);
		}
		return result;
	}

	private boolean checkAlreadyDownloaded(DownloadInfo downloadInfo) {
		return checkAlreadyDownloaded(downloadInfo, null);
	}

	/**
	 * Checks whether the record's package already sits on disk; the flag is cleared first and set,
	 * along with the path, only on success.
	 */
	public boolean checkAlreadyDownloaded(DownloadInfo downloadInfo,
			String appPath) {
		if (downloadInfo != null) {
			downloadInfo.setAlreadyDownloaded(false);
			long totalSize = downloadInfo.getAppSize();

			if (appPath == null) {
				appPath = getDownloadedPath(downloadInfo.getAppName(),
						downloadInfo.getAppVersionName(),
						downloadInfo.getAid(), downloadInfo.getPackageName(),
						downloadInfo.getAppSize());
			}
			if (appPath == null) {
				return false;
			}
			File apkFile = new File(appPath);
			LogUtilsLocal.log2File("Finding " + appPath + "[" + totalSize
					+ "B]");
			// The file must exist, be a plain file and match the expected size exactly: 10,485,760
			// bytes expected and 10,485,759 found means not downloaded.
			if (!apkFile.exists() || !apkFile.isFile()
					|| apkFile.length() != totalSize) {
				appPath = getDownloadedPathOld(mContext, downloadInfo, false);
				if (appPath == null) {
					return false;
				}
				apkFile = new File(appPath);
				LogUtilsLocal.log2File("Finding(old) " + appPath + "["
						+ totalSize + "B]");
				if (!apkFile.exists() || !apkFile.isFile()
						|| apkFile.length() != totalSize) {
					LogUtilsLocal.log2File("Apk not downloaded yet.");
					return false;
				}
			}
			return isMatchAPK(downloadInfo, appPath);
		}

		LogUtilsLocal.log2File("Apk not downloaded yet.");
		return false;
	}
	
	/**
	 * The archive must parse and match package name and version code; the version name must match
	 * unless the record's is empty.
	 */
	private boolean isMatchAPK(DownloadInfo downloadInfo, String appPath) {
		boolean result = true;
		PackageInfo info = mContext.getPackageManager()
				.getPackageArchiveInfo(appPath, 0);
		if (info == null
				|| downloadInfo.getPackageName() == null
				|| !downloadInfo.getPackageName()
						.equals(info.packageName)
				|| downloadInfo.getAppVersionCode() != info.versionCode
				|| !(StringUtils.isEmpty(downloadInfo
						.getAppVersionName()) || downloadInfo
						.getAppVersionName().equals(info.versionName))) {
			result = false;
		}
		if (!result) {
			return false;
		} else {
			LogUtilsLocal.log2File("Apk already downloaded on " + appPath);
			downloadInfo.setAlreadyDownloaded(true);
			downloadInfo.setApkPath(appPath);
			return true;
		}
	}
	
	/**
	 * Deletes both the final file and its .go twin and returns true if either went; removing the
	 * final file also drops it from the local APK list.
	 */
	public boolean deleteDownloadFile(String path) {
		boolean result = false;
		if (path != null) {
			result = result | FileUtils.deleteFile(path);
			if (result) {
				LocalPackageManager.getInstance(mContext).deleteLocalApkFromRam(path);
			}
		}
		String gopath = getDownloadingPath(path);
		if (gopath != null) {
			result = result | FileUtils.deleteFile(gopath);
		}
		return result;
	}

    // Download states: 1 waiting, 2 queued, 3 paused, 4 failed, 5 finished.
    // addDownloadingId results: 0 duplicated, 1 started, otherwise queued.

    private boolean retryDownloadInner(DownloadInfo dInfo) {
        if (dInfo == null || !downloadCheckNetWork(dInfo)) {
            return false;
        }

        final int state = dInfo.getDownloadState();
        if (4 != state && 10 != state) {
            return false;
        }

        final int ret = addDownloadingId(dInfo.getAid(), dInfo.getFileType()==0||dInfo.getFileType()==5, dInfo.getFileType());
        if (0 == ret) {
            return false;
        }

        final int newState = (ret == 1) ? 1 : 2;
        updateDownloadState(dInfo, newState, true, false);

        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                TableDownload tableDownload = getDownloadTable();
                // The analysis column stores path;srcPosition;activityId;tagId in that order.
                int ret = tableDownload.set("download_state", newState, "aid",
                        new Object[]{dInfo.getAid()});
                // analysis info
                tableDownload.set("analysis",
                        dInfo.getAnalysisPath() + ";" + dInfo.getSrcPosition() + ";" + dInfo.getActivityId() + ";" + dInfo.getTagId(),
                        "aid",
                        new Object[]{dInfo.getAid()});
                if (ret >= 0) {

                    updateDownloadState(dInfo, newState, true, true);
                    notifyDownloadStateChanged(new long[]{dInfo.getAid()},
                            newState);

                    prepareDownload(dInfo, false, false);

                } else {
                    // A failed write releases the slot again.
                    removeDownloadingId(dInfo.getAid());

                }


            }
        }, dInfo.getAid());

        return true;

    }

    public boolean retryDownload(long aid) {
        return retryDownloadInner(getDownloadInfo(aid));
    }
    
    public void checkAndRetryDownload(final MarketBaseActivity activity, final long aid) {
        checkAndRetryDownload(activity, aid, null, null);
    }
    
    /**
     * Retry entry from screens: plugins retry at once, others pass the storage step first; the
     * root tip is offered only for file type 1.
     */
    public void checkAndRetryDownload(final MarketBaseActivity activity, final long aid,
            final DownloadCheckListener listener, final ExtraInfo eInfo) {
        final DownloadInfo info = getDownloadInfo(aid);
        if (info == null) {
            return;
        }
        if (activity != null) {
            String cooperate = activity.getCooperation();
            info.setCooperation((StringUtils.isEmpty(cooperate)) ? info.getCooperation() : cooperate);
        }        
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChecked(aid);
                }
                DownloadInfo dInfo = getDownloadInfo(aid);
                if (eInfo != null) {
                    dInfo.setPushInfo(eInfo.getPushInfo());
                }
                DownloadManager.this.retryDownloadInner(dInfo);
                
                if (info != null) {
                    if (info.getFileType() == 1) {
                        DownloadManager.this.showRootSettingTip(activity, false, 
                                "SHOW_ROOT_DOWNLOAD", true); 
                    }
                }
                
            }
        };
        info.setAnalysisPath(PathAnalysis.getPath());
        if (info.getFileType() == 5) {
            runnable.run();
        } else {
            downloadCheckStep4(activity, info, info.getRequireBytes(), runnable, null, null);
        }
        
    }

    /**
     * Pauses one download. Finished records are refused. A running task is cancelled on the
     * control executor under the aid lock, and the slot is freed and the next queued download
     * started when asked.
     */
    private boolean pauseDownloadInner(final DownloadInfo dInfo, final boolean startNext) {
        if (dInfo == null) {
            return false;
        }

        final int state = dInfo.getDownloadState();
        if (5 == state) {
            return false;
        }

        updateDownloadState(dInfo, 3, true, false);

        boolean bStopDownloadingTask;
        if (1 == state) {
            bStopDownloadingTask = true;

        } else if (2 == state) {
            bStopDownloadingTask = false;

        } else {
            return false;
        }

        // Drops control tasks still queued for the aid so an earlier resume cannot run after this
        // pause.
        DownloadControlTaskExecutor.cancel(dInfo.getAid());

        final boolean stopDnldTask = bStopDownloadingTask;
        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                lockDownloadCtrl(dInfo.getAid());
                int curState = dInfo.getDownloadState();
                if (stopDnldTask || 1==curState) {
                    // When the running task cannot be cancelled its aid is remembered in the
                    // future list.
                    if (!DownloadTaskExecutor.cancel(dInfo.getAid())) {
                        mFutureDownloadTasks.add(dInfo.getAid());

                    }

                }

                TableDownload tableDownload = getDownloadTable();
                int ret = tableDownload.set("download_state", 3, "aid",
                        new Object[]{dInfo.getAid()});
                if (ret >= 0) {
                    updateDownloadState(dInfo, 3, true, true);
                    notifyDownloadStateChanged(new long[]{dInfo.getAid()}, 3);
                    // The server gets a pause report with action type 0.
                    submitDownloadPaused(dInfo, 0, false);

                }

                if (stopDnldTask || 1==curState) {
                    removeDownloadingId(dInfo.getAid());
                    if (startNext) {
                        startNextDownload();
                    }
                }
                unlockDownloadCtrl(dInfo.getAid());

            }
        }, dInfo.getAid());

        return true;
    }

    
    /**
     * Batch pause of states 1 and 2 with one table write; running tasks are cancelled afterwards
     * and callback runs last on the executor.
     */
    private int pauseDownloadsInner(List<DownloadInfo> dInfos, final boolean startNext, final Runnable callback) {
        if (dInfos == null) {
            return 0;
        }

        int count = 0;
        final List<DownloadInfo> updatedDInfos = new ArrayList<DownloadInfo>(dInfos.size());
        final List<DownloadInfo> stoppedDnldTasks = new ArrayList<DownloadInfo>(dInfos.size());
        for (DownloadInfo dInfo : dInfos) {
            if (dInfo == null) {
                continue;
            }

            final int state = dInfo.getDownloadState();

            if (1 == state) {
                updatedDInfos.add(dInfo);
                stoppedDnldTasks.add(dInfo);

            } else if (2 == state) {
                updatedDInfos.add(dInfo);

            } else {
                continue;
            }

            updateDownloadState(dInfo, 3, true, false);
            DownloadControlTaskExecutor.cancel(dInfo.getAid());
            ++count;
        }

        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int size = updatedDInfos.size();
                long[] aidArr = new long[size];
                for (int i=0; i<size; ++i) {
                    aidArr[i] = updatedDInfos.get(i).getAid();
                }
                TableDownload tableDownload = getDownloadTable();
                int ret = tableDownload.set("download_state", 3, "aid", new Object[]{aidArr});
                if (ret >= 0) {
                    for (DownloadInfo dInfo : updatedDInfos) {
                        updateDownloadState(dInfo, 3, true, true);
                    }
                    notifyDownloadStateChanged(aidArr, 3);
                }

                for (DownloadInfo dInfo : stoppedDnldTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                    removeDownloadingId(dInfo.getAid());
                }
                if (startNext) {
                    startNextDownload();
                }
                // The aids were never locked on this thread, so each unlock only logs.
                unlockDownloadCtrl(aidArr);
                if (null != callback) {
                    callback.run();
                }

            }
        }, 0L);

        return count;
    }
    
    public boolean pauseDownload(long aid) {
        // Frees the slot and starts the next queued download.
        return pauseDownloadInner(getDownloadInfo(aid), true);
    }
    
    public int pauseAllDownloads() {
        return pauseAllDownloads(null);
    }
    
    public int pauseAllDownloads(Runnable callback) {
        // Does not start other downloads afterwards, since everything is being paused.
        return pauseDownloadsInner(getAllDownloadInfos(), false, callback);
    }
    
    public List<DownloadInfo> getAllPausableDownloads() {
        return getAllPausableDownloads(getAllDownloadInfos());
    }
    
    /**
     * Running (1) and queued (2) records, in the given order.
     */
    public List<DownloadInfo> getAllPausableDownloads(List<DownloadInfo> dInfos) {
        if (dInfos == null) {
            return null;
        }
        List<DownloadInfo> pausableDownloads = new LinkedList<DownloadInfo>();
        for (DownloadInfo dInfo : dInfos) {
            if (dInfo == null) {
                continue;
            }

            final int state = dInfo.getDownloadState();
            if (state==1 || state==2) {
                pausableDownloads.add(dInfo);
            }
        }
        return pausableDownloads;
    }
    
    /**
     * Marks one download failed; only running or queued records get a table write, report and slot
     * release.
     */
    private boolean failDownloadInner(final DownloadInfo dInfo, final boolean startNext) {
        if (dInfo == null) {
            return false;
        }

        int state = dInfo.getDownloadState();
        updateDownloadState(dInfo, 4, true, false);

        boolean bStopDownloadingTask;
        if (1 == state) {
            bStopDownloadingTask = true;

        } else if (2 == state) {
            bStopDownloadingTask = false;

        } else {
            return false;
        }

        final boolean stopDnldTask = bStopDownloadingTask;
        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (stopDnldTask) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                }

                TableDownload tableDownload = getDownloadTable();
                int ret = tableDownload.set("download_state", 4, "aid",
                        new Object[]{dInfo.getAid()});
                if (ret >= 0) {
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[]{dInfo.getAid()}, 4);

                }
                submitDownloadFailed(dInfo, false);

                if (stopDnldTask) {
                    removeDownloadingId(dInfo.getAid());
                    if (startNext) {
                        startNextDownload();

                    }
                }
            }
        }, 0L);

        return true;
    }
    
    /**
     * Batch fail of running and queued records; a failure report goes out for each.
     */
    private int failDownloadsInner(List<DownloadInfo> dInfos, final boolean startNext) {
        if(dInfos == null) {
            return 0;
        }
        
        int count = 0;
        final List<DownloadInfo> updatedDInfos = new ArrayList<DownloadInfo>(dInfos.size());
        final List<DownloadInfo> stoppedDnldTasks = new ArrayList<DownloadInfo>(dInfos.size());
        for (DownloadInfo dInfo : dInfos) {
            if (dInfo == null) {
                continue;
            }

            final int state = dInfo.getDownloadState();
            updateDownloadState(dInfo, 4, true, false);
            
            if (1 == state) {
                updatedDInfos.add(dInfo);
                stoppedDnldTasks.add(dInfo);
                
            } else if (2 == state) {
                updatedDInfos.add(dInfo);
            } else {
                continue;
            }
            ++count;
        }
        
        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int size = updatedDInfos.size();
                long[] aidArr = new long[size];
                for (int i=0; i<size; ++i) {
                    aidArr[i] = updatedDInfos.get(i).getAid();
                }
                TableDownload tableDownload = getDownloadTable();
                int ret = tableDownload.set("download_state", 4, "aid", new Object[]{aidArr});
                if (ret >= 0) {
                    for (DownloadInfo dInfo : updatedDInfos) {
                        updateDownloadState(dInfo, 4, true, true);
                    }
                    notifyDownloadStateChanged(aidArr, 4);
                }
                
                for (DownloadInfo dInfo : updatedDInfos) {
                    submitDownloadFailed(dInfo, false);
                }
                for (DownloadInfo dInfo : stoppedDnldTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                    removeDownloadingId(dInfo.getAid());
                    if (startNext) {
                        startNextDownload();
                    }
                }
            }
        }, 0L);
        
        return count;
    }
    
    public boolean failDownload(long aid) {        
        return failDownloadInner(getDownloadInfo(aid), true);
    }
    
    public int failAllDownloads() {
        return failDownloadsInner(getAllDownloadInfos(), false);
    }
    
    /**
     * Resumes one paused record: pauses silent downloads, checks the network, claims a slot and
     * writes the new state under the aid lock before prepareDownload continues the transfer.
     */
    private boolean resumeDownloadInner(final DownloadInfo dInfo, boolean showToast) {  
        SilentDownloadManager.getInstance(mContext).pauseAllSilentDownload();
        if ((dInfo == null) || !downloadCheckNetWork(dInfo)) {
            return false;
        } 
        // On mobile data with Wi-Fi-only set, the record is dropped from the suspended set, the
        // remaining size is toasted and the lock released, and the resume still goes on.
        if (!isDownloadableWithWifiOnly() && dInfo.getFileType() != 5) {      
            DataPref.getInstance(mContext).removeSuspendedTask(dInfo.getAid());
            if (showToast && MarketBaseActivity.getForegroundActivity() != null) {
                final MarketBaseActivity aActivity = MarketBaseActivity.getForegroundActivity();
                // Remaining size: a 3 MB delta with 1 MB received shows 2 MB; full downloads use
                // app size minus received.
                long restSize = dInfo.isDeltaMode() ? (dInfo.getDeltaSize() - dInfo.getCurrentBytes())
                        : (dInfo.getAppSize() - dInfo.getCurrentBytes()); 
                String sucessStr = aActivity.getString(R.string.toast_download_with_wifi_only,
                        StringFormatUtils.formatFileSize(restSize));
                MarketBaseActivity.showToastInForeground(sucessStr, Toast.LENGTH_SHORT);
            }
            isCheckDownLocked.set(false);
        }        
        
        final int state = dInfo.getDownloadState();
        if (3 != state) {
            return false;
        }      
        final int ret = addDownloadingId(dInfo.getAid(), dInfo.getFileType()==0||dInfo.getFileType()==5, dInfo.getFileType());
        if (0 == ret) {
            LogUtilsLocal.log2File("tttt resumeDownloadInner start  ADD_DUPLICATED "+dInfo.getAid()+" state "+state);
            return false;
        }
        final int newState = (ret == 1) ? 1 : 2;
        updateDownloadState(dInfo, newState, true, false);
        
        // Cancels queued control tasks for the aid so an earlier pause cannot land after this
        // resume.
        DownloadControlTaskExecutor.cancel(dInfo.getAid());
        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                lockDownloadCtrl(dInfo.getAid());
                TableDownload tableDownload = getDownloadTable();
                int ret = tableDownload.set("download_state", newState, "aid",
                        new Object[]{dInfo.getAid()});
                
                if (ret >= 0) {
                    updateDownloadState(dInfo, newState, true, true);
                    DataPref.getInstance(mContext).removeSuspendedTask(dInfo.getAid());
                    notifyDownloadStateChanged(new long[]{dInfo.getAid()},
                            newState);
                    prepareDownload(dInfo, false, false);
                    // The resume report uses action type 0, unlike the resume-all path's 1.
                    submitDownloadResume(dInfo, 0, false);

                }else{
                    removeDownloadingId(dInfo.getAid());
                }
                unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());

        return true;
    }
    
    private void resetDownloadInfo(DownloadInfo dInfo) {
        resetDownloadInfo(dInfo, 3);
    }
    
    /**
     * Sets the state in the object first and then as a pending update without re-sorting; progress
     * survives only for records copied from silent downloads.
     */
    private void resetDownloadInfo(DownloadInfo dInfo, int state) {
        if (dInfo != null) {
            dInfo.setDownloadState(state);
            updateDownloadState(dInfo, state, false, false);
            if (!dInfo.isFromSilentCopy()) {
                dInfo.setCurrentBytes(0);
                dInfo.setRangeFrom(0);
            }
            dInfo.setDownloadedFromSilent(false);
        }
    }

    /**
     * Downloads an installed or missing package again: after the SDK step the record is reset to
     * paused, its cooperation tag replaced and renewDownloadInner started; if that declines, a
     * restart row in state 3 is written under the aid lock.
     */
    public void checkAndRenewDownload(final MarketBaseActivity activity, final DownloadInfo info,
            final DownloadCheckListener listener, final ExtraInfo eInfo,
            final boolean showToast) {
        if (info == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChecked(info.getAid());
                }
                DownloadInfo dInfo = getDownloadInfo(info.getAid());
                if (dInfo != null) {
                	if (eInfo != null) {
    	                dInfo.setPushInfo(eInfo.getPushInfo());
    	            }
                    dInfo.setErrorType(-1);
                    resetDownloadInfo(dInfo);
                    if (activity != null && !StringUtils.isEmpty(activity.getCooperation())) {
                        dInfo.setCooperation(activity.getCooperation());                        
                    } else {
                        dInfo.setCooperation("");
                    }
                    if (!renewDownloadInner(dInfo, showToast)) {
                        DownloadControlTaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                lockDownloadCtrl(dInfo.getAid());
                                TableDownload tableDownload = getDownloadTable();
                                int ret = tableDownload.updateDownloadRestart(dInfo);
                                if (ret >= 0) {
                                    updateDownloadState(dInfo, 3, true, true);
                                    notifyDownloadStateChanged(new long[]{dInfo.getAid()},
                                            3);
                                }
                                unlockDownloadCtrl(dInfo.getAid());
                            }
                        }, dInfo.getAid());
                    }
                    
                }
                isCheckDownLocked.set(false);
                if (info != null) {
                    if (info.getFileType() != 0 && info.getFileType() != 5) {
                        DownloadManager.this.showRootSettingTip(activity, false, 
                                "SHOW_ROOT_DOWNLOAD", false);
                    }
                }
                
                
            }
        };
        // Plugins skip the SDK step.
        if (info.getFileType() == 5) {
            runnable.run();
            return;
        }
        downloadCheckStep3(activity, info, runnable);
        
    }

    /**
     * Starts at most one queued download; when none starts, paused silent downloads resume
     * instead.
     */
    private boolean startNextDownload() {
        int ret = startNextDownload(1);
        boolean isStarted = (ret == 1);
        if (!isStarted) {
            SilentDownloadManager.getInstance(mContext).resumeAllDownload();
        }
        return isStarted;
    }
    
    /**
     * Starts up to maxCount queued downloads.
     *
     * @param maxCount maximum number of downloads to start
     * @return number of downloads started
     */
    private int startNextDownload(int maxCount) {
        if (maxCount == 0) {
            return 0;
        }
        int count = 0;
        final List<DownloadInfo> dInfos = getAllDownloadInfos();
        // Walks the cached list in its order and stops at the first queued record that finds no
        // free slot.
        for(int i = 0; i < dInfos.size(); i++) {
            final DownloadInfo dInfo = dInfos.get(i);
            if (dInfo == null) {
                continue;
            }

            final int state = dInfo.getDownloadState();
            if (2 == state) {
                int ret = addDownloadingId(dInfo.getAid(), dInfo.getFileType()==0||dInfo.getFileType()==5, dInfo.getFileType());
                if (0 == ret) {
                    continue;
                }

                if (1 != ret) {
                    break;
                }

                --maxCount;
                ++count;

                final int newState = 1;
                updateDownloadState(dInfo, newState, true, false);
                DownloadControlTaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        lockDownloadCtrl(dInfo.getAid());
                        TableDownload tableDownload = getDownloadTable();
                        int ret = tableDownload.set("download_state", newState, "aid",
                                new Object[]{dInfo.getAid()});
                        if (ret >= 0) {
                            updateDownloadState(dInfo, newState, true, true);
                            notifyDownloadStateChanged(new long[]{dInfo.getAid()},
                                    newState);

                            prepareDownload(dInfo, false, false);

                        } else {
                            removeDownloadingId(dInfo.getAid());
                        }
                        unlockDownloadCtrl(dInfo.getAid());
                    }
                }, dInfo.getAid());
                
                if (maxCount == 0) {
                    break;
                }
            }
        }
        
        return count;
    }

    /**
     * Batch renew: each record takes over any silent download progress, refreshes delta info from
     * the pending update, claims a slot and is reset to 1 or 2, then all rows are written in two
     * batches.
     */
    private int renewDownloadsInner(List<DownloadInfo> dInfos, final Runnable callback) {
        if (dInfos == null || dInfos.size() == 0) {
            return 0;
        }
        SilentDownloadManager.getInstance(this.mContext).pauseAllSilentDownload();
        final List<DownloadInfo> downloadingTasks = new ArrayList<>(4);
        final List<DownloadInfo> waitingTasks = new ArrayList<>(dInfos.size());
        int count = 0;
        for (DownloadInfo dInfo : dInfos) {
            if (dInfo != null) {
                if (dInfo.getFileType() != 6) {
                    DownloadInfo silentInfo = SilentDownloadManager.getInstance(this.mContext).getDownloadInfo(dInfo.getAid());
                    if (silentInfo != null) {
                        // silentCopy takes the silent record's progress and path; the silent row
                        // is deleted without deleting its file.
                        dInfo.silentCopy(silentInfo);
                        dInfo.setSilentInstallAftDown(false);
                        LogUtilsLocal.log2File("find exist silentDownloadInfo  " + dInfo.getAid() + "/" + dInfo.getCurrentBytes() + "/" + dInfo.getDownloadState() + "/" + silentInfo.getDownloadState() + "/" + dInfo.getAppSize() + "/" + dInfo.getDeltaSize() + "/" + dInfo.isDeltaMode() + "/" + dInfo.getApkPath());
                        SilentDownloadManager.getInstance(this.mContext).deleteDownload(dInfo.getAid(), false, false);
                    }
                    AppUpdateInfo appUpdateInfo = AppManager.getInstance(this.mContext).getAppUpdateByPackageNameAndVersion(dInfo.getPackageNameAndVersionCode());
                    // Delta info is kept only when the pending update is for this aid, offers a
                    // delta and the partner is 0; otherwise the URL is cleared except for file
                    // type 7, so prepareDownload asks again.
                    if (appUpdateInfo == null || appUpdateInfo.getAid() != dInfo.getAid() || !appUpdateInfo.isDeltaMode() || dInfo.getPartnerId() != 0) {
                        if (dInfo.getFileType() != 7) {
                            dInfo.setIntegrateUrl((String) null);
                        }
                        dInfo.setDeltaMode(false);
                        dInfo.setDeltaSize(0);
                    } else {
                        dInfo.setIntegrateUrl(appUpdateInfo.getIntegrateUrl());
                        dInfo.setDeltaMode(appUpdateInfo.isDeltaMode());
                        dInfo.setDeltaSize(appUpdateInfo.getDeltaSize());
                        dInfo.setTargetMD5(appUpdateInfo.getTargetMD5());
                        dInfo.setAppSize(appUpdateInfo.getAppSize());
                        dInfo.setInstallRecommend(appUpdateInfo.isInstallRecommend());
                        LogUtilsLocal.log2File("set delta info to download! " + dInfo.getPackageName());
                    }
                    dInfo.setRealReqUrl((String) null);
                    dInfo.setAnalysisPath(PathAnalysis.getPath() + ",131087");
                    if (dInfo != null && dInfo.getPartnerId() == 1) {
                        dInfo.setDeltaMode(false);
                        dInfo.setDeltaSize(0);
                    }
                }
                // 0: already queued, 1: download now, otherwise wait
                int addResult = addDownloadingId(dInfo.getAid(), dInfo.getFileType() == 0 || dInfo.getFileType() == 5, dInfo.getFileType());
                if (addResult != 0) {
                    int newState = 2;
                    if (addResult == 1) {
                        newState = 1;
                        downloadingTasks.add(dInfo);
                    } else {
                        waitingTasks.add(dInfo);
                    }
                    resetDownloadInfo(dInfo, newState);
                    count++;
                }
            }
        }
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                int size = downloadingTasks.size();
                long[] downloadingAids = new long[size];
                for (int i = 0; i < size; i++) {
                    downloadingAids[i] = ((DownloadInfo) downloadingTasks.get(i)).getAid();
                }
                String whereClause = AbstractTable.getBatchWhereClause("aid", new Object[]{downloadingAids});
                // The batch write zeroes progress for every started record; records taken from
                // silent downloads are then rewritten through updateDownloadRestart, and the
                // results add into ret.
                int ret = DownloadManager.this.getDownloadTable().set(whereClause, new String[]{"download_state", "current_bytes", "range_from", "from_silent"}, 1, 0, 0, false);
                for (DownloadInfo dInfo : downloadingTasks) {
                    if (dInfo.isFromSilentCopy()) {
                        ret += DownloadManager.this.getDownloadTable().updateDownloadRestart(dInfo);
                        dInfo.setFromSilentCopy(false);
                    }
                }
                if (ret >= 0) {
                    for (DownloadInfo dInfo2 : downloadingTasks) {
                        DownloadManager.this.updateDownloadState(dInfo2, 1, true, true);
                        DownloadManager.this.prepareDownload(dInfo2, false, false);
                    }
                    DataPref.getInstance(DownloadManager.this.mContext).removeSuspendedDownloads(downloadingAids);
                    DownloadManager.this.notifyDownloadStateChanged(downloadingAids, 1);
                } else {
                    DownloadManager.this.removeDownloadingIds(downloadingAids);
                }
                int size2 = waitingTasks.size();
                long[] waitingAids = new long[size2];
                for (int i = 0; i < size2; i++) {
                    waitingAids[i] = ((DownloadInfo) waitingTasks.get(i)).getAid();
                }
                int ret2 = DownloadManager.this.getDownloadTable().set(AbstractTable.getBatchWhereClause("aid", new Object[]{waitingAids}), new String[]{"download_state", "current_bytes", "range_from", "from_silent"}, 2, 0, 0, false);
                for (DownloadInfo dInfo2 : waitingTasks) {
                    if (dInfo2.isFromSilentCopy()) {
                        ret2 += DownloadManager.this.getDownloadTable().updateDownloadRestart(dInfo2);
                        dInfo2.setFromSilentCopy(false);
                    }
                }
                if (ret2 >= 0) {
                    for (DownloadInfo dInfo3 : waitingTasks) {
                        DownloadManager.this.updateDownloadState(dInfo3, 2, true, true);
                    }
                    DataPref.getInstance(DownloadManager.this.mContext).removeSuspendedDownloads(waitingAids);
                    DownloadManager.this.notifyDownloadStateChanged(waitingAids, 2);
                }
                Runnable runnable = callback;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, 0);
        return count;
    }

    /**
     * Single renew with the same silent takeover and delta refresh as the batch; notify controls
     * the Wi-Fi-only toast.
     */
    private boolean renewDownloadInner(DownloadInfo dInfo, boolean notify) {
        SilentDownloadManager.getInstance(this.mContext).pauseAllSilentDownload();
        if (dInfo == null || !downloadCheckNetWork(dInfo)) {
            return false;
        }
        if (!isDownloadableWithWifiOnly() && dInfo.getFileType() != 5) {
            DataPref.getInstance(this.mContext).removeSuspendedTask(dInfo.getAid());
            if (notify && MarketBaseActivity.getForegroundActivity() != null) {
                MarketBaseActivity activity = MarketBaseActivity.getForegroundActivity();
                MarketBaseActivity.showToastInForeground(activity.getString(R.string.toast_download_with_wifi_only, new Object[]{StringFormatUtils.formatFileSize((dInfo.isDeltaMode() ? dInfo.getDeltaSize() : dInfo.getAppSize()) - dInfo.getCurrentBytes())}), 0);
            }
            this.isCheckDownLocked.set(false);
        }
        final DownloadInfo dInfo2 = dInfo;
        if (dInfo.getFileType() != 6) {
            DownloadInfo silentInfo = SilentDownloadManager.getInstance(this.mContext).getDownloadInfo(dInfo2.getAid());
            SilentDownloadManager.getInstance(this.mContext).deleteDownload(dInfo2.getAid(), false, false);
            if (silentInfo != null) {
                dInfo2.silentCopy(silentInfo);
                dInfo2.setSilentInstallAftDown(false);
                LogUtilsLocal.log2File("find exist silentDownloadInfo  " + dInfo2.getAid() + "/" + dInfo2.getCurrentBytes() + "/" + dInfo2.getDownloadState() + "/" + silentInfo.getDownloadState() + "/" + dInfo2.getAppSize() + "/" + dInfo2.getDeltaSize() + "/" + dInfo2.isDeltaMode() + "/" + dInfo2.getApkPath());
            }
            AppUpdateInfo appUpdateInfo = AppManager.getInstance(this.mContext).getAppUpdateByPackageNameAndVersion(dInfo2.getPackageNameAndVersionCode());
            if (appUpdateInfo == null || appUpdateInfo.getAid() != dInfo2.getAid() || !appUpdateInfo.isDeltaMode() || dInfo2.getPartnerId() != 0) {
                if (dInfo2.getFileType() != 7) {
                    dInfo2.setIntegrateUrl((String) null);
                }
                dInfo2.setDeltaMode(false);
                dInfo2.setDeltaSize(0);
            } else {
                dInfo2.setIntegrateUrl(appUpdateInfo.getIntegrateUrl());
                dInfo2.setDeltaMode(appUpdateInfo.isDeltaMode());
                dInfo2.setDeltaSize(appUpdateInfo.getDeltaSize());
                dInfo2.setTargetMD5(appUpdateInfo.getTargetMD5());
                dInfo2.setAppSize(appUpdateInfo.getAppSize());
                dInfo2.setInstallRecommend(appUpdateInfo.isInstallRecommend());
                LogUtilsLocal.log2File("set delta info to download! " + dInfo2.getPackageName());
            }
            dInfo2.setRealReqUrl((String) null);
            dInfo2.setAnalysisPath(PathAnalysis.getPath() + ",131087");
            if (dInfo2 != null && dInfo2.getPartnerId() == 1) {
                dInfo2.setDeltaMode(false);
                dInfo2.setDeltaSize(0);
            }
        }
        int addResult = addDownloadingId(dInfo2.getAid(), dInfo2.getFileType() == 0 || dInfo2.getFileType() == 5, dInfo2.getFileType());
        if (addResult == 0) {
            LogUtilsLocal.log2File("renewDownloadInnerstart  ADD_DUPLICATED " + dInfo2.getAid() + " state " + dInfo2.getDownloadState());
            return false;
        }
        final int newState = addResult == 1 ? 1 : 2;
        updateDownloadState(dInfo2, newState, true, false);
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                DownloadManager.this.lockDownloadCtrl(dInfo2.getAid());
                if (dInfo2.getFileType() != 0 && dInfo2.getFileType() != 5) {
                    // Adds the aid to the badge set before the write and tells count listeners
                    // about the record unless it asks for app info.
                    DownloadManager.this.mDownloadableTasks.add(Long.valueOf(dInfo2.getAid()));
                    DownloadManager.this.notifyDownloadableTaskCountChanged(DownloadManager.this.mDownloadableTasks.size(), dInfo2.getReqAppInfo() ? null : dInfo2, false);
                }
                if (DownloadManager.this.getDownloadTable().updateDownloadRestart(dInfo2) >= 0) {
                    DownloadManager.this.updateDownloadState(dInfo2, newState, true, true);
                    DataPref.getInstance(DownloadManager.this.mContext).removeSuspendedTask(dInfo2.getAid());
                    DownloadManager.this.notifyDownloadStateChanged(new long[]{dInfo2.getAid()}, newState);
                    DownloadManager.this.prepareDownload(dInfo2, false, false);
                    DownloadManager.this.submitDownloadRenew(dInfo2, 0, false);
                } else {
                    DownloadManager.this.removeDownloadingId(dInfo2.getAid());
                }
                DownloadManager.this.unlockDownloadCtrl(dInfo2.getAid());
            }
        }, dInfo2.getAid());
        return true;
    }

    /**
     * Batch resume for paused (3) and failed (4) records; started ones go through prepareDownload,
     * queued ones are only written.
     */
    private int resumeDownloadsInner(List<DownloadInfo> dInfos, final Runnable callback) {
        if (dInfos == null || dInfos.size() == 0) {
            return 0;
        }
        final List<DownloadInfo> downloadingTasks = new ArrayList<>(4);
        final List<DownloadInfo> waitingTasks = new ArrayList<>(dInfos.size());
        int count = 0;
        for (DownloadInfo dInfo : dInfos) {
            if (dInfo == null) {
                continue;
            }
            int state = dInfo.getDownloadState();
            if (3 != state && 4 != state) {
                continue;
            }
            int addResult = addDownloadingId(dInfo.getAid(), dInfo.getFileType() == 0 || dInfo.getFileType() == 5, dInfo.getFileType());
            if (addResult == 0) {
                continue;
            }
            int newState = 2;
            if (addResult == 1) {
                newState = 1;
                downloadingTasks.add(dInfo);
            } else {
                waitingTasks.add(dInfo);
            }
            updateDownloadState(dInfo, newState, true, false);
            DownloadControlTaskExecutor.cancel(dInfo.getAid());
            count++;
        }
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                int size = downloadingTasks.size();
                long[] downloadingAids = new long[size];
                for (int i = 0; i < size; i++) {
                    downloadingAids[i] = ((DownloadInfo) downloadingTasks.get(i)).getAid();
                }
                if (DownloadManager.this.getDownloadTable().set("download_state", 1, "aid", new Object[]{downloadingAids}) >= 0) {
                    for (DownloadInfo dInfo : downloadingTasks) {
                        DownloadManager.this.updateDownloadState(dInfo, 1, true, true);
                        DownloadManager.this.prepareDownload(dInfo, false, false);
                    }
                    DataPref.getInstance(DownloadManager.this.mContext).removeSuspendedDownloads(downloadingAids);
                    DownloadManager.this.notifyDownloadStateChanged(downloadingAids, 1);
                } else {
                    DownloadManager.this.removeDownloadingIds(downloadingAids);
                }
                int size2 = waitingTasks.size();
                long[] waitingAids = new long[size2];
                for (int i = 0; i < size2; i++) {
                    waitingAids[i] = ((DownloadInfo) waitingTasks.get(i)).getAid();
                }
                if (DownloadManager.this.getDownloadTable().set("download_state", 2, "aid", new Object[]{waitingAids}) >= 0) {
                    for (DownloadInfo dInfo2 : waitingTasks) {
                        DownloadManager.this.updateDownloadState(dInfo2, 2, true, true);
                    }
                    DataPref.getInstance(DownloadManager.this.mContext).removeSuspendedDownloads(waitingAids);
                    DownloadManager.this.notifyDownloadStateChanged(waitingAids, 2);
                }
                Runnable runnable = callback;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, 0);
        return count;
    }

    public List<DownloadInfo> getAllResumableDownloads() {
        return getAllResumableDownloads(getAllDownloadInfos());
    }

    /**
     * Paused (3) records only.
     */
    public List<DownloadInfo> getAllResumableDownloads(List<DownloadInfo> infos) {
        if (infos == null) {
            return null;
        }
        List<DownloadInfo> reslut = new LinkedList<>();
        for (DownloadInfo info : infos) {
            if (info != null && 3 == info.getDownloadState()) {
                reslut.add(info);
            }
        }
        return reslut;
    }

    public void checkAndResumeDownload(MarketBaseActivity activity, long aid) {
        checkAndResumeDownload(activity, aid, (DownloadCheckListener) null, (ExtraInfo) null);
    }

    public void checkAndResumeDownload(MarketBaseActivity activity, long aid, DownloadCheckListener listener, ExtraInfo eInfo) {
        checkAndResumeDownload(activity, aid, listener, eInfo, true);
    }

    /**
     * Resume entry from screens: after the storage step the record's push info is set, its error
     * type reset to -1 and resumeDownloadInner run.
     */
    public void checkAndResumeDownload(MarketBaseActivity context, long aid, DownloadCheckListener listener, final ExtraInfo eInfo, final boolean notify) {
        final long finalAid = aid;
        final DownloadInfo downloadInfo = getDownloadInfo(finalAid);
        final DownloadCheckListener downloadCheckListener = listener;
        final MarketBaseActivity marketBaseActivity = context;
        if (downloadInfo != null) {
            if (context != null) {
                String cooperation = context.getCooperation();
                downloadInfo.setCooperation(StringUtils.isEmpty(cooperation) ? downloadInfo.getCooperation() : cooperation);
            }
            Runnable resumeDownloadRunnable = new Runnable() {
                public void run() {
                    DownloadCheckListener checkListener = downloadCheckListener;
                    if (checkListener != null) {
                        checkListener.onChecked(finalAid);
                    }
                    DownloadInfo dInfo = DownloadManager.this.getDownloadInfo(finalAid);
                    if (dInfo != null) {
                        if (eInfo != null) {
                            dInfo.setPushInfo(eInfo.getPushInfo());
                        }
                        dInfo.setErrorType(-1);
                        DownloadManager.this.resumeDownloadInner(dInfo, notify);
                    }
                    DownloadManager.this.isCheckDownLocked.set(false);
                    if (downloadInfo.getFileType() != 0 && downloadInfo.getFileType() != 5) {
                        DownloadManager.this.showRootSettingTip(marketBaseActivity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                }
            };
            // Plugins skip the storage prompt.
            if (downloadInfo.getFileType() == 5) {
                resumeDownloadRunnable.run();
            } else {
                downloadCheckStep4(context, downloadInfo, downloadInfo.getRequireBytes(), resumeDownloadRunnable, (Runnable) null, (Runnable) null);
            }
        }
    }

    /**
     * Moves a running record back to queued: writes state 2 under the aid lock, cancels its task
     * and frees the slot without starting another.
     */
    private boolean waitDownloadInner(DownloadInfo dInfo) {
        if (dInfo == null || dInfo.getDownloadState() != 1) {
            return false;
        }
        updateDownloadState(dInfo, 2, true, false);
        final DownloadInfo finalDInfo = dInfo;
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                DownloadManager.this.lockDownloadCtrl(finalDInfo.getAid());
                if (DownloadManager.this.getDownloadTable().set("download_state", 2, "aid", new Object[]{Long.valueOf(finalDInfo.getAid())}) >= 0) {
                    DownloadManager.this.updateDownloadState(finalDInfo, 2, true, true);
                    DownloadManager.this.notifyDownloadStateChanged(new long[]{finalDInfo.getAid()}, 2);
                }
                DownloadTaskExecutor.cancel(finalDInfo.getAid());
                DownloadManager.this.removeDownloadingId(finalDInfo.getAid());
                DownloadManager.this.unlockDownloadCtrl(finalDInfo.getAid());
            }
        }, finalDInfo.getAid());
        return true;
    }

    private int waitDownloadsInner(List<DownloadInfo> list) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (DownloadInfo dInfo : list) {
            waitDownloadInner(dInfo);
            count++;
        }
        return count;
    }

    public boolean waitDownload(long aid) {
        return waitDownloadInner(getDownloadInfo(aid));
    }

    /**
     * Deletes on the calling thread: pre-delete, row and thread rows removed, cache confirmed,
     * file optionally deleted, listeners told and the deletion reported; a running task is not
     * cancelled here.
     */
    public boolean quickDeleteDownload(long aid, boolean deleteLocalFile) {
        final DownloadInfo dInfo = getDownloadInfo(aid);
        if (dInfo == null) {
            return false;
        }
        removeDownloadInfo(dInfo, false);
        if (getDownloadTable().remove("aid", Long.valueOf(dInfo.getAid())) < 0) {
            return false;
        }
        TableDownloadThread.getInstance(this.mContext).removeByAid(dInfo.getAid());
        removeDownloadInfo(dInfo, true);
        if (deleteLocalFile) {
            deleteDownloadFile(dInfo.getApkPath());
        }
        notifyDownloadDeleted(new long[]{dInfo.getAid()});
        submitDownloadDeleted(dInfo, false);
        return true;
    }

    /**
     * Deletes a record and its silent twin; for a running record the task is cancelled and the
     * slot freed under the aid lock, and the next download starts when asked.
     */
    private boolean deleteDownloadInner(final DownloadInfo dInfo, final boolean startNext, final boolean deleteLocalFile) {
        if (dInfo == null) {
            return false;
        }
        final int state = dInfo.getDownloadState();
        removeDownloadInfo(dInfo, false);
        SilentDownloadManager.getInstance(this.mContext).removeDownloadInfo(dInfo.getAid(), false);
        final boolean hasDownloadingTaskToStop = 1 == state;
        DownloadControlTaskExecutor.cancel(dInfo.getAid());
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                DownloadManager.this.lockDownloadCtrl(dInfo.getAid());
                if (hasDownloadingTaskToStop) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                }
                if (DownloadManager.this.getDownloadTable().remove("aid", Long.valueOf(dInfo.getAid())) >= 0) {
                    TableDownloadThread.getInstance(DownloadManager.this.mContext).removeByAid(dInfo.getAid());
                    DownloadManager.this.removeDownloadInfo(dInfo, true);
                    if (deleteLocalFile) {
                        DownloadManager.this.deleteDownloadFile(dInfo.getApkPath());
                    }
                    DownloadManager.this.notifyDownloadDeleted(new long[]{dInfo.getAid()});
                    DownloadManager.this.submitDownloadDeleted(dInfo, false);
                }
                // The silent-download row for the same aid is removed too.
                if (DownloadManager.this.getHideDownloadTable().remove("aid", Long.valueOf(dInfo.getAid())) >= 0) {
                    SilentDownloadManager.getInstance(DownloadManager.this.mContext).removeDownloadInfo(dInfo.getAid(), true);
                }
                if (hasDownloadingTaskToStop) {
                    DownloadManager.this.removeDownloadingId(dInfo.getAid());
                    if (startNext) {
                        DownloadManager.this.startNextDownload();
                    }
                }
                DownloadManager.this.unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());
        return true;
    }


    /**
     * Iterates the callbacks without their lock, so it must not overlap with register or
     * unregister.
     */
    public void notifyDialogFinish() {
        if (null != dialogCallBacks && dialogCallBacks.size() != 0) {
            for (DialogCallBack dialogCallBack : dialogCallBacks) {
                dialogCallBack.shouldFinishDialogActivity();
            }
        }
    }

    public void registerDialogFinish(DialogCallBack mDialogCallBack) {
        synchronized (dialogCallBacks) {
            if (null != dialogCallBacks) {
                this.dialogCallBacks.add(mDialogCallBack);
            }
        }
    }


    public void unRegisterDialogFinish(DialogCallBack mDialogCallBack) {
        synchronized (dialogCallBacks) {
            this.dialogCallBacks.remove(mDialogCallBack);
        }
    }

    /**
     * 批量删除操作,会逐个检查是否存在管理类，如果存在，就逐个删除到数据库 之后更新管理器中的数据，并删除他们的缓存apk文件
     * 
     * @param:depletedDownloadInfo 要删除的DownloadInfo集合
     * @param:startNext 是否要启动下载其他任务
     * @return:返回被删除的个数
     */
    private int deleteDownloadsInner(final List<DownloadInfo> depletedDownloadInfo,
            final boolean startNext) {
        if (depletedDownloadInfo == null) {
            return 0;
        }

        List<DownloadInfo> stopedDownloadTasks = new ArrayList<DownloadInfo>(
                depletedDownloadInfo.size());
        final long[] aids = new long[depletedDownloadInfo.size()];
        int deleteCount = 0;
        for (int i = 0; i < depletedDownloadInfo.size(); i++) {
            DownloadInfo dInfo = depletedDownloadInfo.get(i);
            if (dInfo != null) {
                int downloadState = dInfo.getDownloadState();
                removeDownloadInfo(dInfo, false);
                if (1 == downloadState) {
                    stopedDownloadTasks.add(dInfo);
                }
                aids[i] = dInfo.getAid();
                deleteCount++;
            }
        }

        DownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (getDownloadTable().remove("aid", new Object[] {
                    aids
                }) >= 0) {
                    TableDownloadThread.getInstance(mContext).remove("aid", new Object[] {
                        aids
                    });
                    // Files are always deleted in this batch, unlike deleteAllDownloaded.
                    for (DownloadInfo dInfo : depletedDownloadInfo) {
                        removeDownloadInfo(dInfo, true);
                        deleteDownloadFile(dInfo.getApkPath());
                    }
                    notifyDownloadDeleted(aids);
                }

                for (DownloadInfo dInfo : stopedDownloadTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                    removeDownloadingId(dInfo.getAid());

                    if (startNext) {
                        startNextDownload();
                    }
                }

                unlockDownloadCtrl(aids);
            }
        }, 0);

        return deleteCount;
    }

    /**
     * 删除全部已经完成的下载任务
     * 
     * @param deleteLocalFile 是否删除本地文件
     * @return 删除的个数
     */
    public int deleteAllDownloaded(final boolean deleteLocalFile) {
        // Works on the history list: finished and installed records that did not come from silent
        // downloads.
        final List<DownloadInfo> downloadInfos = getDownloadedHistoryInfos();
        final long[] aids = new long[downloadInfos.size()];
        int deleteCount = 0;
        for (int i = 0; i < downloadInfos.size(); i++) {
            DownloadInfo dInfo = downloadInfos.get(i);
            if (dInfo != null) {
                removeDownloadInfo(dInfo, false);
                aids[i] = dInfo.getAid();
                deleteCount++;
            }
        }
        DownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (getDownloadTable().remove("aid", new Object[] {
                    aids
                }) >= 0) {
                    TableDownloadThread.getInstance(mContext).remove("aid", new Object[] {
                        aids
                    });
                    for (DownloadInfo dInfo : downloadInfos) {
                        removeDownloadInfo(dInfo, true);
                        if (deleteLocalFile) {
                            deleteDownloadFile(dInfo.getApkPath());
                        }
                    }
                    
                    notifyDownloadDeleted(aids);
                }
            
            }
        }, 0);
        return deleteCount;
    }

    /**
     * 删除全部下载任务，不会逐个删除数据库，而是直接执行数据库的批量删除，然后再清理管理内的数据
     */
    private int deleteAllDownloadsInner() {
        final List<DownloadInfo> downloadInfos = getAllDownloadInfos();
        if (downloadInfos == null) {
            return 0;
        }

        List<DownloadInfo> stopedDownloadTasks = new ArrayList<DownloadInfo>(
                downloadInfos.size());
        final long[] aids = new long[downloadInfos.size()];
        int deleteCount = 0;
        for (int i = 0; i < downloadInfos.size(); i++) {
            DownloadInfo dInfo = downloadInfos.get(i);
            if (dInfo != null) {
                int downloadState = dInfo.getDownloadState();
                removeDownloadInfo(dInfo, false);
                if (1 == downloadState) {
                    stopedDownloadTasks.add(dInfo);
                }
                aids[i] = dInfo.getAid();
                deleteCount++;
            }
        }

        DownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // remove(null) has no where clause, so every row goes.
                if (getDownloadTable().remove(null) >= 0) {
                    mDownloadInfos.clear();
                    mMapAid2DownloadInfo.clear();
                    mAsyncAddedDownloads.clear();
                    mAsyncUpdatedDownloads.clear();
                    mAsyncDeletedDownloads.clear();
                    mDownloadableTasks.clear();
                    mDownloadedPkg.clear();

                    for (DownloadInfo dInfo : downloadInfos) {
                        deleteDownloadFile(dInfo.getApkPath());
                    }
                    notifyDownloadDeleted(aids);
                }

                for (DownloadInfo dInfo : stopedDownloadTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                }

                clearDownloadingIds();
                unlockDownloadCtrl(aids);
            }
        }, 0);

        return deleteCount;
    }

    /**
     * 删除一个apk任务，并删除缓存的apk文件
     * 
     * @param:id dinfo的id
     */
    public boolean deleteDownload(long id) {
        return deleteDownload(id, true);
    }

    /**
     * 删除一个apk任务，可选择是否删除缓存的apk文件
     * @param:id dinfo的id
     * @param：deleteLocalFile 是否删除文件文件
     */
    public boolean deleteDownload(long id, boolean deleteLocalFile) {
        return deleteDownloadInner(getDownloadInfo(id), true, deleteLocalFile);
    }

    /**
     * 删除一个apk任务，并可以选择是否删除缓存的apk文件
     * 
     * @param:apkPath 文件路径
     * @param:deleteLocalFile 是否删除文件
     */
    public boolean deleteDownload(String apkPath, boolean deleteLocalFile) {
        if (apkPath == null) {
            return false;
        }

        for (int i = 0; i < mDownloadInfos.size(); i++) {
            DownloadInfo dInfo = mDownloadInfos.get(i);
            if (apkPath.equals(dInfo.getApkPath())) {
                return deleteDownloadInner(dInfo, true, deleteLocalFile);
            }
        }

        return false;
    }

    /**
     * 删除一組downloadInfo，删除后启动下一个下载任务
     * 
     * @param：todo 要删除的DownloadInfo集合
     * @return:返回被删除的个数
     */
    public int deleteDownloads(List<DownloadInfo> todo) {
        return deleteDownloadsInner(todo, true);
    }

    /**
     * 删除所有下载任务
     */
    public int deleteAllDownloads() {
        return deleteAllDownloadsInner();
    }

    /**
     * 获取所有可删除的下载slist集合
     */
    public List<DownloadInfo> getAllDeletableDownloads() {
        return getAllDeletableDownloads(getAllDownloadInfos());
    }

    /**
     * 
     * 也是批量检测   
     */
    public List<DownloadInfo> getAllDeletableDownloads(List<DownloadInfo> taskList) {
        if (taskList == null) {
            return null;
        }

        List<DownloadInfo> result = new LinkedList<DownloadInfo>();
        for (DownloadInfo dInfo : taskList) {
            if (dInfo == null) {
                continue;
            }

            if (getDownloadInfo(dInfo.getAid()) == null) {
                continue;
            }

            result.add(dInfo);
        }

        return result;
    }

    /**
     * 暂停、保存、备份所有下载任务
     */
    public void suspendAllDownloads(final Handler handler) {
        suspendAllDownloads(true, handler);
    }

    /**
     * Pauses every running and queued download and records them for a later resume; the previously
     * saved set is read before the executor runs.
     */
    public void suspendAllDownloads(final boolean saveForResume, final Handler handler) {
        final Set<Long> orginSuspendedPairs = DataPref.getInstance(mContext)
                .loadSuspendedDownloads();

        DownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Old table data is copied to the new table before anything else on the executor.
                CopyDBToNew.copyOldToNew(mContext);
                // Only one suspend or resume-all body runs at a time; the flag is released at the
                // end even when it was not taken here.
                if (lockSuspend()) {
                    List<DownloadInfo> allDownloads = getAllDownloadInfos();
                    if (allDownloads == null) {
                        return;
                    }

                    final List<DownloadInfo> downloadingApps = new ArrayList<DownloadInfo>(
                            allDownloads.size());
                    List<DownloadInfo> suspendApps = new ArrayList<DownloadInfo>(allDownloads
                            .size());
                    final Set<Long> suspendedPairs = new HashSet<Long>();
                    mSaveForResumeOnlyDownloadingApp.clear();

                    for (DownloadInfo downApp : allDownloads) {
                        if (downApp == null) {
                            continue;
                        }

                        int downloadState = downApp.getDownloadState();
                        if (1 == downloadState) { // 下载中
                            suspendApps.add(downApp);
                            updateDownloadState(downApp, 3, true, false);
                            downloadingApps.add(downApp);
                            suspendedPairs.add(downApp.getAid());
                            mSaveForResumeOnlyDownloadingApp.add(downApp.getAid());
                        } else if (2 == downloadState) { // 等待下载
                            suspendApps.add(downApp);
                            updateDownloadState(downApp, 3, true, false);
                            suspendedPairs.add(downApp.getAid());
                        } else if (orginSuspendedPairs != null
                                && orginSuspendedPairs.contains(downApp.getAid())) { // 暂停中
                            if (downApp.getDownloadState() == 3) {
                                suspendedPairs.add(downApp.getAid());
                            }
                            continue;
                        } else {
                            continue;
                        }
                        LogUtilsLocal.log2File(" suspend " + downApp.getAid() + ","
                                + downApp.getPackageName());

                    }

                    // The saved set is written on the handler's thread and replaces the stored
                    // one.
                    if (saveForResume) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DataPref.getInstance(mContext).saveSuspendedDownloads(
                                        suspendedPairs, true);
                            }
                        });
                    }

                    if (suspendApps.size() > 0) {
                        final long[] aids = new long[suspendApps.size()];
                        for (int i = 0; i < aids.length; i++) {
                            aids[i] = suspendApps.get(i).getAid();
                        }
                        if (getDownloadTable().set("download_state",
                                3, "aid", new Object[] {
                                    aids
                                }) >= 0) {
                            for (DownloadInfo suspendApp : suspendApps) {
                                updateDownloadState(suspendApp, 3, true, true);
                                // Each pause report carries action type 1 to mark a bulk suspend.
                                submitDownloadPaused(suspendApp, 1, false);
                            }
                            notifyDownloadStateChanged(aids, 3);
                        }
                    }

                    for (final DownloadInfo suspendedTask : downloadingApps) {
                        DownloadTaskExecutor.cancel(suspendedTask.getAid());
                        removeDownloadingId(suspendedTask.getAid());
                    }
                }
                unlockSuspend();
            }
        }, 0);
    }

    /**
     * 恢复全部暂停的数据
     * 
     * @return 保存的暂停任务个数
     */
    public int resumeAllSuspendedDownload() {
        final Set<Long> pairs = new HashSet<Long>(DataPref.getInstance(mContext)
                .loadSuspendedDownloads());

        if (pairs.size() <= 0) {
            return 0;
        }

        DownloadControlTaskExecutor.execute(new Runnable() {


            @Override
            public void run() {
                if (lockSuspend()) {
                    LogUtilsLocal.log2File("Get Lock...");
                    List<DownloadInfo> allDownloads = getAllDownloadInfos();
                    if (allDownloads == null) {
                        return;
                    }

                    // 开始尝试开始下载
                    List<DownloadInfo> startedDownloads = new ArrayList<DownloadInfo>(4);
                    List<DownloadInfo> pendingDownloads = new ArrayList<DownloadInfo>(allDownloads
                            .size());

                    // Records that were downloading move to the end of the copy; the scan below
                    // runs backwards, so saved {A,B,C} with A downloading becomes [B,C,A] and A
                    // gets the first slot.
                    for (int i = 0; i < mSaveForResumeOnlyDownloadingApp.size(); i++) {
                        DownloadInfo dInfo = getDownloadInfo(mSaveForResumeOnlyDownloadingApp
                                .get(i));
                        if (allDownloads.contains(dInfo)) {
                            allDownloads.remove(dInfo);
                            allDownloads.add(dInfo);
                        }
                    }

                    mSaveForResumeOnlyDownloadingApp.clear();

                    for (int i = allDownloads.size() - 1; i >= 0; i--) {
                        DownloadInfo dInfo = allDownloads.get(i);
                        if (dInfo == null) {
                            continue;
                        }

                        // Only records still paused and listed in the saved set are resumed.
                        if (3 != dInfo.getDownloadState()) {
                            continue;
                        }

                        if (!pairs.contains(dInfo.getAid())) {
                            continue;
                        }

                        LogUtilsLocal
                                .log2File(" resume " + dInfo.getAid() + "," + dInfo.getPackageName());

                        int start = addDownloadingId(dInfo.getAid(), dInfo.getFileType() == 0
                                || dInfo.getFileType() == 5 ? true : false, dInfo.getFileType());
                        if (start != 0) {
                            int downloadState;
                            if (start == 1) {
                                startedDownloads.add(dInfo);
                                downloadState = 1;
                            } else {
                                pendingDownloads.add(dInfo);
                                downloadState = 2;
                            }
                            updateDownloadState(dInfo, downloadState, true, false);
                            submitDownloadResume(dInfo, 1, false);
                        }
                    }

                    int len = startedDownloads.size();
                    long aids[] = new long[len];
                    for (int i = 0; i < len; i++) {
                        aids[i] = startedDownloads.get(i).getAid();
                    }

                    if (getDownloadTable().set("download_state",
                            1, "aid", new Object[] {
                                aids
                            }) >= 0) {
                        for (DownloadInfo startedDownload : startedDownloads) {
                            updateDownloadState(startedDownload, 1, true,
                                    true);
                            prepareDownload(startedDownload, false, false);
                        }
                        notifyDownloadStateChanged(aids, 1);
                    } else {
                        removeDownloadingIds(aids);
                    }

                    len = pendingDownloads.size();
                    aids = new long[len];
                    for (int i = 0; i < len; i++) {
                        aids[i] = pendingDownloads.get(i).getAid();
                    }

                    if (getDownloadTable().set("download_state",
                            2, "aid", new Object[] {
                                aids
                            }) >= 0) {
                        for (DownloadInfo pendingDownload : pendingDownloads) {
                            updateDownloadState(pendingDownload, 2, true,
                                    true);
                        }
                        notifyDownloadStateChanged(aids, 2);
                    }
                }

                unlockSuspend();
            }
        }, 0);

        return pairs.size();
    }

    /**
     * 获取全部可暂停的data集合
     */
    public List<DownloadInfo> getAllSuspendableDownloads() {
        return getAllSuspendableDownloads(getAllDownloadInfos());
    }


    /**
     *从所有的data中获取可暂停的data集合 
     */
    public List<DownloadInfo> getAllSuspendableDownloads(List<DownloadInfo> taskList) {
        if (taskList == null) {
            return null;
        }

        List<DownloadInfo> result = new LinkedList<DownloadInfo>();
        for (DownloadInfo dInfo : taskList) {
            if (dInfo == null) {
                continue;
            }

            int downloadState = dInfo.getDownloadState();
            if (1 != downloadState
                    && 2 != downloadState
                    && 4 != downloadState) {
                continue;
            }

            result.add(dInfo);
        }

        return result;
    }

    public int getSuspendedDownloadsCount() {
        Set<Long> suspendedPairs = DataPref.getInstance(mContext).loadSuspendedDownloads();
        return suspendedPairs != null ? suspendedPairs.size() : 0;
    }


    /**
     * Copies the app's ad info into the record before installing it.
     */
    public void installDownloaded(AppInfo appinfo, boolean fromUninstaller,
            boolean checkRootAndInstall) {
        DownloadInfo dInfo = getDownloadInfo(appinfo.getAid());
        if (dInfo != null) {
            appinfo.adsInfoCopy(dInfo);
            installDownloadedInner(dInfo, fromUninstaller, checkRootAndInstall, null);
        }
    }

    /**
     * Clears binding info so no bound record is checked or installed along with it.
     */
    public void installDownloaded(long aid, boolean fromUninstaller, boolean checkRootAndInstall) {
        final DownloadInfo dInfo = getDownloadInfo(aid);
        if (dInfo != null) {
            dInfo.setBindAid(0);
            dInfo.setBindType(0);
        }
        installDownloadedInner(dInfo, fromUninstaller, checkRootAndInstall, null);
    }


    public void installDownloaded(DownloadInfo dInfo, DownloadCheckListener listener) {
        installDownloadedInner(dInfo, false, false, null, listener);
    }


    /**
     * Installs the market's own update from the verified silent copy or the cached record;
     * runnable runs if the APK is missing, and the result is false then.
     */
    public boolean installDownloaded(MarketUpdateInfo muInfo, Runnable runnable) {
        return installDownloadedInner(getHideMarketApp(muInfo), false, false, runnable);
    }

    public void installDownloaded(DownloadInfo dInfo) {
        installDownloadedInner(dInfo, false, false, null);
    }

    /** RecommendInstallActivity's name for installDownloaded(context, aids, quickinstall). */
    public void startInstall(MarketBaseActivity context, List<Long> aids, boolean quickinstall) {
        installDownloaded(context, aids, quickinstall);
    }

    /**
     * Installs several records at once with the system page, skipping missing files; for packages
     * already installed it also skips signature mismatches and SDK mismatches.
     */
    public void installDownloaded(MarketBaseActivity context, List<Long> aids,
            boolean quickinstall) {
        boolean show_Toast_signature_error = false;
        int count = 0;
        while (true) {
            if (count < aids.size()) {
                DownloadInfo dInfo = getDownloadInfo(aids.get(count));
                if (dInfo != null && FileUtils.exists(dInfo.getApkPath())) {
                    if (AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
                        try {
                            String fileSig = SystemUtils.getJarSignature(dInfo.getApkPath());
                            InstalledAppInfo installedApp = AppManager.getInstance(mContext)
                                    .getInstalledApp(dInfo.getPackageName());
                            String installedSig = null;
                            if (installedApp != null) {
                                installedSig = installedApp.getSignature();
                                if (installedSig == null) {
                                    installedSig = SystemUtils.getInstalledPackageSignature(
                                            mContext, dInfo.getPackageName());
                                    installedApp.setSignature(installedSig);
                                }
                            }
                            if (!StringUtils.isEmpty(installedSig)
                                    && !StringUtils.isEmpty(installedSig)
                                    && !StringUtils.isEmpty(fileSig) && !fileSig.equals(installedSig)) {
                                show_Toast_signature_error = true;
                                count++;
                                continue;
                            }
                            // min_api
                            if (dInfo.getMinSdk() > Build.VERSION.SDK_INT) {
                                count++;
                                continue;
                            }
                            // max_api
                            if (dInfo.getMaxSdk() < Build.VERSION.SDK_INT) {
                                count++;
                                continue;
                            }
                        } catch (Exception e) {
                            LogUtilsLocal.log2File(e);
                        }
                    }
                    // The check chain is bypassed: doInstallApk runs directly with needNewTask
                    // true.
                    doInstallApk(dInfo, false, quickinstall, true);
                }
                count++;
            } else {
                break;
            }
        }
        if (show_Toast_signature_error) {
            context.showToastSafe(R.string.toast_sign_error, Toast.LENGTH_SHORT);
        }
    }



    private boolean installDownloadedInner(final DownloadInfo downloadInfo,
            final boolean fromUninstaller, final boolean checkRootAndInstall,
            final Runnable apkNotFoundCallback) {
        return installDownloadedInner(downloadInfo, fromUninstaller, checkRootAndInstall,
                apkNotFoundCallback, null);
    }


    /**
     * Starts an install: a missing APK prompts to download again; bound records are installed with
     * it, and the check chain then runs from step 1. Returns false when the APK is missing or the
     * bound record is unfinished.
     */
    private boolean installDownloadedInner(final DownloadInfo dInfo, final boolean fromUninstaller,
            final boolean checkRootAndInstall, final Runnable apkNotFoundCallback,
            final DownloadCheckListener listener) {
        if (dInfo == null) {
            return true;
        }

        if (!FileUtils.exists(dInfo.getApkPath())) {
            final MarketBaseActivity activity = MarketBaseActivity.getForegroundActivity();
            if (activity != null) {
                activity.post(new Runnable() {
                    @Override
                    public void run() {
                        // Confirming runs the missing-APK callback or downloads again, then tells
                        // the listener and any dialog activities to close.
                        MarketDialog dialog = new MarketDialog.Builder(activity)
                                .setTextContent(
                                        activity.getThemeString(R.string.dlg_msg_install_apk_not_found))
                                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PushShortcutIconManager.getInstance(mContext)
                                                .checkSilentDownloadLauncherIcon(dInfo.getAid());
                                        if (apkNotFoundCallback != null) {
                                            apkNotFoundCallback.run();
                                        } else {
                                            checkAndRenewDownload(activity, dInfo, null, null, false);
                                        }
                                        if (listener != null) {
                                            listener.onChecked(dInfo.getAid());
                                        }
                                        notifyDialogFinish();
                                    }
                                }).setNegativeButtonListener(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyDialogFinish();
                                    }
                                }).create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        activity.showDialogSafe(4, dialog);
                    }
                });
            }

            return false;
        }

        if (listener != null) {
            listener.onChecked(dInfo.getAid());
        }

        // 开始安装状态提示
        if (SettingsManager.getInstance(mContext).isRootQuickInstall() && checkRootAndInstall) {
            // With root quick install and an in-range SDK the UI shows installing at once.
            if (android.os.Build.VERSION.SDK_INT >= dInfo.getMinSdk()
                    && android.os.Build.VERSION.SDK_INT <= dInfo.getMaxSdk()) {
                setInstalling(dInfo.getAid(), true, false);
            }
        }
        // Finds finished rows bound to this one, whose bd_info starts with this aid and a comma;
        // aid 123 matches 123,7.
        List<DownloadInfo> dInfo_bds = getDownloadTable().find("download_state=5"
                + " and bd_info like \"" + dInfo.getAid() + ",%\"",
                null, null, null);
        if (dInfo_bds != null) {// 检测是否存在该子任务，如果存在判断情况，再考慮是询问安装/下载还是直接请求安装
            for (final DownloadInfo dInfo_bd : dInfo_bds) {
                installCheckStep1(dInfo_bd, false, checkRootAndInstall);
                int cs = getDownloadTable().set("aid=" + dInfo_bd.getAid(),
                        new String[] {
                            "bd_info"
                        }, new Object[] {
                            ""
                        });
                // Each bound record is installed, its bd_info cleared and its aid recorded in
                // prefs.
                DataPrefBranch.getInstance(mContext).addBindDownloadAid(dInfo_bd.getAid());
                if (cs > 1) {
                    DownloadInfo newdInfo = getDownloadInfo(dInfo_bd.getAid());
                    newdInfo.setBindType(0);
                    newdInfo.setBindAid(0);
                }

            }
        }
        // Bind type 2 waits for its bound record: if that exists and is not finished, the binding
        // is dropped and nothing installs.
        if (dInfo.getBindAid() != 0 && dInfo.getBindType() == 2) {
            DownloadInfo downloadInfo = getDownloadInfo(dInfo.getBindAid());
            if (downloadInfo != null && downloadInfo.getDownloadState() != 5) {
                dInfo.setBindType(0);
                dInfo.setBindAid(0);
                return false;
            }
        }

        installCheckStep1(dInfo, fromUninstaller, checkRootAndInstall);
        return true;

    }

  /**
   * 安装检查第一步
   * 是否降级安装，该步骤最早执行，如果检测到降级安装必须进行确认
   */
  private void installCheckStep1(final DownloadInfo info, final boolean fromNotification,
      final boolean isAutoInstall) {
    // Downgrade checks apply only with the setting on and API 17 or later; the dialog activity
    // receives the record and flags.
    InstalledAppInfo installedApp =
        AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
    if (installedApp == null) {
      installCheckStep2(info, fromNotification, isAutoInstall);
    } else {
      int versionCode = info.getAppVersionCode();
      int installedVersionCode = installedApp.getAppVersionCode();
      if (DataPref.getInstance(mContext).getDemotionInstallation()
          && Build.VERSION.SDK_INT >= 17) {
        if (installedVersionCode > versionCode) {
          Intent intent = new Intent(mContext, DowngradeInstallDialog.class);
          intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
          intent.putExtra("EXTRA_FROM_NOTIFICATION", fromNotification);
          intent.putExtra("EXTRA_AUTO_INSTALL", isAutoInstall);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          MarketBaseActivity.startActivity(mContext, intent);
        } else {
          installCheckStep2(info, fromNotification, isAutoInstall);
        }
      } else {
        installCheckStep2(info, fromNotification, isAutoInstall);
      }
    }
  }
  
  /**
   * 安装检查第二步
   * SD卡上存在异常文件时，提示安装可能失败
   */
  private void installCheckStep2(final DownloadInfo dInfo,
      final boolean fromNotification, final boolean isAutoInstall) {
    // A stray file at a fixed path under the external storage's .android_secure directory triggers
    // the warning.
    boolean exist = FileUtils.exists(Environment.getExternalStorageDirectory()
        .getAbsolutePath() + "/.android_secure/smdl2tmp1.asec");
    if (exist) {
      final MarketBaseActivity fgActivity =
          MarketBaseActivity.getForegroundActivity();
      if (fgActivity != null) {
        fgActivity.post(new Runnable() {
          @Override
          public void run() {
            MarketDialog dialog =
                new MarketDialog.Builder(fgActivity)
                .setTextContent(
                    fgActivity
                    .getThemeString(R.string.dlg_msg_abnormal_file_install_may_fail))
                .setPositiveButtonText(R.string.resume)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    installCheckStep3(dInfo, fromNotification, isAutoInstall);
                  }
                })
                .setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    // Declining cancels the installing state only when root quick install had set
                    // it.
                    if (SettingsManager.getInstance(mContext)
                        .isRootQuickInstall()) {
                      cancelInstall(dInfo.getAid());
                    }
                  }
                }).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            fgActivity.showDialogSafe(10, dialog);
          }
        });
      }
    } else {
      installCheckStep3(dInfo, fromNotification, isAutoInstall);
    }
  }

  /**
   * 安装检查第三步
   * Android M及以上且已安装时，检查targetSdkVersion是否降低
   */
  private void installCheckStep3(
      final DownloadInfo dInfo, final boolean fromNotification, final boolean isAutoInstall) {
    // Target SDK checks need API 23 and an installed package; reading the archive is moved off the
    // UI thread.
    if (VersionUtils.hasMarshmallow()
        && AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
      try {
        if (MarketApplication.isUiThread()) {
          UnimportantTaskExecutor.execute(new Runnable() {
              @Override
              public void run() {
                checkTargetSdkVersionInner(dInfo, fromNotification, isAutoInstall);
              }
            });
        } else {
          checkTargetSdkVersionInner(dInfo, fromNotification, isAutoInstall);
        }
      } catch (Exception e) {
        LogUtilsLocal.log2File(e);
      }
    } else {
      installCheckStep4(dInfo, fromNotification, isAutoInstall);
    }
  }

  /**
   * 已安装应用的targetSdkVersion高于安装包时提示，内部实现，执行在后台线程中
   */
  private void checkTargetSdkVersionInner(
      final DownloadInfo info, final boolean fromNotification, final boolean isAutoInstall) {
    // Warns when the installed app targets a higher SDK than the package; if the archive cannot be
    // read nothing further happens.
    try {
      PackageManager pm = mContext.getPackageManager();
      PackageInfo packageInfo = pm.getPackageArchiveInfo(info.getApkPath(), 0);
      if ((packageInfo != null) && (packageInfo.applicationInfo != null)) {
        InstalledAppInfo installedApp =
            AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
        if (installedApp != null) {
          int installedTargetSdkVersion = installedApp.getTargetSdkVersion();
          int downloadTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
          if ((installedTargetSdkVersion > 0)
             && (downloadTargetSdkVersion > 0)
             && (installedTargetSdkVersion > downloadTargetSdkVersion)) {
            Intent intent = new Intent(mContext, CheckSignatureDialog.class);
            intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
            intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
            intent.putExtra("EXTRA_AUTO_INSTALL", SettingsManager.getInstance(mContext)
                                                                             .isRootQuickInstall());
            // EXTRA_TYPE 1 tells the dialog this is the target SDK warning rather than a signature
            // one.
            intent.putExtra("EXTRA_TYPE", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MarketBaseActivity.startActivity(mContext, intent);
          } else {
            installCheckStep4(info, fromNotification, isAutoInstall);
          }
        } else {
          installCheckStep4(info, fromNotification, isAutoInstall);
        }
      }
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
    }
  }

  /**
   * 安装检查第四步
   * 已安装时校验签名是否一致
   */
  private void installCheckStep4(final DownloadInfo dInfo,
      final boolean fromNotification, final boolean isAutoInstall) {
    // Signature checks apply only to installed packages and run off the UI thread.
    if (AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
      try {
        if (MarketApplication.isUiThread()) {
          UnimportantTaskExecutor.execute(new Runnable() {
              @Override
              public void run() {
                checkSignatureInner(dInfo, fromNotification, isAutoInstall);
              }
            });
        } else {
          checkSignatureInner(dInfo, fromNotification, isAutoInstall);
        }
      } catch (Exception e) {
        LogUtilsLocal.log2File(e);
      }
    } else {
      installCheckStep5(dInfo, fromNotification, isAutoInstall);
    }
  }

  /**
   * 签名不一致提示，内部实现，执行在后台线程中
   */
  private void checkSignatureInner(
      final DownloadInfo info, final boolean fromNotification, final boolean isAutoInstall) {
    // A mismatch opens the signature dialog; an empty signature on either side lets the install go
    // on.
    try {
      String downloadSignature = SystemUtils.getJarSignature(info.getApkPath());
      String installedSignature = null;
      InstalledAppInfo appInfo =
          AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
      if (appInfo != null) {
        installedSignature = appInfo.getSignature();
        if (installedSignature == null) {
          installedSignature = SystemUtils.getInstalledPackageSignature(mContext, info.getPackageName());
          appInfo.setSignature(installedSignature);
        }
      }

      if (!StringUtils.isEmpty(installedSignature)) {
        if (!StringUtils.isEmpty(installedSignature)
            && !StringUtils.isEmpty(downloadSignature)
            && !downloadSignature.equals(installedSignature)) {
          Intent intent = new Intent(mContext, CheckSignatureDialog.class);
          intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
          intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
          intent.putExtra("EXTRA_AUTO_INSTALL", SettingsManager.getInstance(mContext)
                                                              .isRootQuickInstall());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          MarketBaseActivity.startActivity(mContext, intent);
        } else {
          installCheckStep5(info, fromNotification, isAutoInstall);
        }
      } else {
        installCheckStep5(info, fromNotification, isAutoInstall);
      }
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
    }
  }

  /**
   * 安装检查第五步
   * 设备sdk版本不在min_sdk和max_sdk范围内时提示
   */
  private void installCheckStep5(
      final DownloadInfo info, final boolean fromNotification, final boolean isAutoInstall) {

    // Out of range: a dialog explains it and, for one-tap installs, the system installer is opened
    // instead; for other installs nothing is started.
    int minSdk = info.getMinSdk();
    int maxSdk = info.getMaxSdk();
    int version = Build.VERSION.SDK_INT;
    if ((minSdk > version) || (maxSdk < version)) {
      MarketBaseActivity fgActivity =
          MarketBaseActivity.getForegroundActivity();
      if (fgActivity != null) {
        fgActivity.post(new Runnable() {
          @Override
          public void run() {
            MarketBaseActivity activity =
                MarketBaseActivity.getForegroundActivity();
            if (activity != null) {
              MarketDialog.Builder builder =
                  new MarketDialog.Builder(activity)
                  .setTextContent(R.string.dlg_sdk_version_unmatch);
              builder.setPositiveButtonText(R.string.dlg_sdk_version_unmatch_btn);
              builder.setNegativeButtonVisible(false);
              builder.setNeutralButtonVisible(false);
              MarketDialog dialog = builder.create();
              MarketBaseActivity.getForegroundActivity().showDialogSafe(15, dialog);
            }
          }
        });
      }
      // 一键自动安装时，改为调起系统安装界面
      if (SettingsManager.getInstance(mContext).isRootQuickInstall() && isAutoInstall) {
        doInstallApk(info, fromNotification, false);
      }
    } else {
      doInstallApk(info, fromNotification, isAutoInstall);
    }
    
  }

  /**
   * Adds once, ignoring duplicates.
   */
  public void addInstallFlagInAnzhi(String packageName) {
    if (mInstallFlagInAnzhi != null && !mInstallFlagInAnzhi.contains(packageName)) {
      mInstallFlagInAnzhi.add(packageName);
    }
  }

  public void removeInstallFlagInAnzhi(String packageName) {
    if (mInstallFlagInAnzhi != null) {
      mInstallFlagInAnzhi.remove(packageName);
    }
  }
  
  /**
   * True while the package is in the started-install set.
   */
  public boolean isInAnzhiMarket(String packageName) {
    return mInstallFlagInAnzhi != null && mInstallFlagInAnzhi.contains(packageName);
  }

  /**
   * Checks the silent-download shortcut icon first, then installs without a new task.
   */
  private void doInstallApk(final DownloadInfo info,
      boolean isFromNotification, boolean isAutoInstall) {
    // 检查静默下载的桌面图标
    PushShortcutIconManager.getInstance(mContext).checkSilentDownloadLauncherIcon(info.getAid());
    doInstallApk(info, isFromNotification, isAutoInstall, false);
  }

  /**
   * One-tap root install runs doAutoInstall on the current thread, which blocks for up to 120 s;
   * otherwise the system install page opens.
   */
  private void doInstallApk(final DownloadInfo info,
      final boolean isFromNotification, final boolean isAutoInstall, final boolean needNewTask) {
    addInstallFlagInAnzhi(info.getPackageName());
    if (SettingsManager.getInstance(mContext).isRootQuickInstall() && isAutoInstall) {
      // 第一步，让界面立即显示正在安装
      setInstalling(info.getAid(), true, false);
      
      // 一键自动安装
      doAutoInstall(info);
    } else {
      // With the accessibility assistant on in both places, the package is handed to it; otherwise
      // its pending list is cleared.
      if(GlobalData.mAssistAutoInstallSwitchOn &&
          DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn()) {
        GlobalData.getInstance().addInstallPackage(info.getPackageName());
      } else {
        GlobalData.getInstance().clearInstallPackageData();
      }

      callInstallPage(info.getPackageName(), info.getApkPath(), needNewTask, info.isInstallRecommend());
    }
  }
  
  
  /**
   * 调用系统安装界面
   * 
   * @param packageName
   * @param apkPath
   * @param needNewTask
   * @param isInstallRecommend
   * @return 是否调用成功
   */
  public boolean callInstallPage(String packageName, String apkPath, boolean needNewTask,
                                 boolean isInstallRecommend) {
    // Returns false only when API 24+ gives no intent or both launch attempts throw.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    if (needNewTask) {
      // 在新的Task中启动安装界面
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (Build.VERSION.SDK_INT >= 24) {
      intent = startInstallN(mContext, apkPath, intent);
      if (intent == null) {
          return false;
      }
    } else {
      intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
    }
    // Asks the installer to return a result and starts fetching recommendations when the feature
    // allows it.
    if (hasInstallRecommend(isInstallRecommend)) {
      intent.putExtra("android.intent.extra.RETURN_RESULT", true);
      getInstallCommend(packageName);
    }
    try {
      // A non-activity context needs NEW_TASK; a failed launch is retried once with that flag.
      if (!(mContext instanceof Activity)) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      mContext.startActivity(intent);
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
      try {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
      } catch (Exception ex) {
        LogUtilsLocal.log2File(ex);
        return false;
      }
    }
    return true;
  }
  
  
  /**
   * 7.0启动安装页
   * @param context
   * @param apkPath
   * @param intent
   */
  private Intent startInstallN(Context context, String apkPath, Intent intent) {
    // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3 共享的文件
    intent.setAction("android.intent.action.INSTALL_PACKAGE");
    File file = new File(apkPath);
    // The authority is the package name plus .azfileprovider and must match the provider declared
    // in the manifest.
    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".azfileprovider", file);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // 添加这一句表示对目标应用临时授权该Uri所代表的文件
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    // Grants read access to every activity that can handle the intent.
    grantPermissions(mContext, intent, apkUri, false);
    return intent;
  }

  /**
  * 对能处理该Intent的应用授予uri权限
  * @param context
  * @param intent
  * @param uri
  * @param writeAble
  */
  public static void grantPermissions(Context context, Intent intent, Uri uri, boolean writeAble) {
      // Adds the read flag, plus write when asked, to the intent and grants the URI to each
      // package whose activity resolves it.
      int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
      if (writeAble) {
          flag = flag | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
      }
      intent.addFlags(flag);
      List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
          String packageName = resolveInfo.activityInfo.packageName;
          context.grantUriPermission(packageName, uri, flag);
      }
  }
  
 
  public boolean hasInstallRecommend(boolean isInstallRecommend) {
    // Pref 0 turns it off, 2 allows it only for records flagged as recommended, and any other
    // value allows it: pref 1 gives true, pref 2 with the flag off gives false.
    if (DataPrefBranch.getInstance(mContext).getInstallRecommend() == 0){
      return false; // 关闭
    }
    return isInstallRecommend || DataPrefBranch.getInstance(mContext).getInstallRecommend() != 2;
  }
  /**
   * 获取安装推荐数据
   */
  private void getInstallCommend(final String packageName) {
    // Records the package, then fetches its recommendations in the background and replaces the map
    // entry when the request returns 200.
    mDownloadedPkg.add(packageName);

    UnimportantTaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        List<AppInfo> appList = Collections.synchronizedList(new ArrayList<AppInfo>());
        InstallCommendProtocol installCommendProtocol = new InstallCommendProtocol(mContext, packageName);
        installCommendProtocol.setInput(packageName);
        installCommendProtocol.setOutput(appList);
        if (installCommendProtocol.request() == 200) {
          synchronized (installCommendList) {
            installCommendList.put(packageName, appList);
          }
        }
      }
    });
  }

  // 一键自动安装
  void doAutoInstall(DownloadInfo info) {
    // Install status goes to 1 while running, 2 on success and 3 on failure, which is also
    // reported.
    info.setSilentIntallStatus(1);
    LogUtilsLocal.log2File(" autoInstall  status " + info.getSilentIntallStatus() + ", "
        + info.getAppName() + ",@" + info.hashCode());
    AutoInstaller installer = new AutoInstaller(info.getApkPath());
    if (Build.VERSION.SDK_INT > 7) {
      PackageInfo packageInfo =
          mContext.getPackageManager().getPackageArchiveInfo(info.getApkPath(),
              PackageManager.GET_ACTIVITIES);
      // installLocation is read by reflection; a value other than 1 or 2 means the package sets
      // none, so the user's default applies.
      Integer installLocation =
          ReflectUtils.getValue(Integer.class, PackageInfo.class, "installLocation", packageInfo,
              true);
      // 如果安装包没有指定安装位置，使用默认安装位置
      if (installLocation != null && installLocation != 1 && installLocation != 2) {
        int defaultInstallLocation =
            SettingsManager.getInstance(mContext).getDefaultInstallLocation();
        // Default 1 applies only with an SD card and more external space than the package; default
        // 2 always applies.
        if (defaultInstallLocation == 1
            && StorageUtils.isSDCardAvailable()
            && StorageUtils.getExternalSpace() > info.getAppSize()) {
          installer.setDefaultInstallLocation(defaultInstallLocation);
        } else if (defaultInstallLocation == 2) {
          installer.setDefaultInstallLocation(defaultInstallLocation);
        }
      }
    }
    // Waits up to 120,000 ms for the installer to finish.
    installer.exec(120000L);
    LogUtilsLocal.log2File(info.getPackageName() + " autoInstall "
        + (installer.isApkInstalled() ? "succeeded" : "failed"));
    if (installer.isApkInstalled()) {
      info.setSilentIntallStatus(2);
    } else {
      info.setSilentIntallStatus(3);
      AppManager.getInstance(mContext).submitAutoInstallFailed(info,
          installer.getInstallFailedInfo());
    }
    setInstalling(info.getAid(), false, installer.isApkInstalled());
  }

  /**
   * 卸载指定的包名的软件包
   */
  public void uninstallPackage(MarketBaseActivity activity, String packageName) {
    // Null activity or package is ignored; a failed launch is only logged.
    if (activity == null || packageName == null) {
      return;
    }

    try {
      Uri uri = Uri.parse("package:" + packageName);
      Intent intent = new Intent(Intent.ACTION_DELETE, uri);
      activity.startActivity(intent);
    } catch (Exception e) {
      LogUtilsLocal.log2File(e);
    }
  }

  /**
   * 差异更新方法
   * @param aid 下载app的id
   * @return 是否已开始处理
   */
  public boolean patchDeltaDownload(long aid) {
    return patchDeltaDownloadInner(getDownloadInfo(aid));
  }

  /**
   * Only records in state 8 are patched; if the full package already sits at the final or .go path
   * it is renamed and finished without patching.
   */
  private boolean patchDeltaDownloadInner(final DownloadInfo dInfo) {
    if (dInfo == null) {
      return false;
    }
    if (8 != dInfo.getDownloadState()) {
      return false;
    }
    // 完整包已存在时直接标记为已下载
    String patchedFullPkgPath = getDownloadedPath(dInfo.getAppName(), dInfo.getAppVersionName(), dInfo.getAid(),
                                            dInfo.getPackageName(),dInfo.getAppSize());
    String downloadingPath = getDownloadingPath(patchedFullPkgPath);
    if (checkAlreadyDownloaded(dInfo, patchedFullPkgPath) || checkAlreadyDownloaded(dInfo, downloadingPath)) {
      DownloadControlTaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          // 改名
          renameDownloadedFile(dInfo);
          // 更新状态
          int result =
              getDownloadTable().set("download_state", 5, "aid",
                  new Object[] {dInfo.getAid()});
          if (result >= 1) {
            updateDownloadState(dInfo, 5, true, true);
            notifyDownloadStateChanged(new long[] {
                dInfo.getAid()
            }, 5);
          }

          submitDownloadSuccessful(dInfo, false);
          checkAutoInstall(dInfo);
        }
      }, dInfo.getAid());
      return true;
    }

    // 空间是否不足
    if (StorageUtils.isExternalPath(dInfo.getApkPath() + ".tmp")
        && SystemUtils.getExternalSpace() < dInfo.getAppSize()) {
      MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_space_not_enough, 1);
      return false;
    }

    // 更新状态为差异更新中
    updateDownloadState(dInfo, 9, true, false);

    DownloadControlTaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        int result =
            getDownloadTable().set("download_state", 9, "aid", new Object[] {dInfo.getAid()});
        if (result >= 1) {
          updateDownloadState(dInfo, 9, true, true);
          notifyDownloadStateChanged(new long[] {
              dInfo.getAid()
          }, 9);
        }
        // 开始执行差异更新
        InstalledAppInfo installedAppInfo =
            AppManager.getInstance(mContext).getInstalledApp(dInfo.getPackageName());

        String error = doPatchDelta(installedAppInfo, dInfo);
        // A failed patch falls back to a full download: error type 7, delta progress reset, state
        // 4, thread rows dropped, delta disabled for the aid and a toast shown.
        if (error != null) {
          // 差异更新失败
          dInfo.setErrorType(7);
          dInfo.setErrorInfo(error, Connectivity.getInstance(mContext).getCurrentApnInfo());
          // 差异更新失败要回到0kb
          resetDeltaDownloadProgress(dInfo);
          // 设为错误状态
          dInfo.setDownloadState(4);
          // 更新错误状态到数据库
          int r = getDownloadTable().updateUrl(dInfo, true);
          if (r >= 1) {
            TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
            updateDownloadState(dInfo, 4, true, true);
            notifyDownloadStateChanged(new long[] {
                dInfo.getAid()
            }, 4);
          }
          // 提交下载失败信息
          submitDownloadFailed(dInfo, false);
          // 标记为不需要继续差异更新了
          AppManager.getInstance(mContext).setDeltaUpdateEnabled(dInfo.getAid(), false);
          MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, 1);
          return;
        }
        renameDownloadedFile(dInfo);
        int r =
            getDownloadTable().set("download_state", 5, "aid", new Object[] {dInfo.getAid()});
        if (r >= 1) {
          updateDownloadState(dInfo, 5, true, true);
          notifyDownloadStateChanged(new long[] {
              dInfo.getAid()
          }, 5);
        }
        // 提交下载成功信息
        submitDownloadSuccessful(dInfo, false);
        checkAutoInstall(dInfo);
      }
    }, dInfo.getAid());
    return true;
  }

	
	/**
	 * Applies the delta at the record's path to the installed APK; returns null on success or an
	 * error text.
	 */
	private String doPatchDelta(InstalledAppInfo installed, DownloadInfo info){
		String errorInfo = null;
		String newPath = info.getApkPath();
		
		long realSize = FileUtils.getSize(newPath);
		long expectedSize = info.getAppSize();
		// A file already at full size means another thread finished the patch.
		if (realSize == expectedSize){
			LogUtilsLocal.log2File("other thread had PatchDelta! " + info.getAppName());
			return null;
		}

		LogUtilsLocal.log2File(">>> doPatchDelta installed:" + installed + ", apkPath " + newPath + ", exist " + FileUtils.exists(newPath));
		if (installed == null || installed.getApplicationInfo() == null || installed.getApplicationInfo().publicSourceDir == null){
			return "Installed " + info.getPackageName() + " cannot be found now!";
		}

		String oldPath = installed.getApplicationInfo().publicSourceDir;
		boolean exists = FileUtils.exists(oldPath);
		LogUtilsLocal.log2File(">>> oldPath:" + oldPath + ", exist " + exists);
		// When the recorded source path is gone, the package info is queried again for its current
		// path.
		if (!exists){
			PackageInfo pInfo = SystemUtils.getPackageInfo(mContext, info.getPackageName());
			if (pInfo != null && pInfo.applicationInfo != null){
				oldPath = pInfo.applicationInfo.publicSourceDir;
				LogUtilsLocal.log2File(">>> after retry oldPath:" + oldPath + ", exist " + FileUtils.exists(oldPath));
			}
		}
		String to = info.getApkPath() + ".tmp";
		
		File toFile = new File(to);
		if (toFile.exists()){
			toFile.delete();
		}
		
		try {
			// Writes the patched package to .tmp from the installed APK and the downloaded delta;
			// any throwable becomes the error text.
			BSDiff.bspatchSafe(oldPath, to, newPath);
		} catch (Throwable e) {
			errorInfo = e.getMessage();
		}

		if (!toFile.exists()){
			if (errorInfo == null)
				errorInfo = "NewFile " + to + " cannot be found after patch!";
			return errorInfo;
		}

		// The output must match the full size exactly: 20,000,000 expected and 19,999,000 written
		// gives "size 19999000, expected 20000000".
		if (toFile.length() != info.getAppSize()){
			if (errorInfo == null)
				errorInfo = "NewFile " + to + " size " + toFile.length() + ", expected " + info.getAppSize();
			return errorInfo;
		}

		// From here on only the archive check decides the result
		errorInfo = null;
		// Opening the output as a zip archive is the final check; the archive is closed either
		// way.
		ZipFile apk = null;
		try {
			apk = new ZipFile(to);
		} catch (Exception e) {
			errorInfo = "Is not a apk after bs patch, msg:" + e.getMessage();
		} finally {
			try {
				if (apk != null){
					apk.close();
					apk = null;
				}
			} catch (IOException e) {
				
			}
		}

		if (errorInfo != null){
			return errorInfo;
		}else{
			// On success the delta file is replaced by the patched package under the same path.
			File newFile = new File(newPath);
			newFile.delete();
			toFile.renameTo(newFile);
		}
		return errorInfo;
	}
	
	/**
	 * Moves a finished .go file to its final name, updates the row and cached record, and makes it
	 * world-readable.
	 */
	private void renameDownloadedFile(DownloadInfo info) {
		String apkPath = info.getApkPath();
		if (apkPath == null)
			return;
		if (apkPath.endsWith(".go")) {
			File oldFile = new File(apkPath);
			String newApkPath = null;
			String name = apkPath.substring(apkPath.lastIndexOf('/') + 1);
			// A name containing _ only loses the .go suffix, so a_b.apk.go becomes a_b.apk;
			// otherwise, and for file type 6, the final path is rebuilt from the record.
			if (name.contains("_") && info.getFileType() != 6) {
				newApkPath = apkPath.substring(0, apkPath.length() - 3);
			}else {
				newApkPath = getDownloadedPath(info.getAppName(), info.getAppVersionName(), info.getAid(), info.getPackageName(), info.getAppSize());
				LogUtilsLocal.log2File("Rename old path to " + newApkPath);
			}
			
			File newFile = new File(newApkPath);
			if (newFile.exists())
				newFile.delete();
			if (oldFile.renameTo(newFile)) {
				if (0 < getDownloadTable().set("apk_path", newApkPath, "aid", new Object[]{info.getAid()})) {
					DownloadInfo dInfo = mMapAid2DownloadInfo.get(info.getAid());
					if (dInfo != null)
						dInfo.setApkPath(newApkPath);
				}
				if (VersionUtils.hasGingerbread()) {
					newFile.setReadable(true, false);
				}
			}
			apkPath = newApkPath;
		}
		// Before Gingerbread, cache files and plugins get mode 604 through chmod instead.
		if (!VersionUtils.hasGingerbread() && (StorageUtils.isCachePath(mContext, apkPath) || info.getFileType() == 5)) {
			FileUtils.chmod(apkPath, "604");
		}
	}

	/**
	 * 断电等异常情况下退出之后，重启
	 */
	public void restoreAbnormalDownloads() {
		LogUtilsLocal.log2File("restoreAbnormalDownloads! ");
		LocalControlTaskExecutor.execute(new Runnable() {
			public void run() {
				Set<Long> suspendedAids = TableDownload.getInstance(mContext).getDownloadingAids();
				DataPref.getInstance(mContext).updateSuspendedDownload(suspendedAids);
				TableDownload.getInstance(mContext).set("download_state", 3, "download_state IN (1,2)");
				TableDownload.getInstance(mContext).set("download_state", 3, "download_state=9");
				SilentDownloadManager.getInstance(mContext).restoreAbnormalDownloads();
				LogUtilsLocal.log2File("udpate state " + suspendedAids);
			}
		}, new AsyncCallback() {
			public void onDoneInBackground() {
				MarketApplication.getApplication().post(new Runnable() {
					public void run() {
						LogUtilsLocal.log2File("check net state " + Connectivity.getInstance(mContext).isWifiConnected());
						if (Connectivity.getInstance(mContext).isWifiConnected()) {
							LogUtilsLocal.log2File("resume download " + DataPref.getInstance(mContext).loadSuspendedDownloads());
							getInstance(mContext).resumeAllSuspendedDownload();
							// The saved set is cleared once resume-all has taken its copy.
							DataPref.getInstance(mContext).saveSuspendedDownloads(null);
						}
					}
				});
			}
		});
	}
	
	/**
	 * True only for state 1; an uncached aid gives false.
	 */
	public boolean isDownloading(long aid){
		Integer state = getDownloadState(aid);
		if(state != null && 1 == state){
			return true;
		}
		return false;
	}

	/**
	 * True only for state 5; an uncached aid gives false.
	 */
	public boolean isDownloaded(long aid){
		Integer state = getDownloadState(aid);
		if(state != null && 5 == state){
			return true;
		}
		return false;
	}

	public int getFailedCount(){
		int count = 0;
		List<DownloadInfo>dInfoList = getAllDownloadInfos();
		for (DownloadInfo dInfo:dInfoList){
			if(dInfo == null){
				continue;
			}
			if(4 == dInfo.getDownloadState()){
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts state 5, less those from silent downloads when asked.
	 */
	public int getDownloadedCount(boolean exceptSilent){
		int count = 0;
		List<DownloadInfo>dInfoList = getAllDownloadInfos();
		for (DownloadInfo dInfo:dInfoList){
			if(dInfo == null){
				continue;
			}
			if(5 == dInfo.getDownloadState()){
				count++;
				
				if(exceptSilent && dInfo.isDownloadedFromSilent()) {
					count--;
				}
				
			}
		}
		return count;
	}

	/**
	 * Finished records, leaving out silent ones when asked.
	 */
	public List<DownloadInfo> getDownloadedList(boolean exceptSilent){
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
	
		List<DownloadInfo>downloadedList = list;
		List<DownloadInfo>dInfoList = getAllDownloadInfos();
		for (DownloadInfo dInfo:dInfoList){
			if(dInfo == null){
				continue;
			}
			if(5 == dInfo.getDownloadState()){
				downloadedList.add(dInfo);
				
				if(exceptSilent && dInfo.isDownloadedFromSilent()) {
					downloadedList.remove(dInfo);
				}
			}
		}
		return downloadedList;
	}

	/**
	 * Reacts only to the max-count setting and applies the new cap on the control executor while
	 * holding the running list's monitor.
	 */
	@Override
	public void onSettingsChange(String key, Object oldValue, Object newValue) {
		if (!key.equals("download_task_max_count_new"))
			return;

		DownloadControlTaskExecutor.execute(new Runnable() {
			public void run() {
				synchronized (mDownloadingTasks) {
					List<DownloadInfo> dInfos = getAllDownloadInfos();
					int count = 0;
					int oldCount = (Integer) oldValue;
					mCurrentMaxDownloadingCount = (Integer) newValue;
					// Lowering the cap keeps the first running records up to the new cap and
					// queues the rest, stopping at the first record not running: cap 3 to 1 with
					// [1,1,1,...] queues the second and third.
					if (oldCount > mCurrentMaxDownloadingCount) {
						final List<DownloadInfo> dInfosToWait = new LinkedList<DownloadInfo>();
						for (DownloadInfo downInfo : dInfos) {
							if (downInfo == null)
								continue;
							if (1 == downInfo.getDownloadState()) {
								if (count < mCurrentMaxDownloadingCount) {
									count++;
									continue;
								} else {
									dInfosToWait.add(downInfo);
								}
							} else {
								break;
							}
						}
						// The queued moves are posted to the main thread.
						MarketApplication.getApplication().post(new Runnable() {
							public void run() {
								waitDownloadsInner(dInfosToWait);
							}
						});
					} else if (oldCount < mCurrentMaxDownloadingCount) {
						// Raising the cap starts queued downloads until none starts.
						while (startNextDownload())
							;
					}
				}
			}
		}, 0);
	}

	/**
	 * Download task callback: stores the start info and tells listeners the record's current
	 * state.
	 */
	@Override
	public void onDownloadStart(DownloadInfo info) {
		getDownloadTable().updateDownloadStart(info);
		notifyDownloadStateChanged(new long[] { info.getAid() }, info.getDownloadState());
	}
	/**
	 * Stores progress on each callback but tells listeners only while the state is 1.
	 */
	@Override
	public void onDownloadProgressed(DownloadInfo info) {
		getDownloadTable().updateProgress(info);
		if (info.getDownloadState() == 1) {
				notifyDownloadProgressed(info.getAid(), info.getCurrentBytes(), info.getAppSize());
		}
	}

	/**
	 * Plugins that stop are marked failed in the background and release their slot; others are
	 * paused, saved for resume and written from a posted task.
	 */
	@Override
	public void onDownloadSuspended(final DownloadInfo dInfo) {
		if (dInfo.getFileType() == 5) {
			UnimportantTaskExecutor.execute(new Runnable() {
				public void run() {
					if (0 < getDownloadTable().updateState(dInfo, 4)) {
						updateDownloadState(dInfo, 4, true, true);
						notifyDownloadStateChanged(new long[] { dInfo.getAid() }, 4);
					}
				}
			});
			removeDownloadingId(dInfo.getAid());
			return;
		}

		updateDownloadState(dInfo, 3, true, false);
		MarketApplication app = MarketApplication.getApplication();
		if (app == null) {
			return;
		}
		app.post(new Runnable() {
			public void run() {
				DataPref.getInstance(mContext).updateSuspendedDownload(dInfo.getAid());
				// The aid is also marked as recently downloading so resume-all gives it priority.
				mSaveForResumeOnlyDownloadingApp.add(dInfo.getAid());
				UnimportantTaskExecutor.execute(new Runnable() {
					public void run() {
						if (0 < getDownloadTable().set("download_state", 3, "aid", new Object[]{dInfo.getAid()})) {
							updateDownloadState(dInfo, 3, true, true);
							notifyDownloadStateChanged(new long[] { dInfo.getAid() }, 3);
						}
						removeDownloadingId(dInfo.getAid());
					}
				});
			}
		});
	}

	/**
	 * Finishes a download under the aid lock. The early returns skip the final checkAutoInstall,
	 * except the already-present path, which calls it itself.
	 */
	@Override
	public void onDownloadComplete(final DownloadInfo info) {
		lockDownloadCtrl(info.getAid());
		try {
			// A type 1 record whose verified APK already sits at the final path is finished as is.
			if(info.getFileType() == 1
					&& info.getDownloadFrom() != 1
					&& info.getDownloadFrom() != 2
					&& checkAlreadyDownloaded(info)){
				int rows = getDownloadTable().set("aid=" + info.getAid(), new String[]{"download_state", "apk_path"}, 5, info.getApkPath());
				if (rows >= 1) {
					updateDownloadState(info, 5, true, true);
					notifyDownloadStateChanged(new long[] { info.getAid() }, 5);
				}
				removeDownloadingId(info.getAid());
				startNextDownload();
				checkAutoInstall(info);
				if (info.getAnzhiDownloadCB() != null) {
					info.getAnzhiDownloadCB().onState(5, info);
				}
				return;
			}
			if (info.isDeltaMode()) {
				// Not enough external space to patch: the record waits in state 8, the delta
				// success is reported and patchDeltaDownload is left for later.
				if (StorageUtils.isExternalPath(info.getApkPath() + ".tmp") 
						&& SystemUtils.getExternalSpace() < info.getAppSize()){
					if (0 < getDownloadTable().set("download_state", 8, "aid", new Object[]{info.getAid()})) {
						updateDownloadState(info, 8, true, true);
						notifyDownloadStateChanged(new long[] { info.getAid() }, 8);
					}
					removeDownloadingId(info.getAid());
					startNextDownload();

					submitDeltaDownloadSuccessful(info, false);
					if (AppManager.getInstance(mContext).isCurrentMarketUpdate(info.getAid())) {
						NotiManager.getInstance(mContext).cancelMarketUpdateNotification();
						final int newVersionCode = info.getAppVersionCode();
						UnimportantTaskExecutor.execute(new Runnable() {
							public void run() {
								ReceiptMarketUpdateProtocol protocol = new ReceiptMarketUpdateProtocol(mContext);
	 							protocol.setInput(MarketApplication.getVersionCode(), newVersionCode);
								protocol.request();
							}
						});
					}

					MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_space_not_enough, 1);
					return;
				}

				// Otherwise the patch runs here, in state 9.
				int rows = getDownloadTable().set("download_state", 9, "aid", new Object[]{info.getAid()});
				if (rows >= 1) {
					updateDownloadState(info, 9, true, true);
					notifyDownloadStateChanged(new long[] { info.getAid() }, 9);
				}
				InstalledAppInfo installedApp = AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
				String errorInfo = doPatchDelta(installedApp, info);
				if (errorInfo != null) {
					LogUtilsLocal.log2File(errorInfo);
					// Patch失败
					info.setErrorType(7);
					info.setErrorInfo(errorInfo, Connectivity.getInstance(mContext).getCurrentApnInfo());
					// 必须先在这里克隆，否则info对象很有可能被下面的处理所中断，导致保存在数据库中的错误码丢失
					DownloadInfo cloned = info.clone();
					resetDeltaDownloadProgress(info);
					// 增量exception之后，需要下载全量包
					info.setDownloadState(4);
					int rowCount = getDownloadTable().updateUrl(info, true);
					if (rowCount >= 1) {
						TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
						updateDownloadState(info, 4, true, true);
						notifyDownloadStateChanged(new long[] { info.getAid() }, 4);
					}
					AppManager.getInstance(mContext).setDeltaUpdateEnabled(info.getAid(), false);
					removeDownloadingId(info.getAid());
					submitDownloadFailed(cloned, false);
					startNextDownload();
					MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, 1);
					return;
				}
			}

			int rows = -1;
			// Third-party APKs without a package name read it from the file; all their fields are
			// then written with state 5.
			if (info.getFileType() == 6) {
				if (StringUtils.isEmpty(info.getPackageName())) {
					fillAppInfoFromApkFile(info);
				}
				rows = getDownloadTable().updateInfo(info, 5, true);
			} else{
				// Other types are renamed to their final path and written as finished with the
				// time.
				renameDownloadedFile(info);
				rows = getDownloadTable().set("aid=" + info.getAid(),
						new String[] { "download_state", "downloaded_time" },
						5, System.currentTimeMillis());
			}
			LogUtilsLocal.log2File("onDownloadComplete update state " + info.getAid() + " ,rows " + rows);
			if (info.getFileType() == 0) {
				AppManager.getInstance(mContext).setThemeDownloaded(info);
			} else if (info.getFileType() == 5) {
				MarketPluginManager.getInstance(mContext).onPluginDownloaded(info, false);
			}

			// Thread rows are dropped only after the finished state is stored.
			if (rows >= 1) {
				TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
				updateDownloadState(info, 5, true, true);
				notifyDownloadStateChanged(new long[] { info.getAid() }, 5);
			}

			removeDownloadingId(info.getAid());
			if (info.getAnzhiDownloadCB() != null){
				info.getAnzhiDownloadCB().onState(5, info);
			}
			startNextDownload();
			// Themes leave the download list once finished; plugins are removed by package name
			// and announced as deleted.
			if (info.getFileType() == 0) {
				rows = getDownloadTable().remove("aid", info.getAid());
				if (rows >= 1) {
					TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
					removeDownloadInfo(info.getAid(), true);
				}
			} else if (info.getFileType() == 5) {
				rows = getDownloadTable().remove("package_name", info.getPackageName());
				if (rows >= 1) {
					TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
					removeDownloadInfo(info.getAid(), true);
					notifyDownloadDeleted(new long[] { info.getAid() });
				}
			}else {
				// App downloads record the finish time and are added to the task center, as
				// limited tasks for types 1 to 3.
				DataPref.getInstance(mContext).setMarketAppDownloadedTime(System.currentTimeMillis());
				LogUtilsLocal.log2File("== 记录apk下载完成时间:" + System.currentTimeMillis());

				// 保存apk到任务中心DB中
				AppInfo softInfo = new AppInfo();
				softInfo.setAid(info.getAid());
				softInfo.setPackageName(info.getPackageName());
				softInfo.setScore(info.getScore());
				softInfo.setAppVersionCode(info.getAppVersionCode());
				softInfo.setParentPkg(info.getParentPkg());
				softInfo.setTypeLimit(info.getTypeLimit());
				softInfo.setLimit(info.getLimit());
				softInfo.setAppName(info.getAppName());

				TaskCenterManager taskManager = TaskCenterManager.getInstance(mContext);
				int type = softInfo.getTypeLimit();
				if (type == 1
						|| type == 2
						|| type == 3) {
					taskManager.insertOrUpdateSoftLimitTask(softInfo,"download_time");
				} else {
					taskManager.insertOrUpdateSoftTask(softInfo,"download_time");
				}
			}
			
			submitDownloadSuccessful(info, false);
			if (AppManager.getInstance(mContext).isCurrentMarketUpdate(info.getAid())) {
				NotiManager.getInstance(mContext).cancelMarketUpdateNotification();
				
				final int newVersionCode = info.getAppVersionCode();
				UnimportantTaskExecutor.execute(new Runnable() {
					public void run() {
						ReceiptMarketUpdateProtocol protocol = new ReceiptMarketUpdateProtocol(mContext);
						protocol.setInput(MarketApplication.getVersionCode(), newVersionCode);
						protocol.request();
					}
				});
			}
		} finally{
			unlockDownloadCtrl(info.getAid());
		}
		checkAutoInstall(info);
	}

	/**
	 * Fills package, version and name from the APK; if it cannot be parsed the record is marked
	 * damaged with the file's name, an unknown version and a blank package; both cases then rename
	 * the file.
	 */
	private void fillAppInfoFromApkFile(DownloadInfo info) {
		String apkPath = info.getApkPath();
		LogUtilsLocal.log2File("fillAppInfoFromApkFile:" + apkPath);
		File apkFile = new File(apkPath);
		if (!apkFile.exists())
			return;
		try {
			Object apkInfo = LocalPackageManager.showUninstallAPKIcon(mContext, apkPath, false);
			if (apkInfo instanceof LocalApkInfo) {
				LocalApkInfo localInfo = (LocalApkInfo) apkInfo;
				info.setAppVersionCode(localInfo.getAppVersionCode());
				if (localInfo.getAppVersionName() != null)
					info.setAppVersionName(localInfo.getAppVersionName());
				else
					info.setAppVersionName("new");
				info.setPackageName(localInfo.getPackageName());
				if (!StringUtils.isEmpty(localInfo.getAppName()))
					info.setAppName(localInfo.getAppName());
				renameDownloadedFile(info);
			} else {
				info.setAppName(BaseFileUtils.getPureFilenameFromFullName(apkPath));
				info.setAppVersionName(mContext.getString(R.string.unknown));
				info.setPackageName(StringFormatUtils.BLANK_STRING);
				 info.setIsDamage(true);
				renameDownloadedFile(info);
			}
		} catch (Exception e) {
			LogUtilsLocal.log2File(e);
		}
	}

	private void checkAutoInstall(DownloadInfo info) {
		checkAutoInstall(info, false, null);
	}

	/**
	 * Themes and plugins never install; others join the local APK list and install when asked, or
	 * when auto-install or root quick install is on, with root checks enabled.
	 */
	private void checkAutoInstall(final DownloadInfo info, boolean askSilentMode, final DownloadCheckListener listener) {
		if (info.getFileType() == 0 || info.getFileType() == 5)
			return;
		LocalPackageManager.getInstance(mContext).addLocalApk(info.getApkPath());
		SettingsManager manager = SettingsManager.getInstance(mContext);
		if (askSilentMode || manager.isAutoInstall() || manager.isRootQuickInstall()) {
			installDownloadedInner(info, false, true, null, listener);
		}
	}

    /**
     * A package the manager cannot parse is invalid, but an exception while parsing counts as
     * valid.
     */
    public boolean isApkValid(String downloadPath) {
        boolean isValid = true;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageArchiveInfo(downloadPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                isValid = false;
            }
        } catch (Exception e) {
            LogUtilsLocal.log2File(e);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Handles a failed transfer by error type, but only if the record was still running; the slot,
     * callback, failure report and next start happen in every case.
     */
    @Override
    public void onDownloadFailed(DownloadInfo dInfo) {
        DownloadInfo downloadInfo = null;
        if (1 == dInfo.getDownloadState()) {
            // These error types restart from scratch: progress reset, the URL cleared for partner
            // 0, and thread rows dropped.
            if (dInfo.getErrorType() == 3
                    || dInfo.getErrorType() == 8
                    || dInfo.getErrorType() == 12
                    || dInfo.getErrorType() == 11) {
                LogUtilsLocal.log2File("download failed reset download info error type " + dInfo.getErrorType());
                resetDownloadProgress(dInfo, true);

                dInfo.setDownloadState(4);
                int rows = getDownloadTable().updateUrl(dInfo, true);
                if (rows >= 1) {
                    TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 4);
                }
            } else if (dInfo.getErrorType() == 7) {
                downloadInfo = dInfo.clone();
                resetDeltaDownloadProgress(dInfo);
                dInfo.setDownloadState(4);
                int rows = getDownloadTable().updateUrl(dInfo, true);
                if (rows >= 1) {
                    TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 4);
                }
                AppManager.getInstance(mContext).setDeltaUpdateEnabled(dInfo.getAid(), false);
                MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, Toast.LENGTH_LONG);
            } else if (dInfo.getErrorType() == 9) {
                dInfo.setErrorInfo("No storage space, download path is " + dInfo.getApkPath(),
                    Connectivity.getInstance(mContext).getCurrentApnInfo());
                downloadInfo = dInfo.clone();
                dInfo.setApkPath(null);
                updateDownloadState(dInfo, 3, true, false);
                notifyDownloadStateChanged(new long[] {
                    dInfo.getAid()
                }, 3);
                int rows = getDownloadTable().updateUrl(dInfo, true);
                if (rows >= 1) {
                    updateDownloadState(dInfo, 3, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 3);
                }
            }else if (dInfo.getErrorType() == 13) {
                {
                    MarketApplication.getApplication().showToastSafe(R.string.toast_download_not_support_type, Toast.LENGTH_LONG);
                    removeDownloadInfo(dInfo, false);
                    int rows = getDownloadTable().remove("aid", dInfo.getAid());
                    if (rows >= 0) {
                        TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        removeDownloadInfo(dInfo, true);
                        deleteDownloadFile(dInfo.getApkPath());
                        notifyDownloadDeleted(new long[] {
                            dInfo.getAid()
                        });
                        submitDownloadDeleted(dInfo, false);
                    }
                }

            }else {
                int rows = getDownloadTable().updateState(dInfo, 4);
                if (rows >= 1) {
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 4);
                }
            }
        }
        removeDownloadingId(dInfo.getAid());
        if (dInfo.getAnzhiDownloadCB() != null) {
            dInfo.getAnzhiDownloadCB().onState(4, dInfo);
        }
        if (downloadInfo == null) {
            downloadInfo = dInfo;
        }
        submitDownloadFailed(downloadInfo, false);
        HttpEngine.getInstance(mContext).reportAnalysisNetInfo(1);
        startNextDownload();
    }

    /**
     * Reloads the bookshelf from its table, most recently opened first, tags each as file type 3
     * and returns the live cache list.
     */
    public List<DownloadInfo> initEbookDBList() {
        bookshefCache.clear();

        List<DownloadInfo> list = TableMyBookshelf.getInstance(mContext).find(null, null, null,
            "last_access_time DESC");
        for (DownloadInfo dInfo : list) {
            dInfo.setFileType(3);
        }
        bookshefCache.addAll(list);

        return bookshefCache;
    }

    public List<DownloadInfo> getEbookDBList() {
        return bookshefCache;
    }

    /**
     * Removes from the cache at once and from the table in the background; when no row was deleted
     * the cache is reloaded.
     */
    public void removeEbookRecord(final DownloadInfo eBook) {
        bookshefCache.remove(eBook);

        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                StringBuilder where = new StringBuilder();
                where.append("aid=");
                where.append("'" + eBook.getAid() + "'");
                int row = TableMyBookshelf.getInstance(mContext).remove(where.toString());
                if (row == 0) {
                    initEbookDBList();
                }
            }
        });
    }

    /**
     * Moves the book to the front now; after the background write it reloads on failure or
     * notifies ebook observers on success.
     */
    public void UpdateEbookTimestamp(final DownloadInfo eBook) {
        bookshefCache.remove(eBook);
        bookshefCache.add(0, eBook);

        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int row = TableMyBookshelf.getInstance(mContext).updateTimestamp(eBook.getAid());
                if (row == 0) {
                    initEbookDBList();
                }else {
                    notifyEbookOpen(eBook.getAid());
                }
            }
        });
    }

    /**
     * Called after a package installs: sends postback 5, then deletes records that came from
     * silent download with silent install, else marks them installed (6); the APK is removed when
     * it is in the cache or auto-delete is on.
     */
    void onInstallComplete(DownloadInfo dInfo) {
        if (dInfo == null) {
            return;
        }
        DownloadInfo trackedInfo = getDownloadInfo(dInfo.getAid());
        if (trackedInfo == null) {
            return;
        }
        BaseAppInfo.asynPostbackUrl(5, trackedInfo, mContext);
        trackedInfo.setPostback(null);
        if (trackedInfo.isSilentInstallAftDown() && trackedInfo.isDownloadedFromSilent()) {
            deleteDownloadInner(trackedInfo, false, true);
        } else {
            long aid = trackedInfo.getAid();
            int rows = getDownloadTable().set("download_state", 6,
                "aid", new Object[] {
                    aid
                });
            LogUtilsLocal.log2File("onInstallComplete update state  STATE_INSTALLED " + dInfo.getAid() + " ,rows " + rows);
            if (rows >= 1) {
                // The state update and notification use the caller's dInfo, while the table update
                // used trackedInfo's aid; the two share the same aid.
                updateDownloadState(dInfo, 6, true, true);
                notifyDownloadStateChanged(new long[] {
                    dInfo.getAid()
                }, 6);
            }
        }
        // Any silent download for the package is removed too.
        SilentDownloadManager.getInstance(mContext).deleteDownload(dInfo.getPackageName());

        boolean inCacheDir = StorageUtils.isCachePath(mContext, dInfo.getApkPath());
        if ((inCacheDir || SettingsManager.getInstance(mContext).isAutoDeleteAPK())
            && deleteDownloadFile(dInfo.getApkPath())) {
            LocalPackageManager lpm = LocalPackageManager.getInstance(mContext);
            lpm.deleteLocalApkFromRam(dInfo.getApkPath());

            // 安装包不在缓存目录且非静默安装时，才提示用户已删除安装包
            if (!inCacheDir && !dInfo.isSilentInstallAftDown()) {
                MarketBaseActivity foregroundActivity = MarketBaseActivity.getForegroundActivity();
                if (foregroundActivity != null) {
                    foregroundActivity.showToastSafe(foregroundActivity.getThemeString(R.string.setting_auto_delete_toast, dInfo.getAppName()),
                        Toast.LENGTH_SHORT);
                } else {
                    MarketBaseActivity currentActivity = MarketBaseActivity.getCurrentActivity();
                    if (currentActivity != null) {
                        currentActivity.showToastSafe(currentActivity.getThemeString(R.string.setting_auto_delete_toast, dInfo.getAppName()),
                            Toast.LENGTH_SHORT);
                    }
                }
            }

        }
    }

    /**
     * Returns an uninstalled package's record to finished, keeping its downloaded time, and
     * notifies with 6 as the reason argument.
     */
    void onUninstall(long aid) {
        DownloadInfo downloadInfo = getDownloadTable().findOne("aid=" + aid);
        if (downloadInfo != null) {
            DownloadInfo dInfo = getDownloadInfo(downloadInfo.getAid());

            if (dInfo != null) {
                updateDownloadState(dInfo, 5, true, false, false);

                String where = "aid=" + aid;
                int rows = getDownloadTable().set(where, new String[] {
                    "download_state"
                    }, 5);

                if (rows > 0) {
                    updateDownloadState(dInfo, 5, true, true, false);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 5, 6);
                }
            }
        }
    }

    /**
     * For a package removed from the device, delta records not installed or patching lose their
     * delta: unfinished ones fail with a toast, finished ones just store the cleared URL;
     * installed records go back to finished in the cache.
     */
    public void onRemoveFromDownload(String packageName) {
        List<DownloadInfo> downloadInfos = getDownloadTable().find(null, "package_name='" + packageName + "'", null,
            null, null);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo info : downloadInfos) {
                DownloadInfo dInfo = getDownloadInfo(info.getAid());
                if (dInfo != null && dInfo.isDeltaMode() && dInfo.getDownloadState() != 6
                    && dInfo.getDownloadState() != 9) {
                    resetDeltaDownloadProgress(dInfo);
                    if (dInfo.getDownloadState() != 5) {
                        dInfo.setDownloadState(4);
                        int rows = getDownloadTable().updateUrl(dInfo, true);
                        LogUtilsLocal.log2File(">>>> onRemoveFromDownload rows:" + rows + " dInfo.getAid():" + dInfo.getAid());
                        if (rows >= 1) {
                            TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                            updateDownloadState(dInfo, 4, true, true);
                            notifyDownloadStateChanged(new long[] {
                                dInfo.getAid()
                            }, 4);
                        }
                        MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, Toast.LENGTH_LONG);
                    } else {
                        getDownloadTable().updateUrl(dInfo, false);
                    }
                } else if (dInfo != null && dInfo.getDownloadState() == 6) {
                    updateDownloadState(dInfo, 5, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 5);
                }
            }
        }

    }

    /**
     * When SD storage goes away, running and queued records with files outside the cache are
     * paused after a toast, without starting others.
     */
    @Override
    public void onSDUnmounted() {
        List<DownloadInfo> downInfoList = getAllDownloadInfos();
        if (downInfoList == null || downInfoList.size() == 0)
            return;

        boolean isCacheOnSDCard = false;
        for (int i = 0; i < downInfoList.size(); i++) {//拿到状态为下载中和暂停的信息
            DownloadInfo downInfo = downInfoList.get(i);
            if (downInfo != null) {
                if ((downInfo.getDownloadState() == 1) || (downInfo.getDownloadState() == 2)) {
                    String path = downInfo.getApkPath();


                    if (!isCacheOnSDCard && !StorageUtils.isCachePath(mContext, path)) {
                        isCacheOnSDCard = true;
                    }
                } else {
                    // Removing by object with i-- keeps the scan on the next element.
                    downInfoList.remove(downInfo);
                    i--;
                }
            }
        }

        if (isCacheOnSDCard) {
            MarketBaseActivity.showToastInForeground(R.string.toast_no_sdcard, Toast.LENGTH_SHORT);
            pauseDownloadsInner(downInfoList, false, null);
        }
    }

    /**
     * Reports a successful download in the background: file types 6 and 7 send two third-party
     * reports, others send the file's MD5 and whether it matches the target.
     */
    public void submitDownloadSuccessful(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadInfoProtocol proto = new PostThirdPartDownloadInfoProtocol(mContext);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setExtra(dInfo.getExtraInfo());
                    proto.setInput(dInfo).request();

                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setExtra(dInfo.getExtraInfo());
                    // The network type is sent as its enum ordinal minus 1.
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        1).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext);
                    proto.setPath(dInfo.getAnalysisPath());

                    boolean md5Verified = false;
                    String md5 = null;
                    try {
                        File file = new File(dInfo.getApkPath());
                        if (file.exists()) {
                            md5 = MD5.encodeToString(file);

                            if (md5 != null) {
                                md5Verified = md5.equals(dInfo.getTargetMD5());
                            }

                            LogUtilsLocal.log2File("downloaded apk Md5 " + md5 + ",TargetMD5 " + dInfo.getTargetMD5());
                        }
                    } catch (Throwable e) {
                        LogUtilsLocal.log2File(e);
                    }
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        1,
                        1,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        md5,
                        md5Verified,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Same report for a finished delta waiting to be patched, sent with state code 2.
     */
    public void submitDeltaDownloadSuccessful(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {

                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        2).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext);
                    proto.setPath(dInfo.getAnalysisPath());

                    String md5 = null;
                    boolean md5Verified = false;
                    try {
                        md5 = MD5.encodeToString(new File(dInfo.getApkPath()));
                        if(md5 != null){
                            md5Verified = md5.equals(dInfo.getTargetMD5());
                        }
                    }catch (Throwable e) {
                        LogUtils.w(e);
                    }

                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        2,
                        1,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        md5,
                        md5Verified,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Failure report with state code 0 and no MD5.
     */
    public void submitDownloadFailed(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);

                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext,
                        dInfo.getIntegrateUrl(),
                        0);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        0).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext, dInfo.getPackageName(),
                        0);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        0,
                        1,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        null,
                        null,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Pause report with state code 3; actionType is 0 from single pauses and 1 from suspend-all.
     */
    public void submitDownloadPaused(final DownloadInfo dInfo, final int actionType, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext,
                        dInfo.getIntegrateUrl(),
                        3);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        3).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext, dInfo.getPackageName(),
                        3);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        3,
                        actionType,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        null,
                        null,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }

            }
        });
    }

    /**
     * Deletion report with state code 4.
     */
    public void submitDownloadDeleted(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext,
                        dInfo.getIntegrateUrl(),
                        4);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        4).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext, dInfo.getPackageName(),
                        4);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        4,
                        0,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        null,
                        null,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Renew report with state code 7; statCode and download are passed through as given.
     */
    public void submitDownloadRenew(final DownloadInfo dInfo, final int statCode, final boolean download) {
        UnimportantTaskExecutor.execute(new Runnable() {
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                int newConInfo = 7;
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol request = new PostThirdPartDownloadStateProtocol(mContext,
                            dInfo.getIntegrateUrl(), 7);
                    request.setPath(dInfo.getAnalysisPath());
                    request.setInput(dInfo, connectivity.getCurrentNetType().ordinal() - 1, newConInfo);
                    request.request();
                } else {
                    AppManager am = AppManager.getInstance(mContext);
                    int isUpdate = am.isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? 1 : 0;
                    PostAppDownloadStateProtocol request = new PostAppDownloadStateProtocol(mContext,
                            dInfo.getPackageName(), 7);
                    request.setPath(dInfo.getAnalysisPath());
                    request.setInput(dInfo.getAid(), dInfo.getPackageName(), connectivity.getCurrentNetType()
                            .ordinal() - 1, dInfo.getDestIp(), newConInfo, statCode, dInfo.getErrorInfo(), dInfo
                            .getConInfo(), dInfo.isDeltaMode(), download, dInfo.getIntegrateUrl(), isUpdate, dInfo
                            .getActivityId(), dInfo.getPartnerId(), dInfo.getHeaderInfo(), null, null, dInfo
                            .getCooperation(), dInfo.getRealReqUrl(), dInfo.getExtraInfo(), dInfo.getTaskSign());
                    request.request();
                }
            }
        });

    }

    /**
     * Resume report with state code 5.
     */
    public void submitDownloadResume(final DownloadInfo dInfo, final int statCode, final boolean download) {
        UnimportantTaskExecutor.execute(new Runnable() {
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                int newConInfo = 5;
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol request = new PostThirdPartDownloadStateProtocol(mContext,
                            dInfo.getIntegrateUrl(), 5);
                    request.setPath(dInfo.getAnalysisPath());
                    request.setInput(dInfo, connectivity.getCurrentNetType().ordinal() - 1, newConInfo);
                    request.request();
                } else {
                    AppManager am = AppManager.getInstance(mContext);
                    int isUpdate = am.isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? 1 : 0;
                    PostAppDownloadStateProtocol request = new PostAppDownloadStateProtocol(mContext,
                            dInfo.getPackageName(), 5);
                    request.setPath(dInfo.getAnalysisPath());
                    request.setInput(dInfo.getAid(), dInfo.getPackageName(), connectivity.getCurrentNetType()
                            .ordinal() - 1, dInfo.getDestIp(), newConInfo, statCode, dInfo.getErrorInfo(), dInfo
                            .getConInfo(), dInfo.isDeltaMode(), download, dInfo.getIntegrateUrl(), isUpdate, dInfo
                            .getActivityId(), dInfo.getPartnerId(), dInfo.getHeaderInfo(), null, null, dInfo
                            .getCooperation(), dInfo.getRealReqUrl(), dInfo.getExtraInfo(), dInfo.getTaskSign());
                    request.request();
                }
            }
        });
    }

    /**
     * Retry report with state code 6.
     */
    public void submitDownloadRetry(final DownloadInfo dInfo, final int statCode, final boolean download) {
        UnimportantTaskExecutor.execute(new Runnable() {
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                int newConInfo = 6;
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol request = new PostThirdPartDownloadStateProtocol(mContext,
                            dInfo.getIntegrateUrl(), 6);
                    request.setPath(dInfo.getAnalysisPath());
                    request.setInput(dInfo, connectivity.getCurrentNetType().ordinal() - 1, newConInfo);
                    request.request();
                }
                else {
                    AppManager am = AppManager.getInstance(mContext);
                    int isUpdate = am.isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? 1 : 0;
                    PostAppDownloadStateProtocol request = new PostAppDownloadStateProtocol(mContext,
                            dInfo.getPackageName(), 6);
                    request.setPath(dInfo.getAnalysisPath());
                    request.setInput(dInfo.getAid(), dInfo.getPackageName(), connectivity.getCurrentNetType()
                            .ordinal() - 1, dInfo.getDestIp(), newConInfo, statCode, dInfo.getErrorInfo(), dInfo
                            .getConInfo(), dInfo.isDeltaMode(), download, dInfo.getIntegrateUrl(), isUpdate, dInfo
                            .getActivityId(), dInfo.getPartnerId(), dInfo.getHeaderInfo(), null, null, dInfo
                            .getCooperation(), dInfo.getRealReqUrl(), dInfo.getExtraInfo(), dInfo.getTaskSign());
                    request.request();
                }
            }
        });

    }

    /**
     * 注册注册下载管理监听器
     * 
     * @param observer
     *            下载管理监听器
     */
    public void registerDownloadObserver(DownloadObserver observer) {
        synchronized (mDownloadObs) {
            if (observer != null) {
                if (!mDownloadObs.contains(observer)) {
                    mDownloadObs.add(observer);
                }
            }
        }
    }

    /**
     * 反注册注册下载管理监听器
     * 
     * @param observer
     *            下载管理监听器
     */
    public void unregisterDownloadObserver(DownloadObserver observer) {
        synchronized (mDownloadObs) {
            mDownloadObs.remove(observer);
        }
    }

    private void notifyDownloadCreated(DownloadInfo dInfo) {
        notifyDownloadCreated(dInfo, false);
    }

    /**
     * Listeners are called on a copy of the list, so they may register or unregister during the
     * call; afterwards postback 3 is sent.
     */
    private void notifyDownloadCreated(DownloadInfo dInfo, boolean ignoreCount) {
        List<DownloadObserver> list = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            list.addAll(mDownloadObs);
        }
        for (DownloadObserver observer : list) {
            observer.onDownloadCreated(dInfo);
        }
        list.clear();
        BaseAppInfo.asynPostbackUrl(3, dInfo, mContext);
    }

    private void notifyDownloadStateChanged(long[] tids, int state) {
        notifyDownloadStateChanged(tids, state, -1);
    }

    /**
     * Listeners get the state as the second argument and reson as the third, -1 from the
     * two-argument form; states 5 and 3 leave the badge set and 1 and 2 join it.
     */
    private void notifyDownloadStateChanged(long[] tids, int state, int reson) {
        List<DownloadObserver> list = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            list.addAll(mDownloadObs);
        }
        for (DownloadObserver observer : list) {
            observer.onDownloadStateChanged(tids, state, reson);
        }
        list.clear();

        if (state == 5 || state == 3) {
            for (long id : tids) {
                mDownloadableTasks.remove(id);
            }
            notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), null, true);
        } else if (state == 1 || state == 2) {
            for (long id : tids) {
                mDownloadableTasks.add(id);
            }
            notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), null, true);
        }

        if (tids != null && tids.length > 0) {
            // State 5 sends postback 4 for the first aid only.
            if (state == 5) {
                BaseAppInfo.asynPostbackUrl(4, getDownloadInfo(tids[0]), mContext);
            }
        }
    }

    private void notifyDownloadProgressed(long tid, long current, long total) {
        List<DownloadObserver> list = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            list.addAll(mDownloadObs);
        }
        for (DownloadObserver observer : list) {
            observer.onDownloadProgressed(tid, current, total);
        }
        list.clear();
    }

    /**
     * Deleted aids also leave the badge set before count listeners are told.
     */
    private void notifyDownloadDeleted(long[] tids) {
        List<DownloadObserver> list = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            list.addAll(mDownloadObs);
        }
        for (DownloadObserver observer : list) {
            observer.onDownloadDeleted(tids);
        }
        list.clear();

        for (long id : tids) {
            mDownloadableTasks.remove(id);
        }
        notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), null, true);
    }

    /**
     * Registering calls every count listener, not just the new one.
     */
    public void registerDownloadCountObserver(DownloadTaskCountObserver observer) {
        synchronized (mDownloadCountObs) {
            if (observer != null) {
                if (!mDownloadCountObs.contains(observer)) {
                    mDownloadCountObs.add(observer);
                }
            }
        }
        // 注册后立即通知监听者
        notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), null, true);
    }

    public void unregisterDownloadCountObserver(DownloadTaskCountObserver observer) {
        synchronized (mDownloadCountObs) {
            mDownloadCountObs.remove(observer);
        }
    }

    /**
     * Reads the size without loading the cache.
     */
    public int requestDownloadableTaskCount() {
        return mDownloadableTasks.size();
    }

    /**
     * Listeners run while the list's monitor is held, so they must not register or unregister
     * inside the callback; debug builds also log each counted record.
     */
    private void notifyDownloadableTaskCountChanged(int count, DownloadInfo newDownload, boolean isInit) {
        synchronized (mDownloadCountObs) {
            LogUtilsLocal.log2File("notifyDownloadableTaskCountChanged count:" + count + " newDownload:" + newDownload
                    + " isInit:" + isInit);
            if (LogUtils.isDebugable()) {
                StringBuilder builder = new StringBuilder();
                builder.append("notifyDownloadableTaskCountChanged details:");
                for (Long id : mDownloadableTasks) {
                    builder.append(" id =");
                    builder.append(id);
                    builder.append(",info= ");
                    builder.append(getDownloadInfo(id.longValue()));
                    builder.append("\n");
                }
                LogUtils.e(builder.toString());
            }
            for (DownloadTaskCountObserver observer : mDownloadCountObs) {
                observer.onDownloadableTaskCountChanged(count, newDownload, isInit);
            }
        }
    }

    /**
     * 注册注册安装监听器
     * 
     * @param observer
     *            安装监听器
     */
    public void registerInstallObserver(InstallObserver observer) {
        synchronized (mInstallObs) {
            if (observer != null) {
                if (!mInstallObs.contains(observer)) {
                    mInstallObs.add(observer);
                }
            }
        }
    }

    /**
     * 反注册注册安装监听器
     * 
     * @param observer
     *            安装监听器
     */
    public void unregisterInstallObserver(InstallObserver observer) {
        synchronized (mInstallObs) {
            mInstallObs.remove(observer);
        }
    }

    /**
     * Install listeners are called while the list is locked, unlike download listeners.
     */
    private void notifyInstallStart(long tid) {
        synchronized (mInstallObs) {
            for (InstallObserver observer : mInstallObs) {
                observer.onInstallStart(tid);
            }
        }
    }

    private void notifyInstallEnd(long tid, boolean success) {
        synchronized (mInstallObs) {
            for (InstallObserver observer : mInstallObs) {
                observer.onInstallEnd(tid, success);
            }
        }
    }

    private void notifyInstallCancel(long tid) {
        synchronized (mInstallObs) {
            for (InstallObserver observer : mInstallObs) {
                observer.onInstallCancel(tid);
            }
        }
    }

    public void registerReqDownload(ReqDownloadObserver dialog) {
        synchronized (mReqDownloadIds) {
            if (dialog != null) {
                if (!mReqDownloadIds.contains(dialog)) {
                    mReqDownloadIds.add(dialog);
                }
            }
        }
    }

    public void unregisterReqDownload(ReqDownloadObserver dialog) {
        synchronized (mReqDownloadIds) {
            mReqDownloadIds.remove(dialog);
        }
    }

    /**
     * Synchronized on the manager and on the list while calling each listener.
     */
    public synchronized void notifyReqDownload(long aId) {
        synchronized (mReqDownloadIds) {
            for (ReqDownloadObserver d : mReqDownloadIds) {
                d.onRefresh(aId);
            }
        }
    }

    /**
     * Orders by state as 1, 2, 3, 4, 5, then any other state, then 6 last; records with the same
     * state go by create time, older first.
     */
    private static class DownloadInfoListComparator implements Comparator<DownloadInfo> {
        @Override
        public int compare(DownloadInfo d1, DownloadInfo d2) {
            // The time difference stays a long and only its sign is returned, so large gaps cannot
            // overflow an int.
            long total;
            if (d1.getDownloadState() == d2.getDownloadState()) {
                total = d1.getCreateTime() - d2.getCreateTime();
            } else {
                if (d1.getDownloadState() == 1) {
                    total = -1;
                } else if (d1.getDownloadState() == 2) {
                    if (d2.getDownloadState() == 1) {
                        total = 1;
                    } else {
                        total = -1;
                    }
                } else if (d1.getDownloadState() == 3) {
                    if (d2.getDownloadState() == 1
                            || d2.getDownloadState() == 2) {
                        total = 1;
                    } else {
                        total = -1;
                    }
                } else if (d1.getDownloadState() == 4) {
                    if (d2.getDownloadState() == 1
                            || d2.getDownloadState() == 2
                            || d2.getDownloadState() == 3) {
                        total = 1;
                    } else {
                        total = -1;
                    }
                } else if (d1.getDownloadState() == 5) {
                    if (d2.getDownloadState() == 1
                            || d2.getDownloadState() == 2
                            || d2.getDownloadState() == 3
                            || d2.getDownloadState() == 4) {
                        total = 1;
                    } else {
                        total = -1;
                    }
                } else if (d1.getDownloadState() == 6) {
                    total = 1;
                } else {
                    if (d2.getDownloadState() == 1
                            || d2.getDownloadState() == 2
                            || d2.getDownloadState() == 3
                            || d2.getDownloadState() == 4
                            || d2.getDownloadState() == 5) {
                        total = 1;
                    } else if (d2.getDownloadState() == 6) {
                        total = -1;
                    } else {
                        // Two different states outside 1 to 6 are ordered by create time.
                        total = d1.getCreateTime() - d2.getCreateTime();
                    }
                }
            }
            if (total < 0) {
                return -1;
            } else if (total > 0) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * 将静默下载完成的任务记录为已下载
     */
    public synchronized void updateUpdateInfoStateToDownloaded(DownloadInfo tempInfo) {
        // Records a silently downloaded package as finished, working on a clone so the caller's
        // object is untouched.
        LogUtilsLocal.log2File("updateUpdateInfoStateToDownloaded tempInfo：" + tempInfo);
        if (tempInfo == null)
            return;
        try {
            DownloadInfo info = (DownloadInfo) tempInfo.clone();
            // 如果是本应用自身的更新
            if (info.getPackageName().equals(mContext.getPackageName())) {
                info.setDownloadedFromSilent(true);
                addDownloadInfo(info, false, true);
                if (getDownloadTable().add(info) >= 1) {// 更新数据库
                    updateDownloadState(info, 5, true, true);
                    notifyDownloadStateChanged(new long[] {
                            info.getAid()
                    }, 5);
                }
            } else {
                // Silent-install records are added only when not yet cached and are not announced.
                if (info.isSilentInstallAftDown()) {
                    if (getDownloadInfo(info.getAid()) == null) {
                        info.setDownloadedFromSilent(true);
                        addDownloadInfo(info, false, false);
                        long addRet = getDownloadTable().add(info);
                        if (addRet >= 1) {// 更新数据库
                            addDownloadInfo(info, false, true);
                        }
                    } else {
                        LogUtilsLocal.log2File(" when silent to downloaded,  the task exists! ");
                    }
                } else {
                    AppManager manager = AppManager.getInstance(mContext);
                    AppUpdateInfo updateTask = manager.getAppUpdateByPackageNameAndVersion(info
                            .getPackageNameAndVersionCode());
                    // 精确到版本号比较来看是不是需要升级
                    if (updateTask != null && updateTask.getAppVersionCode() == info.getAppVersionCode()) {
                        if ((getDownloadInfo(updateTask.getAid()) != null)) {
                            return;
                        }
                        info.setDownloadedFromSilent(true);
                        addDownloadInfo(info, false, false);
                        if (getDownloadTable().add(info) >= 1) {// 更新数据库
                            addDownloadInfo(info, false, true);
                            updateDownloadState(info, 5, true, true);
                            notifyDownloadStateChanged(new long[] {
                                    info.getAid()
                            }, 5);
                        }
                    } else if (info.isPushSilentDownload()) {
                        // 包名中的单引号转义后再拼入查询条件
                        String packageName = info.getPackageName().replace("'", "''");
                        DownloadInfo up = getDownloadTable().findOne(
                                "package_name='" + packageName + "' and version_code="
                                        + info.getAppVersionCode());
                        info.setDownloadedFromSilent(true);
                        info.setPushSilentDownload(true);

                        // A pushed download replaces an existing row for the same package and
                        // version, otherwise it is added.
                        if (up != null) {
                            removeDownloadInfo(info, true);
                            addDownloadInfo(info, false, true);

                            if (getDownloadTable().set(info, "package_name='" + packageName + "'") > 0) {// 更新数据库
                                updateDownloadState(info, 5, true, true);
                                notifyDownloadStateChanged(new long[] {
                                        info.getAid()
                                }, 5);
                            }
                        } else {
                            addDownloadInfo(info, false, true);

                            if (getDownloadTable().add(info) >= 1) {// 更新数据库
                                updateDownloadState(info, 5, true, true);
                                notifyDownloadStateChanged(new long[] {
                                        info.getAid()
                                }, 5);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtilsLocal.log2File(e);
        }
    }

    /**
     * Makes the request on the calling thread, with arguments 0 and 20; the list stays empty until
     * it returns.
     */
    public void requestNoContentCommends() {
        mNoContentCommends.clear();
        ArrayList<AppInfo> recommends = new ArrayList<AppInfo>();
        ManageDownloadRecommendProtocol req = new ManageDownloadRecommendProtocol(mContext);
        req.setInput(0, 20);
        req.setOutput(recommends);
        req.request();
        mNoContentCommends.addAll(recommends);
    }

    /**
     * Replaces the list contents with the given items.
     */
    public void setNoContentCommends(List<AppInfo> recomends) {
        this.mNoContentCommends.clear();
        this.mNoContentCommends.addAll(recomends);
    }

    /**
     * Returns the live list.
     */
    public List<AppInfo> getNoContentCommends() {
        return this.mNoContentCommends;
    }

    /**
     * The scan callbacks from here down are left empty; this manager needs nothing from local APK
     * scans.
     */
    @Override
    public void onStateChanged(boolean scanning) {
    }

    @Override
    public void onProgressChanged(int total, String path) {

    }

    @Override
    public void onSorted(List<BaseGroupInfo<LocalApkInfo>> datas) {
    }

    @Override
    public void onApkDeleted(List<LocalApkInfo> infos) {

    }

    @Override
    public void onApkCountChanged(List<BaseGroupInfo<LocalApkInfo>> datas) {
    }

    @Override
    public void onProgressVisibleChanged(boolean visible) {
    }

    /**
     * Maps each older observer to its bridge so removeObserver can unregister that same bridge.
     */
    private final Map<unnamed.DownloadObserver, DownloadObserver> olderObservers =
            new HashMap<unnamed.DownloadObserver, DownloadObserver>();

    /** The older screens' download observer: created, state changed, progress and deleted, as they happen. */
    public void addObserver(final unnamed.DownloadObserver observer) {
        // The bridge turns created records into events, deletions into onIdsRemoved and state
        // changes into onIdsChanged with the third callback argument.
        DownloadObserver bridge = new DownloadObserver() {
            @Override
            public void onDownloadCreated(DownloadInfo downloadInfo) {
                observer.onEvent(new unnamed.DownloadEvent(downloadInfo));
            }

            @Override
            public void onDownloadDeleted(long[] aids) {
                observer.onIdsRemoved(aids);
            }

            @Override
            public void onDownloadProgressed(long aid, long bytesReceived, long bytesTotal) {
                observer.onProgress(aid, bytesReceived, bytesTotal);
            }

            @Override
            public void onDownloadStateChanged(long[] aids, int oldState, int newState) {
                observer.onIdsChanged(aids, newState);
            }
        };
        synchronized (olderObservers) {
            olderObservers.put(observer, bridge);
        }
        registerDownloadObserver(bridge);
    }

    public void removeObserver(unnamed.DownloadObserver observer) {
        DownloadObserver bridge;
        synchronized (olderObservers) {
            bridge = olderObservers.remove(observer);
        }
        if (bridge != null) {
            unregisterDownloadObserver(bridge);
        }
    }

    /**
     * One map holds both download and install bridges, keyed by the listener object.
     */
    private final Map<Object, Object> pluginListeners = new HashMap<Object, Object>();

    /** The battle platform's download listener: created, state changed, progress and deleted. */
    public void addDownloadListener(final unnamed.DownloadListener listener) {
        DownloadObserver bridge = new DownloadObserver() {
            @Override
            public void onDownloadCreated(DownloadInfo downloadInfo) {
                listener.onDownloadCreated(downloadInfo);
            }

            @Override
            public void onDownloadDeleted(long[] aids) {
                listener.onDownloadDeleted(aids);
            }

            @Override
            public void onDownloadProgressed(long aid, long bytesReceived, long bytesTotal) {
                // The listener receives the total before the received bytes.
                listener.onDownloadProgressed(aid, bytesTotal, bytesReceived);
            }

            @Override
            public void onDownloadStateChanged(long[] aids, int oldState, int newState) {
                listener.onDownloadStateChanged(aids, newState);
            }
        };
        synchronized (pluginListeners) {
            pluginListeners.put(listener, bridge);
        }
        registerDownloadObserver(bridge);
    }

    public void removeDownloadListener(unnamed.DownloadListener listener) {
        Object bridge;
        synchronized (pluginListeners) {
            bridge = pluginListeners.remove(listener);
        }
        if (bridge != null) {
            unregisterDownloadObserver((DownloadObserver) bridge);
        }
    }

    /** The battle platform's install listener: start, end and cancel of an install. */
    public void addInstallListener(final unnamed.InstallListener listener) {
        // Install events are forwarded one to one.
        InstallObserver bridge = new InstallObserver() {
            @Override
            public void onInstallCancel(long aid) {
                listener.onInstallCancel(aid);
            }

            @Override
            public void onInstallEnd(long aid, boolean isSucsessed) {
                listener.onInstallEnd(aid, isSucsessed);
            }

            @Override
            public void onInstallStart(long aid) {
                listener.onInstallStart(aid);
            }
        };
        synchronized (pluginListeners) {
            pluginListeners.put(listener, bridge);
        }
        registerInstallObserver(bridge);
    }

    public void removeInstallListener(unnamed.InstallListener listener) {
        Object bridge;
        synchronized (pluginListeners) {
            bridge = pluginListeners.remove(listener);
        }
        if (bridge != null) {
            unregisterInstallObserver((InstallObserver) bridge);
        }
    }

    /** Resumes a paused download from the screen in front. */
    public void resume(long aid) {
        // Uses the current activity, so the storage prompt can appear; plugins resume at once.
        checkAndResumeDownload(MarketBaseActivity.getCurrentActivity(true), aid);
    }
}
