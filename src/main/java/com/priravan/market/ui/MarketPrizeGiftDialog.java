/*
 * Shows the prize app won by the user as a dialog and turns its positive button into a launch,
 * download or install action. onCreate takes the prize record from GlobalData and looks up the
 * app's details in the session cache. When they are missing, refreshAppInfo fetches them in the
 * background while a dots animation runs on the button. onPrimaryAction and refreshButtonText both
 * read the shared downloadReady flag and the DownloadManager record to choose between launching,
 * installing a finished download or starting a new one. Download and package callbacks post
 * refreshButtonText back to the UI so the button tracks outside changes.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.PrizeUserDataInfo;
import com.priravan.market.net.protocol.GetPrizeGiftDownloadInfoProtocol;

import org.json.JSONArray;

import unnamed.AppSessionState;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.ui.holder.PrizeGiftHolder;
import unnamed.FileUtil;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.StatsReporter;
import com.priravan.market.async.AsyncCallback;
import unnamed.TaskExecutor2;

public class MarketPrizeGiftDialog extends DialogActivity implements AppManager.PackageChangeListener, DownloadManager.DownloadObserver {

	/**
	 * Prize record read from GlobalData in onCreate; when it is null the activity finishes before
	 * any view is built.
	 */
	private PrizeUserDataInfo prizeApp;
	/**
	 * Stays true once a readiness check sets it; only the missing-file branch and
	 * onDownloadDeleted reset it to false.
	 */
	private boolean downloadReady = false;
	private AppInfo appInfo;
	/**
	 * True while refreshAppInfo's request is outstanding; the dots handler keeps rescheduling
	 * itself only while this holds, and onDestroy clears it.
	 */
	private boolean loading = false;
	/**
	 * Entry point passed as EXTRA_FROM, default 1; it picks the stats event ids, and a value of 2
	 * selects the download title.
	 */
	private int from;
	
	/**
	 * Animates one to three dots on the positive button every 300 ms. With count starting at 2 the
	 * first tick gives "...", then ".  ", ".. ", "..." and so on. Spaces pad the string to three
	 * characters so the button text keeps the same width.
	 */
	private Handler dotsHandler = new Handler() {
		
		private int count = 2;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				StringBuilder builder = new StringBuilder();
				if (count >= 3) {
					count = 0;
				}
				count++;
				for (int i = 0; i < count; i++) {
					builder.append(".");
				}
				for (int i = count; i < 3; i++) {
					builder.append(" ");
				}
				Logger.info("builder.toString().length():" + builder.toString().length());
				initResources().setPositiveButtonText(getThemeString(R.string.market_progressbar_status_text, new Object[] {builder.toString()}));
				if (loading) {
					dotsHandler.sendEmptyMessageDelayed(1, 300);
				} else {
					// Resetting to 0 makes the next animation start from a single dot.
					count = 0;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stats tracking starts before super.onCreate, so the whole dialog lifetime is timed.
		from = getIntent().getIntExtra("EXTRA_FROM", 1);
		if (from == 1) {
			StatsReporter.start(39518208L);
		} else {
			StatsReporter.start(39583744L);
		}
		super.onCreate(savedInstanceState);
		// Both listeners are registered before the null check; onDestroy removes them, and it also
		// runs after the early finish.
		DownloadManager.getInstance(this).registerDownloadObserver(this);
		AppManager.getInstance(this).addPackageListener(this);
		prizeApp = GlobalData.getInstance().getPrizeUserInfo();
		if (prizeApp == null) {
			finish();
			return;
		}
		// The session cache is shared with refreshAppInfo, which fills it when this lookup misses.
		appInfo = AppSessionState.getInstance().getAppInfoCache().get(prizeApp.getSoftPkgName());
		setupView();
		if (appInfo == null) {
			refreshAppInfo(false);
		}
		// Width is 94% of the smaller screen side, for example 0.94 × 720 = 676 px on a 720×1280
		// display.
		getWindow().setLayout((int) (getScreenMinSize() * 0.94), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Fetches the prize app's details in the background and stores them in the session cache. When
	 * downWhenReady is true, onPrimaryAction is re-run once the details arrive, which resumes a
	 * click made before appInfo existed.
	 */
	private void refreshAppInfo(final boolean downWhenReady) {
		loading = true;
		startDotsAnimation();
		TaskExecutor2.runTask(new Runnable() {

			@Override
			public void run() {
				GetPrizeGiftDownloadInfoProtocol request = new GetPrizeGiftDownloadInfoProtocol(MarketPrizeGiftDialog.this);
				JSONArray paraArray = new JSONArray();
				paraArray.put(prizeApp.getSoftPkgName());
				// The request writes its result into the session cache, not into a return value;
				// the callback below reads the result back from that cache.
				request.setInput(new Object[] {paraArray}).setOutput(AppSessionState.getInstance().getAppInfoCache()).request();
			}
		}, new AsyncCallback() {

			@Override
			public void onDoneInBackground() {
				loading = false;
				stopDotsAnimation();
				// A cache miss after the request means the server returned no entry for this
				// package.
				AppInfo tmp = AppSessionState.getInstance().getAppInfoCache().get(prizeApp.getSoftPkgName());
				if (tmp != null) {
					appInfo = tmp;
					// Button updates are posted through post2 because this callback runs off the
					// UI thread.
					post2(new Runnable() {
						
						@Override
						public void run() {
							refreshButtonText();
							if (downWhenReady) {
								onPrimaryAction();
							}
						}
					});
				} else {
					Logger.debug("Did not find the market update data!");
					post2(new Runnable() {
						
						@Override
						public void run() {
							showToast(getThemeString(R.string.market_error_data_server), Toast.LENGTH_SHORT);
							// Clears the dots by filling the status text's placeholder with an
							// empty string.
							initResources().setPositiveButtonText(getThemeString(R.string.market_progressbar_status_text, new Object[] {""}));
						}
					});
				}
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		loading = false;
		if (from == 1) {
			StatsReporter.end(39518208L, true);
		} else {
			StatsReporter.end(39583744L, true);
		}
		StatsReporter.flush();
		StatsReporter.reset();
		DownloadManager.getInstance(this).unregisterDownloadObserver(this);
		AppManager.getInstance(this).removePackageListener(this);
		// Refreshes AppManager's package state on close so other screens pick up any install made
		// from here.
		AppManager.getInstance(this).refresh();
	}

	private void setupView() {
		PrizeGiftHolder giftCardItem = new PrizeGiftHolder(this, this.prizeApp,
				2, false, null);
		giftCardItem.setupHolder();
		// The download entry point also gets a taller title via updateTitleHeight.
		if (from == 2) {
			initResources().setTitle(getThemeString(R.string.market_dialog_title_download));
			initResources().setNegativeButtonText(R.string.action_bar_cancel);
			initResources().updateTitleHeight();
		} else {
			initResources().setTitle(getThemeString(R.string.market_dialog_title_reward_app));
			initResources().setNegativeButtonText(R.string.action_bar_cancel);
		}
		initResources().setContentViewWithParams(giftCardItem.getRootView(), 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initResources().setPositiveButtonTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(R.dimen.market_secondary_size));
		initResources().setNegativeButtonTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(R.dimen.market_secondary_size));
		// The button text is set before the listener so the first frame already shows launch, size
		// or ready state.
		refreshButtonText();
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPrimaryAction();
			}
		});
	}
	
	/**
	 * Handles the positive button. If the package is installed, it launches it and closes.
	 * Otherwise it uses appInfo to either install a completed download or queue a new one. If
	 * appInfo is still null, it fetches it first and re-enters here afterwards.
	 */
	private void onPrimaryAction() {
		boolean isInstall = AppManager.getInstance(this).isInstalled(prizeApp.getSoftPkgName());
		if (isInstall) {
			launchApp(prizeApp.getSoftPkgName());
			finish();
		} else {
			if (appInfo != null) {
				DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
				// Counts as ready only when the stored download is in state 5 and its version code
				// matches the current appInfo, so an older finished download is not reused.
				if (downloadInfo != null && downloadInfo.getDownloadState() == 5 && 
						downloadInfo.getAppVersionCode() == appInfo.getAppVersionCode()) {
					downloadReady = true;
				}
				// A ready record whose installer file is missing is not resumed. It is removed if the
				// DAO still holds it, and a fresh download is started instead.
				if (downloadReady && downloadInfo != null && !FileUtil.exists(downloadInfo.getDownloadUrl())) {
					downloadReady = false;
					// The DAO row is removed first; DownloadManager's record is deleted only if a
					// row was actually removed.
					int count = TableDownload.getInstance(this).remove("aid", downloadInfo.getAid());
					if (count > 0) {
						DownloadManager.getInstance(this).deleteDownload(downloadInfo.getAid(), true);
					}
				}
				if (downloadReady) {
					DownloadManager.getInstance(this).installDownloaded(appInfo.getAppId(), false, false);
				} else {
					if (from == 1) {
						StatsReporter.start(39518209L);
					} else {
						StatsReporter.start(39583745L);
					}
					// The listener closes the dialog only when the checked id is this app's id,
					// after telling the user the download was queued.
					DownloadManager.getInstance(this.getApplicationContext()).checkAndDownload(this,
							appInfo, new DownloadManager.DownloadCheckListener() {
								
								@Override
								public void onChecked(long id) {
									if (id == appInfo.getAppId()) {
										showToast(getThemeString(R.string.market_toast_prize_add_download_queue), Toast.LENGTH_SHORT);
										finish();
									}
								}
							} ,null, false, false);
				}
			} else {
				refreshAppInfo(true);
			}
		}
	}
	
	/**
	 * Re-derives downloadReady with the same rules as onPrimaryAction, then sets the button text.
	 * Installed shows launch; not ready shows the status text with the size in brackets, or an
	 * empty placeholder when appInfo is null; ready shows the ready-to-install tip.
	 */
	private void refreshButtonText() {
		if (appInfo != null) {
			DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
			if (downloadInfo != null && downloadInfo.getDownloadState() == 5 && 
					downloadInfo.getAppVersionCode() == appInfo.getAppVersionCode()) {
				downloadReady = true;
			}
			if (downloadReady && downloadInfo != null && !FileUtil.exists(downloadInfo.getDownloadUrl())) {
				downloadReady = false;
				int count = TableDownload.getInstance(this).remove("aid", downloadInfo.getAid());
				if (count > 0) {
					DownloadManager.getInstance(this).deleteDownload(downloadInfo.getAid(), true);
				}
			}
		}
		boolean isInstall = AppManager.getInstance(this).isInstalled(prizeApp.getSoftPkgName());
		Logger.info("initPositiveText isInstall:" + isInstall);
		initResources().setPositiveButtonText(isInstall ? getThemeString(R.string.market_btn_launch) : (
				!downloadReady ? getThemeString(R.string.market_progressbar_status_text, new Object[] {
				appInfo == null ? "" : "(" + FormatUtils.formatSize(appInfo.getAppSize()) + ")"}) : 
					getThemeString(R.string.market_progressbar_status_downloading_tips)));
	}
	
	private void startDotsAnimation() {
		// Clearing pending ticks first keeps a second start from running two animation loops at
		// once.
		stopDotsAnimation();
		dotsHandler.sendEmptyMessageDelayed(1, 300);
	}
	
	private void stopDotsAnimation() {
		dotsHandler.removeMessages(1);
	}
	
	@Override
	protected int getPreferredWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onDownloadCreated(DownloadInfo downloadInfo) {
		
	}

	@Override
	public void onDownloadProgressed(long remaining, long total, long bytesPerSecond) {
		
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int state, int progress) {
		// The ids are not checked here; the dialog looks up its own app's record and reacts only
		// if that record is complete and matches the version.
		if (state == 5 && appInfo != null) {
			DownloadInfo downloadInfo = DownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
			if (downloadInfo != null && downloadInfo.getDownloadState() == 5 && 
					downloadInfo.getAppVersionCode() == appInfo.getAppVersionCode()) {
				post2(new Runnable() {
					
					@Override
					public void run() {
						initResources().setPositiveButtonText(R.string.market_progressbar_status_downloading_tips);
						
					}
				});
			}
		}
	}

	@Override
	public void onDownloadDeleted(long[] ids) {
		// Only the first id in the array is compared with this app.
		if (ids != null && appInfo != null && ids[0] == appInfo.getAppId()) {
			downloadReady = false;
			post2(new Runnable() {
				
				@Override
				public void run() {
					refreshButtonText();
				}
			});
		}
	}

	@Override
	public void onPackageChanged(PackageInfo packageInfo, boolean installed) {
		// Package events for other apps are ignored; a matching one re-runs refreshButtonText on
		// the UI thread.
		if (prizeApp.getSoftPkgName().equals(packageInfo.packageName)) {
			post2(new Runnable() {
				
				@Override
				public void run() {
					refreshButtonText();
				}
			});
		}
	}

	@Override
	public void onPackageStateChanged(String packageName, boolean installed) {
		if (prizeApp.getSoftPkgName().equals(packageName)) {
			post2(new Runnable() {
				
				@Override
				public void run() {
					refreshButtonText();
				}
			});
		}
	}
}
