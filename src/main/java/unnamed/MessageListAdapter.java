/*
 * Shows the message box's messages as a list of plain text rows and opens a tapped message's
 * thread in GoMessageDetailActivity. The adapter holds its own copy of MessageManager's list,
 * taken when it is built and again on each reload. Taps reach onItemClick only after bindListView
 * has hooked the adapter to a ListView.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.gui.GoMessageActivity;
import cn.ralrenex.market.gui.GoMessageDetailActivity;

/**
 * The Go message box's list: one line per message, unread ones in bold; a tap opens the thread
 * (request code 1, so the list reloads when the thread was read).
 */
public class MessageListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final GoMessageActivity activity;
    private List<MessageItem> items = new ArrayList<MessageItem>();

    public MessageListAdapter(GoMessageActivity activity, ListView listView) {
        this.activity = activity;
        reload();
    }

    public void reload() {
        // Replaces the list with a fresh copy from the manager, so later changes to the manager's
        // list are not seen here until the next reload.
        items = MessageManager.getInstance(activity).getMessages();
    }

    public void bindListView(ListView listView) {
        listView.setOnItemClickListener(this);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; any other view is replaced by a new
        // one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        MessageItem item = items.get(position);
        view.setPadding(16, 16, 16, 16);
        // Untitled messages, such as replies stored with a null title, show their content instead.
        view.setText(item.getTitle() != null ? item.getTitle() : item.getContent());
        view.setTypeface(null, item.getUnreadFlag() != 0 ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GoMessageDetailActivity.class);
        // The tapped item itself travels as an extra, so MessageItem must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("MSG_ITEM", items.get(position));
        activity.startActivityForResult(intent, 1);
    }
}
