/*
 * Hosts a WebView inside a frame that switches between three full-size layers: an error layout at
 * the bottom, the web layout above it, and a loading view on top. loadUrl passes the address to
 * the WebView. The chrome client marks the page loaded once progress reaches 90 and shows the
 * content, while the view client records any error code and shows the error layout instead. The
 * loaded flag and errorCode are shared by both clients and by retry and resetState, which bring
 * back the loading view and clear both values; retry then asks the OnReloadListener to reload.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.widget.MarketImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * web容器基类 包含通用等待页面和错误异常页面
 */
public class WebContainerLayout extends FrameLayout {

    private RelativeLayout webRoot;
    private View loadingView;
    private WebView webView;
    private View errorView;
    private TextView retryButton;
    private View webLayout;
    private ScrollListener scrollListener;
    private OnReloadListener reloadListener;
    /**
     * Set when progress reaches the threshold, and it blocks further reveals until retry,
     * resetState or setLoaded(false) clears it.
     */
    private boolean loaded = false;
    /**
     * 0 means no error. Any other value is the code from the last onReceivedError, and it stops
     * the progress callback from showing the page.
     */
    private int errorCode = 0;
    private RelativeLayout.LayoutParams retryLayoutParams = null;
    /**
     * Receives the error layout built in createErrorLayout.
     */
    private List<RelativeLayout> errorViews;

