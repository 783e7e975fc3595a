/*
 * Base holder that makes the whole item view clickable by registering itself as the click listener
 * in the constructor, and keeps a scenario value that callers set and read through the IScenario
 * methods.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.zhiyoo.IScenario;
import com.priravan.market.ui.widget.recycler.BaseHolder;

/**
 * 可点击的Holder
 */
public abstract class ClickableHolder<Data> extends BaseHolder<Data> implements View.OnClickListener, IScenario {

    public ClickableHolder(View view, MarketBaseActivity activity) {
        this(view, activity, null);
    }

    public ClickableHolder(View view, MarketBaseActivity activity, Data data) {
        super(view, activity, data);
        view.setOnClickListener(this);
    }

    private int mScenario;
    public int getScenario() {
        return mScenario;
    }

    public void setScenario(int scenario) {
        mScenario = scenario;
    }

}
