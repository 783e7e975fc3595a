/*
 * Lets the user reorder grid items by dragging them. A long press, or in delete mode a move of
 * more than 10 px from the press point, calls startDrag. startDrag copies the touched child into a
 * bitmap, shows it in a floating window through WindowManager and hides the child. During
 * ACTION_MOVE the floating image follows the finger and, unless reordering is locked, onDragMove
 * animates the other children toward their shifted slots. On ACTION_UP, CANCEL or OUTSIDE the code
 * calls refreshDeleteMode, removes the floating view and calls finishDrag, which re-indexes the
 * adapter's current item and asks the adapter to exchange the start and drop positions. Item
 * clicks reach the caller only while no floating view exists, and the adapter must be a
 * MarketBaseDragAdapter because getAdapter casts to it.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.priravan.market.ui.adapter.MarketBaseDragAdapter;
import unnamed.Logger;

/**
 * GridView， 使用方式：使用 {@link #setInDeleteMode(boolean)} 设置是否将进入编辑（拖动）状态，重写 {@link #refreshDeleteMode(int, int)} 进行编辑的刷新
 * 包含了基本的拖动事件，但具体的拖动进被阻挡还需重写 {@link #startDrag(int, int, int)} 判断。 同时未处理掉onClick 事件（未处理拖动中出现Click）
 */
