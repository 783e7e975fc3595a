/*
 * Shows the version history of one app as a list inside the app details tabs. loadData fetches the
 * first 20 entries through HistoryListProtocol into mInfos, plus an optional tip text. onLoaded
 * then builds a HistoryAppAdapter over that same list, adds the tip as a header, and attaches the
 * adapter to the ObservableListView created in initView. Later cache refreshes arrive through
 * onCacheExpired and onCacheRefreshed: the first holds back paging, and the second swaps in fresh
 * rows on the activity's queue. The inner adapter builds per-row version labels, expandable rows
 * and upgrade handling.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.HistoryListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.HistoryAppInfoHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.widget.ObservableListView;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailHistoryView extends BaseDetailsView implements JSONProtocol.OnCacheRefreshListener {
	
	private ObservableListView mRootView;
	private HistoryAppAdapter mAdapter;
	private List<AppInfo> mInfos = new ArrayList<AppInfo>();
	/**
	 * One-element holder passed to the protocol's setOutput so it can return the tip string;
	 * onLoaded shows a header only when slot 0 is non-null and non-empty.
	 */
	private String[] tip = new String[1];
	
	/**
	 * Captured once, when the view is constructed, and handed to the adapter for its page
	 * requests.
	 */
	private String mPath = PathAnalysis.getPath();
	
	/**
	 * Version name of the row whose option menu is open, paired with the adapter's
	 * mShowOptionMenuPkg; onShow sets both and onHide clears both.
	 */
	private String mShowOptionMenuVersion;

	public DetailHistoryView(DetailsGroup detailsGroup, AppInfo appInfo) {
		super(detailsGroup, appInfo);
	}

	@Override
	public View getView() {
		// mRootView is null before initView and after onActivityFinish; the fill-parent layout
		// params are reapplied on every call.
		if (mRootView != null) {
			mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mRootView;
	}

	@Override
	public void onLoaded() {
		// Without an activity no adapter is made, so the refresh, resume and cache callbacks below
		// all find mAdapter null and do nothing.
		if (getActivity() == null) {
			return;
		}

		// The adapter is built over mInfos itself, the list loadData filled, not over a copy made
		// here.
		mAdapter = new HistoryAppAdapter(getActivity(), mInfos, mRootView,mPath);
		mAdapter.setOnScrollFlingAndIdleListener(getDetailsGroup().getBannerLayout());
		mAdapter.setToEndEnabled(true);
		mAdapter.setOfficialVisibility(false);
		mAdapter.setGiftVisibility(false);
		
		// The header goes in before setAdapter below, because ListView on older platform releases
		// rejects headers added after an adapter is set.
		if (tip[0] != null && !"".equals(tip[0])) {
			RelativeLayout headRelativeLayout = (RelativeLayout) getActivity().inflate(R.layout.app_detail_history_tipe);
			TextView tv = (TextView) headRelativeLayout.findViewById(R.id.history_tipe_tv);
			tv.setText(tip[0]);
			mRootView.addHeaderView(headRelativeLayout);	
		}
		mRootView.setAdapter(mAdapter);
		mAdapter.startObserveAppState();
		// The one-screen check is deferred through the activity's post, after the adapter is
		// attached; if the rows fit on one screen, the to-end option enabled above is switched off
		// again.
		getActivity().post(new Runnable (){
			@Override
			public void run () {
				if (CommonUtils.isLessOneScreenEnough(mRootView)) {
					mAdapter.setToEndEnabled(false);
				}
			}
		});
	}

	@Override
	public void initView() {
		mRootView = new ObservableListView(getActivity());
		mRootView.setId(R.id.id_stickynavlayout_contentview);
		mRootView.setTouchInterceptionViewGroup(getDetailsGroup().getStickyNavLayout());
	}

	@Override
	public boolean loadData(String path) {
		if (getActivity() == null) {
			return true;
		}

		HistoryListProtocol protocol = new HistoryListProtocol(getActivity(), getAppInfo());
		// First page only: start 0, page size 20. Later pages come through the adapter's
		// getNextPageData.
		protocol.setInput(getAppInfo().getAid(), 0, 20);
		protocol.setOutput(mInfos,tip);
		protocol.setOnCacheRefreshListener(this);
		protocol.setPath(path);
		// Any code that JSONProtocol.isServerError does not flag counts as success, including an
		// empty list; hasContent then decides whether anything is shown.
		return !JSONProtocol.isServerError(protocol.request());
	}

	@Override
	public boolean hasContent() {
		return mInfos != null && mInfos.size() > 0;
	}

	@Override
	public void onRefresh() {
		if (getActivity() == null) {
			return;
		}

		// mAdapter is checked inside the runnable because onActivityFinish may clear it before the
		// posted task runs.
		getActivity().post(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onActivityResume() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityFinish() {
		if (mAdapter != null) {
			// Stops the app-state observation started in onLoaded before the reference is dropped.
			mAdapter.stopObserveAppState();
			mAdapter = null;
		}

		if (mRootView != null) {
			mRootView = null;
		}
		super.onActivityFinish();
	}

	@Override
	public void onCacheExpired() {
		if (mAdapter != null) {
			// Paging is held back while the cached first page is stale; onRefreshLayout releases
			// it again once the refresh ends, whatever its result.
			mAdapter.blockLoadMore();
		}
	}

	/**
	 * Runs on the activity's queue. A null or empty list leaves the current rows untouched, and
	 * paging is unblocked whenever the adapter still exists, whether or not data changed.
	 */
	private void onRefreshLayout(List<AppInfo> infos) {
		if (mAdapter == null) {
			return;
		}
		if (infos != null && infos.size() > 0) {
			mAdapter.setData(infos);
			LogUtils.i("Detail history onCacheRefreshed");
		}
		if (mAdapter != null) {
			mAdapter.unblockLoadMore();
		}
	}

	@Override
	public void onCacheRefreshed(int code, final Object... outParams) {
		if (getActivity() == null) {
			return;
		}
		
		// Only 200 counts as refreshed. For example, a 304 or 500 passes null, so onRefreshLayout
		// just unblocks paging; on 200, outParams[0] is cast to the refreshed AppInfo list.
		final boolean refreshed = code == 200;
		getActivity().post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				onRefreshLayout(refreshed ? (List<AppInfo>) outParams[0] : null);
			}
		});
	}

	@Override
	public void currentTabClicked() {
		if (mRootView != null) {
			// Re-tapping the active tab scrolls the list back to its first row.
			mRootView.setSelection(0);
		}
	}
	
	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityConfigurationChanged(boolean change) {
	}

	@Override
	public void onActivityForResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * List adapter for history rows. It keeps one version label per position, expands a row on
	 * click, handles upgrade clicks itself, and builds its own paging requests.
	 */
	class HistoryAppAdapter extends AppInfoListAdapter implements
	IconItemHolder.OnBodyBottomStateListener {
		
		/**
		 * Labels by row position, rebuilt in full by addVersionLabel. Index i labels item i only
		 * while the list has more than one item.
		 */
		private List<String> mVersionLabels = new ArrayList<String>(20);
		
		/**
		 * Set by clickRefresh and consumed by the next getNextPageData, which adds one extra path
		 * node to that single request.
		 */
		private boolean clickRefreshed = false;
		private String mPath;

		public HistoryAppAdapter(MarketBaseActivity activity,
				List<AppInfo> items, ListView listView, String path) {
			super(activity, items, listView);
			addVersionLabel(items);
			this.mPath = path;
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo info) {
			return info.getMinSystemVersion();
		}

		protected CharSequence getCenterText(int position, AppInfo info) {
			// Falls back to the version prefix plus the version name when no label exists. For
			// example, a one-item list gets no labels from addVersionLabel, so position 0 lands
			// here.
			if (position < mVersionLabels.size()) {
				return mVersionLabels.get(position);
			}
			return getActivity().getThemeString(R.string.version) + info.getAppVersionName();
		}

		@Override
		protected ImageItem getHolder(int position, ImageItem convertView) {
			// Out-of-range positions yield null. A recycled HistoryAppInfoHolder is rebound to the
			// new item; only a newly created holder registers this adapter as its operation-click
			// listener.
			if (position < 0 || position >= mItems.size()) {
				return null;
			}
			AppInfo info = mItems.get(position);
			HistoryAppInfoHolder holder = null;
			if (convertView instanceof HistoryAppInfoHolder) {
				holder = (HistoryAppInfoHolder) convertView;
				holder.setData(info);
			} else {
				holder = new HistoryAppInfoHolder(getActivity(), this, info);
				holder.setOnOperationClickListener(this);
			}
			holder.setPosition(position);
			setupHolder(position, holder, info);
			return holder;
		}
		
		private void setupHolder(int position, HistoryAppInfoHolder holder,
				AppInfo info) {
			holder.setTitleText(getTitleText(position, info));
			holder.setOnExpandMenuStateListener(this);
			
			// A null text skips the setter, so the holder keeps whatever it showed before.
			CharSequence tmp = getCenterText(position, info);
			if (tmp != null) {
				holder.setBottomText(tmp);
			}
			
			tmp = getCenterInfoText(position, info);
			if (tmp != null) {
				holder.setCenterLeftText(tmp);
			}
			
			holder.setCenterMidText(StringFormatUtils.formatFileSize(info.getAppSize()));
			holder.setUpdateDateText(getActivity().getString(R.string.app_update_at, getUpdateDate(position, info)));
			
			holder.setTxtDescription();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view == null) {
				return;
			}
			Object tag = view.getTag();
			// Only rows tagged with a HistoryAppInfoHolder react. A click toggles the row's
			// expanded view and records a HISTORY_LIST_CLICK count.
			if (!(tag instanceof HistoryAppInfoHolder)) {
				return;
			}
			
			HistoryAppInfoHolder holder = (HistoryAppInfoHolder) tag;
			
			holder.changeExpandView();
			
			BehaviorAnalyze.getInstance(getActivity()).set("HISTORY_LIST_CLICK", 1);
		}
		
		@Override
		public void onOperationClick(BaseAppItemHolder<?> view) {
			if (!(view instanceof HistoryAppInfoHolder)) {
				return;
			}
			
			HistoryAppInfoHolder holder = (HistoryAppInfoHolder) view;
			AppInfo info = holder.getData();
			
			// state 5: an upgrade is available
			if (holder.getState() != 5) {
				super.onOperationClick(view);
				return;
			}
			
			// With state 5, getOperatorClickNode below returns 0, because only states 0 and 8 map
			// to nodes; that 0 is what gets appended on the download branch.
			if (AppManager.getInstance(getActivity()).checkIsIgnoreAppVersion(info)) {
				getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
			} else {
				PathAnalysis.append(getOperatorClickNode(holder.getState()));
				info.setSrcPosition(view.getPosition());
				getDownloadManager().checkAndDownload(getActivity(), info, null, null, false,
						true);
			}
		}
		
		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> appInfos,
				List<BannerInfo> banners, int start, int pageSize) {
			// Builds a request for pageSize entries starting at start, writing results into
			// appInfos; the caller receives the configured protocol.
			HistoryListProtocol protocol = new HistoryListProtocol(getActivity(), DetailHistoryView.this.getAppInfo());
			protocol.setInput(DetailHistoryView.this.getAppInfo().getAid(), start, pageSize);
			if (clickRefreshed) {
				protocol.setPath(mPath + ",18022403");
				clickRefreshed = false;
			} else {
				protocol.setPath(mPath);
			}
			protocol.setOutput(appInfos);

			return protocol;
		}
		
		@Override
		protected void clickRefresh() {
			clickRefreshed = true;
			super.clickRefresh();
		}
		
		@Override
		protected int appendData(List<? extends AppInfo> appInfos) {
			// Labels are rebuilt over the whole data list, not just the new page, because each
			// label depends on its neighbour and a run of equal versions can cross a page
			// boundary.
			int ret = super.appendData(appInfos);
			addVersionLabel(this.getData());
			return ret;
		}
		
		private void addVersionLabel(List<? extends AppInfo> items) {
			if (items == null || items.size() == 0) {
				return;
			}
			
			if (mVersionLabels == null) {
				return;
			}
			mVersionLabels.clear();
			AppInfo preInfo = null;
			String versionStr = getActivity().getThemeString(R.string.version);
			boolean isIgnore = false;
			int length = items.size();
			// Each pass labels item i-1 by comparing it with item i. Equal version names add the
			// version code; the row after a run of equal names also gets a code. For example,
			// names A,A,B,C give A_code, A_code, B, C. For A,A,B the flag stays set at the last
			// index, so B also becomes B_code.
			for (int i = 1; i < length; i++) {
				if (preInfo == null) {
					preInfo = items.get(i - 1);
				}
				AppInfo info = items.get(i);
				if (preInfo.getAppVersionName().equals(info.getAppVersionName())) {
					mVersionLabels.add(versionStr + preInfo.getAppVersionName() + "_" + preInfo.getAppVersionCode());
					isIgnore = true;
				} else if (isIgnore) {
					mVersionLabels.add(versionStr + preInfo.getAppVersionName() + "_" + preInfo.getAppVersionCode());
					if (i != length - 1) {
						isIgnore = false;
					}
				} else {
					mVersionLabels.add(versionStr + preInfo.getAppVersionName());
					isIgnore = false;
				}
				preInfo = info;
			}
			
			// Labels the last item, which the loop never labels, so for two or more items the
			// label count equals the item count.
			if (items.size() > 1) {
				if (isIgnore) {
					mVersionLabels.add(versionStr + preInfo.getAppVersionName() + "_" + preInfo.getAppVersionCode());
				} else {
					mVersionLabels.add(versionStr + preInfo.getAppVersionName());
				}
			}
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public void onShow(IconItemHolder<?> holder) {
			if (!(holder instanceof HistoryAppInfoHolder)) {
				return;
			}
			
			HistoryAppInfoHolder historyHolder = (HistoryAppInfoHolder) holder;
			// autoScrollList receives the previously recorded package before it is overwritten
			// with this row's package and version.
			historyHolder.autoScrollList(mShowOptionMenuPkg);
			this.mShowOptionMenuPkg = historyHolder.getData().getPackageName();
			mShowOptionMenuVersion = historyHolder.getData().getAppVersionName();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onHide(IconItemHolder<?> holder) {
			if (!(holder instanceof HistoryAppInfoHolder)) {
				return;
			}
			
			HistoryAppInfoHolder historyHolder = (HistoryAppInfoHolder) holder;
			// The state is cleared only when both package and version match the recorded row, so
			// hiding another version's row leaves the open-menu record in place.
			if (this.mShowOptionMenuPkg != null && historyHolder.getData().getPackageName().equals(mShowOptionMenuPkg)) {
				if (mShowOptionMenuVersion != null &&
						historyHolder.getData().getAppVersionName().equals(mShowOptionMenuVersion)) {
					this.mShowOptionMenuPkg = null;
					mShowOptionMenuVersion = null;
				}
			}
		}

		@Override
		public boolean isItemDuplicate(AppInfo a, AppInfo b) {
			// Rows count as duplicates by aid alone, whatever their versions.
			return a.getAid() == b.getAid();
		}

		@Override
		protected Float getRating(int position, AppInfo info) {
			return null;
		}

		@Override
		protected boolean downloadRecomEnabled() {
			return false;
		}

		@Override
		protected int getOperatorClickNode(int state) {
			// Only states 0 and 8 have nodes; every other state yields 0.
			int cNode = 0;
			switch (state) {
			case 0:
				cNode = 18022401;
				break;
			case 8:
				cNode = 18022402;
				break;
			default:
				break;
			}
			return cNode;
		}
	}

	@Override
	public int getDetailUiNode() {
		// Fixed UI node for this tab; the adapter's click nodes are 18022401 to 18022403.
		return 18022400;
	}

	@Override
	public int getDetailOpNode() {
		return 17825795;
	}
}
