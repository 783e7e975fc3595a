package cn.ralrenex.market;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/**
 * The start command (README): starts the stand-in market server on a free loopback port, points the app at it,
 * sends the launcher intent, accepts the first-run privacy disclaimer, lets the main looper run for a few seconds (-Dstart.seconds, default 6), then writes
 * target/start.png (the window) and target/start-views.txt (the visible views). Not a test: run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(MarketTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        StandInServer.start();
        AppRunner.grantPermissions();
        Activity activity = AppRunner.launch();
        AppRunner.idle(500);
        // First run: the privacy disclaimer is accepted, as its user would.
        AppRunner.clickInDialog(AppRunner.PRIVACY_ACCEPT);
        AppRunner.idle(Long.getLong("start.seconds", 6) * 1000);
        Activity top = AppRunner.top(activity);
        AppRunner.screenshot(top, new File("target/start.png"));
        AppRunner.writeViews(top, new File("target/start-views.txt"));
        System.out.println("started: " + top.getClass().getName() + "; see target/start.png, target/start-views.txt");
    }
}
