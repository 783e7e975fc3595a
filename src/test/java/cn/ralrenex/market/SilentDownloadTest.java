package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.PreDownloadManager;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.db.TableSilentDownload;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.PluginDownloadHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The apps that the server marks in its answer to a user's download are recorded and fetched silently; an app
 * the server marks for pre-download has its install page opened after a start.
 */
@RunWith(MarketTestRunner.class)
public class SilentDownloadTest {
    @Test
    public void appsTheServerMarksAreFetchedSilentlyBesideAUserDownload() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        // The second row of the home feed: the second most downloaded app, which the server pairs with a silent one.
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(1);
        JSONObject marked = server.catalog().marked("silent", app.optLong("id")).get(0);
        long aid = marked.optLong("id");
        rowButtons(main.getWindow().getDecorView(), new ArrayList<>()).get(1).performClick();
        // The server's answer to the user's download names the marked app: it is queued silently and recorded.
        SilentDownloadManager silent = SilentDownloadManager.getInstance(main);
        DownloadTest.waitFor(() -> silent.getDownloadInfo(aid) != null, 5000);
        DownloadInfo info = silent.getDownloadInfo(aid);
        boolean recorded = false;
        for (DownloadInfo row : TableSilentDownload.getInstance(main).findAll()) {
            recorded |= row.getAid() == aid;
        }
        assertTrue(recorded);
        DownloadTest.startedServicesAndTip(main);
        // It runs once the user's download is done (the silent download service), and leaves the server's file.
        DownloadTest.waitFor(() -> {
            try {
                AppRunner.runServices();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return info.getDownloadState() == 5;
        }, 30000);
        assertArrayEquals(server.catalog().apk(marked), Files.readAllBytes(new File(info.getApkPath()).toPath()));
    }

    /**
     * A pre-download: the server's answer to GET_PLUGIN (sent by PluginDownloadHolder, which no screen of the app
     * builds yet) marks its app to have its install page shown 5 s after the market starts; the download keeps the
     * mark, PreDownloadManager records the fetched APK (as the download manager does when it continues such a
     * download), and the next start opens its install page.
     */
    @Test
    public void aPreDownloadedAppsInstallPageOpensAfterTheNextStart() throws Exception {
        // a new process: the download and pre-download managers (with an earlier test's context, which took the
        // screens they start), the app manager (whose observers, an earlier test's first-run panel among them, would
        // make the new download manager with their screen's context) and the file provider's roots (an earlier test's
        // folders) are gone
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class, "sInstance",
                null);
        org.robolectric.util.ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(PreDownloadManager.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache",
                new java.util.HashMap<>());
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.openMain();
        MarketBaseActivity main = com.priravan.market.ui.MainActivity.getInstance();
        JSONObject weather = server.catalog().appByPackage("org.example.weather"); // marked in "preDownloads"
        long aid = weather.optLong("id");
        com.priravan.market.model.AppInfo asked = new com.priravan.market.model.AppInfo();
        asked.setPackageName(weather.optString("package"));
        new PluginDownloadHolder(main, asked.getPackageName()).checkAndDownPlugin(asked);
        DownloadManager downloads = DownloadManager.getInstance(main);
        DownloadTest.waitFor(() -> downloads.getDownloadInfo(aid) != null, 5000);
        DownloadTest.startedServicesAndTip(main);
        DownloadTest.waitFor(() -> downloads.getDownloadInfo(aid).getDownloadState() == 5, 30000);
        DownloadInfo fetched = downloads.getDownloadInfo(aid);
        assertTrue(fetched.getExtraInnerInfo(), fetched.getExtraType() == 1 && fetched.getExtraInnerInfo() != null);
        PreDownloadManager.getInstance(main).addPreDownload(fetched);
        assertTrue(PreDownloadManager.getInstance(main).hasData());

        AppRunner.idle(500);
        AppRunner.top(main); // the screens the finished download asked for (its install page) are done with

        Activity again = AppRunner.launch(); // the next start
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            AppRunner.idle(200);
            for (Intent next; (next = org.robolectric.Shadows.shadowOf(again.getApplication()).getNextStartedActivity()) != null; ) {
                install = "application/vnd.android.package-archive".equals(next.getType()) ? next : install;
            }
        }
        assertTrue(String.valueOf(install), install != null);
    }

    /** The download buttons of the home rows, top to bottom. */
    static List<View> rowButtons(View root, List<View> out) {
        if (root.getId() == R.id.banner_single_action) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            rowButtons(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }
}
