/*
 * Merges a paged list of app entries with server-placed banners into one list, and builds each row
 * as a card chosen by its view type. getDataViewType and getItem both walk the banners: a banner
 * takes the row at its position plus getOffset(), and the other rows map back to the paged list by
 * subtracting the banners above them. createItem then hands the row to a builder that rebinds a
 * matching convertView or makes a new holder. Incoming pages pass through filterItem and
 * filterDuplicate, which drop entries and adjust loadedCount, filteredCount and addedCount.
 * Download, install, package and community events arrive through the listener interfaces and
 * become refreshes of the visible views; registerListeners and unregisterListeners must be called
 * in pairs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public abstract class ResettableCard extends PagedListAdapter2 implements BannerCardView.Callback, AppItemHolder.ClickListener, RelatedAppsCard.ListChangeListener, ExpandableHolder.ExpandListener, StateManager.StateListener, AppManager.AppUpdateListener, AppManager.AppCountListener, AppManager.AppRemovalListener, AppManager.PackageChangeListener, AppManager.AppRefreshListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver, PreviewRegistry.PreviewObserver, EventHub.EventListener {
    /**
     * Last container background seen on an app row. A row whose background object differs gets the
     * tinted content background and becomes the new reference, so the tint is redone only when the
     * background object changes.
     */
    protected Drawable cachedBackground;
    /**
     * Loaded lazily by bindAppItem the first time a row needs the highlight badge. Its bounds are
     * set to the intrinsic size, and the same drawable is then shared by every later row.
     */
    protected Drawable badgeIcon;
    /**
     * Set only by the second constructor. While it is null, the builders skip header registration
     * and the video player callback.
     */
    private PageGroup bannerHelper;
    private final int typeOffsetA;
    private final int typeOffsetB;
    private final int typeOffsetC;
    private final int typeOffsetD;
    private final int maxViewType;
    /**
     * -1 by default. The value 33 makes createFallbackView use the AppDownloadItem constructor
     * that also takes pendingIds.
     */
    protected int listType;
    /**
     * Entries that filterDuplicate dropped for being empty or for keeping fewer than two apps.
     * updateLoadedCount subtracts this from loadedCount after the base count.
     */
    protected int filteredCount;
    /**
     * Single-app entries that filterDuplicate dropped as duplicates of another entry. These are
     * not added to filteredCount.
     */
    protected int addedCount;
    /**
     * Entries dropped during the current appendData batch. appendData creates the list or clears
     * it before delegating, and filterDuplicate appends to it on every drop.
     */
    private List<AppListInfo> filteredItems;
    /**
     * Set by unregisterListeners. The next registerListeners asks the activity to refresh the
     * adapter and then clears it.
     */
    private boolean paused;
    private boolean attached;
    private boolean active;
    public boolean loading;
    /**
     * Initial capacity 20. It is handed only to rows built for listType 33.
     */
    private List<Long> pendingIds;
    /**
     * Written by a delayed runnable in createAppItemView and read by the runnable in
     * expandRecommend, hence volatile. 0 means no row height has been measured yet.
     */
    private volatile int headerHeight;
    /**
     * Position in classNames of the request class that produced the latest page, as set by
     * requestPage.
     */
    private int classIndex;
    /**
     * Distinct simple class names of the requests seen so far, in first-seen order. A name is
     * never added twice.
     */
    private List<String> classNames;
    private boolean initialized;
    /**
     * First visible row as reported by onScroll. It stays -1 until the first scroll callback.
     */
    int firstVisible;
    /**
     * Visible row count as reported by onScroll. It stays -1 until the first scroll callback.
     */
    int visibleCount;
    /**
     * Overwritten by every getItem call with the number of banners before the requested row. It
     * therefore reflects only the most recent lookup.
     */
    protected int headerOffset;
    /**
     * Singleton that handleBannerClick uses to launch a banner's target.
     */
    private ActionDispatcher clickHandler;
    /**
     * Recommendation info keyed by app id. onListLoaded fills it, and onItemsReplaced copies it
     * back onto entries whose first app has a cached id.
     */
    private LongSparseArray<DownloadRecommInfo> recomById;

    /**
     * Base-class filter hook. An entry is hidden when isInstalled says its first app should be
     * hidden.
     */
    @Override
    protected boolean isFilteredOut(Object item) {
        return this.isInstalled((AppListInfo) item);
    }

    /**
     * Delegates to filterDuplicate. A true answer also updates the counters and filteredItems.
     */
    @Override
    public boolean isSameItem(Object item, Object newItem) {
        return this.filterDuplicate((AppListInfo) item, (AppListInfo) newItem);
    }

    /**
     * Routes every added item through filterItem, which can reject it before the base addItem sees
     * it.
     */
    @Override
    protected boolean addItem(Object item) {
        return this.filterItem((AppListInfo) item);
    }

    /**
     * Initializes the counters and flags. When extraList is non-null it also joins the
     * StateManager listeners at once; the other event sources are joined only by
     * registerListeners.
     */
    public ResettableCard(MarketBaseActivity activity1, List items1, List extraList, ListView listView1, boolean async, int initialLoadCount, boolean smooth, int pageSize) {
        super(activity1, items1, extraList, listView1, async, initialLoadCount, smooth, pageSize);
        this.typeOffsetA = 1;
        this.typeOffsetB = 1;
        this.typeOffsetC = 1;
        this.typeOffsetD = 1;
        this.maxViewType = 36;
        this.listType = -1;
        this.filteredCount = 0;
        this.addedCount = 0;
        this.paused = false;
        this.attached = true;
        this.active = true;
        this.loading = false;
        this.pendingIds = new ArrayList<Long>(20);
        this.headerHeight = 0;
        this.classIndex = 0;
        this.classNames = new ArrayList<String>();
        this.initialized = false;
        this.firstVisible = -1;
        this.visibleCount = -1;
        this.headerOffset = 0;
        this.clickHandler = ActionDispatcher.getInstance();
        this.recomById = new LongSparseArray<DownloadRecommInfo>();
        if (extraList != null) {
            this.addStateListener(this);
        }
    }

    /**
     * Runs the main constructor, then stores pageGroup and takes the pending count from request.
     * When request is null, totalCount keeps whatever the superclass set.
     */
    public ResettableCard(final MarketBaseActivity activity1, final List<? extends AppListInfo> items1, final List<AppBaseInfo2> extraList, final ListView listView1, final PageGroup pageGroup, final ProtocolRequest request, final boolean async, final int initialLoadCount, final boolean smooth, final int pageSize) {
        this(activity1, (List) items1, (List) extraList, listView1, async, initialLoadCount, smooth, pageSize);
        this.bannerHelper = pageGroup;
        if (request != null) {
            this.totalCount = request.getPendingCount();
        }
        // totalCount can still be null at this point, so it is checked before get(). A positive
        // count is passed to setLoadedCount.
        if (this.totalCount != null && this.totalCount.get() > 0) {
            this.setLoadedCount(this.totalCount.get());
        }
    }

    public boolean getLoading() {
        return this.loading;
    }

    public int getAddedCount() {
        return this.addedCount;
    }

    public void setLoading(final boolean loading1) {
        this.loading = loading1;
    }

    /**
     * Replaces the tally that updateLoadedCount subtracts from loadedCount.
     */
    public void setFilteredCount(final int filteredCount) {
        this.filteredCount = filteredCount;
    }

    /**
     * Replaces the tally of single-app duplicates kept by filterDuplicate.
     */
    public void setAddedCount(final int addedCount) {
        this.addedCount = addedCount;
    }

    /**
     * Joins every event source this adapter implements. If unregisterListeners ran earlier, the
     * activity is first asked to refresh the adapter, because events that arrived while it was
     * unregistered were not applied to it.
     */
    public void registerListeners() {
        if (this.paused) {
            this.getActivity4().notifyAdapterChanged(this);
            this.paused = false;
        }
        this.getDataManager().registerDownloadObserver(this);
        this.getDataManager().registerInstallObserver(this);
        this.getAppManager().addPackageChangeListener(this);
        this.getAppManager().addAppUpdateListener(this);
        EventHub.getInstance().addListener(this);
        this.addStateListener(this);
        PreviewRegistry.getInstance((Context) this.getActivity4()).registerObserver(this);
        AppManager.getInstance((Context) this.getActivity4()).addAppRefreshListener(this);
        AppManager.getInstance((Context) this.getActivity4()).addAppCountListener(0, this);
        AppManager.getInstance((Context) this.getActivity4()).addAppRemovalListener(this);
    }

    /**
     * Leaves the same sources that registerListeners joined, including the StateManager listener
     * the constructor may have added. It sets paused so the next registerListeners triggers a
     * refresh.
     */
    public void unregisterListeners() {
        this.getDataManager().unregisterDownloadObserver(this);
        this.getDataManager().unregisterInstallObserver(this);
        this.getAppManager().removePackageChangeListener(this);
        this.getAppManager().removeAppUpdateListener(this);
        this.paused = true;
        EventHub.getInstance().removeListener(this);
        this.removeStateListener(this);
        PreviewRegistry.getInstance((Context) this.getActivity4()).unregisterObserver(this);
        AppManager.getInstance((Context) this.getActivity4()).removeAppRefreshListener(this);
        AppManager.getInstance((Context) this.getActivity4()).removeAppCountListener(this);
        AppManager.getInstance((Context) this.getActivity4()).removeAppRemovalListener(this);
    }

    /**
     * Gives filteredItems a fresh, empty list for this batch before the base class adds the items.
     * filterDuplicate appends to that list and needs it to be non-null.
     */
    @Override
    protected int appendData(final List items1) {
        if (this.filteredItems == null) {
            this.filteredItems = new ArrayList<AppListInfo>();
        } else {
            this.filteredItems.clear();
        }
        return super.appendData(items1);
    }

    /**
     * While items2 is still empty, the item is compared with a newly made AppListInfo instead of a
     * real neighbour, so only the item's own contents can reject it. For example, an entry that
     * fails isValid and has a null or empty app list returns true there, is counted in
     * filteredCount and is not added.
     */
    protected boolean filterItem(final AppListInfo item) {
        if (this.items2.size() == 0) {
            final AppListInfo info = new AppListInfo();
            if (this.filterDuplicate(item, info)) {
                return false;
            }
        }
        return super.addItem(item);
    }

    /**
     * Subtracts the entries filtered away from the base count. If the base sets loadedCount to 20
     * and filteredCount is 3, it ends at 17.
     */
    @Override
    protected void updateLoadedCount(final List list) {
        super.updateLoadedCount(list);
        this.loadedCount -= this.filteredCount;
    }

    /**
     * Checks only entries that pass isValid, using their first app. Entries that fail isValid are
     * never hidden here.
     */
    protected boolean isInstalled(final AppListInfo item) {
        if (AppListInfo.isValid(item)) {
            return item.getAppList().get(0) != null && AppActionHelper.shouldHide(this.getContext2(), (AppInfo) item.getAppList().get(0));
        }
        return false;
    }

    /**
     * Reports true when item should be dropped next to newItem. Every true result records item in
     * filteredItems and lowers loadedCount by one. Either argument null gives false with no side
     * effects. An entry passing AppListInfo.isValid is handled through its app at index 0 only;
     * any other entry through its whole app list.
     */
    public boolean filterDuplicate(final AppListInfo item, final AppListInfo newItem) {
        if (item == null || newItem == null) {
            return false;
        }
        if (AppListInfo.isValid(item)) {
            // a single app counts as a duplicate when it matches one of the first three apps of the other entry
            boolean flag = false;
            if (AppListInfo.isValid(newItem)) {
                flag = item.getAppList().get(0).getPackageName().equals(newItem.getAppList().get(0).getPackageName());
            } else if (newItem.getAppList() != null) {
                // Counts the non-null apps of newItem that have been compared. The scan breaks
                // after the third one, so a match in a later app is not seen; null apps are
                // skipped and not counted.
                int maxOffset = 0;
                for (final AppInfo info : newItem.getAppList()) {
                    if (info == null) {
                        continue;
                    }
                    if (item.getAppList().get(0).getPackageName().equals(info.getPackageName())) {
                        flag = true;
                        break;
                    }
                    if (maxOffset == 2) {
                        break;
                    }
                    ++maxOffset;
                }
            }
            // A single-app duplicate is counted in addedCount rather than filteredCount, so
            // updateLoadedCount does not subtract it from loadedCount a second time.
            if (flag) {
                this.filteredItems.add(item);
                Logger.debug(item.getAppList().get(0).getAppName());
                ++this.addedCount;
                --this.loadedCount;
            }
            return flag;
        }
        // An entry that fails isValid and has no apps at all is dropped outright.
        if (item.getAppList() == null || item.getAppList().size() <= 0) {
            ++this.filteredCount;
            this.filteredItems.add(item);
            --this.loadedCount;
            Logger.debug("filter1:" + item.getName());
            return true;
        }
        // strip apps already shown by the other entry; the entry is dropped when fewer than two remain
        final List<AppInfo> toRemove = new ArrayList<AppInfo>();
        if (AppListInfo.isValid(newItem)) {
            // Null apps are always queued for removal. j advances only for non-null apps that do
            // not match, because a match's decrement cancels the increment. The check once j is 2
            // ends the scan after the third such app. Example: [A, X, B, C, D] against X gives
            // A→1, X removed and j stays 1, B→2, C compared and then break, D never examined.
            int j = 0;
            for (final AppInfo info3 : item.getAppList()) {
                if (info3 == null) {
                    toRemove.add(info3);
                    continue;
                }
                if (newItem.getAppList().get(0).getPackageName().equals(info3.getPackageName())) {
                    toRemove.add(info3);
                    --j;
                }
                if (j == 2) {
                    break;
                }
                ++j;
            }
        } else if (newItem.getAppList() != null) {
            // n caps the outer scan at the first three entries of newItem, nulls included. Each
            // non-null entry queues every app of item with the same package. innerIter counts the
            // non-null outer entries done, so the early inner break can occur only while the third
            // one is compared.
            int n = 0;
            int innerIter = 0;
            for (final AppInfo removePropAppInfo : newItem.getAppList()) {
                if (++n > 3) {
                    break;
                }
                if (removePropAppInfo == null) {
                    continue;
                }
                int matchCount = 0;
                for (final AppInfo info4 : item.getAppList()) {
                    if (info4 == null) {
                        toRemove.add(removePropAppInfo);
                        continue;
                    }
                    if (info4.getPackageName().equals(removePropAppInfo.getPackageName())) {
                        toRemove.add(info4);
                        --matchCount;
                    }
                    if (innerIter == 2 && matchCount == 2) {
                        break;
                    }
                    ++matchCount;
                }
                ++innerIter;
            }
        }
        // Removes the apps from item's own list in place, so a kept entry still loses them.
        item.getAppList().removeAll(toRemove);
        // Two apps or more left keeps the entry. Four apps with two removed leaves two, so it is
        // kept. Three apps with two removed leaves one, so it is dropped.
        if (item.getAppList().size() >= 2) {
            return false;
        }
        // The entry keeps fewer than two apps, so it is dropped and counted in filteredCount.
        this.filteredItems.add(item);
        Logger.debug("filter2:" + item.getName());
        ++this.filteredCount;
        --this.loadedCount;
        return true;
    }

    /**
     * Returns null for an index outside 0 to getCount()-1. Otherwise it dispatches on
     * getDataViewType, so these cases must stay in step with the numbers that getDataViewType and
     * getAppItemType produce. Type 4 and any unlisted value fall through to createFallbackView.
     */
    @Override
    protected PageRootView createItem(final int index, final PageRootView convertView) {
        if (index < 0 || index >= this.getCount()) {
            return null;
        }
        final int viewType = this.getDataViewType(index);
        switch (viewType) {
            case 5: {
                return this.createAppItemView(index, convertView);
            }
            case 6: {
                return this.createAppItemBaseView(index, convertView);
            }
            case 7: {
                return this.createDoubleBannerView(index, convertView);
            }
            case 8: {
                return this.createMultiFlowView(index, convertView);
            }
            case 9: {
                return this.createItemCardView(index, convertView);
            }
            case 10: {
                return this.createGridBannerView(index, convertView);
            }
            case 11: {
                return this.createBannerImageView(index, convertView);
            }
            case 12: {
                return this.createTitleHeaderView(index, convertView);
            }
            case 13: {
                return this.createDetailTitleView(index, convertView);
            }
            case 14: {
                return this.createCardItemView(index, convertView);
            }
            case 15: {
                return this.createPlanActionView(index, convertView);
            }
            case 16: {
                return this.createListBannerView(index, convertView);
            }
            // Types 17, 18 and 22 share one builder, which reads the banner's version code and
            // review count again to choose the row class.
            case 22:
            case 17:
            case 18: {
                return this.createColumnsItemView(index, convertView);
            }
            case 19:
            // Carousel types 19 and 20 are built by HomeFeedAdapter. A fresh IdProvider is passed
            // only when no view is being reused.
            case 20: {
                return HomeFeedAdapter.bindCarouselCard(this.activity, this.listView, this.bannerHelper, this.getItem(index), convertView, index, (convertView == null) ? new IdProvider() : null);
            }
            case 21: {
                return this.createSimpleTitleView(index, convertView);
            }
            case 23: {
                return this.createAppActionView(index, convertView);
            }
            case 24: {
                return this.createAppSectionView(index, convertView);
            }
            case 25: {
                return this.createBannerVideoView(index, convertView);
            }
            case 26: {
                return this.createIconBannerView(index, convertView);
            }
            case 27:
            case 28: {
                return this.createMoreCardView(index, convertView);
            }
            case 29: {
                return this.createSummaryRowView(index, convertView);
            }
            case 30: {
                return this.createForumAppCardView(index, convertView);
            }
            case 31: {
                return this.createPostItemView(index, convertView);
            }
            case 32: {
                return this.createForumBannerView(index, convertView);
            }
            case 33: {
                return this.createActionBannerView(index, convertView);
            }
            // Types 34 and 35 come from multi-item scene banners, and isSingle false registers
            // them as headers with bannerHelper.
            case 34:
            case 35: {
                return this.createSceneCardView(index, convertView, false);
            }
            // Types 36 and 37 come from single-item scene banners, which are not registered with
            // bannerHelper.
            case 36:
            case 37: {
                return this.createSceneCardView(index, convertView, true);
            }
            case 38: {
                return this.createDetailBannerView(index, convertView);
            }
            case 39: {
                return this.createHorizontalRowView(index, convertView);
            }
            default: {
                return this.createFallbackView(index, convertView);
            }
        }
    }

    /**
     * Follows the pattern of the create*View builders: if the row's object is not of the expected
     * type, null is returned. A convertView of the matching class is rebound, otherwise a new
     * holder is made with this adapter as its callback, and the row position is then stored.
     */
    public PageRootView createActionBannerView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof ActionDataInfo)) {
            return null;
        }
        final ActionDataInfo info = (ActionDataInfo) item;
        ActionBannerHolder holder;
        if (view instanceof ActionBannerHolder) {
            holder = (ActionBannerHolder) view;
            holder.setData(info);
        } else {
            holder = new ActionBannerHolder(this.getActivity4(), info, this, false);
        }
        holder.setPosition(index);
        holder.getKey();
        return holder;
    }

    /**
     * isSingle keeps single-item scene cards out of bannerHelper's header list. The divider
     * follows needsDivider for the current row on both new and reused sections.
     */
    public PageRootView createSceneCardView(final int index, final PageRootView view, final boolean isSingle) {
        final Object item = this.getItem(index);
        if (!(item instanceof AppListResult)) {
            return null;
        }
        final AppListResult result = (AppListResult) item;
        SceneCardSection section;
        if (view instanceof SceneCardSection) {
            section = (SceneCardSection) view;
            section.setData(result);
        } else {
            section = new SceneCardSection(this.getActivity4(), result, this);
        }
        if (this.bannerHelper != null && !isSingle) {
            this.bannerHelper.addHeaderView2(section.getRootView());
        }
        section.setPosition(index);
        section.setDividerVisible(this.needsDivider(index));
        section.refreshData();
        return section;
    }

    /**
     * A new card takes isFlagged from the item at construction. setCardVisible receives
     * needsDivider's answer for this row on every bind.
     */
    public PageRootView createDetailBannerView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof LaunchWebItem)) {
            return null;
        }
        final LaunchWebItem itemInfo = (LaunchWebItem) item;
        DetailBannerCard card;
        if (view instanceof DetailBannerCard) {
            card = (DetailBannerCard) view;
            card.bindItem(itemInfo);
        } else {
            card = new DetailBannerCard(this.getActivity4(), itemInfo, this, false, itemInfo.isFlagged());
        }
        card.setPosition(index);
        card.setCardVisible(this.needsDivider(index));
        card.refresh();
        return card;
    }

    /**
     * Same flow as createDetailBannerView, for grouped launch items shown as a horizontal row.
     */
    public PageRootView createHorizontalRowView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof LaunchGroupItem)) {
            return null;
        }
        final LaunchGroupItem itemInfo = (LaunchGroupItem) item;
        HorizontalRowView row;
        if (view instanceof HorizontalRowView) {
            row = (HorizontalRowView) view;
            row.bindItem(itemInfo);
        } else {
            row = new HorizontalRowView(this.getActivity4(), itemInfo, this, false, itemInfo.isFlagged());
        }
        row.setPosition(index);
        row.setCardVisible(this.needsDivider(index));
        row.refresh();
        return row;
    }

    /**
     * needsDivider is computed once and used both in a new holder's constructor and in
     * setDividerVisible, so a recycled holder also gets the value for its new row.
     */
    public PageRootView createForumBannerView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof MultiForumPageInfo)) {
            return null;
        }
        final boolean needsDivider = this.needsDivider(index);
        final MultiForumPageInfo forumInfo = (MultiForumPageInfo) item;
        MultiForumBannerHolder holder;
        if (view instanceof MultiForumBannerHolder) {
            holder = (MultiForumBannerHolder) view;
            holder.bindItem(forumInfo);
        } else {
            holder = new MultiForumBannerHolder(this.getActivity4(), forumInfo, this, needsDivider);
        }
        if (this.bannerHelper != null) {
            this.bannerHelper.addHeaderView2(holder.getRootView());
        }
        holder.setPosition(index);
        holder.setDividerVisible(needsDivider);
        holder.refreshApps();
        return holder;
    }

    /**
     * A recycled PostItemView is rebound with setData, and every path refreshes after the position
     * and divider are set.
     */
    public PageRootView createPostItemView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof InfoParser)) {
            return null;
        }
        final InfoParser parser = (InfoParser) item;
        PostItemView view2;
        if (view instanceof PostItemView) {
            view2 = (PostItemView) view;
            view2.setData(parser);
        } else {
            view2 = new PostItemView(this.getActivity4(), parser, this, false);
        }
        view2.setPosition(index);
        view2.setDividerVisible(this.needsDivider(index));
        view2.refresh();
        return view2;
    }

    /**
     * Like createForumBannerView: the divider value is passed at construction and applied again
     * through setTopDividerVisible for recycled cards.
     */
    public PageRootView createForumAppCardView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof MultiForumInfo)) {
            return null;
        }
        final boolean needsDivider = this.needsDivider(index);
        final MultiForumInfo forumInfo = (MultiForumInfo) item;
        MultiForumAppCard card;
        if (view instanceof MultiForumAppCard) {
            card = (MultiForumAppCard) view;
            card.setData(forumInfo);
        } else {
            card = new MultiForumAppCard(this.getActivity4(), forumInfo, this, needsDivider);
        }
        if (this.bannerHelper != null) {
            this.bannerHelper.addHeaderView2(card.getRootView());
        }
        card.setPosition(index);
        card.setTopDividerVisible(needsDivider);
        card.refreshData();
        return card;
    }

    /**
     * Summary rows take no divider. They are rebound or built, then positioned and refreshed.
     */
    public PageRootView createSummaryRowView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof AppSummaryInfo)) {
            return null;
        }
        final AppSummaryInfo itemInfo = (AppSummaryInfo) item;
        SummaryRowView row;
        if (view instanceof SummaryRowView) {
            row = (SummaryRowView) view;
            row.bindItem(itemInfo);
        } else {
            row = new SummaryRowView(this.getActivity4(), this, itemInfo, false);
        }
        row.setPosition(index);
        row.refresh();
        return row;
    }

    /**
     * Groups with a null or empty app list get no view. Reuse accepts only a DetailMoreCard,
     * handled through its MultiFlowBannerHolder type. A reused card calls refreshData after
     * rebinding, and every path ends with bindData after setting the position.
     */
    public PageRootView createMoreCardView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }
        final AppGroupInfo appGroup = (AppGroupInfo) item;
        if (appGroup.getAppList() == null || appGroup.getAppList().size() == 0) {
            return null;
        }
        MultiFlowBannerHolder holder;
        if (view instanceof DetailMoreCard) {
            holder = (MultiFlowBannerHolder) view;
            holder.bindItem(appGroup);
            holder.refreshData();
        } else {
            holder = new DetailMoreCard(this.getActivity4(), appGroup, this, false, new IdProvider());
        }
        if (this.bannerHelper != null) {
            this.bannerHelper.addHeaderView2(holder.getRootLayout());
        }
        holder.setPosition(index);
        holder.bindData();
        return holder;
    }

    /**
     * Unlike most builders, this one sets no position and does not consult needsDivider.
     */
    protected PageRootView createIconBannerView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof FeatureBannerInfo)) {
            return null;
        }
        final FeatureBannerInfo featureBannerInfo = (FeatureBannerInfo) item;
        IconBannerItemView bannerItemView2;
        if (convertView instanceof IconBannerItemView) {
            bannerItemView2 = (IconBannerItemView) convertView;
            bannerItemView2.bindData(featureBannerInfo);
        } else {
            bannerItemView2 = new IconBannerItemView(this.activity, this.getListView(), featureBannerInfo, false, false, this);
        }
        return bannerItemView2;
    }

    /**
     * bannerHelper becomes the player callback on both new and reused holders. needsDivider's
     * answer goes to the constructor and to setHeaderVisible.
     */
    protected PageRootView createBannerVideoView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof BannerVideoInfo)) {
            return null;
        }
        final boolean needsDivider = this.needsDivider(index);
        final BannerVideoInfo featureBannerInfo = (BannerVideoInfo) item;
        BannerVideoHolder bannerItemView2;
        if (convertView instanceof BannerVideoHolder) {
            bannerItemView2 = (BannerVideoHolder) convertView;
            bannerItemView2.bindBanner(featureBannerInfo);
        } else {
            bannerItemView2 = new BannerVideoHolder(this.getActivity4(), this.getListView(), this, featureBannerInfo, false, needsDivider);
        }
        if (this.bannerHelper != null) {
            bannerItemView2.setPlayerCallback(this.bannerHelper);
        }
        bannerItemView2.setPosition(index);
        bannerItemView2.refreshItem();
        bannerItemView2.setHeaderVisible(needsDivider);
        return bannerItemView2;
    }

    /**
     * For a row after the first, true unless the previous row's view type is -1 or one of the
     * listed types. When the previous item is an AppListInfo, the answer also requires it to pass
     * isValid, so a row below a multi-app entry gets no divider. For row 0 the answer depends on
     * scrollListener: true with none or with an unrecognised type, and otherwise true unless
     * AdapterItemFactory reports its content as expandable.
     */
    private boolean needsDivider(final int position) {
        if (position != 0) {
            int type = this.getDataViewType(position - 1);
            boolean show;
            switch (type) {
                // The listed types suppress the divider on the row that follows them.
                case -1:
                case 24:
                case 25:
                case 32:
                case 30:
                case 38:
                case 39:
                case 34:
                case 36:
                case 37:
                case 35:
                case 31: {
                    show = false;
                    break;
                }
                default: {
                    show = true;
                    break;
                }
            }
            if (show) {
                final Object item = this.getItem(position - 1);
                if (item instanceof AppListInfo) {
                    final AppListInfo appListInfo = (AppListInfo) item;
                    show = AppListInfo.isValid(appListInfo);
                }
            }
            return show;
        }
        if (this.scrollListener != null) {
            boolean expandable = false;
            if (this.scrollListener instanceof ContentPage) {
                expandable = AdapterItemFactory.isExpandable(((ContentPage) this.scrollListener).getContent());
            } else if (this.scrollListener instanceof AdsPanel) {
                expandable = AdapterItemFactory.isExpandable(((AdsPanel) this.scrollListener).getAdapterContainer());
            } else {
                if (!(this.scrollListener instanceof MultiTypeCardHolder)) {
                    return true;
                }
                expandable = AdapterItemFactory.isExpandable(((MultiTypeCardHolder) this.scrollListener).getFirstHolder());
            }
            return !expandable;
        }
        return true;
    }

    /**
     * needsDivider's answer is applied at construction and again on every rebind, so recycled
     * section views are set for their new row.
     */
    protected PageRootView createAppSectionView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof AppListInfo)) {
            return null;
        }
        final boolean needsDivider = this.needsDivider(index);
        final AppListInfo bannerItemView = (AppListInfo) item;
        AppSectionView bannerItemView2;
        if (convertView instanceof AppSectionView) {
            bannerItemView2 = (AppSectionView) convertView;
            bannerItemView2.setData(bannerItemView);
        } else {
            bannerItemView2 = new AppSectionView(this.getActivity4(), this.getListView(), this, bannerItemView, false, needsDivider) {
            };
        }
        bannerItemView2.setDividerVisible(needsDivider);
        bannerItemView2.setPosition(index);
        return bannerItemView2;
    }

    /**
     * A recycled AppActionView is rebound with bindAppInfo, and every path refreshes its content
     * after the position is set.
     */
    protected PageRootView createAppActionView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof SubscribeActionAppInfo)) {
            return null;
        }
        final SubscribeActionAppInfo subscribeActionAppInfo = (SubscribeActionAppInfo) item;
        AppActionView view2;
        if (view instanceof AppActionView) {
            view2 = (AppActionView) view;
            view2.bindAppInfo(subscribeActionAppInfo);
        } else {
            view2 = new AppActionView(this.getActivity4(), this, subscribeActionAppInfo);
        }
        view2.setPosition(index);
        view2.refreshContent();
        return view2;
    }

    protected PageRootView createBannerImageView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof PositionInfo)) {
            return null;
        }
        final PositionInfo positionInfo = (PositionInfo) item;
        BannerImageItem bannerImageItem;
        if (view instanceof BannerImageItem) {
            bannerImageItem = (BannerImageItem) view;
            bannerImageItem.bindData(positionInfo);
        } else {
            bannerImageItem = new BannerImageItem(this.getActivity4(), positionInfo, this, false);
        }
        bannerImageItem.setPosition(index);
        return bannerImageItem;
    }

    /**
     * bindItem runs on both new and recycled holders before the position is stored.
     */
    protected PageRootView createTitleHeaderView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof TitledInfo)) {
            return null;
        }
        final TitledInfo titledInfo = (TitledInfo) item;
        TitleHeaderHolder titleHeaderHolder;
        if (view instanceof TitleHeaderHolder) {
            titleHeaderHolder = (TitleHeaderHolder) view;
            titleHeaderHolder.setData(titledInfo);
        } else {
            titleHeaderHolder = new TitleHeaderHolder(this.getActivity4(), titledInfo, this, false);
        }
        titleHeaderHolder.bindItem();
        titleHeaderHolder.setPosition(index);
        return titleHeaderHolder;
    }

    /**
     * Sets no position. getKey is called but its result is not used.
     */
    protected PageRootView createGridBannerView(final int index, final PageRootView view) {
        final Object item = this.getItem(index);
        if (!(item instanceof ItemList)) {
            return null;
        }
        final ItemList itemInfo = (ItemList) item;
        GridBannerHolder gridBannerHolder;
        if (view instanceof GridBannerHolder) {
            gridBannerHolder = (GridBannerHolder) view;
            gridBannerHolder.setData(itemInfo);
        } else {
            gridBannerHolder = new GridBannerHolder(this.getActivity4(), itemInfo, this) {};
        }
        gridBannerHolder.getKey();
        return gridBannerHolder;
    }

    /**
     * Only a new holder gets the anonymous getColumnOffset override, which forwards to
     * getTopOffset. A recycled holder keeps the override it was created with.
     */
    protected PageRootView createItemCardView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof ItemList)) {
            return null;
        }
        final ItemList featureBannerInfo = (ItemList) item;
        ItemCardHolder bannerItemView2;
        if (convertView instanceof ItemCardHolder) {
            bannerItemView2 = (ItemCardHolder) convertView;
            bannerItemView2.bindItem(featureBannerInfo);
        } else {
            bannerItemView2 = new ItemCardHolder(this.getActivity4(), this.getListView(), featureBannerInfo, this, false) {
                @Override
                public int getColumnOffset() {
                    return ResettableCard.this.getTopOffset();
                }
            };
        }
        bannerItemView2.setPosition(index);
        bannerItemView2.refresh();
        return bannerItemView2;
    }

    /**
     * Groups with a null or empty app list get no view. Any MultiFlowBannerHolder is accepted as
     * convertView here. A new holder gets its own IdProvider for stats ids, and bannerHelper
     * registers the root layout as a header.
     */
    protected PageRootView createMultiFlowView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof AppGroupInfo)) {
            return null;
        }
        final AppGroupInfo appGroup = (AppGroupInfo) item;
        if (appGroup.getAppList() == null || appGroup.getAppList().size() == 0) {
            return null;
        }
        MultiFlowBannerHolder holder;
        if (convertView instanceof MultiFlowBannerHolder) {
            holder = (MultiFlowBannerHolder) convertView;
            holder.bindItem(appGroup);
            holder.refreshData();
        } else {
            holder = new MultiFlowBannerHolder(this.getActivity4(), appGroup, this, false, new IdProvider());
        }
        if (this.bannerHelper != null) {
            this.bannerHelper.addHeaderView2(holder.getRootLayout());
        }
        holder.setPosition(index);
        holder.bindData();
        return holder;
    }

    /**
     * The anonymous getKey captures the index the view was created for, and reuse does not change
     * it. setListener is called only on new views.
     */
    protected PageRootView createDoubleBannerView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof ListItemInfo)) {
            return null;
        }
        final ListItemInfo doubleList = (ListItemInfo) item;
        final List<ListItemInfo> infos = doubleList.getChildren();
        DoubleBannerView view2;
        if (convertView instanceof DoubleBannerView) {
            view2 = (DoubleBannerView) convertView;
            view2.bindData(doubleList);
        } else {
            view2 = new DoubleBannerView(this.getActivity4(), this.getListView(), doubleList, this, false) {
                @Override
                public long getKey() {
                    return ResettableCard.this.getHeaderCount(index);
                }
            };
            view2.setListener(this);
        }
        // Both halves are shown only when there are at least two children. A null list or a single
        // child hides both.
        if (infos == null || infos.size() < 2) {
            view2.setLeftVisible(false);
            view2.setRightVisible(false);
        } else {
            if (infos.size() >= 2) {
                view2.setLeftVisible(true);
                view2.setRightVisible(true);
            }
        }
        view2.setPosition(index);
        return view2;
    }

    /**
     * Version code 26 with review count 1 gives an AppItemView, and 26 with any other count an
     * AppBannerItemView; version 29 gives an AppThreeColumnItemView. These match the types 17, 18
     * and 22 that getDataViewType assigns to those versions. Each new view captures index for its
     * getItemId.
     */
    private PageRootView createColumnsItemView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        final SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner) item;
        AppItemView appItemView = null;
        if (singleColumnsBanner.getVersionCode() == 26) {
            if (singleColumnsBanner.getReviewCount() == 1) {
                if (convertView instanceof AppItemView) {
                    appItemView = (AppItemView) convertView;
                    appItemView.bindAppInfo(singleColumnsBanner);
                } else {
                    appItemView = new AppItemView(this.activity, this.getListView(), singleColumnsBanner, false, false, this) {
                        @Override
                        public long getItemId(final int inner) {
                            return ResettableCard.this.getHeaderCountFor(index, inner);
                        }
                    };
                }
            } else if (convertView instanceof AppBannerItemView) {
                appItemView = (AppBannerItemView) convertView;
                appItemView.bindAppInfo(singleColumnsBanner);
            } else {
                appItemView = new AppBannerItemView(this.activity, this.getListView(), singleColumnsBanner, false, false, this) {
                    @Override
                    public long getItemId(final int inner) {
                        return ResettableCard.this.getHeaderCountFor(index, inner);
                    }
                };
            }
        } else if (singleColumnsBanner.getVersionCode() == 29) {
            if (convertView instanceof AppThreeColumnItemView) {
                appItemView = (AppThreeColumnItemView) convertView;
                appItemView.bindAppInfo(singleColumnsBanner);
            } else {
                appItemView = new AppThreeColumnItemView(this.activity, this.getListView(), singleColumnsBanner, false, false, this) {
                    @Override
                    public long getItemId(final int inner) {
                        return ResettableCard.this.getHeaderCountFor(index, inner);
                    }
                };
            }
        }
        appItemView.bindItem(singleColumnsBanner);
        appItemView.setPosition(index);
        return appItemView;
    }

    /**
     * Used for type 13, which getDataViewType assigns to version 1 or 2 banners that have a
     * non-empty 3G image URL. The listener is set only on new cells.
     */
    protected PageRootView createDetailTitleView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        final SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner) item;
        DetailTitleCell detailTitleCell;
        if (convertView instanceof DetailTitleCell) {
            detailTitleCell = (DetailTitleCell) convertView;
            detailTitleCell.bindAppInfo(singleColumnsBanner);
        } else {
            detailTitleCell = new DetailTitleCell(this.getActivity4(), this.getListView(), singleColumnsBanner, false, false, this) {
                @Override
                public long getItemId(final int inner) {
                    return ResettableCard.this.getHeaderCountFor(index, inner);
                }
            };
            detailTitleCell.setListener(this);
        }
        detailTitleCell.setPosition(index);
        return detailTitleCell;
    }

    /**
     * Used for type 6, which covers version 1 or 2 banners with an empty 3G image URL.
     */
    protected PageRootView createAppItemBaseView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        final SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner) item;
        AppItemBase appItemBase;
        // A DetailTitleCell convertView is never reused for a type 6 row, even when it passes the
        // AppItemBase check, since it belongs to type 13.
        if (convertView instanceof AppItemBase && !(convertView instanceof DetailTitleCell)) {
            appItemBase = (AppItemBase) convertView;
            appItemBase.bindAppInfo(singleColumnsBanner);
        } else {
            appItemBase = new AppItemBase(this.getActivity4(), this.getListView(), singleColumnsBanner, this) {
                @Override
                public long getItemId(final int inner) {
                    return ResettableCard.this.getHeaderCountFor(index, inner);
                }
            };
            appItemBase.setListener(this);
        }
        appItemBase.setPosition(index);
        return appItemBase;
    }

    /**
     * bindViewData runs after setPosition on both new and recycled views.
     */
    private PageRootView createCardItemView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof TopAppBanner)) {
            return null;
        }
        final TopAppBanner banner = (TopAppBanner) item;
        CardItemView cardItemView;
        if (convertView instanceof CardItemView) {
            cardItemView = (CardItemView) convertView;
            cardItemView.bindData(banner);
        } else {
            cardItemView = new CardItemView(this.activity, this.getListView(), false, false, this, banner) {
                @Override
                public long getItemId(final int inner) {
                    return ResettableCard.this.getHeaderCountFor(index, inner);
                }
            };
        }
        cardItemView.setPosition(index);
        cardItemView.bindViewData();
        return cardItemView;
    }

    /**
     * A new card captures index in its getItemId. A recycled card is only rebound and
     * repositioned.
     */
    private PageRootView createListBannerView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof PlanAppSingleBanner)) {
            return null;
        }
        final PlanAppSingleBanner singleBanner = (PlanAppSingleBanner) item;
        ListBannerCard listBannerCard;
        if (convertView instanceof ListBannerCard) {
            listBannerCard = (ListBannerCard) convertView;
            listBannerCard.bindItem(singleBanner);
        } else {
            listBannerCard = new ListBannerCard(this.activity, this.getListView(), singleBanner, false, false, this) {
                @Override
                public long getItemId(final int inner) {
                    return ResettableCard.this.getHeaderCountFor(index, inner);
                }
            };
        }
        listBannerCard.setPosition(index);
        return listBannerCard;
    }

    /**
     * A recycled ItemCard gets the banner converted by PlanAppActionBanner.toPlanBanner, while a
     * new card gets the banner itself. The new card's bindSubscribe copies the subscription count,
     * state and text onto the banner now at index and stores it back into banners.
     */
    private PageRootView createPlanActionView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof PlanAppActionBanner)) {
            return null;
        }
        final PlanAppActionBanner banner = (PlanAppActionBanner) item;
        ItemCard itemCard;
        if (convertView instanceof ItemCard) {
            itemCard = (ItemCard) convertView;
            itemCard.setItem(PlanAppActionBanner.toPlanBanner(banner));
        } else {
            itemCard = (new ItemCard(this.activity, this.getListView(), this, banner, false, false) {
                @Override
                public long getItemId(final int inner) {
                    return ResettableCard.this.getHeaderCountFor(index, inner);
                }

                @Override
                protected void bindSubscribe(final SubscribeActionAppInfo item) {
                    final Object object = ResettableCard.this.getItem(index);
                    if (object instanceof PlanAppActionBanner) {
                        final PlanAppActionBanner banner = (PlanAppActionBanner) object;
                        banner.setNum(item.getSubscribeNum());
                        banner.setState(item.getSubscribeState());
                        banner.setStateText(item.getSubscribeStateText());
                        int offset = -1;
                        int i = 0;
                        // Linear search for the banner with the same id. When none matches,
                        // banners is left unchanged.
                        while (i < ResettableCard.this.banners.size()) {
                            if (ResettableCard.this.banners.get(i).getBannerId() == banner.getBannerId()) {
                                offset = i;
                                break;
                            }
                            ++i;
                        }
                        if (-1 != offset) {
                            ResettableCard.this.banners.set(offset, banner);
                        }
                    }
                }
            });
        }
        itemCard.setPosition(index);
        itemCard.refresh();
        final ItemCard finalBanner = itemCard;
        // refreshState is posted, so it runs on the activity after this builder returns, while
        // refresh above runs at once.
        this.activity.post(new Runnable() {
            @Override
            public void run() {
                finalBanner.refreshState();
            }
        });
        itemCard.bindBackground();
        // The root background is replaced by a drawable fetched from the activity by resource id
        // and invalidated so that it redraws.
        itemCard.getRootView().setBackgroundDrawable(this.activity.getDrawableById(2131230905));
        itemCard.getRootView().invalidate();
        itemCard.bindDivider();
        return itemCard;
    }

    /**
     * A new card captures index in its getItemId. Both paths bind the data after setting the
     * position.
     */
    private PageRootView createSimpleTitleView(final int index, final PageRootView convertView) {
        final Object item = this.getItem(index);
        if (!(item instanceof ActivityBannerInfo)) {
            return null;
        }
        final ActivityBannerInfo activitieBanner = (ActivityBannerInfo) item;
        SimpleTitleCard simpleTitleCard;
        if (convertView instanceof SimpleTitleCard) {
            simpleTitleCard = (SimpleTitleCard) convertView;
            simpleTitleCard.bindItem(activitieBanner);
        } else {
            simpleTitleCard = new SimpleTitleCard(this.activity, this.getListView(), this, activitieBanner, false, false) {
                @Override
                public long getItemId(final int inner) {
                    return ResettableCard.this.getHeaderCountFor(index, inner);
                }
            };
        }
        simpleTitleCard.setPosition(index);
        simpleTitleCard.bindData();
        return simpleTitleCard;
    }

    /**
     * Only entries passing isValid take the info, which is set on their first app. It is also
     * cached under aid, so onItemsReplaced can apply it again later.
     */
    @Override
    public void onListLoaded(final int position, final long aid, final DownloadRecommInfo info) {
        final Object item = this.getItem(position);
        if (!(item instanceof AppListInfo)) {
            return;
        }
        final AppListInfo itemInfo = (AppListInfo) item;
        if (!AppListInfo.isValid(itemInfo)) {
            return;
        }
        final AppInfo baseInfo2 = itemInfo.getAppList().get(0);
        baseInfo2.setRecommInfo(info);
        this.recomById.put(aid, info);
    }

    /**
     * Does nothing when the cache or the new list is empty. Each valid entry whose first app's id
     * is cached gets badge type 5 and that cached info.
     */
    @Override
    protected void onItemsReplaced(final List items) {
        if (this.recomById == null || this.recomById.size() == 0) {
            return;
        }
        if (items == null || items.size() == 0) {
            return;
        }
        for (final AppListInfo itemInfo : (List<AppListInfo>) items) {
            if (!AppListInfo.isValid(itemInfo)) {
                continue;
            }
            final AppInfo baseInfo2 = itemInfo.getAppList().get(0);
            if (this.recomById.get(baseInfo2.getAppId()) == null) {
                continue;
            }
            baseInfo2.setBadgeType(5);
            baseInfo2.setRecommInfo(this.recomById.get(baseInfo2.getAppId()));
        }
    }

    /**
     * Builds a download row that carries a RelatedAppsCard. On reuse the card is fetched with
     * createRecommendWidget and rebound. A new row creates the card, registers this adapter as
     * click and change listener, and runs the onBindItem hook, which therefore runs only when a
     * row is created.
     */
    protected PageRootView createAppItemView(final int position, final PageRootView convertView) {
        final Object item = this.getItem(position);
        if (!(item instanceof AppListInfo)) {
            return null;
        }
        final AppListInfo itemList = (AppListInfo) item;
        if (!AppListInfo.isValid(itemList)) {
            return null;
        }
        final AppInfo info = itemList.getAppList().get(0);
        AppDownloadItem sharedDownloadItem;
        RelatedAppsCard relatedAppsCard;
        if (convertView instanceof AppDownloadItem) {
            sharedDownloadItem = (AppDownloadItem) convertView;
            sharedDownloadItem.refresh(info);
            relatedAppsCard = sharedDownloadItem.createRecommendWidget();
            relatedAppsCard.setPosition(position);
            relatedAppsCard.bindApp(info);
        } else {
            sharedDownloadItem = new AppDownloadItem(this.getActivity4(), this, info, false);
            sharedDownloadItem.setClickListener(this);
            relatedAppsCard = new RelatedAppsCard(this.getActivity4(), sharedDownloadItem, this, info);
            relatedAppsCard.setPosition(position);
            relatedAppsCard.setChangeListener(this);
            sharedDownloadItem.addRecommendWidget(relatedAppsCard);
            this.onBindItem(position, sharedDownloadItem, info);
            relatedAppsCard.setLoadingVisible(info.getIconUrl5());
        }
        sharedDownloadItem.setSelectable(false);
        relatedAppsCard.refreshItemBackgrounds();
        final Drawable itemBackground = sharedDownloadItem.getContainerView().getBackground();
        // The tint is reapplied only when the container background object differs from the cached
        // one.
        if (itemBackground != this.cachedBackground) {
            this.cachedBackground = itemBackground;
            sharedDownloadItem.setContentBackground(DrawableUtils2.tint(this.getActivity4().loadDrawable(2131230905)));
        }
        this.bindAppItem(position, sharedDownloadItem, info);
        final AppDownloadItem appDownloadItem2 = sharedDownloadItem;
        // The row's height is read 200 ms later, after layout has had a chance to run, because a
        // view reports height 0 until it is measured. expandRecommend later uses this value.
        this.getActivity4().postDelayed(new Runnable() {
            @Override
            public void run() {
                ResettableCard.this.headerHeight = appDownloadItem2.getRootView().getHeight();
            }
        }, 200L);
        return sharedDownloadItem;
    }

    /**
     * Handles AppListInfo rows with no dedicated builder. A valid single-app entry becomes a
     * download row, while any other entry becomes an AppSectionView with needsDivider applied.
     * Unlike createAppItemView, every download row here gets setPosition, and no recommendation
     * card is attached.
     */
    protected PageRootView createFallbackView(final int position, final PageRootView convertView) {
        final Object item = this.getItem(position);
        if (!(item instanceof AppListInfo)) {
            return null;
        }
        final AppListInfo itemInfo = (AppListInfo) item;
        if (AppListInfo.isValid(itemInfo)) {
            final AppInfo info = itemInfo.getAppList().get(0);
            AppDownloadItem sharedDownloadItem;
            if (convertView instanceof AppDownloadItem) {
                sharedDownloadItem = (AppDownloadItem) convertView;
                sharedDownloadItem.refresh(info);
            } else {
                // listType 33 selects the constructor that also receives the shared pendingIds
                // list.
                if (this.listType == 33) {
                    sharedDownloadItem = new AppDownloadItem(this.getActivity4(), this, info, 33, this.pendingIds);
                } else {
                    sharedDownloadItem = new AppDownloadItem(this.getActivity4(), this, info);
                }
                sharedDownloadItem.setClickListener(this);
                this.onBindItem(position, sharedDownloadItem, info);
            }
            sharedDownloadItem.setPosition(position);
            final Drawable itemBackground = sharedDownloadItem.getContainerView().getBackground();
            if (itemBackground != this.cachedBackground) {
                this.cachedBackground = itemBackground;
                sharedDownloadItem.setContentBackground(DrawableUtils2.tint(this.getActivity4().loadDrawable(2131230905)));
            }
            this.bindAppItem(position, sharedDownloadItem, info);
            return sharedDownloadItem;
        }
        final boolean divider = this.needsDivider(position);
        AppSectionView bannerItemView2;
        if (convertView instanceof AppSectionView) {
            bannerItemView2 = (AppSectionView) convertView;
            bannerItemView2.setData(itemInfo);
        } else {
            bannerItemView2 = new AppSectionView(this.activity, this.getListView(), this, itemInfo, false, divider);
        }
        bannerItemView2.setPosition(position);
        bannerItemView2.setDividerVisible(divider);
        return bannerItemView2;
    }

    /**
     * Chooses the bitmaps shown before the title. With isShowBanner2, grid mode always gets the
     * first bitmap and adds the second when the app has a badge and force is set; list mode gets
     * only the second, and only for badge plus force. Without isShowBanner2, the second bitmap
     * appears only for badge plus force. Example: grid, badge, no force gives one bitmap.
     */
    public static void bindIcon(final int position, final AppDownloadItem holder, final AppInfo item, final boolean isGrid, final boolean force) {
        if (item.isShowBanner2()) {
            Bitmap[] bitmapList = null;
            if (isGrid) {
                if (item.hasBadge()) {
                    if (force) {
                        bitmapList = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), 2131231460), BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), 2131231493)};
                    } else {
                        bitmapList = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), 2131231460)};
                    }
                } else {
                    bitmapList = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), 2131231460)};
                }
            } else if (item.hasBadge() && force) {
                bitmapList = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), 2131231493)};
            }
            holder.setTitleWithBitmaps(bitmapList, item.getAppName());
        } else if (item.hasBadge()) {
            holder.setTitleWithBitmaps(force ? new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), 2131231493)} : null, item.getAppName());
        } else {
            holder.setTitleWithBitmaps(null, item.getAppName());
        }
    }

    /**
     * Fills a download row: title bitmaps via bindIcon using the subclass's grid and compact
     * flags, info and time text, then the default price color. getIsGood 3 enables expand
     * callbacks and the onBindAppItem hook, and other values call onBindAppItemWithType with type
     * 5.
     */
    protected void bindAppItem(final int position, final AppDownloadItem holder, final AppInfo info) {
        bindIcon(position, holder, info, this.isGridMode(), this.isCompactMode3());
        holder.resetBadges();
        final CharSequence title = this.buildTitle(position, info);
        holder.setInfoText(title);
        holder.setTimeText(this.buildSubtitle(position, info));
        holder.setPriceWithIcon(info.getBriefDescription(), null);
        holder.setPriceColor(this.getActivity4().getColorById(2131099890));
        // The badge path runs only for apps not marked updated, with a positive size, that
        // TaskManager does not list as installed. It overrides the price color set just above.
        if (!info.isUpdated() && info.getSize() > 0L && !TaskManager.getInstance(this.getActivity4()).containsInstalledApp(info)) {
            if (this.badgeIcon == null) {
                this.badgeIcon = this.getActivity4().loadDrawable(2131231416);
                if (this.badgeIcon != null) {
                    final int width = this.badgeIcon.getIntrinsicWidth();
                    final int height = this.badgeIcon.getIntrinsicHeight();
                    this.badgeIcon.setBounds(0, 0, width, height);
                }
            }
            holder.updateBadges(info.getAppAbstract(), this.badgeIcon);
            holder.setPriceColor(this.getActivity4().getColorById(2131099863));
        }
        holder.setStatusVisible(holder.hasIconKey());
        if (info.getIsGood() == 3) {
            holder.setExpandListener(this);
            this.onBindAppItem(holder, info);
        } else {
            this.onBindAppItemWithType(holder, info, 5);
        }
        // The button state is taken last from DownloadManager's record for the app id, so it
        // reflects the current download.
        final int type = DownloadManager.getInstance(this.getActivity4()).getDownloadState(info.getAppId());
        holder.setState(type);
    }

    /**
     * Ignores clicks repeated within 1000 ms, and lets handleBannerClick claim banner rows first.
     * Both subtract the ListView header count themselves, so handleBannerClick must receive the
     * raw position.
     */
    @Override
    public void onItemClick(final AdapterView adapterview, final View view, int position, final long key) {
        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }
        if (this.handleBannerClick(position)) {
            return;
        }
        if (this.items2.size() == 0) {
            return;
        }
        final AbsListView lv = this.getListView();
        final MarketBaseActivity activity = this.getActivity4();
        if (lv instanceof ListView) {
            position -= ((ListView) lv).getHeaderViewsCount();
        }
        final Object item = this.getItem(position);
        // For a valid single-app entry, the adjusted position is stored on the entry and its app.
        // The detail page opens unless the app is a historical version, and the ad click is
        // reported in either case.
        if (item instanceof AppListInfo && activity != null) {
            final AppListInfo baseInfo = (AppListInfo) item;
            baseInfo.setSortType(position);
            if (AppListInfo.isValid(baseInfo)) {
                final AppInfo app = baseInfo.getAppList().get(0);
                app.setSrcPosition(position);
                if (!app.isHistoricalVersion()) {
                    StatsReporter.report(this.getFooterType());
                    this.openAppDetail(app);
                }
                AdStatistics.getInstance().reportClicked(app);
            }
        }
    }

    /**
     * getIsShowBanner 2 sends the app to a web page. Any other value starts AppDetailsActivity
     * with the app as EXTRA_DATA and EXTRA_DATA_TYPE 1.
     */
    public void openAppDetail(final AppInfo item) {
        if (item.getIsShowBanner() == 2) {
            AppActionHelper.openWebPage(this.getActivity4(), item);
        } else {
            final Intent intent = new Intent(this.getActivity4(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", item);
            this.getActivity4().startActivity(intent);
        }
    }

    /**
     * Returns false when there are no banners or the row's object is not an AppBaseInfo2, which
     * leaves the click to onItemClick. For a banner, stats and the ad click are reported first, so
     * they are sent even for view types that reach the default case and return false.
     */
    public boolean handleBannerClick(int position) {
        if (!this.hasExtraItems()) {
            return false;
        }
        if (this.getListView() instanceof ListView) {
            position -= ((ListView) this.getListView()).getHeaderViewsCount();
        }
        final Object item = this.getItem(position);
        if (!(item instanceof AppBaseInfo2)) {
            return false;
        }
        final AppBaseInfo2 baseInfo2 = (AppBaseInfo2) item;
        Logger.debug("handleOnBannerItemClick");
        StatsReporter.report(this.getHeaderCountFor(position, 0));
        AdStatistics.getInstance().reportClicked(baseInfo2);
        // Copies the banner into its own launch info before any dispatch reads that info.
        baseInfo2.copyTo((BaseInfo) baseInfo2.getLaunchBaseInfo());
        switch (this.getItemViewType(position)) {
            default: {
                return false;
            }
            case 13: {
                final SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner) baseInfo2;
                this.clickHandler.dispatch(singleColumnsBanner.getLaunchBaseInfo(), position, this.getActivity4(), 1, singleColumnsBanner.getBannerId());
                return true;
            }
            case 15: {
                StatsReporter.report(25165839L);
                this.clickHandler.dispatch(baseInfo2.getLaunchBaseInfo(), position, this.activity, 1, baseInfo2.getBannerId());
                return true;
            }
            case 14: {
                final TopAppBanner banner = (TopAppBanner) baseInfo2;
                StatsReporter.report(CardItemView.getTrackingCode(banner));
                this.clickHandler.dispatch(banner.getLaunchBaseInfo(), position, this.activity, 1, banner.getBannerId());
                return true;
            }
            case 8:
            case 27:
            case 28: {
                Logger.debug("VIEW_TYPE_BANNER_FOUR");
                this.clickHandler.dispatch(baseInfo2.getLaunchBaseInfo(), position, this.getActivity4(), 1, baseInfo2.getBannerId());
                return true;
            }
            case 16: {
                StatsReporter.report(25165835L);
                this.clickHandler.dispatch(baseInfo2.getLaunchBaseInfo(), position, this.activity, 1, baseInfo2.getBannerId());
                return true;
            }
            case 6: {
                final SingleColumnsBanner singleColumnsBanner2 = (SingleColumnsBanner) baseInfo2;
                this.clickHandler.dispatch(singleColumnsBanner2.getLaunchBaseInfo(), position, this.getActivity4(), 1, singleColumnsBanner2.getBannerId());
                return true;
            }
            case 21: {
                StatsReporter.report(25165844L);
                this.clickHandler.dispatch(baseInfo2.getLaunchBaseInfo(), position, this.activity, 1, baseInfo2.getBannerId());
                return true;
            }
        }
    }

    /**
     * Acts on the row's current state. States 0 and 5 start a download, and 0 first diverts apps
     * with isShowBanner 2 to a web page. 6 resumes, 1 and 7 pause, 2 installs the downloaded file,
     * 4 launches the app, 8 retries and 9 calls patchDeltaDownload. Only the start, resume, state
     * 1 pause and retry paths go on to expandRecommend.
     */
    @Override
    public void onHolderClick(final AppItemHolder<?> holder1) {
        if (!(holder1 instanceof AppDownloadItem)) {
            return;
        }
        final AppDownloadItem app = (AppDownloadItem) holder1;
        final AppInfo info = (AppInfo) app.getItemInfo();
        final long key = info.getAppId();
        switch (app.getState()) {
            case 0: {
                info.setSrcPosition(holder1.getPosition());
                if (info.getIsShowBanner() == 2) {
                    AppActionHelper.openWebPage(this.getActivity4(), info);
                    break;
                }
                StatsReporter.report(this.getItemTypeFor(app.getState(), holder1.getPosition()));
                this.getDataManager().checkAndDownload(this.getActivity4(), info);
                this.expandRecommend(holder1, info, key);
                break;
            }
            case 6: {
                this.getDataManager().checkAndResumeDownload(this.getActivity4(), key);
                this.expandRecommend(holder1, info, key);
                break;
            }
            case 1: {
                this.getDataManager().pauseDownload(key);
                this.expandRecommend(holder1, info, key);
                break;
            }
            case 4: {
                this.getActivity4().launchAppTracked(info.getPackageName(), info.getAppId());
                // For category type 3 the bookshelf entry is touched on a background task. A
                // non-zero result reloads the ebook list and announces the open.
                if (info.getAppCategoryType() == 3) {
                    TaskExecutor2.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (BookshelfDao.getInstance(ResettableCard.this.getActivity4()).touch(info.getAppId()) != 0) {
                                DownloadManager.getInstance(ResettableCard.this.getActivity4()).initEbookDBList();
                                DownloadManager.getInstance(ResettableCard.this.hostActivity).notifyEbookOpen(info.getAppId());
                            }
                        }
                    });
                    break;
                }
                break;
            }
            case 5: {
                StatsReporter.report(this.getItemTypeFor(app.getState(), holder1.getPosition()));
                info.setSrcPosition(holder1.getPosition());
                this.getDataManager().checkAndDownload(this.getActivity4(), info);
                this.expandRecommend(holder1, info, key);
                break;
            }
            case 2: {
                this.getDataManager().installDownloaded(info, false, false);
                break;
            }
            case 7: {
                this.getDataManager().pauseDownload(key);
                break;
            }
            case 8: {
                StatsReporter.report(this.getCustomViewType(app.getState()));
                info.setSrcPosition(holder1.getPosition());
                this.getDataManager().checkAndRetryDownload(this.getActivity4(), key);
                this.expandRecommend(holder1, info, key);
                break;
            }
            case 9: {
                this.getDataManager().patchDeltaDownload(key);
                break;
            }
        }
    }

    /**
     * Runs only when recommendations are enabled, the app has isShowDownloadFlag set, isHitItem is
     * false and the network is not disabled. The work is posted, and it stops if the holder is
     * null or detached by then.
     */
    private void expandRecommend(final AppItemHolder<?> a, final AppInfo b, final long c) {
        Logger.debug("expandRecommend RecomEnabled=" + this.isRecomEnabled() + ",item.isRecom()=" + b.isShowDownloadFlag() + ",!item.isHitItem()" + !b.isHitItem());
        if (this.isRecomEnabled() && b.isShowDownloadFlag() && !b.isHitItem() && !MarketApplication.isNetworkDisabled()) {
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    if (a == null || a.isDetached()) {
                        return;
                    }
                    // Marks the app with badge type 5 and a new DownloadRecommInfo holding its id
                    // and package, then refreshes the adapter.
                    b.setBadgeType(5);
                    final DownloadRecommInfo info = new DownloadRecommInfo();
                    info.setAid(c);
                    info.setPkgName(b.getPackageName());
                    b.setRecommInfo(info);
                    ResettableCard.this.notifyDataSetChanged();
                    // With no measured row height, the holder is given 50 dp through setRating.
                    // Otherwise it gets headerHeight through setProgressValue.
                    if (ResettableCard.this.headerHeight == 0) {
                        a.setRating(ResettableCard.this.getActivity4().dp(50.0f));
                    } else {
                        a.setProgressValue(ResettableCard.this.headerHeight, 0);
                    }
                }
            });
        }
    }

    /**
     * The default ignores position and maps only the state through getCustomViewType. Subclasses
     * may use both.
     */
    protected int getItemTypeFor(final int state, final int position) {
        return this.getCustomViewType(state);
    }

    private void refreshItemById(final long id) {
        this.refreshItem(id, null);
    }

    /**
     * Walks the views from getViews and offers each one to updateItemById first. Only a view it
     * declines is handled here: a download row whose app id matches gets its button, title and
     * hook refreshed in a posted runnable. An IndexOutOfBoundsException ends the walk and is
     * logged instead of reaching the caller.
     */
    private void refreshItem(final long id, final Integer state) {
        try {
            final List<PageRootView> views = this.getViews();
            for (int i = 0; i < views.size(); ++i) {
                final PageRootView view = views.get(i);
                if (!this.updateItemById(id, view)) {
                    if (view instanceof AppSectionView) {
                        ((AppSectionView) view).updateStatus(id);
                    } else if (view instanceof AppDownloadItem) {
                        final AppDownloadItem appDownloadItem = (AppDownloadItem) view;
                        final AppInfo item = (AppInfo) appDownloadItem.getItemInfo();
                        if (id == item.getAppId()) {
                            this.getActivity4().post((Runnable) new Runnable() {
                                @Override
                                public void run() {
                                    appDownloadItem.updateButton(state);
                                    final CharSequence title = ResettableCard.this.buildTitle(appDownloadItem.getPosition(), item);
                                    appDownloadItem.setInfoText(title);
                                    ResettableCard.this.onBindAppItem(appDownloadItem, item);
                                }
                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onExpanded(final ExpandableHolder<?> item) {
        if (!(item instanceof AppDownloadItem)) {
            return;
        }
    }

    @Override
    public void onCollapsed(final ExpandableHolder<?> item) {
        if (!(item instanceof AppDownloadItem)) {
            return;
        }
    }

    /**
     * Stores the first visible row and the visible count after the base handling.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
    }

    protected int getClassIndex() {
        return this.classIndex;
    }

    /**
     * Gets the next request from createPager. No request means status 200 and nothing recorded. A
     * HotTopList returns getStatusCode without being sent, and any other request is sent and its
     * result returned.
     */
    @Override
    protected final int requestPage(final List list, final List extra, final int size, final int macro) {
        final ProtocolRequest request = this.createPager(list, extra, size, macro);
        int status1;
        if (request == null) {
            status1 = 200;
        } else if (request instanceof HotTopList) {
            status1 = request.getStatusCode();
        } else {
            status1 = request.send();
        }
        if (request != null) {
            this.totalCount = request.getPendingCount();
            Logger.info("getMoreData  mStartIndex " + this.totalCount);
            // remember which request class produced this page
            final String simpleName = request.getClass().getSimpleName();
            final int index = this.classNames.indexOf(simpleName);
            if (index == -1) {
                this.classNames.add(simpleName);
                this.classIndex = this.classNames.size() - 1;
            } else {
                this.classIndex = index;
            }
        }
        return status1;
    }

    /**
     * A positive pending count from the latest request replaces the base computation.
     */
    @Override
    protected int addLoadedCount(final int extra, final int total) {
        if (this.totalCount != null && this.totalCount.get() > 0) {
            return this.totalCount.get();
        }
        return super.addLoadedCount(extra, total);
    }

    /**
     * Acts only when there are banners or the first view is matched by
     * AdapterItemFactory.isTypeMatched. For each recognised card class it posts a refresh and
     * returns true, which stops the caller's own handling of that view. Some classes refresh only
     * for one version code: 1 for detail-title and generic item rows, 32 for video, 33 for icon
     * banners. DoubleBannerView is claimed without a refresh.
     */
    protected boolean handleViewAction(final PageRootView view) {
        if (!this.hasExtraItems() && !this.hasFirstIsSpecial()) {
            return false;
        }
        if (view instanceof DetailTitleCell) {
            final DetailTitleCell bannerItemView2 = (DetailTitleCell) view;
            if (bannerItemView2.getItemData() != null && ((SingleColumnsBanner) bannerItemView2.getItemData()).getVersionCode() == 1) {
                this.getActivity4().post(new Runnable() {
                    @Override
                    public void run() {
                        bannerItemView2.onDataChanged();
                    }
                });
            }
            return true;
        }
        // These three row classes are AppItemBase subtypes that refresh whatever their version
        // code. Their check must stay ahead of the generic AppItemBase branch, which requires
        // version 1.
        if (view instanceof AppThreeColumnItemView || view instanceof AppBannerItemView || view instanceof AppItemView) {
            final AppItemBase bannerItemView3 = (AppItemBase) view;
            if (bannerItemView3.getItemData() != null) {
                this.getActivity4().post(new Runnable() {
                    @Override
                    public void run() {
                        bannerItemView3.onDataChanged();
                    }
                });
            }
            return true;
        }
        if (view instanceof AppItemBase) {
            final AppItemBase bannerItemView3 = (AppItemBase) view;
            if (bannerItemView3.getItemData() != null && ((SingleColumnsBanner) bannerItemView3.getItemData()).getVersionCode() == 1) {
                this.getActivity4().post(new Runnable() {
                    @Override
                    public void run() {
                        bannerItemView3.onDataChanged();
                    }
                });
            }
            return true;
        }
        if (view instanceof DoubleBannerView) {
            return true;
        }
        if (view instanceof MultiFlowBannerHolder) {
            final MultiFlowBannerHolder bannerItemView4 = (MultiFlowBannerHolder) view;
            this.getActivity4().post(new Runnable() {
                @Override
                public void run() {
                    bannerItemView4.refreshPages();
                }
            });
            return true;
        }
        if (view instanceof ItemCard) {
            final ItemCard bannerItemView4 = (ItemCard) view;
            this.getActivity4().post(new Runnable() {
                @Override
                public void run() {
                    bannerItemView4.refreshState();
                }
            });
            return true;
        }
        if (view instanceof AppActionView) {
            final AppActionView bannerItemView5 = (AppActionView) view;
            this.getActivity4().post(new Runnable() {
                @Override
                public void run() {
                    bannerItemView5.refreshState();
                }
            });
            return true;
        }
        if (view instanceof BannerVideoHolder) {
            final BannerVideoHolder bannerItemView6 = (BannerVideoHolder) view;
            if (bannerItemView6.getItemData() != null && ((BannerVideoInfo) bannerItemView6.getItemData()).getVersionCode() == 32) {
                this.getActivity4().post(new Runnable() {
                    @Override
                    public void run() {
                        bannerItemView6.onDataChanged();
                    }
                });
            }
            return true;
        }
        // An IconBannerItemView may be refreshed here but still returns false, so the caller goes
        // on to its own handling.
        if (view instanceof IconBannerItemView) {
            final IconBannerItemView bannerItemView7 = (IconBannerItemView) view;
            if (bannerItemView7.getItemData() != null && ((SingleColumnsBanner) bannerItemView7.getItemData()).getVersionCode() == 33) {
                this.activity.post(new Runnable() {
                    @Override
                    public void run() {
                        bannerItemView7.onDataChanged();
                    }
                });
            }
        } else if (view instanceof MultiForumBannerHolder) {
            final MultiForumBannerHolder bannerItemView8 = (MultiForumBannerHolder) view;
            this.getActivity4().post(new Runnable() {
                @Override
                public void run() {
                    bannerItemView8.onDataChanged();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A true result makes refreshItem skip its own handling. A section view updates its status for
     * the id, and a detail action bar gets onItemChanged. A scene card section is refreshed for
     * the id but returns false, so refreshItem still applies its own type checks to it.
     */
    protected boolean updateItemById(final long id, final PageRootView view) {
        if (this.handleViewAction(view)) {
            return true;
        }
        if (view instanceof AppSectionView) {
            final AppSectionView bannerItemView2 = (AppSectionView) view;
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    bannerItemView2.updateStatus(id);
                }
            });
            return true;
        }
        if (view instanceof SceneCardSection) {
            final SceneCardSection section = (SceneCardSection) view;
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    section.refreshItemById(id);
                }
            });
        } else if (view instanceof AppDetailActionBar) {
            final AppDetailActionBar detailActionBar = (AppDetailActionBar) view;
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    detailActionBar.onItemChanged(id);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same dispatch as updateItemById, but keyed by package name. onDownloadDeleted passes null as
     * the name.
     */
    protected boolean updateItemByName(final String packageName, final PageRootView view) {
        if (this.handleViewAction(view)) {
            return true;
        }
        if (view instanceof AppSectionView) {
            final AppSectionView bannerItemView2 = (AppSectionView) view;
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    bannerItemView2.updatePackageStatus(packageName);
                }
            });
            return true;
        }
        if (view instanceof SceneCardSection) {
            final SceneCardSection section = (SceneCardSection) view;
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    section.refreshItemByPackage(packageName);
                }
            });
        } else if (view instanceof AppDetailActionBar) {
            final AppDetailActionBar detailActionBar = (AppDetailActionBar) view;
            this.getActivity4().post((Runnable) new Runnable() {
                @Override
                public void run() {
                    detailActionBar.onPackageChanged(packageName);
                }
            });
            return true;
        }
        return false;
    }

    private void refreshByPackage(final String packageName) {
        this.refreshByPackage(packageName, null);
    }

    /**
     * Does nothing for a null name. Same walk as refreshItem, but it matches download rows by
     * package name and does not rebuild the title.
     */
    private void refreshByPackage(final String packageName, final Integer state) {
        if (packageName == null) {
            return;
        }
        try {
            final List<PageRootView> views = this.getViews();
            for (int i = 0; i < views.size(); ++i) {
                final PageRootView view = views.get(i);
                if (!this.updateItemByName(packageName, view)) {
                    if (view instanceof AppSectionView) {
                        ((AppSectionView) view).updatePackageStatus(packageName);
                    } else if (view instanceof AppDownloadItem) {
                        final AppDownloadItem appDownloadItem = (AppDownloadItem) view;
                        final AppInfo item = (AppInfo) appDownloadItem.getItemInfo();
                        if (packageName.equals(item.getPackageName())) {
                            this.getActivity4().post(new Runnable() {
                                @Override
                                public void run() {
                                    appDownloadItem.updateButton(state);
                                    ResettableCard.this.onBindAppItem(appDownloadItem, item);
                                }
                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onDownloadCreated(final DownloadInfo info) {
        this.refreshItemById(info.getFileSize());
    }

    /**
     * With root quick install enabled, changes to state 5 are ignored. A single id refreshes only
     * the views for that id, while a batch falls back to registerWithActivity.
     */
    @Override
    public void onDownloadStateChanged(final long[] ids, final int state, final int flags) {
        if (AppSettings.getInstance(this.getContext2()).isRootQuickInstall() && state == 5) {
            return;
        }
        if (ids.length == 1) {
            this.refreshItemById(ids[0]);
        } else {
            this.registerWithActivity();
        }
    }

    @Override
    public void onDownloadProgressed(final long id, final long received, final long total) {
        this.refreshItemById(id);
    }

    /**
     * When the first view matches AdapterItemFactory.isTypeMatched, it is offered a refresh with a
     * null package name before the general registerWithActivity call. hasFirstIsSpecial has
     * already checked that the view list is not empty.
     */
    @Override
    public void onDownloadDeleted(final long[] ids) {
        if (this.hasFirstIsSpecial()) {
            this.updateItemByName(null, this.getViews().get(0));
        }
        this.registerWithActivity();
    }

    @Override
    public void onPackageAdded(final PackageInfo info, final boolean replacing) {
        this.refreshByPackage(info.packageName);
    }

    @Override
    public void onPackageStateChanged(final String packageName, final boolean installed) {
        this.refreshByPackage(packageName);
    }

    @Override
    public void onInstallStateChanged(final int currId, final int prevState, final String packageName, final boolean success) {
        this.registerWithActivity();
    }

    @Override
    public void onInstallStart(final long aid) {
        this.refreshItemById(aid);
    }

    /**
     * Only a false flag triggers a refresh here.
     */
    @Override
    public void onInstallEnd(final long aid, final boolean flag) {
        if (!flag) {
            this.refreshItemById(aid);
        }
    }

    @Override
    public void onInstallCancel(final long aid) {
        this.refreshItemById(aid);
    }

    /**
     * Adds 36 view types to the base count for the banner and card rows.
     */
    @Override
    protected int getTypeCount() {
        return super.getTypeCount() + 36;
    }

    /**
     * Walks banners in order. The banner whose position plus getOffset equals the row picks its
     * type from its version code, and some codes split further by banner fields. Each banner above
     * the row adds one to offset. Example: with banners at 2 and 5 and getOffset 0, row 7 ends
     * with offset 2 and reads list item 5.
     */
    @Override
    protected int getDataViewType(final int position) {
        int offset = 0;
        int result = -1;
        if (this.hasExtraItems()) {
            // banners are interleaved with the list at their own positions
            for (final AppBaseInfo2 banner2 : this.banners) {
                if (position == banner2.getPosition() + this.getOffset()) {
                    switch (banner2.getVersionCode()) {
                        case 1:
                        case 2: {
                            if (StringUtils.isEmpty(((SingleColumnsBanner) banner2).getImage3GUrl())) {
                                result = 6;
                                break;
                            }
                            result = 13;
                            break;
                        }
                        case 10: {
                            result = 9;
                            break;
                        }
                        case 20: {
                            result = 11;
                            break;
                        }
                        case 19: {
                            result = 12;
                            break;
                        }
                        case 12: {
                            result = 7;
                            break;
                        }
                        case 11: {
                            result = 10;
                            break;
                        }
                        case 21: {
                            result = 14;
                            break;
                        }
                        case 23: {
                            result = 16;
                            break;
                        }
                        case 22: {
                            result = 15;
                            break;
                        }
                        case 25: {
                            result = 21;
                            break;
                        }
                        case 33: {
                            result = 26;
                            break;
                        }
                        case 30: {
                            result = 23;
                            break;
                        }
                        case 39: {
                            result = 39;
                            break;
                        }
                        case 38: {
                            result = 38;
                            break;
                        }
                        case 31: {
                            result = 24;
                            break;
                        }
                        case 45: {
                            result = 32;
                            break;
                        }
                        case 46: {
                            result = 30;
                            break;
                        }
                        case 44: {
                            result = 31;
                            break;
                        }
                        case 40: {
                            result = 33;
                            break;
                        }
                        case 26: {
                            if (((SingleColumnsBanner) banner2).getReviewCount() == 1) {
                                result = 17;
                                break;
                            }
                            result = 18;
                            break;
                        }
                        case 29: {
                            result = 22;
                            break;
                        }
                        case 35: {
                            result = 29;
                            break;
                        }
                        case 41: {
                            final AppListResult sort1 = (AppListResult) banner2;
                            if (sort1.getItems().size() == 1) {
                                if (sort1.hasMore()) {
                                    result = 36;
                                    break;
                                }
                                result = 37;
                                break;
                            }
                            if (sort1.hasMore()) {
                                result = 35;
                                break;
                            }
                            result = 34;
                            break;
                        }
                        case 32: {
                            result = 25;
                            break;
                        }
                        case 27: {
                            result = 19;
                            break;
                        }
                        case 28: {
                            result = 20;
                            break;
                        }
                        // Version 8 or 9 groups split by their selected index: 0 gives type 8, 1
                        // gives 27, 2 gives 28, and any other index leaves -1.
                        case 8:
                        case 9: {
                            final AppGroupInfo sort = (AppGroupInfo) banner2;
                            if (sort.getSelectedIndex() == 0) {
                                result = 8;
                                break;
                            }
                            if (sort.getSelectedIndex() == 1) {
                                result = 27;
                                break;
                            }
                            if (sort.getSelectedIndex() == 2) {
                                result = 28;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The walk stops at the matching banner, so offset counts only the banners
                    // before it.
                    break;
                }
                if (position > banner2.getPosition() + this.getOffset() && position != offset) {
                    ++offset;
                }
            }
        }
        // A banner type is kept only when it is below getViewTypeCount() plus one. An unknown
        // version leaves -1, and the row is then typed from the list item through getAppItemType
        // and finally the base class.
        if (result != -1 && result < this.getViewTypeCount() + 1) {
            return result;
        }
        final int sort2 = this.getAppItemType(position, offset);
        if (sort2 != -1) {
            return sort2;
        }
        return super.getDataViewType(position);
    }

    /**
     * Reads the list item behind the row, at position minus the banners above. A valid entry whose
     * first app has getIsGood 5 gets type 5, and other valid entries get the base type. An entry
     * that fails isValid gets 4, which createItem sends to createFallbackView, and a
     * non-AppListInfo gives -1.
     */
    public int getAppItemType(final int position, final int offset) {
        final Object item = super.getItem(position - offset);
        if (item instanceof AppListInfo) {
            final AppListInfo app = (AppListInfo) item;
            if (AppListInfo.isValid(app)) {
                switch (app.getAppList().get(0).getIsGood()) {
                    case 3: {
                        return super.getDataViewType(position);
                    }
                    case 5: {
                        return 5;
                    }
                    default: {
                        return super.getDataViewType(position);
                    }
                }
            } else {
                return 4;
            }
        }
        return -1;
    }

    /**
     * Uses the same walk as getDataViewType: a banner at the row is returned itself. Otherwise
     * headerOffset counts the banners above the row, and getOverrideItem is asked before the base
     * item at position minus headerOffset.
     */
    @Override
    public Object getItem(final int position) {
        this.headerOffset = 0;
        if (this.hasExtraItems()) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (position == baseInfo2.getPosition() + this.getOffset()) {
                    return baseInfo2;
                }
                if (position > baseInfo2.getPosition() + this.getOffset() && position != this.headerOffset) {
                    ++this.headerOffset;
                }
            }
        }
        final Object aboveItem = this.getOverrideItem(position);
        if (aboveItem != null) {
            return aboveItem;
        }
        return super.getItem(position - this.headerOffset);
    }

    /**
     * Stores the result in AppSettings2. It then marks the first matching plan banner (by plan id)
     * or subscribe-list entry (by subscribe id) with state 2, a resource string and the done
     * count. It refreshes the adapter once and returns at that first match, so later banners are
     * left alone.
     */
    @Override
    public void onSubscribeResult(final AppActionView.SubscribeResult result) {
        if (result == null) {
            return;
        }
        AppSettings2.getInstance(this.getActivity4()).addBannerSubscribe(result);
        if (this.hasExtraItems()) {
            for (final AppBaseInfo2 banner2 : this.banners) {
                if (banner2 instanceof PlanAppActionBanner) {
                    final PlanAppActionBanner singleBanner = (PlanAppActionBanner) banner2;
                    if (result.getCode() != singleBanner.getPlanId()) {
                        continue;
                    }
                    singleBanner.setState(2);
                    singleBanner.setStateText(this.getActivity4().getStringById(2131559518));
                    singleBanner.setNum(result.getDoneNumber());
                    this.getActivity4().notifyAdapterChanged(this);
                    return;
                } else {
                    if (!(banner2 instanceof SubscribeActionList)) {
                        continue;
                    }
                    final SubscribeActionList subscribeActionList = (SubscribeActionList) banner2;
                    if (subscribeActionList.getSubscribeList() == null) {
                        continue;
                    }
                    for (final SubscribeActionAppInfo actionAppInfo : subscribeActionList.getSubscribeList()) {
                        if (result.getCode() == actionAppInfo.getSubscribeId()) {
                            actionAppInfo.setSubscribeState(2);
                            actionAppInfo.setSubscribeStateText(this.getActivity4().getStringById(2131559518));
                            actionAppInfo.setSubscribeNum(result.getDoneNumber());
                            this.getActivity4().notifyAdapterChanged(this);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Banner rows are added to the base count, so 20 list items and 3 banners give 23 rows.
     */
    @Override
    public int getCount() {
        if (this.hasExtraItems()) {
            return super.getCount() + this.banners.size();
        }
        return super.getCount();
    }

    protected boolean hasExtraItems() {
        return this.banners != null && this.banners.size() > 0;
    }

    /**
     * True when views exist and AdapterItemFactory.isTypeMatched accepts the first one.
     */
    private boolean hasFirstIsSpecial() {
        final List<PageRootView> views = this.getViews();
        return views != null && views.size() > 0 && AdapterItemFactory.isTypeMatched(views.get(0));
    }

    private StateManager getStateManager() {
        return StateManager.getInstance();
    }

    /**
     * The listener is added to the StateManager singleton, which other adapters share.
     */
    public void addStateListener(final StateManager.StateListener stateListener) {
        this.getStateManager().addStateListener(stateListener);
    }

    public void removeStateListener(final StateManager.StateListener stateListener) {
        this.getStateManager().removeStateListener(stateListener);
    }

    /**
     * Applies only a follow, not an unfollow, and only to a source 1 community banner with the
     * matching target id. The first such banner gets its follow count plus one as like count and
     * is enabled, then the adapter refreshes once.
     */
    @Override
    public void onFollowChanged(final long followId, final boolean follow) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner)) {
                    continue;
                }
                final CommunityBanner communityBanner = (CommunityBanner) baseInfo2;
                if (followId != communityBanner.getTargetId() || communityBanner.getSource() != 1 || !follow) {
                    continue;
                }
                communityBanner.setLikeCount((long) (communityBanner.getFollowCount() + 1L));
                communityBanner.setEnabled(true);
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
    }

    /**
     * Updates the first source 1 community banner with the matching target id and refreshes the
     * adapter once.
     */
    @Override
    public void onLikeChanged(final long likeId) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner)) {
                    continue;
                }
                final CommunityBanner communityBanner = (CommunityBanner) baseInfo2;
                if (likeId != communityBanner.getTargetId() || communityBanner.getSource() != 1) {
                    continue;
                }
                communityBanner.setCommentCount(communityBanner.getLikeCount() + 1);
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
    }

    /**
     * Applies to a community banner with the matching target id whose source is 2 or 3. Only the
     * first match gets the new comment count.
     */
    @Override
    public void onCountUpdated(final long id, final int count) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner)) {
                    continue;
                }
                final CommunityBanner communityBanner = (CommunityBanner) baseInfo2;
                if (id != communityBanner.getTargetId() || communityBanner.getSource() != 2 && communityBanner.getSource() != 3) {
                    continue;
                }
                communityBanner.setCommentCount(count);
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
    }

    /**
     * For a source 2 or 3 community banner with the matching target id, the like count is raised
     * only when followed, but the banner is enabled either way.
     */
    @Override
    public void onFollowToggled(final long followId, final boolean followed) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner)) {
                    continue;
                }
                final CommunityBanner communityBanner = (CommunityBanner) baseInfo2;
                if (followId != communityBanner.getTargetId() || communityBanner.getSource() != 2 && communityBanner.getSource() != 3) {
                    continue;
                }
                if (followed) {
                    communityBanner.setLikeCount((long) (communityBanner.getFollowCount() + 1L));
                }
                communityBanner.setEnabled(true);
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
    }

    /**
     * Refreshes the adapter once if any banner is a community or forum banner. The scroll
     * listener's state is refreshed regardless.
     */
    @Override
    public void onDataRefreshed() {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner) && !(baseInfo2 instanceof MultiForumPageInfo) && !(baseInfo2 instanceof MultiForumInfo)) {
                    continue;
                }
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshState(this.activity, this.scrollListener);
    }

    /**
     * A banner triggers the refresh when it is a source 1 community banner whose non-empty
     * business sign equals the info's package name, or when it is either forum banner type.
     */
    @Override
    public void onFollowsUpdated(final boolean followed, final boolean success, final FollowsInfo info, final MarketBaseActivity activity2) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner) || StringUtils.isEmpty(((CommunityBanner) baseInfo2).getBusinessSign()) || !((CommunityBanner) baseInfo2).getBusinessSign().equals(info.getPackageName()) || ((CommunityBanner) baseInfo2).getSource() != 1) {
                    if (!(baseInfo2 instanceof MultiForumPageInfo) && !(baseInfo2 instanceof MultiForumInfo)) {
                        continue;
                    }
                }
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshState(this.activity, this.scrollListener);
    }

    /**
     * Same matching as onFollowsUpdated, on the follow-change event.
     */
    @Override
    public void onFollowsChanged(final boolean followed, final FollowsInfo info) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner) || StringUtils.isEmpty(((CommunityBanner) baseInfo2).getBusinessSign()) || !((CommunityBanner) baseInfo2).getBusinessSign().equals(info.getPackageName()) || ((CommunityBanner) baseInfo2).getSource() != 1) {
                    if (!(baseInfo2 instanceof MultiForumPageInfo) && !(baseInfo2 instanceof MultiForumInfo)) {
                        continue;
                    }
                }
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshState(this.activity, this.scrollListener);
    }

    /**
     * Any community banner or MultiForumInfo banner triggers a single adapter refresh.
     */
    @Override
    public void onRefreshRequested() {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner)) {
                    if (!(baseInfo2 instanceof MultiForumInfo)) {
                        if (!(baseInfo2 instanceof MultiForumInfo)) {
                            continue;
                        }
                    }
                }
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshState(this.activity, this.scrollListener);
    }

    /**
     * A banner triggers the refresh when it is a source 2 community banner whose non-empty
     * business sign equals the forum id, or when it is a MultiForumInfo.
     */
    @Override
    public void onForumUpdated(final boolean forum, final boolean success, final ForumInfo info, final MarketBaseActivity activity2) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner) || StringUtils.isEmpty(((CommunityBanner) baseInfo2).getBusinessSign()) || !((CommunityBanner) baseInfo2).getBusinessSign().equals(info.getId()) || ((CommunityBanner) baseInfo2).getSource() != 2) {
                    if (!(baseInfo2 instanceof MultiForumInfo)) {
                        if (!(baseInfo2 instanceof MultiForumInfo)) {
                            continue;
                        }
                    }
                }
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshState(this.activity, this.scrollListener);
    }

    /**
     * Same matching as onForumUpdated, on the forum-change event.
     */
    @Override
    public void onForumChanged(final boolean main, final ForumInfo info) {
        if (this.hasExtraItems() && this.banners != null) {
            for (final AppBaseInfo2 baseInfo2 : this.banners) {
                if (!(baseInfo2 instanceof CommunityBanner) || StringUtils.isEmpty(((CommunityBanner) baseInfo2).getBusinessSign()) || !((CommunityBanner) baseInfo2).getBusinessSign().equals(info.getId()) || ((CommunityBanner) baseInfo2).getSource() != 2) {
                    if (!(baseInfo2 instanceof MultiForumInfo)) {
                        if (!(baseInfo2 instanceof MultiForumInfo)) {
                            continue;
                        }
                    }
                }
                this.getActivity4().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshState(this.activity, this.scrollListener);
    }

    /**
     * Passed to bindIcon as isGrid. Subclasses override it to get grid-style title bitmaps.
     */
    protected boolean isGridMode() {
        return false;
    }

    /**
     * Passed to bindIcon as force, which allows the badge bitmap.
     */
    protected boolean isCompactMode3() {
        return false;
    }

    /**
     * Gate checked first by expandRecommend. It is true by default.
     */
    protected boolean isRecomEnabled() {
        return true;
    }

    @Override
    public boolean isAutoLoadEnabled() {
        return true;
    }

    protected abstract int getLayoutType();

    /**
     * Stat code that onItemClick reports when a list row opens its detail page. It is -1 by
     * default.
     */
    protected int getFooterType() {
        return -1;
    }

    protected abstract CharSequence buildTitle(final int p0, final AppInfo p1);

    /**
     * Becomes the row's time text in bindAppItem. It is null by default.
     */
    protected CharSequence buildSubtitle(final int position, final AppInfo item) {
        return null;
    }

    /**
     * Builds the request for the next page. Returning null makes requestPage report 200 without
     * recording a request class.
     */
    protected abstract ProtocolRequest createPager(final List<AppListInfo> p0, final List<AppBaseInfo2> p1, final int p2, final int p3);

    /**
     * Runs only when a download row is first created, not when it is rebound.
     */
    protected void onBindItem(final int position, final AppDownloadItem view, final AppInfo item) {
    }

    /**
     * A non-null result replaces the list item at a row that no banner occupies.
     */
    public Object getOverrideItem(final int position) {
        return null;
    }

    public int getBannerCount() {
        return 0;
    }

    @Override
    public int getLayoutColumns() {
        return 4;
    }

    /**
     * Shift added to every banner position by getItem and getDataViewType. With 1, a banner at
     * position 3 sits on row 4.
     */
    protected int getOffset() {
        return 0;
    }

    @Override
    public int getSpan() {
        return 1;
    }

    /**
     * Key returned by a new DoubleBannerView and IdProvider's top stats id. It is 0 by default.
     */
    public int getHeaderCount(final int position) {
        return 0;
    }

    /**
     * Per-cell id returned by the anonymous getItemId overrides and IdProvider, and reported on
     * banner clicks. It is 0 by default.
     */
    public int getHeaderCountFor(final int position, final int index) {
        return 0;
    }

    /**
     * Maps a download state to a stats code for row clicks. It is -1 by default.
     */
    protected int getCustomViewType(final int state) {
        return -1;
    }

    /**
     * Supplies the column offset of new ItemCardHolder rows.
     */
    public int getTopOffset() {
        return 0;
    }

    @Override
    public void onItemSelected(final int position) {
    }

    protected void onBindAppItem(final AppDownloadItem view, final AppInfo item) {
    }

    protected void onBindAppItemWithType(final AppDownloadItem view, final AppInfo item, final int type) {
    }

    /**
     * Stats id source for multi-flow and carousel cards. It always asks for row 0's ids, whatever
     * row the card is on.
     */
    class IdProvider implements MultiFlowBannerHolder.StatsProvider {
        private IdProvider() {
        }

        @Override
        public long getStatIdAt(final int inner) {
            return ResettableCard.this.getHeaderCountFor(0, inner);
        }

        @Override
        public long getTopStatId() {
            return ResettableCard.this.getHeaderCount(0);
        }

        @Override
        public long getBottomStatId() {
            return ResettableCard.this.getBannerCount();
        }
    }
}
