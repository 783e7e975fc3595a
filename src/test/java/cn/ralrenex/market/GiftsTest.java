package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.GiftHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** The gift home lists the server's gift games, newest gift first; a game lists its gifts; a gift opens its detail. */
@RunWith(MarketTestRunner.class)
public class GiftsTest {
    /** Clicks the list or grid row that holds the view, as a tap on that row does. */
    static void clickRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void giftHomeListsGamesAGameListsItsGiftsAGiftOpensItsDetail() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        // The gift centre as LaunchManager opens it (FLAG_GIFT_HOME).
        Activity home = AppRunner.start(new Intent(main, GiftHomeActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(home);
        // Games by their newest gift: Knight Tale (12-13), Block Stack (12-12), Deep Dungeon (12-01).
        assertTrue(views, views.indexOf("\"Knight Tale\"") >= 0
                && views.indexOf("\"Knight Tale\"") < views.indexOf("\"Block Stack\"")
                && views.indexOf("\"Block Stack\"") < views.indexOf("\"Deep Dungeon\""));
        // a game's lines (name, new gifts, "Gifts: N") are whole in its cell: the last as tall as the one above it
        android.view.ViewGroup lines = (android.view.ViewGroup) AppRunner.find(home.getWindow().getDecorView(), "Knight Tale").getParent();
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(lines.getChildAt(2).getGlobalVisibleRect(seen) && seen.height() == lines.getChildAt(1).getHeight());
        // and its name whole
        android.text.Layout deep = ((android.widget.TextView) AppRunner.find(home.getWindow().getDecorView(), "Deep Dungeon")).getLayout();
        assertTrue(deep.getEllipsisCount(0) == 0);
        clickRow(AppRunner.find(home.getWindow().getDecorView(), "Knight Tale"));
        Activity more = AppRunner.top(home);
        AppRunner.idle(3000);
        views = AppRunner.dumpViews(more);
        assertTrue(views, views.contains("\"Knight Tale winter pack\"") && views.contains("\"Knight Tale novice pack\""));
        // a gift's progress bar spans its row's text column
        View bar = ((android.view.ViewGroup) more.findViewById(R.id.gift_progress_lay)).getChildAt(0);
        assertTrue(bar.getWidth() + " px", bar.getWidth() == ((View) bar.getParent().getParent()).getWidth());
        // and the rows are parted by a thin line, not a band
        android.widget.ListView rows = DownloadTest.find(more.getWindow().getDecorView(), android.widget.ListView.class);
        assertTrue(rows.getDividerHeight() + " px", rows.getDividerHeight() <= more.getResources().getDisplayMetrics().density);
        clickRow(AppRunner.find(more.getWindow().getDecorView(), "Knight Tale winter pack"));
        Activity detail = AppRunner.top(more);
        AppRunner.idle(3000);
        assertTrue(AppRunner.dumpViews(detail), AppRunner.dumpViews(detail).contains("\"A fur cloak\""));
        // and the detail's bar spans the page
        bar = ((android.view.ViewGroup) detail.findViewById(R.id.gift_progress_box)).getChildAt(0);
        assertTrue(bar.getWidth() + " px", bar.getWidth() == ((View) bar.getParent().getParent()).getWidth());
        // the game's other gifts are listed below it, each title laid out to be seen
        android.widget.TextView second = (android.widget.TextView) detail.findViewById(R.id.second_gift_title);
        assertTrue(AppRunner.dumpViews(detail), "Knight Tale novice pack".contentEquals(second.getText()) && second.getHeight() > 0);
        // Claiming asks a signed-in user: a guest is sent to the account screen first.
        AppRunner.find(detail.getWindow().getDecorView(), "Claim").performClick();
        android.content.Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(String.valueOf(asked), asked != null
                && asked.getComponent().getClassName().endsWith("AccountTransactionsActivity"));
    }

    /** With two gift games installed, the gift home shows how many new gifts they have; its entry lists them. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void theNewGiftsOfInstalledGamesAreCountedAndListed() throws Exception {
        StandInServer.start();
        AppRunner.installPackage("org.example.knight", "Knight Tale", 1);
        AppRunner.installPackage("org.example.dungeon", "Deep Dungeon", 1);
        Activity main = AppRunner.openMain();
        Activity home = AppRunner.start(new Intent(main, GiftHomeActivity.class));
        AppRunner.idle(3000);
        // Knight Tale's three gifts and Deep Dungeon's one, all with codes left, on a row that holds its line
        android.widget.TextView entry = home.findViewById(R.id.last_gift_count);
        assertTrue(AppRunner.dumpViews(home), entry != null && entry.isShown() && entry.getHeight() >= entry.getLineHeight()
                && entry.getText().toString().equals(home.getString(R.string.gift_last_count, 4)));
        entry.performClick();
        Activity fresh = AppRunner.top(home);
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(fresh);
        assertTrue(views, views.indexOf("\"Knight Tale winter pack\"") >= 0
                && views.indexOf("\"Knight Tale winter pack\"") < views.indexOf("\"Deep Dungeon hero pack\"")
                && !views.contains("Block Stack"));
    }

    /** Gift search: the games whose name holds the words, with their gifts. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void giftSearchFindsGiftsByGameName() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity home = AppRunner.start(new Intent(main, GiftHomeActivity.class));
        AppRunner.idle(3000);
        ((android.widget.EditText) home.findViewById(R.id.gift_home_edit_search)).setText("dungeon");
        AppRunner.idle(2000);
        // as the words are typed: the game whose name holds them, and its newest gift above the suggestions
        String typed = AppRunner.dumpViews(home);
        assertTrue(typed, typed.contains("\"Deep Dungeon hero pack\"") && typed.contains("\"Deep Dungeon\""));
        // the suggestion row: its icon left of the name, on the name's line
        View name = home.findViewById(R.id.n7f090689);
        View icon = ((View) name.getParent()).findViewById(R.id.n7f0902ef);
        int[] n = new int[2];
        int[] i = new int[2];
        name.getLocationInWindow(n);
        icon.getLocationInWindow(i);
        assertTrue(i[0] + icon.getWidth() <= n[0] && i[1] < n[1] + name.getHeight() && n[1] < i[1] + icon.getHeight());
        home.findViewById(R.id.gift_home_btn_search).performClick();
        Activity found = AppRunner.top(home);
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(found);
        assertTrue(views, views.contains("\"Deep Dungeon hero pack\"") && !views.contains("Knight Tale"));
        // the results' search box shows the words whole, its Search button beside it
        android.widget.EditText box = found.findViewById(R.id.search_input);
        android.widget.Button go = found.findViewById(R.id.search_bt);
        android.graphics.Rect seen = new android.graphics.Rect();
        int[] b = new int[2];
        int[] g = new int[2];
        box.getLocationInWindow(b);
        go.getLocationInWindow(g);
        assertTrue("dungeon".contentEquals(box.getText()) && box.getGlobalVisibleRect(seen) && seen.height() == box.getHeight()
                && box.getHeight() >= box.getLineHeight() && b[0] + box.getWidth() <= g[0]
                && found.getString(R.string.search).contentEquals(go.getText()));
    }

    /**
     * A signed-in user claims a gift whose game is installed: the server hands out a code, the button shows the claim,
     * and My gifts lists it.
     */
    /** The game's gift list as the gift home opens it for a tapped game. */
    static Activity gamesGifts(Activity from, String name, String pkg) {
        com.priravan.market.model.GiftInfo forGame = new com.priravan.market.model.GiftInfo();
        forGame.setGameName(name);
        forGame.setGamePkg(pkg);
        Activity more = AppRunner.start(new Intent(from, com.priravan.market.ui.GiftMoreActivity.class)
                .putExtra("EXTRA_DATA", forGame));
        AppRunner.idleUntil(() -> { // until the list has the server's gifts of the game
            android.widget.ListView list = AppDetailsTest.firstList(more.getWindow().getDecorView());
            return list != null && list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }, 20000);
        assertTrue(AppRunner.dumpViews(more), AppRunner.find(more.getWindow().getDecorView(),
                name + " - " + more.getString(R.string.gift_name)) != null);
        return more;
    }

    @Test
    public void aSignedInUserClaimsACode() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000038", "secret38");
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = "org.example.dungeon";
        game.versionCode = 9;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        Activity more = gamesGifts(login, "Deep Dungeon", "org.example.dungeon");
        clickRow(AppRunner.find(more.getWindow().getDecorView(), "Deep Dungeon hero pack"));
        Activity detail = AppRunner.top(more);
        AppRunner.idle(3000);
        AppRunner.find(detail.getWindow().getDecorView(), "Claim").performClick();
        AppRunner.idle(3000);
        assertTrue(server.keys().toString(), server.keys().contains("GET_GIFT"));
        assertTrue(AppRunner.dumpViews(detail), AppRunner.dumpViews(detail).contains("#detail_action_text \"Claimed\""));
        android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(done != null && done.isShowing() && AppRunner.find(done.getWindow().getDecorView(), "Gift claimed") != null);
        // The dialog shows the code the server handed out, which is on the clipboard to paste in the game.
        String code = ((android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getText().toString();
        assertTrue(code, code.startsWith("503-")
                && AppRunner.find(done.getWindow().getDecorView(), detail.getString(R.string.gift_dlg_installed, code)) != null);
        // My gifts lists the claimed gift
        Activity mine = AppRunner.start(new Intent(detail, com.priravan.market.ui.LocalGiftActivity.class));
        AppRunner.idle(2000);
        assertTrue(AppRunner.dumpViews(mine), AppRunner.find(mine.getWindow().getDecorView(), "Deep Dungeon hero pack") != null);
    }

    /**
     * A gift's Claim, tapped while its game is not installed, waits for the game; the user looks at another gift of
     * the game meanwhile, installs the game, and the gift that waited is the one claimed.
     */
    @Test
    public void aGiftWaitingForItsGameIsClaimedOnceTheGameIsInstalled() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000039", "secret39");
        Activity more = gamesGifts(login, "Knight Tale", "org.example.knight");
        View row = AppRunner.find(more.getWindow().getDecorView(), "Knight Tale winter pack");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        ((View) AppRunner.find(row, "Claim").getParent()).performClick();
        AppRunner.idle(1000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss(); // it asks to download the game first
        clickRow(AppRunner.find(more.getWindow().getDecorView(), "Knight Tale guild pack"));
        Activity other = AppRunner.top(more);
        AppRunner.idle(2000);
        // back to the list: the gift's screen closes and the list is in front again
        other.finish();
        android.app.Instrumentation user = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        user.callActivityOnPause(other);
        user.callActivityOnPause(more);
        user.callActivityOnResume(more);
        user.callActivityOnStop(other);
        user.callActivityOnDestroy(other);
        AppRunner.idle(1000);
        AppRunner.installPackage("org.example.knight", "Knight Tale", 9);
        AppRunner.idleUntil(() -> server.keys().contains("GET_GIFT"), 10000);
        String claimed = null;
        for (JSONObject r : server.requests) {
            if ("GET_GIFT".equals(r.optString("KEY"))) {
                claimed = r.optString("GIFT_ID");
            }
        }
        PackageChangesTest.uninstall("org.example.knight"); // the app's lists of installed games drop it again
        assertEquals("506", claimed); // Knight Tale winter pack
    }

    /**
     * A gift category (as LaunchManager opens it for the game and app gift banners) lists the server's gifts of its
     * kind, newest first; a category tab without gifts says so.
     */
    @Test
    public void giftCategoriesListTheirGifts() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity games = AppRunner.start(new Intent(main, com.priravan.market.ui.GiftCategoryActivity.class)
                .putExtra("EXTRA_GIFT_TYPE", 2));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(games);
        assertTrue(views, views.indexOf("\"Knight Tale winter pack\"") >= 0
                && views.indexOf("\"Knight Tale winter pack\"") < views.indexOf("\"Block Stack holiday pack\"")
                && !views.contains("Pocket Notes"));
        Activity apps = AppRunner.start(new Intent(main, com.priravan.market.ui.GiftCategoryActivity.class)
                .putExtra("EXTRA_GIFT_TYPE", 1));
        AppRunner.idle(3000);
        assertTrue(AppRunner.dumpViews(apps), AppRunner.dumpViews(apps).contains("\"Pocket Notes premium week\""));
        // The second tab, as its tab selects it (without the slide, whose frames Robolectric's clock never ends).
        View group = AppRunner.find(apps.getWindow().getDecorView(), apps.getString(R.string.tab_gift_exclusive_app));
        while (!(group instanceof com.priravan.market.ui.PageGroup)) {
            group = (View) group.getParent();
        }
        ((com.priravan.market.ui.PageGroup) group).selectPage(1, false);
        AppRunner.idle(3000);
        assertTrue(AppRunner.dumpViews(apps), AppRunner.find(apps.getWindow().getDecorView(),
                apps.getString(R.string.gift_category_list_no_content)) != null);
    }

    /** The privilege red packets (as LaunchManager opens them) list the apps that hand one out, with the packet. */
    @Test
    public void privilegeRedPacketsListTheirApps() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity packets = AppRunner.start(new Intent(main, com.priravan.market.ui.PrivilegeEnvelopActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(packets);
        assertTrue(views, views.indexOf("\"New racers get a red packet of 88 coins\"") >= 0 && views.indexOf(
                "\"New racers get a red packet of 88 coins\"") < views.indexOf("\"A red packet of 50 coins for the first race\""));
    }

    /** Empty pages say so, with a button that has a word: the gift box of a user without gifts, and an empty New gifts. */
    @Test
    public void emptyPagesShowAMessageAndAButtonWithAWord() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000056", "secret56");
        // the gift box as LaunchManager opens it (FLAG_MY_PRIZE)
        Activity box = AppRunner.start(new Intent(login, com.priravan.market.ui.NumBoxActivity.class).putExtra("EXTRA_TYPE", 0));
        // the gift home keeps the installed gift games (none here) that its New gifts entry then asks for
        Activity home = AppRunner.start(new Intent(login, GiftHomeActivity.class));
        AppRunner.idle(3000);
        Activity news = AppRunner.start(new Intent(home, com.priravan.market.ui.GiftNewByPkgDateActivity.class));
        AppRunner.idle(3000);
        for (Activity empty : new Activity[] {box, news}) {
            View text = AppRunner.find(empty.getWindow().getDecorView(), empty.getString(R.string.empty_notice));
            View button = AppRunner.find(empty.getWindow().getDecorView(), empty.getString(R.string.no_content_goto_home));
            assertTrue(AppRunner.dumpViews(empty), text != null && text.isShown() && button != null && button.isShown());
        }
    }

    /** A tap on the gift home's top banner opens that gift's detail, asked by its id alone: its name and its dates. */
    @Test
    public void theGiftBannerOpensTheGiftsDetail() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity home = AppRunner.start(new Intent(main, GiftHomeActivity.class));
        AppRunner.idle(3000);
        // the banner shows a gift with codes left, its name under the picture; a tap on the picture opens it
        android.widget.TextView caption = (android.widget.TextView) ((android.view.ViewGroup) home.findViewById(R.id.selection_indicator)
                .getParent()).getChildAt(1);
        String name = caption.getText().toString();
        AppRunner.tap(home.findViewById(R.id.gallery));
        Activity detail = AppRunner.top(home);
        AppRunner.idle(3000);
        JSONObject gift = null;
        try (java.io.InputStream in = standin.server.Catalog.class.getResourceAsStream("catalog.json")) {
            org.json.JSONArray gifts = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("gifts");
            for (int i = 0; i < gifts.length(); i++) {
                if (gifts.getJSONObject(i).optString("name").equals(name)) {
                    gift = gifts.getJSONObject(i);
                }
            }
        }
        String views = AppRunner.dumpViews(detail);
        assertTrue(name + "\n" + views, gift != null && detail instanceof com.priravan.market.ui.GiftDetailActivity
                && !detail.isFinishing() && views.contains("\"" + name + "\"")
                && views.contains("\"" + gift.optString("added") + " - " + gift.optString("end") + "\"")
                && views.contains("\"" + detail.getString(R.string.activity_gift_from, gift.optString("end")) + "\""));
    }

