/*
 * Hosts a web page as a tab, either in a built-in touch-intercepting loading frame or in a frame
 * obtained by reflection from the H5 plug-in, chosen by bit 2 of the show flag. getLoadedView must
 * run before loadData or loadUrl: it builds the container, the script interface and the frame, and
 * loading then goes through whichever frame is active. Download, install and share events are
 * posted to the UI thread and passed to the page's scripts only while the frame exists and the
 * script interface has registered for them. destroy frees the web view and clears mWebFrame, after
 * which loads, script calls and forwarded events do nothing.
 */
package com.priravan.market.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.IScrollFlingAndIdleListener;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.HomeGroup;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.WebPageBaseActivity;

import java.lang.reflect.Method;

import com.priravan.market.control.ShareManager;

/**
 * A web page shown as a tab of a page group (dynamic web and H5 tabs). The page lives in a built-in
 * web frame, or, for an H5 tab (show flag bit 2) while the H5 plug-in is loaded, in the frame the
 * plug-in gives, which is reached by reflection. Download and install events of apps the page
 * watches are passed to its scripts.
 */
public class CustomWebViewPage implements PreferenceManager.OnActivityResultListener, AppManager.PackageObserver,
        DownloadManager.DownloadObserver, MarketWebViewLoadingFrame.ReloadListener,
        ShareManager.IShareContentCallBack, ShareManager.IShareResultListener {

    /**
     * Name under which the plug-in manager finds the H5 plug-in; all three plug-in calls in
     * getLoadedView use it.
     */
    private static final String H5_PLUGIN = "com.priravan.plugin.h5web";

    private final MarketBaseActivity mActivity;
    private final PageGroup mGroup;
    /**
     * Set only when the tab's launch info is a LaunchWebInfo with flag 65552; otherwise it stays
     * null and mShowFlag and mWebType stay 0, so isH5Plugin is false.
     */
    private LaunchWebInfo mWebInfo;
    private int mShowFlag;
    private int mWebType;
    /** The built-in MarketWebViewLoadingFrame.TouchInterceptWebFrame, or the plug-in's frame. */
    private Object mWebFrame;
    /**
     * Built once by getLoadedView and returned again on later calls.
     */
    private TouchInterceptLayout mContainer;
    /**
     * Shared by both kinds of frame; its registrations decide which downloads and installs reach
     * the page.
     */
    private AnzhiJavaScriptInterface mJsInterface;
    /**
     * Made by loadData; onReloadUrl resets and shows it again.
     */
    private LoadingFrame mLoader;
    private final ShareManager mShareController;
    /**
     * Volatile because it is written by web client callbacks and by the background task in
     * onPageProgress, and read through getErrorCode. 0 means no error; only negative web errors
     * are stored.
     */
    private volatile int mErrorCode = 0;
    private String mSid;
    /**
     * True from getLoadedView until the first onPageFinished, which then lets network images load.
     */
    private boolean mLoadImagePending = false;
    /**
     * Title from the chrome client; the share text and address come from the page's script.
     */
    private String mPageTitle;
    private String mShareText;
    private String mShareUrl;

    public CustomWebViewPage(MarketBaseActivity activity, PageGroup group, TabInfo.DynamicTabInfo info) {
        mActivity = activity;
        mGroup = group;
        LaunchBaseInfo launchInfo = info == null ? null : info.getLaunchBaseInfo();
        if (launchInfo instanceof LaunchWebInfo && launchInfo.getFlag() == 65552) {
            mWebInfo = (LaunchWebInfo) launchInfo;
            mWebType = mWebInfo.getType();
            mShowFlag = mWebInfo.getShowFlag();
        }
        // One share manager per page; it serves this page's share callbacks and receives activity
        // results.
        mShareController = new ShareManager(activity);
    }

    /** The address of the page; each tab gives its own. */
    public String getUrl() {
        // With this empty address, loadUrl returns before it reaches the frame.
        return "";
    }

    /** Data to post instead of a plain GET, or null. */
    public byte[] getPostData() {
        // Null selects the GET path, which adds the skin query parameters.
        return null;
    }

    /** Called off the UI thread once the page has loaded. */
    public void onLoadComplete(String url) {
    }

    public LaunchWebInfo getWebInfo() {
        return mWebInfo;
    }

    /** Whether the page lives in the frame of the H5 plug-in. */
    public boolean isH5Plugin() {
        // For example, show flag 6 gives 6 & 2 = 2, the plug-in frame; flag 5 gives 0, the
        // built-in frame.
        return (mShowFlag & 2) == 2;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The session the page was loaded with. */
    public String getSid() {
        return mSid;
    }

    public View getLoadedView() {
        // Later calls return the same container, so the frame is made once.
        if (mContainer != null) {
            return mContainer;
        }
        mContainer = new TouchInterceptLayout(mActivity);
        // Made before the frame because the plug-in frame receives it as an argument.
        mJsInterface = createJavaScriptInterface();
        if (isH5Plugin()) {
            MarketPluginManager plugins = MarketPluginManager.getInstance(mActivity);
            // The plug-in receives the activity and its handler before it is asked for a frame.
            plugins.invoke(H5_PLUGIN, "setActivity", new Class[] {Activity.class}, new Object[] {mActivity});
            plugins.invoke(H5_PLUGIN, "setHandler", new Class[] {Handler.class}, new Object[] {mActivity.getHandler()});
            mWebFrame = plugins.invoke(H5_PLUGIN, "getWebLoadingFrame",
                    new Class[] {Activity.class, Object.class, Object.class, int.class, int.class, int.class, int.class},
                    new Object[] {mActivity, this, mJsInterface, mActivity.getThemeDimenPixelSize(2131165823),
                            getLoadingPadding(), getOfflinePadding(), mWebType});
            if (mWebFrame == null) {
                // no plug-in: the built-in frame is used, now and for later pages of this tab
                mShowFlag ^= 2;
                // The XOR can only clear the bit here, because isH5Plugin was true: flag 6 becomes
                // 4. Writing it back into the launch info keeps the two in step.
                mWebInfo.setShowFlag(mShowFlag);
            }
        }
        // Reached for built-in pages and after a failed plug-in lookup.
        if (mWebFrame == null) {
            mWebFrame = createWebFrame();
        }

        // After the fallback isH5Plugin is false, so this reads the web view of the built-in
        // frame.
        WebView webView = getWebView();
        webView.getSettings().setLoadsImagesAutomatically(true);
        // network images wait for the first page to finish
        webView.getSettings().setBlockNetworkImage(true);
        // Read by onPageFinished, which lifts the image block only once.
        mLoadImagePending = true;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A plug-in frame gets its reload listener and its view through reflection; the built-in
        // frame is wired directly and also receives the script interface.
        if (isH5Plugin()) {
            callFrame("setOnReloadListener", new Class[] {Object.class}, this);
            mContainer.addView((View) callFrame("getMarketWebViewLoadingFrame", null), params);
        } else {
            MarketWebViewLoadingFrame frame = (MarketWebViewLoadingFrame) mWebFrame;
            frame.setOnReloadListener(this);
            frame.setJavaScriptInterface(mJsInterface);
            mContainer.addView(frame, params);
        }
        return mContainer;
    }

    /** Loads the page; the session is taken at the moment of loading. */
    public void loadData() {
        // The loader's loaded-view hook only starts loading: it reads the session at that moment,
        // loads getUrl and gives no view of its own.
        mLoader = new LoadingFrame(mActivity) {
            @Override
            public View createLoadedView() {
                mSid = DataPref.getInstance(mActivity).getSID();
                loadUrl(getUrl());
                return null;
            }

            @Override
            public boolean load(View view) {
                return true;
            }
        };
        mLoader.show();
    }

    /** Loads url, or this page's own address when url is empty, under the given session. */
    public void loadUrl(String url, String sid) {
        // The session is stored first because the plug-in path passes mSid with the address.
        mSid = sid;
        loadUrl(TextUtils.isEmpty(url) ? getUrl() : url);
    }

    private void loadUrl(String url) {
        // Nothing happens before getLoadedView, after destroy, or when the address is empty.
        if (mWebFrame == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (isH5Plugin()) {
            // The plug-in frame gets the address and session without the skin parameters.
            callFrame("loadUrl", new Class[] {String.class, String.class}, url, mSid);
            return;
        }
        MarketWebViewLoadingFrame frame = (MarketWebViewLoadingFrame) mWebFrame;
        // Clears the loaded mark so that onPageProgress reports this load at 70 % again.
        frame.setLoaded(false);
        byte[] data = getPostData();
        if (data != null) {
            // Posted data is sent to the address unchanged.
            frame.postUrl(url, data);
        } else {
            StringBuilder sb = new StringBuilder(url);
            sb.append(url.indexOf('?') > 0 ? "&" : "?");
            sb.append("skinvc=").append(6200).append("&skinpkg=")
                    .append(AppManager.getInstance(mActivity).getSkinPackage()).append("&azfrom=anzhi");
            frame.loadUrl(sb.toString());
        }
    }

    @Override
    public void onReloadUrl() {
        // Cleared so that the next load's progress can show the page again.
        mErrorCode = 0;
        if (mLoader != null) {
            // Does nothing until loadData has made the loader.
            mLoader.reset();
            mLoader.show();
        }
    }

    public WebView getWebView() {
        if (mWebFrame == null) {
            return null;
        }
        if (isH5Plugin()) {
            // Null when the plug-in frame has no such method or the call fails.
            return (WebView) callFrame("getWebView", null);
        }
        return ((MarketWebViewLoadingFrame) mWebFrame).getWebView();
    }

    public void setTouchInterceptionViewGroup(ViewGroup group) {
        // The built-in frame is cast to TouchInterceptWebFrame, the type createWebFrame returns.
        if (isH5Plugin()) {
            callFrame("setTouchInterceptionViewGroup", new Class[] {ViewGroup.class}, group);
        } else if (mWebFrame != null) {
            ((MarketWebViewLoadingFrame.TouchInterceptWebFrame) mWebFrame).setTouchInterceptionViewGroup(group);
        }
    }

    /**
     * The plug-in's scroll view receives the listener as a plain object by reflection; the
     * built-in one needs an adapter that passes fling and idle events through.
     */
    public void setScrollFlingAndIdleListener(final IScrollFlingAndIdleListener listener) {
        if (isH5Plugin()) {
            Object webView = callFrame("getFastScrollWebView", null);
            if (webView != null) {
                invoke(webView, "setScrollFlingAndIdleListener", new Class[] {Object.class}, listener);
            }
        } else if (mWebFrame != null) {
            ((MarketWebViewLoadingFrame) mWebFrame).getFastScrollWebView().setScrollFlingAndIdleListener(
                    new unnamed.ScrollListener() {
                        @Override
                        public void onScrollFling() {
                            listener.onScrollFling();
                        }

                        @Override
                        public void onScrollIdle() {
                            listener.onScrollIdle();
                        }
                    });
        }
    }

    /** Calls a function of the page's scripts. */
    public void invokeJSMethod(String method, Object... values) {
        if (mWebFrame == null) {
            return;
        }
        if (isH5Plugin()) {
            // The values go to the plug-in as a single Object[] argument.
            callFrame("invokeJSMethod", new Class[] {String.class, Object[].class}, method, values);
        } else {
            ((MarketWebViewLoadingFrame) mWebFrame).callJavaScript(method, values);
        }
    }

    /** Tells the page how sharing ended. */
    public void loadJsShareResult(int shareResult, int shareCode) {
        // For example, result 1 with code 2 sends {"appType":2,"resultType":1}.
        invokeJSMethod("onSharedResult", "{\"appType\":" + shareCode + ",\"resultType\":" + shareResult + "}");
    }

    public void registerObserver() {
        // Registers with the download manager, the app manager and the activity;
        // unRegisterObserver undoes all three and should be paired with this.
        DownloadManager.getInstance(mActivity).registerDownloadObserver(this);
        AppManager.getInstance(mActivity).registerPackageObserver(this);
        mActivity.registerOnActivityResultObserver(this);
    }

    public void unRegisterObserver() {
        DownloadManager.getInstance(mActivity).unregisterDownloadObserver(this);
        AppManager.getInstance(mActivity).unregisterPackageObserver(this);
        mActivity.unregisterOnActivityResultObserver(this);
    }

    /** Takes the page out of its tab and frees its web view. */
    public void destroy() {
        if (mWebFrame == null) {
            return;
        }
        // Read before the frame is removed, since getWebView needs mWebFrame.
        WebView webView = getWebView();
        if (isH5Plugin()) {
            mContainer.removeView((View) callFrame("getMarketWebViewLoadingFrame", null));
        } else {
            mContainer.removeView((View) mWebFrame);
        }
        if (webView != null) {
            // Clients and the download listener are detached before destroy so no callback reaches
            // this page afterwards.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.setDownloadListener(null);
            webView.removeAllViews();
            webView.destroy();
        }
        // Leaves the container in place; later calls return early on the null frame.
        mWebFrame = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the share manager.
        mShareController.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    // ---- sharing ----

    @Override
    public String getShareTitle(int to) {
        return mPageTitle;
    }

    @Override
    public String getShareText(int to) {
        switch (to) {
            case 1:
                return mShareText + mShareUrl;
            case 2:
            case 3:
            case 4:
            case 6:
                return mShareText;
            default:
                return null;
        }
    }

    @Override
    public void onShareResult(int shareWhich, int from) {
        // Only results 1 to 3 reach the page.
        if (shareWhich >= 1 && shareWhich <= 3) {
            loadJsShareResult(shareWhich, from);
        }
    }

    // ---- downloads and installs watched by the page ----

    private boolean watches(long id) {
        // A download counts only while the frame exists and the page's script has registered for
        // that id.
        return mWebFrame != null && mJsInterface != null && mJsInterface.hasRegisterDownloadObsever(id);
    }

    private void callOnUi(final long id, final String method, final Object... values) {
        // The check runs on the UI thread when the task runs, so a destroy between post and run
        // suppresses the call.
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (watches(id)) {
                    invokeJSMethod(method, values);
                }
            }
        });
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        // The page receives only the id of the new download.
        callOnUi(info.getAid(), "onDownloadCreated", info.getAid());
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        // Each id is checked and posted separately, so the page gets one call per watched
        // download.
        for (long aid : aids) {
            callOnUi(aid, "onDownloadDeleted", aid);
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long bytesReceived, long bytesTotal) {
        // Progress is forwarded only when the script interface asks for it, checked before
        // posting.
        if (mJsInterface != null && mJsInterface.isShowProgess()) {
            callOnUi(aid, "onDownloadProgressed", aid, bytesReceived, bytesTotal);
        }
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int oldState, int newState) {
        for (long aid : aids) {
            // Only the new state is sent; the old state is dropped.
            callOnUi(aid, "onDownloadStateChanged", aid, newState);
        }
    }

    @Override
    public void onPackageAdded(final PackageInfo info, boolean replacing) {
        // Installs are matched by package name through the install registrations, on the UI
        // thread.
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                if (mWebFrame != null && mJsInterface != null
                        && mJsInterface.hasRegisterInstallObserver(info.packageName)) {
                    invokeJSMethod("onInstalled", info.packageName);
                }
            }
        });
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
    }

    // ---- frame ----

    private int getLoadingPadding() {
        // Padding appears only inside a HomeGroup: 210 dp under the loading view and 150 dp under
        // the offline view; both frame kinds use these values.
        return mGroup instanceof HomeGroup ? mActivity.dip2px(210) : 0;
    }

    private int getOfflinePadding() {
        return mGroup instanceof HomeGroup ? mActivity.dip2px(150) : 0;
    }

    private AnzhiJavaScriptInterface createJavaScriptInterface() {
        return new AnzhiJavaScriptInterface(mActivity) {
            @Override
            public void setShareParaAndShowDialog(String type, String imageUrl, String text, String shareUrl,
                    String thumbUrl) {
                // Kept for getShareText; the share manager also receives the current page title.
                mShareText = text;
                mShareUrl = shareUrl;
                mShareController.setShareParams(mPageTitle, imageUrl, text, shareUrl, thumbUrl,
                        CustomWebViewPage.this, CustomWebViewPage.this);
                mShareController.getSharedExtraList();
            }

            @Override
            public void setFastScrollBtnEnable(boolean enable) {
                // Only the built-in frame's fast-scroll bar is reachable here.
                if (!isH5Plugin() && mWebFrame != null) {
                    ((MarketWebViewLoadingFrame) mWebFrame).getFastScrollWebView().setFastScrollBarEnable(enable);
                }
            }

            /** The page tells whether it handles the touches itself (states 0 and 2). */
            @JavascriptInterface
            public void handledTouchEvent(int state, int x, int y) {
                // Ignored while no container exists.
                if (mContainer != null) {
                    mContainer.setTouchState(state);
                }
            }
        };
    }

    private MarketWebViewLoadingFrame.TouchInterceptWebFrame createWebFrame() {
        return new MarketWebViewLoadingFrame.TouchInterceptWebFrame(mActivity) {
            @Override
            public WebViewClient getWebViewClient() {
                // A new client per call, each with its own error mark.
                return new PageWebViewClient();
            }

            @Override
            public WebChromeClient getWebChromeClient() {
                return new MarketWebViewLoadingFrame.AnzhiWebChromeClient(mActivity) {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // The title becomes the share title.
                        mPageTitle = title;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        onPageProgress(view, newProgress);
                    }
                };
            }

            @Override
            public int getWebViewCacheMode() {
                // Standard caching: cached content is used when the cache headers allow.
                return WebSettings.LOAD_DEFAULT;
            }

            @Override
            public DownloadListener createDownloadListener(WebView webView) {
                // Downloads started by the page go through the web page download listener.
                return new WebPageBaseActivity.WebDownloadListener(mActivity.getApplicationContext(), webView);
            }

            @Override
            public int getLoadedViewBottomMargin() {
                return mActivity.getThemeDimenPixelSize(2131165823);
            }

            @Override
            public int getLoadingViewPaddingBottom() {
                return getLoadingPadding();
            }

            @Override
            public int getOfflineViewPaddingBottom() {
                return getOfflinePadding();
            }

            @Override
            public boolean canFastScroll() {
                return true;
            }
        };
    }

    /** At 70 % the page counts as loaded: it is shown and its load is reported. */
    private void onPageProgress(WebView view, int newProgress) {
        // Only the built-in frame's chrome client calls this, so the cast holds.
        MarketWebViewLoadingFrame frame = (MarketWebViewLoadingFrame) mWebFrame;
        // Progress 65 returns; the first value of 70 or more goes on; later values return because
        // the frame is already marked loaded.
        if (newProgress < 70 || frame == null || frame.isLoaded()) {
            return;
        }
        frame.setLoaded(true);
        // With an error or the network disabled, the frame stays marked loaded but the web view is
        // not shown.
        if (mErrorCode == 0 && !MarketApplication.isNetworkDisabled()) {
            frame.showWebView();
            final String url = view.getUrl();
            // onLoadComplete runs on a background task; the error code is cleared after it.
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    onLoadComplete(url);
                    mErrorCode = 0;
                }
            });
        }
    }

    private class PageWebViewClient extends WebViewClient {
        /**
         * Once set it stays set, so onPageStarted no longer clears errors for any later page of
         * this client.
         */
        private boolean mPageErrored = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!mPageErrored) {
                mErrorCode = 0;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Images were blocked in getLoadedView; the first finished page unblocks them.
            if (mLoadImagePending) {
                view.getSettings().setBlockNetworkImage(false);
                mLoadImagePending = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Positive codes only set the error mark; the stored code stays as it was.
            if (errorCode < 0) {
                mErrorCode = errorCode;
            }
            mPageErrored = true;
            LogUtils.e("errorCode " + errorCode + " onReceivedError " + description + "," + failingUrl);
            // The error view belongs to the built-in frame.
            if (mWebFrame != null) {
                ((MarketWebViewLoadingFrame) mWebFrame).showErrorView();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // pages with an invalid certificate are not loaded
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https stay in the web view; other schemes go to an ACTION_VIEW activity in
            // a new task, and a failed start is logged. True is returned in every case.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mActivity.startActivity(intent);
            } catch (Throwable t) {
                LogUtils.e(t);
            }
            return true;
        }
    }

    private Object callFrame(String method, Class<?>[] types, Object... args) {
        return invoke(mWebFrame, method, types, args);
    }

    /** Calls a public method of a plug-in object; null when the object lacks it. */
    private static Object invoke(Object target, String method, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            // With null types, a method without parameters is looked up and the arguments are
            // ignored.
            Method m = target.getClass().getMethod(method, types == null ? new Class[0] : types);
            return m.invoke(target, types == null ? new Object[0] : args);
        } catch (Throwable t) {
            LogUtils.e(t);
            return null;
        }
    }

    /**
     * The container of the page. While the page handles touches itself (it reports state 0 or 2)
     * the pager leaves the touches to it; one second after the last report the pager takes them
     * again.
     */
    public static class TouchInterceptLayout extends RelativeLayout implements MarketViewPager.TouchInterceptor {
        /**
         * 1 lets the pager take touches; 0 and 2 leave them to the page.
         */
        private int mTouchState = 1;

        private final Runnable mReset = new Runnable() {
            @Override
            public void run() {
                mTouchState = 1;
            }
        };

        public TouchInterceptLayout(MarketBaseActivity context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            return mTouchState == 0 || mTouchState == 2;
        }

        void setTouchState(int state) {
            mTouchState = state;
            // Each report restarts the one-second wait: state 2 at 0 s and state 0 at 0.5 s reset
            // at 1.5 s.
            removeCallbacks(mReset);
            // State 1 takes effect at once, with no timer left pending.
            if (state != 1) {
                postDelayed(mReset, 1000L);
            }
        }
    }
}
