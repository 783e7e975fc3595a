/*
 * Drives the app's custom-scheme links through a browsable VIEW intent and checks which screen
 * each one starts and with which extras, against a server started for each test. The two helpers,
 * follow and open, use one pattern. Each starts the link's handler, then idles while draining
 * Robolectric's queue of started activities until a matching intent appears or a timeout passes.
 * follow returns the first intent that is not the main screen, or null once the handler finishes;
 * open waits for one named screen and starts it. Every test starts the server and the main screen
 * first, and most clear the started-activity queue so earlier launches are not taken for the
 * link's target.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.ExternalActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import cn.ralrenex.market.HandleService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** The app's own links (scheme of AnzhiUriHandlerActivity) open their screens with the data in the link. */
@RunWith(MarketTestRunner.class)
public class DeepLinkTest {
    /** Opens a link as a browser does, and returns the screen intent it leads to (the first that is not the main screen). */
    private static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A browser adds BROWSABLE when it opens a link, so the handler is reached the way a
        // tapped link reaches it.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        Activity handler = AppRunner.start(view);
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must hand back the intent it finds.
        Intent[] asked = {null};
        // until the link has led to its screen, or its handler has closed without one (some ask the server first)
        AppRunner.idleUntil(() -> {
            // If the handler has finished and nothing matching was queued, the wait ends and
            // follow returns null, which is what anUnknownHostOpensNothing relies on.
            boolean closed = handler.isFinishing();
            // getNextStartedActivity removes each intent it returns, so intents passed over here
            // are gone for any later call.
            for (Intent next; asked[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents without a component or aimed at MainActivity become null, which keeps
                // the loop draining.
                asked[0] = next.getComponent() != null && !next.getComponent().getClassName().endsWith(".MainActivity") ? next : null;
            }
            return asked[0] != null || closed;
        }, 15000);
        // Null when the handler closed without starting a screen, or when the 15 s ran out.
        return asked[0];
    }

    /** Opens a link as a browser does, and starts the screen it leads to once the app asks for it (after its server's answer). */
    static Activity open(String link, Class<? extends Activity> screen) {
        // Unlike follow, the handler is not watched: only the arrival of the wanted screen ends
        // the wait.
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        Intent[] asked = {null};
        AppRunner.idleUntil(() -> {
            for (Intent next; asked[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Matched by exact class name; the main screen and any other queued screen are
                // discarded.
                asked[0] = next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
            }
            return asked[0] != null;
        }, 15000);
        // The link is the failure message, so a timeout names which link did not lead anywhere.
        assertNotNull(link, asked[0]);
        // Robolectric only records startActivity calls, so the queued intent is built into a
        // running activity here.
        return AppRunner.start(asked[0]);
    }

    /** An ivwdetails link opens the app's preview page, whose app row shows the app's name and its button's word. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aPreviewLinkOpensTheAppsPageWithItsRowAndButton() throws Exception {
        // The server is kept so that the shown app name can be compared with its catalogue entry.
        MarketServer server = StandInServer.start();
        AppRunner.openMain();
        Activity page = open("anzhimarket://ivwdetails?id=org.example.torch", AreaListWebPageActivity.class);
        assertEquals(5, page.getIntent().getIntExtra("EXTRA_TYPE", 0));
        // Fetches the HTML of the page the screen points at, so it can be checked for the call
        // that shows the app row.
        String html = LogoutTest.load(LogoutTest.pageUrl(page), null);
        assertTrue(html, html.contains("AnzhiActivitys.showBottomWithAppInfo()")); // the page shows its app row
        // Rather than running the page's script, calls the same method on the object
        // LogoutTest.pageScript returns.
        ReflectionHelpers.callInstanceMethod(LogoutTest.pageScript(page), "showBottomWithAppInfo");
        // Gives the row time to be filled and laid out before its views are measured.
        AppRunner.idle(500);
        TextWithDrawableView name = page.findViewById(R.id.txt_with_drawable);
        assertEquals(server.catalog().appByPackage("org.example.torch").optString("name"), String.valueOf(name.getText()));
        TextView button = (TextView) AppRunner.find(name.getRootView(), page.getString(R.string.download));
        // With native graphics the button's width is compared with the measured width of its word,
        // so a cut-off label fails.
        assertTrue(name.isShown() && name.getHeight() > 0 && button.isShown()
                && button.getWidth() >= button.getPaint().measureText(button.getText().toString()));
    }

    /** An event's links (action, launchact) open its page, named and addressed by the server. */
    @Test
    public void anEventLinkOpensTheEventsPage() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        // Both link forms name event 7004, and each must end on the same page.
        for (String link : new String[] {"anzhimarket://action?id=7004", "anzhimarket://launchact?id=7004&actsid=s9"}) {
            Activity page = open(link, ActionWebPageActivity.class);
            String html = LogoutTest.load(LogoutTest.pageUrl(page), null);
            assertTrue(link + ": " + html, html.contains("<h1>Deep Dungeon launch party</h1>"));
        }
    }

