package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.priravan.market.persist.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The account-safety row opens the user centre's bind page for the logged-in account; the user binds a new
 * phone with the code sent to it, and when the page reports it bound (its script calls bindSuccess), the app keeps it
 * as the bound phone and closes the page.
 */
@RunWith(MarketTestRunner.class)
public class BindTest {
    @Test
    public void aPhoneTheBindPageReportsIsKeptAsBound() throws Exception {
        MarketServer server = StandInServer.start();
        Activity page = LogoutTest.openAccountSafety(server, "13800000033");
        String url = LogoutTest.pageUrl(page);
        assertTrue(url, url != null && url.startsWith(server.baseUrl() + "/uc/mweb/account/1/security/bind?"));
        String html = LogoutTest.load(url, null);
        assertTrue(html, html.contains("13800000033"));
        // the user enters a new phone, asks for a code, and enters the one sent to it
        String data = "data=" + java.net.URLEncoder.encode(field(html, "data"), "UTF-8") + "&to=13900000033";
        LogoutTest.load(server.baseUrl() + "/uc/mweb/account/1/security/sendcode", data);
        html = LogoutTest.load(server.baseUrl() + "/uc/mweb/account/1/security/bind",
                data + "&code=" + server.users.sentCode("13900000033"));
        assertTrue(html, html.contains("AnzhiActivitys.bindSuccess(\"13900000033\")"));
        assertTrue(LogoutTest.load(url, null).contains("13900000033")); // the user centre now has it
        Object script = LogoutTest.pageScript(page); // the page's script reaches it as the web view's bridge does
        java.lang.reflect.Method bindSuccess = script.getClass().getMethod("bindSuccess", String.class);
        bindSuccess.setAccessible(true);
        bindSuccess.invoke(script, "13900000033");
        assertEquals("13900000033", DataPref.getInstance(page).getBindTel());
        assertTrue(page.isFinishing());
    }

    /** The value of a form field of a page. */
    static String field(String html, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
