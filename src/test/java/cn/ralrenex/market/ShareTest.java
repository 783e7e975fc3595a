package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.priravan.market.model.AppShareInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;
import unnamed.MarketDialog;

/**
 * The detail page's share button opens the share dialog, its targets named; sharing to Weibo goes to its SDK
 * (stand-in), whose sign-in ends cancelled with no account on the device, and the app shows its own message for that.
 * The comment screens' share entries open the share panel too.
 */
@RunWith(MarketTestRunner.class)
public class ShareTest {
    @Test
    public void shareFromTheDetailPageEndsWithTheSdkAnswer() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        AppRunner.installPackage("com.sina.weibo", "Weibo", 1);
        Activity details = AppDetailsTest.openDetails(server, app);
        details.findViewById(R.id.share_btn).performClick();
        AppRunner.idle(1500);
        MarketDialog dialog = (MarketDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.find(dialog.getWindow().getDecorView(), details.getString(R.string.n7f0d0445)));
        GridView grid = (GridView) dialog.getDialogView().getContentView();
        int weibo = -1;
        for (int pos = 0; pos < grid.getCount(); pos++) {
            // Each target shows its name (the screens fill it in as the package name; it showed none).
            String name = ((AppShareInfo) grid.getAdapter().getItem(pos)).getPackageName();
            assertNotNull(name);
            assertNotNull(name, AppRunner.find(grid.getAdapter().getView(pos, null, grid), name));
            if (((AppShareInfo) grid.getAdapter().getItem(pos)).getShareType() == 1) {
                weibo = pos;
            }
        }
        grid.performItemClick(null, weibo, weibo);
        AppRunner.idle(1000);
        assertEquals(details.getString(R.string.n7f0d0561), ShadowToast.getTextOfLatestToast());
    }

    /** The comment screen and a comment's own screen carry a share entry in their bottom bars; a tap opens the share panel. */
    @Test
    public void shareFromTheCommentScreens() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = AppDetailsTest.openDetails(server, app);
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        AppRunner.tap(comments.findViewById(R.id.btn_detail_share));
        AppRunner.idle(1500);
        assertSharePanel(comments.getString(R.string.share));
        ShadowDialog.getLatestDialog().dismiss();

        ListView list = (ListView) comments.findViewById(R.id.id_stickynavlayout_contentview);
        int row = AppDetailsTest.rowShowing(list, "Best chat app here.");
        AppRunner.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.comment_txt_reply_num));
        Activity comment = AppRunner.top(comments);
        AppRunner.idle(2000);
        AppRunner.tap(comment.findViewById(R.id.action_on_share));
        AppRunner.idle(1500);
        assertSharePanel(comment.getString(R.string.detail_app_install_share));
    }

    private static void assertSharePanel(String title) {
        MarketDialog dialog = (MarketDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppRunner.find(dialog.getWindow().getDecorView(), title));
        assertTrue(((GridView) dialog.getDialogView().getContentView()).getCount() > 0);
    }
}
