package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priravan.market.ui.TaskCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The task centre lists the server's tasks with their points, as a guest sees them; a signed-in user's daily
 * sign-in reaches the task server; the redeem screen lists what points buy; a well-chosen app's step earns its points.
 */
@RunWith(MarketTestRunner.class)
public class TaskCentreTest {
    /**
     * A new start is a new process: the task centre's manager and the preference holders (static singletons) start
     * anew; an earlier test's holders kept its session and switches, so a later login sent its own daily sign-in and
     * a later guest's redeem screen asked as the earlier account.
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.TaskCenterManager.class,
                "mInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.AppPrefs.class, "sInstance", null);
        // and no account of an earlier test's login is kept (as RegisterTest.openLogin starts)
        com.priravan.market.persist.DataPref.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clearUserData();
    }

    @Test
    public void taskCentreListsTheServersTasks() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        // As ManageGroup.onTitleClick opens it.
        Activity tasks = AppRunner.start(new Intent(main, TaskCenterActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(tasks);
        assertTrue(server.keys().toString(), server.keys().contains("GET_UNLOGIN_TASKINFO"));
        int signIn = views.indexOf("\"Daily sign-in\"");
        int gift = views.indexOf("\"Claim a gift(0/3)\"");
        assertTrue(views, signIn >= 0 && signIn < gift && views.contains("\"+10\""));
    }

    /** The redeem screen lists what points buy, cheapest first, with what each costs. */
    @Test
    public void redeemScreenListsWhatPointsBuy() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity redeem = AppRunner.start(new Intent(main, com.priravan.market.ui.PointRedeemActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(redeem);
        // The first row is the cheapest of the server's redeemable prizes (the lottery's are not among them).
        int car = views.indexOf("\"Kart Party gold car\"");
        assertTrue(views, car >= 0 && views.indexOf("\"120 points\"") > car && !views.contains("Lucky draw"));
    }

    /**
     * Signed in, the task centre and the redeem screen ask the account's task server (not the guest requests): the
     * tasks with what the account has done of them, and what points buy.
     */
    @Test
    public void signedInTheTaskServerListsTheAccountsTasksAndWhatPointsBuy() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000039", "secret39");
        int asked = server.keys().size();
        Activity tasks = AppRunner.start(new Intent(login, TaskCenterActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(tasks);
        // (the login signed the day in once the account's centre told it the tasks: the daily sign-in is done)
        assertTrue(views, views.contains("\"Claim a gift(0/3)\"") && views.contains("\"Invite a friend(0/2)\""));
        Activity redeem = AppRunner.start(new Intent(tasks, com.priravan.market.ui.PointRedeemActivity.class));
        AppRunner.idle(3000);
        views = AppRunner.dumpViews(redeem);
        assertTrue(views, views.contains("\"Kart Party gold car\"") && views.contains("\"Phone top-up 5\""));
        java.util.List<String> keys = server.keys().subList(asked, server.keys().size());
        assertTrue(keys.toString(), !keys.contains("GET_UNLOGIN_TASKINFO") && !keys.contains("GET_UNLOGIN_EXCHANGEGIFTINFO"));
    }

    /**
     * Signed in, the user taps the daily sign-in of the task list: the task server credits it (the days in a row and
     * the points it answers are shown over the screen), and the sign-in leaves the tasks still to do.
     */
    @Test
    public void theDailySignInReachesTheTaskServerAndIsDone() throws Exception {
        MarketServer server = StandInServer.start();
        // a new process: the preference holder of an earlier test in this JVM (its session and switches) is gone
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000040", "secret40");
        Activity tasks = AppRunner.start(new Intent(login, TaskCenterActivity.class));
        AppRunner.idle(3000);
        View row = AppRunner.find(tasks.getWindow().getDecorView(), "Daily sign-in");
        // The login signs the day in by itself once it knows the account's tasks (AccountTransactionsActivity after
        // login), which the personal centre it lands on loads: then the server's list has it done already.
        if (row != null) {
            while (row.findViewById(R.id.task_info_holder_operator) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.task_info_holder_operator).performClick();
            AppRunner.idle(1000);
            String shown = "";
            WindowManager windows = (WindowManager) tasks.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                View text = AppRunner.find(window, tasks.getString(R.string.task_toast_sign_ok, 1, 5));
                shown += text == null ? "" : ((TextView) text).getText();
            }
            assertEquals(tasks.getString(R.string.task_toast_sign_ok, 1, 5), shown);
        }
        String views = AppRunner.dumpViews(tasks);
        assertTrue(views, !views.contains("\"Daily sign-in\"") && views.contains("\"Claim a gift(0/3)\""));
    }

    /** Signed in, a claimed gift counts toward "Claim a gift" and earns the task's points. */
    @Test
    public void aClaimedGiftCountsTowardTheGiftTask() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000043", "secret43");
        int before = points(login);
        AppRunner.installPackage("org.example.blocks", "Block Stack", 1);
        com.priravan.market.model.GiftInfo forGame = new com.priravan.market.model.GiftInfo();
        forGame.setGameName("Block Stack");
        forGame.setGamePkg("org.example.blocks");
        Activity more = AppRunner.start(new Intent(login, com.priravan.market.ui.GiftMoreActivity.class)
                .putExtra("EXTRA_DATA", forGame));
        AppRunner.idle(3000);
        GiftsTest.clickRow(AppRunner.find(more.getWindow().getDecorView(), "Block Stack starter pack"));
        Activity detail = AppRunner.top(more);
        AppRunner.idle(3000);
        AppRunner.find(detail.getWindow().getDecorView(), "Claim").performClick();
        AppRunner.idle(3000);
        int after = points(detail);
        Activity tasks = AppRunner.start(new Intent(detail, TaskCenterActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(tasks);
        // the task's points: "+10"
        assertTrue(views + "points " + before + " -> " + after, views.contains("\"Claim a gift(1/3)\"") && after == before + 10);
    }

    /**
     * Signed in, in a market process that its main screen is not part of (the user left it; the market
     * starts anew), the account's tasks hold "Read the news"; a partner's news page, read for its time, completes it
     * (SCAN_TASK_DONE): the task centre no longer lists it to do, and its points are the account's.
     */
    @Test
    public void aPartnerNewsPageReadCompletesTheNewsTask() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000044", "secret44");
        int before = points(login);
        // The user leaves the main screen, which the system destroys; the market starts anew (its task manager too).
        RegisterTest.main.finish();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, RegisterTest.main, "performDestroy");
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.TaskCenterManager.class,
                "mInstance", null);
        Activity tasks = AppRunner.start(new Intent(login, TaskCenterActivity.class));
        AppRunner.idleUntil(() -> AppRunner.find(tasks.getWindow().getDecorView(), "Read the news") != null, 10000);
        assertTrue(AppRunner.dumpViews(tasks), AppRunner.find(tasks.getWindow().getDecorView(), "Read the news") != null);
        Activity page = PartnerChannelTest.openPartnerPage(server, tasks);
        AppRunner.idleUntil(() -> WebPageTest.webView(page.getWindow().getDecorView()) != null, 10000);
        android.webkit.WebView web = WebPageTest.webView(page.getWindow().getDecorView());
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(server.keys().toString(), AppRunner.idleUntil(() -> server.keys().contains("SCAN_TASK_DONE"), 15000));
        // the task's points are shown over the screen, as the page's answer tells them
        String done = page.getString(R.string.task_finish_tips, 5);
        assertTrue(server.keys().toString(), AppRunner.idleUntil(() -> shown(page, done), 15000));
        Activity again = AppRunner.start(new Intent(page, TaskCenterActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(again);
        int after = points(again);
        assertTrue(views + "points " + before + " -> " + after, !views.contains("\"Read the news\"") && after == before + 5);
    }

    /** Whether the given words show in a window over the screen (the task centre's finish overlay). */
    private static boolean shown(Activity activity, String words) {
        WindowManager windows = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (AppRunner.find(window, words) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signed in, the well-chosen apps task opens the well-chosen apps; an app downloaded from there has a step to do
     * in it (sign in), and once the task server reports the step done (the heartbeat, as its alarm runs it), its
     * points are credited, on the server too.
     */
    @Test
    public void aWellChosenAppsStepEarnsItsPoints() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000065", "secret65");
        DownloadTest.phoneOnWifiWithStorage();
        Activity tasks = AppRunner.start(new Intent(login, TaskCenterActivity.class));
        AppRunner.idle(3000);
        View row = AppRunner.find(tasks.getWindow().getDecorView(), "Well-chosen apps(0/3)");
        while (row.findViewById(R.id.task_info_holder_operator) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.task_info_holder_operator).performClick();
        Activity chosen = AppRunner.top(tasks);
        AppRunner.idle(3000);
        assertEquals(com.priravan.market.ui.TaskWellChoosenActivity.class, chosen.getClass());
        android.widget.ListView list = AppDetailsTest.firstList(chosen.getWindow().getDecorView());
        int pos = AppDetailsTest.rowShowing(list, "Sky Cast");
        AppRunner.tap(AppRunner.find(list.getChildAt(pos - list.getFirstVisiblePosition()), "Download"));
        DownloadTest.startedServicesAndTip(chosen);
        com.priravan.market.control.DownloadManager downloads = com.priravan.market.control.DownloadManager.getInstance(chosen);
        assertTrue(AppRunner.idleUntil(() -> Integer.valueOf(5).equals(downloads.getDownloadState(1005)), 20000));
        com.priravan.market.control.GlobalData wealth = com.priravan.market.control.GlobalData.getInstance();
        long before = wealth.getUserWealthPointNum();
        AppRunner.runService(new Intent(chosen, com.priravan.market.app.TaskResultService.class).putExtra("OPT_TYPE", 1));
        // Sky Cast's step (catalogue "wellChosen"): 10 points
        assertTrue(server.keys().toString(), AppRunner.idleUntil(() -> wealth.getUserWealthPointNum() == before + 10, 10000));
        // The server holds the step done, once: the mall signs on with the app's points, and the task
        // centre of the market started anew (its task manager too) counts it
        Activity mall = AppRunner.start(new Intent(chosen, com.priravan.market.ui.GoldMallForDuibaActivity.class));
        java.util.function.Supplier<String> url = () -> WebPageTest.webView(mall.getWindow().getDecorView()) == null ? ""
                : String.valueOf(org.robolectric.Shadows.shadowOf(WebPageTest.webView(mall.getWindow().getDecorView())).getLastLoadedUrl());
        assertTrue(url.get(), AppRunner.idleUntil(() -> url.get().contains("&credits="), 10000)
                && url.get().contains("&credits=" + (before + 10) + "&"));
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.TaskCenterManager.class,
                "mInstance", null);
        Activity again = AppRunner.start(new Intent(chosen, TaskCenterActivity.class));
        AppRunner.idleUntil(() -> AppRunner.dumpViews(again).contains("\"Well-chosen apps(1/3)\""), 10000);
        assertTrue(AppRunner.dumpViews(again), AppRunner.dumpViews(again).contains("\"Well-chosen apps(1/3)\""));
    }

    /** The account's points as the personal centre shows them. */
    private static int points(Activity from) {
        Activity centre = AppRunner.start(new Intent(from, RegisterTest.personal.getClass()));
        AppRunner.idleUntil(() -> AppRunner.dumpViews(centre).contains("\"Points: "), 15000);
        String views = AppRunner.dumpViews(centre);
        return Integer.parseInt(views.replaceAll("(?s).*\"Points: (\\d+)\".*", "$1"));
    }

    /**
     * Signed in, the personal centre (where the login lands) loads the account's parts, its tasks among them; the
     * task centre opened after it lists the tasks to do.
     */
    @Test
    public void afterThePersonalCentreTheTaskCentreListsTheTasks() throws Exception {
        MarketServer server = StandInServer.start();
        FavouritesTest.loggedIn(server, "13800000041");
        Activity tasks = AppRunner.start(new Intent(RegisterTest.personal, TaskCenterActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(tasks);
        // (the daily sign-in may be done already: the login signs the day in once it knows the tasks)
        assertTrue(views, views.contains("\"Claim a gift(0/3)\"") && views.contains("\"Invite a friend(0/2)\""));
    }
}
