/*
 * Shows a paged list of available app updates for the activity that handles ignored updates,
 * binding each to an AppUpdateItemView. bindUpdateItem fills in the title, an "installed - new"
 * version text, a description (writing a default one into the model when empty), a subtitle and a
 * size label. Clicks take two paths: onHolderClick acts on the item's current download state, and
 * onItemClick3 acts on a menu position. Both can change updateList, a list separate from the
 * adapter's items that is given through setUpdateList, and save the changed entry through
 * AppManager on a background executor.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppIgnoreActivity;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public class UpdateListAdapter extends
        PagedListAdapter2<AppUpdateInfo> implements
        AppItemHolder.ClickListener, AppUpdateItemView.ItemClickListener {

    /**
     * Separate from the adapter's items, which registerWithActivity loads from AppManager;
     * onItemClick3 moves entries to its end and state 11 removes them.
     */
    private List<AppUpdateInfo> updateList;
    private AppIgnoreActivity ignoreActivity;

    public UpdateListAdapter(AppIgnoreActivity activity,
            List<? extends AppUpdateInfo> datas, ListView list) {
        super(activity, datas, list);
        ignoreActivity = activity;
    }

    @Override
    protected boolean isBlankItem(AppUpdateInfo item) {
        // An item with no package name is treated as blank, as is a null item.
        if (item == null || StringUtils.isEmpty(item.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    protected ItemView createItem(int position, ItemView view) {
        Object dataItem = getItem(position);

        // Positions holding no AppUpdateInfo give no view.
        if (!(dataItem instanceof AppUpdateInfo)) {
            return null;
        }

        AppUpdateInfo update = (AppUpdateInfo) dataItem;
        AppUpdateItemView item;

        // A recycled AppUpdateItemView is given the new update; otherwise a new view is built with
        // it and this adapter as its listener.
        if (view instanceof AppUpdateItemView) {
            item = (AppUpdateItemView) view;
            item.setAppUpdateInfo(update);
        } else {
            item = new AppUpdateItemView(getActivity4(), this, update, true);
            item.setExpandListener((AppItemHolder.ClickListener) this);
        }

        item.updatePosition(position);
        bindUpdateItem(position, item, update);

        return item;
    }

    private void bindUpdateItem(int position, final AppUpdateItemView item, final AppUpdateInfo update) {

        item.setTitle(update.getAppName());

        StringBuilder infoText = new StringBuilder();

        if (!StringUtils.isEmpty(update.getPackageName())) {
            InstalledAppInfo installed = AppManager.getInstance(getActivity4()).getInstalledApp(
                    update.getPackageName());
            // Version text: installed "1.2" and update "1.3" give "1.2 - 1.3"; when both names are
            // "1.2" and the update's code is 15 the text is "1.2 - 1.2_15", so equal names are
            // told apart by the version code. An app that is not installed, or has no version
            // name, shows empty text.
            if (installed == null
                    || StringUtils.isEmpty(installed.getVersionName())) {
                item.setInfoText("");
            } else {
                infoText.append(installed.getVersionName());
                infoText.append(" - ");
                infoText.append(update.getVersionName());
                if (installed.getVersionName().equals(
                        update.getVersionName())) {
                    infoText.append("_");
                    infoText.append(update.getVersionCode());
                }
                item.setInfoText(infoText.toString());
            }
        } else {
            item.setInfoText("");
        }

        item.setExpandListener((AppItemHolder.ClickListener) this);

        item.setItemClickListener(this);

        // The default text is written into the model, so later binds of the same update find a
        // non-empty description.
        if (StringUtils.isEmpty(update.getDescription())) {
            update.setDescription(ignoreActivity
                    .getString(R.string.desc_null));
        }

        item.setDescription(update.getDescription());

        item.setSubtitle(ignoreActivity.getString(
                R.string.pkgname, update.getSubtitleText()));
        DownloadInfo downloadInfo = DownloadManager.getInstance(ignoreActivity)
                .getDownloadInfo(update.getId());
        // A download in state 5 that is a patch download gets the downloading-size label, which
        // also takes the version code; any other case gets the plain size label.
        if (downloadInfo != null && downloadInfo.getState() == 5
                && downloadInfo.isPatchDownload()) {
            item.setRichOrPrice(AppManager.getDownloadingSizeLabel(
                    getActivity4(), update.getApkSize(),
                    update.getId(), update.getPackageName(),
                    update.getVersionCode(), true));
        } else {
            item.setRichOrPrice(AppManager.getSizeLabel(true,
                    getActivity4(), update.getApkSize(),
                    update.getId(), update.getPackageName(),
                    true));
        }

        // Runs last, after all fields and listeners are set for this update.
        item.refreshButtonState();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (view == null) {
            return;
        }
        Object item = view.getTag();
        // Only rows tagged with an AppUpdateItemView open details.
        if (!(item instanceof AppUpdateItemView)) {
            return;
        }
        AppUpdateItemView holder = (AppUpdateItemView) item;
        openAppDetails(holder);
    }

    @Override
    public void onItemClick3(int position, final AppUpdateItemView item) {
        AppUpdateInfo update = (AppUpdateInfo) item.getData3();
        // The position picks a menu action: 0 brings an update back to the list, 1 ignores it by
        // package, 2 launches the app, 3 and 4 confirm with different messages before deleting its
        // download, 5 opens details, and other values do nothing.
        switch (position) {
            case 0:
                AppUpdateInfo itemData = (AppUpdateInfo) item.getData3();
                // Clearing the flag and forcing update brings the entry back; remove then add
                // moves it to the end of updateList, or just appends it when it was not there.
                itemData.setUpdateFlag((BaseAppInfo.State) null);

                final AppUpdateInfo clicked = itemData;
                updateList.remove(clicked);
                updateList.add(clicked);// list move, append to the end.

                clicked.setForceUpdate(true);
                getActivity4().notifyAdapterChanged(this);
                ignoreActivity.showToast(
                        ignoreActivity.getThemeString(R.string.update_save_tip), Toast.LENGTH_SHORT);

                // Saving runs on the background executor with a one-element list, after the
                // adapter is notified and the toast is shown.
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        List<AppUpdateInfo> saved = new ArrayList<AppUpdateInfo>();
                        saved.add(clicked);
                        AppManager.getInstance(getActivity4()).saveUpdateInfos(saved);
                    }
                });
                break;
            case 1:
                getDataManager().ignoreUpdate(getActivity4(), update.getPackageName());
                break;
            case 2:
                getActivity4().launchAppTracked(update.getPackageName(), update.getId());
                break;
            case 3:
                getActivity4().showAlertDialog(null,
                        R.string.dialog_ignore_message, R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The update is read from the holder when the button is pressed,
                                // not when the dialog opened.
                                AppUpdateInfo update = (AppUpdateInfo) item.getData3();
                                DownloadManager.getInstance(getActivity4())
                                        .deleteDownload(
                                                update.getId());
                            }
                        }, R.string.no, null);
                break;
            case 4:
                getActivity4().showAlertDialog(null,
                        R.string.dialog_clear_message, R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                AppUpdateInfo update = (AppUpdateInfo) item.getData3();
                                DownloadManager.getInstance(getActivity4())
                                        .deleteDownload(
                                                update.getId());
                            }
                        }, R.string.no, null);
                break;
            case 5:
                openAppDetails(item);
                break;
            default:
                break;
        }
    }

    private void openAppDetails(AppUpdateItemView holder) {
        // The stats path is pushed before either branch, so it is pushed whether a web page or the
        // details screen opens.
        StatsReporter.pushPath(43581441L);

        AppUpdateInfo update = (AppUpdateInfo) holder.getData3();
        AppInfo app = toAppInfo(update);
        // A banner value of 2 opens a web page instead of the details screen; the converted
        // AppInfo is then unused.
        if (update.getIsShowBanner() == 2) {
            FeatureListAdapter2.openWebPage(getActivity4(), update);
        } else {
            Intent infoIntent = new Intent(getActivity4(),
                    AppDetailsActivity.class);
            // The row position is carried in the AppInfo's update-time field and sent with type 2.
            app.setUpdateTime(holder.getPosition());
            infoIntent.putExtra("EXTRA_DATA", app);
            infoIntent.putExtra("EXTRA_DATA_TYPE", 2);
            getActivity4().startActivity(infoIntent);
        }
    }

    /**
     * Copies only the listed fields; every other AppInfo field keeps the value a new AppInfo has.
     */
    public AppInfo toAppInfo(AppUpdateInfo info) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(info.getId());
        appInfo.setAppName(info.getAppName());
        appInfo.setPackageName(info.getPackageName());
        appInfo.setIconUrl(info.getIconUrl());
        appInfo.setDownloadUrl(info.getDownloadUrl());
        appInfo.setRating(info.getRating());
        appInfo.setCategory(info.getCategory());
        appInfo.setDeveloper(info.getDeveloper());
        appInfo.setVersionCode(info.getVersionCode());
        appInfo.setSignature(info.getSignature());
        appInfo.setMinSdk(info.getMinSdk());
        appInfo.setTargetSdk(info.getTargetSdk());
        return appInfo;
    }

    @Override
    public void onHolderClick(AppItemHolder<?> holder) {
        if (!(holder instanceof AppUpdateItemView)) {
            return;
        }
        AppUpdateItemView item = (AppUpdateItemView) holder;
        final AppUpdateInfo info = (AppUpdateInfo) item.getData3();
        long id = info.getId();
        // Dispatches on the view's state code: 0 and 5 start a download after storing the row
        // position as update time, 1 and 7 pause, 2 installs the downloaded file, 6 resumes, 8 and
        // 12 retry, 9 applies a delta patch, and 11 collapses the entry. Codes not listed do
        // nothing.
        switch (item.getCurrentState()) {
            case 0:
                info.setUpdateTime(holder.getPosition());
                // A banner value of 2 opens a web page instead of downloading, the same rule as
                // openAppDetails.
                if (info.getIsShowBanner() == 2) {
                    FeatureListAdapter2.openWebPage(getActivity4(), info);
                } else {
                    getDataManager().checkAndDownload(getActivity4(), info);
                }
                break;
            case 1:
                getDataManager().pauseDownload(id);
                break;
            case 2:
                // When reporting is on, the current stats path is written to the stored download
                // record before the install starts; a missing record skips this step.
                if (MarketApplication.getInstance().isReportEnabled()) {
                    DownloadInfo download = DownloadManager.getInstance(ignoreActivity).getDownloadInfo(info.getPackageName(), info.getVersionCode());
                    if (download != null) {
                        StatsReporter.pushPath(7602184L);
                        download.setStatPath(StatsReporter.getPath());
                        DownloadDao2.getInstance(ignoreActivity).updateAnalysis(download);
                    }
                }
                getDataManager().installDownloaded(id, false, false);
                break;
            case 5:
                // Unlike state 0, this path pushes a stats path and skips the banner check before
                // downloading.
                StatsReporter.pushPath(7602177L);
                info.setUpdateTime(holder.getPosition());
                getDataManager().checkAndDownload(getActivity4(), info);
                break;
            case 6:
                getDataManager().checkAndResumeDownload(getActivity4(), id);
                break;
            case 7:
                getDataManager().pauseDownload(id);
                break;
            case 8:
                StatsReporter.pushPath(7602178L);
                getDataManager().checkAndRetryDownload(getActivity4(), id);
                break;
            case 9:
                getDataManager().patchDeltaDownload(id);
                break;
            case 11:
                // Collapsing clears force-update, removes the entry from updateList and saves it
                // in the background, the reverse of menu action 0.
                info.setForceUpdate(false);
                info.setUpdateFlag(BaseAppInfo.State.COLLAPSED);
                updateList.remove(info);
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        List<AppUpdateInfo> saved = new ArrayList<AppUpdateInfo>();
                        saved.add(info);

                        AppManager.getInstance(getActivity4()).saveUpdateInfos(saved);
                    }
                });
                break;
            case 12:
                getDataManager().checkAndRetryDownload(getActivity4(), id);
                break;
        }
    }

    private void ensureList() {
        // Guarantees updateList is never null after setUpdateList.
        if (updateList == null) {
            updateList = new ArrayList<AppUpdateInfo>();
        }
    }
    @Override
    public void registerWithActivity() {
        // Items come from AppManager's stored update infos, not from updateList.
        setItems(getAppManager().getUpdateInfos());
    }

    public void setUpdateList(List<AppUpdateInfo> list) {
        // A null list is replaced by a new empty one through ensureList.
        this.updateList = list;
        ensureList();
    }

    @Override
    protected int requestPage(List<AppUpdateInfo> list, List<AppBaseInfo2> list2, int startIndex, int pageSize) {
        // Returns 200 without adding to either list; since isSuccessStatus accepts every status,
        // the result is taken as success.
        return 200;
    }

    @Override
    public boolean needsRefresh() {
        // Fixed answer: no refresh is requested.
        return false;
    }

    @Override
    protected boolean isSuccessStatus(int status) {
        return true;
    }
}
