package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.priravan.market.ui.widget.recycler.MarketRecyclerView;

/**
 * A list whose rows of one view type act as section headers: the header of the section at the top
 * stays pinned above the rows, and the next section's header pushes it up as it arrives.
 */
public class PinnedListView extends MarketRecyclerView {

    public interface OnPinnedHeaderChangeListener {
        /**
         * @param pinnedHeader  the pinned header view
         * @param sectionIndex  adapter position of the section header row now pinned
         * @param visibleHeight how much of the pinned header is still visible, in pixels
         */
        void onPinnedHeaderChanged(View pinnedHeader, int sectionIndex, int visibleHeight);
    }

    private final List<View> headerViews = new ArrayList<View>();
    private int sectionViewType = -1;
    private View pinnedHeader;
    private OnPinnedHeaderChangeListener pinnedHeaderChangeListener;
    private boolean pinnedHeaderVisible;
    private int pinnedSection = -1;
    private int pinnedOffset;

    public PinnedListView(Context context) {
        super(context);
    }

    /**
     * The older clean pages' list: it lives inside a {@link ScrollContainer}, which scrolls it, so
     * it does not scroll nested by itself.
     */
    public void attachTo(ScrollContainer container) {
        setNestedScrollingEnabled(false);
    }

    /** Room at the end of the list for the bar laid over it. */
    public void setFooterHeight(int height) {
        setClipToPadding(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
    }

    /** Views shown before the adapter's rows; the adapter lays them out first (getHeaderViews). */
    public void addHeaderView(View view, Object data, boolean selectable) {
        headerViews.add(view);
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    public void setSectionViewType(int viewType) {
        sectionViewType = viewType;
    }

    public void setPinnedHeaderView(View header) {
        pinnedHeader = header;
        if (header != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setOnPinnedHeaderChangeListener(OnPinnedHeaderChangeListener listener) {
        pinnedHeaderChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
            updatePinnedHeader();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updatePinnedHeader();
    }

    /**
     * Pins the last section header at or above the first visible row; a following header that
     * reaches the pinned one pushes it up by the overlap.
     */
    private void updatePinnedHeader() {
        Adapter adapter = getAdapter();
        if (pinnedHeader == null || adapter == null || getChildCount() == 0) {
            pinnedHeaderVisible = false;
            return;
        }
        int first = getChildAdapterPosition(getChildAt(0));
        int section = -1;
        for (int pos = first; pos >= 0; pos--) {
            if (adapter.getItemViewType(pos) == sectionViewType) {
                section = pos;
                break;
            }
        }
        if (section < 0) {
            pinnedHeaderVisible = false;
            pinnedSection = -1;
            return;
        }
        int headerHeight = pinnedHeader.getHeight();
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = getChildAdapterPosition(child);
            if (pos > section && pos != NO_POSITION && adapter.getItemViewType(pos) == sectionViewType) {
                if (child.getTop() < headerHeight) {
                    offset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        boolean changed = section != pinnedSection || offset != pinnedOffset || !pinnedHeaderVisible;
        pinnedHeaderVisible = true;
        pinnedSection = section;
        pinnedOffset = offset;
        if (changed) {
            if (pinnedHeaderChangeListener != null) {
                pinnedHeaderChangeListener.onPinnedHeaderChanged(pinnedHeader, section, headerHeight + offset);
            }
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible && pinnedHeader != null) {
            canvas.save();
            canvas.translate(0, pinnedOffset);
            drawChild(canvas, pinnedHeader, getDrawingTime());
            canvas.restore();
        }
    }
}
