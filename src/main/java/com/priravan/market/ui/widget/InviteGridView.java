/*
 * A pinned-header grid that always measures its height with an unbounded AT_MOST spec, so the
 * grid's own measuring sets its height instead of the parent's limit. The activity constructor
 * also takes the cache hint, background and selector from that activity.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.priravan.market.ui.MarketBaseActivity;

import unnamed.PinnedHeaderGridView;

public class InviteGridView extends PinnedHeaderGridView {

    private MarketBaseActivity activity;


    public InviteGridView(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        // The cache colour hint matches the background colour, so rows faded during scrolling
        // blend into the same colour.
        setCacheColorHint(activity.getColorValue(2131099722));
        setBackgroundColor(activity.getColorValue(2131099722));
        setSelector(activity.getDrawableById(2131231640));
    }

    /**
     * The XML constructors leave activity null and apply none of the activity's colours or
     * selector.
     */
    public InviteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE shifted right by two still fits in the 30 size bits of a MeasureSpec, so the
        // large size cannot spill into the mode bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
