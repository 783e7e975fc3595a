package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priravan.market.control.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A connectivity change reaches MarketService (through MarketSensitiveReceiver): a switch to the mobile
 * network pauses the running download; back on Wi-Fi only silent downloads resume, so it stays paused.
 */
@RunWith(MarketTestRunner.class)
public class NetworkChangeTest {
    @Test
    public void mobileNetworkPausesTheRunningDownloadAndWifiLeavesItPaused() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        // The download state checks use this id: the first catalog app when ranked by downloads,
        // which the banner's action is expected to start.
        long aid = server.catalog().ranked(server.catalog().apps, "downloads").get(0).optLong("id");
        main.findViewById(R.id.banner_single_action).performClick();
        DownloadTest.startedServicesAndTip(main);
        DownloadManager manager = DownloadManager.getInstance(main);
        assertEquals(Integer.valueOf(1), manager.getDownloadState(aid));

        switchTo(ConnectivityManager.TYPE_MOBILE);
        assertEquals(Integer.valueOf(3), manager.getDownloadState(aid));
        // The bytes reached at the pause; the same count after the Wi-Fi switch shows that no
        // transfer resumed.
        long paused = manager.getDownloadInfo(aid).getCurrentBytes();
        switchTo(ConnectivityManager.TYPE_WIFI);
        assertEquals(Integer.valueOf(3), manager.getDownloadState(aid));
        assertEquals(paused, manager.getDownloadInfo(aid).getCurrentBytes());
    }

    /** With the server out of reach a screen says so, and offers Reload (the offline view's message and button). */
    @Test
    public void unreachableServerShowsTheOfflineView() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        // The server stops after the main screen is up but before the gift screen opens, so only
        // that screen's requests find it gone.
        StandInServer.stop();
        Activity gifts = AppRunner.start(new Intent(main, com.priravan.market.ui.GiftHomeActivity.class));
        AppRunner.idle(3000);
        android.view.View window = gifts.getWindow().getDecorView();
        // The restart comes after the 3-second idle, so the gift screen has already met the
        // failure by the time the views are checked.
        StandInServer.restart();
        org.junit.Assert.assertTrue(AppRunner.dumpViews(gifts), AppRunner.find(window, gifts.getString(R.string.netstate_tips_txt)) != null
                && AppRunner.find(window, gifts.getString(R.string.reload)).hasOnClickListeners());
    }

    /** The phone connects to another network; the system broadcasts the change to the registered receivers. */
    private static void switchTo(int type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is set before the broadcast, so receivers that query
        // ConnectivityManager see the new type.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(100);
        // The broadcast's receiver may only start MarketService; running the started services is
        // what lets the pause happen, and the last idle lets it settle.
        AppRunner.runServices();
        AppRunner.idle(500);
    }
}
