/*
 * Builds and refreshes a vertical list header made of a plugin-supplied assist view, an optional
 * ads gallery, a multiple-label strip and one bottom banner, and passes page lifecycle events on
 * to that plugin. A constructor stores the data, lays out the fixed containers in initView, and
 * then asks the plugin for the assist view through MarketPluginManager.invoke. refreshHeader later
 * re-applies the stored ads, label and banner data to those same containers, so callers update
 * with setData and then refreshHeader. The bottom banner goes through getBannerViewType, which
 * maps the banner's type code to a view-type constant, and then getBannerHolder, which picks a
 * factory method that either reuses the current holder when its class fits or builds a new one.
 * The click-node getters at the end feed the anonymous holder subclasses and the
 * OpNodeCallBackImpl callbacks, which report those nodes back for their clicks.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.BannerTextInfo;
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
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PacketAssistActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.util.TopBannerUtils;

import java.util.List;

/**
 * Implements HeaderAdItem, so the owning list can call adsDisplay on this header; each banner
 * holder produced here is returned as an ImageItem and is given position 0.
 */
public class PacketAssistHeaderHolder implements HeaderAdItem {

    /**
     * Created on every initView call even when there are no ads, so checkAdsAttached can build the
     * ads view later from the same holder.
     */
    private GalleryAdsenseHolder mAdsHolder;
    private BannerMultipleLabelHolder mLabelHolder;
    private BannerMultipleLabelInfo mLabelInfo;          //三标签信息
    /**
     * mAdsInfos and mBannerInfo hold whatever setData last stored; refreshHeader reads them, and
     * the plan-app subscribe callback writes subscription state back into mBannerInfo.
     */
    private List<AdsImageInfo> mAdsInfos;
    private BannerInfo mBannerInfo;                      //Banner信息
    /**
     * Stays null until a non-empty ads list arrives; once created it is hidden with GONE rather
     * than removed when the list later becomes empty.
     */
    private View mAdsView;
    /**
     * Container for the bottom banner; refreshBottomBanner keeps it at zero or one child, the root
     * view of mBottomHolder.
     */
    private LinearLayout mBannerGroup;
    /**
     * Holder whose root view currently sits in mBannerGroup; it is passed back into
     * getBannerHolder as currentHolder so a holder of the matching class can be reused instead of
     * rebuilt.
     */
    private ImageItem mBottomHolder;
    private MarketBaseActivity mActivity;
    /**
     * Only the second constructor sets this; when it is null, no pager touch interceptors are
     * registered and the video holder gets no page group.
     */
    private PageGroup mPageGroup;
    private MarketListView mListView;
    private ImageListAdapter mAdapter;

    /**
     * Gates the plugin calls in onResume and refreshAutoSwitchOn; the second constructor leaves it
     * at its default of true.
     */
    private boolean loadComplete = true; // 组件是否下载成功

    /**
     * Last view returned by the plugin, kept so initAssistView can remove it before adding a new
     * one.
     */
    View assistView = null; // 插件提供的助手View
    private MarketPluginManager mPluginMgr;  //插件引擎
    /**
     * First child of mRootView, reserved for the assist view so a re-created assist view keeps its
     * slot at the top of the header.
     */
    private LinearLayout assistRootView;
    private LinearLayout mRootView;
    /**
     * Set only by the second constructor; with the first it stays null and is passed to the plugin
     * as null.
     */
    private String mKeyStr;

    /**
     * When isLoadComplete is false, mPluginMgr stays null and no assist view is created. onDestroy
     * then skips the plugin call and only unregisters the label observers.
     */
    public PacketAssistHeaderHolder(MarketBaseActivity context, MarketListView listView, BannerMultipleLabelInfo labelInfo,
            List<AdsImageInfo> adsList, BannerInfo bannerInfo, ImageListAdapter adapter, boolean isLoadComplete) {
        // setData must run before initView, because initView reads mAdsInfos and mLabelInfo to
        // decide on the ads view and to build the label holder.
        setData(labelInfo, adsList, bannerInfo);
        mActivity = context;
        mListView = listView;
        mAdapter = adapter;
        initView();
        // Assigned after initView, which does not read it; when false, mPluginMgr is never
        // fetched, and onDestroy uses that null manager to skip the plugin.
        loadComplete = isLoadComplete;
        if (isLoadComplete) {
            mPluginMgr = MarketPluginManager.getInstance(context.getApplicationContext());
            initAssistView();
        }
    }

    /**
     * Unlike the first constructor, this one takes a page group and a key string and loads the
     * plugin unconditionally, so loadComplete stays true and every plugin call path is live.
     */
    public PacketAssistHeaderHolder(MarketBaseActivity context, MarketListView listView, PageGroup pageGroup,
            BannerMultipleLabelInfo labelInfo, List<AdsImageInfo> adsList, BannerInfo bannerInfo, ImageListAdapter adapter,
            String keyStr) {
        setData(labelInfo, adsList, bannerInfo);
        mActivity = context;
        mPageGroup = pageGroup;
        mListView = listView;
        mAdapter = adapter;
        mKeyStr = keyStr;
        // The manager is fetched before initAssistView because that method calls invoke on it
        // without a null check.
        mPluginMgr = MarketPluginManager.getInstance(context.getApplicationContext());
        initView();
        initAssistView();
    }

    /**
     * Only stores the references; no view changes until refreshHeader (or, before construction
     * finishes, initView) reads them.
     */
    public void setData(BannerMultipleLabelInfo info, List<AdsImageInfo> adsList, BannerInfo bannerInfo) {
        mLabelInfo = info;
        mAdsInfos = adsList;
        mBannerInfo = bannerInfo;
    }

    public LinearLayout getRootView() {
        return mRootView;
    }

    public MarketBaseActivity getActivity() {
        return mActivity;
    }

    public ImageItem getBottomBannerHolder() {
        return mBottomHolder;
    }

