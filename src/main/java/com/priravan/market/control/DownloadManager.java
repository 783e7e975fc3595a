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

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {
    public interface EbookOpenObserver {
        public void OnEbookOpen(long aid);
    }

    public interface DownloadTaskCountObserver {

        public void onDownloadableTaskCountChanged(int count, DownloadInfo info, boolean isInit);
    }

    public interface ReqDownloadObserver {
        public void onRefresh(long aid);
    }

    public interface InstallObserver {

        public void onInstallCancel(long aid);

        public void onInstallEnd(long aid, boolean isSucsessed);

        public void onInstallStart(long aid);
    }

    public interface DownloadObserver {
        public void onDownloadCreated(DownloadInfo downloadInfo);

        public void onDownloadDeleted(long[] aids);

        public void onDownloadProgressed(long aid, long bytesReceived,long BytesTotal);

        public void onDownloadStateChanged(long[] aids, int oldState,int newState);
    }

    public interface DialogCallBack {
        public void shouldFinishDialogActivity();
    }

    private static final int REMOVE_NOT_EXIST = 0;
    private static final int REMOVE_OK = 1;
    private static final int ADD_FULL = -1;
    private static final int ADD_DUPLICATED = 0;
    private static final int ADD_OK = 1;
    public static final int MAX_DOWNLOADING_COUNT = 4;
    static int sReq_Install_Permission;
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
    private List<DownloadInfo> mDownloadInfos = null;
    private Map<Long, DownloadInfo> mMapAid2DownloadInfo = null;
    private Map<String, DownloadInfo> mMapUrl2DownloadInfo = null;
    private Context mContext;
    // 记录缓存是否已经初始化过
    private Boolean mDownloadsCacheInited;
    // 缓存操作的锁对象
    private Object mDownloadsCacheInitedLock = new Object();
    // 暂停命令被接收一次后，再次接收到是不进行操作；恢复后重置该flag解锁
    private AtomicBoolean mIsSuspendLocked = new AtomicBoolean(false);
    private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);
    // 按aId分配的下载控制锁
    private LongSparseArray<ReentrantLock> mDownloadCtrlLocks = new LongSparseArray<ReentrantLock>();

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
    private List<Long> mSaveForResumeOnlyDownloadingApp = new Vector<Long>();
    /**
     * 当前要下载的任务的集合
     */
    private Set<Long> mDownloadableTasks = new HashSet<Long>();
    /**
     * 等待下载的任务集合
     */
    private List<Long> mFutureDownloadTasks;
    private List<ReqDownloadObserver> mReqDownloadIds;
    private int mCurrentMaxDownloadingCount;

    private Set<String> mDownloadedPkg;
    private List<AppInfo> tempRecommend = new ArrayList<AppInfo>();
    private Set<EbookOpenObserver> ebookOpenObservers = new HashSet<EbookOpenObserver>();
    private Set<String> mInstallFlagInAnzhi = Collections.synchronizedSet(new HashSet<String>());
    private List<AppInfo> mNoContentCommends = new ArrayList<AppInfo>();
    private long mMinThirdPartApkId = APK_ID_START_DEFAULT;
    private List<DialogCallBack> dialogCallBacks = new ArrayList<DialogCallBack>();
    public HashMap<String, List<AppInfo>> installCommendList = new HashMap<String, List<AppInfo>>(5);

    public List<Long> getFutureDownloadTasks() {
        return mFutureDownloadTasks;
    }

    public int getDownloadableCount() {
        return mDownloadableTasks.size();
    }

    public HashMap<String, List<AppInfo>> getInstallCommendList() {
        if (installCommendList == null) {
            installCommendList = new HashMap<String, List<AppInfo>>();
        }
        return installCommendList;
    }

    public boolean hasInstallPkg(String pkg) {
        return mDownloadedPkg != null && mDownloadedPkg.contains(pkg);
    }

    private static DownloadManager sInstance;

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
        mCurrentMaxDownloadingCount = manager.getCurrentMaxDownloadingCount();
        // A stored limit above 3 is cut to 3 and written back, so the setting itself is corrected
        // too, not just this instance.
        if(mCurrentMaxDownloadingCount > 3){
            mCurrentMaxDownloadingCount = 3;
            manager.setCurrentMaxDownloadingCount(mCurrentMaxDownloadingCount);
        }
        manager.registerSettingsObserver(this);
        LocalPackageManager.getInstance(mContext).registerApkInfoLoadObserver(this);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is the one kept.
     */
    public static synchronized DownloadManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DownloadManager(ctx);
        }

        return sInstance;
    }

    /**
     * Returns holding a per-aid reentrant lock, created on first use under mDownloadCtrlLocks.
     * Every call must be matched by unlockDownloadCtrl on the same thread. Locks are never removed
     * from the map.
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

        ctrlLocker.lock();
    }

    public void unlockDownloadCtrl(long aId) {
        ReentrantLock ctrlLocker = null;

        synchronized (mDownloadCtrlLocks) {
            ctrlLocker = mDownloadCtrlLocks.get(aId);
        }

        // Unlocking from a thread that does not hold the lock, or an aid that was never locked, is
        // logged and ignored instead of thrown.
        if (ctrlLocker != null) {
            try {
                ctrlLocker.unlock();
            } catch (IllegalMonitorStateException e) {
                LogUtilsLocal.log2File(e);
            }
        }
    }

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
     * Returns true only for the first caller after an unlock; later calls return false until
     * unlockSuspend resets the flag.
     */
    public boolean lockSuspend() {
        return !mIsSuspendLocked.getAndSet(true);
    }

    /**
     * Returns true only if the flag had been set.
     */
    public boolean unlockSuspend() {
        return mIsSuspendLocked.getAndSet(false);
    }

    private void initDownloadsCache(boolean reLoad) {
        synchronized (mDownloadsCacheInitedLock) {
            if (mDownloadsCacheInited == false || reLoad) {
                LogUtilsLocal.log2File("initDownloadsCache");
                // A reload clears the cache first, pending sync sets included, before reading rows
                // back from the table in state order.
                clearDownloadsCacheInner();
                getDownloadTable().getDownloadListInStateOrder(mDownloadInfos, mMapAid2DownloadInfo, mMapUrl2DownloadInfo);
                SilentDownloadManager.getInstance(mContext).initDownloadsCache(reLoad);
                long minApkId = 0;
                for (int i = 0; i < mDownloadInfos.size(); i++) {
                    DownloadInfo downloadInfo = mDownloadInfos.get(i);
                    if(downloadInfo == null)
                        continue;
                    LogUtilsLocal.log2File("ADD| " + downloadInfo.getAid() + ", " + downloadInfo.getPackageName() + "[" + downloadInfo.getAppVersionCode() + "], " + downloadInfo.getDownloadState());

                    // State 1 always counts as downloadable. State 2 counts only for file types
                    // other than 0 and 5, which is narrower than addDownloadInfo, where state 2
                    // counts for any file type it handles.
                    if (downloadInfo.getDownloadState() == 1 ||
                            (downloadInfo.getDownloadState() == 2
                                    && downloadInfo.getFileType() != 0
                                    && downloadInfo.getFileType() != 5)) {
                        mDownloadableTasks.add(downloadInfo.getAid());
                    }
                    // Only aids below 0 can lower minApkId, because it starts at 0. The result is
                    // the smaller of that and APK_ID_START_DEFAULT, so mMinThirdPartApkId is never
                    // above the default.
                    if (downloadInfo.getAid() < minApkId) {
                        minApkId = downloadInfo.getAid();
                    }
                }
                mMinThirdPartApkId = Math.min(APK_ID_START_DEFAULT, minApkId);
                mDownloadsCacheInited = true;
                notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), null, true);
            }
        }
    }

    public int getDownloadableTasksSize() {
        return mDownloadableTasks == null ? 0 : mDownloadableTasks.size();
    }

    public void clear() {
        clearDownloadsCache();
    }

    private void clearDownloadsCache() {
        synchronized (mDownloadsCacheInitedLock) {
            clearDownloadsCacheInner();
        }
    }

    /**
     * The URL map is not cleared here. A reload repopulates it, but after clear() on its own stale
     * URL entries stay behind.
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

    public void unregisterAll() {
        mDownloadObs.clear();
        mInstallObs.clear();
        mDownloadCountObs.clear();
        ebookOpenObservers.clear();
    }

    /**
     * True only when no add, update or delete is still waiting to be written to the database.
     */
    public boolean isAllDownloadInfosSynced() {
        return mAsyncAddedDownloads.size() <= 0 && mAsyncUpdatedDownloads.size() <= 0 && mAsyncDeletedDownloads.size() <= 0;
    }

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
     * Every package name goes into a WHERE clause as an escaped, quoted literal. A null becomes
     * the text "null", not SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public DownloadInfo getHideMarketApp(MarketUpdateInfo updateInfo) {
        String where = "package_name=" + sqlLiteral(updateInfo.getPackageName());
        DownloadInfo downloadInfo = getHideDownloadTable().findOne(where);

        // The hidden-download copy is used only when its version code matches the update and it is
        // already downloaded; otherwise the call falls back to the cached entry for the update's
        // aid.
        if (downloadInfo != null
                && downloadInfo.getAppVersionCode() == updateInfo.getAppVersionCode()
                && checkAlreadyDownloaded(downloadInfo)) {
            return downloadInfo;
        }
        return getDownloadInfo(updateInfo.getAid());
    }

    // 文件类型不为0和5时，先更新可下载任务集合并通知个数变化，再预插入缓存
    private boolean addDownloadInfo(DownloadInfo downloadInfo, boolean checkFile) {

        if (downloadInfo.getFileType() != 0
                && downloadInfo.getFileType() != 5){
            // The aid is removed first and added back only for states 1 or 2, so the set shows the
            // new state whether or not the aid was there before.
            mDownloadableTasks.remove(downloadInfo.getAid());

            int downloadState = downloadInfo.getDownloadState();
            if (downloadState == 1 ||
                    downloadState == 2) {
                mDownloadableTasks.add(downloadInfo.getAid());
            }
            // A null info is passed when checkFile is set or getReqAppInfo() is true, so observers
            // get only the new count and not the entry.
            notifyDownloadableTaskCountChanged(mDownloadableTasks.size(), checkFile || downloadInfo.getReqAppInfo() ? null : downloadInfo, false);
        }

        return addDownloadInfo(downloadInfo, true, false);
    }

    // insertDB=false时为预插入，条目加入待添加集合；insertDB=true时表示已写入数据库，从待同步集合中移除；
    // sortable=true且允许排序时按列表顺序插入，否则插入到列表头部
    private boolean addDownloadInfo(DownloadInfo downloadInfo, boolean sortable, boolean insertDB) {
        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to add cannot be null!");
            return false;
        }

        synchronized (mDownloadsCacheInitedLock) {
            DownloadInfo cachedDownloadInfo = mMapAid2DownloadInfo.get(downloadInfo.getAid());
            if (insertDB) {
                if (cachedDownloadInfo != null) {
                    // The cached instance stays the one held in the list and both maps; only its
                    // fields take the values of the freshly inserted row, so references already
                    // handed out keep seeing current data.
                    cachedDownloadInfo.shallowCopy(downloadInfo);

                    // Once the row is in the database the entry has nothing left to sync, so it
                    // leaves every pending set, including an add queued earlier by the pre-insert.
                    mAsyncAddedDownloads.remove(cachedDownloadInfo);
                    mAsyncUpdatedDownloads.remove(cachedDownloadInfo);
                    mAsyncDeletedDownloads.remove(cachedDownloadInfo);
                }
            } else if (cachedDownloadInfo != null) {
                LogUtilsLocal.log2File("DownloadInfo to add already in cache!");
                return false;
            } else {
                // Reached only when no entry for this aid is cached, so cachedDownloadInfo is null
                // here and these two removals match nothing; the new entry goes straight into the
                // pending-add set.
                mAsyncUpdatedDownloads.remove(cachedDownloadInfo);
                mAsyncDeletedDownloads.remove(cachedDownloadInfo);
                mAsyncAddedDownloads.add(downloadInfo);
            }

            if (sortable && !banSort) {
                if (cachedDownloadInfo == null) {
                    // Collections.binarySearch needs mDownloadInfos already in the order
                    // DownloadInfoListComparator gives. A negative result -(p)-1 becomes insertion
                    // point p, e.g. -3 gives 2; on an equal match the entry goes after it.
                    int index = Collections.binarySearch(mDownloadInfos, downloadInfo, new DownloadInfoListComparator());
                    if (index < 0) {
                        index = -index - 1;
                        mDownloadInfos.add(index, downloadInfo);
                    } else {
                        mDownloadInfos.add(index + 1, downloadInfo);
                    }
                    mMapAid2DownloadInfo.put(downloadInfo.getAid(), downloadInfo);
                    // Only entries with file type 6 and a non-null integrate URL are indexed by
                    // URL; every add and remove path applies the same test so the URL map stays in
                    // step with the aid map.
                    if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                        mMapUrl2DownloadInfo.put(downloadInfo.getIntegrateUrl(), downloadInfo);
                    cachedDownloadInfo = downloadInfo;
                }
            } else {
                if (cachedDownloadInfo == null) {
                    // With sorting off (banSort starts as true) new entries always go to the head
                    // of the list, so the newest entry comes first.
                    mDownloadInfos.add(0, downloadInfo);
                    mMapAid2DownloadInfo.put(downloadInfo.getAid(), downloadInfo);
                    if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                        mMapUrl2DownloadInfo.put(downloadInfo.getIntegrateUrl(), downloadInfo);
                    cachedDownloadInfo = downloadInfo;
                }
            }
            // A create time of 0 is taken as unset and filled with the current time; an existing
            // value is never overwritten.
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

    private boolean removeDownloadInfo(DownloadInfo downloadInfo, boolean fromDB) {
        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to delete cannot be null!");
            return false;
        }

        synchronized (mDownloadsCacheInitedLock) {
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
                // An entry still waiting in a pending set is dropped from the list and both maps
                // and its pending add is cancelled, but it is not queued for deletion and false is
                // returned; any pending update or delete stays queued.
                if (!isDownloadInfoSynced(downloadInfo)) {
                    LogUtilsLocal.log2File("Cannot delete a downloadInfo that is still not synchronized.");
                    mDownloadInfos.remove(downloadInfo);
                    mMapAid2DownloadInfo.remove(downloadInfo.getAid());
                    if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6)
                        mMapUrl2DownloadInfo.remove(downloadInfo.getIntegrateUrl());
                    mAsyncAddedDownloads.remove(downloadInfo);
                    return false;
                }

                mAsyncAddedDownloads.remove(downloadInfo);
                mAsyncUpdatedDownloads.remove(downloadInfo);
                mAsyncDeletedDownloads.add(downloadInfo);
                // A pre-delete removes the entry only from the list; the aid and URL maps keep it
                // until the delete from the database is confirmed with fromDB=true.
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
                // A pre-update is refused while any earlier add, update or delete for this entry
                // is still waiting, so a second pending operation cannot stack on an unsynced one.
                if (!isDownloadInfoSynced(downloadInfo)) {
                    LogUtilsLocal.log2File("Cannot update a downloadInfo that is still not synchronized.");
                    return false;
                }

                mAsyncAddedDownloads.remove(downloadInfo);
                mAsyncDeletedDownloads.remove(downloadInfo);
                mAsyncUpdatedDownloads.add(downloadInfo);
            }

            // The state changes before the remove and re-insert, because the comparator has to
            // place the entry by its new state.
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
                // A stale error type is cleared only when the current state, read before the
                // change, is 1 or 2. On the sorted branch it is not cleared.
                if (downloadInfo.getErrorType() > 0 && (downloadInfo.getDownloadState() == 1 || downloadInfo.getDownloadState() == 2)) {
                    downloadInfo.setErrorType(0);
                }
                downloadInfo.setDownloadState(newState);
            }

            // The downloaded time is stamped on every change except when the resulting state is 6.
            if (change && downloadInfo.getDownloadState() != 6)
                downloadInfo.setDownloadedTime(System.currentTimeMillis());

            if (fromDB) {
                LogUtilsLocal.log2File("Cache data updated, appId=" + downloadInfo.getAid() + ", packageName=" + downloadInfo.getPackageName() + ", state=" + downloadInfo.getDownloadState());
                long UIcurrByte = downloadInfo.getUiCurrentBytes();
                // On state 3 the shown byte count takes the real current bytes. On other states it
                // resets to 0 only while the network is enabled, and the column is written back
                // only when the value actually changed.
                if (newState == 3) {
                    downloadInfo.setUiCurrentBytes(downloadInfo.getCurrentBytes());
                } else if (!MarketApplication.isNetworkDisabled()) {
                    downloadInfo.setUiCurrentBytes(0);
                }
                if (UIcurrByte != downloadInfo.getUiCurrentBytes())
                    getDownloadTable().set("uicurrbytes", downloadInfo.getUiCurrentBytes(), "aid= " + downloadInfo.getAid());
            } else {
                LogUtilsLocal.log2File("Cache data pre-updated, appId=" + downloadInfo.getAid() + ", packageName=" + downloadInfo.getPackageName() + ", state=" + downloadInfo.getDownloadState());
            }
        }
        return true;
    }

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

    public void cancelInstall(long aId) {
        DownloadInfo downloadInfo = mMapAid2DownloadInfo.get(aId);

        if (downloadInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo not found in cache!");
        } else {
            downloadInfo.setInstalling(false);
        }

        notifyInstallCancel(aId);
    }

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
     * Returns a copy, so callers may iterate it while the cache changes.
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

    public void updateApkUrlFromUrlMap(String oldUrl,DownloadInfo downloadInfo){
        if(downloadInfo != null && oldUrl != null){
            if (downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6) {
                mMapUrl2DownloadInfo.remove(oldUrl);
                mMapUrl2DownloadInfo.put(downloadInfo.getIntegrateUrl(), downloadInfo);
            }
        }
    }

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

    public DownloadInfo getDownloadInfo(String packageName, int versionCode) {
        DownloadInfo downloadInfo = TableDownload.getInstance(mContext).findOne("package_name=" + sqlLiteral(packageName) + " AND version_code=" + versionCode);

        // Entries with file type 6 are resolved through the URL map, others through the aid map,
        // so the cached instance is returned rather than the freshly read row. This gives null if
        // the row is not cached.
        return downloadInfo != null && downloadInfo.getIntegrateUrl() != null && downloadInfo.getFileType() == 6 ?
                getDownloadInfoByApkUrl(downloadInfo.getIntegrateUrl()) : (downloadInfo != null) ? getDownloadInfo(downloadInfo.getAid()) : null;
    }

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

    public boolean isInstalledFromMarket(InstalledAppInfo appInfo) {
        DownloadInfo downloadInfo = getDownloadInfo(appInfo.getPackageName(), appInfo.getAppVersionCode());
        if (downloadInfo != null) {
            return true;
        } else {
            return false;
        }
    }
}
