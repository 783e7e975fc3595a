/*
 * Builds and keeps a vertical header view for a list or grid that stacks an image-ad gallery, an
 * optional single top banner, a multi-label banner and a row of flipping text links. setAdapter
 * must be called first, because it builds every child view, and the getters, height and visibility
 * checks and refresh methods all read the fields it fills. Where the ad gallery sits depends on
 * mFrom: when it is 1 the gallery goes below the label view, otherwise at the top. Later data
 * comes in through checkAdsAttached, setBannerFourLabelInfo and setSingleBannerData, which update
 * the existing views in place.
 */
package com.priravan.market.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketViewFliper;
import com.priravan.market.util.TopBannerUtils;

import java.util.List;

/**
 * adsDisplay is this class's implementation of the HeaderAdItem callback.
 */
public class FeatureHeaderNewHolder implements HeaderAdItem {
    
    /**
     * Initial ad list, read only when initView builds the gallery.
     */
    private List<AdsImageInfo> infos;
    
    private GalleryAdsenseHolder mAdsHolder;
    
    /**
     * Stays null until a non-empty ad list is given, so a null check here means the gallery view
     * was never built.
     */
    private View mAdsView;

    /**
     * Text-link flipper; the text-link row counts as visible only while this has at least one
     * child view.
     */
    private MarketViewFliper mTiplay;
    
    private BannerMultipleLabelHolder mLabelHolder;

    private View mLabelView;

    private LinearLayout tipLay;

    private BaseHolder mTrendSingleHolder;

    private LinearLayout mRootView;

    /**
     * Set by setAdapter; the label holder refreshes it when its height changes so the list
     * re-measures the header.
     */
    private ImageListAdapter mAdapter;

    private MarketBaseActivity mActivity;
    
    private AbsListView absListView;
    
    private PageGroup pageGroup;

    /**
     * Chooses the text-link type, where the gallery is placed and which path-analysis nodes are
     * used; only 1, 2 and 3 have their own branches.
     */
    private int mFrom;

    private boolean mInGrid;

    /**
     * Defaults to 0; style 1 together with mFrom 1 adds extra spacing in getCurrentHeight and
     * enables adjustAds.
     */
    private int mDisplayStyle = 0;

    private BannerMultipleLabelInfo bannerFourLabelInfo;
    
    private BannerInfo mTrendTopBanner;

    /**
     * Only stores the arguments; no view exists until setAdapter runs initView.
     */
    public FeatureHeaderNewHolder(MarketBaseActivity activity, PageGroup pageGroup,
            AbsListView absListView, List<AdsImageInfo> infos,
            BannerMultipleLabelInfo bannerFourLabelInfo, BannerInfo mTrendTopBanner, int from,
            boolean inGrid) {
        this.mTrendTopBanner = mTrendTopBanner;
        mActivity = activity;
        this.absListView = absListView;
        mFrom = from;
        mInGrid = inGrid;
        this.infos = infos;
        this.pageGroup = pageGroup;
        this.bannerFourLabelInfo = bannerFourLabelInfo;
    }

    public FeatureHeaderNewHolder(MarketBaseActivity activity, PageGroup pageGroup,
            AbsListView absListView, List<AdsImageInfo> infos,
            BannerMultipleLabelInfo bannerFourLabelInfo, int from,
            boolean inGrid, int mDisplayStyle) {
        // No top banner data is passed, and the display style is set after delegating because the
        // primary constructor leaves it at 0.
        this(activity, pageGroup, absListView, infos, bannerFourLabelInfo, null,from, inGrid);
        this.mDisplayStyle = mDisplayStyle;
    }

    /**
     * Every call runs initView again, which builds a new root and replaces all child references.
     */
    public void setAdapter(ImageListAdapter imageListAdapter) {
        mAdapter = imageListAdapter;
        initView();
    }

