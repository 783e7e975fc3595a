/*
 * Builds a self-playing ads carousel inside the given RelativeLayout: a CoverFlow gallery, with a
 * bottom bar holding the current ad's title and a dot indicator. After construction, setAdapter
 * must be called before notifyDataSetChanged, because both read the adapter to set the title and
 * the dot count. Selection changes in the gallery update the title. setPageGroup registers the
 * carousel with the page group and installs a touch dispatcher. When the gesture tracer claims a
 * gesture, that dispatcher cancels the gesture for the recycler list and reports it as handled.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.CoverFlow;
import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AdsAdapter;
import com.priravan.market.ui.widget.GalleryGestureTracer;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.widget.recycler.BaseHolder;
import com.priravan.market.ui.zhiyoo.ZhiyooPageGroup;

/**
 * 智宝帖广告Holder
 */
public class GalleryAdsHolder extends BaseHolder<String> {

    private TextView mAdsTitle;
    private CoverFlow mGalAds;
    private SelectionIndicator mIndAds;
    private AdsAdapter mAdapterAds;
    /**
     * Watches touches on the gallery; its result in the page group's touch dispatcher decides
     * whether the list's gesture is cancelled.
     */
    private GalleryGestureTracer mGalleryGestureTracer;

    public CoverFlow getCoverFlow() {
        return mGalAds;
    }

    public static final boolean RECOMMEND_AUTOPLAY = true;

    private static final float RECOMMEND_ITEM_ASPECT_RATIO = 2.1052632f;
    private static final int RECOMMEND_PORTRAIT_COLUMN_COUNT = 1;
    private static final int RECOMMEND_LANDSCAPE_COLUMN_COUNT = 1;

    public GalleryAdsHolder(RelativeLayout view, MarketBaseActivity activity) {
        super(view, activity);
        createAdsView(view);
    }

