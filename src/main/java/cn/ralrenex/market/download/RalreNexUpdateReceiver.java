/*
 * Handles market-update, task-tab, storage and connectivity broadcasts by delegating to
 * TaskManager, AppInstallChecker and SoftManager. An update request downloads the parcelled
 * SoftItem when storage allows, or asks the server again when the item is unreadable or
 * incomplete. Unmounted media cancels tasks whose files are gone. Connectivity changes pause or
 * resume all tasks and notify the current MarketPage.
 */
package cn.ralrenex.market.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralrenex.market.GoMarketApplication;
import cn.ralrenex.market.R;

import java.util.List;

import unnamed.ClickLogger;
import unnamed.AppInstallChecker;
import unnamed.StorageLowTask;
import unnamed.SoftTask;
import unnamed.SoftManager;
import unnamed.MarketPage;
import unnamed.SoftItem;
import unnamed.DialogHelper;
import unnamed.Logger;

public class RalreNexUpdateReceiver extends BroadcastReceiver {

    /*
     * (non-Javadoc)
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("UpdateReceiver action " + action);
        if (action.equals("cn.ralrenex.market.action.UPDATE")) {
            Bundle bd = intent.getExtras();
            if (bd != null) {
                final TaskManager downloadManager = TaskManager
                        .getInstance(context);
                SoftItem updateItem = null;
                try {
                    // If reading the parcelled item throws, it falls back to fetching the update
                    // from the server again, the same as a missing download URL or file name
                    // below.
                    updateItem = (SoftItem) bd.getParcelable("updateItem");
                } catch (Exception e) {
                    Logger.error("The Market Update item  lost ! fetch from server again!");
                    downloadManager.fetchMarketUpdate(ClickLogger.getCurrent());
                    return;
                }
                if (updateItem != null
                        && (TextUtils.isEmpty(updateItem.getDownloadUrl()) || TextUtils
                                .isEmpty(updateItem.getFileName()))) {
                    Logger.error("The Market Update item  lost ! fetch from server again!");
                    downloadManager
                            .fetchMarketUpdate(ClickLogger.getCurrent());
                    return;
                }
                // A null item does nothing beyond the log. The download starts only when external
                // storage is mounted and has room for item.getSize(), and the task tab is shown
                // afterwards.
                if ((updateItem != null) && DialogHelper.isSdCardMounted(context)
                        && DialogHelper.hasEnoughSpace(context, updateItem.getSize())) {

                    final AppInstallChecker monitor = AppInstallChecker
                            .getInstance(context);
                    monitor.downloadUpdate(updateItem);
                    downloadManager.showTaskTab();
                }
            } else {
                Logger.error("The Market Update item is null!!!");
            }
            Logger.debug("cn.ralrenex.market.action.UPDATE");
        } else if (action.equals("cn.ralrenex.market.action.GO2TASKTAB")) {
            final TaskManager downloadManager = TaskManager
                    .getInstance(context);
            downloadManager.showTaskTab();
        } else if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
            AppInstallChecker monitor = AppInstallChecker
                    .getInstance(context);

            // Each task whose file no longer exists is cancelled; tasks whose file is still
            // present, or that have no SoftTask record, are left alone. One toast reports the
            // cancellation however many tasks were affected.
            List<Integer> task = monitor.getTaskIds();
            if (task != null && task.size() > 0) {
                boolean mediaOK = true;
                SoftManager softManage = SoftManager
                        .getInstance(context);
                for (int id : task) {
                    SoftTask softInfo = softManage.getTask(id);
                    if (softInfo != null) {
                        if (!DialogHelper.isFileExists(softInfo.getFilePath())) {
                            final TaskManager downloadManager = TaskManager
                                    .getInstance(context);
                            downloadManager.cancelTask(softInfo);
                            mediaOK = false;
                        }
                    }
                }
                if (!mediaOK) {
                    DialogHelper.showToast(context,
                            R.string.msg_task_canceled_with_sd_unmount, Toast.LENGTH_SHORT);
                }
            }
        } else if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
            // Low-storage handling runs on a new thread.
            new Thread(new StorageLowTask(this, context)).start();
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // On disconnect every task is paused and the current page, if any, is told; this
            // branch does not set the pending-reconnect flag.
            if (noConnectivity == true) {
                final AppInstallChecker monitor = AppInstallChecker
                        .getInstance(context);
                monitor.pauseAllTasks();
                final MarketPage
                        currentPage = MarketPage.getCurrent();
                if (currentPage != null) {
                    currentPage.onNetworkDisconnected();
                }
            } else {
                // Tasks resume only when the application's pending-reconnect flag was set, and the
                // flag is cleared first so a repeated connect broadcast does not resume them
                // twice. The cast requires the application class to be GoMarketApplication.
                boolean isPending = ((GoMarketApplication) context
                        .getApplicationContext()).isPendingReconnect();
                if (isPending) {
                    ((GoMarketApplication) context
                            .getApplicationContext())
                            .setPendingReconnect(!isPending);
                    final AppInstallChecker monitor = AppInstallChecker
                            .getInstance(context);
                    monitor.resumeAllTasks();
                }
                final MarketPage currentPage = MarketPage.getCurrent();
                if (currentPage != null) {
                    currentPage.onNetworkConnected();
                }
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // The DOWN_LOGO broadcast goes out only for a connected Wi-Fi network.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    context.sendBroadcast(new Intent(
                            "com.ralrenex.market.action.DOWN_LOGO"));
                }
            }
        }
    }
}
