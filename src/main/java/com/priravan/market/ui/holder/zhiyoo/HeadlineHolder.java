/*
 * Reuses RecommendHolder's row binding for headlines but overrides setTailText to do nothing, so
 * the time string is never shown.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class HeadlineHolder extends RecommendHolder {
    public HeadlineHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
    }


    @Override
    protected void setTailText(String time) {
        // headlines show no tail text
    }
}
