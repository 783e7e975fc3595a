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

/** Job 44: the event list shows the server's events that are not over, newest first; an event opens its page. */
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
        int dungeon = views.indexOf("\"Deep Dungeon launch party\"");
        int knight = views.indexOf("\"Knight Tale guild week\"");
        int blocks = views.indexOf("\"Block Stack winter tournament\"");
        assertTrue(views, dungeon >= 0 && dungeon < knight && knight < blocks && !views.contains("Kart Party autumn cup"));
        GiftsTest.clickRow(AppRunner.find(list.getWindow().getDecorView(), "Deep Dungeon launch party"));
        Activity page = AppRunner.top(list);
        assertTrue(String.valueOf(page), page instanceof com.priravan.market.ui.ActionWebPageActivity
                && page.getIntent().getStringExtra("ACTION_URL").endsWith("/event/7004.html"));
        // the server's page of the event, whose button opens its app's details through the page's bridge
        String html = LogoutTest.load(LogoutTest.pageUrl(page), null);
        assertTrue(html, html.contains("<h1>Deep Dungeon launch party</h1>") && html.contains("AnzhiActivitys.inDetail(2002, 7004"));
    }
}
