/*
 * Shows one of three child views (loading, content or error) over a web page, switched by the web
 * view's own callbacks. The client from getWebViewClient clears the stored error code when a page
 * starts and records it when an error arrives, which also shows the error view. The client from
 * getWebChromeClient shows the content once progress reaches 50, but only if no error was recorded
 * and the frame is not already marked loaded. Both clients read and write the outer frame's
 * errorCode and loaded fields, and every visibility switch goes through the activity's post2. The
 * static chrome client also shows JavaScript alerts as an activity dialog and sends pages opened
 * in new windows to a separate WebViewWindow activity.
 */
package com.priravan.market.ui.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.WebViewWindow;

import unnamed.FastScrollWebView;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.NoContentImageManager;

/**
 * 这类判定该页面的加载状况然后调用相应的视图。
 * 
 */
public abstract class MarketWebViewLoadingFrame1 extends FrameLayout {
    /**
     * 错误码
     */
    private int errorCode;

    /**
     * Each visibility switch sets all three views at once, so exactly one of them is left visible.
     */
    private View contentView;
    private View errorView;
    private View loadingView;

    private MarketBaseActivity activity;

    private FastScrollWebView fastScrollWebView;
    private OnScrollListener scrollListener;
    private OnReloadListener reloadListener;

    /**
     * 该view是否已经加载了内容
     */
    private boolean loaded = false;

    public WebView getWebView() {
        return fastScrollWebView.getWebView();
    }

    public FastScrollWebView getFastScrollWebView() {
        return fastScrollWebView;
    }

    /**
     * The interface is registered under the name it reports itself; a null argument is ignored and
     * nothing is added.
     */
    public void setJavaScriptInterface(AnzhiJavaScriptInterface javaScriptInterface) {
        if (javaScriptInterface != null) {
            fastScrollWebView.getWebView().addJavascriptInterface(javaScriptInterface, javaScriptInterface.getJavaScriptInterfaceName());
        }
    }

    /**
     * This replaces all four padding values, so left, top and right padding become 0.
     */
    public void setBottomPadding(int bottomPadding) {
        setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Setting this back to false lets the next progress report of 50 or more show the content view
     * again.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    protected MarketWebViewLoadingFrame1(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Each call builds a new client, bound to this frame's activity and to its loaded and
     * errorCode state.
     */
    public WebChromeClient getWebChromeClient() {
        return new ProgressWebChromeClient(activity);
    }

    public WebViewClient getWebViewClient() {
        return new ErrorWebViewClient();
    }

    class ProgressWebChromeClient extends AnzhiWebChromeClient {

        ProgressWebChromeClient(MarketBaseActivity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e("onProgressChanged " + newProgress + ", isLoaded " + loaded);
            // Worked example after a page start that clears errorCode: progress 30 does nothing;
            // progress 60 sets loaded and shows content; progress 90 is skipped because loaded is
            // already true. Any nonzero error code blocks the switch until the next page start
            // resets it.
            if (newProgress >= 50 && !loaded && errorCode == 0) {
                loaded = true;
                showContent();
            }
        }
    }

    /**
     * Static, so it holds no reference to a frame and can serve other web views; it needs only the
     * activity for dialogs and for starting activities.
     */
    public static class AnzhiWebChromeClient extends WebChromeClient {

        MarketBaseActivity activity;

        public AnzhiWebChromeClient(MarketBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.e(this + " onJsAlert() message=" + message);
            // A dialog is shown only for a non-empty message while the activity is not finishing.
            // The result is cancelled in every case, and returning true tells the WebView the
            // alert was handled, so it shows no dialog of its own.
            if (!StringUtils.isEmpty((CharSequence) message) && activity != null && !activity.isFinishing()) {
                Bundle bundle = new Bundle();
                bundle.putString("MSG", message);
                activity.showDialogSafe(17, bundle);
            }
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.e(this + ",onJsConfirm() message=" + message);
            // Confirm and prompt dialogs are only logged and then get the default WebChromeClient
            // handling.
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.e(this + ",onJsPrompt() message=" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.e(this + ",onCreateWindow() isDialog " + isDialog + ", isUserGesture " + isUserGesture
                    + ", resultMsg " + resultMsg);
            // createWindow通知主程序创建一个新的窗口，在Android.
            // WebView中，必须将生成的窗口放到WebView容器中，并显示给用户。使用WebView.WebViewTransport对象传递新的WebView给主程序。
            WebView newWebView = new WebView(view.getContext());
            // The new WebView gets JavaScript, DOM storage, multiple windows and wide-viewport
            // settings. It is never attached to a layout, because its client hands any URL it is
            // asked to load to another activity.
            WebSettings settings = newWebView.getSettings();
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(false);
            // 支持通过JS打开新窗口
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // 打开DOM存储提供JS调用
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true);
            // The first URL the popup tries to load is intercepted and opened in WebViewWindow.
            // When the activity is a WebPageBaseActivity, that activity's extra headers are passed
            // along. Returning true stops the hidden WebView from loading the page itself.
            // FLAG_ACTIVITY_NEW_TASK is set on the intent.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    Logger.e(this + ",onCreateWindow() inner shouldOverrideUrlLoading url " + url);
                    Intent intent = new Intent(activity, WebViewWindow.class);
                    intent.putExtra("EXTRA_URL", url);
                    if (activity instanceof WebPageBaseActivity) {
                        WebPageBaseActivity webPageBaseActivity = (WebPageBaseActivity) activity;
                        intent.putExtra("EXTRA_HEADERS", webPageBaseActivity.getExtraHeaders());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return true;
                }
            });
            // The message's obj must be the WebViewTransport supplied by WebView. sendToTarget
            // delivers the new view back to it, and returning true reports that a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Logger.e(this + ",onCloseWindow() url "+window.getUrl());
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
            Logger.e(this + ",onJsBeforeUnload() url " + url + ", message " + message + ", result " + result);
            // Returning false leaves the beforeunload dialog to the WebView's default handling.
            return false;
        }
    }

