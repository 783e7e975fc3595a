/*
 * Shows the About screen, either as a web page built from a stored base URL or, when no URL is
 * stored or the load reports an error, as a static layout whose version, phone, e-mail, blog and
 * homepage entries start dialer, mail or browser intents. onCreate builds the web view and starts
 * the load. The LoadingFrame's loadContent then polls the pageFinished flag that the chrome client
 * sets. After that, showContent either reveals the web view or falls back to the static views,
 * depending on loadFailed. Links tapped inside the page never load in place; they open
 * WebPageActivity or an outside app. In simple mode the web view is never created.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.util.BuildOption;

import unnamed.ActionBar;
import com.priravan.market.persist.DataPref;
import unnamed.LoadingFrame;
import unnamed.Logger2;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class AboutActivity extends ActionBarActivity implements
        TitleActionBar.OnNavigationListener {
    private LoadingFrame pageLoader;
    private WebView webView;
    private RelativeLayout pageLayout;
    private TitleActionBar titleBar;
    /**
     * Set true by the web client on any load error, or when no base URL is stored. showContent
     * reads it to pick the static layout, and onReceivedTitle reads it to keep the page's title
     * off the bar.
     */
    private boolean loadFailed;
    private View aboutView;
    private TextView phoneText;
    private TextView emailText;
    private TextView supportEmailText;
    private TextView blogText;
    private TextView homepageText;
    /**
     * Becomes true when progress reaches 100 or when there is no URL to load, which ends the
     * polling in loadContent.
     */
    private boolean pageFinished;

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created first so the layout already exists when setupWebView adds the web view to it and
        // when showContent adds to it and returns it.
        pageLayout = new RelativeLayout(this);
        super.onCreate(savedInstanceState);
        pageLoader.load();
        // In simple mode no web view is built and no URL is loaded, so showContent always uses the
        // static layout.
        if (!BuildOption.SIMPLE_MODE) {
            setupWebView();
            loadAboutUrl();
        }
    }

    @Override
    public ActionBar createActionBar() {
        titleBar = new TitleActionBar(this);
        titleBar.setTitle(getThemeString(R.string.page_about_title));
        titleBar.setOnNavigationListener(this);
        // Hides two of the bar's items, addressed by their ids, so only the title and navigation
        // remain.
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setItemVisibility(-1, View.GONE);
        return titleBar;
    }

    /**
     * Inflates the static About layout, fills in the version name, and wires the five contact
     * entries to clickListener. It places that layout centred in pageLayout and wraps pageLayout,
     * under a fresh title bar, in a new container.
     */
    private View initViews() {
        aboutView = this.inflateView(R.layout.page_about_layout);
        TextView versionText = (TextView) aboutView
                .findViewById(R.id.about_version);
        versionText.setText(this.getThemeString(R.string.about_version,
                MarketApplication.getVersionName()));
        phoneText = (TextView) aboutView.findViewById(R.id.about_phone);
        emailText = (TextView) aboutView.findViewById(R.id.about_email);
        supportEmailText = (TextView) aboutView.findViewById(R.id.about_email2);
        blogText = (TextView) aboutView.findViewById(R.id.about_blog);
        homepageText = (TextView) aboutView.findViewById(R.id.about_homepage);
        phoneText.setOnClickListener(clickListener);
        emailText.setOnClickListener(clickListener);
        supportEmailText.setOnClickListener(clickListener);
        blogText.setOnClickListener(clickListener);
        homepageText.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Detaching the view before adding it guards addView, which throws if the child already
        // has a parent.
        pageLayout.removeView(aboutView);
        pageLayout.addView(aboutView, params);
        RelativeLayout rl = new RelativeLayout(this);
        TitleActionBar tab = new TitleActionBar(this);
        tab.setId(R.id.action_bar_id);
        tab.setTitle(getThemeString(R.string.page_about_title));
        tab.setOnNavigationListener(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                getThemeDimenPixelSize(R.dimen.action_bar_height));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addView(tab, param);
        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The layout is anchored below whatever view carries the market action bar's id, and the
        // new tab above carries R.id.action_bar_id.
        param.addRule(RelativeLayout.BELOW, this.getMarketActionBar().getId());
        if (pageLayout != null) {
            rl.addView(pageLayout, param);
        }
        return rl;
    }

    /**
     * Each case reads the tapped entry's own text and uses it as the target, skipping entries with
     * empty text.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.about_phone:
                if (phoneText != null) {
                    String phone = phoneText.getText().toString();
                    if (!StringUtils2.isEmpty((CharSequence) phone)) {
                        // ACTION_CALL dials at once instead of opening the dialer. Any exception
                        // here, such as a SecurityException when call permission is missing, is
                        // only printed.
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.about_email:
                if (emailText != null) {
                    String email = emailText.getText().toString();
                    if (!StringUtils2.isEmpty((CharSequence) email)) {
                        Uri uri = Uri.parse("mailto:" + email);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger2.printException(e);
                            showToast(
                                    R.string.page_webpage_load_email_error,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case R.id.about_blog:
                if (blogText != null) {
                    String site = blogText.getText().toString();
                    if (!StringUtils2.isEmpty((CharSequence) site)) {
                        Uri uri = Uri.parse("http://" + site);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger2.printException(e);
                        }
                    }
                }
                break;
            case R.id.about_email2:
                if (supportEmailText != null) {
                    String supportEmail = supportEmailText.getText().toString();
                    if (!StringUtils2.isEmpty((CharSequence) supportEmail)) {
                        Uri uri = Uri.parse("mailto:" + supportEmail);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger2.printException(e);
                            showToast(
                                    R.string.page_webpage_load_email_error,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case R.id.about_homepage:
                if (homepageText != null) {
                    String homepage = homepageText.getText().toString();
                    if (!StringUtils2.isEmpty((CharSequence) homepage)) {
                        Uri uri = Uri.parse("http://" + homepage);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger2.printException(e);
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the hidden web view inside pageLayout and sets its caching, JavaScript, title, error,
     * link and download handling. It must run before loadAboutUrl, which calls loadUrl on this
     * view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = new WebView(this);
        // Kept invisible while loading; showContent makes it visible only if no error was
        // reported.
        webView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pageLayout.addView(webView, params);

        // The cache is wiped once when the application flag asks for it, then the flag is cleared
        // so later visits reuse the cache.
        if (MarketApplication.needClearWebCache()) {
            Logger2.info("Clear about webview cache!");
            webView.clearCache(true);
            MarketApplication.setNeedClearWebCache(false);
        }

        WebSettings settings = webView.getSettings();
        // A cached copy is used even if stale; the network is used only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollbarOverlay(true);
        webView.requestFocusFromTouch();
        webView.addJavascriptInterface(new AnzhiJavaScriptInterface(this),
                "AnzhiActivitys");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final progress step counts, which releases the wait loop in
                // loadContent.
                if (newProgress == 100) {
                    Logger2.info("Load web view done!");
                    pageFinished = true;
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // An empty title puts the default About title back. A real title is shown only
                // while no load error has been seen, so an error page's title does not replace the
                // default.
                if (TextUtils.isEmpty(title)) {
                    // 无法获取网页标题
                    titleBar.setTitle(getThemeString(R.string.page_about_title));
                } else {
                    if (!loadFailed) {
                        titleBar.setTitle(title);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Only flags the failure; the static layout appears when showContent next runs.
                loadFailed = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    Logger2.verbose("about url " + url + " uri.isOpaque():"
                            + uri.isOpaque());
                    // Opaque URIs such as mailto: have no query, so they skip straight to the
                    // external intent below.
                    if (!uri.isOpaque()) {
                        String ot = uri.getQueryParameter("ot");
                        String title = uri.getQueryParameter("title");
                        String sop = uri.getQueryParameter("sop");
                        // With ot=1 the link opens in this app's WebPageActivity, which gets the
                        // URL, the title query parameter and flags that turn off its bottom
                        // navigation and new action bar.
                        if (ot != null && "1".equals(ot)) {

                            Intent intent = new Intent(AboutActivity.this,
                                    WebPageActivity.class);
                            intent.putExtra("EXTRA_URL", url);
                            intent.putExtra(
                                    "EXTRA_NEED_LOAD_BOTTOMNAV",
                                    false);
                            intent.putExtra("EXTRA_NEW_ACTIONBAR",
                                    false);
                            // With sop=1 the new page is locked to portrait; without it, no
                            // orientation extra is sent.
                            if (sop != null && "1".equals(sop)) {
                                intent.putExtra("EXTRA_SCREEN_ORIENTATION",
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            intent.putExtra("EXTRA_TITLE", title);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            return true;
                        }
                    }

                    // Other links go to any browsable handler in a new task. The application id
                    // extra is set to this package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                            getPackageName());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger2.printException(e);
                        // Only mailto links get a toast when no handler exists; other unhandled
                        // links are just logged.
                        if (url != null && url.contains("mailto")) {
                            showToast(R.string.page_webpage_load_email_error,
                                    Toast.LENGTH_SHORT);
                        }
                    }

                } catch (Exception e) {
                    Logger2.printException(e);
                }

                return true;
            }
        });

        webView.setDownloadListener(new WebPageBaseActivity.WebDownloadListener(
                getApplicationContext(), webView));
    }

    @Override
    public View createContentView3() {
        // Supplies the loading frame. It waits for the web page, then builds the shown content
        // through showContent.
        pageLoader = new LoadingFrame(this) {

            @Override
            public View createContentView() {
                return showContent();
            }

            @Override
            public boolean loadContent(View contentView) {
                // Wait up to about a minute for the web page to finish loading
                if (!BuildOption.SIMPLE_MODE) {
                    // Polling 3000 times with a 20 ms sleep caps the wait at 3000 × 20 = 60000 ms.
                    // The loop ends early once pageFinished is true, and it skips waiting in
                    // simple mode.
                    for (int i = 0; i < 3000; i++) {
                        if (pageFinished) {
                            break;
                        } else {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                Logger2.printException(e);
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public void refreshContent() {
            }

        };
        return pageLoader;
    }

    /**
     * Appends version, theme colours, country, resolution, version code and, if present, channel
     * code to the stored base URL, then loads it. For version name 2.0, version code 20, country
     * US and channel abc the query reads
     * ?ver=2.0&color_t=…&color_a=…&lan=US&resolution=…&verc=20&chcode=abc.
     */
    protected boolean loadAboutUrl() {
        String baseUrl = DataPref.getInstance(this).getAboutUrl();
        if (baseUrl != null) {
            PackageInfo packageInfo = null;
            String versionName = null;
            int vCode = 0;
            PackageManager pm = getPackageManager();
            try {
                packageInfo = pm.getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
                vCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.printException(e);
            }
            // If the package lookup fails, the version name becomes "" and the version code stays
            // 0.
            versionName = StringUtils2.orDefault(
                    versionName == null ? "" : versionName, "");
            // The "lan" value is the locale's country code, such as US for en_US, not its
            // language.
            String lan = StringUtils2.orDefault(getResources().getConfiguration().locale
                    .getCountry(), "");
            String color_t = StringUtils2.orDefault(StringUtils2.toColorString(getThemeColor(R.color.theme_color_view_bg)), "");
            String color_a = StringUtils2.orDefault(StringUtils2.toColorString(getThemeColor(R.color.theme_color_area_bg)), "");
            StringBuffer sb = new StringBuffer();
            sb.append(baseUrl).append("?ver=").append(versionName);
            sb.append("&color_t=").append(color_t).append("&color_a=")
                    .append(color_a);
            sb.append("&lan=").append(lan);
            sb.append("&resolution=")
                    .append(DataPref.getInstance(this).getResolution());
            sb.append("&verc=").append(vCode);
            String chcode = MarketApplication.getChannelCode();
            
            // The chcode parameter is left out entirely when the channel code is empty.
            if (!StringUtils2.isEmpty((CharSequence) chcode)) {
                sb.append("&chcode=").append(chcode);
            }
            Logger2.debug("About Url: " + sb.toString());
            // Both flags are reset before loading so that loadContent waits for this load and
            // showContent judges only its outcome.
            loadFailed = false;
            pageFinished = false;
            webView.loadUrl(sb.toString());
        } else {
            // With no base URL nothing loads. Both flags are set so the wait ends at once and the
            // static layout is used.
            loadFailed = true;
            pageFinished = true;
        }
        return true;
    }

    /**
     * In web mode the static views are built only after a failed load, with the default title
     * restored on the bar. Otherwise the web view is just made visible. Simple mode always builds
     * the static views, and every path returns pageLayout.
     */
    protected View showContent() {
        if (!BuildOption.SIMPLE_MODE) {
            if (loadFailed) {
                initViews();
                if (this.getMarketActionBar() != null) {
                    titleBar.setTitle(this
                            .getThemeString(R.string.page_about_title));
                }
            } else {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            initViews();
        }
        return pageLayout;
    }

    @Override
    public void onNavigate() {
        // Steps back through the web view's history first; the activity closes only when there is
        // no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    protected boolean exitToParent() {
        // Routing through onNavigate makes leaving to the parent also step back through the page
        // history.
        onNavigate();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In simple mode Back closes the activity, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && BuildOption.SIMPLE_MODE) {
            this.finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clients and download listener are detached before destroy so no callbacks reach this
        // activity afterwards. Nulling the field makes onNavigate fall through to finish.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.setDownloadListener(null);
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Exception e) {
                Logger2.printException(e);
            }
            webView = null;
        }
    }
}
