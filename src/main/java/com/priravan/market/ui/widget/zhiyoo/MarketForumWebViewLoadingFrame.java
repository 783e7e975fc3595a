/*
 * Stacks three full-size children in one frame: an offline/error view, a pull-to-refresh wrapper
 * around a WebView, and a loading view with a spinner and tip text. It switches their visibility
 * as a page loads. Loads start in loadUrl or postUrl, which go straight to the failure view when
 * the network is disabled. The chrome client's progress callback shows the loaded view once
 * progress reaches 50 with no recorded error, and the web view client's error callback stores the
 * code and shows the offline view. The isLoaded and mErrorCode fields link these callbacks to the
 * reload methods, which clear both before loading again.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.TipManager;

/**
 * Subclasses can change behaviour through createLoadedView, getWebViewCacheMode,
 * getJavaScriptInterface, getWebChromeClient, getWebViewClient and retry. The first five run from
 * the constructor through init, so an override runs before the subclass's own field initializers.
 */
public class MarketForumWebViewLoadingFrame extends FrameLayout
{
    /**
     * Last URL passed to loadUrl or postUrl, stored even when offline. getUrl falls back to it,
     * and reload loads it when the WebView has no URL of its own yet.
     */
    private String               mUrl;
    private MarketBaseActivity   mActivity;
    private WebView              mWebView;
    private PullToRefreshWebViewWrapper mPullRefreshWebView;
    private View                 mLoadingView;
    private View                 mLoadedView;
    /**
     * Set true by the progress callback the first time a load reaches 50, so
     * onWebViewLoadCompleted fires once per load. Cleared by reset, the reload methods,
     * invokeJSMethod and release.
     */
    private boolean              isLoaded   = false;
    /**
     * Zero means no error has been seen for the current load. A nonzero value stops the progress
     * callback from replacing the offline view. The reload methods set it back to zero.
     */
    private int                  mErrorCode = 0;
    /**
     * Every layout built by createOfflineView, kept so changeOfflineView can switch each between
     * its portrait and landscape content.
     */
    private List<RelativeLayout> offlineLayout;
    private View                 mOfflineView;
    
    /**
     * Wall-clock milliseconds of the last setLoaded(true), and zero before that.
     */
    private long                 mLoadedTMS;

    private TextView             mTextTips;

    /**
     * Assigned twice in createOfflineView, so once construction ends it refers to the landscape
     * retry button.
     */
    private TextView             retryBtn;
    private RelativeLayout.LayoutParams layout_lp;

    /**
     * True between onAnimationStart and onAnimationEnd; inAnimation reports it.
     */
    private boolean mIsAnimation = false;

    /**
     * Uses a random tip from TipManager as the loading text.
     */
    public MarketForumWebViewLoadingFrame(MarketBaseActivity mActivity)
    {
        super(mActivity);
        this.mActivity = mActivity;
        init(TipManager.getInstance(mActivity).getRandomTip());
    }

    /**
     * A null or empty text falls back to the generic loading string in createLoadingView.
     */
    public MarketForumWebViewLoadingFrame(MarketBaseActivity activity, String text)
    {
        super(activity);
        mActivity = activity;
        init(text);
    }

