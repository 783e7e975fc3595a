package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Vector;

import cn.ralrenex.market.gui.AppListFetcher;

/**
 * Base of the older Go pages with three tabs (home, top lists, manage). A bar of three buttons
 * sits above the body; selecting a tab loads its data off the main thread the first time and
 * then shows the tab's view, or refreshes it when it was loaded before.
 *
 * The pages name the steps of each tab differently, so every step stands under each page's
 * names, and each name hands on to the next: the top page's (loadFirstTab, createFirstTabView,
 * refreshFirstTab, getFirstTabTitle, onTabSelected, initTabIndex), the home page's
 * (loadPageData, loadTopItems, loadTopData, createContentView, refreshContent, getTitleFirst, onPageSelected,
 * setInitialState) and the manage page's (loadData, createHomeView, refreshData, setPageType).
 * The manage page's account, favourites and login state are kept here too.
 */
public abstract class BaseActivity2 extends PageActivity implements TabPage {
    private static final int TABS = 3;

    /** How the page's lists lay out their rows. */
    protected int listOptions;
    /** The tab shown. */
    protected int currentTab;
    /** The account whose data the manage page shows. */
    protected String accountKey;
    protected int pageType;
    protected Vector favorites;
    /** The favourites kept on the device. */
    protected FavoritesManager favoritesStore;
    /** The account's settings and state, as config (expiry) and as session (login). */
    protected UserSettings appConfig;
    protected AppListFetcher appListFetcher;
    protected UserSettings userSession;
    protected DialogInterface.OnKeyListener keyListener;
    protected DialogInterface.OnKeyListener dialogKeyListener;
    protected Dialog loadingDialog;

