package cn.ralrenex.market;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priravan.market.ui.ActionListWithTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * The event list shows the server's events that are not over, newest first, its second tab those still to begin;
 * an event opens its page.
 */
@RunWith(MarketTestRunner.class)
public class EventsTest {
    @Test
    public void eventListShowsTheServersEventsAndOneOpensItsPage() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        // As LaunchManager.enterActionListActivity opens the list (type 1, first tab).
        Intent intent = new Intent(main, ActionListWithTabActivity.class).putExtra("EXTRA_ACTION_LIST_TYPE", 1);
        Activity list = AppRunner.start(intent);
        AppRunner.idle(3000);
        String views = AppRunner.dumpViews(list);
        android.view.View dungeon = AppRunner.find(list.getWindow().getDecorView(), "Deep Dungeon launch party");
        assertTrue(views, dungeon != null && !views.contains("Kart Party autumn cup"));
        // each event row is as tall as its picture: the list scrolls on to the next ones, as a user does
        android.view.View row = dungeon;
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (android.view.View) row.getParent();
        }
        android.widget.AbsListView events = (android.widget.AbsListView) row.getParent();
        int first = events.getPositionForView(dungeon);
        events.setSelection(first + 1);
        AppRunner.idle(500);
        android.view.View knight = AppRunner.find(list.getWindow().getDecorView(), "Knight Tale guild week");
        int second = knight == null ? -1 : events.getPositionForView(knight);
        events.setSelection(events.getCount() - 1);
        AppRunner.idle(500);
        views = AppRunner.dumpViews(list);
        android.view.View blocks = AppRunner.find(list.getWindow().getDecorView(), "Block Stack winter tournament");
        assertTrue(views, first < second && blocks != null && second < events.getPositionForView(blocks)
                && !views.contains("Kart Party autumn cup"));
        // the second tab lists the events still to begin
        android.view.View tabs = events;
        while (!(tabs instanceof com.priravan.market.ui.PageGroup)) {
            tabs = (android.view.View) tabs.getParent();
        }
        ((com.priravan.market.ui.PageGroup) tabs).selectPage(1, false);
        AppRunner.idle(3000);
        android.view.View soon = ((com.priravan.market.ui.PageGroup) tabs).getCurrentPageView();
        assertTrue(AppRunner.dumpViews(list), AppRunner.find(soon, "Sudoku Daily spring puzzle hunt") != null
                && AppRunner.find(soon, "Deep Dungeon launch party") == null);
        ((com.priravan.market.ui.PageGroup) tabs).selectPage(0, false);
        events.setSelection(0);
        AppRunner.idle(500);
        GiftsTest.clickRow(AppRunner.find(list.getWindow().getDecorView(), "Deep Dungeon launch party"));
        Activity page = AppRunner.top(list);
        assertTrue(String.valueOf(page), page instanceof com.priravan.market.ui.ActionWebPageActivity
                && page.getIntent().getStringExtra("ACTION_URL").endsWith("/event/7004.html"));
        // the server's page of the event, whose button opens its app's details through the page's bridge
        String html = LogoutTest.load(LogoutTest.pageUrl(page), null);
        assertTrue(html, html.contains("<h1>Deep Dungeon launch party</h1>") && html.contains("AnzhiActivitys.inDetail(2002, 7004"));
    }
}
