package com.priravan.market.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.BackAdManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.PopAdsControl;
import com.priravan.market.control.PushManager;
import com.priravan.market.control.SearchManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.net.FeaturedPageAppListProtocol;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.widget.BaseActionBar;

/**
 * The main screen: the search action bar on top, the five tab groups (home, apps, games,
 * discover, manage) switched by the bottom navigation bar, and the splash LogoView over all of
 * them until it closes. Outer intents (notifications, links, shortcuts) reach it through
 * launch()/handleOuterIntent(): an intent with the extra EXTRA_MAIN_INTENT, itself carrying
 * TAB_INDEX, PAGE_INDEX, EXTRA_CHILD_INTENT, EXTRA_CLEAR_TOP and EXTRA_LAUNCH_INFO.
 */
public class MainActivity extends MarketBaseActivity implements BaseActionBar.OnActionItemClickListener,
        ActionBarForSearchView.OnLeftViewClickListerner, SearchManager.KeywordsObserver {

    public static final int TAB_HOME = 0;
    public static final int TAB_APPS = 1;
    public static final int TAB_GAMES = 2;
    public static final int TAB_DISCOVER = 3;
    public static final int TAB_MANAGE = 4;

    private static final int TAB_COUNT = 5;

    private static final int[] TAB_LABELS = { R.string.main_tab_home, R.string.main_tab_apps,
            R.string.main_tab_games, R.string.main_tab_discover, R.string.main_tab_manage };

    // Ids of the dialogs that the splash builds.
    private static final int LOGO_DIALOG_FIRST = 23;
    private static final int LOGO_DIALOG_LAST = 32;
    private static final int DIALOG_PRIVACY = 32;

    // The permission request the splash makes in checkPermission().
    private static final int REQUEST_SPLASH_PERMISSIONS = 1;

    private static final long BACK_EXIT_INTERVAL = 3000;

    // Marks main intents built in this process by handleOuterIntent(); only those start a child.
    private static final String CHILD_TOKEN = UUID.randomUUID().toString();

    /** Tab labels, used as the first part of the analysis names of the groups' pages. */
    public static String[] mTabName = new String[TAB_COUNT];

    private static MainActivity sInstance;

    private static String sSemInfo;

    private final IPageGroup[] mGroups = new IPageGroup[TAB_COUNT];

    private TextView[] mTabViews;

    private int mCurrentTab = -1;

    private FrameLayout mContent;

    private LinearLayout mNaviBar;

    private ActionBarForSearchView mActionBar;

    private LogoView mLogoView;

    private boolean mLogoClosed = false;

    private boolean mPullGuidePending = false;

    private boolean mLazyLoad = false;

    private long mLastBackPressed = 0;

    /** The server's default keywords take turns in the search bar, one each play interval. */
    private int mKeywordIndex = 0;

    private final Runnable mPlayKeywords = new Runnable() {
        @Override
        public void run() {
            List<SearchKeywordsInfo> keywords = SearchManager.getInstance(MainActivity.this).getDefSearchList();
            if (!keywords.isEmpty()) {
                mActionBar.setSearchKeywords(keywords.get(mKeywordIndex++ % keywords.size()));
                postDelayed(this, DataPref.getInstance(MainActivity.this).getSearchKeywordsPlayInterval());
            }
        }
    };

    public static MainActivity getInstance() {
        return sInstance;
    }

    public static MainActivity getRunningInstance() {
        return getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // The main screen is the root of the recorded page path.
        PathAnalysis.init();
        for (int i = 0; i < TAB_COUNT; i++) {
            mTabName[i] = getString(TAB_LABELS[i]);
        }
        String sem = getIntent().getStringExtra(FeaturedPageAppListProtocol.SEM_INFO);
        if (!TextUtils.isEmpty(sem)) {
            sSemInfo = sem;
        }

        RelativeLayout root = new RelativeLayout(this);
        mActionBar = new ActionBarForSearchView(this);
        mActionBar.setId(View.generateViewId());
        mActionBar.setOnActionItemClickListener(this);
        mActionBar.setOnLeftViewClickListerner(this);
        root.addView(mActionBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getThemeDimenPixelSize(R.dimen.action_bar_height)));

        mContent = new FrameLayout(this);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, mActionBar.getId());
        root.addView(mContent, contentParams);

        mNaviBar = createNaviBar();
        RelativeLayout.LayoutParams naviParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(R.dimen.navi_bar_height));
        naviParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(mNaviBar, naviParams);

        mLogoView = new LogoView(this);
        root.addView(mLogoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        SearchManager.getInstance(this).registerKeywordsObserver(this);
        post(mPlayKeywords);

        BackAdManager.getInstaince().initBackAD(this);
        handleMainIntent(getIntent(), true);

        // Until the privacy disclaimer is accepted nothing is loaded; afterwards the home tab
        // starts loading behind the splash.
        boolean privacyPending = SettingsManager.getInstance(this).isPrivacyDisclaimer();
        if (!privacyPending && mCurrentTab < 0) {
            selectTab(TAB_HOME);
        }
        if (mLogoView.showDialogs()) {
            if (privacyPending) {
                showDialog(DIALOG_PRIVACY);
            } else {
                mLogoView.show();
            }
        }
    }

    private LinearLayout createNaviBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setId(View.generateViewId());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundDrawable(getThemeDrawable(R.drawable.mk_bottom_bar_bg));
        mTabViews = new TextView[TAB_COUNT];
        for (int i = 0; i < TAB_COUNT; i++) {
            final int tab = i;
            TextView tabView = new TextView(this);
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(mTabName[i]);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(R.dimen.tab_textsize_1));
            tabView.setTextColor(getThemeColorStateList(R.color.tab_text_normal_selected_selector));
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab == mCurrentTab) {
                        IPageGroup group = mGroups[tab];
                        if (group != null) {
                            group.currentTabClicked(group.getSelection());
                        }
                    } else {
                        selectTab(tab);
                    }
                }
            });
            bar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabViews[i] = tabView;
        }
        return bar;
    }

    private IPageGroup createGroup(int tab) {
        switch (tab) {
            case TAB_HOME:
                return new HomeGroup(this, false);
            case TAB_APPS:
                return new AppsGroup(this, false);
            case TAB_GAMES:
                return new GamesGroup(this, false);
            case TAB_DISCOVER:
                return new DiscoverGroup(this, false);
            default:
                return new ManageGroup(this, false);
        }
    }

    /** Shows a tab, building its group the first time. */
    public IPageGroup selectTab(int tab) {
        if (tab < 0 || tab >= TAB_COUNT) {
            return null;
        }
        IPageGroup group = mGroups[tab];
        if (group == null) {
            group = createGroup(tab);
            mGroups[tab] = group;
            mContent.addView((View) group, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (tab != mCurrentTab) {
            if (mCurrentTab >= 0 && mGroups[mCurrentTab] != null) {
                mGroups[mCurrentTab].closeMenu();
                mGroups[mCurrentTab].hide();
            }
            mCurrentTab = tab;
            for (int i = 0; i < TAB_COUNT; i++) {
                mTabViews[i].setSelected(i == tab);
            }
            if (!mLazyLoad) {
                group.show();
            }
        }
        return group;
    }

    /** Shows page {@code page} of tab {@code tab}. */
    public void selectPage(int tab, int page, boolean smoothScroll) {
        IPageGroup group = selectTab(tab);
        if (group != null) {
            group.selectPage(page, smoothScroll);
        }
    }

    public void showPage(int tab, int page, boolean smoothScroll) {
        selectPage(tab, page, smoothScroll);
    }

    public void switchTab(int tab, int page, boolean smoothScroll) {
        selectPage(tab, page, smoothScroll);
    }

    public IPageGroup[] getGroups() {
        return mGroups;
    }

    public IPageGroup[] getTabs() {
        return getGroups();
    }

    public IPageGroup getCurrentGroup() {
        return mCurrentTab < 0 ? null : mGroups[mCurrentTab];
    }

    public IPageGroup getCurrentTabView() {
        return getCurrentGroup();
    }

    public IPageGroup getCurrentPanel() {
        return getCurrentGroup();
    }

    public HomeGroup getHomeGroup() {
        return (HomeGroup) mGroups[TAB_HOME];
    }

    public HomeGroup getHomeTab() {
        return getHomeGroup();
    }

    public AppsGroup getAppGroup() {
        return (AppsGroup) mGroups[TAB_APPS];
    }

    public GamesGroup getGameGroup() {
        return (GamesGroup) mGroups[TAB_GAMES];
    }

    public DiscoverGroup getDiscoverGroup() {
        return (DiscoverGroup) mGroups[TAB_DISCOVER];
    }

    public DiscoverGroup getRecommendTab() {
        return getDiscoverGroup();
    }

    /** The bottom navigation bar; pages keep their last rows above it. */
    public View getNaviBar() {
        return mNaviBar;
    }

    public View getTabBarView() {
        return getNaviBar();
    }

    public ActionBarForSearchView getMarketActionBar() {
        return mActionBar;
    }

    /** Opens (true) or closes (false) the menu of the current group. */
    public void changeMenuItem(boolean show) {
        if (show) {
            IPageGroup group = getCurrentGroup();
            if (group != null) {
                group.changeMenuState();
            }
        } else {
            closeMenu(false);
        }
    }

    public void onToggleMenu(boolean show) {
        changeMenuItem(show);
    }

    public void setHeaderShown(boolean shown) {
        changeMenuItem(shown);
    }

    public void setHeaderCollapsed(boolean collapsed) {
        changeMenuItem(collapsed);
    }

    public void setFullscreen(boolean fullscreen) {
        changeMenuItem(fullscreen);
    }

    public void closeMenu(boolean animate) {
        for (IPageGroup group : mGroups) {
            if (group != null) {
                group.closeMenu();
            }
        }
    }

    /**
     * Called when the home list is ready: runs the one-time automatic pull that shows the user
     * the pull-to-refresh gesture, once the splash is gone.
     */
    public void setPullRefreshGuideVisible() {
        if (mLogoClosed && getHomeGroup() != null) {
            mPullGuidePending = false;
            getHomeGroup().performAutoPull();
        } else {
            mPullGuidePending = true;
        }
    }

    public void onFeaturedListReady() {
        setPullRefreshGuideVisible();
    }

    public boolean isPullRefreshGuideVisible() {
        return mPullGuidePending;
    }

    public boolean isMaskShowing() {
        return isPullRefreshGuideVisible();
    }

    /**
     * Called when the home group leaves its first page, to take down a tip shown over the home
     * list. This screen shows no such tip, so there is nothing to remove.
     */
    public void removeUnInstallTipView() {
    }

    public void onLeaveFeaturedPage() {
        removeUnInstallTipView();
    }

    /** While lazy, the selected group is not shown; turning it off shows it. */
    public void setLazyLoad(boolean lazy) {
        mLazyLoad = lazy;
        IPageGroup group = getCurrentGroup();
        if (!lazy && group != null) {
            group.show();
        }
    }

    public static void prepareBackToHome() {
        if (sInstance != null) {
            sInstance.setLazyLoad(false);
        }
    }

    public ActionBarForSearchView getHomePrompt() {
        return getMarketActionBar();
    }

    /** A launch that switched pages in place; groups read it from the intent like a new one. */
    public void addLaunchInfo(LaunchBaseInfo info) {
        getIntent().putExtra("EXTRA_LAUNCH_INFO", (Parcelable) info);
    }

    public boolean isLogoClose() {
        return mLogoClosed;
    }

    public boolean isDialogDismissed() {
        return isLogoClose();
    }

    /** Removes the splash from over the tabs; shows the home tab if none is selected yet. */
    public void closeSplashLogo() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeSplashLogo();
                }
            });
            return;
        }
        if (mLogoClosed) {
            return;
        }
        mLogoClosed = true;
        if (mLogoView != null) {
            ViewGroup parent = (ViewGroup) mLogoView.getParent();
            if (parent != null) {
                parent.removeView(mLogoView);
            }
        }
        if (mCurrentTab < 0) {
            selectTab(TAB_HOME);
        }
        if (mPullGuidePending) {
            setPullRefreshGuideVisible();
        }
        // The pop-up ad that an earlier start fetched shows over the main screen; then the ads
        // are fetched again (on Wi-Fi) for the next start.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PopAdsControl popAds = PopAdsControl.getInstance(getApplicationContext());
                if (popAds.hasPopAds()) {
                    startActivity(new Intent(MainActivity.this, PopAdsActivity.class));
                }
                popAds.checkAndDownPopAds();
            }
        });
    }

    public void dismissDialogOnMain() {
        closeSplashLogo();
    }

    /** Opens the page the login reply asked for, if any, from the splash path. */
    public void startDetail(final LaunchBaseInfo info) {
        if (info == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LaunchManager.getInstance().launch(info, MainActivity.this, LaunchManager.LAUNCH_FROM_TYPE_AD_SPLASH);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        if (id >= LOGO_DIALOG_FIRST && id <= LOGO_DIALOG_LAST && mLogoView != null) {
            return mLogoView.onCreateDialog(id, args);
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_SPLASH_PERMISSIONS) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                MarketApplication.sExternalStorageGrant = true;
            }
        }
        // The splash goes on whatever was answered; it asks only once.
        if (mLogoView != null && !mLogoClosed) {
            mLogoView.show(true);
        }
    }

    /** Leaves the market: closes its screens; {@code killProcess} also ends the process. */
    public void exitMarket(boolean killProcess) {
        MarketBaseActivity.finishAll(this);
        finish();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void exitMarket() {
        exitMarket(false);
    }

    public void quit(boolean killProcess) {
        exitMarket(killProcess);
    }

    /**
     * Back on the main screen: the first press offers the exit ad (if one is due) and a hint; a
     * second press within three seconds leaves the market.
     */
    @Override
    protected boolean exitToParent() {
        if (!mLogoClosed) {
            exitMarket();
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - mLastBackPressed < BACK_EXIT_INTERVAL) {
            exitMarket();
            return true;
        }
        mLastBackPressed = now;
        BackAdManager.getInstaince().onMarketBackMotion(now, this);
        showToast(getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        IPageGroup group = getCurrentGroup();
        if (mLogoClosed && group != null && group.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActionItemClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof ActionItem && ((ActionItem) tag).getActionId() == -4) {
            startActivity(new Intent(this, DownloadActivity.class));
        }
    }

    @Override
    public void onLeftViewClick() {
        startActivity(new Intent(this, AccountPersonalActivity.class));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleMainIntent(intent, false);
    }

    /**
     * Applies a main intent: clears the screens above (unless EXTRA_CLEAR_TOP is false), selects
     * TAB_INDEX/PAGE_INDEX and starts EXTRA_CHILD_INTENT on top.
     */
    private void handleMainIntent(Intent intent, boolean creating) {
        if (intent == null) {
            return;
        }
        setIntent(intent);
        if (!creating && intent.getBooleanExtra("EXTRA_CLEAR_TOP", true)) {
            MarketBaseActivity.finishAll(this);
        }
        if (intent.hasExtra("TAB_INDEX")) {
            selectPage(intent.getIntExtra("TAB_INDEX", TAB_HOME), intent.getIntExtra("PAGE_INDEX", 0), false);
        }
        Intent child = intent.getParcelableExtra("EXTRA_CHILD_INTENT");
        if (child != null && CHILD_TOKEN.equals(intent.getStringExtra("EXTRA_CHILD_TOKEN"))) {
            try {
                startActivity(child);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        // A push notification's click (EXTRA_PUSH_ID, EXTRA_PUSH_INFO) opens what the push names.
        PushManager.getInstance(this).onClickPushNotify(intent, false);
    }

    /**
     * Opens the main screen for an outer intent: its EXTRA_MAIN_INTENT (or the intent itself)
     * is applied to the running main screen, or starts one.
     */
    public static void handleOuterIntent(Context context, Intent outerIntent) {
        Intent mainIntent = outerIntent.getParcelableExtra("EXTRA_MAIN_INTENT");
        if (mainIntent == null) {
            mainIntent = outerIntent;
        }
        mainIntent.putExtra("EXTRA_CHILD_TOKEN", CHILD_TOKEN);
        final MainActivity main = sInstance;
        if (main != null && !main.isFinishing()) {
            if (MarketBaseActivity.getForegroundActivity() != null) {
                final Intent intent = mainIntent;
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        main.handleMainIntent(intent, false);
                    }
                });
                return;
            }
            // The market is in the background: bring the running main screen forward, it gets
            // the intent in onNewIntent.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        mainIntent.setClass(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(mainIntent);
    }

    public static void launch(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    public static void launchWithIntent(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    public static void startWithIntent(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    public static void startMain(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    public static void launchMainWithIntent(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    public static void handleIntent(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    public static void showIntentFromNotification(Context context, Intent outerIntent) {
        handleOuterIntent(context, outerIntent);
    }

    /** Whether the market was opened from a search-engine campaign (SEM_INFO in the launch). */
    public static boolean isInSemMode() {
        return !TextUtils.isEmpty(sSemInfo);
    }

    public static boolean isAnzhiChannel() {
        return isInSemMode();
    }

    /** The campaign data sent back with the home-page request. */
    public static String getSemInfo() {
        return sSemInfo;
    }

    public static String getSemPostBack() {
        return getSemInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IPageGroup group = getCurrentGroup();
        if (group != null) {
            group.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IPageGroup group = getCurrentGroup();
        if (group != null) {
            group.onActivityPause();
        }
    }

    /** The default keywords came from the server: the search bar shows them from the first. */
    @Override
    public void updateNotify(String protocolName, List<SearchKeywordsInfo> keywordsList) {
        if ("DEFAULT_KEYWORDS".equals(protocolName)) {
            defKeywordChanged();
        }
    }

    @Override
    public void defKeywordChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(mPlayKeywords);
                mKeywordIndex = 0;
                mPlayKeywords.run();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (IPageGroup group : mGroups) {
            if (group != null) {
                group.onOrientationChanged(landscape);
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (IPageGroup group : mGroups) {
            if (group != null) {
                group.onActivityDestroy();
            }
        }
        if (mActionBar != null) {
            mActionBar.unRegisterObserver();
        }
        SearchManager.getInstance(this).unregisterKeywordsObserver(this);
        removeCallbacks(mPlayKeywords);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
