/*
 * Adapter that shows a list of ignored updates as plain text rows. setItems swaps the list, and
 * resume and release toggle an active flag that isActive reports; release also drops the rows.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The updates the user ignored: one row each with the app's name and new version. */
public class IgnoredUpdateAdapter extends BaseAdapter {

    private final MarketBaseActivity activity;
    private List<?> items = new ArrayList<Object>();
    private boolean active;

    public IgnoredUpdateAdapter(MarketBaseActivity activity, List<?> items) {
        this.activity = activity;
        setItems(items);
    }

    public void setItems(List<?> items) {
        // A null list becomes an empty one, so getCount and getItem never dereference null.
        this.items = items == null ? new ArrayList<Object>() : items;
        notifyDataSetChanged();
    }

    /** Back on screen: rows show again what may have changed meanwhile. */
    public void resume() {
        active = true;
        notifyDataSetChanged();
    }

    public void release() {
        active = false;
        // No change is announced here, so the view shows the new emptiness only after a later
        // setItems or resume.
        items = new ArrayList<Object>();
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different row once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is one of the TextViews created below, which is why the cast holds.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(activity);
            // Padding is set only on new rows; recycled rows keep theirs. The 12 is dip, turned
            // into pixels for this screen.
            int pad = activity.dip2px(12);
            row.setPadding(pad, pad, pad, pad);
        }
        Object item = items.get(position);
        if (item instanceof AppUpdateInfo) {
            AppUpdateInfo info = (AppUpdateInfo) item;
            // Name and version are joined by two spaces, e.g. "Maps  2.1".
            row.setText(info.getAppName() + "  " + info.getVersionName());
        } else {
            // Any other object shows its toString; a null item shows "null".
            row.setText(String.valueOf(item));
        }
        return row;
    }
}