    private final ActionBarButton[] buttons = new ActionBarButton[TABS];
    private final View[] views = new View[TABS];
    private final boolean[] loaded = new boolean[TABS];
    private final boolean[] loading = new boolean[TABS];
    private FrameLayout body;
    private ProgressBar progress;
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesStore = FavoritesManager.getInstance(this);
        appConfig = userSession = UserSettings.getInstance(this);
        appListFetcher = new AppListFetcher();
        accountKey = userSession.getUserName();
        keyListener = dialogKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                return false;
            }
        };
        initTabIndex();
        setInitialState();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        CharSequence[] titles = {getFirstTabTitle(), getSecondTabTitle(), getThirdTabTitle()};
        for (int i = 0; i < TABS; i++) {
            final int tab = i;
            buttons[i] = new ActionBarButton(this);
            buttons[i].setTitle(titles[i]);
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabSelected(tab);
                }
            });
            bar.addView(buttons[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        bar.setVisibility(isHomePage() ? View.VISIBLE : View.GONE);
        root.addView(bar);
        ClickLogger.enterPage(getPageLogId());
        body = new FrameLayout(this);
        progress = new ProgressBar(this);
        body.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        onTabSelected(currentTab);
    }

    // ------------------------------------------------------------------ tabs

    /**
     * Shows a tab: loads it the first time, refreshes it after. A tab whose page wants a sign-in
     * first (checkLogin) is not shown; the tap is logged.
     */
    public void onTabSelected(int tab) {
        if (!checkLogin(tab)) {
            return;
        }
        ClickLogger.logClick(getTabClickLogId(tab));
        onPageSelected(tab);
    }

    /** Whether the tab may be shown now (a page may first ask for a sign-in). */
    public boolean checkLogin(int tab) {
        return true;
    }

    // the click-log ids, under the three pages' names
    public int getTabClickLogId(int tab) {
        return getOptionId(tab);
    }

    public int getOptionId(int tab) {
        return getTabColorAt(tab);
    }

    public int getTabColorAt(int tab) {
        return tab == 0 ? getHomeColor() : tab == 1 ? getLocalColor() : getFavoritesColor();
    }

    public int getHomeColor() {
        return getTabColor();
    }

    public int getLocalColor() {
        return getTabColor();
    }

    public int getFavoritesColor() {
        return getTabColor();
    }

    public int getManageColor() {
        return getTabColor();
    }

    public int getTabColor() {
        return 0;
    }

    @Override
    public int getPageLogId() {
        return getPageId();
    }

    public int getPageId() {
        return getFlags();
    }

    public int getFlags() {
        return getLoaderType();
    }

    public int getLoaderType() {
        return 0;
    }

    /** The click-log ids of the page's menu entries. */
    public int getMenuFlagA() {
        return getMenuFlags();
    }

    public int getMenuFlagB() {
        return getMenuFlags();
    }

    public int getMenuFlagC() {
        return getMenuFlags();
    }

    public int getMenuFlagD() {
        return getMenuFlags();
    }

    public int getMenuFlagE() {
        return getMenuFlags();
    }

    public int getMenuFlags() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        ClickLogger.logClick(getMenuFlagA());
        return super.onOptionsItemSelected(item);
    }

    /** Whether the tab bar shows (the home page's and the manage page's names). */
    protected boolean isHomePage() {
        return hasTabs();
    }

    protected boolean hasTabs() {
        return true;
    }

    public void onPageSelected(final int tab) {
        currentTab = tab;
        for (int i = 0; i < TABS; i++) {
            buttons[i].setActive(i == tab);
            if (views[i] != null) {
                views[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
            }
        }
        if (loaded[tab]) {
            refreshTab(tab);
            return;
        }
        if (loading[tab]) {
            return;
        }
        loading[tab] = true;
        progress.setVisibility(View.VISIBLE);
        onStartLoad();
        final HistoryRequest request = new HistoryRequest(accountKey, tab);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = loadTab(tab, request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading[tab] = false;
                        onStopLoad();
                        if (isFinishing()) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        if (result == 1) {
                            loaded[tab] = true;
                            showTab(tab);
                        } else {
                            postError(3);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public int getActiveTab() {
        return currentTab;
    }

    private int loadTab(int tab, HistoryRequest request) {
        switch (tab) {
            case 0:
                return loadFirstTab(accountKey, request);
            case 1:
                return loadSecondTab(request);
            default:
                return loadThirdTab(request);
        }
    }

    private void showTab(int tab) {
        View view = tab == 0 ? createFirstTabView() : tab == 1 ? createSecondTabView() : createThirdTabView();
        if (view == null) {
            return;
        }
        if (views[tab] != view) {
            if (views[tab] != null) {
                body.removeView(views[tab]);
            }
            views[tab] = view;
            body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setVisibility(tab == currentTab ? View.VISIBLE : View.GONE);
    }

    private void refreshTab(int tab) {
        if (tab == 0) {
            refreshFirstTab();
        } else if (tab == 1) {
            refreshSecondTab();
        } else {
            refreshThirdTab();
        }
    }

    /** The network is back: the shown tab loads when its load had failed. */
    @Override
    public void onNetworkConnected() {
        if (!loaded[currentTab]) {
            onPageSelected(currentTab);
        }
    }

    /** Loads the shown tab again. */
    protected void reloadCurrentTab() {
        loaded[currentTab] = false;
        onPageSelected(currentTab);
    }

    protected void setInitialState() {
        setPageType();
    }

    protected void setPageType() {
    }

    protected void onStartLoad() {
    }

    protected void onStopLoad() {
    }

    protected void onResumeLoad() {
    }

    // titles: the top page's names, then the home and manage pages'
    protected CharSequence getFirstTabTitle() {
        return getTitleFirst();
    }

    protected CharSequence getSecondTabTitle() {
        return getTitleSecond();
    }

    protected CharSequence getThirdTabTitle() {
        return getTitleThird();
    }

    protected CharSequence getTitleFirst() {
        return "";
    }

    protected CharSequence getTitleSecond() {
        return "";
    }

    protected CharSequence getTitleThird() {
        return "";
    }

    // loads (off the main thread; 1 when the tab can be shown)
    protected int loadFirstTab(String key, HistoryRequest request) {
        return loadPageData(key, request);
    }

    protected int loadPageData(String key, HistoryRequest request) {
        return loadData(key, request);
    }

    protected int loadData(String account, HistoryRequest request) {
        return 0;
    }

    protected int loadSecondTab(HistoryRequest request) {
        return loadTopItems(request);
    }

    protected int loadTopItems(HistoryRequest request) {
        return loadLocalData(request);
    }

    protected int loadLocalData(HistoryRequest request) {
        return 0;
    }

    protected int loadThirdTab(HistoryRequest request) {
        return loadTopData(request);
    }

    protected int loadTopData(HistoryRequest request) {
        return loadRightData(request);
    }

    protected int loadRightData(HistoryRequest request) {
        return 0;
    }

    // views
    protected View createFirstTabView() {
        return createContentView();
    }

    protected View createContentView() {
        return createHomeView();
    }

    protected View createHomeView() {
        return null;
    }

    protected View createSecondTabView() {
        return createFeatureView();
    }

    protected View createFeatureView() {
        return createLocalView();
    }

    protected View createLocalView() {
        return null;
    }

    protected View createThirdTabView() {
        return createTopView();
    }

    protected View createTopView() {
        return createFavoritesView();
    }

    protected View createFavoritesView() {
        return null;
    }

    // refreshes
    protected void refreshFirstTab() {
        refreshContent();
    }

    protected void refreshContent() {
        refreshData();
    }

    protected void refreshSecondTab() {
        refreshFeatures();
    }

    protected void refreshFeatures() {
        refreshData();
    }

    protected void refreshThirdTab() {
        refreshTop();
    }

    protected void refreshTop() {
        refreshData();
    }

    protected void refreshData() {
    }

    // ------------------------------------------------------------------ helpers of the pages

    /** A list of the page is drawn again. */
    public void refreshAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A button of the title bar (0 to 2). */
    public ActionBarButton getTitleButton(int index) {
        return buttons[index];
    }

    public ActionBarButton getActionButton(int index) {
        return getTitleButton(index);
    }

    public Resources getAppResources() {
        return getThemeResources();
    }

    public Resources getRes() {
        return getThemeResources();
    }

    public CharSequence loadText(int resId) {
        return getThemeResources().getText(resId);
    }

    public CharSequence loadTitle(int resId) {
        return loadText(resId);
    }

    public String getResText(int resId) {
        return getString(resId);
    }

    public Context getContext() {
        return this;
    }

    public int dipToPx(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether a touch falls on the view. */
    public boolean isTouchInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** The list channel of each tab: apps ("1") and games ("0") on the top page. */
    public String getFirstTabTag() {
        return "1";
    }

    public String getSecondTabTag() {
        return "1";
    }

    public String getThirdTabTag() {
        return "0";
    }

    /** The home page's second and third lists: the hot apps and the hot games. */
    public String getSecondPageUrl() {
        return "1";
    }

    public String getThirdPageUrl() {
        return "0";
    }

    /** A failed load: the user is told. */
    public void postError(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity2.this, cn.ralrenex.market.R.string.network_error, Toast.LENGTH_SHORT)
                        .show();
                Logger.debug("load error " + code);
            }
        });
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    /** A message dialog with one button. */
    public void showAlert(int messageRes, int styleRes) {
        new android.app.AlertDialog.Builder(this).setMessage(messageRes).setPositiveButton(
                cn.ralrenex.market.R.string.ok, null).show();
    }

    /** The manage page's state: which of its lists is being edited. */
    public int getState() {
        return state;
    }

    public void switchState(int state) {
        this.state = state;
    }

    /** The spinner of a load goes. */
    public void resetLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent(intent);
    }

    /** An intent for the page: EXTRA_TAB selects its tab. */
    protected void processIntent(Intent intent) {
        if (intent != null && intent.hasExtra("EXTRA_TAB")) {
            onTabSelected(intent.getIntExtra("EXTRA_TAB", currentTab));
        }
    }
}
