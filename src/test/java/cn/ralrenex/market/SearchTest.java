package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.market.model.BannerSRDialogInfo;
import com.priravan.market.ui.AnzhiUriHandlerActivity;
import com.priravan.market.ui.ExternalActivity;
import com.priravan.market.ui.NewsListActivity;
import com.priravan.market.ui.SearchResultDialogActivity;
import com.priravan.market.ui.VideoListActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.Catalog;
import standin.server.MarketServer;

/** Search from the main screen's search box, with the server's words, suggestions, results and their pages. */
@RunWith(MarketTestRunner.class)
public class SearchTest {
    @Test
    public void theSearchScreenShowsTheServersHotWordsAndSuggestsNamesAsYouType() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        // The main screen's bar shows the server's default keywords in turn (it kept its own hint, which the search
        // screen then offered as a hot word).
        List<String> defaults = names(server, server.catalog().apps).subList(0, 3);
        // getHint returns a CharSequence. String.valueOf turns a null hint into the text "null",
        // so the check below fails with that text as its message instead of throwing.
        String shown = String.valueOf(((TextView) main.findViewById(R.id.action_search)).getHint());
        assertTrue(shown, defaults.contains(shown));
        main.findViewById(R.id.action_search).performClick();
        Activity search = AppRunner.top(main);
        AppRunner.idle(1000);
        // Only visible tx_hot views are collected, so words on hidden pages of the hot-word list
        // do not count.
        List<String> hot = texts(search.getWindow().getDecorView(), R.id.tx_hot, new ArrayList<>());
        assertFalse(hot.toString(), hot.contains(main.getString(R.string.actionbar_search_hint)));
        // retainAll keeps the order of hot and drops any hot word that is not an app name, so the
        // comparison below covers only catalogue names.
        hot.retainAll(names(server, server.catalog().apps));
        // The bar's keyword comes first, then the others in the server's order.
        List<String> expected = new ArrayList<>(names(server, server.catalog().apps));
        expected.remove(shown);
        // For example, with ranked names [A, B, C, D] and C in the bar, expected becomes [C, A, B,
        // D].
        expected.add(0, shown);
        // Math.min keeps subList within bounds for a catalogue with fewer than 12 apps, where
        // subList(0, 12) would throw.
        assertEquals(expected.subList(0, Math.min(12, expected.size())), hot); // a page of 12 words; "more" turns it

