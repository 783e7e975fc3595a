/*
 * Checks the download settings screen, unstarted: clicking the Wi-Fi-only and auto-install
 * switches flips the values read through MarketApplication and SettingsManager. A second visit
 * shows the saved state and the current downloads-at-once count. The count's dialog must show no
 * visible empty button.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.DownloadSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Download settings, unstarted: the switches are saved for the code that reads them and shown again on the next visit. */
@RunWith(MarketTestRunner.class)
public class DownloadSettingsTest {
    @Test
    @org.robolectric.annotation.Config(shadows = cn.ralrenex.market.testing.ShadowDialogArgsActivity.class)
    public void downloadSettingsAreKeptForTheirReaders() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager prefs = SettingsManager.getInstance(app);
        // Read before the screen opens, so the checks compare with the flipped value whatever the
        // defaults are.
        boolean wifiOnly = prefs.isDownloadOnlyWifi();
        boolean autoInstall = prefs.isAutoInstall();
        Activity settings = AppRunner.start(new Intent(app, DownloadSettingsActivity.class));
        settings.findViewById(R.id.download_wifi_only_toggle).performClick();
        settings.findViewById(R.id.download_auto_install_toggle).performClick();
        // Read through the application object, the value the downloads read, not straight from the
        // preference.
        assertEquals(!wifiOnly, ((MarketApplication) app).isWifiOnly()); // what the downloads read
        assertEquals(!autoInstall, prefs.isAutoInstall());
        // Finished so the next start builds a new screen that can only show what was saved.
        settings.finish();

        Activity again = AppRunner.start(new Intent(app, DownloadSettingsActivity.class));
        // The background is checked against the value from before the click: setting_select when
        // Wi-Fi-only started on, setting_select_f when it started off.
        assertEquals(wifiOnly ? R.drawable.setting_select : R.drawable.setting_select_f,
                shadowOf(again.findViewById(R.id.download_wifi_only_toggle).getBackground()).getCreatedFromResId());
        // The count button shows the current maximum number of parallel downloads as its text.
        assertEquals(String.valueOf(prefs.getCurrentMaxDownloadingCount()),
                ((Button) again.findViewById(R.id.download_thread_count_button)).getText().toString());
        // Downloads at once: the counts dialog's one button is OK, with no empty button beside it
        AppRunner.tap(again.findViewById(R.id.download_thread_count_button));
        // The OK button is found by its text in the latest dialog; its parent is the row of
        // buttons.
        ViewGroup buttons = (ViewGroup) AppRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                again.getString(R.string.ok)).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            // Each visible text child must hold some text; hidden views and views that are not
            // text pass.
            assertTrue(!button.isShown() || !(button instanceof TextView) || ((TextView) button).length() > 0);
        }
    }
}
