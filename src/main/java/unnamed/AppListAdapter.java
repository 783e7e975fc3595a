/*
 * Sectioned, paged list adapter that shows groups of apps, each group a keyed GenericList with a
 * header row followed by app cards. Pages come from a NewProminentListRequest sent to the path
 * given at construction; loaded sections are appended by mergeItems and stripped of hidden apps by
 * removeUnavailableApps. The mode field, set through isFirstInSection, switches the page size,
 * protocol key, section matching and statistic IDs between two variants. Row clicks open a web
 * page, an ad-driven details launch or the details screen, card button clicks act on favorites by
 * action state, and package or id events rebind matching rows on the UI thread.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RichTxtView;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppListAdapter extends SectionedListAdapter2 {
    /**
     * Variant switch: 1 selects a page size of 20, the "FIRST_RELEASE_APPS" protocol key,
     * key-based section matching and the second set of statistic IDs; any other value keeps the
     * base behaviour.
     */
    private int mode = 0;
    /**
     * Copies of the last onScroll arguments; both stay -1 until the first scroll callback arrives.
     */
    int firstVisibleItem = -1;
    int visibleItemCount = -1;

    /**
     * Request path handed to every page request in loadPage.
     */
    private String source;

    /**
     * These three overrides bridge the base class's untyped Countable hooks to the typed overloads
     * further down; the casts require every section to be a GenericList<AppInfo>.
     */
    @Override
    protected int mergeItems(Countable srcItem, Countable newItem) {
        return mergeItems((GenericList<AppInfo>) srcItem, (GenericList<AppInfo>) newItem);
    }

    @Override
    protected boolean removeUnavailableApps(Countable results) {
        return removeUnavailableApps((GenericList<AppInfo>) results);
    }

    @Override
    public boolean isSameItem(Countable a, Countable b) {
        return isSameItem((GenericList<AppInfo>) a, (GenericList<AppInfo>) b);
    }

    /**
     * Both constructors turn the footer on and store source; the second also passes a PageGroup
     * through to the base class.
     */
    public AppListAdapter(MarketBaseActivity activitys, List<GenericList<AppInfo>> section, ListView listView, String source) {
        super(activitys, section, listView);
        setShowFooter(true);
        this.source = source;
    }

    public AppListAdapter(MarketBaseActivity activitys, List<GenericList<AppInfo>> section, ListView listView, String source, PageGroup pageGroup) {
        super(activitys, section, listView, pageGroup);
        setShowFooter(true);
        this.source = source;
    }

    /**
     * Only stores the mode value; call it before pages load so getPageSize2, loadPage and the
     * statistic IDs see the intended variant.
     */
    public void isFirstInSection(int what) {
        this.mode = what;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        // With no sections loaded there is nothing to open.
        if (getSections2().size() == 0)
            return;
        AbsListView listView = getListView();
        MarketBaseActivity activity = getActivity3();

        // Header views shift list positions, so their count is subtracted to get an adapter
        // position, e.g. list position 3 with one header becomes item 2.
        if (listView instanceof ListView)
            pos -= ((ListView) listView).getHeaderViewsCount();

        Object item = getItem(pos);
        if (item instanceof AppInfo && activity != null) {
            AppInfo info = (AppInfo) item;
            info.setSrcPosition(pos);
            // Historical-version entries do nothing on click and report no statistics.
            if (!info.isHistoricalVersion()) {
                StatsReporter.report(getBaseStatId());
                AdStatistics adStat = AdStatistics.getInstance();
                adStat.reportClicked(info);
                // Banner type 2 opens a web page instead of any details screen.
                if (info.getIsShowBanner() == 2) {
                    FeatureListAdapter2.openWebPage(getActivity3(), info);
                } else {
                    // The ad launcher is used only on a connected Wi-Fi network with a non-zero
                    // app count; otherwise an explicit intent carries data type 1 and the AppInfo
                    // itself.
                    if (NetworkMonitor.getInstance(getActivity3()).isWifi() &&
                            NetworkMonitor.getInstance(getActivity3()).isConnected() &&
                            info.getAppCount() != 0) {
                        AdsLauncher.getInstance(getActivity3()).openDetailsWithInfo(info, LaunchAppDetailInfo.TYPE_THREE);
                    } else {
                        Intent intent = new Intent(activity, AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE", 1);
                        intent.putExtra("EXTRA_DATA", info);
                        getActivity3().startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public SectionHeaderView<GenericList<AppInfo>> createHeaderHolder() {
        // The header holder starts over an empty GenericList; getSectionView sets the real title
        // per section.
        ItemLayoutHolder<GenericList<AppInfo>> view = new ItemLayoutHolder<GenericList<AppInfo>>(getActivity3(), new GenericList<AppInfo>());
        view.setCollapsible(false);
        view.setTextBackground(getActivity3().getThemeDrawable(R.drawable.list_section_divider));
        view.setMargins(getActivity3().getThemeDimenPixelSize(R.dimen.page_margin_x), getActivity3().getThemeDimenPixelSize(R.dimen.page_margin_y));
        view.setTextColor(getActivity3().getColorRes(R.color.details_samll_text_color));
        return view;
    }

    @Override
    public int getPageSize2() {
        return mode == 1 ? 20 : super.getPageSize2();
    }

    /**
     * Appends every entry of src to dst and returns src's item count, e.g. merging a 5-item page
     * returns 5.
     */
    protected int mergeItems(GenericList<AppInfo> dst, GenericList<AppInfo> src) {
        dst.addAll(src.getList());
        return src.getItemCount();
    }

    /**
     * Outside mode 1 no two sections ever match; in mode 1 a null side counts as a match, and
     * otherwise equal keys decide, so two lists keyed "Today" are treated as one.
     */
    public boolean isSameItem(GenericList<AppInfo> a, GenericList<AppInfo> b) {
        if (mode != 1)
            return false;

        if (a == null || b == null)
            return true;

        return a.getKey().equals(b.getKey());
    }

    @Override
    protected int loadPage(List output, int start, int pageSize) {
        // The anonymous subclass changes only the protocol key, and only in mode 1.
        NewProminentListRequest req = new NewProminentListRequest(context) {
            @Override
            public String getProtocolKey() {
                return mode == 1 ? "FIRST_RELEASE_APPS" : super.getProtocolKey();
            }
        };

        req.setPath(source);
        req.setInput(start, pageSize).setOutput(output);
        // The result of send() is returned unchanged to the base paging logic.
        return req.send();
    }

    @Override
    protected CharSequence getSectionTitle(int i) {
        return ((GenericList) getSections2().get(i)).getKey();
    }

    @Override
    public int getSectionSize(int i) {
        // A null section list or an index outside 0..size-1 yields 0 rather than throwing.
        if (getSections2() == null || i <= -1 || i >= getSections2().size())
            return 0;
        return ((GenericList) getSections2().get(i)).getItemCount();
    }

    @Override
    public Object getItemForPosition(int section, int section1, int child) {
        // The first section argument is not used; sections are indexed by section1 and the child
        // index goes straight to getItemAt.
        if (getSections2() == null)
            return null;
        return ((GenericList) getSections2().get(section1)).getItemAt(child);
    }

    @Override
    protected PageRootView getSectionView(int pos, int section, PageRootView convertView) {
        ItemLayoutHolder view = null;
        // A recycled header is reused, and the title and styling are reapplied either way because
        // it may still show another section's key.
        if (convertView instanceof ItemLayoutHolder) {
            view = (ItemLayoutHolder) convertView;
        } else {
            view = new ItemLayoutHolder<GenericList<AppInfo>>(getActivity3(), getSections2().get(section));
        }

        view.setTitle(((GenericList) getSections2().get(section)).getKey());
        view.setTextBackground(getActivity3().getThemeDrawable(R.drawable.list_section_divider));
        view.setMargins(getActivity3().getThemeDimenPixelSize(R.dimen.page_margin_x), getActivity3().getThemeDimenPixelSize(R.dimen.page_margin_y));
        view.setTextColor(getActivity3().getColorRes(R.color.details_samll_text_color));
        return view;
    }

    @Override
    protected PageRootView getChildView(int pos, int section, int child, PageRootView convertView) {
        Object data = getChildItem(pos, section, child);
        // Anything that is not an AppInfo gets no view.
        if (!(data instanceof AppInfo)) {
            return null;
        }
        AppInfo info = (AppInfo) data;

        AreaNewsCard view;
        // A recycled card is refreshed with the new app; a new card gets this adapter as click
        // listener, a cast that requires the adapter to implement AppItemHolder.ClickListener.
        if (convertView instanceof AreaNewsCard) {
            view = (AreaNewsCard) convertView;
            view.refresh(info);
        } else {
            view = new AreaNewsCard(getActivity3(), this, info);
            view.setClickListener((AppItemHolder.ClickListener) this);
        }

        view.updatePosition(pos);
        bindAppItem(pos, view, info);

        return view;
    }

    @Override
    protected PageRootView getChildViewWithBanner(int pos, int section, int child, PageRootView convertView) {
        // Banner rows pair each AreaNewsCard with a RelatedAppsCard stored on it; a recycled card
        // reuses its related card, while a new one wires the change listener and primes it with
        // info.getVideoUrl() as the package argument.
        Object data = getBannerItem(pos, section, child);
        if (!(data instanceof AppInfo)) {
            return null;
        }
        AppInfo info = (AppInfo) data;

        AreaNewsCard item;
        RelatedAppsCard view;
        if (convertView instanceof AreaNewsCard) {
            item = (AreaNewsCard) convertView;
            item.refresh(info);
            view = item.getRelatedCard();
            view.updatePosition(pos);
            view.bindApp(info);
        } else {
            item = new AreaNewsCard(getActivity3(), this, info);
            item.setClickListener((AppItemHolder.ClickListener) this);
            view = new RelatedAppsCard(getActivity3(), item, this, info);
            view.updatePosition(pos);
            view.setChangeListener((RelatedAppsCard.ListChangeListener) this);
            item.setRelatedCard(view);
            view.refreshItemByPackage(info.getVideoUrl());
        }

        // Banner rows never show the card footer.
        item.setFooterVisible(false);
        view.refreshItemBackgrounds();

        bindItem(pos, item, info);

        final AreaNewsCard cardView = item;
        // The height is read after a 200 ms delay because a view reports 0 until it has been laid
        // out; the value goes into the inherited rootViewHeight field.
        getActivity3().postDelayed2(new Runnable() {
            @Override
            public void run() {
                rootViewHeight = cardView.getRootView().getHeight();
            }
        }, 200);

        return item;
    }

    @Override
    protected void bindItem(int pos, AppDownloadItem view, AppInfo info) {
        // Only AreaNewsCard views are bound; other download items are left as they are.
        if (view instanceof AreaNewsCard) {
            bindAppItem(pos, (AreaNewsCard) view, info);
        }
    }

    /**
     * Fills title, info text, the review count followed by a themed suffix, and the download
     * button state from DownloadManager, then sets the price line: brief description without an
     * icon by default, replaced by the abstract with an icon and secondary colour for paid apps
     * with a positive size that are not installed.
     */
    protected void bindAppItem(int pos, AreaNewsCard view, AppInfo info) {
        view.refreshPadding();
        view.setIconKey(view.hasIconKey());
        view.setTitle(info.getTitle());
        view.setInfoText(AppManager.buildInfoText(
                getActivity3(), info.getCommentsNumber(), info.getAid(),
                info.getPackageName(), info.getTargetMD5()));
        view.setTimeText(info.getReviewCount() + getActivity3().getThemeString(R.string.page_review));
        DownloadManager dMgr = DownloadManager.getInstance(getActivity3());
        view.updateButton(dMgr.getDownloadState(info.getAid()));
        view.setPriceWithIcon(info.getBriefDescription(), (Drawable) null);
        view.setPriceColor(getActivity3().getThemeColor(R.color.artist_info_title));
        if (!info.isFree() && info.getSize() > 0 && !TaskManager.getInstance(getActivity3()).containsInstalledApp(info)) {
            // The icon is loaded once into the shared placeholderDrawable field and given its
            // intrinsic size as bounds, so later rows reuse the same sized drawable.
            if (placeholderDrawable == null) {
                placeholderDrawable = getActivity3().getThemeDrawable(R.drawable.btn_size);
                int w = placeholderDrawable.getIntrinsicWidth();
                int h = placeholderDrawable.getIntrinsicHeight();
                placeholderDrawable.setBounds(0, 0, w, h);
            }
            view.setPriceWithIcon(info.getAppAbstract(), placeholderDrawable);
            view.setPriceColor(getActivity3().getThemeColor(R.color.main_content_secondary_color));
        }
    }

    /**
     * Used by the refresh paths: a label ending with RichTxtView.spaceDouble gets the
     * updated-label colour, any other the normal colour, and the label is trimmed before display.
     */
    protected void bindItemView(int pos, AppDownloadItem view, AppInfo info) {
        CharSequence label = buildItemLabel(pos, info);
        if (label.toString().endsWith(RichTxtView.spaceDouble)) {
            view.setTextColor(getActivity3().getThemeColor(R.color.updated_app_label));
        } else
            view.setTextColor(getActivity3().getThemeColor(R.color.app_info_normal));
        view.setInfoText(label.toString().trim());
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base scroll handling runs before the positions are recorded.
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

    }

    /**
     * Builds the info text without the target MD5 that bindAppItem passes.
     */
    protected CharSequence buildItemLabel(int pos, AppInfo info) {
        return AppManager.buildInfoText(
                getActivity3(), info.getCommentsNumber(),
                info.getAid(), info.getPackageName());
    }

    @Override
    protected int getStatId(int type) {
        // Starts from the base ID; the mode then selects one of two fixed sets for types 0, 5 and
        // 8, and every other type keeps the base value.
        int code = super.getStatId(type);

        if (mode == 1) {
            switch (type) {
                case 0:
                    code = 57737218;
                    break;
                case 5:
                    code = 57737219;
                    break;
                case 8:
                    code = 57737220;
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    code = 32505858;
                    break;
                case 5:
                    code = 32505859;
                    break;
                case 8:
                    code = 32505860;
                    break;
            }
        }

        return code;
    }

    @Override
    protected int getBaseStatId() {
        // Base statistic ID, reported on each row click that reaches the details path.
        return mode == 1 ? 57737217 : 32505857;
    }

    @Override
    public void onHolderClick(AppItemHolder holder) {
        // Dispatches on the card's action state: 0, 5 and 8 add a favorite (state 0 opens a web
        // page for banner type 2 instead), 1 and 7 mark one, 2, 6 and 9 remove one, and 4 launches
        // the app; states 0, 1, 5, 6 and 8 also expand recommendations, and unlisted states do
        // nothing.
        if (!(holder instanceof AppDownloadItem)) {
            return;
        }

        AppDownloadItem view = (AppDownloadItem) holder;
        // data3 is the app id used for every favorite call below.
        final AppInfo app = (AppInfo) view.getData3();
        final long data3 = app.getAid();

        switch (view.getActionState()) {
            case 0:
                app.setSrcPosition(holder.getPosition());
                if (app.getIsShowBanner() == 2) {
                    FeatureListAdapter2.openWebPage(getActivity3(), app);
                } else {
                    StatsReporter.report(getStatId(0));
                    getFavoriteManager().addFavorite(getActivity3(), app);
                    expandRecommend(holder, app, data3);
                }
                break;
            case 1:
                getFavoriteManager().markFavorite(data3);
                expandRecommend(holder, app, data3);
                break;
            case 2:
                getFavoriteManager().deleteFavorite(app, false, false);
                break;
            case 4:
                getActivity3().launchAppTracked(app.getPackageName(), app.getAid());
                if (app.getFileType() == 3) {
                    // The bookshelf update runs off the UI thread; the ebook list is reloaded and
                    // the open is announced only when touch returns non-zero.
                    TaskExecutor2.execute(new Runnable() {
                        @Override
                        public void run() {
                            int ret = BookshelfDao.getInstance(getActivity3()).touch(app.getAid());
                            if (ret != 0) {
                                DownloadManager.getInstance(getActivity3()).initEbookDBList();
                                DownloadManager.getInstance(context).notifyEbookOpen(app.getAid());
                            }
                        }
                    });
                }
                // Recent-game entries record the launch time as their last play time.
                if (app instanceof RecentGameInfo) {
                    ((RecentGameInfo) app).setLastPlayTime(System.currentTimeMillis());
                }
                break;
            case 5:
                StatsReporter.report(getStatId(5));
                app.setSrcPosition(holder.getPosition());
                getFavoriteManager().addFavorite(getActivity3(), app);
                expandRecommend(holder, app, data3);
                break;
            case 6:
                getFavoriteManager().removeFavoriteById(getActivity3(), data3);
                expandRecommend(holder, app, data3);
                break;
            case 7:
                getFavoriteManager().markFavorite(data3);
                break;
            case 8:
                StatsReporter.report(getStatId(8));
                app.setSrcPosition(holder.getPosition());
                getFavoriteManager().addFavoriteById(getActivity3(), data3);
                expandRecommend(holder, app, data3);
                break;
            case 9:
                getFavoriteManager().removeFavorite(data3);
                break;
        }
    }

    @Override
    public void notifyActivityChanged() {
        getActivity3().onActivityResumed(this);
    }

    @Override
    protected void refreshAppByPackage(String packge, final Integer state) {
        // A null package matches nothing, so nothing is refreshed.
        if (packge == null)
            return;

        try {
            // Scans the built item views and, for each whose app has this package, posts the
            // button update and label rebind to the UI thread; position is a final copy of the
            // loop index for the Runnable, and an IndexOutOfBoundsException during the scan is
            // logged and ends it.
            List<PageRootView> itemList = getItemList();
            for (int pos = 0; pos < itemList.size(); pos++) {
                PageRootView view = itemList.get(pos);
                if (view instanceof AppDownloadItem) {
                    final AppDownloadItem item = (AppDownloadItem) view;
                    final AppInfo app = (AppInfo) item.getData3();
                    if (packge.equals(app.getPackageName())) {
                        final int position = pos;
                        getActivity3().post2(new Runnable() {
                            @Override
                            public void run() {
                                item.updateButton(state);
                                bindItemView(position, item, app);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.e(e);
        }
    }

    @Override
    protected void refreshAppById(long data3, final Integer state) {
        try {
            List<PageRootView> itemList = getItemList();
            for (int pos = 0; pos < itemList.size(); pos++) {
                PageRootView view = itemList.get(pos);
                if (view instanceof AppDownloadItem) {
                    final AppDownloadItem item = (AppDownloadItem) view;
                    final AppInfo app = (AppInfo) item.getData3();
                    if (data3 == app.getAid()) {
                        final int position = pos;
                        getActivity3().post2(new Runnable() {
                            @Override
                            public void run() {
                                item.updateButton(state);
                                bindItemView(position, item, app);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.e(e);
        }
    }

    /**
     * Walks backwards so removing an entry never shifts one not yet checked. Returns true when the
     * list is null, empty or emptied by filtering, and false when results is null or any app
     * remains: with 3 apps of which 1 is hidden, 2 remain and the result is false; with all 3
     * hidden it is true.
     */
    protected boolean removeUnavailableApps(GenericList<AppInfo> results) {
        if (results != null) {
            List<AppInfo> lst = results.getList();
            if (lst != null && lst.size() > 0) {
                for (int i = lst.size() - 1; i >= 0; i--) {
                    AppInfo appInfo = lst.get(i);
                    if (FeatureListAdapter2.shouldHideApp(getContext2(), appInfo)) {
                        lst.remove(i);
                    }
                }
                if (lst.size() == 0)
                    return true;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getChildViewType(int pos, int section, int child) {
        return super.getChildViewType(pos, section, child);
    }

    @Override
    protected int getViewTypeBase() {
        return super.getViewTypeBase();
    }

    /**
     * Recommendations are turned off for this list.
     */
    @Override
    protected boolean isRecommendEnabled() {
        return false;
    }
}
