package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.CellPhoneNumRegisterActivity;
import com.priravan.market.ui.WapRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Registering with a phone number, the code the server sent to it and a password creates the account. */
@RunWith(MarketTestRunner.class)
public class RegisterTest {
    /** The main screen and the personal centre that the last openLogin() went through. */
    static Activity main;
    static Activity personal;

    /** From the start: the action bar's avatar, the personal centre's login button; returns the login screen. */
    static Activity openLogin() throws Exception {
        // A new start is a new process: the login screen's static record of its open window starts empty, and the
        // preference holder keeps no account of an earlier test in this JVM (the start would check its session and keep it).
        org.robolectric.util.ReflectionHelpers.setStaticField(AccountTransactionsActivity.class, "topActivity", null);
        DataPref.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clearUserData();
        main = AppRunner.openMainScreen();
        // the login screen reads its register entry when it opens: the one GET_CONFIG names, once that has come (before
        // it, the stored one applies, one-tap by default or an earlier test's)
        int entry = StandInServer.start().catalog().switches.optInt("registerEntry");
        AppRunner.idleUntil(() -> DataPref.getInstance(main).getRegisterEntry() == entry, 20000);
        main.findViewById(R.id.action_left_icon_lay).performClick();
        Activity[] top = {main};
        String menuLogin = main.getString(R.string.menu_login);
        AppRunner.idleUntil(() -> (top[0] = AppRunner.top(top[0])) != main
                && AppRunner.find(top[0].getWindow().getDecorView(), menuLogin) != null, 20000);
        personal = top[0];
        AppRunner.find(personal.getWindow().getDecorView(), menuLogin).performClick();
        AppRunner.idleUntil(() -> (top[0] = AppRunner.top(top[0])) instanceof AccountTransactionsActivity, 20000);
        Activity login = top[0];
        assertEquals(AccountTransactionsActivity.class, login.getClass());
        return login;
    }

    /** On the login screen: register, ask for a code, enter the one the server sent, then the password. */
    static Activity register(MarketServer server, Activity login, String phone, String password) {
        login.findViewById(0x7f090016).performClick();
        AppRunner.idle(500);
        Activity register = AppRunner.top(login);
        assertEquals(CellPhoneNumRegisterActivity.class, register.getClass());
        ((EditText) register.findViewById(65)).setText(phone);
        int toasts = ShadowToast.shownToastCount();
        register.findViewById(0x7f090015).performClick();
        // until the screen says that the code was sent, or why not (its word comes after the server has sent the code)
        AppRunner.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        String code = server.users.sentCode(phone);
        if (code != null) {
            ((EditText) register.findViewById(81)).setText(code);
            EditText pwd = passwordField(register.getWindow().getDecorView());
            pwd.setText(password);
            register.findViewById(0x7f0900fb).performClick(); // agree to the terms
            android.view.View submit = register.findViewById(49);
            int shown = ShadowToast.shownToastCount();
            if (submit.isEnabled()) {
                submit.performClick();
            } else { // the keyboard's Enter in the password field checks the fields and shows what is wrong
                pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            }
            AppRunner.idleUntil(() -> ShadowToast.shownToastCount() > shown, 10000); // the screen's word on the result
            AppRunner.idle(2000); // and what follows a new account's login
        }
        return register;
    }

