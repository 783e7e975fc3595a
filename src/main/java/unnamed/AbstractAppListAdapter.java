/*
 * Wraps a feature list so that, while the ads panel is showing, an extra row at adapter position 0
 * holds the ads header view and every other data position is shifted down by one before it reaches
 * the superclass. Items and view types are memoised per position in two sparse caches. applyItems
 * and applyBanners clear those caches, because both change what each position maps to.
 * Recommendation states loaded for banners are kept by label key and written back onto banners
 * when a new banner list arrives, so they survive reloads.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAppListAdapter extends FeatureListAdapter2 {

    /**
     * Returned as the item at position 0 while ads are showing; starts empty with capacity 3.
     */
    private List<AppDownloadInfo> headerItems = new ArrayList<AppDownloadInfo>(
            3);

    /**
     * Recommendation states keyed by banner label key; filled by onListLoaded and read by
     * restoreItemStates.
     */
    private Map<String, DownloadRecommInfo> savedItemStates = new HashMap<String, DownloadRecommInfo>();

    /**
     * Must be set through setHeaderView before getDataView renders position 0 with ads showing,
     * because that row returns it directly; whether it is null also shifts getItemId's
     * last-position check.
     */
    private View headerView = null;

    private AdsPanel adsPanel;

    public AbstractAppListAdapter(MarketBaseActivity activity,
            List<AppInfo> list, List<AppBaseInfo2> banners,
            ListView listView, AdsPanel adsPanel, PageGroup mainPage,
            int initalAction) {
        super(activity, list, banners, listView, mainPage, initalAction);
        this.adsPanel = adsPanel;
        // Both caches start empty, so the first getItem and getDataViewType calls resolve through
        // the superclass.
        itemTypeCache.clear();
        itemCache.clear();
    }

    @Override
    protected CharSequence buildItemLabel(int position, AppInfo apkInfo) {
        return AppManager.formatTimeLabel(getActivity(),
                apkInfo.getFavoritesTime(), apkInfo.getAid(),
                apkInfo.getPackageName(), apkInfo.getDescription());
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * Columns 0 to 4 get fixed span values; any other column falls back to the superclass.
     */
    @Override
    public int getBannerSpan(int columnIndex, int itemIndex) {
        switch (columnIndex) {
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
            return super.getBannerSpan(columnIndex, itemIndex);
        }
    }

    /**
     * Assigns the header and notifies observers directly when called on the activity's thread,
     * otherwise by posting a Runnable through the activity that does the same.
     */
    public void setHeaderView(final View view) {

        if (getActivity().getThreadId() == android.os.Process.myTid()) {

            this.headerView = view;
            notifyDataSetChanged();

        } else {
            getActivity().post2(new Runnable() {
                @Override
                public void run() {

                    headerView = view;
                    notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * Position-to-item memo filled on the first getItem call; a null item reads back as a miss and
     * is resolved again next time.
     */
    private SparseArray<Object> itemCache = new SparseArray<Object>();

    /**
     * Position-to-view-type memo; -1 marks a miss.
     */
    private SparseIntArray itemTypeCache = new SparseIntArray();

    /**
     * Renumbers banners whose target position (appId) lies past the current items so they follow
     * the list consecutively. index starts at the item count and rises by one for each banner
     * already within range. Example: 10 items and banner ids 5, 20, 30: 5 is in range (index 11),
     * 20 and 30 exceed 11, newIndex = 10 + 3 - 2 = 11, so they become 11 and 12. Null entries are
     * skipped but still counted in list.size().
     */
    @Override
    protected void refreshBannerPositions(List<AppBaseInfo2> list,
            int offset, boolean append) {
        if (list == null) {
            return;
        }
        final int lastPosition = items == null ? 0 : items.size();
        int index = lastPosition;
        List<AppBaseInfo2> appended = new ArrayList<AppBaseInfo2>();
        for (final AppBaseInfo2 info : list) {
            if (info == null) {
                continue;
            }
            if (info.getAppId() > index) {
                appended.add(info);
            } else {
                index++;
            }
        }
        int newIndex = lastPosition + list.size() - appended.size();
        for (final AppBaseInfo2 info : appended) {
            info.setAppId(newIndex);
            newIndex++;
        }
    }

    /**
     * Acts only when the position's item is already cached as a banner with the same label key; it
     * then copies the new banner type and recomputes that position's cached view type without
     * clearing the other caches.
     */
    public void updateBannerItem(int position, AppBaseInfo2 appInfo) {
        Object obj = itemCache.get(position);
        if (obj instanceof SingleColumnsBanner) {
            SingleColumnsBanner banner = (SingleColumnsBanner) obj;
            if (banner.getLabelKey().equals(appInfo.getLabelKey())) {
                banner.setBannerType(appInfo.getVersionCode());
                itemTypeCache.put(position,
                        resolveBannerType(appInfo));
            }
        }
    }

    @Override
    public void onListLoaded(int position, long itemId,
            DownloadRecommInfo state) {
        Object mixData = getItem(position);

        if (mixData instanceof SingleColumnsBanner) {
            SingleColumnsBanner banner = (SingleColumnsBanner) mixData;
            // Only banners with version code 34 take a recommendation state; storing it by label
            // key lets restoreItemStates reattach it after the banners reload.
            if (banner.getVersionCode() == 34) {
                banner.getAppInfo().setRecommendInfo(state);
                savedItemStates.put(banner.getLabelKey(), state);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        Object item = itemCache.get(position);
        if (item != null) {
            return item;
        }
        item = getRawItem(position);
        itemCache.append(position, item);
        return item;
    }

    /**
     * Position 0 is the ads header row only while ads are showing; otherwise positions pass
     * through unchanged.
     */
    private Object getRawItem(int position) {

        if (!adsPanel.isAdsShowing()) {
            return super.getItem(position);
        }

        if (position == 0) {

            return headerItems;

        } else {
            return super.getItem(position - 1);

        }
    }

    @Override
    public long getItemId(int position) {

        if (!adsPanel.isAdsShowing()) {
            return super.getItemId(position);
        }

        if (position == 0) {
            return 0;
        } else if (position == getDataCount()
                - (headerView == null ? 0 : 1)) {
            return position;
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getDataCount() {

        if (!adsPanel.isAdsShowing()) {
            return super.getDataCount();
        }

        return super.getDataCount() + 1;
    }

    @Override
    protected int getHeaderCount() {

        // Adds one header on top of the superclass count whether or not ads are showing.
        return super.getHeaderCount() + 1;
    }

    @Override
    protected int getDataViewType(int position) {
        // Because -1 is the miss marker, a real type of -1 would be resolved again on every call.
        int type = itemTypeCache.get(position, -1);
        if (type != -1) {
            return type;
        }
        type = resolveItemType(position);
        itemTypeCache.append(position, type);
        return type;
    }

    private int resolveItemType(int position) {
        if (!adsPanel.isAdsShowing()) {

            return super.getDataViewType(position);
        }
        if (position == 0) {

            return 43;

        } else {

            return super.getDataViewType(position - 1);
        }
    }

    @Override
    protected CharSequence getItemDescription(int position, AppInfo item) {
        return item.getAppName()
                + getActivity().getThemeString(2131558935);
    }

    /**
     * The header row is sized to the list's measured width and the ads panel's total height, with
     * no padding; headerView must be non-null here.
     */
    @Override
    protected View getDataView(int position, View dataView,
            ViewGroup parent) {
        if (!adsPanel.isAdsShowing()) {

            return super.getDataView(position, dataView, parent);
        }
        if (position == 0) {
            final int totalHeight = adsPanel.getTotalHeight();

            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(getListView()
                    .getMeasuredWidth(), totalHeight);
            headerView.setLayoutParams(params);
            headerView.setPadding(0, 0, 0, 0);

            return headerView;

        } else {
            return super.getDataView(position, dataView, parent);
        }
    }

    @Override
    protected int getFooterCount() {
        if (!adsPanel.isAdsShowing()) {

            return super.getFooterCount();
        }

        return super.getFooterCount() + 1;
    }

    @Override
    protected void applyItems(List<? extends AppInfo> items) {
        // Caches are cleared before the superclass applies the new items, since old entries would
        // map positions to the previous items; banner positions are then recomputed against the
        // new item count.
        itemTypeCache.clear();
        itemCache.clear();
        super.applyItems(items);
        refreshBannerPositions(getBannerItems(), 0, false);
    }

    @Override
    protected void applyBanners(List<AppBaseInfo2> list, int status,
            boolean itemsEmpty) {
        itemTypeCache.clear();
        itemCache.clear();
        // Saved states are restored before the superclass sees the list, so restored banner types
        // take part in its processing.
        restoreItemStates(list);
        super.applyBanners(list, status, itemsEmpty);
    }

    /**
     * 从维护在adapter中的itemStates2恢复推荐位应用的推荐信息
     */
    public void restoreItemStates(List<AppBaseInfo2> list) {
        if (savedItemStates == null || savedItemStates.size() == 0) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        // Banners with version code 26 or 29 and a review count other than 2 that have a saved
        // state become type 34 and get that state back. The cast assumes such items are
        // SingleColumnsBanner instances; any other class would throw ClassCastException.
        for (AppBaseInfo2 item : list) {
            if (item.getVersionCode() == 26
                    || item.getVersionCode() == 29) {
                SingleColumnsBanner scb = (SingleColumnsBanner) item;
                if (scb.getReviewCount() != 2) {
                    if (savedItemStates.get(scb.getLabelKey()) != null) {
                        scb.setBannerType(34);
                        scb.getAppInfo().setRecommendInfo(
                                savedItemStates.get(scb.getLabelKey()));
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long l) {

        // With ads showing, clicks on the header row are dropped; other positions go to the
        // superclass unshifted.
        if (!adsPanel.isAdsShowing()) {

            super.onItemClick(adapterView, view, position, l);

        } else if (position != 0) {

            super.onItemClick(adapterView, view, position, l);
        }
    }

    /**
     * Banner types 0, 5 and 8 map to their own view types; any other maps to 0.
     */
    @Override
    protected int getBannerViewType(int bannerType) {
        switch (bannerType) {
        case 0:
            return 1114114;
        case 5:
            return 1114115;
        case 8:
            return 1114116;
        default:
            return 0;
        }
    }

    @Override
    protected int getHeaderViewType() {
        return 1114113;
    }

}
