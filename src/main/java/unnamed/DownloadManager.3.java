/*
 * Drives app and plain-URL downloads through the store's download queue, from confirmation to
 * starting, pausing and queueing suspended tasks. Requests enter through startAppDownload,
 * addDownloadUrl*, addDownloadWithListener, downloadWithCallback or the batch confirmer. They
 * become DownloadInfo records, which are prepared in memory on the calling thread and then
 * persisted and registered on a background worker keyed by task id. Paused work follows the same
 * two-phase pattern: the in-memory state changes first, and the stored row is updated afterwards.
 * A second state change and a broadcast follow only when that update succeeds. Root detection and
 * a root-tip dialog sit beside the download paths and are shown after some downloads start.
 */
package unnamed;

import android.widget.Toast;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LongSparseArray;

import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketRootTipDialog;
import com.priravan.market.ui.ShortCutActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself as a callback for image loading, download threads and settings changes, so
 * those components call back into this manager.
 */
public class DownloadManager implements ImageLoader5.Callback, DownloadThread2.Callback, AppSettings.SettingsListener {

    static int instanceCount;
    private static DownloadManager instance;
    private Context context;
    private List<DownloadInfo> downloadList = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByKey = null;
    private Set<DownloadInfo> pendingDownloads = null;
    private Set<DownloadInfo> activeDownloads = null;
    private Set<DownloadInfo> finishedDownloads = null;
    private List<DownloadInfo> bookshelfCache = null;
    private List<ProgressListener> progressListeners = null;
    private List<StateListener> stateListeners = null;
    private List<DeleteListener> deleteListeners = null;
    private Object lock = new Object();
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Guards the batch confirmation flow: every outcome of confirmBatchUpdate, whether started,
     * queued, declined or cancelled, resets it to false.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    /**
     * Holds one reentrant lock per download id, keyed by the long id without boxing.
     */
    private LongSparseArray<ReentrantLock> downloadLocks = new LongSparseArray<ReentrantLock>();
    private boolean enabled = true;
    private Boolean cachedStorageFlag = null;
    /**
     * Vector-backed, so single add and remove calls are synchronized even when reached from
     * background runnables.
     */
    private List<Long> pendingIds = new Vector<Long>();
    private Set<Long> addedIds = new HashSet<Long>();
    private Set<IdCallback2> idListeners = new HashSet<IdCallback2>();
    private List<Long> idsB;
    // temporary ids count down from this value
    private long flags = -9223372032559808513L;
    private List<Long> waitingIds;

    public interface IdCallback2 {
        void onIdChanged(long id);
    }

    public interface StateListener {
        void onStateChanged(int state, DownloadInfo info, boolean flag);
    }

    public interface DeleteListener {
        void onDeleted(long id);
    }

    public interface IdCallback {
        void accept(long id);
    }

    public interface TaskListener {
        void onTaskStarted(long id);

        void onTaskStopped(long id);

        void onTaskStopped(long id, boolean flag);
    }

    public interface ProgressListener {
        void onProgress(long id, long current, long total);

        void onInfoChanged(DownloadInfo info);

        void onTasksChanged(long[] ids);

        void onTasksChanged(long[] ids, int state, int extra);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Returns true when the network is not disabled or there is no task to check. Otherwise it
     * shows a long toast and routes the task into pauseDownload, so the caller must not start it.
     * The message differs for a new, non-zero-type task versus any other case.
     */
    private boolean checkNetworkAvailable(DownloadInfo downloadInfo, boolean isNew) {
        if (!MarketApplication.isNetworkDisabled() || downloadInfo == null) {
            return true;
        }
        int resourceId = isNew && downloadInfo.getDownloadType() != 0 ? 2131559650 : 2131559220;
        MarketApplication.getApp().showToast(resourceId, Toast.LENGTH_LONG);
        pauseDownload(downloadInfo, isNew);
        return false;
    }

