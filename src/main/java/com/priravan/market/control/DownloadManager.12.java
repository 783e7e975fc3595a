package com.priravan.market.control;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.PostAppDownloadStateProtocol;
import com.priravan.market.net.protocol.PostThirdPartDownloadInfoProtocol;
import com.priravan.market.net.protocol.PostThirdPartDownloadStateProtocol;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import java.io.File;
import java.util.List;

/**
 * Receives task callbacks, settings changes and local package events, and keeps download rows,
 * in-memory state and listeners in step with each other.
 */
public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver  {

    private Context mContext;
    private List<DownloadInfo> bookshefCache;

    public boolean isApkValid(String downloadPath) {
        boolean isValid = true;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageArchiveInfo(downloadPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                isValid = false;
            }
        } catch (Exception e) {
            LogUtilsLocal.log2File(e);
            // A parse exception counts the archive as valid; only a null PackageInfo marks it
            // invalid, so an unreadable but present file is not rejected here.
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onDownloadFailed(DownloadInfo dInfo) {
        DownloadInfo downloadInfo = null;
        // Recovery only runs for a download that was still in state 1 when it failed. The cleanup
        // at the end of the method, the callback and the failure report run for every state.
        if (1 == dInfo.getDownloadState()) {
            if (dInfo.getErrorType() == 3
                    || dInfo.getErrorType() == 8
                    || dInfo.getErrorType() == 12
                    || dInfo.getErrorType() == 11) {
                LogUtilsLocal.log2File("download failed reset download info error type " + dInfo.getErrorType());
                // For these error types the saved progress is thrown away so the next start begins
                // from zero. The thread rows are removed only after the table update succeeds, so
                // a failed write leaves the old segments in place.
                resetDownloadProgress(dInfo, true);

                dInfo.setDownloadState(4);
                int rows = getDownloadTable().updateUrl(dInfo, true);
                if (rows >= 1) {
                    TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 4);
                }
            } else if (dInfo.getErrorType() == 7) {
                // The clone keeps the delta fields as they were before the reset, so the failure
                // report below describes the attempt that actually failed and not the reset
                // record.
                downloadInfo = dInfo.clone();
                resetDeltaDownloadProgress(dInfo);
                dInfo.setDownloadState(4);
                int rows = getDownloadTable().updateUrl(dInfo, true);
                if (rows >= 1) {
                    TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 4);
                }
                // Delta updates are turned off for this aid after a patch failure, so the next
                // attempt downloads the full package.
                AppManager.getInstance(mContext).setDeltaUpdateEnabled(dInfo.getAid(), false);
                MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, Toast.LENGTH_LONG);
            } else if (dInfo.getErrorType() == 9) {
                dInfo.setErrorInfo("No storage space, download path is " + dInfo.getApkPath(),
                    Connectivity.getInstance(mContext).getCurrentApnInfo());
                // The clone is taken after the error info is set and before the path is cleared,
                // so the failure report still carries the full-storage path.
                downloadInfo = dInfo.clone();
                dInfo.setApkPath(null);
                // The in-memory state and listeners move to 3 before the table write. The second
                // update below runs only if the write touched a row.
                updateDownloadState(dInfo, 3, true, false);
                notifyDownloadStateChanged(new long[] {
                    dInfo.getAid()
                }, 3);
                int rows = getDownloadTable().updateUrl(dInfo, true);
                if (rows >= 1) {
                    updateDownloadState(dInfo, 3, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 3);
                }
            }else if (dInfo.getErrorType() == 13) {
                {
                    MarketApplication.getApplication().showToastSafe(R.string.toast_download_not_support_type, Toast.LENGTH_LONG);
                    removeDownloadInfo(dInfo, false);
                    int rows = getDownloadTable().remove("aid", dInfo.getAid());
                    // The check is rows >= 0, so the thread rows, the file and the listeners are
                    // always cleaned up, even when no download row matched the aid.
                    if (rows >= 0) {
                        TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        removeDownloadInfo(dInfo, true);
                        deleteDownloadFile(dInfo.getApkPath());
                        notifyDownloadDeleted(new long[] {
                            dInfo.getAid()
                        });
                        submitDownloadDeleted(dInfo, false);
                    }
                }

            }else {
                int rows = getDownloadTable().updateState(dInfo, 4);
                if (rows >= 1) {
                    updateDownloadState(dInfo, 4, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 4);
                }
            }
        }
        // This always runs, whatever branch ran above, so the aid leaves the active set and the
        // next queued download can start.
        removeDownloadingId(dInfo.getAid());
        if (dInfo.getAnzhiDownloadCB() != null) {
            dInfo.getAnzhiDownloadCB().onState(4, dInfo);
        }
        // When no branch cloned the record, the failure report uses the record as it is after any
        // changes made above.
        if (downloadInfo == null) {
            downloadInfo = dInfo;
        }
        submitDownloadFailed(downloadInfo, false);
        HttpEngine.getInstance(mContext).reportAnalysisNetInfo(1);
        startNextDownload();
    }

    /**
     * Rebuilds the shared cache in place, most recently accessed first, and tags every entry as
     * file type 3. Callers that hold the returned list see the refresh.
     */
    public List<DownloadInfo> initEbookDBList() {
        bookshefCache.clear();

        List<DownloadInfo> list = TableMyBookshelf.getInstance(mContext).find(null, null, null,
            "last_access_time DESC");
        for (DownloadInfo dInfo : list) {
            dInfo.setFileType(3);
        }
        bookshefCache.addAll(list);

        return bookshefCache;
    }

    public List<DownloadInfo> getEbookDBList() {
        return bookshefCache;
    }

    public void removeEbookRecord(final DownloadInfo eBook) {
        // The cache changes at once on the calling thread and the row is deleted in the
        // background. If no row matched, the cache is rebuilt from the table so the two agree
        // again.
        bookshefCache.remove(eBook);

        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                StringBuilder where = new StringBuilder();
                where.append("aid=");
                where.append("'" + eBook.getAid() + "'");
                int row = TableMyBookshelf.getInstance(mContext).remove(where.toString());
                if (row == 0) {
                    initEbookDBList();
                }
            }
        });
    }

    public void UpdateEbookTimestamp(final DownloadInfo eBook) {
        // Moves the book to the front of the cache, matching the last_access_time DESC order used
        // by initEbookDBList, before the stored timestamp is updated.
        bookshefCache.remove(eBook);
        bookshefCache.add(0, eBook);

        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int row = TableMyBookshelf.getInstance(mContext).updateTimestamp(eBook.getAid());
                // If the timestamp update touched no row, the cache is reloaded. Open listeners
                // are notified only after the update succeeds.
                if (row == 0) {
                    initEbookDBList();
                }else {
                    notifyEbookOpen(eBook.getAid());
                }
            }
        });
    }

    void onInstallComplete(DownloadInfo dInfo) {
        if (dInfo == null) {
            return;
        }
        // Only downloads that are still tracked in memory are processed. The postback is sent once
        // and then cleared.
        DownloadInfo dInfo2 = getDownloadInfo(dInfo.getAid());
        if (dInfo2 == null) {
            return;
        }
        BaseAppInfo.asynPostbackUrl(5, dInfo2, mContext);
        dInfo2.setPostback(null);
        // Silent installs that came from a silent download remove their record entirely. All other
        // installs keep the record and move to state 6.
        if (dInfo2.isSilentInstallAftDown() && dInfo2.isDownloadedFromSilent()) {
            deleteDownloadInner(dInfo2, false, true);
        } else {
            long aid = dInfo2.getAid();
            int rows = getDownloadTable().set("download_state", 6,
                "aid", new Object[] {
                    aid
                });
            LogUtilsLocal.log2File("onInstallComplete update state  STATE_INSTALLED " + dInfo.getAid() + " ,rows " + rows);
            if (rows >= 1) {
                // The state update and notification use the caller's dInfo, while the table update
                // used dInfo2's aid; the two share the same aid.
                updateDownloadState(dInfo, 6, true, true);
                notifyDownloadStateChanged(new long[] {
                    dInfo.getAid()
                }, 6);
            }
        }
        SilentDownloadManager.getInstance(mContext).deleteDownload(dInfo.getPackageName());

        // An APK in the cache directory is always deleted after install. Any other APK is deleted
        // only when auto-delete is on.
        boolean inCacheDir = StorageUtils.isCachePath(mContext, dInfo.getApkPath());
        if ((inCacheDir || SettingsManager.getInstance(mContext).isAutoDeleteAPK())
            && deleteDownloadFile(dInfo.getApkPath())) {
            LocalPackageManager lpm = LocalPackageManager.getInstance(mContext);
            lpm.deleteLocalApkFromRam(dInfo.getApkPath());

            // 安装包不在缓存目录且非静默安装时，才提示用户已删除安装包
            if (!inCacheDir && !dInfo.isSilentInstallAftDown()) {
                // Shows the toast on the foreground activity, or on the current activity if there
                // is none. With neither, no toast is shown.
                MarketBaseActivity mba = MarketBaseActivity.getForegroundActivity();
                if (mba != null) {
                    mba.showToastSafe(mba.getThemeString(R.string.setting_auto_delete_toast, dInfo.getAppName()),
                        Toast.LENGTH_SHORT);
                } else {
                    MarketBaseActivity mba1 = MarketBaseActivity.getCurrentActivity();
                    if (mba1 != null) {
                        mba1.showToastSafe(mba1.getThemeString(R.string.setting_auto_delete_toast, dInfo.getAppName()),
                            Toast.LENGTH_SHORT);
                    }
                }
            }

        }
    }

    void onUninstall(long aid) {
        DownloadInfo downloadInfo = getDownloadTable().findOne("aid=" + aid);
        if (downloadInfo != null) {
            DownloadInfo dInfo = getDownloadInfo(downloadInfo.getAid());

            if (dInfo != null) {
                // The in-memory state moves to 5 before the table is written. Listeners are
                // notified with 5 and 6 only if the write changed a row.
                updateDownloadState(dInfo, 5, true, false, false);

                String where = "aid=" + aid;
                int rows = getDownloadTable().set(where, new String[] {
                    "download_state"
                    }, 5);

                if (rows > 0) {
                    updateDownloadState(dInfo, 5, true, true, false);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 5, 6);
                }
            }
        }
    }

    public void onRemoveFromDownload(String packageName) {
        // The package name is quoted straight into the SQL selection.
        List<DownloadInfo> downloadInfos = getDownloadTable().find(null, "package_name='" + packageName + "'", null,
            null, null);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo info : downloadInfos) {
                DownloadInfo dInfo = getDownloadInfo(info.getAid());
                // Delta downloads that are not yet installed (6) or in state 9 are reset, because
                // the base package their patch needs is gone.
                if (dInfo != null && dInfo.isDeltaMode() && dInfo.getDownloadState() != 6
                    && dInfo.getDownloadState() != 9) {
                    resetDeltaDownloadProgress(dInfo);
                    // A record already in state 5 only has its URL rewritten with the flag false;
                    // its state is not changed and no toast is shown.
                    if (dInfo.getDownloadState() != 5) {
                        dInfo.setDownloadState(4);
                        int rows = getDownloadTable().updateUrl(dInfo, true);
                        LogUtilsLocal.log2File(">>>> onRemoveFromDownload rows:" + rows + " dInfo.getAid():" + dInfo.getAid());
                        if (rows >= 1) {
                            TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                            updateDownloadState(dInfo, 4, true, true);
                            notifyDownloadStateChanged(new long[] {
                                dInfo.getAid()
                            }, 4);
                        }
                        MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, Toast.LENGTH_LONG);
                    } else {
                        getDownloadTable().updateUrl(dInfo, false);
                    }
                } else if (dInfo != null && dInfo.getDownloadState() == 6) {
                    updateDownloadState(dInfo, 5, true, true);
                    notifyDownloadStateChanged(new long[] {
                        dInfo.getAid()
                    }, 5);
                }
            }
        }

    }

    @Override
    public void onSDUnmounted() {
        List<DownloadInfo> downInfoList = getAllDownloadInfos();
        if (downInfoList == null || downInfoList.size() == 0)
            return;

        boolean isCacheOnSDCard = false;
        // Filters the list in place down to states 1 and 2. The index steps back after each
        // removal so the next element is not skipped. Null entries are kept.
        for (int i = 0; i < downInfoList.size(); i++) {//拿到状态为下载中和暂停的信息
            DownloadInfo downInfo = downInfoList.get(i);
            if (downInfo != null) {
                if ((downInfo.getDownloadState() == 1) || (downInfo.getDownloadState() == 2)) {
                    String path = downInfo.getApkPath();


                    // Pausing happens only if at least one active download is stored outside the
                    // app cache directory, because those files live on the removed card.
                    if (!isCacheOnSDCard && !StorageUtils.isCachePath(mContext, path)) {
                        isCacheOnSDCard = true;
                    }
                } else {
                    downInfoList.remove(downInfo);
                    i--;
                }
            }
        }

        if (isCacheOnSDCard) {
            MarketBaseActivity.showToastInForeground(R.string.toast_no_sdcard, Toast.LENGTH_SHORT);
            // When pausing, every download in states 1 or 2 is paused, including any whose files
            // are in the cache directory.
            pauseDownloadsInner(downInfoList, false, null);
        }
    }

    public void submitDownloadSuccessful(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                // File types 6 and 7 use the third-party protocols. All other types send an app
                // download state report.
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadInfoProtocol proto = new PostThirdPartDownloadInfoProtocol(mContext);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setExtra(dInfo.getExtraInfo());
                    proto.setInput(dInfo).request();

                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setExtra(dInfo.getExtraInfo());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        1).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext);
                    proto.setPath(dInfo.getAnalysisPath());

                    boolean md5Verified = false;
                    String md5 = null;
                    try {
                        // The MD5 is computed only when the file exists. A missing file or an
                        // error leaves md5 null and md5Verified false.
                        File file = new File(dInfo.getApkPath());
                        if (file.exists()) {
                            md5 = MD5.encodeToString(file);

                            if (md5 != null) {
                                md5Verified = md5.equals(dInfo.getTargetMD5());
                            }

                            LogUtilsLocal.log2File("downloaded apk Md5 " + md5 + ",TargetMD5 " + dInfo.getTargetMD5());
                        }
                    } catch (Throwable e) {
                        LogUtilsLocal.log2File(e);
                    }
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        1,
                        1,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        md5,
                        md5Verified,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Delta success is reported with action code 2, where a full download uses 1. The MD5 is taken
     * from the file at the APK path, with no existence check; an exception is only logged.
     */
    public void submitDeltaDownloadSuccessful(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {

                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        2).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext);
                    proto.setPath(dInfo.getAnalysisPath());

                    String md5 = null;
                    boolean md5Verified = false;
                    try {
                        md5 = MD5.encodeToString(new File(dInfo.getApkPath()));
                        if(md5 != null){
                            md5Verified = md5.equals(dInfo.getTargetMD5());
                        }
                    }catch (Throwable e) {
                        LogUtils.w(e);
                    }

                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        2,
                        1,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        md5,
                        md5Verified,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Failure reports use code 0 and send null in both MD5 fields, because no finished file is
     * checked.
     */
    public void submitDownloadFailed(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);

                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext,
                        dInfo.getIntegrateUrl(),
                        0);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        0).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext, dInfo.getPackageName(),
                        0);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        0,
                        1,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        null,
                        null,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

    /**
     * Pause reports use code 3 and pass the caller's actionType. The other submit methods send a
     * fixed 1 or 0 in that position.
     */
    public void submitDownloadPaused(final DownloadInfo dInfo, final int actionType, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext,
                        dInfo.getIntegrateUrl(),
                        3);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        3).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext, dInfo.getPackageName(),
                        3);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        3,
                        actionType,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        null,
                        null,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }

            }
        });
    }

    /**
     * Delete reports use code 4 with action type 0. They are sent in the background, after the
     * caller has already removed local state.
     */
    public void submitDownloadDeleted(final DownloadInfo dInfo, final boolean silent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity connectivity = Connectivity.getInstance(mContext);
                if (dInfo.getFileType() == 6 || dInfo.getFileType() == 7) {
                    PostThirdPartDownloadStateProtocol proto2 = new PostThirdPartDownloadStateProtocol(mContext,
                        dInfo.getIntegrateUrl(),
                        4);
                    proto2.setPath(dInfo.getAnalysisPath());
                    proto2.setInput(dInfo,
                        connectivity.getCurrentNetType().ordinal() - 1,
                        4).request();
                } else {
                    boolean isUpdate = false;
                    isUpdate = AppManager.getInstance(mContext).isUpdate(dInfo.getPackageName(), dInfo.getAppVersionCode()) ? true
                        : false;
                    PostAppDownloadStateProtocol proto = new PostAppDownloadStateProtocol(mContext, dInfo.getPackageName(),
                        4);
                    proto.setPath(dInfo.getAnalysisPath());
                    proto.setInput(dInfo.getAid(),
                        dInfo.getPackageName(),
                        connectivity.getCurrentNetType().ordinal() - 1,
                        dInfo.getDestIp(),
                        4,
                        0,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(),
                        dInfo.isDeltaMode(),
                        silent,
                        dInfo.getIntegrateUrl(),
                        isUpdate ? 1 : 0,
                        dInfo.getActivityId(),
                        dInfo.getPartnerId(),
                        dInfo.getHeaderInfo(),
                        null,
                        null,
                        dInfo.getCooperation(),
                        dInfo.getRealReqUrl(),
                        dInfo.getExtraInfo(),
                        dInfo.getTaskSign()
                    ).request();
                }
            }
        });
    }

}
