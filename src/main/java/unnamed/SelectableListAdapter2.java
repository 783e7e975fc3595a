/*
 * List adapter for channel names that can show an invisible footer slot, a highlighted row, a
 * hidden first row and a row hidden until removePendingItem deletes it. The list belongs to the
 * caller and is changed in place by addItemToTop and removePendingItem, and only removePendingItem
 * calls notifyDataSetChanged. deletePosition and highlightPosition are plain indices and are not
 * adjusted when items are inserted.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SelectableListAdapter2 extends BaseAdapter {

    private Context context;
    private TextView textView;
    boolean showFirstItem = true;
    /**
     * -1 means no row is pending deletion.
     */
    public int deletePosition = -1;

    public List<ChannelItem> items;
    private int highlightPosition = -1;

    public SelectableListAdapter2(Context context, List<ChannelItem> items) {
        this.context = context;
        this.items = items;
    }
    
    private boolean footerEnabled = false;

    public ChannelItem getItemAt(int position) {
        // Returns null for a null or empty list and for positions at or past the end.
        if (items == null || items.size() == 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();
        // The footer adds one slot beyond the items: 5 channels give a count of 6.
        return footerEnabled ? count + 1 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View v = LayoutInflater.from(context).inflate(
                R.layout.selectablelistview_item, null);
        textView = (TextView) v.findViewById(R.id.item_text);
        // The footer slot is inflated but left invisible, so it takes space without showing
        // content.
        if (footerEnabled && position == items.size()) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
            ChannelItem item = getItemAt(position);
            // The channel name goes through StringUtils.truncate with 10 and true before it is
            // shown.
            textView.setText(StringUtils.truncate(item.getChannelName(), 10, true));
            textView.setSelected(highlightPosition == position);
            // Hidden rows keep their space but show no text.
            if (!showFirstItem && position == 0) {
                textView.setText("");
                v.setVisibility(View.INVISIBLE);
            }
            if (deletePosition == position) {
                textView.setText("");
                v.setVisibility(View.INVISIBLE);
            }
        }
        
        return v;
    }

    public List<ChannelItem> getItems() {
        return this.items;
    }

    public void addItemToTop(ChannelItem item) {
        // Inserts without notifying, so the view updates only after notifyDataSetChanged.
        this.items.add(0, item);
    }
    
    public void setDeletePosition(int position) {
        this.deletePosition = position;
    }
    
    public void setFooterEnabled(boolean enable) {
        footerEnabled = enable;
    }
    
    public void removePendingItem() {
        if (deletePosition == -1) {
            return;
        }
        // An index at or beyond the list size stays pending and nothing is removed.
        if (deletePosition < items.size()) {
            items.remove(deletePosition);
            deletePosition = -1;
            notifyDataSetChanged();
        }
    }

    public void setItems(List<ChannelItem> items) {
        // Replaces the list without notifying the view.
        this.items = items;
    }

    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    public void setShowFirstItem(boolean needsShowFirstItem) {
        this.showFirstItem = needsShowFirstItem;
    }

}
