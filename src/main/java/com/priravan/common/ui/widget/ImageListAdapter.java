package com.priravan.common.ui.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the lists that grow page by page and show images. It adds a "more" row (or an
 * "end" row) past the data, loads the next page in the background when the user nears the end,
 * and keeps the holders on screen so their images are loaded when the list rests and cancelled
 * when a row is recycled.
 */
public abstract class ImageListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        AbsListView.RecyclerListener, AdapterView.OnItemSelectedListener {

    /**
     * Told once the list has been scrolled past its first screen.
     */
    public interface OnScrollOneScreenListener {
        /**
         * @return true to be told again on a later scroll
         */
        boolean onScrollOneScreen();
    }

    /**
     * Whether a list still reports the scroll past its first screen. Shared by all lists.
     */
    public static boolean mNeedMonitorScrollOneScreen = true;

    private static final int VIEW_TYPE_BOTTOM_OVERLAY = 0;
    private static final int VIEW_TYPE_MORE = 1;
    private static final int VIEW_TYPE_END = 2;
    private static final int VIEW_TYPE_COUNT_FIXED = 3;

    protected Context mContext;
    protected AbsListView mAbsListView;

    /**
     * Whether the end row may be shown once there is nothing more to load.
     */
    protected volatile boolean mToEndEnabled = false;
    /**
     * Set once the user has scrolled away from the top, which lets the end row show.
     */
    protected volatile boolean mCanScrollUp = false;

    private volatile boolean mLoading = false;
    /**
     * Whether the "more" row may be shown while hasMore() is true.
     */
    private volatile boolean mMoreEnabled = true;
    /**
     * -1 until read from the list.
     */
    private int mBottomOverlayHeight = -1;

    private final List<ImageItem> mDisplayedItems = new ArrayList<ImageItem>(8);
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mScrolling = false;
    private boolean mHasGifView = false;
    private IScrollFlingAndIdleListener mScrollFlingAndIdleListener;
    private int mSelectedPosition = -1;
    private MarqueeItem mSelectedMarquee;
    private ImageItem mSingleBannerHolder;
    private ImageItem mMultiLabelHolder;

    public ImageListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public AbsListView getListView() {
        return mAbsListView;
    }

    public void setListView(AbsListView listView) {
        mAbsListView = listView;
        if (mAbsListView != null) {
            mAbsListView.setRecyclerListener(this);
            mAbsListView.setOnScrollListener(this);
            mAbsListView.setOnItemSelectedListener(this);
        }
    }

    public void setMoreEnabled(boolean enabled) {
        mMoreEnabled = enabled;
    }

    public void setToEndEnabled(boolean enabled) {
        mToEndEnabled = enabled;
    }

    /** The screens' names for setMoreEnabled. */
    public void setLoadMoreEnabled(boolean enabled) {
        setMoreEnabled(enabled);
    }

    public void setFooterEnabled(boolean enabled) {
        setMoreEnabled(enabled);
    }

    public void setPagingEnabled(boolean enabled) {
        setMoreEnabled(enabled);
    }

    public void setLoadMore(boolean enabled) {
        setMoreEnabled(enabled);
    }

    public void setLoadEnabled(boolean enabled) {
        setMoreEnabled(enabled);
    }

