/*
 * A horizontal pager that creates one full-size child per adapter item, lays them side by side one
 * content width apart, and scrolls between them a page at a time, optionally wrapping around
 * without end. Pages are built in onLayout after setAdapter or dataSetChanged; in repeatable mode,
 * scrollTo then shifts and reorders children to keep the scroll inside the laid-out strip,
 * tracking which adapter position sits at child 0. Touch drags scroll directly, and on release a
 * fling or snap is animated by the PageScroller, which feeds each frame back into scrollTo.
 * onScrollChanged maps every scroll position to the nearest page and reports scrolled, selected
 * and docked events to the two listener interfaces, while optional edge renderers draw overscroll
 * feedback when wrapping is off.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The public add and remove methods throw, so children come from the adapter during layout and are
 * moved by the pager itself through the in-layout variants.
 */
public class PagerView extends ViewGroup {

    private Adapter adapter;
    /**
     * Page views in adapter order. Unlike the child order, this list is never rotated by scrollTo,
     * so pages.get(position) finds the view for an adapter position wherever it currently sits.
     */
    private List<View> pages;
    private FrameRenderer leftEdge;
    private FrameRenderer rightEdge;
    /**
     * True only when both edge renderers exist; every edge-effect path checks it first.
     */
    private boolean edgeEffectsEnabled = false;

    private OnPageScrollListener onPageScrollListener;
    private OnPageChangeListener onPageChangeListener;

    /**
     * Adapter position shown by the child at index 0, so child i shows position
     * getWrappedIndex(firstPageIndex, i). It is -1 before the first populate, reset to 0 on each
     * rebuild, and stepped by one per rotation in scrollTo.
     */
    private int firstPageIndex = -1;
    /**
     * Page nearest the current scroll position, recomputed on every scroll change.
     */
    private int selectedPage = -1;
    /**
     * The selection reported to callers; it follows selectedPage unless selectionFixed holds it at
     * a value set by setCurrentItem.
     */
    private int selection = -1;
    /**
     * Last docked event sent, used to suppress repeats of the same position and dragging state;
     * populate resets the position to -1 so the first dock after a rebuild always fires.
     */
    private int lastDockedPosition = -1;
    private boolean lastDockedFlag = false;

    /**
     * When true, scrolling past either end wraps to the other end; when false, scrollTo clamps to
     * the strip.
     */
    private boolean repeatable = true;
    /**
     * Starts true so the first layout builds the pages; while set, runWhenLaidOut queues its work
     * instead of running it.
     */
    private boolean needsPopulate = true;
    private boolean animationEnabled = true;
    /**
     * Set by setCurrentItem so the pages passed during its animation do not overwrite or
     * re-dispatch the selection; cleared by the next ACTION_DOWN.
     */
    private boolean selectionFixed = false;
    protected boolean dragging = false;
    /**
     * Set whenever scrollTo actually moves the scroll and cleared when onScrollChanged sees the
     * pager come to rest on a boundary; with shouldDeferLayout it postpones a rebuild while motion
     * is under way.
     */
    private boolean programmaticScroll = false;

    /**
     * Copy of the previous down or move event, used to compute the drag step and its timing.
     */
    private MotionEvent lastTouchEvent = null;
    /**
     * Drag speed in pixels per millisecond, positive when the finger moves right.
     */
    private float velocity = 0;

    private List<Runnable> pendingRunnables = new LinkedList<Runnable>();

