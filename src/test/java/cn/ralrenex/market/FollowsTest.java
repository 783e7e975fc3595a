package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.ui.MyFollowActivity;
import com.priravan.market.ui.MyFollowManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Logged in, the follow button of an app's detail page follows it (the server keeps it for the account); the
 * personal centre counts it, its follows feed and the follow manager list it, and the manager's delete option stops
 * following it.
 */
@RunWith(MarketTestRunner.class)
public class FollowsTest {
    @Test
    public void aFollowIsListedAndRemoved() throws Exception {
        MarketServer server = StandInServer.start();
        // The catalogue's third most downloaded app (index 2 of the ranking by "downloads").
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = FavouritesTest.details(FavouritesTest.loggedIn(server, "13800000035"), app);
        TextView follow = (TextView) details.findViewById(R.id.txt_app_follow);
        follow.performClick();
        AppRunner.idle(1500);
        // Once the follow succeeds, the button's text switches to the cancel label.
        assertEquals(details.getString(R.string.app_follow_cancel), follow.getText().toString());
        // The follow has to have reached the server as a FOLLOW_APP request, not only changed the
        // button.
        assertTrue(server.keys().contains("FOLLOW_APP"));
        details.finish();

        View counter = AppRunner.find(RegisterTest.personal.getWindow().getDecorView(), "\u5173\u6ce8");
        // The number is the counter label's parent's second child; it reads "1" because this
        // account follows only the one app.
        assertEquals("1", ((TextView) ((android.view.ViewGroup) counter.getParent()).getChildAt(1)).getText());
        ((View) counter.getParent().getParent()).performClick();
        AppRunner.idle(2000);
        Activity feed = AppRunner.top(RegisterTest.personal);
        assertEquals(MyFollowActivity.class, feed.getClass());
        ListView list = AppDetailsTest.firstList(feed.getWindow().getDecorView());
        AppDetailsTest.rowShowing(list, app.optString("name"));

        AppDetailsTest.rowShowing(list, feed.getString(R.string.menu_follows));
        View header = AppRunner.find(list, feed.getString(R.string.menu_follows));
        // The header's text view has no click listener of its own, so the loop climbs to the
        // nearest ancestor that has one.
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick(); // the feed's header opens the follow manager
        AppRunner.idle(2000);
        Activity manager = AppRunner.top(feed);
        assertEquals(MyFollowManager.class, manager.getClass());
        ListView apps = AppDetailsTest.firstList(manager.getWindow().getDecorView());
        int pos = -1;
        // rowShowing throws AssertionError while the row is absent, so this retries up to five
        // times, idling a second after each miss; pos stays -1 if all five fail.
        for (int wait = 0; pos < 0 && wait < 5; wait++) { // the manager's page loads in the background
            try {
                pos = AppDetailsTest.rowShowing(apps, app.optString("name"));
            } catch (AssertionError notYet) {
                AppRunner.idle(1000);
            }
        }
        assertTrue("the follow manager lists " + app.optString("name"), pos >= 0);
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        View row = apps.getChildAt(pos - apps.getFirstVisiblePosition());
        // The row is clicked first, and then its own delete view.
        apps.performItemClick(row, pos, apps.getItemIdAtPosition(pos));
        row.findViewById(R.id.lay_delete).performClick();
        AppRunner.idle(300);
        assertTrue(AppRunner.clickInDialog(manager.getString(R.string.ok)));
        AppRunner.idle(1500);
        // A second FOLLOW_APP key after the confirm shows that unfollowing sends the same request
        // key as following.
        assertEquals(2, Collections.frequency(server.keys(), "FOLLOW_APP"));
        // dumpViews quotes each text, so matching the quoted name fails only on a row with exactly
        // that text.
        assertFalse(AppRunner.dumpViews(manager).contains("\"" + app.optString("name") + "\""));
    }
}
