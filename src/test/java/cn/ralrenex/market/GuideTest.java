package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.GuideActivity;
import com.priravan.market.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;

/** Unstarted: the first-run guide shows its page, records that it was read, and a tap ends in the main screen. */
@RunWith(MarketTestRunner.class)
public class GuideTest {
    @Test
    public void guidePageLeadsToMainScreen() throws Exception {
        StandInServer.start();
        AppRunner.grantPermissions();
        // Taken from the application context before the guide starts, so the same holder is read
        // before and after the guide writes to it.
        DataPref prefs = DataPref.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getGuideState()); // a first run: the guide is still to be read
        Activity guide = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        AppRunner.idle(500);
        ViewGroup pager = (ViewGroup) guide.findViewById(android.R.id.content);
        // The content frame's first child is the pager, and that child's first child is the first
        // page's image; the path follows the guide's layout.
        ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // Robolectric's shadow bitmap keeps the resource id it was decoded from, so this proves
        // the image is guide0 without comparing pixels.
        assertEquals(R.drawable.guide0, shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromResId());
        assertFalse(prefs.getGuideState());

        page.performClick();
        // top returns the activity the guide started from the click.
        Activity main = AppRunner.top(guide);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(guide.isFinishing());
    }
}
