package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.priravan.market.ui.IntelligentClearActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * Job 27 (partly): the one-pass clean screen, started by intent (nothing in the program opens it), scans shared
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
}
