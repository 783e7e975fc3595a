/*
 * Builds and manages a vertical header that sits above a feature list or grid. It stacks a gallery
 * ads view, an optional top single-image banner, a multiple-label strip, a text-link flipper row
 * and, when enabled, a CSJ feed banner container. The constructors only store their inputs;
 * setAdapter must run first, because its initView creates mRootView and every child holder, and
 * until then the getters return null. The mFrom value selects the page variant: where the ads view
 * is placed, the text-link address, the path-analysis nodes and whether the CSJ banner may appear.
 * Later update calls change the same child views in place, and getCurrentHeight and needShow read
 * their visibility.
 */
package com.priravan.market.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.csj.CSJFeedHolder;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketViewFliper;
import com.priravan.market.util.TopBannerUtils;

import java.util.List;

/**
 * Implements HeaderAdItem so the owner can call adsDisplay to reset the visible label strip and
 * single banner to position 0.
 */
public class FeatureHeaderHolder implements HeaderAdItem {

    private MarketBaseActivity mActivity;

    private LinearLayout mRootView;

    private ImageListAdapter mAdapter;

    private GalleryAdsenseHolder mAdsHolder;
    private View mAdsView;
    private MarketViewFliper mTiplay;
    private BannerMultipleLabelHolder mLabelHolder;
    private View mLabelView;
    private BaseHolder mTrendSingleHolder;

    /**
     * Latest label data, set in initView and replaced by setBannerFourLabelInfo; labelNeedRefresh
     * reads it.
     */
    private BannerMultipleLabelInfo mBannerFourLabelInfo;
    private BannerInfo mTrendTopBanner;
    private FrameLayout mCSJBannerContainer;
    private CSJFeedHolder mCSJholder;


    /**
     * Constructor inputs are held here until initView consumes them.
     */
    private AbsListView absListView;
    private int mFrom;
    private boolean mInGrid;
    private List<AdsImageInfo> infos;
    private PageGroup pageGroup;
    /**
     * Constructor copy of the label data, read only by initView.
     */
    private BannerMultipleLabelInfo bannerFourLabelInfo;

    public FeatureHeaderHolder(MarketBaseActivity context,
                               PageGroup pageGroup,
                               AbsListView abslist,
                               List<AdsImageInfo> infos,
                               BannerMultipleLabelInfo bannerFourLabelInfo,
                               int from) {
        // Same as the grid variant with grid false.
        this(context, pageGroup, abslist, infos, bannerFourLabelInfo, from, false);

    }

    public FeatureHeaderHolder(MarketBaseActivity context,
                               PageGroup pageGroup,
                               AbsListView abslist,
                               List<AdsImageInfo> infos,
                               BannerMultipleLabelInfo bannerFourLabelInfo,
                               int from,
                               boolean grid) {
        // Passes a null trend banner, so TopBannerUtils receives no top banner data.
        this(context, pageGroup, abslist, infos, bannerFourLabelInfo, null, from, grid);

    }


    /**
     * Only stores arguments; no views exist until setAdapter is called.
     */
    public FeatureHeaderHolder(MarketBaseActivity context, PageGroup pageGroup, AbsListView abslist, List<AdsImageInfo> infos, BannerMultipleLabelInfo bannerFourLabelInfo, BannerInfo trendTopBanner, int from, boolean grid) {
        mTrendTopBanner = trendTopBanner;
        this.mActivity = context;
        this.absListView = abslist;
        this.mFrom = from;
        mInGrid = grid;
        this.infos = infos;
        this.pageGroup = pageGroup;
        this.bannerFourLabelInfo = bannerFourLabelInfo;
    }


    public void setAdapter(ImageListAdapter adapter) {
        mAdapter = adapter;
        // Each call rebuilds the whole header with a new mRootView, so a caller holding the
        // earlier root view keeps a detached one.
        initView();
    }