    /**
     * Order matters: mTiplay is created before the top banner and label holders because their
     * bottom-line flags read isTextLinkVisible, which is false while mTiplay is null. While the
     * top banner holder is built, mLabelHolder is still null, so only the text links decide its
     * bottom line.
     */
    private void initView() {
        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mAdsHolder = new GalleryAdsenseHolder(mActivity,pageGroup);
        // For mFrom 1 the gallery view is created here but added further down, below the label
        // view.
        if (infos != null && infos.size() > 0) {
            mAdsHolder.setDisplayStyle(mDisplayStyle);
            mAdsView = mAdsHolder.getView(absListView, infos, mRootView, mFrom);
            if (mFrom != 1) {
                mRootView.addView(mAdsView);
            }
        }

        // text link type for the page this header belongs to
        int top_name = 4;
        // Maps mFrom to the text-link type: 2 gives 64, 3 gives 512, and 1 or any other value
        // gives 4.
        switch (mFrom) {
		case 1:
			top_name = 4;
			break;
		case 2:
			top_name = 64;
			break;
		case 3:
			top_name = 512;
			break;
		default:
			break;
		}
        mTiplay = mActivity.createTextLinkView(top_name, 0, MarketBaseActivity.TEXT_LINK_PACKAGENAME_MARK);
        
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The click listener turns a banner position into an analytics node through
        // getBannerClickOpNode.
        mTrendSingleHolder = TopBannerUtils.getTopBannerHolder(mActivity, absListView, mTrendTopBanner, layoutparam, true,
                isTopHolderNeedBottomLine(), mAdapter, new TopBannerUtils.onOperateClickNodeListener() {
                    
                    @Override
                    public long getBannerOperatorClickNode(int position) {
                        return FeatureHeaderNewHolder.this.getBannerClickOpNode(position);
                    }
                    
                }, null, pageGroup);
        
        if (mTrendSingleHolder != null) {
            // The cast assumes the holder returned by TopBannerUtils also implements ImageItem.
            ImageItem imageItem = (ImageItem)mTrendSingleHolder;
            mRootView.addView(imageItem.getRootView(), layoutparam);
        }
        
        // Anonymous subclass: a label height change refreshes the adapter, and the label node
        // callback appends a path node chosen by mFrom, then returns 0.
        mLabelHolder = new BannerMultipleLabelHolder(mActivity, mRootView, bannerFourLabelInfo, mAdapter, true, isLabelNeedBottomLine()) {

            @Override
            public void onLabelViewHeightChange() {
                if (FeatureHeaderNewHolder.this.mAdapter != null) {
                    mActivity.refreshAdapterViewSafe(FeatureHeaderNewHolder.this.mAdapter);
                }
            }

            @Override
            public int getMultipleLableNode() {
                switch (FeatureHeaderNewHolder.this.mFrom) {
                    case 1:
                        PathAnalysis.append(1114130L);
                        break;
                    case 2:
                        PathAnalysis.append(3211277L);
                        break;
                    case 3:
                        PathAnalysis.append(4259852L);
                        break;
                    default:
                        break;
                }
                return 0;
            }
        };
        
        // setData comes before setupHolder so the holder builds from the new label info.
        mLabelHolder.setData(bannerFourLabelInfo);
        mLabelHolder.setupHolder();
        mLabelView = mLabelHolder.getRootView();
        if (absListView instanceof GridView) {
            mLabelView.setBackgroundResource(R.drawable.bg_feature_list_left_item);
        }

        mRootView.addView(mLabelView, layoutparam);

        // Second placement point for the gallery, used only when mFrom is 1.
        if (mFrom == 1) {
            if (mAdsView != null) {
                mRootView.addView(mAdsView);
            }
        }

        // Text-link row: a starter icon with a left margin, then mTiplay filling the rest of the
        // width, with the row as tall as tab_bar_height.
        tipLay = new LinearLayout(mActivity);
        tipLay.setOrientation(LinearLayout.HORIZONTAL);
        tipLay.setGravity(Gravity.CENTER_VERTICAL);
        tipLay.setId(R.id.text_link_lay);
        LinearLayout.LayoutParams tipImgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView textImg = new ImageView(mActivity);
        textImg.setId(R.id.text_link_img);
        textImg.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_starters));
        tipImgParams.leftMargin = mActivity.getDimensionPixel(R.dimen.text_link_content_padding_left);
        tipLay.addView(textImg, tipImgParams);
        LinearLayout.LayoutParams mTipParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        tipLay.addView(mTiplay, mTipParams1);
        if (absListView instanceof GridView) {
            tipLay.setBackgroundResource(R.drawable.bg_feature_list_left_normal);
        }
        LinearLayout.LayoutParams mTipParams = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
                mActivity.getDimensionPixel(R.dimen.tab_bar_height));
        // The row is always added to the root but stays GONE when there are no links to show.
        tipLay.setVisibility(isTextLinkVisible() ? View.VISIBLE : View.GONE);
        mRootView.addView(tipLay, mTipParams);
    }

    public View getRootView() {
        return mRootView;
    }

    public GalleryAdsenseHolder getAds() {
        return mAdsHolder;
    }
    
    public View getTipLay() {
        return mTiplay;
    }

    public BannerMultipleLabelHolder getLadel() {
        return mLabelHolder;
    }

    public View getLabelView() {
        return mLabelView;
    }
    
    public BaseHolder getSingleBanner() {
        return mTrendSingleHolder;
    }
    
    /**
     * A label bottom line is drawn only when the text-link row sits below it.
     */
    private boolean isLabelNeedBottomLine() {
        boolean ret = false;
        if (isTextLinkVisible()) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * The top banner needs a bottom line when anything below it shows, meaning the label or the
     * text links.
     */
    private boolean isTopHolderNeedBottomLine() {
        boolean ret = false;
        if (labelNeedDisplay() || isTextLinkVisible()) {
            ret = true;
        }
        return ret;
    }

    private boolean isTextLinkVisible() {
        boolean ret = false;
        // All three must hold; for example, a visible flipper with zero child views still counts
        // as hidden.
        if (mTiplay != null && mTiplay.getVisibility() == View.VISIBLE && mTiplay.getFliperViewCnt() > 0) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Banner positions 0 to 4 map to fixed nodes for mFrom 2 or 3; for example, mFrom 3 at
     * position 2 gives 4259848. Any other position or mFrom gives 0.
     */
    private int getBannerClickOpNode(int position) {
        
        int opNode = 0;
        
        if (mFrom == 2) {
            switch(position) {
                case 0 :
                    opNode = 3211270;
                    break;
                case 1 :
                    opNode = 3211271;
                    break;
                case 2 :
                    opNode = 3211272;
                    break;
                case 3 :
                    opNode = 3211273;
                    break;
                case 4 :
                    opNode = 3211274;
                    break;
                default:
                    break;
            }
        } else if (mFrom == 3) {
            switch(position) {
                case 0 :
                    opNode = 4259846;
                    break;
                case 1 :
                    opNode = 4259847;
                    break;
                case 2 :
                    opNode = 4259848;
                    break;
                case 3 :
                    opNode = 4259849;
                    break;
                case 4 :
                    opNode = 4259850;
                    break;
                default:
                    break;
            }
        }
        
        return opNode;
    }
    
    /**
     * Adds up the pixel height of each shown part. For example, with only ads and text links shown
     * it is the gallery height adjusted to the screen width plus tab_bar_height, plus whatever
     * TopBannerUtils reports for the top banner.
     */
    public int getCurrentHeight() {
        int height = 0;
        if (mAdsView != null && mAdsView.getVisibility() == View.VISIBLE) {
            height += mAdsHolder.getGalleryAds().adjustSize(mActivity.getScreenWidth());
            // For mFrom 1 with style 1 and no label, 5dp of extra spacing is added below the
            // gallery.
            if (mFrom == 1 && mDisplayStyle == 1 && !labelNeedDisplay()) {
                height += mActivity.dip2px(5f);
            }
        }
        if (mLabelHolder != null && mLabelHolder.isVisible()) {
            height += mLabelHolder.getLabelHeightBySize();
        }

        if (isTextLinkVisible()) {
            height += mActivity.getDimensionPixel(R.dimen.tab_bar_height);
        }

        height += TopBannerUtils.getBannerTopHeight(mTrendSingleHolder);
        
        return height;
    }

    public boolean needShow() {
        return needShow(true);
    }

    /**
     * When withAds is false the gallery is ignored, so only the label, top banner or text links
     * can make the header needed.
     */
    public boolean needShow(boolean withAds) {
        if ((withAds && mAdsView != null && mAdsView.getVisibility() == View.VISIBLE)
                || (mLabelHolder != null && mLabelHolder.isVisible())
                || TopBannerUtils.isBannerVisible(mTrendSingleHolder)
                || isTextLinkVisible()) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setBannerFourLabelInfo(BannerMultipleLabelInfo bannerFourLabelInfo) {
        if (mLabelHolder != null) {
            mLabelHolder.setData(bannerFourLabelInfo);
            // The position is reset to 0 only if the label was visible before setupHolder applies
            // the new data.
            if (mLabelHolder.isVisible()) {
                mLabelHolder.setPosition(0);
            }
            mLabelHolder.setupHolder();
        }

        // When the label is hidden in a ListView, header dividers are turned off.
        if (!labelNeedDisplay()) {
            if (absListView instanceof ListView) {
                ((ListView)absListView).setHeaderDividersEnabled(false);
            } else if (absListView instanceof GridView) {
            }
        }

        // Syncs the label view's visibility with the holder's new state.
        refreshLabelView();
    }

    public void setSingleBannerData(BannerInfo trendTopBanner) {
        // The bottom-line flag is worked out again from the current label and text-link
        // visibility.
        TopBannerUtils.refreshTopSingleHolder(trendTopBanner, mTrendSingleHolder, isTopHolderNeedBottomLine());
    }

    public void refreshLabelView() {
        // Does nothing before setAdapter has built the label view.
        if (mLabelView == null) {
            return;
        }

        if (labelNeedDisplay()) {
            mLabelView.setVisibility(View.VISIBLE);
        } else {
            mLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only when mFrom is 1 and style is 1, and passes whether the label shows on to the
     * gallery holder.
     */
    public void adjustAds() {
        if (mFrom == 1
                && mAdsView != null &&
                mAdsHolder != null
                && mDisplayStyle == 1
                ) {
            mAdsHolder.hiddenTopView(labelNeedDisplay());
        }
    }

    private boolean labelNeedDisplay() {
        return mLabelHolder != null && mLabelHolder.isVisible();
    }
    
    /**
     * 判断是否有广告位，如果有则添加广告位进去，否则就不显示
     */
    public void checkAdsAttached(AbsListView listView, List<AdsImageInfo> list) {
        checkAdsAttached(listView, list, 0);
    }
    
    /**
     * list must not be null, and setAdapter must have run, since mRootView and mAdsHolder are used
     * here. mDisplayStyle is updated first so getCurrentHeight uses the new style.
     */
    public void checkAdsAttached(AbsListView listView, List<AdsImageInfo> list, int displayStyle) {
        mDisplayStyle = displayStyle;
        if (list.size() > 0) {
            if (mAdsView == null) {
                mAdsHolder.setDisplayStyle(displayStyle);
                mAdsView = mAdsHolder.getView(listView, list, mRootView, mFrom);
                // For mFrom 1 the view goes in at index 1, right after the first child; otherwise
                // it goes in at the top.
                mRootView.addView(mAdsView, mFrom == 1 ? 1 : 0);
                mAdsHolder.setIndAdsUpdateCount();
            } else {
                // A style change for mFrom 1 rebuilds the gallery view; any other update only
                // swaps the data in the existing gallery.
                if (mFrom == 1
                        && displayStyle != mAdsHolder.getDisplayStyle()) {
                    mRootView.removeView(mAdsView);
                    mAdsHolder.setDisplayStyle(displayStyle);
                    mAdsView = mAdsHolder.getView(listView, list, mRootView, mFrom);
                    mRootView.addView(mAdsView, 1);
                    mAdsHolder.setIndAdsUpdateCount();
                } else {
                    if (mAdsHolder != null) {
                        mAdsHolder.setAdsData(list);
                        mAdsHolder.setIndAdsUpdateCount();
                    }
                }
                mAdsView.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty list hides the gallery but leaves it attached, so a later non-empty list
            // reuses it.
            if (mAdsView != null) {
                mAdsView.setVisibility(View.GONE);
                LogUtils.e("mAdsHolder data is Empty, AdsView GONE");
            }
        }
    }
    
    /**
     * Releases the label holder's observers when the activity is destroyed.
     */
    public void onActivityDestroy() {
        if (mLabelHolder != null) {
            mLabelHolder.onUnRegisterAllObserver();
        }
    }
    
    public void checkAndLoadImage() {
        if (mLabelHolder != null) {
            mLabelHolder.loadImages();
        }
    }

    @Override
    public void adsDisplay() {
        // Label and top banner positions are reset to 0 only when they are visible; the label also
        // shows its ads and loads its images.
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
