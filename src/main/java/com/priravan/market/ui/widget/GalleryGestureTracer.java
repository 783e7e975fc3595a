/*
 * Lets a parent view pass touches to a traced gallery view, which takes over a gesture only once
 * it moves more sideways than up or down. trace sets the target, and onTouchEvent converts each
 * event with BaseActivity.translateTouchToView. A true return means the event went to the gallery.
 */
package com.priravan.market.ui.widget;

import android.view.MotionEvent;
import android.view.View;

import com.priravan.common.ui.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryGestureTracer
{
    /**
     * One flag is reused for every event: it is cleared before each translation and read
     * afterwards to choose a branch.
     */
    private AtomicBoolean mCancellEvent = new AtomicBoolean();

    /**
     * Once set, every later event goes to the gallery until UP or CANCEL ends the gesture.
     */
    private boolean mIsTracing;

    /**
     * The translated down event is the origin for measuring movement; while it is null, MOVE, UP
     * and CANCEL are not taken.
     */
    private MotionEvent mDownEvent = null;

    private View mGallery;

    public void trace(View gallery)
    {
        mGallery = gallery;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mGallery == null)
        {
            return false;
        }
        AtomicBoolean cancell = mCancellEvent;
        cancell.set(false);
        MotionEvent evt = BaseActivity.translateTouchToView(mGallery, ev, cancell);
        if (evt != null)
        {
            if (!cancell.get())
            {
                // With the flag left unset, a gesture the gallery owns is ended with ACTION_CANCEL
                // so the gallery resets its state.
                mDownEvent = null;
                // 会和上一个View结束事件
                if (mIsTracing)
                {
                    // 不拦截的情况下会复位Gallery，所以进行ACTION_CANCEL的事件的分发
                    // ，确保Gallery的状态正常
                    evt.setAction(MotionEvent.ACTION_CANCEL);
                    mGallery.onTouchEvent(evt);
                    mIsTracing = false;
                    return true;
                }
            }
            else
            {
                if (mIsTracing)
                {
                    int action = ev.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    {
                        mIsTracing = false;
                        mDownEvent = null;
                    }
                    mGallery.onTouchEvent(evt);
                    return true;
                }
                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mDownEvent = evt;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mDownEvent == null)
                        {
                            return false;
                        }
                        // For example, a down at (100,100) and a move to (130,110) give 30 > 10,
                        // so the gallery takes over; a move to (105,140) stays with the parent.
                        float xMove = Math.abs(evt.getX() - mDownEvent.getX());
                        float yMove = Math.abs(evt.getY() - mDownEvent.getY());
                        // 横向滑动直接交给Gallery处理
                        boolean dispatch = xMove > yMove;
                        if (dispatch)
                        {
                            mIsTracing = true;
                            mGallery.onTouchEvent(evt);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mDownEvent == null)
                        {
                            return false;
                        }
                        // An UP or CANCEL with no sideways move is still delivered, which closes
                        // the gesture inside the gallery.
                        mDownEvent = null;
                        mGallery.onTouchEvent(evt);
                        mIsTracing = false;
                        return true;
                    default:
                        break;
                }

            }
        }
        return false;
    }

}
