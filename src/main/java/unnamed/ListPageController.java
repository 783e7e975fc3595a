/*
 * Builds a vertical page of four parts: a plugin-supplied assist area, an optional recommendation
 * banner, a header card and a content area. The content area shows one view chosen by the data
 * item's position code. The constructor stores the data, builds the fixed layout and then asks the
 * plugin for its assist view. New data comes in through setData, and refreshPage then pushes it
 * into the banner, header card and content area. A content view is found by viewTypeOf, which maps
 * a position code to a view type, and bindView, which rebinds the current view when its class
 * matches or else creates a new one.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PacketAssistActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

/**
 * 列表页面控制器 负责管理列表页面的视图展示和事件处理
 */
public class ListPageController implements Refreshable {
    /**
     * Item for the content area; updateContent passes it to buildView, and the rank view writes
     * subscribe changes back into it.
     */
    private AppBaseInfo2 dataItem;
    /**
     * Data for the header card, applied again on every refreshPage.
     */
    private ItemList appData;
    /**
     * Recommendation entries; a null or empty list means no banner is created, or the existing one
     * is hidden.
     */
    private List<AppDownloadInfo> recommendItems;

    private MarketBaseActivity activity;
    /**
     * Content view now in contentContainer, or null once the area has been cleared; buildView
     * offers it to the bind methods for reuse.
     */
    private PageRootView currentView;

    /**
     * Starts true and gates both showOpenMsgDialog and refreshAutoSwitch.
     */
    private boolean autoSwitchEnabled = true;

    /**
     * Last view returned by the plugin's getAssistView, kept so refreshAssistView can remove it
     * before adding the next one.
     */
    View assistView = null;
    /**
     * Optional; when non-null, card, list and flow views register their root layouts with it, and
     * video views use it as their player callback.
     */
    private PageGroup exposureTracker;
    /**
     * Card built over rootLayout for appData; it reports getAssistViewId as its column offset.
     */
    private ItemCardHolder headerCard;
    /**
     * Created from recommendItems; once added to rootLayout it is hidden rather than removed when
     * the list empties.
     */
    private View recommendView;
    private MarketListView listView;
    private LinearLayout contentContainer;
    /**
     * Shared context handed to every view holder this controller creates.
     */
    private ListItemController pageContext;
    private String pageId;
    /**
     * Creates the recommendation banner view and updates its items.
     */
    private BannerHolder listAdapter;
    private PluginManager pluginHelper;

    /**
     * First child of rootLayout, holding only the plugin's assist view.
     */
    private LinearLayout assistContainer;
    private LinearLayout rootLayout;

