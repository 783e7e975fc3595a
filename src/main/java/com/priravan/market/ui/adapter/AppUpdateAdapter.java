/*
 * Drives a sectioned list of app updates, built by the activity from three lists (recommended,
 * common, ignored) that this adapter keeps in fields and edits in place. Between
 * startObserveAppState and stopObserveAppState it receives download, install and update-check
 * events. Events about one app redraw only the matching visible rows through refreshItem. State
 * changes, deletions and update checks rebuild everything through refreshAll. Row taps go to
 * onOperationClick, which acts on the holder's state, and onExpandItemClick, which acts on a menu
 * id; these start downloads or installs and move entries between the ignored and non-ignored
 * lists. The group tagged 3 shows no rows, and its header opens the ignored-apps screen.
 */
package com.priravan.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.UpdateGroupInfo;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppIgnoreActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;
import com.priravan.market.ui.holder.UpdateItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检查更新页面适配器.
 * 
 */
public class AppUpdateAdapter extends MarketSectionListAdapter<AppUpdateInfo,UpdateGroupInfo,Void>
        implements DownloadManager.DownloadObserver,DownloadManager.InstallObserver,
        UpdateItemHolder.OnExpandItemClickListener,IconItemHolder.OnBodyBottomStateListener,AppManager.AppUpdateObserver,
        SectionListView.OnPinnedHeaderClickListenerWithEvent {
    /**
     * Typed reference to the owning screen, used for building sections, the title count, toasts,
     * strings and posting to the UI thread; the generic base-class activity comes from
     * getActivity().
     */
    private AppUpdateActivity mActivity;
    
    /**
     * Position of the last selected row during key navigation, with -1 meaning nothing is
     * selected; onItemSelected compares each new position with it to find the direction of travel.
     */
    private int mLastSelection = -1;
    
    /** 推荐更新的应用列表 */
    public List<AppUpdateInfo> mRecommendUpdateInfos;

    /** 常规更新的应用列表 */
    public List<AppUpdateInfo> mCommonUpdateInfos;

    /** 忽略的应用列表 */
    private List<AppUpdateInfo> mIgnoredUpdateInfos;

    /** 处于显示可选按钮的Item */
    private String mShowOptionMenuPkg;
    
    /**
     * Optional header view set through setHeader; when this view gets selected, onItemSelected
     * skips past it or hands focus upward instead of treating it as a row.
     */
    private View mHeadView;
    
    /**
     * 构造函数.
     * @param activity Activity
     * @param innerList 内部的数据
     * @param listView 传入的List VIew
     */
    public AppUpdateAdapter(AppUpdateActivity activity,
                            List<UpdateGroupInfo> innerList,
                            ListView listView) {
        // The group list becomes the base adapter's section data; the three per-group lists are
        // supplied later through setInnerData.
        super(activity, innerList, listView);
        mActivity = activity;
        // Load-more is turned off here, and hasMore, isMoreLoaded and getMoreSectionData are
        // overridden to match, because update sections are never paged.
        setMoreEnabled(false);
        
        // Only a SectionListView can report taps on its pinned header; with a plain ListView the
        // pinned-header handlers below are never called.
        if(listView instanceof SectionListView) {
            ((SectionListView)listView).setOnPinnedHeaderClickListenerWithEvent(this);
        }
    }
    
    public void setHeader(View headView) {
        mHeadView = headView;
    }
    
    @Override
    public void startObserveAppState() {
        // Registers for three event sources; each registration must be matched by
        // stopObserveAppState, or the callbacks keep reaching this adapter after the screen is
        // gone.
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerAppUpdateObserver(this);
    }

    @Override
    public void stopObserveAppState() {
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
    }
    
    /**
     * Splits every pending update into "install now" and "download first". An app whose record is
     * in state 5 and whose APK file exists is installed. In state 5 with the file missing, it is
     * downloaded again only when needCheckUrl is true and is otherwise dropped. Any other state,
     * or no record at all, leads to a download. Example: A is in state 5 with its file present, so
     * it is installed; B is in state 5 with its file gone and needCheckUrl false, so it is
     * skipped; C has no record, so it is downloaded.
     */
    public void updateAll(boolean needCheckUrl){
        // Both field lists must be non-null here; setInnerData guarantees that through
        // checkDataNull. Common updates come first, then recommended ones.
        List<AppUpdateInfo> allItems = new ArrayList();
        allItems.addAll(mCommonUpdateInfos);
        allItems.addAll(mRecommendUpdateInfos);
        List<AppUpdateInfo> alreadyDownloadedItems = new ArrayList();
        List<AppUpdateInfo> needDownloadItems = new ArrayList();
        // The analysis path is read once, so every record touched in this pass gets the same
        // value.
        String path = PathAnalysis.getPath();
        for (int i = 0; i < allItems.size(); i++) {
            AppUpdateInfo updateInfo = allItems.get(i);
            if(updateInfo == null){
                continue;
            }
            DownloadInfo downloadInfo = DownloadManager.getInstance(getActivity()).getDownloadInfo(updateInfo.getAid());
            if(downloadInfo != null){
                int downloadState = downloadInfo.getDownloadState();
                if (downloadState == 5) {
                    String path2 = downloadInfo.getApkPath();
                    // Any state other than 5 skips this file check and goes straight to the
                    // download list.
                    boolean exists = FileUtils.exists(path2);
                    if (exists) {
                        alreadyDownloadedItems.add(updateInfo);
                        continue;
                    } 
                    if (needCheckUrl) {
                        // The APK path is cleared so the record no longer points at the file that
                        // is gone, and the download is started afresh.
                        downloadInfo.setAnalysisPath(path);
                        downloadInfo.setApkPath(null);
                        needDownloadItems.add(updateInfo);
                    }
                } else {
                    needDownloadItems.add(updateInfo);
                }
            }else{
                needDownloadItems.add(updateInfo);
            }
        }
        if (needDownloadItems.size() > 0) {
            // The items are copied into a List<AppInfo> because checkAndDownload takes that type;
            // each one is stamped with the same analysis path before the batch call.
            List<AppInfo> appInfos = new ArrayList();
            appInfos.addAll(needDownloadItems);
            for (AppInfo appInfo : appInfos){
                appInfo.setAnalysisPath(path);
            }
            DownloadManager.getInstance(
                    getActivity()).checkAndDownload(
                            getActivity(),
                            appInfos,
                            new DownloadManager.DownloadCheckListener() {
                                @Override
                                public void onChecked(long newDownloadAid) {
                                    AppManager.getInstance(
                                            mContext).showNextDialog();
                                    
                                }
                            },true);
            
        }
        // Runs even when nothing is already downloaded, in which case the background task asks to
        // install an empty list.
        installAllUpdate(alreadyDownloadedItems);
        
    }
    
    /**
     * Analysis-path ids appended when a row's update button is pressed; the choice between the two
     * depends on the item's rank (see case 5 of onOperationClick).
     */
    private static final long ID_UPDATE100 = 7602177l;
    private static final long ID_UPDATE_RECOMMEND100 = 7602186l;
    
    /**
     * When offline, each downloaded item's stored record is first stamped with the current
     * analysis path and saved through TableDownload. The record is found by package name and
     * version code. The install itself is then started on a background executor using the aids.
     */
    private void installAllUpdate(List<AppUpdateInfo> appUpdateInfos){
        if (MarketApplication.getApplication().isOffline()) {
            for (int i = 0; i < appUpdateInfos.size(); i++){
                AppUpdateInfo updateInfo = appUpdateInfos.get(i);
                DownloadInfo download = DownloadManager.getInstance(
                        mActivity).getDownloadInfo(
                        updateInfo.getPackageName(), updateInfo.getAppVersionCode());
                if (download != null) {
                    download.setAnalysisPath(PathAnalysis.getPath());
                    TableDownload.getInstance(mActivity).updateAnalysisPath(download);
                }
            }
        }
        // The install request runs on UnimportantTaskExecutor, off the calling thread; the aid
        // list is built inside the task from the same list passed in.
        UnimportantTaskExecutor.execute(new Runnable(){
            @Override
            public void run(){
                ArrayList<Long> installAppList = new ArrayList<Long>();
                for (int i = 0; i < appUpdateInfos.size(); i++) {
                    installAppList.add(appUpdateInfos.get(i).getAid());
                }
                
                DownloadManager.getInstance(getActivity())
                        .installDownloaded(getActivity(), installAppList, true);
            }
        });
    }
    
    protected boolean filterItem(AppUpdateInfo item) {
        // Reports true for a null item or one with an empty package name, so such entries count as
        // filtered.
        return item == null || StringUtils.isEmpty(item.getPackageName());
    }
    
    /**
     * 更新项目状态.
     * @param position UI Adapter中的位置
     * @param itemHolder 列表项目
     * @param updateInfo 数据
     */
    private void setupHolder(int position,
            UpdateItemHolder itemHolder,
            AppUpdateInfo updateInfo) {
        // Expansion is restored from the data on every bind because holders are recycled between
        // rows; the second argument of both calls is false here.
        if (updateInfo.getExpandStatus() == BaseAppInfo.ExpandStatus.EXPAND) {
            itemHolder.expandDesc(true,false);
        } else {
            itemHolder.collapseDesc(false,false);
        }
        itemHolder.setTitle(updateInfo.getAppName());

        // Builds "installed - new" from version names, adding "_versionCode" when the two names
        // are equal so that same-name builds can be told apart. Example: installed "1.2" and
        // update "1.3" give "1.2 - 1.3"; installed "1.2" and update "1.2" with code 45 give "1.2 -
        // 1.2_45".
        StringBuilder version = new StringBuilder();
        if (!StringUtils.isEmpty(updateInfo.getPackageName())) {
            InstalledAppInfo installedAppInfo = AppManager
                    .getInstance(getActivity()).getInstalledApp(updateInfo.getPackageName());
            
            if (installedAppInfo != null) {
                if (!StringUtils.isEmpty(installedAppInfo.getAppVersionName())) {
                    version.append(installedAppInfo.getAppVersionName());
                    version.append(" - ");
                    version.append(updateInfo.getAppVersionName());
                    if (installedAppInfo.getAppVersionName().equals(updateInfo.getAppVersionName())) {
                        version.append("_");
                        version.append(updateInfo.getAppVersionCode());
                    }
                    itemHolder.setCenterInfo(version.toString());
                } else {    
                    // Each branch without a usable installed version name writes an empty centre
                    // line, so a recycled holder never shows the previous row's versions.
                    itemHolder.setCenterInfo("");
                }
            } else {
                itemHolder.setCenterInfo("");
            }
        } else {
            itemHolder.setCenterInfo("");
        }

        // Listeners are set again on every bind, so recycled holders created elsewhere still
        // report to this adapter.
        itemHolder.setOnOperationClickListener(this);
        itemHolder.setOnExpandMenuStateListener(this);
        itemHolder.setOnExpandItemClickListener(this);
        // A missing description is replaced in the data object itself with the "no description"
        // string, so later binds read the placeholder directly.
        if (StringUtils.isEmpty(updateInfo.getUpdateDes())) {
            updateInfo.setUpdateDes(mActivity.getString(R.string.update_description_none));
        }
        itemHolder.setUpdateDescText(updateInfo.getUpdateDes());
        String updateTime = mActivity.getString(R.string.app_update_at,
                updateInfo.getAppPromulgateTime());
        itemHolder.setUpdateTime(updateTime);
        DownloadInfo downInfo = DownloadManager.getInstance(mActivity).getDownloadInfo(updateInfo.getAid());
        CharSequence mSizeText = null;
        // A finished record (state 5) that was downloaded silently gets the special size text,
        // which also takes the version code; every other case uses the normal size text for the
        // aid and package.
        if(downInfo != null && downInfo.getDownloadState() == 5 && downInfo.isDownloadedFromSilent()){
            mSizeText = AppManager.getDownloadSizeTextForSpecial(getActivity(),updateInfo.getAppSize(),
                    updateInfo.getAid(),updateInfo.getPackageName(), updateInfo.getAppVersionCode(), true);
        }else{
            mSizeText = AppManager.getDownloadSizeText(true, getActivity(),
                    updateInfo.getAppSize(), updateInfo.getAid(),
                    updateInfo.getPackageName(),true);
        }
        itemHolder.setBottomInfo(mSizeText);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only rows whose tag is an UpdateItemHolder open details; section headers and the
        // optional header view are ignored.
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof UpdateItemHolder) {
                UpdateItemHolder itemHolder = (UpdateItemHolder) tag;
                startAppDetailActivity(itemHolder);
            }
        }
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int lastSelect = mLastSelection;
        // When the same position is reported again, the base class is told about the last
        // selection here before the direction logic below runs.
        if(position == lastSelect){
            super.onItemSelected(parent, view, lastSelect, id);
        }
        
        // The direction is computed before mLastSelection is overwritten. Example: last 2 and new
        // 3 give down = true; after onNothingSelected the last value is -1, so any position counts
        // as moving down.
        boolean down = position > mLastSelection; 
        mLastSelection = position;
        if(getListView() instanceof SectionListView){
            SectionListView sectionListView = (SectionListView) getListView();
            // Landing on the header view while moving down jumps the selection to
            // getHeaderViewsCount(), the first row after the list headers. Moving up clears the
            // selection and focuses whatever lies above the list. In both cases the base class is
            // not notified.
            if(view == mHeadView){
                if(down){
                    mLastSelection = sectionListView.getHeaderViewsCount();
                    getListView().setSelection(mLastSelection);
                } else {
                    View v = getListView().focusSearch(View.FOCUS_UP);
                    mLastSelection = -1;
                    if(v != null){
                        v.requestFocus();
                    }
                }
                return;
            }
        }        
        super.onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Resetting to -1 makes the next selection be treated as moving down.
        mLastSelection = -1;
        super.onNothingSelected(parent);
    }
    
    @Override
    public void onExpandItemClick(int id,
            final UpdateItemHolder itemHolder) {
        final AppUpdateInfo updateInfo = itemHolder.getData();
        // Menu ids: 0 ignores the update, 5 opens details, 4 and 3 both confirm and then delete
        // the download record, 2 opens the backup launcher screen, and 1 uninstalls the package.
        switch (id) {
            case 0:
                // The expand status is cleared so the entry does not appear expanded once it sits
                // among the ignored apps.
                updateInfo.setExpandStatus(null);
                // 先删除Adapter记录
                if (mCommonUpdateInfos != null) {
                    mCommonUpdateInfos.remove(updateInfo);
                }
                if (mRecommendUpdateInfos != null) {
                    mRecommendUpdateInfos.remove(updateInfo);
                }
                // 添加至忽略行
                mIgnoredUpdateInfos.remove(updateInfo);
                mIgnoredUpdateInfos.add(updateInfo);
                updateInfo.setIgnore(true);
                //重置sectioners
                mSections = mActivity.buildSections(mRecommendUpdateInfos, mCommonUpdateInfos, mIgnoredUpdateInfos);
                int count = (mRecommendUpdateInfos == null ? 0 : mRecommendUpdateInfos.size()) + (mCommonUpdateInfos == null ? 0 : mCommonUpdateInfos.size());
                mActivity.updateTitleCount(count);

                getActivity().refreshAdapterViewSafe(AppUpdateAdapter.this);
                mActivity.showToastSafe(mActivity.getThemeString(R.string.toast_ignore_success), Toast.LENGTH_SHORT);

                // The UI is updated first; the stored "no update prompt" flag is then written on
                // CommonTaskExecutor with a single-item list.
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AppUpdateInfo> infos = new ArrayList<AppUpdateInfo>();
                        infos.add(updateInfo);
                        AppManager.getInstance(getActivity()).disableUpdatePrompt(infos);
                    }
                });
                
                break;
            case 5:
                startAppDetailActivity(itemHolder);
                break;
            case 4:
                // The confirm action looks up the aid from the holder's data at the moment OK is
                // pressed; cancel has no action.
                getActivity().showCommonConfirmDialog(
                        null,
                        R.string.dlg_msg_delete_download,
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadManager.getInstance(
                                        getActivity()).deleteDownload(
                                        itemHolder.getData().getAid());
                            }
                        },
                        R.string.cancel,
                        null);
                break;
            case 3:
                // Same action as case 4, deleting the download record; only the dialog message
                // differs.
                getActivity().showCommonConfirmDialog(
                        null,
                        R.string.dlg_msg_cancel_download,
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                DownloadManager.getInstance(
                                        getActivity()).deleteDownload(
                                        itemHolder.getData().getAid());
                            }
                        },
                        R.string.cancel,
                        null);
                break;
            case 2:
                getActivity().startActivityForBackupLauncher(
                        updateInfo.getPackageName(), updateInfo.getAid());
                break;
            case 1:
                getDownloadManager().uninstallPackage(getActivity(), updateInfo.getPackageName());
                break;
            default:
                break;
        }
    }
    
    private void startAppDetailActivity(UpdateItemHolder itemHolder) {
        // Appends a fixed id to the analysis path before either kind of detail screen opens.
        PathAnalysis.append(7602189L);
        
        AppUpdateInfo appUpdateInfo = itemHolder.getData();
        // Items with appFrom 2 open the third-party web detail page. All others open
        // AppDetailsActivity with the converted AppInfo and data type 2, after the holder's list
        // position is recorded on the item.
        if(appUpdateInfo.getAppFrom() == 2){
            AppInfo appInfo = getAppInfo(appUpdateInfo);
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
        }else{
            Intent appDetailIntent = new Intent(getActivity(),
                    AppDetailsActivity.class);
            appUpdateInfo.setSrcPosition(itemHolder.getPosition());
            appDetailIntent.putExtra(
                    "EXTRA_DATA", getAppInfo(appUpdateInfo));
            appDetailIntent.putExtra("EXTRA_DATA_TYPE",
                    2);
            getActivity().startActivity(appDetailIntent);
        }
    }

    /**
     * Copies an update entry into a plain AppInfo for detail screens. The aid comes from getAppid,
     * while the download task id comes from getAid. The boolean install-recommend flag becomes 1
     * or 0. Both objects are logged at error level through LogUtils.
     */
    public AppInfo getAppInfo(AppUpdateInfo appUpdateInfo) {
        LogUtils.e("getAppInfo AppUpdateInfo "+appUpdateInfo);
        AppInfo appInfo = new AppInfo();
        appInfo.setAid(appUpdateInfo.getAppid());
        appInfo.setAppName(appUpdateInfo.getAppName());
        appInfo.setAppSize(appUpdateInfo.getAppSize());
        appInfo.setPackageName(appUpdateInfo.getPackageName());
        appInfo.setIconUrl(appUpdateInfo.getIconUrl());
        appInfo.setIconGifUrl(appUpdateInfo.getIconGifUrl());
        appInfo.setDownloadNumber(appUpdateInfo.getDownloadNumber());
        appInfo.setAppStars(appUpdateInfo.getAppStars());
        appInfo.setFavorites(appUpdateInfo.isFavorites());
        appInfo.setAppVersionCode(appUpdateInfo.getAppVersionCode());
        appInfo.setPushInfo(appUpdateInfo.getPushInfo());
        appInfo.setMaxSdk(appUpdateInfo.getMaxSdk());
        appInfo.setMinSdk(appUpdateInfo.getMinSdk());
        appInfo.setAppFrom(appUpdateInfo.getAppFrom());
        appInfo.setDownloadTxt(appUpdateInfo.getDownloadTxt());
        appInfo.setWapTitle(appUpdateInfo.getWapTitle());
        appInfo.setWapUrl(appUpdateInfo.getWapUrl());
        appInfo.setDownloadTaskId(appUpdateInfo.getAid());
        appInfo.setIntegrateUrl(appUpdateInfo.getIntegrateUrl());
        appInfo.setDeltaMode(appUpdateInfo.isDeltaMode());
        appInfo.setDeltaSize(appUpdateInfo.getDeltaSize());
        appInfo.setTargetMD5(appUpdateInfo.getTargetMD5());
        appInfo.setAppSize(appUpdateInfo.getAppSize());
        appInfo.setExtraInfo(appUpdateInfo.getExtraInfo());
        appInfo.setInstallRecommend(appUpdateInfo.isInstallRecommend()?1:0);
        LogUtils.e("getAppInfo AppInfo "+appInfo);
        return appInfo;
    }

    @Override
    public void onOperationClick(BaseAppItemHolder<?> itemHolder) {
        // Only UpdateItemHolder rows are handled; the switch acts on the holder's current state,
        // not on a menu id.
        if(!(itemHolder instanceof UpdateItemHolder)){
            return;
        }
        final UpdateItemHolder holder = (UpdateItemHolder) itemHolder;
        final AppUpdateInfo item = holder.getData();
        long appAid = item.getAid();
        switch (holder.getState()) {
            // State 0: web-sourced items (appFrom 2) open their web detail instead of downloading,
            // while others are checked and downloaded.
            case 0:
                item.setSrcPosition(itemHolder.getPosition());
                if(item.getAppFrom() == 2){
                    AppInfo appInfo = getAppInfo(item);
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                }else{
                    getDownloadManager().checkAndDownload(
                            getActivity(), item);
                }
                break;
            case 5:
                // State 5 appends one of the two analysis ids by rank: rank 1 uses the recommended
                // id, any other rank uses the normal one.
                if(item.getRank() == 1){
                    PathAnalysis.append(ID_UPDATE_RECOMMEND100);
                }else{
                    PathAnalysis.append(ID_UPDATE100);
                }
                
                item.setSrcPosition(itemHolder.getPosition());
                // Web-sourced items are marked type 7; they download only when isUpdateType is
                // true and otherwise open the web detail page.
                if(item.getAppFrom() == 2){
                  item.setType(7);
                  if(item.isUpdateType()){
                	  getDownloadManager().checkAndDownload(
                          getActivity(), item);
                  }else{
                      AppInfo appInfo = getAppInfo(item);
                      AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                  }
                }else{
                    getDownloadManager().checkAndDownload(
                            getActivity(), item);
                }
                break;
            case 2:
                // State 2 installs an existing download. The record is found by package name and
                // version code, while installDownloaded takes the aid.
                DownloadInfo downloadInfo = DownloadManager
                        .getInstance(mActivity).getDownloadInfo(
                                item
                                        .getPackageName(),
                                item
                                        .getAppVersionCode());
                if(downloadInfo != null){
                    // Offline, an id is appended to the path and the record is saved through
                    // TableDownload. Online, a rank-dependent suffix is set on the record in
                    // memory only.
                    if (MarketApplication.getApplication().isOffline()) {
                        PathAnalysis.append(7602184L);
                        downloadInfo.setAnalysisPath(PathAnalysis.getPath());
                        TableDownload.getInstance(mActivity)
                                .updateAnalysisPath(downloadInfo);
                    } else {
                        if (item
                                .getRank() == 1) {
                            downloadInfo
                                    .setAnalysisPath(PathAnalysis.getPath() + ",7602187");
                        } else {
                            downloadInfo
                                    .setAnalysisPath(PathAnalysis.getPath() + ",7602188");
                        }
                    }
                }
                getDownloadManager().installDownloaded(
                        appAid, false, false);
                break;
            // States 1 and 7 both pause, 6 resumes, 8 and 12 both retry (only 8 appends an
            // analysis id), and 9 applies a delta patch; all of these use the aid.
            case 1:
                getDownloadManager().pauseDownload(
                        appAid);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity(), appAid);
                break;
            case 7:
                getDownloadManager().pauseDownload(appAid);
                break;
            case 8:
                PathAnalysis.append(7602178L);
                getDownloadManager().checkAndRetryDownload(getActivity(), appAid);
                break;
            case 12:
                getDownloadManager().checkAndRetryDownload(getActivity(), appAid);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(appAid);
                break;
                
            // State 11 restores an ignored app: it is collapsed, moved to the end of the common
            // list, unflagged and removed from the ignored list. The prompt flag is then
            // re-enabled in the background.
            case 11:
                final AppUpdateInfo finalItem = holder.getData();

                finalItem.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
                mCommonUpdateInfos.remove(finalItem);
                mCommonUpdateInfos.add(finalItem);
                finalItem.setIgnore(false);
                mIgnoredUpdateInfos.remove(finalItem);
                // Only the list fields change in this case; the redraw uses the current mSections
                // and the title count is not recomputed.
                getActivity().refreshAdapterViewSafe(AppUpdateAdapter.this);
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AppUpdateInfo> infos = new ArrayList<AppUpdateInfo>();
                        infos.add(finalItem);
                        AppManager.getInstance(getActivity()).enableUpdatePrompt(infos);
                    }
                });
                break;
                
            default:
                break;
        }
    }

    @Override
    public void onShow(IconItemHolder<?> itemHolder) {
        if(!(itemHolder instanceof UpdateItemHolder)){
            return;
        }
        UpdateItemHolder holder = (UpdateItemHolder) itemHolder;
        // Remembers which package has its option menu open, then scrolls the list so that row is
        // fully visible.
        mShowOptionMenuPkg = holder.getData().getPackageName();
        // 自动滚动列表使Item信息完整显示
        itemHolder.autoScrollList(mShowOptionMenuPkg);
    }

    @Override
    public void onHide(IconItemHolder<?> itemHolder) {
        if(!(itemHolder instanceof UpdateItemHolder)){
            return;
        }
        UpdateItemHolder holder = (UpdateItemHolder) itemHolder;
        // The field is cleared only when the hidden row is the one recorded, so a late hide from
        // another row does not clear a newer open menu.
        if (mShowOptionMenuPkg != null) {
            if (holder.getData().getPackageName().equals(
                    mShowOptionMenuPkg)) {
                mShowOptionMenuPkg = null;
            }
        }
        
    }

    /**
     * Replaces each null list with an empty one, so the list edits in updateAll and the click
     * handlers can run without null checks.
     */
    private void checkDataNull() {
        if(mRecommendUpdateInfos == null){
            mRecommendUpdateInfos = new ArrayList<AppUpdateInfo>();
        }
        if(mCommonUpdateInfos == null){
            mCommonUpdateInfos = new ArrayList<AppUpdateInfo>();
        }
        if(mIgnoredUpdateInfos == null){
            mIgnoredUpdateInfos = new ArrayList<AppUpdateInfo>();
        }
    }
    
    /**
     *  从AppMangager中获取更新的信息，更新相应的ListItem，刷新列表
     */
    public void refreshAll(){
        // Updates whose package appears in the activity's ignored-versions map are moved into this
        // first list, which buildSections receives in the recommended slot; the map's value is
        // stored as the item's source position.
        final List<AppUpdateInfo> silentUpdate = new ArrayList<AppUpdateInfo>();
        // 从AppManager获取更新信息
        final List<AppUpdateInfo> update = getAppManager()
                .getNonInstalledUpdates(true);
        final List<AppUpdateInfo> updateIgnored = getAppManager().getNoUpdatePromptApps();
        HashMap<String, Integer> launchPkgToTimeMaps = mActivity.getIgnoredVersions();
        
        if (update != null) {
            for (int i = 0; i < update.size(); i++) {
                final AppUpdateInfo appUpdateInfo = update.get(i);
                // Removing at i and then decrementing keeps the scan aligned. Example: with [a, b,
                // c], b matches at i = 1 and is removed; i becomes 0, the loop raises it to 1, and
                // c is checked next.
                if(launchPkgToTimeMaps != null 
                        && launchPkgToTimeMaps.containsKey(appUpdateInfo.getPackageName())){
                   appUpdateInfo.setSrcPosition(launchPkgToTimeMaps.get(appUpdateInfo.getPackageName()));
                   silentUpdate.add(appUpdateInfo);
                   update.remove(i);
                   i --;
                }
            }
        }
        // The sections are rebuilt and set on the calling thread, while the summary text is
        // updated later through mActivity.post.
        setData(mActivity.buildSections(silentUpdate, update, updateIgnored));
        
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                mActivity.updateSummary(silentUpdate, update, updateIgnored);
            }
        });
    }
    
    public void setInnerData(List<AppUpdateInfo> mRecommendUpdateInfos,
                            List<AppUpdateInfo> mCommonUpdateInfos,
                            List<AppUpdateInfo> mIgnoredUpdateInfos){
        // The lists are stored by reference, so ignore and unignore edit these same list objects.
        this.mRecommendUpdateInfos = mRecommendUpdateInfos;
        this.mCommonUpdateInfos = mCommonUpdateInfos;
        this.mIgnoredUpdateInfos = mIgnoredUpdateInfos;
        checkDataNull();
    }
    
    // ===========================
    // Helper methods
    // ===========================
    /**
     * Helper method for auto refresh Information.
     * @param appAid 应用ID
     */
    protected void refreshItem(long appAid, final Integer newState) {
        // An IndexOutOfBoundsException from the displayed-items list is logged and ends the scan
        // instead of propagating to the event source.
        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem holder = displayedItems.get(i);
                if (holder instanceof UpdateItemHolder) {
                    final UpdateItemHolder updateItemHolder = (UpdateItemHolder) holder;
                    // No break follows a match, so every visible holder with this aid is
                    // refreshed; the refresh is posted to the activity's UI thread.
                    if(appAid == updateItemHolder.getData().getAid()){
                        getActivity().post(new Runnable(){
                            @Override
                            public void run() {
                                updateItemHolder.refreshState(newState);
                            }
                        });
                        
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.e(ex);
        }
    }

    protected void refreshItem(String pkgName, final Integer newState) {
        // A null package name returns at once, because the equals test below is called on pkgName.
        if(pkgName == null){
            return;
        }
        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem holder = displayedItems.get(i);
                if (holder instanceof UpdateItemHolder) {
                    final UpdateItemHolder updateItemHolder = (UpdateItemHolder) holder;
                    if(pkgName.equals(updateItemHolder.getData().getPackageName())){
                        getActivity().post(new Runnable(){
                            @Override
                            public void run() {
                                updateItemHolder.refreshState(newState);
                            }
                        });
                        
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.e(ex);
        }
    }
    //==============================
    // Download Listener
    //------------------------------
    
    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
    	// Events about a single download or install only redraw visible rows with that aid,
    	// without rebuilding the sections.
    	refreshItem(downloadInfo.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] appAids,int state,int flag) {
        // A state change for any batch of aids rebuilds all sections from AppManager through
        // refreshAll.
        refreshAll();
    }

    @Override
    public void onDownloadProgressed(long appAid,
            long downloadedBytes, long totalBytes) {
        refreshItem(appAid);
    }

    @Override
    public void onDownloadDeleted(long[] appAids) {
        refreshAll();
    }

    @Override
    public void onInstallStart(long appAid) {
    	refreshItem(appAid);
    }

    @Override
    public void onInstallEnd(long appAid,boolean success) {
    	// A successful install causes no redraw here; only a failed one refreshes the row.
    	if(!success){
    	    refreshItem(appAid);
    	}
    }

    @Override
    public void onInstallCancel(long appAid) {
    	refreshItem(appAid);
    }

    //==============================
    // AppUpdateManager Observer
    //------------------------------

    @Override
    public void onAppUpdateChecked(int progress,
            int total,
            String appName,
            boolean isFakeChecking) {
        // Every progress step of an update check rebuilds the full list, and so does a change in
        // the informed update count below.
        refreshAll();
    }

    @Override
    public void onInformingUpdateCountChanged(int updateCount) {
        // 当有更新通知时
        refreshAll();
    }
    
    // ===
    // Code For SectionList
    // ===
    
    @Override
    public SectionHeaderHolder<UpdateGroupInfo> getPinnedHeaderHolder() {
        // The pinned header always shows the arrow and hides the item count, whichever section is
        // pinned.
        ThemeSectionHeaderHolder holder = new ThemeSectionHeaderHolder<UpdateGroupInfo>(
                getActivity(), null);
        holder.setSectionItemCountVisible(false);
        holder.setSectionArrowVisible(true);
        return holder;
    }
    
    @Override
    protected CharSequence getSectionName(int section) {
        // Returns "" for a negative index or one past the length, and null when the entry is not
        // an UpdateGroupInfo.
        if(section < 0 || section > getSections().length){
            return "";
        }
        Object sec = getSections()[section];
        if(!(sec instanceof UpdateGroupInfo)){
            return null;
        }
        return ((UpdateGroupInfo) sec).getGroupName();
    }
    
    @Override
    public int getSectionItemCount(int section) {
        List<UpdateGroupInfo> sections = mSections;
        if(sections == null || section < 0 || section >= sections.size() || sections.get(section) == null 
                || sections.get(section).getItems() == null){
            return 0;
        }
        // The group tagged 3 reports zero rows, so only its header appears and its apps are
        // reached through the ignored-apps screen.
        if(sections.get(section).getTag()==3){
            return 0;
        }
        return sections.get(section).getItems().size();

    }
    
    @Override
    protected int getMoreSectionData(List<UpdateGroupInfo> list, int msgWhat,
            int section) {
        // Prevent section load more button which is not valid at all.
        return 0;
    }
    
    @Override
    public boolean hasMore() {
        // Prevent section load more button which is not valid at all.
        return false;
    }
    
    @Override
    public Object getItemInner(int pos, int section, int postion) {
        // Reads a local copy of mSections and bounds-checks both indexes, returning null for
        // anything out of range.
        List<UpdateGroupInfo> sections = mSections;
        if(sections == null || section < 0 || section >= sections.size()){
            return null;
        }
        List<AppUpdateInfo> items = sections.get(section).getItems();
        if(items == null || postion < 0 ||postion >= items.size())
            return null;
        return items.get(postion);
    }
    
    @Override
    protected boolean getArrowVisible(int section) {
        List<UpdateGroupInfo> sections = mSections;
        if(sections == null || section < 0 || section >= sections.size() || sections.get(section) == null
                || sections.get(section).getItems() == null){
            return false;
        }
        // Only the group tagged 3 shows an arrow, which matches the click handling elsewhere that
        // opens the ignored-apps screen.
        if(sections.get(section).getTag()==3){
            return true;
        }
        return false;
    }
    
    @Override
    protected SectionHeaderHolder.ISectionHeaderClickListener getHeaderClickListener(
            final int section) {
        // The tag is checked again when the header is clicked, because mSections may have been
        // replaced since the listener was created.
        if (mSections.get(section).getTag() == 3) {
            return new SectionHeaderHolder.ISectionHeaderClickListener() {
                @Override
                public void onSectionHeaderClick() {
                    UpdateGroupInfo group = mSections.get(section);
                    if (group.getTag() == 3) {
                        onHeaderClick();
                    }
                }
            };
        } 
        return null;
    }
    
    @Override
    protected int getArrowRes(int section) {
        return R.drawable.arrow_right_sigle;
    }
    
    @Override
    protected ImageItem getSectionHeader(int pos, int section,
            ImageItem convertView) {
        ThemeSectionHeaderHolder holder;
        // Recycled header holders are reused; the listener and arrow are set or cleared on every
        // bind so a recycled header never keeps another section's click action.
        if (convertView instanceof ThemeSectionHeaderHolder) {
            holder = (ThemeSectionHeaderHolder) convertView;
        } else {
            holder = new ThemeSectionHeaderHolder<UpdateGroupInfo>(
                    getActivity(), null);
        }
        holder.setSectionName(getSectionName(section));
    
        if (mSections.get(section).getTag() == 3) {
            holder.setSectionHeaderClickListener(new SectionHeaderHolder.ISectionHeaderClickListener() {
                @Override
                public void onSectionHeaderClick() {
                    onHeaderClick();
                }
            });
            holder.setSectionArrowVisible(true);
            holder.setSectionArrowRes(R.drawable.arrow_right_sigle);
        } else {
            holder.setSectionArrowVisible(false);
            holder.setSectionHeaderClickListener(null);
        }
        holder.getRootView().setBackgroundDrawable(
                getActivity().getThemeDrawable(R.drawable.bg_lv_header_normal));
        return holder;
    }

    @Override
    protected boolean isMoreLoaded(int selection) {
        // Prevent section load more button which is not valid at all.
        return true;
    }
    
    public void onPinnedHeaderClick(View v, int pos) {
        // The pinned header's list position is mapped to its section; only the group tagged 3
        // responds, opening the ignored-apps screen.
        if(v != null && v.getTag() instanceof SectionHeaderHolder){
            int section = getSectionForPosition(pos);
            UpdateGroupInfo group = mSections.get(section);
            if(group.getTag() == 3){
                onHeaderClick();
            }
        }
    }

    private void onHeaderClick() {
        // Opens the ignored-apps screen with no extras.
        Intent i = new Intent(getActivity(),AppIgnoreActivity.class);
        getActivity().startActivity(i);
    }

    @Override
    protected ImageItem getHolder(int pos, int section, int postion,
            ImageItem convertView) {
        // Entries that are not AppUpdateInfo yield no holder.
        Object item = getItem(pos, section, postion);
        if(!(item instanceof AppUpdateInfo)){
            return null;
        }
        AppUpdateInfo updateInfo = (AppUpdateInfo) item;
        
        UpdateItemHolder holder;
        
        // A recycled holder only receives the new data, while a new holder gets the operation
        // listener at creation; setupHolder sets it again in both cases.
        if (convertView instanceof UpdateItemHolder) {
            holder = (UpdateItemHolder) convertView;
            holder.setData(updateInfo);
        } else {
            holder = new UpdateItemHolder(getActivity(), this, updateInfo, false);
            holder.setOnOperationClickListener(this);
        }
        
        // The position is stored before setupHolder, so later clicks can record it as the item's
        // source position.
        holder.setPosition(pos);
        setupHolder(pos, holder, updateInfo);
        return holder;
    }

    @Override
    public void onPinnedHeaderClick(View v, int pos, MotionEvent event) {
        if(v != null && v.getTag() instanceof SectionHeaderHolder){
            int section = getSectionForPosition(pos);
            UpdateGroupInfo group = mSections.get(section);
            if(group.getTag() == 3){
                onHeaderClick();
            }
        }
    }
}
