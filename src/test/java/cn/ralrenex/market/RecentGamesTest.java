package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.ShortBarActivity;
import com.priravan.market.ui.ShortCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** A game played from the my-games screen is recorded, and the screen then lists it first; the shortcut bar names the recent games. */
@RunWith(MarketTestRunner.class)
public class RecentGamesTest {
    private static Activity myGames(Activity main) {
        Activity screen = AppRunner.start(new Intent(Intent.ACTION_MAIN).setClass(main, ShortCutActivity.class));
        // until it lists the games on the phone that the server knows as games
        AppRunner.idleUntil(() -> AppRunner.dumpViews(screen).contains("#name \""), 20000);
        return screen;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone
    public void aPlayedGameIsListedFirst() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.installPackage("org.example.knight", "Knight Tale", 20);
        AppRunner.installPackage("org.example.blocks", "Block Stack", 17);
        AppRunner.installPackage("org.example.racer", "Street Racer", 64);
        // the games on the phone that the server knows as games (MY_GAME_LIST)
        Activity screen = myGames(main);
        String before = AppRunner.dumpViews(screen);
        String second = before.indexOf("#name \"Knight Tale\"") < before.indexOf("#name \"Block Stack\"") ? "Block Stack" : "Knight Tale";
        String first = second.equals("Block Stack") ? "Knight Tale" : "Block Stack";
        assertTrue(before, before.contains("#name \"Knight Tale\"") && before.contains("#name \"Block Stack\""));
        // the games it may like show their names whole
        android.widget.TextView liked = screen.findViewById(R.id.maybelike_text);
        android.text.Layout shown = liked.getLayout();
        assertTrue(before, shown.getEllipsisCount(shown.getLineCount() - 1) == 0);
        View cell = AppRunner.find(screen.getWindow().getDecorView(), second);
        View grid = cell;
        while (!(grid instanceof AdapterView)) grid = (View) grid.getParent();
        int position = ((AdapterView<?>) grid).getPositionForView(cell);
        ((AdapterView<?>) grid).performItemClick(cell, position, position);
        AppRunner.idle(500);
        String after = AppRunner.dumpViews(myGames(main));
        assertTrue(after, after.indexOf("#name \"" + second + "\"") < after.indexOf("#name \"" + first + "\""));
        // the shortcut bar's recent-game cells are labelled with the games' names
        Activity shortBar = AppRunner.start(new Intent(main, ShortBarActivity.class));
        String bar = AppRunner.dumpViews(shortBar);
        assertTrue(bar, bar.contains("#label \"" + second + "\"") && bar.contains("#label \"" + first + "\""));
        // a longer name whole in its column
        android.text.Layout racer = ((android.widget.TextView) AppRunner.find(shortBar.getWindow().getDecorView(), "Street Racer")).getLayout();
        assertTrue(bar, racer.getEllipsisCount(racer.getLineCount() - 1) == 0);
    }
}
