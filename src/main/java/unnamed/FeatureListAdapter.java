/*
 * Splices banner entries into a paged list of app rows, gives each row a view-type number, builds
 * or rebinds the matching row view, and keeps rows current as downloads, installs, packages, votes
 * and follows change. getItem and getDataCount place each banner at its insert position plus
 * getExtraCount. getDataViewType types banners through getViewTypeOf and data rows through
 * getViewTypeForApp, and createItem sends that number to a create method. Download and package
 * callbacks walk the live row views and post refreshes to the UI thread, while vote and follow
 * callbacks change model objects and refresh the whole adapter. Subclasses supply requestPage,
 * getAppDescription and the overridable hooks at the end.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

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

public abstract class FeatureListAdapter extends BaseFeedAdapter<GiftJsonParser> implements ListItemCallback, AsyncIconHolder.Callback, AppItemHolder.ClickListener, RelatedAppsCard.ListChangeListener, StateManager.StateListener, AppManager.AppUpdateListener, AppManager.InstallListener, AppManager.TaskListener, AppManager.PackageChangeListener, AppManager.DownloadListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver, ProgressNotifier.ProgressListener {
    /**
     * Holds a vote that waits while the account page is open. These four fields are static, so
     * every instance of the adapter shares them, and a vote stored by one instance can be replayed
     * by another instance's resume. resume replays it only when the id and option are both
     * non-negative and the view and callback are both set.
     */
    private static int pendingVoteOption = -1;
    private static long pendingVoteId = -1L;
    private static View pendingVoteView = null;
    private static VoteItemView.VoteResultListener pendingVoteCallback = null;
    private final int thumbnailLevel = 1;
    private final int pageSizeHint = 1;
    private final int columnCount = 1;
    private final int headerHeight = 44;
    protected int minPageIndex = -1;
    private boolean hasMore = false;
    private boolean canLoadMore = true;
    private boolean allowRefresh = true;
    /**
     * Exposure tracker. The create methods that use it check it for null before calling track or
     * handing it to a holder, except the carousel-card case in createItem, which passes it
     * straight to bindCarouselCard.
     */
    private PageGroup exposureTracker;

    public boolean isSelectable;
    private List<Long> recentIds;
    /**
     * Vote topics keyed by topic id. getViewTypeForApp fills this as it types kind-0 rows, and
     * onVoteProgress reads it to update counts. A later topic with the same id replaces the
     * earlier entry.
     */
    private LongSparseArray<TopicItem> voteBoards;
    private int sortType;
    private boolean refreshing;
    /**
     * Both lists are created lazily by appendData and emptied by onItemsSet, so they stay null
     * until the first append and onItemsSet must tolerate null.
     */
    private List<String> seenKeys;
    private List<String> seenNames;

    /**
     * Singleton that handleBannerItemClick uses to dispatch banner actions with the position,
     * activity and banner id.
     */
    private ActionDispatcher statsManager;

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean isRefreashing) {
        this.refreshing = isRefreashing;
    }

    public FeatureListAdapter(MarketBaseActivity activity,
                              List<? extends GiftJsonParser> apps,
                              ListView listView) {
        super(activity, apps, listView);
        isSelectable = false;
        // Initial capacity only; the list starts empty.
        this.recentIds = new ArrayList<Long>(20);
        this.voteBoards = new LongSparseArray<TopicItem>();
        this.refreshing = false;
        // firstVisibleItem and visibleItemCount stay -1 until the first onScroll call stores real
        // values; headerOffset starts at 0 and is rewritten by every getItem call.
        this.firstVisibleItem = -1;
        this.visibleItemCount = -1;
        this.headerOffset = 0;
        this.statsManager = ActionDispatcher.getInstance();
    }

    /**
     * Adds this adapter as a download listener on AppManager and as a listener on
     * ProgressNotifier. Pair each call with unregisterListeners, which removes the same two
     * registrations.
     */
    public void registerListeners() {
        AppManager.getInstance((Context) getMarketActivity()).addListener((AppManager.DownloadListener) this);
        ProgressNotifier.getInstance(getMarketActivity()).addListener(this);
    }

    public void unregisterListeners() {
        AppManager.getInstance((Context) getMarketActivity()).removeListener((AppManager.DownloadListener) this);
        ProgressNotifier.getInstance(getMarketActivity()).removeListener(this);
    }

    @Override
    protected int appendData(List<? extends GiftJsonParser> apps) {
        // The two lists are created on the first append rather than in the constructor, then the
        // base class does the real appending and its count is returned unchanged.
        if (this.seenKeys == null)
            this.seenKeys = new ArrayList<String>();
        if (this.seenNames == null)
            this.seenNames = new ArrayList<String>();
        return super.appendData(apps);
    }

    @Override
    public void onItemsSet(List<? extends GiftJsonParser> apps) {
        // Clears the lists without replacing them, and does nothing when they have not yet been
        // created. The base implementation is not called here.
        if (this.seenKeys != null)
            this.seenKeys.clear();
        if (this.seenNames != null)
            this.seenNames.clear();
    }

    @Override
    protected PageRootView createItem(int position, PageRootView view) {
        int type;
        // Positions outside 0 to getDataCount()-1 yield null before any type lookup, so getItem
        // and getDataViewType are never asked about them from here.
        if (position < 0 || position >= getDataCount())
            return null;
        type = getDataViewType(position);
        // Types 33 to 36 from getViewTypeForApp, -1, and every number not listed fall to the
        // default and get a GenericItemView from createAppView. Several numbers share a create
        // method: 41 and 42 build a feed section with exposure tracking, 43 and 44 build one
        // without, and 29 and 30 both go to createHeaderView.
        switch (type) {
            default:
                return createAppView(position, view);
            case 4:
                return createStaticView(position, view);
            case 5:
                return createCarouselView(position, view);
            case 6:
                return createHeader2View(position, view);
            case 7:
                return createCardView(position, view);
            case 8:
                return createGridBanner(position, view);
            case 9:
                return createPositionView(position, view);
            case 10:
                return createTitleView(position, view);
            case 11:
                return createSlideView(position, view);
            case 12:
                return createTopBannerView(position, view);
            case 13:
                return createSubscribeView(position, view);
            case 14:
                return createIconListView(position, view);
            case 15:
            case 16:
            case 20:
            case 22:
                return createMixedView(position, view);
            case 17:
            case 18:
                // A DefaultIdProvider is built only for a fresh view; a recycled view gets null.
                return HomeFeedAdapter.bindCarouselCard(activity, listView, exposureTracker, getItem(position), view, position,
                        view == null ? new DefaultIdProvider() : null);
            case 19:
                return createPlaybackView(position, view);
            case 21:
                return createRecommendView(position, view);
            case 23:
                return createBannerView(position, view);
            case 24:
                return createBannerVideoView(position, view);
            case 25:
                return createVideoView(position, view);
            case 26:
                return createPhotoView(position, view);
            case 27:
                return createNewsView(position, view);
            case 28:
                return createDiscoveryView(position, view);
            case 29:
            case 30:
                return createHeaderView(position, view);
            case 31:
                return createGroupView(position, view);
            case 32:
                return createTagView(position, view);
            case 37:
                return createRankView(position, view);
            case 38:
                return createGameView(position, view);
            case 39:
                return createTopicCardView(position, view);
            case 40:
                return createTopicView(position, view);
            case 41:
            case 42:
                return createFeedView(position, view, false);
            case 43:
            case 44:
                return createFeedView(position, view, true);
            case 45:
                return createPostView(position, view);
            case 46:
                return createCommentView(position, view);
        }
    }

    /**
     * Each create method follows the same pattern. It returns null unless the item has the
     * expected model class, rebinds the recycled view when that view is of the matching holder
     * class, and otherwise constructs a new holder. It then stores the position and refreshes.
     * Here the holder is built with this adapter as its callback and the boolean argument false.
     */
    public PageRootView createTopicView(int position, PageRootView view) {
        Object obj;
        ActionBannerHolder actionBannerHolder;
        obj = getItem(position);
        if (!(obj instanceof ActionBannerInfo))
            return null;
        ActionBannerInfo actionBannerInfo;
        actionBannerInfo = (ActionBannerInfo) obj;
        if (view instanceof ActionBannerHolder) {
            actionBannerHolder = (ActionBannerHolder) view;
            actionBannerHolder.bindItem(actionBannerInfo);
        } else {
            actionBannerHolder = new ActionBannerHolder(getMarketActivity(), actionBannerInfo, this, false);
        }
        actionBannerHolder.updatePosition(position);
        actionBannerHolder.refresh();
        return actionBannerHolder;
    }

    /**
     * flag is true for view types 43 and 44, which getViewTypeOf gives to banner type 41 results
     * with exactly one item. Those sections skip exposure tracking; 41 and 42, with several items,
     * are tracked.
     */
    public PageRootView createFeedView(int i, PageRootView view, boolean flag) {
        Object obj;
        SceneCardSection sceneCardSection;
        boolean showDivider;
        obj = getItem(i);
        if (!(obj instanceof AppListResult))
            return null;
        AppListResult infoParser;
        infoParser = (AppListResult) obj;
        if (view instanceof SceneCardSection) {
            sceneCardSection = (SceneCardSection) view;
            sceneCardSection.setItem(infoParser);
        } else {
            sceneCardSection = new SceneCardSection(getMarketActivity(), infoParser, this);
        }
        if (exposureTracker != null && !flag) {
            exposureTracker.track(sceneCardSection.getRootView());
        }
        sceneCardSection.updatePosition(i);
        // The divider depends on the type of the row above, so it is recomputed on every bind
        // rather than stored in the section.
        showDivider = shouldShowDivider(i);
        sceneCardSection.setDividerVisible(showDivider);
        sceneCardSection.updateState();
        return sceneCardSection;
    }

    /**
     * Reached for view type 45 (banner type 38). The style from getStyle is passed only when a new
     * card is built; a recycled card is rebound with bindItem alone and keeps the style it was
     * built with.
     */
    public PageRootView createPostView(int i, PageRootView view) {
        Object obj;
        DetailBannerCard detailBannerCard;
        boolean flag;
        obj = getItem(i);
        if (!(obj instanceof TopicInfo))
            return null;
        TopicInfo topicInfo;
        topicInfo = (TopicInfo) obj;
        if (view instanceof DetailBannerCard) {
            detailBannerCard = (DetailBannerCard) view;
            detailBannerCard.bindItem(topicInfo);
        } else {
            detailBannerCard = new DetailBannerCard(getMarketActivity(), topicInfo, this, false, topicInfo.getStyle());
        }
        detailBannerCard.updatePosition(i);
        flag = shouldShowDivider(i);
        detailBannerCard.setDividerVisible(flag);
        detailBannerCard.updateView();
        return detailBannerCard;
    }

    /**
     * Reached for view type 46 (banner type 39). Like createPostView, the style is fixed at
     * construction and the divider is applied after the position is set.
     */
    public PageRootView createCommentView(int i, PageRootView view) {
        Object itemObj;
        HorizontalRowView horizontalRowView;
        boolean showDivider;
        itemObj = getItem(i);
        if (!(itemObj instanceof AlbumInfo))
            return null;
        AlbumInfo albumInfo1 = (AlbumInfo) itemObj;
        if (view instanceof HorizontalRowView) {
            horizontalRowView = (HorizontalRowView) view;
            horizontalRowView.bindItem(albumInfo1);
        } else {
            horizontalRowView = new HorizontalRowView(getMarketActivity(), albumInfo1, this, false, albumInfo1.getStyle());
        }
        horizontalRowView.updatePosition(i);
        showDivider = shouldShowDivider(i);
        horizontalRowView.setDividerVisible(showDivider);
        horizontalRowView.updateView();
        return horizontalRowView;
    }

    /**
     * Reached for view type 39 (banner type 45). The divider flag is computed before construction
     * because the constructor takes it, and setDividerVisible applies it again so a recycled
     * holder picks up the current value.
     */
    public PageRootView createTopicCardView(int i, PageRootView pageRootView) {
        Object obj;
        MultiForumBannerHolder multiForumBannerHolder;
        obj = getItem(i);
        if (!(obj instanceof MultiForumBannerInfo))
            return null;
        MultiForumBannerInfo infoObj;
        final boolean isShowDivider;
        isShowDivider = shouldShowDivider(i);
        infoObj = (MultiForumBannerInfo) obj;
        if (pageRootView instanceof MultiForumBannerHolder) {
            multiForumBannerHolder = (MultiForumBannerHolder) pageRootView;
            multiForumBannerHolder.bindItem(infoObj);
        } else {
            multiForumBannerHolder = new MultiForumBannerHolder(getMarketActivity(), infoObj, this, isShowDivider);
        }
        if (exposureTracker != null) {
            exposureTracker.track(multiForumBannerHolder.getRootView());
        }
        multiForumBannerHolder.updatePosition(i);
        multiForumBannerHolder.setDividerVisible(isShowDivider);
        multiForumBannerHolder.refreshData();
        return multiForumBannerHolder;
    }

    public PageRootView createGameView(int i, PageRootView pageRootView) {
        Object obj;
        PostItemView postItemView;
        obj = getItem(i);
        if (!(obj instanceof GameInfo))
            return null;
        GameInfo gameInfo;
        gameInfo = (GameInfo) obj;
        if (pageRootView instanceof PostItemView) {
            postItemView = (PostItemView) pageRootView;
            postItemView.bindItem(gameInfo);
        } else {
            postItemView = new PostItemView(getMarketActivity(), gameInfo, this, false);
        }
        postItemView.updatePosition(i);
        boolean shouldShowDivider = shouldShowDivider(i);
        postItemView.setDividerVisible(shouldShowDivider);
        postItemView.updateView();
        return postItemView;
    }

    /**
     * Reached for view type 37 (banner type 46), with the same divider and tracking steps as
     * createTopicCardView.
     */
    public PageRootView createRankView(int i, PageRootView pageRootView) {
        Object obj;
        MultiForumAppCard multiForumAppCard;
        obj = getItem(i);
        if (!(obj instanceof MultiForumAppInfo))
            return null;
        boolean isShowDivider;
        MultiForumAppInfo infoObj;
        isShowDivider = shouldShowDivider(i);
        infoObj = (MultiForumAppInfo) obj;
        if (pageRootView instanceof MultiForumAppCard) {
            multiForumAppCard = (MultiForumAppCard) pageRootView;
            multiForumAppCard.bindItem(infoObj);
        } else {
            multiForumAppCard = new MultiForumAppCard(getMarketActivity(), infoObj, this, isShowDivider);
        }
        if (exposureTracker != null) {
            exposureTracker.track(multiForumAppCard.getRootView());
        }
        multiForumAppCard.updatePosition(i);
        multiForumAppCard.setDividerVisible(isShowDivider);
        multiForumAppCard.refreshData();
        return multiForumAppCard;
    }

    /**
     * Reached for view type 32 (banner type 36). No divider is set. After the layout size is
     * updated, onImageBannerBound gives subclasses a hook with both the model and the holder; the
     * default hook does nothing.
     */
    public PageRootView createTagView(int i, PageRootView view) {
        Object obj;
        ImageBannerHolder imageBannerHolder;
        obj = getItem(i);
        if (!(obj instanceof ImageBannerInfo))
            return null;
        ImageBannerInfo imageBannerInfo;
        imageBannerInfo = (ImageBannerInfo) obj;
        if (view instanceof ImageBannerHolder) {
            imageBannerHolder = (ImageBannerHolder) view;
            imageBannerHolder.bindItem(imageBannerInfo);
        } else {
            imageBannerHolder = new ImageBannerHolder(getMarketActivity(), imageBannerInfo);
        }
        imageBannerHolder.updatePosition(i);
        imageBannerHolder.updateLayoutSize();
        onImageBannerBound(imageBannerInfo, imageBannerHolder);
        return imageBannerHolder;
    }

    /**
     * Reached for view type 31 (banner type 35). Only position and layout are refreshed; no
     * divider or tracking.
     */
    public PageRootView createGroupView(int i, PageRootView view) {
        Object obj;
        TagAppRowView tagAppRowView;
        obj = getItem(i);
        if (!(obj instanceof TagAppInfo))
            return null;
        TagAppInfo tagAppInfo;
        tagAppInfo = (TagAppInfo) obj;
        if (view instanceof TagAppRowView) {
            tagAppRowView = (TagAppRowView) view;
            tagAppRowView.setItem(tagAppInfo);
        } else {
            tagAppRowView = new TagAppRowView(getMarketActivity(), this, tagAppInfo, false);
        }
        tagAppRowView.updatePosition(i);
        tagAppRowView.refreshLayout();
        return tagAppRowView;
    }

    /**
     * Reached for view types 29 and 30, that is AppGroupInfo banners of style 1 or 2. A group with
     * a null or empty app list gives null. Only a recycled DetailMoreCard is reused, and a new row
     * is always a DetailMoreCard handled through its MultiFlowBannerHolder type. resetViews runs
     * only on the recycled path, before bindViews.
     */
    public PageRootView createHeaderView(int i, PageRootView view) {
        Object obj;
        MultiFlowBannerHolder multiFlowBannerHolder;
        obj = getItem(i);
        if (!(obj instanceof AppGroupInfo))
            return null;
        AppGroupInfo appGroupInfo;
        appGroupInfo = (AppGroupInfo) obj;
        if (appGroupInfo.getApps() == null || appGroupInfo.getApps().size() == 0)
            return null;
        if (view instanceof DetailMoreCard) {
            multiFlowBannerHolder = (MultiFlowBannerHolder) view;
            multiFlowBannerHolder.bindItem(appGroupInfo);
            multiFlowBannerHolder.resetViews();
        } else {
            multiFlowBannerHolder = new DetailMoreCard(getMarketActivity(), appGroupInfo, this, false, new DefaultIdProvider());
        }
        if (exposureTracker != null) {
            exposureTracker.track(multiFlowBannerHolder.getContentView());
        }
        multiFlowBannerHolder.updatePosition(i);
        multiFlowBannerHolder.bindViews();
        return multiFlowBannerHolder;
    }

    /**
     * Reached for view type 25 (banner type 34, layout style 1). A new row gets a RelatedAppsCard
     * built from getRelatedApp, with this adapter as its change listener and its icon URL read
     * from the related app, so the related app must be non-null when a row is first built. A
     * recycled row keeps its sub-card and only rebinds it.
     */
    protected PageRootView createVideoView(int i, PageRootView view) {
        Object obj;
        AppItemView itemView;
        RelatedAppsCard appCard;
        obj = getItem(i);
        if (!(obj instanceof FeedBannerInfo))
            return null;
        FeedBannerInfo bannerInfo;
        bannerInfo = (FeedBannerInfo) obj;
        if (view instanceof AppItemView) {
            itemView = (AppItemView) view;
            itemView.setItem(bannerInfo);
            // The sub-card is taken from the recycled view, so the position and app stored on it
            // must be updated here or it would keep the previous row's values.
            appCard = itemView.getSubCard();
            appCard.updatePosition(i);
            appCard.bindApp(bannerInfo.getRelatedApp());
        } else {
            itemView = new AppItemView(getMarketActivity(), getListView(), bannerInfo, false, false, this);
            itemView.setExpanded(isExpandable(i));
            appCard = new RelatedAppsCard(getMarketActivity(), itemView, this, bannerInfo.getRelatedApp());
            appCard.updatePosition(i);
            appCard.setChangeListener((RelatedAppsCard.ListChangeListener) this);
            itemView.setSubCard(appCard);
            appCard.setIconUrl(bannerInfo.getRelatedApp().getIconUrl());
        }
        appCard.refreshItemBackgrounds();
        itemView.bindBanner(bannerInfo);
        itemView.updatePosition(i);
        return itemView;
    }

    /**
     * Reached for view type 26 (banner type 34, layout style 4). It uses the same sub-card steps
     * as createVideoView and adds bindTitle after bindBanner.
     */
    protected PageRootView createPhotoView(int i, PageRootView view) {
        Object obj;
        AppTitleItemView itemView;
        obj = getItem(i);
        if (!(obj instanceof FeedBannerInfo))
            return null;
        FeedBannerInfo bannerInfo;
        RelatedAppsCard appCard;
        bannerInfo = (FeedBannerInfo) obj;
        if (view instanceof AppTitleItemView) {
            itemView = (AppTitleItemView) view;
            itemView.setItem(bannerInfo);
            appCard = itemView.getSubCard();
            appCard.updatePosition(i);
            appCard.bindApp(bannerInfo.getRelatedApp());
        } else {
            itemView = new AppTitleItemView(getMarketActivity(), getListView(), bannerInfo, false, false, this);
            itemView.setExpanded(isExpandable(i));
            appCard = new RelatedAppsCard(getMarketActivity(), itemView, this, bannerInfo.getRelatedApp());
            appCard.updatePosition(i);
            appCard.setChangeListener((RelatedAppsCard.ListChangeListener) this);
            itemView.setSubCard(appCard);
            appCard.setIconUrl(bannerInfo.getRelatedApp().getIconUrl());
        }
        appCard.refreshItemBackgrounds();
        itemView.bindBanner(bannerInfo);
        itemView.bindTitle(bannerInfo);
        itemView.updatePosition(i);
        return itemView;
    }

    /**
     * Reached for view type 27 (banner type 34, layout style 3). It uses the same sub-card steps
     * as createVideoView, with a three-column row and no title binding.
     */
    protected PageRootView createNewsView(int i, PageRootView view) {
        Object obj;
        obj = getItem(i);
        if (!(obj instanceof FeedBannerInfo))
            return null;
        FeedBannerInfo bannerInfo;
        bannerInfo = (FeedBannerInfo) obj;
        RelatedAppsCard appCard;
        AppThreeColumnItemView appThreeColumnItemView;
        if (view instanceof AppThreeColumnItemView) {
            appThreeColumnItemView = (AppThreeColumnItemView) view;
            appThreeColumnItemView.setItem(bannerInfo);
            appCard = appThreeColumnItemView.getSubCard();
            appCard.updatePosition(i);
            appCard.bindApp(bannerInfo.getRelatedApp());
        } else {
            appThreeColumnItemView = new AppThreeColumnItemView(getMarketActivity(), getListView(), bannerInfo, false, false, this);
            appThreeColumnItemView.setExpanded(isExpandable(i));
            appCard = new RelatedAppsCard(getMarketActivity(), appThreeColumnItemView, this, bannerInfo.getRelatedApp());
            appCard.updatePosition(i);
            appCard.setChangeListener((RelatedAppsCard.ListChangeListener) this);
            appThreeColumnItemView.setSubCard(appCard);
            appCard.setIconUrl(bannerInfo.getRelatedApp().getIconUrl());
        }
        appCard.refreshItemBackgrounds();
        appThreeColumnItemView.bindBanner(bannerInfo);
        appThreeColumnItemView.updatePosition(i);
        return appThreeColumnItemView;
    }

    /**
     * Reached for view type 28 (banner type 33). Unlike the other create methods, it does not call
     * updatePosition on the row.
     */
    protected PageRootView createDiscoveryView(int i, PageRootView view) {
        Object obj;
        IconBannerItemView iconBannerItemView;
        obj = getItem(i);
        if (!(obj instanceof LinkItemInfo))
            return null;
        LinkItemInfo linkItemInfo;
        linkItemInfo = (LinkItemInfo) obj;
        if (view instanceof IconBannerItemView) {
            iconBannerItemView = (IconBannerItemView) view;
            iconBannerItemView.setItem(linkItemInfo);
        } else {
            iconBannerItemView = new IconBannerItemView(getMarketActivity(), getListView(), linkItemInfo, false, false, this);
        }
        return iconBannerItemView;
    }

    /**
     * Reached for view type 21 (banner type 30).
     */
    protected PageRootView createRecommendView(int i, PageRootView view) {
        Object obj;
        AppActionView appActionView;
        obj = getItem(i);
        if (!(obj instanceof SubscribeActionAppInfo))
            return null;
        SubscribeActionAppInfo subscribeActionAppInfo;
        subscribeActionAppInfo = (SubscribeActionAppInfo) obj;
        if (view instanceof AppActionView) {
            appActionView = (AppActionView) view;
            appActionView.setItem(subscribeActionAppInfo);
        } else {
            appActionView = new AppActionView(getMarketActivity(), this, subscribeActionAppInfo);
        }
        appActionView.updatePosition(i);
        appActionView.refreshLayout();
        return appActionView;
    }

    /**
     * Reached for view type 23 (banner type 31). The divider flag goes to the constructor for new
     * rows and is set again after binding so recycled rows match.
     */
    protected PageRootView createBannerView(int i, PageRootView view) {
        Object obj;
        AppSectionView appSectionView;
        boolean isShowDivider;
        obj = getItem(i);
        if (!(obj instanceof AppListInfo))
            return null;
        isShowDivider = shouldShowDivider(i);
        AppListInfo appListInfo;
        appListInfo = (AppListInfo) obj;
        if (view instanceof AppSectionView) {
            appSectionView = (AppSectionView) view;
            appSectionView.setItem(appListInfo);
        } else {
            appSectionView = new AppSectionView(getMarketActivity(), getListView(), this, appListInfo, false, isShowDivider);
        }
        appSectionView.setDividerVisible(isShowDivider);
        appSectionView.updatePosition(i);
        return appSectionView;
    }

    /**
     * Decides whether a row draws its top divider. For any row after the first, the answer depends
     * only on the view type of the row above. For the first row, it depends on whether the list
     * header shows content.
     */
    private boolean shouldShowDivider(int i) {
        boolean flag;
        int prevType;
        flag = true;
        if (i != 0) {
            // Example: if the row above has type 10 (a title), the divider shows; if it has type
            // 23 (an AppSectionView), it does not.
            prevType = getDataViewType(i - 1);
            // The divider shows only when the previous type is known, isPositionSelectable accepts
            // it, and it is none of the listed types (23, 24, 33 to 39, 41 to 46).
            // isPositionSelectable receives a view type here, not a position.
            if (prevType != -1 && isPositionSelectable(prevType) && prevType != 23 && prevType != 24 && prevType != 39 && prevType != 37
                    && prevType != 45 && prevType != 46 && prevType != 41 && prevType != 43 && prevType != 44
                    && prevType != 42 && prevType != 38 && prevType != 33 && prevType != 34 && prevType != 36 && prevType != 35)
                flag = true;
            else
                flag = false;
            return flag;
        }
        // With no header, the first row keeps the initial true. With a header of one of the three
        // checked classes, the divider shows only when that header's list is empty, and any other
        // header class also leaves it true.
        if (headerView == null) {
            return flag;
        } else {
            // the first item hides its divider when the list header shows content
            if (headerView instanceof BannerSection) {
                BannerSection bannerSection;
                boolean b;
                bannerSection = (BannerSection) headerView;
                b = AdapterItemFactory.isEmpty(bannerSection.getBanners());
                if (!b) {
                    flag = false;
                } else {
                    flag = true;
                }
            } else if (headerView instanceof AdsPanel) {
                AdsPanel adsPanel;
                boolean b;
                adsPanel = (AdsPanel) headerView;
                b = AdapterItemFactory.isEmpty(adsPanel.getAds());
                if (!b) {
                    flag = false;
                } else {
                    flag = true;
                }
            } else if (headerView instanceof MultiTypeCardHolder) {
                MultiTypeCardHolder multiTypeCardHolder;
                boolean b;
                multiTypeCardHolder = (MultiTypeCardHolder) headerView;
                b = AdapterItemFactory.isEmpty(multiTypeCardHolder.getCards());
                if (!b) {
                    flag = false;
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Reached for view type 24 (banner type 32). The tracker is handed to the holder rather than
     * tracked here, and the divider is set after refreshData.
     */
    protected PageRootView createBannerVideoView(int i, PageRootView view) {
        Object obj;
        BannerVideoHolder bannerVideoHolder;
        boolean shouldShowDivider;
        obj = getItem(i);
        if (!(obj instanceof BannerVideoInfo))
            return null;
        shouldShowDivider = shouldShowDivider(i);
        BannerVideoInfo bannerVideoInfo;
        bannerVideoInfo = (BannerVideoInfo) obj;
        if (view instanceof BannerVideoHolder) {
            bannerVideoHolder = (BannerVideoHolder) view;
            bannerVideoHolder.setItem(bannerVideoInfo);
        } else {
            bannerVideoHolder = new BannerVideoHolder(getMarketActivity(), getListView(), this, bannerVideoInfo, false, shouldShowDivider);
        }
        if (exposureTracker != null) {
            bannerVideoHolder.setExposureTracker(exposureTracker);
        }
        bannerVideoHolder.updatePosition(i);
        bannerVideoHolder.refreshData();
        bannerVideoHolder.setDividerVisible(shouldShowDivider);
        return bannerVideoHolder;
    }

    /**
     * Reached for view type 9 (banner type 20). It only rebinds and stores the position.
     */
    protected PageRootView createPositionView(int i, PageRootView view) {
        Object obj;
        BannerImageItem bannerImageItem;
        obj = getItem(i);
        if (!(obj instanceof PositionInfo))
            return null;
        PositionInfo positionInfoObj;
        positionInfoObj = (PositionInfo) obj;
        if (view instanceof BannerImageItem) {
            bannerImageItem = (BannerImageItem) view;
            bannerImageItem.setItem(positionInfoObj);
        } else {
            bannerImageItem = new BannerImageItem(getMarketActivity(), positionInfoObj, this, false);
        }
        bannerImageItem.updatePosition(i);
        return bannerImageItem;
    }

    /**
     * Reached for view type 10 (banner type 19). refresh runs before updatePosition here, the
     * reverse of most other create methods.
     */
    protected PageRootView createTitleView(int i, PageRootView view) {
        Object obj;
        TitleHeaderHolder titleHeaderHolder;
        obj = getItem(i);
        if (!(obj instanceof TitleInfo))
            return null;
        TitleInfo titleInfoObj;
        titleInfoObj = (TitleInfo) obj;
        if (view instanceof TitleHeaderHolder) {
            titleHeaderHolder = (TitleHeaderHolder) view;
            titleHeaderHolder.bindItem(titleInfoObj);
        } else {
            titleHeaderHolder = new TitleHeaderHolder(getMarketActivity(), titleInfoObj, this, false);
        }
        titleHeaderHolder.refresh();
        titleHeaderHolder.updatePosition(i);
        return titleHeaderHolder;
    }

    /**
     * Reached for view type 8 (banner type 11). The anonymous subclass adds nothing, and no
     * position is stored on this holder.
     */
    protected PageRootView createGridBanner(int i, PageRootView view) {
        Object obj;
        GridBannerHolder gridBannerHolder;
        obj = getItem(i);
        if (!(obj instanceof GridBannerInfo))
            return null;
        GridBannerInfo item;
        item = (GridBannerInfo) obj;
        if (view instanceof GridBannerHolder) {
            gridBannerHolder = (GridBannerHolder) view;
            gridBannerHolder.bindItem(item);
        } else {
            gridBannerHolder = new GridBannerHolder(getMarketActivity(), item, this) {
            };
        }
        gridBannerHolder.refresh();
        return gridBannerHolder;
    }

    /**
     * Reached for view type 7 (banner type 10), and it also expects a GridBannerInfo item. A new
     * holder asks this adapter's getFooterOffset for its list footer offset, which is 0 unless a
     * subclass overrides it.
     */
    protected PageRootView createCardView(int i, PageRootView view) {
        Object obj;
        ItemCardHolder itemCardHolder;
        obj = getItem(i);
        if (!(obj instanceof GridBannerInfo))
            return null;
        GridBannerInfo item;
        item = (GridBannerInfo) obj;
        if (view instanceof ItemCardHolder) {
            itemCardHolder = (ItemCardHolder) view;
            itemCardHolder.bindItem(item);
        } else {
            itemCardHolder = new ItemCardHolder(getMarketActivity(), getListView(), item, this, false) {

                @Override
                public int getListFooterOffset() {
                    return FeatureListAdapter.this.getFooterOffset();
                }

            };
        }
        if (exposureTracker != null) {
            exposureTracker.track(itemCardHolder.getRootView());
        }
        itemCardHolder.updatePosition(i);
        itemCardHolder.updateItems();
        return itemCardHolder;
    }

    /**
     * Reached for view type 6, that is AppGroupInfo banners of style 0. It uses the same
     * empty-group check and recycle steps as createHeaderView, but reuses any
     * MultiFlowBannerHolder.
     */
    protected PageRootView createHeader2View(int i, PageRootView view) {
        Object obj;
        MultiFlowBannerHolder multiFlowBannerHolder;
        obj = getItem(i);
        if (!(obj instanceof AppGroupInfo))
            return null;
        AppGroupInfo appGroupInfo;
        appGroupInfo = (AppGroupInfo) obj;
        if (appGroupInfo.getApps() == null || appGroupInfo.getApps().size() == 0)
            return null;
        if (view instanceof MultiFlowBannerHolder) {
            multiFlowBannerHolder = (MultiFlowBannerHolder) view;
            multiFlowBannerHolder.bindItem(appGroupInfo);
            multiFlowBannerHolder.resetViews();
        } else {
            multiFlowBannerHolder = new MultiFlowBannerHolder(getMarketActivity(), appGroupInfo, this, false, new DefaultIdProvider());
        }
        if (exposureTracker != null) {
            exposureTracker.track(multiFlowBannerHolder.getContentView());
        }
        multiFlowBannerHolder.updatePosition(i);
        multiFlowBannerHolder.bindViews();
        return multiFlowBannerHolder;
    }

    /**
     * Reached for view type 5 (banner type 12). The anonymous subclass captures i when it is
     * created, so a recycled view keeps reporting getExtraPadding for the position it was first
     * built at.
     */
    protected PageRootView createCarouselView(final int i, PageRootView view) {
        Object obj;
        DoubleBannerView doubleBannerView;
        obj = getItem(i);
        if (!(obj instanceof TreeNode))
            return null;
        TreeNode treeNode;
        final List<TreeNode> nodes;
        treeNode = (TreeNode) obj;
        nodes = treeNode.getChildren();
        if (view instanceof DoubleBannerView) {
            doubleBannerView = (DoubleBannerView) view;
            doubleBannerView.setItem(treeNode);
        } else {
            doubleBannerView = new DoubleBannerView(getMarketActivity(), getListView(), treeNode, this, false) {

                @Override
                public long getGroupStatId() {
                    return FeatureListAdapter.this.getExtraPadding(i);
                }

            };
            // The icon callback is set only on a new view; a recycled view already has it.
            doubleBannerView.setIconCallback((AsyncIconHolder.Callback) this);
        }
        // Indicator and looping are on only when the node has at least two children. With null,
        // zero or one child, both are off.
        if (nodes == null || nodes.size() < 2 || nodes.size() < 2) {
            doubleBannerView.setIndicatorVisible(false);
            doubleBannerView.setLoopEnabled(false);
        } else {
            doubleBannerView.setIndicatorVisible(true);
            doubleBannerView.setLoopEnabled(true);
        }
        doubleBannerView.updatePosition(i);
        return doubleBannerView;
    }

    /**
     * Reached for view types 15, 16 and 22 (banner type 26) and 20 (banner type 29). The view
     * class is chosen again from the banner's own type and layout style. Each new row's getStatId
     * override captures i at creation, so after recycling it still reports ids for the original
     * position.
     */
    public PageRootView createMixedView(final int i, PageRootView view) {
        Object obj;
        AppItemView appItemView;
        obj = getItem(i);
        appItemView = null;
        if (!(obj instanceof FeedBannerInfo))
            return null;
        FeedBannerInfo bannerInfo;
        bannerInfo = (FeedBannerInfo) obj;
        // Banner type 26: layout style 1 gives an AppItemView, style 4 gives an AppTitleItemView
        // with its title bound, and any other style gives an AppBannerItemView, which is the only
        // branch that does not set the expanded state.
        if (bannerInfo.getType() == 26) {
            if (bannerInfo.getLayoutStyle() == 1) {
                if (view instanceof AppItemView) {
                    appItemView = (AppItemView) view;
                    appItemView.setItem(bannerInfo);
                } else {
                    appItemView = new AppItemView(activity, getListView(), bannerInfo, false, false, this) {

                        @Override
                        public long getStatId(int index) {
                            return FeatureListAdapter.this.getItemIdFor(i, index);
                        }
                    };
                }
                appItemView.setExpanded(isExpandable(i));
            } else if (bannerInfo.getLayoutStyle() == 4) {
                if (view instanceof AppTitleItemView) {
                    appItemView = (AppTitleItemView) view;
                    appItemView.setItem(bannerInfo);
                } else {
                    appItemView = new AppTitleItemView(activity, getListView(), bannerInfo, false, false, this) {

                        @Override
                        public long getStatId(int index) {
                            return FeatureListAdapter.this.getItemIdFor(i, index);
                        }};
                }
                appItemView.setExpanded(isExpandable(i));
                ((AppTitleItemView) appItemView).bindTitle(bannerInfo);
            } else {
                if (view instanceof AppBannerItemView) {
                    appItemView = (AppBannerItemView) view;
                    appItemView.setItem(bannerInfo);
                } else {
                    appItemView = new AppBannerItemView(activity, getListView(), bannerInfo, false, false, this) {

                        @Override
                        public long getStatId(int index) {
                            return FeatureListAdapter.this.getItemIdFor(i, index);
                        }};
                }
            }
        } else if (bannerInfo.getType() == 29) {
            if (view instanceof AppThreeColumnItemView) {
                appItemView = (AppThreeColumnItemView) view;
                appItemView.setItem(bannerInfo);
            } else {
                appItemView = new AppThreeColumnItemView(activity, getListView(), bannerInfo, false, false, this) {

                    @Override
                    public long getStatId(int index) {
                        return FeatureListAdapter.this.getItemIdFor(i, index);
                    }};
            }
            appItemView.setExpanded(isExpandable(i));
        }
        appItemView.bindBanner(bannerInfo);
        appItemView.updatePosition(i);
        return appItemView;
    }

    /**
     * Reached for view type 11, which getViewTypeOf gives to banner types 1 and 2 when the title
     * is non-empty. The icon callback is set only on a new view.
     */
    protected PageRootView createSlideView(final int i, PageRootView view) {
        Object obj;
        AppSlideItemView itemView;
        obj = getItem(i);
        if (!(obj instanceof FeedBannerInfo))
            return null;
        FeedBannerInfo bannerInfoObj;
        bannerInfoObj = (FeedBannerInfo) obj;
        if (view instanceof AppSlideItemView) {
            itemView = (AppSlideItemView) view;
            itemView.setItem(bannerInfoObj);
        } else {
            itemView = new AppSlideItemView(getMarketActivity(), getListView(), bannerInfoObj, false, false, this) {

                @Override
                public long getStatId(int index) {
                    return FeatureListAdapter.this.getItemIdFor(i, index);
                }

            };
            itemView.setIconCallback((AsyncIconHolder.Callback) this);
        }
        itemView.updatePosition(i);
        return itemView;
    }

    /**
     * Reached for view type 4, which getViewTypeOf gives to banner types 1 and 2 when the title is
     * empty. Any recycled AppItemBase is reused except an AppSlideItemView, which would show the
     * titled slide layout.
     */
    protected PageRootView createStaticView(final int i, PageRootView view) {
        Object obj;
        AppItemBase itemBase;
        obj = getItem(i);
        if (!(obj instanceof FeedBannerInfo))
            return null;
        FeedBannerInfo bannerInfoObj;
        bannerInfoObj = (FeedBannerInfo) obj;
        if (view instanceof AppItemBase && !(view instanceof AppSlideItemView)) {
            itemBase = (AppItemBase) view;
            itemBase.setItem(bannerInfoObj);
        } else {
            itemBase = new AppItemBase(getMarketActivity(), getListView(), bannerInfoObj, this) {

                @Override
                public long getStatId(int index) {
                    return FeatureListAdapter.this.getItemIdFor(i, index);
                }

            };
            itemBase.setIconCallback((AsyncIconHolder.Callback) this);
        }
        itemBase.updatePosition(i);
        return itemBase;
    }

    /**
     * Reached for view type 12 (banner type 21). The row is refreshed after its position is
     * stored.
     */
    private PageRootView createTopBannerView(final int i, PageRootView view) {
        Object obj;
        TopBannerView topBannerView;
        obj = getItem(i);
        if (!(obj instanceof TopAppBanner))
            return null;
        TopAppBanner topAppBanner;
        topAppBanner = (TopAppBanner) obj;
        if (view instanceof TopBannerView) {
            topBannerView = (TopBannerView) view;
            topBannerView.setItem(topAppBanner);
        } else {
            topBannerView = new TopBannerView(activity, getListView(), false, false, this, topAppBanner) {

                @Override
                public long getStatId(int index) {
                    return FeatureListAdapter.this.getItemIdFor(i, index);
                }

            };
        }
        topBannerView.updatePosition(i);
        topBannerView.refresh();
        return topBannerView;
    }

    /**
     * Reached for view type 14 (banner type 23).
     */
    private PageRootView createIconListView(final int i, PageRootView view) {
        Object obj;
        IconListView iconListView;
        obj = getItem(i);
        if (!(obj instanceof IconListInfo))
            return null;
        IconListInfo iconListInfo;
        iconListInfo = (IconListInfo) obj;
        if (view instanceof IconListView) {
            iconListView = (IconListView) view;
            iconListView.setItem(iconListInfo);
        } else {
            iconListView = new IconListView(activity, getListView(), iconListInfo, false, false, this) {

                @Override
                public long getStatId(int index) {
                    return FeatureListAdapter.this.getItemIdFor(i, index);
                }

            };
        }
        iconListView.updatePosition(i);
        return iconListView;
    }

    /**
     * Reached for view type 13 (banner type 22). A recycled card gets only the group's apps,
     * through SubscribeGroupInfo.getApps; the full group model is passed only on construction.
     */
    private PageRootView createSubscribeView(final int i, PageRootView view) {
        Object obj;
        SubscribeCardView subscribeCardView;
        obj = getItem(i);
        if (!(obj instanceof SubscribeGroupInfo))
            return null;
        SubscribeGroupInfo groupInfo;
        groupInfo = (SubscribeGroupInfo) obj;
        if (view instanceof SubscribeCardView) {
            subscribeCardView = (SubscribeCardView) view;
            subscribeCardView.setApps(SubscribeGroupInfo.getApps(groupInfo));
        } else {
            subscribeCardView = new SubscribeCardView(activity, getListView(), this, groupInfo, false, false) {

                @Override
                public long getStatId(int index) {
                    return FeatureListAdapter.this.getItemIdFor(i, index);
                }

                // Copies the new subscribe state, subscriber count and time from the changed app
                // into whatever item is now at the captured position i, when that item is still a
                // SubscribeGroupInfo. It then puts the same object into the banner list at the
                // entry with the same id, so banner-based lookups see the updated values.
                @Override
                protected void onSubscribeChanged(SubscribeActionAppInfo actionAppInfo) {
                    Object current = FeatureListAdapter.this.getItem(i);
                    if (current instanceof SubscribeGroupInfo) {
                        SubscribeGroupInfo changedInfo = (SubscribeGroupInfo) current;
                        changedInfo.setSubscribeState(actionAppInfo.getSubscribeState());
                        changedInfo.setSubscriberCount(actionAppInfo.getSubscriberCount());
                        changedInfo.setSubscribeTime(actionAppInfo.getSubscribeTime());
                        if (FeatureListAdapter.this.banners != null) {
                            // replace the stale banner entry that has the same id
                            int index = 0;
                            while (true) {
                                if (index >= FeatureListAdapter.this.banners.size()) {
                                    index = -1;
                                    break;
                                }
                                if (((BannerItem) FeatureListAdapter.this.banners.get(index)).getId() == changedInfo.getId()) {
                                    break;
                                }
                                index++;
                            }
                            // -1 means no banner had the id, and the list is left unchanged.
                            if (-1 != index) {
                                FeatureListAdapter.this.banners.set(index, changedInfo);
                            }
                            return;
                        }
                    }
                }
            };
        }
        subscribeCardView.updatePosition(i);
        subscribeCardView.refreshLayout();
        final SubscribeCardView cardView = subscribeCardView;
        // refreshData is handed to postToUi instead of being called inline, while the header,
        // background and footer updates below run at once.
        activity.postToUi(new Runnable() {
            @Override
            public void run() {
                cardView.refreshData();
            }
        });
        subscribeCardView.updateHeader();
        // The background drawable comes from a fixed resource id, and invalidate asks the root
        // view to redraw with it.
        subscribeCardView.getRootView().setBackgroundDrawable(activity.getDrawableById(2131230905));
        subscribeCardView.getRootView().invalidate();
        subscribeCardView.updateFooter();
        return subscribeCardView;
    }

    /**
     * Reached for view type 19 (banner type 25). A recycled row is rebound with bindItem, and a
     * new one gets a getStatId override tied to position i.
     */
    private PageRootView createPlaybackView(final int i, PageRootView view) {
        Object obj;
        ResourceInfo resourceInfo;
        obj = getItem(i);
        if (!(obj instanceof TitledInfo))
            return null;
        TitledInfo infoObj;
        infoObj = (TitledInfo) obj;
        if (view instanceof ResourceInfo) {
            resourceInfo = (ResourceInfo) view;
            resourceInfo.bindItem(infoObj);
        } else {
            resourceInfo = new ResourceInfo(activity, getListView(), this, infoObj, false, false) {

                @Override
                public long getStatId(int index) {
                    return FeatureListAdapter.this.getItemIdFor(i, index);
                }

            };
        }
        resourceInfo.updatePosition(i);
        resourceInfo.refresh();
        return resourceInfo;
    }

    /**
     * Handles data rows and every type not listed in createItem. The item is cast to
     * GiftJsonParser without a type check, so only data rows are expected to reach this method.
     */
    protected PageRootView createAppView(int pos, PageRootView view) {
        GenericItemView itemView;
        Object obj;
        boolean showDivider;
        if (pos < 0 || pos >= getDataCount())
            return null;
        obj = getItem(pos);
        GiftJsonParser infoParser;
        infoParser = (GiftJsonParser) obj;
        if (view instanceof GenericItemView) {
            itemView = (GenericItemView) view;
            itemView.bindItem(infoParser);
        } else {
            itemView = new GenericItemView(getMarketActivity(), infoParser, this, true);
        }
        itemView.updatePosition(pos);
        // supportsFullWidth defaults to true. In that case the first row never shows a divider,
        // whatever the header holds, and later rows use shouldShowDivider.
        if (supportsFullWidth()) {
            if (pos == 0)
                showDivider = false;
            else
                showDivider = shouldShowDivider(pos);
            itemView.setDividerVisible(showDivider);
        } else {
            showDivider = shouldShowDivider(pos);
            itemView.setDividerVisible(showDivider);
        }
        itemView.updateView();
        return itemView;
    }

    /**
     * Handles taps in a fixed order. It drops repeat taps within 1000 ms, lets banner rows handle
     * themselves, ignores taps when the data list is empty, and then opens the details of an
     * AppInfo row.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            int position,
                            long id) {
        AppInfo appInfo1;
        if (ViewUtils.isFastClick(1000))
            return;
        // The raw list position is passed here because handleBannerItemClick subtracts the header
        // count itself; subtracting it first would shift the lookup twice.
        if (handleBannerItemClick(position))
            return;
        if (items.size() == 0)
            return;
        final AbsListView listView = getListView();
        final MarketBaseActivity activity = getMarketActivity();
        // Header rows count in the list's positions but not the adapter's. For example, with one
        // header, list position 3 is adapter position 2.
        if (listView instanceof ListView)
            position -= ((ListView) listView).getHeaderViewsCount();
        final Object item = getItem(position);
        if (item instanceof AppInfo && activity != null) {
            appInfo1 = (AppInfo) item;
            appInfo1.setListPosition(position);
            // A click-disabled app skips the stats report and the detail page, but the click is
            // still reported to AdStatistics.
            if (!appInfo1.isClickDisabled()) {
                StatsReporter.report(getBannerOffset());
                this.openAppDetails(appInfo1);
            }

            AdStatistics.getInstance().reportClicked(appInfo1);
            return;
        }
    }


    /**
     * An open type of 2 opens a web page. Otherwise AppDetailsActivity is started with the app as
     * an extra when the network is down, Wi-Fi is not connected, or the detail type is 0. Only a
     * connected Wi-Fi network together with a non-zero detail type sends the app through
     * AdsLauncher.
     */
    public void openAppDetails(final AppInfo appInfo) {
        if (appInfo.getOpenType() == 2) {
            WebPageLauncher.openWebPage(getMarketActivity(), appInfo);
            return;
        } else if (!NetworkMonitor.getInstance(activity).isNetworkAvailable() || !NetworkMonitor.getInstance(activity).isWifiConnected() || appInfo.getDetailType() == 0) {
            final Intent result = new Intent(getMarketActivity(), AppDetailsActivity.class);
            result.putExtra("EXTRA_DATA_TYPE", 1);
            result.putExtra("EXTRA_DATA", appInfo);
            getMarketActivity().startActivity(result);
            return;
        } else {
            AdsLauncher.getInstance(getMarketActivity()).openDetailsWithInfo(appInfo, LaunchAppDetailInfo.TYPE_THREE);
            return;
        }
    }

    /**
     * Returns true when the tapped row was a banner whose view type it handles. The stats report,
     * the AdStatistics click and setClickedInfo run for every banner before the switch, including
     * types that reach the default and return false.
     */
    public boolean handleBannerItemClick(final int position) {
        int itemPosition = position;
        if (this.getListView() instanceof ListView) {
            itemPosition = position - ((ListView) this.getListView()).getHeaderViewsCount();
        }
        final Object item = this.getItem(itemPosition);
        if (!(item instanceof BannerItem)) {
            return false;
        }
        final BannerItem bannerItem = (BannerItem) item;
        Logger.error("handleOnBannerItemClick");
        StatsReporter.report(this.getItemIdFor(itemPosition, 0));
        AdStatistics.getInstance().reportClicked(bannerItem);
        bannerItem.setClickedInfo((BaseInfo) bannerItem.getAction());
        // Every handled case dispatches the banner's action with the adapter position, the
        // activity, 1 and the banner id. Types 19, 12, 13 and 14 first report an extra statistic,
        // and type 12 takes its code from the banner itself.
        switch (this.getItemViewType(itemPosition)) {
            case 4: {
                final FeedBannerInfo bannerInfo = (FeedBannerInfo) bannerItem;
                statsManager.dispatch(bannerInfo.getAction(), itemPosition, this.getMarketActivity(), 1, bannerInfo.getId());
                return true;
            }
            case 6:
            case 29:
            case 30: {
                statsManager.dispatch(bannerItem.getAction(), itemPosition, this.getMarketActivity(), 1, bannerItem.getId());
                return true;
            }
            case 19: {
                StatsReporter.report(25165844L);
                statsManager.dispatch(bannerItem.getAction(), itemPosition, this.activity, 1, bannerItem.getId());
                return true;
            }
            case 11: {
                final FeedBannerInfo bannerInfo = (FeedBannerInfo) bannerItem;
                statsManager.dispatch(bannerInfo.getAction(), itemPosition, this.getMarketActivity(), 1, bannerInfo.getId());
                return true;
            }
            case 12: {
                StatsReporter.report(TopBannerView.getTrackingCode((TopAppBanner) bannerItem));
                statsManager.dispatch(bannerItem.getAction(), itemPosition, this.activity, 1, bannerItem.getId());
                return true;
            }
            case 13: {
                StatsReporter.report(25165839L);
                statsManager.dispatch(bannerItem.getAction(), itemPosition, this.activity, 1, bannerItem.getId());
                return true;
            }
            case 14: {
                StatsReporter.report(25165835L);
                statsManager.dispatch(bannerItem.getAction(), itemPosition, this.activity, 1, bannerItem.getId());
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Acts on the download button of an AppDownloadItem holder according to its state. Other
     * holders are ignored, and unknown states do nothing.
     */
    @Override
    public void onHolderClick(final AppItemHolder<?> appItemHolder) {
        final AppDownloadItem downloadItem;
        final AppInfo appInfo;
        long appId;
        if (!(appItemHolder instanceof AppDownloadItem)) {
            return;
        }
        downloadItem = (AppDownloadItem) appItemHolder;
        appInfo = (AppInfo) downloadItem.getData();
        appId = appInfo.getAppId();
        // States 0 and 5 both call checkAndDownload, with a stats report and the list position
        // recorded first; state 0 also opens a web page instead when the open type is 2. States 1
        // and 7 pause, 2 installs, 6 resumes, 8 retries and 9 deletes, and each of these uses the
        // app id.
        switch (downloadItem.getState()) {
            case 0: {
                appInfo.setListPosition(appItemHolder.getPosition());
                if (appInfo.getOpenType() == 2) {
                    WebPageLauncher.openWebPage(this.getMarketActivity(), appInfo);
                    break;
                }
                StatsReporter.report(this.getPositionType(downloadItem.getState(), appItemHolder.getPosition()));
                this.getDataManager().checkAndDownload(this.getMarketActivity(), appInfo);
                break;
            }
            case 1: {
                this.getDataManager().pauseDownload(appId);
                break;
            }
            case 2: {
                this.getDataManager().installDownloaded(appInfo, false, false);
                break;
            }
            case 4: {
                this.getMarketActivity().refreshBannerInfo(appInfo.getPackageName(), appInfo.getAppId());
                // For install state 3, the bookshelf entry is touched on a background task, and
                // the ebook list is reloaded and notified only when touch returns non-zero.
                if (appInfo.getInstallState() == 3) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (BookshelfDao.getInstance(FeatureListAdapter.this.getMarketActivity()).touch(appInfo.getAppId()) != 0) {
                                DownloadManager.getInstance(FeatureListAdapter.this.getMarketActivity()).initEbookDBList();
                                DownloadManager.getInstance(FeatureListAdapter.this.context).notifyEbookOpen(appInfo.getAppId());
                            }
                        }
                    });
                }
                break;
            }
            case 5: {
                StatsReporter.report(this.getPositionType(downloadItem.getState(), appItemHolder.getPosition()));
                appInfo.setListPosition(appItemHolder.getPosition());
                this.getDataManager().checkAndDownload(this.getMarketActivity(), appInfo);
                break;
            }
            case 6: {
                this.getDataManager().checkAndResumeDownload(this.getMarketActivity(), appId);
                break;
            }
            case 7: {
                this.getDataManager().pauseDownload(appId);
                break;
            }
            case 8: {
                StatsReporter.report(this.getItemTypeFor(downloadItem.getState()));
                appInfo.setListPosition(appItemHolder.getPosition());
                this.getDataManager().checkAndRetryDownload(this.getMarketActivity(), appId);
                break;
            }
            case 9: {
                this.getDataManager().deleteDownload(appId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The second argument is ignored, and onHolderClick passes the holder's state as the first, so
     * the result is getItemTypeFor(state), which is -1 unless overridden.
     */
    protected int getPositionType(int position, int locationId) {
        return getItemTypeFor(position);
    }

    private void refreshAppById(long id) {
        // A null state tells refresh to use whatever state the item finds for itself.
        this.notifyAppChanged(id, (Integer) null);
    }

    /**
     * Walks the row views currently built and updates those showing the app with this id. Views
     * that handleAppUpdate accepts are refreshed there; any other AppDownloadItem with a matching
     * app id gets a posted refresh and a new button label from getAppDescription.
     */
    private void notifyAppChanged(final long id, final Integer state) {
        List<PageRootView> list;
        PageRootView currentViewAt;
        try {
            list = this.getItemViews();
            for (int index = 0; index < list.size(); ++index) {
                currentViewAt = list.get(index);
                if (!this.handleAppUpdate(id, currentViewAt) && currentViewAt instanceof AppDownloadItem) {
                    final AppDownloadItem appDownloadItem = (AppDownloadItem) currentViewAt;
                    final AppInfo appInfo = (AppInfo) appDownloadItem.getData();
                    if (id == appInfo.getAppId()) {
                        getMarketActivity().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                appDownloadItem.refresh(state);
                                CharSequence charSequence = FeatureListAdapter.this.getAppDescription(appDownloadItem.getPosition(), appInfo);
                                appDownloadItem.updateButton(charSequence);
                            }
                        });
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e) {
            Logger.exception(e);
        }
    }

    /**
     * These two are overwritten by each onScroll after the base class has handled the event.
     */
    int firstVisibleItem;
    int visibleItemCount;
    protected int headerOffset;

    @Override
    public void onScroll(
            final AbsListView view,
            final int firstVisibleItem,
            final int visibleItemCount,
            final int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * A null request is treated as result code 200, and totalCount is left as it was. Otherwise
     * the request's start index is stored in totalCount, which addLoadedCount prefers when it is
     * positive.
     */
    @Override
    protected int loadPage(final List<GiftJsonParser> list,
                           final List<BannerItem> list2,
                           final int n,
                           final int n2) {
        final ApiRequest page = this.requestPage(list, list2, n, n2);
        int i = page == null ? 200 : page.getResultCode();
        if (page != null) {
            this.totalCount = page.getStartIndex();
            Logger.debug("getMoreData  mStartIndex " + this.totalCount);
        }
        return i;
    }

    /**
     * A positive totalCount wins over the base computation. For example, a stored start index of
     * 40 makes this return 40 whatever n and n2 are.
     */
    @Override
    protected int addLoadedCount(final int n, final int n2) {
        if (this.totalCount != null && this.totalCount.get() > 0) {
            return this.totalCount.get();
        }
        return super.addLoadedCount(n, n2);
    }

    /**
     * Returns true when the view was updated here, so notifyAppChanged skips its AppDownloadItem
     * fallback. The appId is passed to section and list views; the common handler refreshes its
     * views from their own data and ignores the id.
     */
    protected boolean handleAppUpdate(final long appId, final PageRootView pageRootView) {
        if (this.handleAppUpdateCommon(pageRootView)) {
            return true;
        }
        if (pageRootView instanceof AppSectionView) {
            final AppSectionView appSectionView = (AppSectionView) pageRootView;
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    appSectionView.onAppChanged(appId);
                }
            });
            return true;
        }
        // A SceneCardSection gets the posted update, but the method then goes on to return false,
        // so notifyAppChanged still runs its AppDownloadItem check on the same view.
        if (pageRootView instanceof SceneCardSection) {
            final SceneCardSection sceneCardSection = (SceneCardSection) pageRootView;
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    sceneCardSection.onAppChanged(appId);
                }
            });
        }
        else if (pageRootView instanceof AppListItemView) {
            final AppListItemView appListItemView = (AppListItemView) pageRootView;
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    appListItemView.onAppChanged(appId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Works like handleAppUpdate, but passes the package name to the views' onPackageChanged. The
     * SceneCardSection case likewise ends with false.
     */
    protected boolean handleAppUpdateByName(final String packageName, final PageRootView pageRootView) {
        if (this.handleAppUpdateCommon(pageRootView)) {
            return true;
        }
        if (pageRootView instanceof AppSectionView) {
            final AppSectionView appSectionView = (AppSectionView) pageRootView;
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    appSectionView.onPackageChanged(packageName);
                }
            });
            return true;
        }
        if (pageRootView instanceof SceneCardSection) {
            final SceneCardSection sceneCardSection = (SceneCardSection) pageRootView;
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    sceneCardSection.onPackageChanged(packageName);
                }
            });
        }
        else if (pageRootView instanceof AppListItemView) {
            final AppListItemView appListItemView = (AppListItemView) pageRootView;
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    appListItemView.onPackageChanged(packageName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Updates views that refresh from their own data and are not keyed by app id or package. It
     * returns true for each recognised class, even when no update is posted.
     */
    protected boolean handleAppUpdateCommon(final PageRootView pageRootView) {
        if (pageRootView instanceof AppSlideItemView) {
            final AppSlideItemView slideItemView = (AppSlideItemView) pageRootView;
            // Slide rows update only when their banner type is 1, but they still return true, so
            // the download-item fallback is skipped for them in every case.
            if (slideItemView.getData() != null && ((FeedBannerInfo) slideItemView.getData()).getType() == 1) {
                this.getMarketActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        slideItemView.updateState();
                    }
                });
            }
            return true;
        }
        if (pageRootView instanceof BannerVideoHolder) {
            final BannerVideoHolder bannerVideoHolder = (BannerVideoHolder) pageRootView;
            // Video banners update only when their banner type is 32, and they return true either
            // way.
            if (bannerVideoHolder.getData() != null && ((BannerVideoInfo) bannerVideoHolder.getData()).getType() == 32) {
                this.getMarketActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        bannerVideoHolder.updateState();
                    }
                });
            }
            return true;
        }
        // Three-column, banner and plain app rows share the tail path at the end of this method,
        // where any of them with data gets updateState and all return true.
        if (!(pageRootView instanceof AppThreeColumnItemView) && !(pageRootView instanceof AppBannerItemView) && !(pageRootView instanceof AppItemView)) {
            if (pageRootView instanceof AppItemBase) {
                final AppItemBase itemBase = (AppItemBase) pageRootView;
                if (itemBase.getData() != null && ((FeedBannerInfo) itemBase.getData()).getType() == 1) {
                    this.getMarketActivity().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            itemBase.updateState();
                        }
                    });
                }
                return true;
            }
            // A DoubleBannerView is claimed without any refresh, so app changes never redraw
            // carousels.
            if (pageRootView instanceof DoubleBannerView) {
                return true;
            }
            if (pageRootView instanceof MultiFlowBannerHolder) {
                final MultiFlowBannerHolder multiFlowBannerHolder = (MultiFlowBannerHolder) pageRootView;
                this.getMarketActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        multiFlowBannerHolder.updateDownloadStates();
                    }
                });
                return true;
            }
            if (pageRootView instanceof SubscribeCardView) {
                final SubscribeCardView subscribeCardView = (SubscribeCardView) pageRootView;
                this.getMarketActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        subscribeCardView.refreshData();
                    }
                });
                return true;
            }
            if (pageRootView instanceof AppActionView) {
                final AppActionView appActionView = (AppActionView) pageRootView;
                this.getMarketActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        appActionView.refreshData();
                    }
                });
                return true;
            }
            if (pageRootView instanceof MultiForumBannerHolder) {
                final MultiForumBannerHolder multiForumBannerHolder = (MultiForumBannerHolder) pageRootView;
                this.getMarketActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        multiForumBannerHolder.updateState();
                    }
                });
                return true;
            }
            return false;
        }
        final AppItemBase appItemBase = (AppItemBase) pageRootView;
        if (appItemBase.getData() != null) {
            this.getMarketActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    appItemBase.updateState();
                }
            });
        }
        return true;
    }

    private void refreshAppByPackage(final String packageName) {
        // A null state tells refresh to use whatever state the item finds for itself.
        this.notifyAppChangedByName(packageName, (Integer) null);
    }

    /**
     * Package-name counterpart of notifyAppChanged. A null name returns at once, and, unlike the
     * id version, the fallback refreshes the download item without updating its button text.
     */
    private void notifyAppChangedByName(final String packageName, final Integer newState) {
        if (packageName == null) {
            return;
        }
        List<PageRootView> list;
        PageRootView pageRootView;
        try {
            list = this.getItemViews();
            for (int index = 0; index < list.size(); ++index) {
                pageRootView = list.get(index);
                if (!this.handleAppUpdateByName(packageName, pageRootView) && pageRootView instanceof AppDownloadItem) {
                    final AppDownloadItem appDownloadItem = (AppDownloadItem) pageRootView;
                    if (packageName.equals(((AppInfo) appDownloadItem.getData()).getPackageName())) {
                        this.getMarketActivity().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                appDownloadItem.refresh(newState);
                            }
                        });
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onDownloadCreated(final DownloadInfo downloadInfo) {
        this.refreshAppById(downloadInfo.getId());
    }

    @Override
    public void onDownloadStateChanged(final long[] ids, final int preState, final int curState) {
        // With root quick install enabled, changes away from state 5 are ignored entirely.
        if (AppSettings.getInstance(this.getAppContext()).isRootQuickInstall() && preState == 5) {
            return;
        }
        // A single id refreshes only its rows; two or more ids, or an empty array, reload all
        // data.
        if (ids.length == 1) {
            this.refreshAppById(ids[0]);
            return;
        }
        this.refreshData();
    }

    @Override
    public void onDownloadProgressed(final long id, final long downloadedSize, final long totalSize) {
        this.refreshAppById(id);
    }

    @Override
    public void onDownloadDeleted(final long[] array) {
        this.refreshData();
    }

    @Override
    public void onPackageAdded(final PackageInfo packageInfo, boolean flag) {
        this.refreshAppByPackage(packageInfo.packageName);
    }

    @Override
    public void onPackageStateChanged(final String packageName, boolean flag) {
        this.refreshAppByPackage(packageName);
    }

    @Override
    public void onInstallStateChanged(final int n, final int n2, final String s, boolean flag) {
        this.refreshData();
    }

    @Override
    public void onInstallStart(final long id) {
        this.refreshAppById(id);
    }

    @Override
    public void onInstallEnd(long appId, boolean isUIThread) {
        // Only end events reported off the UI thread refresh the rows here.
        if (!isUIThread) {
            this.refreshAppById(appId);
        }
    }

    @Override
    public void onInstallCancel(final long id) {
        this.refreshAppById(id);
    }

    @Override
    protected int getFooterOffsetBase() {
        // Adds a fixed 44 to the base offset.
        return super.getFooterOffsetBase() + 44;
    }

    /**
     * Maps a banner's type to the view-type number createItem switches on; null and unknown types
     * give -1. Some types depend on extra fields: 41 on item count and title, 1 and 2 on whether
     * the title is empty, 26 on layout style, 34 through getNewsViewType, and 8 and 9 on group
     * style.
     */
    protected int getViewTypeOf(final BannerItem bannerItem) {
        if (bannerItem == null) {
            return -1;
        }
        switch (bannerItem.getType()) {
            default: {
                return -1;
            }
            case 33: {
                return 28;
            }
            case 39: {
                return 46;
            }
            case 38: {
                return 45;
            }
            case 31: {
                return 23;
            }
            case 32: {
                return 24;
            }
            case 25: {
                return 19;
            }
            case 28: {
                return 18;
            }
            case 19: {
                return 10;
            }
            case 40: {
                return 40;
            }
            case 44: {
                return 38;
            }
            case 41: {
                // One item with a title gives 43, one item without a title gives 44, several with
                // a title give 42, and several without give 41.
                final AppListResult appListResult = (AppListResult) bannerItem;
                if (appListResult.getItems().size() == 1) {
                    if (appListResult.hasTitle()) {
                        return 43;
                    }
                    return 44;
                }
                else {
                    if (appListResult.hasTitle()) {
                        return 42;
                    }
                    return 41;
                }
            }
            case 45: {
                return 39;
            }
            case 1:
            case 2: {
                // An empty title gives 4 (static row) and a non-empty one gives 11 (slide row).
                if (StringUtils.isEmpty((CharSequence) ((FeedBannerInfo) bannerItem).getTitle())) {
                    return 4;
                }
                return 11;
            }
            case 34: {
                return this.getNewsViewType(bannerItem);
            }
            case 35: {
                return 31;
            }
            case 36: {
                return 32;
            }
            case 11: {
                return 8;
            }
            case 12: {
                return 5;
            }
            case 20: {
                return 9;
            }
            case 21: {
                return 12;
            }
            case 23: {
                return 14;
            }
            case 27: {
                return 17;
            }
            case 10: {
                return 7;
            }
            case 26: {
                // Layout style 1 gives 15, style 4 gives 22, and any other style gives 16;
                // createMixedView makes the same split again when it builds the row.
                final FeedBannerInfo bannerInfo2 = (FeedBannerInfo) bannerItem;
                return bannerInfo2.getLayoutStyle() == 1 ? 15 : ((bannerInfo2.getLayoutStyle() == 4) ? 22 : 16);
            }
            case 29: {
                return 20;
            }
            case 30: {
                return 21;
            }
            case 46: {
                return 37;
            }
            case 22: {
                return 13;
            }
            case 8:
            case 9: {
                // Group style 0 gives 6, style 1 gives 29, style 2 gives 30, and any other style
                // gives -1, which leaves the row to be typed from its item.
                final AppGroupInfo appGroupInfo = (AppGroupInfo) bannerItem;
                if (appGroupInfo.getStyle() == 0) {
                    return 6;
                }
                if (appGroupInfo.getStyle() == 1) {
                    return 29;
                }
                if (appGroupInfo.getStyle() == 2) {
                    return 30;
                }
                return -1;
            }
        }
    }

    /**
     * A position holding a banner is typed from the banner. Otherwise it is typed from the data
     * item through getViewTypeForApp, and then the base class decides.
     */
    @Override
    protected int getDataViewType(final int i) {
        int viewType = -1;
        if (this.hasBanners() && this.banners != null) {
            int bannersBefore = 0;
            for (final BannerItem banner : this.banners) {
                // A banner sits at its insert position plus getExtraCount. For example, with an
                // extra count of 1, a banner inserted at 3 is matched at position 4.
                if (i == banner.getInsertPosition() + this.getExtraCount()) {
                    viewType = this.getViewTypeOf(banner);
                    break;
                }
                if (i <= banner.getInsertPosition() + this.getExtraCount() || i == bannersBefore) continue;
                ++bannersBefore;
            }
        }
        // A banner type is kept only when it is not -1 and is below getViewTypeCount()+1.
        // Otherwise the row is typed from its item as if no banner matched.
        if (viewType != -1 && viewType < this.getViewTypeCount() + 1) {
            return viewType;
        }
        // For a banner position getItem returns the banner, which is not a GiftJsonParser, so such
        // a row falls through to the base class.
        final Object item = this.getItem(i);
        if (item instanceof GiftJsonParser) {
            final GiftJsonParser giftJsonParser = (GiftJsonParser) item;
            viewType = this.getViewTypeForApp(giftJsonParser);
        }
        if (viewType != -1) {
            return viewType;
        }
        Logger.debug("FeatureListAdapter position=" + i + ",find super [app]");
        return super.getDataViewType(i);
    }

    /**
     * Only a FeedBannerInfo of type 34 is mapped: layout style 1 gives 25, style 4 gives 26, and
     * style 3 gives 27. Everything else gives -1.
     */
    public int getNewsViewType(final BannerItem bannerItem) {
        if (bannerItem instanceof FeedBannerInfo && bannerItem.getType() == 34) {
            final FeedBannerInfo bannerInfo = (FeedBannerInfo) bannerItem;
            if (bannerInfo.getLayoutStyle() == 1) {
                return 25;
            }
            if (bannerInfo.getLayoutStyle() == 4) {
                return 26;
            }
            if (bannerInfo.getLayoutStyle() == 3) {
                return 27;
            }
        }
        return -1;
    }

    /**
     * Types a data row by its topic kind: 0 gives 33, 1 gives 34, 2 gives 35, 3 gives 36, and
     * others give -1. Typing a kind-0 row also stores its topic in voteBoards, which is how
     * onVoteProgress later finds it.
     */
    public int getViewTypeForApp(final GiftJsonParser giftJsonParser) {
        final TopicItem topic = giftJsonParser.getTopic();
        int viewType = -1;
        if (topic.getKind() == 0) {
            this.voteBoards.put(topic.getId(), topic);
            viewType = 33;
        }
        else if (topic.getKind() == 1) {
            viewType = 34;
        }
        else if (topic.getKind() == 2) {
            viewType = 35;
        }
        else if (topic.getKind() == 3) {
            viewType = 36;
        }
        return viewType;
    }

    @Override
    public Object getItem(int mPtr) {
        // banners are interleaved with the data list; headerOffset counts the banners before mPtr
        headerOffset = 0;
        // Example with banners inserted at 2 and 5 and no extra count: position 2 returns the
        // first banner; position 3 passes one banner and reads data item 2; position 6 passes both
        // and reads data item 4; positions 0 and 1 read data items 0 and 1.
        Object object = null;
        if (this.hasBanners() && this.banners != null)
            for (final BannerItem banner : this.banners) {
                if (mPtr == banner.getInsertPosition() + getExtraCount()) {
                    return banner;
                }
                if (mPtr > banner.getInsertPosition() + getExtraCount() && mPtr != headerOffset)
                    ++headerOffset;
            }
        // headerOffset is an instance field, so its value after this call reflects only the last
        // position looked up.
        object = super.getItem(mPtr - headerOffset);
        return object;
    }

    @Override
    public int getDataCount() {
        // The count is the data size plus the banners minus skippedBannerCount. For example, 10
        // data items, 3 banners and 1 skipped give 12.
        if (!this.hasBanners() || this.banners == null) {
            return super.getDataCount();
        }
        return super.getDataCount() + this.banners.size() - this.skippedBannerCount;
    }

    protected boolean hasBanners() {
        // True only for a non-null, non-empty banner list.
        return this.banners != null && this.banners.size() > 0;
    }

    /**
     * Casts a vote, or keeps it pending. isVoteLoginNeeded returns true when the user is not
     * anonymous, and then the vote is sent now. Otherwise that method has already opened the
     * account page, and the vote is stored for resume to replay. Taps within 1000 ms of the last
     * one are dropped.
     */
    @Override
    public void onItemActionWithCallback(
            final long appId,
            final int option,
            final View voteView,
            VoteItemView.VoteResultListener voteResultListener) {
        if (ViewUtils.isFastClick(1000)) {
            return;
        }
        if (this.isVoteLoginNeeded()) {
            // Only the callback is kept while the request runs; clearing the id, option and view
            // stops resume from sending the same vote again.
            pendingVoteId = -1L;
            pendingVoteOption = -1;
            pendingVoteView = null;
            pendingVoteCallback = voteResultListener;
            // Three known sort types each report their own statistic, and any other sort type
            // reports a default one.
            if (this.getSortType() == 16748545) {
                StatsReporter.report(1342373893);
            }
            else if (this.getSortType() == 16748546) {
                StatsReporter.report(1342570497);
            }
            else if (this.getSortType() == 16748547) {
                StatsReporter.report(1342701569);
            }
            else {
                StatsReporter.report(25165920);
            }
            // A non-cancellable loading dialog stays up until the background request returns.
            final LoadingDialog loadingDialog = new LoadingDialog(this.activity);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(2131558760);
            loadingDialog.show();
            BackgroundExecutor.run(new Runnable() {
                @Override
                public void run() {
                    final VoteTask voteTask = new VoteTask(FeatureListAdapter.this.activity);
                    voteTask.setPath(StatsReporter.getPath());
                    // The request runs on a background thread and the dialog is dismissed from
                    // that thread; the result is handled in a runnable posted to the UI.
                    final int resultCode = voteTask.submit(Long.valueOf(appId), Integer.valueOf(option)).getResultCode();
                    loadingDialog.dismissDialog();
                    FeatureListAdapter.this.activity.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // 200 calls the pending callback once, clears it, and notifies
                            // progress with the chosen option. 505 notifies with 0 and 506 with
                            // -1. Any other code is only logged, and the pending callback is left
                            // in place.
                            if (resultCode == 200) {
                                if (FeatureListAdapter.pendingVoteCallback != null) {
                                    FeatureListAdapter.pendingVoteCallback.onVoteResult(appId, option);
                                    FeatureListAdapter.pendingVoteCallback = null;
                                }
                                ProgressNotifier.getInstance(FeatureListAdapter.this.getMarketActivity()).notifyProgress(appId, option);
                                return;
                            }
                            if (resultCode == 505) {
                                ProgressNotifier.getInstance(FeatureListAdapter.this.getMarketActivity()).notifyProgress(appId, 0);
                                return;
                            }
                            if (resultCode == 506) {
                                ProgressNotifier.getInstance(FeatureListAdapter.this.getMarketActivity()).notifyProgress(appId, -1);
                                return;
                            }
                            Logger.error("\u554a\uff0cVoteAdapter -> performVote \u5f02\u5e38\u4e86");
                        }
                    });
                }
            });
            return;
        }
        // The stored vote waits for resume; all four values must be set for it to be replayed.
        pendingVoteId = appId;
        pendingVoteOption = option;
        pendingVoteView = voteView;
        pendingVoteCallback = voteResultListener;
    }

    @Override
    public void resume() {
        // Nothing is replayed unless a full pending vote is stored. The replay goes through the
        // same login check, so it stays pending while the user is still anonymous.
        if (pendingVoteId < 0L || pendingVoteOption < 0 || pendingVoteView == null || pendingVoteCallback == null) {
            return;
        }
        this.onItemActionWithCallback(pendingVoteId, pendingVoteOption, pendingVoteView, pendingVoteCallback);
    }

    @Override
    public void onItemAction(long id, int option, View view) {
        // Sends the option straight to ProgressNotifier without the login check or a server
        // request.
        ProgressNotifier.getInstance(getMarketActivity()).notifyProgress(id, option);
    }

    /**
     * When not logged in, this opens the account page for a result and returns false, so the vote is
     * only stored as pending.
     */
    private boolean isVoteLoginNeeded() {
        if (AppPrefs.getInstance(this.getMarketActivity()).isAnonymous()) {
            final Intent intent = new Intent(this.getMarketActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 1);
            this.getMarketActivity().startActivityForResult(intent, 3843);
            return false;
        }
        // Returning true lets onItemActionWithCallback send the vote at once.
        return true;
    }

    /**
     * Updates the cached vote for a topic stored by getViewTypeForApp, then redraws the list.
     * Unknown topics and topics without a vote are ignored.
     */
    @Override
    public void onVoteProgress(final long key, final int option) {
        final TopicItem topic = this.voteBoards.get(key, null);
        if (topic == null || topic.getVote() == null) {
            return;
        }
        final GiftDetail vote = topic.getVote();
        // A match on either option sets state 2 and adds one to that option's count. Option 0 sets
        // state 0 and option -1 sets state 2 without changing counts; any other value is only
        // logged, although the list is still redrawn.
        if (option == vote.getOptionA()) {
            vote.setVoteState(2);
            vote.setOptionACount(vote.getOptionACount() + 1);
        }
        else if (option == vote.getOptionB()) {
            vote.setVoteState(2);
            vote.setOptionBCount(vote.getOptionBCount() + 1);
        }
        else if (option == 0) {
            vote.setVoteState(0);
        }
        else if (option == -1) {
            vote.setVoteState(2);
        }
        else {
            Logger.error("\u554a\uff0cVoteAdapter refreshVoteData\u6709\u95ee\u9898\u4e86");
        }
        this.notifyDataSetChanged();
    }

    public void setSortType(final int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return this.sortType;
    }

    /**
     * Finds the first LaunchWebItem whose target id matches and whose kind is 2 or 3, stores the
     * progress and refreshes the adapter. It stops after that item, so a second matching item is
     * not updated.
     */
    @Override
    public void onProgress(final long targetId, final int progress) {
        if (this.items == null) {
            return;
        }
        for (final BannerItem next : this.items) {
            if (next instanceof LaunchWebItem) {
                final LaunchWebItem launchWebItem = (LaunchWebItem) next;
                if (targetId != launchWebItem.getTargetId() || launchWebItem.getKind() != 2 && launchWebItem.getKind() != 3) {
                    continue;
                }
                launchWebItem.setProgress(progress);
                this.getMarketActivity().refreshAdapter(this);
                return;
            }
        }
    }

    /**
     * Uses the same search as onProgress: only the first matching LaunchWebItem of kind 2 or 3 is
     * changed, and the adapter is refreshed once.
     */
    @Override
    public void onFollowToggled(final long targetId, final boolean countUp) {
        if (this.items == null) {
            return;
        }
        for (final BannerItem next : this.items) {
            if (next instanceof LaunchWebItem) {
                final LaunchWebItem launchWebItem = (LaunchWebItem) next;
                if (targetId != launchWebItem.getTargetId() || launchWebItem.getKind() != 2 && launchWebItem.getKind() != 3) {
                    continue;
                }
                // The count grows only when countUp is true, but the item is marked followed either way.
                if (countUp) {
                    launchWebItem.setFollowerCount(launchWebItem.getFollowerCount() + 1L);
                }
                launchWebItem.setFollowed(true);
                this.getMarketActivity().refreshAdapter(this);
                return;
            }
        }
    }

    /**
     * The adapter is refreshed only when some banner is a MultiForumBannerInfo or
     * MultiForumAppInfo. The header is refreshed in every case, even with no banners.
     */
    @Override
    public void onFollowsChanged() {
        boolean b = false;
        if (this.hasBanners() && this.banners != null) {
            for (final BannerItem bannerItem : this.banners) {
                if (bannerItem instanceof MultiForumBannerInfo || bannerItem instanceof MultiForumAppInfo) {
                    b = true;
                    break;
                }
            }
            if (b) {
                this.getMarketActivity().refreshAdapter(this);
            }
        }
        AdapterItemFactory.refreshHeader(activity, this.headerView);
    }

    /**
     * Same checks as onFollowsChanged; the arguments are not read.
     */
    @Override
    public void onFollowChange(final boolean followed, final boolean anonymous, final FollowsInfo followsInfo, final MarketBaseActivity sourceActivity) {
        boolean b = false;
        if (this.hasBanners() && this.banners != null) {
            for (final BannerItem bannerItem : this.banners) {
                if (bannerItem instanceof MultiForumBannerInfo || bannerItem instanceof MultiForumAppInfo) {
                    b = true;
                    break;
                }
            }
            if (b) {
                this.getMarketActivity().refreshAdapter(this);
            }
        }
        AdapterItemFactory.refreshHeader(activity, this.headerView);
    }

    /**
     * Same checks as onFollowsChanged; the arguments are not read.
     */
    @Override
    public void onFollowUpdate(final boolean b, final FollowsInfo followsInfo) {
        boolean hasForumBanner = false;
        if (this.hasBanners() && this.banners != null) {
            for (final BannerItem bannerItem : this.banners) {
                if (bannerItem instanceof MultiForumBannerInfo || bannerItem instanceof MultiForumAppInfo) {
                    hasForumBanner = true;
                    break;
                }
            }
            if (hasForumBanner) {
                this.getMarketActivity().refreshAdapter(this);
            }
        }
        AdapterItemFactory.refreshHeader(activity, this.headerView);
    }

    /**
     * Only MultiForumAppInfo banners trigger the adapter refresh here; the header is refreshed in
     * every case.
     */
    @Override
    public void onDataChanged() {
        boolean hasForumBanner = false;
        if (this.hasBanners() && this.banners != null) {
            for (final BannerItem bannerItem : this.banners) {
                if (bannerItem instanceof MultiForumAppInfo || bannerItem instanceof MultiForumAppInfo) {
                    hasForumBanner = true;
                    break;
                }
            }
            if (hasForumBanner) {
                this.getMarketActivity().refreshAdapter(this);
            }
        }
        AdapterItemFactory.refreshHeader(activity, this.headerView);
    }

    /**
     * Same test as onDataChanged, so only MultiForumAppInfo banners trigger the adapter refresh.
     */
    @Override
    public void onForumFollowUpdate(final boolean b, final boolean b2, final ForumInfo forumInfo, final MarketBaseActivity sourceActivity) {
        boolean hasForumBanner = false;
        if (this.hasBanners() && this.banners != null) {
            for (final BannerItem bannerItem : this.banners) {
                if (bannerItem instanceof MultiForumAppInfo || bannerItem instanceof MultiForumAppInfo) {
                    hasForumBanner = true;
                    break;
                }
            }
            if (hasForumBanner) {
                this.getMarketActivity().refreshAdapter(this);
            }
        }
        AdapterItemFactory.refreshHeader(activity, this.headerView);
    }

    /**
     * Same test as onDataChanged; the arguments are not read.
     */
    @Override
    public void onForumFollowChange(final boolean b, final ForumInfo forumInfo) {
        boolean hasForumBanner = false;
        if (this.hasBanners() && this.banners != null) {
            for (final BannerItem bannerItem : this.banners) {
                if (bannerItem instanceof MultiForumAppInfo || bannerItem instanceof MultiForumAppInfo) {
                    hasForumBanner = true;
                    break;
                }
            }
            if (hasForumBanner) {
                this.getMarketActivity().refreshAdapter(this);
            }
        }
        AdapterItemFactory.refreshHeader(activity, this.headerView);
    }

    /**
     * Read by DefaultIdProvider.getBottomStatId; the default gives 0.
     */
    public int getHeaderTopOffset() {
        return 0;
    }

    /**
     * Read by the ItemCardHolder built in createCardView as its list footer offset.
     */
    public int getFooterOffset() {
        return 0;
    }

    /**
     * Added to every banner's insert position in getItem and getDataViewType. A subclass returning
     * 2 moves a banner inserted at 3 to position 5.
     */
    protected int getExtraCount() {
        return 0;
    }

    /**
     * With true, createAppView never shows a divider on the first row.
     */
    public boolean supportsFullWidth() {
        return true;
    }

    /**
     * Supplies the button text that notifyAppChanged sets on a matching download row after
     * refreshing it.
     */
    protected abstract CharSequence getAppDescription(int i, AppInfo appInfo);

    @Override
    public void onListLoaded(int pos, long appId, DownloadRecommInfo recommInfo) {
    }

    public void onImageBannerBound(final ImageBannerInfo imageBannerInfo, final ImageBannerHolder imageBannerHolder) {
    }

    /**
     * Loads one page into the two lists. loadPage reads the result code and start index from the
     * returned request and treats null as success.
     */
    protected abstract ApiRequest requestPage(
            final List<GiftJsonParser> p0,
            final List<BannerItem> p1,
            final int p2,
            final int p3);

    @Override
    protected void onItemsReplaced(List<? extends GiftJsonParser> list) {
    }

    /**
     * Sets the expanded state of new rows in createVideoView, createPhotoView and createNewsView,
     * and of every row in createMixedView except banner rows; the default is collapsed.
     */
    public boolean isExpandable(int position) {
        return false;
    }

    /**
     * Source of the statistics ids for every getStatId override in the create methods, for
     * DefaultIdProvider, and for the banner click report; the default gives 0.
     */
    public int getItemIdFor(int position, int index) {
        return 0;
    }

    /**
     * shouldShowDivider passes the previous row's view type, not a position; returning false hides
     * the divider below that type.
     */
    public boolean isPositionSelectable(int position) {
        return true;
    }

    @Override
    public void onPositionChanged(int position) {
    }

    /**
     * Gives the statistic reported for download clicks in onHolderClick; the default -1 is
     * reported as is.
     */
    protected int getItemTypeFor(int type) {
        return -1;
    }

    /**
     * Used as the carousel's group statistics id in createCarouselView and as DefaultIdProvider's
     * top id.
     */
    public int getExtraPadding(int i) {
        return 0;
    }

    /**
     * Reported when an app row is clicked; -1 unless a subclass overrides it.
     */
    protected int getBannerOffset() {
        return -1;
    }

    /**
     * Supplies statistics ids to group holders. Every id is looked up as if for position 0, so all
     * rows using this provider report the same ids.
     */
    class DefaultIdProvider implements MultiFlowBannerHolder.StatsProvider {
        private DefaultIdProvider() {
        }

        @Override
        public long getStatIdAt(int index) {
            return FeatureListAdapter.this.getItemIdFor(0, index);
        }

        @Override
        public long getTopStatId() {
            return FeatureListAdapter.this.getExtraPadding(0);
        }

        @Override
        public long getBottomStatId() {
            return FeatureListAdapter.this.getHeaderTopOffset();
        }
    }
}
