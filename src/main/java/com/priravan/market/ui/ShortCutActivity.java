/*
 * Shows a ShortCutPageGroup card in a centered frame sized from the screen, and forwards resume,
 * pause and destroy to it. A statistics report starts in onCreate and is ended, flushed and
 * submitted in exitToParent. Starting any activity from here finishes this one.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import unnamed.AppSessionState;
import unnamed.StatsReporter;

public class ShortCutActivity extends MarketBaseActivity {
    private ShortCutPageGroup cardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reported before super.onCreate, so the start is recorded before the base setup runs.
        StatsReporter.report(43843584L);
        super.onCreate(savedInstanceState);
        initResources();
    }

    private void initResources() {
        RelativeLayout layout_root = new RelativeLayout(this);
        RelativeLayout layout_content = new RelativeLayout(this);
        layout_content.setBackgroundDrawable(getThemeDrawable(R.drawable.download_btn_bg));
        cardView = new ShortCutPageGroup(this, false);
        cardView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_content.addView(cardView, params);
        AppSessionState ass = AppSessionState.getInstance();
        // The frame is 92% of the short side by 80% of the long side less the status bar: a 1080
        // by 1920 screen with a 60-pixel bar gives 993 by 1488.
        params = new RelativeLayout.LayoutParams((int) (ass.screenShortSide * 0.92), (int) ((ass.screenLongSide - getStatusBarHeight()) * 0.8));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_root.addView(layout_content, params);
        setContentView(layout_root);
        cardView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cardView != null) {
            cardView.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cardView != null) {
            cardView.onActivityPause();
        }
    }

    @Override
    protected boolean exitToParent() {
        // Ends the report begun in onCreate under the same id before the default exit.
        StatsReporter.endReport(43843584L, true);
        StatsReporter.flush();
        StatsReporter.submit();
        return super.exitToParent();
    }

    @Override
    protected boolean allowsTranslucentStatus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        if (cardView != null) {
            cardView.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this screen also finishes it, removing it once the new activity
        // starts.
        finish();
    }
}
