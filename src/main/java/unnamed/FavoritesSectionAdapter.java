/*
 * Shows the user's favourite apps as sections, one per favourites group from AppManager, with each
 * child drawn by a FavoriteItemView whose labels, colours and action depend on the app's remote
 * and download state. The constructor registers the adapter with AppManager and the favourite
 * download manager for favourites, package, install, update, progress and task events, and
 * unregisterListeners removes the same six registrations. These events refresh one row by app id,
 * trigger a wider refresh, or rebuild the groups from AppManager. Paging is switched off, so there
 * is never a further page. Expanding a card records its app id, and collapsing that card clears
 * it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;

import java.util.List;

public class FavoritesSectionAdapter extends
        SectionedListAdapter2<FavoritesInfo, FavoritesGroupInfo, Void>
        implements FavoriteItemView.OnStateActionListener,
        BaseAppCardView.ExpandListener, AppManager.AppUpdateListener,
        AppManager.AppInstallListener, AppManager.AppCountListener,
        AppManager.PackageChangeListener,
        DownloadTaskManager.ProgressListener,
        DownloadTaskManager.TaskListener {

    /**
     * Kept as MarketBaseActivity for theme lookups, tracked launches and posting Runnables.
     */
    private MarketBaseActivity activity;

    private AppManager appManager;

    /**
     * The ListView given at construction; onScrollStateChanged walks its children directly.
     */
    private ListView listView;

    /**
     * App id of the last expanded card, or null; passed to scrollToFooter on the next expansion.
     */
    private Long selectedFavoriteId;

    public FavoritesSectionAdapter(MarketBaseActivity activity,
            List<FavoritesGroupInfo> list, ListView listView) {
        super(activity, list, listView);
        this.activity = activity;
        appManager = AppManager.getInstance(activity);
        this.listView = listView;
        // Registration happens on construction, so the adapter stays attached to both managers
        // until unregisterListeners is called.
        registerListeners();
    }

    /**
     * Favourites arrive in one piece: zero pages, no more pages, and every page load counts as
     * successful.
     */
    @Override
    protected int getPageCount(List<FavoritesGroupInfo> list,
            int direction, int flag) {
        return 0;
    }

    @Override
    public boolean hasMorePages() {
        return false;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    protected boolean isPageLoadSuccessful(int direction) {
        return true;
    }

    @Override
    public void registerListeners() {
        appManager.addFavoritesListener(0, this);
        getFavoriteManager().addDownloadListener(this);
        appManager.addPackageListener(this);
        appManager.addAppInstallListener(this);
        appManager.addAppUpdateListener(this);
        getFavoriteManager().addTaskListener(this);
    }

    @Override
    public void unregisterListeners() {
        appManager.removeFavoritesListener(this);
        getFavoriteManager().removeDownloadListener(this);
        appManager.removePackageListener(this);
        appManager.removeAppInstallListener(this);
        appManager.removeAppUpdateListener(this);
        getFavoriteManager().removeTaskListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long l) {

        // The click position includes ListView header views, so they are subtracted before the
        // range check against getCount, and clicks outside the range are ignored. Example: with 1
        // header view, click position 3 becomes 3 - 1 = 2.
        AbsListView listView = getListView();
        int headerViews = 0;
        if (listView instanceof ListView) {
            headerViews = ((ListView) listView).getHeaderViewsCount();
        }

        position -= headerViews;
        if (position < 0 || position >= getCount()) {
            return;
        }

        // Only rows tagged with a FavoriteItemView react, by toggling expansion.
        if (view != null) {
            final Object tag = view.getTag();
            if (!(tag instanceof FavoriteItemView)) {
                return;
            }
            FavoriteItemView data = (FavoriteItemView) tag;
            data.toggleExpanded(true);
        }
    }

    @Override
    public CardHolder<FavoritesGroupInfo> createHeaderHolder() {
        return new CardHolder<FavoritesGroupInfo>(getActivity(),
                new FavoritesGroupInfo(), this);
    }

    @Override
    public void bindSectionHeader(View view, int position, int index) {
        if (view == null || !(view.getTag() instanceof CardHolder)) {
            return;
        }
        @SuppressWarnings("unchecked")
        final CardHolder<FavoritesGroupInfo> holder = (CardHolder<FavoritesGroupInfo>) view
                .getTag();

        // The holder is rebound only when the section differs from lastSection, so repeated binds
        // within one section leave it untouched. The title reads "name(count)": a group named
        // Games with 4 items shows "Games(4)". The bounds check guards only the title; setup runs
        // for any section.
        int section = getSectionForPosition(position);

        if (section != lastSection) {
            if (sections != null && section >= 0 && section < sections.size()) {
                holder.setTitle(getSectionTitle(section) + "("
                        + getSectionItemCount(section) + ")");
            }
            holder.setup(getSectionType(section), getSectionAction(section),
                    getSectionFlag(section));
            // A pinned-header list redraws its floating header after the holder changes.
            if (getListView() instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
            }
            lastSection = section;
        }
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        // Has no null check on the sections list, unlike getSectionSize.
        return getSections2().get(section).getName();
    }

    @Override
    public int getSectionSize(int section) {
        if (getSections2() != null) {
            return getSections2().get(section).getCount();
        }
        return 0;
    }

    /**
     * Looks up by the group index and the index within that group; returns null when no sections
     * are set.
     */
    @Override
    public Object getChildItem(int section, int group, int index) {
        if (getSections2() != null) {
            return getSections2().get(group).getItem(index);
        }
        return null;
    }

    /**
     * The layout argument serves as the section index for both a new holder's data and the title;
     * a recycled CardHolder is reused with only its title reset.
     */
    @Override
    protected PageRootView createSectionHeaderView(int position,
            int layout, PageRootView recycled) {

        CardHolder<FavoritesGroupInfo> view = null;

        if (recycled instanceof CardHolder) {
            view = (CardHolder<FavoritesGroupInfo>) recycled;
        } else {
            view = new CardHolder<FavoritesGroupInfo>(getActivity(),
                    getSections2().get(layout), this);
        }

        view.setTitle(getSections2().get(layout).getName() + "("
                + getSectionItemCount(layout) + ")");

        return view;
    }

    @Override
    protected PageRootView createChildView(int section, int group,
            int index, PageRootView recycled) {
        // Non-favourite items produce no view.
        final Object item = getItemForPosition(section, group, index);

        if (!(item instanceof FavoritesInfo)) {
            return null;
        }

        final FavoritesInfo info = (FavoritesInfo) item;

        FavoriteItemView view;

        // A recycled view only receives new data; listeners are attached once, when a view is
        // first created. In both cases position and all bound fields are set again below,
        // replacing whatever the view showed before.
        if (recycled instanceof FavoriteItemView) {
            view = (FavoriteItemView) recycled;
            view.setData(info);
        } else {
            view = new FavoriteItemView(getActivity(), this, info);
            view.setClickListener(this);
            view.setExpandListener(this);
            view.setStateListener(this);
        }

        view.updatePosition(section);

        bindFavoriteItem(section, view, info);

        return view;

    }

    private void bindFavoriteItem(int section, FavoriteItemView view,
            final FavoritesInfo info) {
        // Restores the card's stored expanded or collapsed state.
        if (info.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            view.setCollapsed(false);
        } else {
            view.setExpanded(false);
        }

        view.refreshState(1, true);

        view.setTitle(info.getTitle());

        long favoriteTimeMs = info.getFavoritesTime();

        // remote state "0": the app is shown as unavailable
        if (info.getRemoteState() != null
                && "0".equals(info.getRemoteState())) {
            // Unavailable apps show a fixed label and colour instead of a date, lose their badge
            // and rating, and keep the action enabled only when the package is installed.
            view.setRichOrPrice(activity
                    .getThemeString(2131558963));
            view.setPriceColor(activity
                    .getThemeColor(2131099933));
            view.resetBadge();
            view.refreshState(1, false);
            view.setRatingVisible(false);
            if (appManager.isInstalled(info.getPackageName())) {
                view.setActionEnabled(true);
            } else {
                view.setActionEnabled(false);
            }
        } else {
            // Available apps show a prefixed download introducer as info text plus the favourited
            // time; a time of -1 is replaced by a fixed string instead of a formatted date.
            String fPromotion = getActivity()
                    .getThemeString(2131559759) + info.getDownloadIntroducer();
            CharSequence dateStr;
            if (favoriteTimeMs == -1L) {
                dateStr = getActivity().getThemeString(2131558611);
            } else {
                dateStr = AppManager
                        .formatTime(true,
                                getActivity(),
                                info.getFavoritesTime(),
                                info.getAid(),
                                info.getPackageName(),
                                true);
            }
            view.setRatingVisible(false);
            view.setPriceColor(activity.getThemeColor(2131099890));
            view.setRichOrPrice(dateStr);
            view.setInfoText(fPromotion);
            view.setActionEnabled(true);
        }
    }

    /**
     * Action 0 asks for confirmation and removes the favourite through FavoriteDeleteListener;
     * action 1 opens a web page for item type 2, otherwise the details screen. Other action types
     * do nothing.
     */
    @Override
    public void onStateAction(int actionType, FavoriteItemView view) {
        final FavoritesInfo info = (FavoritesInfo) view.getData3();
        switch (actionType) {
        case 0:
            // ask before removing from favorites
            StatsReporter.report(9437186L);
            getActivity()
                    .showAlertDialog(
                            null,
                            Integer.valueOf(2131558962),
                            Integer.valueOf(2131559325), new FavoriteDeleteListener(
                                    info, getActivity()), null, null);
            break;
        case 1:
            // open the details page
            if (info.getItemType() == 2) {
                FeatureListAdapter2.openWebPage(getActivity(), info);
                return;
            }
            StatsReporter.report(9437187L);
            Intent detailIntent = new Intent(getActivity(),
                    AppDetailsActivity.class);
            detailIntent.putExtra("EXTRA_DATA_TYPE", 2);
            // The details screen gets a fresh AppInfo copied from the favourite, marked as a
            // favourite and carrying the card position, alongside data type 2.
            AppInfo data = new AppInfo();
            data.setAid(info.getAid());
            data.setPackageName(info.getPackageName());
            data.setTitle(info.getTitle());
            data.setIconUrl(info.getIconUrl());
            data.setIconGifUrl(info.getIconGifUrl());
            data.setDownloadIntroducer(info.getDownloadIntroducer());
            data.setTargetMD5(info.getDescription());
            data.setFavoritesTimeMs(info.getFavoritesTime());
            data.setAuthor(info.getAuthor());
            data.setFavorites(true);
            data.setPosition(view.getPosition());

            detailIntent.putExtra("EXTRA_DATA", data);
            // A failure to start the details activity is logged, not thrown.
            try {
                getActivity().startActivity(detailIntent);
            } catch (Exception ex) {
                Logger.error(ex);
            }
            break;
        }
    }

    @Override
    public void onItemSelected2(int position) {

    }

    @Override
    public void onHolderClick(AppItemHolder<?> view) {
        if (!(view instanceof FavoriteItemView)) {
            return;
        }
        final FavoriteItemView item = (FavoriteItemView) view;
        final FavoritesInfo data = (FavoritesInfo) item.getData3();

        // A missing update note is filled from AppManager's update info before the action runs, so
        // the object passed on carries it.
        AppUpdateInfo updateInfo = appManager.getUpdateInfo(data
                .getPackageName());
        if (StringUtils.isEmpty(data.getUpdateNote())
                && null != updateInfo) {
            data.setUpdateNote(updateInfo.getUpdateNote());
        }

        // Dispatches on the card's current action: 0, 5 and 8 start downloads (0 opens a web page
        // instead for item type 2), 1 and 7 pause, 2 resumes a task, 6 starts by id, 9 removes
        // from the queue, 4 and 11 launch the app. Unlisted types are ignored.
        switch (item.getActionType()) {
        case 0:
            data.setPosition(view.getPosition());
            if (data.getItemType() == 2) {
                FeatureListAdapter2.openWebPage(getActivity(), data);
                return;
            }
            StatsReporter.report(9437185L);
            getFavoriteManager().downloadApp(getActivity(), data);
            break;

        case 1:
            getFavoriteManager().pauseDownload(data.getAid());
            break;

        case 2:
            getFavoriteManager().startDownloadTask(data.getAid(), false,
                    false);
            break;
        case 4:
            activity.launchAppTracked(data.getPackageName(), data.getAid());
            break;
        case 5:
            StatsReporter.report(getActionReportId(item.getActionType()));
            data.setPosition(view.getPosition());
            getFavoriteManager().downloadApp(getActivity(), data);
            break;
        case 6:
            getFavoriteManager().startDownloadById(getActivity(),
                    data.getAid());
            break;
        case 7:
            getFavoriteManager().pauseDownload(data.getAid());
            break;
        case 8:
            StatsReporter.report(getActionReportId(item.getActionType()));
            data.setPosition(view.getPosition());
            getFavoriteManager().downloadAppById(activity, data.getAid());
            break;
        case 9:
            getFavoriteManager().removeFromQueue(data.getAid());
            break;
        case 11:
            activity.launchAppTracked(data.getPackageName(), data.getAid());
            break;

        }
    }

    /**
     * Removes the favourite whenever the dialog invokes it, without checking which button was
     * pressed; it uses the outer adapter's AppManager and activity.
     */
    class FavoriteDeleteListener implements DialogInterface.OnClickListener {
        private FavoritesInfo info;

        public FavoriteDeleteListener(FavoritesInfo info,
                MarketBaseActivity activity) {
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            appManager.removeFavorite(info, true, getActivity(),
                    StatsReporter.getPath());
        }
    }

    /**
     * Additions are ignored; a successful removal or update rebuilds the groups.
     */
    @Override
    public void onFavoritesUpdated(boolean success, boolean add,
            FavoritesInfo info) {
        if (add) {
            return;
        }
        if (success) {
            updateGroups(appManager.getFavoriteGroups());
        }
    }

    @Override
    public void onFavoritesChanged(boolean success, FavoritesInfo info) {
        if (success) {
            final List<FavoritesGroupInfo> groups = appManager
                    .getFavoriteGroups();
            updateGroups(groups);
            // When no groups remain on the favourites screen, that screen reloads its content
            // through a posted Runnable.
            if ((groups == null || groups.size() == 0)
                    && activity instanceof MyFavoritesActivity) {
                activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        MyFavoritesActivity ac = (MyFavoritesActivity) activity;
                        ac.reloadContent();
                    }
                });
            }
        }
    }

    /**
     * Finds each listed card for the app id and, in a posted Runnable, sets its state and redraws
     * the price line with the same two branches as bindFavoriteItem. An IndexOutOfBoundsException
     * while walking the list is logged and ends the walk.
     */
    @Override
    protected void applyAppState(long appId, final Integer state) {
        try {
            final List<PageRootView> list = getItemList();
            for (int i = 0; i < list.size(); i++) {
                final PageRootView dataView = list.get(i);
                if (dataView instanceof FavoriteItemView) {
                    final FavoriteItemView you = (FavoriteItemView) dataView;
                    final FavoritesInfo info = (FavoritesInfo) you.getData3();
                    if (appId == info.getAid()) {
                        getActivity().post2(new Runnable() {
                            @Override
                            public void run() {
                                you.setState(state);
                                if (info.getRemoteState() != null
                                        && "0".equals(info
                                                .getRemoteState())) {
                                    you.setRichOrPrice(activity
                                            .getThemeString(2131558963));
                                    you.setPriceColor(activity
                                            .getThemeColor(2131099933));
                                } else {
                                    final CharSequence label = AppManager
                                            .formatTime(true, getActivity(),
                                                    info.getFavoritesTime(),
                                                    info.getAid(),
                                                    info.getPackageName(),
                                                    true);
                                    you.setRichOrPrice(label);
                                    you.setPriceColor(activity
                                            .getThemeColor(2131099890));
                                }
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        refreshAppById(info.getAid());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int state, int operation) {
        Logger.debug("state updated, new state = " + state);
        // With root quick install enabled, state 5 events are skipped. A single id refreshes one
        // row; several ids trigger a wider refresh.
        if (AppSettings.getInstance(getContext2()).isRootQuickInstall()) {
            if (state == 5) {
                return;
            }
        }
        if (ids.length == 1) {
            refreshAppById(ids[0]);
        } else {
            notifyActivityChanged();
        }
    }

    @Override
    public void onProgress(long id, long currentBytes, long totalBytes) {
        Logger.debug("updated, currentBytes = " + currentBytes);
        refreshAppById(id);
    }

    @Override
    public void onIdsChanged(long[] ids) {
        notifyActivityChanged();
    }

    @Override
    public void onPackageChanged(PackageInfo app, boolean added) {
        updateGroups(appManager.getFavoriteGroups());
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean enabled) {
        updateGroups(appManager.getFavoriteGroups());
    }

    @Override
    public void onInstallStateChanged(int state, int taskId,
            String title, boolean pakage) {
        notifyActivityChanged();
    }

    @Override
    public void onTaskStarted(long taskId) {
        refreshAppById(taskId);
    }

    @Override
    public void onRemovedWithFlag(long taskId, boolean isRemoveFile) {
        // When the downloaded file is removed, the row is not refreshed here.
        if (!isRemoveFile) {
            refreshAppById(taskId);
        }
    }

    @Override
    public void onTaskStopped(long taskId) {
        refreshAppById(taskId);
    }

    @Override
    public void onCountChanged(boolean success) {
        notifyActivityChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Outside a fling, each child of the list is asked to lay out again, from the last child
        // down to the first; during a fling nothing happens.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            for (int i = listView.getChildCount(); (--i) >= 0;) {
                listView.getChildAt(i).requestLayout();
            }
        }
    }

    @Override
    public void onExpanded(BaseAppCardView<?> view) {
        if (!(view instanceof FavoriteItemView)) {
            return;
        }
        // Passes the previously expanded id before replacing it with this card's id.
        view.scrollToFooter(selectedFavoriteId);
        selectedFavoriteId = ((FavoritesInfo) ((FavoriteItemView) view)
                .getData3()).getAid();
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> view) {
        if (!(view instanceof FavoriteItemView)) {
            return;
        }
        // Clears the record only if the collapsed card is the recorded one; collapsing any other
        // card leaves it set.
        if (selectedFavoriteId != null
                && ((FavoritesInfo) ((FavoriteItemView) view).getData3())
                        .getAid() == selectedFavoriteId.longValue()) {
            selectedFavoriteId = null;
        }
    }
}