    /** The screens' names for setToEndEnabled. */
    public void setHeaderEnabled(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setLoadMoreVisible(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setActive(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setRefreshPending(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setShowFooter(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setShowHeader(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setAutoLoadEnabled(boolean enabled) {
        setToEndEnabled(enabled);
    }

    public void setOnScrollFlingAndIdleListener(IScrollFlingAndIdleListener l) {
        mScrollFlingAndIdleListener = l;
    }

    /**
     * Rows with animated icons pause them while the list scrolls.
     */
    public void setHasGifView(boolean hasGifView) {
        mHasGifView = hasGifView;
    }

    /**
     * @return true while the list scrolls, when animated icons are paused
     */
    public boolean getGifState() {
        return mScrolling;
    }

    /**
     * A banner holder outside the rows (in the list header) whose images follow the list.
     */
    public void setSingleBannerHolder(ImageItem holder) {
        mSingleBannerHolder = holder;
    }

    public void setMultiLabelHolder(ImageItem holder) {
        mMultiLabelHolder = holder;
    }

    /**
     * The holders of the rows on screen. The list is live, not a copy.
     */
    public List<ImageItem> getDisplayedItems() {
        return mDisplayedItems;
    }

    // ---------------------------------------------------------------- paging

    /**
     * Number of data rows.
     */
    public abstract int getItemCount();

    /**
     * Whether more data can be loaded.
     */
    public abstract boolean hasMore();

    /**
     * Loads a page in the background.
     *
     * @return the number of rows loaded
     */
    protected abstract int onLoadMore(int start, int size);

    /**
     * The row shown past the data while more can be loaded.
     */
    public abstract View getMoreView(int position, View convertView, ViewGroup parent);

    /**
     * The holder of a data row, reusing the recycled holder when it fits.
     */
    protected abstract ImageItem getHolder(int position, ImageItem recycledHolder);

    /**
     * The row shown past the data when nothing more can be loaded; none by default.
     */
    public View getEndView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public int getIncrement() {
        return 20;
    }

    protected int getItemLimit() {
        return Integer.MAX_VALUE - 1;
    }

    /**
     * Polled before a page loads; while it returns false the load waits (100 ms a try, at most
     * 300 tries).
     */
    protected boolean readyForLoadMore(int start, int size) {
        return true;
    }

    /**
     * How many data view types there are.
     */
    protected int getItemViewTypeCount() {
        return 1;
    }

    /**
     * The view type of a data row, after the fixed types: from 3 to 2 + getItemViewTypeCount().
     */
    protected int getContentItemViewType(int position) {
        return VIEW_TYPE_COUNT_FIXED;
    }

    /**
     * How many rows before the end the next page is requested.
     */
    protected int getPreloadCount() {
        return 5;
    }

    private synchronized void loadMore() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The start is taken now, so the page asked for follows the rows seen at trigger time.
        final int start = getItemCount();
        loadAndShow(new Runnable() {
            @Override
            public void run() {
                int size = Math.min(getIncrement(), getItemLimit() - getItemCount());
                for (int i = 0; !readyForLoadMore(start, size) && i < 300; ++i) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                size = Math.min(getIncrement(), getItemLimit() - getItemCount());
                onLoadMore(start, size);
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
     * Runs loadRunnable at background priority, then refreshUIRunnable on the UI thread.
     */
    protected void loadAndShow(final Runnable loadRunnable, final Runnable refreshUIRunnable) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                loadRunnable.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                refreshUIRunnable.run();
            }
        }.execute();
    }

    private boolean showsMoreRow() {
        return mMoreEnabled && hasMore();
    }

    private boolean showsEndRow() {
        return mToEndEnabled && mCanScrollUp && !hasMore();
    }

    /**
     * One extra row per grid column (one in a list), so the more or end row fills a row.
     */
    private int getExtraRowCount() {
        if (mAbsListView instanceof GridView) {
            return Math.max(1, ((GridView) mAbsListView).getNumColumns());
        }
        return 1;
    }

    protected boolean hasBottomOverlay() {
        if (mBottomOverlayHeight == -1 && mAbsListView != null) {
            if (mAbsListView instanceof SectionListView) {
                mBottomOverlayHeight = ((SectionListView) mAbsListView).getBottomOverlayHeight();
                if (mBottomOverlayHeight > 0) {
                    ((SectionListView) mAbsListView).setFooterDividersEnabled(false);
                }
            } else if (mAbsListView instanceof SectionGridView) {
                mBottomOverlayHeight = ((SectionGridView) mAbsListView).getBottomOverlayHeight();
            }
        }
        return getItemCount() > 0 && mBottomOverlayHeight > 0;
    }

    protected int getBottomOverlayCount() {
        return hasBottomOverlay() ? 1 : 0;
    }

    @Override
    public int getCount() {
        int count = getItemCount();
        if ((showsMoreRow() && count < getItemLimit()) || showsEndRow()) {
            count += getExtraRowCount();
        }
        return count + getBottomOverlayCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT_FIXED + getItemViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasBottomOverlay() && position == getCount() - 1) {
            return VIEW_TYPE_BOTTOM_OVERLAY;
        } else if (position < getItemCount()) {
            return getContentItemViewType(position);
        } else if (showsMoreRow()) {
            return VIEW_TYPE_MORE;
        }
        return VIEW_TYPE_END;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view;
        if (type == VIEW_TYPE_BOTTOM_OVERLAY) {
            // The spacer is tagged with an Integer so no other kind of row is reused as it.
            if (convertView == null || !(convertView.getTag() instanceof Integer)) {
                convertView = new View(mContext);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mBottomOverlayHeight));
                convertView.setVisibility(View.INVISIBLE);
                convertView.setTag(Integer.MAX_VALUE);
            }
            return convertView;
        } else if (type == VIEW_TYPE_MORE) {
            view = getMoreView(position, convertView, parent);
        } else if (type == VIEW_TYPE_END) {
            view = getEndView(position, convertView, parent);
        } else {
            view = getItemView(position, convertView, parent);
        }
        int count = getItemCount();
        if (position >= count - 1 - getPreloadCount() && count < getItemLimit() && showsMoreRow()) {
            loadMore();
        }
        if (view == null) {
            return new View(mContext);
        }
        return view;
    }

    /**
     * The view of a data row: the holder from getHolder, tagged on its root view.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ImageItem recycled = null;
        if (convertView != null && convertView.getTag() instanceof ImageItem) {
            recycled = (ImageItem) convertView.getTag();
        }
        ImageItem item = getHolder(position, recycled);
        if (item == null) {
            return new View(mContext);
        }
        View view = item.getRootView();
        view.setTag(item);
        if (!mDisplayedItems.contains(item)) {
            mDisplayedItems.add(item);
        }
        if (shouldRefreshImage()) {
            item.loadImages();
        }
        if (item instanceof MarqueeItem) {
            MarqueeItem marquee = (MarqueeItem) item;
            if (mSelectedPosition == position) {
                setMarquee(mSelectedMarquee, false);
                setMarquee(marquee, true);
                mSelectedMarquee = marquee;
            } else {
                setMarquee(marquee, false);
            }
        }
        return view;
    }

    // ---------------------------------------------------------------- images

    /**
     * Images are loaded except during a fling.
     */
    public boolean shouldRefreshImage() {
        return mScrollState != SCROLL_STATE_FLING;
    }

    public void cancelLoadImage(ImageItem item) {
        if (item != null) {
            item.cancelLoadImages();
        }
    }

    /**
     * Loads the images of a holder that a subclass built in its own getItemView.
     */
    protected void loadImage(ImageItem item) {
        if (!mDisplayedItems.contains(item)) {
            mDisplayedItems.add(item);
        }
        if (shouldRefreshImage()) {
            item.loadImages();
        }
    }

    /**
     * Loads the images of every holder on screen, and of the header banners.
     */
    public void loadImages() {
        List<ImageItem> items = new ArrayList<ImageItem>(mDisplayedItems);
        if (mSingleBannerHolder != null && !items.contains(mSingleBannerHolder)) {
            items.add(mSingleBannerHolder);
        }
        if (mMultiLabelHolder != null && !items.contains(mMultiLabelHolder)) {
            items.add(mMultiLabelHolder);
        }
        for (ImageItem item : items) {
            item.loadImages();
        }
    }

    /**
     * Called when the list starts or stops scrolling while it shows animated icons, so their
     * paused state follows getGifState().
     */
    public void refreshGifState() {
        loadImages();
    }

    /**
     * Whether the rows are refreshed when a fling ends.
     */
    public boolean isNeedRefreshScrollStateChanged() {
        return true;
    }

    public void setMarquee(MarqueeItem item, boolean isStart) {
        if (item == null) {
            return;
        }
        TextView[] textViews = item.getMarqueeTextViews();
        if (textViews == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView == null) {
                continue;
            }
            if (isStart) {
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setMarqueeRepeatLimit(3);
            } else {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view != null && view.getTag() instanceof ImageItem) {
            ImageItem item = (ImageItem) view.getTag();
            cancelLoadImage(item);
            mDisplayedItems.remove(item);
        }
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int prevState = mScrollState;
        mScrollState = scrollState;
        boolean refreshed = false;
        if (scrollState == SCROLL_STATE_IDLE) {
            if (mScrollFlingAndIdleListener != null) {
                mScrollFlingAndIdleListener.onScrollIdle();
            }
            mScrolling = false;
            if (mHasGifView) {
                refreshGifState();
                refreshed = true;
            }
        } else {
            if (mScrollFlingAndIdleListener != null) {
                mScrollFlingAndIdleListener.onScrollFling();
            }
            if (!mScrolling) {
                mScrolling = true;
                if (mHasGifView) {
                    refreshGifState();
                    refreshed = true;
                }
            }
        }
        // Once a fling ends the rows shown meanwhile get their images.
        if (isNeedRefreshScrollStateChanged() && prevState == SCROLL_STATE_FLING
                && scrollState != SCROLL_STATE_FLING && !refreshed) {
            loadImages();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mCanScrollUp && view != null && (firstVisibleItem > 0
                || (view.getChildCount() > 0 && view.getChildAt(0).getTop() < 0))) {
            mCanScrollUp = true;
            if (mToEndEnabled && !hasMore()) {
                notifyDataSetChanged();
            }
        }
        if (mNeedMonitorScrollOneScreen && view != null && firstVisibleItem > visibleItemCount) {
            OnScrollOneScreenListener listener = findScrollOneScreenListener(view);
            if (listener != null) {
                mNeedMonitorScrollOneScreen = listener.onScrollOneScreen();
            }
        }
    }

    /**
     * The nearest parent of the list that wants to know about the scroll past the first screen.
     */
    private static OnScrollOneScreenListener findScrollOneScreenListener(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof OnScrollOneScreenListener) {
                return (OnScrollOneScreenListener) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setMarquee(mSelectedMarquee, false);
        if (view != null && view.getTag() instanceof MarqueeItem) {
            mSelectedMarquee = (MarqueeItem) view.getTag();
            setMarquee(mSelectedMarquee, true);
            if (mAbsListView instanceof ListView) {
                mSelectedPosition = position - ((ListView) mAbsListView).getHeaderViewsCount();
            } else {
                mSelectedPosition = position;
            }
        } else {
            mSelectedMarquee = null;
            mSelectedPosition = -1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        setMarquee(mSelectedMarquee, false);
        mSelectedMarquee = null;
        mSelectedPosition = -1;
    }
}
