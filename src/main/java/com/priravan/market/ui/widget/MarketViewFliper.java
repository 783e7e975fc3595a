/*
 * Shows the views of an adapter one at a time as a ViewFlipper and slides each new one up into
 * place. The adapter's views become the flipper's children, and a registered observer rebuilds
 * them through fillViews whenever the data changes. The flip timer runs only while there is more
 * than one child. Clicks report the shown index and view to the item listener. Every change of the
 * shown child that goes through setDisplayedChild is reported to the select listener.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ViewFlipper;

/**
 * A one-line carousel (the text links): shows the views of its adapter one at a time and flips
 * upwards to the next every few seconds. Tells its listeners which item is shown and which is
 * clicked.
 */
public class MarketViewFliper<T extends Adapter> extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, View selectedView);
    }

    public interface OnSelectChangeListener {
        void onSelectChange(int position, View selectedView);
    }

    /**
     * Milliseconds between automatic flips; the slide animations below take ANIMATION_DURATION
     * milliseconds each.
     */
    private static final int FLIP_INTERVAL = 4000;
    private static final int ANIMATION_DURATION = 500;

    private T mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnSelectChangeListener mOnSelectChangeListener;
    private int mOffsetTop = 0;

    /**
     * Keeps the children in step with the adapter: a change and an invalidation both rebuild
     * through fillViews.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public MarketViewFliper(Context context) {
        this(context, null);
    }

    public MarketViewFliper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        // Both animations are measured in the view's own height: the new line starts one height
        // below (1f) and the old one leaves one height above (-1f), so the motion is upward.
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without children there is no current view, so the click is not reported.
                if (mOnItemClickListener != null && getFliperViewCnt() > 0) {
                    mOnItemClickListener.onItemClick(getDisplayedChild(), getCurrentView());
                }
            }
        });
    }

    private static Animation createAnimation(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    public void setAdapter(T adapter) {
        // Detaches from the previous adapter so that its changes no longer rebuild this flipper.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    public T getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mOnSelectChangeListener = listener;
    }

    /**
     * Space above the shown line.
     */
    public void setOffsetTop(int offsetTop) {
        mOffsetTop = offsetTop;
        // Only the top padding changes; the other three sides keep their values.
        setPadding(getPaddingLeft(), mOffsetTop, getPaddingRight(), getPaddingBottom());
    }

    /**
     * @return the number of lines the carousel turns through
     */
    public int getFliperViewCnt() {
        return getChildCount();
    }

    /**
     * Starts turning when there is more than one line; a single line just stays.
     */
    @Override
    public void startFlipping() {
        // With zero or one child the timer is stopped, so calling this is harmless before data
        // arrives.
        if (getFliperViewCnt() > 1) {
            super.startFlipping();
        } else {
            super.stopFlipping();
        }
    }

    /**
     * Rebuilds the lines from the adapter, reusing the views already there.
     */
    private void fillViews() {
        // The flipper stops while the children are rebuilt and restarts afterwards only if it was
        // flipping before.
        boolean flipping = isFlipping();
        stopFlipping();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at index i is offered to the adapter for reuse.
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View view = mAdapter.getView(i, convertView, this);
            // When the adapter returns a new view, it replaces the child at i. When there was no
            // child at i, the new view is added at the end, because i equals the child count at
            // that point.
            if (view != convertView) {
                if (convertView != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        // Drops the surplus children after the adapter shrinks. For example, with 5 children and a
        // count of 3, the children at 4 and then 3 are removed.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        if (count > 0) {
            setDisplayedChild(Math.min(getDisplayedChild(), count - 1));
        }
        if (flipping) {
            startFlipping();
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        // The listener is called after super, so it sees the index as ViewAnimator normalized it.
        if (mOnSelectChangeListener != null && getFliperViewCnt() > 0) {
            mOnSelectChangeListener.onSelectChange(getDisplayedChild(), getCurrentView());
        }
    }
}
