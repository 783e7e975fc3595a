package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;

import unnamed.FlowGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * A screenshot of the detail page opens the screenshots screen at that picture, zoomed to full size; a video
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
        Activity video = openVideo(server);
        // The player's title bar carries the video's title from the server.
        assertEquals("The torch at night", ((android.widget.TextView) video.findViewById(R.id.txt_title)).getText().toString());
        // The player's video is one the server has.
        String url = ((com.priravan.market.model.BannerVideoInfo) video.getIntent().getParcelableExtra("EXTRA_VIDEO_INFO"))
                .getVideoUrl();
        assertEquals(url, 200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    /**
     * The play button shows the mark of what its tap does, two bars while playing, a triangle once
     * paused; back on the screen after leaving it, the overlay's control shows a triangle and lets the screen show
     * through (it was one opaque colour over the title bar and its back).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void videoButtonsShowTheMarkOfTheirTap() throws Exception {
        MarketServer server = StandInServer.start();
        // the phone's decoder: the served video (64x36) loads, and is still playing when the test taps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 64);
            ReflectionHelpers.setField(shadow, "videoHeight", 36);
        });
        Activity video = openVideo(server);
        ImageView play = video.findViewById(R.id.btn_play);
        Bitmap playing = AppDetailsTest.marked(play.getDrawable());
        play.performClick();
        AppRunner.idle(300);
        assertFalse(playing.sameAs(AppDetailsTest.marked(play.getDrawable())));
        Instrumentation user = ShadowInstrumentation.getInstrumentation();
        user.callActivityOnPause(video);
        user.callActivityOnStop(video);
        user.callActivityOnRestart(video);
        user.callActivityOnStart(video);
        user.callActivityOnResume(video);
        ViewGroup overlay = video.findViewById(R.id.bookmark);
        assertEquals(android.view.View.VISIBLE, overlay.getVisibility());
        AppDetailsTest.marked(((ImageView) overlay.getChildAt(0)).getDrawable());
        assertTrue(Color.alpha(((ColorDrawable) overlay.getBackground()).getColor()) < 128);
    }

    /** The video screen, opened from the video after the screenshots on the detail page of an app that has one. */
    private static Activity openVideo(MarketServer server) throws Exception {
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(3);
        Activity details = AppDetailsTest.openDetails(server, app);
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.relative_screen)).getChildAt(0);
        // The app's screenshots, then its video (catalog.json "appVideos": one for this app).
        assertEquals(app.optInt("screenshots") + 1, strip.getChildCount());
        strip.getChildAt(app.optInt("screenshots")).performClick();
        Activity video = AppRunner.top(details);
        AppRunner.idle(1000);
        assertEquals(VideoActivity.class, video.getClass());
        return video;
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