    /**
     * offlineLayout must exist before createOfflineView runs, because that method adds to it.
     * Children are added offline, loaded, loading, so the loading view draws on top. It has an
     * opaque page background and hides the other two until visibility is switched.
     */
    private void init(String text) {
        mLoadingView = createLoadingView(text);
        mLoadedView = createLoadedView();
        offlineLayout = new ArrayList<RelativeLayout>();
        mOfflineView = createOfflineView();
        addView(mOfflineView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mLoadedView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mLoadingView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * 获取距上次加载完成经过的时间
     */
    public long getLoadedPastTime(){
        // Before any setLoaded(true), mLoadedTMS is 0, so the logged and returned values equal the
        // current epoch time in milliseconds.
        LogUtils.e("getLoadedPastTime " + (System.currentTimeMillis() - mLoadedTMS) + "," +this);
        return System.currentTimeMillis() - mLoadedTMS;
    }

    /**
     * getContentHeight is in unscaled units, so it is multiplied by the scale before comparing
     * with the viewport bottom; the scale itself is added as a small slack. Example: scrollY 1200,
     * height 800, scale 2.0, content 1000 gives 1200+800+2=2002 >= 2000, so true. This needs
     * mWebView to be non-null.
     */
    public boolean isScrollToBottom()
    {
        return (mWebView.getScrollY() + mWebView.getMeasuredHeight() + mWebView.getScale()) >= (mWebView.getContentHeight() * mWebView.getScale());
    }

    /**
     * True when the scaled content is taller than the viewport plus the same slack. Example:
     * height 800, scale 1.5, content 500 gives 801.5 < 750, which is false.
     */
    public boolean hasScroller()
    {
        if (mWebView == null){
            return false;
        }
        return (mWebView.getMeasuredHeight() + mWebView.getScale()) < (mWebView.getContentHeight() * mWebView.getScale());
    }

    public boolean inAnimation()
    {
        return mIsAnimation;
    }

    /**
     * Builds a new instance on each call; setJavaScriptInterface registers it under the name the
     * interface reports.
     */
    public AnzhiJavaScriptInterface getJavaScriptInterface()
    {
        return new AnzhiJavaScriptInterface(mActivity);
    }

    /**
     * Read once, while the WebView is configured in createLoadedView. The default bypasses the
     * cache, so every load goes to the network.
     */
    public int getWebViewCacheMode()
    {
        return WebSettings.LOAD_NO_CACHE;
    }


    /**
     * The null check lets an override of getJavaScriptInterface return null to register no bridge.
     * mWebView must already be assigned when this runs.
     */
    private void setJavaScriptInterface()
    {
        AnzhiJavaScriptInterface js = getJavaScriptInterface();
        if (js != null)
        {
            mWebView.addJavascriptInterface(js, js.getJavaScriptInterfaceName());
        }
    }

    /**
     * The padding is on the frame, so all three children shrink by it.
     */
    public void setBottomPadding(int bottomPadding)
    {
        setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Only a true value records the time; false leaves the previous timestamp in place.
     */
    public void setLoaded(boolean _isLoaded) {
        isLoaded = _isLoaded;
        if (isLoaded){
            mLoadedTMS = System.currentTimeMillis();
        }
    }

    public void loadUrl(String url)
    {
        loadUrl(url, null);
    }

    /**
     * With headerParams null the plain loadUrl is used. Offline, the WebView is never touched and
     * the failure view is posted instead.
     */
    public void loadUrl(String url, Map<String, String> headerParams)
    {
        mUrl = url;
        if (MarketApplication.isNetworkDisabled())
        {
            onWebViewLoadFailed();
        }else
        {
            if (headerParams != null){
                mWebView.loadUrl(mUrl, headerParams);
                LogUtils.e("request wap with header cookie");
            }else{
                mWebView.loadUrl(mUrl);
            }
            LogUtils.i("WebView loadUrl = " + mUrl);
        }
    }

    /**
     * Clears page state and returns the frame to the loading view. about:blank is loaded only when
     * the WebView has a URL. Any WebView exception is caught and logged, so the visibility switch
     * at the end still runs.
     */
    public void reset(){
        isLoaded = false;
        if (mWebView != null)
        {
            try{
                mWebView.removeAllViews();
                mWebView.clearFormData();
                if (mWebView.canGoBack() || mWebView.canGoForward())
                {
                    mWebView.clearHistory();
                }
                if (!StringUtils.isEmpty(mWebView.getUrl())){
                    mWebView.clearView();
                    mWebView.loadUrl("about:blank");
                }
            }catch(Throwable e){
                LogUtils.w(e);
            }
        }

        mOfflineView.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);
        mLoadedView.setVisibility(GONE);
    }

    /**
     * Same network check as loadUrl. The body is logged as a string decoded with the platform
     * default charset.
     */
    public void postUrl(String url, byte[] data)
    {
        mUrl = url;
        if (MarketApplication.isNetworkDisabled())
        {
            onWebViewLoadFailed();
        }else
        {
            mWebView.postUrl(mUrl, data);
            LogUtils.i("WebView postUrl = " + mUrl + "," + (data == null ? "null" : new String(data)));
        }
    }

    /**
     * pageDown(true) jumps straight to the bottom of the page instead of moving by one page;
     * pageUp(true) below jumps to the top.
     */
    public boolean pageDown()
    {
        if (mWebView != null)
        {
            return mWebView.pageDown(true);
        }
        return false;
    }

    public boolean pageUp()
    {
        if (mWebView != null)
        {
            return mWebView.pageUp(true);
        }
        return false;
    }

    /**
     * Puts the spinner above the tip in a vertical, centred LinearLayout and also assigns
     * mTextTips. The page-coloured background keeps the views beneath it from showing through.
     */
    private View createLoadingView(String tip)
    {
        ImageView imageSpinner = new MarketImageView(getContext());
        imageSpinner.setImageDrawable(mActivity.getThemeDrawable(R.drawable.new_spinner));

        mTextTips = new TextView(mActivity);
        int textP = mActivity.getThemeDimensionPixel(R.dimen.loading_frame_text_tip_padding);
        mTextTips.setPadding(textP, 0, textP, 0);
        mTextTips.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextTips.setTextColor(mActivity.getColorRes(R.color.loading_tips_color));
        mTextTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getDimensionPixel(R.dimen.loading_tips_size));
        mTextTips.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_loading));

