/*
 * Builds the header area of a list page from a small list of feed items: the first item becomes
 * one card view chosen by its version code and sub-fields, and an optional second `ItemList` item
 * becomes a banner card stacked below it. The constructor copies the items and builds the layout
 * once. `createHolder` asks `getViewType` for a view-type constant, builds the matching holder,
 * adds its view to the vertical root layout and registers it with the shared `AdapterHost`. Later,
 * `setItems` replaces the item list and rebinds the existing holders without rebuilding views.
 * Download, install and package callbacks all funnel into `notifyHoldersChanged`, which posts one
 * refresh `Runnable` per live holder.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Each holder field below is filled only when `createHolder` takes its branch, so at most a few of
 * them are non-null for one instance. Every refresh path therefore checks the holder, and usually
 * its paired data field, before touching it.
 */
public class MultiTypeCardHolder extends BaseItem<List<AppBaseInfo2>> implements Refreshable, AppManager.AppUpdateListener, AppManager.PackageChangeListener, DownloadCenter.DownloadListener2, DownloadCenter.AppStateListener {
    private AbsListView listView;
    private PageGroup listener;
    private LinearLayout rootLayout;
    private LinearLayout headerLayout;
    /**
     * Owned copy of the feed items. `addItems` appends to it, `updateItems` clears it, and the
     * `MIXED_BANNER_EX` card writes subscribe changes back into index 0.
     */
    protected List<AppBaseInfo2> items;
    /**
     * Shared by the `SINGLE_APP`, `APP_BANNER`, `APP_BANNER_EX` and `APP_LIST_EX2` branches.
     * `notifyHoldersChanged` reads its version code to decide which app holder to refresh.
     */
    private AppBanner appData;
    /**
     * Set only when exactly one item was supplied; `getFirstHolder` returns it.
     */
    private BaseItem firstHolder;
    private DetailTitleCell appHolder;

    /**
     * Shared by `TOP_APP_AND_BANNER` and the two `TOP_AND_BANNER` styles. Only the first of these
     * also fills `topAppHolder`; the styles fill `topCardHolder`.
     */
    private BannerGroupItem topAppData;
    private ItemViewWithIds topAppHolder;

    private RecommendInfo bannerHolder;
    private CardItemView carouselAdapterHolder;

    private AppTitleBanner carouselData;
    private ItemCard carouselHolderView;

    private ColorTitleBanner wideListData;
    private ListBannerCard wideListHolder;

    private TitledBanner dailyHolder;
    private TitledBannerCard rankHolder;

    private ItemList bannerData;
    private ItemCardHolder bannerCardHolder;

    private AppCardBanner titleData;
    private TitleCardHolder titleHolder;

    private BannerVideoInfo bannerVideoData;
    private BannerVideoHolder bannerVideoHolder;

    private AppListData videoData;
    private AppSectionView videoCardHolder;

    private AppWithNewsBanner articleData;
    private BannerItemView articleHolder;

    private InfoParser topicData;
    private PostItemView topicHolder;

    private MultiForumBanner videoListData;
    private MultiForumAppCard videoHolder;

    private ForumBanner tagData;
    private MultiForumBannerHolder tagHolder;

    private ActionBannerSimple reviewData;
    private ActionBannerHolder reviewHolder;

    /**
     * Reused by all four `PAGE_DETAIL_COMMENT` view types, which build the same `SceneCardSection`
     * kind.
     */
    private PageInfo feedData;
    private SceneCardSection feedHolder;

    private LaunchWebItem rankData;
    private DetailBannerCard detailBannerHolder;

    private DetailData gridData;
    private ScreenshotsBlock gridHolder;

    private AppItemView smallAppHolder;
    private AppBannerItemView wideAppHolder;
    private AppThreeColumnItemView wideAppListHolder;

    private SpecialBanner listData;
    private IconBannerItemView appListHolder;

    private AppStatusHolder carouselHolder;

    /**
     * Receives every holder created here, through `addItemFirst` for the first card and `addItem`
     * for the banner card.
     */
    private AdapterHost listManager;

    /**
     * Built by both `TOP_AND_BANNER_STYLE2` and `TOP_AND_BANNER_STYLE3`; `refreshTopAppCard`
     * rebinds it whichever style created it.
     */
    private DetailMoreCard topCardHolder;

    /**
     * `listener` may be null; each use of it below is guarded.
     */
    public MultiTypeCardHolder(MarketBaseActivity activity, AbsListView list, PageGroup fragment, List<AppBaseInfo2> infos, AdapterHost lman) {
        super(activity, infos);
        listener = fragment;
        listManager = lman;
        items = new ArrayList<>();
        listView = list;
        // Must run before `buildLayout`, which reads `items` to decide which holders to build.
        // `listView` and `listManager` are also assigned first because the holders are built with
        // them.
        addItems(infos);
        buildLayout();
    }

    /**
     * Supplies the base time for the `TOP_AND_BANNER` style cards through their `getBaseTime`
     * override.
     */
    public long getStartTime() {
        return 0;
    }

    public void onResume() {

    }

    @Override
    public void onScrollSettled(int position) {

    }

    /**
     * View-type ids returned by `getViewType` and dispatched in `createHolder`. All 28 values are
     * distinct, so each id selects exactly one branch. `SINGLE_APP` also covers a null item.
     */
    static final int SINGLE_APP = 2;
    static final int TOP_APP_AND_BANNER = 1;
    static final int TOP_AND_BANNER_STYLE2 = 16;
    static final int TOP_AND_BANNER_STYLE3 = 17;

