/*
 * Runs a paged, sectioned list of app cards. Section data comes from subclasses, and a separate
 * list of banners is placed into it by position. For each child position the adapter picks a view
 * type, then builds or rebinds the matching card holder. Data arrives through setSections,
 * setBannerItems, setData or loadMore; loadMore fetches a page on the loading thread and hands the
 * counter update and section append to the UI thread through post2. Download, install, package,
 * subscribe, follow and forum callbacks from the registered managers either refresh the bound
 * holders that match, or edit the matching banner and ask the activity to refresh the adapter.
 * Subclasses supply loadSections, getSectionItem, getSectionTitle and createHeaderHolder, and
 * choose the paging and banner mode through isLoadMoreByCount, getSectionPageSize and
 * usesItemCountForSections. The unregistered flag links unregisterListeners to the next
 * registerListeners, so that call forces one refresh.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import com.priravan.market.control.DownloadManager;

/**
 * 需要在ActivityResume时启动，在Pause时停止监听
 */
public abstract class BaseListAdapter<Data, SectionData extends Countable<Data>, Filter> extends
        SectionedListAdapter3 implements AppItemHolder.ClickListener,
        RelatedAppsCard.ListChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AppManager.AppUpdateListener, AppManager.AppCountListener, AppManager.AppDataListener,
        AppManager.PackageChangeListener, AppManager.AppVersionListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver, PreviewCommentManager.PreviewObserver,
        EventHub.EventListener {

    /**
     * Total item count of all sections received so far, summed from each section's count(). When
     * isLoadMoreByCount is true it is the offset for the next page, and it is compared with
     * getPageSize to decide hasMore.
     */
    private int loadedCount = 0;

    /**
     * Header object of the page. For section 0, isFirstInSection reads its content; onScroll
     * notifies it on reaching the top; the follow and forum callbacks pass it to
     * AdapterItemFactory.refreshHeader. It may be null until setRefreshable is called.
     */
    private Refreshable refreshable;
    /**
     * DownloadManager instance for the host activity. It receives this adapter as download and
     * install observer, and onItemButtonClick uses it to start, pause, resume, retry, install and
     * patch downloads.
     */
    private DownloadManager favoriteManager;

    private AppManager appManager;
    /**
     * Sections currently shown. Entries are added only through addSection, so sections rejected by
     * isSectionFiltered never appear here, and duplicates reported by isSameSection are merged
     * into the existing entry instead of being added.
     */
    protected List<SectionData> sections;
    /**
     * Banner items placed among the section content. Each item's getAppId value serves as its
     * target position: findItemById matches it against a section or row index, and addBannerItems
     * and fixBannerPositions rewrite it. The copy-on-write list lets the callbacks iterate it
     * while it is replaced.
     */
    protected CopyOnWriteArrayList<AppBaseInfo2> items3;
    private Set<Filter> filters = null;
    /**
     * The next three views belong to the load-more footer. getFooterView fills them, and the
     * constructor calls it, so they exist before loadMore or onRetryClick touch them.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private Button retryButton;

    /**
     * Section whose title and options were last pushed into the pinned header. -1 means none, so
     * configurePinnedHeader re-binds on its next call; notifyDataSetChanged resets it to -1.
     */
    protected int lastSection = -1;

    private MarketBaseActivity hostActivity;

    private AppSettings statsManager;
    /**
     * When true, canLoadMore refuses further pages. loadMore sets it from the loading thread after
     * a failed page, and onRetryClick clears it on the UI thread, hence volatile.
     */
    private volatile boolean paused = false;

    /**
     * Answer returned by hasMoreData. The constructor, findViewById2, applySections and loadMore
     * recompute it from the latest counts.
     */
    private volatile boolean hasMore;

    /**
     * Measured height of an app item's root view, written 200 ms after createAppItem builds a
     * holder. expandRecommend uses it as the expanded height and falls back to 50 dp while it is
     * still 0.
     */
    protected volatile int rootViewHeight = 0;
    /**
     * One rising-number animation per TopAppBanner key. A recycled CardItemView bound to the same
     * key is re-attached to the running task instead of restarting it. Access is guarded by
     * synchronizing on this map.
     */
    protected HashMap<String, CountdownTask> animationsByKey;
    /**
     * Keys recorded by markKeyLoaded and queried by setDownloadCenterText. Both synchronize on the
     * set.
     */
    protected HashSet<String> requestedKeys;
    private CountdownTask currentAnimation = null;
    /**
     * Recommendation info per app id, stored by onRecommendInfoLoaded next to the copy it sets on
     * the AppInfo.
     */
    private Map<Long, DownloadRecommInfo> userStatusByAppId;
    /**
     * Set by unregisterListeners and cleared by registerListeners, which then asks the activity to
     * refresh this adapter because events were missed while it was unregistered.
     */
    private boolean unregistered = false;
    /**
     * Optional page container. When set, several card factories register their root or content
     * view with it as a header view, and banner video holders get it as their player callback.
     */
    private PageGroup pageGroup;
    /**
     * Count of sections received, including any that appendSections filtered out or merged, so it
     * can exceed sections.size(). It is the next offset when paging by sections.
     */
    private int sectionCount;
    private View loadingView;
    private View emptyStateView;
    protected Drawable placeholderDrawable;
    /**
     * Last firstVisibleItem reported to onScroll, kept so a scroll back to row 0 is reported only
     * once.
     */
    int firstVisibleItem = 0;

    /**
     * For each index passed as childPosition to getItemForPosition, the banners it has already
     * returned there. getSectionItemCount uses the list size as the number of extra children, and
     * getItemForPosition uses it to shift later indexes past those banners.
     */
    private SparseArray<List<AppBaseInfo2>> cachedItemsByPosition = new SparseArray<>();

    protected MarketBaseActivity getActivity3() {
        return hostActivity;
    }

    protected List<SectionData> getSections2() {
        return sections;
    }

    protected DownloadManager getFavoriteManager() {
        return favoriteManager;
    }

    protected AppManager getData3() {
        return appManager;
    }

    protected Set<Filter> getFilters() {
        return filters;
    }


    public int getLoadedCount() {
        return loadedCount;
    }


    /**
     * Binds a TopAppBanner to the card, then animates its number from 0 up to getNum over 2000 ms.
     * Tasks are kept per key in animationsByKey. A second call for the same key only moves the
     * existing task to the new card. A null banner leaves the card untouched.
     */
    public void updateProgress(CardItemView cardItem, TopAppBanner item4) {
        if (item4 == null) {
            return;
        }
        synchronized (this.animationsByKey) {
            cardItem.bindData(item4);
            this.currentAnimation = this.animationsByKey.get(item4.getKey());
            if (this.currentAnimation == null) {
                // The range is 0 to getNum truncated to int.
                this.currentAnimation = CountdownTask.create(new int[]{0, (int) item4.getNum()});
                this.currentAnimation.setTarget(cardItem);
                this.currentAnimation.setDuration(2000L);
                this.currentAnimation.setCallback(new ProgressTask.ProgressCallback() {
                    @Override
                    public void onProgressChanged(ProgressTask progressTask) {
                        // Only the task still registered for the key of the data now bound to its
                        // target may write text. A recycled card showing other data therefore
                        // ignores frames from an older task.
                        if (progressTask instanceof CountdownTask) {
                            CountdownTask countdownTask = (CountdownTask) progressTask;
                            CountdownTask registeredTask = BaseListAdapter.this.animationsByKey
                                    .get(((TopAppBanner) countdownTask.getTarget().getData3()).getKey());
                            if (registeredTask == progressTask) {
                                String labelText = progressTask.getLabelText().toString();
                                int i = labelText.length();
                                // Target width is the digit count of the final number, capped at
                                // 8. Example: final 12345 and running label "42" give j = 5 and i
                                // = 2, so the text shown is "00042".
                                int j = Math.min(String.valueOf(((TopAppBanner) registeredTask.getTarget()
                                        .getData3()).getNum()).length(), 8);
                                String paddedText;
                                if (j > 8) {
                                    paddedText = "99999999";
                                } else {
                                    // pad the running value with leading zeros up to the final width
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // When the label is already as wide as the target the loop
                                    // does not run and the label is shown unpadded.
                                    for (int k = 0; k < j - i; k++) {
                                        stringBuilder.append("0");
                                    }
                                    paddedText = stringBuilder.append(labelText).toString();
                                }
                                // On the last frame the exact final number is shown without
                                // padding, so the value left on screen matches the data.
                                if (progressTask.getProgress() >= 1.0F) {
                                    registeredTask.getTarget().setRiseNumText(""
                                            + ((TopAppBanner) registeredTask.getTarget().getData3()).getNum());
                                } else {
                                    registeredTask.getTarget().setRiseNumText(paddedText);
                                }
                            }
                        }
                    }
                });
                this.animationsByKey.put(item4.getKey(), this.currentAnimation);
                this.currentAnimation.start();
            } else {
                this.currentAnimation.setTarget(cardItem);
                if (!this.currentAnimation.isRunning()) {
                    this.currentAnimation.getTarget().setRiseNumText("" + item4.getNum());
                }
            }
            return;
        }
    }

    /**
     * Returns true only if markKeyLoaded has recorded this key. An empty or null key returns false
     * without locking.
     */
    public boolean setDownloadCenterText(String key) {
        if (!StringUtils.isEmpty((CharSequence) key) && this.requestedKeys != null) {
            synchronized (this.requestedKeys) {
                return this.requestedKeys.contains(key);
            }
        }
        return false;
    }

    /**
     * Records a key for setDownloadCenterText. Empty keys are ignored, and a repeated key changes
     * nothing because the set keeps one copy.
     */
    public void markKeyLoaded(String key) {
        if ((StringUtils.isEmpty((CharSequence) key)) || (requestedKeys == null)) {
            return;
        }
        synchronized (requestedKeys) {
            this.requestedKeys.add(key);
            return;
        }
    }

    /**
     * The given sections go through appendSections, so filtering and merging apply. loadedCount
     * and sectionCount, however, come from the raw list. Overridable methods such as
     * isSectionFiltered, isLoadMoreByCount and getSectionPageSize run here before any subclass
     * constructor body, so overrides must not depend on subclass fields.
     */
    public BaseListAdapter(MarketBaseActivity activity, List<SectionData> sections, ListView listView,
                           Set<Filter> filters, boolean registerClickListener) {
        super(activity);
        this.hostActivity = activity;
        this.favoriteManager = DownloadManager.getInstance(activity);
        this.appManager = AppManager.getInstance((Context) activity);
        this.statsManager = AppSettings.getInstance(activity);
        // A fresh list, so appends made by the adapter never modify the caller's list.
        this.sections = new ArrayList<>();
        this.filters = filters;
        this.animationsByKey = new HashMap<>();
        this.requestedKeys = new HashSet<>();
        this.userStatusByAppId = new HashMap<>();
        this.hasMore = true;

        if (sections != null) {
            appendSections(sections);
            sectionCount = sections.size();
            for (SectionData section : sections) {
                loadedCount += section.count();
            }
            Logger.debug("new mLoadedCount " + loadedCount);
            // Same rule as applySections. Example with section paging and the default page size of
            // 10: ten initial sections leave hasMore true, seven set it false.
            hasMore = isLoadMoreByCount() ? (loadedCount >= getPageSize()) : (sectionCount >= getSectionPageSize());

        }

        if (listView != null) {
            setListView(listView);
            if (registerClickListener) {
                // Click handling is wired only on request. onItemClick and onItemLongClick below
                // run only when the adapter is registered here.
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
            }
        }
        // Inflates the footer now so that errorLayout, loadingLayout and retryButton are non-null
        // before a loadMore failure or a retry click uses them.
        getFooterView(0, (View) null, (ViewGroup) null);
    }


    public BaseListAdapter(MarketBaseActivity activity, List<SectionData> sections,
                           ListView listView, PageGroup pageGroup) {
        this(activity, sections, listView, null, true);
        this.pageGroup = pageGroup;
    }

    public BaseListAdapter(MarketBaseActivity activity, List<SectionData> sections, ListView listView) {
        this(activity, sections, listView, null, true);
    }

    @Override
    public void setListView(AbsListView listView) {
        super.setListView(listView);
        boolean isMarket = listView instanceof MarketListView;
    }

    /**
     * Replaces loadedCount with the given value and recomputes hasMore by the constructor's rule.
     * sectionCount is left as it was.
     */
    public void findViewById2(int firstVisibleItem) {
        this.loadedCount = firstVisibleItem;
        this.hasMore = (isLoadMoreByCount() ? (this.loadedCount >= getPageSize()) : (this.sectionCount >= getSectionPageSize()));
    }

    /**
     * Registers this adapter with the DownloadManager, AppManager, EventHub and
     * PreviewCommentManager. After an unregisterListeners call it first asks the activity to
     * refresh this adapter, since callbacks were missed in between.
     */
    public void registerListeners() {
        if (unregistered) {
            getActivity3().notifyAdapterChanged(this);
            unregistered = false;
        }
        getFavoriteManager().registerDownloadObserver((DownloadManager.DownloadObserver) this);
        getFavoriteManager().registerInstallObserver((DownloadManager.InstallObserver) this);
        getData3().addListener((AppManager.PackageChangeListener) this);
        getData3().addListener((AppManager.AppUpdateListener) this);
        EventHub.getInstance().addListener(this);
        PreviewCommentManager.getInstance((Context) this.getActivity3()).registerObserver(this);

        AppManager.getInstance((Context) getActivity3()).addListener((AppManager.AppVersionListener) this);
        // The AppCountListener registration takes an extra first argument, 0; removal below takes
        // only the listener.
        AppManager.getInstance((Context) getActivity3()).addListener(0, (AppManager.AppCountListener) this);
        AppManager.getInstance((Context) getActivity3()).addListener((AppManager.AppDataListener) this);
    }

    /**
     * Removes every registration made by registerListeners and sets unregistered, so the next
     * registration forces a refresh.
     */
    public void unregisterListeners() {
        getFavoriteManager().unregisterDownloadObserver((DownloadManager.DownloadObserver) this);
        getFavoriteManager().unregisterInstallObserver((DownloadManager.InstallObserver) this);
        getData3().removeListener((AppManager.PackageChangeListener) this);
        getData3().removeListener((AppManager.AppUpdateListener) this);
        unregistered = true;

        EventHub.getInstance().removeListener(this);
        PreviewCommentManager.getInstance((Context) this.getActivity3()).unregisterObserver(this);

        AppManager.getInstance((Context) getActivity3()).removeListener((AppManager.AppVersionListener) this);
        AppManager.getInstance((Context) getActivity3()).removeListener((AppManager.AppCountListener) this);
        AppManager.getInstance((Context) getActivity3()).removeListener((AppManager.AppDataListener) this);
    }

    /**
     * Called by getPinnedHeaderView, once per call, to build the holder whose root view becomes
     * the pinned header.
     */
    public abstract CardHolder<SectionData> createHeaderHolder();

    /**
     * Stores the holder as the view's tag, because configurePinnedHeader and
     * updatePinnedHeaderState find it through getTag(). Both backgrounds are cleared. If the
     * holder has no root view, no tag is set and null is returned.
     */
    @Override
    public View getPinnedHeaderView() {
        CardHolder<SectionData> holder = this.createHeaderHolder();

        View actualView = holder.getRootView();

        if (actualView != null) {
            actualView.setTag(holder);
        }

        holder.setBackgroundOverlay((Drawable) null);
        holder.setRootBackground((Drawable) null);

        return actualView;
    }

    /**
     * Resolves the child item first, so the type always reflects the item that getChildItem
     * returns, banners included.
     */
    @Override
    protected int getChildViewType(int groupPosition, int childPosition, int index) {
        return getItemViewTypeFor(getChildItem(groupPosition, childPosition, index), groupPosition, childPosition, index);
    }

    /**
     * Maps an item to the view-type number that createItem switches on. The two must stay in step.
     * For AppBaseInfo2 the choice comes from getVersionCode; for BaseAppInfo from getItemType,
     * where 9 picks the app download row; anything else uses the superclass type. Version codes 9,
     * 26 and 41 cast the item to AppGroupInfo, SingleColumnsBanner and AppListResult, so items
     * carrying those codes must be of those classes.
     */
    private int getItemViewTypeFor(Object item, int groupPosition, int childPosition, int index) {
        if (item instanceof AppBaseInfo2) {
            AppBaseInfo2 item1 = (AppBaseInfo2) item;
            if (item1 != null) {
                int version = item1.getVersionCode();
                switch (version) {
                    case 35:
                        return 26;
                    case 1:
                    case 2:
                        // Codes 1 and 2: a SingleColumnsBanner with review content gets the
                        // detail-title card (10); any other item gets the plain item card (5).
                        if ((item1 instanceof SingleColumnsBanner) && !StringUtils.isEmpty((CharSequence) ((SingleColumnsBanner) item1).getReviewsContent())) {
                            return 10;
                        }

                        return 5;
                    case 8:
                        return 8;
                    case 9: {
                        // Selected index 0, 1 or 2 picks type 7, 24 or 25; any other index falls
                        // back to 8. Types 7 and 8 go to createFlowBannerHolder, and 24 and 25 go
                        // to createMultiFlowBanner.
                        AppGroupInfo info = (AppGroupInfo) item1;
                        if (info.getSelectedIndex() == 0) {
                            return 7;
                        }
                        if (info.getSelectedIndex() == 1) {
                            return 24;
                        }
                        if (info.getSelectedIndex() == 2) {
                            return 25;
                        }
                        return 8;
                    }
                    case 21:
                        return 11;
                    case 22:
                        return 12;
                    case 23:
                        return 13;
                    case 25:
                        return 20;
                    case 26:
                        // Both results lead to createAppBannerItem, which checks the review count
                        // again to pick the single-app or banner layout.
                        if (((SingleColumnsBanner) item1).getReviewCount() == 1) {
                            return 14;
                        }

                        return 15;
                    case 27:
                        return 16;
                    case 28:
                        return 17;
                    case 29:
                        return 18;
                    case 30:
                        return 19;
                    case 31:
                        return 21;
                    case 32:
                        return 22;
                    case 33:
                        return 23;
                    case 38:
                        return 35;
                    case 39:
                        return 36;
                    case 40:
                        return 30;
                    case 41: {
                        AppListResult item2 = (AppListResult) item1;
                        // Four variants split by list size and paging. Example: a one-item list
                        // with more pages gives 33, which createItem builds as a scene card with
                        // containsPage true.
                        if (item2.getItems().size() == 1) {
                            if (item2.hasMore()) {
                                return 33;
                            }

                            return 34;
                        }

                        if (item2.hasMore()) {
                            return 32;
                        }

                        return 31;
                    }
                    case 44:
                        return 28;
                    case 45:
                        return 29;
                    case 46:
                        return 27;
                    default:
                        break;
                }
            }
        } else if (item instanceof BaseAppInfo) {
            // Item type 3 deliberately takes the superclass type, the same result as the
            // fall-through at the end.
            int type = ((BaseAppInfo) item).getItemType();

            if (type == 3) {
                return super.getChildViewType(groupPosition, childPosition, index);
            } else if (type == 9) {
                return 9;
            }
        }

        return super.getChildViewType(groupPosition, childPosition, index);
    }

    /**
     * Adds 32 view-type slots to the superclass base. The listed terms sum to 32.
     */
    @Override
    protected int getViewTypeBase() {
        return super.getViewTypeBase() + 6 + 4 + 4 + 2 + 1 + 1 + 1 + 2 + 1 + 3 + 3 + 1 + 2 + 1;
    }

    /**
     * Number of banner children added to a section. In item-count mode a section gets exactly one
     * extra child when some banner's position equals the section index. Otherwise it is the size
     * of the cached list for that index, which grows only as getItemForPosition hands out banners.
     */
    protected int getSectionItemCount(int section) {
        if (this.usesItemCountForSections()) {
            if (this.findItemById(section) != null) {
                return 1;
            }
        } else {
            List<AppBaseInfo2> items = cachedItemsByPosition.get(section);

            if (items != null) {
                return items.size();
            }
        }

        return 0;
    }

    public boolean hasItems() {
        return items3 != null && items3.size() > 0;
    }

    @Override
    public final Object getChildItem(int groupPosition, int childPosition, int index) {
        return getItemForPosition(groupPosition, childPosition, index);
    }

    /**
     * Resolves a child position to either a banner or a section item. In item-count mode the
     * banner for section childPosition sits just past that section's last real item; for example,
     * a section of 3 items with a banner at position 2 returns the banner for index 3. In the
     * other mode a banner matches groupPosition minus the list's header count minus childPosition,
     * which requires the list view to be a ListView.
     */
    private Object getItemForPosition(int groupPosition, int childPosition, int index) {
        int j = 0;

        if (usesItemCountForSections()) {
            // hasItems is checked first, so with no banners every index goes straight to
            // getSectionItem.
            if (hasItems() && index == getSectionSize(childPosition)) {
                AppBaseInfo2 sectionBanner = findItemById(childPosition);

                if (sectionBanner != null) {
                    return sectionBanner;
                }
            }
        } else if (hasItems()) {
            AppBaseInfo2 banner = findItemById(groupPosition - ((ListView) listView).getHeaderViewsCount() - childPosition);

            if (banner != null) {
                List<AppBaseInfo2> list = cachedItemsByPosition.get(childPosition);

                if (list == null) {
                    list = new ArrayList<>();
                    // The cache entry is created on first use and holds each banner at most once.
                    // getSectionItemCount therefore counts each distinct banner handed out for
                    // this index one time.
                    cachedItemsByPosition.put(childPosition, list);
                }

                if (!list.contains(banner)) {
                    list.add(banner);
                }

                return banner;
            }

            List<AppBaseInfo2> list = cachedItemsByPosition.get(childPosition);

            // banners shown before this position shift the index inside the section
            if (list != null) {
                for (AppBaseInfo2 item : list) {
                    // Example: cached banner positions [2, 9], groupPosition 5 and index 3 give j
                    // = 1, so section item 2 is requested.
                    if (item.getAppId() < groupPosition) {
                        j += 1;
                    }
                }
            }
        }

        // The guard keeps the index from going negative when more banners precede the row than the
        // index itself.
        if (index >= j) {
            index -= j;
        }

        return getSectionItem(groupPosition, childPosition, index);
    }

    /**
     * Linear scan of items3 for the first banner whose position field equals id. Returns null when
     * there are no banners or none match. The first match wins if two banners share a position.
     */
    public AppBaseInfo2 findItemById(int id) {
        AppBaseInfo2 item = null;

        if ((this.items3 != null)) {
            if (this.items3.size() > 0) {
                Iterator<AppBaseInfo2> iterator = this.items3.iterator();

                while (iterator.hasNext()) {
                    AppBaseInfo2 candidate = iterator.next();

                    if (candidate.getAppId() == id) {
                        item = candidate;
                        break;
                    }
                }
            }
        }

        return item;
    }

    /**
     * Real items of the section plus the banners placed in it.
     */
    @Override
    public final int getChildrenCount(int position) {
        return getSectionSize(position) + getSectionItemCount(position);
    }

    /**
     * The section index must be within sections, otherwise get throws.
     */
    protected int getSectionSize(int section) {
        return getSections2().get(section).count();
    }

    /**
     * True only when at least one holder is bound and AdapterItemFactory accepts the first one.
     */
    private boolean isFirstItemSpecial() {
        List<PageRootView> cardHolders = getItems();
        if (cardHolders != null && cardHolders.size() > 0) {
            return AdapterItemFactory.isTypeMatched(cardHolders.get(0));
        }
        return false;
    }

    protected void refreshAppById(long id) {
        refreshAppById(id, (Integer) null);
    }

    /**
     * Walks the currently bound holders. dispatchAppAction gets the first chance to refresh each
     * one. Otherwise an AppDownloadItem whose AppInfo has this id gets its button updated on the
     * UI thread with installStatus, which may be null. An IndexOutOfBoundsException during the
     * walk is logged and ends the walk, so later holders stay unrefreshed.
     */
    protected void refreshAppById(long id, Integer installStatus) {
        try {
            List<PageRootView> cardHolders = getItems();
            for (int i = 0; i < cardHolders.size(); i++) {
                final PageRootView holder = cardHolders.get(i);
                if (!dispatchAppAction(id, holder)) {
                    if (holder instanceof AppDownloadItem) {
                        final AppDownloadItem item = (AppDownloadItem) holder;
                        if (id == ((AppInfo) item.getData3()).getAppId()) {
                            getActivity3().post2(new Runnable() {
                                @Override
                                public void run() {
                                    item.updateButton(installStatus);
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

    protected void refreshAppByPackage(String packageName) {
        refreshAppByPackage(packageName, (Integer) null);
    }

    /**
     * Same walk as refreshAppById, matched by package name. TextUtils.equals treats two nulls as
     * equal, so a null name matches only holders whose AppInfo has a null package.
     */
    protected void refreshAppByPackage(String packageName, Integer installStatus) {
        try {
            List<PageRootView> cardHolders = getItems();
            for (int i = 0; i < cardHolders.size(); i++) {
                final PageRootView holder = cardHolders.get(i);
                if (!dispatchPackageAction(packageName, holder)) {
                    if (holder instanceof AppDownloadItem) {
                        final AppDownloadItem item = (AppDownloadItem) holder;
                        if (TextUtils.equals(packageName, ((AppInfo) item.getData3()).getPackageName())) {
                            getActivity3().post2(new Runnable() {
                                @Override
                                public void run() {
                                    item.updateButton(installStatus);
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


    /**
     * Refresh step shared by dispatchAppAction and dispatchPackageAction. Every refresh is posted
     * to the UI thread. It returns false at once when there are no banners and the first holder is
     * not special. Otherwise, for the holder types it covers it usually returns true, which stops
     * the caller from also refreshing the holder.
     */
    private boolean handleClickableItem(PageRootView holder) {
        if (!hasItems() && !isFirstItemSpecial()) {
            return false;

        }

        // The three app-card layouts are tested before the general AppItemBase case because they
        // are handled more broadly: they refresh whenever data is bound. Other AppItemBase holders
        // refresh only for version code 1.
        if ((holder instanceof AppThreeColumnItemView) ||
                (holder instanceof AppBannerItemView) ||
                (holder instanceof AppItemView)) {
            final AppItemBase item = (AppItemBase) holder;
            if (item.getData3() != null) {
                getActivity3().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.onDataChanged();
                    }
                });
            }
            return true;
        }

        if (holder instanceof AppItemBase) {
            final AppItemBase item = (AppItemBase) holder;
            // Assumes every other AppItemBase carries a SingleColumnsBanner; another data class
            // would fail this cast.
            final SingleColumnsBanner appInfo = (SingleColumnsBanner) item.getData3();
            if ((appInfo != null) && (appInfo.getVersionCode() == 1)) {
                getActivity3().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.onDataChanged();
                    }
                });
            }
            return true;
        }

        if (holder instanceof DoubleBannerView) {
            return true;
        }
        if (holder instanceof MultiFlowBannerHolder) {
            final MultiFlowBannerHolder item = (MultiFlowBannerHolder) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    item.resetItems();
                }
            });
            return true;
        }
        if (holder instanceof ItemCard) {
            final ItemCard item = (ItemCard) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    item.refresh();
                }
            });
            return true;
        }
        if (holder instanceof AppActionView) {
            final AppActionView item = (AppActionView) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    item.refreshState();
                }
            });
            return true;
        }
        if (holder instanceof BannerVideoHolder) {
            final BannerVideoHolder item = (BannerVideoHolder) holder;
            // Video banners refresh only for banner type 32. Other video banners are still
            // reported as handled.
            if ((item.getData3() != null)
                    && (((BannerVideoInfo) item.getData3()).getBannerType() == 32)) {
                getActivity3().post2(new Runnable() {
                    @Override
                    public void run() {
                        item.onDataChanged();
                    }
                });
            }
            return true;
        }
        // Icon banners refresh only when their data has version code 33.
        if (holder instanceof IconBannerItemView) {
            final IconBannerItemView duotu = (IconBannerItemView) holder;
            if ((duotu.getData3() != null)
                    && (((SingleColumnsBanner) duotu.getData3()).getVersionCode() == 33)) {
                hostActivity.post2(new Runnable() {
                    @Override
                    public void run() {
                        duotu.onDataChanged();
                    }
                });
            }
        } else if (holder instanceof MultiForumBannerHolder) {
            final MultiForumBannerHolder casino = (MultiForumBannerHolder) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    casino.onDataChanged();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Refreshes one bound holder after an event about app id. It first tries the shared refreshes,
     * then the section, scene-card and detail action-bar holders that take the id. When it returns
     * false, refreshAppById falls back to its own AppDownloadItem check.
     */
    protected boolean dispatchAppAction(final long id, PageRootView holder) {
        if (handleClickableItem(holder)) {
            return true;
        }

        if (holder instanceof AppSectionView) {
            final AppSectionView personView = (AppSectionView) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    personView.updateStatus(id);
                }
            });
            return true;
        }

        if (holder instanceof SceneCardSection) {
            final SceneCardSection item = (SceneCardSection) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    item.setItemId(id);
                }
            });

        } else if (holder instanceof AppDetailActionBar) {
            final AppDetailActionBar actionBarView = (AppDetailActionBar) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    actionBarView.onItemChanged(id);

                }
            });
            return true;
        }

        return false;
    }

    /**
     * Same dispatch as dispatchAppAction, keyed by package name. onDownloadDeleted passes a null
     * key here.
     */
    protected boolean dispatchPackageAction(final String key, PageRootView holder) {
        if (handleClickableItem(holder)) {
            return true;
        }

        if (holder instanceof AppSectionView) {
            final AppSectionView personView = (AppSectionView) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    personView.updatePackageStatus(key);
                }
            });
            return true;
        }


        if (holder instanceof SceneCardSection) {
            final SceneCardSection item = (SceneCardSection) holder;

            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    item.setItemText(key);
                }
            });

        } else if (holder instanceof AppDetailActionBar) {
            final AppDetailActionBar actionBarView = (AppDetailActionBar) holder;
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    actionBarView.onKeyChanged(key);
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Resumes the animation of every bound GifItemHolder. An index error during the walk is logged
     * and stops the walk.
     */
    @Override
    public void refreshFromHolder() {
        try {
            List<PageRootView> cardHolders = getItems();
            for (int i = 0; i < cardHolders.size(); i++) {
                PageRootView holder = cardHolders.get(i);
                if (holder instanceof GifItemHolder) {
                    GifItemHolder item = (GifItemHolder) holder;
                    item.resumeGif();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.error(e);
        }
    }

    /**
     * Clicks within 1000 ms of the previous one are dropped. Banner rows are tried first through
     * handleItemClick, which applies its own header offset to the raw position. What remains is
     * shifted past the list headers, and only AppInfo rows act.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (ViewUtils.isRepeatedClick(1000)) {
            return;
        }

        if (handleItemClick(position)) return;

        AbsListView listView = getListView();
        if (listView instanceof  ListView) {
           position = position - ((ListView)listView).getHeaderViewsCount();
        }

        if ((position < 0) || (position >= getCount())) return;

        MarketBaseActivity activity = getActivity3();
        Object item = getItem(position);

        if (item instanceof AppInfo && activity != null) {
            AppInfo appInfo = (AppInfo) item;
            // The source position is set even for historical versions, and the ad click report
            // below runs for them as well. Only the stats report and the details screen are
            // skipped.
            appInfo.setSrcPosition(position);
            if (!appInfo.isHistoricalVersion()) {
                StatsReporter.report(getRecommendPosition());
                openAppDetails(appInfo);
            }

            AdStatistics.getInstance().reportClicked(appInfo);
            return;
        }
    }

    /**
     * Picks one of three routes. Data with getIsShowBanner 2 opens as a web page. On a connected
     * Wi-Fi network with a non-zero app count it goes through AdsLauncher. Every other case starts
     * AppDetailsActivity with the AppInfo as an extra, which putExtra accepts only for
     * Serializable or Parcelable values.
     */
    public void openAppDetails(AppInfo appInfo) {
        if (appInfo.getIsShowBanner() == 2) {
            FeatureListAdapter2.openWebPage(getActivity3(), appInfo);
        } else if (NetworkMonitor.getInstance(hostActivity).isWifi()
                && NetworkMonitor.getInstance(hostActivity).isConnected()
                && (appInfo.getAppCount() != 0)) {
            AdsLauncher.getInstance(getActivity3()).openDetailsWithInfo(appInfo, LaunchAppDetailInfo.TYPE_THREE);
        } else {
            Intent intent = new Intent(getActivity3(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", appInfo);
            getActivity3().startActivity(intent);
        }
    }

    /**
     * Handles a click on a banner row and returns true when it consumed it. The position is
     * shifted past the list headers and must fall within getCount, and the item there must be an
     * AppBaseInfo2. Its launch info is copied onto it before the view type decides the action.
     */
    protected boolean handleItemClick(int position) {
        if (!hasItems()) {
            return false;
        }

        if (getListView() instanceof ListView) {
            position = position - ((ListView)getListView()).getHeaderViewsCount();
        }

        if ((position < 0) || (position >= getCount())) {
            return false;
        }

        Object item = getItem(position);

        if (!(item instanceof AppBaseInfo2)) {
            return false;
        }
        AppBaseInfo2 item1 = (AppBaseInfo2) item;

        StatsReporter.report(getStableId(position, 0));

        // The item copies its own launch info into itself before dispatch, so the dispatcher and
        // the reports work from the launch fields.
        item1.copyFrom((BaseInfo) item1.getLaunchBaseInfo());

        int viewType = getItemViewType(position);

        // Type 20 and types 11 to 13 report a stat and then dispatch; 24 and 25 dispatch without a
        // report. Type 10 breaks out of the switch and falls to the type-5 path at the end, so
        // both are dispatched as a SingleColumnsBanner. Any other type returns false, and
        // onItemClick continues with its AppInfo handling.
        if (viewType != 5) {
            if (viewType == 20) {
                StatsReporter.report(25165844L);
                ActionDispatcher.getInstance().dispatch(item1.getLaunchBaseInfo(), position, getActivity3(), 1, item1.getName());
                return true;
            }
            switch (viewType) {
                case 10:
                    break;
                case 11:
                    StatsReporter.report(CardItemView.getTrackingCode((TopAppBanner) item1));
                    ActionDispatcher.getInstance().dispatch(item1.getLaunchBaseInfo(), position, getActivity3(), 1, item1.getName());
                    return true;
                case 12:
                    StatsReporter.report(25165839L);
                    ActionDispatcher.getInstance().dispatch(item1.getLaunchBaseInfo(), position, getActivity3(), 1, item1.getName());
                    return true;
                case 13:
                    StatsReporter.report(25165835L);
                    ActionDispatcher.getInstance().dispatch(item1.getLaunchBaseInfo(), position, getActivity3(), 1, item1.getName());
                    return true;
                default:
                    switch (viewType) {
                        case 24:
                        case 25:
                            ActionDispatcher.getInstance().dispatch(item1.getLaunchBaseInfo(), position, getActivity3(), 1, item1.getName());
                            return true;
                        default:
                            return false;
                    }
            }
        }

        // Reached only for view types 5 and 10. getItemViewTypeFor gives these types to
        // SingleColumnsBanner items, except that type 5 can also come from a code-1 or code-2 item
        // of another class.
        SingleColumnsBanner banner = (SingleColumnsBanner) item1;
        ActionDispatcher.getInstance().dispatch(banner.getLaunchBaseInfo(), position, getActivity3(), 1, banner.getName());
        return true;
    }

    /**
     * Returns the real item at index inside a section, after banner positions have been removed by
     * getItemForPosition.
     */
    public abstract Object getSectionItem(int section, int groupPosition, int index);

    /**
     * Installed-app info for a section's pinned header. The default null leaves that header
     * without it.
     */
    protected InstalledAppInfo getInstalledInfo(int position) {
        return null;
    }

    protected abstract CharSequence getSectionTitle(int group);


    /**
     * Returning true drops a section in appendSections. The section still counts toward
     * sectionCount and loadedCount.
     */
    protected boolean isSectionFiltered(SectionData section) {
        return false;
    }

    /**
     * With the default false, addSection never merges, so every accepted section is appended.
     */
    public boolean isSameSection(SectionData section1, SectionData section2) {
        return false;
    }

    /**
     * Stat id for a row. Anonymous holders use it for getItemId, ItemIdProvider uses it for
     * statistics, and handleItemClick reports it. The default 0 gives every row the same id.
     */
    protected long getStableId(int section, int position) {
        return 0L;
    }

    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
        refreshAppById(downloadInfo.getAid());
    }

    /**
     * An array of exactly one id refreshes only the matching holders. Any other length, including
     * an empty array, refreshes the whole adapter through the activity.
     */
    @Override
    public void onDownloadStateChanged(long[] stateFlags, int ids, int appId) {
        if (stateFlags.length == 1) {
            refreshAppById(stateFlags[0]);
            return;
        }
        notifyActivityChanged();
    }

    /**
     * The first argument is used as the app id to refresh.
     */
    @Override
    public void onDownloadProgressed(long current, long total, long speed) {
        refreshAppById(current);
    }

    /**
     * Before the full refresh, a special first holder is sent through dispatchPackageAction with a
     * null key.
     */
    @Override
    public void onDownloadDeleted(long[] pkgName) {
        if (isFirstItemSpecial()) {
            dispatchPackageAction(null, getItems().get(0));
        }
        notifyActivityChanged();
    }


    @Override
    public void onPackageAdded(PackageInfo info, boolean flagged) {
        refreshAppByPackage(info.packageName);
    }

    @Override
    public void onPackageStateChanged(String pkgName, boolean updated) {
        refreshAppByPackage(pkgName);
    }

    @Override
    public void onInstallStateChanged(int resId, int packageName, String json, boolean flagged) {
        notifyActivityChanged();
    }

    @Override
    public void onInstallStart(long installed) {
        refreshAppById(installed);
    }

    /**
     * Only a false second argument refreshes the holders for this id.
     */
    @Override
    public void onInstallEnd(long installState, boolean state) {
        if (state) {
            return;
        }
        refreshAppById(installState);
    }

    @Override
    public void onItemSelected2(final int id) {
    }

    @Override
    public void onInstallCancel(long installState) {
        refreshAppById(installState);
    }

    /**
     * The next four hooks feed configurePinnedHeader, onItemButtonClick and ItemIdProvider. Their
     * defaults are no header, no padding, no click listener and stat code 0.
     */
    protected boolean showSectionHeader(int section) {
        return false;
    }


    protected CardHolder.ClickListener getSectionClickListener(int section) {
        return null;
    }


    protected int getSectionPadding(int section) {
        return 0;
    }

    protected int getStatCode(int section) {
        return 0;
    }

    protected int getHeaderStatId(int section) {
        return 0;
    }

    /**
     * Builds or rebinds the holder for one child. The type is recomputed with the same function
     * getChildViewType uses, so the factory chosen matches the type reported to the list. Each
     * factory returns null when the item is not the class it expects. When the recycled holder has
     * the expected class, the factory reuses it instead of building a new one. Several factories
     * read getItem(section) rather than the resolved child item.
     */
    @Override
    protected PageRootView createItem(final int section, final int groupPosition, final int index, PageRootView cardHolder) {
        Object item = this.getChildItem(section, groupPosition, index);
        switch (getItemViewTypeFor(item, section, groupPosition, index)) {
            case 5:
                return createAppItemBase(item, section, index, cardHolder);
            case 6:
                return createBannerCard(item, section, index, cardHolder);
            case 7:
            case 8:
                return createFlowBannerHolder(item, section, index, cardHolder);
            case 9:
                return createAppItem(section, groupPosition, index, cardHolder);
            case 10:
                return createDetailTitle(item, section, index, cardHolder);
            case 11:
                return createCardItem(item, section, index, cardHolder);
            case 12:
                return createItemCard(item, section, groupPosition, index, cardHolder);
            case 13:
                return createListBanner(item, section, index, cardHolder);
            case 14:
            case 15:
            case 18:
                return createAppBannerItem(section, cardHolder);
            case 16:
            case 17:
                // A fresh ItemIdProvider is passed only when no recycled holder exists; a reused
                // carousel keeps its own.
                return BoundCarouselHolder.bindCarouselCard(this.hostActivity, null, this.pageGroup, this.getItem(section), cardHolder, section, cardHolder == null ? new ItemIdProvider() : null);
            case 19:
                return createAppActionView(item, section, cardHolder);
            case 20:
                return createIconTextItem(item, section, index, cardHolder);
            case 21:
                return createAppSection(item, section, cardHolder);
            case 22:
                return createBannerVideo(section, cardHolder);
            case 23:
                return createIconBanner(section, cardHolder);
            case 24:
            case 25:
                return this.createMultiFlowBanner(section, cardHolder);
            case 26:
                return createGcRow(section, cardHolder);
            case 27:
                return createMultiForumAppCard(section, cardHolder);
            case 28:
                return createPostItem(section, cardHolder);
            case 29:
                return createMultiForumBanner(section, cardHolder);
            case 30:
                return this.createActionBanner(section, cardHolder);
            case 31:
            case 32:
                return this.createSceneCard(section, cardHolder, false);
            case 33:
            case 34:
                return this.createSceneCard(section, cardHolder, true);
            case 35:
                return this.createDetailBanner(section, cardHolder);
            case 36:
                return this.createHorizontalRow(section, cardHolder);
            default:
                return this.createDefaultItem(section, groupPosition, index, cardHolder);
        }
    }

    /**
     * Reuses a recycled ActionBannerHolder by swapping its data, otherwise builds one. Position
     * and view data are bound in both cases.
     */
    public PageRootView createActionBanner(int index, PageRootView a) {
        Object item = this.getItem(index);
        if (!(item instanceof ActionDataInfo)) {
            return null;
        }
        ActionDataInfo info = (ActionDataInfo) item;
        ActionBannerHolder holder;
        if (a instanceof ActionBannerHolder) {
            holder = (ActionBannerHolder) a;
            holder.setData(info);
        } else {
            holder = new ActionBannerHolder(this.getActivity3(), info, this, false);
        }
        holder.updatePosition(index);
        holder.bindViewData();
        return holder;
    }

    /**
     * Scene cards for single-item lists (containsPage true) are not registered with pageGroup; the
     * others are when a pageGroup is set. The divider shows only when the card is first in its
     * section.
     */
    public PageRootView createSceneCard(int index, PageRootView cardHolder, boolean containsPage) {
        Object item = this.getItem(index);
        if (!(item instanceof AppListResult)) {
            return null;
        }
        AppListResult result = (AppListResult) item;
        SceneCardSection sceneCardHolder;
        if (cardHolder instanceof SceneCardSection) {
            sceneCardHolder = (SceneCardSection) cardHolder;
            sceneCardHolder.setData(result);
        } else {
            sceneCardHolder = new SceneCardSection(this.getActivity3(), result, this);
        }
        if (this.pageGroup != null && (!containsPage)) {
            this.pageGroup.addHeaderView(sceneCardHolder.getRootView());
        }
        sceneCardHolder.updatePosition(index);
        sceneCardHolder.setDividerVisible(this.isFirstInSection(index));
        sceneCardHolder.onShow();
        return sceneCardHolder;
    }

    /**
     * Same reuse-or-create pattern as the other factories. getItem(position) must be an
     * AppSummaryInfo, whose flag is passed only to a newly built card.
     */
    public PageRootView createDetailBanner(int position, PageRootView cardHolder) {
        Object item = this.getItem(position);
        if (!(item instanceof AppSummaryInfo)) {
            return null;
        }
        AppSummaryInfo info = (AppSummaryInfo) item;
        DetailBannerCard detailBannerCard;
        if (cardHolder instanceof DetailBannerCard) {
            detailBannerCard = (DetailBannerCard) cardHolder;
            detailBannerCard.setData(info);
        } else {
            detailBannerCard = new DetailBannerCard(this.getActivity3(), info, this, false, info.isFlagged());
        }
        detailBannerCard.updatePosition(position);
        detailBannerCard.setFirstInSection(this.isFirstInSection(position));
        detailBannerCard.refresh();
        return detailBannerCard;
    }

    /**
     * Reuses or builds the horizontal row for a LaunchGroupItem. Its first-in-section state is set
     * before the refresh so the refresh can use it.
     */
    public PageRootView createHorizontalRow(int position, PageRootView cardHolder) {
        Object item = this.getItem(position);
        if (!(item instanceof LaunchGroupItem)) {
            return null;
        }
        LaunchGroupItem groupItem = (LaunchGroupItem) item;
        HorizontalRowView horizontalRowView;
        if (cardHolder instanceof HorizontalRowView) {
            horizontalRowView = (HorizontalRowView) cardHolder;
            horizontalRowView.setData(groupItem);
        } else {
            horizontalRowView = new HorizontalRowView(this.getActivity3(), groupItem, this, false, groupItem.isFlagged());
        }
        horizontalRowView.updatePosition(position);
        horizontalRowView.setFirstInSection(this.isFirstInSection(position));
        horizontalRowView.refresh();
        return horizontalRowView;
    }

    public PageRootView createMultiForumBanner(int nextSection, PageRootView cardHolder) {
        Object item = getItem(nextSection);
        if (!(item instanceof MultiForumPageInfo))
            return null;
        // Computed once and used both for the constructor and for the divider of a reused holder.
        boolean isFirst = isFirstInSection(nextSection);
        MultiForumPageInfo info = (MultiForumPageInfo) item;
        MultiForumBannerHolder holder;
        if (cardHolder instanceof MultiForumBannerHolder) {
            holder = (MultiForumBannerHolder) cardHolder;
            holder.setData(info);
        } else {
            holder = new MultiForumBannerHolder(getActivity3(), info, this, isFirst);
        }
        if (this.pageGroup != null) {
            this.pageGroup.addHeaderView(holder.getRootView());
        }
        holder.updatePosition(nextSection);
        holder.setDividerVisible(isFirst);
        holder.refreshApps();
        return holder;
    }

    /**
     * Reuses or builds the post row for an InfoParser item. It also marks whether it is first in
     * its section.
     */
    public PageRootView createPostItem(int index, PageRootView a) {
        Object item = this.getItem(index);
        if (!(item instanceof InfoParser)) {
            return null;
        }
        InfoParser info = (InfoParser) item;
        PostItemView postItemView;
        if (a instanceof PostItemView) {
            postItemView = (PostItemView) a;
            postItemView.setData(info);
        } else {
            postItemView = new PostItemView(this.getActivity3(), info, this, false);
        }
        postItemView.updatePosition(index);
        postItemView.setFirstInSection(this.isFirstInSection(index));
        postItemView.refresh();
        return postItemView;
    }

    /**
     * Reuses or builds the multi-forum app card and registers its root view with pageGroup when
     * one is set. Its top divider follows isFirstInSection.
     */
    protected PageRootView createMultiForumAppCard(int section, PageRootView cardHolder) {
        Object sectionItem = getItem(section);
        if (!(sectionItem instanceof MultiForumInfo)) {
            return null;
        }
        final boolean isFirst = isFirstInSection(section);

        MultiForumInfo info = (MultiForumInfo) sectionItem;
        MultiForumAppCard card;
        if (cardHolder instanceof MultiForumAppCard) {
            card = (MultiForumAppCard) cardHolder;
            card.setData(info);
        } else {
            card = new MultiForumAppCard(getActivity3(), info, this, isFirst);
        }
        if (pageGroup != null) {
            pageGroup.addHeaderView(card.getRootView());
        }
        card.updatePosition(section);
        card.setTopDividerVisible(isFirst);
        card.refreshData();
        return card;
    }

    /**
     * Reuses or builds the game-center row. No first-in-section state is applied here.
     */
    public PageRootView createGcRow(int index, PageRootView cardHolder) {
        Object item = this.getItem(index);
        if (!(item instanceof GameCenterInfo)) {
            return null;
        }
        GameCenterInfo info = (GameCenterInfo) item;
        GameCenterRow row;
        if (cardHolder instanceof GameCenterRow) {
            row = (GameCenterRow) cardHolder;
            row.setData(info);
        } else {
            row = new GameCenterRow(this.getActivity3(), this, info, false);
        }
        row.updatePosition(index);
        row.refresh();
        return row;
    }

    /**
     * Returns null for a missing or empty app list, so no card is built. A recycled holder is
     * reused only when it is a DetailMoreCard; otherwise a new DetailMoreCard is created. Its
     * content container is registered with pageGroup when set.
     */
    public PageRootView createMultiFlowBanner(int index, PageRootView a) {
        Object item = this.getItem(index);
        MultiFlowBannerHolder holder;

        if (!(item instanceof AppGroupInfo)) {
            return null;
        }

        AppGroupInfo info = ((AppGroupInfo) item);

        if ((info.getAppList() == null) || info.getAppList().size() == 0) {
            return null;
        }

        if (a instanceof DetailMoreCard) {
            holder = (MultiFlowBannerHolder) a;
            holder.setData(info);
            holder.refreshData();
        } else {
            holder = new DetailMoreCard(getActivity3(), info, this, false, new ItemIdProvider());
        }

        if (this.pageGroup != null) {
            this.pageGroup.addHeaderView(holder.getContentContainer());
        }

        holder.updatePosition(index);
        holder.bindData();

        return holder;
    }

    /**
     * Hook for createAppItem's item lookup. By default it defers to getChildItem, including banner
     * resolution.
     */
    protected Object getChildItemAt(int section, int groupPosition, int index) {
        return getChildItem(section, groupPosition, index);
    }

    /**
     * Unlike the other factories, no position is set and no refresh is called after binding.
     */
    protected PageRootView createIconBanner(int section, PageRootView cardHolder) {
        Object item = getItem(section);
        if (!(item instanceof IconBannerInfo)) {
            return null;
        }
        IconBannerInfo info = (IconBannerInfo) item;
        IconBannerItemView view;
        if (cardHolder instanceof IconBannerItemView) {
            view = (IconBannerItemView) cardHolder;
            view.setData(info);
        } else {
            view = new IconBannerItemView(hostActivity, getListView(), info, false, false, this);
        }
        return view;
    }

    /**
     * Stops canLoadMore from allowing more pages until resumeLoading runs; onRetryClick calls it.
     */
    public void pauseLoading() {
        this.paused = true;
    }

    public void resumeLoading() {
        this.paused = false;
    }

    /**
     * Asks the activity to refresh this adapter rather than calling notifyDataSetChanged directly.
     */
    public void notifyActivityChanged() {
        getActivity3().notifyAdapterChanged(this);
    }


    /**
     * Reuses a recycled AppSectionView by rebinding the list. The first-in-section flag is used
     * for a new view's constructor and for the divider in both cases.
     */
    public PageRootView createAppSection(Object item, int section, PageRootView cardHolder) {
        if (!(item instanceof ItemList)) {
            return null;
        }

        boolean isFirst = this.isFirstInSection(section);
        ItemList itemList = (ItemList) item;

        AppSectionView sectionView = null;

        if (cardHolder instanceof AppSectionView) {
            sectionView = (AppSectionView) cardHolder;

            sectionView.bindApps(itemList);
        } else {
            sectionView = new AppSectionView(getActivity3(), getListView(), this, itemList, false, isFirst) {
            };
        }

        sectionView.setDividerVisible(isFirst);
        sectionView.updatePosition(section);

        return sectionView;
    }

    /**
     * Builds or rebinds the subscribe action card, then refreshes its content. getItem must be a
     * SubscribeActionAppInfo.
     */
    protected PageRootView createAppActionView(Object item, int section, PageRootView cardHolder) {
        if ((!(item instanceof SubscribeActionAppInfo))) {
            return null;
        }

        SubscribeActionAppInfo appInfoGroup = (SubscribeActionAppInfo) item;
        AppActionView appGroupView;
        if (cardHolder instanceof AppActionView) {
            appGroupView = (AppActionView) cardHolder;
            appGroupView.bindAppInfo(appInfoGroup);
        } else {
            appGroupView = new AppActionView(getActivity3(), this, appInfoGroup);
        }

        appGroupView.updatePosition(section);
        appGroupView.refreshContent();
        return appGroupView;
    }

    /**
     * A new cell reports getStableId with the captured index as its item id. A recycled cell keeps
     * the id rule of the call that created it.
     */
    protected PageRootView createDetailTitle(Object item, int section, final int index, PageRootView cardHolder) {
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner banner = (SingleColumnsBanner) item;
        DetailTitleCell titleCell;
        if (cardHolder instanceof DetailTitleCell) {
            titleCell = (DetailTitleCell) cardHolder;
            titleCell.bindAppInfo(banner);
        } else {
            titleCell = new DetailTitleCell(this.getActivity3(), this.getListView(), banner, false, false, this) {
                @Override
                public long getItemId(int position) {
                    return getStableId(index, position);
                }
            };
        }

        titleCell.updatePosition(section);
        return titleCell;
    }

    /**
     * After binding, the card's layout is initialized and a layout pass is requested before
     * initState runs. A recycled card therefore resizes for its new banner.
     */
    private PageRootView createCardItem(Object item, int section, final int index, PageRootView cardHolder) {
        if (!(item instanceof TopAppBanner)) {
            return null;
        }

        TopAppBanner banner = (TopAppBanner) item;
        CardItemView cardItem;
        if (cardHolder instanceof CardItemView) {
            cardItem = (CardItemView) cardHolder;
            cardItem.bindData(banner);
        } else {
            cardItem = new CardItemView(this.getActivity3(), this.getListView(), false, false, this, banner) {
                @Override
                public long getItemId(int position) {
                    return getStableId(index, position);
                }
            };
        }

        cardItem.updatePosition(section);
        cardItem.bindViewData();
        cardItem.initLayout();
        cardItem.getRootView().requestLayout();
        cardItem.initState();
        return cardItem;
    }

    /**
     * A recycled card is bound to a copy of the banner made by PlanAppActionBanner.copyOf; a new
     * card gets the banner itself. The new card's onItemInfoChanged writes the subscribe count,
     * state and text onto the current child item and stores that banner back into items3.
     */
    private PageRootView createItemCard(Object item, final int section, final int groupPosition, final int index, PageRootView cardHolder) {
        if (!(item instanceof PlanAppActionBanner)) {
            return null;
        }

        PlanAppActionBanner banner = (PlanAppActionBanner) item;
        ItemCard itemCard;
        if (cardHolder instanceof ItemCard) {
            itemCard = (ItemCard) cardHolder;
            itemCard.bindBanner(PlanAppActionBanner.copyOf(banner));
        } else {
            itemCard = new ItemCard(this.getActivity3(), this.getListView(), this, banner, false, false) {
                @Override
                public long getItemId(int position) {
                    return getStableId(index, position);
                }

                @Override
                protected void onItemInfoChanged(SubscribeActionAppInfo info) {
                    Object current = getChildItem(section, groupPosition, index);

                    if (current instanceof PlanAppActionBanner) {
                        PlanAppActionBanner currentBanner = (PlanAppActionBanner) current;
                        currentBanner.setSubscribeNum(info.getSubscribeNum());
                        currentBanner.setSubscribeState(info.getSubscribeState());
                        currentBanner.setStateText(info.getSubscribeStateText());
                        int found = 0;

                        // Searches items3 for the entry matched by getName; found becomes -1 when
                        // none matches, and items3 is then left as it was.
                        while (true) {
                            if (found >= items3.size()) {
                                found = -1;
                                break;
                            }
                            if (items3.get(found).getName() == currentBanner.getName()) {
                                break;
                            }
                            found++;
                        }

                        if (-1 != found) {
                            items3.set(found, currentBanner);
                        }
                        return;
                    }
                }
            };
        }

        itemCard.updatePosition(section);
        itemCard.bindViews();
        final ItemCard holder = itemCard;
        // The refresh is posted, so it runs after the listeners are attached, the background is
        // set and the visibility is updated below.
        getActivity3().post2(new Runnable() {
            @Override
            public void run() {
                holder.refresh();
            }
        });
        itemCard.attachListeners();
        itemCard.getRootView().setBackgroundDrawable(this.hostActivity.getDrawableRes(2131230905));
        itemCard.getRootView().invalidate();
        itemCard.updateVisibility();
        return itemCard;
    }

    /**
     * Binds a ListBannerInfo into a recycled or new ListBannerView, whose item ids come from
     * getStableId with the captured index.
     */
    private PageRootView createListBanner(Object item, int section, final int index, PageRootView cardHolder) {
        if (!(item instanceof ListBannerInfo)) {
            return null;
        }

        ListBannerInfo info = (ListBannerInfo) item;
        ListBannerView listBannerView;
        if (cardHolder instanceof ListBannerView) {
            listBannerView = (ListBannerView) cardHolder;
            listBannerView.setData(info);
        } else {
            listBannerView = new ListBannerView(this.getActivity3(), this.getListView(), info, false, false, this) {
                @Override
                public long getItemId(int position) {
                    return getStableId(index, position);
                }
            };
        }

        listBannerView.updatePosition(section);
        return listBannerView;
    }

    /**
     * A recycled DetailTitleCell is not rebound here even though it passes the AppItemBase check;
     * a plain AppItemBase is built instead. Version code 2 uses the no-argument setBottomText.
     * Other codes show the title built by AppManager.buildTitle, and only when the banner has app
     * info and the result is non-empty.
     */
    private PageRootView createAppItemBase(Object item, int section, final int groupPosition, PageRootView cardHolder) {
        if (!(item instanceof  SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner) item;

        AppItemBase itemBase;
        if (cardHolder instanceof AppItemBase && (!(cardHolder instanceof DetailTitleCell))) {
            itemBase = (AppItemBase) cardHolder;
            itemBase.bindAppInfo(singleColumnsBanner);
        } else {
            itemBase = new AppItemBase(this.getActivity3(), this.getListView(), singleColumnsBanner, this) {
                @Override
                public long getItemId(int position) {
                    return getStableId(groupPosition, position);
                }
            };
        }

        itemBase.setTitle(singleColumnsBanner.getTitle());

        if (singleColumnsBanner.getVersionCode() == 2) {
            itemBase.setBottomText();
        } else {
            if (singleColumnsBanner.getAppInfo() != null) {
                CharSequence versionFullName = AppManager.buildTitle(this.getActivity3(), singleColumnsBanner.getAppInfo().getName(), singleColumnsBanner.getAppInfo().getAppId(), singleColumnsBanner.getAppInfo().getPackageName(), true);
                if (!TextUtils.isEmpty(versionFullName)) {
                    itemBase.setBottomText(versionFullName);
                }
            }
        }

        itemBase.updatePosition(section);
        return itemBase;
    }

    /**
     * Binds a ResourceInfo into a recycled or new IconTextItem, whose item ids come from
     * getStableId with the captured index.
     */
    private PageRootView createIconTextItem(Object item, int section, final int groupPosition, PageRootView cardHolder) {
        if (!(item instanceof ResourceInfo)) {
            return null;
        }

        ResourceInfo resourceInfo = (ResourceInfo) item;
        IconTextItem iconTextItem;
        if (cardHolder instanceof IconTextItem) {
            iconTextItem = (IconTextItem) cardHolder;
            iconTextItem.setData(resourceInfo);
        } else {
            iconTextItem = new IconTextItem(this.hostActivity, this.getListView(), this, resourceInfo, false, false) {
                @Override
                public long getItemId(int position) {
                    return getStableId(groupPosition, position);
                }
            };
        }

        iconTextItem.updatePosition(section);
        iconTextItem.bindData();
        return iconTextItem;
    }

    /**
     * Used for types 7 and 8. A missing or empty app list yields null. The content container goes
     * through addHeaderView, which does nothing without a pageGroup.
     */
    private PageRootView createFlowBannerHolder(Object item, int section, final int groupPosition, PageRootView cardHolder) {
        if (!(item instanceof  AppGroupInfo)) {
            return null;
        }

        AppGroupInfo info = (AppGroupInfo) item;

        if (info.getAppList() == null || info.getAppList().size() == 0) {
            return null;
        }

        MultiFlowBannerHolder holder = null;
        if (cardHolder instanceof MultiFlowBannerHolder) {
            ((MultiFlowBannerHolder) cardHolder).setData(info);

            ((MultiFlowBannerHolder) cardHolder).refreshData();

            holder = (MultiFlowBannerHolder) cardHolder;
        } else {
            holder = new MultiFlowBannerHolder(getActivity3(), info, this, false, new ItemIdProvider());
        }

        addHeaderView(holder.getContentContainer());
        holder.updatePosition(section);
        holder.setTitleText(info.getTitle());
        holder.bindData();
        return holder;
    }

    /**
     * Registers a view with pageGroup if present, and ignores it otherwise.
     */
    protected void addHeaderView(View view) {
        if (this.pageGroup != null) {
            this.pageGroup.addHeaderView(view);
        }
    }

    /**
     * Binds a BannerCardInfo into a recycled or new ItemCardHolder and refreshes it.
     */
    public PageRootView createBannerCard(Object object, int section, int groupPosition, PageRootView cardHolder) {
        if (!(object instanceof BannerCardInfo))  {
            return null;
        }

        ItemCardHolder itemCardHolder = null;

        BannerCardInfo cardInfo = (BannerCardInfo) object;

        if (cardHolder instanceof ItemCardHolder) {
            itemCardHolder = (ItemCardHolder) cardHolder;
            itemCardHolder.setData(cardInfo);
        } else {
            itemCardHolder = new ItemCardHolder(getActivity3(), getListView(), cardInfo, this, false);
        }


        itemCardHolder.updatePosition(section);
        itemCardHolder.refresh();
        return itemCardHolder;
    }

    /**
     * Serves types 14, 15 and 18 from getItem(section). Version code 26 with one review builds
     * AppItemView, with any other review count AppBannerItemView, and code 29 builds
     * AppThreeColumnItemView. A recycled holder is reused only when it is of the chosen class.
     */
    private PageRootView createAppBannerItem(final int section, PageRootView cardHolder) {
        Object sectionItem = getItem(section);

        AppItemView appItemView = null;
        if (!(sectionItem instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) sectionItem;

        if (info.getVersionCode() == 26) {
            if (info.getReviewCount() == 1) {
                if (cardHolder instanceof AppItemView) {
                    appItemView = (AppItemView) cardHolder;

                    appItemView.bindAppInfo(info);
                } else {
                    appItemView = new AppItemView(hostActivity, getListView(), info, false, false, this) {
                        @Override
                        public long getItemId(int position) {
                            return getStableId(section, position);
                        }
                    };
                }
            } else {
                if (cardHolder instanceof AppBannerItemView) {
                    appItemView = (AppBannerItemView) cardHolder;

                    appItemView.bindAppInfo(info);
                } else {
                    appItemView = new AppBannerItemView(hostActivity, getListView(), info, false, false, this) {
                        @Override
                        public long getItemId(int position) {
                            return getStableId(section, position);
                        }
                    };
                }
            }
        } else if (info.getVersionCode() == 29) {
            if (cardHolder instanceof AppThreeColumnItemView) {
                appItemView = (AppThreeColumnItemView) cardHolder;

                appItemView.bindAppInfo(info);
            } else {
                appItemView = new AppThreeColumnItemView(hostActivity, getListView(), info, false, false, this) {
                    @Override
                    public long getItemId(int position) {
                        return getStableId(section, position);
                    }
                };
            }
        }

        appItemView.setBottomText2(info);
        appItemView.updatePosition(section);
        return appItemView;
    }

    /**
     * A new AppDownloadItem gets this adapter as click callback and a RelatedAppsCard with its
     * change listener, shown refreshable according to getAppPay. A recycled item is refreshed with
     * the new AppInfo, and its widget comes from createRecommendWidget. Both paths then turn
     * animation off, initialize the widget and bind the texts.
     */
    protected PageRootView createAppItem(int section, final int groupPosition, final int index, PageRootView cardHolder) {
        Object sectionItem = getChildItemAt(section, groupPosition, index);
        if (!(sectionItem instanceof AppInfo)) {
            return null;
        }

        AppInfo appInfo = (AppInfo) sectionItem;

        AppDownloadItem appDownloadItem = null;
        RelatedAppsCard recommendWidget = null;

        if (cardHolder instanceof AppDownloadItem) {
            appDownloadItem = (AppDownloadItem) cardHolder;

            appDownloadItem.refresh(appInfo);

            recommendWidget = appDownloadItem.createRecommendWidget();

            recommendWidget.updatePosition(section);

            recommendWidget.bindApp(appInfo);

        } else {
            appDownloadItem = new AppDownloadItem(getActivity3(), this, appInfo);

            appDownloadItem.setCallback((AppItemHolder.ClickListener) this);

            recommendWidget = new RelatedAppsCard(getActivity3(), appDownloadItem, this, appInfo);
            recommendWidget.updatePosition(section);

            recommendWidget.setChangeListener((RelatedAppsCard.ListChangeListener) this);

            appDownloadItem.addRecommendWidget(recommendWidget);

            recommendWidget.setRefreshVisible(appInfo.getAppPay());
        }

        appDownloadItem.setAnimate(false);
        recommendWidget.initViews();

        bindAppItem(section, appDownloadItem, appInfo);

        final AppDownloadItem holder = appDownloadItem;
        // Measured 200 ms later so the posted layout has given the root view a height. Each new
        // binding overwrites the shared value.
        getActivity3().postDelayed2(new Runnable() {
            @Override
            public void run() {
                rootViewHeight = holder.getRootView().getHeight();
            }
        }, 200L);

        return appDownloadItem;
    }

    /**
     * Fills the title, description, summary, size text and theme color. The click callback is set
     * again here, so recycled holders also report clicks to this adapter.
     */
    protected void bindAppItem(int section, AppDownloadItem appBase, AppInfo info) {
        appBase.setTitle((CharSequence) info.getTitle());

        appBase.setDescription(AppManager.buildTitle(getActivity3(),
                info.getName(), info.getAppId(), info.getPackageName(),
                info.getVersionName()));

        appBase.setSubtitle((CharSequence) info.getSummary());

        appBase.setSizeText((CharSequence) info.getBriefDescription(), (Drawable) null);

        appBase.setTextColor(getActivity3().getThemeColor(2131099890));

        appBase.setStatusBackground(appBase.getPrimaryKey());

        appBase.setCallback((AppItemHolder.ClickListener) this);
    }

    /**
     * Expands the recommendation panel under an app row after a download action. It requires
     * isRecommendEnabled (false by default), the show-download flag, an item not already hit and a
     * network that is not disabled. The expansion is posted and skipped if the holder already
     * shows its text. It sets recommend state 9 with a DownloadRecommInfo for groupId and the
     * package, then notifies.
     */
    protected void expandRecommend(final AppItemHolder<?> holder, final AppInfo info, final long groupId) {
        Logger.debug("expandRecommend RecomEnabled=" + isRecommendEnabled() + ",item.isRecom()="
                        + info.isShowDownloadFlag() + ",!item.isHitItem()"
                        + (!info.isHitItem())
        );
        if (isRecommendEnabled() && info.isShowDownloadFlag() && (!info.isHitItem()) && (!MarketApplication.isNetworkDisabled())) {
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    if ((holder != null) && (!holder.isTextShown())) {
                        info.setRecommendState(9);
                        DownloadRecommInfo downloadRecommInfo = new DownloadRecommInfo();
                        downloadRecommInfo.setAid(groupId);
                        downloadRecommInfo.setPkgName(info.getPackageName());
                        info.setRecommendInfo(downloadRecommInfo);
                        notifyDataSetChanged();
                        if (rootViewHeight == 0) {
                            holder.setProgressValue(getActivity3().dpToPx(50.0F));
                            return;
                        }
                        holder.setProgressValue(rootViewHeight, 0);
                    }
                }
            });
        }
    }

    /**
     * Reuses or builds the video banner holder. Its header shows only when the banner is first in
     * its section, and pageGroup becomes its player callback when set.
     */
    protected PageRootView createBannerVideo(int section, PageRootView cardHolder) {
        Object object = getItem(section);
        if (!(object instanceof BannerVideoInfo)) {
            return null;
        }

        boolean isFirst = isFirstInSection(section);

        BannerVideoInfo bannerVideoInfo = (BannerVideoInfo) object;

        BannerVideoHolder bannerVideoHolder;
        if (cardHolder instanceof BannerVideoHolder) {
            bannerVideoHolder = (BannerVideoHolder) cardHolder;
            bannerVideoHolder.bindBanner(bannerVideoInfo);
        } else {
            bannerVideoHolder = new BannerVideoHolder(getActivity3(), getListView(), this, bannerVideoInfo, false, isFirst);
        }

        if (this.pageGroup != null) {
            bannerVideoHolder.setPlayerCallback(this.pageGroup);
        }

        bannerVideoHolder.updatePosition(section);

        bannerVideoHolder.refreshItem();

        bannerVideoHolder.setHeaderVisible(isFirst);

        return bannerVideoHolder;
    }

    /**
     * For positions after 0 the answer is false when the previous position's view type is -1 or
     * one of the listed card types, and true otherwise. Example: a row after a type-21 section
     * card returns false.
     */
    private boolean isFirstInSection(int section) {
        boolean isFirst = true;
        if (section != 0) {
            int i = getPositionViewType(section - 1);

            if ((i == -1 || i == 21 || i == 22 || i == 29 || i == 27 || i == 35 || i == 36 || i == 31 || i == 33 || i == 34 || i == 32 || i == 28)) {
                isFirst = false;
            }

        } else if (this.refreshable != null) {
            // the first item follows the page header, whose own content decides the divider
            boolean expandable;
            if (this.refreshable instanceof BannerSection) {
                expandable = AdapterItemFactory.isExpandable(((BannerSection) this.refreshable).getContent());
            } else if (this.refreshable instanceof AdsPanel) {
                expandable = AdapterItemFactory.isExpandable(((AdsPanel) this.refreshable).getAdapterContainer());
            } else {
                // Any other header class, or no header (refreshable null), keeps the default true.
                if (!(this.refreshable instanceof MultiTypeCardHolder)) {
                    return isFirst;
                }
                expandable = AdapterItemFactory.isExpandable(((MultiTypeCardHolder) this.refreshable).getFirstHolder());
            }
            isFirst = !expandable;
        }
        return isFirst;
    }

    protected PageRootView createDefaultItem(int section, int groupPosition, int index, PageRootView cardHolder) {
        return null;
    }

    /**
     * Returns the number of items this section adds. A new section adds its count. For a section
     * matched by isSameSection it is the result of mergeSection, and the section itself is not
     * appended. ArrayList.add returns true, so mergeSection runs only after a match.
     */
    protected int addSection(SectionData section) {
        boolean found = false;
        SectionData existing = null;
        for (int index = 0; index < this.sections.size(); index++) {
            existing = this.sections.get(index);
            if (isSameSection(section, existing)) {
                found = true;
                break;
            }
        }
        if (!found && this.sections.add(section)) {
            return section.count();
        }
        return mergeSection(existing, section);
    }

    /**
     * A null list adds nothing. Filtered sections are skipped, and the returned total is what
     * loadMore reports as added.
     */
    protected int appendSections(List<SectionData> list) {
        int added = 0;
        if (list == null) {
            return 0;
        }
        for (SectionData section : list) {
            if (!isSectionFiltered(section)) {
                added += addSection(section);
            }
        }
        return added;
    }

    /**
     * Applies inline on the UI thread; from any other thread it posts the change and returns
     * before it is applied.
     */
    public final void setSections(final List<SectionData> list) {
        if (hostActivity.getUiThreadId() == android.os.Process.myTid()) {
            applySectionsAndNotify(list);
        } else {
            hostActivity.post2(new Runnable() {
                @Override
                public void run() {
                    BaseListAdapter.this.applySectionsAndNotify(list);
                }
            });
        }
    }

    /**
     * When list is the sections field itself, clearing is skipped, because clear would also empty
     * the input. The counters are rebuilt from the raw list. Example: three sections of 5 items
     * with isLoadMoreByCount true and a page size of 20 give loadedCount 15, so hasMore is false.
     */
    private void applySections(List<SectionData> list) {
        loadingFailed = false;
        if (sections != list) {
            sections.clear();
            appendSections(list);
        }
        if (list != null) {
            sectionCount = list.size();
            loadedCount = 0;
            for (SectionData section : list) {
                loadedCount += section.count();
            }
        } else {
            sectionCount = 0;
            loadedCount = 0;
        }
        hasMore = isLoadMoreByCount() ? loadedCount >= getPageSize() : sectionCount >= getSectionPageSize();
    }

    private void applySectionsAndNotify(List<SectionData> list) {
        applySections(list);
        getActivity3().notifyAdapterChanged(this);
    }

    /**
     * Appends a batch of banners, then passes the whole list to AppManager.syncBannerItems and
     * fixBannerPositions. A null or empty batch changes nothing.
     */
    protected void addBannerItems(List<AppBaseInfo2> list) {
        if (list != null && list.size() > 0) {
            if (items3 == null) {
                items3 = new CopyOnWriteArrayList<>();
            }
            // new banners are placed after the ones already present
            if (items3.size() > 0) {
                for (AppBaseInfo2 item : list) {
                    // Every new banner is shifted by the banner count before the batch. Example:
                    // two banners present and a new one at 5 gives 7.
                    item.setAppId(item.getAppId() + items3.size());
                }
            }
            items3.addAll(list);
            getData3().syncBannerItems(items3);
            if (items3.size() <= 0) {
                return;
            }
            fixBannerPositions(items3);
        }
    }

    /**
     * limit is the number of sections in item-count mode, otherwise the total item count. A banner
     * at or past limit, or already pinned, is moved to limit and marked pinned. Example: 4
     * sections and a banner at 6 gives 4. Pinned banners are reset on each call, so they follow
     * the end as more data loads.
     */
    protected void fixBannerPositions(List<AppBaseInfo2> list) {
        if (list == null) {
            return;
        }
        int limit = 0;
        if (usesItemCountForSections()) {
            if (this.sections != null) {
                limit = this.sections.size();
            }
        } else {
            for (SectionData section : this.sections) {
                limit += section.count();
            }
        }
        // banners beyond the loaded data are moved to its end
        for (AppBaseInfo2 item : list) {
            if (item.getAppId() < limit && !item.isPinnedToEnd()) {
                continue;
            }
            item.setAppId(limit);
            item.setPinnedToEnd(true);
            Logger.warn("Invalid banner position update pos " + limit + ", id " + item.getName());
        }
    }

    /**
     * Same thread rule as setSections, for banners only.
     */
    public final void setBannerItems(final List<AppBaseInfo2> list) {
        if (hostActivity.getUiThreadId() == android.os.Process.myTid()) {
            applyBannerItemsAndNotify(list);
        } else {
            hostActivity.post2(new Runnable() {
                @Override
                public void run() {
                    BaseListAdapter.this.applyBannerItemsAndNotify(list);
                }
            });
        }
    }

    /**
     * Applies sections and banners in one UI step, followed by a single refresh request.
     */
    public final void setData(final List<SectionData> list, final List<AppBaseInfo2> banners) {
        if (hostActivity.getUiThreadId() == android.os.Process.myTid()) {
            applyData(list, banners);
        } else {
            hostActivity.post2(new Runnable() {
                @Override
                public void run() {
                    BaseListAdapter.this.applyData(list, banners);
                }
            });
        }
    }

    private void applyData(List<SectionData> list, List<AppBaseInfo2> banners) {
        applySections(list);
        replaceBannerItems(banners);
        getActivity3().notifyAdapterChanged(this);
    }

    private void applyBannerItemsAndNotify(List<AppBaseInfo2> list) {
        replaceBannerItems(list);
        getActivity3().notifyAdapterChanged(this);
    }

    /**
     * A null list keeps the current banners, and the same list object is not re-added. Otherwise
     * the old banners are cleared before the new ones pass through addBannerItems.
     */
    private void replaceBannerItems(List<AppBaseInfo2> list) {
        loadingFailed = false;
        if (list != null && items3 != list) {
            if (items3 != null) {
                items3.clear();
            }
            addBannerItems(list);
        }
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    /**
     * Only the paused flag gates loading. The start and count arguments are ignored.
     */
    @Override
    protected boolean canLoadMore(int start, int count) {
        return !paused;
    }

    /**
     * Loads one page on the loading thread. The offset is loadedCount or sectionCount depending on
     * isLoadMoreByCount, and the request size is getSectionPageSize in both modes. received counts
     * items or sections the same way. Example: page size 10, count paging and 7 items received set
     * hasMore false. Returns the number of items the appended sections added.
     */
    @Override
    protected int loadMore(int start, int count) {
        int pageSize = getSectionPageSize();
        List<SectionData> list = new Vector<>(pageSize);
        final List<AppBaseInfo2> banners = new Vector<>();
        int offset;
        if (isLoadMoreByCount()) {
            offset = loadedCount;
        } else {
            offset = this.sectionCount;
        }
        // When loadsBanners is true the subclass fills banners as well. The result code is judged
        // by isLoadSuccessful below.
        int resultCode = loadsBanners() ? loadSectionsWithBanners(list, banners, offset, pageSize) : loadSections(list, offset, pageSize);
        int received;
        if (isLoadMoreByCount()) {
            received = 0;
            for (SectionData section : list) {
                received += section.count();
            }
        } else {
            received = list.size();
        }
        // The counters are advanced before the sections are appended, both on the UI thread.
        // Sections that appendSections filters out or merges still count toward the next offset.
        int added = applyLoadedPage(list, received);
        if (banners.size() > 0) {
            // Banners are added on the UI thread because they change what the list shows.
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    BaseListAdapter.this.addBannerItems(banners);
                }
            });
        }
        Logger.info("Rsp " + received + ", Cnt " + this.sections.size());
        if (received < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        if (!isLoadSuccessful(resultCode)) {
            // keep the footer and show the retry state
            hasMore = true;
            pauseLoading();
            getActivity3().post2(new Runnable() {
                @Override
                public void run() {
                    BaseListAdapter.this.errorLayout.setVisibility(View.VISIBLE);
                    BaseListAdapter.this.loadingLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
        return added;
    }

    /**
     * Runs the counter update and the append on the UI thread and waits for the result. On the UI
     * thread it runs inline, since posting and then blocking on get there would never finish. If
     * interrupted while waiting it restores the interrupt flag and returns 0. A failure inside the
     * callable is rethrown unchecked with its cause.
     */
    private int applyLoadedPage(final List<SectionData> list, final int received) {
        Callable<Integer> apply = new Callable<Integer>() {
            @Override
            public Integer call() {
                if (isLoadMoreByCount()) {
                    loadedCount += received;
                    Logger.debug("load more mLoadedCount " + loadedCount);
                } else {
                    sectionCount += received;
                }
                // An empty page skips appendSections and adds nothing.
                return received > 0 ? appendSections(list) : 0;
            }
        };
        if (hostActivity.getUiThreadId() == android.os.Process.myTid()) {
            try {
                return apply.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<Integer> task = new FutureTask<>(apply);
        hostActivity.post2(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * A result code counts as success unless ResponseCodes.isError flags it.
     */
    protected boolean isLoadSuccessful(int resultCode) {
        return !ResponseCodes.isError(resultCode);
    }

    /**
     * Inflated once and returned for every call, whatever the arguments. A progress image is added
     * centered and to the right of the loading text, and the retry button routes to onRetryClick.
     */
    @Override
    public View getFooterView(int position, View convertView, ViewGroup parent) {
        if (loadingView == null) {
            View footer = getActivity3().inflate(2131427537);
            retryButton = (Button) footer.findViewById(2131296493);
            errorLayout = (RelativeLayout) footer.findViewById(2131297163);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseListAdapter.this.onRetryClick();
                }
            });
            MarketImageView progressImage = new MarketImageView(getActivity3());
            progressImage.setImageDrawable(getActivity3().getThemedDrawable(2131231755));
            loadingLayout = (RelativeLayout) footer.findViewById(2131297427);
            TextView loadingText = (TextView) footer.findViewById(2131297938);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, loadingText.getId());
            loadingLayout.addView(progressImage, params);
            loadingView = footer;
        }
        return loadingView;
    }

    /**
     * The end footer is also inflated once and cached.
     */
    @Override
    public View getEndFooterView(int position, View convertView, ViewGroup parent) {
        if (emptyStateView == null) {
            emptyStateView = getActivity3().inflate(2131427538);
        }
        return emptyStateView;
    }

    /**
     * Returns a new array of the current sections, so later appends do not change it.
     */
    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    /**
     * Re-binds the pinned header only when the section under position differs from lastSection.
     * The title is set only for an index inside sections. A CardHolder tag gets the child count
     * (banners included) and the header options; an InstalledHeaderHolder gets the installed info.
     */
    @Override
    public void configurePinnedHeader(View view, int position, int alpha) {
        if (view != null && view.getTag() instanceof CardHolder) {
            CardHolder tag = (CardHolder) view.getTag();
            int sectionForPosition = getSectionForPosition(position);
            if (sectionForPosition != lastSection) {
                if (this.sections != null && sectionForPosition >= 0 && sectionForPosition < this.sections.size()) {
                    tag.setTitle(getSectionTitle(sectionForPosition));
                }
                tag.setItemCount(getChildrenCount(sectionForPosition));
                tag.setHeaderOptions(showSectionHeader(sectionForPosition), getSectionPadding(sectionForPosition),
                        getSectionClickListener(sectionForPosition));
                if (getListView() instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                }
                lastSection = sectionForPosition;
            }
        } else if (view != null && view.getTag() instanceof InstalledHeaderHolder) {
            InstalledHeaderHolder tag = (InstalledHeaderHolder) view.getTag();
            int sectionForPosition = getSectionForPosition(position);
            if (sectionForPosition != lastSection) {
                if (this.sections != null && sectionForPosition >= 0 && sectionForPosition < this.sections.size()) {
                    tag.setTitle(getSectionTitle(sectionForPosition));
                }
                tag.bindInstalledInfo(getInstalledInfo(sectionForPosition));
                if (getListView() instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                }
                lastSection = sectionForPosition;
            }
        }
    }

    /**
     * Resetting lastSection makes the next configurePinnedHeader call re-bind the pinned header
     * for the new data. While the error footer is visible the retry button background is set
     * again.
     */
    @Override
    public void notifyDataSetChanged() {
        lastSection = -1;
        super.notifyDataSetChanged();
        if (retryButton != null && errorLayout.getVisibility() == View.VISIBLE) {
            retryButton.setBackgroundDrawable(hostActivity.getThemedDrawable(2131231311));
        }
    }

    /**
     * Writes the state only when it differs from the holder's current one.
     */
    @Override
    protected void updatePinnedHeaderState(View view, int state) {
        if (view != null && view.getTag() instanceof CardHolder) {
            CardHolder tag = (CardHolder) view.getTag();
            if (tag.getHeaderState() != state) {
                tag.setHeaderState(state);
            }
        }
    }

    /**
     * Ignores the result unless the item at position is an AppInfo. Otherwise the info is set on
     * the item and kept by app id.
     */
    @Override
    public void onRecommendInfoLoaded(int position, long appId, DownloadRecommInfo recommInfo) {
        Object item = getItem(position);
        if (!(item instanceof AppInfo)) {
            return;
        }
        ((AppInfo) item).setRecommendInfo(recommInfo);
        userStatusByAppId.put(appId, recommInfo);
    }

    /**
     * Acts on AppDownloadItem clicks by click type. 0 and 5 start a download (0 opens a web page
     * instead for getIsShowBanner 2), 1 and 7 pause, 2 installs, 4 launches, 6 resumes, 8 retries
     * and 9 patches. Other types do nothing. The types that download, resume or retry then try
     * expandRecommend.
     */
    @Override
    public void onItemButtonClick(AppItemHolder<?> holder) {
        if (!(holder instanceof AppDownloadItem)) {
            return;
        }
        AppDownloadItem downloadItem = (AppDownloadItem) holder;
        final AppInfo info = (AppInfo) downloadItem.getData3();
        long id = info.getAppId();
        switch (downloadItem.getClickType()) {
            case 0:
                info.setSrcPosition(downloadItem.getItemPosition());
                if (info.getIsShowBanner() == 2) {
                    FeatureListAdapter2.openWebPage(getActivity3(), info);
                    break;
                }
                StatsReporter.report(getStatCode(downloadItem.getClickType()));
                getFavoriteManager().checkAndDownload(getActivity3(), info);
                expandRecommend(holder, info, id);
                break;
            case 1:
                getFavoriteManager().pauseDownload(id);
                break;
            case 2:
                getFavoriteManager().installDownloaded(id, false, false);
                break;
            case 4:
                getActivity3().launchApp(info.getPackageName(), info.getAppId());
                // For launch state 3, the launch-record lookup runs on the thread pool. When
                // records exist, the ebook list is initialized and the open is reported.
                if (info.getLaunchState() == 3) {
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (LaunchRecordStore.getInstance(BaseListAdapter.this.getActivity3()).getRecordCount(info.getAppId()) != 0) {
                                DownloadManager.getInstance(BaseListAdapter.this.getActivity3()).initEbookDBList();
                                DownloadManager.getInstance(BaseListAdapter.this.context).notifyEbookOpen(info.getAppId());
                            }
                        }
                    });
                }
                break;
            case 5:
                StatsReporter.report(getStatCode(downloadItem.getClickType()));
                info.setSrcPosition(downloadItem.getItemPosition());
                getFavoriteManager().checkAndDownload(getActivity3(), info);
                expandRecommend(holder, info, id);
                break;
            case 6:
                getFavoriteManager().checkAndResumeDownload(getActivity3(), id);
                expandRecommend(holder, info, id);
                break;
            case 7:
                getFavoriteManager().pauseDownload(id);
                break;
            case 8:
                StatsReporter.report(getStatCode(downloadItem.getClickType()));
                info.setSrcPosition(downloadItem.getItemPosition());
                getFavoriteManager().checkAndRetryDownload(getActivity3(), id);
                expandRecommend(holder, info, id);
                break;
            case 9:
                getFavoriteManager().patchDeltaDownload(id);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the subscribe state to 2, the state text and the count on the first banner or group
     * app with a matching subscribe id. It then requests one refresh and stops. A null result or
     * no match changes nothing.
     */
    @Override
    public void onSubscribed(AppActionView.SubscribeResult result) {
        if (result == null) {
            return;
        }
        SubscribeManager.getInstance(getActivity3()).update(result);
        if (hasItems()) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof PlanAppActionBanner) {
                    PlanAppActionBanner banner = (PlanAppActionBanner) item;
                    if (result.getSubscribeId() == banner.getSubscribeId()) {
                        banner.setSubscribeState(2);
                        banner.setStateText(getActivity3().getStringRes(2131559518));
                        banner.setSubscribeNum(result.getSubscribeNum());
                        getActivity3().notifyAdapterChanged(this);
                        return;
                    }
                    continue;
                }
                if (item instanceof SubscribeGroupInfo) {
                    SubscribeGroupInfo group = (SubscribeGroupInfo) item;
                    if (group.getSubscribeApps() != null) {
                        for (SubscribeActionAppInfo app : group.getSubscribeApps()) {
                            if (result.getSubscribeId() == app.getSubscribeId()) {
                                app.setSubscribeState(2);
                                app.setSubscribeStateText(getActivity3().getStringRes(2131559518));
                                app.setSubscribeNum(result.getSubscribeNum());
                                getActivity3().notifyAdapterChanged(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only with countChanged true is a type-1 follow item with this target id touched: its follow
     * count rises by one and it is marked followed.
     */
    @Override
    public void onUserFollowed(long id, boolean countChanged) {
        if (hasItems() && this.items3 != null) {
            for (AppBaseInfo2 item : this.items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (id == follow.getTargetId() && follow.getTargetType() == 1 && countChanged) {
                        follow.setFollowCount(follow.getFollowCount() + 1L);
                        follow.setFollowed(true);
                        getActivity3().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds one comment to the first type-1 follow item with this target id.
     */
    @Override
    public void onUserCommented(long id) {
        if (hasItems() && this.items3 != null) {
            for (AppBaseInfo2 item : this.items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (id == follow.getTargetId() && follow.getTargetType() == 1) {
                        follow.setCommentCount(follow.getCommentCount() + 1);
                        getActivity3().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets the exact comment count on the first type-2 or type-3 follow item with this target id.
     */
    @Override
    public void onForumCommentCountChanged(long id, int count) {
        if (hasItems() && this.items3 != null) {
            for (AppBaseInfo2 item : this.items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (id == follow.getTargetId() && (follow.getTargetType() == 2 || follow.getTargetType() == 3)) {
                        follow.setCommentCount(count);
                        getActivity3().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * For the first type-2 or type-3 item with this target id, the count rises only when
     * countChanged, but the followed flag is set in either case.
     */
    @Override
    public void onForumFollowed(long id, boolean countChanged) {
        if (hasItems() && this.items3 != null) {
            for (AppBaseInfo2 item : this.items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (id == follow.getTargetId() && (follow.getTargetType() == 2 || follow.getTargetType() == 3)) {
                        if (countChanged) {
                            follow.setFollowCount(follow.getFollowCount() + 1L);
                        }
                        follow.setFollowed(true);
                        getActivity3().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Requests at most one refresh, and only if a follow or multi-forum banner is present. The
     * header is refreshed in every case.
     */
    @Override
    public void onFollowListChanged() {
        if (hasItems() && items3 != null) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof FollowItemInfo || item instanceof MultiForumPageInfo || item instanceof MultiForumInfo) {
                    getActivity3().notifyAdapterChanged(this);
                    break;
                }
            }
        }
        AdapterItemFactory.refreshHeader(hostActivity, refreshable);
    }

    /**
     * Refreshes once if a type-1 follow item's key equals the package name, or if any multi-forum
     * banner is present. Follow items with an empty key are skipped.
     */
    @Override
    public void onFollowStateChanged(boolean followed, boolean fromUser, FollowsInfo info, MarketBaseActivity activity) {
        if (hasItems() && items3 != null) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (StringUtils.isEmpty((CharSequence) follow.getTargetKey()) || !follow.getTargetKey().equals(info.getPackageName()) || follow.getTargetType() != 1) {
                        continue;
                    }
                } else if (!(item instanceof MultiForumPageInfo) && !(item instanceof MultiForumInfo)) {
                    continue;
                }
                getActivity3().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshHeader(hostActivity, refreshable);
    }

    /**
     * Same match as onFollowStateChanged, without the source arguments.
     */
    @Override
    public void onFollowChanged(boolean followed, FollowsInfo info) {
        if (hasItems() && items3 != null) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (StringUtils.isEmpty((CharSequence) follow.getTargetKey()) || !follow.getTargetKey().equals(info.getPackageName()) || follow.getTargetType() != 1) {
                        continue;
                    }
                } else if (!(item instanceof MultiForumPageInfo) && !(item instanceof MultiForumInfo)) {
                    continue;
                }
                getActivity3().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshHeader(hostActivity, refreshable);
    }

    /**
     * Unlike onFollowListChanged, MultiForumPageInfo items alone do not trigger the refresh here.
     */
    @Override
    public void onForumListChanged() {
        if (hasItems() && items3 != null) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof FollowItemInfo || item instanceof MultiForumInfo) {
                    getActivity3().notifyAdapterChanged(this);
                    break;
                }
            }
        }
        AdapterItemFactory.refreshHeader(hostActivity, refreshable);
    }

    /**
     * Matches type-2 follow items by forum id, or any MultiForumInfo banner. Then it refreshes
     * once and updates the header.
     */
    @Override
    public void onForumStateChanged(boolean followed, boolean fromUser, ForumInfo info, MarketBaseActivity activity) {
        if (hasItems() && items3 != null) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (StringUtils.isEmpty((CharSequence) follow.getTargetKey()) || !follow.getTargetKey().equals(info.getForumId()) || follow.getTargetType() != 2) {
                        continue;
                    }
                } else if (!(item instanceof MultiForumInfo)) {
                    continue;
                }
                getActivity3().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshHeader(hostActivity, refreshable);
    }

    /**
     * Same match as onForumStateChanged.
     */
    @Override
    public void onForumChanged(boolean followed, ForumInfo info) {
        if (hasItems() && items3 != null) {
            for (AppBaseInfo2 item : items3) {
                if (item instanceof FollowItemInfo) {
                    FollowItemInfo follow = (FollowItemInfo) item;
                    if (StringUtils.isEmpty((CharSequence) follow.getTargetKey()) || !follow.getTargetKey().equals(info.getForumId()) || follow.getTargetType() != 2) {
                        continue;
                    }
                } else if (!(item instanceof MultiForumInfo)) {
                    continue;
                }
                getActivity3().notifyAdapterChanged(this);
                break;
            }
        }
        AdapterItemFactory.refreshHeader(hostActivity, refreshable);
    }

    /**
     * Swaps the footer back from error to loading. Loading resumes only when the loading layout
     * exists, which the constructor's footer inflation ensures.
     */
    protected void onRetryClick() {
        if (retryButton != null) {
            errorLayout.setVisibility(View.INVISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            resumeLoading();
        }
    }

    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Calls onScrolledToTop only on the move to row 0 from another row, not on every scroll event
     * at the top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (firstVisibleItem == 0 && firstVisibleItem != this.firstVisibleItem && refreshable != null) {
            refreshable.onScrolledToTop();
        }
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onHolderBound(PageRootView holder) {
        super.onHolderBound(holder);
        // Each bound holder is reported to AutoPlayHelper after the superclass has handled it.
        AutoPlayHelper.onHolderShown(hostActivity, this, holder);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        AutoPlayHelper.onScrollStateChanged(hostActivity, this, scrollState);
    }

    /**
     * Default off, so expandRecommend never runs unless a subclass turns it on.
     */
    protected boolean isRecommendEnabled() {
        return false;
    }

    protected int getRecommendPosition() {
        return 0;
    }

    protected int getRecommendCount() {
        return 0;
    }

    /**
     * Page size for both paging modes; it is the request size in loadMore and the hasMore
     * threshold for section paging.
     */
    public int getSectionPageSize() {
        return 10;
    }

    /**
     * Default true: each section holds at most one banner, placed after its items.
     */
    protected boolean usesItemCountForSections() {
        return true;
    }

    protected int mergeSection(SectionData existing, SectionData section) {
        return 0;
    }

    /**
     * Fills list with one page starting at offset and returns a result code for isLoadSuccessful.
     */
    protected abstract int loadSections(List<SectionData> list, int offset, int count);

    protected int loadSectionsWithBanners(List<SectionData> list, List<AppBaseInfo2> banners, int offset, int count) {
        return 0;
    }

    protected boolean loadsBanners() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean isPinnedHeaderEnabled() {
        return true;
    }

    /**
     * Returning false leaves long clicks unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return false;
    }

    /**
     * Statistics ids for the flow-banner holders, always asked for section 0. The bottom id is the
     * value of getRecommendCount.
     */
    class ItemIdProvider implements MultiFlowBannerHolder.StatsProvider {
        private ItemIdProvider() {
        }

        @Override
        public long getStatIdAt(int position) {
            return getStableId(0, position);
        }

        @Override
        public long getTopStatId() {
            return getHeaderStatId(0);
        }

        @Override
        public long getBottomStatId() {
            return getRecommendCount();
        }
    }

    /**
     * Default false: pages are counted and offset by sections, not items.
     */
    public boolean isLoadMoreByCount() {
        return false;
    }

}
