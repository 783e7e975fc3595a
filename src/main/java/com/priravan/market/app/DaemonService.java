/*
 * Runs as the app's long-lived background service. Each start intent either clears the downloading
 * notification or launches a multi-thread download for a stored DownloadInfo. onCreate registers
 * connectivity and package add/remove receivers and starts AnzhiTaskService on API 21+. It also
 * initialises the insight SDK once, registers a push activity by reflection and starts the query
 * receiver. Slower setup runs on TaskExecutor2. The static instance lets other code move this
 * service into or out of the foreground through static methods.
 */
package com.priravan.market.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import cn.ralrenex.market.AnZhiGeTuiActivity;
import cn.ralrenex.market.HandleService;

import com.priravan.market.async.DownloadTaskExecutor;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalQueryReceiver;
import com.priravan.market.control.MutiThreadDownloadTask;
import com.priravan.market.control.UninstallWatch;
import com.priravan.market.model.DownloadInfo;
import com.getui.gis.sdk.GInsightManager;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.reflect.Method;

import unnamed.AccountSyncHelper;
import com.priravan.market.control.NotiManager;
import unnamed.AppPrefs2;
import unnamed.DeviceUtils;
import unnamed.DrawableUtils;
import unnamed.FileUtil;
import unnamed.Logger;
import com.priravan.market.control.LaunchPageChangeManager;
import unnamed.ReflectUtil;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;
import com.priravan.market.control.FileMapDBManager;

