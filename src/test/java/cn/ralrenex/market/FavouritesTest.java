package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.persist.db.TableFavorites;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppCommentActivity;
import com.priravan.market.ui.MyFavoritesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * Logged in, the favourite button of an app's comment screen makes it a favourite (the server keeps it for
 * the account); My favourites in the personal centre lists it, and its delete option takes it off.
 */
@RunWith(MarketTestRunner.class)
public class FavouritesTest {
    /** Registers and logs in a new account, leaves the login screen; returns the main screen. */
    static Activity loggedIn(MarketServer server, String phone) throws Exception {
        Activity login = RegisterTest.openLogin();
        RegisterTest.register(server, login, phone, "secret" + phone.substring(9));
        login.onBackPressed();
        ReflectionHelpers.setStaticField(AccountTransactionsActivity.class, "topActivity", null);
        // until the personal centre shows the account's points: the user centre's answers have come
        AppRunner.idleUntil(() -> AppRunner.dumpViews(RegisterTest.personal).matches("(?s).*\"Points: \\d+\".*"), 20000);
        return RegisterTest.main;
    }

    /** On the main screen's list: the app's detail page. */
    static Activity details(Activity main, JSONObject app) {
        ListView list = (ListView) main.findViewById(R.id.id_stickynavlayout_contentview);
        int pos = AppDetailsTest.rowShowing(list, app.optString("name"));
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        Activity details = AppRunner.top(main);
        AppRunner.idleUntil(() -> details.findViewById(R.id.txt_description) != null
                && details.findViewById(R.id.txt_description).isShown(), 20000); // the server's details of the app
        // the user's next tap comes later than the double tap that the screens ignore
        ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
        return details;
    }

    /** Opens the personal centre's row with that label. */
    static Activity personalRow(String label) {
        ((View) AppRunner.find(RegisterTest.personal.getWindow().getDecorView(), label).getParent()).performClick();
        Activity[] top = {RegisterTest.personal};
        AppRunner.idleUntil(() -> { // until the screen's list has its rows
            ListView list = (top[0] = AppRunner.top(top[0])) == RegisterTest.personal ? null
                    : AppDetailsTest.firstList(top[0].getWindow().getDecorView());
            return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }, 20000);
        return top[0];
    }

    @Test
    public void aFavouriteIsListedAndRemovingTakesItOff() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = details(loggedIn(server, "13800000034"), app);
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        assertEquals(AppCommentActivity.class, comments.getClass());
        comments.findViewById(R.id.btn_detail_favorite).performClick();
        AppRunner.idle(1500);
        assertTrue(server.keys().contains("SUBMIT_PREFERENCES"));

        Activity favourites = personalRow("\u6211\u7684\u6536\u85cf");
        assertEquals(MyFavoritesActivity.class, favourites.getClass());
        String views = AppRunner.dumpViews(favourites);
        assertTrue(views, views.contains("\"" + favourites.getString(R.string.favorites_group_apps) + "(1)\""));
        assertTrue(views, views.contains(size(server, app))); // the app's size, as its other rows show it
        ListView list = AppDetailsTest.firstList(favourites.getWindow().getDecorView());
        int pos = AppDetailsTest.rowShowing(list, app.optString("name"));
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        row.findViewById(R.id.lay_delete).performClick();
        AppRunner.idle(300);
        assertTrue(AppRunner.clickInDialog(favourites.getString(R.string.ok)));
        AppRunner.idle(1500);
        assertTrue(server.keys().contains("DEL_PREFERENCES"));
        assertFalse(AppRunner.dumpViews(favourites).contains("\"" + app.optString("name") + "\""));
    }

    /**
     * A favourite stored without its size (as an earlier version stored them) takes the size the server sends when the
     * account's favourites sync at the next login.
     */
    @Test
    public void aStoredFavouriteTakesTheSizeTheServerSends() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(2);
        Activity details = details(loggedIn(server, "13800000035"), app);
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        comments.findViewById(R.id.btn_detail_favorite).performClick();
        AppRunner.idle(1500);
        TableFavorites.getInstance(details).set(TableFavorites.FIELD_SIZE, 0, (String) null);
        AppManager.getInstance(details).getFavorites();
        LoginTest.logIn(RegisterTest.openLogin(), "13800000035", "secret35");
        String views = AppRunner.dumpViews(personalRow("\u6211\u7684\u6536\u85cf"));
        assertTrue(views, views.contains(size(server, app)));
    }

    /** The size text of the app's APK on the server, as the app's rows show it. */
    static String size(MarketServer server, JSONObject app) {
        return "\"" + com.priravan.market.util.StringFormatUtils.formatFileSize(server.catalog().apk(app).length) + "\"";
    }

    /** Two apps favourited from their details pages are both listed, under the favourites' section name. */
    @Test
    public void twoFavouritesAreListedUnderTheirSection() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = loggedIn(server, "13800000036");
        java.util.List<JSONObject> apps = server.catalog().ranked(server.catalog().apps, "downloads");
        for (JSONObject app : apps.subList(2, 4)) {
            Activity details = details(main, app);
            ReflectionHelpers.setStaticField(com.priravan.common.util.CommonUtils.class, "sLastClickTime", 0L);
            details.findViewById(R.id.add_fav_btn).performClick();
            Activity comments = AppRunner.top(details);
            AppRunner.idle(2000);
            comments.findViewById(R.id.btn_detail_favorite).performClick();
            AppRunner.idle(1500);
            comments.finish();
            details.finish();
        }
        Activity favourites = personalRow("\u6211\u7684\u6536\u85cf");
        AppRunner.idle(1500);
        String views = AppRunner.dumpViews(favourites);
        assertTrue(views, views.contains("\"" + favourites.getString(R.string.favorites_group_apps) + "(2)\"")
                && views.contains("\"" + apps.get(2).optString("name") + "\"") && views.contains("\"" + apps.get(3).optString("name") + "\""));
    }

    /** Favourites the account keeps on the server come back at the next login (local ones cleared as log out does) with version and size. */
    @Test
    public void syncedFavouritesShowVersionAndSize() throws Exception {
        MarketServer server = StandInServer.start();
        JSONObject app = server.catalog().ranked(server.catalog().apps, "downloads").get(4); // an app no other test here favours
        Activity details = details(loggedIn(server, "13800000037"), app);
        details.findViewById(R.id.add_fav_btn).performClick();
        Activity comments = AppRunner.top(details);
        AppRunner.idle(2000);
        comments.findViewById(R.id.btn_detail_favorite).performClick();
        AppRunner.idle(1500);
        TableFavorites.getInstance(details).removeAll();
        AppManager.getInstance(details).clearUserData();
        LoginTest.logIn(RegisterTest.openLogin(), "13800000037", "secret37");
        Activity favourites = personalRow("\u6211\u7684\u6536\u85cf");
        String views = AppRunner.dumpViews(favourites);
        assertTrue(views, views.contains(size(server, app)) && views.contains(favourites.getString(R.string.version) + app.optString("versionName")));
    }
}
