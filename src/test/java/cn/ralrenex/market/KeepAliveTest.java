package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.priravan.market.app.AnzhiTaskService;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketReceiver;
import com.priravan.market.app.MarketSyncService;
import com.priravan.market.app.MarketSensitiveReceiver;
import com.priravan.market.gameassistant.GameAssistantWebViewLoadingFrame;
import com.priravan.market.ui.MarketCustomPushAppDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The daemon service starts its receivers and services, the task service reschedules itself, the sync account;
 * the start runs the foreground watch, with which the game assistant's float window shows over a game in the foreground
 * and leaving a game shows its exit push.
 */
@RunWith(MarketTestRunner.class)
public class KeepAliveTest {
    /** Each test is a new process: the foreground watch's record of the app on top starts empty. */
    @org.junit.After
    public void endProcess() {
        // The field is static, so it outlives each test's application; JUnit runs this after every
        // test, whether the test passed or failed.
        com.priravan.market.app.RecentGameService.sCurrentTopPkg = "";
    }

    @Test
    public void daemonStartsReceiversServicesAndTheSyncAccount() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before startCommand, in the order the system uses;
        // the arguments are flags 0 and start id 1.
        Robolectric.buildService(DaemonService.class, new Intent(app, DaemonService.class)).create().startCommand(0, 1);
        AppRunner.idle(2000);

