/*
 * Manages app downloads: it walks a request through a chain of confirmation dialogs and then keeps
 * an in-memory queue of active task ids. A request starts in one of the downloadApp* entry points
 * or in the version-warning methods. It then passes through, in order, the SD card prompt, the
 * storage space check, an optional task-center hint and the mobile-network prompt. Each step
 * either shows a dialog whose buttons continue the chain, or moves straight to the next step. The
 * shared dialogShowing flag is cleared on cancel, refusal and dead-end paths so a later request
 * can proceed. The activeIds list, whose monitor also guards deferredIds, holds running ids up to
 * maxActiveDownloads.
 */
package unnamed;

import android.widget.Toast;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a listener for image loading, download-thread events and settings changes, and holds a
 * static reference to one shared instance.
 */
public class DownloadManager implements ImageLoader5.Listener, DownloadThread2.DownloadListener2, AppSettings.SettingsListener {
    static int instanceCount;
    private static DownloadManager instance;
    private List<DownloadInfo> downloadList = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Set<DownloadInfo> pendingDownloads = null;
    private Set<DownloadInfo> activeDownloads = null;
    private Set<DownloadInfo> finishedDownloads = null;
    private Object lock = new Object();
    /**
     * Shared flag for the dialog chain. Every cancel or negative path shown here, and every path
     * that ends the chain without downloading, sets it back to false.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private Set<Long> addedIds = new HashSet();
    private Set<IdListener> idListeners = new HashSet();
    private Context context;
    private Boolean cachedStorageFlag;
    private List<ProgressListener> progressListeners;
    private List<StateListener> stateListeners;
    /**
     * Ids of running downloads, newest first, because addToQueue inserts at index 0. Its own
     * monitor also guards deferredIds, so change either list only inside synchronized (activeIds).
     */
    private List<Long> activeIds;
    /**
     * Ids accepted by addToQueue when the active list is full and the request asked to start now
     * at priority 0.
     */
    private List<Long> deferredIds;
    private List<Long> waitingIds;
    /**
     * Cap on activeIds checked by addToQueue, except for priority 5 requests, which are always
     * inserted.
     */
    private int maxActiveDownloads;

    public interface IdListener {
        void onIdChanged(long id);
    }

    public interface StateListener {
        void onStateChanged(int state, DownloadInfo info, boolean flag);
    }

    public interface TaskCallback {
        void onTask(long id);
    }

    public interface IdCallback {
        void accept(long id);
    }

    public interface DownloadStatusListener {
        void onStarted(long id);

        void onStopped(long id);

        void onStopped(long id, boolean flag);
    }

    public interface ProgressListener {
        void onProgress(long id, long current, long total);

        void onDownloadChanged(DownloadInfo info);

        void onDownloadsChanged(long[] ids);

        void onDownloadsChanged(long[] ids, int from, int to);
    }

    public interface Callback {
        void invoke();
    }

