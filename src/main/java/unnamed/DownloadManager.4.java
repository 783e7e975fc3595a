/*
 * Coordinates app downloads: it decides where each APK is written, checks whether a matching APK
 * is already on disk, asks the server for a download URL when needed, and moves each DownloadInfo
 * through numbered states while saving them through getDownloadDao and notifying listeners. A
 * download normally enters through downloadByIdWithCallback, which runs resumePatchDownload after
 * a space check; that queues the entry, saves its state on a background worker and then calls
 * runDownload. runDownload is synchronized and takes one of three paths: finish at once when a
 * verified APK exists, prepare a fresh file when ping is true, or repair and resume the existing
 * file otherwise. Every path that gives up removes the id from the queue and calls isQueueReady so
 * waiting downloads can start. Paths that carry on start DaemonService with the app id unless the
 * state is 2, and showRootTip separately decides, on a background task, whether to offer
 * root-related dialogs.
 */
package unnamed;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.util.LongSparseArray;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.MarketBaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the in-memory download tables, locks and listener lists for the process, while
 * getDownloadDao and DownloadThreadDao hold the saved copies that the methods below update
 * alongside them.
 */
public class DownloadManager implements ImageLoader5.DownloadListener, PropertyCenter.PropertyListener, AppSettings.SettingsListener {
    static int instanceCount;
    private static DownloadManager instance;
    private List<DownloadInfo> downloadList = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    /**
     * runDownload checks membership here after a failed URL request in ping mode to decide whether
     * the entry is re-inserted and restarted or simply dropped from the queue.
     */
    private Set<DownloadInfo> activeDownloads = null;
    private Set<DownloadInfo> finishedDownloads = null;
    private Set<DownloadInfo> waitingDownloads = null;
    private Object queueLock = new Object();
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private LongSparseArray<ReentrantLock> downloadLocks = new LongSparseArray<>();
    private boolean enabled = true;
    private Set<Long> addedIds = new HashSet<>();
    private List<AppInfo> appListCache = new ArrayList<>();
    private Set<DownloadIdListener> downloadIdListeners = new HashSet<>();
    /**
     * Same value as the literal runDownload compares against: an app id below zero and above it
     * marks the market's own self-update entry.
     */
    private long reservedIdBound = -9223372032559808513L;
    private Context context;
    private Boolean cachedStorageFlag;
    private List<DownloadInfo> downloadSnapshot;
    private List<ProgressListener> progressListeners;
    private List<StateListener> stateListeners;
    private List<Long> pendingIds;
    private List<Long> deferredIds;
    private List<TaskListener> taskListeners;

    public interface DownloadIdListener {
        void onDownloadId(long id);
    }

    public interface StateListener {
        /**
         * The boolean tells listeners whether the state change is new; updateDownloadState callers
         * in this file pass it as the third argument.
         */
        void onStateChanged(int state, DownloadInfo downloadInfo, boolean changed);
    }

    public interface TaskListener {
        void onTaskChanged(long id);
    }

    public interface IdCallback2 {
        void onIdChanged(long id);
    }

    /**
     * onIdsChanged and onIdsStateChanged take arrays so one notification can cover several
     * downloads; callers here wrap a single app id in a one-element array.
     */
    public interface ProgressListener {
        void onProgress(long id, long current, long total);

        void onInfoChanged(DownloadInfo downloadInfo);

        void onIdsChanged(long[] ids);

        void onIdsStateChanged(long[] ids, int state, int extra);
    }

    public interface Callback {
        void execute();
    }

