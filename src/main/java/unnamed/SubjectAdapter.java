/*
 * Adapts a subject's item list for a ListView, showing each entry as a padded TextView row.
 * Entries that are AppInfo show their name and size, and any other entry shows its string form.
 * The caller sets the list as adapter, then calls load to route row taps to the app details
 * screen, and calls release to drop that listener. The list is read live, so after items are added
 * the caller must notify the adapter.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/** The subject's apps, one row each with its name and size; a tap opens the app's details. */
public class SubjectAdapter extends BaseAdapter {

    private final MarketBaseActivity activity;
    private final List<Object> items;
    private final ListView listView;

    public SubjectAdapter(MarketBaseActivity activity, PageHost host, List<Object> items, ListView listView) {
        this.activity = activity;
        // The list is kept, not copied, so items added elsewhere show up once notifyDataSetChanged
        // is called.
        this.items = items;
        this.listView = listView;
    }

    /** Rows become clickable once the list has its adapter. */
    public void load() {
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Asking the parent rather than items lets it map the tapped position, including
                // any header rows, and the instanceof check ignores rows that are not apps.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AppInfo) {
                    android.content.Intent intent = new android.content.Intent(activity, AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA", (AppInfo) item);
                    activity.startActivity(intent);
                }
            }
        });
    }

    public void release() {
        // Clears the tap listener so taps no longer start the details screen.
        listView.setOnItemClickListener(null);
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
        // Ids are only positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be a TextView made below, and padding is only set on new
        // rows because recycled rows keep it.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(activity);
            // 12 dp is converted to pixels and used on all four sides.
            int pad = activity.dip2px(12);
            row.setPadding(pad, pad, pad, pad);
        }
        Object item = items.get(position);
        if (item instanceof AppInfo) {
            AppInfo app = (AppInfo) item;
            row.setText(app.getAppName() + "  " + app.getSizeText());
        } else {
            // Anything that is not an app shows its string form, so a null entry reads "null".
            row.setText(String.valueOf(item));
        }
        return row;
    }
}
