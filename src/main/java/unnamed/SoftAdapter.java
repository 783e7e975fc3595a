/*
 * Base list adapter for soft lists: it draws each row as a padded TextView and, as the list's
 * click listener, opens GoSoftIntroductionActivity with the tapped SoftItem as a parcel extra.
 * Rows that are not SoftItems show their string form and ignore taps. A paused flag swallows
 * change notifications until resume, which redraws once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.ralrenex.market.gui.GoSoftIntroductionActivity;

/**
 * A list of softs of the older Go pages: each line the soft's name and version; a tap opens the
 * soft's page. While paused the list is not redrawn.
 */
public class SoftAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    protected final Context context;
    /**
     * May be null, which getCount treats as an empty list; the other methods expect it to be set.
     */
    protected List items;
    private boolean paused;

    public SoftAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // While paused, changes to the list do not redraw it; resume sends one notification to
        // catch up.
        if (!paused) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 16, 16, 16);
        Object item = items.get(position);
        if (item instanceof SoftItem) {
            SoftItem soft = (SoftItem) item;
            // Name, two spaces, version code: e.g. a soft named Chess with version 12 shows "Chess
            // 12".
            view.setText(soft.getName() + "  " + soft.getVersionCode());
        } else {
            view.setText(String.valueOf(item));
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = items.get(position);
        if (item instanceof SoftItem) {
            Intent intent = new Intent(context, GoSoftIntroductionActivity.class);
            intent.putExtra(GoSoftIntroductionActivity.EXTRA_SOFT, (SoftItem) item);
            // A non-activity context has no task to start into, so the new-task flag is required
            // there.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
