/*
 * Web page activity that reads its URL from the EXTRA_URL intent extra and otherwise defers to
 * WebPageBaseActivity. initExtras stores the URL, and getPageUrl hands it back; direct URL loading
 * and pull-to-refresh are switched on.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;

public class WebViewWindow extends WebPageBaseActivity{

	private String url;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean exitToParent() {
		return super.exitToParent();
	}

	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initExtras() {
		// Null when the extra is absent; getPageUrl then returns null.
		url = getIntent().getStringExtra("EXTRA_URL");
	}

	@Override
	protected String getPageUrl() {
		return url;
	}

	@Override
	protected void loadPage(String pageUrl) {
	}

	@Override
	public boolean isUrlDirectLoad() {
		return true;
	}

	@Override
	protected String initViews() {
		return null;
	}
	@Override
	protected boolean canPullRefresh() {
		return true;
	}
	
}
