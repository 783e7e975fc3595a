package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.priravan.common.ui.widget.SelectionIndicator;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for a horizontally scrolling item strip. Subclasses place and move the children and map
 * views to item positions. This class turns touch, fling, D-pad and timer input into pixel offsets
 * passed to applyScrollOffset, which forwards them to scrollContent and the scroll listener.
 */
public abstract class CarouselView extends ViewGroup implements GestureDetector.OnGestureListener {
    /**
     * A drag whose last two events are at least this many milliseconds apart is treated as slow
     * and snaps instead of coasting.
     */
    private static final long LONG_DRAG_TIME = 500L;
    /**
     * Drag speed in pixels per millisecond that a release must exceed to coast by scrollToOffset
     * instead of snapping.
     */
    private static final float DRAG_VELOCITY_THRESHOLD = 0.2f;

    protected BaseAdapter adapter;

    private int scrollDuration = 200;
    private FlingRunnable scrollRunnable = new FlingRunnable();
    private AutoPlayRunnable autoPlayRunnable = new AutoPlayRunnable();
    private GestureDetector gestureDetector;
    private ViewRecycler recycler;
    private FrameRenderer startEdgeEffect;
    private FrameRenderer endEdgeEffect;
    private boolean edgeEffectsEnabled = false;
    private boolean autoPlayEnabled;
    private int autoPlayInterval;
    private int autoPlayOrientation;
    private int autoPlayJumpAmount;
    private boolean flingEnabled;
    private boolean scrollEnabled;
    private boolean scrollOnTapEnabled;
    private AdapterObserver adapterObserver;
    private OnItemClickListener itemClickListener;
    private OnScrollListener scrollListener;
    protected SelectionIndicator selectionIndicator;
    private long ownerThreadId;
    private boolean layoutPending = true;
    private int[] layoutOrientations = new int[2];
    private View pressedView;
    private int pressedPosition;
    /**
     * Runnables run and then cleared at the end of every onLayout, so they see children that have
     * already been laid out.
     */
    private List<Runnable> pendingActions = new LinkedList<Runnable>();
    private MotionEvent lastMotionEvent = null;
    private float scrollVelocity = 0.0f;

    private boolean childrenFocusable = true;
    private boolean soundEnabled = false;

    protected View selectedView;
    protected int selectedPosition;
    protected int itemWidth;
    protected int itemHeight;

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public int getAutoPlayInterval() {
        return autoPlayInterval;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public int getAutoPlayOrientation() {
        return autoPlayOrientation;
    }

    public int getAutoPlayJumpAmount() {
        return autoPlayJumpAmount;
    }

    public SelectionIndicator getSelectionIndicator() {
        return selectionIndicator;
    }

    /**
     * Only one observer is registered at a time. The old adapter is released before the new one
     * gets a fresh observer, so it stops triggering relayouts.
     */
    public void setAdapter(BaseAdapter adapter) {
        // Detach the observer from the old adapter
        if (this.adapter != null && adapterObserver != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }

        // Assign the adapter data source
        this.adapter = adapter;
        if (this.adapter != null) {
            adapterObserver = new AdapterObserver();
            this.adapter.registerDataSetObserver(adapterObserver);
        }
    }

    /**
     * Set the interval for auto-scrolling mode in milliseconds
     *
     * @param autoPlayInterval number of milliseconds
     */
    public void setAutoPlayInterval(int autoPlayInterval) {
        this.autoPlayInterval = autoPlayInterval;
    }

    /**
     * Set whether auto-scrolling is enabled
     *
     * @param autoPlayEnabled true to enable auto-scrolling
     */
    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
        if (this.autoPlayEnabled) {
            autoPlayRunnable.start();
        } else {
            autoPlayRunnable.stop();
        }
    }

    /**
     * Set the orientation of auto-scrolling
     *
     * @param orientation 1 to scroll by the negative jump amount, 0 to scroll by the positive one
     */
    public void setAutoPlayOrientation(int orientation) {
        autoPlayOrientation = orientation;
    }

