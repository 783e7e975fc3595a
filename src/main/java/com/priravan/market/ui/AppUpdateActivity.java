/*
 * Shows the update list: pending updates from AppManager, split into those whose package is a key
 * of ignoredVersions and the rest, plus installed updates, as titled sections in one list above a
 * bottom bar that sums download sizes and offers update-all. A StatefulFrameLayout drives loading:
 * its load step calls loadUpdateData to fill the three list fields, its content step calls
 * setupListView to build the adapter and wrap the page in a banner layout, and otherwise it shows
 * an empty or offline view. AppManager callbacks registered in onCreate call refreshList, which
 * rebuilds the sections into the existing adapter. Intent extras can start a one-key update,
 * download one named package, or send the back action to the main screen's tab.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.UpdateGroupInfo;
import com.priravan.market.ui.adapter.AppUpdateAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AdViewFactory;
import com.priravan.market.persist.db.TableLaunchRecord;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.MainGroup;
import com.priravan.market.control.DownloadManager;
import unnamed.EventLogger;
import unnamed.ActionBar;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import unnamed.FormatUtils;
import com.priravan.market.control.PushShortcutIconManager;
import unnamed.Logger;
import unnamed.MarketDialog;
import unnamed.NoContentImageManager;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;
import unnamed.TitleActionBar;
import unnamed.ViewUtils;

/**
 * 市场应用升级页
 */

