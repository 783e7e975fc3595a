/*
 * Picks a banner for the top slot of a list page, then builds, rebinds, measures and queries the
 * view holder that shows it. getTopBanner pulls the first qualifying banner out of the data list,
 * and getTopBannerHolder turns it into a holder chosen by the banner's runtime class. The refresh
 * methods later put new data into that same holder instead of creating a new one, and most builder
 * branches set position 0 on the holder. The remaining helpers inspect an existing holder through
 * instanceof chains: whether it has data, whether it uses the high top line, how tall it measures,
 * and whether its data type qualifies as a header banner.
 */
package com.priravan.market.util;

import android.view.ViewGroup;
import android.widget.AbsListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.holder.BannerActionCardHolder;
import com.priravan.market.ui.holder.BannerDoubleHolder;
import com.priravan.market.ui.holder.BannerForumHolder;
import com.priravan.market.ui.holder.BannerForumsAttentionHolder;
import com.priravan.market.ui.holder.BannerH5GameHolder;
import com.priravan.market.ui.holder.BannerImageHolder;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.BannerMultipleGameHolder;
import com.priravan.market.ui.holder.BannerMultipleLabelHolder;
import com.priravan.market.ui.holder.BannerPlanAppHolder;
import com.priravan.market.ui.holder.BannerPlanSingleHolder;
import com.priravan.market.ui.holder.BannerScanInnerSinglePicHolder;
import com.priravan.market.ui.holder.BannerScanInnerThreePicHolder;
import com.priravan.market.ui.holder.BannerSimpleSubscribeAppHolder;
import com.priravan.market.ui.holder.BannerSingleHolder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle2Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle3Holder;
import com.priravan.market.ui.holder.BannerSingleWithReviewHolder;
import com.priravan.market.ui.holder.BannerTextHolder;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BannerTopicInfoHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.InstalledAppHolder;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.NewStyleTopicInfoHolder;
import com.priravan.market.ui.widget.SectionBannerHolder;

import java.util.List;

/**
 * Stateless helper: every member is static and no fields are held, so callers keep the holder and
 * pass it back into the refresh and query methods.
 */
public class TopBannerUtils {

    /**
     * Callback fired by the PlanAppActionBanner holder after a successful subscribe. It receives
     * the banner whose count and subscribe state were already updated in place, so the caller can
     * store or redraw it.
     */
    public interface onBannerDataRefreshListener {
        void onDataRefresh(BannerInfo bannerInfo);
    }

    /**
     * Supplies the long click-node value that a holder asks for with a banner id. The anonymous
     * holder subclasses in getTopBannerHolder forward to this listener and fall back to 0 when it
     * is null.
     */
    public interface onOperateClickNodeListener {
        long getBannerOperatorClickNode(int bannerId);
    }


    /**
     * Removes and returns the first banner whose type is in the accepted set and whose position is
     * -1. Returns null for a null or empty list, or when nothing matches. The input list is
     * changed, so the caller's list no longer holds the returned banner. Example: for [type 3 at
     * -1, type 1 at position 4, type 21 at -1], the first fails the type test and the second fails
     * the position test. The third is removed and returned, which leaves two entries.
     */
    public static BannerInfo getTopBanner(List<BannerInfo> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        if (dataList != null && dataList.size() > 0) {
            // Scans in list order and stops at the first match, so only one banner is taken even
            // if several qualify.
            for (int i = 0; i < dataList.size(); i++) {
                BannerInfo info = dataList.get(i);
                // Only the listed type codes are accepted; a banner of any other type is never
                // taken, even at position -1. This set overlaps the codes checked in
                // isHasHeaderBanner but is not the same, since that method also accepts 8, 9, 10
                // and 12.
                if (info.getType() == 1 || info.getType() == 2 || info.getType() == 21 || info.getType() == 25 || info.getType() == 22 || info.getType() == 23 || info.getType() == 27 || info.getType() == 28 || info.getType() == 26 || info.getType() == 29 || info.getType() == 31 || info.getType() == 32 || info.getType() == 35 || info.getType() == 45 || info.getType() == 46
                        || info.getType() == 44 || info.getType() == 40 || info.getType() == 38 || info.getType() == 39 || info.getType() == 41
                        ) {
                    // position -1 marks a banner meant for the top slot
                    if (info.getPosition() == -1) {
                        // Returning right after remove(i) keeps the loop from reading the shifted
                        // list; continuing would skip the element that moves into slot i.
                        BannerInfo remove = dataList.remove(i);
                        return remove;
                    }
                }
            }
        }
        // Reached when no element passes both the type test and the position test.
        return null;
    }

    /**
     * Convenience overload without layout params. Passing null makes the single-column branch
     * below use the BannerSingleWithReviewHolder constructor that takes no params.
     */
    public static BaseHolder getTopBannerHolder(MarketBaseActivity context,
                                                AbsListView listView, BannerInfo bannerInfo,
                                                boolean self_show_head, boolean self_show_trail,
                                                ImageListAdapter managedListAdapter,
                                                onOperateClickNodeListener listener,
                                                onBannerDataRefreshListener listener2,
                                                PageGroup topSingleHolderGroup) {
        return getTopBannerHolder(context, listView, bannerInfo, null, self_show_head, self_show_trail, managedListAdapter, listener, listener2, topSingleHolderGroup);
    }

