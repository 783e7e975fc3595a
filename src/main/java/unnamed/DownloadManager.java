/*
 * Keeps an in-memory cache of download records and the shared state for the app's downloads: a
 * list, an id map, a key map and three sets of entries whose pending insert, update or delete has
 * not been written out yet. loadDownloads fills the cache from DownloadDao2 on first use or when
 * forced, and every public lookup calls it first, so reads never see an unloaded cache. Cache
 * edits hold the lock field, and the add, update and delete helpers either change an entry now or
 * mark it in one of the three sets until a later call confirms it. Per-id reentrant locks and an
 * atomic busy flag let callers serialize work on a download. The class also decides, through
 * dialogs, whether a requested app download goes ahead or offers an update.
 */
package unnamed;
import android.widget.Toast;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.AnzhiAutoInstallTipDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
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

/**
 * Process-wide singleton; it registers itself with AppSettings and ImageLoader5 once, when it is
 * constructed.
 */
public class DownloadManager implements ImageLoader5.ImageLoadListener, DownloadThread2.DownloadListener2, AppSettings.SettingsListener {
    static int instanceCount = 0;
    private static DownloadManager instance = null;
    /**
     * Cached entries in display order; a Vector so single calls are synchronized, while ordered
     * inserts and removals also run under the lock field.
     */
    private List<DownloadInfo> downloadList = null;
    /**
     * The value returned by getFileSize is the key, the same value kept in addedIds and passed to
     * the lookup methods as aId.
     */
    private Map<Long, DownloadInfo> downloadsById = null;
    /**
     * Only entries with download mode 6 and a non-null getFileUrl are indexed here, keyed by that
     * URL.
     */
    private Map<String, DownloadInfo> downloadsByKey = null;
    /**
     * Entries pre-inserted by addToCache and not yet confirmed.
     */
    private Set<DownloadInfo> pendingDownloads = null;
    /**
     * Entries pre-updated by updateCacheStateFull and not yet confirmed.
     */
    private Set<DownloadInfo> activeDownloads = null;
    /**
     * Entries pre-deleted by deleteCacheEntry; they stay in the maps but have left the list.
     */
    private Set<DownloadInfo> finishedDownloads = null;
    private Context context = null;
    private Object lock = new Object();
    private AtomicBoolean busy = new AtomicBoolean(false);
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private LongSparseArray<ReentrantLock> downloadLocks = new LongSparseArray();
    /**
     * When false, addToCache and updateCacheStateFull keep downloadList sorted with
     * TaskComparator; when true, new entries are placed at the front.
     */
    private boolean enabled = true;
    private List<Long> pendingIds = new Vector();
    /**
     * Ids of entries counted for the state listeners; loadDownloads and refreshAddedState fill it
     * and its size is the reported count.
     */
    private Set<Long> addedIds = new HashSet();
    private List<AppInfo> appListCache = new ArrayList();
    private Set<IdCallback2> idListeners = new HashSet();
    private Set<String> pendingKeys = Collections.synchronizedSet(new HashSet());
    private List<AppInfo> appInfos = new ArrayList();
    private long flags = -9223372032559808513L;
    private List<Callback> callbacks = new ArrayList();
    public HashMap<String, List<AppInfo>> appListMap = new HashMap(5);
    /**
     * Whether the cache has been loaded; loadDownloads skips the database while it is true unless
     * forced.
     */
    private Boolean cachedStorageFlag;
    private List<DownloadInfo> bookshelfCache;
    private List<ProgressListener> progressListeners;
    private List<TaskListener> taskListeners;
    private List<StateListener> stateListeners;
    private List<Long> activeIds;
    private List<Long> idsB;
    private List<Long> waitingIds;
    private List<DeleteListener> deleteListeners;
    /**
     * Upper bound on concurrent downloads, read from settings and held at no more than 3.
     */
    private int maxActiveDownloads;

    /**
     * Builds the empty collections, then reads the task limit; a stored value above 3 is lowered
     * to 3 both in this field and in the settings, so a stored 5 comes back as 3 on later reads.
     */
    private DownloadManager(Context context) {
        this.context = context;
        this.cachedStorageFlag = Boolean.valueOf(false);
        this.downloadList = new Vector(4);
        this.downloadsById = new Hashtable(4);
        this.downloadsByKey = new Hashtable(4);
        this.pendingDownloads = new HashSet(4);
        this.activeDownloads = new HashSet(4);
        this.finishedDownloads = new HashSet(4);
        this.flaggedPackages = new HashSet();
        this.bookshelfCache = new LinkedList();
        this.progressListeners = new LinkedList();
        this.taskListeners = new LinkedList();
        this.stateListeners = new LinkedList();
        this.activeIds = new ArrayList(4);
        this.idsB = new ArrayList();
        this.waitingIds = new ArrayList();
        this.deleteListeners = new ArrayList();
        AppSettings asettings = AppSettings.getInstance(this.context);
        this.maxActiveDownloads = asettings.getDownloadTaskMaxCount();
        if (this.maxActiveDownloads > 3) {
            asettings.setDownloadTaskMaxCount(3);
            this.maxActiveDownloads = 3;
        }
        asettings.addListener(this);
        ImageLoader5.getInstance(this.context).addListener(this);
    }

