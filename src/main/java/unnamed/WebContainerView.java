/*
 * Hosts a web page inside a layered frame that switches between a loading or failure panel, the
 * web content and a retry or empty panel. Loads and posts go through the WebView after a network
 * check, which can divert straight to the retry panel. The progress client shows the page once
 * loading reaches half, unless the error client has stored an error code. The loaded flag and that
 * error code are shared between these callbacks and the reload methods, which clear both so the
 * next load can show the page again. After release the WebView is gone.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebContainerView extends FrameLayout
{
  private View statusView;
  /**
   * The pull-to-refresh wrapper around the WebView, which is what gets added and shown or hidden,
   * not the WebView itself.
   */
  private View webContainer;
  private View noContentView;
  private TextView loadingText;
  private WebView webView;
  /**
   * Set only by setLoaded(true); the progress client sets loaded directly and leaves this
   * untouched.
   */
  private long loadedTime;
  /**
   * Recorded before the network check, so getUrl can still report it when no page was actually
   * loaded.
   */
  private String lastUrl;
  private List<RelativeLayout> layouts;
  private PullRefreshWebView pullRefreshWebView;
  /**
   * Assigned twice in createNoContentView, so it ends up holding the empty panel's button.
   */
  private TextView retryButton;
  private RelativeLayout.LayoutParams centerParams;
  private boolean loaded = false;
  /**
   * Nonzero after onReceivedError; while nonzero the progress client will not reveal the page.
   */
  private int errorCode = 0;
  private boolean animating = false;
  private MarketBaseActivity activity;

  public WebContainerView(MarketBaseActivity activity, String text)
  {
    super(activity);
    this.activity = activity;
    initViews(text);
  }

  private void initViews(String text)
  {
    this.statusView = createStatusView(text);
    this.webContainer = createWebView();
    // The list must exist before createNoContentView runs, because that method adds its container
    // to it.
    this.layouts = new ArrayList<>();
    this.noContentView = createNoContentView();
    // FrameLayout draws later children on top, so the status panel, added last, covers the other
    // two until a show method changes visibility.
    addView(this.noContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(this.webContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(this.statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public WebView getWebView()
  {
    return this.webView;
  }

  public boolean isLoaded()
  {
    return this.loaded;
  }

  /**
   * Milliseconds since the last setLoaded(true); if that never ran, loadedTime is 0 and the result
   * is the current epoch time.
   */
  public long getLoadedPastTime()
  {
    Logger.debug("getLoadedPastTime " + (System.currentTimeMillis() - this.loadedTime) + "," + this);
    return System.currentTimeMillis() - this.loadedTime;
  }

  public boolean isScrolledToBottom()
  {
    // Example: scrollY 1200 plus height 800 plus scale 1.5 gives 2001.5, against content height
    // 1334 times 1.5 equal to 2001, so this reports true.
    return this.webView.getScrollY() + this.webView.getMeasuredHeight() + this.webView.getScale() >= this.webView.getContentHeight() * this.webView.getScale();
  }

  /**
   * Builds a new interface object on each call; createWebView calls it once through
   * registerJsInterface, and an override returning null skips registration.
   */
  public AnzhiJavaScriptInterface getJavaScriptInterface()
  {
    return new AnzhiJavaScriptInterface(this.activity);
  }

  private void registerJsInterface()
  {
    AnzhiJavaScriptInterface javaScriptInterface = getJavaScriptInterface();
    if (javaScriptInterface != null)
      this.webView.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getJavaScriptInterfaceName());
  }

  public void setBottomPadding(int bottom)
  {
    setPadding(0, 0, 0, bottom);
  }

  /**
   * Passing false clears the flag but keeps the previous loadedTime.
   */
  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
    if (this.loaded)
    {
      this.loadedTime = System.currentTimeMillis();
      return;
    }
  }

  public void loadUrl(String url)
  {
    loadUrlWithHeaders(url, (Map<String, String>)null);
  }

  /**
   * With network disabled nothing is requested and the retry panel is shown; a null headers map
   * falls back to the plain loadUrl overload.
   */
  public void loadUrlWithHeaders(String url, Map<String, String> headers)
  {
    this.lastUrl = url;
    if (MarketApplication.isNetworkDisabled())
    {
      showNoContent();
      return;
    }
    if (headers != null)
    {
      this.webView.loadUrl(url, headers);
      Logger.debug("request wap with header cookie");
    }
    else
    {
      this.webView.loadUrl(url);
    }
    Logger.info("WebView loadUrl = " + url);
  }

  /**
   * Returns the view to its loading state with an emptied WebView; any failure while clearing is
   * logged so the visibility reset below still runs.
   */
  public void reset()
  {
    this.loaded = false;
    if (this.webView != null)
    {
      try
      {
        this.webView.removeAllViews();
        this.webView.clearFormData();
        if ((this.webView.canGoBack()) || (this.webView.canGoForward()))
          this.webView.clearHistory();
        // Only a WebView that already shows a URL is blanked with about:blank.
        if (!StringUtils.isEmpty((CharSequence)this.webView.getUrl()))
        {
          this.webView.clearView();
          this.webView.loadUrl("about:blank");
        }
      }
      catch (Throwable throwable)
      {
        Logger.error(throwable);
      }
    }
    this.noContentView.setVisibility(View.GONE);
    this.statusView.setVisibility(View.VISIBLE);
    this.webContainer.setVisibility(View.GONE);
  }

  /**
   * Same network check as loadUrlWithHeaders; the logged body is the raw bytes decoded as a string
   * with the default charset.
   */
  public void postUrl(String url, byte[] postData)
  {
    this.lastUrl = url;
    if (MarketApplication.isNetworkDisabled())
    {
      showNoContent();
      return;
    }
    this.webView.postUrl(url, postData);
    Logger.info("WebView postUrl = " + url + "," + (postData == null ? "null" : new String(postData)));
  }

  @SuppressLint({"NewApi"})
  private View createStatusView(String text)
  {
    MarketImageView imageView = new MarketImageView(getContext());
    imageView.setImageDrawable(this.activity.getThemeDrawable(R.drawable.common_loading_fail));
    this.loadingText = new TextView(this.activity);
    int padding = this.activity.getThemeDimenPixelSize(R.dimen.common_bottom_padding);
    this.loadingText.setPadding(padding, 0, padding, 0);
    this.loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
    this.loadingText.setTextColor(this.activity.getColorRes(R.color.common_high_text));
    this.loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getDimenPixelSize(R.dimen.common_default_text_size));
    this.loadingText.setBackgroundDrawable(this.activity.getThemeDrawable(R.drawable.common_fail_bg));
    if (StringUtils.isEmpty((CharSequence)text))
      this.loadingText.setText(this.activity.getString(R.string.load_test));
    else
      this.loadingText.setText(text);
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    imageParams.gravity = Gravity.CENTER_HORIZONTAL;
    layout.addView(imageView, imageParams);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textParams.topMargin = this.activity.getDimenPixelSize(2131166050);
    textParams.gravity = Gravity.CENTER_HORIZONTAL;
    textParams.rightMargin = (textParams.leftMargin = this.activity.getThemeDimenPixelSize(R.dimen.common_area_padding));
    layout.addView(this.loadingText, textParams);
    layout.setBackgroundColor(this.activity.getThemeColor(R.color.common_default_bg));
    return layout;
  }

  /**
   * The WebView must be assigned before registerJsInterface runs, since that method adds the
   * interface to this.webView; clients and cache mode come from overridable getters.
   */
  protected View createWebView()
  {
    this.webView = new WebView(getContext());
    this.pullRefreshWebView = new PullRefreshWebView(getContext(), this.webView);
    WebSettings settings = this.webView.getSettings();
    settings.setSupportMultipleWindows(true);
    settings.setCacheMode(getWebViewCacheMode());
    settings.setJavaScriptEnabled(true);
    settings.setSavePassword(false);
    settings.setAllowFileAccess(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setDefaultTextEncodingName("UTF-8");
    registerJsInterface();
    this.webView.setVerticalScrollbarOverlay(true);
    this.webView.setWebChromeClient(getWebChromeClient());
    this.webView.setWebViewClient(getWebViewClient());
    this.webView.requestFocusFromTouch();
    this.webView.setBackgroundColor(this.activity.getThemeColor(R.color.common_default_bg));
    return this.pullRefreshWebView;
  }

  /**
   * A null mode, or no wrapper yet, leaves the current mode unchanged.
   */
  public void setPullRefreshWebViewMode(PullRefreshWebView.PullToRefreshMode mode)
  {
    if ((this.pullRefreshWebView == null) || (mode == null))
      return;
    this.pullRefreshWebView.setPullToRefreshMode(mode);
  }

  public PullRefreshWebView.PullToRefreshMode getPullRefreshWebViewMode()
  {
    if (this.pullRefreshWebView != null)
      return this.pullRefreshWebView.getPullToRefreshMode();
    return null;
  }

  public void retry()
  {
    reloadPage();
  }

  /**
   * Builds a container holding two panels, a network retry view and an empty view, each with a
   * retry button that shows the status panel and then calls retry. isExtraEnabled picks which
   * panel is visible.
   */
  public View createNoContentView()
  {
    RelativeLayout container = new RelativeLayout(getContext());
    container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    View networkView = this.activity.inflateView(R.layout.retry_detail_view);
    networkView.setId(R.id.network_rl_layout_view);
    this.retryButton = ((Button)networkView.findViewById(R.id.network_retry_button));
    this.retryButton.setBackgroundDrawable(this.activity.getThemeDrawable(R.drawable.common_button_style2_little_bg_selector));
    this.retryButton.setTextColor(this.activity.getResources().getColor(R.color.common_btn_little_text));
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(this.activity.getDimenPixelSize(R.dimen.common_little_button_width2), this.activity.getDimenPixelSize(R.dimen.common_normal_button_height));
    buttonParams.addRule(RelativeLayout.BELOW, R.id.network_content_tv);
    buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    buttonParams.setMargins(0, this.activity.getDimenPixelSize(2131165778), 0, 0);
    this.retryButton.setLayoutParams(buttonParams);
    this.retryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        WebContainerView.this.noContentView.setVisibility(View.GONE);
        WebContainerView.this.webContainer.setVisibility(View.GONE);
        WebContainerView.this.statusView.setVisibility(View.VISIBLE);
        WebContainerView.this.retry();
      }
    });
    View emptyView = this.activity.inflateView(R.layout.common_no_content);
    ImageView emptyImage = (ImageView)emptyView.findViewById(R.id.empty_img);
    TextView emptyText = (TextView)emptyView.findViewById(R.id.empty_tv);
    emptyImage.setImageResource(R.drawable.app_empty);
    emptyText.setText(R.string.common_empty_hint_all);
    emptyText.setTextColor(Color.BLACK);
    emptyText.setTextSize(18.0F);
    emptyView.setId(R.id.empty_rl_layout_view);
    this.retryButton = ((TextView)emptyView.findViewById(R.id.empty_retry_button));
    this.retryButton.setBackgroundDrawable(this.activity.getThemeDrawable(R.drawable.common_button_style2_little_bg_selector));
    this.retryButton.setTextColor(this.activity.getResources().getColor(R.color.common_btn_little_text));
    this.retryButton.setText(R.string.common_empty_retry_all);
    // the same layout params object is shared with the first retry button
    buttonParams.addRule(RelativeLayout.BELOW, R.id.network_content_tv);
    buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    buttonParams.setMargins(0, this.activity.getDimenPixelSize(2131165778), 0, 0);
    this.retryButton.setLayoutParams(buttonParams);
    this.retryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        WebContainerView.this.noContentView.setVisibility(View.GONE);
        WebContainerView.this.webContainer.setVisibility(View.GONE);
        WebContainerView.this.statusView.setVisibility(View.VISIBLE);
        WebContainerView.this.retry();
      }
    });
    // One centered params object is given to both panels, so both fill the container.
    this.centerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.addView(networkView, this.centerParams);
    container.addView(emptyView, this.centerParams);
    this.layouts.add(container);
    // only one of the two variants is shown at a time
    if (this.activity.isExtraEnabled())
    {
      container.findViewById(R.id.network_rl_layout_view).setVisibility(View.GONE);
      container.findViewById(R.id.empty_rl_layout_view).setVisibility(View.VISIBLE);
    }
    else
    {
      container.findViewById(R.id.network_rl_layout_view).setVisibility(View.VISIBLE);
      container.findViewById(R.id.empty_rl_layout_view).setVisibility(View.GONE);
    }
    return container;
  }

  /**
   * Prefers the WebView's current URL and falls back to the last requested one; after release it
   * returns null.
   */
  public String getUrl()
  {
    if (this.webView != null)
    {
      if (this.webView.getUrl() != null)
        return this.webView.getUrl();
      return this.lastUrl;
    }
    return null;
  }

  /**
   * Waits 300 ms before scrolling; pageDown(true) jumps to the bottom of the page.
   */
  public void pageDown()
  {
    if (this.webView != null)
      this.webView.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          WebContainerView.this.webView.pageDown(true);
        }
      }
      , 300L);
  }

  /**
   * Runs on the UI thread and clears loaded and errorCode first, so the progress client can reveal
   * the reloaded page; the cache is cleared so the page is fetched again.
   */
  public void reloadPage()
  {
    this.activity.postToUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        WebContainerView.this.loaded = false;
        WebContainerView.this.errorCode = 0;
        WebContainerView.this.webView.clearFormData();
        WebContainerView.this.webView.clearCache(true);
        WebContainerView.this.webView.clearHistory();
        WebContainerView.this.webView.reload();
      }
    });
  }

  /**
   * Stops any load in progress, then re-posts the data to getUrl(), which is the current URL or,
   * failing that, the last requested one.
   */
  public void repostData(final byte[] postData)
  {
    this.activity.postToUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        WebContainerView.this.loaded = false;
        WebContainerView.this.errorCode = 0;
        WebContainerView.this.webView.stopLoading();
        WebContainerView.this.webView.clearFormData();
        WebContainerView.this.webView.clearCache(true);
        WebContainerView.this.webView.clearHistory();
        WebContainerView.this.postUrl(WebContainerView.this.getUrl(), postData);
      }
    });
  }

  /**
   * Children are removed and the clients cleared before destroy, so no callbacks reach this view
   * afterwards; deleteAllData clears web storage for every origin, not only this page's.
   */
  public void release()
  {
    removeAllViews();
    if (this.webView != null)
    {
      this.loaded = false;
      this.webView.setWebViewClient(null);
      this.webView.setWebChromeClient(null);
      this.webView.setDownloadListener(null);
      try
      {
        WebStorage.getInstance().deleteAllData();
        this.webView.destroy();
        // With the field null, getUrl, pageDown and callJavascript skip their WebView work.
        this.webView = null;
      }
      catch (Exception exception)
      {
        Logger.warn(exception);
      }
      Logger.debug("release webview!");
    }
  }

  /**
   * Overridable factory used once in createWebView.
   */
  public WebChromeClient getWebChromeClient()
  {
    return new ProgressChromeClient(this.activity);
  }

  public WebViewClient getWebViewClient()
  {
    return new ErrorClient();
  }

  /**
   * Posted to the UI thread because it is called from WebView callbacks; on API 21 and later it
   * also resumes the WebView.
   */
  public void showWebView()
  {
    this.activity.postToUiThread(new Runnable()
    {
      @Override
      @SuppressLint({"NewApi"})
      public void run()
      {
        WebContainerView.this.noContentView.setVisibility(View.GONE);
        WebContainerView.this.statusView.setVisibility(View.GONE);
        WebContainerView.this.webContainer.setVisibility(View.VISIBLE);
        if ((WebContainerView.this.webView != null) && (Build.VERSION.SDK_INT >= 21))
          WebContainerView.this.webView.onResume();
      }
    });
  }

  /**
   * Both panels look up an image with the same id, so each gets the shared drawable; a null
   * drawable keeps the images as they are, and the panel is shown in every case.
   */
  public void showNoContent()
  {
    this.activity.postToUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Drawable drawable = NoContentImageManager.getInstance(WebContainerView.this.activity).getNoContentImgDrawable(2, true);
        if (drawable != null)
        {
          ImageView emptyImage = (ImageView)WebContainerView.this.noContentView.findViewById(R.id.empty_rl_layout_view).findViewById(R.id.empty_img);
          ImageView networkImage = (ImageView)WebContainerView.this.noContentView.findViewById(R.id.network_rl_layout_view).findViewById(R.id.empty_img);
          if ((emptyImage != null) && (networkImage != null))
          {
            if ((drawable instanceof BitmapDrawable))
            {
              // size the images to a third of the bitmap scaled by screen density
              float density = WebContainerView.this.activity.getResources().getDisplayMetrics().density;
              RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams)emptyImage.getLayoutParams();
              RelativeLayout.LayoutParams networkParams = (RelativeLayout.LayoutParams)networkImage.getLayoutParams();
              Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
              if (bitmap != null)
              {
                // Example: a 300 by 240 bitmap at density 2.0 gives height 240 times 2 over 3,
                // which is 160, and width 300 times 2 over 3, which is 200.
                int height = (int)(bitmap.getHeight() * density / 3.0F);
                int width = (int)(density * bitmap.getWidth() / 3.0F);
                emptyParams.height = height;
                networkParams.height = height;
                emptyParams.width = width;
                networkParams.width = width;
                emptyImage.setLayoutParams(emptyParams);
                networkImage.setLayoutParams(networkParams);
              }
            }
            emptyImage.setImageDrawable(drawable);
            networkImage.setImageDrawable(drawable);
          }
        }
        WebContainerView.this.noContentView.setVisibility(View.VISIBLE);
        WebContainerView.this.statusView.setVisibility(View.GONE);
        WebContainerView.this.webContainer.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Runs on the UI thread through post and builds a javascript: URL from the arguments. Example:
   * arguments "a'b" and 5 give javascript:fn('a\'b',5).
   */
  public void callJavascript(final String functionName, final Object... args)
  {
    if (this.webView != null)
      post(new Runnable()
      {
        @Override
        public void run()
        {
          String str = "";
          if ((args != null) && (args.length > 0))
          {
            str = "";
            for (int i = 0; i < args.length; i++)
            {
              Object arg = args[i];
              if ((arg instanceof CharSequence))
              {
                // escape so the value stays inside the quoted JavaScript string
                String escaped = arg.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                str = str + "'" + escaped + "'";
              }
              else
              {
                // Values other than text, Integer or Long are logged and left out, and the
                // continue also skips their comma.
                if (!(arg instanceof Integer) && !(arg instanceof Long))
                {
                  Logger.debug("Unsupport datatype " + arg);
                  continue;
                }
                str = str + arg;
              }
              if (i != args.length - 1)
                str = str + ",";
            }
          }
          // With no usable arguments the function is called with an empty argument list; loaded is
          // cleared in both paths.
          if ((!str.equals("")) && (!str.equals(",")))
          {
            WebContainerView.this.loaded = false;
            Logger.debug("loadUrl " + String.format("javascript:%s(%s)", functionName, str));
            WebContainerView.this.webView.loadUrl(String.format("javascript:%s(%s)", functionName, str));
            return;
          }
          WebContainerView.this.loaded = false;
          WebContainerView.this.webView.loadUrl(String.format("javascript:%s()", functionName));
        }
      });
  }

  /**
   * The animating flag is set for as long as a view animation runs on this container.
   */
  @Override
  protected void onAnimationStart()
  {
    super.onAnimationStart();
    this.animating = true;
  }

  @Override
  protected void onAnimationEnd()
  {
    super.onAnimationEnd();
    this.animating = false;
  }

  /**
   * Value handed to setCacheMode in createWebView; subclasses override this to choose another
   * mode.
   */
  public int getWebViewCacheMode()
  {
    return 2;
  }

  /**
   * Sends link navigation to startPage and turns load errors into the retry panel.
   */
  class ErrorClient extends WebViewClient
  {

    ErrorClient()
    {
    }

    /**
     * The boolean returned by startPage decides whether the WebView cancels its own load of the
     * URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // links open by the forum's rules (post, web page or browser), not in the web view that carries the JS interface
      return WebPagePagingActivity.startPage(WebContainerView.this.activity, url);
    }

    @Override
    public void onReceivedError(WebView view, int code, String description, String failingUrl)
    {
      Logger.debug("errorCode " + code);
      // Storing the code before showing the retry panel stops later progress events from switching
      // back to the page.
      WebContainerView.this.errorCode = code;
      WebContainerView.this.showNoContent();
    }
  }

  class ProgressChromeClient extends MarketWebViewLoadingFrame.AnzhiWebChromeClient
  {
    ProgressChromeClient(MarketBaseActivity activity)
    {
      super(activity);
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
      Logger.debug("onProgressChanged " + progress + ", isLoaded " + WebContainerView.this.loaded);
      // Example: progress 10 does nothing, 50 sets loaded and shows the page, and a later 100 is
      // ignored because loaded is already true.
      if ((progress >= 50) && (!WebContainerView.this.loaded) && (WebContainerView.this.errorCode == 0))
      {
        WebContainerView.this.loaded = true;
        WebContainerView.this.showWebView();
      }
    }
  }
}
