/*
 * Offers to request root access and, when closed, may continue a pending batch of app updates. The
 * confirm button closes the dialog and then asks for root on a background executor; the result
 * toast is posted back to the UI. When EXTRA_MULTI_UPDATE is set, onDestroy splits the update list
 * into finished downloads, which are installed, and the rest, which are queued for download.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.BackgroundExecutor;
import com.priravan.market.control.DownloadManager;

public class MarketRootTipDialog extends DialogActivity {

	/**
	 * Set from EXTRA_MULTI_UPDATE; only when true does onDestroy continue the batch update.
	 */
	private boolean multiUpdate = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		multiUpdate = getIntent().getBooleanExtra("EXTRA_MULTI_UPDATE", false);
		initResources().setNegativeButtonVisible(true);
		initResources().setTitle(2131559506);
		initResources().setTextContent(getString(R.string.market_text_you_can_root_tip));
		initResources().setNegativeButtonVisible(false);
		initResources().setNeutralButtonVisible(false);
		initResources().setTitleExitVisible(true);
		initResources().setTitleExitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initResources().setPositiveButtonText(R.string.market_dialog_confirm_root);
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AppSettings allSettings = AppSettings.getInstance(MarketRootTipDialog.this);
				// The dialog closes before the root request, so the background work outlives it
				// and reports through post2.
				finish();
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						allSettings.requestRootAccess();
		        		// Read right after the request, so the toast reflects the outcome of this
		        		// request.
		        		final boolean isAvailable = allSettings.isRootQuickInstall();
		        		post2(new Runnable() {

							@Override
							public void run() {
								if (isAvailable) {
									showCurrentMessage(R.string.current_app_is_root_tip, Toast.LENGTH_SHORT);
									if (!allSettings.isRootQuickInstall()) {
										allSettings.setDefaultInstallLocation(0);
									}
								} else {
									showCurrentMessage(R.string.current_app_not_root_tip, Toast.LENGTH_SHORT);
								}
							}
						
						});
					}
					
				});
			}
		});
		
	}

	@Override
	protected void handleMessage2(Message message) {
		super.handleMessage2(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance(this).refresh();
		// Entries whose download is already in state 5 are moved to rootUpdateInfos; the rest stay
		// in updateList for checkAndDownload.
		if (multiUpdate) {
			List<AppUpdateInfo> rootUpdateInfos = new ArrayList<AppUpdateInfo>();
			List<AppUpdateInfo> updateList = AppManager.getInstance(this).getUpdateList(true);
			if (updateList != null) {
				for (int i = 0; i < updateList.size(); i++) {
					AppUpdateInfo appUpdateInfo = updateList.get(i);
					DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(appUpdateInfo.getAppId());
					if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
						rootUpdateInfos.add(appUpdateInfo);
						// After removing an entry, i is decremented so the element that slid into
						// slot i is not skipped. For [A(5), B, C(5)], A is removed, B is checked
						// at index 0, and C is removed, leaving [B] to download and [A, C] to
						// install.
						updateList.remove(i);
						i--;
					}
				}
			}
			if (updateList != null && updateList.size() > 0) {
				List<AppInfo> list = new ArrayList<AppInfo>();
				list.addAll(updateList);
				DownloadManager.getInstance(this).checkAndDownload(this, list, new DownloadManager.DownloadCheckListener() {
					
					@Override
					public void onChecked(long id) {
						AppManager.getInstance(MarketRootTipDialog.this).refresh();
						
					}
				}, true);
			}
			queueDownloads(rootUpdateInfos);
		}
	}
	
	/**
	 * Collects the app ids of already-downloaded updates and installs them in one background call.
	 */
	private void queueDownloads(final List<AppUpdateInfo> atomicList) {
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<Long> list = new ArrayList<Long>();
				for (int i = 0; i < atomicList.size(); i++) {
					list.add(atomicList.get(i).getAppId());
				}
				DownloadManager.getInstance(MarketRootTipDialog.this).installDownloaded(MarketRootTipDialog.this, list , true);
			}
		});
	}
	
}
