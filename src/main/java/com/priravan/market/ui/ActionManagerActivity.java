/*
 * Hosts a JavaScript-enabled WebView showing an action page whose URL and id come from the intent.
 * The session id and action id are appended to the URL before loading. `createContentView` builds
 * the title bar, the navigation buttons and the WebView, and registers an `OutDownloadInterface`
 * for the page's scripts. `onCreate` then reads the extras and loads the URL only if that WebView
 * exists. The activity is also a `DownloadManager` observer and reposts every callback as a task.
 * Static accessors give the web clients and tasks the private views, the download bridge, the
 * track id and a state value that `reportAction` sends.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priravan.market.control.OutDownloadInterface;

import unnamed.ActionReporter;
import unnamed.ActionWebViewClient;
import unnamed.ActivityCallback;
import unnamed.Analytics;
import unnamed.AppLogger;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ChromeClient;
import unnamed.DownloadEvent;
import unnamed.DownloadEventTask;
import unnamed.DownloadIdsRemovedTask;
import unnamed.DownloadIdsTask;
import com.priravan.market.control.DownloadManager;
import unnamed.DownloadObserver;
import unnamed.DownloadProgressTask;
import unnamed.LoadActionTask;
import unnamed.TitleBar;
import unnamed.WorkerPool;

public class ActionManagerActivity extends BaseActivity implements
		ActivityCallback, View.OnClickListener, DownloadObserver {
	private int actionFrom;
	private String actionUrl;
	private long actionId;
	private String pushInfo;
	private TitleBar titleBar;
	private FrameLayout headerContainer;
	private FrameLayout webContainer;
	private WebView webView;
	private ImageView backButton;
	private ImageView forwardButton;
	private Button reloadButton;
	private Button stopButton;
	private OutDownloadInterface downloadInterface;
	private String trackId;
	/**
	 * Starts at 0 and changes only through `setState`; `reportAction` sends whatever value it
	 * holds at that moment.
	 */
	private int state = 0;

	// Accessors used by the web clients and download tasks.
	public static int setState(ActionManagerActivity activity, int state) {
		activity.state = state;
		return state;
	}

	public static String getPushInfo(ActionManagerActivity activity) {
		return activity.pushInfo;
	}

	public static String getTrackId(ActionManagerActivity activity) {
		return activity.trackId;
	}

	public static Button getStopButton(ActionManagerActivity activity) {
		return activity.stopButton;
	}

	public static Button getReloadButton(ActionManagerActivity activity) {
		return activity.reloadButton;
	}

	public static ImageView getBackButton(ActionManagerActivity activity) {
		return activity.backButton;
	}

	public static ImageView getForwardButton(ActionManagerActivity activity) {
		return activity.forwardButton;
	}

	public static TitleBar getTitleBar(ActionManagerActivity activity) {
		return activity.titleBar;
	}

	public static FrameLayout getHeaderContainer(ActionManagerActivity activity) {
		return activity.headerContainer;
	}

	public static OutDownloadInterface getDownloadInterface(ActionManagerActivity activity) {
		return activity.downloadInterface;
	}

	public static WebView getWebView(ActionManagerActivity activity) {
		return activity.webView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first, because `actionFrom`, `actionUrl` and `actionId` are all read later in
		// this method.
		readIntentExtras();
		registerDownloadListener();
		getMarketApp().getActivityRegistry().register(this);

		// Only origin 3 logs this event and starts the background load of action data; a missing
		// extra defaults to 1 and skips it.
		if (this.actionFrom == 3) {
			Analytics.logEvent(196614);

			loadActionData();
		}

		Analytics.startPage(1507328);
		// Read after `startPage` and kept for `reportAction`.
		this.trackId = Analytics.getTrackId();

		if (this.webView != null)
			this.webView.loadUrl(buildActionUrl(this.actionUrl));
	}

	private String buildActionUrl(String pActionUrl) {
		String url = "";
		if (!TextUtils.isEmpty(pActionUrl)) {
			StringBuilder builder = new StringBuilder();
			builder.append(pActionUrl);
			builder.append(pActionUrl.indexOf("?") == -1 ? "?" : "&")
					.append("sid=")
					.append(AppSettings.getInstance(this).getSessionId());
			builder.append("&aid=").append(this.actionId);

			AppLogger.e(builder.toString());
			url = builder.toString();
		}
		return url;
	}

	private void loadActionData() {
		WorkerPool.execute(new LoadActionTask(this));
	}

	private void registerDownloadListener() {
		// Paired with `unregisterDownloadListener` in `onDestroy`; without that removal the
		// manager would keep calling into a destroyed activity.
		DownloadManager.getInstance((Context) this).addObserver((DownloadObserver) this);
	}

	private void unregisterDownloadListener() {
		DownloadManager.getInstance((Context) this).removeObserver(this);
	}

	private void readIntentExtras() {
		Intent extras = getIntent();
		this.pushInfo = extras.getStringExtra("EXTRA_PUSH_INFO");
		this.actionUrl = extras.getStringExtra("ACTION_URL");
		// A missing ACTION_ID gives 0 and a missing ACTION_FROM gives 1. `pushInfo` and
		// `actionUrl` may be null.
		this.actionId = extras.getLongExtra("ACTION_ID", 0L);
		this.actionFrom = extras.getIntExtra("ACTION_FROM", 1);
	}

	@Override
	public View createContentView() {
		View view = inflateView(2130903041);

		this.headerContainer = ((FrameLayout) view
				.findViewById(2131296304));

		this.titleBar = new TitleBar(getContext());
		this.titleBar.setBackgroundResource(2130837590);
		this.titleBar.setIconResource(2130837910);

		// The title bar height comes from a dimension resource, not from wrap-content.
		this.headerContainer.addView(this.titleBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getDimensionPixels(2131231120)));

		this.webContainer = ((FrameLayout) view
				.findViewById(2131296303));

		this.backButton = ((ImageView) view
				.findViewById(2131296306));
		this.backButton.setOnClickListener(this);

		this.forwardButton = ((ImageView) view
				.findViewById(2131296308));
		this.forwardButton.setOnClickListener(this);

		this.reloadButton = ((Button) view
				.findViewById(2131296309));
		this.reloadButton.setOnClickListener(this);

		this.stopButton = ((Button) view
				.findViewById(2131296310));
		this.stopButton.setOnClickListener(this);

		// Must run after `webContainer` is found, because `setupWebView` adds the WebView to it.
		setupWebView();
		return view;
	}

	public void setupWebView() {
		this.webView = new WebView(this);

		this.webContainer.addView(this.webView);

		WebSettings settings = this.webView.getSettings();
		settings.setSupportMultipleWindows(true);
		// Each load bypasses the cache, and scripts are enabled because the page drives the
		// download bridge.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setDefaultTextEncodingName("UTF-8");
		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.setWebViewClient(new ActionWebViewClient(this, this));

		this.webView.setWebChromeClient(new ChromeClient(this));

		// A new bridge is created whenever `setupWebView` runs and is exposed to page scripts
		// under a fixed name.
		this.downloadInterface = new OutDownloadInterface(this);
		this.webView.addJavascriptInterface(this.downloadInterface,
				"AnzhiActivitys");
	}

	public void reportAction(String pActionResultDesc) {
		// Sends the action id, URL, current state, origin and track id. The `pActionResultDesc`
		// argument is not passed on.
		new ActionReporter(this).prepare(Long.valueOf(this.actionId),
				this.actionUrl, Integer.valueOf(this.state),
				Integer.valueOf(this.actionFrom), this.trackId).send();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the bridge and stops observing downloads first. It then detaches the WebView from
		// its container, clears its clients and listener so no callbacks reach this activity, and
		// destroys it.
		this.downloadInterface = null;
		unregisterDownloadListener();
		if (this.webContainer != null) {
			this.webContainer.removeAllViews();
			this.webContainer = null;
		}
		if (this.webView != null) {
			this.webView.setWebViewClient(null);
			this.webView.setWebChromeClient(null);
			this.webView.setDownloadListener(null);
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView = null;
		}

		// Closes the page opened by `startPage` in `onCreate`, then flushes and resets the
		// analytics state.
		Analytics.endPage(1507328, true);
		Analytics.flush();
		Analytics.reset();
	}

	@Override
	public void onClick(View v) {
		// These ids match the four buttons wired in `createContentView`; any other view id does
		// nothing.
		switch (v.getId()) {
		case 2131296306:
			this.webView.goBack();
			break;
		case 2131296308:
			this.webView.goForward();
			break;
		case 2131296309:
			this.webView.reload();
			break;
		case 2131296310:
			this.webView.stopLoading();
		}
	}

	@Override
	public void onEvent(DownloadEvent event) {
		// Each observer callback below is wrapped in a task and handed to `postTask` rather than
		// handled inline.
		postTask(new DownloadEventTask(this, event));
	}

	@Override
	public void onIdsChanged(long[] appIds, int event) {
		postTask(new DownloadIdsTask(this, appIds, event));
	}

	@Override
	public void onProgress(long appId, long downloadedBytes, long totalBytes) {
		postTask(new DownloadProgressTask(this, appId, downloadedBytes,
				totalBytes));
	}

	@Override
	public void onIdsRemoved(long[] appIds) {
		postTask(new DownloadIdsRemovedTask(this, appIds));
	}

	@Override
	public void onCloseRequested() {
		finish();
	}
}
