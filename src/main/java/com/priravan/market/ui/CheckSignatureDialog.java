/*
 * Shows a dialog about a downloaded package that is already installed, using the DownloadInfo
 * passed in the intent. For a system app it offers only a close button and cancels a pending
 * auto-install. For any other app it offers to uninstall through the system's ACTION_DELETE
 * screen, or to cancel. A package listener and onResume watch that package: once it changes or is
 * missing, the dialog switches to an install button, and in auto-install mode it installs in the
 * background or closes.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;

import unnamed.BackgroundExecutor;
import com.priravan.market.control.DownloadManager;
import unnamed.Logger;

public class CheckSignatureDialog extends DialogActivity implements
        AppManager.PackageChangeListener {

    private AppManager appManager;
    private DownloadManager downloadManager;
    /**
     * Stays null when the intent carries no DownloadInfo; in that case the dialog text and buttons
     * are never configured.
     */
    private String packageName = null;
    private long downloadId;
    private boolean fromNotification;
    private boolean autoInstall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appManager = AppManager.getInstance(this);
        downloadManager = DownloadManager.getInstance(this);

        appManager.addPackageChangeListener(this);

        Intent intent = getIntent();
        int type = intent.getIntExtra("EXTRA_TYPE", 0);
        fromNotification = intent
                .getBooleanExtra("EXTRA_IS_FROM_NOTIFICATION", false);
        autoInstall = intent.getBooleanExtra("EXTRA_AUTO_INSTALL",
                false);

        DownloadInfo info = (DownloadInfo) intent
                .getParcelableExtra("EXTRA_DOWNLOAD_INFO");

        if (info != null) {
            packageName = info.getPackageName();
            downloadId = info.getAid();

            initResources().setTitle(2131559129);

            // A system app gets only a button that closes the dialog, and any auto-install is
            // cancelled straight away.
            if (appManager.isSystemApp(packageName)) {
                initResources().setTextContent(
                        type == 1 ? 2131559561
                                : 2131559525);
                initResources().setPositiveButtonText(2131559325);
                initResources().setPositiveButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                initResources().setNegativeButtonVisible(false);

                if (autoInstall) {
                    downloadManager.cancelInstall(downloadId);
                }
            } else {
                initResources().setTextContent(
                        type == 1 ? 2131559562
                                : 2131559610);
                initResources().setPositiveButtonText(2131559715);
                initResources().setPositiveButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // A package: URI with ACTION_DELETE asks the system to uninstall the
                            // app; a failure to start that screen is only logged.
                            Uri packageURI = Uri.parse("package:"
                                    + packageName);
                            Intent uninstallIntent = new Intent(
                                    Intent.ACTION_DELETE, packageURI);
                            startActivity(uninstallIntent);
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                });
                initResources().setNegativeButtonText(2131558612);
                initResources().setNegativeButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (autoInstall) {
                            downloadManager.cancelInstall(downloadId);
                        }
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from the uninstall screen, a missing package closes the dialog in
        // auto-install mode and otherwise switches it to the install button.
        if (!appManager.isInstalled(packageName)) {
            if (autoInstall) {
                finish();
            } else {
                showInstallAction();
            }

        }
    }

    private void showInstallAction() {
        initResources().setPositiveButtonText(2131559096);
        initResources().setTextContent(2131559097);
        initResources().setPositiveButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                downloadManager.installDownloaded(downloadId, fromNotification,
                        autoInstall);
                finish();
            }
        });
    }

    @Override
    public boolean exitToParent() {
        // Leaving the dialog cancels the pending auto-install only when the package is still
        // absent.
        if (autoInstall && !appManager.isInstalled(packageName)) {
            downloadManager.cancelInstall(downloadId);
        }
        finish();
        return true;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate.
        appManager.removePackageChangeListener(this);
    }

    @Override
    public void onPackageInfoChanged(PackageInfo info, boolean installed) {
    }

    @Override
    public void onPackageStateChanged(String pkgName, boolean installed) {
        // Reacts to any state change of the watched package, installed or not. The UI update is
        // posted, and in auto-install mode the install runs on BackgroundExecutor while the dialog
        // finishes without waiting for it.
        if (pkgName.equals(packageName)) {
            post2(new Runnable() {

                @Override
                public void run() {
                    showInstallAction();
                }
            });

            if (autoInstall) {

                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {

                        downloadManager.installDownloaded(downloadId, fromNotification,
                                true);

                    }
                });

                finish();
            }

        }
    }

}
