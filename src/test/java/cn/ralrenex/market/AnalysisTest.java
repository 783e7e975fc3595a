package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.priravan.market.app.MarketUncaughtExceptionHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Analysis and crash reports. */
@RunWith(MarketTestRunner.class)
public class AnalysisTest {
    @Test
    public void aCrashIsLoggedAndReportedOnTheNextStart() throws Exception {
        MarketServer server = StandInServer.start();
        // the device's shared storage is mounted, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadowed connectivity service reports a connected Wi-Fi network, as on a phone that
        // is online.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Fails with the handler's name when MarketUncaughtExceptionHandler is not the default
        // handler, since the crash has to go through it to be logged.
        assertTrue(String.valueOf(handler), handler instanceof MarketUncaughtExceptionHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash under test"));
        // Gives the handler a second of the test clock before the log is read.
        AppRunner.idle(1000);
        String log = MarketUncaughtExceptionHandler.getExceptionLog(RuntimeEnvironment.getApplication());
        assertTrue(log, log.contains("crash under test"));
        AppRunner.openMain();
        AppRunner.idle(3000);
        JSONObject report = null;
        String homePath = null;
        for (JSONObject r : server.requests) {
            // Each variable keeps the last matching request, so when there are several matches the
            // latest one is checked.
            report = "KEY_EXCEPTION".equals(r.optString("KEY")) ? r : report;
            homePath = "HOME_RECOMMEND_PAGE_LIST".equals(r.optString("KEY")) ? r.optString("PATH") : homePath;
        }
        // the page path that PathAnalysis recorded (root, main screen) goes with the home tab's request
        assertTrue(homePath, homePath.matches("\\d+(,\\d+)+"));
        assertTrue(server.keys().toString(), report != null && report.toString().contains("crash under test"));
        // An empty log after the report shows that the log was cleared once the crash was sent.
        assertEquals("", MarketUncaughtExceptionHandler.getExceptionLog(RuntimeEnvironment.getApplication()));
    }
}
