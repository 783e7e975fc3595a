package com.priravan.market.control;
import android.content.Context;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.net.protocol.ManageDownloadRecommendProtocol;
import com.priravan.market.net.protocol.PostAppDownloadStateProtocol;
import com.priravan.market.net.protocol.PostThirdPartDownloadStateProtocol;
import com.priravan.market.util.LogUtilsLocal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver,
        LocalPackageManager.LocalPackageObserver {
    private List<DownloadObserver> mDownloadObs;
    private List<InstallObserver> mInstallObs;
    private List<DownloadTaskCountObserver> mDownloadCountObs;
    private List<ReqDownloadObserver> mReqDownloadIds;
    private Set<Long> mDownloadableTasks = new HashSet<Long>();
    private Context mContext;

    /**
     * Reports a download state with code 7 on a background executor, so the caller never waits for
     * the network. File types 6 and 7 use the third-party protocol keyed by the integrate URL.
     * Every other type uses the app protocol keyed by package name.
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
                    // The network type sent is its enum ordinal minus one, so the first constant
                    // is sent as -1 and the second as 0.
                    request.setInput(dInfo, connectivity.getCurrentNetType().ordinal() - 1, newConInfo);
                    request.request();
                } else {
                    AppManager am = AppManager.getInstance(mContext);
                    // Sent as 1 when the package and version count as an update, else 0.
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
     * Same report as submitDownloadRenew but with code 5. The code is passed both to the protocol
     * constructor and as newConInfo, so the two must be kept equal when changed.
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
     * Same report as submitDownloadRenew but with code 6. The code is passed both to the
     * constructor and as newConInfo.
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
        // Null observers are ignored and an observer already present is not added twice. Without
        // the contains check, a double register would deliver every event twice.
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

    private void notifyDownloadCreated(DownloadInfo dInfo, boolean ignoreCount) {
        List<DownloadObserver> list = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            list.addAll(mDownloadObs);
        }
        for (DownloadObserver observer : list) {
            observer.onDownloadCreated(dInfo);
        }
        list.clear();
        // The creation postback is sent after all observers have run, even when there are none.
        BaseAppInfo.asynPostbackUrl(3, dInfo, mContext);
    }

    private void notifyDownloadStateChanged(long[] tids, int state) {
        notifyDownloadStateChanged(tids, state, -1);
    }

    /**
     * Copies the observers under the lock and calls them outside it, so an observer may register
     * or unregister during its own callback without touching the list being iterated. reson is -1
     * when the two-argument overload is used.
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

        // States 1 and 2 add the ids to the downloadable set and states 3 and 5 remove them. Any
        // other state leaves the set and the count observers untouched. The set ignores
        // duplicates, so repeating a state change for the same id does not inflate the count.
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

        // The state-5 postback uses only the first id of the batch. With an empty or null array no
        // postback is sent, but a null array would already have failed in the loops above for
        // states 1, 2, 3 and 5.
        if (tids != null && tids.length > 0) {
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
     * Deleted ids always leave the downloadable set, whatever their state, and the new count is
     * broadcast.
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

    public int requestDownloadableTaskCount() {
        return mDownloadableTasks.size();
    }

    /**
     * Observers are called while the lock is held. A register or unregister from another thread
     * waits until every callback has returned.
     */
    private void notifyDownloadableTaskCountChanged(int count, DownloadInfo newDownload, boolean isInit) {
        synchronized (mDownloadCountObs) {
            LogUtilsLocal.log2File("notifyDownloadableTaskCountChanged count:" + count + " newDownload:" + newDownload
                    + " isInit:" + isInit);
            // The per-id dump looks up each task's info, so it is built only when debug logging is
            // on.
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
     * Install callbacks run while the install observer lock is held. A slow observer delays
     * registration on other threads.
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

    public interface DownloadObserver {
        void onDownloadCreated(DownloadInfo dInfo);

        void onDownloadStateChanged(long[] tids, int state, int reson);

        void onDownloadProgressed(long tid, long current, long total);

        void onDownloadDeleted(long[] tids);
    }

    public interface DownloadTaskCountObserver {
        void onDownloadableTaskCountChanged(int count, DownloadInfo newDownload, boolean isInit);
    }

    public interface InstallObserver {
        void onInstallStart(long tid);

        void onInstallEnd(long tid, boolean success);

        void onInstallCancel(long tid);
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
     * Holds both the manager's monitor and the list lock while the observers run.
     */
    public synchronized void notifyReqDownload(long aId) {
        synchronized (mReqDownloadIds) {
            for (ReqDownloadObserver d : mReqDownloadIds) {
                d.onRefresh(aId);
            }
        }
    }

    /**
     * Sorts by download state in the order 1, 2, 3, 4, 5. Equal states fall back to creation time,
     * oldest first. When d1 is in state 6, it always compares after d2.
     */
    private static class DownloadInfoListComparator implements Comparator<DownloadInfo> {
        @Override
        public int compare(DownloadInfo d1, DownloadInfo d2) {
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
                            || d2.getDownloadState() == 5
                            || d2.getDownloadState() == 6) {
                        total = -1;
                    } else {
                        total = d1.getCreateTime() - d2.getCreateTime();
                    }
                }
            }
            // The long difference is reduced to its sign rather than cast to int. Creation times
            // far apart, for example a gap of 2^32 + 1, would otherwise truncate to 1 or wrap to
            // the wrong sign.
            if (total < 0) {
                return -1;
            } else if (total > 0) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    public interface DownloadCheckListener {
        void onChecked(long aid);
    }

    /**
     * 将静默下载完成的任务记录为已下载
     */
    public synchronized void updateUpdateInfoStateToDownloaded(DownloadInfo tempInfo) {
        LogUtilsLocal.log2File("updateUpdateInfoStateToDownloaded tempInfo：" + tempInfo);
        if (tempInfo == null)
            return;
        try {
            // Works on a clone so that flags set here, such as downloaded-from-silent, never
            // change the caller's object.
            DownloadInfo info = (DownloadInfo) tempInfo.clone();
            // 如果是本应用自身的更新
            if (info.getPackageName().equals(mContext.getPackageName())) {
                info.setDownloadedFromSilent(true);
                addDownloadInfo(info, false, true);
                // The table's add must report at least one row before state 5 is set and
                // broadcast.
                if (getDownloadTable().add(info) >= 1) {// 更新数据库
                    updateDownloadState(info, 5, true, true);
                    notifyDownloadStateChanged(new long[] {
                            info.getAid()
                    }, 5);
                }
            } else {
                if (info.isSilentInstallAftDown()) {
                    // Silent-install tasks are recorded only when no task with the same aid is
                    // already held. addDownloadInfo runs again after a successful insert with the
                    // third argument true. No state change is broadcast on this path.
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

                        // A row with the same package and version already exists. The in-memory
                        // entry is replaced and the row is rewritten. The update matches on
                        // package name only, so every row for that package receives this info.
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

    public interface ReqDownloadObserver {
        void onRefresh(long aid);
    }

    private List<AppInfo> mNoContentCommends = new ArrayList<AppInfo>();

    public void requestNoContentCommends() {
        // Clears the old list first, so during the request and after a failed one the list is
        // empty. The request runs on the calling thread and only then fills the list.
        mNoContentCommends.clear();
        ArrayList<AppInfo> recommends = new ArrayList<AppInfo>();
        ManageDownloadRecommendProtocol req = new ManageDownloadRecommendProtocol(mContext);
        req.setInput(0, 20);
        req.setOutput(recommends);
        req.request();
        mNoContentCommends.addAll(recommends);
    }

    /**
     * A null list would fail after the old entries are already cleared.
     */
    public void setNoContentCommends(List<AppInfo> recomends) {
        this.mNoContentCommends.clear();
        this.mNoContentCommends.addAll(recomends);
    }

    /**
     * Returns the live list, not a copy. The clear and refill calls above change what holders of
     * this reference see.
     */
    public List<AppInfo> getNoContentCommends() {
        return this.mNoContentCommends;
    }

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

    public interface EbookOpenObserver {
        /**
         * 电子书打开时回调
         */
        void OnEbookOpen(long aid);
    }

    @Override
    public void onProgressVisibleChanged(boolean visible) {
    }

    public interface DialogCallBack {
        void shouldFinishDialogActivity();
    }

}
