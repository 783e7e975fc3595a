package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.priravan.market.ui.ScreenshotsActivity;

import unnamed.FlowGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Job 13: a screenshot of the detail page opens the screenshots screen at that picture. */
@RunWith(MarketTestRunner.class)
public class ScreenshotsTest {
    @Test
    public void screenshotOpensTheScreenshotsScreenAtThatPicture() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = AppDetailsTest.openDetails(server, app);
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.relative_screen)).getChildAt(0);
        assertEquals(app.optInt("screenshots"), strip.getChildCount());
        strip.getChildAt(1).performClick();
        Activity shots = AppRunner.top(details);
        AppRunner.idle(1000);
        assertEquals(ScreenshotsActivity.class, shots.getClass());
        FlowGallery gallery = gallery(shots.getWindow().getDecorView());
        assertEquals(app.optInt("screenshots"), gallery.getAdapter().getCount());
        assertEquals(1, gallery.getSelection());
    }

    static FlowGallery gallery(android.view.View root) {
        if (root instanceof FlowGallery) {
            return (FlowGallery) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            FlowGallery found = gallery(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