    /**
     * Only stores the references; nothing is redrawn until refreshPage runs.
     */
    public void setData(ItemList appData, List<AppDownloadInfo> recommendItems, AppBaseInfo2 dataItem) {
        this.appData = appData;
        this.recommendItems = recommendItems;
        this.dataItem = dataItem;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    public PageRootView getCurrentView() {
        return currentView;
    }

    public View getRecommendView() {
        return recommendView;
    }

    public BannerHolder getAdapter() {
        return listAdapter;
    }

    public ListPageController(MarketBaseActivity activity, MarketListView listView,
                              PageGroup exposureTracker, ItemList appData, List<AppDownloadInfo> recommendItems,
                              AppBaseInfo2 dataItem, ListItemController pageContext, String pageId) {
        // setData must run before initViews, which reads recommendItems and appData.
        setData(appData, recommendItems, dataItem);
        this.activity = activity;
        this.exposureTracker = exposureTracker;
        this.listView = listView;
        this.pageContext = pageContext;
        this.pageId = pageId;

        pluginHelper = PluginManager.getInstance(activity.getApplicationContext());

        // pluginHelper and assistContainer must both exist before refreshAssistView runs, which is
        // why it comes after these steps.
        initViews();

        refreshAssistView();
    }

    /**
     * 初始化视图布局 创建主容器、头部信息区和内容展示区
     */
    private void initViews() {
        // Children go in a fixed order: assist container at index 0, the banner at index 1 when
        // present, then the header card and the content container. updateRecommend depends on this
        // order when it inserts a late banner at index 1.
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        assistContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams assistParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(assistContainer, assistParams);

        listAdapter = new BannerHolder(getActivity());

        // With no recommendations no banner is made here; updateRecommend can add one on a later
        // refresh.
        if (recommendItems != null && recommendItems.size() > 0) {
            recommendView = listAdapter.createBannerView(recommendItems, 7);
            LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(recommendView, recommendParams);
        }

        // The anonymous subclass overrides getColumnOffset so the card reports the assist view id.
        headerCard = new ItemCardHolder(getActivity(), rootLayout, appData, pageContext, true, true) {
            @Override
            public int getColumnOffset() {
                return ListPageController.this.getAssistViewId();
            }
        };

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(headerCard.getRootView(), headerParams);

        // Holds at most one content view, swapped by updateContent.
        contentContainer = new LinearLayout(getActivity());
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(contentContainer, contentParams);
    }

    /**
     * 刷新辅助视图 根据当前状态显示或隐藏
     */
    public void refreshAssistView() {
        // Removing the old view first keeps assistContainer from collecting one assist view per
        // refresh.
        if (assistView != null) {
            assistContainer.removeView(assistView);
        }
        // The no-content manager's drawable is preferred. Only when it returns null is the theme
        // drawable used as the background, and useNoImage tells the plugin which of the two
        // sources it received.
        Drawable bgDrawable = NoContentImageManager.getInstance(getActivity()).getNoContentImgDrawable(
                4194304, true);
        boolean useNoImage = false;
        if (bgDrawable == null) {
            bgDrawable = getActivity().getThemeDrawable(2131230919);
        } else {
            useNoImage = true;
        }
        // The plugin method is looked up by name and parameter types, so the Class array must
        // match the argument array in order: context, session flag, background, no-image flag,
        // page id. A null result leaves the container empty.
        assistView = (View) pluginHelper.invokePluginMethod(
                getPluginPackage(),
                "getAssistView",
                new Class[]{Context.class, boolean.class, Drawable.class, boolean.class, String.class},
                new Object[]{activity, Boolean.valueOf(AppSessionState.initialized), bgDrawable,
                        Boolean.valueOf(useNoImage), pageId});
        if (assistView != null) {
            LinearLayout.LayoutParams assistParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            assistContainer.addView(assistView, assistParams);
        }
    }

    /**
     * 显示打开消息对话框 检查并显示相应的对话框
     */
    public void showOpenMsgDialog() {
        // The plugin is asked only when auto switch is on and the session is initialized;
        // otherwise the call does nothing.
        if (autoSwitchEnabled && AppSessionState.initialized) {
            pluginHelper.invokePluginMethod(getPluginPackage(), "checkShowOpenMsgDialog",
                    new Class[]{String.class},
                    new Object[]{pageId});
        }
    }

    /**
     * 销毁页面 清理资源和回调
     */
    public void destroyPage() {
        // The flag and tag passed depend on the host activity class. Any other activity gets no
        // plugin call, but the header card is still cleared.
        if (activity instanceof PacketAssistActivity) {
            pluginHelper.invokePluginMethod(getPluginPackage(), "onPageDestroy",
                    new Class[]{boolean.class, String.class},
                    new Object[]{Boolean.valueOf(false), "55705600-0"});
        } else if (activity instanceof MainActivity) {
            pluginHelper.invokePluginMethod(getPluginPackage(), "onPageDestroy",
                    new Class[]{boolean.class, String.class},
                    new Object[]{Boolean.valueOf(true), null});
        }

        if (headerCard != null) {
            headerCard.clearItems();
        }
    }

    /**
     * 刷新自动切换设置
     */
    public void refreshAutoSwitch() {
        // Passes the current session state to the plugin; skipped when auto switch is off.
        if (autoSwitchEnabled) {
            pluginHelper.invokePluginMethod(getPluginPackage(), "refreshAutoSwitchOn",
                    new Class[]{boolean.class}, new Object[]{Boolean.valueOf(AppSessionState.initialized)});
        }
    }

    public PageRootView buildView(AppBaseInfo2 item) {
        // A null item yields null, which updateContent treats as a request to clear the content
        // area.
        if (item != null) {
            return bindView(item, currentView);
        }
        return null;
    }

    /**
     * 获取指定数据项的视图类型
     *
     * @param data 数据项
     * @return 视图类型
     */
    public int viewTypeOf(AppBaseInfo2 data) {
        // Maps the position code to a view type for bindView. Codes not listed give -1, which
        // bindView has no case for, so it returns null. For example, position 12 gives type 1,
        // which bindView sends to bindDoubleBannerView.
        switch (data.getPosition()) {
            case 1 :
            case 2 : {
                return 0;
            }
            // The cast assumes items with these codes are AppGroupInfo. Selected index 0, 1 or 2
            // picks type 2, 20 or 21; any other index breaks out to type 3. For example, position
            // 9 with index 1 gives 20, the list view.
            case 8 :
            case 9 : {
                AppGroupInfo groupInfo = (AppGroupInfo) data;
                if (groupInfo.getSelectedIndex() == 0) {
                    return 2;
                } else if (groupInfo.getSelectedIndex() == 1) {
                    return 20;
                } else if (groupInfo.getSelectedIndex() == 2) {
                    return 21;
                }
                break;
            }
            // Breaks out of the switch to the final return, giving type 3, the record view.
            case 10 : {
                break;
            }
            case 11 : {
                return 4;
            }
            case 12 : {
                return 1;
            }
            case 19 : {
                return 5;
            }
            case 20 : {
                return 6;
            }
            case 21 : {
                return 7;
            }
            case 22 : {
                return 8;
            }
            case 23 : {
                return 9;
            }
            case 25 : {
                return 10;
            }
            case 26 : {
                // One review gives type 13 and any other count gives 14; both reach
                // bindSubjectView.
                if (((SingleColumnsBanner) data).getReviewCount() == 1) {
                    return 13;
                } else {
                    return 14;
                }
            }
            case 27 : {
                return 11;
            }
            case 28 : {
                return 12;
            }
            case 29 : {
                return 15;
            }
            case 30 : {
                return 16;
            }
            case 31 : {
                return 17;
            }
            case 32 : {
                return 18;
            }
            case 33 : {
                return 19;
            }
            case 35 : {
                return 22;
            }
            case 38 : {
                return 28;
            }
            case 39 : {
                return 29;
            }
            case 40 : {
                return 23;
            }
            case 41 : {
                // The type depends on item count and hasMore: exactly one item gives 26 or 27, and
                // any other count gives 25 or 24. Example: three items with more to load give 25,
                // which bindCardView handles with exposure tracking on.
                int size = ((AppListResult) data).getItems().size();
                if (size == 1) {
                    if (((AppListResult) data).hasMore()) {
                        return 26;
                    } else {
                        return 27;
                    }
                } else {
                    if (((AppListResult) data).hasMore()) {
                        return 25;
                    } else {
                        return 24;
                    }
                }
            }
            default : {
                return -1;
            }
        }
        // Reached only from the break in the code 8/9 branch and from code 10.
        return 3;
    }

    public PageRootView bindView(AppBaseInfo2 item, PageRootView dataView) {
        PageRootView view = null;
        // Each bind method also returns null when the item is not the data class it expects, so a
        // mismatched code and item type produces no view.
        switch (viewTypeOf(item)) {
            case 0 : {
                view = bindSingleColumnView(item, dataView);
                break;
            }
            case 1 : {
                view = bindDoubleBannerView(item, dataView);
                break;
            }
            case 2 : {
                view = bindMultiFlowBannerView(item, dataView);
                break;
            }
            case 3 : {
                view = bindRecordView(item, dataView);
                break;
            }
            case 4 : {
                view = bindPagerView(item, dataView);
                break;
            }
            case 5 : {
                view = bindShortcutView(item, dataView);
                break;
            }
            case 6 : {
                view = bindPageView(item, dataView);
                break;
            }
            case 7 : {
                view = bindGalleryView(item, dataView);
                break;
            }
            case 8 : {
                view = bindRankView(item, dataView);
                break;
            }
            case 9 : {
                view = bindGridView(item, dataView);
                break;
            }
            case 10 : {
                view = bindCustomView((Object) item, dataView);
                break;
            }
            case 11 :
            case 12 : {
                // A fresh ItemIdSource is passed only when a new view is being built; a reused
                // view gets null.
                view = CarouselViewBinder.bindCarouselView(activity, listView, exposureTracker, item, dataView, 0,
                        dataView == null ? new ItemIdSource() : null);
                break;
            }
            case 13 :
            case 14 :
            case 15 : {
                view = bindSubjectView(item, dataView);
                break;
            }
            case 16 : {
                view = bindAdView(item, dataView);
                break;
            }
            case 17 : {
                view = bindAppView(item, dataView);
                break;
            }
            case 18 : {
                view = bindVideoView(item, dataView);
                break;
            }
            case 19 : {
                view = bindSearchView(item, dataView);
                break;
            }
            case 20 :
            case 21 : {
                view = bindListView(item, dataView);
                break;
            }
            case 22 : {
                view = bindGiftView(item, dataView);
                break;
            }
            case 23 : {
                view = bindTopicView(item, dataView);
                break;
            }
            case 24 :
            case 25 : {
                // Types 24 and 25 come from results with any count other than one and are
                // exposure-tracked; 26 and 27 pass true below, which skips tracking.
                view = bindCardView(item, dataView, false);
                break;
            }
            case 26 :
            case 27 : {
                view = bindCardView(item, dataView, true);
                break;
            }
            case 28: {
                view = bindBannerView(item, dataView);
                break;
            }
            case 29: {
                view = bindFeatureView(item, dataView);
                break;
            }
        }
        return view;
    }

    public PageRootView bindTopicView(AppBaseInfo2 item, PageRootView dataView) {
        // Each bind method follows one pattern: return null for the wrong data class, rebind
        // dataView when it already has the right holder class, otherwise construct a new holder,
        // then reset its position to 0 and refresh it.
        if (!(item instanceof ActionDataInfo)) {
            return null;
        }

        ActionDataInfo actionInfo = (ActionDataInfo) item;
        ActionBannerHolder actionView = null;

        if (dataView instanceof ActionBannerHolder) {
            actionView = (ActionBannerHolder) dataView;
            actionView.setData(actionInfo);
        } else {
            actionView = new ActionBannerHolder(getActivity(), actionInfo, pageContext, false);
        }

        actionView.updatePosition(0);
        actionView.bindViews();
        return actionView;
    }

    public PageRootView bindCardView(AppBaseInfo2 item, PageRootView dataView, boolean isCountCarousel) {
        if (!(item instanceof AppListResult)) {
            return null;
        }

        AppListResult cardData = (AppListResult) item;
        SceneCardSection cardView = null;

        if (dataView instanceof SceneCardSection) {
            cardView = (SceneCardSection) dataView;
            cardView.setData(cardData);
        } else {
            cardView = new SceneCardSection(getActivity(), cardData, pageContext);
        }

        // Tracking is skipped when isCountCarousel is true, which is the single-item case.
        if (exposureTracker != null && !isCountCarousel) {
            exposureTracker.addTrackedView(cardView.getRootView());
        }
        cardView.updatePosition(0);
        cardView.bindViews();
        return cardView;
    }

    public PageRootView bindBannerView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof LaunchWebItem)) {
            return null;
        }

        LaunchWebItem bannerInfo = (LaunchWebItem) item;
        DetailBannerCard bannerView = null;

        if (dataView instanceof DetailBannerCard) {
            bannerView = (DetailBannerCard) dataView;
            bannerView.setData(bannerInfo);
        } else {
            // The item's flagged state is passed only at construction; the reuse branch calls
            // setData alone.
            bannerView = new DetailBannerCard(getActivity(), bannerInfo, pageContext, false, bannerInfo.isFlagged());
        }
        bannerView.updatePosition(0);
        bannerView.bindViews();
        return bannerView;
    }

    public PageRootView bindFeatureView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof LaunchGroupItem)) {
            return null;
        }

        LaunchGroupItem featureData = (LaunchGroupItem) item;
        HorizontalRowView featureView = null;

        if (dataView instanceof HorizontalRowView) {
            featureView = (HorizontalRowView) dataView;
            featureView.setData(featureData);
        } else {
            featureView = new HorizontalRowView(getActivity(), featureData, pageContext, false,
                    featureData.isFlagged());
        }
        featureView.updatePosition(0);
        featureView.bindViews();
        return featureView;
    }

    public PageRootView bindGiftView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof AppSummaryInfo)) {
            return null;
        }

        AppSummaryInfo giftData = (AppSummaryInfo) item;
        GcRowView giftView = null;

        if (dataView instanceof GcRowView) {
            giftView = (GcRowView) dataView;
            giftView.bindData(giftData);
        } else {
            giftView = new GcRowView(getActivity(), pageContext, giftData, false);
        }

        giftView.updatePosition(0);
        giftView.refreshViews();
        return giftView;
    }

    public PageRootView bindListView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }

        AppGroupInfo listData = (AppGroupInfo) item;
        // A missing or empty app list gives no view, so updateContent clears the content area.
        if (listData.getAppList() == null || listData.getAppList().size() == 0) {
            return null;
        }

        MultiFlowBannerHolder listView = null;
        // Reuse needs a DetailMoreCard specifically; a plain MultiFlowBannerHolder left by
        // bindMultiFlowBannerView is replaced with a new card.
        if (dataView instanceof DetailMoreCard) {
            listView = (DetailMoreCard) dataView;
            listView.setData(listData);
            listView.refreshData();
        } else {
            listView = new DetailMoreCard(getActivity(), listData, pageContext, false, new ItemIdSource());
        }

        // Registration happens on every bind, whether the view was reused or newly built.
        if (exposureTracker != null) {
            exposureTracker.addTrackedView(listView.getRootLayout());
        }
        listView.updatePosition(0);
        listView.bindData();
        return listView;
    }

    protected PageRootView bindSearchView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof LinkItemInfo)) {
            return null;
        }

        LinkItemInfo searchData = (LinkItemInfo) item;
        IconBannerItemView searchView = null;

        if (dataView instanceof IconBannerItemView) {
            searchView = (IconBannerItemView) dataView;
            searchView.bindData(searchData);
        } else {
            searchView = new IconBannerItemView(getActivity(), listView, searchData,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT),
                    false, false, pageContext);
        }

        // Unlike the other binders, this one resets no position and makes no refresh call; the
        // view is returned as rebound or constructed.
        return searchView;
    }

    protected PageRootView bindVideoView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof BannerVideoInfo)) {
            return null;
        }

        BannerVideoInfo videoInfo = (BannerVideoInfo) item;
        BannerVideoHolder videoView = null;

        if (dataView instanceof BannerVideoHolder) {
            videoView = (BannerVideoHolder) dataView;
            videoView.bindBanner(videoInfo);
        } else {
            videoView = new BannerVideoHolder(getActivity(), listView, pageContext, videoInfo, false, true);
        }

        if (exposureTracker != null) {
            // The tracker doubles as the player callback, so video playback events reach it when
            // it is present.
            videoView.setPlayerCallback(exposureTracker);
        }
        videoView.updatePosition(0);
        videoView.refreshItem();
        videoView.setHeaderVisible(true);

        return videoView;
    }

    protected PageRootView bindAppView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof AppListInfo)) {
            return null;
        }

        AppListInfo appMsgInfo = (AppListInfo) item;
        AppSectionView appMsgView = null;
        if (dataView instanceof AppSectionView) {
            appMsgView = (AppSectionView) dataView;
            appMsgView.setData(appMsgInfo);
        } else {
            appMsgView = new AppSectionView(getActivity(), listView, pageContext, appMsgInfo, false, true) {
            };
        }
        // The divider is shown and the position reset on every bind, reused or new.
        appMsgView.setDividerVisible(true);
        appMsgView.updatePosition(0);
        return appMsgView;
    }

    protected PageRootView bindAdView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof SubscribeActionAppInfo)) {
            return null;
        }

        SubscribeActionAppInfo adData = (SubscribeActionAppInfo) item;
        AppActionView adView = null;
        if (dataView instanceof AppActionView) {
            adView = (AppActionView) dataView;
            adView.bindAppInfo(adData);
        } else {
            adView = new AppActionView(getActivity(), pageContext, adData);
        }
        adView.updatePosition(0);
        adView.refreshContent();
        return adView;
    }

    private PageRootView bindGalleryView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof TopAppBanner)) {
            return null;
        }

        TopAppBanner galleryData = (TopAppBanner) item;
        CardItemView galleryView = null;
        if (dataView instanceof CardItemView) {
            galleryView = (CardItemView) dataView;
            galleryView.bindData(galleryData);
        } else {
            // The getRowId override sends row ids through getItemId, so rows 0 to 4 get fixed ids
            // and later rows get 0.
            galleryView = new CardItemView(getActivity(), listView, true, false, pageContext, galleryData) {
                @Override
                public long getRowId(int position) {
                    return ListPageController.this.getItemId(position);
                }
            };
        }

        galleryView.updatePosition(0);
        galleryView.bindViewData();
        // The click action is bound again with the current item after every rebind.
        galleryView.bindClickAction(galleryData);

        return galleryView;
    }

    private PageRootView bindRankView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof PlanAppActionBanner)) {
            return null;
        }

        PlanAppActionBanner rankData = (PlanAppActionBanner) item;
        ItemCard rankView = null;
        if (dataView instanceof ItemCard) {
            rankView = (ItemCard) dataView;
            rankView.bindBanner(PlanAppActionBanner.toPlanBanner(rankData));
        } else {
            // Row ids come from getItemId, the same fixed table the other binders use.
            rankView = new ItemCard(getActivity(), listView, pageContext, rankData, true, false) {
                @Override
                public long getItemId(int position) {
                    return ListPageController.this.getItemId(position);
                }

                @Override
                protected void onSubscribeChanged(SubscribeActionAppInfo appInfo) {
                    // Copies the new subscribe count, state and text into the controller's own
                    // dataItem rather than the bound item, so a later refreshPage builds from the
                    // updated values. Nothing is copied when dataItem is another type.
                    if (ListPageController.this.dataItem instanceof PlanAppActionBanner) {
                        PlanAppActionBanner rankItem = (PlanAppActionBanner) ListPageController.this.dataItem;
                        rankItem.setNum(appInfo.getSubscribeNum());
                        rankItem.setState(appInfo.getSubscribeState());
                        rankItem.setStateText(appInfo.getSubscribeStateText());
                    }
                }
            };
        }

        rankView.updatePosition(0);
        rankView.refreshViews();

        final ItemCard finalRankView = rankView;
        // updateLayout is queued through the activity instead of run inline, so it runs after this
        // bind returns.
        getActivity().postRunnable(new Runnable() {
            @Override
            public void run() {
                finalRankView.updateLayout();
            }
        });

        return rankView;
    }

    private PageRootView bindGridView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof PlanAppSingleBanner)) {
            return null;
        }

        PlanAppSingleBanner gridData = (PlanAppSingleBanner) item;

        ListBannerCard gridView = null;
        if (dataView instanceof ListBannerCard) {
            gridView = (ListBannerCard) dataView;
            gridView.bindItem(gridData);
        } else {
            gridView = new ListBannerCard(getActivity(), listView, gridData,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT),
                    false, false, pageContext) {
                @Override
                public long getItemId(int index) {
                    // Row ids for the grid come from the same fixed table as the other views.
                    return ListPageController.this.getItemId(index);
                }
            };
        }

        gridView.updatePosition(0);
        gridView.setClickListener();

        return gridView;
    }

    private PageRootView bindCustomView(Object item, PageRootView dataView) {
        if (!(item instanceof ResourceInfo)) {
            return null;
        }

        ResourceInfo customInfo = (ResourceInfo) item;
        IconTitleItem customView = null;

        if (dataView instanceof IconTitleItem) {
            customView = (IconTitleItem) dataView;
            customView.setData(customInfo);
        } else {
            customView = new IconTitleItem(getActivity(), listView, pageContext, customInfo, true, false) {
                @Override
                public long getItemId(int index) {
                    return ListPageController.this.getItemId(index);
                }
            };
        }

        // The click listener is attached on every bind, reused or new, before the position reset
        // and data bind.
        customView.attachClickListener();
        customView.updatePosition(0);
        customView.bindData();

        return customView;
    }

    private PageRootView bindSubjectView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) item;

        AppItemView appSubjectView = null;
        // Only codes 26 and 29 are handled. For 26, one review selects AppItemView and any other
        // count selects AppBannerItemView; 29 selects AppThreeColumnItemView.
        if (bannerInfo.getPosition() == 26) {
            if (bannerInfo.getReviewCount() == 1) {
                if (dataView instanceof AppItemView) {
                    appSubjectView = (AppItemView) dataView;
                    appSubjectView.bindAppInfo(bannerInfo);
                } else {
                    appSubjectView = new AppItemView(activity, listView, bannerInfo,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT),
                            false, false, pageContext) {
                        @Override
                        public long getItemId(int index) {
                            return ListPageController.this.getItemId(index);
                        }
                    };
                }
            } else {
                if (dataView instanceof AppBannerItemView) {
                    appSubjectView = (AppBannerItemView) dataView;
                    appSubjectView.bindAppInfo(bannerInfo);
                } else {
                    appSubjectView = new AppBannerItemView(activity, listView, bannerInfo,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT),
                            false, false, pageContext) {
                        @Override
                        public long getItemId(int index) {
                            return ListPageController.this.getItemId(index);
                        }
                    };
                }
            }
        } else if (bannerInfo.getPosition() == 29) {
            if (dataView instanceof AppThreeColumnItemView) {
                appSubjectView = (AppThreeColumnItemView) dataView;
                appSubjectView.bindAppInfo(bannerInfo);
            } else {
                appSubjectView = new AppThreeColumnItemView(activity, listView, bannerInfo,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT),
                        false, false, pageContext) {
                    @Override
                    public long getItemId(int index) {
                        return ListPageController.this.getItemId(index);
                    }
                };
            }
        }

        // These three calls run for both reused and newly built views.
        appSubjectView.onShow();
        appSubjectView.bindItem(bannerInfo);
        appSubjectView.updatePosition(0);

        return appSubjectView;
    }

    private PageRootView bindPageView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof TitledInfo)) {
            return null;
        }

        TitledInfo pageBannerInfo = (TitledInfo) item;
        TitleHeaderHolder pageBannerView = null;

        if (dataView instanceof TitleHeaderHolder) {
            pageBannerView = (TitleHeaderHolder) dataView;
            pageBannerView.setData(pageBannerInfo);
        } else {
            pageBannerView = new TitleHeaderHolder(getActivity(), pageBannerInfo, pageContext, true);
        }

        pageBannerView.bindItem();
        pageBannerView.updatePosition(0);
        return pageBannerView;
    }

    private PageRootView bindShortcutView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof PositionInfo)) {
            return null;
        }

        PositionInfo shortcutInfo = (PositionInfo) item;
        BannerImageItem shortcutView = null;

        if (dataView instanceof BannerImageItem) {
            shortcutView = (BannerImageItem) dataView;
            shortcutView.bindData(shortcutInfo);
        } else {
            shortcutView = new BannerImageItem(getActivity(), shortcutInfo, pageContext, true);
        }

        shortcutView.updatePosition(0);
        return shortcutView;
    }

    private PageRootView bindRecordView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof ItemList)) {
            return null;
        }

        ItemList recordData = (ItemList) item;
        ItemCardHolder recordView = null;
        if (dataView instanceof ItemCardHolder) {
            recordView = (ItemCardHolder) dataView;
            recordView.setData(recordData);
        } else {
            // Record views are built against contentContainer, whereas the header card uses
            // rootLayout.
            recordView = new ItemCardHolder(getActivity(), contentContainer, recordData, pageContext, true, true) {
                @Override
                public int getColumnOffset() {
                    return ListPageController.this.getAssistViewId();
                }
            };
        }

        recordView.updatePosition(0);
        recordView.refresh();

        return recordView;
    }

    private PageRootView bindMultiFlowBannerView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }

        AppGroupInfo flowData = (AppGroupInfo) item;
        if (flowData.getAppList() == null || flowData.getAppList().size() == 0) {
            return null;
        }

        MultiFlowBannerHolder flowView = null;
        if (dataView instanceof MultiFlowBannerHolder) {
            flowView = (MultiFlowBannerHolder) dataView;
            flowView.setData(flowData);
            flowView.refreshData();
        } else {
            flowView = new MultiFlowBannerHolder(getActivity(), flowData, pageContext, true, new ItemIdSource());
        }

        if (exposureTracker != null) {
            exposureTracker.addTrackedView(flowView.getRootLayout());
        }
        flowView.updatePosition(0);
        flowView.bindData();
        return flowView;
    }

    private PageRootView bindPagerView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof ItemList)) {
            return null;
        }

        ItemList pagerData = (ItemList) item;
        GridBannerHolder pagerView = null;
        if (dataView instanceof GridBannerHolder) {
            pagerView = (GridBannerHolder) dataView;
            pagerView.setData(pagerData);
        } else {
            pagerView = new GridBannerHolder(getActivity(), pagerData, pageContext) {
            };
        }

        // No position reset is made for pager views, only the view bind.
        pagerView.bindViews();
        return pagerView;
    }

    private PageRootView bindDoubleBannerView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof DoubleBannerInfo)) {
            return null;
        }

        DoubleBannerInfo bannerData = (DoubleBannerInfo) item;
        List<DoubleBannerInfo> subBanners = bannerData.getSubBanners();
        DoubleBannerView bannerView = null;
        if (dataView instanceof DoubleBannerView) {
            bannerView = (DoubleBannerView) dataView;
            bannerView.setData(bannerData);
        } else {
            bannerView = new DoubleBannerView(getActivity(), listView, bannerData, pageContext, true) {
                @Override
                public long getKey() {
                    // The banner's key is the fixed topic id.
                    return ListPageController.this.getTopicId();
                }
            };
        }

        // Indicator and auto-scroll are on with two or more sub-banners, and off with one, none or
        // a null list.
        if (subBanners != null && subBanners.size() >= 2) {
            if (subBanners.size() >= 2) {
                bannerView.setIndicatorEnabled(true);
                bannerView.setAutoScrollEnabled(true);
            }
        } else {
            bannerView.setIndicatorEnabled(false);
            bannerView.setAutoScrollEnabled(false);
        }
        // Reset on every bind, so a reused banner starts again at position 0.
        bannerView.updatePosition(0);
        return bannerView;
    }

    private PageRootView bindSingleColumnView(AppBaseInfo2 item, PageRootView dataView) {
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner columnData = (SingleColumnsBanner) item;
        SingleColumnBannerView columnView = null;
        if (dataView instanceof SingleColumnBannerView) {
            columnView = (SingleColumnBannerView) dataView;
            columnView.bindAppInfo(columnData);
        } else {
            columnView = new SingleColumnBannerView(getActivity(), listView, columnData,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT),
                    true, false, pageContext) {
                @Override
                public long getItemId(int index) {
                    return ListPageController.this.getItemId(index);
                }
            };
        }

        columnView.bindViews();
        columnView.updatePosition(0);
        return columnView;
    }

    /**
     * 刷新页面所有内容
     */
    public void refreshPage() {
        // The steps run in order: banner, header card, then content. The header card resets its
        // position only when it has content, but refresh runs either way.
        if (listAdapter != null) {
            updateRecommend(recommendItems);
        }

        if (headerCard != null) {
            headerCard.setData(appData);
            if (headerCard.hasContent()) {
                headerCard.updatePosition(0);
            }
            headerCard.refresh();
        }
        updateContent(dataItem);
    }

    /**
     * 更新推荐信息显示
     *
     * @param recommendItems 推荐信息列表
     */
    private void updateRecommend(List<AppDownloadInfo> recommendItems) {
        if (recommendItems != null && recommendItems.size() > 0) {
            if (recommendView == null) {
                recommendView = listAdapter.createBannerView(recommendItems, 7);
                // Index 1 puts a late banner right after assistContainer, the same slot initViews
                // uses.
                rootLayout.addView(recommendView, 1);
                // syncIndicatorCount follows both creation and update, so the indicator matches
                // the new item count.
                listAdapter.syncIndicatorCount();
            } else {
                listAdapter.updateItems(recommendItems);
                listAdapter.syncIndicatorCount();
            }
            recommendView.setVisibility(View.VISIBLE);
        } else if (recommendView != null) {
            // The banner is hidden, not removed, so a later non-empty list can update and show it
            // again.
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新内容区域显示
     *
     * @param item 要显示的数据项
     */
    private void updateContent(AppBaseInfo2 item) {
        // Four outcomes: a null view with content present clears the area; a view with an empty
        // area is added; a view with content present replaces it only when it is not currentView,
        // because a reused holder's root is already attached; a null view with an empty area
        // changes nothing. onShow runs whenever a view ends up shown.
        PageRootView dataView = buildView(item);

        if (dataView == null && contentContainer.getChildCount() > 0) {
            currentView = null;
            contentContainer.removeAllViews();
        } else if (dataView != null && contentContainer.getChildCount() == 0) {
            currentView = dataView;
            dataView.onShow();
            contentContainer.addView(dataView.getRootView(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (dataView != null && contentContainer.getChildCount() > 0) {
            if (dataView != currentView) {
                contentContainer.removeAllViews();
                contentContainer.addView(dataView.getRootView(), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            currentView = dataView;
            dataView.onShow();
        }
    }

    /**
     * 页面刷新回调
     */
    @Override
    public void onRefresh() {
        // The header card's position is reset only when it has content.
        if (headerCard != null && headerCard.hasContent()) {
            headerCard.updatePosition(0);
            headerCard.refreshItems();
        }

        // The reset is skipped when asBindable returns null or the item has no data.
        BaseItem baseAdapterItem = AdapterItemFactory.asBindable(currentView);
        if (baseAdapterItem != null && baseAdapterItem.getData() != null) {
            baseAdapterItem.updatePosition(0);
        }
    }

    /**
     * Fixed stats ids for positions 0 to 4. Any other position, including negatives, returns 0.
     * For example getItemId(2) returns 55705607, and getBannerId returns the same id as position
     * 0.
     */
    public int getItemId(int position) {
        switch (position) {
            case 0: {
                return 55705605;
            }
            case 1: {
                return 55705606;
            }
            case 2: {
                return 55705607;
            }
            case 3: {
                return 55705608;
            }
            case 4: {
                return 55705609;
            }
        }
        return 0;
    }

    /**
     * Package name that every plugin call in this class targets.
     */
    public String getPluginPackage() {
        return "com.priravan.plugin.snareden";
    }

    /**
     * Returned as the column offset of both the header card and the record views.
     */
    public int getAssistViewId() {
        return 55705602;
    }

    public int getTopicId() {
        return 55705610;
    }

    public int getBannerId() {
        return 55705605;
    }

    /**
     * Forwards each stats id request to the controller, so carousel, flow and list views read the
     * same fixed id table.
     */
    class ItemIdSource implements MultiFlowBannerHolder.StatsProvider {
        private ItemIdSource() {
        }

        @Override
        public long getStatIdAt(int position) {
            return ListPageController.this.getItemId(position);
        }

        @Override
        public long getTopStatId() {
            return ListPageController.this.getTopicId();
        }

        @Override
        public long getBottomStatId() {
            return ListPageController.this.getBannerId();
        }
    }
}
