package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AuthorizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Job 51: the start's GET_CONFIG brings the server's plug-in switches; Settings' permission item asks for the authorisation screen. */
@RunWith(MarketTestRunner.class)
public class PluginsTest {
    @Test
    public void pluginListComesFromTheServerAndAuthorizationOpens() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        assertTrue(server.keys().toString(), server.keys().contains("GET_CONFIG"));
        DataPref pref = DataPref.getInstance(main);
        assertEquals("[[\"com.priravan.plugin.h5web\",1],[\"com.priravan.plugin.push\",1],[\"com.priravan.plugin.snareden\",0]]",
                String.valueOf(pref.getManagerPluginList()));
        assertTrue(pref.getPluginSwitch("com.priravan.plugin.h5web"));
        assertFalse(pref.getPluginSwitch("com.priravan.plugin.snareden"));

        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_manage)).performClick();
        AppRunner.idle(1000);
        main.findViewById(R.id.rl_settings).performClick();
        Activity settings = AppRunner.top(main);
        settings.findViewById(R.id.item_permission).performClick();
        // the screen asked for (its body is the h5web plug-in, a dex that cannot load here)
        android.content.Intent open = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("EXTRA_MAIN_PAGE_TYPE", 0));
    }
}
