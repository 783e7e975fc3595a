/*
 * A label item holder that adds setters for the left margins of the icon and title views inherited
 * from LabelItemHolder.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class ThemeLableItemHolder extends LabelItemHolder {

    public ThemeLableItemHolder(MarketBaseActivity activity, LabelItemInfo lable, int position,
                                ImageListAdapter imageListAdapter, boolean showIcon) {
        super(activity, lable, position, imageListAdapter, showIcon);
    }

    /**
     * The margin is written into the existing params object without a setLayoutParams call, so it
     * shows on the next layout pass. The cast requires LinearLayout.LayoutParams, and nothing
     * happens when the view or its params are null.
     */
    public void setIconLeftMargin(int margin){
        View imageView = super.getImageView();
        if (imageView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            if (params != null) {
                params.leftMargin = margin;
            }
        }
    }

    public void setTitleLeftMargin(int margin){
        View view = super.getTitle();
        if (view != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            if (params != null) {
                params.leftMargin = margin;
            }
        }
    }

}
