package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.priravan.market.ui.NecessaryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Job 8: the home tab's "Necessary" label opens the necessary apps, grouped as the server groups them (by category);
 * a tall screen, so that the whole first group is shown.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NecessaryAppsTest {
    @Test
    public void necessaryLabelOpensTheGroupedApps() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        View label = AppRunner.find(main.getWindow().getDecorView(), "Necessary");
        while (!label.hasOnClickListeners()) {
            label = (View) label.getParent();
        }
        label.performClick();
        Activity top = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(NecessaryActivity.class, top.getClass());
        assertTrue(server.keys().toString(), server.keys().contains("NECESSARYSOFT"));
        String views = AppRunner.dumpViews(top);
        JSONObject first = server.catalog().categories.get(0);
        int at = views.indexOf("\"" + first.optString("name") + "\"");
        assertTrue(views, at >= 0);
        for (JSONObject app : server.catalog().ranked(server.catalog().apps, "downloads")) {
            if (app.optInt("category") == first.optInt("id")) {
                int next = views.indexOf("\"" + app.optString("name") + "\"", at);
                assertTrue(app.optString("name") + "\n" + views, next > at);
                at = next;
            }
        }
    }
}
