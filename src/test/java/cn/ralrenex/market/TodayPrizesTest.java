package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.TodayPrizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** The prize list: today's prizes are the server's lottery prizes, not what points buy. */
@RunWith(MarketTestRunner.class)
public class TodayPrizesTest {
    @Test
    public void todaysPrizesListTheServersLotteryPrizes() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        // As the lottery screen opens it.
        Activity today = AppRunner.start(new Intent(main, TodayPrizeActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(today);
        assertTrue(views, views.contains("\"Lucky draw: 50 points\"") && !views.contains("Kart Party gold car"));
    }

    /**
     * A guest's personal centre shows the daily draw with the server's words for it, and
     * opens the guest's lottery (asked in one request, GET_UNLOGIN_LOTTERYDRAWINFO), which shows the server's draw.
     */
    @Test
    public void aGuestsLotteryShowsTheServersDraw() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        // a new process: no account of an earlier test in this JVM
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.AppPrefs.class, "sInstance", null);
        Activity main = AppRunner.openMain();
        main.findViewById(R.id.action_left_icon_lay).performClick(); // the avatar opens the personal centre
        Activity centre = AppRunner.top(main);
        String draw = "One draw a day is free, then 20 points a draw"; // the catalogue's lottery "desc"
        AppRunner.idleUntil(() -> AppRunner.find(centre.getWindow().getDecorView(), draw) != null, 10000);
        assertTrue(AppRunner.dumpViews(centre), AppRunner.find(centre.getWindow().getDecorView(), draw) != null);
        AppRunner.tap(AppRunner.find(centre.getWindow().getDecorView(), draw));
        Activity lottery = AppRunner.top(centre);
        assertTrue(AppRunner.dumpViews(lottery), AppRunner.idleUntil(() -> AppRunner.dumpViews(lottery)
                .contains("#btn_action \"Draw (20 points)\""), 10000) && server.keys().contains("GET_UNLOGIN_LOTTERYDRAWINFO"));
    }

    /** Waits while the screen is drawn frame by frame, as a device does (the wheels scroll as they are drawn). */
    /** Empties the lottery's stock of every other prize type for a draw; returns what it held, to put back. */
    static java.util.Map<org.json.JSONObject, Integer> onlyPrizesOfType(int type) throws Exception {
        org.json.JSONArray prizes = org.robolectric.util.ReflectionHelpers.getStaticField(
                Class.forName("standin.server.PointsApi"), "prizes");
        java.util.Map<org.json.JSONObject, Integer> stock = new java.util.HashMap<>();
        for (int i = 0; i < prizes.length(); i++) {
            if (prizes.getJSONObject(i).optInt("from") == 1 && prizes.getJSONObject(i).optInt("type") != type) {
                stock.put(prizes.getJSONObject(i), prizes.getJSONObject(i).optInt("qty"));
                prizes.getJSONObject(i).put("qty", 0);
            }
        }
        return stock;
    }

    static void watch(Activity activity, long millis) {
        android.view.View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 100) {
            AppRunner.idle(100);
            decor.draw(new android.graphics.Canvas(frame));
        }
    }

    /**
     * Signed in, the day's first draw is free; the wheels stop on the prize the server drew: a points prize is named in
     * its dialog and added to the account's points, a gift or goods opens its own screen. The next draw costs points; the prize box shows the server's list.
     */
    @Test
    public void aDrawShowsThePrizeTheServerDrew() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000040", "secret40");
        Activity lottery = AppRunner.start(new Intent(login, com.priravan.market.ui.LotteryActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(lottery);
        // the account's points: what the login's daily sign-in earned
        int before = Integer.parseInt(views.replaceAll("(?s).*\"(\\d+) points\".*", "$1"));
        assertTrue(views, views.contains("#btn_action \"Free draw\""));
        lottery.findViewById(R.id.btn_action).performClick();
        watch(lottery, 9000);
        views = AppRunner.dumpViews(lottery);
        assertTrue(views, views.contains("#btn_action \"Draw (20 points)\""));
        Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity();
        if (next == null) { // "Lucky draw: 50 points" or "Lucky draw: 10 points"
            android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            int won = AppRunner.find(dialog, "You won 50 points") != null ? 50
                    : AppRunner.find(dialog, "You won 10 points") != null ? 10 : -1;
            assertTrue(views, won > 0 && views.contains("\"" + (before + won) + " points\""));
        } else { // "Knight Tale lucky card" or "Phone credit 10"
            assertTrue(String.valueOf(next), next.getComponent().getClassName().matches(".*MarketPrize(Gift|Phone)Dialog"));
            AppRunner.top(lottery);
        }
        // The lottery's prize box lists the goods the account won (the draw's points are credited, gift cards go to
        // the gift box): the server's list loads, with a row only if the phone credit was the prize.
        lottery.findViewById(R.id.linear_layout_num_box).performClick();
        Activity box = AppRunner.top(lottery);
        AppRunner.idle(3000);
        String boxViews = AppRunner.dumpViews(box);
        assertTrue(boxViews, boxViews.contains("EditListView") || boxViews.contains("#no_content_view"));
    }

    /** A gift card won in the lottery shows its code, and the prize box lists the card with the same code. */
    @Test
    public void aWonGiftCardShowsItsCode() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000043", "secret43");
        // the lottery's stock holds only its gift card for this draw, so that the draw wins it
        java.util.Map<org.json.JSONObject, Integer> stock = onlyPrizesOfType(2);
        try {
            Activity lottery = AppRunner.start(new Intent(login, com.priravan.market.ui.LotteryActivity.class));
            AppRunner.idle(3000);
            lottery.findViewById(R.id.btn_action).performClick();
            watch(lottery, 9000);
            Activity won = AppRunner.top(lottery);
            String code = String.valueOf(((com.priravan.market.ui.widget.TextWithDrawableView) won.findViewById(103)).getText());
            assertTrue(code, !code.isEmpty() && !"null".equals(code));
            won.finish();
            lottery.findViewById(R.id.linear_layout_num_box).performClick();
            Activity box = AppRunner.top(lottery);
            AppRunner.idle(3000);
            android.view.View row = AppDetailsTest.firstList(box.getWindow().getDecorView()).getChildAt(0);
            assertEquals(code, String.valueOf(((com.priravan.market.ui.widget.TextWithDrawableView) row.findViewById(103)).getText()));
        } finally {
            for (java.util.Map.Entry<org.json.JSONObject, Integer> e : stock.entrySet()) {
                e.getKey().put("qty", e.getValue());
            }
        }
    }

    /** A phone credit won in the lottery: My prizes names its amount, and its Submit reads on its ground. */
    @Test
    public void aWonPhoneCreditShowsItsAmount() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000044", "secret44");
        java.util.Map<org.json.JSONObject, Integer> stock = onlyPrizesOfType(3);
        try {
            Activity lottery = AppRunner.start(new Intent(login, com.priravan.market.ui.LotteryActivity.class));
            AppRunner.idle(3000);
            lottery.findViewById(R.id.btn_action).performClick();
            watch(lottery, 9000);
            AppRunner.top(lottery).finish();
            Activity mine = AppRunner.start(new Intent(login, com.priravan.market.ui.MyPrizeActivity.class));
            AppRunner.idle(3000);
            android.widget.TextView submit = (android.widget.TextView) AppRunner.find(mine.getWindow().getDecorView(), "Submit");
            assertTrue(AppRunner.dumpViews(mine), AppRunner.find(mine.getWindow().getDecorView(), "Phone credit: 10") != null);
            int ground = ((android.graphics.drawable.BitmapDrawable) submit.getBackground()).getBitmap().getPixel(0, 0);
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(submit.getCurrentTextColor(), ground) >= 4.5);
        } finally {
            for (java.util.Map.Entry<org.json.JSONObject, Integer> e : stock.entrySet()) {
                e.getKey().put("qty", e.getValue());
            }
        }
    }

    /**
     * A lottery gift card, as the lottery hands the prize the server drew to its dialog: the dialog finds the game the
     * card names on the server, and its button downloads that game.
     */
    @Test
    public void aGiftCardPrizeNamesItsGame() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = AppRunner.openMain();
        org.json.JSONObject knight = server.catalog().appByPackage("org.example.knight");
        com.priravan.market.model.PrizeUserDataInfo card = new com.priravan.market.model.PrizeUserDataInfo();
        card.setPrId(413);
        card.setPrType(2);
        card.setPrName("Knight Tale lucky card");
        card.setSoftPkgName(knight.getString("package"));
        card.setCardNo("C1");
        com.priravan.market.control.GlobalData.getInstance().setPrizeUserInfo(card);
        Activity dialog = AppRunner.start(new Intent(main, com.priravan.market.ui.MarketPrizeGiftDialog.class)
                .putExtra("EXTRA_FROM", 2));
        AppRunner.idle(3000);
        assertTrue(server.keys().toString(), server.keys().contains("GET_PRIZE_GIFT_INFO"));
        assertTrue(!dialog.getString(R.string.market_error_data_server).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        android.view.ViewGroup buttons = dialog.findViewById(R.id.market_dialog_button_root);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        com.priravan.market.control.DownloadManager downloads = com.priravan.market.control.DownloadManager.getInstance(dialog);
        long game = knight.getLong("id");
        DownloadTest.waitFor(() -> downloads.getDownloadInfo(game) != null, 5000);
    }

    /** My prizes' expired prizes (three phone credits past their end): Exchange, OK exchanges them and they are gone. */
    @Test
    public void exchangingExpiredPrizesClearsThem() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, "13800000045", "secret45");
        java.util.List<org.json.JSONObject> held = null;
        for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                Class.forName("standin.server.PointsApi"), "WALLETS")).entrySet()) {
            if ("13800000045".equals(org.robolectric.util.ReflectionHelpers.getField(e.getKey(), "tel"))) {
                held = org.robolectric.util.ReflectionHelpers.getField(e.getValue(), "prizes");
            }
        }
        for (int i = 1; i <= 3; i++) {
            held.add(new org.json.JSONObject().put("giftId", 414).put("giftType", 3).put("giftFrom", 1).put("giftName", "Phone credit 10")
                    .put("userGiftId", i).put("drawTime", "2000-01-01 10:00:00").put("giftObject", new org.json.JSONObject()
                    .put("cardValue", 10).put("startDate", "2000-01-01 10:00:00").put("endDate", "2000-01-31 10:00:00")));
        }
        Activity mine = AppRunner.start(new Intent(login, com.priravan.market.ui.MyPrizeActivity.class));
        AppRunner.idle(3000);
        AppRunner.tap(AppRunner.find(mine.getWindow().getDecorView(), mine.getString(R.string.prize_overdue_expired)));
        Activity overdue = AppRunner.top(mine);
        AppRunner.idle(3000);
        AppRunner.tap(AppRunner.find(overdue.getWindow().getDecorView(), overdue.getString(R.string.exchange_gift)));
        AppRunner.idle(300);
        assertTrue(AppRunner.clickInDialog(overdue.getString(R.string.ok)));
        AppRunner.idle(2000);
        assertEquals(overdue.getString(R.string.exchange_prize_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(overdue.isFinishing() && held.isEmpty());
    }
}