        // type returns only once the suggestion requests for "dun" are answered and laid out, so
        // the list read next is the final one.
        type(search, "dun");
        assertEquals(List.of("Deep Dungeon"), texts(search.getWindow().getDecorView(), R.id.txt_history_words, new ArrayList<>()));
        // the suggestion row: its icon left of the word, on the word's line
        View word = search.findViewById(R.id.txt_history_words);
        View icon = ((View) word.getParent()).findViewById(R.id.img_left_history);
        int[] w = new int[2];
        int[] i = new int[2];
        word.getLocationInWindow(w);
        icon.getLocationInWindow(i);
        // The icon's right edge must be at or left of the word's left edge. The two vertical
        // ranges must overlap: the icon's top is above the word's bottom and the word's top is
        // above the icon's bottom.
        assertTrue(i[0] + icon.getWidth() <= w[0] && i[1] < w[1] + word.getHeight() && w[1] < i[1] + icon.getHeight());
        // its right-hand button puts the word in the search box
        AppRunner.tap(((View) word.getParent()).findViewById(R.id.img_add_history));
        assertEquals("Deep Dungeon", ((EditText) search.findViewById(R.id.n7f09023c)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aKeywordListsTheMatchingAppsAndOpensTheirVideoAndNewsLists() throws Exception {
        MarketServer server = StandInServer.start();
        Activity search = openSearch();
        submit(search, "Cube");
        // server.keys() holds the recorded request keys in order. Finding this key shows the fuzzy
        // query reached the server.
        assertTrue(server.keys().toString(), server.keys().contains("SEARCH_FUZZY_QUERY"));
        List<JSONObject> found = server.catalog().search("Cube");
        // Both lists are in download order, so the comparison checks which rows are shown and also
        // their order, read depth-first from the content root.
        assertEquals(names(server, found), titles(search.findViewById(android.R.id.content), new ArrayList<>()));

        // the video card's Play button has room for its word's whole line
        TextView play = (TextView) AppRunner.find(search.getWindow().getDecorView(), search.getString(R.string.video_play));
        // The total paddings include any compound-drawable padding. What is left must fit at least
        // one full line of the button's text.
        assertTrue(play.getHeight() - play.getTotalPaddingTop() - play.getTotalPaddingBottom() >= play.getLineHeight());
        // The result list's video and news cards link to the whole lists about the keyword.
        List<View> more = new ArrayList<>();
        collect(search.findViewById(android.R.id.content), search.getString(R.string.text_lable_more), more);
        // The walk is depth-first in child order, so index 0 is the video card's "more" and index
        // 1 the news card's. The clicks below rely on that order.
        assertEquals(2, more.size());
        ((View) more.get(0).getParent()).performClick();
        Activity videos = AppRunner.top(search);
        AppRunner.idle(2000);
        assertEquals(VideoListActivity.class, videos.getClass());
        // Passing true takes one video per matching app, the first listed in the catalogue.
        for (String video : about(found, "videos", "name", true)) {
            assertNotNull(video, AppRunner.find(videos.getWindow().getDecorView(), video));
        }
        ((View) more.get(1).getParent()).performClick();
        Activity news = AppRunner.top(videos);
        AppRunner.idle(2000);
        assertEquals(NewsListActivity.class, news.getClass());
        // Passing false takes every news title about the matching apps, not just one per app.
        for (String title : about(found, "news", "title", false)) {
            assertNotNull(title, AppRunner.find(news.getWindow().getDecorView(), title));
        }
    }

    /** The offer dialog's banner keeps its id through the parcel its intent travels in, so a click reports it. */
    @Test
    public void theOfferDialogsBannerKeepsItsIdThroughAParcel() throws Exception {
        StandInServer.start();
        Activity search = openSearch();
        submit(search, "Deep Dungeon");
        // After an exact game name, the top activity is the offer dialog, whose intent carries the
        // banner extra.
        Intent sent = AppRunner.top(search).getIntent();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing; otherwise createFromParcel would
        // read from its end.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // received was already read from the parcel before recycle, so it does not depend on the
        // recycled parcel.
        parcel.recycle();
        // Without the class loader, the received extras cannot rebuild the BannerSRDialogInfo
        // object.
        received.setExtrasClassLoader(BannerSRDialogInfo.class.getClassLoader());
        // The id is read from the sent intent, so the assertion below compares the received copy
        // with the original.
        String id = ((BannerSRDialogInfo) sent.getParcelableExtra("EXTRA_DATA")).getId();
        assertNotNull(id);
        assertEquals(id, ((BannerSRDialogInfo) received.getParcelableExtra("EXTRA_DATA")).getId());
    }

    @Test
    public void aGamesExactNameOpensItsOfferDialog() throws Exception {
        StandInServer.start();
        Activity search = openSearch();
        submit(search, "Deep Dungeon");
        Activity dialog = AppRunner.top(search);
        assertEquals(SearchResultDialogActivity.class, dialog.getClass());
        assertEquals("Deep Dungeon", ((TextView) dialog.findViewById(R.id.app_title)).getText().toString());
        // A short idle lets pending main-looper work run before the button's text and size are
        // read.
        AppRunner.idle(100);
        TextView download = (TextView) dialog.findViewById(R.id.download_btn);
        assertEquals(dialog.getString(R.string.download), download.getText().toString());
        assertTrue(download.getWidth() > 0 && download.getHeight() > 0);
    }

    @Test
    public void aWordThatMatchesNothingShowsTheEmptyResultStateAndAnEmptyKeywordTheMessage() throws Exception {
        MarketServer server = StandInServer.start();
        Activity search = openSearch();
        // "zzqx" is expected to match no catalogue app, so the result page shows the string
        // resource found below.
        submit(search, "zzqx");
        assertNotNull(AppRunner.dumpViews(search),
                AppRunner.find(search.getWindow().getDecorView(), search.getString(R.string.n7f0d0418)));

        // Taking the key count before the empty submit lets subList look only at requests made
        // after it.
        int asked = server.keys().size();
        submit(search, "");
        // No result page loads for an empty keyword, so submit's wait ends on the new toast.
        assertEquals(search.getString(R.string.n7f0d0413), ShadowToast.getTextOfLatestToast());
        assertFalse(server.keys().subList(asked, server.keys().size()).contains("SEARCH_FUZZY_QUERY"));
    }

    @Test
    public void anAuthorLinkListsThatAuthorsApps() throws Exception {
        MarketServer server = StandInServer.start();
        AppRunner.openMain();
        // %20 is an encoded space, so the link searches for the author prefix with "Rune Forge".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Rune%20Forge"))
                .setClass(RuntimeEnvironment.getApplication(), AnzhiUriHandlerActivity.class);
        // The handler activity starts another one, and top returns that one so its class can be
        // checked.
        Activity external = AppRunner.top(AppRunner.start(link));
        AppRunner.idle(2000);
        assertEquals(ExternalActivity.class, external.getClass());
        List<JSONObject> byAuthor = new ArrayList<>();
        for (JSONObject app : server.catalog().apps) {
            if ("Rune Forge".equals(app.optString("author"))) {
                byAuthor.add(app);
            }
        }
        // The expected names are filtered by the catalogue's author field, then ranked by
        // downloads like the shown rows.
        assertEquals(names(server, byAuthor), titles(external.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** A news page with a share has its own title bar: the page's title in it, its loads and refresh. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aSharedNewsPageShowsItsTitleLoadsAndRefreshes() throws Exception {
        StandInServer.start();
        Activity search = openSearch();
        submit(search, "Cube");
        List<View> more = new ArrayList<>();
        collect(search.findViewById(android.R.id.content), search.getString(R.string.text_lable_more), more);
        ((View) more.get(1).getParent()).performClick(); // the news about the keyword
        Activity list = AppRunner.top(search);
        AppRunner.idle(2000);
        View news = AppRunner.find(list.getWindow().getDecorView(), "Sudoku Daily holds a Sunday tournament");
        // performItemClick needs the row that is a direct child of the ListView, so the climb
        // stops there rather than at the title text.
        while (!(news.getParent() instanceof android.widget.ListView)) {
            news = (View) news.getParent();
        }
        android.widget.ListView rows = (android.widget.ListView) news.getParent();
        // getPositionForView gives the adapter position of that row, and the item id for the click
        // is read at the same position.
        int at = rows.getPositionForView(news);
        rows.performItemClick(news, at, rows.getItemIdAtPosition(at));
        Activity page = AppRunner.top(list);
        AppRunner.idle(1500);
        assertEquals(com.priravan.market.ui.AreaListWebPageActivity.class, page.getClass());
        assertTrue(page.getIntent().getStringExtra("EXTRA_SHARE").contains("Race me"));
        WebPageTest.loadPage(page, "Sudoku Daily holds a Sunday tournament");
        unnamed.ActionBar bar = ((com.priravan.market.ui.ActionBarActivity) page).getMarketActionBar();
        assertNotNull(AppRunner.find(bar, "Sudoku Daily holds a Sunday tournament"));
        AppRunner.tap(bar.getItemView(-7)); // refresh, shown again when the page had loaded
        // After the refresh tap, the page must load again with the same title in the bar.
        WebPageTest.loadPage(page, "Sudoku Daily holds a Sunday tournament");
    }

    private static Activity openSearch() throws Exception {
        Activity main = AppRunner.openMain();
        main.findViewById(R.id.action_search).performClick();
        Activity search = AppRunner.top(main);
        // until the screen has opened the keyboard for its box (its entry does so after a while)
        android.view.inputmethod.InputMethodManager keyboard = search.getSystemService(android.view.inputmethod.InputMethodManager.class);
        // The screen opens the keyboard for its box only after a delay. Typing before then could
        // race with that delayed focus.
        AppRunner.idleUntil(() -> org.robolectric.Shadows.shadowOf(keyboard).isSoftInputVisible(), 15000);
        return search;
    }

    /**
     * setText changes the box directly without key events. The wait reads the activity's
     * pendingRequests field by reflection and also needs the decor view to have no pending layout.
     */
    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.n7f09023c)).setText(text);
        // until the server's suggestions for the text have come and are laid out
        AppRunner.idleUntil(() -> ((java.util.Collection<?>) org.robolectric.util.ReflectionHelpers.getField(search,
                "pendingRequests")).isEmpty() && !search.getWindow().getDecorView().isLayoutRequested(), 15000);
    }

    /** Types the keyword and presses the keyboard's enter key, as a user submits a search. */
    private static void submit(Activity search, String keyword) {
        type(search, keyword);
        // The toast count is taken before enter so the wait can tell a toast raised by this submit
        // from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        // Only an ACTION_UP enter event is sent, and it goes straight to the box view.
        search.findViewById(R.id.n7f09023c).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // until the result page shows what the server found (or that it found nothing), laid out, or a toast says why not
        AppRunner.idleUntil(() -> {
            // appPageView is read again on each poll and is null until a result page exists.
            unnamed.StatefulFrameLayout page = org.robolectric.util.ReflectionHelpers.getField(search, "appPageView");
            // && binds tighter than ||, so the wait ends on a new toast, or on a loaded page view
            // that is shown with layout settled.
            return ShadowToast.shownToastCount() > toasts || page != null && page.getLoadedView() != null
                    && page.getLoadedView().isShown() && !search.getWindow().getDecorView().isLayoutRequested();
        }, 15000);
    }

    /** The names of the apps, most downloaded first, as the server ranks them. */
    private static List<String> names(MarketServer server, List<JSONObject> apps) {
        List<String> names = new ArrayList<>();
        // The apps are ranked by the catalogue's download order, whatever order the caller passed
        // them in.
        for (JSONObject app : server.catalog().ranked(apps, "downloads")) {
            names.add(app.optString("name"));
        }
        return names;
    }

    /** The news titles or video names (field) of the catalogue's section about the apps; firstOnly: one per app. */
    private static List<String> about(List<JSONObject> apps, String section, String field, boolean firstOnly) throws Exception {
        JSONObject catalog;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            // The raw file is parsed here so its sections can be reached by name.
            catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<Long> ids = new ArrayList<>();
        for (JSONObject app : apps) {
            ids.add(app.optLong("id"));
        }
        List<Long> seen = new ArrayList<>();
        List<String> out = new ArrayList<>();
        JSONArray items = catalog.getJSONArray(section);
        for (int i = 0; i < items.length(); i++) {
            long app = items.getJSONObject(i).optLong("app");
            // Items about apps outside the list are skipped. With items for apps 5, 5 and 9,
            // firstOnly true keeps the first item of 5 and the one of 9, while false keeps all
            // three.
            if (ids.contains(app) && !(firstOnly && seen.contains(app))) {
                seen.add(app);
                out.add(items.getJSONObject(i).optString(field));
            }
        }
        return out;
    }

    private static List<String> texts(View view, int id, List<String> out) {
        // Only the view's own visibility flag is checked. An invisible or gone view stops the
        // walk, so its children are never reached even if they are visible.
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id && view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** The app names of the shown result rows. */
    static List<String> titles(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            // Result rows show app names in TextWithDrawableView, so the walk collects every
            // visible view of that type.
            if (view instanceof TextWithDrawableView) {
                out.add(String.valueOf(((TextWithDrawableView) view).getText()));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void collect(View view, String text, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            // contentEquals compares by characters, so a TextView holding styled text still
            // matches the plain label.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                out.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    /** The search screen's back button, left of the box, shows its back mark. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBackButtonShowsItsMark() throws Exception {
        StandInServer.start();
        // The back button's drawable is handed to AppDetailsTest.marked, rendered under the NATIVE
        // graphics mode set above.
        AppDetailsTest.marked(((android.widget.ImageView) openSearch().findViewById(R.id.n7f0900cc)).getDrawable());
    }
}
