/*
 * Drives the lifecycle of app downloads, keyed by app id: starting, pausing, resuming, renewing,
 * restarting, stopping and deleting them. Most state changes happen in two steps. The new state is
 * applied in memory first. A runnable posted to TaskQueue then writes it to the download table
 * and, on success, applies it again and notifies listeners. A failed write usually releases the
 * download's queue slot. addToQueue decides whether a download runs (state 1) or waits (state 2),
 * and startWaitingDownloads later promotes waiting ones. Per-download tasks are posted under the
 * app id inside acquireTaskLock/releaseTaskLock, while batch operations post one task under key 0
 * and write all ids with one DAO call.
 */
package unnamed;
import android.content.Context;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager implements ImageLoader5.Listener, DownloadThread2.DownloadListener2,
        AppSettings.SettingsListener {
    private static DownloadManager instance = null;
    static int instanceCount;

    private Context context;

    private List<DownloadInfo> downloadList = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByKey = null;
    private Set<DownloadInfo> pendingDownloads = null;
    private Set<DownloadInfo> activeDownloads = null;
    private Object lock = new Object();

    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set back to false after a start runnable finishes, and in
     * resumeDownloadInner/renewDownloadInner once the download passes the isDownloadBlocked check
     * for a type other than 5.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private Boolean cachedStorageFlag;
    private boolean enabled = true;

    private List<Long> pendingIds = new Vector<Long>();
    /**
     * Receives the ids renewed with a download type other than 0 or 5; its size is passed to
     * notifyCountChanged. It is changed from inside TaskQueue runnables.
     */
    private Set<Long> addedIds = new HashSet<Long>();

    private List<StateListener> stateListeners;

    private Set<IdCallback2> idListeners = new HashSet<IdCallback2>();
    private Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());

    private long flags = -9223372032559808513L;

    /**
     * Promotes waiting downloads into free slots, at most addCnt of them, and returns how many it
     * started. Example: addCnt 2 and active list [running X, waiting A, waiting B, waiting C]; if
     * addToQueue gives 1 for A and B, it returns 2 right after B and C stays waiting.
     */
    private int startWaitingDownloads(int addCnt) {
        if (0 == addCnt) {
            return 0;
        }

        int ret = 0;
        // Only entries in state 2 are considered; running and other entries in the same list are
        // skipped.
        List<DownloadInfo> waitingDownloads = getActiveDownloads();
        for (int i = 0; i < waitingDownloads.size(); i++) {
            final DownloadInfo info = waitingDownloads.get(i);
            // state 2: waiting for a free download slot
            if (null == info || info.getState() != 2) {
                continue;
            }

            // The second addToQueue argument is true only for download types 0 and 5; the third
            // passes the type unchanged.
            final boolean allow = info.getDownloadType() == 0 || info.getDownloadType() == 5;
            final int rootInstall = info.getDownloadType();

            // 0: already queued, 1: started, anything else: no free slot
            int ret2 = addToQueue(info.getAppId(), allow, rootInstall);
            if (0 == ret2) {
                continue;
            }

            // A result other than 0 or 1 means no slot is free, so later waiting entries would
            // fail too and the loop stops with the count so far.
            if (1 != ret2) {
                return ret;
            }

            --addCnt;
            ++ret;
            // The in-memory state changes before the database write so the download already reads
            // as started while the write is pending.
            updateDownloadState(info, 1, true, false);

            // Posted under the app id, so it runs in TaskQueue's order for that download; the
            // second updateDownloadState call and notifyIds only happen if the row update returns
            // a non-negative result.
            TaskQueue.post(new Runnable() {
                @Override
                public void run() {
                    acquireTaskLock(info.getAppId());
                    if (getDownloadDao().updateIntFieldArgs("download_state",
                            1, "aid", new Object[]{info.getAppId()}) >= 0) {
                        updateDownloadState(info, 1, true, true);
                        notifyIds(new long[]{info.getAppId()}, 1);
                        syncDownloadState(info, false, false);
                    } else {
                        // If the state write fails, the slot taken by addToQueue is released so it
                        // is not held by a download the table doesn't show as started.
                        removeFromQueue(info.getAppId());
                    }
                    releaseTaskLock(info.getAppId());
                }
            }, info.getAppId());

            if (0 == addCnt) {
                return ret;
            }
        }

        return ret;
    }

    /**
     * Pauses one download and returns true only if it was running (1) or waiting (2); state 5 is
     * refused before anything changes. The database write, notification and slot release happen
     * later on TaskQueue.
     */
    private boolean pauseDownloadInner(final DownloadInfo info, final boolean refresh) {
        if (null == info) {
            return false;
        }

        int state = info.getState();
        if (state == 5) {
            return false;
        }

        // The in-memory pause is applied before the state check below, so it also happens for
        // states other than 1, 2 and 5.
        updateDownloadState(info, 3, true, false);
        boolean removeFromTask = false;
        // Only a running download holds a queue slot that must be released; a waiting one just
        // needs its task cancelled and its state persisted.
        if (1 == state) {
            removeFromTask = true;
        } else if (2 != state) {
            return false;
        }

        // Drops any earlier task still queued for this id, so a pending start cannot run after the
        // pause.
        TaskQueue.cancel(info.getAppId());

        final boolean finalRemove = removeFromTask;
        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                acquireTaskLock(info.getAppId());

                int currentState = info.getState();
                // State is read again inside the task because it may have changed between posting
                // and running. The id goes into waitingIds only when clearTaskFlag returns false.
                if ((finalRemove || 1 == currentState)
                        && !TaskFlagHelper.clearTaskFlag(info.getAppId())) {
                    waitingIds.add(info.getAppId());
                }

                if (getDownloadDao().updateIntFieldArgs("download_state",
                        3, "aid", new Object[]{info.getAppId()}) >= 0) {
                    updateDownloadState(info, 3, true, true);
                    notifyIds(new long[]{info.getAppId()}, 3);
                    reportPauseStatus(info, 0, false);
                }

                // Frees the slot for a download that was or still is running; refreshSilentState
                // runs only when the caller asked for a refresh.
                if (finalRemove || currentState == 1) {
                    removeFromQueue(info.getAppId());
                    if (refresh) {
                        refreshSilentState();
                    }
                }

                releaseTaskLock(info.getAppId());
            }
        }, info.getAppId());

        return true;
    }

    /**
     * Batch pause: running and waiting entries get in-memory state 3 at once, and one task posted
     * under key 0 persists them all. Returns the number paused. Example: states [1, 2, 3, null]
     * pause two entries, and only the first also frees a slot.
     */
    private int pauseDownloads(final List<DownloadInfo> requestInfos, final boolean refresh, final Runnable callback) {
        if (null == requestInfos) {
            return 0;
        }

        final List<DownloadInfo> infos = new ArrayList<>(requestInfos.size());
        final List<DownloadInfo> pendingInfos = new ArrayList<DownloadInfo>(requestInfos.size());
        int ret = 0;
        for (DownloadInfo info : requestInfos) {
            if (null == info) {
                continue;
            }

            int state = info.getState();
            if (1 == state) {
                infos.add(info);
                pendingInfos.add(info);
            } else if (2 == state) {
                infos.add(info);
            } else {
                continue;
            }

            // Cancelling each id's queued task keeps an earlier per-download start from running
            // after this batch.
            updateDownloadState(info, 3, true, false);
            TaskQueue.cancel(info.getAppId());
            ++ret;
        }

        // Posted even when nothing was paused; the callback then still runs, with an empty id
        // array.
        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                long[] appIds = new long[infos.size()];
                for (int i = 0; i < appIds.length; i++) {
                    appIds[i] = infos.get(i).getAppId();
                }

                // The whole id array goes in one argument, so a single write covers every paused
                // row. Listeners are told only if it succeeds.
                if (getDownloadDao().updateIntFieldArgs("download_state",
                        3, "aid", new Object[]{appIds}) >= 0) {
                    for (DownloadInfo info : infos) {
                        updateDownloadState(info, 3, true, true);
                    }
                    notifyIds(appIds, 3);
                }

                // Only downloads that were running clear their task flag and release a queue slot,
                // whatever the outcome of the write.
                for (DownloadInfo info : pendingInfos) {
                    TaskFlagHelper.clearTaskFlag(info.getAppId());
                    removeFromQueue(info.getAppId());
                }

                if (refresh) {
                    refreshSilentState();
                }

                notifyIdsChanged(appIds);
                if (null != callback) {
                    callback.run();
                }
            }
        }, 0L);

        return ret;
    }

    /**
     * Single pause with refresh on, so refreshSilentState runs after a running download's slot is
     * released.
     */
    public boolean pauseDownload(long id) {
        DownloadInfo info = getDownloadInfo(id);
        return pauseDownloadInner(info, true);
    }

    public int pauseAllDownloads() {
        return pauseAllDownloadsThen((Runnable) null);
    }

    /**
     * Pauses every active download without refresh. The callback runs on TaskQueue after the batch
     * write and notifications.
     */
    public int pauseAllDownloadsThen(final Runnable callback) {
        return pauseDownloads(getActiveDownloads(), false, callback);
    }

    /**
     * Resumes a paused (3) download into state 1 or 2, depending on the free slot addToQueue
     * reports; returns false for null, for a refused continueDownload, for any other state or for
     * a duplicate queue entry.
     */
    private boolean resumeDownloadInner(final DownloadInfo info, final boolean showToast) {
        // Runs before the null check, so every call first suspends the silent download threads.
        DownloadThreadDao.getInstance(context).suspendAll();

        if (null == info || !continueDownload(info)) {
            return false;
        }

        // Example of the toast size: total 10,000,000 bytes with 4,000,000 done shows 6,000,000
        // formatted; a delta download subtracts current bytes from the delta size instead. This
        // step runs before the state check, so it can fire even when the resume is then refused.
        if (!isDownloadBlocked() && info.getDownloadType() != 5) {
            AppPrefs.getInstance(context).removeSuspendedTask(info.getAppId());

            if (showToast && MarketBaseActivity.getCurrentActivity() != null) {
                MarketBaseActivity.showCurrentToast(MarketBaseActivity.getCurrentActivity().getString(2131559636,
                        FileSizeUtils.formatSize(info.isDeltaDownload() ? info.getDeltaSize() - info.getCurrentBytes()
                                : info.getTotalSize() - info.getCurrentBytes())), 0);
            }

            dialogShowing.set(false);
        }

        int state = info.getState();
        if (3 != state) {
            return false;
        }

        int addRet = addToQueue(info.getAppId(), info.getDownloadType() == 0 || info.getDownloadType() == 5,
                info.getDownloadType());
        if (0 == addRet) {
            AppLog.debug("tttt resumeDownloadInner start  ADD_DUPLICATED " + info.getAppId() + " state " + state);
            return false;
        }

        // addToQueue result 1 means a slot was taken and the download runs; any other non-zero
        // result leaves it waiting in state 2.
        final int nextState = 1 == addRet ? 1 : 2;
        updateDownloadState(info, nextState, true, false);

        // Cancels a stale task for this id before posting, so an older pause or start cannot land
        // after this resume.
        TaskQueue.cancel(info.getAppId());
        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                acquireTaskLock(info.getAppId());

                if (getDownloadDao().updateIntFieldArgs("download_state",
                        nextState, "aid", new Object[]{info.getAppId()}) >= 0) {
                    updateDownloadState(info, nextState, true, true);
                    AppPrefs.getInstance(context).removeSuspendedTask(info.getAppId());
                    notifyIds(new long[]{info.getAppId()}, nextState);
                    syncDownloadState(info, false, false);
                    reportResumeStatus(info, 0, false);
                } else {
                    removeFromQueue(info.getAppId());
                }

                releaseTaskLock(info.getAppId());
            }
        }, info.getAppId());

        return true;
    }

    private void markPaused(final DownloadInfo info) {
        setDownloadState(info, 3);
    }

    /**
     * Sets the state on the object and in memory without the later persisted update. It resets
     * byte and range progress to 0 unless progress is marked as kept, and always clears the
     * from-silent flag.
     */
    private void setDownloadState(DownloadInfo info, int state) {
        if (null == info) {
            return;
        }

        info.setState(state);
        updateDownloadState(info, state, false, false);

        // Example: a download at 4,000,000 bytes with progress not kept restarts from byte 0 and
        // range 0.
        if (!info.isProgressKept()) {
            info.setCurrentBytes(0L);
            info.setRangeFrom(0L);
        }

        info.setFromSilent(false);
    }

    /**
     * Starts a download from a supplied info object. The work is wrapped in a runnable that type 5
     * runs at once; every other type hands it to showVersionWarning instead. The runnable always
     * works on the copy held by the manager, looked up by app id.
     */
    public void startDownload(final MarketBaseActivity activity, final DownloadInfo info, final IdCallback callback,
                              final TextHolder textHolder, final boolean showToast) {
        if (null == info) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.accept(info.getAppId());
                }

                // Looked up again at run time because the runnable may run after a dialog, and the
                // stored entry may differ from the info passed in.
                final DownloadInfo current = getDownloadInfo(info.getAppId());
                if (null != current) {
                    if (null != textHolder) {
                        current.setText(textHolder.getText());
                    }

                    current.setStatusCode(-1);
                    // Forcing state 3 and resetting progress first puts the entry into the paused
                    // shape that the renew path starts from.
                    markPaused(current);

                    if (activity == null || StringUtils.isEmpty((CharSequence) activity.getCooperation())) {
                        current.setCooperation("");
                    } else {
                        current.setCooperation(activity.getCooperation());
                    }

                    // If the renew is refused, the entry is still persisted as paused through
                    // updateDeltaState, so the table matches the forced state 3.
                    if (!renewDownloadInner(current, showToast)) {
                        TaskQueue.post(new Runnable() {
                            @Override
                            public void run() {
                                acquireTaskLock(current.getAppId());
                                if (getDownloadDao().updateDeltaState(current) >= 0) {
                                    updateDownloadState(current, 3, true, true);
                                    notifyIds(new long[]{current.getAppId()}, 3);
                                }
                                releaseTaskLock(current.getAppId());
                            }
                        }, current.getAppId());
                    }
                }

                dialogShowing.set(false);

                if (info.getDownloadType() != 0 && info.getDownloadType() != 5) {
                    showDownloadTip(activity, false, "SHOW_ROOT_DOWNLOAD", false);
                }
            }
        };

        // Type 5 skips the warning step and starts synchronously on the calling thread.
        if (info.getDownloadType() == 5) {
            runnable.run();
        } else {
            showVersionWarning(activity, info, runnable);
        }
    }

    /**
     * Like resumeDownloadInner, but without requiring state 3 and without cancelling older tasks
     * for the id. For types other than 6 it first rebuilds the download's silent, delta and source
     * fields.
     */
    private boolean renewDownloadInner(final DownloadInfo info, final boolean showToast) {
        DownloadThreadDao.getInstance(context).suspendAll();

        if (null == info || !continueDownload(info)) {
            return false;
        }

        if (!isDownloadBlocked() && info.getDownloadType() != 5) {
            AppPrefs.getInstance(context).removeSuspendedTask(info.getAppId());

            if (showToast && MarketBaseActivity.getCurrentActivity() != null) {
                MarketBaseActivity.showCurrentToast(MarketBaseActivity.getCurrentActivity().getString(2131559636,
                        FileSizeUtils.formatSize(info.isDeltaDownload() ? info.getDeltaSize() - info.getCurrentBytes()
                                : info.getTotalSize() - info.getCurrentBytes())), 0);
            }

            dialogShowing.set(false);
        }

        // Type 6 keeps its fields unchanged; every other type takes over a matching silent
        // download and refreshes its delta data.
        if (info.getDownloadType() != 6) {
            // take over progress from a matching silent download, if any
            DownloadInfo silentInfo = DownloadThreadDao.getInstance(context).getDownloadInfo(info.getAppId());
            // The silent task for this id is removed whether or not a silent record was found.
            DownloadThreadDao.getInstance(context).removeTaskWith(info.getAppId(), false, false);
            if (null != silentInfo) {
                info.copyFrom(silentInfo);
                info.setSilent(false);
                AppLog.debug("find exist silentDownloadInfo  " + info.getAppId() + "/" + info.getCurrentBytes() + "/"
                        + info.getState() + "/" + silentInfo.getState() + "/" + info.getTotalSize() + "/"
                        + info.getDeltaSize() + "/" + info.isDeltaDownload() + "/" + info.getFilePath());
            }

            AppUpdateInfo prevUpdateInfo = AppManager.getInstance(context).getUpdateInfo(info.getAppPackageName());
            // Delta data is copied only when the known update has this exact app id, offers a
            // delta and the download's delta mode is 0; otherwise delta is switched off, and the
            // update time is cleared for all types except 7.
            if (null != prevUpdateInfo && prevUpdateInfo.getUpdateId() == info.getAppId()
                    && prevUpdateInfo.isDeltaAvailable() && info.getDeltaMode() == 0) {
                info.setUpdateTime(prevUpdateInfo.getUpdateTime());
                info.setDeltaAvailable(prevUpdateInfo.isDeltaAvailable());
                info.setDeltaSize(prevUpdateInfo.getDeltaSizeValue());
                info.setTargetMd5(prevUpdateInfo.getTargetMd5Value());

                info.setUpdateFlag(prevUpdateInfo.getUpdateFlagValue());
                info.setUpdateMode(prevUpdateInfo.getUpdateMode());

                AppLog.debug("set delta info to download! " + info.getDeltaDescription());
            } else {
                if (info.getDownloadType() != 7) {
                    info.setUpdateTime(null);
                }
                info.setDeltaAvailable(false);
                info.setDeltaSize(0L);
            }

            info.setExtraInfo(null);
            info.setSourcePath(StatsReporter.getPath() + ",131087");

            // Delta mode 1 forces a full download even if the branch above turned delta on.
            if (null != info && info.getDeltaMode() == 1) {
                info.setDeltaAvailable(false);
                info.setDeltaSize(0L);
            }
        }

        // A duplicate queue entry (result 0) makes the renew return false, which in startDownload
        // leads to the fallback write of state 3.
        int renewRet = addToQueue(info.getAppId(), info.getDownloadType() == 0 || info.getDownloadType() == 5,
                info.getDownloadType());
        if (0 == renewRet) {
            AppLog.debug("renewDownloadInnerstart  ADD_DUPLICATED " + info.getAppId() + " state " + info.getState());
            return false;
        }

        final int nextState = 1 == renewRet ? 1 : 2;
        updateDownloadState(info, nextState, true, false);

        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                acquireTaskLock(info.getAppId());
                // Types 0 and 5 are not counted; for the others the running count in addedIds is
                // reported, with a null info for quiet downloads.
                if (info.getDownloadType() != 0 && info.getDownloadType() != 5) {
                    addedIds.add(info.getAppId());
                    notifyCountChanged(addedIds.size(), info.isQuiet() ? null : info, false);
                }

                // updateDeltaState persists the rebuilt delta and state fields; only on success
                // are the suspended-task record, listeners and state sync updated.
                if (getDownloadDao().updateDeltaState(info) >= 0) {
                    updateDownloadState(info, nextState, true, true);
                    AppPrefs.getInstance(context).removeSuspendedTask(info.getAppId());
                    notifyIds(new long[]{info.getAppId()}, nextState);
                    syncDownloadState(info, false, false);
                    pauseDownloadWithStatus(info, 0, false);
                } else {
                    removeFromQueue(info.getAppId());
                }
                releaseTaskLock(info.getAppId());
            }
        }, info.getAppId());

        return true;
    }

    /**
     * Batch resume: each non-null entry gets the same silent and delta rebuild as renew, then is
     * sorted into started or waiting by addToQueue. The entry's state is not checked. One
     * TaskQueue task persists both groups and then runs the callback. Returns how many entries
     * were queued.
     */
    private int resumeDownloads(final List<DownloadInfo> requestInfos, final Runnable callback) {
        if (null == requestInfos || 0 == requestInfos.size()) {
            return 0;
        }

        DownloadThreadDao.getInstance(context).suspendAll();

        final List<DownloadInfo> pendingInfos = new ArrayList<DownloadInfo>(4);
        final List<DownloadInfo> waitingInfos = new ArrayList<DownloadInfo>(requestInfos.size());
        int result = 0;
        for (DownloadInfo info : requestInfos) {
            if (null == info) {
                continue;
            }

            // Unlike renewDownloadInner, the silent task is removed here only when a silent record
            // exists.
            if (info.getDownloadType() != 6) {
                DownloadInfo silentInfo = DownloadThreadDao.getInstance(context).getDownloadInfo(info.getAppId());
                if (null != silentInfo) {
                    info.copyFrom(silentInfo);
                    info.setSilent(false);

                    AppLog.debug("find exist silentDownloadInfo  " + info.getAppId() + "/" + info.getCurrentBytes()
                            + "/" + info.getState() + "/" + silentInfo.getState() + "/" + info.getTotalSize() + "/"
                            + info.getDeltaSize() + "/" + info.isDeltaDownload() + "/" + info.getFilePath());

                    DownloadThreadDao.getInstance(context).removeTaskWith(info.getAppId(), false, false);
                }

                AppUpdateInfo prevUpdateInfo = AppManager.getInstance(context).getUpdateInfo(info.getAppPackageName());
                if (null != prevUpdateInfo && prevUpdateInfo.getUpdateId() == info.getAppId()
                        && prevUpdateInfo.isDeltaAvailable() && info.getDeltaMode() == 0) {
                    info.setUpdateTime(prevUpdateInfo.getUpdateTime());
                    info.setDeltaAvailable(prevUpdateInfo.isDeltaAvailable());
                    info.setDeltaSize(prevUpdateInfo.getDeltaSizeValue());
                    info.setTargetMd5(prevUpdateInfo.getTargetMd5Value());

                    info.setUpdateFlag(prevUpdateInfo.getUpdateFlagValue());
                    info.setUpdateMode(prevUpdateInfo.getUpdateMode());

                    AppLog.debug("set delta info to download! " + info.getDeltaDescription());
                } else {
                    if (info.getDownloadType() != 7) {
                        info.setUpdateTime(null);
                    }
                    info.setDeltaAvailable(false);
                    info.setDeltaSize(0L);
                }

                info.setExtraInfo(null);
                info.setSourcePath(StatsReporter.getPath() + ",131087");

                if (null != info && info.getDeltaMode() == 1) {
                    info.setDeltaAvailable(false);
                    info.setDeltaSize(0L);
                }
            }

            // Duplicates (result 0) are skipped and not counted in the result.
            int resumeRet = addToQueue(info.getAppId(), info.getDownloadType() == 0 || info.getDownloadType() == 5,
                    info.getDownloadType());
            if (0 == resumeRet) {
                continue;
            }

            int nextState = 1;
            if (1 == resumeRet) {
                pendingInfos.add(info);
            } else {
                waitingInfos.add(info);
                nextState = 2;
            }

            // Uses setDownloadState, so progress is reset in memory unless kept, the same as the
            // column reset written below.
            setDownloadState(info, nextState);
            ++result;
        }

        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                long[] pendingIds = new long[pendingInfos.size()];
                for (int i = 0; i < pendingIds.length; i++) {
                    pendingIds[i] = pendingInfos.get(i).getAppId();
                }

                // One write sets state 1 and zeroes current_bytes, range_from and from_silent for
                // every started id.
                int ret = getDownloadDao().updateFields(StringUtils2Condition.build("aid", new Object[]{pendingIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{1, 0, 0, false});

                // Runs after the bulk reset, so its write lands after the zeroing for downloads
                // whose progress is kept. The kept flag is then cleared so the next reset applies
                // to them. ret sums the row results, so the group counts as failed only when the
                // total is negative.
                for (DownloadInfo info : pendingInfos) {
                    if (info.isProgressKept()) {
                        ret += getDownloadDao().updateDeltaState(info);
                        info.setProgressKept(false);
                    }
                }

                if (ret >= 0) {
                    for (DownloadInfo info : pendingInfos) {
                        updateDownloadState(info, 1, true, true);
                        syncDownloadState(info, false, false);
                    }
                    AppPrefs.getInstance(context).removeSuspendedTasks(pendingIds);
                    notifyIds(pendingIds, 1);
                } else {
                    // A failed write for the started group removes their ids; the waiting group
                    // below has no failure branch.
                    removeIds(pendingIds);
                }

                long[] waitingIds = new long[waitingInfos.size()];
                for (int i = 0; i < waitingIds.length; i++) {
                    waitingIds[i] = waitingInfos.get(i).getAppId();
                }

                // The waiting group gets state 2 with the same column reset; ret is reused for
                // this group.
                ret = getDownloadDao().updateFields(StringUtils2Condition.build("aid", new Object[]{waitingIds}),
                        new String[]{"download_state", "current_bytes", "range_from", "from_silent"},
                        new Object[]{2, 0, 0, false});

                for (DownloadInfo info : waitingInfos) {
                    if (info.isProgressKept()) {
                        ret += getDownloadDao().updateDeltaState(info);
                        info.setProgressKept(false);
                    }
                }

                if (ret >= 0) {
                    for (DownloadInfo info : waitingInfos) {
                        updateDownloadState(info, 2, true, true);
                    }
                    AppPrefs.getInstance(context).removeSuspendedTasks(waitingIds);
                    notifyIds(waitingIds, 2);
                }

                if (null != callback) {
                    callback.run();
                }
            }
        }, 0L);

        return result;
    }

    /**
     * Batch restart for entries in state 3 or 4 only. Unlike resumeDownloads, it keeps progress
     * and rebuilds no fields. Started entries go to state 1 and the rest to 2. Returns how many
     * entries were queued.
     */
    private int restartDownloads(final List<DownloadInfo> requestInfos, final Runnable callback) {
        if (null == requestInfos || 0 == requestInfos.size()) {
            return 0;
        }

        final List<DownloadInfo> pendingInfos = new ArrayList<DownloadInfo>(4);
        final List<DownloadInfo> waitingInfos = new ArrayList<DownloadInfo>(requestInfos.size());
        int result = 0;
        for (DownloadInfo info : requestInfos) {
            if (null == info) {
                continue;
            }

            int state = info.getState();
            // Example: states [3, 4, 1] queue only the first two; the running entry is skipped
            // without calling addToQueue.
            if (3 != state && 4 != state) {
                continue;
            }

            int restartRet = addToQueue(info.getAppId(), info.getDownloadType() == 0 || info.getDownloadType() == 5,
                    info.getDownloadType());
            if (0 == restartRet) {
                continue;
            }

            int nextState;
            if (1 == restartRet) {
                pendingInfos.add(info);
                nextState = 1;
            } else {
                waitingInfos.add(info);
                nextState = 2;
            }

            updateDownloadState(info, nextState, true, false);
            // Cancels any per-id task still queued, so it cannot overwrite the state set by this
            // batch.
            TaskQueue.cancel(info.getAppId());
            ++result;
        }

        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                long[] pendingIds = new long[pendingInfos.size()];
                for (int i = 0; i < pendingIds.length; i++) {
                    pendingIds[i] = pendingInfos.get(i).getAppId();
                }

                if (getDownloadDao().updateIntFieldArgs("download_state",
                        1, "aid", new Object[]{pendingIds}) >= 0) {
                    for (DownloadInfo info : pendingInfos) {
                        updateDownloadState(info, 1, true, true);
                        syncDownloadState(info, false, false);
                    }
                    AppPrefs.getInstance(context).removeSuspendedTasks(pendingIds);
                    notifyIds(pendingIds, 1);
                } else {
                    // If the state-1 write fails, the started ids are removed; the state-2 write
                    // below is still tried.
                    removeIds(pendingIds);
                }

                long[] waitingIds = new long[waitingInfos.size()];
                for (int i = 0; i < waitingIds.length; i++) {
                    waitingIds[i] = waitingInfos.get(i).getAppId();
                }

                if (getDownloadDao().updateIntFieldArgs("download_state",
                        2, "aid", new Object[]{waitingIds}) >= 0) {
                    for (DownloadInfo info : waitingInfos) {
                        updateDownloadState(info, 2, true, true);
                    }
                    AppPrefs.getInstance(context).removeSuspendedTasks(waitingIds);
                    notifyIds(waitingIds, 2);
                }

                if (null != callback) {
                    callback.run();
                }
            }
        }, 0L);

        return result;
    }

    /**
     * Starts a stored download with no callback or text holder and the toast enabled.
     */
    public void startDownloadById(final MarketBaseActivity activity, long id) {
        startDownloadWithCallback(activity, id, null, null);
    }

    public void startDownloadWithCallback(final MarketBaseActivity activity, long id, final IdCallback callback,
                                          final TextHolder textHolder) {
        startDownloadInner(activity, id, callback, textHolder, true);
    }

    /**
     * Starts a stored download by id: sets the cooperation value, then resumes through
     * resumeDownloadInner, either at once for type 5 or through downloadWithConfirm using the file
     * size.
     */
    public void startDownloadInner(final MarketBaseActivity activity, final long id, final IdCallback callback,
                                   final TextHolder textHolder, final boolean showToast) {
        final DownloadInfo info = getDownloadInfo(id);
        if (null == info) {
            return;
        }

        // An empty cooperation value from the activity falls back to the download's default; a
        // null activity leaves the value as it is.
        if (null != activity) {
            String cooperation = activity.getCooperation();
            info.setCooperation(StringUtils.isEmpty((CharSequence) cooperation) ? info.getDefaultCooperation() : cooperation);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.accept(id);
                }

                // The stored entry is fetched again when the runnable runs, because a confirmation
                // may run it later.
                DownloadInfo current = getDownloadInfo(id);
                if (null != current) {
                    if (null != textHolder) {
                        current.setText(textHolder.getText());
                    }

                    current.setStatusCode(-1);
                    resumeDownloadInner(current, showToast);
                }

                dialogShowing.set(false);
                if (info.getDownloadType() != 0 && info.getDownloadType() != 5) {
                    showDownloadTip(activity, false, "SHOW_ROOT_DOWNLOAD", true);
                }
            }
        };

        if (info.getDownloadType() == 5) {
            runnable.run();
        } else {
            downloadWithConfirm(activity, info, info.getFileSize(), runnable, null, null);
        }
    }

    /**
     * Moves a running download back to waiting (2) and frees its slot; returns false unless the
     * state is 1.
     */
    private boolean stopDownload(final DownloadInfo info) {
        if (null == info) {
            return false;
        }

        if (info.getState() != 1) {
            return false;
        }

        updateDownloadState(info, 2, true, false);

        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                acquireTaskLock(info.getAppId());
                if (getDownloadDao().updateIntFieldArgs("download_state",
                        2, "aid", new Object[]{info.getAppId()}) >= 0) {
                    updateDownloadState(info, 2, true, true);
                    notifyIds(new long[]{info.getAppId()}, 2);
                }

                // The task flag and queue slot are released even if the state write failed, so the
                // slot is never held by a stopped download.
                TaskFlagHelper.clearTaskFlag(info.getAppId());
                removeFromQueue(info.getAppId());
                releaseTaskLock(info.getAppId());
            }
        }, info.getAppId());

        return true;
    }

    /**
     * Stops each entry through stopDownload; the returned count is the list size, including null
     * entries and entries that were not running.
     */
    private int stopDownloads(final List<DownloadInfo> requestInfos) {
        if (null == requestInfos) {
            return 0;
        }

        int ret = 0;
        for (DownloadInfo info : requestInfos) {
            stopDownload(info);
            ++ret;
        }

        return ret;
    }

    /**
     * Deletes a download on the calling thread, with no TaskQueue step and without touching its
     * queue slot or silent task.
     */
    public boolean removeDownload(long id, boolean removeFile) {
        DownloadInfo info = getDownloadInfo(id);
        if (null == info) {
            return false;
        }

        // Marked as deleting before the delete and as deleted after it; if the delete returns a
        // negative result, only the first mark stays and false is returned.
        markDeleting(info, false);

        if (getDownloadDao().deleteWhere("aid", info.getAppId()) >= 0) {
            DownloadRecordDao.getInstance(context).deleteByAid(info.getAppId());

            markDeleting(info, true);
            if (removeFile) {
                deleteApkFile(info.getFilePath());
            }

            notifyIdsRemoved(new long[]{info.getAppId()});
            notifyDownloadRemoved(info, false);

            return true;
        }

        return false;
    }

    /**
     * Deletes a download asynchronously and returns true for any non-null info, before the
     * database work has run. The state is captured now, so the task knows whether the download
     * held a queue slot.
     */
    private boolean deleteDownloadInfo(final DownloadInfo info, final boolean refresh, final boolean removeFile) {
        if (null == info) {
            return false;
        }

        final int state = info.getState();

        markDeleting(info, false);
        // The silent thread task is dropped here with false, and again inside the task with true
        // after the silent rows are deleted.
        DownloadThreadDao.getInstance(context).removeTask(info.getAppId(), false);

        // Only a download that was running when deletion began needs its task flag cleared and its
        // slot released.
        final boolean finalRemove = 1 == state;
        TaskQueue.cancel(info.getAppId());
        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                acquireTaskLock(info.getAppId());
                if (finalRemove) {
                    TaskFlagHelper.clearTaskFlag(info.getAppId());
                }

                if (getDownloadDao().deleteWhere("aid", info.getAppId()) >= 0) {
                    DownloadRecordDao.getInstance(context).deleteByAid(info.getAppId());
                    markDeleting(info, true);
                    if (removeFile) {
                        deleteApkFile(info.getFilePath());
                    }

                    notifyIdsRemoved(new long[]{info.getAppId()});
                    notifyDownloadRemoved(info, false);
                }

                // Silent-download rows are deleted whether or not the main delete succeeded.
                if (getSilentDownloadDao().deleteWhere("aid", new Object[]{info.getAppId()}) >= 0) {
                    DownloadThreadDao.getInstance(context).removeTask(info.getAppId(), true);
                }

                if (finalRemove) {
                    removeFromQueue(info.getAppId());
                    if (refresh) {
                        refreshSilentState();
                    }
                }

                releaseTaskLock(info.getAppId());
            }
        }, info.getAppId());

        return true;
    }

    /**
     * Deletes every task from getTaskList in one write posted under key 0 and returns the number
     * of non-null entries. Null entries leave 0 in their slot of appIds. It neither cancels per-id
     * tasks nor releases queue slots.
     */
    public int deleteAllDownloads(final boolean removeFile) {
        final List<DownloadInfo> infos = getTaskList();
        final long[] appIds = new long[infos.size()];
        int ret = 0;
        for (int i = 0; i < infos.size(); i++) {
            DownloadInfo info = infos.get(i);
            if (null == info) {
                continue;
            }

            markDeleting(info, false);

            appIds[i] = info.getAppId();
            ++ret;
        }

        // One write covers the download table and the record table; the files and the final
        // deleting mark are handled only after the first delete succeeds.
        TaskQueue.post(new Runnable() {
            @Override
            public void run() {
                if (getDownloadDao().deleteWhere("aid", new Object[]{appIds}) >= 0) {
                    DownloadRecordDao.getInstance(context).deleteWhere("aid", new Object[]{appIds});
                    for (DownloadInfo info : infos) {
                        markDeleting(info, true);
                        if (removeFile) {
                            deleteApkFile(info.getFilePath());
                        }
                    }

                    notifyIdsRemoved(appIds);
                }
            }
        }, 0L);

        return ret;
    }

    /**
     * Deletes with the APK file removed and refresh on.
     */
    public boolean deleteDownload(long id) {
        return deleteDownloadById(id, true);
    }

    public boolean deleteDownloadById(long id, boolean removeFile) {
        return deleteDownloadInfo(getDownloadInfo(id), true, removeFile);
    }

    /**
     * Called with the app id when a start runnable begins, before the download is fetched again or
     * resumed.
     */
    public interface IdCallback {
        void accept(long id);
    }

    public interface Callback {
        void execute();
    }

    public interface StateListener {
        void onStateChanged(int state, DownloadInfo info, boolean active);
    }

    public interface IdCallback2 {
        void onIdChanged(long id);
    }

    public interface DeleteListener {
        void onDeleted(long id);
    }

    public interface TaskListener {
        void onTaskStarted(long id);

        void onTaskStopped(long id);

        void onRemovedWithFlag(long id, boolean hasOtherTask);
    }

    public interface ProgressListener {
        void onProgress(long id, long startBytes, long currentBytes);

        void onInfoChanged(DownloadInfo info);

        void onIdsChanged(long[] ids);

        void onIdsStateChanged(long[] ids, int state, int oldState);
    }

    private List<Long> activeIds;
    private List<Long> trackedIds;
    private List<ProgressListener> progressListeners;
    /**
     * Receives ids in pauseDownloadInner whose task flag could not be cleared.
     */
    private List<Long> waitingIds;
    private List<DeleteListener> deleteListeners;
    private List<DownloadInfo> bookshelfCache;
}