    private void initView() {
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mAdsHolder = new GalleryAdsenseHolder(mActivity, pageGroup);
        // The ads view is built only for a non-empty list; for mFrom 1 it is held back and added
        // after the label view further down, otherwise it becomes the first child.
        if (infos != null && infos.size() > 0) {
            mAdsView = mAdsHolder.getView(absListView, infos, mRootView, mFrom);
            if (mFrom != 1) {
                mRootView.addView(mAdsView);
            }
        }
        // Text-link address is 4 by default, 64 for mFrom 2 and 512 for mFrom 3; for example mFrom
        // 1 keeps 4.
        int addr = 4;
        if (mFrom == 2) {
            addr = 64;
        } else if (mFrom == 3) {
            addr = 512;
        }
        LinearLayout.LayoutParams linearRootLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // mTiplay must exist before the banner and label holders are built, because their
        // bottom-line flags come from isTextLinkVisible, which is false while mTiplay is null.
        mTiplay = mActivity.createTextLinkView(addr, 0,
                MarketBaseActivity.TEXT_LINK_PACKAGENAME_MARK);

        // The holder may come back null, which the next check handles; the listener routes banner
        // click indexes to getBannerClickOpNode.
        BaseHolder holder = TopBannerUtils
                .getTopBannerHolder(mActivity, absListView, mTrendTopBanner,
                        linearRootLayoutParams, true,
                        isTopHolderNeedBottomLine(), mAdapter, new TopBannerUtils.onOperateClickNodeListener() {
                            @Override
                            public long getBannerOperatorClickNode(int index) {
                                return FeatureHeaderHolder.this.getBannerClickOpNode(index);
                            }
                        }, null, pageGroup);
        mTrendSingleHolder = holder;
        if (mTrendSingleHolder != null) {
            // The holder is added through its ImageItem root view, so any holder returned here
            // must also be an ImageItem.
            mRootView.addView(((ImageItem) mTrendSingleHolder).getRootView(), linearRootLayoutParams);
        }

        // Anonymous subclass: a label height change refreshes the adapter so the list lays out the
        // header again.
        mLabelHolder = new BannerMultipleLabelHolder(mActivity, mRootView, bannerFourLabelInfo, mAdapter, true, isLabelNeedBottomLine()) {
            @Override
            public void onLabelViewHeightChange() {
                if (FeatureHeaderHolder.this.mAdapter != null) {
                    mActivity.refreshAdapterViewSafe(FeatureHeaderHolder.this.mAdapter);
                }
            }

            @Override
            public int getMultipleLableNode() {
                // Appends one path-analysis node chosen by mFrom and returns 0 for every mFrom.
                int from = FeatureHeaderHolder.this.mFrom;
                if (from == 1) {
                    PathAnalysis.append(1114130L);
                } else if (from == 2) {
                    PathAnalysis.append(3211277L);
                } else if (from == 3) {
                    PathAnalysis.append(4259852L);
                }
                return 0;
            }

        };
        mBannerFourLabelInfo = bannerFourLabelInfo;
        mLabelView = mLabelHolder.getRootView();
        mLabelHolder.setData(bannerFourLabelInfo);
        mLabelHolder.setupHolder();
        // Grid pages give the label and text-link row a grid-specific background.
        if (absListView instanceof GridView) {
            mLabelView.setBackgroundResource(R.drawable.bg_feature_list_left_item);
        }
        mRootView.addView(mLabelView, linearRootLayoutParams);
        // For mFrom 1 the ads view goes below the label strip.
        if (mFrom == 1 && mAdsView != null) {
            mRootView.addView(mAdsView);
        }

        // Text-link row: a leading icon with a left margin, then mTiplay filling the rest of the
        // row.
        LinearLayout llayout = new LinearLayout(mActivity);
        llayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.setGravity(Gravity.CENTER_VERTICAL);
        llayout.setId(R.id.text_link_lay);

        LinearLayout.LayoutParams linepar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(mActivity);
        image.setId(R.id.text_link_img);
        image.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_starters));
        linepar.leftMargin = mActivity.getDimensionPixel(R.dimen.text_link_content_padding_left);
        llayout.addView(image, linepar);

        LinearLayout.LayoutParams linelayoutpar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llayout.addView(mTiplay, linelayoutpar);
        if (absListView instanceof GridView) {
            llayout.setBackgroundResource(R.drawable.bg_feature_list_left_normal);
        }

        // The row height is fixed at tab_bar_height, the same amount getCurrentHeight adds while
        // the text link is visible.
        LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.getDimensionPixel(R.dimen.tab_bar_height));
        // Visibility is decided once here from the flipper state at build time.
        llayout.setVisibility(isTextLinkVisible() ? View.VISIBLE : View.GONE);
        mRootView.addView(llayout, linear);

        DataPref.getInstance(mActivity.getApplicationContext());
        DataPrefBranch dataPrefBranch = DataPrefBranch.getInstance(mActivity);
        // The CSJ banner is added only when sCSJInited is set and the branch switch is on for
        // mFrom 1 or 2; mFrom 3 never gets it.
        if (MarketApplication.sCSJInited && ((mFrom == 1 && dataPrefBranch.isCSJAD_ON(1)) || (mFrom == 2 && dataPrefBranch.isCSJAD_ON(2)))) {
            mCSJBannerContainer = new FrameLayout(mActivity);
            LinearLayout.LayoutParams csjParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRootView.addView(mCSJBannerContainer, csjParams);
            // The Runnable detaches the container and notifies the adapter; once detached,
            // getParent is null and getCurrentHeight stops counting it.
            mCSJholder = new CSJFeedHolder(mActivity, mCSJBannerContainer, mAdapter, new Runnable() {
                @Override
                public void run() {
                    mRootView.removeView(mCSJBannerContainer);
                    mAdapter.notifyDataSetChanged();
                }
            }, 600.0f, 200.0f);
            // The ad is sized screen width by width divided by 3, for example 1080 by 360 pixels,
            // matching the 600 by 200 ratio above and the height getCurrentHeight adds.
            mCSJholder.loadBannerAd("YOUR_CSJ_BANNER_CODE_ID", new FrameLayout.LayoutParams(
                    mActivity.getScreenWidth(), (int) (mActivity.getScreenWidth() / 3.0f), Gravity.CENTER));
        }

    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * 得到广告栏holder
     */
    public GalleryAdsenseHolder getAds() {
        return mAdsHolder;
    }

    /**
     * 得到文本链接视图
     */
    public View getTipLay() {
        return mTiplay;
    }

    /**
     * 得到多栏标签布局
     */
    public BannerMultipleLabelHolder getLadel() {
        return mLabelHolder;
    }

    /**
     * 得到多栏标签的布局
     */
    public View getLabelView() {
        return mLabelView;
    }

    /**
     * 返回顶部单图banner
     */
    public BaseHolder getSingleBanner() {
        return mTrendSingleHolder;
    }

    /**
     * The label strip draws a bottom line only when the text-link row follows it.
     */
    private boolean isLabelNeedBottomLine() {
        return isTextLinkVisible();
    }

    /**
     * The top banner needs a bottom line when either the label strip or the text-link row sits
     * below it.
     */
    private boolean isTopHolderNeedBottomLine() {
        return labelNeedDisplay() || isTextLinkVisible();
    }

    /**
     * 单图banner的trackNode
     */
    private int getBannerClickOpNode(int index) {
        // Indexes 0 to 4 map to consecutive node constants for mFrom 2 and mFrom 3; any other
        // index, and every index for other mFrom values, falls through to 0.
        if (mFrom == 2) {
            switch (index) {
                case 4:
                    return 3211274;
                case 3:
                    return 3211273;
                case 2:
                    return 3211272;
                case 1:
                    return 3211271;
                case 0:
                    return 3211270;
                default:
            }
        } else if (mFrom == 3) {
            switch (index) {
                case 4:
                    return 4259850;
                case 3:
                    return 4259849;
                case 2:
                    return 4259848;
                case 1:
                    return 4259847;
                case 0:
                    return 4259846;
                default:
            }
        }
        return 0;
    }

    /**
     * 文本链接位置是否显示
     */
    private boolean isTextLinkVisible() {
        // True only when the flipper exists, is VISIBLE and holds at least one child view.
        return mTiplay != null && mTiplay.getVisibility() == View.VISIBLE && mTiplay.getFliperViewCnt() > 0;
    }

    /**
     * 计算头部当前高度
     */
    public int getCurrentHeight() {
        // Sums the sizes of the visible parts from computed values rather than measured layout, so
        // it also works before a layout pass.
        int currentHeight = 0;
        if (mAdsView != null && mAdsView.getVisibility() == View.VISIBLE) {
            currentHeight += mAdsHolder.getGalleryAds().adjustSize(mActivity.getScreenWidth());
        }
        if (mLabelHolder != null && mLabelHolder.isVisible()) {
            currentHeight += mLabelHolder.getLabelHeightBySize();
        }
        if (isTextLinkVisible()) {
            currentHeight = currentHeight + mActivity.getDimensionPixel(R.dimen.tab_bar_height);
        }
        currentHeight += TopBannerUtils.getBannerTopHeight(mTrendSingleHolder);
        // The CSJ height counts only while the container is still attached and has received an ad
        // view.
        if (mCSJBannerContainer != null && mCSJBannerContainer.getParent() != null && mCSJBannerContainer.getChildCount() > 0) {
            currentHeight += (int) (mActivity.getScreenWidth() / 3.0f);
        }
        return currentHeight;
    }

    public boolean needShow() {
        return needShow(true);
    }

    public boolean needShow(boolean containAd) {
        // Returns false only when the ads view (if containAd), the label strip, the single banner
        // and the text link are all hidden; with containAd false the ads view is ignored.
        if (!containAd || (mAdsView == null || mAdsView.getVisibility() != View.VISIBLE)) {
            //BannerMultipleLabel
            if (mLabelHolder == null || !mLabelHolder.isVisible()) {
                // 单图banner
                if (!TopBannerUtils.isBannerVisible(mTrendSingleHolder)) {
                    if (!isTextLinkVisible()) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * 设置多栏信息
     */
    public void setBannerFourLabelInfo(BannerMultipleLabelInfo bannerFourLabelInfo) {
        // Position is reset to 0 only while the strip is visible, before setupHolder rebuilds it
        // with the new data.
        mBannerFourLabelInfo = bannerFourLabelInfo;
        if (mLabelHolder != null) {
            mLabelHolder.setData(mBannerFourLabelInfo);
            if (mLabelHolder.isVisible()) {
                mLabelHolder.setPosition(0);
            }
            mLabelHolder.setupHolder();
        }
        // A ListView without a label strip has header dividers turned off.
        if (!labelNeedDisplay()) {
            if (absListView instanceof ListView) {
                ((ListView) absListView).setHeaderDividersEnabled(false);
            } else if (absListView instanceof GridView) {

            }
        }
        // Visibility of the label view follows the holder after the new data is applied.
        refreshLabelView();
    }

    public void setSingleBannerData(BannerInfo bannerInfo) {
        TopBannerUtils.refreshTopSingleHolder(bannerInfo, mTrendSingleHolder, isTopHolderNeedBottomLine());
    }

    public boolean labelNeedRefresh() {
        // Needs at least four label items; with three it returns false.
        return mBannerFourLabelInfo != null && mBannerFourLabelInfo.getLadelItemCount() >= 4;
    }

    public void refreshLabelView() {
        if (mLabelView == null) {
            return;
        }
        // Visibility follows labelNeedDisplay, which is false before initView creates the holder.
        if (labelNeedDisplay()) {
            mLabelView.setVisibility(View.VISIBLE);
        } else {
            mLabelView.setVisibility(View.GONE);
        }
    }

    private boolean labelNeedDisplay() {
        return mLabelHolder != null && mLabelHolder.isVisible();
    }

    public void refreshAdsView() {
        if (mAdsView == null) {
            return;
        }
        // Visibility follows mAdsHolder.needRefresh.
        if (adsNeedDisplay()) {
            mAdsView.setVisibility(View.VISIBLE);
        } else {
            mAdsView.setVisibility(View.GONE);
        }
    }

    private boolean adsNeedDisplay() {
        return mAdsHolder != null && mAdsHolder.needRefresh();
    }

    /**
     * 更新广告
     **/
    public void checkAdsAttached(AbsListView abs, List<AdsImageInfo> inf) {
        // inf must be non-null. The first non-empty list creates the ads view: for mFrom 1 it is
        // inserted right after the label view, otherwise at index 0.
        if (inf.size() > 0) {
            if (mAdsView == null) {
                mAdsView = mAdsHolder.getView(abs, inf, mRootView, mFrom);
                mRootView.addView(mAdsView, mFrom == 1 ? mRootView.indexOfChild(mLabelView) + 1 : 0);
                // The update count is bumped on both the create and refresh paths.
                mAdsHolder.setIndAdsUpdateCount();
            } else {
                if (mAdsHolder != null) {
                    mAdsHolder.setAdsData(inf);
                    mAdsHolder.setIndAdsUpdateCount();
                }
                mAdsView.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty list only hides the ads view, keeping it for the next non-empty update.
            if (mAdsView != null) {
                mAdsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 代理activity的destroy方法
     */
    public void onActivityDestroy() {
        // Releases label observers and the CSJ holder; call when the owning activity is destroyed.
        if (mLabelHolder != null) {
            mLabelHolder.onUnRegisterAllObserver();
        }
        if (mCSJholder != null) {
            mCSJholder.onDestroy();
        }
    }

    /**
     * 检测并加载图片
     */
    public void checkAndLoadImage() {
        // Loads label images only after initView has created the holder.
        if (mLabelHolder != null) {
            mLabelHolder.loadImages();
        }
    }

    @Override
    public void adsDisplay() {
        // Only visible parts are reset to position 0; the label strip also reports its display and
        // reloads images.
        if (mLabelHolder != null && mLabelHolder.isVisible()) {
            mLabelHolder.setPosition(0);
            mLabelHolder.adsDisplay();
            mLabelHolder.loadImages();
        }
        if (mTrendSingleHolder != null && TopBannerUtils.isBannerVisible(mTrendSingleHolder)) {
            mTrendSingleHolder.setPosition(0);
        }
    }
}
