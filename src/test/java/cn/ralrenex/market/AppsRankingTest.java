package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.AppDailySortActivity;
import com.priravan.market.ui.FirstReleaseActivity;
import com.priravan.market.ui.GameFastAscendActivity;
import com.priravan.market.ui.GameTopActivity;
import com.priravan.market.ui.SoaringActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;
import unnamed.PagerView;

/**
 * The Apps tab lists the server's apps, most downloaded first, and asks for the page after them once, then
 * stops; the soaring and first-release ranking screens (opened as the launch manager opens them) list the apps by
 * downloads per day since release and by release date; the daily ranking shows its rank tabs, the three most downloaded apps on its podium and
 * the rest below them; the fast-rising games screen lists the games by downloads per day, grouped by category; the
 * game top ranking (as the launch manager opens it) shows the single-player games by downloads, rank 1 mid-podium.
 */
@RunWith(MarketTestRunner.class)
public class AppsRankingTest {
    @Test
    public void appsTabListsTheServersAppsByDownloadsPageAfterPage() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        int asked = server.requests.size();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_apps)).performClick();
        AppRunner.idle(3000);
        List<String> expected = new ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().kind("app"), "downloads")) {
            expected.add(a.optString("name"));
        }
        assertEquals(expected, rowTitles(shownList(main.getWindow().getDecorView())));
        assertTrue(server.keys().toString(), nextPageAsked(server, "TOP_LIST_ALL", expected.size()));
        // Once a page: the first, then the one after it, which is empty and ends the paging (it asked on without end).
        AppRunner.idle(2000);
        List<Integer> starts = new ArrayList<>();
        for (JSONObject r : server.requests.subList(asked, server.requests.size())) {
            if ("TOP_LIST_ALL".equals(r.optString("KEY")) && "1".equals(r.optString("CATEGORY"))) {
                starts.add(r.optInt("LIST_INDEX_START"));
            }
        }
        assertEquals(List.of(0, expected.size()), starts);

        List<JSONObject> all = new ArrayList<>(server.catalog().apps);
        all.sort(Comparator.comparingDouble((JSONObject a) -> -a.optLong("downloads")
                / (double) Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(a.optString("released")), LocalDate.now()))));
        main.startActivity(new Intent(main, SoaringActivity.class));
        Activity soaring = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(names(all), rowTitles(shownList(soaring.getWindow().getDecorView())));

        main.startActivity(new Intent(main, FirstReleaseActivity.class).putExtra("EXTRA_TYPE", 1));
        Activity firstRelease = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(names(server.catalog().ranked(server.catalog().apps, "released")),
                rowTitles(shownList(firstRelease.getWindow().getDecorView())));

        main.startActivity(new Intent(main, AppDailySortActivity.class));
        Activity daily = AppRunner.top(main);
        AppRunner.idle(2000);
        String views = AppRunner.dumpViews(daily);
        for (String podium : expected.subList(0, 3)) {
            assertTrue(views, views.contains("#maybelike_text \"" + podium + "\""));
        }
        assertTrue(views, views.contains("\"Popular\"") && views.contains("\"Newest\""));
        assertEquals(expected.subList(3, expected.size()), rowTitles(shownList(daily.getWindow().getDecorView())));
        // The chosen tab is marked: its word has a colour of its own, which a tap moves to the tab tapped.
        TextView popular = (TextView) AppRunner.find(daily.getWindow().getDecorView(), "Popular");
        TextView newest = (TextView) AppRunner.find(daily.getWindow().getDecorView(), "Newest");
        int chosen = popular.getCurrentTextColor();
        assertTrue(chosen != newest.getCurrentTextColor());
        AppRunner.tap(newest);
        AppRunner.idle(1000);
        assertTrue(chosen == newest.getCurrentTextColor() && chosen != popular.getCurrentTextColor());

        Map<Integer, List<String>> byCategory = new LinkedHashMap<>();
        for (JSONObject a : all) {
            if ("game".equals(a.optString("kind"))) {
                byCategory.computeIfAbsent(a.optInt("category"), c -> new ArrayList<>()).add(a.optString("name"));
            }
        }
        List<String> rising = new ArrayList<>();
        byCategory.values().forEach(rising::addAll);
        main.startActivity(new Intent(main, GameFastAscendActivity.class));
        Activity fast = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(rising, rowTitles(shownList(fast.getWindow().getDecorView())));
    }

    @Test
    public void gameTopListsTheSingleGamesByDownloads() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        // As LaunchManager.enterGameTop opens it for a FLAG_TOP_GAME_SINGLE launch (the server sends no such banner).
        main.startActivity(new Intent(main, GameTopActivity.class).putExtra("EXTRA_TITLE", "Top games")
                .putExtra("GAME_TOP_TAG", LaunchManager.FLAG_TOP_GAME_SINGLE));
        Activity top = AppRunner.top(main);
        AppRunner.idle(2000);
        List<JSONObject> single = new ArrayList<>(server.catalog().kind("game"));
        single.removeIf(g -> g.optBoolean("online"));
        List<String> ranked = names(server.catalog().ranked(single, "downloads"));
        // Rank 1 stands in the middle of the podium, rank 2 on its left, rank 3 on its right; the rest below.
        assertEquals(List.of(ranked.get(1), ranked.get(0), ranked.get(2)), podium(top.getWindow().getDecorView()));
        assertEquals(ranked.subList(3, ranked.size()), rowTitles(shownList(top.getWindow().getDecorView())));
        assertTrue(server.keys().toString(), server.requests.stream()
                .anyMatch(r -> "RANK_TAB_LIST".equals(r.optString("KEY")) && r.optInt("TYPE") == 3));
        // A tap on the "Newest" tab shows that ranking.
        AppRunner.tap(AppRunner.find(top.getWindow().getDecorView(), "Newest"));
        AppRunner.idle(2000);
        List<String> newest = names(server.catalog().ranked(single, "released"));
        assertEquals(List.of(newest.get(1), newest.get(0), newest.get(2)),
                podium(((PagerView) top.findViewById(R.id.android_bug_need_reqeust_layout)).getCurrentPage()));
    }

    /** See GameChannelTest: a new process starts without the settings this one keeps in memory. */
    @After
    public void endProcessSettings() {
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    private static List<String> names(List<JSONObject> apps) {
        List<String> names = new ArrayList<>();
        for (JSONObject a : apps) {
            names.add(a.optString("name"));
        }
        return names;
    }

    /** The podium's names under root, left to right. */
    private static List<String> podium(View root) {
        List<String> names = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return names;
        }
        if (root.getId() == R.id.maybelike_text) {
            names.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            names.addAll(podium(((ViewGroup) root).getChildAt(i)));
        }
        return names;
    }

    /** The titles of the list's app rows, top to bottom, as its adapter shows them. */
    static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            CharSequence title = title(row);
            if (title != null) {
                titles.add(title.toString());
            }
        }
        return titles;
    }

    private static CharSequence title(View view) {
        if (view instanceof TextWithDrawableView && ((TextWithDrawableView) view).getText() != null) {
            return ((TextWithDrawableView) view).getText();
        }
        if (view.getId() == R.id.txt_title && ((TextView) view).length() > 0) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence t = title(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first shown list view with an adapter under root. */
    static ListView shownList(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ListView && root.isShown() && ((ListView) root).getAdapter() != null) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lantern Maps, a third party's app (appFrom 2), has the button word the other rows show on the daily ranking. */
    @Test
    public void aThirdPartyAppsButtonShowsItsWordOnTheDailyRanking() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        main.startActivity(new Intent(main, AppDailySortActivity.class));
        Activity daily = AppRunner.top(main);
        AppRunner.idle(2000);
        ListView list = shownList(daily.getWindow().getDecorView());
        View maps = null;
        for (int i = 0; i < list.getAdapter().getCount() && maps == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            maps = "Lantern Maps".equals(String.valueOf(title(row))) ? row : null;
        }
        assertTrue(rowTitles(list).toString(), maps != null && AppRunner.find(maps, daily.getString(R.string.download)) != null);
    }

    /** Whether the app asked the key for the page that starts after the first one. */
    static boolean nextPageAsked(MarketServer server, String key, int start) {
        for (JSONObject r : server.requests) {
            if (key.equals(r.optString("KEY")) && r.optInt("LIST_INDEX_START") == start) {
                return true;
            }
        }
        return false;
    }

    /** A card of two apps that the Apps tab's list is given stays in it: a card keeps its place while two apps are left. */
    @Test
    public void aCardOfTwoAppsStaysInTheAppsTab() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_apps)).performClick();
        AppRunner.idle(3000);
        ListAdapter shown = shownList(main.getWindow().getDecorView()).getAdapter();
        if (shown instanceof android.widget.HeaderViewListAdapter) {
            shown = ((android.widget.HeaderViewListAdapter) shown).getWrappedAdapter();
        }
        com.priravan.market.ui.adapter.NewAppInfoListAdapter adapter = (com.priravan.market.ui.adapter.NewAppInfoListAdapter) shown;
        // a card as the server's cards come (HOT_APP_BANNERS): two games, which the Apps tab's rows do not hold
        List<com.priravan.market.model.AppInfo> apps = new ArrayList<>();
        for (JSONObject g : server.catalog().ranked(server.catalog().kind("game"), "downloads").subList(0, 2)) {
            com.priravan.market.model.AppInfo app = new com.priravan.market.model.AppInfo();
            app.setAid(g.optLong("id"));
            app.setPackageName(g.optString("package"));
            app.setAppName(g.optString("name"));
            apps.add(app);
        }
        com.priravan.market.model.NewListAppInfo card = new com.priravan.market.model.NewListAppInfo();
        card.setTypeStyle(com.priravan.market.model.NewListAppInfo.TYPE_STYLE_CARD);
        card.setTitle("Two to try");
        card.setInfo(new ArrayList<>(apps));
        card.setAllAppInfos(new ArrayList<>(apps));
        List<com.priravan.market.model.NewListAppInfo> shownItems = org.robolectric.util.ReflectionHelpers.getField(adapter, "mItems");
        List<com.priravan.market.model.NewListAppInfo> items = new ArrayList<>(shownItems);
        items.add(card);
        adapter.setData(items);
        AppRunner.idle(500);
        shownItems = org.robolectric.util.ReflectionHelpers.getField(adapter, "mItems");
        assertTrue(shownItems.toString(), shownItems.contains(card));
        assertEquals(2, card.getInfo().size());
    }
}
