/*
 * Dialog about a downgrade install of the DownloadInfo passed in the intent. When
 * AppManager.checkPackage reports true for its package, OK only closes the page and Cancel is
 * hidden. Otherwise OK uninstalls the installed package, first cancelling a pending root quick
 * install when that setting is on, and Cancel cancels that install and closes. The page listens
 * for package changes from onCreate to onDestroy; any change finishes it and installs the
 * downloaded file on a background executor with the notification and auto-install flags.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;

import unnamed.AppSettings;
import com.priravan.market.control.DownloadManager;
import unnamed.TaskExecutor2;

/**
 * 降级安装 对话框
 */
public class DowngradeInstallDialog extends DialogActivity implements AppManager.PackageChangeListener {
    private DownloadInfo downloadInfo;
    
    private boolean fromNotification = false;
    
    private boolean autoInstall = false;
    
    @Override
    public void onCreate(final Bundle icicle)
    {
    super.onCreate(icicle);
    final DownloadManager downloadManager = DownloadManager.getInstance(this);
    // Registered before the extras are read, so the listener is active even when no DownloadInfo
    // arrives; onDestroy removes it.
    AppManager.getInstance((Context) this).addPackageListener(this);
    
    downloadInfo = (DownloadInfo) getIntent().getParcelableExtra("EXTRA_DOWNLOAD_INFO");
    fromNotification = getIntent().getBooleanExtra("EXTRA_FROM_NOTIFICATION", false);
    autoInstall = getIntent().getBooleanExtra("EXTRA_AUTO_INSTALL", false);
    // Without a DownloadInfo the base class's default buttons, which only finish, stay in place.
    if(downloadInfo != null){
        final boolean packageFlag = AppManager.getInstance((Context) this).checkPackage(downloadInfo.getPackageName());
        if(packageFlag){
            initResources().setTextContent(R.string.downgrade_install_alert_message);
            initResources().setPositiveButtonText(R.string.ok);
            initResources().setPositiveButtonListener(new View.OnClickListener()
	    	   {
	    		public void onClick(View v)
	    		{
	    		    finish();
	    		}
	    	   });
	   	     initResources().setNegativeButtonVisible(false);
        }else{
            initResources().setTextContent(R.string.downgrade_install_alert_message);
            initResources().setPositiveButtonText(R.string.ok);
            // OK does not finish the page here; onPackageChanged finishes it and starts the
            // install when the package change arrives.
            initResources().setPositiveButtonListener(new View.OnClickListener()
	    	   {
	    		public void onClick(View v)
	    		{
	    		    if(AppSettings.getInstance(DowngradeInstallDialog.this).isRootQuickInstall())
	    		        downloadManager.cancelInstall(downloadInfo.getAid());
	    		    if(!packageFlag){
	    		        downloadManager.uninstallPackage(DowngradeInstallDialog.this, downloadInfo.getPackageName());
	    		    }
	    		}
	    	   });
	   	     initResources().setNegativeButtonListener(new View.OnClickListener()
    	   {
    		public void onClick(View v)
    		{
    		    if(AppSettings.getInstance(DowngradeInstallDialog.this).isRootQuickInstall())
                    downloadManager.cancelInstall(downloadInfo.getAid());
    		    finish();
    		}
    	   });
        }
    
    }
    }

    @Override
    public void onPackageChanged(String packageName, boolean replacing)
    {
        finish();
        // finish comes first, so the page closes even when there is nothing to install.
        if(downloadInfo == null)
            return;
        TaskExecutor2.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs through TaskExecutor2, so the install request does not run on the thread
                // that delivered the package change.
                DownloadManager.getInstance(getApplicationContext()).installDownloaded(downloadInfo.getAid(), fromNotification, autoInstall);
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppManager.getInstance((Context) this).removePackageListener(this);
    }

    @Override
    public void onPackageInfoChanged(PackageInfo packageInfo, boolean installSuccess)
    {

    }
}
