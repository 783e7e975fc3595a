package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountLogoutActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.WapBindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Logged in, the personal centre's account-safety page offers log out (its script calls the app's logOut());
 * confirmed, the app and the personal centre are back in the logged-out state.
 */
@RunWith(MarketTestRunner.class)
public class LogoutTest {
    /** Registers and logs in a new account, then opens the personal centre's account-safety page. */
    static Activity openAccountSafety(MarketServer server, String phone) throws Exception {
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, phone, "secret" + phone.substring(9));
        login.onBackPressed(); // logged in: the user leaves the login screen
        org.robolectric.util.ReflectionHelpers.setStaticField(AccountTransactionsActivity.class, "topActivity", null);
        String safety = "\u8d26\u53f7\u5b89\u5168";
        AppRunner.idleUntil(() -> AppRunner.find(RegisterTest.personal.getWindow().getDecorView(), safety) != null, 10000);
        View row = AppRunner.find(RegisterTest.personal.getWindow().getDecorView(), safety);
        ((View) row.getParent()).performClick();
        AppRunner.idle(500);
        Activity page = AppRunner.top(RegisterTest.personal);
        assertEquals(WapBindActivity.class, page.getClass());
        return page;
    }

    /** What the page's script reaches: the app's object under the interface name, on the page's web view. */
    static AnzhiJavaScriptInterface pageScript(Activity page) {
        return (AnzhiJavaScriptInterface) Shadows.shadowOf(webView(page.getWindow().getDecorView()))
                .getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME);
    }

    /** What the page's web view gets from the server: the page at an address, or the reply to a form it posts there. */
    static String load(String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(url, 200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * The address of the page the screen loads in its web view (its web view was since given the page's resume call),
     * once the screen has it.
     */
    static String pageUrl(Activity page) {
        AppRunner.idleUntil(() -> org.robolectric.util.ReflectionHelpers.getField(page, "currentUrl") != null, 10000);
        return org.robolectric.util.ReflectionHelpers.getField(page, "currentUrl");
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void loggingOutReturnsToTheLoggedOutState() throws Exception {
        MarketServer server = StandInServer.start();
        Activity page = openAccountSafety(server, "13800000032");
        String html = load(pageUrl(page), null);
        assertTrue(html, html.contains("AnzhiActivitys.logOut()")); // the page's log-out button
        pageScript(page).logOut();
        Activity confirm = AppRunner.top(page);
        assertEquals(AccountLogoutActivity.class, confirm.getClass());
        AppRunner.find(confirm.getWindow().getDecorView(), confirm.getString(R.string.open)).performClick();
        String loginShown = "\"" + confirm.getString(R.string.menu_login) + "\"";
        AppRunner.idleUntil(() -> DataPref.getInstance(confirm).userNameIsEmpty() && server.keys().contains("LOGOUT")
                && AppRunner.dumpViews(RegisterTest.personal).contains(loginShown), 10000);
        assertTrue(DataPref.getInstance(confirm).userNameIsEmpty());
        assertTrue(server.keys().toString(), server.keys().contains("LOGOUT"));
        String views = AppRunner.dumpViews(RegisterTest.personal);
        assertTrue(views, views.contains(loginShown));
    }
}
