package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.ExitADActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Back on the main screen shows the server's exit ad; its "Play" goes on to the download of the ad's app. */
@RunWith(MarketTestRunner.class)
public class ExitAdTest {
    @Test
    public void backOnTheMainScreenShowsTheExitAd() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage(); // with no storage mounted, the download check stops at its SD-card prompt
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        AppRunner.idle(3000);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(500);
        Activity top = AppRunner.top(main);
        assertEquals(ExitADActivity.class, top.getClass());
        // the server's ad: its most downloaded game, with the ad's button text
        JSONObject ad = server.catalog().ranked(server.catalog().kind("game"), "downloads").get(0);
        String game = ad.optString("name");
        String views = AppRunner.dumpViews(top);
        assertTrue(views, views.contains("#actionurl \"" + game + "\"") && views.contains("#open_key \"Play\""));
        // its close control shows a mark
        android.graphics.drawable.Drawable mark = ((android.widget.ImageButton) top.findViewById(R.id.ad_close_btn)).getDrawable();
        assertTrue(mark != null && mark.getIntrinsicWidth() > 0);
        // Play and Exit side by side, across the ad's width
        android.view.View play = top.findViewById(R.id.open_key);
        android.view.View exit = top.findViewById(R.id.donotshow_key);
        int[] p = new int[2];
        int[] x = new int[2];
        play.getLocationInWindow(p);
        exit.getLocationInWindow(x);
        assertTrue(p[1] == x[1] && p[0] + play.getWidth() <= x[0]
                && play.getWidth() + exit.getWidth() >= top.getWindow().getDecorView().getWidth() * 9 / 10);

        // "Play": the ad's launch names its app (getAppDetail), so the click goes on to the download check and closes the ad
        top.findViewById(R.id.open_key).performClick();
        AppRunner.idle(500);
        assertTrue(top.isFinishing());
        // and the download of the ad's app starts: the download manager holds it, and it runs to the end
        DownloadTest.startedServicesAndTip(main);
        DownloadManager manager = DownloadManager.getInstance(main);
        assertNotNull(manager.getDownloadInfo(ad.optLong("id")));
        DownloadTest.waitFor(() -> manager.getDownloadState(ad.optLong("id")) == 5, 20000);
    }
}