    /**
     * Builds and prepares a holder for the banner by testing its runtime class in a fixed order.
     * The first matching branch wins, so a class that passes two tests is handled by the earlier
     * one. Returns null when bannerInfo is null or of an unlisted class. Each branch picks its own
     * setup calls: some load images, some call setupHolder, some attach a click handler. Several
     * branches ignore self_show_head and self_show_trail and pass fixed flags instead.
     */
    public static BaseHolder getTopBannerHolder(MarketBaseActivity context,
                                                final AbsListView listView, final BannerInfo bannerInfo,
                                                ViewGroup.LayoutParams params, boolean self_show_head, boolean self_show_trail, ImageListAdapter managedListAdapter,
                                                final onOperateClickNodeListener listener,
                                                final onBannerDataRefreshListener listener2, PageGroup topSingleHolderGroup) {
        // Stays null if no instanceof test below matches.
        BaseHolder topSingleHolder = null;
        if (bannerInfo instanceof SingleColumnsBanner) {
            SingleColumnsBanner columnsBanner = (SingleColumnsBanner) bannerInfo;
            // Type 26 single-column banners go to the app-style holders below. Every other
            // single-column type uses the review holder, which honours params and the head and
            // trail flags.
            if (columnsBanner.getType() != 26) {

                // params only decides which constructor is called; the anonymous override is
                // identical in both cases.
                if (params == null) {
                    // The anonymous subclass forwards click-node lookups to listener and returns 0
                    // when none was given; most branches below repeat this pattern.
                    topSingleHolder = new BannerSingleWithReviewHolder(context, listView, columnsBanner, self_show_head, self_show_trail, managedListAdapter) {
                        @Override
                        public long getBannerOperatorClickNode(int bannerId) {
                            if (listener != null) {
                                return listener.getBannerOperatorClickNode(bannerId);
                            }
                            return 0;
                        }
                    };
                } else {
                    topSingleHolder = new BannerSingleWithReviewHolder(context, listView, columnsBanner, params, self_show_head, self_show_trail, managedListAdapter) {
                        @Override
                        public long getBannerOperatorClickNode(int bannerId) {
                            if (listener != null) {
                                return listener.getBannerOperatorClickNode(bannerId);
                            }
                            return 0;
                        }
                    };
                }
                // Position 0 is set first, then images are loaded and the top-slot click handler
                // is attached.
                topSingleHolder.setPosition(0);
                ((BannerSingleWithReviewHolder) topSingleHolder).loadImages();
                ((BannerSingleWithReviewHolder) topSingleHolder).addTopSingleHolderClick();
            } else {

                // Style 1 selects the style-1 holder, and any other style value selects style 2.
                // Both are built with head and trail fixed to false, whatever the caller passed.
                if (columnsBanner.getStyle() == 1) {
                    topSingleHolder = new BannerSingleWithAppStyle1Holder(context, listView, columnsBanner, false, false, managedListAdapter) {
                        @Override
                        public long getBannerOperatorClickNode(int bannerId) {
                            if (listener != null) {
                                return listener.getBannerOperatorClickNode(bannerId);
                            }
                            return 0;
                        }
                    };
                } else {
                    topSingleHolder = new BannerSingleWithAppStyle2Holder(context, listView, columnsBanner, false, false, managedListAdapter) {
                        @Override
                        public long getBannerOperatorClickNode(int bannerId) {
                            if (listener != null) {
                                return listener.getBannerOperatorClickNode(bannerId);
                            }
                            return 0;
                        }
                    };
                }

                // Same setup order as the review branch, except that the click handler receives
                // the banner itself.
                topSingleHolder.setPosition(0);
                ((BannerSingleWithAppStyle1Holder) topSingleHolder).loadImages();
                ((BannerSingleWithAppStyle1Holder) topSingleHolder).addTopSingleHolderClick(columnsBanner);
            }
        } else if (bannerInfo instanceof PlanAppSingleBanner) {
            // Plan single banners honour both flags and go through the same position, image-load
            // and click steps as the review holder.
            PlanAppSingleBanner singleBanner = (PlanAppSingleBanner) bannerInfo;
            topSingleHolder = new BannerPlanSingleHolder(context, listView, singleBanner, self_show_head, self_show_trail, managedListAdapter) {

                @Override
                public long getBannerOperatorClickNode(int bannerId) {
                    if (listener != null) {
                        return listener.getBannerOperatorClickNode(bannerId);
                    }
                    return 0;
                }
            };
            topSingleHolder.setPosition(0);
            ((BannerPlanSingleHolder) topSingleHolder).loadImages();
            ((BannerPlanSingleHolder) topSingleHolder).addTopSingleHolderClick();
        } else if (bannerInfo instanceof PlanAppActionBanner) {
            //带操作的单图Banner
            PlanAppActionBanner banner = (PlanAppActionBanner) bannerInfo;
            // Besides forwarding click nodes, this holder overrides the subscribe-success hook so
            // that results are written back into the banner.
            topSingleHolder = new BannerPlanAppHolder(context, listView, managedListAdapter, banner, self_show_head, self_show_trail) {

                @Override
                public long getBannerOperatorClickNode(int bannerId) {
                    if (listener != null) {
                        return listener.getBannerOperatorClickNode(bannerId);
                    }
                    return 0;
                }

                // Copies the count, the subscribe state and its display text from the subscribe
                // result onto the captured banner, then notifies listener2 with it. Without
                // listener2 the banner is still updated in place, but nobody is told.
                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo actionAppInfo) {
                    if (bannerInfo instanceof PlanAppActionBanner) {
                        PlanAppActionBanner banner = (PlanAppActionBanner) bannerInfo;
                        banner.setNum(actionAppInfo.getNum());
                        banner.setSsbState(actionAppInfo.getSsbState());
                        banner.setSsbStateTxt(actionAppInfo.getSsbStateTxt());
                        if (listener2 != null) {
                            listener2.onDataRefresh(banner);
                        }
                    }
                }
            };
            // This holder is prepared with setupHolder and refreshState instead of an image load;
            // the three-argument refreshTopSingleHolder repeats the same pair when rebinding.
            topSingleHolder.setPosition(0);
            ((BannerPlanAppHolder) topSingleHolder).setupHolder();
            ((BannerPlanAppHolder) topSingleHolder).refreshState();
        } else if (bannerInfo instanceof TopAppBanner) {
            // Top-app banners are prepared with setupHolder, and the click handler receives the
            // banner object.
            final TopAppBanner topAppBanner = (TopAppBanner) bannerInfo;
            topSingleHolder = new BannerTopAppHolder(context, listView, self_show_head, self_show_trail, managedListAdapter, topAppBanner) {
                @Override
                public long getBannerOperatorClickNode(int bannerId) {
                    if (listener != null) {
                        return listener.getBannerOperatorClickNode(bannerId);
                    }
                    return 0;
                }
            };
            topSingleHolder.setPosition(0);
            ((BannerTopAppHolder) topSingleHolder).setupHolder();
            ((BannerTopAppHolder) topSingleHolder).addTopSingleHolderClick(topAppBanner);
        } else if (bannerInfo instanceof BannerH5GameInfo) {
            // The H5 game holder attaches its click before setting the position and running
            // setupHolder, which is the reverse of the order in the other branches.
            final BannerH5GameHolder gameHolder = new BannerH5GameHolder(context, listView, managedListAdapter, (BannerH5GameInfo) bannerInfo, self_show_head, self_show_trail) {

                @Override
                public long getBannerOperatorClickNode(int bannerId) {
                    if (listener != null) {
                        return listener.getBannerOperatorClickNode(bannerId);
                    }
                    return 0;
                }
            };
            gameHolder.addTopSingleHolderClick();
            gameHolder.setPosition(0);
            gameHolder.setupHolder();

            topSingleHolder = gameHolder;
        } else if (bannerInfo instanceof SubscribeBannerInfo) {
            // Subscribe banners are built by FeaturedAdapter instead. Only context, listView,
            // bannerInfo and 0 are passed, so listener, managedListAdapter and the head and trail
            // flags are not used, and this method sets no position on the result.
            topSingleHolder = FeaturedAdapter.getSubscribeMultipleBanner(context, listView, null, bannerInfo, null, 0, null);
        } else if (bannerInfo instanceof NewListAppInfo) {
            // Head is fixed to false and trail to true, and the top line is then made visible. No
            // setupHolder call is made here, although the three-argument refresh makes one for
            // this class on rebind.
            final NewListAppHolder newListAppHolder = new NewListAppHolder(context, listView, managedListAdapter, (NewListAppInfo) bannerInfo, false, true) {
                @Override
                public long getBannerOperatorClickNode(int bannerId) {
                    if (listener != null) {
                        return listener.getBannerOperatorClickNode(bannerId);
                    }
                    return 0;
                }
            };
            newListAppHolder.setTopLineVisible(true);
            newListAppHolder.setPosition(0);
            topSingleHolder = newListAppHolder;
        } else if (bannerInfo instanceof BannerVideoInfo) {
            // The video holder gets no click-node override, so listener is never consulted for it.
            // Flags are fixed to false and true, as for the new-list holder.
            final BannerVideoPlayHolder videoHolder = new BannerVideoPlayHolder(context, listView, managedListAdapter, (BannerVideoInfo) bannerInfo, false, true);
            videoHolder.setPosition(0);
            videoHolder.setupHolder();
            videoHolder.setTopLineVisible(true);
            topSingleHolder = videoHolder;
        } else if (bannerInfo instanceof BannerLargeImage) {
            // This constructor takes no list view and only the trail flag, so self_show_head has
            // no effect on this banner.
            final BannerSimpleSubscribeAppHolder simpleSubscribeAppInfo = new BannerSimpleSubscribeAppHolder(context, managedListAdapter, (BannerLargeImage) bannerInfo, self_show_trail);
            simpleSubscribeAppInfo.setPosition(0);
            simpleSubscribeAppInfo.setupHolder();
            topSingleHolder = simpleSubscribeAppInfo;
        } else if (bannerInfo instanceof BannerMultipleGameInfo) {
            BannerMultipleGameInfo bannerMultipleGameInfo = (BannerMultipleGameInfo) bannerInfo;
            // Multi-game holders load images, show the top line, then run setupHolder. When
            // topSingleHolderGroup is supplied, their root view is also registered with it as a
            // pager touch interceptor.
            BannerMultipleGameHolder holder = new BannerMultipleGameHolder(context, bannerMultipleGameInfo, managedListAdapter, true);
            holder.setPosition(0);
            holder.loadImages();
            holder.setTopLineVisible(true);
            holder.setupHolder();
            if (topSingleHolderGroup != null) {
                topSingleHolderGroup.addPagerTouchInterceptor(holder.getRootView());
            }
            topSingleHolder = holder;
        } else if (bannerInfo instanceof BannerMultipleForumInfo) {
            BannerMultipleForumInfo bannerMultipleForumInfo = (BannerMultipleForumInfo) bannerInfo;
            // Same sequence as the multi-game branch, using the forum-attention holder and its
            // data.
            BannerForumsAttentionHolder holder = new BannerForumsAttentionHolder(context, bannerMultipleForumInfo, managedListAdapter, true);
            holder.setPosition(0);
            holder.loadImages();
            holder.setTopLineVisible(true);
            holder.setupHolder();
            if (topSingleHolderGroup != null) {
                topSingleHolderGroup.addPagerTouchInterceptor(holder.getRootView());
            }
            topSingleHolder = holder;
        } else if (bannerInfo instanceof BannerActionCardInfo) {
            final BannerActionCardInfo bannerActionCardInfo = (BannerActionCardInfo) bannerInfo;
            // Action-card, scan-inner and topic banners are only positioned and set up, with head
            // fixed to false. They get no click-node override and no touch registration.
            BannerActionCardHolder holder = new BannerActionCardHolder(context, bannerActionCardInfo, managedListAdapter, false);
            holder.setPosition(0);
            holder.setupHolder();
            topSingleHolder = holder;
        } else if (bannerInfo instanceof BannerMutilLineInfo) {
            final BannerMutilLineInfo bannerMutilLineInfo = (BannerMutilLineInfo) bannerInfo;

            // Built as a MutilLinesBaseHolder, which is one of the classes that
            // isHighTopLineHolder and setHighTopLineVisible recognise.
            final MutilLinesBaseHolder newStyleTopicInfoHolder = new MutilLinesBaseHolder(context, bannerMutilLineInfo, managedListAdapter);
            newStyleTopicInfoHolder.setPosition(0);
            newStyleTopicInfoHolder.setupHolder();
            // Touch registration is skipped when the banner has exactly one item. Example: with 3
            // items and a group present the root view is registered, with 1 item it is not.
            // getItems() must not return null here.
            if (bannerMutilLineInfo.getItems().size() != 1 && topSingleHolderGroup != null) {
                topSingleHolderGroup.addPagerTouchInterceptor(newStyleTopicInfoHolder.getRootView());
            }
            topSingleHolder = newStyleTopicInfoHolder;
        } else if (bannerInfo instanceof ForumScanInnerSinglePicBannerInfo) {
            final ForumScanInnerSinglePicBannerInfo bannerScanInnerSinglePicInfo = (ForumScanInnerSinglePicBannerInfo) bannerInfo;

            // Whether the download button shows comes from the banner itself, not from the caller;
            // the three-picture branch below does the same.
            BannerScanInnerSinglePicHolder holder = new BannerScanInnerSinglePicHolder(context, bannerScanInnerSinglePicInfo, managedListAdapter, false, bannerScanInnerSinglePicInfo.isShowDownloadBtn());
            holder.setPosition(0);
            holder.setupHolder();
            topSingleHolder = holder;

        } else if (bannerInfo instanceof ForumScanInnerThreePicBannerInfo) {

            final ForumScanInnerThreePicBannerInfo bannerScanInnerThreePicInfo = (ForumScanInnerThreePicBannerInfo) bannerInfo;

            BannerScanInnerThreePicHolder holder = new BannerScanInnerThreePicHolder(context, bannerScanInnerThreePicInfo, managedListAdapter, false, bannerScanInnerThreePicInfo.isShowDownloadBtn());
            holder.setPosition(0);
            holder.setupHolder();
            topSingleHolder = holder;

        } else if (bannerInfo instanceof BannerTopicInfo) {
            final BannerTopicInfo bannerTopicInfo = (BannerTopicInfo) bannerInfo;
            BannerTopicInfoHolder holder = new BannerTopicInfoHolder(context, bannerTopicInfo, managedListAdapter, false);
            holder.setPosition(0);
            holder.setupHolder();
            topSingleHolder = holder;
        }

