/*
 * Wraps a WebView in an absolute layout together with a button that serves as a draggable
 * fast-scroll thumb on the right edge. The web view moves the button in proportion to its scroll
 * offset. It reveals the button once a finger drag scrolls a page at least two view heights tall.
 * Dragging the button scrolls the page by the same proportion in reverse. A touch on the visible
 * button is intercepted by the container, whose onTouchEvent then drives the page. Each finger
 * lift starts a polling task that hides the button through a two-message handler relay once the
 * scroll offset stops changing.
 */
package com.priravan.market.ui.widget;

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

import com.priravan.common.ui.widget.IScrollFlingAndIdleListener;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.CommonTaskExecutor;

import java.util.HashMap;

/**
 * A webview which can be scrolled rapidly
 */
public class FastScrollWebView extends AbsoluteLayout {

    private WebView mWebView;

    /**
     * True when the current gesture began inside the button's bounds; only then does ACTION_MOVE
     * drag the button and scroll the page.
     */
    private boolean isMoved = false;

    /**
     * Last offset sampled by detectPositionTask. The initial -1 forces at least one sample. It is
     * never reset, so a later run whose offset has not changed skips the wait and hides the button
     * at once.
     */
    private int prePosition = -1;

    /**
     * Set by this layout's dispatchTouchEvent on any finger movement and cleared on lift; the web
     * view's onScrollChanged reveals the button only while it is true, so scrolling that continues
     * after the lift does not reveal it.
     */
    private boolean manual = false;

    /**
     * Gates showing and dragging the button; turning it off leaves an already visible button on
     * screen until the idle task hides it.
     */
    private boolean mFastScrollEnable = true;

    private Button mBtnFastScroll;
    /**
     * Source of the intrinsic width and height that onLayout gives the button, so it has to follow
     * every background change.
     */
    private Drawable mFastScrollBarDrawable;
    /**
     * Optional; it receives every event reaching onInterceptTouchEvent, before the intercept
     * decision is made.
     */
    private GestureDetector gestureDetector;

    private IScrollFlingAndIdleListener scrollFlingAndIdleListener;
    private OnWebViewScrollChangedListener scrollChangedListener;

