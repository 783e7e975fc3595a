/*
 * Backs the update screen: it holds three lists of update entries (recent, available, finished),
 * turns them into sections through the activity's buildSections, and binds each entry to an
 * AppUpdateItemView row whose clicks come back here as numeric codes. registerListeners subscribes
 * it to download, install and update events. Per-app events repaint only the matching row through
 * updateItemState, while set-wide events call notifyActivityChanged, which re-reads updates from
 * AppManager and rebuilds the sections. Bulk downloads split entries into already-downloaded ones,
 * which go to install, and the rest, which go to checkAndDownload. setUpdateLists must run before
 * the ignore and un-ignore click paths, because both dereference finishedUpdates.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppIgnoreActivity;
import com.priravan.market.ui.AppUpdateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * 应用的升级
 */
public class AppUpdateAdapter extends SectionedListAdapter2<AppUpdateInfo,
        AppUpdateList, Void> implements BaseAppCardView.ExpandListener,
        PinnedHeaderListView.OnPinnedHeaderClickWithEventListener,
        AppUpdateItemView.ItemClickListener, AppManager.InstallEventListener,
        DownloadManager.DownloadObserver, DownloadManager.InstallObserver{

    public List<AppUpdateInfo> recentUpdates;// 最近升级
    public List<AppUpdateInfo> availableUpdates;// 可以升级
    private List<AppUpdateInfo> finishedUpdates;
    /**
     * Set by onExpanded and cleared by onCollapsed only when the collapsed row carries this same
     * package.
     */
    private String selectedPackage; // 展开的应用包名
    /**
     * -1 means nothing is selected; onItemSelected compares the new position with this one to tell
     * whether selection moved down.
     */
    private int selectedPosition5 = -1;// 选中的Position
    private AppUpdateActivity activity;//acitivity对象
    private View headerView;//标题部分对象

    /**
     * Turns off adapter headers and, for a pinned-header list, registers this adapter so taps on
     * the pinned header reach onPinnedHeaderClickWithEvent.
     */
    public AppUpdateAdapter(AppUpdateActivity activity, List<AppUpdateList> sections, ListView listView) {
        super(activity, sections, listView);
        this.activity = activity;
        setHasHeaders(false);
        if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setOnPinnedHeaderClickListenerWithEvent(this);
        }
    }


    /**
     * Download and install observers go on the manager from getFavoriteManager, and the update
     * listener goes on AppManager; unregisterListeners removes the same three registrations.
     */
    @Override
    public void registerListeners() {
        getFavoriteManager().registerDownloadObserver(this);
        getFavoriteManager().registerInstallObserver(this);
        getAppManager().addUpdateListener(this);
    }

    @Override
    public void unregisterListeners() {
        getFavoriteManager().unregisterDownloadObserver(this);
        getFavoriteManager().unregisterInstallObserver(this);
        getAppManager().removeUpdateListener(this);
    }


    /**
     * Splits every available and recent entry. With a state-5 download record whose file is still
     * on disk, the entry goes to firstApp for install. With state 5 but a missing file, it is
     * queued again only when startDownload is true; otherwise it is skipped. Any other state, or
     * no record, queues it. Example: with startDownload false, a state-5 entry whose file was
     * deleted lands in neither list.
     */
    public void downloadUpdates(boolean startDownload) {
        List<AppUpdateInfo> allList = new ArrayList<AppUpdateInfo>();
        // Available entries are added before recent ones, so they are handled first.
        allList.addAll(availableUpdates);
        allList.addAll(recentUpdates);
        List<AppUpdateInfo> firstApp = new ArrayList<AppUpdateInfo>();
        List<AppUpdateInfo> secondApp = new ArrayList<AppUpdateInfo>();
        // The stats path is read once, so every download started by this call shares the same
        // report path.
        String reportPos = StatsReporter.getPath();
        //对应用进行分组，将已经下载完成的和未完成的分开
        for (int i = 0; i < allList.size(); i++) {
            AppUpdateInfo info = allList.get(i);
            if (info == null) {
                continue;
            }
            DownloadInfo downloadInfo = DownloadManager.getInstance(getActivity3())
                    .getDownloadInfo(info.getId());
            if (downloadInfo != null) {
                if (downloadInfo.getDownloadState() == 5) {
                    // 文件存在
                    if (FileUtil.fileExists(downloadInfo.getFilePath())) {
                        firstApp.add(info);
                    } else if (startDownload) {
                        downloadInfo.setReportPath(reportPos);
                        // The recorded file no longer exists, so its path is cleared before the
                        // entry is queued again.
                        downloadInfo.setFilePath(null);
                        secondApp.add(info);
                    }
                } else {
                    secondApp.add(info);
                }
            } else {
                secondApp.add(info);
            }
        }
        if (secondApp != null && secondApp.size() > 0) {
            // checkAndDownload takes AppInfo entries, so the update entries are copied into a list
            // of that type and tagged with the shared source path.
            List<AppInfo> app2 = new ArrayList<AppInfo>();
            app2.addAll(secondApp);
            for (AppInfo info : app2) {
                info.setSourcePath(reportPos);
            }
            // onChecked tells AppManager that the update set changed each time a download id has
            // been checked.
            DownloadManager.getInstance(getActivity3()).checkAndDownload(getActivity3(), app2, new DownloadManager.DownloadCheckListener() {
                @Override
                public void onChecked(long id) {
                    AppManager.getInstance(context).notifyUpdatesChanged();
                }
            }, true);
        }

        // Runs even when firstApp is empty; the install call then gets an empty id list.
        resumeDownloads(firstApp);
    }

    /**
     * When online, each entry's download record is looked up by package and version code (not by
     * id, as in downloadUpdates), and its report path is refreshed and saved through
     * updateAnalysis. Then, on TaskExecutor2, all the ids go to installDownloaded in a single
     * call.
     */
    private void resumeDownloads(final List<AppUpdateInfo> updates) {
        if (MarketApplication.getInstance().isConnected()) {
            for (int i = 0; i < updates.size(); i++) {
                AppUpdateInfo info = updates.get(i);
                DownloadInfo downloadInfo = DownloadManager.getInstance(activity).getDownloadInfo(info.getPackageName(), info.getVersionCode());
                if (downloadInfo != null) {
                    downloadInfo.setReportPath(StatsReporter.getPath());
                    DownloadDao2.getInstance(activity).updateAnalysis(downloadInfo);
                }
            }
        }
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Long> list = new ArrayList<Long>();
                for (int i = 0; i < updates.size(); i++) {
                    list.add(updates.get(i).getId());
                }
                DownloadManager.getInstance(getActivity3()).installDownloaded(getActivity3(),
                        list, true);
            }
        });
    }

    private void bindAppItem(int index, AppUpdateItemView cardView,
                             final AppUpdateInfo info) {
        // The entry's stored expand state decides whether the description starts open or closed,
        // so state survives view recycling.
        if (info.getState() == BaseAppInfo.ExpandState.EXPAND) {
            cardView.expandDescription(true, false);
        } else {
            cardView.collapseDescription(false, false);
        }
        cardView.setTitle(info.getTitle());

        // Builds "installed - new" version text, e.g. "1.2 - 1.3". When both names match, the new
        // version code is appended, e.g. "1.2 - 1.2_45", so the two versions stay distinguishable.
        // The text is empty when there is no package name or no installed version name.
        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(info.getPackageName())) {
            InstalledAppInfo installedAppInfo = AppManager.getInstance(getActivity3()).getInstalledApp(info.getPackageName());
            if (installedAppInfo != null && !StringUtils.isEmpty(installedAppInfo.getVersionName())) {
                builder.append(installedAppInfo.getVersionName());
                builder.append(" - ");
                builder.append(info.getVersionName());
                if (installedAppInfo.getVersionName().equals(info.getVersionName())) {
                    builder.append("_");
                    builder.append(info.getVersionCode());
                }
                cardView.setInfoText(builder.toString());
            } else {
                cardView.setInfoText("");
            }
        } else {
            cardView.setInfoText("");
        }

        cardView.setHolderClickListener(this);
        cardView.setExpandListener(this);
        cardView.setItemClickListener(this);
        //如果是描述为空，设置提示
        if (StringUtils.isEmpty(info.getUpdateDesc())) {
            info.setUpdateDesc(activity.getString(2131559720));
        }
        //设置描述
        cardView.setDescription(info.getUpdateDesc());
        // 大小
        cardView.setSubtitle(activity.getString(2131558508, info.getSizeText()));
        // 更新下载显示状态
        DownloadInfo download = DownloadManager.getInstance(activity).getDownloadInfo(info.getId());
        // Finished (state 5) silent downloads take the status overload keyed by package and
        // version code; every other case takes the overload keyed by id and package.
        if (download != null && download.getDownloadState() == 5
                && download.isSilentDownload()) {
            cardView.setStatusText(AppManager.getStatus(getActivity3(), info
                    .getIconUrl(), info.getId(), info.getPackageName(), info.getVersionCode(), true));
        } else {
            cardView.setStatusText(AppManager.getStatus(true, getActivity3(), info
                    .getIconUrl(), info.getId(), info.getPackageName(), true));
        }
    }

    // 点击列表项时打开详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows keep their AppUpdateItemView as the view tag; any other tag, such as a section
        // header, is ignored.
        if (view != null) {
            Object holder = view.getTag();
            if (!(holder instanceof AppUpdateItemView)) {
                return;
            }
            openDetails((AppUpdateItemView) holder);
        }
    }

    // 如果被选中，需要处理标题部分
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When the same position is selected again, super is also called here with the stored
        // position, before the direction logic below runs.
        if (position == selectedPosition5) { // 上一次被选中的也是这一次被选中的
            super.onItemSelected(parent, view, selectedPosition5, id);
        }
        // Direction is judged against the previous position; from the reset value -1, any position
        // counts as moving down.
        boolean isDown = position > selectedPosition5;
        selectedPosition5 = position;
        if (getListView() instanceof PinnedHeaderListView) {
            PinnedHeaderListView listView = (PinnedHeaderListView) getListView();
            // Landing on headerView while moving down pushes selection to the first position after
            // the list headers. Moving up hands focus to whatever view lies above the list and
            // resets to -1. In both cases super is skipped.
            if (view == headerView) {
                if (isDown) {
                    selectedPosition5 = listView.getHeaderViewsCount();
                    getListView().setSelection(selectedPosition5);
                } else {
                    View prev = getListView()
                            .focusSearch(View.FOCUS_UP);
                    selectedPosition5 = -1;
                    if (prev != null) {
                        prev.requestFocus();
                    }

                }
                return;
            }
        }
        super.onItemSelected(parent, view, position, id);
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Resetting to -1 makes the next selection count as a downward move.
        selectedPosition5 = -1;
        super.onNothingSelected(parent);
    }

    ///////////////////////实现了AppUpdateItemView.ItemClickListener的接口///////////////////////
    @Override
    public void onItemClick3(int item, final AppUpdateItemView holder) {
        // Action codes come from the row view. The entry is read from the holder at click time, so
        // a recycled row acts on whatever entry it currently shows.
        AppUpdateInfo info = holder.getData3();
        switch (item) {
            // Code 0 ignores the update. The entry leaves the recent and available lists, is
            // marked ignored, and the sections and title count are rebuilt. The count is recent
            // plus available, e.g. 2 recent and 5 available gives 7. The ignore state is then
            // saved off the UI thread.
            case 0:
                final AppUpdateInfo target = holder.getData3();
                // Clearing the expand state means the entry is drawn as not expanded wherever it
                // is shown next.
                target.setState(null);
                //如果可以升级的列表存在，就删除相应的数据
                if (availableUpdates != null) {
                    availableUpdates.remove(target);
                }
                //如果最近升级的列表存在，删除相应的数据
                if (recentUpdates != null) {
                    recentUpdates.remove(target);
                }
                //先移除，再增加到末尾
                finishedUpdates.remove(target);
                finishedUpdates.add(target);
                target.setIgnored(true);
                // sections is replaced directly from the edited lists; notifyAdapterChanged below
                // then redraws.
                sections = activity.buildSections(recentUpdates, availableUpdates, finishedUpdates);
                //获得有效的size
                int size = (recentUpdates == null ? 0 : recentUpdates.size())
                        + (availableUpdates == null ? 0 : availableUpdates.size());
                activity.updateTitleCount(size);
                getActivity3().notifyAdapterChanged(AppUpdateAdapter.this);
                activity.showToast(activity.getThemeString(2131559645), Toast.LENGTH_SHORT);
                //提交后台任务，忽略升级的应用
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AppUpdateInfo> updateInfos = new ArrayList<AppUpdateInfo>();
                        updateInfos.add(target);
                        AppManager.getInstance(getActivity3()).updateIgnoreState(updateInfos);
                    }
                });
                break;
            case 1://打开应用
                getFavoriteManager().launchApp(getActivity3(), info.getPackageName());
                break;
            case 2://打开应用，通知Track查询
                getActivity3().launchAppTracked(info.getPackageName(), info.getId());
                break;
            // Codes 3 and 4 differ only in the confirmation message. Both delete the download by
            // id once the positive button is pressed, reading the id from the holder at that
            // moment.
            case 3://delete当前的应用
                getActivity3().showAlertDialog(null, 2131558869,
                        2131559325,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadManager.getInstance(getActivity3()).deleteDownload(holder.getData3().getId());
                            }
                        }, 2131558612, null);
                break;
            case 4:
                getActivity3().showAlertDialog(null, 2131558874,
                        2131559325,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadManager.getInstance(getActivity3()).deleteDownload(holder.getData3().getId());
                            }
                        }, 2131558612, null);
                break;
            case 5:
                openDetails(holder);//打开详细
                break;
            default:
                break;
        }
    }

    // 打开应用详细的方法
    private void openDetails(AppUpdateItemView holder) {
        // Records the click, then opens app type 2 as a web page. Any other type opens
        // AppDetailsActivity with the converted AppInfo and data type 2.
        StatsReporter.report(7602189L); // 点击事件
        AppUpdateInfo info = holder.getData3();
        // 如果是网页应用
        if (info.getAppType() == 2) {
            FeatureListAdapter2.openWebPage(getActivity3(), toAppInfo(info));
        } else {
            Intent intent = new Intent(getActivity3(), AppDetailsActivity.class);
            // The row position is stored on the update entry itself; toAppInfo does not copy it.
            info.setSrcPosition(holder.getPosition());
            intent.putExtra("EXTRA_DATA", toAppInfo(info));
            intent.putExtra("EXTRA_DATA_TYPE", 2);
            getActivity3().startActivity(intent);
        }
    }

    /**
     * 把AppUpdateInfo 应用跟新信息 类型转化为 AppInfo 应用信息类型
     *
     * @param info 传入的参数AppUpdateInfo
     * @return 输出的是AppInfo
     */
    public AppInfo toAppInfo(AppUpdateInfo info) {
        //打印跟新的消息
        Logger.logError("getAppInfo AppUpdateInfo " + info);
        // Fields are copied one by one, and several go into setters with other names. The icon URL
        // goes to setCommentsNumber, the version code to setTargetMD5, the app type to
        // setBannerIndex and the id to setFavoritesStamp. Readers of this AppInfo must use those
        // same getters.
        AppInfo appInfo = new AppInfo();
        appInfo.setAid(info.getAid());
        appInfo.setTitle(info.getTitle());//应用标题
        appInfo.setCommentsNumber(info.getIconUrl());//应用图标
        appInfo.setPackageName(info.getPackageName());//应用包名
        appInfo.setProductType(info.getProductType());
        appInfo.setOtherAppCount(info.getOtherAppCount());
        appInfo.setPromulgateTime(info.getPromulgateTime());
        appInfo.setAppStars(info.getAppStars());
        appInfo.setLibs(info.getLibs());
        appInfo.setTargetMD5(info.getVersionCode());
        appInfo.setHomeUrl(info.getHomeUrl());
        appInfo.setDetailTheme(info.getDetailTheme());

        appInfo.setTagColor(info.getTagColor());
        appInfo.setBannerIndex(info.getAppType());//应用类型
        appInfo.setBannerCount(info.getBannerCount());

        appInfo.setHitItemFlag(info.getHitItemFlag());
        appInfo.setHitItemText(info.getHitItemText());
        appInfo.setFavoritesStamp(info.getId());//应用Id
        appInfo.setUpdateSize(info.getUpdateSize());
        // Product type, other-app count and target MD5 are set a second time here. The
        // update-specific values overwrite the earlier ones, so getNewVersionCode wins over
        // getVersionCode.
        appInfo.setProductType(info.getUpdateProductType());
        appInfo.setOtherAppCount(info.getUpdateOtherAppCount());
        appInfo.setTargetMD5(info.getNewVersionCode());
        appInfo.setCommentsNumber(info.getIconUrl());//应用图标
        appInfo.setIconName(info.getIconName());
        // The boolean pay flag becomes 1 or 0.
        appInfo.setPay(info.isPay() ? 1 : 0);

        Logger.logError("getAppInfo AppInfo " + appInfo);

        return appInfo;
    }

    @Override
    public void onHolderClick(AppItemHolder<?> holder) {
        if (!(holder instanceof AppUpdateItemView)) {
            return;
        }
        final AppUpdateItemView itemHolder = (AppUpdateItemView) holder;
        // The row's current state code picks the action.
        int status = itemHolder.getCurrentState();
        final AppUpdateInfo info = itemHolder.getData3();
        final long appId = info.getId();
        DownloadInfo download;
        switch (status) {
            // State 0 starts the update: web apps (type 2) open their page, other apps go through
            // checkAndDownload.
            case 0: // 进行下载操作
                info.setSrcPosition(holder.getPosition());//设置升级的位置
                if (info.getAppType() == 2) {//如果是web应用
                    FeatureListAdapter2.openWebPage(getActivity3(), toAppInfo(info));
                } else {//是应用
                    getFavoriteManager().checkAndDownload(getActivity3(), info);
                }
                break;
            case 1: // 下载中,暂停
                getFavoriteManager().pauseDownload(appId);
                break;
            // Paused. When online, the resume is reported and the report path is saved through
            // updateAnalysis. Offline, the path gets a rank-dependent suffix, set on the record
            // but not saved here. Either way installDownloaded is then called for the id.
            case 2:// 暂停状态,重新开始
                download = DownloadManager.getInstance(activity).getDownloadInfo(info.getPackageName(), info.getVersionCode());
                if (download != null) {
                    if (MarketApplication.getInstance().isConnected()) {
                        StatsReporter.report(7602184L);
                        download.setReportPath(StatsReporter.getPath());
                        DownloadDao2.getInstance(activity).updateAnalysis(download);
                    } else {
                        if (info.getRank() == 1) {
                            download.setReportPath(StatsReporter.getPath() + ",7602187");
                        } else {
                            download.setReportPath(StatsReporter.getPath() + ",7602188");
                        }
                    }
                }
                getFavoriteManager().installDownloaded(appId, false, false);
                break;
            // The click stat depends on rank. Web apps get flag 7 and download only when the
            // update is forced; otherwise their page opens. Other apps download.
            case 5:
                if (info.getRank() == 1) {
                    StatsReporter.report(7602186L); // 点击数
                } else {
                    StatsReporter.report(7602177L); // 点击数
                }
                info.setSrcPosition(holder.getPosition());
                if (info.getAppType() == 2) {//如果是网页应用
                    info.setFlag(7);
                    //如果是强制更新
                    if (info.isForceUpdate()) {
                        getFavoriteManager().checkAndDownload(getActivity3(), info);
                    } else {
                        FeatureListAdapter2.openWebPage(getActivity3(), toAppInfo(info));
                    }
                } else {
                    getFavoriteManager().checkAndDownload(getActivity3(), info);
                }
                break;
            case 6:
                getFavoriteManager().checkAndResumeDownload(getActivity3(), appId);
                break;
            case 7:
                getFavoriteManager().pauseDownload(appId);
                break;
            // Retry that also reports a stat; code 12 retries without one.
            case 8:
                StatsReporter.report(7602178L);
                getFavoriteManager().checkAndRetryDownload(getActivity3(), appId);
                break;
            case 9:
                getFavoriteManager().patchDeltaDownload(appId);
                break;
            // Code 11 reverses code 0. The entry is collapsed, moved to the end of
            // availableUpdates, un-ignored, dropped from finishedUpdates and saved off the UI
            // thread. Unlike code 0, sections and the title count are not rebuilt here.
            case 11:
                info.setState(BaseAppInfo.ExpandState.COLLAPSED);
                availableUpdates.remove(info);//从可以升级的列表中移除
                availableUpdates.add(info);//可升级列表中添加
                info.setIgnored(false);
                finishedUpdates.remove(info);
                getActivity3().notifyAdapterChanged(this);//刷新适配器
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AppUpdateInfo> updateInfos = new ArrayList<AppUpdateInfo>();
                        updateInfos.add(info);
                        AppManager.getInstance(getActivity3()).updateIgnoreState(updateInfos);
                    }
                });
                break;
            case 12:
                getFavoriteManager().checkAndRetryDownload(getActivity3(), appId);
                break;
            default:
                break;
        }

    }

    @Override
    public void onExpanded(BaseAppCardView<?> listItem) {
        if (!(listItem instanceof AppUpdateItemView)) {
            return;
        }
        AppUpdateItemView cardView = (AppUpdateItemView) listItem;
        // The expanded row's package is recorded and passed to refreshState.
        selectedPackage = ((AppUpdateInfo) cardView.getData3()).getPackageName();
        listItem.refreshState(selectedPackage);
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> listItem) {
        if (!(listItem instanceof AppUpdateItemView)) {
            return;
        }
        AppUpdateItemView cardView = (AppUpdateItemView) listItem;
        // Collapsing a row other than the recorded one leaves the recorded package in place.
        if (selectedPackage != null && cardView.getData3().getPackageName().equals(selectedPackage)) {
            selectedPackage = null;
        }
    }

    /**
     * Replaces null lists with empty ones, so later add and remove calls do not hit null.
     */
    private void initLists() {
        if (recentUpdates == null) {
            recentUpdates = new ArrayList<AppUpdateInfo>();
        }
        if (availableUpdates == null) {
            availableUpdates = new ArrayList<AppUpdateInfo>();
        }
        if (finishedUpdates == null) {
            finishedUpdates = new ArrayList<AppUpdateInfo>();
        }
    }

    @Override
    public void notifyActivityChanged() {
        // Reloads updates from AppManager. Available entries whose package is a key in the
        // activity's ignored-versions map move to recent, with the mapped number stored as
        // srcPosition. A null map leaves every entry in available.
        final List<AppUpdateInfo> recent = new ArrayList<AppUpdateInfo>();
        final List<AppUpdateInfo> available = getAppManager().getUpdates(true);
        final List<AppUpdateInfo> finished = getAppManager().getUpdatedApps();
        final HashMap<String, Integer> ignoredUpdates = activity.getIgnoredVersions();
        if (available != null) {
            for (int i = 0; i < available.size(); i++) {
                AppUpdateInfo info = available.get(i);
                if (ignoredUpdates == null) continue;
                if (ignoredUpdates.containsKey(info.getPackageName())) {
                    info.setSrcPosition((long) ignoredUpdates.get(info.getPackageName()).intValue());
                    recent.add(info);
                    available.remove(i);
                    // Stepping i back after a removal keeps the next element from being skipped.
                    // Example: [a, b, c] with b ignored; at i=1 b is removed, i drops to 0, then
                    // the loop moves to 1 and checks c.
                    --i;
                }
            }
        }
        // Sections are rebuilt at once; the summary update is posted to the activity with the same
        // three lists.
        this.setSections(activity.buildSections(recent, available, finished));
        activity.post2(new Runnable() {
            @Override
            public void run() {
                activity.updateSummary(recent, available, finished);
            }
        });
    }

    /**
     * Keeps the caller's list objects, so the ignore and un-ignore paths edit those same lists.
     */
    public void setUpdateLists(List<AppUpdateInfo> recentUpdates,
                               List<AppUpdateInfo> availableUpdates, List<AppUpdateInfo> finishedUpdates) {
        this.recentUpdates = recentUpdates;
        this.availableUpdates = availableUpdates;
        this.finishedUpdates = finishedUpdates;
        initLists();
    }

    @Override
    protected void refreshAppById(final long appId, final Integer state) {
        try {
            List<PageRootView> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                PageRootView item = items.get(i);
                if (item instanceof AppUpdateItemView) {
                    final AppUpdateItemView holder = (AppUpdateItemView) item;
                    if (appId == holder.getData3().getId()) {
                        getActivity3().post2(new Runnable() {
                            @Override
                            public void run() {
                                holder.refreshDownloadState(state);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logWarn(e);
        }
    }


    @Override
    protected void refreshAppByPackage(final String packageName, final Integer state) {
        // A null package returns early, because the match calls equals on it.
        if (packageName == null) return;
        try {
            List<PageRootView> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                PageRootView item = items.get(i);
                if (item instanceof AppUpdateItemView) {
                    final AppUpdateItemView holder = (AppUpdateItemView) item;
                    if (packageName.equals(holder.getData3().getPackageName())) {
                        getActivity3().post2(new Runnable() {
                            @Override
                            public void run() {
                                holder.refreshDownloadState(state);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logWarn(e);
        }
    }

    /////////////////////////DownloadManager.DownloadObserver/////////////////////////
    @Override
    public void onDownloadCreated(DownloadInfo info) {
        // Per-app download and install events repaint only that app's row, while set-wide changes
        // such as state changes and deletions rebuild every section.
        updateItemState(info.getAppId());
    }

    @Override
    public void onDownloadStateChanged(long[] ids, int state, int flag) {
        notifyActivityChanged();
    }

    @Override
    public void onDownloadProgressed(long appId, long soFar, long total) {
        updateItemState(appId);
    }

    /////////////////////////DownloadManager.InstallObserver/////////////////////////
    @Override
    public void onDownloadDeleted(long[] ids) {
        notifyActivityChanged();
    }

    @Override
    public void onInstallStart(long appId) {
        updateItemState(appId);
    }

    // 如果是安静删除的应用，则忽略
    @Override
    public void onInstallEnd(long appId, boolean isSilently) {
        if (isSilently) {
            return;
        }
        updateItemState(appId);
    }

    @Override
    public void onInstallCancel(long appId) {
        updateItemState(appId);
    }

    /////////////////////////AppManager.InstallEventListener/////////////////////////
    @Override
    public void onInstallStateChanged(int action, int status, String packageName, boolean isWeb) {
        // Any install or package change rebuilds every section, whatever the arguments.
        notifyActivityChanged();
    }

    @Override
    public void onPackageChanged(int action) {
        notifyActivityChanged();
    }

    // 创建对应的标题item
    @Override
    public CardHolder<AppUpdateList> createHeaderHolder() {
        // Pinned-header holder with the divider hidden and the icon shown.
        ItemLayoutHolder<AppUpdateList> holder = new ItemLayoutHolder<AppUpdateList>(
                getActivity3(), null);
        holder.setDividerVisible(false);
        holder.setIconVisible(true);
        return holder;
    }

    @Override
    protected CharSequence getSectionTitle(int index) {
        // Out-of-range indexes give "", and a section object that is not an AppUpdateList gives
        // null.
        if (index < 0 || index > getSections().length) {
            return "";
        }
        Object obj = getSections()[index];
        if (!(obj instanceof AppUpdateList)) {
            return null;
        }
        AppUpdateList list = (AppUpdateList) obj;
        return list.getName();
    }

    @Override
    public int getSectionSize(int index) {
        if (sections == null || index < 0 || index >= sections.size()) {
            return 0;
        }
        AppUpdateList section = sections.get(index);
        if (section == null || section.getApps() == null) {
            return 0;
        }
        // Type 3 sections report no children: they appear only as a header that opens the ignore
        // list.
        if (section.getType() == 3) {
            return 0;
        }
        return section.getApps().size();
    }


    @Override
    public Object getChildItem2(int position, int indexPath, int index) {
        // Returns null for a bad section index, a missing app list or an out-of-range child index.
        if (sections == null || indexPath < 0 || indexPath >= sections.size()) {
            return null;
        }
        AppUpdateList section = sections.get(indexPath);
        List<AppUpdateInfo> infos = section.getApps();
        if (infos == null || index < 0 || index >= infos.size()) {
            return null;
        }
        return infos.get(index);
    }

    @Override
    protected boolean isIgnoredSection(int position) {
        // True only for a section that exists, has a non-null app list and is type 3.
        if (sections == null || position < 0 || position >= sections.size()) {
            return false;
        }
        if (sections.get(position) == null
                || sections.get(position).getApps() == null) {
            return false;
        }
        return sections.get(position).getType() == 3;
    }

    @Override
    protected CardHolder.Callback createSectionFooterCallback(final int a) {
        // Only type 3 sections get a footer callback. The type is checked again at click time,
        // because sections can be replaced in the meantime, e.g. by code 0 in onItemClick3.
        return sections.get(a).getType() == 3 ? new CardHolder.Callback() {
            @Override
            public void onClick() {
                if (sections.get(a).getType() == 3)
                    openIgnoreList();
            }
        } : null;
    }


    @Override
    protected PageRootView getSectionView(int groupIndex, int groupPosition,
                                          PageRootView contentView) {
        // A recycled ItemLayoutHolder is reused; anything else gets a new one.
        ItemLayoutHolder h;
        /**
         * 如果contentView是ItemLayoutHolder就代表已经初始化完成
         */
        if (contentView instanceof ItemLayoutHolder) {
            h = (ItemLayoutHolder) contentView;
        } else {
            h = new ItemLayoutHolder<AppUpdateList>(getActivity3(), null);
        }
        h.setTitle(getSectionTitle(groupPosition));
        // Type 3 headers get the ignore-list click and an icon. Other headers have both cleared,
        // so a reused holder does not keep a stale listener or icon.
        if (sections.get(groupPosition).getType() == 3) {
            h.setClickListener(new CardHolder.Callback() {
                @Override
                public void onClick() {
                    openIgnoreList();
                }

            });
            h.setIconVisible(true);
            h.setIconResource(2131230832);
        } else {
            h.setIconVisible(false);
            h.setClickListener((CardHolder.Callback) null);
        }
        // The themed background is applied on every bind, so recycled headers match the current
        // theme.
        h.getRootView().setBackgroundDrawable(getActivity3().getThemeDrawable(2131230913));
        return h;
    }


    // 打开忽略列表
    private void openIgnoreList() {
        Intent intent = new Intent(getActivity3(), AppIgnoreActivity.class);
        getActivity3().startActivity(intent);
    }

    @Override
    protected PageRootView getChildView(int groupIndex,
                                        int groupPosition, int childPosition, PageRootView contentView) {
        // Anything that is not an AppUpdateInfo yields no view.
        Object obj = getChild(groupIndex, groupPosition, childPosition);

        if (!(obj instanceof AppUpdateInfo)) {
            return null;
        }
        AppUpdateInfo info = (AppUpdateInfo) obj;

        AppUpdateItemView view;
        // A recycled row only swaps its data; a new row is created with this adapter as owner, and
        // bindAppItem then attaches all listeners in both cases.
        if (contentView instanceof AppUpdateItemView) {
            view = (AppUpdateItemView) contentView;
            view.setAppUpdateInfo(info);
        } else {
            view = new AppUpdateItemView(getActivity3(), this, info, false);
            view.setHolderClickListener(this);
        }
        view.updatePosition(groupIndex);
        bindAppItem(groupIndex, view, info);
        return view;
    }

    @Override
    public void onPinnedHeaderClickWithEvent(View header, int position, MotionEvent event) {
        // Reacts only when the header's tag is a CardHolder. It maps the list position to its
        // section and opens the ignore list for type 3.
        if (header != null && header.getTag() instanceof CardHolder) {
            int sectionIndex = getSectionForPosition(position);
            if (sections.get(sectionIndex).getType() == 3) {
                openIgnoreList();
            }
        }
    }

    @Override
    protected int getSectionHeaderLayout(int position) {
        // Every section uses the same header layout id, whatever the position.
        return 2131230832;
    }

    @Override
    protected boolean isPageLoadSuccessful(int page) {
        // Pages always count as loaded, no extra header rows are added, and needsRefresh is false.
        return true;
    }


    @Override
    protected int getHeaderCount(List<AppUpdateList> sections, int currentPage, int defCount) {
        return 0;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }
}
