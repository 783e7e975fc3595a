/*
 * Drives the push flow end to end. A push-SDK message with an empty JSON payload reaches
 * DemoIntentService, and the app then asks the server for pushes (REQ_PUSH). The notifications it
 * posts are found by their ticker text. click() sends a notification's content intent and runs by
 * hand the service that intent queues, and opened() drains the activities started since until one
 * other than MainActivity turns up. The helpers share Robolectric's application-wide queues of
 * started services and activities, so stale entries must be drained before acting on them.
 */
package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.priravan.market.model.AppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AppDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** A push-SDK message brings the server's pushes; NotiManager shows them and a click opens what each names. */
@RunWith(MarketTestRunner.class)
public class PushTest {
    /**
     * Returns the first posted notification whose ticker text equals the given string, or null
     * when there is none.
     */
    private static Notification notification(String ticker) {
        Application app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // A notification without ticker text is skipped, since contentEquals would throw on
            // null.
            if (n.tickerText != null && ticker.contentEquals(n.tickerText)) {
                return n;
            }
        }
        return null;
    }

    /** The first screen (other than the main one) asked for since the last call, as DeepLinkTest follows a link. */
    private static Intent opened() {
        // Polls for at most 30 rounds of 100 ms of idling, about 3 s in all, and then gives up
        // with null.
        for (int i = 0; i < 30; i++) {
            AppRunner.idle(100);
            // Each round drains the whole queue, and MainActivity starts are dropped along the
            // way.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (!next.getComponent().getClassName().endsWith(".MainActivity")) {
                    return next;
                }
            }
        }
        return null;
    }

    /** Clicks a notification as the user does: its pending intent starts the service, which opens the screens. */
    private static Intent click(Notification n) throws Exception {
        // Throws away any services already queued, so that the next line picks up the one this
        // click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        n.contentIntent.send();
        // The pending intent only queues the service, so it is run here before the screens it
        // opens are read.
        AppRunner.runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        return opened();
    }

    @Test
    public void pushesAreNotifiedAndOpenWhatTheyName() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.openMain();
        DataPref.getInstance(app).setName("13800000057"); // the user has logged in
        DemoIntentService sdkService = Robolectric.buildService(DemoIntentService.class).create().get();
        sdkService.onReceiveMessageData(app, new GTTransmitMessage() {
            @Override
            public byte[] getPayload() {
                // The payload carries no push itself; the pushes come from the server's REQ_PUSH
                // answer.
                return "{}".getBytes();
            }
        });
        AppRunner.idle(1000);
        assertTrue(server.keys().toString(), server.keys().contains("REQ_PUSH"));
        // The newest app by release and the most-downloaded game give the two expected tickers,
        // "New: <name>" and "<name> tops the charts".
        JSONObject newest = server.catalog().ranked(server.catalog().apps, "released").get(0);
        JSONObject top = server.catalog().ranked(server.catalog().kind("game"), "downloads").get(0);

        Intent details = click(notification("New: " + newest.getString("name")));
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets its app as an AppInfo extra whose aid must equal the pushed
        // app's id.
        assertEquals(newest.getLong("id"), ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());

        // The second push opens a bulletin screen, which must show the game's description and the
        // "Have a look" text.
        Activity bulletin = AppRunner.start(click(notification(top.getString("name") + " tops the charts")));
        String views = AppRunner.dumpViews(bulletin);
        assertTrue(views, views.contains(top.getString("description")) && views.contains("Have a look"));

        // A brand push names its push id; the activity fetches that push and opens it at once.
        AppRunner.start(new Intent(app, AnZhiBrandPushInvokeActivity.class).putExtra("PUSH_ID", (int) newest.getLong("id")));
        // No click is needed here, because the activity opens the details by itself.
        details = opened();
        assertEquals(newest.getLong("id"), ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
    }
}