    static final int APP_LIST = 18;
    static final int CAROUSEL_BANNER = 3;
    static final int MIXED_BANNER_EX = 4;
    static final int COLOR_TITLE_BANNER_EX = 5;
    static final int TITLE_BANNER_EX = 6;
    static final int ICON_BANNER_EX = 8;
    static final int APP_LIST3_EX = 7;
    static final int APP_BANNER = 9;
    static final int APP_BANNER_EX = 10;
    static final int APP_LIST_EX2 = 11;
    static final int APP_LIST_EX = 12;
    static final int APP_CONTENT = 13;
    static final int VIDEO_BANNER = 14;
    static final int APP_LIST3_POST = 15;
    static final int TOPIC_POST = 20;
    static final int FORUM_BANNER = 21;
    static final int FORUM_APP_LIST = 19;
    static final int REVIEW_POST = 22;
    static final int PAGE_DETAIL_COMMENT = 23;
    static final int PAGE_DETAIL_COMMENT2 = 24;
    static final int PAGE_DETAIL_COMMENT3 = 25;
    static final int PAGE_DETAIL_COMMENT4 = 26;
    static final int DETAIL_BANNER_1 = 27;
    static final int DETAIL_GRID_2 = 28;

    /**
     * The root is vertical. An empty `headerLayout` goes in first, then the first item's card,
     * then the optional banner card, so views stack in that order. With zero items, or more than
     * two, only the empty header is added.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new LinearLayout(activity);

        rootLayout.addView(headerLayout);
        // Only a real `ListView` exposes header dividers; any other `AbsListView` skips this step.
        if (listView instanceof ListView) {
            ((ListView) listView).setHeaderDividersEnabled(false);
        }
        int size = items.size();
        if (size > 0) {
            // The `instanceof` chain only filters. Every listed type calls `createHolder` with the
            // same item, and `getViewType` then picks the card from the version code. An item of
            // an unlisted type gets no holder, and `firstHolder` stays null.
            if (size == 1) {
                AppBaseInfo2 first = items.get(0);
                // A null first item still gets a card: `createHolder` maps null to `SINGLE_APP`,
                // which builds a `DetailTitleCell` from whatever `appData` holds, initially null.
                if (first == null) {
                    firstHolder = createHolder(null);
                } else if (first instanceof AppBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof MixedBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof TitledBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof AppCardBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof AppDetailItem) {
                    firstHolder = createHolder(first);
                } else if (first instanceof AppListData) {
                    firstHolder = createHolder(first);
                } else if (first instanceof BannerVideoInfo) {
                    firstHolder = createHolder(first);
                } else if (first instanceof SpecialBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof BannerGroupItem) {
                    firstHolder = createHolder(first);
                } else if (first instanceof AppWithNewsBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof ForumBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof MultiForumBanner) {
                    firstHolder = createHolder(first);
                } else if (first instanceof FollowItem) {
                    firstHolder = createHolder(first);
                } else if (first instanceof ActionBannerSimple) {
                    firstHolder = createHolder(first);
                } else if (first instanceof PageInfo) {
                    firstHolder = createHolder(first);
                }
            } else if (size == 2) {
                AppBaseInfo2 first = items.get(0);
                if (first == null) {
                    createHolder(null);
                } else if (first instanceof AppBanner) {
                    createHolder(first);
                } else if (first instanceof MixedBanner) {
                    createHolder(first);
                } else if (first instanceof TitledBanner) {
                    createHolder(first);
                } else if (first instanceof AppCardBanner) {
                    createHolder(first);
                } else if (first instanceof AppDetailItem) {
                    createHolder(first);
                } else if (first instanceof AppListData) {
                    createHolder(first);
                } else if (first instanceof BannerVideoInfo) {
                    createHolder(first);
                } else if (first instanceof SpecialBanner) {
                    createHolder(first);
                } else if (first instanceof BannerGroupItem) {
                    createHolder(first);
                } else if (first instanceof AppWithNewsBanner) {
                    createHolder(first);
                } else if (first instanceof ForumBanner) {
                    createHolder(first);
                } else if (first instanceof MultiForumBanner) {
                    createHolder(first);
                } else if (first instanceof FollowItem) {
                    createHolder(first);
                } else if (first instanceof ActionBannerSimple) {
                    createHolder(first);
                } else if (first instanceof PageInfo) {
                    createHolder(first);
                }
                // The second slot is only used when it is null or an `ItemList`; any other type
                // adds nothing below the first card.
                AppBaseInfo2 second = items.get(1);
                if (second == null) {
                    bindBannerCard(null);
                } else if (second instanceof ItemList) {
                    bindBannerCard(second);
                }
            }
        }
    }

    /**
     * Null unless exactly one item was passed and it produced a holder.
     */
    public BaseItem<?> getFirstHolder() {
        return firstHolder;
    }

    /**
     * The cast fails with `ClassCastException` for a non-null item that is not an `ItemList`. A
     * null item is accepted and passed through as null data.
     */
    protected void bindBannerCard(AppBaseInfo2 item) {
        bannerData = (ItemList) item;

        // The column offset comes from `getHeaderCount`, which returns 0 here. A subclass can
        // override it to shift the card's columns.
        bannerCardHolder = new ItemCardHolder(activity, rootLayout, bannerData, listManager, true, true) {
            @Override
            public int getColumnOffset() {
                return getHeaderCount();
            }
        };
        // Added after the first card's view, so the banner card sits below it in the root layout.
        rootLayout.addView(bannerCardHolder.getRootView());
        bannerCardHolder.updatePosition(0);
        bannerCardHolder.refresh();
        // Uses `addItem` rather than `addItemFirst`, so this card is registered after the first
        // card, matching its place in the layout.
        listManager.addItem(bannerCardHolder);
    }

