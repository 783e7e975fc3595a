/*
 * Drives the settings screens of the running app against StandInServer, tapping rows by their
 * visible labels and then checking what other parts of the app read: the application's Wi-Fi-only
 * flag, the video autoplay flag, the download state and DataPref's suspended-download record. One
 * test checks that a destroyed SettingsActivity leaves TaskCenterManager's observer list. Rows are
 * found through label(), which fails with the missing text and scrolls the row into sight before
 * the tap. Each test starts the server before opening the app.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AboutActivity;
import com.priravan.market.ui.SettingsActivity;
import com.priravan.market.ui.VideoSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The manage tab's settings: a switch and the video autoplay choice, tapped by their labels, are kept for their
 * readers; About and the terms open.
 */
@RunWith(MarketTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsAreKeptAndAboutOpens() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_manage)).performClick();
        AppRunner.idle(1000);
        main.findViewById(R.id.rl_settings).performClick();
        Activity settings = AppRunner.top(main);
        assertEquals(SettingsActivity.class, settings.getClass());
        SettingsManager prefs = SettingsManager.getInstance(settings);
        // The switch may start either on or off, so its state is read first and the later checks
        // expect its negation: from off the tap must give on, from on it must give off.
        boolean wifiOnly = settings.findViewById(R.id.iv_clean_download).isSelected();
        View wifiLabel = label(settings, R.string.setting_wifi_download_only); // the user taps the row with this label
        // Pins the label to the download-only row, so the tap below exercises that row and not
        // some other view showing the same text.
        assertEquals(R.id.item_clean_download, ((View) wifiLabel.getParent()).getId());
        AppRunner.tap(wifiLabel);
        assertEquals(!wifiOnly, ((MarketApplication) settings.getApplication()).isWifiOnly()); // what the downloads read
        assertEquals(!wifiOnly, settings.findViewById(R.id.iv_clean_download).isSelected());

        AppRunner.tap(label(settings, R.string.video_setting));
        Activity video = AppRunner.top(settings);
        assertEquals(VideoSettingActivity.class, video.getClass());
        // The Wi-Fi autoplay option is tapped on the video screen and the saved flag is checked at
        // once, before the screen closes.
        AppRunner.tap(label(video, R.string.video_autoplay_wifi));
        assertEquals(2, prefs.getVideoAutoPlayFlag()); // what the video player reads
        video.finish();
        // A fresh VideoSettingActivity is started after the first one finishes, so its selected
        // second mark can only come from the saved flag.
        Activity again = AppRunner.start(new android.content.Intent(settings, VideoSettingActivity.class));
        assertTrue(again.findViewById(R.id.mark2).isSelected());

        AppRunner.tap(label(settings, R.string.page_about_title));
        AppRunner.idle(400);
        Activity about = AppRunner.top(settings);
        assertEquals(AboutActivity.class, about.getClass());
        // its page is the server's About page (GET_CONFIG's ABOUT_URL)
        String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) org.robolectric.util.ReflectionHelpers
                .getField(about, "webView")).getLastLoadedUrl();
        // Only the prefix up to "ver=" is fixed; the value after it is not checked, and the loaded
        // URL is the failure message.
        assertTrue(page, page.startsWith(StandInServer.start().baseUrl() + "/about.html?ver="));
        // The loaded URL is then fetched directly and its title checked, so it must name a page
        // the server really serves.
        assertTrue(LogoutTest.load(page, null).contains("<title>About</title>"));
        // The user agreement (TermsActivity; its one opener, LoginActivity, nothing starts) shows GET_CONFIG's terms page.
        Activity terms = AppRunner.start(new android.content.Intent(settings, com.priravan.market.ui.TermsActivity.class));
        AppRunner.idle(400);
        String termsPage = org.robolectric.Shadows.shadowOf((android.webkit.WebView) org.robolectric.util.ReflectionHelpers
                .getField(terms, "webView")).getLastLoadedUrl();
        assertEquals(StandInServer.start().baseUrl() + "/terms.html", termsPage);
        assertTrue(LogoutTest.load(termsPage, null).contains("<title>User agreement</title>"));
        // its page loaded, the page takes the room above the agree button, whose tap answers "agreed"
        android.webkit.WebView web = org.robolectric.util.ReflectionHelpers.getField(terms, "webView");
        // The finished load is signalled by the test itself, calling the registered chrome
        // client's onProgressChanged with 100; the idle then lets the layout settle.
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        AppRunner.idle(600);
        View agree = AppRunner.find(terms.getWindow().getDecorView(), terms.getString(R.string.agree));
        // The agree button must start at or below the web view's measured bottom, and the web view
        // must be over five button heights tall: a 48 px button needs more than 240 px of page.
        assertTrue(agree != null && agree.getTop() >= web.getMeasuredHeight()
                && web.getMeasuredHeight() > 5 * agree.getHeight());
        AppRunner.tap(agree);
        // Both must hold: the terms screen is finishing and its result carries agreed=true; a
        // missing extra reads as false and fails.
        assertTrue(terms.isFinishing()
                && org.robolectric.Shadows.shadowOf(terms).getResultIntent().getBooleanExtra("agreed", false));
    }

    /** The settings screen, once closed, is no longer among the task manager's listeners. */
    @Test
    public void closedSettingsLeaveNoTaskListener() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, new Intent(main, SettingsActivity.class)).setup();
        // The list is read once by reflection; the same list object is checked after destroy, so
        // the listener must be removed from that very list.
        List<?> observers = ReflectionHelpers.getField(TaskCenterManager.getInstance(main), "mTaskInfoDataRefreshObservers");
        assertTrue(observers.contains(settings.get()));
        // Takes the screen through pause, stop and destroy, the order a closing screen goes
        // through; removal in any of these steps passes.
        settings.pause().stop().destroy();
        assertTrue(!observers.contains(settings.get()));
    }

    /**
     * On the mobile network with Wi-Fi only off, a download runs; turning Wi-Fi only on pauses it and keeps it as
     * waiting for Wi-Fi, by its app id, which the download rows read.
     */
    @Test
    public void wifiOnlyOnMobilePausesTheDownloadAsWaitingForWifi() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain());
        // The catalog's most-downloaded app is the one the main screen's single banner action is
        // expected to download.
        long aid = server.catalog().ranked(server.catalog().apps, "downloads").get(0).optLong("id");
        Activity settings = AppRunner.start(new Intent(main, SettingsActivity.class));
        // Makes sure Wi-Fi only starts off, tapping only when it is on, so the later tap turns it
        // on.
        if (settings.findViewById(R.id.iv_clean_download).isSelected()) {
            AppRunner.tap(label(settings, R.string.setting_wifi_download_only));
        }
        // the phone leaves Wi-Fi for the mobile network
        Context app = settings.getApplication();
        ShadowConnectivityManager net =
                Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Wi-Fi is marked disconnected and the mobile network made active, then the connectivity
        // broadcast tells the app's receivers; the idles and runServices let them and any started
        // services run.
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(100);
        AppRunner.runServices();
        AppRunner.idle(500);
        // Held files keep the download from finishing, so it is still in progress when the setting
        // changes.
        server.holdFiles(true);
        main.findViewById(R.id.banner_single_action).performClick();
        DownloadTest.startedServicesAndTip(main);
        DownloadManager manager = DownloadManager.getInstance(main);
        assertEquals(Integer.valueOf(1), manager.getDownloadState(aid));

        AppRunner.tap(label(settings, R.string.setting_wifi_download_only));
        AppRunner.idle(500);
        assertTrue(settings.findViewById(R.id.iv_clean_download).isSelected());
        // After Wi-Fi only is turned on, the same download must move from state 1 to state 3, and
        // DataPref must list its app id as suspended.
        assertEquals(Integer.valueOf(3), manager.getDownloadState(aid));
        assertTrue(DataPref.getInstance(main).isSuspendedDownload(aid));
        // Deletes the download and releases the held files so the transfer left in progress ends.
        manager.deleteDownload(aid, true);
        server.holdFiles(false);
        AppRunner.idle(500);
    }

    /** The shown text view with the given text, scrolled into sight as the user scrolls to it. */
    private static View label(Activity activity, int text) {
        View view = AppRunner.find(activity.getWindow().getDecorView(), activity.getString(text));
        assertTrue(activity.getString(text), view != null);
        // With immediate set to true, the request asks the enclosing scrolling views to bring the
        // whole view into sight at once; the short idle lets that scroll and layout apply before
        // the caller taps.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppRunner.idle(100);
        return view;
    }
}
