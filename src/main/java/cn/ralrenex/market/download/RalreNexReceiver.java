/*
 * Reacts to download-completed, package-added, package-removed and app install broadcasts. A
 * finished download may run the self-update handler and, when auto-install is on, starts a
 * background install thread. An install broadcast hands the file to AppInstallChecker.
 * Package-added work is passed to a PackageAddedThread. A removal updates the local software
 * records and the ini file inline and is then dispatched to a static list of FavoritesListener
 * objects that all receiver instances share, guarded by synchronizing on that list.
 */
package cn.ralrenex.market.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ralrenex.market.gui.CheckSignatureDialog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppInstallChecker;
import unnamed.NetworkMonitor;
import unnamed.FavoritesManager;
import unnamed.AutoInstallThread;
import unnamed.PackageAddedThread;
import unnamed.FavoritesListener;
import unnamed.UpdateManager;
import unnamed.SoftManager;
import unnamed.ErrorEvent;
import unnamed.DialogHelper;
import unnamed.Logger;
import unnamed.MarketPreferences;

public class RalreNexReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance sees the same registrations; each access synchronizes on
     * this list, and the contains checks keep each listener in it at most once.
     */
    private static List listeners = new LinkedList();

    /**
     * Returns the text after the first "package:", so "package:com.example.app" gives
     * "com.example.app". Input without that prefix gives null, and null or empty input is returned
     * unchanged. A bare "package:" is returned whole because nothing follows it. Callers reject
     * null or empty results with TextUtils.isEmpty.
     */
    private String stripPackagePrefix(final String uriString) {
        if (!TextUtils.isEmpty(uriString)) {
            String match = "package:";
            int length = match.length();
            int index = uriString.indexOf(match);
            if (index == -1) {
                return null;
            } else {
                index += length;
                return (index >= length && index < uriString.length()) ? uriString
                        .substring(index) : uriString;
            }
        } else {
            return uriString;
        }
    }

    /**
     * A non-null listener is appended to the end of the list unless it is already present.
     */
    public static void registerListenerAt(final int index,
                                          final FavoritesListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                int listenersSize = 0;
                if (index > (listenersSize = listeners.size())) {
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     *
     * 处理程序卸载逻辑.
     *
     * @param context the context
     * @param packageName the package name
     */
    private void handleUninstall(final Context context,
            final String packageName) {
        Logger.verbose("===================uninstall success db.uninstallSoft=====================");
        NetworkMonitor nsdb = NetworkMonitor.getInstance(context);
        // The shared file-writing flag is held true for the duration of uninstallSoft and always
        // ends false afterwards, whatever its earlier value was.
        if (!DialogHelper.isFileWriting()) {
            DialogHelper.setFileWriting(true);
        }
        int aid = nsdb.uninstallSoft(packageName);
        if (DialogHelper.isFileWriting()) {
            DialogHelper.setFileWriting(false);
        }
        final TaskManager downloadManager = TaskManager
                .getInstance(context);
        Logger.debug("remove from softmanage db " + packageName);
        // The market's own package keeps its ini line.
        if (!context.getPackageName().equals(packageName)) // 不是自身就删除
        {
            DialogHelper.removeIniLine(packageName);
        }
        // A non-positive aid from uninstallSoft is turned into -1 for the state update, where
        // state 0 is the counterpart of the 1 that handleInstall writes; removeSoftTask still
        // receives the raw aid.
        SoftManager.getInstance(context).updateSoftState(packageName,
                (aid > 0 ? aid : -1), 0);
        downloadManager.removeSoftTask(aid);
        final MarketPreferences sharedPreferences = MarketPreferences
                .getInstance(context);
        String lastChoiceApp = sharedPreferences.getLastChoiceApp();
        // If the removed package was the last chosen app, the stored choice falls back to this
        // app's own package.
        if (lastChoiceApp.equals(packageName)) {
            sharedPreferences.setLastChoiceApp(context.getPackageName());
        }
    }

    /**
     * Records the package through SoftManager and, unless it is this app itself, sets its state to
     * 1 using the soft id from the returned ErrorEvent, or -1 when none is returned.
     */
    private void handleInstall(final Context context,
            final String packageName, final PackageInfo packageInfo) {
        final SoftManager softManage = SoftManager.getInstance(context);
        final ErrorEvent softFrom = softManage.addInstalledSoft(packageName, packageInfo);
        if (!packageName.equals(context.getPackageName())) {
            Logger.debug("RalreNexReceiver " + packageName);
            softManage.updateSoftState(packageName,
                    (softFrom != null ? softFrom.getSoftId() : -1), 1);
            Logger.verbose("==========receiver install==========");
        }
    }

    private void dispatchPackageAdded(final PackageInfo packageInfo,
                                      final boolean replaced) {
        // Callbacks run on the calling thread, in registration order, while the list lock is held.
        synchronized (listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                FavoritesListener listener = (FavoritesListener) it
                        .next();
                listener.onPackageAdded(packageInfo, replaced);
            }
        }
    }

    public static void registerListener(final FavoritesListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    private void dispatchPackageRemoved(final String packageName,
            final boolean replaced) {
        synchronized (listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                FavoritesListener listener = (FavoritesListener) it
                        .next();
                listener.onPackageRemoved(packageName, replaced);
            }
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public static void unregisterListener(final FavoritesListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("action " + action);
        // soft_id -1 is the default for a missing extra and ends handling; 0 runs the self-update
        // handler and then continues into the auto-install path below.
        if (action.equals("ACTION_DOWNLOAD_COMPLETED")) {
            int softId = intent.getIntExtra("soft_id", -1);
            if (softId == -1) {
                return;
            } else if (softId == 0)
            {
                final UpdateManager updateManager = UpdateManager
                        .getInstance(context);
                updateManager.onSelfUpdateDownloaded();
            }
            String packageName = intent.getDataString();
            packageName = stripPackagePrefix(packageName);
            Logger.debug("download success " + packageName);
            if (TextUtils.isEmpty(packageName)) {
                Logger.debug("RalreNexReceiver's 'GOAPKGF.ADC' packageName is null!");
                return;
            }
            String fullFilePath = intent.getStringExtra("apk_path");
            String appName = intent.getStringExtra("title");
            final MarketPreferences sharedPreferences = MarketPreferences.getInstance(context);
            if (sharedPreferences.isAutoInstall()) {
                Logger.verbose("Auto install " + packageName);
                // Auto-install runs on its own thread, which keeps the install work off the thread
                // that delivers the broadcast.
                new AutoInstallThread(this, context, softId,
                        packageName, fullFilePath, appName).start();
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getDataString();
            packageName = stripPackagePrefix(packageName);
            if (TextUtils.isEmpty(packageName)) {
                Logger.debug("RalreNexReceiver's 'Intent.APA' packageName is null!");
                return;
            }
            Logger.debug("install success " + packageName);
            boolean replacing = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);
            Logger.debug("Intent.EXTRA_REPLACING: " + replacing);
            final TaskManager downloadManager = TaskManager
                    .getInstance(context);
            MarketPreferences sharedPreferences = MarketPreferences.getInstance(context);
            // A newly added com.alipay.android.app package has its plugin file cleared only when
            // preferences ask for it.
            if (!TextUtils.isEmpty(packageName)
                    && "com.alipay.android.app".equals(packageName)
                    && sharedPreferences.shouldClearAlipayPlugin()) {
                downloadManager.clearPluginFile(packageName);
            }
            PackageManager pm = context.getPackageManager();
            new PackageAddedThread(this, pm, packageName,
                    replacing, context).start();
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getDataString();
            packageName = stripPackagePrefix(packageName);
            if (TextUtils.isEmpty(packageName)) {
                Logger.debug("RalreNexReceiver's 'APR' packageName is null!");
                return;
            }
            Logger.debug("uninstall success " + packageName);
            boolean replacing = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);
            Logger.debug("Intent.EXTRA_REPLACING: " + replacing);
            // During an upgrade Android sends PACKAGE_REMOVED with EXTRA_REPLACING true before the
            // matching PACKAGE_ADDED. Records are therefore purged only on a real uninstall, while
            // listeners are told in both cases and receive the flag to tell them apart.
            if (!replacing) {
                handleUninstall(context, packageName);
            }
            dispatchPackageRemoved(packageName, replacing);
            Logger.verbose("==========receiver uninstall ==========");

            // A signature dialog, if one is present, is told the install finished with the value
            // true.
            CheckSignatureDialog signatureDialog = FavoritesManager.getSignatureDialog();
            if (signatureDialog != null) {
                Logger.verbose("*****signDialog Intent.ACTION_PACKAGE_REMOVED");
                signatureDialog.onInstallFinished(true);
            }
        } else if (action.equals("cn.ralrenex.market.action.INSTALL")) {
            String packageName = intent.getDataString();
            packageName = stripPackagePrefix(packageName);
            String softFilePath = intent.getStringExtra("install_path");
            String appName = intent.getStringExtra("title");
            // softId defaults to -1 and is not checked; the install goes ahead whenever both the
            // package name and the file path are present.
            int softId = intent.getIntExtra("soft_id", -1);
            if (!TextUtils.isEmpty(packageName)
                    && !TextUtils.isEmpty(softFilePath)) {
                final AppInstallChecker monitor = AppInstallChecker
                        .getInstance(context);
                monitor.install(softId, packageName, softFilePath,
                        appName, true, false);
            }
        }

    }

    // The Go pages register as register/unregister.

    public static void register(final FavoritesListener listener) {
        // register and unregister simply forward to registerListener and unregisterListener.
        registerListener(listener);
    }

    public static void unregister(final FavoritesListener listener) {
        unregisterListener(listener);
    }
}
