package com.priravan.market.ui.widget.recycler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter of the recycler lists that grow page by page: after the data it shows a "more"
 * row while more can be loaded, and it loads the next page in the background when that row is
 * bound.
 */
public abstract class AsyncLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the "more" row. Data rows must use other types (and not 2).
     */
    protected static final int VIEW_TYPE_MORE = 1;

    protected Context mContext;
    private volatile boolean mMoreEnabled = true;
    private volatile boolean mLoading = false;

    public AsyncLoadingAdapter(Context context) {
        mContext = context;
    }

    /**
     * Number of rows before the "more" row (headers included).
     */
    public abstract int getCount();

    public abstract boolean hasMore();

    /**
     * Loads a page in the background.
     *
     * @return the number of items loaded
     */
    protected abstract int onLoadMore(int offset, int increment);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType);

    public abstract RecyclerView.ViewHolder createMoreViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindMoreViewHolder(RecyclerView.ViewHolder holder, int position, int viewType);

    /**
     * View type of the row at position.
     */
    protected int getContentItemViewType(int position) {
        return 0;
    }

    /**
     * Number of header rows at the top.
     */
    protected int getHeaderCount() {
        return 0;
    }

    public int getIncrement() {
        return 20;
    }

    /**
     * Polled before a page loads; while it returns false the load waits (100 ms a try, at most
     * 300 tries).
     */
    protected boolean readyForLoadMore(int offset, int increment) {
        return true;
    }

    /**
     * Whether the "more" row is shown while hasMore() is true.
     */
    public void setMoreEnabled(boolean enabled) {
        mMoreEnabled = enabled;
    }

    private boolean showsMoreRow() {
        return mMoreEnabled && hasMore();
    }

    @Override
    public int getItemCount() {
        return getCount() + (showsMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getCount()) {
            return getContentItemViewType(position);
        }
        return VIEW_TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MORE) {
            return createMoreViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_MORE) {
            bindMoreViewHolder(holder, position, viewType);
            loadMore();
        } else {
            bindItemViewHolder(holder, position, viewType);
        }
    }

    private synchronized void loadMore() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        final int offset = getCount() - getHeaderCount();
        loadAndShow(new Runnable() {
            @Override
            public void run() {
                int increment = getIncrement();
                for (int i = 0; !readyForLoadMore(offset, increment) && i < 300; ++i) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                onLoadMore(offset, increment);
            }
        }, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                mLoading = false;
            }
        });
    }

    /**
     * Runs task at background priority, then uiTask on the UI thread.
     */
    protected void loadAndShow(final Runnable task, final Runnable uiTask) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                uiTask.run();
            }
        }.execute();
    }
}
