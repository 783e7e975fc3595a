/*
 * Hosts a web page inside a market activity, using either a built-in TouchInterceptWebFrame or a
 * frame object supplied by the h5web plugin, chosen by bit 2 of the show flag. Every frame access
 * branches on isH5(): the built-in frame is called directly, and the plugin object is called by
 * reflection on its runtime class. The expected order is constructor, createView (which creates
 * mWebFrame and mContainer), startLoading (whose content callback reads the SID and calls
 * loadUrl), then registerListeners. Download, install and package events are forwarded to page
 * script only for ids or packages the JavaScript interface registered. Share parameters set from
 * script flow into ShareManager, and share results return to the page as onSharedResult.
 */
package unnamed;

import com.priravan.market.control.ShareManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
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

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.HomeGroup;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame.TouchInterceptWebFrame;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.sina.weibo.sdk.api.TextObject;

import org.json.JSONException;
import org.json.JSONObject;
import com.priravan.market.control.DownloadManager;

/**
 * One object serves as the listener for activity results, package changes, reloads, downloads,
 * installs, plugin info and share callbacks, so registering this with each manager routes all of
 * those events here.
 */
public class WebPageDelegate implements  
	PreferenceManager.OnActivityResultListener, AppManager.PackageChangeListener, 
	MarketWebViewLoadingFrame.ReloadListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
	PluginManager.PluginInfoListener,
	ShareManager.IShareContentCallBack, ShareManager.IShareResultListener{
	
	private MarketBaseActivity mMarketBaseActivity;
    /**
     * Selects the built-in frame's cache mode in getWebViewCacheMode: LOAD_DEFAULT while true,
     * LOAD_NO_CACHE otherwise.
     */
    private boolean mCacheEnabled = true;
    private LaunchWebInfo mWebInfo;
    private AnzhiJavaScriptInterface mJsInterface;
    private ShareManager mShareController;
    public String pageTitle;
    /**
     * Set in createView when network images are blocked; the first onPageFinished unblocks them
     * and clears this flag, so the unblocking happens once per view.
     */
    private boolean mLoadImagePending = false;
    private StatefulFrameLayout mTaskWebFramaLayout;
    private RelativeLayout mContainer;
    /**
     * Holds the last negative WebView error code, with 0 meaning no error; it is reset on page
     * start while no error has been seen, on reload, and after the load-complete report.
     */
    private int mErrorCode = 0;
    private String mSID;
	private PageGroup mPoster;
    /**
     * Copied from the launch info and passed to the plugin when it is asked for its frame.
     */
    private int mWebType;
    /**
     * Bit 2 selects the plugin frame (see isH5); it stays 0 when the launch info is not a web
     * launch, so such tabs use the built-in frame.
     */
    private int mWebShowFlag;
  //webFrame是包含MarketWebViewLoadingFrame的Frame
    private Object mWebFrame;
    
	/**
	 * Used by the anonymous JavaScript interface in createJsInterface to reach a delegate's share
	 * manager, container and frame.
	 */
	public static ShareManager getShareController(WebPageDelegate d){
		return d.mShareController;
	}
	
	public static RelativeLayout getWebContainer(WebPageDelegate d){
		return d.mContainer;
	}
	
	public static Object getWebFrame(WebPageDelegate d){
		return d.mWebFrame;
	}
	
    /**
     * Only a launch info with id 65552 that is also a LaunchWebInfo supplies the web type and show
     * flag; otherwise mWebInfo stays null and the page is never H5.
     */
    public WebPageDelegate(MarketBaseActivity activty, 
    		PageGroup poster, LaunchConfig.LaunchTab launchTab){
    	mMarketBaseActivity = activty;
		mPoster = poster;
		if(launchTab.getLaunchInfo().getLaunchId() == 65552 && 
				launchTab.getLaunchInfo() instanceof LaunchWebInfo){
			 mWebInfo =  (LaunchWebInfo)launchTab.getLaunchInfo();
			 mWebType = mWebInfo.getWebType();
			 mWebShowFlag = mWebInfo.getShowFlag();
		}else{
			 mWebShowFlag = 0;
		}
    	// Must come after the flag is assigned, because increaseActivityCount counts only when
    	// isH5() is already true.
    	increaseActivityCount();
    	mShareController = new ShareManager(activty);
    	// Registering for activity results lets onActivityResult pass share SDK results on to
    	// mShareController.
    	activty.addActivityResultListener(this);
    }
    
    /**
     * Returns the WebView of whichever frame is active, finding the plugin frame's getWebView by
     * reflection; it requires a non-null mWebFrame, so callers check that first.
     */
    public WebView getWebView2() {
    	if(!isH5()){
    		return ((TouchInterceptWebFrame) mWebFrame).getWebView();
    	}else{
	    	return ReflectUtil.invoke(WebView.class, mWebFrame.getClass(), "getWebView", null, mWebFrame, null);
    	}
    }
    
    public String getSid(){
    	return mSID;
    }
    
    public boolean isH5(){
    	// Example: a flag of 3 (binary 11) has bit 2 set, so the page is H5; a flag of 1 does not.
    	return (mWebShowFlag & 2) == 2;
    }
    
    /**
     * Builds {"appType": from, "resultType": result} and passes its JSON text to the page's
     * onSharedResult; nothing is sent before createView or after destroyWebView.
     */
    public void notifyShareResult(int result, int from){
    	if(mWebFrame != null){
	    	JSONObject jsonCfg = new JSONObject();
			try {
				jsonCfg.put("appType", from);
				jsonCfg.put("resultType", result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	callJavaScript("onSharedResult", jsonCfg.toString());
    	}
    }
    
    /**
     * Hands the layout that should take part in touch interception to the frame, either directly
     * or through the plugin's method of the same name.
     */
    public void setTouchInterceptView(ViewGroup contentLayout){
    	if(!isH5()){
    		((TouchInterceptWebFrame) mWebFrame).setTouchInterceptionViewGroup(contentLayout);
    	}else{
    		ReflectUtil.invoke(Void.class, mWebFrame.getClass(), "setTouchInterceptionViewGroup", new Class[]{ViewGroup.class}, mWebFrame, new Object[]{contentLayout});
    	}
    }
    
    /**
     * On the built-in path the listener must be a ScrollListener, or the cast throws; on the
     * plugin path it is passed as an Object to the plugin's fast-scroll view.
     */
    public void setScrollListener2(Object listener){
    	if(!isH5()){
    		((TouchInterceptWebFrame) mWebFrame).getFastScrollWebView().setScrollFlingAndIdleListener((ScrollListener)listener);
    	}else{
    		Object webView = ReflectUtil.invoke(View.class, mWebFrame.getClass(), "getFastScrollWebView", null, mWebFrame, null);
    		//setScrollFlingAndIdleListener在父类中查找
    		ReflectUtil.invoke(Void.class, webView.getClass().getSuperclass(), "setScrollFlingAndIdleListener", new Class[]{Object.class}, webView, new Object[]{listener});
    	}
    }

    /**
     * A blank url falls back to getDefaultUrl. The plugin frame gets url and sid unchanged, while
     * the built-in frame gets skin and source query parameters appended and is marked not loaded,
     * so the chrome client reports completion again.
     */
    public void loadUrl(String url, String sid) {
		if (mWebFrame == null) {
			return;
		}
		if (StringUtils.isBlank(url)) {
			url = getDefaultUrl();
		}
		if(isH5()){
			ReflectUtil.invoke(Void.class, mWebFrame.getClass(), "loadUrl", new Class[]{String.class,String.class}, mWebFrame, new Object[]{url,sid});
		}else{
			byte[] data = buildUserInfoBytes();
			if(!TextUtils.isEmpty(url)){
				boolean hasParameter = url != null && url.indexOf('?') > 0;
				StringBuilder sb = new StringBuilder();
				sb.append(url).append(hasParameter ? "&" : "?");
				sb.append("skinvc").append("=").append(6200).append("&")
						.append("skinpkg").append("=")
						.append(AppManager.getInstance(mMarketBaseActivity).getSkinPackage())
						.append("&")
						.append("azfrom").append("=")
						.append("anzhi");
				//跟setLoaded(true)配对 
				((TouchInterceptWebFrame) mWebFrame).setLoaded(false);
				// Without user-info bytes the decorated URL is fetched with GET; with them (web
				// type 1) the undecorated url is POSTed with the bytes as the body, so the skin
				// parameters are not sent in that case.
				if(data == null){
					((TouchInterceptWebFrame) mWebFrame).loadUrl(sb.toString());
				}else{
					((TouchInterceptWebFrame) mWebFrame).postUrl(url, data);
				}
			}
		}
	}
    
    /**
     * Creates the stateful layout and triggers load. Its createContentView reads the SID, starts
     * loadUrl(null, null) (the default URL) and returns null rather than a view. This must run
     * after createView, because loadUrl returns early without a frame, and before onReloadUrl,
     * which reuses this layout.
     */
    public void startLoading(){
    	mTaskWebFramaLayout = new StatefulFrameLayout(mMarketBaseActivity) {
			
			@Override
			public boolean loadContent(View contentView) {
				// Whether the layout loads at all is delegated to shouldLoadContent, which callers
				// can override.
				return WebPageDelegate.this.shouldLoadContent();
			}
			
			@Override
			public View createContentView() {
				WebPageDelegate.this.mSID = AppPrefs.getInstance(WebPageDelegate.this.mMarketBaseActivity).getSID();
				WebPageDelegate.this.loadUrl(null, null);
				return null;
			}
		};
		mTaskWebFramaLayout.load();
    }
        
    /**
     * Builds the container, the JS interface and the frame. In H5 mode the plugin first receives
     * the activity and handler and is then asked for a frame; a null result falls back to the
     * built-in frame and clears bit 2 in both the local flag and mWebInfo, so later isH5() calls
     * take the built-in path.
     */
    public View createView(){
    	mContainer = new TouchInterceptLayout(mMarketBaseActivity);
    	mJsInterface = createJsInterface();
    	if(isH5()){
			 // 设置Activity和Handler，供插件使用
    		PluginManager.getInstance(mMarketBaseActivity).invokePluginMethod("com.priravan.plugin.h5web", "setActivity",
    						new Class[] { Activity.class },
    						new Object[] { mMarketBaseActivity });
    		PluginManager.getInstance(mMarketBaseActivity).invokePluginMethod("com.priravan.plugin.h5web", "setHandler",
    						new Class[] { Handler.class },
    						new Object[] { mMarketBaseActivity.getHandler() });
    		// 从插件获取WebView外层Frame
    		mWebFrame = PluginManager.getInstance(mMarketBaseActivity).invokePluginMethod("com.priravan.plugin.h5web", "getWebLoadingFrame",
    						new Class[] { Activity.class, Object.class, Object.class, int.class, int.class, int.class, int.class },
    						new Object[] { mMarketBaseActivity, this,  mJsInterface, 
    						mMarketBaseActivity.getThemeDimenPixelSize(2131165823), getLoadingPadding(), getOfflinePadding() , mWebType});
    		if(mWebFrame == null){
    			// 插件不可用时改用内置WebView
    			mWebFrame = createWebFrame();
    			// XOR clears bit 2 here because this branch runs only when it is set; mWebInfo is
    			// non-null because a non-zero flag can only come from a LaunchWebInfo.
    			mWebShowFlag ^= 2;
    			mWebInfo.setShowFlag(mWebShowFlag);
    		}
    	}else{
    		mWebFrame = createWebFrame(); 
    	}
    	
		// Low-end devices load images automatically from the start, while others wait until
		// onPageFinished turns this on. Both block network images until the first page finishes,
		// tracked by mLoadImagePending.
		if (DeviceUtils.isLowEndDevice()) {
			getWebView2().getSettings().setLoadsImagesAutomatically(true);
		} else {
			getWebView2().getSettings().setLoadsImagesAutomatically(false);
		}
		getWebView2().getSettings().setBlockNetworkImage(true);
		mLoadImagePending = true;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The plugin frame is wired by reflection and its inner loading-frame view is added. The
		// built-in frame is added as itself and receives the JS interface here, whereas the plugin
		// got it in getWebLoadingFrame.
		if(isH5()){
			ReflectUtil.invoke(Void.class, mWebFrame.getClass(), "setOnReloadListener", new Class[]{Object.class}, mWebFrame, new Object[]{this});
			View frameContainer = ReflectUtil.invoke(View.class, mWebFrame.getClass(), "getMarketWebViewLoadingFrame", null, mWebFrame, null);
			mContainer.addView(frameContainer, params);
		}else{
			((TouchInterceptWebFrame) mWebFrame).setOnReloadListener(this);
			((TouchInterceptWebFrame) mWebFrame).setJavaScriptInterface(mJsInterface);
			mContainer.addView((TouchInterceptWebFrame) mWebFrame, params);
			// For web type 1, a stored H5 SDK user-agent suffix is appended to the WebView's
			// current user agent when it is not blank.
			if(mWebInfo != null && mWebInfo.getWebType() == 1){
				 String ua = AppPrefs2.getInstance(mMarketBaseActivity).getH5SdkUA();
				 if(!StringUtils.isBlank(ua)){
					 getWebView2().getSettings().setUserAgentString(getWebView2().getSettings().getUserAgentString()+ua);
				 }
			}
		}
		return mContainer;
    }
    
    /**
     * Builds the built-in frame, whose hooks feed back into this delegate: the page client, a
     * chrome client that records titles into pageTitle, the cache mode from mCacheEnabled, a
     * download listener, and the bottom margin and paddings.
     */
    private TouchInterceptWebFrame createWebFrame(){
    	return new TouchInterceptWebFrame(mMarketBaseActivity){

			@Override
			public WebViewClient getWebViewClient() {
				return new PageWebViewClient();
			}

			@Override
			public WebChromeClient getWebChromeClient() {
				return new ProgressWebChromeClient(WebPageDelegate.this.mMarketBaseActivity){

					@Override
					public void onReceivedTitle(WebView view, String title) {
						   WebPageDelegate.this.pageTitle = title;
					}
				};
			}

			@Override
			public int getWebViewCacheMode() {
				return WebPageDelegate.this.mCacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE;
			}

			@Override
			public DownloadListener createDownloadListener(WebView webView) {
				return new WebPageBaseActivity.WebDownloadListener(WebPageDelegate.this.mMarketBaseActivity.getApplicationContext(),webView);
			}

			@Override
			public int getLoadedViewBottomMargin() {
				return WebPageDelegate.this.mMarketBaseActivity.getThemeDimenPixelSize(2131165823);
			}

			@Override
			public int getLoadingViewPaddingBottom() {
				return WebPageDelegate.this.getLoadingPadding();
			}

			@Override
			public int getOfflineViewPaddingBottom() {
				return WebPageDelegate.this.getOfflinePadding();
			}

			@Override
			protected boolean canFastScroll() {
				return true;
			}
    	};
    }
    
    /**
     * Pairs with unregisterListeners, which removes the same three registrations so events stop
     * reaching this delegate.
     */
    public void registerListeners(){
    	 DownloadManager.getInstance(mMarketBaseActivity).registerDownloadObserver(this);
         AppManager.getInstance(mMarketBaseActivity).addPackageChangeListener(this);
         DownloadManager.getInstance(mMarketBaseActivity).registerInstallObserver(this);
    }
    
    public void unregisterListeners(){
    	DownloadManager.getInstance(mMarketBaseActivity).unregisterDownloadObserver(this);
        AppManager.getInstance(mMarketBaseActivity).removePackageChangeListener(this);
        DownloadManager.getInstance(mMarketBaseActivity).unregisterInstallObserver(this);
    }
    
    /**
     * Builds the JS interface with overrides for sharing, page-reported touch state and the
     * fast-scroll bar.
     */
    public AnzhiJavaScriptInterface createJsInterface(){
        return new AnzhiJavaScriptInterface(mMarketBaseActivity){
         
 			@Override
 			protected void setShareParaAndShowDialog(String url,
 						String title, String desc, String shareUrl,
 						String iconUrl) {
 				WebPageDelegate.this.mShareTitle = title;
 				WebPageDelegate.this.mShareText = desc;
 				WebPageDelegate.this.mShareUrl = shareUrl;
 				WebPageDelegate.this.mShareImage = iconUrl;
	        	getShareController(WebPageDelegate.this).setShareParams(WebPageDelegate.this.pageTitle,
		        		title, desc, shareUrl, iconUrl, 
		        		WebPageDelegate.this, WebPageDelegate.this);
	        	getShareController(WebPageDelegate.this).getSharedExtraList();
 			}
        	
        	@JavascriptInterface
            public void handledTouchEvent(int state, int x, int y) {
            	Logger.debug("MarketViewPager2 handledTouchEvent:"+ state +","+x+","+y);
            	if(getWebContainer(WebPageDelegate.this) instanceof TouchInterceptLayout){
            		((TouchInterceptLayout)getWebContainer(WebPageDelegate.this)).setTouchState(state, x, y);
            	}
            }

			@Override
			public void setFastScrollBtnEnable(boolean enable) {
				if(!WebPageDelegate.this.isH5() && getWebFrame(WebPageDelegate.this) != null){
					((TouchInterceptWebFrame)getWebFrame(WebPageDelegate.this)).getFastScrollWebView().setFastScrollBarEnable(enable);
				}
			}
         };
	}

    /**
     * Marks the frame loaded once progress reaches 70; later updates see isLoaded() and do
     * nothing, so each loadUrl produces at most one report. The view is shown and the report sent
     * only when no error is recorded and the network is enabled.
     */
    class ProgressWebChromeClient extends MarketWebViewLoadingFrame.AnzhiWebChromeClient {

		public ProgressWebChromeClient(MarketBaseActivity activity) {
			super(activity);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 进度达到70即视为加载完成
			if (newProgress >= 70 && mWebFrame != null && !((TouchInterceptWebFrame) mWebFrame).isLoaded()) {
				((TouchInterceptWebFrame) mWebFrame).setLoaded(true);
				if(mErrorCode == 0 && !MarketApplication.isNetworkDisabled()){
					((TouchInterceptWebFrame) mWebFrame).showWebView();
					
					// The URL is read before the task is queued, so the background task never
					// touches the WebView; the error code is cleared only after the report has
					// used it.
					final String url = view.getUrl();
					BackgroundExecutor.execute(new Runnable() {

						@Override
						public void run() {
							onLoadComplete(url);
							mErrorCode = 0;
						}
					});
				}
			}
		}

	}
    
    class PageWebViewClient extends WebViewClient {

		/**
		 * Once any error has been received this stays true for this client, so onPageStarted no
		 * longer clears mErrorCode.
		 */
		private boolean mPageErroed = false;
		/**
		 * URL that failed with ERR_CACHE_MISS; doUpdateVisitedHistory reloads the page when that
		 * URL reappears and then clears it.
		 */
		String errorUrl = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!mPageErroed) {
				mErrorCode = 0;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns image auto-loading on for devices where createView left it off.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			if (mLoadImagePending) {
				view.getSettings().setBlockNetworkImage(false);
				mLoadImagePending = false;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			Logger.error("onFormResubmission() resend"+resend+", dontResend "+dontResend);
			// Always resends form data instead of asking the user.
			resend.sendToTarget();
		}
		
		@Override
	    public void doUpdateVisitedHistory(WebView view, String url,  boolean isReload){
			// 之前因ERR_CACHE_MISS出错的链接再次出现时重新加载
			Logger.error("doUpdateVisitedHistory() url="+url+", isReload "+isReload);
			if(url.equals(errorUrl)){
				Logger.error("onReceivedError reload  url "+view.getUrl());
				((TouchInterceptWebFrame) mWebFrame).getWebView().reload();
				errorUrl = null;
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			//ERR_CACHE_MISS 本身不算一次错误
			if(errorCode <0){
				// Negative codes are WebViewClient error constants, and only these are stored in
				// mErrorCode. A cache miss with a frame present is not stored: the frame is marked
				// not loaded, reloaded, and the method returns before the error view.
				if("net::ERR_CACHE_MISS".equals(description)){
					Logger.error("errorCode "+errorCode+ " onReceivedError ignore ERR_CACHE_MISS! "+failingUrl);
					errorUrl = failingUrl;
					if((TouchInterceptWebFrame) mWebFrame != null){
						((TouchInterceptWebFrame) mWebFrame).setLoaded(false);
						((TouchInterceptWebFrame) mWebFrame).reloadPage();
						return;
					}
				}
			    mErrorCode = errorCode;
			}
			// Every other error, and a cache miss while the frame is null, marks the page as
			// errored and shows the error view.
			mPageErroed = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.error("errorCode "+errorCode+ " onReceivedError "+description + "," + failingUrl);
			if(mWebFrame != null){
				((TouchInterceptWebFrame) mWebFrame).showErrorView();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if (handler != null) {
				handler.cancel(); // 证书无效时拒绝加载
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links stay in this WebView; any other scheme goes to the system as an
			// ACTION_VIEW intent. True is returned in both cases, so the WebView never handles the
			// link itself.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (view != null) {
					view.loadUrl(url);
				}
				return true;
			} else {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mMarketBaseActivity.startActivity(i);
				} catch (Throwable t) {
					Logger.printStackTrace(t);
					// If the first start fails, it retries once with FLAG_ACTIVITY_NEW_TASK; a
					// second failure is only logged.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mMarketBaseActivity.startActivity(i);
					} catch (Throwable t1) {
						Logger.printStackTrace(t);
					}
				}
				return true;
			}
		}
    }
   
	/**
	 * Container that tells MarketViewPager whether to take touches, based on state reported by
	 * page script: states 0 and 2 intercept, and 1 (the default) does not.
	 */
	public static class TouchInterceptLayout extends RelativeLayout implements MarketViewPager.TouchInterceptor{
		private int touchState = 1;
		private int touchX;
		private int touchY;
		
		public TouchInterceptLayout(MarketBaseActivity context) {
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev);
		}
		
		@Override
		public boolean onInterceptTouch(MotionEvent ev) {
			return touchState == 0 
					|| touchState== 2;
		}

		private Runnable resetRunnable = new Runnable() {
			
			@Override
			public void run() {
				touchState = 1;
			}
		};
		/**
		 * Any state other than 1 reverts to 1 after 1000 ms unless a new state arrives first,
		 * since each call removes the pending reset. Example: state 2 at t=0 and again at t=800
		 * keeps intercepting until t=1800.
		 */
		public void setTouchState(int touchState, int x, int y){
			this.touchState = touchState;
			this.touchX = x;
			this.touchY = y;
			removeCallbacks(resetRunnable);
			if(touchState != 1){
				//try reset
				postDelayed(resetRunnable, 1000L);
			}
		}
	}
	
	/**
	 * Pages in a HomeGroup give their loading view 210 dp of bottom padding and their offline view
	 * 150 dp (see getOfflinePadding); every other group gets 0.
	 */
	public int getLoadingPadding(){
		return mPoster instanceof HomeGroup ? mMarketBaseActivity.dpToPx(210.0F) : 0;
	}
	
	public int getOfflinePadding(){
		return mPoster instanceof HomeGroup ? mMarketBaseActivity.dpToPx(150.0F) : 0;
	}
	
	   /**
	    * Adds to a static counter on MarketBaseActivity, but only for H5 pages.
	    */
	   public void increaseActivityCount() {
	        if(isH5()){
	        	MarketBaseActivity.unusedCounter ++;
	        }
	    }

    /**
     * For web type 1 only, returns "UserInfo=" plus the JSON and CRLF as bytes in the platform
     * default charset. A failing put is swallowed, so fields after it are missing. Other types
     * return null, which makes loadUrl use GET.
     */
    public byte[] buildUserInfoBytes() {
    	if(mWebInfo != null && mWebInfo.getWebType() == 1){
    		StringBuilder builder = new StringBuilder();
            JSONObject obj = new JSONObject();
    		try {
    			obj.put("version", MarketApplication.getVersionCode());
    			obj.put("channel", MarketApplication.getChannelCode());
    			obj.put("type", 2);  
    			AppPrefs appPrefs = AppPrefs.getInstance(mMarketBaseActivity);
    			obj.put("sid", appPrefs.getSID());
    			obj.put("uid", appPrefs.getUID());
    			obj.put("device", TmsProtocol.getDeviceJson(mMarketBaseActivity));
    		} catch (Exception e) {
    			
    		}
            
    		return builder.append("UserInfo=").append(obj.toString()).append("\r\n").toString().getBytes();
    	}else {
    		return null;
    	}
    }

	/**
	 * An empty result makes the built-in path load nothing, because loadUrl skips empty URLs.
	 */
	public String getDefaultUrl(){
		//Need override
		return "";
	}
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Answer given to the stateful layout's loadContent; true here.
	 */
	public boolean shouldLoadContent() {
		return true;
	}
	
    @BySDKLibInvoke
	public void onReceivedTittle(WebView view, String title, int which) {
		if (StringUtils.isBlank(title)) {
			return;
		}
		if(isH5()){
			pageTitle = title;
		}
	}
	@Override
	public String getShareTitle(int to) {
		return pageTitle;
	}
	@Override
	public String getShareText(int to) {
		switch(to){
		case 1:
			return buildTextObject().text;
		case 2:
		case 3:
		case 4:
			return mShareText;
		case 6:
			return mShareText;
		}
		return null;
	}
	
	public String mShareTitle;
	public String mShareText;
	public String mShareUrl;
	public String mShareImage;
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.title = "" + pageTitle;
		String url = mShareUrl;
		textObject.text = mShareText + url;
		return textObject;
	}

	@BySDKLibInvoke
    public void onLoadComplete(String url) {
		 WebLoadCompleteRequest r = new WebLoadCompleteRequest(mMarketBaseActivity);
		 r.setPath(StatsReporter.getPath());
		 
		 Logger.error("Dynamic web ->> onLoadComplete request "+"mWebInfo="+mWebInfo+"  ->> isH5="+isH5());
    	 
    	 if(isH5() && mWebInfo !=null){
    		 Logger.error("Dynamic web ->> onLoadComplete request "+"code="
    				 +r.prepareH5(getDefaultUrl(), getErrorCode(), mWebInfo.getId(), 1).send()+"  ->> isH5=true"); 
    	 }else{
    		 Logger.error("Dynamic web ->> onLoadComplete request "+"code="+r.prepare(getDefaultUrl(), getErrorCode()).send()); 
    	 }
    }

	public LaunchWebInfo getWebInfo() {
		return mWebInfo;
	}
	
	/**
	 * Removes the frame's view before detaching clients and destroying the WebView; getWebView2
	 * needs mWebFrame, so the null assignment comes last and all later JS callbacks return early.
	 */
	public void destroyWebView() {
		if(mWebFrame != null){
			if(isH5()){
				View frameContainer = ReflectUtil.invoke(View.class, mWebFrame.getClass(), "getMarketWebViewLoadingFrame", null, mWebFrame, null);
				mContainer.removeView(frameContainer);
			}else{
				mContainer.removeView((TouchInterceptWebFrame) mWebFrame);
			}
			WebView webView = getWebView2();
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.setDownloadListener(null);
			webView.removeAllViews();
			webView.destroy();
			mWebFrame = null;
	    }
	}

	@Override
	public void onInstallStart(final long id) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					if(mWebFrame == null || getWebView2() == null || mJsInterface == null){
						return;
					}else if(mJsInterface.hasRegisterDownloadObsever(id)){
						callJavaScript("onAutoInstalling", id);
					}
				}
			});
		}
	}

	/**
	 * For the plugin, the varargs array is passed as one Object[] argument to invokeJSMethod; the
	 * built-in frame receives the values directly. Either way a non-null frame is required.
	 */
	protected void callJavaScript(String method, Object... values) {
		if(isH5()){//H5
			ReflectUtil.invoke(Void.class, mWebFrame.getClass(), "invokeJSMethod", new Class[]{String.class, Object[].class}, mWebFrame, new Object[]{method, values});
		}else{
			((TouchInterceptWebFrame) mWebFrame).callJavaScript(method, values);
		}
	}
	@Override
	public void onInstallEnd(final long id,final boolean withFile) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					if(mWebFrame == null || getWebView2() == null || mJsInterface == null){
						return;
					}else if(mJsInterface.hasRegisterDownloadObsever(id)){
						// Script receives 1 when the install had a file and 0 otherwise.
						int autoInstallSuc = withFile? 1: 0;
						callJavaScript("onAutoInstallEnd", id,autoInstallSuc);
					}
				}
			});
		}
	
	}
	@Override
	public void onInstallCancel(final long id) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					if(mWebFrame == null || getWebView2() == null || mJsInterface == null){
						return;
					}else if(mJsInterface.hasRegisterDownloadObsever(id)){
						callJavaScript("onAutoInstallCancel", id);
					}
				}
			});
		}
	}

	@Override
	public void onPackageChanged(final PackageInfo info, boolean replace) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					if(mWebFrame == null || getWebView2() == null || mJsInterface == null){
						return;
					}else if(mJsInterface.hasRegisterInstallObserver(info.packageName)){
						callJavaScript("onInstalled", info.packageName);
					}
				}
			});
		}
	}

	@Override
	public void onDownloadCreated(final DownloadInfo info) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					if(mWebFrame == null || mJsInterface == null){
						return;
					}else if(mJsInterface.hasRegisterDownloadObsever(info.getAid())){
						callJavaScript("onDownloadCreated",info.getAid());
					}
				}
			});
		}
	}

	@Override
	public void onDownloadStateChanged(final long[] ids, final int newState, final int status) {
		Logger.error("onDownloadStateChanged newState "+newState);
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					// Each id is checked on its own, so an empty array calls nothing.
					for(int i=0;i<ids.length;i++){
						if(mWebFrame == null || mJsInterface == null){
							continue;
						}else if(mJsInterface.hasRegisterDownloadObsever(ids[i])){
							callJavaScript("onDownloadStateChanged",
									ids[i],newState);
						}
					}
				}
			});
		}
	}

	@Override
	public void onDownloadProgressed(final long fileSize, final long finishedSize, final long totalSize) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					if(mWebFrame == null || mJsInterface == null){
						return;
					}else if(mJsInterface.hasRegisterDownloadObsever(fileSize)
							&& mJsInterface.isShowProgess()){
						callJavaScript("onDownloadProgressed", fileSize,
								finishedSize, totalSize); 
					}
				}
			});
		}
	}

	@Override
	public void onDownloadDeleted(final long[] ids) {
		if(mMarketBaseActivity != null){
			mMarketBaseActivity.post2(new Runnable() {
				@Override
				public void run() {
					for(int i=0;i<ids.length;i++){
						if(mWebFrame == null || mJsInterface == null){
							continue;
						}else if(mJsInterface.hasRegisterDownloadObsever(ids[i])){
							callJavaScript("onDownloadDeleted", ids[i]);
						}
					}
				}
			});
		}
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Passes every result to the share manager and returns false.
		mShareController.onActivityResult(requestCode, resultCode, data);
		return false;
	}
	
	@Override
	public void onShareResult(int shareWhich, int from) {
		// Only share results 1 to 3 reach the page; any other value is dropped.
		switch(shareWhich){
		case 1:
		case 2:
		case 3:
			notifyShareResult(shareWhich, from);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	@BySDKLibInvoke
	public void onReloadUrl() {
		Logger.error("customWeb reload");
		//reset to init
		mErrorCode = 0;
		mTaskWebFramaLayout.showUnloadedView();
		mTaskWebFramaLayout.load();
	}

	@Override
	public void onPluginInfo(PluginInfo info) {
	}

	@Override
	public void onPluginUpdated(String packageName, boolean pluginAdded) {
	}
}
