/*
 * Variant of the subject banner that inflates its own layout and gives the image a fixed width and
 * height from dimension resources, instead of a height derived from the list width.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.ralrenex.market.R;

import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerSubjectType3Holder extends BannerSubjectSubHolder {
    
    public BannerSubjectType3Holder(MarketBaseActivity activity, AbsListView listView,
            FourColumnsBanner banner) {
        super(activity, listView, banner);
    }

    @Override
    protected View createRootView() {
        return inflate(R.layout.hanization_type3);
    }

    @Override
    protected FrameLayout.LayoutParams getImageFrameLayoutParam() {
        // Because the result is never null, adjustImageSize always applies these params. This
        // method also runs from the superclass constructor, so it must rely only on the activity.
        return new FrameLayout.LayoutParams(
                getActivity().getDimensionPixel(R.dimen.subject_item_icon_width), 
                getActivity().getDimensionPixel(R.dimen.subject_item_icon_height));
    }
    
}
