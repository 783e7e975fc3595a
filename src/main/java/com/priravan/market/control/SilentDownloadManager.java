/*
 * Queues and runs background downloads that start only on a Wi-Fi connection whose gateway is not
 * in the stored hotspot list, unless an enforced update bypasses that check. A cache of
 * DownloadInfo objects is kept in step with the silent-download table in two phases. Each public
 * action changes the cache on the caller's thread first. It then posts a runnable, keyed by aid,
 * to SilentDownloadControlTaskExecutor, which writes the database and confirms the cache; three
 * pending sets mark entries whose write has not landed yet. At most one aid holds the download
 * slot, and later tasks wait in state 2 until startNextDownload promotes them. prepareDownload
 * finds or creates the file, resolves the URL and starts SilentDaemonService, and the
 * DownloadCallback methods settle each task's outcome.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.LongSparseArray;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.SilentDaemonService;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.DownloadTaskExecutor;
import com.priravan.market.async.SendProtocolTaskExecutor;
import com.priravan.market.async.SilentDownloadControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.MkdirFailureReportProtocol;
import com.priravan.market.net.protocol.ReceiptMarketUpdateProtocol;
import com.priravan.market.net.protocol.ReqDownloadProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.persist.db.TableSilentDownload;
import com.priravan.market.util.BSDiff;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.SecurityUtil;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipFile;

/**
 * Implements the download callbacks, so the same singleton that schedules tasks also finishes,
 * patches, renames or fails them.
 */
public class SilentDownloadManager implements MutiThreadDownloadTask.DownloadCallback {

    /**
     * Results of addDownloadingId: ADD_FULL when another aid already holds the single slot,
     * ADD_DUPLICATED when this aid holds it, and ADD_OK when the slot was just claimed.
     */
    private static final int ADD_FULL = -1;
    private static final int ADD_DUPLICATED = 0;
    private static final int ADD_OK = 1;

    /**
     * Results of removeDownloadingId; no caller in this class reads them.
     */
    private static final int REMOVE_NOT_EXIST = 0;
    private static final int REMOVE_OK = 1;


    /**
     * 200 * 1024 * 1000 = 204,800,000 bytes. checkAndDownload requires app size plus this sum.
     * resumeAllDownload and startNextDownload instead test this reserve and the app size as two
     * separate checks.
     */
    private static final int DOWNLOAD_MIN_SPACE = (int)(200 * 1024 * 1000);

    private Context mContext;

    private static SilentDownloadManager sInstance;

    /**
     * Monitor for cache loading and for every change to mDownloadInfos, mMapAid2DownloadInfo and
     * the three pending sets.
     */
    private Object mDownloadsCacheInitedLock = new Object();

    /**
     * Index by aid over the same objects held in mDownloadInfos. A pre-deleted entry stays here
     * until its deletion is confirmed.
     */
    private LongSparseArray<DownloadInfo> mMapAid2DownloadInfo = null;

    /**
     * Pending-write markers: an entry sits in one of these sets between the caller-thread change
     * and the executor's database confirmation. isDownloadInfoSynced refuses further pre-updates
     * and pre-deletes while any set holds it.
     */
    private Set<DownloadInfo> mAsyncAddedDownloads = null;
    private Set<DownloadInfo> mAsyncUpdatedDownloads = null;
    private Set<DownloadInfo> mAsyncDeletedDownloads = null;
    /**
     * Per-aid locks, created lazily by lockDownloadCtrl and never removed. They serialize the
     * pause and delete runnables with onDownloadComplete for the same aid.
     */
    private LongSparseArray<ReentrantLock> mDownloadCtrlLocks = new LongSparseArray<ReentrantLock>();

    /**
     * Ordered newest first: a reload reads rows by create_time desc, and addDownloadInfo inserts
     * at index 0. startNextDownload walks it from the end, so it picks the oldest waiting task.
     */
    private List<DownloadInfo> mDownloadInfos = null;
    private boolean mDownloadsCacheInited;
    /**
     * Aids that currently hold a download slot. addDownloadingId caps it at one entry, and all
     * access synchronizes on the list itself.
     */
    private List<Long> mDownloadingTasks;

