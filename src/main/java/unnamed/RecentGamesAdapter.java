/*
 * Backs a ListView with a plain List of RecentGameInfo and builds each row in code as a horizontal
 * LinearLayout whose children are later found by index. The adapter is also the list's click
 * handler and an observer of RecentGameManage. Observer callbacks never touch views themselves:
 * each one hands a RefreshRunnable to the screen's post. Call init before use and release
 * afterwards, or the observer stays registered with RecentGameManage.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.ui.UserRecentGamesActivity;

import java.util.List;

/**
 * The rows of the recent-games screen: icon, name and, in edit mode, a tick box. A tap starts an
 * installed game, or in edit mode ticks the game for deletion. While the adapter is registered
 * (init to release) a change of the recent games redraws the list.
 */
public class RecentGamesAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, RecentGameManage.RecentGameObserver {

    /**
     * The screen used for rows, clicks and dpToPx. It is taken from the constructor's screen
     * argument.
     */
    private final UserRecentGamesActivity activity;
    private final List games;
    private final ListView listView;
    /**
     * Built once, from the constructor's first argument, and reused for every change callback.
     */
    private final Runnable refreshTask;

    /**
     * The two screen arguments play different roles: screen becomes the adapter's activity, while
     * activity only feeds the RefreshRunnable.
     */
    public RecentGamesAdapter(UserRecentGamesActivity activity, UserRecentGamesActivity screen, List games, ListView listView) {
        this.activity = screen;
        this.games = games;
        this.listView = listView;
        this.refreshTask = new RefreshRunnable(activity);
    }

    /**
     * Makes this adapter the list's click handler and a RecentGameManage observer; match each call
     * with release.
     */
    public void init() {
        listView.setOnItemClickListener(this);
        RecentGameManage.getInstance(activity).regsiterRecentGameObserver(this);
    }

    /**
     * Only removes the observer; the click listener set in init stays on the ListView.
     */
    public void release() {
        RecentGameManage.getInstance(activity).unregsiterRecentGameObserver(this);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id changes whenever a row moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its children in a fixed order (tick box 0, icon 1, name 2), and the
        // getChildAt lookups below rely on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = activity.dpToPx(8);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            CheckBox box = new CheckBox(activity);
            // The box takes neither clicks nor focus, so a tap reaches onItemClick, which flips
            // the game's checked flag instead.
            box.setClickable(false);
            box.setFocusable(false);
            row.addView(box);
            int size = activity.dpToPx(48);
            row.addView(new ImageView(activity), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(activity);
            name.setPadding(pad, 0, 0, 0);
            name.setTextColor(Color.BLACK);
            row.addView(name);
        }
        RecentGameInfo game = (RecentGameInfo) games.get(position);
        CheckBox box = (CheckBox) row.getChildAt(0);
        // The tick is set even when the box is hidden, so a reused row never shows an old tick.
        box.setVisibility(activity.isEditMode() && game.isEditable() ? View.VISIBLE : View.GONE);
        box.setChecked(game.isChecked());
        ImageView icon = (ImageView) row.getChildAt(1);
        // getApplicationIcon throws NameNotFoundException for a package that is not installed, and
        // the grey fill is shown instead.
        try {
            icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(game.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // a suggested game that is not installed yet
            icon.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
        ((TextView) row.getChildAt(2)).setText(game.getAppName());
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent, not from games, and anything that isn't a
        // RecentGameInfo is ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof RecentGameInfo)) {
            return;
        }
        RecentGameInfo game = (RecentGameInfo) item;
        // In edit mode a tap only toggles editable games and redraws. Otherwise only an installed
        // game launches; tapping any other game does nothing.
        if (activity.isEditMode()) {
            if (game.isEditable()) {
                game.setChecked(!game.isChecked());
                notifyDataSetChanged();
            }
        } else if (AppManager.getInstance(activity).isInstalled(game.getPackageName())) {
            activity.launchApp(game.getPackageName());
        }
    }

    @Override
    public void onAddRecentGame() {
        // Add, remove and update all post the same shared refresh task.
        activity.post(refreshTask);
    }

    @Override
    public void onRemoveRecentGame() {
        activity.post(refreshTask);
    }

    @Override
    public void onUpdateRecentGame(String rName) {
        activity.post(refreshTask);
    }
}
