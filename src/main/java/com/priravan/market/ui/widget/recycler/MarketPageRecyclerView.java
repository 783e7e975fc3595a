/*
 * A RecyclerView backed by a GridLayoutManager that snaps horizontal swipes to whole pages. When
 * the adapter implements ISpanSizeLookup, it supplies the span count and the span size of each
 * position; otherwise the grid uses one span. onScrolled sums every horizontal step into scrollX,
 * and during a finger drag also into slideDistance. When scrolling goes idle, onScrollStateChanged
 * picks a page from those sums, stepWidth, shortestDistance and totalPage, then smooth-scrolls to
 * that page's start. stepWidth is set once in the constructor, shortestDistance on each measure,
 * and totalPage from the adapter's data size.
 */
package com.priravan.market.ui.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class MarketPageRecyclerView extends RecyclerView {
    protected GridLayoutManager layoutManager;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private boolean isBottom=false;
    /**
     * Sum of dx while the finger drags; its sign picks the snap direction, and a nonzero value is
     * what lets the idle state trigger a snap.
     */
    private float slideDistance=0.0f;
    public static int SCROLL_STATE_IDLE=0;
    public static int SCROLL_STATE_TOUCH_SCROLL=1;
    public static int SCROLL_STATE_FLING =2;
    /**
     * Running sum of every dx since creation, including the snap's own smooth scroll, so it tracks
     * the horizontal offset in pixels.
     */
    private float scrollX=0.0f;
    private int totalPage=0;
    /**
     * Pages are 1-based: page p starts at offset (p-1)*stepWidth.
     */
    private int currentPage=1;
    private int stepWidth;//滑动一页的长度
    private int shortestDistance;//距最近格子的最短距离
    /**
     * Holds this class's SCROLL_STATE_* values, set in onScrollStateChanged and read by
     * onScrolled.
     */
    private int scrollState=0;

    private MarketBaseActivity mActivity;

    private int mOrientation;
    private int mSpanCount;


    private final int default_spanCount = 1;

    /**
     * Example: display width 1080 and spacing 20 give (1080-20)/1.1 = 963.6, truncated to 963,
     * plus 20 = 983 pixels per page.
     */
    public void measurestepWidth() {
        if(mActivity != null) {
            double width = mActivity.getWindowManager().getDefaultDisplay().getWidth() - mActivity.getThemeDimensionPixel(R.dimen.banner_mutil_line_spacing);
            stepWidth = (int) (width / 1.1) + mActivity.getThemeDimensionPixel(R.dimen.banner_mutil_line_spacing);
        }else{
            // stepWidth keeps whatever value it had, 0 at first, when the context is not a
            // MarketBaseActivity.
            LogUtils.e("--------mActivity == null");
        }
    }

    public void setOrientation(int orientation) {

        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }

        if (mOrientation == orientation) {
            return;
        }

        mOrientation = orientation;
        layoutManager.setOrientation(orientation);

    }

    private void setSpanCount(int spanCount) {
        // Counts of 1 or less are ignored, so such a request keeps the previous span count.
        if (spanCount > 1) {
            mSpanCount = spanCount;
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ISpanSizeLookup) {
            this.setISpanSizeLookup((ISpanSizeLookup) adapter);
        }

        // Without a span source, the lookup is cleared so every item takes one span.
        if (adapter instanceof ISpanSizeLookup) {
            setSpanCount(((ISpanSizeLookup) adapter).getSpanCount());
        } else {
            setISpanSizeLookup(null);
            mSpanCount = default_spanCount;
            layoutManager.setSpanCount(default_spanCount);
        }
        // Runs after the span count is settled, because totalPage divides by mSpanCount.
        update();
    }

    //ISpanSizeLookup  mISpanSizeLookup 用于得到adapter中具体某一位置的列跨度
    private ISpanSizeLookup mISpanSizeLookup;

    public void setGetLocaltionListerner(
            OnGetLocaltionListerner getLocaltionListerner) {
        mGetLocaltionListerner = getLocaltionListerner;
    }

    private OnGetLocaltionListerner mGetLocaltionListerner;

    public interface OnGetLocaltionListerner {
        public void onGetLocaltion(float x, float y, int action);
    }

    public void setISpanSizeLookup(ISpanSizeLookup iSpanSizeLookup) {
        this.mISpanSizeLookup = iSpanSizeLookup;
    }

    public MarketPageRecyclerView(Context context) {
        this(context, null);

    }

    private void initRecyclerView() {
        // 默认是GridLayoutManager
        mSpanCount = default_spanCount;
        layoutManager = new GridLayoutManager(getContext(), mSpanCount);
        if(mOrientation == VERTICAL) {
            layoutManager.setOrientation(VERTICAL);
        }else {
            layoutManager.setOrientation(HORIZONTAL);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int spanSize = 1;
                if (mISpanSizeLookup != null) {
                    spanSize = mISpanSizeLookup.getSpanSize2(i);

                    // Clamps, e.g. a reported span size of 5 on a 3-span grid becomes 3, so no
                    // item asks for more spans than the grid has.
                    if (spanSize > mSpanCount) {
                        spanSize = mSpanCount;
                    }

                }
                return spanSize;
            }
        });

        setLayoutManager(layoutManager);
    }

    public MarketPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a MarketBaseActivity context gives measurestepWidth the display and dimension it
        // needs.
        if(context instanceof MarketBaseActivity) {
            mActivity = (MarketBaseActivity) context;
        }
        mOrientation = VERTICAL;
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarketRecyclerView);
            // Reads the first attribute of the styleable; 0 and 1 match HORIZONTAL and VERTICAL.
            mOrientation = a.getInteger(0, VERTICAL);
            a.recycle();
        }
        // mOrientation must be set before this, since initRecyclerView reads it to orient the
        // layout manager.
        initRecyclerView();
        measurestepWidth();

    }

    public void setScrollbarFading(boolean fadeScrollbar) {
        if (Build.VERSION.SDK_INT >= 5) {
            ReflectUtils.invoke(Void.class, View.class,
                    "setScrollbarFadingEnabled",
                    new Class<?>[] { boolean.class }, this,
                    new Object[] { fadeScrollbar });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Any Throwable is logged and the event is reported as not handled.
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            LogUtils.e(e);
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            LogUtils.e(e);
            return false;
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees raw screen coordinates and the action before RecyclerView handles the
        // event.
        if (mGetLocaltionListerner != null) {
            mGetLocaltionListerner.onGetLocaltion(event.getRawX(),
                    event.getRawY(), event.getAction());
        }
        return super.onTouchEvent(event);
    }

    public void setBottomState(boolean bottomState){
        this.isBottom = bottomState;
    }

    public boolean isBottom() {
        return isBottom;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec){
        super.onMeasure(widthSpec, heightSpec);
        // Example: a measured width of 1080 gives 360, the pixel margin used to decide whether to
        // move one page further.
        this.shortestDistance=getMeasuredWidth()/3;
    }
    /**
     * update totalPage 计算总页数
     */
    private void update(){
        Adapter adapter=this.getAdapter();
        if (adapter instanceof  MarketRecyclerViewAdapter){
            int itemCount=((MarketRecyclerViewAdapter)adapter).getData().size();
            // Ceiling division, e.g. 7 items over 3 spans gives 3 pages. This is recomputed in
            // setAdapter and before each snap, so data changes made later are counted.
            totalPage=(int)Math.ceil((double)itemCount/(double)mSpanCount);
        }
    }

    /**
     * onScrollStateChanged 根据滑动状态判断滑动到第几页。
     * @param state int
     */
    @Override
    public void onScrollStateChanged(int state) {
        switch (state){
            case RecyclerView.SCROLL_STATE_IDLE:
                // After a snap, slideDistance is 0 and the snap's own scroll only settles, so the
                // next idle skips this block instead of snapping again.
                if (slideDistance!=0.0f){
                    scrollState=(int)SCROLL_STATE_IDLE;
                    update();
                    if(slideDistance<0){//向右滑
                        // Example with stepWidth 300 and shortestDistance 120: scrollX 250 gives
                        // ceil(0.83)=1, and 300-250=50 < 120 moves to page 2.
                        this.currentPage=(int)Math.ceil(scrollX/stepWidth);
                        if((currentPage*stepWidth-scrollX)<this.shortestDistance){//距当前页太远
                            this.currentPage=currentPage+1;//滑动过头了，返回下页
                        }
                    }else{//向左滑
                        // Example with stepWidth 300 and shortestDistance 120: scrollX 320 gives
                        // ceil(1.07)+1 = 3, then 320-300=20 < 120 drops it to page 2.
                        this.currentPage=(int)Math.ceil(scrollX/stepWidth)+1;
                        if(currentPage<=totalPage){
                            if((scrollX-(currentPage-2)*stepWidth)<this.shortestDistance){//距当前页太远
                                this.currentPage=currentPage-1;//滑动过头了，返回上页
                            }
                        }else{
                            // A page past the end is clamped to the last page.
                            this.currentPage=totalPage;
                        }
                    }
                    // Scrolls by the gap to the chosen page's start, e.g. page 2 with scrollX 320
                    // gives 300-320 = -20.
                    this.smoothScrollBy((int)((currentPage-1)*stepWidth-scrollX),0);//滑动到指定位置
                    slideDistance=0.0f;
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING://用户手指拖动
                scrollState=(int)SCROLL_STATE_TOUCH_SCROLL;

                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState=(int)SCROLL_STATE_FLING;
                break;

        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Added in every state, so scrollX also follows flings and the snap's own smooth scroll.
        scrollX=scrollX+dx;

        // Only finger-driven movement counts as the user's swipe distance.
        if(scrollState==SCROLL_STATE_TOUCH_SCROLL){//用户手指在动
            slideDistance=slideDistance+dx;
        }
        super.onScrolled(dx, dy);
    }

}
