/*
 * Shows a multi-page web thread as a vertical flipper of WebContainerView pages, one child per
 * page of the thread. canPullRefresh resolves the starting URL into pageUrl, and buildPageUrl adds
 * the page, ordering and device query parameters to it. PageAdapter posts those URLs into pages as
 * the flipper asks for them. A fast vertical fling on a page that is scrolled to its top or bottom
 * moves to the previous or next page, and a layout listener that detects the soft keyboard holds
 * paging back while the user types. The page's script reports page count, page size and reply
 * count through PagingJavaScriptInterface, which updates the paging state and calls the subclass
 * hooks on the UI thread. Static helpers send links opened from pages to activities, and ask for
 * confirmation before downloading attachments.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.Base64Util;
import unnamed.BackgroundExecutor;
import unnamed.BannerFlipper;
import unnamed.DeviceUtils;
import com.priravan.market.control.DownloadManager;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.NavigationTitleBar;
import unnamed.NetworkMonitor;
import unnamed.PullRefreshWebView.PullToRefreshMode;
import unnamed.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.TipManager;
import unnamed.WebContainerView;

/**
 * 带有页面翻页的WebView基类
 */
public abstract class WebPagePagingActivity extends WebPageBaseActivity
		implements NavigationTitleBar.OnNavigationListener {

	/**
	 * 1-based number of the page on screen; the flipper index for it is currentPage - 1.
	 */
	private int currentPage = 1;

	/**
	 * Sent as the ordertype query parameter; stays 2 until setPagingParams, a redirect URL or
	 * setOrderType changes it.
	 */
	private int orderType = 2;

	/**
	 * Total reply count; computePageCount divides it by pageSize to derive the page count.
	 */
	protected int replyCount = 1;

	/**
	 * Replies per page; when it is zero or less, computePageCount keeps the stored count.
	 */
	private int pageSize = 20;

	protected BannerFlipper<WebContainerView> pagerView = null;

	/**
	 * Page count that PageAdapter reports to the flipper through getPageCount.
	 */
	private int pageCount = 1;

	/**
	 * Set from FAV_ID in the post info that the page's script sends.
	 */
	protected Long favId = 0L;

	/**
	 * Page number that should scroll down once it reaches 100% progress; 0 means no page is
	 * pending.
	 */
	private int scrollToPage = 0;

	/**
	 * Base URL for every page; canPullRefresh sets it with image and vision parameters, and
	 * buildPageUrl may later replace it with a stripped copy. getCurrentUrl prefers it to
	 * getPageUrl.
	 */
	private String pageUrl = null;

	/**
	 * Lets buildPageUrl return a URL that carries a #postlist_ anchor unchanged exactly once.
	 */
	private boolean firstLoad = true;
	
	private boolean showPageToast = false;

	/**
	 * Becomes true when the first page is revealed, either in onPageFinished or in setPostInfo;
	 * later calls check it so the reveal happens only once.
	 */
	private boolean pageLoaded = false;

	/**
	 * Last negative error code from PageWebViewClient; 0 means no error. retry and setPostInfo
	 * reset it.
	 */
	private int pageLoadErrorCode;
	
	/**
	 * Extra page docked at the top of the layout when the post info carries a YOUKU_IFRAME URL; it
	 * is paused and resumed with the activity on devices that need it.
	 */
	private PageView youkuView;
	
	/**
	 * Static so that the static showDownloadDialog can read it; holds the last value given to
	 * setPagingParams by any instance.
	 */
	private static int attachCoin;
	
	/**
	 * Comment bar, created once by ensureBottomView and given comment_bar_id so the pager's ABOVE
	 * rule keeps the pager above it.
	 */
	private View bottomView;
	
	/**
	 * False until the layout listener records its first visible-frame bottom.
	 */
	boolean keyboardLayoutKnown = false;
	
	/**
	 * Set by the layout listener while the visible frame is shorter than the tallest one seen; the
	 * touch handler reads it to skip paging.
	 */
	boolean keyboardShown = false;
	
	/**
	 * Cookies that syncCookies carries over from the stored cookie string when it merges in a
	 * fresh cookie from the WebView.
	 */
	private static String[] cookieNames = new String[] {
		"ATlk_2132_saltkey",
		"ATlk_2132_lastvisit",
		"ATlk_2132_lastact",
		"ATlk_2132_auth"
	};
	
	/**
	 * Enables pull-from-end on the last page; turned on once paging parameters arrive or a
	 * redirect URL names a page.
	 */
	private boolean pullModeEnabled = false;
	
	/**
	 * Pull mode of the current page, saved on touch down while the keyboard is shown and restored
	 * on touch up; null when nothing was saved.
	 */
	private PullToRefreshMode savedPullMode = null;
	
	/**
	 * Largest visible-frame bottom seen so far; a smaller bottom means the keyboard covers part of
	 * the window.
	 */
	int lastBottom;

	/**
	 * Set from STYPE in the post info.
	 */
	protected int styleType;
	
	/**
	 * Set by exitToParent so that onDestroy does not release the pages a second time.
	 */
	boolean backPressed = false;

	/**
	 * Returns null until the loader has built the pager.
	 */
	public WebContainerView getCurrentView2() {
		if (pagerView != null) {
			return pagerView.getCurrentView();
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView3() {
		// Builds the root layout. The loader's loadContent runs canPullRefresh to prepare pageUrl,
		// and createContentView builds the pager and adds it straight into pageLayout.
		pageLayout = new RelativeLayout(this);
		String tip = TipManager.getInstance(this).getRandomTip();
		pageLoader = new LoadingFrame(this) {
			@Override
			public boolean loadContent(View contentView) {
				return canPullRefresh();
			}

			@Override
			public View createContentView() {

				// If a comment bar already exists, give it the id that the pager's ABOVE rule
				// points to.
				if (bottomView != null) {
					bottomView.setId(R.id.comment_bar_id);
				}

				// Starts at currentPage - 1, which is greater than 0 when canPullRefresh read a
				// page number from a redirect URL.
				pagerView = new BannerFlipper<WebContainerView>(
						WebPagePagingActivity.this,
						currentPage - 1) {

					private VelocityTracker velocityTracker;

					private boolean flingNext = false;

					private boolean flingPrev = false;

					final ViewConfiguration viewConfig = ViewConfiguration
							.get(WebPagePagingActivity.this);

					private int minFlingVelocity = viewConfig
							.getScaledMinimumFlingVelocity();

					private int maxFlingVelocity = viewConfig
							.getScaledMaximumFlingVelocity();

					// A scale of 1 leaves the measured velocity unchanged.
					private float velocityScale = 1f;

					@SuppressLint("NewApi")
					@Override
					public boolean dispatchTouchEvent(final MotionEvent ev) {
						if (getCurrentView() == null) {
							return super.dispatchTouchEvent(ev);
						}
						final WebView webview = getCurrentView().getWebView();
						if (webview == null) {
							return super.dispatchTouchEvent(ev);
						}
						final float x = ev.getX();
						final float y = ev.getY();

						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							// Each new gesture starts from an empty set of velocity samples.
							resetVelocityTracker();
						}
						velocityTracker.addMovement(ev);

						switch (ev.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// While the keyboard is up, pull-to-refresh is switched off for this
							// gesture, and the mode is restored on touch up.
							if (keyboardShown) {
								savedPullMode = pagerView.getCurrentView()
										.getPullRefreshWebViewMode();
								pagerView
										.getCurrentView()
										.setPullRefreshWebViewMode(
												PullToRefreshMode.DISABLED);
								return super.dispatchTouchEvent(ev);
							}
							savedPullMode = null;
							return super.dispatchTouchEvent(ev);
						case MotionEvent.ACTION_CANCEL:
							// On API 10 and lower, a cancel passes through without any paging
							// check.
							if (Build.VERSION.SDK_INT <= 10) {
								return super.dispatchTouchEvent(ev);
							}
							// on newer platforms a cancel ends the gesture like an up
						case MotionEvent.ACTION_UP:
							// createCommentBar runs on every touch up, and also on cancel above
							// API 10, before the paging decision.
							createCommentBar();
							if (savedPullMode != null) {
								pagerView.getCurrentView()
										.setPullRefreshWebViewMode(
												savedPullMode);
							}
							// With the keyboard shown, the up event is consumed here: no paging
							// happens and super is not called.
							if (keyboardShown) {
								return false;
							}
							final VelocityTracker tracker = velocityTracker;
							// Units of 1000 give pixels per second, capped at the platform maximum
							// fling velocity.
							tracker.computeCurrentVelocity(1000,
									maxFlingVelocity);
							final float velocityY = tracker.getYVelocity()
									* velocityScale;

							// Example: with a minimum of 50 px/s, a velocity of -800 sets
							// flingNext, +800 sets flingPrev, and ±30 clears both.
							if (Math.abs(velocityY) > minFlingVelocity) {
								if (velocityY < 0) {
									flingPrev = false;
									flingNext = true;
								} else {
									flingPrev = true;
									flingNext = false;
								}
							} else {
								flingPrev = false;
								flingNext = false;
							}

							if (getCurrentView().isLoaded()) {
								if (flingPrev && webview.getScrollY() <= 0) {
									Logger.e("createLoadedView showPrevious!");
									// The outgoing page is paused now; the switch and the resume
									// of the newly current page run 100 ms later on the pager's
									// queue.
									webview.onPause();
									postDelayed(new Runnable() {
										@Override
										public void run() {
											showPrevious();
											if (getCurrentView() != null
													&& getCurrentView()
															.getWebView() != null) {
												if (getCurrentView().isLoaded()) {
													setPagingEnabled(true);
												}
												try {
													getCurrentView()
															.getWebView()
															.onResume();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}, 100);

								} else if (flingNext
										&& getCurrentView().isScrolledToBottom()) {
									Logger.e("createLoadedView showNext!");
									webview.onPause();
									postDelayed(new Runnable() {
										@Override
										public void run() {
											showNext();
											if (getCurrentView() != null
													&& getCurrentView()
															.getWebView() != null) {
												if (getCurrentView().isLoaded()) {
													setPagingEnabled(false);
												}
												getCurrentView().getWebView()
														.onResume();
											}
										}
									}, 100);

								}
							} else {
								Logger.e("createLoadedView Webview is unloaded,  ignore  the paging motion!");
							}
							break;
						default:
							break;
						}
						return super.dispatchTouchEvent(ev);
					}

					// The flipper reports a 0-based index, and setTitleRes turns it into the
					// 1-based currentPage.
					@Override
					protected void onPageChanged(int page) {
						setTitleRes(page);
					}

					// Obtains a tracker lazily and reuses it for later gestures.
					private void resetVelocityTracker() {
						if (velocityTracker == null) {
							velocityTracker = VelocityTracker.obtain();
						} else {
							velocityTracker.clear();
						}
					}

					@Override
					public void releaseAll() {
						for (int i = 0; i < getChildCount(); i++) {
							WebContainerView childView = (WebContainerView) getChildAt(i);
							childView.release();
						}
						super.releaseAll();
					}
				};

				// No wrapping from the last page back to the first, no view reuse, and one
				// neighbouring page preloaded.
				pagerView.setLoopShow(false);
				pagerView.setReuseEnabled(false);
				pagerView.setPreloadCount(1);
				// Forward paging slides the new page up from one parent height below while the old
				// page slides up off the top; rin and rout play the reverse when going back.
				Animation in = new TranslateAnimation(Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 1,
						Animation.RELATIVE_TO_PARENT, 0);
				in.setDuration(400);

				Animation out = new TranslateAnimation(Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, -1);
				out.setDuration(400);

				Animation rin = new TranslateAnimation(Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1,
						Animation.RELATIVE_TO_PARENT, 0);
				rin.setDuration(400);

				Animation rout = new TranslateAnimation(Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1);
				rout.setDuration(400);

				pagerView.setInAnimation(in);
				pagerView.setOutAnimation(out);
				pagerView.setPagingAnimations(rin, rout);
				pagerView.setAdapter(new PageAdapter());
				// Three children: the previous, current and next page.
				pagerView.setMaxChildCount(3);

				for (int i = 0; i < 3; i++) {
					pagerView.addView(new PageView(WebPagePagingActivity.this,
							tip));
				}
				pageLayout.removeAllViews();
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// The pager sits below the top view with id actionbar and above the comment bar.
				pagerParams.addRule(RelativeLayout.ABOVE, R.id.comment_bar_id);
				pagerParams.addRule(RelativeLayout.BELOW, R.id.actionbar);
				pageLayout.addView(pagerView, pagerParams);
				// Shows the starting page without an animation.
				pagerView.setCurrentIndex(currentPage - 1, false);

				// Detects the soft keyboard. Example: the first layout records a bottom of 1920. A
				// later layout with bottom 1100 is below lastBottom, so keyboardShown becomes
				// true. When the bottom returns to 1920, it is cleared again. lastBottom only ever
				// grows.
				pageLayout
						.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										Rect rect = new Rect();
										pageLayout
												.getWindowVisibleDisplayFrame(rect);
										int h = rect.bottom;
										if (!keyboardLayoutKnown == true) {
											keyboardLayoutKnown = true;
											lastBottom = rect.bottom;
										} else {
											lastBottom = lastBottom < h ? h
													: lastBottom;
										}

										if (keyboardLayoutKnown == true
												&& lastBottom > h) {
											keyboardShown = true;
										}
										if (keyboardLayoutKnown == true
												&& keyboardShown == true
												&& lastBottom == h) {
											keyboardShown = false;
										}
									}
								});

				// No view is handed back to the loader, because the pager has already been added
				// to pageLayout.
				return null;
			}
		};
		pageLoader.setLoadingText(tip);
		pageLoader.load();
		pageLayout.addView(pageLoader, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return pageLayout;
	}
	
	@Override
	protected void readIntentHeaders() {
		super.readIntentHeaders();
	}

	@Override
	protected void initViews2() {
		super.initViews2();
	}

	@Override
	protected boolean isWebCacheEnabled() {
		return true;
	}
	
	@Override
	protected void initPageLoader() {
		// Do nothing intended, using pageLoader of the paging
	}

	/**
	 * May be called from the JavaScript bridge thread, so updatePullMode, which touches a view, is
	 * posted to the UI thread. attachCoin is static and shared.
	 */
	public void setPagingParams(int pageCount, int orderType, int pageSize,
			int replyCount, int attachCoin) {
		this.pageCount = pageCount;
		this.orderType = orderType;
		this.pageSize = pageSize;
		this.replyCount = replyCount;
		WebPagePagingActivity.attachCoin = attachCoin;
		this.pullModeEnabled = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updatePullMode();
			}
		});
	}
	
	/**
	 * Receives the parsed post info JSON on the UI thread, from setPostInfo.
	 */
	protected abstract void onPostInfo(JSONObject postInfo);
	
	protected abstract void onZanChecked(boolean isZan);
	
	protected abstract void buildShareObject();
	
	/**
	 * Called on each touch up the pager sees.
	 */
	protected abstract void createCommentBar();
	
	/**
	 * Called right after onPostInfo.
	 */
	protected void onPostInfoLoaded() {
		// nothing intentionally
	}
	
	/**
	 * Appended to every page URL as caretype.
	 */
	protected int getCaretype() {
		return 0;
	}
	
	/**
	 * Appended as threadFromId only when it is non-empty.
	 */
	protected String getThreadFromId() {
		return null;
	}
	
	protected abstract void buildCommentRequest(String toReplyUserId);
	
	protected abstract void onExperienceReport();
	
	/**
	 * When true, buildPageUrl adds a #bestreply anchor.
	 */
	protected boolean isBestReplyEnabled() {
		return false;
	}
	
	/**
	 * When false, syncCookies returns at once.
	 */
	protected boolean isCookieSyncEnabled() {
		return true;
	}
	
	@Override
	protected abstract String getPageUrl();
	
	protected abstract void onVote2(String uid);
	
	protected abstract void onImageClick(String imageUrl);
	
	@Override
	protected abstract void loadPage(final String url);

	/**
	 * Receives the page index after a page change, and currentPage after computePageCount raises
	 * the page count.
	 */
	protected abstract void onPageIndexChanged(int index);

	protected abstract void onVideoRecommend(String args);
	
	protected abstract void onUserPageClick(String uid);
	
	protected abstract void onMedalDetailClick(String args);
	
	/**
	 * Takes effect only when the current page is the last one and pull mode is enabled; otherwise
	 * the current mode stays as it is. pagerView must already exist.
	 */
	public void updatePullMode() {
		if (pageCount == currentPage && pullModeEnabled) {
			// make sure still scroll down to see more
			pagerView.getCurrentView().setPullRefreshWebViewMode(
					PullToRefreshMode.PULL_FROM_END);
		}
	}

	/**
	 * Same as switchToPage without the pending scroll to the bottom.
	 */
	public WebContainerView selectPage(int page) {
		return switchToPage(page, false);
	}

	/**
	 * Returns null for a page below 1, for the page already shown, or when there is no pager. A
	 * forward switch stores the page in scrollToPage so that MyWebChromeClient scrolls it down at
	 * 100% progress. A missing web view during resume is ignored.
	 */
	public WebContainerView switchToPage(int page, boolean forward) {
		if (pagerView != null && page > 0 && currentPage != page) {
			pagerView.setCurrentIndex(page - 1);
			if (forward) {
				scrollToPage = page;
			} else {
				scrollToPage = 0;
			}
			currentPage = page;
			try {
				pagerView.getCurrentView().getWebView().onResume();
			} catch (NullPointerException e) {
			}
			return pagerView.getCurrentView();
		} else {
			return null;
		}
	}

	/**
	 * Reposts the current page with the unchanged ordertype.
	 */
	public void reloadCurrentPage() {
		setOrderType(orderType);
	}

	/**
	 * Only the child tagged with currentPage is reposted; the other pages keep the old order until
	 * the adapter rebuilds them.
	 */
	public void setOrderType(int type) {
		orderType = type;
		if (pagerView != null) {
			for (int i = 0; i < pagerView.getChildCount(); i++) {
				WebContainerView page = (WebContainerView) pagerView
						.getChildAt(i);
				if (page.getTag() instanceof Integer
						&& (Integer) page.getTag() == currentPage) {
					page.postUrl(
							buildPageUrl(((Integer) page.getTag()).intValue(),
									false), getPostData());
				}
			}
		}
	}

	/**
	 * Reloads a page only if it lies within the child count of the current page. Example with 3
	 * children and currentPage 3: page 4 (distance 1) is reset and posted with the #lastpostdiv
	 * anchor, page 6 is skipped, and page 3 itself is posted again. It is marked for a scroll to
	 * the bottom when there is a single page or it is beyond page 1.
	 */
	public void changePage(int page) {
		if (pagerView != null) {
			WebContainerView pageView = pagerView.getPageAt(page - 1);
			boolean thisPage = page == currentPage;
			if (Math.abs(page - currentPage) < pagerView.getChildCount()) {
				if (pageView.getTag() instanceof Integer) {
					if (thisPage && (pageCount == 1 || page > 1)) {
						scrollToPage = currentPage;
					} else if (!thisPage) {
						pageView.reset();
					}
					pageView.postUrl(buildPageUrl(page, !thisPage),
							getPostData());
				}
			}
		}
	}

	public int getOrderType() {
		return orderType;
	}

	protected int getPageCount() {
		return computePageCount(false);
	}
	
	/**
	 * Without force it returns the stored count. With force the count is recomputed and can only
	 * grow. Example: 41 replies at 20 per page gives ceil(2.05) = 3; if pageCount was 2, it
	 * becomes 3. If the current page was the old last page, it loses pull-from-end because it is
	 * no longer last.
	 */
	protected int computePageCount(boolean force) {
		if (!force || pageSize <= 0) {
			return pageCount;
		}
		int newCount = (int) (Math.ceil(replyCount * 1f / pageSize)); 
		if (pageCount >= newCount) {
			return pageCount;
		}
		if (pageCount == currentPage) {
			WebContainerView webView = pagerView.getPageAt(currentPage - 1);
			if (webView != null) {
				webView.setPullRefreshWebViewMode(PullToRefreshMode.DISABLED);
			}
		}
		pageCount = newCount;
		onPageIndexChanged(currentPage);
		return pageCount;
	}

	protected void incrementReplyCount() {
		replyCount = replyCount + 1;
	}
	
	/**
	 * 0-based index of the displayed child, or 0 when there is no pager.
	 */
	public int getDisplayedPage() {
		if (pagerView != null) {
			return pagerView.getDisplayedChild();
		}
		return 0;
	}

	/**
	 * Returns null when there is no base URL, and redirect links unchanged. A URL with a
	 * #postlist_ anchor is returned as is once after pageUrl is set. Later calls strip the anchor
	 * and the ordertype, page, aztype and PATH parameters, and save the result as pageUrl. Then
	 * page (or currentPage if page is 0 or less), ordertype, caretype, the optional threadFromId,
	 * PATH, from=2 and the Base64 device id D are appended. Example: a base ending in ?tid=5 with
	 * page 2 and ordertype 1 gives ?tid=5&page=2&ordertype=1&caretype=0&PATH=…&from=2&D=….
	 */
	private String buildPageUrl(int page, boolean lastVisible) {
		String url = getCurrentUrl();
		if (!StringUtils.isEmpty(url)) {
			if (url.contains("mod=redirect&")) {
				return url;
			}
			if (url.indexOf("#postlist_") > 0) {
				if (firstLoad && pageUrl != null) {
					firstLoad = false;
					return url;
				}
				url = url
						.replaceAll(
								"#postlist_\\w*|[\\?|&]?ordertype=\\w*|[\\?|&]?page=\\w*|[\\?|&]?aztype=\\w*|[\\?|&]?aztype=\\w*|[\\?|&]?PATH=\\w*",
								"");
				pageUrl = url;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			// A '?' at index 0 does not count, so only a '?' after the first character leads to
			// '&'.
			sb.append(url.indexOf('?') > 0 ? '&' : '?');
			sb.append("page=").append(page > 0 ? page : currentPage);
			sb.append("&").append("ordertype=").append(orderType);
			sb.append("&").append("caretype=").append(getCaretype());
			if (!StringUtils.isEmpty(getThreadFromId())) {
				sb.append("&").append("threadFromId").append("=").append(getThreadFromId());
			}
			sb.append("&").append("PATH=").append(StatsReporter.getPath());
			sb.append("&").append("from=").append(2);
			AppPrefs pref = AppPrefs.getInstance(this);
			String imei = StorageUtil.getImei(this);
			// True when the stored IMEI differs from the current one; passed on to
			// getEncodedDeviceId.
			boolean changed = !pref.getImeiOrDefault(false).equals(imei);
			sb.append("&").append("D=")
					.append(Base64Util.encode(pref.getEncodedDeviceId(changed)));
			// Both anchors can be appended one after the other when lastVisible and best reply are
			// both set.
			if (lastVisible) {
				sb.append("#lastpostdiv");
			}
			if (isBestReplyEnabled()) {
				sb.append("#bestreply");
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Runs the script only on the page currently shown.
	 */
	@Override
	public void callJs(String methodName, Object... args) {
		if (pagerView != null) {
			WebContainerView view = pagerView.getCurrentView();
			if (view != null) {
				view.callJavascript(methodName, args);
			}
		}
	}

	private String getCurrentUrl() {
		if (pageUrl != null) {
			return pageUrl;
		} else {
			return getPageUrl();
		}
	}
	
	@Override
	protected AnzhiJavaScriptInterface createJavaScriptInterface() {
		return new PagingJavaScriptInterface(this);
	}

	/**
	 * Prepares pageUrl and returns whether a URL is available. Redirect links are resolved through
	 * HttpEngine, and a null result fails the load. A page number found in the resolved URL
	 * becomes both currentPage and pageCount, and turns pull mode on. Then imagetype (0 when the
	 * no-picture setting is on and the network is down, otherwise 2) and vision=6 are inserted
	 * before any #postlist_ anchor. Example: …?tid=5#postlist_9 becomes
	 * …?tid=5&imagetype=2&vision=6#postlist_9.
	 */
	@Override
	protected boolean canPullRefresh() {
		String intentUrl = getPageUrl();
		Logger.e("loadProtocolData里的url："+intentUrl);
		if (intentUrl == null) {
			return false;
		}
		String url;
		if (intentUrl.contains("mod=redirect&")) {
			HttpEngine nc = HttpEngine.getInstance(this);
			String redirectUrl = nc.getRedirectUrl(intentUrl);
			if (redirectUrl == null) {
				return false;
			}
			Logger.e("redirectUrl " + redirectUrl);
			// An empty resolved URL falls back to the intent URL.
			if (!StringUtils.isEmpty(redirectUrl)) {
				Uri uri = Uri.parse(redirectUrl);
				int page = StringUtils.toInt(uri.getQueryParameter("page"));
				int ordertype = StringUtils.toInt(uri
						.getQueryParameter("ordertype"));
				if (page > 0) {
					this.currentPage = page;
					this.pageCount = page;
					pullModeEnabled = true;
				}
				if (ordertype > 0) {
					this.orderType = ordertype;
				}
				url = redirectUrl;
				Logger.e("redirectUrl:" + url);
			} else {
				url = intentUrl;
			}
		} else {
			url = intentUrl;
		}
		AppSettings appSettings = AppSettings.getInstance(this);
		int picType = appSettings.isNoLoadPic()
				&& !NetworkMonitor.getInstance(this).isConnected() ? 0 : 2;
		final int vision = 6;
		StringBuilder sb = new StringBuilder();
		int pos = url.indexOf("#postlist_");
		String hash = "";
		if (pos > 0) {
			sb.append(url.substring(0, pos));
			hash = url.substring(pos, url.length());
		} else {
			sb.append(url);
		}
		sb.append(url.indexOf('?') > 0 ? '&' : '?');
		sb.append("imagetype=").append(picType).append('&');
		sb.append("vision=").append(vision);
		sb.append(hash);
		pageUrl = sb.toString();
		return true;
	}

	/**
	 * Takes the flipper's 0-based index and stores it as the 1-based currentPage.
	 */
	private void setTitleRes(int page) {
		currentPage = page + 1;
		onPageIndexChanged(page);
		if (showPageToast) {
			showCurrentToast(getString(R.string.current_page, currentPage), Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back leaves only when the key press was tracked from its down event; an untracked back
		// up is reported as not handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (event.isTracking()) {
				return exitToParent();
			}
			return false;
		} else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
			return openSearch();
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean openSearch() {
		startActivity(new Intent(this, SearchActivity.class));
		return true;
	}
	
	public boolean isKeyboardShown() {
		return keyboardShown;
	}
	
	/**
	 * Finishes first, then releases the pages 50 ms later; backPressed keeps onDestroy from
	 * releasing them a second time.
	 */
	@Override
	protected boolean exitToParent() {
		backAndFinish();
		postDelayed2(new Runnable() {
			@Override
			public void run() {
				if (pagerView != null) {
					pagerView.setBackgroundColor(Color.WHITE);
					pagerView.releaseAll();
				}
			} }, 50);
		backPressed = true;
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The top video page is resumed only on devices that DeviceUtils marks as needing web view
		// pausing.
		if (DeviceUtils.needsWebViewPause()) {
			if (youkuView != null && youkuView.getWebView() != null) {
				youkuView.getWebView().onResume();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (DeviceUtils.needsWebViewPause()) {
			if (youkuView != null && youkuView.getWebView() != null) {
				youkuView.getWebView().onPause();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pages are released here only when exitToParent has not done it already; the video page
		// is released in both cases.
		super.onDestroy();
		if (!backPressed) {
			if (pagerView != null) {
				pagerView.setBackgroundColor(Color.WHITE);
				pagerView.releaseAll();
			}
		}
		if (youkuView != null) {
			youkuView.release();
			youkuView = null;
		}
	}
	
	/**
	 * Hierarchical URIs with aztype 5, 6 or 7 open the download dialog. For type 5 the neutral
	 * button carries apptype, otherwise aztype. Every other URL, and any parse failure, goes to
	 * startPage.
	 */
	public static boolean openDownloadConfirm(MarketBaseActivity activity, String url) {
		Logger.d("downloadConfirm:" + url);
		if (activity == null && TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			Uri uri = Uri.parse(url);
			if (uri.isOpaque() == false) {
				DownloadParams params = parseParams(url);
				if (params.firstType == 5 ||
						params.firstType == 6 ||
						params.firstType == 7) {
					int appType = (params.firstType == 5) ? params.secondType : params.firstType;
					showDownloadDialog(activity, params.firstType, appType, url, params.attachName, params.attachSize);
					return true;
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return startPage(activity, url);
	}
	
	/**
	 * Opaque URIs open with ACTION_VIEW. aztype 1 opens PostDetailsActivity with a CommonInfo
	 * built from the URL, title and azid; 2 opens WebPageActivity in the app; 4 returns false so
	 * the WebView loads the link itself; any other value opens with ACTION_VIEW.
	 */
	public static boolean startPage(MarketBaseActivity activity, String url) {
		Logger.d("startPage:" + url);
		if (activity == null || url == null) {
			return false;
		}
		// once the url is parsed, a failure to open it still counts as handled
		boolean handled = false;
		try {
			Uri uri = Uri.parse(url);
			Intent intent;
			if (uri.isOpaque()) {
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				String title = uri.getQueryParameter("aztitle");
				String type = uri.getQueryParameter("aztype");
				uri.getQueryParameter("azmethod");
				String azid;
				int iType = StringUtils.toInt(type);
				switch (iType) {
				case 1:
					handled = true;
					intent = new Intent(activity, PostDetailsActivity.class);
					azid = uri.getQueryParameter("azid");
					CommonInfo info = new CommonInfo();
					info.setPostUrl(url);
					info.setTitle(title);
					info.setInfoId(StringUtils.toLong(azid));
					intent.putExtra("POST_INFO", info);
					break;
				case 2:
					handled = true;
					intent = new Intent(activity, WebPageActivity.class);
					intent.putExtra("EXTRA_URL", url);
					intent.putExtra("EXTRA_TITLE", title);
					intent.putExtra("EXTRA_FROM", 6);
					intent.putExtra("EXTRA_CACHE_MODE", false);
					break;
				case 4:
					return false;
				default:
					intent = new Intent(Intent.ACTION_VIEW, uri);
					break;
				}
			}
			handled = true;
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.e(e);
		}
		return handled;
	}
	
	/**
	 * Fills the dialog with the attachment name, the formatted size, and the coin cost when
	 * attachCoin is above 0. The offline tip is shown only when there is no connection. The
	 * negative button carries -1, the neutral button secondType, and the positive button
	 * firstType.
	 */
	private static void showDownloadDialog(final MarketBaseActivity activity, final int firstType, final int secondType, 
			final String url, String attachName, long attachSize) {
		
		// Display a dialog to confirm if users want to download the attached package
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		Resources resource = activity.getResources();
		View content = inflater.inflate(R.layout.zy_download_dialog, null); 
		TextView attachNameTv = (TextView)content.findViewById(R.id.attach_name);
		String attachNameStr = resource.getString(R.string.zy_attach_name, attachName);
		attachNameTv.setText(attachNameStr);
		String attachSizeStr = resource.getString(R.string.zy_attach_size, formatSize(attachSize));
		TextView attachSizeTv = (TextView)content.findViewById(R.id.attach_size);
		attachSizeTv.setText(attachSizeStr);
		TextView attachCoinTv = (TextView)content.findViewById(R.id.attach_coin);
		if (attachCoin > 0) {
			String attachCoinStr = resource.getString(R.string.zy_attach_coin, attachCoin);
			attachCoinTv.setText(attachCoinStr);
		} else {
			attachCoinTv.setVisibility(View.GONE);
		}
		SpannableString tipStr = new SpannableString(resource.getString(R.string.download_dialog_tip));
		int blue = resource.getColor(R.color.market_default_text);
		// Colours a fixed character range of the tip; the string resource must be at least 11
		// characters long, or setSpan throws.
		tipStr.setSpan(new ForegroundColorSpan(blue), 5, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		TextView tipTv = (TextView)content.findViewById(R.id.tip_text);
		tipTv.setText(tipStr);
		
		MarketDialog.Builder builder = new MarketDialog.Builder(activity);
		builder.setLogoVisible(true);
		builder.setTitle(R.string.attach_download);
		builder.setContentView(content);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNeutralButtonText(R.string.experience_other_download);
		builder.setPositiveButtonText(R.string.download);
		NetworkMonitor nm = NetworkMonitor.getInstance(activity);
		if (nm.isConnected()) {
			tipTv.setVisibility(View.GONE);
		} else {
			tipTv.setVisibility(View.VISIBLE);
		}
		builder.setNegativeButtonListener(new DownloadClickListener(activity, -1, null, null, builder));
		builder.setNeutralButtonListener(new DownloadClickListener(activity, secondType, url, attachName, builder));
		builder.setPositiveButtonListener(new DownloadClickListener(activity, firstType, url, attachName, builder));
		
		builder.create().show();
	}
	
	/**
	 * -1 only dismisses the dialog; while the network is disabled a toast appears instead. Any
	 * other code is handed to the page's script.
	 */
	static class DownloadClickListener implements DialogInterface.OnClickListener {
		private int whichButton;
		private String url;
		private String fileName;
		private MarketBaseActivity activity;
		@SuppressWarnings("unused")
		private MarketDialog.Builder dialogBuilder;
		
		public DownloadClickListener(final MarketBaseActivity activity, int whichButton, String url, String fileName, MarketDialog.Builder dialogBuilder) {
			this.whichButton = whichButton;
			this.url = url;
			this.fileName = fileName;
			this.dialogBuilder = dialogBuilder;
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (whichButton == -1) {
				return;
			}
			if (MarketApplication.isNetworkDisabled()) {
				activity.showToast(R.string.work_off_tip, Toast.LENGTH_SHORT);
				return;
			}
			sendDownloadAttach(activity, url, whichButton);
		}
	}
	
	/**
	 * Adds the chosen button code to the URL and calls the page's downloadAttach script;
	 * activities that are not WebPageBaseActivity are ignored. Example: …/a?id=3 becomes
	 * …/a?id=3&whichButton=6, and a URL without '?' ends in ?&whichButton=6.
	 */
	private static void sendDownloadAttach(final MarketBaseActivity activity, String url, int whichButton) {
		if (activity instanceof WebPageBaseActivity) {
			WebPageBaseActivity wpActivity = (WebPageBaseActivity) activity;
			if (!url.contains("?")) {
				url = url + "?";
			}
			if (!url.endsWith("&")) {
				url = url + "&";
			}
			url = url + "whichButton=" + whichButton;
			wpActivity.callJs("downloadAttach", url);
		}
	}
	
	/**
	 * Always reports the link as handled.
	 */
	public static boolean showDownloadTip(MarketBaseActivity activity, String url) {
		DownloadParams po = parseParams(url);
		startDownloadInner(activity, url, po.attachName, po.whichButton);
		return true;
	}
	
	/**
	 * whichButton 5 starts an in-app APK download through DownloadManager; any other value opens
	 * the URL in a browser.
	 */
	private static void startDownloadInner(MarketBaseActivity activity, String url,
			final String attachName, int whichButton) {
		Logger.d("startDownloadInner:" + url + "," + attachName + "," + whichButton); 
		switch (whichButton) {
		case 5:
			sendDownloadStat(activity, attachName, url);
			break;
		default:
			openInBrowser(activity, url);
			break;
		}
	}
	
	/**
	 * A missing or non-numeric aztype throws, and the exception is swallowed, so all fields keep
	 * their defaults (0 and null). A later failure keeps the fields already parsed.
	 */
	private static DownloadParams parseParams(String url) {
		DownloadParams po = new DownloadParams();
		try {
			Uri uri = Uri.parse(url);
			po.firstType = Integer.valueOf(uri.getQueryParameter("aztype"));
			String filename = uri.getQueryParameter("fileName");
			if (!TextUtils.isEmpty(filename)) {
				// Query decoding turns '+' into a space, so the spaces are turned back before the
				// Base64 decode.
				filename = filename.replace(" ", "+");
				filename = new String(Base64Util.decodeB(filename));
			} else {
				filename = "";
			}
			po.attachName = filename;
			String filesize = uri.getQueryParameter("fileSize");
			if (filesize != null) {
				po.attachSize = Long.valueOf(filesize);
			}
			String whichButton = uri.getQueryParameter("whichButton");
			if (whichButton != null) {
				po.whichButton = Integer.valueOf(whichButton);
			}
			String secondType = uri.getQueryParameter("apptype");
			if (secondType != null) {
				po.secondType = Integer.valueOf(secondType);
			}
		} catch (Exception e) {
		}
		return po;
	}

	/**
	 * Fields stay at their defaults when parseParams cannot read them.
	 */
	static class DownloadParams {
		public int firstType;
		public String attachName;
		public long attachSize;
		public int whichButton;
		public int secondType;

		private DownloadParams() {
		}

		@Override
		public String toString() {
			return "ParamObject [firstType=" + firstType + ", secondType=" + secondType
					+ ", attachName=" + attachName
					+ ", attachSize=" + attachSize
					+ ", whichButton=" + whichButton + "]";
		}
	}

	protected static void openInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
	
	private static void sendDownloadStat(Context context, String fileName, String fileUrl) {
		DownloadManager dm = DownloadManager.getInstance(context);
		dm.checkAndNewDownloadForAPK(fileUrl, fileName, 5);
	}
	
	/**
	 * Example: 1,572,864 bytes is 1536 KB, or 1.5 MB, which gives "1.50M". 512,000 bytes is 500
	 * KB, or about 0.49 MB, which gives "500.00K".
	 */
	public static String formatSize(long fileSize) {
		String result = null;
		DecimalFormat decF = new DecimalFormat("0.00");
		double realSize = fileSize/1024.0;
		double tempSize = (realSize) / 1024; // get the MB

		if (tempSize >= 1.0) {
			result = decF.format(tempSize) + "M";

		} else {
			result = decF.format(realSize) + "K";
		}

		return result;
	}
	
	/**
	 * One client per page, so it can show or hide the page it belongs to.
	 */
	class PageWebViewClient extends WebViewClient {
		
		private WebContainerView pageView;

		public PageWebViewClient(WebContainerView webView) {
			pageView = webView;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.e(view.getUrl() + " onPageStarted " + url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		/**
		 * The first page to finish is shown only if no negative error was recorded. pageLoaded
		 * then blocks any later reveal from here.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.e(view.getUrl() + " onPageFinished " + url);
			super.onPageFinished(view, url);
			updateTitle(view.getTitle());
			if (!pageLoaded) {
				if (pageLoadErrorCode >= 0) { 
					pageView.showWebView();
				}
				pageLoaded = true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.e("onReceivedError " + description + "," + failingUrl
					+ ", code " + errorCode);
			// Only negative codes are kept, so a value of 0 or more means no error.
			if (errorCode < 0) {
				pageLoadErrorCode = errorCode;
			}
			view.removeAllViews();
			if (pageView != null) {
				pageView.showNoContent();
			}
		}

		/**
		 * Returns false for links that startPage does not handle, such as aztype 4, and the
		 * WebView then loads them itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("shouldOverrideUrlLoading url " + url);
			return startPage(WebPagePagingActivity.this, url);
		}

		/**
		 * Pages with a certificate error are not loaded.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if (handler != null) {
				handler.cancel();
			}
		}
	}

	public class MyWebChromeClient extends
			MarketWebViewLoadingFrame.AnzhiWebChromeClient {
		protected WebContainerView pageView;

		public MyWebChromeClient(WebContainerView page,
				MarketBaseActivity activity) {
			super(activity);
			pageView = page;
		}

		/**
		 * Links with about:blank are ignored. At 45% progress or more, the page is marked loaded
		 * and titled. This repeats on each update while no cookie is stored. If there is no error
		 * and the network is on, the page is shown, cookies are synced and loadPage runs in the
		 * background. At 100% progress, 100 ms later, the page scrolls down when it is both the
		 * pending scrollToPage and the current page.
		 */
		@Override
		public void onProgressChanged(final WebView view, final int progress) {
			Logger.e(view.getUrl() + " onProgressChanged " + progress);
			if ("about:blank".equals(view.getUrl())) {
				Logger.e(view.getUrl()
						+ " ignored, onProgressChanged " + progress);
				return;
			}
			String zhiyooCookie = AppPrefs.getInstance(
					WebPagePagingActivity.this).getZhiyooCookie();
			if (progress >= 45
					&& (pageView != null && (pageView.isLoaded() == false || StringUtils
							.isEmpty(zhiyooCookie)))) {
				pageView.setLoaded(true);
				updateTitle(view.getTitle());

				if (pageLoadErrorCode == 0
						&& !MarketApplication.isNetworkDisabled()) {

					if (pageLoaded) {
						pageView.showWebView();
						pagerView.reset();
					}

					final String url = view.getUrl();
					if (url == null) {
						return;
					}
					syncCookies(url);
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							loadPage(url);
							pageLoadErrorCode = 0;
						} });
				} else {
					if (pageView != null) {
						pageView.showNoContent();
					}
				}
			}

			if (progress == 100 && pageLoadErrorCode == 0
					&& !MarketApplication.isNetworkDisabled()) {
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						int currentPageIndex = 0;
						if (pageView.getTag() instanceof Integer) {
							currentPageIndex = (Integer) pageView.getTag();
						}
						if (scrollToPage == currentPageIndex
								&& currentPageIndex == currentPage) {
							Logger.e("loaded and scroll to bottom");
							pageView.pageDown();
							scrollToPage = 0;
						}
					} }, 100);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			updateTitle(title);
		}
	}

	/**
	 * The page's script calls these methods on a background thread, so any view work is posted to
	 * the UI thread.
	 */
	public class PagingJavaScriptInterface extends AnzhiJavaScriptInterface {
		public PagingJavaScriptInterface(MarketBaseActivity activity) {
			super(activity);
		}

		@Override
		public String getJavaScriptInterfaceName() {
			return INTERFACE_NAME;
		}
		
		public static final String INTERFACE_NAME = "BBSActivitys";

		/**
		 * 设置页数相关参数
		 */
		@JavascriptInterface public void setPostInfo(String jsonStr) {
			Logger.e("jsonStr setPostInfo：" + jsonStr);
			if (StringUtils.isBlank(jsonStr, true) || jsonStr.length() <= 0) {
				if (bottomView != null) {
					bottomView.post(new Runnable() {
						@Override
						public void run() {
							bottomView.setVisibility(View.GONE);
							titleBar.setViewVisibility(R.id.favorite_btn, View.GONE);
							titleBar.setViewVisibility(R.id.forward_btn, View.GONE);
						} });
				}
				pageCount = 1;
				return;
			}
			try {
				pageLoadErrorCode = 0;
				final JSONObject jo = new JSONObject(jsonStr);
				favId = jo.optLong("FAV_ID");
				setPagingParams(
					jo.optInt("PAGE_COUNT", 1),
					jo.optInt("ORDER_TYPE", 1), 
					jo.optInt("PAGE_SIZE", 20),
					jo.optInt("TOTAL_REPLY_COUNT", 0),
					jo.optInt("ATTACH_COIN", 0));
				styleType = jo.optInt("STYPE", 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addVideoView(jo.optString("YOUKU_IFRAME"));
						ensureBottomView();
						onPostInfo(jo);
						onPostInfoLoaded();
						if (pagerView != null) {
							final WebContainerView currentView = pagerView.getCurrentView();
							if (currentView == null) {
								return;
							}
							currentView.post(new Runnable() {
								@Override
								public void run() {
									// Example: pageCount 5, currentPage 2 and displayed index 1
									// means this is not the last page, so pull-to-refresh is
									// switched off.
									if (pageCount == 0 
											|| (currentView != null && getDisplayedPage() == currentPage - 1 
													&& getPageCount() > currentPage)) {
										// disable pull to refresh unless this is the last page
										currentView.setPullRefreshWebViewMode(PullToRefreshMode.DISABLED);
									}
								} });
							// Reveals the first page here if onPageFinished has not done it
							// already.
							if (pageLoaded == false) {
								pageLoaded = true;
								pagerView.setPagingEnabled(false);
								currentView.showWebView();
							}
						}
						if (bottomView != null && bottomView.getVisibility() != View.VISIBLE) {
							bottomView.post(new Runnable() {
								@Override
								public void run() {
									bottomView.setVisibility(View.VISIBLE);
									titleBar.setViewVisibility(R.id.favorite_btn, View.VISIBLE);
									titleBar.setViewVisibility(R.id.forward_btn, View.VISIBLE);
								} });
						}
					} });
			} catch (Exception e) {
				Logger.e(e);
			}
		}

		@JavascriptInterface public void changeReplyMode(String toReplyUserId) {
			buildCommentRequest(toReplyUserId);
		}
		
		@JavascriptInterface public void onVote(String uid) {
			onVote2(uid);
		}

		@JavascriptInterface public void clickImage(String imgUrl) {
			onImageClick(imgUrl);
		}
		
		@JavascriptInterface public void showUserPage(String userId) {
			onUserPageClick(userId);
		}
		
		@JavascriptInterface public void checkZaned(boolean isZaned) {
			onZanChecked(isZaned);
		}
		
		@JavascriptInterface public void onVideoRecommendClick(String json) {
			// The argument arrives URL-encoded and is decoded before it is passed on.
			String args = URLDecoder.decode(json);
			Logger.d("onVideoRecommendClick:" + args);
			onVideoRecommend(args);
		}
		
		@JavascriptInterface public boolean openUrl(String url) {
			return startPage(mActivity, url);
		}
		
		@JavascriptInterface public boolean openUrlForDownload(String url) {
			return openDownloadConfirm(mActivity, url);
		}
		/** 显示下载信息*/
		@JavascriptInterface public boolean showdownloadtip(String url) {
			return showDownloadTip(mActivity,url);
		}
		
		/**
		 * Only anonymous users are sent to log in, with request code 11.
		 */
		@JavascriptInterface public void toLogin() {
			if (AppPrefs.getInstance(mActivity).isAnonymous()) {
				Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
				mActivity.startActivityForResult(intent, 11);
			}
		}
		
		@JavascriptInterface public void exclusiveMedalDetail(String medalId) {
			onMedalDetailClick(medalId);
		}
		
		@JavascriptInterface public void viewExperienceReport() {
			onExperienceReport();
		}
		
		@JavascriptInterface public void onZanClick() {
			buildShareObject();
		}
	}
	
	/**
	 * Added at most once, and only for a non-empty URL. It goes in at index 0, pinned to the top,
	 * with the id actionbar, so the pager's BELOW rule places the pager under it.
	 */
	private void addVideoView(String videoUrl) {
		if (youkuView == null && !StringUtils.isEmpty(videoUrl)) {
			String tip = TipManager.getInstance(this).getRandomTip();
			youkuView = new PageView(this, tip);
			youkuView.setId(R.id.actionbar);
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(R.dimen.youku_height));
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			pageLayout.addView(youkuView, 0, videoParams);
			youkuView.loadUrl(videoUrl);

			addIgnoredView(youkuView);
		}
	}
	
	/**
	 * Built once; a subclass that returns null gets no comment bar.
	 */
	private void ensureBottomView() {
		if (bottomView == null) {
			bottomView = createBottomCustomView();
			if (bottomView != null) {
				bottomView.setId(R.id.comment_bar_id);
				RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				cbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pageLayout.addView(bottomView, cbParams);
			}
		}
	}
	
	@Override
	protected abstract View createBottomCustomView();

	@Override
	protected abstract String initViews();
	
	class PageView extends WebContainerView {

		public PageView(MarketBaseActivity activity, String tip) {
			super(activity, tip);
		}

		/**
		 * Clears the recorded error and posts the same data again.
		 */
		@Override
		public void retry() {
			pageLoadErrorCode = 0;
			repostData(getPostData());
		}

		@Override
		public WebViewClient getWebViewClient() {
			return new PageWebViewClient(this);
		}

		@Override
		public WebChromeClient getWebChromeClient() {
			return new MyWebChromeClient(this, WebPagePagingActivity.this);
		}

		@Override
		public AnzhiJavaScriptInterface getJavaScriptInterface() {
			return createJavaScriptInterface();
		}

		@Override
		public int getWebViewCacheMode() {
			return WebSettings.LOAD_DEFAULT;
		}
	}
	
	/**
	 * The count comes from getPageCount. getView reuses a view already tagged with the wanted
	 * 1-based page, resets views that carry a different tag, and builds a new PageView otherwise.
	 */
	public class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getPageCount(); 
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WebContainerView pageView = null;
			if (convertView instanceof WebContainerView) {
				pageView = (WebContainerView) convertView;
				if (pageView.getTag() instanceof Integer
						&& (Integer) pageView.getTag() == position + 1) {
					return pageView;
				}
				if (pageView.getTag() != null) {
					pageView.reset();
				}
			} else {
				pageView = new PageView(WebPagePagingActivity.this, null);
			}

			int cpage = getPageCount();
			// Only the last page can pull for more, and only once pull mode is enabled.
			if (cpage - 1 == position && pullModeEnabled) {
				// for the last page
				pageView.setPullRefreshWebViewMode(PullToRefreshMode.PULL_FROM_END);
			} else {
				pageView.setPullRefreshWebViewMode(PullToRefreshMode.DISABLED);
			}
			
			int p = position + 1;
			// The page just before the current one opens at #lastpostdiv. Example: with
			// currentPage 3, position 1 gives p = 2, and 3 - 2 == 1, so the anchor is added.
			pageView.postUrl(
					buildPageUrl(p, currentPage - p == 1), getPostData());
			pageView.setTag(p);
			// Pages off screen are paused right after they are posted.
			if (p != currentPage) {
				pageView.getWebView().onPause();
			}
			return pageView;
		}
	}
	
	/**
	 * Skipped when sync is disabled or the user is anonymous. The merge runs only when the WebView
	 * cookie for the URL contains _AZ_COOKIE_. The listed cookies are kept from the stored string
	 * and dropped from the new one, the kept ones are placed first, and spaces are removed.
	 * Example: stored ATlk_2132_auth=X; and new ATlk_2132_auth=Y; _AZ_COOKIE_=Z give
	 * ATlk_2132_auth=X;_AZ_COOKIE_=Z.
	 */
	protected void syncCookies(String url) {
		if (!isCookieSyncEnabled()) {
			return;
		}
		if (AppPrefs.getInstance(this).isAnonymous()) {
			return;
		}
		// Locks on the class, so merges from several pages or activities do not overlap.
		synchronized(WebPageBaseActivity.class) {
			String cookie = AppPrefs.getInstance(getApplicationContext()).getZhiyooCookie();
			String newCookie = CookieManager.getInstance().getCookie(url);
		
			if (!StringUtils.isBlank(newCookie, true)) {
				if (newCookie.contains("_AZ_COOKIE_")){
					boolean cookieNonEmpty = !StringUtils.isEmpty(cookie);
					StringBuilder normalCookies = new StringBuilder();
					if (cookieNonEmpty) {
						// backup normal cookies 
						for (String name : cookieNames) {
							// A kept cookie is copied only if a ';' follows it in the stored
							// string.
							int start = cookie.indexOf(name);
							if (start >= 0) {
								int end = cookie.indexOf(";", start);
								if (end > start) {
									normalCookies.append(cookie.substring(start, end + 1));
								}
							}
						}
						// remove the normal cookies
						for (String name : cookieNames) {
							newCookie = newCookie.replaceAll(name + "=[^;]*;", "");
						}
					}
					// merging normal cookies
					cookie = normalCookies.append(newCookie.replace(" ", "")).toString();
					AppPrefs.getInstance(getApplicationContext()).setZhiyooCookie(cookie);
				}
			}
		}
	}

	/**
	 * With updateTag true every tagged page is reposted with the new order; with false only the
	 * current page is, as in setOrderType.
	 */
	public void setOrderTypeForAll(int type, boolean updateTag) {
		orderType = type;
		if (pagerView != null) {
			for (int i = 0; i < pagerView.getChildCount(); i++) {
				WebContainerView page = (WebContainerView) pagerView
						.getChildAt(i);
				if (page.getTag() instanceof Integer
						&& (updateTag || (Integer) page.getTag() == currentPage)) {
					page.postUrl(
							buildPageUrl(((Integer) page.getTag()).intValue(),
									false), getPostData());
				}
			}
		}
	}
}
