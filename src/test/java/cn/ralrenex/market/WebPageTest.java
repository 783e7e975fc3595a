package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** A web page link opens WebPageActivity on the server's page, and the page's bridge calls reach the app. */
@RunWith(MarketTestRunner.class)
public class WebPageTest {
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page loads as a WebView tells its screen: started, its title received, finished. */
    static void loadPage(Activity page, String title) {
        WebView web = webView(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).pushEntryToHistory(title); // Robolectric's WebView gives its current entry as its title
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppRunner.idle(300);
    }

    private static Intent next(Class<?> screen) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aWebPageLoadsAndItsBridgeOpensTheApp() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.openMain();
        String page = server.baseUrl() + "/web/event.html";
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("anzhimarket://webpageurl?url=" + Uri.encode(page))));
        AppRunner.idle(500);
        Intent open = next(WebPageActivity.class);
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, open).create();
        AppRunner.idle(500);
        Activity web = controller.get();
        WebView view = webView(web.getWindow().getDecorView());
        // the page the screen loads (before onResume tells the page it is shown)
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page + "?sid="));
        controller.start().resume().visible();

        AnzhiJavaScriptInterface bridge = (AnzhiJavaScriptInterface) shadowOf(view).getJavascriptInterface(
                new AnzhiJavaScriptInterface((com.priravan.market.ui.MarketBaseActivity) web).getJavaScriptInterfaceName());
        bridge.inDetail(1003L, 0L, 1);
        assertEquals(1003L, ((AppInfo) next(AppDetailsActivity.class).getParcelableExtra("EXTRA_DATA")).getAid());
        bridge.login();
        assertEquals(8, next(AccountTransactionsActivity.class).getIntExtra("PAGE_TYPE", 0));
        // an event page's app list (catalog.json "activityApps"), as the page asks for it
        org.json.JSONArray listed = new org.json.JSONObject(bridge.getAllAppList(7004, 0, 20)).getJSONArray("DATA");
        assertEquals(3, listed.length());
        assertEquals("Deep Dungeon", listed.getJSONArray(0).getString(2));
    }

    /** A full-screen H5 page (show flag 3: no title bar) shares to QQ: the share reaches QQ's SDK, whose answer the page gets. */
    @Test
    public void aFullScreenH5PageSharesToQq() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.installPackage("com.tencent.mobileqq", "QQ", 1);
        String url = server.baseUrl() + "/web/event.html";
        com.priravan.market.ui.WebPageH5Activity page = (com.priravan.market.ui.WebPageH5Activity) AppRunner.start(
                new Intent(main, com.priravan.market.ui.WebPageH5Activity.class).putExtra("EXTRA_URL", url).putExtra("EXTRA_FLAG", 3));
        AppRunner.idle(1000);
        // the page's share button, as the h5web plug-in hands it to its screen
        page.setShareInfo("Spring event", "", "Prizes every day", url, "");
        AppRunner.idle(1000);
        android.widget.GridView grid = (android.widget.GridView) ((com.priravan.market.ui.widget.MarketDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog()).getDialogView().getContentView();
        int qq = -1;
        for (int pos = 0; pos < grid.getCount() && qq < 0; pos++) {
            int type = ((com.priravan.market.model.AppShareInfo) grid.getAdapter().getItem(pos)).getShareType();
            if (type == 2 || type == 6) { // QQ zone or QQ friend
                qq = pos;
            }
        }
        grid.performItemClick(null, qq, qq);
        AppRunner.idle(1000);
        // the stand-in QQ answers that it is not installed, and the page is told the share failed
        String told = shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(told, told.contains("onSharedResult") && told.contains("\"resultType\":3"));
    }

    /**
     * The back of an app's web page (type 5) shows its arrow (it was a one-colour square), and the partner
     * page's dark arrow reads on its ground (a dark slate square, 1.7:1).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theWebPagesBacksShowTheirArrows() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        String page = server.baseUrl() + "/web/event.html";
        Activity app = AppRunner.start(new Intent(main, com.priravan.market.ui.AreaListWebPageActivity.class)
                .putExtra("EXTRA_TYPE", 5).putExtra("EXTRA_TITLE", "Event").putExtra("EXTRA_URL", page));
        AppDetailsTest.marked(backView(app.getWindow().getDecorView()).getCompoundDrawables()[0]);
        Activity partner = AppRunner.start(new Intent(main, com.priravan.market.ui.CooperateWebPageActivity.class)
                .putExtra("EXTRA_URL", page));
        View root = partner.getWindow().getDecorView();
        android.graphics.Bitmap window = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(window));
        android.graphics.Rect back = new android.graphics.Rect();
        backView(root).getGlobalVisibleRect(back);
        int darkest = -1, lightest = -1; // the arrow's and its ground's colours
        for (int x = back.left; x < back.right; x++) {
            for (int y = back.top; y < back.bottom; y++) {
                int c = window.getPixel(x, y);
                double l = androidx.core.graphics.ColorUtils.calculateLuminance(c);
                darkest = darkest == -1 || l < androidx.core.graphics.ColorUtils.calculateLuminance(darkest) ? c : darkest;
                lightest = lightest == -1 || l > androidx.core.graphics.ColorUtils.calculateLuminance(lightest) ? c : lightest;
            }
        }
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(darkest, lightest) >= 4.5);
    }

    /** A partner page's link to another site opens outside, not in the web view that carries the page's bridge. */
    @Test
    public void aPartnerPagesLinkToAnotherSiteOpensOutside() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        String page = server.baseUrl() + "/web/event.html";
        Activity partner = AppRunner.start(new Intent(main, com.priravan.market.ui.CooperateWebPageActivity.class)
                .putExtra("EXTRA_URL", page));
        WebView view = webView(partner.getWindow().getDecorView());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://news.other.example/today.html");
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith(page));
    }

    /** Leaving a partner page (to sign in or share) pauses it, and coming back finds it as it was, not reloaded. */
    @Test
    public void aPartnerPageIsPausedNotReloadedWhenLeft() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        ActivityController<com.priravan.market.ui.CooperateWebPageActivity> controller = Robolectric.buildActivity(
                com.priravan.market.ui.CooperateWebPageActivity.class, new Intent(main,
                        com.priravan.market.ui.CooperateWebPageActivity.class).putExtra("EXTRA_URL", server.baseUrl() + "/web/event.html"))
                .setup();
        AppRunner.idle(500);
        controller.pause().resume();
        assertEquals(0, shadowOf(webView(controller.get().getWindow().getDecorView())).getReloadInvocations());
    }

    /** A title bar's back: the clickable text view that shows a drawable on its left. */
    private static android.widget.TextView backView(View view) {
        if (view instanceof android.widget.TextView && view.hasOnClickListeners()
                && ((android.widget.TextView) view).getCompoundDrawables()[0] != null) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = backView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the web subject "A week of puzzles" from the Discover tab's Editors' picks, as a user does. */
    private static Activity openWebSubject() throws Exception {
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_discover)).performClick();
        AppRunner.idleUntil(() -> AppRunner.find(main.getWindow().getDecorView(), "Editors' picks") != null, 20000);
        View label = AppRunner.find(main.getWindow().getDecorView(), "Editors' picks");
        while (!label.hasOnClickListeners()) {
            label = (View) label.getParent();
        }
        label.performClick();
        Activity subjects = AppRunner.top(main);
        AppRunner.idleUntil(() -> AppRunner.find(subjects.getWindow().getDecorView(), "A week of puzzles") != null, 20000);
        View row = AppRunner.find(subjects.getWindow().getDecorView(), "A week of puzzles");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity subject = AppRunner.top(subjects);
        AppRunner.idle(2000);
        return subject;
    }

    /** At 360dp a web subject's title stands right of the bar's "Close" (it read "CloseA week of puzzles"). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
    public void aWebSubjectsTitleStandsClearOfClose() throws Exception {
        StandInServer.start();
        Activity subject = openWebSubject();
        WebPageTest.loadPage(subject, "A week of puzzles");
        View bar = ((com.priravan.market.ui.ActionBarActivity) subject).getMarketActionBar();
        View close = AppRunner.find(bar, subject.getString(R.string.n7f0d04be));
        View title = AppRunner.find(bar, "A week of puzzles");
        int[] closeAt = new int[2];
        int[] titleAt = new int[2];
        close.getLocationInWindow(closeAt);
        title.getLocationInWindow(titleAt);
        assertTrue(titleAt[0] + " < " + (closeAt[0] + close.getWidth()), titleAt[0] >= closeAt[0] + close.getWidth());
    }

    /** A web subject opens on its page under its own title bar: the page's title in it, and its loads. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
    public void aWebSubjectOpensWithItsTitle() throws Exception {
        StandInServer.start();
        Activity subject = openWebSubject();
        assertEquals(com.priravan.market.ui.SpecialSubDetailNewWapActivity.class, subject.getClass());
        WebPageTest.loadPage(subject, "A week of puzzles");
        assertTrue(AppRunner.find(((com.priravan.market.ui.ActionBarActivity) subject).getMarketActionBar(), "A week of puzzles") != null);
    }
}
