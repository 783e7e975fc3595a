/*
 * Turns feed model objects into list item views and keeps those views in step with their data.
 * createItem picks a view class from the runtime type of the model, builds it (for some types as
 * an anonymous subclass whose getItemId defers to an ItemIdProvider), sets position 0 and returns
 * it, and bindItem later applies new data to a reused item. isTypeMatched and asBindable decide
 * whether an existing holder fits by the version code of its bound data. collapseItem,
 * isExpandable, measureHeight and postRefresh adjust or measure items already built, and
 * pollFirstUnready pulls entries with app id -1 out of a data list.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.AbsListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;

import java.util.List;

public class AdapterItemFactory {
    // 移除并返回第一个appId为-1的组件数据
    public static AppBaseInfo2 pollFirstUnready(List<AppBaseInfo2> mData) {
        if (mData == null || mData.size() == 0) {
            return null;
        }
        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                AppBaseInfo2 data = mData.get(i);

                if (data.getVersionCode() == 1
                        || data.getVersionCode() == 2
                        || data.getVersionCode() == 21
                        || data.getVersionCode() == 25
                        || data.getVersionCode() == 22
                        || data.getVersionCode() == 23
                        || data.getVersionCode() == 27
                        || data.getVersionCode() == 28
                        || data.getVersionCode() == 26
                        || data.getVersionCode() == 29
                        || data.getVersionCode() == 31
                        || data.getVersionCode() == 32
                        || data.getVersionCode() == 35
                        || data.getVersionCode() == 45
                        || data.getVersionCode() == 46
                        || data.getVersionCode() == 44
                        || data.getVersionCode() == 40
                        || data.getVersionCode() == 38
                        || data.getVersionCode() == 39
                        || data.getVersionCode() == 41
                        ) {
                    if (data.getAppId() == -1) {
                        // Returning straight after remove(i) means the loop never reads the
                        // shifted indexes.
                        mData.remove(i);
                        return data;
                    }
                }
            }
        }


        return null;
    }

    /**
     * Passes null layout params, so a DetailTitleCell built through this overload uses its
     * constructor without params.
     */
    public static BaseItem createItem(MarketBaseActivity activity, AbsListView rootView, AppBaseInfo2 data, boolean horTagShow, boolean appImgShow, ListItemController host, ItemIdProvider provider, ItemCallback callback, PageGroup templateRef) {
        return createItem(activity, rootView, data, null, horTagShow, appImgShow, host, provider, callback, templateRef);
    }

    /**
     * 此处factory只做实例化item之用
     */
    public static BaseItem createItem(MarketBaseActivity activity, AbsListView rootView, AppBaseInfo2 data,
                                      ViewGroup.LayoutParams params, boolean horTagShow, boolean appImgShow, ListItemController host, ItemIdProvider provider, ItemCallback callback, PageGroup templateRef) {
        // The first instanceof branch that matches decides the view class, so if one model type
        // extends another, reordering these checks changes which view is built; an unlisted type
        // falls through to null. Each branch that builds its view here calls updatePosition(0).
        // Only the SingleColumnsBanner, PlanAppSingleBanner, PlanAppActionBanner, TopAppBanner and
        // ResourceInfo branches override getItemId to ask the provider (0 when provider is null).
        // The later branches ignore provider, callback and the show flags, except GcRowView, which
        // takes appImgShow.
        if (data instanceof SingleColumnsBanner) {
            SingleColumnsBanner tmp1 = (SingleColumnsBanner) data;
            // Version code 26 gives an app item view that is bound and then returned.
            if (tmp1.getVersionCode() == 26) {

                AppItemView itemView = null;
                // A review count of exactly 1 selects AppItemView, and any other count, including
                // 0, selects AppBannerItemView. The assignment shows that AppBannerItemView is a
                // subtype of AppItemView, so both share the bind steps below.
                if (tmp1.getReviewCount() == 1) {
                    itemView = new AppItemView(activity, rootView, tmp1, false, false, host) {
                        @Override
                        public long getItemId(int position) {
                            return provider == null ? 0 : provider.getItemId(position);
                        }
                    };

                } else {
                    itemView = new AppBannerItemView(activity, rootView, tmp1, false, false, host) {
                        @Override
                        public long getItemId(int position) {
                            return provider == null ? 0 : provider.getItemId(position);
                        }
                    };
                }

                // The position is set, then onShow runs, then bindItem binds the same model, so
                // the view is returned already bound.
                itemView.updatePosition(0);
                itemView.onShow();
                itemView.bindItem(tmp1);
                return itemView;

            } else {

                // Any other version code of a SingleColumnsBanner becomes a DetailTitleCell, and
                // the constructor taking layout params is used only when the caller supplied them;
                // both variants forward horTagShow and appImgShow.
                DetailTitleCell detailTitleCell = null;
                if (params == null) {
                    detailTitleCell = new DetailTitleCell(activity, rootView, tmp1, horTagShow, appImgShow, host) {
                        @Override
                        public long getItemId(int position) {
                            return provider == null ? 0 : provider.getItemId(position);
                        }
                    };
                } else {
                    detailTitleCell = new DetailTitleCell(activity, rootView, tmp1, params, horTagShow, appImgShow, host) {
                        @Override
                        public long getItemId(int position) {
                            return provider == null ? 0 : provider.getItemId(position);
                        }
                    };
                }

                if (detailTitleCell != null) {
                    detailTitleCell.updatePosition(0);
                    detailTitleCell.onShow();
                    detailTitleCell.bindClickListener();
                    return detailTitleCell;
                }

            }
        } else if (data instanceof PlanAppSingleBanner) {
            PlanAppSingleBanner tmp2 = (PlanAppSingleBanner) data;

            ListBannerCard listBannerCard = new ListBannerCard(activity, rootView, tmp2, horTagShow, appImgShow, host) {
                @Override
                public long getItemId(int position) {
                    return provider == null ? 0 : provider.getItemId(position);
                }
            };

            if (listBannerCard != null) {
                listBannerCard.updatePosition(0);
                listBannerCard.onShow();
                listBannerCard.setClickListener();
                return listBannerCard;
            }

        } else if (data instanceof PlanAppActionBanner) {
            final PlanAppActionBanner tmp = (PlanAppActionBanner) data;

            ItemCard itemCard = new ItemCard(activity, rootView, host, tmp, horTagShow, appImgShow) {

                @Override
                public long getItemId(int position) {
                    return provider == null ? 0 : provider.getItemId(position);
                }

                // Runs when the card reports new subscription info. The subscribe count, state and
                // state text are written into the model captured as data, which is the same object
                // as tmp, so the model itself carries the new values. The callback, when set, then
                // receives that updated model.
                @Override
                protected void onInfoChanged(SubscribeActionAppInfo actionAppInfo) {
                    if (data instanceof PlanAppActionBanner) {
                        PlanAppActionBanner action = (PlanAppActionBanner) data;
                        action.setNum(actionAppInfo.getSubscribeNum());
                        action.setState(actionAppInfo.getSubscribeState());
                        action.setStateText(actionAppInfo.getSubscribeStateText());
                        if (callback != null) {
                            callback.onItemUpdated(action);
                        }
                    }
                }
            };

            if (itemCard != null) {
                itemCard.updatePosition(0);
                // bindItem uses the same order, rebuildLayout and then refreshViews, when it
                // rebinds an ItemCard.
                itemCard.rebuildLayout();
                itemCard.refreshViews();
                return itemCard;
            }

        } else if (data instanceof TopAppBanner) {
            final TopAppBanner tmp = (TopAppBanner) data;

            CardItemView cardItemView = new CardItemView(activity, rootView, horTagShow, appImgShow, host, tmp) {
                @Override
                public long getItemId(int position) {
                    return provider == null ? 0 : provider.getItemId(position);
                }
            };

            if (cardItemView != null) {
                cardItemView.updatePosition(0);
                cardItemView.bindViewData();
                cardItemView.bindClickAction(tmp);
                return cardItemView;
            }

        } else if (data instanceof ResourceInfo) {
            final ResourceInfo tmp = (ResourceInfo) data;
            IconLabelView iconLabelView = new IconLabelView(activity, rootView, host, tmp, horTagShow, appImgShow) {
                @Override
                public long getItemId(int position) {
                    return provider == null ? 0 : provider.getItemId(position);
                }
            };


            // Unlike the other branches, the click listener is attached before the position is set
            // and the data bound.
            iconLabelView.attachClickListener();
            iconLabelView.updatePosition(0);
            iconLabelView.bindData();
            return iconLabelView;

        } else if (data instanceof SubscribeActionList) {
            // Building is handed entirely to HomeFeedAdapter.bindCarouselCard with null or 0 for
            // its other arguments. Host, provider, callback and the show flags are not passed on.
            return HomeFeedAdapter.bindCarouselCard(activity, rootView, null, data, null, 0, null);
        } else if (data instanceof AppListInfo) {
            AppListInfo appSection = (AppListInfo) data;
            // The empty anonymous subclass overrides nothing. Its two boolean arguments are fixed
            // at false and true whatever horTagShow and appImgShow say.
            AppSectionView sectionView = new AppSectionView(activity, rootView, host, appSection, false, true) {
            };
            sectionView.setDividerVisible(true);
            sectionView.updatePosition(0);
            return sectionView;

        } else if (data instanceof BannerVideoInfo) {
            BannerVideoInfo bannerVideoInfo = (BannerVideoInfo) data;
            BannerVideoHolder videoHolder = new BannerVideoHolder(activity, rootView, host, bannerVideoInfo, false, true);
            videoHolder.updatePosition(0);
            videoHolder.refreshItem();
            videoHolder.setHeaderVisible(true);
            return videoHolder;

        } else if (data instanceof AppSummaryInfo) {
            final AppSummaryInfo sectionInfo = (AppSummaryInfo) data;
            final GcRowView sectionView = new GcRowView(activity, host, sectionInfo, appImgShow);
            sectionView.updatePosition(0);
            sectionView.rebuildLayout();

            return sectionView;
        } else if (data instanceof MultiForumPageInfo) {
            final MultiForumPageInfo blockInfo = (MultiForumPageInfo) data;
            MultiForumBannerHolder blockView = new MultiForumBannerHolder(activity, blockInfo, host, true);
            blockView.updatePosition(0);
            blockView.onShow();
            blockView.setDividerVisible(true);
            blockView.refreshApps();
            // When a page group is given, the block's root view is registered through
            // addPagerTouchInterceptor. Without one, the view is still returned but not
            // registered.
            if (templateRef != null) {
                templateRef.addPagerTouchInterceptor(blockView.getRootView());
            }

            return blockView;
        } else if (data instanceof MultiForumInfo) {
            MultiForumInfo blockInfo = (MultiForumInfo) data;
            MultiForumAppCard cardView = new MultiForumAppCard(activity, blockInfo, host, true);
            cardView.updatePosition(0);
            cardView.onShow();
            cardView.setTopDividerVisible(true);
            cardView.refreshData();

            if (templateRef != null) {
                templateRef.addPagerTouchInterceptor(cardView.getRootView());
            }
            return cardView;
        } else if (data instanceof ActionDataInfo) {
            final ActionDataInfo blockInfo = (ActionDataInfo) data;
            ActionBannerHolder holder = new ActionBannerHolder(activity, blockInfo, host, false);
            holder.updatePosition(0);
            holder.getKey();
            return holder;
        } else if (data instanceof AppListResult) {
            AppListResult blockInfo = (AppListResult) data;
            SceneCardSection cardSection = new SceneCardSection(activity, blockInfo, host);
            cardSection.updatePosition(0);

            cardSection.refreshData();
            // The root view is registered only when the result holds other than exactly one item:
            // three items register it, one item does not. getItems() must be non-null here.
            if (blockInfo.getItems().size() != 1 && templateRef != null) {
                templateRef.addPagerTouchInterceptor(cardSection.getRootView());
            }
            return cardSection;
        } else if (data instanceof LaunchWebItem) {
            final LaunchWebItem blockInfo = (LaunchWebItem) data;
            // The model's isFlagged value becomes the last constructor argument, and
            // HorizontalRowView below is built the same way.
            DetailBannerCard holder = new DetailBannerCard(activity, blockInfo, host, false, blockInfo.isFlagged());
            holder.updatePosition(0);
            holder.refresh();
            return holder;
        } else if (data instanceof LaunchGroupItem) {
            final LaunchGroupItem blockInfo = (LaunchGroupItem) data;
            HorizontalRowView holder = new HorizontalRowView(activity, blockInfo, host, false, blockInfo.isFlagged());
            holder.updatePosition(0);
            holder.refresh();
            return holder;
        } else if (data instanceof InfoParser) {
            final InfoParser blockInfo = (InfoParser) data;
            PostItemView holder = new PostItemView(activity, blockInfo, host, false);
            holder.updatePosition(0);
            holder.refresh();
            return holder;
        }

        // Reached for any model type not matched above, so callers must handle a null item.
        return null;
    }

    /**
     * Rebinds a reused item to new data. Only PageRootView items are touched, receiving the data,
     * position 0 and onShow in that order; any other item, or null, is ignored without error.
     */
    public static void bindItem(AppBaseInfo2 data, BaseItem item) {
        if (item != null) {
            if (item instanceof PageRootView) {
                item.setData(data);
                item.updatePosition(0);
                PageRootView pageRootView = (PageRootView) item;
                pageRootView.onShow();
            }
        }
    }

    // 一个Adapter下的多种Item更新
    public static void bindItem(AppBaseInfo2 data, BaseItem item, boolean isPost) {
        // Performs the same three steps as the two-argument overload, then one type-specific
        // refresh chosen by the first matching instanceof. isPost drives the divider for
        // DetailTitleCell, ListBannerCard and CardItemView, the label for ItemCard and the
        // highlight for IconLabelView. The other listed types ignore isPost, and types not listed,
        // such as SceneCardSection, get only the common steps.
        if (item != null) {
            if (item instanceof PageRootView) {
                item.setData(data);
                item.updatePosition(0);
                PageRootView pageRootView = (PageRootView) item;
                pageRootView.onShow();

                if (item instanceof DetailTitleCell) {
                    DetailTitleCell tmp1 = (DetailTitleCell) item;
                    tmp1.setDividerVisible(isPost);
                } else if (item instanceof ListBannerCard) {
                    ListBannerCard tmp1 = (ListBannerCard) item;
                    tmp1.setDividerVisible(isPost);
                } else if (item instanceof CardItemView) {
                    CardItemView tmp1 = (CardItemView) item;
                    tmp1.setDividerVisible(isPost);
                } else if (item instanceof ItemCard) {
                    ItemCard tmp1 = (ItemCard) item;
                    tmp1.setLabelVisible(isPost);
                    tmp1.rebuildLayout();
                    tmp1.refreshViews();
                } else if (item instanceof IconLabelView) {
                    IconLabelView tmp1 = (IconLabelView) item;
                    tmp1.setHighlighted(isPost);
                    tmp1.bindData();
                } else if (item instanceof AppSectionView) {
                    // The values forced to true here for AppSectionView, BannerVideoHolder,
                    // MultiForumAppCard and PostItemView are the reverse of what collapseItem sets
                    // for those types.
                    AppSectionView appSectionView = (AppSectionView) item;
                    appSectionView.setDividerVisible(true);
                    appSectionView.refresh();
                } else if (item instanceof BannerVideoHolder) {
                    BannerVideoHolder bannerVideo = (BannerVideoHolder) item;
                    bannerVideo.setHeaderVisible(true);
                    bannerVideo.refreshItem();
                } else if (item instanceof GcRowView) {
                    GcRowView appSection = (GcRowView) item;
                    appSection.setDividerVisible(true);
                    appSection.rebuildLayout();
                } else if (item instanceof MultiForumAppCard) {
                    MultiForumAppCard cardItem = (MultiForumAppCard) item;
                    cardItem.setTopDividerVisible(true);
                    cardItem.refreshData();
                } else if (item instanceof PostItemView) {
                    PostItemView tmp1 = (PostItemView) item;
                    tmp1.setExpanded(true);
                    tmp1.refresh();
                } else if (item instanceof MultiForumBannerHolder) {
                    MultiForumBannerHolder tmp1 = (MultiForumBannerHolder) item;
                    tmp1.refreshApps();
                }
            }
        }
    }

    /**
     * 用于获取布局命令后显示高度值
     */
    public static int measureHeight(BaseItem<?> item) {
        // A spec of 0 on both axes is unspecified mode with no size, so the result is the height
        // the content asks for rather than one fitted to a parent. Null items or items without
        // data give 0 without measuring. Any item with data is cast to PageRootView, so callers
        // must pass one.
        if (hasData(item)) {
            PageRootView holder = (PageRootView) item;
            holder.getRootView().measure(0, 0);
            return holder.getRootView().getMeasuredHeight();
        }

        return 0;
    }

    /**
     * Hides the divider or header, or clears the expanded state, for the same ten types that
     * isExpandable accepts, checked in the same order. Any other item, or null, is left unchanged,
     * so adding a type to one method but not the other puts them out of step.
     */
    public static void collapseItem(BaseItem<?> item) {
        if (item != null) {
            if (item instanceof AppSectionView) {
                ((AppSectionView) item).setDividerVisible(false);
            } else if (item instanceof BannerVideoHolder) {
                ((BannerVideoHolder) item).setHeaderVisible(false);
            } else if (item instanceof SceneCardSection) {
                ((SceneCardSection) item).setDividerVisible(false);
            } else if (item instanceof DetailBannerCard) {
                ((DetailBannerCard) item).setExpanded(false);
            } else if (item instanceof HorizontalRowView) {
                ((HorizontalRowView) item).setExpanded(false);
            } else if (item instanceof MultiForumBannerHolder) {
                ((MultiForumBannerHolder) item).setDividerVisible(false);
            } else if (item instanceof MultiForumAppCard) {
                ((MultiForumAppCard) item).setTopDividerVisible(false);
            } else if (item instanceof PostSectionView) {
                ((PostSectionView) item).setExpanded(false);
            } else if (item instanceof ForumItemView) {
                ((ForumItemView) item).setExpanded(false);
            } else if (item instanceof PostItemView) {
                ((PostItemView) item).setExpanded(false);
            }
        }
    }

    /**
     * Unwraps a container to the item inside it (its content, adapter container or first holder)
     * and passes that item to postRefresh. Null or any other object does nothing.
     */
    public static void refreshFromHolder(MarketBaseActivity activity, Object mObject) {
        if (mObject != null) {
            if (mObject instanceof BannerSection) {
                BannerSection holder = (BannerSection) mObject;
                postRefresh(activity, holder.getContent());
            } else if (mObject instanceof AdsPanel) {
                AdsPanel holder = (AdsPanel) mObject;
                postRefresh(activity, holder.getAdapterContainer());
            } else if (mObject instanceof MultiTypeCardHolder) {
                MultiTypeCardHolder holder = (MultiTypeCardHolder) mObject;
                postRefresh(activity, holder.getFirstHolder());
            }
        }
    }

    /**
     * Only the two multi-forum types get work: a Runnable calling postLayout is handed to
     * activity.post2 rather than run inline. Any other holder, or null, is a no-op, and holder is
     * final so the Runnable can capture it.
     */
    public static void postRefresh(MarketBaseActivity activity, final BaseItem<?> holder) {
        if (holder != null) {
            if (holder instanceof MultiForumBannerHolder) {
                activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        ((MultiForumBannerHolder) holder).postLayout();
                    }
                });
            } else if (holder instanceof MultiForumAppCard) {
                activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        ((MultiForumAppCard) holder).postLayout();
                    }
                });
            }
        }
    }

    /**
     * True only for a non-null item of one of the ten listed types; null gives false.
     */
    public static boolean isExpandable(BaseItem<?> item) {
        if (item != null) {
            return item instanceof AppSectionView
                    || item instanceof BannerVideoHolder
                    || item instanceof SceneCardSection
                    || item instanceof DetailBannerCard
                    || item instanceof HorizontalRowView
                    || item instanceof MultiForumBannerHolder
                    || item instanceof MultiForumAppCard
                    || item instanceof PostSectionView
                    || item instanceof ForumItemView
                    || item instanceof PostItemView;
        }

        return false;
    }

    /**
     * 判断当前实例Holder是否相符
     *
     * @param holder 实例Holder
     */
    public static boolean isTypeMatched(PageRootView holder) {

        // Each holder type accepts only the version codes listed for it, read from its currently
        // bound data. Null data or any other code gives false, and holders of unlisted types never
        // match. Example: an AppItemView bound to a banner with code 26 matches, and with code 29
        // it does not. If AppThreeColumnItemView extends AppItemView, moving its check below the
        // AppItemView one would make it match on code 26 instead of 29.
        if (holder instanceof AppThreeColumnItemView) {
            SingleColumnsBanner tmp2 = (SingleColumnsBanner) ((AppItemView) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 29) {
                return true;
            }
        } else if (holder instanceof AppItemView || holder instanceof AppBannerItemView) {
            SingleColumnsBanner tmp2 = (SingleColumnsBanner) ((AppItemView) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 26) {
                return true;
            }
        } else if (holder instanceof DetailTitleCell) {
            SingleColumnsBanner tmp2 = (SingleColumnsBanner) ((DetailTitleCell) holder).getData3();
            if (tmp2 != null && (tmp2.getVersionCode() == 1
                    || tmp2.getVersionCode() == 2)) {
                return true;
            }
        } else if (holder instanceof AppItemBase) {
            SingleColumnsBanner tmp2 = (SingleColumnsBanner) ((AppItemBase) holder).getData3();
            if (tmp2 != null && (tmp2.getVersionCode() == 1
                    || tmp2.getVersionCode() == 2)) {
                return true;
            }
        } else if (holder instanceof ListBannerCard) {
            PlanAppSingleBanner tmp2 = (PlanAppSingleBanner) ((ListBannerCard) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 23) {
                return true;
            }
        } else if (holder instanceof ItemCard) {
            PlanAppActionBanner tmp2 = ((ItemCard) holder).getItemInfo();
            if (tmp2 != null && tmp2.getVersionCode() == 22) {
                return true;
            }
        } else if (holder instanceof CardItemView) {
            TopAppBanner tmp2 = (TopAppBanner) ((CardItemView) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 21) {
                return true;
            }
        } else if (holder instanceof IconLabelView) {
            ResourceInfo tmp2 = ((IconLabelView) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 25) {
                return true;
            }
        } else if (holder instanceof MultiFlowBannerHolder) {
            AppGroupInfo tmp2 = (AppGroupInfo) ((MultiFlowBannerHolder) holder).getData3();
            if (tmp2 != null && (tmp2.getVersionCode() == 8
                    || tmp2.getVersionCode() == 9
                    || tmp2.getVersionCode() == 27
                    || tmp2.getVersionCode() == 28)) {
                return true;
            }
        } else if (holder instanceof DoubleBannerView) {
            TreeNode tmp2 = (TreeNode) ((DoubleBannerView) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 12) {
                return true;
            }
        } else if (holder instanceof ItemCardHolder) {
            ItemList tmp2 = (ItemList) ((ItemCardHolder) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 10) {
                return true;
            }
        } else if (holder instanceof AppSectionView) {
            AppListInfo tmp2 = (AppListInfo) ((AppSectionView) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 31) {
                return true;
            }
        } else if (holder instanceof BannerVideoHolder) {
            BannerVideoInfo tmp2 = (BannerVideoInfo) ((BannerVideoHolder) holder).getData3();
            if (tmp2 != null && tmp2.getVersionCode() == 32) {
                return true;
            }
        } else if (holder instanceof GcRowView) {
            AppSummaryInfo gcSummary = ((GcRowView) holder).getSummaryInfo();
            if (gcSummary != null && gcSummary.getVersionCode() == 35) {
                return true;
            }
        } else if (holder instanceof InstalledAppsView) {
            // This holder matches on content, not on a version code: any non-empty app list is
            // accepted, and an empty or null list is not.
            List<AppInfo> appInfos = (List<AppInfo>) ((InstalledAppsView) holder).getData3();
            if (appInfos != null && appInfos.size() > 0) {
                return true;
            }
        } else if (holder instanceof MultiForumBannerHolder) {
            MultiForumPageInfo pageInfo = ((MultiForumBannerHolder) holder).getData3();
            if (pageInfo != null && pageInfo.getVersionCode() == 45) {
                return true;
            }
        } else if (holder instanceof ActionBannerHolder) {
            ActionDataInfo actionDataInfo = ((ActionBannerHolder) holder).getData3();
            if (actionDataInfo != null && actionDataInfo.getVersionCode() == 40) {
                return true;
            }
        } else if (holder instanceof SceneCardSection) {
            AppListResult listResult  = (AppListResult) ((SceneCardSection) holder).getData3();
            if (listResult != null && listResult.getVersionCode() == 41) {
                return true;
            }
        } else if (holder instanceof DetailBannerCard) {
            LaunchWebItem webItem = (LaunchWebItem) ((DetailBannerCard) holder).getData3();
            if (webItem != null && webItem.getVersionCode() == 38) {
                return true;
            }
        } else if (holder instanceof HorizontalRowView) {
            LaunchGroupItem groupItem = (LaunchGroupItem) ((HorizontalRowView) holder).getData3();
            if (groupItem != null && groupItem.getVersionCode() == 39) {
                return true;
            }
        } else if (holder instanceof PostItemView) {
            InfoParser infoParser = (InfoParser) ((PostItemView) holder).getData3();
            if (infoParser != null && infoParser.getVersionCode() == 44) {
                return true;
            }
        } else if (holder instanceof MultiForumAppCard) {
            MultiForumInfo infoParser = (MultiForumInfo) ((MultiForumAppCard) holder).getData3();
            if (infoParser != null && infoParser.getVersionCode() == 46) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the item exists and has bound data; measureHeight relies on it to skip empty
     * items.
     */
    public static boolean hasData(BaseItem<?> item) {
        return item != null && item.getData3() != null;
    }

    /**
     * 将实例Holder转换为可绑定的Item，不支持的类型返回null
     *
     * @param holder 可能的实例Holder
     */
    public static BaseItem<?> asBindable(PageRootView holder) {
        // Returns the same object, typed as a BaseItem, when it is one of the listed holder types.
        // It returns null for any other type or for null, since instanceof is false for null. Only
        // the static type narrows, and nothing is built or copied.
        if (holder instanceof DetailTitleCell) {
            return (DetailTitleCell) holder;
        } else if (holder instanceof ListBannerCard) {
            return (ListBannerCard) holder;
        } else if (holder instanceof ItemCard) {
            return (ItemCard) holder;
        } else if (holder instanceof CardItemView) {
            return (CardItemView) holder;
        } else if (holder instanceof IconLabelView) {
            return (IconLabelView) holder;
        } else if (holder instanceof MultiFlowBannerHolder) {
            return (MultiFlowBannerHolder) holder;
        } else if (holder instanceof DoubleBannerView) {
            return (DoubleBannerView) holder;
        } else if (holder instanceof BannerImageItem) {
            return (BannerImageItem) holder;
        } else if (holder instanceof TitleHeaderHolder) {
            return (TitleHeaderHolder) holder;
        } else if (holder instanceof ItemCardHolder) {
            return (ItemCardHolder) holder;
        } else if (holder instanceof AppSectionView) {
            return (AppSectionView) holder;
        } else if (holder instanceof BannerVideoHolder) {
            return (BannerVideoHolder) holder;
        } else if (holder instanceof GcRowView) {
            return (GcRowView) holder;
        }

        return null;
    }

    /**
     * 将创建的显示Item添加到控制器
     *
     * @param host 接收Item的控制器
     * @param item 待添加的Item
     */
    public static void notifyItem(ListItemController host, BaseItem<?> item) {
        // Null and non-PageRootView items are skipped. Otherwise the item is passed to
        // host.addItemFirst, so host must be non-null in that case.
        if (item != null && item instanceof PageRootView) {
            host.addItemFirst((PageRootView) item);
        }
    }

    /**
     * Supplies ids to the anonymous views built in createItem; when none is given, those views
     * report id 0 for every position.
     */
    public interface ItemIdProvider {
        long getItemId(int position);
    }

    /**
     * Receives the PlanAppActionBanner after an ItemCard built by createItem has copied new
     * subscription info into it.
     */
    public interface ItemCallback {
        void onItemUpdated(AppBaseInfo2 tmp);
    }
}
