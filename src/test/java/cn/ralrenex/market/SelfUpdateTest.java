package cn.ralrenex.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.MarketForceUpdateDialog;
import com.priravan.market.ui.MarketUpdateDialog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A newer market on the server brings up the self-update dialog at start; its Update fetches the new market
 * and starts its install; the forced one cannot be left.
 */
@RunWith(MarketTestRunner.class)
public class SelfUpdateTest {
    /**
     * A new start is a new process: the app manager (a static singleton) does not keep the pop banners that an
     * earlier test's start fetched, which would open over this start's update dialog.
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class,
                "sInstance", null);
    }

    @Test
    public void newerMarketShowsTheUpdateDialogWhichCanBeClosed() throws Exception {
        JSONObject market = StandInServer.start().catalog().market;
        JSONObject before = new JSONObject(market.toString());
        try {
            market.put("versionCode", before.optInt("versionCode") + 10).put("versionName", "9.9.9");
            Activity dialog = updateDialog();
            assertEquals(MarketUpdateDialog.class, dialog.getClass());
            assertNotNull(AppRunner.find(dialog.getWindow().getDecorView(), dialog.getString(R.string.update_intro, "9.9.9")));
            assertNotNull(AppRunner.find(dialog.getWindow().getDecorView(), market.optString("describe")));
            closeButton(dialog).performClick();
            assertTrue(dialog.isFinishing());
        } finally {
            restore(market, before);
        }
    }

    /** Update, on an update that names no SDK range, asks nothing more: it fetches the new market and installs it. */
    @Test
    public void updateFetchesTheNewMarketAndStartsItsInstall() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject market = server.catalog().market;
        JSONObject before = new JSONObject(market.toString());
        try {
            // A version of its own: the other tests' showings of theirs do not count for it.
            market.put("versionCode", before.optInt("versionCode") + 20).put("versionName", "10.0.0");
            DownloadTest.phoneOnWifiWithStorage();
            AppRunner.grantPermissions();
            AppRunner.launch();
            AppRunner.idle(500);
            AppRunner.clickInDialog(AppRunner.PRIVACY_ACCEPT);
            // a first launch on Wi-Fi: the recommended-installs panel opens beside the update dialog; the user closes it
            Activity dialog = null;
            Activity panel = null;
            for (int i = 0; i < 50 && (dialog == null || panel == null); i++) {
                AppRunner.idle(100);
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    Activity started = AppRunner.start(next);
                    dialog = started instanceof MarketUpdateDialog ? started : dialog;
                    panel = started instanceof com.priravan.market.ui.RecommendInstallNewActivity ? started : panel;
                }
            }
            panel.findViewById(R.id.back_pre_button).performClick();
            AppRunner.idle(300);
            AppRunner.find(dialog.getWindow().getDecorView(), dialog.getString(R.string.update)).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown == null || !shown.isShowing()
                    || AppRunner.find(shown.getWindow().getDecorView(), dialog.getString(R.string.download_tip_higher)) == null);
            assertTrue(dialog.isFinishing());
            AppRunner.idle(300);
            AppRunner.runServices();
            DownloadManager manager = DownloadManager.getInstance(dialog);
            long aid = -market.optInt("versionCode"); // the market's update is kept under its negated version code
            DownloadTest.waitFor(() -> Integer.valueOf(5).equals(manager.getDownloadState(aid)), 20000);
            File apk = new File(manager.getDownloadInfo(aid).getApkPath());
            assertArrayEquals(server.catalog().apk(market), Files.readAllBytes(apk.toPath()));
            AppRunner.idle(500);
            AppRunner.runServices();
            AppRunner.idle(500);
            // the screens asked for since (a finished download may have started the install before the file check)
            Intent install = null;
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                install = "android.intent.action.INSTALL_PACKAGE".equals(next.getAction()) ? next : install;
            }
            assertNotNull(install);
            assertEquals(apk.getName(), install.getData().getLastPathSegment());
        } finally {
            restore(market, before);
        }
    }

    @Test
    public void forcedUpdateLeadsToTheForcedDialogThatBackDoesNotLeave() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject market = server.catalog().market;
        JSONObject before = new JSONObject(market.toString());
        try {
            market.put("versionCode", before.optInt("versionCode") + 10).put("versionName", "9.9.9")
                    .put("enforceBelow", before.optInt("versionCode") + 1);
            Activity dialog = updateDialog();
            assertEquals(MarketUpdateDialog.class, dialog.getClass());
            DownloadTest.phoneOnWifiWithStorage();
            server.holdFiles(true); // the new market comes down slowly, so the dialog is seen mid-download
            assertNull(AppRunner.find(dialog.getWindow().getDecorView(), dialog.getString(R.string.cancel)));
            assertNotNull(AppRunner.find(dialog.getWindow().getDecorView(), market.optString("enforceDescribe")));
            AppRunner.find(dialog.getWindow().getDecorView(), dialog.getString(R.string.update)).performClick();
            Activity forced = AppRunner.top(dialog);
            assertEquals(MarketForceUpdateDialog.class, forced.getClass());
            forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AppRunner.idle(200);
            assertFalse(forced.isFinishing());
            // while the new market comes down, the forced dialog shows its speed and how much has come
            AppRunner.runServices();
            DownloadManager manager = DownloadManager.getInstance(forced);
            long aid = -market.optInt("versionCode");
            DownloadTest.waitFor(() -> manager.getDownloadInfo(aid) != null && manager.getDownloadInfo(aid).getCurrentBytes() > 0, 20000);
            AppRunner.idle(1500);
            assertFalse(((TextView) forced.findViewById(R.id.status)).getText().toString().isEmpty());
            assertFalse(((TextView) forced.findViewById(R.id.subtitle)).getText().toString().isEmpty());
            // its bar follows the bytes received, and so does the bar of the dialog opened again
            float received = (float) manager.getDownloadInfo(aid).getCurrentBytes() / manager.getDownloadInfo(aid).getAppSize();
            assertEquals(received, bar(forced).getProgress(), 0.01f);
            Activity reopened = AppRunner.start(new Intent(forced, MarketForceUpdateDialog.class));
            assertEquals(received, bar(reopened).getProgress(), 0.01f);
            server.holdFiles(false);
            DownloadTest.waitFor(() -> Integer.valueOf(5).equals(manager.getDownloadState(aid)), 20000);
            // opened again, the forced dialog takes the finished market as downloaded and offers its install
            Activity again = AppRunner.start(new Intent(forced, MarketForceUpdateDialog.class));
            assertNotNull(AppRunner.find(again.getWindow().getDecorView(), again.getString(R.string.update_title_downloaded)));
        } finally {
            server.holdFiles(false);
            restore(market, before);
        }
    }

    /** Starts the app; the screen on top once the update dialog, asked for when the update check is answered, opens. */
    private static Activity updateDialog() throws Exception {
        Activity[] top = {AppRunner.openMain()};
        AppRunner.idleUntil(() -> (top[0] = AppRunner.top(top[0])) instanceof MarketUpdateDialog, 20000);
        return top[0];
    }

    private static void restore(JSONObject market, JSONObject before) throws Exception {
        for (String key : new String[] {"versionCode", "versionName", "enforceBelow"}) {
            market.put(key, before.get(key));
        }
    }

    private static com.priravan.market.ui.widget.MarketProgressBar bar(Activity dialog) {
        return DownloadTest.find(dialog.getWindow().getDecorView(), com.priravan.market.ui.widget.MarketProgressBar.class);
    }

    private static View closeButton(Activity dialog) {
        ViewGroup title = dialog.findViewById(R.id.market_dialog_title_root);
        for (int i = 0; i < title.getChildCount(); i++) {
            if (title.getChildAt(i) instanceof ImageButton) {
                return title.getChildAt(i);
            }
        }
        throw new AssertionError("no close button");
    }
}
