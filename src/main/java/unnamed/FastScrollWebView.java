/*
 * Wraps a WebView in an AbsoluteLayout with a Button used as a fast-scroll thumb on the right
 * edge. While the page scrolls, the thumb's top is set from the scroll offset, and dragging the
 * thumb scrolls the page by the inverse ratio. The thumb shows during finger scrolling of pages at
 * least twice the view height. After touch up, a background task waits until the scroll position
 * stops changing and then hides it through the handler. The outer dispatchTouchEvent records
 * whether the finger moved since it went down, which gates showing the thumb.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import java.util.HashMap;

public class FastScrollWebView extends AbsoluteLayout {
	private Drawable fastScrollDrawable;
	private WebView webView;
	private Button fastScrollBar;
	private boolean dragging = false;
	private boolean fastScrollEnabled = true;
	private int lastScrollY = -1;
	private boolean scrolledSinceDown = false;
	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the view, so hide
	 * requests sent from the background checker run on that thread. Message 0 only re-sends
	 * message 1, and message 1 hides the thumb.
	 */
	private Handler hideHandler = new Handler() {
	    private static final int MSG_SHOULD_TEST = 0;
	    private static final int MSG_ASSERT_HIDDEN = 1;
		public void handleMessage(Message msg)
		{
		    if (msg == null) {
		        return;
		    }
		    switch (msg.what) {
		        case MSG_SHOULD_TEST: {
		            Message message = hideHandler.obtainMessage();
		            message.what = MSG_ASSERT_HIDDEN;
                    hideHandler.sendMessage(message);
		            break;
		        }
		        case MSG_ASSERT_HIDDEN: {
		            fastScrollBar.setVisibility(View.INVISIBLE);
		            break;
		        }
		    }
		}
	};
	// Waits until the scroll position stops changing, then asks the handler to hide the bar
	private Runnable scrollIdleChecker = new Runnable() {
		public void run() {
			while(lastScrollY != webView.getScrollY()) {
				lastScrollY = webView.getScrollY();
				SystemClock.sleep(1000);
			}
            Message message = hideHandler.obtainMessage();
            message.what = 0;
            hideHandler.sendMessage(message);
		}
	};
	private ScrollListener flingIdleListener;
	private OnScrollChangedListener scrollChangedListener;
	/**
	 * downY is moved to the latest event on every move, so deltaY is the movement since the
	 * previous event, not since the touch went down.
	 */
	private float downY = 0.0f;
	private float deltaY = 0.0f;
	private GestureDetector gestureDetector;

	public FastScrollWebView(Context context) {
		super(context);
		initViews();
	}

	public WebView getWebView() {
		return webView;
	}
	
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	
	public void setFastScrollBarEnable(boolean enable) {
		fastScrollEnabled = enable;
	}
	
	/**
	 * The drawable is kept because onLayout sizes the thumb from its intrinsic width and height.
	 */
	public void setFastScrollBarResourceId(int resourceid) {
		fastScrollBar.setBackgroundResource(resourceid);
		fastScrollDrawable = getContext().getResources().getDrawable(resourceid);
	}
	
	public void setFastScrollBarBackground(Drawable back) {
	    fastScrollBar.setBackgroundDrawable(back);
	    fastScrollDrawable = back;
	}
	
	public interface OnScrollChangedListener {
	    void onScrollChanged(int l, int t, int oldl, int oldt);
	}
	
	public void setScrollFlingAndIdleListener(ScrollListener listener) {
		flingIdleListener = listener;
	}

	public void setScrollChangedListener(OnScrollChangedListener listener) {
	    this.scrollChangedListener = listener;
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		fastScrollBar = new Button(getContext());
		// Starting with the button's own background gives onLayout a drawable to measure before
		// either setter is called.
		fastScrollDrawable = fastScrollBar.getBackground();
		fastScrollBar.setVisibility(View.GONE);
		webView = new WebView(getContext()) {
		    boolean scrolled = false;
		    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		        super.onLayout(changed, left, top, right, bottom);
		    }
		    protected void onOverScrolled(int scrollX, int scrollY,
		            boolean clampedX, boolean clampedY) {
		        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		        if (fastScrollEnabled) {
		            int visibleHeight = getHeight();
		            // ratio is scrollable content over the thumb's travel. For example, content
		            // 3000, height 1000 and thumb 100 give 2000/900, about 2.22, so scrollY 900
		            // puts the thumb top at 405.
		            float ratio = 1.0f * (getContentHeight() * getScale() - visibleHeight) / (visibleHeight - fastScrollBar.getHeight());
		            fastScrollBar.layout(fastScrollBar.getLeft(), (int)(scrollY / ratio), fastScrollBar.getRight(), (int)(scrollY / ratio) + fastScrollBar.getHeight());
		        }
		    }
		    protected void onScrollChanged(final int l, final int t, final int oldl,
		            final int oldt) {
		        super.onScrollChanged(l, t, oldl, oldt);
	            // For example, content 1500 with height 800 gives -100, so the thumb stays hidden
	            // on short pages.
	            float needScrollBarShow = getContentHeight() * getScale() - getHeight() * 2;
	            if (needScrollBarShow >= 0 && scrolledSinceDown && fastScrollEnabled) {
	                fastScrollBar.setVisibility(View.VISIBLE);
	            }
		        // scrolled is used only by the dispatch code below, which runs only when
		        // isScrollListenerEnabled returns true.
		        if (getScrollY() == 0) {
	                scrolled = false;
	            } else {
		            scrolled = true;
		        }
		        if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
	            }
            }
		    public boolean dispatchTouchEvent(MotionEvent event) {
		        if (isScrollListenerEnabled()) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_MOVE:
		                    if (scrolled) {
		                        requestDisallowInterceptTouchEvent(true);
		                    } else {
		                        requestDisallowInterceptTouchEvent(false);
		                    }
		                    if (flingIdleListener != null) {
		                        flingIdleListener.onScrollFling();
		                    }
		                    break;
		                default:
		                    requestDisallowInterceptTouchEvent(false);
		                    scrolled = false;
		                    if (flingIdleListener != null) {
		                        flingIdleListener.onScrollIdle();
		                    }
		            }
		        }
		        return super.dispatchTouchEvent(event);
		    }
		};
		// The built-in vertical scrollbar is turned off because the thumb takes its place.
		webView.setVerticalScrollBarEnabled(false);
		addView(webView, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		// The thumb is added after the WebView, so it is drawn above it.
		addView(fastScrollBar, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				deltaY = event.getY() - downY;
				float absY = (float) Math.abs(deltaY);
				final float touchSlop = (float) ViewConfiguration.get(getContext()).getScaledTouchSlop();
				downY = event.getY();
				if (absY > 0) {
				    scrolledSinceDown = true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				BackgroundExecutor.execute(scrollIdleChecker);
				scrolledSinceDown = false;
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void loadUrl(String url) {
		loadUrlWithHeaders(url, null);
	}
	
	/**
	 * When the URL's anZhiReferer query parameter is "1", a Referer header is added, creating a
	 * map if none was passed or otherwise writing into the caller's map. If anything throws, the
	 * URL is loaded again without that step, and a second failure logs the first exception.
	 */
	public void loadUrlWithHeaders(String url, HashMap<String, String> headers) {
		try {
			Uri uri = Uri.parse(url);
			String refererParam = uri.getQueryParameter("anZhiReferer");
			if ("1".equals(refererParam)) {
				if (headers == null) {
					headers = new HashMap<String, String>();
				}
				headers.put("Referer", "http://www.market.example");
				webView.loadUrl(url, headers);
			} else {
				if (headers != null) {
					webView.loadUrl(url, headers);
				} else {
					webView.loadUrl(url);
				}
			}
		} catch (Exception e) {
			try {
				if (headers != null) {
					webView.loadUrl(url, headers);
				} else {
					webView.loadUrl(url);
				}
			} catch (Exception e1) {
				Logger.logException(e);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void postUrl(String url, byte[] postData) {
		// WebView.onResume exists from API 11, so it is called before posting only there.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.onResume();
		}
		webView.postUrl(url, postData);
	}
	
	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		// The WebView takes the whole bounds, while the thumb is pinned to the right edge at its
		// drawable's intrinsic size and keeps its current top, so a layout pass does not move it
		// vertically.
		webView.layout(l, t, r, b);
		fastScrollBar.layout(r - fastScrollDrawable.getIntrinsicWidth(), fastScrollBar.getTop(), r, fastScrollBar.getTop()+fastScrollDrawable.getIntrinsicHeight());
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event, but interception happens only for touches inside
		// the thumb, so thumb drags reach this layout's onTouchEvent instead of the WebView.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		return fastScrollEnabled && ev.getX() >= fastScrollBar.getLeft() && ev.getX() <= fastScrollBar.getRight() && ev.getY() >= fastScrollBar.getTop() && ev.getY() <= fastScrollBar.getBottom();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so this layout keeps receiving the rest of a gesture that started on
		// it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (fastScrollEnabled && event.getX() >= fastScrollBar.getLeft() && event.getX() <= fastScrollBar.getRight() && event.getY() >= fastScrollBar.getTop() && event.getY() <= fastScrollBar.getBottom()) {
					dragging = true;
					fastScrollBar.setVisibility(View.VISIBLE);
				} else {
					dragging = false;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				BackgroundExecutor.execute(scrollIdleChecker);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (fastScrollEnabled && dragging) {
					if (event.getX() >= fastScrollBar.getLeft() && event.getX() <= fastScrollBar.getRight() && event.getY() >= fastScrollBar.getTop() && event.getY() <= fastScrollBar.getBottom()) {
						fastScrollBar.setVisibility(View.VISIBLE);
					}
					int visibleHeight = webView.getHeight();
					float ratio = 1.0f * (webView.getContentHeight() * webView.getScale() - visibleHeight) / (visibleHeight - fastScrollBar.getHeight());
					// The thumb is centred on the finger and then clamped to the layout. For
					// example, ratio 2.22, finger y 500 and thumb 100 give top 450 and a scroll of
					// about 999.
					int t = (int)event.getY();
					fastScrollBar.layout(webView.getWidth() - fastScrollBar.getWidth(), t - fastScrollBar.getHeight() / 2, webView.getWidth(), t + fastScrollBar.getHeight() / 2);
					if (fastScrollBar.getTop() < 0) {
						fastScrollBar.layout(webView.getWidth() - fastScrollBar.getWidth(), 0, webView.getWidth(), fastScrollBar.getHeight());
						t = fastScrollBar.getHeight() / 2;
					}
					if (fastScrollBar.getBottom() > getHeight()) {
						fastScrollBar.layout(webView.getWidth() - fastScrollBar.getWidth(), getHeight() - fastScrollBar.getHeight(), webView.getWidth(), getHeight());
						t = getHeight() - fastScrollBar.getHeight() / 2;
					}
					webView.scrollTo(0, (int)((t - fastScrollBar.getHeight() / 2) * ratio));
				}
				break;
			}
		}
		return true;
	}
	
	/**
	 * Always false here, so the touch handling inside the WebView's dispatchTouchEvent is skipped.
	 */
	public boolean isScrollListenerEnabled() {
        return false;
    }
}