    public View getAdsView() {
        return mAdsView;
    }

    public GalleryAdsenseHolder getAdsHolder() {
        return mAdsHolder;
    }

    /**
     * Adds children in a fixed order: the assist container at index 0, the ads view at index 1
     * when ads exist, the label holder's root, then the banner group; checkAdsAttached inserts a
     * late ads view at index 1 to keep this order.
     */
    private void initView() {
        mRootView = new LinearLayout(getActivity());
        mRootView.setOrientation(LinearLayout.VERTICAL);
        assistRootView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(assistRootView, ll_params);

        mAdsHolder = new GalleryAdsenseHolder(getActivity());
        // With a null or empty list no ads view is built here and mAdsView stays null, leaving
        // checkAdsAttached to add one on a later refresh.
        if (mAdsInfos != null && mAdsInfos.size() > 0) {
            mAdsView = mAdsHolder.getForumAdView(mAdsInfos, 7);
            LinearLayout.LayoutParams adsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mRootView.addView(mAdsView, adsParams);
        }

        // The anonymous subclass reports the same label node id that getLableClickNode returns for
        // the bottom label banner.
        mLabelHolder = new BannerMultipleLabelHolder(getActivity(), mRootView, mLabelInfo,
                mAdapter, true, true) {
            @Override
            public int getMultipleLableNode() {
                return 55705602;
            }
        };
        LinearLayout.LayoutParams label_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(mLabelHolder.getRootView(), label_params);
        // The banner group starts empty; the bottom banner is added only by refreshBottomBanner.
        mBannerGroup = new LinearLayout(getActivity());
        mBannerGroup.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams group_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(mBannerGroup, group_params);
    }

    /**
     * Public so the assist view can be rebuilt; the previous view is removed first so
     * assistRootView never holds two assist views from repeated calls.
     */
    public void initAssistView() {
        if (assistView != null) {
            assistRootView.removeView(assistView);
        }
        // When the no-content manager yields no drawable, the theme drawable bg_no_comment is used
        // instead and isNoContentImg becomes false, so the plugin receives both the image and
        // which source it came from.
        Drawable nocontentDrawable = NoContentImgManager.getInstance(getActivity())
                .getNoContentImgDrawable(4194304, true);
        boolean isNoContentImg = true;
        if (nocontentDrawable == null) {
            isNoContentImg = false;
            nocontentDrawable = getActivity().getThemeDrawable(R.drawable.bg_no_comment);
        }
        // Calls the plugin method by name; the Class array and the Object array must match in
        // count and order (Context, boolean, Drawable, boolean, String), and the result is cast to
        // View, so anything else returned would throw ClassCastException.
        assistView = (View) mPluginMgr.invoke(getPluginPkgName(), "getAssistView", new Class[] {
                Context.class, boolean.class, Drawable.class, boolean.class, String.class
        }, new Object[] {
                mActivity, GlobalData.mAssistPacketNotice, nocontentDrawable, isNoContentImg, mKeyStr
        });
        // A null result leaves the container empty and assistView null, so the next call has
        // nothing to remove.
        if (assistView != null) {
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            assistRootView.addView(assistView, ll_params);
        }
    }

    /**
     * The plugin is asked to check its open-message dialog only when it was loaded and
     * GlobalData.mAssistPacketNotice is true at resume time.
     */
    public void onResume() {
        if (loadComplete) {
            if (GlobalData.mAssistPacketNotice) {
                mPluginMgr.invoke(getPluginPkgName(), "checkShowOpenMsgDialog", new Class[] {
                        String.class
                }, new Object[] {
                        mKeyStr
                });
            }
        }
    }

    /**
     * The plugin notification depends on the hosting activity's class: PacketAssistActivity sends
     * false with a fixed key string, MainActivity sends true with null, and any other activity or
     * a null manager sends nothing; the label observers are unregistered in every case.
     */
    public void onDestroy() {
        if (mPluginMgr == null) {
            // 组件未加载，无需通知插件
        } else if (mActivity instanceof PacketAssistActivity) {
            mPluginMgr.invoke(getPluginPkgName(), "onPageDestroy", new Class[] {
                    boolean.class, String.class
            }, new Object[] {
                    false, "55705600-0"
            });
        } else if (mActivity instanceof MainActivity) {
            mPluginMgr.invoke(getPluginPkgName(), "onPageDestroy", new Class[] {
                    boolean.class, String.class
            }, new Object[] {
                    true, null
            });
        }

        if (mLabelHolder != null) {
            mLabelHolder.onUnRegisterAllObserver();
        }
    }


    /**
     * Sends the current GlobalData.mAssistPacketNotice value to the plugin; with loadComplete
     * false the call is skipped because mPluginMgr was never set.
     */
    public void refreshAutoSwitchOn() {
        if (loadComplete) {
            mPluginMgr.invoke(getPluginPkgName(), "refreshAutoSwitchOn", new Class[] {
                    boolean.class
            }, new Object[] {
                    GlobalData.mAssistPacketNotice
            });
        }
    }

    public LinearLayout getBannerGroup() {
        return mBannerGroup;
    }

    /**
     * The null check comes first because getBannerViewType dereferences info; passing
     * mBottomHolder as currentHolder lets refreshBottomBanner detect reuse by identity.
     */
    public ImageItem getBottomBannerHolder(BannerInfo info) {
        if (info == null) {
            return null;
        }
        return getBannerHolder(info, mBottomHolder);
    }

    /**
     * View-type constants produced by getBannerViewType and switched on in getBannerHolder; values
     * 0 to 6 are private here, 7 to 29 are public.
     */
    private static final int VIEW_TYPE_BANNER_SINGLE_REVIEW = 0; //单个大图/评论
    private static final int VIEW_TYPE_BANNER_DOUBLE = 1;
    private static final int VIEW_TYPE_BANNER_FOUR = 2;
    private static final int VIEW_TYPE_BANNER_MULTIPLE_LABEL = 3;
    private static final int VIEW_TYPE_BANNER_DOUBLE_LABEL = 4;