    public FastScrollWebView(Context context) {
        super(context);
        initView();
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * 设置是否显示快速滚动按钮
     */
    public void setFastScrollBarEnable(boolean enable) {
        this.mFastScrollEnable = enable;
    }

    /**
     * The drawable is loaded separately so onLayout can size the button from it.
     */
    public void setFastScrollBarResourceId(int resId) {
        mBtnFastScroll.setBackgroundResource(resId);
        mFastScrollBarDrawable = getContext().getResources().getDrawable(resId);
    }

    public void setFastScrollBarBackground(Drawable drawable) {
        mBtnFastScroll.setBackgroundDrawable(drawable);
        mFastScrollBarDrawable = drawable;
    }

    public void setScrollFlingAndIdleListener(IScrollFlingAndIdleListener l) {
        this.scrollFlingAndIdleListener = l;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Add fast scroll button
        mBtnFastScroll = new Button(getContext());
        // The button's default background sizes it until one of the setters replaces it.
        mFastScrollBarDrawable = mBtnFastScroll.getBackground();
        mBtnFastScroll.setVisibility(GONE);

        // Add web view
        mWebView = new WebView(getContext()) {

            // True while the page is scrolled away from the top; it is refreshed on every scroll
            // change and cleared on any non-move touch action.
            boolean hasScrolledInTouch = false;

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                if (FastScrollWebView.this.mFastScrollEnable) {

                    int height = this.getHeight();

                    // Scrollable range divided by the track the button can travel: 3000 px scaled
                    // content, a 1000 px view and a 100 px button give 2000 / 900 ≈ 2.22.
                    float rate = ((getContentHeight() * getScale() - height) / (height - mBtnFastScroll.getHeight()))
                            * 1.0f;
                    // Keeps the horizontal placement from onLayout and puts the top at scrollY /
                    // rate, so scrollY 900 with rate 2.22 puts the top near 405.
                    mBtnFastScroll.layout(mBtnFastScroll.getLeft(), (int) (scrollY / rate),
                            mBtnFastScroll.getRight(), (int) (scrollY / rate) + mBtnFastScroll.getHeight());
                }
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // 网页总高度达到两屏时才显示按钮
                if ((getContentHeight() * getScale() >= 2 * getHeight()) && manual) {
                    // 手动拖动时才显示快速浏览按钮
                    if (FastScrollWebView.this.mFastScrollEnable) {
                        mBtnFastScroll.setVisibility(View.VISIBLE);
                    }
                }

                if (getScrollY() != 0) {
                    hasScrolledInTouch = true;
                } else {
                    hasScrolledInTouch = false;
                }

                // Passes on the raw arguments of every scroll change, including those from
                // programmatic scrolls.
                if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollScreen(l, t, oldl, oldt);
                }
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The base class returns false, so this block runs only in subclasses that
                // override isInterceptEventAtferScroll.
                if (isInterceptEventAtferScroll()) {
                    final int action = ev.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            // Once the page is off the top, ancestors are barred from taking the
                            // move; at the top they may intercept it.
                            if (hasScrolledInTouch) {
                                requestDisallowInterceptTouchEvent(true);
                            } else {
                                requestDisallowInterceptTouchEvent(false);
                            }
                            if (scrollFlingAndIdleListener != null) {
                                scrollFlingAndIdleListener.onScrollFling();
                            }
                            break;

                        // Down, up, cancel and every other non-move action release the parent,
                        // reset the flag and report idle.
                        default:
                            requestDisallowInterceptTouchEvent(false);
                            hasScrolledInTouch = false;
                            if (scrollFlingAndIdleListener != null) {
                                scrollFlingAndIdleListener.onScrollIdle();
                            }
                            break;
                    }
                }
                // The event always reaches the web view, whatever the block above decided.
                return super.dispatchTouchEvent(ev);
            }

        };
        mWebView.setVerticalScrollBarEnabled(false);
        // The web view is added first and the button second, so the button draws above the page.
        addView(mWebView, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 0, 0));

        // The button must be add to FastScrollWebView after web view
        addView(mBtnFastScroll, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0, 0));
    }

    /**
     * Bound to the looper of the thread that constructs this view. Message 0 from
     * detectPositionTask is re-posted as message 1, which does the hiding, so the view change runs
     * on that thread and not on the thread running the task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 0) {
                    Message m = handler.obtainMessage();
                    m.what = 1;
                    handler.sendMessage(m);
                } else if (msg.what == 1) {
                    // Once the button is no longer VISIBLE, onInterceptTouchEvent stops catching
                    // touches on its area.
                    mBtnFastScroll.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    // Waits until the scroll position stops changing, then hides the button
    private Runnable detectPositionTask = new Runnable() {
        @Override
        public void run() {
            // Samples once a second until two readings match, so a page still moving keeps the
            // loop going; the sleep blocks whichever thread CommonTaskExecutor runs the task on.
            while (prePosition != mWebView.getScrollY()) {
                prePosition = mWebView.getScrollY();
                SystemClock.sleep(1000);
            }
            final Message m = handler.obtainMessage();
            m.what = 0;
            handler.sendMessage(m);
        }
    };

    private float startY = 0.0f;
    private float dy = 0.0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // startY moves to each event's Y, so dy is the change since the previous move and
                // not since down; any nonzero change counts as manual.
                dy = ev.getY() - startY;
                int maxDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                startY = ev.getY();
                if (Math.abs(dy) > 0) {
                    manual = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Each lift starts a new poll, and overlapping runs share prePosition.
                CommonTaskExecutor.execute(detectPositionTask);
                manual = false;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 加载url
     */
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * When the URL's query parameter equals "1", a Referer header is put into the caller's map, or
     * into a new map if none was given; a map passed in is changed in place.
     */
    public void loadUrl(String url, HashMap<String, String> additionalHttpHeaders) {
        try {
            // getQueryParameter throws on non-hierarchical URIs such as javascript: ones; that
            // lands in the catch, which loads the URL with only the caller's headers.
            Uri u = Uri.parse(url);
            String referer = u.getQueryParameter("anZhiReferer");
            if ("1".equals(referer)) {
                if (additionalHttpHeaders == null) {
                    additionalHttpHeaders = new HashMap<String, String>();
                }
                additionalHttpHeaders.put("Referer", "http://www.appstore.example");
                mWebView.loadUrl(url, additionalHttpHeaders);
            } else {
                if (additionalHttpHeaders != null) {
                    mWebView.loadUrl(url, additionalHttpHeaders);
                } else {
                    mWebView.loadUrl(url);
                }
            }
        } catch (Exception e) {
            // Retries with only the caller's headers; if this also fails, the error is logged and
            // the method returns normally.
            try {
                if (additionalHttpHeaders != null) {
                    mWebView.loadUrl(url, additionalHttpHeaders);
                } else {
                    mWebView.loadUrl(url);
                }
            } catch (Exception e2) {
                LogUtils.e(e);
            }
        }
    }

    public void postUrl(String url, byte[] postData) {
        // On API 11 and above, a paused web view is resumed before the post is sent.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onResume();
        }
        mWebView.postUrl(url, postData);
    }

    /***
     * Layout the FastScrollWebView
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mWebView.layout(0, 0, r - l, b - t);
        // Pins the button to the right edge using the drawable's intrinsic size while keeping its
        // current top, so a position set by scrolling or dragging survives relayout.
        mBtnFastScroll.layout((r - l - mFastScrollBarDrawable.getIntrinsicWidth()),
                (mBtnFastScroll.getTop()), r - l,
                (mBtnFastScroll.getTop() + mFastScrollBarDrawable.getIntrinsicHeight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        boolean intercept = false;
        // Only a touch on the visible button is taken from the web view; after true is returned,
        // the web view gets a cancel and the rest of the gesture comes to onTouchEvent.
        if (mFastScrollEnable
                && mBtnFastScroll.getVisibility() == View.VISIBLE
                && ev.getX() >= mBtnFastScroll.getLeft()
                && ev.getX() <= mBtnFastScroll.getRight()
                && ev.getY() >= mBtnFastScroll.getTop()
                && ev.getY() <= mBtnFastScroll.getBottom()) {
            intercept = true;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Unlike the intercept test, this bounds check ignores the button's visibility.
                if (mFastScrollEnable && me.getX() >= mBtnFastScroll.getLeft()
                        && me.getX() <= mBtnFastScroll.getRight()
                        && me.getY() >= mBtnFastScroll.getTop()
                        && me.getY() <= mBtnFastScroll.getBottom()) {
                    isMoved = true;
                    mBtnFastScroll.setVisibility(View.VISIBLE);
                } else {
                    isMoved = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mFastScrollEnable || !isMoved) {
                    break;
                }
                if (me.getX() >= mBtnFastScroll.getLeft()
                        && me.getX() <= mBtnFastScroll.getRight()
                        && me.getY() >= mBtnFastScroll.getTop()
                        && me.getY() <= mBtnFastScroll.getBottom()) {
                    mBtnFastScroll.setVisibility(View.VISIBLE);
                }
                int h = mWebView.getHeight();
                // Uses the same ratio as the web view's onOverScrolled, so the thumb position and
                // the page offset stay consistent.
                float rate = ((mWebView.getContentHeight() * mWebView.getScale() - h) / (h - mBtnFastScroll
                        .getHeight()))
                        * 1.0f;
                int curY = (int) me.getY();
                // Centers the button vertically on the finger, against the right edge of the web
                // view.
                mBtnFastScroll.layout(mWebView.getWidth() - mBtnFastScroll.getWidth(), curY
                        - mBtnFastScroll.getHeight() / 2, mWebView.getWidth(), curY
                        + mBtnFastScroll.getHeight() / 2);
                // With a 1000 px view and a 100 px button, a finger at y 20 gives top -30, which
                // is clamped to 0 with curY 50.
                if (mBtnFastScroll.getTop() < 0) {
                    mBtnFastScroll.layout(mWebView.getWidth() - mBtnFastScroll.getWidth(), 0,
                            mWebView.getWidth(), mBtnFastScroll.getHeight());
                    curY = mBtnFastScroll.getHeight() / 2;
                }
                // A finger at y 990 gives bottom 1040, which is clamped so the top is 900 and curY
                // is 950.
                if (mBtnFastScroll.getBottom() > (this.getHeight())) {
                    mBtnFastScroll.layout(mWebView.getWidth() - mBtnFastScroll.getWidth(),
                            this.getHeight() - mBtnFastScroll.getHeight(), mWebView.getWidth(),
                            this.getHeight());
                    curY = this.getHeight() - mBtnFastScroll.getHeight() / 2;
                }
                // Scrolls to the button's top times rate: curY 950 gives 900 × 2.22 ≈ 2000, the
                // full range, and curY 50 gives 0.
                mWebView.scrollTo(0, (int) ((curY - mBtnFastScroll.getHeight() / 2) * rate));
                break;
            case MotionEvent.ACTION_UP:
                CommonTaskExecutor.execute(detectPositionTask);
                break;
        }
        // Always consumes the event so this layout keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Subclasses return true to enable the web view's parent-intercept control and its fling and
     * idle callbacks.
     */
    protected boolean isInterceptEventAtferScroll() {
        return false;
    }

    public void setScrollChangedListener(OnWebViewScrollChangedListener l) {
        this.scrollChangedListener = l;
    }

    public interface OnWebViewScrollChangedListener {
        void onScrollScreen(int l, int t, int oldl, int oldt);
    }

}
