package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.priravan.market.ui.MyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Logged in, the personal centre's message icon opens the account's messages; delete clears them. */
@RunWith(MarketTestRunner.class)
public class MessagesTest {
    /** Logged in as the phone's new account: the message icon at the right of the personal centre's title bar. */
    static Activity openMessages(MarketServer server, String phone) throws Exception {
        FavouritesTest.loggedIn(server, phone);
        ((View) AppRunner.find(RegisterTest.personal.getWindow().getDecorView(),
                RegisterTest.personal.getString(R.string.n7f0d03b1)).getParent())
                .findViewById(6).performClick();
        // A one-element array lets the lambda replace the top screen on each poll; starting at
        // personal means the wait ends only once another screen is on top and shows the message
        // row.
        Activity[] top = {RegisterTest.personal};
        // until the screen lists the account's messages that the server sends
        AppRunner.idleUntil(() -> (top[0] = AppRunner.top(top[0])) != RegisterTest.personal && AppRunner.find(
                top[0].getWindow().getDecorView(), "\uff1aDark mode comes in the next version.") != null, 20000);
        return top[0];
    }

    /** A message opens its reply details: the comment and the reply the message tells of. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aMessageOpensItsReplyDetails() throws Exception {
        Activity messages = openMessages(StandInServer.start(), "13800000164");
        View row = AppRunner.find(messages.getWindow().getDecorView(), "\uff1aDark mode comes in the next version.");
        // Climbs from the matched text to the ListView's direct child, since performItemClick and
        // getPositionForView take the row the list itself holds, not a view nested inside it.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity detail = AppRunner.top(messages);
        // The detail screen's dump is the failure message, so a timeout shows what the screen held
        // instead.
        assertTrue(AppRunner.dumpViews(detail), AppRunner.idleUntil(() -> AppRunner.dumpViews(detail).contains("\"Needs a dark mode.\"")
                && AppRunner.dumpViews(detail).contains("\"Dark mode comes in the next version.\""), 10000));
        // The team reply's reply button shows its mark
        android.widget.TextView reply = detail.findViewById(R.id.comment_detail_reply);
        // Index 2 of getCompoundDrawables is the drawable at the text's end (right) side.
        AppDetailsTest.marked(reply.getCompoundDrawables()[2]);
    }

    @Test
    public void theMessagesAreListedAndDeleted() throws Exception {
        MarketServer server = StandInServer.start();
        Activity messages = openMessages(server, "13800000036");
        assertEquals(MyMessageActivity.class, messages.getClass());
        String views = AppRunner.dumpViews(messages);
        assertTrue(views, views.contains("Dark mode comes in the next version.") && views.contains("Same here, thanks for the tip."));
        // the rows are parted by a thin line
        View list = AppRunner.find(messages.getWindow().getDecorView(), "\uff1aDark mode comes in the next version.");
        // The same climb as above, but it stops at the ListView itself, whose divider is read
        // next.
        while (!(list instanceof android.widget.ListView)) {
            list = (View) list.getParent();
        }
        int line = ((android.widget.ListView) list).getDividerHeight();
        // The divider must be drawn but at most 2 dp thick, for example up to 3 pixels at density
        // 1.5.
        assertTrue(String.valueOf(line), line > 0 && line <= 2 * messages.getResources().getDisplayMetrics().density);

        View clear = AppRunner.find(messages.getWindow().getDecorView(), messages.getString(R.string.clear_message));
        // The label found by text may not take clicks itself, so this climbs to the nearest
        // ancestor that has a click listener.
        while (!clear.hasOnClickListeners()) {
            clear = (View) clear.getParent();
        }
        clear.performClick();
        // The short idle lets the confirmation dialog show before clickInDialog looks for its
        // delete button.
        AppRunner.idle(300);
        assertTrue(AppRunner.clickInDialog(messages.getString(R.string.app_delete)));
        AppRunner.idle(2000);
        assertTrue(server.keys().contains("USER_MESSAGE_DELETE"));
        views = AppRunner.dumpViews(messages);
        assertFalse(views, views.contains("Dark mode comes in the next version."));
        assertTrue(views, views.contains(messages.getString(R.string.message_list_empty)));
    }
}
