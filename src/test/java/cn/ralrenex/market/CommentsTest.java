package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.priravan.market.ui.AppCommentActivity;
import com.priravan.market.ui.AppCommentDetailActivity;
import com.priravan.market.ui.CommentsListActivity;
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
 * The comment screen of an app lists the server's comments page after page; an empty comment is refused
 * with the program's own message; a like raises a comment's count; a posted comment is kept by the server and listed
 * from then on; a reply posted on the comment's own screen is listed under it; the device's grade is kept by the server.
 * The user taps the controls where they show on the screen (AppRunner.tap).
 */
@RunWith(MarketTestRunner.class)
public class CommentsTest {
    @Test
    public void commentsListPostAndRelist() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        // Commenting is for apps on the device: the comment field and its send button show once it is installed.
        AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode"));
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

        int posts = java.util.Collections.frequency(server.keys(), "SOFT_COMMENT_REPLY_NEW");
        AppRunner.tap(comments.findViewById(R.id.submit_comment));
        AppRunner.idle(300);
        assertEquals(comments.getString(R.string.app_comment_tip_1), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, java.util.Collections.frequency(server.keys(), "SOFT_COMMENT_REPLY_NEW"));

        AppRunner.tap(comments.findViewById(R.id.input_area));
        ((EditText) comments.findViewById(R.id.input_area)).setText("Clear calls today");
        AppRunner.idle(1100);
        AppRunner.tap(comments.findViewById(R.id.submit_comment));
        AppRunner.idle(2000);
        assertEquals(comments.getString(R.string.app_comment_tip_2), ShadowToast.getTextOfLatestToast());
        assertEquals(posts + 1, java.util.Collections.frequency(server.keys(), "SOFT_COMMENT_REPLY_NEW"));

