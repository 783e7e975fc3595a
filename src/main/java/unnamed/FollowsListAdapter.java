/*
 * Adapter for the followed-apps list, where each FollowsInfo row is an expandable FollowsStateItem
 * card that shows either a normal price line or an update notice and drives its download. The
 * constructor registers the adapter for app-state, download, package, follow, update and install
 * events; unregisterListeners removes the same six registrations. Those events refresh one row by
 * app id or the whole list, and a successful unfollow drops the entry and switches the host
 * MyFollowManager tab once the list is empty. Pages are fetched with a FollowAppListProtocol built
 * in createRequest.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFollowManager;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class FollowsListAdapter extends FeatureListAdapter2 implements FollowsStateItem.StateListener<FollowsStateItem>,
        BaseAppCardView.ExpandListener, AppManager.AppUpdateListener, AppManager.FollowListener,
        AppManager.AppStateListener, AppManager.PackageChangeListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver {
    /**
     * Its visible children are relaid out in onScrollStateChanged.
     */
    private ListView followsListView;
    private MarketBaseActivity hostActivity;
    /**
     * Id of the card expanded last, or null once that card collapses.
     */
    private Long expandedId;
    private AppManager appManager;

    /**
     * Returns the prepared request from createRequest without sending it here.
     */
    @Override
    protected BaseProtocol loadPage(List output, List temp, int start, int pageSize) {
        return createRequest(output, temp, start, pageSize);
    }

    public FollowsListAdapter(MarketBaseActivity activitys, List<? extends AppInfo> results, ListView listView) {
        super(activitys, results, listView);
        this.hostActivity = activitys;
        appManager = AppManager.getInstance(hostActivity);
        followsListView = listView;
        // Registration happens in the constructor, so callbacks arrive from construction on until
        // unregisterListeners is called.
        registerListeners();
    }

    @Override
    public void registerListeners() {
        appManager.addAppStateListener(0, this);
        getDownloadManager().registerDownloadObserver(this);
        appManager.addPackageChangeListener(this);
        appManager.addFollowListener(this);
        appManager.addAppUpdateListener(this);
        getDownloadManager().registerInstallObserver(this);
    }

    @Override
    public void unregisterListeners() {
        appManager.removeAppStateListener(this);
        getDownloadManager().unregisterDownloadObserver(this);
        appManager.removePackageChangeListener(this);
        appManager.removeFollowListener(this);
        appManager.removeAppUpdateListener(this);
        getDownloadManager().unregisterInstallObserver(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        AbsListView listView = getListView();

        if (listView instanceof ListView)
            pos -= ((ListView) listView).getHeaderViewsCount();

        // After the header shift, positions outside 0..getCount()-1 are ignored, and only rows
        // tagged with a FollowsStateItem toggle their expansion.
        if (0 <= pos && pos < getCount()) {
            if (view != null) {
                Object tag = view.getTag();
                if (!(tag instanceof FollowsStateItem))
                    return;

                FollowsStateItem holder = (FollowsStateItem) tag;
                holder.toggleExpanded(true);
            }
        }
    }

    @Override
    protected PageRootView createItem(int pos, PageRootView convertView) {
        // Anything that is not a FollowsInfo gets no view; a recycled card is rebound, while a new
        // card is wired to this adapter as click, expand and state listener.
        Object item = getItem(pos);
        if (!(item instanceof FollowsInfo)) {
            return null;
        }
        FollowsInfo info = (FollowsInfo) item;
        FollowsStateItem view;

        if (convertView instanceof FollowsStateItem) {
            view = (FollowsStateItem) convertView;
            view.bind(info);
        } else {
            view = new FollowsStateItem(getActivity(), this, info);
            view.setClickListener((AppItemHolder.ClickListener) this);
            view.setExpandListener((BaseAppCardView.ExpandListener) this);
            view.setStateListener((FollowsStateItem.StateListener) this);
        }

        view.updatePosition(pos);
        bindFollowItem(pos, view, info);

        return view;
    }

    private void bindFollowItem(int pos, FollowsStateItem view, FollowsInfo info) {
        // Restores the stored expand state: COLLAPSED collapses the card, any other state expands
        // it.
        if (info.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
            view.collapseWithoutNotify(false);
        } else {
            view.expandWithoutNotify(false);
        }
        view.setStateEnabled(1, true);
        view.setTitle(info.getTitle());
        info.getCommentsNumber();
        // An adaptive state that is null or anything but "0" gives the normal row; "0" shows the
        // update cause in red, hides the buttons, disables state 1 and enables the action only
        // when the package is installed.
        if (info.getAdaptiveState() == null || !"0".equals(info.getAdaptiveState())) {
            String titleName = info.getRemark();
            String artist = info.getBriefDescription();
            view.setRatingVisible(false);
            view.setPriceColor(hostActivity.getThemeColor(R.color.artist_info_title));
            view.setRichOrPrice(artist);
            view.setInfoText(titleName);
            view.setActionEnabled(true);
        } else {
            view.setRichOrPrice(hostActivity.getThemeString(R.string.cause_update));
            view.setPriceColor(hostActivity.getThemeColor(R.color.wifi_secrity_red));
            view.hideButtons();
            view.setStateEnabled(1, false);
            view.setRatingVisible(false);
            if (appManager.isInstalled(info.getPackageName())) {
                view.setActionEnabled(true);
            } else {
                view.setActionEnabled(false);
            }
        }
    }

    @Override
    public void handleItemAction(int action, FollowsStateItem holder) {
        FollowsInfo info = (FollowsInfo) holder.getData3();
        switch (action) {
            case 0:
                StatsReporter.report(12845058L);
                getActivity().showAlertDialog(R.string.follow_apps_alert_title, R.string.follow_apps_alert_msg,
                        R.string.alert_ok, new UnfollowClickListener(info, getActivity()), null, null);
                break;
            case 1:
                if (info.getIsShowBanner() == 2) {
                    openWebPage(getActivity(), info);
                } else {
                    StatsReporter.report(12845059L);
                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 2);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAid(info.getAid());
                    appInfo.setPackageName(info.getPackageName());
                    appInfo.setTitle(info.getTitle());
                    appInfo.setIconUrl(info.getIconUrl());
                    appInfo.setIconGifUrl(info.getIconGifUrl());
                    appInfo.setPermissions(info.getDownloadIntroducerTxt());
                    appInfo.setTargetMD5(info.getTargetMD5());
                    appInfo.setCommentsNumber(info.getCommentsNumber());
                    appInfo.setAuthor(info.getAuthor());
                    appInfo.setSrcPosition(holder.getPosition());
                    appInfo.setRemark(info.getRemark());
                    intent.putExtra("EXTRA_DATA", appInfo);
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
                break;
        }
    }

    /**
     * Unfollows the stored FollowsInfo through AppManager with the current statistics path when
     * the dialog button it is attached to is pressed.
     */
    class UnfollowClickListener implements DialogInterface.OnClickListener {
        private FollowsInfo info;

        public UnfollowClickListener(FollowsInfo info, MarketBaseActivity activity) {
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            appManager.removeFollow(getActivity(), info, StatsReporter.getPath());
        }
    }

    @Override
    public void onHolderClick(AppItemHolder<?> holder) {
        if (!(holder instanceof FollowsStateItem)) {
            return;
        }
        FollowsStateItem view = (FollowsStateItem) holder;
        FollowsInfo info = (FollowsInfo) view.getData3();
        // A missing update description is filled from AppManager's update info before the card
        // state is handled.
        AppUpdateInfo appUpdateInfo = appManager.getUpdateInfo(info.getPackageName());
        if (StringUtils.isEmpty(info.getUpdateDes()) && appUpdateInfo != null) {
            info.setUpdateDes(appUpdateInfo.getUpdateDes());
        }
        DownloadManager mgr;
        // States 0 and 5 start a download (state 0 opens a web page for banner type 2 instead), 1,
        // 7 and 9 pause, 2 installs, 4 and 11 launch, 6 resumes and 8 retries; other states do
        // nothing.
        switch (view.getState()) {
            case 0:
                info.setSrcPosition(holder.getPosition());
                if (info.getIsShowBanner() == 2) {
                    openWebPage(getActivity(), info);
                } else {
                    StatsReporter.report(12845057L);
                    mgr = getDownloadManager();
                    mgr.checkAndDownload(getActivity(), info);
                }
                break;
            case 1:
                mgr = getDownloadManager();
                mgr.pauseDownload(info.getAid());
                break;
            case 2:
                mgr = getDownloadManager();
                mgr.installDownloaded(info.getAid(), false, false);
                break;
            case 4:
                hostActivity.launchAppTracked(info.getPackageName(), info.getAid());
                break;
            case 5:
                StatsReporter.report(getFeatureType(view.getState()));
                info.setSrcPosition(holder.getPosition());
                mgr = getDownloadManager();
                mgr.checkAndDownload(getActivity(), info);
                break;
            case 6:
                mgr = getDownloadManager();
                mgr.checkAndResumeDownload(getActivity(), info.getAid());
                break;
            case 7:
                mgr = getDownloadManager();
                mgr.pauseDownload(info.getAid());
                break;
            case 8:
                StatsReporter.report(getFeatureType(view.getState()));
                info.setSrcPosition(holder.getPosition());
                mgr = getDownloadManager();
                mgr.checkAndRetryDownload(hostActivity, info.getAid());
                break;
            case 9:
                mgr = getDownloadManager();
                mgr.pauseDownload(info.getAid());
                break;
            case 11:
                hostActivity.launchAppTracked(info.getPackageName(), info.getAid());
                break;
        }
    }

    @Override
    public void onFollowsUpdated(boolean success, boolean isneedRefresh, FollowsInfo info, MarketBaseActivity activity) {
        // On success the host, cast to MyFollowManager, switches to tab 0 with true on the UI
        // thread.
        if (success) {
            hostActivity.post2(new Runnable() {
                @Override
                public void run() {
                    ((MyFollowManager) hostActivity).switchTab(0, true);
                }
            });
        }
    }

    @Override
    public void onFollowsChanged(boolean success, FollowsInfo info) {
        // Acts only for a MyFollowManager host and a successful change: the entry is removed, and
        // an empty list switches to tab 0 with false, while a non-empty one is refreshed.
        if (hostActivity instanceof MyFollowManager && success) {
            getItems().remove(info);
            if (getItems().size() <= 0) {
                hostActivity.post2(new Runnable() {
                    @Override
                    public void run() {
                        ((MyFollowManager) hostActivity).switchTab(0, false);
                    }
                });
            } else {
                refreshList();
            }
        }
    }

    private void refreshItem(long key) {
        // A null state is passed through to updateState.
        refreshItemWithState(key, null);
    }

    /**
     * Posts a state update and label rebuild to the UI thread for each built row whose app id
     * matches; the label branch mirrors bindFollowItem's adaptive-state rule.
     */
    private void refreshItemWithState(long data3, final Integer state) {
        try {
            List<PageRootView> itemList = getItemList();
            for (int i = 0; i < itemList.size(); i++) {
                PageRootView view = itemList.get(i);
                if (view instanceof FollowsStateItem) {
                    final FollowsStateItem item = (FollowsStateItem) view;
                    final FollowsInfo info = (FollowsInfo) item.getData3();
                    if (data3 == info.getAid()) {
                        getActivity().post2(new Runnable() {
                            @Override
                            public void run() {
                                item.updateState(state);
                                if (info.getAdaptiveState() == null || !"0".equals(info.getAdaptiveState())) {
                                    CharSequence label = AppManager
                                            .buildInfoText(true, getActivity(),
                                                    info.getCommentsNumber(), info.getAid(), info.getPackageName(), true);
                                    item.setRichOrPrice(label);
                                    item.setPriceColor(hostActivity.getThemeColor(R.color.artist_info_title));
                                } else {
                                    item.setRichOrPrice(hostActivity.getThemeString(R.string.cause_update));
                                    item.setPriceColor(hostActivity.getThemeColor(R.color.wifi_secrity_red));
                                }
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
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] datas, int state, int arg2) {
        Logger.d("state updated, new state = " + state);

        boolean isRoot = AppSettings.getInstance(getContext2()).isRootQuickInstall();
        // With root quick install on, state 5 events are ignored.
        if (isRoot && state == 5) {
            return;
        }

        // Exactly one id refreshes that row; zero or several ids refresh the whole list.
        if (datas.length == 1) {
            refreshItem(datas[0]);
        } else {
            refreshList();
        }
    }

    @Override
    public void onDownloadProgressed(long key, long currentBytes, long totalBytes) {
        Logger.d("updated, currentBytes = " + currentBytes);
        refreshItem(key);
    }

    @Override
    public void onDownloadDeleted(long[] ids) {
        refreshList();
    }

    @Override
    public void onInstallStateChanged(int type, int id, String data, boolean hasSDCard) {
        refreshList();
    }

    @Override
    public void onInstallStart(long downloadId) {
        refreshItem(downloadId);
    }

    @Override
    public void onInstallEnd(long downloadId, boolean success) {
        // A successful install does not refresh the row here; only a failed one does.
        if (!success) {
            refreshItem(downloadId);
        }
    }

    @Override
    public void onInstallCancel(long downloadId) {
        refreshItem(downloadId);
    }


    @Override
    public void onDataRefreshed() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // relayout the visible rows once flinging stops
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // Runs for the idle and touch-scroll states alike; only SCROLL_STATE_FLING skips it.
            for (int i = followsListView.getChildCount() - 1; i >= 0; i--) {
                View child = followsListView.getChildAt(i);
                child.requestLayout();
            }
        }
    }

    @Override
    protected CharSequence buildItemLabel(int pos, AppInfo info) {
        // Labels for this list are built in bindFollowItem and refreshItemWithState instead.
        return null;
    }

    @Override
    public void onItemSelected2(int position) {

    }

    @Override
    public void onRefreshRequested(boolean success) {
        refreshList();
    }

    @Override
    public void onExpanded(BaseAppCardView<?> cardView) {
        if (!(cardView instanceof FollowsStateItem)) {
            return;
        }

        // The previous expandedId is passed to scrollToFooter before this card's id replaces it.
        cardView.scrollToFooter(expandedId);
        expandedId = ((FollowsInfo) ((FollowsStateItem) cardView).getData3()).getAid();
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> cardView) {
        if (!(cardView instanceof FollowsStateItem)) {
            return;
        }

        // expandedId is cleared only when the card that collapses is the one recorded, so
        // collapsing another card keeps it.
        if (expandedId != null && ((FollowsInfo) ((FollowsStateItem) cardView).getData3()).getAid() ==
                (long) (expandedId)) {
            expandedId = null;
        }
    }

    protected PagedListProtocol createRequest(
            List<AppInfo> output, List<AppBaseInfo2> temp, int start, int pageSize) {
        // The output list receives the results; the input uses the given start and page size with
        // 1 as a third argument.
        FollowAppListProtocol req = new FollowAppListProtocol(getActivity());
        req.setPath(StatsReporter.getPath());
        req.setInput(start, pageSize, 1);
        req.setOutput(output);
        return req;
    }
}
