/*
 * Builds one search-suggestion row for an app. The row shows the title with each match of the
 * typed text colored, a size line, a download count and a tinted hint line, plus a divider below
 * and a tap that opens the app's detail page. The operation button acts on the current state
 * through DownloadManager. The holder also registers itself with DownloadManager and AppManager to
 * hear about downloads, installs, package changes and update checks. Each event that concerns this
 * row posts refreshState(null) to the activity, and stopObserveAppState removes all four
 * registrations that startObserveAppState adds.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstantSearchInfo;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

import java.util.List;

/**
 * Four observer interfaces are implemented, and every one of their callbacks funnels into one of
 * the three refreshItem overloads.
 */
public class SuggestHolder extends AppInfoHolder implements DownloadManager.DownloadObserver, AppManager.PackageObserver,
        AppManager.AppUpdateObserver, DownloadManager.InstallObserver {


    private String searchQuery;
    /**
     * When null, titles are shown without highlighting, and the hint line falls back to the app's
     * brief description.
     */
    private InstantSearchInfo instantSearchInfo;
    /**
     * Caller's source path; the operation button appends a fixed code to it, so a path "p" becomes
     * "p,6291466" before it reaches checkAndDownload.
     */
    private String path;
    /**
     * Set by stopObserveAppState so that the next startObserveAppState refreshes once, picking up
     * changes that arrived while no observers were registered.
     */
    private boolean mObserveStopped = false;

    public SuggestHolder(MarketBaseActivity activity,AppInfo data,String searchQuery,String path,InstantSearchInfo instantSearchInfo){
        super(activity, null, data);
        this.searchQuery=searchQuery;
        this.path=path;
        this.instantSearchInfo=instantSearchInfo;
        // init runs after the fields are assigned because the setTitle and setTxtBottomInfo
        // overrides it calls read instantSearchInfo.
        init();
    }

    private void init(){
        final AppInfo data=getData();
        if(data!=null){
            Drawable drawable = null;
            // Official apps get the official badge; otherwise recommended apps get the recommend
            // badge. The plain title is used when neither applies or when the drawable could not
            // be loaded.
            if(data.isOfficial()){
                drawable=mActivity.getResources().getDrawable(R.drawable.ic_offical);
                if(drawable != null){
                    setTitle(data.getAppName(),drawable);
                }else{
                    setTitle(data.getAppName());
                }
            }else if(data.isRecommendCpd()){
                drawable= mActivity.getResources().getDrawable(R.drawable.ic_recommend);
                if(drawable != null){
                    setTitle(data.getAppName(),drawable);
                }else{
                    setTitle(data.getAppName());
                }
            }else{
                setTitle(data.getAppName());
            }
            setCenterInfo(AppManager.getDownloadSizeText(getActivity(),
                    data.getAppSize(), data.getAid(),
                    data.getPackageName(), data.getAppVersionCode()));
            setCenterRightInfo(data.getDownloadNumber()+getActivity().getThemeString(R.string.downloadnums));
            setCenterWithImgContainerVisible(hasIndentification());
            // No icon is passed, so the hint line gets zero drawable padding.
            setTxtBottomInfo(data.getSuggestHitDesc(),null);
        }
        // The divider is added below the container view with a themed height; the cast requires
        // the root view to be a RelativeLayout, and the BELOW rule needs the container to have an
        // id.
        RelativeLayout relativeLayout=(RelativeLayout) getRootView();
        View lineView=new View(getActivity());
        lineView.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
        int lineHeight = getActivity().getThemeDimensionPixel(
                R.dimen.search_hot_and_histroy_hline);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,lineHeight);
        params.addRule(RelativeLayout.BELOW, getContainer().getId());
        relativeLayout.addView(lineView,params);
        getBodyView().setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_banner_color));
        // The listener calls getData() at tap time rather than using the value read when init ran.
        getBodyView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PathAnalysis.append(6291465L);
                AdsAnalyze.getInstance().clicked(getData());
                // Apps with appFrom 2 open the third-party wap detail instead of
                // AppDetailsActivity; state 0 in onOperationClick makes the same split.
                if (getData().getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), getData());
                } else {
                    Intent it = new Intent(getActivity(), AppDetailsActivity.class);
                    it.putExtra("EXTRA_DATA_TYPE", 1);
                    it.putExtra("EXTRA_DATA",getData());
                    getActivity().startActivity(it);
                }

            }
        });
    }

    /**
     * 设置文本和左边的drawable icon
     *
     * @param center
     *            底部信息的文本
     * @param drawableIcon
     *            底部信息的左边的drawable icon
     */
    @Override
    public void setTxtBottomInfo(CharSequence center, Drawable drawableIcon) {
        if (mTxtBottomInfo != null) {
            blockLayoutRequest();
            // With instant-search info and non-empty text, the whole text from 0 to its length is
            // tinted with the describe color. Otherwise the given text is ignored and the brief
            // description is shown.
            if(instantSearchInfo!=null&&!StringUtils.isEmpty(center)){
                String searchString=(String) center;
                mTxtBottomInfo.setText(StringUtils.getHighLightText(searchString,Color.parseColor(instantSearchInfo.getDescribeColor()),0,searchString.length()));
            }else{
                mTxtBottomInfo.setText(getData().getBriefDescription());
            }
            // A 4 dp gap between icon and text is set only when an icon is present.
            if (drawableIcon == null) {
                mTxtBottomInfo.setCompoundDrawablePadding(0);
            } else {
                mTxtBottomInfo.setCompoundDrawablePadding(getActivity()
                        .dip2px(4));
            }
            mTxtBottomInfo.setCompoundDrawables(drawableIcon, null, null,
                    null);
            unblockLayoutRequest();
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            // Full width here, unlike the badge overload, since no drawable has to sit right after
            // the text.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTxtTitle.setLayoutParams(layoutParams);
            if(instantSearchInfo!=null){
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                String searchString=(String) title;
                // Each start index from countIndex gets its own span as long as the search string.
                // For the search string "Map" with indexes [0, 4], characters [0,3) and [4,7) are
                // colored.
                List<Integer> indexList = StringUtils.countIndex(searchString,instantSearchInfo.getSearchString());
                if(indexList.size()>0){
                    for (int i = 0; i < indexList.size(); i++) {
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                                Color.parseColor(instantSearchInfo.getSuggestColor()));
                        builder.setSpan(redSpan, indexList.get(i),
                                indexList.get(i)+instantSearchInfo.getSearchString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mTxtTitle.setText(builder);
                }else{
                    mTxtTitle.setText(title);
                }
            }else{
                mTxtTitle.setText(title);
            }

            unblockLayoutRequest();
        }
    }

    /**
     * Shows the title with a badge drawable on its right. The drawable must not be null because
     * its size is read directly, which is why init checks it before calling here.
     */
    public void setTitle(CharSequence title, Drawable right) {
        if (mTxtTitle != null) {
            blockLayoutRequest();
            // Wrap-content width keeps the badge right after the text rather than at the far edge
            // of the row.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTxtTitle.setLayoutParams(layoutParams);
            int rightW = right.getMinimumWidth();
            int rightH = right.getMinimumHeight();
            // Compound drawables are drawn only with bounds set, so the drawable's own minimum
            // size is used.
            right.setBounds(0, 0, rightW, rightH);
            mTxtTitle.setCompoundDrawables(null, null, right, null);
            mTxtTitle.setCompoundDrawablePadding(mActivity.dip2px(4F));
            if(instantSearchInfo!=null){
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                String searchString=(String) title;
                List<Integer> indexList = StringUtils.countIndex(searchString,instantSearchInfo.getSearchString());
                if(indexList.size()>0){
                    for (int i = 0; i < indexList.size(); i++) {
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                                Color.parseColor(instantSearchInfo.getSuggestColor()));
                        builder.setSpan(redSpan, indexList.get(i),
                                indexList.get(i)+instantSearchInfo.getSearchString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mTxtTitle.setText(builder);
                }else{
                    mTxtTitle.setText(title);
                }
            }else{
                mTxtTitle.setText(title);
            }
            unblockLayoutRequest();
        }
    }

    /**
     * Only the operation view is handled here; taps on the body go to the listener installed in
     * init.
     */
    @Override
    public void onClick(View v) {
        if (v == getOperationView()) {
            onOperationClick();
        }
    }

    /**
     * Chooses the action from the numeric state returned by getState(), and returns early when
     * there is no data.
     */
    public void onOperationClick() {
        AppInfo appInfo = getData();
        if (appInfo == null) {
            return;
        }
        // The aid is read once up front and used by the pause, resume, retry and patch calls
        // below.
        final long aid = appInfo.getAid();
        // 按当前按钮状态执行对应操作
        switch (getState()) {
            // State 0 records the list position, then either opens the wap detail for appFrom 2 or
            // records the path code and starts a checked download.
            case 0:
                appInfo.setSrcPosition(getPosition());
                if (appInfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                } else {
                    PathAnalysis.append(6291466L);
                    DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), appInfo, null, null, false, false,path+",6291466");
                }
                break;
            // States 1 and 7 both pause the download.
            case 1:
                DownloadManager.getInstance(getActivity()).pauseDownload(aid);
                break;
            case 2:
                DownloadManager.getInstance(getActivity()).installDownloaded(
                        appInfo, false, false);
                break;
            // Launches by package name. For fileType 3, the bookshelf timestamp is updated on a
            // background executor, and only when that changes a row (a nonzero result) is the
            // ebook list reloaded and the open event sent.
            case 4:
                getActivity().startActivityForBackupLauncher(
                        appInfo.getPackageName(), appInfo.getAid());
                if(appInfo.getFileType()==3){
                    UnimportantTaskExecutor.execute(new Runnable() {//更新书架数据库时间戳
                        @Override
                        public void run() {
                            int result=TableMyBookshelf.getInstance(getActivity()).updateTimestamp(appInfo.getAid());
                            if(result!=0){
                                DownloadManager.getInstance(getActivity()).initEbookDBList();
                                DownloadManager.getInstance(getActivity()).notifyEbookOpen(appInfo.getAid());
                            }
                        }
                    });
                }
                break;
            // Like state 0, but without the appFrom check and with its own path code appended.
            case 5:
                PathAnalysis.append(6291467L);
                appInfo.setSrcPosition(getPosition());
                DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(), appInfo, null, null, false, false,path+",6291467");
                break;
            case 6:
                DownloadManager.getInstance(getActivity()).checkAndResumeDownload(getActivity(), aid);
                break;
            case 7:
                DownloadManager.getInstance(getActivity()).pauseDownload(aid);
                break;
            // Records the path code and position, then retries the download.
            case 8:
                PathAnalysis.append(6291468L);
                appInfo.setSrcPosition(getPosition());
                DownloadManager.getInstance(getActivity()).checkAndRetryDownload(getActivity(), aid);
                break;
            case 9:
                DownloadManager.getInstance(getActivity()).patchDeltaDownload(aid);
                // Any state not listed, such as 3, does nothing.
                break;
        }
    }

    /**
     * Refreshes whenever there is data, with no id check; used for events that carry no single
     * matching id.
     */
    private void refreshItem() {
        final AppInfo ai = (AppInfo) getData();
        if (ai == null) {
            return;
        }

        // refreshState is posted to the activity rather than run inside the observer callback.
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                refreshState(null);
            }
        });
    }

    /**
     * Refreshes only when the package name equals this row's app package; a null name or missing
     * data is ignored.
     */
    private void refreshItem(String packageName) {
        if (packageName == null) {
            return;
        }

        final AppInfo ai = (AppInfo) getData();
        if (ai == null) {
            return;
        }

        if (!packageName.equals(ai.getPackageName())) {
            return;
        }
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                refreshState(null);
            }
        });
    }

    /**
     * Refreshes only when the given id matches this row's aid.
     */
    private void refreshItem(long aid) {
        final AppInfo ai = (AppInfo) getData();
        if (ai == null) {
            return;
        }

        if (aid != ai.getAid()) {
            return;
        }
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                refreshState(null);
            }
        });
    }

    /**
     * 注册观察者，用于监听下载应用状态发生变化时及时刷新界面
     */
    public void startObserveAppState() {
        // A refresh is needed only after a stop, because events were missed while unregistered.
        if (mObserveStopped) {
            refreshItem();
            mObserveStopped = false;
        }

        DownloadManager.getInstance(getActivity())
                .registerDownloadObserver(this);
        DownloadManager.getInstance(getActivity()).registerInstallObserver(
                this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this);
    }

    public void stopObserveAppState() {
        DownloadManager.getInstance(getActivity()).unregisterDownloadObserver(
                this);
        DownloadManager.getInstance(getActivity()).unregisterInstallObserver(
                this);
        getAppManager().unregisterPackageObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
        // Marks the stop so the next start refreshes once.
        mObserveStopped = true;
    }

    /***********************************************************************
     * Implement DownloadObserver
     ***********************************************************************/

    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
        refreshItem(downloadInfo.getAid());
    }

    @Override
    public void onDownloadProgressed(long aid, long current, long total) {
        refreshItem(aid);
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int type, int reason) {
        // With root quick install enabled, state-change events of type 5 are skipped entirely.
        if (SettingsManager.getInstance(getActivity()).isRootQuickInstall()
                && 5 == type) {
            return;
        }

        // A single id is matched against this row; any other length, including zero, refreshes
        // without a check.
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshItem();
        }
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        // Deletions refresh regardless of which ids were removed.
        refreshItem();
    }

    /***********************************************************************
     * Implement InstallObserver
     ***********************************************************************/

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean isSuccess) {
        // Only a failed install triggers a refresh here.
        if (!isSuccess) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    /***********************************************************************
     * Implement AppUpdateObserver
     ***********************************************************************/

    @Override
    public void onAppUpdateChecked(int totalCount, int newCount, String newVerTimeStamp, boolean isNoUpdate) {
        // Update-check and update-count events always refresh, since they carry no app id.
        refreshItem();
    }

    @Override
    public void onInformingUpdateCountChanged(int number) {
        refreshItem();
    }

    /***********************************************************************
     * Implement PackageObserver
     ***********************************************************************/

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean isSystem) {
        // Package additions and removals are matched by package name.
        refreshItem(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isSystem) {
        refreshItem(packageName);
    }

}
