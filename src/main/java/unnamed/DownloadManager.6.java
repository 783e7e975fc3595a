/*
 * Coordinates app-package downloads and the installs that follow once a package file is on disk.
 * suspendAll and resumeAll run as posted background tasks over a snapshot of the download list.
 * They change each item's state in memory and in the "download_state" column, then report the
 * affected ids. pendingIds carries the ids that were in state 1 from a suspend to the next resume,
 * and the suspended-id set saved in AppPrefs chooses which items resume. A start runs a chain of
 * checks (missing file, bound downloads, downgrade, storage file, target SDK, signature, device
 * SDK range) before postInstall either runs a root auto install or opens the system installer. A
 * failed check hands off to a dialog or dialog activity instead of going on.
 */
package unnamed;
import android.widget.Toast;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.CheckSignatureDialog;
import com.priravan.market.ui.DowngradeInstallDialog;
import com.priravan.market.ui.MarketBaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * One object holds the download lists, the id and key lookup maps, the listener lists and the
 * install bookkeeping used by the methods below.
 */
public class DownloadManager implements ImageLoader5.Listener, DownloadThread2.DownloadListener2, AppSettings.SettingsListener
{
    static int instanceCount;
    private static DownloadManager instance;
    private Context context;

    private List<DownloadInfo> downloadList = null;
    private Set<DownloadInfo> downloadingSet = null;
    private Set<DownloadInfo> waitingSet = null;
    private Object lock = new Object();

    private Boolean cachedStorageFlag;

    private List<StateListener> stateListeners;
    private List<ProgressListener> progressListeners;
    private List<DeleteListener> deleteListeners;
    private List<Long> suspendedIdList;
    private List<Long> waitingIdList;

