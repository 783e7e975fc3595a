package com.priravan.market.control;
import android.content.Context;

import cn.ralrenex.market.R;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.DownloadTaskExecutor;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StringFormatUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {
    private Context mContext;
    private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);
    private Set<Long> mDownloadableTasks = new HashSet<>();

    public interface DownloadCheckListener {
        void onChecked(long aid);
    }

    /**
     * Restarts a list of downloads from scratch and returns how many were accepted for starting or
     * waiting. A null or empty list returns 0 without pausing silent downloads. Entries that
     * addDownloadingId reports as already queued are left untouched and not counted.
     */
    private int renewDownloadsInner(List<DownloadInfo> dInfos, final Runnable callback) {
        if (dInfos == null || dInfos.size() == 0) {
            return 0;
        }
        // Silent downloads are paused before any task is claimed, so a silent transfer of the same
        // aid cannot keep writing while its progress is copied below.
        SilentDownloadManager.getInstance(this.mContext).pauseAllSilentDownload();
        final List<DownloadInfo> downloadingTasks = new ArrayList<>(4);
        final List<DownloadInfo> waitingTasks = new ArrayList<>(dInfos.size());
        int count = 0;
        for (DownloadInfo dInfo : dInfos) {
            if (dInfo != null) {
                if (dInfo.getFileType() != 6) {
                    // A silent download of the same aid is merged into this task, switched off for
                    // install after download, and then removed from the silent manager without
                    // deleting its file, so its progress is kept.
                    DownloadInfo silentInfo = SilentDownloadManager.getInstance(this.mContext).getDownloadInfo(dInfo.getAid());
                    if (silentInfo != null) {
                        dInfo.silentCopy(silentInfo);
                        dInfo.setSilentInstallAftDown(false);
                        LogUtilsLocal.log2File("find exist silentDownloadInfo  " + dInfo.getAid() + "/" + dInfo.getCurrentBytes() + "/" + dInfo.getDownloadState() + "/" + silentInfo.getDownloadState() + "/" + dInfo.getAppSize() + "/" + dInfo.getDeltaSize() + "/" + dInfo.isDeltaMode() + "/" + dInfo.getApkPath());
                        SilentDownloadManager.getInstance(this.mContext).deleteDownload(dInfo.getAid(), false, false);
                    }
                    AppUpdateInfo appUpdateInfo = AppManager.getInstance(this.mContext).getAppUpdateByPackageNameAndVersion(dInfo.getPackageNameAndVersionCode());
                    // Delta mode is used only when an update record exists for this package and
                    // version, has the same aid, is itself delta, and the partner id is 0.
                    // Otherwise delta fields are cleared and, except for file type 7, the
                    // integrate url is dropped.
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
                    // Partner id 1 always ends up without delta, whatever the update record says.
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
        // The batch database work runs off the calling thread under key 0, so the caller gets the
        // count before any row is written and the in-memory state set by resetDownloadInfo is what
        // observers see until this finishes.
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                int size = downloadingTasks.size();
                long[] downloadingAids = new long[size];
                for (int i = 0; i < size; i++) {
                    downloadingAids[i] = ((DownloadInfo) downloadingTasks.get(i)).getAid();
                }
                String whereClause = AbstractTable.getBatchWhereClause("aid", new Object[]{downloadingAids});
                // Started tasks are written with state 1, zero current bytes and range start, and
                // the silent flag cleared, so each restart begins from byte 0.
                int ret = DownloadManager.this.getDownloadTable().set(whereClause, new String[]{"download_state", "current_bytes", "range_from", "from_silent"}, 1, 0, 0, false);
                for (DownloadInfo dInfo : downloadingTasks) {
                    if (dInfo.isFromSilentCopy()) {
                        // A task that took over a silent copy needs its full restart row written
                        // too, and the flag is cleared so later passes do not write it again.
                        ret += DownloadManager.this.getDownloadTable().updateDownloadRestart(dInfo);
                        dInfo.setFromSilentCopy(false);
                    }
                }
                // A negative result means the batch write failed, and the ids claimed by
                // addDownloadingId are released so these tasks can be queued again later.
                if (ret >= 0) {
                    for (DownloadInfo dInfo2 : downloadingTasks) {
                        DownloadManager.this.updateDownloadState(dInfo2, 1, true, true);
                        DownloadManager.this.prepareDownload(dInfo2, false, false);
                    }
                    DataPref.getInstance(DownloadManager.this.mContext).removeSuspendedDownloads(downloadingAids);
                    DownloadManager.this.notifyDownloadStateChanged(downloadingAids, 1);
                } else {
                    // The waiting batch below still runs even when the started batch failed, and
                    // it gets no matching release of ids on failure.
                    DownloadManager.this.removeDownloadingIds(downloadingAids);
                }
                int size2 = waitingTasks.size();
                long[] waitingAids = new long[size2];
                for (int i2 = 0; i2 < size2; i2++) {
                    waitingAids[i2] = ((DownloadInfo) waitingTasks.get(i2)).getAid();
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
                // The callback runs last, after both batches and their notifications, so it sees
                // the final stored states.
                Runnable runnable = callback;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, 0);
        return count;
    }

    /**
     * Restarts one download. Returns false when the info is null, the network check fails, or the
     * aid is already queued; true means the restart was scheduled, not that it succeeded.
     */
    private boolean renewDownloadInner(DownloadInfo dInfo, boolean notify) {
        SilentDownloadManager.getInstance(this.mContext).pauseAllSilentDownload();
        if (dInfo == null || !downloadCheckNetWork(dInfo)) {
            return false;
        }
        // When downloading is not allowed on the current network, only file type 5 skips this
        // branch. The suspended entry is dropped, a toast shows the bytes still needed, delta size
        // or app size minus current bytes, and the check lock is released, but the restart still
        // continues below.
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
            // Unlike the batch path, the silent entry is deleted before checking whether one
            // existed.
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
        // The in-memory state is set now with the last flag false, and set again with true only
        // after the row is stored, so the screen updates before the database write.
        updateDownloadState(dInfo2, newState, true, false);
        DownloadControlTaskExecutor.execute(new Runnable() {
            public void run() {
                // Work for one aid is keyed by that aid and guarded by the download control lock,
                // so a delete or wait for the same aid cannot run in the middle of it.
                DownloadManager.this.lockDownloadCtrl(dInfo2.getAid());
                if (dInfo2.getFileType() != 0 && dInfo2.getFileType() != 5) {
                    // Only file types other than 0 and 5 are counted in the downloadable task set
                    // that listeners are told about.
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
                    // On a failed write the id claimed above is released so the task can be queued
                    // again.
                    DownloadManager.this.removeDownloadingId(dInfo2.getAid());
                }
                DownloadManager.this.unlockDownloadCtrl(dInfo2.getAid());
            }
        }, dInfo2.getAid());
        return true;
    }

    /**
     * Resumes only downloads in state 3 or 4 and returns how many were accepted. Unlike a restart,
     * byte counters are kept and only the state column is written.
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
            // Any pending control task for this aid is cancelled so an earlier pause or delete
            // cannot run after the resume.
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
                for (int i2 = 0; i2 < size2; i2++) {
                    waitingAids[i2] = ((DownloadInfo) waitingTasks.get(i2)).getAid();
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
     * Returns only entries in state 3, skipping nulls; a null list gives null while an empty one
     * gives an empty list.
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
     * Does nothing when no download exists for the aid. The activity's cooperation value replaces
     * the stored one only when it is not empty.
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
                    // The info is read again when the check finishes, because the download may
                    // have been deleted while the check was pending.
                    DownloadInfo dInfo = DownloadManager.this.getDownloadInfo(finalAid);
                    if (dInfo != null) {
                        if (eInfo != null) {
                            dInfo.setPushInfo(eInfo.getPushInfo());
                        }
                        dInfo.setErrorType(-1);
                        DownloadManager.this.resumeDownloadInner(dInfo, notify);
                    }
                    // The check lock is released whether or not a download was found.
                    DownloadManager.this.isCheckDownLocked.set(false);
                    if (downloadInfo.getFileType() != 0 && downloadInfo.getFileType() != 5) {
                        DownloadManager.this.showRootSettingTip(marketBaseActivity, false, "SHOW_ROOT_DOWNLOAD", true);
                    }
                }
            };
            // File type 5 resumes at once; other types go through downloadCheckStep4 with the
            // bytes still required, which decides when to run the resume.
            if (downloadInfo.getFileType() == 5) {
                resumeDownloadRunnable.run();
            } else {
                downloadCheckStep4(context, downloadInfo, downloadInfo.getRequireBytes(), resumeDownloadRunnable, (Runnable) null, (Runnable) null);
            }
        }
    }

    /**
     * Moves a download in state 1 to waiting state 2. Any other state, or null, returns false and
     * changes nothing.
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
                // The running transfer is cancelled and its id released even when the state write
                // failed.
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
     * Deletes on the calling thread, without the control lock or cancelling a running transfer.
     * The info is removed from memory first, and if the row delete fails it returns false without
     * putting it back.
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
     * Removes the download from memory at once and deletes rows, thread records and the file in
     * the background. Returns true once scheduled, whether or not the row delete later succeeds.
     */
    private boolean deleteDownloadInner(final DownloadInfo dInfo, final boolean startNext, final boolean deleteLocalFile) {
        if (dInfo == null) {
            return false;
        }
        final int state = dInfo.getDownloadState();
        removeDownloadInfo(dInfo, false);
        SilentDownloadManager.getInstance(this.mContext).removeDownloadInfo(dInfo.getAid(), false);
        // The state is read before the info is removed, since only a task that was in state 1 has
        // a running transfer to cancel and a downloading id to release.
        final boolean hasDownloadingTaskToStop = 1 == state;
        // Pending control work for this aid is cancelled first so a queued resume or restart
        // cannot bring the task back after it is deleted.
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
                // The hidden table row is removed as well, so a silent copy of the same aid does
                // not outlive the delete.
                if (DownloadManager.this.getHideDownloadTable().remove("aid", Long.valueOf(dInfo.getAid())) >= 0) {
                    SilentDownloadManager.getInstance(DownloadManager.this.mContext).removeDownloadInfo(dInfo.getAid(), true);
                }
                if (hasDownloadingTaskToStop) {
                    DownloadManager.this.removeDownloadingId(dInfo.getAid());
                    // The next download is started only when a running one was stopped, since only
                    // then does a slot free up.
                    if (startNext) {
                        DownloadManager.this.startNextDownload();
                    }
                }
                DownloadManager.this.unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());
        return true;
    }
}
