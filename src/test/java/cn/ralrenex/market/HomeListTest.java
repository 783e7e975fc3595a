package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Job 4 / the network path: the home tab shows the stand-in catalogue's featured apps, fetched through the app's engine. */
@RunWith(MarketTestRunner.class)
public class HomeListTest {
    @Test
    public void homeTabShowsTheServersApps() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.grantPermissions();
        Activity activity = AppRunner.launch();
        AppRunner.idle(500);
        AppRunner.clickInDialog(AppRunner.PRIVACY_ACCEPT);
        AppRunner.idle(5000);
        String views = AppRunner.dumpViews(AppRunner.top(activity));
        assertTrue(server.keys().toString(), server.keys().contains("HOME_RECOMMEND_PAGE_LIST"));
        String top = server.catalog().ranked(server.catalog().apps, "downloads").get(0).optString("name");
        assertTrue(views, views.contains("\"" + top + "\""));
    }
}
