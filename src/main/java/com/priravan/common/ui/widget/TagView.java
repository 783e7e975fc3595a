package com.priravan.common.ui.widget;

import android.content.Context;

import unnamed.TabBadgeView;

/**
 * A tab or action item: an icon and a text with a bubble (count or dot) on its corner. The view
 * of {@link TabBadgeView} under the names its callers use.
 */
public class TagView extends TabBadgeView {

    public TagView(Context context, int style, boolean hasIcon) {
        super(context, style, hasIcon);
    }

    public TagView(Context context, int style, boolean hasIcon, boolean hasBackgroundIcon) {
        super(context, style, hasIcon, hasBackgroundIcon);
    }

    public void setTagTextSize(int unit, float textSize) {
        setTagTextSizeWithUnit(unit, textSize);
    }

    public void setBubbleMargin(int left, int top, int right, int bottom) {
        setBubbleMargins(left, top, right, bottom);
    }

    public void setBubbleTextSize(int unit, float textSize) {
        setBubbleTextSizeWithUnit(unit, textSize);
    }
}