    /**
     * 设置广告栏
     */
    private View createAdsView(RelativeLayout l) {
        //添加广告栏
        RelativeLayout bottom = new RelativeLayout(getActivity());

        l.setFocusable(false);
        mGalleryGestureTracer = new GalleryGestureTracer();
        // The gallery starts with autoplay on and advances one item at a time, with fling off.
        // Each item is sized by the aspect ratio with one column in both orientations, and items
        // are separated by the theme's gap.
        mGalAds = new CoverFlow(getActivity());
        mGalleryGestureTracer.trace(mGalAds);
        // The id is set before the bottom bar is laid out, since the bar's ALIGN_BOTTOM rule
        // refers to the gallery by this id.
        mGalAds.setId(R.id.gal_ads);
        mGalAds.setFocusable(false);
        mGalAds.setFlingEnabled(false);
        int itemInterval = getActivity().getThemeDimensionPixel(R.dimen.ads_item_gap);
        mGalAds.setPadding(0, 0, 0, 0);
        mGalAds.setAutoPlayEnabled(true);
        mGalAds.setAutoPlayJumpAmount(1);
        mGalAds.setAdjustItemSize(true, RECOMMEND_ITEM_ASPECT_RATIO, RECOMMEND_PORTRAIT_COLUMN_COUNT, RECOMMEND_LANDSCAPE_COLUMN_COUNT, 0, itemInterval);
        mGalAds.setFlowStyle(2);
        LayoutParams param = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        l.addView(mGalAds, param);

        mIndAds = new SelectionIndicator(getActivity());
        // This id must be in place before the title's LEFT_OF rule, which keeps the title from
        // running under the indicator.
        mIndAds.setId(R.id.pic_small_circle);
        int paddingH = getActivity().getThemeDimensionPixel(R.dimen.ads_indicator_item_horizontal_padding);
        int paddingV = getActivity().getThemeDimensionPixel(R.dimen.ads_indicator_item_vertical_padding);
        mIndAds.setPadding(paddingH, paddingV, paddingH, paddingV);
        mIndAds.setInterval(paddingH);
        mIndAds.setIndicatorDrawable(getActivity().getThemeDrawable(R.drawable.ad_indicator));
        mGalAds.setSelectionIndicator(mIndAds);

        bottom.setBackgroundColor(getActivity().getThemeColor(R.color.bottom_part_bg));

        mAdsTitle = new TextView(getActivity());
        mAdsTitle.setTextColor(getActivity().getThemeColor(R.color.title_color));
        mAdsTitle.setPadding(0, 0, 10, 0);
        mAdsTitle.setSingleLine();
        mAdsTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAdsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.ads_title_text_size));
        LayoutParams adIndparam = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        adIndparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adIndparam.addRule(RelativeLayout.CENTER_VERTICAL);
        adIndparam.rightMargin = getActivity().getThemeDimensionPixel(R.dimen.ads_indicator_margin_right);
        bottom.addView(mIndAds, adIndparam);

        LayoutParams param1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param1.addRule(RelativeLayout.CENTER_VERTICAL);
        param1.addRule(RelativeLayout.LEFT_OF, R.id.pic_small_circle);
        param1.leftMargin = getActivity().getDimensionPixel(R.dimen.ads_title_left_margin);
        bottom.addView(mAdsTitle, param1);
        int adsBottomHeight = getActivity().getThemeDimensionPixel(R.dimen.ads_bottom_height);
        LayoutParams param2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                adsBottomHeight);
        // Aligning the bar's bottom with the gallery's bottom makes the title strip overlay the
        // lower edge of the images rather than sit below them.
        param2.addRule(RelativeLayout.ALIGN_BOTTOM, mGalAds.getId());

        l.addView(bottom, param2);

        return l;
    }

    public void setAutoPlayEnabled(boolean enable) {
        mGalAds.setAutoPlayEnabled(enable);
    }

    public void setAdapter(AdsAdapter ad) {
        mGalAds.setAdapter(ad);
        mGalAds.setOnItemClickListener(ad);
        // Each selection change looks up the title for the new index, so the strip follows the
        // selected ad.
        mGalAds.setOnSelectedChangeListener(new CoverFlow.OnSelectedChangeListener() {

            @Override
            public void onSelectedChange(int index, View selectedItem) {
                mAdsTitle.setText(getAdTitle(index));
            }
        });
        mAdapterAds = ad;
        // Resets the title to the first ad and sizes the indicator to the adapter's count.
        onDataSetChanged();
    }

    public void notifyDataSetChanged() {

        //刷新广告适配器
        mActivity.refreshAdapterViewSafe(mAdapterAds);
        // Runs after the adapter refresh so the title and dot count read the new item count.
        onDataSetChanged();
    }

    private void onDataSetChanged() {
        mAdsTitle.setText(getAdTitle(0));
        mIndAds.setCount(mAdapterAds.getCount());
    }

    private String getAdTitle(int index) {
        // Indices outside the adapter give an empty title; with three ads, index 3 or -1 returns
        // an empty string.
        if (index >= 0 && index < mAdapterAds.getCount()) {
            AdsImageInfo adInfo = (AdsImageInfo) mAdapterAds.getItem(index);
            return adInfo.getAdsTitle();
        } else {
            return "";
        }
    }

    public void setPageGroup(ZhiyooPageGroup group, final RecyclerView rvProductInfo) {
        group.addPagerTouchInterceptor(mGalAds);
        group.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // The holder counts as visible only while its item view is a current child of the
                // recycler; once it is scrolled off and detached, indexOfChild gives -1 and
                // touches are left alone.
                boolean holderVisible = rvProductInfo != null && rvProductInfo.indexOfChild(itemView) >= 0;
                if (holderVisible && mGalleryGestureTracer.onTouchEvent(event)) {
                    // When the tracer claims the event, a copy turned into ACTION_CANCEL is sent
                    // to the recycler so it drops any gesture it had started, and returning true
                    // tells the dispatcher the event is handled.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    rvProductInfo.onTouchEvent(cancelEvent);
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

}
