package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.SectionIndexer;

import com.priravan.common.util.LogUtils;

/**
 * 浮动头部顶端固定在listview顶部的向上滚动的listview
 */
public class SectionListView extends ListView {
    /**
     * Pinned header states returned by getPinnedHeaderState: GONE hides the header, VISIBLE pins
     * it at the header top, PUSHED_UP lets the next section's first row push it up and out.
     */
    private static final int PINNED_HEADER_STATE_GONE = 0;
    private static final int PINNED_HEADER_STATE_VISIBLE = 1;
    private static final int PINNED_HEADER_STATE_PUSHED_UP = 2;

    /**
     * 滑动的listview监听
     */
    private OnPinnedHeaderChangeListener pinnedHeaderChangeListener;
    private OnPinnedHeaderClickListener pinnedHeaderClickListener;
    private OnPinnedHeaderClickListenerWithEvent pinnedHeaderClickWithEventListener;
    private OnScrollHidePopupListener hidePopupListener;
    private OnScrollBottomNotifyListener bottomNotifyListener;

    /**
     * 浮动头部的view
     */
    private View pinnedHeader;
    private View activeHeader;

    /**
     * section信息
     */
    private SectionIndexer sectionIndexer;
    private SectionListAdapter pinnedAdapter;

    private int measureWidthSpec = -1;
    private int measureHeightSpec = -1;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    private boolean pinnedHeaderVisible;
    private boolean laidOut;
    private float pinnedHeaderDistanceScale;
    private boolean pinnedBelowOverlay = true;
    private boolean headerOverscrollable = false;
    private boolean footerOverscrollable = false;
    private TouchState touchState = TouchState.SCROLL;
    private boolean topOverscrolling = false;
    private boolean bottomOverscrolling = false;
    private final Handler handler = new Handler();
    private boolean topPullPending = false;
    private boolean bottomPullPending = false;
    private int lastEventY = 0;
    boolean pinnedHeaderPressed = false;
    private boolean scrollingDown = true;
    /**
     * Only tracks drag direction. distanceY is the previous position minus the current one, so a
     * positive value means the finger moved up. Every callback returns false so the list still
     * gets the events.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (distanceY > 0) {
                scrollingDown = true;
            } else if (distanceY < 0) {
                scrollingDown = false;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    });

    /**
     * Steps the scroller roughly every 20 ms until it finishes. When it finishes, it reports that
     * the list is no longer at the bottom.
     */
    private Runnable smoothScrollRunnable = new Runnable() {
        @Override
        public void run() {
            final Scroller scroller = SectionListView.this.scroller;
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                scrollStep(scroller.getCurrX(), scroller.getCurrY());
                handler.postDelayed(this, 20);
            } else {
                notifyBottomScroll(false);
            }
        }

