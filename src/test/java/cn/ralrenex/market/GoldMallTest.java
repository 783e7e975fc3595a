package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.GoldMallForDuibaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Signed in, the personal centre's gold mall opens the mall's sign-on page for the account, with its points. */
@RunWith(MarketTestRunner.class)
public class GoldMallTest {
    /**
     * A new start is a new process: the preference holders and the task centre's manager (static singletons) start
     * anew; an earlier test's login screen, still listening on the holder, ran the login's user-centre batch and
     * sign-in a second time, and that batch's 0 points replaced the 5 the sign-in had credited.
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.TaskCenterManager.class,
                "mInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(DataPref.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.AppPrefs.class, "sInstance", null);
    }

    @Test
    public void theGoldMallOpensWithTheAccountsPoints() throws Exception {
        MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000041", "secret41");
        // The personal centre's gold-mall row (the server's switch bit 4 on) lists the server's redeem prizes and opens the mall.
        android.view.View centre = RegisterTest.personal.getWindow().getDecorView();
        // the centre shows 0 until the account's points (5 for signing up) come in
        AppRunner.idleUntil(() -> AppRunner.dumpViews(RegisterTest.personal).matches("(?s).*\"Points: [1-9]\\d*\".*"), 15000);
        String points = AppRunner.dumpViews(RegisterTest.personal).replaceAll("(?s).*\"Points: (\\d+)\".*", "$1");
        assertTrue(AppRunner.find(centre, "Kart Party gold car") != null);
        AppRunner.tap(AppRunner.find(centre, "\u91d1\u5e01\u5546\u57ce"));
        Activity mall = AppRunner.top(RegisterTest.personal);
        AppRunner.idle(3000);
        assertTrue(String.valueOf(mall), mall instanceof GoldMallForDuibaActivity);
        WebView page = find(mall.getWindow().getDecorView());
        String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith(server.baseUrl() + "/mall/autoLogin?uid="
                + DataPref.getInstance(mall).getPID() + "&credits=" + points + "&")); // the points the centre shows
        assertTrue(LogoutTest.load(url, null).contains("duiba_app.localRefresh(")); // the page asks the app to refresh the points
    }

    /**
     * A mall page that the mall opened (its page's "dbnewopen" link) goes back with a refresh ("dbbackrefresh"): it
     * hands the link's address back, and the mall it came from loads it.
     */
    @Test
    public void aBackRefreshLinkReloadsTheMallItCameFrom() throws Exception {
        MarketServer server = StandInServer.start();
        RegisterTest.register(server, RegisterTest.openLogin(), "13800000141", "secret141");
        android.view.View centre = RegisterTest.personal.getWindow().getDecorView();
        AppRunner.idleUntil(() -> AppRunner.find(centre, "\u91d1\u5e01\u5546\u57ce") != null, 15000);
        AppRunner.tap(AppRunner.find(centre, "\u91d1\u5e01\u5546\u57ce"));
        Activity mall = AppRunner.top(RegisterTest.personal);
        AppRunner.idle(3000);
        WebView page = find(mall.getWindow().getDecorView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "/mall/item?id=1&dbnewopen");
        Activity item = AppRunner.top(mall);
        WebView itemPage = find(item.getWindow().getDecorView());
        shadowOf(itemPage).getWebViewClient().shouldOverrideUrlLoading(itemPage, server.baseUrl() + "/mall/list?dbbackrefresh");
        assertTrue(item.isFinishing());
        shadowOf(mall).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        assertEquals(server.baseUrl() + "/mall/list?none", shadowOf(page).getLastLoadedUrl());
    }

    /** The personal centre's mall card shows its picture through the overlay laid over it (it was an opaque square). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMallCardsPictureShowsThroughItsOverlay() throws Exception {
        MarketServer server = StandInServer.start();
        RegisterTest.register(server, RegisterTest.openLogin(), "13800000060", "secret60");
        android.view.View name = AppRunner.find(RegisterTest.personal.getWindow().getDecorView(), "Kart Party gold car");
        android.view.ViewGroup card = (android.view.ViewGroup) ((android.view.ViewGroup) name.getParent()).getChildAt(0);
        android.view.View picture = card.getChildAt(0); // the picture, then the overlay over it
        android.graphics.Bitmap alone = android.graphics.Bitmap.createBitmap(card.getWidth(), card.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        for (int wait = 0; wait < 50 && android.graphics.Color.alpha(alone.getPixel(card.getWidth() / 2, card.getHeight() / 2)) == 0; wait++) {
            AppRunner.idle(100); // the picture loads in the background
            picture.draw(new android.graphics.Canvas(alone));
        }
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(card.getWidth(), card.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        card.draw(new android.graphics.Canvas(drawn));
        int colour = alone.getPixel(card.getWidth() / 2, card.getHeight() / 2);
        assertTrue(Integer.toHexString(colour), android.graphics.Color.alpha(colour) == 0xff);
        assertTrue(Integer.toHexString(drawn.getPixel(card.getWidth() / 2, card.getHeight() / 2)),
                colour == drawn.getPixel(card.getWidth() / 2, card.getHeight() / 2));
    }

    /** With the gold-mall switch off, the personal centre's redeem rows show the prizes' pictures. */
    @Test
    public void theRedeemRowsShowTheirPictures() throws Exception {
        MarketServer server = StandInServer.start();
        server.catalog().switches.getJSONObject("on").remove("goldMallDuiba");
        try {
            RegisterTest.register(server, RegisterTest.openLogin(), "13800000163", "secret163");
            android.view.View name = AppRunner.find(RegisterTest.personal.getWindow().getDecorView(), "Phone top-up 5");
            android.view.ViewGroup row = (android.view.ViewGroup) name.getParent().getParent();
            com.priravan.market.ui.widget.IconView picture = (com.priravan.market.ui.widget.IconView)
                    ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0); // the row's picture, at its left
            assertTrue(AppRunner.idleUntil(() -> picture.drawable != null, 10000));
        } finally {
            server.catalog().switches.getJSONObject("on").put("goldMallDuiba", 4);
        }
    }

    private static WebView find(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
