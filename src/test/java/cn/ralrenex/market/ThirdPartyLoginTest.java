package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Third-party sign-in: the SDK stand-in's "cancelled" reaches the login screen's own message; QQ signs in on the user centre's web page. */
@RunWith(MarketTestRunner.class)
public class ThirdPartyLoginTest {
    @Test
    public void weiboSignInCancelledByItsSdkShowsTheMessageAndQqOpensTheWebSignIn() throws Exception {
        StandInServer.start();
        android.content.pm.PackageInfo weibo = new android.content.pm.PackageInfo();
        weibo.packageName = "com.sina.weibo"; // the Weibo app on the device: its SDK (stand-in) answers "cancelled"
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(weibo);
        Activity login = RegisterTest.openLogin();
        login.findViewById(33).performClick();
        AppRunner.idle(300);
        assertEquals("\u5fae\u535a\u6388\u6743\u53d6\u6d88", ShadowToast.getTextOfLatestToast());
        login.findViewById(49).performClick();
        Activity qq = AppRunner.top(login);
        assertEquals(com.priravan.market.ui.WapThirdLoginActivity.class, qq.getClass());
        // the user centre's QQ page: QQ is not installed here, so its sign-in is cancelled and the page offers back
        String html = LogoutTest.load(LogoutTest.pageUrl(qq), null);
        assertTrue(html, html.contains("cancelled") && html.contains("AnzhiActivitys.closePage()"));
    }
}
