package unnamed;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that shows the pages of an adapter in a few reused child views; the child at
 * index % childCount holds the page of that index, and its neighbours are preloaded.
 */
public class BannerFlipper<T extends View> extends ViewFlipper {

    private Adapter adapter;

    private int currentIndex;

    private boolean loopShow = true;

    private boolean reuseEnabled = true;

    private boolean pagingEnabled = true;

    private int preloadCount = 0;

    private int maxChildCount = 0;

    private Animation prevInAnimation;

    private Animation prevOutAnimation;

    /** The page index each child view holds, by child position. */
    private final SparseIntArray slotPages = new SparseIntArray();

    public BannerFlipper(Context context, int index) {
        super(context);
        currentIndex = index;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setLoopShow(boolean loop) {
        loopShow = loop;
    }

    /** When enabled, a child that already holds a page is shown without asking the adapter again. */
    public void setReuseEnabled(boolean enabled) {
        reuseEnabled = enabled;
    }

    public void setPreloadCount(int count) {
        preloadCount = count;
    }

    public void setMaxChildCount(int count) {
        maxChildCount = count;
    }

    /** Animations used when going back to a previous page. */
    public void setPagingAnimations(Animation in, Animation out) {
        prevInAnimation = in;
        prevOutAnimation = out;
    }

    /** When disabled, page changes are shown without the slide animations. */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (maxChildCount > 0 && getChildCount() >= maxChildCount) {
            return;
        }
        super.addView(child, index, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getCurrentView() {
        return (T) super.getCurrentView();
    }

    /** The index of the page shown, not of the child view. */
    @Override
    public int getDisplayedChild() {
        return currentIndex;
    }

    @SuppressWarnings("unchecked")
    public T getPageAt(int index) {
        int count = getChildCount();
        if (count == 0 || index < 0 || Math.abs(index - currentIndex) >= count) {
            return null;
        }
        return (T) getChildAt(index % count);
    }

    public void setCurrentIndex(int index) {
        setCurrentIndex(index, true);
    }

    public void setCurrentIndex(int index, boolean animate) {
        int total = adapter != null ? adapter.getCount() : 0;
        if (total <= 0 || getChildCount() == 0) {
            return;
        }
        if (index < 0 || index >= total) {
            if (!loopShow) {
                return;
            }
            index = (index + total) % total;
        }
        boolean back = index < currentIndex;
        boolean changed = index != currentIndex;
        currentIndex = index;
        fillPage(index);
        for (int i = 1; i <= preloadCount; i++) {
            if (index + i < total) {
                fillPage(index + i);
            }
            if (index - i >= 0) {
                fillPage(index - i);
            }
        }
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        if (!animate || !pagingEnabled) {
            setInAnimation(null);
            setOutAnimation(null);
        } else if (back && prevInAnimation != null) {
            setInAnimation(prevInAnimation);
            setOutAnimation(prevOutAnimation);
        }
        super.setDisplayedChild(index % getChildCount());
        setInAnimation(in);
        setOutAnimation(out);
        if (changed) {
            onPageChanged(index);
        }
    }

    private void fillPage(int index) {
        int slot = index % getChildCount();
        View child = getChildAt(slot);
        if (reuseEnabled && slotPages.get(slot, -1) == index) {
            return;
        }
        View view = adapter.getView(index, child, this);
        if (view != child) {
            removeViewAt(slot);
            super.addView(view, slot, generateDefaultLayoutParams());
        }
        slotPages.put(slot, index);
    }

    @Override
    public void showNext() {
        setCurrentIndex(currentIndex + 1);
    }

    @Override
    public void showPrevious() {
        setCurrentIndex(currentIndex - 1);
    }

    /** Asks the adapter again for the page shown and its neighbours. */
    public void reset() {
        slotPages.clear();
        setCurrentIndex(currentIndex, false);
    }

    public void releaseAll() {
        stopFlipping();
        removeAllViews();
        slotPages.clear();
        adapter = null;
    }

    protected void onPageChanged(int page) {
    }
}