    /**
     * Private so that getInstance is the only way to build the manager. The cache starts unloaded
     * and fills on the first getDownloadInfo or getAllDownloadInfos call.
     */
    private SilentDownloadManager(Context context) {
        mContext = context;
        mDownloadsCacheInited = false;
        mDownloadingTasks = new ArrayList<Long>();
        mAsyncAddedDownloads = new HashSet<DownloadInfo>();
        mAsyncUpdatedDownloads = new HashSet<DownloadInfo>();
        mAsyncDeletedDownloads = new HashSet<DownloadInfo>();
        mDownloadInfos = new Vector<DownloadInfo>();
        mMapAid2DownloadInfo = new LongSparseArray<DownloadInfo>();

    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static synchronized SilentDownloadManager getInstance(Context context){
        if(sInstance == null)
            sInstance = new SilentDownloadManager(context);
        return sInstance;
    }

    /**
     * Loads the cache from the table when it was never loaded or when force is set. Rows older
     * than o seconds are first pruned with the limit p. When m > n > 0 and more than m rows exist,
     * only the newest n are kept. Example: m=20, n=10, 25 rows: rows 0..9 are cached, and 15 aids
     * are deleted from both tables. With 15 rows nothing is trimmed because 15 is not above m.
     */
    public void initDownloadsCache(boolean force) {
        synchronized (mDownloadsCacheInitedLock) {
            if(!mDownloadsCacheInited || force) {
                LogUtilsLocal.log2File("initDownloadsCache");

                // Clearing first keeps a forced reload from duplicating entries already in the
                // list and map.
                clearDownloadsCacheInner();

                int m = DataPrefBranch.getInstance(mContext).getSilentTaskClearCfg("STC_CFG_M");
                int n = DataPrefBranch.getInstance(mContext).getSilentTaskClearCfg("STC_CFG_N");
                int o = DataPrefBranch.getInstance(mContext).getSilentTaskClearCfg("STC_CFG_O");
                int p = DataPrefBranch.getInstance(mContext).getSilentTaskClearCfg("STC_CFG_P");
                LogUtilsLocal.log2File("initDownloadsCache check clear silent task cfg " + " m " + m + ", n " + n + ", o " + o + ", p " + p);
                // o * 1000L turns seconds into milliseconds in long arithmetic, so a large o
                // cannot overflow int; both values must be positive to prune.
                if(o > 0 && p > 0) {
                    int cnt = getHideDownloadTable().removeUnUsefulTask(System.currentTimeMillis() - o * 1000L, p);
                    LogUtilsLocal.log2File("Remove " + cnt + " unuseful silent task!");
                }

                HashSet<Long> needRemoveAid = null;
                // The create_time desc order makes index i the rank by newness, which the i >= n
                // cut relies on.
                List<DownloadInfo> beReChecks = getHideDownloadTable().find(null, null, null, "create_time desc");
                if(beReChecks != null){

                    // m must also be less than the row count, so trimming starts only after the
                    // table grows past m, and then cuts back to n.
                    boolean checkCnt = (m > 0 && n > 0 && m > n && m < beReChecks.size());

                    if(checkCnt){
                        needRemoveAid = new HashSet<Long>();
                    }
                    for(int i = 0; i < beReChecks.size(); i++){
                        DownloadInfo info = beReChecks.get(i);

                        //超过最大的限制，移除
                        if(checkCnt && i >= n){
                            needRemoveAid.add(info.getAid());
                            LogUtilsLocal.log2File(" remove silent task init " + info.getAppName() + ", createtms " + info.getCreateTime() + ", failed cnt " + info.getFailedCnt());
                        }else{
                            LogUtilsLocal.log2File(" add silent task init " + info.getAppName() + ", createtms " + info.getCreateTime() + ", failed cnt " + info.getFailedCnt());

                            mDownloadInfos.add(info);
                            mMapAid2DownloadInfo.put(info.getAid(), info);
                        }
                    }

                    // Both the silent task rows and their thread rows are deleted for the trimmed
                    // aids, so no orphan thread records remain.
                    if(checkCnt && needRemoveAid != null && needRemoveAid.size() > 0) {
                        int cnt = getHideDownloadTable().remove("aid", needRemoveAid.toArray());
                        LogUtilsLocal.log2File("remove over silent task count " + cnt);

                        TableDownloadThread.getInstance(mContext).remove("aid", needRemoveAid.toArray());
                    }
                }
                // Set even when find returned null, so an empty or unreadable table does not
                // trigger a reload on every lookup.
                mDownloadsCacheInited = true;

            }
        }
    }

    /**
     * Callers hold mDownloadsCacheInitedLock; the flag goes false so a failed reload does not
     * count as loaded.
     */
    private void clearDownloadsCacheInner() {
        mDownloadsCacheInited = false;
        mDownloadInfos.clear();
        mMapAid2DownloadInfo.clear();
    }

    /**
     * Defaults suspendIfNotDownloading to false, so a blocked download is simply skipped.
     */
    public void checkAndDownload(AppInfo info, final boolean reqDownProtocol){
        checkAndDownload(info, reqDownProtocol, false);
    }

    /**
     * Decides what to do for an app offer. Off Wi-Fi or on a listed hotspot, with no enforced
     * update, nothing downloads. If DownloadManager already holds a usable record, nothing starts
     * either. Otherwise, when space allows, the state of this class's own record picks the action:
     * none starts a new download, 3 resumes, and 4 or 10 retries; any other state is left alone.
     * When suspendIfNotDownloading is set, a blocked case instead auto-installs a finished silent
     * download or records a suspended task.
     */
    public void checkAndDownload(AppInfo info, final boolean reqDownProtocol, boolean suspendIfNotDownloading){
        if(null == info) {
            return;
        }

        // This is DownloadManager's record, not this class's cache; it decides whether a download
        // already exists elsewhere.
        DownloadInfo downInfo = DownloadManager.getInstance(
                mContext).getDownloadInfo(info.getAid());

        //应用升级
        boolean needEnforce = false;
        boolean enforceUpdate = false;
        // needEnforce turns true for every info that has file type 5 and is a PluginInfo.
        // enforceUpdate also needs isEnforceUpdate on the MarketUpdateInfo cast.
        if (info.getFileType() == 5 && info instanceof PluginInfo){
            enforceUpdate = (needEnforce = true) && ((MarketUpdateInfo)info).isEnforceUpdate();
        }
        // An enforced update skips both the Wi-Fi test and the hotspot test.
        if ((!Connectivity.getInstance(mContext).isWifiConnected() || isWifiAP()) && !enforceUpdate){
            if(suspendIfNotDownloading){

                // Auto-install applies only to a record flagged for install after download,
                // fetched silently, whose package is not yet installed. Any other record becomes a
                // suspended task instead.
                if(downInfo != null && downInfo.isSilentInstallAftDown() && downInfo.isDownloadedFromSilent() && !AppManager.getInstance(mContext).isInstalled(downInfo.getPackageName())){
                    DownloadManager.getInstance(mContext).doAutoInstall(downInfo);
                }else{
                    suspendNewDownloadTask(info);
                }
            }
            return;
        }

        boolean apkNotExisted = false;
        // A record in state 5 whose file is gone counts as absent, so the branch below downloads
        // it again.
        if(null != downInfo && 5 == downInfo.getDownloadState() && !FileUtils.exists(downInfo.getApkPath())) {
            apkNotExisted = true;

        }

        // A record already held by DownloadManager with its file present is not downloaded again
        // by this path.
        if (null != downInfo && !apkNotExisted){
            if(suspendIfNotDownloading){
                if(downInfo != null && downInfo.isSilentInstallAftDown() && downInfo.isDownloadedFromSilent() && !AppManager.getInstance(mContext).isInstalled(downInfo.getPackageName())){
                    DownloadManager.getInstance(mContext).doAutoInstall(downInfo);
                }else{
                    suspendNewDownloadTask(info);
                }
            }
        } else {
            DownloadInfo dInfo = DownloadInfo.from(info);
            // Example: a 50,000,000-byte app needs 254,800,000 bytes free before anything is
            // queued.
            if (!DownloadManager.getInstance(mContext)
                    .isDownloadSpaceEnough(
                            dInfo.getAppSize() + DOWNLOAD_MIN_SPACE,false)) {
                if(suspendIfNotDownloading){
                    if(downInfo != null && downInfo.isSilentInstallAftDown() && downInfo.isDownloadedFromSilent() && !AppManager.getInstance(mContext).isInstalled(downInfo.getPackageName())){
                        DownloadManager.getInstance(mContext).doAutoInstall(downInfo);
                    }else{
                        suspendNewDownloadTask(info);
                    }
                }
            }else{
                DownloadInfo innerDownInfo = getDownloadInfo(dInfo.getAid());
                Integer state = null;
                // A cached task whose target MD5 differs from the offer belongs to another build.
                // It is removed along with its rows and file, and a fresh download starts.
                if (needEnforce && innerDownInfo != null && !info.getTargetMD5().equals(innerDownInfo.getTargetMD5())){
                    quickDeleteDownload(dInfo.getAid(), true);
                    innerDownInfo = null;
                    state = null;
                }else if(apkNotExisted) {
                    // resetDownloadInfo sets state 3 and zero progress, so the state switch below
                    // resumes the lost file from the start.
                    resetDownloadInfo(innerDownInfo);
                }
                if(null != innerDownInfo){
                    state = innerDownInfo.getDownloadState();
                    // Carries the install-after-download flag onto a paused or failed task that is
                    // about to be restarted.
                    if(info.isSilentInstallAftDown() && (state == 3 || state == 4 || state == 10)){
                        innerDownInfo.setSilentInstallAftDown(true);
                    }
                }
                LogUtilsLocal.log2File("SlientDownload checkAndDownload  app = " + info.getAppName() + ", state = " + state);

                // States 1 and 2, and any other value, fall through with no action, so a running
                // or queued task is not started twice.
                if(null == state){
                    newDownload(info, reqDownProtocol);

                } else if (3 == state.intValue()) {
                    resumeDownload(info.getAid());

                } else if (4 == state.intValue() || 10 == state.intValue()) {
                    retryDownload(info.getAid());

                }
            }
        }
    }

    /**
     * Wraps the offer in a new DownloadInfo; the cache lookup in the overload below uses its aid.
     */
    public void suspendNewDownloadTask(AppInfo info){
        suspendNewDownloadTask(DownloadInfo.from(info));
    }

    /**
     * Records a task that will not download now. If the aid is not cached yet, an entry in state 3
     * is pre-inserted. On DownloadControlTaskExecutor it then gets a task sign and the suspended
     * flag, and is inserted and confirmed. When the task later runs, prepareDownload sends its
     * deferred reports and clears the flag. An aid that is already cached is only logged.
     */
    public void suspendNewDownloadTask(final DownloadInfo innerExistInfo){
        LogUtilsLocal.log2File("Suspend silent download task " + innerExistInfo.getPackageName());

        DownloadInfo dInfo = getDownloadInfo(innerExistInfo.getAid());
        if(dInfo == null){
            innerExistInfo.setDownloadState(3);
            addDownloadInfo(innerExistInfo);

            DownloadControlTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // UI sync
                    if (StringUtils.isEmpty(innerExistInfo.getTaskSign())) {
                        innerExistInfo.setTaskSign(SecurityUtil.genUUID());
                    }

                    // UI and DB sync
                    innerExistInfo.setSuspendedTask(true);
                    // A negative result leaves the entry pre-inserted, so isDownloadInfoSynced
                    // stays false for it and pre-updates are refused.
                    if(getHideDownloadTable().add(innerExistInfo) >= 0) {
                        addDownloadInfo(innerExistInfo, true);
                    }
                }
            });
        }else{
            LogUtilsLocal.log2File("Suspend silent download task exsit !");
        }
    }

    /**
     * Restarts a task from byte zero in state 3. The database start fields are rewritten, and the
     * cache is confirmed only when that write returns a non-negative result. A null argument does
     * nothing.
     */
    private void resetDownloadInfo(DownloadInfo innerDownInfo) {
        if(innerDownInfo != null) {
            innerDownInfo.setDownloadState(3);
            updateDownloadState(innerDownInfo, 3, false, false);

            innerDownInfo.setCurrentBytes(0);
            innerDownInfo.setRangeFrom(0);

            // updateDownloadStart persists the zeroed progress; the cached object already holds
            // the new values.
            if (getHideDownloadTable().updateDownloadStart(innerDownInfo) >= 0) {
                updateDownloadState(innerDownInfo, 3, false, true);
            }
        }
    }

    /**
     * Creates a new task and returns false when the aid is already cached or already holds the
     * slot. The task takes state 1 if it claimed the slot, or 2 if the slot was full. It is
     * pre-inserted into the cache, and the executor runnable assigns a task sign, may send an ad
     * report, inserts the row, confirms the cache and calls prepareDownload as a new download.
     */
    private boolean newDownload(AppInfo info, final boolean reqDownProtocol) {
        if (info == null) {
            return false;
        }

        if (getDownloadInfo(info.getAid()) != null) {
            return false;
        }

        int checkResult = addDownloadingId(info.getAid());
        if(checkResult == ADD_DUPLICATED)
            return false;

        boolean shouldWait = (checkResult != ADD_OK);

        final DownloadInfo dInfo = DownloadInfo.from(info);

        AppUpdateInfo updateInfo = AppManager.getInstance(mContext).getAppUpdateByPackageNameAndVersion(info.getPackageNameAndVersionCode());
        // Delta fields are copied only from an update entry with the same aid that is in delta
        // mode; they overwrite the URL, size and target MD5 taken from the offer.
        if(updateInfo != null && updateInfo.getAid() == info.getAid() && updateInfo.isDeltaMode()){
            dInfo.setIntegrateUrl(updateInfo.getIntegrateUrl());
            dInfo.setDeltaMode(updateInfo.isDeltaMode());
            dInfo.setDeltaSize(updateInfo.getDeltaSize());
            dInfo.setTargetMD5(updateInfo.getTargetMD5());

            dInfo.setAppSize(updateInfo.getAppSize());
            dInfo.setInstallRecommend(updateInfo.isInstallRecommend());
            LogUtilsLocal.log2File("set delta info to download! " + info.getPackageName());
        }

        // A silent download URL applies only to a non-delta update, so a delta URL set above
        // always takes precedence.
        if(info instanceof AppUpdateInfo && !dInfo.isDeltaMode()) {
            AppUpdateInfo appUpdateInfo = (AppUpdateInfo) info;
            String silentDowUrl = appUpdateInfo.getSilentDownloadUrl();
            if (!StringUtils.isEmpty(silentDowUrl)) {
                dInfo.setIntegrateUrl(silentDowUrl);
                dInfo.setSkipRed(true, true);
            }
        }

        // State 2 means no slot was free; startNextDownload promotes the task later, and
        // prepareDownload does not start the service while it waits.
        if(shouldWait) {
            dInfo.setDownloadState(2);
        } else {
            dInfo.setDownloadState(1);
        }

        // UI and DB add
        addDownloadInfo(dInfo);

        // The aid passed with the runnable keys it in the executor, together with the pause,
        // resume and delete runnables for that aid.
        SilentDownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // UI sync
                if (StringUtils.isEmpty(dInfo.getTaskSign())) {
                    dInfo.setTaskSign(SecurityUtil.genUUID());
                }

                // The ad report is sent only when the task carries a send-back value.
                if (!StringUtils.isEmpty(dInfo.getDownloadedSendBack())) {
                    AdsAnalyze.getInstance().downloaded(dInfo);
                }

                // UI and DB sync
                long result = getHideDownloadTable().add(dInfo);
                if(result >= 0) {
                    addDownloadInfo(dInfo, true);

                    prepareDownload(dInfo, true, reqDownProtocol);
                }
            }
        }, dInfo.getAid());
        return true; //Success
    }

    /**
     * Restarts tasks after Wi-Fi returns, walking a snapshot newest first. State 4 goes to a
     * retry, and every other state goes to resumeDownloadInner, which acts only on state 3. The
     * first task that fails a space check ends the whole loop. Only one task can claim the slot;
     * the others are queued in state 2.
     */
    public void resumeAllDownload() {
        if(!Connectivity.getInstance(mContext).isWifiAvailable()) {
            return;
        }

        if(isWifiAP()){
            return;
        }
        List<DownloadInfo> downloadingInfos = getAllDownloadInfos();
        LogUtilsLocal.log2File("resumeAll silent Download size " + downloadingInfos.size());
        for(int i=0;i<downloadingInfos.size();++i) {

            DownloadInfo info = downloadingInfos.get(i);

            // The reserve and the app size are two separate checks, not one sum. Example: with
            // 300,000,000 bytes free, a 150,000,000-byte app passes both.
            if (!DownloadManager.getInstance(mContext).isDownloadSpaceEnough(
                    DOWNLOAD_MIN_SPACE, false)) {
                break;
            }
            if(!DownloadManager.getInstance(mContext).isDownloadSpaceEnough(
                    info.getAppSize(), false)) {
                break;
            }
            if(info.getDownloadState() == 4) {
                retryDownloadInner(info);
            } else {
                resumeDownloadInner(info);
            }
        }
    }

    /**
     * Uses the cache lookup, so an unknown aid returns false.
     */
    public boolean resumeDownload(long aid){
        return resumeDownloadInner(getDownloadInfo(aid));
    }

    /**
     * Moves a task from state 3 to 1, or to 2 when the slot is taken, in the cache first and then
     * in the table. On success it clears the stored suspended record, prepares the download and
     * reports the resume. Any state other than 3, or an aid that already holds the slot, returns
     * false.
     */
    private boolean resumeDownloadInner(final DownloadInfo dInfo){
        if (dInfo == null) {
            return false;
        }

        if (3 != dInfo
                .getDownloadState()) {
            return false;
        }

        int checkResult = addDownloadingId(dInfo.getAid());
        if(checkResult == ADD_DUPLICATED)
            return false;

        boolean shouldWaiting = (checkResult != ADD_OK);
        // Example: when another aid holds the slot, ADD_FULL makes newState 2.
        final int newState = (shouldWaiting ? 2 : 1);
        updateDownloadState(dInfo, newState, true, false);

        SilentDownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int rows = getHideDownloadTable().set(
                        "download_state",
                        newState,
                        "aid",
                        new Object[] { dInfo.getAid() });
                // The set call returns zero rows when the row is missing, which still counts as
                // success here.
                if(rows >= 0) {
                    updateDownloadState(dInfo, newState, true, true);
                    DataPref.getInstance(mContext).removeSuspendedTask(dInfo.getAid());
                    prepareDownload(dInfo, false, false);

                    DownloadManager.getInstance(mContext).submitDownloadResume(dInfo, 1, true);
                } else {
                    // A failed write gives back the slot claimed above, so a waiting task can use
                    // it.
                    removeDownloadingId(dInfo.getAid());
                }
            }
        }, dInfo.getAid());
        return true;
    }

    /**
     * Long.MIN_VALUE serves as the excluded aid, so every task in state 1 or 2 pauses unless one
     * has that aid.
     */
    public void pauseAllSilentDownload() {
        pauseAllSilentDownload(Long.MIN_VALUE);
    }

    /**
     * Pauses running and waiting tasks one at a time from a snapshot, with startNextDownload
     * false, so no waiting task is promoted in their place.
     */
    public void pauseAllSilentDownload(long exceptAid) {
        List<DownloadInfo> downloadingInfos = getAllDownloadInfos();
        for(int i=0;i<downloadingInfos.size();++i) {

            DownloadInfo info = downloadingInfos.get(i);
            if(exceptAid != info.getAid()
                    && (info.getDownloadState() == 1
                    || info.getDownloadState() == 2)) {
                pauseDownloadInner(info, false);
            }
        }
    }

    /**
     * Each deletion uses the default overload, which removes thread rows. A deleted running task
     * also lets the next waiting one start.
     */
    public void deleteAllSilentDownload() {
        List<DownloadInfo> downloadingInfos = getAllDownloadInfos();
        for(int i=0;i<downloadingInfos.size();++i) {
            deleteDownload(downloadingInfos.get(i).getAid());
        }
    }

    /**
     * Pauses without promoting another task.
     */
    public boolean pauseDownload(long aid){
        return pauseDownloadInner(getDownloadInfo(aid), false);
    }

    /**
     * Moves a running (1) or waiting (2) task to state 3. A running task is cancelled at once, and
     * its slot is given back only after the database write, under the per-aid lock. A waiting task
     * never held a slot. Other states return false.
     */
    private boolean pauseDownloadInner(final DownloadInfo dInfo, final boolean startNextDownload){
        if (dInfo == null) {
            return false;
        }

        int state = dInfo.getDownloadState();
        // UI sync
        updateDownloadState(dInfo, 3, true,
                false);

        final boolean hasDownloadingTaskToStop;
        if (1 == state) {
            hasDownloadingTaskToStop = true;
        } else if (2 == state) {
            hasDownloadingTaskToStop = false;
        } else {
            return false;
        }

        if(hasDownloadingTaskToStop) {
            // Cancelling before the executor runs stops the transfer at once instead of letting it
            // continue until the database write.
            DownloadTaskExecutor.cancel(dInfo.getAid());
        }

        SilentDownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Holding the per-aid lock keeps this write from interleaving with
                // onDownloadComplete for the same aid.
                lockDownloadCtrl(dInfo.getAid());
                // DB sync
                int rows = getHideDownloadTable().set(
                        "download_state",
                        3,
                        "aid",
                        new Object[] { dInfo.getAid() });
                if (rows >= 0) {
                    updateDownloadState(dInfo, 3, true, true);
                    DownloadManager.getInstance(mContext).submitDownloadPaused(dInfo, 1, true);

                }
                // Only a task that was running held the slot; freeing it after the write means
                // startNextDownload already sees this task in state 3.
                if (hasDownloadingTaskToStop) {
                    // Remove after DB sync
                    removeDownloadingId(dInfo.getAid());

                    if (startNextDownload) {
                        startNextDownload();
                    }
                }
                unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());
        return true;
    }

    public boolean retryDownload(long aid) {
        return retryDownloadInner(getDownloadInfo(aid));
    }

    /**
     * Works like resumeDownloadInner, but it accepts states 4 and 10 and also rewrites the
     * analysis column. That column holds four fields joined with ';': analysis path, source
     * position, activity id and tag id.
     */
    private boolean retryDownloadInner(final DownloadInfo dInfo) {
        if (dInfo == null) {
            return false;
        }

        int state = dInfo.getDownloadState();
        if (4 != state && 10 != state) {
            return false;
        }

        int checkResult = addDownloadingId(dInfo.getAid());
        if(checkResult == ADD_DUPLICATED)
            return false;

        boolean shouldWait = (checkResult != ADD_OK);

        final int newState = (shouldWait ? 2 : 1);
        updateDownloadState(dInfo, newState, true, false);

        SilentDownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // DB sync
                int rows = getHideDownloadTable().set(
                        "download_state",
                        newState,
                        "aid",
                        new Object[] { dInfo.getAid() });
                // The analysis write runs whether or not the state write succeeded, and its result
                // is not checked.
                getHideDownloadTable().set(
                        "analysis",
                        dInfo.getAnalysisPath()
                                + ";"
                                + dInfo.getSrcPosition()
                                + ";"
                                + dInfo.getActivityId()
                                + ";"
                                + dInfo.getTagId(),
                        "aid",
                        new Object[] { dInfo.getAid() });
                if(rows >= 0) {
                    updateDownloadState(dInfo, newState, true, true);
                    prepareDownload(dInfo, false, false);

                    DownloadManager.getInstance(mContext).submitDownloadRetry(dInfo, 1, true);
                } else {
                    removeDownloadingId(dInfo.getAid());
                }
            }
        }, dInfo.getAid());
        return true;
    }

    // Pre-inserts a new DownloadInfo into the cache; returns false for a duplicated appId
    private boolean addDownloadInfo(DownloadInfo dInfo) {
        return addDownloadInfo(dInfo, false);
    }

    /**
     * Second phase of the add when dbSynced is true. If the aid is already cached, the fields of
     * dInfo are copied into the existing object, so references held elsewhere stay valid, and the
     * pending mark is cleared. First phase when dbSynced is false: an aid already present is
     * refused, and otherwise it is marked as pending. An object missing from the cache is inserted
     * at the head in either phase.
     */
    private boolean addDownloadInfo(DownloadInfo dInfo, boolean dbSynced) {
        if (dInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to add cannot be null!");
            return false;
        }
        synchronized (mDownloadsCacheInitedLock) {
            DownloadInfo old = mMapAid2DownloadInfo.get(dInfo.getAid());
            if (dbSynced) {
                if (old != null) {
                    old.shallowCopy(dInfo);
                    mAsyncAddedDownloads.remove(old);
                }
            } else {
                if (old != null) {
                    LogUtilsLocal.log2File("DownloadInfo to add already in cache!");
                    return false;
                }
                mAsyncAddedDownloads.add(dInfo);
            }
            if (old == null) {
                mDownloadInfos.add(0, dInfo);
                mMapAid2DownloadInfo.put(dInfo.getAid(), dInfo);
                old = dInfo;
            }
            // Stamps a zero create time with the current time, so the create_time ordering used on
            // reload has a value to sort by.
            if(dInfo.getCreateTime() == 0) {
                dInfo.setCreateTime(System.currentTimeMillis());
            }
            if (dbSynced) {
                LogUtilsLocal.log2File("Cache data inserted, appId=" + old.getAid()
                        + ", packageName=" + old.getPackageName() + ", state="
                        + old.getDownloadState());
            } else {
                LogUtilsLocal.log2File("Cache data pre-inserted, appId=" + old.getAid()
                        + ", packageName=" + old.getPackageName() + ", state="
                        + old.getDownloadState());
            }
            return true;
        }
    }

    /**
     * Sets a cached task's state. When asyncSynced is false this is the pre-update: it is refused
     * (false, state unchanged) if an add, update or delete for the entry is still pending, and
     * otherwise it marks the entry pending-updated. When asyncSynced is true it confirms the
     * change and clears that mark. The dbSynced argument is not read in the body.
     */
    private boolean updateDownloadState(DownloadInfo dInfo, int newState, boolean dbSynced,
                                        boolean asyncSynced) {
        if (dInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to update cannot be null!");
            return false;
        }
        synchronized (mDownloadsCacheInitedLock) {
            if (asyncSynced) {
                mAsyncUpdatedDownloads.remove(dInfo);
            } else {
                if(!isDownloadInfoSynced(dInfo)) {
                    LogUtilsLocal.log2File("Cannot update a downloadInfo that is still not synchronized.");
                    return false;
                }
                mAsyncUpdatedDownloads.add(dInfo);
            }
            dInfo.setDownloadState(newState);
            if (asyncSynced) {
                LogUtilsLocal.log2File("Cache data updated, appId=" + dInfo.getAid()
                        + ", packageName=" + dInfo.getPackageName() + ", state="
                        + dInfo.getDownloadState());
            } else {
                LogUtilsLocal.log2File("Cache data pre-updated, appId=" + dInfo.getAid()
                        + ", packageName=" + dInfo.getPackageName() + ", state="
                        + dInfo.getDownloadState());
            }
            return true;
        }
    }

    /**
     * True only when the entry is in none of the three pending sets.
     */
    private boolean isDownloadInfoSynced(DownloadInfo dInfo) {
        return !mAsyncAddedDownloads.contains(dInfo)
                && !mAsyncUpdatedDownloads.contains(dInfo)
                && !mAsyncDeletedDownloads.contains(dInfo);
    }

    // Only one silent download runs at a time; others have to wait
    private int addDownloadingId(long id) {
        synchronized(mDownloadingTasks) {
            if (mDownloadingTasks.contains(id)) {
                return ADD_DUPLICATED; // Duplicated add, just return.
            }
            if(mDownloadingTasks.size() < 1) {
                mDownloadingTasks.add(0, id);
                LogUtilsLocal.log2File("Download added, now " + mDownloadingTasks.size());
                return ADD_OK;
            }
            return ADD_FULL;
        }
    }

    /**
     * The long id is boxed to Long, so List.remove(Object) removes the element; remove(int) is not
     * chosen, because long does not narrow to int implicitly.
     */
    private int removeDownloadingId(long id) {
        synchronized(mDownloadingTasks) {
            if(mDownloadingTasks.remove(id)) {
                LogUtilsLocal.log2File("Download removed, now " + mDownloadingTasks.size());
                return REMOVE_OK;
            }
            return REMOVE_NOT_EXIST;
        }
    }

    /**
     * Loads the cache on first use; a pre-deleted entry is still returned until its deletion is
     * confirmed.
     */
    public DownloadInfo getDownloadInfo(long aid) {
        initDownloadsCache(false);
        return mMapAid2DownloadInfo.get(aid);
    }

    /**
     * Reads the table directly instead of the cache and returns the first match. Single quotes are
     * doubled so that the name fits inside the quoted SQL literal.
     */
    public DownloadInfo getDownloadInfo(String packageName) {
        String escapedName = packageName == null ? null : packageName.replace("'", "''");
        List<DownloadInfo> infos = getHideDownloadTable().find(
                "package_name='" + escapedName + "'", null, null, null, 1);
        return (infos != null && infos.size() > 0 ? infos.get(0) : null);
    }

    /**
     * The table object comes from the table's own getInstance on every call.
     */
    private TableSilentDownload getHideDownloadTable() {
        return TableSilentDownload.getInstance(mContext);
    }


    // Preparation before download. It checks for an already downloaded apk, creates the
    // download file, requests the download url when needed and starts the daemon service
    private synchronized void prepareDownload(DownloadInfo dInfo, boolean newDownload, final boolean reqDownProtocol) {
        // Download sources 1 and 2 skip this shortcut even when a matching apk exists.
        if (checkAlreadyDownloaded(dInfo) && (dInfo.getDownloadFrom() != 1) && (dInfo.getDownloadFrom() != 2)) {
            int rows = getHideDownloadTable().set(
                    "aid=" + dInfo.getAid(),
                    new String[] { "download_state",
                            "apk_path" },
                    Integer.valueOf(5), dInfo.getApkPath());
            // The cache is confirmed and DownloadManager updated only when the row was updated;
            // the auto-install and the reports below run either way.
            if (rows > 0) {
                updateDownloadState(dInfo, 5, true, true);
                DownloadManager.getInstance(mContext)
                        .updateUpdateInfoStateToDownloaded(dInfo);

                // Removes the silent record once DownloadManager has been told the update is
                // downloaded.
                deleteDownload(dInfo.getAid());
            }

            LogUtilsLocal.log2File("AlreadyDownloaded! "
                    + " silent downloaded SilentInstallAftDow "
                    + dInfo.isSilentInstallAftDown()
                    + ", isRootQuickInstall "
                    + SettingsManager.getInstance(mContext)
                    .isRootQuickInstall());

            if(dInfo.isSilentInstallAftDown() && SettingsManager.getInstance(mContext).isRootQuickInstall()){
                LogUtilsLocal.log2File("  start to silent install  " + dInfo.getAppName());
                DownloadManager.getInstance(mContext).doAutoInstall(dInfo);

            }
            if(dInfo.getExtraType() == 1) {
                PreDownloadManager.getInstance(mContext).addPreDownload(dInfo);
            }
            SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo, newDownload, true);

            removeDownloadingId(dInfo.getAid());

            startNextDownload();
        }else if(newDownload){
            // The file is created before any URL request, so a storage failure ends the task early
            // without a network call.
            if (makeDownloadFile(dInfo)) {

                // Tasks with partner id 0 and an aid inside this negative range skip the
                // download-URL request. For this app's own package, an empty URL is filled from
                // checkMarketUpdate instead.
                if (dInfo.getPartnerId() == 0 && dInfo.getAid() < 0 && dInfo.getAid() > -9223372032559808513L){
                    if(mContext.getPackageName().equals(dInfo.getPackageName())) {
                        LogUtilsLocal.log2File("new silent download market app! url " + dInfo.getIntegrateUrl());
                        if (StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
                            MarketUpdateInfo updateInfo = AppManager.getInstance(mContext)
                                    .checkMarketUpdate(null, null, dInfo.isDeltaMode());
                            if (updateInfo != null) {
                                dInfo.setIntegrateUrl(updateInfo.getIntegrateUrl());
                            }
                            LogUtilsLocal.log2File("Reget market update info in new by silent, url " + dInfo.getIntegrateUrl());
                        }
                    }
                    //插件升级
                    LogUtilsLocal.log2File("download market app or plugin update app!");
                } else if (!reqDownProtocol && !StringUtils.isEmpty(dInfo.getIntegrateUrl())) { // 针对更新
                    boolean isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode());
                    dInfo.setUpdate(isUpdate);
                    SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo, newDownload, true);

                } else { // 通过协议得到下载地址
                    boolean isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode());

                    dInfo.setUpdate(isUpdate);

                    ReqDownloadProtocol protocol = new ReqDownloadProtocol(mContext, dInfo.getPushInfo(), true, false);
                    protocol.setPath(dInfo.getAnalysisPath());
                    InstalledAppInfo installedAppInfo = null;
                    if (DataPref.getInstance(mContext).isDeltaUpdateEnabled(dInfo.getAid())) {
                        installedAppInfo = AppManager.getInstance(
                                mContext).getInstalledApp(
                                dInfo.getPackageName());
                    }
                    int errorCode = protocol.setInput(dInfo,
                            isUpdate ? 1 : 0,
                            installedAppInfo, dInfo.getSrcPosition(), dInfo.getReqAppInfo(), dInfo.getActivityId(), dInfo.getFileType(),
                            dInfo.getTagId())
                            .setOutput(dInfo).request();

                    // Any result other than 200 clears the cached URL, so the next attempt asks
                    // again. HTTP 410 and 404 also delete both table rows, while the cache entry
                    // stays in state 4.
                    if (errorCode != 200) {
                        dInfo.setIntegrateUrl(""); // Clear cache url
                        dInfo.setDownloadState(4);
                        if (getHideDownloadTable().updateUrlAndPath(dInfo, true) > 0) {
                            updateDownloadState(dInfo, 4, true, true);
                        }

                        if (errorCode == 410  || errorCode == 404) {
                            getHideDownloadTable().remove("aid=" + dInfo.getAid());
                            TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        }

                        removeDownloadingId(dInfo.getAid());

                        startNextDownload();

                        DownloadManager.getInstance(mContext).submitDownloadFailed(dInfo, true);
                        return;
                    }
                }

                // Sources 1 and 2 claim a slot and are inserted into cache and table here. If
                // their aid already holds the slot, nothing more happens for this call.
                if (dInfo.getDownloadFrom() == 1 || dInfo.getDownloadFrom() == 2) {
                    int checkResult = addDownloadingId(dInfo.getAid());
                    if(checkResult == ADD_DUPLICATED) {
                        return;
                    }

                    boolean shouldWait = (checkResult != ADD_OK);

                    if(shouldWait) {
                        dInfo.setDownloadState(2);
                    } else {
                        dInfo.setDownloadState(1);
                    }

                    // UI and DB add
                    addDownloadInfo(dInfo);
                    long result = getHideDownloadTable().add(dInfo);
                    if(result >= 0) {
                        addDownloadInfo(dInfo, true);

                    } else {
                        removeDownloadingId(dInfo.getAid());
                    }
                }

                // A waiting task in state 2 saves nothing and does not start the service.
                // startNextDownload later calls prepareDownload for it with newDownload false.
                if(dInfo.getDownloadState() != 2) {
                    getHideDownloadTable()
                            .updateUrlAndPath(dInfo, false);

                    Intent intent = new Intent(mContext,
                            SilentDaemonService.class);
                    intent.putExtra("EXTRA_DOWNLOAD_APP_ID",
                            dInfo.getAid());
                    CommonUtils.startService(intent, mContext);
                }
            }else{
                // Reached when neither the configured location nor the internal fallback could
                // create the file.
                dInfo.setDownloadState(4);
                if (getHideDownloadTable().updatePath(dInfo, true) > 0) {
                    updateDownloadState(dInfo, 4, true, true);
                }

                dInfo.setErrorInfo(
                        mContext.getString(R.string.toast_create_error),
                        Connectivity.getInstance(mContext).getCurrentApnInfo());

                removeDownloadingId(dInfo.getAid());
                startNextDownload();

                DownloadManager.getInstance(mContext).submitDownloadFailed(dInfo, true);
            }
        }else{
            // Files may have bean deleted by user or someone else
            String oldApkPath = dInfo.getApkPath();
            // True when the recreated file got a different path from the one stored, so the path
            // must be saved too.
            boolean needSaveToDb2 = false;
            if(!FileUtils.exists(oldApkPath)) {
                // Only the progress is zeroed; the URL is kept so the download can continue
                // without a new request.
                resetDownloadProgress(dInfo, false);
                LogUtilsLocal.log2File("Apk " + dInfo.getApkPath() + " not found, reset download!");

                if(makeDownloadFile(dInfo)) {
                    needSaveToDb2 = !dInfo.getApkPath().equals(oldApkPath);
                } else {
                    dInfo.setDownloadState(4);
                    // Thread rows are dropped only when the path update touched a row, so old
                    // ranges do not resume into the new empty file.
                    if (getHideDownloadTable().updatePath(dInfo, true) >= 1) {
                        TableDownloadThread.getInstance(
                                mContext).removeByAid(
                                dInfo.getAid());
                        updateDownloadState(dInfo, 4, true, true);
                    }

                    dInfo.setErrorInfo(
                            mContext.getString(R.string.toast_create_error),
                            Connectivity.getInstance(mContext).getCurrentApnInfo());

                    removeDownloadingId(dInfo.getAid());
                    DownloadManager.getInstance(mContext).submitDownloadFailed(dInfo, true);
                    startNextDownload();
                    return;
                }

            }

            boolean needSaveUrl = false;

            // The URL is empty after a failure or progress reset that cleared it, so it is
            // requested again before restarting.
            if (StringUtils.isEmpty(dInfo.getIntegrateUrl())) {

                if(dInfo.getPartnerId() == 0 && dInfo.getAid() < 0 && dInfo.getAid() > -9223372032559808513L){
                    if(mContext.getPackageName().equals(dInfo.getPackageName())) {
                        MarketUpdateInfo updateInfo = AppManager.getInstance(mContext)
                                .checkMarketUpdate(null, null, dInfo.isDeltaMode());
                        if(updateInfo != null){
                            dInfo.setIntegrateUrl(updateInfo.getIntegrateUrl());
                            needSaveUrl = true;
                        }
                        LogUtilsLocal.log2File("Reget market update info on retry by silent, url " + dInfo.getIntegrateUrl());
                    }
                }
                else {
                    boolean isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode());
                    ReqDownloadProtocol protocol = new ReqDownloadProtocol(mContext, dInfo.getPushInfo(), true, false);
                    protocol.setPath(dInfo.getAnalysisPath());
                    InstalledAppInfo installedAppInfo = null;
                    if (DataPref.getInstance(mContext).isDeltaUpdateEnabled(dInfo.getAid())) {
                        installedAppInfo = AppManager.getInstance(mContext).getInstalledApp(dInfo.getPackageName());
                    }
                    // This request passes fewer inputs than the one for new downloads: it omits
                    // source position, request info, activity id, file type and tag id.
                    int errorCode = protocol.setInput(dInfo,
                            isUpdate ? 1 : 0, installedAppInfo)
                            .setOutput(dInfo).request();
                    if (errorCode != 200) {
                        // 回退已经下载的文件
                        resetDownloadProgress(dInfo, true);

                        dInfo.setDownloadState(4);
                        if (needSaveToDb2) {
                            if (getHideDownloadTable().updateUrlAndPath(dInfo, true) >= 1) {
                                updateDownloadState(dInfo, 4, true, true);
                            }
                        } else {
                            if (getHideDownloadTable().updateUrl(dInfo, true) >= 1) {
                                updateDownloadState(dInfo, 4, true, true);
                            }
                        }

                        // 找不到文件,从downloadinfo中删除,防止误操作
                        if (errorCode == 410  || errorCode == 404) {
                            // 410 File disabled and shouldn't show on "downloading"
                            // 404 File not found, it has deleted

                            dInfo.setErrorInfo(
                                    errorCode,
                                    mContext.getString(R.string.toast_software_removed_can_not_download),
                                    "", Connectivity.getInstance(mContext)
                                    .getCurrentApnInfo(), 0);

                            // For 410 and 404 the task is removed from both tables and from the
                            // cache directly, and its partial file is deleted.
                            getHideDownloadTable().remove(
                                    "aid="
                                            + dInfo.getAid());
                            TableDownloadThread.getInstance(
                                    mContext).removeByAid(
                                    dInfo.getAid());
                            removeDownloadInfo(dInfo, true);
                            deleteDownloadFile(dInfo.getApkPath());
                        } else {
                            // Any other error keeps the task in state 4 with a network retry
                            // message, so it can be retried later.
                            dInfo.setErrorInfo(
                                    mContext.getString(R.string.network_retry),
                                    Connectivity.getInstance(mContext)
                                            .getCurrentApnInfo());
                        }

                        removeDownloadingId(dInfo.getAid());

                        DownloadManager.getInstance(mContext).submitDownloadFailed(dInfo, true);
                        startNextDownload();
                        return;
                    }
                    // A new URL from the protocol always needs saving.
                    needSaveUrl = true;
                }
            }
            // A suspended task sends its deferred ad and protocol reports on its first real start,
            // and the cleared flag is then saved with the URL.
            if(dInfo.isSuspendedTask()) {
                if (!StringUtils.isEmpty(dInfo.getDownloadedSendBack())) {
                    AdsAnalyze.getInstance().downloaded(dInfo);
                }
                SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo, newDownload, true);

                dInfo.removeSuspendedTaskFlg();
                needSaveUrl = true;

            }

            // URL and path changed: updateUrlAndPath. URL only: updateUrl. Path only: updatePath.
            // Neither: no write.
            if(needSaveUrl) {
                if(needSaveToDb2) {
                    getHideDownloadTable().updateUrlAndPath(dInfo, false);
                } else {
                    getHideDownloadTable().updateUrl(dInfo, false);
                }
            } else if(needSaveToDb2) {
                getHideDownloadTable().updatePath(dInfo, false);
            }
            // Runs for every resumed or retried task that reaches this point, not only for delta
            // downloads.
            AppManager.getInstance(mContext).notifyDeltaUpdatableChange(false);

            // Same rule as for new downloads: a task still in state 2 waits for startNextDownload
            // instead of starting the service.
            if (dInfo.getDownloadState() != 2) {
                Intent intent = new Intent(mContext,
                        SilentDaemonService.class);
                intent.putExtra("EXTRA_DOWNLOAD_APP_ID",
                        dInfo.getAid());
                CommonUtils.startService(intent, mContext);
            }
        }
    }

    /**
     * Returns the current-style path only when a matching apk was found and that path exists. A
     * match found only at the old-style path makes this return null.
     */
    public String getDownloadedPath(DownloadInfo download) {
        if(checkAlreadyDownloaded(download)) {
            String path = getDownloadedPath(download.getAppName(),
                    download.getAppVersionName(), download.getAid(),
                    download.getPackageName(), download.getAppSize());
            if(StringUtils.isEmpty(path)) {
                return null;
            }
            if(FileUtils.exists(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * File type 5 keeps its URL even when clearUrl is set.
     */
    private void resetDownloadProgress(DownloadInfo dInfo, boolean clearUrl) {
        dInfo.setCurrentBytes(0);
        dInfo.setRangeFrom(0);
        if (clearUrl && dInfo.getFileType() != 5) {
            dInfo.setIntegrateUrl("");
        }
    }

    /**
     * Reads the map without loading the cache or taking the lock, so it finds only aids already
     * loaded.
     */
    public boolean removeDownloadInfo(long aid, boolean isRemoved) {
        DownloadInfo dInfo = mMapAid2DownloadInfo.get(aid);
        if (dInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo not found in cache!");
            return false;
        }
        return removeDownloadInfo(dInfo, isRemoved);
    }

    /**
     * When isRemoved is true this is the final removal from list, map and the pending-delete set.
     * Otherwise it is the pre-delete. An entry with a pending write is dropped from list, map and
     * the added set at once, and false is returned. A synced entry is marked pending-deleted and
     * taken off the list only, so lookups by aid still find it until confirmed.
     */
    private boolean removeDownloadInfo(DownloadInfo dInfo, boolean isRemoved) {
        if (dInfo == null) {
            LogUtilsLocal.log2File("DownloadInfo to delete cannot be null!");
            return false;
        }
        synchronized (mDownloadsCacheInitedLock) {
            if (isRemoved) {
                if(mAsyncDeletedDownloads.contains(dInfo)) {
                    mAsyncDeletedDownloads.remove(dInfo);
                }
                mDownloadInfos.remove(dInfo);
                mMapAid2DownloadInfo.remove(dInfo.getAid());

                LogUtilsLocal.log2File("Cache data deleted, appId=" + dInfo.getAid()
                        + ", packageName=" + dInfo.getPackageName() + ", state="
                        + dInfo.getDownloadState());
            } else {
                if(!isDownloadInfoSynced(dInfo)) {
                    LogUtilsLocal.log2File("Cannot delete a downloadInfo that is still not synchronized.");
                    mDownloadInfos.remove(dInfo);
                    mMapAid2DownloadInfo.remove(dInfo.getAid());
                    mAsyncAddedDownloads.remove(dInfo);
                    return false;
                }
                mAsyncDeletedDownloads.add(dInfo);
                LogUtilsLocal.log2File("ok " + mDownloadInfos.remove(dInfo));

                LogUtilsLocal.log2File("Cache data pre-deleted, appId=" + dInfo.getAid()
                        + ", packageName=" + dInfo.getPackageName() + ", state="
                        + dInfo.getDownloadState());
            }
            return true;
        }
    }

    /**
     * Builds the unfinished path as the downloaded path plus ".go", stores it on dInfo even if
     * creation fails, and creates an empty file there. internal is passed to getDownloadedPath as
     * its ignoreSetting flag. createNewFile returning false triggers the storage failure check; an
     * IOException is reported through MkdirFailureReportProtocol and returns false.
     */
    private boolean makeDownloadFile(final DownloadInfo dInfo, boolean internal) {
        String installedApkPath = getDownloadedPath(
                dInfo.getAppName(), dInfo.getAppVersionName(), dInfo.getAid(),
                dInfo.getPackageName(), dInfo.getAppSize(), internal);

        String apkPath = getDownloadingPath(installedApkPath);

        dInfo.setApkPath(apkPath);
        LogUtilsLocal.log2File("makeDownloadFile apk path " + apkPath);

        boolean bSuccess = false;
        File apk = null;
        try {
            apk = new File(apkPath);
            // Deleting first lets createNewFile succeed over a stale partial file, so the download
            // always starts from an empty file.
            apk.delete();
            bSuccess = apk.createNewFile();
            if(!bSuccess) {
                StorageUtils.checkCreateFileFailure(mContext, apkPath);
            }
        } catch (IOException e) {
            LogUtilsLocal.log2File(e);
            new MkdirFailureReportProtocol(mContext).setInput(
                    e.toString() + ",apkPath:" + apkPath).request();
            return false;
        }
        LogUtilsLocal.log2File("makeDownloadFile " + bSuccess);
        return bSuccess;
    }

    /**
     * Example: "App_12.apk" becomes "App_12.apk.go"; renameDownloadedFile strips the three
     * characters again when the download completes.
     */
    public String getDownloadingPath(String downloadedPath) {
        return downloadedPath + ".go";
    }

    /**
     * Tries the configured location first. If that fails and the path it chose is not already a
     * cache path, it retries with ignoreSetting set.
     */
    private boolean makeDownloadFile(final DownloadInfo dInfo) {
        boolean ok = makeDownloadFile(dInfo, false);
        if(!ok && !StorageUtils.isCachePath(mContext, dInfo.getApkPath())) {
            // Try local
            ok = makeDownloadFile(dInfo, true);
        }
        return ok;
    }

    public boolean checkAlreadyDownloaded(DownloadInfo dInfo) {
        return checkAlreadyDownloaded(dInfo, null);
    }

    /**
     * Clears the already-downloaded flag, then looks at the current-style path and, failing that,
     * the old-style path from DownloadManager. A candidate must be a regular file whose length
     * equals appSize exactly before isMatchAPK parses it. Example: appSize 10,485,760 and a file
     * of 10,485,759 bytes does not count.
     */
    private boolean checkAlreadyDownloaded(DownloadInfo dInfo, String path) {
        if (dInfo != null) {
            dInfo.setAlreadyDownloaded(false);

            long appSize = dInfo.getAppSize();
            if(path == null) {
                path = getDownloadedPath(dInfo.getAppName(),
                        dInfo.getAppVersionName(), dInfo.getAid(),
                        dInfo.getPackageName(), dInfo.getAppSize());
            }
            if (path == null)
                return false;

            String pathOld = DownloadManager.getDownloadedPathOld(mContext, dInfo, false);
            File file = new File(path);
            LogUtilsLocal.log2File("Finding " + path + "[" + appSize + "B]");
            if (file.exists() && file.isFile() && file.length() == appSize) {
                return isMatchAPK(dInfo, path);
            }
            if(pathOld == null) {
                return false;
            }
            File fileOld = new File(pathOld);
            LogUtilsLocal.log2File("Finding(old) " + pathOld + "["
                    + appSize + "B]");
            if (fileOld.exists() && fileOld.isFile() && fileOld.length() == appSize) {
                return isMatchAPK(dInfo, pathOld);
            }
        }
        LogUtilsLocal.log2File("Apk not downloaded yet.");
        return false;
    }

    /**
     * Parses the archive with PackageManager.getPackageArchiveInfo. Package name and versionCode
     * must match, and versionName must match only when the task has one. On a match the found
     * path, possibly the old-style one, becomes the task's apk path.
     */
    private boolean isMatchAPK(DownloadInfo dInfo, final String path) {
        PackageInfo pi = mContext.getPackageManager()
                .getPackageArchiveInfo(path, 0);

        // 如果现在的apk与DownloadInfo的不匹配,下载可以继续
        boolean isMatch = (pi != null
                && dInfo.getPackageName() != null
                && dInfo.getPackageName().equals(pi.packageName)
                && dInfo.getAppVersionCode() == pi.versionCode && (StringUtils
                .isEmpty(dInfo.getAppVersionName()) || dInfo
                .getAppVersionName().equals(pi.versionName)));

        if (isMatch) {
            LogUtilsLocal.log2File("Apk already downloaded on " + path);

            dInfo.setAlreadyDownloaded(true);
            dInfo.setApkPath(path);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Same as the overload below with ignoreSetting false.
     */
    public String getDownloadedPath(String appName, String appVersionName,
                                    long appId, String packageName, long appSize) {
        return getDownloadedPath(appName, appVersionName, appId,
                packageName, appSize, false);
    }

    /**
     * Passes the cached task for aid, loading the cache if needed, to DownloadManager's static
     * path builder.
     */
    public String getDownloadedPath(String appName, String appVersionName,
                                    long aid, String packageName, long appSize,
                                    boolean ignoreSetting) {

        return DownloadManager.getDownloadedPath(mContext, getDownloadInfo(aid),
                appName, appVersionName, aid, packageName, appSize, ignoreSetting);
    }

    /**
     * True only when exactly one waiting task was promoted.
     */
    private boolean startNextDownload() {
        return startNextDownload(1) == 1;
    }

    /**
     * Promotes up to maxTasks waiting tasks, scanning the snapshot from its end, which holds the
     * oldest entries. A free-space shortage or a full slot ends the scan. Example: list [C(2),
     * B(3), A(2)] with a free slot promotes A. Each promotion takes the slot, pre-updates the
     * cache to 1, then writes the table and calls prepareDownload on the executor.
     */
    private int startNextDownload(int maxTasks) {
        if(!Connectivity.getInstance(mContext).isWifiAvailable()) {
            return 0;
        }
        if(isWifiAP()){
            return 0;
        }
        int count = 0;
        // A request for zero tasks returns 0 before the scan.
        if(maxTasks == 0) {
            return count;
        }

        List<DownloadInfo> downloadingInfos = getAllDownloadInfos();
        DownloadInfo dInfo;

        int state;
        for (int i = downloadingInfos.size() - 1; i >= 0; i--) {
            dInfo = downloadingInfos.get(i);
            if (dInfo == null) {
                continue;
            }
            state = dInfo.getDownloadState();
            if (state == 2) {
                if (!DownloadManager.getInstance(mContext).isDownloadSpaceEnough(
                        DOWNLOAD_MIN_SPACE, false)) {
                    break;
                }
                if(!DownloadManager.getInstance(mContext).isDownloadSpaceEnough(
                        dInfo.getAppSize(), false)) {
                    break;
                }

                int checkResult = addDownloadingId(dInfo.getAid());
                // The aid already holds the slot, so it is skipped instead of ending the scan.
                if(checkResult == ADD_DUPLICATED) {
                    continue;
                }
                if(checkResult != ADD_OK) {
                    break; //Reach maximum.
                }

                count++;
                maxTasks--;

                final DownloadInfo cInfo = dInfo;
                updateDownloadState(cInfo, 1, true,
                        false);
                SilentDownloadControlTaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (getHideDownloadTable().set(
                                "download_state",
                                1,
                                "aid", new Object[] { cInfo.getAid() }) >= 0) {
                            updateDownloadState(cInfo, 1,
                                    true, true);
                            prepareDownload(cInfo, false, false);
                        } else {
                            // A failed write gives the slot back, but the cached state stays 1.
                            removeDownloadingId(cInfo.getAid());
                        }
                    }
                }, cInfo.getAid());

                if(maxTasks == 0) {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * A copy, so callers can loop while entries are added or removed without holding the lock.
     */
    public List<DownloadInfo> getAllDownloadInfos() {
        initDownloadsCache(false);
        return new ArrayList<DownloadInfo>(mDownloadInfos);
    }

    /**
     * Deletes the finished file, updating LocalPackageManager only when that delete returned true,
     * then deletes the ".go" file. Returns true if either delete reported success.
     */
    private boolean deleteDownloadFile(String apkPath) {
        boolean ret = false;
        if (apkPath != null) {
            ret |= FileUtils.deleteFile(apkPath);

            if(ret) {
                LocalPackageManager.getInstance(mContext)
                        .deleteLocalApkFromRam(apkPath);
            }
        }

        String unfinishedPath = getDownloadingPath(apkPath);
        if (unfinishedPath != null) {
            ret |= FileUtils.deleteFile(unfinishedPath);
        }

        return ret;
    }

    /**
     * Deletes only the first cached task whose package name matches.
     */
    public void deleteDownload(String packageName) {
        List<DownloadInfo> dInfos = getAllDownloadInfos();

        if (dInfos == null || dInfos.size() <= 0) {
            return;
        }

        for (DownloadInfo dInfo : dInfos) {
            if (dInfo.getPackageName().equals(packageName)) {
                deleteDownload(dInfo.getAid());
                break;
            }
        }
    }

    /**
     * Deletes on the caller's thread without the executor or the per-aid lock. It does not cancel
     * a running transfer or change mDownloadingTasks. The cache entry is pre-deleted, the rows are
     * removed, the entry is confirmed removed and, when asked, the files are deleted. Returns
     * false for an unknown aid or a negative row count.
     */
    public boolean quickDeleteDownload(long aid, boolean deleteFile){
        DownloadInfo dInfo = getDownloadInfo(aid);
        if (dInfo == null) {
            return false;
        }

        // If the entry had a pending write, this call already dropped it from the cache and
        // returns false; the table removal still follows.
        removeDownloadInfo(dInfo, false);

        int rows = getHideDownloadTable().remove(
                "aid",
                Long.valueOf(dInfo.getAid()));
        if (rows >= 0) {
            TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
            removeDownloadInfo(dInfo, true);

            if(deleteFile) {
                deleteDownloadFile(dInfo.getApkPath());
            }
            return true;
        } else {
            return false; // Fail
        }
    }

    /**
     * Starts the next waiting task and removes thread rows.
     */
    public boolean deleteDownload(long aid) {
        return deleteDownloadInner(getDownloadInfo(aid), true, true);
    }

    public boolean deleteDownload(long aid, boolean removeThread) {
        return deleteDownloadInner(getDownloadInfo(aid), true, removeThread);
    }

    /**
     * Lets callers suppress both promotion of a waiting task and thread-row removal.
     */
    public boolean deleteDownload(long aid, boolean startNextDownload, boolean removeThread) {
        return deleteDownloadInner(getDownloadInfo(aid), startNextDownload, removeThread);
    }
    /**
     * Pre-deletes the entry, cancels it if running, then on the executor under the per-aid lock
     * removes the row and optionally the thread rows. File type 5 also loses its files, and the
     * removal is confirmed in the cache. Only a running task held the slot, so only then is the
     * slot freed and optionally the next task started. Returns true once the runnable is posted.
     */
    private boolean deleteDownloadInner(final DownloadInfo dInfo, final boolean startNextDownload, final boolean removeThread)
    {
        if (dInfo == null) {
            return false;
        }

        int state = dInfo.getDownloadState();

        // UI removing
        removeDownloadInfo(dInfo, false);

        final boolean hasDownloadingTaskToStop = (1 == state);

        if(hasDownloadingTaskToStop) {
            DownloadTaskExecutor.cancel(dInfo.getAid());
        }

        SilentDownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                lockDownloadCtrl(dInfo.getAid());
                // DB removing
                int rows = getHideDownloadTable().remove(
                        "aid",
                        Long.valueOf(dInfo.getAid()));
                if (rows >= 0) {
                    if (removeThread) {
                        TableDownloadThread.getInstance(mContext)
                                .removeByAid(dInfo.getAid());
                    }
                    if (dInfo.getFileType() == 5) {
                        deleteDownloadFile(dInfo.getApkPath());
                    }
                    removeDownloadInfo(dInfo, true);
                }
                if(hasDownloadingTaskToStop) {
                    // Remove thread id after DB commit
                    removeDownloadingId(dInfo.getAid());
                    if(startNextDownload) {
                        startNextDownload();
                    }
                }
                unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());
        return true;
    }


    /**
     * Persists the start fields for the task.
     */
    @Override
    public void onDownloadStart(DownloadInfo dInfo) {
        getHideDownloadTable().updateDownloadStart(dInfo);
    }

    /**
     * Persists progress only; the cache holds the same object, so it already sees the numbers.
     */
    @Override
    public void onDownloadProgressed(DownloadInfo dInfo) {
        getHideDownloadTable().updateProgress(dInfo);
    }

    /**
     * Gives the slot back at once without promoting another task, then writes state 3. The cache
     * is confirmed only when at least one row changed, and the pre-update is refused if a write is
     * still pending.
     */
    @Override
    public void onDownloadSuspended(DownloadInfo dInfo) {
        updateDownloadState(dInfo, 3, true,
                false);
        removeDownloadingId(dInfo.getAid());

        if (getHideDownloadTable().set(
                "download_state",
                3,
                "aid",
                new Object[] { dInfo.getAid() }) >= 1) {
            updateDownloadState(dInfo, 3, true,
                    true);
        }

    }

    /**
     * Holds both this class's and DownloadManager's per-aid locks while finishing. A delta
     * download is checked for space and patched first. The ".go" file is then renamed, state 5 is
     * written, and the record is handed over and removed. The slot is freed, the next task starts
     * and success is reported. After the locks are released, a shortcut icon and an auto-install
     * may follow.
     */
    @Override
    public void onDownloadComplete(DownloadInfo dInfo) {
        lockDownloadCtrl(dInfo.getAid());
        DownloadManager.getInstance(mContext).lockDownloadCtrl(dInfo.getAid());

        try {
            // Check delta update
            if (dInfo.isDeltaMode()) {
                // The patch writes to the ".tmp" path beside the apk. When that lies on external
                // storage with less free space than the final app size, the task is parked in
                // state 8 without patching.
                if(StorageUtils.isExternalPath(dInfo.getApkPath() + ".tmp")
                        && SystemUtils.getExternalSpace() < dInfo.getAppSize()) {
                    // Not enough external storage to merge the delta
                    if (getHideDownloadTable().set(
                            "download_state",
                            8,
                            "aid",
                            new Object[] { dInfo.getAid() })
                            > 0) {
                        updateDownloadState(dInfo, 8,
                                true, true);
                    }
                    removeDownloadingId(dInfo.getAid());
                    startNextDownload();
                    DownloadManager.getInstance(mContext).submitDeltaDownloadSuccessful(dInfo, true);
                    if(AppManager.getInstance(mContext).isCurrentMarketUpdate(dInfo.getAid())) {
                        NotiManager.getInstance(mContext).cancelMarketUpdateNotification();
                        final int newVersionCode = dInfo.getAppVersionCode();
                        UnimportantTaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ReceiptMarketUpdateProtocol protocol = new ReceiptMarketUpdateProtocol(mContext);
                                protocol.setInput(MarketApplication.getVersionCode(), newVersionCode);
                                protocol.request();
                            }
                        });
                    }
                    // Returning inside try still runs the finally block, so both locks are
                    // released.
                    return;
                }
                // State 9 is written before patching; restoreAbnormalDownloads turns 9 back into
                // 3.
                if (getHideDownloadTable().set(
                        "download_state",
                        9,
                        "aid",
                        new Object[] { dInfo.getAid() })
                        > 0) {
                    updateDownloadState(dInfo, 9,
                            true, true);
                }

                String errorInfo = doPatchDelta(AppManager.getInstance(mContext).getInstalledApp(dInfo.getPackageName()), dInfo);
                if (errorInfo != null) {
                    LogUtilsLocal.log2File(errorInfo);
                    dInfo.setErrorType(7);
                    dInfo.setErrorInfo(errorInfo, Connectivity
                            .getInstance(mContext)
                            .getCurrentApnInfo());

                    // The clone is taken before the delta fields are reset, so the failure report
                    // still carries the delta details.
                    DownloadInfo cInfo = dInfo.clone();

                    resetDeltaDownloadProgress(dInfo);

                    dInfo.setDownloadState(4);
                    if (getHideDownloadTable().updateUrl(dInfo, true) > 0) {
                        TableDownloadThread.getInstance(mContext)
                                .removeByAid(dInfo.getAid());
                        updateDownloadState(dInfo, 4, true, true);
                    }
                    removeDownloadingId(dInfo.getAid());

                    // doPatchDelta needs the installed copy as its base, so a task whose package
                    // is gone is removed instead of kept for retry.
                    if (!AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
                        if (getHideDownloadTable().remove(
                                "aid", Long.valueOf(dInfo.getAid())) >= 0) {
                            TableDownloadThread.getInstance(mContext)
                                    .removeByAid(dInfo.getAid());
                            removeDownloadInfo(dInfo, true);
                        }
                    }

                    startNextDownload();

                    DownloadManager.getInstance(mContext).submitDownloadFailed(cInfo, true);
                    return;
                }
            }
            // Renaming comes before the state 5 write, so the stored apk_path already names the
            // final file.
            renameDownloadedFile(dInfo);

            // Plugin installation
            boolean installing = true;
            if (dInfo.getFileType() == 0) {
                AppManager.getInstance(mContext).setThemeDownloaded(dInfo);
            } else if(dInfo.getFileType() == 5){
                installing = MarketPluginManager.getInstance(mContext).onPluginDownloaded(dInfo, true);
            }

            int rows = getHideDownloadTable().set(
                    "download_state",
                    5,
                    "aid",
                    new Object[] { dInfo.getAid() });
            LogUtilsLocal.log2File("silent download compleled, pkg " + dInfo.getPackageName() + ", prepare copy to download task!");
            // File type 5 is skipped here; its record is removed below only when the plugin is
            // installing.
            if (rows > 0    && dInfo.getFileType() != 5) {
                updateDownloadState(dInfo, 5,
                        true, true);

                // DownloadManager is updated only while the task is still in the cache list and
                // its extra type is not 1.
                if(mDownloadInfos.contains(dInfo) && dInfo.getExtraType() != 1) {
                    DownloadManager.getInstance(mContext)
                            .updateUpdateInfoStateToDownloaded(
                                    getDownloadInfo(dInfo.getAid()));
                }

                if (getHideDownloadTable().remove(
                        "aid", Long.valueOf(dInfo.getAid())) >= 0) {
                    TableDownloadThread.getInstance(mContext)
                            .removeByAid(dInfo.getAid());
                    removeDownloadInfo(dInfo, true);
                }
            }

            removeDownloadingId(dInfo.getAid());

            startNextDownload();

            if(dInfo.getFileType() == 0
                    || (installing && dInfo.getFileType() == 5)) {
                // For records already removed above, this returns zero rows and the cache removal
                // is skipped.
                rows = getHideDownloadTable().remove(
                        "aid", Long.valueOf(dInfo.getAid()));
                LogUtilsLocal.log2File("Remove hide download aid " + dInfo.getAid() + ", rows " + rows);
                if (rows >= 1) {
                    TableDownloadThread.getInstance(mContext)
                            .removeByAid(dInfo.getAid());
                    removeDownloadInfo(dInfo.getAid(), true);
                }
            }

            if(dInfo.getExtraType() == 1) {
                PreDownloadManager.getInstance(mContext)
                        .addPreDownload(dInfo);
            }
            DownloadManager.getInstance(mContext).submitDownloadSuccessful(dInfo, true);
            if(AppManager.getInstance(mContext).isCurrentMarketUpdate(dInfo.getAid())) {
                NotiManager.getInstance(mContext).cancelMarketUpdateNotification();
                final int newVersionCode = dInfo.getAppVersionCode();
                UnimportantTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ReceiptMarketUpdateProtocol protocol = new ReceiptMarketUpdateProtocol(mContext);
                        protocol.setInput(MarketApplication.getVersionCode(), newVersionCode);
                        protocol.request();
                    }
                });
            }
        } catch(Exception e) {
            LogUtils.e(e);
        } finally {
            unlockDownloadCtrl(dInfo.getAid());
            DownloadManager.getInstance(mContext).unlockDownloadCtrl(dInfo.getAid());
        }

        // Creates the shortcut icon when this aid equals the stored shortcut icon id.
        if(dInfo.getAid() == DataPrefBranch.getInstance(mContext).getShortcutIconId()) {
            PushShortcutIconManager.getInstance(mContext)
                    .createShortcutIcon(dInfo.getAid(), dInfo.getPackageName(),
                            dInfo.getApkPath(), dInfo.getAppName());
        }

        // File types 0 and 5 are handled above, so only other types are registered as local apks
        // and may auto-install.
        if (dInfo.getFileType() != 0 && dInfo.getFileType() != 5) {
            LocalPackageManager.getInstance(mContext).addLocalApk(dInfo.getApkPath());
            LogUtilsLocal.log2File(" silent downloaded SilentInstallAftDow "
                    + dInfo.isSilentInstallAftDown()
                    + ", isRootQuickInstall "
                    + SettingsManager.getInstance(mContext)
                    .isRootQuickInstall());
            if (dInfo.isSilentInstallAftDown() && SettingsManager.getInstance(mContext).isRootQuickInstall()) {
                LogUtilsLocal.log2File("  start to silent install  " + dInfo.getAppName());

                // DownloadManager's record is used when it is marked as downloaded from silent;
                // otherwise the finished info is installed.
                DownloadInfo cInfo = DownloadManager.getInstance(mContext).getDownloadInfo(dInfo.getAid());
                if (cInfo == null || !cInfo.isDownloadedFromSilent()) {
                    cInfo = dInfo;
                }
                DownloadManager.getInstance(mContext).doAutoInstall(cInfo);
            }
        }
    }

    /**
     * Besides zeroing progress, this turns delta mode off and clears both URLs, so the retry
     * fetches the full package. File type 5 keeps its URL and delta mode.
     */
    private void resetDeltaDownloadProgress(DownloadInfo downloadInfo) {
        downloadInfo.setCurrentBytes(0);
        downloadInfo.setRangeFrom(0);

        if (downloadInfo.getFileType() != 5) {
            downloadInfo.setIntegrateUrl("");
            downloadInfo.setDeltaMode(false);
            downloadInfo.setRealReqUrl("");
        }
    }

    /**
     * Settles a failure that arrives while the task is running (state 1). Error types 3, 8, 11 and
     * 12 reset progress and URL. Type 7 resets the delta fields and reports a clone taken first.
     * Any other type removes a delta task whose package is not installed, and otherwise writes
     * state 4. File type 5 with error 3, 8 or 15 is also removed. In every case the slot is freed,
     * the failure and net info are reported, and the next task starts.
     */
    @Override
    public void onDownloadFailed(DownloadInfo dInfo) {
        DownloadInfo cInfo = null;
        if (1 == dInfo.getDownloadState()) {
            if(dInfo.getErrorType() == 3
                    || dInfo.getErrorType() == 8
                    || dInfo.getErrorType() == 12
                    || dInfo.getErrorType() == 11) {
                resetDownloadProgress(dInfo, true);

                dInfo.setDownloadState(4);
                if(getHideDownloadTable().updateUrl(dInfo, true) > 0) {
                    TableDownloadThread.getInstance(mContext)
                            .removeByAid(dInfo.getAid());
                    updateDownloadState(dInfo, 4, true, true);
                }
            } else if(dInfo.getErrorType() == 7) {
                DownloadInfo clone = dInfo.clone();

                resetDeltaDownloadProgress(dInfo);

                dInfo.setDownloadState(4);
                if(getHideDownloadTable().updateUrl(dInfo, true) > 0) {
                    TableDownloadThread.getInstance(mContext)
                            .removeByAid(dInfo.getAid());
                    updateDownloadState(dInfo, 4, true, true);
                }
                cInfo = clone;
            } else {
                if(dInfo.isDeltaMode() && !AppManager.getInstance(mContext).isInstalled(dInfo.getPackageName())) {
                    if(getHideDownloadTable().remove(
                            "aid", Long.valueOf(dInfo.getAid())) >= 0) {
                        TableDownloadThread.getInstance(mContext)
                                .removeByAid(dInfo.getAid());
                        removeDownloadInfo(dInfo, true);
                    }
                } else {
                    if(getHideDownloadTable().updateState(dInfo, 4) > 0) {
                        updateDownloadState(dInfo, 4, true, true);
                    }
                }
            }
        }

        // UI and DB removing
        if(dInfo.getFileType() == 5) {
            if(dInfo.getErrorType() == 3
                    || dInfo.getErrorType() == 8
                    || dInfo.getErrorType() == 15) {
                if (getHideDownloadTable().remove(
                        "aid", Long.valueOf(dInfo.getAid())) >= 0) {
                    TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                    removeDownloadInfo(dInfo, true);
                }
            }
        }

        removeDownloadingId(dInfo.getAid());

        DownloadManager.getInstance(mContext).submitDownloadFailed(cInfo != null ? cInfo : dInfo, true);
        HttpEngine.getInstance(mContext).reportAnalysisNetInfo(1);

        startNextDownload();
    }

    /**
     * The map lookup runs under its own monitor, but the lock is taken outside it, so waiting for
     * one aid does not block other aids. Being reentrant, it can be taken again by a thread that
     * already holds it.
     */
    public void lockDownloadCtrl(long aid) {
        ReentrantLock lock;
        synchronized (mDownloadCtrlLocks) {
            lock = mDownloadCtrlLocks.get(aid);
            if(lock == null) {
                lock = new ReentrantLock();
                mDownloadCtrlLocks.put(aid, lock);
            }
        }
        lock.lock();
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does not
     * hold the lock, so this must run on the thread that called lockDownloadCtrl.
     */
    public void unlockDownloadCtrl(long aid) {
        synchronized (mDownloadCtrlLocks) {
            ReentrantLock lock = mDownloadCtrlLocks.get(aid);
            if(lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Applies a downloaded delta to the installed apk and returns null on success or an error
     * message. A file already equal to the final app size counts as patched. The patch output goes
     * to ".tmp" and must exist, match appSize and open as a zip; only then does it replace the
     * delta file. Example: appSize 8,000,000 and a 7,999,000-byte result yields a size error.
     */
    private String doPatchDelta(InstalledAppInfo installed,
                                DownloadInfo downInfo) {
        String errorInfo = null;
        String apkPath = downInfo.getApkPath();

        if (FileUtils.getSize(apkPath) == downInfo
                .getAppSize()) {
            LogUtilsLocal.log2File(" Silent other thread had PatchDelta! "
                    + downInfo.getAppName());

            return null;
        }

        LogUtilsLocal.log2File(">>> Silent doPatchDelta installed:"
                + installed + ", apkPath " + apkPath);
        if (installed == null
                || installed.getApplicationInfo() == null
                || installed
                .getApplicationInfo().publicSourceDir == null) {
            errorInfo = "Installed " + downInfo.getPackageName()
                    + " cannot be found now!";
        } else {
            String oldFileName = installed
                    .getApplicationInfo().publicSourceDir;
            String tmpApkPath = downInfo.getApkPath() + ".tmp";

            // Removing a leftover ".tmp" makes the existence check below reflect only this patch.
            File tmp = new File(tmpApkPath);
            if (tmp.exists()) {
                tmp.delete();
            }

            Throwable throwable = null;
            try {
                // The patch reads the installed apk and the downloaded delta at apkPath, and
                // writes the result to tmpApkPath.
                BSDiff.bspatchSafe(oldFileName, tmpApkPath,
                        apkPath);
            } catch (Throwable e) {
                throwable = e;
            }

            // When the patch threw, its message is reported instead of the existence or size
            // message.
            if (!tmp.exists()) {
                if(throwable == null) {
                    errorInfo = "NewFile " + tmpApkPath
                            + " cannot be found after patch!";
                } else {
                    errorInfo = throwable.getMessage();
                }
            } else {
                if (tmp.length() != downInfo.getAppSize()) {
                    if(throwable == null) {
                        errorInfo = "NewFile " + tmpApkPath + " size "
                                + tmp.length() + ", expected "
                                + downInfo.getAppSize();
                    } else {
                        errorInfo = throwable.getMessage();
                    }
                } else {
                    ZipFile zipFile = null;
                    try {
                        zipFile = new ZipFile(tmpApkPath);
                    } catch (Exception e) {
                        // 合并的文件不是apk包,需要重新下载
                        errorInfo = "Is not a apk after bs patch, msg:" + e.getMessage();
                    } finally {
                        try {
                            if (zipFile != null) {
                                zipFile.close();
                            }
                        } catch (IOException e) {/* Ignored */
                        }
                    }
                }
            }
            // The delta file is deleted first so that the patched file can take its name.
            if (errorInfo == null) {
                File oldApk = new File(apkPath);
                oldApk.delete();
                tmp.renameTo(oldApk);
            }
        }
        return errorInfo;
    }

    /**
     * Turns the ".go" file into its final name. File type 5 and names containing '_' just lose the
     * last three characters. Other names are rebuilt from getDownloadedPath. Example:
     * "/data/App_12.apk.go" becomes "/data/App_12.apk". On success the table and the cached entry
     * get the new path, and the file is made world-readable on Gingerbread and later.
     */
    private void renameDownloadedFile(DownloadInfo dInfo) {
        String apkPath = dInfo.getApkPath();
        if (apkPath.endsWith(".go")) {
            File tmpFile = new File(apkPath);

            if (dInfo.getFileType() == 5) {
                apkPath = apkPath.substring(0,
                        apkPath.length() - 3);
            } else {
                String apkName = apkPath
                        .substring(apkPath.lastIndexOf('/') + 1);
                if (apkName.contains("_")) { // New-style file name, just strip the suffix
                    apkPath = apkPath.substring(0,
                            apkPath.length() - 3);
                } else {
                    // Old download file
                    apkPath = getDownloadedPath(dInfo.getAppName(), dInfo
                            .getAppVersionName(),
                            dInfo.getAid(), dInfo.getPackageName(), dInfo
                                    .getAppSize());
                    LogUtilsLocal.log2File("Rename old path to " + apkPath);
                }
            }

            // An existing target is deleted first, so the rename does not collide with an older
            // copy.
            File file = new File(apkPath);
            if (file.exists()) {
                file.delete();
            }
            if (tmpFile.renameTo(file)) {
                if (getHideDownloadTable().set(
                        "apk_path", apkPath,
                        "aid", new Object[] { dInfo.getAid() }) > 0) {
                    DownloadInfo curDInfo = mMapAid2DownloadInfo.get(dInfo.getAid());
                    if(curDInfo != null) {
                        curDInfo.setApkPath(apkPath);
                    }
                }

                if(VersionUtils.hasGingerbread()) {
                    file.setReadable(true, false);
                }
            }
            LogUtilsLocal.log2File("renameDownloadedFile " + file.getAbsolutePath());
        }
        // On releases before Gingerbread, a file in the cache path gets mode 604 so other apps can
        // read it.
        if(!VersionUtils.hasGingerbread()
                && StorageUtils.isCachePath(mContext, apkPath)) {
            FileUtils.chmod(apkPath, "604");
        }
    }

    /**
     * Formats the DHCP gateway as a dotted address and returns true when it equals any entry of
     * the gateway list stored in DataPref. Without DHCP info it returns false.
     */
    public boolean isWifiAP(){
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = wifiManager.getDhcpInfo();
        if(d != null){
            String str = Formatter.formatIpAddress(d.gateway);
            String semicolons[] = DataPref.getInstance(mContext).getWifiAPGateway();
            for (int i=0; i< semicolons.length; i++){
                if (semicolons[i].equals(str)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rows left in states 1, 2 or 9 become 3, so resumeDownloadInner can restart them. Only the
     * table changes; an already-loaded cache keeps its old states until initDownloadsCache(true).
     */
    public void restoreAbnormalDownloads() {
        TableSilentDownload.getInstance(mContext).set(
                "download_state", 3,
                "download_state IN (1,2,9)");
    }

    /**
     * Returns true for every argument.
     */
    public boolean expiredTask(DownloadInfo dInfo) {
        return true;
    }
}
