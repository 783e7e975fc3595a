package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.ui.BannerThemeActivity;
import com.priravan.market.ui.BannerThemeNewActivity;
import com.priravan.market.ui.ChinesizationListActivity;
import com.priravan.market.ui.ExcellentSelectActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.NecessaryActivity;
import com.priravan.market.ui.RecommendAppListActivity;
import com.priravan.market.ui.SameAuthorActivity;
import com.priravan.market.ui.SceneListActivity;
import com.priravan.market.ui.UserDownloadMoreActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;
import unnamed.PagerView;

/**
 * The home tab's "Necessary" label opens the necessary apps, grouped by category; that screen's labels open the
 * excellent picks (best-rated, newest first; a pick opens its article), the localised games (grouped by game
 * category), a banner theme (the apps of a tag), a themed channel (a tab per category) and a follow banner (the
 * games). A tall screen, so that the first group and whole lists are shown.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CollectionsTest {
    /**
     * Each screen is finished and idled before the next label is opened, so the necessary screen
     * is the one searched for the next label.
     */
    @Test
    public void collectionsOpenFromTheirLabelsAndListTheServersApps() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity necessary = open(main, "Necessary");
        assertEquals(NecessaryActivity.class, necessary.getClass());
        // assertInOrder only needs each name after the previous one, so other text may appear
        // between the category heading and its apps.
        assertInOrder(necessary, groups(server, "app"));

        Activity picks = open(necessary, "Top picks");
        assertEquals(ExcellentSelectActivity.class, picks.getClass());
        List<String> best = new ArrayList<>();
        // Apps with eight or more stars, kept in their released ranking.
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "released")) {
            if (a.optInt("stars") >= 8) {
                best.add(a.optString("name"));
            }
        }
        assertInOrder(picks, best);
        View card = AppRunner.find(picks.getWindow().getDecorView(), best.get(0)); // the newest pick's article
        // The climb stops at the ListView's direct child, so performItemClick gets the row view
        // and its real position, which reaches the list's item listener.
        while (!(card.getParent() instanceof ListView)) {
            card = (View) card.getParent();
        }
        ListView cards = (ListView) card.getParent();
        cards.performItemClick(card, cards.getPositionForView(card), 0);
        Activity article = AppRunner.top(picks);
        assertEquals(WebPageActivity.class, article.getClass());
        String html = LogoutTest.load(LogoutTest.pageUrl(article), null);
        assertTrue(html, html.contains("<h1>" + best.get(0) + "</h1>"));
        article.finish();
        picks.finish();
        AppRunner.idle(300);

        Activity localised = open(necessary, "Localised");
        assertEquals(ChinesizationListActivity.class, localised.getClass());
        assertInOrder(localised, groups(server, "game"));
        localised.finish();
        AppRunner.idle(300);

        // Only a strictly larger count replaces the chosen tag, so ties keep the earlier tag, and
        // the first tag is taken even with no apps. For example, counts of 3, 5 and 5 choose the
        // second tag.
        JSONObject tag = null; // the banner theme: the tag most apps carry, its apps by downloads
        List<String> themed = new ArrayList<>();
        for (JSONObject t : server.catalog().tags) {
            List<String> apps = new ArrayList<>();
            for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
                // The \b boundaries keep id 2 from matching within 12: "[12]" fails, while
                // "[2,10]" matches.
                if (a.optJSONArray("tags").toString().matches(".*\\b" + t.optInt("id") + "\\b.*")) {
                    apps.add(a.optString("name"));
                }
            }
            if (tag == null || apps.size() > themed.size()) {
                tag = t;
                themed = apps;
            }
        }
        Activity theme = open(necessary, tag.optString("name"));
        assertEquals(BannerThemeActivity.class, theme.getClass());
        List<String> titles = new ArrayList<>();
        titles(theme.getWindow().getDecorView(), titles);
        // titles sees only the rows laid out, so the expected list is cut to that length.
        // Requiring three titles makes an empty or one-row screen fail.
        assertTrue(titles.toString(), titles.size() >= 3); // as many as the screen holds, in the server's order
        assertEquals(themed.subList(0, titles.size()), titles);
        theme.finish();
        AppRunner.idle(300);

        Activity channel = open(necessary, "Categories"); // the themed channel: a tab per category, the first one's apps
        assertEquals(BannerThemeNewActivity.class, channel.getClass());
        List<String> tabs = new ArrayList<>();
        for (JSONObject c : server.catalog().categories) {
            tabs.add(c.optString("name"));
        }
        assertInOrder(channel, tabs);
        List<String> first = groups(server, "app");
        titles.clear();
        titles(channel.getWindow().getDecorView(), titles);
        // The first entry of groups is the category name, which is not among the title views, so
        // it is dropped and only that category's apps are compared.
        assertEquals(first.subList(1, first.size()), titles);
        View decor = channel.getWindow().getDecorView();
        for (String t : tabs) { // the six tabs side by side on the screen
            View tab = (View) AppRunner.find(decor, t).getParent();
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            // Each tab's box must have width and lie wholly inside the window horizontally, which
            // fails if a tab is pushed off either edge.
            assertTrue(t + " " + tab, tab.getWidth() > 0 && at[0] >= 0 && at[0] + tab.getWidth() <= decor.getWidth());
        }
        // Tab index 3 matches categories.get(3), used below to build the expected list.
        AppRunner.tap(AppRunner.find(decor, tabs.get(3))); // a tap on a tab shows that category's apps
        AppRunner.idle(2000);
        List<String> puzzle = new ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
            if (a.optInt("category") == server.catalog().categories.get(3).optInt("id")) {
                puzzle.add(a.optString("name"));
            }
        }
        titles.clear();
        // Only the pager's current page is walked, so titles from other pages in the pager are not
        // counted.
        titles(((PagerView) channel.findViewById(R.id.android_bug_need_reqeust_layout)).getCurrentPage(), titles);
        assertEquals(puzzle, titles);
        channel.finish();
        AppRunner.idle(300);

        Activity follow = open(necessary, "To follow"); // the follow banner: the games by downloads
        assertEquals(MultiForumAppBannerActivity.class, follow.getClass());
        List<String> games = new ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().kind("game"), "downloads")) {
            games.add(a.optString("name"));
        }
        titles.clear();
        titles(follow.getWindow().getDecorView(), titles);
        assertTrue(titles.toString(), titles.size() >= 3);
        assertEquals(games.subList(0, titles.size()), titles);
        String shown = AppRunner.dumpViews(follow); // each row tells its app's size
        // The id must appear and never with empty text, so a row whose size line is blank fails.
        assertTrue(shown, shown.contains("#txt_center_info_without_img")
                && !shown.contains("#txt_center_info_without_img \"\""));
    }

    /**
     * From an app's detail page: its author opens the author's other apps; the detail feed's recommended row, the scene
     * of the app's tag and the "users also downloaded" row each open their whole list.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void detailCollectionsOpenFromTheAppsPage() throws Exception {
        MarketServer server = StandInServer.start();
        // Defaults to the most downloaded app; if several apps are named "Page Turner", the last
        // one in the catalogue is used.
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0);
        for (JSONObject a : server.catalog().apps) {
            if (a.optString("name").equals("Page Turner")) { // an author with another app
                app = a;
            }
        }
        Activity details = AppDetailsTest.openDetails(server, app);
        List<String> same = new ArrayList<>();
        List<String> best = new ArrayList<>();
        List<String> scene = new ArrayList<>();
        List<String> also = new ArrayList<>();
        String tag = null;
        for (JSONObject t : server.catalog().tags) {
            // The name of the tag whose id is the app's first tag id; it stays null when no tag
            // matches.
            tag = t.optInt("id") == app.optJSONArray("tags").optInt(0) ? t.optString("name") : tag;
        }
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "stars")) {
            // The app itself is marked with null in its rank position, and only that single null
            // is removed after the loop, leaving the other apps in star order.
            best.add(a == app ? null : a.optString("name"));
        }
        // One pass in downloads order fills the three lists, and each list leaves out the app
        // whose page is open.
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
            if (a != app && a.optString("author").equals(app.optString("author"))) {
                same.add(a.optString("name"));
            }
            if (a != app && a.optJSONArray("tags").toString().matches(".*\\b" + app.optJSONArray("tags").optInt(0) + "\\b.*")) {
                scene.add(a.optString("name"));
            }
            if (a != app && a.optString("kind").equals(app.optString("kind"))) {
                also.add(a.optString("name"));
            }
        }
        best.remove(null);
        Activity authors = open(details, app.optString("author"));
        String shown = AppRunner.dumpViews(authors);
        for (JSONObject a : server.catalog().apps) { // each row tells its app's downloads
            // Every app on the author's list must show its downloads count as "N downloads".
            assertTrue(shown, !same.contains(a.optString("name")) || shown.contains("\"" + a.optLong("downloads") + " downloads\""));
        }
        assertShows(authors, SameAuthorActivity.class, same);
        ListView feed = (ListView) details.findViewById(R.id.id_stickynavlayout_contentview);
        AppDetailsTest.rowShowing(feed, "Recommended");
        assertShows(open(details, "Recommended"), RecommendAppListActivity.class, best);
        AppDetailsTest.rowShowing(feed, tag);
        assertShows(open(details, tag), SceneListActivity.class, scene);
        AppDetailsTest.rowShowing(feed, "Users also downloaded");
        // the strip's cells show each name whole (two lines where one is too narrow)
        for (String name : also.subList(0, 3)) {
            android.widget.TextView cell = (android.widget.TextView) AppRunner.find(feed, name);
            assertTrue(name, cell != null && cell.getLayout().getEllipsisCount(cell.getLineCount() - 1) == 0);
        }
        Activity alsoList = open(details, "Users also downloaded");
        shown = AppRunner.dumpViews(alsoList);
        for (JSONObject a : server.catalog().apps) { // each row tells its app's downloads
            assertTrue(shown, !also.get(0).equals(a.optString("name"))
                    || shown.contains("\"" + a.optLong("downloads") + " downloads\""));
        }
        assertShows(alsoList, UserDownloadMoreActivity.class, also);
    }

    /**
     * Needs at least min(3, size) titles and never none, and compares them with the expected
     * prefix. If more titles are shown than apps are expected, subList throws. The list is then
     * finished and idled, so the caller's screen is back on top.
     */
    private static void assertShows(Activity list, Class<?> screen, List<String> apps) {
        assertEquals(screen, list.getClass());
        List<String> titles = new ArrayList<>();
        titles(list.getWindow().getDecorView(), titles);
        assertTrue(titles.toString(), titles.size() >= Math.min(3, apps.size()) && !titles.isEmpty());
        assertEquals(apps.subList(0, titles.size()), titles);
        list.finish();
        AppRunner.idle(300);
    }

    /** The first category of a type (the first group) followed by its apps, most downloaded first. */
    private static List<String> groups(MarketServer server, String type) {
        List<String> out = new ArrayList<>();
        for (JSONObject c : server.catalog().categories) {
            if (!type.equals(c.optString("type"))) {
                continue;
            }
            out.add(c.optString("name"));
            for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
                if (a.optInt("category") == c.optInt("id")) {
                    out.add(a.optString("name"));
                }
            }
            // Only the first category of the type is used.
            break;
        }
        return out;
    }

    /**
     * Climbs from the label's text to the nearest ancestor with a click listener, since the text
     * view itself may not take clicks.
     */
    private static Activity open(Activity from, String label) {
        View v = AppRunner.find(from.getWindow().getDecorView(), label);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // Clears the stored last-click time so this click is not measured against the one before
        // it.
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        v.performClick();
        // The new top activity is taken before idling, and the idle lets its content load before
        // the caller reads it.
        Activity top = AppRunner.top(from);
        AppRunner.idle(2000);
        return top;
    }

    /** The app titles of a list (drawn by TextWithDrawableView), in order. */
    private static void titles(View view, List<String> out) {
        // Title views that are not visible are skipped. A container's own visibility is not
        // checked, so its children are still walked.
        if (view instanceof TextWithDrawableView && view.getVisibility() == View.VISIBLE) {
            out.add(String.valueOf(((TextWithDrawableView) view).getText()));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                titles(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void assertInOrder(Activity activity, List<String> texts) {
        String views = AppRunner.dumpViews(activity);
        int at = -1;
        for (String t : texts) {
            // Each search starts just after the previous match, and found > at fails both a
            // missing text (-1 against a starting -1) and one found earlier. For example, with A
            // at 10, B is searched for from 11.
            int found = views.indexOf("\"" + t + "\"", at + 1);
            assertTrue(t + "\n" + views, found > at);
            at = found;
        }
    }

    /**
     * The follow banner, opened as its label opens it, lists the games; once closed, the download manager no longer
     * holds its list.
     */
    @Test
    public void aClosedFollowBannerLeavesNoListener() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.openMain();
        String first = server.catalog().ranked(server.catalog().kind("game"), "downloads").get(0).optString("name");
        // Built directly with the extras the follow label would pass; setup takes it through
        // create to resume.
        org.robolectric.android.controller.ActivityController<MultiForumAppBannerActivity> follow = org.robolectric.Robolectric
                .buildActivity(MultiForumAppBannerActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        MultiForumAppBannerActivity.class).putExtra("EXTRA_BANNER_ID", "game").putExtra("EXTRA_TITLE", "Games to follow")
                        .putExtra("EXTRA_BANNER_TYPE", 1).putExtra("EXTRA_IS_LOAD_DATA", true)).setup();
        View root = follow.get().getWindow().getDecorView();
        // Waits up to 15 seconds for the most downloaded game to appear, so the adapter exists and
        // has registered before the check.
        AppRunner.idleUntil(() -> AppRunner.find(root, first) != null, 15000);
        Object list = ReflectionHelpers.getField(follow.get(), "adapter");
        // The manager's observer list is held by reference, so the check after destroy reads the
        // same list.
        List<?> observers = ReflectionHelpers.getField(
                com.priravan.market.control.DownloadManager.getInstance(follow.get()), "mDownloadObs");
        assertTrue(AppRunner.dumpViews(follow.get()), list != null && observers.contains(list));
        // Driving pause, stop and destroy in that order lets the activity's teardown remove its
        // adapter.
        follow.pause().stop().destroy();
        assertTrue(!observers.contains(list));
    }
}
