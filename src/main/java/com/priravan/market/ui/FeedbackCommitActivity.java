/*
 * Hosts a web page for submitting feedback, optionally about a single app whose package name and
 * id are appended to the configured URL. A JavaScript bridge lets the page submit its form
 * natively through FeedbackCommitProtocol and hide the keyboard. On a successful submit, it shows
 * the page-supplied text, opens the feedback list if any feedback is stored, finishes two specific
 * activity types in the stack, and then finishes itself. The stats path is captured in onCreate
 * before the base onCreate, so loadPage can report the page load under it.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs;
import com.priravan.market.control.FeedbackManager;
import com.priravan.market.net.protocol.FeedbackCommitProtocol;
import unnamed.Logger;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.WebLoadCompleteRequest;

public class FeedbackCommitActivity extends WebPageBaseActivity 
    implements ActionBar.OnActionItemClickListener {

    /**
     * Null or empty means general feedback, and getPageUrl then adds no query parameters.
     */
    private String packageName = null;
    
    /**
     * Stays 0 when the intent carries no EXTRA_AID.
     */
    private long aid = 0L;
    
    private String statsPath;

    @Override
    protected void initExtras() {
        packageName = getIntent().getStringExtra("EXTRA_PKG");
        aid = getIntent().getLongExtra("EXTRA_AID", 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.enterPage(43515904L);
        statsPath = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBar createActionBar() {
        ActionBar actionBar = super.createActionBar();
        actionBar.addActionItem(1, Integer.valueOf(R.drawable.action_feedback_help), null);
        return actionBar;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatsReporter.exitPage(43515904L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }

    @Override
    protected String getPageUrl() {
        StringBuilder url = new StringBuilder();
        String initUrl = AppPrefs.getInstance(this).getCommitFeedbackUrl();
        url.append(initUrl);
        if (!StringUtils.isEmpty(packageName)) {
            // The separator depends on whether the configured URL already has a query. A base of
            // a?v=1 with package x and id 42 gives a?v=1&pkg=x&softid=42, while a plain base a
            // gives a?pkg=x&softid=42.
            url.append(initUrl.indexOf("?") == -1 ? "?" : "&");
            url.append("pkg=");
            url.append(packageName);
            url.append("&");
            url.append("softid=");
            url.append(aid);
        }
        return url.toString();
    }
    
    @Override
    protected String initViews() {
        return getString(R.string.commit_app_feedback);
    }
    
    @Override
    protected void loadPage(String url) {
        // Sends a load-complete report for getPageUrl() along with the current load error code,
        // tagged with the stats path from onCreate.
        WebLoadCompleteRequest loadCompleteRequest = new WebLoadCompleteRequest(this);
        loadCompleteRequest.setPath(statsPath);
        loadCompleteRequest.setInput(getPageUrl(), Integer.valueOf(getLoadErrorCode())).send();
    }
    
    @Override
    protected AnzhiJavaScriptInterface createJavaScriptInterface() {
        return new JavaScriptInterface(this);
    }

    class JavaScriptInterface extends AnzhiJavaScriptInterface {

        public JavaScriptInterface(MarketBaseActivity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void commitFeedback(final String json, String success, String error) {
            try {
                FeedbackCommitActivity.this.post2(new Runnable() {

                    @Override
                    public void run() {
                        FeedbackCommitActivity.this.hideKeyboard();
                    }
                });
                // Malformed JSON is only logged: the keyboard has already been queued to hide, but
                // no toast appears and the activity stays open.
                JSONObject jsonObj = new JSONObject(json);
                FeedbackCommitProtocol commitFeedback = new FeedbackCommitProtocol(FeedbackCommitActivity.this);
                int ret = commitFeedback.setInput(new Object[]{jsonObj}).request();
                if (ret == 200) {
                    FeedbackCommitActivity.this.showToast((CharSequence) success, Toast.LENGTH_SHORT);
                    // The feedback list opens only if FeedbackManager already holds at least one
                    // entry.
                    if (FeedbackManager.getInstance(mActivity).getAllList().size() > 0) {
                        Intent intent = new Intent(FeedbackCommitActivity.this, FeedbackListActivity.class);
                        intent.putExtra("EXTRA_REQUEST_PROTOCOL", true);
                        FeedbackCommitActivity.this.startActivity(intent);
                    }
                    // Every WapResetPasswordActivity and AccountTransactionsActivity in the
                    // activity stack is finished along with this page.
                    for (MarketBaseActivity ac : MarketBaseActivity.getActivityStack()) {
                        if (ac instanceof WapResetPasswordActivity || ac instanceof AccountTransactionsActivity) {
                            ac.finish();
                        }
                    }
                    FeedbackCommitActivity.this.finish();
                } else {
                    FeedbackCommitActivity.this.showToast((CharSequence) error, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        
        @JavascriptInterface
        public boolean hideInputMethod(final boolean keepInput) {
            if (FeedbackCommitActivity.this.webFrame == null || FeedbackCommitActivity.this.webFrame.getWebView() == null) {
                return false;
            }
            FeedbackCommitActivity.this.post2(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(FeedbackCommitActivity.this.webFrame.getWebView().getWindowToken(), 0);
                    if (!keepInput && Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
                        FeedbackCommitActivity.this.callJs("hideOption", new Object[0]);
                    }
                }
            });
            return true;
        }
    } 
    
    @Override
    public void onActionItemClick(View item) {
        int id = ((ActionItem) item.getTag()).getId();
        // Id 1 is the help item added in createActionBar.
        if (id == 1) {
            startActivity(new Intent(FeedbackCommitActivity.this, FeedbackHelpActivity.class));
        }
    }

    @Override
    public boolean isTitleEnabled() {
        return false;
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
