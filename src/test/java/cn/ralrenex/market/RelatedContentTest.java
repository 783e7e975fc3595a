package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.NewAreaListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The detail page's "more content" feed lists the server's news and guides about the app; an item opens its
 * page (from the server, with the server's app for it), and the feed's entry opens the app's related-content list with the server's news.
 */
@RunWith(MarketTestRunner.class)
public class RelatedContentTest {
    @Test
    public void detailFeedOpensRelatedPageAndList() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = AppDetailsTest.openDetails(server, app);
        ListView list = (ListView) details.findViewById(R.id.id_stickynavlayout_contentview);
        // Scrolling down shows the feed's loading row, which asks the server (catalog.json "related": 7001 is newest news).
        int pos = -1;
        for (int wait = 0; pos < 0 && wait < 5; wait++) {
            try {
                pos = AppDetailsTest.rowShowing(list, "Hello Chat adds group calls");
            } catch (AssertionError notYet) {
                AppRunner.idle(1000);
            }
        }
        assertTrue(server.keys().contains("APP_DETAIL_FEED_LIST"));
        View item = AppRunner.find(list.getChildAt(pos - list.getFirstVisiblePosition()), "Hello Chat adds group calls");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity page = AppRunner.top(details);
        assertEquals(AreaListWebPageActivity.class, page.getClass());
        assertEquals("Hello Chat adds group calls", page.getIntent().getStringExtra("EXTRA_TITLE"));
        assertTrue(page.getIntent().getStringExtra("EXTRA_URL").endsWith("/page/related/7001.html"));
        AppRunner.idle(1500);
        // The server's page, and the app the server gives for it (GET_APP_INFO: unanswered, the page held no app).
        HarmReportTest.assertPageFromServer(server, page);
        java.util.List<com.priravan.market.model.AppInfo> pageApps = ReflectionHelpers.getField(page, "appInfos");
        assertEquals(app.optString("package"), pageApps.get(0).getPackageName());
        page.finish();

        int more = AppDetailsTest.rowShowing(list, "More about " + app.optString("name"));
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        list.performItemClick(list.getChildAt(more - list.getFirstVisiblePosition()), more, list.getItemIdAtPosition(more));
        Activity related = AppRunner.top(details);
        AppRunner.idle(2000);
        assertEquals(NewAreaListActivity.class, related.getClass());
        assertTrue(server.keys().contains("SOFT_ARNF_LIST"));
        // Its news tab: the app's two news items, newest first; not the guide.
        String shown = AppRunner.dumpViews(related);
        assertTrue(shown, shown.indexOf("\"Hello Chat adds group calls\"") < shown.indexOf("\"Hello Chat 2.1 reviewed\""));
        assertTrue(shown, shown.indexOf("\"Hello Chat adds group calls\"") > 0 && !shown.contains("Five tips"));
        // A row shows its title above its summary, with its count and date below; the install button has the bar's room.
        View title = AppRunner.find(related.getWindow().getDecorView(), "Hello Chat adds group calls");
        View summary = AppRunner.find(related.getWindow().getDecorView(), "Up to eight friends in one call.");
        View date = AppRunner.find(related.getWindow().getDecorView(), "2026-11-30");
        assertTrue(title.getHeight() > 0 && title.getBottom() <= summary.getTop() && summary.getBottom() <= date.getTop());
        assertTrue(related.findViewById(R.id.btn_download).getWidth() > related.getWindow().getDecorView().getWidth() / 3);
    }

    /** An app with guides and no news: its list opens on the guides. */
    @Test
    public void aGuideOnlyAppsListOpensOnItsGuides() throws Exception {
        MarketServer server = StandInServer.start();
        Activity details = AppDetailsTest.openDetails(server, server.catalog().app(1002));
        ListView list = (ListView) details.findViewById(R.id.id_stickynavlayout_contentview);
        int more = -1;
        for (int wait = 0; more < 0 && wait < 5; wait++) {
            try {
                more = AppDetailsTest.rowShowing(list, "More about Bright Torch");
            } catch (AssertionError notYet) {
                AppRunner.idle(1000);
            }
        }
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        list.performItemClick(list.getChildAt(more - list.getFirstVisiblePosition()), more, list.getItemIdAtPosition(more));
        Activity related = AppRunner.top(details);
        AppRunner.idle(2000);
        assertEquals(NewAreaListActivity.class, related.getClass());
        assertTrue(AppRunner.dumpViews(related), AppRunner.dumpViews(related).contains("\"Using SOS mode\""));
    }
}