    public List<Long> getWaitingIds() {
        return this.waitingIds;
    }

    /**
     * Recreates the map when it has been set to null, so callers always get a usable map.
     */
    public HashMap<String, List<AppInfo>> getAppListMap() {
        if (this.appListMap == null) {
            this.appListMap = new HashMap();
        }
        return this.appListMap;
    }

    private Set<String> flaggedPackages;

    /**
     * Null-tolerant check against the package set that clearCaches empties on each reload.
     */
    public boolean isFlaggedPackage(String packageName) {
        if (this.flaggedPackages != null) {
            return this.flaggedPackages.contains(packageName);
        }
        return false;
    }

    /**
     * The static synchronized method and the inner block lock the same class monitor, so only one
     * instance is ever created.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        DownloadManager manager;
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager(context);
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * The lock for an id is created on first use while holding the downloadLocks monitor, then
     * acquired outside it so a thread waiting on one id does not block lookups for others; locks
     * stay in the map for later calls.
     */
    public void lockDownloadId(long id) {
        ReentrantLock downloadLock;
        synchronized (this.downloadLocks) {
            downloadLock = this.downloadLocks.get(id);
            if (downloadLock == null) {
                downloadLock = new ReentrantLock();
                this.downloadLocks.put(id, downloadLock);
            }
        }
        downloadLock.lock();
    }

    /**
     * An id with no lock is ignored; unlocking from a thread that does not hold the lock throws
     * IllegalMonitorStateException, which is logged instead of propagated.
     */
    public void unlockDownloadId(long id) {
        ReentrantLock downloadLock;
        synchronized (this.downloadLocks) {
            downloadLock = this.downloadLocks.get(id);
        }
        if (downloadLock != null) {
            try {
                downloadLock.unlock();
            } catch (IllegalMonitorStateException e) {
                AppLog.log(e);
            }
        }
    }

    /**
     * Same as unlockDownloadId for each id in order; one failed unlock is logged and the loop goes
     * on with the rest.
     */
    public void unlockDownloadIds(long[] ids) {
        for (long id : ids) {
            ReentrantLock downloadLock;
            synchronized (this.downloadLocks) {
                downloadLock = this.downloadLocks.get(id);
            }
            if (downloadLock != null) {
                try {
                    downloadLock.unlock();
                } catch (IllegalMonitorStateException e) {
                    AppLog.log(e);
                }
            }
        }
    }

    /**
     * Returns true only to the caller that switches the flag from false to true; concurrent
     * callers get false until releaseBusy runs.
     */
    public boolean tryAcquireBusy() {
        return !this.busy.getAndSet(true);
    }

    /**
     * Returns whether the flag was set before clearing it, so a false result means there was
     * nothing to release.
     */
    public boolean releaseBusy() {
        return this.busy.getAndSet(false);
    }

    /**
     * Holds the lock for the whole reload so no reader sees a half-filled cache; with force false
     * it does nothing after the first successful load.
     */
    private void loadDownloads(boolean force) {
        synchronized (this.lock) {
            if (!this.cachedStorageFlag.booleanValue() || force) {
                AppLog.log("initDownloadsCache");
                clearCaches();
                // The DAO fills the list and both maps directly.
                DownloadDao2.getInstance(this.context).queryAll(this.downloadList, this.downloadsById, this.downloadsByKey);
                SilentDownloadManager.getInstance(this.context).initCache(force);
                long min = 0L;
                for (int i = 0; i < this.downloadList.size(); i++) {
                    DownloadInfo downloadInfo = this.downloadList.get(i);
                    if (downloadInfo != null) {
                        AppLog.log("ADD| " + downloadInfo.getFileSize() + ", " + downloadInfo.getPkg() + "[" + downloadInfo.getVersion() + "], " + downloadInfo.getVersionCode());
                        // Operator precedence makes this state 1 in any mode, or state 2 only when
                        // the mode is neither 0 nor 5; a state 2 entry in mode 5 is not counted.
                        if (downloadInfo.getVersionCode() == 1 || downloadInfo.getVersionCode() == 2 && downloadInfo.getDownloadMode() != 0 && downloadInfo.getDownloadMode() != 5) {
                            addedIds.add(Long.valueOf(downloadInfo.getFileSize()));
                        }
                        // min starts at 0 and only drops, so only negative ids lower it; flags
                        // then ends at the smaller of its initial constant and that minimum.
                        if (downloadInfo.getFileSize() < min) {
                            min = downloadInfo.getFileSize();
                        }
                    }
                }
                this.flags = Math.min(-9223372032559808513L, min);
                this.cachedStorageFlag = Boolean.valueOf(true);
                // The third argument is true only here, telling state listeners this count comes
                // from a full load.
                notifyCountChanged(addedIds.size(), null, true);
            }
        }
    }

