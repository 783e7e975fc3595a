/*
 * Hosts a five-tab market shell: the activity builds a TabHost whose tabs each run a child page
 * activity, and it routes incoming intents to one of those tabs. Static state is shared so other
 * code can reach the running shell, forward intents, refresh the update badge or record the active
 * page. That state is the single instance, the tab host, the current page and a five-slot page
 * array. An intent names its target by a class or a tab index, and may carry child extras that
 * replace the tab's content before the tab is selected. When the skin changes, or no running shell
 * can take an intent, the intent goes through the login screen as a switch-only request.
 */
package cn.ralrenex.market.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.ralrenex.market.RalreNexLoginAndRegister;
import cn.ralrenex.market.download.RalreNexReceiver;

import java.io.Serializable;

import unnamed.ActionBarButton;
import unnamed.AppInstallChecker;
import unnamed.AppInstallListener;
import unnamed.ClickLogger;
import unnamed.ErrorTask;
import unnamed.FavoritesListener;
import unnamed.PackageAddedTask;
import unnamed.PackageRemovedTask;
import unnamed.PageActivity;
import unnamed.PageTracker;
import unnamed.PendingIntentTask;
import unnamed.RefreshTask;
import unnamed.ReflectUtil;
import unnamed.TabPage;
import unnamed.TabSelectTask;
import unnamed.Logger;

public class GoMainActivity extends PageActivity implements TabHost.OnTabChangeListener, AppInstallListener, FavoritesListener
{
    /**
     * Static so getCurrentTabIndex can read the tab without an instance; it is null until initTabs
     * runs, and the index then reads as 0.
     */
    private static TabHost tabHost;
    /**
     * Set in onCreate to the most recently created shell; launch and getInstance use it to reach a
     * running shell.
     */
    private static GoMainActivity instance = null;
    /**
     * Set true in launch before restarting through the login switch, and cleared by the next
     * onNewIntent.
     */
    private static boolean freshLaunch = true;
    private ActionBarButton homeIndicator;
    private ActionBarButton categoryIndicator;
    private ActionBarButton topIndicator;
    private ActionBarButton searchIndicator;
    private ActionBarButton manageIndicator;
    private TabHost.TabSpec homeTab;
    private TabHost.TabSpec categoryTab;
    private TabHost.TabSpec topTab;
    private TabHost.TabSpec searchTab;
    private TabHost.TabSpec manageTab;
    private TabWidget tabWidget;
    private AppInstallChecker userManager;
    /**
     * The page now activated; switchPage deactivates it before activating another, so at most one
     * tracked page is active at a time.
     */
    private static PageActivity currentPage = null;
    /**
     * One slot per tab in tab order: 0 home, 1 category, 2 top, 3 search, 4 manage. setCurrentPage
     * fills it and onResume reads it to reactivate the current tab's page.
     */
    private static PageActivity[] tabPages = new PageActivity[5];

    /**
     * A serialized class takes priority over the plain index; for example
     * GoMarketTopActivity.class yields 2. An unknown class leaves 0, and a value that is not a
     * Class fails the cast, is logged and also yields 0. Without a class, EXTRA_TAB is read,
     * giving 0 when absent.
     */
    private int getTabFromBundle(Bundle B)
    {
        Serializable serial = B.getSerializable("EXTRA_CURRENT_CLASS");
        if (serial == null)
            return B.getInt("EXTRA_TAB");

        int currentTab = 0;
        try
        {
            Class<?> t = (Class<?>) serial;
            if (t != null)
            {
                if (t == GoMarketHome.class)
                    currentTab = 0;
                else if (t == GoCategoryActivity.class)
                    currentTab = 1;
                else if (t == GoMarketTopActivity.class)
                    currentTab = 2;
                else if (t == GoMarketSearchActivity.class)
                    currentTab = 3;
                else if (t == GoManageActivity.class)
                    currentTab = 4;
            }
        } catch (Exception e)
        {
            Logger.error("retry error when fetch target class!");
            currentTab = 0;
        }
        return currentTab;
    }

    /**
     * The count is always written as badge text, but the badge is shown only for a positive count,
     * so zero hides it instead of showing "0".
     */
    private void updateBadge(int updateCount)
    {
        manageIndicator.setBadgeText(String.valueOf(updateCount));
        manageIndicator.setBadgeBackground(getThemeResources().getDrawable(2130837518));
        manageIndicator.setBadgeVisible(updateCount > 0);
    }