    /**
     * Set number of slots for the auto-scroller to "jump" on each interval
     *
     * @param amount number of slots
     */
    public void setAutoPlayJumpAmount(int amount) {
        // Values of zero or below are raised to 1, so every auto-play tick moves at least one
        // slot.
        autoPlayJumpAmount = amount <= 1 ? 1 : amount;
    }

    /**
     * Set whether the view responds to flings
     *
     * @param enabled true to enable scrolling after fling
     */
    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    /**
     * Set whether the view responds to scrolling
     *
     * @param enabled true to enable scrolling
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * If enabled, tapping a view slot scrolls it into the center. The item click is
     * dispatched either way.
     *
     * @param enabled true to scroll to item on tap
     */
    public void setScrollOnTapEnabled(boolean enabled) {
        scrollOnTapEnabled = enabled;
    }

    public void setSelectionIndicator(SelectionIndicator selectionIndicator) {
        this.selectionIndicator = selectionIndicator;
        if (this.selectionIndicator != null && adapter != null) {
            this.selectionIndicator.setCount(adapter.getCount());
        }
    }

    /**
     * Set the item click listener for the view
     *
     * @param listener callback to fire when an item is clicked
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Set the scroll listener for the view
     *
     * @param listener callback to fire while scrolling and after scrolling stops
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Set whether item views can receive focus
     *
     * @param enabled true to enable item views to take focus, false to disable
     */
    public void setChildrenFocusable(boolean enabled) {
        childrenFocusable = enabled;
    }

    /**
     * When enabled, clicks and D-pad left/right moves play the standard system sound effects.
     */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Set whether edge glows should be drawn when scrolling past the edge slots.
     *
     * @param enabled true to enable edge glows
     */
    public void setEdgeEffectEnabled(boolean enabled) {
        // Create edge effects if enabled and necessary
        if (enabled) {
            // Existing effects are kept, so calling this again with true creates no new instances.
            if (startEdgeEffect == null) {
                if (DeviceUtils.supportsEdgeGlow()) {
                    startEdgeEffect = EdgeGlow.create(getContext());
                } else {
                    startEdgeEffect = OverscrollEdgeEffect.create(getContext());
                }
            }
            if (endEdgeEffect == null) {
                if (DeviceUtils.supportsEdgeGlow()) {
                    endEdgeEffect = EdgeGlow.create(getContext());
                } else {
                    endEdgeEffect = OverscrollEdgeEffect.create(getContext());
                }
            }
            // Both effects are dereferenced without null checks in onTouchEvent and draw once this
            // flag is set.
            edgeEffectsEnabled = startEdgeEffect != null || endEdgeEffect != null;
            // A ViewGroup skips draw() by default, and the glows are only painted from draw().
            setWillNotDraw(false);
        } else {
            edgeEffectsEnabled = false;
        }
    }

    public CarouselView(Context context) {
        super(context);

        initialize();
    }

