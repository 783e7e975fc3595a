package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.AboutActivity;
import com.priravan.market.ui.SettingsActivity;
import com.priravan.market.ui.VideoSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Job 61: the manage tab's settings: a switch and the video autoplay choice are kept for their readers; About opens. */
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
        boolean silent = settings.findViewById(R.id.iv_auto_update_switch).isSelected();
        settings.findViewById(R.id.item_auto_update_switch).performClick();
        assertEquals(!silent, prefs.isNewSilentUpdate());
        assertEquals(!silent, settings.findViewById(R.id.iv_auto_update_switch).isSelected());

        settings.findViewById(R.id.item_setting_video).performClick();
        Activity video = AppRunner.top(settings);
        assertEquals(VideoSettingActivity.class, video.getClass());
        video.findViewById(R.id.autoplay_layout2).performClick();
        assertEquals(2, prefs.getVideoAutoPlayFlag()); // what the video player reads
        video.finish();
        Activity again = AppRunner.start(new android.content.Intent(settings, VideoSettingActivity.class));
        assertTrue(again.findViewById(R.id.mark2).isSelected());

        settings.findViewById(R.id.item_about_anzhi).performClick();
        AppRunner.idle(400);
        Activity about = AppRunner.top(settings);
        assertEquals(AboutActivity.class, about.getClass());
        // its page is the server's About page (GET_CONFIG's ABOUT_URL)
        String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) org.robolectric.util.ReflectionHelpers
                .getField(about, "webView")).getLastLoadedUrl();
        assertTrue(page, page.startsWith(StandInServer.start().baseUrl() + "/about.html?ver="));
        assertTrue(LogoutTest.load(page, null).contains("<title>About</title>"));
    }
}
