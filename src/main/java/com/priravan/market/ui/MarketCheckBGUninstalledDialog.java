/*
 * Confirmation dialog that asks the user to act on a package named in the launching intent.
 * Depending on the download state, it either opens the package's details page or resumes, retries
 * or installs its existing download. It registers with DownloadManager as a DialogCallBack in
 * onCreate and unregisters in onDestroy, so the manager can close it through
 * shouldFinishDialogActivity while it is open. Each action path ends in finish, either at once or
 * when the manager's download check reports back.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;

import unnamed.ActionDispatcher;
import com.priravan.market.control.DownloadManager;
import unnamed.EventLogger;
import unnamed.Logger;
import unnamed.StringUtils;

public class MarketCheckBGUninstalledDialog extends DialogActivity implements DownloadManager.DialogCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final String packageName = getIntent().getStringExtra("EXTRA_PKG_NAME");
        final int contentId = getIntent().getIntExtra("EXTRA_CONTENT_TEXT", -1);
        
        // Both extras are required: an empty package name, or a content resource id left at the -1
        // default, closes the activity before anything is registered or logged.
        if (StringUtils.isEmpty(packageName) || -1 == contentId) {
            finish();
            return;
        }
        
        // Falls back to 131085 when absent; the value is later stored as text in the analysis
        // path, so 131085 becomes "131085".
        final int opNode = getIntent().getIntExtra("EXTRA_OP_NODE", 131085);
        
        DownloadManager.getInstance(this).registerDialogFinish(this);
        
        EventLogger.getInstance(this).logEvent("CLEAN_OPT", 7);
        
        // The positive listener captures this object and branches on it, with null taking the
        // details-page path.
        final DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(packageName);

        initResources().setNegativeButtonVisible(true);
        initResources().setNegativeButtonText(R.string.label_no);
        initResources().setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        initResources().setLogoVisible(true);
        initResources().setTitle(R.string.batter_saver_protect_btn_text);
        initResources().setTextContent(contentId);
        
        initResources().setNeutralButtonVisible(false);
        
        initResources().setPositiveButtonText(R.string.label_ensure);
        initResources().setPositiveButtonListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Shared by the resume, retry and install paths, so the dialog stays open until
                // the manager reports back through onChecked.
                final DownloadManager.DownloadCheckListener callback = new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long id) {
                        finish();
                    }
                };
                // A minimal AppInfo is built that carries only the package name, which is also
                // used as the display name. It is passed to the details page with autoDown 1, and
                // the dialog closes at once.
                if (downloadInfo == null) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(packageName);
                    appInfo.setAppName(packageName);
                    appInfo.setSrcPosition(-8);
                    appInfo.setSourceType(1);
                    appInfo.setAnalysisPath(opNode+"");
                    startDetailActivity(appInfo, 1);
                    finish();
                } else if (3 == downloadInfo.getDownloadState() ) {
                    DownloadManager.getInstance(MarketCheckBGUninstalledDialog.this).checkAndResumeDownload(MarketCheckBGUninstalledDialog.this, downloadInfo.getAid(), callback, null);
                   
                } else if (4 == downloadInfo.getDownloadState() || 10 == downloadInfo.getDownloadState()) {
                    DownloadManager.getInstance(MarketCheckBGUninstalledDialog.this).checkAndRetryDownload(MarketCheckBGUninstalledDialog.this, downloadInfo.getAid(), callback, null);
                } else if (downloadInfo.getDownloadState() == 5) {
                    DownloadManager.getInstance(MarketCheckBGUninstalledDialog.this).installDownloaded(downloadInfo, callback);
                } else {
                    Logger.e("Invaild state " + downloadInfo.getDownloadState());
                    finish();
                }
                
            }
        });
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        DownloadManager.getInstance(this).unRegisterDialogFinish(this);
    }

    /**
     * The intent is flagged NEW_TASK and handed to ActionDispatcher instead of being started
     * directly; the tab index extra is always 0.
     */
    private void startDetailActivity(AppInfo appInfo, int autoDown) {
        Logger.e("-----startDetailActivity-------");
        Intent appDetailIntent = new Intent(this, AppDetailsActivity.class);
        appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appDetailIntent.putExtra("EXTRA_DATA", appInfo);
        appDetailIntent.putExtra("EXTRA_DATA_TYPE",
                5);
        appDetailIntent.putExtra("EXTRA_AUTODOWN", autoDown);
        appDetailIntent.putExtra("EXETRA_DATA_TABINDEX", 0);
        ActionDispatcher.getInstance().dispatch(this, appDetailIntent);
    }
    
    
    @Override
    public void shouldFinishDialogActivity() {
        finish();
    }
}
