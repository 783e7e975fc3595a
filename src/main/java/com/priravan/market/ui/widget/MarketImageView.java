/*
 * An ImageView that stops an outgoing AnimationDrawable when a new drawable is set, and starts or
 * stops animated drawables as its window is shown or hidden. It also skips drawing when its bitmap
 * has been recycled. setImageDrawable raises suppressLayout around the superclass call, so any
 * requestLayout made during the swap is ignored.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import unnamed.AnimationFactory;
import unnamed.Logger;

/**
 * 封装ImageView的一些操作
 */
public class MarketImageView extends ImageView {

    private long uiThreadId;
    private Animation fadeAnimation;
    private boolean suppressLayout;

    public MarketImageView(Context context) {
        super(context);
        uiThreadId = Process.myTid();
    }

    public MarketImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiThreadId = Process.myTid();
    }

    public MarketImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiThreadId = Process.myTid();
    }

    protected Animation getFadeInAnimation() {
        return AnimationFactory.fadeInAnimation();
    }

    /**
     * Under the view's lock, and only while a fade is tracked, this clears the view animation and
     * resets the current frame's alpha to 255, so an interrupted fade cannot leave the image
     * partly transparent.
     */
    private void clearFadeAnimation() {
        synchronized (this) {
            if (fadeAnimation != null) {
                clearAnimation();
                Drawable d = getDrawable().getCurrent();
                if (d != null) {
                    d.setAlpha(255);
                }
                fadeAnimation = null;
            }
        }
    }

    @Override
    public void requestLayout() {
        if (!suppressLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = super.getDrawable();
        // Setting the drawable that is already shown returns early, so a running animation is
        // neither cleared nor stopped.
        if (old == drawable) {
            return;
        }
        clearFadeAnimation();
        try {
            suppressLayout = true;
            // The old animated drawable is stopped before it is replaced, so it no longer cycles
            // frames once it is off screen.
            if (old instanceof AnimationDrawable) {
                ((AnimationDrawable) old).stop();
            }
            super.setImageDrawable(drawable);
            suppressLayout = false;
        } catch (Exception e) {
            // Exceptions from the swap are logged instead of being passed to the caller.
            Logger.logException(e);
        }
    }

    @Override
    public void setImageResource(int resId) {
        clearFadeAnimation();
        super.setImageResource(resId);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            // Frame animation runs only while the window is VISIBLE; any other visibility stops
            // it.
            if (visibility == View.VISIBLE) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap makes the canvas throw, so the frame is skipped and the view
        // stays blank until a new drawable is set.
        if (getDrawable() instanceof BitmapDrawable &&
                ((BitmapDrawable) getDrawable()).getBitmap() != null &&
                ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            return;
        }

        super.onDraw(canvas);
    }
}
