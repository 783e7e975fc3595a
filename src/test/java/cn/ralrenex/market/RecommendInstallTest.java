package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * On a first launch on Wi-Fi the recommended-installs panel opens by itself and lists the server's
 * recommendations; the ticked apps go to the download queue.
 */
@RunWith(MarketTestRunner.class)
public class RecommendInstallTest {
    @Test
    public void tickedRecommendationsAreQueued() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DownloadTest.phoneOnWifiWithStorage();
        // a first launch on Wi-Fi: the server's switch word (LOGIN_NEW) turns the panel on, and it opens by itself
        Activity panel = panel(AppRunner.openMain());
        assertEquals(RecommendInstallNewActivity.class, panel.getClass());
        assertTrue(server.keys().toString(), server.keys().contains("RECOMMEND_INSTALL"));
        AppRunner.idle(2000);
        List<JSONObject> tools = new ArrayList<>();
        for (JSONObject a : server.catalog().apps) {
            if (a.optInt("category") == server.catalog().categories.get(0).optInt("id")) {
                tools.add(a);
            }
        }
        tools = server.catalog().ranked(tools, "downloads");
        String views = AppRunner.dumpViews(panel);
        assertTrue(views, views.contains("#txt_title \"" + tools.get(0).optString("name") + "\""));

        for (int page = 0; page < server.catalog().categories.size() && !panel.isFinishing(); page++) {
            panel.findViewById(R.id.next_button).performClick();
            AppRunner.idle(300);
        }
        AppRunner.idle(1000);
        // the first three of each group are ticked: those of the first group are queued
        for (int i = 0; i < Math.min(3, tools.size()); i++) {
            assertNotNull(tools.get(i).optString("name"),
                    DownloadManager.getInstance(app).getDownloadInfo(tools.get(i).optLong("id")));
        }
        assertTrue(panel.isFinishing());
    }

    /** A first launch on Wi-Fi: a group that the server sends without background pictures heads its page with its name. */
    @Test
    public void aGroupWithoutPicturesShowsItsNameOnTop() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity panel = panel(AppRunner.openMain());
        AppRunner.idle(2000);
        String views = AppRunner.dumpViews(panel);
        assertTrue(views, views.contains("#recommend_install_title \"" + server.catalog().categories.get(0).optString("name") + "\""));
    }

    /** On a first launch on Wi-Fi the panel opens over the main screen once the server has answered RECOMMEND_INSTALL. */
    static Activity panel(Activity top) {
        for (int i = 0; i < 50 && !(top instanceof RecommendInstallNewActivity); i++) {
            AppRunner.idle(100);
            top = AppRunner.top(top);
        }
        return top;
    }

    /**
     * A new start is a new process: the preference holder and the app manager (static singletons) do not keep what
     * an earlier test's start stored (the first-launch panel already shown), and the download manager and its table keep
     * no earlier test's downloads (the panel leaves out apps that are coming down).
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.db.AnzhiDB.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.db.TableDownload.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()); // on this start's database, before an earlier start's threads ask
    }

    /** On the Tools page at 360dp, the grid's second row starts below every name of the first (two-line ones too). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void theSecondGridRowCoversNoNameOfTheFirst() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity panel = panel(AppRunner.openMain());
        AppRunner.idle(2000);
        String first = server.catalog().ranked(server.catalog().apps, "downloads").stream()
                .filter(a -> a.optInt("category") == server.catalog().categories.get(0).optInt("id")).findFirst().get().optString("name");
        android.view.View grid = AppRunner.find(panel.getWindow().getDecorView(), first);
        while (!(grid instanceof android.widget.GridView)) {
            grid = (android.view.View) grid.getParent();
        }
        android.widget.GridView cells = (android.widget.GridView) grid;
        assertTrue(cells.getChildCount() > 3); // two rows of three columns
        int[] at = new int[2];
        cells.getChildAt(3).getLocationInWindow(at);
        for (int i = 0; i < 3; i++) {
            android.widget.TextView name = cells.getChildAt(i).findViewById(R.id.txt_title);
            int[] nameAt = new int[2];
            name.getLocationInWindow(nameAt);
            assertTrue(name.getText() + " ends at " + (nameAt[1] + name.getHeight()) + ", row 2 starts at " + at[1],
                    at[1] >= nameAt[1] + name.getHeight());
        }
    }

    /** A first launch on Wi-Fi: the user closes the recommended-installs panel (its back button); returns the main screen. */
    static Activity closePanel(Activity top) {
        panel(top).findViewById(R.id.back_pre_button).performClick();
        AppRunner.idle(300);
        return MainActivity.getInstance();
    }
}