    class ErrorWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the code at every page start keeps an error from an earlier page from
            // blocking the content view on the next one.
            MarketWebViewLoadingFrame1.this.errorCode = 0;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e("errorCode " + errorCode);
            // The error code is cleared when the next page load starts, so a later successful
            // load lets onProgressChanged switch back to content.
            MarketWebViewLoadingFrame1.this.errorCode = errorCode;
            showError();
        }
    }

    public void showContent() {
        // The visibility change is handed to the activity's post2 rather than being applied inside
        // the WebView callback.
        activity.post2(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                contentView.setVisibility(VISIBLE);
            }
        });
    }

    public void showError() {
        activity.post2(new Runnable() {
            @Override
            public void run() {

                float ds = 1.0f;

                // 加载错误图片
                Drawable drawable = NoContentImageManager.getInstance(activity).getNoContentImgDrawable(2, true);

                if (drawable != null) {
                    // Each ImageView is found by first looking up its container id and then the
                    // shared error_img id inside it. If either lookup returns null, no image is
                    // set, but the error view is still shown.
                    ImageView errorImg1 = (ImageView) errorView.findViewById(R.id.error_img_1).findViewById(R.id.error_img);
                    ImageView errorImg2 = (ImageView) errorView.findViewById(R.id.error_img_2).findViewById(R.id.error_img);

                    if (errorImg1 != null && errorImg2 != null) {
                        if (drawable instanceof BitmapDrawable) {
                            ds = activity.getResources().getDisplayMetrics().density;
                            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) errorImg1.getLayoutParams();
                            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) errorImg2.getLayoutParams();
                            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                            Bitmap bmp = bmpDrawable.getBitmap();
                            if (bmp != null) {
                                // The image size is the bitmap's pixel size times the screen
                                // density, divided by 3. For example, a 300x150 bitmap at density
                                // 2.0 gives width 200 and height 100, applied to both images.
                                // Drawables that are not bitmaps keep their existing layout
                                // params.
                                int h = (int) ((bmp.getHeight() * ds) / 3.0f);
                                int w = (int) ((ds * bmp.getWidth()) / 3.0f);
                                layoutParams1.height = h;
                                layoutParams2.height = h;
                                layoutParams1.width = w;
                                layoutParams2.width = w;
                                errorImg1.setLayoutParams(layoutParams1);
                                errorImg2.setLayoutParams(layoutParams2);
                            }

                        }

                        errorImg1.setImageDrawable(drawable);
                        errorImg2.setImageDrawable(drawable);

                    }
                }
                errorView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                contentView.setVisibility(GONE);
            }
        });
    }

    /**
     * Both listener interfaces declare no methods; their setters only store the reference.
     */
    public interface OnScrollListener {

    }

    public interface OnReloadListener {

    }

    /**
     * Defaults that subclasses can override: zero margins and padding, no view under the web view,
     * and LOAD_NO_CACHE as the cache mode.
     */
    public int getLoadedViewBottomMargin() {
        return 0;
    }

    public int getLoadingViewPaddingBottom() {
        return 0;
    }

    public int getOfflineViewPaddingBottom() {
        return 0;
    }

    protected View getViewUnderWebView() {
        return null;
    }

    public int getWebViewCacheMode() {
        return WebSettings.LOAD_NO_CACHE;
    }

}
