/*
 * Scrolls a single-line text sideways in its own loop: a Handler message every scrollDelay
 * milliseconds moves the view's scroll position a few pixels and wraps it round. The loop runs
 * only while the window is visible, the view is not paused and the screen is on, and
 * updateScrollState recomputes that from three flags set by window visibility, detach and a screen
 * broadcast receiver registered while attached. Setting text remeasures it and restarts from
 * offset 0.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MarqueeTextView extends TextView{
    private int textWidth;
    private int scrollOffset;
    private boolean paused = false;
    private boolean attached = false;
    private boolean screenOn = true;
    private boolean scrolling = false;
    private int scrollDelay = 50;
    private final int scrollMessage = 1;

    public MarqueeTextView(Context context) {
        super(context);
        initView();
    }

    /**
     * Each message moves one step and queues the next; the scrolling check makes a message still
     * queued after a stop end the loop.
     */
    private final Handler scrollHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == scrollMessage && scrolling){
                scrollStep();
                sendEmptyMessageDelayed(scrollMessage, scrollDelay);
            }
        };
    };

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        updateTextWidth();
    }

    public void initView(){
        setClickable(true);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            getContext().registerReceiver(screenReceiver, filter);
        }catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering a receiver that is not registered throws, so errors are caught and logged;
        // clearing attached stops the loop.
        super.onDetachedFromWindow();
        attached = false;
        try {
            getContext().unregisterReceiver(screenReceiver);
        }catch (Exception e) {
            Logger.logException(e);
        }
        updateScrollState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a VISIBLE window lets the loop run.
        attached = visibility == View.VISIBLE;
        updateScrollState();
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The screen counts as on again only at user present, after unlock, not when the
            // screen turns on.
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_OFF.equals(action)){
                screenOn = false;
                updateScrollState();
            }else if(Intent.ACTION_USER_PRESENT.equals(action)){
                screenOn = true;
                updateScrollState();
            }
        }
    };

    private void updateTextWidth(){
        // Measures the whole text with the current paint; empty text gives 0, which scrollStep
        // treats as nothing to scroll. resumeScroll also clears any pause.
        textWidth = (int) getPaint().measureText(getText().toString());
        scrollOffset = 0;
        resumeScroll();
    }

    private void scrollStep(){
        if(textWidth < 1){
            return ;
        }
        // The step is the density rounded to whole pixels, so density 2 moves 2 px each 50 ms.
        // Example: text 300 px wide in a 200 px view scrolls until scrollX reaches 300, then jumps
        // to -100.
        scrollOffset += (int)(AppSessionState.density + 0.5);
        scrollTo(scrollOffset, 0);
        // once the whole text has scrolled out, restart from half the view width on the right
        if(getScrollX() >= textWidth){
            scrollOffset = - getWidth() / 2;
            scrollTo(scrollOffset, 0);
        }
    }

    private void updateScrollState(){
        // Acts only on a change, so a running loop never gets a second message queued, which would
        // double its speed.
        boolean enable = attached && !paused && screenOn;
        if(enable != scrolling){
            scrolling = enable;
            if(enable){
                scrollHandler.sendEmptyMessage(scrollMessage);
            }else{
                scrollHandler.removeMessages(scrollMessage);
            }
        }
    }

    public void resumeScroll() {
        paused = false;
        updateScrollState();
    }
}
