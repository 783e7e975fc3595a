/*
 * Renders one podium card for a top-three ranking: a rank badge, the app icon with a GIF view in
 * the same spot, and a center block holding the app name and an optional bottom view. initView
 * wraps the content in a RelativeLayout that drops requestLayout while mBlockLayout is set, unless
 * mForceLayout is on. refreshHolder picks the badge, background and bottom padding from the
 * position. It sets mBlockLayout around those changes so they do not each trigger a layout pass of
 * the whole card.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class AppTopHolder extends UserDownOtherHolder {
    private ImageView ivTop;
    private View mBtmView;
    private RelativeLayout centerLayout;

    public AppTopHolder(MarketBaseActivity activity, AppInfo data, int position, ImageListAdapter adapter) {
        super(activity, data, position, adapter);
    }

    /**
     * Position 1 gets the first-place badge and 18 dp of padding above the bottom view. Position 0
     * gets the second-place badge and every other position the third-place badge, both with 6 dp.
     * For example, position 2 shows third place.
     */
    public void refreshHolder() {
        // While this is true, the root's requestLayout override swallows the requests these
        // setters make. It must be cleared at the end, or later changes would never lay out
        // either.
        mBlockLayout = true;
        if (getPosition() == 1) {
            ivTop.setImageResource(R.drawable.ic_ranking_1st);
            centerLayout.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_rank1));
            if (mBtmView != null)
                mBtmView.setPadding(0, getActivity().dip2px(18), 0, 0);
        } else if (getPosition() == 0) {
            ivTop.setImageResource(R.drawable.ic_ranking_2nd);
            centerLayout.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_rank2));
            if (mBtmView != null)
                mBtmView.setPadding(0, getActivity().dip2px(6), 0, 0);
        } else {
            ivTop.setImageResource(R.drawable.ic_ranking_3rd);
            centerLayout.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_rank3));
            if (mBtmView != null)
                mBtmView.setPadding(0, getActivity().dip2px(6), 0, 0);
        }
        mBlockLayout = false;
    }

    @Override
    protected void initView() {
        // Layout requests pass through only when forced or when not blocked.
        RelativeLayout layout = new RelativeLayout(getActivity()) {

            /* (non-Javadoc)
             * @see android.view.View#requestLayout()
             */
            @Override
            public void requestLayout() {
                if (mForceLayout || !mBlockLayout) {
                    super.requestLayout();
                }
            }
        };
        View contentView = createContentView();
        // The content spans the full width at its own height and is centered horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(contentView, params);
        mRootView = layout;
    }

    @Override
    protected View createContentView() {

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setId(16);
        layout.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.icon_item_selector));
        // Lets the selector background reflect the parent's pressed or selected state.
        layout.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams params;

        // The badge is 36 x 25 dp and centered, with 12 dp above it and 2 dp below.
        params = new RelativeLayout.LayoutParams(getActivity().dip2px(36), getActivity().dip2px(25));
        ivTop = new ImageView(getActivity());
        ivTop.setId(R.id.subject_icon);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getActivity().dip2px(12);
        params.bottomMargin = getActivity().dip2px(2);
        layout.addView(ivTop, params);


        mImgIcon = new IconView(getActivity());
        mImgIcon.setId(R.id.maybelike_icon);
        mImgIcon.setDefaultResource(R.drawable.ic_app_default);
        mImgIcon.setFocusable(false);
        mImgIcon.setFocusableInTouchMode(false);
        mImgIcon.setClickable(false);
        mImgIcon.setDuplicateParentStateEnabled(true);
        // The static icon and the GIF view share this size and the same position rules, so the GIF
        // exactly covers the icon.
        int iconSize = getIconSide();

        params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.BELOW, ivTop.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(mImgIcon, params);


        // Added after the icon, so it draws on top of it.
        mGifIcon = new GifImageView(getActivity());
        mGifIcon.setId(R.id.maybelike_icon_gif);
        mGifIcon.setFocusable(false);
        mGifIcon.setFocusableInTouchMode(false);
        mGifIcon.setClickable(false);
        mGifIcon.setDuplicateParentStateEnabled(true);
        mGifIcon.setGifViewParams(iconSize, iconSize);

        params = new RelativeLayout.LayoutParams(iconSize, iconSize);

        params.addRule(RelativeLayout.BELOW, ivTop.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(mGifIcon, params);

        //center layout
        centerLayout = new RelativeLayout(mActivity);

        mAppName = new TextView(getActivity());
        mAppName.setSingleLine(true);
        mAppName.setEllipsize(TextUtils.TruncateAt.END);
        mAppName.setHorizontalFadingEdgeEnabled(false);
        mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
        mAppName.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
        mAppName.setId(R.id.maybelike_text);
        // The name fills the width, so centered gravity centers the text; long names end in an
        // ellipsis inside 12 dp side padding.
        mAppName.setGravity(Gravity.CENTER);
        mAppName.setPadding(getActivity().dip2px(12), 0, getActivity().dip2px(12), 0);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getActivity().dip2px(10);
        centerLayout.addView(mAppName, params);

        // creatBottomView may return null, so every use of mBtmView here and in refreshHolder is
        // null-checked.
        mBtmView = creatBottomView();
        if (mBtmView != null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, mAppName.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Default 6 dp top padding; refreshHolder replaces it according to position.
            mBtmView.setPadding(0, getActivity().dip2px(6), 0, 0);
            centerLayout.addView(mBtmView, params);
        }
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The center block sits under the icon, and because the GIF has the same size the block
        // clears both.
        params.addRule(RelativeLayout.BELOW, mImgIcon.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(centerLayout, params);

        return layout;
    }
}
