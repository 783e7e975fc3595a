/*
 * Shows recommended apps below three invisible placeholder rows, each app drawn by a
 * UserDownOtherHolder with download and install controls. Every holder built or rebound in getView
 * is stored in a map keyed by app id. Download, install, package and update callbacks look holders
 * up there and refresh them through posts to the activity, without rebuilding the list. Callbacks
 * arrive only between startObserveAppState and stopObserveAppState, and setData hands its work to
 * the UI thread.
 */
package com.priravan.market.ui.adapter;

import android.content.pm.PackageInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.ralrenex.market.R;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.UserDownOtherHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailRecommendChildAdapter extends BaseAdapter implements DownloadManager.DownloadObserver,
DownloadManager.InstallObserver, AppManager.PackageObserver, AppManager.AppUpdateObserver, AppManager.DeltaUpdateObserver {

	/**
	 * Copy of the caller's list; for type 3 it is replaced by a view of its first three elements.
	 */
	private List<AppInfo> dataList = new ArrayList<AppInfo>();
	private MarketBaseActivity mActivity;
	/**
	 * Picks the click node for holder states 0 and 5, with separate values for 1, 2 and any other
	 * type; type 3 also caps the list at three apps.
	 */
	private int type;
	private static final int TYPE_VIEW_GONE = 0;
	private static final int TYPE_VIEW_ITEM = 1;
	/**
	 * Set by stopObserveAppState so that the next start refreshes the list once.
	 */
	private boolean mObserveStopped=false;
	public DetailRecommendChildAdapter(List<AppInfo> data, MarketBaseActivity activity, int type) {
		if (data != null) {
			dataList.addAll(data);
			if(type == 3 && dataList.size() > 3){
				// 类型3只保留前3条数据
				dataList = dataList.subList(0,3);
			}
		}
		mActivity = activity;
		this.type = type;
		mDownloadMgr = DownloadManager.getInstance(activity);
		mAppMgr = AppManager.getInstance(activity);
		if (mUserDownOtherHolderCache == null) {
			mUserDownOtherHolderCache = Collections.synchronizedMap(new HashMap<Long, UserDownOtherHolder>());
		}

	}

	public void startObserveAppState() {
		if (mObserveStopped) {
			// Redraws once after a stop, because changes made during the pause were not delivered
			// to the cached holders.
			mActivity.refreshAdapterViewSafe(this);
			mObserveStopped = false;
		}
		mDownloadMgr.registerDownloadObserver(this);
		mDownloadMgr.registerInstallObserver(this);
		mAppMgr.registerPackageObserver(this);
		mAppMgr.registerDeltaUpdateObserver(this);
		mAppMgr.registerAppUpdateObserver(this);
	}

	public void stopObserveAppState() {
		mDownloadMgr.unregisterDownloadObserver(this);
		mDownloadMgr.unregisterInstallObserver(this);
		mAppMgr.unregisterPackageObserver(this);
		mAppMgr.unregisterDeltaUpdateObserver(this);
		mAppMgr.unregisterAppUpdateObserver(this);
		mObserveStopped = true;
	}

	/**
	 * A null list leaves the current rows as they are; otherwise the contents are replaced,
	 * trimmed for type 3, and the list view is refreshed.
	 */
	private void setDataInner(List<? extends AppInfo> data) {
		if (data == null)
			return;
		dataList.clear();
		dataList.addAll(data);
		// 类型3只保留前3条数据
		if(type == 3 && dataList.size()>3){
			dataList = dataList.subList(0,3);
		}
		mActivity.refreshAdapterViewSafe(this);
	}

	public final void setData(final List<? extends AppInfo> data) {
		// Compares the current thread id with the activity's UI thread id; off that thread the
		// update is posted, so the list changes only on the UI thread.
		if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
			setDataInner(data);
		} else {
			mActivity.post(new Runnable() {
				@Override
				public void run() {
					setDataInner(data);
				}

			});
		}
	}

	@Override
	public int getCount() {
		// Three leading placeholders precede the apps, so two apps give a count of 5.
		return dataList.size()+3;
	}

	@Override
	public Object getItem(int position) {
		// Placeholders have no item; position 3 maps to dataList index 0.
		if (position == 0 || position == 1 || position == 2)
			return null;
		return dataList.get(position-3);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		if (position == 0 || position == 1 || position == 2)
			return TYPE_VIEW_GONE;

		return TYPE_VIEW_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams params  = null;
		View view;
		if (getItemViewType(position) != TYPE_VIEW_GONE) {
			AppInfo data =(AppInfo) getItem(position);
			UserDownOtherHolder holder = null;
			if (convertView == null) {
				// A new row uses an anonymous holder subclass that overrides the click node and
				// the app name width; its root view is tagged with the holder so a recycled view
				// can be rebound below.
				holder = new UserDownOtherHolder(mActivity, data, 1, null,this) {

					@Override
					protected int getOperationClickNode(int state) {
						int node = super.getOperationClickNode(state);
						switch (state) {
						case 0:
							node = DetailRecommendChildAdapter.this.type == 1 ? 18939909
									: (DetailRecommendChildAdapter.this.type == 2 ? 18939911 : 18939913);
							break;

						case 5:
							node = DetailRecommendChildAdapter.this.type == 1 ? 18939910
									: (DetailRecommendChildAdapter.this.type == 2 ? 18939912 : 18939914);
							break;
						}
						return node;
					}

					@Override
					protected int getAppNameWidth() {
						return this.getActivity().getDimensionPixel(
								R.dimen.detail_user_other_download_appname_width);
					}

				};
				holder.getRootView().setTag(holder);
				holder.refreshState(null);

			} else {
				// Recycled views here are app rows because placeholders use a separate view type,
				// so the tag holds a UserDownOtherHolder.
				holder = (UserDownOtherHolder) convertView.getTag();
				holder.setData(data);
			}
			// The recorded position includes the three placeholders, so the first app gets 3.
			data.setSrcPosition(position);
			holder.setPosition(position);
			holder.setAppNameColor(mActivity.getThemeColor(R.color.item_title));
			holder.setAppNameSize(TypedValue.COMPLEX_UNIT_PX,
					mActivity.getDimensionPixel(R.dimen.text_size_16_pt));
			holder.setAppNameText(data.getAppName());
			
			holder.loadImages();
			view = holder.getRootView();
			// Positions 6 to 11, that is dataList indexes 3 to 8, get a 10 dp top padding; every
			// other row gets none, which also resets padding left on a recycled view.
			if (position > 5 && position < 12) {
				view.setPadding(0, mActivity.dip2px(10), 0, 0);
			} else {
				view.setPadding(0, 0, 0, 0);
			}

			// Registers the holder under the app id so observer callbacks can reach it; a later
			// row with the same id replaces the entry.
			mUserDownOtherHolderCache.put(data.getAid(), holder);
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
		}else{
			// Placeholder rows reuse the recycled view or a new GONE view and get 0 by 0 layout
			// params, so they take no space.
			view = convertView;
			if(view == null){
				view = new View(mActivity);
				view.setVisibility(View.GONE);
			}
			params = new AbsListView.LayoutParams(0, 0);
			view.setLayoutParams(params);
			return view;
		}

		
		view.setLayoutParams(params);
		return view;

	}

	// ////////////////////////刷新appitem区域/////////////////////////////////////
	private Map<Long, UserDownOtherHolder> mUserDownOtherHolderCache;

	private DownloadManager mDownloadMgr;

	private AppManager mAppMgr;

	private void refreshAppItemState(long aid) {
		refreshAppItemState(aid, null);
	}

	/**
	 * Walks a copy of the key set and posts refreshState for the holder under the matching id.
	 * Since keys are unique, at most one row is refreshed, and an empty or missing cache does
	 * nothing.
	 */
	private void refreshAppItemState(long aid, Integer state) {
		if (null == mUserDownOtherHolderCache
				|| mUserDownOtherHolderCache.size() == 0) {

		} else {
			if (mUserDownOtherHolderCache != null) {

				Set<Long> keySet = mUserDownOtherHolderCache.keySet();
				for (final Long key : new ArrayList<Long>(keySet)) {
					long cachedAid = key;
					final UserDownOtherHolder holder = mUserDownOtherHolderCache
							.get(cachedAid);
					if (cachedAid == aid && holder != null) {
						mActivity.post(new Runnable() {
							@Override
							public void run() {
								holder.refreshState(null);
							}
						});
					}

				}
			}
		}

	}

	/**
	 * Posts one runnable that calls refreshStateEnforce on every cached holder; the empty check
	 * happens before posting.
	 */
	private void refreshAllAppState() {
		if (mUserDownOtherHolderCache == null
				|| mUserDownOtherHolderCache.size() == 0) {
			return;
		}

		mActivity.post(new Runnable() {
			@Override
			public void run() {
				Set<Long> keySet = mUserDownOtherHolderCache.keySet();
				for (Long key : keySet) {
					long cachedAid = key;
					mUserDownOtherHolderCache.get(cachedAid).refreshStateEnforce(null);
				}
			}
		});

	}

	/**
	 * Refreshes the first cached holder whose app has this package name and stops there.
	 */
	private void refreshAppItemState(String pkgName) {
		if (mUserDownOtherHolderCache == null
				|| mUserDownOtherHolderCache.size() == 0) {
			return;
		}
		mActivity.post(new Runnable() {
			@Override
			public void run() {
				Set<Long> keySet = mUserDownOtherHolderCache.keySet();
				for (Long key : keySet) {
					long cachedAid = key;
					UserDownOtherHolder holder = mUserDownOtherHolderCache
							.get(cachedAid);
					if (holder.getData().getPackageName().equals(pkgName)) {
						holder.refreshState(null);
						break;
					}

				}
			}
		});
	}

	/**
	 * Update-check results, like delta-update changes below, can affect any row, so both redraw
	 * every cached holder.
	 */
	@Override
	public void onAppUpdateChecked(int updateCount, int totalCount, String pkgName, boolean availble) {
		refreshAllAppState();
	}

	@Override
	public void onPackageAdded(PackageInfo info, boolean isReplace) {
		if (info.packageName != null) {
			refreshAppItemState(info.packageName);
		}
	}

	@Override
	public void onPackageRemoved(String pkgName, boolean isReplace) {
		if (pkgName != null) {
			refreshAppItemState(pkgName);
		}
	}

	@Override
	public void onInstallStart(long aid) {
		refreshAppItemState(aid);
	}

	@Override
	public void onInstallEnd(long aid, boolean isSuccess) {
		refreshAppItemState(aid);
	}

	@Override
	public void onInstallCancel(long aid) {
		refreshAppItemState(aid);
	}

	@Override
	public void onDownloadCreated(DownloadInfo info) {
		refreshAppItemState(info.getAid());
	}

	@Override
	public void onDownloadStateChanged(long[] aids, int curState, int curFailedReason) {
		for (long aid : aids) {
			refreshAppItemState(aid, curState);
		}
	}

	@Override
	public void onInformingUpdateCountChanged(int count) {

	}

	@Override
	public void onDownloadProgressed(long aid, long downSize, long totalSize) {
		refreshAppItemState(aid);
	}

	@Override
	public void onDownloadDeleted(long[] aids) {
		// Only the first id in the array is used to pick a row to refresh.
		if (aids != null && aids.length > 0) {
			refreshAppItemState(aids[0]);
		}
	}

	@Override
	public void onDeltaUpdatableChange(boolean deltaUpdatable) {
		refreshAllAppState();
	}

}