    /**
     * Returns the built holder, or null when the type is -1 or the item's class does not match the
     * cast the branch expects. Most branches follow the same order: add the view to `rootLayout`,
     * register with `listManager`, set position 0, then bind or refresh.
     */
    protected BaseItem createHolder(AppBaseInfo2 item) {
        BaseItem baseCardView = null;
        int type = -1;
        // Version codes are read only from non-null items, so null is mapped here before
        // `getViewType` would call `getVersionCode` on it.
        if (item == null) {
            type = SINGLE_APP;
        } else {
            type = getViewType(item);
        }
        Logger2.e("getholder createFirstHolder type " + type);
        // Unlike the other branches, this one builds the holder even when `item` is not a
        // `BannerGroupItem`. It then uses the `topAppData` left over from earlier, which may be
        // null.
        if (type == TOP_APP_AND_BANNER) {
            if (item instanceof BannerGroupItem) {
                topAppData = (BannerGroupItem) item;
            }
            topAppHolder = new ItemViewWithIds(activity, topAppData, listManager, true, null);
            rootLayout.addView(topAppHolder.getRootLayout());
            // `addItemFirst` registers the card ahead of any other item in the host, in line with
            // its position 0.
            listManager.addItemFirst(topAppHolder);
            topAppHolder.updatePosition(0);
            topAppHolder.bindData();
            topAppHolder.onShow();
            // Registers the card's root view with the page group through
            // `addPagerTouchInterceptor`, so the page group is aware of touches on this card.
            if (listener != null) {
                listener.addPagerTouchInterceptor(topAppHolder.getRootLayout());
            }
            baseCardView = topAppHolder;
        } else if (type == SINGLE_APP) {
            if (item instanceof AppBanner) {
                appData = (AppBanner) item;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (0, 0);
            // Item ids are routed through `getItemCountAt`, which a subclass can override. Here it
            // yields 0 for every position.
            appHolder = new DetailTitleCell(activity, listView, appData, lp, true, true, listManager) {
                @Override
                public long getItemId(int pos) {
                    return getItemCountAt(pos);
                }
            };
            rootLayout.addView(appHolder.getRootView());
            appHolder.bindClickListener();
            listManager.addItemFirst(appHolder);
            appHolder.updatePosition(0);
            appHolder.refreshLayout();
            baseCardView = appHolder;
        } else if (type == CAROUSEL_BANNER) {
            if (item instanceof RecommendInfo) {
                bannerHolder = (RecommendInfo) item;
                carouselAdapterHolder = new CardItemView(getActivity6(), listView, true, true, listManager, bannerHolder) {
                    @Override
                    public long getRowId(int pos) {
                        return getItemCountAt(pos);
                    }
                };
                rootLayout.addView(carouselAdapterHolder.getRootView());
                carouselAdapterHolder.bindClickAction(bannerHolder);
                listManager.addItemFirst(carouselAdapterHolder);
                carouselAdapterHolder.updatePosition(0);
                carouselAdapterHolder.bindViewData();
                baseCardView = carouselAdapterHolder;
            }
        } else if (type == APP_BANNER) {
            if (item instanceof AppBanner) {
                appData = (AppBanner) item;
                smallAppHolder = new AppItemView(getActivity6(), listView, appData, false, false, listManager) {
                    @Override
                    public long getItemId(int pos) {
                        return getItemCountAt(pos);
                    }
                };
                rootLayout.addView(smallAppHolder.getRootView());
                smallAppHolder.onShow();
                smallAppHolder.bindItem(appData);
                listManager.addItemFirst(smallAppHolder);
                smallAppHolder.updatePosition(0);
                baseCardView = smallAppHolder;
            }
        } else if (type == MIXED_BANNER_EX) {
            if (item instanceof AppTitleBanner) {
                carouselData = (AppTitleBanner) item;
                carouselHolderView = new ItemCard(getActivity6(), listView, listManager, carouselData, true, true) {

                    @Override
                    public long getItemId(int pos) {
                        return getItemCountAt(pos);
                    }

                    // Called by the card with updated details. It copies the subscribe count,
                    // state and state text into the `AppTitleBanner` at index 0, so the stored
                    // list matches what the card shows. It runs only while index 0 is still an
                    // `AppTitleBanner`.
                    @Override
                    protected void onInfoChanged(AppDetailItem data) {
                        AppBaseInfo2 first = items.get(0);
                        if (first instanceof AppTitleBanner) {
                            AppTitleBanner titleBanner = (AppTitleBanner) first;
                            titleBanner.setNum(data.getSubscribeNum());
                            titleBanner.setState(data.getSubscribeState());
                            titleBanner.setStateText(data.getSubscribeStateText());
                            items.set(0, titleBanner);
                        }
                    }
                };
                rootLayout.addView(carouselHolderView.getRootView());
                listManager.addItemFirst(carouselHolderView);
                carouselHolderView.updatePosition(0);
                carouselHolderView.initLayout();
                // The first `refreshLayout` is posted through `post2` rather than called directly,
                // so it runs after `initLayout` has returned.
                getActivity6().post2(new Runnable() {
                    @Override
                    public void run() {
                        carouselHolderView.refreshLayout();
                    }
                });
                baseCardView = carouselHolderView;
            }
        } else if (type == COLOR_TITLE_BANNER_EX) {
            if (item instanceof ColorTitleBanner) {
                wideListData = (ColorTitleBanner) item;
                wideListHolder = new ListBannerCard(getActivity6(), listView, wideListData, true, true, listManager) {
                    @Override
                    public long getItemId(int pos) {
                        return getItemCountAt(pos);
                    }
                };
                rootLayout.addView(wideListHolder.getRootView());
                wideListHolder.setClickListener();
                listManager.addItemFirst(wideListHolder);
                wideListHolder.updatePosition(0);
                wideListHolder.onShow();
                baseCardView = wideListHolder;
            }
        } else if (type == TITLE_BANNER_EX) {
            if (item instanceof TitledBanner) {
                dailyHolder = (TitledBanner) item;
                rankHolder = new TitledBannerCard(getActivity6(), listView, listManager, dailyHolder, true, true) {
                    @Override
                    public long itemIdAt(int pos) {
                        return getItemCountAt(pos);
                    }
                };
                rootLayout.addView(rankHolder.getRootView());
                rankHolder.attachClickListener();
                listManager.addItemFirst(rankHolder);
                rankHolder.updatePosition(0);
                rankHolder.bindData();
                baseCardView = rankHolder;
            }
        } else if (type == APP_LIST3_EX || type == ICON_BANNER_EX) {
            if (item instanceof AppCardBanner) {
                titleData = (AppCardBanner) item;
                titleHolder = GridRecommendAdapter.bindCarouselCard(activity, listView, null, item, null, 0, null);
                rootLayout.addView(titleHolder.getRootLayout());
                baseCardView = titleHolder;
            }
        } else if (type == APP_LIST_EX) {
            if (item instanceof AppDetailItem) {
                AppDetailItem detailItem = (AppDetailItem) item;
                carouselHolder = new AppStatusHolder(getActivity6(), listManager, detailItem);
                rootLayout.addView(carouselHolder.getRootView());
                carouselHolder.onShow();
                listManager.addItemFirst(carouselHolder);
                carouselHolder.updatePosition(0);
                carouselHolder.refreshContent();
                baseCardView = carouselHolder;
            }
        } else if (type == APP_CONTENT) {
            if (item instanceof AppListData) {
                videoData = (AppListData) item;
                videoCardHolder = new AppSectionView(getActivity6(), listView, listManager, videoData, false, true) {
                };
                videoCardHolder.setDividerVisible(true);
                rootLayout.addView(videoCardHolder.getRootView());
                listManager.addItemFirst(videoCardHolder);
                videoCardHolder.updatePosition(0);
                baseCardView = videoCardHolder;
            }
        } else if (type == VIDEO_BANNER) {
            if (item instanceof BannerVideoInfo) {
                bannerVideoData = (BannerVideoInfo) item;
                bannerVideoHolder = new BannerVideoHolder(getActivity6(), listView, listManager, bannerVideoData, false, true);
                rootLayout.addView(bannerVideoHolder.getRootView());
                listManager.addItemFirst(bannerVideoHolder);
                if (listener != null) {
                    bannerVideoHolder.setPlayerCallback(listener);
                }
                bannerVideoHolder.updatePosition(0);
                bannerVideoHolder.refreshItem();
                bannerVideoHolder.setHeaderVisible(true);
                baseCardView = bannerVideoHolder;
            }
        } else if (type == APP_LIST3_POST) {
            if (item instanceof SpecialBanner) {
                listData = (SpecialBanner) item;
                appListHolder = new IconBannerItemView(activity, listView, listData, false, false, listManager);
                rootLayout.addView(appListHolder.getRootView());
                listManager.addItemFirst(appListHolder);
                appListHolder.updatePosition(0);
                appListHolder.onShow();
                baseCardView = appListHolder;
            }
        } else if (type == DETAIL_GRID_2) {
            if (item instanceof DetailData) {
                gridData = (DetailData) item;
                gridHolder = new ScreenshotsBlock(getActivity6(),
                        gridData, listManager, false, gridData.isFlagged());
                rootLayout.addView(gridHolder.getRootView());
                listManager.addItemFirst(gridHolder);
                gridHolder.updatePosition(0);
                gridHolder.refresh();
                baseCardView = gridHolder;
            }
        } else if (type == DETAIL_BANNER_1) {
            if (item instanceof LaunchWebItem) {
                rankData = (LaunchWebItem) item;
                detailBannerHolder = new DetailBannerCard(getActivity6(),
                        rankData, listManager, false, rankData.isFlagged());
                rootLayout.addView(detailBannerHolder.getRootView());
                listManager.addItemFirst(detailBannerHolder);
                detailBannerHolder.updatePosition(0);
                detailBannerHolder.refresh();
                baseCardView = detailBannerHolder;
            }
        } else if (type == REVIEW_POST) {
            if (item instanceof ActionBannerSimple) {
                reviewData = (ActionBannerSimple) item;
                reviewHolder = new ActionBannerHolder(getActivity6(), reviewData, listManager, false);
                rootLayout.addView(reviewHolder.getRootView());
                listManager.addItemFirst(reviewHolder);
                reviewHolder.updatePosition(0);
                reviewHolder.getKey();
                baseCardView = reviewHolder;
            }
        } else if (type == PAGE_DETAIL_COMMENT3 || type == PAGE_DETAIL_COMMENT4) {
            if (item instanceof PageInfo) {
                feedData = (PageInfo) item;
                feedHolder = new SceneCardSection(getActivity6(), feedData, listManager);
                rootLayout.addView(feedHolder.getRootView());
                listManager.addItemFirst(feedHolder);
                feedHolder.updatePosition(0);
                feedHolder.refreshData();
                baseCardView = feedHolder;
            }
        } else if (type == PAGE_DETAIL_COMMENT || type == PAGE_DETAIL_COMMENT2) {
            if (item instanceof PageInfo) {
                feedData = (PageInfo) item;
                feedHolder = new SceneCardSection(getActivity6(), feedData, listManager);
                rootLayout.addView(feedHolder.getRootView());
                listManager.addItemFirst(feedHolder);
                feedHolder.updatePosition(0);
                feedHolder.refreshData();
                if (listener != null) {
                    listener.addPagerTouchInterceptor(feedHolder.getRootView());
                }
                baseCardView = feedHolder;
            }
        } else if (type == FORUM_BANNER) {
            if (item instanceof ForumBanner) {
                tagData = (ForumBanner) item;
                tagHolder = new MultiForumBannerHolder(getActivity6(), tagData, listManager, true);
                rootLayout.addView(tagHolder.getRootView());
                listManager.addItemFirst(tagHolder);
                tagHolder.updatePosition(0);
                tagHolder.setDividerVisible(true);
                tagHolder.refreshApps();
                if (listener != null) {
                    listener.addPagerTouchInterceptor(tagHolder.getRootView());
                }
                baseCardView = tagHolder;
            }
        } else if (type == FORUM_APP_LIST) {
            if (item instanceof MultiForumBanner) {
                videoListData = (MultiForumBanner) item;
                videoHolder = new MultiForumAppCard(getActivity6(), videoListData, listManager, true);
                rootLayout.addView(videoHolder.getRootView());
                listManager.addItemFirst(videoHolder);
                videoHolder.updatePosition(0);
                videoHolder.setTopDividerVisible(true);
                videoHolder.refreshData();
                if (listener != null) {
                    listener.addPagerTouchInterceptor(videoHolder.getRootView());
                }
                baseCardView = videoHolder;
            }
        } else if (type == TOPIC_POST) {
            if (item instanceof InfoParser) {
                topicData = (InfoParser) item;
                topicHolder = new PostItemView(getActivity6(), topicData, listManager, false, true);
                rootLayout.addView(topicHolder.getRootView());
                listManager.addItemFirst(topicHolder);
                topicHolder.updatePosition(0);
                topicHolder.refreshView();
                baseCardView = topicHolder;
            }
        } else if (type == APP_LIST) {
            if (item instanceof AppWithNewsBanner) {
                articleData = (AppWithNewsBanner) item;
                articleHolder = new BannerItemView(getActivity6(), listManager, articleData, true);
                rootLayout.addView(articleHolder.getRootView());
                listManager.addItemFirst(articleHolder);
                articleHolder.updatePosition(0);
                articleHolder.initViews();
                baseCardView = articleHolder;
            }
        } else if (type == APP_BANNER_EX) {
            if (item instanceof AppBanner) {
                appData = (AppBanner) item;
                wideAppHolder = new AppBannerItemView(getActivity6(), listView, appData, false, false, listManager) {
                    @Override
                    public long getItemId(int pos) {
                        return getItemCountAt(pos);
                    }
                };
                rootLayout.addView(wideAppHolder.getRootView());
                wideAppHolder.onShow();
                wideAppHolder.bindItem(appData);
                listManager.addItemFirst(wideAppHolder);
                wideAppHolder.updatePosition(0);
                baseCardView = wideAppHolder;
            }
        } else if (type == TOP_AND_BANNER_STYLE2) {
            if (item instanceof BannerGroupItem) {
                topAppData = (BannerGroupItem) item;
                topCardHolder = new DetailMoreCard(activity, topAppData, listManager, true, null) {
                    @Override
                    public long getItemIdAt(int pos) {
                        return getItemCountAt(pos);
                    }

                    @Override
                    public long getFirstItemId() {
                        return getItemCountAt(0);
                    }

                    @Override
                    public long getBaseTime() {
                        return getStartTime();
                    }
                };
                rootLayout.addView(topCardHolder.getRootLayout());
                listManager.addItemFirst(topCardHolder);
                topCardHolder.updatePosition(0);
                topCardHolder.bindData();
                topCardHolder.onShow();
                if (listener != null) {
                    listener.addPagerTouchInterceptor(topCardHolder.getRootLayout());
                }
                baseCardView = topCardHolder;
            }
        } else if (type == APP_LIST_EX2) {
            if (item instanceof AppBanner) {
                appData = (AppBanner) item;
                wideAppListHolder = new AppThreeColumnItemView(getActivity6(), listView, appData, false, false, listManager) {
                    @Override
                    public long getItemId(int pos) {
                        return getItemCountAt(pos);
                    }
                };
                rootLayout.addView(wideAppListHolder.getRootView());
                wideAppListHolder.onShow();
                wideAppListHolder.bindItem(appData);
                listManager.addItemFirst(wideAppListHolder);
                wideAppListHolder.updatePosition(0);
                baseCardView = wideAppListHolder;
            }
        } else if (type == TOP_AND_BANNER_STYLE3) {
            if (item instanceof BannerGroupItem) {
                topAppData = (BannerGroupItem) item;
                topCardHolder = new DetailMoreCard(activity, topAppData, listManager, true, null) {
                    @Override
                    public long getItemIdAt(int pos) {
                        return getItemCountAt(pos);
                    }

                    @Override
                    public long getFirstItemId() {
                        return getItemCountAt(0);
                    }

                    @Override
                    public long getBaseTime() {
                        return getStartTime();
                    }
                };
                rootLayout.addView(topCardHolder.getRootLayout());
                listManager.addItemFirst(topCardHolder);
                topCardHolder.updatePosition(0);
                topCardHolder.bindData();
                topCardHolder.onShow();
                if (listener != null) {
                    listener.addPagerTouchInterceptor(topCardHolder.getRootLayout());
                }
                baseCardView = topCardHolder;
            }
        }
        return baseCardView;
    }

    /**
     * Maps an item's version code to a view-type id, and returns -1 for unknown codes. `item` must
     * be non-null. Several codes cast to a specific class, so an item of the wrong class throws
     * `ClassCastException`. For example, version 8 on a non-`BannerGroupItem` throws.
     */
    public int getViewType(AppBaseInfo2 item) {
        int type = -1;
        int ver = item.getVersionCode();
        switch (ver) {
            case 8:
            case 9:
                // For example, version 9 with `selectedIndex` 1 gives `TOP_AND_BANNER_STYLE2`
                // (16). Any index other than 0 to 2 leaves -1, so `createHolder` builds nothing.
                BannerGroupItem bg = (BannerGroupItem) item;
                if (bg.getSelectedIndex() == 0) {
                    type = TOP_APP_AND_BANNER;
                } else if (bg.getSelectedIndex() == 1) {
                    type = TOP_AND_BANNER_STYLE2;
                } else if (bg.getSelectedIndex() == 2) {
                    type = TOP_AND_BANNER_STYLE3;
                }
                break;
            case 21:
                type = CAROUSEL_BANNER;
                break;
            case 22:
                type = MIXED_BANNER_EX;
                break;
            case 23:
                type = COLOR_TITLE_BANNER_EX;
                break;
            case 25:
                type = TITLE_BANNER_EX;
                break;
            case 27:
                type = APP_LIST3_EX;
                break;
            case 28:
                type = ICON_BANNER_EX;
                break;
            // Review count 1 gives `APP_BANNER` (9), and any other count gives `APP_BANNER_EX`
            // (10).
            case 26:
                AppBanner ap = (AppBanner) item;
                if (ap.getReviewCount() == 1) {
                    type = APP_BANNER;
                } else {
                    type = APP_BANNER_EX;
                }
                break;
            case 44:
                type = TOPIC_POST;
                break;
            case 2:
            case 1:
                type = SINGLE_APP;
                break;
            case 35:
                type = APP_LIST;
                break;
            // For example, a `PageInfo` with one item and `hasMore` true gives
            // `PAGE_DETAIL_COMMENT3` (25). With three items and `hasMore` false, it gives
            // `PAGE_DETAIL_COMMENT` (23).
            case 41:
                PageInfo pageInfo = (PageInfo) item;
                if (pageInfo.getItems().size() == 1) {
                    if (pageInfo.hasMore()) {
                        type = PAGE_DETAIL_COMMENT3;
                    } else {
                        type = PAGE_DETAIL_COMMENT4;
                    }
                } else {
                    if (pageInfo.hasMore()) {
                        type = PAGE_DETAIL_COMMENT2;
                    } else {
                        type = PAGE_DETAIL_COMMENT;
                    }
                }
                break;
            case 29:
                type = APP_LIST_EX2;
                break;
            case 30:
                type = APP_LIST_EX;
                break;
            case 31:
                type = APP_CONTENT;
                break;
            case 32:
                type = VIDEO_BANNER;
                break;
            case 33:
                type = APP_LIST3_POST;
                break;
            case 46:
                type = FORUM_APP_LIST;
                break;
            case 38:
                type = DETAIL_BANNER_1;
                break;
            case 45:
                type = FORUM_BANNER;
                break;
            case 39:
                type = DETAIL_GRID_2;
                break;
            default:
                break;
        }
        return type;
    }

    public LinearLayout getContentLayout() {
        return rootLayout;
    }

    /**
     * Returns 0 whatever was added; callers do not use the count. A null list adds nothing.
     */
    protected int addItems(List<? extends AppBaseInfo2> oriAdd) {
        if (oriAdd == null) {
            return 0;
        }

        // Iterating a copy means that passing `items` itself, which `updateItems` does when its
        // argument is the same list, does not modify the list being iterated. Iterating it
        // directly while adding would throw `ConcurrentModificationException`.
        List<AppBaseInfo2> copy = new ArrayList<AppBaseInfo2>(oriAdd);
        for (AppBaseInfo2 item : copy) {
            items.add(item);
        }

        return 0;
    }

    /**
     * When the current thread id from `Process.myTid()` equals the activity's recorded thread id,
     * the update runs immediately. Otherwise it is wrapped in a `Runnable` and handed to `post2`,
     * so the caller returns before the update.
     */
    public final void setItems(final List<AppBaseInfo2> all) {
        if (activity.getThreadId() == android.os.Process.myTid()) {
            updateItems(all);
        } else {
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    updateItems(all);
                }
            });
        }
    }

    /**
     * Replaces the stored items and rebinds the existing holders; no views are created or removed.
     */
    private void updateItems(List<AppBaseInfo2> all) {
        // Compares by identity. When the caller passes the stored list itself, it is not cleared,
        // because clearing would also empty the source that `addItems` reads from.
        if (items != all) {
            items.clear();
        }
        addItems(all);
        refreshHolders();
    }

    /**
     * Each item is sent to the refresh method for the first type its `instanceof` chain matches,
     * so the order of the checks decides which method runs. Types with no matching branch are
     * ignored.
     */
    private void refreshHolders() {
        for (AppBaseInfo2 item : items) {
            if (item instanceof AppCardBanner) {
                refreshTitleCard(item);
            } else if (item instanceof AppBanner) {
                // Version 26 uses the same review-count test as `getViewType`, so the data reaches
                // the holder that was built for it. Code 29 goes to the three-column view, and any
                // other code goes to `appHolder`.
                if (item.getVersionCode() == 26) {
                    AppBanner banner = (AppBanner) item;
                    if (banner.getReviewCount() == 1) {
                        //refresh small banner view
                        AdapterItemFactory.bindItem(item, smallAppHolder);
                    } else {
                        //refresh wide view
                        AdapterItemFactory.bindItem(item, wideAppHolder);
                    }
                } else if (item.getVersionCode() == 29) {
                    //refresh 3 column view
                    AdapterItemFactory.bindItem(item, wideAppListHolder);
                } else {
                    AdapterItemFactory.bindItem(item, appHolder);
                }
            } else if (item instanceof ItemList) {
                refreshBannerCard(item);
            } else if (item instanceof MixedBanner) {
                refreshCarouselCard(item);
            } else if (item instanceof TitledBanner) {
                refreshDailyCard(item);
            } else if (item instanceof AppListData) {
                refreshVideoCard(item);
            } else if (item instanceof BannerVideoInfo) {
                refreshBannerVideo(item);
            } else if (item instanceof BannerGroupItem) {
                refreshTopAppCard(item);
            } else if (item instanceof AppWithNewsBanner) {
                refreshArticleCard(item);
            } else if (item instanceof ForumBanner) {
                refreshTagCard(item);
            } else if (item instanceof MultiForumBanner) {
                refreshVideoListCard(item);
            } else if (item instanceof InfoParser) {
                refreshTopicCard(item);
            } else if (item instanceof ActionBannerSimple) {
                refreshReviewCard(item);
            } else if (item instanceof PageInfo) {
                refreshFeedCard(item);
            } else if (item instanceof LaunchWebItem) {
                refreshRankCard(item);
            } else if (item instanceof DetailData) {
                refreshGridCard(item);
            }
        }

    }

    /**
     * Rebinds only `topCardHolder`, from the `TOP_AND_BANNER` styles. A card built by
     * `TOP_APP_AND_BANNER` is not rebound here.
     */
    private void refreshTopAppCard(AppBaseInfo2 item) {
        if (topCardHolder != null) {
            BannerGroupItem groupItem = (BannerGroupItem) item;
            topCardHolder.setData(groupItem);
            topCardHolder.updatePosition(0);
            topCardHolder.bindData();
        }
    }

    /**
     * Each refresh method below repeats the order used when the card was created: set data, set
     * position 0, then rebind. Nothing happens when the holder was never built.
     */
    private void refreshVideoCard(AppBaseInfo2 item) {
        if (videoCardHolder != null) {
            AppListData data = (AppListData) item;
            videoCardHolder.setData(data);
            videoCardHolder.updatePosition(0);
            videoCardHolder.setDividerVisible(true);
            videoCardHolder.refresh();
        }
    }

    /**
     * The header is shown again after `refreshItem`, as in the creation branch.
     */
    private void refreshBannerVideo(AppBaseInfo2 item) {
        if (bannerVideoHolder != null) {
            BannerVideoInfo info = (BannerVideoInfo) item;
            bannerVideoHolder.bindBanner(info);
            bannerVideoHolder.updatePosition(0);
            bannerVideoHolder.refreshItem();
            bannerVideoHolder.setHeaderVisible(true);
        }
    }

    private void refreshArticleCard(AppBaseInfo2 item) {
        if (articleHolder != null) {
            AppWithNewsBanner banner = (AppWithNewsBanner) item;
            articleHolder.setData(banner);
            articleHolder.updatePosition(0);
            articleHolder.initViews();
        }
    }

    private void refreshTopicCard(AppBaseInfo2 item) {
        if (topicHolder != null) {
            InfoParser parser = (InfoParser) item;
            topicHolder.setData(parser);
            topicHolder.updatePosition(0);
            topicHolder.refreshView();
        }
    }

    private void refreshVideoListCard(AppBaseInfo2 item) {
        if (videoHolder != null) {
            MultiForumBanner banner = (MultiForumBanner) item;
            videoHolder.setData(banner);
            videoHolder.updatePosition(0);
            videoHolder.setTopDividerVisible(true);
            videoHolder.refreshData();
        }
    }

    private void refreshTagCard(AppBaseInfo2 item) {
        if (tagHolder != null) {
            ForumBanner banner = (ForumBanner) item;
            tagHolder.setData(banner);
            tagHolder.updatePosition(0);
            tagHolder.setDividerVisible(true);
            tagHolder.refreshApps();
        }
    }

    private void refreshReviewCard(AppBaseInfo2 item) {
        if (reviewHolder != null) {
            ActionBannerSimple banner = (ActionBannerSimple) item;
            reviewHolder.setData(banner);
            reviewHolder.updatePosition(0);
            reviewHolder.getKey();
        }
    }

    private void refreshFeedCard(AppBaseInfo2 item) {
        if (feedHolder != null) {
            PageInfo pageInfo = (PageInfo) item;
            feedHolder.setData(pageInfo);
            feedHolder.updatePosition(0);
            feedHolder.refreshData();
        }
    }

    private void refreshRankCard(AppBaseInfo2 item) {
        if (detailBannerHolder != null) {
            LaunchWebItem webItem = (LaunchWebItem) item;
            detailBannerHolder.setData(webItem);
            detailBannerHolder.updatePosition(0);
            detailBannerHolder.refresh();
        }
    }

    private void refreshGridCard(AppBaseInfo2 item) {
        if (gridHolder != null) {
            DetailData detail = (DetailData) item;
            gridHolder.setData(detail);
            gridHolder.updatePosition(0);
            gridHolder.refresh();
        }
    }

    private void refreshDailyCard(AppBaseInfo2 item) {
        if (rankHolder != null) {
            TitledBanner banner = (TitledBanner) item;
            rankHolder.setData(banner);
            rankHolder.updatePosition(0);
            rankHolder.bindData();
        }
    }

    /**
     * Rebinds the second-slot `ItemList` card in place.
     */
    private void refreshBannerCard(AppBaseInfo2 item) {
        if (bannerCardHolder != null) {
            ItemList itemList = (ItemList) item;
            bannerCardHolder.setData(itemList);
            bannerCardHolder.updatePosition(0);
            bannerCardHolder.refresh();
        }
    }

    /**
     * The mold decides the subclass: 4 is cast to `ColorTitleBanner`, 5 to `AppTitleBanner`, and
     * any other value to `RecommendInfo`. A mismatched mold and class throws `ClassCastException`,
     * but only when the matching holder exists.
     */
    private void refreshCarouselCard(AppBaseInfo2 item) {
        MixedBanner mixedBanner = (MixedBanner) item;
        if (mixedBanner.getMold() == 4) {
            if (wideListHolder != null) {
                ColorTitleBanner colorBanner = (ColorTitleBanner) mixedBanner;
                wideListHolder.setData(colorBanner);
                wideListHolder.updatePosition(0);
                wideListHolder.onShow();
            }
        } else if (mixedBanner.getMold() == 5) {
            if (carouselHolderView != null) {
                AppTitleBanner titleBanner = (AppTitleBanner) mixedBanner;
                // The title card takes the converted form from `AppTitleBanner.toPlanBanner`
                // rather than the banner itself.
                carouselHolderView.bindBanner(AppTitleBanner.toPlanBanner(titleBanner));
                carouselHolderView.updatePosition(0);
                carouselHolderView.onShow();
            }
        } else {
            if (carouselAdapterHolder != null) {
                RecommendInfo recommendInfo = (RecommendInfo) mixedBanner;
                carouselAdapterHolder.bindData(recommendInfo);
                carouselAdapterHolder.updatePosition(0);
                carouselAdapterHolder.onShow();
            }
        }
    }

    /**
     * Unlike the other refresh methods, this one calls `refreshData` before setting position 0 and
     * then calls `bindData`.
     */
    private void refreshTitleCard(AppBaseInfo2 item) {
        if (titleHolder != null) {
            AppCardBanner cardBanner = (AppCardBanner) item;
            titleHolder.setData(cardBanner);
            titleHolder.refreshData();
            titleHolder.updatePosition(0);
            titleHolder.bindData();
        }
    }

    /**
     * Calls `clearItems` on the banner card, if it exists, without touching the stored `items`.
     */
    public void refreshBanner() {
        if (bannerCardHolder != null) {
            bannerCardHolder.clearItems();
        }
    }

    /**
     * The download and install callbacks below carry ids, sizes or URLs but do not use them. Each
     * one triggers a refresh of every live holder.
     */
    @Override
    public void onTaskStarted(long ds) {
        notifyHoldersChanged();
    }

    /**
     * A removal only triggers a refresh when `success` is false.
     */
    @Override
    public void onRemovedWithFlag(long ds, boolean success) {
        if (!success) {
            notifyHoldersChanged();
        }
    }

    @Override
    public void onTaskStopped(long ds) {
        notifyHoldersChanged();
    }

    @Override
    public void onInfoChanged(DownloadInfo ds) {
        notifyHoldersChanged();
    }

    /**
     * When the root quick-install setting is on, action 5 is ignored. Every other action, or any
     * action with the setting off, refreshes the holders.
     */
    @Override
    public void onIdsStateChanged(long[] ids, int action, int state) {
        if (SettingsManager.getInstance(getActivity6()).isRootQuickInstall() && action == 5) {
            return;
        }
        notifyHoldersChanged();
    }

    @Override
    public void onProgress(long ds, long totalBytes, long downloadedBytes) {
        notifyHoldersChanged();
    }

    @Override
    public void onIdsChanged(long[] ids) {
        notifyHoldersChanged();
    }

    @Override
    public void onDownloadChanged(int type, int downId, String url, boolean recovery) {
        notifyHoldersChanged();
    }

    /**
     * `packageInfo` must be non-null because its `packageName` is read directly. A null name ends
     * the call, and the `remove` flag is not consulted.
     */
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean remove) {
        if (packageInfo.packageName == null) {
            return;
        }
        notifyHoldersChanged();
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean added) {
        if (packageName == null) {
            return;
        }
        notifyHoldersChanged();
    }

    /**
     * Each live holder gets its own `Runnable` through `post2`, so the refreshes run separately
     * from the callback thread's call. A holder counts as live only when both it and its data
     * field are set. The calls differ per holder: `refresh`, `resetItems`, `refreshLayout`,
     * `refreshData`, `refreshState` or `refreshItemViews`.
     */
    private void notifyHoldersChanged() {
        // Only version codes 1 and 29 lead to a refresh here. An `appData` with code 2 or 26 does
        // not refresh `appHolder`, `smallAppHolder` or `wideAppHolder` in this method.
        if (appData != null) {
            if (appData.getVersionCode() == 1) {
                if (appHolder != null) {
                    getActivity6().post2(new Runnable() {
                        @Override
                        public void run() {
                            appHolder.refresh();
                        }
                    });
                }
            } else if (appData.getVersionCode() == 29) {
                if (wideAppListHolder != null) {
                    getActivity6().post2(new Runnable() {
                        @Override
                        public void run() {
                            wideAppListHolder.refresh();
                        }
                    });
                }
            }
        }

        // Holders that have no block below, such as `topCardHolder`, `rankHolder`,
        // `wideListHolder`, `reviewHolder`, `topicHolder` and `videoHolder`, are not refreshed by
        // download or package events.
        if (topAppHolder != null && topAppData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    topAppHolder.resetItems();
                }
            });
        }

        if (carouselHolderView != null && carouselData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    carouselHolderView.refreshLayout();
                }
            });
        }

        if (titleHolder != null && titleData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    titleHolder.resetItems();
                }
            });
        }

        if (videoCardHolder != null && videoData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    videoCardHolder.refreshData();
                }
            });
        }

        if (bannerVideoHolder != null && bannerVideoData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    bannerVideoHolder.refreshState();
                }
            });
        }

        if (articleHolder != null && articleData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    articleHolder.refreshLayout();
                }
            });
        }

        if (tagHolder != null && tagData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    tagHolder.refreshState();
                }
            });
        }

        if (feedHolder != null && feedData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    feedHolder.refreshItemViews();
                }
            });
        }

        if (detailBannerHolder != null && rankData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    detailBannerHolder.refreshLayout();
                }
            });
        }

        if (gridHolder != null && gridData != null) {
            getActivity6().post2(new Runnable() {
                @Override
                public void run() {
                    gridHolder.refreshLayout();
                }
            });
        }
    }

    /**
     * Resets listed holders to position 0 when they hold data. The banner card is also rebound,
     * but only when `isValidStyle` is true. Other holders keep their current binding.
     */
    @Override
    public void onRefresh() {
        if (bannerCardHolder != null && bannerCardHolder.isValidStyle()) {
            bannerCardHolder.updatePosition(0);
            bannerCardHolder.rebindItems();
        }
        if (topAppHolder != null && topAppHolder.getData3() != null) {
            topAppHolder.updatePosition(0);
        }

        if (appHolder != null && appHolder.getData3() != null) {
            appHolder.updatePosition(0);
        }

        if (carouselAdapterHolder != null && carouselAdapterHolder.getData3() != null) {
            carouselAdapterHolder.updatePosition(0);
        }

        if (carouselHolderView != null && carouselHolderView.getData3() != null) {
            carouselHolderView.updatePosition(0);
        }

        if (wideListHolder != null && wideListHolder.getData3() != null) {
            wideListHolder.updatePosition(0);
        }

        if (rankHolder != null && rankHolder.getData3() != null) {
            rankHolder.updatePosition(0);
        }

        // The title card's readiness check is a non-null `getCurrentImageKey` rather than
        // `getData3`.
        if (titleHolder != null && titleHolder.getCurrentImageKey() != null) {
            titleHolder.updatePosition(0);
        }

        if (articleHolder != null && articleHolder.getItem() != null) {
            articleHolder.updatePosition(0);
        }
    }

    /**
     * Feeds the banner card's column offset; 0 means no shift. Protected so a subclass can supply
     * a real header count.
     */
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Feeds every item-id override in the anonymous holders above; always 0 here. Protected so a
     * subclass can map positions to ids.
     */
    protected int getItemCountAt(int pos) {
        return 0;
    }
}
