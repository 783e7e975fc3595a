package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.OnlinePlayGameWebPageActivity;
import com.priravan.market.ui.OnlinePlayMoreGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** The more-games screen (unstarted; DATA_FROM 1) lists the server's H5 games; a game opens its web page. */
@RunWith(MarketTestRunner.class)
public class H5GamesTest {
    @Test
    public void moreGamesListsTheServersGamesAndOpensOnesPage() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        Intent intent = new Intent(main, OnlinePlayMoreGameActivity.class).putExtra("DATA_FROM", 1);
        Activity more = AppRunner.start(intent);
        AppRunner.idle(3000);
        // Putting the server's seen request keys in the message shows what was requested when
        // H5_GAMES is missing.
        assertTrue(server.keys().toString(), server.keys().contains("H5_GAMES"));
        String views = AppRunner.dumpViews(more);
        String first = "Fruit Slice", last = "Word Ladder";
        // The names are matched with their quotes, as the view dump prints them, so a longer title
        // that contains one does not count.
        assertTrue(views, views.contains("\"" + first + "\"") && views.contains("\"" + last + "\""));
        assertTrue(views, views.indexOf("\"" + first + "\"") < views.indexOf("\"" + last + "\""));
        View cell = AppRunner.find(more.getWindow().getDecorView(), "Bubble Pop");
        View grid = cell;
        while (!(grid instanceof AdapterView)) grid = (View) grid.getParent();
        int position = ((AdapterView<?>) grid).getPositionForView(cell);
        ((AdapterView<?>) grid).performItemClick(cell, position, position);
        // Robolectric does not start the next activity itself; the shadow returns the intent that
        // was sent.
        Intent open = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(OnlinePlayGameWebPageActivity.class.getName(), open.getComponent().getClassName());
        // Only create() runs, so this is the URL as first loaded, before onResume.
        OnlinePlayGameWebPageActivity page = Robolectric.buildActivity(OnlinePlayGameWebPageActivity.class, open).create().get();
        AppRunner.idle(500);
        // the game's page as loaded (before onResume tells the page it is shown)
        String loaded = Shadows.shadowOf(page.getWebFrame().getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.equals(server.baseUrl() + "/h5/g102.html"));
    }
}
