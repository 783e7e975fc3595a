/*
 * Connects a web page to the app's download and install machinery for one activity. `download`
 * first compares the installed version and the current download state. From that it shows a
 * confirm dialog or a toast, opens the details screen, installs a finished file, or hands the item
 * to `postDownloadAction`, which posts a `PostDownloadTask` through the activity. The other public
 * methods forward per-app-id requests to `DownloadManager`: state, pause, resume, delete and
 * install. A set of observed ids records which apps the caller registered. The static accessors
 * let the confirm listener and the posted task reach the activity and the private actions.
 */
package com.priravan.market.control;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.ui.AppDetailsActivity;

import java.util.HashSet;
import java.util.Set;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.AppSettings;
import unnamed.MarketDialog;
import unnamed.StatsReporter;
import unnamed.DownloadConfirmListener;
import com.priravan.market.control.DownloadManager;
import unnamed.PostDownloadTask;

public class OutDownloadInterface {
	private MarketBaseActivity activity;
	/**
	 * Raw set of app ids, boxed as Long by every method here. A duplicate registration keeps one
	 * entry, and removing an id that was never added does nothing.
	 */
	private Set observedIds;

	// Accessors used by the confirm listener and the download task.
	public static MarketBaseActivity getActivity(OutDownloadInterface downloadInterface) {
		return downloadInterface.activity;
	}

	public static void runPostDownloadAction(OutDownloadInterface downloadInterface,
			AppInfo appItem, int openAppDetails) {
		downloadInterface.postDownloadAction(appItem, openAppDetails);
	}

	public static void runOpenAppDetails(OutDownloadInterface downloadInterface,
			AppInfo appItem, int openAppDetails) {
		downloadInterface.openAppDetails(appItem, openAppDetails);
	}

	public OutDownloadInterface(MarketBaseActivity pActivity) {
		this.activity = pActivity;
		this.observedIds = new HashSet();
	}

	/**
	 * True only between `registerDownloadObserver` and `unRegisterDownloadObserver` for the same
	 * id.
	 */
	public boolean hasRegisterDownloadObsever(long appId) {
		return this.observedIds.contains(Long.valueOf(appId));
	}

	public void registerDownloadObserver(long appId) {
		this.observedIds.add(Long.valueOf(appId));
	}

	public void unRegisterDownloadObserver(long appId) {
		this.observedIds.remove(Long.valueOf(appId));
	}

	/**
	 * Builds a minimal AppInfo from the values the page supplies, with source type 1 and the
	 * caller's `from` stored as the ads URL type. It logs a stats event and then always runs
	 * `download` with action 1, so only the action-1 branches below apply to this path.
	 */
	public void downloadForActivity(int from, long appId, String downloadUrl,
			String packageName, int versionCode, long appSize,
			int autoOpenDetails) {
		AppInfo appItem = new AppInfo();
		appItem.setAid(appId);
		appItem.setDownloadUrl(downloadUrl);
		appItem.setPackageName(packageName);
		appItem.setVersionCode(versionCode);
		appItem.setSize(appSize);
		appItem.setSourceType(1);
		appItem.setAdsUrlType(from);

		StatsReporter.addEvent(1507329);

		download(appItem, 1, autoOpenDetails);
	}

