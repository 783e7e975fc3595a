/*
 * Shows the apps whose update prompts are switched off as an Android list and handles the buttons
 * on each row. refreshAll loads those apps from AppManager, and getHolder reuses or builds an
 * UpdateItemHolder and fills it through setupHolder. Row taps open the detail screen.
 * Operation-button taps are dispatched on the holder's current state to DownloadManager.
 * Expanded-row actions can ignore, uninstall, launch or delete downloads. setInnerData must be
 * called before an ignore or stop-ignore action, because both change mUpdateIgnored, and
 * refreshItem later redraws visible rows by aid or package name.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppIgnoreActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.UpdateItemHolder;

import java.util.ArrayList;
import java.util.List;

public class AppIgnoreAdapter extends MarketBaseListAdapter<AppUpdateInfo>
		implements BaseAppItemHolder.OnOperationClickListener, UpdateItemHolder.OnExpandItemClickListener {

	/**
	 * List handed in through setInnerData, stored by reference, so the ignore and stop-ignore
	 * actions change the caller's list itself.
	 */
	private List<AppUpdateInfo> mUpdateIgnored;

	/**
	 * Same object as the base class activity, kept with its concrete type for string lookups and
	 * showToastSafe.
	 */
	private AppIgnoreActivity mActivity;

	public AppIgnoreAdapter(AppIgnoreActivity context,
			List<? extends AppUpdateInfo> data,
			ListView adapterView) {
		super(context, data, adapterView);
		mActivity = context;
	}

	@Override
	protected boolean filterItem(AppUpdateInfo data) {
		// Reports true for null items and items without a package name, since the installed-app
		// lookup and the package-based refresh both key on the package name.
		if (data == null
				|| StringUtils.isEmpty(data.getPackageName())) {
			return true;
		}
		return false;
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem holder) {
		Object itemData = getItem(position);
		// Returns no holder when the item at this position is not an AppUpdateInfo.
		if (!(itemData instanceof AppUpdateInfo)) {
			return null;
		}
		
		AppUpdateInfo itemInfo = (AppUpdateInfo) itemData;
		UpdateItemHolder updateHolder;
		// A recycled UpdateItemHolder is rebound with setData, and only a fresh one is built with
		// this adapter and the item. Both then go through the same position and setup steps.
		if (holder instanceof UpdateItemHolder) {
			updateHolder = (UpdateItemHolder) holder;
			updateHolder.setData(itemInfo);
		} else {
			updateHolder = new UpdateItemHolder(getActivity(),
					this, itemInfo, true);
			updateHolder.setOnOperationClickListener(this);
		}

		updateHolder.setPosition(position);
		setupHolder(position, updateHolder, itemInfo);
		return updateHolder;
	}

	
	private void setupHolder(int position, UpdateItemHolder updateHolder,
			AppUpdateInfo itemInfo) {

		// Centre text is "installed - offered" version names, with the offered version code added
		// when the names match. For example, installed 1.2 and offered 1.3 gives "1.2 - 1.3",
		// while 1.2 and 1.2 with code 15 gives "1.2 - 1.2_15". Without an installed version name
		// the text is empty.
		updateHolder.setTitle(itemInfo.getAppName());
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(itemInfo.getPackageName())) {
			InstalledAppInfo installedInfo = AppManager.getInstance(getActivity())
					.getInstalledApp(itemInfo.getPackageName());
			if (installedInfo != null
					&& !StringUtils
							.isEmpty(installedInfo.getAppVersionName())) {
				sb.append(installedInfo.getAppVersionName());
				sb.append(" - ");
				sb.append(itemInfo.getAppVersionName());
				if (installedInfo.getAppVersionName().equals(
						itemInfo.getAppVersionName())) {
					sb.append("_");
					sb.append(itemInfo.getAppVersionCode());
				}
				updateHolder.setCenterInfo(sb.toString());
			} else {
				updateHolder.setCenterInfo("");
			}
		} else {
			updateHolder.setCenterInfo("");
		}
		updateHolder.setOnOperationClickListener(this);
		updateHolder.setOnExpandItemClickListener(this);
		// The default text is written back into the model, so later binds of the same item skip
		// this branch.
		if (StringUtils.isEmpty(itemInfo.getUpdateDes())) {
			itemInfo
					.setUpdateDes(mActivity
							.getString(R.string.update_description_none));
		}
		updateHolder.setUpdateDescText(itemInfo.getUpdateDes());
		updateHolder.setUpdateTime(mActivity.getString(
				R.string.app_update_at, itemInfo.getAppPromulgateTime()));
		// The download record for this aid chooses the bottom size text. A silently finished
		// download uses the special variant, which also takes the version code.
		DownloadInfo downloadInfo = DownloadManager.getInstance(
				mActivity).getDownloadInfo(itemInfo.getAid());

		// State 5: download finished
		if (downloadInfo != null
				&& downloadInfo.getDownloadState() == 5
				&& downloadInfo.isDownloadedFromSilent()) {
			updateHolder
					.setBottomInfo(AppManager.getDownloadSizeTextForSpecial(
							getActivity(), itemInfo.getAppSize(),
							itemInfo.getAid(), itemInfo.getPackageName(),
							itemInfo.getAppVersionCode(), true));
		} else {
			updateHolder.setBottomInfo(AppManager.getDownloadSizeText(true,
					getActivity(), itemInfo.getAppSize(), itemInfo.getAid(),
					itemInfo.getPackageName(), true));
		}
		updateHolder.setTxtDescription();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		if (view == null) {
			return;
		}

		// The row view's tag carries its holder, and only UpdateItemHolder rows open details.
		Object holder = view.getTag();
		
		if (holder instanceof UpdateItemHolder) {
			startAppDetailActivity((UpdateItemHolder) holder);
		}

	}

	@Override
	public void onExpandItemClick(int expandIndex, final UpdateItemHolder holder) {
		final AppUpdateInfo itemInfo = holder.getData();
		switch (expandIndex) {
		case 0:
			// Ignore this update
			itemInfo.setExpandStatus(null);
			// Removing before adding moves the item to the end and leaves a single copy, even if
			// it was already in the list.
			mUpdateIgnored.remove(itemInfo);
			mUpdateIgnored.add(itemInfo);
			itemInfo.setIgnore(true);
			getActivity().refreshAdapterViewSafe(this);
			mActivity.showToastSafe(mActivity.getThemeString(R.string.toast_ignore_success),
					Toast.LENGTH_SHORT);
			// Turning off the prompt is handed to CommonTaskExecutor, while the list refresh and
			// toast above happen at once.
			CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					List<AppUpdateInfo> appsList = new ArrayList<AppUpdateInfo>();
					appsList.add(itemInfo);
					AppManager.getInstance(getActivity()).disableUpdatePrompt(appsList);
				}
			});
			break;
			
		case 1:
			getDownloadManager().uninstallPackage(getActivity(),
					itemInfo.getPackageName());
			break;
		case 2:
			getActivity().startActivityForBackupLauncher(
					itemInfo.getPackageName(), itemInfo.getAid());
			break;
		case 3:
			// Cases 3 and 4 differ only in the dialog message and both delete the download. The
			// aid is read from the holder's data when OK is pressed, not from itemInfo captured
			// before the dialog opened.
			getActivity().showCommonConfirmDialog(null,Integer.valueOf(R.string.dlg_msg_cancel_download),
					Integer.valueOf(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							DownloadManager.getInstance(getActivity()).deleteDownload(
									holder.getData().getAid());
							
						}
					}, Integer.valueOf(R.string.cancel),null);
			
			break;
		case 4:
			getActivity().showCommonConfirmDialog(null,
					Integer.valueOf(R.string.dlg_msg_delete_download),
					Integer.valueOf(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							DownloadManager.getInstance(getActivity()).deleteDownload(
									holder.getData().getAid());
							
						}
					}, Integer.valueOf(R.string.cancel),null);
			
			break;
		case 5:
			startAppDetailActivity(holder);
			break;
		}

	}

	private void startAppDetailActivity(UpdateItemHolder holder) {
		// Records a path marker before leaving the list. The item is then converted to an AppInfo,
		// because both detail routes take that type.
		PathAnalysis.append(43581441L);
		final AppInfo appInfo = getAppInfo(holder.getData());
		// App from 2: third-party WAP source
		if (appInfo.getAppFrom() == 2) {
			AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
		} else {
			Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
			// The row position travels with the AppInfo as its source position, alongside the
			// fixed data-type extra of 2.
			appInfo.setSrcPosition(holder.getPosition());
			intent.putExtra("EXTRA_DATA", appInfo);
			intent.putExtra("EXTRA_DATA_TYPE", 2);
			getActivity().startActivity(intent);
		}
	}

	public AppInfo getAppInfo(AppUpdateInfo updateInfo) {
		// Copies only the fields set below. Version name, size and update description are not
		// carried over.
		final AppInfo appInfo = new AppInfo();
		appInfo.setAid(updateInfo.getAid());
		appInfo.setAppName(updateInfo.getAppName());
		appInfo.setPackageName(updateInfo.getPackageName());
		appInfo.setIconUrl(updateInfo.getIconUrl());
		appInfo.setIconGifUrl(updateInfo.getIconGifUrl());
		appInfo.setDownloadNumber(updateInfo.getDownloadNumber());
		appInfo.setAppStars(updateInfo.getAppStars());
		appInfo.setFavorites(updateInfo.isFavorites());
		appInfo.setAppVersionCode(updateInfo.getAppVersionCode());
		appInfo.setPushInfo(updateInfo.getPushInfo());
		appInfo.setMaxSdk(updateInfo.getMaxSdk());
		appInfo.setMinSdk(updateInfo.getMinSdk());
		appInfo.setAppFrom(updateInfo.getAppFrom());
		appInfo.setWapTitle(updateInfo.getWapTitle());
		appInfo.setWapUrl(updateInfo.getWapUrl());
		return appInfo;
	}

	@Override
	public void onOperationClick(BaseAppItemHolder<?> holder) {
		if (!(holder instanceof UpdateItemHolder)) {
			return;
		}
		UpdateItemHolder updateHolder = (UpdateItemHolder) holder;
		final AppUpdateInfo item = updateHolder.getData();

		long aId = item.getAid();
		// Dispatches on the holder's current state to the matching DownloadManager call. States
		// with no case do nothing.
		switch (updateHolder.getState()) {
		case 0:
			// The row position is stored on the item as its source position before it is
			// downloaded or handed to the third-party WAP detail.
			item.setSrcPosition(holder.getPosition());
			if (item.getAppFrom() == 2) {
				AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
			} else {
				getDownloadManager().checkAndDownload(getActivity(), item);
			}
			break;
		case 1:
			getDownloadManager().pauseDownload(aId);
			break;
		case 2:
			if (MarketApplication.getApplication().isOffline()) {
				// 离线时点击安装记录下载安装历史
				DownloadInfo apkFileInfo = DownloadManager.getInstance(mActivity)
						.getDownloadInfo(item.getPackageName(),item.getAppVersionCode());
				if (apkFileInfo != null) {
					PathAnalysis.append(7602184L);
					apkFileInfo.setAnalysisPath(PathAnalysis.getPath());
					TableDownload.getInstance(mActivity)
							.updateAnalysisPath(apkFileInfo);
				}
			}
			getDownloadManager().installDownloaded(aId, false, false);
			break;
		case 5:
			PathAnalysis.append(7602177L);
			item.setSrcPosition(holder.getPosition());
			getDownloadManager().checkAndDownload(getActivity(), item);
			break;
		case 6:
			getDownloadManager().checkAndResumeDownload(getActivity(), aId);
			break;
		case 7:
			getDownloadManager().pauseDownload(aId);
			break;
		case 8:
			PathAnalysis.append(7602178L);
			getDownloadManager().checkAndRetryDownload(getActivity(), aId);
			break;
		case 9:
			getDownloadManager().patchDeltaDownload(aId);
			break;
		case 11:
			// Stop ignoring this update
			item.setIgnore(false);
			// Mirrors the ignore action in reverse. The prompt is switched back on in the
			// background for this single app, and the adapter view is not refreshed here.
			item.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
			mUpdateIgnored.remove(item);
			CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					List<AppUpdateInfo> appsList = new ArrayList<AppUpdateInfo>();
					appsList.add(item);
					AppManager.getInstance(getActivity()).enableUpdatePrompt(appsList);
				}
			});
			break;
		case 12:
			getDownloadManager().checkAndRetryDownload(getActivity(), aId);
			break;
		}
	}

	private void checkDataNull() {
		// Guarantees a non-null list, so passing null to setInnerData leaves an empty list.
		if (mUpdateIgnored == null) {
			mUpdateIgnored = new ArrayList<AppUpdateInfo>();
		}
	}

	@Override
	public void refreshAll() {
		// Replaces the adapter data with the apps whose update prompt is currently off.
		// mUpdateIgnored is left as it is.
		List<AppUpdateInfo> apps = getAppManager()
				.getNoUpdatePromptApps();

		setData(apps);
	}

	@Override
	protected boolean isMoreLoaded(int position) {
		// 更新功能不需要加载更多
		return true;
	}

	@Override
	public boolean hasMore() {
		// 更新功能不需要加载更多
		return false;
	}

	public void setInnerData(List<AppUpdateInfo> appUpdateInfos) {
		mUpdateIgnored = appUpdateInfos;
		checkDataNull();
	}

	protected void refreshItem(long aid) {
		refreshItem(aid, null);
	}

	protected void refreshItem(long aid, final Integer curState) {
		try {
			// Scans only the holders now on screen, and every holder whose data has this aid is
			// refreshed, not just the first. A null state is passed to refreshState unchanged.
			List<ImageItem> displayedItems = getDisplayedItems();
			for (int i = 0; i < displayedItems.size(); i++) {
				ImageItem holder = displayedItems.get(i);
				if (!(holder instanceof UpdateItemHolder)) {
					continue;
				}
				
				final UpdateItemHolder curHolder = (UpdateItemHolder) holder;
				if (aid == curHolder.getData().getAid()) {
					// refreshState is posted through the activity rather than called here.
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							curHolder.refreshState(curState);
						}
					});
				}

			}
		} catch (IndexOutOfBoundsException indexOutOfBoundsException) {
			// An IndexOutOfBoundsException while walking the displayed items is logged and ends
			// the scan instead of reaching the caller.
			LogUtils.e(indexOutOfBoundsException);
		}
	}

	protected void refreshItem(String packageName) {
		refreshItem(packageName, null);
	}

	protected void refreshItem(String packageName, Integer curState) {
		// A null package name returns at once, before the scan that calls equals on it.
		if (packageName == null)
			return;
		try {
			List<ImageItem> displayedItems = getDisplayedItems();
			for (int i = 0; i < displayedItems.size(); i++) {
				ImageItem holder = displayedItems.get(i);
				final UpdateItemHolder curHolder;
				if (!(holder instanceof UpdateItemHolder)) {
					continue;
				}
				
				curHolder = (UpdateItemHolder) holder;
				if (packageName.equals(curHolder.getData().getPackageName())) {
					// The parameter is not final, so it is copied into a final local that the
					// posted Runnable can capture.
					final Integer finalState = curState;
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							curHolder.refreshState(finalState);
						}
					});
				}

			}
		} catch (IndexOutOfBoundsException indexOutOfBoundsException) {
			LogUtils.e(indexOutOfBoundsException);
		}
	}

	@Override
	protected int getMoreData(List<AppUpdateInfo> outList, List<BannerInfo> outBannerList, int pageIndex,
                              int pageCount) {
		// Leaves both out lists untouched and returns a fixed count, since this list is never
		// paged.
		return 200;
	}
}
