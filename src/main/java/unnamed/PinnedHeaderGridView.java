/*
 * Extends GridView so that a header view stays pinned over the top rows, optionally below a top
 * overlay, and can be tapped, with an optional pull-past-the-edge scroll at the top and bottom.
 * After each layout, scroll-back step or overscroll move, updatePinnedHeader finds the first child
 * reaching below the header area. It asks getPinnedHeaderState whether the header is gone, visible
 * or being pushed up by the next section, lays the header out at its top plus the current scroll
 * offset, and reports it to the change listener; dispatchDraw then paints it over the children.
 * When a click listener is set, touches starting inside a shown header are intercepted and, if
 * lifted inside it, reported for that row's section. Overscroll shifts the view with scrollTo, and
 * on release a Scroller stepped by a Handler runnable brings the offset back to 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.SectionIndexer;

/**
 * GridView with a pinned section header and optional overscroll at the top
 * and bottom.
 */
public class PinnedHeaderGridView extends GridView {

    /**
     * Results of getPinnedHeaderState: GONE hides the header, VISIBLE pins it at its top spot,
     * PUSHED_UP shifts it up and lowers its alpha as the next section's row arrives.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    /** The adapter currently set on this view. */
    private ListAdapter pinnedAdapter;

    /** Maps positions to sections for the pinned header. */
    private SectionIndexer sectionIndexer;

    /** Notified whenever the pinned header is shown for a position. */
    private PinnedHeaderChangeListener headerChangeListener;

    /**
     * Setting either listener turns on the header touch handling in onInterceptTouchEvent and
     * onTouchEvent; on a click the listener with coordinates is called before the plain one.
     */
    private PinnedHeaderClickListener headerClickListener;
    private PinnedHeaderClickWithEventListener headerClickWithEventListener;

    /**
     * Only measured by this view, in onLayout; when pinnedBelowOverlay is set its measured height
     * moves the pinned header down.
     */
    private View topOverlay;

    /**
     * Measured in onLayout; a non-zero measured height removes one more position from the range
     * where getPinnedHeaderState can show the header.
     */
    private View bottomOverlay;

    /**
     * Runs scrollRunnable on the thread that created the view, in 16 ms steps while the
     * scroll-back lasts.
     */
    private final Handler handler = new Handler();

    /**
     * Copies of the values passed to the spacing setters, returned by the getters.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * Animates the scroll offset back to 0 after an overscroll; built in initScroller and stepped
     * by scrollRunnable.
     */
    private Scroller scroller;

    /**
     * Variable that contains the last known touch-point y-coordinate for an
     * on-going gesture.
     */
    private float lastTouchY;

    /**
     * Variable that contains the first touch-point y-coordinate for an on-going
     * gesture.
     */
    private int touchStartY;

    /**
     * A move must pass this many pixels plus one from the down point before a gesture switches
     * from SCROLL to OVERSCROLL.
     */
    private int touchSlop;

    /**
     * Set when a gesture enters OVERSCROLL, top for an upward finger move and bottom for a
     * downward one; the matching release method consumes it once to realign the children before
     * the first offset is applied.
     */
    private boolean topOverscrollPending = false;
    private boolean bottomOverscrollPending = false;

    /**
     * Gate the whole overscroll path in onTouchEvent; while both are false, touches not taken by
     * the header go straight to GridView. Each flag also gates its own overscroll method.
     */
    private boolean topOverscrollEnabled = false;
    private boolean bottomOverscrollEnabled = false;

    /** Whether the pinned header is currently shown. */
    private boolean headerShown;

    /** Measured size of the pinned header view. */
    private int headerWidth;
    private int headerHeight;

    /**
     * Not a child of the grid, so this view measures, lays out and draws it itself; null turns all
     * pinned header work off.
     */
    private View pinnedHeader;

    /**
     * Called from updatePinnedHeader each time the header is shown or moved; the second argument
     * receives the adapter position of the first row under the header area, and alpha is 255
     * except while the header is pushed up, when it falls toward 0.
     */
    public interface PinnedHeaderChangeListener {
        public void onPinnedHeaderChanged(final View header, final int sectionIndex, final int alpha);
    }

    /**
     * 点击pinned header的监听器
     */
    public interface PinnedHeaderClickListener {
        /**
         * Receives the indexer's section for the first row under the header area when a tap is
         * lifted inside the header.
         */
        public void onHeaderClick(final View header, final int sectionIndex);
    }

