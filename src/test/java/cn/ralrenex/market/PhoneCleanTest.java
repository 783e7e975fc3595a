package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.priravan.market.ui.IntelligentClearActivity;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * The one-pass clean screen, started by intent (nothing in the program opens it), scans shared
 * storage; with phone cleaning switched off (DataPref.getPhoneClean() is 0) the map of leftover folders stays empty,
 * so it finds no junk and its button closes the screen.
 */
@RunWith(MarketTestRunner.class)
public class PhoneCleanTest {
    @Test
    public void scanWithoutFolderMapFindsNoJunkAndFinishes() throws Exception {
        StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.openMain();
        Activity clean = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), IntelligentClearActivity.class));
        AppRunner.idle(3000);
        assertEquals(clean.getString(R.string.find_junk_size_text3),
                ((TextView) clean.findViewById(R.id.find_junk_size_text3)).getText().toString());
        TextView button = (TextView) clean.findViewById(R.id.app_default_op);
        assertEquals(clean.getString(R.string.phone_clean_finish_op), button.getText().toString());
        AppRunner.tap(button);
        assertTrue(clean.isFinishing());
    }

    /** The one-tap cleaning screen's back shows its arrow on the blue header, and closes the screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBackShowsItsArrow() throws Exception {
        StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.openMain();
        Activity clean = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), IntelligentClearActivity.class));
        android.widget.ImageView back = clean.findViewById(R.id.menu_back_img);
        AppDetailsTest.marked(back.getDrawable());
        AppRunner.tap(back);
        assertTrue(clean.isFinishing());
    }

    /** The cleaning screen after its scan: the found size, its line and the clean button's words read on their grounds. */
    @Test
    public void cleaningScreenWordsReadOnTheirGrounds() throws Exception {
        StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.openMain();
        Activity clean = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), com.priravan.market.ui.CleanPhoneActivity.class));
        AppRunner.idle(8000);
        int header = ground(org.robolectric.util.ReflectionHelpers.getField(clean, "backgroundView"));
        TextView button = clean.findViewById(2131296467);
        TextView status = org.robolectric.util.ReflectionHelpers.getField(clean, "statusText");
        assertTrue(status.getText() + " / " + button.getText(), status.getText().toString().startsWith("\u5171\u53d1\u73b0\u5783\u573e"));
        for (TextView t : new TextView[] {clean.findViewById(2131297325), clean.findViewById(2131297244), status}) {
            assertTrue(t.getText().toString(), ColorUtils.calculateContrast(t.getCurrentTextColor(), header) >= 4.5);
        }
        assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), ground(button)) >= 4.5);
    }

    private static int ground(android.view.View view) {
        return ((android.graphics.drawable.BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }
}
