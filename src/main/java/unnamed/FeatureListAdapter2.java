/*
 * Turns a paged list that mixes plain app entries with many kinds of interleaved banner entries
 * into reusable row holders for a ListView. getItem and getDataViewType map each list position in
 * one of two ways. A position equal to a banner's app id plus getBannerOffset() maps to that
 * banner. Any other position maps to a data item, moved back by the number of banners slotted
 * before it. createItem switches on that view type to a builder, which rebinds the cached holder
 * when its class fits and otherwise builds a new one. Between registerListeners and
 * unregisterListeners the adapter also receives download, install, package, follow, like, forum
 * and state events, and refreshes matching holders by posting work to the activity. Subclasses
 * supply row labels and page requests through abstract methods and can override hook methods that
 * return neutral defaults.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

abstract public class FeatureListAdapter2 extends PagedListAdapter2 implements AsyncIconHolder.Callback,
        AppItemHolder.ClickListener, RelatedAppsCard.ListChangeListener, BaseAppCardView.ExpandListener,
        StateManager.StateListener, AppManager.InstallListener, AppManager.FollowListener,
        AppManager.ForumListener, AppManager.PackageListener, AppManager.LikeListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver, PreviewCommentManager.PreviewObserver,
        EventHub.EventListener {
    /**
     * Fetched from ActionDispatcher.getInstance() in every constructor. handleBannerClick uses it
     * to launch the target of a clicked banner.
     */
    private ActionDispatcher configManager;
    private final int defaultSpan;
    private final int defaultColumns;
    private final int defaultRows;
    private final int extraViewTypes;
    protected String label;
    protected int listType;
    private PageGroup viewDecorator;
    /**
     * Maps an app id to the recommendation info recorded by onItemsSet. onItemsReplaced reads it
     * to put that info back onto freshly loaded AppInfo objects with the same id.
     */
    private LongSparseArray<DownloadRecommInfo> itemStates;
    /**
     * Set by unregisterListeners. The next registerListeners call sees it, asks the activity to
     * redraw the adapter, and clears it.
     */
    private boolean pendingUnregister;
    private boolean autoLoad;
    private boolean showBadge;
    public boolean hasMore2;

    /**
     * Passed to AppDownloadItem only when listType is 33, in createSimpleAppView; starts empty
     * with room for 20 ids.
     */
    protected List<Long> itemIds;
    /**
     * Written by a delayed task in createAppView with the measured height of an app row, and read
     * by onHolderAction to size an expansion. Zero means no height has been measured yet. The
     * field is volatile, so a read sees the latest write made by the posted task.
     */
    protected volatile int headerHeight;
    /**
     * Updated by onScroll along with visibleItemCount; both stay -1 until the first scroll
     * callback.
     */
    int firstVisibleItem;
    int visibleItemCount;
    /**
     * Written by getItem with the number of banners slotted before the requested position. Because
     * it is one shared field, it holds the count from the most recent getItem call only.
     */
    protected int headerOffset;
    /**
     * Loaded from the theme on first use in bindAppItem and given its intrinsic bounds. It is then
     * reused for the gift subtitle of every row.
     */
    protected Drawable badgeDrawable;
    /**
     * The row background seen most recently by createAppView or createSimpleAppView. A row whose
     * background differs from it gets a copy of the theme drawable.
     */
    protected Drawable cachedBackground;

    /**
     * Runs when the item list is replaced. Any AppInfo whose id is in itemStates is set back to
     * recommend state 4 and given its stored recommendation info. Both early returns make an empty
     * map, or an empty or null list, a no-op. Every element is cast to AppInfo, so a list holding
     * other types throws ClassCastException.
     */
    @Override
    protected void onItemsReplaced(List items) {
        if (itemStates == null || itemStates.size() == 0) {
            return;
        }
        if (items == null || items.size() == 0) {
            return;
        }
        for (AppInfo info : (List<AppInfo>) items) {
            if (itemStates.get(info.getId()) != null) {
                info.setRecommendState(4);
                info.setRecommInfo(itemStates.get(info.getId()));
            }
        }
    }

    /**
     * Returns true for a null app or one that hasPackageFlag reports, through shouldSkip.
     */
    @Override
    protected boolean filterItem(Object item) {
        return shouldSkip((AppInfo) item);
    }

    /**
     * Two apps count as the same item when their package names match; see isSameApp.
     */
    @Override
    public boolean isSameItem(Object item1, Object item2) {
        return isSameApp((AppInfo) item1, (AppInfo) item2);
    }

    /**
     * Sets the shared defaults repeated in each base constructor. listType is -1 (no special
     * list), the paging flags are on, and the scroll fields are -1 until the first onScroll. A
     * fresh itemStates map is created.
     */
    public FeatureListAdapter2(MarketBaseActivity activity, List items, ListView listView) {
        super(activity, items, listView);
        defaultSpan = 1;
        defaultColumns = 1;
        defaultRows = 1;
        extraViewTypes = 39;
        listType = -1;
        pendingUnregister = false;
        autoLoad = true;
        showBadge = true;
        hasMore2 = false;
        itemIds = new ArrayList<>(20);
        headerHeight = 0;
        firstVisibleItem = -1;
        visibleItemCount = -1;
        headerOffset = 0;
        configManager = ActionDispatcher.getInstance();
        itemStates = new LongSparseArray<>();
    }

    /**
     * Same defaults as the first constructor; the extra flag is only forwarded to the base class.
     */
    public FeatureListAdapter2(MarketBaseActivity activity, List items, ListView listView, boolean flag) {
        super(activity, items, listView, flag);
        defaultSpan = 1;
        defaultColumns = 1;
        defaultRows = 1;
        extraViewTypes = 39;
        listType = -1;
        pendingUnregister = false;
        autoLoad = true;
        showBadge = true;
        hasMore2 = false;
        itemIds = new ArrayList<>(20);
        headerHeight = 0;
        firstVisibleItem = -1;
        visibleItemCount = -1;
        headerOffset = 0;
        configManager = ActionDispatcher.getInstance();
        itemStates = new LongSparseArray<>();
    }

    /**
     * Same defaults, plus a banner list for the base class. When a banner list is given, the
     * adapter joins StateManager right away, so banner pages get state callbacks before
     * registerListeners is called.
     */
    public FeatureListAdapter2(MarketBaseActivity activity, List items, List bannerItems, ListView listView) {
        super(activity, items, bannerItems, listView);
        defaultSpan = 1;
        defaultColumns = 1;
        defaultRows = 1;
        extraViewTypes = 39;
        listType = -1;
        pendingUnregister = false;
        autoLoad = true;
        showBadge = true;
        hasMore2 = false;
        itemIds = new ArrayList<>(20);
        headerHeight = 0;
        firstVisibleItem = -1;
        visibleItemCount = -1;
        headerOffset = 0;
        configManager = ActionDispatcher.getInstance();
        itemStates = new LongSparseArray<>();
        if (bannerItems != null) {
            // registerListeners calls addStateListener again, so for banner pages StateManager
            // sees this adapter twice unless its addListener ignores repeats.
            addStateListener(this);
        }
    }

    public int getHeaderHeight(){
        return headerHeight;
    }

    /**
     * createAppView overwrites this value 200 ms after binding an app row, so a value set here can
     * be replaced.
     */
    public void setHeaderHeight(int height){
        this.headerHeight = height;
    }

    /**
     * Chains to the banner constructor, then keeps the PageGroup used to decorate card roots. It
     * also keeps the list type; 33 selects the itemIds constructor in createSimpleAppView.
     */
    public FeatureListAdapter2(MarketBaseActivity activity, List<? extends AppInfo> items,
                               List<AppBaseInfo2> bannerItems, ListView listView, PageGroup decorator, int listType) {
        this(activity, items, bannerItems, listView);
        this.viewDecorator = decorator;
        this.listType = listType;
    }

    /**
     * Besides the decorator, takes the request's pending count. When that count is positive, it
     * seeds the loaded count so paging carries on from there. For example, a pending count of 40
     * calls setLoadedCount(40). A null request leaves totalCount as the base class set it.
     */
    public FeatureListAdapter2(MarketBaseActivity activity, List<? extends AppInfo> items,
                               List<AppBaseInfo2> bannerItems, ListView listView, PageGroup decorator,
                               ProtocolRequest request) {
        this(activity, items, bannerItems, listView);
        this.viewDecorator = decorator;
        if (request != null) {
            this.totalCount = request.getPendingCount();
        }
        if (totalCount != null
                && totalCount.get() > 0) {
            setLoadedCount(totalCount.get());
        }
    }

    /**
     * Reports only what setHasMore2 stored; false after construction.
     */
    public boolean getHasMore() {
        return hasMore2;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setHasMore2(boolean b) {
        this.hasMore2 = b;
    }

    /**
     * When listeners were removed earlier, the activity first redraws the adapter, so rows catch
     * up on events that arrived while unregistered. The adapter then registers with the download
     * manager, the app manager, EventHub, StateManager, PreviewCommentManager, and the like,
     * follow (key 0) and forum listener lists. Each registration has a matching removal in
     * unregisterListeners.
     */
    public void registerListeners() {
        if (pendingUnregister) {
            getActivity4().notifyAdapterChanged(this);
            pendingUnregister = false;
        }
        getDataManager().registerDownloadObserver(this);
        getDataManager().registerInstallObserver(this);
        getAppManager().addPackageListener(this);
        getAppManager().addInstallListener(this);
        EventHub.getInstance().register(this);
        addStateListener(this);
        PreviewCommentManager.getInstance(getActivity4()).register(this);
        AppManager.getInstance(getActivity4()).addLikeListener(this);
        AppManager.getInstance(getActivity4()).addFollowListener(0, this);
        AppManager.getInstance(getActivity4()).addForumListener(this);
    }

    /**
     * Reverses registerListeners and sets pendingUnregister, so the next registration triggers a
     * redraw.
     */
    public void unregisterListeners() {
        getDataManager().unregisterDownloadObserver(this);
        getDataManager().unregisterInstallObserver(this);
        getAppManager().removePackageListener(this);
        getAppManager().removeInstallListener(this);
        pendingUnregister = true;
        EventHub.getInstance().unregister(this);
        removeStateListener(this);
        PreviewCommentManager.getInstance(getActivity4()).unregister(this);
        AppManager.getInstance(getActivity4()).removeLikeListener(this);
        AppManager.getInstance(getActivity4()).removeFollowListener(this);
        AppManager.getInstance(getActivity4()).removeForumListener(this);
    }

    /**
     * Null apps are skipped too, so filterItem never passes a null to hasPackageFlag.
     */
    protected boolean shouldSkip(AppInfo info) {
        return info == null || hasPackageFlag(getContext2(), info);
    }

    /**
     * Returns true only when bit 2 of getIsFree() is set and AppManager reports this package at
     * this version code as installed. For example, getIsFree() of 3 gives 3 & 2 = 2, so the
     * install check runs; a value of 1 gives 0 and returns false at once. The lookup uses the
     * application context.
     */
    public static boolean hasPackageFlag(Context context, AppInfo info) {
        if (info == null || (info.getIsFree() & 2) <= 0) {
            return false;
        }
        return AppManager.getInstance(context.getApplicationContext())
                .hasInstalledVersion(info.getPackageName(), info.getVersionCode(), true, false);
    }

    /**
     * A null on either side gives false. Otherwise the first app's package name is compared with
     * equals, so that name must not be null.
     */
    public boolean isSameApp(AppInfo info, AppInfo info2) {
        if (info == null || info2 == null) {
            return false;
        }
        return info.getPackageName().equals(info2.getPackageName());
    }

    @Override
    protected int getLoadedCount() {
        return super.getLoadedCount();
    }

    /**
     * Positions outside 0 to getDataCount() − 1 give null; that count includes the banners. Types
     * 18 and 19 are handled by HomeFeedAdapter.bindCarouselCard, which gets a new ItemIdProvider
     * only when there is no cached holder to reuse. Unmatched types, including the base class's
     * own types, fall to createSimpleAppView. Every builder returns null when the item at the
     * position is not the class it expects.
     */
    @Override
    public ListItemHolder createItem(final int position, ListItemHolder cached) {
        if (position < 0 || position >= getDataCount()) {
            return null;
        }

        ListItemHolder recycled;
        switch (getDataViewType(position)) {
            case 4:
                recycled = createAppView(position, cached);
                break;
            case 5:
                recycled = createBannerItemView(position, cached);
                break;
            case 6:
                recycled = createTreeNodeView(position, cached);
                break;
            case 7:
                recycled = createMultiFlowView(position, cached);
                break;
            case 8:
                recycled = createItemCardView(position, cached);
                break;
            case 9:
                recycled = createGridBannerView(position, cached);
                break;
            case 10:
                recycled = createImageBannerView(position, cached);
                break;
            case 11:
                recycled = createTitleHeaderView(position, cached);
                break;
            case 12:
                recycled = createRankBannerView(position, cached);
                break;
            case 13:
                recycled = createTopAppBannerView(position, cached);
                break;
            case 14:
                recycled = createPlanActionView(position, cached);
                break;
            case 15:
                recycled = createPlanSingleView(position, cached);
                break;
            case 16:
            case 17:
            case 21:
            case 23:
                recycled = createBannerVariantView(position, cached);
                break;
            case 18:
            case 19:
                recycled = HomeFeedAdapter.bindCarouselCard(activity, listView, viewDecorator, getItem(position),
                        cached, position, cached == null ? new ItemIdProvider() : null);
                break;
            case 20:
                recycled = createResourceView(position, cached);
                break;
            case 22:
                recycled = createSubscribeAppView(position, cached);
                break;
            case 24:
                recycled = createAppListView(position, cached);
                break;
            case 25:
                recycled = createBannerVideoView(position, cached);
                break;
            case 26:
                recycled = createSingleAppBannerView(position, cached);
                break;
            case 27:
                recycled = createTitledAppBannerView(position, cached);
                break;
            case 28:
                recycled = createThreeColumnBannerView(position, cached);
                break;
            case 29:
                recycled = createIconBannerView(position, cached);
                break;
            case 30:
            case 31:
                recycled = createDetailMoreView(position, cached);
                break;
            case 32:
                recycled = createSummaryView(position, cached);
                break;
            case 33:
                recycled = createMultiForumView(position, cached);
                break;
            case 34:
                recycled = createPostItemView(position, cached);
                break;
            case 35:
                recycled = createMultiForumPageView(position, cached);
                break;
            case 36:
                recycled = createActionDataView(position, cached);
                break;
            case 37:
            case 38:
                recycled = createAppItemView(position, cached, false);
                break;
            case 39:
            case 40:
                recycled = createAppItemView(position, cached, true);
                break;
            case 41:
                recycled = createGroupView(position, cached);
                break;
            case 42:
                recycled = createHorizontalView(position, cached);
                break;
            default:
                recycled = createSimpleAppView(position, cached);
        }

        return recycled;
    }

    /**
     * Rebinds a cached ActionDataHolder or builds one. Position and refresh are applied on both
     * paths, so a reused holder shows the new item.
     */
    public ListItemHolder createActionDataView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof ActionDataInfo)) {
            return null;
        }
        ActionDataHolder itemView;
        ActionDataInfo item = (ActionDataInfo) data;
        if (cached instanceof ActionDataHolder) {
            itemView = (ActionDataHolder) cached;
            itemView.bindData(item);
        } else {
            itemView = new ActionDataHolder(getActivity4(), item, this, false);
        }
        itemView.setPosition(position);
        itemView.refresh();
        return itemView;
    }

    /**
     * Serves view types 37 to 40, the AppListResult groups. compacted is true for 39 and 40, which
     * getViewTypeFor picks for a single-item result. Those rows skip the PageGroup decoration that
     * multi-item rows get. The divider depends on the row above, through shouldShowDivider.
     */
    public ListItemHolder createAppItemView(final int position, ListItemHolder cached, boolean compacted) {
        Object data = getItem(position);
        if (data instanceof AppListResult) {
            boolean showDivider = shouldShowDivider(position);
            AppListResult item = (AppListResult) data;
            SceneCardSection view;
            if (cached instanceof SceneCardSection) {
                view = (SceneCardSection) cached;
                view.bindData(item);
            } else {
                view = new SceneCardSection(getActivity4(), item, this);
            }

            if (viewDecorator != null && !compacted) {
                viewDecorator.decorate(view.getRootView());
            }
            view.setPosition(position);
            view.setDividerVisible(showDivider);
            view.refresh();
            return view;
        }
        return null;
    }

    /**
     * Serves type 41. The item's layout type goes to the DetailBannerCard only when a new card is
     * built; a reused card gets just bindData.
     */
    public ListItemHolder createGroupView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof LaunchWebItem) {
            boolean showDivider = shouldShowDivider(position);
            LaunchWebItem items = (LaunchWebItem) data;
            DetailBannerCard gridRowView;
            if (cached instanceof DetailBannerCard) {
                gridRowView = (DetailBannerCard) cached;
                gridRowView.bindData(items);
            } else {
                gridRowView = new DetailBannerCard(getActivity4(), items, this, false, items.getLayoutType());
            }
            gridRowView.setPosition(position);
            gridRowView.setDividerVisible(showDivider);
            gridRowView.refresh();
            return gridRowView;
        }
        return null;
    }

    /**
     * Serves type 42 with a HorizontalRowView. As in createGroupView, the layout type is passed
     * only at construction.
     */
    public ListItemHolder createHorizontalView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof LaunchGroupItem) {
            boolean showDivider = shouldShowDivider(position);
            LaunchGroupItem items = (LaunchGroupItem) data;
            HorizontalRowView gridRowView;
            if (cached instanceof HorizontalRowView) {
                gridRowView = (HorizontalRowView) cached;
                gridRowView.bindData(items);
            } else {
                gridRowView = new HorizontalRowView(getActivity4(), items, this, false, items.getLayoutType());
            }
            gridRowView.setPosition(position);
            gridRowView.setDividerVisible(showDivider);
            gridRowView.refresh();
            return gridRowView;
        }
        return null;
    }

    /**
     * Serves type 35. The divider flag is passed to the constructor and again through
     * setDividerVisible, so a reused holder also gets the value for its new position.
     */
    public ListItemHolder createMultiForumPageView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof MultiForumPageInfo) {
            boolean showDivider = shouldShowDivider(position);
            MultiForumPageInfo item = (MultiForumPageInfo) data;
            MultiForumBannerHolder view;
            if (cached instanceof MultiForumBannerHolder) {
                view = (MultiForumBannerHolder) cached;
                view.bindData(item);
            } else {
                view = new MultiForumBannerHolder(getActivity4(), item, this, showDivider);
            }
            if (viewDecorator != null) {
                viewDecorator.decorate(view.getRootView());
            }
            view.setPosition(position);
            view.setDividerVisible(showDivider);
            view.refresh();
            return view;
        }
        return null;
    }

    /**
     * Serves type 34. The divider is worked out after binding, from the view type of the row
     * above.
     */
    public ListItemHolder createPostItemView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof InfoParser)) {
            return null;
        }
        PostItemView view;
        InfoParser item = (InfoParser) data;
        if (cached instanceof PostItemView) {
            view = (PostItemView) cached;
            view.bindData(item);
        } else {
            view = new PostItemView(getActivity4(), item, this, false);
        }
        view.setPosition(position);
        view.setDividerVisible(shouldShowDivider(position));
        view.refresh();
        return view;
    }

    /**
     * Serves type 33; same reuse, decoration and divider steps as createMultiForumPageView.
     */
    public ListItemHolder createMultiForumView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof MultiForumInfo) {
            boolean showDivider = shouldShowDivider(position);
            MultiForumInfo item = (MultiForumInfo) data;
            MultiForumAppCard view;
            if (cached instanceof MultiForumAppCard) {
                view = (MultiForumAppCard) cached;
                view.bindData(item);
            } else {
                view = new MultiForumAppCard(getActivity4(), item, this, showDivider);
            }
            if (viewDecorator != null) {
                viewDecorator.decorate(view.getRootView());
            }
            view.setPosition(position);
            view.setDividerVisible(showDivider);
            view.refresh();
            return view;
        }
        return null;
    }

    /**
     * Serves type 32. Unlike the card builders around it, it sets no divider and applies no
     * decoration.
     */
    public ListItemHolder createSummaryView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof AppSummaryInfo)) {
            return null;
        }
        SummaryRowView view;
        AppSummaryInfo item = (AppSummaryInfo) data;
        if (cached instanceof SummaryRowView) {
            view = (SummaryRowView) cached;
            view.bindData(item);
        } else {
            view = new SummaryRowView(getActivity4(), this, item, false);
        }
        view.setPosition(position);
        view.refresh();
        return view;
    }

    /**
     * Serves types 30 and 31, the AppGroupInfo layout styles 1 and 2. A group with a null or empty
     * app list gives null, so no empty card is built. A cached DetailMoreCard is used through the
     * MultiFlowBannerHolder type and reloaded with setData and refreshData. bindData then runs on
     * both paths, after decoration and positioning.
     */
    public ListItemHolder createDetailMoreView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof AppGroupInfo)) {
            return null;
        }

        AppGroupInfo item = (AppGroupInfo) data;

        if (item.getApps() == null || item.getApps().size() == 0) {
            return null;
        }
        MultiFlowBannerHolder view;
        if (cached instanceof DetailMoreCard) {
            view = (MultiFlowBannerHolder) cached;
            view.setData(item);
            view.refreshData();
        } else {
            view = new DetailMoreCard(getActivity4(), item, this, false, new ItemIdProvider());
        }
        if (viewDecorator != null) {
            viewDecorator.decorate(view.getRootLayout());
        }

        view.setPosition(position);
        view.bindData();
        return view;
    }

    /**
     * Serves type 26, a type 34 banner with style 1. The row is paired with a RelatedAppsCard. On
     * reuse, the existing card is moved to the new position and rebound to the banner's app. On
     * first build, a card is created, wired to this adapter as change listener, attached, and
     * given the app's current recommendation info. Both paths then refresh the card's backgrounds
     * before binding the banner.
     */
    protected ListItemHolder createSingleAppBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) data;
        AppItemView view;
        RelatedAppsCard recommend;
        if (cached instanceof AppItemView) {
            view = (AppItemView) cached;
            view.setBanner(info);
            recommend = view.getRelatedCard();
            recommend.setPosition(position);
            recommend.bindApp(info.getAppInfo());
        } else {
            view = new AppItemView(getActivity4(), getListView(), info, false, false, this);
            // isCompactMode2() is false unless a subclass overrides it, so new rows start with
            // setExpanded(false).
            view.setExpanded(isCompactMode2());
            recommend = new RelatedAppsCard(getActivity4(), view, this, info.getAppInfo());
            recommend.setPosition(position);
            recommend.setChangeListener(this);
            view.setRelatedCard(recommend);
            recommend.setRecommendInfo(info.getAppInfo().getRecommendInfo());
        }
        recommend.refreshItemBackgrounds();
        view.bindItem(info);
        view.setPosition(position);
        return view;
    }

    /**
     * Serves type 27, style 4 of a type 34 banner. It works like createSingleAppBannerView and
     * also rebinds the title click handler on every bind, so a reused row opens its new banner.
     */
    protected ListItemHolder createTitledAppBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) data;
        AppTitleItemView view;
        RelatedAppsCard recommend;
        if (cached instanceof AppTitleItemView) {
            view = (AppTitleItemView) cached;
            view.setBanner(info);
            recommend = view.getRelatedCard();
            recommend.setPosition(position);
            recommend.bindApp(info.getAppInfo());
        } else {
            view = new AppTitleItemView(getActivity4(), getListView(), info, false, false, this);
            view.setExpanded(isCompactMode2());
            recommend = new RelatedAppsCard(getActivity4(), view, this, info.getAppInfo());
            recommend.setPosition(position);
            recommend.setChangeListener(this);
            view.setRelatedCard(recommend);
            recommend.setRecommendInfo(info.getAppInfo().getRecommendInfo());
        }
        recommend.refreshItemBackgrounds();
        view.bindItem(info);
        view.bindTitleClick(info);
        view.setPosition(position);
        return view;
    }

    /**
     * Serves type 28, style 3 of a type 34 banner, with the same RelatedAppsCard pairing as
     * createSingleAppBannerView.
     */
    protected ListItemHolder createThreeColumnBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) data;
        AppThreeColumnItemView view;
        RelatedAppsCard recommend;
        if (cached instanceof AppThreeColumnItemView) {
            view = (AppThreeColumnItemView) cached;
            view.setBanner(info);
            recommend = view.getRelatedCard();
            recommend.setPosition(position);
            recommend.bindApp(info.getAppInfo());
        } else {
            view = new AppThreeColumnItemView(getActivity4(), getListView(), info, false, false, this);
            view.setExpanded(isCompactMode2());
            recommend = new RelatedAppsCard(getActivity4(), view, this, info.getAppInfo());
            recommend.setPosition(position);
            recommend.setChangeListener(this);
            view.setRelatedCard(recommend);
            recommend.setRecommendInfo(info.getAppInfo().getRecommendInfo());
        }
        recommend.refreshItemBackgrounds();
        view.bindItem(info);
        view.setPosition(position);
        return view;
    }

    /**
     * Serves type 29, banner type 33, which must be a LinkItemInfo. Nothing beyond binding and
     * position is refreshed here.
     */
    protected ListItemHolder createIconBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof LinkItemInfo)) {
            return null;
        }
        LinkItemInfo info = (LinkItemInfo) data;
        IconBannerItemView view;
        if (cached instanceof IconBannerItemView) {
            view = (IconBannerItemView) cached;
            view.bindData(info);
        } else {
            view = new IconBannerItemView(getActivity4(), getListView(), info, false, false, this);
        }
        view.setPosition(position);
        return view;
    }

    /**
     * Serves type 22, banner type 30. refreshContent runs on both paths, after the position is
     * set.
     */
    protected ListItemHolder createSubscribeAppView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppInfo info = (SubscribeActionAppInfo) data;
        AppActionView view;
        if (cached instanceof AppActionView) {
            view = (AppActionView) cached;
            view.bindAppInfo(info);
        } else {
            view = new AppActionView(getActivity4(), this, info);
        }
        view.setPosition(position);
        view.refreshContent();
        return view;
    }

    /**
     * Serves type 24, banner type 31. The divider goes to the constructor and is set again, so
     * reused sections update too.
     */
    protected ListItemHolder createAppListView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof AppListInfo) {
            boolean showDivider = shouldShowDivider(position);
            AppListInfo item = (AppListInfo) data;
            AppSectionView view;
            if (cached instanceof AppSectionView) {
                view = (AppSectionView) cached;
                view.bindData(item);
            } else {
                view = new AppSectionView(getActivity4(), getListView(), this, item, false, showDivider);
            }
            view.setDividerVisible(showDivider);
            view.setPosition(position);
            return view;
        }
        return null;
    }

    /**
     * For a row after the first, hides the divider when the row above has view type -1, 24, 25,
     * 33, 34, 35 or 37 to 42. For example, a row below a type 41 group gets no divider, while one
     * below a type 5 banner keeps it. For the first row, the inherited scrollListener decides,
     * when it is a BannerSection, AdsPanel or HeaderCardPanel. AdapterItemFactory.hidesTopDivider
     * checks that header's content, and a true result hides the divider. Any other listener, or
     * none, leaves the divider shown.
     */
    private boolean shouldShowDivider(int position) {
        boolean showDivider = true;
        if (position != 0) {
            int type = getDataViewType(position - 1);
            if (type == -1 || type == 24 || type == 25 || type == 35 || type == 33
                    || type == 41 || type == 42 || type == 37
                    || type == 39 || type == 40 || type == 38 || type == 34) {
                showDivider = false;
            }
        } else if (scrollListener != null) {
            if (scrollListener instanceof BannerSection) {
                showDivider = !AdapterItemFactory.hidesTopDivider(((BannerSection) scrollListener).getContent());
            } else if (scrollListener instanceof AdsPanel) {
                showDivider = !AdapterItemFactory.hidesTopDivider(((AdsPanel) scrollListener).getAdapterContainer());
            } else if (scrollListener instanceof HeaderCardPanel) {
                showDivider = !AdapterItemFactory.hidesTopDivider(((HeaderCardPanel) scrollListener).getFirstHolder());
            }
        }
        return showDivider;
    }

    /**
     * Serves type 25, banner type 32. The decorator is handed over with setPageGroup rather than
     * applied to the root. The divider flag also controls the header's visibility, and it is set
     * after refreshItem.
     */
    protected ListItemHolder createBannerVideoView(int position, ListItemHolder cached) {
        boolean showDivider;
        Object data = getItem(position);
        if (data instanceof BannerVideoInfo) {
            showDivider = shouldShowDivider(position);
            BannerVideoInfo info = (BannerVideoInfo) data;
            BannerVideoHolder view;
            if (cached instanceof BannerVideoHolder) {
                view = (BannerVideoHolder) cached;
                view.bindBanner(info);
            } else {
                view = new BannerVideoHolder(getActivity4(), getListView(), this, info, false, showDivider);
            }
            if (viewDecorator != null) {
                view.setPageGroup(viewDecorator);
            }
            view.setPosition(position);
            view.refreshItem();
            view.setHeaderVisible(showDivider);
            return view;
        }
        return null;
    }

    /**
     * Serves type 10, banner type 20, with a BannerImageItem; only binding and position are set.
     */
    protected ListItemHolder createImageBannerView(int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof ImageBannerInfo) {
            ImageBannerInfo info = (ImageBannerInfo) data;
            BannerImageItem view;
            if (cached instanceof BannerImageItem) {
                view = (BannerImageItem) cached;
                view.bindData(info);
            } else {
                view = new BannerImageItem(getActivity4(), info, this, false);
            }

            view.setPosition(position);
            return view;
        }
        return null;
    }

    /**
     * Serves type 11, banner type 19. bindItem runs on both the reuse and the build path, before
     * the position is set.
     */
    protected ListItemHolder createTitleHeaderView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof TitledInfo) {
            TitledInfo info = (TitledInfo) data;
            TitleHeaderHolder view;
            if (cached instanceof TitleHeaderHolder) {
                view = (TitleHeaderHolder) cached;
                view.bindData(info);
            } else {
                view = new TitleHeaderHolder(getActivity4(), info, this, false);
            }
            view.bindItem();
            view.setPosition(position);
            return view;
        }
        return null;
    }

    /**
     * Serves type 9, banner type 11. A new GridBannerHolder is built as an anonymous subclass;
     * refresh runs after positioning on both paths.
     */
    protected ListItemHolder createGridBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof ItemList) {
            ItemList info = (ItemList) data;
            GridBannerHolder gridBannerHolder;
            if (cached instanceof GridBannerHolder) {
                gridBannerHolder = (GridBannerHolder) cached;
                gridBannerHolder.bindData(info);
            } else {
                gridBannerHolder = new GridBannerHolder(getActivity4(), info, this) {

                };
            }
            gridBannerHolder.setPosition(position);
            gridBannerHolder.refresh();
            return gridBannerHolder;
        }
        return null;
    }

    /**
     * Serves type 8, banner type 10. New holders take their column offset from getPadding(), which
     * is 0 unless a subclass overrides it, and the PageGroup decorates the root.
     */
    protected ListItemHolder createItemCardView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof ItemList) {
            ItemList info = (ItemList) data;
            ItemCardHolder gridBannerHolder;
            if (cached instanceof ItemCardHolder) {
                gridBannerHolder = (ItemCardHolder) cached;
                gridBannerHolder.bindData(info);
            } else {
                gridBannerHolder = new ItemCardHolder(getActivity4(), getListView(), info, this, false) {
                    @Override
                    public int getColumnOffset() {
                        return FeatureListAdapter2.this.getPadding();
                    }
                };
            }
            if (viewDecorator != null) {
                viewDecorator.decorate(gridBannerHolder.getRootView());
            }
            gridBannerHolder.setPosition(position);
            gridBannerHolder.refresh();
            return gridBannerHolder;
        }
        return null;
    }

    /**
     * Serves type 7, AppGroupInfo layout style 0. An empty or null app list gives null. Otherwise
     * it follows the same reload, decorate, position and bindData order as createDetailMoreView,
     * with a plain MultiFlowBannerHolder.
     */
    protected ListItemHolder createMultiFlowView(final int position, ListItemHolder cached) {
        MultiFlowBannerHolder view;
        Object data = getItem(position);
        if (data instanceof AppGroupInfo) {
            AppGroupInfo item = (AppGroupInfo) data;
            if (item.getApps() == null || item.getApps().size() == 0) {
                return null;
            }
            if (cached instanceof MultiFlowBannerHolder) {
                view = (MultiFlowBannerHolder) cached;
                view.setData(item);
                view.refreshData();
            } else {
                view = new MultiFlowBannerHolder(getActivity4(), item, this, false, new ItemIdProvider());
            }
            if (viewDecorator != null) {
                viewDecorator.decorate(view.getRootLayout());
            }
            view.setPosition(position);
            view.bindData();
            return view;
        }
        return null;
    }

    /**
     * Serves type 6, banner type 12. A new holder's key comes from getHeaderSpan(position), using
     * the position it was built for. The left and right controls are shown only when the node has
     * two or more children. A single child, no children or a null child list hides both.
     */
    protected ListItemHolder createTreeNodeView(final int position, ListItemHolder cached) {
        MultiTypeCardHolder view;
        Object data = getItem(position);
        if (!(data instanceof TreeNode)) {
            return null;
        }
        TreeNode node = (TreeNode) data;
        List<TreeNode> childTypes = node.getChildren();
        if (cached instanceof MultiTypeCardHolder) {
            view = (MultiTypeCardHolder) cached;
            view.bindData(node);
        } else {
            view = new MultiTypeCardHolder(getActivity4(), getListView(), node, this, false) {
                @Override
                public long getKey() {
                    return FeatureListAdapter2.this.getHeaderSpan(position);
                }
            };
            view.setCallback(this);
        }
        if (childTypes != null && childTypes.size() >= 2) {
            if (childTypes.size() >= 2) {
                view.setLeftVisible(true);
                view.setRightVisible(true);
            }
        } else {
            view.setLeftVisible(false);
            view.setRightVisible(false);
        }
        view.setPosition(position);
        return view;
    }

    /**
     * Serves types 16, 17, 21 and 23, which getViewTypeFor produces for banner types 26 and 29.
     * For type 26, style 1 gives an AppItemView and style 4 an AppTitleItemView with its title
     * click bound. Any other style gives an AppBannerItemView. Type 29 gives an
     * AppThreeColumnItemView. New holders report per-slot stat ids from getHeaderSpan(position,
     * index). Compact mode is applied to styles 1 and 4 and to type 29, but not to the
     * AppBannerItemView branch.
     */
    private ListItemHolder createBannerVariantView(final int position, ListItemHolder cached) {
        AppItemView view = null;
        Object data = getItem(position);
        if (!(data instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner item = (SingleColumnsBanner) data;
        if (item.getBannerType() == 26) {
            if (item.getStyle() == 1) {
                if (cached instanceof AppItemView) {
                    view = (AppItemView) cached;
                    view.setBanner(item);
                } else {
                    view = new AppItemView(activity, getListView(), item, false, false, this) {
                        @Override
                        public long getItemStatId(int index) {
                            return FeatureListAdapter2.this.getHeaderSpan(position, index);
                        }
                    };
                }
                view.setExpanded(isCompactMode2());
            } else if (item.getStyle() == 4) {
                if (cached instanceof AppTitleItemView) {
                    view = (AppTitleItemView) cached;
                    view.setBanner(item);
                } else {
                    view = new AppTitleItemView(activity, getListView(), item, false, false, this) {
                        @Override
                        public long getItemStatId(int index) {
                            return FeatureListAdapter2.this.getHeaderSpan(position, index);
                        }
                    };
                }
                view.setExpanded(isCompactMode2());
                ((AppTitleItemView) view).bindTitleClick(item);
            } else if (cached instanceof AppBannerItemView) {
                view = (AppBannerItemView) cached;
                view.setBanner(item);
            } else {
                view = new AppBannerItemView(activity, getListView(), item, false, false, this) {
                    @Override
                    public long getItemStatId(int index) {
                        return FeatureListAdapter2.this.getHeaderSpan(position, index);
                    }
                };
            }
        } else if (item.getBannerType() == 29) {
            if (cached instanceof AppThreeColumnItemView) {
                view = (AppThreeColumnItemView) cached;
                view.setBanner(item);
            } else {
                view = new AppThreeColumnItemView(activity, getListView(), item, false, false, this) {
                    @Override
                    public long getItemStatId(int index) {
                        return FeatureListAdapter2.this.getHeaderSpan(position, index);
                    }
                };
            }
            view.setExpanded(isCompactMode2());
        }
        view.setPosition(position);
        view.bindItem(item);
        return view;
    }

    /**
     * Serves type 12, a type 1 or 2 banner whose description is not empty. New DetailTitleCell
     * rows take per-slot stat ids and register this adapter as their callback.
     */
    protected ListItemHolder createRankBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof SingleColumnsBanner) {
            SingleColumnsBanner item = (SingleColumnsBanner) data;
            DetailTitleCell view;
            if (cached instanceof DetailTitleCell) {
                view = (DetailTitleCell) cached;
                view.setBanner(item);
            } else {
                view = new DetailTitleCell(getActivity4(), getListView(), item, false, false, this) {
                    @Override
                    public long getItemStatId(int index) {
                        return FeatureListAdapter2.this.getHeaderSpan(position, index);
                    }
                };
                view.setCallback(this);
            }
            view.setPosition(position);
            return view;
        }
        return null;
    }

    /**
     * Serves type 5, a type 1 or 2 banner with an empty description. A cached DetailTitleCell also
     * passes the AppItemBase test, so it is excluded explicitly. That way a rank-banner holder is
     * never rebound as a plain banner row.
     */
    protected ListItemHolder createBannerItemView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof SingleColumnsBanner) {
            SingleColumnsBanner singleColumnBanner = (SingleColumnsBanner) data;
            AppItemBase view;
            if (cached instanceof AppItemBase && !(cached instanceof DetailTitleCell)) {
                view = (AppItemBase) cached;
                view.setBanner(singleColumnBanner);
            } else {
                view = new AppItemBase(getActivity4(), getListView(), singleColumnBanner, this) {
                    @Override
                    public long getItemStatId(int index) {
                        return FeatureListAdapter2.this.getHeaderSpan(position, index);
                    }
                };
                view.setCallback(this);
            }
            view.setPosition(position);
            return view;
        }
        return null;
    }

    /**
     * Serves type 13, banner type 21. New AppCardBanner rows report per-slot stat ids, and refresh
     * runs after positioning.
     */
    private ListItemHolder createTopAppBannerView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof TopAppBanner) {
            TopAppBanner item = (TopAppBanner) data;
            AppCardBanner view;
            if (cached instanceof AppCardBanner) {
                view = (AppCardBanner) cached;
                view.bindData(item);
            } else {
                view = new AppCardBanner(activity, getListView(), false, false, this, item) {
                    @Override
                    public long getItemStatId(int index) {
                        return FeatureListAdapter2.this.getHeaderSpan(position, index);
                    }
                };
            }

            view.setPosition(position);
            view.refresh();
            return view;
        }
        return null;
    }

    /**
     * Serves type 15, banner type 23. Binding and position are the only per-bind steps.
     */
    private ListItemHolder createPlanSingleView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof PlanAppSingleBanner)) {
            return null;
        }

        PlanAppSingleBanner item = (PlanAppSingleBanner) data;
        ListBannerCard view;
        if (cached instanceof ListBannerCard) {
            view = (ListBannerCard) cached;
            view.bindItem(item);
        } else {
            view = new ListBannerCard(activity, getListView(), item, false, false, this) {
                @Override
                public long getItemStatId(int index) {
                    return FeatureListAdapter2.this.getHeaderSpan(position, index);
                }
            };
        }

        view.setPosition(position);
        return view;
    }

    /**
     * Serves type 14, banner type 22. On reuse, the item is converted with
     * PlanAppActionBanner.toPlanBanner before binding; a new ItemCard takes the item directly.
     */
    private ListItemHolder createPlanActionView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner item = (PlanAppActionBanner) data;

        ItemCard view;
        if (cached instanceof ItemCard) {
            view = (ItemCard) cached;
            view.bindBanner(PlanAppActionBanner.toPlanBanner(item));
        } else {
            view = new ItemCard(activity, getListView(), this, item, false, false) {
                @Override
                public long getItemStatId(int index) {
                    return FeatureListAdapter2.this.getHeaderSpan(position, index);
                }

                @Override
                protected void onSubscribeChanged(SubscribeActionAppInfo subscribeActionAppInfo) {
                    Object object = FeatureListAdapter2.this.getItem(position);
                    if (object instanceof PlanAppActionBanner) {
                        PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner) object;
                        planAppActionBanner.setNum(subscribeActionAppInfo.getSubscribeNum());
                        planAppActionBanner.setState(subscribeActionAppInfo.getSubscribeState());
                        planAppActionBanner.setStateText(subscribeActionAppInfo.getSubscribeStateText());
                        if (FeatureListAdapter2.this.banners != null) {
                            int index = -1;

                            for (int i = 0; i < FeatureListAdapter2.this.banners.size(); i++) {
                                if (FeatureListAdapter2.this.banners.get(i).getName() == planAppActionBanner.getName()) {
                                    index = i;
                                    break;
                                }
                            }

                            if (index != -1) {
                                FeatureListAdapter2.this.banners.set(index, planAppActionBanner);
                            }
                        }
                    }
                }
            };
        }

        view.setPosition(position);
        view.refreshContent();
        final ItemCard itemCard = view;
        // The state refresh is posted to run after the current call, while the layout refresh,
        // background and countdown below run at once.
        activity.post2(new Runnable() {
            @Override
            public void run() {
                itemCard.refreshState();
            }
        });
        view.refreshLayout();
        view.getRootView().setBackgroundDrawable(activity.getDrawableRes(2131230905));
        view.getRootView().invalidate();
        view.refreshCountdown();
        return view;
    }

    /**
     * Serves type 20, banner type 25. New ResourceCardView rows report per-slot stat ids; refresh
     * runs on both paths.
     */
    private ListItemHolder createResourceView(final int position, ListItemHolder cached) {
        final Object data = getItem(position);
        if (data instanceof ResourceInfo) {
            ResourceInfo item = (ResourceInfo) data;
            ResourceCardView view;
            if (cached instanceof ResourceCardView) {
                view = (ResourceCardView) cached;
                view.bindData(item);
            } else {
                view = new ResourceCardView(activity, getListView(), this, item, false, false) {
                    @Override
                    public long getItemStatId(int index) {
                        return FeatureListAdapter2.this.getHeaderSpan(position, index);
                    }

                };
            }

            view.setPosition(position);
            view.refresh();
            return view;
        }
        return null;
    }

    /**
     * Keeps the recommendation info in two places: on the item at that position, and in itemStates
     * under the given id. That way onItemsReplaced can restore it after the list reloads. Items
     * that are not AppInfo are ignored.
     */
    @Override
    public void onItemsSet(int start, long ids, DownloadRecommInfo downloadState) {
        Object object = getItem(start);
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            appInfo.setRecommInfo(downloadState);
            itemStates.put(ids, downloadState);
        }
    }

    /**
     * 创建应用视图
     */
    protected ListItemHolder createAppView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (!(data instanceof AppInfo)) {
            return null;
        }
        AppInfo item = (AppInfo) data;
        AppDownloadItem view;
        RelatedAppsCard recommend;
        if (cached instanceof AppDownloadItem) {
            view = (AppDownloadItem) cached;
            view.refresh(item);
            recommend = view.getRecommendWidget();
            recommend.setPosition(position);
            recommend.bindApp(item);
        } else {
            view = new AppDownloadItem(getActivity4(), this, item, false);
            view.setClickListener(this);
            recommend = new RelatedAppsCard(getActivity4(), view, this, item);
            recommend.setPosition(position);
            recommend.setChangeListener(this);
            view.setRecommendWidget(recommend);
            onBindItem(position, view, item);
            recommend.setRecommendInfo(item.getRecommendInfo());
        }
        view.setRecommendEnabled(false);
        recommend.refreshItemBackgrounds();
        Drawable background = view.getItemView().getBackground();
        // When the row's background is not the one last recorded, the field records it and the row
        // gets a copy of the theme drawable made by DrawableUtils2.copyOf.
        if (background != cachedBackground) {
            cachedBackground = background;
            view.setItemBackground(DrawableUtils2.copyOf(getActivity4().getThemeDrawable(2131230905)));
        }
        bindAppItem(position, view, item);
        final AppDownloadItem a = view;
        // After 200 ms the row's rendered height is stored in headerHeight. onHolderAction later
        // uses it as the expansion height instead of the 50 dp fallback.
        getActivity4().postDelayed2(new Runnable() {
            @Override
            public void run() {
                headerHeight = a.getRootView().getHeight();
            }
        }, 200L);
        return view;
    }


    /**
     * Default builder for any type createItem does not list. It uses an AppDownloadItem without a
     * RelatedAppsCard. When listType is 33, new rows get the shared itemIds list. New rows also
     * get this adapter as click listener and the onBindItem hook. Positions whose item is not an
     * AppInfo give null.
     */
    protected ListItemHolder createSimpleAppView(final int position, ListItemHolder cached) {
        Object data = getItem(position);
        if (data instanceof AppInfo) {
            AppDownloadItem view;
            AppInfo item = (AppInfo) data;
            if (cached instanceof AppDownloadItem) {
                view = (AppDownloadItem) cached;
                view.refresh(item);
            } else {
                if (listType == 33) {
                    view = new AppDownloadItem(getActivity4(), this, item, 33, itemIds);
                } else {
                    view = new AppDownloadItem(getActivity4(), this, item);
                }
                view.setClickListener(this);
                onBindItem(position, view, item);
            }
            view.setPosition(position);
            Drawable background = view.getItemView().getBackground();
            if (background != cachedBackground) {
                cachedBackground = background;
                view.setItemBackground(DrawableUtils2.copyOf(getActivity4().getThemeDrawable(2131230905)));
            }
            bindAppItem(position, view, item);
            return view;
        }

        return null;
    }

    /**
     * Picks badge bitmaps for the icon, decoding each resource again on every call. For an
     * official app with hasTag, a red packet in simpleMode gives both resources; otherwise it
     * gives the first one alone. An official app without hasTag gets the second resource only with
     * a red packet in simpleMode, and null otherwise. A non-official app gets the second resource
     * with a red packet in simpleMode. In every other case it gets null.
     */
    public static void bindAppIcon(int position, AppDownloadItem view, AppInfo appInfo, boolean hasTag, boolean simpleMode) {
        boolean official = appInfo.isOfficial();
        Bitmap[] bitmaps = null;
        if (official) {
            if (hasTag) {
                if (appInfo.hasRedPacket()) {
                    if (simpleMode) {
                        bitmaps = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                        2131231460),
                                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                        2131231493),
                        };
                    } else {
                        bitmaps = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                        2131231460),
                        };
                    }
                } else {
                    bitmaps = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                    2131231460),
                    };
                }
            } else if (appInfo.hasRedPacket() && simpleMode) {
                bitmaps = new Bitmap[]{
                        BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(),
                                2131231493),
                };
            }
            view.setIconTags(bitmaps, appInfo.getAppName());
        } else if (appInfo.hasRedPacket()) {
            // Outside simpleMode this passes bitmaps, which is still null here, so the red packet
            // alone adds no tag.
            view.setIconTags(simpleMode ? new Bitmap[]{
                    BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231493)
            } : bitmaps, appInfo.getAppName());
        } else {
            view.setIconTags(null, appInfo.getAppName());
        }
    }

    /**
     * With the default hooks, showPriceTag() and shouldShowBadge() are both false, so bindAppIcon
     * sets no icon tags at all. The brief info subtitle is replaced by gift text and the badge
     * only in one case. The app must not be installed, must have a gift count above 0, and must
     * not be listed by TaskManager. Item type 3 wires the expand listener and calls onBindAppItem.
     * Every other type calls onBindAppItemWithState with state 4. The download task looked up by
     * app id is bound last.
     */
    protected void bindAppItem(int position, AppDownloadItem view, AppInfo appInfo) {
        bindAppIcon(position, view, appInfo, showPriceTag(), shouldShowBadge());
        view.resetViews();
        view.setLabel(buildItemLabel(position, appInfo));
        view.setDescription(getItemDescription(position, appInfo));
        view.setSubtitle((CharSequence) appInfo.getBriefInfo(), null);
        view.setSubtitleColor(getActivity4().getThemeColor(2131099890));
        if (!appInfo.isInstalled() && appInfo.getGiftCount() > 0
                && !TaskManager.getInstance(getActivity4()).containsInstalledApp(appInfo)) {
            if (badgeDrawable == null) {
                badgeDrawable = getActivity4().getThemeDrawable(2131231416);
                if (badgeDrawable != null) {
                    int w = badgeDrawable.getIntrinsicWidth();
                    int h = badgeDrawable.getIntrinsicHeight();
                    badgeDrawable.setBounds(0, 0, w, h);
                }
            }
            view.setSubtitle(appInfo.getGiftText(), badgeDrawable);
            view.setSubtitleColor(getActivity4().getThemeColor(2131099863));
        }
        view.setIconKeyVisible(view.hasIconKey());
        if (appInfo.getItemType() == 3) {
            view.setExpandListener(this);
            onBindAppItem(view, appInfo);
        } else {
            onBindAppItemWithState(view, appInfo, 4);
        }

        view.bindDownloadTask(DownloadManager.getInstance(getActivity4()).getDownloadInfo(appInfo.getId()));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Clicks that ViewUtils.isRepeatedClick(1000) reports as repeats are dropped before any
        // banner or app handling.
        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }
        // Banner clicks are tried first. handleBannerClick subtracts the header count on its own
        // copy of the position.
        if (handleBannerClick(position)) {
            return;
        }
        if (items2.size() == 0) {
            return;
        }
        AbsListView listView = getListView();
        MarketBaseActivity ctx = getActivity4();
        if (listView instanceof ListView) {
            // ListView positions count header views, so they are removed to reach the adapter
            // index. For example, with one header, a click at position 3 reads item 2.
            position -= ((ListView) listView).getHeaderViewsCount();
        }
        Object data = getItem(position);
        if (data instanceof AppInfo && ctx != null) {
            AppInfo app = (AppInfo) data;
            app.setSrcPosition(position);
            // Historical versions do not open details, but their click is still sent to
            // AdStatistics.
            if (!app.isHistoricalVersion()) {
                StatsReporter.report(getTopIndex());
                openAppDetail(app);
            }
            AdStatistics.getInstance().reportClicked(app);
        }
    }

    /**
     * getIsShowBanner() of 2 opens the web page instead of details. When the network is available
     * on Wi-Fi and the app count is not 0, AdsLauncher opens details with TYPE_THREE. Otherwise
     * AppDetailsActivity starts with the app as extra data and data type 1.
     */
    public void openAppDetail(AppInfo app) {
        if (app.getIsShowBanner() == 2) {
            openWebPage(getActivity4(), app);
        } else if (NetworkMonitor.getInstance(activity).isAvailable() && NetworkMonitor.getInstance(activity).isWifi()
                && app.getAppCount() != 0) {
            AdsLauncher.getInstance(getActivity4()).openDetailsWithInfo(app, LaunchAppDetailInfo.TYPE_THREE);
        } else {
            Intent intent = new Intent(getActivity4(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", app);
            getActivity4().startActivity(intent);
        }
    }

    /**
     * A null context or app does nothing. Otherwise a stat is reported and AreaListWebPageActivity
     * starts with type 6 and the app's web title, URL, extra info and the app itself.
     */
    public static void openWebPage(Context context, AppInfo app) {
        if (context != null && app != null) {
            StatsReporter.report(131102L);
            Intent http = new Intent(context, AreaListWebPageActivity.class);
            http.putExtra("EXTRA_TYPE", 6);
            http.putExtra("EXTRA_TITLE", app.getWebTitle());
            http.putExtra("EXTRA_URL", app.getWebUrl());
            http.putExtra("EXTRA_DATA", app);
            http.putExtra("EXTRA_EXTRA_INFO", app.getExtraInfo());
            context.startActivity(http);
        }
    }

    /**
     * Returns true only when the clicked row is a banner type this method launches. False lets
     * onItemClick go on with normal app handling. The stat id is reported and the ad click
     * recorded before the type switch, so banners of unlisted types are still counted. Types 5 and
     * 12 are dispatched as SingleColumnsBanner; 7, 30 and 31 as groups. Type 13 first reports its
     * tracking code, and 14, 15 and 20 report fixed stat codes.
     */
    public boolean handleBannerClick(int position) {
        if (!hasBannerItems()) {
            return false;
        }
        if (getListView() instanceof ListView) {
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }

        Object data = getItem(position);
        if (!(data instanceof AppBaseInfo2)) {
            return false;
        }
        AppBaseInfo2 entry = (AppBaseInfo2) data;
        Logger.verbose("handleOnBannerItemClick");
        StatsReporter.report(getHeaderSpan(position, 0));
        AdStatistics.getInstance().reportClicked(entry);
        // Sets the launch info to its own value cast to BaseInfo, so a value of another type fails
        // here with ClassCastException.
        entry.setLaunchBaseInfo((BaseInfo) entry.getLaunchBaseInfo());
        SingleColumnsBanner banner;
        switch (getItemViewType(position)) {
            case 5:
            case 12:
                banner = (SingleColumnsBanner) entry;
                configManager.dispatch(banner.getLaunchBaseInfo(), position, getActivity4(), 1, banner.getName());
                return true;

            case 7:
            case 30:
            case 31:
                Logger.verbose("VIEW_TYPE_BANNER_FOUR");
                configManager.dispatch(entry.getLaunchBaseInfo(), position, getActivity4(), 1, entry.getName());
                return true;

            case 13:
                StatsReporter.report(AppCardBanner.getTrackingCode((TopAppBanner) entry));
                configManager.dispatch(entry.getLaunchBaseInfo(), position, activity, 1, entry.getName());
                return true;

            case 14:
                StatsReporter.report(25165839L);
                configManager.dispatch(entry.getLaunchBaseInfo(), position, activity, 1, entry.getName());
                return true;

            case 15:
                StatsReporter.report(25165835L);
                configManager.dispatch(entry.getLaunchBaseInfo(), position, activity, 1, entry.getName());
                return true;

            case 20:
                StatsReporter.report(25165844L);
                configManager.dispatch(entry.getLaunchBaseInfo(), position, activity, 1, entry.getName());
                return true;

            default:
                return false;
        }
    }

    /**
     * Acts on the download button according to the holder's state. States 0 and 5 start a download
     * (state 0 opens the web page instead when getIsShowBanner() is 2). States 1 and 7 pause.
     * State 2 installs the download, 4 launches the app, 6 resumes, 8 retries and 9 patches. Only
     * states 0, 1, 5, 6 and 8 go on to onHolderAction. Holders that are not AppDownloadItem are
     * ignored.
     */
    @Override
    public void onHolderClick(AppItemHolder<?> holder) {
        if (!(holder instanceof AppDownloadItem)) {
            return;
        }
        AppDownloadItem view = (AppDownloadItem) holder;
        final AppInfo appInfo = (AppInfo) view.getData3();
        long id = appInfo.getId();
        switch (view.getState()) {
            case 0:
                appInfo.setSrcPosition(holder.getPosition());
                if (appInfo.getIsShowBanner() == 2) {
                    openWebPage(getActivity4(), appInfo);
                    break;
                }
                StatsReporter.report(getBaseViewType(view.getState(), holder.getPosition()));
                getDataManager().checkAndDownload(getActivity4(), appInfo);
                onHolderAction(holder, appInfo, id);
                break;

            case 1:
                getDataManager().pauseDownload(id);
                onHolderAction(holder, appInfo, id);
                break;

            case 2:
                getDataManager().installDownloaded(appInfo, false, false);
                break;

            case 4:
                getActivity4().launchAppTracked(appInfo.getPackageName(), appInfo.getId());
                if (appInfo.getFileType() == 3) {
                    // For file type 3, the launch history is touched off the calling thread. When
                    // that touch returns a non-zero value, the ebook list is reloaded and the open
                    // is reported.
                    TaskExecutor2.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (LaunchHistory.getInstance(getActivity4()).touch(appInfo.getId()) != 0) {
                                DownloadManager.getInstance(getActivity4()).initEbookDBList();
                                DownloadManager.getInstance(context).notifyEbookOpen(appInfo.getId());
                            }
                        }
                    });
                }
                break;

            case 5:
                StatsReporter.report(getBaseViewType(view.getState(), holder.getPosition()));
                appInfo.setSrcPosition(holder.getPosition());
                getDataManager().checkAndDownload(getActivity4(), appInfo);
                onHolderAction(holder, appInfo, id);
                break;

            case 6:
                getDataManager().checkAndResumeDownload(getActivity4(), id);
                onHolderAction(holder, appInfo, id);
                break;

            case 7:
                getDataManager().pauseDownload(id);
                break;

            case 8:
                StatsReporter.report(getFeatureType(view.getState()));
                appInfo.setSrcPosition(holder.getPosition());
                getDataManager().checkAndRetryDownload(getActivity4(), id);
                onHolderAction(holder, appInfo, id);
                break;

            case 9:
                getDataManager().patchDeltaDownload(id);
                break;

            default:
                break;
        }
    }

    /**
     * Does anything only when recommendations are enabled, the app shows the download flag, the
     * app is not a hit item, and the network is not disabled. The posted task gives up if the
     * holder was recycled in the meantime. Otherwise it sets recommend state 4, attaches new
     * recommendation info carrying the id and package, and redraws the list. It then expands the
     * holder by 50 dp when headerHeight is still 0, or by the measured height otherwise.
     */
    protected void onHolderAction(final AppItemHolder<?> holder, final AppInfo item, final long id) {

        Logger.verbose("expandRecommend RecomEnabled=" + enableRecommendItems() + ",item.isRecom()=" + item.isShowDownloadFlag() +
                ",!item.isHitItem()" + !item.isHitItem());
        if (enableRecommendItems()
                && item.isShowDownloadFlag()
                && !item.isHitItem()
                && !MarketApplication.isNetworkDisabled()) {
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    if (holder == null || holder.isRecycled()) {
                        return;
                    }

                    item.setRecommendState(4);
                    DownloadRecommInfo info = new DownloadRecommInfo();
                    info.setAppId(id);
                    info.setPackageName(item.getPackageName());
                    item.setRecommInfo(info);
                    notifyDataSetChanged();

                    if (headerHeight == 0) {
                        holder.expandBy(getActivity4().dpToPx(50.0F));
                    } else {
                        holder.expand(headerHeight, 0);
                    }
                }
            });
        }
    }

    /**
     * Ignores position and returns the subclass's stat code for the state; -1 by default.
     */
    protected int getBaseViewType(int state, int position) {
        return getFeatureType(state);
    }

    private void refreshItem(final long id) {
        refreshItemWithState(id, null);
    }

    /**
     * Walks the current item holders. handleAppRefresh takes care of banner and section holders.
     * Any other AppDownloadItem whose app id matches gets a posted update: button state (null from
     * refreshItem), rebuilt label and the onBindAppItem hook. An IndexOutOfBoundsException in the
     * walk is logged and ends the refresh.
     */
    private void refreshItemWithState(final long id, final Integer state) {
        try {
            List<ListItemHolder> views = getItemViews();

            for (int i = 0; i < views.size(); i++) {
                final ListItemHolder view = views.get(i);
                if (!handleAppRefresh(id, view)
                        && (view instanceof AppDownloadItem)) {
                    final AppDownloadItem holder = ((AppDownloadItem) view);
                    final AppInfo item = (AppInfo) holder.getData3();

                    if (id == item.getId()) {
                        getActivity4().post2(new Runnable() {
                            @Override
                            public void run() {
                                holder.updateButton(state);
                                CharSequence label = buildItemLabel(holder.getPosition(), item);
                                holder.setLabel(label);
                                onBindAppItem(holder, item);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onExpanded(BaseAppCardView<?> view) {
        if (!(view instanceof AppDownloadItem)) {
            return;
        }
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> view) {
        if (!(view instanceof AppDownloadItem)) {
            return;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The base class handles the scroll first; the first visible item and visible count are
        // then stored for later use.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * A null request from loadPage is not sent and counts as result 200. After a send, the
     * request's pending count replaces totalCount, which addLoadedCount reads next.
     */
    @Override
    protected final int requestPage(List rawItems, List items, int start, int pageSize) {
        ProtocolRequest request = loadPage(rawItems, items, start, pageSize);
        int result = request == null ? 200 : request.send();

        if (request != null) {
            totalCount = request.getPendingCount();
            Logger.debug("getMoreData " + " mStartIndex " + totalCount);
        }
        return result;
    }

    /**
     * A positive pending count overrides the base count. For example, with a pending count of 60
     * this returns 60 whatever start and out are.
     */
    @Override
    protected int addLoadedCount(int start, int out) {
        if (totalCount != null && totalCount.get() > 0) {
            return totalCount.get();
        } else {
            return super.addLoadedCount(start, out);
        }
    }

    /**
     * Returns true when the holder has been dealt with, so refreshItemWithState skips its
     * AppDownloadItem handling. Banner holders go through handleViewAction. Section, state-card,
     * scene and row holders get onAppChanged posted. For SceneCardSection the post happens but the
     * method returns false.
     */
    protected boolean handleAppRefresh(final long id, final ListItemHolder view) {
        //baner 状态改变，更新显示内容
        if (handleViewAction(view)) {
            return true;
        }
        if (view instanceof AppSectionView) {
            final AppSectionView sectionView = (AppSectionView) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    sectionView.onAppChanged(id);
                }
            });
            return true;
        }
        if (view instanceof AppStateCard) {
            final AppStateCard stateCard = (AppStateCard) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    stateCard.onAppChanged(id);
                }
            });
            return true;
        }
        if (view instanceof SceneCardSection) {
            final SceneCardSection section = (SceneCardSection) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    section.onAppChanged(id);
                }
            });
        } else if (view instanceof AppRowCard) {
            final AppRowCard rowCard = (AppRowCard) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    rowCard.onAppChanged(id);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Package counterpart of handleAppRefresh, posting onPackageChanged with the same return
     * rules. Download callbacks call it with a null package name for the first holder.
     */
    protected boolean handlePackageRefresh(final String packageName, final ListItemHolder view) {
        if (handleViewAction(view)) {
            return true;
        }

        if (view instanceof AppSectionView) {
            final AppSectionView sectionView = (AppSectionView) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    sectionView.onPackageChanged(packageName);
                }
            });
            return true;
        }
        if (view instanceof AppStateCard) {
            final AppStateCard stateCard = (AppStateCard) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    stateCard.onPackageChanged(packageName);
                }
            });
            return true;
        }
        if (view instanceof SceneCardSection) {
            final SceneCardSection section = (SceneCardSection) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    section.onPackageChanged(packageName);
                }
            });
        } else if (view instanceof AppRowCard) {
            final AppRowCard rowCard = (AppRowCard) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    rowCard.onPackageChanged(packageName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless banners exist or the first holder is of a type AdapterItemFactory
     * matches. DetailTitleCell and the three AppItemBase subclasses are tested before plain
     * AppItemBase because they match that test too. DetailTitleCell and plain AppItemBase refresh
     * only for banner type 1, and BannerVideoHolder only for type 32. MultiTypeCardHolder is
     * claimed without any refresh. Claimed holders return true even when no refresh is posted.
     */
    protected boolean handleViewAction(final ListItemHolder view) {

        if (!hasBannerItems() && !hasSpecialFirstItem()) {
            return false;
        }
        if (view instanceof DetailTitleCell) {
            final DetailTitleCell item = (DetailTitleCell) view;
            if (item.getData3() != null && ((SingleColumnsBanner) item.getData3()).getBannerType() == 1) {

                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.refreshState();
                    }
                });
            }

            return true;
        } else if (view instanceof BannerVideoHolder) {
            final BannerVideoHolder item = (BannerVideoHolder) view;
            if (item.getData3() != null && ((BannerVideoInfo) item.getData3()).getBannerType() == 32) {

                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.onDataChanged();
                    }
                });
            }

            return true;
        } else if (view instanceof AppThreeColumnItemView || view instanceof AppBannerItemView
                || view instanceof AppItemView) {
            final AppItemBase item = (AppItemBase) view;
            if (item.getData3() != null) {
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.refreshState();
                    }
                });
            }
            return true;
        } else if (view instanceof AppItemBase) {
            final AppItemBase item = (AppItemBase) view;
            if (item.getData3() != null && ((SingleColumnsBanner) item.getData3()).getBannerType() == 1) {

                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.refreshState();
                    }
                });
            }

            return true;
        } else if (view instanceof MultiTypeCardHolder) {
            return true;
        } else if (view instanceof MultiFlowBannerHolder) {
            final MultiFlowBannerHolder action = (MultiFlowBannerHolder) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    action.resetItems();
                }
            });
            return true;
        } else if (view instanceof ItemCard) {
            final ItemCard action = (ItemCard) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    action.refreshState();
                }
            });
            return true;
        } else if (view instanceof AppActionView) {
            final AppActionView action = (AppActionView) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    action.refreshState();
                }
            });
            return true;
        } else if (view instanceof MultiForumBannerHolder) {
            final MultiForumBannerHolder action = (MultiForumBannerHolder) view;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    action.refreshState();
                }
            });
            return true;
        }

        return false;
    }

    private void refreshPackage(String packageName) {
        refreshPackageWithState(packageName, null);
    }

    /**
     * A null package name returns early. Otherwise it mirrors refreshItemWithState, matching
     * AppDownloadItem rows by package name and leaving the label unchanged.
     */
    private void refreshPackageWithState(final String packageName, final Integer state) {
        if (packageName == null) {
            return;
        }
        try {
            List<ListItemHolder> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                final ListItemHolder view = views.get(i);
                if (!handlePackageRefresh(packageName, view) && (view instanceof AppDownloadItem)) {
                    final AppDownloadItem holder = ((AppDownloadItem) view);
                    final AppInfo item = (AppInfo) holder.getData3();
                    if (packageName.equals(item.getPackageName())) {
                        getActivity4().post2(new Runnable() {
                            @Override
                            public void run() {
                                holder.updateButton(state);
                                onBindAppItem(holder, item);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getId());
    }

    @Override
    public void onDownloadStateChanged(long[] ids, int newState, int oldState) {
        // With root quick install on, transitions to state 5 are ignored.
        if (AppSettings.getInstance(getContext2()).isRootQuickInstall() && newState == 5) {
            return;
        }
        // A single id refreshes that row only. A batch refreshes the special first holder, if any,
        // and then calls registerWithActivity.
        if (ids.length == 1) {
            refreshItem(ids[0]);
        } else {
            if (hasSpecialFirstItem()) {
                handlePackageRefresh(null, getItemViews().get(0));
            }
            registerWithActivity();
        }
    }

    @Override
    public void onDownloadProgressed(long id, long total, long current) {
        refreshItem(id);
    }

    /**
     * Deletions carry several ids, so the same batch path as onDownloadStateChanged is taken.
     */
    @Override
    public void onDownloadDeleted(long[] ids) {
        if (hasSpecialFirstItem()) {
            handlePackageRefresh(null, getItemViews().get(0));
        }
        registerWithActivity();
    }

    /**
     * Installed and removed packages both refresh every row of that package; the installed flag is
     * not used.
     */
    @Override
    public void onPackageChanged(PackageInfo pkg, boolean installed) {
        refreshPackage(pkg.packageName);
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean added) {
        refreshPackage(packageName);
    }

    @Override
    public void onInstallStateChanged(int state, int packageCount, String fromDir,
                                      boolean packageFailed) {
        registerWithActivity();
    }

    @Override
    public void onInstallStart(final long id) {
        refreshItem(id);
    }

    @Override
    public void onInstallEnd(final long id, final boolean force) {
        // Forced install endings leave the rows as they are.
        if (!force) {
            refreshItem(id);
        }
    }

    @Override
    public void onInstallCancel(final long id) {
        refreshItem(id);
    }

    protected CharSequence getItemTitle(int position, AppInfo app) {
        return app.getAppName();
    }

    protected String getItemKey(int position, AppInfo app) {
        return app.getStatKey();
    }

    /**
     * Adds 39 types on top of the base count, one for each of view types 4 to 42 that this class
     * produces.
     */
    @Override
    protected int getViewTypeTotal() {
        return super.getViewTypeTotal() + 39;
    }

    /**
     * Maps a banner's type to a view type; a null banner or an unlisted type gives -1. Types 1 and
     * 2 give 5 when the description is empty and 12 otherwise. Types 8 and 9 use the group's
     * layout style: 0 gives 7, 1 gives 30, 2 gives 31, and any other style gives -1. For type 41,
     * a result with one item gives 39 with a title or 40 without; larger results give 38 or 37.
     */
    protected int getViewTypeFor(AppBaseInfo2 banner) {
        if (banner != null) {
            switch (banner.getBannerType()) {
                case 1:
                case 2:
                    return StringUtils.isEmpty((CharSequence) ((SingleColumnsBanner) banner).getDescription()) ? 5 : 12;

                case 8:
                case 9:
                    AppGroupInfo group = (AppGroupInfo) banner;
                    if (group.getLayoutStyle() == 0) {
                        return 7;
                    }
                    if (group.getLayoutStyle() == 1) {
                        return 30;
                    }
                    if (group.getLayoutStyle() == 2) {
                        return 31;
                    }
                    break;

                case 10:
                    return 8;

                case 11:
                    return 9;

                case 12:
                    return 6;

                case 19:
                    return 11;

                case 20:
                    return 10;

                case 21:
                    return 13;

                case 22:
                    return 14;

                case 23:
                    return 15;

                case 25:
                    return 20;

                case 26:
                    SingleColumnsBanner appBanner = (SingleColumnsBanner) banner;
                    return appBanner.getStyle() == 1 ? 16 : appBanner.getStyle() == 4 ? 23 : 17;

                case 27:
                    return 18;

                case 28:
                    return 19;

                case 29:
                    return 21;

                case 30:
                    return 22;

                case 31:
                    return 24;

                case 32:
                    return 25;

                case 33:
                    return 29;

                case 34:
                    return getBannerViewType(banner);

                case 35:
                    return 32;

                case 38:
                    return 41;

                case 39:
                    return 42;

                case 40:
                    return 36;

                case 41:
                    AppListResult r = (AppListResult) banner;
                    return r.getItems().size() == 1 ? r.hasTitle() ? 39 : 40
                            : r.hasTitle() ? 38 : 37;

                case 44:
                    return 34;

                case 45:
                    return 35;

                case 46:
                    return 33;

                default:
                    break;
            }
        }
        return -1;
    }

    @Override
    protected int getDataViewType(int position) {
        int viewType = -1;
        // number of banners placed before this position
        int offset = 0;

        // Each banner sits at the position equal to its app id plus getBannerOffset(). For
        // example, with banners at 0 and 3 and offset 0, position 5 counts both banners and reads
        // data index 3, while position 3 is the second banner.
        if (hasBannerItems() && banners != null) {
            for (AppBaseInfo2 item : banners) {
                if (position == item.getAppId() + getBannerOffset()) {
                    viewType = getViewTypeFor(item);
                    break;
                } else if (position > item.getAppId() + getBannerOffset() && position != offset) {
                    ++offset;
                }
            }
        }

        // A banner type is used only when it is not -1 and below getViewTypeCount() + 1. Otherwise
        // the position is typed from the shifted data item.
        if (viewType != -1 && viewType < getViewTypeCount() + 1) {
            return viewType;
        }

        viewType = getAppViewType(position, offset);
        if (viewType != -1) {
            return viewType;
        }

        Logger.debug("FeatureListAdapter position=" + position + ",find super [app]");
        return super.getDataViewType(position);
    }

    /**
     * Only a type 34 SingleColumnsBanner gets a type: style 1 gives 26, style 4 gives 27, and
     * style 3 gives 28. Other styles and other banners give -1.
     */
    public int getBannerViewType(AppBaseInfo2 entry) {
        int viewType = -1;
        if (entry instanceof SingleColumnsBanner && entry.getBannerType() == 34) {
            SingleColumnsBanner banner = (SingleColumnsBanner) entry;
            if (banner.getStyle() == 1) {
                viewType = 26;
            } else if (banner.getStyle() == 4) {
                viewType = 27;
            } else if (banner.getStyle() == 3) {
                viewType = 28;
            }
            return viewType;
        }
        return -1;
    }

    /**
     * Reads the base item at the shifted index. An AppInfo with item type 4 gets type 4, the
     * recommend-card row. Other AppInfo items take the base type for the unshifted position.
     * Non-app items give -1, so getDataViewType falls back to the base type.
     */
    public int getAppViewType(int position, int headerPosition) {
        Object data = super.getItem(position - headerPosition);
        int viewType;
        if (data instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) data;
            switch (appInfo.getItemType()) {
                case 3:
                    viewType = super.getDataViewType(position);
                    break;
                case 4:
                    viewType = 4;
                    break;
                default:
                    viewType = super.getDataViewType(position);
                    break;
            }
            return viewType;
        } else {
            return -1;
        }
    }

    /**
     * Uses the same banner walk as getDataViewType but keeps the count in headerOffset, resetting
     * it at each call. A non-banner position first asks getExtraItem at the shifted index and
     * falls back to the base item there.
     */
    @Override
    public Object getItem(int position) {
        headerOffset = 0;
        if (hasBannerItems() && banners != null) {
            for (AppBaseInfo2 item : banners) {
                if (position == item.getAppId() + getBannerOffset()) {
                    Logger.verbose("position=" + position + ",==>info=" + item.getClass().getSimpleName());
                    return item;
                } else if (position > item.getAppId() + getBannerOffset() && position != headerOffset) {
                    ++headerOffset;
                }
            }
        }

        Object extra = getExtraItem(position - headerOffset);
        if (extra != null) {
            return extra;
        } else {
            return super.getItem(position - headerOffset);
        }
    }

    /**
     * Stores the result through AppSettings2 first. The first PlanAppActionBanner, or
     * SubscribeActionList app, whose subscribe id equals the result code is then set to state 2.
     * It also gets the themed state text and the done count. After one match the adapter redraws
     * and the search stops.
     */
    @Override
    public void onFollowStateChanged(AppActionView.SubscribeResult result) {

        if (result == null) {
            return;
        }
        AppSettings2.getInstance(getActivity4()).addBannerSubscribe(result);
        if (hasBannerItems() && banners != null) {

            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof PlanAppActionBanner) {
                    PlanAppActionBanner banner = (PlanAppActionBanner) entry;
                    if (result.getCode() == banner.getSubscribeId()) {
                        banner.setState(2);
                        banner.setStateText(getActivity4().getThemeString(2131559518));
                        banner.setNum(result.getDoneNumber());
                        getActivity4().notifyAdapterChanged(this);
                        return;
                    }
                } else if (entry instanceof SubscribeActionList) {
                    SubscribeActionList list = (SubscribeActionList) entry;
                    if (list.getApps() != null) {
                        for (SubscribeActionAppInfo item : list.getApps()) {
                            if (result.getCode() == item.getSubscribeId()) {
                                item.setSubscribeState(2);
                                item.setSubscribeStateText(getActivity4().getThemeString(2131559518));
                                item.setSubscribeNum(result.getDoneNumber());
                                getActivity4().notifyAdapterChanged(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    protected List<AppBaseInfo2> getBannerItems() {
        return banners;
    }

    /**
     * Banners add to the row count, minus the inherited bannerPosition. For example, 20 items, 3
     * banners and bannerPosition 0 give 23 rows.
     */
    @Override
    public int getDataCount() {
        if (hasBannerItems() && banners != null) {
            return super.getDataCount() + banners.size() - bannerPosition;
        } else {
            return super.getDataCount();
        }
    }

    protected boolean hasBannerItems() {
        return banners != null && banners.size() > 0;
    }

    /**
     * True when the first holder in getItemViews() is of a type AdapterItemFactory.isTypeMatched
     * accepts; false for a null or empty list.
     */
    private boolean hasSpecialFirstItem() {
        List<ListItemHolder> view = getItemViews();
        return view != null && view.size() > 0 ? AdapterItemFactory
                .isTypeMatched(view.get(0)) : false;
    }

    /**
     * StateManager is a process-wide singleton, so add and remove must be paired to keep the
     * adapter from staying registered.
     */
    private StateManager getListenerManager() {
        return StateManager.getInstance();
    }

    public void addStateListener(StateManager.StateListener listener){
        getListenerManager().addListener(listener);
    }

    public void removeStateListener(StateManager.StateListener listener){
        getListenerManager().removeListener(listener);
    }

    /**
     * Only a confirmed follow of a type 1 target counts. The first LaunchItemInfo with that target
     * id gains one follower, is marked followed, and triggers one redraw.
     */
    @Override
    public void onFollowChanged(final long followId, final boolean confirmed) {
        if (hasBannerItems() && banners != null) {
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo followInfo = (LaunchItemInfo) entry;
                    if (followId == followInfo.getTargetId() && followInfo.getTargetType() == 1 && confirmed) {
                        followInfo.setFollowCount(followInfo.getFollowCount() + 1L);
                        followInfo.setFollowed(true);
                        getActivity4().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds one like to the first type 1 LaunchItemInfo with this target id and redraws once.
     */
    @Override
    public void onLikeChanged(final long followId) {
        if (hasBannerItems() && banners != null) {
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo followInfo = (LaunchItemInfo) entry;
                    if (followId == followInfo.getTargetId() && followInfo.getTargetType() == 1) {
                        followInfo.setLikeCount(followInfo.getLikeCount() + 1);
                        getActivity4().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets, rather than adds to, the like count of the first type 2 or 3 target with this id.
     */
    @Override
    public void onCountUpdated(long followId, int count) {
        if (hasBannerItems() && banners != null) {
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo followInfo = (LaunchItemInfo) entry;
                    if (followId == followInfo.getTargetId() && (followInfo.getTargetType() == 2 || followInfo.getTargetType() == 3)) {
                        followInfo.setLikeCount(count);
                        getActivity4().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Applies to type 2 and 3 targets. The follow count rises only when confirmed, but the entry
     * is marked followed either way.
     */
    @Override
    public void onFollowToggled(long followId, boolean confirmed) {
        if (hasBannerItems() && banners != null) {
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo followInfo = (LaunchItemInfo) entry;
                    if (followId == followInfo.getTargetId() && (followInfo.getTargetType() == 2 || followInfo.getTargetType() == 3)) {
                        if (confirmed) {
                            followInfo.setFollowCount(followInfo.getFollowCount() + 1L);
                        }
                        followInfo.setFollowed(true);
                        getActivity4().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Redraws once when any banner is a LaunchItemInfo or either multi-forum type.
     * AdapterItemFactory then refreshes the header held by scrollListener on every call.
     */
    @Override
    public void onDataRefreshed() {
        if (hasBannerItems() && banners != null) {
            boolean changed = false;
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo || entry instanceof MultiForumPageInfo
                        || entry instanceof MultiForumInfo) {
                    changed = true;
                    break;
                }
            }
            if (changed) {
                getActivity4().notifyAdapterChanged(this);
            }
        }

        AdapterItemFactory.refreshFromHolder(activity, scrollListener);
    }

    /**
     * Redraws when a type 1 LaunchItemInfo's target key equals the package name in info, or when
     * any multi-forum banner is present. Entries with an empty key are skipped. The header refresh
     * runs whether or not anything matched.
     */
    @Override
    public void onFollowsUpdated(boolean followed, boolean failed, FollowsInfo info, MarketBaseActivity activity) {
        if (hasBannerItems() && banners != null) {
            boolean flag = false;
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo launchItemInfo = (LaunchItemInfo) entry;
                    if (StringUtils.isEmpty((CharSequence) launchItemInfo.getTargetKey())
                            || !launchItemInfo.getTargetKey().equals(info.getPackageName())
                            || launchItemInfo.getTargetType() != 1) {
                        continue;
                    }
                } else if (!(entry instanceof MultiForumPageInfo) && !(entry instanceof MultiForumInfo)) {
                    continue;
                }
                flag = true;
                break;
            }

            if (flag) {
                getActivity4().notifyAdapterChanged(this);
            }
        }

        AdapterItemFactory.refreshFromHolder(this.activity, scrollListener);
    }

    /**
     * Same match and refresh rules as onFollowsUpdated.
     */
    @Override
    public void onFollowsChanged(boolean success, FollowsInfo info) {
        if (hasBannerItems() && banners != null) {
            boolean flag = false;
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo launchItemInfo = (LaunchItemInfo) entry;
                    if (StringUtils.isEmpty((CharSequence) launchItemInfo.getTargetKey())
                            || !launchItemInfo.getTargetKey().equals(info.getPackageName())
                            || launchItemInfo.getTargetType() != 1) {
                        continue;
                    }
                } else if (!(entry instanceof MultiForumPageInfo) && !(entry instanceof MultiForumInfo)) {
                    continue;
                }
                flag = true;
                break;
            }

            if (flag) {
                getActivity4().notifyAdapterChanged(this);
            }
        }

        AdapterItemFactory.refreshFromHolder(activity, scrollListener);
    }

    /**
     * Unlike onDataRefreshed, MultiForumPageInfo entries do not trigger a redraw here.
     */
    @Override
    public void onRefreshRequested() {
        if (hasBannerItems() && banners != null) {
            boolean changed = false;
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo || entry instanceof MultiForumInfo) {
                    changed = true;
                    break;
                }
            }
            if (changed) {
                getActivity4().notifyAdapterChanged(this);
            }
        }

        AdapterItemFactory.refreshFromHolder(activity, scrollListener);
    }

    /**
     * Matches type 2 LaunchItemInfo entries by forum key, or any MultiForumInfo, then redraws. The
     * header refresh always follows.
     */
    @Override
    public void onForumUpdated(boolean followed, boolean failed, ForumInfo info, MarketBaseActivity activity) {
        if (hasBannerItems() && banners != null) {
            boolean flag = false;
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo launchItemInfo = (LaunchItemInfo) entry;
                    if (StringUtils.isEmpty((CharSequence) launchItemInfo.getTargetKey())
                            || !launchItemInfo.getTargetKey().equals(info.getForumKey())
                            || launchItemInfo.getTargetType() != 2) {
                        continue;
                    }
                } else if (!(entry instanceof MultiForumInfo)) {
                    continue;
                }
                flag = true;
                break;
            }

            if (flag) {
                getActivity4().notifyAdapterChanged(this);
            }
        }

        AdapterItemFactory.refreshFromHolder(this.activity, scrollListener);
    }

    /**
     * Same match and refresh rules as onForumUpdated.
     */
    @Override
    public void onForumChanged(boolean success, ForumInfo info) {
        if (hasBannerItems() && banners != null) {
            boolean flag = false;
            for (AppBaseInfo2 entry : banners) {
                if (entry instanceof LaunchItemInfo) {
                    LaunchItemInfo launchItemInfo = (LaunchItemInfo) entry;
                    if (StringUtils.isEmpty((CharSequence) launchItemInfo.getTargetKey())
                            || !launchItemInfo.getTargetKey().equals(info.getForumKey())
                            || launchItemInfo.getTargetType() != 2) {
                        continue;
                    }
                } else if (!(entry instanceof MultiForumInfo)) {
                    continue;
                }
                flag = true;
                break;
            }

            if (flag) {
                getActivity4().notifyAdapterChanged(this);
            }
        }

        AdapterItemFactory.refreshFromHolder(activity, scrollListener);
    }

    /**
     * Returned by ItemIdProvider as the bottom stat id; 0 unless overridden.
     */
    public int getExtraCount() {
        return 0;
    }

    public boolean isCompactMode2() {
        return false;
    }

    /**
     * Added to every banner's app id to find its row, in getItem and getDataViewType alike.
     */
    protected int getBannerOffset() {
        return 0;
    }

    /**
     * Feeds simpleMode in bindAppIcon; false keeps red-packet tags off.
     */
    protected boolean shouldShowBadge() {
        return false;
    }

    @Override
    public boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * Supplies the label for each app row, on bind and on every id refresh.
     */
    abstract public CharSequence buildItemLabel(int position, AppInfo appInfo);

    protected void onBindItem(int position, AppDownloadItem item, AppInfo appInfo) {
    }

    protected void onBindAppItem(AppDownloadItem item, AppInfo appInfo) {
    }

    protected void onBindAppItemWithState(AppDownloadItem item, AppInfo appInfo, int state) {
    }

    /**
     * Feeds hasTag in bindAppIcon; false keeps the official tag off.
     */
    protected boolean showPriceTag() {
        return false;
    }

    /**
     * Despite the parameter name, callers pass the holder's download state and report the result
     * as a stat code.
     */
    public int getFeatureType(int position) {
        return -1;
    }

    public CharSequence getItemDescription(int position, AppInfo app) {
        return null;
    }

    /**
     * Builds the request for one page; returning null makes requestPage skip sending and report
     * 200.
     */
    abstract public ProtocolRequest loadPage(List<AppInfo> rawItems, List<AppBaseInfo2> items, int start, int pageSize);

    /**
     * Stat id for a whole card; 0 unless overridden. New tree-node holders call it with their
     * position.
     */
    public int getHeaderSpan(int position) {
        return 0;
    }

    /**
     * Stat id for one slot inside a banner row, keyed by row position and slot index.
     */
    public int getHeaderSpan(int position, int index) {
        return 0;
    }

    /**
     * Lets a subclass put its own object at a shifted data index, before the base item is read.
     */
    public Object getExtraItem(int position) {
        return null;
    }

    @Override
    public void onItemSelected2(int position) {

    }

    /**
     * Gates the recommendation expansion in onHolderAction.
     */
    public boolean enableRecommendItems() {
        return true;
    }

    /**
     * Reported as a stat before an app's details open from a row click.
     */
    public int getTopIndex() {
        return -1;
    }

    public int getPadding() {
        return 0;
    }

    /**
     * Supplies stat ids to multi-flow and carousel holders. Each value is read from row 0 and the
     * slot index, whatever row the holder sits in.
     */
    class ItemIdProvider implements MultiFlowBannerHolder.StatsProvider {
        private ItemIdProvider() {
        }

        @Override
        public long getStatIdAt(int position) {
            return FeatureListAdapter2.this.getHeaderSpan(0, position);
        }

        @Override
        public long getTopStatId() {
            return FeatureListAdapter2.this.getHeaderSpan(0);
        }

        @Override
        public long getBottomStatId() {
            // The bottom stat id comes from getExtraCount().
            return FeatureListAdapter2.this.getExtraCount();
        }
    }
}
