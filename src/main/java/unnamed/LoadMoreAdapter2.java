/*
 * Base adapter that appends pages of data as the user scrolls. getView asks for the next page when
 * a row near the end is bound, and loadMore runs the subclass's loadPage on an AsyncTask. The UI
 * thread then refreshes the list and clears the loading flag. getCount adds a footer row, or a
 * full grid row of footers, and an optional invisible bottom overlay row after the data, and
 * getItemViewType tells these rows apart. The volatile flags are shared between the UI thread and
 * the background task.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class LoadMoreAdapter2 extends BaseAdapter {
    
    /**
     * -1 means the height has not been measured yet. hasBottomOverlay reads it once from the
     * pinned header list or grid and caches it.
     */
    private int overlayHeight = -1;
    
    protected Context context;
    protected AbsListView listView;
    
    private volatile boolean loading;
    private volatile int maxCount;
    protected volatile boolean loadMoreEnabled, loadMoreTriggered;
    private volatile boolean showFooter;
    
    public LoadMoreAdapter2(Context context) {
        this.context = context;
        this.loading = false;
        this.showFooter = true;
        this.maxCount = Integer.MAX_VALUE - 1;
    }
    
    public Context getContext2() {
        return context;
    }
    
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }
    
    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    protected int getMaxCount() {
        return maxCount;
    }

    /**
     * The method is synchronized around the loading check, so two binds cannot start two loads.
     * dataCount is captured on the calling thread and used as the page offset.
     */
    private synchronized void loadMore() {
        if (!loading) {
            loading = true;
            final int dataCount = getDataCount();
            runInBackground(new Runnable() {
                
                @Override
                public void run() {
                    // wait until the adapter is ready for the next page, giving up after 300 tries
                    int pageSize = Math.min(getPageSize(), getMaxCount() - getDataCount());
                    for (int i = 0; !tintedDrawable(dataCount, pageSize); ++i) {
                        if (i >= 300) break;
                        Logger.debug("Block load more until ready!");
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }
                    }
                    pageSize = Math.min(getPageSize(), getMaxCount() - getDataCount());
                    loadPage(dataCount, pageSize);
                }
            }, new Runnable() {
                
                @Override
                public void run() {
                    // This runs on the UI thread after the load, so the list is refreshed before
                    // the next load is allowed.
                    notifyDataSetChanged();
                    loading = false;
                }
            });
        }
    }
    
    protected void runInBackground(Runnable backgroundTask, final Runnable onComplete) {
        new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                backgroundTask.run();
                // Called on the background thread after each page load. It reads the list view's
                // child positions there and posts the refresh back to the list.
                notifyLoadMoreIfNeeded();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onComplete.run();
            }
            
        }.execute();
    }

    protected void notifyLoadMoreIfNeeded() {
        // Sets loadMoreTriggered at most once, and only when the first child's top is negative. An
        // empty list gives y 0 and does nothing.
        if (loadMoreEnabled && !loadMoreTriggered && !needsRefresh()) {
            // trigger once the first child has scrolled above the top of the list
            int y = 0;
            if (listView != null && listView.getChildCount() > 0) {
                y = listView.getChildAt(0).getTop();
            }
            if (y < 0) {
                loadMoreTriggered = true;
                listView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                
            }
        }
    }

    /**
     * <p>How many items are in the data set represented by this Adapter.<p>
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        // A footer is added while more data is expected below the maximum, or after a scroll
        // trigger once no refresh is needed. In a grid the footer takes a whole row, so 10 items
        // in a 3-column grid with an overlay count 10 + 3 + 1 = 14.
        int numBottomOverlays = hasBottomOverlay() ? 1 : 0;
        int dataCount = getDataCount();
        if (showFooter && needsRefresh() && dataCount < getMaxCount()) {
            if (listView != null && listView instanceof PinnedHeaderGridView) {
                return dataCount + ((PinnedHeaderGridView) listView).getNumColumns() + numBottomOverlays;
            }
            return dataCount + 1 + numBottomOverlays;
        }
        else if (loadMoreEnabled && loadMoreTriggered && !needsRefresh()) {
            if (listView != null && listView instanceof PinnedHeaderGridView) {
                return dataCount + ((PinnedHeaderGridView) listView).getNumColumns() + numBottomOverlays;
            }
            return dataCount + 1 + numBottomOverlays;
        }
        return dataCount + numBottomOverlays;
    }
    
    protected boolean hasBottomOverlay() {
        if (overlayHeight == -1 && listView != null) {
            if (listView instanceof PinnedHeaderListView) {
                overlayHeight = ((PinnedHeaderListView) listView).getBottomOverlayHeight();
                if (overlayHeight > 0) {
                    ((PinnedHeaderListView) listView).setFooterDividersEnabled(false);
                }
            } else if (listView instanceof PinnedHeaderGridView) {
                overlayHeight = ((PinnedHeaderGridView) listView).getBottomOverlayHeight();
            }
        }
        return getDataCount() > 0 && overlayHeight > 0;
    }
    
    protected int getBottomOverlayCount() {
        return hasBottomOverlay() ? 1 : 0;
    }
    
    /**
     * Readiness check polled by loadMore before loading. The base answers true, so the page loads
     * at once.
     */
    protected boolean tintedDrawable(int offset, int pageSize) {
        return true;
    }
    
    public int getPageSize() {
        return 20;
    }
    
    protected abstract int loadPage(int offset, int pageSize);
    public abstract int getDataCount();
    protected abstract View getDataView(int position, View convertView, ViewGroup parent);
    public abstract View getFooterView(int position, View convertView, ViewGroup parent);
    
    public abstract boolean needsRefresh();
    
    public int isReady() {
        return 1;
    }
    
    public View getSpecialView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * How many item view types this Adapter uses.
     */
    @Override
    public final int getViewTypeCount() {
        // There are three fixed types (0 overlay, 1 footer, 2 special) plus isReady, so the base
        // reports 4 and data rows use type 3.
        return 3 + isReady();
    }

    
    public int getPrefetchOffset() {
        return 5;
    }

    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public final int getItemViewType(int position) {
        if (hasBottomOverlay() && position == getCount() - 1) {
            return 0;
        }
        else if (position < getDataCount()) {
            return getDataViewType(position);
        }
        if (needsRefresh() && showFooter) {
            return 1; 
        }
        return 2;
    }

    public int getDataViewType(int position) {
        return 3;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == 0) {
            // A recycled view is reused for the overlay only when it carries an Integer tag, as
            // the invisible spacer built here at the cached overlay height does.
            if (convertView == null || !(convertView.getTag() instanceof Integer)) {
                convertView = new View(getContext2());
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, overlayHeight));
                convertView.setVisibility(View.INVISIBLE);
                convertView.setTag(Integer.MAX_VALUE);
            }
            return convertView;
        }
        else if (getItemViewType(position) == 1) {
            view = getFooterView(position, convertView, parent);
        }
        else if (getItemViewType(position) == 2) {
            view = getSpecialView(position, convertView, parent);
        } 
        else {
            view = getDataView(position, convertView, parent);
        }
        int dataCount = getDataCount();
        // Prefetch starts when binding within the last six data rows, given prefetch offset 5. For
        // example, with 20 items loaded it starts at position 14 or later, as long as more data is
        // expected.
        if (position >= dataCount - 1 - getPrefetchOffset() && dataCount < getMaxCount() && needsRefresh() && showFooter) {
            loadMore();
        }
        // A null view from a subclass is logged with a stack trace and replaced by an empty View.
        if (view == null) {
        	Logger.error("Found NULL view at " + position + "!", new Exception());
        	return new View(getContext2());
        }
        return view;
    }

}