    private void initialize() {
        // Recorded so notifyDataChanged can tell whether it is being called from the thread that
        // built the view.
        ownerThreadId = Thread.currentThread().getId();
        autoPlayEnabled = false;
        autoPlayInterval = 5000;
        // With orientation 1 and jump amount 1, auto-play scrolls by -1 item every 5000 ms once it
        // is enabled.
        autoPlayOrientation = 1;
        autoPlayJumpAmount = 1;
        pressedPosition = -1;
        flingEnabled = true;
        scrollEnabled = true;
        scrollOnTapEnabled = true;
        recycler = new ViewRecycler();
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * On the first call, records the value and returns the current configuration orientation.
     * Once two different values have been recorded, the larger one resolves to LANDSCAPE and
     * the other to PORTRAIT.
     *
     * @param orientation value to resolve
     * @return LANDSCAPE or PORTRAIT orientation
     */
    protected int resolveOrientation(int orientation) {
        int resolved;
        // A stored value of 0 means "not yet recorded", so 0 itself can never be recorded as a
        // layout orientation.
        if (layoutOrientations[0] == 0) {
            resolved = getContext().getResources().getConfiguration().orientation;
            layoutOrientations[0] = orientation;
        } else if (layoutOrientations[1] == 0) {
            // Repeating the first value does not fill the second slot. Until a different value
            // arrives, the result comes from the current configuration.
            if (layoutOrientations[0] != orientation) {
                layoutOrientations[1] = orientation;
                resolved = pickOrientation(orientation);
            } else {
                resolved = getContext().getResources().getConfiguration().orientation;
            }
        } else {
            resolved = pickOrientation(orientation);
        }
        return resolved;
    }

    private int pickOrientation(int orientation) {
        // For example, with 480 and 800 recorded, 800 resolves to LANDSCAPE and 480, or any other
        // value, to PORTRAIT.
        int max = Math.max(layoutOrientations[0], layoutOrientations[1]);
        return max == orientation ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return center X coordinate relative to parent for the child view specified.
     */
    public static float getViewCenterX(View child) {
        // For example, left 100 and width 50 give 125.0. Float division keeps the half pixel for
        // odd widths.
        return child.getLeft() + (child.getWidth() / 2.0f);
    }

    /**
     * @return center Y coordinate relative to parent for the child view specified.
     */
    public static float getViewCenterY(View child) {
        return child.getTop() + child.getHeight() / 2.0f;
    }

    /**
     * @return The actual width of the view, minus the left and right padding
     */
    protected int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * @return The actual height of the view, minus the top and bottom padding
     */
    protected int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * @return The x-coordinate, relative to the view, of the left padding edge
     */
    protected int getContentLeft() {
        return getPaddingLeft();
    }

    /**
     * @return The x-coordinate, relative to the view, of the right padding edge
     */
    protected int getContentRight() {
        return getWidth() - getPaddingRight();
    }

    /**
     * @return The y-coordinate, relative to the view, of the top padding edge
     */
    protected int getContentTop() {
        return getPaddingTop();
    }

    /**
     * @return The y-coordinate, relative to the view, of the bottom padding edge
     */
    protected int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    /**
     * @return The x-coordinate of the center of the (view - padding)
     */
    protected float getContentCenterX() {
        return getContentLeft() + (getContentWidth() / 2.0f);
    }

    /**
     * @return The y-coordinate of the center of the (view - padding)
     */
    protected float getContentCenterY() {
        return getContentTop() + (getContentHeight() / 2.0f);
    }

    /**
     * @param x X coordinate
     * @param y Y coordinate
     * @return View that contains the point (x,y)
     */
    protected View findChildAt(int x, int y) {
        View result = null;
        // Children are walked from the last drawn to the first, so where children overlap the one
        // drawn on top wins the hit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int index = getChildDrawingOrder(getChildCount(), i);
            View child = getChildAt(index);
            Rect childRect = getChildRect(index);
            if (childRect.contains(x, y)) {
                result = child;
                break;
            }
        }
        return result;
    }

    /**
     * @param index the index of the view
     * @return Rect of view of the specified index
     */
    protected Rect getChildRect(int index) {
        View view = getChildAt(index);
        return view != null
                ? new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom())
                : null;
    }

    /**
     * @param position the position of the item
     * @param offset   the offset to add to the position
     * @return index of the offset position
     */
    protected int wrapIndex(int position, int offset) {
        // Returns -1 for an empty list, so callers must check before indexing.
        int count = getItemCount();
        if (count == 0) {
            return -1;
        } else if (count == 1) {
            return 0;
        }
        int result = position + offset;
        if (result >= 0) {
            return result % count;
        }
        // Java's % keeps the sign of the dividend. For example, position 1, offset -3, count 5: -2
        // % 5 = -2, and (-2 + 5) % 5 = 3.
        return (result % count + count) % count;
    }

    /**
     * Recycle the specified view for use when obtaining views for binding to data
     *
     * @param view the view to recycle
     */
    protected void recycleView(View view) {
        recycler.recycle(view);
    }

    /**
     * @return returns update-able view for binding to data
     */
    protected View obtainRecycledView() {
        return recycler.obtain();
    }

