/*
 * Backs a paged grid list. Items are appended without duplicates, and loadPage pulls the next page
 * through the abstract fetchPage, advances totalCount and decides from the page size whether more
 * pages remain. On a server error code it pauses, keeps hasMore true and posts the error footer
 * into view; the footer's retry button hides it again, shows progress and resumes. setItems
 * replaces the whole list on the activity's thread and then notifies the activity. Footer and
 * special views put a full-width row at getCount() minus columns minus reserved cells with hidden
 * fillers after it, and bindIcon runs per-banner counting animations.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import com.priravan.market.control.DownloadManager;

public abstract class PagedListAdapter<Data> extends AdapterHost
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private MarketBaseActivity activity;
    private RelativeLayout errorLayout;
    private RelativeLayout progressLayout;

    /**
     * Holds one counting animation per banner id, so a view bound again to the same banner picks
     * up the existing task instead of starting another.
     */
    protected HashMap<String, CountdownTask> loaders;
    protected HashSet<String> seenKeys;
    protected List<Data> itemList;
    /**
     * Created on first use by addPendingItems.
     */
    protected CopyOnWriteArrayList<AppBaseInfo2> pending;

    private volatile boolean hasMore;
    private volatile boolean paused = false;
    private int totalCount;

    private CountdownTask loader = null;
    private View errorView;
    private Button retryButton;
    private View loadingFooter;

    public PagedListAdapter(MarketBaseActivity a, List<? extends Data> initial, GridView lv) {
        this(a, initial, lv, true);
    }

    public PagedListAdapter(MarketBaseActivity a, List<? extends Data> initial, GridView lv, boolean clickable) {
        super(a);

        this.activity = a;

        this.itemList = new ArrayList<Data>();
        this.loaders = new HashMap<String, CountdownTask>();
        this.seenKeys = new HashSet<String>();
        this.hasMore = true;

        // hasMore starts from the raw initial size against the page size: 15 items with a page
        // size of 20 means no more pages. totalCount counts every given item even if duplicates
        // were dropped.
        if (initial != null) {
            addItems(initial);
            this.totalCount = initial.size();
            if (totalCount < getPageSize())
                hasMore = false;
            else
                hasMore = true;
        }

        if (lv != null) {

            setListView(lv);

            if (clickable) {
                lv.setOnItemClickListener(this);
                lv.setOnItemLongClickListener(this);
            }

        }

        getFooterView(0, null, null);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        return false;
    }

    protected MarketBaseActivity getActivity() {
        return this.activity;
    }

    protected DownloadManager getCacheManager() {
        return DownloadManager.getInstance(this.activity);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance((Context) this.activity);
    }

    protected void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void setListView(AbsListView v) {
        super.setListView(v);
        if (v instanceof MarketListView) {
        }
    }

    public void bindIcon(CardItemView icon, TopAppBanner app) {
        if (app == null)
            return;

        // Everything below runs under the loaders lock, so lookup, creation and retargeting of a
        // banner's task are not interleaved across threads.
        synchronized (this.loaders) {
            icon.bindData(app);
            loader = this.loaders.get(app.getBannerId());
            if (loader == null) {
                // Counts from 0 up to the banner's number over 2000 ms and writes the value into
                // the bound view on each update.
                loader = CountdownTask.ofInt(new int[]{0, (int) app.getNum()});
                loader.setTarget(icon);
                loader.setDuration(2000L);
                loader.addUpdateListener(new ProgressTask.ProgressCallback() {

                    @Override
                    public void onUpdate(ProgressTask progress) {
                        if (progress instanceof CountdownTask) {

                            CountdownTask counter = (CountdownTask) progress;
                            CountdownTask currLoader = loaders.get(((TopAppBanner) counter.getTarget().getBoundData()).getBannerId());

                            // The view may have been bound to another banner since this task
                            // started. Only the task currently mapped to the view's banner id may
                            // write its text.
                            if (currLoader == progress) {

                                String value = progress.getAnimatedValue().toString();
                                int len = value.length();
                                // The padded width is the digit count of the final number, capped
                                // at 8. With a number of 1234 and a current value of 56, the text
                                // is 0056.
                                int digits = Math.min(String.valueOf(((TopAppBanner) currLoader.getTarget().getBoundData()).getNum()).length(),8);

                                String prefix = "";
                                if(digits > 8) {
                                    prefix = "99999999";
                                }else{
                                    // left-pad the current value with zeros
                                    StringBuilder preBuilder = new StringBuilder();
                                    for (int i = 0; i < digits - len; i++)
                                        preBuilder.append("0");
                                    prefix = preBuilder.append(value).toString();
                                }

                                // Once the animation completes, the exact number is written
                                // without padding.
                                if (progress.getAnimatedFraction() >= 1)
                                    currLoader.getTarget().setCountText("" + ((TopAppBanner) currLoader.getTarget().getBoundData()).getNum());
                                else
                                    currLoader.getTarget().setCountText("" + prefix);
                            }
                        }
                    }

                });

                this.loaders.put(app.getBannerId(), loader);
                loader.start();
            } else {
                // An existing task is pointed at the new view. If it has already finished, the
                // final number is written at once, since no more updates will come.
                loader.setTarget(icon);
                if (!loader.isRunning()) {
                    loader.getTarget().setCountText("" + app.getNum());
                }
            }
        }
    }

    public boolean containsKey(String key) {
        boolean result;
        // Empty keys are never stored or found, and both methods lock seenKeys for each access.
        if (StringUtils.isEmpty(key) || seenKeys == null)
            return false;
        synchronized (seenKeys) {
            result = seenKeys.contains(key);
        }
        return result;
    }

    public void addKey(String key) {
        if (StringUtils.isEmpty(key) || seenKeys == null)
            return;
        synchronized (seenKeys) {
            seenKeys.add(key);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void registerListener() {
        getActivity().notifyAdapterChanged(this);
    }

    /**
     * Linear scan using isSameItem. The default isSameItem never matches, so every item is
     * appended unless a subclass overrides it.
     */
    private boolean addUnique(Data item) {

        boolean found = false;
        for (int i = 0; i < itemList.size(); i++) {
            Object data = itemList.get(i);
            if (isSameItem(item, (Data) data)) {
                found = true;
                break;
            }
        }

        if (!found)
            return itemList.add(item);

        return false;
    }

    protected void addPendingItems(List<AppBaseInfo2> pending) {
        if (pending == null || pending.size() <= 0)
            return;

        if (this.pending == null)
            this.pending = new CopyOnWriteArrayList<AppBaseInfo2>();

        this.pending.addAll(pending);

        // States are refreshed for the whole pending list, including earlier batches.
        getAppManager().updateAppStates(this.pending);

        int total = itemList.size() + this.pending.size();
        int nextId = total - 1;

        if (this.pending.size() <= 0)
            return;

        // Walks back from the last pending app, replacing any id at or above total with ids
        // counting down from total-1. With 10 items and 3 pending, total is 13, so the first such
        // id met becomes 12 and the next 11; ids below 13 stay unchanged.
        for (int i = this.pending.size() - 1; i >= 0; i--) {
            AppBaseInfo2 app = this.pending.get(i);
            if (app == null)
                continue;
            if (app.getAppId() >= total) {
                app.setAppId(nextId);
                nextId = nextId - 1;
            }
        }
    }

    protected int addItems(List<? extends Data> items) {

        if (items == null)
            return 0;

        int count = 0;
        // Iterates a copy of the input, so changes to the source list do not disturb the loop.
        // Returns how many items were actually added after skips and duplicates.
        List<Data> l = new ArrayList<Data>(items);
        for (Data item : l) {
            if (shouldSkip(item))
                continue;
            if (addUnique(item))
                count++;
        }

        return count;
    }

    public final void setItems(final List<? extends Data> items) {

        // Runs at once on the activity's thread and otherwise posts the refresh there, so the list
        // is only replaced on that thread.
        if (activity.getThreadId() == Process.myTid()) {
            refresh(items);
        } else {
            activity.post2(new Runnable() {

                public void run() {
                    refresh(items);
                }

            });
        }

    }

    private void refresh(List<? extends Data> items) {
        replaceData(items);
        onDataChanged();
        getActivity().notifyAdapterChanged(PagedListAdapter.this);
    }

    private void replaceData(List<? extends Data> items) {

        loadMoreTriggered = false;

        // When the same list is passed back it is left alone, because clearing itemList first
        // would also empty the source and add nothing.
        if (itemList != items) {
            itemList.clear();
            addItems(items);
        }

        updateCount(items);
    }

    protected void onDataChanged() {

    }

    protected void updateCount(List<? extends Data> items) {
        if (items != null)
            totalCount = items.size();
        else
            totalCount = 0;

        // A full page means more may follow: 20 items with a page size of 20 keeps hasMore true,
        // while 19 clears it. A null list counts as 0.
        if (totalCount < getPageSize())
            hasMore = false;
        else
            hasMore = true;
    }

    @Override
    public void releaseItems() {
        try {
            // Only views implementing ReleasableView are released. An IndexOutOfBoundsException
            // during the walk is logged rather than thrown.
            List<ItemView> views = getItemViews();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (view instanceof ReleasableView) {
                    ((ReleasableView) view).release();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    /**
     * Fills items and pending for the next page, given the current totalCount and the requested
     * count. Returns a result code that isRegularItem checks.
     */
    public abstract int fetchPage(List<Data> items, List<AppBaseInfo2> pending,
                                  int totalCount, int pageSize);

    protected boolean shouldSkip(Data data) {
        return false;
    }

    public boolean isSameItem(Data newData, Data data) {
        return false;
    }

    @Override
    protected boolean tintedDrawable(int scrollState, int visibleCount) {
        // Reports false while paused; loadPage sets paused on a server error and onRetry clears
        // it.
        return !paused;
    }

    @Override
    protected int loadPage(int start, int count) {

        Logger.debug("Req " + totalCount + " + " + count);

        Vector<Data> items = new Vector<Data>(count);
        Vector<AppBaseInfo2> pending = new Vector<AppBaseInfo2>();

        int resultCode = fetchPage(items, pending, getTotalCount(), count);

        // totalCount advances by the number fetched, which countItems takes from items only. It
        // does not use the number added after de-duplication.
        int total = countItems(items, pending);

        int added = 0;

        if (total > 0) {
            totalCount += total;
            added = addItems(items);
            addPendingItems(pending);
        }

        Logger.debug("Rsp " + total + ", Cnt " + itemList.size());

        // A short page ends paging: asking for 20 and getting 12 sets hasMore false, while getting
        // 20 keeps it true.
        if (total < count)
            hasMore = false;
        else
            hasMore = true;

        // On a server error, paging is paused but hasMore is forced back to true so the footer row
        // stays for a retry. The swap from progress to error layout is posted to the activity's
        // thread.
        if (!isRegularItem(resultCode)) {
            pause();
            hasMore = true;
            getActivity().post2(new Runnable() {

                @Override
                public void run() {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return added;
        }

        return added;
    }

    protected int countItems(List<Data> items, List<AppBaseInfo2> pending) {

        if (items == null)
            return 0;

        return items.size();
    }

    protected int getTotalCount() {
        return totalCount;
    }

    protected boolean isRegularItem(int resultCode) {
        return !ProtocolRequest.isServerError(resultCode);
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= itemList.size())
            return null;
        return itemList.get(position);
    }

    @Override
    public int getDataCount() {
        return itemList.size();
    }

    @Override
    public boolean needsRefresh() {
        return hasMore;
    }

    @Override
    public View getDataView(int position, View convertView, ViewGroup parent) {

        // A missing item returns the given convertView untouched instead of binding.
        if (getItem(position) == null)
            return convertView;

        return super.getDataView(position, convertView, parent);
    }

    @Override
    public void bindView(ViewWrapper wrapper, boolean force) {
        BaseAppCardView card;
        // Only BaseAppCardView rows are bound, wrapped in beginBind and endBind. Any other wrapper
        // is skipped entirely.
        if (wrapper != null && wrapper.getItemView() instanceof BaseAppCardView) {
            card = (BaseAppCardView) wrapper.getItemView();
        } else {
            card = null;
        }
        if (card != null) {
            card.beginBind();
            super.bindView(wrapper, force);
            card.endBind();
        }
    }

    @Override
    public View getFooterView(int position, View convertView, ViewGroup parent) {

        // Columns are taken only from a PinnedHeaderGridView and are 0 otherwise.
        int columns = 0;
        if (listView != null && listView instanceof PinnedHeaderGridView) {
            columns = ((PinnedHeaderGridView) listView).getNumColumns();
        }

        int reserved = getTrailingCount();
        // With 25 cells, 3 columns and 0 reserved, position 22 gets the error view, and 23 and 24
        // get hidden fillers of the same height. With 0 columns the filler range is empty and only
        // the slot itself gets a view.
        if (position == getCount() - columns - reserved) {

            // The error view is inflated once and reused. Its layout uses the parent's measured
            // width, so parent must be non-null the first time.
            if (errorView == null) {
                errorView = getActivity().inflateView(R.layout.load_error_layout);

                errorLayout = (RelativeLayout) errorView.findViewById(R.id.error_layout);
                int px = getActivity().getDimenPixelSize(R.dimen.neg_space);
                int p = getActivity().dpToPx(7);
                errorLayout.setPadding(px, p, px, p);

                retryButton = (Button) errorView.findViewById(R.id.try_bt);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) retryButton.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                retryButton.setLayoutParams(params);

                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });

                MarketImageView image = new MarketImageView(getActivity());
                image.setImageDrawable(getActivity().getThemeDrawable(R.drawable.mk_loading_image));

                progressLayout = (RelativeLayout) errorView.findViewById(R.id.progress_layout);
                TextView loadingText = (TextView) errorView.findViewById(R.id.loadingText);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The loading image sits centered and to the right of the loading text inside the
                // progress layout. loadPage and onRetry switch that layout's visibility against
                // the error layout.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, loadingText.getId());
                progressLayout.addView(image, layoutParams);

                errorView.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(),
                        activity.getDimenPixelSize(R.dimen.list_load_view_height)));
            }

            convertView = errorView;

        } else if (position > getCount() - columns - reserved && position < getCount() - reserved) {
            convertView = new View(activity);
            convertView.setVisibility(View.GONE);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    activity.getDimenPixelSize(R.dimen.list_load_view_height)));

        } else {
            convertView = null;
        }

        return convertView;
    }

    @Override
    public View getSpecialView(int position, View convertView, ViewGroup parent) {
        int columns = 0;
        if (listView != null && listView instanceof PinnedHeaderGridView) {
            columns = ((PinnedHeaderGridView) listView).getNumColumns();
        }

        int reserved = getTrailingCount();
        if (position == getCount() - columns - reserved) {

            // Uses the same slot rules as getFooterView but shows a progress view, also inflated
            // once and reused.
            if (loadingFooter == null) {
                loadingFooter = activity.inflateView(R.layout.progress_view);
                loadingFooter.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(),
                        activity.getDimenPixelSize(R.dimen.list_load_view_height)));
            }

            convertView = loadingFooter;

        } else if (position > getCount() - columns - reserved && position < getCount() - reserved) {
            convertView = new View(activity);
            convertView.setVisibility(View.GONE);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    activity.getDimenPixelSize(R.dimen.list_load_view_height)));

        } else {
            convertView = null;
        }

        return convertView;
    }

    @Override
    protected void runInBackground(final Runnable work, final Runnable callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {

            @Override
            protected Void runWork() {
                // The work runs at background thread priority, and the callback runs through
                // onResult after it finishes.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                work.run();
                return null;
            }

            @Override
            protected boolean canRun(Object... params) {
                return false;
            }

            @Override
            protected void onResult(Void result) {
                callback.run();
            }

            @Override
            protected void onProgressEmpty(Void... progress) {
                // don't care about progress
            }
        });
    }

    protected void onRetry() {

        // errorLayout and progressLayout exist only after getFooterView has inflated the error
        // view, so this relies on that having happened.
        errorLayout.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        resume();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // retryButton and errorLayout are assigned together, so a non-null button means the layout
        // is present too.
        if (retryButton != null && errorLayout.getVisibility() == View.VISIBLE) {
            retryButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.mk_btn_progress));
        }
    }

    @Override
    public void unbindItem(ItemView view) {
        super.unbindItem(view);
        // Recycled items and scroll changes are forwarded to AutoPlayManager after the base
        // handling.
        AutoPlayManager.onItemRecycled(activity, this, view);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        AutoPlayManager.onScrollStateChanged(activity, this, scrollState);
    }

    @Override
    public int getDataViewType(int position) {
        return 3;
    }

    @Override
    public ItemView createItem(int index, ItemView convertView) {
        return null;
    }

    @Override
    public int isReady() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