        // A new detail page asks the server again; its comment block now starts with the posted comment.
        Activity again = AppDetailsTest.openDetails(server, app);
        ListView intro = (ListView) again.findViewById(R.id.id_stickynavlayout_contentview);
        AppDetailsTest.rowShowing(intro, "Clear calls today");
    }

    /**
     * "All comments", opened by its launch link, lists the server's comments, each with its app, whose
     * name, size and counts read whole in its box. A comment's own screen opened from there offers to
     * favourite its app, which the account never favourited.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void allCommentsFromItsLaunchLinkListTheCommentsWithTheirApps() throws Exception {
        // a new start is a new process: the app manager (a static singleton) keeps no app that an earlier test installed
        ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class, "sInstance", null);
        FavouritesTest.loggedIn(StandInServer.start(), "13800000170");
        Activity all = DeepLinkTest.open("anzhimarket://launch?info=" + android.net.Uri.encode("{\"LAUNCH\":{\"FLG\":48234496}}"),
                CommentsListActivity.class);
        android.view.View root = all.getWindow().getDecorView();
        AppRunner.idleUntil(() -> AppRunner.find(root, "Best chat app here.") != null, 15000);
        android.view.View row = AppRunner.find(root, "Best chat app here.");
        assertTrue(AppRunner.dumpViews(all), row != null);
        while (!(row.getParent() instanceof ListView)) {
            row = (android.view.View) row.getParent();
        }
        android.view.View app = AppRunner.find(row, "Hello Chat"); // its app's name, inside its box
        assertTrue(app.isShown() && DownloadTest.readsWhole(app));
        for (String info : new String[] {"1.45K", "120000 " + all.getString(R.string.downloadnums).trim()}) { // its size and counts
            assertTrue(info, DownloadTest.readsWhole(AppRunner.find(row, info)));
        }

        // the comment's own screen, for an app not on the device that the account never favourited: the bar reads
        // "Favourite", and a tap favourites the app, after which it reads "Favourited"
        AppRunner.tap(AppRunner.find(row, "Best chat app here."));
        Activity detail = AppRunner.top(all);
        assertEquals(AppCommentDetailActivity.class, detail.getClass());
        android.view.View favourite = detail.findViewById(R.id.action_on_favorite);
        AppRunner.idleUntil(favourite::isShown, 15000);
        assertTrue(AppRunner.dumpViews(detail), favourite.isShown() && !detail.findViewById(R.id.action_on_collect).isShown());
        assertEquals(detail.getString(R.string.detail_billboard_list_collect), ((android.widget.TextView) favourite).getText().toString());
        AppRunner.tap(favourite);
        AppRunner.idleUntil(() -> detail.findViewById(R.id.action_on_collect).isShown(), 5000);
        assertTrue(detail.findViewById(R.id.action_on_collect).isShown()
                && com.priravan.market.control.AppManager.getInstance(detail).isFavorite("org.example.chat"));
    }

    @Test
    public void replyShowsUnderItsCommentAndGradeIsKept() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        // Replying and grading are for apps on the device.
        AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode"));
        Activity details = AppDetailsTest.openDetails(server, app);
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        ((android.widget.RatingBar) comments.findViewById(R.id.top_rating)).setRating(2f);
        AppRunner.tap(comments.findViewById(R.id.top_rating_send));
        AppRunner.idle(1500);
        assertEquals(comments.getString(R.string.post_ok), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) comments.findViewById(R.id.id_stickynavlayout_contentview);
        int row = AppDetailsTest.rowShowing(list, "Best chat app here.");
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.comment_txt_reply_num).performClick();
        Activity detail = AppRunner.top(comments);
        AppRunner.idle(2000);
        assertEquals(AppCommentDetailActivity.class, detail.getClass());
        assertTrue(server.keys().contains("SOFT_COMMENT_DETAIL_LIST"));
        assertTrue(AppRunner.dumpViews(detail).contains("\"Best chat app here.\""));
        AppRunner.tap(detail.findViewById(R.id.comment_txt_reply_num));
        // the reply field names whom it answers: the comment's author
        assertEquals(detail.getString(R.string.common_reply_in_one, "yan"),
                String.valueOf(((EditText) detail.findViewById(R.id.comment_word_input)).getHint()));
        AppRunner.tap(detail.findViewById(R.id.comment_word_input));
        ((EditText) detail.findViewById(R.id.comment_word_input)).setText("Agreed, calls are clear");
        AppRunner.idle(1100);
        AppRunner.tap(detail.findViewById(R.id.comment_submit));
        AppRunner.idle(2000);
        assertEquals(detail.getString(R.string.comment_prompt_success), ShadowToast.getTextOfLatestToast());
        String views = AppRunner.dumpViews(detail); // the sent reply stays listed under the comment
        assertTrue(views, views.contains("\"Best chat app here.\"") && views.contains("\"Agreed, calls are clear\""));
        detail.finish();
        comments.finish();

        // A new comment screen asks the server again: the reply stands under its comment, the bar shows the kept grade.
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity again = AppRunner.top(details);
        AppRunner.idle(2000);
        ListView relisted = (ListView) again.findViewById(R.id.id_stickynavlayout_contentview);
        row = AppDetailsTest.rowShowing(relisted, "Best chat app here.");
        assertTrue(AppDetailsTest.shows(relisted.getChildAt(row - relisted.getFirstVisiblePosition()), "Agreed, calls are clear"));
        assertEquals(2f, ((android.widget.RatingBar) again.findViewById(R.id.top_rating)).getRating(), 0f);

        // A second reply: the comment's reply count rises from the server's 1 to 2, on its screen and in its row.
        android.view.View replyNum = relisted.getChildAt(row - relisted.getFirstVisiblePosition()).findViewById(R.id.comment_txt_reply_num);
        replyNum.performClick();
        detail = AppRunner.top(again);
        AppRunner.idle(2000);
        ((EditText) detail.findViewById(R.id.comment_word_input)).setText("Video calls too");
        AppRunner.idle(1100);
        AppRunner.tap(detail.findViewById(R.id.comment_submit));
        AppRunner.idle(2000);
        assertEquals("2", ((android.widget.TextView) detail.findViewById(R.id.comment_txt_reply_num)).getText().toString());
        org.robolectric.Shadows.shadowOf(again).receiveResult(detail.getIntent(), org.robolectric.Shadows.shadowOf(detail).getResultCode(),
                org.robolectric.Shadows.shadowOf(detail).getResultIntent());
        AppRunner.idle(500);
        assertEquals("2", ((android.widget.TextView) replyNum).getText().toString());
    }

    /** A comment's screen parts its replies with thin lines (at most 1dp), as My messages does. */
    @Test
    public void replyDividersAreThinLines() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = AppDetailsTest.openDetails(server, app);
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        ListView list = (ListView) comments.findViewById(R.id.id_stickynavlayout_contentview);
        int row = AppDetailsTest.rowShowing(list, "Best chat app here.");
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.comment_txt_reply_num).performClick();
        Activity detail = AppRunner.top(comments);
        AppRunner.idle(2000);
        android.view.View replies = AppRunner.find(detail.getWindow().getDecorView(), "Best chat app here.");
        while (!(replies instanceof ListView)) {
            replies = (android.view.View) replies.getParent();
        }
        int line = ((ListView) replies).getDividerHeight();
        assertTrue(String.valueOf(line), line > 0 && line <= detail.getResources().getDisplayMetrics().density);
    }

    /**
     * Mid-download, with the app not on the device: the bottom bar's pause, resume and cancel buttons show marks on
     * the comment screen and on a comment's own screen, and the comment row under the bar shows whole with its Send.
     * On the comment screen the shown one of pause and resume bears the mark of what its tap does.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void midDownloadTheBarButtonsShowMarksAndSendShowsWhole() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0); // an APK big enough for parts
        Activity details = AppDetailsTest.openDetails(server, app);
        DownloadTest.phoneOnWifiWithStorage();
        server.holdFiles(true); // the APK comes down slowly, so the screens are seen mid-download
        try {
            details.findViewById(R.id.btn_download).performClick();
            DownloadTest.startedServicesAndTip(details);
            details.findViewById(R.id.add_fav_btn).performClick();
            Activity comments = AppRunner.top(details);
            AppRunner.idle(2000);
            assertMarks(comments, R.id.stop_download, R.id.start_download, R.id.delete_app);
            // of pause and resume the one shown bears the mark of what its tap does, as on the detail page: the two
            // bars while the app comes down, the triangle once a tap on them has paused it
            android.view.View running = shownOf(comments, R.id.stop_download, R.id.start_download);
            assertTrue("running", sameMark(running, details.findViewById(R.id.btn_pause)));
            AppRunner.tap(running);
            DownloadTest.waitFor(() -> !running.isShown(), 10000);
            android.view.View paused = shownOf(comments, R.id.stop_download, R.id.start_download);
            assertTrue("paused", sameMark(paused, details.findViewById(R.id.btn_start)));
            AppRunner.tap(paused);
            DownloadTest.waitFor(running::isShown, 10000);
            android.view.View send = comments.findViewById(R.id.submit_comment);
            int[] at = new int[2];
            send.getLocationInWindow(at);
            assertTrue(at[1] + " + " + send.getHeight(), at[1] + send.getHeight() <= comments.getWindow().getDecorView().getHeight());
            ((EditText) comments.findViewById(R.id.input_area)).setText("Stacks well");
            AppRunner.idle(1100);
            AppRunner.tap(send);
            AppRunner.idle(2000);
            ListView list = (ListView) comments.findViewById(R.id.id_stickynavlayout_contentview);
            int row = AppDetailsTest.rowShowing(list, "Stacks well");
            list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.comment_txt_reply_num).performClick();
            Activity detail = AppRunner.top(comments);
            AppRunner.idle(2000);
            assertMarks(detail, R.id.pause_btn, R.id.continue_btn, R.id.cancel_btn);
        } finally {
            server.holdFiles(false);
        }
    }

    /** Of these buttons, the one shown. */
    private static android.view.View shownOf(Activity screen, int... ids) {
        for (int id : ids) {
            if (screen.findViewById(id).isShown()) {
                return screen.findViewById(id);
            }
        }
        throw new AssertionError(AppRunner.dumpViews(screen));
    }

    /** Whether two buttons' pictures, drawn at one size, are the same mark. */
    private static boolean sameMark(android.view.View a, android.view.View b) {
        android.graphics.Bitmap[] drawn = new android.graphics.Bitmap[2];
        android.view.View[] both = {a, b};
        for (int i = 0; i < 2; i++) {
            drawn[i] = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.drawable.Drawable mark = ((android.widget.ImageView) both[i]).getDrawable();
            mark.setBounds(0, 0, 48, 48);
            mark.draw(new android.graphics.Canvas(drawn[i]));
        }
        return drawn[0].sameAs(drawn[1]);
    }

    /** Each button's picture is a mark: drawn, it leaves its corner clear (a plain square fills it) and is not empty. */
    private static void assertMarks(Activity screen, int... ids) {
        for (int id : ids) {
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.drawable.Drawable mark = ((android.widget.ImageView) screen.findViewById(id)).getDrawable();
            mark.setBounds(0, 0, 48, 48);
            mark.draw(new android.graphics.Canvas(drawn));
            assertTrue(screen.getResources().getResourceEntryName(id), android.graphics.Color.alpha(drawn.getPixel(0, 0)) == 0
                    && !drawn.sameAs(android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * A subject's comment screen, opened as a subject's page opens it, lists the subject's comments; once closed,
     * the download manager no longer holds its list.
     */
    @Test
    public void aClosedSubjectCommentScreenLeavesNoListener() throws Exception {
        StandInServer.start();
        AppRunner.openMain();
        com.priravan.market.model.SubjectInfoNew subject = new com.priravan.market.model.SubjectInfoNew();
        subject.setId(603);
        subject.setTitle("Race your friends");
        subject.setSubCommentNum(2);
        org.robolectric.android.controller.ActivityController<CommentsListActivity> screen = org.robolectric.Robolectric
                .buildActivity(CommentsListActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        CommentsListActivity.class).putExtra("EXTRA_SUBJECT_INFO", subject)).setup();
        android.view.View root = screen.get().getWindow().getDecorView();
        AppRunner.idleUntil(() -> AppRunner.find(root, "Kart Party with four friends is chaos.") != null, 15000);
        Object list = ReflectionHelpers.getField(screen.get(), "adapter");
        java.util.List<?> observers = ReflectionHelpers.getField(
                com.priravan.market.control.DownloadManager.getInstance(screen.get()), "mDownloadObs");
        assertTrue(AppRunner.dumpViews(screen.get()), list != null && observers.contains(list));
        screen.pause().stop().destroy();
        assertTrue(!observers.contains(list));
    }
}