	/**
	 * `openAppDetails` is a bit mask: 0x1 opens the details screen, 0x2 asks before acting on an
	 * already-installed version, and 0x4 installs a file whose state is 5. For example, mask 5
	 * (0x1|0x4) with action 1 and state 5 opens the details screen and then starts the install,
	 * unless one is already running.
	 */
	public void download(AppInfo appItem, int downloadAction, int openAppDetails) {
		appItem.setFrom(downloadAction);

		// When this exact version is installed, two cases return early: action 1 with bit 0x2
		// shows a confirm dialog whose listener keeps the same mask, and action 2 only toasts the
		// app name. Every other combination falls through to the state check.
		if (AppManager.getInstance(this.activity).isInstalledWithVersion(
				appItem.getPackageName(), appItem.getVersionCode())) {
			if ((downloadAction == 1) && ((openAppDetails & 0x2) == 2)) {
				// No dialog is shown on a finishing activity, but the method still returns, so
				// nothing starts in that case.
				if (!this.activity.isFinishing()) {
					MarketDialog.Builder builder = new MarketDialog.Builder(this.activity);
					builder.setScrollableTextContent(this.activity.getStringById(2131361895), true);
					builder.setPositiveButtonText(2131361819).setPositiveButtonListener(
							new DownloadConfirmListener(this, appItem,
									openAppDetails));
					builder.create().show();
				}
				return;
			}
			if (downloadAction == 2) {
				String title = this.activity.getFormattedString(2131361868,
						new Object[] { appItem.getAppName() });

				this.activity.showToast(title, Toast.LENGTH_SHORT);
				return;
			}
		}

		// Any state other than 5, including null for an id the manager does not know, goes to
		// `postDownloadAction`. State 5 leads to a toast for action 2, or to the details screen
		// and an optional install for action 1.
		Integer state = DownloadManager.getInstance(this.activity).getDownloadState(appItem.getAid());
		if ((state == null) || (state.intValue() != 5)) {
			if (downloadAction == 2) {
				StatsReporter.addEvent(196615);
			}

			postDownloadAction(appItem, openAppDetails);
		} else {
			if (downloadAction == 2) {
				String title = this.activity.getFormattedString(2131361870,
						new Object[] { appItem.getAppName() });

				this.activity.showToast(title, Toast.LENGTH_SHORT);
			} else {
				if (downloadAction == 1) {
					openAppDetails(appItem, openAppDetails);

					// Skips the install call while one is already running for this id, so bit 0x4
					// cannot start a second one.
					if ((!DownloadManager.getInstance(this.activity)
							.isInstalling(appItem.getAid()))
							&& ((openAppDetails & 0x4) == 4)) {
						DownloadManager.getInstance(this.activity).installDownloaded(
								appItem.getAid(), false, false);
					}
				}
			}
		}
	}

	private void postDownloadAction(AppInfo appItem, int openAppDetails) {
		this.activity.post2(new PostDownloadTask(this,
				appItem, openAppDetails));
	}

	private void openAppDetails(AppInfo appItem, int openAppDetails) {
		if ((openAppDetails & 0x1) == 1) {
			Intent intent = new Intent(this.activity,
					AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA", appItem);
			intent.putExtra("EXTRA_CLICK_LIST_INDEX", -3);
			intent.putExtra("EXTRA_DATA_TYPE", 2);

			this.activity.startActivity(intent);
		}
	}

	/**
	 * Returns -1 for an id with no recorded state, so the caller can tell an unknown id from a
	 * real state.
	 */
	public int getDownloadStateForActivity(long appId) {
		Integer state = DownloadManager.getInstance(this.activity)
				.getDownloadState(appId);
		return state == null ? -1 : state.intValue();
	}

	public void pauseDownloadForActivity(long appId) {
		DownloadManager.getInstance(this.activity).pauseDownload(appId);
	}

	public void resumeDownloadForActivity(long appId) {
		DownloadManager.getInstance(this.activity).checkAndResumeDownload(this.activity, appId);
	}

	public void deleteDownloadForActivity(long appId) {
		DownloadManager.getInstance(this.activity).deleteDownload(appId);
	}

	/**
	 * Installs only when the manager still holds download info for the id; the quick-install flag
	 * comes from the app settings.
	 */
	public void installAppForActivity(long appId) {
		if (DownloadManager.getInstance(this.activity).getDownloadInfo(appId) != null) {
			DownloadManager.getInstance(this.activity).installDownloaded(appId, false,
					AppSettings.getInstance(this.activity).isRootQuickInstall());
		}
	}

	/**
	 * A null or empty package name is ignored.
	 */
	public void openAppForActivity(String packageName) {
		if (!TextUtils.isEmpty(packageName))
			this.activity.launchApp(packageName);
	}
}
