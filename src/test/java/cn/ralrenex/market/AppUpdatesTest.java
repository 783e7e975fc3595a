package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.AppIgnoreActivity;
import com.priravan.market.ui.AppUpdateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * With older versions of catalogue apps installed, the update screen lists the server's newer versions;
 * ignoring an update moves it to the ignored updates, and un-ignoring it there brings it back.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AppUpdatesTest {
    /**
     * A new start is a new process: the app manager (a static singleton) does not keep the pop banners that an
     * earlier test's start fetched, which would open over this start's main screen.
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class,
                "sInstance", null);
    }

    @Test
    public void updateScreenListsTheNewerVersionsAndIgnoresOneAndBack() throws Exception {
        MarketServer server = StandInServer.start();
        List<JSONObject> apps = server.catalog().apps.subList(0, 3);
        TreeSet<String> names = new TreeSet<>();
        List<String> versions = new ArrayList<>();
        for (JSONObject app : apps) {
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1);
            names.add(app.optString("name"));
            versions.add((app.optInt("versionCode") - 1) + " - " + app.optString("versionName"));
        }
        Activity main = AppRunner.openMain();
        InstalledAppsTest.click(main, main.getString(R.string.main_tab_manage));
        InstalledAppsTest.click(main, main.getString(R.string.manage_row_update));
        Activity updates = AppRunner.top(main);
        AppRunner.idle(1000);
        assertEquals(AppUpdateActivity.class, updates.getClass());
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_title)));
        // the row's centre line: the row shows it in its with-image or without-image container
        TreeSet<String> shown = new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_center_info));
        shown.addAll(InstalledAppsTest.texts(updates, R.id.txt_center_info_without_img));
        assertEquals(new TreeSet<>(versions), shown);

        // Ignore the first: its row opens on a tap, and shows the ignore option.
        String ignored = apps.get(0).optString("name");
        InstalledAppsTest.click(updates, apps.get(0).optString("description"));
        InstalledAppsTest.click(updates, updates.getString(R.string.ignore));
        assertFalse(InstalledAppsTest.texts(updates, R.id.txt_title).contains(ignored));
        String header = updates.getString(R.string.list_update_installed, 1);
        InstalledAppsTest.click(updates, header);
        Activity ignoredScreen = AppRunner.top(updates);
        AppRunner.idle(1000);
        assertEquals(AppIgnoreActivity.class, ignoredScreen.getClass());
        assertEquals(List.of(ignored), InstalledAppsTest.texts(ignoredScreen, R.id.txt_title));

        InstalledAppsTest.click(ignoredScreen, ignoredScreen.getString(R.string.cancel_ignored));
        ignoredScreen.finish();
        AppRunner.idle(1000);
        assertTrue(InstalledAppsTest.texts(updates, R.id.txt_title).contains(ignored));
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_title)));
    }

    /** An app with a pending update that gets uninstalled leaves the update list. */
    @Test
    public void uninstalledAppLeavesTheUpdateList() throws Exception {
        // a new process: the package receiver that an earlier test's DaemonService registered is not there
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.app.MarketReceiver.class,
                "sDynamicRegistered", false);
        MarketServer server = StandInServer.start();
        List<JSONObject> apps = server.catalog().apps.subList(0, 3);
        TreeSet<String> names = new TreeSet<>();
        for (JSONObject app : apps) {
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1);
            names.add(app.optString("name"));
        }
        Activity main = AppRunner.openMain();
        InstalledAppsTest.click(main, main.getString(R.string.main_tab_manage));
        InstalledAppsTest.click(main, main.getString(R.string.manage_row_update));
        Activity updates = AppRunner.top(main);
        AppRunner.idle(1000);
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_title)));

        JSONObject removed = apps.get(1);
        PackageChangesTest.uninstall(removed.optString("package"));
        AppRunner.idle(1000);
        names.remove(removed.optString("name"));
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_title)));
    }

    /** "Update all" at the foot of the screen, once confirmed, queues the download of every listed update. */
    @Test
    public void updateAllQueuesEveryListedUpdate() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        List<JSONObject> apps = server.catalog().apps.subList(0, 3);
        for (JSONObject app : apps) {
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1);
        }
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        InstalledAppsTest.click(main, main.getString(R.string.main_tab_manage));
        InstalledAppsTest.click(main, main.getString(R.string.manage_row_update));
        Activity updates = AppRunner.top(main);
        AppRunner.idle(1000);
        // the foot reads "Update all" with the size still to download
        String all = ((android.widget.TextView) updates.findViewById(R.id.update_summary)).getText().toString();
        assertTrue(all, all.startsWith(updates.getString(R.string.msg_bottom_update, "").trim()));
        InstalledAppsTest.click(updates, all);
        assertTrue(AppRunner.clickInDialog(updates.getString(R.string.btn_dlg_update_all)));
        DownloadTest.startedServicesAndTip(updates);
        AppRunner.idle(300);
        AppRunner.runServices();
        DownloadManager manager = DownloadManager.getInstance(updates);
        for (JSONObject app : apps) {
            DownloadTest.waitFor(() -> manager.getDownloadState(app.optLong("id")) != null
                    && manager.getDownloadState(app.optLong("id")) == 5, 20000);
            assertEquals(app.optString("package"), manager.getDownloadInfo(app.optLong("id")).getPackageName());
        }
    }
}
