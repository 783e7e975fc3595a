package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AboutActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Another app binds IAnzhiDownloadService, asks for a package by name, and hears of the finished download; a
 * web page's script downloads through the JS bridge, and with the server gone that download shows the failed state.
 */
@RunWith(MarketTestRunner.class)
public class OtherAppDownloadTest {
    /**
     * A new start is a new process: the preference holder and the app manager (static singletons) do not keep what
     * an earlier test's start stored (the first-launch panel already shown, its pop banners).
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class,
                "sInstance", null);
    }

    @Test
    public void aBoundClientHasAnAppDownloadedByPackageName() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        JSONObject app = server.catalog().appByPackage("org.example.reader");
        IAnzhiDownloadService service = IAnzhiDownloadService.Stub.asInterface(Robolectric
                .buildService(AnzhiDownloadService.class).create().get().onBind(new Intent()));
        List<String> reported = new CopyOnWriteArrayList<>();
        IAnzhiDownloadCallback callback = new IAnzhiDownloadCallback.Stub() {
            @Override
            public void onState(int state, String packageName) {
                reported.add(state + " " + packageName);
            }
        };
        int[] code = {0};
        // The other app's call arrives on a binder thread.
        Thread call = new Thread(() -> {
            try {
                code[0] = service.download(app.optString("package"), callback);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        call.start();
        while (call.isAlive()) {
            AppRunner.idle(100);
        }
        assertEquals(200, code[0]);
        AppRunner.idle(500);
        AppRunner.runServices();
        DownloadTest.waitFor(() -> reported.contains("5 " + app.optString("package")), 20000);
        DownloadInfo info = DownloadManager.getInstance(RuntimeEnvironment.getApplication())
                .getDownloadInfo(app.optString("package"), app.optInt("versionCode"));
        assertArrayEquals(server.catalog().apk(app), Files.readAllBytes(new File(info.getApkPath()).toPath()));
    }

    @Test
    public void aPageScriptDownloadsThroughTheBridge() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.openMain();
        JSONObject app = server.catalog().appByPackage("org.example.weather");
        DownloadManager manager = scriptDownloads(app, server.catalog().apk(app).length);
        DownloadTest.waitFor(() -> {
            runServices();
            return Integer.valueOf(5).equals(manager.getDownloadState(app.optLong("id")));
        }, 20000);
        assertTrue(server.keys().contains("REQ_DOWNLOAD")); // the bridge asks the server for the address
        assertArrayEquals(server.catalog().apk(app),
                Files.readAllBytes(new File(manager.getDownloadInfo(app.optLong("id")).getApkPath()).toPath()));
    }

    @Test
    public void withTheServerGoneABridgeDownloadFails() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        JSONObject app = server.catalog().appByPackage("org.example.torch");
        StandInServer.stop();
        try {
            DownloadManager manager = scriptDownloads(app, server.catalog().apk(app).length);
            DownloadTest.waitFor(() -> Integer.valueOf(4).equals(manager.getDownloadState(app.optLong("id"))), 20000);
            // The download screen offers to retry it (after the user waves off the auto-install tip).
            DownloadTest.startedServicesAndTip(main);
            Activity downloads = DownloadTest.openDownloads(main);
            assertTrue(AppRunner.find(DownloadTest.row(downloads, app.optLong("id")), downloads.getString(R.string.retry)) != null);
        } finally {
            StandInServer.restart();
        }
    }

    /** The about page's script (its web view carries the bridge) asks for the app as a page's download button does. */
    private static DownloadManager scriptDownloads(JSONObject app, long size) throws Exception {
        Activity page = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        Field field = AboutActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        AnzhiJavaScriptInterface bridge = (AnzhiJavaScriptInterface) Shadows.shadowOf((WebView) field.get(page))
                .getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME);
        // Scripts call the bridge on the web view's own thread.
        Thread call = new Thread(() -> bridge.downloadForActivity(0, app.optLong("id"), app.optString("package"),
                app.optString("name"), app.optInt("versionCode"), size, 0, 0, "9,0"));
        call.start();
        while (call.isAlive()) {
            AppRunner.idle(100);
        }
        AppRunner.idle(500);
        return DownloadManager.getInstance(page);
    }

    private static void runServices() {
        try {
            AppRunner.runServices();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
