/*
 * Binds a recommended video card: a cover image and a title. The cover size is computed from the
 * screen width in the constructor, and the cover loads through the base class's `loadImage` after
 * `setData` sets the title.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class RecommendVideoHolder extends ClickableHolder<CommonInfo> {

    private IconView mRecommendIv;
    private GifImageView mGifImageView;
    private TextView mTitleTv;

    public RecommendVideoHolder(View itemView, MarketBaseActivity activity, int float_video_type) {
        super(itemView, activity);
        mRecommendIv = (IconView) itemView.findViewById(R.id.recommend_icon);
        mGifImageView = (GifImageView)itemView.findViewById(R.id.list_gif_icon);
        mTitleTv = (TextView) itemView.findViewById(R.id.recommend_title);
        // The title's layout params are cast to `FrameLayout.LayoutParams`, so the title must sit
        // directly in a `FrameLayout` or the cast throws. The params are modified in place before
        // the view is laid out.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTitleTv.getLayoutParams();
        // Types 13 and 15 size the cover for a two-card row: screen width minus three margins,
        // halved, with height 0.547 of the width. Example: on a 1080 px screen with a 30 px
        // margin, the width is (1080 − 90) / 2 = 495 and the height is (int) 270.765 = 270. The
        // title sits at top centre below a top margin.
        if (float_video_type == 13 || float_video_type ==15) {
            int width = (mActivity.getScreenWidth() - activity.getThemeDimensionPixel(R.dimen.recommend_margin_left) * 3) / 2;
            mRecommendIv.getLayoutParams().width = width;
            mRecommendIv.getLayoutParams().height = (int) (width * 0.547f);
            lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            lp.topMargin = activity.getThemeDimensionPixel(R.dimen.recommend_margin_left);
        } else {
            // Every other type uses one full-width cover: screen width minus two margins, with
            // height 0.3181 of the width. Example: 1080 − 60 = 1020 wide and (int) 324.46 = 324
            // high. The title is centred with no top margin.
            int width = mActivity.getScreenWidth() - activity.getThemeDimensionPixel(R.dimen.recommend_margin_left) * 2;
            mRecommendIv.getLayoutParams().width = width;
            mRecommendIv.getLayoutParams().height = (int) (width * 0.3181f);
            lp.gravity = Gravity.CENTER;
            lp.topMargin = 0;
        }
    }

    @Override
    public void setData(CommonInfo data) {
        super.setData(data);
        mTitleTv.setText(data.getTitle());
    }

    @Override
    public void loadImages() {
        super.loadImages();
        // After the base class's loading, the cover URL is passed to `loadImage` with both views,
        // which may show it as a static or an animated image.
        loadImage(mRecommendIv,mGifImageView,getData().getImageUrl());
    }

    @Override
    public void onClick(View v) {
    }
}
