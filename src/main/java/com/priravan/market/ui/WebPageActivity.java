package com.priravan.market.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.priravan.market.persist.DataPref;

/**
 * Shows one web page in the market. Extras: EXTRA_URL (the page), EXTRA_TITLE (the title shown
 * until the page has its own), EXTRA_ALLOW_CHANGE_TITLE (false keeps EXTRA_TITLE), EXTRA_FROM and
 * EXTRA_ANALYSIS_INFO (where the page was opened from, passed on to the page).
 */
public class WebPageActivity extends WebPageBaseActivity {

    private String mTitle;
    private boolean mAllowChangeTitle = true;
    private int mFrom;
    private String mAnalysisInfo;

    /**
     * Adds the session id, the analysis info and the source to a web address, e.g.
     * "http://h/p?a=1" becomes "http://h/p?a=1&sid=S&ainfo=I&from=5".
     */
    public static String buildWebUrl(String url, String sid, String analysisInfo, int from) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') == -1 ? "?" : "&");
        sb.append("sid=").append(sid == null ? "" : sid);
        if (!TextUtils.isEmpty(analysisInfo)) {
            sb.append("&ainfo=").append(android.net.Uri.encode(analysisInfo));
        }
        sb.append("&from=").append(from);
        return sb.toString();
    }

    /**
     * The address with session, analysis info and source added when it is a web (http or https)
     * address that carries no session yet; any other address is returned as it is.
     */
    public static String checkUrl(String url, String sid, String analysisInfo, int from) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String lower = url.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")) || lower.contains("sid=")) {
            return url;
        }
        return buildWebUrl(url, sid, analysisInfo, from);
    }

    @Override
    public void initExtras() {
        Intent intent = getIntent();
        sourceUrl = intent.getStringExtra("EXTRA_URL");
        mTitle = intent.getStringExtra("EXTRA_TITLE");
        mAllowChangeTitle = intent.getBooleanExtra("EXTRA_ALLOW_CHANGE_TITLE", true);
        mFrom = intent.getIntExtra("EXTRA_FROM", 0);
        mAnalysisInfo = intent.getStringExtra("EXTRA_ANALYSIS_INFO");
    }

    @Override
    public String getPageUrl() {
        return checkUrl(sourceUrl, DataPref.getInstance(this).getSessionId(), mAnalysisInfo, mFrom);
    }

    @Override
    public String initViews() {
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public boolean isTitleEnabled() {
        return mAllowChangeTitle;
    }

    @Override
    public boolean canPullRefresh() {
        return true;
    }

    @Override
    public void loadPage(String url) {
        // a plain page reports nothing once it is loaded
    }
}