    /** The register screen's password field: its one edit field without an id. */
    private static EditText passwordField(android.view.View v) {
        if (v instanceof EditText && v.getId() != 65 && v.getId() != 81) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = passwordField(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void registeringWithTheSentCodeCreatesTheAccount() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = openLogin();
        Activity register = register(server, login, "13800000029", "secret29");
        assertEquals(register.getString(0x7f0d03fd), ShadowToast.getTextOfLatestToast());
        assertEquals("13800000029", DataPref.getInstance(register).getUserName());
        assertTrue(register.isFinishing());
    }

    /**
     * When the server's GET_CONFIG names the web register entry (2), register opens the user centre's register page; the
     * user registers there with the code sent to the phone, and the page's script hands the account to the app.
     */
    @Test
    public void theWebRegisterPageRegistersTheAccount() throws Exception {
        MarketServer server = StandInServer.start();
        server.catalog().switches.put("registerEntry", 2);
        try {
            Activity login = openLogin();
            login.findViewById(0x7f090016).performClick();
            AppRunner.idle(500);
            Activity page = AppRunner.top(login);
            assertEquals(WapRegisterActivity.class, page.getClass());
            String url = LogoutTest.pageUrl(page);
            String reg = server.baseUrl() + "/uc/mweb/account/1/reg";
            assertTrue(url, url.startsWith(reg + "?"));
            assertTrue(LogoutTest.load(url, null).contains("name=\"telphone\""));
            LogoutTest.load(reg, "telphone=13800000031"); // the page's "Send code"
            String html = LogoutTest.load(reg, "telphone=13800000031&code=" + server.users.sentCode("13800000031")
                    + "&password=secret31");
            java.util.regex.Matcher call = java.util.regex.Pattern.compile("AnzhiActivitys\\.registerSuccess\\((\"[^<]*\")\\);")
                    .matcher(html);
            assertTrue(html, call.find());
            Object script = LogoutTest.pageScript(page); // the page's script reaches it as the web view's bridge does
            java.lang.reflect.Method registered = script.getClass().getMethod("registerSuccess", String.class);
            registered.setAccessible(true);
            registered.invoke(script, new org.json.JSONArray("[" + call.group(1) + "]").getString(0));
            assertEquals(page.getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
            assertEquals("13800000031", DataPref.getInstance(page).getUserName());
            assertTrue(page.isFinishing());
        } finally {
            server.catalog().switches.put("registerEntry", 0);
        }
    }

    /**
     * When GET_CONFIG names the one-tap register entry (1), a phone with a SIM registers by SMS: the server
     * gives the number and the text (GET_SEND_NUMBER), the phone sends them, and once the SMS has come the account is
     * the phone's.
     */
    @Test
    public void oneTapRegisterSendsTheServersTextToItsNumber() throws Exception {
        MarketServer server = StandInServer.start();
        server.catalog().switches.put("registerEntry", 1);
        // A phone with its SIM, as each context of the app sees it (the preferences' holder keeps the JVM's first application).
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        for (android.content.Context c : new android.content.Context[] {app,
                org.robolectric.util.ReflectionHelpers.getField(DataPref.getInstance(app), "mContext")}) {
            android.telephony.TelephonyManager sim = (android.telephony.TelephonyManager) c.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            org.robolectric.Shadows.shadowOf(sim).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
            org.robolectric.Shadows.shadowOf(sim).setSubscriberId("460001234567832");
        }
        try {
            Activity login = openLogin();
            android.widget.Button entry = (android.widget.Button) login.findViewById(0x7f090016);
            assertEquals(login.getString(R.string.n7f0d03a1), entry.getText().toString()); // "One-tap register"
            entry.performClick();
            org.robolectric.shadows.ShadowSmsManager sms = org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault());
            AppRunner.idleUntil(() -> sms.getLastSentTextMessageParams() != null, 10000);
            assertEquals(standin.server.UserCentre.SMS_NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
            // the operator hands the SMS on to the server's number
            assertTrue(server.users.smsReceived("13800000032", sms.getLastSentTextMessageParams().getText()));
            AppRunner.idleUntil(() -> "13800000032".equals(DataPref.getInstance(login).getUserName()), 15000);
            assertEquals("13800000032", DataPref.getInstance(login).getUserName());
        } finally {
            server.catalog().switches.put("registerEntry", 0);
        }
    }

    @Test
    public void aBadNumberOrAShortPasswordShowsTheFieldMessage() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = openLogin();
        register(server, login, "13a0000", "x");
        assertEquals(login.getString(0x7f0d0056), ShadowToast.getTextOfLatestToast());
        register(server, login, "13800000030", "abc");
        assertEquals(login.getString(0x7f0d0050), ShadowToast.getTextOfLatestToast());
    }

    /** The register screen's close, its only way back, shows a cross (it was a one-colour square). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCloseShowsItsCross() throws Exception {
        StandInServer.start();
        Activity login = openLogin();
        login.findViewById(0x7f090016).performClick();
        AppRunner.idle(500);
        Activity register = AppRunner.top(login);
        assertEquals(CellPhoneNumRegisterActivity.class, register.getClass());
        AppDetailsTest.marked(((android.widget.ImageView) register.findViewById(2131296274)).getDrawable());
    }

    /** Without the agreement ticked, the keyboard's Enter in the password field registers no account. */
    @Test
    public void enterWithoutTheAgreementRegistersNoAccount() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = openLogin();
        login.findViewById(0x7f090016).performClick();
        AppRunner.idle(500);
        Activity register = AppRunner.top(login);
        assertEquals(CellPhoneNumRegisterActivity.class, register.getClass());
        ((EditText) register.findViewById(65)).setText("13800000033");
        int toasts = ShadowToast.shownToastCount();
        register.findViewById(0x7f090015).performClick();
        AppRunner.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        ((EditText) register.findViewById(81)).setText(server.users.sentCode("13800000033"));
        EditText pwd = passwordField(register.getWindow().getDecorView());
        pwd.setText("secret33");
        assertTrue(!register.findViewById(49).isEnabled()); // the register button waits for the agreement
        pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRunner.idle(3000);
        assertTrue(DataPref.getInstance(register).userNameIsEmpty() && !register.isFinishing()); // no account, still here
    }

    @Test
    public void theAgreementLinkOpensTheUserAgreement() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = openLogin();
        login.findViewById(0x7f090016).performClick();
        AppRunner.idle(500);
        Activity register = AppRunner.top(login);
        android.widget.TextView agreement = (android.widget.TextView) AppRunner.find(register.getWindow().getDecorView(),
                register.getString(0x7f0d03fc));
        android.text.Spanned text = (android.text.Spanned) agreement.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(2, links.length); // the user agreement and the privacy policy
        links[0].onClick(agreement);
        Activity terms = AppRunner.top(register);
        assertEquals(com.priravan.market.ui.WebPageActivity.class, terms.getClass());
        assertEquals(server.baseUrl() + "/xieyi.html", terms.getIntent().getStringExtra("EXTRA_URL"));
    }
}
