/*
 * Builds an auto-playing CoverFlow ad banner from a list of AdsImageInfo in one of three forms: a
 * bare gallery, a part-show gallery between spacer views, or a forum form with a title and
 * indicator bar. getView creates the gallery, refills mDataAds and passes that list to a new
 * AdsAdapter, then picks the layout from fromPage and mDisplayStyle. getForumAdView calls getView
 * and lays a bottom bar over the gallery. The four-argument getView chooses between the two and
 * installs a PageGroup touch dispatcher that forwards events to the GalleryGestureTracer only
 * while the banner is shown, so it needs the PageGroup constructor. setDisplayStyle only takes
 * effect for views built after it is called.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.CoverFlow;
import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.AdsAdapter;
import com.priravan.market.ui.widget.GalleryGestureTracer;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdsenseHolder implements View.OnClickListener {
    public static final int RECOMMEND_LANDSCAPE_COLUMN_COUNT = 1;
    public static final int RECOMMEND_PORTRAIT_COLUMN_COUNT = 1;
    public static final boolean RECOMMEND_AUTOPLAY = true;
    /**
     * The ratios are width over height for a gallery item as chosen by getGalleryItemAspectRatio;
     * for example, the packet-assist ratio is 1080/270 = 4.0.
     */
    public static final float RECOMMEND_ITEM_ASPECT_RATIO = 2.6519337F;
    public static final float HOME_ITEM_ASPECT_RATIO = 1.9672132F;
    public static final float HOME_ITEM_ASPECT_NEW_RATIO = 2.6615384F;
    public static final float PACKET_ASSIST_ITEM_ASPECT_RATIO = 1080f / 270f;
    /**
     * Only the initial capacity of mDataAds; the list grows to any ad count.
     */
    public static final int DEFAULT_RECOMMEND_ITEM_COUNT = 3;

    private MarketBaseActivity mActivity;
    private View mRootView;
    private View mTopView;
    private View mBottomView;
    private AdsAdapter mAdapterAds;
    private CoverFlow mGalAds;
    private SelectionIndicator mIndAds;
    /**
     * The same list is passed to AdsAdapter and read by the selection listeners. It is cleared and
     * refilled rather than replaced, so every holder of the reference sees updates.
     */
    private List<AdsImageInfo> mDataAds = new ArrayList<AdsImageInfo>(
            DEFAULT_RECOMMEND_ITEM_COUNT);
    private GalleryGestureTracer mGalleryGestureTracer;
    /**
     * Null when the one-argument constructor is used, yet the four-argument getView dereferences
     * it.
     */
    private PageGroup mPageGroup;

    /** 不会自动铺满父空间 */
    public static final int STYLE_PART_SHOW = 1;
    public static final int STYLE_FILL_PARENT = 0;
    private int mDisplayStyle = STYLE_FILL_PARENT;

    public GalleryAdsenseHolder(MarketBaseActivity act) {
        this.mActivity = act;
        mGalleryGestureTracer = new GalleryGestureTracer();
    }

    public GalleryAdsenseHolder(MarketBaseActivity act, PageGroup pgroup) {
        this.mActivity = act;
        mPageGroup = pgroup;
        mGalleryGestureTracer = new GalleryGestureTracer();
    }

    public void setDisplayStyle(int style) {
        mDisplayStyle = style;
    }

    public int getDisplayStyle() {
        return mDisplayStyle;
    }

    /**
     * Uses getView only to create mGalAds, overlays a bottom bar holding the title and the
     * selection indicator, and makes the RelativeLayout the new mRootView.
     */
    public View getForumAdView(List<AdsImageInfo> datas, int fromPage) {
        RelativeLayout view = new RelativeLayout(mActivity);
        // When reached from the four-argument getView, fromPage is neither 1 nor 9. In that case
        // getView returns the gallery without a wrapper parent, so it can be added here.
        getView(datas, fromPage);
        view.addView(mGalAds);

        RelativeLayout adsbottom = new RelativeLayout(mActivity);
        adsbottom.setBackgroundColor(mActivity
                .getThemeColor(R.color.bottom_part_bg));
        view.setFocusable(false);
        mIndAds = new SelectionIndicator(mActivity);
        // The id lets the title be placed LEFT_OF the indicator.
        mIndAds.setId(R.id.pic_small_circle);
        int indadspadding = mActivity
                .getThemeDimensionPixel(R.dimen.ads_indicator_item_horizontal_padding);
        int indadsvespadding = mActivity
                .getThemeDimensionPixel(R.dimen.ads_indicator_item_vertical_padding);
        mIndAds.setPadding(indadspadding, indadsvespadding, indadspadding,
                indadsvespadding);
        mIndAds.setInterval(indadspadding);
        mIndAds.setIndicatorDrawable(mActivity
                .getThemeDrawable(R.drawable.ad_indicator));
        mGalAds.setSelectionIndicator(mIndAds);
        final TextView tvTitle = new TextView(mActivity);
        tvTitle.setTextColor(mActivity.getThemeColor(R.color.title_color));
        tvTitle.setPadding(0, 0, 10, 0);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mActivity.getThemeDimensionPixel(R.dimen.ads_title_text_size));
        RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        indlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indlp.addRule(RelativeLayout.CENTER_VERTICAL);
        indlp.rightMargin = mActivity
                .getThemeDimensionPixel(R.dimen.ads_indicator_margin_right);
        adsbottom.addView(mIndAds, indlp);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvlp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvlp.addRule(RelativeLayout.LEFT_OF, R.id.pic_small_circle);
        tvlp.leftMargin = mActivity.getDimensionPixel(R.dimen.ads_title_left_margin);
        adsbottom.addView(tvTitle, tvlp);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                mActivity.getThemeDimensionPixel(R.dimen.ads_bottom_height));
        // The bar is aligned to the gallery's bottom edge, so it overlays the lower strip of the
        // images; this relies on the gal_ads id set in getView.
        rllp.addRule(RelativeLayout.ALIGN_BOTTOM, mGalAds.getId());
        view.addView(adsbottom, rllp);
        // Item 0's title is shown only when the list is not empty.
        if (!mDataAds.isEmpty()) {
            tvTitle.setText(mDataAds.get(0).getAdsTitle());
        }
        // This replaces the listener set in getView, so it repeats the analysisDisplay call and
        // also updates the title.
        mGalAds.setOnSelectionChangeListener(new CoverFlow.OnSelectionChangeListener() {
            @Override
            public void onSelectionChange(int position, View cofView) {
                // It acts only when the selected view's left edge is at x = 0.
                if (cofView != null && cofView.getLeft() == 0) {
                    synchronized (mDataAds) {
                        if (mDataAds.size() > 0 && mDataAds != null) {

                            // A position past the end is clamped to the last ad; with 3 ads,
                            // position 5 shows item 2's title.
                            if (mDataAds.size() - 1 < position) {
                                position = mDataAds.size() - 1;
                            }
                            tvTitle.setText(mDataAds.get(position)
                                    .getAdsTitle());

                            if (cofView.getTag() instanceof AdsHolder) {
                                AdsHolder holder = (AdsHolder) cofView.getTag();
                                holder.analysisDisplay();
                            }
                        }
                    }
                }
            }
        });
        mRootView = view;
        return view;
    }

    public View getView(List<AdsImageInfo> datas, int fromPage) {
        // The list is cleared and refilled rather than reassigned, so any earlier adapter holding
        // it sees the new contents.
        mDataAds.clear();
        mDataAds.addAll(datas);
        mGalAds = new CoverFlow(mActivity);
        mGalAds.setSoundEnabled(true);
        mGalAds.setId(R.id.gal_ads);
        mGalAds.setFocusable(false);
        mGalAds.setFlingEnabled(false);

        int bottomheight = mActivity
                .getThemeDimensionPixel(R.dimen.ads_item_gap);
        mGalAds.setAutoPlayEnabled(RECOMMEND_AUTOPLAY);
        mGalAds.setAutoPlayJumpAmount(1);
        mGalAds.setPadding(0, 0, 0, 0);

        // Only pages 1 and 9 in part-show style get the spaced, part-show layout; every other
        // combination gets the bare gallery.
        if ((fromPage == 1 || fromPage == 9)
                && mDisplayStyle == STYLE_PART_SHOW) {
            int ads_gap_lr = mActivity.dip2px(5f);
            int displayWidth = mActivity.getScreenWidth();
            // Example: on a screen 1080 px wide where dip2px(5) gives 15, the result is (1080 ×
            // 0.27916664 − 30) / 2 ≈ 135.75, truncated to 135.
            int gridWidth = (int) ((displayWidth * 0.27916664F - (ads_gap_lr * 2)) / 2);
            mGalAds.setAdjustItemSize(true,
                    getGalleryItemAspectRatio(fromPage, mDisplayStyle), 1, 1,
                    ads_gap_lr, bottomheight);
            mGalAds.setFlowStyle(2);
            mGalAds.setItemMargin(gridWidth);
            mGalAds.setPartShowEnable(true);

            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            mTopView = new View(mActivity);
            LinearLayout.LayoutParams laytop = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ads_gap_lr);
            layout.addView(mTopView, laytop);

            LinearLayout.LayoutParams paramsGallery = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(mGalAds, paramsGallery);

            mBottomView = new View(mActivity);
            LinearLayout.LayoutParams layBottom = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ads_gap_lr);
            layout.addView(mBottomView, layBottom);
            // The bottom spacer starts hidden and the top spacer visible; hiddenTopView and
            // hiddenBottomView toggle them later.
            mBottomView.setVisibility(View.GONE);

            mRootView = layout;
        } else {
            mGalAds.setAdjustItemSize(true,
                    getGalleryItemAspectRatio(fromPage, mDisplayStyle), 1, 1,
                    0, bottomheight);
            mGalAds.setFlowStyle(2);
            mGalAds.setItemMargin(0);
            mGalAds.setPartShowEnable(false);
            // In this style the gallery itself is returned, with no side margins or spacers.
            mRootView = mGalAds;
        }

        mAdapterAds = new AdsAdapter(mActivity, mDataAds, mGalAds, fromPage, mDisplayStyle);
        mGalAds.setAdapter(mAdapterAds);
        // The tracer is attached here so the touch dispatchers set up later can feed it events.
        mGalleryGestureTracer.trace(mGalAds);
        mGalAds.setOnSelectionChangeListener(new CoverFlow.OnSelectionChangeListener() {
            @Override
            public void onSelectionChange(int position, View cofView) {
                if (cofView != null && cofView.getLeft() == 0 &&
                        cofView.getTag() instanceof AdsHolder) {
                    AdsHolder holder = (AdsHolder) cofView.getTag();
                    holder.analysisDisplay();
                }

            }
        });
        return mRootView;
    }

    public View getView(final AbsListView featuredView, List<AdsImageInfo> datas,
            final View rootView, final int fromPage) {
        View view = null;
        if (fromPage == 1 || fromPage == 9) {
            view = getView(datas, fromPage);
            // For pages 1 and 9, events go to the tracer only while rootView and mRootView exist
            // and the banner is visible.
            mPageGroup.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    return rootView != null && mRootView != null
                            && mRootView.getVisibility() == View.VISIBLE
                            && mGalleryGestureTracer.onTouchEvent(event);
                }
            });
        } else {
            view = getForumAdView(datas, fromPage);
            // The gallery is also registered as a pager touch interceptor. Forwarding additionally
            // requires rootView to still be a child of featuredView.
            mPageGroup.addPagerTouchInterceptor(mGalAds);
            mPageGroup.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    boolean showrec = (featuredView != null && rootView != null
                            && mRootView != null
                            && mRootView.getVisibility() == View.VISIBLE
                            && featuredView.indexOfChild(rootView) >= 0);
                    // Returns false whenever any visibility condition fails; otherwise it returns
                    // the tracer's answer.
                    return showrec ? mGalleryGestureTracer.onTouchEvent(event) : showrec;
                }
            });
        }
        return view;
    }

    /**
     * 是否隐藏顶部间隙
     */
    public void hiddenTopView(boolean isHidden) {
        if (mTopView != null) {
            mTopView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 是否隐藏底部间隙
     */
    public void hiddenBottomView(boolean isHidden) {
        if (mBottomView != null) {
            mBottomView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    public GalleryGestureTracer getGalleryGestureTracer() {
        return mGalleryGestureTracer;
    }

    public CoverFlow getGalleryAds() {
        return mGalAds;
    }

    /**
     * True once the adapter exists and reports at least one item.
     */
    public boolean needRefresh() {
        return mAdapterAds != null && mAdapterAds.getCount() > 0;
    }

    public List<AdsImageInfo> getAdsData() {
        return mDataAds;
    }

    /**
     * Refills the shared list and resizes the indicator, then hands listAds to the adapter.
     */
    public void setAdsData(List<AdsImageInfo> listAds) {
        if (mDataAds != null) {
            mDataAds.clear();
            mDataAds.addAll(listAds);
            if (mIndAds != null) {
                mIndAds.setCount(mDataAds.size());
            }
        }
        if (mAdapterAds != null) {
            mAdapterAds.setData(listAds);
        }
    }

    public void setAutoPlayEnabled(boolean isEnable) {
        if (mGalAds != null) {
            mGalAds.setAutoPlayEnabled(isEnable);
        }
    }

    /**
     * The indicator only exists after getForumAdView, so this returns false for the other layouts
     * or before any view is built.
     */
    public boolean setIndAdsUpdateCount() {
        if (mIndAds != null && mAdapterAds != null) {
            mIndAds.setCount(mAdapterAds.getCount());
            return true;
        }
        return false;
    }

    /**
     * Examples: page 1 in fill style gives 1.9672132, page 1 in part-show style gives 2.6615384,
     * page 7 gives 4.0, and any other page gives 2.6519337.
     */
    public static float getGalleryItemAspectRatio(int fromPage, int displayStyle) {
        float ratio = RECOMMEND_ITEM_ASPECT_RATIO;

        if (fromPage == 1) {
            if (displayStyle == GalleryAdsenseHolder.STYLE_FILL_PARENT) {
                ratio = HOME_ITEM_ASPECT_RATIO;
            } else {
                ratio = HOME_ITEM_ASPECT_NEW_RATIO;
            }
        } else if (fromPage == 7) {
            ratio = PACKET_ASSIST_ITEM_ASPECT_RATIO;
        }

        return ratio;
    }

    @Override
    public void onClick(View v) {
    }
}
