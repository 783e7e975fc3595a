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
 * Job 10: a partner channel's entry on the Discover tab opens the channel, which lists its news, newest first; an item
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
        AppRunner.idle(3000);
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
}