    private static final int VIEW_TYPE_BANNER_SINGLE_TEXT = 5;
    private static final int VIEW_TYPE_BANNER_SINGLE_IMAGE = 6;

    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = 7;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = 8;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = 9;
    /** H5游戏 **/
    public static final int VIEW_TYPE_BANNER_H5_GAME = 10;
    /** banner订阅多个游戏 **/
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 11;
    /** banner订阅多个游戏 -变体2 **/
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = 12;
    /** banner单个游戏样式1 **/
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = 13;
    /** banner单个游戏样式2 **/
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = 14;
    /** banner单个游戏样式3 **/
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = 15;
    /** banner 订阅图文混排的图文 **/
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 16;
    /** banner 列表 **/
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = 17;
    /**banner 视频播放 **/
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = 18;
    /** 带推荐理由的单个应用 **/
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = 19;

    /** 4个多个应用(左对齐)**/
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = 20;
    /** 多个应用 -没有下载按钮**/
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = 21;
    /** 大图 **/
    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = 22;
    /** 带事件卡片 **/
    public static final int VIEW_TYPE_BANNER_ACTION_CARD = 23;

    /**
     * 多组切换的应用 ，无序号
     */
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = 24;

    /**
     * 多组切换的应用 ，序号
     */
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = 25;

    /**
     * 单个切换的应用，有序号
     */
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = 26;

    /**
     * 单个切换的应用，无序号
     */
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = 27;

    /**
     * 图片信息播报列表&排行榜列表 - 图片信息播报列表
     */
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = 28;

    /**
     * 图片信息播报列表&排行榜列表 - 三图信息播报列表
     */
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = 29;