public class MarketBaseDragGrid extends GridView implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The caller's click listener: setOnItemClickListener stores it here, and onItemClick forwards
     * to it after filtering.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Changed through setInDeleteMode. While true, a touch move starts a drag, clicked views get
     * tag 1 and onClick forwards clicks.
     */
    protected boolean inDeleteMode;
    private DeleteModeChangeListener deleteModeListener;

    public MarketBaseDragGrid(Context context) {
        super(context);
        // Every constructor ends in initDragGrid, so the self-registration and the shared
        // Transformation exist before any touch arrives.
        initDragGrid(context);
    }

    public MarketBaseDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragGrid(context);
    }

    public MarketBaseDragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragGrid(context);
    }

    /**
     * Field initializers have already run at this point, so edgeMargin ends up 30, not 15. The
     * listener is registered with super because this class's own override only stores the
     * listener; calling that override would leave the grid itself unregistered and onItemClick
     * would never run.
     */
    public void initDragGrid(Context context) {
        edgeMargin = 30;
        mTransformation = new Transformation();
        super.setOnItemClickListener(this);
    }

    /**
     * 在item位置移动到申请点击位置时进行的处理
     * 
     * @param x 在View的坐标下的x
     * @param y 在View的坐标下的y
     * @param dragPosition item位置移动到申请点击位置
     */
    protected boolean startDrag(int x, int y, int dragPosition) {
        // A null item at the pressed position refuses the drag and leaves every field untouched.
        if (getAdapter().getItem(dragPosition) == null) {
            return false;
        }
        // Both start as the pressed position. onDragMove then moves currentPosition, and
        // finishDrag compares the two to decide whether anything moved.
        startPosition = dragPosition;
        currentPosition = dragPosition;
        // getChildAt takes an index among the visible children, so the adapter position is
        // shifted: position 12 with first visible position 10 is child 2.
        View dragView = getChildAt(startPosition - getFirstVisiblePosition());
        dragItemHeight = dragView.getHeight();
        dragItemWidth = dragView.getWidth();

        // The row count is rounded up: 12 items in 5 columns give 2 full rows with remainder 2, so
        // 3 rows. These totals are only stored in fields.
        int itemCount = getCount();
        int rowCount = itemCount / COLUMN_COUNT;
        int remainder = itemCount % COLUMN_COUNT;

        if (remainder != 0) {
            rowCount = rowCount + 1;
        }
        this.remainder = remainder;
        this.rowCount = rowCount;
        totalCount = itemCount;

        if (startPosition != INVALID_POSITION) {
            // The offset is the distance from the child's top-left corner to the last touch point.
            // Callers set lastX and lastY before calling. A touch at x 130 on a child whose left
            // edge is 100 gives offsetX 30, so the image keeps that grip as it moves.
            offsetX = lastX - dragView.getLeft();
            offsetY = lastY - dragView.getTop();

            dragItemView = dragView;

            // Destroying and re-enabling the cache makes getDrawingCache render the child's
            // current look. Bitmap.createBitmap copies it, so the floating image keeps its own
            // pixels.
            dragView.destroyDrawingCache();
            dragView.setDrawingCacheEnabled(true);

            Bitmap bm = Bitmap.createBitmap(dragView.getDrawingCache());
            createDragView(bm, x, y);

            // clearDragState hides the adapter's drop item for the duration of the drag.
            // refreshDeleteMode turns it back on at release.
            clearDragState();

            // The child is made invisible rather than removed, so its slot stays as an empty gap
            // in the grid layout.
            dragView.clearAnimation();
            dragView.setVisibility(INVISIBLE);

            // Unlocking lets ACTION_MOVE reach onDragMove. Disallowing interception stops ancestor
            // views from taking over the gesture as a scroll.
            mReorderLocked = false;
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    public void createDragView(Bitmap bm, int x, int y) {
        // Removes any earlier floating view first, so a second call never leaves two windows
        // attached.
        removeDragView();

        // Re-arms finishDrag, whose body runs only once for each floating view created.
        mDropped = false;

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // TOP|LEFT gravity makes x and y absolute offsets. The window is mScaleFactor times the
        // bitmap: a 100x80 capture gives a 120x96 window.
        dragLayoutParams.x = x - offsetX;
        dragLayoutParams.y = y - offsetY;
        dragLayoutParams.width = (int) (mScaleFactor * bm.getWidth());
        dragLayoutParams.height = (int) (mScaleFactor * bm.getHeight());
        // NOT_TOUCHABLE lets touches pass through the floating image, so the grid keeps receiving
        // the MOVE and UP events that drive the drag.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setImageBitmap(bm);

        // Kept in a field so that updateDragViewPosition and removeDragView talk to the same
        // manager that added the view.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        windowManager.addView(v, dragLayoutParams);
        // A non-null mDragView is the drag-in-progress signal checked by onTouchEvent and
        // onItemClick.
        mDragView = v;
    }

    protected void removeDragView() {
        // Does nothing when no floating view exists, and clears the field, so the UP handler and
        // the delete-mode UP branch can both call it.
        if (mDragView != null) {
            windowManager.removeView(mDragView);
            mDragView = null;
        }
    }

    protected void clearDragState() {
        // Hook run when a drag starts; subclasses may override it.
        getAdapter().setShowDropItem(false);
    }

    /**
     * Retrurn an {@link Animation} object that will swap the views of the two
     * given indices from their old positions to their new ones.
     */
    public Animation createSwapAnimation(View view0, View view1) {
        // Find current swap view offset to compute the relative end position
        float[] offset0 = new float[2];

        // The animation starts from view0's current animated translation, so an animation that is
        // retargeted mid-flight continues from where it is instead of jumping back.
        getSwapOffset(view0, offset0);

        float from0X = offset0[0];
        float from0Y = offset0[1];

        // Find position of the swap views based on new hole position
        view1.getHitRect(mHitRect);
        // The end offset is the distance from view0's layout position to view1's hit rect: view0
        // left 100 and view1 left 220 give to0X 120. When both are the same view the offset is 0,
        // which animates the view back home.
        float to0X = mHitRect.left - view0.getLeft();
        float to0Y = mHitRect.top - view0.getTop();

        // Returns null when start and end are within 1 px on both axes, so animateSwap does not
        // restart an animation that would not move.
        if (Math.abs(from0X - to0X) < 1 && Math.abs(from0Y - to0Y) < 1) {
            return null;
        }

        TranslateAnimation anim =
                new TranslateAnimation(Animation.ABSOLUTE, from0X, Animation.ABSOLUTE, to0X,
                        Animation.ABSOLUTE, from0Y, Animation.ABSOLUTE, to0Y);

        // fillAfter keeps the view shifted after the 300 ms run. Its layout position never
        // changes, so every later offset is measured from that position.
        anim.setFillAfter(true);
        anim.setDuration(300);

        return anim;
    }

    /**
     * Retrieves the current position offset to apply to a swap view based on
     * any in-progress animations
     */
    private void getSwapOffset(View view, float[] offset) {
        // The offset stays zero when no animation is attached.
        float tx = 0, ty = 0;

        float[] mValues = new float[9];
        Animation anim = view.getAnimation();

        if (anim != null) {
            // Evaluates the animation at the view's drawing time into the shared mTransformation,
            // then reads the translation cells of its 3x3 matrix.
            view.getAnimation().getTransformation(view.getDrawingTime(), mTransformation);
            mTransformation.getMatrix().getValues(mValues);

            tx += mValues[Matrix.MTRANS_X];
            ty += mValues[Matrix.MTRANS_Y];
        }

        offset[0] = tx;
        offset[1] = ty;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // Only stores the listener. Registration with GridView stays pointed at this grid, so
        // clicks pass through onItemClick first.
        onItemClickListener = l;
    }

    protected void onDragMove(int x, int y) {
        // Uses the override below, which returns the adapter position of the visible child under
        // the point.
        int curPosition = pointToPosition(x, y);

        // Nothing happens while the finger stays over the same position or over a gap.
        if (curPosition != INVALID_POSITION && curPosition != currentPosition) {
            // A null or non-draggable item under the finger leaves currentPosition unchanged, so
            // the drop target stays the last accepted one.
            if (getAdapter().getItem(curPosition) == null) {
                return;
            }
            if (!isDraggable(curPosition)) {
                return;
            }

            // Compares each child index i with the start and hover positions. For start 5 and
            // hover 2, children 2, 3 and 4 slide to slots 3, 4 and 5. For start 1 and hover 4,
            // children 2, 3 and 4 slide to 1, 2 and 3. Every other child animates back to its own
            // slot.
            for (int i = 0; i < getChildCount(); i++) {
                if (curPosition < startPosition) {
                    if (i >= curPosition && i < startPosition) {
                        animateSwap(i, i + 1);
                    } else {
                        animateSwap(i, i);
                    }
                } else if (curPosition == startPosition) {
                    // Hovering back over the start returns every other child home. The dragged
                    // child is skipped.
                    if (i != startPosition) {
                        animateSwap(i, i);
                    }
                } else if (curPosition > startPosition) {
                    if (i > startPosition && i <= curPosition) {
                        animateSwap(i, i - 1);
                    } else {
                        animateSwap(i, i);
                    }
                }
            }

            // The loop may have given the dragged child an animation. Clearing it and hiding the
            // child again keeps its slot empty.
            ViewGroup dragView = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());

            dragView.clearAnimation();
            dragView.setVisibility(INVISIBLE);
            // This becomes the drop target that finishDrag hands to the adapter.
            currentPosition = curPosition;

        }
    }

    /**
     * 对位置firstPosition和lastPosition的item进行一个动画的移动
     * 
     * @param firstPosition 需要移动的第一个view
     * @param lastPosition 需要移动的第二个view
     */
    public void animateSwap(int firstPosition, int lastPosition) {
        // Positions are converted to child indices. A position outside the visible children makes
        // getChildAt return null, and the method returns without animating.
        int firstVis = this.getFirstVisiblePosition();

        View firstView = this.getChildAt(firstPosition - firstVis);
        View lastView = this.getChildAt(lastPosition - firstVis);

        if (firstView == null || lastView == null) {
            return;
        }

        // Null means the view is already where it should be.
        Animation swapAnimation = createSwapAnimation(firstView, lastView);
        if (swapAnimation != null) {
            firstView.startAnimation(swapAnimation);
        }
    }

    private synchronized void finishDrag() {
        // mDropped limits the exchange to one for each floating view; createDragView resets it.
        if (!mDropped) {
            mDropped = true;

            // The adapter changes only for a real move in which both positions are non-negative.
            if (startPosition != currentPosition && startPosition >= 0 && currentPosition >= 0) {
                MarketBaseDragAdapter adapter = getAdapter();
                // The adapter's current item is re-indexed as if the dragged item were removed at
                // start and inserted at current. For start 2 and current 5, a selected item at 4
                // becomes 3. For start 5 and current 2, a selected item at 3 becomes 4. A selected
                // item at 7 stays 7.
                int mSelectedPosition = adapter.getCurrentItem();

                if (startPosition == mSelectedPosition) {
                    selectedPosition = currentPosition;
                } else if (startPosition < mSelectedPosition && mSelectedPosition <= currentPosition) {
                    selectedPosition = mSelectedPosition - 1;
                } else if (startPosition > mSelectedPosition && mSelectedPosition >= currentPosition) {
                    selectedPosition = mSelectedPosition + 1;
                } else {
                    selectedPosition = mSelectedPosition;
                }
                // A result of -1 is not written back to the adapter.
                if (selectedPosition != -1) {
                    adapter.setCurrentItem(selectedPosition);
                }

                adapter.exchange(startPosition, currentPosition);

                // Aligning the two positions makes any repeated call a no-op.
                startPosition = currentPosition;
            }
            mReorderLocked = false;
        }
    }

    @Override
    public int pointToPosition(int x, int y) {
        // Reuses mHitRect, which is also written by createSwapAnimation and by the press-slop
        // check in onTouchEvent. Each of these reads it before the next one writes it.
        final Rect frame = mHitRect;

        final int count = getChildCount();
        // Scans from the last child so the top-most drawn child wins where hit rects overlap. GONE
        // children are skipped. The result is the first visible position plus the child index.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.getHitRect(frame);
            if (frame.contains(x, y)) {
                return this.getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("-------onItemClick-----");
        // Clicks are dropped while a floating drag view exists.
        if (mDragView == null) { // 如果是拖动模式，onItemClick是触发不了

            if (onItemClickListener != null) {
                // The tag lets the listener tell the mode from the clicked view: 1 in delete mode,
                // null otherwise.
                if (inDeleteMode) {
                    view.setTag(1);
                } else {
                    view.setTag(null);
                }
                onItemClickListener.onItemClick(parent, view, position, id);

            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug("----------onTouchEvent----------");
        if (mDragView == null) {
            Logger.debug("------dragImageView == null-------");
        }
        if (startPosition == INVALID_POSITION) {
            Logger.debug("-------startPosition == AdapterView.INVALID_POSITION---------");
        }
        // The drag branch needs both a floating view and a valid start position.
        if (mDragView != null && startPosition != INVALID_POSITION) {

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                lastX = (int) ev.getX();
                downY = (int) ev.getY();
                lastY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The floating image lives in its own window, so it follows raw screen
                // coordinates. Reordering uses grid-local x and y.
                updateDragViewPosition(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                if (!mReorderLocked) {
                    onDragMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                Logger.debug("---------UP--------");
                // Release order: show the drop item and notify the adapter, remove the floating
                // window, let ancestors intercept again, then exchange items in finishDrag.
                refreshDeleteMode(x, y);
                removeDragView();
                requestDisallowInterceptTouchEvent(false);
                finishDrag();
                break;
            default:
                break;
            }
        } else if (mDragView == null && inDeleteMode) {
            Logger.debug("---------dragImageView == null && mInDeleteMode---------");
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // MIN_VALUE in pressX and pressY means no press is recorded; ACTION_DOWN records one.
            if (pressX < 0 && pressY < 0 && MotionEvent.ACTION_DOWN == ev.getAction()) { // 新的点击手势出现
                pressX = x;
                pressY = y;
            } else if (pressX >= 0 && pressY >= 0 && MotionEvent.ACTION_MOVE == ev.getAction()) {
                // 如果出现移动事件，移动到指定矩形外即可触发拖动事件
                mHitRect.left = pressX - 10;
                // The box spans 20 px around the press point, right and bottom exclusive. With a
                // press at (50, 60), a move to (60, 60) starts a drag, but a move to (59, 69) does
                // not.
                mHitRect.top = pressY - 10;
                mHitRect.right = pressX + 10;
                mHitRect.bottom = pressY + 10;
                if (!mHitRect.contains(x, y)) { // 移动的点达到指定矩形外时，
                    // The press is cleared so later moves in this gesture do not re-trigger. lastX
                    // and lastY are set so startDrag measures its offset from this point. Once the
                    // drag starts, mDragView is non-null and the drag branch takes the following
                    // events.
                    pressX = Integer.MIN_VALUE;
                    pressY = Integer.MIN_VALUE;
                    int position = pointToPosition(x, y);
                    if (position != AdapterView.INVALID_POSITION) {
                        downX = x;
                        downY = y;
                        lastX = x;
                        lastY = y;
                        startDrag(x, y, position);
                    }
                }
            }
            // A release always ends the press tracking.
            if (MotionEvent.ACTION_UP == ev.getAction()) { // 弹起了自己就归零
                pressX = Integer.MIN_VALUE;
                pressY = Integer.MIN_VALUE;
                removeDragView();
            }
        } else {
            Logger.debug("---------all else---------");
        }

        // Every event also reaches GridView, so its scrolling, click and long-press detection keep
        // running during drags.
        return super.onTouchEvent(ev);
    }

    /**
     * 更新拖动view的位置
     * 
     * @param x 在GridView坐标下的x
     * @param y 在GridView坐标下的y
     * @param rawX 在屏幕坐标系下的x
     * @param rawY 在屏幕坐标下的y
     */
    private void updateDragViewPosition(int x, int y, int rawX, int rawY) {
        if (mDragView != null) {
            // The image turns 60% opaque from the first move. Its window position is the raw touch
            // point minus the grip offset.
            dragLayoutParams.alpha = 0.6f;
            dragLayoutParams.x = rawX - offsetX;
            dragLayoutParams.y = rawY - offsetY;

            windowManager.updateViewLayout(mDragView, dragLayoutParams);
        }
    }

    /**
     * 进行编辑状态的一些基础性处理（防止出现编辑时改变数据的操作），还需自行继承添加编辑模式UI处理。 一般在正仲的实现为：
     * 
     * <pre>
     * BaseGridAdapter adapter = getAdapter();
     * adapter.setFrozen(true);
     * adapter.notifyDataSetChanged();
     * </pre>
     * 
     * @param x 在View的坐标下的x
     * @param y 在View的坐标下的y
     */
    protected void refreshDeleteMode(int x, int y) {
        MarketBaseDragAdapter adapter = getAdapter();
        // The base version re-shows the drop item and notifies the adapter so the grid rebinds its
        // views.
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two bits hold
     * the mode. AT_MOST with that size lets GridView report the full height of all rows instead of
     * scrolling internally.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，显示全部的item
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    /**
     * The base grid accepts every position as a drop target.
     */
    public boolean isDraggable(int position) {
        return true;
    }

    public void setCustomOnItemClickListener(final MotionEvent ev) {
        // Replaces the long-click listener with one bound to the given event. A long press uses
        // that event's coordinates as the grip point, enters delete mode and returns startDrag's
        // result, which tells GridView whether the press was consumed.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                lastX = x;
                lastY = y;
                Logger.debug("------onItemLongClick");
                setInDeleteMode(true);
                return startDrag(x, y, position);
            }
        });
    }

    @Override
    public MarketBaseDragAdapter getAdapter() {
        // Any adapter that is not a MarketBaseDragAdapter throws ClassCastException here or at any
        // caller.
        return (MarketBaseDragAdapter) super.getAdapter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // After the adapter is attached, this hook lets subclasses wire click listeners into it;
        // the base hook is empty.
        setOnclickListenerInner(adapter);
    }

    public void setOnclickListenerInner(ListAdapter adapter) {

    }

    /**
     * 无须管此值，此值仅是一个标志性判断，用于触发各种处理
     */
    public void setInDeleteMode(boolean isInDeleteMode) {
        // Returns early when the mode is unchanged, so the listener and the adapter are notified
        // only on a real change: the listener first, then initHoldPosition and onModeChange.
        if (isInDeleteMode == inDeleteMode) {
            return;
        }
        inDeleteMode = isInDeleteMode;
        if (deleteModeListener != null) {
            Logger.debug("-------mDeleteModeChangeListener != null-----");
            deleteModeListener.onDeleteModeChanged(inDeleteMode);
        } else {
            Logger.debug("-------mDeleteModeChangeListener is null-----");
        }

        getAdapter().initHoldPosition();
        getAdapter().onModeChange(inDeleteMode);

    }

    /**
     * 无须管此值，此值仅是一个标志性判断，用于触发各种处理
     */
    public boolean isInDeleteMode() {
        return inDeleteMode;
    }

    public interface DeleteModeChangeListener {
        void onDeleteModeChanged(boolean inDeleteMode);
    }

    /** 用于处理进入编辑状态的事件 */
    public void setOnDeleteModeChangeListener(DeleteModeChangeListener listener) {
        deleteModeListener = listener;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("----------onClick in DragGrid-------");
        if (inDeleteMode) {
            Logger.debug("----------onClick in DragGrid1111-------");
            // In delete mode the view's tag holds the adapter position as text. That position
            // selects the visible child, which is tagged 1 and forwarded with the position also
            // used as the id.
            int index = Integer.valueOf(view.getTag().toString());
            View v = getChildAt(index - this.getFirstVisiblePosition());
            v.setTag(1);
            onItemClickListener.onItemClick(this, v, index, index);

        }
    }

    // ------ Data
    // ------------------------------------------------------
    /** 默认为5个一行 */
    private int COLUMN_COUNT = 5;
    /** 为true时拖动中不进行位置交换 */
    private boolean mReorderLocked = false;
    /** 起始位置 */
    private int startPosition;
    /** 放置位置 */
    private int currentPosition;
    /** 拖动view */
    private View mDragView = null;
    private View dragItemView = null;

    private int dragItemHeight;
    private int dragItemWidth;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    /**
     * Size factor from the captured bitmap to the floating window.
     */
    private double mScaleFactor = 1.2;
    /** 装载拖动View的HitRect */
    private Rect mHitRect = new Rect();
    private Transformation mTransformation;

    private int offsetX;
    private int offsetY;
    private int edgeMargin = 15;
    private int edgeMarginDefault = 15;

    private int totalCount; // 总个数
    private int rowCount; // 行数
    private int remainder; // totalCount % COLUMN_COUNT
    /**
     * -1 means no current item is being carried through finishDrag.
     */
    private int selectedPosition = -1;
    private int pressX = Integer.MIN_VALUE;
    private int pressY = Integer.MIN_VALUE;
    /**
     * Public so the subclass can record the touch-down point from onInterceptTouchEvent.
     */
    public int downX;
    public int lastX;
    public int downY;
    public int lastY;

    /**
     * Set once finishDrag has run for the current floating view.
     */
    private boolean mDropped;
}
