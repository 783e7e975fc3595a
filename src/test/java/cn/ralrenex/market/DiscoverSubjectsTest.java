package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SubjectCategoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The Discover tab shows the subject categories, each entry of its row with its whole name; one opens to its
 * subjects (newest first), and a subject opens to its apps; a row's tag chip opens the apps of its tag. A tall
 * screen, so that whole lists are shown.
 */
@RunWith(MarketTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DiscoverSubjectsTest {
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "+xhdpi") // the density of a common phone
    public void subjectCategoryOpensItsSubjectsAndASubjectItsApps() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_discover)).performClick();
        AppRunner.idle(3000);
        java.util.List<JSONObject> entries = new java.util.ArrayList<>(server.catalog().subjectCategories);
        entries.addAll(server.catalog().channels);
        for (JSONObject entry : entries) { // the entries row: each name whole
            String name = entry.optString("name");
            assertTrue(name, DownloadTest.readsWhole(AppRunner.find(main.getWindow().getDecorView(), name)));
        }
        JSONObject category = server.catalog().subjectCategories.get(1);
        View label = AppRunner.find(main.getWindow().getDecorView(), category.optString("name"));
        while (!label.hasOnClickListeners()) {
            label = (View) label.getParent();
        }
        label.performClick();
        Activity subjects = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(SubjectCategoryActivity.class, subjects.getClass());
        assertTrue(AppRunner.find(subjects.getWindow().getDecorView(), category.optString("name")) != null); // its title
        String views = AppRunner.dumpViews(subjects);
        java.util.List<JSONObject> ours = new java.util.ArrayList<>();
        for (JSONObject s : server.catalog().subjects) {
            if (s.optInt("category") == category.optInt("id")) {
                ours.add(s);
            } else {
                assertTrue(views, !views.contains("\"" + s.optString("name") + "\""));
            }
        }
        ours.sort((a, b) -> b.optString("released").compareTo(a.optString("released")));
        int at = -1;
        for (JSONObject s : ours) { // newest first
            int found = views.indexOf("\"" + s.optString("name") + "\"");
            assertTrue(s.optString("name") + "\n" + views, found > at);
            at = found;
        }
        JSONObject newest = ours.get(0);
        String two = subjects.getString(R.string.subject_comment, "2"); // the newest's row counts its two comments
        assertTrue(views, views.contains("\"" + two + "\""));

        View row = AppRunner.find(subjects.getWindow().getDecorView(), newest.optString("name"));
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity subject = AppRunner.top(subjects);
        AppRunner.idle(2000);
        assertEquals(SpecialSubDetailNewActivity.class, subject.getClass());
        views = AppRunner.dumpViews(subject);
        JSONArray apps = newest.optJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            assertTrue(views, views.contains("\"" + server.catalog().app(apps.getLong(i)).optString("name") + "\""));
        }
        // its comments (catalog.json "subjectComments"), newest first; a posted one is kept by the server and listed
        assertTrue(views, views.indexOf("\"Street Racer at night looks great.\"") > 0
                && views.indexOf("\"Street Racer at night looks great.\"") < views.indexOf("\"Kart Party with four friends is chaos.\""));
        assertTrue(views, views.indexOf("\"" + two + "\"") < views.indexOf("#txt_item_count")); // so does its header
        ((android.widget.EditText) subject.findViewById(R.id.comment_new_context)).setText("Racing on the bus home");
        subject.findViewById(R.id.comment_post).performClick();
        AppRunner.idle(2000);
        subject.finish();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity again = AppRunner.top(subjects);
        AppRunner.idle(2000);
        views = AppRunner.dumpViews(again);
        assertTrue(views, again != subject && views.contains("\"Racing on the bus home\""));
        String three = again.getString(R.string.subject_comment, "3");
        assertTrue(views, views.contains("\"" + three + "\"")
                && views.indexOf("\"" + three + "\"") < views.indexOf("#txt_item_count")); // the header counts it too
    }

    /** A tag chip of a Discover row ("Free") lists the apps of any category that carry the tag, most downloaded first. */
    @Test
    public void aTagChipListsItsApps() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        AppRunner.find(main.getWindow().getDecorView(), main.getString(R.string.main_tab_discover)).performClick();
        AppRunner.idle(3000);
        // a new process has seen no earlier tap (the test clock starts over in each test while this static stays)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        AppRunner.find(main.getWindow().getDecorView(), "Free").performClick();
        Activity tagged = AppRunner.top(main);
        AppRunner.idle(2000);
        assertEquals(CategoryDetailActivity.class, tagged.getClass());
        java.util.List<String> free = new java.util.ArrayList<>();
        for (JSONObject a : server.catalog().ranked(server.catalog().apps, "downloads")) {
            if (a.optJSONArray("tags").toString().matches(".*\\b102\\b.*")) {
                free.add(a.optString("name"));
            }
        }
        assertEquals(free, AppsRankingTest.rowTitles(AppsRankingTest.shownList(tagged.getWindow().getDecorView())));
    }
}
