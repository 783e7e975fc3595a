/*
 * With a GridLayoutManager, items narrower than a full row get half of spacing on the left and
 * right, while full-row items get half above and below. Any other layout manager gets vertical
 * offsets only. spanCount comes from the constructor or setSpanCount, not from the layout manager,
 * and it must match the grid for full-row detection to work.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {  //可以在ItemDecoration类中实现间隔和偏移
    private int spacing;  // item 之间间隔的大小
    private int spanCount;// recyclerView中一行所包含的item数目
    private int edgeSpacing = 0;  //边缘间隔
    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }
    public GridSpacingDecoration(int spacing, int edgeSpacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.edgeSpacing = edgeSpacing;
    }
//设置RecyclerView itemDecorated的间距
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);// item position
        int totalWidth = parent.getMeasuredWidth();
        int totalPadding = edgeSpacing * 2;
        int leftPadding = edgeSpacing;
        int rightPadding = edgeSpacing;
        // itemWidth is computed but never used.
        int itemWidth = (totalWidth - totalPadding) / (spanCount > 1 ? spanCount - 1 : 1);

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup sizeLookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
            int spanSize = sizeLookup.getSpanSize(position);
            // spanCount must not be 0 here, because the modulo divides by it.
            int column = spanSize % spanCount;
            // With spanCount 2, an item of span size 1 gets spacing/2 on the left and right, and
            // one of span size 2 gets spacing/2 on top and bottom.
            if (spanSize != spanCount) {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;

            } else {
                outRect.top = spacing / 2;
                outRect.bottom = spacing / 2;

            }
        }else {
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }
    /**
     * 设置RecyclerView的列数
     */
    public void setSpanCount(int spanCount) {
        // Call this when the grid's column count changes; the new value is used on the next offset
        // calculation.
        this.spanCount = spanCount;
    }
}