        // Invalidates this view and its parent around scrollTo so the overscroll gap is redrawn.
        // Also moves the pinned header, since it is laid out in scroll coordinates.
        private void scrollStep(int x, int y) {
            invalidate();
            scrollTo(x, y);
            invalidateParent();
            updatePinnedHeader();
        }
    };
    private Scroller scroller;
    private View topOverlay;
    private View bottomOverlay;
    private int bottomOverlayHeight;
    private float lastTouchY;
    private int touchStartY;
    private int touchSlop;
    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }
    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller();
    }
    public SectionListView(Context context) {
        super(context);
        initScroller();
    }
    public int getTopOverlayHeight() {
        return topOverlay == null ? 0 : topOverlay.getMeasuredHeight();
    }
    /**
     * A measured bottom overlay takes priority. The value from setBottomOverlayHeight is used only
     * while the overlay is missing or measures to zero.
     */
    public int getBottomOverlayHeight() {
        int height = bottomOverlay != null ? bottomOverlay.getMeasuredHeight() : 0;
        if (height == 0 && bottomOverlayHeight != 0) {
            height = bottomOverlayHeight;
        }
        return height;
    }
    /**
     * @return The current scroll Y position, negative for the overscroll header
     */
    public int getOverScrollY() {
        return getScrollY();
    }

    private int getItemCount() {
        final ListAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
    /**
     * Sets whether the pinned header is placed below the top overlay view (the default) or at the
     * very top of the ListView.
     *
     * @param pinnedBelowOverlay Whether to place the pinned header below the top overlay view.
     */
    public void setPinnedBelowOverlay(boolean pinnedBelowOverlay) {
        this.pinnedBelowOverlay = pinnedBelowOverlay;
    }
    /**
     * 当滚动到头时候是否允许继续刷新
     */
    public void setHeaderOverscrollable(boolean headerOverscrollable) {
        this.headerOverscrollable = headerOverscrollable;
    }
    /**
     * Sets the view overlaying the top of the ListView; its height offsets the pinned header.
     *
     * @param topOverlay The top overlay view.
     */
    public void setTopOverlay(View topOverlay) {
        this.topOverlay = topOverlay;
    }
    /**
     * 设置当滚动到底部时候是否允许继续加载
     */
    public void setFooterOverscrollable(boolean footerOverscrollable) {
        this.footerOverscrollable = footerOverscrollable;
    }
    /**
     * Sets the view overlaying the bottom of the ListView.
     *
     * @param bottomOverlay The bottom overlay view.
     */
    public void setBottomOverlay(View bottomOverlay) {
        this.bottomOverlay = bottomOverlay;
    }
    /**
     * 设置bottom overlay的高度
     */
    public void setBottomOverlayHeight(int height) {
        bottomOverlayHeight = height;
    }
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }
    public void setOnPinnedHeaderChangeListener(OnPinnedHeaderChangeListener pinnedHeaderChangeListener) {
        this.pinnedHeaderChangeListener = pinnedHeaderChangeListener;
    }
    public void setOnPinnedHeaderClickListener(
            OnPinnedHeaderClickListener pinnedHeaderClickListener) {
        this.pinnedHeaderClickListener = pinnedHeaderClickListener;
    }
    public void setOnPinnedHeaderClickListenerWithEvent(
            OnPinnedHeaderClickListenerWithEvent pinnedHeaderClickWithEventListener) {
        this.pinnedHeaderClickWithEventListener = pinnedHeaderClickWithEventListener;
    }
    /**
     * Wraps the caller's listener so the popup is hidden as soon as a touch scroll starts. A null
     * listener is passed straight through unwrapped.
     */
    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        if (listener == null) {
            super.setOnScrollListener(null);
        } else {
            super.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        hidePopup();
                    }
                    listener.onScrollStateChanged(view, scrollState);
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }
    /**
     * 设置滚动时候隐藏popup的监听
     */
    public void setOnScrollHidePopupListener(OnScrollHidePopupListener hidePopupListener) {
        this.hidePopupListener = hidePopupListener;
    }

    /**
     * 设置滚动到底部或顶部的监听。传入true表示滚动到底部了；false表示不在底部
     */
    public void setOnScrollBottomNotifyListener(OnScrollBottomNotifyListener listener) {
        bottomNotifyListener = listener;
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Scales the getPinnedHeaderDistance offset by screen density. For example, a density of
        // 3.0 gives a scale of 2.0.
        pinnedHeaderDistanceScale = (float) (getResources().getDisplayMetrics().density / 1.5);
    }
    public void setPinnedHeaderView(View pinnedHeader) {
        this.pinnedHeader = pinnedHeader;
        // Disable vertical fading when the pinned header is present
        if (this.pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }
    /**
     * position is an adapter position, with list headers already subtracted. GONE is returned for
     * negative positions and for positions past the last content row; when a bottom overlay is
     * present, the last row does not count.
     */
    private int getPinnedHeaderState(int position) {
        if (pinnedHeader == null) {
            return PINNED_HEADER_STATE_GONE;
        }
        int bottomItemIndex = getContentItemCount() - 1;
        if (getBottomOverlayHeight() != 0) {
            bottomItemIndex--;
        }
        if (position < 0 || position > bottomItemIndex) {
            return PINNED_HEADER_STATE_GONE;
        }
        if (getCount() == 0 || sectionIndexer == null) {
            return PINNED_HEADER_STATE_GONE;
        }
        // Converts the adapter position into a child index among the visible children.
        int realposition = getHeaderViewsCount() + position - getFirstVisiblePosition();
        final int topMargin = getPinnedHeaderTop();
        // While the first row is still fully below the header top, nothing needs pinning.
        if (position == 0) {
            final View firstCard = getChildAt(realposition);
            if (firstCard != null && firstCard.getBottom() - getScrollY() >= firstCard.getHeight()
                    + topMargin) {
                return PINNED_HEADER_STATE_GONE;
            }
        }
        if (position == bottomItemIndex) {
            // if the last card is at header margin height then push the header up
            final View lastCard = getChildAt(realposition);
            if (lastCard != null && lastCard.getBottom() - getScrollY() <= pinnedHeader.getMeasuredHeight()
                    + topMargin) {
                return PINNED_HEADER_STATE_PUSHED_UP;
            }
        }

        // The row just before the next section starts pushes the header up. -1 means there is no
        // next section.
        final int section = sectionIndexer.getSectionForPosition(position);
        final int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_STATE_PUSHED_UP;
        }

        // On the first row of a new section, the header stays hidden until that row's top reaches
        // the header top.
        final int previousSection = sectionIndexer.getSectionForPosition(position - 1);
        if (previousSection != -1 && section == previousSection + 1) {
            // This row is the first visible content child, so the child is expected to exist here.
            View sectionCard = getChildAt(realposition);
            int sectionTop = sectionCard.getTop();
            int pushedUpTop = sectionTop - getScrollY();
            if (pushedUpTop > topMargin) {
                return PINNED_HEADER_STATE_GONE;
            }
        }

        return PINNED_HEADER_STATE_VISIBLE;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureWidthSpec = widthMeasureSpec;
        measureHeightSpec = heightMeasureSpec;
        measurePinnedHeader();
    }
    private void measurePinnedHeader() {
        if (pinnedHeader != null) {
            ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            pinnedHeader.setLayoutParams(lp);
            // Measuring errors are logged and swallowed. The header then keeps its previous
            // measured size.
            try {
                measureChild(pinnedHeader, measureWidthSpec, measureHeightSpec);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.e(e);
            }

            pinnedHeaderWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
        }
    }
    /**
     * Re-lays out the header within its current bounds so it picks up the new measurement without
     * moving.
     */
    public void layoutPinnedHeader() {
        measurePinnedHeader();
        if (pinnedHeader != null) {
            pinnedHeader.layout(pinnedHeader.getLeft(), pinnedHeader.getTop(), pinnedHeader.getRight(),
                    pinnedHeader.getBottom());
        }
    }
    /**
     * Calculates where the top of the pinned header should begin.
     *
     * @return The top overlay height if the header is pinned below the overlay, otherwise 0.
     */
    private int getPinnedHeaderTop() {
        return pinnedBelowOverlay ? getTopOverlayHeight() : 0;
    }
    /**
     * offset is in scroll coordinates. Callers pass getScrollY() so the header stays in place on
     * screen during overscroll.
     */
    private void layoutPinnedHeader(int offset) {
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, getPinnedHeaderTop() + offset, pinnedHeaderWidth, getPinnedHeaderTop()
                    + offset + pinnedHeaderHeight);
        }
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SectionListAdapter) {
            this.pinnedAdapter = (SectionListAdapter) adapter;
        }
    }
    /**
     * Finds the first child whose bottom is below the top overlay. That child's adapter position
     * decides which header is pinned and which in-list section header is hidden underneath it.
     */
    public void updatePinnedHeader() {
        if (pinnedHeader == null) {
            return;
        }
        final int firstVisiblePosition = toAdapterPosition(getFirstVisiblePosition());
        int viewCount = getChildCount();
        final int topOverlayHeight = pinnedBelowOverlay ? getTopOverlayHeight() : 0;
        // check for the first visible view that is bottom of header view is lower than top over height
        // note this is not first card, this is the card count is equals to 'firstVisible'
        int firstVisibleCardIndex = 0;
        boolean hasCard = false;
        for (firstVisibleCardIndex = 0; firstVisibleCardIndex < viewCount; firstVisibleCardIndex++) {
            if ((getChildAt(firstVisibleCardIndex).getBottom() - getScrollY()) > topOverlayHeight) {
                hasCard = true;
                break;
            }
        }
        if (!hasCard) {
            pinnedHeaderVisible = false;
            return;
        }
        int realPosition = firstVisiblePosition + firstVisibleCardIndex;
        // show the previous header; a header type of 0 marks a section header item
        if (pinnedAdapter != null && pinnedAdapter.getSectionHeaderType(realPosition) != 0) {
            if (activeHeader != null) {
                pinnedAdapter.setSectionHeaderVisible(activeHeader, View.VISIBLE);
            }
        }

        // alpha stays at 255 except while the header is being pushed up.
        final int state = getPinnedHeaderState(realPosition);
        int alpha = 255;
        switch (state) {
            case PINNED_HEADER_STATE_GONE:
                pinnedHeaderVisible = false;
                // pinnedAdapter is used without a null check here, so an activeHeader is only ever
                // set together with a SectionListAdapter.
                if (realPosition <= 0 && activeHeader != null) {
                    pinnedAdapter.setSectionHeaderVisible(activeHeader, View.VISIBLE);
                }
                break;
            case PINNED_HEADER_STATE_VISIBLE:
                measurePinnedHeader();
                if (pinnedHeader.getTop() - getScrollY() != getPinnedHeaderTop()) {
                    layoutPinnedHeader(getScrollY());
                }
                pinnedHeaderVisible = true;
                // A change listener is required whenever a pinned header view is set. It is called
                // without a null check.
                pinnedHeaderChangeListener.onConfigurePinnedHeader(pinnedHeader, realPosition, alpha);
                View firstChild = getChildAt(firstVisibleCardIndex);
                if (pinnedAdapter != null) {
                    int headerType = pinnedAdapter.getSectionHeaderType(realPosition);
                    if (firstChild != null) {
                        if (headerType == 0) {
                            if (activeHeader != null) {
                                pinnedAdapter.setSectionHeaderVisible(activeHeader, View.VISIBLE);
                            }
                            // Hides the in-list section header while the pinned copy is drawn over
                            // it, so the header does not show twice.
                            activeHeader = firstChild;
                            pinnedAdapter.setSectionHeaderVisible(activeHeader, View.INVISIBLE);
                            if (!scrollingDown) {
                                // if scrolling up, then sync active header visibility
                                if (activeHeader != null && activeHeader.getTop() == 0) {
                                    pinnedAdapter.setSectionHeaderVisible(activeHeader, View.VISIBLE);
                                }
                            }
                        } else {
                            // not a section header, so show the previously hidden header again
                            if (headerType != 0
                                    && activeHeader != null) {
                                pinnedAdapter.setSectionHeaderVisible(activeHeader, View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            case PINNED_HEADER_STATE_PUSHED_UP:
                View firstView = getChildAt(firstVisibleCardIndex);
                int firstPosition = toAdapterPosition(getFirstVisiblePosition());
                if (firstView != null) {
                    final int bottom = firstView.getBottom() - getScrollY();
                    final int topMargin = getPinnedHeaderTop();
                    int headerHeight = pinnedHeader.getHeight() + topMargin;
                    // y is the first row's bottom on screen plus the scaled distance. For example,
                    // with a bottom of 40, a distance of 0, a header height of 60 and a top margin
                    // of 0, headerTop becomes -20 and alpha becomes 255*40/60 = 170.
                    int y = (int) (getPinnedHeaderDistance() * pinnedHeaderDistanceScale) + bottom;
                    int headerTop;
                    if (y < headerHeight) {
                        // Push up the cards.
                        headerTop = y - headerHeight;
                        // alpha can go negative or above 255 when bottom falls outside the range
                        // from topMargin to topMargin plus the header height.
                        alpha = (255 * (bottom - topMargin)) / pinnedHeader.getHeight();
                    } else {
                        headerTop = 0;
                    }
                    if (pinnedHeader.getTop() - getScrollY() != getPinnedHeaderTop() + headerTop) {
                        layoutPinnedHeader(headerTop + getScrollY());
                    }
                    pinnedHeaderVisible = true;
                    if (pinnedAdapter != null && pinnedAdapter.getSectionHeaderType(firstPosition) != 0) {
                        if (activeHeader != null) {
                            pinnedAdapter.setSectionHeaderVisible(activeHeader, View.VISIBLE);
                        }
                    }
                    pinnedHeaderChangeListener.onConfigurePinnedHeader(pinnedHeader, firstPosition, alpha);
                }
                break;
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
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
        // laidOut allows onScrollUpdate to move the header only after the first layout has
        // happened.
        if (!laidOut) {
            laidOut = true;
        }
    }
    /**
     * Calls measure on an overlay view.
     *
     * @param overlay An overlay view.
     */
    private void measureOverlay(View overlay) {
        ViewGroup.LayoutParams lp = overlay.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Overlays are measured only; they are never laid out here. Their measured heights feed
        // getTopOverlayHeight and getBottomOverlayHeight.
        final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        final int heightSpec;
        if (lp.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.WRAP_CONTENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        overlay.measure(widthSpec, heightSpec);
    }
    public int toAdapterPosition(int position) {
        return position - getHeaderViewsCount();
    }
    public void onScrollUpdate(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (laidOut) {
            updatePinnedHeader();
        }
    }
    /**
     * The pinned header is drawn last, on top of the rows. A StackOverflowError during drawing
     * gets one retry on a later frame, and a second overflow is rethrown.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (pinnedHeaderVisible && pinnedHeader != null) {
                drawChild(canvas, pinnedHeader, getDrawingTime());
            }
        } catch (Throwable e) {
            LogUtils.e(e);
            if (e instanceof StackOverflowError) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SectionListView.super.dispatchDraw(canvas);
                            if (pinnedHeaderVisible && pinnedHeader != null) {
                                drawChild(canvas, pinnedHeader, getDrawingTime());
                            }
                        } catch (Throwable e2) {
                            LogUtils.e(e2);
                            if (e2 instanceof StackOverflowError) {
                                throw new RuntimeException("Still StackOverflowError after post!");
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * The bounds check is exclusive at every edge and compares raw event coordinates with the
     * header's layout bounds.
     */
    private boolean isTouchInPinnedHeader(MotionEvent event) {
        return pinnedHeader != null && event.getX() > pinnedHeader.getLeft() && event.getX() < pinnedHeader.getRight()
                && event.getY() > pinnedHeader.getTop() && event.getY() < pinnedHeader.getBottom();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches on the header are intercepted only while it is visible and a click listener
        // exists. Intercepting ACTION_DOWN sends the rest of the gesture to onTouchEvent.
        if (pinnedHeader != null && (pinnedHeaderClickListener != null || pinnedHeaderClickWithEventListener != null) && pinnedHeaderVisible) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pinnedHeaderPressed = isTouchInPinnedHeader(event);
                    if (pinnedHeaderPressed) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    if (!isTouchInPinnedHeader(event)) {
                        pinnedHeaderPressed = false;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        boolean superOnTouchResult = false;
        // A press on the header is consumed until it is released. On ACTION_UP inside the header,
        // the click is delivered with the position of the first row below the overlay.
        if (pinnedHeader != null && (pinnedHeaderClickListener != null || pinnedHeaderClickWithEventListener != null) && pinnedHeaderPressed) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    pinnedHeaderPressed = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isTouchInPinnedHeader(event)) {
                        int firstVisiblePosition = toAdapterPosition(getFirstVisiblePosition());
                        int viewCount = getChildCount();
                        final int topOverlayHeight = pinnedBelowOverlay ? getTopOverlayHeight() : 0;
                        boolean hasCard = false;
                        int firstVisibleCardIndex = 0;
                        for (firstVisibleCardIndex = 0; firstVisibleCardIndex < viewCount; firstVisibleCardIndex++) {
                            View view = getChildAt(firstVisibleCardIndex);
                            if ((view.getBottom() - getScrollY()) > topOverlayHeight) {
                                hasCard = true;
                                break;
                            }
                        }
                        LogUtils.d("hasChildBelowOverlay = " + hasCard);
                        if (hasCard) {
                            int realPosition = firstVisiblePosition + firstVisibleCardIndex;
                            if (pinnedHeaderClickWithEventListener != null) {
                                pinnedHeaderClickWithEventListener.onPinnedHeaderClick(pinnedHeader, realPosition, event);
                                superOnTouchResult = true;
                            }
                            if (pinnedHeaderClickListener != null) {
                                pinnedHeaderClickListener.onPinnedHeaderClick(pinnedHeader, realPosition);
                                superOnTouchResult = true;
                            }
                            if (superOnTouchResult) {
                                return true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (isTouchInPinnedHeader(event)) {
                        return true;
                    } else {
                        pinnedHeaderPressed = false;
                    }
                    break;
            }
        }
        // Without overscroll on either end, the list scrolls normally.
        if (!headerOverscrollable && !footerOverscrollable) {
            return super.onTouchEvent(event);
        }
        int ev = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetTouchState(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handleTouchUp()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dealing with movement on the next swipe
                switch (touchState) {
                    case SCROLL:
                        int dy = ev - touchStartY;
                        // Now it is definitely an OVERSCROLL
                        if (Math.abs(dy) > touchSlop + 1) {
                            lastTouchY = ev;
                            touchState = TouchState.OVERSCROLL;
                            if (dy < 0) {
                                topOverscrolling = true;
                            } else {
                                bottomOverscrolling = true;
                            }
                        }
                        break;
                    case OVERSCROLL:
                        if (isContentFitting()) {
                            return true;
                        }
                        float y = event.getY();
                        if (handleOverscrollMove(y)) {
                            hidePopup();
                            return true;
                        }
                        break;
                }
                break;
        }
        // When the list first touches an end while the finger moves further, the event after the
        // pending one is shifted by the distance since the last event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // deal with bottom view draw issue when scrolling to bottom immediately
            if (checkBottomOverscroll(ev)) {
                return dispatchOffsetTouchCopy(event, ev - lastEventY);
            } else if (checkTopOverscroll(ev)) {
                return dispatchOffsetTouchCopy(event, ev - lastEventY);
            } else {
                lastEventY = ev;
            }
        }
        // The list is scrolled by getScrollY while overscrolled, so event coordinates are shifted
        // into the list's own coordinates.
        return dispatchTouchWithOffset(event, getScrollY());
    }
    private boolean dispatchTouchWithOffset(MotionEvent event, int offset) {
        boolean superOnTouchResult;
        if (offset != 0) {
            final MotionEvent ev = MotionEvent.obtain(event);
            ev.offsetLocation(0, offset);
            superOnTouchResult = super.onTouchEvent(ev);
            ev.recycle();
        } else {
            superOnTouchResult = super.onTouchEvent(event);
        }
        return superOnTouchResult;
    }
    /**
     * Returns true only on the second qualifying move in a row. The first such move only arms
     * bottomPullPending. Without children it returns false.
     */
    private boolean checkBottomOverscroll(int ev) {
        final boolean shouldOverscrollBottom = isAtBottom();
        final boolean isBottomCompletelyShown = shouldOverscrollBottom
                && (getChildAt(getChildCount() - 1).getBottom() - getScrollY()) == getHeight();
        // The user scrolls down to bottom(overscroll) that happened after single flush up
        if (ev - lastEventY > 0 && shouldOverscrollBottom && isBottomCompletelyShown) {
            if (bottomPullPending) {
                bottomPullPending = false;
                return true;
            }
            bottomPullPending = true;
            return false;
        }
        bottomPullPending = false;
        return false;
    }
    /**
     * Mirrors checkBottomOverscroll for the top of the list. Without children it returns false.
     */
    private boolean checkTopOverscroll(int ev) {
        final boolean shouldOverscrollTop = isAtTop();
        final boolean isTopCompletelyShown = shouldOverscrollTop && (getChildAt(0).getTop() - getScrollY()) == 0;
        // The user scrolls up to top(overscroll) that happened after single flush down
        if (ev - lastEventY < 0 && shouldOverscrollTop && isTopCompletelyShown) {
            if (topPullPending) {
                topPullPending = false;
                return true;
            }
            topPullPending = true;
            return false;
        }
        topPullPending = false;
        return false;
    }
    private boolean dispatchOffsetTouchCopy(MotionEvent event, int offset) {
        // Dispatch a copy of the event to the ListView, after offsetting the location.
        final MotionEvent ev = MotionEvent.obtain(event);
        ev.offsetLocation(0, offset);
        boolean superOnTouchResult = super.onTouchEvent(ev);
        ev.recycle();
        return superOnTouchResult;
    }
    private void resetTouchState(int ev) {
        touchState = TouchState.SCROLL;
        touchStartY = ev;
        lastTouchY = ev;
        topOverscrolling = false;
        bottomOverscrolling = false;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            handler.removeCallbacks(smoothScrollRunnable);
        }
    }
    /**
     * Any overscroll is animated back to 0, and the touch up is consumed.
     */
    private boolean handleTouchUp() {
        if (getScrollY() != 0) {
            scroller.startScroll(0, getScrollY(), 0, -getScrollY());
            handler.post(smoothScrollRunnable);
            invalidate();
            return true;
        }
        if (footerOverscrollable) notifyBottomScroll(false);
        return false;
    }
    /**
     * The overscroll follows half of the finger movement. The fractional part of scrollJump is
     * carried in lastTouchY so it is not lost to the int cast in scrollToOffset.
     */
    private boolean handleOverscrollMove(float y) {
        // Pull up/down header and/or footer
        float delta = y - lastTouchY;
        float scrollJump = (getScrollY() - 0.5f * delta);
        lastTouchY = y;
        lastTouchY += scrollJump - ((int) scrollJump);
        boolean handled = false;
        if (canOverscrollTop(delta)) {
            // Pulling header
            overscrollTop(scrollJump);
            handled = true;
        } else if (canOverscrollBottom(delta)) {
            // Pulling footer
            overscrollBottom(scrollJump);
            handled = true;
        } else {
            if (footerOverscrollable) notifyBottomScroll(false);
        }
        resetOverscroll();
        return handled;
    }
    /**
     * 由于在某些特殊列表高度的列表会出现无法overscroll，所以需要检测。
     */
    private boolean canOverscrollBottom(float delta) {
        final boolean shouldOverscrollBottom = isAtBottom();
        final boolean isBottomCompletelyShown = shouldOverscrollBottom
                && (getChildAt(getChildCount() - 1).getBottom() - getScrollY()) == getHeight();
        final boolean isBottomNotShown = shouldOverscrollBottom
                && (getChildAt(getChildCount() - 1).getBottom() - getScrollY()) < getHeight();
        //最后一个item已经完全显示了；或者距离底端已包含有足够空间, 才可以到达底部了
        return shouldOverscrollBottom
                && ((delta < 0 && (isBottomCompletelyShown || isBottomNotShown)) || (delta > 0 && isBottomNotShown));
    }
    /**
     * 由于在某些特殊列表高度的列表会出现无法overscroll，所以需要检测。
     */
    private boolean canOverscrollTop(float delta) {
        final boolean shouldOverscrollTop = isAtTop();
        final boolean isTopCompletelyShown = shouldOverscrollTop && (getChildAt(0).getTop() - getScrollY()) == 0;
        final boolean isTopNotShown = shouldOverscrollTop && (getChildAt(0).getTop() - getScrollY()) > 0;
        return shouldOverscrollTop && ((delta < 0 && isTopNotShown) || (delta > 0 && (isTopCompletelyShown || isTopNotShown)));
    }
    /**
     * The list counts as fitting only when it is at both ends and the adapter holds no content
     * rows. In that case, overscroll moves are swallowed.
     */
    private boolean isContentFitting() {
        boolean isOverscrolling = isAtTop() && isAtBottom();
        int adapterCount = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return isOverscrolling && adapterCount == 0;
    }
    private int getContentItemCount() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }
    /**
     * The scroll value is clamped to 0 or below so that pulling the header never scrolls past the
     * content.
     */
    private void overscrollTop(float scrollValue) {
        if (!headerOverscrollable) return;
        releaseTopOverscroll();
        scrollToOffset(Math.min(scrollValue, 0));
        updatePinnedHeader();
    }
    /**
     * The scroll value is clamped to 0 or above. The listener is told the list is at the bottom on
     * every footer pull step.
     */
    private void overscrollBottom(float scrollValue) {
        if (!footerOverscrollable) return;
        releaseBottomOverscroll();
        scrollToOffset(Math.max(scrollValue, 0));
        updatePinnedHeader();
        notifyBottomScroll(true);
    }
    private void notifyBottomScroll(boolean isScrollToBottom) {
        if (bottomNotifyListener != null) {
            bottomNotifyListener.onBottomScroll(isScrollToBottom);
        }
    }
    private void scrollToOffset(float ty) {
        scrollTo(0, (int) ty);
        invalidateParent();
    }
    /**
     * The first time a top overscroll starts, the children are shifted so the first child's top
     * sits at 0 before scrolling begins.
     */
    private void releaseTopOverscroll() {
        if (topOverscrolling) {
            if (getChildCount() > 0) {
                final View child = getChildAt(0);
                if (child != null) {
                    final int firstViewTop = child.getTop();
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).offsetTopAndBottom(-firstViewTop);
                    }
                    requestLayout();
                }
            }
            topOverscrolling = false;
        }
    }
    /**
     * Shifts the children so the last child's bottom lines up with the view height.
     */
    private void releaseBottomOverscroll() {
        if (bottomOverscrolling) {
            if (getChildCount() > 0) {
                final View child = getChildAt(getChildCount() - 1);
                if (child != null) {
                    final int viewBottom = child.getBottom() - getHeight();
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).offsetTopAndBottom(-viewBottom);
                    }
                    requestLayout();
                }
            }
            bottomOverscrolling = false;
        }
    }
    /**
     * A positive scroll that is left over once the list is no longer at the bottom is moved into
     * the children's offsets, and the scroll is reset to 0.
     */
    private void resetOverscroll() {
        if (getScrollY() > 0 && !isAtBottom()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(-getScrollY());
            }
            requestLayout();
            scrollTo(0, 0);
            invalidate();
        }
    }
    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return false;
        }
        final int firstViewTop = getChildAt(0).getTop();
        final int adapterFirstViewIndex = getFirstVisiblePosition();
        return adapterFirstViewIndex == 0 && firstViewTop >= getListPaddingTop();
    }
    private boolean isAtBottom() {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }
        final int itemCount = getItemCount();
        final int lastViewBottom = getChildAt(childCount - 1).getBottom();
        final int listPadding = getHeight() - getPaddingBottom();
        // The last child's bottom must exactly equal the height minus the bottom padding.
        return (getFirstVisiblePosition() + childCount) >= itemCount && lastViewBottom == listPadding;
    }
    private void invalidateParent() {
        final ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            View view = (View) parent;
            view.invalidate();
        }
    }
    private void hidePopup() {
        if (hidePopupListener != null) {
            hidePopupListener.onHidePopup();
        }
    }
    /**
     * Subclasses can override this to push the header up earlier. The value is scaled by
     * pinnedHeaderDistanceScale.
     */
    protected int getPinnedHeaderDistance() {
        return 0;
    }
    /**
     * Callback interface used to notify the activity when the pinned header views change.
     */
    public interface OnPinnedHeaderChangeListener {
        /**
         * Gets the current pinned header view.
         *
         * @param pinnedHeader The header view.
         * @param position     The min adapter position (not absolute position) that is represented
         *                     by the current pinned header.
         */
        void onConfigurePinnedHeader(View pinnedHeader, int position, int alpha);
    }
    /**
     * Callback interface used to notify the activity when the pinned header is clicked.
     */
    public interface OnPinnedHeaderClickListener {
        /**
         * Gets the current pinned header view.
         *
         * @param pinnedHeader The header view.
         * @param position     The min adapter position (not absolute position) that is represented
         *                     by the current pinned header.
         */
        void onPinnedHeaderClick(View pinnedHeader, int position);
    }
    /**
     * Callback interface used to notify the activity when the pinned header is clicked, with the
     * touch event.
     */
    public interface OnPinnedHeaderClickListenerWithEvent {
        /**
         * Gets the current pinned header view and event.
         *
         * @param pinnedHeader The header view.
         * @param position     The min adapter position (not absolute position) that is represented
         *                     by the current pinned header.
         * @param event        The Motion event.
         */
        void onPinnedHeaderClick(View pinnedHeader, int position, MotionEvent event);
    }
    /**
     * Callback for when the ListView is scrolled.
     */
    public interface OnScrollHidePopupListener {
        /**
         * Called when the listview is scrolled
         */
        void onHidePopup();
    }
    /**
     * 滚动到底部通知回调方法
     */
    public interface OnScrollBottomNotifyListener {
        /**
         * 滚动到达底部的回调，如果参数为true表示到底部；否则表示不在底部
         */
        void onBottomScroll(boolean isScrollToBottom);
    }
    enum TouchState {
        SCROLL, OVERSCROLL,
    }
}
