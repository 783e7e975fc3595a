/*
 * Exercises the app's desktop shortcuts: a web game page asks the JavaScript bridge for a launcher
 * shortcut, the test finds the install-shortcut broadcast by name and starts its target, and the
 * my-games shortcut's screen is dumped and checked for installed games and ordered
 * recommendations. Other tests open the shortcut bar's recommended games four at a time, check
 * text contrast on the gift and event tabs under native graphics, and start a pushed app icon to
 * see which details screen it asks for. Before each test DataPref's singleton is cleared so icons
 * from an earlier test do not carry over.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.MarketShortcutIconActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.WebPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A game page asks the bridge for a desktop shortcut (the launcher's install-shortcut broadcast), which opens
 * the game; the start makes the "my games" launcher icon, whose screen lists the games on the phone and the server's
 * recommended games.
 */
@RunWith(MarketTestRunner.class)
public class ShortcutsTest {
    /** A new start is a new process: the preference holder (a static singleton) does not keep an earlier test's icons. */
    @org.junit.Before
    public void newProcess() {
        // Clears the static field by reflection before each test, so no later use can reach an
        // earlier test's instance.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
    }

    /**
     * Returns the first broadcast sent so far that has the launcher's install-shortcut action and
     * the given shortcut name, or null when none matches; every broadcast since the app started is
     * searched, not only new ones.
     */
    private static Intent shortcutBroadcast(String name) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())
                    && name.equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aGamePagesShortcutOpensTheGameAndMyGamesListsTheGames() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        String game = server.baseUrl() + "/h5/g102.html";
        // The game URL is encoded into the url query of the anzhimarket deep link, so the started
        // link opens the web page screen on that game.
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("anzhimarket://webpageurl?url=" + Uri.encode(game))));
        Activity page = AppRunner.top(main);
        WebView view = WebPageTest.webView(page.getWindow().getDecorView());
        // The registered bridge is fetched from the shadow WebView under the name a new interface
        // instance reports; that extra instance serves only to supply the name.
        AnzhiJavaScriptInterface bridge = (AnzhiJavaScriptInterface) shadowOf(view).getJavascriptInterface(
                new AnzhiJavaScriptInterface((MarketBaseActivity) page).getJavaScriptInterfaceName());
        // Builds the LAUNCH payload the bridge receives as a string; its flag, type and open-mode
        // values are passed through as given.
        JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", 0x10010).put("PARAM",
                new JSONObject().put("TITLE", "Bubble Pop").put("URL", game).put("TYPE", 1).put("OPEN_MODE", 1)));
        bridge.createShortcutLauncher("Bubble Pop", server.baseUrl() + "/img/h5/g102.png", launch.toString());
        Intent shortcut = null;
        // The shortcut broadcast is not sent at once, so the test polls up to 50 times with 100 ms
        // idles, about five seconds, and ends with null if it never appears.
        for (int i = 0; i < 50 && shortcut == null; i++) {
            AppRunner.idle(100);
            shortcut = shortcutBroadcast("Bubble Pop");
        }
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The desktop icon's intent targets CooperateQuickIconActivity, not the page; starting it
        // must lead to WebPageActivity carrying the same URL in EXTRA_URL.
        assertEquals(CooperateQuickIconActivity.class.getName(), target.getComponent().getClassName());
        // a tap on the desktop icon opens the game's page
        Activity opened = AppRunner.top(AppRunner.start(target));
        assertEquals(WebPageActivity.class, opened.getClass());
        assertEquals(game, opened.getIntent().getStringExtra("EXTRA_URL"));

        // Installed before the my-games screen opens, so it must be listed among the phone's games
        // and left out of the recommendations.
        AppRunner.installPackage("org.example.knight", "Knight Tale", 20);
        // the start made the "my games" launcher icon; a tap on it opens the my-games screen
        Intent myGamesIcon = shortcutBroadcast(main.getString(R.string.my_game));
        Activity myGames = AppRunner.start((Intent) myGamesIcon.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertEquals(ShortCutActivity.class, myGames.getClass());
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(myGames);
        // the games on the phone, then the server's games by downloads, less the one installed
        assertTrue(views, views.contains("#name \"Knight Tale\""));
        String[] recommended = {"Block Stack", "Deep Dungeon", "Street Racer", "Kart Party"};
        // Checks order pairwise: each name's maybelike_text entry must come before the next one's,
        // e.g. Block Stack before Deep Dungeon; a missing name gives -1 and fails either clause.
        for (int i = 1; i < recommended.length; i++) {
            int before = views.indexOf("#maybelike_text \"" + recommended[i - 1] + "\"");
            assertTrue(views, before >= 0 && before < views.indexOf("#maybelike_text \"" + recommended[i] + "\""));
        }
        assertTrue(views, !views.contains("#maybelike_text \"Knight Tale\""));
        // The server's recorded request keys confirm the screen asked for the desktop recommended
        // game list.
        assertTrue(server.keys().contains("DESKTOP_RECOMMEND_GAME_LIST"));
    }

    /** The shortcut bar's "all apps" cell opens the server's recommended games, four at a time; "Show others" shows the next ones. */
    @Test
    public void shortcutBarsAllAppsCellShowsTheRecommendedGames() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity bar = AppRunner.start(new Intent(main, com.priravan.market.ui.ShortBarActivity.class));
        android.view.ViewGroup row = bar.findViewById(R.id.app_container);
        // Waits up to ten seconds for the bar's app row to fill before the grid is used.
        AppRunner.idleUntil(() -> row.getChildCount() > 0, 10000);
        android.widget.GridView grid = bar.findViewById(R.id.gridview);
        // The all-apps cell is the grid's last item, so its position is the count minus one.
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        // After the tap the popup must be shown with exactly four games, Block Stack among them
        // and Sudoku Daily not yet; the view dump is the failure message.
        assertTrue(AppRunner.dumpViews(bar), bar.findViewById(R.id.popup_root_view).isShown()
                && row.getChildCount() == 4 && AppRunner.find(row, "Block Stack") != null
                && AppRunner.find(row, "Sudoku Daily") == null);
        // The rotate button shows the next group: four cells remain and Sudoku Daily is now among
        // them.
        bar.findViewById(R.id.rotate_button).performClick();
        assertTrue(AppRunner.dumpViews(bar), row.getChildCount() == 4 && AppRunner.find(row, "Sudoku Daily") != null);
    }

    /** The my-games screen's gift centre and events tabs: their lists' words read on the lists' ground. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theGiftAndEventListsReadOnTheirGround() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity screen = AppRunner.start(new Intent(Intent.ACTION_MAIN).setClass(main, ShortCutActivity.class));
        android.view.View root = screen.getWindow().getDecorView();
        String[][] tabs = {{screen.getString(R.string.short_cut_tab_gift_center), "Block Stack holiday pack"},
                {screen.getString(R.string.short_cut_tab_anzhi_action), "Deep Dungeon launch party"}};
        for (String[] tab : tabs) {
            // Each tab label is waited for and tapped, then one of its known entries is waited
            // for; the nearest ListView above that entry is the list whose ground is checked.
            assertTrue(AppRunner.idleUntil(() -> AppRunner.find(root, tab[0]) != null, 10000));
            AppRunner.tap(AppRunner.find(root, tab[0]));
            assertTrue(AppRunner.dumpViews(screen), AppRunner.idleUntil(() -> AppRunner.find(root, tab[1]) != null, 10000));
            android.view.View list = AppRunner.find(root, tab[1]);
            while (!(list instanceof android.widget.ListView)) {
                list = (android.view.View) list.getParent();
            }
            // The ground colour is the top-left pixel of the list's bitmap background; the cast
            // fails if the background is not a BitmapDrawable.
            int ground = ((android.graphics.drawable.BitmapDrawable) list.getBackground()).getBitmap().getPixel(0, 0);
            assertReadable(list, list, ground);
        }
    }

    /** Each shown text on the list's own ground (no ground of its own between) reads there, its coloured parts too. */
    private static void assertReadable(android.view.View view, android.view.View list, int ground) {
        // Stops at views that are not shown and at any view other than the list with a background
        // of its own, since text inside those sits on a different ground.
        if (!view.isShown() || view != list && view.getBackground() != null) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            android.widget.TextView text = (android.widget.TextView) view;
            // Starts with the view's current text colour and adds each foreground colour span of
            // spanned text, so coloured parts are checked as well.
            java.util.List<Integer> colours = new java.util.ArrayList<>(java.util.List.of(text.getCurrentTextColor()));
            if (text.getText() instanceof android.text.Spanned) {
                android.text.Spanned spanned = (android.text.Spanned) text.getText();
                for (android.text.style.ForegroundColorSpan span
                        : spanned.getSpans(0, spanned.length(), android.text.style.ForegroundColorSpan.class)) {
                    colours.add(span.getForegroundColor());
                }
            }
            for (int colour : colours) {
                // calculateContrast gives a ratio from 1 to 21 and throws if the ground is not
                // opaque; each colour must reach 4.5, e.g. black on white gives 21 and passes. The
                // message names the text and both colours in hex.
                assertTrue(text.getText() + " #" + Integer.toHexString(colour) + " on #" + Integer.toHexString(ground),
                        androidx.core.graphics.ColorUtils.calculateContrast(colour, ground) >= 4.5);
            }
        }
        // Recurses into each child, so nested text anywhere under the list is checked unless a
        // background of its own stops the walk.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                assertReadable(((android.view.ViewGroup) view).getChildAt(i), list, ground);
            }
        }
    }

    /** A pushed app icon (the shortcut PushShortcutIconManager makes) opens the app's details while it is not installed. */
    @Test
    public void aPushedAppIconOpensTheAppsDetails() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        JSONObject app = server.catalog().appByPackage("org.example.weather");
        // The extras name an app that is never installed in this test and an apk path under the
        // cache directory, so the icon is expected to ask for the app's details.
        Intent icon = new Intent(Intent.ACTION_MAIN).setClass(main, MarketShortcutIconActivity.class)
                .putExtra("EXTRA_SHORTCUT_AID", app.getLong("id")).putExtra("EXTRA_SHORTCUT_PKG", app.getString("package"))
                .putExtra("EXTRA_SHORTCUT_NAME", app.getString("name"))
                .putExtra("EXTRA_SHORTCUT_PATH", main.getCacheDir() + "/org.example.weather.apk");
        // Clears earlier queued starts so the next started activity read below is the one this
        // icon asks for.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppRunner.start(icon);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(app.getLong("id"), ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
        // The details request must carry the data type 11 exactly, beside the app's id in
        // EXTRA_DATA.
        assertEquals(11, details.getIntExtra("EXTRA_DATA_TYPE", 0));
    }
}
