/*
 * Gives every RecyclerView item half of spacing above and below, and splits edgeSpacing
 * horizontally so outer columns get a wider outside margin than the gaps between items. The column
 * is found from the adapter position modulo the span count, which is read from a
 * GridLayoutManager.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ColumnSpacingDecoration extends RecyclerView.ItemDecoration { //可以在ItemDecoration类中实现间隔和偏移

    private int edgeSpacing;  // item 之间 edge的大小
    private int spacing;  // item 之间的vertical间隔大小
    private int spanCount; // recyclerView中一行所包含的item数目

    public ColumnSpacingDecoration(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;

    }
    //设置RecyclerView itemDecorated的间距
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);// item position

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // The span count is refreshed on each call. With another layout manager it keeps its
            // previous value, which starts at 0 and makes isFirstColumn true for every item.
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }

        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;

        int halfSpacing = edgeSpacing/2;

        // For example, edgeSpacing 20 gives halfSpacing 10: the first column gets left 10 and
        // right 5, middle columns 5 and 5, and the last column 5 and 10, so neighbours sit 10
        // apart. edgeSpacing 1 gives 0 and leaves left and right untouched.
        if (halfSpacing > 0) {
            if (isFirstColumn(position)) {
                outRect.left = halfSpacing;
                outRect.right = halfSpacing / 2;
            } else if (isLastColumn(position)) {
                outRect.left = halfSpacing / 2;
                outRect.right = halfSpacing;
            } else {
                outRect.left = halfSpacing / 2;
                outRect.right = halfSpacing / 2;
            }
        }

    }

    private boolean isFirstColumn(int position) {
        // With spanCount 3, positions 0, 3, 6 are first columns.
        return spanCount <= 0 || position % spanCount == 0;
    }

    private boolean isLastColumn(int position) {
        // An item is last when the next position starts a row; with spanCount 3 that is 2, 5, 8.
        // With spanCount 1 the first-column branch is checked earlier, so it wins.
        return isFirstColumn(position + 1);
    }
}