    public WebContainerLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * errorViews must exist before createErrorLayout runs, because that method adds to it, and
     * createWebLayout must run before anything touches webView. Views added later are drawn on
     * top, so the loading view covers the web layout, which in turn covers the error layout.
     */
    private void initViews() {
        loadingView = createLoadingView();
        webLayout = createWebLayout();
        errorViews = new ArrayList<RelativeLayout>();
        errorView = createErrorLayout();
        addView(errorView, new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        addView(webLayout, new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 设置JS脚本
     */
    public void setJavaScriptInterface(AnzhiJavaScriptInterface ajsi) {
        // A null interface is ignored; otherwise it is exposed to page scripts under the name it
        // reports.
        if (ajsi != null) {
            webView.addJavascriptInterface(ajsi,
                    ajsi.getJavaScriptInterfaceName());
        }
    }

    public void setBottomPadding(int bottomPadding) {
        // Replaces all padding, so left, top and right padding become 0.
        setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * true stops the progress callback from revealing the page; false lets the next progress
     * update at 90 or more reveal it.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void loadUrl(String url) {
        // Only forwards to the WebView; loaded, errorCode and the visible layer stay as they are,
        // and resetState is what resets them.
        webView.loadUrl(url);
        Logger.log("WebView loadUrl = " + url);
    }

    @SuppressLint("NewApi")
    private View createLoadingView() {
        MarketImageView imageView = new MarketImageView(getContext());
        final Drawable drawable;
        drawable = getContext().getResources()
                .getDrawable(R.drawable.ic_loading_big);
        imageView.setImageDrawable(drawable);

        // A vertical column with everything centered, holding the large loading image.
        LinearLayout loadingLayout = new LinearLayout(getContext());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);

        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centers the image horizontally within the column.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            loadingLayout.addView(imageView, params);

            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.common_margin_14dip);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.leftMargin = params.rightMargin = getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.common_margin_4dip);

        }
        loadingLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_shape_color));
        return loadingLayout;
    }

    /**
     * Called from the constructor through initViews, so subclass overrides of this method,
     * getWebViewCacheMode, getWebChromeClient and getWebViewClient run before the subclass's own
     * field initializers.
     */
    protected View createWebLayout() {
        webRoot = new RelativeLayout(getContext());
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        // Multiple windows and windows opened by scripts are allowed, and password saving is off.
        settings.setSupportMultipleWindows(true);

        // The default here is LOAD_NO_CACHE; subclasses change it by overriding
        // getWebViewCacheMode.
        settings.setCacheMode(getWebViewCacheMode());
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // These two clients drive the switch between the loading, content and error layers; a
        // replacement returned by an overridden getter keeps that switching only if it calls the
        // same methods.
        webView.setWebChromeClient(getWebChromeClient());
        webView.setWebViewClient(getWebViewClient());
        webView.requestFocusFromTouch();
        webView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_shape_color));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webRoot.addView(webView, params);
        return webRoot;
    }
    /**
     * 创建默认的错误页面
     */
    public View createErrorLayout() {
        // Stacks a no-connection view and an empty view in one RelativeLayout; the no-connection
        // view starts visible and the empty view starts gone.
        RelativeLayout errorLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(layoutParams);
        View connectView = View.inflate(getContext(),
                R.layout.no_connect_view, null);
        connectView.setId(R.id.no_connection);
        // retryButton is assigned twice, and after this method it refers to the empty view's
        // button.
        retryButton = (Button) connectView.findViewById(R.id.btn_retry);
        retryButton.setBackgroundDrawable(getContext().getResources()
                .getDrawable(R.drawable.btn_background_selector));
        retryButton.setTextColor(getContext().getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                (int) getContext().getResources().getDimension(
                        R.dimen.common_btn_width),
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.common_btn_height));
        buttonParams.addRule(RelativeLayout.BELOW,
                R.id.activity_frame);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        buttonParams.setMargins(
                0,
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.common_margin_30dip), 0, 0);
        retryButton.setLayoutParams(buttonParams);
        // Both buttons run retry when clicked.
        retryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retry();
            }
        });

        View emptyView = View.inflate(getContext(),
                R.layout.empty_view, null);

        ImageView image = (ImageView) emptyView.findViewById(R.id.line_image);
        TextView text = (TextView) emptyView.findViewById(R.id.line_text);
        image.setImageResource(R.drawable.ic_empty);
        text.setText(R.string.empty_notice);
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        emptyView.setId(R.id.empty_id);

        // The empty view's button is a TextView, styled with the same background and relabelled as
        // retry.
        retryButton = (TextView) emptyView.findViewById(R.id.btn_empty);
        retryButton.setBackgroundResource(R.drawable.btn_background_selector);
        retryButton.setTextColor(getContext().getResources().getColor(R.color.white));
        retryButton.setText(R.string.web_view_retry);

        buttonParams.addRule(RelativeLayout.BELOW,
                R.id.activity_frame);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        buttonParams.setMargins(
                0,
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.common_margin_30dip), 0, 0);
        retryButton.setLayoutParams(buttonParams);
        retryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retry();
            }
        });
        // The same full-size, centered params object is used for both children.
        retryLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        retryLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorLayout.addView(connectView, retryLayoutParams);
        errorLayout.addView(emptyView, retryLayoutParams);

        errorViews.add(errorLayout);
        errorLayout.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        errorLayout.findViewById(R.id.empty_id).setVisibility(View.GONE);

        return errorLayout;
    }

    /**
     * Posted to the view's queue, so it runs after pending work. It shows only the loading view
     * and clears loaded and errorCode so the next progress update can reveal content. The actual
     * reload is left to the listener; without one, nothing is reloaded.
     */
    public void retry() {
        post(new Runnable() {

            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
                webLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loaded = false;
                errorCode = 0;
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });

    }

    /**
     * Same reset as retry, but applied at once on the calling thread and without calling the
     * reload listener.
     */
    public void resetState() {
        errorView.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loaded = false;
        errorCode = 0;
    }

    /**
     * Called by retry so the owner can load the page again.
     */
    public interface OnReloadListener {
        public void onReload();
    }

    public WebChromeClient getWebChromeClient() {
        return new ProgressChromeClient();
    }

    public WebViewClient getWebViewClient() {
        return new ErrorWebViewClient();
    }

    /**
     * Posted to the view's queue; hides the error and loading layers and shows the web layout.
     */
    public void showWebContent() {
        post(new Runnable() {

            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showNoContent() {
        post(new Runnable() {

            @Override
            public void run() {
                // The arguments 2 and true go to the image manager as they stand. A null result
                // keeps the images set in createErrorLayout, and the error layout is still shown.
                Drawable drawable = NoContentImageManager.getInstance(
                        getContext()).getNoContentImgDrawable(2, true);
                if (drawable != null) {
                    View faceView = errorView.findViewById(R.id.empty_id);
                    View backFaceView = errorView.findViewById(R.id.no_connection);
                    ImageView image = (ImageView) faceView
                            .findViewById(R.id.line_image);
                    ImageView backImage = (ImageView) backFaceView
                            .findViewById(R.id.line_image);

                    // If either image view is missing, neither is changed, but the error layout is
                    // still shown.
                    if (image != null && backImage != null) {
                        if (drawable instanceof BitmapDrawable) {
                            float density = getContext().getResources()
                                    .getDisplayMetrics().density;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image
                                    .getLayoutParams();
                            RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backImage
                                    .getLayoutParams();
                            Bitmap bitmap = ((BitmapDrawable) drawable)
                                    .getBitmap();
                            // A BitmapDrawable without a bitmap is set as it is, with no resizing,
                            // followed by the same view switch and an early return.
                            if (bitmap == null) {
                                image.setImageDrawable(drawable);
                                backImage.setImageDrawable(drawable);
                                errorView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                                webLayout.setVisibility(View.GONE);
                                return;
                            }

                            // Size is the bitmap size times density divided by 3, e.g. a 300 by
                            // 240 bitmap at density 2 gives 200 by 160 pixels; the int cast drops
                            // any fraction.
                            int scaleHeight = (int) (bitmap.getHeight()
                                    * density / 3f);
                            int scaleWidth = (int) (bitmap.getWidth() * density
                                    / 3f);

                            layoutParams.height = scaleHeight;
                            backLayoutParams.height = scaleHeight;
                            layoutParams.width = scaleWidth;
                            backLayoutParams.width = scaleWidth;
                            image.setLayoutParams(layoutParams);
                            backImage.setLayoutParams(backLayoutParams);
                        }
                        // Drawables that are not BitmapDrawable keep the image views' current
                        // size.
                        image.setImageDrawable(drawable);
                        backImage.setImageDrawable(drawable);
                    }
                }
                // Which of the two error children is visible does not change here; it stays as
                // createErrorLayout left it.
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                webLayout.setVisibility(View.GONE);
            }
        });
    }

    public interface ScrollListener {
    }

    /**
     * Read once while the WebView is built; override it to use a different WebSettings cache mode.
     */
    public int getWebViewCacheMode() {
        return WebSettings.LOAD_NO_CACHE;
    }

    /**
     * Reveals the page once load progress reaches 90, without waiting for 100. It acts only while
     * loaded is false and no error is recorded, and it sets loaded first so later updates do not
     * post again.
     */
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e("onProgressChanged " + newProgress + ", isLoaded " + loaded);
            if (newProgress >= 90 && !loaded
                    && errorCode == 0) {
                loaded = true;
                // After 100 ms this calls showWebContent, which posts the view switch once more.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showWebContent();
                    }
                }, 100L);
            }
        }
    }

    /**
     * Records the error code, which blocks the progress reveal, and shows the error layout.
     */
    class ErrorWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Logger.e("errorCode " + errorCode);
            // The outer field is named explicitly because the parameter of the same name hides it.
            WebContainerLayout.this.errorCode = errorCode;
            showNoContent();
        }
    }

}
