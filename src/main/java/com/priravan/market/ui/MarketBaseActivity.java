package com.priravan.market.ui;

import android.content.res.Resources;
import android.os.Message;

import com.priravan.common.ui.ThemeBasedActivity;

public class MarketBaseActivity extends ThemeBasedActivity {

    @Override
    public Resources getThemeResources() {
        return getResources();
    }

    @Override
    public int getResourceId(int resid, String type) {
        return 0;
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