    public interface PinnedHeaderClickWithEventListener {
        /**
         * Same as the plain click callback, plus the tap's x and y in this view's coordinates.
         */
        public void onHeaderClickWithEvent(final View header, final int sectionIndex, float x, float y);
    }

    /**
     * SCROLL until a move passes the touch slop, then OVERSCROLL, in which moves at an edge shift
     * the whole view instead of reaching GridView; reset to SCROLL on each ACTION_DOWN.
     */
    enum ScrollMode {
        SCROLL,
        OVERSCROLL
    }

    private ScrollMode scrollMode = ScrollMode.SCROLL;

    /**
     * Used by getPinnedHeaderState to find the last row of a section and of the grid; only
     * positive values are stored.
     */
    private int numColumns;

    /**
     * Last specs given to onMeasure, reused when measurePinnedHeader runs from updatePinnedHeader
     * outside a measure pass; -1 until the first measure.
     */
    private int widthMeasureSpec = -1;
    private int heightMeasureSpec = -1;

    /**
     * Pinned header 是否处在 top overlay 之下
     */
    private boolean pinnedBelowOverlay = true;

    /**
     * Set to true after the first layout.
     */
    private boolean laidOut = false;

    /**
     * Each constructor ends in initScroller, which needs the context set up by the super call.
     */
    public PinnedHeaderGridView(final Context context) {
        super(context);
        this.initScroller();
    }

    public PinnedHeaderGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    public PinnedHeaderGridView(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        this.initScroller();
    }

    /* (non-Javadoc)
     * @see android.widget.GridView#getNumColumns()
     */
    public int getNumColumns() {
        // Reflects the values set through setNumColumns, which GridView's constructor also calls
        // with the XML value (1 when none is given); non-positive values such as AUTO_FIT are ignored.
        return this.numColumns;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * Measured height set by measureOverlay during onLayout, or 0 without an overlay; it moves the
     * pinned header down when pinnedBelowOverlay is true.
     */
    public int getTopOverlayHeight() {
        return topOverlay == null ? 0 : topOverlay.getMeasuredHeight();
    }

    public int getBottomOverlayHeight() {
        return bottomOverlay == null ? 0 : bottomOverlay.getMeasuredHeight();
    }

    /**
     * Count from the adapter GridView holds, 0 without one; getPinnedHeaderState and isAtBottom
     * compare positions against it.
     */
    private int getItemCount() {
        ListAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Maps a {@code position} of this view to the position passed to the item
     * listeners. Returns it unchanged by default.
     *
     * @param position position of item in adapter
     */
    public int adjustPosition(int position) {
        // Public and overridable; a negative result marks a section item, whose calls the item
        // listener wrappers below drop.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.GridView#setNumColumns(int)
     */
    public void setNumColumns(final int numColumns) {
        // A non-positive count is logged and ignored, leaving GridView and the cached numColumns
        // unchanged.
        if (numColumns <= 0) {
            // Column number must be positive
            Logger.e("Column number should not be " + numColumns);
        } else {
            super.setNumColumns(numColumns);
            this.numColumns = numColumns;
        }
    }

    /**
     * The cached copy is written before GridView gets the value.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        super.setVerticalSpacing(verticalSpacing);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * Set the adapter. A previous ListItemController adapter is detached from
     * this view and a new one is attached to it.
     */
    public void setAdapter(final ListAdapter adapter) {
        // The old controller is detached before the field is replaced, so it no longer points at
        // this view; the new one gets this view before GridView sees the adapter.
        if (this.pinnedAdapter instanceof ListItemController) {
            ((ListItemController) this.pinnedAdapter).setListView(null);
        }
        this.pinnedAdapter = adapter;
        if (adapter instanceof ListItemController) {
            ((ListItemController) this.pinnedAdapter).setListView(this);
        }
        if (this.pinnedAdapter == null) {
            super.setAdapter(null);
        } else {
            super.setAdapter(this.pinnedAdapter);
        }
    }

    /**
     * Read on each layout and header update to place the header under the top overlay's measured
     * height or at the very top.
     */
    public void setPinnedBelowOverlay(boolean pinnedBelowOverlay) {
        this.pinnedBelowOverlay = pinnedBelowOverlay;
    }

    public void setTopOverlay(View topOverlay) {
        this.topOverlay = topOverlay;
    }

    public void setBottomOverlay(View bottomOverlay) {
        this.bottomOverlay = bottomOverlay;
    }

    /**
     * The indexer providing the sections and their positions for the pinned
     * header.
     */
    public void setSectionIndexer(final SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    /**
     * Set listener notified when the pinned header is shown.
     */
    public void setOnPinnedHeaderChangeListener(final PinnedHeaderChangeListener listener) {
        this.headerChangeListener = listener;
    }

    /**
     * 设置pinned header的监听器
     */
    public void setOnPinnedHeaderClickListener(PinnedHeaderClickListener listener) {
        headerClickListener = listener;
    }

    /**
     * 设置点击事件包含坐标的pinned header的监听器
     */
    public void setOnPinnedHeaderClickListenerWithEvent(PinnedHeaderClickWithEventListener listener) {
        headerClickWithEventListener = listener;
    }

    /**
     * Register callback for item from {@link AdapterView.OnItemClickListener}
     * interface.
     * <p>
     * <strong>Note:</strong> For section item, there will be no callback.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Null clears GridView's listener; otherwise GridView gets a wrapper that maps each
        // position through adjustPosition first.
        if (listener == null) {
            super.setOnItemClickListener(null);
        } else {

            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    position = adjustPosition(position);
                    // A negative mapped position marks a section item and is passed on only when
                    // the listener itself is a SectionListAdapter. Example: adjustPosition
                    // returning -1 for a header row means a plain listener sees no click.
                    if (position < 0 && !(listener instanceof SectionListAdapter)) {
                        // There will be no callback for section item
                        return;
                    }
                    listener.onItemClick(parent, view, position, id);
                }

            });
        }
    }

    /**
     * Register callback for item from
     * {@link AdapterView.OnItemLongClickListener} interface.
     * <p>
     * <strong>Note:</strong> For section item, there will be no callback.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
        } else {

            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    position = adjustPosition(position);
                    // Returning false for a section item leaves the long press unconsumed.
                    if (position < 0 && !(listener instanceof SectionListAdapter)) {
                        // There will be no callback for section item
                        return false;
                    }
                    return listener.onItemLongClick(parent, view, position, id);
                }

            });
        }
    }

    /**
     * Register callback for item from
     * {@link AdapterView.OnItemSelectedListener} interface.
     * <p>
     * <strong>Note:</strong> For section item, there will be no callback.
     */
    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
        } else {

            super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    position = adjustPosition(position);
                    if (position < 0 && !(listener instanceof SectionListAdapter)) {
                        // There will be no callback for section item
                        return;
                    }
                    listener.onItemSelected(parent, view, position, id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Forwarded without any position check.
                    listener.onNothingSelected(parent);
                }

            });
        }
    }

