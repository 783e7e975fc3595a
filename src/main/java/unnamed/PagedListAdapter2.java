/*
 * A base adapter that keeps a growing list of data items plus a separate list of banners whose
 * getAppId() values serve as list positions, and loads further pages in the background through the
 * abstract requestPage. loadPage runs a request from loadedCount, turns the response size into
 * hasMore via hasReachedEnd and isPageFull, appends items with filter and duplicate checks, and
 * merges banners before moving out-of-range ones behind the data. Whole-list replacements arrive
 * through replaceItems, replaceBanners or applyResponse and run on the activity's thread, posted
 * there with post2 when called from another thread. A footer built once switches between a loading
 * row and a retry row, and a failed page suspends loading until retry.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.widget.CustomValueAnimator;
import com.priravan.market.ui.widget.MarketImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;
import com.nineoldandroids.animation.ValueAnimator;

public abstract class PagedListAdapter2<Data>
        extends AdapterHost
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected MarketBaseActivity activity;
    /**
     * Number of entries received so far; loadPage passes it as the next request's start and
     * addLoadedCount grows it by each response size.
     */
    protected int loadedCount;
    protected volatile List<Data> items2;
    /**
     * Banners kept apart from items2; each banner's getAppId() is used as its list position, which
     * refreshBannerPositions and adjustBannerPositions rewrite.
     */
    protected CopyOnWriteArrayList<AppBaseInfo2> banners;
    /**
     * How many trailing banners refreshBannerPositions left unplaced because more pages were
     * expected; reset to 0 once hasMore turns false.
     */
    protected int bannerPosition;
    /**
     * Pending total taken from the last ProtocolRequest in applyResponse; when positive,
     * updateLoadedCount uses it in place of the list size.
     */
    protected AtomicInteger totalCount;
    protected Refreshable scrollListener;
    private boolean compactMode = false;
    private int pageIndex = 0;
    private View footerView = null;
    private View loadingView = null;
    private Button retryButton = null;
    private RelativeLayout errorLayout = null;
    private RelativeLayout loadingLayout = null;
    /**
     * True while further pages are expected; set from page fullness after each load and forced
     * back to true after a failed one so a retry can load again.
     */
    private volatile boolean hasMore;
    private boolean loadingComplete = false;
    private boolean autoLoadEnabled = false;
    private int offset = 0;
    /**
     * Set by suspend after a failed page and cleared by resume; tintedDrawable reports its inverse
     * to the host.
     */
    private volatile boolean suspended = false;
    private CustomValueAnimator currentTicker = null;
    private BaseItem<?> itemView;
    /**
     * First visible row seen by the previous onScroll, so a return to the top fires only once per
     * arrival.
     */
    int lastFirstVisible = 0;
    protected HashSet<String> requestedKeys;
    /**
     * One count-up animator per banner id, shared across rebinding so a row that comes back
     * resumes or shows its banner's count instead of restarting it.
     */
    protected HashMap<String, CustomValueAnimator> tickers;

    public PagedListAdapter2(MarketBaseActivity a, List<? extends Data> pData, ListView pListView, boolean initBinders) {
        super(a);
        this.activity = a;

        this.items2 = new ArrayList();
        this.hasMore = true;
        this.requestedKeys = new HashSet();
        this.tickers = new HashMap();

        if (pData != null) {
            this.loadedCount = pData.size();
            // If the initial list is shorter than getPageSize(), it is taken as the last page and paging
            // stops. A list of equal or greater size leaves paging on.
            if (this.loadedCount < getPageSize()) {
                this.hasMore = false;
            } else {
                this.hasMore = true;
            }
            appendData(pData);
        }

        if (pListView != null) {
            setListView(pListView);
            if (initBinders) {
                pListView.setOnItemClickListener(this);
                pListView.setOnItemLongClickListener(this);
            }
        }

        // Builds the footer now so errorLayout and loadingLayout exist before loadPage or
        // onRetryClick touch them.
        getFooterView(0, null, null);
    }

    public PagedListAdapter2(MarketBaseActivity a, List<? extends Data> pData, ListView pListView) {
        this(a, pData, pListView, true);
    }

    public PagedListAdapter2(MarketBaseActivity a, List<? extends Data> pData, List<AppBaseInfo2> pBanners, ListView pListView) {
        this(a, pData, pListView, true);
        if (pBanners != null) {
            // Banners are merged after the data, so repositioning compares their positions against
            // the items already loaded.
            addBanners(pBanners, pData == null ? 0 : pData.size(), true);
        }
    }

    public PagedListAdapter2(MarketBaseActivity activity, List<? extends Data> pData, List<AppBaseInfo2> pBanners, ListView pListView,
                             boolean isMini, int pageIndex, boolean loadingComplete, int offset) {

        this(activity, pData, pListView, true);

        setCompactMode(isMini);
        this.pageIndex = pageIndex;
        this.loadingComplete = loadingComplete;
        // offset starts at 0, so this sets it to the argument.
        this.offset += offset;
        if (pBanners != null) {
            addBanners(pBanners, pData == null ? 0 : pData.size(), true);
        }
    }

    protected MarketBaseActivity getActivity4() {
        return this.activity;
    }

    public List<Data> getItems() {
        return this.items2;
    }

    protected DownloadManager getDataManager() {
        return DownloadManager.getInstance(this.activity);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance((Context) this.activity);
    }

    public boolean isCompactMode() {
        return this.compactMode;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        LogUtils.info(this.pageIndex + "#### new #### " + pageIndex);
        this.pageIndex = pageIndex;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isLoadingComplete() {
        return this.loadingComplete;
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.loadingComplete = loadingComplete;
    }

    public void bindDownloadItem(BannerTopAppHolder itemView, TopAppBanner pData) {
        if (pData == null)
            return;

        // The lookup, creation and put all happen under the tickers lock, so two binds of the same
        // banner end up sharing one animator.
        synchronized (this.tickers) {
            itemView.setData(pData);
            this.currentTicker = this.tickers.get(pData.getId());

            if (this.currentTicker == null) {
                // Counts from 0 to the banner's getNum() over 2000 ms; the cast narrows that
                // number to int.
                this.currentTicker = CustomValueAnimator.ofInt(new int[]{0, (int) pData.getNum()});
                this.currentTicker.setHolder(itemView);
                this.currentTicker.setDuration(2000L);
                this.currentTicker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator task) {
                        if ((task instanceof CustomValueAnimator)) {
                            CustomValueAnimator countdown = (CustomValueAnimator) task;
                            // The animator looks up the one stored for the banner its holder
                            // currently shows; if the holder has been rebound to another banner,
                            // that id maps to a different animator and this one writes nothing.
                            CustomValueAnimator last = (CustomValueAnimator) PagedListAdapter2.this.tickers.get(((TopAppBanner) countdown.getHolder().getData()).getId());
                            if (last == task) {
                                String count = task.getAnimatedValue().toString();
                                int cl = count.length();
                                // Digit count of the final number, capped at 8 for the padding
                                // below.
                                int max = String.valueOf(((TopAppBanner) last.getHolder().getData()).getNum()).length();
                                String txt;
                                // pad the running count with leading zeros to the width of the final number
                                if (Math.min(max, 8) <= 8) {
                                    StringBuilder sb = new StringBuilder();
                                    // Zeros needed to reach that width: final 1234 with running
                                    // value 42 gives lp 2 and text 0042; a running value as long
                                    // as the width or longer gives lp of zero or less and no
                                    // zeros.
                                    int lp = Math.min(max, 8) - cl;
                                    for (int idx = 0; idx < lp; idx++) {
                                        sb.append("0");
                                    }
                                    txt = sb.append(count).toString();
                                } else {
                                    txt = "99999999";
                                }

                                // At the end the final number itself is written, without padding.
                                if (task.getAnimatedFraction() >= 1.0f) {
                                    last.getHolder().setPersonNum(((TopAppBanner) last.getHolder().getData()).getNum() + "");
                                } else {
                                    last.getHolder().setPersonNum(txt);
                                }
                            }
                        }
                    }
                });
                this.tickers.put(pData.getId(), this.currentTicker);
                this.currentTicker.start();
            } else {
                // An existing animator is moved to the new holder; a finished one writes the final
                // count at once, while a running one keeps updating the new holder.
                this.currentTicker.setHolder(itemView);
                if (!this.currentTicker.isRunning())
                    this.currentTicker.getHolder().setPersonNum(pData.getNum() + "");
            }
        }
    }

    public boolean isRequested(String key) {
        // Null or empty keys, or a null set, count as not requested; addRequested ignores such
        // keys too.
        if ((!StringUtils.isEmpty((CharSequence) key)) && (this.requestedKeys != null)) {
            boolean result = false;
            synchronized (this.requestedKeys) {
                result = this.requestedKeys.contains(key);
            }
            return result;
        }
        return false;
    }

    public void addRequested(String key) {
        if ((!StringUtils.isEmpty((CharSequence) key)) && (this.requestedKeys != null))
            synchronized (this.requestedKeys) {
                this.requestedKeys.add(key);
            }
    }

    protected void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void setListView(AbsListView view) {
        super.setListView(view);
    }

    public void suspend() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
    }

    public void registerWithActivity() {
        getActivity4().onActivityResumed(this);
    }

    protected boolean isFilteredOut(Data item) {
        return false;
    }

    public boolean isSameItem(Data item, Data other) {
        return false;
    }

    /**
     * Appends only when isSameItem matches no existing item; the base isSameItem returns false, so
     * without an override every item is added. An exception during the scan drops the item and
     * returns false.
     */
    protected boolean addItem(Data newItem) {
        boolean exist = false;
        try {
            for (int i = 0; i < this.items2.size(); i++) {
                Object o = this.items2.get(i);
                if (isSameItem(newItem, (Data) o)) {
                    exist = true;
                    break;
                }
            }
        } catch (Exception e) {
            return false;
        }
        if (!exist) {
            return this.items2.add(newItem);
        }
        return false;
    }

    protected void appendBanners(List<AppBaseInfo2> pBanners, int loadCount) {
        addBanners(pBanners, loadCount, false);
    }

    protected void addBanners(List<AppBaseInfo2> pBanners, int loadCount, boolean notify) {
        // A null or empty list leaves banners as they are. The first call copies the list; later
        // calls append only banners not already present by equals.
        if ((pBanners != null) && (pBanners.size() > 0)) {
            if (this.banners == null) {
                this.banners = new CopyOnWriteArrayList(pBanners);
            } else {
                for (AppBaseInfo2 bi : pBanners) {
                    if (!this.banners.contains(bi)) {
                        this.banners.add(bi);
                    }
                }
            }

            // syncBanners may change the list; addedCount is how much it grew, e.g. 5 banners
            // before and 7 after gives 2, passed on as baseCount.
            int lastPosition = this.banners.size();
            AppManager manager = getAppManager();
            manager.syncBanners(this.banners);

            int newPosition = this.banners.size();
            int addedCount = newPosition - lastPosition;
            if (this.banners.size() > 0) {
                // Called with notify false, so shouldSkipBanner gets the chance to stop
                // repositioning.
                refreshBannerPositions(this.banners, addedCount, false);
            }
        }
    }

    /**
     * Moves banners whose position lies past the end of the data to directly follow it; the banner
     * at index pos is out of range when its getAppId() exceeds items2.size() + pos. Example with
     * 10 items, no more pages and positions 3, 15, 30: 3 stays, 15 becomes 11 and the next becomes
     * 12. If more pages are expected, the loop stops at the first out-of-range banner and
     * bannerPosition records how many remain, 2 here.
     */
    protected void refreshBannerPositions(List<AppBaseInfo2> initBanners, int baseCount, boolean notify) {
        if (initBanners == null)
            return;

        this.bannerPosition = 0;
        int overPos = 0;

        for (int pos = 0; pos < initBanners.size(); pos++) {
            AppBaseInfo2 b = (AppBaseInfo2) initBanners.get(pos);
            LogUtils.info("====bi Pos:" + b.getAppId());

            // Once one banner has been moved, each later banner takes the next consecutive
            // position regardless of its own value.
            if (overPos > 0) {
                LogUtils.info("refreshBannerPosition bi " + b.getName() + ", overposition change from " + b.getAppId() + " to " + overPos);
                b.setAppId(overPos++);
            } else if ((b != null) && (b.getAppId() > this.items2.size() + pos)) {
                int newPostion;

                if ((!notify) && (shouldSkipBanner(initBanners, pos, baseCount))) {
                    return;
                }
                // Out-of-range banners stay put while more pages may still fill those positions.
                if (hasMore()) {
                    this.bannerPosition = (initBanners.size() - pos);
                    return;
                }
                newPostion = this.items2.size() + pos;
                LogUtils.info("refreshBannerPosition bi " + b.getName() + ", overposition change from " + b.getAppId() + " to " + newPostion);
                b.setAppId(newPostion++);
                overPos = newPostion;
            }

            LogUtils.info("---+++== bi Pos:" + b.getAppId());
        }
    }

    protected boolean shouldSkipBanner(List<AppBaseInfo2> pBanners, int pos, int baseCount) {
        return false;
    }

    /**
     * Whether a 204 answer with an empty page still repositions the banners; the header app list
     * answers true.
     */
    protected boolean isRepositionOnEmptyPage() {
        return false;
    }

    /**
     * A response counts as full with at least pageSize entries, e.g. 20 of 20 is full and 15 of 20
     * is not.
     */
    protected boolean isPageFull(int count, int pageSize) {
        return count >= pageSize;
    }

    @Override
    public void recycleItems() {
        try {
            // Resumes GIFs on each item view returned by refreshState; an
            // IndexOutOfBoundsException while reading that list is logged and ends the loop.
            List<PageRootView> itemViews = refreshState();
            for (int i = 0; i < itemViews.size(); i++) {
                PageRootView itemView = (PageRootView) itemViews.get(i);
                if ((itemView instanceof BaseItem))
                    ((BaseItem<?>) itemView).resumeGif();
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error(e);
        }
    }

    protected int appendData(List<? extends Data> pData) {
        if (pData == null) {
            return 0;
        }
        int addedCount = 0;
        // Walks a copy of pData; items rejected by isFilteredOut or by addItem are left out of the
        // returned count.
        List<Data> list2 = new ArrayList<Data>(pData);
        for (Data item : list2) {
            boolean filteredOut = isFilteredOut(item);
            if (filteredOut)
                continue;
            boolean added = addItem(item);
            if (added) {
                addedCount++;
            }
        }
        LogUtils.info("appendData addedCount " + addedCount + ", hasMore() " + hasMore());
        // When auto-loading ends with nothing to show and no more pages, a posted task rechecks on
        // the activity's thread, now also counting banners, and shows the no-content view only if
        // both lists are still empty.
        if ((isAutoLoadEnabled()) && (this.items2.size() == 0) && (!hasMore())) {
            this.activity.post2(new Runnable() {
                @Override
                public void run() {
                    if ((PagedListAdapter2.this.items2.size() + (PagedListAdapter2.this.banners == null ? 0 : PagedListAdapter2.this.banners.size()) == 0) && (!PagedListAdapter2.this.hasMore())) {
                        PagedListAdapter2.this.notifyDataFilteredOut();
                        return;
                    }
                }
            });
        }
        return addedCount;
    }

    protected void notifyDataFilteredOut() {
        LogUtils.info("onItemDataFilterOut  at listview " + this.listView);
        if (this.listView != null) {
            // Walks up from the list view to the nearest StatefulFrameLayout ancestor; with no
            // list view or no such ancestor nothing is shown.
            ViewParent parent = this.listView.getParent();
            while (parent != null) {
                if ((parent instanceof StatefulFrameLayout)) {
                    ((StatefulFrameLayout) parent).showNoContentView();
                    return;
                }
                parent = parent.getParent();
            }
        }
    }

    protected void onDataApplied() {
    }

    public boolean isAutoLoadEnabled() {
        return autoLoadEnabled;
    }

    public void setAutoLoadEnabled(boolean enabled) {
        autoLoadEnabled = enabled;
    }

    protected boolean isAutoRefreshEnabled() {
        return false;
    }

    public final void replaceItems(final List<? extends Data> items) {
        // The activity's thread id decides: on that thread the items apply at once, from any other
        // thread the work is posted via post2.
        if (this.activity.getThreadId() == Process.myTid())
            applyItems(items);
        else
            this.activity.post2(new Runnable() {
                public void run() {
                    PagedListAdapter2.this.applyItems(items);
                }
            });
    }

    protected void applyItems(List<? extends Data> items) {
        updateItems(items);
        onDataApplied();
        // After the update, onDataApplied lets subclasses react and onActivityResumed passes this
        // adapter to the activity.
        getActivity4().onActivityResumed(this);
    }

    private void updateItems(List<? extends Data> newItems) {
        this.loadMoreTriggered = false;
        // Clearing is skipped when newItems is items2 itself, since clearing first would empty the
        // source before appendData reads it.
        if (this.items2 != newItems) {
            this.items2.clear();
            onItemsSet(newItems);
            appendData(newItems);
        }
        updateLoadedCount(newItems);
    }

    public void onItemsSet(List<? extends Data> items) {
    }

    protected void updateLoadedCount(List<? extends Data> newItems) {
        // Without a positive pending total, loadedCount becomes the size of the new list, or 0 for
        // null.
        if ((this.totalCount == null) || (this.totalCount.get() <= 0)) {
            if (newItems != null)
                this.loadedCount = newItems.size();
            else
                this.loadedCount = 0;
        } else {
            this.loadedCount = this.totalCount.get();
        }
        // Passes 200 as the status argument. In the base class only the loaded count and getPageSize()
        // decide, so hasMore stays true while a full page's worth has been loaded.
        this.hasMore = hasReachedEnd(this.loadedCount, getPageSize(), 200);
        // With no more pages, no banners are waiting on later data.
        if (!this.hasMore)
            this.bannerPosition = 0;
    }

    public final void replaceBanners(final List<AppBaseInfo2> bannerInfos) {
        if (this.activity.getThreadId() == Process.myTid())
            applyBanners(bannerInfos, this.items2.size(), true);
        else
            this.activity.post2(new Runnable() {
                public void run() {
                    PagedListAdapter2.this.applyBanners(bannerInfos, PagedListAdapter2.this.items2.size(), true);
                }
            });
    }

    protected void applyBanners(List<AppBaseInfo2> bannerInfos, int loadCount, boolean notify) {
        updateBanners(bannerInfos, loadCount, notify);
        onDataApplied();
        getActivity4().onActivityResumed(this);
    }

    private void updateBanners(List<AppBaseInfo2> newBanners, int loadCount, boolean notify) {
        this.loadMoreTriggered = false;
        // A null list, or the same list instance, leaves banners untouched; otherwise the old
        // banners are cleared and the new ones merged with loadCount as the data size.
        if ((newBanners != null) && (this.banners != newBanners)) {
            if (this.banners != null) {
                this.banners.clear();
            }
            addBanners(newBanners, loadCount, notify);
        }

        // When a subclass enables auto refresh, hasMore follows the banners alone: true for a
        // non-empty new list, false for null or empty.
        if (isAutoRefreshEnabled())
            if ((newBanners != null) && (newBanners.size() > 0))
                this.hasMore = true;
            else
                this.hasMore = false;
    }

    public final void replaceItemsAndBanners(List<? extends Data> items, List<AppBaseInfo2> banners) {
        applyResponse(items, banners, null);
    }

    public final void applyResponse(final List<? extends Data> items, final List<AppBaseInfo2> banners, ProtocolRequest request) {
        if (request != null) {
            // The pending count is read on the calling thread before dispatch, so
            // updateLoadedCount sees it whichever thread applies the data.
            this.totalCount = request.getPendingCount();
        }
        if (this.activity.getThreadId() == Process.myTid()) {
            onItemsReplaced(items);
            updateItemsAndBanners(items, banners);
        } else {
            this.activity.post2(new Runnable() {
                public void run() {
                    PagedListAdapter2.this.onItemsReplaced(items);
                    PagedListAdapter2.this.updateItemsAndBanners(items, banners);
                }
            });
        }
    }

    protected void onItemsReplaced(List<? extends Data> items) {
    }

    protected void updateItemsAndBanners(List<? extends Data> items, List<AppBaseInfo2> banners) {
        updateItems(items);
        // Items are applied first so the banner merge sees the new data size.
        updateBanners(banners, items == null ? 0 : items.size(), true);
        onDataApplied();
        getActivity4().onActivityResumed(this);
    }

    @Override
    public Object getItem(int position) {
        // Positions outside items2 give null, which getDataView turns into returning convertView
        // unchanged.
        if ((position < 0) || (position >= this.items2.size())) {
            return null;
        }
        return this.items2.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getDataCount() {
        return this.items2.size();
    }

    @Override
    protected int loadPage(int startPosition, int pageSize) {
        LogUtils.debug("Req onLoadMore before mLoadedCount：" + getLoadedCountSnapshot() + " startPosition" + startPosition + " requestSize:" + pageSize);

        // calcRequestSize sets only the vector's initial capacity; the request itself still asks
        // for pageSize.
        Vector newItems = new Vector(calcRequestSize(pageSize));
        Vector newBanners = new Vector();
        int status = requestPage(newItems, newBanners, getLoadedCount(), pageSize);
        // Incoming banners are shifted before anything counts or stores them.
        adjustBannerPositions(newBanners);

        int responseSize = getResponseSize(newItems, newBanners);
        // With the base rules a page of 20 at pageSize 20 keeps hasMore true while 15 ends paging;
        // a failed request with an empty page also sets false here until the failure branch below
        // sets it back.
        this.hasMore = hasReachedEnd(responseSize, pageSize, status);

        int addedCount = 0;
        if (responseSize > 0) {
            this.loadedCount = addLoadedCount(this.loadedCount, responseSize);
            LogUtils.debug("onLoadMore  mLoadedCount " + this.loadedCount + ",responseSize " + responseSize);
            addedCount = appendData(newItems);
            appendBanners(newBanners, responseSize);
        } else {
            if ((isAutoLoadEnabled()) && (this.items2.size() + (this.banners == null ? 0 : this.banners.size()) == 0) && (!hasMore())) {
                this.activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        PagedListAdapter2.this.notifyDataFilteredOut();
                        return;
                    }
                });
            }
            // An empty page with status 204 repositions the stored banners, with -1 as baseCount,
            // only when isRepositionOnEmptyPage allows it.
            if ((status == 204) && (isRepositionOnEmptyPage())) {
                refreshBannerPositions(this.banners, -1, false);
            }
        }
        LogUtils.debug("Rsp onLoadMore after mLoadedCount " + getLoadedCountSnapshot() + " addedCount:" + addedCount + " responseSize:" + responseSize);

        // A status that ProtocolRequest.isServerError flags suspends loading; the posted task
        // shows the retry row and sets hasMore true so this page can be requested again after
        // onRetryClick.
        if (!isSuccessStatus(status)) {
            // stop auto loading and show the retry footer
            suspend();
            getActivity4().post2(new Runnable() {
                public void run() {
                    PagedListAdapter2.this.hasMore = true;
                    PagedListAdapter2.this.errorLayout.setVisibility(View.VISIBLE);
                    PagedListAdapter2.this.loadingLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
        return addedCount;
    }

    protected boolean hasReachedEnd(int responseSize, int pageSize, int status) {
        return isPageFull(responseSize, pageSize);
    }

    protected int getResponseSize(List<Data> newItems, List<AppBaseInfo2> newBanners) {
        // The base counts only items, 0 for null; subclasses may count banners as well.
        return newItems == null ? 0 : newItems.size();
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    @Override
    public boolean needsRefresh() {
        return hasMore();
    }

    protected void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
        LogUtils.debug("setLoadedCount " + loadedCount);
    }

    protected int getLoadedCount() {
        return this.loadedCount;
    }

    protected int getLoadedCountSnapshot() {
        return this.loadedCount;
    }

    public int calcRequestSize(int pageSize) {
        return pageSize;
    }

    public abstract int requestPage(List<Data> newItems, List<AppBaseInfo2> newBanners, int start, int pageSize);

    @Override
    public PageRootView createItem(int position, PageRootView convertView) {
        return null;
    }

    protected boolean isSuccessStatus(int status) {
        // Any status not flagged by ProtocolRequest.isServerError counts as success.
        return !ProtocolRequest.isServerError(status);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getFooterView(int position, View convertView, ViewGroup parent) {
        // Inflated once and reused; the loading image is added in code, centered and placed right
        // of the loading text.
        if (this.footerView == null) {
            View view = getActivity4().inflateView(R.layout.pull_list_footer);

            this.retryButton = ((Button) view.findViewById(R.id.loading_retry));
            this.errorLayout = ((RelativeLayout) view.findViewById(R.id.loading_error));
            this.retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    PagedListAdapter2.this.onRetryClick();
                }
            });
            MarketImageView loadingImage = new MarketImageView(getActivity4());

            loadingImage.setImageDrawable(getActivity4().getThemeDrawable(R.drawable.d_loading));
            this.loadingLayout = ((RelativeLayout) view.findViewById(R.id.stateful_no_content));
            TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, loadingText.getId());
            this.loadingLayout.addView(loadingImage, params);
            this.footerView = view;
        }

        return this.footerView;
    }

    public void setErrorVisible(boolean visible) {
        if (this.errorLayout != null)
            this.errorLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLoadingVisible(boolean visible) {
        if (this.loadingLayout != null)
            this.loadingLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View getSpecialView(int position, View convertView, ViewGroup parent) {
        if (this.loadingView == null) {
            // Inflated once and reused for every special row.
            this.loadingView = getActivity4().inflateView(2131427538);
        }
        return this.loadingView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
        return false;
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row reports the same view type, 3.
        return 3;
    }

    @Override
    public boolean buildViews() {
        return true;
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) == null)
            return convertView;
        return super.getDataView(position, convertView, parent);
    }

    @Override
    protected void runInBackground(final Runnable loadTask, final Runnable loadFinishRunnable) {
        // loadTask runs on an AsyncContentLoader worker at background priority, and
        // loadFinishRunnable runs afterwards from onPostExecute; match always answers false.
        AsyncContentLoader.getInstance().addTask(new BackgroundTask<Void, Void, Void>() {
            protected Void doInBackground() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                loadTask.run();
                return null;
            }

            protected void onPostExecute(Void result) {
                loadFinishRunnable.run();
            }

            protected void onProgressUpdate(Void... values) {
            }

            protected boolean match(Object... params) {
                return false;
            }
        });
    }

    @Override
    public void setTitleMarquee(TextViewHolder holder, boolean marquee) {
        BaseAppCardView cardView = null;
        // Only holders whose content is a BaseAppCardView get the marquee change, with the card's
        // layout locked around the call; other holders are left as they are.
        if ((holder != null) && ((holder.getContent() instanceof BaseAppCardView)))
            cardView = (BaseAppCardView) holder.getContent();
        if (cardView != null) {
            cardView.lockLayout();
            super.setTitleMarquee(holder, marquee);
            cardView.unlockLayout();
        }
    }

    public void onRetryClick() {
        // Hides the retry row, shows loading and clears suspended; both layouts already exist
        // because the constructor built the footer.
        this.errorLayout.setVisibility(View.INVISIBLE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        resume();
    }

    @Override
    protected boolean tintedDrawable(int position, int type) {
        return !this.suspended;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // While the retry row shows, the retry button gets its themed background again after each
        // data change.
        if ((this.retryButton != null) && (this.errorLayout.getVisibility() == View.VISIBLE))
            this.retryButton.setBackgroundDrawable(this.activity.getThemeDrawable(R.drawable.btn_selector));
    }

    /**
     * Shifts each incoming banner's getAppId() by the number of stored banners whose
     * getVersionCode() is 11 or 10. Example: two such stored banners move an incoming banner at 5
     * to 7; with none, positions are kept.
     */
    protected void adjustBannerPositions(List<AppBaseInfo2> banners) {
        if ((banners == null) || (banners.size() == 0))
            return;

        int adjustment = 0;
        if ((this.banners != null) && (this.banners.size() > 0)) {
            for (AppBaseInfo2 bi : this.banners) {
                if ((bi.getVersionCode() == 11) || (bi.getVersionCode() == 10)) {
                    adjustment++;
                }
            }
        }
        if (adjustment > 0)
            for (AppBaseInfo2 bi : banners) {
                int advItemIndex = bi.getAppId();
                bi.setAppId(advItemIndex + adjustment);
            }
    }

    public void setScrollListener(Refreshable pListener) {
        this.scrollListener = pListener;
    }

    public void setItemView(BaseItem<?> pItemView) {
        this.itemView = pItemView;
    }

    @Override
    public int isReady() {
        return 1;
    }

    @Override
    public boolean allowRebindOnScroll() {
        return false;
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires only when the list returns to the first row from elsewhere: scrolling from 4 to 0
        // calls onRefresh and resets the item view's position, while repeated scroll events at 0
        // do nothing.
        if ((firstVisibleItem == 0) && (firstVisibleItem != this.lastFirstVisible)) {
            if (this.scrollListener != null) {
                this.scrollListener.onRefresh();
            }
            if (this.itemView != null) {
                this.itemView.updatePosition(0);
            }
        }
        this.lastFirstVisible = firstVisibleItem;
    }

    @Override
    public void unbindItem(PageRootView item) {
        super.unbindItem(item);
        // After the base unbind, AutoPlayManager posts an image load for the item.
        AutoPlayManager.postImageLoad(this.activity, this, item);
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        super.onScrollStateChanged(arg0, scrollState);
        // Each scroll state change goes on to AutoPlayManager.scheduleAutoPlay after the base
        // handling.
        AutoPlayManager.scheduleAutoPlay(this.activity, this, scrollState);
    }

    protected int addLoadedCount(int mLoadedCount, int responseSize) {
        // Default growth adds the response size, e.g. 40 loaded plus 20 gives 60.
        return mLoadedCount + responseSize;
    }
}
