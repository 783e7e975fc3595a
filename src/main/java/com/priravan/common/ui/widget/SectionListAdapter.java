package com.priravan.common.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

/**
 * A paged image list made of sections: each section is a header row followed by its items. Works
 * with a {@link SectionListView}, which pins the header of the section at the top.
 */
public abstract class SectionListAdapter extends ImageListAdapter implements
        SectionListView.OnPinnedHeaderChangeListener, SectionIndexer {

    /**
     * The last position looked up: its section and its offset in it (0 = the header row).
     */
    private int mCursorPosition = -1;
    private int mCursorSection = -1;
    private int mCursorOffset = -1;

    public SectionListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setListView(AbsListView listView) {
        super.setListView(listView);
        if (listView instanceof SectionListView) {
            SectionListView sectionListView = (SectionListView) listView;
            sectionListView.setSectionIndexer(this);
            sectionListView.setOnPinnedHeaderChangeListener(this);
            sectionListView.setPinnedHeaderView(getPinnedHeaderView());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (view instanceof SectionListView && visibleItemCount > 0) {
            ((SectionListView) view).onScrollUpdate(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Rows of all sections, their header rows included.
     */
    @Override
    public int getItemCount() {
        Object[] sections = getSections();
        if (sections == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < sections.length; i++) {
            count += getItemCount(i) + 1;
        }
        return count;
    }

    /**
     * Number of items in a section, its header row not counted.
     */
    public abstract int getItemCount(int section);

    /**
     * The item at a list position, which is item sectionPosition of section.
     */
    public abstract Object getItem(int position, int section, int sectionPosition);

    @Override
    public abstract Object[] getSections();

    public abstract View getPinnedHeaderView();

    /**
     * The holder of the header row of a section.
     */
    protected abstract ImageItem getSectionHeader(int position, int section, ImageItem recycle);

    /**
     * The holder of item sectionPosition of section, at list position position.
     */
    protected abstract ImageItem getHolder(int position, int section, int sectionPosition, ImageItem recycle);

    @Override
    public Object getItem(int position) {
        locateSection(position);
        if (mCursorSection >= 0) {
            if (mCursorOffset == 0) {
                return getSections()[mCursorSection];
            }
            return getItem(position, mCursorSection, mCursorOffset - 1);
        }
        return null;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem recycle) {
        locateSection(position);
        if (mCursorSection >= 0) {
            if (mCursorOffset == 0) {
                return getSectionHeader(position, mCursorSection, recycle);
            }
            return getHolder(position, mCursorSection, mCursorOffset - 1, recycle);
        }
        return null;
    }

    /**
     * Number of view types of the item rows (header rows have one more of their own).
     */
    protected int getNonHeaderItemViewTypeCount() {
        return 1;
    }

    /**
     * View type of an item row, from 0 to getNonHeaderItemViewTypeCount() - 1.
     */
    protected int getNonHeaderItemViewType(int position, int section, int sectionPosition) {
        return 0;
    }

    @Override
    protected final int getItemViewTypeCount() {
        return getNonHeaderItemViewTypeCount() + 1;
    }

    @Override
    protected final int getContentItemViewType(int position) {
        locateSection(position);
        if (mCursorSection >= 0 && mCursorOffset != 0) {
            return VIEW_TYPE_COUNT_FIXED + 1 + getNonHeaderItemViewType(position, mCursorSection, mCursorOffset - 1);
        }
        return VIEW_TYPE_COUNT_FIXED;
    }

    /**
     * 1 when the row at position is a section header, else 0.
     */
    public int getSectionHeaderType(int position) {
        locateSection(position);
        return mCursorSection >= 0 && mCursorOffset == 0 ? 1 : 0;
    }

    /**
     * Shows or hides the header row that lies under the pinned header.
     */
    protected void setSectionHeaderVisible(View headerView, int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        if (position >= getItemCount()) {
            return super.isEnabled(position);
        }
        locateSection(position);
        return mCursorSection >= 0 && mCursorOffset != 0;
    }

    @Override
    public final int getPositionForSection(int section) {
        Object[] sections = getSections();
        if (sections == null || section < 0 || section >= sections.length) {
            return -1;
        }
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getItemCount(i) + 1;
        }
        return position;
    }

    @Override
    public final int getSectionForPosition(int position) {
        locateSection(position);
        return mCursorSection;
    }

    private void locateSection(int position) {
        if (position == mCursorPosition) {
            return;
        }
        Object[] sections = getSections();
        int length = sections == null ? 0 : sections.length;
        int index = position;
        for (int i = 0; i < length; i++) {
            if (index == 0) {
                setCursor(position, i, 0);
                return;
            }
            index--;
            int size = getItemCount(i);
            if (index < size) {
                setCursor(position, i, index + 1);
                return;
            }
            index -= size;
        }
        setCursor(position, -1, -1);
    }

    private void setCursor(int position, int section, int offset) {
        mCursorPosition = position;
        mCursorSection = section;
        mCursorOffset = offset;
    }

    @Override
    public void notifyDataSetChanged() {
        setCursor(-1, -1, -1);
        super.notifyDataSetChanged();
    }
}
