/*
 * Shows a harm-report web page for the app whose id arrives in the "app_id" extra, loading the
 * address stored in AppPrefs. The page submits a report through a JavaScript bridge. The bridge
 * sends the app id and report text with SoftProblemsRequest and shows the success or failure text
 * the page passes in. On SDK 19 the activity also tells the page how tall the keyboard is.
 */
package com.priravan.market.ui;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;

import unnamed.AppPrefs;
import unnamed.AppSessionState;
import unnamed.SoftProblemsRequest;

public class HarmReportActivity extends WebPageBaseActivity {
    private long appId; //应用id
    private boolean reportFlag = false;

    @Override
    protected void initExtras() {
        // Defaults to 0 when the extra is missing.
        appId = getIntent().getLongExtra("app_id", 0);
    }

    @Override
    protected String getPageUrl() {
        webFrame.getWebView().setId(R.id.index_report);
        return AppPrefs.getInstance(this).getHarmReportUrl();
    }

    @Override
    protected String initViews() {
        return getThemeString(2131559427);
    }

    @Override
    public boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected void loadPage(String webUrl) {

    }

    int bottomHeight2 = 0;

    @Override
    public void onKeyboardHeightChanged(int height) {
        // A height equal to screenLongSide counts as the keyboard being closed; on SDK 19 the page
        // is scrolled to the top after 200 ms.
        if (AppSessionState.screenLongSide == height) {
            if (Build.VERSION.SDK_INT == 19)
                postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        if (webFrame != null) {
                            WebView wv = webFrame.getWebView();
                            if (wv != null)
                                wv.pageUp(true);
                        }
                    }
                }, 200);
        } else {
            // The gap is converted from pixels to dp before it goes to the page: a 1920 long side
            // with height 1200 at density 3 gives 720 px, sent as 240.
            bottomHeight2 = AppSessionState.screenLongSide - height;
            if (Build.VERSION.SDK_INT == 19)
                callJs("setBottomHeight", (int) (bottomHeight2 / getResources().getDisplayMetrics().density));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected AnzhiJavaScriptInterface createJavaScriptInterface() {
        return new CommitReportJavaScriptInterface(this);
    }


    class CommitReportJavaScriptInterface extends AnzhiJavaScriptInterface {
        public CommitReportJavaScriptInterface(MarketBaseActivity activity) {
            super(activity);
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void reportHarm(String content, String info1, String info2) {
            // The request is sent on the bridge's calling thread. A 200 answer shows info1 and
            // closes the page, and any other code shows info2 and leaves the page open.
            int code = new SoftProblemsRequest(HarmReportActivity.this).setInput(appId, content).send();
            if (code == 200) {
                //上报成功
                showToast(info1, Toast.LENGTH_SHORT);
                finish();
            } else {
                //上报失败
                showToast(info2, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected boolean canPullRefresh() {
        return true;
    }

    @Override
    protected boolean isUseActionBar() {
        return false;
    }
}
