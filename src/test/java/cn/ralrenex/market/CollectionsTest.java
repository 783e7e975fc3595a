package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.priravan.market.ui.BannerThemeActivity;
import com.priravan.market.ui.BannerThemeNewActivity;
import com.priravan.market.ui.ChinesizationListActivity;
import com.priravan.market.ui.ExcellentSelectActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.NecessaryActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Job 8: the home tab's "Necessary" label opens the necessary apps, grouped by category; that screen's labels open the
 * excellent picks (best-rated, newest first), the localised games (grouped by game category), a banner theme (the
 * apps of a tag), a themed channel (a tab per category) and a follow banner (the games). A tall screen, so that the first group and whole lists are shown.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CollectionsTest {
    @Test
    public void collectionsOpenFromTheirLabelsAndListTheServersApps() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity necessary = open(main, "Necessary");
        assertEquals(NecessaryActivity.class, necessary.getClass());
        assertInOrder(necessary, groups(server, "app"));

        Activity picks = open(necessary, "Excellent picks");
        assertEquals(ExcellentSelectActivity.class, picks.getClass());
        List<String> best = new ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "released")) {
            if (a.optInt("stars") >= 8) {
                best.add(a.optString("name"));
            }
        }
        assertInOrder(picks, best);
        picks.finish();
        AppRunner.idle(300);

        Activity localised = open(necessary, "Localised games");
        assertEquals(ChinesizationListActivity.class, localised.getClass());
        assertInOrder(localised, groups(server, "game"));
        localised.finish();
        AppRunner.idle(300);

        JSONObject tag = null; // the banner theme: the tag most apps carry, its apps by downloads
        List<String> themed = new ArrayList<>();
        for (JSONObject t : server.catalog().tags) {
            List<String> apps = new ArrayList<>();
            for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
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
        assertEquals(first.subList(1, first.size()), titles);
        channel.finish();
        AppRunner.idle(300);

        Activity follow = open(necessary, "Games to follow"); // the follow banner: the games by downloads
        assertEquals(MultiForumAppBannerActivity.class, follow.getClass());
        List<String> games = new ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().kind("game"), "downloads")) {
            games.add(a.optString("name"));
        }
        titles.clear();
        titles(follow.getWindow().getDecorView(), titles);
        assertTrue(titles.toString(), titles.size() >= 3);
        assertEquals(games.subList(0, titles.size()), titles);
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
            break;
        }
        return out;
    }

    private static Activity open(Activity from, String label) {
        View v = AppRunner.find(from.getWindow().getDecorView(), label);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Activity top = AppRunner.top(from);
        AppRunner.idle(2000);
        return top;
    }

    /** The app titles of a list (drawn by TextWithDrawableView), in order. */
    private static void titles(View view, List<String> out) {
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
            int found = views.indexOf("\"" + t + "\"", at + 1);
            assertTrue(t + "\n" + views, found > at);
            at = found;
        }
    }
}
