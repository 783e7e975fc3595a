/*
 * Shows installed apps in a sectioned list, one row per app with its size, version, a
 * storage-location icon and an uninstall button. getHolder reuses or creates an
 * InstalledItemHolder and fills it through setupItemHolder. Section headers and the pinned header
 * show each group name with its item count. The adapter watches AppManager between
 * startObserveAppState and stopObserveAppState, and rebuilds the activity's install UI once all
 * info has loaded rather than for each item. Row actions are dispatched from onExpandItemClick,
 * and favorite results come back through onAddFavoritesState and onRemoveFavoritesState, which
 * refresh every row.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.InstalledItemHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.SectionSoftMoveHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;
import com.priravan.market.util.StringFormatUtils;

import java.util.List;

public class AppInstalledAdapter extends MarketSectionListAdapter<InstalledAppInfo, BaseGroupInfo<InstalledAppInfo>, Void>
		implements AppManager.AppInfoLoadObserver {
	/**
	 * Bit tested against the app's ApplicationInfo flags in setApp2sdIcon: when set the row shows
	 * the sdcard icon, otherwise the phone icon.
	 */
	public static final int FLAG_EXTERNAL_STORAGE = 0x00040000;
	private AppManager am;
	private AppInstalledActivity activity;

	public AppInstalledAdapter(AppInstalledActivity activity,
			List<BaseGroupInfo<InstalledAppInfo>> results, ListView listView) {
		super(activity, results, listView);
		am = AppManager.getInstance(activity);
		this.activity = activity;
		// 安装界面不具有加载更多功能
		this.setMoreEnabled(false);
	}

	// 标识是否有停止过监听，主要是避免第一次加载数据时，刷新
	private boolean mObserveStopped = false;

	/**
	 * The list is refreshed before registering only after an earlier stop, so changes missed while
	 * unregistered become visible; registration itself happens on every call.
	 */
	public void startObserveAppState() {
		if (mObserveStopped) {
			getActivity().refreshAdapterViewSafe(this);
			mObserveStopped = false;
		}
		am.registerAppInfoLoadObserver(this);
	}

	/**
	 * Setting the flag here is what makes the next startObserveAppState refresh the list.
	 */
	public void stopObserveAppState() {
		am.unregisterAppInfoLoadObserver(this);
		mObserveStopped = true;
	}

	public void unRegisterFavoriteObserver() {

	}

	public void onInfoLoaded(InstalledAppInfo info) {
		// 安装界面不需要自己加载单个item，而是列表加载完成后，刷新一次adapter即可
	}

	/**
	 * One refresh of the whole install UI after AppManager finishes loading, instead of one per
	 * item.
	 */
	public void onAllInfoLoaded() {
		this.activity.refreshInstallUI(null);
	}

	/**
	 * Work happens only when the first visible section changes, cached in mFirstVisibleSection, so
	 * scrolling within one section does nothing. A SectionHeaderHolder gets "name(count)" and its
	 * arrow area, while a SectionSoftMoveHolder gets the location name and the section's data. A
	 * section index below 0 or past mSections leaves the name unchanged, but the rest still runs
	 * and the cache is updated.
	 */
	public void onConfigurePinnedHeader(final View header, int position,
			int alpha) {
		if (header != null && header.getTag() instanceof SectionHeaderHolder) {
			SectionHeaderHolder sectionHeader = (SectionHeaderHolder) header
					.getTag();
			final int section = getSectionForPosition(position);
			if (section != mFirstVisibleSection) {
				if (mSections != null && section >= 0
						&& section < mSections.size()) {
					sectionHeader.setSectionName(getSectionName(section)
							+ "("+getItemCount(section)+")");
				}
				sectionHeader.setSectionArrowArea(getArrowVisible(section),
						getArrowRes(section), getHeaderClickListener(section));
				// Only a SectionListView is asked to lay out its pinned header again after the
				// text changes.
				if (getListView() instanceof SectionListView) {
					((SectionListView) getListView()).layoutPinnedHeader();
				}
				mFirstVisibleSection = section;
			}
		} else if (header != null
				&& header.getTag() instanceof SectionSoftMoveHolder) {
			SectionSoftMoveHolder sectionHeader = (SectionSoftMoveHolder) header
					.getTag();
			final int section = getSectionForPosition(position);
			if (section != mFirstVisibleSection) {
				if (mSections != null && section >= 0
						&& section < mSections.size()) {
					sectionHeader.setSectionLocation(getSectionName(section));
				}
				sectionHeader.setHeader(getData(section));
				if (getListView() instanceof SectionListView) {
					((SectionListView) getListView()).layoutPinnedHeader();
				}
				mFirstVisibleSection = section;
			}
		}
	}

	/**
	 * These three overrides turn paging off: no extra section data is fetched, hasMore is false
	 * and every section counts as fully loaded.
	 */
	protected int getMoreSectionData(
			List<BaseGroupInfo<InstalledAppInfo>> oldData, int from, int count) {
		return 0;
	}

	public boolean hasMore() {
		return false;
	}

	protected boolean isMoreLoaded(int section) {
		return true;
	}

	@Override
	public SectionHeaderHolder<BaseGroupInfo<InstalledAppInfo>> getPinnedHeaderHolder() {
		// Starts with an empty group; onConfigurePinnedHeader fills in the name and count as the
		// list scrolls.
		ThemeSectionHeaderHolder sh = new ThemeSectionHeaderHolder(
				getActivity(), new BaseGroupInfo<InstalledAppInfo>());
		sh.setSectionItemCountVisible(true);
		return sh;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public int getSectionItemCount(int section) {
		// Null data or an index outside 0..size-1 gives 0, so with 3 groups, section 3 returns 0.
		if (getData() != null && section > -1 && getData().size() > section) {
			return getData().get(section).size();
		}
		return 0;
	}

	@Override
	public Object getItemInner(int section, int pos, int p) {
		if (getData() != null) {
			// The group is chosen by pos and the child by p; the only null return here is for null
			// data.
			return getData().get(pos).getChildItem(p);
		}
		return null;
	}

	@Override
	protected ImageItem getSectionHeader(int position, int section,
			ImageItem holder) {
		ThemeSectionHeaderHolder sh;
		// A holder passed in for reuse is kept; otherwise a new one is bound to this section's
		// group. The name gets getItemCount(section) in parentheses, so a count of 12 shows
		// "Name(12)".
		if (holder instanceof SectionHeaderHolder) {
			sh = (ThemeSectionHeaderHolder) holder;
		} else {
			sh = new ThemeSectionHeaderHolder(activity, getData().get(section));
		}
		sh.setSectionName(getData().get(section).getGroupName()+"("+getItemCount(section)+")");
		return sh;
	}

	@Override
	protected ImageItem getHolder(int position, int section, int group,
			ImageItem holder) {
		Object obj = getItem(position, section, group);
		// Any other object, including null, yields no holder for this position.
		if (!(obj instanceof InstalledAppInfo))
			return null;
		InstalledAppInfo info = (InstalledAppInfo) obj;
		InstalledItemHolder ih;
		// A recycled holder is rebound with setData instead of being rebuilt; either way its
		// position and fields are reset below.
		if (holder instanceof InstalledItemHolder) {
			ih = (InstalledItemHolder) holder;
			ih.setData(info);
		} else {
			ih = new InstalledItemHolder(getActivity(), this, info);
		}
		ih.setPosition(position);
		setupItemHolder(position, ih, info);
		return ih;
	}

	private void setupItemHolder(final int position,
			final InstalledItemHolder ih, final InstalledAppInfo obj) {
		ih.setTxtTitle(obj.getAppName());
		long size = obj.getAppTotalsize();
		// A null version name becomes "", so the center text is never null.
		final String version = obj.getAppVersionName() == null ? "" : obj
				.getAppVersionName();
		String formatSize = "";
		// When VersionUtils.hasO() is true and getAppSize is positive, that value is used.
		// Otherwise the total size is used, where -1 shows the calculating text. For example,
		// appSize 0 falls back to the total size.
		if (VersionUtils.hasO() && obj.getAppSize() > 0l) {
			formatSize = StringFormatUtils.formatFileSize(obj.getAppSize());
		}else{
			formatSize = size == -1l ? activity.getThemeString(R.string.calculating_size) : StringFormatUtils
					.formatFileSize(size);
		}
		ih.setTxtLeftInfo(activity.getThemeString(R.string.local_pg_size_txt)
				+ formatSize);
		ih.setTxtCenterInfo(version);

		// The button always reads uninstall; its clicks arrive in onOperationClick.
		ih.setOperationText(getActivity().getThemeString(R.string.uninstall));
		setApp2sdIcon(ih, obj);
		ih.setOnOperationClickListener(this);
	}
	
	private void setApp2sdIcon(final InstalledItemHolder ih, final InstalledAppInfo obj) {
		// A null ApplicationInfo falls back to the phone icon, the same as a clear flag bit.
		if (obj.getApplicationInfo() != null) {
			if ((obj.getApplicationInfo().flags & FLAG_EXTERNAL_STORAGE) != 0) {
				ih.setLocationIcon(getActivity().getThemeDrawable(
						R.drawable.ic_sdcard));
			} else {
				ih.setLocationIcon(getActivity().getThemeDrawable(
						R.drawable.ic_phone));
			}
		} else {
			ih.setLocationIcon(getActivity().getThemeDrawable(
					R.drawable.ic_phone));
		}
	}

	@Override
	protected CharSequence getSectionName(int section) {
		return getData().get(section).getGroupName();
	}


	@Override
	public void onOperationClick(
			BaseAppItemHolder<?> itemHolder) {
		// Uninstalling is handed to DownloadManager by package name.
		InstalledAppInfo info = (InstalledAppInfo) itemHolder.getData();
		DownloadManager dm = DownloadManager.getInstance(getActivity());
		dm.uninstallPackage(getActivity(), info.getPackageName());
	}

	/**
	 * Every case acts only when the holder's data is an InstalledAppInfo. Ids outside 0 to 4 do
	 * nothing. The method is synchronized on the adapter, as addFavorite is.
	 */
	public synchronized void onExpandItemClick(int id, InstalledItemHolder holder) {
		Object data = holder.getData();
		// 0: 打开, 1: 分享, 2: 收藏, 3: 取消收藏, 4: 搬家
		switch (id) {
		case 0:
			if (data instanceof InstalledAppInfo) {
				openApp((InstalledAppInfo) data);
			}
			break;
		case 1:
			if (data instanceof InstalledAppInfo) {
				InstalledAppInfo info = (InstalledAppInfo) data;
				// An app that is not in the market catalog gets a short toast, and no details page
				// opens.
				if (!AppManager.getInstance(getActivity()).isIncludedInMarket(
						info.getPackageName())) {
					getActivity().showToastSafe(
							R.string.toast_software_not_included_or_removed,
							Toast.LENGTH_SHORT);
					break;
				}
				PathAnalysis.append(7667713L);
				info = (InstalledAppInfo) data;
				Intent intent = new Intent(getActivity(),
						AppDetailsActivity.class);
				// The details page receives a minimal AppInfo holding only the aid, package and
				// name, with type 2. A failed launch is logged, not thrown.
				intent.putExtra("EXTRA_DATA_TYPE", 2);
				AppInfo app = new AppInfo();
				app.setAid(info.getAid());
				app.setPackageName(info.getPackageName());
				app.setAppName(info.getAppName());
				intent.putExtra("EXTRA_DATA", app);
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
			break;
		case 2:
			if (data instanceof InstalledAppInfo) {
				InstalledAppInfo info = (InstalledAppInfo) data;
				// With no stored user name, the account screen opens with page type 5 and request
				// code 5, carrying the app; clicks within 1000 ms are dropped. Otherwise the star
				// updates at once and the add request is sent.
				if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
					// 防止重复点击
					if (CommonUtils.isDoubleClick(1000))
						break;

					Intent intent = new Intent(getActivity(),
							AccountTransactionsActivity.class);
					intent.putExtra("PAGE_TYPE", 5);
					intent.putExtra("PAGE_DATA", info);
					getActivity().startActivityForResult(intent, 5);
				} else {
					holder.refreshFavoritesState(true, false);
					addFavorite(info);
				}
			}
			break;
		case 3:
			if (data instanceof InstalledAppInfo) {
				InstalledAppInfo info = (InstalledAppInfo) data;
				holder.refreshFavoritesState(false, false);
				// The marker is added only to capture the current path string and then removed, so
				// removeFavorites gets a path that includes it without leaving it in the trail.
				PathAnalysis.append(7667715L);
				String path = PathAnalysis.getPath();
				PathAnalysis.remove(7667715L,true);
				AppManager.getInstance(getActivity()).removeFavorites(FavoritesInfo.fromAppInfo(info), path);
			}
			break;
		case 4:
			if (data instanceof InstalledAppInfo) {
				final InstalledAppInfo info = (InstalledAppInfo) data;
				// Moving is left to AppManager.appMove; no move direction is recorded here.
				am.appMove(info);
			}
			break;
			
		default:
			break;
		}
	}

	public void openApp(InstalledAppInfo info) {
		getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
	}

	/**
	 * Shows a long toast with the app name only when isTip, then refreshes all rows either way.
	 */
	public void onAddFavoritesState(boolean isTip, boolean isSuccess,
			FavoritesInfo animInfo) {
		if (isTip)
			activity.showToastSafe(getActivity().getThemeString(
					R.string.add_favorites_success_tip, animInfo.getAppName()),
					Toast.LENGTH_LONG);
		refreshAll();
	}

	public void onRemoveFavoritesState(boolean isTip, FavoritesInfo animInfo) {
		if (isTip)
			activity.showToastSafe(getActivity().getThemeString(
					R.string.remove_favorites_success_tip,
					animInfo.getAppName()), Toast.LENGTH_LONG);
		refreshAll();
	}

	/**
	 * The same append, read and remove sequence as in case 3 builds the path passed to
	 * AppManager.addFavorite.
	 */
	public synchronized void addFavorite(AppInfo info) {
		PathAnalysis.append(7667714L);
		String path = PathAnalysis.getPath();
		PathAnalysis.remove(7667714L,true);
		AppManager.getInstance(getActivity()).addFavorite(FavoritesInfo.fromAppInfo(info), path);
	}

}
