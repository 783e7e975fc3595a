package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.SubscribeActionAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** The reservation list shows the server's coming games; reserving one lists it as reserved. */
@RunWith(MarketTestRunner.class)
public class ReservationsTest {
    @Test
    public void reservingAGameListsItAsReserved() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity list = AppRunner.start(new Intent(main, SubscribeActionAppActivity.class));
        AppRunner.idle(3000);
        // A row shows the game's name, above its description.
        android.view.View name = AppRunner.find(list.getWindow().getDecorView(), "Street Racer 2");
        android.view.View desc = AppRunner.find(list.getWindow().getDecorView(), "The sequel: night races and a new garage.");
        int[] at = new int[2];
        int[] descAt = new int[2];
        name.getLocationInWindow(at);
        desc.getLocationInWindow(descAt);
        assertTrue(name.getWidth() > 0 && at[1] < descAt[1]);
        // Beside the date, the count says what it counts (it was a bare "0")
        assertTrue(AppRunner.dumpViews(list), AppRunner.find(list.getWindow().getDecorView(), "0 reservations") != null);
        ((android.view.View) AppRunner.find(list.getWindow().getDecorView(), "Reserve").getParent()).performClick();
        AppRunner.idle(3000);
        assertTrue(server.keys().toString(), server.keys().contains("SUBSCRIBE_ACTION_APP"));
        // Opened again, the list shows the game as the server now has it: reserved, by one device.
        Activity again = AppRunner.start(new Intent(main, SubscribeActionAppActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(again);
        int racer = views.indexOf("\"Street Racer 2\"");
        assertTrue(views, racer > views.indexOf("\"Reserved\"") && views.indexOf("\"Reserved\"") >= 0
                && views.indexOf("\"Reserve\"") > racer && views.contains("\"1 reservation\""));
    }
}
