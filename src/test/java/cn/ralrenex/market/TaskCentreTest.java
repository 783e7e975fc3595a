package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.TaskCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Job 39: the task centre lists the server's tasks with their points, as a guest sees them; the redeem screen lists what points buy. */
@RunWith(MarketTestRunner.class)
public class TaskCentreTest {
    @Test
    public void taskCentreListsTheServersTasks() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        // As ManageGroup.onTitleClick opens it.
        Activity tasks = AppRunner.start(new Intent(main, TaskCenterActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(tasks);
        assertTrue(server.keys().toString(), server.keys().contains("GET_UNLOGIN_TASKINFO"));
        int signIn = views.indexOf("\"Daily sign-in\"");
        int gift = views.indexOf("\"Claim a gift(0/3)\"");
        assertTrue(views, signIn >= 0 && signIn < gift && views.contains("\"+10\""));
    }

    /** The redeem screen lists what points buy, cheapest first, with what each costs. */
    @Test
    public void redeemScreenListsWhatPointsBuy() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        Activity redeem = AppRunner.start(new Intent(main, com.priravan.market.ui.PointRedeemActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(redeem);
        // The first row is the cheapest of the server's redeemable prizes (the lottery's are not among them).
        int car = views.indexOf("\"Kart Party gold car\"");
        assertTrue(views, car >= 0 && views.indexOf("\"120 points\"") > car && !views.contains("Lucky draw"));
    }
}
