/*
 * Connects a sectioned image adapter to a SectionGridView: setGridView stores the grid, runs the
 * list-level hookup, then registers this adapter as the grid's adapter and section indexer and
 * forwards changes to the pinned header.
 */
package com.priravan.common.ui.widget;

import android.content.Context;
import android.view.View;

import unnamed.PinnedHeaderGridView;

/**
 * A sectioned image adapter shown in a {@link SectionGridView}.
 */
public abstract class SectionGridAdapter extends SectionListAdapter {

    private SectionGridView mGridView;

    public SectionGridAdapter(Context context) {
        super(context);
    }

    public void setGridView(SectionGridView gridView) {
        mGridView = gridView;
        setListView(gridView);
        // A null grid is still stored and passed to setListView, but nothing is registered on it.
        if (gridView != null) {
            gridView.setAdapter(this);
            gridView.setSectionIndexer(this);
            gridView.setPinnedHeaderView(getPinnedHeaderView());
            gridView.setOnPinnedHeaderChangeListener(new PinnedHeaderGridView.PinnedHeaderChangeListener() {
                @Override
                public void onPinnedHeaderChanged(View header, int sectionIndex, int alpha) {
                    // The grid reports a section index, but onConfigurePinnedHeader takes a row
                    // position. With sections of 3 and 2 items, section 1 maps to position 4,
                    // which is the first header row plus its 3 items.
                    onConfigurePinnedHeader(header, getPositionForSection(sectionIndex), alpha);
                }
            });
        }
    }

    public SectionGridView getGridView() {
        return mGridView;
    }
}
