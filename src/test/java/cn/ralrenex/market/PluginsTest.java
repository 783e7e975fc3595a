package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AuthorizationActivity;
import com.priravan.market.ui.AuthorizationTipActivity;
import com.priravan.market.ui.MyFollowManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** The start's GET_CONFIG brings the server's plug-in switches; Settings' permission item and the follows screen's notification tip lead to the authorisation screen; a permission turned off puts a dot on Settings. */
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
        assertFalse(main.findViewById(R.id.setting_new_msg).isShown()); // each permission granted: no dot on Settings
        main.findViewById(R.id.rl_settings).performClick();
        Activity settings = AppRunner.top(main);
        settings.findViewById(R.id.item_permission).performClick();
        // the screen opens with the h5web plug-in's permission page: each permission the app asks for, granted at the start
        Activity authorization = AppRunner.top(settings);
        assertEquals(AuthorizationActivity.class, authorization.getClass());
        assertEquals(2, authorization.getIntent().getIntExtra("EXTRA_MAIN_PAGE_TYPE", 0));
        String page = AppRunner.dumpViews(authorization);
        assertTrue(page, page.contains("Granted") && !page.contains("Not granted"));
        // the user turns the camera off in the system settings and comes back: the plug-in's page has one to turn on,
        // so Settings bears a dot on the Manage tab and on the permission item
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        android.app.Instrumentation user = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        user.callActivityOnPause(main);
        user.callActivityOnStop(main);
        user.callActivityOnRestart(main);
        user.callActivityOnStart(main);
        user.callActivityOnResume(main);
        AppRunner.idleUntil(() -> main.findViewById(R.id.setting_new_msg).isShown(), 5000);
        assertTrue(main.findViewById(R.id.setting_new_msg).isShown());
        Activity settingsAgain = AppRunner.start(new Intent(main, com.priravan.market.ui.SettingsActivity.class));
        assertTrue(((TextView) settingsAgain.findViewById(R.id.tv_permission)).getCompoundDrawables()[2] != null);

        // with notifications off, the follows screen's "turn on" opens the system settings and then the authorisation tip
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity follows = AppRunner.start(new Intent(main, MyFollowManager.class));
        AppRunner.find(follows.getWindow().getDecorView(), follows.getString(R.string.keepalive_tip_settings)).performClick();
        AppRunner.idle(1000);
        Activity tip = AppRunner.top(follows);
        assertEquals(AuthorizationTipActivity.class, tip.getClass());
        assertEquals(tip.getString(R.string.follows_notification_disabled2),
                ((TextView) tip.findViewById(R.id.anzhi_authorization_tip)).getText().toString());
        TextView authorize = (TextView) tip.findViewById(R.id.anzhi_authorization_btn);
        assertEquals(tip.getString(R.string.go_to_open), authorize.getText().toString());
        authorize.performClick();
        assertEquals(AuthorizationActivity.class.getName(),
                shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
    }
}
