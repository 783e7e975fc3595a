package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.PacketAssistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * The red-packet assistant opens from its entry and shows the server's red-packet apps and their packets; a
 * packet app's download button starts its download (on a phone with storage; without, the download first asks about
 * the missing SD card).
 */
@RunWith(MarketTestRunner.class)
public class PacketAssistTest {
    /** The title bar's help and share show a question mark and a share mark (they were one-colour squares). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void titleBarHelpAndShareShowTheirMarks() throws Exception {
        StandInServer.start();
        Activity packets = AppRunner.start(new Intent(AppRunner.openMain(), PacketAssistActivity.class));
        android.view.View root = packets.getWindow().getDecorView();
        android.graphics.Bitmap help = AppDetailsTest.marked(((unnamed.TabBadgeView) DownloadTest.find(root, 1)).getIconView().getDrawable());
        android.graphics.Bitmap share = AppDetailsTest.marked(((unnamed.TabBadgeView) DownloadTest.find(root, 2)).getIconView().getDrawable());
        assertTrue(!help.sameAs(share));
    }

    /** The title bar's help opens the server's help page, and its share opens the share panel. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void titleBarHelpAndShareOpen() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        Activity packets = AppRunner.start(new Intent(AppRunner.openMain(), PacketAssistActivity.class));
        android.view.View root = packets.getWindow().getDecorView();
        FeedbackTest.actionItem(root, 1).performClick();
        Activity help = AppRunner.top(packets);
        assertTrue(help.toString(), help instanceof com.priravan.market.ui.FeedbackHelpActivity);
        AppRunner.idle(500);
        HarmReportTest.assertPageFromServer(server, help);
        help.finish();
        FeedbackTest.actionItem(root, 2).performClick();
        AppRunner.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 5000);
        com.priravan.market.ui.widget.MarketDialog share = (com.priravan.market.ui.widget.MarketDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing()
                && AppRunner.find(share.getWindow().getDecorView(), packets.getString(R.string.share_dialog_title)) != null
                && ((android.widget.GridView) share.getDialogView().getContentView()).getCount() > 0);
        // Its title's close shows its mark
        android.widget.ImageView close = org.robolectric.util.ReflectionHelpers.getField(share.getDialogView(), "mTitleExit");
        assertTrue(close.isShown());
        AppDetailsTest.marked(close.getDrawable());
    }

    @Test
    public void packetAssistantShowsTheServersRedPacketApp() throws Exception {
        standin.server.MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        Activity main = AppRunner.openMain();
        // As its launcher shortcut and LaunchManager open it.
        Activity packets = AppRunner.start(new Intent(main, PacketAssistActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(packets);
        assertTrue(views, views.contains("#banner_single_title \"Kart Party red packet\""));
        android.view.View banner = AppRunner.find(packets.getWindow().getDecorView(), "Kart Party red packet");
        while (banner.findViewById(R.id.banner_single_action) == null) {
            banner = (android.view.View) banner.getParent();
        }
        banner.findViewById(R.id.banner_single_action).performClick();
        long kart = server.catalog().appByPackage("org.example.kart").getLong("id");
        com.priravan.market.control.DownloadManager downloads = com.priravan.market.control.DownloadManager.getInstance(packets);
        DownloadTest.waitFor(() -> downloads.getDownloadInfo(kart) != null, 5000);
        // the list holds both packets of the server, each in a group under its app's name
        android.widget.ListView list = AppDetailsTest.firstList(packets.getWindow().getDecorView());
        assertTrue(AppDetailsTest.rowShowing(list, "Sudoku Daily") > AppDetailsTest.rowShowing(list, "Kart Party"));
    }
}
