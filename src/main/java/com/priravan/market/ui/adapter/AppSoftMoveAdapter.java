/*
 * Lists installed apps in sections for moving between phone and sdcard, with a pinned header and
 * section headers built from SectionSoftMoveHolder. Each row is a SoftMoveItemHolder whose icon
 * and button label depend on the app's FLAG_EXTERNAL_STORAGE bit. Pressing the button calls
 * AppManager.appMove, then records the direction in BehaviorAnalyze and in the activity's
 * package-to-location map. While observing, each completed load replaces the data with the
 * activity's regrouping of AppManager's third-party apps and lets the activity check for empty
 * data. Paging is off.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.InstalledItemHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.SectionSoftMoveHolder;
import com.priravan.market.ui.holder.SoftMoveItemHolder;
import com.priravan.market.util.StringFormatUtils;

import java.util.List;

public class AppSoftMoveAdapter extends MarketSectionListAdapter<InstalledAppInfo, BaseGroupInfo<InstalledAppInfo>, Void>
		implements AppManager.AppInfoLoadObserver {
	public static final int FLAG_EXTERNAL_STORAGE = 0x00040000;
	private AppManager am;
	private AppInstalledActivity activity;

	public AppSoftMoveAdapter(AppInstalledActivity activity,
			List<BaseGroupInfo<InstalledAppInfo>> results, ListView listView) {
		super(activity, results, listView);
		am = AppManager.getInstance(activity);
		this.activity = activity;
		// 搬家界面不具有加载更多功能
		this.setMoreEnabled(false);
	}

	// 标识是否有停止过监听，主要是避免第一次加载数据时，刷新
	private boolean mObserveStopped = false;

	/**
	 * As in AppInstalledAdapter, the list refreshes only if observing was stopped before;
	 * registration happens on every call.
	 */
	public void startObserveAppState() {
		if (mObserveStopped) {
			getActivity().refreshAdapterViewSafe(this);
			mObserveStopped = false;
		}
		am.registerAppInfoLoadObserver(this);
	}

	public void stopObserveAppState() {
		am.unregisterAppInfoLoadObserver(this);
		mObserveStopped = true;
	}

	public void onInfoLoaded(InstalledAppInfo info) {
	}

	/**
	 * The whole data set is rebuilt once loading ends, rather than row by row.
	 */
	public void onAllInfoLoaded() {
		setData(activity.getSoftMoveData(am.getThirdPartyApps(true, false)));
		activity.checkNullData();
	}

	/**
	 * The holder is stored as the root view's tag so code that configures the pinned header can
	 * recover the SectionSoftMoveHolder from the view.
	 */
	@Override
	public View getPinnedHeaderView() {
		SectionSoftMoveHolder sh = new SectionSoftMoveHolder(getActivity(),
				new BaseGroupInfo<InstalledAppInfo>());
		View rootView = sh.getRootView();
		if (rootView != null) {
			rootView.setTag(sh);
		}
		return rootView;
	}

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

	/**
	 * No holder is supplied here; the pinned header comes from getPinnedHeaderView instead.
	 */
	@Override
	public SectionHeaderHolder<BaseGroupInfo<InstalledAppInfo>> getPinnedHeaderHolder() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view != null && !(view.getTag() instanceof InstalledItemHolder)) {
		}
	}

	@Override
	public int getSectionItemCount(int section) {
		if (getData() != null && section > -1 && getData().size() > section) {
			return getData().get(section).size();
		}
		return 0;
	}

	@Override
	public Object getItemInner(int section, int pos, int p) {
		if (getData() != null) {
			return getData().get(pos).getChildItem(p);
		}
		return null;
	}

	@Override
	protected ImageItem getSectionHeader(int position, int section,
			ImageItem holder) {
		SectionSoftMoveHolder sh;
		if (holder instanceof SectionSoftMoveHolder) {
			sh = (SectionSoftMoveHolder) holder;
		} else {
			sh = new SectionSoftMoveHolder(activity, getData().get(section));
		}
		sh.setSectionLocation(getSectionName(section));
		// The header shows the section's first item, so every group needs at least one item.
		sh.setHeader((InstalledAppInfo) getData().get(section).getItem(0));
		return sh;
	}

	@Override
	protected InstalledAppInfo getData(int section) {
		// The same first item serves as a section's data, for example when the pinned header is
		// configured.
		return (InstalledAppInfo) getData().get(section).getItem(0);
	}

	@Override
	protected ImageItem getHolder(int position, int section, int group,
			ImageItem holder) {
		Object obj = getItem(position, section, group);
		if (!(obj instanceof InstalledAppInfo))
			return null;
		InstalledAppInfo info = (InstalledAppInfo) obj;
		SoftMoveItemHolder ih;
		if (holder instanceof SoftMoveItemHolder) {
			ih = (SoftMoveItemHolder) holder;
			ih.setData(info);
		} else {
			ih = new SoftMoveItemHolder(getActivity(), this, info);
		}
		ih.setPosition(position);
		setupItemHolder(position, ih, info);
		return ih;
	}

	private void setupItemHolder(final int position,
			final SoftMoveItemHolder ih, final InstalledAppInfo obj) {
		ih.setTxtTitle(obj.getAppName());
		long size = obj.getAppTotalsize();
		final String version = obj.getAppVersionName();
		// -1 means the size is not known yet and shows the calculating text; no separate app-size
		// branch exists here.
		String formatSize = size == -1l ? activity.getThemeString(R.string.calculating_size) : StringFormatUtils
				.formatFileSize(size);
		ih.setTxtLeftInfo(activity.getThemeString(R.string.local_pg_size_txt)
				+ formatSize);
		ih.setTxtCenterInfo(version);
		setApp2sdIcon(ih, obj);
		ih.setOnOperationClickListener(this);
	}

	private void setApp2sdIcon(final SoftMoveItemHolder ih, final InstalledAppInfo obj) {
		// The three-button layout is set before the icon and label.
		ih.setThreeBtnPamars();
		// A set bit gives the sdcard icon and the move-to-memory label; a null ApplicationInfo or
		// a clear bit gives the phone icon and the move-to-sd label.
		if (obj.getApplicationInfo() != null
				&& (obj.getApplicationInfo().flags & FLAG_EXTERNAL_STORAGE) != 0) {
			ih.setLocationIcon(getActivity().getThemeDrawable(
					R.drawable.ic_sdcard));
			ih.setOperationText(getActivity().getThemeString(R.string.move_app_memery));
		} else {
			ih.setLocationIcon(getActivity().getThemeDrawable(
					R.drawable.ic_phone));
			ih.setOperationText(getActivity().getThemeString(R.string.move_app_sd));
		}
	}

	@Override
	protected CharSequence getSectionName(int section) {
		return getData().get(section).getGroupName();
	}

	@Override
	public void onOperationClick(
			BaseAppItemHolder<?> itemHolder) {
		Object data = itemHolder.getData();
		if (data instanceof InstalledAppInfo) {
			InstalledAppInfo info = (InstalledAppInfo) data;
			// The direction is taken from the flags as they stand when clicked: an app on external
			// storage is recorded as a move to phone (value 15), otherwise as a move to sd (value
			// 13). The map keeps only the last click for each package.
			am.appMove(info);
			// 记录用户点击的搬家方向
			if (info.getApplicationInfo() != null
					&& (info.getApplicationInfo().flags & FLAG_EXTERNAL_STORAGE) != 0) {
				BehaviorAnalyze.getInstance(activity).set("MANAGE_LIST_5410", 15);
				activity.getPackageNameToLocationMap().put(info.getPackageName(),
						AppInstalledActivity.CLICK_MOVE_TO_PHONE);
			} else {
				BehaviorAnalyze.getInstance(activity).set("MANAGE_LIST_5410", 13);
				activity.getPackageNameToLocationMap().put(info.getPackageName(),
						AppInstalledActivity.CLICK_MOVE_TO_SD);
			}
		}
	}

	public void openApp(InstalledAppInfo info) {
		getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
	}

}
