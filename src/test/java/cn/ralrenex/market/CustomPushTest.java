package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
    /**
     * Installs a catalogue app as the system does; PACKAGE_ADDED goes to each receiver that the manifest declares for
     * it by name, as Robolectric drops the data schemes of the manifest's filters (robolectric issue 4001).
     */
    private static void install(JSONObject app) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppRunner.installPackage(app.getString("package"), app.getString("name"), app.getInt("versionCode"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", app.getString("package"), null));
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(added, 0)) {
            context.sendBroadcast(new Intent(added).setClassName(context, receiver.activityInfo.name));
        }
        AppRunner.idle(50);
        AppRunner.runService(shadowOf(context).getNextStartedService());
    }

    @Test
    public void installingAGameShowsItsOverlay() throws Exception {
        MarketServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.openMain();
        assertTrue(server.keys().toString(), server.keys().contains("REQ_CPH_REQ"));
        JSONObject sudoku = server.catalog().appByPackage("org.example.sudoku");
        JSONObject blocks = server.catalog().appByPackage("org.example.blocks"); // the top game of its category
        while (shadowOf(app).getNextStartedService() != null) {
        }

        install(sudoku);
        Intent overlay = null;
        for (int i = 0; i < 30 && overlay == null; i++) {
            AppRunner.idle(100);
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                overlay = s.getComponent().getClassName().equals(MarketCustomPushAppDialog.class.getName()) ? s : overlay;
            }
        }
        AppRunner.runService(overlay);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View shown = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(AppRunner.find(shown, "Players of Sudoku Daily also like Block Stack") != null);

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