    public PagerView(Context context) {
        super(context);
        init();
        // A ViewGroup defaults to willNotDraw; clearing it lets the overridden draw run so the
        // edge effects are painted.
        setWillNotDraw(false);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setWillNotDraw(false);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getSelection() {
        return selection;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public OnPageScrollListener getOnPageScrollListener() {
        return onPageScrollListener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    public boolean isScrolling() {
        // Reflects only the PageScroller animation, not a finger drag.
        return scroller.isRunning();
    }

    public boolean isDragging() {
        return dragging;
    }

    public View getCurrentPage() {
        // Looks the page up by adapter position, so it returns null before population or with an
        // empty adapter.
        return (selection >= 0 && selection < pages.size()) ? pages.get(selection) : null;
    }

    public int getLastDockedPosition() {
        return lastDockedPosition;
    }

    /**
     * Only marks the pages stale; the views are created on the next layout pass.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        dataSetChanged();
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    /**
     * Reuses existing renderers, choosing EdgeGlow when DeviceUtils reports support and
     * OverscrollEdgeEffect otherwise. Disabling only clears the flag and keeps any renderers
     * already created.
     */
    public void initEdgeEffects(Context context, boolean enableEdgeEffects) {
        if (enableEdgeEffects) {
            if (leftEdge == null) {
                if (DeviceUtils.supportsEdgeGlow()) {
                    leftEdge = EdgeGlow.create(context);
                } else {
                    leftEdge = OverscrollEdgeEffect.create(context);
                }
            }
            if (rightEdge == null) {
                if (DeviceUtils.supportsEdgeGlow()) {
                    rightEdge = EdgeGlow.create(context);
                } else {
                    rightEdge = OverscrollEdgeEffect.create(context);
                }
            }
            edgeEffectsEnabled = (leftEdge != null && rightEdge != null);
        } else {
            edgeEffectsEnabled = false;
        }
    }

    private boolean dockAfterScroll = false;
    /**
     * Chooses whether lastDockedPosition is updated before or after onPageDocked runs; with true,
     * getLastDockedPosition inside the callback still returns the previous dock.
     */
    public void setIsPageDockGetLastPos(boolean dockAfterScroll) {
        this.dockAfterScroll = dockAfterScroll;
    }

    private void init() {
        pages = new ArrayList<View>(5);
        // computeDockAfterScroll is called from the constructor, so a subclass override runs
        // before that subclass's own field initializers.
        dockAfterScroll = computeDockAfterScroll();
    }

    /**
     * Each page is exactly as wide as the content area inside the horizontal padding.
     */
    public int getPageWidth() {
        return getContentWidth();
    }

    protected int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getContentLeft() {
        return getPaddingLeft();
    }

    protected int getContentRight() {
        return getWidth() - getPaddingRight();
    }

    protected int getContentTop() {
        return getPaddingTop();
    }

    protected int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    /**
     * Computed in float so an odd content width keeps its half pixel.
     */
    protected float getContentCenterX() {
        return getContentLeft() + ((float) getContentWidth()) / 2;
    }

    protected float getContentCenterY() {
        return getContentTop() + ((float) getContentHeight()) / 2;
    }

    @Override
    public void addView(View child) {
        // Children are managed by the adapter population in onLayout, which uses addViewInLayout
        // and is unaffected by this override.
        throw new UnsupportedOperationException("addView(View) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in ViewPager");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in ViewPager");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in ViewPager");
    }

    /**
     * Rebuild is deferred: onLayout sees needsPopulate and recreates every page from the adapter.
     */
    public void dataSetChanged() {
        needsPopulate = true;
        requestLayout();
    }

    /**
     * Work that needs the pages built waits until the next populate pass, which drains the queue
     * at its end; otherwise it runs at once on the calling thread.
     */
    public void runWhenLaidOut(Runnable runnable) {
        if (needsPopulate) {
            pendingRunnables.add(runnable);
        } else {
            runnable.run();
        }
    }

    protected void runPendingRunnables() {
        // Runs in the order queued, then empties the queue.
        for (Runnable runnable : pendingRunnables) {
            runnable.run();
        }
        pendingRunnables.clear();
    }

    /**
     * Maps a child index plus an offset to an index within the child count, wrapping in repeatable
     * mode and clamping otherwise. No children gives -1 and a single child always gives 0.
     */
    protected int getWrappedIndex(int index, int offset) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return -1;
        } else if (childCount == 1) {
            return 0;
        }

        int scrollToIndex = index + offset;
        if (repeatable) {
            if (scrollToIndex >= 0) {
                // Non-negative targets wrap by remainder, for example 4 with 3 children gives 1.
                scrollToIndex %= childCount;
            } else {
                // Negative targets are lifted by whole multiples of the count, for example -1 with
                // 3 children adds 3 and gives 2.
                scrollToIndex += (-scrollToIndex / childCount + 1) * childCount;
            }
        } else {
            if (scrollToIndex < 0) {
                scrollToIndex = 0;
            } else if (scrollToIndex > childCount) {
                scrollToIndex = childCount;
            }
        }

        return scrollToIndex;
    }

    /**
     * The position is an adapter position. The selection is fixed and dispatched before scrolling,
     * so scroll callbacks during the move do not report the pages passed on the way.
     */
    public void setCurrentItem(int position, boolean smoothScroll) {
        selection = position;
        selectionFixed = true;

        dispatchPageSelected(selection);
        scrollToPage(position, smoothScroll);
    }

