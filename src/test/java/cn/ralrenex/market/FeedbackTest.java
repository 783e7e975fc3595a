package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.FeedbackDetailActivity;
import com.priravan.market.ui.FeedbackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The personal centre's feedback row opens the feedback page (each page from the server); what its script commits the server keeps
 * (empty feedback is refused with the page's message); on the next start the row opens the feedback list, which
 * holds it and whose help button opens the help page, and its detail carries the server's reply; a feedback read while a
 * start fetches the list stays read.
 */
@RunWith(MarketTestRunner.class)
public class FeedbackTest {
    /** The page's script calling one of the app's methods on its web view, as the web view's bridge does. */
    static Object script(Activity page, String method, Object... args) throws Exception {
        Object js = LogoutTest.pageScript(page);
        for (java.lang.reflect.Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The action bar button of the given item id. */
    static View actionItem(View v, int id) {
        if (v.getTag() instanceof com.priravan.market.ui.widget.ActionItem && ((com.priravan.market.ui.widget.ActionItem) v.getTag()).getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = actionItem(((android.view.ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the start: the avatar, then the personal centre's feedback row; returns the screen it opens. */
    static Activity openFeedback() throws Exception {
        Activity main = AppRunner.openMain();
        main.findViewById(R.id.action_left_icon_lay).performClick();
        Activity[] top = {main};
        AppRunner.idleUntil(() -> (top[0] = AppRunner.top(top[0])) != main
                && AppRunner.find(top[0].getWindow().getDecorView(), "\u610f\u89c1\u53cd\u9988") != null, 20000);
        Activity personal = top[0];
        View row = AppRunner.find(personal.getWindow().getDecorView(), "\u610f\u89c1\u53cd\u9988");
        ((View) row.getParent()).performClick();
        AppRunner.idle(500);
        return AppRunner.top(personal);
    }

    /** Once the feedback list is read (its page loaded), the next start no longer tells of an unread reply. */
    @Test
    public void aReadFeedbackReplyIsNoLongerCountedUnread() throws Exception {
        MarketServer server = StandInServer.start();
        // the feedback page, as the personal centre opens it when the phone has no feedback
        Activity commit = AppRunner.start(new android.content.Intent(AppRunner.openMain(), FeedbackCommitActivity.class));
        script(commit, "commitFeedback", "{\"content\":\"slow\",\"contact\":\"13800000037\"}", "sent", "failed");
        AppRunner.top(commit); // what the commit opens: the list, when the phone already had feedback
        Activity list = openFeedback();
        android.webkit.WebView web = HarmReportTest.firstWeb(list.getWindow().getDecorView());
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the list's page loaded
        assertTrue(AppRunner.idleUntil(() -> server.keys().contains("MESSAGE_RECEIPT"), 5000));
        ShadowToast.reset();
        int lists = java.util.Collections.frequency(server.keys(), "MESSAGE_LIST");
        Activity main = AppRunner.openMain();
        com.priravan.market.control.FeedbackManager feedback = com.priravan.market.control.FeedbackManager.getInstance(main);
        assertTrue(AppRunner.idleUntil(() -> java.util.Collections.frequency(server.keys(), "MESSAGE_LIST") > lists
                && feedback.isInitState(), 10000));
        AppRunner.idle(500); // the count's message, were there one
        assertTrue(!ShadowToast.showedToast(main.getString(R.string.msg_dialog_content, 1)));
    }

    /** A feedback opened while a start fetches the feedback list is shown read once the list has come. */
    @Test
    public void aFeedbackThatIsReadWhileTheListIsFetchedStaysRead() throws Exception {
        MarketServer server = StandInServer.start();
        Activity commit = AppRunner.start(new android.content.Intent(AppRunner.openMain(), FeedbackCommitActivity.class));
        script(commit, "commitFeedback", "{\"content\":\"\u95ea\u9000\",\"contact\":\"13800000044\"}", "sent", "failed");
        AppRunner.top(commit);
        Activity list = openFeedback(); // the start fetched the list: the support's reply is unread
        org.json.JSONArray rows = new org.json.JSONObject((String) script(list, "getAllMessage")).getJSONArray("DATA");
        String id = null;
        for (int i = 0; i < rows.length(); i++) {
            if ("\u95ea\u9000".equals(rows.getJSONArray(i).getString(1))) {
                id = rows.getJSONArray(i).getString(0);
            }
        }
        assertEquals(0, script(list, "isReaded", 2, id));
        int lists = java.util.Collections.frequency(server.keys(), "MESSAGE_LIST");
        server.holdAnswers("MESSAGE_LIST", true);
        try {
            list = openFeedback(); // the next start fetches the list; the user opens the feedback meanwhile
            assertTrue(AppRunner.idleUntil(() -> java.util.Collections.frequency(server.keys(), "MESSAGE_LIST") > lists, 10000));
            script(list, "inDetail", 2, Integer.parseInt(id));
            assertEquals(FeedbackDetailActivity.class, AppRunner.top(list).getClass());
        } finally {
            server.holdAnswers("MESSAGE_LIST", false);
        }
        com.priravan.market.control.FeedbackManager feedback = com.priravan.market.control.FeedbackManager.getInstance(list);
        assertTrue(AppRunner.idleUntil(feedback::isInitState, 10000));
        AppRunner.idle(500);
        assertEquals(1, script(list, "isReaded", 2, id));
    }

    @Test
    public void aCommittedFeedbackIsListedWithTheServersReply() throws Exception {
        MarketServer server = StandInServer.start();
        Activity commit = openFeedback();
        assertEquals(FeedbackCommitActivity.class, commit.getClass());
        HarmReportTest.assertPageFromServer(server, commit);
        script(commit, "commitFeedback", "{\"content\":\" \",\"contact\":\"\"}", "sent", "\u8bf7\u586b\u5199\u53cd\u9988\u5185\u5bb9");
        assertEquals("\u8bf7\u586b\u5199\u53cd\u9988\u5185\u5bb9", ShadowToast.getTextOfLatestToast());
        script(commit, "commitFeedback", "{\"content\":\"\u4e0b\u8f7d\u592a\u6162\",\"contact\":\"13800000037\"}",
                "sent", "failed");
        assertEquals("sent", ShadowToast.getTextOfLatestToast());

        Activity list = openFeedback(); // the next start fetches the feedback list
        assertEquals(FeedbackListActivity.class, list.getClass());
        AppRunner.idle(1000);
        HarmReportTest.assertPageFromServer(server, list);
        String all = (String) script(list, "getAllMessage");
        assertTrue(all, all.contains("\u4e0b\u8f7d\u592a\u6162"));
        actionItem(list.getWindow().getDecorView(), 2).performClick(); // the list's help button
        Activity help = AppRunner.top(list);
        assertEquals(com.priravan.market.ui.FeedbackHelpActivity.class, help.getClass());
        AppRunner.idle(500);
        HarmReportTest.assertPageFromServer(server, help);
        String id = new org.json.JSONObject(all).getJSONArray("DATA").getJSONArray(0).getString(0);
        script(list, "inDetail", 2, Integer.parseInt(id));
        Activity detail = AppRunner.top(list);
        assertEquals(FeedbackDetailActivity.class, detail.getClass());
        AppRunner.idle(1500);
        HarmReportTest.assertPageFromServer(server, detail);
        String shown = (String) script(detail, "getDetail", 2, Integer.parseInt(id));
        assertTrue(shown, shown.contains("\u5df2\u6536\u5230\u60a8\u7684\u53cd\u9988"));
    }
}
