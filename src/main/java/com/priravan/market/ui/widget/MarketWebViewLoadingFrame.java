/*
 * Shows a web page inside a frame of three stacked layers: an error layout at the bottom, the web
 * container, and a loading view on top. It switches which layer is visible as a page loads, fails
 * or is reloaded. Loads go through loadUrl or postUrl, which first apply a mobile-network proxy.
 * The chrome client reveals the page once progress reaches 50 unless the web view client has
 * recorded an error, in which case the error layer shows and its retry buttons call reload, which
 * resets that state and asks the ReloadListener to load again. Subclasses tune padding, cache
 * mode, a view under the page and the download listener through overridable hooks, and a nested
 * subclass hands vertical drags at the top of the frame to a parent group.
 */
package com.priravan.market.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.WebViewWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.FastScrollWebView;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.DeviceUtils;
import unnamed.NoContentImageManager;
import unnamed.TipManager;
import unnamed.NetworkMonitor;
import unnamed.LabelItem;

/**
 * Abstract only because each subclass must supply createDownloadListener. All views are built
 * inside the constructor, so every overridden hook runs before the subclass's own field
 * initializers and constructor body.
 */
public abstract class MarketWebViewLoadingFrame extends FrameLayout {

	public interface ScrollListener {
	}

	/** A group holding web pages, told when a page is scrolled by one screen. */
	public interface OnWebViewScrollListener {
		boolean onScrollScreen();
	}

	/**
	 * Called by reload after the frame is back in its loading state. The frame never reloads the
	 * page itself, so without a listener a retry only shows the loading view.
	 */
	public interface ReloadListener {
		public void onReloadUrl();
	}

	/**
	 * Source of themed resources and inflation, and of the post2 scheduler that every layer switch
	 * goes through.
	 */
	private MarketBaseActivity activity;

	/**
	 * Set by createWebContainer during construction; the accessors, loads and JavaScript calls all
	 * rely on it.
	 */
	private FastScrollWebView fastScrollWebView;

	private View loadingView;

	private View contentView;

	/**
	 * Ends up holding the retry button of the blank layout in the most recently built error
	 * layout.
	 */
	private TextView reloadButton;

	private View errorView;

	/**
	 * Created in initViews just before createOfflineLayout first runs, because that method appends
	 * to it.
	 */
	private List<RelativeLayout> offlineLayouts;

	/**
	 * Set true by ProgressWebChromeClient when it reveals the page. Cleared by reload and
	 * callJavaScript, which re-arms the next progress-driven switch.
	 */
	private boolean loaded = false;

	/**
	 * 0 means no error seen. A nonzero value blocks the progress-driven switch to the page until
	 * reload clears it.
	 */
	private int errorCode = 0;

	private RelativeLayout webContainer;

	private ScrollListener scrollListener;

	private ReloadListener reloadListener;

	/**
	 * Shared by both children of an error layout, so the two variants overlap in the same place.
	 */
	private RelativeLayout.LayoutParams offlineLayoutParams = null;

	/**
	 * The map last passed to loadUrl, kept as given, or null when no headers were given.
	 */
	private HashMap<String, String> requestHeaders = null;

	/**
	 * One tip is picked per frame and shown under the loading image for the frame's lifetime.
	 */
	public MarketWebViewLoadingFrame(MarketBaseActivity activity) {
		super(activity);
		this.activity = activity;
		String randomTip = TipManager.getInstance(this.activity).getRandomTip();
		initViews(randomTip);
	}

	/**
	 * Order of addView sets the drawing order: the error view is lowest and the loading view,
	 * added last, covers the others until a show method hides it.
	 */
	private void initViews(String tip) {
		loadingView = createLoadingView(tip);
		contentView = createWebContainer();
		offlineLayouts = new ArrayList<RelativeLayout>();
		errorView = createOfflineLayout();
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return fastScrollWebView.getWebView();
	}

