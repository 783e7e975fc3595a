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
 * Job 31 (partly): the account-safety row opens the user centre's bind page for the logged-in account; when the
 * page reports a phone bound (its script calls bindSuccess), the app keeps it as the bound phone and closes the page.
 */
@RunWith(MarketTestRunner.class)
public class BindTest {
    @Test
    public void aPhoneTheBindPageReportsIsKeptAsBound() throws Exception {
        MarketServer server = StandInServer.start();
        Activity page = LogoutTest.openAccountSafety(server, "13800000033");
        java.lang.reflect.Method pageUrl = page.getClass().getDeclaredMethod("getPageUrl");
        pageUrl.setAccessible(true);
        String url = (String) pageUrl.invoke(page); // the address its web view is given
        assertTrue(url, url != null && url.startsWith(server.baseUrl() + "/uc/"));
        Object script = LogoutTest.pageScript(page); // the page's script reaches it as the web view's bridge does
        java.lang.reflect.Method bindSuccess = script.getClass().getMethod("bindSuccess", String.class);
        bindSuccess.setAccessible(true);
        bindSuccess.invoke(script, "13900000033");
        assertEquals("13900000033", DataPref.getInstance(page).getBindTel());
        assertTrue(page.isFinishing());
    }
}
