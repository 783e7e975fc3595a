/*
 * Plays an H5 game full-screen in a web page. The URL and name come from the H5_URL and
 * H5_GAME_NAME extras, and the title bar is hidden. The WebView follows the activity's resume and
 * pause.
 */
package com.priravan.market.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class OnlinePlayGameWebPageActivity extends WebPageBaseActivity {

    private String gameName;
    private String gameUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyImmersiveMode(hasFocus);
    }

    public void applyImmersiveMode(boolean enable) {
        // IMMERSIVE_STICKY needs KitKat. The flags are set each time the window gains focus, and
        // nothing changes when focus is lost.
        if (enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getWebFrame() != null) {
            WebView webView = getWebFrame().getWebView();
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause and resumed after super.onResume, so page
        // work such as animations stops while the activity is not in front.
        if (getWebFrame() != null) {
            WebView webView = getWebFrame().getWebView();
            if (webView != null) {
                webView.onPause();
            }
        }
        super.onPause();
    }


    @Override
    protected void initExtras() {
        gameUrl = getIntent().getStringExtra("H5_URL");
        gameName = getIntent().getStringExtra("H5_GAME_NAME");
    }

    @Override
    protected boolean canPullRefresh() {
        return true;
    }

    @Override
    protected boolean allowsTranslucentStatus() {
        return false;
    }

    @Override
    protected String getPageUrl() {
        return gameUrl;
    }

    @Override
    protected String initViews() {
        return gameName;
    }

    /**
     * Left empty; the URL is supplied through getPageUrl, and isUrlDirectLoad returns true.
     */
    @Override
    protected void loadPage(String url) {

    }

    @Override
    public boolean isUrlDirectLoad() {
        return true;
    }

    /**
     * The body is empty, so configuration changes delivered here keep the current page and layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