    /**
     * Maps a banner type code to a view-type constant; codes with no case (for example 3 or 24)
     * leave result at -1, which getBannerHolder turns into a null holder. info must be non-null,
     * and the casting cases throw ClassCastException if the type code and model class disagree.
     */
    public int getBannerViewType(BannerInfo info) {
        int result = -1;
        int type = info.getType();
        switch (type) {
            case 1:
            case 2:
                result = VIEW_TYPE_BANNER_SINGLE_REVIEW;
                break;
            case 8:
            case 9:
                result = VIEW_TYPE_BANNER_MULTIPLE_LABEL;
                // For type 8 or 9, display 0 gives VIEW_TYPE_BANNER_FOUR (2), 1 gives
                // VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT (20), 2 gives the no-download variant (21),
                // and any other display keeps VIEW_TYPE_BANNER_MULTIPLE_LABEL (3).
                if (((FourColumnsBanner) info).getDisplay() == 0) { // 四个
                    result = VIEW_TYPE_BANNER_FOUR;
                } else if (((FourColumnsBanner) info).getDisplay() == 1) { // 多个
                    result = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
                } else if (((FourColumnsBanner) info).getDisplay() == 2) { // 多个
                    result = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
                }
                break;
            case 10:
                result = VIEW_TYPE_BANNER_MULTIPLE_LABEL;
                break;
            case 11:
                result = VIEW_TYPE_BANNER_DOUBLE_LABEL;
                break;
            case 12:
                result = VIEW_TYPE_BANNER_DOUBLE;
                break;
            case 19: // 文字
                result = VIEW_TYPE_BANNER_SINGLE_TEXT;
                break;
            case 20: // 图片
                result = VIEW_TYPE_BANNER_SINGLE_IMAGE;
                break;
            case 21: // 排行榜
                result = VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
                break;
            case 22: // 预约APP
                result = VIEW_TYPE_BANNER_SUBSCRIBE_APP;
                break;
            case 23: // 预订
                result = VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
                break;
            case 25: // H5游戏
                result = VIEW_TYPE_BANNER_H5_GAME;
                break;
            case 26:
                // Type 26 with style 1 gives STYLE1 (13); every other style value gives STYLE2
                // (14).
                SingleColumnsBanner appInfo = (SingleColumnsBanner) info;
                if (appInfo.getStyle() == 1) {
                    result = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                } else {
                    result = VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
                }
                break;
            case 27:
                result = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
                break;
            case 28:
                result = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
                break;
            case 29:
                result = VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
                break;
            case 30: // 订阅图文混排的图文
                result = VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
                break;
            case 31:
                result = VIEW_TYPE_BANNER_SCENE_LIST;
                break;
            case 32:
                result = VIEW_TYPE_BANNER_SINGLE_VIDEO;
                break;
            case 33:
                result = VIEW_TYPE_SINGLE_COMMENDER_BANNER;
                break;
            case 35:
                result = VIEW_TYPE_BANNER_LARGE_IMAGE;
                break;
            case 38: // 图片信息播报列表
                result = VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
                break;
            case 39: // 三图信息播报列表
                result = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
                break;
            case 40:
                result = VIEW_TYPE_BANNER_ACTION_CARD;
                break;
            case 41:
                // Type 41 splits on item count and isShowOrder: one item with order gives 26, one
                // item without gives 27; any other count, including an empty list, gives 25 with
                // order or 24 without. getItems must not return null.
                BannerMutilLineInfo multiLineBanner = (BannerMutilLineInfo) info;
                if (multiLineBanner.getItems().size() == 1) { // 一项
                    if (multiLineBanner.isShowOrder()) {
                        result = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE;
                    } else {
                        result = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
                    }
                } else {
                    if (multiLineBanner.isShowOrder()) {
                        result = VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK;
                    } else {
                        result = VIEW_TYPE_BANNER_MUTIL_LINE_APP;
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Each factory re-checks the model class and returns null on a mismatch, and the -1 from an
     * unknown type falls past the switch to null, so callers must handle a null holder.
     */
    public ImageItem getBannerHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        switch (getBannerViewType(bannerInfo)) {
            case VIEW_TYPE_BANNER_DOUBLE:
                return getBannerDoubleHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_FOUR:
                return getBannerMulitpleFlowHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_MULTIPLE_LABEL:
                return getBannerMultipleLabelHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_DOUBLE_LABEL:
                return getBannerDoubleLadelHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SINGLE_REVIEW:
                return getBannerSingleReviewHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SINGLE_TEXT:
                return getBannerSingleTextHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SINGLE_IMAGE:
                return getBannerSingleImageHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                return getBannerRankSubscribeHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                return getBannerSubsribeAppHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                return getBannerSubsribeSingleHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_H5_GAME: //H5游戏
                return getBannerH5GameHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE: // 订阅多个游戏
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B: // 订阅多个游戏
                // Delegates to the static FeaturedAdapter helper with position 0; a fresh
                // OpNodeCallBackImpl is passed only when no holder exists, and a reused holder
                // gets null for the callback.
                return FeaturedAdapter.getSubscribeMultipleBanner(mActivity, mListView, mPageGroup,
                        bannerInfo, currentHolder, 0, currentHolder == null ? new OpNodeCallBackImpl() : null);
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
                return getBannerSingleWithAppStyle(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                return getBannerSubscribePicOneHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SCENE_LIST:
                return getBannerSceneListHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                return getBannerSingleVideoHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                return getBannerWithRecommendHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                return getBannerMultipleAppHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_LARGE_IMAGE:
                return getBannerLargeImageHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_ACTION_CARD:
                return getBannerActionCardHolder(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
                // The false flag lets the multi-group variants register a pager touch interceptor.
                return getBannerMutilLineAppHolder(bannerInfo, currentHolder, false);
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:
                // Single-item variants pass true, which skips the pager touch interceptor.
                return getBannerMutilLineAppHolder(bannerInfo, currentHolder, true);
            case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:
                return getBannerScanInnerSinglePic(bannerInfo, currentHolder);
            case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:
                return getBannerScanInnerThreePic(bannerInfo, currentHolder);
        }

        return null;
    }

    /**事件卡片**/
    public ImageItem getBannerActionCardHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        // The action-card factory follows the common pattern: reuse via setData when the class
        // matches, otherwise construct, then position 0 and setupHolder.
        if (!(bannerInfo instanceof BannerActionCardInfo)) {
            return null;
        }

        BannerActionCardInfo info = (BannerActionCardInfo) bannerInfo;
        BannerActionCardHolder bannerHolder;
        if (currentHolder instanceof BannerActionCardHolder) {
            bannerHolder = (BannerActionCardHolder) currentHolder;
            bannerHolder.setData(info);
        } else {
            bannerHolder = new BannerActionCardHolder(getActivity(), info, mAdapter, false);
        }
        bannerHolder.setPosition(0);
        bannerHolder.setupHolder();
        return bannerHolder;
    }

    /**多组切换应用**/
    public ImageItem getBannerMutilLineAppHolder(BannerInfo bannerInfo, ImageItem currentHolder, boolean isSingleApp) {
        // Reuses a MutilLinesBaseHolder by refreshing its data, otherwise builds a new one bound
        // to mAdapter.
        if (!(bannerInfo instanceof BannerMutilLineInfo)) {
            return null;
        }

        BannerMutilLineInfo hinfo = (BannerMutilLineInfo) bannerInfo;
        MutilLinesBaseHolder holder;
        if (currentHolder instanceof MutilLinesBaseHolder) {
            holder = (MutilLinesBaseHolder) currentHolder;
            holder.setData(hinfo);
        } else {
            holder = new MutilLinesBaseHolder(getActivity(), hinfo,
                    mAdapter);
        }
        // Registration runs on every call, for reused holders too, and only when a page group
        // exists and the banner is not a single-app variant.
        if (mPageGroup != null && !isSingleApp) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(0);
        holder.setupHolder();
        return holder;
    }

    /**图片播报列表holder**/
    public ImageItem getBannerScanInnerSinglePic(BannerInfo bannerInfo, ImageItem currentHolder) {
        if (!(bannerInfo instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }

        ForumScanInnerSinglePicBannerInfo hinfo = (ForumScanInnerSinglePicBannerInfo) bannerInfo;
        BannerScanInnerSinglePicHolder bannerHolder;
        if (currentHolder instanceof BannerScanInnerSinglePicHolder) {
            bannerHolder = (BannerScanInnerSinglePicHolder) currentHolder;
            bannerHolder.setData(hinfo);
        } else {
            // The download-button flag is read from the info only when constructing; a reused
            // holder receives new data through setData but no new flag here.
            bannerHolder = new BannerScanInnerSinglePicHolder(getActivity(),
                    hinfo, mAdapter, false, hinfo.isShowDownloadBtn());
        }
        bannerHolder.setPosition(0);
        bannerHolder.setupHolder();
        return bannerHolder;
    }

    /**三图播报列表holder**/
    public ImageItem getBannerScanInnerThreePic(BannerInfo bannerInfo, ImageItem currentHolder) {
        if (!(bannerInfo instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }

        ForumScanInnerThreePicBannerInfo hinfo = (ForumScanInnerThreePicBannerInfo) bannerInfo;
        BannerScanInnerThreePicHolder bannerHolder;
        if (currentHolder instanceof BannerScanInnerThreePicHolder) {
            bannerHolder = (BannerScanInnerThreePicHolder) currentHolder;
            bannerHolder.setData(hinfo);
        } else {
            // Same construction as the single-picture factory, with the three-picture holder and
            // the info's download-button flag.
            bannerHolder = new BannerScanInnerThreePicHolder(getActivity(),
                    hinfo, mAdapter, false, hinfo.isShowDownloadBtn());
        }
        bannerHolder.setPosition(0);
        bannerHolder.setupHolder();
        return bannerHolder;
    }

    /**大图**/
    public ImageItem getBannerLargeImageHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        if (!(bannerInfo instanceof BannerLargeImage)) {
            return null;
        }

        // The large-image model is rendered by BannerSimpleSubscribeAppHolder, and a reused holder
        // is updated through setBannerData rather than setData.
        BannerLargeImage hinfo = (BannerLargeImage) bannerInfo;
        BannerSimpleSubscribeAppHolder bannerHolder;
        if (currentHolder instanceof BannerSimpleSubscribeAppHolder) {
            bannerHolder = (BannerSimpleSubscribeAppHolder) currentHolder;
            bannerHolder.setBannerData(hinfo);
        } else {
            bannerHolder = new BannerSimpleSubscribeAppHolder(getActivity(), mAdapter, hinfo, false);
        }
        bannerHolder.setPosition(0);
        bannerHolder.setupHolder();
        return bannerHolder;
    }

    public ImageItem getBannerMultipleAppHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        // Returns null for a null or empty app list, which makes refreshBottomBanner clear the
        // banner group.
        if (!(bannerInfo instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner hinfo = (FourColumnsBanner) bannerInfo;
        if (hinfo.getAppInfoList() == null || hinfo.getAppInfoList().size() == 0) {
            return null;
        }
        BannerMultipleFlowHolder flowHolder;
        // Reuse is tested against BannerMultipleRecommendAppHolder while the variable is typed as
        // BannerMultipleFlowHolder; a reused holder gets setData and then recaculate before setup.
        if (currentHolder instanceof BannerMultipleRecommendAppHolder) {
            flowHolder = (BannerMultipleFlowHolder) currentHolder;
            flowHolder.setData(hinfo);
            flowHolder.recaculate();
        } else {
            flowHolder = new BannerMultipleRecommendAppHolder(getActivity(), hinfo, mAdapter, false,
                    new OpNodeCallBackImpl());
        }
        // Each call registers the holder's root with the page group when one exists, whether the
        // holder is new or reused.
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(flowHolder.getRootView());
        }
        flowHolder.setPosition(0);
        flowHolder.setupHolder();
        return flowHolder;
    }

    /**
     * banner带推荐理由的应用
     */
    protected ImageItem getBannerWithRecommendHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        // Unlike most factories here, this one sets neither a position nor calls setupHolder on
        // the returned holder.
        if (!(bannerInfo instanceof BannerCommentInfo)) {
            return null;
        }
        BannerCommentInfo hinfo = (BannerCommentInfo) bannerInfo;
        BannerSingleCommentHolder singleHolder;
        if (currentHolder instanceof BannerSingleCommentHolder) {
            singleHolder = (BannerSingleCommentHolder) currentHolder;
            singleHolder.setData(hinfo);
        } else {
            singleHolder = new BannerSingleCommentHolder(getActivity(), mListView,
                    hinfo, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT), false, false, mAdapter);
        }
        return singleHolder;
    }

    /**
     * banner单视频播放
     */
    protected ImageItem getBannerSingleVideoHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        if (!(bannerInfo instanceof BannerVideoInfo)) {
            return null;
        }
        BannerVideoInfo hinfo = (BannerVideoInfo) bannerInfo;
        BannerVideoPlayHolder bvh;
        if (currentHolder instanceof BannerVideoPlayHolder) {
            bvh = (BannerVideoPlayHolder) currentHolder;
            bvh.setData(hinfo);
        } else {
            bvh = new BannerVideoPlayHolder(getActivity(), mListView, mAdapter, hinfo, false, true);
        }
        // The video holder gets the page group only when one exists; the top line is made visible
        // after setupHolder.
        if (mPageGroup != null) {
            bvh.setPageGroup(mPageGroup);
        }
        bvh.setPosition(0);
        bvh.setupHolder();
        bvh.setTopLineVisible(true);
        return bvh;
    }

    protected ImageItem getBannerSceneListHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        if (!(bannerInfo instanceof NewListAppInfo)) {
            return null;
        }
        NewListAppInfo hinfo = (NewListAppInfo) bannerInfo;
        NewListAppHolder newListHolder;
        if (currentHolder instanceof NewListAppHolder) {
            newListHolder = (NewListAppHolder) currentHolder;
            newListHolder.setData(hinfo);
        } else {
            // The anonymous subclass routes click nodes to getBannerClickNode; this factory calls
            // no setupHolder, only top-line visibility and position.
            newListHolder = new NewListAppHolder(getActivity(), mListView,
                    mAdapter, hinfo, false, true) {
                @Override
                public long getBannerOperatorClickNode(int position) {
                    return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                }
            };
        }
        newListHolder.setTopLineVisible(true);
        newListHolder.setPosition(0);
        return newListHolder;
    }

    protected ImageItem getBannerSubscribePicOneHolder(BannerInfo bannerInfo, ImageItem currentHolder) {
        if (!(bannerInfo instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppInfo hinfo = (SubscribeActionAppInfo) bannerInfo;
        SubscribeActionAppHolder appHolder;
        if (currentHolder instanceof SubscribeActionAppHolder) {
            appHolder = (SubscribeActionAppHolder) currentHolder;
            appHolder.setData(hinfo);
        } else {
            appHolder = new SubscribeActionAppHolder(getActivity(), mAdapter, hinfo);
        }
        appHolder.setPosition(0);
        appHolder.setupHolder();
        return appHolder;
    }

    /**
     * After setup, addTopSingleHolderClick is given the same TopAppBanner that was bound to the
     * holder.
     */
    private ImageItem getBannerRankSubscribeHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof TopAppBanner)) {
            return null;
        }
        TopAppBanner info = (TopAppBanner) bannerInfo;
        BannerTopAppHolder topAppHolder;
        if (holder instanceof BannerTopAppHolder) {
            topAppHolder = (BannerTopAppHolder) holder;
            topAppHolder.setData(info);
        } else {
            topAppHolder = new BannerTopAppHolder(getActivity(),
                    mListView, true, false, mAdapter, info) {
                @Override
                public long getBannerOperatorClickNode(int position) {
                    return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                }
            };
        }
        topAppHolder.setPosition(0);
        topAppHolder.setupHolder();
        topAppHolder.addTopSingleHolderClick(info);
        return topAppHolder;
    }


