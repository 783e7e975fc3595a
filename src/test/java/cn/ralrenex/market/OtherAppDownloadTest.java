package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Job 19: another app binds IAnzhiDownloadService, asks for a package by name, and hears of the finished download. */
@RunWith(MarketTestRunner.class)
public class OtherAppDownloadTest {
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
}
