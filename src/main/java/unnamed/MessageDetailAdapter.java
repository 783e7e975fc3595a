/*
 * Shows each message of the list as a plain TextView of its content, in list order.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.ralrenex.market.gui.GoMessageDetailActivity;

/** The messages of one thread, oldest first; the thread's own message on top. */
public class MessageDetailAdapter extends BaseAdapter {
    private final GoMessageDetailActivity activity;
    private final List messages;

    public MessageDetailAdapter(GoMessageDetailActivity activity, List messages, MessageItem thread) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // Padding is 16 pixels on every side and is set again each time, so a reused view gets the
        // same padding.
        view.setPadding(16, 16, 16, 16);
        // Only the message content is shown, not its title or time.
        view.setText(((MessageItem) messages.get(position)).getContent());
        return view;
    }
}
