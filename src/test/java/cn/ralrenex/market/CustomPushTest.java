package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketCustomPushAppDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** Job 58: installing a game that has a custom push shows its overlay, which opens the game it recommends. */
@RunWith(MarketTestRunner.class)
public class CustomPushTest {
    @Test
    public void installingAGameShowsItsOverlay() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.openMain();
        assertTrue(server.keys().toString(), server.keys().contains("REQ_CPH_REQ"));
        JSONObject sudoku = server.catalog().appByPackage("org.example.sudoku");
        JSONObject blocks = server.catalog().appByPackage("org.example.blocks"); // the top game of its category

        AppRunner.installPackage(sudoku.getString("package"), sudoku.getString("name"), sudoku.getInt("versionCode"));
        AppRunner.idle(500);
        for (Intent started : shadowOf(app).getAllStartedServices()) { // the system runs the overlay service the install starts
            if (started.getComponent().getClassName().equals(MarketCustomPushAppDialog.class.getName())) {
                AppRunner.runService(started);
            }
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View shown = null;
        for (View window : windows.getViews()) {
            shown = AppRunner.find(window, "Players of Sudoku Daily also like Block Stack") != null ? window : shown;
        }
        assertTrue(windows.getViews().toString(), shown != null);

        shown.findViewById(R.id.buttonOne).performClick();
        Intent details = null;
        for (int i = 0; i < 30 && details == null; i++) {
            AppRunner.idle(100);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                details = next.getComponent().getClassName().equals(AppDetailsActivity.class.getName()) ? next : details;
            }
        }
        assertEquals(blocks.getLong("id"), ((AppInfo) details.getParcelableExtra("EXTRA_DATA")).getAid());
    }
}
