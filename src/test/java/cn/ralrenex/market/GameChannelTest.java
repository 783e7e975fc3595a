package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.GameSingleActivity;
import com.priravan.market.ui.NewServerActivity;
import com.priravan.market.ui.OnlineGameActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The Games tab lists the server's games, most downloaded first; the online and single-player screens (opened
 * as the launch manager opens them while the Games tab shows its hot list only) list the matching games, and the
 * new-server screen the games whose next server opens, earliest first.
 */
@RunWith(MarketTestRunner.class)
public class GameChannelTest {
    /**
     * The settings keep their values in memory in a process-wide instance, which outlives this test in the test JVM;
     * a new process starts without them (the next test launches the app as on a first run).
     */
    @After
    public void endProcessSettings() {
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void gamesTabAndOnlineAndSinglePlayerScreensListTheirGames() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_games)).performClick();
        AppRunner.idle(3000);
        assertEquals(games(server, null), AppsRankingTest.rowTitles(AppsRankingTest.shownList(main.getWindow().getDecorView())));

        main.startActivity(new Intent(main, OnlineGameActivity.class));
        Activity online = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(games(server, true), AppsRankingTest.rowTitles(AppsRankingTest.shownList(online.getWindow().getDecorView())));

        main.startActivity(new Intent(main, GameSingleActivity.class));
        Activity single = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(games(server, false), AppsRankingTest.rowTitles(AppsRankingTest.shownList(single.getWindow().getDecorView())));

        // the new-server screen (games tab) lists the games whose next server opens, earliest first
        main.startActivity(new Intent(main, NewServerActivity.class).putExtra("EXTRA_TAB_INDEX", 1));
        Activity servers = AppRunner.top(main);
        AppRunner.idle(2000);
        List<JSONObject> opening = new ArrayList<>();
        for (JSONObject g : server.catalog().kind("game")) {
            if (g.has("server")) {
                opening.add(g);
            }
        }
        opening.sort((a, b) -> a.optString("server").split(" opens ")[1].compareTo(b.optString("server").split(" opens ")[1]));
        List<String> names = new ArrayList<>();
        for (JSONObject g : opening) {
            names.add(g.optString("name"));
        }
        assertEquals(names, AppsRankingTest.rowTitles(AppsRankingTest.shownList(servers.getWindow().getDecorView())));
        // "Remind me" on the first of them: the server sets the reminder, and the app says so
        AppRunner.tap(AppRunner.find(servers.getWindow().getDecorView(), "Remind me"));
        AppRunner.idle(2000);
        assertTrue(AppRunner.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                servers.getString(R.string.new_server_dlg_reserve_success_notinstalled)) != null);

        // its apps tab: no new apps in the catalogue, so "You may also like" lists the apps, most downloaded first
        main.startActivity(new Intent(main, NewServerActivity.class).putExtra("EXTRA_TAB_INDEX", 0));
        Activity apps = AppRunner.top(main);
        AppRunner.idle(2000);
        names.clear();
        for (JSONObject a : server.catalog().ranked(server.catalog().kind("app"), "downloads")) {
            names.add(a.optString("name"));
        }
        assertEquals(names, AppsRankingTest.rowTitles(AppsRankingTest.shownList(apps.getWindow().getDecorView())));
        assertTrue(AppRunner.dumpViews(apps).contains("\"You may also like\""));
    }

    /**
     * Signed in with the game installed, "Get code" on a new server with activation codes takes one from the server:
     * the app says so and puts the code on the clipboard.
     */
    @Test
    public void aNewServersGetCodeGivesAnActivationCode() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = FavouritesTest.loggedIn(server, "13800000064");
        AppRunner.installPackage("org.example.dungeon", "Deep Dungeon", 102);
        main.startActivity(new Intent(main, NewServerActivity.class).putExtra("EXTRA_TAB_INDEX", 1));
        Activity servers = AppRunner.top(main);
        AppRunner.idle(2000);
        // Deep Dungeon's server, the one with codes, opens last: at the list's end
        android.widget.ListView list = AppDetailsTest.firstList(servers.getWindow().getDecorView());
        list.setSelection(list.getCount() - 1);
        AppRunner.idle(500);
        AppRunner.tap(AppRunner.find(list, servers.getString(R.string.grab_code)));
        ClipboardManager clipboard = (ClipboardManager) servers.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(server.keys().toString(), AppRunner.idleUntil(() -> clipboard.getText() != null, 10000));
        assertEquals("S2002-1001", clipboard.getText().toString());
        String said = servers.getString(R.string.new_server_grab_ok_no_start);
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppRunner.find(d.getWindow().getDecorView(), said) != null), 10000));
    }

    /** The catalogue's games (all, online or single-player), most downloaded first. */
    private static List<String> games(MarketServer server, Boolean online) {
        List<String> names = new ArrayList<>();
        for (JSONObject g : server.catalog().ranked(server.catalog().kind("game"), "downloads")) {
            if (online == null || g.optBoolean("online") == online) {
                names.add(g.optString("name"));
            }
        }
        return names;
    }
}
