package com.priravan.market.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import cn.ralrenex.market.R;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AnzhiAutoInstallTipDialog;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.LogUtilsLocal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback,
		SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {

	private Context mContext;

	/**
	 * 检测下载锁，一旦点击下载就被置为ture，直到下载检查完毕才被置为false
	 */
	private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);

	private Set<Long> mDownloadableTasks = new HashSet<Long>();

	/**
	 * 从ebook打开回调接口
	 */
	public interface EbookOpenObserver {
		public void OnEbookOpen(long aid);
	}

	private Set<EbookOpenObserver> ebookOpenObservers = new HashSet<EbookOpenObserver>();

	public void clearAllDownloadExpandStatus(){
		List<DownloadInfo> infos = getAllDownloadInfos();
		for(int i = 0 ; i < infos.size() ; i++){
			DownloadInfo dInfo = infos.get(i);
			if(dInfo == null){
				continue;
			}
			dInfo.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
		}
	}
	
	/**
	 * 获得所有正在下载相关的任务，包括：等待下载,下载中
	 */
	public List<DownloadInfo> getAllDownloadingInfos() {
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info == null){
				continue;
			}
			// A task is kept only while it is waiting or running. It is dropped when its state is
			// 5, 6 or 0, or when its file type is 0 or 5.
			if (5 == info.getDownloadState()
					|| 6 == info.getDownloadState() || info.getFileType() == 0 ||  info.getDownloadState() == 0 || info.getFileType() == 5) {
				// After removing an item the index steps back so that the element shifted into
				// this slot is not skipped. This relies on getAllDownloadInfos returning a list
				// that can be modified.
				list.remove(i);
				i--;
			} 
		}
		
		// When the list has emptied but the tracked set has not, the set is cleared and observers
		// are told the count is zero. For other size mismatches the set is left as it is.
		if (list.size() == mDownloadableTasks.size()){
			return list;
		}else if (list.size() == 0) {
			mDownloadableTasks.clear();
			notifyDownloadableTaskCountChanged(0, null, false);
		}
		return list;
	}

	public List<Long> getDownloadingAppIds(){
		return getDownloadingAppIds(false);
	}
	
	/**
	 * 获得正在下载和等待下载的应用的id列表
	 */
	public List<Long> getDownloadingAppIds(boolean needDeleteTS) {
		List<DownloadInfo> list = getAllDownloadInfos();
		// This returns null rather than an empty list when there are no download records to read.
		if (null == list) {
			return null;
		}

		List<Long> idList = new LinkedList<Long>();

		for (DownloadInfo info : list) {
			if(info == null){
				continue;
			}
			int downloadSatate = info.getDownloadState();

			if (1 == downloadSatate
					|| 2 == downloadSatate) {
				// When needDeleteTS is set, file types 0 and 5 are left out of the id list;
				// otherwise every task in state 1 or 2 is listed.
				if (!(needDeleteTS && (info.getFileType() == 0 || info.getFileType() == 5))) {
					idList.add(info.getAid());
				}
			}
		}
		return idList;
	}

	public List<DownloadInfo> getAllDownloadFailedInfo() {
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info == null){
				continue;
			}
			// Only failed tasks in state 4 are kept, and file types 0 and 5 are excluded.
			if (4 != info.getDownloadState() || info.getFileType() == 5 ||info.getFileType() == 0) {
				list.remove(i);
				i--;
			}
		}
		return list;
	}
	
	public boolean hasDownloadingTask() {
		for (final DownloadInfo info : getAllDownloadInfos()){
			// Only state 1 counts here, so waiting tasks in state 2 do not make this return true.
			if (1 == info.getDownloadState()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获得所有下载完成的记录
	 */
	public List<DownloadInfo> getAllDownloadedInfos() {
		return getAllDownloadedInfos(false);
	}
	
	/**
	 * 获得所有下载完成的记录
	 */
	public List<DownloadInfo> getAllDownloadedInfos(boolean ignoreSilent) {
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if(info == null){
				continue;
			}
			if (5 != info.getDownloadState()) {
				list.remove(i);
				i--;
			}
		}
		if (ignoreSilent) {
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo info = list.get(i);
				if(info == null){
					continue;
				}
				if (info.isDownloadedFromSilent()) {
					list.remove(i);
					i--;
				}
			}
		}
		return list;
	}
	
	/**
	 * 获得下载历史记录
	 */
	public List<DownloadInfo> getDownloadedHistoryInfos() {
		List<DownloadInfo> list = getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			// 只列出非静默下载的记录
			if(info == null){
				continue;
			}
			// History keeps finished (5) and state 6 records and drops silent downloads.
			if (info.isDownloadedFromSilent()
					|| (5 != info.getDownloadState() && 6 != info
							.getDownloadState())) {
				list.remove(i);
				i--;
			}
		}
		return list;
	}

	/**
	* 静默更新已下载完成的数量，有未完成的则返回0
	*/ 
	public int getAllSilentAppUpdateDownloadedCnt() {
		List<DownloadInfo> list = getAllDownloadInfos();
		int cnt = 0;
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i); 
			if(info == null){
				continue;
			}
			if (info.isDownloadedFromSilent() && !info.isPushSilentDownload() && !mContext.getPackageName().equals(info.getPackageName())) {
				LogUtilsLocal.log2File(info.getDownloadState()+","+info.getPackageName());
				// A single unfinished silent update makes the whole count 0. The market's own
				// package and push-silent downloads are ignored.
				if(5 != info.getDownloadState()){
					return 0;
				}else{
					cnt++;
				}
			}
		}
		return cnt;
	}
	
	public boolean isAllSilentAppUpdateDownloaded() { 
		// This is true only when at least one qualifying silent update exists and every one of
		// them has finished downloading.
		return getAllSilentAppUpdateDownloadedCnt() > 0;
	}
	
	/*******************************************************************************************************************************************************
	 * 从ebook打开回调接口
	 *******************************************************************************************************************************************************/
	public void registerEbookOpenObserver(EbookOpenObserver observer) {
		// The lock guards the observer set. notifyEbookOpen calls observers while holding it, so
		// an observer that registers or unregisters from another thread blocks until the loop
		// ends.
		synchronized (ebookOpenObservers) {
			if (observer != null && !ebookOpenObservers.contains(observer)) {
				ebookOpenObservers.add(observer);
			}
		}
	}

	public void unregisterEbookOpenObserver(EbookOpenObserver observer) {
		synchronized (ebookOpenObservers) {
			ebookOpenObservers.remove(observer);
		}
	}

	public void notifyEbookOpen(long aid) {
		synchronized (ebookOpenObservers) {
			for (EbookOpenObserver observer : ebookOpenObservers) {
				observer.OnEbookOpen(aid);
			}
		}
	}

	/**
	 * 我的书架 
	 */
	public List<DownloadInfo> getMyBookshelfInfos(){
		List<DownloadInfo> list = this.getAllDownloadInfos();
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			// The bookshelf keeps file type 3 only, and leaves out records whose state is 0.
			// Unlike the other filters, a null entry here would throw.
			if(info.getFileType() == 3){
				if(info.getDownloadState() == 0){
					list.remove(i);
					i--;
					continue;
				}
			}else{
				list.remove(i);
				i--;
				continue;
			}
		}  
		return list;
	}

	public Integer getDownloadState(long aid) {
		DownloadInfo info = getDownloadInfo(aid);
		if (null == info) {
			return null;
		}
		return info.getDownloadState();
	}

	public float getDownloadProgress(long aid) {
		DownloadInfo downloadInfo = getDownloadInfo(aid);
		float progress = 0.0f;
		if (null == downloadInfo) {
			return 0.0f;
		}
		if(downloadInfo.isDeltaMode()){
			// In delta mode the bytes already held locally (appSize - deltaSize) count as done, so
			// progress starts above zero. Example: appSize 100, deltaSize 30, 10 bytes fetched
			// gives (100-30+10)/100 = 0.8. This branch has no zero check on appSize.
			progress = (float) (downloadInfo.getAppSize() - downloadInfo.getDeltaSize() + downloadInfo.getUiCurrentBytes()) / downloadInfo.getAppSize();
		}else {
			if(downloadInfo.getAppSize() == 0){
				return 0.0f;
			}
			progress = (float) (downloadInfo.getUiCurrentBytes()) / downloadInfo.getAppSize();
		}
		return progress;
	}
	
	public float getDeltaDownloadInitialProgress(long aid) {
		DownloadInfo downloadInfo = getDownloadInfo(aid);
		if (null == downloadInfo) {
			return 0.0f;
		}
		// Starting fraction for a delta download, before any bytes arrive. Example: appSize 100,
		// deltaSize 30 gives 0.7. Non-delta tasks always start at 0.
		return downloadInfo.isDeltaMode() ? (float) (downloadInfo.getAppSize() - downloadInfo.getDeltaSize()) / downloadInfo.getAppSize() : 0.0f;
	}
	private void downloadCheck(final MarketBaseActivity activity,final AppInfo app, final Runnable onReady) {
		// File type 5, or an app flagged as visible after download, runs onReady at once with no
		// checks at all.
		if(app.getFileType() == 5 || app.isVisibleDownAftDown()){
			onReady.run();
		}else{
			downloadCheckStep2(activity, app, onReady);
		}
		
	}
	
	private void popAutoInstallDialog(final MarketBaseActivity activity){
		// The auto-install tip is shown only once. The flag is set only after the ShortCutActivity
		// dialog has been shown; the other two paths leave it unset.
		final boolean tipsShown = DataPref.getInstance(mContext).isAssistAutoInstallTipsShown();
		if(tipsShown){
			return;
		}
		MarketBaseActivity act;
		if(activity != null && !activity.isFinishing()){
			act = activity;
		}else {
			act = MarketBaseActivity.getCurrentActivity();
		}
		// With no usable activity, the tip activity is started from the application context, which
		// needs FLAG_ACTIVITY_NEW_TASK.
		if(act == null){
			try {
				Intent intent = new Intent(mContext, AnzhiAutoInstallTipDialog.class);  
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Throwable e) {
				LogUtilsLocal.log2File(e);
			}
		}else{
			if(act instanceof ShortCutActivity){
				final MarketBaseActivity dialogAct = act;
				// The dialog is built through post so that it runs on the activity's UI thread.
				act.post(new Runnable() {  
					@Override
					public void run() {
						new MarketDialog.Builder(dialogAct).setTextContent(
								R.string.dlg_auto_install_tips)
								.setTitle(R.string.dlg_title_start_auto_install)
								.setPositiveButtonText(
										R.string.dlg_auto_install_confirm)
								.setPositiveButtonListener(
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0,
													int arg1) {
												dialogAct.startAccessibilitySettingsActivity();
												dialogAct.showAboveSettingAutoInstallTip();
											}
										}).setNegativeButtonText(
								R.string.dlg_auto_install_cancel).setNegativeButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										dialogAct.showToastSafe(R.string.toast_setting_start_auto_install, Toast.LENGTH_SHORT);
									}
								}).create().show();
						DataPref.getInstance(mContext).setAssisAutoInstallTipsShown(true); 
					}
				});
				
			} else {
				Intent i = new Intent(act,
						AnzhiAutoInstallTipDialog.class);
				act.startActivity(i);
			}
		}
	}
	
	private void downloadCheckStep2(final MarketBaseActivity activity,final AppInfo app, final Runnable onReady) {
		// File types 0 and 5 skip the signature and SDK checks and go straight to step 4.
		if (app.getFileType() == 0 || app.getFileType() == 5) {
			downloadCheckStep4(activity, app, app.getAppSize(), onReady, null, null);
			return;
		}

		final String signature = app.getSignature();
		boolean shouldAskUserToDownload = false; // 默认无需询问用户
		if (!StringUtils.isEmpty(signature)) { // 如果接口获取不到签名,则不支持下载前检测签名功能
			InstalledAppInfo oldApp = AppManager.getInstance(mContext)
					.getInstalledApp(app.getPackageName());
			if (oldApp != null) { // 返回null则表示这是一个全新的安装
				String oldSig = oldApp.getSignature();
				if (oldSig == null) { // 之前并没有去获取已安装应用的签名 需要手动获取
					oldSig = SystemUtils.getInstalledPackageSignature(mContext,
							app.getPackageName());
					// The signature read from the system is cached on the installed record, so the
					// system is queried at most once per record.
					oldApp.setSignature(oldSig); // 仅进行一次检测
				}
				if (oldSig != null) {
					// The user is asked only when both signatures are known and differ. An unknown
					// signature on either side lets the download go on without a prompt.
					if (!oldSig.equals(signature)) { // 当前与新版本的签名不一 时,才去判断
						shouldAskUserToDownload = true;
					}
				}
			}
		}

		if (shouldAskUserToDownload) {
			MarketDialog.Builder builder = new MarketDialog.Builder(activity)
					.setTextContent(R.string.dlg_msg_app_signature_unmatch)
					.setPositiveButtonText(R.string.dlg_btn_still_download)
					.setPositiveButtonListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									downloadCheckStep3(activity, app, onReady);
								}

							});
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Declining clears the click lock so that a later download tap is checked
					// again. Without this, further downloads would stay blocked.
					isCheckDownLocked.set(false);
				}

			});
			AppUpdateInfo updateInfo = AppManager.getInstance(mContext)
					.getAppUpdateByPackageName(app.getPackageName());
			// The Ignore button is offered only when update prompts are enabled for this package
			// and version. The pending update record is used if there is one, otherwise the app
			// itself.
			boolean updatePrompt = (updateInfo != null ? AppManager
					.getInstance(mContext).isUpdatePromptEnabled(
							updateInfo.getPackageNameAndVersionCode())
					: AppManager.getInstance(mContext).isUpdatePromptEnabled(
							app.getPackageNameAndVersionCode()));
			if (updatePrompt) {
				final AppUpdateInfo finalUpdateInfo = updateInfo;
				builder.setNeutralButtonVisible(true)
						.setNeutralButtonText(R.string.dlg_btn_ignore)
						.setNeutralButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										List<BaseAppInfo> list = new ArrayList<BaseAppInfo>();
										if (finalUpdateInfo != null) {
											list.add(finalUpdateInfo);
										} else {
											list.add(app);
										}
										AppManager.getInstance(activity)
												.disableUpdatePrompt(list);
									}

								});
			}
			Dialog dlg = builder.create();
			activity.showDialogSafe(8,
					dlg);
		} else {
			 downloadCheckStep3(activity, app, onReady);
		}

	}
	
	private void downloadCheckStep3(final MarketBaseActivity activity,
			final AppInfo app, final Runnable onReady) {
		int minSdk = app.getMinSdk();
		int maxSdk = app.getMaxSdk();
		int status = 0;
		// status -1 means the device is below the app's minimum SDK, 1 means it is above the
		// maximum, and 0 means it is within range.
		if (Build.VERSION.SDK_INT < minSdk) {
			status = -1;
		} else if (Build.VERSION.SDK_INT > maxSdk) {
			status = 1;
		}
		MarketBaseActivity act;
		if (activity == null) {
			act = MarketBaseActivity.getCurrentActivity();
			if (act == null) {
				LogUtilsLocal.log2File(" Method downloadCheckStep3 activity is null !");
				// Without an activity no dialog can be shown, so the SDK range warning is dropped
				// and the download goes straight on to step 4.
				status = 0;
			}
		} else {
			act = activity;
		}
		final MarketBaseActivity curAct = act;
		if (status != 0) {
			String sdkText = null;
			try {
				String jsonString = DataPref.getInstance(mContext).getSDKMap();
				// The stored SDK map is keyed by the SDK level as a string. A missing key gives an
				// empty string from optString, and bad JSON leaves sdkText null; either value
				// still goes into the tip text.
				JSONObject obj = new JSONObject(jsonString);
				if (status > 0) {
					sdkText = obj.optString(maxSdk + "");
				} else if (status < 0) {
					sdkText = obj.optString(minSdk + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boolean isUpdate = AppManager.getInstance(mContext).isUpdate(
					app.getPackageName(), app.getAppVersionCode());
			String downloadOrUpdate = "";
			if (isUpdate) {
				downloadOrUpdate = mContext.getString(R.string.continue_update);
			} else {
				downloadOrUpdate = mContext.getString(R.string.continue_download);
			}
			String tip = "";
			if (status > 0) {
				tip = mContext.getString(R.string.download_tip_higher,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			} else {
				tip = mContext.getString(R.string.download_tip_lower,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			}
			Dialog dialog = new MarketDialog.Builder(curAct).setTextContent(
					tip).setPositiveButtonText(
					isUpdate ? R.string.continue_update
							: R.string.continue_download).setPositiveButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							downloadCheckStep4(curAct, app, app.getAppSize(),
									onReady, null, null);
						}
					}).create();
			curAct.showDialogSafe(8, dialog);
		} else {
			downloadCheckStep4(curAct, app, app.getAppSize(), onReady, null, null);
		}
		// status only ever holds -1, 0 or 1 here, so this return is always taken and the
		// installed-version comparison below is never reached.
		if (status < 10) {
			return;
		}
		InstalledAppInfo oldApp = AppManager.getInstance(mContext)
				.getInstalledApp(app.getPackageName());
		if (oldApp == null) {
			downloadCheckStep4(curAct, app, app.getAppSize(), onReady, null, null);
		} else {
			int newVerCode = app.getAppVersionCode();
			if (oldApp.getAppVersionCode() <= newVerCode) {
				downloadCheckStep4(curAct, (DownloadInfo) null, app.getAppSize(),
						onReady, null, null);
			} else {
				Dialog dialog = new MarketDialog.Builder(curAct)
						.setTextContent(
								curAct.getString(R.string.dlg_msg_need_still_download_tips))
						.setPositiveButtonText(R.string.dlg_btn_still_download)
						.setPositiveButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadCheckStep4(curAct, app.getAppSize(),
												onReady, null, null);
									}

								}).setNegativeButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Cancelling must release the download check lock, or
										// every later download request stays blocked.
										isCheckDownLocked.set(false);
									}

								}).create();
				curAct.showDialogSafe(8, dialog);
			}
		}
	}

	private void downloadCheckStep3(MarketBaseActivity activity,
			DownloadInfo downloadInfo, final Runnable onReady) {
		int minSdk = downloadInfo.getMinSdk();
		int maxSdk = downloadInfo.getMaxSdk();
		int status = 0;
		if (Build.VERSION.SDK_INT < minSdk) {
			status = -1;
		} else if (Build.VERSION.SDK_INT > maxSdk) {
			status = 1;
		}
		if (status != 0) {
			String sdkText = null;
			try {
				String jsonString = DataPref.getInstance(mContext).getSDKMap();
				JSONObject obj = new JSONObject(jsonString);
				if (status > 0) {
					sdkText = obj.optString(maxSdk + "");
				} else if (status < 0) {
					sdkText = obj.optString(minSdk + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boolean isUpdate = AppManager.getInstance(mContext).isUpdate(
					downloadInfo.getPackageName(),
					downloadInfo.getAppVersionCode());
			String downloadOrUpdate = "";
			if (isUpdate) {
				downloadOrUpdate = mContext.getString(R.string.continue_update);
			} else {
				downloadOrUpdate = mContext.getString(R.string.continue_download);
			}
			String tip = "";
			if (status > 0) {
				tip = mContext.getString(R.string.download_tip_higher,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			} else {
				tip = mContext.getString(R.string.download_tip_lower,
						Build.VERSION.RELEASE, sdkText, downloadOrUpdate);
			}
			Dialog dialog = new MarketDialog.Builder(activity).setTextContent(
					tip).setPositiveButtonText(
					isUpdate ? R.string.continue_update
							: R.string.continue_download).setPositiveButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							downloadCheckStep4(activity, downloadInfo, downloadInfo.getRequireBytes(),
									onReady, null, null);
						}
					}).create();
			activity.showDialogSafe(8, dialog);
		} else {
			downloadCheckStep4(activity, downloadInfo, downloadInfo.getRequireBytes(), onReady,
					null, null);
		}
		// As in the AppInfo overload, status is at most 1, so everything after this return is
		// never reached.
		if (status < 10) {
			return;
		}
		InstalledAppInfo oldApp = AppManager.getInstance(mContext)
				.getInstalledApp(downloadInfo.getPackageName());
		if (oldApp == null) {
			downloadCheckStep4(activity, downloadInfo, downloadInfo.getRequireBytes(), onReady,
					null, null);
		} else {
			int newVerCode = downloadInfo.getAppVersionCode();
			if (oldApp.getAppVersionCode() <= newVerCode) {
				downloadCheckStep4(activity, downloadInfo.getRequireBytes(),
						onReady, null, null);
			} else {
				Dialog dialog = new MarketDialog.Builder(activity)
						.setTextContent(
								activity.getString(R.string.dlg_msg_need_still_download_tips))
						.setPositiveButtonText(R.string.dlg_btn_still_download)
						.setPositiveButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadCheckStep4(activity, downloadInfo.getRequireBytes(),
												onReady, null, null);
									}

								}).setNegativeButtonListener(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										isCheckDownLocked.set(false);
									}

								}).create();
				activity.showDialogSafe(8, dialog);
			}
		}
	}
	
	public void downloadCheckStep4(MarketBaseActivity activity,
			long requiredBytes, final Runnable onReady, final Runnable onSuspend,
			Object nextReadLock) {
		// This overload carries no DownloadInfo and passes null to the full step 4.
		downloadCheckStep4(activity, (DownloadInfo) null, requiredBytes, onReady, onSuspend, nextReadLock);
	}

}
