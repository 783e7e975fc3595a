package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.DetailHistoryActivity;
import com.priravan.market.ui.DetailPermissionActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketMultipleThemeProgressBar;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.TextWithDrawableView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Tapping an app of the home list opens its detail page with the server's data; its permission and
 * version-history screens open from it.
 */
@RunWith(MarketTestRunner.class)
public class AppDetailsTest {
    static final String PERMISSIONS = "\u6743\u9650\u4fe1\u606f";
    static final String HISTORY = "\u67e5\u770b\u5386\u53f2\u7248\u672c";

    @Test
    public void homeRowOpensDetailsPermissionsAndHistory() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        devicePermissions(app);
        Activity details = openDetails(server, app);

        assertEquals(AppDetailsActivity.class, details.getClass());
        assertTrue(server.keys().toString(), server.keys().contains("SOFT_DETAIL"));
        String views = AppRunner.dumpViews(details);
        assertTrue(views, views.contains("#txt_app_name \"" + app.optString("name") + "\""));
        assertTrue(views, views.contains("\"Version: " + app.optString("versionName") + "\""));
        assertTrue(views, views.contains("\"" + app.optString("description") + "\""));
        assertTrue(views, views.contains("\"Language: English, Chinese\"")); // catalog.json "appLanguages"
        RichTxtView size = (RichTxtView) details.findViewById(R.id.txt_size);
        assertEquals(com.priravan.market.util.StringFormatUtils.formatFileSize(server.catalog().apk(app).length),
                ReflectionHelpers.getField(size, "firstStr"));
        // The header shows the name and the size once each (the activity and its detail view fill the same views).
        View header = ((AppDetailsActivity) details).getTopView();
        assertEquals(1, count(header, app.optString("name")));
        assertEquals(1, count(header, RichTxtView.class));

        AppRunner.find(details.getWindow().getDecorView(), PERMISSIONS).performClick();
        Activity permissions = AppRunner.top(details);
        assertEquals(DetailPermissionActivity.class, permissions.getClass());
        String shown = AppRunner.dumpViews(permissions);
        assertTrue(shown, shown.contains("\"internet,record audio\""));
        permissions.finish();