public class AppUpdateActivity extends ActionBarActivity
        implements AppManager.AppUpdateListener, AppManager.StateListener, AppManager.PackageChangeListener,
        DownloadManager.DownloadObserver, TitleActionBar.OnNavigationListener {

    /**
     * Root built by initViews4 that holds the bottom bar and the list; setupListView later places
     * it inside bottomBar, so it must exist from onCreate on.
     */
    private RelativeLayout pageLayout;
    /**
     * Assigned only in createContentView3; the show helpers null-check it because AppManager
     * callbacks are registered in onCreate, before it exists.
     */
    private StatefulFrameLayout statusPage;

    /**
     * Null until setupListView first runs; startOneKeyUpdate, refreshList and onResume treat null
     * as meaning no content has been built yet.
     */
    private AppUpdateAdapter updateAdapter;
    private MarketListView updateListView;
    /**
     * Inflated bottom bar; updateSummary looks summaryView up in it again if the field is null.
     */
    private View bottomBarView;
    private TextView summaryView;
    private ViewGroup summaryContainer;
    private TextView emptyActionView;
    private ImageView emptyIcon;
    /**
     * Banner wrapper that setupListView returns as the page content; onDestroy unregisters its
     * banner observer only if it was built.
     */
    private AbsoluteBannerLayout bottomBar;

    private TitleActionBar titleBar;
    /**
     * Rewritten from the IS_FROM_SHORTBAR extra on every handleIntent; when true, leaving the page
     * goes through jumpToMainTab.
     */
    private boolean fromShortcutBar = false;

    /**
     * 待更新的应用
     */
    private List<AppUpdateInfo> updateList;
    /**
     * 新安装应用
     */
    private List<AppUpdateInfo> recentList;
    /**
     * 当月被忽略的更新
     */
    private List<AppUpdateInfo> ignoredList;
    /**
     * Package name to Integer time, read by loadUpdateData and null before that; refreshList moves
     * nothing to the ignored list while it is null.
     */
    HashMap<String, Integer> ignoredVersions;
    private AppManager appManager;

    /**
     * The stats id reported here is the one finished in onDestroy, and the three AppManager
     * listeners added here are removed there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.report(7602176L);
        appManager = AppManager.getInstance(this);
        appManager.addPackageChangeListener((AppManager.PackageChangeListener) this);
        appManager.addAppUpdateListener((AppManager.AppUpdateListener) this);
        appManager.addStateListener(this);
        super.onCreate(savedInstanceState);
        // Builds pageLayout and the bottom bar up front. setupListView later wraps pageLayout in
        // the floating banner, so it must already exist.
        initViews4();
    }

    @Override
    public ActionBar createActionBar() {
        // Kept in a field because updateTitleCount later rewrites its title with the item count.
        titleBar = new TitleActionBar(this);
        titleBar.setOnNavigationListener(this);
        titleBar.setTitle(getThemeString(R.string.tab_app_update));
        titleBar.setItemVisibility(-1, View.VISIBLE);
        titleBar.setItemVisibility(-4, View.VISIBLE);
        return titleBar;
    }

    /**
     * The bottom bar gets its id before the list is added, because the list's ABOVE rule refers to
     * that id to keep the list over the bar.
     */
    private void initViews4() {
        pageLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBarView = createBottomBarView();
        bottomBarView.setId(R.id.ad_gif_layout_id);
        pageLayout.addView(bottomBarView, bottomBarParams);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        updateListView = new MarketListView(this);
        params.addRule(RelativeLayout.ABOVE, bottomBarView.getId());
        pageLayout.addView(updateListView, params);

        /**
         * 列表顶部展示广告区域
         */
        View footerAd = AdViewFactory.createFooterAd(this, updateListView, "945330677", 256, false);
        // The ad factory may return null, in which case no header or footer is added.
        if (footerAd != null) {
            updateListView.addHeaderView(footerAd);
        }

        View staticAd = AdViewFactory.createFooterAd(this, updateListView, "945330677", 512, true);
        if (staticAd != null) {
            updateListView.addFooterView(staticAd);
        }
    }

    /**
     * Returns the field itself, not a copy; null before loadUpdateData has run.
     */
    public HashMap<String, Integer> getIgnoredVersions() {
        return ignoredVersions;
    }

    /**
     * Order matters: buildSections runs while updateAdapter is still null or the previous adapter,
     * so setInnerData is repeated on the new one; handleIntent runs only after the adapter exists,
     * so a one-key update or named-package download can act.
     */
    private View setupListView() {
        DownloadManager.getInstance(this).registerDownloadObserver(this);
        if (updateAdapter != null) {
            // Stops the previous adapter observing app state, so a rebuild does not leave two
            // adapters listening.
            updateAdapter.stopObserveAppState();
        }
        MarketBaseActivity.createListHeader(this, updateListView, 2);
        updateAdapter = new AppUpdateAdapter(this, buildSections(ignoredList, updateList, recentList), updateListView);
        updateAdapter.setInnerData(ignoredList, updateList, recentList);
        updateAdapter.setListView(updateListView);
        updateListView.setDivider(null);
        updateListView.setBottomOverlayHeight(getDimenPixelSize(R.dimen.ad_bannar_shadow_height));
        updateListView.setAdapter(updateAdapter);
        updateAdapter.startObserveAppState();
        initViews();
        handleIntent(getIntent());

        // The returned content is the banner wrapping pageLayout, not pageLayout itself. The
        // adapter reports scrolling to the banner.
        bottomBar = new AbsoluteBannerLayout(this);
        bottomBar.addContentView(pageLayout);
        updateAdapter.setOnScrollFlingAndIdleListener(bottomBar);
        // The GIF view is registered as an ignored view, then docked into the banner layout at the
        // ad GIF height.
        GifImageView gif = new GifImageView(this);
        addIgnoredView(gif);
        bottomBar.addBannerView(gif, getDimenPixelSize(R.dimen.ad_gif_height), 2);
        MainGroup.showPopBanner(this, 2, -1);
        MainGroup.checkSpaceInsufficient(this, 2, -1);
        return bottomBar;
    }

    @Override
    protected boolean exitToParent() {
        // When opened from the shortcut bar, this switches to the main tab first, then still runs
        // the default exit.
        jumpToMainTab();
        return super.exitToParent();
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    /**
     * Does nothing unless fromShortcutBar. If MainActivity is alive, it closes its menu, then 200
     * ms later shows tab 4, page 0 and finishes the other activities. Otherwise it starts
     * MainActivity with the same indices, with CLEAR_TOP and NEW_TASK.
     */
    private void jumpToMainTab() {
        if (fromShortcutBar) {
            final MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.onToggleMenu(false);
                postDelayed2(new Runnable() {
                    public void run() {
                        mainActivity.showPage(4, 0, false);
                        MarketBaseActivity.finishOthers(mainActivity);
                    }
                }, 200L);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("TAB_INDEX", 4);
                intent.putExtra("PAGE_INDEX", 0);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the running page, so the package lookup works on the lists as already loaded.
        handleIntent(intent);
    }

    /**
     * 处理传入的Intent
     */
    private void handleIntent(Intent intent) {
        // One-key update runs before the package lookup. It is a no-op while updateAdapter is still
        // null.
        if (intent.getBooleanExtra("IS_ONEKEY_UPDATE", false)) {
            startOneKeyUpdate(true);
        }

        String pkgName = intent.getStringExtra("UPDATE_PKG");
        fromShortcutBar = intent.getBooleanExtra("IS_FROM_SHORTBAR", false);
        final String pushId = intent.getStringExtra("APP_UPDATE_PUSH_ID");
        // The do-while(false) lets an empty package name break straight to the end.
        do {
            if (StringUtils.isEmpty(pkgName)) {
                break;
            }

            // Ignored updates are searched first; a match there downloads and returns, so the
            // pending list is not searched. The position counts every entry, nulls included: a
            // match at index 2 gets srcPosition 2.
            if (null != ignoredList) {
                int pos = 0;
                for (AppUpdateInfo info : ignoredList) {
                    if (info != null && pkgName.equals(info.getPackageName())) {
                        info.setSrcPosition(pos);
                        DownloadManager.getInstance(AppUpdateActivity.this).checkAndDownload(AppUpdateActivity.this, info);
                        return;
                    }
                    pos++;
                }
            }

            if (null != updateList) {
                int pos = 0;
                for (AppUpdateInfo appInfo : updateList) {
                    if (appInfo != null && pkgName.equals(appInfo.getPackageName())) {
                        appInfo.setSrcPosition(pos);
                        // With a push id, the extra is removed before downloading, so a later
                        // handleIntent on the same intent (setupListView passes getIntent()) does
                        // not attach the push info again.
                        if (!StringUtils.isEmpty(pushId)) {
                            intent.removeExtra("APP_UPDATE_PUSH_ID");
                            appInfo.setPushInfo(pushId);
                            DownloadManager.getInstance(AppUpdateActivity.this)
                                    .checkAndDownload(AppUpdateActivity.this, appInfo, null,
                                            "196621");
                        } else {
                            DownloadManager.getInstance(AppUpdateActivity.this)
                                    .checkAndDownload(AppUpdateActivity.this, appInfo, true);
                        }
                        break;
                    }

                    pos++;
                }
            }
        } while (false);
    }

    /**
     * 应用更新底部提示面板
     */
    private View createBottomBarView() {
        // Runs from initViews4 during onCreate, so summaryView and summaryContainer are set before
        // any updateSummary call.
        View view = inflateView(R.layout.appupdate_bottom_bar);
        summaryView = (TextView) view.findViewById(R.id.update_summary);
        summaryContainer = (ViewGroup) view.findViewById(R.id.bottom_container);
        summaryView.setBackgroundDrawable(getThemeDrawable(R.drawable.orange_corner_selector));
        summaryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a click that comes within 500 ms of the previous one.
                if (ViewUtils.isRepeatedClick(500)) {
                    return;
                }
                showAlertDialogById(6, R.string.update_alert_title, R.string.msg_dlg_update_all,
                        R.string.btn_dlg_update_all,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startOneKeyUpdate(true);
                            }
                        }, R.string.btn_dlg_cancel, null);
                // Runs on every accepted click, right after the dialog is shown and whether or not
                // it is confirmed, passing the adapter's common plus recommended update counts.
                PushShortcutIconManager.getInstance(getApplicationContext())
                        .checkLauncherIcon(
                                updateAdapter.mCommonUpdateInfos.size() + updateAdapter.mRecommendUpdateInfos.size(), null, -1L);
            }
        });
        return view;
    }

    /**
     * The stats id differs by the wifi-only setting; the root-setting tip is shown before the
     * adapter's updateAll receives hasTitle.
     */
    private void startOneKeyUpdate(boolean hasTitle) {
        if (updateAdapter != null) {
            if (!MarketApplication.getInstance().isWifiOnly()) {
                StatsReporter.report(7602180L);
            } else {
                StatsReporter.report(7602185L);
            }
            DownloadManager.getInstance(this).showRootSettingTip(this, false,
                    "SHOW_ROOT_ONE_BUTTON_UPDATE", false);
            updateAdapter.updateAll(hasTitle);
            EventLogger.getInstance(this).logEvent("UPDATE", 1);

        }
    }

    /**
     * The status page's load step. It refills all three list fields, then moves each pending
     * update whose package is a key of ignoredVersions into ignoredList, with rank 1 and the map's
     * time widened to long; the rest get rank 2. Result: with no items but pending changes, true
     * when wifi-only is off and false when it is on; any item makes it true.
     */
    private boolean loadUpdateData() {
        appManager.setSilent(false);
        ignoredList = new ArrayList<AppUpdateInfo>();
        updateList = appManager.getUpdates(true, true);
        recentList = appManager.getLocalUpdates(false, true);

        //初始化列表信息
        ignoredVersions = TableLaunchRecord.getInstance(this).getLaunchPkgToTimeMaps(2592000000L);
        if (updateList != null && ignoredVersions != null) {
            for (int i = 0; i < updateList.size(); i++) {
                AppUpdateInfo info = updateList.get(i);
                if (ignoredVersions.containsKey(info.getPackageName())) {
                    info.setUpdateTime((long) ignoredVersions.get(info.getPackageName()).intValue());
                    info.setRank(1);
                    ignoredList.add(info);
                    // Removing by index needs i-- so the element that shifts into slot i is
                    // checked: with [a, b] and a ignored, b moves to index 0 and is tested next.
                    updateList.remove(i);
                    i--;
                } else {
                    info.setRank(2);
                }
            }
        }
        // 后台清除过期记录
        TaskExecutor2.execute(new Runnable() {
            public void run() {
                TableLaunchRecord.getInstance(AppUpdateActivity.this).clearOldData();
            }
        });
        boolean hasUpdates = hasUpdates();
        return (appManager.hasPendingChanges() || hasUpdates) &&
                (hasUpdates || !MarketApplication.getInstance().isWifiOnly());
    }

    private boolean hasUpdates() {
        return hasAnyItems(ignoredList, updateList, recentList);
    }

    /**
     * True if at least one list is non-null and non-empty; three nulls or three empty lists give
     * false.
     */
    private boolean hasAnyItems(List<AppUpdateInfo> ignoredList, List<AppUpdateInfo> updateList,
                                List<AppUpdateInfo> recentList) {
        return (updateList != null && updateList.size() != 0) ||
                (recentList != null && recentList.size() != 0) ||
                ignoredList != null && ignoredList.size() != 0;
    }

    /**
     * A count of zero or less keeps the plain title; 5 gives the title followed by (5).
     */
    public void updateTitleCount(int count) {
        String title = getThemeString(R.string.tab_app_update);
        if (count > 0) {
            title += "(" + count + ")";
        }
        titleBar.setTitle(title);
    }

    /**
     * Wires the StatefulFrameLayout steps to this activity and starts loading at once. The empty
     * view's retry button calls load() again, which runs loadUpdateData again.
     */
    @Override
    public View createContentView3() {
        statusPage = new StatefulFrameLayout(this) {
            @Override
            public boolean loadContent(View contentView) {
                return loadUpdateData();
            }

            @Override
            public View createContentView() {
                return setupListView();
            }

            @Override
            public boolean shouldShowContent() {
                // Chooses between the list and the no-content view from the fields that
                // loadUpdateData has just filled.
                return hasUpdates();
            }

            @Override
            public View createNoContentView() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.load_empty, null);
                view.findViewById(R.id.hint_ad_space).setVisibility(View.GONE);
                emptyIcon = (ImageView) view.findViewById(R.id.hint_icon);
                emptyIcon.setImageResource(R.drawable.icon_empty_ad);
                TextView hintTxt = (TextView) view.findViewById(R.id.hint_text);
                hintTxt.setText(R.string.msg_no_update);
                emptyActionView = (TextView) view.findViewById(R.id.hint_button);
                emptyActionView.setBackgroundDrawable(getThemeDrawable(R.drawable.blue_corner_selector));
                emptyActionView.setText(R.string.msg_hint_retry);
                emptyActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        load();
                    }
                });
                if (isExtraEnabled()) {
                    view.findViewById(R.id.hint_ad_space).setVisibility(View.GONE);
                }
                return view;
            }

            @Override
            public ImageView onCancelled() {
                return emptyIcon;
            }

            @Override
            public int getPageID() {
                return 16384;
            }
        };
        statusPage.load();
        return statusPage;
    }

    /**
     * Rebuilds the three lists from AppManager into locals; the fields keep loadUpdateData's data,
     * and only the adapter and the summary see the new lists. Unlike loadUpdateData, it sets no
     * rank and uses the last ignoredVersions map.
     */
    private void refreshList() {
        ArrayList<AppUpdateInfo> ignoredList = new ArrayList<AppUpdateInfo>();
        final List<AppUpdateInfo> updateList = appManager.getAvailableUpdates(true);
        final List<AppUpdateInfo> recentList = appManager.getInstalledUpdates();

        if (updateList != null && ignoredVersions != null) {
            for (int i = 0; i < updateList.size(); i++) {
                AppUpdateInfo info = updateList.get(i);
                if (ignoredVersions.containsKey(info.getPackageName())) {
                    info.setUpdateTime((long) ignoredVersions.get(info.getPackageName()).intValue());
                    ignoredList.add(info);
                    updateList.remove(i);
                    i--;
                }
            }
        }
        // With an adapter: no items and wifi-only shows the offline image, no items otherwise
        // shows the empty view, and anything else goes through showContent, which runs
        // statusPage.load() again.
        if (updateAdapter != null) {
            updateAdapter.setData(buildSections(ignoredList, updateList, recentList));
            if (!hasAnyItems(ignoredList, updateList, recentList) && MarketApplication.getInstance().isWifiOnly()) {
                showOfflinePage(NoContentImageManager.getInstance(this)
                        .getNoContentImgDrawable(2,
                                false));// 无数据页面
            } else if (!hasAnyItems(ignoredList, updateList, recentList)) {
                showEmpty();// 无数据页面
            } else {
                showContent();
            }
        } else {
            if (updateListView == null) {
                showContent();
            }
        }
        // The summary is refreshed from the same locals, posted like the page switches above.
        post2(new Runnable() {

            public void run() {
                updateSummary(ignoredList, updateList, recentList);
            }
        });

    }

    /**
     * Sorts each non-empty list in place by its natural order, then adds a section only for
     * non-empty lists, in the fixed order ignored (tag 1), pending (tag 2), installed (tag 3),
     * each titled with its size. Example: 0 ignored, 3 pending and 1 installed give two sections,
     * tagged 2 and 3; all empty gives an empty list.
     */
    public List<UpdateGroupInfo> buildSections(List<AppUpdateInfo> ignoredList, List<AppUpdateInfo> updateList,
                                             List<AppUpdateInfo> recentList) {
        // sort them
        if (ignoredList != null && ignoredList.size() > 0) {
            Collections.sort(ignoredList);
        }
        if (updateList != null && updateList.size() > 0) {
            Collections.sort(updateList);
        }
        if (recentList != null && recentList.size() > 0) {
            Collections.sort(recentList);
        }

        List<UpdateGroupInfo> sections = new ArrayList<UpdateGroupInfo>();
        UpdateGroupInfo ignoreSection = new UpdateGroupInfo();
        if (ignoredList != null && ignoredList.size() > 0) {
            ignoreSection
                    .setGroupName(formatThemeString(R.string.list_update_ignored, new Object[]{ignoredList.size()}));
            ignoreSection.setItems(ignoredList);
            ignoreSection.setTag(1);
            sections.add(ignoreSection);
        }

        UpdateGroupInfo updateSection = new UpdateGroupInfo();
        if (updateList != null && updateList.size() > 0) {
            updateSection
                    .setGroupName(formatThemeString(R.string.list_update_pending, new Object[]{updateList.size()}));
            updateSection.setItems(updateList);
            updateSection.setTag(2);
            sections.add(updateSection);
        }

        UpdateGroupInfo recentSection = new UpdateGroupInfo();
        if (recentList != null && recentList.size() > 0) {
            recentSection.setGroupName(formatThemeString(R.string.list_update_installed, new Object[]{recentList.size()}));
            recentSection.setItems(recentList);
            recentSection.setTag(3);
            sections.add(recentSection);
        }

        // Also hands the sorted lists to the current adapter, so its own per-group lists match the
        // sections.
        if (updateAdapter != null) {
            updateAdapter.setInnerData(ignoredList, updateList, recentList);
        }

        return sections;
    }

    /**
     * This helper and the two below post their work and null-check statusPage, since callbacks can
     * arrive before createContentView3 assigns it.
     */
    private void showOfflinePage(final Drawable drawable) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (statusPage != null) {
                    statusPage.setNoContentImage(StatefulFrameLayout.ViewType.TypeOfflineView, drawable);
                }
            }
        });
    }

    private void showContent() {
        post2(new Runnable() {
            @Override
            public void run() {
                if (statusPage != null) {
                    // Showing content goes through a full statusPage.load(), not a direct view
                    // switch.
                    statusPage.load();
                }
            }
        });
    }

    private void showEmpty() {
        post2(new Runnable() {
            @Override
            public void run() {
                if (statusPage != null) {
                    statusPage.showNoContentView();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the existing adapter's rows on return; before the first content build there is
        // nothing to refresh.
        if (updateAdapter != null) {
            notifyAdapterChanged(updateAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate and setupListView; the null checks cover a
        // page destroyed before its content was built.
        super.onDestroy();
        appManager.removePackageChangeListener(this);
        appManager.removeAppUpdateListener(this);
        appManager.removeStateListener(this);
        if (updateAdapter != null) {
            updateAdapter.stopObserveAppState();
        }
        if (bottomBar != null) {
            bottomBar.unregisterBannerObserver();
        }
        DownloadManager.getInstance(this).unregisterDownloadObserver(this);
        StatsReporter.finish(7602176L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }

    /**
     * Any package change rebuilds the sections through refreshList and ignores the arguments.
     */
    @Override
    public void onPackageChanged(PackageInfo packageInfo, boolean add) {
        refreshList();
    }

    /**
     * Download progress, creation and deletion need nothing here; only state changes are handled.
     */
    @Override
    public void onDownloadProgressed(long downloadId, long progress, long total) {
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean installed) {
        refreshList();
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
    }

    @Override
    public void onDownloadDeleted(long[] downloadIds) {
    }

    /**
     * Uses the list fields, so it reflects the last loadUpdateData, not later refreshList results.
     */
    public void initViews() {
        updateSummary(ignoredList, updateList, recentList);
    }

    /**
     * 更新底端提示条
     *
     * @param ignoredList 忽略更新应用
     * @param updateList  待更新应用
     * @param recentList  新安装应用
     */
    public void updateSummary(List<AppUpdateInfo> ignoredList, List<AppUpdateInfo> updateList,
                              List<AppUpdateInfo> recentList) {
        // The title counts ignored plus pending items only, not installed ones: 2 ignored and 3
        // pending give (5).
        int ignoredListSize = ignoredList == null ? 0 : ignoredList.size();
        int updateListSize = updateList == null ? 0 : updateList.size();
        updateTitleCount(ignoredListSize + updateListSize);

        try {
            if (summaryView == null) {
                summaryView = (TextView) bottomBarView.findViewById(R.id.update_summary);
            }
            // The bar is hidden when nothing is pending or ignored, whatever the installed list
            // holds.
            if ((updateList == null || updateList.size() == 0) && (ignoredList == null ||
                    ignoredList.size() == 0)) {
                summaryContainer.setVisibility(View.GONE);
                return;
            } else {
                summaryContainer.setVisibility(View.VISIBLE);
            }

            // sum adds every item's size. downloaded adds the full size of items in state 5 and,
            // for delta items in another state, size minus delta size. Example: a 40 MB item in
            // state 5 and a 30 MB delta item with a 10 MB delta give sum 70, downloaded 60 and 10
            // remaining.
            long sum = 0;
            long downloaded = 0;
            boolean hasInstalled = false;
            if (updateList != null && updateList.size() > 0) {
                // hasInstalled starts true only for a non-empty pending list, and stays true only
                // if the ignored list is non-empty too and every non-null item in both lists has
                // state 5.
                hasInstalled = true;
                for (int i = 0; i < updateList.size(); i++) {
                    AppUpdateInfo info = updateList.get(i);
                    if (info != null) {
                        sum += info.getAppSize();
                        // 查询downloadManager下载列表
                        Integer state = DownloadManager.getInstance(this).getDownloadState(info.getAppId());
                        if (state != null && state == 5) {
                            downloaded += info.getAppSize();// 下载完成
                        } else {
                            if (info.isDeltaMode()) {
                                downloaded += info.getAppSize() - info.getDeltaSize();
                            }
                        }
                        if (state == null || state != 5) {
                            hasInstalled = false;
                        }
                    }
                }
            } else {
                hasInstalled = false;
            }

            if (ignoredList == null || ignoredList.size() <= 0) {
                hasInstalled = false;
            }

            if (ignoredList != null && ignoredList.size() > 0) {
                for (int i = 0; i < ignoredList.size(); i++) {
                    AppUpdateInfo info = ignoredList.get(i);
                    if (info != null) {
                        sum += info.getAppSize();
                        // 查询downloadManager下载列表
                        Integer state = DownloadManager.getInstance(this).getDownloadState(info.getAppId());
                        if (state != null && state == 5) {
                            downloaded += info.getAppSize();// 下载完成
                        } else {
                            if (info.isDeltaMode()) {
                                downloaded += info.getAppSize() - info.getDeltaSize();
                            }
                        }
                        if (state == null || state != 5) {
                            hasInstalled = false;
                        }
                    }
                }
            }
            // The reboot message is chosen only when hasInstalled survives both loops and
            // downloaded is still zero.
            if (downloaded == 0 && hasInstalled) {
                //所有的应用均下载完成
                summaryView.setText(getString(R.string.msg_reboot_update_plugin));
                summaryContainer.setVisibility(View.VISIBLE);//显示
                return;
            }
            if (sum > 0) {
                String vol = FormatUtils.formatSize(sum - downloaded);
                if (downloaded > 0) {
                    String usedVol = FormatUtils.formatSize(downloaded);
                    String text = getString(R.string.msg_bottom_update_info, vol, usedVol);
                    // The colour span ends one character before the end and starts
                    // usedVol.length() before that. With text of length 20 and usedVol "12MB", it
                    // colours characters 15 to 18, which covers the size only when exactly one
                    // character follows it.
                    CharSequence source = StringUtils
                            .applyColorSpan(text, getThemeColor(R.color.highlight_text_1),
                                    text.length() - usedVol.length() - 1, text.length() - 1);
                    summaryView.setText(source);
                    summaryContainer.setVisibility(View.VISIBLE); // 显示
                } else {
                    summaryView.setText(getString(R.string.msg_bottom_update, vol));
                    summaryContainer.setVisibility(View.VISIBLE); // 显示
                }
            } else {
                summaryContainer.setVisibility(View.GONE);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(e);
        } catch (NullPointerException ne) {
            Logger.logError(ne);
        }
    }

    /**
     * Shows the silent-install notice at most once: it is skipped when the tip flag is set or the
     * state is not 5, and the flag is set after the dialog is registered. Only ids[0] is looked
     * up; it must be an auto download of a package other than this app, with dialog 12 not already
     * present.
     */
    @Override
    public void onDownloadStateChanged(final long[] ids, int state, int type) {
        final SettingsManager settings = SettingsManager.getInstance(this);

        do {
            if (settings.isSilentUpdateTips()) {
                break;
            }

            if (state != 5) {
                break;
            }

            post2(new Runnable() {

                public void run() {
                    DownloadInfo info =
                            DownloadManager.getInstance(AppUpdateActivity.this)
                                    .getDownloadInfo(ids[0]);
                    if (info != null && info.isAuto() && !getPackageName().equals(info
                            .getPackageName())) {
                        if (hasDialog(12)) {
                            return;
                        }
                        String title = getString(R.string.dlg_silent_installed_title);
                        String msg = getString(R.string.dlg_silent_installed_msg);
                        String positiveLabel = getString(R.string.dlg_know);
                        MarketDialog.Builder builder = new MarketDialog.Builder(AppUpdateActivity.this);
                        builder.setTitle(title);
                        builder.setTextContent(msg);
                        builder.setPositiveButtonText(positiveLabel);
                        builder.setNegativeButtonVisible(false);
                        builder.setNeutralButtonVisible(false);
                        MarketDialog dialog = builder.create();
                        registerDialog(12, dialog);
                        settings.setSilentUpdateTips();
                    }
                }
            });
        } while (false);
    }

    /**
     * Each update callback ignores its arguments and rebuilds from AppManager through refreshList.
     */
    @Override
    public void onUpdateStateChanged(boolean pending) {
        refreshList();
    }

    @Override
    public void onUpdateChecked(int updateSize, int installedUpdateSize, String mainFlag, boolean e) {
        refreshList();
    }

    @Override
    public void onInformingCountChanged(int i) {
        refreshList();
    }

}
