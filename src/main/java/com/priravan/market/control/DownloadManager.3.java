package com.priravan.market.control;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ExtraInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback,
        SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {
    private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);
    private Context mContext;
    private int mCurrentMaxDownloadingCount;
    private List<Long> mDownloadingTasks;
    private List<Long> mDownloadingThemeTasks;

    public interface DownloadCheckListener {
        void onChecked(long appId);
    }

    private void downloadCheckStep4(final MarketBaseActivity activity, final DownloadInfo downloadInfo, final long appSize, final Runnable runnable2, final Runnable runnable3, final Object valueKey) {
        // Either both conditions hold (card present and the size does not force the cache path) or
        // the prompt setting is off; in both cases no dialog is needed and the check moves on.
        if (StorageUtils.isSDCardAvailable() && !isUseCachePath(appSize) || !SettingsManager.getInstance(activity).promptSDCardUnavailableOnDownload()) {
            downloadCheckStep5(activity, downloadInfo, appSize, runnable2, runnable3, valueKey);
        } else if (activity == null) {
            downloadCheckStep5(activity, downloadInfo, appSize, runnable2, runnable3, valueKey);
        } else {
            final MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(activity);
            View view = activity.inflate(R.layout.dialog_no_sdcard);
            final CustomCheckView cb = (CustomCheckView) view.findViewById(R.id.iv_remember);
            cb.setButtonDrawable(activity.getThemeDrawable(R.drawable.btn_checkbox));
            cb.setCheckView(view.findViewById(R.id.layout_remember));
            MarketDialog dialog = dialogBuilder.setContentView(view).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The checkbox means "don't ask again", so a checked box stores false for the
                    // prompt. This is saved whichever button is pressed.
                    SettingsManager.getInstance(activity).setSDCardExitPrompt(!cb.isChecked());
                    downloadCheckStep5(activity, downloadInfo, appSize, runnable2, runnable3, valueKey);
                }
            }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsManager.getInstance(activity).setSDCardExitPrompt(!cb.isChecked());
                    // Every path that stops the chain must clear isCheckDownLocked, or later
                    // download checks stay blocked. Cancelling the dialog does the same below.
                    isCheckDownLocked.set(false);
                }
            }).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCheckDownLocked.set(false);
                }
            });
            activity.showDialogSafe(9, dialog);
        }
    }

    private void downloadCheckStep4(final MarketBaseActivity activity, AppInfo appInfo, final long appSize, final Runnable conRun, final Runnable runnable3, final Object valueKey) {
        if (appInfo != null) {
            downloadCheckStep4(activity, DownloadInfo.from(appInfo), appSize, conRun, runnable3, valueKey);
        } else {
            downloadCheckStep4(activity, appSize, conRun, runnable3, valueKey);
        }
    }

    private void downloadCheckStep5(MarketBaseActivity activity, DownloadInfo app, long size, Runnable conRun, Runnable suspendRun, Object extra) {
        // The app's existing apk path is passed so that no "moved storage" toast appears when the
        // file already lives on the chosen fallback volume.
        if (!isDownloadSpaceEnough(size, true, app == null ? null : app.getApkPath())) {
            MarketApplication.getApplication().showToastSafe(R.string.toast_download_space_not_enough, 0);
            isCheckDownLocked.set(false);
        } else if (app != null && activity != null && activity.getPackageName().equals(app.getPackageName())) {
            // the market updating itself skips the launch-check prompt
            downloadCheckStep6(activity, app, conRun, suspendRun);
        } else {
            downloadCheckLaunchAnalysis(activity, app, conRun, suspendRun, extra);
        }
    }

    private boolean checkLaunchAnalysis(DownloadInfo app, Object extra) {
        int score;
        if (app == null) {
            // With no DownloadInfo, extra may carry the score as an Integer; anything else counts
            // as 0, which rules out the T2 condition below.
            score = extra instanceof Integer ? ((Integer) extra).intValue() : 0;
        } else {
            score = app.getScore();
        }
        TaskCenterManager tcm = TaskCenterManager.getInstance(mContext);
        // The prompt applies only on API 22 and later, or on API 21 when notUseState is false or a
        // MIUI or EMUI version property is set. The user must also be logged in, tips must be
        // enabled, and usage-stats access must not yet be granted.
        if (((Build.VERSION.SDK_INT == 21 && (!RecentGameService.notUseState || !TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.miui.ui.version.code")) || !TextUtils.isEmpty(SystemUtils.getSystemProperty("ro.build.version.emui")))) || Build.VERSION.SDK_INT > 21) && !DataPref.getInstance(this.mContext).userNameIsEmpty() && SettingsManager.getInstance(mContext).shouldTipLaunchCheck() && !tcm.isUsageStatsSelected()) {
            LogUtilsLocal.log2File("TaskCenterManager.getInstance(mContext).isTaskUnfinished(TaskCenterManager.T_SOFT_NORMAL)"
                    + tcm.isTaskUnfinished("T9") + ",score " + score + "," + tcm.isTaskUnfinished("T2"));
            // Returns true while task info is not loaded, while T9 is unfinished, or for a scored
            // app that completes an unfinished T2 and has not been downloaded yet.
            if (!tcm.isTaskInfoInited() || tcm.isTaskUnfinished("T9") || (score > 0 && tcm.isTaskUnfinished("T2") && !tcm.isDownloadedSoft(app))) {
                return true;
            }
        }
        return false;
    }

    private void downloadCheckLaunchAnalysis(final MarketBaseActivity activity, final DownloadInfo app, final Runnable conRun, final Runnable suspendRun, Object extra) {
        if (!checkLaunchAnalysis(app, extra) || activity == null) {
            downloadCheckStep6(activity, app, conRun, suspendRun);
            return;
        }
        final MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(activity);
        View v = activity.inflate(R.layout.dialog_check_launch);
        ((TextView) v.findViewById(R.id.txt_msg)).setText(R.string.dlg_msg_check_launch);
        int pixel = activity.getDimensionPixel(R.dimen.dlg_content_width) - (activity.getThemeDimensionPixel(R.dimen.dlg_padding) * 2);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.img_guide1).getLayoutParams();
        imgParams.width = pixel;
        // The guide image is kept at a 2.4:1 aspect ratio; for example a 480 px content width
        // gives a 200 px tall image.
        imgParams.height = (int) (((double) pixel) / 2.4d);
        ((RelativeLayout.LayoutParams)
                ((ViewGroup) v.findViewById(R.id.layout_remember)).getLayoutParams()).topMargin = imgParams.height;
        final CustomCheckView cb = (CustomCheckView) v.findViewById(R.id.iv_remember);
        ((TextView) v.findViewById(R.id.txt_remember)).setText(R.string.dlg_chk_launch);
        cb.setCheckView(v.findViewById(R.id.layout_remember));
        MarketDialog dialog = dialogBuilder.setTitle(R.string.dlg_title_check_launch).setContentView(v).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                if (cb.isChecked()) {
                    SettingsManager.getInstance(activity).setLaunchCheckTMS();
                }
                // Choosing to open usage-stats settings ends the check without downloading; the
                // user has to start the download again afterwards.
                isCheckDownLocked.set(false);
                TaskCenterManager.getInstance(DownloadManager.this.mContext).startOpenUsageStatsSetting(activity, false);
            }
        }).setPositiveButtonText(R.string.dlg_btn_safe_open).setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked()) {
                    SettingsManager.getInstance(activity).setLaunchCheckTMS();
                }
                downloadCheckStep6(activity, app, conRun, suspendRun);
            }
        }).setNegativeButtonText(app != null && app.getDownloadState() == 3 ? R.string.dlg_btn_resume : R.string.dlg_btn_download).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCheckDownLocked.set(false);
            }
        });
        activity.showDialogSafe(dialog);
    }

    private void downloadCheckStep6(final MarketBaseActivity activity, final DownloadInfo downloadInfo, final Runnable conRun, final Runnable suspendRun) {
        // True when not on mobile data, or when mobile downloads are allowed; the download then
        // starts with no prompt.
        if (isDownloadableWithWifiOnly()) {
            conRun.run();
        } else if (activity == null) {
            isCheckDownLocked.set(false);
            if (downloadInfo == null) {
                if (suspendRun != null) {
                    suspendRun.run();
                }
            } else {
                addSuspendDownloadTask(downloadInfo, true);
            }
            MarketApplication.getApplication().showToastSafe(R.string.toast_mobile_download_for_only_wifi, 1);
        } else {
            // Modes: 0 asks each time, 1 always downloads on mobile data, 2 always waits for wifi.
            // Any other value returns and leaves isCheckDownLocked set.
            switch (SettingsManager.getInstance(activity).getMobileDownloadMode()) {
                case 0:
                    MarketDialog.Builder dialogBuilder = new MarketDialog.Builder(activity);
                    View view = activity.inflate(R.layout.dialog_no_sdcard);
                    ((TextView) view.findViewById(R.id.txt_msg)).setText(R.string.dlg_msg_wifi_only);
                    final CustomCheckView cb = (CustomCheckView) view.findViewById(R.id.iv_remember);
                    ((TextView) view.findViewById(R.id.txt_remember)).setText(R.string.dlg_chk_remember);
                    cb.setCheckView(view.findViewById(R.id.layout_remember));
                    MarketDialog dialog = dialogBuilder.setContentView(view).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (cb.isChecked()) {
                                // Checking "remember" stores the choice made: 2 here for waiting
                                // on wifi, 1 in the other button for downloading now.
                                SettingsManager.getInstance(activity).setMobileDownloadMode(2);
                            }
                            isCheckDownLocked.set(false);
                            if (downloadInfo == null) {
                                if (suspendRun != null) {
                                    suspendRun.run();
                                }
                            } else {
                                addSuspendDownloadTask(downloadInfo, true);
                            }
                            MarketApplication.getApplication().showToastSafe(R.string.toast_mobile_download_for_only_wifi, 1);
                        }
                    }).setPositiveButtonText(R.string.dlg_btn_wifi_download).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cb.isChecked()) {
                                SettingsManager.getInstance(activity).setMobileDownloadMode(1);
                            }
                            conRun.run();
                        }
                    }).setNegativeButtonText(R.string.dlg_btn_still_download).create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isCheckDownLocked.set(false);
                        }
                    });
                    activity.showDialogSafe(dialog);
                    return;
                case 1:
                    // conRun is called while isCheckDownLocked is still set, so conRun is
                    // responsible for clearing it.
                    conRun.run();
                    return;
                case 2:
                    isCheckDownLocked.set(false);
                    if (downloadInfo == null) {
                        if (suspendRun != null) {
                            suspendRun.run();
                        }
                    } else {
                        addSuspendDownloadTask(downloadInfo, true);
                    }
                    MarketApplication.getApplication().showToastSafe(R.string.toast_mobile_download_for_only_wifi, 1);
                    return;
                default:
                    return;
            }
        }
    }

    public boolean isDownloadSpaceEnough(long spaceSize, boolean isToast) {
        return isDownloadSpaceEnough(spaceSize, isToast, null);
    }

    public boolean isDownloadSpaceEnough(long spaceSize, boolean isToast, String str) {
        // Location 0 prefers external storage and 1 prefers internal; any other value reports no
        // space and shows no toast.
        int location = SettingsManager.getInstance(mContext).getDefaultDownloadStorageLocation();
        String[] storagePaths = StorageUtils.getStoragePath(mContext.getSystemService(Context.STORAGE_SERVICE));
        long extSpace = SystemUtils.getAvailableSpace(storagePaths[0]);
        long interSpace = SystemUtils.getAvailableSpace(storagePaths[1]);
        LogUtilsLocal.log2File("extSpace: " + extSpace + ", interSpace: " + interSpace + ", cacheSpace: " + StorageUtils.getCacheSpace(mContext));
        // Once a location matches, the method always returns true, even when neither volume has
        // room; only the toasts differ.
        if (location == 0) {
            if (extSpace > spaceSize && storagePaths[0] != null) {
                return true;
            }
            if (interSpace > spaceSize && storagePaths[1] != null) {
                // The fallback toast is skipped when the existing file already sits on the
                // internal path, because nothing is being moved.
                if (isToast && (str == null || !str.startsWith(storagePaths[1]))) {
                    MarketBaseActivity.showToastInForeground(R.string.toast_sd_nospace_to_inter, 0);
                }
                return true;
            }
            if (isToast && (storagePaths[0] != null || storagePaths[1] != null)) {
                MarketBaseActivity.showToastInForeground(R.string.toast_sd_nospace_to_inter, 0);
            }
            return true;
        } else if (location != 1) {
            return false;
        } else {
            if (interSpace > spaceSize && storagePaths[1] != null) {
                return true;
            }
            if (extSpace > spaceSize && storagePaths[0] != null) {
                // This toast only shows when an internal path exists and the file is not already
                // on the external path.
                if (isToast && storagePaths[1] != null) {
                    if (str == null || !str.startsWith(storagePaths[0])) {
                        MarketBaseActivity.showToastInForeground(R.string.toast_inter_nospace_to_sd, 0);
                    }
                }
                return true;
            }
            if (isToast && storagePaths[1] != null) {
                MarketBaseActivity.showToastInForeground(R.string.toast_inter_space_to_cache, 0);
            }
            return true;
        }
    }

    public boolean isDownloadableWithWifiOnly() {
        // Returns false only when the device is on mobile data and the wifi-only setting is on.
        return !Connectivity.getInstance(this.mContext).isMobileConnected() || !SettingsManager.getInstance(this.mContext).isDownloadOnlyWifi();
    }

    public boolean canInstall(AppInfo app) {
        // This package is always reported as not installable, before the library check.
        if (app.getPackageName().equals("com.google.android.gm")) {
            return false;
        }
        List<String> systemLibs = SystemUtils.getSystemLibs(mContext);
        List<String> appLibs = app.getLibs();
        if (appLibs != null && systemLibs != null) {
            for (String lib : appLibs) {
                // Empty library names are skipped. When either list is null the app counts as
                // installable.
                if (!"".equals(lib)) {
                    if (!systemLibs.contains(lib)) {
                        LogUtilsLocal.log2File("usesLib:" + lib);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean canInstall(Context ctx, List<AppInfo> apps, List<AppInfo> unInstallApps) {
        // A new list is made when none is passed, so the caller then receives only the boolean
        // result.
        if (unInstallApps == null) {
            unInstallApps = new ArrayList<AppInfo>();
        }
        if (apps != null) {
            for (AppInfo app : apps) {
                if (!canInstall(app)) {
                    unInstallApps.add(app);
                }
            }
            // A caller-supplied list that already holds entries makes this return false even when
            // every app passes.
            if (unInstallApps.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public int getDownloadingCount() {
        synchronized (mDownloadingTasks) {
            return mDownloadingTasks.size();
        }
    }

    // returns 1 when added, 0 when already running, -1 when no slot is free
    private int addDownloadingId(long id, boolean isFromTheme, int downloadMode) {
        // Both lists are guarded by the lock on mDownloadingTasks, so mDownloadingThemeTasks must
        // never be touched without holding it.
        synchronized (mDownloadingTasks) {
            // Only the main list is checked for duplicates; an id already in
            // mDownloadingThemeTasks is added to the theme list again.
            if (mDownloadingTasks.contains(Long.valueOf(id))) {
                return 0;
            } else if ((mDownloadingTasks.size() < this.mCurrentMaxDownloadingCount && !isFromTheme) || downloadMode == 5) {
                mDownloadingTasks.add(0, Long.valueOf(id));
                LogUtilsLocal.log2File("Download added, now " + mDownloadingTasks.size());
                return 1;
            } else if (!isFromTheme || downloadMode != 0) {
                return -1;
            } else {
                mDownloadingThemeTasks.add(Long.valueOf(id));
                return 1;
            }
        }
    }

    private int removeDownloadingId(long id) {
        synchronized (mDownloadingTasks) {
            if (mDownloadingTasks.remove(Long.valueOf(id))) {
                LogUtilsLocal.log2File("Download removed, now " + mDownloadingTasks.size());
                return 1;
            } else if (mDownloadingThemeTasks.remove(Long.valueOf(id))) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private int removeDownloadingIds(long[] ids) {
        int removed;
        synchronized (mDownloadingTasks) {
            removed = 0;
            for (long id : ids) {
                // Only the main list is cleared of these ids; theme entries stay. The result
                // counts ids actually removed, so unknown or repeated ids add nothing.
                if (mDownloadingTasks.remove(Long.valueOf(id))) {
                    removed++;
                }
            }
            LogUtilsLocal.log2File("Downloads removed, now " + mDownloadingTasks.size());
        }
        return removed;
    }

    /**
     * Returns false on an empty list so callers can tell whether anything was cleared; the theme
     * list is left as it is.
     */
    private boolean clearDownloadingIds() {
        boolean r;
        synchronized (mDownloadingTasks) {
            if (mDownloadingTasks.size() > 0) {
                mDownloadingTasks.clear();
                LogUtilsLocal.log2File("Downloads cleared, now " + mDownloadingTasks.size());
                r = true;
            } else {
                r = false;
            }
        }
        return r;
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app) {
        checkAndDownload(activity, app, false);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, boolean autoInstall) {
        checkAndDownload(activity, app, null, null, false, false, null, autoInstall);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, DownloadCheckListener listener, String analysisPath) {
        checkAndDownload(activity, app, listener, null, false, false, analysisPath);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, DownloadCheckListener listener) {
        checkAndDownload(activity, app, listener, null, false, false);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo app, DownloadCheckListener listener, ExtraInfo extraInfo, boolean autoInstallable, boolean reqDownProtocol) {
        checkAndDownload(activity, app, listener, extraInfo, autoInstallable, reqDownProtocol, null, false);
    }

    public void checkAndDownload(MarketBaseActivity activity, AppInfo appInfo, DownloadCheckListener listener, ExtraInfo extraInfo, boolean autoInstallable, boolean reqDownProtocol, String analysisPath) {
        checkAndDownload(activity, appInfo, listener, extraInfo, autoInstallable, reqDownProtocol, analysisPath, false);
    }

    public void checkAndDownload(final MarketBaseActivity activity, final AppInfo appInfo, final DownloadCheckListener listener, ExtraInfo extraInfo, boolean autoInstallable, boolean reqDownProtocol, String analysisPath, boolean isAutoInstall) {
        if (appInfo != null) {
            if (activity != null) {
                appInfo.setCooperation(activity.getCooperation());
            }
            final DownloadInfo dlInfoD = DownloadInfo.from(appInfo);
            DownloadInfo dInfo = getDownloadInfo(dlInfoD.getAid());
            Integer state = null;
            // An explicit path is used when given; otherwise the current global analysis path is
            // stored on the app.
            appInfo.setAnalysisPath(StringUtils.isEmpty(analysisPath) ? PathAnalysis.getPath() : analysisPath);
            if (dInfo == null) {
                // Partner id 1 falls back to a lookup by package and version code and takes on the
                // found aid, so later steps use the existing record.
                if (appInfo.getPartnerId() == 1) {
                    dInfo = getDownloadInfo(appInfo.getPackageName(), appInfo.getAppVersionCode());
                    if (dInfo != null) {
                        appInfo.setAid(dInfo.getAid());
                        state = dInfo.getDownloadState();
                    }
                }
            } else {
                state = dInfo.getDownloadState();
            }
            LogUtilsLocal.log2File("checkAndDownload " + appInfo.getPackageName() + ",downloadState  " + state);
            if (state == null) {
                checkAndNewDownload(activity, appInfo, listener, reqDownProtocol);
            } else if (3 == state.intValue()) {
                checkAndResumeDownload(activity, appInfo.getAid(), listener, extraInfo);
            } else if (4 == state.intValue() || 10 == state.intValue()) {
                checkAndRetryDownload(activity, appInfo.getAid(), listener, extraInfo);
            } else if (isAutoInstall && (5 == state.intValue() || 6 == state.intValue())) {
                final DownloadInfo dInfo2 = dInfo;
                UnimportantTaskExecutor.execute(new Runnable() {
                    public void run() {
                        appInfo.adsInfoCopy(dInfo2);
                        dInfo2.setBindAid(appInfo.getBindAid());
                        dInfo2.setBindType(appInfo.getBindType());
                        checkAutoInstall(dInfo2, true, listener);
                    }
                });
            } else if (6 == state.intValue()) {
                appInfo.adsInfoCopy(dInfo);
                dInfo.setBindAid(appInfo.getBindAid());
                dInfo.setBindType(appInfo.getBindType());
                checkAndRenewDownload(activity, dInfo, listener, extraInfo, true);
            } else {
                // Every other state counts as already handled; the listener still gets the aid so
                // callers can move on.
                if (listener != null) {
                    listener.onChecked(appInfo.getAid());
                }
                LogUtilsLocal.log2File("Ignore " + dlInfoD.getPackageName() + " in download, state=" + state);
            }
        }
    }

    public void checkAndDownload(MarketBaseActivity activity, List<AppInfo> apps, DownloadCheckListener listener) {
        checkAndDownload(activity, apps, listener, false);
    }
}