    /**
     * Returns at once for a null key or when root quick install is already on; all other checks,
     * including the root probe and preference reads, run later on TaskExecutor2, so this method
     * never blocks the caller and shows nothing synchronously.
     */
    public void showRootTip(final MarketBaseActivity activity, final boolean downloadNotificationSwitch, final String showRootKeys, final boolean showRootTip) {
        if (showRootKeys == null) {
            return;
        }
        if (AppSettings.getInstance(this.context).isRootQuickInstall()) {
            return;
        }
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                // Probed once per call and shared by every branch below, so each key sees the same
                // root result.
                boolean isRooted = DownloadManager.this.isRooted();
                AppPrefs2 prefs = AppPrefs2.getInstance(DownloadManager.this.context);
                Logger.debug("showRootkey:" + showRootKeys);
                if (showRootKeys.equals("SHOW_ROOT_DOWNLOAD")) {
                    // A forced self-update suppresses the download counter and both dialogs, so
                    // the prompt never competes with a mandatory update.
                    MarketUpdateInfo info = AppManager.getInstance(DownloadManager.this.context).getSelfUpdateInfo();
                    boolean forceUpdate = info != null && info.isForceUpdate();
                    // The download counter only grows when no notification switch, forced update
                    // or showRootTip flag is set; for example downloadByIdWithCallback passes
                    // showRootTip true for mode 1, so those downloads never add to it.
                    if (!downloadNotificationSwitch && !forceUpdate && !showRootTip) {
                        prefs.incrementDownloadNum();
                    }
                    if (isRooted) {
                        if (!downloadNotificationSwitch && !forceUpdate) {
                            // The first two tests repeat the enclosing condition; what actually
                            // chooses this branch is showRootTip being false and the stored
                            // preference allowing the tip for this key.
                            if (!downloadNotificationSwitch && !forceUpdate && !showRootTip && prefs.isRootShown(showRootKeys)) {
                                DownloadManager.this.showRootTipDialog(activity);
                            } else if (DeviceUtils.isSupported() && !downloadNotificationSwitch && !AppSessionState.mAssistAutoInstallSwitchOn
                                    && AppPrefs.getInstance(DownloadManager.this.context).isAutoInstallServerSwitch() && !forceUpdate) {
                                DownloadManager.this.showRootBootDialog(activity);
                            }
                        }
                    } else if (DeviceUtils.isSupported() && !downloadNotificationSwitch && !AppSessionState.mAssistAutoInstallSwitchOn
                            && AppPrefs.getInstance(DownloadManager.this.context).isAutoInstallServerSwitch() && !forceUpdate) {
                        DownloadManager.this.showRootBootDialog(activity);
                    }
                } else if (showRootKeys.equals("SHOW_ROOT_CLEAR_CACHE")) {
                    // For clear-cache the counter is incremented after every qualifying call,
                    // whether or not the preference lets the dialog appear this time.
                    if (isRooted && !showRootTip) {
                        if (prefs.isRootShown(showRootKeys)) {
                            DownloadManager.this.showRootTipDialog(activity);
                        }
                        prefs.incrementClearCacheNum();
                    }
                } else if (showRootKeys.equals("SHOW_ROOT_ONE_BUTTON_UPDATE")) {
                    // Same pattern as clear-cache, with its own counter.
                    if (isRooted && !showRootTip) {
                        if (prefs.isRootShown(showRootKeys)) {
                            DownloadManager.this.showRootTipDialog(activity);
                        }
                        prefs.incrementOneButtonUpdateNum();
                    }
                } else if (showRootKeys.equals("SHOW_ROOT_BOOT") && isRooted && !showRootTip) {
                    DownloadManager.this.showRootTipDialog(activity);
                }
            }
        });
    }

    /**
     * Mode 6 short-circuits to 200 with no network call. Otherwise it reports the download's
     * fields to the server through a MultipartUrlRequest and returns the status from send, so
     * callers compare the result against HTTP codes such as 200.
     */
    public int requestStatus(DownloadInfo dInfo, boolean silentMode, boolean ping) {
        if (dInfo.getDownloadMode() == 6) {
            return 200;
        }
        // Quick install is only consulted for silent, non-ping requests; in every other case it is
        // sent as false.
        boolean quickInstall = silentMode && !ping ? AppSettings.getInstance(this.context).isRootQuickInstall() : false;
        MultipartUrlRequest multipartRequest = new MultipartUrlRequest(this.context, dInfo.getHomeUrl(), quickInstall);
        multipartRequest.setCacheDir(dInfo.getCacheDir());
        // Booleans travel to the server as 0 or 1, so installed is 1 only when this exact package
        // and version code are present on the device.
        int installed = AppManager.getInstance(this.context).isInstalled(dInfo.getPkgName(), dInfo.getVersionCodeValue()) ? 1 : 0;
        multipartRequest.setParams(Long.valueOf(dInfo.getFileSizeAlt()), dInfo.getPkgName(), Long.valueOf(dInfo.getExpectedSize()), dInfo.getFileUrl(),
                Integer.valueOf(dInfo.getDownloadMode()), Integer.valueOf(dInfo.getState()), Integer.valueOf(installed),
                Integer.valueOf(dInfo.getErrorCodeSub()), Integer.valueOf(dInfo.getQueuePos()), Integer.valueOf(dInfo.getWeight()),
                Integer.valueOf(dInfo.getSpeedLimit()), Integer.valueOf(dInfo.getPartnerId() > 0 ? 1 : 0),
                Long.valueOf(dInfo.getDownloadedBytes()), dInfo.getSavePath(), dInfo.getExtra(), Boolean.valueOf(dInfo.isCancelled()),
                dInfo.getMd5Value(), dInfo.getPageUrl(), Integer.valueOf(ping ? 1 : 0), Integer.valueOf(silentMode ? 1 : 0),
                Long.valueOf(dInfo.getAppId()), Integer.valueOf(dInfo.isForced() ? 1 : 0)).setDownloadInfo(dInfo);
        return multipartRequest.send();
    }

    /**
     * synchronized on the manager, so two preparations never interleave and the queue, DAO rows
     * and listener notifications for one entry are finished before another starts. The tracker is
     * stopped first and only restarted by isQueueReady on the exit paths that call it.
     */
    private synchronized void runDownload(DownloadInfo dInfo, boolean ping, boolean thirdSession) {
        DownloadTracker.getInstance(this.context).stop();
        // Start modes 1 and 2 bypass the on-disk shortcut, so those entries are always queued and
        // downloaded again even if a matching APK exists.
        if (isApkAvailable(dInfo) && dInfo.getStartMode() != 1 && dInfo.getStartMode() != 2) {
            // The apk is already on disk: mark it as downloaded
            if (getDownloadDao().updateColumns("aid=" + dInfo.getAppId(), new String[]{"download_state", "apk_path"},
                    new Object[]{Integer.valueOf(5), dInfo.getDownloadUrl()}) >= 1) {
                // Listeners are told about state 5 only when at least one row matched the app id,
                // so memory and listeners never get ahead of the database.
                updateDownloadState(dInfo, 5, true, true);
                notifyIdsChanged(new long[]{dInfo.getAppId()}, 5);
            }
            SilentDownloadManager.getInstance(this.context).handleDownloadState(dInfo, ping, false);
            removeFromQueue(dInfo.getAppId());
            isQueueReady();
            onAlreadyDownloaded(dInfo);
        } else if (ping) {
            if (ensureApkPath(dInfo)) {
                if (dInfo.getDownloadMode() != 5) {
                    // Ids strictly between the reserved bound and zero belong to the market's own
                    // update; if the URL is blank the update info is refreshed and its URL copied
                    // in, else the stored URL is kept.
                    if (dInfo.getAppId() < 0L && dInfo.getAppId() > -9223372032559808513L) {
                        if (this.context.getPackageName().equals(dInfo.getPkgName())) {
                            AppLog.log("download market app! url " + dInfo.getFileUrl());
                            if (StringUtils.isBlank(dInfo.getFileUrl())) {
                                AppManager.getInstance(this.context).refreshState(false);
                                MarketUpdateInfo updateInfo = AppManager.getInstance(this.context).findUpdateInfo(null, null, dInfo.isDeltaMode());
                                if (updateInfo != null) {
                                    dInfo.setFileUrl(updateInfo.getFileUrl());
                                }
                                AppLog.log("Reget market update info, url " + dInfo.getFileUrl());
                            }
                        }
                    } else if (dInfo.getDownloadMode() != 6) {
                        // Grouped as (weight is neither 0 nor 8) or (not a third session, a
                        // non-blank URL and no flag 4). Example: weight 3 takes the silent path;
                        // weight 0 with URL "u", thirdSession false and no flag 4 also does;
                        // weight 0 with a blank URL falls through to the server request below.
                        if (dInfo.getWeight() != 0 && dInfo.getWeight() != 8
                                || !thirdSession && !StringUtils.isBlank(dInfo.getFileUrl()) && !dInfo.hasFlag4()) {
                            dInfo.setScanning(AppManager.getInstance(this.context).isInstalled(dInfo.getPkgName(), dInfo.getVersionCodeValue()));
                            SilentDownloadManager.getInstance(this.context).handleDownloadState(dInfo, ping, false);
                        } else {
                            int installed = AppManager.getInstance(this.context).isInstalled(dInfo.getPkgName(), dInfo.getVersionCodeValue()) ? 1 : 0;
                            dInfo.setScanning(installed != 0);
                            boolean quickInstall = ping ? AppSettings.getInstance(this.context).isRootQuickInstall() : false;
                            DownloadRequestProtocol downloadRequestProtocol = new DownloadRequestProtocol(this.context, dInfo.getHomeUrl(), false, quickInstall);
                            downloadRequestProtocol.setCacheDir(dInfo.getCacheDir());
                            InstalledAppInfo iInfo = AppPrefs.getInstance(this.context).isDeltaBlacklisted(dInfo.getAppId())
                                    ? AppManager.getInstance(this.context).getInstalledInfo(dInfo.getPkgName()) : null;
                            // The status is an HTTP-like code from send; only 200 lets the
                            // preparation continue to queueing below.
                            int status = downloadRequestProtocol.setParams(dInfo, Integer.valueOf(installed), iInfo, Integer.valueOf(dInfo.getState()),
                                    Boolean.valueOf(dInfo.hasFlag4()), Integer.valueOf(dInfo.getPriorityLevel()), Integer.valueOf(dInfo.getDownloadMode()),
                                    Integer.valueOf(dInfo.getErrorCodeSub()), Integer.valueOf(dInfo.getQueuePos()),
                                    Integer.valueOf(dInfo.isSelected() ? 1 : 0), Integer.valueOf(dInfo.getSpeedLimit()),
                                    Integer.valueOf(dInfo.getPartnerId() > 0 ? 1 : 0), Long.valueOf(dInfo.getDownloadedBytes()),
                                    dInfo.getSavePath(), dInfo.getExtra()).setDownloadInfo(dInfo).send();
                            // A failed request clears the URL first so a later retry asks the
                            // server again instead of reusing a stale link.
                            if (status != 200) {
                                dInfo.setFileUrl("");
                                dInfo.setDownloadState(4);
                                if (getDownloadDao().updateUrlAndApk(dInfo, true) >= 1) {
                                    updateDownloadState(dInfo, 4, true, true);
                                    notifyIdsChanged(new long[]{dInfo.getAppId()}, 4);
                                }
                                // 404 and 410 are treated as the app being gone and delete every
                                // trace of it; any other code keeps the record and, if it is still
                                // active, saves it again and restarts it.
                                if (status != 410 && status != 404) {
                                    MarketApplication.getInstance().showMessage(2131559220, 1);
                                    dInfo.addErrorInfo(status, "ReqDonwload protocol returned error code  in method prepareDownload!",
                                            "", NetworkMonitor.getInstance(this.context).getNetType(), 2);
                                    if (activeDownloads.contains(dInfo)) {
                                        if (getDownloadDao().insertDownload(dInfo) >= 0L) {
                                            restartTask(dInfo, true, true);
                                            notifyAdded(dInfo);
                                        } else {
                                            removeFromQueue(dInfo.getAppId());
                                        }
                                    }
                                } else {
                                    MarketApplication.getInstance()
                                            .showToastSafe(MarketApplication.getInstance().getResources()
                                            .getString(2131559667, dInfo.getAppName()), 0);
                                    dInfo.addErrorInfo(status, this.context.getString(2131559667), dInfo.getAppName(),
                                            NetworkMonitor.getInstance(this.context).getNetType(), 0);
                                    getDownloadDao().deleteWhere("aid=" + dInfo.getAppId());
                                    DownloadThreadDao.getInstance(this.context).deleteByAid(dInfo.getAppId());
                                    removeDownloadRecord(dInfo, true);
                                    deleteApkByPath(dInfo.getDownloadUrl());
                                    notifyIdsRemoved(new long[]{dInfo.getAppId()});
                                }
                                // Every failure exit drops the id from the queue and calls
                                // isQueueReady so the next waiting download can start and the
                                // tracker resumes.
                                removeFromQueue(dInfo.getAppId());
                                refreshDownloadState(dInfo, false);
                                isQueueReady();
                                return;
                            }
                        }
                    }
                }
                // addToQueue returning 0 means the entry was not admitted and nothing more is
                // done; 1 gives state 1 and any other value state 2, which also stops the
                // DaemonService start below.
                if (dInfo.getStartMode() == 1 || dInfo.getStartMode() == 2) {
                    int queueResult = addToQueue(dInfo.getAppId(), dInfo.getDownloadMode() == 0 || dInfo.getDownloadMode() == 5, dInfo.getDownloadMode());
                    if (queueResult == 0) {
                        return;
                    }
                    if (queueResult != 1) {
                        dInfo.setDownloadState(2);
                    } else {
                        dInfo.setDownloadState(1);
                    }
                    resetDownloadState(dInfo, false);
                    // insertDownload returning a negative row id is taken as failure, and the id
                    // is then taken back out of the queue so it does not block other downloads.
                    if (getDownloadDao().insertDownload(dInfo) >= 0L) {
                        restartTask(dInfo, true, true);
                        notifyAdded(dInfo);
                    } else {
                        removeFromQueue(dInfo.getAppId());
                    }
                }
                // Saves the URL and APK path chosen above even when the start mode skipped
                // queueing.
                getDownloadDao().updateUrlAndApk(dInfo, false);
                if (dInfo.getDownloadState() != 2) {
                    AppManager.getInstance(this.context).refreshState(false, true);
                    Intent intent = new Intent(this.context, DaemonService.class);
                    intent.putExtra("EXTRA_DOWNLOAD_APP_ID", dInfo.getAppId());
                    ServiceStarter.start(intent, this.context);
                }
            } else {
                // Reached when no APK file could be created in either location, so the download is
                // failed with state 4 before any network work.
                dInfo.setDownloadState(4);
                if (getDownloadDao().updatePartial(dInfo, true) >= 1) {
                    updateDownloadState(dInfo, 4, true, true);
                    notifyIdsChanged(new long[]{dInfo.getAppId()}, 4);
                }
                MarketBaseActivity.showCurrentMessage(2131559631, 1);
                dInfo.addErrorInfo(this.context.getString(2131559631), NetworkMonitor.getInstance(this.context).getNetType());
                removeFromQueue(dInfo.getAppId());
                refreshDownloadState(dInfo, false);
                isQueueReady();
            }
        } else {
            // Resume path: the existing partial file is checked and the server is only asked again
            // when the URL is missing.
            String oldPath = dInfo.getDownloadUrl();
            boolean pathChanged;
            // A missing file makes the saved progress meaningless, so size and completed bytes are
            // zeroed and thread rows deleted before a new file is made.
            if (!FileUtil.exists(oldPath)) {
                resetDownloadFields(dInfo, false);
                AppLog.log("Apk " + dInfo.getDownloadUrl() + " not found, reset download!");
                if (!ensureApkPath(dInfo)) {
                    dInfo.setDownloadState(4);
                    if (getDownloadDao().updatePartial(dInfo, true) >= 1) {
                        DownloadThreadDao.getInstance(this.context).deleteByAid(dInfo.getAppId());
                        updateDownloadState(dInfo, 4, true, true);
                        notifyIdsChanged(new long[]{dInfo.getAppId()}, 4);
                    }
                    MarketBaseActivity.showCurrentMessage(2131559631, 1);
                    dInfo.addErrorInfo(this.context.getString(2131559631), NetworkMonitor.getInstance(this.context).getNetType());
                    removeFromQueue(dInfo.getAppId());
                    refreshDownloadState(dInfo, false);
                    isQueueReady();
                    return;
                }
                // pathChanged records whether ensureApkPath moved the file, which later picks the
                // DAO update that also rewrites the APK path.
                pathChanged = !dInfo.getDownloadUrl().equals(oldPath);
                getDownloadDao().updatePartial(dInfo, false);
                DownloadThreadDao.getInstance(this.context).deleteByAid(dInfo.getAppId());
            } else {
                pathChanged = false;
            }
            AppLog.log(dInfo.getAppName() + " prepareDownload dInfo.getPartnerId() " + dInfo.getWeight() + ", dInfo.getIntegrateUrl() "
                    + dInfo.getFileUrl());
            boolean needUpdate;
            // Only weight 0 entries with no URL need work here; any other entry resumes with its
            // stored URL and needUpdate false.
            if (dInfo.getWeight() == 0 && StringUtils.isBlank(dInfo.getFileUrl())) {
                // The opposite of the self-update range test: any id at or above zero, or at or
                // below the reserved bound, asks the server for a URL.
                if (dInfo.getAppId() >= 0L || dInfo.getAppId() <= -9223372032559808513L) {
                    int installed = AppManager.getInstance(this.context).isInstalled(dInfo.getPkgName(), dInfo.getVersionCodeValue()) ? 1 : 0;
                    boolean quickInstall = AppSettings.getInstance(this.context).isRootQuickInstall();
                    DownloadRequestProtocol downloadRequestProtocol = new DownloadRequestProtocol(this.context, dInfo.getHomeUrl(), false, quickInstall);
                    downloadRequestProtocol.setCacheDir(dInfo.getCacheDir());
                    InstalledAppInfo iInfo = AppPrefs.getInstance(this.context).isDeltaBlacklisted(dInfo.getAppId())
                            ? AppManager.getInstance(this.context).getInstalledInfo(dInfo.getPkgName()) : null;
                    // Unlike the ping path, the four speed, partner, byte-count and save-path
                    // parameters are sent as null.
                    int status = downloadRequestProtocol.setParams(dInfo, Integer.valueOf(installed), iInfo, Integer.valueOf(dInfo.getState()),
                            Boolean.valueOf(dInfo.hasFlag4()), Integer.valueOf(dInfo.getPriorityLevel()), Integer.valueOf(dInfo.getDownloadMode()),
                            Integer.valueOf(dInfo.getErrorCodeSub()), Integer.valueOf(dInfo.getQueuePos()), Integer.valueOf(dInfo.isSelected() ? 1 : 0),
                            null, null, null, null, dInfo.getExtra()).setDownloadInfo(dInfo).send();
                    if (status != 200) {
                        resetDownloadFields(dInfo, true);
                        dInfo.setDownloadState(4);
                        // Rows are rewritten with the APK path only when it changed; otherwise the
                        // full-field update is used.
                        if ((pathChanged ? getDownloadDao().updateUrlAndApk(dInfo, true) : getDownloadDao().updateFull(dInfo, true)) >= 1) {
                            DownloadThreadDao.getInstance(this.context).deleteByAid(dInfo.getAppId());
                            updateDownloadState(dInfo, 4, true, true);
                            notifyIdsChanged(new long[]{dInfo.getAppId()}, 4);
                        }
                        // Non-404/410 failures here only record the error; unlike the ping path,
                        // the entry is not re-inserted or restarted.
                        if (status != 410 && status != 404) {
                            if (MarketApplication.getInstance() != null) {
                                MarketApplication.getInstance().showMessage(2131559220, 1);
                            }
                            dInfo.addErrorInfo(this.context.getString(2131559220), NetworkMonitor.getInstance(this.context).getNetType());
                        } else {
                            MarketApplication.getInstance()
                                    .showToastSafe(MarketApplication.getInstance().getResources().getString(2131559667, dInfo.getAppName()),
                                    0);
                            dInfo.addErrorInfo(status, this.context.getString(2131559667), "", NetworkMonitor.getInstance(this.context).getNetType(), 0);
                            getDownloadDao().deleteWhere("aid=" + dInfo.getAppId());
                            DownloadThreadDao.getInstance(this.context).deleteByAid(dInfo.getAppId());
                            removeDownloadRecord(dInfo, true);
                            deleteApkByPath(dInfo.getDownloadUrl());
                            notifyIdsRemoved(new long[]{dInfo.getAppId()});
                        }
                        removeFromQueue(dInfo.getAppId());
                        refreshDownloadState(dInfo, false);
                        isQueueReady();
                        return;
                    }
                    // A successful request means dInfo now carries server data that must be saved,
                    // hence needUpdate.
                    needUpdate = true;
                } else if (this.context.getPackageName().equals(dInfo.getPkgName())) {
                    MarketUpdateInfo updateInfo = AppManager.getInstance(this.context).findUpdateInfo(null, null, dInfo.isDeltaMode());
                    if (updateInfo != null) {
                        dInfo.setFileUrl(updateInfo.getFileUrl());
                        needUpdate = true;
                    } else {
                        needUpdate = false;
                    }
                    AppLog.log("Reget market update info on retry, url " + dInfo.getFileUrl());
                } else {
                    needUpdate = false;
                }
            } else {
                needUpdate = false;
            }
            // A pending redirect is handed to the silent handler once and then cleared, and the
            // cleared state forces a save so it is not repeated on the next run.
            if (dInfo.needsRedirect()) {
                if (!StringUtils.isBlank(dInfo.getRedirectTarget())) {
                    AdStatistics.getInstance().reportDownloaded(dInfo);
                }
                SilentDownloadManager.getInstance(this.context).handleDownloadState(dInfo, ping, true);
                dInfo.clearRedirect();
                needUpdate = true;
            }
            // Picks the narrowest DAO write that still covers what changed: URL and APK, full
            // fields, partial fields, or nothing.
            if (needUpdate) {
                if (pathChanged) {
                    getDownloadDao().updateUrlAndApk(dInfo, false);
                } else {
                    getDownloadDao().updateFull(dInfo, false);
                }
            } else if (pathChanged) {
                getDownloadDao().updatePartial(dInfo, false);
            }
            if (dInfo.getPushType() == 1) {
                InstallPageManager.getInstance(this.context).addPreDownload(dInfo);
            }
            AppManager.getInstance(this.context).refreshState(false, true);
            if (dInfo.getDownloadState() != 2) {
                Intent intent = new Intent(this.context, DaemonService.class);
                intent.putExtra("EXTRA_DOWNLOAD_APP_ID", dInfo.getAppId());
                ServiceStarter.start(intent, this.context);
            }
        }
    }

    /**
     * Zeroes size and completed bytes; URLs and delta mode are cleared only when resetUrls is
     * true, weight is 0 and the mode is not 5, so partner-weighted and mode 5 entries keep their
     * links.
     */
    private void resetDownloadFields(DownloadInfo dInfo, boolean resetUrls) {
        dInfo.setAppSize(0L);
        dInfo.setCompletedBytes(0L);
        if (resetUrls && dInfo.getWeight() == 0 && dInfo.getDownloadMode() != 5) {
            dInfo.setFileUrl("");
            dInfo.setRedirectUrl("");
            dInfo.setDeltaMode(false);
        }
    }

    /**
     * Same as resetDownloadFields with resetUrls true but without the weight test, so any entry
     * outside mode 5 loses its URLs.
     */
    private void clearDownloadFields(DownloadInfo dInfo) {
        dInfo.setAppSize(0L);
        dInfo.setCompletedBytes(0L);
        if (dInfo.getDownloadMode() != 5) {
            dInfo.setFileUrl("");
            dInfo.setRedirectUrl("");
            dInfo.setDeltaMode(false);
        }
    }

    /**
     * Looks up the stored DownloadInfo by id, so mode-specific naming follows the saved record
     * rather than the arguments; ignoreExisting is always false here.
     */
    private String buildApkPath(String appName, String versionName, long appId, String pkgName, long fileSize) {
        return resolveApkPath(this.context, getDownloadById(appId), appName, versionName, appId, pkgName, fileSize, false);
    }

    private String buildApkPathWithFlag(String appName, String versionName, long appId, String pkgName, long fileSize, boolean ignoreExisting) {
        return resolveApkPath(this.context, getDownloadById(appId), appName, versionName, appId, pkgName, fileSize, ignoreExisting);
    }

    /**
     * Picks the target file path from the download mode. Mode 5 uses the package name for both
     * name arguments; a null appName falls back to resolveOldApkPath; modes 0 and 4 use a
     * directory plus the package name's hashCode; anything else uses the cleaned app and version
     * names. ignoreExisting true switches to the fixed getApkPath or internal cache directory
     * instead of a chosen location.
     */
    public static String resolveApkPath(Context context, DownloadInfo dInfo, String appName, String versionName, long appId, String pkgName, long fileSize,
            boolean ignoreExisting) {
        if (dInfo != null && dInfo.getDownloadMode() == 5) {
            return ignoreExisting ? StorageDirs.getApkPath(context, dInfo.getPkgName(), dInfo.getAppId())
                    : StorageDirs.chooseApkPath(context, dInfo.getExpectedSize(), dInfo.getPkgName(), dInfo.getPkgName(), null, dInfo.getAppId());
        }
        if (appName == null) {
            return resolveOldApkPath(context, dInfo, ignoreExisting);
        }
        // Strip characters that are not allowed in file names
        String safeName = appName.replace("*", "").replace("/", "").replace("%", "").replace("\\", "").replace("\"", "")
                .replace(":", "_").replace("?", "").replace("|", "").replace("<", "").replace(">", "")
                .replace("\u3000", " ");
        String safeVersion = versionName == null ? ""
                : versionName.replace("*", "").replace("/", "").replace("%", "").replace("\\", "").replace("\"", "")
                .replace(":", "_").replace("?", "").replace("|", "").replace("<", "").replace(">", "")
                .replace("\u3000", " ");
        if (dInfo != null && dInfo.getDownloadMode() == 0) {
            String dirPath;
            if (ignoreExisting) {
                dirPath = StorageDirs.getInternalCacheDir(context);
            } else {
                // Mode 0 files go to the skin directory with a ".theme" suffix; hashCode can be
                // negative, giving a name such as "-1234.theme".
                dirPath = StorageDirs.getSkinDirectory(context);
            }
            File dir = new File(dirPath);
            // A directory that cannot be made is only reported; the path is still returned and the
            // later file creation will fail instead.
            if (!dir.exists() && !dir.mkdirs()) {
                StorageDirs.reportCreateDirFailure(context, dirPath);
            }
            String fileName = dInfo.getPkgName().hashCode() + ".theme";
            // The file name is concatenated to dirPath directly with no separator added.
            return dirPath + fileName;
        }
        if (dInfo != null && dInfo.getDownloadMode() == 4) {
            String dirPath;
            if (ignoreExisting) {
                dirPath = StorageDirs.getInternalCacheDir(context);
            } else {
                dirPath = StorageDirs.getDownloadDirectoryOrCache(context);
            }
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                StorageDirs.reportCreateDirFailure(context, dirPath);
            }
            // Mode 4 uses the bare hashCode with no extension, and the normal location comes from
            // getDownloadDirectoryOrCache.
            String fileName = "" + dInfo.getPkgName().hashCode();
            return dirPath + fileName;
        }
        if (ignoreExisting) {
            return StorageDirs.getApkPath(context, pkgName, appId);
        }
        return StorageDirs.chooseApkPath(context, fileSize, safeName, pkgName, safeVersion, appId);
    }

    // True when no storage volume has more than the given number of bytes free
    private boolean isStorageInsufficient(long fileSize) {
        // Returns true only when each of the first two volume paths is null or has no more than
        // fileSize bytes free; a single volume with room makes it false.
        String[] storagePaths = StorageDirs.getStorageVolumePaths(this.context.getSystemService("storage"));
        long firstFree = StorageUtil.getFreeSpace(storagePaths[0]);
        return (StorageUtil.getFreeSpace(storagePaths[1]) <= fileSize || storagePaths[1] == null) && (firstFree <= fileSize || storagePaths[0] == null);
    }

    /**
     * Only mode 1 entries have an old-style path; every other mode, or a null dInfo, yields null,
     * which callers treat as not found.
     */
    public static String resolveOldApkPath(Context context, DownloadInfo dInfo, boolean ignoreExisting) {
        if (dInfo != null && dInfo.getDownloadMode() == 1) {
            String oldApkPath;
            if (ignoreExisting) {
                oldApkPath = StorageDirs.getApkPath(context, dInfo.getPkgName(), dInfo.getAppId());
            } else {
                oldApkPath = StorageDirs.chooseApkPath(context, dInfo.getExpectedSize(), dInfo.getPkgName(), dInfo.getPkgName(), null, dInfo.getAppId());
            }
            AppLog.log("apk path(old) " + oldApkPath);
            return oldApkPath;
        }
        return null;
    }

    /**
     * The .go file is the in-progress download; example: "/d/app.apk" becomes "/d/app.apk.go".
     * makeApkFile creates it and deleteApkByPath removes it with the final file.
     */
    public String appendGoSuffix(String path) {
        return path + ".go";
    }

    /**
     * Stores the .go path in dInfo before trying to create it, so even on failure the entry points
     * at the attempted path. Any old file at that path is deleted first so createNewFile starts
     * empty and returns true; an exception returns false after logging.
     */
    private boolean makeApkFile(DownloadInfo dInfo, boolean ignoreExisting) {
        String apkPath = appendGoSuffix(buildApkPathWithFlag(dInfo.getAppName(), dInfo.getVersionNameText(), dInfo.getAppId(), dInfo.getPkgName(),
                dInfo.getExpectedSize(), ignoreExisting));
        dInfo.setDownloadUrl(apkPath);
        boolean success;
        try {
            AppLog.log("make apk path " + apkPath);
            File apkFile = new File(apkPath);
            apkFile.delete();
            success = apkFile.createNewFile();
            if (!success) {
                StorageDirs.reportCreateDirFailure(this.context, apkPath);
            }
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
        AppLog.log("apk path " + apkPath + ", res " + success + "," + FileUtil.exists(apkPath));
        return success;
    }

    private boolean ensureApkPath(DownloadInfo dInfo) {
        boolean success = makeApkFile(dInfo, false);
        // Tries the normal location first; only when that fails and the attempt was not already
        // inside the cache directory does it retry with ignoreExisting true.
        return !success && !StorageDirs.isInCacheDir(this.context, dInfo.getDownloadUrl()) ? makeApkFile(dInfo, true) : success;
    }

    private boolean isApkAvailable(DownloadInfo dInfo) {
        return isApkFound(dInfo, (String) null);
    }

    /**
     * Clears the cancelled flag first, since matchApkFile sets it back to true on a match. A file
     * counts only if it exists, is a regular file, has exactly the expected byte count and passes
     * the package check; the old-style path is tried second and only exists for mode 1.
     */
    public boolean isApkFound(DownloadInfo dInfo, String apkPath) {
        if (dInfo != null) {
            dInfo.setCancelled(false);
            long expectedSize = dInfo.getExpectedSize();
            if (apkPath == null) {
                apkPath = buildApkPath(dInfo.getAppName(), dInfo.getVersionNameText(), dInfo.getAppId(), dInfo.getPkgName(), dInfo.getExpectedSize());
            }
            if (apkPath == null) {
                return false;
            }
            File apkFile = new File(apkPath);
            AppLog.log("Finding " + apkPath + "[" + expectedSize + "B]");
            if (apkFile.exists() && apkFile.isFile() && apkFile.length() == expectedSize) {
                return matchApkFile(dInfo, apkPath);
            }
            String oldApkPath = resolveOldApkPath(this.context, dInfo, false);
            if (oldApkPath == null) {
                return false;
            }
            File oldApkFile = new File(oldApkPath);
            AppLog.log("Finding(old) " + oldApkPath + "[" + expectedSize + "B]");
            if (oldApkFile.exists() && oldApkFile.isFile() && oldApkFile.length() == expectedSize) {
                return matchApkFile(dInfo, oldApkPath);
            }
        }
        AppLog.log("Apk not downloaded yet.");
        return false;
    }

    /**
     * Reads the archive's manifest and needs the same package name and version code; the version
     * name is compared only when dInfo has one. On a match the flag is set and the download URL is
     * pointed at the verified file.
     */
    private boolean matchApkFile(DownloadInfo dInfo, String apkPath) {
        PackageInfo packageInfo = this.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null && dInfo.getPkgName() != null && dInfo.getPkgName().equals(packageInfo.packageName)
                && dInfo.getVersionCodeValue() == packageInfo.versionCode
                && (StringUtils.isBlank(dInfo.getVersionNameText()) || dInfo.getVersionNameText().equals(packageInfo.versionName))) {
            AppLog.log("Apk already downloaded on " + apkPath);
            dInfo.setCancelled(true);
            dInfo.setDownloadUrl(apkPath);
            return true;
        }
        return false;
    }

    /**
     * Returns true if either the final file or its .go companion was deleted; the image cache
     * entry is dropped only when the final file itself was removed.
     */
    public boolean deleteApkByPath(String apkPath) {
        boolean success = false;
        if (apkPath != null) {
            success = false | FileUtil.delete(apkPath);
            if (success) {
                ImageLoader5.getInstance(this.context).removeCache(apkPath);
            }
        }
        String goPath = appendGoSuffix(apkPath);
        return goPath != null ? success | FileUtil.delete(goPath) : success;
    }

    /**
     * Only entries passing isDownloadStartable in state 4 or 10 are resumed. The state is set in
     * memory at once, then the DAO write and runDownload run on BackgroundWorker keyed by app id,
     * so this returns true before any of that work happens.
     */
    private boolean resumePatchDownload(final DownloadInfo dInfo) {
        if (dInfo != null && isDownloadStartable(dInfo)) {
            int currentState = dInfo.getDownloadState();
            if (4 != currentState && 10 != currentState) {
                return false;
            }
            int queueResult = addToQueue(dInfo.getAppId(), dInfo.getDownloadMode() == 0 || dInfo.getDownloadMode() == 5, dInfo.getDownloadMode());
            if (queueResult == 0) {
                return false;
            }
            int state;
            if (queueResult == 1) {
                state = 1;
            } else {
                state = 2;
            }
            updateDownloadState(dInfo, state, true, false);
            final int finalState = state;
            BackgroundWorker.post(new Runnable() {
                @Override
                public void run() {
                    // Both writes complete before runDownload so a restart reads the new state;
                    // the analysis column joins four values with semicolons, for example cache dir
                    // "A", state 3, priority 1 and error 0 give "A;3;1;0".
                    int count = DownloadManager.this.getDownloadDao().updateIntFieldArgs("download_state", finalState, "aid",
                            new Object[]{Long.valueOf(dInfo.getAppId())});
                    DownloadManager.this.getDownloadDao()
                            .updateFieldArgs("analysis", dInfo.getCacheDir() + ";" + dInfo.getState() + ";" + dInfo.getPriorityLevel() + ";"
                            + dInfo.getErrorCodeSub(), "aid", new Object[]{Long.valueOf(dInfo.getAppId())});
                    // A count of zero still counts as success here; only a negative result takes
                    // the id back out of the queue.
                    if (count >= 0) {
                        DownloadManager.this.updateDownloadState(dInfo, finalState, true, true);
                        DownloadManager.this.notifyIdsChanged(new long[]{dInfo.getAppId()}, finalState);
                        // ping false sends the entry down runDownload's resume branch, which
                        // reuses or repairs the existing file.
                        DownloadManager.this.runDownload(dInfo, false, false);
                    } else {
                        DownloadManager.this.removeFromQueue(dInfo.getAppId());
                    }
                }
            }, dInfo.getAppId());
            return true;
        }
        return false;
    }

    public void downloadFromId(MarketBaseActivity activity, long appId) {
        downloadByIdWithCallback(activity, appId, null, null);
    }

    /**
     * A non-blank cooperation value from the activity replaces the extra field; otherwise the
     * existing extra is kept. The runnable re-reads the entry by id when it runs, so it works on
     * whatever record is current at that moment.
     */
    public void downloadByIdWithCallback(final MarketBaseActivity activity, final long appId, final IdCallback2 callback, final TextHolder postDataHolder) {
        final DownloadInfo dInfo = getDownloadById(appId);
        if (dInfo == null) {
            return;
        }
        if (activity != null) {
            String cooperation = activity.getCooperation();
            dInfo.setExtra(StringUtils.isBlank(cooperation) ? dInfo.getExtra() : cooperation);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onIdChanged(appId);
                }
                DownloadInfo currentInfo = DownloadManager.this.getDownloadById(appId);
                if (postDataHolder != null) {
                    currentInfo.setPostData(postDataHolder.getText());
                }
                DownloadManager.this.resumePatchDownload(currentInfo);
                if (dInfo != null && dInfo.getDownloadMode() == 1) {
                    DownloadManager.this.showRootTip(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                }
            }
        };
        // The cache dir is set before either route so resumePatchDownload and the request
        // protocols send the current path.
        dInfo.setCacheDir(PathTracker.getPath());
        // Mode 5 skips the space check and runs the runnable on the calling thread; every other
        // mode only runs it once downloadAfterSpaceCheck decides to proceed.
        if (dInfo.getDownloadMode() == 5) {
            runnable.run();
            return;
        }
        downloadAfterSpaceCheck(activity, dInfo, dInfo.getRemainingTime(), runnable, null, null);
    }

    /**
     * Asks startWaitingDownloads to start one download; any result other than 1 counts as not
     * ready and restarts the tracker that runDownload stopped.
     */
    private boolean isQueueReady() {
        boolean ready = true;
        if (startWaitingDownloads(1) != 1) {
            ready = false;
        }
        if (!ready) {
            DownloadTracker.getInstance(this.context).start();
        }
        return ready;
    }
}
