package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateWebPageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A partner channel's entry on the Discover tab opens the channel, which lists its news, newest first; an item
 * opens in the channel's web page.
 */
@RunWith(MarketTestRunner.class)
public class PartnerChannelTest {
    @Test
    public void channelEntryOpensTheChannelsNews() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = openDiscover();
        JSONObject channel = server.catalog().channels.get(0);
        View entry = clickable(AppRunner.find(main.getWindow().getDecorView(), channel.optString("name")));
        entry.performClick();
        Activity top = AppRunner.top(main);
        AppRunner.idle(3000);
        assertEquals(CooperateSubChannelActivity.class, top.getClass());
        String views = AppRunner.dumpViews(top);
        List<JSONObject> news = new ArrayList<>();
        JSONArray all = channel.optJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            news.add(all.getJSONObject(i));
        }
        news.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        int at = -1;
        for (JSONObject n : news) {
            int found = views.indexOf("\"" + n.optString("title") + "\"");
            assertTrue(n.optString("title") + "\n" + views, found > at);
            at = found;
        }

        // The newest item opens in the channel's web page, which loads the item's page from the server.
        View item = AppRunner.find(top.getWindow().getDecorView(), news.get(0).optString("title"));
        clickable(item).performClick();
        Activity page = AppRunner.top(top);
        AppRunner.idle(2000);
        assertEquals(CooperateWebPageActivity.class, page.getClass());
        String loaded = shadowOf(WebPageTest.webView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/news/" + news.get(0).optLong("id")));
        String html = LogoutTest.load(loaded, null);
        assertTrue(html, html.contains("<h1>" + news.get(0).optString("title") + "</h1>"));
    }

    /**
     * An item's web page, once loaded, records the read (COOPERATE_SCAN_RECORD) that the server keeps: the channel,
     * opened again, shows the item read once.
     */
    @Test
    public void openingAnItemsPageRecordsItsRead() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = openDiscover();
        JSONObject channel = server.catalog().channels.get(0);
        View entry = clickable(AppRunner.find(main.getWindow().getDecorView(), channel.optString("name")));
        entry.performClick();
        Activity list = AppRunner.top(main);
        AppRunner.idle(3000);
        String title = channel.optJSONArray("news").getJSONObject(1).optString("title");
        View item = AppRunner.find(list.getWindow().getDecorView(), title);
        assertEquals("0", reads(item));
        clickable(item).performClick();
        Activity page = AppRunner.top(list);
        AppRunner.idle(2000);
        android.webkit.WebView web = WebPageTest.webView(page.getWindow().getDecorView());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        for (int i = 0; i < 50 && !server.keys().contains("COOPERATE_SCAN_RECORD"); i++) {
            AppRunner.idle(200);
        }
        assertTrue(server.keys().toString(), server.keys().contains("COOPERATE_SCAN_RECORD"));
        page.finish();
        AppRunner.idle(500);
        entry.performClick();
        Activity again = AppRunner.top(main);
        AppRunner.idle(3000);
        assertEquals(AppRunner.dumpViews(again), "1", reads(AppRunner.find(again.getWindow().getDecorView(), title)));
    }

    /** Opens the main screen's Discover tab. */
    static Activity openDiscover() throws Exception {
        Activity main = AppRunner.openMainScreen();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_discover)).performClick();
        String channel = StandInServer.start().catalog().channels.get(0).optString("name"); // the tab's channels, from the server
        AppRunner.idleUntil(() -> AppRunner.find(main.getWindow().getDecorView(), channel) != null, 20000);
        // the clock starts afresh with each test: an earlier test's last tap is no double tap of this one's
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        return main;
    }

    /** The view that takes the tap on the given one: itself or the nearest parent with a click listener. */
    static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The read count on the news row of the item whose title is the given view. */
    static String reads(View title) {
        android.view.ViewGroup row = (android.view.ViewGroup) title.getParent();
        return ((android.widget.TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    /** At start the app puts a launcher icon for the partner channel the server offers; the icon opens the channel. */
    @Test
    public void theChannelsLauncherIconOpensTheChannel() throws Exception {
        MarketServer server = StandInServer.start();
        // a new process: the preference holders of an earlier test in this JVM (icons already made) are gone
        ReflectionHelpers.setStaticField(DataPref.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DataPrefBranch.class, "sInstance", null);
        Activity main = AppRunner.openMain();
        AppRunner.idle(3000);
        JSONObject channel = server.catalog().channels.get(0);
        Intent icon = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (channel.optString("name").equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                icon = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        assertEquals(CooperateQuickIconActivity.class.getName(), icon.getComponent().getClassName());
        AppRunner.start(icon);
        Activity top = AppRunner.top(main);
        AppRunner.idle(3000);
        assertEquals(CooperateSubChannelActivity.class, top.getClass());
        String views = AppRunner.dumpViews(top);
        JSONArray news = channel.optJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            assertTrue(views, views.contains("\"" + news.getJSONObject(i).optString("title") + "\""));
        }
    }

    /**
     * The screen that a tap opened, as the system starts it: with the market's main screen not in front (as after the
     * pop banner an earlier test fetched), the main screen is brought forward and opens it.
     */
    static Activity opened(Activity from) {
        Activity[] top = {AppRunner.top(from)};
        AppRunner.idleUntil(() -> (top[0] = AppRunner.top(top[0])) != from
                && !(top[0] instanceof com.priravan.market.ui.MainActivity), 10000);
        return top[0];
    }

    /**
     * A channel of groups (TYPE 1) shows a group per channel it gathers, its news and then its videos
     * (COOPERATE_CHANNEL_GROUP_LIST); the video group's "More" opens that video channel, which lists its videos
     * (COOPERATE_CHANNEL_VIDEO).
     */
    @Test
    public void aChannelOfGroupsShowsItsChannelsNewsAndVideosAndOpensItsVideoChannel() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = openDiscover();
        String groups = server.catalog().channels.get(2).optString("name");
        String videos = server.catalog().channels.get(1).optString("name");
        clickable(AppRunner.find(main.getWindow().getDecorView(), groups)).performClick();
        Activity top = opened(main);
        AppRunner.idleUntil(() -> AppRunner.find(top.getWindow().getDecorView(), "Ten minutes of Sudoku a day") != null, 10000);
        String views = AppRunner.dumpViews(top);
        // the user scrolls down to the videos
        View row = AppRunner.find(top.getWindow().getDecorView(), "Ten minutes of Sudoku a day");
        while (!(row instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        ((android.widget.ListView) row).setSelection(((android.widget.ListView) row).getCount() - 1);
        AppRunner.idleUntil(() -> AppRunner.find(top.getWindow().getDecorView(), videos) != null, 5000);
        views += AppRunner.dumpViews(top);
        int news = views.indexOf("\"Ten minutes of Sudoku a day\"");
        assertTrue(views, news > 0 && views.indexOf("\"Block Stack: level 40 walkthrough\"") > news);
        clickable(AppRunner.find(top.getWindow().getDecorView(), videos)).performClick();
        Activity channel = AppRunner.top(top);
        AppRunner.idleUntil(() -> AppRunner.find(channel.getWindow().getDecorView(), "Block Stack: the four-row combo") != null, 10000);
        views = AppRunner.dumpViews(channel);
        assertTrue(views, channel != top && views.contains("\"Block Stack: the four-row combo\"")
                && views.contains("\"Block Stack: level 40 walkthrough\""));
    }

    /**
     * A partner's page opened by the market's link (from a web page or another app) comes without its app;
     * the page asks the app by its package (COOPERATE_APP_INFO) and, answered, loads the page rather than "No network
     * connection".
     */
    @Test
    public void aPartnerPageOpenedWithoutItsAppLoads() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity page = openPartnerPage(server, main);
        assertEquals(CooperateWebPageActivity.class, page.getClass());
        boolean loaded = AppRunner.idleUntil(() -> WebPageTest.webView(page.getWindow().getDecorView()) != null, 10000);
        assertTrue(AppRunner.dumpViews(page), loaded);
        assertTrue(server.keys().toString(), server.keys().contains("COOPERATE_APP_INFO"));
        JSONObject news = server.catalog().channels.get(0).optJSONArray("news").getJSONObject(0);
        assertEquals(server.baseUrl() + "/news/" + news.optLong("id") + ".html",
                shadowOf(WebPageTest.webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Opens the first news item of the first partner channel in the channel's web page, by the market's link that
     * names the page and its app's package (as a partner's web page opens it); returns the page.
     */
    static Activity openPartnerPage(MarketServer server, Activity from) throws Exception {
        JSONObject channel = server.catalog().channels.get(0);
        JSONObject news = channel.optJSONArray("news").getJSONObject(0);
        JSONObject param = new JSONObject().put("TYPE", 2).put("URL", server.baseUrl() + "/news/" + news.optLong("id") + ".html")
                .put("NAME", channel.optString("name")).put("ID", news.optLong("id")).put("LCID", channel.optInt("cooperate"))
                .put("PACKAGE_NAME", server.catalog().app(news.optLong("app")).optString("package"));
        JSONObject launch = new JSONObject().put("FLG", com.priravan.market.control.LaunchManager.FLAG_COOPERATE_WEB_DETAIL)
                .put("PARAM", param);
        String info = android.net.Uri.encode(new JSONObject().put("LAUNCH", launch).toString());
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("anzhimarket://launch?info=" + info));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        return opened(AppRunner.start(link));
    }
}
