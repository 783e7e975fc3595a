/*
 * A FrameLayout that stacks three full-size children, adds a network-error panel, a RelativeLayout
 * holding a ScrollWebView and a loading spinner in that order, and switches which one is visible
 * as a page loads. reload and reset show the spinner and clear isLoaded and mErrorCode. The chrome
 * client shows the WebView once progress reaches 90 with no recorded error. The WebViewClient's
 * onReceivedError stores the code and shows the error panel. Most visibility switches are posted
 * to the view's message queue. invokeJSMethod turns a name and string or integer arguments into a
 * "javascript:" URL. Scroll offsets from the WebView are forwarded to a listener once the page
 * scrolls past one frame height.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.ScrollWebView;

import java.util.ArrayList;
import java.util.List;

public class GameAssistantWebViewLoadingFrame extends FrameLayout implements ScrollWebView.OnScrollChangedListerner {
    protected static final String TAG = "MarketWebViewLoadingFrame";

    private View mLoadingView;
    private View mLoadedView;
    private View mOfflineView;
    private RelativeLayout container;
    /**
     * Every error panel built by createOfflineView is recorded here so that changeOfflineView can
     * reset each one. init builds exactly one, and this list must exist before that call because
     * createOfflineView adds to it.
     */
    private List<RelativeLayout> offlineLayout;

    private WebView mWebView;
    private TextView retryBtn;
    
    private OnReloadListener mReloadListener;

    private OnWebViewScrollListener scrollListener;
    
    /**
     * Set to true by the chrome client when progress first reaches 90, so the switch to the loaded
     * view is posted only once per load. It is cleared by reload, reset and every invokeJSMethod
     * call.
     */
    private boolean isLoaded = false;
    
    /**
     * Holds the last code passed to onReceivedError. While it is nonzero, the progress-based
     * switch to the loaded view is blocked until reload or reset puts it back to 0.
     */
    private int mErrorCode = 0;

    /**
     * Shared by both children of the error panel. createLoadedView declares a local variable of
     * the same name, so that method leaves this field untouched.
     */
    private RelativeLayout.LayoutParams layout_lp = null;

    /**
     * The value returned is stored into ImageListAdapter.mNeedMonitorScrollOneScreen. Returning
     * false therefore stops onSChanged from calling the listener again until that flag is set true
     * elsewhere.
     */
    public interface OnWebViewScrollListener {
        boolean onScrollScreen();
    }

    public GameAssistantWebViewLoadingFrame(Context context) {
        super(context);
        this.init();
    }
    
    public GameAssistantWebViewLoadingFrame(Context context, String url) {
        super(context);
        this.init();
    }

    /**
     * createLoadedView must run here because it creates mWebView, which most public methods use.
     * Children are added error panel first and spinner last, so the spinner is drawn on top of the
     * other two in the FrameLayout.
     */
    private void init() {
        this.mLoadingView = this.createLoadingView();
        this.mLoadedView = this.createLoadedView();
        offlineLayout = new ArrayList<RelativeLayout>();
        this.mOfflineView = this.createOfflineView();
        this.addView(this.mOfflineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(this.mLoadedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(this.mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    
    public WebView getWebView() {
        return this.mWebView;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }
    
    /**
     * Exposes the object to page script under the name it reports for itself. A null argument is
     * ignored.
     */
    public void setJavaScriptInterface(AnzhiJavaScriptInterface ajsi) {
        if (ajsi != null) {
            this.mWebView.addJavascriptInterface(ajsi, ajsi.getJavaScriptInterfaceName());
        }
    }

    public void setBottomPadding(int px) {
        this.setPadding(0, 0, 0, px);
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setScrollListener(OnWebViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    
    public void setOnReloadListener(OnReloadListener mReloadListener) {
        this.mReloadListener = mReloadListener;
    }

    public void loadUrl(String url) {
        this.mWebView.loadUrl(url);
        LogUtils.i("WebView loadUrl = " + url);
    }

    public void postUrl(String url, byte[] postData) {
        this.mWebView.postUrl(url, postData);
        LogUtils.i("WebView postUrl = " + url);
    }

    /**
     * Builds a vertical LinearLayout on the page background colour, with the spinner image centred
     * inside it.
     */
    private View createLoadingView() {
        MarketImageView loadingImage = new MarketImageView(this.getContext());
        loadingImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.new_spinner));

        LinearLayout loadingLayout = new LinearLayout(this.getContext());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingLayout.addView(loadingImage, imageParams);

        LinearLayout.LayoutParams textTipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textTipParams.topMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.tip_top_bottom);
        textTipParams.gravity = Gravity.CENTER_HORIZONTAL;
        textTipParams.leftMargin = textTipParams.rightMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.loading_frame_text_tip_margin);
        loadingLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.bg_page));
        return loadingLayout;
    }

    /**
     * Wraps a ScrollWebView in a RelativeLayout and registers this frame as its scroll listener,
     * so onSChanged receives the page's scroll offsets. The cache mode and both clients come from
     * overridable methods, and a subclass override is called while this constructor is still
     * running, before the subclass's own fields are initialised.
     */
    protected View createLoadedView() {
    	container = new RelativeLayout(this.getContext());
        this.mWebView = new ScrollWebView(this.getContext());
        ((ScrollWebView) this.mWebView).setOnScrollChangedListerner(this);
        WebSettings settings = this.mWebView.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(getWebViewCacheMode());
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        this.mWebView.setWebChromeClient(this.getWebChromeClient());
        this.mWebView.setWebViewClient(this.getWebViewClient());
        this.mWebView.requestFocusFromTouch();
        this.mWebView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_page));

        RelativeLayout.LayoutParams layout_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(this.mWebView, layout_lp);
        
        return container;
    }

    /**
     * Inflates a portrait error layout and a landscape no-content layout, wires the retry button
     * in each to reload(), and centres both children inside one RelativeLayout. The panel is
     * recorded in the offlineLayout list, and only the portrait child starts out visible.
     */
    public View createOfflineView() {
    	RelativeLayout offlineLayout = new RelativeLayout(this.getContext());
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	offlineLayout.setLayoutParams(layoutParams);
        View innercontainer = View.inflate(this.getContext(),
                R.layout.offline_layout, null);
        innercontainer.setId(R.id.innercontainer);
        
        retryBtn = (Button) innercontainer.findViewById(R.id.btn_offline_retry);
        retryBtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_download));
        retryBtn.setTextColor(getContext().getResources().getColor(R.color.btn_default));
        // The width and height come from dimension resources. The rules place the button below
        // R.id.txt_offline, centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(getContext().getResources().getDimension(R.dimen.loading_frame_btn_width)), getContext().getResources().getDimensionPixelSize(R.dimen.list_item_op_height));
        params.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryBtn.setLayoutParams(params);
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reload();
            }
        });
        
        //横屏显示
        View landscape = View.inflate(this.getContext(), R.layout.landscape_btn_no_content_layout, null);
        ImageView img = (ImageView)landscape.findViewById(R.id.img_icon);
        TextView txt = (TextView)landscape.findViewById(R.id.txt_no_content);
        img.setImageResource(R.drawable.bg_no_comment);
        txt.setText(R.string.offline_text);
        txt.setTextColor(Color.BLACK);
        txt.setTextSize(18);

        landscape.setId(R.id.landscape);
       
        // From here retryBtn refers to the landscape button. The params object set up for the
        // portrait button is reused, so both buttons share one LayoutParams instance.
        retryBtn = ((TextView) landscape.findViewById(R.id.btn_no_content_refresh));
        retryBtn.setBackgroundResource(R.drawable.ic_btn_download);
        retryBtn.setTextColor(getContext().getResources().getColor(R.color.btn_default));
        retryBtn.setText(R.string.retry);
        params.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryBtn.setLayoutParams(params);
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reload();
            }
        });

        
        layout_lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        layout_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        offlineLayout.addView(innercontainer, layout_lp);
        offlineLayout.addView(landscape, layout_lp);
        this.offlineLayout.add(offlineLayout);
        
        offlineLayout.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
        offlineLayout.findViewById(R.id.landscape).setVisibility(View.GONE);
        return offlineLayout;
    }
    
    /**
     * Puts every recorded panel back to showing its portrait child and hiding its landscape child.
     */
    public void changeOfflineView(){
    	int i = 0;
    	while(i<offlineLayout.size()){
    		if(offlineLayout != null){
    			offlineLayout.get(i).findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
    			offlineLayout.get(i).findViewById(R.id.landscape).setVisibility(View.GONE);
    		}
    		i++;
    	}
    }

    /**
     * Posting defers the work until after the current message on the view's queue. The method
     * shows the spinner, clears the load state and only then asks the listener to load again. With
     * no listener set, the spinner stays up and nothing is loaded.
     */
    public void reload() {
        this.post(new Runnable() {

            @Override
            public void run() {
                mOfflineView.setVisibility(View.GONE);
                mLoadedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                isLoaded = false;
                mErrorCode = 0;
                if (mReloadListener != null) {
                    mReloadListener.onReloadUrl();
                }
            }
        });
    }
    
    /**
     * Does the same state and visibility reset as reload, but runs immediately on the calling
     * thread and does not call the reload listener. Because it touches views, it has to be called
     * from the UI thread.
     */
    public void reset() {
        mOfflineView.setVisibility(View.GONE);
        mLoadedView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        isLoaded = false;
        mErrorCode = 0;
    }
    
    public WebChromeClient getWebChromeClient() {
        return new MarketWebChromeClient();
    }

    public WebViewClient getWebViewClient() {
        return new MarketWebViewClient();
    }

    /**
     * The header becomes the WebView's first child, placed at (0,0) across the full width. Its
     * height is then passed to the page in dp, truncated to an int: for example, 120 px at density
     * 2 calls setHeaderHeight(60).
     */
    public void setHeaderView(View HeaderView, int height) {
        if (this.mWebView != null) {
            this.mWebView.addView(HeaderView, 0, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));

            this.invokeJSMethod("setHeaderHeight", (int)(height / this.getResources().getDisplayMetrics().density));
        }

    }
    
    public void onWebViewLoadCompleted() {
        this.post(new Runnable() {
            
            @Override
            public void run() {
                mOfflineView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadedView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * If a no-content drawable is available, it is placed in both icon views. When the drawable is
     * backed by a bitmap, both icons are first resized to the bitmap's size times density divided
     * by 3: a 300×240 bitmap at density 2 gives 200×160 px. If there is no drawable, the existing
     * icons stay. In every case the error panel is shown last.
     */
    public void onWebViewLoadFailed() {
        this.post(new Runnable() {
            
            @Override
            public void run() {
                Drawable drawable = NoContentImgManager.getInstance(getContext()).getNoContentImgDrawable(
                        2,
                        true);
                if (drawable != null) {
                    View landscape_layout = mOfflineView.findViewById(R.id.landscape);
                    View mInnerLayout = mOfflineView.findViewById(R.id.innercontainer);
                    ImageView img_landscape = (ImageView) landscape_layout.findViewById(R.id.img_icon);
                    ImageView img_innercontainer = (ImageView) mInnerLayout.findViewById(R.id.img_icon);
                    // Both layouts must contain an R.id.img_icon view. If either is missing, the
                    // icons are left unchanged and the panel is still shown.
                    if(img_landscape != null && img_innercontainer != null){
                    	if (drawable instanceof BitmapDrawable) {
                    		float density = getContext().getResources().getDisplayMetrics().density;
							RelativeLayout.LayoutParams param_landscape = (RelativeLayout.LayoutParams) img_landscape
									.getLayoutParams();
							RelativeLayout.LayoutParams param_innercontainer = (RelativeLayout.LayoutParams) img_innercontainer
									.getLayoutParams();

							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							if (bitmap != null) {
								int height = (int) (bitmap.getHeight() * density / 3.0f);
								int width = (int) (bitmap.getWidth() * density / 3.0f);

								param_landscape.height = (int) height;
								param_innercontainer.height = (int) height;

								param_landscape.width = (int) width;
								param_innercontainer.width = (int) width;
								img_landscape.setLayoutParams(param_landscape);
								img_innercontainer						.setLayoutParams(param_innercontainer);
							}
						}
                        img_landscape.setImageDrawable(drawable);
                        img_innercontainer.setImageDrawable(drawable);
                    }
                }
                
                mOfflineView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mLoadedView.setVisibility(View.GONE);
            }
        });
    }

    public interface OnReloadListener {
        public void onReloadUrl();
    }

    /**
     * Builds the call on the UI thread. CharSequence arguments are wrapped in single quotes,
     * Integer and Long arguments are written as they are, and arguments are joined by commas:
     * ("f", "a", 5) gives javascript:f('a',5). Does nothing if the WebView was never created.
     */
    public void invokeJSMethod(final String methodName, final Object... args) {
        if (this.mWebView != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    String params = "";;
                    if (args != null && args.length > 0) {
                        for (int i = 0; i < args.length; ++i) {
                            Object arg = args[i];
                            if (arg instanceof CharSequence) {
                                params += "'" + arg + "'";
                            } else if (arg instanceof Integer || arg instanceof Long) {
                                params += arg;
                            } else {
                                LogUtils.e("Unsupport datatype " + arg);
                                // An unsupported argument is logged and skipped along with the
                                // comma that would follow it.
                                continue;
                            }
                            if (i != args.length - 1) {
                                params += ",";
                            }
                        }
                    } 
                    
                    // When no argument produced text, the method is called with an empty argument
                    // list.
                    if (!params.equals("") && !params.equals(",")) {
                        // Clearing the flag lets the next progress report of 90 or more post
                        // onWebViewLoadCompleted again.
                        isLoaded = false;
                        LogUtils.e("loadUrl " + String.format("javascript:%s(%s)", methodName, params));
                        mWebView.loadUrl(String.format("javascript:%s(%s)", methodName, params));
                    } else {
                        isLoaded = false;
                        mWebView.loadUrl(String.format("javascript:%s()", methodName));
                    }
                    
                }
            });

        }

    }

    /**
     * t is the new vertical scroll offset. The listener runs only when it is set, the shared flag
     * is true, the frame has been laid out, and the page has scrolled past one frame height: with
     * an 800 px frame, t = 801 triggers it and t = 800 does not.
     */
    @Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		if (scrollListener != null && ImageListAdapter.mNeedMonitorScrollOneScreen && t > getHeight()
				&& getHeight() > 0) {
			
			ImageListAdapter.mNeedMonitorScrollOneScreen = scrollListener.onScrollScreen();
		}
	}
	
    
    class MarketWebChromeClient extends WebChromeClient {
        
        public void onProgressChanged (WebView view, int newProgress) {
            LogUtils.e("onProgressChanged " + newProgress + ", isLoaded " + isLoaded);
            // The loaded view is shown once progress reaches 90, before the page reports 100.
            // isLoaded limits this to once per load, and a recorded error keeps the error panel up
            // even if progress keeps rising. The switch itself happens 100 ms later, through a
            // posted call.
            if (newProgress >= 90 && !isLoaded && mErrorCode == 0) {
                isLoaded = true;
                
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onWebViewLoadCompleted();
                    }
                }, 100);
            }
        }
    }

    class MarketWebViewClient extends WebViewClient {
        
        /**
         * WebViewClient error codes are negative constants, so storing one always makes mErrorCode
         * nonzero. That blocks the progress-based switch before the error panel is posted.
         */
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            LogUtils.e("errorCode " + errorCode);
            mErrorCode = errorCode;
            onWebViewLoadFailed();
        }
    }
    
    
    /**
     * LOAD_NO_CACHE makes every load go to the network. The value is read once, when
     * createLoadedView configures the settings, so changing it later has no effect on an existing
     * frame.
     */
    public int getWebViewCacheMode() {
        return WebSettings.LOAD_NO_CACHE;
    }
}