    /**
     * Scroll/animate to the specified view
     *
     * @param child   the view to scroll to
     * @param animate true to animate the scrolling, otherwise false
     * @return false if the view is null
     */
    public boolean scrollToView(View child, boolean animate) {
        if (child == null) return false;

        float currentCenterX = getViewCenterX(child);
        float targetCenterX = getContentCenterX();
        // Positive moves content right. For example, a content center of 200 and a child center of
        // 260 give -60, shifting the child 60 px left. The fraction is truncated toward zero.
        int distance = (int) (targetCenterX - currentCenterX);
        scrollByOffset(distance, animate);
        return true;
    }

    /**
     * Move focus to the slot closest to the center whether already in motion or not
     */
    public void snapToNearest(boolean animate) {
        if (getChildCount() == 0) return;

        int distance = getDistanceOnScrollIntoSlots();
        scrollByOffset(distance, animate);
    }

    /**
     * @param offset value converted to a scroll distance by getPositionForOffset
     */
    public void scrollToOffset(float offset, boolean animate) {
        if (getChildCount() == 0) return;

        int adj = getPositionForOffset(offset);
        scrollByOffset(adj, animate);
    }

    /**
     * @param offset the amount to scroll by in pixels
     */
    public void scrollByOffset(int offset, boolean animate) {
        // Any programmatic scroll pauses auto-play. FlingRunnable.finish starts it again once the
        // scroll ends.
        if (isAutoPlayEnabled()) {
            autoPlayRunnable.stop();
        }
        if (animate) {
            scrollRunnable.smoothScrollBy(offset);
        } else {
            applyScrollOffset(offset);
        }
    }

    /**
     * Scroll forwards or backwards the number of items specified
     *
     * @param position the relative position of the item to scroll to
     */
    public void scrollToItem(int position, boolean animate) {
        int offset = getOffsetForPosition(position);
        scrollByOffset(offset, animate);
    }

    /**
     * Stop any current scrolling
     */
    public void stopScroll() {
        if (scrollRunnable != null) {
            scrollRunnable.finish(false);
        }
    }

