package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.CategoryActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.TagMoreAppsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The categories screen (opened as the launch manager opens it while the Apps tab shows its hot list only) lists
 * the server's app categories with their tags; a category opens its apps, a tag its apps, and the "more" tag list
 * lists the apps of its tags.
 */
@RunWith(MarketTestRunner.class)
public class CategoryTagTest {
    /**
     * The settings keep their values in memory in a process-wide instance, which outlives this test in the test JVM;
     * a new process starts without them (the next test launches the app as on a first run).
     */
    @After
    public void endProcessSettings() {
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void categoriesOpenTheirAppsAndTagsTheirs() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        main.startActivity(new Intent(main, CategoryActivity.class).putExtra("CATEGORYTYPE", 0));
        Activity categories = AppRunner.top(main);
        AppRunner.idle(2000);
        String views = AppRunner.dumpViews(categories);
        assertTrue(views, views.indexOf("\"Tools\"") >= 0 && views.indexOf("\"Tools\"") < views.indexOf("\"Reading\"")
                && views.indexOf("\"Reading\"") < views.indexOf("\"Social\"") && !views.contains("\"Puzzle\""));

        tap(AppRunner.find(categories.getWindow().getDecorView(), "Tools"));
        Activity tools = AppRunner.top(categories);
        AppRunner.idle(2000);
        assertEquals(CategoryDetailActivity.class, tools.getClass());
        assertEquals(names(server, 1, 0), AppsRankingTest.rowTitles(AppsRankingTest.shownList(tools.getWindow().getDecorView())));
        // Its tag chips show their names; a chip's icon is a mark in its corner, not a cover over the name.
        View chip = AppRunner.find(tools.getWindow().getDecorView(), "Offline");
        View mark = ((View) chip.getParent()).findViewById(R.id.tag_icon);
        assertTrue(chip.getHeight() > 0 && mark.getWidth() * mark.getHeight() * 4 < chip.getWidth() * chip.getHeight());

        View reading = AppRunner.find(categories.getWindow().getDecorView(), "Reading");
        View offline = AppRunner.find((View) reading.getParent().getParent(), "Offline");
        tap(offline);
        Activity tagged = AppRunner.top(categories);
        AppRunner.idle(2000);
        assertEquals(names(server, 2, 101), AppsRankingTest.rowTitles(AppsRankingTest.shownList(tagged.getWindow().getDecorView())));
        // Its "Free" chip loads that tag's list.
        AppRunner.tap(AppRunner.find(tagged.getWindow().getDecorView(), "Free"));
        AppRunner.idle(2000);
        assertEquals(names(server, 2, 102), AppsRankingTest.rowTitles(AppsRankingTest.shownList(tagged.getWindow().getDecorView())));

        main.startActivity(new Intent(main, TagMoreAppsActivity.class).putExtra("EXTRA_TAG_MORE_NAME", "Free")
                .putStringArrayListExtra("EXTRA_TAG_IDS", new ArrayList<>(Arrays.asList("102"))));
        Activity more = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(names(server, 0, 102), AppsRankingTest.rowTitles(AppsRankingTest.shownList(more.getWindow().getDecorView())));
    }

    /**
     * A kept answer whose file holds only its first line (its writing was cut off, as when the phone shut down) is
     * dropped: the categories screen lists the server's categories again.
     */
    @Test
    public void aCutOffKeptAnswerIsDroppedAndTheCategoriesShow() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        main.startActivity(new Intent(main, CategoryActivity.class).putExtra("CATEGORYTYPE", 0));
        Activity categories = AppRunner.top(main);
        AppRunner.idle(2000);
        assertTrue(AppRunner.dumpViews(categories).contains("\"Tools\""));
        categories.finish();
        java.io.File dir = new java.io.File(com.priravan.market.util.StorageUtils.getCacheDirectory(main));
        int cut = 0;
        for (java.io.File kept : dir.listFiles()) {
            if (kept.isFile() && kept.getName().contains("CATEGORY")) { // the categories' kept answer
                byte[] text = java.nio.file.Files.readAllBytes(kept.toPath());
                int firstLine = new String(text, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf('\n') + 1;
                java.nio.file.Files.write(kept.toPath(), java.util.Arrays.copyOf(text, firstLine));
                cut++;
            }
        }
        assertTrue(cut > 0);
        main.startActivity(new Intent(main, CategoryActivity.class).putExtra("CATEGORYTYPE", 0));
        Activity again = AppRunner.top(main);
        assertTrue(AppRunner.dumpViews(again), AppRunner.idleUntil(
                () -> AppRunner.dumpViews(again).contains("\"Tools\""), 10000));
    }

    /** A game category's tag chips, four across a phone, show their names whole. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tagChipsShowTheirNamesWhole() throws Exception {
        StandInServer.start();
        Activity main = AppRunner.openMain();
        main.startActivity(new Intent(main, CategoryActivity.class).putExtra("CATEGORYTYPE", 1));
        Activity categories = AppRunner.top(main);
        AppRunner.idle(2000);
        tap(AppRunner.find(categories.getWindow().getDecorView(), "Racing"));
        Activity racing = AppRunner.top(categories);
        AppRunner.idle(2000);
        android.widget.TextView chip = (android.widget.TextView) AppRunner.find(racing.getWindow().getDecorView(), "Multiplayer");
        assertEquals(0, chip.getLayout().getEllipsisCount(0));
    }

    /** Taps a shown text as a finger does: the click goes to the innermost view around it that takes clicks. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The catalogue's apps of a category (0 = any) with a tag (0 = any), most downloaded first. */
    private static List<String> names(MarketServer server, int category, int tag) {
        List<String> names = new ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
            if ((category == 0 || a.optInt("category") == category) && (tag == 0 || a.optJSONArray("tags").toString()
                    .matches(".*\\b" + tag + "\\b.*"))) {
                names.add(a.optString("name"));
            }
        }
        return names;
    }
}
