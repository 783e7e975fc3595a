package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;

import unnamed.FlowGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Job 13: a screenshot of the detail page opens the screenshots screen at that picture, zoomed to full size; a video
 * opens the video screen with the server's video.
 */
@RunWith(MarketTestRunner.class)
public class ScreenshotsTest {
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the dots as drawn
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
        // a dot for each picture, all whole, the shown picture's dot unlike the others: the dots as drawn, left to right
        ViewGroup layer = (ViewGroup) gallery.getParent();
        android.view.View dots = layer.getChildAt(layer.getChildCount() - 1);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(dots.getWidth(), dots.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        dots.draw(new android.graphics.Canvas(drawn));
        java.util.List<Integer> colours = new java.util.ArrayList<>();
        int y = drawn.getHeight() / 2;
        for (int x = 0, start = -1; x <= drawn.getWidth(); x++) {
            boolean ink = x < drawn.getWidth() && drawn.getPixel(x, y) != 0;
            if (ink && start < 0) {
                start = x;
            } else if (!ink && start >= 0) {
                assertTrue("dot cut at " + start + ".." + x, start > 0 && x < drawn.getWidth());
                colours.add(drawn.getPixel((start + x) / 2, y));
                start = -1;
            }
        }
        assertEquals(app.optInt("screenshots"), colours.size());
        assertEquals(colours.toString(), 1, java.util.Collections.frequency(colours, colours.get(1)));
        // The screen zooms in from the tapped picture to its full size (with the screen's sides unknown it zoomed to
        // nothing: no picture).
        android.view.animation.Transformation end = new android.view.animation.Transformation();
        ((ViewGroup) shots.findViewById(android.R.id.content)).getChildAt(0).getAnimation()
                .getTransformation(android.os.SystemClock.uptimeMillis() + 1000, end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        assertEquals(1f, matrix[0], 0.001f);
        assertEquals(1f, matrix[4], 0.001f);
    }

    @Test
    public void videoOpensTheVideoScreen() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(3);
        Activity details = AppDetailsTest.openDetails(server, app);
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.relative_screen)).getChildAt(0);
        // The app's screenshots, then its video (catalog.json "appVideos": one for this app).
        assertEquals(app.optInt("screenshots") + 1, strip.getChildCount());
        strip.getChildAt(app.optInt("screenshots")).performClick();
        Activity video = AppRunner.top(details);
        AppRunner.idle(1000);
        assertEquals(VideoActivity.class, video.getClass());
        // The player's title bar carries the video's title from the server.
        assertEquals("The torch at night", ((android.widget.TextView) video.findViewById(R.id.txt_title)).getText().toString());
        // The player's video is one the server has.
        String url = ((com.priravan.market.model.BannerVideoInfo) video.getIntent().getParcelableExtra("EXTRA_VIDEO_INFO"))
                .getVideoUrl();
        assertEquals(url, 200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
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
