/*
 * Abstract app list adapter that adds a header slot at position 0, holding the supplied header
 * view, while the ads policy reports ads showing. In that state getDataCount and getHeaderCount
 * grow by one, getItem and getDataViewType read the superclass at position minus one, and clicks
 * on position 0 are dropped. When ads are not showing, those calls go straight to the superclass.
 * It also merges incoming banners without duplicates and shifts the banner offset as banners
 * arrive. Once loading completes, it moves early banners behind the loaded items and switches to
 * fixed page size and prefetch values.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HeaderAppListAdapter extends ResettableCard {

	private View headerView = null;
	/**
	 * Returned as the item for the header slot at position 0.
	 */
	private List<AppDownloadInfo> cards = new ArrayList<AppDownloadInfo>(3);
	private AdsPanel headerPolicy;

	public HeaderAppListAdapter(MarketBaseActivity activity, List<AppListInfo> items,
			List<AppBaseInfo2> banners, ListView listView, AdsPanel policy, PageGroup group,
			boolean exclude, int filterSize, int remain, boolean more) {
		super(activity, items, banners, listView, group, null, more, remain, exclude, filterSize);
		headerPolicy = policy;
	}

	@Override
	protected boolean isRepositionOnEmptyPage() {
		return true;
	}

	@Override
	protected boolean isPageFull(int pageIndex, int pageSize) {
		// getReservedCount is fixed at 0 here, so this defers to the superclass whenever the
		// filter count is zero or more, and reports a full page only for a negative filter count.
		if (getReservedCount() <= getFilterCount()) {
			return super.isPageFull(pageIndex, pageSize);
		}
		return true;
	}

	@Override
	protected int getLoadedCount() {

		Logger.e("loaded:" + super.getLoadedCount() + "==filter:" + filteredCount);
		// Until loading completes, the filtered count is added to the superclass count. For
		// example, 30 loaded plus 5 filtered reports 35 before completion and 30 after.
		if (isLoadingComplete()) {
			return super.getLoadedCount();
		}
		return super.getLoadedCount() + filteredCount;
	}

	@Override
	protected void onRetryClick() {
		super.onRetryClick();
	}

	@Override
	protected CharSequence getStatusText(int action, AppInfo info) {
		return AppManager.getStatusText(getActivity4(), info.getAppId(), info.getOfficialIconUrl(),
				info.getPackageName(), info.getVersionCode());
	}

	@Override
	public int getPageSize() {
		// After loading completes, the page size is fixed at 20 and the prefetch offset at 5.
		return isLoadingComplete() ? 20 : super.getPageSize();
	}

	@Override
	public int getPrefetchOffset() {
		return isLoadingComplete() ? 5 : super.getPrefetchOffset();
	}

	@Override
	protected void updateItemsAndBanners(List<? extends AppListInfo> items,
			List<AppBaseInfo2> newBanner) {
		super.updateItemsAndBanners(items, newBanner);
	}

	public void setHeaderView(final View view) {
		// Compares the calling thread with the activity's thread id. On that thread the view is
		// set and the list refreshed at once; from any other thread both steps are posted through
		// the activity's post2.
		if (getActivity4().getThreadId() == android.os.Process.myTid()) {
			this.headerView = view;
			notifyDataSetChanged();
		} else {
			getActivity4().post2(new Runnable() {

				@Override
				public void run() {
					HeaderAppListAdapter.this.headerView = view;
					HeaderAppListAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public Object getItem(int position) {
		if (!headerPolicy.isAdsShowing()) {
			return super.getItem(position);
		}
		if (position == 0) {
			return cards;
		} else {
			return super.getItem(position - 1);
		}
	}

	@Override
	protected void appendBanners(List<AppBaseInfo2> list, int position, boolean refresh) {
		if (list == null) {
			return;
		}
		// An empty list adds nothing but still re-applies the current banners at this position.
		if (list.size() <= 0) {
			applyBanners(bannerList, position, false);
			return;
		}
		if (bannerList == null) {
			bannerList = new CopyOnWriteArrayList<>();
		}
		int size = bannerList.size();
		for (AppBaseInfo2 banner : list) {
			// contains relies on AppBaseInfo2 equality, so a banner equal to one already held is
			// skipped.
			if (!bannerList.contains(banner)) {
				bannerList.add(banner);
			}
		}
		getBannerPanel().setBanners(bannerList);
		int added = bannerList.size() - size;
		// The offset grows by the number of banners actually added. For example, 3 held plus 4
		// incoming with one duplicate adds 3, moving an offset of 2 to 5. A refresh call, a fixed
		// banner position or a non-zero filter count leaves the offset alone.
		if (!refresh && !isBannerPositionFixed() && getFilterCount() == 0) {
			setBannerOffset(getBannerOffset() + added);
		}
		applyBanners(bannerList, position, false);
	}

	@Override
	protected void applyBanners(List<AppBaseInfo2> list, int position, boolean refresh) {
		super.applyBanners(list, position, refresh);
	}

	// Once all cards are loaded, moves the banners before the offset behind the loaded items.
	@Override
	protected boolean relocateBanners(List<AppBaseInfo2> list, int position, int addedCount) {
		if (list != null && position >= 0 && position < list.size()) {
			Logger.e("isCardOver: " + isLoadingComplete() + ", itemAddCnt: " + addedCount + ", pos: " + position);
			if (isLoadingComplete() && getBannerOffset() > 0 && addedCount < 4 && position < getBannerOffset()) {
				List<AppBaseInfo2> moved = list.subList(position, getBannerOffset());
				// The moved banners get consecutive positions starting at itemList.size() + offset
				// + 1 - moved count. For example, 10 items, offset 3 and position 1 move two
				// banners to positions 12 and 13.
				int index = itemList.size() + getBannerOffset();
				for (AppBaseInfo2 banner : moved) {
					index++;
					banner.setPosition(index - moved.size());
				}
				super.applyBanners(list, addedCount, true);
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		if (!headerPolicy.isAdsShowing()) {
			return super.getItemId(position);
		}
		if (position == 0) {
			return 0;
		}
		// With ads showing, position 0 gets id 0, and the last data position (one earlier when a
		// header view is set) uses its own position as its id.
		if (position == getDataCount() - (headerView != null ? 1 : 0)) {
			return position;
		}
		return super.getItemId(position);
	}

	@Override
	public boolean isSameItem(AppListInfo first, AppListInfo second) {
		boolean res = super.isSameItem(first, second);
		// When two items match and the first is not valid, the offset is moved to the last
		// position of the total count.
		if (res && !AppListInfo.isValid(first)) {
			setOffset(getTotalCount() - 1);
		}
		return res;
	}

	@Override
	public int getDataCount() {
		if (!headerPolicy.isAdsShowing()) {
			return super.getDataCount();
		}
		return super.getDataCount() + 1;
	}

	@Override
	protected int getReservedCount() {
		return 0;
	}

	@Override
	protected int isReady() {
		int superComponentCount = 1;
		return super.isReady() + superComponentCount;
	}

	@Override
	public int getBannerSpan(int position, int type) {
		switch (type) {
		case 0:
			return 1114123;
		case 1:
			return 1114124;
		case 2:
			return 1114125;
		case 3:
			return 1114126;
		case 4:
			return 1114127;
		default:
			return super.getBannerSpan(position, type);
		}
	}

	@Override
	protected int getDataViewType(int position) {
		if (!headerPolicy.isAdsShowing()) {
			return super.getDataViewType(position);
		}
		if (position == 0) {
			return 40;
		} else {
			return super.getDataViewType(position - 1);
		}
	}

	@Override
	protected CharSequence getSizeLabel(int action, AppInfo info) {
		return info.getSizeText() + getActivity4().getThemeString(2131558935);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		if (!headerPolicy.isAdsShowing()) {
			return super.getDataView(position, convertView, parent);
		}
		if (position == 0) {
			// The header slot takes the list's measured width and the policy's total height, with
			// its padding cleared. The policy's flipper is stopped each time this view is handed
			// out.
			int height = headerPolicy.getTotalHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(getListView()
					.getMeasuredWidth(), height);
			headerView.setLayoutParams(params);
			headerView.setPadding(0, 0, 0, 0);
			headerPolicy.stopFlipper();
			return headerView;
		}
		return super.getDataView(position, convertView, parent);
	}

	@Override
	protected int getHeaderCount() {
		if (!headerPolicy.isAdsShowing()) {
			return super.getHeaderCount();
		}
		return super.getHeaderCount() + 1;
	}

	@Override
	protected void applyItems(List<? extends AppListInfo> list) {
		super.applyItems(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!headerPolicy.isAdsShowing()) {
			super.onItemClick(parent, view, position, id);
		} else if (position != 0) {
			super.onItemClick(parent, view, position, id);
		}
	}

	@Override
	protected int getHeaderLayout() {
		return 1114113;
	}

	@Override
	protected int getLoadingType(int action) {
		switch (action) {
		case 0:
			return 1114114;
		case 5:
			return 1114115;
		case 8:
			return 1114116;
		}
		return 0;
	}
}