public class DaemonService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; the static foreground helpers do nothing while it
     * is null.
     */
    private static DaemonService instance;
    /**
     * False while a startForegroundCompat call is in effect, so repeated calls do not restart
     * foreground until stopForeground resets it.
     */
    private static boolean foregroundAllowed = true;

    private static synchronized void setInstance(DaemonService service) {
        instance = service;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DrawableUtils.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
        if (intent == null) return;
        // The clear request wins over any download extras in the same intent.
        if (intent.getBooleanExtra("EXT_CLEAR_NOTIFI_DOWNLOADING", false)) {
            stopForeground();
            NotiManager.getInstance(this)
                    .cancelDownloadingNotification();
            return;
        }

        // A missing id reads as -1, and an id with no stored DownloadInfo is also ignored.
        long appId = intent.getLongExtra("EXTRA_DOWNLOAD_APP_ID", -1);
        if (appId == -1) {
            Logger.info("Download Service appId is null return !!");
            return;
        }
        DownloadInfo dInfo = DownloadManager.getInstance(this).getDownloadInfo(appId);
        if (dInfo == null) {
            Logger.info("Download Service dInfo is null return !!");
            return;
        }
        final MutiThreadDownloadTask dr = new MutiThreadDownloadTask(this, dInfo);
        // DownloadManager receives the task's progress and results as its callback.
        dr.setDownloadCallback(DownloadManager.getInstance(this));
        DownloadTaskExecutor.execute(dr);
        // Plays the cloud push sound only when the download's retry limit is exactly 2.
        if (dInfo.getRetryTimesLimit() == 2) {
            com.priravan.market.control.PushManager.getInstance(this).playCloudPushSound();
        }
    }

    /**
     * Static so callers without a service reference can request foreground; it is skipped on
     * limited devices, when no instance exists or when already in foreground.
     */
    public static void startForegroundCompat(int id, Notification notification) {
        if (DeviceUtils.isLimitedDevice())
            return;

        if (instance != null && foregroundAllowed) {
            // API 5 and above use startForeground(int, Notification); older versions fall back to
            // setForeground(true). Both are called by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                ReflectUtil.invokeMethod(Void.class, Service.class, "startForeground", new Class<?>[]{int.class, Notification.class}, instance, new Object[]{id, notification});
                foregroundAllowed = false;
            } else {
                ReflectUtil.invokeMethod(Void.class, Service.class, "setForeground", new Class<?>[]{boolean.class}, instance, new Object[]{Boolean.TRUE});
                foregroundAllowed = false;
            }
        }
    }

    public static void stopForeground() {
        if (DeviceUtils.isLimitedDevice())
            return;
        if (instance != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                ReflectUtil.invokeMethod(Void.class, Service.class, "stopForeground", new Class<?>[]{boolean.class}, instance, new Object[]{Boolean.TRUE});

            } else {
                ReflectUtil.invokeMethod(Void.class, Service.class, "setForeground", new Class<?>[]{boolean.class}, instance, new Object[]{Boolean.FALSE});
            }
            // Resets the flag only when an instance exists, after which startForegroundCompat may
            // run again.
            foregroundAllowed = true;
        }
    }

    @Override
    public void onCreate() {
        // Published before anything else so the foreground helpers work during the rest of setup.
        setInstance(this);
        super.onCreate();
        String baiduKey = AppPrefs2.getInstance(this).getStoredKey();
        if (!StringUtils.isEmpty(baiduKey)) {
            Logger.debug(" Set baidutj key " + baiduKey);
        }
        // sensitive receiver !!
        IntentFilter infilter = new IntentFilter();
        infilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MarketSensitiveReceiver sr = new MarketSensitiveReceiver(true);
        registerReceiver(sr, infilter);

        // package change receiver !!
        MarketReceiver pr = new MarketReceiver(true);
        IntentFilter defaultFilter = new IntentFilter();
        defaultFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        defaultFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: data URI, so without this scheme
        // the filter would not match them.
        defaultFilter.addDataScheme("package");
        registerReceiver(pr, defaultFilter);

        // AnzhiTaskService relies on JobScheduler, which exists from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            startTaskService();
        }
        String appid = AppPrefs2.getInstance(getApplicationContext()).getAppSignatureToken();
        // The static flag on MarketApplication limits init to once per process. A thrown error
        // leaves it false, so a later onCreate tries again.
        if (!MarketApplication.insightInitialized && !StringUtils.isEmpty(appid)) {
            try {
                GInsightManager.getInstance().init(getApplicationContext(), appid);
                MarketApplication.insightInitialized = true;
            } catch (Throwable t) {

            }
        }

        try {
            // getDeclaredMethod finds only methods declared on PushManager itself, and
            // setAccessible allows calling a non-public one. Any failure is swallowed.
            Method method = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            method.invoke(PushManager.getInstance(), getApplicationContext(), AnZhiGeTuiActivity.class);
        } catch (Throwable e) {

        }
        //start link server
        GlobalQueryReceiver.getInstance(getApplicationContext()).register();

        TaskExecutor2.execute(new Runnable() {

            @Override
            @TargetApi(9)
            public void run() {
                try {
                    AccountSyncHelper.getInstance().addSyncAccount(
                            getApplicationContext());
                    LaunchPageChangeManager.getInstance(getApplicationContext()).initLaunchPageChangeInfoCache();
                } catch (Throwable t) {

                }

                // Opens the cache directory for reading by everyone, while write and execute stay
                // owner-only on newer Android. Older versions set the mode through
                // FileUtil.applyPermissions.
                try {
                    File f = getCacheDir();
                    if (DeviceUtils.isNewAndroid()) {
                        f.setReadable(true, false);
                        f.setWritable(true, true);
                        f.setExecutable(true, true);
                    } else {
                        FileUtil.applyPermissions(f.getAbsolutePath(), "701");
                    }
                } catch (NullPointerException e) {
                    Logger.logException(e);
                }
            }
        });

        TaskExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                // Below API 21 the uninstall watch is started first, then the thread pauses one
                // second before HandleService starts. An interruption just ends the pause early.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    UninstallWatch.getInstance(getApplicationContext()).startWatch();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                try {
                    startService(new Intent(getApplicationContext(), HandleService.class));
                } catch (Throwable e) {
                }
                try {
                    FileMapDBManager.getInstance(getApplicationContext()).initIntelligentClearDB();
                } catch (Throwable e) {
                }

            }
        });
    }

    public void startTaskService() {
        DrawableUtils.startServiceIntent(new Intent(this, AnzhiTaskService.class), this);
    }

    @Override
    public void onDestroy() {
        // Must run before the instance is cleared, since stopForeground does nothing once it is
        // null.
        stopForeground();
        setInstance(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
