package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The network path: the home tab shows the stand-in catalogue's featured apps, fetched through the app's engine;
 * its banners open their apps.
 */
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

    /** Tapping a banner of the home tab (the most downloaded app's) opens the app's details. */
    @Test
    public void aHomeBannerOpensItsApp() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        String top = server.catalog().ranked(server.catalog().apps, "downloads").get(0).optString("name");
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        View banner = main.findViewById(R.id.banner_single_title);
        assertEquals(top, ((TextView) banner).getText().toString());
        View size = ((android.view.ViewGroup) banner.getParent()).getChildAt(2); // the APK size, right of the title
        assertTrue(size.getLeft() + " " + banner.getRight(), size.getLeft() > banner.getRight());
        while (banner.getParent() != list) {
            banner = (View) banner.getParent();
        }
        int position = list.getPositionForView(banner);
        // a new process has seen no earlier tap (the test clock starts over in each test while this static stays)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        list.performItemClick(banner, position, list.getItemIdAtPosition(position));
        Activity details = AppRunner.top(main);
        AppRunner.idle(3000);
        assertEquals(AppDetailsActivity.class, details.getClass());
        String views = AppRunner.dumpViews(details);
        assertTrue(views, views.contains("#txt_app_name \"" + top + "\""));
    }

    /** A row scrolled into view shows its name whole, whatever name the reused row showed before. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void scrolledRowsShowWholeNames() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        for (String name : new String[] {"Page Turner", "Sudoku Daily"}) {
            int pos = AppDetailsTest.rowShowing(list, name);
            View row = list.getChildAt(pos - list.getFirstVisiblePosition());
            View title = row.findViewById(R.id.txt_with_drawable);
            android.graphics.Paint paint = org.robolectric.util.ReflectionHelpers.getField(title, "textPaint");
            assertTrue(name + " " + title.getWidth(), title.getWidth() >= paint.measureText(name));
            // and its size, downloads and description, whatever the reused row showed before
            for (int id : new int[] {R.id.txt_center_info_without_img, R.id.txt_center_right_info_without_img, R.id.txt_bottom_info}) {
                TextView text = row.findViewById(id);
                assertTrue(text.getText() + " " + text.getWidth(), text.getWidth() >= text.getPaint().measureText(text.getText().toString()));
            }
        }
    }

    /** At the end of the featured apps the home list loads the server's recommendations and then shows its end. */
    @Test
    public void theHomeListLoadsItsNextPartAtItsEnd() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        for (int i = 0; i < 4; i++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            AppRunner.idle(1500);
        }
        String views = AppRunner.dumpViews(main);
        assertTrue(server.keys().toString(), server.keys().contains("FEATURE_RECOMMEND_LIST"));
        assertTrue(views, views.contains("#list_to_end_line") && !views.contains("#layout_refresh"));
    }

    /** When the next part can't be had, the list's end offers a Retry button in place of its spinner. */
    @Test
    public void aFailedNextPartOffersRetry() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        StandInServer.stop();
        try {
            for (int i = 0; i < 3; i++) {
                list.setSelection(list.getAdapter().getCount() - 1);
                AppRunner.idle(1500);
            }
            View retry = main.findViewById(R.id.layout_refresh);
            assertTrue(retry.isShown() && !main.findViewById(R.id.relative_spinner_bg).isShown());
            assertEquals(main.getString(R.string.retry), ((TextView) retry.findViewById(R.id.btn_refresh)).getText().toString());
        } finally {
            StandInServer.restart();
        }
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

    /**
     * The server's DOUBLE_HOME_COLUMN (its branch config) lays out the home feed from the app's next start: a single
     * list (1), then two columns (2), each listing the catalogue's apps under the header of labels and ad banners.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theHomeFeedListsInItsSingleAndDoubleColumnModes() throws Exception {
        MarketServer server = StandInServer.start();
        String top = server.catalog().ranked(server.catalog().apps, "downloads").get(0).optString("name");
        server.catalog().switches.put("doubleHomeColumn", 1);
        AppRunner.openMain(); // the first start takes the server's layout
        try {
            Class<?>[] types = {com.priravan.market.ui.widget.ObservableListView.class,
                    com.priravan.market.ui.widget.ObservableGridView.class};
            for (int mode = 1; mode <= 2; mode++) {
                int next = (mode + 1) % 3; // then two columns, then back to the page list
                server.catalog().switches.put("doubleHomeColumn", next);
                AppRunner.launch(); // the next start shows it, and takes the next layout
                Activity main = com.priravan.market.ui.MainActivity.getInstance();
                AppRunner.idleUntil(() -> main.findViewById(R.id.id_stickynavlayout_contentview) != null
                        && AppDetailsTest.shows(main.findViewById(R.id.id_stickynavlayout_contentview), top)
                        && com.priravan.market.persist.DataPrefBranch.getInstance(main).getHomeFeatureListFlg() == next, 15000);
                View feed = main.findViewById(R.id.id_stickynavlayout_contentview);
                assertEquals(types[mode - 1], feed.getClass());
                assertTrue(AppRunner.dumpViews(main), AppDetailsTest.shows(feed, top));
                assertTrue(main.findViewById(R.id.home_pull_wrapper) == null); // not the page list
                // Above the apps, the header: the server's labels row and its ad banners, on screen.
                for (View part : new View[] {AppRunner.find(feed, "Necessary"), feed.findViewById(R.id.gal_ads)}) {
                    assertTrue(AppRunner.dumpViews(main), part != null && part.getGlobalVisibleRect(new android.graphics.Rect()));
                }
                for (int i = 0; i < ((android.view.ViewGroup) feed).getChildCount(); i++) { // each app's name whole
                    TextView name = ((android.view.ViewGroup) feed).getChildAt(i).findViewById(R.id.txt_title);
                    assertTrue(name == null || name.getLayout().getEllipsisCount(name.getLineCount() - 1) == 0);
                }
            }
        } finally {
            server.catalog().switches.put("doubleHomeColumn", 0);
        }
    }

    /** The main screen's lists, scrolled to their end, end above the bottom tab bar: the Home list and the Apps tab's. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theTabsListsEndAboveTheTabBar() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        int[] barAt = new int[2];
        ((com.priravan.market.ui.MainActivity) main).getNaviBar().getLocationInWindow(barAt);
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        for (int tab = 0; tab < 2; tab++) {
            for (int count = -1; count != list.getCount(); ) { // to the true end: each next part loaded
                count = list.getCount();
                list.setSelection(count - 1);
                AppRunner.idle(1500);
            }
            View last = list.getChildAt(list.getChildCount() - 1);
            int[] lastAt = new int[2];
            last.getLocationInWindow(lastAt);
            assertTrue(lastAt[1] + last.getHeight() + " " + barAt[1], lastAt[1] + last.getHeight() <= barAt[1]);
            AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_apps)).performClick();
            AppRunner.idle(3000);
            list = AppsRankingTest.shownList(main.getWindow().getDecorView());
        }
    }
}
