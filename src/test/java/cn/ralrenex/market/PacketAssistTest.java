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

/** Job 43: the red-packet assistant opens from its entry and shows the server's red-packet apps and their packets. */
@RunWith(MarketTestRunner.class)
public class PacketAssistTest {
    @Test
    public void packetAssistantShowsTheServersRedPacketApp() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        // As its launcher shortcut and LaunchManager open it.
        Activity packets = AppRunner.start(new Intent(main, PacketAssistActivity.class));
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(packets);
        assertTrue(views, views.contains("#banner_single_title \"Kart Party red packet\""));
        // the list holds both packets of the server, each in a group under its app's name
        android.widget.ListView list = AppDetailsTest.firstList(packets.getWindow().getDecorView());
        assertTrue(AppDetailsTest.rowShowing(list, "Sudoku Daily") > AppDetailsTest.rowShowing(list, "Kart Party"));
    }
}