    /**
     * With a foreground page and a live shell, the intent is handled in place; with a foreground
     * page but no usable shell, it goes through the login switch. Without a foreground page, a
     * finishing shell also goes through login, and otherwise the shell is started as the launcher
     * activity.
     */
    public static void launch(Context context, Intent intent)
    {
        if (getForegroundPage() != null)
        {
            if (instance != null && !instance.isFinishing())
                instance.processIntent(intent);
            else if (context != null)
            {
                freshLaunch = true;
                try
                {
                    // If the start throws, FLAG_ACTIVITY_NEW_TASK is added to the forwarded intent
                    // and the start is retried once; a second failure propagates.
                    startLoginSwitch(context, intent);
                } catch (Exception e)
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startLoginSwitch(context, intent);
                }
            }
        } else
        {
            if (instance != null && instance.isFinishing())
                startLoginSwitch(context, intent);
            else
            {
                // bring the main activity up and hand the intent over once it is running
                Intent loginIntent = new Intent();
                loginIntent.setClassName(context.getPackageName(), GoMainActivity.class.getName());
                loginIntent.setAction("android.intent.action.MAIN");
                loginIntent.addCategory("android.intent.category.LAUNCHER");
                // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                // Extras are copied only when no shell exists, so the new instance finds them in
                // getIntent and onCreate processes them.
                if (instance == null && intent != null)
                    loginIntent.putExtras(intent);
                context.startActivity(loginIntent);
                // The PendingIntentTask is only queued on an instance that already exists. If
                // startActivity creates a new instance instead, the intent's extras reach it
                // through the launcher intent.
                if (instance != null)
                    instance.postTask(new PendingIntentTask(intent));
            }
        }
    }

    /**
     * A child intent's extras are merged into a fresh intent for the target tab's page class and
     * set as that tab's content. The tab is then selected with a forced refresh so the new content
     * loads. A null intent or one without extras is ignored.
     */
    private void processIntent(Intent intent)
    {
        // handle intent forwarding here
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                int currentTab = getTabFromBundle(bundle);
                Intent child = bundle.getParcelable("EXTRA_CHILD_INTENT");
                if (child != null)
                {
                    switch (currentTab)
                    {
                        case 0:
                            homeTab.setContent(new Intent(GoMainActivity.this, GoMarketHome.class).putExtras(child));
                            break;
                        case 1:
                            categoryTab.setContent(new Intent(GoMainActivity.this, GoCategoryActivity.class).putExtras(child));
                            break;
                        case 2:
                            topTab.setContent(new Intent(GoMainActivity.this, GoMarketTopActivity.class).putExtras(child));
                            break;
                        case 3:
                            searchTab.setContent(new Intent(GoMainActivity.this, GoMarketSearchActivity.class).putExtras(child));
                            break;
                        case 4:
                            manageTab.setContent(new Intent(GoMainActivity.this, GoManageActivity.class).putExtras(child));
                            break;
                    }
                }
                // Views must be changed on the UI thread, so calls from other threads post a
                // TabSelectTask instead of selecting directly.
                if (android.os.Process.myTid() == getMainThreadId())
                    selectTab(currentTab, true);
                else
                {
                    postTask(new TabSelectTask(this, currentTab));
                }
            }
        }
    }

    /**
     * Static bridge to the private badge update for callers holding an instance; a null instance
     * throws.
     */
    public static void refreshBadge(GoMainActivity instance)
    {
        instance.updateBadgeCount();
    }
    
    /**
     * Static bridge to the private intent handling; a null instance throws.
     */
    public static void forwardIntent(GoMainActivity instance, Intent i)
    {
        instance.processIntent(i);
    }

    /**
     * Stores the page in its tab's slot by type, then makes it current. A page of any other type
     * is not stored but still becomes current.
     */
    public static void setCurrentPage(PageActivity page)
    {
        if (page instanceof GoMarketHome)
            tabPages[0] = page;
        else if (page instanceof GoCategoryActivity)
            tabPages[1] = page;
        else if (page instanceof GoMarketTopActivity)
            tabPages[2] = page;
        else if (page instanceof GoMarketSearchActivity)
            tabPages[3] = page;
        else if (page instanceof GoManageActivity)
            tabPages[4] = page;
        switchPage(page);
    }

    public static int getCurrentTabIndex()
    {
        return tabHost == null ? 0 : tabHost.getCurrentTab();
    }

    /**
     * EXTRA_SWITCH_ONLY marks the start as a switch, and EXTRA_SWITCH_INTENT carries the original
     * intent for the login screen to pass on; the click log is reset first.
     */
    public static void startLoginSwitch(Context context, Intent intent)
    {
        Intent loginIntent = new Intent(context, RalreNexLoginAndRegister.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("EXTRA_SWITCH_ONLY", true);
        loginIntent.putExtra("EXTRA_SWITCH_INTENT", intent);
        ClickLogger.reset();
        context.startActivity(loginIntent);
    }

    /**
     * Passing the current page again does nothing, so repeated calls from onResume do not
     * re-activate it. A null page only deactivates the current one.
     */
    private static void switchPage(PageActivity page)
    {
        if (currentPage != page)
        {
            if (currentPage != null)
                currentPage.deactivate();
            currentPage = page;
            if (currentPage != null)
                currentPage.activate();
        }
    }

    public static GoMainActivity getInstance()
    {
        return instance;
    }

    /**
     * The order tabs are added fixes the indices used everywhere else, 0 home to 4 manage.
     * getTabFromBundle, processIntent, setCurrentPage, onResume and the modulo in selectTab all
     * assume these five positions.
     */
    private void initTabs()
    {
        setContentView(inflater.inflate(2130903059, null));
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = tabHost.getTabWidget();
        // Indicators must exist before the tab specs use them, and setup with the local activity
        // manager is required before tabs with intent content are added.
        initIndicators();
        tabHost.setup(getLocalActivityManager());
        homeTab = tabHost.newTabSpec("TAG_HOME").setIndicator(homeIndicator).setContent(new Intent(GoMainActivity.this, GoMarketHome.class));
        tabHost.addTab(homeTab);

        categoryTab = tabHost.newTabSpec("TAG_CATEGORY").setIndicator(categoryIndicator).setContent(new Intent(GoMainActivity.this, GoCategoryActivity.class));
        tabHost.addTab(categoryTab);
        topTab = tabHost.newTabSpec("TAG_TOP").setIndicator(topIndicator).setContent(new Intent(GoMainActivity.this, GoMarketTopActivity.class));
        tabHost.addTab(topTab);
        searchTab = tabHost.newTabSpec("TAG_SEARCH").setIndicator(searchIndicator).setContent(new Intent(GoMainActivity.this, GoMarketSearchActivity.class));
        tabHost.addTab(searchTab);

        manageTab = tabHost.newTabSpec("TAG_MANAGE").setIndicator(manageIndicator).setContent(new Intent(GoMainActivity.this, GoManageActivity.class));
        tabHost.addTab(manageTab);
        tabHost.setOnTabChangedListener(this);
    }
    

    private void initIndicators() {
        homeIndicator = ActionBarButton.create(getHostContext(), 2130903089);
        homeIndicator.setIcon(2130837748);
        homeIndicator.setLabel(2131296257);
        categoryIndicator = ActionBarButton.create(getHostContext(), 2130903089);
        categoryIndicator.setIcon(2130837747);
        categoryIndicator.setLabel(2131296259);
        topIndicator = ActionBarButton.create(getHostContext(), 2130903089);
        topIndicator.setIcon(2130837752);
        topIndicator.setLabel(2131296258);
        searchIndicator = ActionBarButton.create(getHostContext(), 2130903089);
        searchIndicator.setIcon(2130837751);
        searchIndicator.setLabel(2131296261);
        manageIndicator = ActionBarButton.create(getHostContext(), 2130903089);
        manageIndicator.setIcon(2130837750);
        manageIndicator.setLabel(2131296260);
        // Reads the update count through userManager, so onCreate must set it before calling
        // initTabs.
        updateBadgeCount();
        
    }

    private void updateBadgeCount()
    {
        int updateCount = userManager.getUpdateCount();
        updateBadge(updateCount);
    }

    @Override
    public void onPageChanged(int oldIndex, int newIndex)
    {
        // The refresh is posted as a task rather than run inside the callback.
        postTask(new RefreshTask(this));
    }

    /**
     * Example: index 4 already current with forceRefresh hops to (4 + 1) % 5 = 0 and then back to
     * 4, so a real tab change fires.
     */
    public synchronized void selectTab(int index, boolean forceRefresh)
    {
        // switching away first makes the same tab reload when it is already selected
        if (tabHost.getCurrentTab() == index && forceRefresh)
            tabHost.setCurrentTab((index + 1) % 5);
        tabHost.setCurrentTab(index);
    }

    @Override
    public void onPackageAdded(PackageInfo pkg, boolean updated)
    {
        // Install events are posted as tasks rather than handled in the listener call.
        postTask(new PackageAddedTask(this));
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replaced)
    {
        // Removal events are likewise posted as tasks.
        postTask(new PackageRemovedTask(this));
    }

    @Override
    public void onSkinChanged()
    {
        // Stores the current tab index in this activity's own intent so the rebuilt shell returns
        // to the same tab.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_TAB", tabHost.getCurrentTab());
        Intent child = null;
        try
        {
            // The running child page is found by the current tab's tag. Its intent is nested as
            // EXTRA_CHILD_INTENT and given that page's inner tab index. Any failure is logged and
            // the restart still goes ahead.
            Activity current = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
            if (current != null)
                child = (Intent) current.getIntent();
            if (child != null)
                intent.putExtra("EXTRA_CHILD_INTENT", child);
            if (current instanceof TabPage)
                child.putExtra("EXTRA_TAB", ((TabPage) current).getActiveTab());
            else if (current instanceof GoCategoryActivity)
                child.putExtra("EXTRA_TAB", ((GoCategoryActivity) current).getSelectedTabIndex());
        } catch (Exception e)
        {
            Logger.logException(e);
        }
        // The shell is released and finished before skinHasChanged is set; onResume then skips
        // reactivating a stored page. The saved intent is replayed through the login switch, and
        // processIntent restores the tab and child content.
        releaseResources();
        finish();
        skinHasChanged = true;
        Logger.debug("skinHasChanged = true");
        startLoginSwitch(this, intent);
    }

    @Override
    public int getSourceType()
    {
        // Reports source type 0 for this shell.
        return 0;
    }

    @Override
    public void onError(int delay)
    {
        // Errors are posted as an ErrorTask; the delay argument is not used here.
        postTask(new ErrorTask(this));
    }

    /**
     * Skips recording the first tab change, so only later selections of the category tab are
     * tracked.
     */
    boolean firstTabSelection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which initTabs calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both userManager and instance are set before initTabs, because initIndicators reads the
        // update count.
        userManager = AppInstallChecker.getInstance(this);
        instance = this;
        initTabs();
        processIntent(getIntent());
    }

    /**
     * Used on API levels below 5 to pair a back key press with its release.
     */
    boolean backKeyPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // startTracking exists only from API 5, so it is called by reflection; consuming the
            // press defers the back action to onKeyUp.
            if (Build.VERSION.SDK_INT >= 5)
                ReflectUtil.invoke(void.class, KeyEvent.class, "startTracking", new Class[0], event, new Object[0]);
            else
                backKeyPressed = true;
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (Build.VERSION.SDK_INT >= 5)
            {
                boolean isTracking = (Boolean) ReflectUtil.invoke(boolean.class, KeyEvent.class, "isTracking", new Class[0], event, new Object[0]);
                boolean isCanceled = (Boolean) ReflectUtil.invoke(boolean.class, KeyEvent.class, "isCanceled", new Class[0], event, new Object[0]);
                // Canceled or untracked releases are consumed with no action. On the first tab,
                // back shows dialog 1; on any other tab it returns to the first tab.
                if (!isCanceled && isTracking && !isFinishing())
                {
                    if (tabHost.getCurrentTab() == 0)
                        showDialog(1);
                    else
                        tabHost.setCurrentTab(0);
                }
            } else
            {
                if (!isFinishing() && backKeyPressed)
                {
                    // Cleared first so each press produces at most one back action.
                    backKeyPressed = false;
                    if (tabHost.getCurrentTab() == 0)
                        showDialog(1);
                    else
                        tabHost.setCurrentTab(0);
                }
            }
            result = true;
        } else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The checker is fetched again for the new intent before the intent is processed.
        userManager = AppInstallChecker.getInstance(this);
        if (freshLaunch)
        {
            freshLaunch = false;
        }
        processIntent(intent);
    }

    @Override
    protected void onPause()
    {
        // Both listeners are dropped while paused and added back in onResume, so install and
        // receiver callbacks reach this shell only while it is resumed.
        RalreNexReceiver.unregisterListener(this);
        userManager.removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The badge is refreshed first, since installs may have changed while the listeners were
        // removed.
        updateBadgeCount();
        userManager.addListener((AppInstallListener) this);
        RalreNexReceiver.registerListener(this);
        int currentTab = tabHost.getCurrentTab();
        // The range check guards the page array. After a skin change the shell is finishing, so no
        // stored page is reactivated.
        if (!skinHasChanged && currentTab >= 0 && currentTab < 5)
            switchPage(tabPages[currentTab]);
    }

    @Override
    public void onTabChanged(String tabIndex)
    {
        // The argument is the tab tag, not a number; category selections are recorded only after
        // the first tab change.
        if (!firstTabSelection && "TAG_CATEGORY".equals(tabIndex))
            PageTracker.getInstance(this).record();
        firstTabSelection = false;
    }
}