    private void pauseDownload(final DownloadInfo downloadInfo, final boolean isNew) {
        // The id is recorded as suspended before any state change, so the preference set already
        // lists it while the background write is pending.
        AppPrefs.getInstance(context).addSuspendedTask(downloadInfo.getId());
        // A task already in state 3 needs no state change; its id is only re-broadcast.
        if (downloadInfo.getState() == 3) {
            updateStates(new long[]{downloadInfo.getId()}, 3);
            return;
        }
        // New tasks have no stored row yet, so they are prepared in memory here and inserted on
        // the worker; existing tasks get an immediate in-memory state change and a database update
        // later.
        if (isNew) {
            downloadInfo.setState(3);
            prepareDownloadInfo(downloadInfo, false);
        } else {
            changeState(downloadInfo, 3, true, false);
        }
        BackgroundWorker.post(new Runnable() {
            @Override
            public void run() {
                if (isNew) {
                    // A uuid is generated only when none is present, so re-queued tasks keep their
                    // identity.
                    if (StringUtils.isEmpty(downloadInfo.getUuid())) {
                        downloadInfo.setUuid(AbstractCipher.generateUuid());
                    }
                    downloadInfo.setPausedByUser(true);
                    // Registration and the added notification depend on the insert returning a
                    // non-negative result; a failed insert leaves the task prepared in memory but
                    // unregistered.
                    if (getHideDao().insert(downloadInfo) >= 0) {
                        registerDownloadTask(downloadInfo, true, true);
                        notifyAdded(downloadInfo);
                    }
                } else {
                    int count = getHideDao().updateFields("aid=" + downloadInfo.getId(), new String[]{"download_state"}, new Object[]{3});
                    // The second changeState call and the broadcast run only when at least one row
                    // with this aid was updated.
                    if (count >= 1) {
                        changeState(downloadInfo, 3, true, true);
                        updateStates(new long[]{downloadInfo.getId()}, 3);
                    }
                }
            }
        });
    }

    /**
     * Puts three groups into suspended state 3 in one pass. New apps become fresh paused records,
     * existing tasks are switched to state 3, and the third group is paused and reset to zero
     * progress. All their ids go into one set that is written to preferences before the background
     * work starts.
     */
    private void startDownloadBatch(List<AppInfo> list, List<DownloadInfo> list2, final List<DownloadInfo> list3) {
        // Capacity covers all three lists; the third may be null and then counts as zero.
        final Set<Long> set = new HashSet<Long>(list.size() + list2.size() + (list3 == null ? 0 : list3.size()));
        final List<DownloadInfo> list4 = new ArrayList<DownloadInfo>(list.size());
        final List<DownloadInfo> list5 = new ArrayList<DownloadInfo>(list2.size());
        for (AppInfo appInfo : list) {
            final DownloadInfo fromAppInfo = DownloadInfo.fromAppInfo(appInfo);
            fromAppInfo.setState(3);
            list4.add(fromAppInfo);
            prepareDownloadInfo(fromAppInfo, true);
            set.add(fromAppInfo.getId());
        }
        for (DownloadInfo downloadInfo : list2) {
            list5.add(downloadInfo);
            changeState(downloadInfo, 3, true, false);
            set.add(downloadInfo.getId());
        }
        final long[] ids;
        if ((list3 != null) && (list3.size() > 0)) {
            ids = new long[list3.size()];
            for (int i = 0; i < list3.size(); i++) {
                DownloadInfo downloadInfo = list3.get(i);
                // Third-group tasks are also dropped from DownloadInfoCache, and their stored rows
                // are cleared below, so they restart from the first byte.
                markPaused(downloadInfo);
                ids[i] = downloadInfo.getId();
                set.add(ids[i]);
                DownloadInfoCache.getInstance(context).removeTask(ids[i]);
            }
        } else {
            ids = null;
        }
        // Persisted on the calling thread, so the suspended set is complete even if the posted
        // runnable has not run yet.
        AppPrefs.getInstance(context).addSuspendedTasks(set);
        BackgroundWorker.post(new Runnable() {
            @Override
            public void run() {
                if (list4.size() > 0) {
                    for (DownloadInfo downloadInfo : list4) {
                        if (StringUtils.isEmpty(downloadInfo.getUuid())) {
                            downloadInfo.setUuid(AbstractCipher.generateUuid());
                        }
                        downloadInfo.setPausedByUser(true);
                    }
                    // One bulk insert covers every new record; each is registered and announced
                    // only when that insert reports success.
                    if (getHideDao().insertAll(list4) >= 0) {
                        for (DownloadInfo downloadInfo : list4) {
                            registerDownloadTask(downloadInfo, true, true);
                            notifyAdded(downloadInfo);
                        }
                    }
                }
                if (list5.size() > 0) {
                    long[] stateIds = new long[list5.size()];
                    for (int i = 0; i < list5.size(); i++) {
                        stateIds[i] = list5.get(i).getId();
                    }
                    // One update statement sets download_state for every existing id; the second
                    // state change and a single broadcast follow only when at least one row
                    // changed.
                    int count = getHideDao().updateIntFieldArgs("download_state", 3, "aid", new Object[]{stateIds});
                    if (count >= 1) {
                        for (DownloadInfo downloadInfo : list5) {
                            changeState(downloadInfo, 3, true, true);
                        }
                        updateStates(stateIds, 3);
                    }
                }
                if ((list3 != null) && (list3.size() > 0)) {
                    // Resets progress columns and the silent flag for every third-group id in one
                    // statement. For example, a task with 40 of 100 bytes stored goes back to zero
                    // current bytes and zero range start.
                    int count = getHideDao().updateFields(SqlHelper.buildCondition("aid", new Object[]{ids}),
                            new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                            new Object[]{3, 0, 0, false});
                    if (count >= 0) {
                        for (DownloadInfo downloadInfo : list3) {
                            changeState(downloadInfo, 3, true, true);
                            updateStates(ids, 3);
                        }
                    }
                }
            }
        });
    }

