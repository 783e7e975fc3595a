/*
 * Follows one app from the market's home screen to the install-recommendation panel. The most
 * downloaded app is downloaded through the home banner's action button, and the test checks that
 * the server was asked for INSTALL_MAYBE_LIKE. It then installs that package and broadcasts its
 * addition, so that the running services react. Of the activities started afterwards, it takes the
 * last one aimed at InstallCommendActivity, starts it, and compares the panel's list with the
 * server's own ranking of games.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.InstallCommendActivity;
import com.priravan.market.ui.widget.MarketListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * In its own JVM, as the custom push manager is one per process: an app downloaded from the market shows,
 * once installed, the install-recommendation panel with what its users also installed.
 */
@RunWith(MarketTestRunner.class)
public class InstallRecommendTest {
    @Test
    public void anAppInstalledFromTheMarketShowsWhatItsUsersAlsoInstalled() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        // Ranked by downloads, this app comes first, so it is the one the banner's action button
        // below downloads.
        JSONObject first = server.catalog().ranked(server.catalog().apps, "downloads").get(0); // the first home row
        main.findViewById(R.id.banner_single_action).performClick();
        DownloadTest.startedServicesAndTip(main);
        DownloadManager manager = DownloadManager.getInstance(main);
        DownloadTest.waitFor(() -> manager.getDownloadState(first.optLong("id")) == 5, 20000);
        AppRunner.idle(500);
        assertTrue(server.keys().toString(), server.keys().contains("INSTALL_MAYBE_LIKE"));

        // The package must be in place before the broadcast, so that whatever handles the
        // broadcast can find it installed.
        AppRunner.installPackage(first.getString("package"), first.getString("name"), first.getInt("versionCode"));
        // the download started the daemon service, whose receiver in code now takes the package broadcasts
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", first.getString("package"), null)));
        AppRunner.idle(100);
        AppRunner.runServices();
        AppRunner.idle(1000);
        Intent panel = null;
        // Drains every queued started activity and keeps the last one aimed at
        // InstallCommendActivity, passing over the others; if none matches, panel stays null.
        for (Intent next; (next = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            panel = next.getComponent() != null && next.getComponent().getClassName().equals(
                    InstallCommendActivity.class.getName()) ? next : panel;
        }
        Activity shown = AppRunner.start(panel);
        AppRunner.idle(500);
        String views = AppRunner.dumpViews(shown);
        assertTrue(views, views.contains("\"" + first.getString("name") + "\""));
        android.widget.ListAdapter list = DownloadTest.find(shown.getWindow().getDecorView(), MarketListView.class).getAdapter();
        String recommended = "";
        for (int i = 0; i < list.getCount(); i++) {
            recommended += ((AppInfo) list.getItem(i)).getAppName() + "|";
        }
        String expected = ""; // the other games, most downloaded first, as the server ranks them
        for (JSONObject game : server.catalog().ranked(server.catalog().kind("game"), "downloads")) {
            // Matched by reference, so the downloaded app drops out only when the ranking hands
            // back that same catalogue object. For example, with ranked games A, B, C and first
            // being B, expected becomes "A|C|".
            expected += game == first ? "" : game.getString("name") + "|";
        }
        assertEquals(expected, recommended);
    }
}
