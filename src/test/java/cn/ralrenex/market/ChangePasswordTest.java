package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ChangePasswordActivity;
import com.priravan.market.ui.WapResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A logged-in user changes the password (the centre's row for it is never shown, so the screen is started
 * as that row would); the login screen it opens takes the new password and refuses the old one.
 */
@RunWith(MarketTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void theNewPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000031", "oldpass31");
        login.onBackPressed(); // registered and logged in: the user leaves the login screen
        // (its onDestroy, which the test runner does not drive, forgets it as the open login window)
        org.robolectric.util.ReflectionHelpers.setStaticField(AccountTransactionsActivity.class, "topActivity", null);
        Activity change = AppRunner.start(new Intent(login, ChangePasswordActivity.class));
        AppRunner.idle(100);
        android.widget.TextView ok = (android.widget.TextView) change.findViewById(R.id.change_pwd_btn);
        assertEquals(change.getString(R.string.confirm), ok.getText().toString());
        assertTrue(ok.getWidth() > 0 && ok.getHeight() > 0);
        ((EditText) change.findViewById(R.id.old_pwd_field)).setText("oldpass31");
        ((EditText) change.findViewById(R.id.create_pwd_field)).setText("newpass31");
        ((EditText) change.findViewById(R.id.repeat_pwd_field)).setText("newpass31");
        change.findViewById(R.id.change_pwd_btn).performClick();
        AppRunner.idle(2000);
        Activity relogin = AppRunner.top(change);
        assertEquals(ShadowToast.getTextOfLatestToast(), AccountTransactionsActivity.class, relogin.getClass());
        LoginTest.logIn(relogin, "13800000031", "oldpass31");
        assertEquals("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", ShadowToast.getTextOfLatestToast());
        LoginTest.logIn(relogin, "13800000031", "newpass31");
        assertTrue(relogin.isFinishing());
    }

    /**
     * Reset: the login screen's "forgot password" opens the user centre's reset page for the account typed;
     * the user resets the password there with the code sent to the account's phone, and when the page reports it
     * (its script calls resetPasswordSuccess), the login screen gets the account back and takes the new password.
     */
    @Test
    public void theResetPageSetsAPasswordThatTheLoginScreenTakes() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000035", "oldpass35");
        ((EditText) login.findViewById(129)).setText("13800000035");
        login.findViewById(17).performClick();
        AppRunner.idle(500);
        Activity page = AppRunner.top(login);
        assertEquals(WapResetPasswordActivity.class, page.getClass());
        String url = LogoutTest.pageUrl(page);
        assertTrue(url, url.startsWith(server.baseUrl() + "/uc/mweb/account/1/password/resetpwd?"));
        String html = LogoutTest.load(url, null);
        assertEquals("13800000035", BindTest.field(html, "account"));
        String reset = server.baseUrl() + "/uc/mweb/account/1/password/";
        LogoutTest.load(reset + "sendcode", "account=13800000035");
        html = LogoutTest.load(reset + "resetpwd", "account=13800000035&code=" + server.users.sentCode("13800000035")
                + "&password=newpass35");
        assertTrue(html, html.contains("AnzhiActivitys.resetPasswordSuccess(\"13800000035\""));
        Object script = LogoutTest.pageScript(page); // as the reply page's script calls it
        java.lang.reflect.Method resetPasswordSuccess = script.getClass().getMethod("resetPasswordSuccess", String.class, String.class);
        resetPasswordSuccess.setAccessible(true); // public, on the page's anonymous bridge class
        resetPasswordSuccess.invoke(script, "13800000035", "");
        assertTrue(page.isFinishing());
        Shadows.shadowOf(login).receiveResult(page.getIntent(), Shadows.shadowOf(page).getResultCode(),
                Shadows.shadowOf(page).getResultIntent());
        assertEquals("13800000035", ((EditText) login.findViewById(129)).getText().toString());
        LoginTest.logIn(login, "13800000035", "oldpass35");
        assertEquals("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", ShadowToast.getTextOfLatestToast());
        LoginTest.logIn(login, "13800000035", "newpass35");
        assertTrue(login.isFinishing());
    }
}