    /**
     * Numeric and package-name ids take different paths: 1001 yields EXTRA_DATA_TYPE 3, a package
     * name yields 2.
     */
    @Test
    public void linksOpenTheirScreensWithTheirData() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        // Emptied so the main screen's own launches are not returned by follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent details = follow("anzhimarket://details?id=1001&flag=1");
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1001L, ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
        assertEquals(3, details.getIntExtra("EXTRA_DATA_TYPE", 0));
        // The link's flag=1 arrives as EXTRA_AUTODOWN 1.
        assertEquals(1, details.getIntExtra("EXTRA_AUTODOWN", 0));

        // The query decodes to pub:"Quill Works"; the pub: form goes to the author screen with the
        // quotes stripped.
        Intent byAuthor = follow("anzhimarket://search?q=pub:%22Quill%20Works%22");
        assertEquals(ExternalActivity.class.getName(), byAuthor.getComponent().getClassName());
        assertEquals("Quill Works", byAuthor.getStringExtra("EXTRA_AUTHOR"));

        // An id that is not a number is carried as the package name.
        Intent byPackage = follow("anzhimarket://details?id=org.example.torch");
        assertEquals("org.example.torch", ((AppInfo) byPackage.getParcelableExtra("EXTRA_DATA")).getPackageName());
        assertEquals(2, byPackage.getIntExtra("EXTRA_DATA_TYPE", 0));
    }

    @Test
    public void eachOtherHostOpensItsScreenWithTheLinksData() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The post URL is built from the server's base URL, so the encoded posturl can be compared
        // with what the screen receives.
        String post = StandInServer.start().baseUrl() + "/web/post.html";
        // link, screen it opens, an extra of that screen and the value the link gives it
        Object[][] table = {
                {"anzhimarket://startapp?id=org.example.reader&flag=1", AppDetailsActivity.class, "EXTRA_AUTODOWN", 1},
                {"anzhimarket://inviteInstall?id=1004&flag=1", AppDetailsActivity.class, "EXTRA_DATA_TYPE", 3},
                {"anzhimarket://search?q=torch", SearchActivity.class, "EXTRA_SEARCH_PARAMS", "torch"},
                {"anzhimarket://task?id=1002&pkg=org.example.torch", DownloadActivity.class, null, null},
                {"anzhimarket://action?id=7", ActionWebPageActivity.class, "ACTION_ID", 7L},
                {"anzhimarket://launchact?id=8&actsid=s9", ActionWebPageActivity.class, "ACTION_SID", "s9"},
                {"anzhimarket://webpage?id=5", WebPageActivity.class, "EXTRA_SHARED_WEB_ID", 5L},
                {"anzhimarket://update", AppUpdateActivity.class, null, null},
                {"anzhimarket://postdetails?posturl=" + Uri.encode(post), PostDetailsActivity.class, null, null},
        };
        // Rows with a null extra name check only which screen opens.
        for (Object[] row : table) {
            Intent screen = follow((String) row[0]);
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), screen.getComponent().getClassName());
            if (row[2] != null) {
                // assertEquals compares boxed values, so the table's 7L matches only a long extra;
                // an int 7 would fail.
                assertEquals((String) row[0], row[3], screen.getExtras().get((String) row[2]));
            }
            // For the postdetails link, the URL inside POST_INFO must equal the one encoded into
            // the link.
            if (screen.hasExtra("POST_INFO")) {
                assertEquals(post, ((CommonInfo) screen.getParcelableExtra("POST_INFO")).getPostUrl());
            }
        }
        // Without flag, startapp still passes the package name through.
        assertEquals("org.example.reader", ((AppInfo) follow("anzhimarket://startapp?id=org.example.reader")
                .getParcelableExtra("EXTRA_DATA")).getPackageName());
    }

    /**
     * The FROM extra holds four &-separated parts; the service starts a launch link carrying the
     * fourth part, 1003, and following that link opens details for app 1003.
     */
    @Test
    public void anotherAppsRequestLaunchesTheDescriptorTheServerGives() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent request = new Intent("com.priravan.market.HANDLE_SERVICE").putExtra("FROM", "partner&org.example.notes&1&1003");
        // The service is built and started directly, with flags 0 and start id 1.
        Robolectric.buildService(HandleService.class, request).create().startCommand(0, 1);
        Intent link = null;
        // Up to 50 polls of 100 ms, about 5 s; if nothing is started, link stays null and the next
        // line fails the test.
        for (int i = 0; i < 50 && link == null; i++) {
            AppRunner.idle(100);
            link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("anzhimarket://launch?id=1003", link.getDataString());
        Intent details = null;
        // The launch link itself is started so that its handler runs and asks for the details
        // screen.
        AppRunner.start(link);
        for (int i = 0; i < 50 && details == null; i++) {
            AppRunner.idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            details = next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(AppDetailsActivity.class.getName()) ? next : null;
        }
        assertEquals(1003L, ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
    }

    /** A request of three parts (no launch value) that the server lets launch still reaches the server's hook report. */
    @Test
    public void anotherAppsRequestWithoutALaunchValueIsStillReported() throws Exception {
        // The server is kept to inspect which report keys it received.
        MarketServer server = StandInServer.start();
        AppRunner.openMain();
        Intent request = new Intent("com.priravan.market.HANDLE_SERVICE").putExtra("FROM", "partner&org.example.notes&1");
        Robolectric.buildService(HandleService.class, request).create().startCommand(0, 1);
        // Waits up to 5 s for the hook report to reach the server; the assert that follows lists
        // all keys received on failure.
        AppRunner.idleUntil(() -> server.keys().contains("POST_HOOK_MARKET_ANALYSIS"), 5000);
        assertTrue(server.keys().toString(), server.keys().contains("POST_HOOK_MARKET_ANALYSIS"));
    }

    @Test
    public void aDetailsLinkByIdShowsThatAppAndASearchLinkListsTheMatchingApps() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.openMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // By the numeric id the details screen asks SOFT_DETAIL_CATEGORY (unanswered, it closed with a toast).
        Activity details = AppRunner.start(follow("anzhimarket://details?id=1003"));
        // Gives the details screen time to get its answer before checking that it stayed open.
        AppRunner.idle(3000);
        assertFalse(details.isFinishing());
        assertNotNull(AppRunner.dumpViews(details), AppRunner.find(details.getWindow().getDecorView(),
                server.catalog().app(1003).optString("name")));

        // The search screen shows the results, not the suggestion list its entry animation's focus turned them into.
        Activity search = AppRunner.start(follow("anzhimarket://search?q=Folio"));
        AppRunner.idle(3000);
        List<String> found = new ArrayList<>();
        // The expected titles are the catalogue's matches for Folio, most downloaded first,
        // compared in order with the shown rows.
        for (JSONObject app : server.catalog().ranked(server.catalog().search("Folio"), "downloads")) {
            found.add(app.optString("name"));
        }
        assertEquals(found, AppsRankingTest.rowTitles(AppsRankingTest.shownList(search.getWindow().getDecorView())));
    }

    @Test
    public void anUnknownHostOpensNothing() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The unknown host's handler finishes without starting any screen.
        assertNull(follow("anzhimarket://nosuchpage?id=1"));
        // Even so, the server receives a POST_SCHEME report.
        assertTrue(StandInServer.start().keys().contains("POST_SCHEME"));
    }
}