    /**
     * Confirms and starts a batch: new apps in list, resumable tasks in list2, and tasks in list3
     * that are restarted through pauseDownloads. It drops entries whose SDK range excludes this
     * device. It then counts signature conflicts with installed packages and sums sizes and
     * weights, and it either proceeds straight to the space check or first shows a conflict
     * dialog.
     */
    private void confirmBatchUpdate(final MarketBaseActivity activity, final List<AppInfo> list, final List<DownloadInfo> list2,
            final List<DownloadInfo> list3, final IdCallback idCallback, final Runnable onFinish, final boolean checkOnly) {
        final List<AppInfo> permissionList = new ArrayList<AppInfo>(list.size());
        final List<AppInfo> filteredList = new ArrayList<AppInfo>(list.size());
        long totalSize = 0L;
        long filteredSize = 0L;
        int totalWeight = 0;
        int conflictCount = 0;
        // Incompatible apps are removed from the caller's list in place, and i is stepped back so
        // the element shifted into slot i is not skipped.
        for (int i = 0; i < list.size(); i++) {
            AppInfo app = list.get(i);
            if ((app.getMinSdk() > Build.VERSION.SDK_INT) || (app.getMaxSdk() < Build.VERSION.SDK_INT)) {
                list.remove(i);
                i--;
                continue;
            }
            totalWeight += app.getWeight();
            String sig = app.getSignature();
            boolean hasConflict = false;
            // A conflict needs a non-empty signature on the app, an installed package, and a
            // different installed signature. When the installed record has none, the signature is
            // read from storage, and if that also yields null no conflict is counted.
            if (!StringUtils.isEmpty(sig)) {
                InstalledAppInfo installed = AppManager.getInstance(activity).getInstalledInfo(app.getPackageName());
                if (installed != null) {
                    String installedSig = installed.getSignature();
                    if (installedSig == null) {
                        installedSig = StorageUtil.getSignature(activity, app.getPackageName());
                    }
                    if ((installedSig != null) && (!installedSig.equals(sig))) {
                        hasConflict = true;
                    }
                }
            }
            // Conflicting apps add to totalSize but not filteredSize. For example, app A of 10
            // without a conflict and app B of 20 with one give totalSize 30, filteredSize 10 and
            // conflictCount 1. Only conflicting apps that AppManager reports as removable go into
            // permissionList.
            if (hasConflict) {
                conflictCount++;
                if (AppManager.getInstance(context).isRemovable(app.getPackageId())) {
                    permissionList.add(app);
                }
            } else {
                filteredSize += app.getSize();
                filteredList.add(app);
            }
            totalSize += app.getSize();
        }
        // Resumable tasks never conflict, so their remaining size counts toward both totals, and
        // null entries are skipped.
        for (DownloadInfo d : list2) {
            if (d != null) {
                totalWeight += d.getTaskWeight();
                filteredSize += d.getRemainingSize();
                totalSize += d.getRemainingSize();
            }
        }
        if (list3 != null) {
            for (int i = 0; i < list3.size(); i++) {
                DownloadInfo d = list3.get(i);
                if (d != null) {
                    if ((d.getMinSdk() > Build.VERSION.SDK_INT) || (d.getMaxSdk() < Build.VERSION.SDK_INT)) {
                        list3.remove(i);
                        i--;
                        continue;
                    }
                    totalWeight += d.getTaskWeight();
                    // A started task contributes only its remaining bytes: size 100 with 40
                    // downloaded adds 60. An unstarted one adds its full size.
                    filteredSize += d.isStarted() ? d.getSize() - d.getDownloadedBytes() : d.getSize();
                    totalSize += d.isStarted() ? d.getSize() - d.getDownloadedBytes() : d.getSize();
                }
            }
        }

        final int weight = totalWeight;
        final long size = totalSize;
        final long requiredSpace = filteredSize;

        // Full path: it starts every compatible app, resumes list2 and pauses list3, provided
        // canStartBatch allows it. The id callback receives -1 because no single app id represents
        // a batch.
        final Runnable normalDownload = new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).checkRoot(new Runnable() {
                    @Override
                    public void run() {
                        maybeShowRootTip(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                });
                if (idCallback != null) {
                    idCallback.accept(-1L);
                }
                if (canStartBatch(list, list2, list3)) {
                    startDownloads(list);
                    resumeDownloads(list2, onFinish);
                    pauseDownloads(list3, onFinish);
                } else if (onFinish != null) {
                    onFinish.run();
                }
                dialogShowing.set(false);
            }
        };
        // Same as the full path, but it starts only apps without a signature conflict. The root
        // check runs after dialogShowing is cleared instead of before starting.
        final Runnable filteredDownload = new Runnable() {
            @Override
            public void run() {
                if (idCallback != null) {
                    idCallback.accept(-1L);
                }
                if (canStartBatch(filteredList, list2, list3)) {
                    startDownloads(filteredList);
                    resumeDownloads(list2, onFinish);
                    pauseDownloads(list3, onFinish);
                } else if (onFinish != null) {
                    onFinish.run();
                }
                dialogShowing.set(false);
                AppManager.getInstance(context).checkRoot(new Runnable() {
                    @Override
                    public void run() {
                        maybeShowRootTip(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                });
            }
        };
        // Alternative handed to downloadAfterSpaceCheck that, instead of starting anything, queues
        // the whole batch as suspended through startDownloadBatch.
        final Runnable checkAndStart = new Runnable() {
            @Override
            public void run() {
                startDownloadBatch(list, list2, list3);
                if (onFinish != null) {
                    onFinish.run();
                }
                dialogShowing.set(false);
            }
        };
        final Runnable filteredCheckAndStart = new Runnable() {
            @Override
            public void run() {
                startDownloadBatch(filteredList, list2, list3);
                if (onFinish != null) {
                    onFinish.run();
                }
                dialogShowing.set(false);
            }
        };
        // Without conflicts, no dialog is needed and the total size goes to the space check.
        if (conflictCount == 0) {
            downloadAfterSpaceCheck(activity, size, normalDownload, checkAndStart, Integer.valueOf(weight));
        } else if (!checkOnly) {
            // A conflict found outside check-only mode asks the user. The positive button proceeds
            // with everything using totalSize, and the negative button and cancel end the batch by
            // clearing the flag and running onFinish.
            MarketDialog.Builder builder = new MarketDialog.Builder(activity)
                    .setTextContent(activity.formatString(2131558884, new Object[]{Integer.valueOf(conflictCount)}))
                    .setPositiveButtonText(2131558848).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            downloadAfterSpaceCheck(activity, size, normalDownload, checkAndStart, Integer.valueOf(weight));
                        }
                    });
            builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialogShowing.set(false);
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            });
            // The neutral choice exists only when some conflicting app is removable. It passes
            // those apps to AppManager and downloads the non-conflicting part sized by
            // filteredSize.
            if (permissionList.size() > 0) {
                builder.setNeutralButtonVisible(true).setNeutralButtonText(2131558844).setNeutralButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        AppManager.getInstance(activity).setApps(permissionList);
                        // When nothing non-conflicting needs downloading, choosing the neutral
                        // button still hands over the permission list but starts no download. In
                        // that case the batch is finished here.
                        if (requiredSpace > 0L) {
                            downloadAfterSpaceCheck(activity, requiredSpace, filteredDownload, filteredCheckAndStart, Integer.valueOf(weight));
                        } else {
                            dialogShowing.set(false);
                            if (onFinish != null) {
                                onFinish.run();
                            }
                        }
                    }
                });
            }

            MarketDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    dialogShowing.set(false);
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            });
            // Shown through the activity's dialog registry under id 8 rather than by calling show
            // directly.
            activity.registerDialog(8, dialog);
        } else {
            // In check-only mode with conflicts there is no dialog: a short toast is shown and
            // only non-conflicting work proceeds. When that work has zero required size, the batch
            // ends immediately.
            if (checkOnly) {
                activity.showToast(2131559665, Toast.LENGTH_SHORT);
                if (requiredSpace > 0L) {
                    downloadAfterSpaceCheck(activity, requiredSpace, filteredDownload, filteredCheckAndStart, Integer.valueOf(weight));
                } else {
                    dialogShowing.set(false);
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }
        }
    }

    /**
     * Skips null input and ids that already have a download record. It prepares the record on the
     * calling thread, then starts it on the worker for that id without the start-mode check or
     * insert done by startDownloadTask.
     */
    private void startNewDownload(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (getDownloadInfo(appInfo.getAppId()) != null) {
            return;
        }
        final DownloadInfo downloadInfo = DownloadInfo.fromAppInfo(appInfo);
        prepareDownloadInfo(downloadInfo, false);
        BackgroundWorker.postForTask(new Runnable() {
            @Override
            public void run() {
                startTaskAsync(downloadInfo, true, true);
            }
        }, downloadInfo.getId());
    }

    public boolean startAppDownload(AppInfo appInfo, boolean interactive, boolean batch) {
        if (appInfo == null) {
            return false;
        }
        DownloadInfo downloadInfo = DownloadInfo.fromAppInfo(appInfo);
        // For an update whose primary URL is empty but whose fallback URL is set, the fallback is
        // used and the task is marked as a full download rather than a patch.
        if (appInfo instanceof AppUpdateInfo) {
            AppUpdateInfo appUpdateInfo = (AppUpdateInfo) appInfo;
            String fallbackUrl = appUpdateInfo.getFallbackUrl();
            if (StringUtils.isEmpty(appUpdateInfo.getDownloadUrl()) && !StringUtils.isEmpty(fallbackUrl)) {
                downloadInfo.setDownloadUrl(fallbackUrl);
                downloadInfo.setFullDownload(true, true);
            }
        }
        return startDownloadTask(downloadInfo, interactive, batch);
    }

    /**
     * Returns true once the task has been queued for the worker, not once it is stored. False
     * means null input, an id already registered, or a start mode of 0. The insert, registration
     * and actual start run later on a worker keyed by the task id.
     */
    public boolean startDownloadTask(DownloadInfo downloadInfo, final boolean interactive, final boolean batch) {
        DownloadInfo taskById;

        if (downloadInfo == null) {
            return false;
        }
        // Any cached run for this id is stopped first, so it cannot race with the new task.
        DownloadInfoCache.getInstance(context).stopTask(downloadInfo.getId());
        // Type 6 marks a plain-URL task; those have no package record, so the cache reuse and
        // patch handling below are skipped.
        boolean isUrlTask = downloadInfo.getDownloadType() == 6;
        boolean isNewTask = true;
        if (!isUrlTask) {
            taskById = DownloadInfoCache.getInstance(context).findTask(downloadInfo.getId());
            DownloadInfoCache.getInstance(context).setTaskEnabled(downloadInfo.getId(), false);
            // A cached task in any state except 9 is reused: its state is copied, and it replaces
            // the caller's object. It keeps the caller's callback and cache dir, is forced to
            // state 3, and loses its silent flag.
            if (taskById != null && taskById.getState() != 9) {
                isNewTask = false;
                String cacheDir = downloadInfo.getCacheDir();
                AnzhiDownloadService.DownloadCallback callback = downloadInfo.getCallback();

                downloadInfo.copyStateFrom(taskById);
                downloadInfo = taskById.setReused(true);
                downloadInfo.setCallback(callback);
                downloadInfo.setCacheDir(cacheDir);
                downloadInfo.setState(3);
                downloadInfo.setFromSilent(false);
                AppLog.log("find exist silentDownloadInfo  " + downloadInfo.getId() + "/" + downloadInfo.getVersionCode() + "/"
                        + downloadInfo.getState() + "/" + taskById.getState() + "/" + downloadInfo.getSize() + "/"
                        + downloadInfo.getDownloadedBytes() + "/" + downloadInfo.isStarted() + "/" + downloadInfo.getFilePath());
            }
            // Checked after a possible swap, so a reused cached task is refused too if its id is
            // already registered.
            if (getDownloadInfo(downloadInfo.getId()) != null) {
                return false;
            }
        }

        // A result of 0 refuses the start, 1 selects state 1, and any other value selects state 2
        // below.
        int newState = resolveStartMode(downloadInfo.getId(), downloadInfo.getDownloadType() == 0, downloadInfo.getDownloadType());
        if (newState == 0) {
            return false;
        }
        boolean isSaved = newState != 1;
        if (!isUrlTask) {
            AppUpdateInfo autoInfo = AppManager.getInstance(this.context).getUpdateInfo(downloadInfo.getPackageId());
            // Patch data from AppManager applies only when the update targets this exact app id
            // and the task's patch state is 0 or 8. It replaces URL, sizes and hashes with the
            // update's values.
            if ((autoInfo != null && (autoInfo.getAppId() == downloadInfo.getId()) && autoInfo.isPatchAvailable())
                    && ((downloadInfo.getPatchState() == 0) || (downloadInfo.getPatchState() == 8))) {
                // An unstarted task has its cache flag and stored thread records cleared, so no
                // partial data from the previous file is resumed against the new one.
                if (!downloadInfo.isStarted()) {
                    updateCacheFlag(downloadInfo, false);
                    DownloadThreadDao.getInstance(this.context).clearThreads(downloadInfo.getId());
                }
                downloadInfo.setDownloadUrl(autoInfo.getDownloadUrl());
                downloadInfo.setPatchEnabled(autoInfo.isPatchAvailable());
                downloadInfo.setPatchSize(autoInfo.getPatchSize());
                downloadInfo.setPatchHash(autoInfo.getPatchHash());
                downloadInfo.setSize(autoInfo.getSize());
                downloadInfo.setFileHash(autoInfo.getFileHash());
                AppLog.log("set delta info to download! " + downloadInfo.getPackageName());
            }

            // Patch state 1 turns patching off and zeroes the patch size, so the full file is
            // fetched.
            if ((downloadInfo != null) && (downloadInfo.getPatchState() == 1)) {
                downloadInfo.setPatchEnabled(false);
                downloadInfo.setPatchSize(0L);
            }
        }

        if (isSaved) {
            downloadInfo.setState(2);
        } else {
            downloadInfo.setState(1);
        }

        prepareDownloadInfo(downloadInfo, batch);
        final DownloadInfo task = downloadInfo;
        final boolean newTask = isNewTask;

        BackgroundWorker.postForTask(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(task.getUuid())) {
                    task.setUuid(AbstractCipher.generateUuid());
                }
                if (!StringUtils.isEmpty(task.getAdTag())) {
                    AdStatistics.getInstance().reportDownload(task);
                }
                // On a failed insert the id is taken back out of the queue that
                // prepareDownloadInfo put it in, and the task is not started.
                if (getHideDao().insert(task) >= 0) {
                    registerDownloadTask(task, true, true);
                    notifyInfoChanged(task, batch);
                    startTaskAsync(task, newTask, interactive);
                } else {
                    removeFromQueue(task.getId());
                }
            }
        }, downloadInfo.getId());
        return true;
    }

    /**
     * Starts each app as a non-interactive batch member and returns how many were accepted; a null
     * list yields 0.
     */
    public int startDownloads(List<AppInfo> list) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (AppInfo info : list) {
            if (startAppDownload(info, false, true)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds a plain-URL download with no display name; the file name falls back to the URL's last
     * path segment.
     */
    public void addDownloadUrl(String str, long size, int type, String cacheDir) {
        addDownloadUrlFull(str, null, size, type, cacheDir);
    }

    /**
     * Adds a plain-URL download with size 0 and the default cache directory.
     */
    public void addDownloadUrlNamed(String str, String name, int type) {
        addDownloadUrlFull(str, name, 0L, type, null);
    }

    /**
     * A URL that fails to parse is dropped silently. A URL with no known task becomes a new type 6
     * task with a temporary id, and it starts only after the confirmation callback runs.
     */
    public void addDownloadUrlFull(String str, String name, long size, int type, String cacheDir) {
        final Uri uri;
        try {
            uri = Uri.parse(str);
        } catch (Exception e) {
            return;
        }
        final DownloadInfo info = findByUrl(str);
        if (info == null) {
            final DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setId(generateTempId());
            downloadInfo.setDownloadType(6);
            downloadInfo.setDownloadUrl(str);
            downloadInfo.setFileName(StringUtils.isEmpty(name) ? uri.getLastPathSegment() : name);
            downloadInfo.setSize(size);
            downloadInfo.setFileType(type);
            // An empty cache directory falls back to the path from StatsReporter.
            downloadInfo.setCacheDir(StringUtils.isEmpty(cacheDir) ? StatsReporter.getPath() : cacheDir);
            downloadAppWithConfirm(MarketBaseActivity.getActivity2(true), downloadInfo, new Runnable() {
                @Override
                public void run() {
                    startDownloadTask(downloadInfo, true, false);
                }
            }, null);
        } else if (info.getState() != 5 && (info.getState() != 6 || AppManager.getInstance(this.context).isInstalled(info.getPackageName()))) {
            if (info.getDownloadType() == 6) {
                downloadWithConfirmById(MarketBaseActivity.getActivity2(true), info.getId());
            } else {
                downloadWithConfirmById(MarketBaseActivity.getActivity2(true), info.getId());
            }
        } else {
            refreshDownloadState(info);
        }
    }

    public void addDownloadInfo(DownloadInfo downloadInfo) {
        addDownloadWithListener(downloadInfo, (AnzhiDownloadService.DownloadCallback) null);
    }

    /**
     * Deduplicates by download URL. A new request gets a temporary id and passes the network check
     * before starting. An existing task in state 5 or 6 reports that state to the callback, and
     * any other existing task is resumed with the callback attached.
     */
    public void addDownloadWithListener(final DownloadInfo downloadInfo, AnzhiDownloadService.DownloadCallback callback) {
        if (downloadInfo == null) {
            return;
        }
        final DownloadInfo existing = findByUrl(downloadInfo.getDownloadUrl());
        if (existing == null) {
            // Without a package name the request is treated as a plain-URL download, and only this
            // branch attaches the callback to a new task.
            if (StringUtils.isEmpty(downloadInfo.getPackageName())) {
                Uri parse;
                try {
                    parse = Uri.parse(downloadInfo.getDownloadUrl());
                } catch (Exception e) {
                    return;
                }
                downloadInfo.setId(generateTempId());
                downloadInfo.setDownloadType(6);
                if (StringUtils.isEmpty(downloadInfo.getFileName())) {
                    downloadInfo.setFileName(parse.getLastPathSegment());
                }
                downloadInfo.setCallback(callback);
            } else {
                downloadInfo.setId(generateTempId());
            }
            if (this.checkNetworkAvailable(downloadInfo, true)) {
                startDownloadTask(downloadInfo, true, false);
            }
        } else if (existing.getState() == 5) {
            if (callback != null) {
                callback.onResult(5, existing);
            }
            // The state refresh runs on TaskExecutor2 rather than the calling thread, after the
            // callback has already been told.
            TaskExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadState(existing);
                }
            });
        } else if (existing.getState() == 6) {
            if (callback != null) {
                callback.onResult(6, existing);
            }
            // The toast is delayed by 300 ms through the application handler.
            MarketApplication.getApp().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MarketApplication.getApp().showToast(2131559647, 0, existing.getFileName());
                }
            }, 300L);
        } else {
            if (existing.getDownloadType() == 6) {
                existing.setCallback(callback);
                resumeDownloadInner(existing, false);
                return;
            }
            existing.setCallback(callback);
            resumeDownloadInner(existing, false);
        }
    }

    /**
     * Decrements before returning, so the first id handed out is one below the starting value. Ids
     * keep falling, so two calls never return the same value.
     */
    private long generateTempId() {
        flags -= 1;
        return flags;
    }

    /**
     * Wraps the actual download in a runnable that downloadAppList runs later. That runnable
     * reports the app id, starts the download if canDownload allows it, and may then offer the
     * root tip.
     */
    public void downloadWithCallback(final MarketBaseActivity activity, final AppInfo appInfo, final IdCallback idCallback, final boolean checkOnly) {
        if (appInfo == null) {
            return;
        }
        Runnable downloadAction = new Runnable() {
            @Override
            public void run() {
                if (idCallback != null) {
                    idCallback.accept(appInfo.getAppId());
                }
                if (canDownload(appInfo)) {
                    // Kinds 1, 2 and 3 use startNewDownload, which starts directly. Every other
                    // kind goes through startAppDownload with checkOnly passed as the interactive
                    // flag.
                    if ((appInfo.getDownloadKind() == 1) || (appInfo.getDownloadKind() == 2) || (appInfo.getDownloadKind() == 3)) {
                        startNewDownload(appInfo);
                    } else {
                        startAppDownload(appInfo, checkOnly, false);
                    }
                }
                // The root tip is considered only for install modes other than 0 and 5, and only
                // when the app is not marked for quick install.
                boolean popupBlocked = (appInfo.getInstallMode() != 0) && (appInfo.getInstallMode() != 5);
                if (((popupBlocked)) && (!appInfo.isQuickInstall())) {
                    maybeShowRootTip(activity, false, "SHOW_ROOT_DOWNLOAD", false);
                }
            }
        };
        downloadAppList(activity, appInfo, downloadAction);
    }

    /**
     * Counts the device as rooted when an su binary exists in either /system/bin or /system/xbin
     * and passes the mode check.
     */
    public boolean isRooted() {
        if (new File("/system/bin/su").exists() && isSuidBinary("/system/bin/su")) {
            return true;
        }
        return new File("/system/xbin/su").exists() && isSuidBinary("/system/xbin/su");
    }

    /**
     * Runs ls -l on the path and inspects the first output line. In a mode string such as
     * -rwsr-xr-x, index 3 is the owner execute position, here 's'. An 'x' there also returns true.
     */
    private static boolean isSuidBinary(String path) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + path);
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            // The length check keeps charAt(3) in range when the output is short or empty.
            if (line != null && line.length() >= 4) {
                // owner execute bit of the mode string, 's' when set-uid
                char suidChar = line.charAt(3);
                if ((suidChar == 's') || (suidChar == 'x')) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The child process is destroyed on every path, including the early return and the
            // IOException case.
            if (p != null) {
                try {
                    p.destroy();
                } catch (Exception e) {
                    AppLog.log(e);
                }
            }
        }
    }

    /**
     * Shows the root tip on the given activity or, when that is null or finishing, on the top
     * activity. With no activity at all it launches the tip activity from the application context.
     * Failures there are only logged.
     */
    private void showRootTipDialog(MarketBaseActivity activity) {
        if ((activity == null) || (activity.isFinishing())) {
            activity = MarketBaseActivity.getTopActivity();
        }
        if (activity == null) {
            try {
                Intent intent = new Intent(context, MarketRootTipDialog.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Throwable t) {
                AppLog.log(t);
                return;
            }
        }
        // A shortcut activity gets an in-place dialog instead of the separate tip activity. Any
        // other activity launches the tip activity.
        if ((activity instanceof ShortCutActivity)) {
            final MarketBaseActivity theActivity = activity;
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    MarketDialog.Builder builder = new MarketDialog.Builder(theActivity);
                    builder.setNegativeButtonVisible(true).setTitle(2131559506).setTextContent(2131558867)
                            .setNegativeButtonVisible(false).setNeutralButtonVisible(false).setTitleExitVisible(true)
                            .setPositiveButtonText(2131559328).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            final AppSettings settings = AppSettings.getInstance(theActivity);
                            di.dismiss();
                            // requestRootAccess runs off the UI thread. The result is read there
                            // and posted back, so the message and the install-location change
                            // happen on the UI thread.
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    settings.requestRootAccess();
                                    final boolean rooted = settings.isRootQuickInstall();
                                    theActivity.post2(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (rooted) {
                                                MarketBaseActivity.showCurrentMessage(2131559662, 0);
                                                // The stored install location is reset to 0 only
                                                // when quick root install is reported as off when
                                                // re-checked on the UI thread.
                                                if (!settings.isRootQuickInstall()) {
                                                    settings.setDefaultInstallLocation(0);
                                                }
                                            } else {
                                                MarketBaseActivity.showCurrentMessage(2131559661, 0);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    builder.create().show();
                }
            });
            return;
        }
        Intent tipDialog = new Intent(activity, MarketRootTipDialog.class);
        activity.startActivity(tipDialog);
    }

}
