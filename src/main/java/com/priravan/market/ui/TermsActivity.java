/*
 * Displays the terms page from a stored URL in a WebView and reports agreement back to the caller.
 * onCreate builds the web view before super.onCreate, then starts the stateful layout's load, then
 * loads the URL. The layout's loadContent waits on pageLoaded, which the chrome client sets when
 * progress reaches 100. Links tapped in the page open in an external activity. The OK button
 * finishes with RESULT_OK and an "agreed" extra.
 */
package com.priravan.market.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;

import unnamed.ActionBar;
import unnamed.AppPrefs;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;

public class TermsActivity extends ActionBarActivity implements
		View.OnClickListener, NavigationTitleBar.OnNavigationListener {

	private WebView webView;

	private StatefulFrameLayout stateLayout;

	View contentView;

	/**
	 * Set by the chrome client when progress reaches 100 and cleared at the start of loadContent;
	 * it ends that method's wait loop.
	 */
	boolean pageLoaded;

    /**
     * True when no terms URL is stored or the WebViewClient reports an error; reset to false when
     * a URL is loaded.
     */
    boolean loadFailed;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The web view and contentView must exist before the layout asks for its content view,
		// because that callback returns contentView.
		initWebView();
		super.onCreate(savedInstanceState);
		// stateLayout is assigned in createContentView3, so that method must have run by this
		// point or this call fails.
		stateLayout.load();
		initViews();
	}

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar actionBar = new NavigationTitleBar(this);
		actionBar.setTitle(getThemeString(R.string.term_btn));
		actionBar.setItemVisibility(-4, View.GONE);
		actionBar.setItemVisibility(-1, View.GONE);
		((NavigationTitleBar) actionBar).setOnNavigationListener(this);
		return actionBar;
	}

	private void initWebView() {
		contentView = inflateView(R.layout.activity_terms);
		View btAgree = contentView.findViewById(R.id.btn_ok);
		btAgree.setBackgroundDrawable(getThemeDrawable(R.drawable.btn_green_h));
		btAgree.setOnClickListener(this);

		webView = (WebView) contentView.findViewById(R.id.web);
		// This is a one-shot application flag: the cache is cleared once and the flag is reset, so
		// later terms screens reuse the cache.
		if (MarketApplication.isClearWebCache()) {
            webView.clearCache(true);
            MarketApplication.setClearWebCache(false);
        }

        WebSettings webSettings = webView.getSettings();
 
        webSettings.setSupportMultipleWindows(true);
 
        // turn on cache, so that we don't need to re-load everytime
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
 
        // this is a MUST if your page uses javascript
        webSettings.setJavaScriptEnabled(true);
 
        // don't save passwords
        webSettings.setSavePassword(false);
 
        // allow script to open windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
 
        // change text encoding
        webSettings.setDefaultTextEncodingName("UTF-8");
 
        // scrollbar overlays the content
        webView.setVerticalScrollbarOverlay(true);
 
        // ask for focus
        webView.requestFocusFromTouch();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a full 100 ends the wait; intermediate progress values are ignored.
                if (newProgress == 100) {
                	Logger.debug("Load web view done!");
                    pageLoaded = true;
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {

        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		loadFailed = true;
        	}
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handed to an external viewer, and returning true below keeps
                // the WebView itself on the terms page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Tags the intent with this package name, the extra a browser uses to reuse one
                // window per calling app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                try {
                	startActivity(intent);
                } catch (ActivityNotFoundException excep) {
                	Logger.error(excep);
                	// Only mailto links get a message when no handler exists; other unresolved
                	// links are just logged.
                	if (url != null && url.contains("mailto")) {
                		showToast(R.string.email_client_not_found, Toast.LENGTH_SHORT);
                	}
                }
                return true;
            }
        });
	}

	@Override
	public View createContentView3() {
		stateLayout = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View invokeView) {
				// Reset first, so a completion flag left over from an earlier load does not end
				// the wait at once.
				pageLoaded = false;
				
				// wait for the page to finish loading, polling every 20 ms
				for (int i = 0; i < 3000; i++) {
					// The loop bounds the wait at 3000 passes of 20 ms, about 60 seconds.
					if (pageLoaded) {
						break;
					}
					try {
						Thread.sleep(20);
					} catch (Exception e) {
						Logger.error(e);
					}
				}
				
				// Returns true whether or not the page finished, so a timeout is not shown as a
				// load failure.
				return true;
			}

			@Override
			public void refreshContent() {
			}

			@Override
			public View createContentView() {
				return TermsActivity.this.getContentView();
			}

		};
		return stateLayout;
	}

	boolean initViews() {
		// A null or empty URL skips loading and marks the load as failed instead.
		String termsUrl = AppPrefs.getInstance(this).getTermsUrl();
		if (!TextUtils.isEmpty(termsUrl)) {
			webView.loadUrl(termsUrl);
            loadFailed = false;
		} else {
            loadFailed = true;
        }
		return true;
	}

	View getContentView() {
		return contentView;
	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			Intent intent = new Intent();
			// The caller reads this boolean "agreed" extra from the activity result.
			intent.putExtra("agreed", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
