/*
 * Drives a home-feed list adapter that places up to three sections ahead of the inherited paged
 * list: an optional ads header row, the items gathered by pull-to-refresh followed by a divider
 * row, and the banners set through setSemBanners. getItem, getDataViewType and getDataCount all
 * apply the same position offsets. Results are memoised per position in itemCache and
 * positionTypeCache, and updateItems, applyItems, applyBanners and the constructor clear those
 * caches. Paging runs in two phases. HomeFeaturedRequest is used until a short or empty response
 * switches secondPhase on, and from then on AppListRequest is used with the loaded count restarted
 * at zero. The class also forwards follow, forum and count events to refreshed LaunchItemInfo
 * entries, and it reports the deepest item the list comes to rest on.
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
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;

public class HomeFeaturedAdapter extends FeatureListAdapter3 {
    /**
     * Last app resolved by onPositionIdle. It is not cleared between calls.
     */
    AppInfo currentApp;
    /**
     * Last non-AppInfo item resolved by onPositionIdle.
     */
    AppBaseInfo2 currentItem;
    /**
     * App list taken from an AppListInfo in onPositionIdle. Its first entry becomes currentApp.
     */
    List<AppInfo> currentAppList;
    /**
     * Returned by getItemInternal as the whole item at position 0 while the ads header is showing.
     */
    private List<AppDownloadInfo> headerItems = new ArrayList<>(3);
    /**
     * Recommend info keyed by banner name, saved by onListLoaded. It outlives cache clears and
     * list replacement, so the apply methods can give reloaded banners the same info again.
     */
    private Map<String, DownloadRecommInfo> extraInfoMap = new HashMap<>();
    private View headerView = null;
    /**
     * View type per adapter position, with -1 used as the "not cached" sentinel in
     * getDataViewType.
     */
    private SparseIntArray positionTypeCache = new SparseIntArray();
    /**
     * Item per adapter position, filled lazily by getItem. updateItemAt and onListLoaded only act
     * on positions already stored here.
     */
    private SparseArray<Object> itemCache = new SparseArray<>();
    /**
     * Its isAdsShowing() decides whether position 0 is the ads header row and whether every other
     * position is shifted by one.
     */
    private TypedAdsPanel headerState;
    /**
     * Set by onRetryClick and consumed by the next createRequest, so only that one request gets
     * the extra path suffix.
     */
    private boolean extraParamPending = false;
    /**
     * False while the first protocol is used. hasReachedEnd turns it on, and nothing in this class
     * turns it off.
     */
    private boolean secondPhase = false;
    /**
     * Page size for the first phase. It is seeded from the constructor and handed to
     * HomeFeaturedRequest.requestData as a holder.
     */
    private AtomicInteger firstPageCount = new AtomicInteger(0);
    /**
     * Response size of the last first-phase request. It is handed to
     * HomeFeaturedRequest.requestData and read back in getResponseSize.
     */
    private AtomicInteger firstRespSize = new AtomicInteger(0);
    /**
     * True until the first non-error second-phase response arrives. Until then getLoadedCount
     * reports 0, so the second protocol starts from the beginning.
     */
    private boolean secondPhasePending = true;
    private List<AppBaseInfo2> semBanners = new ArrayList<>();
    /**
     * Guards createRecommendView. Once set, the first-banner download check is skipped.
     */
    private AtomicBoolean bannerExposed = new AtomicBoolean(false);
    /**
     * Pull-to-refresh items, newest batch first. updateItems prepends each batch, and the list is
     * emptied only when updateItems gets null.
     */
    private List<AppListItem> refreshedItems = new ArrayList<>();
    /**
     * Size of the newest batch at the front of refreshedItems. The divider row sits right after
     * these entries.
     */
    private AtomicInteger refreshedCount = new AtomicInteger(0);
    /**
     * Deepest position reported by onPositionIdle. Only positions beyond it are reported.
     */
    int maxPosition = 0;
    /**
     * Stats path captured at construction. It is used for every paging request.
     */
    private String path;

    /**
     * Merges a pull-to-refresh result into refreshedItems and returns how many items were added.
     * With null input, all refreshed state is dropped and 0 is returned.
     */
    public int updateItems(List<PageInfo> listAppInfo) {
        if (listAppInfo == null) {
            // Both caches are keyed by position, and every position shifts when the refreshed
            // section changes, so they must be emptied before the list is notified.
            positionTypeCache.clear();
            itemCache.clear();
            refreshedCount.set(0);
            refreshedItems.clear();
            getActivity4().notifyAdapterChanged(this);
        } else {
            /**处理提取items*/
            List<AppListItem> newItems = new ArrayList<>();
            // Pages are walked in the given order, and filterItem may drop an item or remove older
            // copies of it.
            for (PageInfo pageInfoList : listAppInfo) {
                int pageSize = pageInfoList.getPageSize();
                int pageNo = pageInfoList.getPageNo();
                List<AppListItem> itemsList = pageInfoList.getItems();
                if (itemsList != null && itemsList.size() > 0) {
                    for (AppListItem item : itemsList) {
                        if (!filterItem(item, pageNo)) {
                            newItems.add(item);
                            // The check is against the running total across all pages. For
                            // example, with a page size of 10, a first page that yields 10 items
                            // stops there, and every later page then breaks after adding at most
                            // one item.
                            if (newItems.size() >= pageSize) {
                                break;
                            }
                        }
                    }
                }
            }
            Logger.e("pulltorefresh count:" + listAppInfo.size() + ",add item size=" + newItems.size());
            /**处理可添加list中不为空**/
            if (newItems.size() > 0) {
                positionTypeCache.clear();
                itemCache.clear();
                refreshedCount.set(newItems.size());
                // New items go in front of earlier refreshed items, and refreshedCount marks where
                // the divider row falls.
                refreshedItems.addAll(0, newItems);
                AutoPlayManager.pausePlayingHolder();
                getActivity4().notifyAdapterChanged(this);
                // Reports how many new items were added.
                return newItems.size();
            }
            // No usable items: refreshedCount drops to 0 but the older refreshed items stay. The
            // divider then sits at the top of the section (position 0, or 1 with the ads header),
            // with all kept items below it.
            positionTypeCache.clear();
            itemCache.clear();
            refreshedCount.set(0);
            getActivity4().notifyAdapterChanged(this);
        }
        return 0;
    }

    /**
     * Returns true when newItem should be left out of a refresh. Page 0 keeps everything. Page 1
     * keeps the item and removes older copies of it from both lists. Later pages drop any item
     * already in either list.
     */
    public boolean filterItem(AppListItem newItem, int pageNo) {
        if (newItem == null) {
            return true;
        }
        if (pageNo == 0) {
            return false;
        }
        if (pageNo == 1) {
            // On page 1 the new item replaces matching entries: one from the base items list and
            // every match from refreshedItems.
            AppListItem found = findMatchingItem(newItem);
            if (found != null) {
                items.remove(found);
            }
            List<AppListItem> tmpList = findMatchingItems(newItem, refreshedItems, false);
            if (tmpList != null && tmpList.size() > 0) {
                refreshedItems.removeAll(tmpList);
            }
            return false;
        }
        List<AppListItem> tmpList2 = findMatchingItems(newItem, refreshedItems, true);
        // Dropped if refreshedItems or the base items list already holds a match. It is kept only
        // when neither has one.
        return !((tmpList2 == null || tmpList2.size() <= 0) && findMatchingItem(newItem) == null);
    }

    /**
     * Collects the entries of toMatch that isSameItem pairs with newItem. With returnFirst, it
     * stops at the first match. It returns null for a null or empty toMatch, and an empty list
     * when nothing matches.
     */
    public List<AppListItem> findMatchingItems(AppListItem newItem, List<AppListItem> toMatch, boolean returnFirst) {
        if (toMatch != null && toMatch.size() > 0) {
            List<AppListItem> matchedItems = new ArrayList<>();
            for (AppListItem tmpList : toMatch) {
                if (isSameItem(newItem, tmpList)) {
                    matchedItems.add(tmpList);
                    if (returnFirst) {
                        return matchedItems;
                    }
                }
            }
            return matchedItems;
        }
        return null;
    }

    /**
     * Scans a copy of the base items list and returns the first entry isSameItem pairs with
     * newItem, or null.
     */
    public AppListItem findMatchingItem(AppListItem newItem) {
        List<AppListItem> tmpList = new ArrayList<>(items);
        for (AppListItem item : tmpList) {
            if (isSameItem(newItem, item)) {
                tmpList.clear();
                return item;
            }
        }
        tmpList.clear();
        return null;
    }

    /**
     * The page size and count holders are read once here. Later changes to the caller's
     * AtomicIntegers do not reach this adapter.
     */
    public HomeFeaturedAdapter(MarketBaseActivity activity, List<AppListItem> listItem,
                               List<AppBaseInfo2> topList, ListView listView,
                               TypedAdsPanel headerState, PageGroup pageGroup,
                               int id, AtomicInteger pageSize, AtomicInteger count) {
        super(activity, listItem, topList, listView, pageGroup, id);
        this.headerState = headerState;
        positionTypeCache.clear();
        itemCache.clear();
        path = StatsReporter.getPath();
        // Before secondPhase is set, getPageSize returns this count.
        this.firstPageCount.set(pageSize.get());
        setLoadedCount(count.get());
        onRefreshCheck2(true);
        setFooterState(true);
    }

    /**
     * True when at least one banner has been stored by setSemBanners. The banner section exists
     * only then.
     */
    public boolean hasFeaturedFirst() {
        if (getBroadcaster().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the banner list only with a non-null, non-empty list, so null or empty input keeps
     * the current banners. The position caches are not cleared here.
     */
    public void setSemBanners(List<AppBaseInfo2> semBanners) {
        if (semBanners != null) {
            if (semBanners.size() > 0) {
                this.semBanners.clear();
                this.semBanners.addAll(semBanners);
                Logger.e("SemBanner size=" + this.semBanners.size());
            }
        }
    }

    public List<AppBaseInfo2> getBroadcaster() {
        return semBanners;
    }

    public void setFirstPageCount(AtomicInteger firstPageCount) {
        this.firstPageCount.set(firstPageCount.get());
    }

    @Override
    public void setLoadedCount(int fetchCount) {
        this.loadedCount = fetchCount;
    }

    /**
     * Phase one asks for the first page count, and phase two uses the inherited page size.
     */
    @Override
    public int getPageSize() {
        if (secondPhase || firstPageCount == null) {
            return super.getPageSize();
        }
        return firstPageCount.get();
    }

    @Override
    protected int getResponseSize(List<AppListItem> items, List<AppBaseInfo2> topList) {
        if (!secondPhase) {
            Logger.log("FeaturedAppInfo Req [First] Protocol respSize = " + firstRespSize.get());
            return firstRespSize.get();
        }
        Logger.log("FeaturedAppInfo Req [Second] Protocol respSize = " + super.getResponseSize(items, topList));
        return super.getResponseSize(items, topList);
    }

    /**
     * Phase one and a completed switch to phase two both report the stored count. While the switch
     * is still pending, the count is reset to 0 first.
     */
    @Override
    protected int getLoadedCount() {
        if (!secondPhase) {
            return this.loadedCount;
        }
        if (secondPhasePending) {
            setLoadedCount(0);
            return 0;
        }
        return this.loadedCount;
    }

    @Override
    protected final int requestPage(List<AppListItem> items, List<AppBaseInfo2> topItems, int startPosition, int requestSize) {
        // The first non-error response of phase two ends the pending state, and later calls to
        // getLoadedCount stop resetting the count.
        int status = super.requestPage(items, topItems, startPosition, requestSize);
        if (!ProtocolRequest.isServerError(status) && secondPhase && secondPhasePending) {
            secondPhasePending = false;
            Logger.log("FeaturedAppInfo Req [Second] Protocol succeed!");
        }
        return status;
    }

    @Override
    protected boolean hasReachedEnd(int responseSize, int start, int statusCode) {
        if (!secondPhase) {
            Logger.e("isHasMore statusCode " + statusCode + ", responseSize " + responseSize);
            if ((responseSize < start || responseSize == 0) && !ProtocolRequest.isServerError(statusCode) && statusCode != -1) {
                secondPhase = true;
                Logger.log("FeaturedAppInfo Req [First] Protocol end,req [Second] Protocol");
            }
            return true;
        }
        Logger.log("FeaturedAppInfo Req [Second] Protocol next? " + super.isPageFull(responseSize, start));
        // Phase two leaves the decision to the inherited isPageFull.
        return super.isPageFull(responseSize, start);
    }

    /**先请求第一个协议，结束后改用第二个协议**/
    @Override
    protected ProtocolRequest createRequest(List<AppListItem> items, List<AppBaseInfo2> topItems, int startPosition, int requestSize) {
        // Each branch uses the retry suffix at most once, then clears extraParamPending.
        if (!secondPhase) {
            Logger.log("FeaturedAppInfo Req [First] Protocol================startPosition=" + startPosition + ",requestSize=" + requestSize
                    + "======================");
            HomeFeaturedRequest request = new HomeFeaturedRequest(activity);
            if (extraParamPending) {
                request.setPath(path + ",1114134");
                extraParamPending = false;
            } else {
                request.setPath(path);
            }
            request.setParams(Integer.valueOf(startPosition), Integer.valueOf(requestSize)).requestData(items, firstRespSize, firstPageCount, topItems, null);
            return request;
        }
        Logger.log("FeaturedAppInfo Req [Second] Protocol================startPosition=" + startPosition + ",requestSize=" + requestSize
                + "======================");
        AppListRequest moreRequest = new AppListRequest(activity, 0);
        // The second protocol is given the current total row count, including any header,
        // refreshed and banner rows.
        moreRequest.setItemCount(getDataCount());
        if (extraParamPending) {
            moreRequest.setPath(path + ",1114134");
            extraParamPending = false;
        } else {
            moreRequest.setPath(path);
        }
        moreRequest.setParams(Integer.valueOf(startPosition), Integer.valueOf(requestSize)).requestData(items, topItems);
        return moreRequest;
    }

    @Override
    public int getItemStatId(int asType, int position) {
        switch (position) {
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
                return super.getItemStatId(asType, position);
        }
    }

    /**
     * The header view is set and the list refreshed on the activity's own thread. A call from any
     * other thread posts the same work there through post2.
     */
    public void setHeaderView(final View headerView2) {
        if (getActivity4().getThreadId() == android.os.Process.myTid()) {
            this.headerView = headerView2;
            notifyDataSetChanged();
            return;
        }
        getActivity4().post2(new Runnable() {
            @Override
            public void run() {
                HomeFeaturedAdapter.this.headerView = headerView2;
                HomeFeaturedAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Acts only when a SingleColumnsBanner with the same name is already cached at this position.
     * It copies the new type and stores the matching view type, so the row is redrawn with the new
     * layout.
     */
    public void updateItemAt(int position, AppBaseInfo2 updatedItem) {
        Object item = itemCache.get(position);
        if (item instanceof SingleColumnsBanner) {
            SingleColumnsBanner banner = (SingleColumnsBanner) item;
            if (banner.getName().equals(updatedItem.getName())) {
                banner.setType(updatedItem.getType());
                positionTypeCache.put(position, getBannerItemType(updatedItem));
            }
        }
    }

    @Override
    public void onListLoaded(int asType, long broadcaster, DownloadRecommInfo extras) {
        Object item = itemCache.get(asType);
        if (item instanceof SingleColumnsBanner) {
            SingleColumnsBanner banner = (SingleColumnsBanner) item;
            if (banner.getType() == 34) {
                banner.getAppInfo().setRecommInfo(extras);
                this.extraInfoMap.put(banner.getName(), extras);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        Object item = itemCache.get(position);
        if (item != null) {
            return item;
        }
        Object item2 = getItemInternal(position);
        itemCache.append(position, item2);
        return item2;
    }

    /**
     * Maps a position to its item. For example, with no ads header, 5 refreshed items,
     * refreshedCount 2 and 3 banners: positions 0-1 are refreshed items 0-1, position 2 is the
     * divider, positions 3-5 are refreshed items 2-4, positions 6-8 are banners, and position 9 is
     * base item 0.
     */
    private Object getItemInternal(int position) {
        if (!this.headerState.isAdsShowing()) {
            int offset = 0;
            if (refreshedItems.size() > 0) {
                if (position < refreshedCount.get()) {
                    return unwrapItem(refreshedItems.get(position));
                }
                if (position == refreshedCount.get()) {
                    // The divider row has no data, so a plain Object stands in for it. Its view
                    // type is 46.
                    return new Object();
                }
                if (position > refreshedCount.get() && position - 1 < refreshedItems.size()) {
                    return unwrapItem(refreshedItems.get(position - 1));
                }
                // One slot per refreshed item plus one for the divider.
                offset = 0 + refreshedItems.size() + 1;
            }
            if (!hasFeaturedFirst()) {
                return super.getItem(position - offset);
            }
            if (position - offset < semBanners.size()) {
                return semBanners.get(position - offset);
            }
            return super.getItem(position - (semBanners.size() + offset));
        } else if (position == 0) {
            return headerItems;
        } else {
            int offset2 = 1;
            if (refreshedItems.size() > 0) {
                if (position - 1 < refreshedCount.get()) {
                    return unwrapItem(refreshedItems.get(position - 1));
                }
                if (position - 1 == refreshedCount.get()) {
                    return new Object();
                }
                if (position - 1 > refreshedCount.get() && position - 1 - 1 < refreshedItems.size()) {
                    return unwrapItem(refreshedItems.get(position - 1 - 1));
                }
                offset2 = 1 + refreshedItems.size() + 1;
            }
            if (!hasFeaturedFirst()) {
                return super.getItem(position - offset2);
            }
            if (position - offset2 < semBanners.size()) {
                return semBanners.get(position - offset2);
            }
            return super.getItem(position - (semBanners.size() + offset2));
        }
    }

    @Override
    public long getItemId(int position) {
        if (!this.headerState.isAdsShowing()) {
            return super.getItemId(position);
        }
        if (position == 0) {
            return 0;
        }
        if (position != getDataCount() - (this.headerView == null ? 0 : 1)) {
            return super.getItemId(position);
        }
        return (long) position;
    }

    @Override
    public int getDataCount() {
        if (!this.headerState.isAdsShowing()) {
            int offset = 0;
            if (refreshedItems.size() > 0) {
                offset = 0 + refreshedItems.size() + 1;
            }
            if (hasFeaturedFirst()) {
                offset += semBanners.size();
            }
            return super.getDataCount() + offset;
        }
        int offset2 = 0 + 1;
        if (refreshedItems.size() > 0) {
            offset2 += refreshedItems.size() + 1;
        }
        if (hasFeaturedFirst()) {
            offset2 += semBanners.size();
        }
        return super.getDataCount() + offset2;
    }

    @Override
    protected int getHeaderCount() {
        // One header row more than the base class, in every state.
        return super.getHeaderCount() + 1;
    }

    @Override
    protected int getDataViewType(int position) {
        // -1 means the position has not been computed yet.
        int type = this.positionTypeCache.get(position, -1);
        if (type != -1) {
            return type;
        }
        int type2 = computeViewType(position);
        this.positionTypeCache.append(position, type2);
        return type2;
    }

    /**
     * Applies the same offsets as getItemInternal. The divider row gets type 46 and the ads header
     * gets type 52.
     */
    private int computeViewType(int position) {
        if (!this.headerState.isAdsShowing()) {
            int offset = 0;
            if (refreshedItems.size() > 0) {
                if (position < refreshedCount.get()) {
                    return getViewTypeOf((Object) refreshedItems.get(position));
                }
                if (position == refreshedCount.get()) {
                    return 46;
                }
                if (position > refreshedCount.get() && position - 1 < refreshedItems.size()) {
                    return getViewTypeOf((Object) refreshedItems.get(position - 1));
                }
                offset = 0 + refreshedItems.size() + 1;
            }
            if (!hasFeaturedFirst()) {
                return super.getDataViewType(position - offset);
            }
            if (position - offset < semBanners.size()) {
                return resolveViewType(semBanners.get(position - offset));
            }
            return super.getDataViewType(position - (semBanners.size() + offset));
        } else if (position == 0) {
            return 52;
        } else {
            int offset2 = 1;
            if (refreshedItems.size() > 0) {
                if (position - 1 < refreshedCount.get()) {
                    return getViewTypeOf((Object) refreshedItems.get(position - 1));
                }
                if (position - 1 == refreshedCount.get()) {
                    return 46;
                }
                if (position - 1 > refreshedCount.get() && position - 1 - 1 < refreshedItems.size()) {
                    return getViewTypeOf((Object) refreshedItems.get(position - 1 - 1));
                }
                offset2 = 1 + refreshedItems.size() + 1;
            }
            if (!hasFeaturedFirst()) {
                return super.getDataViewType(position - offset2);
            }
            if (position - offset2 < semBanners.size()) {
                return resolveViewType(semBanners.get(position - offset2));
            }
            return super.getDataViewType(position - (semBanners.size() + offset2));
        }
    }

    @Override
    protected int getBannerViewType(int type) {
        switch (type) {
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
    protected CharSequence buildSubtitle(int pos, AppInfo item) {
        return AppManager.buildAppSubtitle(getActivity4(), item.getIsShowBanner(), item.getSubtitleType(), item.getPkgName(), item.getSubtitleExtra());
    }

    @Override
    protected CharSequence buildExtraText(int pos, AppInfo app) {
        return app.getDisplayName() + getActivity4().getThemeString(2131558935);
    }

    @Override
    protected View getDataView(int position, View containerView, ViewGroup parentView) {
        if (!this.headerState.isAdsShowing()) {
            return super.getDataView(position, containerView, parentView);
        }
        if (position == 0) {
            android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(getRootView().getMeasuredWidth(), this.headerState.getTotalHeight());
            this.headerView.setLayoutParams(lp);
            this.headerView.setPadding(0, 0, 0, 0);
            // The header state's stopFlipper is called every time this row is returned.
            this.headerState.stopFlipper();
            return this.headerView;
        }
        return super.getDataView(position, containerView, parentView);
    }

    @Override
    protected void onRetryClick() {
        this.extraParamPending = true;
        super.onRetryClick();
    }

    @Override
    protected void updateLoadedCount(List<? extends AppListItem> list) {
    }

    @Override
    protected PageRootView createVideoBannerView(int viewType, PageRootView view) {
        PageRootView rootView = super.createVideoBannerView(viewType, view);
        createRecommendView(viewType, rootView);
        return rootView;
    }

    @Override
    public PageRootView createMixedView(int viewType, PageRootView view) {
        PageRootView rootView = super.createMixedView(viewType, view);
        createRecommendView(viewType, rootView);
        return rootView;
    }

    /**
     * viewType is compared as a banner row index, and the offset covers the ads header. Only for
     * the first banner row, and only until bannerExposed is set, it takes the embedded app card.
     * If the card has app info and state 0 or 5, it passes that app to
     * DownloadManager.checkAndDownload.
     */
    public void createRecommendView(int viewType, PageRootView view) {
        if (hasFeaturedFirst() && viewType <= semBanners.size() && !bannerExposed.get()) {
            int position = this.headerState.isAdsShowing() ? 0 + 1 : 0;
            if (viewType - position == 0) {
                AppItemView3 itemView = null;
                if (view instanceof AppTitleItemView) {
                    itemView = ((AppTitleItemView) view).getAppCard();
                } else if (view instanceof BannerVideoHolder) {
                    itemView = ((BannerVideoHolder) view).getAppCard();
                } else if (view instanceof AppItemView) {
                    itemView = ((AppItemView) view).getInnerList();
                }
                if (itemView != null && itemView.getAppInfo() != null && (itemView.getState() == 0 || itemView.getState() == 5)) {
                    // Set before the download check, so later rows and rebinds skip this block.
                    bannerExposed.set(true);
                    DownloadManager.getInstance(getActivity4()).checkAndDownload(getActivity4(), itemView.getAppInfo());
                }
            }
        }
    }

    @Override
    protected int getTopViewType() {
        return 1114113;
    }

    @Override
    public int getBannerOffset() {
        return 1114130;
    }

    @Override
    protected int getListPadding() {
        // One more unit of padding while the ads header row is showing.
        if (!this.headerState.isAdsShowing()) {
            return super.getListPadding();
        }
        return super.getListPadding() + 1;
    }

    @Override
    public int getListPaddingValue(int position) {
        return 1114128;
    }

    @Override
    public int getFooterCount() {
        return 1114123;
    }

    @Override
    protected void applyItems(List<? extends AppListItem> items) {
        positionTypeCache.clear();
        itemCache.clear();
        applyExtraInfoToItems(items);
        super.applyItems(items);
    }

    @Override
    protected void applyBanners(List<AppBaseInfo2> banners, int position, boolean visibility) {
        positionTypeCache.clear();
        itemCache.clear();
        applyExtraInfoToBanners(banners);
        super.applyBanners(banners, position, visibility);
    }

    /**
     * Gives a type-26 or type-29 banner the info saved under its name and retypes it to 34.
     * Banners with review count 2 or no saved entry are skipped. Nothing is done when the map or
     * the list is empty.
     */
    public void applyExtraInfoToBanners(List<AppBaseInfo2> banners) {
        if (extraInfoMap != null && extraInfoMap.size() != 0 && banners != null && banners.size() != 0) {
            for (AppBaseInfo2 item : banners) {
                if (item.getType() == 26 || item.getType() == 29) {
                    SingleColumnsBanner banner = (SingleColumnsBanner) item;
                    if (!(banner.getReviewCount() == 2 || extraInfoMap.get(banner.getName()) == null)) {
                        banner.setType(34);
                        banner.getAppInfo().setRecommInfo(extraInfoMap.get(banner.getName()));
                    }
                }
            }
        }
    }

    /**
     * Same rule as applyExtraInfoToBanners, limited to items whose getPosition() is 1 and applied
     * to their detail.
     */
    public void applyExtraInfoToItems(List<? extends AppListItem> itemList) {
        if (extraInfoMap != null && extraInfoMap.size() != 0 && itemList != null && itemList.size() != 0) {
            for (AppListItem item : itemList) {
                if (item.getPosition() == 1) {
                    AppBaseInfo2 detail = item.getDetail();
                    if (detail.getType() != 26 && detail.getType() != 29) {
                        continue;
                    }
                    SingleColumnsBanner banner = (SingleColumnsBanner) detail;
                    if (!(banner.getReviewCount() == 2 || extraInfoMap.get(banner.getName()) == null)) {
                        banner.setType(34);
                        banner.getAppInfo().setRecommInfo(extraInfoMap.get(detail.getName()));
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!this.headerState.isAdsShowing()) {
            super.onItemClick(parent, view, position, id);
        } else if (position != 0) {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Reports only when scrolling has stopped (state 0) and the home extra-report preference
        // is on.
        if (scrollState != 0 || !AppPrefs2.getInstance(getActivity4()).isHomeExtraReport()) {
            return;
        }
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // When the last adapter row is visible, the last data position is reported instead of that
        // row.
        if (lastVisiblePosition == getCount() - 1) {
            onPositionIdle(getDataCount() - 1);
        } else {
            onPositionIdle(lastVisiblePosition);
        }
    }

    /**
     * Empty text is skipped. Otherwise the position and text are sent as a
     * BK_HOME_PAGE_EXTRACTINFO request on TaskExecutor2, and only the result code is logged.
     */
    public void extractInfo(final int position, final String text) {
        if (!StringUtils.isEmpty(text)) {
            TaskExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    OnlineAnalysis analysis = new OnlineAnalysis(HomeFeaturedAdapter.this.getActivity4());
                    analysis.setParams(text);
                    analysis.setPath(StatsReporter.getPath());
                    Logger.e("HomeFeaturedAdapter extractInfo --> code="
                            + analysis.request("BK_HOME_PAGE_EXTRACTINFO", Integer.valueOf(position)).getCode() + ",position=" + position);
                }
            });
        }
    }

    /**
     * Reports each position only when it is deeper than any reported before, so scrolling back up
     * sends nothing.
     */
    public void onPositionIdle(int position) {
        Logger.e("HomeFeaturedAdapter scroll idle,position=" + position + ",maxPosition=" + this.maxPosition);
        if (position > this.maxPosition) {
            this.maxPosition = position;
            Object obj = getItem(position);
            if (obj instanceof AppInfo) {
                this.currentApp = (AppInfo) obj;
                extractInfo(this.maxPosition, this.currentApp.getExtractInfo());
            } else if (obj instanceof AppBaseInfo2) {
                this.currentItem = (AppBaseInfo2) obj;
                if (this.currentItem.getLaunchInfo() != null) {
                    extractInfo(this.maxPosition, this.currentItem.getLaunchInfo().getPkgName());
                } else if (this.currentItem instanceof InfoParser) {
                    extractInfo(this.maxPosition, ((InfoParser) this.currentItem).getInfoKey());
                } else {
                    if (this.currentItem instanceof SubscribeActionList) {
                        this.currentApp = ((SubscribeActionList) this.currentItem).getAppAt(0);
                    } else if (this.currentItem instanceof SubscribeActionAppInfo) {
                        this.currentApp = ((SubscribeActionAppInfo) this.currentItem).getAppInfo();
                    } else if (this.currentItem instanceof BannerVideoInfo) {
                        this.currentApp = ((BannerVideoInfo) this.currentItem).getAppInfo();
                    } else if (this.currentItem instanceof AppListInfo) {
                        this.currentAppList = ((AppListInfo) this.currentItem).getAppList();
                        if (this.currentAppList != null && this.currentAppList.size() > 0) {
                            this.currentApp = this.currentAppList.get(0);
                        }
                    } else if (this.currentItem instanceof AppGroupInfo) {
                        this.currentApp = ((AppGroupInfo) this.currentItem).getAppAt(0);
                    } else if (this.currentItem instanceof MultiForumPageInfo) {
                        List<MultiForumAppInfo> apps = ((MultiForumPageInfo) this.currentItem).getApps();
                        if (apps != null && apps.size() > 0) {
                            this.currentApp = apps.get(0);
                        }
                    } else if (this.currentItem instanceof ItemParser) {
                        this.currentApp = ((ItemParser) this.currentItem).getItem().getAppInfo();
                    }
                    if (this.currentApp != null) {
                        extractInfo(this.maxPosition, this.currentApp.getExtractInfo());
                    }
                }
            }
        }
    }

    @Override
    public boolean isItemHidden(int position) {
        return true;
    }

    @Override
    public void onFollowToggled(long time, boolean state) {
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 info = iterator.next().getDetail();
                if (info instanceof LaunchItemInfo) {
                    LaunchItemInfo launchInfo = (LaunchItemInfo) info;
                    if (time == launchInfo.getLaunchTime() && launchInfo.getLaunchType() == 1 && state) {
                        launchInfo.setTimestamp(launchInfo.getTimestamp() + 1);
                        launchInfo.setVisible(true);
                        getActivity4().notifyAdapterChanged(this);
                        break;
                    }
                } else {
                    continue;
                }
            } else {
                break;
            }
        }
        super.onFollowToggled(time, state);
    }

    @Override
    public void onCountIncremented(long time) {
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo info = (LaunchItemInfo) detail;
                    if (time == info.getLaunchTime() && info.getLaunchType() == 1) {
                        info.setRank2(info.getRank2() + 1);
                        getActivity4().notifyAdapterChanged(this);
                        break;
                    }
                } else {
                    continue;
                }
            } else {
                break;
            }
        }
        super.onCountIncremented(time);
    }

    @Override
    public void onStatusChanged(long time, int status) {
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo info = (LaunchItemInfo) detail;
                    if (time == info.getLaunchTime() && (info.getLaunchType() == 2 || info.getLaunchType() == 3)) {
                        info.setRank2(status);
                        getActivity4().notifyAdapterChanged(this);
                        break;
                    }
                } else {
                    continue;
                }
            } else {
                break;
            }
        }
        super.onStatusChanged(time, status);
    }

    @Override
    public void onActionToggled(long time, boolean state) {
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo info = (LaunchItemInfo) detail;
                    if (time == info.getLaunchTime() && (info.getLaunchType() == 2 || info.getLaunchType() == 3)) {
                        if (state) {
                            info.setTimestamp(info.getTimestamp() + 1);
                        }
                        info.setVisible(true);
                        getActivity4().notifyAdapterChanged(this);
                        break;
                    }
                } else {
                    continue;
                }
            } else {
                break;
            }
        }
        super.onActionToggled(time, state);
    }

    @Override
    public void onRefreshCheck() {
        boolean found = false;
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (!(detail instanceof LaunchItemInfo) && !(detail instanceof MultiForumPageInfo) && !(detail instanceof MultiForumInfo)) {
                    continue;
                } else {
                    found = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (found) {
            getActivity4().notifyAdapterChanged(this);
            AdapterItemFactory.refreshFromHolder(this.activity, this.holder);
            return;
        }
        super.onRefreshCheck();
    }

    @Override
    public void onFollowsChanged(boolean confirmed, boolean added, FollowsInfo info, MarketBaseActivity act) {
        boolean modified = false;
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo launchInfo = (LaunchItemInfo) detail;
                    if (!StringUtils.isEmpty(launchInfo.getTitle15()) && launchInfo.getTitle15().equals(info.getPkgName()) && launchInfo.getLaunchType() == 1) {
                        modified = true;
                        break;
                    }
                } else {
                    if (!(detail instanceof MultiForumPageInfo) && !(detail instanceof MultiForumInfo)) {
                        continue;
                    } else {
                        modified = true;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        if (modified) {
            getActivity4().notifyAdapterChanged(this);
            AdapterItemFactory.refreshFromHolder(this.activity, this.holder);
            return;
        }
        super.onFollowsChanged(confirmed, added, info, act);
    }

    @Override
    public void onFollowsUpdated(boolean added, FollowsInfo info) {
        boolean modified = false;
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo launchInfo = (LaunchItemInfo) detail;
                    if (!StringUtils.isEmpty(launchInfo.getTitle15()) && launchInfo.getTitle15().equals(info.getPkgName()) && launchInfo.getLaunchType() == 1) {
                        modified = true;
                        break;
                    }
                } else {
                    if (!(detail instanceof MultiForumPageInfo) && !(detail instanceof MultiForumInfo)) {
                        continue;
                    } else {
                        modified = true;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        if (modified) {
            getActivity4().notifyAdapterChanged(this);
            AdapterItemFactory.refreshFromHolder(this.activity, this.holder);
            return;
        }
        super.onFollowsUpdated(added, info);
    }

    @Override
    public void refreshIfFeatured() {
        boolean featured = false;
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (!(detail instanceof LaunchItemInfo) && !(detail instanceof MultiForumPageInfo) && !(detail instanceof MultiForumInfo)) {
                    continue;
                } else {
                    featured = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (featured) {
            getActivity4().notifyAdapterChanged(this);
            AdapterItemFactory.refreshFromHolder(this.activity, this.holder);
            return;
        }
        super.refreshIfFeatured();
    }

    @Override
    public void onForumChanged(boolean confirmed, boolean added, ForumInfo info, MarketBaseActivity act) {
        boolean modified = false;
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo launchInfo = (LaunchItemInfo) detail;
                    if (!StringUtils.isEmpty(launchInfo.getTitle15()) && launchInfo.getTitle15().equals(info.getForumId()) && launchInfo.getLaunchType() == 2) {
                        modified = true;
                        break;
                    }
                } else {
                    if (!(detail instanceof MultiForumPageInfo) && !(detail instanceof MultiForumInfo)) {
                        continue;
                    } else {
                        modified = true;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        if (modified) {
            getActivity4().notifyAdapterChanged(this);
            AdapterItemFactory.refreshFromHolder(this.activity, this.holder);
            return;
        }
        super.onForumChanged(confirmed, added, info, act);
    }

    @Override
    public void onForumUpdated(boolean added, ForumInfo info) {
        boolean modified = false;
        Iterator<AppListItem> iterator = refreshedItems.iterator();
        while (true) {
            if (iterator.hasNext()) {
                AppBaseInfo2 detail = iterator.next().getDetail();
                if (detail instanceof LaunchItemInfo) {
                    LaunchItemInfo launchInfo = (LaunchItemInfo) detail;
                    if (!StringUtils.isEmpty(launchInfo.getTitle15()) && launchInfo.getTitle15().equals(info.getForumId()) && launchInfo.getLaunchType() == 2) {
                        modified = true;
                        break;
                    }
                } else {
                    if (!(detail instanceof MultiForumPageInfo) && !(detail instanceof MultiForumInfo)) {
                        continue;
                    } else {
                        modified = true;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        if (modified) {
            getActivity4().notifyAdapterChanged(this);
            AdapterItemFactory.refreshFromHolder(this.activity, this.holder);
            return;
        }
        super.onForumUpdated(added, info);
    }
}
