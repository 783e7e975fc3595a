/*
 * Wraps a platform WebView as the host for a game page. initView configures the view, exposes
 * three JavaScript bridge objects, and installs a client that handles navigation, request
 * interception and error reporting and passes them to the hosting activity. initView must run
 * before loadUrl, because it creates the first-packet manager and the main-thread handler that
 * loadUrl uses. When that manager is enabled, the real load waits for it, and
 * shouldInterceptRequest serves its stored responses. destroyWebView nulls the view, after which
 * the null-checked methods do nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.cmgame.activity.BaseH5GameActivity;
import com.cmcm.cmgame.activity.GameJs;
import com.cmcm.cmgame.activity.RewardVideoJs;
import com.cmcm.cmgame.membership.MembershipGameJsForGame;
import com.cmcm.cmgame.utils.FirstPacketManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GameWebView implements X5WebModule {

    private WebView webView;
    private Handler mainHandler;
    private FirstPacketManager packetManager;

    public GameWebView(WebView webView) {
        this.webView = webView;
    }


    @Override
    public View getWebView() {
        return this.webView;
    }

    @Override
    public void initView(BaseH5GameActivity activity) {
        if (webView == null) {
            return;
        }
        // Both the client's interception and loadUrl read this manager, so it must exist before
        // any URL is loaded.
        packetManager = new FirstPacketManager(activity);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new GameWebViewClient(activity));
        // Each bridge object becomes a global under the given name in page scripts, so page code
        // must use exactly these strings to reach the native side.
        webView.addJavascriptInterface(new RewardVideoJs(activity).new RewardVideoJsInterface(), "RewardVideo");
        webView.addJavascriptInterface(new GameJs(activity).new GameJsInterface(), "GameJs");
        webView.addJavascriptInterface(new MembershipGameJsForGame(activity), "GameVipJS");
        initWebSettings(webView);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isX5() {
        return false;
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }
    }

    @Override
    public void loadUrl(String url) {
        // packetManager is only created in initView, so this line fails if loadUrl is called
        // first.
        if (packetManager.isEnabled()) {
            // The real load is deferred until the manager reports it has finished, whatever
            // boolean it passes. The WebView call is posted to mainHandler so it runs on the main
            // thread, whichever thread calls finish.
            packetManager.load(url, new FirstPacketManager.OnLoadFinishCallback() {
                @Override
                public void finish(boolean b) {
                    LaunchTracker.getInstance().record("load_url");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked when the task runs, because destroyWebView may null the
                            // view between the callback and the posted task.
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int i) {

                }
            });
        } else if (webView != null) {
            // Without first-packet loading, the URL loads at once and the launch step is recorded
            // right after.
            webView.loadUrl(url);
            LaunchTracker.getInstance().record("load_url");
        }
    }


    @Override
    public void lowOnResume() {
        try {
            // Looks up the public no-argument onResume on the runtime class and invokes it. Any
            // failure, including a null view after destroy, is caught and only logged.
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            Log.e("TAG", "lowOnResume ", e);
        }
    }

    @Override
    public void lowOnPause() {
        try {
            // Same reflective call for onPause, with the same catch-and-log behaviour.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            Log.e("TAG", "lowOnPause ", e);
        }
    }


    @Override
    public void pauseWebView() {

    }

    @Override
    public void resumeWebview() {
        if (webView != null) {
            // resumeTimers resumes the JavaScript timers of every WebView in the process, not only
            // this one.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void destroyWebView() {
        if (webView != null) {
            // A view with no parent makes the cast-and-remove line throw. The catch only logs it,
            // so stopLoading is skipped and the field stays set.
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.removeAllViews();

                // The remote flag is read on every destroy, with false when it is absent.
                boolean destroy101 = RemoteConfig.getValue("", "destroyas10", false, boolean.class);
                // Android 10 及以上默认不 destroy，除非远程配置开启
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || destroy101) {
                    webView.destroy();
                }
                // Nulling the field turns reload, setVisibility, resumeWebview and androidCallJs
                // into no-ops, and makes the load posted by loadUrl skip itself.
                webView = null;
                GameLog.info("gamesdk_WebViewModule", "destroyWebView finish");
            } catch (Exception e) {
                Log.e("TAG", "destroyWebView ", e);
                GameLog.info("gamesdk_WebViewModule", "destroyWebView exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void androidCallJs(@NonNull String jsMethod) {
        GameLog.info("gamesdk_WebViewModule", "androidCallJs jsMethod: " + jsMethod);
        try {
            if (webView != null) {
                // evaluateJavascript exists from API 19 and is given no result callback here.
                // Older releases hand the same string to loadUrl instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(jsMethod, null);
                } else {
                    webView.loadUrl(jsMethod);
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "androidCallJs ", e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings(WebView webView) {
        android.webkit.WebSettings webSetting = webView.getSettings();
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(true);
        webSetting.setSupportZoom(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+, pages loaded over https may not load http subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSetting.setDefaultTextEncodingName("UTF-8");
        // 设置过程中可能抛出空指针
        try {
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setDatabaseEnabled(true);
            // Puts databases beside the app's files directory. For example, a files directory of
            // /data/user/0/app/files gives /data/user/0/app/databases/.
            String dir = webView.getContext().getFilesDir().getParentFile().getPath() + "/databases/";
            webSetting.setDatabasePath(dir);
        } catch (NullPointerException e) {
            Log.e("TAG", "initWebSettings ", e);
        }
        // File URLs may be opened, but on API 16+ scripts in them cannot read other files or
        // cross-origin content.
        webSetting.setAllowFileAccess(true );
        if (Build.VERSION.SDK_INT >= 16) {
            webSetting.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT > 11) {
            // Hides the on-screen zoom buttons, while the built-in zoom enabled below keeps pinch
            // zoom working.
            webSetting.setDisplayZoomControls(false);
        }
        webSetting.setBuiltInZoomControls(true );
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing checks are turned off on API 26+.
            webSetting.setSafeBrowsingEnabled(false);
        }
    }

    /**
     * Holds the hosting activity. Page-event and error callbacks use it for notifications and the
     * game id.
     */
    class GameWebViewClient extends WebViewClient {


        private BaseH5GameActivity activity;


        GameWebViewClient(BaseH5GameActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.i("gamesdk_WebViewClientN", "shouldOverrideUrlLoading url: " + s);
            if (s.startsWith("weixin://")) {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If startActivity fails, an alert built from the two string resources is
                    // shown, as long as the activity is still alive.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return true;
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle(ResourceIds2.StringIds.cmgame_sdk_pay_title)
                            .setMessage(ResourceIds2.StringIds.cmgame_sdk_membership_failed_no_wx_install)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();

                }
            }
            // Web links load in this same view. Returning true stops the WebView's own handling,
            // and because the final return is also true, links with any other scheme are not
            // loaded at all.
            if (s.startsWith("http") || s.startsWith("https")) {
                Map<String, String> extraHeaders = new HashMap<>();
                if (s.contains("wx.tenpay.com")) {
                    // Requests to that payment host get a Referer header from online config,
                    // falling back to the default given in the call.
                    extraHeaders.put("Referer", OnlineNumUtil.getString("h5pay_url", "https://h5pay.sdk.example"));
                    webView.loadUrl(s, extraHeaders);
                } else {
                    webView.loadUrl(s);
                }
                return true;
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Serves the first-packet manager's stored response when it has one for this URL. A
            // null from the manager falls through to normal network loading.
            if (packetManager != null && packetManager.isEnabled()) {
                WebResourceResponse response = packetManager.getResponse(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                // Unwraps the URL and reuses the string overload so both API levels share one
                // lookup. If that returns null, the request-based default runs.
                WebResourceResponse response = shouldInterceptRequest(webView, request.getUrl().toString());
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(webView, request);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            GameLog.info("gamesdk_WebViewClientN", "onPageStarted");
            super.onPageStarted(webView, url, bitmap);
            // Every page start is reported to the activity with its URL.
            activity.onWebPageStarted(url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            GameLog.info("gamesdk_WebViewClientN", "onReceivedSslError");
            // Cancelling aborts the load over the bad certificate. The error is still reported
            // with the game id afterwards.
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            WebErrorReporter.reportSslError(webView, sslError, activity.getGameId(), false);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            activity.onWebPageFinished(s);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            GameLog.info("gamesdk_WebViewClientN", "onReceivedError");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The error code and description are logged only on API 23+, and API 21 and 22 log
                // just the URL. In every case the activity is notified before the error is
                // reported.
                GameLog.error("gamesdk_WebViewClientN", "onReceivedError request url: " + request.getUrl().toString()
                        + " code: " + error.getErrorCode() + " desc: " + error.getDescription());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GameLog.error("gamesdk_WebViewClientN", "onReceivedError request url: " + request.getUrl().toString());
            }
            activity.onWebReceivedError();
            WebErrorReporter.reportResourceError(request, error, activity.getGameId(), false);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error responses are not shown to the activity; they are only reported with the
            // game id.
            WebErrorReporter.reportHttpError(request, errorResponse, activity.getGameId(), false);
        }
    }
}
