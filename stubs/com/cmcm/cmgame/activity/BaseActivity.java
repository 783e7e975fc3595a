// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.os.Bundle;

/** The SDK's activity template: the layout, then init, views and listeners, in that order. */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
        initViews();
        bindListeners();
        loadData();
    }

    public abstract int getLayoutId();

    public void init() {
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    public void loadData() {
    }
}
