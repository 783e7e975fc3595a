package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.NotiManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.DeleteDownloadDialog;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;
import com.priravan.market.ui.holder.DownloadInfoHolder;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A download started from a home-list row fetches the APK from the stand-in server in ranged parts; the
 * status bar and the download manager screen show it; pause, resume and delete act on it.
 */
@RunWith(MarketTestRunner.class)
public class DownloadTest {
    /**
     * A new start is a new process: the preference holder and the app manager (static singletons) do not keep what
     * an earlier test's start stored (the first-launch panel already shown).
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.persist.DataPref.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class,
                "sInstance", null);
    }

    @Test
    public void homeRowDownloadPausesResumesAndIsDeleted() throws Exception {
        MarketServer server = StandInServer.start();
        phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        // The first row of the home feed is the catalogue's most downloaded app, its APK big enough for parts.
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0);
        byte[] apk = server.catalog().apk(app);
        long aid = app.optLong("id");
        View button = main.findViewById(R.id.banner_single_action);
        // The server's line stops each part after its first bytes until the download is paused, so that it is still
        // running when the user pauses it, however busy the machine.
        server.holdFiles(true);
        button.performClick();
        startedServicesAndTip(main);
        Notification notified = null; // the ongoing "downloading" notification
        for (Notification n : Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (NotiManager.CHANNEL_ID_DOWNLOADING.equals(n.getChannelId()) && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                notified = n;
            }
        }
        assertTrue(notified != null);
        // Its expanded view lists the download by the app's name, with a progress bar beside it.
        View expanded = notified.bigContentView.apply(main, null);
        View name = AppRunner.find(expanded, app.optString("name"));
        assertTrue(name != null && find((View) name.getParent(), android.widget.ProgressBar.class) != null);
        DownloadManager manager = DownloadManager.getInstance(main);
        waitFor(() -> manager.getDownloadInfo(aid).getCurrentBytes() > 0, 20000);
        int running = manager.getDownloadingCount();
        button.performClick(); // the same button pauses the running download
        waitFor(() -> manager.getDownloadingCount() < running, 20000);
        server.holdFiles(false); // the line goes on
        AppRunner.idle(500);
        DownloadInfo info = manager.getDownloadInfo(aid);
        assertEquals(3, info.getDownloadState());
        long paused = info.getCurrentBytes();
        assertTrue(paused + " of " + apk.length, paused > 0 && paused < apk.length);
        AppRunner.idle(500); // but the paused download takes nothing more
        assertEquals(paused, manager.getDownloadInfo(aid).getCurrentBytes());

        Activity downloads = openDownloads(main);
        View row = row(downloads, aid);
        assertTrue(AppRunner.dumpViews(downloads), row != null);
        assertEquals(app.optString("name"), ((DownloadInfoHolder) row.getTag()).getData().getAppName());
        assertTrue(AppRunner.dumpViews(downloads), AppRunner.find(row, downloads.getString(R.string.download_paused)) != null);
        float shown = find(row, MarketMultipleThemeProgressBar.class).getProgress();
        assertTrue("progress " + shown, shown > 0 && shown < 1);
        // each group carries its own header button: the paused one's "Start all", later the finished one's "Clear all"
        assertEquals(downloads.getString(R.string.section_start_all), headerLabel(downloads, R.string.n7f0d046e));

        ((View) AppRunner.find(row, downloads.getString(R.string.resume)).getParent()).performClick();
        AppRunner.idle(300);
        AppRunner.runServices();
        waitFor(() -> manager.getDownloadState(aid) == 5, 20000);
        File file = new File(manager.getDownloadInfo(aid).getApkPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        downloads = AppRunner.top(downloads);
        row = row(downloads, aid);
        assertEquals(downloads.getString(R.string.section_clear_all), headerLabel(downloads, R.string.n7f0d046f));
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0); // opens the row's options
        row.findViewById(R.id.lay_delete).performClick();
        Activity confirm = AppRunner.top(downloads);
        assertEquals(DeleteDownloadDialog.class, confirm.getClass());
        AppRunner.find(confirm.getWindow().getDecorView(), confirm.getString(R.string.open)).performClick();
        AppRunner.idle(1000);
        assertNull(manager.getDownloadInfo(aid));
        assertFalse(file.exists());
        assertNull(row(downloads, aid));
        // emptied, the manager recommends the catalogue's apps, most downloaded first
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
            names.add(a.optString("name"));
        }
        assertEquals(names, AppsRankingTest.rowTitles(AppsRankingTest.shownList(downloads.getWindow().getDecorView())));
    }

    /**
     * An Apps-tab row whose app carries recommendations (the catalogue's Hello Chat): its download opens, under the
     * row, what the server recommends after it, its title over the first four of the other apps, each name whole.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void rowDownloadShowsWhatToGetNext() throws Exception {
        MarketServer server = StandInServer.start();
        phoneOnWifiWithStorage();
        // (after an earlier test of the class, whose download the download manager keeps, no first-launch panel shows)
        Activity main = RecommendInstallTest.panel(AppRunner.openMain());
        main = main instanceof RecommendInstallNewActivity ? RecommendInstallTest.closePanel(main) : main;
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_apps)).performClick();
        AppRunner.idle(3000);
        ListView list = AppsRankingTest.shownList(main.getWindow().getDecorView());
        int pos = AppDetailsTest.rowShowing(list, "Hello Chat");
        server.holdFiles(true); // the download runs on while the user looks
        AppRunner.tap(AppRunner.find(list.getChildAt(pos - list.getFirstVisiblePosition()), "Download"));
        startedServicesAndTip(main);
        assertTrue(server.keys().toString(), AppRunner.idleUntil(() -> panelShows(list, "Also downloaded"), 15000));
        list.setSelection(pos); // the user scrolls back to the row, the panel under it
        assertTrue(AppRunner.idleUntil(() -> panelShows(list, "Also downloaded", "Bright Torch", "Pocket Notes",
                "Page Turner", "Sky Cast"), 5000));
        View panel = (View) AppRunner.find(list, "Also downloaded").getParent();
        for (String name : new String[] {"Bright Torch", "Pocket Notes", "Page Turner", "Sky Cast"}) {
            assertTrue(name, readsWhole(AppRunner.find(panel, name)));
        }
        // the download is taken off again: the download manager (a process-wide instance) would keep it for the next test
        DownloadManager.getInstance(main).deleteDownload(1004, true);
        server.holdFiles(false);
        AppRunner.idle(500);
    }

    /**
     * With the SD card taken out a download first asks: the dialog says why and offers not to ask again; the user
     * ticks that and goes on, the download starts, and the setting that the check reads is off from then on.
     */
    @Test
    public void noSdCardDialogExplainsAndIsNotAskedAgain() throws Exception {
        MarketServer server = StandInServer.start();
        phoneOnWifiWithStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        long aid = server.catalog().ranked(server.catalog().apps, "downloads").get(0).optLong("id");
        main.findViewById(R.id.banner_single_action).performClick();
        AppRunner.idle(500);
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.find(dialog, main.getString(R.string.dlg_msg_no_sdcard)) != null);
        AppRunner.tap(AppRunner.find(dialog, main.getString(R.string.never_show_tip)));
        AppRunner.tap(AppRunner.find(dialog, main.getString(R.string.ok)));
        startedServicesAndTip(main);
        assertFalse(com.priravan.market.control.SettingsManager.getInstance(main).promptSDCardUnavailableOnDownload());
        assertTrue(DownloadManager.getInstance(main).getDownloadInfo(aid) != null);
        DownloadManager.getInstance(main).deleteDownload(aid, true); // the download manager would keep it for the next test
        AppRunner.idle(500);
    }

    /**
     * The home-row download installed at its version turns the app's home rows from "Install" to "Open",
     * as the download manager reads it.
     */
    @Test
    public void installedDownloadsHomeRowsReadOpen() throws Exception {
        MarketServer server = StandInServer.start();
        phoneOnWifiWithStorage();
        Activity top = RecommendInstallTest.panel(AppRunner.openMain());
        Activity main = top instanceof RecommendInstallNewActivity ? RecommendInstallTest.closePanel(top) : top;
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0); // the first home row's
        View list = main.findViewById(R.id.id_stickynavlayout_contentview);
        View action = main.findViewById(R.id.banner_single_action);
        action.performClick();
        startedServicesAndTip(main);
        DownloadManager manager = DownloadManager.getInstance(main);
        assertTrue(AppRunner.idleUntil(() -> Integer.valueOf(5).equals(manager.getDownloadState(app.optLong("id"))), 20000));
        String install = main.getString(R.string.install);
        assertTrue(AppRunner.dumpViews(main), AppRunner.find(action, install) != null);
        AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode"));
        assertTrue(AppRunner.dumpViews(main), AppRunner.idleUntil(() -> AppRunner.find(list, install) == null
                && AppRunner.find(action, main.getString(R.string.open)) != null, 10000));
        manager.deleteDownload(app.optLong("id"), true); // the download manager (process-wide) would keep it for the next test
        AppRunner.idle(500);
    }

    /** Whether a panel titled so is on screen under root, and the names in it. */
    private static boolean panelShows(View root, String title, String... names) {
        View panel = AppRunner.find(root, title);
        boolean shown = panel != null && panel.isShown() && panel.getHeight() > 0;
        for (int i = 0; shown && i < names.length; i++) {
            View name = AppRunner.find((View) panel.getParent(), names[i]);
            shown = name != null && name.isShown() && name.getHeight() > 0;
        }
        return shown;
    }

    /**
     * Whether a text shows whole (drawn with native graphics): its lines have no ellipsis, hold all of it and fit the
     * view, and no box around it cuts the view.
     */
    static boolean readsWhole(View view) {
        android.widget.TextView text = (android.widget.TextView) view;
        android.text.Layout layout = text.getLayout();
        android.graphics.Rect shown = new android.graphics.Rect();
        if (layout == null || !text.getGlobalVisibleRect(shown) || shown.width() < text.getWidth()
                || shown.height() < text.getHeight() || layout.getLineEnd(layout.getLineCount() - 1) < text.length()
                || text.getMaxLines() >= 0 && layout.getLineCount() > text.getMaxLines()
                || layout.getHeight() > text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom()) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0
                    || layout.getLineWidth(i) > text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight()) {
                return false;
            }
        }
        return true;
    }

    /** The phone of the tests: built-in shared storage mounted with room to spare, and on Wi-Fi. */
    static void phoneOnWifiWithStorage() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        Shadows.shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("emulated", dir, "Internal storage", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** After a download button: the system starts the download service; the user waves off the auto-install tip. */
    static void startedServicesAndTip(Activity main) throws Exception {
        AppRunner.idle(300);
        AppRunner.runServices();
        Activity tip = AppRunner.top(main);
        View no = tip == main ? null : AppRunner.find(tip.getWindow().getDecorView(),
                tip.getString(R.string.guide_for_install_nb_text));
        if (no != null) {
            no.performClick();
        }
    }

    /** The download manager screen, opened from the main screen's action-bar download icon. */
    static Activity openDownloads(Activity main) {
        View icon = find(main.getWindow().getDecorView(), -4);
        icon.performClick();
        Activity downloads = AppRunner.top(main);
        assertEquals(DownloadActivity.class, downloads.getClass());
        AppRunner.idle(1000);
        return downloads;
    }

    /** The header button of the download list's group of the given name (one app in it). */
    static String headerLabel(Activity downloads, int groupName) {
        View view = AppRunner.find(downloads.getWindow().getDecorView(), downloads.getString(groupName, 1));
        while (view.findViewById(R.id.more_lable) == null) {
            view = (View) view.getParent();
        }
        return ((android.widget.TextView) view.findViewById(R.id.more_lable)).getText().toString();
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 200) {
            AppRunner.idle(200);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row of the download list that holds the given app, scrolled into view; null when the list has none. */
    static View row(Activity activity, long aid) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        View row = row(list, aid);
        for (int i = 0; row == null && i < list.getCount(); i++) {
            list.setSelection(i);
            AppRunner.idle(100);
            row = row(list, aid);
        }
        return row;
    }

    /** The shown row of a download list that holds the given app. */
    static View row(View root, long aid) {
        if (root.getVisibility() == View.VISIBLE && root.getTag() instanceof DownloadInfoHolder
                && ((DownloadInfoHolder) root.getTag()).getData().getAid() == aid) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), aid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view under root tagged with the action item of the given id. */
    static View find(View root, int actionId) {
        if (root.getTag() instanceof ActionItem && ((ActionItem) root.getTag()).getActionId() == actionId) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), actionId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
