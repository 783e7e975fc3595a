/*
 * A WebView that passes each scroll change to a single listener and can insert a header view as
 * its first child.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

	OnScrollChangedListerner onScrollListerner;

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ScrollWebView(Context context) {
		super(context);
	}
	
	public void setHeaderView(final View v){
		// Posted, so the header is added after the current work on the view's message queue has
		// finished.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				// Index 0 places the header before any existing children.
				ScrollWebView.this.addView(v, 0);
			}
		});
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// There is only one listener; setting another replaces it, and null turns the callback
		// off.
		if(onScrollListerner!=null){
			onScrollListerner.onSChanged(l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChangedListerner(OnScrollChangedListerner pl){
		onScrollListerner = pl;
	}
	
	/**
	 * Receives the new and previous horizontal and vertical scroll offsets in pixels.
	 */
	public interface OnScrollChangedListerner{
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
}