    /**
     * 设置滚动部分指定位置
     *
     * @param sectionPosition 非-1
     */
    public void setSectionPosition(final int sectionPosition) {
        // Does nothing while no pinned header is set; an index of -1 or at or past the section
        // count is ignored, and a valid index selects the first position of that section.
        if (null == pinnedHeader) {
            return;
        }
        if (sectionPosition >= sectionIndexer.getSections().length || sectionPosition == -1) {
            return;
        }
        setSelection(sectionIndexer.getPositionForSection(sectionPosition));
    }

    /**
     * Initialize all state and scroller.
     */
    private void initScroller() {
        // The decelerating interpolator slows the scroll-back as the offset nears 0; the slop
        // comes scaled for the screen density.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Set the pinned header view.
     */
    public void setPinnedHeaderView(View view) {
        this.pinnedHeader = view;

        // Disable vertical fading edge so that we can pin stuff.
        if (this.pinnedHeader != null) {
            // The fading edge would fade the rows under the header, so it is turned off whenever a
            // header is set.
            setFadingEdgeLength(0);
        }

        // Makes onMeasure measure the header and onLayout place it.
        requestLayout();
    }

    /**
     * Returns the state of the pinned header.
     */
    private int getPinnedHeaderState(int position) {
        // 0 is the same value as PINNED_HEADER_GONE.
        if (pinnedHeader == null) {
            return 0;
        }

        // The last position that can show the header is the count minus one row, and a shown
        // bottom overlay trims one more. Example: 20 items, 4 columns and overlay height 50 give
        // 15, so position 16 returns GONE.
        int itemCount = getItemCount() - numColumns;
        if (getBottomOverlayHeight() != 0) {
            // One more item is excluded while the bottom overlay is shown
            itemCount -= 1;
        }
        if (position < 0 || position > itemCount) {
            return PINNED_HEADER_GONE;
        }
        if (getCount() == 0 || this.sectionIndexer == null) {
            return PINNED_HEADER_GONE;
        }

        // Index of the position's child among the visible children; topOffset is where the
        // header's top sits.
        int pos = position - getFirstVisiblePosition();
        int topOffset = getPinnedHeaderTop();

        // For position 0 the header stays hidden while the first child's top, scroll offset
        // removed, is at or below the header's top, since bottom minus height is then at least
        // topOffset.
        if (position == 0) {
            View firstChildView = getChildAt(pos);
            if (firstChildView != null
                    && firstChildView.getBottom() - getScrollY() >= firstChildView.getHeight() + topOffset) {
                // The header for the top section should not be pinned until it's occluded by
                // the next section.
                return PINNED_HEADER_GONE;
            }
        }

        // On the last allowed position the header is pushed up once the child's bottom comes
        // within the header's height of the header's top spot.
        if (position == itemCount) {
            View lastChildView = getChildAt(pos);
            if (lastChildView != null  && lastChildView.getBottom() - getScrollY() <= pinnedHeader.getMeasuredHeight() + topOffset) {
                return PINNED_HEADER_PUSHED_UP;
            }
        }

        // A position exactly one row before the next section's first position starts the push.
        // Example: 3 columns and a next section at 9 make position 6 return PUSHED_UP; -1 from the
        // indexer means no next section.
        int section = this.sectionIndexer.getSectionForPosition(position);
        int nextSectionPosition = this.sectionIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - numColumns) {
            return PINNED_HEADER_PUSHED_UP;
        }

        // When the previous position is in the section just before, this position opens its
        // section, and its header stays hidden until the child's top reaches the header's top.
        int previousSection = this.sectionIndexer.getSectionForPosition(position - 1);
        if (previousSection != -1 && section == previousSection + 1) {
            View firstChildView = getChildAt(pos);
            if (firstChildView.getTop() - getScrollY() > topOffset) {
                // The first item of a section is still below the header area.
                return PINNED_HEADER_GONE;
            }
        }

        return PINNED_HEADER_VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs are stored after GridView measures itself and before the header is measured with
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        measurePinnedHeader();
    }