    /**
     * 顶部预约Banner
     *
     * @param bannerInfo
     * @param holder
     * @return
     */
    private ImageItem getBannerSubsribeAppHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner info = (PlanAppActionBanner) bannerInfo;
        BannerPlanAppHolder planHolder;
        if (holder instanceof BannerPlanAppHolder) {
            planHolder = (BannerPlanAppHolder) holder;
            // A reused holder receives data converted by
            // PlanAppActionBanner.getSubscribeActionAppInfo, while a new holder receives the
            // banner itself.
            planHolder.setData(PlanAppActionBanner.getSubscribeActionAppInfo(info));
        } else {
            planHolder = new BannerPlanAppHolder(getActivity(), mListView,
                    mAdapter, info, true, false) {

                @Override
                public long getBannerOperatorClickNode(int position) {
                    return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                }

                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo sInfo) {
                    if (PacketAssistHeaderHolder.this.mBannerInfo instanceof PlanAppActionBanner) {
                        PlanAppActionBanner planBanner = (PlanAppActionBanner) PacketAssistHeaderHolder.this.mBannerInfo;
                        planBanner.setNum(sInfo.getNum());
                        planBanner.setSsbState(sInfo.getSsbState());
                        planBanner.setSsbStateTxt(sInfo.getSsbStateTxt());
                    }
                }
            };

        }
        planHolder.setPosition(0);
        planHolder.setupHolder();
        final BannerPlanAppHolder holderTmp = planHolder;
        // refreshState is not called directly here but handed to the activity's post as a
        // Runnable, after setupHolder has already run.
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                holderTmp.refreshState();
            }
        });
        return planHolder;
    }

    /**
     * 订阅单个游戏活动
     *
     * @param bannerInfo
     * @param holder
     * @return
     */
    private ImageItem getBannerSubsribeSingleHolder(BannerInfo bannerInfo, ImageItem holder) {
        // This factory sets position and click handling but calls no setupHolder.
        if (!(bannerInfo instanceof PlanAppSingleBanner)) {
            return null;
        }
        PlanAppSingleBanner info = (PlanAppSingleBanner) bannerInfo;
        BannerPlanSingleHolder singleSPlanHolder;
        if (holder instanceof BannerPlanSingleHolder) {
            singleSPlanHolder = (BannerPlanSingleHolder) holder;
            singleSPlanHolder.setData(info);
        } else {
            singleSPlanHolder = new BannerPlanSingleHolder(getActivity(),
                    mListView, info, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT), false, false, mAdapter) {

                @Override
                public long getBannerOperatorClickNode(int position) {
                    return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                }

            };
        }
        singleSPlanHolder.setPosition(0);
        singleSPlanHolder.addTopSingleHolderClick();
        return singleSPlanHolder;
    }

    /**
     * Takes an Object, so the instanceof check also covers non-banner input; click handling is
     * attached before position and setupHolder.
     */
    private ImageItem getBannerH5GameHolder(Object o, ImageItem holder) {
        if (!(o instanceof BannerH5GameInfo)) {
            return null;
        }
        BannerH5GameInfo info = (BannerH5GameInfo) o;
        BannerH5GameHolder topAppHolder;
        if (holder instanceof BannerH5GameHolder) {
            topAppHolder = (BannerH5GameHolder) holder;
            topAppHolder.setData(info);
        } else {
            topAppHolder = new BannerH5GameHolder(getActivity(),
                    mListView, mAdapter, info, true, false) {
                @Override
                public long getBannerOperatorClickNode(int position) {
                    return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                }
            };
        }
        topAppHolder.addTopSingleHolderClick();
        topAppHolder.setPosition(0);
        topAppHolder.setupHolder();
        return topAppHolder;
    }

    /**
     * Re-reads the type code: 26 with style 1 uses the Style1 holder, 26 with any other style uses
     * Style2, and 29 uses Style3; a holder is reused only when it is an instance of the class for
     * that style.
     */
    private ImageItem getBannerSingleWithAppStyle(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) bannerInfo;
        BannerSingleWithAppStyle1Holder singleHolder = null;
        if (info.getType() == 26) {
            if (info.getStyle() == 1) {
                if (holder instanceof BannerSingleWithAppStyle1Holder) {
                    singleHolder = (BannerSingleWithAppStyle1Holder) holder;
                    singleHolder.setData(info);
                } else {
                    singleHolder = new BannerSingleWithAppStyle1Holder(mActivity,
                            mListView, info, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT), false, false, mAdapter) {

                        @Override
                        public long getBannerOperatorClickNode(int position) {
                            return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                        }
                    };
                }
            } else {
                if (holder instanceof BannerSingleWithAppStyle2Holder) {
                    singleHolder = (BannerSingleWithAppStyle2Holder) holder;
                    singleHolder.setData(info);
                } else {
                    singleHolder = new BannerSingleWithAppStyle2Holder(mActivity,
                            mListView, info, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT), false, false, mAdapter) {

                        @Override
                        public long getBannerOperatorClickNode(int position) {
                            return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                        }
                    };
                }
            }
        } else if (info.getType() == 29) {
            if (holder instanceof BannerSingleWithAppStyle3Holder) {
                singleHolder = (BannerSingleWithAppStyle3Holder) holder;
                singleHolder.setData(info);
            } else {
                singleHolder = new BannerSingleWithAppStyle3Holder(mActivity,
                        mListView, info, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT), false, false, mAdapter) {

                    @Override
                    public long getBannerOperatorClickNode(int position) {
                        return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                    }
                };
            }
        }
        // loadImages, click handling and position are applied to whichever holder the branches
        // above chose.
        singleHolder.loadImages();
        singleHolder.addTopSingleHolderClick(info);
        singleHolder.setPosition(0);
        return singleHolder;
    }

    /**
     * The text holder is prepared through setupItemHolder before its position is set.
     */
    private ImageItem getBannerSingleTextHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof BannerTextInfo)) {
            return null;
        }
        BannerTextInfo info = (BannerTextInfo) bannerInfo;
        BannerTextHolder titleHolder;
        if (holder instanceof BannerTextHolder) {
            titleHolder = (BannerTextHolder) holder;
            titleHolder.setData(info);
        } else {
            titleHolder = new BannerTextHolder(getActivity(), info, mAdapter, true);
        }
        titleHolder.setupItemHolder();
        titleHolder.setPosition(0);
        return titleHolder;
    }

    /**
     * The image holder only gets its data and position; no setup call is made here.
     */
    private ImageItem getBannerSingleImageHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof BannerImageInfo)) {
            return null;
        }
        BannerImageInfo info = (BannerImageInfo) bannerInfo;
        BannerImageHolder imgHolder;
        if (holder instanceof BannerImageHolder) {
            imgHolder = (BannerImageHolder) holder;
            imgHolder.setData(info);
        } else {
            imgHolder = new BannerImageHolder(getActivity(), info, mAdapter, true);
        }
        imgHolder.setPosition(0);
        return imgHolder;
    }


    /**
     * A label banner in the bottom slot is parented to mBannerGroup, unlike the header's own label
     * holder in mRootView, and reports getLableClickNode.
     */
    private ImageItem getBannerMultipleLabelHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo hinfo = (BannerMultipleLabelInfo) bannerInfo;

        BannerMultipleLabelHolder gridHolder;
        if (holder instanceof BannerMultipleLabelHolder) {
            gridHolder = (BannerMultipleLabelHolder) holder;
            gridHolder.setData(hinfo);
        } else {
            gridHolder = new BannerMultipleLabelHolder(getActivity(), mBannerGroup,
                    hinfo, mAdapter, true, true) {
                @Override
                public int getMultipleLableNode() {
                    return PacketAssistHeaderHolder.this.getLableClickNode();
                }
            };
        }
        gridHolder.setPosition(0);
        gridHolder.setupHolder();
        return gridHolder;
    }

    /**
     * Returns null for a null or empty app list; a reused flow holder gets its data and then
     * recaculate before setup.
     */
    private ImageItem getBannerMulitpleFlowHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner hinfo = (FourColumnsBanner) bannerInfo;
        if (hinfo.getAppInfoList() == null || hinfo.getAppInfoList().size() == 0) {
            return null;
        }
        BannerMultipleFlowHolder flowHolder;
        if (holder instanceof BannerMultipleFlowHolder) {
            flowHolder = (BannerMultipleFlowHolder) holder;
            flowHolder.setData(hinfo);
            flowHolder.recaculate();
        } else {
            // A new flow holder gets its own OpNodeCallBackImpl, which sends click-node queries
            // back to this header.
            flowHolder = new BannerMultipleFlowHolder(getActivity(), hinfo, mAdapter, true,
                    new OpNodeCallBackImpl());
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(flowHolder.getRootView());
        }
        flowHolder.setPosition(0);
        flowHolder.setupHolder();
        return flowHolder;
    }

    /**
     * The double-label holder is set up but given no position here.
     */
    private ImageItem getBannerDoubleLadelHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo topicLabelInfo = (BannerMultipleLabelInfo) bannerInfo;
        BannerDoubleLadelHolder doubleLabelHolder;
        if (holder instanceof BannerDoubleLadelHolder) {
            doubleLabelHolder = (BannerDoubleLadelHolder) holder;
            doubleLabelHolder.setData(topicLabelInfo);
        } else {
            doubleLabelHolder = new BannerDoubleLadelHolder(getActivity(), topicLabelInfo,
                    mAdapter) {
                @Override
                public int getDoubleLableNode() {
                    return PacketAssistHeaderHolder.this.getLableClickNode();
                }
            };
        }
        doubleLabelHolder.setupHolder();
        return doubleLabelHolder;
    }

    private ImageItem getBannerDoubleHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof DoubleColumnsBanner)) {
            return null;
        }
        DoubleColumnsBanner hinfo = (DoubleColumnsBanner) bannerInfo;
        // The list is read before holder selection because it alone decides the side-icon
        // visibility below.
        List<DoubleColumnsBanner> list = hinfo.getList();

        BannerDoubleHolder doubleHolder;
        if (holder instanceof BannerDoubleHolder) {
            doubleHolder = (BannerDoubleHolder) holder;
            doubleHolder.setData(hinfo);
        } else {
            doubleHolder = new BannerDoubleHolder(getActivity(), mListView,
                    hinfo, mAdapter, true) {

                @Override
                public long getBannerFourIconClickNode() {
                    return PacketAssistHeaderHolder.this.getBannerFourIconClickNode();
                }
            };
        }
        // With a null list or fewer than two entries both side icons are hidden; with two or more
        // both are shown, for example a list of 1 hides them and a list of 3 shows them. The
        // else-if test is always true when reached.
        if (list == null || list.size() < 2) {
            doubleHolder.setLeftIconVisible(false);
            doubleHolder.setRightIconVisible(false);
        } else if (list.size() >= 2) {
            doubleHolder.setLeftIconVisible(true);
            doubleHolder.setRightIconVisible(true);
        }
        doubleHolder.setPosition(0);
        return doubleHolder;
    }

    private ImageItem getBannerSingleReviewHolder(BannerInfo bannerInfo, ImageItem holder) {
        if (!(bannerInfo instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) bannerInfo;
        BannerSingleWithReviewHolder singleHolder;
        if (holder instanceof BannerSingleWithReviewHolder) {
            singleHolder = (BannerSingleWithReviewHolder) holder;
            singleHolder.setData(info);
        } else {
            singleHolder = new BannerSingleWithReviewHolder(getActivity(),
                    mListView, info, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT), true, false, mAdapter) {

                @Override
                public long getBannerOperatorClickNode(int position) {
                    return PacketAssistHeaderHolder.this.getBannerClickNode(position);
                }

                @Override
                public long getBannerFourIconClickNode() {
                    // The single-review holder reports a four-icon node of 0, while the double
                    // banner and the flow holders report getBannerFourIconClickNode.
                    return 0;
                }
            };
        }
        singleHolder.addTopSingleHolderClick();
        singleHolder.setPosition(0);
        return singleHolder;
    }

    /**
     * Non-static inner class that forwards each node query to the enclosing header, so its values
     * always match the header's own getters.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {
        @Override
        public long getBannerOperatorClickNode(int position) {
            return PacketAssistHeaderHolder.this.getBannerClickNode(position);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return PacketAssistHeaderHolder.this.getBannerFourIconClickNode();
        }

        @Override
        public long getBannerSelfClickNode() {
            return PacketAssistHeaderHolder.this.getBannerSelfClickNode();
        }
    }


    /**
     * Re-applies the stored ads, label and bottom-banner data; callers update the data with
     * setData first, then call this.
     */
    public void refreshHeader() {
        if (mAdsHolder != null) {
            checkAdsAttached(mAdsInfos);
        }
        if (mLabelHolder != null) {
            mLabelHolder.setData(mLabelInfo);
            // Position is reset only while the label holder is visible, but setupHolder runs
            // either way.
            if (mLabelHolder.isVisible()) {
                mLabelHolder.setPosition(0);
            }
            mLabelHolder.setupHolder();
        }
        refreshBottomBanner(mBannerInfo);
    }

    /**
     * A late ads view is inserted at index 1, right after the assist container; the update counter
     * is bumped on both the create and the update path, and an empty list only hides the view.
     */
    private void checkAdsAttached(List<AdsImageInfo> adsImageInfo) {
        if (adsImageInfo != null && adsImageInfo.size() > 0) {
            if (mAdsView == null) {
                mAdsView = mAdsHolder.getForumAdView(adsImageInfo, 7);
                mRootView.addView(mAdsView, 1);
                mAdsHolder.setIndAdsUpdateCount();
            } else {
                mAdsHolder.setAdsData(adsImageInfo);
                mAdsHolder.setIndAdsUpdateCount();
            }
            mAdsView.setVisibility(View.VISIBLE);
        } else {
            if (mAdsView != null) {
                mAdsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Four cases: no holder and a non-empty group clears both; a holder and an empty group adds
     * it; a holder and a non-empty group swaps the view only if the holder changed; no holder and
     * an empty group leaves mBottomHolder as it was.
     */
    private void refreshBottomBanner(BannerInfo bannerInfo) {
        ImageItem tempHolder = getBottomBannerHolder(bannerInfo);
        if (tempHolder == null && mBannerGroup.getChildCount() > 0) {
            mBottomHolder = null;
            mBannerGroup.removeAllViews();
        } else if (tempHolder != null && mBannerGroup.getChildCount() == 0) {
            mBottomHolder = tempHolder;
            mBottomHolder.loadImages();
            mBannerGroup.addView(tempHolder.getRootView(), new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if (tempHolder != null && mBannerGroup.getChildCount() > 0) {
            // When getBannerHolder reused mBottomHolder, its view is already in the group, so it
            // is not removed and re-added; only loadImages runs again.
            if (tempHolder != mBottomHolder) {
                mBannerGroup.removeAllViews();
                mBannerGroup.addView(tempHolder.getRootView(), new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mBottomHolder = tempHolder;
            mBottomHolder.loadImages();
        }
    }

    /**
     * Resets position 0 on the label holder only while it is visible, then does the same for the
     * bottom banner's BaseHolder, which TopBannerUtils looks up from mBottomHolder.
     */
    @Override
    public void adsDisplay() {
        if (mLabelHolder != null && mLabelHolder.isVisible()) {
            mLabelHolder.setPosition(0);
            mLabelHolder.adsDisplay();
        }
        BaseHolder bottomBanner = TopBannerUtils.getHolderByImageItem(mBottomHolder);
        // A null lookup result or a holder without data is skipped.
        if (bottomBanner != null && bottomBanner.getData() != null) {
            bottomBanner.setPosition(0);
        }
    }

    /**
     * Positions 0 to 4 map to consecutive node ids 55705605 to 55705609, for example position 3
     * gives 55705608; every other position, including negatives, gives 0.
     */
    public int getBannerClickNode(int position) {
        switch (position) {
            case 0:
                return 55705605;
            case 1:
                return 55705606;
            case 2:
                return 55705607;
            case 3:
                return 55705608;
            case 4:
                return 55705609;
            default:
                return 0;
        }
    }

    /**
     * Returned by OpNodeCallBackImpl and by the double banner holder's getBannerFourIconClickNode.
     */
    public int getBannerFourIconClickNode() {
        return 55705610;
    }

    /**
     * Equal to the value getBannerClickNode returns for position 0.
     */
    public int getBannerSelfClickNode() {
        return 55705605;
    }

    /**
     * Matches the value the header's own label holder returns from getMultipleLableNode in
     * initView.
     */
    public int getLableClickNode() {
        return 55705602;
    }

    /**
     * Passed as the first argument of every plugin invoke made by this class.
     */
    public String getPluginPkgName() {
        return "com.priravan.plugin.snareden";
    }
}
