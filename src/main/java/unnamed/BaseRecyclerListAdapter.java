/*
 * Keeps a de-duplicated list of items behind a paging RecyclerView adapter, with a block of header
 * views in front and a load-more footer after. Subclasses fetch pages through fetchData, which
 * loadData calls inside the task started by runInBackground. loadData merges each page on the
 * activity's thread and decides from the page size and status whether more pages remain.
 * refreshData replaces the whole list on the activity's thread and notifies the activity. Header
 * positions map to view types 1000 and up, footer types 1 and 2 are left unbound, and every other
 * position is shifted by the header count before reaching the subclass's create and bind methods.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Subclasses decide equality with isSameItem and filtering with isExtraItem, which together
 * control what enters dataList; getDataViewType and getSpanSizeAt shape the rows.
 */
public abstract class BaseRecyclerListAdapter<Data>
        extends
            BaseRecyclerAdapter
        implements
            SpanSizeProvider{
    protected MarketBaseActivity            activity;
    /**
     * Built in the constructor and only filled by copying, never replaced; applyData compares by
     * reference so that passing this same list back does not clear its own source.
     */
    protected List<Data>                        dataList;
    private RelativeLayout                    progressLayout;
    protected TextView                  loadMoreText;
    protected RelativeLayout             loadMoreLayout;
    /**
     * Set by the footer error path in loadData and cleared by retryLoad; canLoadMore reads it, and
     * volatile makes a write on one thread visible on another.
     */
    private volatile boolean            loadingDisabled = false;
    private volatile boolean            hasMoreData;
    // header view types are numbered from 1000
    private Map<Integer, View>          headerViews     = new HashMap<Integer, View>();

    /**
     * A first page shorter than getPageSize marks the list complete: with page size 20, 12 items
     * set hasMore false and 20 items keep it true. The check uses the passed list's size, so items
     * dropped as duplicates or extras still count.
     */
    public BaseRecyclerListAdapter(MarketBaseActivity activity, List<? extends Data> dataList){
        super(activity);
        this.activity = activity;

        this.dataList = new ArrayList<Data>();

        if (dataList != null) {

            addDataList(dataList);

            if (dataList.size() < getPageSize()) {
                hasMoreData = false;
                setHasMore(false);
            }
            else {
                hasMoreData = true;
                setHasMore(true);
            }

        }

        // Builds the footer eagerly with no parent so that loadMoreText, progressLayout and
        // loadMoreLayout are set before retryLoad or the loadData error path touch them.
        createLoadMoreViewHolder(null, 1);
    }

    protected MarketBaseActivity getActivity(){
        return activity;
    }

    protected List<Data> getDataList(){
        return dataList;
    }

    public void disableLoading(){
        loadingDisabled = true;
    }

    public void enableLoading(){
        loadingDisabled = false;
    }

    /**
     * Linear scan against every stored item, so adding a page of m items to n stored costs about
     * n·m comparisons; with the default isSameItem nothing matches and every item is appended.
     */
    private boolean addIfAbsent(Data o){
        boolean present = false;
        boolean ret = false;
        for (int i = 0; i < dataList.size(); i++) {
            Data item = dataList.get(i);
            if (isSameItem(o, item)) {
                present = true;
                break;
            }
        }
        if (!present) {
            ret = dataList.add(o);
        }
        return ret;
    }

    /**
     * Iterates a copy, so adding to dataList cannot disturb the loop even when the argument is
     * dataList itself. Returns only the count actually appended: 10 items with 2 extras and 3
     * duplicates give 5.
     */
    protected int addDataList(List<? extends Data> dataList){
        int incCount = 0;
        if (dataList == null)
            return 0;
        List<Data> tmpDataList = new ArrayList<Data>(dataList);
        Iterator<Data> itor = tmpDataList.iterator();
        Data data;
        boolean added;
        while (itor.hasNext()) {
            data = itor.next();
            if (isExtraItem(data)) {
                continue;
            }

            added = addIfAbsent(data);

            if (added) {
                incCount++;
            }
        }

        return incCount;
    }

    /**
     * Compares the activity's thread id with the caller's: on that thread applyData runs at once,
     * otherwise it is queued there with post2, so the rebuild and the adapter notification happen
     * on the activity's thread.
     */
    public final void refreshData(final List<? extends Data> dataList){
        if (activity.getThreadId() == android.os.Process.myTid()) {
            applyData(dataList);
        }
        else
            activity.post2(new Runnable() {
                public void run(){
                    applyData(dataList);
                }
            });
    }

    private void applyData(List<? extends Data> dataList){
        if (this.dataList != dataList) {
            this.dataList.clear();
            addDataList(dataList);
        }

        // Completeness is judged on the incoming list's size, not on how many items were kept; a
        // null list counts as 0 and so ends paging.
        int count = (dataList != null ? dataList.size() : 0);
        if (count < getPageSize()) {
            hasMoreData = false;
            setHasMore(false);
        }
        else {
            hasMoreData = true;
            setHasMore(true);
        }

        getActivity().notifyAdapterChanged(this);
    }

    /**
     * Position is a data index without headers; out-of-range values return null instead of
     * throwing.
     */
    public Data getItem(int position){
        if (position < 0 || position >= dataList.size()) {
            return null;
        }

        return dataList.get(position);
    }

    /**
     * Footer retry: hides the progress layout, shows the loading view again and clears
     * loadingDisabled so canLoadMore allows the next request.
     */
    protected void retryLoad(){
        progressLayout.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        enableLoading();
    }

    @Override
    public int getCount(){
        return headerViews.size() + dataList.size();
    }

    @Override
    protected final int getHeaderAwareType(int position){
        // With two headers, positions 0 and 1 become types 1000 and 1001, and position 2 asks
        // getDataViewType for data index 0.
        if (headerViews.size() > 0 && position < headerViews.size()) {
            return position + 1000;
        }
        return getDataViewType(position - getHeaderCount());
    }

    protected abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position, int viewType);

    @Override
    protected final RecyclerView.ViewHolder createHeaderOrDataHolder(ViewGroup parent, int viewType){
        // Only types inside the current header range count as headers; the stored view is wrapped
        // in an anonymous holder with no binding logic.
        if (viewType >= 1000
                && viewType < 1000 + headerViews.size()) {
            View headerView = headerViews.get(viewType);
            // A key inside the range with no view behind it fails here instead of creating a
            // holder around a null view.
            if (headerView == null)
                throw new RuntimeException("HeaderView 为空了，请检查headerView的添加");
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        else {
            return createDataViewHolder(parent, viewType);
        }
    }

    @Override
    protected final void bindHeaderOrData(RecyclerView.ViewHolder holder, int position, int viewType){
        // view types 1 and 2 belong to the load-more footer
        if ((viewType >= 1000 && viewType < 1000 + headerViews.size())
                ||
                viewType == 1 ||
                viewType == 2) {

        }else{
            // Header and footer holders need no binding; data positions are shifted back by the
            // header count, so with two headers position 5 binds data index 3.
            bindDataViewHolder(holder, position - getHeaderCount(), viewType);
        }
    }

    @Override
    public boolean hasMore(){
        return hasMoreData;
    }

    @Override
    protected boolean canLoadMore(int pageNum, int pageSize){
        // Page number and size are ignored; loadingDisabled is the only gate here.
        return !loadingDisabled;
    }

    protected abstract int fetchData(List<Data> dataList, int start, int pageSize);

    @Override
    protected int loadData(int start, int pageSize){
        Logger.debug("Req " + start + " + " + pageSize);
        List<Data> list = new Vector<Data>(pageSize);
        int status = fetchData(list, start, pageSize);
        int listSize = list.size();
        int incCount = 0;
        if (listSize > 0) {
            incCount = addDataListOnUiThread(list);
        }

        Logger.debug("Rsp " + listSize + ", Cnt " + dataList.size());
        if (listSize < pageSize && hasNextPage(status))
            hasMoreData = false;
        else {
            hasMoreData = true;
            if (!hasNextPage(status)) {
                getActivity().post2(new Runnable() {
                    public void run(){
                        setHasMore(hasMoreData);
                        progressLayout.setVisibility(View.VISIBLE);
                        loadMoreLayout.setVisibility(View.GONE);
                        disableLoading();
                    }
                });
            }
        }

        return incCount;
    }

    /**
     * Overridable; by default a status that ProtocolRequest.isServerError accepts means no next
     * page.
     */
    protected boolean hasNextPage(int status){
        return !ProtocolRequest.isServerError(status);
    }

    /**
     * Adds the page on the activity's thread and waits for the added count.
     */
    private int addDataListOnUiThread(final List<Data> list){
        if (activity.getThreadId() == android.os.Process.myTid()) {
            return addDataList(list);
        }
        // A one-slot array carries the count out of the runnable, and the latch blocks the calling
        // thread until the posted add has run.
        final int[] result = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        activity.post2(new Runnable() {
            public void run(){
                try {
                    result[0] = addDataList(list);
                }
                finally {
                    // Counted down in finally so that an exception from addDataList cannot leave
                    // the caller waiting forever.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns whatever result holds, which
            // is 0 if the add has not run yet.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * Stores the footer's views in fields, so the most recent call decides which views retryLoad,
     * bindLoadMore and the loadData error path act on.
     */
    private StringHolder buildLoadMoreHolder(ViewGroup parent){
        View view = getActivity().inflateView(
                R.layout.my_recyclerview_load_more_item, parent, false);
        loadMoreText = (TextView) view.findViewById(R.id.taotao);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressbar);
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                retryLoad();
            }
        });

        // A themed loading icon is added at runtime, centred and placed right of the footer text
        // view; the parent of the loading view gets its height from a dimension resource.
        MarketImageView loadingIconView = new MarketImageView(getActivity());
        loadingIconView.setImageDrawable(getActivity().getThemeDrawable(
                R.drawable.update_loading));
        loadMoreLayout = (RelativeLayout) view
                .findViewById(R.id.loading_view);
        View marketMoreLayout = (View) loadMoreLayout
                .getParent();
        RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) marketMoreLayout
                .getLayoutParams();
        parentLayoutParams.height = getActivity().getDimenPixelSize(
                R.dimen.common_list_layout_height_48);
        TextView loadMoreText = (TextView) view
                .findViewById(R.id.tv_load_more_text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, loadMoreText.getId());
        loadMoreLayout.addView(loadingIconView, params);
        return new StringHolder(view, activity);
    }

    @Override
    public final RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent, int viewType){
        return buildLoadMoreHolder(parent);
    }

    @Override
    protected final void bindLoadMore(RecyclerView.ViewHolder holder, int position,
            int viewType){
        // Type 1 re-attaches the retry click to the text view held in the field; other footer
        // types bind nothing.
        if (viewType == 1) {
            loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    retryLoad();
                }
            });
        }

    }

    @Override
    protected void runInBackground(final Runnable runnable,
            final Runnable finishRun){

        // Runs the loader at background thread priority through TaskExecutor and hands finishRun
        // to postResult; shouldSkip returns false for any arguments.
        final BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void runBackground(){
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
                return null;
            }

            @Override
            protected void progressUpdate(Void... voids){
            }

            @Override
            protected void postResult(Void v){
                finishRun.run();
            }

            @Override
            protected boolean shouldSkip(Object... params){
                return false;
            }
        };

        TaskExecutor.getInstance().execute(task);
    }

    public void addHeader(View view){
        insertHeader(view, -1);
    }

    public void addHeaderAtTop(View view){
        insertHeader(view, 0);
    }

    /**
     * Null and views already present (by equals) are ignored. Index -1 or past the end appends at
     * key 1000 plus size; otherwise keys are rebuilt, e.g. inserting at 1 into keys 1000 and 1001
     * keeps the old 1000, puts the new view at 1001 and moves the old 1001 to 1002.
     */
    public void insertHeader(View view, int index){
        if (view != null) {
            if (!headerViews.containsValue(view)) {

                if (index <= -1 || index >= headerViews.size()) {
                    headerViews.put(
                            headerViews.size() + 1000,
                            view);
                }
                else {
                    Map<Integer, View> oldViews = new HashMap<Integer, View>(
                            headerViews);
                    headerViews.clear();

                    for (int i = 0; i < index; i++) {
                        headerViews.put(i + 1000,
                                oldViews.get(i + 1000));
                    }

                    headerViews.put(index + 1000, view);

                    for (int i = index; i < oldViews.size(); i++) {
                        headerViews.put(i + 1000 + 1,
                                oldViews.get(i + 1000));
                    }
                }
            }
        }
    }

    /**
     * Finds the key holding this exact instance, removes it and shifts each later key down by one,
     * so removing 1001 from 1000 to 1002 moves 1002 to 1001 and keys stay contiguous from 1000. An
     * unknown view returns with no change.
     */
    public void removeHeader(View view){
        Map<Integer, View> oldViews = new HashMap<Integer, View>(headerViews);
        int index = -1;
        Set<Integer> temp = oldViews.keySet();
        for (Integer i : temp) {
            if (oldViews.get(i) == view) {
                index = i;
            }
        }

        if (index == -1)
            return;

        headerViews.remove(index);
        for (int i = index + 1; i < oldViews.size() + 1000; i++) {
            headerViews.remove(i);
            headerViews.put(i - 1, oldViews.get(i));
        }
    }

    @Override
    protected int getHeaderCount(){
        return headerViews.size();
    }

    /**
     * Every data row defaults to type 3; overrides must stay clear of 1, 2 and 1000 upward, which
     * are read as footer and header types.
     */
    public int getDataViewType(int position){
        return 3;
    }

    /**
     * Returns a span size, not a view type: footer types 1 and 2 take the default span, and every
     * other row calls getSpanSizeAt with its header-shifted position, so with two headers the
     * header at position 0 passes -2.
     */
    @Override
    public final int getItemViewType2(int position){
        int type = getItemViewType(position);
        if (type == 1
                || type == 2) {

            return getDefaultSpanSize();
        }

        return getSpanSizeAt(position - getHeaderCount(), type);
    }

    @Override
    public int getDefaultSpanSize(){
        return 1;
    }

    public int getSpanSizeAt(int postition, int type){
        return 1;
    }

    /**
     * The default treats no two items as equal, so addIfAbsent keeps duplicates unless a subclass
     * overrides this.
     */
    public boolean isSameItem(Data dataLhs, Data dataRhs){
        return false;
    }

    /**
     * Returning true drops the item in addDataList before any duplicate check.
     */
    protected boolean isExtraItem(Data data){
        return false;
    }
}
