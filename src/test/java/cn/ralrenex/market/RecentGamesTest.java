package cn.ralrenex.market;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.priravan.market.ui.MarketCustomPushAppDialog;
import com.priravan.market.ui.ShortCutActivity;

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
 * Job 56: a game played from the my-games screen is recorded, and the screen then lists it first; with the game
 * assistant on, the assistant's float window shows over a game in the foreground, and leaving a game shows its exit
 * push (job 58).
 */
@RunWith(MarketTestRunner.class)
public class RecentGamesTest {
    private static Activity myGames(Activity main) {
        Activity screen = AppRunner.start(new Intent(Intent.ACTION_MAIN).setClass(main, ShortCutActivity.class));
        AppRunner.idle(2000);
        return screen;
    }

    @Test
    public void aPlayedGameIsListedFirst() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.installPackage("org.example.knight", "Knight Tale", 20);
        AppRunner.installPackage("org.example.blocks", "Block Stack", 17);
        // the games on the phone that the server knows as games (MY_GAME_LIST)
        Activity screen = myGames(main);
        String before = AppRunner.dumpViews(screen);
        String second = before.indexOf("#name \"Knight Tale\"") < before.indexOf("#name \"Block Stack\"") ? "Block Stack" : "Knight Tale";
        String first = second.equals("Block Stack") ? "Knight Tale" : "Block Stack";
        assertTrue(before, before.contains("#name \"Knight Tale\"") && before.contains("#name \"Block Stack\""));
        View cell = AppRunner.find(screen.getWindow().getDecorView(), second);
        View grid = cell;
        while (!(grid instanceof AdapterView)) grid = (View) grid.getParent();
        int position = ((AdapterView<?>) grid).getPositionForView(cell);
        ((AdapterView<?>) grid).performItemClick(cell, position, position);
        AppRunner.idle(500);
        String after = AppRunner.dumpViews(myGames(main));
        assertTrue(after, after.indexOf("#name \"" + second + "\"") < after.indexOf("#name \"" + first + "\""));
    }

    /** The first window of the window manager under which a view has the given text, else null. */
    private static View windowWith(ShadowWindowManagerImpl windows, String text) {
        for (View window : windows.getViews()) {
            if (AppRunner.find(window, text) != null) {
                return window;
            }
        }
        return null;
    }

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

        shadowOf(usage).addEvent(knight.getString("package"), System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        for (int i = 0; i < 80 && ball(windows) == null; i++) {
            AppRunner.idle(100);
        }
        assertNotNull(windows.getViews().toString(), ball(windows));

        // the player leaves the game for another app: the ball goes, the game's exit push shows
        shadowOf(usage).addEvent("org.example.home", System.currentTimeMillis() + 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        String push = "Players of " + knight.getString("name") + " also like " + dungeon.getString("name");
        for (int i = 0; i < 80 && windowWith(windows, push) == null; i++) {
            AppRunner.idle(100);
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(MarketCustomPushAppDialog.class.getName())) {
                    AppRunner.runService(started); // the system runs the overlay service the push starts
                }
            }
        }
        assertNotNull(windows.getViews().toString(), windowWith(windows, push));
        assertNull(ball(windows));
    }
}
