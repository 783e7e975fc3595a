/*
 * Builds a variant of the app banner row with a different banner part and no
 * download-recommendation area. The banner part stacks a one-line title above a banner image that
 * spans the screen width minus the side padding. The app row and all data and click handling come
 * from BannerSingleWithAppStyle1Holder unchanged.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

public class BannerSingleWithAppStyle2Holder extends BannerSingleWithAppStyle1Holder{


    public BannerSingleWithAppStyle2Holder(
            MarketBaseActivity activity,
            AbsListView view, SingleColumnsBanner data,
            boolean initImageAtFirstTime,
            boolean initViewAtFirstTime, ImageListAdapter adapter) {
        super(activity, view, data, initImageAtFirstTime, initViewAtFirstTime, adapter);
    }

    public BannerSingleWithAppStyle2Holder(
            MarketBaseActivity activity,
            AbsListView view, SingleColumnsBanner data,
            ViewGroup.LayoutParams params,
            boolean initImageAtFirstTime,
            boolean initViewAtFirstTime, ImageListAdapter adapter) {
        super(activity, view, data, params, initImageAtFirstTime, initViewAtFirstTime, adapter);
    }

    @Override
    protected LinearLayout createTopView(){
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = getActivity().getDimensionPixel(R.dimen.banner_single_padding);
        // Top padding is zero and the bottom gap is 7 dp, converted to pixels by dip2px.
        linearLayout.setPadding(padding, 0, padding, mActivity.dip2px(7.0f));

        RelativeLayout layout = new RelativeLayout(getActivity());
        // The title sits in a box of fixed height, centred vertically and drawn from the bottom.
        // Long titles are cut to one line with an ellipsis.
        int titleHeight = getActivity().getDimensionPixel(R.dimen.banner_single_title_height);
        LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        linearLayout.addView(layout, titleLayoutParam);

        mTxtTitle = new TextView(getActivity());
        mTxtTitle.setId(R.id.banner_single_title);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.general_rule_f_3));
        mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mTxtTitle.setSingleLine();
        mTxtTitle.setGravity(Gravity.BOTTOM);
        mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(mTxtTitle, params);

        RelativeLayout iconLayout = new RelativeLayout(getActivity());
        mIconView = new ImageFrame(getActivity());
        iconLayout.addView(mIconView);
        mGifIcon = new GifImageView(getActivity());
        iconLayout.addView(mGifIcon);
        // The icon, the GIF view and the bounds view overlap inside one RelativeLayout.
        iconLayout.addView(getBounds());
        // The image width is the screen width minus padding on both sides, and its height is a
        // fixed fraction of that width. For example, a 1080 px screen with 30 px padding gives
        // width 1020 and height (int) 275.88 = 275.
        int width = getActivity().getScreenWidth() - padding * 2;
        int length = (int) (width * 0.27046785f);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, length);
        linearLayout.addView(iconLayout, layoutParam);

        return linearLayout;
    }

    @Override
    protected View createDownloadRecommendView() {
        // Returning null makes initView skip the recommendation frame. mDownloadRecommendView
        // stays null, so isDownloadRecommendExpended reports false.
        return null;
    }

}
