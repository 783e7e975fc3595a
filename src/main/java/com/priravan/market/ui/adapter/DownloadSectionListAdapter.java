/*
 * Drives the download screen's sectioned list, where each group of DownloadInfo rows gets a themed
 * header and each row is shown by a DownloadInfoHolder. A tap on a row's operation button calls
 * the DownloadManager action chosen by the holder's state code, and its expand menu deletes,
 * cancels or opens a details screen. Callbacks from AppManager and DownloadManager either refresh
 * the matching rows or rebuild every group through refreshAll. startObserveAppState and
 * stopObserveAppState register and unregister the same four observers and are meant to be called
 * in pairs. mShowOptionMenuAt records which row's option menu is open and is shared by onShow,
 * onHide and the cancel dialog.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.DeleteDownloadDialog;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.holder.DownloadInfoHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;

import java.util.List;

/**
 * The adapter registers itself as the listener for seven interfaces, so one instance receives
 * download, install, update and row-menu events. Paging is switched off: the whole list is rebuilt
 * in refreshAll.
 */
public class DownloadSectionListAdapter
		extends
			MarketSectionListAdapter<DownloadInfo, BaseGroupInfo<DownloadInfo>, Void>
		implements
			DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
			DownloadInfoHolder.OnOperationClickListener,
			DownloadInfoHolder.OnExpandItemClickListener,
			DownloadManager.ReqDownloadObserver,
			IconItemHolder.OnBodyBottomStateListener, AppManager.AppUpdateObserver {
	/**
	 * Set by stopObserveAppState so that the next startObserveAppState redraws once, catching up
	 * on changes that happened while the observers were unregistered.
	 */
	private boolean mObserveStopped = false;
	/**
	 * Aid of the row whose bottom option menu was last shown, or null when none is recorded.
	 */
	protected Long mShowOptionMenuAt;
	private DownloadActivity mActivity;

	public DownloadSectionListAdapter(DownloadActivity activity,
			List<BaseGroupInfo<DownloadInfo>> dataList, ListView listView) {
		super(activity, dataList, listView);
		this.mActivity = activity;
		// Paging is off because refreshAll supplies every group at once. The paging overrides
		// below return fixed values to match.
		setMoreEnabled(false);
	}

	@Override
	public void startObserveAppState() {
		// The redraw happens only when a stop came first, so the very first start registers the
		// observers without refreshing.
		if (mObserveStopped) {
			getActivity().refreshAdapterViewSafe(this);
			mObserveStopped = false;
		}
		getAppManager().registerAppUpdateObserver(this);
		getDownloadManager().registerDownloadObserver(this);
		getDownloadManager().registerInstallObserver(this);
		getDownloadManager().registerReqDownload(this);
	}

	@Override
	public void stopObserveAppState() {
		getAppManager().unregisterAppUpdateObserver(this);
		getDownloadManager().unregisterDownloadObserver(this);
		getDownloadManager().unregisterInstallObserver(this);
		getDownloadManager().unregisterReqDownload(this);
		mObserveStopped = true;
	}

	/**
	 * Binds the expand state and title, and decides whether expand-menu item 2 (the details entry
	 * handled in onExpandItemClick) is offered. That item is hidden for rows with a negative aid
	 * whose partner id is 1 or whose package is this app's own package, for historical versions,
	 * and for file type 6 with no icon URL. Example: aid -5 with this app's package name hides the
	 * item.
	 */
	protected void setupHolder(DownloadInfoHolder holder, DownloadInfo info) {
		if (info.getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
			holder.hideBodyBottomView(false);
		} else {
			holder.showBodyBottomView(false);
		}
		holder.setTitle(info.getAppName());
		if ((info.getAid() < 0 && (info.getPartnerId() == 1 || info
				.getPackageName().equals(getActivity().getPackageName())))
				|| (info.isHistoricalVersion())
				|| (info.getFileType() == 6 && StringUtils
						.isEmpty(info.getIconUrl()))) {
			holder.setOptionItemVisibility(2, false);
		} else {
			holder.setOptionItemVisibility(2, true);
		}
	}

	/**
	 * A row's view carries its holder as its tag, so tapping anywhere on the row toggles that
	 * holder's bottom menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object tag = view.getTag();
		if (tag instanceof DownloadInfoHolder) {
			((DownloadInfoHolder) tag).triggerBodyBottom(true);
		}
	}

	/**
	 * Clears the activity's batch pending state first, then picks one action by the holder's state
	 * code. Codes 13 and 14 both download the update found by package name, and only when one
	 * exists. Code 2 installs, 1 and 7 pause, and 6 resumes. Codes 8 and 12 both record the same
	 * path step and then retry. Code 9 patches, and 11 launches the app. Any other code does
	 * nothing.
	 */
	@Override
	public void onDownloadOperationClick(DownloadInfoHolder holder) {
		mActivity.resetPendingState();
		final DownloadInfo info = holder.getData();
		long appId = info.getAid();

		DownloadManager downloadManager = getDownloadManager();
		switch (holder.getState()) {
		case 13:// upgrade
			AppUpdateInfo update = getAppManager().getAppUpdateByPackageName(
					info.getPackageName());
			if (update != null) {
				getDownloadManager().checkAndDownload(getActivity(), update,
						true);
			}
			break;
		case 2:
			// When offline, the current analysis path is written into the stored download record
			// for this package and version code before installing. If no such record exists, the
			// install goes ahead without it.
			if (MarketApplication.getApplication().isOffline()) {
				DownloadInfo downloadInfo = DownloadManager
						.getInstance(mActivity).getDownloadInfo(
								info.getPackageName(),
								info.getAppVersionCode());
				if (downloadInfo != null) {
					PathAnalysis.append(7602184L);
					downloadInfo.setAnalysisPath(PathAnalysis.getPath());
					TableDownload.getInstance(mActivity).updateAnalysisPath(
							downloadInfo);
				}
			}
			getDownloadManager().installDownloaded(appId, false, false);
			break;
		case 1:
		case 7:
			getDownloadManager().pauseDownload(appId);
			break;
		case 6:
			downloadManager.checkAndResumeDownload(getActivity(), appId);
			break;
		case 8:
			PathAnalysis.append(19988481L);
			downloadManager.checkAndRetryDownload(getActivity(), appId);
			break;
		case 9:
			getDownloadManager().patchDeltaDownload(appId);
			break;
		case 11:
			getActivity().startActivityForBackupLauncher(info.getPackageName(),
					info.getAid());
			// For file type 3, the bookshelf timestamp is updated on the background executor. The
			// ebook list is reloaded and the open event is sent only when updateTimestamp returns
			// nonzero.
			if (info.getFileType() == 3) {
				UnimportantTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						int ret = TableMyBookshelf.getInstance(getActivity())
								.updateTimestamp(info.getAid());
						if (ret != 0) {
							DownloadManager.getInstance(getActivity())
									.initEbookDBList();
							DownloadManager.getInstance(mContext)
									.notifyEbookOpen(info.getAid());
						}
					}
				});
			}
			break;
		case 12:
			PathAnalysis.append(19988481L);
			downloadManager.checkAndRetryDownload(getActivity(), appId);
			break;
		case 14 :
			AppUpdateInfo upgrade = getAppManager().getAppUpdateByPackageName(info.getPackageName());
			if(upgrade != null){
				getDownloadManager().checkAndDownload(getActivity(), upgrade, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Menu index 0 opens the delete dialog, 1 asks before cancelling, and 2 opens details. Any
	 * other index is ignored.
	 */
	@Override
	public void onExpandItemClick(int itemIndex, DownloadInfoHolder holder) {
		final DownloadInfo info = holder.getData();
		long appId = info.getAid();

		switch (itemIndex) {
		case 0:
			showDeleteDownloadConfirm(appId, holder);
			break;
		case 1:
			showCancelDownloadConfirm(appId, holder);
			break;
		case 2:
			PathAnalysis.append(19988482L);
			// Partner id 8 goes to the third-party detail page. Any other partner gets a minimal
			// AppInfo carrying just the aid, package, name and historical flag. EXTRA_DATA_TYPE is
			// 2 for file type 6 and 1 for everything else.
			if (info.getPartnerId() == 8) {
				AppInfoListAdapter.enterThirdWapDetail(mActivity,
						DownloadInfo.toApp(info));
			} else {
				AppInfo app = new AppInfo();
				app.setAid(appId);
				app.setPackageName(info.getPackageName());
				app.setAppName(info.getAppName());
				app.setHistoricalVersion(info.isHistoricalVersion());
				Intent intent = new Intent(getActivity(),
						AppDetailsActivity.class);
				intent.putExtra("EXTRA_DATA", app);
				if (info.getFileType() == 6) {
					intent.putExtra("EXTRA_DATA_TYPE", 2);
				} else {
					intent.putExtra("EXTRA_DATA_TYPE", 1);
				}
				getActivity().startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Deletion is skipped without any message while the app is installing, so a cancel confirmed
	 * during install leaves the download in place.
	 */
	protected void onDeleteOperation(long appId, DownloadInfoHolder holder) {
		if (!DownloadManager.getInstance(getActivity()).isInstalling(appId)) {
			DownloadManager.getInstance(getActivity()).deleteDownload(appId);
		} 
	}
	
	/**
	 * 删除应用时提示
	 * 
	 * @param appId 应用ID
	 */
	private void showDeleteDownloadConfirm(long appId, DownloadInfoHolder holder) {
		// Confirmation is handled by the separate DeleteDownloadDialog activity, which receives
		// the single aid with IS_DELETE_ALL set to false.
		Intent intent = new Intent(getActivity(), DeleteDownloadDialog.class);
		intent.putExtra("DOWNLOADED_AID", appId);
		intent.putExtra("IS_DELETE_ALL", false);
		getActivity().startActivity(intent);
	}

	/**
	 * 取消下载时提示并且也作删除操作
	 * 
	 * @param appId 应用ID
	 */
	private void showCancelDownloadConfirm(final long appId,
			final DownloadInfoHolder holder) {
		// A second tap inside the isDoubleClick(1000) window returns early, so two confirm dialogs
		// cannot stack.
		if (CommonUtils.isDoubleClick(1000)) {
			return;
		}
		getActivity().showCommonConfirmDialog(null,
				R.string.dlg_msg_cancel_download, null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tracked option menu is forgotten before deleting, so a later onShow
						// does not pass the removed row's aid to autoScrollList.
						mShowOptionMenuAt = null;
						onDeleteOperation(appId, holder);
					}
				}, null, null);
	}

	/**
	 * 删除所有之前有下载完成的
	 */
	public void showDeleteAllDownloadedConfirm() {
		// No aid is passed here, and IS_DELETE_ALL set to true tells the dialog to act on every
		// downloaded entry.
		Intent intent = new Intent(getActivity(), DeleteDownloadDialog.class);
		intent.putExtra("IS_DELETE_ALL", true);
		getActivity().startActivity(intent);
	}

	@Override
	public void onShow(IconItemHolder<?> holder) {
		if (!(holder instanceof DownloadInfoHolder)) {
			return;
		}

		// The previously recorded aid, which may be null, goes to autoScrollList before this row
		// becomes the recorded one.
		holder.autoScrollList(mShowOptionMenuAt);
		mShowOptionMenuAt = ((DownloadInfoHolder) holder).getData().getAid();
	}

	@Override
	public void onHide(IconItemHolder<?> holder) {
		if (!(holder instanceof DownloadInfoHolder)) {
			return;
		}

		// The record is cleared only when the hidden row is the recorded one. Hiding an older row
		// after a newer one was shown leaves the newer aid in place.
		if (mShowOptionMenuAt != null
				&& ((DownloadInfoHolder) holder).getData().getAid() == mShowOptionMenuAt) {
			mShowOptionMenuAt = null;
		}
	}

	@Override
	public void onInstallStart(long appId) {
		refreshItem(appId);
	}

	@Override
	public void onInstallEnd(long appId, boolean isSuccess) {
		// Only a failed install refreshes the row here.
		if (!isSuccess) {
			refreshItem(appId);
		}
	}

	@Override
	public void onInstallCancel(long appId) {
		refreshItem(appId);
	}

	@Override
	public void onDownloadCreated(DownloadInfo info) {
	}

	@Override
	public void onDownloadDeleted(long[] appIds) {
	}

	@Override
	public void onDownloadStateChanged(long[] appIds, int state, int lastState) {
		// Only state 5 is handled, and only for appIds[0]. That entry is set to COLLAPSED so
		// setupHolder hides its bottom view the next time the row is bound. An empty array changes
		// nothing.
		if (state == 5) {
			if (appIds.length > 0) {
				DownloadInfo info = getDownloadManager()
						.getDownloadInfo(appIds[0]);
				if (info != null) {
					info.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
				}
			}
		}
	}

	@Override
	public void onDownloadProgressed(long appId, long finishedSize,
			long totalSize) {
		refreshItem(appId);
	}

	/**
	 * Scans the holders currently on screen and posts refreshState to the UI thread for every
	 * holder whose aid matches, since the callbacks may arrive off the UI thread. If the displayed
	 * list shrinks during the scan, the IndexOutOfBoundsException is logged instead of
	 * propagating.
	 */
	@Override
	protected void refreshItem(long appId) {
		try {
			List<ImageItem> items = getDisplayedItems();
			for (int i = 0; i < items.size(); i++) {
				ImageItem item = items.get(i);
				if (item instanceof DownloadInfoHolder) {
					final DownloadInfoHolder holder = (DownloadInfoHolder) item;
					if (holder.getData().getAid() == appId) {
						getActivity().post(new Runnable() {
							@Override
							public void run() {
								holder.refreshState();
							}
						});
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			LogUtils.e(e);
		}
	}



	/**
	 * Renames the pinned header only when the section under it differs from mFirstVisibleSection,
	 * and skips the rename when the index is outside mSections. It then re-lays out the header and
	 * stores the new section, so scrolling within one section costs nothing.
	 */
	@Override
	public void onConfigurePinnedHeader(View headerView, int section,
			int alpha) {
		if (headerView != null && headerView.getTag() instanceof ThemeSectionHeaderHolder) {
			ThemeSectionHeaderHolder<?> holder = (ThemeSectionHeaderHolder<?>) headerView
					.getTag();
			int position = getSectionForPosition(section);
			if (position != mFirstVisibleSection) {
				if (mSections != null && position >= 0 && position < mSections.size()) {
					holder.setSectionName(getSectionName(position));
				}

				if (getListView() instanceof SectionListView) {
					((SectionListView) getListView()).layoutPinnedHeader();
				}
				mFirstVisibleSection = position;
			}
		}
	}

	/**
	 * The three paging overrides report no extra data, always loaded and never more, to match
	 * setMoreEnabled(false).
	 */
	@Override
	protected int getMoreSectionData(
			List<BaseGroupInfo<DownloadInfo>> dataList, int start, int pageSize) {
		return 0;
	}

	@Override
	protected boolean isMoreLoaded(int size) {
		return true;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void refreshAll() {
		// The previous totals are read from the activity before they are overwritten below. A null
		// list from DownloadManager counts as zero.
		int preDownloadingCount = mActivity.getPendingCount();
		int preDownloadedCount = mActivity.getDownloadedCount();
		
		List<DownloadInfo> downloadingInfos = getDownloadManager().getAllDownloadingInfos();
		List<DownloadInfo> downloadedInfos = getDownloadManager().getDownloadedHistoryInfos();
		int downloadingCount = downloadingInfos == null ? 0: downloadingInfos.size();
		int downloadedCount = downloadedInfos == null ? 0: downloadedInfos.size();
		
		mActivity.setPendingCount(downloadingCount);
		mActivity.setDownloadedCount(downloadedCount);
		
		// A transition between an empty and a non-empty list, in either direction, resets and
		// shows the loading frame, when there is one, instead of calling setData; otherwise the
		// new groups are set directly. The previous counts are stored first so the next call
		// compares against this one. Example: counts 0+0 before and 2+1 now trigger the frame;
		// 2+1 before and 3+1 now go to setData.
		if (mActivity.initViews() != null && ((preDownloadingCount + preDownloadedCount == 0
				&& downloadingCount + downloadedCount > 0) ||
				(preDownloadingCount + preDownloadedCount > 0 && downloadingCount + downloadedCount == 0))) {

			getActivity().post(new Runnable() {
				@Override
				public void run() {
					// initViews is looked up again inside the posted runnable, and reset runs
					// before show on the UI thread.
					mActivity.initViews().reset();
					mActivity.initViews().show();
				}
			});
		} else {
			
			// buildGroups receives the downloaded list first and the downloading list second.
			setData(mActivity.buildGroups(downloadedInfos, downloadingInfos));
		}
	}

	/**
	 * Any single-app refresh request rebuilds every group, whatever appId is passed.
	 */
	@Override
	public void onRefresh(long appId) {
		refreshAll();
	}

	/**
	 * The position indexes getData() directly without a range check. onConfigurePinnedHeader
	 * checks the range against mSections before calling.
	 */
	@Override
	protected CharSequence getSectionName(int position) {

		return getData().get(position).getGroupName();
	}

	/**
	 * Builds the floating header from an empty group with its item count hidden. The holder is
	 * stored as the view's tag so onConfigurePinnedHeader can recognise it and fill in the section
	 * name later.
	 */
	@Override
	public View getPinnedHeaderView() {
		ThemeSectionHeaderHolder<BaseGroupInfo<DownloadInfo>> headerHolder = 
				new ThemeSectionHeaderHolder<>(getActivity(), new BaseGroupInfo<DownloadInfo>());
		headerHolder.setSectionItemCountVisible(false);
		headerHolder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
		headerHolder.setSectionTxtLayoutParams(getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop), 
				getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
		headerHolder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
		headerHolder.setSectionLableRightColor(getActivity().getThemeColorStateList(R.color.general_rule_c_7));
		headerHolder.setSectionBackgroundColor(0);
		View headerView = headerHolder.getRootView();
		if (headerView != null) {
			headerView.setTag(headerHolder);
		}
		return headerView;
	}

	/**
	 * A null data list or an out-of-range index yields 0 items instead of an exception.
	 */
	@Override
	public int getSectionItemCount(int sectionIndex) {
		if (getData() != null && sectionIndex > -1 && getData().size() > sectionIndex) {
			return getData().get(sectionIndex).size();
		}
		return 0;
	}

	@Override
	public SectionHeaderHolder<BaseGroupInfo<DownloadInfo>> getPinnedHeaderHolder() {
		return null;
	}

	/**
	 * Returns null only when there is no data. The section and item indexes are not range-checked.
	 */
	@Override
	public Object getItemInner(int position, int section, int item) {

		if (getData() != null) {
			return getData().get(section).getChildItem(item);
		}
		return null;
	}

	/**
	 * Reuses a ThemeSectionHeaderHolder passed as convertView, or else creates one for this group.
	 * The label click listener is installed again on every bind, so a reused header always acts on
	 * its current section. All styling is reapplied each time, because reused headers may have
	 * been bound to another section.
	 */
	@Override
	protected ImageItem getSectionHeader(int position, final int section,
			ImageItem headerView) {
		ThemeSectionHeaderHolder<BaseGroupInfo<DownloadInfo>> headerHolder = null;

		if (headerView instanceof ThemeSectionHeaderHolder) {
			headerHolder = (ThemeSectionHeaderHolder<BaseGroupInfo<DownloadInfo>>) headerView;
		} else {
			headerHolder = new ThemeSectionHeaderHolder<BaseGroupInfo<DownloadInfo>>(getActivity(),
					getData().get(section));
		}

		refreshHeaderView(headerHolder, section);

		headerHolder.setSectionItemLableVisible(true);
		headerHolder.getLabelLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sectionStartOrPauseClick(section);
			}
		});
		headerHolder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
		headerHolder.setSectionTxtLayoutParams(getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop), 
				getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
		headerHolder.setSectionTxtColor(getActivity().getColorRes(R.color.white));
		headerHolder.setSectionLableRightColor(getActivity().getThemeColorStateList(R.color.general_rule_c_7));
		headerHolder.setLabelViewBackGround(getActivity().getThemeDrawable(R.drawable.btn_detail_bottom_bg));
		// Padding of dip2px(5) is applied on all four sides of the label, but only on the left and
		// right of its layout.
		headerHolder.getLabelLayout().setPadding(getActivity().dip2px(5), 0, getActivity().dip2px(5), 0);
		headerHolder.getLabelView().setPadding(getActivity().dip2px(5), 
				getActivity().dip2px(5),
				getActivity().dip2px(5), 
				getActivity().dip2px(5));
		return headerHolder;
	}

	/**
	 * Group tag 0 shows the pause-all text for pending state 2 and the start-all text for pending
	 * state 1. Otherwise hasActiveDownload chooses start-all when true and pause-all when false.
	 * Tag 1 shows clear-all, and any other tag leaves the label text from a previous bind.
	 */
	private void refreshHeaderView(ThemeSectionHeaderHolder<?> headerHolder,
			int section) {
		headerHolder.setSectionName(getSectionName(section));
		if (getData().get(section).getTag() == 0) {
			switch (mActivity.getPendingState()) {
			case 2:
				headerHolder.setSectionItemLableText(getActivity()
						.getThemeString(R.string.section_pause_all));
				break;
			case 1:
				headerHolder.setSectionItemLableText(getActivity()
						.getThemeString(R.string.section_start_all));
				break;
			default:
				if (mActivity.hasActiveDownload()) {
					headerHolder.setSectionItemLableText(getActivity()
							.getThemeString(R.string.section_start_all));
				} else {
					headerHolder.setSectionItemLableText(getActivity()
							.getThemeString(R.string.section_pause_all));
				}
				break;
			}
		} else if (getData().get(section).getTag() == 1) {
			headerHolder.setSectionItemLableText(getActivity().getThemeString(
					R.string.section_clear_all));
		}
	}

	/**
	 * An out-of-range section is ignored. For tag 0, pending states 1 and 2 block the click.
	 * Otherwise hasActiveDownload chooses installAllDownloaded when true and startClearTask when
	 * false. Tag 1 opens the delete-all dialog.
	 */
	private void sectionStartOrPauseClick(int section) {
		if (getData().size() <= section) {
			return;
		}
		if (getData().get(section).getTag() == 0) {
			switch (mActivity.getPendingState()) {
			case 1:
			case 2:
				// 批量执行中，锁定状态
				return;
			default:
				if (mActivity.hasActiveDownload()) {
					mActivity.installAllDownloaded();
				} else {
					mActivity.startClearTask();
				}
			}
		} else if (getData().get(section).getTag() == 1) {
			showDeleteAllDownloadedConfirm();
		}
	}

	/**
	 * Returns null for any item that is not a DownloadInfo. A reused holder only gets its data
	 * swapped, while a new one has its three listeners attached once. Position and setupHolder run
	 * on every bind so the option-item visibility follows the current entry.
	 */
	@Override
	protected ImageItem getHolder(int position, int section, int item,
			ImageItem convertView) {

		Object itemObj = getItem(position);
		if (!(itemObj instanceof DownloadInfo)) {
			return null;
		}

		DownloadInfo retItem = (DownloadInfo) itemObj;

		DownloadInfoHolder itemHolder = null;
		if (convertView instanceof DownloadInfoHolder) {
			itemHolder = (DownloadInfoHolder) convertView;
			itemHolder.setData(retItem);
		} else {
			itemHolder = new DownloadInfoHolder(getActivity(), this, retItem);
			itemHolder.setOnOperationDownloadClickListener(this);
			itemHolder.setOnExpandItemClickListener(this);
			itemHolder.setOnExpandMenuStateListener(this);
		}

		itemHolder.setPosition(position, false);
		setupHolder(itemHolder, retItem);
		return itemHolder;
	}

	
	/**
	 * Both update-check callbacks rebuild the whole list, so upgrade-state codes 13 and 14 on the
	 * rows stay current.
	 */
	@Override
	public void onAppUpdateChecked(int status, int count, String msg, boolean isBackground) {
		refreshAll();
	}

	@Override
	public void onInformingUpdateCountChanged(int count) {
		refreshAll();
	}
}