    /**
     * Compares the device SDK level with the app's supported range before a new download. Out of
     * range, it shows a warning dialog whose positive button continues through downloadAppById. In
     * range, it calls downloadAppById straight away.
     */
    @SuppressLint("StringFormatMatches")
    private void checkVersionThenDownload(MarketBaseActivity context2, final AppInfo appInfo, final Runnable runnable2) {
        String minSdk;
        // Yields -1 when the device is below the app's minimum SDK, 1 when above its maximum, and
        // 0 inside the range. For example, SDK 30 with min 21 and max 28 gives 1.
        int compare = Build.VERSION.SDK_INT < appInfo.getMinSdk() ? -1 : Build.VERSION.SDK_INT > appInfo.getMaxSdk() ? 1 : 0;
        // When no activity is passed, the top activity is used instead. If that is also missing,
        // compare is forced to 0, so the download proceeds without a warning dialog that would
        // have no window.
        if (context2 == null) {
            context2 = MarketBaseActivity.getTopActivity();
            if (context2 == null) {
                AppLog.log(" Method downloadCheckStep3 activity is null !");
                compare = 0;
            }
        }
        final MarketBaseActivity context3 = context2;
        if (compare != 0) {
            String str = null;
            try {
                // The stored SDK map is a JSON object keyed by SDK level as a string. The boundary
                // the device falls outside is looked up in it. optString gives an empty string for
                // a missing key. A parse failure leaves str null, and null is then formatted into
                // the message.
                JSONObject jSONObject = new JSONObject(AppPrefs.getInstance(this.context).getSdkMap());
                if (compare > 0) {
                    str = jSONObject.optString(appInfo.getMaxSdk() + "");
                } else if (compare < 0) {
                    str = jSONObject.optString(appInfo.getMinSdk() + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Whether the package is already installed at this version code chooses both the third
            // format argument and the positive button label.
            boolean isInstalledAtVersion = AppManager.getInstance(this.context).isInstalledAtVersion(appInfo.getPackageName(), appInfo.getVersionCode());
            if (isInstalledAtVersion) {
                minSdk = context.getString(2131558778);
            } else {
                minSdk = context.getString(2131558777);
            }
            // Picks the above-maximum or below-minimum message template. Both receive the device
            // release, the looked-up boundary text and the button label.
            String string = compare > 0 ? context.getString(2131558933, new Object[]{Build.VERSION.RELEASE, str, minSdk}) : context.getString(2131558934, new Object[]{Build.VERSION.RELEASE, str, minSdk});
            final Runnable runnable = runnable2;
            MarketDialog versionDialog = new MarketDialog.Builder(context2).setTextContent(string).setPositiveButtonText(isInstalledAtVersion ? 2131558778 : 2131558777).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The download only proceeds if the user accepts the warning. The negative
                    // and cancel paths reset dialogShowing.
                    DownloadManager.this.downloadAppById(context3, appInfo, appInfo.getAppId(), runnable, null, null);
                }
            }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.this.dialogShowing.set(false);
                }
            }).create();
            versionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    DownloadManager.this.dialogShowing.set(false);
                }
            });
            // The dialog is handed to the activity as message 8 rather than shown directly.
            context2.sendMessage(8, versionDialog);
        } else {
            downloadAppById(context2, appInfo, appInfo.getAppId(), runnable2, null, null);
        }
        if (compare < 10) {
            return;
        }
        InstalledAppInfo installedApp = AppManager.getInstance(this.context).getInstalledApp(appInfo.getPackageName());
        if (installedApp == null) {
            downloadAppById(context2, appInfo, appInfo.getAppId(), runnable2, null, null);
            return;
        }
        int maxsdk = appInfo.getVersionCode();
        int appVersionCode = installedApp.getVersionCode();
        if (appVersionCode <= maxsdk) {
            downloadWithConfirm(context2, (DownloadInfo) null, appInfo.getAppId(), runnable2, null, null);
            return;
        }
        MarketBaseActivity activity = context2;
        final Runnable runnable3 = runnable2;
        String newAlert = activity.getString(2131558878);
        MarketDialog.Builder listener = new MarketDialog.Builder(context2).setTextContent(newAlert).setPositiveButtonText(2131558848).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                DownloadManager.this.downloadById(context3, appInfo.getAppId(), runnable3, null, null);
            }
        });
        listener.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.this.dialogShowing.set(false);
            }
        });
        context2.sendMessage(8, listener.create());
    }

    @SuppressLint("StringFormatMatches")
    private void showVersionWarning(MarketBaseActivity context2, DownloadInfo downloadInfo, Runnable runnable) {
        String minSdk;
        int compare = Build.VERSION.SDK_INT < downloadInfo.getMinSdk() ? -1 : Build.VERSION.SDK_INT > downloadInfo.getMaxSdk() ? 1 : 0;
        if (compare != 0) {
            String str = null;
            try {
                JSONObject jSONObject = new JSONObject(AppPrefs.getInstance(this.context).getSdkMap());
                if (compare > 0) {
                    str = jSONObject.optString(downloadInfo.getMaxSdk() + "");
                } else if (compare < 0) {
                    str = jSONObject.optString(downloadInfo.getMinSdk() + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean isInstalledAtVersion = AppManager.getInstance(this.context).isInstalledAtVersion(downloadInfo.getPackageName(), downloadInfo.getVersionCode());
            if (isInstalledAtVersion) {
                minSdk = context.getString(2131558778);
            } else {
                minSdk = context.getString(2131558777);
            }
            String string = compare > 0 ? context.getString(2131558933, new Object[]{Build.VERSION.RELEASE, str, minSdk}) : context.getString(2131558934, new Object[]{Build.VERSION.RELEASE, str, minSdk});
            final MarketBaseActivity marketBaseActivity = context2;
            final DownloadInfo downloadInfo2 = downloadInfo;
            final Runnable runnable2 = runnable;
            MarketDialog versionDialog = new MarketDialog.Builder(context2).setTextContent(string).setPositiveButtonText(isInstalledAtVersion ? 2131558778 : 2131558777).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.this.downloadWithConfirm(marketBaseActivity, downloadInfo2, downloadInfo2.getRemainingTime(), runnable2, null, null);
                }
            }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.this.dialogShowing.set(false);
                }
            }).create();
            versionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    DownloadManager.this.dialogShowing.set(false);
                }
            });
            context2.sendMessage(8, versionDialog);
        } else {
            downloadWithConfirm(context2, downloadInfo, downloadInfo.getRemainingTime(), runnable, null, null);
        }
        if (compare < 10) {
            return;
        }
        InstalledAppInfo installedApp = AppManager.getInstance(this.context).getInstalledApp(downloadInfo.getPackageName());
        if (installedApp == null) {
            downloadWithConfirm(context2, downloadInfo, downloadInfo.getRemainingTime(), runnable, null, null);
            return;
        }
        int maxsdk = downloadInfo.getVersionCode();
        int appVersionCode = installedApp.getVersionCode();
        if (appVersionCode <= maxsdk) {
            downloadById(context2, downloadInfo.getRemainingTime(), runnable, null, null);
            return;
        }
        final MarketBaseActivity marketBaseActivity2 = context2;
        final DownloadInfo downloadInfo3 = downloadInfo;
        final Runnable runnable3 = runnable;
        String newAlert = context2.getString(2131558878);
        MarketDialog.Builder listener = new MarketDialog.Builder(context2).setTextContent(newAlert).setPositiveButtonText(2131558848).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog2, int which) {
                DownloadManager.this.downloadById(marketBaseActivity2, downloadInfo3.getRemainingTime(), runnable3, null, null);
            }
        });
        listener.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.this.dialogShowing.set(false);
            }
        });
        context2.sendMessage(8, listener.create());
    }

    /**
     * Continues the dialog chain for a task known only by id; downloadWithConfirm receives a null
     * DownloadInfo.
     */
    public void downloadById(MarketBaseActivity context2, long id, Runnable onClick, Runnable onSuccess, Object obj) {
        downloadWithConfirm(context2, (DownloadInfo) null, id, onClick, onSuccess, obj);
    }

    /**
     * First step after the version check, an optional SD card reminder. Its positive button stores
     * the "don't ask again" choice and moves on to downloadAfterSpaceCheck. Its negative button
     * stores the choice and ends the chain.
     */
    private void downloadWithConfirm(final MarketBaseActivity context2, final DownloadInfo downloadInfo, final long id, final Runnable downfile, final Runnable cancel, final Object payload) {
        // The prompt is skipped when the SD card is available and this id is not already active,
        // or when the user has turned the prompt off. Because && binds tighter than ||, the
        // setting alone is enough to skip.
        if (StorageDirs.isSdcardAvailable() && !isDownloadActive(id) || !AppSettings.getInstance(context2).isSdcardPrompt()) {
            downloadAfterSpaceCheck(context2, downloadInfo, id, downfile, cancel, payload);
            return;
        }
        // Without an activity no dialog can be shown, so the chain continues silently.
        if (context2 == null) {
            downloadAfterSpaceCheck(context2, downloadInfo, id, downfile, cancel, payload);
            return;
        }
        MarketDialog.Builder builder = new MarketDialog.Builder(context2);
        View contentView = context2.inflateView(2131427483);
        final CustomCheckView checkbox = (CustomCheckView) contentView.findViewById(2131297072);
        checkbox.setButtonDrawable(context2.getThemeDrawable(2131231007));
        checkbox.setCheckView(contentView.findViewById(2131297165));
        MarketDialog dialog = builder.setContentView(contentView).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A checked box means "don't ask again", so the stored prompt flag is the inverse
                // of the checkbox.
                AppSettings.getInstance(context2).setSdcardPrompt(!checkbox.isChecked());
                DownloadManager.this.downloadAfterSpaceCheck(context2, downloadInfo, id, downfile, cancel, payload);
            }
        }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance(context2).setSdcardPrompt(!checkbox.isChecked());
                DownloadManager.this.dialogShowing.set(false);
            }
        }).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DownloadManager.this.dialogShowing.set(false);
            }
        });
        // Posted to the activity as message 9, unlike the version dialogs, which use 8.
        context2.sendMessage(9, dialog);
    }

    /**
     * Converts AppInfo into a DownloadInfo when present, so later steps can read its package and
     * URL; otherwise it falls back to id-only handling.
     */
    private void downloadAppById(MarketBaseActivity context2, AppInfo info, long id, Runnable onClick, Runnable onSuccess, Object obj) {
        if (info != null) {
            downloadWithConfirm(context2, DownloadInfo.fromAppInfo(info), id, onClick, onSuccess, obj);
        } else {
            downloadById(context2, id, onClick, onSuccess, obj);
        }
    }

    /**
     * Runs the storage check, then picks the next dialog. When the check fails, a toast is shown
     * and the chain stops with dialogShowing cleared.
     */
    private void downloadAfterSpaceCheck(MarketBaseActivity context2, DownloadInfo downloadInfo, long totalSize, Runnable downfile, Runnable cancel, Object payload) {
        // The download URL lets checkSpaceAndWarn skip the relocation prompt when the file already
        // lives on the chosen volume. A null DownloadInfo passes null.
        if (!checkSpaceAndWarn(totalSize, true, downloadInfo == null ? null : downloadInfo.getDownloadUrl())) {
            MarketApplication.getInstance().showToast(2131559635, Toast.LENGTH_SHORT);
            this.dialogShowing.set(false);
            return;
        }
        // When the download's package equals the hosting activity's own package, the task-center
        // hint is skipped and the mobile-network step follows directly.
        if (downloadInfo != null && context2 != null && context2.getPackageName().equals(downloadInfo.getPackageName())) {
            showMobileNetworkDialog(context2, downloadInfo, downfile, cancel);
        } else {
            showTaskCenterDialog(context2, downloadInfo, downfile, cancel, payload);
        }
    }

    /**
     * Decides whether to show the task-center usage hint before downloading. The score comes from
     * the DownloadInfo, or, when that is null, from an Integer payload. Any other payload leaves
     * the score at 0.
     */
    private boolean shouldShowTaskHint(DownloadInfo downloadInfo, Object obj) {
        int score = 0;
        if (downloadInfo == null) {
            if (obj instanceof Integer) {
                score = ((Integer) obj).intValue();
            }
        } else {
            score = downloadInfo.getTaskScore();
        }
        TaskManager taskManager = TaskManager.getInstance(this.context);
        // The hint is considered only on SDK 21, when RecentGameService is unsupported or either
        // of the two checked system properties is non-empty, or on any SDK above 21. The user must
        // also not be anonymous, the launch check must be due, and the task manager must not be
        // loaded.
        if (((Build.VERSION.SDK_INT == 21 && (!RecentGameService.isSupported || !TextUtils.isEmpty(StorageUtil.getSystemProperty("ro.miui.ui.version.code")) || !TextUtils.isEmpty(StorageUtil.getSystemProperty("ro.build.version.emui")))) || Build.VERSION.SDK_INT > 21) && !AppPrefs.getInstance(this.context).isAnonymous() && AppSettings.getInstance(this.context).isLaunchCheckDue() && !taskManager.isLoaded()) {
            AppLog.log("TaskCenterManager.getInstance(mContext).isTaskUnfinished(TaskCenterManager.T_SOFT_NORMAL)"
                    + taskManager.isTaskPending("T9") + ",score " + score + "," + taskManager.isTaskPending("T2"));
            // A disabled task manager or a pending T9 task is enough to show the hint.
            if (!taskManager.isEnabled() || taskManager.isTaskPending("T9")) {
                return true;
            }
            // Otherwise a positive score with a pending T2 task shows the hint only when
            // recordDownload returns false for this download.
            if (score > 0 && taskManager.isTaskPending("T2") && !taskManager.recordDownload(downloadInfo)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(21)
    private void showTaskCenterDialog(MarketBaseActivity context2, DownloadInfo downloadInfo, final Runnable downfile, final Runnable cancel, Object payload) {
        if (shouldShowTaskHint(downloadInfo, payload) && context2 != null) {
            MarketDialog.Builder builder = new MarketDialog.Builder(context2);
            View contentView = context2.inflateView(2131427481);
            ((TextView) contentView.findViewById(2131297939)).setText(2131558870);
            // Sizes the banner to the dialog width less twice the theme margin, with a 2.4:1
            // aspect ratio. For example, 1000 minus 2×20 gives a width of 960 and a height of 400.
            // The checkbox container's top margin is also set to 400 so it sits below the banner.
            int screenWidth = context2.getDimenPixelSize(2131165544) - (context2.getThemeDimenPixelSize(2131165552) * 2);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.findViewById(2131297002).getLayoutParams();
            lp.width = screenWidth;
            screenWidth = (int) (((double) screenWidth) / 2.4d);
            lp.height = screenWidth;
            RelativeLayout.LayoutParams hp = (RelativeLayout.LayoutParams) ((ViewGroup) contentView.findViewById(2131297165)).getLayoutParams();
            hp.topMargin = screenWidth;
            final CustomCheckView checkbox = (CustomCheckView) contentView.findViewById(2131297072);
            ((TextView) contentView.findViewById(2131297962)).setText(2131558853);
            checkbox.setCheckView(contentView.findViewById(2131297165));
            final MarketBaseActivity marketBaseActivity = context2;
            final DownloadInfo downloadInfo2 = downloadInfo;
            final Runnable runnable = downfile;
            final Runnable runnable2 = cancel;
            MarketDialog dialog = builder.setTitle(2131558911).setContentView(contentView).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A checked box records the launch-check time, which can make isLaunchCheckDue
                    // false for later requests.
                    if (checkbox.isChecked()) {
                        AppSettings.getInstance(marketBaseActivity).recordLaunchCheckTime();
                    }
                    DownloadManager.this.dialogShowing.set(false);
                    // The positive button opens usage settings and ends the chain without
                    // downloading.
                    TaskManager.getInstance(DownloadManager.this.context).openUsageSettings(marketBaseActivity, false);
                }
            }).setPositiveButtonText(2131558847).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (checkbox.isChecked()) {
                        AppSettings.getInstance(marketBaseActivity).recordLaunchCheckTime();
                    }
                    // The negative button skips the hint and continues the chain.
                    DownloadManager.this.showMobileNetworkDialog(marketBaseActivity, downloadInfo2, runnable, runnable2);
                }
            }).setNegativeButtonText(!(downloadInfo != null && downloadInfo.getState() == 3) ? 2131558843 : 2131558846).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    DownloadManager.this.dialogShowing.set(false);
                }
            });
            context2.showDialogWindow(dialog);
            return;
        }
        showMobileNetworkDialog(context2, downloadInfo, downfile, cancel);
    }

    /**
     * Last step before a download runs. Depending on the stored launch-count choice, it runs
     * countfile, or it resumes the task (or runs cancel when there is no task) with a toast.
     */
    private void showMobileNetworkDialog(MarketBaseActivity context2, DownloadInfo downloadInfo, final Runnable countfile, final Runnable cancel) {
        // When isDownloadBlocked is true, countfile runs without any dialog.
        if (isDownloadBlocked()) {
            countfile.run();
            return;
        }
        // With no activity, the resume-or-cancel branch runs directly, the same as stored choice
        // 2.
        if (context2 == null) {
            this.dialogShowing.set(false);
            if (downloadInfo == null) {
                if (cancel != null) {
                    cancel.run();
                }
            } else {
                resumeDownloadTask(downloadInfo, true);
            }
            MarketApplication.getInstance().showToast(2131559650, Toast.LENGTH_LONG);
            return;
        }
        // The stored choice works as follows: 0 asks each time, 1 always runs countfile, and 2
        // always takes the resume-or-cancel branch. Any other value does nothing and leaves
        // dialogShowing untouched.
        switch (AppSettings.getInstance(context2).getLaunchCount()) {
            case 0:
                MarketDialog.Builder builder = new MarketDialog.Builder(context2);
                View contentView = context2.inflateView(2131427483);
                TextView text = (TextView) contentView.findViewById(2131297939);
                text.setText(2131558888);
                final CustomCheckView checkbox = (CustomCheckView) contentView.findViewById(2131297072);
                text = (TextView) contentView.findViewById(2131297962);
                text.setText(2131558854);
                checkbox.setCheckView(contentView.findViewById(2131297165));
                final MarketBaseActivity marketBaseActivity = context2;
                final DownloadInfo downloadInfo2 = downloadInfo;
                final Runnable runnable = cancel;
                final Runnable runnable2 = countfile;
                MarketDialog dialog = builder.setContentView(contentView).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With "remember" checked, the positive button stores 2, so later requests
                        // take case 2 without asking.
                        if (checkbox.isChecked()) {
                            AppSettings.getInstance(marketBaseActivity).setLaunchCount(2);
                        }
                        DownloadManager.this.dialogShowing.set(false);
                        if (downloadInfo2 == null) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        } else {
                            DownloadManager.this.resumeDownloadTask(downloadInfo2, true);
                        }
                        MarketApplication.getInstance().showToast(2131559650, Toast.LENGTH_LONG);
                    }
                }).setPositiveButtonText(2131558849).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With "remember" checked, the negative button stores 1, so later requests
                        // run countfile directly.
                        if (checkbox.isChecked()) {
                            AppSettings.getInstance(marketBaseActivity).setLaunchCount(1);
                        }
                        runnable2.run();
                    }
                }).setNegativeButtonText(2131558848).create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        DownloadManager.this.dialogShowing.set(false);
                    }
                });
                context2.showDialogWindow(dialog);
                return;
            case 1:
                countfile.run();
                return;
            case 2:
                this.dialogShowing.set(false);
                if (downloadInfo == null) {
                    if (cancel != null) {
                        cancel.run();
                    }
                } else {
                    resumeDownloadTask(downloadInfo, true);
                }
                MarketApplication.getInstance().showToast(2131559650, Toast.LENGTH_LONG);
                return;
            default:
                return;
        }
    }

    /**
     * Space check without a download path, so the relocation prompt is never skipped on URL
     * grounds.
     */
    public boolean hasEnoughSpace(long size, boolean showErrorMessage) {
        return checkSpaceAndWarn(size, showErrorMessage, null);
    }

    /**
     * Checks the preferred volume for size bytes, then the other volume, and shows a message when
     * the fallback volume or neither is used. Storage setting 0 prefers paths[0] and 1 prefers
     * paths[1]. Every path for settings 0 and 1 returns true; only other setting values return
     * false.
     */
    public boolean checkSpaceAndWarn(long size, boolean showprompt, String downloadUrl) {
        int storage = AppSettings.getInstance(this.context).getDefaultDownloadStorage();
        // Index 0 and 1 of the returned array are read below, so it must have at least two
        // entries; a null entry marks a missing volume.
        String[] paths = StorageDirs.getStorageVolumePaths(this.context.getSystemService("storage"));
        long availSpaceInDir = StorageUtil.getAvailableSpace(paths[0]);
        long availSpaceInDir2 = StorageUtil.getAvailableSpace(paths[1]);
        AppLog.log("extSpace: " + availSpaceInDir + ", interSpace: " + availSpaceInDir2 + ", cacheSpace: " + StorageDirs.getCacheAvailableSpace(this.context));
        // Example: size 100 MB, 50 MB free on paths[0] and 200 MB on paths[1]. The first test
        // fails and the second passes, so a message shows unless the URL already starts with
        // paths[1], and the method returns true.
        if (storage == 0) {
            if (availSpaceInDir > size && paths[0] != null) {
                return true;
            }
            if (availSpaceInDir2 > size && paths[1] != null) {
                if (showprompt && (downloadUrl == null || !downloadUrl.startsWith(paths[1]))) {
                    MarketBaseActivity.showCurrentMessage(2131559663, 0);
                }
                return true;
            } else if (!showprompt || (paths[0] == null && paths[1] == null)) {
                return true;
            } else {
                MarketBaseActivity.showCurrentMessage(2131559663, 0);
                return true;
            }
        } else if (storage != 1) {
            return false;
        } else {
            if (availSpaceInDir2 > size && paths[1] != null) {
                return true;
            }
            if (availSpaceInDir > size && paths[0] != null) {
                // Preferring paths[1] but falling back to paths[0] prompts only when paths[1]
                // exists and the URL is not already under paths[0].
                if (showprompt && paths[1] != null && (downloadUrl == null || !downloadUrl.startsWith(paths[0]))) {
                    MarketBaseActivity.showCurrentMessage(2131559648, 0);
                }
                return true;
            } else if (!showprompt || paths[1] == null) {
                return true;
            } else {
                MarketBaseActivity.showCurrentMessage(2131559649, 0);
                return true;
            }
        }
    }

    /**
     * Returns true when the network is disconnected or the Wi-Fi-only setting is off, and false
     * only when connected with Wi-Fi-only on.
     */
    public boolean isDownloadBlocked() {
        if (!NetworkMonitor.getInstance(this.context).isConnected() || !AppSettings.getInstance(this.context).isWifiDownloadOnly()) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether every shared library the app declares exists on the device.
     */
    public boolean areRequiredLibrariesPresent(AppInfo info) {
        // This one package is always reported as unsupported.
        if (info.getPackageName().equals("com.google.android.gm")) {
            return false;
        }
        List<String> sysLibs = StorageUtil.getSystemLibs(this.context);
        List<String> libs = info.getLibs();
        // A missing list on either side counts as satisfied; empty library names are skipped.
        if (libs != null && sysLibs != null) {
            for (String lib : libs) {
                if (!"".equals(lib) && !sysLibs.contains(lib)) {
                    AppLog.log("usesLib:" + lib);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the size under the activeIds monitor so it is consistent with concurrent queue
     * changes.
     */
    public int getActiveCount() {
        int size;
        synchronized (this.activeIds) {
            size = this.activeIds.size();
        }
        return size;
    }

    /**
     * Returns 1 when the id is queued (active or deferred), 0 when it is already active, and -1
     * when it is refused.
     */
    private int addToQueue(long taskId, boolean startNow, int priority) {
        synchronized (this.activeIds) {
            if (this.activeIds.contains(Long.valueOf(taskId))) {
                return 0;
            }
            // Parsed as (size < max && !startNow) || priority == 5, so priority 5 bypasses both
            // the cap and startNow. Example: max 3, size 2 and startNow false adds the id at the
            // front.
            if (this.activeIds.size() < this.maxActiveDownloads && !startNow || priority == 5) {
                this.activeIds.add(0, Long.valueOf(taskId));
                AppLog.log("Download added, now " + this.activeIds.size());
                return 1;
            }
            // With the list full (for example size 3 of max 3), a startNow request at priority 0
            // is parked in deferredIds instead of being refused.
            if (startNow && priority == 0) {
                this.deferredIds.add(Long.valueOf(taskId));
                return 1;
            }
            return -1;
        }
    }

    /**
     * Tries the active list, then the deferred list. It returns 1 when either held the id and 0
     * when neither did.
     */
    private int removeFromQueue(long taskId) {
        synchronized (this.activeIds) {
            if (this.activeIds.remove(Long.valueOf(taskId))) {
                AppLog.log("Download removed, now " + this.activeIds.size());
                return 1;
            } else if (this.deferredIds.remove(Long.valueOf(taskId))) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Removes each given id from the active list only and counts the hits; ids present only in
     * deferredIds are not touched.
     */
    private int removeIds(long[] taskIds) {
        int removed = 0;
        synchronized (this.activeIds) {
            for (long id : taskIds) {
                if (this.activeIds.remove(Long.valueOf(id))) {
                    removed++;
                }
            }
            AppLog.log("Downloads removed, now " + this.activeIds.size());
        }
        return removed;
    }

    /**
     * The following overloads fill in defaults and all end in downloadAppFull.
     */
    public void downloadApp(MarketBaseActivity context2, AppInfo appInfo) {
        downloadAppWithFlag(context2, appInfo, false);
    }

    public void downloadAppWithFlag(MarketBaseActivity context2, AppInfo appInfo, boolean forceStartIfQueued) {
        downloadAppFull(context2, appInfo, null, null, false, false, null, forceStartIfQueued);
    }

    public void downloadAppWithCallbackPath(MarketBaseActivity context2, AppInfo appInfo, IdCallback callback, String path) {
        // The callback is forwarded along with the analysis path.
        downloadAppWithOptionsAndPath(context2, appInfo, callback, null, false, false, path);
    }

    public void downloadAppWithListener(MarketBaseActivity context2, AppInfo appInfo, IdCallback callback) {
        downloadAppWithOptions(context2, appInfo, callback, null, false, false);
    }

    public void downloadAppWithOptions(MarketBaseActivity context2, AppInfo appInfo, IdCallback callback, TextHolder textHolder, boolean showProgressDialog, boolean showCancel) {
        downloadAppFull(context2, appInfo, callback, textHolder, showProgressDialog, showCancel, null, false);
    }

    public void downloadAppWithOptionsAndPath(MarketBaseActivity context2, AppInfo appInfo, IdCallback callback, TextHolder callbackHolder, boolean autoStart, boolean resumePath, String analysisPath) {
        downloadAppFull(context2, appInfo, callback, callbackHolder, autoStart, resumePath, analysisPath, false);
    }

    /**
     * Single entry point for one app. It finds any existing download record and branches on its
     * state: none starts a new download, 3, 4, 10 and 6 resume through different paths, and other
     * states just report the id to the callback. A null appInfo returns at once.
     */
    public void downloadAppFull(final MarketBaseActivity activity, final AppInfo appInfo, final IdCallback callback, final TextHolder textHolder, boolean showProgressDialog, boolean showCancel, String analysisPath, boolean forceStartIfQueued) {
        if (appInfo == null) {
            return;
        }
        if (activity != null) {
            // The activity's cooperation value is copied onto the app before the DownloadInfo is
            // built from it.
            appInfo.setCooperation(activity.getCooperation());
        }
        DownloadInfo info = DownloadInfo.fromAppInfo(appInfo);
        // Looks up an existing record with the key taken from the converted info; its state
        // selects the branch below.
        DownloadInfo download = findDownloadById(info.getFileSize());
        // An empty analysis path falls back to the current StatsReporter path.
        appInfo.setAnalysisPath(StringUtils.isEmpty(analysisPath) ? StatsReporter.getPath() : analysisPath);
        Integer state = null;
        if (download == null) {
            // For apps flagged new, a record for the same package and version code is used
            // instead, and its key is written back to the app.
            if (appInfo.getIsNew() == 1) {
                download = findDownloadByPackage(appInfo.getPackageName(), appInfo.getVersionCode());
                if (download != null) {
                    appInfo.setAid(download.getFileSize());
                    state = download.getState();
                }
            }
        } else {
            state = download.getState();
        }
        AppLog.log("checkAndDownload " + appInfo.getPackageName() + ",downloadState  " + state);
        if (state == null) {
            downloadWithCallback(activity, appInfo, callback, showCancel);
        } else if (3 == state.intValue()) {
            startDownloadWithCallback(activity, appInfo.getId(), callback, textHolder);
        } else if (4 == state.intValue() || 10 == state.intValue()) {
            startDownloadInner(activity, appInfo.getId(), callback, textHolder);
        } else if (forceStartIfQueued && (5 == state.intValue() || 6 == state.intValue())) {
            final DownloadInfo downloadInfo = download;
            TaskExecutor2.execute(new Runnable() {
                public void run() {
                    appInfo.setDownloadInfo(downloadInfo);
                    downloadInfo.setPriorityLevel(appInfo.getPriority());
                    downloadInfo.setRetryCount(appInfo.getRetryCount());
                    DownloadManager.this.dispatchDownloadState(downloadInfo, true, callback);
                }
            });
        } else if (6 == state.intValue()) {
            appInfo.setDownloadInfo(download);
            download.setPriorityLevel(appInfo.getPriority());
            download.setRetryCount(appInfo.getRetryCount());
            startDownload(activity, download, callback, textHolder, true);
        } else {
            // For any other state the callback still receives the app id, so callers always hear
            // back on these paths.
            if (callback != null) {
                callback.accept(appInfo.getId());
            }
            AppLog.log("Ignore " + info.getPackageName() + " in download, state=" + state);
        }
    }

    public void downloadAppList(MarketBaseActivity context2, List<AppInfo> list, IdCallback callback) {
        downloadAppListWithFlag(context2, list, callback, false);
    }

    /**
     * Sorts a batch of apps by existing download state and hands the result to confirmBatchUpdate.
     * A null or empty list only clears dialogShowing.
     */
    public void downloadAppListWithFlag(MarketBaseActivity context2, List<AppInfo> list, IdCallback callback, boolean isWebRequest) {
        if (list == null) {
            this.dialogShowing.set(false);
            return;
        }
        int listSize = list.size();
        if (listSize == 0) {
            this.dialogShowing.set(false);
            return;
        }
        List<AppInfo> apps = new ArrayList(listSize);
        List noLib = new ArrayList();
        List appsToDownload = new ArrayList(listSize);
        List<DownloadInfo> downloadsToResume = new ArrayList(listSize);
        List<DownloadInfo> downloadsToDelete = null;
        for (AppInfo app : list) {
            if (app != null) {
                // Apps without an analysis path get the current one, matching downloadAppFull.
                if (TextUtils.isEmpty(app.getAnalysisPath())) {
                    app.setAnalysisPath(StatsReporter.getPath());
                }
                DownloadInfo info = DownloadInfo.fromAppInfo(app);
                DownloadInfo download = findDownloadById(info.getFileSize());
                Integer state = download == null ? null : download.getState();
                if (state != null) {
                    if (3 == state.intValue()) {
                        downloadsToResume.add(download);
                    } else if (4 == state.intValue()) {
                        downloadsToResume.add(download);
                    } else if (5 == state.intValue() && !FileUtil.exists(download.getDownloadUrl())) {
                        if (downloadsToDelete == null) {
                            downloadsToDelete = new ArrayList();
                        }
                        downloadsToDelete.add(download);
                    } else {
                        AppLog.log("Ignore " + info.getPackageName() + " in batch download, state=" + state);
                    }
                } else {
                    if (areRequiredLibrariesPresent(app)) {
                        appsToDownload.add(app);
                    } else {
                        noLib.add(app);
                    }
                    // only apps whose supported SDK range includes this device
                    if (app.getMinSdk() <= Build.VERSION.SDK_INT && app.getMaxSdk() >= Build.VERSION.SDK_INT) {
                        apps.add(app);
                    }
                }
            }
        }
        // The apps passed on are only the new ones whose SDK range includes this device.
        confirmBatchUpdate(context2, apps, downloadsToResume, downloadsToDelete, callback, null, isWebRequest);
    }

    /**
     * Batch resume for existing records, passed on with an empty app list; a null or empty input
     * only clears dialogShowing.
     */
    public void resumeDownloadList(MarketBaseActivity context2, List<DownloadInfo> downloadsToResume, IdCallback callback, Runnable onFinished, boolean isWebRequest) {
        if (downloadsToResume == null) {
            this.dialogShowing.set(false);
            return;
        }
        int listSize = downloadsToResume.size();
        if (listSize == 0) {
            this.dialogShowing.set(false);
            return;
        }
        confirmBatchUpdate(context2, new ArrayList(0), downloadsToResume, null, callback, onFinished, isWebRequest);
    }

    /**
     * Counts all pending batch actions. It returns true when the network is not disabled or there
     * is nothing to do. Otherwise it shows a toast, calls startDownloadBatch with the same lists
     * and returns false.
     */
    private boolean checkNetworkForBatch(List<AppInfo> appsToDownload, List<DownloadInfo> downloadsToResume, List<DownloadInfo> downloadsToDelete) {
        int actionCount = appsToDownload.size() + downloadsToResume.size() + (downloadsToDelete == null ? 0 : downloadsToDelete.size());
        if (!MarketApplication.isNetworkDisabled() || actionCount == 0) {
            return true;
        }
        MarketApplication.getInstance().showToast(2131559220, Toast.LENGTH_LONG);
        startDownloadBatch(appsToDownload, downloadsToResume, downloadsToDelete);
        return false;
    }

    /**
     * Uses the stored record for the app id when there is one; otherwise it builds a fresh one and
     * passes fromApp true to the network check.
     */
    private boolean enqueueIfAbsent(AppInfo appInfo) {
        DownloadInfo download = findDownloadById(appInfo.getId());
        boolean fromApp = download == null;
        if (fromApp) {
            download = DownloadInfo.fromAppInfo(appInfo);
        }
        return checkNetworkAvailable(download, fromApp);
    }

    /**
     * Downloads in mode 5 continue without the network check.
     */
    private boolean continueDownload(DownloadInfo downloadInfo) {
        if (downloadInfo.getDownloadMode() == 5) {
            return true;
        }
        return checkNetworkAvailable(downloadInfo, false);
    }
}
