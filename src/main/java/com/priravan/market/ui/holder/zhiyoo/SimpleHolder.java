/*
 * Row holder for String items that adds no fields or overrides of its own to BaseHolder.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.recycler.BaseHolder;

public class SimpleHolder extends BaseHolder<String> {
    public SimpleHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
    }
}
