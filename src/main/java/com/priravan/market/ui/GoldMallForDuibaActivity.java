/*
 * Shows a web-based points mall in a WebView. The page address comes either from the launching
 * intent's "url" extra, read in createActionBar, or from a ScoreMarketLoginTask request that
 * createContentView3 runs through a StatefulFrameLayout when that extra is empty. A static stack
 * holds the live instances, with the root at the bottom. Marker words in followed links
 * ("dbnewopen", "dbback", "dbbackroot", "dbbackrootrefresh") open a new instance, close one, or
 * unwind to the root, and reload flags set on other instances are acted on in their onResume. A
 * JavaScript bridge named "duiba_app" lets the page copy a code or refresh the user's points.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.net.protocol.tms.UserWealthProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import unnamed.ActionBar;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import unnamed.AppSessionState;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.StatsReporter;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;
import unnamed.TmsProtocol;
import unnamed.ScoreMarketLoginTask;
import unnamed.UserWealth;
import unnamed.DeviceUtils;
import unnamed.Logger;

public class GoldMallForDuibaActivity extends ActionBarActivity implements ActivityHelper.LoginCloseListener, AppPrefs.PrefChangeListener {
    protected LinearLayout webLayout;
    protected String url;
    protected WebView webView;
    /**
     * Set on the root instance by a "dbbackrootrefresh" link; the next onResume reloads url from
     * scratch and clears the flag.
     */
    protected Boolean needReloadUrl = false;
    /**
     * Set by markOthersForReload; the next onResume calls webView.reload() and clears the flag.
     */
    protected Boolean needReload = false;
    private StatefulFrameLayout pageView;
    private int amount;
    /**
     * Used both as the request code when starting a child instance and as the result code a child
     * returns for "dbbackrefresh", which is why onActivityResult tests resultCode against 100.
     */
    private int requestCode = 100;
    private int duibaType = 1; //1：兑吧积分兑换，2: 数字盒子，3:彩票
    /**
     * When false, titles reported by the page in onReceivedTitle replace the title bar text.
     */
    private boolean nativeTitle = true; //使用native title bar
    private String lotteryId = "";
    private boolean closeOthers = false;
    private NavigationTitleBar titleBar;
    /**
     * Static, so it is built once from the first WebView's default agent plus the suffix, and
     * every later instance reuses it.
     */
    private static String userAgent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        duibaType = getIntent().getIntExtra("EXTRA_DUIBA_TYPE", 1);
        lotteryId = getIntent().getStringExtra("EXTRA_DUIBA_LOTTERY");
        setParams(new Object[]{duibaType, lotteryId});
        // The stack is static and shared by every instance, so it is created only by the first
        // one.
        if (instanceStack == null)
            instanceStack = new Stack<GoldMallForDuibaActivity>();
        closeOthers = getIntent().getBooleanExtra("EXTRA_CLOSE_OTHERS", false);

            // Pops and finishes every existing instance before this one is pushed, so this
            // instance becomes the only entry and the root.
            if(closeOthers)
            {
                finishAll();
            }
        instanceStack.push(this);

            super.onCreate(savedInstanceState);

        StatusBarHelper.prepare(this);
        ActivityHelper.getInstance(this).register();
        ActivityHelper.getInstance(this).setLoginCloseListener(this);
        AppPrefs.getInstance(this).addListener(this);

    }

    @Override
    public View createContentView3() {

        // An empty url means the address must first be fetched from the server; otherwise the
        // WebView is built straight away.
        String url_try = url;
        if (StringUtils.isEmpty(url_try)) {
            pageView = new StatefulFrameLayout(this) {
                @Override
                public boolean loadContent(View result) {
                    // fetchUrl sets url as a side effect, and shouldShowContent then reports the
                    // page ready once url is non-empty.
                    return fetchUrl();
                }

                @Override
                public View createContentView() {
                    return buildWebView();
                }


                @Override
                public boolean shouldShowContent() {
                    return !StringUtils.isEmpty(url);
                }

                @Override
                public int getPageID() {
                    return 262144;
                }


            };
            pageView.load();
            return pageView;
        } else {
            return buildWebView();
        }
    }


    @Override
    public ActionBar createActionBar() {
        url = getIntent().getStringExtra("url");
        titleBar = new NavigationTitleBar(this);
        // No url extra means this is the mall's entry page: duibaType picks the stats path and
        // title. Types 1 and 2 keep the native title, while the other types let the page set it.
        if (StringUtils.isEmpty(url)) {
            nativeTitle = true;
            if (duibaType == 1) {
                StatsReporter.addPath(53542912L);
                titleBar.setTitle(getThemeString(2131559367));
                OnlineAnalysisManager.reportPersonMore(this, 5);
            } else if (duibaType == 2) {
                StatsReporter.addPath(53608448L);
                titleBar.setTitle(getThemeString(2131558936));
            }
            else {
                if (duibaType == 3)
                    StatsReporter.addPath(53673984L);
                else
                    StatsReporter.addPath(53936128L);

                titleBar.setTitle(getThemeString(2131559090));
                nativeTitle = false;

            }
            // Items -4 and -1 are shown only on the entry page and hidden for pages opened with a
            // url.
            titleBar.setItemVisibility(-4, View.VISIBLE);
            titleBar.setItemVisibility(-1, View.VISIBLE);
        } else {
            nativeTitle = false;
            titleBar.setItemVisibility(-4, View.GONE);
            titleBar.setItemVisibility(-1, View.GONE);
        }

        titleBar.setOnNavigationListener(new NavigationTitleBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                exitToParent();
            }
        });

        return titleBar;

    }


    /**
     * Returns true only when the request answers 200 and the first output value is a non-empty
     * url. In every other case it returns false.
     */
    private boolean fetchUrl() {
        if (AppPrefs.getInstance(this).isFetchDisabled()) {
            return false;
        }
        int result;
        TmsProtocol protocol = new ScoreMarketLoginTask(this);
        List<Object> outVals = new ArrayList<Object>(2);
        protocol.setPath(StatsReporter.getPath());
        // Types 3 and 4 also send lotteryId; the other types send only the type.
        if (duibaType == 3 || duibaType == 4) {

            result = protocol.setInput(duibaType, lotteryId).setOutput(outVals).request();
        } else {
            result = protocol.setInput(duibaType).setOutput(outVals).request();
        }
        if (200 == result) {
            // The first output value is the page address and the second is an Integer amount;
            // either may be missing.
            if (outVals.size() > 0)
                url = (String) outVals.get(0);
            if (outVals.size() > 1) {
                amount = (Integer) outVals.get(1);
            }
            if (!StringUtils.isEmpty(url)) {
                return true;
            }
        } else if (51403 == result) {
            AppPrefs.getInstance(this).setPointExchangeOpen(false);
            AccountPersonalActivity.needRefreshOnResume = true;
            Intent intent = new Intent(this, PointRedeemActivity.class);
            switch (duibaType) {
                case 2: {
                    intent = new Intent(this, NumBoxActivity.class);
                    break;
                }
                case 3: {
                    intent = new Intent(this, LotteryActivity.class);
                    break;
                }
            }
            startActivity(intent);
            finish();
        }
        return false;
    }


    /**
     * Builds the WebView, attaches the "duiba_app" bridge, the user agent and the clients, then
     * starts loading url, so url must be set before this runs.
     */
    private View buildWebView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webLayout = new LinearLayout(this);
        webLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webLayout.setOrientation(LinearLayout.VERTICAL);
        initViews();
        webLayout.addView(webView);
        webView.addJavascriptInterface(new GoldMallJavaScriptInterface(this), "duiba_app");
        if (userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString() + " Duiba/1.0.7";
        }
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String tit) {
                if (!nativeTitle)
                    titleBar.setTitle(tit);            }
        });
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            // Any SSL error cancels the load instead of continuing.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null)
                    handler.cancel();
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
                titleBar.setTitle(2131559089);
                // pageView exists only when url was fetched, so only that path switches to the
                // no-content view.
                if(pageView!=null)
                    ((StatefulFrameLayout)pageView).showNoContentView();
            }


        });
        Logger.e("----------->请求地址:" + url);
        webView.loadUrl(url);
        return webLayout;
    }


    @SuppressLint("NewApi")
    protected void initViews() {
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setLoadsImagesAutomatically(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSaveFormData(true);// 保存表单数据
        set.setSavePassword(true);
        set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);// 设置排板大小

        set.setSupportZoom(true);// 支持缩放
        set.setBuiltInZoomControls(false);
        CookieManager.getInstance().setAcceptCookie(true);
        if (DeviceUtils.isPluginStateSupported()) {
            set.setPluginState(WebSettings.PluginState.ON_DEMAND);// 设置插件可加载
        }
        set.setSupportMultipleWindows(true);
        // Caching is turned off, so every visit loads fresh content from the network.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLongClickable(true);// 启用长点击事件
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 直接覆盖在网页上，不挤占控件空间
        webView.setDrawingCacheEnabled(true);
        // Downloads, such as the ".apk" links handleUrl passes back to the WebView, go to this
        // listener.
        webView.setDownloadListener(new WebPageBaseActivity.WebDownloadListener(getApplicationContext(), webView, 6));
        set.setAppCacheEnabled(true);
        set.setDatabaseEnabled(true);
        set.setDomStorageEnabled(true);
    }

    /**
     * Returns true when the link was handled here and false when the WebView should handle it
     * itself. Checks run in order, and the first match wins.
     */
    protected boolean handleUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // A link back to this instance's own address reloads it in place.
        if (this.url.equals(url)) {
            view.loadUrl(url);
            return true;
        }
        if (url.startsWith("tel:")) {
            startActivity(new Intent("android.intent.action.DIAL", uri));
            return true;
        }
        // Every http or https link is consumed here except ".apk" links.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if ("/client/dbshare".equals(uri.getPath())) {
                String channelId = uri.getQueryParameter("content");
                if (channelId != null) {
                    int nums = channelId.split("\\|").length;
                }
                return true;
            } else if ("/client/dblogin".equals(uri.getPath())) {
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
                return true;
            } else if (url.contains("dbnewopen")) {
                Intent intent = new Intent();
                intent.setClass(this, this.getClass());
                url = url.replace("dbnewopen", "none");
                intent.putExtra("url", url);
                startActivityForResult(intent, requestCode);

            } else if (url.contains("dbbackrefresh")) {
                url = url.replace("dbbackrefresh", "none");
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(requestCode, intent);
                if (instanceStack != null) {
                    instanceStack.remove(this);
                }
                super.exitToParent();
            } else if (url.contains("dbbackrootrefresh")) {
                url.replace("dbbackrootrefresh", "none");
                if (instanceStack.size() == 1)
                    exitToParent();
                else {
                    // The root, at index 0, is flagged to reload its url when it resumes, and
                    // everything above it is finished.
                    instanceStack.get(0).needReloadUrl = true;
                    finishAllButRoot();
                }
            } else if (url.contains("dbbackroot")) {
                url.replace("dbbackroot", "none");
                if (instanceStack.size() == 1)
                    exitToParent();
                else
                    finishAllButRoot();
            } else if (url.contains("dbback")) {
                url.replace("dbback", "none");
                exitToParent();

            } else {
                // Returning false lets the WebView pass ".apk" links to the download listener.
                if (url.endsWith(".apk") || url.contains(".apk?")) {
                    return false;

                } else if (url.contains("autologin")) {
                    //mark others for re-load
                    if (instanceStack.size() > 1) {
                        markOthersForReload();
                    }
                    view.loadUrl(url);
                } else
                    view.loadUrl(url);
            }
            return true;

        }
        return false;
    }

    /**
     * Index 0 is the root (oldest) instance and the top is the newest one.
     */
    static private Stack<GoldMallForDuibaActivity> instanceStack;

    public void markOthersForReload() {
        int size = instanceStack.size();
        for (int index = 0; index < size; index++) {
            if (instanceStack.get(index) != this)
                instanceStack.get(index).needReload = true;
        }
    }

    /**
     * Pops size - 1 entries, so only index 0 stays; with 3 instances, the top 2 are finished. An
     * empty stack pops nothing.
     */
    public void finishAllButRoot() {
        int size = instanceStack.size();
        for (int index = 0; index < size - 1; index++) {
            GoldMallForDuibaActivity activity = instanceStack.pop();
            activity.finish();
        }
    }

    /**
     * Called from onCreate before the new instance is pushed, so it finishes only older instances.
     */
    public void finishAll() {
        int size = instanceStack.size();
        for (int index = 0; index < size; index++) {
            GoldMallForDuibaActivity activity = instanceStack.pop();
            activity.finish();
        }
    }

    /**
     * Result 99 differs from 100, so the parent's onActivityResult does not treat a plain exit as
     * a reload request.
     */
    @Override
    protected boolean exitToParent() {
        setResult(99, new Intent());
        if (this != null && instanceStack != null) {
            instanceStack.remove(this);
        }
        return super.exitToParent();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child closed by a "dbbackrefresh" link hands back a url, which this instance loads.
        // Clearing needReloadUrl stops onResume from loading the old url again.
        if (resultCode == 100) {
            if (data.getStringExtra("url") != null) {
                url = data.getStringExtra("url");
                webView.loadUrl(url);
                needReloadUrl = false;
            }

        }else if(requestCode == 4113 && Activity.RESULT_OK == resultCode){
            // A missing extra counts as a cancelled login. On success, a fresh type 1 mall opens
            // with EXTRA_CLOSE_OTHERS and replaces every current instance.
            int state = data.getIntExtra("WINDOW_CLOSE_STATE", AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_CANCEL.getCode());
            if(state == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_SUCESS.getCode()){
                Intent i = new Intent(this, GoldMallForDuibaActivity.class);
                i.putExtra("EXTRA_DUIBA_TYPE", 1);
                i.putExtra("EXTRA_CLOSE_OTHERS", true);
                startActivity(i);
            }
        }
    }

    class GoldMallJavaScriptInterface extends AnzhiJavaScriptInterface {

        public GoldMallJavaScriptInterface(MarketBaseActivity activity) {
            super(activity);
        }

        //复制兑换码
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void copyCode(final String code) {
            // Bridge methods are called on a WebView background thread, so the clipboard and toast
            // work is posted to the UI thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    StringUtils.copyToClipboard(getApplicationContext(), code);
                    showToast("券码已复制", Toast.LENGTH_SHORT);

                }
            };
            webView.post(runnable);
        }

        @JavascriptInterface
        public void localRefresh(String param) {
            refreshUserWealth();
        }

    }

    public void refreshUserWealth() {
        // Runs the request off the UI thread. On a 200 answer it stores the returned points in
        // AppSessionState.
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                UserWealth userWealth = new UserWealth();
                code = new UserWealthProtocol(MarketApplication.getInstance().getApplicationContext()).setInput().setOutput(userWealth).request();
                if (200 == code && MarketApplication.getInstance() != null) {
                    AppSessionState.getInstance().setWealthPoint(userWealth.getPoints());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {

        // Lottery-type pages (3 and 4) refresh the user's points when they close.
        if(duibaType == 3 || duibaType == 4)
            refreshUserWealth();
        ActivityHelper.getInstance(this).unregister();
        AppPrefs.getInstance((Context) this).removeListener(this);
        super.onDestroy();
        // The stats path is popped and reset only once no instance is left on the stack.
        if (instanceStack == null || instanceStack.size() < 1) {
            StatsReporter.popPath();
            StatsReporter.resetPath();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onResume() {
        super.onResume();
        // Priority order: a full url reload, then a plain reload, and otherwise the page's
        // onDBNewOpenBack hook is called if the page defines one.
        if (webView != null) {
            if (needReloadUrl) {
                webView.loadUrl(url);
                needReloadUrl = false;
            } else if (needReload) {
                webView.reload();
                needReload = false;
            } else {
                // evaluateJavascript is used on KitKat and later; older versions run the same
                // script through a javascript: URL.
                if(DeviceUtils.isKitKatOrLater()){
                    webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            handleResult((String) o);
                        }

                        //Callback for the result from evaluating a Javascript snippet.
                        public void handleResult(String result) {

                        }
                    });
                }else{
                    webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
                }
            }
        }
    }

    @Override
    public void onLoginClosed(AccountTransactionsActivity.CloseCode resultCode) {
        // Pressing back on the login screen closes this page too.
        if (resultCode == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
            exitToParent();
        }
    }


    @Override
    public void onPrefChanged(String key, Object oldValue, Object newValue) {
    }

    @Override
    public boolean isBackGestureEnabled() {
        return false;
    }
}