    protected void scrollByOffset(int offset, boolean smoothScrolling) {
        // A zero offset or a non-smooth request jumps at once through scrollBy, which still goes
        // through the overridden scrollTo.
        if (offset != 0 && smoothScrolling) {
            scroller.start(getScrollX(), getScrollX() + offset);
        } else {
            scrollBy(offset, 0);
        }
    }

    protected boolean isOnPageBoundary() {
        int pageWidth = getPageWidth();
        // A zero page width, as before the first layout, counts as a boundary to avoid a division
        // by zero.
        return pageWidth == 0 || getScrollX() % pageWidth == 0;
    }

    /**
     * Positive velocity means the finger moved right, so the pager snaps back to the start of the
     * page it is on; negative velocity advances to the next boundary. With page width 100 and
     * scrollX 230, the first gives -30 (to 200), the second +70 (to 300).
     */
    protected void settleAfterFling(float velocity, boolean smoothScrolling) {
        if (getChildCount() == 0) {
            return;
        }

        int pageWidth = getPageWidth();
        if (repeatable) {
            if (velocity > 0) {
                scrollByOffset(-getScrollX() % pageWidth, smoothScrolling);
            } else if (velocity < 0) {
                scrollByOffset(pageWidth - getScrollX() % pageWidth, smoothScrolling);
            } else {
                settleCurrentPage(smoothScrolling);
            }
        } else {
            int scrollX = getScrollX();
            // Scroll position of the last page's left edge when wrapping is off.
            int rightEdge = (getChildCount() - 1) * pageWidth;

            if (scrollX < 0) {
                scrollByOffset(scrollX, smoothScrolling);
            } else if (scrollX > rightEdge) {
                scrollByOffset(scrollX - rightEdge, smoothScrolling);
            } else if (velocity > 0) {
                scrollByOffset(-getScrollX() % pageWidth, smoothScrolling);
            } else if (velocity < 0) {
                scrollByOffset(pageWidth - getScrollX() % pageWidth, smoothScrolling);
            } else {
                settleCurrentPage(smoothScrolling);
            }
        }
    }

    /**
     * Snaps to whichever page boundary is nearer. With page width 100 and scrollX 230, delta is 70
     * and 100 <= 140, so delta becomes -30 and the pager returns to 200; at scrollX 280 delta
     * stays 20 and it moves on to 300. Already on a boundary, delta becomes 0.
     */
    protected void settleCurrentPage(boolean smoothScrolling) {
        if (getChildCount() == 0) {
            return;
        }

        int pageWidth = getPageWidth();
        int delta = pageWidth - getScrollX() % pageWidth;
        if (repeatable) {
            if (pageWidth <= 2 * delta) {
                delta -= pageWidth;
            }
        } else {
            int scrollX = getScrollX();
            int rightEdge = (getChildCount() - 1) * pageWidth;

            if (scrollX < 0) {
                delta = scrollX;
            } else if (scrollX > rightEdge) {
                delta = scrollX - rightEdge;
            } else if (pageWidth <= 2 * delta) {
                delta -= pageWidth;
            }
        }

        scrollByOffset(delta, smoothScrolling);
    }

    /**
     * Resolves an adapter position to its view through pages, so it finds the page even after
     * children have been rotated.
     */
    protected boolean scrollToPage(int position, boolean smoothScrolling) {
        if (pages == null || position >= pages.size() || position < 0) {
            // specified page not found
            return false;
        }

        View page = pages.get(position);
        return scrollToView(page, smoothScrolling);
    }

    protected boolean scrollToView(View child, boolean smoothScrolling) {
        if (child == null || indexOfChild(child) == -1) {
            // specified view not found
            return false;
        }

        // Offset that brings the child's left edge to the content left. With padding 10, a child
        // at left 310 and scrollX 150, the offset is 150 and scrollX ends at 300.
        scrollByOffset(child.getLeft() - getContentLeft() - getScrollX(), smoothScrolling);
        return true;
    }

