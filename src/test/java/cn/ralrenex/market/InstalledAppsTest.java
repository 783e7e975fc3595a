package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.ui.AppInstalledActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/** The Manage tab leads to the installed apps, their count above them, listed by name, re-sorted by each sort offered, and uninstalled. */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InstalledAppsTest {
    /**
     * A new start is a new process: the app manager (a static singleton) does not keep the pop banners that an
     * earlier test's start fetched, which would open over this start's main screen.
     */
    @org.junit.Before
    public void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.market.control.AppManager.class,
                "sInstance", null);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void manageTabListsTheInstalledAppsSortsThemAndStartsTheUninstall() throws Exception {
        MarketServer server = StandInServer.start();
        TreeSet<String> names = new TreeSet<>();
        for (JSONObject app : server.catalog().apps.subList(0, 3)) {
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1);
            names.add(app.optString("name"));
        }
        Activity main = AppRunner.openMain();
        click(main, main.getString(R.string.main_tab_manage));
        // under the Settings row, the server's best-rated apps (MANAGE_GROUP_RECOMMEND), each row named
        View list = AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.manage_row_settings));
        while (!(list instanceof android.widget.ListView)) {
            list = (View) list.getParent();
        }
        List<String> shown = SearchTest.titles(list, new ArrayList<>());
        List<String> best = new ArrayList<>();
        server.catalog().ranked(server.catalog().apps, "stars").forEach(a -> best.add(a.optString("name")));
        assertTrue(shown.toString(), shown.size() >= 2 && shown.equals(best.subList(0, shown.size())));
        click(main, main.getString(R.string.manage_row_installed));
        Activity screen = AppRunner.top(main);
        AppRunner.idle(1000);
        assertEquals(AppInstalledActivity.class, screen.getClass());
        assertEquals(new ArrayList<>(names), texts(screen, R.id.list_item_title));
        // the header row above the list: "Installed: 3" and the space used
        TextView count = screen.findViewById(R.id.n7f0903cb);
        list = AppRunner.find(screen.getWindow().getDecorView(), names.first());
        while (!(list instanceof android.widget.ListView)) {
            list = (View) list.getParent();
        }
        int[] countAt = new int[2];
        int[] listAt = new int[2];
        count.getLocationInWindow(countAt);
        list.getLocationInWindow(listAt);
        assertEquals(screen.getString(R.string.n7f0d02db) + names.size(), count.getText().toString());
        assertTrue(countAt[1] + count.getHeight() <= listAt[1] && count.isShown() && count.getHeight() > 0);
        // a row holds its icon and two lines of text: no line for the fields that this list leaves empty
        View row = AppRunner.find(screen.getWindow().getDecorView(), names.first());
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertTrue(String.valueOf(row.getHeight()), row.getHeight() <= 96 * screen.getResources().getDisplayMetrics().density);

        List<String> byName = texts(screen, R.id.txt_section_name);
        String current = "By name";
        for (String sort : new String[] {"By install date", "By size", "By location", "By name"}) {
            click(screen, current);
            click(screen, sort);
            AppRunner.idle(500);
            assertEquals(names, new TreeSet<>(texts(screen, R.id.list_item_title)));
            if (!sort.equals("By name")) {
                assertNotEquals(sort, byName, texts(screen, R.id.txt_section_name));
            }
            current = sort;
        }
        assertEquals(byName, texts(screen, R.id.txt_section_name));

        click(screen, screen.getString(R.string.uninstall));
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        String first = texts(screen, R.id.list_item_title).get(0);
        assertEquals(server.catalog().apps.stream().filter(a -> a.optString("name").equals(first)).findFirst().get()
                .optString("package"), uninstall.getData().getSchemeSpecificPart());
    }

    /** With a (not emulated) SD card mounted the screen opens on two pages, phone and SD card, the phone's apps listed. */
    @Test
    public void withAnSdCardMountedTheInstalledAppsOpenOnTheirPages() throws Exception {
        MarketServer server = StandInServer.start();
        DownloadTest.phoneOnWifiWithStorage();
        TreeSet<String> names = new TreeSet<>();
        for (JSONObject app : server.catalog().apps.subList(0, 3)) {
            AppRunner.installPackage(app.optString("package"), app.optString("name"), app.optInt("versionCode") - 1);
            names.add(app.optString("name"));
        }
        Activity main = RecommendInstallTest.closePanel(AppRunner.openMain()); // a first launch on Wi-Fi
        click(main, main.getString(R.string.main_tab_manage));
        click(main, main.getString(R.string.manage_row_installed));
        Activity screen = AppRunner.top(main);
        AppRunner.idle(1000);
        assertEquals(AppInstalledActivity.class, screen.getClass());
        assertEquals(new ArrayList<>(names), texts(screen, R.id.list_item_title));
        // the Move apps page with nothing to move: its "Browse apps" sits in its button
        AppRunner.tap(AppRunner.find(screen.getWindow().getDecorView(), screen.getString(R.string.n7f0d0482)));
        AppRunner.idle(2000);
        View browse = AppRunner.find(screen.getWindow().getDecorView(), screen.getString(R.string.n7f0d035f));
        View button = ((View) browse.getParent()).findViewById(R.id.btn_no_content_refresh);
        int[] w = new int[2];
        int[] b = new int[2];
        browse.getLocationInWindow(w);
        button.getLocationInWindow(b);
        assertTrue(button.isShown() && w[0] >= b[0] && w[1] >= b[1] && w[0] + browse.getWidth() <= b[0] + button.getWidth()
                && w[1] + browse.getHeight() <= b[1] + button.getHeight());
        // and the page says one message and one button word: its own, with no default words drawn under them
        View page = browse;
        while (page.getId() != R.id.no_content_view) {
            page = (View) page.getParent();
        }
        assertEquals(java.util.Arrays.asList(screen.getString(R.string.n7f0d03a8), screen.getString(R.string.n7f0d035f)),
                words(page, new ArrayList<>()));
    }

    /** "By size" lists a 4 GB game above a 1.5 GB one in their shared "over 1 GB" group. */
    @Test
    public void bySizeListsTheLargerOfTwoBigAppsFirst() {
        com.priravan.market.model.InstalledAppInfo small = new com.priravan.market.model.InstalledAppInfo();
        small.setPackageName("com.example.small");
        small.setAppSize(1536L << 20);
        com.priravan.market.model.InstalledAppInfo big = new com.priravan.market.model.InstalledAppInfo();
        big.setPackageName("com.example.big");
        big.setAppSize(4096L << 20);
        List<com.priravan.market.model.BaseGroupInfo<com.priravan.market.model.InstalledAppInfo>> groups =
                new com.priravan.market.control.SortByAppSpace<com.priravan.market.model.InstalledAppInfo>(
                        com.priravan.market.control.SortDataManager.SORT_BY_APP_SPACE,
                        java.util.Arrays.asList(small, big), RuntimeEnvironment.getApplication()).sortData();
        List<Long> sizes = new ArrayList<>();
        for (com.priravan.market.model.BaseGroupInfo<com.priravan.market.model.InstalledAppInfo> group : groups) {
            group.getItems().forEach(app -> sizes.add(app.getAppSize() >> 20));
        }
        assertEquals(java.util.Arrays.asList(4096L, 1536L), sizes);
    }

    /** The words of the shown texts under view, in order. */
    private static List<String> words(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            words(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Clicks the shown text, or the row it labels when the text itself takes no clicks. */
    static void click(Activity activity, String text) {
        View view = AppRunner.find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.idle(1000);
    }

    /** The texts of the shown views with this id, top to bottom. */
    static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
