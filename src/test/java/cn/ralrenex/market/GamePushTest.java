/*
 * Checks the game push service end to end. It stores a reserved new-server id, opens the main
 * screen, and finds the GamePushService start intent the app queued. It runs the service by hand
 * with that intent. Then it checks three things: the server got a game-push request, a
 * notification's ticker names the reserved game, and an alarm repeats at the stored heartbeat
 * interval.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.priravan.market.app.GamePushService;
import com.priravan.market.persist.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** The game push service fetches the pushes of reserved new servers, notifies them and schedules its next run. */
@RunWith(MarketTestRunner.class)
public class GamePushTest {
    @Test
    public void reservedNewServerIsPushedAndTheNextRunScheduled() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the user reserved the new server of "Knight Tale" (what the new-server list stores)
        DataPref.getInstance(app).setNewServerId("2005");
        AppRunner.openMain();
        Intent start = null;
        // Drains the queue of started services and keeps the last intent aimed at GamePushService;
        // if none was queued, start stays null and the next line fails the test.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            start = GamePushService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
        }
        // The default of 0 makes a missing OPT_TYPE extra fail, since only 1 passes.
        assertEquals(1, start.getIntExtra("OPT_TYPE", 0));
        // Robolectric only records the start, so the service is built and given the command by
        // hand, with start id 1.
        Robolectric.buildService(GamePushService.class, start).create().startCommand(0, 1);
        AppRunner.idle(3000);

        assertTrue(server.keys().toString(), server.keys().contains("REQ_GAME_PUSH"));
        String titles = "";
        // Every posted notification's ticker is joined with "|" so the assertion message shows
        // them all.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles += n.tickerText + "|";
        }
        assertTrue(titles, titles.contains("Knight Tale: new server"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Passes if any scheduled alarm repeats at exactly the heartbeat interval kept in
            // DataPref.
            scheduled |= a.getIntervalMs() == DataPref.getInstance(app).getGameHeartbeatInterval();
        }
        assertTrue(scheduled);
    }
}