        List<Class<?>> receivers = new ArrayList<>();
        // The shadow hands back wrappers, so the check compares the classes of the receivers and
        // not the instances.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.toString(), receivers.contains(MarketReceiver.class) && receivers.contains(MarketSensitiveReceiver.class));
        List<String> services = new ArrayList<>();
        // Each call removes one intent from the shadow's queue of started services, and null ends
        // the loop, so the queue is empty afterwards.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(AnzhiTaskService.class.getName())
                && services.contains(HandleService.class.getName()));

        // Exactly one account of this type must exist, so an account added twice fails here as
        // surely as a missing one.
        Account[] accounts = AccountManager.get(app).getAccountsByType("cn.ralrenex.market.count");
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "cn.ralrenex.market.provider"));
        // A non-null binder is what lets the sync framework talk to the sync service.
        assertTrue(Robolectric.buildService(MarketSyncService.class).create().get().onBind(new Intent()) != null);

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Starting the task service must leave one pending job that names that same service, which
        // is how it reschedules itself.
        Robolectric.buildService(AnzhiTaskService.class).create().startCommand(0, 1);
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals(AnzhiTaskService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    /** The first window of the window manager under which a view has the given text, else null. */
    private static View windowWith(ShadowWindowManagerImpl windows, String text) {
        // Checks the top-level windows in the order the shadow window manager lists them and
        // returns the first one whose tree holds the text.
        for (View window : windows.getViews()) {
            if (AppRunner.find(window, text) != null) {
                return window;
            }
        }
        return null;
    }

    /**
     * Takes the first window whose root view is itself an ImageView as the assistant's floating
     * ball.
     */
    private static ImageView ball(ShadowWindowManagerImpl windows) {
        for (View window : windows.getViews()) {
            if (window instanceof ImageView) {
                return (ImageView) window;
            }
        }
        return null;
    }

    @Test
    public void theAssistantShowsOverAGameAndLeavingItShowsItsExitPush() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted the market usage access; the game assistant is on (its default)
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AppRunner.openMain();
        AppRunner.runServices(); // the start asked for the foreground watch
        JSONObject knight = server.catalog().appByPackage("org.example.knight");
        JSONObject dungeon = server.catalog().appByPackage("org.example.dungeon"); // the top other game of its category
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        // The event is time-stamped now, inside any recent window a watch might query.
        shadowOf(usage).addEvent(knight.getString("package"), System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Polls at most 80 times at 100 ms, about 8 s of simulated idling, and stops as soon as a
        // ball window exists.
        for (int i = 0; i < 80 && ball(windows) == null; i++) {
            AppRunner.idle(100);
        }
        assertNotNull(windows.getViews().toString(), ball(windows));

        // the player leaves the game for another app: the ball goes, the game's exit push shows
        shadowOf(usage).addEvent("org.example.home", System.currentTimeMillis() + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The expected push text is built from the catalog's names for the game just left and for
        // the top other game of its category.
        String push = "Players of " + knight.getString("name") + " also like " + dungeon.getString("name");
        for (int i = 0; i < 80 && windowWith(windows, push) == null; i++) {
            AppRunner.idle(100);
            // Each round empties the started-service queue and runs only the push dialog's
            // service; any other started service is dropped unrun.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(MarketCustomPushAppDialog.class.getName())) {
                    AppRunner.runService(started); // the system runs the overlay service the push starts
                }
            }
        }
        assertNotNull(windows.getViews().toString(), windowWith(windows, push));
        // Once the player has left the game, no ImageView window may remain.
        assertNull(ball(windows));
    }

    /** Tapping the assistant's ball over a game opens its panel (its pages' offline views build with the retry below the text). */
    @Test
    public void tappingTheAssistantBallOpensItsPanel() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AppRunner.openMain();
        AppRunner.runServices();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        shadowOf(usage).addEvent(server.catalog().appByPackage("org.example.knight").getString("package"),
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        for (int i = 0; i < 80 && ball(windows) == null; i++) {
            AppRunner.idle(100);
        }
        ball(windows).performClick();
        AppRunner.idle(2000);
        // Any window whose tree holds a page group counts, and the loop keeps the last such
        // window.
        View panel = null;
        for (View window : windows.getViews()) {
            if (window instanceof android.view.ViewGroup && holds((android.view.ViewGroup) window,
                    com.priravan.market.gameassistant.GameAssistantPageGroup.class)) {
                panel = window;
            }
        }
        assertNotNull(windows.getViews().toString(), panel);
        // A nonzero height shows the panel was laid out, not only attached.
        assertTrue(panel.isShown() && panel.getHeight() > 0);
        // its first tab lists the server's guides for the game; a tap on its gift tab (礼包) and on its event tab (活动)
        // lists the game's gifts and events
        shown(panel, "Knight Tale: beating the dragon");
        AppRunner.tap(AppRunner.find(panel, "\u793c\u5305"));
        shown(panel, "Knight Tale novice pack");
        AppRunner.tap(AppRunner.find(panel, "\u6d3b\u52a8"));
        shown(panel, "Knight Tale guild week");
        // the player closes the panel by its logo, as the ball comes back
        firstClickableImage(panel).performClick();
        AppRunner.idle(500);
        assertNotNull(ball(windows));
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s, for a view with the text, then also requires it
     * to have been laid out with some height.
     */
    private static void shown(View panel, String text) {
        View view = null;
        for (int i = 0; i < 50 && view == null; i++) {
            AppRunner.idle(100);
            view = AppRunner.find(panel, text);
        }
        assertTrue(text + " " + view, view != null && view.getHeight() > 0);
    }

    private static View firstClickableImage(View view) {
        // Checks the view itself before its children, so an outer image that matches wins over any
        // image inside it.
        if (view instanceof ImageView && view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = firstClickableImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean holds(android.view.ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // && binds tighter than ||, so a child matches by its own type, or else by a search of
            // its subtree when it is a group.
            if (type.isInstance(child) || child instanceof android.view.ViewGroup && holds((android.view.ViewGroup) child, type)) {
                return true;
            }
        }
        return false;
    }

    /** A guide tapped in the assistant's panel opens in its page; the page's scroll listener hears a scroll past one screen. */
    @Test
    public void theAssistantsGuidePageReportsAScrollPastOneScreen() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AppRunner.openMain();
        AppRunner.runServices();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        shadowOf(usage).addEvent(server.catalog().appByPackage("org.example.knight").getString("package"),
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        for (int i = 0; i < 80 && ball(windows) == null; i++) {
            AppRunner.idle(100);
        }
        ball(windows).performClick();
        AppRunner.idle(2000);
        // Only the first page found across the windows is kept; later windows are not searched
        // once one is set.
        GameAssistantWebViewLoadingFrame page = null;
        for (View window : windows.getViews()) {
            if (page == null && window instanceof android.view.ViewGroup) {
                page = pageIn((android.view.ViewGroup) window);
            }
        }
        assertNotNull(windows.getViews().toString(), page);
        // The panel texts are then searched under the page's parent rather than under the whole
        // window.
        View panel = (View) page.getParent();
        shown(panel, "Knight Tale: beating the dragon");
        AppRunner.tap(AppRunner.find(panel, "Knight Tale: beating the dragon"));
        AppRunner.idle(500);
        assertTrue(page.isShown() && page.getHeight() > 0);
        // A one-element array lets the lambda raise the count, since a local int it captures must
        // stay effectively final.
        final int[] screens = {0};
        page.setScrollListener(() -> {
            screens[0]++;
            return true;
        });
        // The jump covers two screens' height in one call, and the test expects exactly one report
        // for it.
        page.getWebView().scrollTo(0, page.getHeight() * 2);
        AppRunner.idle(100);
        assertEquals(1, screens[0]);
    }

    /**
     * Searches depth-first and returns the first page it finds, taking a direct child before
     * anything nested inside it.
     */
    private static GameAssistantWebViewLoadingFrame pageIn(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            GameAssistantWebViewLoadingFrame page = child instanceof GameAssistantWebViewLoadingFrame
                    ? (GameAssistantWebViewLoadingFrame) child
                    : child instanceof android.view.ViewGroup ? pageIn((android.view.ViewGroup) child) : null;
            if (page != null) {
                return page;
            }
        }
        return null;
    }
}