    private void measurePinnedHeader() {
        if (pinnedHeader == null) {
            return;
        }

        // Try to measure pinned header
        if (pinnedHeader.getLayoutParams() == null) {
            // A header without params gets full width and wrapped height so measureChild can
            // measure it.
            AbsListView.LayoutParams defLp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            pinnedHeader.setLayoutParams(defLp);
        }
        try {
            // Measured with the grid's specs less its padding; an ArrayIndexOutOfBoundsException
            // is logged and the sizes below are read from whatever the header measured last.
            measureChild(pinnedHeader, widthMeasureSpec, this.heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
        }

        headerWidth = pinnedHeader.getMeasuredWidth();
        headerHeight = pinnedHeader.getMeasuredHeight();
    }

    /**
     * 在 top overlay 之下时返回 top overlay 的高度，否则为0
     */
    private int getPinnedHeaderTop() {
        // Read afresh on each call, so a new overlay measurement applies from the next header
        // update.
        return this.pinnedBelowOverlay ? getTopOverlayHeight() : 0;
    }

    /**
     * 布局pinned header
     */
    private void layoutPinnedHeader(int scrollOffset) {
        if (pinnedHeader != null) {
            // Callers pass the current scroll offset, because scrollTo shifts everything drawn,
            // and adding it keeps the header fixed on screen; x runs from 0 to the measured width.
            pinnedHeader.layout(0, getPinnedHeaderTop() + scrollOffset,
                    headerWidth, getPinnedHeaderTop() + scrollOffset + headerHeight);
        }
    }

    private void updatePinnedHeader() {
        if (null == pinnedHeader) {
            return;
        }
        // Mapped position of the first visible child, added below to the index of the child found.
        int currentFirstVisibleItem = adjustPosition(getFirstVisiblePosition());
        int headerViewCount = getChildCount();

        // Pinned header 的状态是根据当前首个可见 item 的位置算出来的，
        // 需要从第一个 item 遍历找到合适的 item
        int pinnedHeaderTop = pinnedBelowOverlay ? getTopOverlayHeight() : 0;
        int firstVisibleItemPos = 0;
        boolean found = false;
        // Finds the first child whose bottom, scroll offset removed, passes the header's top.
        // Example: overlay 100 and child bottoms 80 and 220 pick index 1.
        for (int i = 0; i < headerViewCount; i++) {
            View itemView = getChildAt(i);
            if (itemView.getBottom() - getScrollY() > pinnedHeaderTop) {
                firstVisibleItemPos = i;
                found = true;
                break;
            }
        }

        // With no such child, as with no children at all, the header is hidden without asking for
        // its state.
        if (!found) {
            headerShown = false;
            return;
        }

        int position = firstVisibleItemPos + currentFirstVisibleItem;
        int state = getPinnedHeaderState(position);
        // Full opacity unless the header is being pushed up.
        int alpha = 0xFF;
        switch (state) {
            case PINNED_HEADER_GONE: {
                headerShown = false;
                break;
            }

            case PINNED_HEADER_VISIBLE: {
                measurePinnedHeader();
                // Laid out again only when it has moved off its top spot or has asked for a
                // layout.
                if (pinnedHeader.getTop() - getScrollY() != pinnedHeaderTop
                        || pinnedHeader.isLayoutRequested()) {
                    layoutPinnedHeader(getScrollY());
                }
                headerShown = true;
                if (headerChangeListener != null) {
                    // The listener receives the position, not the indexer's section, in its
                    // sectionIndex argument.
                    headerChangeListener.onPinnedHeaderChanged(pinnedHeader, position, alpha);
                }
                break;
            }

            case PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(firstVisibleItemPos);
                if (null != firstView) {
                    int bottom = firstView.getBottom() - getScrollY();
                    pinnedHeaderTop = getPinnedHeaderTop();
                    int pinnedHeaderHeight = pinnedHeaderTop + pinnedHeader.getHeight();

                    // Push the previous section's header up, so that the new one can take over
                    // seamlessly.
                    int shiftUpY = 0;
                    // Once the first child's bottom rises above the header's bottom, the header
                    // shifts up by the difference and alpha scales with the height left. Example:
                    // top 0, header 40 high, child bottom 30 give shift -10 and alpha 30 * 255 /
                    // 40 = 191.
                    if (bottom < pinnedHeaderHeight) {
                        shiftUpY = (bottom - pinnedHeaderHeight);
                        alpha = (bottom - pinnedHeaderTop) * 0xFF / pinnedHeader.getHeight();
                    }
                    if (pinnedHeader.getTop() - getScrollY() != pinnedHeaderTop
                            + shiftUpY) {
                        layoutPinnedHeader(shiftUpY + getScrollY());
                    }
                    headerShown = true;
                    if (headerChangeListener != null) {
                        headerChangeListener.onPinnedHeaderChanged(pinnedHeader, position, alpha);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header is first placed at offset 0, then updatePinnedHeader moves it for the current
        // scroll and children; the overlays are measured after that update, so it still uses their
        // previous heights.
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            layoutPinnedHeader(0);
            updatePinnedHeader();
        }
        if (topOverlay != null) {
            measureOverlay(topOverlay);
        }

        if (bottomOverlay != null) {
            measureOverlay(bottomOverlay);
        }

        if (!laidOut) {
            laidOut = true;
        }
    }

    private void measureOverlay(View overlay) {
        ViewGroup.LayoutParams lp = overlay.getLayoutParams();
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is at most the grid's measured width; height follows the params: the grid's full
        // height for MATCH_PARENT, unbounded for WRAP_CONTENT, exact pixels otherwise. With no
        // params, MATCH_PARENT by WRAP_CONTENT is used without being set on the overlay.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int height;
        // Measure the overlay height according to its layout params.
        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
        } else {
            height = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }

        overlay.measure(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // The header is drawn after the children so it covers them; any exception while
            // drawing is logged instead of thrown.
            super.dispatchDraw(canvas);
            if (headerShown && pinnedHeader != null) {
                drawChild(canvas, pinnedHeader, getDrawingTime());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True while a gesture that began inside the shown header is tracked; cleared when the touch
     * leaves the header or is cancelled.
     */
    boolean headerTouchActive = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Header touches are checked only with a shown header and at least one click listener.
        if (null != pinnedHeader && (headerClickListener != null || headerClickWithEventListener != null) && headerShown) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Intercepting a down inside the header sends the rest of the gesture to
                    // onTouchEvent instead of the rows.
                    headerTouchActive = isTouchInsidePinnedHeader(event);
                    if (headerTouchActive) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Later events outside the header clear the flag and still go through
                    // GridView's interception.
                    if (!isTouchInsidePinnedHeader(event)) {
                        headerTouchActive = false;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isTouchInsidePinnedHeader(MotionEvent event) {
        // Bounds are exclusive, so a touch exactly on the header's edge does not count.
        return (null != pinnedHeader) &&
                event.getX() > pinnedHeader.getLeft() && event.getX() < pinnedHeader.getRight()
                && event.getY() > pinnedHeader.getTop() && event.getY() < pinnedHeader.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a header gesture, down and move events inside the header are consumed; leaving it
        // ends the gesture and hands the event to the handling below.
        if (null != pinnedHeader && (headerClickListener != null || headerClickWithEventListener != null) && headerTouchActive) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (isTouchInsidePinnedHeader(event)) {
                        return true;
                    }
                    headerTouchActive = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    headerTouchActive = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // The item search repeats updatePinnedHeader's so the section matches the
                    // header shown.
                    if (isTouchInsidePinnedHeader(event)) {
                        // The section comes from the indexer for the first row under the header
                        // area; with no such row the tap falls through to GridView.
                        int currentFirstVisibleItem = adjustPosition(getFirstVisiblePosition());
                        int headerViewCount = getChildCount();

                        // Pinned header 的状态是根据当前首个可见 item 的位置算出来的，
                        // 需要从第一个 item 遍历找到合适的 item
                        int pinnedHeaderTop = pinnedBelowOverlay ? getTopOverlayHeight() : 0;
                        int firstVisibleItemPos = 0;
                        boolean found = false;
                        for (int i = 0; i < headerViewCount; i++) {
                            View itemView = getChildAt(i);
                            if (itemView.getBottom() - getScrollY() > pinnedHeaderTop) {
                                firstVisibleItemPos = i;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            int position = firstVisibleItemPos + currentFirstVisibleItem;
                            int sectionIndex = sectionIndexer.getSectionForPosition(position);
                            if (headerClickWithEventListener != null) {
                                headerClickWithEventListener.onHeaderClickWithEvent(pinnedHeader, sectionIndex, event.getX(), event.getY());
                            }
                            if (headerClickListener != null) {
                                headerClickListener.onHeaderClick(pinnedHeader, sectionIndex);
                            }
                            return true;
                        }
                    }
                    break;
            }
        }

        // Without overscroll enabled the event goes to GridView unchanged.
        if (!topOverscrollEnabled && !bottomOverscrollEnabled) {
            return super.onTouchEvent(event);
        }

        final int action = event.getAction();
        final int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling starts the animation back to a scroll offset of 0.
                animateScrollBack();
                break;
            case MotionEvent.ACTION_MOVE:
                switch (scrollMode) {
                    case SCROLL:
                        final int dy = y - touchStartY;
                        // Example: slop 8 and a down at 100: y 109 stays in SCROLL, y 110 (dy 10)
                        // switches and marks a bottom overscroll pending.
                        if (Math.abs(dy) > touchSlop + 1) {
                            lastTouchY = y;
                            scrollMode = ScrollMode.OVERSCROLL;
                            if (dy < 0) {
                                topOverscrollPending = true;
                            } else {
                                bottomOverscrollPending = true;
                            }
                        }
                        break;
                    case OVERSCROLL:
                        // A move handled as overscroll is consumed and GridView never sees it.
                        if (handleOverscrollMove(event.getY())) {
                            return true;
                        }
                        break;
                }
                break;
        }

        // When an edge was hit on two moves in a row, pass the event on offset by the
        // distance moved since the last event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The bottom check runs first and, when it fires, the top check is skipped, so
            // topEdgeFlag keeps its value; lastEventY is not updated on a firing event, so the
            // next dy is still measured from the earlier point.
            int dy = y - lastEventY;
            if (checkBottomOverscroll(y) || checkTopOverscroll(y)) {
                return dispatchTouchToSuper(event, dy);

            } else {
                lastEventY = y;
            }
        }

        // Other events reach GridView shifted by the current scroll offset, which is 0 outside an
        // overscroll.
        return dispatchTouchWithOffset(event, getScrollY());
    }

    /**
     * Dispatch the event to the list, shifted by {@code offset} when it is not 0.
     *
     * @param event  The {@link MotionEvent}
     * @param offset vertical offset applied to the dispatched event
     */
    private boolean dispatchTouchWithOffset(MotionEvent event, int offset) {
        boolean dispatched = false;
        // A copy is shifted and recycled after use, so the caller's event is left unchanged; with
        // offset 0 the original is passed directly.
        if (offset != 0) {
            MotionEvent offsetEvent = MotionEvent.obtain(event);
            offsetEvent.offsetLocation(0, offset);
            dispatched = super.onTouchEvent(offsetEvent);
            offsetEvent.recycle();
        } else {
            dispatched = super.onTouchEvent(event);
        }

        return dispatched;
    }

    /**
     * Set when the previous move already pushed against the bottom edge.
     */
    private boolean bottomEdgeFlag = false;

    /**
     * 判断Bottom是否至少触发两次
     */
    private boolean checkBottomOverscroll(int currentY) {
        boolean isAtBottom = isAtBottom();
        // Read only at the bottom, which needs at least one child.
        boolean isChildViewBottom = isAtBottom && (getChildAt(getChildCount() - 1).getBottom() - getScrollY()) == getHeight();

        if (0 < (currentY - lastEventY) && isAtBottom && isChildViewBottom) {
            if (bottomEdgeFlag) {
                bottomEdgeFlag = false;
                return true;
            } else {
                bottomEdgeFlag = true;
            }
        } else {
            bottomEdgeFlag = false;
        }

        return false;
    }

    /**
     * Set when the previous move already pushed against the top edge.
     */
    private boolean topEdgeFlag = false;

    /**
     * 判断Top是否至少触发两次
     */
    private boolean checkTopOverscroll(int currentY) {
        boolean isAtTop = isAtTop();
        // Same guard as the bottom check.
        boolean isChildViewTop = isAtTop && (getChildAt(0).getTop() - getScrollY()) == 0;

        if (0 > (currentY - lastEventY) && isAtTop && isChildViewTop) {
            if (topEdgeFlag) {
                topEdgeFlag = false;
                return true;
            } else {
                topEdgeFlag = true;
            }
        } else {
            topEdgeFlag = false;
        }

        return false;
    }

    private boolean dispatchTouchToSuper(MotionEvent event, int topOffset) {
        // Always copies, shifts the copy by the given offset and recycles it after GridView
        // handles it.
        MotionEvent offsetEvent = MotionEvent.obtain(event);
        offsetEvent.offsetLocation(0, topOffset);
        boolean dispatched = super.onTouchEvent(offsetEvent);
        offsetEvent.recycle();

        return dispatched;
    }

    /**
     * Y coordinate of the last touch event that did not hit an edge twice.
     */
    private int lastEventY = 0;

    private void onTouchDown(int y) {
        scrollMode = ScrollMode.SCROLL;
        touchStartY = y;
        lastTouchY = y;
        topOverscrollPending = false;
        bottomOverscrollPending = false;
        // A running scroll-back is stopped where it is and its queued step removed, so the new
        // gesture starts from the current offset.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            handler.removeCallbacks(scrollRunnable);
        }
    }

    private void animateScrollBack() {
        if (getScrollY() != 0) {
            // Scrolls by the negative of the current offset, ending at 0; scrollRunnable steps it
            // and stops reposting once the scroller finishes.
            scroller.startScroll(0, getScrollY(), 0, -getScrollY());
            handler.post(scrollRunnable);
            invalidate();
        }
    }

    private boolean handleOverscrollMove(float y) {
        // The offset moves opposite to the finger, and the fractional part of newScrollY is added
        // to lastTouchY so truncation in scrollTo loses nothing. Example: scroll 0, last 100, y
        // 102.6 give newScrollY -2.6 and lastTouchY 102.0, so a move to 103 gives -3.
        float dy = y - lastTouchY;
        float newScrollY = getScrollY() - dy;
        lastTouchY = y;
        lastTouchY += (newScrollY - (int) newScrollY);

        // Top is tried first; a move qualifying for neither returns false so onTouchEvent passes
        // it to GridView.
        if (canOverscrollTop(dy)) {
            overscrollTop(newScrollY);
            return true;
        } else if (canOverscrollBottom(dy)) {
            overscrollBottom(newScrollY);
            return true;
        }
        return false;
    }

    private Runnable scrollRunnable = new Runnable() {

        public void run() {
            final Scroller scroller = PinnedHeaderGridView.this.scroller;
            // Each step applies the scroller's current offset and reposts itself after 16 ms until
            // the scroller finishes.
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                scrollStep(x, y);
                handler.postDelayed(this, 16l);
            }
        }

        private void scrollStep(int x, int y) {
            // The parent is redrawn and the header updated so it stays pinned while the offset
            // changes.
            PinnedHeaderGridView.this.invalidate();
            PinnedHeaderGridView.this.scrollTo(x, y);
            invalidateParent();
            updatePinnedHeader();
        }
    };

    private boolean canOverscrollBottom(float dy) {
        boolean isAtBottom = isAtBottom();
        // Only at the end of the list: an upward finger move qualifies once the last child's
        // on-screen bottom is at or above the view's height, a downward move only while it is
        // above it.
        int bottom = isAtBottom ? getChildAt(getChildCount() - 1).getBottom() - getScrollY() : 0;
        boolean isExactlyAtBottom = bottom == getHeight();
        boolean isOverscrollBottom = bottom < getHeight();
        boolean flagOverscrollBottom = isAtBottom
                && ((dy < 0 && (isExactlyAtBottom || isOverscrollBottom)) || (dy > 0 && isOverscrollBottom));
        return flagOverscrollBottom;
    }

    private boolean canOverscrollTop(float dy) {
        boolean isAtTop = isAtTop();
        // Only at the start of the list: a downward move qualifies with the first child's
        // on-screen top at 0 or below, an upward move only while it is below 0.
        int top = isAtTop ? getChildAt(0).getTop() - getScrollY() : 0;
        boolean isExactlyAtTop = top == 0;
        boolean isOverscrollTop = top > 0;
        boolean flagOverscrollTop = isAtTop
                && (dy < 0 && isOverscrollTop || dy > 0 && (isExactlyAtTop || isOverscrollTop));
        return flagOverscrollTop;
    }

    private void overscrollTop(float newScrollY) {
        if (!topOverscrollEnabled) {
            return;
        }
        releaseTopOverscroll();
        // Offsets are clamped to 0 or less, so a top overscroll can only move the content down.
        setOverscrollOffset(Math.min(newScrollY, 0));
        updatePinnedHeader();
    }

    private void overscrollBottom(float newScrollY) {
        if (!bottomOverscrollEnabled) {
            return;
        }

        releaseBottomOverscroll();
        // Offsets are clamped to 0 or more at the bottom.
        final float maxY = 0;
        setOverscrollOffset(Math.max(newScrollY, maxY));
        updatePinnedHeader();
    }

    private void setOverscrollOffset(float offset) {
        // The offset is truncated to whole pixels here.
        scrollTo(0, (int) offset);
        invalidateParent();
    }

    private void releaseTopOverscroll() {
        // On the first overscroll of a gesture every child is shifted by the first child's top so
        // it starts at 0, then a layout is requested; the flag is cleared even with no children.
        if (topOverscrollPending) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                if (child != null) {
                    int topOffset = child.getTop();
                    for (int i = 0; i < getChildCount(); ++i) {
                        child = getChildAt(i);
                        child.offsetTopAndBottom(-topOffset);
                    }
                    requestLayout();
                }
            }
            topOverscrollPending = false;
        }
    }

    private void releaseBottomOverscroll() {
        if (bottomOverscrollPending) {
            if (getChildCount() > 0) {
                View child = getChildAt(getChildCount() - 1);
                if (child != null) {
                    // Shifts every child so the last child's bottom lines up with the view's
                    // height.
                    int bottomOffset = child.getBottom() - getHeight();
                    for (int i = 0; i < getChildCount(); ++i) {
                        child = getChildAt(i);
                        child.offsetTopAndBottom(-bottomOffset);
                    }
                    requestLayout();
                }
            }
            bottomOverscrollPending = false;
        }
    }

    private boolean isAtTop() {
        // False with no children; true when position 0 is the first child and its top is at or
        // below the list's top padding.
        if (getChildCount() == 0) {
            return false;
        }
        int top = getChildAt(0).getTop();
        int firstVisiblePosition = getFirstVisiblePosition();
        return (firstVisiblePosition == 0 && top >= getListPaddingTop());
    }

    private boolean isAtBottom() {
        if (getChildCount() == 0) {
            return false;
        }
        int childCount = getChildCount();
        int itemCount = getItemCount();
        int bottom = getChildAt(childCount - 1).getBottom();
        int height = getHeight() - getPaddingBottom();
        // True when the visible children reach the last item and the last child ends within the
        // bottom padding. Example: 30 items, first visible 20, 10 children, bottom 500, height
        // 520, padding 10 give true.
        return ((getFirstVisiblePosition() + childCount) >= itemCount && bottom <= height);
    }

    private void invalidateParent() {
        // Asks a View parent to redraw after the offset changes; other parents are skipped.
        ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            ((View) parent).invalidate();
        }
    }

}
