package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.control.PopAdsControl;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.PopAdsActivity;
import com.priravan.market.ui.widget.GifImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The home page shows the server's pop-up banner, and a tap on it opens what it advertises; a pop ad that one
 * start fetched shows over the main screen at the next.
 */
@RunWith(MarketTestRunner.class)
public class PopBannerTest {
    /**
     * Depth-first, pre-order search. A view that is not VISIBLE returns null at once, so its whole
     * subtree is skipped. The first GifImageView that has a drawable and is attached to a parent
     * wins.
     */
    private static GifImageView shownBanner(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof GifImageView && ((GifImageView) view).getDrawable() != null && view.getParent() != null) {
            return (GifImageView) view;
        }
        // The instanceof test in the loop condition gives a plain View zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GifImageView found = shownBanner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the close as drawn
    public void theHomePageShowsTheServersPopBanner() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.idle(3000);
        GifImageView banner = shownBanner(main.getWindow().getDecorView());
        assertNotNull(AppRunner.dumpViews(main), banner);

        // The close control is taken as the second child of the banner's parent.
        View combined = (View) banner.getParent();
        // its close control shows a mark, not a plain square
        View close = ((ViewGroup) combined).getChildAt(1);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(close.getWidth(), close.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        close.draw(new android.graphics.Canvas(drawn));
        // Compares the centre pixel with a pixel a quarter of the way in on the same row. For a
        // 40×40 control that is (20,20) against (10,20). A single-colour square would give equal
        // pixels and fail.
        assertNotEquals(drawn.getPixel(close.getWidth() / 2, close.getHeight() / 2), drawn.getPixel(close.getWidth() / 4, close.getHeight() / 2));
        int[] at = new int[2];
        combined.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The tap lands 2 px inside the top-left corner in screen coordinates. Both events share
        // one down time, and the up comes 50 ms later, so it reads as a tap.
        combined.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        combined.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        AppRunner.idle(500);
        Intent opened = null;
        // Drains every started activity and keeps the last one aimed at AppDetailsActivity.
        // Intents with no component, or for other screens, are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened = i.getComponent() != null && AppDetailsActivity.class.getName().equals(i.getComponent().getClassName()) ? i : opened;
        }
        // The expected app is the first of the catalogue's apps when ranked by "released".
        JSONObject newest = server.catalog().ranked(server.catalog().apps, "released").get(0);
        assertEquals(newest.optLong("id"), ((AppInfo) opened.getParcelableExtra("EXTRA_DATA")).getAid());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the close as drawn
    public void aPopAdFetchedAtOneStartShowsAtTheNext() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage(); // the pop ads and their images are fetched on Wi-Fi
        AppRunner.openMain();
        AppRunner.idle(2000);
        // the next start: the main screen shows the server's pop ad over it
        Activity top = AppRunner.launch();
        // The pop-ad screen may open after the main screen. The loop therefore follows the top
        // activity each round, for at most 50 × 200 ms = 10 s.
        for (int i = 0; i < 50 && !(top instanceof PopAdsActivity); i++) {
            AppRunner.idle(200);
            top = AppRunner.top(top);
        }
        assertEquals(PopAdsActivity.class, top.getClass());
        // The expected app comes from the first entry of the server's "pop" ads.
        long app = server.catalog().ads.getJSONArray("pop").getJSONObject(0).getLong("app");
        assertEquals(app, PopAdsControl.getInstance(top).getCurPopAdInfo().getAppId());
        // its close (the same picture as the pop banner's) shows a mark, not a plain square
        View close = top.findViewById(R.id.n7f09043d);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(close.getWidth(), close.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        // This is the same centre-against-quarter pixel check as the banner's close control.
        close.draw(new android.graphics.Canvas(drawn));
        assertNotEquals(drawn.getPixel(close.getWidth() / 2, close.getHeight() / 2), drawn.getPixel(close.getWidth() / 4, close.getHeight() / 2));
    }
}