    /**
     * Every scroll, including scrollBy and each animation frame, ends here. In repeatable mode the
     * target is kept inside [0, rightEdge] by moving the child that fell off one end to the other
     * end and shifting the rest by one page.
     */
    @Override
    public void scrollTo(int x, int y) {
        int childCount = getChildCount();
        if (childCount < 1) {
            return;
        }

        int pageWidth = getPageWidth();
        int rightEdge = (childCount - 1) * pageWidth;
        int changed = 0;

        if (repeatable) {
            // Example with 3 pages of width 100 (rightEdge 200) and x 250: x becomes 150, child 0
            // moves from 0 to 200, the others shift left by 100, and firstPageIndex advances by
            // one.
            while (x > rightEdge) {
                x -= pageWidth;
                firstPageIndex = getWrappedIndex(firstPageIndex, 1);

                View child = getChildAt(0);
                child.offsetLeftAndRight(rightEdge);
                for (int i = 1; i < childCount; i++) {
                    View otherChild = getChildAt(i);
                    otherChild.offsetLeftAndRight(-pageWidth);
                }

                // Re-adding child 0 at the end keeps child order equal to left-to-right position,
                // which pageRight, pageLeft and firstPageIndex rely on; the true flag suppresses a
                // layout request.
                removeViewInLayout(child);

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                }
                addViewInLayout(child, -1, lp, true);

                changed = 1;
            }

            // Mirror of the loop above: the last child moves to the front and the others shift
            // right by one page.
            while (x < 0) {
                x += pageWidth;
                firstPageIndex = getWrappedIndex(firstPageIndex, -1);

                View child = getChildAt(childCount - 1);
                child.offsetLeftAndRight(-rightEdge);
                for (int i = 0; i < childCount - 1; i++) {
                    View otherChild = getChildAt(i);
                    otherChild.offsetLeftAndRight(pageWidth);
                }

                removeViewInLayout(child);

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                }
                addViewInLayout(child, 0, lp, true);

                changed = 1;
            }
        } else {
            // Without wrapping, the scroll is clamped to the strip from the first page to the
            // last.
            if (x < 0) {
                x = 0;
            } else if (x > rightEdge) {
                x = rightEdge;
            }
            changed = 0;
        }

        int scrollX = getScrollX();
        // Only an actual change reaches super.scrollTo, which triggers onScrollChanged and its
        // page and dock reporting.
        if (scrollX != x) {
            programmaticScroll = true;
            super.scrollTo(x, y);
        } else {
            // Position unchanged, as with the zero-offset settle after an animation ends; docking
            // is reported here because onScrollChanged will not be called.
            if (changed != 0) {
                requestLayout();
            }

            if (isOnPageBoundary() && !isScrolling()) {
                if (changed != 0) {
                    // Nearest page: the one the scroll is in, or the next if more than half of it
                    // has passed.
                    int pageIndex = scrollX / pageWidth;
                    int dX = scrollX - pageIndex * pageWidth;
                    if (dX * 2 > pageWidth) {
                        pageIndex = getWrappedIndex(firstPageIndex, pageIndex + 1);
                    } else {
                        pageIndex = getWrappedIndex(firstPageIndex, pageIndex);
                    }

                    changed = (selectedPage == pageIndex) ? 0 : 1;
                    if (changed != 0) {
                        selectedPage = pageIndex;

                        if (!selectionFixed) {
                            selection = selectedPage;
                            dispatchPageSelected(selection);
                        }
                    }
                }

                dispatchPageDocked(selectedPage, dragging);
            }
        }
    }

    private void dispatchPageScrolled(int pageIndex, int dx, int pageWidth) {
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(pageIndex, dx, pageWidth);
        }
    }

    private void dispatchPageSelected(int pageIndex) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(pageIndex);
        }
    }

    /**
     * Sends onPageDocked only when the position or the dragging state differs from the last dock
     * sent; dockAfterScroll decides whether the last-dock fields are updated before or after the
     * callback.
     */
    private void dispatchPageDocked(int pageIndex, boolean dragging) {
        if (pageIndex != lastDockedPosition || lastDockedFlag != dragging) {
            if (!dockAfterScroll) {
                lastDockedPosition = pageIndex;
                lastDockedFlag = dragging;
            }

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageDocked(pageIndex, dragging);
            }

            if (dockAfterScroll) {
                lastDockedPosition = pageIndex;
                lastDockedFlag = dragging;
            }
        }
    }

    /**
     * Example with page width 100 and l 260: page index 2 with dX 60; since 60 * 2 > 100 the
     * nearest page is the next one, so the index becomes getWrappedIndex(firstPageIndex, 3) and dX
     * becomes -40, the signed distance from that page.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        int pageWidth = getPageWidth();
        if (pageWidth == 0) {
            return;
        }

        int pageIndex = l / pageWidth;
        int dX = l - pageIndex * pageWidth;

        if (dX * 2 > pageWidth) {
            pageIndex = getWrappedIndex(firstPageIndex, pageIndex + 1);
            dX -= pageWidth;
        } else {
            pageIndex = getWrappedIndex(firstPageIndex, pageIndex);
        }

        boolean changed = (selectedPage == pageIndex) ? false : true;
        if (changed) {
            selectedPage = pageIndex;

            if (!selectionFixed) {
                selection = selectedPage;
                dispatchPageSelected(selection);
            }
        }

        // The scroll listener is called after selection handling, so it already sees the updated
        // page.
        super.onScrollChanged(l, t, oldl, oldt);
        invalidate();
        dispatchPageScrolled(selectedPage, dX, pageWidth);

        // Coming to rest on a boundary with no animation running ends the programmatic scroll and
        // reports a dock, with dragging true if a finger is still down.
        if (isOnPageBoundary() && !isScrolling()) {
            programmaticScroll = false;
            dispatchPageDocked(selectedPage, dragging);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An unspecified width measures as zero, and any height mode other than exact or at-most
        // measures as zero.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = 0;
        }
        if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
            heightSize = 0;
        }

        int contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int contentHeight = heightSize - getPaddingTop() - getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is forced to exactly the content size, so each page fills the pager.
            child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Subclass hook: returning true postpones a pending rebuild while programmaticScroll is set.
     */
    protected boolean shouldDeferLayout() {
        return false;
    }

    /**
     * Subclass hook: returning false stops a bounds change from triggering a full rebuild and
     * repositions the existing children instead.
     */
    protected boolean canRelayoutOnLayout() {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean canRelayoutOnLayout = canRelayoutOnLayout();

        if (canRelayoutOnLayout) {
            needsPopulate |= changed;
        }

        // First of three paths: a full rebuild from the adapter when pages are stale and not
        // deferred.
        if (needsPopulate && !(shouldDeferLayout() && programmaticScroll)) {
            needsPopulate = false;

            // The animation is stopped because every child and the scroll position are about to be
            // replaced.
            scroller.stop();

            pages.clear();
            removeAllViewsInLayout();

            if (adapter != null) {
                int pageCount = adapter.getCount();
                if (pageCount > 0) {
                    // Children are re-added in adapter order, so child 0 is position 0 again.
                    firstPageIndex = 0;

                    if (selectedPage == -1) {
                        selectedPage = 0;
                    }
                    if (selection == -1) {
                        selection = 0;
                    } else if (selection >= pageCount) {
                        selection = pageCount - 1;
                    }

                    lastDockedPosition = -1;

                    int width = r - l - getPaddingLeft() - getPaddingRight();
                    int height = b - t - getPaddingTop() - getPaddingBottom();

                    int childLeft = getPaddingLeft();
                    int childTop = getPaddingTop();
                    int childRight = childLeft + width;
                    int childBottom = childTop + height;

                    for (int i = 0; i < pageCount; i++) {
                        // A null convert view is passed, so no existing view is offered back to
                        // the adapter.
                        View view = adapter.getView(i, null, this);

                        if (view == null) {
                            // Returning here leaves the pages built so far in place and skips the
                            // scroll to the selection and the pending runnables.
                            Logger.e("getView should not return null!");
                            return;
                        }
                        pages.add(view);

                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        // The in-layout variant adds the child without requesting another layout
                        // during this one.
                        addViewInLayout(view, -1, lp);

                        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                        view.layout(childLeft, childTop, childRight, childBottom);

                        childLeft += width;
                        childRight += width;
                    }
                    // Jumps to the selected page without animation, then reports the selection.
                    scrollToPage(selection, false);
                    dispatchPageSelected(selection);
                }
            }

            // Runs even when there is no adapter or it is empty, so queued work is not held back
            // by an empty pager.
            runPendingRunnables();
        } else if (!canRelayoutOnLayout && changed) {
            if (adapter != null) {
                int pageCount = adapter.getCount();
                if (pageCount > 0) {
                    firstPageIndex = 0;

                    if (selectedPage == -1) {
                        selectedPage = 0;
                    }
                    if (selection == -1) {
                        selection = 0;
                    }

                    lastDockedPosition = -1;

                    int width = r - l - getPaddingLeft() - getPaddingRight();
                    int height = b - t - getPaddingTop() - getPaddingBottom();

                    int childLeft = getPaddingLeft();
                    int childTop = getPaddingTop();
                    int childRight = childLeft + width;
                    int childBottom = childTop + height;

                    for (int i = 0; i < pageCount; i++) {
                        View view = getChildAt(i);

                        if (view == null) {
                            Logger.e("getChild should not return null!");
                            return;
                        }

                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        updateViewLayout(view, lp);

                        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                        view.layout(childLeft, childTop, childRight, childBottom);

                        childLeft += width;
                        childRight += width;
                    }
                }
            }
        } else {
            // Third path: no rebuild, so each child keeps the bounds that scrollTo rotations gave
            // it.
            relayoutChildren(l, t, r, b);
        }
    }

    protected void relayoutChildren(int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    /**
     * Tracks the drag step by step, lets scrollTo apply it, and on release chooses between a fling
     * and a snap. Every event is consumed so the whole gesture stream arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the framework may reuse the event object after this call
            // returns.
            lastTouchEvent = MotionEvent.obtain(event);
            dragging = true;

            scroller.stop();

            selectionFixed = false;

            velocity = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dX;
            if (lastTouchEvent != null) {
                // Positive dX means the finger moved left, which scrolls content to the right;
                // velocity is the finger's speed in pixels per millisecond.
                dX = lastTouchEvent.getX() - x;
                velocity = -dX / (event.getEventTime() - lastTouchEvent.getEventTime());
            } else {
                dX = 0;
                velocity = 0;
            }

            lastTouchEvent = MotionEvent.obtain(event);

            // Without wrapping, the step is limited at the ends, or with edge effects the amount
            // past an end drives the glow scale instead.
            if (!repeatable) {
                if (dX > 0) {
                    if (edgeEffectsEnabled) {
                        // Example with 3 pages of width 100 and scrollX 190: only 10 pixels remain
                        // to the last page, so a step of 30 overshoots by 20 and sets the right
                        // edge scale to 20 over the client width.
                        if (dX > (getChildCount() - 1) * getPageWidth() - getScrollX()) {
                            float over = dX - ((getChildCount() - 1) * getPageWidth() - getScrollX());
                            if (rightEdge != null) {
                                rightEdge.setScale(Math.abs(over) / getClientWidth());
                            }
                            postInvalidate();
                        }
                    } else {
                        dX = Math.min(dX, (getChildCount() - 1) * getPageWidth() - getScrollX());
                    }
                } else if (dX < 0) {
                    if (edgeEffectsEnabled) {
                        if (dX < -getScrollX()) {
                            float over = -dX - getScrollX();
                            if (leftEdge != null) {
                                leftEdge.setScale(Math.abs(over) / getClientWidth());
                            }
                            postInvalidate();
                        } else {
                            dX = Math.max(dX, -getScrollX());
                        }
                    } else {
                        dX = Math.max(dX, -getScrollX());
                    }
                }
            }

            // scrollBy ends in scrollTo, which wraps or clamps the result.
            scrollBy((int) dX, 0);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (edgeEffectsEnabled) {
                if (leftEdge != null) {
                    leftEdge.release();
                    rightEdge.release();
                }
            }

            long duration;
            if (lastTouchEvent != null) {
                duration = event.getEventTime() - lastTouchEvent.getEventTime();
                lastTouchEvent = null;
            } else {
                duration = Long.MAX_VALUE;
            }

            dragging = false;

            // A fling needs the release within 500 ms of the last move and a speed above 0.2
            // pixels per millisecond; otherwise the pager snaps to the nearest page.
            if (duration < 500 && Math.abs(velocity) > .2f) {
                settleAfterFling(velocity, isAnimationEnabled());
            } else {
                settleCurrentPage(isAnimationEnabled());
            }

            velocity = 0;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (edgeEffectsEnabled) {
                if (leftEdge != null) {
                    leftEdge.release();
                    rightEdge.release();
                }
            }

            lastTouchEvent = null;

            dragging = false;

            settleCurrentPage(isAnimationEnabled());

            velocity = 0;
        }

        return true;
    }

    /**
     * Edge effects are drawn after the children so they appear on top.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (edgeEffectsEnabled) {
            if (leftEdge != null) {
                boolean needsInvalidate = false;

                if (!leftEdge.isFinished()) {
                    final int restoreCount = canvas.save();
                    final int height = getHeight() - getPaddingTop() - getPaddingBottom();
                    final int width = getWidth();

                    // Rotating by 270 and shifting by the content height turns the renderer's
                    // frame to run down the left edge.
                    canvas.rotate(270);
                    canvas.translate(-height + getPaddingTop(), 0);
                    leftEdge.setSize(height, width);
                    needsInvalidate |= leftEdge.drawFrame(canvas);
                    canvas.restoreToCount(restoreCount);
                }
                if (!rightEdge.isFinished()) {
                    final int restoreCount = canvas.save();
                    final int width = getWidth();
                    final int height = getHeight() - getPaddingTop() - getPaddingBottom();

                    canvas.rotate(90);
                    // The shift by the page count times the width places the right glow at the far
                    // end of the scrolled strip.
                    canvas.translate(-getPaddingTop(), -pages.size() * width);
                    rightEdge.setSize(height, width);
                    needsInvalidate |= rightEdge.drawFrame(canvas);
                    canvas.restoreToCount(restoreCount);
                }

                // When either drawFrame call returns true, another frame is posted.
                if (needsInvalidate) {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Uses the measured width, unlike getContentWidth, which uses the laid-out width.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Arrow keys page only when no child consumed the key-down, so focusable content inside a page
     * gets the first chance.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN && !result) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                // pressed right arrow key
                return pageRight();
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                // pressed left arrow key
                return pageLeft();
            }
        }

        return result;
    }

    /**
     * Works in child order; moving to the next child needs no wrap because the last child returns
     * false. firstPageIndex converts the child index to an adapter position, for example child 2
     * with firstPageIndex 2 and 3 pages gives position 1.
     */
    protected boolean pageRight() {
        View child = getFocusedChild();
        if (child == null) {
            return false;
        }

        int index = indexOfChild(child);
        if (index < getChildCount() - 1) {
            index = getWrappedIndex(index, 1);

            child = getChildAt(index);
            child.requestFocus(FOCUS_RIGHT);

            int scrollX = getScrollX();
            // Scrolls only when the newly focused page extends past the content right.
            if ((child.getRight() - scrollX) > getContentRight()) {
                setCurrentItem(getWrappedIndex(firstPageIndex, index), true);
            }

            return true;
        }

        return false;
    }

    /**
     * Mirror of pageRight; the first child returns false, so focus never wraps past the left end.
     */
    protected boolean pageLeft() {
        View child = getFocusedChild();
        if (child == null) {
            return false;
        }

        int index = indexOfChild(child);
        if (index > 0) {
            index = getWrappedIndex(index, -1);

            child = getChildAt(index);
            child.requestFocus(FOCUS_LEFT);

            int scrollX = getScrollX();
            if ((child.getLeft() - scrollX) < getContentLeft()) {
                setCurrentItem(getWrappedIndex(firstPageIndex, index), true);
            }

            return true;
        }

        return false;
    }

    /**
     * Subclass hook for the initial dockAfterScroll value.
     */
    protected boolean computeDockAfterScroll() {
        return false;
    }

    /**
     * Each animation frame applies the absolute scroll position through scrollTo, so wrapping and
     * clamping apply to animated scrolls as well.
     */
    private PageScroller scroller = new PageScroller(this) {
        @Override
        public void onAnimationUpdate(long time, int dx, int scrollX, int dy, int scrollY, boolean animationCompleted) {
            scrollTo(scrollX, 0);

            if (animationCompleted) {
                // At the end a settle runs; on an exact boundary its offset is 0, which reaches
                // the unchanged branch of scrollTo and reports the dock.
                settleCurrentPage(isAnimationEnabled());
            }
        }
    };

    /**
     * Drops the adapter, page list and edge renderers; scrollToPage checks for the null page list.
     */
    public void destroy() {
        adapter = null;

        if (pages != null) {
            pages.clear();
            pages = null;
        }

        leftEdge = null;
        rightEdge = null;
    }

    /**
     * Receives the nearest page, its signed pixel offset (negative once the next page is more than
     * half in view) and the page width on every scroll change.
     */
    public interface OnPageScrollListener {
        void onPageScrolled(int position, int dx, int pageWidth);
    }

    /**
     * onPageSelected fires when the selection changes, after a rebuild, and from setCurrentItem;
     * onPageDocked fires when the pager rests on a boundary with no animation running, with
     * dragging true while a finger is down.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageDocked(int position, boolean dragging);
    }
}
