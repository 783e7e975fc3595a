package com.priravan.market.control;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;

import cn.ralrenex.market.R;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.DownloadTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.LogUtilsLocal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback,
        SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {

    public interface DownloadCheckListener {
        void onChecked(long id);
    }

    /**
     * 弹出对话框的界面实现此接口，对话框操作结束后由管理器通知其关闭
     */
    public interface DialogCallBack {
        void shouldFinishDialogActivity();
    }

    private Context mContext;

    private List<DownloadInfo> mDownloadInfos = null;
    private Map<Long, DownloadInfo> mMapAid2DownloadInfo = null;
    private Set<DownloadInfo> mAsyncAddedDownloads = null;
    private Set<DownloadInfo> mAsyncUpdatedDownloads = null;
    private Set<DownloadInfo> mAsyncDeletedDownloads = null;
    private List<Long> mSaveForResumeOnlyDownloadingApp = new Vector<Long>();
    private Set<Long> mDownloadableTasks = new HashSet<Long>();

    private Set<String> mDownloadedPkg;
    private List<DialogCallBack> dialogCallBacks = new ArrayList<DialogCallBack>();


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
        // A null list deletes nothing and schedules no background work.
        if (depletedDownloadInfo == null) {
            return 0;
        }

        // Only tasks in state 1 (downloading) have a live worker. These are collected before
        // removal, because removeDownloadInfo may change what the entry reports afterwards.
        List<DownloadInfo> stopedDownloadTasks = new ArrayList<DownloadInfo>(
                depletedDownloadInfo.size());
        // The aids array is sized to the whole input. A null entry leaves its slot at 0, so 0 may
        // be passed to the batch removal and to the listeners.
        final long[] aids = new long[depletedDownloadInfo.size()];
        int deleteCount = 0;
        for (int i = 0; i < depletedDownloadInfo.size(); i++) {
            DownloadInfo dInfo = depletedDownloadInfo.get(i);
            if (dInfo != null) {
                int downloadState = dInfo.getDownloadState();
                // The first pass with false detaches the entry from memory synchronously. The
                // second pass with true, inside the task, finishes the removal after the database
                // succeeds.
                removeDownloadInfo(dInfo, false);
                if (1 == downloadState) {
                    stopedDownloadTasks.add(dInfo);
                }
                aids[i] = dInfo.getAid();
                deleteCount++;
            }
        }

        // Runs on the control executor so the database removal and file deletion stay off the
        // caller's thread. The in-memory entries were already detached synchronously, so callers
        // see the removal at once.
        DownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The files, the thread records and the listeners are touched only when the table
                // removal does not report failure (a negative count). When it fails, the entries
                // stay detached from memory but remain in the database.
                if (getDownloadTable().remove("aid", new Object[] {
                    aids
                }) >= 0) {
                    TableDownloadThread.getInstance(mContext).remove("aid", new Object[] {
                        aids
                    });
                    for (DownloadInfo dInfo : depletedDownloadInfo) {
                        removeDownloadInfo(dInfo, true);
                        deleteDownloadFile(dInfo.getApkPath());
                    }
                    notifyDownloadDeleted(aids);
                }

                // The cancel and restart run even when the table removal failed, so a running task
                // is never left going after its entry was detached.
                for (DownloadInfo dInfo : stopedDownloadTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                    removeDownloadingId(dInfo.getAid());

                    // startNextDownload is called once per stopped task, so deleting two active
                    // downloads tries to fill two freed slots.
                    if (startNext) {
                        startNextDownload();
                    }
                }

                // Releases the per-aid control locks after everything else. Without it, later
                // operations on these aids would stay blocked.
                unlockDownloadCtrl(aids);
            }
        }, 0);

        // The count covers the entries detached in memory now. It does not report whether the
        // background database removal later succeeds.
        return deleteCount;
    }

    /**
     * 删除全部已经完成的下载任务
     * 
     * @param deleteLocalFile 是否删除本地文件
     * @return 删除的个数
     */
    public int deleteAllDownloaded(final boolean deleteLocalFile) {
        // Only finished history entries are removed. Running tasks are untouched, so nothing is
        // cancelled and no next download is started.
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
                        // When the flag is false the finished apk stays on disk, and only the
                        // records are dropped.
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
                // A null condition removes every row in the download table at once instead of one
                // removal per aid.
                if (getDownloadTable().remove(null) >= 0) {
                    // All in-memory indexes are cleared together. Leaving any one of them filled
                    // would let a deleted aid reappear as added, updated or downloadable.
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

                // Unlike the single-list delete, no next download is started here, because nothing
                // is left to start.
                for (DownloadInfo dInfo : stopedDownloadTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                }

                // Clears all downloading ids at once, since every task has been removed.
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
        // The file is deleted only when deleteLocalFile is true. A missing id gives a null info to
        // deleteDownloadInner.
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

        // The lookup is a linear scan by path, and only the first match is deleted. A null path
        // returns false before the scan.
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
        // A null list gives null, not an empty list. Callers must check for it.
        if (taskList == null) {
            return null;
        }

        List<DownloadInfo> result = new LinkedList<DownloadInfo>();
        for (DownloadInfo dInfo : taskList) {
            if (dInfo == null) {
                continue;
            }

            // An entry is kept only if the manager still knows its aid, which drops entries
            // deleted in the meantime.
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

    public void suspendAllDownloads(final boolean saveForResume, final Handler handler) {
        final Set<Long> orginSuspendedPairs = DataPref.getInstance(mContext)
                .loadSuspendedDownloads();

        DownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The copy step runs before the lock, on every call, even when another suspend or
                // resume holds the lock.
                CopyDBToNew.copyOldToNew(mContext);
                // lockSuspend serialises this with resume. When the lock is not taken, nothing is
                // suspended, but unlockSuspend is still called below.
                if (lockSuspend()) {
                    List<DownloadInfo> allDownloads = getAllDownloadInfos();
                    // An early return here skips unlockSuspend. Only a non-null download list
                    // reaches the unlock.
                    if (allDownloads == null) {
                        return;
                    }

                    final List<DownloadInfo> downloadingApps = new ArrayList<DownloadInfo>(
                            allDownloads.size());
                    List<DownloadInfo> suspendApps = new ArrayList<DownloadInfo>(allDownloads
                            .size());
                    final Set<Long> suspendedPairs = new HashSet<Long>();
                    // This list is rebuilt on every suspend, so it only records the tasks that
                    // were downloading at the latest suspend. Resume uses it to restart them
                    // first.
                    mSaveForResumeOnlyDownloadingApp.clear();

                    for (DownloadInfo downApp : allDownloads) {
                        if (downApp == null) {
                            continue;
                        }

                        int downloadState = downApp.getDownloadState();
                        // States as used here: 1 is downloading, 2 is waiting and 3 is paused.
                        // Both active states move to 3, but only state 1 has a worker to cancel
                        // later.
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

                    if (saveForResume) {
                        // The saved set is written through the caller's handler, so the handler
                        // must not be null when saveForResume is true.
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
                        // One batch update sets the state to 3 for every suspended aid. Memory and
                        // the listeners are updated only when that write does not fail.
                        if (getDownloadTable().set("download_state",
                                3, "aid", new Object[] {
                                    aids
                                }) >= 0) {
                            for (DownloadInfo suspendApp : suspendApps) {
                                updateDownloadState(suspendApp, 3, true, true);
                                submitDownloadPaused(suspendApp, 1, false);
                            }
                            notifyDownloadStateChanged(aids, 3);
                        }
                    }

                    // Workers are cancelled after the state is saved, so a cancelled task is
                    // already marked paused and is not treated as a failure.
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
        // The saved set is copied so the background task does not depend on the stored object.
        // When nothing was saved, 0 is returned and no work is scheduled.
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
                    // Same early return as in suspend: it leaves the suspend lock held.
                    if (allDownloads == null) {
                        return;
                    }

                    // 开始尝试开始下载
                    List<DownloadInfo> startedDownloads = new ArrayList<DownloadInfo>(4);
                    List<DownloadInfo> pendingDownloads = new ArrayList<DownloadInfo>(allDownloads
                            .size());

                    // Tasks that were downloading at suspend time are moved to the end of the
                    // list. The loop below walks backwards, so these are offered slots first.
                    for (int i = 0; i < mSaveForResumeOnlyDownloadingApp.size(); i++) {
                        DownloadInfo dInfo = getDownloadInfo(mSaveForResumeOnlyDownloadingApp
                                .get(i));
                        if (allDownloads.contains(dInfo)) {
                            allDownloads.remove(dInfo);
                            allDownloads.add(dInfo);
                        }
                    }

                    mSaveForResumeOnlyDownloadingApp.clear();

                    // Only paused tasks (state 3) whose aid is in the saved set are resumed. Tasks
                    // the user paused by hand stay paused.
                    for (int i = allDownloads.size() - 1; i >= 0; i--) {
                        DownloadInfo dInfo = allDownloads.get(i);
                        if (dInfo == null) {
                            continue;
                        }

                        if (3 != dInfo.getDownloadState()) {
                            continue;
                        }

                        if (!pairs.contains(dInfo.getAid())) {
                            continue;
                        }

                        LogUtilsLocal
                                .log2File(" resume " + dInfo.getAid() + "," + dInfo.getPackageName());

                        // addDownloadingId returns 1 when a slot is free and the task starts at
                        // once, 2-like values when it must wait, and 0 when it is refused. File
                        // types 0 and 5 pass true for the flag.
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

                    // When the write to state 1 fails, the reserved downloading ids are released
                    // so they do not hold slots.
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

                    // With no pending tasks this still runs a batch update with an empty aid array
                    // and sends an empty notification.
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

        // Returns the size of the saved set, not how many tasks actually resumed.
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
            // States 1, 2 and 4 count as suspendable. State 3 (paused) and the others do not.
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


    public void installDownloaded(AppInfo appinfo, boolean fromUninstaller,
            boolean checkRootAndInstall) {
        DownloadInfo dInfo = getDownloadInfo(appinfo.getAid());
        if (dInfo != null) {
            appinfo.adsInfoCopy(dInfo);
            installDownloadedInner(dInfo, fromUninstaller, checkRootAndInstall, null);
        }
    }

    public void installDownloaded(long aid, boolean fromUninstaller, boolean checkRootAndInstall) {
        final DownloadInfo dInfo = getDownloadInfo(aid);
        if (dInfo != null) {
            // Clears the bind link before installing, so this path never waits on a bound
            // companion task.
            dInfo.setBindAid(0);
            dInfo.setBindType(0);
        }
        installDownloadedInner(dInfo, fromUninstaller, checkRootAndInstall, null);
    }


    public void installDownloaded(DownloadInfo dInfo, DownloadCheckListener listener) {
        installDownloadedInner(dInfo, false, false, null, listener);
    }


    public boolean installDownloaded(MarketUpdateInfo muInfo, Runnable runnable) {
        return installDownloadedInner(getHideMarketApp(muInfo), false, false, runnable);
    }

    public void installDownloaded(DownloadInfo dInfo) {
        installDownloadedInner(dInfo, false, false, null);
    }

    public void installDownloaded(MarketBaseActivity context, List<Long> aids,
            boolean quickinstall) {
        boolean show_Toast_signature_error = false;
        int count = 0;
        // Loop over the ids. Each skip path increments count itself before continue, because the
        // increment at the bottom would otherwise be passed over.
        while (true) {
            if (count < aids.size()) {
                DownloadInfo dInfo = getDownloadInfo(aids.get(count));
                if (dInfo != null && FileUtils.exists(dInfo.getApkPath())) {
                    if (AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
                        try {
                            String fileSig = SystemUtils.getJarSignature(dInfo.getApkPath());
                            InstalledAppInfo localInfo = AppManager.getInstance(mContext)
                                    .getInstalledApp(dInfo.getPackageName());
                            String installedSig = null;
                            if (localInfo != null) {
                                installedSig = localInfo.getSignature();
                                if (installedSig == null) {
                                    installedSig = SystemUtils.getInstalledPackageSignature(
                                            mContext, dInfo.getPackageName());
                                    localInfo.setSignature(installedSig);
                                }
                            }
                            // Installed apps are checked for a matching signature and an SDK
                            // range. A mismatch skips the install and raises one toast after the
                            // loop.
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
                    doInstallApk(dInfo, false, quickinstall, true);
                }
                count++;
            } else {
                break;
            }
        }
        if (show_Toast_signature_error) {
            context.showToastSafe(R.string.toast_sign_error, 0);
        }
    }



    private boolean installDownloadedInner(final DownloadInfo downloadInfo,
            final boolean fromUninstaller, final boolean checkRootAndInstall,
            final Runnable apkNotFoundCallback) {
        return installDownloadedInner(downloadInfo, fromUninstaller, checkRootAndInstall,
                apkNotFoundCallback, null);
    }


    private boolean installDownloadedInner(final DownloadInfo dInfo, final boolean fromUninstaller,
            final boolean checkRootAndInstall, final Runnable apkNotFoundCallback,
            final DownloadCheckListener listener) {
        // A null info counts as handled and returns true, so callers do not show the missing-file
        // path.
        if (dInfo == null) {
            return true;
        }

        // A missing apk returns false at once. The dialog is shown later on the foreground
        // activity, if there is one, and it cannot be cancelled, so the user must choose.
        if (!FileUtils.exists(dInfo.getApkPath())) {
            final MarketBaseActivity activity = MarketBaseActivity.getForegroundActivity();
            if (activity != null) {
                activity.post(new Runnable() {
                    @Override
                    public void run() {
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
                                            // Without a callback, the positive button renews the
                                            // download of the missing apk.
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
            if (android.os.Build.VERSION.SDK_INT >= dInfo.getMinSdk()
                    && android.os.Build.VERSION.SDK_INT <= dInfo.getMaxSdk()) {
                setInstalling(dInfo.getAid(), true, false);
            }
        }
        // Finds finished bound sub-tasks whose bd_info begins with this aid followed by a comma,
        // installs them first, and then clears their bd_info so they are not run again.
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
                DataPrefBranch.getInstance(mContext).addBindDownloadAid(dInfo_bd.getAid());
                // The bind fields in memory are cleared only when the update count is above 1.
                if (cs > 1) {
                    DownloadInfo newdInfo = getDownloadInfo(dInfo_bd.getAid());
                    newdInfo.setBindType(0);
                    newdInfo.setBindAid(0);
                }

            }
        }
        // Bind type 2 postpones this install while the bound task exists and is not finished
        // (state 5). Its bind link is cleared, so the next call installs it directly.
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

}
