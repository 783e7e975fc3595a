/*
 * Lays out a flat list as sections: each section takes one header row followed by its
 * getSectionItemCount rows. locateSection turns a list position into a section and an offset,
 * where offset 0 is the header and offset k is child k-1. It caches the result in sectionCursor
 * for the last position looked up. getItem, createItem, getDataViewType, isEnabled and
 * getSectionForPosition all go through that cursor, and notifyDataSetChanged clears it. When
 * attached to a PinnedHeaderListView, the adapter registers itself as section indexer and header
 * listener and passes scroll updates on.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

public abstract class SectionedListAdapter3 extends AdapterHost implements
        PinnedHeaderListView.OnPinnedHeaderChangeListener, SectionIndexer {

    /**
     * Holds the last located position with its section and offset; -1 in all three means nothing
     * is located.
     */
    static class SectionCursor {
        private int position, section, offset;

        SectionCursor(int position, int section, int offset) {
            this.position = position;
            this.section = section;
            this.offset = offset;
        }

        void update(int position, int section, int offset) {
            this.position = position;
            this.section = section;
            this.offset = offset;
        }
    }
    
    private SectionCursor sectionCursor = new SectionCursor(-1, -1, -1);
    
    public SectionedListAdapter3(Context context) {
        super(context);
    }
    
    @Override
    public void setListView(AbsListView listView) {
        super.setListView(listView);
        // Only a PinnedHeaderListView gets the section indexer, listener and header view; other
        // list views just get the base setup.
        if (listView instanceof PinnedHeaderListView) {
            PinnedHeaderListView phlv = (PinnedHeaderListView) listView;
            phlv.setSectionIndexer(this);
            phlv.setOnPinnedHeaderChangeListener(this);
            phlv.setPinnedHeaderView(getPinnedHeaderView());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Scroll updates with no visible items are not forwarded.
        if(view instanceof PinnedHeaderListView && visibleItemCount > 0) {
            ((PinnedHeaderListView) view).onScrollUpdate(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    
    /**
     * Counts one header row per section plus its items: counts [2, 3] give (2+1)+(3+1) = 7. No
     * sections gives 0.
     */
    @Override
    public int getDataCount() {
        final Object[] sections = getSections();
        if (sections == null) return 0;
        
        int count = 0;
        for (int i = 0, length = sections.length; i < length; i++) {
            count += getSectionItemCount(i) + 1;
        }
        return count;
    }
    
    public abstract int getSectionItemCount(int section);
    
    public abstract Object getChildItem(int section, int position, int type);

    /**
     * Header rows return the section object. Child rows pass the list position, the section and
     * the child index (offset minus one). Positions outside every section return null.
     */
    @Override
    public Object getItem(int position) {
        locateSection(position);
        if (sectionCursor.section >= 0) {
            if (sectionCursor.offset == 0) {
                return getSections()[sectionCursor.section];
            } else {
                return getChildItem(position, sectionCursor.section, sectionCursor.offset - 1);
            }
        }
        return null;
    }
    
    protected int getViewTypeBase() {
        return 1;
    }
    
    @Override
    public final int isReady() {
        return getViewTypeBase() + 1;
    }
    
    protected int getChildViewType(int section, int position, int type) {
        return 3;
    }
    
    /**
     * Header rows get type 4, rows outside every section get type 1, and child rows get
     * getChildViewType, which defaults to 3.
     */
    @Override
    public final int getDataViewType(int position) {
        locateSection(position);
        if (sectionCursor.section >= 0) {
            if (sectionCursor.offset == 0) {
                return 4;
            } else {
                return getChildViewType(position, sectionCursor.section, sectionCursor.offset - 1);
            }
        }
        
        return 1;
    }

    @Override
    public abstract Object[] getSections();

    public abstract View getPinnedHeaderView();
    
    protected abstract PageRootView getSectionView(int section, int position, PageRootView reuse);
    protected abstract PageRootView getChildView(int section, int position, int type, PageRootView reuse);
    
    @Override
    public PageRootView createItem(int position, PageRootView reuse) {
        locateSection(position);
        if (sectionCursor.section >= 0) {
            if (sectionCursor.offset == 0) {
                return getSectionView(position, sectionCursor.section, reuse);
            } else {
                return getChildView(position, sectionCursor.section, sectionCursor.offset - 1, reuse);
            }
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
        
    }
    
    /**
     * Only child rows are enabled; headers and positions outside every section are not.
     */
    @Override
    public boolean isEnabled(int position) {
        locateSection(position);
        return sectionCursor.section >= 0 ? sectionCursor.offset != 0 : false;
    }
    
    /**
     * Sums the header and item rows of the sections before this one: with counts [2, 3], section 1
     * starts at 3. An out-of-range section returns -1.
     */
    @Override
    public final int getPositionForSection(int section) {
        int length = getSections().length;
        if (section < 0 || section >= length) {
            return -1;
        }

        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getSectionItemCount(i) + 1;
        }
        return position;
    }
    
    /**
     * Returns the offset from whatever position was located last, so the result depends on which
     * lookup ran before it.
     */
    public final int setButtonStyle(int section) {
        return sectionCursor.offset;
    }

    @Override
    public final int getSectionForPosition(int position) {
        locateSection(position);
        return sectionCursor.section;
    }
    
    /**
     * Walks the sections, using up one header row and then that section's items. With counts [2,
     * 3], position 2 lands on section 0 offset 2, position 3 on section 1's header, and position 7
     * on nothing, so the cursor becomes (-1, -1).
     */
    private void locateSection(int position) {
        // A repeat lookup of the same position reuses the cursor; notifyDataSetChanged clears it
        // so a changed data set is not read through a stale result.
        if (position == sectionCursor.position) return;
        
        final int length = getSections().length;
        int index = position;
        
        for (int i = 0; i < length; i++) {
            if (index == 0) {
                sectionCursor.update(position, i, 0);
                return;
            }
            index--;
            
            int size = getSectionItemCount(i);
            if (index < size) {
                sectionCursor.update(position, i, index + 1);
                return;
            }
            index -= size;
        }
        sectionCursor.update(position, -1, -1);
      }

    @Override
    public void notifyDataSetChanged() {
        sectionCursor.update(-1, -1, -1);
        super.notifyDataSetChanged();
    }
    
    /**
     * Does nothing here; subclasses override it to fill a header view for a section.
     */
    protected void onSectionHeaderBound(View headerView, int section) {
    }

    /**
     * The row's offset inside its section: 0 marks a section header row, -1 a position outside
     * every section.
     */
    public int getSectionHeaderType(int position) {
        locateSection(position);
        return sectionCursor.offset;
    }

    /**
     * Shows or hides the in-list header row that lies under the pinned header.
     */
    public void setSectionHeaderVisibility(View headerView, int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }
}
