/*
 * Builds the app-management tab of the market. It is a scrolling screen with shortcut rows for
 * updates, installed apps, local packages, cleaning and settings, an update-count badge and a
 * settings red dot, and below them a list of recommended apps mixed with banner and ad rows.
 * createLoadedView builds the shell and a LoadingFrame whose load callback runs loadData, which
 * fills bannerList, mAppList and the manage-ads data in GlobalData. The frame's createLoadedView
 * then builds the content through makeLoadView and createBottomView, where ManageAdapter renders
 * those same lists. The four AppManager callbacks funnel into onNonInstalledUpdateCountChanged,
 * reflective calls into the h5web plugin drive the settings dot, and onActivityDestroy releases
 * the observers the constructor registers.
 */
package com.priravan.market.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.csj.CSJAdUtils;
import com.priravan.market.csj.CSJFeedHolder;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.net.protocol.BatchProtocol;
import com.priravan.market.net.protocol.GetBannerProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.ManageAdsProtocol;
import com.priravan.market.net.protocol.ManageGroupRecommendProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.GalleryAdsenseHolder;
import com.priravan.market.ui.holder.TaskInfoHolderNew;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.AccountTitlePanelNew;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewFliper;
import com.priravan.market.ui.widget.WrapperScrollView;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.plugin.util.LogPluginUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ManageGroup extends MainGroup implements AppManager.AppUpdateObserver, View.OnClickListener, MarketPluginManager.OnPluginLoadObserver, AppManager.PackageObserver, AccountTitlePanelNew.OnTitleClickListener {
    private RelativeLayout goldMallPanel;
    private DataPref mDataPref;
    /**
     * Released in onActivityDestroy when set; no code in this class assigns it.
     */
    CSJFeedHolder mCSJholder;
    private WrapperScrollView manageRootView;
    private LinearLayout manageCenterView;
    private LoadingFrame loadFrame;
    private ManageAdapter mAdapter;
    private View manageTopView;
    private AbsoluteBannerLayout manageLayout;
    private AppManager appMgr;
    private TextView tv_update_count;
    private ImageView iv_setting_dot;
    /**
     * A separate local named code in loadData shadows this field, so the batch result is not
     * stored here.
     */
    private int code;
    MarketListView bannerView;
    AppInfoListAdapter bannerAdapter;

    private MarketViewFliper viewFliper;
    private LinearLayout mTaskCenterView;
    private LinearLayout mGoldMallView;
    private TextView goldScoreTxt;
    private HorizontalScrollView goldMallScrollView;

    /**
     * Fixed at three slots; nothing in this class fills it.
     */
    private TaskInfoHolderNew[] taskHolders = new TaskInfoHolderNew[3];
    /**
     * Indexed by the numeric tag of a clicked view in mGoldViewListener, so the tags must line up
     * with positions in this list.
     */
    private List<PointRedeemInfo> mRedeemInfoList = new ArrayList<PointRedeemInfo>();
    private List<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();
    /**
     * Both panel flags start true but are forced to false in the constructor, and the loaded-view
     * callback branches on them.
     */
    private boolean mIsGoldMallShow = true;
    private boolean mIsTaskCenterShow = true;
    /**
     * Shared by reference with ManageAdapter. loadData refills it in place rather than replacing
     * it, so an adapter already built keeps seeing the current recommendations.
     */
    private List<AppInfo> mAppList = new ArrayList<>();
    /**
     * Shared by loadData, which appends ad placeholder entries, by ManageAdapter, which removes
     * entries, and by createBannerView.
     */
    List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
    /**
     * True only when the constructor triggered the h5web plugin load, and onActivityDestroy uses
     * it to decide whether to touch the plugin observer list.
     */
    private boolean isLoad;

    /**
     * Registers this group with AppManager for update and package events, and onActivityDestroy
     * must undo both registrations. It starts the h5web plugin load only when the plugin is not
     * already contained and the privacy disclaimer flag is not set.
     */
    public ManageGroup(MainActivity mainActivity, boolean isLocal) {
        super(mainActivity, isLocal);
        setTabBarVisibility(View.GONE);
        mDataPref = DataPref.getInstance(mainActivity);
        mIsGoldMallShow = false;
        mIsTaskCenterShow = false;
        LogUtils.e("ManageGroup GoldMallShow:" + mIsGoldMallShow + "," + "TaskCenterShow:" + mIsTaskCenterShow);
        appMgr = AppManager.getInstance(getActivity());
        appMgr.registerAppUpdateObserver(this);
        appMgr.registerPackageObserver(this);

        // The settings red dot depends on methods in this plugin, so onLoaded re-checks the dot
        // once this package reports as loaded.
        if (!PluginManager.getInstance(getActivity()).isContainer("com.priravan.plugin.h5web") && !SettingsManager.getInstance(getActivity()).isPrivacyDisclaimer()) {
            isLoad = true;
            MarketPluginManager.getInstance(getActivity()).unregisterLoadObserver(this);
            MarketPluginManager.getInstance(getActivity()).loadPlugin("com.priravan.plugin.h5web");
        }
    }

    @Override
    public void onClick(View view) {

        // Clicks can arrive after the host activity is gone, and every branch needs it to build
        // intents.
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_update:
                OnlineAnalysisManager.reportManage(mActivity, 1);
                PathAnalysis.append(7340033L);
                Intent updateIntent = new Intent();
                updateIntent.setClass(getActivity(), AppUpdateActivity.class);
                getActivity().startActivity(updateIntent);
                BehaviorAnalyze.getInstance(getActivity()).set("MANAGE_LIST_5410", 1);
                break;
            case R.id.rl_local_app_manage:
                OnlineAnalysisManager.reportManage(mActivity, 2);
                PathAnalysis.append(7340036L);
                Intent intent = new Intent();
                intent.setClass(getActivity(), AppInstalledActivity.class);
                getActivity().startActivity(intent);
                BehaviorAnalyze.getInstance(getActivity()).set("MANAGE_LIST_5410", 2);
                break;

            // The local-package screen opens only when external-storage write permission is
            // already granted.
            case R.id.rl_manage:
                // 文件管理
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    OnlineAnalysisManager.reportManage(mActivity, 3);
                    Intent packagesIntent = new Intent();
                    packagesIntent.setClass(getActivity(), LocalPackageActivity.class);
                    getActivity().startActivity(packagesIntent);
                    BehaviorAnalyze.getInstance(getActivity()).set("MANAGE_LIST_5410", 3);
                } else {
                    // Without the permission this tap only asks for it with request code 3, and no
                    // screen is opened.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
                break;

            // Cleaning is the only shortcut that sends no analysis report, and createLoadedView
            // hides its row unless getPhoneClean() returns 1.
            case R.id.rl_clean:
                Intent cleanIntent = new Intent();
                cleanIntent.setClass(getActivity(), CleanPhoneActivity.class);
                getActivity().startActivity(cleanIntent);
                break;

            case R.id.rl_settings:
                OnlineAnalysisManager.reportManage(mActivity, 7);
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(getActivity(), SettingsActivity.class);
                getActivity().startActivity(settingsIntent);
                BehaviorAnalyze.getInstance(getActivity()).set("MANAGE_LIST_5410", 9);
                break;
        }
    }

    @Override
    public View createLoadedView(int code) {

        manageLayout = new AbsoluteBannerLayout(getActivity());
        manageRootView = (WrapperScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.manage_layout, null);
        manageRootView.setOnScrollFlingAndIdleListener(manageLayout);
        manageTopView = manageRootView.findViewById(R.id.manage_topView);

        tv_update_count = (TextView) manageRootView.findViewById(R.id.tv_update_count);
        manageRootView.findViewById(R.id.rl_update).setOnClickListener(this);

        manageRootView.findViewById(R.id.rl_local_app_manage).setOnClickListener(this);

        manageRootView.findViewById(R.id.rl_manage).setOnClickListener(this);
        View clean = manageRootView.findViewById(R.id.rl_clean);
        clean.setVisibility(mDataPref.getPhoneClean() == 1 ? View.VISIBLE : View.GONE);
        clean.setOnClickListener(this);
        manageRootView.findViewById(R.id.rl_settings).setOnClickListener(this);
        iv_setting_dot = (ImageView) manageRootView.findViewById(R.id.setting_new_msg);
        // Runs now so the dot is right before the first resume; if the plugin is not ready the
        // check fails and the dot stays hidden.
        refreshSettingRedDot();

        // Re-applies the count because observer callbacks that fired before this point wrote into
        // a detached text view.
        onNonInstalledUpdateCountChanged(appMgr.getNonInstalledUpdatesCount());
        //中部
        manageCenterView = (LinearLayout) manageRootView.findViewById(R.id.manage_centerView);
        loadFrame = new LoadingFrame(mActivity) {


            @Override
            public View createLoadedView() {


                View view = makeLoadView();

                manageTopView.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadFrame.getLayoutParams();
                if (params != null) {
                    // With both panels off, which the constructor always sets, the content goes
                    // straight into manageLayout and null is returned, so the frame gets no
                    // content child of its own.
                    if (!mIsGoldMallShow && !mIsTaskCenterShow) {
                        manageLayout.addContentView(view);
                        return null;
                    } else {
                        // In the panel branch the frame switches to MATCH_PARENT (-1 from
                        // getCenterViewHeight(true, ...)) instead of the fixed pixel height it
                        // started with.
                        params.height = getCenterViewHeight(true, MarketBaseActivity.isTextLinkVisible(viewFliper));
                        loadFrame.requestLayout();
                    }
                }
                return view;
            }

            @Override
            public View createOfflineView() {
                View view = super.createOfflineView();

                manageTopView.setVisibility(View.VISIBLE);

                return view;
            }

            @Override
            public boolean hasContent() {
                return true;
            }

            @Override
            public boolean load(View view) {
                return loadData();
            }

        };
        // The initial height fills the screen below the top view so the loading indicator sits in
        // the visible area.
        manageCenterView.addView(loadFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getCenterViewHeight(false, MarketBaseActivity.isTextLinkVisible(viewFliper))));

        manageLayout.addContentView(manageRootView);
        //GifImageView 添加到管理页面
        mGifViews[0] = (GifImageView) new GifImageView(getActivity());
        addPagerTouchInterceptor(mGifViews[0]);
        // The banner view is added after the root content so it sits above the scroll view in the
        // banner layout.
        manageLayout.addBannerView(mGifViews[0], 8192);

        // Must come after the frame is attached and manageLayout holds the root view, because the
        // callbacks above reach into both.
        loadFrame.show();

        return manageLayout;
    }

    /**
     * Returns -1 (MATCH_PARENT) for content. Otherwise it returns the pixel height left for the
     * loading frame: the screen height minus the action bar, minus the status bar when it is
     * transparent, minus 55dp when the text link is shown, minus the top view's fixed height.
     * Example: 1920 − 144 − 72 − 165 (55dp at density 3) − 300 = 1239 px. manageTopView must
     * already have layout params with a concrete height.
     */
    public int getCenterViewHeight(boolean isContent, boolean isTextLink) {
        int height;
        if (isContent) {
            height = -1;
        } else {
            height = GlobalData.screenHeight - mActivity.getDimensionPixel(R.dimen.action_bar_height);
            if (mActivity.isTransparentStatusBarAble()) {
                height -= mActivity.getStatusBarHeight();
            }
            if (isTextLink) {
                height -= mActivity.dip2px(55);
            }
            height -= manageTopView.getLayoutParams().height;
        }
        return height;
    }

    /**
     * Runs the banner request on its own, then one batched request for recommended apps and
     * manage-page ads. On success it copies the results into mAppList and GlobalData, then appends
     * ad placeholder banners. It returns true only when both the batch code and the ads protocol's
     * own result code are 200 or 204; on failure the stored manage ads are cleared. The two codes
     * are checked separately because the batch can succeed while its ads part does not.
     */
    public boolean loadData() {
        try {
            GetBannerProtocol p = new GetBannerProtocol(mActivity);
            p.setPath(PathAnalysis.getPath());
            // Any failure of the banner request is swallowed, leaving bannerList as it was, so
            // banners never decide success or failure.
            p.setInput(5).setOutput(bannerList).request();
        } catch (Throwable e) {
        }
        List<AppInfo> recommendList = new ArrayList<AppInfo>();
        List<AdsImageInfo> adsImageInfos = new ArrayList<AdsImageInfo>();
        // Filled by the ads protocol with the display style, then stored with the ad list.
        AtomicInteger adsType = new AtomicInteger(0);
        BatchProtocol batch = new BatchProtocol(getActivity());
        batch.setPath(PathAnalysis.getPath());
        //获取管理页面推荐APP
        ManageGroupRecommendProtocol mgrp = new ManageGroupRecommendProtocol(getActivity());
        mgrp.setInput().setOutput(recommendList);
        //获取管理页面的广告
        ManageAdsProtocol manageAdsProtocol = new ManageAdsProtocol(getActivity());
        manageAdsProtocol.setInput().setOutput(adsImageInfos, adsType);

        // Both protocols go into one batch request and both parse their part of the reply, filling
        // recommendList, adsImageInfos and adsType.
        int code = batch.setInput(mgrp, manageAdsProtocol).setOutput(mgrp, manageAdsProtocol).request();
        LogUtils.e("---------未登录请求管理页轮播图------------- size=" + adsImageInfos.size());

        if ((code == 200 || code == 204) && (manageAdsProtocol.getResultCode() == 200 || manageAdsProtocol.getResultCode() == 204)) {
            mAppList.clear();
            mAppList.addAll(recommendList);
            if (adsImageInfos.size() >= 0) {
                GlobalData.getInstance().setManageAdsData(adsImageInfos, adsType.get());
            } else {
                GlobalData.getInstance().setManageAdsData(null, 0);
            }
            // Other parts of the app can read this flag to know the manage ads came from a
            // successful request.
            GlobalData.getInstance().manageAdsReqSucceed = true;
            // Ad placeholders are added only after the ad SDK has initialized, each gated by its
            // own DataPrefBranch switch value.
            if (bannerList != null && MarketApplication.sCSJInited) {
                if (bannerList.size() == 1) {
                    // A single server banner is pinned to position 0 so it shows first, ahead of
                    // the placeholders.
                    bannerList.get(0).setPosition(0);
                }
                if (MarketApplication.sCSJInited && DataPrefBranch.getInstance(getActivity()).isCSJAD_ON(16384)) {
                    BannerInfo bannering = new BannerInfo();
                    // Types 1002, 1003 and 1004 are the values ManageAdapter.getBannerType maps to
                    // its three ad view types, and the positions 1, 3 and 5 set where each
                    // placeholder row sits.
                    bannering.setType(1002);
                    bannering.setPosition(1);
                    bannerList.add(bannering);

                }
                if (MarketApplication.sCSJInited && DataPrefBranch.getInstance(getActivity()).isCSJAD_ON(16777216)) {
                    BannerInfo bannering = new BannerInfo();
                    bannering.setType(1003);
                    bannering.setPosition(3);
                    bannerList.add(bannering);
                }
                if (MarketApplication.sCSJInited && DataPrefBranch.getInstance(getActivity()).isCSJAD_ON(128)) {
                    BannerInfo bannering = new BannerInfo();
                    bannering.setType(1004);
                    bannering.setPosition(5);
                    bannerList.add(bannering);
                }
            }
            return true;
        } else {
            GlobalData.getInstance().clearManageAdsData();
            return false;
        }
    }


    /**
     * Stacks, top to bottom, an 8dp divider, the text-link flipper, the gallery ads when
     * GlobalData has any, a second divider when either of those two is shown, and the app list
     * that fills the rest. It reads only data loadData already stored, so it must run after a
     * successful load.
     */
    public View makeLoadView() {

        LinearLayout topView = new LinearLayout(mActivity);
        topView.setOrientation(LinearLayout.VERTICAL);

        List<AdsImageInfo> ads = GlobalData.getInstance().getManageAdsList();
        //分割线
        LinearLayout.LayoutParams dps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
        View dv = new View(mActivity);
        dv.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
        topView.addView(dv, dps);

        // Also assigns viewFliper, which the height calculation and the divider check below read.
        viewFliper = MarketBaseActivity.addTextLink(getActivity(), topView, 8192);
        {
            LinearLayout.LayoutParams adsUi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View adsView = null;
            if (ads != null && ads.size() > 0) {
                GalleryAdsenseHolder gah = new GalleryAdsenseHolder(mActivity, this);
                gah.setDisplayStyle(GlobalData.getInstance().getManageAdsStyle());
                // The ads view is attached to manageCenterView's context, and 0x09 is passed to
                // the holder as given.
                adsView = gah.getView(null, ads, manageCenterView, 0x09);
                gah.hiddenBottomView(false);
                topView.addView(adsView, adsUi);
            }
            if (MarketBaseActivity.isTextLinkVisible(viewFliper) || adsView != null) {
                View divider = new View(getActivity());
                divider.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.divider));
                topView.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dip2px(8)));
            }
        }

        topView.addView(createBottomView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return topView;
    }

    /**
     * Builds a standalone list of bannerList entries on first call and only swaps data on later
     * calls. An empty or null bannerList returns before anything is created.
     */
    public void createBannerView(LinearLayout layout) {
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        LogUtils.e(bannerList.size() + "=============== createBannerView  managegroup");
        if (bannerAdapter == null) {
            bannerView = new MarketListView(mActivity) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Let the list grow to its full height when the parent only gives an upper bound
                    int expandSpec = MeasureSpec.makeMeasureSpec((1 << 24) - 1, MeasureSpec.AT_MOST);
                    // (1 << 24) − 1 equals View.MEASURED_SIZE_MASK, the largest size a measure
                    // spec can carry.
                    int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? expandSpec : heightMeasureSpec;
                    super.onMeasure(widthMeasureSpec, height);
                }

            };
            // The overrides return null or 0 and do nothing, so this adapter shows no center text,
            // never pages and applies no banner offset.
            bannerAdapter = new AppInfoListAdapter(mActivity, null, bannerList, bannerView) {

                @Override
                protected CharSequence getCenterInfoText(int pos, AppInfo appInfo) {
                    return null;
                }

                @Override
                protected JSONProtocol getNextPageData(List<AppInfo> appList, List<BannerInfo> bannerList,
                                                       int nextPage, int totalNum) {
                    return null;
                }

                @Override
                protected int requestBannerOffset() {
                    return 0;
                }

                @Override
                protected void onItemDataFilterOut() {
                }
            };
            layout.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bannerView.setAdapter(bannerAdapter);
            // Observing app state keeps row download and install states current; this adapter is
            // created once and has no matching stop call here.
            bannerAdapter.startObserveAppState();
        } else {
            bannerAdapter.setData(null, bannerList);
        }
        // Runs after the adapter is attached so rows exist; the list is measured at unbounded
        // height and then pinned to that exact height, since a wrap-content list inside a scroll
        // container would otherwise report only one row.
        post(new Runnable() {
            // With zero width (not laid out yet) it falls back to an AT_MOST bound, so rows
            // measure at their natural width.
            @Override
            public void run() {
                // The rows are measured at the list's real width, so wrapped text counts.
                int bannerViewWidthMeasureSpec = bannerView.getWidth() > 0
                        ? View.MeasureSpec.makeMeasureSpec(bannerView.getWidth(), View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec((1 << 24) - 1, View.MeasureSpec.AT_MOST);
                // Measured with an AT_MOST height of MEASURED_SIZE_MASK, so the overridden
                // onMeasure expands the list to all its rows.
                int bannerViewHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 24) - 1, View.MeasureSpec.AT_MOST);
                bannerView.measure(bannerViewWidthMeasureSpec,
                        bannerViewHeightMeasureSpec);
                LogUtils.e("bannerList.getMeasuredHeight() ===:" + bannerView.getMeasuredHeight());
                bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerView.getMeasuredHeight()));
                // The adapter is set again so the list lays out its rows under the pinned height.
                bannerView.setAdapter(bannerAdapter);
            }
        });
    }


    /**
     * The top view moves out of the scroll layout into this list as its first header, so the
     * shortcuts scroll with the rows. Feed and video ad views are added as a second header and a
     * footer when the ad helper returns them. The adapter is bound to mAppList and bannerList, the
     * lists loadData fills.
     */
    public View createBottomView() {
        MarketListView list = new MarketListView(getActivity());
        ((ViewGroup) manageTopView.getParent()).removeView(manageTopView);
        // ListView lays out children with AbsListView.LayoutParams, so the top view's width and
        // height are copied into that type.
        AbsListView.LayoutParams topViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        topViewParams.height = manageTopView.getLayoutParams().height;
        topViewParams.width = manageTopView.getLayoutParams().width;
        manageTopView.setLayoutParams(topViewParams);
        list.addHeaderView(manageTopView);
        list.setDivider(mActivity.getThemeDrawable(R.drawable.divider));
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setFadingEdgeLength(0);
        //内容
        mAdapter = new ManageAdapter(mActivity, mAppList, bannerList, list);
        // Paging is off because getNextPageData returns null, while the end-of-list state stays
        // enabled.
        mAdapter.setToEndEnabled(true);
        mAdapter.setMoreEnabled(false);
        mAdapter.setOnScrollFlingAndIdleListener(manageLayout);
        // ManageAdapter has stopObserveAppState called on it in onActivityDestroy.
        mAdapter.startObserveAppState();
        list.setBottomOverlay(getNaviBar());
        list.setAdapter(mAdapter);


        // The second header goes after the top view, so the shortcuts stay first. A null result
        // means no ad view, and nothing is added.
        View feedAdView = CSJAdUtils.createAdFeedViewByListView(getActivity(), list, "YOUR_CSJ_MANAGE_FEED_AD_ID", 16777216, false);
        if (feedAdView != null) {
            list.addHeaderView(feedAdView);
        }
        View videoAdView = CSJAdUtils.createAdFeedVideoByListView(getActivity(), list, "YOUR_CSJ_MANAGE_VIDEO_AD_ID", 128, true);
        if (videoAdView != null) {
            list.addFooterView(videoAdView);
        }

        return list;

    }

    /**
     * Renders recommended apps with size and download-count text, and maps the three ad
     * placeholder banner types to their own view types. Each of those gets an ad holder instead of
     * the base banner holder.
     */
    class ManageAdapter extends AppInfoListAdapter {

        public ManageAdapter(MarketBaseActivity activity, List<? extends AppInfo> infoList, List<BannerInfo> bannerList, ListView listView) {
            super(activity, infoList, bannerList, listView, ManageGroup.this, -1);
        }

        /**
         * Three extra view types, matching the +3 in getItemViewTypeCount; the values must not
         * collide with the base adapter's types.
         */
        private final int VIEW_TYPE_AD1 = 43;
        private final int VIEW_TYPE_AD2 = 44;
        private final int VIEW_TYPE_AD3 = 45;

        protected CharSequence getCenterInfoText(int pos, AppInfo appInfo) {
            return AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(), appInfo.getAid(), appInfo.getPackageName(), appInfo.getAppVersionCode());
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> appList, List<BannerInfo> bannerList, int nextPage, int totalNum) {
            return null;
        }

        /**
         * Without these three extra slots the list would reject the ad view types and recycling
         * would mix holders.
         */
        protected int getItemViewTypeCount() {
            return super.getItemViewTypeCount() + 3;
        }

        @Override
        protected int getBannerType(BannerInfo info) {
            // The values 1002, 1003 and 1004 are the ones loadData assigns to its placeholders;
            // any other banner falls through to the base mapping.
            if (info != null && info.getType() == 1002) {
                return VIEW_TYPE_AD1;
            } else if (info != null && info.getType() == 1003) {
                return VIEW_TYPE_AD2;
            } else if (info != null && info.getType() == 1004) {
                return VIEW_TYPE_AD3;
            }
            return super.getBannerType(info);
        }

        @Override
        protected ImageItem getHolder(int pos, ImageItem view) {

            if (getContentItemViewType(pos) == VIEW_TYPE_AD1) {
                CSJFeedHolder holder = null;
                // A recycled view of the same type is reused as-is, so the ad is loaded only once
                // per new holder.
                if (view instanceof CSJFeedHolder) {
                    holder = (CSJFeedHolder) view;
                } else {
                    Object item = getItem(pos);
                    final BannerInfo bannerInfo = item instanceof BannerInfo ? (BannerInfo) item : null;
                    // Width is the screen width and height one third of it; for example a 1080 px
                    // screen gives 1080 × 0.33333334 = 360 px.
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(getActivity().getScreenWidth(), (int) (getActivity().getScreenWidth() * 0.33333334f), Gravity.CENTER);

                    FrameLayout frameLayout = new FrameLayout(getActivity());
                    // The runnable removes this placeholder from mBannerList and refreshes the
                    // list, so the row disappears when the holder runs it; a null BannerInfo
                    // leaves the list unchanged.
                    holder = new CSJFeedHolder(getActivity(), frameLayout, this, new Runnable() {
                        @Override
                        public void run() {
                            if (bannerInfo != null) {
                                mBannerList.remove(bannerInfo);
                                notifyDataSetChanged();
                            }
                        }
                    }, 600, 200);

                    holder.loadBannerAd("YOUR_CSJ_MANAGE_FEED_AD_ID", frameLayoutParams);
                }
                return holder;
            } else if (getContentItemViewType(pos) == VIEW_TYPE_AD2) {
                CSJFeedHolder holder = null;
                if (view instanceof CSJFeedHolder) {
                    holder = (CSJFeedHolder) view;
                } else {
                    Object item = getItem(pos);
                    final BannerInfo bannerInfo = item instanceof BannerInfo ? (BannerInfo) item : null;
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(getActivity().getScreenWidth(), (int) (getActivity().getScreenWidth() * 0.33333334f), Gravity.CENTER);

                    FrameLayout frameLayout = new FrameLayout(getActivity());
                    holder = new CSJFeedHolder(getActivity(), frameLayout, this, new Runnable() {
                        @Override
                        public void run() {
                            if (bannerInfo != null) {
                                mBannerList.remove(bannerInfo);
                                notifyDataSetChanged();
                            }
                        }
                    }, 600, 200);

                    holder.loadBannerAd("YOUR_CSJ_MANAGE_FEED_AD_ID", frameLayoutParams);
                }
                return holder;
            } else if (getContentItemViewType(pos) == VIEW_TYPE_AD3) {
                CSJFeedHolder holder = null;
                if (view instanceof CSJFeedHolder) {
                    holder = (CSJFeedHolder) view;
                } else {
                    Object item = getItem(pos);
                    final BannerInfo info = item instanceof BannerInfo ? (BannerInfo) item : null;
                    // Full width with height 0.8 of the screen width, e.g. 1080 × 0.8 = 864 px;
                    // unlike the other two it passes null instead of this adapter and loads the
                    // video ad id.
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ((getActivity().getScreenWidth()) * 0.80f), Gravity.CENTER);

                    FrameLayout frameLayout = new FrameLayout(getActivity());
                    holder = new CSJFeedHolder(getActivity(), frameLayout, null, new Runnable() {
                        @Override
                        public void run() {
                            if (info != null) {
                                mBannerList.remove(info);
                                notifyDataSetChanged();
                            }
                        }
                    }, 450, 340);

                    holder.loadBannerAd("YOUR_CSJ_MANAGE_VIDEO_AD_ID", frameLayoutParams);
                }
                return holder;
            } else
                return super.getHolder(pos, view);
        }

        @Override
        protected CharSequence getCenterRightInfoText(int pos, AppInfo appInfo) {
            // The download count is followed by the themed downloadnums string with no separator.
            return appInfo.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
        }
    }


    /**
     * Calls a method by name on the h5web plugin's instance through reflection. It returns null
     * when the plugin class or method is missing or any reflection step throws, and logs the
     * cause. The result is cast without a check, so a caller expecting a different type gets a
     * ClassCastException at its own assignment.
     */
    public <T> T invoke(String name, Class<?>[] paramClasses, Object[] params) {

        try {
            Class<?> loader = PluginManager.getInstance(getActivity()).getPluginLoaderClass("com.priravan.plugin.h5web");
            Method m = getMethod(loader, name, paramClasses);
            if (m != null) {
                // Allows calling non-public methods found through getDeclaredMethod.
                m.setAccessible(true);
                return (T) m.invoke(PluginManager.getInstance(getActivity()).getPluginInstance("com.priravan.plugin.h5web"), params);
            } else {
                LogPluginUtils.e(new Exception("invoke plugin method: " + name + " is not found!"));
            }
        } catch (Exception e) {
            LogPluginUtils.e(e);
        }

        return null;
    }

    /**
     * Tries c's own declared methods, including private ones, then public methods including
     * inherited ones. It then walks up the superclass chain for inherited non-public ones, and
     * returns null once a class has no superclass, as with Object or an interface.
     */
    protected Method getMethod(Class<?> c, String name, Class<?>[] paramClasses) {
        if (c == null) {
            return null;
        }

        Method m = null;

        try {
            m = c.getDeclaredMethod(name, paramClasses);
        } catch (Exception e) {
            try {
                m = c.getMethod(name, paramClasses);
            } catch (Exception e1) {
                if (c.getSuperclass() == null) {
                    return null;
                }

                m = this.getMethod(c.getSuperclass(), name, paramClasses);
            }
        }

        return m;
    }


    /**
     * Shows the dot only when the plugin reports both authority checks as true and either the
     * stored red-dot flag is set or the stored show interval has passed since the saved timestamp.
     * Both times are compared against currentTimeMillis, so they are milliseconds; with an
     * interval of 86,400,000 the dot returns a day after the timestamp. A null plugin result fails
     * on unboxing and lands in the catch, which hides the dot.
     */
    private void refreshSettingRedDot() {
        if (iv_setting_dot == null) return;
        DataPrefBranch instance = DataPrefBranch.getInstance(getActivity());
        try {
            Boolean result = invoke("isHasAuthoritySetting", new Class[]{Context.class}, new Object[]{getActivity().getApplicationContext()});

            // The second plugin call runs only when the first returned true, because of
            // short-circuit evaluation.
            if (result && (Boolean) invoke("isHasAuthorityCanOpen", new Class[]{Context.class}, new Object[]{getActivity().getApplicationContext()})
                    && (instance.getPermissionRedDot() || System.currentTimeMillis() - instance.getPermissionRedDotTms() >= instance.getPermissionRedDotShowTime())) {
                iv_setting_dot.setVisibility(View.VISIBLE);
            } else {
                iv_setting_dot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            iv_setting_dot.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityDestroy() {
        appMgr.unregisterAppUpdateObserver(this);
        appMgr.unregisterPackageObserver(this);
        GlobalData.getInstance().clearManageAdsData();
        if (isLoad)
            MarketPluginManager.getInstance(getActivity()).unregisterLoadObserver(this);

        if (mAdapter != null) {
            mAdapter.stopObserveAppState();
        }
        if (mCSJholder != null) {
            mCSJholder.onDestroy();
        }
    }

    @Override
    public void onInformingUpdateCountChanged(int informingUpdateCount) {
        LogUtils.i(">>>> ManageGroup onAppUpdateChecked " + " informingCount:" + informingUpdateCount + " MarketApplication.getApplication().isOffline():"
                + MarketApplication.getApplication().isOffline());
        onNonInstalledUpdateCountChanged(appMgr.getNonInstalledUpdatesCount());
    }

    @Override
    public void onAppUpdateChecked(int allUpdateCount, int informingUpdateCount, String packageName, boolean isDataChanged) {
        LogUtils.i(">>>> ManageGroup onAppUpdateChecked" + " updatableCount:" + allUpdateCount + " informingCount:" + informingUpdateCount);
        onNonInstalledUpdateCountChanged(appMgr.getNonInstalledUpdatesCount());
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean isUpdate) {
        onNonInstalledUpdateCountChanged(appMgr.getNonInstalledUpdatesCount());
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isReplace) {

        onNonInstalledUpdateCountChanged(appMgr.getNonInstalledUpdatesCount());
    }

    /**
     * Posted so the badge changes in a queued runnable rather than directly inside the calling
     * callback. Counts of zero or below make the badge INVISIBLE, which keeps its space in the
     * row.
     */
    public void onNonInstalledUpdateCountChanged(final int nonInstalledUpdateCount) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Before createLoadedView has run, the badge is taken from a freshly inflated,
                // unattached layout so the updates have a target; createLoadedView later replaces
                // it with the attached view and re-applies the count.
                if (tv_update_count == null) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View rootView = inflater.inflate(R.layout.manage_layout, null);
                    tv_update_count = (TextView) rootView.findViewById(R.id.tv_update_count);
                }
                if (nonInstalledUpdateCount > 0) {

                    tv_update_count.setText(String.valueOf(nonInstalledUpdateCount));
                    tv_update_count.setVisibility(View.VISIBLE);
                } else {
                    tv_update_count.setVisibility(View.INVISIBLE);
                }
                tv_update_count.postInvalidate();
            }
        });
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        refreshSettingRedDot();
    }

    @Override
    public void onLoaded(String packageName) {
        if ("com.priravan.plugin.h5web".equals(packageName)) {
            refreshSettingRedDot();
        }
    }

    @Override
    public boolean hasContent(int pageIndex) {
        return true;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public boolean loadPage(int pageIndex, View pageContentView) {
        return true;
    }


    @Override
    public boolean isSynLoadPage(int pageIndex) {
        return true;
    }

    @Override
    public int getPopDisplay(int pageIndex) {
        // Same value passed to addTextLink and addBannerView in this class.
        return 8192;
    }

    @Override
    public void onTitleClick(int tag) {
        if (tag == 1) {
            if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
                Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
                mActivity.startActivityForResult(intent, 15);
            } else {
                PathAnalysis.append(7340039L);
                Intent intent = new Intent(mActivity, GoldMallForDuibaActivity.class);
                intent.putExtra("EXTRA_DUIBA_TYPE", 1);
                mActivity.startActivity(intent);
            }
        } else if (tag == 2) {
            PathAnalysis.append(7340040L);
            mActivity.startActivity(new Intent(mActivity, TaskCenterActivity.class));
        }

    }

    @Override
    public long getOpNode(int pageIndex) {
        return 0;
    }

    @Override
    public long getUiNode(int pageIndex) {
        return 0;
    }

    @Override
    public long getRootUiNode() {
        return 7340032L;
    }


    /**
     * Handles taps on redeem items whose tag is a non-negative integer index into mRedeemInfoList.
     * A non-numeric tag throws NumberFormatException, and out-of-range indexes or entries without
     * a use way are ignored. A logged-out user has the use way saved in GlobalData before login
     * opens with request code 24, while a logged-in user goes straight to the gold mall with type
     * 4 and the use way as an extra.
     */
    private View.OnClickListener mGoldViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DataPref.getInstance(mActivity).goldMallForDuiBa() && (mRedeemInfoList != null)) {
                int position = Integer.parseInt(v.getTag().toString());
                if (position < mRedeemInfoList.size() && (mRedeemInfoList.get(position) != null) && !StringUtils.isEmpty(mRedeemInfoList.get(position).getUseWay())) {
                    PathAnalysis.append(7340042L);
                    if (DataPref.getInstance(mActivity).userNameIsEmpty()) {
                        GlobalData.getInstance().setLotteryUrl(mRedeemInfoList.get(position).getUseWay());
                        Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
                        mActivity.startActivityForResult(intent, 24);
                    } else {
                        Intent intent = new Intent(mActivity, GoldMallForDuibaActivity.class);
                        intent.putExtra("EXTRA_DUIBA_LOTTERY", mRedeemInfoList.get(position).getUseWay());
                        intent.putExtra("EXTRA_DUIBA_TYPE", 4);
                        mActivity.startActivity(intent);
                    }
                }
            }
        }
    };
}