        // null when no branch matched.
        return topSingleHolder;
    }

    /**
     * Rebinds a new banner into an existing holder without recreating it: sets the data, resets
     * position 0 and reloads images. A null header, or one that is not an ImageItem, is left
     * untouched.
     */
    public static void refreshTopSingleHolder(BannerInfo bannerInfo, BaseHolder header) {
        if (header != null && header instanceof ImageItem) {
            header.setData(bannerInfo);
            header.setPosition(0);
            ((ImageItem) header).loadImages();
        }
    }

    /**
     * Does the same rebind as the two-argument form, then a follow-up by class. The first five
     * listed classes use self_show_trail for the bottom line. The rest force a visible top or
     * bottom line, or only rerun setupHolder. Classes not listed get just the basic rebind.
     */
    public static void refreshTopSingleHolder(BannerInfo bannerInfo, BaseHolder header, boolean self_show_trail) {
        if (header != null && header instanceof ImageItem) {
            header.setData(bannerInfo);
            header.setPosition(0);
            ((ImageItem) header).loadImages();
            // Plan-action holders also rerun setupHolder and refreshState, matching how
            // getTopBannerHolder prepares them at creation.
            if (header instanceof BannerSingleWithReviewHolder) {
                ((BannerSingleWithReviewHolder) header).setBottomLineVisibility(self_show_trail);
            } else if (header instanceof BannerPlanSingleHolder) {
                ((BannerPlanSingleHolder) header).setBottomLineVisibility(self_show_trail);
            } else if (header instanceof BannerTopAppHolder) {
                ((BannerTopAppHolder) header).setBottomLineVisibility(self_show_trail);
            } else if (header instanceof BannerPlanAppHolder) {
                ((BannerPlanAppHolder) header).setBottomLineVisibility(self_show_trail);
                ((BannerPlanAppHolder) header).setupHolder();
                ((BannerPlanAppHolder) header).refreshState();

            } else if (header instanceof BannerH5GameHolder) {
                ((BannerH5GameHolder) header).setBottomLineVisibility(self_show_trail);
                ((BannerH5GameHolder) header).setupHolder();
            } else if (header instanceof NewListAppHolder) {
                ((NewListAppHolder) header).setTopLineVisible(true);
                ((NewListAppHolder) header).setupHolder();
            } else if (header instanceof BannerVideoPlayHolder) {
                ((BannerVideoPlayHolder) header).setTopLineVisible(true);
                ((BannerVideoPlayHolder) header).setupHolder();
            } else if (header instanceof BannerSimpleSubscribeAppHolder) {
                ((BannerSimpleSubscribeAppHolder) header).setBottomLineVisibility(true);
                ((BannerSimpleSubscribeAppHolder) header).setupHolder();
            } else if (header instanceof BannerForumsAttentionHolder) {
                ((BannerForumsAttentionHolder) header).setTopLineVisible(true);
                ((BannerForumsAttentionHolder) header).setupHolder();
            } else if (header instanceof BannerTopicInfoHolder) {
                ((BannerTopicInfoHolder) header).setTopLineVisible(true);
                ((BannerTopicInfoHolder) header).setupHolder();
            } else if (header instanceof BannerMultipleGameHolder) {
                ((BannerMultipleGameHolder) header).setupHolder();
            }
        }
    }

    /**
     * Returns the root view's measured height in pixels, or 0 when isBannerVisible is false. A
     * holder that has data must also be an ImageItem, because the cast below is unchecked.
     */
    public static int getBannerTopHeight(BaseHolder<?> bannerTopSingleHolder) {
        if (isBannerVisible(bannerTopSingleHolder)) {
            int bannerTopHeight = 0;
            ImageItem header = (ImageItem) bannerTopSingleHolder;
            // measure(0, 0) passes an UNSPECIFIED spec for both width and height, so the root view
            // reports its wanted size without limits, even before it has been laid out.
            header.getRootView().measure(0, 0);
            bannerTopHeight = header.getRootView().getMeasuredHeight();
            return bannerTopHeight;
        }
        return 0;
    }

    /**
     * Hides the top line for the holder classes that show a high top line. The class list matches
     * isHighTopLineHolder exactly, so the two methods must be changed together. null and any other
     * class are ignored.
     */
    public static void setHighTopLineVisible(BaseHolder<?> bannerTopSingleHolder) {
        if (bannerTopSingleHolder != null) {
            if (bannerTopSingleHolder instanceof NewListAppHolder) {
                ((NewListAppHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerVideoPlayHolder) {
                ((BannerVideoPlayHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof MutilLinesBaseHolder) {
                ((MutilLinesBaseHolder) bannerTopSingleHolder).setTopLIneVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerScanInnerSinglePicHolder) {
                ((BannerScanInnerSinglePicHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerScanInnerThreePicHolder) {
                ((BannerScanInnerThreePicHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerMultipleGameHolder) {
                ((BannerMultipleGameHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerForumsAttentionHolder) {
                ((BannerForumsAttentionHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof NewStyleTopicInfoHolder) {
                ((NewStyleTopicInfoHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerForumHolder) {
                ((BannerForumHolder) bannerTopSingleHolder).setTopLineVisible(false);
            } else if (bannerTopSingleHolder instanceof BannerTopicInfoHolder) {
                ((BannerTopicInfoHolder) bannerTopSingleHolder).setTopLineVisible(false);
            }
        }
    }


    /**
     * Unwraps a header container to its inner single holder and refreshes it; the three container
     * classes expose that holder through different getters. Any other object, or null, does
     * nothing.
     */
    public static void refreshTopHeader(MarketBaseActivity activity, Object topSingleHolder) {
        if (topSingleHolder != null) {
            if (topSingleHolder instanceof CommonHeaderHolder) {
                CommonHeaderHolder holder = (CommonHeaderHolder) topSingleHolder;
                refreshMultiBanner(activity, holder.getTopSingleHolder());
            } else if (topSingleHolder instanceof FeatureHeaderHolder) {
                FeatureHeaderHolder holder = (FeatureHeaderHolder) topSingleHolder;
                refreshMultiBanner(activity, holder.getSingleBanner());
            } else if (topSingleHolder instanceof SectionBannerHolder) {
                SectionBannerHolder holder = (SectionBannerHolder) topSingleHolder;
                refreshMultiBanner(activity, holder.getTopSingleHolder());
            }
        }
    }

    /**
     * Schedules refreshState through activity.post for multi-game and forum-attention holders, so
     * the refresh runs later instead of inside this call. Other holder classes, and null, are
     * ignored.
     */
    public static void refreshMultiBanner(MarketBaseActivity activity, final BaseHolder<?> holder) {
        if (holder != null) {
            if (holder instanceof BannerMultipleGameHolder) {
                activity.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BannerMultipleGameHolder) holder).refreshState();
                    }
                });
            } else if (holder instanceof BannerForumsAttentionHolder) {
                activity.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BannerForumsAttentionHolder) holder).refreshState();
                    }
                });
            }
        }
    }

    /**
     * True for the ten holder classes whose top line setHighTopLineVisible can hide; false for
     * null or any other class.
     */
    public static boolean isHighTopLineHolder(BaseHolder<?> bannerTopSingleHolder) {
        if (bannerTopSingleHolder != null) {
            if (bannerTopSingleHolder instanceof NewListAppHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerVideoPlayHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof MutilLinesBaseHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerScanInnerSinglePicHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerScanInnerThreePicHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerMultipleGameHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerForumsAttentionHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof NewStyleTopicInfoHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerForumHolder) {
                return true;
            } else if (bannerTopSingleHolder instanceof BannerTopicInfoHolder) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether a holder carries data of the type code its class expects for a header
     * banner. Each branch needs non-null data, and every branch except the installed-apps one
     * needs an exact type match. A null argument fails every instanceof test and returns false.
     * Example: a BannerSingleWithReviewHolder whose data has type 2 returns true; with type 5 it
     * returns false.
     */
    public static boolean isHasHeaderBanner(ImageItem headerBanner) {
        // The style-3 holder is checked first and expects type 29, while the style-1 and style-2
        // holders in the next branch expect type 26.
        if (headerBanner instanceof BannerSingleWithAppStyle3Holder) {
            BannerSingleWithAppStyle1Holder bannerSingleWithAppStyle1Holder = (BannerSingleWithAppStyle1Holder) headerBanner;

            SingleColumnsBanner singleColumnsBanner = bannerSingleWithAppStyle1Holder.getData();
            if (singleColumnsBanner != null) {
                if (singleColumnsBanner.getType() == 29) {
                    return true;
                }
            }

        } else if (headerBanner instanceof BannerSingleWithAppStyle2Holder
                || headerBanner instanceof BannerSingleWithAppStyle1Holder) {
            BannerSingleWithAppStyle1Holder bannerSingleWithAppStyle1Holder = (BannerSingleWithAppStyle1Holder) headerBanner;

            SingleColumnsBanner singleColumnsBanner = bannerSingleWithAppStyle1Holder.getData();
            if (singleColumnsBanner != null) {
                if (singleColumnsBanner.getType() == 26) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerSingleWithReviewHolder) {
            BannerSingleWithReviewHolder bannerSingleHolderWithCommemts = (BannerSingleWithReviewHolder) headerBanner;
            SingleColumnsBanner singleColumnsBanner = bannerSingleHolderWithCommemts.getData();
            if (singleColumnsBanner != null) {
                if (singleColumnsBanner.getType() == 1 || singleColumnsBanner.getType() == 2) {
                    return true;
                }
            }

        } else if (headerBanner instanceof BannerSingleHolder) {
            BannerSingleHolder bannerSingleHolder = (BannerSingleHolder) headerBanner;
            SingleColumnsBanner singleColumnsBanner = bannerSingleHolder.getData();
            if (singleColumnsBanner != null) {
                if (singleColumnsBanner.getType() == 1 || singleColumnsBanner.getType() == 2) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerPlanSingleHolder) {
            BannerPlanSingleHolder bannerPlanSingleHolder = (BannerPlanSingleHolder) headerBanner;
            PlanAppSingleBanner singleColumnsBanner = bannerPlanSingleHolder.getData();
            if (singleColumnsBanner != null) {
                if (singleColumnsBanner.getType() == 23) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerPlanAppHolder) {
            BannerPlanAppHolder bannerPlanAppHolder = (BannerPlanAppHolder) headerBanner;
            PlanAppActionBanner actionBanner = bannerPlanAppHolder.getBannerData();
            if (actionBanner != null) {
                if (actionBanner.getType() == 22) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerTopAppHolder) {
            BannerTopAppHolder bannerTopAppHolder = (BannerTopAppHolder) headerBanner;
            TopAppBanner actionBanner = bannerTopAppHolder.getData();
            if (actionBanner != null) {
                if (actionBanner.getType() == 21) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerH5GameHolder) {
            BannerH5GameHolder bannerH5GameHolder = (BannerH5GameHolder) headerBanner;
            BannerH5GameInfo bannerH5GameInfo = bannerH5GameHolder.getData();
            if (bannerH5GameInfo != null) {
                if (bannerH5GameInfo.getType() == 25) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerMultipleFlowHolder) {
            // Four-column flow holders accept any of four codes: 8, 9, 27 or 28.
            BannerMultipleFlowHolder bannerMultipleFlowHolder = (BannerMultipleFlowHolder) headerBanner;
            FourColumnsBanner columnsBanner = bannerMultipleFlowHolder.getData();
            if (columnsBanner != null) {
                if (columnsBanner.getType() == 8 || columnsBanner.getType() == 9
                        || columnsBanner.getType() == 27 || columnsBanner.getType() == 28) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerDoubleHolder) {
            BannerDoubleHolder bannerDoubleHolder = (BannerDoubleHolder) headerBanner;
            DoubleColumnsBanner doubleColumnsBanner = bannerDoubleHolder.getData();
            if (doubleColumnsBanner != null) {
                if (doubleColumnsBanner.getType() == 12) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerMultipleLabelHolder) {
            BannerMultipleLabelHolder bannerMultipleLabelHolder = (BannerMultipleLabelHolder) headerBanner;
            BannerMultipleLabelInfo columnsBanner = bannerMultipleLabelHolder.getData();
            if (columnsBanner != null) {
                if (columnsBanner.getType() == 10) {
                    return true;
                }
            }
        } else if (headerBanner instanceof NewListAppHolder) {
            NewListAppHolder newListAppHolder = (NewListAppHolder) headerBanner;
            NewListAppInfo newListAppInfo = newListAppHolder.getData();
            if (newListAppInfo != null) {
                if (newListAppInfo.getType() == 31) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerVideoPlayHolder) {
            BannerVideoPlayHolder videoPlayHolder = (BannerVideoPlayHolder) headerBanner;
            BannerVideoInfo bannerInfo = videoPlayHolder.getData();
            if (bannerInfo != null) {
                if (bannerInfo.getType() == 32) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerSimpleSubscribeAppHolder) {
            BannerSimpleSubscribeAppHolder simpleSubscribeAppHolder = (BannerSimpleSubscribeAppHolder) headerBanner;
            BannerLargeImage largeImage = simpleSubscribeAppHolder.getBannerData();
            if (largeImage != null) {
                if (largeImage.getType() == 35) {
                    return true;
                }
            }
        } else if (headerBanner instanceof InstalledAppHolder) {
            // Installed-app holders are judged by content, not type: their data is read as a list
            // of AppInfo, and any non-empty list counts.
            InstalledAppHolder newListAppHolder = (InstalledAppHolder) headerBanner;
            List<AppInfo> list = (List<AppInfo>) newListAppHolder.getData();
            if (list != null && list.size() > 0) {
                return true;
            }
        } else if (headerBanner instanceof BannerMultipleGameHolder) {
            BannerMultipleGameHolder bannerMultipleGameHolder = (BannerMultipleGameHolder) headerBanner;
            BannerMultipleGameInfo bannerMultipleGameInfo = bannerMultipleGameHolder.getData();
            if (bannerMultipleGameInfo != null) {
                if (bannerMultipleGameInfo.getType() == 45) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerActionCardHolder) {
            BannerActionCardHolder bannerActionCardHolder = (BannerActionCardHolder) headerBanner;
            BannerActionCardInfo bannerActionCardInfo = bannerActionCardHolder.getData();
            if (bannerActionCardInfo != null) {
                if (bannerActionCardInfo.getType() == 40) {
                    return true;
                }
            }
        } else if (headerBanner instanceof MutilLinesBaseHolder) {
            MutilLinesBaseHolder mutilLinesBaseHolder = (MutilLinesBaseHolder) headerBanner;
            BannerMutilLineInfo bannerMutilLineInfo = mutilLinesBaseHolder.getData();
            if (bannerMutilLineInfo != null) {
                if (bannerMutilLineInfo.getType() == 41) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerScanInnerSinglePicHolder) {
            BannerScanInnerSinglePicHolder bannerScanInnerSinglePicHolder = (BannerScanInnerSinglePicHolder) headerBanner;
            ForumScanInnerSinglePicBannerInfo bannerScanInnerSinglePicBannerInfo = bannerScanInnerSinglePicHolder.getData();
            if (bannerScanInnerSinglePicBannerInfo != null) {
                if (bannerScanInnerSinglePicBannerInfo.getType() == 38) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerScanInnerThreePicHolder) {
            BannerScanInnerThreePicHolder bannerScanInnerSinglePicHolder = (BannerScanInnerThreePicHolder) headerBanner;
            ForumScanInnerThreePicBannerInfo bannerScanInnerSinglePicBannerInfo = bannerScanInnerSinglePicHolder.getData();
            if (bannerScanInnerSinglePicBannerInfo != null) {
                if (bannerScanInnerSinglePicBannerInfo.getType() == 39) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerTopicInfoHolder) {
            BannerTopicInfoHolder bannerTopicInfoHolder = (BannerTopicInfoHolder) headerBanner;
            BannerTopicInfo bannerTopicInfo = bannerTopicInfoHolder.getData();
            if (bannerTopicInfo != null) {
                if (bannerTopicInfo.getType() == 44) {
                    return true;
                }
            }
        } else if (headerBanner instanceof BannerForumsAttentionHolder) {
            BannerForumsAttentionHolder bannerForumsAttentionHolder = (BannerForumsAttentionHolder) headerBanner;
            BannerMultipleForumInfo bannerMultipleForumInfo = bannerForumsAttentionHolder.getData();
            if (bannerMultipleForumInfo != null) {
                if (bannerMultipleForumInfo.getType() == 46) {
                    return true;
                }
            }
        }
        // No branch matched, or the data was null or had a different type.
        return false;
    }

    /**
     * A holder counts as visible when it exists and has non-null data; getBannerTopHeight checks
     * this before measuring.
     */
    public static boolean isBannerVisible(BaseHolder<?> bannerTopSingleHolder) {
        if (bannerTopSingleHolder != null) {
            if (bannerTopSingleHolder.getData() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same object typed as a BaseHolder when it is one of the listed classes,
     * otherwise null. The list differs from the one in isHasHeaderBanner: it includes the image
     * and text holders and leaves out, for example, the multi-game, action-card and scan-inner
     * holders.
     */
    public static BaseHolder<?> getHolderByImageItem(ImageItem headerBanner) {
        if (headerBanner instanceof BannerSingleWithReviewHolder) {
            BannerSingleWithReviewHolder bannerSingleHolderWithCommemts = (BannerSingleWithReviewHolder) headerBanner;
            return bannerSingleHolderWithCommemts;
        } else if (headerBanner instanceof BannerPlanSingleHolder) {
            BannerPlanSingleHolder bannerPlanSingleHolder = (BannerPlanSingleHolder) headerBanner;
            return bannerPlanSingleHolder;
        } else if (headerBanner instanceof BannerPlanAppHolder) {
            BannerPlanAppHolder bannerPlanAppHolder = (BannerPlanAppHolder) headerBanner;
            return bannerPlanAppHolder;
        } else if (headerBanner instanceof BannerTopAppHolder) {
            BannerTopAppHolder bannerTopAppHolder = (BannerTopAppHolder) headerBanner;
            return bannerTopAppHolder;
        } else if (headerBanner instanceof BannerH5GameHolder) {
            BannerH5GameHolder bannerH5GameHolder = (BannerH5GameHolder) headerBanner;
            return bannerH5GameHolder;
        } else if (headerBanner instanceof BannerMultipleFlowHolder) {
            BannerMultipleFlowHolder bannerMultipleFlowHolder = (BannerMultipleFlowHolder) headerBanner;
            return bannerMultipleFlowHolder;
        } else if (headerBanner instanceof BannerDoubleHolder) {
            BannerDoubleHolder bannerDoubleHolder = (BannerDoubleHolder) headerBanner;
            return bannerDoubleHolder;
        } else if (headerBanner instanceof BannerImageHolder) {
            BannerImageHolder bannerImageHolder = (BannerImageHolder) headerBanner;
            return bannerImageHolder;
        } else if (headerBanner instanceof BannerTextHolder) {
            BannerTextHolder bannerTextHolder = (BannerTextHolder) headerBanner;
            return bannerTextHolder;
        } else if (headerBanner instanceof BannerMultipleLabelHolder) {
            BannerMultipleLabelHolder labelHolder = (BannerMultipleLabelHolder) headerBanner;
            return labelHolder;
        } else if (headerBanner instanceof NewListAppHolder) {
            return (NewListAppHolder) headerBanner;
        } else if (headerBanner instanceof BannerVideoPlayHolder) {
            return (BannerVideoPlayHolder) headerBanner;
        } else if (headerBanner instanceof BannerSimpleSubscribeAppHolder) {
            return (BannerSimpleSubscribeAppHolder) headerBanner;
        }
        return null;
    }

    /**
     * Passes the header to the adapter only when it is an ImageItem; a null header or another
     * class leaves the adapter unchanged. The adapter must be non-null whenever the header
     * qualifies.
     */
    public static void setSingleBannerHolder(ImageListAdapter singleBannerHolder, BaseHolder<?> headerBanner) {
        if (headerBanner != null && headerBanner instanceof ImageItem) {
            singleBannerHolder.setSingleBannerHolder((ImageItem) headerBanner);
        }
    }
}
