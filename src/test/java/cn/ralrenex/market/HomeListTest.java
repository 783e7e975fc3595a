package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.priravan.market.ui.widget.PullToRefreshViewWrapper;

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

    @Test
    public void withTheServerStoppedTheHomeTabShowsTheNetworkError() throws Exception {
        StandInServer.stop();
        try {
            AppRunner.grantPermissions();
            Activity activity = AppRunner.launch();
            AppRunner.idle(500);
            AppRunner.clickInDialog(AppRunner.PRIVACY_ACCEPT);
            AppRunner.idle(5000);
            String views = AppRunner.dumpViews(AppRunner.top(activity));
            assertTrue(views, views.contains("#offline_view"));
        } finally {
            StandInServer.restart();
        }
    }

    @Test
    public void pullingTheHomeListAsksTheServerAgain() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.grantPermissions();
        Activity activity = AppRunner.launch();
        AppRunner.idle(500);
        AppRunner.clickInDialog(AppRunner.PRIVACY_ACCEPT);
        AppRunner.idle(3000);
        Activity main = AppRunner.top(activity);
        PullToRefreshViewWrapper wrapper = (PullToRefreshViewWrapper) main.findViewById(R.id.home_pull_wrapper);
        int before = java.util.Collections.frequency(server.keys(), "HOME_PULL_REFRESH");
        // The wrapper's own pull: header scrolled out, refreshing state, then its refresh listener (HomeGroup).
        wrapper.performAutoPull(true, 0);
        AppRunner.idle(3000);
        assertTrue(server.keys().toString(),
                java.util.Collections.frequency(server.keys(), "HOME_PULL_REFRESH") > before);
    }
}
