package cn.ralrenex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.priravan.market.ui.BannerMultipleLabelManageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import cn.ralrenex.market.testing.AppRunner;
import cn.ralrenex.market.testing.MarketTestRunner;
import cn.ralrenex.market.testing.StandInServer;
import standin.server.MarketServer;

/**
 * The home feed's interest labels come from the server; in the label manager (its "all" entry) the user takes
 * one label out and puts another in; on "done" the choice is saved and the home tab shows the chosen labels.
 */
@RunWith(MarketTestRunner.class)
public class HomeLabelsTest {
    static final String ALL = "\u5168\u90e8";
    static final String MANAGE = "\u7ba1\u7406";
    static final String DONE = "\u5b8c\u6210";

    @Test
    public void chosenLabelsAreSavedAndShownOnTheHomeTab() throws Exception {
        MarketServer server = StandInServer.start();
        Activity main = AppRunner.openMain();
        List<JSONObject> cats = server.catalog().categories;
        String row = labelRow(main);
        assertEquals("Necessary|" + name(cats, 0) + "|" + name(cats, 1) + "|" + name(cats, 2) + "|" + ALL, row);

        tap(AppRunner.find(main.getWindow().getDecorView(), ALL));
        Activity manage = AppRunner.top(main);
        assertEquals(BannerMultipleLabelManageActivity.class, manage.getClass());
        tap(AppRunner.find(manage.getWindow().getDecorView(), MANAGE));
        GridView mine = (GridView) manage.findViewById(R.id.my_items);
        mine.performItemClick(mine.getChildAt(1), 1, 1); // out: the first category
        frames(manage);
        GridView more = (GridView) manage.findViewById(R.id.recommend_items);
        View fifth = AppRunner.find(more, name(cats, 4));
        int at = more.indexOfChild((View) fifth.getParent());
        more.performItemClick(more.getChildAt(at), at, at); // in: the fifth category
        frames(manage);
        tap(AppRunner.find(manage.getWindow().getDecorView(), DONE));
        AppRunner.idle(500);
        manage.finish();
        AppRunner.idle(500);

        assertEquals("Necessary|" + name(cats, 1) + "|" + name(cats, 2) + "|" + name(cats, 4) + "|" + ALL, labelRow(main));
    }

    private static String name(List<JSONObject> list, int i) {
        return list.get(i).optString("name");
    }

    /** The texts of the home header's label row, joined by "|". */
    private static String labelRow(Activity main) {
        View all = AppRunner.find(main.getWindow().getDecorView(), ALL);
        android.view.ViewGroup line = (android.view.ViewGroup) all.getParent().getParent();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++) {
            android.view.ViewGroup cell = (android.view.ViewGroup) line.getChildAt(i);
            android.widget.TextView label = (android.widget.TextView) cell.getChildAt(cell.getChildCount() - 1);
            // whole: not shortened, and within its cell (icon above it included)
            assertTrue(label.getText() + " " + label.getBottom() + " " + cell.getHeight(), label.getLayout().getEllipsisCount(0) == 0
                    && cell.getChildAt(0).getTop() >= 0 && label.getBottom() <= cell.getHeight());
            out.append(i == 0 ? "" : "|").append(label.getText());
        }
        return out.toString();
    }

    /** A tap: the view's nearest ancestor that listens for clicks gets it. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.idle(300);
    }

    /** Lets a second pass and draws its frames, so that the screen's animations run to their end. */
    private static void frames(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            AppRunner.idle(50);
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }
}
