package com.priravan.market.control;
import android.content.Context;
import android.widget.Toast;

import cn.ralrenex.market.R;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.DownloadTaskExecutor;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StringFormatUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback,
        SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {

    public interface DownloadCheckListener {


        void onChecked(long aid);

    }

    
    private Context mContext;
    
    private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);
    
    private List<Long> mFutureDownloadTasks;

    // Download states: 1 waiting, 2 queued, 3 paused, 4 failed, 5 finished.
    // addDownloadingId results: 0 duplicated, 1 started, otherwise queued.

    private boolean retryDownloadInner(DownloadInfo dInfo) {
        if (dInfo == null || !downloadCheckNetWork(dInfo)) {
            return false;
        }

        final int state = dInfo.getDownloadState();
        // Only state 4 and state 10 can be retried. Every other state returns false before any
        // slot is claimed.
        if (4 != state && 10 != state) {
            return false;
        }

        // The second argument is true only for file types 0 and 5.
        final int ret = addDownloadingId(dInfo.getAid(), dInfo.getFileType()==0||dInfo.getFileType()==5, dInfo.getFileType());
        if (0 == ret) {
            return false;
        }

        // addDownloadingId returns 0 for a duplicate, 1 when the download may start now, and
        // anything else when it must wait. So 1 maps to state 1 and every other nonzero result
        // maps to state 2, for example 1 -> 1 and 2 -> 2.
        final int newState = (ret == 1) ? 1 : 2;
        // The in-memory state changes at once, before the table write. The same call runs again
        // with the last flag true only after the write succeeds.
        updateDownloadState(dInfo, newState, true, false);

        // The task is keyed by aid so that DownloadControlTaskExecutor.cancel(aid) can drop
        // control work still pending for this download.
        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                TableDownload tableDownload = getDownloadTable();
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
                    // A failed table write gives back the slot that addDownloadingId claimed, so a
                    // later retry of this aid is not rejected as a duplicate.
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
    
    public void checkAndRetryDownload(final MarketBaseActivity activity, final long aid,
            final DownloadCheckListener listener, final ExtraInfo eInfo) {
        final DownloadInfo info = getDownloadInfo(aid);
        if (info == null) {
            return;
        }
        if (activity != null) {
            String cooperate = activity.getCooperation();
            // A non-empty cooperation value from the activity replaces the stored one. Otherwise
            // the stored value is kept.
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
        // File type 5 skips the size check in downloadCheckStep4 and retries at once.
        if (info.getFileType() == 5) {
            runnable.run();
        } else {
            downloadCheckStep4(activity, info, info.getRequireBytes(), runnable, null, null);
        }
        
    }

    private boolean pauseDownloadInner(final DownloadInfo dInfo, final boolean startNext) {
        if (dInfo == null) {
            return false;
        }

        final int state = dInfo.getDownloadState();
        // A finished download is never paused.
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

        // Pending control work for this aid is cancelled first, so an earlier resume or retry
        // queued for it cannot run after the pause.
        DownloadControlTaskExecutor.cancel(dInfo.getAid());

        final boolean stopDnldTask = bStopDownloadingTask;
        DownloadControlTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                lockDownloadCtrl(dInfo.getAid());
                // The state is read again inside the task because it may have moved to 1 after the
                // pause was scheduled. The running task is stopped if the download was in state 1
                // at either point.
                int curState = dInfo.getDownloadState();
                if (stopDnldTask || 1==curState) {
                    // When the running task cannot be cancelled, its aid is kept in
                    // mFutureDownloadTasks instead.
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
                    submitDownloadPaused(dInfo, 0, false);

                }

                // Only a download that held a running slot releases it, and only then is the next
                // queued download started.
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
     * This is the batch pause. Only entries in state 1 or 2 are paused and counted, null entries
     * are skipped, and a null list returns 0. All the table rows change in one write.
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

        // The task is keyed by 0L rather than by one aid, so cancelling a single download does not
        // drop the batch.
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

                // Running tasks are cancelled and their slots released only after the state write,
                // so listeners see state 3 before any slot frees up.
                for (DownloadInfo dInfo : stoppedDnldTasks) {
                    DownloadTaskExecutor.cancel(dInfo.getAid());
                    removeDownloadingId(dInfo.getAid());
                }
                if (startNext) {
                    startNextDownload();
                }
                unlockDownloadCtrl(aidArr);
                // The callback runs last, after slots are released and the locks cleared.
                if (null != callback) {
                    callback.run();
                }

            }
        }, 0L);

        return count;
    }
    
    public boolean pauseDownload(long aid) {
        return pauseDownloadInner(getDownloadInfo(aid), true);
    }
    
    public int pauseAllDownloads() {
        return pauseAllDownloads(null);
    }
    
    public int pauseAllDownloads(Runnable callback) {
        // startNext is false, so pausing everything does not pull another queued download into a
        // freed slot.
        return pauseDownloadsInner(getAllDownloadInfos(), false, callback);
    }
    
    public List<DownloadInfo> getAllPausableDownloads() {
        return getAllPausableDownloads(getAllDownloadInfos());
    }
    
    /**
     * This returns null for a null list and otherwise a new list of entries in state 1 or 2, which
     * may be empty.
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
     * Unlike pause, there is no check for state 5 here. Only states 1 and 2 go on to the table
     * write.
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
        // The task is keyed by 0L, so cancel(aid) from a later pause or resume does not remove it.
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
                // The failure is reported whether or not the table write succeeded.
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
     * This is the batch fail. It counts entries in state 1 or 2, skips nulls, and returns 0 for a
     * null list.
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
                    // startNextDownload runs once for each stopped task, so each freed slot can be
                    // refilled.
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
        // startNext is false, so failing everything leaves the queue idle.
        return failDownloadsInner(getAllDownloadInfos(), false);
    }
    
    private boolean resumeDownloadInner(final DownloadInfo dInfo, boolean showToast) {  
        // Silent downloads are paused before any check, even when this method then returns false.
        SilentDownloadManager.getInstance(mContext).pauseAllSilentDownload();
        if ((dInfo == null) || !downloadCheckNetWork(dInfo)) {
            return false;
        } 
        // This block shows a toast with the remaining size and clears the check lock, then carries
        // on with the resume. File type 5 skips it.
        if (!isDownloadableWithWifiOnly() && dInfo.getFileType() != 5) {      
            DataPref.getInstance(mContext).removeSuspendedTask(dInfo.getAid());
            if (showToast && MarketBaseActivity.getForegroundActivity() != null) {
                final MarketBaseActivity aActivity = MarketBaseActivity.getForegroundActivity();
                // The remaining bytes are the total minus the bytes already downloaded. The total
                // is the delta size in delta mode, otherwise the app size. For example, 10,000,000
                // - 4,000,000 = 6,000,000.
                long restSize = dInfo.isDeltaMode() ? (dInfo.getDeltaSize() - dInfo.getCurrentBytes())
                        : (dInfo.getAppSize() - dInfo.getCurrentBytes()); 
                String sucessStr = aActivity.getString(R.string.toast_download_with_wifi_only,
                        StringFormatUtils.formatFileSize(restSize));
                MarketBaseActivity.showToastInForeground(sucessStr, Toast.LENGTH_SHORT);
            }
            isCheckDownLocked.set(false);
        }        
        
        final int state = dInfo.getDownloadState();
        // Only a paused download (state 3) can be resumed.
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
        
        // Control work already queued for this aid is dropped, so a pause scheduled earlier cannot
        // land after this resume.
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
                    // The suspended-task entry is removed only once the new state is stored.
                    DataPref.getInstance(mContext).removeSuspendedTask(dInfo.getAid());
                    notifyDownloadStateChanged(new long[]{dInfo.getAid()},
                            newState);
                    prepareDownload(dInfo, false, false);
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
     * The state is set in memory only, without a table write. The byte counters are kept when the
     * info comes from a silent copy, so that data is not downloaded again.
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
                    // The error type is cleared and the state reset to 3 before the renew is
                    // attempted.
                    dInfo.setErrorType(-1);
                    resetDownloadInfo(dInfo);
                    if (activity != null && !StringUtils.isEmpty(activity.getCooperation())) {
                        dInfo.setCooperation(activity.getCooperation());                        
                    } else {
                        dInfo.setCooperation("");
                    }
                    // When renewDownloadInner returns false, the restart is still written to the
                    // table and the download is left paused in state 3.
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
                // The check lock is cleared whether or not the info was found.
                isCheckDownLocked.set(false);
                if (info != null) {
                    if (info.getFileType() != 0 && info.getFileType() != 5) {
                        DownloadManager.this.showRootSettingTip(activity, false, 
                                "SHOW_ROOT_DOWNLOAD", false);
                    }
                }
                
                
            }
        };
        // File type 5 skips downloadCheckStep3 and renews at once.
        if (info.getFileType() == 5) {
            runnable.run();
            return;
        }
        downloadCheckStep3(activity, info, runnable);
        
    }

    private boolean startNextDownload() {
        // When no user download could start, silent downloads are resumed to use the idle slot.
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
        // A maxCount of 0 returns 0. A negative maxCount never reaches 0 in the loop, so the loop
        // is bounded only by the end of the list.
        if (maxCount == 0) {
            return 0;
        }
        int count = 0;
        final List<DownloadInfo> dInfos = getAllDownloadInfos();
        for(int i = 0; i < dInfos.size(); i++) {
            final DownloadInfo dInfo = dInfos.get(i);
            if (dInfo == null) {
                continue;
            }

            final int state = dInfo.getDownloadState();
            // Only queued (state 2) downloads are candidates, taken in list order.
            if (2 == state) {
                int ret = addDownloadingId(dInfo.getAid(), dInfo.getFileType()==0||dInfo.getFileType()==5, dInfo.getFileType());
                // An aid that is already downloading is skipped, and the scan goes on.
                if (0 == ret) {
                    continue;
                }

                // Any result other than 0 or 1 means no slot is free, so scanning further cannot
                // start anything.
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
}
