package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.priravan.market.ui.AppCommentActivity;
import com.priravan.market.ui.holder.AppCommentHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Job 15: the comment screen of an app lists the server's comments page after page; an empty comment is refused
 * with the program's own message; a like raises a comment's count; a posted comment is kept by the server and listed
 * from then on.
 */
@RunWith(MarketTestRunner.class)
public class CommentsTest {
    @Test
    public void commentsListPostAndRelist() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = AppDetailsTest.openDetails(server, app);
        int asked = java.util.Collections.frequency(server.keys(), "SOFT_COMMENTS_LIST_NEW");
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        assertEquals(AppCommentActivity.class, comments.getClass());
        ListView list = (ListView) comments.findViewById(R.id.id_stickynavlayout_contentview);
        // Newest first: the catalogue's last comment on the first page, its first one on the second page.
        int newest = AppDetailsTest.rowShowing(list, "Best chat app here.");
        // Scrolling to the end asks for the next page; its rows come once its answer is in.
        int oldest = -1;
        for (int wait = 0; oldest < 0 && wait < 5; wait++) {
            try {
                oldest = AppDetailsTest.rowShowing(list, "Works well.");
            } catch (AssertionError notYet) {
                AppRunner.idle(1000);
            }
        }
        assertTrue(newest < oldest);
        assertEquals(2, java.util.Collections.frequency(server.keys(), "SOFT_COMMENTS_LIST_NEW") - asked);

        // A like raises the row's count at once and is sent to the server, which counts it.
        AppDetailsTest.rowShowing(list, "Best chat app here.");
        android.widget.TextView likes = (android.widget.TextView) list.getChildAt(newest - list.getFirstVisiblePosition())
                .findViewById(ReflectionHelpers.getStaticField(AppCommentHolder.class, "ID_RIGHT_BOTTOM_RIGHT"));
        int before = Integer.parseInt(likes.getText().toString());
        likes.performClick();
        AppRunner.idle(1000);
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        assertTrue(server.keys().contains("GIVE_HIGH_OPINION"));

        comments.findViewById(R.id.submit_comment).performClick();
        AppRunner.idle(300);
        assertEquals(comments.getString(R.string.app_comment_tip_1), ShadowToast.getTextOfLatestToast());
        assertFalse(server.keys().contains("SOFT_COMMENT_REPLY_NEW"));

        ((EditText) comments.findViewById(R.id.input_area)).setText("Clear calls today");
        AppRunner.idle(1100);
        comments.findViewById(R.id.submit_comment).performClick();
        AppRunner.idle(2000);
        assertEquals(comments.getString(R.string.app_comment_tip_2), ShadowToast.getTextOfLatestToast());
        assertTrue(server.keys().contains("SOFT_COMMENT_REPLY_NEW"));

        // A new detail page asks the server again; its comment block now starts with the posted comment.
        Activity again = AppDetailsTest.openDetails(server, app);
        ListView intro = (ListView) again.findViewById(R.id.id_stickynavlayout_contentview);
        AppDetailsTest.rowShowing(intro, "Clear calls today");
    }
}
