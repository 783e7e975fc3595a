/*
 * Turns a paged list of AppListItem entries, each either a plain app or a banner, into list rows,
 * and splices the inherited banners list in at each banner's display position plus getHeaderCount.
 * getItem, getDataViewType and getDataCount share that position mapping, and createItem switches
 * on the resulting view type to one builder per row kind; each builder reuses a recycled view of
 * the matching class or constructs a new one. Download, install, package, follow, forum and vote
 * callbacks either post a per-row state refresh to the activity or call notifyAdapter for the
 * whole list. registerListeners and unregisterListeners attach and detach these subscriptions as a
 * pair, and subclasses supply fetchPage and buildSubtitle plus optional hooks.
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

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * List adapter that mixes featured apps with banner entries inserted at their own positions.
 */
public abstract class FeatureListAdapter3 extends PagedListAdapter2<AppListItem> implements ListItemCallback,
        AsyncIconHolder.Callback, AppItemHolder.ClickListener, RelatedAppsCard.ListChangeListener,
        StateManager.StateListener, AppManager.PackageChangeListener, AppManager.FollowListener,
        AppManager.ForumListener, AppManager.PackageStateListener, AppManager.ContentListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver, PreviewCommentManager.PreviewObserver,
        EventHub.EventListener, ProgressNotifier.ProgressListener {

    // vote waiting for the user to log in
    private static long pendingVoteId = -1L;
    /**
     * These four statics are shared by every instance of the adapter. castVote fills all of them
     * when login is needed. When a vote is actually submitted, it resets id, type and view to
     * their empty values and keeps only the callback for the result. retryPendingVote replays a
     * vote only when id and type are at least zero and view and callback are non-null.
     */
    private static int pendingVoteType = -1;
    private static View pendingVoteView;
    private static VoteView.VoteResultListener pendingVoteCallback;
    /**
     * Holds the content-view background last seen by createDefaultAppView. It is compared by
     * reference to decide when a row needs its own copy of the row drawable.
     */
    protected Drawable itemBackground;
    /**
     * Loaded lazily on the first unreviewed row in onAppItemBound and then reused for every later
     * row. Its bounds are set to its intrinsic size so it can be drawn inline next to the
     * description text.
     */
    protected Drawable badgeIcon;
    private final int minSpanCount = 1;
    private final int spanCount = 1;
    private final int columnCount = 1;
    /**
     * getViewTypeLimit adds this to the base limit. The view types produced by resolveViewType and
     * getViewTypeOf run from 3 up to 51.
     */
    private final int viewTypeOffset = 49;
    /**
     * Stays -1 unless the six-argument PageGroup constructor sets it. A value of 33 makes
     * createDefaultAppView pass 33 and the shared selectedIds list to each new AppDownloadItem.
     */
    protected int listType = -1;
    /**
     * Set by unregisterListeners. The next registerListeners call first asks the activity to
     * refresh this adapter and then clears the flag, so rows pick up events that arrived while the
     * adapter was detached.
     */
    private boolean paused = false;
    private boolean ready = true;
    private boolean visible = true;
    /**
     * Only read and written through getEnabled and setEnabled in this class.
     */
    public boolean enabled = false;
    /**
     * The same list instance is handed to every AppDownloadItem built while listType is 33, so all
     * of those rows read and write one shared list.
     */
    private List<Long> selectedIds = new ArrayList<Long>(20);

    /**
     * Maps a vote topic id to its TopicItem. resolveViewType adds an entry whenever it classifies
     * a type-43 banner whose topic type is 0, and refreshVoteData looks entries up here to change
     * vote counts in place.
     */
    private LongSparseArray<TopicItem> voteItems = new LongSparseArray<>();

    /**
     * Both fields hold the last values seen by onScroll and stay -1 until the first scroll
     * callback arrives.
     */
    int firstVisibleItem = -1;
    int visibleItemCount = -1;

    /**
     * Shared handler that handleBannerClick uses to act on a banner's jump info.
     */
    private BannerClickHandler bannerClickHandler = BannerClickHandler.getInstance();
    /**
     * Optional tracker. When it is non-null, several builders register their row's root view or
     * stats view with it. The four-argument constructor leaves it null.
     */
    private PageGroup viewTracker;

    /**
     * Subscribes to StateManager right away, but only when a banner list is supplied.
     * registerListeners adds the same subscription again later.
     */
    public FeatureListAdapter3(MarketBaseActivity activity, List<? extends AppListItem> infos, List<AppBaseInfo2> listItems, ListView listView) {
        super(activity, infos, listItems, listView);
        if (listItems != null) {
            addStateListener(this);
        }
    }

    /**
     * Same as the base constructor, plus a view tracker and the list type that
     * createDefaultAppView checks.
     */
    public FeatureListAdapter3(MarketBaseActivity activity, List<? extends AppListItem> infos, List<AppBaseInfo2> listItems, ListView listView, PageGroup group, int listType) {
        this(activity, infos, listItems, listView);
        this.viewTracker = group;
        this.listType = listType;
    }

    /**
     * Used when a previous request is available to resume paging from.
     */
    public FeatureListAdapter3(MarketBaseActivity activity, List<? extends AppListItem> infos, List<AppBaseInfo2> listItems, ListView listView, PageGroup viewTracker, ProtocolRequest request) {
        this(activity, infos, listItems, listView);
        this.viewTracker = viewTracker;
        // The request's pending count becomes totalCount. getStartIndex later prefers that count
        // over the range it is given.
        if (request != null) {
            totalCount = request.getPendingCount();
        }
        // totalCount is inherited and can still be null when request is null. A positive value is
        // recorded as the loaded count; for example, a pending count of 40 marks 40 entries as
        // already loaded.
        if (totalCount != null && totalCount.get() > 0) {
            this.setLoadedCount(totalCount.get());
        }
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Must be called again after unregisterListeners so that rows keep receiving download,
     * install, package, state, preview and AppManager events.
     */
    public void registerListeners() {
        if (this.paused) {
            // Runs only after a pause: the activity redraws this adapter before the listeners are
            // added again, so changes that were missed while detached still show.
            getActivity4().notifyAdapter(this);
            this.paused = false;
        }

        getDataManager().registerDownloadObserver(this);
        getDataManager().registerInstallObserver(this);
        getAppManager().addListener((AppManager.PackageStateListener) this);
        getAppManager().addListener((AppManager.PackageChangeListener) this);
        EventHub.getInstance().register(this);
        addStateListener(this);
        PreviewCommentManager.getInstance(getActivity4()).registerObserver(this);
        // These three registrations go through AppManager.getInstance for the activity rather than
        // getAppManager. The follow listener is added with a leading argument of 0.
        AppManager.getInstance(getActivity4()).addListener((AppManager.ContentListener) this);
        AppManager.getInstance(getActivity4()).addListener(0, (AppManager.FollowListener) this);
        AppManager.getInstance(getActivity4()).addListener((AppManager.ForumListener) this);
    }

    /**
     * Removes each subscription that registerListeners adds and marks the adapter paused, so the
     * next registerListeners call refreshes the list.
     */
    public void unregisterListeners() {
        getDataManager().unregisterDownloadObserver(this);
        getDataManager().unregisterInstallObserver(this);
        getAppManager().removeListener((AppManager.PackageStateListener) this);
        getAppManager().removeListener((AppManager.PackageChangeListener) this);
        this.paused = true;
        EventHub.getInstance().unregister(this);
        removeStateListener(this);
        PreviewCommentManager.getInstance(getActivity4()).unregisterObserver(this);
        AppManager.getInstance(getActivity4()).removeListener((AppManager.ContentListener) this);
        AppManager.getInstance(getActivity4()).removeListener((AppManager.FollowListener) this);
        AppManager.getInstance(getActivity4()).removeListener((AppManager.ForumListener) this);
    }

    /**
     * Drops null items and items whose app isInstalledFiltered reports as already installed, so
     * those entries are not shown.
     */
    @Override
    protected boolean isFilteredOut(final AppListItem item) {
        return item == null || isInstalledFiltered(getContext2(), item);
    }

    /**
     * Reports true only when the entry carries an app whose getIsFree value has the 2 bit set and
     * AppManager says that package and version are installed. For example, getIsFree 3 gives 3 & 2
     * = 2, so the install check runs; getIsFree 1 gives 0, so the method returns false without
     * checking. A null item or any other banner kind also gives false.
     */
    public static boolean isInstalledFiltered(Context context, AppListItem item) {
        if (item != null) {
            AppInfo info = null;
            // Item type 0 is a plain app entry, and its AppInfo is read directly.
            if (item.getItemType() == 0) {
                info = item.getAppInfo();
                if ((info.getIsFree() & 2) > 0) {
                    AppManager am = AppManager.getInstance(context.getApplicationContext());
                    // The same isInstalled call with the trailing true and false arguments is used
                    // in all three branches, so the install filter behaves the same way for apps
                    // and for banners.
                    boolean installed = am.isInstalled(info.getPackageName(), info.getVersionCode(), true, false);
                    if (installed) Logger.debug("FeaturedAppInfo [App] filter :" + item.getAppInfo().getTitle() + " installed");
                    return installed;
                }
            } else {
                AppBaseInfo2 appBaseInfo = item.getBanner();
                // Only banner types 26 and 29 with styles 1, 4 or 3, and video banners of type 32,
                // carry an app to check. The casts rely on those types being SingleColumnsBanner
                // and BannerVideoInfo respectively.
                if (appBaseInfo.getType() == 26 || appBaseInfo.getType() == 29) {
                    SingleColumnsBanner banner = (SingleColumnsBanner) appBaseInfo;
                    if (banner.getStyle() == 1 || banner.getStyle() == 4 || banner.getStyle() == 3) {
                        info = banner.getAppInfo();
                        if ((info.getIsFree() & 2) > 0) {
                            AppManager am = AppManager.getInstance(context.getApplicationContext());
                            boolean installed = am.isInstalled(info.getPackageName(), info.getVersionCode(), true, false);
                            if (installed)
                                Logger.debug("FeaturedAppInfo [banner] filter :" + item.getKey() + " installed");
                            return installed;
                        }
                    }
                } else if (appBaseInfo.getType() == 32) {
                    info = ((BannerVideoInfo) appBaseInfo).getAppInfo();
                    if ((info.getIsFree() & 2) > 0) {
                        AppManager am = AppManager.getInstance(context.getApplicationContext());
                        boolean installed = am.isInstalled(info.getPackageName(), info.getVersionCode(), true, false);
                        if (installed)
                            Logger.debug("FeaturedAppInfo [Video banner] filter :" + item.getKey() + " installed");
                        return installed;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null on either side counts as the same item. Otherwise two items match only when
     * isFeaturedItem puts both in the same class and their keys are equal, so an app and a banner
     * that share a key are still treated as different.
     */
    @Override
    public boolean isSameItem(AppListItem item1, AppListItem item2) {
        return item1 == null || item2 == null ||
                (isFeaturedItem(item1) == isFeaturedItem(item2) && item1.getKey().equals(item2.getKey()));
    }

    /**
     * Uses the same type and style test as isInstalledFiltered. Item type 0 is featured; a banner
     * is featured when it is type 26 or 29 with style 1, 4 or 3, or when it is type 32. Non-app
     * items must carry a non-null banner.
     */
    public boolean isFeaturedItem(AppListItem item1) {
        int type1 = item1.getItemType();
        if (type1 == 0) {
            return true;
        }
        AppBaseInfo2 banner1 = item1.getBanner();
        if (banner1.getType() == 26 || banner1.getType() == 29) {
            SingleColumnsBanner single1 = (SingleColumnsBanner) banner1;
            if (single1.getStyle() == 1 || single1.getStyle() == 4 || single1.getStyle() == 3) {
                return true;
            }
        } else if (banner1.getType() == 32) {
            return true;
        }
        return false;
    }

    /**
     * i is a data index that already includes the spliced banners, so the bounds check uses
     * getDataCount. Each builder returns null when the item at i is not the class it expects. View
     * types without a case, including 3 for plain apps and -1, fall through to
     * createDefaultAppView.
     */
    @Override
    protected ItemView createItem(int i, ItemView viewReuse) {
        if (i < 0 || i >= getDataCount()) {
            return null;
        }
        switch (getDataViewType(i)) {
            case 4:
                return createAppBannerView(i, viewReuse);
            case 5:
                return createAppView2(i, viewReuse);
            case 6:
                return createHfView(i, viewReuse);
            case 7:
                return createJlView2(i, viewReuse);
            case 8:
                return createTabView2(i, viewReuse);
            case 9:
                return createTabView(i, viewReuse);
            case 10:
                return createSlideView(i, viewReuse);
            case 11:
                return createCardListView(i, viewReuse);
            case 12:
                return createFuView(i, viewReuse);
            case 13:
                return createAppView(i, viewReuse);
            case 14:
                return createSearchWordView(i, viewReuse);
            case 15:
            case 16:
            case 20:
            case 22:
                return createItemPairView(i, viewReuse);
            case 17:
            case 18:
                // Carousel cards of types 17 and 18 are bound by CarouselCardBinder. A new
                // DefaultIdProvider is passed only when there is no recycled view to reuse.
                return CarouselCardBinder.bindCarouselCard(marketActivity, dataCenter, viewTracker, getItem(i), viewReuse, i, viewReuse == null ? new DefaultIdProvider() : null);
            case 19:
                return createCardView(i, viewReuse);
            case 21:
                return createBannerVideoView(i, viewReuse);
            case 23:
                return createJlRankView(i, viewReuse);
            case 24:
                return createIqView(i, viewReuse);
            case 25:
                return createIpView(i, viewReuse);
            case 26:
                return createPlainBannerView2(i, viewReuse);
            case 27:
                return createTileBannerView2(i, viewReuse);
            case 28:
                return createBannerGalleryView2(i, viewReuse);
            case 29:
            case 30:
                return createFzView(i, viewReuse);
            case 31:
                return createGroupView2(i, viewReuse);
            case 32:
                return createJlTopicView(i, viewReuse);
            case 33:
            case 34:
            case 35:
                return createNewsView2(i, viewReuse);
            case 36:
                return createPosterView2(i, viewReuse);
            case 37:
                return createGaView(i, viewReuse);
            case 38:
                return createGlView(i, viewReuse);
            case 39:
                return createGdView(i, viewReuse);
            case 40:
            case 41:
                // resolveViewType gives types 40 and 41 to lists with several items and 42 and 43
                // to single-item lists. Only the first pair is registered with the view tracker.
                return createCarouselView2(i, viewReuse, false);
            case 42:
            case 43:
                return createCarouselView2(i, viewReuse, true);
            case 44:
                return createGeView(i, viewReuse);
            case 45:
                return createGmView(i, viewReuse);
            case 46:
                return createGfFooterView(i, viewReuse);
            case 47:
            case 48:
            case 49:
            case 50:
                return createFqItemView(i, viewReuse);
            case 51:
                return createTopicView(i, viewReuse);
            default:
                return createDefaultAppView(i, viewReuse);
        }
    }

    /**
     * Every builder follows one pattern. A recycled view of the right holder class is refilled,
     * while any other recycled view is ignored and a new holder is built. Then tracking, position
     * and the content refresh are applied on every bind. Here a reused holder is also reset so
     * state from its previous item does not carry over.
     */
    public ItemView createTopicView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }
        AppGroupInfo groupInfo = (AppGroupInfo) item;
        AppGroupTopicHolder holder;
        if (viewReuse instanceof AppGroupTopicHolder) {
            holder = (AppGroupTopicHolder) viewReuse;
            holder.setData(groupInfo);
            holder.resetState();
        } else {
            holder = new AppGroupTopicHolder(getActivity4(), groupInfo, this, false, new DefaultIdProvider());
        }
        if (viewTracker != null) {
            viewTracker.trackView(holder.getStatsView());
        }
        holder.setPosition(i);
        holder.refreshContent();
        return holder;
    }

    /**
     * Category banners get no top divider and no tracking. bindViews pushes the banner data into
     * the holder's views after the position is set.
     */
    public ItemView createGdView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof CategoryBanner)) {
            return null;
        }
        CategoryBanner banner = (CategoryBanner) item;
        CategoryBannerHolder holder;
        if (viewReuse instanceof CategoryBannerHolder) {
            holder = (CategoryBannerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new CategoryBannerHolder(getActivity4(), banner, this, false);
        }
        holder.setPosition(i);
        holder.bindViews();
        return holder;
    }

    /**
     * Handles view types 47 to 50, which resolveViewType assigns to type-43 banners by topic type.
     * All four share one vote holder class, and the last argument is true here, unlike the other
     * holders built in this file.
     */
    public ItemView createFqItemView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof GiftJsonParser)) {
            return null;
        }
        GiftJsonParser topic = (GiftJsonParser) item;
        TopicVoteHolder holder;
        if (viewReuse instanceof TopicVoteHolder) {
            holder = (TopicVoteHolder) viewReuse;
            holder.setData(topic);
        } else {
            holder = new TopicVoteHolder(getActivity4(), topic, this, true);
        }
        holder.setPosition(i);
        holder.setTopDivider(needsTopDivider(i));
        holder.refreshViews();
        return holder;
    }

    /**
     * The footer has no data of its own. A recycled FooterHolder is reused as is, and only its
     * position changes.
     */
    public ItemView createGfFooterView(int i, ItemView viewReuse) {
        FooterHolder holder;
        if (viewReuse instanceof FooterHolder) {
            holder = (FooterHolder) viewReuse;
        } else {
            holder = new FooterHolder(getActivity4(), null, this);
        }
        holder.setPosition(i);
        return holder;
    }

    /**
     * The untracked flag lets the single-item carousel types skip the view tracker while still
     * refreshing the row in the same way as the others.
     */
    public ItemView createCarouselView2(int i, ItemView viewReuse, boolean untracked) {
        Object item = getItem(i);
        if (!(item instanceof ItemList)) {
            return null;
        }
        ItemList appList = (ItemList) item;
        AppCarouselView holder;
        if (viewReuse instanceof AppCarouselView) {
            holder = (AppCarouselView) viewReuse;
            holder.updateData(appList);
        } else {
            holder = new AppCarouselView(getActivity4(), appList, this);
        }
        if (viewTracker != null && !untracked) {
            viewTracker.trackView(holder.getRootView());
        }
        holder.setPosition(i);
        holder.setTopDivider(needsTopDivider(i));
        holder.refreshViews();
        return holder;
    }

    /**
     * The banner's layout style is passed only to the constructor. A recycled holder receives new
     * data through setData alone.
     */
    public ItemView createGeView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof RankBanner)) {
            return null;
        }
        RankBanner banner = (RankBanner) item;
        RankBannerHolder holder;
        if (viewReuse instanceof RankBannerHolder) {
            holder = (RankBannerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new RankBannerHolder(getActivity4(), banner, this, false, banner.getLayoutStyle());
        }
        holder.setPosition(i);
        holder.setTopDivider(needsTopDivider(i));
        holder.refreshViews();
        return holder;
    }

    public ItemView createGmView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof RankGridBanner)) {
            return null;
        }
        RankGridBanner banner = (RankGridBanner) item;
        RankGridHolder holder;
        if (viewReuse instanceof RankGridHolder) {
            holder = (RankGridHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new RankGridHolder(getActivity4(), banner, this, false, banner.getLayoutStyle());
        }
        holder.setPosition(i);
        holder.setTopDivider(needsTopDivider(i));
        holder.refreshViews();
        return holder;
    }

    /**
     * The divider decision is computed once and used both for the constructor and for
     * setTopDivider, so new and reused holders agree.
     */
    public ItemView createGlView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof MultiForumPageInfo)) {
            return null;
        }
        boolean showDivider = needsTopDivider(i);
        MultiForumPageInfo pageInfo = (MultiForumPageInfo) item;
        MultiForumBannerHolder holder;
        if (viewReuse instanceof MultiForumBannerHolder) {
            holder = (MultiForumBannerHolder) viewReuse;
            holder.setData(pageInfo);
        } else {
            holder = new MultiForumBannerHolder(getActivity4(), pageInfo, this, showDivider);
        }
        if (viewTracker != null) {
            viewTracker.trackView(holder.getRootView());
        }
        holder.setPosition(i);
        holder.setTopDivider(showDivider);
        holder.refreshViews();
        return holder;
    }

    public ItemView createGaView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof PostListBanner)) {
            return null;
        }
        PostListBanner banner = (PostListBanner) item;
        PostListHolder holder;
        if (viewReuse instanceof PostListHolder) {
            holder = (PostListHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new PostListHolder(getActivity4(), banner, this, false);
        }
        holder.setPosition(i);
        holder.setTopDivider(needsTopDivider(i));
        holder.refreshViews();
        return holder;
    }

    /**
     * Serves view types 33, 34 and 35, the three topic kinds of a type-42 banner. Unlike most
     * other holders, it is built without the adapter as listener.
     */
    public ItemView createNewsView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof TopicCardBanner)) {
            return null;
        }
        TopicCardBanner banner = (TopicCardBanner) item;
        TopicCardHolder holder;
        if (viewReuse instanceof TopicCardHolder) {
            holder = (TopicCardHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new TopicCardHolder(getActivity4(), banner, false);
        }
        holder.setPosition(i);
        holder.setTopDivider(needsTopDivider(i));
        holder.refreshViews();
        return holder;
    }

    public ItemView createPosterView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof MultiForumInfo)) {
            return null;
        }
        boolean showDivider = needsTopDivider(i);
        MultiForumInfo forumInfo = (MultiForumInfo) item;
        MultiForumHolder holder;
        if (viewReuse instanceof MultiForumHolder) {
            holder = (MultiForumHolder) viewReuse;
            holder.setData(forumInfo);
        } else {
            holder = new MultiForumHolder(getActivity4(), forumInfo, this, showDivider);
        }
        if (viewTracker != null) {
            viewTracker.trackView(holder.getRootView());
        }
        holder.setPosition(i);
        holder.setTopDivider(showDivider);
        holder.refreshViews();
        return holder;
    }

    /**
     * onItemBound is called after the refresh, so an override sees the holder already filled with
     * this banner.
     */
    public ItemView createJlTopicView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof CustomBanner)) {
            return null;
        }
        CustomBanner banner = (CustomBanner) item;
        CustomBannerHolder holder;
        if (viewReuse instanceof CustomBannerHolder) {
            holder = (CustomBannerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new CustomBannerHolder(getActivity4(), banner);
        }
        holder.setPosition(i);
        holder.refreshViews();
        onItemBound(banner, holder);
        return holder;
    }

    /**
     * News group banners are refilled through updateData on reuse and get neither a divider nor
     * tracking.
     */
    public ItemView createGroupView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof NewsGroupBanner)) {
            return null;
        }
        NewsGroupBanner banner = (NewsGroupBanner) item;
        NewsGroupHolder holder;
        if (viewReuse instanceof NewsGroupHolder) {
            holder = (NewsGroupHolder) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new NewsGroupHolder(getActivity4(), this, banner, false);
        }
        holder.setPosition(i);
        holder.refreshViews();
        return holder;
    }

    /**
     * Returns null when the group has no apps or a null app list. A recycled view is reused only
     * if it is a MultiForumGridHolder's sibling class MultiFlowGridHolder; any other recycled view
     * leads to a new MultiFlowGridHolder.
     */
    public ItemView createFzView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }
        AppGroupInfo groupInfo = (AppGroupInfo) item;
        if (groupInfo.getApps() != null && groupInfo.getApps().size() != 0) {
            MultiFlowBannerHolder holder;
            if (viewReuse instanceof MultiFlowGridHolder) {
                holder = (MultiFlowBannerHolder) viewReuse;
                holder.setData(groupInfo);
                holder.resetState();
            } else {
                holder = new MultiFlowGridHolder(getActivity4(), groupInfo, this, false, new DefaultIdProvider());
            }
            if (viewTracker != null) {
                viewTracker.trackView(holder.getStatsView());
            }
            holder.setPosition(i);
            holder.refreshContent();
            return holder;
        }
        return null;
    }

    /**
     * Every such row owns a RelatedAppsCard. On reuse, the card is taken from the view and pointed
     * at this row's position and app. On creation, the card is built, linked to the view and given
     * the app's related apps once. The hidden flag is applied only when the view is new.
     */
    protected ItemView createIpView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        AppItemView itemView;
        RelatedAppsCard card;
        if (viewReuse instanceof AppItemView) {
            itemView = (AppItemView) viewReuse;
            itemView.updateData(banner);
            card = itemView.getRelatedCard();
            card.setPosition(i);
            card.setAppInfo(banner.getAppInfo());
        } else {
            itemView = new AppItemView(getActivity4(), getListView(), banner, false, false, this);
            itemView.setItemHidden(isItemHidden(i));
            card = new RelatedAppsCard(getActivity4(), itemView, this, banner.getAppInfo());
            card.setPosition(i);
            card.setListChangeListener(this);
            itemView.setRelatedCard(card);
            card.setRelatedApps(banner.getAppInfo().getRelatedApps());
        }
        // The card is refreshed before the banner is bound, for both reused and new rows.
        card.refreshViews();
        itemView.bindBanner(banner);
        itemView.setPosition(i);
        return itemView;
    }

    /**
     * Same related-card handling as createIpView, with bindExtra applied after bindBanner for the
     * wide layout.
     */
    protected ItemView createPlainBannerView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        AppWideItemView itemView;
        RelatedAppsCard card;
        if (viewReuse instanceof AppWideItemView) {
            itemView = (AppWideItemView) viewReuse;
            itemView.updateData(banner);
            card = itemView.getRelatedCard();
            card.setPosition(i);
            card.setAppInfo(banner.getAppInfo());
        } else {
            itemView = new AppWideItemView(getActivity4(), getListView(), banner, false, false, this);
            itemView.setItemHidden(isItemHidden(i));
            card = new RelatedAppsCard(getActivity4(), itemView, this, banner.getAppInfo());
            card.setPosition(i);
            card.setListChangeListener(this);
            itemView.setRelatedCard(card);
            card.setRelatedApps(banner.getAppInfo().getRelatedApps());
        }
        card.refreshViews();
        itemView.bindBanner(banner);
        itemView.bindExtra(banner);
        itemView.setPosition(i);
        return itemView;
    }

    /**
     * Same related-card handling as createIpView, using the three-column row class.
     */
    protected ItemView createTileBannerView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        AppThreeColumnItemView itemView;
        RelatedAppsCard card;
        if (viewReuse instanceof AppThreeColumnItemView) {
            itemView = (AppThreeColumnItemView) viewReuse;
            itemView.updateData(banner);
            card = itemView.getRelatedCard();
            card.setPosition(i);
            card.setAppInfo(banner.getAppInfo());
        } else {
            itemView = new AppThreeColumnItemView(getActivity4(), getListView(), banner, false, false, this);
            itemView.setItemHidden(isItemHidden(i));
            card = new RelatedAppsCard(getActivity4(), itemView, this, banner.getAppInfo());
            card.setPosition(i);
            card.setListChangeListener(this);
            itemView.setRelatedCard(card);
            card.setRelatedApps(banner.getAppInfo().getRelatedApps());
        }
        card.refreshViews();
        itemView.bindBanner(banner);
        itemView.setPosition(i);
        return itemView;
    }

    /**
     * Gallery banners are returned without a position being set.
     */
    protected ItemView createBannerGalleryView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof GiftBanner)) {
            return null;
        }
        GiftBanner banner = (GiftBanner) item;
        GiftBannerHolder holder;
        if (viewReuse instanceof GiftBannerHolder) {
            holder = (GiftBannerHolder) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new GiftBannerHolder(getActivity4(), getListView(), banner, false, false, this);
        }
        return holder;
    }

    /**
     * Serves view type 21, which resolveViewType assigns to type-30 banners. The item itself must
     * be a SubscribeActionAppInfo.
     */
    protected ItemView createBannerVideoView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppInfo actionInfo = (SubscribeActionAppInfo) item;
        AppActionView holder;
        if (viewReuse instanceof AppActionView) {
            holder = (AppActionView) viewReuse;
            holder.updateData(actionInfo);
        } else {
            holder = new AppActionView(getActivity4(), this, actionInfo);
        }
        holder.setPosition(i);
        holder.refreshViews();
        return holder;
    }

    /**
     * The divider value is computed once. It is passed to the constructor for new rows and applied
     * through setTopDivider for every bind.
     */
    protected ItemView createJlRankView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof TitleBanner)) {
            return null;
        }
        boolean showDivider = needsTopDivider(i);
        TitleBanner banner = (TitleBanner) item;
        AppTitleItemView holder;
        if (viewReuse instanceof AppTitleItemView) {
            holder = (AppTitleItemView) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new AppTitleItemView(getActivity4(), getListView(), this, banner, false, showDivider);
        }
        holder.setTopDivider(showDivider);
        holder.setPosition(i);
        return holder;
    }

    /**
     * Whether the item at the position gets a top divider, depending on the type of the item above it.
     */
    protected boolean needsTopDivider(int i) {
        boolean show = false;
        if (i != 0) {
            if (i != 0) {
                int prevType = getDataViewType(i - 1);
                if (prevType == -1 || prevType == 23 || prevType == 24 || !isSelectable(prevType) || prevType == 38
                        || prevType == 36 || prevType == 44 || prevType == 45 || prevType == 40 || prevType == 42
                        || prevType == 43 || prevType == 41 || prevType == 33 || prevType == 34 || prevType == 35
                        || prevType == 47 || prevType == 48 || prevType == 49 || prevType == 50 || prevType == 37) {
                    return show;
                }
            } else if (headerHolder != null) {
                boolean blank;
                if (headerHolder instanceof CategoryHeader) {
                    blank = AdapterItemFactory.isBlank(((CategoryHeader) headerHolder).getTitle());
                    return !blank;
                }
                if (headerHolder instanceof RankHeader) {
                    blank = AdapterItemFactory.isBlank(((RankHeader) headerHolder).getTitle());
                    return !blank;
                }
                if (headerHolder instanceof TopicHeader) {
                    blank = AdapterItemFactory.isBlank(((TopicHeader) headerHolder).getTitle());
                    return !blank;
                }
            }
            show = true;
        }
        return show;
    }

    /**
     * The tracker is handed to the holder through setPageGroup rather than trackView. The divider
     * is applied after refreshViews.
     */
    protected ItemView createIqView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof BannerVideoInfo)) {
            return null;
        }
        boolean showDivider = needsTopDivider(i);
        BannerVideoInfo info = (BannerVideoInfo) item;
        AppVideoHolder holder;
        if (viewReuse instanceof AppVideoHolder) {
            holder = (AppVideoHolder) viewReuse;
            holder.updateData(info);
        } else {
            holder = new AppVideoHolder(getActivity4(), getListView(), this, info, false, showDivider);
        }
        if (viewTracker != null) {
            holder.setPageGroup(viewTracker);
        }
        holder.setPosition(i);
        holder.refreshViews();
        holder.setTopDivider(showDivider);
        return holder;
    }

    /**
     * Tab list banners receive new data through updateData on reuse and get only a position.
     */
    protected ItemView createTabView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof TabListBanner)) {
            return null;
        }
        TabListBanner banner = (TabListBanner) item;
        TabListHolder holder;
        if (viewReuse instanceof TabListHolder) {
            holder = (TabListHolder) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new TabListHolder(getActivity4(), banner, this, false);
        }
        holder.setPosition(i);
        return holder;
    }

    /**
     * bindViews runs before setPosition here, the reverse of the order used in createGdView.
     */
    protected ItemView createSlideView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof SlideBanner)) {
            return null;
        }
        SlideBanner banner = (SlideBanner) item;
        SlideBannerHolder holder;
        if (viewReuse instanceof SlideBannerHolder) {
            holder = (SlideBannerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new SlideBannerHolder(getActivity4(), banner, this, false);
        }
        holder.bindViews();
        holder.setPosition(i);
        return holder;
    }

    /**
     * Builds an empty anonymous subclass of TabBannerHolder. No position is set on this row.
     */
    protected ItemView createTabView2(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof TabBanner)) {
            return null;
        }
        TabBanner banner = (TabBanner) item;
        TabBannerHolder holder;
        if (viewReuse instanceof TabBannerHolder) {
            holder = (TabBannerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new TabBannerHolder(getActivity4(), banner, this) {};
        }
        holder.bindViews();
        return holder;
    }

    /**
     * Handles the same TabBanner data as createTabView2 but uses a pager holder. The holder's
     * starting tab comes from this adapter's getInitialTab.
     */
    protected ItemView createJlView2(int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof TabBanner)) {
            return null;
        }
        TabBanner banner = (TabBanner) item;
        TabPagerHolder holder;
        if (viewReuse instanceof TabPagerHolder) {
            holder = (TabPagerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new TabPagerHolder(getActivity4(), getListView(), banner, this, false) {
                @Override
                public int getInitialTab() {
                    return FeatureListAdapter3.this.getInitialTab();
                }
            };
        }
        if (viewTracker != null) {
            viewTracker.trackView(holder.getRootView());
        }
        holder.setPosition(position);
        holder.refreshViews();
        return holder;
    }

    protected ItemView createHfView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }
        AppGroupInfo groupInfo = (AppGroupInfo) item;
        if (groupInfo.getApps() != null && groupInfo.getApps().size() != 0) {
            MultiFlowBannerHolder holder;
            if (viewReuse instanceof MultiFlowBannerHolder) {
                holder = (MultiFlowBannerHolder) viewReuse;
                holder.setData(groupInfo);
                holder.resetState();
            } else {
                holder = new MultiFlowBannerHolder(getActivity4(), groupInfo, this, false, new DefaultIdProvider());
            }
            if (viewTracker != null) {
                viewTracker.trackView(holder.getStatsView());
            }
            holder.setPosition(i);
            holder.refreshContent();
            return holder;
        }
        return null;
    }

    /**
     * Enables the page indicator and scrolling only when the banner has at least two children. A
     * null child list, or one with fewer than two entries, turns both off. getListStatId reads
     * getListPadding for the position captured when the view was first constructed.
     */
    protected ItemView createAppView2(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof DoubleBanner)) {
            return null;
        }
        DoubleBanner banner = (DoubleBanner) item;
        List<DoubleBanner> children = banner.getChildren();
        DoubleBannerView holder;
        if (viewReuse instanceof DoubleBannerView) {
            holder = (DoubleBannerView) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new DoubleBannerView(getActivity4(), getListView(), banner, this, false) {
                @Override
                public long getListStatId() {
                    return FeatureListAdapter3.this.getListPadding(position);
                }
            };
            // The callback is set only on a newly built view. A reused view keeps the callback it
            // already has.
            holder.setCallback(this);
        }
        if (children != null && children.size() >= 2) {
            if (children.size() >= 2) {
                holder.setShowIndicator(true);
                holder.setScrollEnabled(true);
            }
        } else {
            holder.setShowIndicator(false);
            holder.setScrollEnabled(false);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * For type 26, style 1 uses AppItemView, style 4 uses AppWideItemView plus bindExtra, and any
     * other style uses AppBannerItemView. Type 29 uses AppThreeColumnItemView. Each new view
     * reports stat ids through getItemStatId for the position captured at construction. The hidden
     * flag is reapplied on every bind except for AppBannerItemView.
     */
    public ItemView createItemPairView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        boolean isBanner = item instanceof SingleColumnsBanner;
        AppItemView itemView = null;
        if (!isBanner) {
            return null;
        }
        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        if (banner.getType() == 26) {
            if (banner.getStyle() == 1) {
                if (viewReuse instanceof AppItemView) {
                    itemView = (AppItemView) viewReuse;
                    itemView.updateData(banner);
                } else {
                    itemView = new AppItemView(marketActivity, getListView(), banner, false, false, this) {
                        @Override
                        public long getStatIdAt(int i) {
                            return FeatureListAdapter3.this.getItemStatId(position, i);
                        }
                    };
                }
                itemView.setItemHidden(isItemHidden(position));
            } else if (banner.getStyle() == 4) {
                if (viewReuse instanceof AppWideItemView) {
                    itemView = (AppWideItemView) viewReuse;
                    itemView.updateData(banner);
                } else {
                    itemView = new AppWideItemView(marketActivity, getListView(), banner, false, false, this) {
                        @Override
                        public long getStatIdAt(int i) {
                            return FeatureListAdapter3.this.getItemStatId(position, i);
                        }
                    };
                }
                itemView.setItemHidden(isItemHidden(position));
                ((AppWideItemView) itemView).bindExtra(banner);
            } else if (viewReuse instanceof AppBannerItemView) {
                itemView = (AppBannerItemView) viewReuse;
                itemView.updateData(banner);
            } else {
                itemView = new AppBannerItemView(marketActivity, getListView(), banner, false, false, this) {
                    @Override
                    public long getStatIdAt(int i) {
                        return FeatureListAdapter3.this.getItemStatId(position, i);
                    }
                };
            }
        } else if (banner.getType() == 29) {
            if (viewReuse instanceof AppThreeColumnItemView) {
                itemView = (AppThreeColumnItemView) viewReuse;
                itemView.updateData(banner);
            } else {
                itemView = new AppThreeColumnItemView(marketActivity, getListView(), banner, false, false, this) {
                    @Override
                    public long getStatIdAt(int i) {
                        return FeatureListAdapter3.this.getItemStatId(position, i);
                    }
                };
            }
            itemView.setItemHidden(isItemHidden(position));
        }
        itemView.bindBanner(banner);
        itemView.setPosition(position);
        return itemView;
    }

    /**
     * View type 11 rows are built from tagged type 1 and 2 banners. The callback is attached only
     * when the view is created.
     */
    protected ItemView createCardListView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        AppDownloadItem2 itemView;
        if (viewReuse instanceof AppDownloadItem2) {
            itemView = (AppDownloadItem2) viewReuse;
            itemView.updateData(banner);
        } else {
            itemView = new AppDownloadItem2(getActivity4(), getListView(), banner, false, false, this) {
                @Override
                public long getStatIdAt(int i) {
                    return FeatureListAdapter3.this.getItemStatId(position, i);
                }
            };
            itemView.setCallback(this);
        }
        itemView.setPosition(position);
        return itemView;
    }

    /**
     * Recycled AppDownloadItem2 views, which view type 11 uses, are excluded from reuse here even
     * though the condition tests them as AppItemBase.
     */
    protected ItemView createAppBannerView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        AppItemBase itemView;
        if (viewReuse instanceof AppItemBase && !(viewReuse instanceof AppDownloadItem2)) {
            itemView = (AppItemBase) viewReuse;
            itemView.updateData(banner);
        } else {
            itemView = new AppItemBase(getActivity4(), getListView(), banner, this) {
                @Override
                public long getStatIdAt(int i) {
                    return FeatureListAdapter3.this.getItemStatId(position, i);
                }
            };
            itemView.setCallback(this);
        }
        itemView.setPosition(position);
        return itemView;
    }

    /**
     * Featured gift banners bind their views after the position is set, so the stat ids used
     * inside can rely on it.
     */
    private ItemView createFuView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof FeaturedGiftBanner)) {
            return null;
        }
        FeaturedGiftBanner banner = (FeaturedGiftBanner) item;
        FeaturedGiftHolder holder;
        if (viewReuse instanceof FeaturedGiftHolder) {
            holder = (FeaturedGiftHolder) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new FeaturedGiftHolder(marketActivity, getListView(), false, false, this, banner) {
                @Override
                public long getStatIdAt(int i) {
                    return FeatureListAdapter3.this.getItemStatId(position, i);
                }
            };
        }
        holder.setPosition(position);
        holder.bindViews();
        return holder;
    }

    /**
     * Search word rows are refilled through updateData on reuse and only get their position
     * updated.
     */
    private ItemView createSearchWordView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof SearchWordBanner)) {
            return null;
        }
        SearchWordBanner banner = (SearchWordBanner) item;
        SearchWordHolder holder;
        if (viewReuse instanceof SearchWordHolder) {
            holder = (SearchWordHolder) viewReuse;
            holder.updateData(banner);
        } else {
            holder = new SearchWordHolder(marketActivity, getListView(), banner, false, false, this) {
                @Override
                public long getStatIdAt(int i) {
                    return FeatureListAdapter3.this.getItemStatId(position, i);
                }
            };
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Builds an action bar for a plan banner. A reused bar receives the banner converted by
     * PlanAppActionBanner.toActionAppInfo instead of the banner itself.
     */
    private ItemView createAppView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner banner = (PlanAppActionBanner) item;
        AppDetailActionBar actionBar;
        if (viewReuse instanceof AppDetailActionBar) {
            actionBar = (AppDetailActionBar) viewReuse;
            actionBar.updateData(PlanAppActionBanner.toActionAppInfo(banner));
        } else {
            actionBar = new AppDetailActionBar(marketActivity, getListView(), this, banner, false, false) {
                @Override
                public long getStatIdAt(int i) {
                    return FeatureListAdapter3.this.getItemStatId(position, i);
                }

                // After a subscribe action, this copies the count, state and text onto the item
                // now at this position, provided it is still a plan banner. It then writes that
                // banner back into banners at the first index whose id matches; when no id
                // matches, the index becomes -1 and nothing is replaced.
                @Override
                protected void onSubscribed(SubscribeActionAppInfo actionInfo) {
                    Object current = FeatureListAdapter3.this.getItem(position);
                    if (current instanceof PlanAppActionBanner) {
                        PlanAppActionBanner planBanner = (PlanAppActionBanner) current;
                        planBanner.setSubscribeCount(actionInfo.getSubscribeCount());
                        planBanner.setSubscribeState(actionInfo.getSubscribeState());
                        planBanner.setSubscribeText(actionInfo.getSubscribeText());
                        if (FeatureListAdapter3.this.banners != null) {
                            int index = 0;
                            while (true) {
                                if (index >= FeatureListAdapter3.this.banners.size()) {
                                    index = -1;
                                    break;
                                }
                                if (FeatureListAdapter3.this.banners.get(index).getId() == planBanner.getId()) {
                                    break;
                                }
                                index++;
                            }
                            if (-1 != index) {
                                FeatureListAdapter3.this.banners.set(index, planBanner);
                            }
                            return;
                        }
                    }
                }
            };
        }
        actionBar.setPosition(position);
        actionBar.refreshViews();
        final AppDetailActionBar boundBar = actionBar;
        // refreshState is queued on the activity, so it runs after this bind returns rather than
        // during it. The layout and attach steps below run first.
        marketActivity.post2(new Runnable() {
            @Override
            public void run() {
                boundBar.refreshState();
            }
        });
        actionBar.layoutViews();
        // The background is reset from the drawable resource on every bind, then the root is
        // invalidated so the change is redrawn before the views are attached.
        actionBar.getRootView().setBackgroundDrawable(marketActivity.loadDrawable(2131230905));
        actionBar.getRootView().invalidate();
        actionBar.attachViews();
        return actionBar;
    }

    /**
     * Card banners are refilled through setData on reuse, and bindViews runs after the position is
     * set.
     */
    private ItemView createCardView(final int position, ItemView viewReuse) {
        Object item = getItem(position);
        if (!(item instanceof CardBanner)) {
            return null;
        }
        CardBanner banner = (CardBanner) item;
        CardBannerHolder holder;
        if (viewReuse instanceof CardBannerHolder) {
            holder = (CardBannerHolder) viewReuse;
            holder.setData(banner);
        } else {
            holder = new CardBannerHolder(marketActivity, getListView(), this, banner, false, false) {
                @Override
                public long getStatIdAt(int i) {
                    return FeatureListAdapter3.this.getItemStatId(position, i);
                }
            };
        }
        holder.setPosition(position);
        holder.bindViews();
        return holder;
    }

    /**
     * Plain app rows. The constructor depends on listType, and the click listener and
     * onAppItemCreated hook run only for a newly built view. onAppItemBound runs on every bind.
     */
    protected ItemView createDefaultAppView(int i, ItemView viewReuse) {
        Object item = getItem(i);
        if (!(item instanceof AppInfo)) {
            return null;
        }
        AppInfo info = (AppInfo) item;
        AppDownloadItem itemView;
        if (viewReuse instanceof AppDownloadItem) {
            itemView = (AppDownloadItem) viewReuse;
            itemView.updateData(info);
        } else {
            if (listType == 33) {
                itemView = new AppDownloadItem(getActivity4(), this, info, 33, selectedIds);
            } else {
                itemView = new AppDownloadItem(getActivity4(), this, info);
            }
            itemView.setClickListener(this);
            onAppItemCreated(i, itemView, info);
        }
        itemView.setPosition(i);
        Drawable background = itemView.getContentView().getBackground();
        // Compares by reference with the last background seen. When they differ, that background
        // is remembered and the row gets its own copy of the drawable resource instead of sharing
        // one drawable instance with other rows.
        if (background != this.itemBackground) {
            this.itemBackground = background;
            itemView.setItemBackground(DrawableUtils.copy(getActivity4().getDrawableRes(2131230905)));
        }
        onAppItemBound(i, itemView, info);
        return itemView;
    }

    /**
     * Chooses badge bitmaps from two drawable resources, decoded again on each call. A new release
     * with showNewBadge gets the first badge, plus the second when it has a gift pack and
     * showGiftBadge is set. A new release without showNewBadge gets only the second badge, and
     * only under the same gift condition; otherwise it gets none. An older app gets the second
     * badge when it has a gift pack and showGiftBadge is set, and null otherwise. The position
     * argument is not read.
     */
    public static void bindAppIcon(int position, AppDownloadItem itemView, AppInfo info, boolean showNewBadge, boolean showGiftBadge) {
        boolean isNew = info.isNewRelease();
        Bitmap[] bitmaps = null;
        if (isNew) {
            if (showNewBadge) {
                if (info.hasGiftPack()) {
                    if (showGiftBadge) {
                        bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231460),
                                BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231493)};
                    } else {
                        bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231460)};
                    }
                } else {
                    bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231460)};
                }
            } else if (info.hasGiftPack() && showGiftBadge) {
                bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231493)};
            }
            itemView.setIconBadges(bitmaps, info.getTitle());
        } else if (info.hasGiftPack()) {
            itemView.setIconBadges(showGiftBadge ? new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getInstance().getResources(), 2131231493)}
                    : bitmaps, info.getTitle());
        } else {
            itemView.setIconBadges(null, info.getTitle());
        }
    }

    /**
     * Runs on every bind. It clears the row, then fills subtitle, extra text, brief and title
     * colour. The subclass hooks showDownloadCount and showRating are passed as the new-badge and
     * gift-badge switches.
     */
    protected void onAppItemBound(int position, AppDownloadItem itemView, AppInfo info) {

        bindAppIcon(position, itemView, info, showDownloadCount(), showRating());
        itemView.resetViews();
        itemView.setSubtitle(buildSubtitle(position, info));
        itemView.setExtraText(buildExtraText(position, info));
        itemView.setDescription((CharSequence) info.getBrief(), (Drawable) null);
        itemView.setTitleColor(getActivity4().getColorRes(R.color.feature_grid_item_title));

        // Only an unreviewed app with a positive review version that is not already among
        // TaskManager's installed apps shows the review text with the badge icon and the highlight
        // title colour. All other apps keep the brief and the normal colour set above.
        if (!info.isReviewed()) {
            if (info.getReviewVersion() > 0) {
                boolean isHasInstalledApp = TaskManager.getInstance(getActivity4()).containsInstalledApp(info);

                if (!isHasInstalledApp) {

                    if (badgeIcon == null) {
                        badgeIcon = getActivity4().getDrawableRes(R.drawable.icon_app_item_new);
                        if (badgeIcon != null) {
                            int iconWidth = badgeIcon.getIntrinsicWidth();
                            int iconHeight = badgeIcon.getIntrinsicHeight();
                            badgeIcon.setBounds(0, 0, iconWidth, iconHeight);
                        }
                    }

                    itemView.setDescription(info.getReviewText(), badgeIcon);
                    itemView.setTitleColor(getActivity4().getColorRes(R.color.feature_grid_item_highlight));
                }
            }
        }

        // Reapplies the row's own checked state after resetViews, so the check mark survives a
        // rebind.
        itemView.setChecked(itemView.isChecked());

        // The download state is looked up by app id on every bind. This is what keeps a recycled
        // row from showing the previous app's progress.
        itemView.setState(DownloadManager.getInstance(getActivity4()).getDownloadState(info.getId()));

    }

    /**
     * Clicks repeated within 1000 ms are ignored, and banner rows are handled first by
     * handleBannerClick. After that, the header view count is subtracted before the item lookup,
     * and an empty items2 ends the click.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }
        if (handleBannerClick(i)) {
            return;
        }
        if (items2.size() == 0)
            return;
        AbsListView listView = (AbsListView) getListView();
        final MarketBaseActivity activity = getActivity4();
        if (listView instanceof ListView) {
            ListView headerOwner = (ListView) listView;
            i -= headerOwner.getHeaderViewsCount();
        }
        Object key = getItem(i);
        if (key instanceof AppInfo && activity != null) {
            final AppInfo match = (AppInfo) key;
            match.setListPosition(i);

            // The detail page opens only when detail is not disabled, but the ad click is reported
            // in both cases.
            if (!match.isDetailDisabled()) {
                StatsReporter.report(getClickStatId());
                openAppDetail(match);
            }
            AdStatistics.getInstance().reportClicked(match);
        }
    }

    /**
     * Source type 2 opens a web page through FeatureListAdapter2. An app with a non-zero ad flag
     * on a connected Wi-Fi network goes through AdsLauncher. Everything else starts
     * AppDetailsActivity with the AppInfo as extra and data type 1.
     */
    public void openAppDetail(AppInfo info) {
        if (info.getSourceType() == 2) {
            FeatureListAdapter2.openWebPage(getActivity4(), info);
        } else {
            if (NetworkMonitor.getInstance(marketActivity).isConnected() && NetworkMonitor.getInstance(marketActivity).isWifi() && info.getAdFlag() != 0) {
                AdsLauncher.getInstance(getActivity4()).openDetailsWithInfo(info, LaunchAppDetailInfo.TYPE_THREE);
            } else {
                Intent intent = new Intent(getActivity4(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", info);
                getActivity4().startActivity(intent);
            }
        }
    }

    /**
     * i is a raw list position, so headers are subtracted here as well. Non-banner items return
     * false and onItemClick continues. For banners, the stat and ad click are reported before the
     * switch, so view types that fall to the default case are reported but still return false.
     */
    public boolean handleBannerClick(int i) {
        int pos = getListView() instanceof ListView ? i - ((ListView) getListView()).getHeaderViewsCount() : i;
        Object item = getItem(pos);
        if (!(item instanceof AppBaseInfo2)) {
            return false;
        }
        AppBaseInfo2 banner = (AppBaseInfo2) item;
        Logger.error("handleOnBannerItemClick");
        StatsReporter.report(getItemStatId(pos, 0));
        AdStatistics.getInstance().reportClicked(banner);
        banner.setJumpInfo((JumpInfo) banner.getJumpInfo());
        int itemViewType = getItemViewType(pos);
        // Rows of types 4 and 11 pass the SingleColumnsBanner's jump info. Types 6, 29 and 30 use
        // the banner's own jump info. Types 12, 13, 14 and 19 first report an extra stat id, then
        // use the banner's jump info.
        switch (itemViewType) {
            case 4:
            case 11: {
                SingleColumnsBanner single = (SingleColumnsBanner) banner;
                bannerClickHandler.handleClick(single.getJumpInfo(), pos, getActivity4(), 1, single.getId());
                return true;
            }
            case 6:
            case 29:
            case 30:
                bannerClickHandler.handleClick(banner.getJumpInfo(), pos, getActivity4(), 1, banner.getId());
                return true;
            case 12:
                StatsReporter.report(FeaturedGiftHolder.getStatId((FeaturedGiftBanner) banner));
                bannerClickHandler.handleClick(banner.getJumpInfo(), pos, marketActivity, 1, banner.getId());
                return true;
            case 13:
                StatsReporter.report(25165839L);
                bannerClickHandler.handleClick(banner.getJumpInfo(), pos, marketActivity, 1, banner.getId());
                return true;
            case 14:
                StatsReporter.report(25165835L);
                bannerClickHandler.handleClick(banner.getJumpInfo(), pos, marketActivity, 1, banner.getId());
                return true;
            case 19:
                StatsReporter.report(25165844L);
                bannerClickHandler.handleClick(banner.getJumpInfo(), pos, marketActivity, 1, banner.getId());
                return true;
            default:
                return false;
        }
    }

    /**
     * Acts on the row's download state. 0 and 5 start a download, and 0 opens a web page for
     * source type 2. 1 and 7 pause, 2 installs, 4 launches the app, 6 resumes, 8 retries and 9
     * applies a delta patch. Other states do nothing, and non-download holders are ignored.
     */
    @Override
    public void onHolderClick(AppItemHolder<?> holder) {
        if (!(holder instanceof AppDownloadItem)) {
            return;
        }
        final AppDownloadItem downloadItem = (AppDownloadItem) holder;
        final AppInfo appInfo = (AppInfo) downloadItem.getData3();
        long id = appInfo.getId();
        switch (downloadItem.getState()) {
            case 0:
                appInfo.setListPosition(holder.getPosition());
                if (appInfo.getSourceType() == 2) {
                    FeatureListAdapter2.openWebPage(getActivity4(), appInfo);
                    break;
                }
                StatsReporter.report(getStatCode(downloadItem.getState(), holder.getPosition()));
                getDataManager().checkAndDownload(getActivity4(), appInfo);
                break;
            case 1:
                getDataManager().pauseDownload(id);
                break;
            case 2:
                getDataManager().installDownloaded(appInfo, false, false);
                break;
            case 4:
                getActivity4().launchAppTracked(appInfo.getPackageName(), appInfo.getId());
                // Category 3 apps also touch their bookshelf record on a background task. The
                // ebook list is rebuilt and an ebook-open notice sent only when touch returns a
                // non-zero value.
                if (appInfo.getCategoryType() == 3) {
                    TaskExecutor2.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (BookshelfDao.getInstance(getActivity4()).touch(appInfo.getId()) != 0) {
                                DownloadManager.getInstance(getActivity4()).initEbookDBList();
                                DownloadManager.getInstance(appContext).notifyEbookOpen(appInfo.getId());
                            }
                        }
                    });
                }
                break;
            case 5:
                StatsReporter.report(getStatCode(downloadItem.getState(), holder.getPosition()));
                appInfo.setListPosition(holder.getPosition());
                getDataManager().checkAndDownload(getActivity4(), appInfo);
                break;
            case 6:
                getDataManager().checkAndResumeDownload(getActivity4(), id);
                break;
            case 7:
                getDataManager().pauseDownload(id);
                break;
            case 8:
                StatsReporter.report(getCustomViewType(downloadItem.getState()));
                appInfo.setListPosition(holder.getPosition());
                getDataManager().checkAndRetryDownload(getActivity4(), id);
                break;
            case 9:
                getDataManager().patchDeltaDownload(id);
                break;
            default:
                break;
        }
    }

    /**
     * The position argument is ignored by default, and the stat code is whatever getCustomViewType
     * returns for the state.
     */
    protected int getStatCode(int state, int position) {
        return getCustomViewType(state);
    }

    private void refreshItem(final long packageId) {
        refreshPackageItem(packageId, (Integer) null);
    }

    /**
     * For each live row view, dispatchItemUpdate gets the first chance. A row it does not claim is
     * refreshed only if it is an AppDownloadItem whose AppInfo id equals packageId; then its state
     * is updated with the given value and its subtitle rebuilt on the activity's queue. An
     * IndexOutOfBoundsException from the loop is logged and ends the pass.
     */
    private void refreshPackageItem(final long packageId, final Integer state) {
        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView itemView = views.get(i);
                if (!dispatchItemUpdate(packageId, itemView)) {
                    if (itemView instanceof AppDownloadItem) {
                        final AppDownloadItem item = (AppDownloadItem) itemView;
                        final AppInfo info = (AppInfo) item.getData3();
                        if (packageId == info.getId()) {
                            getActivity4().post2(new Runnable() {
                                @Override
                                public void run() {
                                    item.updateState(state);
                                    CharSequence subtitle = buildSubtitle(item.getPosition(), info);
                                    item.setSubtitle(subtitle);
                                }
                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException ie) {
            Logger.logException(ie);
        }
    }

    /**
     * Keeps the latest window of visible rows after the base class has processed the scroll.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * A null request counts as status 200 and leaves totalCount unchanged. Otherwise the request's
     * pending count replaces totalCount, and getStartIndex reads it for the next page.
     */
    @Override
    protected int loadPage(List<AppListItem> outList, List<AppBaseInfo2> bannerList, int startIndex, int endIndex) {
        ProtocolRequest request = fetchPage(outList, bannerList, startIndex, endIndex);
        int code = request == null ? 200 : request.getStatusCode();
        if (request != null) {
            totalCount = request.getPendingCount();
            Logger.debug("getMoreData  mStartIndex " + totalCount);
        }
        return code;
    }

    /**
     * A positive totalCount overrides the requested range. For example, with totalCount 40 the
     * next page starts at 40 whatever startIndex was passed; a null or zero count defers to the
     * base class.
     */
    @Override
    protected int getStartIndex(int startIndex, int endIndex) {
        if (totalCount != null && totalCount.get() > 0) {
            return totalCount.get();
        }
        return super.getStartIndex(startIndex, endIndex);
    }

    /**
     * Returns true when the row has been handled so the caller skips its own AppDownloadItem
     * check. AppCarouselView and RefreshableItemView rows get a posted refresh but still return
     * false, so the caller examines them too. Each refresh runs later on the activity's queue.
     */
    protected boolean dispatchItemUpdate(final long packageId, ItemView itemView) {
        if (handleItemUpdate(itemView)) {
            return true;
        }
        if (itemView instanceof AppTitleItemView) {
            final AppTitleItemView itemBase = (AppTitleItemView) itemView;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    itemBase.refreshById(packageId);
                }
            });
            return true;
        }
        if (itemView instanceof AppCarouselView) {
            final AppCarouselView itemBase = (AppCarouselView) itemView;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    itemBase.refreshById(packageId);
                }
            });
        } else {
            if (itemView instanceof DownloadStateView) {
                final DownloadStateView itemBase = (DownloadStateView) itemView;
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        itemBase.refreshById(packageId);
                    }
                });
                return true;
            }
            if (itemView instanceof RefreshableItemView) {
                final RefreshableItemView itemBase = (RefreshableItemView) itemView;
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        itemBase.refreshState();
                    }
                });
            }
        }
        return false;
    }

    /**
     * Package-name version of dispatchItemUpdate. packageName can be null when called from
     * onDownloadDeleted. Carousels are refreshed but return false, and RefreshableItemView rows
     * are not handled here.
     */
    protected boolean dispatchPackageUpdate(final String packageName, ItemView itemView) {
        if (handleItemUpdate(itemView)) {
            return true;
        }
        if (itemView instanceof AppTitleItemView) {
            final AppTitleItemView itemBase = (AppTitleItemView) itemView;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    itemBase.refreshByPackage(packageName);
                }
            });
            return true;
        }
        if (itemView instanceof AppCarouselView) {
            final AppCarouselView itemBase = (AppCarouselView) itemView;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    itemBase.refreshByPackage(packageName);
                }
            });
        } else if (itemView instanceof DownloadStateView) {
            final DownloadStateView itemBase = (DownloadStateView) itemView;
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    itemBase.refreshByPackage(packageName);
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Claims every banner row class that owns a download state. AppDownloadItem2 and plain
     * AppItemBase rows refresh only when their banner type is 1, and AppVideoHolder only when its
     * type is 32. DoubleBannerView is claimed without any refresh. The AppDownloadItem2 check must
     * come before the AppItemBase branch so that it takes the narrower rule.
     */
    protected boolean handleItemUpdate(ItemView itemView) {
        if (itemView instanceof AppDownloadItem2) {
            final AppDownloadItem2 downloadItem = (AppDownloadItem2) itemView;
            if (downloadItem.getData3() != null && ((SingleColumnsBanner) downloadItem.getData3()).getType() == 1) {
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        downloadItem.refreshState();
                    }
                });
            }
            return true;
        }
        if (itemView instanceof AppVideoHolder) {
            final AppVideoHolder videoHolder = (AppVideoHolder) itemView;
            if (videoHolder.getData3() != null && ((BannerVideoInfo) videoHolder.getData3()).getType() == 32) {
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        videoHolder.refreshState();
                    }
                });
            }
            return true;
        }
        if (!(itemView instanceof AppThreeColumnItemView) && !(itemView instanceof AppBannerItemView) && !(itemView instanceof AppItemView)) {
            if (itemView instanceof AppItemBase) {
                final AppItemBase itemBase = (AppItemBase) itemView;
                if (itemBase.getData3() != null && ((SingleColumnsBanner) itemBase.getData3()).getType() == 1) {
                    getActivity4().post2(new Runnable() {
                        @Override
                        public void run() {
                            itemBase.refreshState();
                        }
                    });
                }
                return true;
            }
            if (itemView instanceof DoubleBannerView) {
                return true;
            }
            if (itemView instanceof MultiFlowBannerHolder) {
                final MultiFlowBannerHolder itemBase = (MultiFlowBannerHolder) itemView;
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        itemBase.refreshDownloadState();
                    }
                });
                return true;
            }
            if (itemView instanceof AppDetailActionBar) {
                final AppDetailActionBar itemBase = (AppDetailActionBar) itemView;
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        itemBase.refreshState();
                    }
                });
                return true;
            }
            if (itemView instanceof AppActionView) {
                final AppActionView itemBase = (AppActionView) itemView;
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        itemBase.refreshState();
                    }
                });
                return true;
            }
            if (itemView instanceof MultiForumBannerHolder) {
                final MultiForumBannerHolder itemBase = (MultiForumBannerHolder) itemView;
                getActivity4().post2(new Runnable() {
                    @Override
                    public void run() {
                        itemBase.refreshState();
                    }
                });
                return true;
            }
            return false;
        }
        // AppThreeColumnItemView, AppBannerItemView and AppItemView rows reach this point and
        // refresh whenever they have data, with no banner type test.
        final AppItemBase itemBase = (AppItemBase) itemView;
        if (itemBase.getData3() != null) {
            getActivity4().post2(new Runnable() {
                @Override
                public void run() {
                    itemBase.refreshState();
                }
            });
        }
        return true;
    }

    private void refreshPackage(String packageName) {
        refreshPackageItem(packageName, (Integer) null);
    }

    /**
     * A null name returns early. Unlike the id version, a matching AppDownloadItem only gets its
     * state updated; its subtitle is not rebuilt.
     */
    private void refreshPackageItem(final String packageName, final Integer state) {
        if (packageName == null) {
            return;
        }

        try {
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView itemView = views.get(i);
                if (!dispatchPackageUpdate(packageName, itemView)) {
                    if (itemView instanceof AppDownloadItem) {
                        final AppDownloadItem item = (AppDownloadItem) itemView;
                        if (packageName.equals(((AppInfo) item.getData3()).getPackageName())) {
                            getActivity4().post2(new Runnable() {
                                @Override
                                public void run() {
                                    item.updateState(state);
                                }
                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException ie) {
            Logger.logException(ie);
        }

    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getId());
    }

    /**
     * When root quick install is on, status 5 is ignored. A single id refreshes just the matching
     * rows, while zero or several ids hand the refresh to registerWithActivity.
     */
    @Override
    public void onDownloadStateChanged(long[] ids, int status, int flag) {
        if (AppSettings.getInstance(getContext2()).isRootQuickInstall() && status == 5) {
            return;
        }

        if (ids.length == 1) {
            refreshItem(ids[0]);
        } else {
            registerWithActivity();
        }
    }

    @Override
    public void onDownloadProgressed(long packageId, long progress, long total) {
        refreshItem(packageId);
    }

    /**
     * True only when there is at least one row view and AdapterItemFactory considers the first one
     * a featured view.
     */
    private boolean hasFeaturedFirst() {
        List<ItemView> views = getItemViews();
        if (views != null && views.size() > 0) {
            return AdapterItemFactory.isFeaturedView(views.get(0));
        }

        return false;
    }

    /**
     * The first featured row is sent a package update with a null name before the whole adapter is
     * handed to registerWithActivity.
     */
    @Override
    public void onDownloadDeleted(long[] ids) {
        if (hasFeaturedFirst()) {
            dispatchPackageUpdate(null, (ItemView) getItemViews().get(0));
        }
        registerWithActivity();
    }

    @Override
    public void onPackageChanged(PackageInfo packageInfo, boolean isAdded) {
        refreshPackage(packageInfo.packageName);
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean available) {
        refreshPackage(packageName);
    }

    /**
     * An install state change refreshes through registerWithActivity rather than by package name.
     */
    @Override
    public void onInstallStateChanged(int taskFlag, int filterFlag, String packageName, boolean success) {
        registerWithActivity();
    }

    @Override
    public void onInstallStart(long packageId) {
        refreshItem(packageId);
    }

    /**
     * A cancelled install is not refreshed here; onInstallCancel handles that case.
     */
    @Override
    public void onInstallEnd(long packageId, boolean cancel) {
        if (!cancel) {
            refreshItem(packageId);
        }
    }

    @Override
    public void onInstallCancel(long packageId) {
        refreshItem(packageId);
    }

    @Override
    protected int getViewTypeLimit() {
        return super.getViewTypeLimit() + viewTypeOffset;
    }

    /**
     * Maps a banner's type, and for some types its style or contents, to a view type, or -1 when
     * nothing matches. For example, types 1 and 2 give 4 without a tag and 11 with one. Type 41
     * with one horizontal item gives 42, one vertical item gives 43, and several items give 41 if
     * horizontal or 40 otherwise. Classifying a type-43 vote topic also records it in voteItems.
     */
    protected int resolveViewType(AppBaseInfo2 info) {
        if (info != null) {
            switch (info.getType()) {
                case 1:
                case 2:
                    if (StringUtils.isEmpty((CharSequence) ((SingleColumnsBanner) info).getTag())) {
                        return 4;
                    }
                    return 11;
                case 8:
                case 9: {
                    AppGroupInfo appGroupInfo = (AppGroupInfo) info;
                    if (appGroupInfo.getStyle() == 0) {
                        return 6;
                    }
                    if (appGroupInfo.getStyle() == 1) {
                        return 29;
                    }
                    if (appGroupInfo.getStyle() == 2) {
                        return 30;
                    }
                    if (appGroupInfo.getStyle() == 3) {
                        return 51;
                    }
                    break;
                }
                case 10:
                    return 7;
                case 11:
                    return 8;
                case 12:
                    return 5;
                case 19:
                    return 10;
                case 20:
                    return 9;
                case 21:
                    return 12;
                case 22:
                    return 13;
                case 23:
                    return 14;
                case 25:
                    return 19;
                // Type 26 gives 15 for style 1, 22 for style 4 and 16 for any other style.
                case 26: {
                    SingleColumnsBanner banner = (SingleColumnsBanner) info;
                    return banner.getStyle() == 1 ? 15 : banner.getStyle() == 4 ? 22 : 16;
                }
                case 27:
                    return 17;
                case 28:
                    return 18;
                case 29:
                    return 20;
                case 30:
                    return 21;
                case 31:
                    return 23;
                case 32:
                    return 24;
                case 33:
                    return 28;
                case 34:
                    return getSingleBannerViewType(info);
                case 35:
                    return 31;
                case 36:
                    return 32;
                case 38:
                    return 44;
                case 39:
                    return 45;
                case 40:
                    return 39;
                case 41: {
                    ItemList appList = (ItemList) info;
                    return appList.getItems().size() == 1 ? appList.isHorizontal() ? 42 : 43 : appList.isHorizontal() ? 41 : 40;
                }
                // Topic types 1, 2 and 3 give 34, 35 and 33. A missing topic or any other topic
                // type gives -1.
                case 42: {
                    TopicItem topicItem = ((TopicCardBanner) info).getTopic();
                    if (topicItem != null) {
                        switch (topicItem.getType()) {
                            case 1:
                                return 34;
                            case 2:
                                return 35;
                            case 3:
                                return 33;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 43: {
                    TopicItem topicItem = ((GiftJsonParser) info).getTopic();
                    if (topicItem != null) {
                        if (topicItem.getType() == 0) {
                            voteItems.put(topicItem.getId(), topicItem);
                            return 47;
                        }
                        if (topicItem.getType() == 1) {
                            return 48;
                        }
                        if (topicItem.getType() == 2) {
                            return 49;
                        }
                        if (topicItem.getType() == 3) {
                            return 50;
                        }
                    }
                    break;
                }
                case 44:
                    return 37;
                case 45:
                    return 38;
                case 46:
                    return 36;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Walks banners to see whether row i is a banner slot, at displayPosition plus getHeaderCount.
     * On each miss, offset counts banners placed before i unless i equals offset. For example,
     * with no headers and banners at 2 and 5: i = 2 is the first banner, i = 3 maps to list item
     * 2, and i = 6 maps to list item 4. This walk must stay in step with getItem.
     */
    @Override
    protected int getDataViewType(int i) {

        int offset = 0;
        int viewType = -1;
        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 bannerInfo : banners) {
                if (i == bannerInfo.getDisplayPosition() + getHeaderCount()) {
                    viewType = resolveViewType(bannerInfo);
                    break;
                }
                if (i > bannerInfo.getDisplayPosition() + getHeaderCount() && i != offset) {
                    offset++;
                }
            }
        }
        // A banner's type is used only when it is valid and below getViewTypeCount() + 1.
        // Otherwise the type of the underlying list item at i - offset is used, and finally the
        // base class's type.
        if (viewType != -1 && viewType < getViewTypeCount() + 1) {
            return viewType;
        }

        Object ob = super.getItem(i - offset);
        int type = getViewTypeOf(ob);
        if (type != -1) {
            return type;
        } else {
            Logger.debug("FeatureListAdapter position=" + i + ",find super [app]");
            return super.getDataViewType(i);
        }
    }

    /**
     * Only type-34 SingleColumnsBanner entries map: style 1 to 25, 4 to 26 and 3 to 27. Other
     * styles of type 34 and all other inputs give -1.
     */
    public int getSingleBannerViewType(AppBaseInfo2 info) {
        boolean isBanner = info instanceof SingleColumnsBanner;
        int viewType = -1;
        if (isBanner && info.getType() == 34) {
            SingleColumnsBanner banner = (SingleColumnsBanner) info;
            if (banner.getStyle() == 1) {
                viewType = 25;
            } else if (banner.getStyle() == 4) {
                viewType = 26;
            } else if (banner.getStyle() == 3) {
                viewType = 27;
            }
            return viewType;
        }
        return -1;
    }

    /**
     * A plain app entry gives 3, a banner entry gives its resolveViewType result, and anything
     * that is not an AppListItem gives -1.
     */
    public int getViewTypeOf(Object item) {
        if (item != null && item instanceof AppListItem) {
            AppListItem appListItem = (AppListItem) item;
            if (appListItem.getItemType() == 0) {
                return 3;
            } else {
                return resolveViewType(appListItem.getBanner());
            }
        }
        return -1;
    }

    /**
     * Uses the same banner walk as getDataViewType and returns a banner directly when i is its
     * slot. Otherwise the list item at i - offset is unwrapped to its AppInfo or banner, so
     * builders receive model objects rather than AppListItem wrappers.
     */
    @Override
    public Object getItem(int i) {
        int offset = 0;

        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 bannerInfo : banners) {
                if (i == bannerInfo.getDisplayPosition() + getHeaderCount()) {
                    return bannerInfo;
                }

                if (i > bannerInfo.getDisplayPosition() + getHeaderCount() && i != offset) {
                    offset++;
                }
            }
        }

        Object ql = super.getItem(i - offset);
        return unwrapItem(ql);
    }

    /**
     * Non-AppListItem values, including null, pass through unchanged.
     */
    public Object unwrapItem(Object ql) {
        if (ql != null && ql instanceof AppListItem) {
            AppListItem appListItem = (AppListItem) ql;
            if (appListItem.getItemType() == 0) {
                return appListItem.getAppInfo();
            } else {
                return appListItem.getBanner();
            }
        }
        return ql;
    }

    /**
     * Saves the result, then marks the first action whose action id matches as subscribed: state
     * 2, the subscribed text and the new count. It notifies the activity and stops. With spliced
     * banners, only banners is searched; otherwise only the banner entries of items2 with item
     * type 1 are searched.
     */
    @Override
    public void onSubscribeResult(AppActionView.SubscribeResult result) {
        if (result == null) {
            return;
        }
        AppPrefs2.getInstance(getActivity4()).saveSubscribeResult(result);
        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 bannerInfo : banners) {
                if (bannerInfo instanceof PlanAppActionBanner) {
                    PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner) bannerInfo;
                    if (result.getActionId() == planAppActionBanner.getActionId()) {
                        planAppActionBanner.setSubscribeState(2);
                        planAppActionBanner.setSubscribeText(getActivity4().getStringRes(R.string.plan_action_subscribed));
                        planAppActionBanner.setSubscribeCount(result.getSubscribeCount());
                        getActivity4().notifyAdapter(this);

                        return;
                    }
                } else if (bannerInfo instanceof SubscribeActionList) {
                    SubscribeActionList subscribeActionList = (SubscribeActionList) bannerInfo;
                    if (subscribeActionList.getActions() != null) {
                        for (SubscribeActionAppInfo subscribeActionAppInfo : subscribeActionList.getActions()) {
                            if (result.getActionId() == subscribeActionAppInfo.getActionId()) {
                                subscribeActionAppInfo.setSubscribeState(2);
                                subscribeActionAppInfo.setSubscribeText(getActivity4().getStringRes(R.string.plan_action_subscribed));
                                subscribeActionAppInfo.setSubscribeCount(result.getSubscribeCount());
                                getActivity4().notifyAdapter(this);

                                return;
                            }
                        }
                    }
                }
            }
        } else {
            for (AppListItem appListItem : items2) {
                if (appListItem.getItemType() == 1) {
                    AppBaseInfo2 baseInfo = appListItem.getBanner();
                    if (baseInfo instanceof PlanAppActionBanner) {
                        PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner) baseInfo;
                        if (result.getActionId() == planAppActionBanner.getActionId()) {
                            planAppActionBanner.setSubscribeState(2);
                            planAppActionBanner.setSubscribeText(getActivity4().getStringRes(R.string.plan_action_subscribed));
                            planAppActionBanner.setSubscribeCount(result.getSubscribeCount());
                            getActivity4().notifyAdapter(this);

                            return;
                        }
                    } else if (baseInfo instanceof SubscribeActionList) {
                        SubscribeActionList subscribeActionList = (SubscribeActionList) baseInfo;
                        if (subscribeActionList.getActions() != null) {
                            for (SubscribeActionAppInfo subscribeActionAppInfo : subscribeActionList.getActions()) {
                                if (result.getActionId() == subscribeActionAppInfo.getActionId()) {
                                    subscribeActionAppInfo.setSubscribeState(2);
                                    subscribeActionAppInfo.setSubscribeText(getActivity4().getStringRes(R.string.plan_action_subscribed));
                                    subscribeActionAppInfo.setSubscribeCount(result.getSubscribeCount());
                                    getActivity4().notifyAdapter(this);

                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the spliced banners minus the inherited bannerPosition. For example, 30 list items, 5
     * banners and a bannerPosition of 2 give 33 rows.
     */
    @Override
    public int getDataCount() {
        if (hasExtraItems() && banners != null) {
            return super.getDataCount() + banners.size() - bannerPosition;
        }

        return super.getDataCount();
    }

    /**
     * Whether banner entries are to be mixed into the list.
     */
    protected boolean hasExtraItems() {
        return banners != null && banners.size() > 0;
    }

    /**
     * The StateManager singleton, shared by addStateListener and removeStateListener.
     */
    private StateManager getBroadcaster() {
        return StateManager.getInstance();
    }

    public void addStateListener(StateManager.StateListener listener) {
        this.getBroadcaster().addListener(listener);
    }

    public void removeStateListener(StateManager.StateListener listener) {
        this.getBroadcaster().removeListener(listener);
    }

    /**
     * On a successful follow, the first LaunchItemInfo with content type 1 and a matching target
     * id in the list items gains one follower and is marked followed. Then the first such match in
     * banners gets the same change, so a match in both places is updated and notified twice.
     */
    @Override
    public void onFollowChanged(long id, boolean success) {
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 baseInfo = appListItem.getBanner();
            if (!(baseInfo instanceof LaunchItemInfo)) {
                continue;
            }
            LaunchItemInfo content = (LaunchItemInfo) baseInfo;
            if (id == content.getTargetId() && content.getContentType() == 1 && success) {
                content.setFollowCount(content.getFollowCount() + 1L);
                content.setFollowed(true);
                getActivity4().notifyAdapter(this);
                break;
            }
        }
        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 baseInfo2 : banners) {
                if (baseInfo2 instanceof LaunchItemInfo) {
                    LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                    if (id == content.getTargetId() && content.getContentType() == 1 && success) {
                        content.setFollowCount(content.getFollowCount() + 1L);
                        content.setFollowed(true);
                        getActivity4().notifyAdapter(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds one to the count of the first matching content-type-1 entry in the list items and the
     * first in banners, notifying the activity after each.
     */
    @Override
    public void onLikeChanged(long id) {
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 baseInfo = appListItem.getBanner();
            if (!(baseInfo instanceof LaunchItemInfo)) {
                continue;
            }
            LaunchItemInfo content = (LaunchItemInfo) baseInfo;
            if (id == content.getTargetId() && content.getContentType() == 1) {
                content.setCount(content.getCount() + 1);
                getActivity4().notifyAdapter(this);
                break;
            }
        }
        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 baseInfo2 : banners) {
                if (baseInfo2 instanceof LaunchItemInfo) {
                    LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                    if (id == content.getTargetId() && content.getContentType() == 1) {
                        content.setCount(content.getCount() + 1);
                        getActivity4().notifyAdapter(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Overwrites the count with the given value for content types 2 and 3, for the first match in
     * the list items and the first in banners.
     */
    @Override
    public void onCountUpdated(long id, int count) {
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 baseInfo = appListItem.getBanner();
            if (!(baseInfo instanceof LaunchItemInfo)) {
                continue;
            }
            LaunchItemInfo content = (LaunchItemInfo) baseInfo;
            if (id == content.getTargetId() && (content.getContentType() == 2 || content.getContentType() == 3)) {
                content.setCount(count);
                getActivity4().notifyAdapter(this);
                break;
            }
        }

        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 baseInfo2 : banners) {
                if (baseInfo2 instanceof LaunchItemInfo) {
                    LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                    if (id == content.getTargetId() && (content.getContentType() == 2 || content.getContentType() == 3)) {
                        content.setCount(count);
                        getActivity4().notifyAdapter(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * For content types 2 and 3, the follow count rises by one only when subscribed is true, but
     * the entry is marked followed in both cases.
     */
    @Override
    public void onFollowToggled(long id, boolean subscribed) {
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 baseInfo = appListItem.getBanner();
            if (!(baseInfo instanceof LaunchItemInfo)) {
                continue;
            }
            LaunchItemInfo content = (LaunchItemInfo) baseInfo;
            if (id != content.getTargetId() || content.getContentType() != 2 && content.getContentType() != 3) {
                continue;
            }
            if (subscribed) {
                content.setFollowCount(content.getFollowCount() + 1L);
            }
            content.setFollowed(true);
            getActivity4().notifyAdapter(this);
            break;
        }

        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 baseInfo2 : banners) {
                if (baseInfo2 instanceof LaunchItemInfo) {
                    LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                    if (id == content.getTargetId() && (content.getContentType() == 2 || content.getContentType() == 3)) {
                        if (subscribed) {
                            content.setFollowCount(content.getFollowCount() + 1L);
                        }
                        content.setFollowed(true);
                        getActivity4().notifyAdapter(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Notifies the activity once if any list item or banner is a LaunchItemInfo or forum page, and
     * refreshes the header every time, even when nothing is dirty.
     */
    @Override
    public void onDataRefreshed() {

        boolean dirty = false;
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 baseInfo = appListItem.getBanner();
            if (baseInfo instanceof LaunchItemInfo || baseInfo instanceof MultiForumPageInfo || baseInfo instanceof MultiForumInfo) {
                dirty = true;
                break;
            }
        }

        if (!dirty) {
            if (hasExtraItems() && banners != null) {
                for (AppBaseInfo2 baseInfo2 : banners) {
                    if (baseInfo2 instanceof LaunchItemInfo || baseInfo2 instanceof MultiForumPageInfo || baseInfo2 instanceof MultiForumInfo) {
                        dirty = true;
                        break;
                    }
                }
            }
        }

        if (dirty) {
            getActivity4().notifyAdapter(this);
        }
        AdapterItemFactory.refreshHeader(marketActivity, headerHolder);

    }

    /**
     * A LaunchItemInfo is dirty when its non-empty target key equals the followed package name and
     * its content type is 1. Forum rows are always dirty. The banner scan runs only if no list
     * item matched.
     */
    @Override
    public void onFollowsUpdated(boolean success, boolean isFollow, FollowsInfo info, MarketBaseActivity activity) {
        boolean dirty = false;
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 content = appListItem.getBanner();
            if (content instanceof LaunchItemInfo) {
                LaunchItemInfo info2 = (LaunchItemInfo) content;
                if (!StringUtils.isEmpty((CharSequence) info2.getTargetKey()) && info2.getTargetKey().equals(info.getPackageName()) && info2.getContentType() == 1) {
                    dirty = true;
                    break;
                }
            } else if (content instanceof MultiForumPageInfo || content instanceof MultiForumInfo) {
                dirty = true;
                break;
            }

        }
        if (!dirty) {
            if (hasExtraItems() && banners != null) {
                for (AppBaseInfo2 baseInfo2 : banners) {
                    if (baseInfo2 instanceof LaunchItemInfo) {
                        LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                        if (!StringUtils.isEmpty((CharSequence) content.getTargetKey()) && content.getTargetKey().equals(info.getPackageName()) && content.getContentType() == 1) {
                            dirty = true;
                            break;
                        }
                    } else if (baseInfo2 instanceof MultiForumPageInfo || baseInfo2 instanceof MultiForumInfo) {
                        dirty = true;
                        break;
                    }
                }
            }
        }
        if (dirty) {
            getActivity4().notifyAdapter(this);
        }
        AdapterItemFactory.refreshHeader(marketActivity, headerHolder);
    }

    /**
     * Same matching as onFollowsUpdated, except that the banner scan runs even after a list item
     * has already matched. The outcome is still a single notify.
     */
    @Override
    public void onFollowsChanged(boolean follow, FollowsInfo info) {
        boolean dirty = false;
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 content = appListItem.getBanner();
            if (content instanceof LaunchItemInfo) {
                LaunchItemInfo info2 = (LaunchItemInfo) content;
                if (!StringUtils.isEmpty((CharSequence) info2.getTargetKey()) && info2.getTargetKey().equals(info.getPackageName()) && info2.getContentType() == 1) {
                    dirty = true;
                    break;
                }
            } else if (content instanceof MultiForumPageInfo || content instanceof MultiForumInfo) {
                dirty = true;
                break;
            }
        }

        if (hasExtraItems() && banners != null) {
            for (AppBaseInfo2 baseInfo2 : banners) {
                if (baseInfo2 instanceof LaunchItemInfo) {
                    LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                    if (!StringUtils.isEmpty((CharSequence) content.getTargetKey()) && content.getTargetKey().equals(info.getPackageName()) && content.getContentType() == 1) {
                        dirty = true;
                        break;
                    }
                } else if (baseInfo2 instanceof MultiForumPageInfo || baseInfo2 instanceof MultiForumInfo) {
                    dirty = true;
                    break;
                }
            }
        }

        if (dirty) {
            getActivity4().notifyAdapter(this);
        }

        AdapterItemFactory.refreshHeader(marketActivity, headerHolder);
    }

    @Override
    public void onRefreshRequested() {

        boolean dirty = false;
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 baseInfo = appListItem.getBanner();
            if (baseInfo instanceof LaunchItemInfo || baseInfo instanceof MultiForumPageInfo || baseInfo instanceof MultiForumInfo) {
                dirty = true;
                break;
            }
        }

        if (!dirty) {
            if (hasExtraItems() && banners != null) {
                for (AppBaseInfo2 baseInfo2 : banners) {
                    if (baseInfo2 instanceof LaunchItemInfo || baseInfo2 instanceof MultiForumPageInfo || baseInfo2 instanceof MultiForumInfo) {
                        dirty = true;
                        break;
                    }
                }
            }
        }

        if (dirty) {
            getActivity4().notifyAdapter(this);
        }
        AdapterItemFactory.refreshHeader(marketActivity, headerHolder);
    }

    /**
     * Matches the target key against the forum id for content type 2. Forum rows always count as
     * dirty, and the header is refreshed in all cases.
     */
    @Override
    public void onForumUpdated(boolean follow, boolean subscribe, ForumInfo info, MarketBaseActivity activity) {
        boolean dirty = false;
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 content = appListItem.getBanner();
            if (content instanceof LaunchItemInfo) {
                LaunchItemInfo info2 = (LaunchItemInfo) content;
                if (!StringUtils.isEmpty((CharSequence) info2.getTargetKey()) && info2.getTargetKey().equals(info.getForumId()) && info2.getContentType() == 2) {
                    dirty = true;
                    break;
                }
            } else if (content instanceof MultiForumPageInfo || content instanceof MultiForumInfo) {
                dirty = true;
                break;
            }

        }
        if (!dirty) {
            if (hasExtraItems() && banners != null) {
                for (AppBaseInfo2 baseInfo2 : banners) {
                    if (baseInfo2 instanceof LaunchItemInfo) {
                        LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                        if (!StringUtils.isEmpty((CharSequence) content.getTargetKey()) && content.getTargetKey().equals(info.getForumId()) && content.getContentType() == 2) {
                            dirty = true;
                            break;
                        }
                    } else if (baseInfo2 instanceof MultiForumPageInfo || baseInfo2 instanceof MultiForumInfo) {
                        dirty = true;
                        break;
                    }
                }
            }
        }
        if (dirty) {
            getActivity4().notifyAdapter(this);
        }
        AdapterItemFactory.refreshHeader(marketActivity, headerHolder);
    }

    /**
     * A matching LaunchItemInfo in the list items notifies at once without setting dirty, so the
     * banner scan still runs and can notify a second time.
     */
    @Override
    public void onForumChanged(boolean changed, ForumInfo info) {
        boolean dirty = false;
        for (AppListItem appListItem : getItems()) {
            AppBaseInfo2 content = appListItem.getBanner();
            if (content instanceof LaunchItemInfo) {
                LaunchItemInfo info2 = (LaunchItemInfo) content;
                if (!StringUtils.isEmpty((CharSequence) info2.getTargetKey()) && info2.getTargetKey().equals(info.getForumId()) && info2.getContentType() == 2) {
                    getActivity4().notifyAdapter(this);
                    break;
                }
            } else if (content instanceof MultiForumPageInfo || content instanceof MultiForumInfo) {
                dirty = true;
                break;
            }
        }

        if (!dirty) {
            if (hasExtraItems() && banners != null) {
                for (AppBaseInfo2 baseInfo2 : banners) {
                    if (baseInfo2 instanceof LaunchItemInfo) {
                        LaunchItemInfo content = (LaunchItemInfo) baseInfo2;
                        if (!StringUtils.isEmpty((CharSequence) content.getTargetKey()) && content.getTargetKey().equals(info.getForumId()) && content.getContentType() == 2) {
                            dirty = true;
                            break;
                        }
                    } else if (baseInfo2 instanceof MultiForumPageInfo || baseInfo2 instanceof MultiForumInfo) {
                        dirty = true;
                        break;
                    }
                }
            }
        }

        if (dirty) {
            getActivity4().notifyAdapter(this);
        }

        AdapterItemFactory.refreshHeader(marketActivity, headerHolder);
    }

    /**
     * Repeated taps within 1000 ms are ignored. When a user is logged in, the pending fields are
     * cleared and only the callback is kept. A non-cancellable dialog is shown while the vote is
     * submitted on a background thread, and the result is handled back on the activity's queue.
     * When no user is logged in, ensureLoggedIn has already opened the account page and the vote
     * is stored for retryPendingVote.
     */
    @Override
    public void castVote(final long voteId, final int voteType, final View voteView, final VoteView.VoteResultListener callback) {
        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }
        if (ensureLoggedIn()) {
            pendingVoteId = -1L;
            pendingVoteType = -1;
            pendingVoteView = null;
            pendingVoteCallback = callback;

            StatsReporter.report(25165920L);

            final LoadingDialog dialog = new LoadingDialog(marketActivity);
            dialog.setCancelable(false);
            dialog.setMessageRes(R.string.voting);
            dialog.show();
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    VoteTask task = new VoteTask(marketActivity);
                    task.setPath(StatsReporter.getPath());
                    // The network submit runs on the background executor. Only its status code is
                    // carried into the posted runnable.
                    final int code = task.submit(Long.valueOf(voteId), Integer.valueOf(voteType)).getStatusCode();
                    dialog.dismissSafely();
                    marketActivity.post2(new Runnable() {
                        @Override
                        public void run() {
                            // Status 200 calls the stored callback once and clears it, then
                            // broadcasts the vote type. 505 broadcasts 0 and 506 broadcasts -1,
                            // while any other status only logs an error.
                            if (code == 200) {
                                if (pendingVoteCallback != null) {
                                    pendingVoteCallback.onVoteResult(voteId, voteType);
                                    pendingVoteCallback = null;
                                }

                                ProgressNotifier.getInstance(getActivity4()).notifyProgress(voteId, voteType);
                            } else if (code == 505) {
                                ProgressNotifier.getInstance(getActivity4()).notifyProgress(voteId, 0);
                            } else if (code == 506) {
                                ProgressNotifier.getInstance(getActivity4()).notifyProgress(voteId, -1);
                            } else {
                                Logger.error("啊，VoteAdapter -> performVote 异常了");
                            }

                        }
                    });
                }
            });

        } else {
            pendingVoteId = voteId;
            pendingVoteType = voteType;
            pendingVoteView = voteView;
            pendingVoteCallback = callback;

        }
    }

    /**
     * Replays the stored vote through castVote only when every pending field is set, so a call
     * with nothing stored does nothing.
     */
    @Override
    public void retryPendingVote() {
        if (pendingVoteId >= 0 && pendingVoteType >= 0
                && pendingVoteView != null && pendingVoteCallback != null) {
            castVote(pendingVoteId, pendingVoteType, pendingVoteView, pendingVoteCallback);
        }
    }

    /**
     * Broadcasts the vote without contacting the server or checking login.
     */
    @Override
    public void reportVote(long voteId, int voteType, View voteBox) {
        ProgressNotifier.getInstance(getActivity4()).notifyProgress(voteId, voteType);
    }

    /**
     * Returns false after opening the account page for result 3843 when the preference reports
     * no user (isAnonymous). Returns true otherwise.
     */
    private boolean ensureLoggedIn() {
        if (AppPrefs.getInstance(getActivity4()).isAnonymous()) {
            Intent i = new Intent(getActivity4(), AccountTransactionsActivity.class);
            i.putExtra("PAGE_TYPE", 1);
            getActivity4().startActivityForResult(i, 3843);
            return false;
        }
        return true;
    }

    /**
     * Only topics that resolveViewType has already classified can be found here. A choice equal to
     * the first or second option id sets state 2 and adds one to that option's count. 0 resets the
     * state to 0, and -1 sets state 2 without changing any count. Any other choice only logs.
     */
    @Override
    public void refreshVoteData(long pollId, int choiceId) {
        TopicItem item = voteItems.get(pollId, null);
        if (item != null && item.getVoteDetail() != null) {
            GiftDetail detail = item.getVoteDetail();
            if (choiceId == detail.getFirstOptionId()) {
                detail.setVoteState(2);
                detail.setFirstOptionCount(detail.getFirstOptionCount() + 1);
            } else if (choiceId == detail.getSecondOptionId()) {
                detail.setVoteState(2);
                detail.setSecondOptionCount(detail.getSecondOptionCount() + 1);
            } else if (choiceId == 0) {
                detail.setVoteState(0);
            } else if (choiceId == -1) {
                detail.setVoteState(2);
            } else {
                Logger.error("啊，VoteAdapter refreshVoteData有问题了");
            }
            // Redraws through notifyDataSetChanged directly rather than through the activity's
            // notifyAdapter.
            notifyDataSetChanged();
        }
    }

    /**
     * for subclass to override
     */
    protected boolean showDownloadCount() {
        // Passed to bindAppIcon as showNewBadge. With this and showRating both false, no badge is
        // drawn at all.
        return false;
    }

    /**
     * for subclass to override
     */
    protected boolean showRating() {
        // Passed to bindAppIcon as showGiftBadge.
        return false;
    }

    /**
     * for subclass to override
     */
    protected int getHeaderCount() {
        // Shifts every banner's display position in getItem and getDataViewType. For example,
        // returning 1 moves a banner at display position 2 to data index 3.
        return 0;
    }

    /**
     * Called on every bind of a plain app row and again on each id-based refresh of that row.
     */
    protected abstract CharSequence buildSubtitle(int pos, AppInfo from);

    @Override
    public void onListLoaded(int reqId, long elapsedTime, AppListResult result) {
    }

    /**
     * Runs once per newly constructed plain app row, after its click listener has been set.
     */
    protected void onAppItemCreated(int position, AppDownloadItem itemView, AppInfo info) {

    }

    public void onItemBound(CustomBanner banner, CustomBannerHolder holder) {

    }

    /**
     * Set as the row's extra text on every bind; the default null leaves that text empty.
     */
    protected CharSequence buildExtraText(int pos, AppInfo from) {
        return null;
    }

    /**
     * Fills outList and bannerList for the given range. The returned request supplies the status
     * code and the next pending count, and null is treated as success.
     */
    protected abstract ProtocolRequest fetchPage(List<AppListItem> outList, List<AppBaseInfo2> bannerList, int startIndex, int endIndex);

    /**
     * Its result is reported as the stat code for download clicks. The default -1 is reported
     * unchanged.
     */
    protected int getCustomViewType(int state) {
        return -1;
    }

    /**
     * Called by the row builders with a row position and a sub-index, and by handleBannerClick
     * with sub-index 0.
     */
    public int getItemStatId(int state, int position) {
        return 0;
    }

    @Override
    protected void onItemsReplaced(List<? extends AppListItem> items) {
    }

    /**
     * Used as the list stat id of double banners and as the top stat id in DefaultIdProvider.
     */
    public int getListPadding(int type) {
        return 0;
    }

    @Override
    public void onScrollSettled(int state) {

    }

    /**
     * needsTopDivider passes the previous row's view type here, and a false return suppresses the
     * divider.
     */
    protected boolean isSelectable(int position) {
        return true;
    }

    /**
     * Read when related-card and item-pair rows are bound, to set their hidden flag.
     */
    public boolean isItemHidden(int pos) {
        return false;
    }

    /**
     * Reported just before a plain app's detail page opens.
     */
    protected int getClickStatId() {
        return -1;
    }

    /**
     * Supplies the bottom stat id in DefaultIdProvider.
     */
    public int getFooterCount() {
        return 0;
    }

    /**
     * Passed on as the starting tab of each TabPagerHolder built by createJlView2.
     */
    public int getInitialTab() {
        return 0;
    }

    /**
     * Routes the stat ids that multi-app holders ask for back to this adapter's hooks:
     * getItemStatId with row 0 for item ids, getListPadding(0) for the top id and getFooterCount
     * for the bottom id.
     */
    class DefaultIdProvider implements MultiFlowBannerHolder.StatsProvider {

        private DefaultIdProvider() {
        }

        @Override
        public long getStatIdAt(int position) {
            return getItemStatId(0, position);
        }

        @Override
        public long getTopStatId() {
            return getListPadding(0);
        }

        @Override
        public long getBottomStatId() {
            return getFooterCount();
        }
    }

}
