package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.TodayPrizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Job 40 (its prize list): today's prizes are the server's lottery prizes, not what points buy. */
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
}
