/*
 * Checks that the app keeps its update list and installed-app list in step with package changes
 * the system reports. Three catalogue apps are installed one version behind, so all three appear
 * on the Manage tab's update list. The first is then installed at the catalogue's version and must
 * leave that list. The second is uninstalled and must leave the installed list. Titles are
 * compared as sorted sets, so on-screen order does not matter.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The system's package broadcasts reach MarketService (through MarketReceiver), which updates the app's
 * records: an installed update leaves the update list, an uninstalled app leaves the installed apps.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PackageChangesTest {
    @Test
    public void installedUpdateLeavesTheUpdateListAndRemovedAppLeavesTheInstalledApps() throws Exception {
        MarketServer server = StandInServer.start();
        // Only the first three catalogue apps take part; the rest of the catalogue stays
        // uninstalled.
        List<JSONObject> apps = server.catalog().apps.subList(0, 3);
        TreeSet<String> names = new TreeSet<>();
        for (JSONObject app : apps) {
            // One below the catalogue's versionCode (for example 7 installed against 8) makes each
            // app count as having an update.
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1);
            names.add(app.optString("name"));
        }
        Activity main = AppRunner.openMain();
        InstalledAppsTest.click(main, main.getString(R.string.main_tab_manage));
        InstalledAppsTest.click(main, main.getString(R.string.manage_row_update));
        Activity updates = AppRunner.top(main);
        // Idling lets the update list load before its titles are read.
        AppRunner.idle(1000);
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_title)));

        // The new version of the first app gets installed.
        JSONObject updated = apps.get(0);
        // At the catalogue's own versionCode the app is level with the server, so it should have
        // no update left.
        AppRunner.installPackage(updated.optString("package"), updated.optString("name"), updated.optInt("versionCode"));
        AppRunner.idle(1000);
        // The copy leaves names untouched, because the updated app is still installed and must
        // still be on the installed list later.
        TreeSet<String> pending = new TreeSet<>(names);
        pending.remove(updated.optString("name"));
        assertEquals(pending, new TreeSet<>(InstalledAppsTest.texts(updates, R.id.txt_title)));
        updates.finish();

        InstalledAppsTest.click(main, main.getString(R.string.manage_row_installed));
        Activity installed = AppRunner.top(main);
        AppRunner.idle(1000);
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(installed, R.id.list_item_title)));
        JSONObject removed = apps.get(1);
        uninstall(removed.optString("package"));
        AppRunner.idle(1000);
        names.remove(removed.optString("name"));
        assertEquals(names, new TreeSet<>(InstalledAppsTest.texts(installed, R.id.list_item_title)));
    }

    /** Uninstalls a package as the system does: gone from the package manager, then PACKAGE_REMOVED. */
    static void uninstall(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        // The package leaves the package manager before the broadcast, so anything the receiver
        // looks up already sees it gone.
        shadowOf(app.getPackageManager()).deletePackage(packageName);
        AppRunner.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", packageName, null)));
    }
}
