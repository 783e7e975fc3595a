/*
 * Slide-row label holder that reuses LabelCircleItemHolder as it is and overrides only the two
 * sizing hooks, taking the icon size and the title text size from the theme's slide dimens. The
 * second constructor also passes the circle choice through.
 */
package com.priravan.market.ui.holder;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class LabelSlideItemHodler extends LabelCircleItemHolder {

    public LabelSlideItemHodler(MarketBaseActivity activity, LabelItemInfo data, ImageListAdapter adapter,
            boolean isRootHolder) {
        super(activity, data, adapter, isRootHolder);
    }

    public LabelSlideItemHodler(MarketBaseActivity activity, LabelItemInfo data, ImageListAdapter adapter,
            boolean isRootHolder, boolean isCircle) {
        super(activity, data, adapter, isRootHolder, isCircle);
    }

    /**
     * 设置图片的大小
     */
    @Override
    public int getIconViewSize() {
        return getActivity().getThemeDimensionPixel(R.dimen.slide_img_width);
    }

    /**
     * 设置图标下面文字的大小
     */
    @Override
    public int getTitleTxtSize() {
        return getActivity().getThemeDimensionPixel(R.dimen.slide_title_size);
    }

}
