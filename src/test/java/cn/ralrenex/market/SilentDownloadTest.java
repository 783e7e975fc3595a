package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.db.TableSilentDownload;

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

/** Job 20: the apps that the server marks in its answer to a user's download are recorded and fetched silently. */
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