    /**
     * The gift home banner's page marks are small dots, the current page's unlike the others, and leave
     * the gift's name whole (they were seven equal 24dp squares that cut the name to "Knight Tale win...").
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theBannersMarksShowTheCurrentPage() throws Exception {
        StandInServer.start();
        AppRunner.installPackage("org.example.knight", "Knight Tale", 1);
        AppRunner.installPackage("org.example.dungeon", "Deep Dungeon", 1);
        Activity home = AppRunner.start(new Intent(AppRunner.openMain(), GiftHomeActivity.class));
        AppRunner.idle(3000);
        View root = home.getWindow().getDecorView();
        assertTrue(((android.widget.TextView) AppRunner.find(root, "Knight Tale winter pack")).getLayout().getEllipsisCount(0) == 0);
        View marks = DownloadTest.find(root, com.priravan.common.ui.widget.SelectionIndicator.class);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(marks.getWidth(), marks.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        marks.draw(new android.graphics.Canvas(drawn));
        // each mark a run of drawn columns; the pixels it draws
        java.util.List<Integer> dots = new java.util.ArrayList<>();
        for (int x = 0, last = 0; x < drawn.getWidth(); x++) {
            int n = 0;
            for (int y = 0; y < drawn.getHeight(); y++) {
                n += android.graphics.Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
            }
            if (n > 0 && last == 0) {
                dots.add(0);
            }
            if (n > 0) {
                dots.set(dots.size() - 1, dots.get(dots.size() - 1) + n);
            }
            last = n;
        }
        // the first page is shown: its mark alone differs
        assertTrue(dots.toString(), dots.size() > 1 && java.util.Collections.frequency(dots, dots.get(0)) == 1
                && java.util.Collections.frequency(dots, dots.get(1)) == dots.size() - 1);
    }

    /** With two gift games installed, the gift home shows its top banner of gifts and its featured cards whole. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void theGiftHomeShowsItsBannerAndFeaturedCards() throws Exception {
        StandInServer.start();
        AppRunner.installPackage("org.example.knight", "Knight Tale", 1);
        AppRunner.installPackage("org.example.dungeon", "Deep Dungeon", 1);
        Activity main = AppRunner.openMain();
        Activity home = AppRunner.start(new Intent(main, GiftHomeActivity.class));
        AppRunner.idle(3000);
        View root = home.getWindow().getDecorView();
        // the top banner: the newest gift with codes left, by name
        assertTrue(AppRunner.dumpViews(home), home.findViewById(R.id.gallery).isShown()
                && AppRunner.find(root, "Knight Tale winter pack").isShown());
        // the featured strip below its heading: the installed gift games' cards, whole
        View strip = ((android.view.ViewGroup) AppRunner.find(root, home.getString(R.string.gift_recommend_list)).getParent()).getChildAt(3);
        android.graphics.Rect seen = new android.graphics.Rect();
        for (String name : new String[] {"Knight Tale", "Deep Dungeon"}) {
            View card = (View) AppRunner.find(strip, name).getParent().getParent();
            assertTrue(name, card.getGlobalVisibleRect(seen) && seen.height() == card.getHeight());
        }
    }

    /**
     * A gift that opens later is reserved (GIFT_RESERVE), and one whose codes are all handed out gives one
     * of them again (GET_GIFT_AMOYNO), each from its detail page.
     */
    @Test
    public void aGiftIsReservedAndAUsedCodeIsFound() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000064", "secret64");
        AppRunner.installPackage("org.example.racer", "Street Racer", 64);
        Activity more = gamesGifts(login, "Street Racer", "org.example.racer");
        clickRow(AppRunner.find(more.getWindow().getDecorView(), "Street Racer season pass"));
        Activity detail = AppRunner.top(more);
        AppRunner.idle(3000);
        AppRunner.find(detail.getWindow().getDecorView(), detail.getString(R.string.bt_gift_info_link)).performClick();
        AppRunner.idleUntil(() -> detail.getString(R.string.bt_download_game).contentEquals(
                ((android.widget.TextView) detail.findViewById(R.id.detail_action_text)).getText()), 10000);
        android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.dumpViews(detail), AppRunner.dumpViews(detail).contains("#status_text \"Now 1 reserved\"")
                && AppRunner.find(done.getWindow().getDecorView(), detail.getString(R.string.toast_reserve_gift_success)) != null);
        detail.finish();
        clickRow(AppRunner.find(more.getWindow().getDecorView(), "Street Racer nitro pack"));
        Activity used = AppRunner.top(more);
        AppRunner.idle(3000);
        AppRunner.find(used.getWindow().getDecorView(), "Find a code").performClick();
        AppRunner.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != done, 10000);
        // the code, on the clipboard to paste in the game, is one the gift handed out
        String code = ((android.content.ClipboardManager) used.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getText().toString();
        android.view.View shown = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(code, code.startsWith("509-") && AppRunner.find(shown, used.getString(R.string.gift_obtain_dlg_over_title_success)) != null
                && AppRunner.find(shown, used.getString(R.string.gift_dlg_installed, code)) != null);
    }

    /**
     * The personal centre opened to claim a random gift (NEXT_OPT 1, here by a launch link) claims one, and
     * the gift box that it counts in lists the claimed gift.
     */
    @Test
    public void thePersonalCentreClaimsARandomGift() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000063", "secret63");
        String launch = "{\"LAUNCH\":{\"FLG\":38797312,\"PARAM\":{\"NEXT_OPT\":1}}}";
        Activity personal = AppRunner.top(AppRunner.start(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("anzhimarket://launch?info=" + android.net.Uri.encode(launch)))));
        String counted = "(?s).*\"\u5b58\u53f7\u7bb1\"\\s+\\S+ \"1\".*"; // its gift box counts the claimed gift
        AppRunner.idleUntil(() -> AppRunner.dumpViews(personal).matches(counted), 10000);
        assertTrue(AppRunner.dumpViews(personal), personal instanceof com.priravan.market.ui.AccountPersonalActivity
                && AppRunner.dumpViews(personal).matches(counted));
        AppRunner.tap(AppRunner.find(personal.getWindow().getDecorView(), "\u5b58\u53f7\u7bb1"));
        Activity box = AppRunner.top(personal);
        java.util.List<String> names = new java.util.ArrayList<>();
        try (java.io.InputStream in = standin.server.Catalog.class.getResourceAsStream("catalog.json")) {
            org.json.JSONArray gifts = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("gifts");
            for (int i = 0; i < gifts.length(); i++) {
                names.add(gifts.getJSONObject(i).optString("name"));
            }
        }
        // the claimed gift's row: one of the server's gifts, by its name
        java.util.function.BooleanSupplier listed = () -> {
            android.widget.ListView list = AppDetailsTest.firstList(box.getWindow().getDecorView());
            return list != null && list.getChildCount() > 0 && drawnTexts(list.getChildAt(0)).stream().anyMatch(names::contains);
        };
        AppRunner.idleUntil(listed, 10000);
        assertTrue(AppRunner.dumpViews(box), box instanceof com.priravan.market.ui.NumBoxActivity && listed.getAsBoolean());
    }

    /** The texts of the drawn text views (TextWithDrawableView) under a view. */
    private static java.util.List<String> drawnTexts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof com.priravan.market.ui.widget.TextWithDrawableView) {
            texts.add(String.valueOf(((com.priravan.market.ui.widget.TextWithDrawableView) view).getText()));
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.addAll(drawnTexts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The my-games screen's gift centre tab lists the gifts of the games, newest first. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void theMyGamesGiftCentreListsGifts() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity screen = AppRunner.start(new Intent(Intent.ACTION_MAIN).setClass(main, com.priravan.market.ui.ShortCutActivity.class));
        AppRunner.idle(2000);
        AppRunner.tap(AppRunner.find(screen.getWindow().getDecorView(), screen.getString(R.string.short_cut_tab_gift_center)));
        AppRunner.idleUntil(() -> AppRunner.dumpViews(screen).contains("\"Block Stack holiday pack\""), 10000);
        String views = AppRunner.dumpViews(screen);
        assertTrue(views, views.indexOf("\"Knight Tale winter pack\"") >= 0
                && views.indexOf("\"Knight Tale winter pack\"") < views.indexOf("\"Block Stack holiday pack\""));
    }
}