    public int getAddedCount() {
        return addedIds == null ? 0 : addedIds.size();
    }

    /**
     * Also resets the loaded flag, so the next lookup triggers a reload if this runs outside
     * loadDownloads.
     */
    private void clearCaches() {
        this.cachedStorageFlag = Boolean.valueOf(false);
        this.downloadList.clear();
        this.downloadsById.clear();
        this.pendingDownloads.clear();
        this.activeDownloads.clear();
        this.finishedDownloads.clear();
        this.addedIds.clear();
        this.flaggedPackages.clear();
    }

    // True when no insert, update or delete of the entry is still pending.
    private boolean isSynced(DownloadInfo info) {
        return !this.pendingDownloads.contains(info) && !this.activeDownloads.contains(info) && !this.finishedDownloads.contains(info);
    }

    private DownloadDao2 getDownloadDao() {
        return DownloadDao2.getInstance(this.context);
    }

    private HideDownloadDao getHideDao() {
        return HideDownloadDao.getInstance(this.context);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Prefers the hidden-download record for the package when its version equals the update's and
     * matchesCurrentVersion accepts it; otherwise falls back to the cached entry for the update's
     * app id, which may be null.
     */
    public DownloadInfo findDownloadFor(MarketUpdateInfo updateInfo) {
        DownloadInfo downloadInfo = (DownloadInfo) getHideDao().findFirst(new StringBuilder("package_name='").append(escapeSql(updateInfo.getPkg())).append("'").toString());
        if (downloadInfo != null && downloadInfo.getVersion() == updateInfo.getVersion() && matchesCurrentVersion(downloadInfo)) {
            return downloadInfo;
        }
        return findById(updateInfo.getAppId());
    }

    /**
     * For modes other than 0 and 5 it re-evaluates the entry's membership in addedIds (kept only
     * for states 1 and 2) and reports the new count, passing the entry only when flag is false and
     * hasFlag4 is false; every call then pre-inserts the entry through addToCache with contains
     * false.
     */
    private boolean refreshAddedState(DownloadInfo downloadInfo, boolean flag) {
        if (downloadInfo.getDownloadMode() != 0 && downloadInfo.getDownloadMode() != 5) {
            addedIds.remove(Long.valueOf(downloadInfo.getFileSize()));
            int i = downloadInfo.getVersionCode();
            if (i == 1 || i == 2) {
                addedIds.add(Long.valueOf(downloadInfo.getFileSize()));
            }
            notifyCountChanged(addedIds.size(), !flag && !downloadInfo.hasFlag4() ? downloadInfo : null, false);
        }
        return addToCache(downloadInfo, true, false);
    }

    /**
     * With contains true an existing entry takes the new state via copyStateFrom and leaves all
     * pending sets; with contains false an existing id is rejected and a new entry is marked
     * pending-insert. A new entry goes to the front, or to its sorted place when the enabled
     * argument is true and the field is false.
     */
    private boolean addToCache(DownloadInfo downloadInfo, boolean enabled, boolean contains) {
        if (downloadInfo == null) {
            AppLog.log("DownloadInfo to add cannot be null!");
            return false;
        }
        synchronized (this.lock) {
            DownloadInfo downloadInfo1;
            downloadInfo1 = this.downloadsById.get(Long.valueOf(downloadInfo.getFileSize()));
            // When contains is true and no entry exists yet, the new entry is inserted below
            // without being marked pending.
            if (contains) {
                if (downloadInfo1 != null) {
                    downloadInfo1.copyStateFrom(downloadInfo);
                    this.pendingDownloads.remove(downloadInfo1);
                    this.activeDownloads.remove(downloadInfo1);
                    this.finishedDownloads.remove(downloadInfo1);
                }
            } else {
                if (downloadInfo1 != null) {
                    AppLog.log("DownloadInfo to add already in cache!");
                    return false;
                }
                this.activeDownloads.remove(downloadInfo1);
                this.finishedDownloads.remove(downloadInfo1);
                this.pendingDownloads.add(downloadInfo);
            }
            if (!enabled || this.enabled) {
                if (downloadInfo1 == null) {
                    this.downloadList.add(0, downloadInfo);
                    this.downloadsById.put(Long.valueOf(downloadInfo.getFileSize()), downloadInfo);
                    if (downloadInfo.getFileUrl() != null && downloadInfo.getDownloadMode() == 6) {
                        this.downloadsByKey.put(downloadInfo.getFileUrl(), downloadInfo);
                    }
                    downloadInfo1 = downloadInfo;
                }
            } else if (downloadInfo1 == null) {
                // keep the list ordered by inserting at the comparator's position
                int index = Collections.binarySearch(this.downloadList, downloadInfo, new TaskComparator());
                // binarySearch returns -(insertion point) - 1 when no equal element exists, so -3
                // becomes index 2; on a match the entry goes right after the equal one.
                if (index < 0) {
                    this.downloadList.add(-index - 1, downloadInfo);
                } else {
                    this.downloadList.add(index + 1, downloadInfo);
                }
                this.downloadsById.put(Long.valueOf(downloadInfo.getFileSize()), downloadInfo);
                if (downloadInfo.getFileUrl() != null && downloadInfo.getDownloadMode() == 6) {
                    this.downloadsByKey.put(downloadInfo.getFileUrl(), downloadInfo);
                }
                downloadInfo1 = downloadInfo;
            }
            // A zero resume offset is replaced with the current time; this touches the passed
            // object, which may differ from the cached one when an existing entry was updated.
            if (downloadInfo.getResumeOffset() == 0) {
                downloadInfo.setResumeOffset(System.currentTimeMillis());
            }
            if (contains) {
                AppLog.log("Cache data inserted, aId=" + downloadInfo1.getFileSize() + " appId=" + downloadInfo1.getFileSizeAlt() + ", packageName=" + downloadInfo1.getPkg() + ", state=" + downloadInfo1.getVersionCode());
            } else {
                AppLog.log("Cache data pre-inserted, aId=" + downloadInfo1.getFileSize() + " appId=" + downloadInfo1.getFileSizeAlt() + ", packageName=" + downloadInfo1.getPkg() + ", state=" + downloadInfo1.getVersionCode());
            }
            return true;
        }
    }

    /**
     * Looks the entry up by id first; an unknown id is logged and returns false without touching
     * the sets.
     */
    public boolean deleteFromCache(long id, boolean flag) {
        DownloadInfo downloadInfo = this.downloadsById.get(Long.valueOf(id));
        if (downloadInfo == null) {
            AppLog.log("DownloadInfo not found in cache!");
            return false;
        }
        return deleteCacheEntry(downloadInfo, flag);
    }

    /**
     * flag true removes the entry from every collection at once. flag false on a synced entry only
     * takes it out of the list and marks it pre-deleted, leaving it findable by id. An entry with
     * a pending operation is dropped from the list and maps and cleared from the pending-insert
     * set, and the call returns false.
     */
    private boolean deleteCacheEntry(DownloadInfo downloadInfo, boolean flag) {
        if (downloadInfo == null) {
            AppLog.log("DownloadInfo to delete cannot be null!");
            return false;
        }
        synchronized (this.lock) {
            if (flag) {
                this.pendingDownloads.remove(downloadInfo);
                this.activeDownloads.remove(downloadInfo);
                this.finishedDownloads.remove(downloadInfo);
                this.downloadList.remove(downloadInfo);
                this.downloadsById.remove(Long.valueOf(downloadInfo.getFileSize()));
                if (downloadInfo.getFileUrl() != null && downloadInfo.getDownloadMode() == 6) {
                    this.downloadsByKey.remove(downloadInfo.getFileUrl());
                }
                AppLog.log("Cache data deleted, appId=" + downloadInfo.getFileSize() + ", packageName=" + downloadInfo.getPkg() + ", state=" + downloadInfo.getVersionCode());
            } else if (isSynced(downloadInfo)) {
                this.pendingDownloads.remove(downloadInfo);
                this.activeDownloads.remove(downloadInfo);
                this.finishedDownloads.add(downloadInfo);
                AppLog.log("ok " + this.downloadList.remove(downloadInfo));
                AppLog.log("Cache data pre-deleted, appId=" + downloadInfo.getFileSize() + ", packageName=" + downloadInfo.getPkg() + ", state=" + downloadInfo.getVersionCode());
            } else {
                AppLog.log("Cannot delete a downloadInfo that is still not synchronized.");
                this.downloadList.remove(downloadInfo);
                this.downloadsById.remove(Long.valueOf(downloadInfo.getFileSize()));
                if (downloadInfo.getFileUrl() != null && downloadInfo.getDownloadMode() == 6) {
                    this.downloadsByKey.remove(downloadInfo.getFileUrl());
                }
                this.pendingDownloads.remove(downloadInfo);
                return false;
            }
        }
        return true;
    }

    /**
     * Forwards its arguments in order to updateCacheStateFull with resumeOffset true.
     */
    private boolean updateCacheState(DownloadInfo downloadInfo, int i, boolean enabled, boolean contains) {
        return this.updateCacheStateFull(downloadInfo, i, enabled, contains, true);
    }

    /**
     * The enabled parameter here selects confirmation: true clears the entry from all three
     * pending sets, false requires a synced entry and marks it pre-updated, otherwise returning
     * false with nothing changed.
     */
    private boolean updateCacheStateFull(DownloadInfo info, int newState, boolean contains, boolean enabled, boolean resumeOffset) {
        if (info == null) {
            AppLog.log("DownloadInfo to update cannot be null!");
            return false;
        }
        synchronized (this.lock) {
            if (enabled) {
                this.pendingDownloads.remove(info);
                this.activeDownloads.remove(info);
                this.finishedDownloads.remove(info);
            } else if (!this.isSynced(info)) {
                AppLog.log("Cannot update a downloadInfo that is still not synchronized.");
                return false;
            } else {
                this.pendingDownloads.remove(info);
                this.finishedDownloads.remove(info);
                this.activeDownloads.add(info);
            }

            // Only when contains is true, the state really changes and the field enabled is false
            // is the entry moved to its new sorted position; the same insertion-point arithmetic
            // as in addToCache applies.
            if (contains && info.getVersionCode() != newState && !this.enabled) {
                info.setVersionCode(newState);
                this.downloadList.remove(info);
                int index = Collections.binarySearch(this.downloadList, info, new TaskComparator());
                if (index < 0) {
                    this.downloadList.add(-index - 1, info);
                } else {
                    this.downloadList.add(index + 1, info);
                }
            } else {
                // Before leaving state 1 or 2 through this branch, a positive thread count is
                // reset to 0.
                if (info.getThreadCount() > 0 && (info.getVersionCode() == 1 || info.getVersionCode() == 2)) {
                    info.setThreadCount(0);
                }

                info.setVersionCode(newState);
            }

            // The sort key is stamped with the current time unless the resulting state is 6.
            if (resumeOffset && info.getVersionCode() != 6) {
                info.setSortKey(System.currentTimeMillis());
            }

            if (enabled) {
                AppLog.log("Cache data updated, appId=" + info.getFileSize() + ", packageName=" + info.getPkg() + ", state=" + info.getVersionCode());
                // On confirmation the shown byte count becomes the app size for new state 3, or 0
                // for other states while the network is not disabled; only a real change is
                // written to the uicurrbytes column.
                long oldSize = info.getRealSize();
                if (newState == 3) {
                    info.setRealSize(info.getAppSize());
                } else if (!MarketApplication.isNetworkDisabled()) {
                    info.setRealSize(0L);
                }

                if (oldSize != info.getRealSize()) {
                    this.getDownloadDao().updateLongField("uicurrbytes", info.getRealSize(), "aid= " + info.getFileSize());
                }
            } else {
                AppLog.log("Cache data pre-updated, appId=" + info.getFileSize() + ", packageName=" + info.getPkg() + ", state=" + info.getVersionCode());
            }

            return true;
        }
    }

    /**
     * Sets the installed flag when the entry is cached, but the listeners are notified even for an
     * unknown id: started when noNotify is true, otherwise updated with appId passed on.
     */
    private void applyCacheFlag(long aId, boolean noNotify, boolean appId) {
        DownloadInfo info = this.downloadsById.get(Long.valueOf(aId));
        if (info == null) {
            AppLog.log("DownloadInfo not found in cache!");
        } else {
            info.setInstalled(noNotify);
        }

        if (noNotify) {
            this.notifyTaskStarted(aId);
        } else {
            this.notifyTaskUpdated(aId, appId);
        }

    }

    /**
     * Clears the installed flag if cached and always notifies listeners that the task stopped.
     */
    public void finishCacheEntry(long aId) {
        DownloadInfo info = this.downloadsById.get(aId);
        if (info == null) {
            AppLog.log("DownloadInfo not found in cache!");
        } else {
            info.setInstalled(false);
        }

        this.notifyTaskStopped(aId);
    }

    public boolean isInstalledById(long id) {
        DownloadInfo info = this.downloadsById.get(Long.valueOf(id));
        if (info == null) {
            AppLog.log("DownloadInfo not found in cache!");
            return false;
        } else {
            return info.isInstalled();
        }
    }

    /**
     * Returns a copy, so callers may remove items from it without changing the cache.
     */
    public List<DownloadInfo> getAllDownloads() {
        this.loadDownloads(false);
        return new ArrayList(this.downloadList);
    }

    public DownloadInfo findById(long aId) {
        this.loadDownloads(false);
        return this.downloadsById.get(aId);
    }

    /**
     * Only finds mode 6 entries, the only ones indexed by URL.
     */
    public DownloadInfo findByKey(String key) {
        this.loadDownloads(false);
        return this.downloadsByKey.get(key);
    }

    /**
     * Re-keys a mode 6 entry after its URL changed; other modes and null arguments leave the map
     * as it is.
     */
    public void replaceKey(String oldKey, DownloadInfo info) {
        if (info != null && oldKey != null && info.getFileUrl() != null && info.getDownloadMode() == 6) {
            this.downloadsByKey.remove(oldKey);
            this.downloadsByKey.put(info.getFileUrl(), info);
        }
    }

    /**
     * Queries the database directly, so the result is a stored row and not necessarily the cached
     * instance.
     */
    public DownloadInfo queryByPackage(String packageName) {
        List<DownloadInfo> list = DownloadDao2.getInstance(this.context).findLimit(new StringBuilder("package_name='").append(escapeSql(packageName)).append("'").toString(), null, null, null, 1);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Finds the stored row, then returns the cached instance, by URL for mode 6 entries with a URL
     * and by id otherwise, so callers share the object that the cache updates; the result may be
     * null if the cache lacks it.
     */
    public DownloadInfo findByPackageAndVersion(String packageName, int versionCode) {
        DownloadInfo stored = (DownloadInfo) DownloadDao2.getInstance(this.context).findFirst("package_name='" + escapeSql(packageName) + "' AND version_code=" + versionCode);
        if (stored != null) {
            if (stored.getFileUrl() != null && stored.getDownloadMode() == 6) {
                return this.findByKey(stored.getFileUrl());
            } else {
                return this.findById(stored.getFileSize());
            }
        } else {
            return null;
        }
    }

    /**
     * Matches only rows with third_from_id 1 and download_state 5, taking the first one.
     */
    public DownloadInfo findThirdPartyByPackage(String packageName) {
        List<DownloadInfo> list = DownloadDao2.getInstance(this.context).findLimit("package_name='" + escapeSql(packageName) + "' AND third_from_id=1 AND download_state=5", null, null, null, 1);
        return list != null && list.size() != 0 ? list.get(0) : null;
    }

    /**
     * Works on the copied list, but the entries are the cached objects, so the collapse state
     * sticks.
     */
    public void collapseAll() {
        List<DownloadInfo> list = this.getAllDownloads();

        for (int i = 0; i < list.size(); ++i) {
            DownloadInfo downloadInfo = list.get(i);
            if (downloadInfo != null) {
                downloadInfo.setCollapseState(BaseAppInfo.CollapseState.COLLAPSED);
            }
        }

    }

    /**
     * Drops entries in state 0, 5 or 6 and entries in mode 0 or 5; remove(i--) keeps the index on
     * the item that slid into the removed slot.
     */
    public List<DownloadInfo> getVisibleDownloads() {
        List<DownloadInfo> list = this.getAllDownloads();

        for (int i = 0; i < list.size(); ++i) {
            DownloadInfo downloadInfo = list.get(i);
            if (downloadInfo != null && (5 == downloadInfo.getVersionCode() || 6 == downloadInfo
                    .getVersionCode() || downloadInfo.getDownloadMode() == 0 || downloadInfo
                    .getVersionCode() == 0 || downloadInfo.getDownloadMode() == 5)) {
                list.remove(i--);
            }
        }

        // If nothing visible remains while addedIds is non-empty, the count is reset to zero and
        // listeners are told.
        if (list.size() != this.addedIds.size() && list.size() == 0) {
            this.addedIds.clear();
            this.notifyCountChanged(0, null, false);
        }

        return list;
    }

    /**
     * Collects ids in state 1 or 2; when the flag is true, entries in mode 0 or 5 are left out.
     */
    public List<Long> getRunningIds(boolean includeFinishedStates) {
        List<DownloadInfo> list = this.getAllDownloads();
        if (list == null) {
            return null;
        } else {
            List<Long> ids = new LinkedList();

            for (DownloadInfo info : list) {
                if (info != null) {
                    int i = info.getVersionCode();
                    if (1 == i || 2 == i) {
                        if (!includeFinishedStates || info.getDownloadMode() != 0 && info.getDownloadMode() != 5) {
                            ids.add(Long.valueOf(info.getFileSize()));
                        }
                    }
                }
            }

            return ids;
        }
    }

    /**
     * Keeps only state 4 entries whose mode is neither 0 nor 5.
     */
    public List<DownloadInfo> getPausedDownloads() {
        List<DownloadInfo> list = this.getAllDownloads();

        for (int i = 0; i < list.size(); ++i) {
            DownloadInfo downloadInfo = list.get(i);
            if (downloadInfo != null && (downloadInfo.getVersionCode() != 4 || downloadInfo
                    .getDownloadMode() == 0 || downloadInfo.getDownloadMode() == 5)) {
                list.remove(i--);
            }
        }

        return list;
    }

    public List<DownloadInfo> getReadyDownloads() {
        return this.getReadyDownloadsFiltered(false);
    }

    /**
     * Keeps only state 5 entries, then with the flag set also drops auto entries.
     */
    public List<DownloadInfo> getReadyDownloadsFiltered(boolean excludeAutoDownloads) {
        List<DownloadInfo> list = this.getAllDownloads();

        for (int i = 0; i < list.size(); ++i) {
            DownloadInfo downloadInfo = list.get(i);
            if (downloadInfo != null && downloadInfo.getVersionCode() != 5) {
                list.remove(i--);
            }
        }

        if (excludeAutoDownloads) {
            for (int i = 0; i < list.size(); ++i) {
                DownloadInfo downloadInfo = list.get(i);
                if (downloadInfo != null && downloadInfo.isAuto()) {
                    list.remove(i--);
                }
            }
        }

        return list;
    }

    /**
     * Keeps non-auto entries in state 5 or 6.
     */
    public List<DownloadInfo> getInstallableDownloads() {
        List<DownloadInfo> list = this.getAllDownloads();

        for (int i = 0; i < list.size(); ++i) {
            DownloadInfo downloadInfo = list.get(i);
            if (downloadInfo != null && (downloadInfo.isAuto() || downloadInfo.getVersionCode() != 5 && downloadInfo
                    .getVersionCode() != 6)) {
                list.remove(i--);
            }
        }

        return list;
    }

    /**
     * Counts auto, non-background entries for other packages, but returns 0 as soon as one of them
     * is not in state 5: states 5, 5, 5 give 3, while 5, 2, 5 give 0.
     */
    public int countReady() {
        int count = 0;
        List<DownloadInfo> list = this.getAllDownloads();

        for (int i = 0; i < list.size(); ++i) {
            DownloadInfo info = list.get(i);
            if (info != null && info.isAuto() && !info.isBackground() && !this.context.getPackageName().equals(info.getPkg())) {
                AppLog.log(info.getVersionCode() + "," + info.getPkg());
                if (info.getVersionCode() != 5) {
                    return 0;
                }

                ++count;
            }
        }

        return count;
    }

    /**
     * Iterates while holding the set's monitor, so other threads cannot change the listeners
     * mid-loop.
     */
    public void notifyIdListeners(long aId) {
        synchronized (this.idListeners) {

            for (IdCallback2 listener : idListeners) {
                listener.onIdChanged(aId);
            }

        }
    }

    public Integer getStateById(long aId) {
        DownloadInfo info = this.findById(aId);
        return info == null ? null : Integer.valueOf(info.getVersionCode());
    }

    /**
     * In delta mode the bytes outside the delta count as done: total 100, delta 40, current 10
     * gives (100 - 40 + 10) / 100 = 0.7. Otherwise it is current/total, with 0 for a zero total.
     */
    public float getProgressFraction(long aId) {
        DownloadInfo info = this.findById(aId);
        if (info == null) {
            return 0.0F;
        } else if (info.isDeltaMode()) {
            return (float) (info.getTotalSize() - info.getDeltaSize() + info.getRealSize()) / (float) info.getTotalSize();
        } else {
            return info.getTotalSize() == 0 ? 0.0F : (float) info.getRealSize() / (float) info.getTotalSize();
        }
    }

    /**
     * The share already covered before any delta bytes arrive: total 100 and delta 40 give 0.6; 0
     * outside delta mode.
     */
    public float getDeltaProgress(long aId) {
        DownloadInfo info = this.findById(aId);
        if (info == null) {
            return 0.0F;
        } else {
            return info.isDeltaMode() ? (float) (info.getTotalSize() - info.getDeltaSize()) / (float) info.getTotalSize() : 0.0F;
        }
    }

    /**
     * File type 5 or a downloadable app runs the action at once; anything else goes through the
     * version-name check first.
     */
    private void downloadOrRun(final MarketBaseActivity marketBaseActivity, final AppInfo info, final Runnable runnable) {
        if (info.getFileType() == 5 || info.isDownloadable()) {
            runnable.run();
        } else {
            this.checkSignatureThenDownload(marketBaseActivity, info, runnable);
        }

    }

    /**
     * Does nothing once the assist preference is set; it prefers the given activity unless it is
     * null or finishing, then the top activity.
     */
    private void showAutoInstallTip(MarketBaseActivity marketBaseActivity) {
        if (!AppPrefs.getInstance(this.context).isAutoInstallTipsAssist()) {
            final MarketBaseActivity targetActivity;
            if (marketBaseActivity != null && !marketBaseActivity.isFinishing()) {
                targetActivity = marketBaseActivity;
            } else {
                targetActivity = MarketBaseActivity.getTopActivity();
            }

            // With no activity the tip is started from the stored context, which needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (targetActivity == null) {
                try {
                    final Intent intent = new Intent(this.context, AnzhiAutoInstallTipDialog.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                } catch (Throwable e) {
                    AppLog.log(e);
                }
            } else if (targetActivity instanceof ShortCutActivity) {
                final MarketBaseActivity marketBaseActivity1 = targetActivity;
                targetActivity.post2(new Runnable() {
                    @Override
                    public void run() {
                        new MarketDialog.Builder(marketBaseActivity1).setTextContent(R.string.dialog_tip_auto_install_text)
                                .setTitle(R.string.alert_dialog_title_tip).setPositiveButtonText(R.string.btn_open).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                marketBaseActivity1.openAccessibilitySettings();
                                marketBaseActivity1.showToastWindow();
                            }
                        }).setNegativeButtonText(R.string.btn_i_understand).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                marketBaseActivity1.showToast(R.string.tip_open_accessibility_settings, Toast.LENGTH_SHORT);
                            }
                        }).create().show();
                        AppPrefs.getInstance(DownloadManager.this.context).setAutoInstallTipsAssist(true);
                    }
                });
            } else {
                targetActivity.startActivity(new Intent(targetActivity, AnzhiAutoInstallTipDialog.class));
            }

        }
    }

    /**
     * File types 0 and 5 skip the check and download by id with the total size. For others, a
     * differing installed version name opens a confirm dialog; equal or unknown names go straight
     * to checkVersionThenDownload.
     */
    private void checkSignatureThenDownload(final MarketBaseActivity activity, final AppInfo info, final Runnable runnable) {
        if (info.getFileType() != 0 && info.getFileType() != 5) {
            boolean versionMismatch = false;
            String versionName = info.getVersionName();
            if (!StringUtils.isEmpty(versionName)) {
                InstalledAppInfo installedInfo = AppManager.getInstance(this.context).getInstalledInfo(info.getPkg());
                if (installedInfo != null) {
                    String installedVersionName = installedInfo.getVersionName();
                    // A missing cached version name is read from storage and stored back, so later
                    // checks skip the lookup.
                    if (installedVersionName == null) {
                        installedVersionName = StorageUtil.getInstalledVersionName(this.context, info.getPkg());
                        installedInfo.setVersionName(installedVersionName);
                    }

                    if (installedVersionName != null && !installedVersionName.equals(versionName)) {
                        versionMismatch = true;
                    }
                }
            }

            if (!versionMismatch) {
                this.checkVersionThenDownload(activity, info, runnable);
            } else {
                MarketDialog.Builder builder = (new MarketDialog.Builder(activity)).setTextContent(R.string.alert_dialog_message_app_is_installed)
                        .setPositiveButtonText(R.string.btn_continue)
                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.this.checkVersionThenDownload(activity, info, runnable);
                    }
                });
                builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the dialog flag so another prompt can be shown later.
                        DownloadManager.this.dialogShowing.set(false);
                    }
                });
                // The update-now button is added only when the pending update's latest version, or
                // without one the app's own latest version, is installable; it sends that update
                // or the app to updateApps.
                final AppUpdateInfo updateInfo = AppManager.getInstance(this.context).getUpdateInfo(info.getPkg());
                if (updateInfo != null) {
                    if (AppManager.getInstance(this.context).isInstallable(updateInfo.getLatestVersion())) {
                        builder.setNeutralButtonVisible(true).setNeutralButtonText(R.string.btn_update_now)
                                .setNeutralButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList appList = new ArrayList();
                                if (updateInfo != null) {
                                    appList.add(updateInfo);
                                } else {
                                    appList.add(info);
                                }

                                AppManager.getInstance(activity).updateApps(appList);
                            }
                        });
                    }
                } else if (AppManager.getInstance(this.context).isInstallable(info.getLatestVersion())) {
                    builder.setNeutralButtonVisible(true).setNeutralButtonText(R.string.btn_update_now)
                            .setNeutralButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList appList = new ArrayList();
                            if (updateInfo != null) {
                                appList.add(updateInfo);
                            } else {
                                appList.add(info);
                            }

                            AppManager.getInstance(activity).updateApps(appList);
                        }
                    });
                }

                // The dialog is handed to the activity as message 8 to show instead of being shown
                // here.
                activity.sendMessage(8, builder.create());
            }
        } else {
            this.downloadAppById(activity, info, info.getTotalSize(), runnable, null, null);
        }

    }

    public interface Callback {
        void execute();
    }

    public interface DeleteListener {
        void onDeleted(long id);
    }

    public interface IdCallback {
        void accept(long id);
    }

    public interface IdCallback2 {
        void onIdChanged(long id);
    }

    /**
     * Receives byte progress per id, changes to sets of ids, and whole-entry changes.
     */
    public interface ProgressListener {
        void onProgress(long id, long currentBytes, long totalBytes);

        void onIdsChanged(long[] ids);

        void onIdsStateChanged(long[] ids, int oldState, int newState);

        void onInfoChanged(DownloadInfo info);
    }

    /**
     * Receives the added-entry count with the entry to report, if any; initial is true only when
     * the count comes from a full cache load.
     */
    public interface StateListener {
        void onStateChanged(int count, DownloadInfo info, boolean initial);
    }

    /**
     * onTaskStarted and onTaskStopped follow the installed-flag changes made by applyCacheFlag and
     * finishCacheEntry.
     */
    public interface TaskListener {
        void onTaskStarted(long id);

        void onTaskStopped(long id);

        void onRemovedWithFlag(long id, boolean flag);
    }
}
