/*
 * Reuses the search-view action bar, but shows no center view and gives a different drawable as
 * the icon background.
 */
package com.priravan.market.ui;

import android.view.View;

import cn.ralrenex.market.R;

public class ActionBarForHomeScaleView extends ActionBarForSearchView {

    public ActionBarForHomeScaleView(MarketBaseActivity activity) {
        super(activity);
    }

    @Override
    public View createCenterView() {
        return null;
    }

    @Override
    protected Integer getIconBackground() {
        return R.drawable.ic_ab_down_layer;
    }

}
