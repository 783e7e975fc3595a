/*
 * Shows a help page whose URL depends on the EXTRA_FROM extra: 0 or absent picks the feedback help
 * URL, 1 picks the URL held by AppPrefs2, and any other value leaves the URL empty. It has no
 * JavaScript bridge, its loadPage does nothing, and pull refresh always reports true.
 */
package com.priravan.market.ui;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;

import unnamed.AppPrefs;
import unnamed.AppPrefs2;

public class FeedbackHelpActivity extends WebPageBaseActivity {
	private int source = 0;

	@Override
	protected String getPageUrl() {
		String url = "";
		if (source == 0) {
			url = AppPrefs.getInstance(this).getFeedbackHelpUrl();
		} else if (source == 1) {
			url = AppPrefs2.getInstance(this).getPacketAssistHelpUrl();
		}

		return url;
	}

	@Override
	protected String initViews() {
		return getString(R.string.feed_back_help);
	}

	@Override
	protected boolean isUseActionBar() {
		return false;
	}

	@Override
	protected void initExtras() {
		source = getIntent().getIntExtra("EXTRA_FROM", 0);
	}

	@Override
	public boolean canGoBackInPage() {
		return false;
	}

	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return null;
	}

	@Override
	protected void loadPage(String url) {

	}

	@Override
	protected boolean canPullRefresh() {
		return true;
	}

}
