/*
 * Keeps a filtered, de-duplicated list of items plus a separate banner list, and loads further
 * pages on demand behind a "load more" footer. setData and setBannerData do their work at once
 * when called on the service's UI thread and otherwise post it to the service handler. onLoadMore
 * runs off that thread: it calls the subclass's getMoreData, posts the list update to the handler,
 * waits for it, then posts the paging-state update. mLoadedCount counts raw received items and is
 * the start offset of the next request; mHasMore compares a response size against the page size. A
 * server error blocks further loading and shows the footer's refresh button until the user taps
 * it.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.db.TableDeleteBanner;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class GameAssistantBaseListAdapter<Data> extends ImageListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Created on the first non-empty appendBannerData, so it is null until then; it is
     * copy-on-write, so the loops in refreshBannerPosition and changePosition iterate over a
     * snapshot.
     */
    protected CopyOnWriteArrayList<BannerInfo> mBannerList;
    protected List<Data> mItems;
    protected RecentGameService mService;
    /**
     * Counts items as received, including ones later filtered or dropped as duplicates, so the
     * next request starts after everything the source has already returned.
     */
    protected int mLoadedCount;

    /**
     * Volatile because it is written by runnables posted to the handler and by the setters, and
     * read through hasMore.
     */
    private volatile boolean mHasMore;
    protected Context mContext;

    private View mMoreView;
    private View mEndView;
    private Button mBtnRefresh;
    private RelativeLayout mLayoutRefresh;
    private RelativeLayout mSpinnerBg;
    /**
     * While true, readyForLoadMore refuses to load; set after a server error and cleared by
     * clickRefresh.
     */
    private volatile boolean mBlockLoadMore = false;

    /**
     * The loaded count is the raw list size, not the appended count, so a page of 20 with 3
     * filtered items still advances the offset by 20.
     */
    public GameAssistantBaseListAdapter(Context context, List<? extends Data> data, ListView listView, RecentGameService service) {
        super(context);
        mContext = context;
        mService = service;
        mItems = new ArrayList<Data>();
        mHasMore = true; // 默认有更多内容
        if (data != null) {
            appendData(data);
            mLoadedCount = data.size();
            // A first page shorter than the increment means there is nothing more; e.g. increment
            // 20 and 12 items gives mHasMore false.
            if (mLoadedCount < getIncrement()) {
                mHasMore = false;
            } else {
                mHasMore = true;
            }
        }
        if (listView != null) {
            setListView(listView);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

        }

        // Builds the footer eagerly so mLayoutRefresh and mSpinnerBg exist before any posted
        // onLoadMore runnable or clickRefresh touches them.
        getMoreView(0, null, null);
    }

    protected List<Data> getData() {
        return mItems;
    }

    protected DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(mContext);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance(mContext);
    }

    protected SettingsManager getSettingsManager() {
        return SettingsManager.getInstance(mContext);
    }

    public TableDeleteBanner getDeletedBannerTalbe() {
        return TableDeleteBanner.getInstance(mContext);
    }

    protected void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * {@inheritDoc}
     */
    public void setListView(AbsListView listView) {
        super.setListView(listView);

        boolean isMarketList = listView instanceof MarketListView;

    }

    public void blockLoadMore() {
        mBlockLoadMore = true;
    }

    public void unblockLoadMore() {
        mBlockLoadMore = false;
    }

    /**
     * The default treats nothing as a duplicate, so every unfiltered item is appended; subclasses
     * override it to drop repeats.
     */
    public boolean isItemDuplicate(Data data1, Data data2) {
        return false;
    }

    /**
     * Linear scan of the current list for each candidate, so appending m items to n costs about
     * n·m comparisons.
     */
    private boolean addUniqueItem(Data data) {
        boolean duplicate = false;
        for (int i = 0; i < mItems.size(); i++) {
            Data dup = mItems.get(i);
            if (isItemDuplicate(data, dup)) {
                duplicate = true;
                break;
            }
        }

        return (duplicate) ? false : mItems.add(data);
    }

    /**
     * New banners are merged in, any that AppManager records as deleted are removed, and the rest
     * are repositioned.
     */
    protected void appendBannerData(List<BannerInfo> bannerInfos) {
        if (bannerInfos == null || bannerInfos.size() <= 0) {
            return;
        }
        if (mBannerList == null) {
            mBannerList = new CopyOnWriteArrayList<BannerInfo>();
        }
        mBannerList.addAll(bannerInfos);
        getAppManager().removeAllDeletedBannerByList(mBannerList);

        if (mBannerList.size() <= 0) {
            return;
        }
        refreshBannerPosition(mBannerList);
    }

    /**
     * Banners whose position is at or past the item count, or that are already marked bottom, are
     * moved to the end. startIndex advances for every banner, including ones left in place. With
     * 10 items and banners at 3, 15 and 20: the first stays at 3, the second becomes 11, the third
     * 12, and the last two are marked bottom.
     */
    protected void refreshBannerPosition(List<BannerInfo> bannerList) {
        if (bannerList == null) {
            return;
        }

        int len = (mItems == null ? 0 : mItems.size());
        int startIndex = len;
        for (BannerInfo banner : bannerList) {
            if (banner.getPosition() >= mItems.size() || banner.isShowInBottom()) {
                banner.setPosition(startIndex);
                banner.setShowInBottom(true);
            }
            startIndex++;
        }

    }

    /**
     * Only displayed holders that are BaseHolder instances refresh their GIF state. An
     * IndexOutOfBoundsException during the pass is logged instead of propagating.
     */
    @Override
    public void refreshGifState() {
        try {
            List<ImageItem> showingIconImageLoadItems = getDisplayedItems();
            for (int i = 0; i < showingIconImageLoadItems.size(); i++) {
                ImageItem item = showingIconImageLoadItems.get(i);
                if (item instanceof BaseHolder) {
                    BaseHolder baseHolder = (BaseHolder) item;
                    baseHolder.refreshGifState();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Append data to adpater. duplicate item will not appended.
     * 
     * @param data the data to append
     */
    protected int appendData(List<? extends Data> data) {
        // Works on a copy of the input, so the loop does not run over the caller's list. Returns
        // how many items were really added; e.g. 5 inputs with 1 filtered and 1 duplicate return
        // 3.
        if (data == null) {
            return 0;
        }

        int appended = 0;
        List<?> dataListCopy = new ArrayList<Data>(data);
        for (Object object : dataListCopy) {
            if (filterItem((Data) object)) {
                continue;
            }
            if (addUniqueItem((Data) object)) {
                appended++;
            }
        }

        return appended;
    }

    /**
     * Hook for subclasses; returning true skips the item before the duplicate check.
     */
    protected boolean filterItem(Data data) {
        return false;
    }

    /**
     * Compares the current thread id with the service's UI thread id, so the list update and
     * onSetData run on that thread.
     */
    public final void setData(final List<? extends Data> data) {
        if (mService.getUIThreadId() == Process.myTid()) {
            setDataInner(data);
        } else {
            mService.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setDataInner(data);
                }
            });
        }
    }

    protected void setDataInner(List<? extends Data> data) {
        handleSetDataInner(data);
        onSetData();
    }

    private void handleSetDataInner(List<? extends Data> data) {
        // Identity check: if the caller passes the adapter's own list, clearing it would empty the
        // source too, so only the paging state is recomputed.
        if (mItems != data) {
            mItems.clear();
            appendData(data);
        }

        handleLoadMore(data);
    }

    /**
     * Recomputes paging from a full replacement; with increment 20, 20 items keep mHasMore true,
     * 19 set it false, and null counts as 0.
     */
    protected void handleLoadMore(List<? extends Data> data) {
        if (data != null) {
            mLoadedCount = data.size();
        } else {
            mLoadedCount = 0;
        }
        if (mLoadedCount < getIncrement()) {
            mHasMore = false;
        } else {
            mHasMore = true;
        }
    }

    public final void setBannerData(final List<BannerInfo> bannerInfos) {
        if (mService.getUIThreadId() == Process.myTid()) {
            setBannerDataInner(bannerInfos);
        } else {
            mService.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setBannerDataInner(bannerInfos);
                }
            });
        }
    }

    private void setBannerDataInner(List<BannerInfo> bannerInfos) {
        handleSetBannerDataInner(bannerInfos);
        onSetData();
    }

    private void handleSetBannerDataInner(List<BannerInfo> bannerInfos) {
        // A null list or the same list object leaves banners untouched; otherwise the old banners
        // are cleared and replaced.
        if (bannerInfos != null && mBannerList != bannerInfos) {
            if (mBannerList != null) {
                mBannerList.clear();
            }
            appendBannerData(bannerInfos);

        }
        // In this mode hasMore follows whether any banners arrived. Within setDataInner(data,
        // banners) this runs after handleLoadMore and overrides its result.
        if (onlyInTryFresh()) {
            if (bannerInfos != null && bannerInfos.size() > 0) {
                mHasMore = true;
            } else {
                mHasMore = false;
            }
        }
    }

    /**
     * The cache hook runs before the replacement, on the same thread and in the same runnable.
     */
    public final void setData(final List<? extends Data> data, final List<BannerInfo> banners) {
        if (mService.getUIThreadId() == Process.myTid()) {
            modifyDataAfterCacheRefresh(data);
            setDataInner(data, banners);
        } else {
            mService.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    modifyDataAfterCacheRefresh(data);
                    setDataInner(data, banners);
                }
            });
        }
    }

    protected void modifyDataAfterCacheRefresh(List<? extends Data> data) {
    }

    /**
     * Items are replaced before banners, so refreshBannerPosition measures against the new item
     * count.
     */
    private void setDataInner(List<? extends Data> data, List<BannerInfo> banners) {

        handleSetDataInner(data);
        handleSetBannerDataInner(banners);
        onSetData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // Returns null for positions outside the list; getItemView then hands back convertView
        // unchanged instead of building a row.
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public boolean isNeedRefreshScrollStateChanged() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;// true表示项可以点击
    }

    /*
     * (non-Javadoc)
     * @see com.priravan.common.ui.widget.ImageListAdapter#getItemView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item == null) {
            return convertView;
        }
        return super.getItemView(position, convertView, parent);
    }

    @Override
    public void setMarquee(MarqueeItem marquee, boolean refresh) {
        IconItemHolder holder = null;
        if (marquee != null && marquee.getHolder() != null
                && marquee.getHolder() instanceof IconItemHolder) {
            holder = (IconItemHolder) marquee.getHolder();
        }

        // Layout requests are suppressed only around the marquee update. Holders that are not
        // IconItemHolder still get the marquee.
        if (holder != null) {
            holder.blockLayoutRequest();
        }
        super.setMarquee(marquee, refresh);
        if (holder != null) {
            holder.unblockLayoutRequest();
        }
    }

    /**
     * Ignores the visible range; loading is gated only by the block flag.
     */
    @Override
    protected boolean readyForLoadMore(int firstVisibleItem, int visibleItemCount) {
        return !mBlockLoadMore;
    }

    /**
     * Server-given banner positions are shifted past the head banners already held, counted as
     * those of type 10 or 11. Two such banners turn position 5 into 7. With none, positions are
     * left as they are.
     */
    protected void changePosition(List<BannerInfo> mDeleteBannerTmp) {
        if (mDeleteBannerTmp == null || mDeleteBannerTmp.size() == 0) {
            return;
        }
        int headSize = 0;
        if (mBannerList != null && mBannerList.size() > 0) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo.getType() == 11 || bannerInfo.getType() == 10) {
                    headSize++;
                }
            }
        }
        if (headSize <= 0) {
            return;
        }
        for (BannerInfo bannerInfo : mDeleteBannerTmp) {
            bannerInfo.setPosition(bannerInfo.getPosition() + headSize);
        }
    }

    /**
     * Runs on the background loader thread. The item, banner and count updates, and the hasMore
     * and footer updates, are posted to the handler.
     */
    @Override
    protected int onLoadMore(int start, int size) {
        LogUtils.d("Req onLoadMore before mLoadedCount：" + mLoadedCount + " startPosition" + start + " requestSize:" + size);

        // Filled by getMoreData on this background thread and read later in the handler runnable.
        final List<Data> data = new Vector<Data>(size);
        final List<BannerInfo> banners = new Vector<BannerInfo>();
        final int responseSize;

        // 获取数据
        final int statusCode = getMoreData(data, banners, getLoadedCount(), size);
        // 改变提请求回来数据的BannerdInfo Position
        changePosition(banners);
        // 更新数据
        int addedCount = 0;
        // Uses the raw response size, so filtering and de-duplication do not change the loaded
        // offset or the hasMore test.
        responseSize = getResponseSize(data, banners);
        // One-element array so the posted runnable can hand back the appended count.
        final int[] appended = new int[1];
        // The background thread waits until the handler has applied the page, so addedCount
        // reflects real appends. If interrupted, it restores the interrupt flag and goes on,
        // possibly with a count of 0.
        final CountDownLatch applied = new CountDownLatch(1);
        mService.getHandler().post(new Runnable() {
            public void run() {
                // An empty response skips the update and notify but still releases the latch, or
                // the wait would never end.
                if (responseSize > 0) {
                    mLoadedCount += responseSize;
                    appended[0] = appendData(data);
                    appendBannerData(banners);
                    notifyDataSetChanged();
                }
                applied.countDown();
            }
        });
        try {
            applied.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        addedCount = appended[0];

        LogUtils.d("Rsp onLoadMore after mLoadedCount " + mLoadedCount + " addedCount:" + addedCount + " responseSize:" + responseSize);
        final int requestSize = size;
        // Posted after the data update, so the handler applies paging state after the new items.
        mService.getHandler().post(new Runnable() {
            public void run() {
                mHasMore = isHasMore(responseSize, requestSize);
                // On a server error loading is blocked and hasMore kept true, so the footer stays,
                // with the refresh button shown and the spinner hidden.
                if (!isMoreLoaded(statusCode)) {
                    blockLoadMore();
                    mHasMore = true;
                    mLayoutRefresh.setVisibility(View.VISIBLE);
                    mSpinnerBg.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Returns the number of items actually appended, which can be less than responseSize.
        return addedCount;
    }

    protected boolean onlyInTryFresh() {
        return false;
    }

    /**
     * A full page suggests more may follow; requesting 20 and getting 20 gives true, getting 15
     * gives false.
     */
    protected boolean isHasMore(int responseSize, int requstSize) {
        return responseSize >= requstSize;
    }

    /**
     * Fills data and banners and returns a protocol status code; the start passed in is
     * mLoadedCount, not onLoadMore's start.
     */
    protected abstract int getMoreData(List<Data> data, List<BannerInfo> banners, int start, int size);

    protected int getResponseSize(List<Data> data, List<BannerInfo> banners) {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    protected void setLoadedCount(int loadedCount) {
        mLoadedCount = loadedCount;
    }

    protected int getLoadedCount() {
        return mLoadedCount;
    }

    /**
     * Any status that JSONProtocol does not classify as a server error counts as loaded.
     */
    protected boolean isMoreLoaded(int statusCOde) {
        return !JSONProtocol.isServerError(statusCOde);
    }

    /**
     * Inflated once and cached; every later call returns the same view and ignores its arguments.
     * The spinner image is centred and placed right of the loading text.
     */
    @Override
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        if (mMoreView == null) {
            // 添加更多item
            View more = View.inflate(mContext, R.layout.list_load_more, null);
            mBtnRefresh = (Button) more.findViewById(R.id.btn_refresh);
            mLayoutRefresh = (RelativeLayout) more.findViewById(R.id.layout_refresh);
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRefresh();
                }
            });
            
            MarketImageView spinnerView = new MarketImageView((mContext));
            spinnerView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.splash_loading));
            mSpinnerBg = (RelativeLayout) more.findViewById(R.id.relative_spinner_bg);
            TextView txtLoading = (TextView) more.findViewById(R.id.txt_loading);
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            spinnerParams.addRule(RelativeLayout.RIGHT_OF, txtLoading.getId());
            mSpinnerBg.addView(spinnerView, spinnerParams);
            mMoreView = more;
        }

        return mMoreView;
    }

    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        if (mEndView == null) {
            mEndView = View.inflate(mContext, R.layout.list_to_end, null);
        }
        return mEndView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadAndShow(final Runnable loadRunnable, final Runnable refreshUIRunnable) {
        AsyncContentLoader.getInstance().addTask(new UIBackgroundTask<Void, Void, Void>() {
            @Override
            protected boolean match(Object... params) {
                return false;
            }

            @Override
            protected Void doInBackground() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // 设置后台优先级
                loadRunnable.run();

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
                refreshUIRunnable.run();
            }
        });
    }

    public boolean shouldRefreshImage() {
        return true;
    }

    @Override
    protected int getContentItemViewType(int position) {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        // Returns no holder; subclasses supply their own.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.priravan.common.ui.widget.ImageListAdapter#getItemViewTypeCount()
     */
    @Override
    protected int getItemViewTypeCount() {
        return 1;
    }

    public void refreshAll() {
        // do nothing
    }

    /**
     * Undoes the error state: refresh layout hidden, spinner shown, and loading unblocked so the
     * next readiness check passes.
     */
    protected void clickRefresh() {
        mLayoutRefresh.setVisibility(View.INVISIBLE);
        mSpinnerBg.setVisibility(View.VISIBLE);
        unblockLoadMore();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The null check covers a call before the footer is built; once the refresh layout is
        // visible, the button background is reset on each data change.
        if (mBtnRefresh != null)
            if (mLayoutRefresh.getVisibility() == View.VISIBLE) {
                mBtnRefresh.setBackgroundResource(R.drawable.ic_btn_download);
            }
    }

    protected void onSetData() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    protected int getHeaderCount() {
        // Assumes the attached list view is a ListView; the cast fails for other AbsListView
        // types.
        return ((ListView) getListView()).getHeaderViewsCount();
    }
}
