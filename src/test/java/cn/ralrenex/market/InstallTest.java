package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.AnzhiAutoInstallTipDialog;
import com.priravan.market.ui.CheckSignatureDialog;
import com.priravan.market.ui.DowngradeInstallDialog;
import com.priravan.market.ui.MarketAutoInstallTipDialog;
import com.priravan.market.ui.holder.DownloadInfoHolder;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The first download shows the auto-install tip; the finished download asks the system to install its file
 * through the app's file provider; installing it again over a newer installed version asks to uninstall that first;
 * the settings' assistant switch shows the other auto-install tip.
 */
@RunWith(MarketTestRunner.class)
public class InstallTest {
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
    public void finishedDownloadStartsTheInstallAndAnOlderOneAsksFirst() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0);
        long aid = app.optLong("id");
        main.findViewById(R.id.banner_single_action).performClick();
        AppRunner.idle(300);
        AppRunner.runServices();
        Activity tip = AppRunner.top(main);
        assertEquals(AnzhiAutoInstallTipDialog.class, tip.getClass());
        AppRunner.find(tip.getWindow().getDecorView(), tip.getString(R.string.guide_for_install_nb_text)).performClick();
        AppRunner.idle(300);
        AppRunner.runServices();
        DownloadManager manager = DownloadManager.getInstance(main);
        DownloadTest.waitFor(() -> Integer.valueOf(5).equals(manager.getDownloadState(aid)), 20000);
        AppRunner.idle(500);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals(main.getPackageName() + ".azfileprovider", install.getData().getAuthority());
        File apk = new File(manager.getDownloadInfo(aid).getApkPath());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        assertArrayEquals(server.catalog().apk(app), Files.readAllBytes(apk.toPath()));

        // A newer version got installed meanwhile; "install" on the finished download asks to uninstall it first.
        AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") + 1);
        Activity downloads = DownloadTest.openDownloads(main);
        ((DownloadInfoHolder) DownloadTest.row(downloads, aid).getTag()).getOperationView().performClick();
        Activity ask = AppRunner.top(downloads);
        assertEquals(DowngradeInstallDialog.class, ask.getClass());
        assertNotNull(AppRunner.find(ask.getWindow().getDecorView(), ask.getString(R.string.downgrade_install_alert_message)));
        AppRunner.find(ask.getWindow().getDecorView(), ask.getString(R.string.ok)).performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(app.optString("package"), uninstall.getData().getSchemeSpecificPart());

        // An older version targeting a newer SDK asks to uninstall it; once it is gone, the dialog's Install installs.
        AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1,
                app.optInt("targetSdk") + 1);
        ((DownloadInfoHolder) DownloadTest.row(downloads, aid).getTag()).getOperationView().performClick();
        Activity[] shown = {downloads}; // the check runs off the main thread
        DownloadTest.waitFor(() -> (shown[0] = AppRunner.top(shown[0])) != downloads, 5000);
        assertEquals(CheckSignatureDialog.class, shown[0].getClass());
        PackageChangesTest.uninstall(app.optString("package"));
        View root = shown[0].getWindow().getDecorView();
        DownloadTest.waitFor(() -> AppRunner.find(root, shown[0].getString(R.string.n7f0d02b9)) != null, 5000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the earlier downgrade dialog did once the package was gone; Install's own is asked for below
        }
        AppRunner.find(root, shown[0].getString(R.string.n7f0d02b8)).performClick();
        AppRunner.idle(500);
        install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
    }

    /** The settings' install-assistant switch, while the assistant is off, shows the auto-install tip; it leads to the system's accessibility settings. */
    @Test
    public void assistantSwitchShowsTheAutoInstallTip() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_manage)).performClick();
        AppRunner.idle(1000);
        main.findViewById(R.id.rl_settings).performClick();
        Activity settings = AppRunner.top(main);
        settings.findViewById(R.id.item_assist_switch).performClick();
        Activity tip = AppRunner.top(settings);
        assertEquals(MarketAutoInstallTipDialog.class, tip.getClass());
        AppRunner.find(tip.getWindow().getDecorView(), tip.getString(R.string.go_to_open)).performClick();
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(tip.isFinishing());
    }

    /**
     * An installed app whose APK file is on the phone (with the server's switch to delete it on) opens
     * the install screen, whose "Always delete packages after installing" box shows not chosen and chosen apart (an
     * empty box, a ticked box; it was one mint square).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void installedPackagesBoxShowsItsStatesApart() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().apps.get(0);
        Files.write(new File(LocalApksTest.downloadFolder(), app.optString("package") + ".apk").toPath(), server.catalog().apk(app));
        org.robolectric.util.ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null); // a new process
        server.catalog().switches.getJSONObject("on").put("deleteApkWhenInstalled", 0);
        try {
            Activity main = AppRunner.openMain();
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode"));
            assertTrue(AppRunner.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000));
            Activity screen = AppRunner.top(main);
            assertEquals(com.priravan.market.ui.MarketInstallPkgActivity.class, screen.getClass());
            android.widget.CheckBox box = screen.findViewById(12);
            android.graphics.Bitmap notChosen = AppDetailsTest.marked(box.getButtonDrawable());
            box.performClick();
            AppRunner.idle(300);
            assertTrue(box.isChecked());
            assertTrue(!notChosen.sameAs(AppDetailsTest.marked(box.getButtonDrawable())));
        } finally {
            server.catalog().switches.getJSONObject("on").remove("deleteApkWhenInstalled");
        }
    }
}
