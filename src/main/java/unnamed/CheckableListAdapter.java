/*
 * Base adapter for lists whose rows can be ticked. Subclasses supply nameOf and isChecked for each
 * item, and getView shows every item as a CheckedTextView whose check box appears only in edit
 * mode. The list view and the bottom bar are only stored here for subclasses. setEditable does not
 * notify the list, so refresh must be called after changing edit mode, items or ticks for the rows
 * to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

/**
 * A list of the Go manage page whose rows can be ticked while it is edited (setEditable): each
 * row its item's name, with a tick when isChecked says so.
 */
public abstract class CheckableListAdapter extends BaseAdapter {
    protected final Context context;
    protected List items;
    protected BottomBarView bottomBar;
    protected ListView listView;
    private boolean editable;

    protected CheckableListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    protected abstract String nameOf(Object item);

    protected abstract boolean isChecked(Object item);

    public void attachListView(ListView2 listView) {
        this.listView = listView;
    }

    public void attachBottomBar(BottomBarView bottomBar) {
        this.bottomBar = bottomBar;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null item list reads as zero rows.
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
        // A recycled row is reused only when it is already a CheckedTextView; any other view is
        // replaced.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        view.setPadding(16, 16, 16, 16);
        Object item = items.get(position);
        view.setText(nameOf(item));
        // Outside edit mode drawable 0 removes the box entirely. In edit mode the empty box is
        // shown and swapped for the ticked one below when the item is checked.
        view.setCheckMarkDrawable(editable ? android.R.drawable.checkbox_off_background : 0);
        view.setChecked(isChecked(item));
        if (editable && isChecked(item)) {
            view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        }
        return view;
    }
}
