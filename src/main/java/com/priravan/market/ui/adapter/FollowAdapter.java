/*
 * Shows the user's followed apps in a list and keeps each row in step with download, install,
 * update and follow events. getHolder binds a FollowsInfo to a reused or new FollowsInfoHolder,
 * and setupItemHolder fills in its text, colours and button state. Taps on a row's operation
 * button and expand menu come back through onOperationClick and onExpandItemClick, which start
 * downloads, installs, launches, detail screens or a removal dialog. The constructor registers
 * every observer at once, and stopObserveAppState undoes each of those registrations. Event
 * callbacks either redraw one row by app id through refreshItem or call refreshAll.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.FollowsListNewProtocol;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFollowManager;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.FollowsInfoHolder;
import com.priravan.market.ui.holder.IconItemHolder;

import java.util.List;

public class FollowAdapter extends AppInfoListAdapter implements AppManager.FollowObserver,
        DownloadManager.DownloadObserver, AppManager.PackageObserver, AppManager.DeltaUpdateObserver,
        DownloadManager.InstallObserver, AppManager.AppUpdateObserver, IconItemHolder.OnBodyBottomStateListener,
        FollowsInfoHolder.OnExpandItemClickListener<FollowsInfoHolder>{

    /**
     * Held with its concrete type because getThemeString, getThemeColor, post and
     * startActivityForBackupLauncher are called on it directly.
     */
    private MarketBaseActivity mActivity;
    private AppManager appManage;
    /**
     * Used only by onScrollStateChanged to reach the rows currently on screen.
     */
    private ListView mListView;
    /** The id of application with options menu show at last time. */
    private Long mShowOptionMenuAt;


    /**
     * Observers are registered before the constructor returns, so events can reach this adapter as
     * soon as it exists.
     */
    public FollowAdapter(MarketBaseActivity act, List<? extends AppInfo> data,
                         ListView listView) {
        super(act, data, listView);
        this.mActivity = act;
        appManage = AppManager.getInstance(act);
        mListView = listView;
        startObserveAppState();
    }

    @Override
    public void startObserveAppState() {
        appManage.registerFollowObserver(0, this);
        getDownloadManager().registerDownloadObserver(this);
        appManage.registerPackageObserver(this);
        appManage.registerDeltaUpdateObserver(this);
        appManage.registerAppUpdateObserver(this);
        getDownloadManager().registerInstallObserver(this);
    }

    @Override
    public void stopObserveAppState() {
        appManage.unregisterFollowObserver(this);
        getDownloadManager().unregisterDownloadObserver(this);
        appManage.unregisterPackageObserver(this);
        appManage.unregisterDeltaUpdateObserver(this);
        appManage.unregisterAppUpdateObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Positions reported by a ListView count its header rows, so they are subtracted to index
        // the data. With one header, a tap at position 3 maps to item 2.
        AbsListView absListview = getListView();
        if (absListview instanceof ListView) {
            position -= ((ListView) absListview).getHeaderViewsCount();
        }

        // 判断取得的item position值的位置是否正确
        if ((position >= 0) && (position < getCount()) && (view != null)) {
            Object tag = view.getTag();
            // A plain row tap acts only through the holder kept in the view tag; views tagged with
            // anything else are ignored.
            if (tag instanceof FollowsInfoHolder) {
                FollowsInfoHolder holder = (FollowsInfoHolder) tag;
                holder.triggerBodyBottom(true);
            }
        }
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        // Items that are not FollowsInfo get no holder, and null is returned.
        Object item = getItem(position);
        if (!(item instanceof FollowsInfo)) {
            return null;
        }
        FollowsInfo info = (FollowsInfo) item;
        // A recycled FollowsInfoHolder only receives the new data. A new holder is wired with this
        // adapter as its operation, expand-menu-state and expand-item listener. The position is
        // set on both paths because a recycled holder may now stand for another row.
        if (holder instanceof FollowsInfoHolder) {
            ((FollowsInfoHolder) holder).setData(info);
        } else {
            holder = new FollowsInfoHolder(getActivity(), this, info);
            ((FollowsInfoHolder) holder).setOnOperationClickListener(this);
            ((FollowsInfoHolder) holder).setOnExpandMenuStateListener(this);
            ((FollowsInfoHolder)holder).setOnExpandItemClickListener(this);
        }
        ((FollowsInfoHolder) holder).setPosition(position);
        setupItemHolder(position, (FollowsInfoHolder) holder, info);
        return holder;
    }

    private void setupItemHolder(int p, FollowsInfoHolder holder, FollowsInfo info) {

        // The expanded or collapsed state is taken from the data each time, so a recycled holder
        // does not keep the state of the item it showed before.
        if (info.getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
            holder.hideBodyBottomView(false);
        } else {
            holder.showBodyBottomView(false);
        }
        holder.setOptionItemVisibility(1,true);
        holder.setTitle(info.getAppName());
        info.getAppSize();
        // An adaptive state of "0" shows the not-adaptive text and colour, hides option item 1,
        // and enables the operation button only when the package is installed. Any other value,
        // null included, shows the brief description and follow count with the button enabled.
        if (info.getAdaptiveState() != null && "0".equals(info.getAdaptiveState())) {
            // 设置不适配
            holder.setBottomInfo(mActivity
                    .getThemeString(R.string.favorites_is_not_adaptive));
            holder.setBottomInfoColor(mActivity
                    .getThemeColor(R.color.no_adaptive));
            holder.setNoAdapterInfo();
            holder.setOptionItemVisibility(1,
                    false);
            holder.setRatingVisible(false);
            if (appManage.isInstalled(info.getPackageName())) {
                holder.setOperationEnabled(true);
            } else {
                holder.setOperationEnabled(false);
            }
        } else {

            String followCnt = info.getFollowCnt();
            String description = info.getBriefDescription();
            holder.setRatingVisible(false);
            holder.setBottomInfoColor(mActivity
                    .getThemeColor(R.color.item_content));
            holder.setBottomInfo(description);
            holder.setCenterInfo(followCnt);
            holder.setOperationEnabled(true);
        }
    }

    @Override
    public void onExpandItemClick(int which, FollowsInfoHolder holder) {
        FollowsInfo info = holder.getData();

        // Only values 0 and 1 do anything: 0 asks before removing the follow, and 1 opens the
        // app's details.
        switch (which) {
            case 0:
                PathAnalysis.append(12845058L);
                // Nothing is removed here. Removal starts only from the dialog's positive
                // listener, and its outcome comes back through onRemoveFollowsState.
                this
                        .getActivity()
                        .showCommonConfirmDialog(
                                R.string.app_follow_cancel,
                                R.string.app_follow_cancel_msg,
                                R.string.ok,
                                new RemoveFollowsClickListener(info, getActivity()),
                                null, null);
                break;
            case 1:
                // Items whose getAppFrom returns 2 go to enterThirdWapDetail instead of
                // AppDetailsActivity.
                if (info.getAppFrom() == 2) {
                    enterThirdWapDetail(getActivity(), info);
                } else {
                    PathAnalysis.append(12845059L);
                    Intent detailIntent = new Intent(getActivity(),
                            AppDetailsActivity.class);
                    detailIntent.putExtra("EXTRA_DATA_TYPE", 2);
                    // A fresh AppInfo gets only the fields copied below, plus the holder's
                    // position as source position. It is passed as EXTRA_DATA with EXTRA_DATA_TYPE
                    // 2.
                    AppInfo baseinfo = new AppInfo();
                    baseinfo.setAid(info.getAid());
                    baseinfo.setPackageName(info.getPackageName());
                    baseinfo.setAppName(info.getAppName());
                    baseinfo.setIconUrl(info.getIconUrl());
                    baseinfo.setIconGifUrl(info.getIconGifUrl());
                    baseinfo.setAppVersionName(info.getAppVersionName());
                    baseinfo.setAppVersionCode(info.getAppVersionCode());
                    baseinfo.setAppSize(info.getAppSize());
                    baseinfo.setAuthor(info.getAuthor());
                    baseinfo.setSrcPosition(holder.getPosition());
                    baseinfo.setFollowCnt(info.getFollowCnt());
                    detailIntent.putExtra("EXTRA_DATA", baseinfo);
                    // A failure to start the detail screen is logged and not rethrown.
                    try {
                        getActivity().startActivity(detailIntent);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                break;
        }
    }

    @Override
    public void onOperationClick(BaseAppItemHolder<?> data) {

        if (!(data instanceof FollowsInfoHolder)) {
            return;
        }
        FollowsInfoHolder holder = (FollowsInfoHolder) data;
        FollowsInfo info = holder.getData();

        // A missing signature is filled from the known update record for the same package before
        // any action below, so the info handed to checkAndDownload carries it. The signature is
        // kept as is if it is already set or no update record exists.
        AppUpdateInfo temp = appManage.getAppUpdateByPackageName(info
                .getPackageName());
        if (StringUtils.isEmpty(info.getSignature()) && temp != null) {
            info.setSignature(temp.getSignature());
        }

        // The action follows the holder's current state. States 1 and 7 both pause, and 4 and 11
        // both launch through startActivityForBackupLauncher. States 0 and 5 both record the
        // source position and call checkAndDownload, but 0 diverts to enterThirdWapDetail when
        // getAppFrom is 2. Any state not listed does nothing.
        switch (holder.getState()) {
            case 0:
                info.setSrcPosition(holder.getPosition());
                if (info.getAppFrom() == 2) {
                    enterThirdWapDetail(getActivity(), info);
                } else {
                    PathAnalysis.append(12845057L);
                    getDownloadManager().checkAndDownload(getActivity(), info);
                }
                break;
            case 1:
                getDownloadManager().pauseDownload(info.getAid());
                break;
            case 2:
                getDownloadManager().installDownloaded(info.getAid(), false,
                        false);
                break;
            case 4:
                mActivity.startActivityForBackupLauncher(info.getPackageName(),
                        info.getAid());
                break;
            case 5:
                info.setSrcPosition(holder.getPosition());
                PathAnalysis.append(getOperatorClickNode(holder.getState()));
                getDownloadManager().checkAndDownload(getActivity(), info);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity(),
                        info.getAid());
                break;
            case 7:
                getDownloadManager().pauseDownload(info.getAid());
                break;
            case 8:
                info.setSrcPosition(holder.getPosition());
                PathAnalysis.append(getOperatorClickNode(holder.getState()));
                getDownloadManager().checkAndRetryDownload(mActivity,
                        info.getAid());
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(info.getAid());
                break;
            case 11:
                mActivity.startActivityForBackupLauncher(info.getPackageName(),
                        info.getAid());
                break;
        }

    }

    @Override
    public void onAddFollowsState(boolean isSuccess, boolean isReload, FollowsInfo info, MarketBaseActivity act) {
        // On success the switch to tab 0 is posted through the activity rather than run inline; a
        // failure changes nothing.
        if (isSuccess) {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    ((MyFollowManager) mActivity).switchTab(
                            0, true);
                }
            });


        }
    }

    @Override
    public void onRemoveFollowsState(boolean isSuccess, FollowsInfo info){
        // Results are ignored unless the hosting activity is a MyFollowManager, since it is cast
        // to one below.
        if (!(mActivity instanceof MyFollowManager)) {
            return;
        }
        if(isSuccess){

            // The removed item leaves the data list at once. An empty list sends the activity to
            // tab 0 with false; otherwise every row is redrawn.
            getData().remove(info);
            if(getData().size() <= 0){
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MyFollowManager) mActivity).switchTab(
                                0, false);
                    }
                });
            }else{
                refreshAll();
            }
        }
    }

    /**
     * Passes a null state, so the holder works out its own state. Every caller in this class uses
     * this form.
     */
    private void refreshItem(long id) {
        refreshItem(id, null);
    }

    /**
     * Only holders currently displayed are checked, and every one whose data has a matching aid is
     * redrawn. The redraw is posted through the activity. An IndexOutOfBoundsException while
     * walking the items is logged and ends the walk.
     */
    private void refreshItem(final long id, final Integer newState) {
        try {
            List<ImageItem> items = this.getDisplayedItems();
            for (int i = 0; i < items.size(); i++) {
                ImageItem holder = items.get(i);
                if (holder instanceof FollowsInfoHolder) {
                    final FollowsInfoHolder finalHolder = (FollowsInfoHolder) holder;
                    final FollowsInfo info = finalHolder.getData();
                    if (id == info
                            .getAid()) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {

                                finalHolder.refreshState(newState);

                                if (info.getAdaptiveState() != null
                                        && "0".equals(info.getAdaptiveState())) {
                                    // 设置不适配
                                    finalHolder
                                            .setBottomInfo(mActivity
                                                    .getThemeString(R.string.favorites_is_not_adaptive));
                                    finalHolder.setBottomInfoColor(mActivity
                                            .getThemeColor(R.color.no_adaptive));
                                } else {
                                    // Outside the not-adaptive case, the bottom line now shows
                                    // download size text in place of the brief description set by
                                    // setupItemHolder.
                                    CharSequence size = AppManager.getDownloadSizeText(true,
                                            getActivity(), info.getAppSize(), info.getAid(), info.getPackageName(),true);
                                    finalHolder.setBottomInfo(size);
                                    finalHolder.setBottomInfoColor(mActivity
                                            .getThemeColor(R.color.item_content));
                                }
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo downlaodInfo) {
        refreshItem(downlaodInfo.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] keys, int state, int oldState) {
        LogUtils.d("state updated, new state = " + state);
        // With root quick install turned on, changes into state 5 are dropped without a redraw.
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall()
                && state == 5) {
            return;
        }

        // One key redraws one row. Several keys, or an empty array, redraw everything.
        if (keys.length == 1) {
            refreshItem(keys[0]);
        } else {
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long id, long currentBytes, long totalBytes) {
        LogUtils.d("updated, currentBytes = " + currentBytes);
        // 下载进度主要更新状态，其他信息存在一段更新周期内不会更新
        refreshItem(id);
    }

    @Override
    public void onDownloadDeleted(long[] keys) {
        refreshAll();
    }

    @Override
    protected AppListProtocol getNextPageData(List<AppInfo> outputList,
                                              List<BannerInfo> advList, int begin, int pageSize) {
        // The next page is requested from begin with pageSize entries and a fixed third input of
        // 1. Results go into outputList.
        FollowsListNewProtocol protocol = new FollowsListNewProtocol(getActivity());
        protocol.setPath(PathAnalysis.getPath());
        protocol.setInput(begin, pageSize, 1);
        protocol.setOutput(outputList);
        return protocol;
    }

    @Override
    public void onAppUpdateChecked(int type, int count, String packageName,
                                   boolean signupdate) {
        // Any update check, whatever its type or count, redraws every row.
        refreshAll();
    }


    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean success) {
        // Only a failed install redraws the row here; a successful one causes no redraw from this
        // callback.
        if (!success) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    @Override
    protected CharSequence getCenterInfoText(int position, AppInfo data) {

        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Re-layout the visible rows unless the list is flinging
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // Only child views attached to the list right now are re-laid out, walking from the
            // last one to the first.
            for (int i = mListView.getChildCount() - 1; i >= 0; i--) {
                mListView.getChildAt(i).requestLayout();
            }
        }
    }



    /**
     * Inner rather than static, so the listener can use the adapter's appManage and getActivity
     * when clicked. It keeps the item to remove from when the dialog was built.
     */
    class RemoveFollowsClickListener implements DialogInterface.OnClickListener {

        private FollowsInfo info;

        public RemoveFollowsClickListener(FollowsInfo info,
                                          MarketBaseActivity activity) {
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Removal runs with the analysis path current at click time. Its result reaches
            // onRemoveFollowsState through the follow observer.
            appManage.removeFollowsApp(getActivity(), info, PathAnalysis.getPath());

        }

    }

    @Override
    public void onDeltaUpdatableChange(boolean hasDeltaUpdatablePackage) {
        refreshAll();
    }

    @Override
    public void onShow(IconItemHolder<?> holder) {
        if (!(holder instanceof FollowsInfoHolder)) {
            return;
        }
        // The aid of the row whose menu was shown last, possibly null, is passed in before this
        // holder's aid replaces it.
        holder.autoScrollList(mShowOptionMenuAt);
        mShowOptionMenuAt = ((FollowsInfoHolder) holder).getData().getAid();

    }

    @Override
    public void onHide(IconItemHolder<?> holder) {
        if (!(holder instanceof FollowsInfoHolder)) {
            return;
        }
        // The record is cleared only when the row being hidden is the one recorded, so hiding some
        // other row leaves it in place.
        if (mShowOptionMenuAt != null
                && ((FollowsInfoHolder) holder).getData().getAid() == mShowOptionMenuAt) {
            mShowOptionMenuAt = null;
        }
    }

    /**
     * No action is taken when all follows have loaded.
     */
    @Override
    public void onAllFollowsLoaded() {

    }

    /**
     * Changes in the update count are ignored here; onAppUpdateChecked does the redrawing.
     */
    @Override
    public void onInformingUpdateCountChanged(int count) {

    }

}