    /**
     * Called from AdapterObserver, which may fire on any thread. Layout requests must reach the
     * view on its own thread, so other threads post them.
     */
    public void notifyDataChanged() {
        // Forces onLayout to call layoutChildren even when the bounds did not change.
        layoutPending = true;
        if (Thread.currentThread().getId() == ownerThreadId) {
            stopScroll();
            requestLayout();
            invalidate();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    stopScroll();
                    requestLayout();
                    invalidate();
                }
            });
        }
    }

    /**
     * Clear the selection and focus states within the view.
     */
    protected void clearFocusState() {
        if (selectedView != null) {
            selectedView.setFocusable(false);
        }
        selectedPosition = -1;
    }

    public void resetAutoPlay() {
        if (autoPlayEnabled) {
            autoPlayRunnable.restart();
        }
    }

    protected void runPendingActions() {
        // Actions added while this loop runs would break the iteration, and clear() drops
        // everything, so each action runs at most once.
        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
    }

    protected void dispatchItemClick(final int position, final View view, final MotionEvent motionEvent) {
        // Provide view with click sound if the flag is set
        if (view != null && soundEnabled) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, view, motionEvent);
        }
    }

    protected void notifyScrolled(final int offset) {
        if (scrollListener != null) {
            scrollListener.onScroll(offset);
        }
    }

    protected void notifyScrollStopped() {
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    // Clear the pressed state of all children and of this view
    private void clearPressedState() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
        setPressed(false);
    }

    protected void focusView(View view, int direction) {
        changeFocus(view, direction, true);
    }

    protected void changeFocus(View view, int direction, boolean updatePosition) {
        // Update the current view slot
        if (selectedView != null) {
            // The same flag decides whether a slot is marked by focus or by the selected state, so
            // it should not change while a view is selected, or the old mark is left in place.
            if (childrenFocusable) {
                selectedView.setFocusable(false);
            } else {
                selectedView.setSelected(false);
            }
        }
        if (view != null) {
            selectedView = view;
            if (updatePosition) {
                selectedPosition = getPositionOfView(selectedView);
            }
            // Restarts the timer so auto-play waits a full interval after a focus change.
            resetAutoPlay();
            if (childrenFocusable) {
                selectedView.setFocusable(true);
                selectedView.requestFocus(direction);
            } else {
                selectedView.setSelected(true);
            }
        } else {
            selectedView = null;
            selectedPosition = -1;
        }

        Logger.debug("Focus " + this.selectedPosition);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                if (soundEnabled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                return moveNext();
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                if (soundEnabled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                return movePrevious();
            } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()
                    || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                // Enter or D-pad center only presses the view on key down. The click fires on key
                // up, using the position captured here.
                if (selectedView != null) {
                    scrollRunnable.stop(false);
                    pressedView = selectedView;
                    pressedPosition = getPositionOfView(pressedView);
                    pressedView.setPressed(true);
                }
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            }

            return super.dispatchKeyEvent(event);
        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()
                    || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                if (pressedView != null) {
                    pressedView.setPressed(false);
                    scrollToView(pressedView, true);
                    dispatchItemClick(pressedPosition, pressedView, null);
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    protected void applyScrollOffset(int offset) {
        scrollContent(offset);
        notifyScrolled(offset);
    }

    /**
     * Moves the children by the given pixel offset. Positive values move content right.
     */
    protected abstract void scrollContent(int offset);

    /**
     * Converts the offset specified into a scroll distance.
     *
     * @param offset value to convert
     * @return The scroll distance associated with the offset specified.
     */
    protected abstract int getPositionForOffset(float offset);

    protected abstract void layoutChildren(int l, int t, int r, int b);

    protected abstract int getPositionOfView(View view);

    /**
     * @return the scroll distance required to align the nearest slot to the center,
     * 0 if already aligned.
     */
    protected abstract int getDistanceOnScrollIntoSlots();

    // Scroll distance for moving by the given number of items
    protected abstract int getOffsetForPosition(int position);

    public abstract int getItemCount();

    protected abstract boolean moveNext();

    protected abstract boolean movePrevious();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;
        // Figure out the desired dimensions
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED width and height measure as 0, so the parent must give this view a bounded
        // size.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            measuredWidth = width;
        }
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = height;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layoutChildren runs only when the bounds changed or data changed since the last layout.
        // Pending actions run on every pass.
        layoutPending |= changed;
        if (layoutPending) {
            layoutChildren(l, t, r, b);
            layoutPending = false;
        }
        runPendingActions();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-register observer on attach
        if (adapter != null && adapterObserver == null) {
            adapterObserver = new AdapterObserver();
            adapter.registerDataSetObserver(adapterObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregister observer on detach
        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so onDown, onScroll and onFling update state before the release
        // is handled below.
        final boolean consumed = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Stop auto-scrolling when the user touches the view
            if (isAutoPlayEnabled()) {
                autoPlayRunnable.stop();
            }
            lastMotionEvent = MotionEvent.obtain(event);
            scrollVelocity = 0.0f;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Detect scroll velocity
            if (lastMotionEvent != null) {
                final float xd = event.getX() - lastMotionEvent.getX();
                final long t = event.getEventTime() - lastMotionEvent.getEventTime();
                // Velocity is in pixels per millisecond, positive when the finger moves right.
                if (t > 0) {
                    scrollVelocity = xd / t;
                }
            } else {
                scrollVelocity = 0.0f;
            }

            // Activate edge glow if necessary
            if (edgeEffectsEnabled && getChildCount() > 0) {
                // Negative when the finger moves right, which pulls against the start edge.
                // Positive pulls against the end edge.
                final float deltaX = lastMotionEvent != null ? lastMotionEvent.getX() - event.getX() : 0;
                if (deltaX < 0) {
                    View child = getChildAt(0);
                    if (child.getLeft() - getPaddingLeft() > deltaX) {
                        // The glow scale is the drag distance as a fraction of the content width.
                        // For example, 60 px on a 600 px content area gives 0.1.
                        startEdgeEffect.setScale(Math.abs(deltaX) / getContentWidth());
                        postInvalidate();
                    }
                } else if (deltaX > 0) {
                    View child = getChildAt(getChildCount() - 1);
                    if (Math.abs(getContentRight() - (child.getRight() + getPaddingRight())) <= deltaX) {
                        endEdgeEffect.setScale(Math.abs(deltaX) / getContentWidth());
                        postInvalidate();
                    }
                }
            }

            lastMotionEvent = MotionEvent.obtain(event);
        } else if (action == MotionEvent.ACTION_UP) {
            // Time since the last motion event
            long currentTime = Long.MAX_VALUE;
            if (lastMotionEvent != null) {
                currentTime = event.getEventTime() - lastMotionEvent.getEventTime();
                lastMotionEvent = null;
            }

            // When no fling is running, scroll by the drag velocity or snap to the nearest slot
            if (scrollRunnable.scroller.isFinished()) {
                if (currentTime < LONG_DRAG_TIME && Math.abs(scrollVelocity) > DRAG_VELOCITY_THRESHOLD) {
                    scrollToOffset(scrollVelocity, true);
                } else {
                    snapToNearest(true);
                }
            }

            scrollVelocity = 0.0f;
            clearPressedState();
            if (isAutoPlayEnabled()) {
                autoPlayRunnable.start();
            }
            if (edgeEffectsEnabled) {
                startEdgeEffect.release();
                endEdgeEffect.release();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            lastMotionEvent = null;
            scrollVelocity = 0.0f;
            // A cancelled gesture never coasts. It only snaps, and only if no fling is running.
            if (scrollRunnable.scroller.isFinished()) {
                snapToNearest(true);
            }
            clearPressedState();
            if (isAutoPlayEnabled()) {
                autoPlayRunnable.start();
            }
            if (edgeEffectsEnabled) {
                startEdgeEffect.release();
                endEdgeEffect.release();
            }
        }
        return consumed;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrollRunnable.stop(false);
        int x = (int) e.getX();
        int y = (int) e.getY();
        pressedView = findChildAt(x, y);
        if (pressedView != null) {
            pressedPosition = getPositionOfView(pressedView);
            pressedView.setPressed(true);
        } else {
            pressedPosition = -1;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Left blank
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (pressedView != null) {
            if (scrollOnTapEnabled) {
                scrollToView(pressedView, true);
            }
            dispatchItemClick(pressedPosition, pressedView, e);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        if (flingEnabled) {
            // Fling the scroller
            scrollRunnable.fling((int) (vX * -1));
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Left blank
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        if (scrollEnabled) {
            // Scroll the view
            applyScrollOffset((int) distX * -1);
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (edgeEffectsEnabled) {
            boolean needsInvalidate = false;

            // Handle the start (left) edge glow
            if (!startEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                int width = getWidth();
                // Rotating by 270 degrees turns the glow's top edge into the left edge. The
                // translate moves it back into view below the top padding.
                canvas.rotate(270.0f);
                canvas.translate(-height + getPaddingTop(), 0);
                // The size is passed as (height, width) because the canvas axes are swapped after
                // the rotation.
                startEdgeEffect.setSize(height, width);
                needsInvalidate |= startEdgeEffect.drawFrame(canvas);
                canvas.restoreToCount(restoreCount);
            }

            // Handle the end (right) edge glow
            if (!endEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                int width = getWidth();
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                // Rotating by 90 degrees turns the glow's top edge into the right edge.
                // Translating by -width places it at the right side.
                canvas.rotate(90.0f);
                canvas.translate(-getPaddingTop(), -width);
                endEdgeEffect.setSize(height, width);
                needsInvalidate |= endEdgeEffect.drawFrame(canvas);
                canvas.restoreToCount(restoreCount);
            }

            if (needsInvalidate) {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean isShown() {
        int[] location = new int[2];
        try {
            getLocationOnScreen(location);
        } catch (Exception ex) {
            return false;
        }
        // The view counts as shown only if its on-screen x is exactly 0 and its y is not negative.
        // Auto-play skips scrolling at any other position.
        return location[0] == 0 && location[1] > -1 && super.isShown();
    }

    /**
     * FlingRunnable runs the automatic scrolling to a stop, using a Scroller to handle
     * the computations.
     */
    class FlingRunnable implements Runnable {
        private Scroller scroller;
        private int lastPosition;

        public FlingRunnable() {
            // A linear interpolator gives the scroll a constant speed.
            scroller = new Scroller(getContext(), new LinearInterpolator());
        }

        private void cancelScheduled() {
            removeCallbacks(this);
        }

        public void fling(int velocityX) {
            if (velocityX == 0) return;

            cancelScheduled();

            // Flinging left starts at max value, flinging right starts at zero
            final int initialX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            lastPosition = initialX;
            scroller.fling(initialX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }

        public void smoothScrollBy(int offsetX) {
            cancelScheduled();
            lastPosition = 0;
            if (offsetX == 0) return;

            // The target is negated so that run()'s lastPosition - currX difference comes out as
            // +offsetX. For example, offset 30 makes x go 0 to -30, giving a total difference of
            // +30.
            scroller.startScroll(0, 0, -offsetX, 0, scrollDuration);
            post(this);
        }

        public void stop(boolean scrollToNearest) {
            removeCallbacks(this);
            finish(scrollToNearest);
        }

        private void finish(boolean scrollToNearest) {
            // Stops the scroller before the snap, so the snap's smoothScrollBy starts from a
            // finished scroller.
            scroller.forceFinished(true);
            if (scrollToNearest) {
                snapToNearest(true);
            }
            if (isAutoPlayEnabled()) {
                autoPlayRunnable.start();
            }
            notifyScrollStopped();
        }

        @Override
        public void run() {
            // With no items, the scroll ends at once. snapToNearest does nothing when there are no
            // children.
            if (getItemCount() == 0) {
                finish(true);
                return;
            }
            final boolean more = scroller.computeScrollOffset();
            final int newPosition = scroller.getCurrX();
            // Only the change since the previous frame is applied, so the offsets add up to the
            // scroller's total travel.
            int difference = lastPosition - newPosition;
            applyScrollOffset(difference);

            if (more) {
                lastPosition = newPosition;
                // The next step runs with the next frame, when the scroller's clock has moved on.
                postOnAnimation(this);
            } else {
                finish(true);
            }
        }
    }

    /**
     * AutoPlayRunnable scrolls by the jump amount at the configured interval while the view is shown.
     */
    class AutoPlayRunnable implements Runnable {
        private boolean playing = false;

        public AutoPlayRunnable() {
            // Empty constructor
        }

        public void start() {
            // The playing flag makes start idempotent, so repeated calls never queue a second
            // timer.
            if (!playing) {
                playing = true;
                postDelayed(this, autoPlayInterval);
            }
        }

        public void stop() {
            if (playing) {
                removeCallbacks(this);
                playing = false;
            }
        }

        /**
         * Only postpones a timer that is already running. It never starts one.
         */
        public void restart() {
            if (playing) {
                removeCallbacks(this);
                postDelayed(this, autoPlayInterval);
            }
        }

        @Override
        public void run() {
            if (playing) {
                clearFocusState();

                // Snap to next position only while visible
                if (isShown()) {
                    // Orientation values other than 0 and 1 scroll nowhere, but the timer keeps
                    // reposting.
                    if (autoPlayOrientation == 1) {
                        scrollToItem(-autoPlayJumpAmount, true);
                    } else if (autoPlayOrientation == 0) {
                        scrollToItem(autoPlayJumpAmount, true);
                    }
                }

                // The tick reschedules itself even while hidden, so auto-play resumes once the
                // view is shown again.
                postDelayed(this, autoPlayInterval);
            }
        }
    }

    /**
     * OnItemClickListener interface
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view, MotionEvent event);
    }

    public interface OnScrollListener {
        void onScrollEnd();

        void onScroll(int offset);
    }

    /**
     * AdapterObserver fires on adapter data set changes
     */
    class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataChanged();
        }
    }

    /**
     * ViewRecycler is a basic view-recycling structure to help out the adapter subclasses
     */
    static class ViewRecycler {
        private List<View> views = new LinkedList<View>();

        public ViewRecycler() {
        }

        public void recycle(View view) {
            if (view != null) {
                // Views are stored and taken from the front, so the most recently recycled view is
                // reused first.
                views.add(0, view);
            }
        }

        public View obtain() {
            if (views.size() > 0) {
                return views.remove(0);
            }
            // A null result means the caller has to inflate a new view.
            return null;
        }
    }
}
