package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketCustomPushAppDialog;
import com.priravan.market.ui.MarketCustomPushNewDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Installing a game that has a custom push shows its overlay, which opens the game it recommends; uninstalling
 * one shows its dialog.
 */
@RunWith(MarketTestRunner.class)
public class CustomPushTest {
    /**
     * Each test is a new process: the push manager of an earlier test (with its pause after a shown push) and the
     * preference holder (with the time the pushes were fetched) are gone.
     */
    @org.junit.Before
    public void newProcess() {
        // With pushManager null, the next getInstance call builds a new manager instead of reusing
        // the one an earlier test left behind.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.CustomPushManager.class,
                "pushManager", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
    }

    @Test
    public void installingAGameShowsItsOverlay() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.openMain();
        // Opening the main screen must already have sent the push request; on failure the message
        // lists the keys the server did receive.
        assertTrue(server.keys().toString(), server.keys().contains("REQ_CPH_REQ"));
        JSONObject sudoku = server.catalog().appByPackage("org.example.sudoku");
        JSONObject blocks = server.catalog().appByPackage("org.example.blocks"); // the top game of its category
        // the start asks the server for its custom pushes in the background (2: shown on install)
        com.priravan.market.control.CustomPushManager pushes = com.priravan.market.control.CustomPushManager.getInstance(app);
        // The install below comes only after this wait, so the push for the game is already held
        // when the install happens; the wait gives up after 20 seconds.
        DownloadTest.waitFor(() -> pushes.getCustomPushInfo(sudoku.optString("package"), System.currentTimeMillis(), 2) != null, 20000);

        AppRunner.installPackage(sudoku.getString("package"), sudoku.getString("name"), sudoku.getInt("versionCode"));
        AppRunner.idle(500);
        // Robolectric records started services without running them, so only the overlay service
        // is picked out of the recorded intents and run here.
        for (Intent started : shadowOf(app).getAllStartedServices()) { // the system runs the overlay service the install starts
            if (started.getComponent().getClassName().equals(MarketCustomPushAppDialog.class.getName())) {
                AppRunner.runService(started);
            }
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View shown = null;
        // Every window is checked and the last one that contains the push text is kept; if none
        // contains it, shown stays null and the next assertion fails.
        for (View window : windows.getViews()) {
            shown = AppRunner.find(window, "Players of Sudoku Daily also like Block Stack") != null ? window : shown;
        }
        assertTrue(windows.getViews().toString(), shown != null);

        shown.findViewById(R.id.buttonOne).performClick();
        Intent details = null;
        // Up to 30 rounds of 100 ms each. Every round reads all started activities, since other
        // screens may start as well, and keeps the last intent for AppDetailsActivity.
        for (int i = 0; i < 30 && details == null; i++) {
            AppRunner.idle(100);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                details = next.getComponent().getClassName().equals(AppDetailsActivity.class.getName()) ? next : details;
            }
        }
        // The details screen gets the app as an AppInfo under EXTRA_DATA; its aid must be the
        // catalogue id of the recommended game, not the installed one.
        assertEquals(blocks.getLong("id"), ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
    }

    /** The install overlay's close area takes it off the screen at once. */
    @Test
    public void closingTheInstallOverlayRemovesIt() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.openMain();
        JSONObject racer = server.catalog().appByPackage("org.example.racer");
        com.priravan.market.control.CustomPushManager pushes = com.priravan.market.control.CustomPushManager.getInstance(app);
        DownloadTest.waitFor(() -> pushes.getCustomPushInfo(racer.optString("package"), System.currentTimeMillis(), 2) != null, 20000);
        AppRunner.installPackage(racer.getString("package"), racer.getString("name"), racer.getInt("versionCode"));
        AppRunner.idle(500);
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(MarketCustomPushAppDialog.class.getName())) {
                AppRunner.runService(started);
            }
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View shown = null;
        for (View window : windows.getViews()) {
            shown = AppRunner.find(window, "Players of Street Racer also like Kart Party") != null ? window : shown;
        }
        assertTrue(windows.getViews().toString(), shown != null);

        // After a single 100 ms idle the overlay's root view must already be gone from the window
        // manager, which shows that the close tap removes it at once.
        shown.findViewById(R.id.close).performClick();
        AppRunner.idle(100);
        assertTrue(windows.getViews().toString(), !windows.getViews().contains(shown));
    }

    /** Uninstalling a game shows its uninstall push: the titled dialog (type 2), whose button opens the game it recommends. */
    @Test
    public void uninstallingAGameShowsItsDialog() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject knight = server.catalog().appByPackage("org.example.knight");
        JSONObject dungeon = server.catalog().appByPackage("org.example.dungeon"); // the top game of its category
        // The game goes straight into the package manager before the market opens, so the market
        // finds it already installed and never sees an install event for it.
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo(); // on the phone before the market
        game.packageName = knight.getString("package");
        game.versionCode = knight.getInt("versionCode");
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = knight.getString("name");
        game.applicationInfo.sourceDir = new java.io.File(app.getCacheDir(), game.packageName + ".apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        AppRunner.openMain();
        // the start asks the server for its custom pushes in the background
        com.priravan.market.control.CustomPushManager pushes = com.priravan.market.control.CustomPushManager.getInstance(app);
        // The wait uses type 4 where the install tests use 2, and it ensures the push for this
        // game is held before the package is removed.
        DownloadTest.waitFor(() -> pushes.getCustomPushInfo(game.packageName, System.currentTimeMillis(), 4) != null, 20000);

        PackageChangesTest.uninstall(game.packageName);
        Intent dialog = null;
        // The dialog service may start only after some idling, so the check polls for up to 30
        // rounds of 100 ms and keeps the last MarketCustomPushNewDialog intent.
        for (int i = 0; i < 30 && dialog == null; i++) {
            AppRunner.idle(100);
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                dialog = started.getComponent().getClassName().equals(MarketCustomPushNewDialog.class.getName()) ? started : dialog;
            }
        }
        // If no dialog service was started, dialog is still null when it is passed here.
        AppRunner.runService(dialog); // as the system runs the dialog service the push starts
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View shown = null;
        for (View window : windows.getViews()) {
            // The dialog window is found by its title text among all the windows the window
            // manager holds.
            shown = AppRunner.find(window, "Before you go") != null ? window : shown;
        }
        assertTrue(windows.getViews().toString(), shown != null);

        shown.findViewById(R.id.marketDialogPullDownActionButton).performClick();
        Intent details = null;
        for (int i = 0; i < 30 && details == null; i++) {
            AppRunner.idle(100);
            // Each round takes started activities one at a time until none are left, so an intent
            // for a different screen cannot hide the details screen behind it.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                details = next.getComponent().getClassName().equals(AppDetailsActivity.class.getName()) ? next : details;
            }
        }
        // The uninstalled game's dialog recommends the top game of its category, so the details
        // screen must carry that game's id.
        assertEquals(dungeon.getLong("id"), ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
    }
}
