/*
 * Stacks a background view and a foreground view at the same origin and lets a vertical drag
 * scroll the foreground away to reveal the background, which meanwhile shrinks or grows through a
 * camera depth translation. onInterceptTouchEvent and onTouchEvent record the drag and move the
 * foreground through onDrag. On release, endDrag picks an animation style from the last drag
 * direction. The animations run inside getChildStaticTransformation: each draw measures elapsed
 * time from mAutoAnimationStartTimeMillis and steps the foreground scroll and background depth
 * until their durations end. A nested tracer flags horizontal gestures so depth scaling skips
 * them, and a PageGroup is told to add or remove this view as a touch interceptor.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.BaseActivity;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public class VerticalScrollLayout extends ViewGroup {
    //@formatter:off
    public static final int SCROLL_DURATION_SHORT = 550;
    public static final int SCROLL_DURATION_LONG  = 550;
    public static final int SCROLL_UP             = 1;
    public static final int SCROLL_DOWN           = 2;
    
    
    /**
     * Animation styles shared by mCurrentScrollStyel and mCurrentScaleStyel; each style fixes a
     * scroll target (0 or getHeight()) and a depth target (0 or mInitScaleZ) in
     * getChildStaticTransformation.
     */
    public static final int STYLE_SCROLL_NONE       = -1;
    public static final int STYLE_SCROLL_UP_SHORT   =  1;
    public static final int STYLE_SCROLL_UP_LONG    =  2;
    public static final int STYLE_SCROLL_DOWN_SHORT =  3;
    public static final int STYLE_SCROLL_DOWN_LONG  =  4;
    
    /**
     * Margin kept from both depth limits while dragging: the depth only changes while it is at
     * least this far above 0 or below mInitScaleZ.
     */
    public static final int SCALE_OFFSET_Z         = 20;
    /**
     * Length in milliseconds of the background depth animation, shorter than the scroll animation.
     */
    public static final int DURATION               = 300;
    
    /**
     * Minimum vertical travel in pixels from the first touch before a move can be intercepted as a
     * drag.
     */
    public static final int MOVE_OFFSET            = 15;
    
    
    //@formatter:on
    private long mAutoAnimationStartTimeMillis;

    /** 初始滚动位置 */
    private int  mInitScrollY;

    /** 缩放隐藏视图时用到的当前z轴 */
    private Integer mTranslateZ;

    /** 缩放隐藏视图时用到的初始z轴 */
    private int  mInitScaleZ;

    /**
     * Elapsed times of the running scroll and depth animations, reset to 0 when each finishes.
     */
    private long mScrollCurrentTimeOffset;
    private long mScaleCurrentTimeOffset;

    /** 当前是否是手势拖动 */
    private boolean isGenerationDrag;

    /** 顶部显示的视图 */
    private View mTopView;

    /** 隐藏背景视图 */
    private View mHideView;

    /** 垂直滚动播放指定动画标志 */
    private boolean isAutoAnimation;

    /* 是否可以滚动 */
    private boolean canScroll;

    /* 当前滚动位置 */
    private int mCurrScrollY;

    /* 当前播放动画类型 */
    private int mCurrentScrollStyel = STYLE_SCROLL_NONE;

    /* 当前播放缩放动画类型 */
    private int mCurrentScaleStyel = STYLE_SCROLL_NONE;

    /** 是否滚动到底 **/
    private boolean isBottom;

    /** 记录第一次按下y坐标 */
    private float mFirstMotionY;

    /**
     * Y of the last move that was applied to the foreground; onDrag deltas are measured from here,
     * not from mFirstMotionY.
     */
    private float mLastMotionY;

    /**
     * Starts true, so dragging stays disabled until setClose(false) is called.
     */
    private boolean mCloseHideView = true;

    /**
     * Notified on drag moves and on release so this view can claim or give back touch events.
     */
    private PageGroup mPageGroup;
    
    //上一个与当前触点的y坐标
    private float mCurrPointY[] = {-1f, -1f};
    
    /**
     * Set up in the constructor to watch this view; its result is stored in isTransverseGesture on
     * every touch event.
     */
    private ScrollLayoutGestureTrace mGestureTracer;
    /**
     * while the touch is a transverse gesture, this is true
     */
    private boolean isTransverseGesture;

    public VerticalScrollLayout(Context context) {
        super(context);
        mGestureTracer = new ScrollLayoutGestureTrace();
        mGestureTracer.trace(this);
    }

    /**
     * Puts v above a full-size blank view that consumes every touch, so touches on the background
     * that v does not handle stop here.
     */
    private View getEventHideView(View v) {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(new View(getContext()) {
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            };
        }, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        layout.addView(v);
        return layout;
    }

    public void setClose(boolean b) {
        mCloseHideView = b;
    }

    /**
     * Wraps the view in a RelativeLayout and tags it with the id that getChildStaticTransformation
     * uses to recognise the foreground.
     */
    public void addTopView(View view) {
        if (view != null) {
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.addView(view, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            this.addView(layout);
            mTopView = layout;
            mTopView.setId(R.id.hide_recommend_top_view);
        }
    }

    /**
     * When a foreground already exists, all children are removed and re-added with the background
     * first, because later children draw on top; without this the background would cover the
     * foreground.
     */
    public void addHideView(View view) {
        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            mHideView = getEventHideView(view);
            mHideView.setId(R.id.hide_recommend_hide_view);
            if (mTopView != null) {
                removeAllViews();
                this.addView(mHideView, params);
                this.addView(mTopView, params);
            } else {
                this.addView(mHideView, params);
            }
        }
    }

    public void setPageGroup(PageGroup group) {
        if (group != null) {
            mPageGroup = group;
        }
    }

    /**
     * Tracks whether the list is scrolled to its end, which onInterceptTouchEvent needs before it
     * lets an upward drag start.
     */
    public void setMonitorAbsListView(AbsListView listView, final AppInfoListAdapter adapter) {
        if (listView != null) {
            listView.setFocusable(false);
            listView.setClickable(false);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The end counts as reached only when the last item is visible and its bottom
                    // equals the list height; for a list 800 px high, a last child ending at 800
                    // sets isBottom, one ending at 820 clears it.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        View lastChildView = view.getChildAt(view.getChildCount() - 1);
                        if (lastChildView != null) {
                            int y = (int) lastChildView.getBottom();
                            if (y == view.getHeight()) {
                                isBottom = true;
                            } else {
                                isBottom = false;
                            }
                        } else {
                            isBottom = false;
                        }
                    } else {
                        isBottom = false;
                    }
                }

                // Scroll positions are forwarded so the adapter still gets them after this
                // listener replaces any other.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (adapter != null) {
                        adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }
    }

    /**
     * Every child is placed at the top-left corner at its measured size, so the two children
     * overlap and only scrolling separates them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * Takes the size given by the parent specs without looking at the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * The animation attached here routes its transformation through getChildStaticTransformation,
     * so dragging and auto animation keep stepping while the child draws.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (VersionUtils.hasHoneycomb()) { 
	        if ((isGenerationDrag || isAutoAnimation)) {
	            if (child.getAnimation() == null) {
	                child.setAnimation(new TransformationAnimation(child));
	            }
	        }
        }

        boolean retValue = super.drawChild(canvas, child, drawingTime);
        return retValue;
    }

    /**
     * Decides whether a vertical move becomes this view's drag; while mCloseHideView is true it
     * gives the pager back its touches and never intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCloseHideView) {
            if (mPageGroup != null) mPageGroup.removePagerTouchInterceptor(this);
            return super.onInterceptTouchEvent(ev);
        }
        
        // The tracer sees every event, including downs, so it can compare later moves with the
        // stored down position.
        isTransverseGesture = mGestureTracer.onTouchEvent(ev);
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch is refused while an auto animation is younger than SCROLL_DURATION_LONG;
            // once that time has passed the animation flag is cleared and the drag starts from the
            // foreground's current scroll.
            long curr = System.currentTimeMillis() - mAutoAnimationStartTimeMillis;

            // 自动滚动超时后才重新接收拖动
            if (isAutoAnimation) {
                if (curr >= SCROLL_DURATION_LONG) {
                    isAutoAnimation = false;
                }
            }

            if (!isAutoAnimation) {
                if (mTopView != null) {
                    mFirstMotionY = mLastMotionY = y;
                    mInitScrollY = mTopView.getScrollY();
                    canScroll = true;
                }
            } else {
                canScroll = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float currentY = ev.getY() - mFirstMotionY;
            float absDt = Math.abs(currentY);
            if (canScroll) {
                if (absDt >= MOVE_OFFSET) {
                    // Intercepts an upward drag only when the list is at its end and the
                    // foreground sits at (or within 5 px of) its rest position, or a downward drag
                    // when the foreground is fully scrolled away.
                    if (isBottom && mTopView.getScrollY() >= -5 && currentY < 0) {
                        return true;
                    } else if (mTopView.getScrollY() >= getHeight() && currentY > 0) {
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Moves the foreground with the finger and, on release, hands over to endDrag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        isTransverseGesture = mGestureTracer.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        // Releasing gives the touch stream back to the pager before deciding on the auto
        // animation.
        case MotionEvent.ACTION_UP:
            if (mPageGroup != null) {
                mPageGroup.removePagerTouchInterceptor(this);
            }
            // With the foreground fully scrolled away, an upward release is left unhandled and
            // marked as transverse.
            if ((mTopView.getScrollY() >= getHeight() && y - mFirstMotionY < 0)) {
                isTransverseGesture = true;
                return false;
            }
            // Total travel since the first touch, negated so upward travel is positive.
            mCurrScrollY = (int) (y - mFirstMotionY) * -1;
            if (!isAutoAnimation) {
            	// Direction comes from the last two sampled positions: a newer sample lower on
            	// screen than the one before means SCROLL_DOWN, otherwise SCROLL_UP; both samples
            	// are then reset to -1.
            	endDrag(mCurrScrollY, mCurrPointY[1] > mCurrPointY[0] ? SCROLL_DOWN : SCROLL_UP);
            	mCurrPointY[0] = mCurrPointY[1] = -1;
                isGenerationDrag = false;
                return true;
            }
        case MotionEvent.ACTION_MOVE:
            if (canScroll) {
                if (mTopView.getScrollY() >= getHeight() && y - mFirstMotionY < 0) {
                    return false;
                }
                if (mPageGroup != null) {
                    mPageGroup.addPagerTouchInterceptor(this);
                }
                
                // Samples only advance on moves of more than 5 px, so small jitter at release does
                // not flip the direction endDrag sees.
                if(mCurrPointY[1] == -1){
                	mCurrPointY[1] = y;
                }else if(mCurrPointY[1] != y && Math.abs(y - mCurrPointY[1]) > 5){
                	mCurrPointY[0] = mCurrPointY[1];
                	mCurrPointY[1] = y;
                }
                
                // Delta since the last applied move; for a last Y of 300 and y of 280 it is -20,
                // so onDrag gets 20 and the foreground scrolls 20 px further up.
                mCurrScrollY = (int) (y - mLastMotionY);

                if (mCurrScrollY < 0) {
                    mLastMotionY = y;
                    onDrag(0, mCurrScrollY * -1);
                } else {
                    // A downward move only scrolls back while the foreground is still above its
                    // rest position.
                    if (mTopView.getScrollY() > 0 && mCurrScrollY > 0) {
                        mLastMotionY = y;
                        onDrag(0, this.mCurrScrollY * -1);
                    }
                }
            }
            return super.onTouchEvent(event);
        default:
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Needs a foreground and both children; y is the scroll delta, positive when the finger moves
     * up.
     */
    private void onDrag(int x, int y) {
        isGenerationDrag = true;
        if (mTopView != null && getChildCount() >= 2) {
            if (y < 0) {
                // When scrolling back with the finger at or below its first position, and the drag
                // did not start fully scrolled away, the foreground snaps to rest instead of
                // following the finger.
                if (mLastMotionY >= mFirstMotionY && mInitScrollY != getHeight()) {
                    mTopView.scrollTo(0, 0);
                    return;
                }
            }
            // Each applied move also enables the depth effect, so the background scales along with
            // the drag.
            mTopView.scrollBy(0, y);
            startAnimation();
        }
    }

    /** 以递增形式滚动 **/
    private void autoScroll(int basePosition, int direction, int targetPosition, int duration) {
        if (mTopView == null) {
            return;
        }

        // Linear position: mInitScrollY + elapsed/duration * (target - mInitScrollY); from 0 to
        // 1000 px, 275 ms into 550 ms gives 500.
        long currentTimeMillis = System.currentTimeMillis();
        mScrollCurrentTimeOffset = currentTimeMillis - mAutoAnimationStartTimeMillis;
        if (mScrollCurrentTimeOffset < duration) {
            int scroll = (int) (mInitScrollY + getFactor(mScrollCurrentTimeOffset, duration) * (targetPosition - mInitScrollY));
            mTopView.scrollTo(0, scroll);
            invalidate();
        } else {
            // Once the time is up the foreground lands exactly on the target and all animation
            // state is cleared, which ends both this loop and the drag lock in
            // onInterceptTouchEvent.
            mTopView.scrollTo(0, targetPosition);
            mInitScrollY = mTopView.getScrollY();
            mScrollCurrentTimeOffset = 0;
            mCurrentScrollStyel = -1;
            isAutoAnimation = false;
        }
    }

    /**
     * Starts the same animation as a downward release, returning the foreground to 0 and the
     * background depth to mInitScaleZ; it is stepped in getChildStaticTransformation, which does
     * nothing until a drag has set mTranslateZ.
     */
    public void colse() {
        mAutoAnimationStartTimeMillis = System.currentTimeMillis();
        if (mTopView != null) {
            mInitScrollY = mTopView.getScrollY();
        }
        isAutoAnimation = true;
        mCurrentScrollStyel = STYLE_SCROLL_DOWN_LONG;
        mCurrentScaleStyel = STYLE_SCROLL_DOWN_LONG;
        invalidate();
    }

    /**
     * Records the start time and starting scroll, then chooses the style: SCROLL_UP scrolls the
     * foreground out to getHeight() and brings the background to depth 0, SCROLL_DOWN returns both
     * to rest.
     */
    private void endDrag(int distance, int direction) {
        mAutoAnimationStartTimeMillis = System.currentTimeMillis();
        isAutoAnimation = true;
        if (mTopView != null) {
            mInitScrollY = mTopView.getScrollY();
            // For an upward release the parent is invalidated and relaid out as well as this view.
            if (direction == SCROLL_UP) {
                mCurrentScrollStyel = STYLE_SCROLL_UP_LONG;
                mCurrentScaleStyel = STYLE_SCROLL_UP_LONG;
                
                View v = (View) getParent();
                v.invalidate();
                v.findFocus();
                v.requestLayout();
            } else if (direction == SCROLL_DOWN) {
                mCurrentScrollStyel = STYLE_SCROLL_DOWN_LONG;
                mCurrentScaleStyel = STYLE_SCROLL_DOWN_LONG;
                invalidate();
            } else {
                mCurrentScrollStyel = STYLE_SCROLL_NONE;
            }
        }
    }

    /**
     * On the first call the depth starts at one fifth of the height, e.g. 200 for a 1000 px
     * layout, and that value becomes the resting depth.
     */
    private void startAnimation() {
        if (mTranslateZ == null) {
            mTranslateZ = mInitScaleZ = getHeight() / 5;
        }

        // Makes the framework ask getChildStaticTransformation for each child draw, which is where
        // both drag scaling and auto animation run.
        setStaticTransformationsEnabled(true);
        postInvalidate();
        invalidate();
    }

    /**
     * Computes the background depth transform and steps the foreground scroll animation; it
     * returns true only when the background should be drawn with the computed matrix.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (child != null && t != null && mTranslateZ != null) {
            int currentScrollY = mTopView.getScrollY();
            if (child.getId() == R.id.hide_recommend_hide_view) {
                if (isAutoAnimation) {
                    switch (mCurrentScaleStyel) {
                    // During an auto animation the scale style chooses the depth target: 0 draws
                    // the background at full size, mInitScaleZ draws it pushed back and smaller.
                    case -1:
                        return false;
                    case STYLE_SCROLL_UP_SHORT:
                        return startAutoScale(child, t, mTranslateZ, 1, mInitScaleZ);
                    case STYLE_SCROLL_UP_LONG:
                        return startAutoScale(child, t, mTranslateZ, -1, 0);
                    case STYLE_SCROLL_DOWN_SHORT:
                        return startAutoScale(child, t, mTranslateZ, -1, 0);
                    case STYLE_SCROLL_DOWN_LONG:
                        return startAutoScale(child, t, mTranslateZ, 1, mInitScaleZ);
                    }
                } else if (isGenerationDrag) {
                	if(isTransverseGesture) return false;
                    if (mCurrScrollY > 0) {
                        if (mTranslateZ <= (mInitScaleZ - SCALE_OFFSET_Z)) {
                            mTranslateZ += mCurrScrollY / 5;
                        }
                        return startLinkageScale(child, t, mTranslateZ);
                    } else if (mCurrScrollY < 0) {
                        if (mTranslateZ >= SCALE_OFFSET_Z) {
                            mTranslateZ += mCurrScrollY / 5;
                        }
                        return startLinkageScale(child, t, mTranslateZ);
                    } else {
                        return startLinkageScale(child, t, mTranslateZ);
                    }
                }
            } else if (child.getId() == R.id.hide_recommend_top_view) {

                // The foreground gets no matrix; each draw only advances its scroll toward the
                // target of the current style.
                if (isAutoAnimation) {
                    switch (mCurrentScrollStyel) {
                    case -1:
                        return false;
                    case STYLE_SCROLL_UP_SHORT:
                        autoScroll(currentScrollY, -1, 0, SCROLL_DURATION_LONG);
                        break;
                    case STYLE_SCROLL_UP_LONG:
                        autoScroll(currentScrollY, 1, getHeight(), SCROLL_DURATION_LONG);
                        break;
                    case STYLE_SCROLL_DOWN_SHORT:
                        autoScroll(currentScrollY, 1, getHeight(), SCROLL_DURATION_SHORT);
                        break;
                    case STYLE_SCROLL_DOWN_LONG:
                        autoScroll(currentScrollY, -1, 0, SCROLL_DURATION_LONG);
                        break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Applies a pure depth translation through Camera, shifting the matrix so the perspective is
     * centred on the child rather than its top-left corner.
     */
    private boolean startLinkageScale(View child, Transformation t, int ptz) {
        Matrix matrix = t.getMatrix();
        Camera camera = new Camera();
        camera.save();
        camera.translate(0, 0, ptz);
        camera.getMatrix(matrix);

        camera.restore();
        matrix.preTranslate(-(child.getWidth() / 2.0f), -(child.getHeight() / 2.0f));
        matrix.postTranslate((child.getWidth() / 2.0f), (child.getHeight() / 2.0f));

        return true;
    }

    /**
     * Interpolates depth from ptz to targetZ over DURATION; ptz is mTranslateZ, which only changes
     * at the end, so the path is linear from a fixed start (100 to 0 passes 50 at 150 ms).
     */
    private boolean startAutoScale(View child, Transformation t, int ptz, int direction, int targetZ) {
        Matrix matrix = t.getMatrix();
        Camera camera = new Camera();
        mScaleCurrentTimeOffset = System.currentTimeMillis() - mAutoAnimationStartTimeMillis;
        if (mScaleCurrentTimeOffset < DURATION) {
            // postInvalidate keeps frames coming until the depth animation ends.
            float ptzZ = ptz + getFactor(mScaleCurrentTimeOffset, DURATION) * (targetZ - ptz);
            camera.save();
            camera.translate(0, 0, ptzZ);
            camera.getMatrix(matrix);

            camera.restore();
            matrix.preTranslate(-(child.getWidth() / 2.0f), -(child.getHeight() / 2.0f));
            matrix.postTranslate((child.getWidth() / 2.0f), (child.getHeight() / 2.0f));
            postInvalidate();
            return true;
        } else {
            // At the end the depth is stored as mTranslateZ so the next drag or animation starts
            // from it, and the scale style is cleared.
            camera.save();
            camera.translate(0, 0, targetZ);
            mTranslateZ = targetZ;
            camera.getMatrix(matrix);

            camera.restore();
            matrix.preTranslate(-(child.getWidth() / 2.0f), -(child.getHeight() / 2.0f));
            matrix.postTranslate((child.getWidth() / 2.0f), (child.getHeight() / 2.0f));
            mCurrentScaleStyel = -1;
            mScaleCurrentTimeOffset = 0;
        }
        return false;
    }

    /**
     * Elapsed fraction of the duration; it is not clamped, so callers only use it while elapsed is
     * below duration.
     */
    private float getFactor(long timeOffset, long duration) {
        float factor = ((float) timeOffset) / ((float) duration);
        return factor;
    }

    /**
     * Attached to children on Honeycomb and later; each frame it fills the animation's
     * Transformation through getChildStaticTransformation.
     */
    final class TransformationAnimation extends Animation {
        View target;

        TransformationAnimation(View v) {
            target = v;

        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            getChildStaticTransformation(target, t);
        }
    }

    /**
     * Reports true while a touch is treated as horizontal: a move whose x travel from the down
     * position exceeds its y travel starts tracing, which lasts until up or cancel.
     */
    public class ScrollLayoutGestureTrace {

        private View mView;
        private MotionEvent mDownEvent = null;
        private boolean mIsTracing;

        public ScrollLayoutGestureTrace() {
        }

        public void trace(View view) {
            mView = view;
        }

        /**
         * Events are first passed through BaseActivity.translateTouchToView with a flag;
         * classification only happens when that call returns an event and sets the flag.
         */
        public boolean onTouchEvent(MotionEvent ev) {
        	if(mView == null) return false;
            AtomicBoolean _atomic = new AtomicBoolean(false);
            MotionEvent event = BaseActivity.translateTouchToView(mView, ev, _atomic);
            if (event == null) return false;
            if (_atomic.get()) {
                // Once tracing, every event counts as transverse, and up or cancel clears the
                // state afterwards.
                if (mIsTracing) {
                	if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                        mIsTracing = false;
                        mDownEvent = null;
                	}
                    return true;
                }
                switch (ev.getAction()) {
                // The down event is stored as the reference point for later moves.
                case MotionEvent.ACTION_DOWN:
                    mDownEvent = event;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mDownEvent == null) return false;
                    float dx = event.getX() - mDownEvent.getX();
                    float dy = event.getY() - mDownEvent.getY();
                    // For dx of 30 and dy of 10 tracing starts; equal travel does not.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        mIsTracing = true;
                        return true;
                    }
                    return false;
                // Ends a gesture that began with a stored down event.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mDownEvent == null) return false;
                    mDownEvent = null;
                    mIsTracing = false;
                    return true;

                default:
                    break;
                }
                return false;
            }
            // Without the flag the stored down is dropped, and a gesture that was tracing ends
            // once with its translated event set to cancel.
            mDownEvent = null;
            if (mIsTracing) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                mIsTracing = false;
                return true;
            }
            return false;
        }
    };

}