    private Set<String> installingPackages = Collections.synchronizedSet(new HashSet<>());
    private long flags = -9223372032559808513L;
    /**
     * Ids of downloads that were in state 1 when suspendAll ran. A Vector, so each single call is
     * synchronized. resumeAll moves these ids to the end of its snapshot, then clears the list.
     */
    private List<Long> pendingIds = new Vector<>();
    /**
     * Package names added by markInstalling, which postInstall calls before each install, and read
     * by isInstalling. Wrapped by Collections.synchronizedSet so each single add, remove or
     * contains call is synchronized.
     */
    private Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());

    /**
     * Posts, with zero delay, a pass that moves every download in state 1 or 2 to state 3. State-1
     * items also have their runner stopped and are taken out of the queue. When saveState is true,
     * the resulting id set replaces the saved suspended set through handler, so handler must then
     * be non-null.
     */
    public void suspendAll(final boolean saveState, final Handler handler)
    {
        // Read before posting, so the pass compares against the set stored at call time rather
        // than one written later.
        final Set suspended = AppPrefs.getInstance(context).getSuspendedTasks();

        BackgroundTasks.postDelayed(new Runnable()
        {
            public void run()
            {
                // DownloadEnvironment.prepare runs on every pass, before the availability check.
                DownloadEnvironment.prepare(context);
                if (isAvailable())
                {
                    List<DownloadInfo> infos = getDownloadSnapshot();
                    if (infos == null)
                        return;
                    List<DownloadInfo> paused = new ArrayList<>(infos.size());
                    List<DownloadInfo> toResume = new ArrayList<>(infos.size());
                    final Set suspendedIds = new HashSet();
                    pendingIds.clear();
                    for (DownloadInfo info : infos)
                    {
                        if (info == null)
                            continue;
                        // In this class getVersionCode() holds the download state: 1 and 2 are
                        // suspended here, 3 is the suspended state written to the table, and 5
                        // appears in the bound-download query.
                        int status = info.getVersionCode();
                        if (1 == status)
                        {
                            paused.add(info);
                            applyStateChange(info, 3, true, false);
                            toResume.add(info);
                            // getFileSize() serves as the download id: it is the value matched
                            // against the "aid" column and passed to DownloadRunner.stop and
                            // removeFromQueue.
                            suspendedIds.add(info.getFileSize());
                            pendingIds.add(Long.valueOf(info.getFileSize()));
                        } else
                        {
                            if (2 != status)
                            {
                                // Keeps ids that were already suspended and saved, so the saved
                                // set is not shrunk by a second suspend. With saved {7}: item 7 in
                                // state 3 stays in suspendedIds, while item 8 in state 3 but not
                                // saved is left out.
                                if (suspended != null && suspended.contains(info.getFileSize()) && info.getVersionCode() == 3)
                                    suspendedIds.add(info.getFileSize());
                                continue;
                            }
                            paused.add(info);
                            applyStateChange(info, 3, true, false);
                            suspendedIds.add(info.getFileSize());
                        }
                        AppLog.debug(" suspend " + info.getFileSize() + "," + info.getPackageName());
                    }

                    // The write runs on the handler's thread, after this pass has posted it, not
                    // on the background thread.
                    if (saveState)
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                AppPrefs.getInstance(context).setSuspendedTasks(suspendedIds, true);
                            }
                        });

                    if (paused.size() > 0)
                    {
                        // One array of ids goes to the table update as a single argument. Paused
                        // items with ids 7 and 9 give [7, 9].
                        long updateAids[] = new long[paused.size()];
                        for (int i = 0; i < updateAids.length; i++)
                            updateAids[i] = paused.get(i).getFileSize();

                        // A nonnegative result is treated as success. Only then do the items get
                        // the second applyStateChange (last flag true), the
                        // startDownloadWithStatus call and one notifyIdsChanged with state 3. The
                        // first applyStateChange calls above have already run either way.
                        if (getDao().updateIntFieldArgs("download_state", 3, "aid", new Object[] {
                            updateAids
                        }) >= 0)
                        {
                            for (DownloadInfo info : paused)
                            {
                                applyStateChange(info, 3, true, true);
                                startDownloadWithStatus(info, 1, false);
                            }

                            notifyIdsChanged(updateAids, 3);
                        }
                    }
                    // Runs whether or not the table update succeeded. Only items that were in
                    // state 1 are stopped and removed from the queue.
                    for (DownloadInfo info : toResume)
                    {
                        DownloadRunner.stop(info.getFileSize());
                        removeFromQueue(info.getFileSize());
                    }
                }

                // Reached when isAvailable is false as well, but skipped by the early return on a
                // null snapshot.
                refreshDownloads();
            }

        }
        , 0L);
    }

    /**
     * Returns the number of saved suspended ids at call time, not how many items actually resume;
     * the resume itself runs later on a posted task. Saved {7, 9} returns 2 at once, even if item
     * 9 no longer exists.
     */
    public int resumeAll()
    {
        final Set saved = AppPrefs.getInstance(context).getSuspendedTasks();
        // The copy is what the posted task reads, so later changes to the stored set do not affect
        // this pass.
        final Set suspended = saved == null ? null : new HashSet(saved);
        if (suspended != null && suspended.size() > 0)
        {
            BackgroundTasks.postDelayed(new Runnable()
            {
                public void run()
                {
                    if (isAvailable())
                    {
                        AppLog.debug("Get Lock...");
                        List<DownloadInfo> infos = getDownloadSnapshot();
                        if (infos == null)
                            return;

                        List<DownloadInfo> paused = new ArrayList<>(4);
                        List<DownloadInfo> toResume = new ArrayList<>(infos.size());
                        // Move the downloads that were running before the suspend to the end of the list
                        for (int i = 0; i < pendingIds.size(); i++)
                        {
                            DownloadInfo info = findById(pendingIds.get(i).longValue());

                            if (infos.contains(info))
                            {
                                infos.remove(info);
                                infos.add(info);
                            }
                        }

                        // Cleared so a later resume with no suspend in between does not reorder
                        // again.
                        pendingIds.clear();
                        for (int i = infos.size() - 1; i >= 0; i--) {
                            DownloadInfo info = infos.get(i);
                            // Only items still in state 3 whose id is in the saved set are
                            // resumed. Others are left as they are.
                            if (info != null && (3 == info.getVersionCode()) && suspended.contains(info.getFileSize()))
                            {
                                AppLog.debug(" resume " + info.getFileSize() + "," + info.getPackageName());
                                // The second argument is true for download modes 0 and 5. A result
                                // of 0 skips the item. A result of 1 sends it to the list set to
                                // state 1. Any other result sends it to the list set to state 2.
                                int retcode = addToQueue(info.getFileSize(), info.getDownloadMode() == 0 || info.getDownloadMode() == 5, info.getDownloadMode());
                                int targetState1;
                                if (retcode == 0) {
                                    continue;
                                }
                                else {
                                    if (retcode == 1) {
                                        paused.add(info);
                                        targetState1 = 1;
                                    }
                                    else {
                                        toResume.add(info);
                                        targetState1 = 2;
                                    }
                                }
                                applyStateChange(info, targetState1, true, false);
                                resumeDownloadWithStatus(info, 1, false);
                            }
                        }

                        // Items that got result 1 are written as state 1 in one update. On success
                        // they are confirmed and stopped through stopDownloadSync; on a negative
                        // result removeIds gets their ids instead.
                        long updateAids[] = new long[paused.size()];
                        for (int i = 0; i < updateAids.length; i++)
                            updateAids[i] = paused.get(i).getFileSize();

                        if (getDao().updateIntFieldArgs("download_state", 1, "aid", new Object[] {
                            updateAids
                        }) >= 0)
                        {
                            for (DownloadInfo info : paused)
                            {
                                applyStateChange(info, 1, true, true);
                                stopDownloadSync(info, false, false);
                            }

                            notifyIdsChanged(updateAids, 1);
                        } else
                        {
                            removeIds(updateAids);
                        }

                        // Items that got other nonzero results are written as state 2. A failed
                        // update here has no fallback branch, unlike the state-1 update above.
                        long updateAids1[] = new long[toResume.size()];
                        for (int i = 0; i < updateAids1.length; i++)
                            updateAids1[i] = toResume.get(i).getFileSize();
                        if (getDao().updateIntFieldArgs("download_state", 2, "aid", new Object[] {
                            updateAids1
                        }) >= 0)
                        {
                            for (DownloadInfo info : toResume)
                            {
                                applyStateChange(info, 2, true, true);
                            }

                            notifyIdsChanged(updateAids1, 2);
                        }

                    }

                    refreshDownloads();
                }
            }
            , 0L);
            return suspended.size();
        } else
        {
            return 0;
        }
    }

    /**
     * Acts only when findById knows the app's id. The stored DownloadInfo is attached to the
     * AppInfo before the start, and an unknown id does nothing.
     */
    public void enqueueAppDownload(AppInfo info, boolean fromNotification, boolean autoInstall)
    {
        DownloadInfo downloadInfo = findById(info.getId());
        if (downloadInfo != null)
        {
            info.setDownloadInfo(downloadInfo);
            startDownloadInternal(downloadInfo, fromNotification, autoInstall, null);
        }
    }

    /**
     * findById may give null, which is passed as is to checkSuspended.
     */
    public boolean isSuspended(long aid)
    {
        boolean result = checkSuspended(findById(aid));
        return result;
    }

    /**
     * Clearing begin time and retry count makes startDownloadFull skip its bound-download check
     * and dispatch the install at once. An unknown id passes null, which startDownloadFull treats
     * as done and returns true for.
     */
    public void startById(long id, boolean fromNotification, boolean autoInstall)
    {
        DownloadInfo info = findById(id);
        if (info != null)
        {
            info.setBeginTime(0L);
            info.setRetryCount(0);
        }
        startDownloadInternal(info, fromNotification, autoInstall, null);
    }

    public void startDownloadWithCallback(DownloadInfo info, IdCallback callback)
    {
        startDownloadFull(info, false, false, null, callback);
    }

    /**
     * Returns false when the package file is missing (a dialog may be shown) or when the download
     * named by its begin time is not in state 5; true otherwise.
     */
    public boolean startUpdate(MarketUpdateInfo updateInfo, Runnable callback)
    {
        DownloadInfo info = toDownloadInfo(updateInfo);
        return startDownloadInternal(info, false, false, callback);
    }

    public void startDownloadSimple(DownloadInfo info)
    {
        startDownloadInternal(info, false, false, null);
    }

    /**
     * Runs every registered callback, in registration order, on the caller's thread. The
     * missing-file dialog's buttons call this.
     */
    public void notifyCallbacks()
    {
        if (callbacks == null || callbacks.size() == 0)
            return;
        for (Callback cb : callbacks)
            cb.execute();
    }

    public void addCallback(Callback cb)
    {
        synchronized (callbacks)
        {
            if (callbacks != null)
                callbacks.add(cb);
        }
    }

    public void removeCallback(Callback cb)
    {
        synchronized (callbacks)
        {
            callbacks.remove(cb);
        }
    }

    private List<Callback> callbacks = new ArrayList<>();

    /**
     * Installs each listed download whose file exists, through postInstall with autoSearch true.
     * This method's fromNotification argument is passed as postInstall's autoInstall flag. Items
     * already installed with a different signature are skipped and counted. When the count is
     * above zero, one short toast is shown at the end.
     */
    public void startDownloadList(MarketBaseActivity mainAty, List<Long> idList, boolean fromNotification)
    {
        int pending = 0;
        for (int i = 0; i < idList.size(); i++)
        {
            DownloadInfo info = findById(idList.get(i).longValue());
            if (info == null || !FileUtil.exists(info.getDownloadUrl()))
                continue;
            if (AppManager.getInstance(context).isInstalled(info.getPackageName()))
            {
                try
                {
                    String ringSha1 = StorageUtil.getApkSignature(info.getDownloadUrl());
                    InstalledAppInfo oldInfo = AppManager.getInstance(context).getInstalledApp(info.getPackageName());
                    String installedRingSha1 = null;
                    if (oldInfo != null)
                    {
                        installedRingSha1 = oldInfo.getSignature();
                        // The signature read from the package manager is stored on the
                        // InstalledAppInfo, so later checks of the same package reuse it.
                        if (installedRingSha1 == null)
                        {
                            installedRingSha1 = StorageUtil.getInstalledSignature(context, info.getPackageName());
                            oldInfo.setSignature(installedRingSha1);
                        }
                    }
                    // An empty signature on either side counts as a match. A match still skips the
                    // item when the device SDK is below getMinSpeed() or above getMaxSpeed().
                    if (TextUtil.isEmpty(installedRingSha1) || TextUtil.isEmpty(installedRingSha1) || TextUtil.isEmpty(ringSha1) || ringSha1.equals(installedRingSha1))
                    {
                        if (info.getMinSpeed() > android.os.Build.VERSION.SDK_INT)
                            continue;
                        if (info.getMaxSpeed() < android.os.Build.VERSION.SDK_INT)
                            continue;
                    } else
                    {
                        pending++;
                        continue;
                    }
                }
                catch (Exception ex)
                {
                    AppLog.error(ex);
                }
            }
            postInstall(info, false, fromNotification, true);
        }

        if (pending > 0)
            mainAty.showToast(2131559665, Toast.LENGTH_SHORT);
    }

    private boolean startDownloadInternal(DownloadInfo info, boolean fromNotification, boolean autoInstall, Runnable callback)
    {
        return startDownloadFull(info, fromNotification, autoInstall, callback, null);
    }

    /**
     * Returns true for null info and after the install is dispatched; returns false when the file
     * is missing or a bound download is not finished. idCallback, when given, gets the download id
     * before the install checks run.
     */
    private boolean startDownloadFull(final DownloadInfo info, final boolean fromNotification, final boolean autoInstall, final Runnable callback, final IdCallback idCallback)
    {
        if (info == null)
            return true;

        // getDownloadUrl() is used as a local file path throughout this class (FileUtil.exists,
        // getPackageArchiveInfo, the installer Uri).
        if (!FileUtil.exists(info.getDownloadUrl()))
        {
            final MarketBaseActivity activity = MarketBaseActivity.getCurrentActivity();
            // With no current activity nothing is shown and no callback runs; the method still
            // returns false.
            if (activity != null)
                activity.runOnUi(new Runnable()
                {
                    public void run()
                    {
                        // The positive button marks the download complete for
                        // LauncherShortcutManager, then runs callback or, when there is none,
                        // redownload, then idCallback and notifyCallbacks. The negative button
                        // only runs notifyCallbacks. Registered as dialog 4, not cancelable, so
                        // one of the two buttons closes it.
                        MarketDialog dialog = (new MarketDialog.Builder(activity)).setTextContent(activity.getThemeString(2131558877)).setPositiveListener(new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog1, int which)
                            {
                                LauncherShortcutManager.getInstance(context).onDownloadComplete(info.getFileSize());
                                if (callback != null)
                                    callback.run();
                                else
                                    redownload(activity, info, null, null, false);

                                if (idCallback != null)
                                    idCallback.accept(info.getFileSize());

                                notifyCallbacks();
                            }
                        }).setNegativeListener(new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog1, int which)
                            {
                                notifyCallbacks();
                            }

                        }).create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        activity.registerDialog(4, dialog);
                    }

                }
                );
            return false;
        }

        if (idCallback != null)
            idCallback.accept(info.getFileSize());

        // Under root quick install with autoInstall, and with the device SDK inside
        // [getMinSpeed(), getMaxSpeed()], the download is passed to pauseForInstall with (true,
        // false) before any checks.
        if (AppSettings.getInstance(context).isRootQuickInstall() && autoInstall && android.os.Build.VERSION.SDK_INT >= info.getMinSpeed() && android.os.Build.VERSION.SDK_INT <= info.getMaxSpeed())
            pauseForInstall(info.getFileSize(), true, false);

        // Finds rows in state 5 whose bd_info starts with this id and a comma: id 42 gives
        // download_state=5 and bd_info like "42,%". Each match is dispatched for install, has its
        // bd_info cleared, and has its id stored through setBindDownloadAid.
        List<DownloadInfo> infos = getDao().findWhere((new StringBuilder()).append("download_state=5 and bd_info like \"").append(info.getFileSize()).append(",%\"").toString(), (String) null, (String) null, (String) null);
        if (infos != null)
        {
            for (DownloadInfo otherInfo : infos)
            {
                dispatchInstall(otherInfo, false, autoInstall);
                int affected = getDao().updateFields((new StringBuilder()).append("aid=").append(otherInfo.getFileSize()).toString(), new String[] { "bd_info" }, new Object[] { ""
                });
                AppPrefs2.getInstance(context).setBindDownloadAid(otherInfo.getFileSize());

                if (affected > 1)
                {
                    DownloadInfo tmpInfo = findById(otherInfo.getFileSize());
                    tmpInfo.setRetryCount(0);
                    tmpInfo.setBeginTime(0L);
                }
            }

        }
        // The bound check applies only when begin time is nonzero and retry count is exactly 2;
        // then the begin time is read as another download's id. With begin time 42 and retry count
        // 2, if download 42 exists and is in state 3, both fields reset and false is returned; if
        // it is missing or in state 5, the install goes ahead.
        if (info.getBeginTime() == 0L || info.getRetryCount() != 2)
        {
            dispatchInstall(info, fromNotification, autoInstall);
            return true;
        }
        DownloadInfo checkInfo = findById(info.getBeginTime());
        if (checkInfo != null && checkInfo.getVersionCode() != 5)
        {
            info.setRetryCount(0);
            info.setBeginTime(0L);
            return false;
        } else
        {
            dispatchInstall(info, fromNotification, autoInstall);
            return true;
        }
    }

    /**
     * Shows DowngradeInstallDialog only when the package is installed, the downgrade check
     * preference is on, the SDK is 17 or later and the installed version code is greater than the
     * new one. Installed 12 against new 10 opens the dialog; any other case goes on to
     * installOrCheckStorage.
     */
    private void dispatchInstall(DownloadInfo info, boolean fromNotification, boolean autoInstall)
    {
        InstalledAppInfo oldInfo = AppManager.getInstance(context).getInstalledApp(info.getPackageName());
        if (oldInfo == null)
            installOrCheckStorage(info, fromNotification, autoInstall);
        else
        {
            int newVer = info.getAppVersionCode();
            int oldVer = oldInfo.getInstalledVersionCode();
            if (AppPrefs.getInstance(context).isDowngradeCheck() && android.os.Build.VERSION.SDK_INT >= 17 && oldVer > newVer)
            {
                Intent intent = new Intent(context, DowngradeInstallDialog.class);
                intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                intent.putExtra("EXTRA_FROM_NOTIFICATION", fromNotification);
                intent.putExtra("EXTRA_AUTO_INSTALL", autoInstall);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from context when it is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MarketBaseActivity.startActivitySafely(context, intent);
            } else
            {
                installOrCheckStorage(info, fromNotification, autoInstall);
            }
        }
    }

    /**
     * When a file exists at the path built here under external storage, the install waits for a
     * confirm dialog (registered as dialog 10). The positive button goes on to installFlow; the
     * negative button cancels the install only under root quick install. With no current activity,
     * neither branch runs.
     */
    private void installOrCheckStorage(final DownloadInfo info, final boolean fromNotification, final boolean autoInstall)
    {
        if (FileUtil.exists((new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/.android_secure/smdl").append(2).append("tmp1.asec").toString()))
        {
            final MarketBaseActivity activity = MarketBaseActivity.getCurrentActivity();
            if (activity != null)
                activity.runOnUi(new Runnable()
                {
                    public void run()
                    {
                        MarketDialog dialog = (new MarketDialog.Builder(activity)).setTextContent(activity.getThemeString(2131558863)).setPositiveButtonText(2131559432).setPositiveListener(new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                installFlow(info, fromNotification, autoInstall);
                            }

                        }).setNegativeListener(new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (AppSettings.getInstance(context).isRootQuickInstall())
                                    cancelInstall(info.getFileSize());
                            }
                        }).create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        activity.registerDialog(10, dialog);
                    }

                }
                );
        } else
        {
            installFlow(info, fromNotification, autoInstall);
        }
    }

    /**
     * The target-SDK check runs only when AndroidVersion.supportsTargetSdkCheck() is true and the
     * package is installed. On the UI thread the archive parsing is posted to TaskRunner2 rather
     * than run inline.
     */
    private void installFlow(final DownloadInfo info, final boolean fromNotification, final boolean autoInstall)
    {
        if (!AndroidVersion.supportsTargetSdkCheck() || !AppManager.getInstance(context).isInstalled(info.getPackageName()))
        {
            installAfterSignature(info, fromNotification, autoInstall);
            return;
        }
        try
        {
            if (MarketApplication.isUiThread())
            {
                TaskRunner2.post(new Runnable()
                {
                    public void run()
                    {
                        checkPackageAndInstall(info, fromNotification, autoInstall);
                    }
                }
                );
                return;
            }
            checkPackageAndInstall(info, fromNotification, autoInstall);
        }
        catch (Exception ex)
        {
            AppLog.error(ex);
        }
    }

    /**
     * When the archive cannot be parsed (null info or application info), the chain stops here
     * without any dialog. A new target SDK lower than the installed one opens CheckSignatureDialog
     * with EXTRA_TYPE 1: installed 28 against new 26 opens it. A zero on either side lets the
     * install go on.
     */
    private void checkPackageAndInstall(DownloadInfo info, boolean fromNotification, boolean autoInstall)
    {
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(info.getDownloadUrl(), 0);
            if (pInfo != null && pInfo.applicationInfo != null)
            {
                InstalledAppInfo oldInfo = AppManager.getInstance(context).getInstalledApp(info.getPackageName());
                if (oldInfo != null)
                {
                    int oldApkTargetSdk = oldInfo.getTargetSdkVersion();
                    int curApkTargetSdk = pInfo.applicationInfo.targetSdkVersion;
                    if (oldApkTargetSdk > 0 && curApkTargetSdk > 0 && oldApkTargetSdk > curApkTargetSdk)
                    {
                        Intent intent = new Intent(context, CheckSignatureDialog.class);
                        intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                        intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
                        // Carries the root quick install setting, not this method's autoInstall
                        // argument.
                        intent.putExtra("EXTRA_AUTO_INSTALL", AppSettings.getInstance(context).isRootQuickInstall());
                        intent.putExtra("EXTRA_TYPE", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MarketBaseActivity.startActivitySafely(context, intent);
                    } else
                    {
                        installAfterSignature(info, fromNotification, autoInstall);
                    }
                } else
                {
                    installAfterSignature(info, fromNotification, autoInstall);
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error(ex);
        }
    }

    /**
     * A package that is not installed needs no signature comparison and goes straight to the
     * device SDK check. Otherwise the comparison is moved off the UI thread like the target-SDK
     * check.
     */
    private void installAfterSignature(final DownloadInfo info, final boolean fromNotification, final boolean autoInstall)
    {
        if (!AppManager.getInstance(context).isInstalled(info.getPackageName()))
        {
            checkSdkAndInstall(info, fromNotification, autoInstall);
            return;
        }
        try
        {
            if (MarketApplication.isUiThread())
            {
                TaskRunner2.post(new Runnable()
                {
                    public void run()
                    {
                        checkSignatureAndInstall(info, fromNotification, autoInstall);
                    }
                }
                );
                return;
            }
            checkSignatureAndInstall(info, fromNotification, autoInstall);
        }
        catch (Exception ex)
        {
            AppLog.error(ex);
        }
    }

    private void checkSignatureAndInstall(DownloadInfo info, boolean fromNotification, boolean autoInstall)
    {
        try
        {
            String destSha1 = StorageUtil.getApkSignature(info.getDownloadUrl());
            InstalledAppInfo oldInfo = AppManager.getInstance(context).getInstalledApp(info.getPackageName());
            String srcSha1 = null;
            if (oldInfo != null)
            {
                srcSha1 = oldInfo.getSignature();
                if (srcSha1 == null)
                {
                    srcSha1 = StorageUtil.getInstalledSignature(context, info.getPackageName());
                    oldInfo.setSignature(srcSha1);
                }
            }
            // An empty signature on either side counts as a match. A mismatch opens
            // CheckSignatureDialog without EXTRA_TYPE and ends this chain.
            if (TextUtil.isEmpty(srcSha1) || TextUtil.isEmpty(srcSha1) || TextUtil.isEmpty(destSha1) || destSha1.equals(srcSha1))
                checkSdkAndInstall(info, fromNotification, autoInstall);
            else
            {
                Intent intent = new Intent(context, CheckSignatureDialog.class);
                intent.putExtra("EXTRA_DOWNLOAD_INFO", info);
                intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", fromNotification);
                intent.putExtra("EXTRA_AUTO_INSTALL", AppSettings.getInstance(context).isRootQuickInstall());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MarketBaseActivity.startActivitySafely(context, intent);
            }
        }
        catch (Exception ex)
        {
            AppLog.error(ex);
        }
    }

    /**
     * A device SDK inside [getMinSpeed(), getMaxSpeed()] installs directly. Outside it, a
     * one-button dialog (registered as dialog 15) is shown when an activity exists. Under root
     * quick install with autoInstall, installDirect still runs with autoInstall false, so
     * postInstall takes the system-installer path.
     */
    private void checkSdkAndInstall(DownloadInfo info, boolean fromNotification, boolean autoInstall)
    {
        if (info.getMinSpeed() <= android.os.Build.VERSION.SDK_INT && info.getMaxSpeed() >= android.os.Build.VERSION.SDK_INT)
            installDirect(info, fromNotification, autoInstall);
        else
        {
            final MarketBaseActivity activity = MarketBaseActivity.getCurrentActivity();
            if (activity != null)
                activity.runOnUi(new Runnable()
                {
                    public void run()
                    {
                        // Checked again because the runnable runs later on the UI thread, when the
                        // current activity may have changed or gone.
                        if (MarketBaseActivity.getCurrentActivity() == null)
                        {
                            return;
                        } else
                        {
                            MarketDialog.Builder builder = new MarketDialog.Builder(MarketBaseActivity.getCurrentActivity()).setTextContentRes(2131558906);
                            builder.setPositiveButtonText(2131558907);
                            builder.setNegativeButtonVisible(false);
                            builder.setNeutralButtonVisible(false);
                            MarketDialog dialog = builder.create();
                            MarketBaseActivity.getCurrentActivity().registerDialog(15, dialog);
                            return;
                        }
                    }
                });
            if (AppSettings.getInstance(context).isRootQuickInstall() && autoInstall)
            {
                installDirect(info, fromNotification, false);
            }
        }
    }

    public void markInstalling(String packageName)
    {
        if (pendingKeys != null && !pendingKeys.contains(packageName))
            pendingKeys.add(packageName);
    }

    public void removeInstalling(String packageName)
    {
        if (pendingKeys != null)
            pendingKeys.remove(packageName);
    }

    public boolean isInstalling(String packageName)
    {
        return pendingKeys != null && pendingKeys.contains(packageName);
    }

    private void installDirect(DownloadInfo info, boolean fromNotification, boolean autoInstall)
    {
        LauncherShortcutManager.getInstance(context).onDownloadComplete(info.getFileSize());
        postInstall(info, fromNotification, autoInstall, false);
    }

    /**
     * Under root quick install with autoInstall, pauseForInstall and autoInstall run on the
     * caller's thread. Otherwise the package is added to, or the pending list is cleared in,
     * AppSessionState depending on the two switches, and the system installer is opened with
     * autoSearch and the download's silent flag.
     */
    private void postInstall(DownloadInfo info, boolean fromNotification, boolean autoInstall, boolean autoSearch)
    {
        markInstalling(info.getPackageName());
        if (AppSettings.getInstance(context).isRootQuickInstall() && autoInstall)
        {
            pauseForInstall(info.getFileSize(), true, false);
            autoInstall(info);
        } else
        {
            if (AppSessionState.mAssistAutoInstallSwitchOn && AppPrefs.getInstance(context).isAnzhiAutoInstallServerSwitch())
                AppSessionState.getInstance().addPendingPackage(info.getPackageName());
            else
                AppSessionState.getInstance().clearPendingPackages();
            installApk(info.getPackageName(), info.getDownloadUrl(), autoSearch, info.isSilent());
        }
    }

    public boolean installApk(String pkgName, String filePath, boolean autoSearch, boolean silent)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        if (autoSearch)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24)
        {
            intent = buildInstallIntent(context, filePath, intent);
            if (intent == null)
                return false;
        } else
        {
            intent.setDataAndType(Uri.parse((new StringBuilder()).append("file://").append(filePath).toString()), "application/vnd.android.package-archive");
        }
        // When a result is requested, fetchPackageInfo also starts a lookup for the package and
        // records it in installingPackages.
        if (shouldReturnResult(silent))
        {
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            fetchPackageInfo(pkgName);
        }
        try
        {
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            AppLog.error(ex);
            try
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                AppLog.error(e);
                boolean flag = false;
                return flag;
            }
        }
        return true;
    }

    @TargetApi(value=24)
    private Intent buildInstallIntent(Context ctx, String filePath, Intent intent)
    {
        intent.setAction("android.intent.action.INSTALL_PACKAGE");
        File file = new File(filePath);
        // The FileProvider authority is this app's package name plus ".azfileprovider".
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths.
        Uri contentUri = FileProvider.getUriForFile(ctx, (new StringBuilder()).append(ctx.getPackageName()).append(".azfileprovider").toString(), file);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        // editMode false, so matching installers get read access only.
        grantUriPermissions(context, intent, contentUri, false);
        return intent;
    }

    /**
     * Grants the Uri to every activity that can handle the intent, so the resolver's choice can
     * open it. editMode adds write access to the read access.
     */
    @TargetApi(value=24)
    public static void grantUriPermissions(Context context, Intent intent, Uri contentUri, boolean editMode)
    {
        int permission;
        if (editMode)
            permission = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        else
            permission = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        intent.addFlags(permission);
        // MATCH_DEFAULT_ONLY matches the activities an implicit start could pick.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
        {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, contentUri, permission);
        }

    }

    /**
     * A setting of 0 turns results off. Otherwise a result is asked for when silent is true or the
     * setting is not 2: setting 2 with silent false gives false, while setting 1 gives true.
     */
    public boolean shouldReturnResult(boolean silent)
    {
        if (AppPrefs2.getInstance(context).getAppInstallRecommend() == 0)
            return false;
        return silent || AppPrefs2.getInstance(context).getAppInstallRecommend() != 2;
    }

    private Map<Long, DownloadInfo> downloadsById = null;
    private Map<String, DownloadInfo> downloadsByKey = null;
    /**
     * Maps a package name to the app list fetched for it; written under its own lock from the task
     * posted by fetchPackageInfo.
     */
    public HashMap<String, List<AppInfo>> appListCache = new HashMap<>(5);

    /**
     * The posted request fills a synchronized list, which is stored in appListCache only when the
     * response code is 200. Any other code leaves an earlier entry for the package in place.
     */
    private void fetchPackageInfo(final String pkgName)
    {
        installingPackages.add(pkgName);
        TaskRunner2.post(new Runnable()
        {
            public void run()
            {
                List apps = Collections.synchronizedList(new ArrayList());
                InstallMaybeLike staskis = new InstallMaybeLike(context, pkgName);
                staskis.setParams(new Object[] {
                    pkgName
                });
                staskis.setResultList(apps);
                if (staskis.getResponseCode() == 200)
                {
                    synchronized (appListCache)
                    {
                        appListCache.put(pkgName, apps);
                    }
                }
            }
        }
        );
    }

    /**
     * Status flags go to 1 before the command runs, then 2 on success or 3 on failure, and a
     * failure is also reported to AppManager with the command's error message. pauseForInstall is
     * called last with false and the success flag.
     */
    void autoInstall(DownloadInfo info)
    {
        info.setStatusFlags(1);
        AppLog.debug((new StringBuilder()).append(" autoInstall  status ").append(info.getStatusFlags()).append(", ").append(info.getDisplayName()).append(",@").append(info.hashCode()).toString());
        AutoInstallCommand command = new AutoInstallCommand(info.getDownloadUrl());
        if (android.os.Build.VERSION.SDK_INT > 7)
        {
            // installLocation is read by reflection from the archive's PackageInfo. A null value
            // leaves the command's install mode unset.
            Integer flags = ReflectUtil.getFieldValue(Integer.class, PackageInfo.class, "installLocation", context.getPackageManager().getPackageArchiveInfo(info.getDownloadUrl(), 1), true);
            // For a location other than 1 or 2 the default setting applies: 2 is always used,
            // while 1 is used only when the SD card is available with more free space than
            // getApkSize().
            if (flags != null && flags.intValue() != 1 && flags.intValue() != 2)
            {
                int location = AppSettings.getInstance(context).getDefaultInstallLocation();
                if (location == 1 && StorageDirs.isSdcardAvailable() && StorageDirs.getSdcardFreeSpace() > info.getApkSize())
                    command.setInstallMode(location);
                else
                if (location == 2)
                    command.setInstallMode(location);
            }
        }
        command.execute(120000L);
        AppLog.debug((new StringBuilder()).append(info.getPackageName()).append(" autoInstall ").append(command.isSucceeded() ? "succeeded" : "failed").toString());
        if (command.isSucceeded())
        {
            info.setStatusFlags(2);
        } else
        {
            info.setStatusFlags(3);
            AppManager.getInstance(context).onAutoInstallFailed(info, command.getErrorMessage());
        }
        pauseForInstall(info.getFileSize(), false, command.isSucceeded());
    }

    /**
     * Null activity or package name returns quietly. Otherwise the system uninstall screen opens
     * for a package: Uri, and a start failure is only logged.
     */
    public void uninstallPackage(MarketBaseActivity aty, String packageName)
    {
        if (aty == null || packageName == null)
            return;
        try
        {
            Uri packageUri = Uri.parse((new StringBuilder()).append("package:").append(packageName).toString());
            aty.startActivity(new Intent("android.intent.action.DELETE", packageUri));
        }
        catch (Exception ioex)
        {
            AppLog.error(ioex);
        }
    }

    /**
     * Run by notifyCallbacks whenever either button of the missing-file dialog is pressed.
     */
    public static interface Callback
    {

        public abstract void execute();
    }

    public static interface DeleteListener
    {

        public abstract void onDeleted(long aid);
    }

    public static interface IdCallback2
    {
        void onIdChanged(long id);
    }
    public static interface StateListener
    {

        public abstract void onStateChanged(int newState, DownloadInfo info, boolean bySystem);
    }

    /**
     * Given the download id by startDownloadFull once the file exists, or by the missing-file
     * dialog's positive button.
     */
    public static interface IdCallback
    {
        void accept(long id);
    }

    public static interface TaskListener
    {
        void onTaskStopped(long id);
        void onTaskStarted(long id);
        void onRemovedWithFlag(long id, boolean bool1);
    }
    /**
     * onIdsStateChanged reports a batch of ids that moved to one state, along with a count of
     * affected rows.
     */
    public static interface ProgressListener
    {
        void onIdsStateChanged(long aids[], int stateFlag, int nAffected);
        void onProgress(long current, long total, long fileSize);
        void onInfoChanged(DownloadInfo downloadInfo);
        void onIdsChanged(long aids[]);
    }
}
