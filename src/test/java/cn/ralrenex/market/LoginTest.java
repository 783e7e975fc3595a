package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Back on the login screen after registering, the account logs in with its password (a wrong one gets the
 * server's refusal) and the personal centre shows its name, points and gift box.
 */
@RunWith(MarketTestRunner.class)
public class LoginTest {
    /** Types the account and password into the login screen and presses its login button. */
    static void logIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(129)).setText(name);
        ((EditText) login.findViewById(113)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(0x7f090014).performClick();
        // until the server's answer: its refusal, or the login and the centre's account points that the user centre sends
        AppRunner.idleUntil(() -> ShadowToast.shownToastCount() > toasts && (!login.isFinishing()
                || AppRunner.dumpViews(RegisterTest.personal).matches("(?s).*\"Points: \\d+\".*")), 20000);
    }

    @Test
    public void theRegisteredAccountLogsInAndThePersonalCentreShowsItsName() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000028", "secret28");
        logIn(login, "13800000028", "wrong28");
        assertEquals("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
        logIn(login, "13800000028", "secret28");
        assertTrue(login.isFinishing());
        assertEquals("13800000028", DataPref.getInstance(login).getUserName());
        String views = AppRunner.dumpViews(RegisterTest.personal);
        assertTrue(views, views.contains("\"138*****028\"")); // the centre shows a phone-number name masked
        // and the account's points and gift box as the server keeps them, numbers, not "--"
        assertTrue(views, views.matches("(?s).*\"Points: \\d+\".*\"\u5b58\u53f7\u7bb1\"\\s+\\S+ \"0\".*"));
    }

    /** With the app's debug log switched on, registering and logging in write the password to no log line. */
    @Test
    public void aLoginWritesNoPasswordToTheDebugLog() throws Exception {
        MarketServer server = StandInServer.start();
        boolean debug = LogUtils.logEnabled;
        LogUtils.logEnabled = true; // as the log tag set to DEBUG turns it on
        try {
            Activity login = RegisterTest.openLogin();
            RegisterTest.register(server, login, "13800000073", "secret73");
            logIn(login, "13800000073", "secret73");
        } finally {
            LogUtils.logEnabled = debug;
        }
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret73"));
            logged |= item.msg.contains("req data");
        }
        assertTrue(logged); // the user centre's requests were made with the debug log on
    }
}
