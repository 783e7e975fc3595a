package com.priravan.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import unnamed.PinnedHeaderGridView;

/**
 * The grid of a sectioned list, with its section header pinned at the top: the grid of
 * {@link PinnedHeaderGridView} under the names its callers use.
 */
public class SectionGridView extends PinnedHeaderGridView {

    public SectionGridView(Context context) {
        super(context);
    }

    public SectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also attaches an {@link ImageListAdapter} to this grid, so it follows its scrolling.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old instanceof ImageListAdapter && old != adapter) {
            ((ImageListAdapter) old).setListView(null);
        }
        super.setAdapter(adapter);
        if (adapter instanceof ImageListAdapter) {
            ((ImageListAdapter) adapter).setListView(this);
        }
    }

    /**
     * Measures and lays out the pinned header again after its content changed.
     */
    public void layoutPinnedHeader() {
        requestLayout();
        invalidate();
    }
}
