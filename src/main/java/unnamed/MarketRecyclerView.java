/*
 * Drives a RecyclerView through a GridLayoutManager whose orientation comes from an XML attribute.
 * When the adapter implements SpanSizeProvider, the span count and the span of each position come
 * from the adapter. The span lookup asks the provider for each position and clamps the answer to
 * the current span count. Key, touch and focus dispatch are wrapped so that exceptions are logged
 * instead of propagating, and raw touch coordinates can be reported to a listener. The layout
 * manager is created in the constructor, and setOrientation and setAdapter depend on it existing.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MarketRecyclerView
        extends RecyclerView {
    protected GridLayoutManager      layoutManager;
    private int                       spanCount;
    private final int                 defaultSpan = 1;
    private SpanSizeProvider        spanSizeProvider;
    private boolean                   bottomState = false;

    private int orientation                       = GridLayoutManager.VERTICAL;

    public MarketRecyclerView(Context context){
        this(context,null);
    }

    public MarketRecyclerView(Context context, AttributeSet attrSet){
        super(context,attrSet);
        if (attrSet != null) {
            TypedArray a = context.obtainStyledAttributes(attrSet, ResourceIds.Styleable.MarketRecyclerView);
            // Reads index 0 of the styleable array as the orientation, defaulting to vertical when
            // the attribute is absent.
            orientation = a.getInteger(0,
                    GridLayoutManager.VERTICAL);
            a.recycle();
        }

        initLayoutManager();
    }

    /**
     * Only the two GridLayoutManager orientation constants are accepted; an unchanged value
     * returns before touching the layout manager.
     */
    public void setOrientation(int orientation){
        if (orientation != GridLayoutManager.HORIZONTAL
                && orientation != GridLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:"
                    + orientation);
        }
        if (this.orientation == orientation)
            return;
        this.orientation = orientation;
        layoutManager.setOrientation(this.orientation);
    }

    private void setSpanCount(int spanCount){
        // Values of 1 or less are ignored; only an adapter without SpanSizeProvider resets the span count to 1.
        if (spanCount > defaultSpan) {
            this.spanCount = spanCount;
            layoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * The provider is stored before the span count changes so the lookup already sees it. A
     * provider whose default span is 1 leaves the previous count in place, so a 3-span adapter
     * followed by such a provider keeps 3 spans. A plain adapter clears the provider and forces
     * one span.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter){
        super.setAdapter(adapter);
        boolean isSpanSizeLookup = adapter instanceof SpanSizeProvider;
        if (isSpanSizeLookup) {
            setISpanSizeLookup((SpanSizeProvider) adapter);
        }
        if (isSpanSizeLookup) {
            setSpanCount(((SpanSizeProvider) adapter).getDefaultSpanSize());
        }
        else {
            setISpanSizeLookup(null);
            spanCount = defaultSpan;
            layoutManager.setSpanCount(defaultSpan);
        }
    }

    public void setGetLocaltionListerner(TouchPositionListener listerner){
        locationListener = listerner;
    }

    public void setISpanSizeLookup(SpanSizeProvider spanSizeLookup){
        spanSizeProvider = spanSizeLookup;
    }

    private void initLayoutManager(){
        spanCount = 1;

        layoutManager = new GridLayoutManager(getContext(), spanCount);

        if (orientation == GridLayoutManager.VERTICAL) {
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }
        else {
            layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        }

        // With spanCount 3, a provider answer of 5 is clamped to 3; without a provider each item
        // takes one span.
        layoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position){
                        if (spanSizeProvider != null) {
                            int itemViewType = spanSizeProvider.getItemViewType2(position);
                            if (itemViewType > spanCount) {
                                itemViewType = spanCount;
                            }
                            return itemViewType;
                        }
                        return defaultSpan;
                    }
                });

        setLayoutManager(layoutManager);
    }

    /**
     * Calls View.setScrollbarFadingEnabled by reflection on API level 5 and up; lower levels do
     * nothing.
     */
    public void setScrollbarFading(boolean fading){
        if (android.os.Build.VERSION.SDK_INT >= 5) {
            ReflectUtil.invokeMethod(Void.class, View.class, "setScrollbarFadingEnabled",
                    new Class[] {
                        boolean.class
                    }, this, new Object[] {
                        fading
                    }
            );
        }
    }

    /**
     * Any Throwable from normal key handling is logged and the event is reported as unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        try {
            return super.dispatchKeyEvent(event);
        }
        catch (Throwable ex) {
            Logger.error(ex);
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        try {
            return super.dispatchTouchEvent(ev);
        }
        catch (Throwable ex) {
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Same logging guard for focus changes, which return nothing.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect){
        try {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
        catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    private TouchPositionListener locationListener;

    /**
     * The listener receives screen-relative raw coordinates and the action of each event reaching
     * onTouchEvent, before normal RecyclerView handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if (locationListener != null) {
            locationListener.onRawTouch(event.getRawX(), event.getRawY(),
                    event.getAction());
        }

        return super.onTouchEvent(event);
    }

    /**
     * A plain flag that this class stores and returns without using it for layout or scrolling.
     */
    public void setBottomState(boolean b){
        bottomState = b;
    }

    public boolean isBottomState(){
        return bottomState;
    }

    /**
     * Callback for raw touch positions, registered through setGetLocaltionListerner.
     */
    public static interface TouchPositionListener {
        void onRawTouch(float x, float y, int action);
    }
}
