package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.priravan.market.ui.HomeGroup;
import com.priravan.market.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;
import unnamed.TipManager;

/**
 * The launcher leads to the main screen; after the first-run privacy disclaimer is accepted the splash
 * gives way to the five tabs, the home tab opens, and the app has opened its session with the server; the next start
 * shows the server's splash and top-bar ad.
 */
@RunWith(MarketTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheMainScreenWithFiveTabs() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.grantPermissions();
        Activity activity = AppRunner.launch();
        AppRunner.idle(500);
        // The disclaimer's two phrases (user agreement, privacy policy) open their pages on the server.
        String head = activity.getString(R.string.privacy_disclaimer_msg).split("%1")[0]; // the text before the links
        android.widget.TextView msg = null;
        java.util.Deque<android.view.View> queue = new java.util.ArrayDeque<>();
        queue.add(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (msg == null && !queue.isEmpty()) {
            android.view.View view = queue.poll();
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    queue.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            } else if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString()
                    .startsWith(head)) {
                msg = (android.widget.TextView) view;
            }
        }
        android.text.Spanned text = (android.text.Spanned) msg.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        String[] pages = {"/xieyi.html", "/yinsi.html"};
        assertEquals(pages.length, links.length);
        // The links read on the message's ground (4.5:1 or more), in a colour other than the message's.
        android.text.TextPaint link = new android.text.TextPaint();
        links[0].updateDrawState(link);
        View ground = msg;
        while (ground.getBackground() == null) {
            ground = (View) ground.getParent();
        }
        int groundColour = ((android.graphics.drawable.BitmapDrawable) ground.getBackground()).getBitmap().getPixel(0, 0);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(link.getColor(), groundColour) >= 4.5
                && link.getColor() != msg.getCurrentTextColor());
        for (int i = 0; i < pages.length; i++) {
            AppRunner.idle(1000); // a second tap within a second is ignored
            links[i].onClick(msg);
            assertEquals(server.baseUrl() + pages[i], org.robolectric.Shadows.shadowOf(activity.getApplication())
                    .getNextStartedActivity().getStringExtra("EXTRA_URL"));
        }
        assertTrue("privacy disclaimer shown", AppRunner.clickInDialog(AppRunner.PRIVACY_ACCEPT));
        AppRunner.idle(4000);
        Activity top = AppRunner.top(activity);
        assertEquals(MainActivity.class, top.getClass());
        String views = AppRunner.dumpViews(top);
        for (int id : new int[] {R.string.main_tab_home, R.string.main_tab_apps, R.string.main_tab_games,
                R.string.main_tab_discover, R.string.main_tab_manage}) {
            assertTrue(views, views.contains("\"" + top.getString(id) + "\""));
        }
        assertTrue(views, views.contains(HomeGroup.class.getName()));
        assertTrue(views, !views.contains("com.priravan.market.ui.LogoView"));
        assertTrue(server.keys().toString(), server.keys().contains("LOGIN_NEW"));
        // The loading frames' tips (TipManager picks one by weight) are the server's (catalog.json start/tips).
        java.util.Set<String> tips = new java.util.HashSet<>();
        for (int i = 0; i < 200; i++) {
            tips.add(TipManager.getInstance(top).getRandomTip());
        }
        assertTrue(tips.toString(), tips.contains("Pull the home list down to refresh it.")
                && tips.contains("Grade an app on its page to help others."));
        // The next start (the launcher screen opens the main screen again) shows the server's splash (SPLASH_LOGO, kept
        // from this start): its picture, with the skip button and its seconds.
        Activity next = AppRunner.start(new android.content.Intent(top, MainActivity.class));
        views = AppRunner.dumpViews(next);
        assertTrue(views, views.contains("com.priravan.market.ui.LogoView") && views.contains("#txt_timer \"2\""));
        // Its top bar has the server's ad (TOP_NAVIGATION_AD, kept from the first start), which opens its app's details.
        AppRunner.idle(4000);
        View bar = AppRunner.top(next).findViewById(R.id.action_left_icon_lay);
        while (!(bar instanceof com.priravan.market.ui.ActionBarForSearchView)) {
            bar = (View) bar.getParent();
        }
        ((View) ((View) org.robolectric.util.ReflectionHelpers.getField(bar, "mAdImageView")).getParent()).performClick();
        Activity details = AppRunner.top(next);
        AppRunner.idle(2000);
        views = AppRunner.dumpViews(details);
        assertTrue(views, views.contains("#txt_app_name \"Sudoku Daily\""));
    }
}