        if (StringUtils.isEmpty(tip)){
            mTextTips.setText(mActivity.getString(R.string.loading));
        }else{
            mTextTips.setText(tip);
        }

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(imageSpinner, lp);

        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = mActivity.getDimensionPixel(R.dimen.tip_top_bottom);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.leftMargin = lp.rightMargin = mActivity.getThemeDimensionPixel(R.dimen.loading_frame_text_tip_margin);
        container.addView(mTextTips, lp);
        container.setBackgroundColor(mActivity.getThemeColor(R.color.bg_page));
        return container;
    }

    /**
     * Creates mWebView and wraps it; the wrapper is returned and becomes mLoadedView. All
     * settings, the JS bridge and both clients are attached here, before any load.
     */
    protected View createLoadedView()
    {
        mWebView = new WebView(getContext());
        mPullRefreshWebView = new PullToRefreshWebViewWrapper(getContext(), mWebView);

        WebSettings settings = mWebView.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(getWebViewCacheMode());
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // This call depends on mWebView having been assigned above.
        setJavaScriptInterface();

        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebChromeClient(getWebChromeClient());
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.requestFocusFromTouch();
        mWebView.setBackgroundColor(mActivity.getThemeColor(R.color.bg_page));
        return mPullRefreshWebView;
    }

    /**
     * A null mode, or a missing wrapper, leaves the current mode unchanged.
     */
    public void setPullRefreshWebViewMode(PullToRefreshWebViewWrapper.Mode mode){
        if ( mPullRefreshWebView != null && mode != null ){
            mPullRefreshWebView.setPullToRefreshMode(mode);
        }
    }

    /**
     * Returns null only when no wrapper exists.
     */
    public PullToRefreshWebViewWrapper.Mode getPullRefreshWebViewMode(){
        if ( mPullRefreshWebView != null){
            return mPullRefreshWebView.getPullToRefreshMode();
        }
        return null;
    }
    
    /**
     * Both retry buttons call this after switching to the loading view; by default it reloads.
     */
    protected void retry() {
    	reload();
    }
    
    /**
     * Holds a portrait layout with id innercontainer and a landscape layout with id landscape in
     * one RelativeLayout, and only one of them is visible. Each retry button hides the offline and
     * loaded views, shows the loading view, then calls retry. Each layout built is recorded in
     * offlineLayout.
     */
    public View createOfflineView(){
    	RelativeLayout layout = new RelativeLayout(getContext());
    	layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        View porView = mActivity.inflate(R.layout.offline_layout);
        porView.setId(R.id.innercontainer);
        retryBtn = (Button) porView.findViewById(R.id.btn_offline_retry);
        retryBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        retryBtn.setTextColor(mActivity.getResources().getColor(R.color.btn_default));
        // This params object is reused for the landscape button further down, so the same rules
        // and margins are applied to it again.
        RelativeLayout.LayoutParams lp_retrybtn = new RelativeLayout.LayoutParams(
                mActivity.getDimensionPixel(R.dimen.loading_frame_btn_width), mActivity.getDimensionPixel(R.dimen.list_item_op_height));
        lp_retrybtn.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        lp_retrybtn.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp_retrybtn.setMargins(0, mActivity.getDimensionPixel(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryBtn.setLayoutParams(lp_retrybtn);
        retryBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	mOfflineView.setVisibility(GONE);
            	mLoadedView.setVisibility(GONE);
            	mLoadingView.setVisibility(VISIBLE);
                retry();
            }
        });
        
        View landView = mActivity.inflate(R.layout.landscape_btn_no_content_layout);
        ImageView iconView = (ImageView) landView.findViewById(R.id.img_icon);
        TextView txtNoContent = (TextView) landView.findViewById(R.id.txt_no_content);
        iconView.setImageResource(R.drawable.bg_no_comment);
        txtNoContent.setText(R.string.offline_text);
        txtNoContent.setTextColor(Color.BLACK);
        txtNoContent.setTextSize(18);
        landView.setId(R.id.landscape);
        retryBtn = (TextView) landView.findViewById(R.id.btn_no_content_refresh);
        retryBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        retryBtn.setTextColor(mActivity.getResources().getColor(R.color.btn_default));
        retryBtn.setText(R.string.retry);
        lp_retrybtn.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        lp_retrybtn.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp_retrybtn.setMargins(0, mActivity.getDimensionPixel(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryBtn.setLayoutParams(lp_retrybtn);
        retryBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	mOfflineView.setVisibility(GONE);
            	mLoadedView.setVisibility(GONE);
            	mLoadingView.setVisibility(VISIBLE);
                retry();
            }
        });
        layout_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layout_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(porView, layout_lp);
        layout.addView(landView, layout_lp);
        offlineLayout.add(layout);
        // Picks the initial orientation; later rotations are handled by changeOfflineView.
        if (mActivity.isLandscape()) {
            layout.findViewById(R.id.innercontainer).setVisibility(GONE);
            layout.findViewById(R.id.landscape).setVisibility(VISIBLE);
        }else{
            layout.findViewById(R.id.innercontainer).setVisibility(VISIBLE);
            layout.findViewById(R.id.landscape).setVisibility(GONE);
        }
    	return layout;
    }
    /**
     * 横竖屏改变时调用，切换离线视图
     */
    public void changeOfflineView() {
        // Applies the activity's current orientation to every recorded offline layout, showing one
        // child and hiding the other.
        for (int i = 0; i < offlineLayout.size(); i++) {
                if (offlineLayout != null) {
                    if (mActivity.isLandscape()) {
                        offlineLayout.get(i).findViewById(R.id.innercontainer).setVisibility(GONE);
                        offlineLayout.get(i).findViewById(R.id.landscape).setVisibility(VISIBLE);
                    }else{
                        offlineLayout.get(i).findViewById(R.id.innercontainer).setVisibility(VISIBLE);
                        offlineLayout.get(i).findViewById(R.id.landscape).setVisibility(GONE);
                    }
                }
            }
        }
    
    /**
     * Prefers the WebView's current URL, which can differ from mUrl after navigation, and falls
     * back to mUrl. Returns null once release has cleared mWebView.
     */
    public String getUrl()
    {
        if (mWebView != null)
        {
            return mWebView.getUrl() != null ? mWebView.getUrl() : mUrl;
        }
        return null;
    }

    /**
     * mWebView is read when the runnable runs, 300 ms after posting, not when it is posted.
     */
    public void scrollToBottom(){
        if (mWebView != null){
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.pageDown(true);
                }
            }, 300);
        }
    }

    /**
     * Runs through the activity's post. It clears form data, cache and history, and zeroes the
     * load state. If the WebView has never committed a URL but mUrl is known, for example after an
     * offline first attempt, it goes through loadUrl, which checks the network again. Otherwise
     * the WebView reloads its own page.
     */
    public void reload()
    {
        mActivity.post(new Runnable()
        {
            public void run()
            {
                isLoaded = false;
                mErrorCode = 0;
                mWebView.clearFormData();
                mWebView.clearCache(true);
                mWebView.clearHistory();
                if (StringUtils.isEmpty(mWebView.getUrl()) && !StringUtils.isEmpty(mUrl))
                {
                    loadUrl(mUrl);
                }else
                {
                    mWebView.reload();
                }
            }
        });
    }
    
    /**
     * Same clearing as reload, then loads newUrl; a null cookieParams map gives a plain load.
     */
    public void reload(final String newUrl, final Map<String, String> cookieParams)
    {
        mActivity.post(new Runnable()
        {
            public void run()
            {
                isLoaded = false;
                mErrorCode = 0;
                mWebView.clearFormData();
                mWebView.clearCache(true);
                mWebView.clearHistory();
                loadUrl(newUrl, cookieParams);
            }
        });
    }

    /**
     * Stops any load in progress before clearing, then posts data again to getUrl(), the current
     * WebView URL or else mUrl.
     */
    public void reload(final byte[] data)
    {
        mActivity.post(new Runnable()
        {
            public void run()
            {
                isLoaded = false;
                mErrorCode = 0;
                mWebView.stopLoading();
                mWebView.clearFormData();
                mWebView.clearCache(true);
                mWebView.clearHistory();
                postUrl(getUrl(), data);
            }
        });
    }

    /**
     * Detaches the clients before destroying, so callbacks no longer reach this frame.
     * WebStorage.deleteAllData wipes stored web data for every origin, not just this page.
     * mWebView becomes null only if destroy succeeds.
     */
    public void release()
    {
        removeAllViews();

        if (mWebView != null)
        {
            isLoaded = false;
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.setDownloadListener(null);
            try
            {
                WebStorage.getInstance().deleteAllData();
                mWebView.destroy();
                mWebView = null;
            }catch (Exception e)
            {
                LogUtils.e(e);
            }
            LogUtils.e("release webview!");
        }

    }

    /**
     * Builds a new client on each call; createLoadedView calls it once.
     */
    public WebChromeClient getWebChromeClient()
    {
        return new MarketWebChromeClient(mActivity);
    }

    /**
     * Builds a new client on each call; createLoadedView calls it once.
     */
    public WebViewClient getWebViewClient()
    {
        return new MarketWebViewClient();
    }

    /**
     * Inserts the header as the WebView's first child at its top-left corner, full width and h
     * pixels tall. The page's setHeaderHeight receives the height in density-independent units,
     * truncated. Example: 100 px at density 1.5 becomes 66.
     */
    public void setHeaderView(View header, int h)
    {
        if (mWebView != null)
        {
            mWebView.addView(header, 0, new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, h, 0, 0));
            h /= getResources().getDisplayMetrics().density;
            invokeJSMethod("setHeaderHeight", h);
        }
    }

    /**
     * Posted through the activity. From API 21 on it also calls the WebView's onResume.
     */
    public void onWebViewLoadCompleted()
    {
        mActivity.post(new Runnable()
        {
            public void run()
            {
                mOfflineView.setVisibility(GONE);
                mLoadingView.setVisibility(GONE);
                mLoadedView.setVisibility(VISIBLE);
                if (mWebView != null && Build.VERSION.SDK_INT >= 21)
                {
                    mWebView.onResume();
                }
            }
        });
    }

    /**
     * Posted through the activity. When a no-content drawable is available, it is set on both the
     * portrait and landscape icons; a null drawable leaves the icons as they were.
     */
    public void onWebViewLoadFailed()
    {
        mActivity.post(new Runnable()
        {
            public void run()
            {
                Drawable drawable = NoContentImgManager.getInstance(mActivity).getNoContentImgDrawable(2, true);
                //设置图形
                if (drawable != null)
                {
                    ImageView imageNoContent = (ImageView) mOfflineView.findViewById(R.id.landscape).findViewById(R.id.img_icon);
                    ImageView imageNoContent2 = (ImageView) mOfflineView.findViewById(R.id.innercontainer).findViewById(R.id.img_icon);
                    if (imageNoContent != null && imageNoContent2 != null)
                    {
                        if (drawable instanceof BitmapDrawable)
                        {
                            float mScale = mActivity.getResources().getDisplayMetrics().density;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageNoContent.getLayoutParams();
                            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) imageNoContent2.getLayoutParams();
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null)
                            {
                                // The icons are sized to a third of the bitmap's size times the
                                // screen density. Example: a 300×240 bitmap at density 2 gives
                                // width 200 and height 160 for both icons.
                                int i = (int) (bitmap.getHeight() * mScale / 3);
                                int j = (int) (bitmap.getWidth() * mScale / 3);
                                layoutParams.height = layoutParams2.height = i;
                                layoutParams.width = layoutParams2.width = j;
                                imageNoContent.setLayoutParams(layoutParams);
                                imageNoContent2.setLayoutParams(layoutParams2);
                            }
                        }
                        imageNoContent.setImageDrawable(drawable);
                        imageNoContent2.setImageDrawable(drawable);
                    }
                }
                mOfflineView.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                mLoadedView.setVisibility(GONE);
            }
        });
    }

    /**
     * Makes the same visibility switch as onWebViewLoadCompleted, but without calling onResume and
     * without touching isLoaded.
     */
    public void showLoadedView()
    {
        mActivity.post(new Runnable()
        {
            public void run()
            {
                mOfflineView.setVisibility(GONE);
                mLoadingView.setVisibility(GONE);
                mLoadedView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Builds a javascript: URL and loads it through this view's own post queue. CharSequence
     * arguments are written between single quotes, Integer and Long arguments as digits, and any
     * other type is logged and skipped. Example: ("f", "a", 2) loads javascript:f('a',2), and no
     * arguments gives javascript:f().
     */
    public void invokeJSMethod(final String methodName, final Object... args)
    {
        if (mWebView != null)
        {
            post(new Runnable()
            {
                public void run()
                {
                    String params = "";
                    if (args != null && args.length > 0)
                    {
                        for (int i = 0; i < args.length; i++)
                        {
                            Object arg = args[i];
                            if (arg instanceof CharSequence)
                            {
                                params += "'" + arg + "'";
                            } else if ((arg instanceof Integer) || ((arg instanceof Long)))
                            {
                                params += arg;
                            } else
                            {
                                LogUtils.e("Unsupport datatype " + arg);
                                continue;
                            }

                            if (i != args.length - 1)
                            {
                                params += ",";
                            }
                        }
                    }

                    if (params.equals("") || params.equals(","))
                    {
                        // isLoaded is cleared here and below, so the next progress report of 50 or
                        // more runs onWebViewLoadCompleted again.
                        isLoaded = false;
                        mWebView.loadUrl(String.format("javascript:%s()", methodName));
                    } else
                    {
                        isLoaded = false;
                        LogUtils.e("loadUrl " + String.format("javascript:%s(%s)", methodName, params));
                        mWebView.loadUrl(String.format("javascript:%s(%s)", methodName, params));
                    }
                }
            });
        }
    }

    /**
     * Overrides only progress handling from the base chrome client; other callbacks keep the
     * inherited behaviour.
     */
    class MarketWebChromeClient extends MarketWebViewLoadingFrame.AnzhiWebChromeClient
    {
        MarketWebChromeClient(MarketBaseActivity activity)
        {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            LogUtils.e("onProgressChanged " + newProgress + ", isLoaded " + isLoaded);
            // The loaded view appears at half progress, not when the page finishes. Example: an
            // error recorded at 30 keeps mErrorCode nonzero, so progress 60 and 100 leave the
            // offline view showing.
            if (newProgress >= 50 && !isLoaded && mErrorCode == 0)
            {
                isLoaded = true;
                onWebViewLoadCompleted();
            }
        }
    }

    class MarketWebViewClient extends WebViewClient
    {
        /**
         * The result of startPage is returned as it is: true stops the WebView from loading the
         * URL itself, and false lets it navigate in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // 链接按论坛的规则打开（帖子、网页或浏览器），不把外站页面载入带 JS 接口的 WebView
            return WebPagePagingActivity.startPage(mActivity, url);
        }

        /**
         * The code is stored before the failure view is posted, so later progress callbacks of 50
         * or more cannot switch back to the loaded view.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            LogUtils.e("errorCode " + errorCode);
            mErrorCode = errorCode;
            onWebViewLoadFailed();
        }
    }
    /**
     * Sets the flag after the superclass call, so inAnimation reads true from then on.
     */
    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        mIsAnimation = true;
    }

    /**
     * Clears the flag once the superclass has handled the end of the animation.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        mIsAnimation = false;
    }
}