        AppRunner.find(details.getWindow().getDecorView(), HISTORY).performClick();
        Activity history = AppRunner.top(details);
        AppRunner.idle(2000);
        assertEquals(DetailHistoryActivity.class, history.getClass());
        assertTrue(server.keys().toString(), server.keys().contains("GET_HISTORY_VERSIONS"));
        ListView versions = firstList(history.getWindow().getDecorView());
        rowShowing(versions, "Version " + app.optString("versionName"));
        for (String released : new String[] {app.optString("released"), "2026-06-18", "2026-02-02"}) {
            rowShowing(versions, "Released " + released);
        }
        // nothing downloads: the rows show no progress bar
        assertEquals(0, count(history.getWindow().getDecorView(), com.priravan.market.ui.widget.MarketProgressBar.class));
    }

    /** A quick, level swipe to the right on the permission screen goes back, as the back key does. */
    @Test
    public void aLevelSwipeRightClosesThePermissionScreen() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        devicePermissions(app);
        Activity details = openDetails(server, app);
        AppRunner.find(details.getWindow().getDecorView(), PERMISSIONS).performClick();
        Activity permissions = AppRunner.top(details);
        assertEquals(DetailPermissionActivity.class, permissions.getClass());
        AppRunner.idle(500);
        View root = permissions.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, y, 0);
        root.dispatchTouchEvent(down);
        down.recycle();
        float x = 10;
        for (int i = 1; i <= 8; i++) { // the finger moves level to the right, 9/10 of the screen in 80 ms
            x = 10 + i * (root.getWidth() * 0.9f - 10) / 8;
            android.view.MotionEvent move = android.view.MotionEvent.obtain(now, now + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0);
            root.dispatchTouchEvent(move);
            move.recycle();
        }
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 90, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        up.recycle();
        AppRunner.idle(500);
        assertTrue(permissions.isFinishing() || permissions.isDestroyed());
    }

    /**
     * While an app comes down, its detail page's button and its row in the version history show the bytes received,
     * and the history window, drawn as the screen draws it, shows that row where it lies (the turning download ring
     * of the action bar keeps its turn to itself).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aRunningDownloadShowsItsBytesOnTheDetailPageAndInTheHistory() throws Exception {
        // A new start is a new process: the download manager (a static singleton) keeps no earlier test's download.
        ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0);
        Activity details = openDetails(server, app);
        DownloadTest.phoneOnWifiWithStorage();
        server.holdFiles(true); // the APK comes down slowly, so the screens are seen mid-download
        try {
            details.findViewById(R.id.btn_download).performClick();
            DownloadTest.startedServicesAndTip(details);
            DownloadManager manager = DownloadManager.getInstance(details);
            DownloadTest.waitFor(() -> manager.getDownloadInfo(app.optLong("id")).getCurrentBytes() > 0, 20000);
            AppRunner.idle(1000);
            DownloadInfo info = manager.getDownloadInfo(app.optLong("id"));
            // a range worker that reconnects to the held line takes its first 8 KB again, so the bytes held grow in
            // steps: each screen is read until it shows the bytes held then
            java.util.function.Supplier<Float> received = () -> (float) manager.getDownloadInfo(app.optLong("id")).getCurrentBytes() / info.getAppSize();
            MarketProgressBar button = DownloadTest.find(details.findViewById(R.id.progress_layout), MarketProgressBar.class);
            DownloadTest.waitFor(() -> Math.abs(received.get() - button.getProgress()) < 0.01f, 10000);

            AppRunner.find(details.getWindow().getDecorView(), HISTORY).performClick();
            Activity history = AppRunner.top(details);
            AppRunner.idle(2000);
            View bar = history.findViewById(R.id.lay_multiple_progress);
            MarketMultipleThemeProgressBar historyBar = DownloadTest.find(bar, MarketMultipleThemeProgressBar.class);
            DownloadTest.waitFor(() -> Math.abs(received.get() - historyBar.getProgress()) < 0.01f, 10000);
            // the window, drawn as the screen draws it, shows the row's icon where it lies
            View icon = DownloadTest.find(firstList(history.getWindow().getDecorView()).getChildAt(0), IconView.class);
            Bitmap alone = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(alone));
            View root = history.getWindow().getDecorView();
            Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(window));
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            int colour = alone.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            assertEquals(0xff, android.graphics.Color.alpha(colour));
            assertEquals(colour, window.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
        } finally {
            // the download is taken off again, so that it does not run on into the next test's files
            DownloadManager.getInstance(details).deleteDownload(app.optLong("id"), true);
            server.holdFiles(false);
        }
    }

    /** An earlier version of the version history downloads whole (its file was missing: HTTP 404). */
    @Test
    public void anEarlierVersionDownloadsWhole() throws Exception {
        ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
        MarketServer server = StandInServer.start();
        Activity details = openDetails(server, server.catalog().app(2001)); // Block Stack, and its version 1.2
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.find(details.getWindow().getDecorView(), HISTORY).performClick();
        Activity history = AppRunner.top(details);
        AppRunner.idle(2000);
        ListView versions = firstList(history.getWindow().getDecorView());
        View row = versions.getChildAt(rowShowing(versions, "Version 1.2") - versions.getFirstVisiblePosition());
        ((View) AppRunner.find(row, history.getString(R.string.common_download)).getParent()).performClick();
        DownloadTest.startedServicesAndTip(history);
        DownloadManager manager = DownloadManager.getInstance(history);
        AppRunner.idleUntil(() -> Integer.valueOf(5).equals(manager.getDownloadState(92001012L)), 30000);
        assertEquals(Integer.valueOf(5), manager.getDownloadState(92001012L)); // downloaded
        assertEquals(server.catalog().apk("org.example.blocks-12.apk").length, manager.getDownloadInfo(92001012L).getCurrentBytes());
    }

    /** Word Finder's details name a timed task of 5 s; the page reports it once open that long. */
    @Test
    public void theDetailPagesTimedTaskReports() throws Exception {
        MarketServer server = StandInServer.start();
        openDetails(server, server.catalog().app(1006));
        java.util.function.BooleanSupplier reported = () -> server.requests.stream().anyMatch(r -> "NOTIFY_MASTER_WEB_TASK"
                .equals(r.optString("KEY")) && r.optLong("ID") == 1006 && "org.example.dict".equals(r.optString("PKG"))
                && r.optInt("TASK_TIME") == 5);
        AppRunner.idleUntil(reported, 20000);
        assertTrue(server.keys().toString(), reported.getAsBoolean());
    }

    /** An app of another market (appFrom 2) opens on its web page, whose bottom bar downloads it and tells the download's state. */
    @Test
    public void aThirdPartyAppOpensItsWebPageWithItsDownloadBar() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().app(1007);
        Activity page = openDetails(server, app);
        assertEquals(com.priravan.market.ui.AreaListWebPageActivity.class, page.getClass());
        assertTrue(page.getIntent().getStringExtra("EXTRA_URL").endsWith("/wap/1007.html"));
        // the page's script shows the bar (wap/1007.html)
        android.webkit.WebView web = WebPageTest.webView(page.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(web).getJavascriptInterface("AnzhiActivitys"), "showBottomWithAppInfo");
        AppRunner.idle(300);
        DownloadTest.phoneOnWifiWithStorage();
        AppRunner.tap(AppRunner.find(page.getWindow().getDecorView(), page.getString(R.string.download)));
        DownloadTest.startedServicesAndTip(page);
        // the bar tells the download's state: the APK is here, to install
        View bar = page.findViewById(R.id.n7f090490);
        DownloadTest.waitFor(() -> AppRunner.find(bar, page.getString(R.string.n7f0d02b3)) != null, 20000);
        assertEquals(Integer.valueOf(5), DownloadManager.getInstance(page).getDownloadState(app.optLong("id"))); // downloaded
    }

    /** The install button tells the points the task centre gives for installing the app (SOFT_SCORE), not its stars. */
    @Test
    public void theInstallButtonShowsTheAppsInstallPoints() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = null;
        for (JSONObject a : server.catalog().apps) {
            app = a.optInt("installPoints") > 0 ? a : app;
        }
        Activity details = openDetails(server, app);
        String views = AppRunner.dumpViews(details);
        assertTrue(views, views.contains("\"" + details.getString(R.string.install_score, app.optInt("installPoints")) + "\""));
    }

    /** Opens the main screen and taps the home-list row of the app; returns the detail page once loaded. */
    static Activity openDetails(MarketServer server, JSONObject app) throws Exception {
        Activity main = AppRunner.openMainScreen();
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        AppRunner.idleUntil(() -> { // bounded: the app's row may come after the rows that the list first shows
            try {
                return rowShowing(list, app.optString("name")) >= 0;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 20000);
        int pos = rowShowing(list, app.optString("name"));
        // A new process has seen no earlier tap (the lists ignore a tap within a second of the last one, and the
        // test clock starts over in each test while this static stays).
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        Activity details = AppRunner.top(main);
        // until the detail page shows what the server sent of the app (another app's page shows its own)
        AppRunner.idleUntil(() -> !(details instanceof AppDetailsActivity)
                || details.findViewById(R.id.txt_description) != null && details.findViewById(R.id.txt_description).isShown(), 20000);
        // the user's next tap comes later than the double tap that the screens ignore
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        return details;
    }

    /** The platform's entries for the app's permissions, as a device has them (Robolectric's package manager has none). */
    static void devicePermissions(JSONObject app) {
        JSONArray names = app.optJSONArray("permissions");
        for (int i = 0; i < names.length(); i++) {
            PermissionInfo info = new PermissionInfo();
            info.name = names.optString(i);
            info.group = "android.permission-group.UNDEFINED";
            info.nonLocalizedLabel = info.name.substring(info.name.lastIndexOf('.') + 1).toLowerCase().replace('_', ' ');
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    /** Scrolls the list to the first row that shows the text (a text view, or the rows' drawn title); its position. */
    static int rowShowing(ListView list, String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.getChildAt(pos - list.getFirstVisiblePosition());
            if (row != null && shows(row, text)) {
                return pos;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static ListView firstList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many shown views of the tree show the text (a String) or are of the type (a Class). */
    static int count(View root, Object textOrType) {
        if (root.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = textOrType instanceof Class ? (((Class<?>) textOrType).isInstance(root) ? 1 : 0)
                : root instanceof android.widget.TextView && textOrType.toString().contentEquals(((android.widget.TextView) root).getText()) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), textOrType);
        }
        return n;
    }

    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextWithDrawableView && text.contentEquals(((TextWithDrawableView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return AppRunner.find(root, text) != null;
    }

    /** Scrolled fully down, the detail page's "Details / Comments / Hot topics" strip stops below the top bar, not over it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theScrolledDetailPageKeepsItsStripBelowTheTopBar() throws Exception {
        MarketServer server = StandInServer.start();
        AppDetailsActivity details = (AppDetailsActivity) openDetails(server, server.catalog().apps.get(0));
        View header = details.getTopView();
        ((View) header.getParent()).scrollBy(0, header.getHeight());
        AppRunner.idle(500);
        View bar = details.getActionBarBackCover();
        View strip = AppRunner.find(details.getWindow().getDecorView(), details.getString(R.string.tab_hot_content));
        int[] barAt = new int[2];
        int[] stripAt = new int[2];
        bar.getLocationInWindow(barAt);
        strip.getLocationInWindow(stripAt);
        assertTrue(stripAt[1] + " < " + (barAt[1] + bar.getHeight()), stripAt[1] >= barAt[1] + bar.getHeight());
    }

    /** Mid-download, the detail page's button is filled up to its level and shows its track beyond it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDownloadButtonFillsToItsLevel() throws Exception {
        // A new start is a new process: the download manager (a static singleton) keeps no earlier test's download.
        ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(0);
        Activity details = openDetails(server, app);
        DownloadTest.phoneOnWifiWithStorage();
        server.holdFiles(true); // the download stops after its first bytes, at a known fraction
        try {
            details.findViewById(R.id.btn_download).performClick();
            DownloadTest.startedServicesAndTip(details);
            DownloadManager manager = DownloadManager.getInstance(details);
            DownloadTest.waitFor(() -> manager.getDownloadInfo(app.optLong("id")).getCurrentBytes() > 0, 20000);
            AppRunner.idle(3000);
            MarketProgressBar bar = DownloadTest.find(details.findViewById(R.id.progress_layout), MarketProgressBar.class);
            View root = details.getWindow().getDecorView();
            Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(window));
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            int edge = at[0] + Math.round(bar.getWidth() * bar.getProgress()), y = at[1] + bar.getHeight() / 8;
            int fill = window.getPixel(edge - 2, y), track = window.getPixel(edge + 2, y);
            assertTrue(bar.getProgress() + "", bar.getProgress() > 0.02f && bar.getProgress() < 0.5f);
            assertTrue(Integer.toHexString(fill), fill != track);
            assertEquals(fill, window.getPixel((at[0] + edge) / 2, y));
            assertEquals(track, window.getPixel(at[0] + bar.getWidth() * 7 / 8, y));
        } finally {
            // the download is taken off again, so that it does not run on into the next test's files
            DownloadManager.getInstance(details).deleteDownload(app.optLong("id"), true);
            server.holdFiles(false);
        }
    }

    /** The download icon in the detail page's top bar opens the download manager, as the main screen's does. */
    @Test
    public void topBarDownloadIconOpensTheDownloadManager() throws Exception {
        MarketServer server = StandInServer.start();
        Activity details = openDetails(server, server.catalog().ranked(server.catalog().apps, "downloads").get(2));
        AppRunner.tap(DownloadTest.find(details.getWindow().getDecorView(), -4));
        assertEquals(com.priravan.market.ui.DownloadActivity.class, AppRunner.top(details).getClass());
    }

    /** The detail page's top bar shows a back arrow, a magnifier and a down arrow: three different marks, no one-colour squares. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void topBarIconsShowTheirMarks() throws Exception {
        MarketServer server = StandInServer.start();
        View root = openDetails(server, server.catalog().apps.get(0)).getWindow().getDecorView();
        Bitmap back = marked(((android.widget.ImageView) root.findViewById(6)).getDrawable());
        Bitmap search = marked(((unnamed.TabBadgeView) DownloadTest.find(root, -1)).getIconView().getDrawable());
        Bitmap download = marked(((unnamed.TabBadgeView) DownloadTest.find(root, -4)).getIconView().getDrawable());
        assertTrue(!back.sameAs(search) && !back.sameAs(download) && !search.sameAs(download));
    }

    /** The drawable drawn at 24x24; fails when it is one colour all over (a placeholder square, or nothing). */
    static Bitmap marked(android.graphics.drawable.Drawable icon) {
        Bitmap drawn = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new Canvas(drawn));
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int i = 0; i < 24 * 24; i++) {
            colours.add(drawn.getPixel(i % 24, i / 24));
        }
        assertTrue(icon + " is one colour", colours.size() > 1);
        return drawn;
    }

    /** Block Stack's detail page lists its event, its time and button word inside the row; an app with none shows no events block. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDetailPageListsTheAppsEvents() throws Exception {
        MarketServer server = StandInServer.start();
        Activity details = openDetails(server, server.catalog().app(2001));
        View events = details.findViewById(R.id.layout_activities);
        String views = AppRunner.dumpViews(details);
        assertTrue(views, events.isShown() && AppRunner.find(events, "Block Stack winter tournament") != null);
        View word = AppRunner.find(events, details.getString(R.string.action_imjoin));
        View row = (View) word.getParent(); // the row's bottom bar, which clips what falls below it
        int[] wordAt = new int[2];
        int[] rowAt = new int[2];
        word.getLocationInWindow(wordAt);
        row.getLocationInWindow(rowAt);
        assertTrue(wordAt[1] + "+" + word.getHeight() + " > " + rowAt[1] + "+" + row.getHeight(), word.isShown()
                && word.getHeight() >= ((android.widget.TextView) word).getLineHeight() && wordAt[1] + word.getHeight() <= rowAt[1] + row.getHeight());
        Activity none = openDetails(server, server.catalog().app(1004)); // Hello Chat: no events
        assertTrue(AppRunner.dumpViews(none), none.findViewById(R.id.layout_activities).getVisibility() == View.GONE);
    }

    /** Block Stack's detail page lists its two gifts and asks their states; an app with none shows no gift block. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDetailPageListsTheAppsGifts() throws Exception {
        MarketServer server = StandInServer.start();
        Activity details = openDetails(server, server.catalog().app(2001));
        String views = AppRunner.dumpViews(details);
        assertTrue(views, details.findViewById(R.id.layout_gift).isShown() && details.findViewById(R.id.layout_gift_two).isShown()
                && views.contains("\"Block Stack holiday pack\"") && views.contains("\"Block Stack starter pack\""));
        // By the gifts' ids, which the request takes as numbers
        assertTrue(server.keys().toString(), AppRunner.idleUntil(() -> server.keys().contains("GET_GIFT_STATUS"), 5000));
        Activity none = openDetails(server, server.catalog().app(1004)); // Hello Chat: no gifts
        assertTrue(AppRunner.dumpViews(none), none.findViewById(R.id.layout_gift).getVisibility() == View.GONE);
    }
}
