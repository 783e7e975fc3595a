package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.HarmReportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;
import standin.server.ReportApi;

/**
 * The harm report opens from the detail page with the server's report page; the report page's bridge sends the chosen reason, which the
 * server keeps, and the app shows the confirmation; with no reason the server refuses and the app shows the
 * failure text.
 */
@RunWith(MarketTestRunner.class)
public class HarmReportTest {
    @Test
    public void harmReportSendsTheChosenReason() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = AppDetailsTest.openDetails(server, app);
        AppRunner.find(details.getWindow().getDecorView(), "\u4e3e\u62a5").performClick();
        Activity report = AppRunner.top(details);
        AppRunner.idle(500);
        assertEquals(HarmReportActivity.class, report.getClass());
        WebView web = firstWeb(report.getWindow().getDecorView());
        // The report page comes from the server (its fallback host was not the stand-in's: unknown host).
        assertPageFromServer(server, report);
        Object page = Shadows.shadowOf(web).getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME);

        // The report page's script calls the bridge with the reason left empty, then with the chosen one.
        callReport(page, "", "Thanks, report sent", "Choose a reason first");
        assertEquals("Choose a reason first", ShadowToast.getTextOfLatestToast());
        assertTrue(ReportApi.REPORTS.isEmpty());
        assertTrue(!report.isFinishing());

        callReport(page, "Malware", "Thanks, report sent", "Choose a reason first");
        assertEquals("Thanks, report sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ReportApi.REPORTS.size());
        assertEquals(app.optLong("id"), ReportApi.REPORTS.get(0).optLong("app"));
        assertEquals("Malware", ReportApi.REPORTS.get(0).optString("reason"));
        assertTrue(report.isFinishing());
    }

    /** Calls reportHarm of the page's bridge on another thread, as WebView's script bridge does. */
    static void callReport(Object page, String reason, String done, String failed) throws Exception {
        Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(page, "reportHarm",
                ReflectionHelpers.ClassParameter.from(String.class, reason),
                ReflectionHelpers.ClassParameter.from(String.class, done),
                ReflectionHelpers.ClassParameter.from(String.class, failed)));
        bridge.start();
        bridge.join(10000);
        AppRunner.idle(300);
    }

    /** The web screen's page is one of the server's, which the server has. */
    static void assertPageFromServer(MarketServer server, Activity page) throws Exception {
        String url = ReflectionHelpers.getField(page, "currentUrl");
        assertTrue(url, url != null && url.startsWith(server.baseUrl() + "/"));
        assertEquals(url, 200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    static WebView firstWeb(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = firstWeb(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
