package com.priravan.market.ui.widget.gestureview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.priravan.market.async.AsyncImageLoader;

import unnamed.GestureTouchListener;

/**
 * An ImageView that loads its picture from a url (or a local path) and can be zoomed with two
 * fingers, dragged while zoomed, and reset with a double tap.
 */
public class GestureImageView extends ImageView {
    private final GestureTouchListener touchListener;
    private final Object drawLock = new Object();
    private boolean drawn = false;
    private View progressBar;
    private String loadUrl;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchListener = new GestureTouchListener(this);
        setOnTouchListener(touchListener);
    }

    public GestureTouchListener getGestureImageViewTouchListener() {
        return touchListener;
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public void startLoad() {
        if (loadUrl == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final String url = loadUrl;
        AsyncImageLoader.getInstance(getContext()).load(url, new AsyncImageLoader.ImageLoader() {
            @Override
            public Drawable loadInBackground(Object key) {
                if (!url.startsWith("http")) {
                    return Drawable.createFromPath(url);
                }
                // The local cache file name is the url's hashCode, as elsewhere in the app.
                String path = String.valueOf(key.hashCode());
                Drawable d = AsyncImageLoader.loadLocalImage(getContext(), path, true);
                if (d != null) {
                    return d;
                }
                return AsyncImageLoader.downloadImage(getContext(), path, url, true);
            }

            @Override
            public void onLoadComplete(Object key, Drawable drawable) {
                // A recycled page may have been given another url meanwhile.
                if (!url.equals(loadUrl)) {
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                setImageDrawable(drawable);
                touchListener.reset();
            }

            @Override
            public Drawable getCachedImage(Object key) {
                return null;
            }

            @Override
            public boolean onLoadStart(Object key) {
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        touchListener.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (drawLock) {
            drawn = true;
            drawLock.notifyAll();
        }
    }

    /** Asks for a new frame from any thread. */
    public void redraw() {
        synchronized (drawLock) {
            drawn = false;
        }
        postInvalidate();
    }

    /** Waits up to timeout ms for the frame asked by redraw; true once it has been drawn. */
    public boolean waitForDraw(long timeout) throws InterruptedException {
        synchronized (drawLock) {
            if (!drawn) {
                drawLock.wait(timeout);
            }
            return drawn;
        }
    }
}
