/*
 * Shows a paged list of subscribable apps, fetched with SubscribeActionAppListProtocol inside a
 * StatefulFrameLayout. The layout first loads 20 entries from offset 0 into appList, then builds a
 * MarketListView over a SubscribeAppAdapter that fetches later pages itself. That adapter
 * registers with the download manager, the app manager and ResponseManager when the list is built
 * and unregisters in onDestroy. Manager events refresh single rows, matched by app id or by
 * package name, or all rows at once. SubscribeActionAppListAdapter serves the same row type but
 * refreshes its whole view on every event, with start/stop methods its caller must pair.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.AppSettings;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.SubscribeActionAppListProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

/**
 * 用于显示预约页面
 *
 */
public class SubscribeActionAppActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    private StatefulFrameLayout contentPage;
    /**
     * Filled by loadContent and then handed to the adapter in createContentView, so both always
     * work on the same list instance.
     */
    private List<SubscribeActionAppInfo> appList;
    private SubscribeAppAdapter listAdapter;

    @Override
    public View createContentView3() {
        contentPage = new StatefulFrameLayout(this) {

            @Override
            public boolean loadContent(View contentPage) {
                // A new list on each load keeps a reload from appending to old results;
                // createContentView must run after this so the adapter receives this instance.
                appList = new ArrayList<SubscribeActionAppInfo>();
                SubscribeActionAppListProtocol request = new SubscribeActionAppListProtocol(SubscribeActionAppActivity.this);
                request.setPath(StatsReporter.getPath());
                // Requests the first 20 entries from offset 0; the parsed rows are written
                // straight into appList.
                int code = request.setInput(0, 20).setOutput(appList).request();
                // Any code JSONProtocol does not class as a server error counts as a finished
                // load; shouldShowContent then chooses between the list and the no-content text.
                return code == 200 || !JSONProtocol.isServerError(code);
            }

            @Override
            public String getNoContentTxtString() {
                return SubscribeActionAppActivity.this.getResString(2131559522);
            }

            @Override
            public View createContentView() {
                MarketListView listView = new MarketListView(SubscribeActionAppActivity.this);
                listAdapter = new SubscribeAppAdapter(SubscribeActionAppActivity.this, appList, listView);
                // Paging lets the adapter ask for further pages through getMoreData instead of
                // this first request.
                listAdapter.setPagingEnabled(true);
                listView.setAdapter(listAdapter);
                // These listeners stay registered until onDestroy calls unregisterListeners.
                listAdapter.registerListeners();
                return listView;
            }

            @Override
            public boolean shouldShowContent() {
                // A null or empty list shows the text from getNoContentTxtString instead of the
                // list.
                return null != appList && appList.size() > 0;
            }

        };

        // Loading starts as soon as the content view is built.
        contentPage.load();

        return contentPage;
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleLogoNav = new NavigationTitleBar(this);
        titleLogoNav.setOnNavigationListener(this);
        titleLogoNav.setTitle(getResString(2131559519));
        titleLogoNav.setItemVisibility(-4, View.VISIBLE);
        titleLogoNav.setItemVisibility(-1, View.VISIBLE);
        return titleLogoNav;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the exitPage call in onDestroy, which uses the same page id.
        StatsReporter.enterPage(55640064L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listAdapter is only assigned once createContentView has run, so it may still be null
        // here.
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
        // Exit is recorded, then flushed, then uploaded, in that order.
        StatsReporter.exitPage(55640064L, true);
        StatsReporter.flush();
        StatsReporter.upload();
    }

    @Override
    public void onNavigate() {
        finish();
    }

    /**
     * Turns manager callbacks into row refreshes. Download and install events carry an app id and
     * are matched against AppInfo.getAppId; package events are matched by package name.
     */
    public static class SubscribeAppAdapter extends MarketBaseListAdapter<SubscribeActionAppInfo> implements AppManager.AppUpdateListener,
            AppManager.PackageChangeListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver, ResponseManager.OnSubscribeActionOkListener {

        /**
         * Set by unregisterListeners so that a later registerListeners first tells the activity
         * the adapter changed, since events sent while unregistered were never seen.
         */
        private boolean needsReattach = false;

        public SubscribeAppAdapter(MarketBaseActivity activity, List<? extends SubscribeActionAppInfo> list, ListView lv) {
            super(activity, list, lv);
        }

        @Override
        protected int getMoreData(List<SubscribeActionAppInfo> list, List<BannerInfo> list2, int start, int len) {
            SubscribeActionAppListProtocol request = new SubscribeActionAppListProtocol(getActivity());
            request.setPath(StatsReporter.getPath());
            request.setInput(start, len).setOutput(list);
            return request.request();
        }

        @Override
        protected ImageItem getHolder(int position, ImageItem view) {
            // Reuses the recycled view when it is a SubscribeActionAppHolder by rebinding it; any
            // other view type is replaced by a new one.
            SubscribeActionAppInfo item = getData().get(position);
            SubscribeActionAppHolder appActionView = null;
            if (view instanceof SubscribeActionAppHolder) {
                appActionView = (SubscribeActionAppHolder) view;
                ((SubscribeActionAppHolder) appActionView).setData(item);
            } else {
                appActionView = new SubscribeActionAppHolder(getActivity(), this, item);

            }
            ((SubscribeActionAppHolder) appActionView).setPosition(position);
            ((SubscribeActionAppHolder) appActionView).setupHolder();
            return appActionView;
        }

        public void registerListeners() {
            // On the first registration the flag is still false, so no change notice is sent.
            if (needsReattach) {
                getActivity().notifyAdapterChanged(SubscribeAppAdapter.this);
                needsReattach = false;
            }
            getDownloadManager().registerDownloadObserver(this);
            getDownloadManager().registerInstallObserver(this);
            getAppManager().addPackageChangeListener(this);
            ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
            getAppManager().addAppUpdateListener(this);
        }

        public void unregisterListeners() {
            getDownloadManager().unregisterDownloadObserver(this);
            getDownloadManager().unregisterInstallObserver(this);
            getAppManager().removePackageChangeListener(this);
            getAppManager().removeAppUpdateListener(this);
            ResponseManager.getInstance().unregsiterSubscribeActionOkObserver(this);
            needsReattach = true;
        }

        /**
         * Passes a null state on to refreshState for every matching row.
         */
        private void refreshItem(long fileSize) {
            updateItemById(fileSize, null);
        }

        /**
         * Scans only the rows currently displayed; despite its name, fileSize is compared with
         * each row's app id, and every matching row is refreshed, not just the first.
         */
        private void updateItemById(long fileSize, final Integer state) {
            try {
                List<ImageItem> views = getDisplayedItems();
                for (int i = 0; i < views.size(); i++) {
                    ImageItem prView = views.get(i);
                    if (prView instanceof SubscribeActionAppHolder) {
                        final SubscribeActionAppHolder av = (SubscribeActionAppHolder) prView;
                        // Each holder's data must be a SubscribeActionAppInfo; a row without
                        // AppInfo is skipped.
                        AppInfo info = ((SubscribeActionAppInfo) av.getData()).getAppInfo();
                        if (null != info && fileSize == info.getAppId()) {
                            // The refresh is posted through the activity rather than run here; av
                            // and state are final so the Runnable can capture them.
                            getActivity().postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    av.refreshState(state);
                                }
                            });

                        }
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                // An index error is logged and ends the scan, leaving any remaining rows
                // unrefreshed.
                Logger.logException(ex);
            }
        }

        private void refreshItemByPackage(String pkg) {
            updateItemByPackage(pkg, null);
        }

        private void updateItemByPackage(String pkg, final Integer state) {
            // A null package ends here, so the equals call below never receives null.
            if (null == pkg) {
                return;
            }
            try {
                List<ImageItem> views = getDisplayedItems();
                for (int i = 0; i < views.size(); i++) {
                    ImageItem prView = views.get(i);
                    if (prView instanceof SubscribeActionAppHolder) {
                        final SubscribeActionAppHolder av = (SubscribeActionAppHolder) prView;
                        AppInfo info = ((SubscribeActionAppInfo) av.getData()).getAppInfo();
                        if (null != info && pkg.equals(info.getPackageName())) {
                            getActivity().postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    av.refreshState(state);
                                }
                            });

                        }
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onDownloadCreated(DownloadInfo info) {
            // The download's aid is the key compared against each row's app id.
            refreshItem(info.getAid());
        }

        @Override
        public void onInformingCountChanged(int progress) {
        }

        @Override
        public void onDownloadStateChanged(long[] ids, int oldState, int newState) {
            // With root quick install on, transitions out of state 5 are ignored; a single id
            // refreshes one row, and several ids trigger a full refreshAll.
            if (AppSettings.getInstance(getContext()).isRootQuickInstall() && oldState == 5) {
                // ignored when root quick install is enabled
            } else if (ids.length == 1) {
                // For example, ids {42} refreshes only rows whose app id is 42; an empty or longer
                // array falls through to refreshAll.
                refreshItem(ids[0]);
            } else {
                refreshAll();
            }
        }

        @Override
        public void onDownloadProgressed(long id, long progress, long speed) {
            refreshItem(id);
        }

        @Override
        public void onDownloadDeleted(long[] ids) {
            // Deleting any number of downloads refreshes every row.
            refreshAll();
        }

        @Override
        public void onPackageInstalled(PackageInfo packageInfo, boolean isLocalApp) {
            refreshItemByPackage(packageInfo.packageName);
        }

        @Override
        public void onPackageRemoved(String pkg, boolean isError) {
            refreshItemByPackage(pkg);
        }

        @Override
        public void onUpdateChecked(int cnt, int typeId, String pkg, boolean isError) {
            refreshAll();
        }

        @Override
        public void onInstallStart(long taskId) {
            refreshItem(taskId);
        }

        @Override
        public void onInstallEnd(long taskId, boolean ready) {
            // Only an install that ends not ready refreshes its row here.
            if (!ready) {
                refreshItem(taskId);
            }
        }

        @Override
        public void onInstallCancel(long taskId) {
            refreshItem(taskId);
        }

        @Override
        public void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo result) {
            // A null result changes nothing, not even the stored preference.
            if (null == result) {
                return;
            }
            DataPrefBranch prefs = DataPrefBranch.getInstance(getActivity());
            // The result is stored even when no row matches it.
            prefs.setSubscribeActionAppBannerInfo(result);

            for (SubscribeActionAppInfo subscribeActionAppInfo : getData()) {
                // Only the first row with a matching ssbId is updated; the loop returns right
                // after, so one change notice is sent at most.
                if (result.getId() == subscribeActionAppInfo.getSsbId()) {

                    subscribeActionAppInfo.setSsbState(2);
                    subscribeActionAppInfo.setSsbStateTxt(getActivity().getResString(2131559518));
                    // The row's count is replaced by the number carried in the result.
                    subscribeActionAppInfo.setNum(result.getNumerbers());

                    getActivity().notifyAdapterChanged(this);
                    return;
                }
            }
        }
    }

    /**
     * Reservation list of the subscribe tab of the home groups: one SubscribeActionAppHolder a
     * row, more pages from SubscribeActionAppListProtocol. While observing, download and package
     * changes and finished subscriptions refresh the rows.
     */
    public static class SubscribeActionAppListAdapter
            extends com.priravan.market.ui.adapter.MarketBaseListAdapter<com.priravan.market.model.SubscribeActionAppInfo>
            implements com.priravan.market.control.DownloadManager.DownloadObserver, AppManager.PackageObserver,
            com.priravan.market.control.ResponseManager.OnSubscribeActionOkListener {

        public SubscribeActionAppListAdapter(MarketBaseActivity activity,
                List<? extends com.priravan.market.model.SubscribeActionAppInfo> list, ListView listView) {
            super(activity, list, listView);
        }

        @Override
        protected int getMoreData(List<com.priravan.market.model.SubscribeActionAppInfo> data,
                List<com.priravan.market.model.BannerInfo> bannerData, int start, int size) {
            com.priravan.market.net.protocol.SubscribeActionAppListProtocol protocol =
                    new com.priravan.market.net.protocol.SubscribeActionAppListProtocol(getActivity());
            // The path comes from PathAnalysis here, not from StatsReporter as in
            // SubscribeAppAdapter.
            protocol.setPath(com.priravan.market.analysis.path.PathAnalysis.getPath());
            return protocol.setInput(start, size).setOutput(data).request();
        }

        @Override
        protected com.priravan.common.ui.widget.ImageItem getHolder(int position,
                com.priravan.common.ui.widget.ImageItem recycledHolder) {
            // getItem must return a SubscribeActionAppInfo, or the cast throws.
            com.priravan.market.model.SubscribeActionAppInfo info =
                    (com.priravan.market.model.SubscribeActionAppInfo) getItem(position);
            com.priravan.market.ui.holder.SubscribeActionAppHolder holder;
            if (recycledHolder instanceof com.priravan.market.ui.holder.SubscribeActionAppHolder) {
                holder = (com.priravan.market.ui.holder.SubscribeActionAppHolder) recycledHolder;
                holder.setData(info);
            } else {
                holder = new com.priravan.market.ui.holder.SubscribeActionAppHolder(getActivity(), this, info);
            }
            holder.setPosition(position);
            holder.setupHolder();
            return holder;
        }

        /**
         * Each start must be matched by stopObserveAppState, which removes the same three
         * registrations.
         */
        public void startObserveAppState() {
            getDownloadManager().registerDownloadObserver(this);
            getAppManager().registerPackageObserver(this);
            com.priravan.market.control.ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
        }

        public void stopObserveAppState() {
            getDownloadManager().unregisterDownloadObserver(this);
            getAppManager().unregisterPackageObserver(this);
            com.priravan.market.control.ResponseManager.getInstance().unregsiterSubscribeActionOkObserver(this);
        }

        /**
         * Every event below ends here: the whole adapter view is refreshed, with no matching of
         * rows to ids or packages.
         */
        private void refresh() {
            getActivity().refreshAdapterViewSafe(this);
        }

        @Override
        public void onDownloadCreated(com.priravan.market.model.DownloadInfo downloadInfo) {
            refresh();
        }

        @Override
        public void onDownloadDeleted(long[] aids) {
            refresh();
        }

        @Override
        public void onDownloadProgressed(long aid, long bytesReceived, long bytesTotal) {
            refresh();
        }

        @Override
        public void onDownloadStateChanged(long[] aids, int oldState, int newState) {
            refresh();
        }

        @Override
        public void onPackageAdded(PackageInfo info, boolean replacing) {
            refresh();
        }

        @Override
        public void onPackageRemoved(String packageName, boolean replacing) {
            refresh();
        }

        @Override
        public void onSubscribeActionAppOK(
                com.priravan.market.ui.holder.SubscribeActionAppHolder.SubscribeUpdateInfo updateInfo) {
            refresh();
        }
    }
}