	public FastScrollWebView getFastScrollWebView() {
		return fastScrollWebView;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * A null interface is ignored. The JavaScript name comes from the interface object itself.
	 */
	public void setJavaScriptInterface(AnzhiJavaScriptInterface obj) {
		if (obj != null) {
			fastScrollWebView.getWebView().addJavascriptInterface(obj,
					obj.getJavaScriptInterfaceName());
		}
	}

	/**
	 * Pads the frame as a whole, so all three layers lose the same space at the bottom.
	 */
	public void setBottomPadding(int bottomPadding) {
		setPadding(0, 0, 0, bottomPadding);
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Read by the web view's isScrollListenerEnabled each time it is asked, so an override here
	 * takes effect without rebuilding the web view.
	 */
	public boolean canFastScroll() {
		return false;
	}

	public void setScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setOnReloadListener(ReloadListener listener) {
		this.reloadListener = listener;
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}

	/**
	 * The proxy is applied before the request starts so the request itself uses it. The web view
	 * gets a copy of the headers, so later changes to the caller's map don't reach it. Neither the
	 * visible layer nor loaded is changed here.
	 */
	public void loadUrl(String url, HashMap<String, String> extraHeaders) {
		applyProxy();
		this.requestHeaders = extraHeaders;
		if (extraHeaders != null) {
			fastScrollWebView.loadUrlWithHeaders(url,
					new HashMap<String, String>(extraHeaders));
		} else {
			fastScrollWebView.loadUrlWithHeaders(url, null);
		}
		Logger.d("WebView loadUrl = " + url);
	}

	/**
	 * Same proxy step as loadUrl, but without headers; requestHeaders keeps its previous value.
	 */
	public void postUrl(String url, byte[] postData) {
		applyProxy();
		fastScrollWebView.postUrl(url, postData);
		Logger.d("WebView postUrl = " + url);
	}

	/**
	 * The proxy is set only on networks that are neither Wi-Fi nor none. The host comes from the
	 * item's subtitle and the port from its count. A mobile network with an empty subtitle leaves
	 * the web view's proxy as it was.
	 */
	private void applyProxy() {
		NetworkMonitor monitor = NetworkMonitor.getInstance(getContext());
		LabelItem sipInfo = monitor.getNetworkInfo();

		if (sipInfo.getType() != NetworkMonitor.NetType.WIFI
				&& sipInfo.getType() != NetworkMonitor.NetType.NONE) {
			String host = sipInfo.getSubtitle();
			int port = sipInfo.getCount();
			if (!StringUtils.isEmpty(host)) {
				WebPageBaseActivity.setProxy(fastScrollWebView.getWebView(),
						host, port);
			}
		}
	}

	/**
	 * Builds a centered vertical column: the loading image, then the tip text, which is GONE when
	 * the tip is empty so the image alone is centered.
	 */
	@SuppressLint("NewApi")
	private View createLoadingView(String randomTip) {

		MarketImageView imageView = new MarketImageView(getContext());
		Drawable loading = activity.getThemeDrawable(R.drawable.ic_pic_loading);
		imageView.setImageDrawable(loading);

		TextView textView = new TextView(activity);
		int px = activity.getThemeDimenPixelSize(R.dimen.widget_padding);
		textView.setPadding(px, 0, px, 0);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(activity.getColorRes(R.color.major_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getDimenPixelSize(R.dimen.describle_blank_text_size));
		textView.setBackgroundDrawable(activity
				.getDrawableRes(R.drawable.btn_tip_loading_bg_selector));

		if (StringUtils.isEmpty(randomTip)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(randomTip);
		}

		LinearLayout lineLayout = new LinearLayout(getContext());
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		lineLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lineLayout.addView(imageView, lp);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = activity.getDimenPixelSize(R.dimen.list_margin_bottom);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		int margin = activity.getThemeDimenPixelSize(R.dimen.tip_text_padding);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		lineLayout.addView(textView, lp);

		int bkg = activity.getThemeColor(R.color.bg_app);
		lineLayout.setBackgroundColor(bkg);

		// The spacer is the last item in a centered column, so it lifts the image and tip by half
		// its height; a 100 px spacer raises them 50 px. Zero adds no spacer.
		int loadingPaddingBottom = getLoadingViewPaddingBottom();
		if (loadingPaddingBottom != 0) {
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					loadingPaddingBottom);
			lineLayout.addView(new View(activity), lp);
		}

		return lineLayout;
	}

	/**
	 * Builds a RelativeLayout holding the web view and, when getViewUnderWebView supplies one, a
	 * view pinned below it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(19)
	protected View createWebContainer() {

		webContainer = new RelativeLayout(activity);

		View viewUnderWebView = getViewUnderWebView();
		if (viewUnderWebView != null) {
			// The same id is used later for the web view's ABOVE rule; it is what keeps the page
			// from covering the bottom view.
			int underViewId = R.id.id_view_under_web_view;
			viewUnderWebView.setId(underViewId);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			webContainer.addView(viewUnderWebView, lp);
		}

		// Ties the web view's scroll-listener switch to canFastScroll.
		fastScrollWebView = new FastScrollWebView(activity) {
			@Override
			public boolean isScrollListenerEnabled() {
				return canFastScroll();
			}
		};
		fastScrollWebView.setFastScrollBarResourceId(R.drawable.ic_scrollbar);

		WebSettings initialSettings = fastScrollWebView.getWebView()
				.getSettings();
		// Multiple-window support together with letting JavaScript open windows routes window.open
		// to onCreateWindow in the chrome client.
		initialSettings.setSupportMultipleWindows(true);
		// Read once here; changing getWebViewCacheMode later has no effect on an existing frame.
		initialSettings.setCacheMode(getWebViewCacheMode());
		int sdkInt = Build.VERSION.SDK_INT;
		initialSettings.setJavaScriptEnabled(true);
		initialSettings.setSavePassword(false);
		initialSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		initialSettings.setDefaultTextEncodingName("UTF-8");
		initialSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		initialSettings.setDomStorageEnabled(true);
		initialSettings.setGeolocationEnabled(true);
		initialSettings.setUseWideViewPort(true);
		initialSettings.setLoadWithOverviewMode(true);
		initialSettings.setBuiltInZoomControls(true);
		// On API 11 and above the on-screen zoom buttons are hidden while pinch zoom stays
		// enabled.
		if (sdkInt >= 11) {
			initialSettings.setDisplayZoomControls(false);
		}
		// Database and app-cache storage are placed in app-private directories and enabled only
		// when the device reports support.
		if (DeviceUtils.hasDatabaseSupport()) {
			initialSettings.setDatabaseEnabled(true);
			initialSettings.setDatabasePath(getContext().getDir("database",
					Context.MODE_PRIVATE).getPath());
			initialSettings.setAppCacheEnabled(true);
			initialSettings.setAppCachePath(getContext().getDir("cache",
					Context.MODE_PRIVATE).getPath());
		}

		// Remote debugging of web contents follows the logger's debug switch, on API 19 and above.
		if (sdkInt >= 19) {
			WebView.setWebContentsDebuggingEnabled(Logger.isDebug());
		}

		initialSettings.setDatabasePath(getContext().getDir("database",
				Context.MODE_PRIVATE).getPath());
		initialSettings.setAppCachePath(getContext().getDir("cache",
				Context.MODE_PRIVATE).getPath());
		// Both clients come from overridable hooks. The defaults drive loaded, errorCode and the
		// layer switches; a replacement without that logic leaves the loading view on screen.
		fastScrollWebView.getWebView().setWebChromeClient(getWebChromeClient());
		fastScrollWebView.getWebView().setWebViewClient(getWebViewClient());
		fastScrollWebView.requestFocusFromTouch();
		fastScrollWebView.setBackgroundColor(activity
				.getThemeColor(R.color.bg_app));
		fastScrollWebView.getWebView().setDownloadListener(
				createDownloadListener(fastScrollWebView.getWebView()));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (viewUnderWebView != null) {
			int underViewId = R.id.id_view_under_web_view;
			lp.addRule(RelativeLayout.ABOVE, underViewId);
		}
		// Added on top of the ABOVE rule, leaving a gap under the page.
		int loadedViewMargin = getLoadedViewBottomMargin();
		if (loadedViewMargin != 0) {
			lp.bottomMargin = loadedViewMargin;
		}
		webContainer.addView(fastScrollWebView, lp);
		return webContainer;
	}

	/**
	 * Called during construction, before any subclass field is initialized.
	 */
	public abstract DownloadListener createDownloadListener(
			WebView fastScrollWebView);

	/**
	 * Builds a container with two alternative error layouts stacked on the same centered params,
	 * each with a retry button wired to reload. isExtraEnabled picks which one is visible. Every
	 * call appends a new container to offlineLayouts.
	 */
	public View createOfflineLayout() {
		RelativeLayout.LayoutParams layoutParams = null;
		RelativeLayout completeRelLayout = new RelativeLayout(getContext());
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		completeRelLayout.setLayoutParams(layoutParams);

		// 网络异常组件
		View offlineView = null;
		offlineView = activity.inflateView(R.layout.offline_layout);
		offlineView.setId(R.id.offline_layout);
		// Retry button of the inflated offline_layout variant; it keeps the layout params it was
		// inflated with.
		reloadButton = (Button) offlineView.findViewById(R.id.retry_btn);
		reloadButton.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.general_bkg_normal_button));
		reloadButton.setTextColor(activity.getResources().getColor(
				2131099732));

		// These params are applied further down to the blank layout's button: sized from dimens,
		// centered, and placed below desc_icon_text with a top offset.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (activity.getDimenPixelSize(R.dimen.offline_btn_width)),
				(int) (activity.getDimenPixelSize(R.dimen.mid_button_height)));
		params.addRule(RelativeLayout.BELOW, R.id.desc_icon_text);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0,
				activity.getDimenPixelSize(R.dimen.text_icon_offset), 0, 0);

		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reload();
			}
		});

		View blankView = activity.inflateView(R.layout.describle_blank_layout);
		ImageView image = (ImageView) blankView.findViewById(R.id.iv_icon);
		TextView text = (TextView) blankView.findViewById(R.id.tv_desc_text);
		image.setImageResource(R.drawable.offline_icon);
		text.setText(R.string.net_error_tip);
		text.setTextColor(Color.BLACK);
		text.setTextSize(18);
		blankView.setId(R.id.FrameLayout01);

		// From here the field refers to the blank layout's button instead of the offline_layout
		// one.
		reloadButton = (TextView) blankView.findViewById(R.id.iv_btn);
		reloadButton.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.general_bkg_normal_button));
		reloadButton.setTextColor(activity.getResources().getColor(
				2131099732));
		reloadButton.setText(R.string.reply_reload);

		params.addRule(RelativeLayout.BELOW, R.id.desc_icon_text);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0, activity.getDimenPixelSize(R.dimen.text_icon_offset), 0, 0);
		reloadButton.setLayoutParams(params);

		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reload();
			}
		});

		offlineLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		offlineLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// When nonzero, the same bottom padding is set on an inner view of each variant, so both
		// lift together.
		int offsetPadding = getOfflineViewPaddingBottom();
		if (offsetPadding != 0) {
			View loadingOfflineView = offlineView
					.findViewById(R.id.loading_offline_view);
			loadingOfflineView.setPadding(0, 0, 0, offsetPadding);
			View blankLoadingView = blankView
					.findViewById(2131297422);
			blankLoadingView.setPadding(0, 0, 0, offsetPadding);
		}

		completeRelLayout.addView(offlineView, offlineLayoutParams);
		completeRelLayout.addView(blankView, offlineLayoutParams);

		// 注新增加的组件添加到列表
		offlineLayouts.add(completeRelLayout);
		// When extras are enabled the blank layout (FrameLayout01) shows; otherwise offline_layout
		// shows. Only one variant is ever visible.
		if (activity.isExtraEnabled()) {
			completeRelLayout.findViewById(R.id.offline_layout).setVisibility(
					View.GONE);
			completeRelLayout.findViewById(R.id.FrameLayout01).setVisibility(
					View.VISIBLE);
		} else {
			completeRelLayout.findViewById(R.id.offline_layout).setVisibility(
					View.VISIBLE);
			completeRelLayout.findViewById(R.id.FrameLayout01).setVisibility(
					View.GONE);
		}

		return completeRelLayout;
	}

	/**
	 * Runs later through post2 rather than immediately. Clearing errorCode and loaded re-arms the
	 * progress switch, and the listener is called after that reset, so a load it starts sees a
	 * clean state.
	 */
	public void reload() {
		activity.post2(new Runnable() {

			@Override
			public void run() {
				errorView.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loaded = false;
				errorCode = 0;
				if (reloadListener != null) {
					reloadListener.onReloadUrl();
				}
			}
		});

	}

	/**
	 * Height of the spacer at the bottom of the loading column; read once during construction.
	 */
	public int getLoadingViewPaddingBottom() {
		return 0;
	}

	/**
	 * Bottom margin of the web view inside its container; read once during construction.
	 */
	public int getLoadedViewBottomMargin() {
		return 0;
	}

	/**
	 * Bottom padding for both error variants; read when createOfflineLayout runs.
	 */
	public int getOfflineViewPaddingBottom() {
		return 0;
	}

	/**
	 * The default bypasses the HTTP cache for every load.
	 */
	public int getWebViewCacheMode() {
		return WebSettings.LOAD_NO_CACHE;
	}

	/**
	 * Null lets the web view fill its container.
	 */
	public View getViewUnderWebView() {
		return null;
	}

	public WebChromeClient getWebChromeClient() {
		return new ProgressWebChromeClient(activity);
	}

	public WebViewClient getWebViewClient() {
		return new ErrorWebViewClient();
	}

	/**
	 * Posted, so the switch happens after the caller returns. Called by ProgressWebChromeClient
	 * once a load passes halfway.
	 */
	public void showWebView() {
		activity.post2(new Runnable() {
			@Override
			public void run() {
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
			}
		});

	}

	public void showLoadingView() {
		activity.post2(new Runnable() {
			@Override
			public void run() {
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Before showing the error layer, puts the no-content drawable into the icon of both variants
	 * when one is available. Both icons are left unchanged unless both image views are found.
	 */
	public void showErrorView() {
		activity.post2(new Runnable() {
			@Override
			public void run() {
				// 设置错误图片
				Drawable drawable = NoContentImageManager.getInstance(activity)
						.getNoContentImgDrawable(2, true);
				if (drawable != null) {
					ImageView tall = (ImageView) errorView.findViewById(
							R.id.FrameLayout01).findViewById(R.id.iv_icon);
					ImageView row = (ImageView) errorView.findViewById(
							R.id.offline_layout).findViewById(R.id.iv_icon);
					if (tall != null && row != null) {
						if (drawable instanceof BitmapDrawable) {

							float density = activity.getResources()
									.getDisplayMetrics().density;
							RelativeLayout.LayoutParams tallLp = (RelativeLayout.LayoutParams) tall
									.getLayoutParams();
							RelativeLayout.LayoutParams rowLp = (RelativeLayout.LayoutParams) row
									.getLayoutParams();
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							if (bitmap != null) {
								// Bitmap pixels are scaled by density and divided by 3; a 300 x
								// 240 bitmap at density 2.0 gives 200 x 160 for both views.
								int height = (int) (bitmap.getHeight() * density / 3);
								int width = (int) (bitmap.getWidth() * density / 3);
								tallLp.height = height;
								rowLp.height = height;
								tallLp.width = width;
								rowLp.width = width;
								tall.setLayoutParams(tallLp);
								row.setLayoutParams(rowLp);
							}
						}
						tall.setImageDrawable(drawable);
						row.setImageDrawable(drawable);
					}
				}

				errorView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
			}
		});
	}

	/** Runs a "javascript:" url in the page as it is, without touching the loading state. */
	public void loadJavaScript(String script) {
		if (fastScrollWebView != null) {
			fastScrollWebView.loadUrl(script);
		}
	}

	public void callJavaScript(final String methodName, final Object... objs) {

		if (fastScrollWebView != null) {
			MarketWebViewLoadingFrame.this.post(new Runnable() {

				@Override
				public void run() {
					String str = "";
					if (objs != null && objs.length > 0) {

						for (int i = 0; i < objs.length; i++) {
							Object object = objs[i];

							if (object instanceof CharSequence) {
								str += "'" + escapeJavaScriptString((CharSequence) object) + "'";
							} else {
								if (object instanceof Integer
										|| object instanceof Long) {
									str += object;
								} else {
									Logger.e("Unsupport datatype " + object);
									continue;
								}
							}
							if (i != objs.length - 1) {
								str += ",";
							}
						}

					}
					if (!"".equals(str) && !",".equals(str)) {
						// Both branches clear loaded, so a later progress report of 50 or more
						// posts showWebView again.
						loaded = false;
						Logger.e("loadUrl "
								+ String.format("javascript:%s(%s)", methodName,
										str));
						fastScrollWebView.loadUrl(String.format(
								"javascript:%s(%s)", methodName, str));
					} else {
						loaded = false;
						Logger.e("loadUrl "
								+ String.format("javascript:%s()", methodName));
						fastScrollWebView.loadUrl(String.format(
								"javascript:%s()", methodName));
					}

				}
			});

		}

	}

	private static String escapeJavaScriptString(CharSequence value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%'
					|| c == '+' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029' || c == 0x7f) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Handles page dialogs and new windows for the frames and the windows they open.
	 */
	public static class AnzhiWebChromeClient extends WebChromeClient {

		MarketBaseActivity activity;

		public AnzhiWebChromeClient(MarketBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Logger.e(this + " onJsAlert() message=" + message);

			// A non-empty message is shown as activity dialog 17 with the text under "MSG". It is
			// skipped when the message is empty or the activity is finishing.
			if (!StringUtils.isEmpty(message) && activity != null
					&& !activity.isFinishing()) {
				Bundle bundle = new Bundle();
				bundle.putString("MSG", message);
				activity.showDialogSafe(17, bundle);
			}
			// The alert is always cancelled and reported as handled, so the page never waits and
			// the WebView shows no dialog of its own.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			Logger.e(this + ",onJsConfirm() message=" + message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			Logger.e(this + ",onJsPrompt() message=" + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * Hands the WebView a fresh, unattached view through the transport in resultMsg, then
		 * sends the message. That view's client catches every navigation and opens it in
		 * WebViewWindow as a new task, forwarding the activity's extra headers when it is a
		 * WebPageBaseActivity. Returning true from shouldOverrideUrlLoading means the temporary
		 * view itself loads nothing.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			Logger.e(this + ",onCreateWindow() isDialog " + isDialog
					+ ", isUserGesture " + isUserGesture + ", resultMsg "
					+ resultMsg);

			@SuppressWarnings("deprecation")
			WebView newWebView = new WebView(view.getContext());
			WebSettings webSettings = newWebView.getSettings();
			webSettings.setSupportMultipleWindows(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSavePassword(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setDomStorageEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setBuiltInZoomControls(true);

			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Logger.e(this
							+ ",onCreateWindow() inner shouldOverrideUrlLoading url "
							+ url);
					Intent intent = new Intent(activity, WebViewWindow.class);
					intent.putExtra("EXTRA_URL", url);
					if (activity instanceof WebPageBaseActivity) {
						WebPageBaseActivity baseActivity = (WebPageBaseActivity) activity;
						intent.putExtra("EXTRA_HEADERS",
								baseActivity.getExtraHeaders());
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					return true;
				}
			});

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			Logger.e(this + ",onCloseWindow() url " + window.getUrl());
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			Logger.e(this + ",onJsBeforeUnload() url " + url + ", message "
					+ message + ", result " + result);
			// Returning false leaves the WebView's default handling in place.
			return false;
		}
	}

	/**
	 * Inner rather than static so it can read and write the frame's loaded and errorCode.
	 */
	class ProgressWebChromeClient extends AnzhiWebChromeClient {
		ProgressWebChromeClient(MarketBaseActivity activity) {
			super(activity);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Logger.e("onProgressChanged " + newProgress + ", isLoaded "
					+ loaded);
			// A report of 30 changes nothing. The first report of 50 or more, with no error
			// recorded, sets loaded and reveals the page before it has finished. Later reports are
			// ignored until loaded is cleared.
			if (newProgress >= 50 && !loaded && errorCode == 0) {
				loaded = true;
				showWebView();
			}
		}
	}

	/**
	 * Lets a host group take over a vertical drag that starts while this frame is scrolled to its
	 * top.
	 */
	public static class TouchInterceptWebFrame extends MarketWebViewLoadingFrame {

		private ViewGroup interceptViewGroup;
		private boolean touchIntercepting;
		private MotionEvent lastEvent;

		public TouchInterceptWebFrame(MarketBaseActivity activity) {
			super(activity);
		}

		public void setTouchInterceptionViewGroup(ViewGroup host) {
			interceptViewGroup = host;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (interceptViewGroup != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Any down, up or cancel ends interception, so each new gesture is judged
					// afresh.
					touchIntercepting = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (lastEvent == null) {
						lastEvent = event;
					}
					lastEvent = MotionEvent.obtainNoHistory(event);
					// A move is offered to the host only on devices with scroll support and while
					// this frame's scrollY is 0.
					if (DeviceUtils.hasScrollSupport() && getScrollY() == 0) {
						if (touchIntercepting) {
							// Pass all events to parent if we're already
							// intercepting
							return false;
						}

						final ViewGroup interceptGroup = interceptViewGroup == null ? (ViewGroup) getParent()
								: interceptViewGroup;

						final MotionEvent interceptEvent = MotionEvent.obtainNoHistory(event);
						// A copy of the move goes to the host's onInterceptTouchEvent. If the host
						// claims it, the copy is turned into a down event and dispatched to the
						// host on a later post.
						if (interceptGroup.onInterceptTouchEvent(interceptEvent)) {
							touchIntercepting = true;
							interceptEvent.setAction(MotionEvent.ACTION_DOWN);

							final ViewGroup target = interceptGroup;
							post(new Runnable() {
								@Override
								public void run() {
									// When the host is a StickyNavLayout, its mNeedIntecept field
									// is set before the event reaches it.
									if (target instanceof StickyNavLayout) {
										((StickyNavLayout) target).mNeedIntecept = true;
									}
									target.dispatchTouchEvent(interceptEvent);
								}
							});
							
							// This frame receives a cancel so its own gesture ends. Later moves
							// return false until the flag is reset.
							event.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(event);
							return false;
						} else {
							return super.onTouchEvent(event);
						}
					}
					break;
				default:
					break;
				}
			}
			return super.onTouchEvent(event);

		}

		/**
		 * No download listener is installed for this frame.
		 */
		@Override
		public DownloadListener createDownloadListener(WebView fastScrollWebView) {
			return null;
		}
	}

	/**
	 * Records the reported code, which blocks the progress switch, and posts the error layer. The
	 * WebView's error constants are negative, so any report counts as an error.
	 */
	class ErrorWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Logger.e("errorCode " + errorCode);
			MarketWebViewLoadingFrame.this.errorCode = errorCode;
			showErrorView();
		}
	}
}
