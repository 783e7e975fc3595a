/*
 * Keeps the message box's top-level messages in memory for the whole process. The single instance,
 * made on the first getInstance call, starts a thread that fills the list from the provider,
 * newest first. Until that finishes, isInitialized is false and getMessages may return an empty
 * list. All access to the list holds a lock on it, and readers get copies. Read state is persisted
 * by save, which writes one update per message.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.control.GoMarketDataProvider;

/**
 * The Go message box: the messages of GoMarketDataProvider's message table (those that open a
 * thread, thread_id empty), read once in the background; changes are written back by save().
 */
public class MessageManager {
    private static MessageManager instance;
    private final Context context;
    private final List<MessageItem> messages = new ArrayList<MessageItem>();
    private volatile boolean initialized;
    private volatile boolean visible;

    private MessageManager(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    private void load() {
        Cursor c = context.getContentResolver().query(GoMarketDataProvider.messageUri, null,
                "thread_id IS NULL OR thread_id = ''", null, "time DESC");
        if (c != null) {
            try {
                // The lock is held for the whole read, so a getMessages call made during the loop
                // waits for it rather than seeing a half-filled list.
                synchronized (messages) {
                    while (c.moveToNext()) {
                        messages.add(read(c));
                    }
                }
            } finally {
                c.close();
            }
        }
        // Set even when the query returns no cursor, so isInitialized then reports completion with
        // an empty list.
        initialized = true;
    }

    /**
     * Shared with PageDataSource to turn a message-table row into a MessageItem; the cursor must
     * be positioned on a row that has all six columns.
     */
    static MessageItem read(Cursor c) {
        return new MessageItem(c.getString(c.getColumnIndex("msg_id")), c.getString(c.getColumnIndex("title")),
                c.getString(c.getColumnIndex("content")), c.getLong(c.getColumnIndex("time")),
                c.getInt(c.getColumnIndex("reply_flag")), c.getInt(c.getColumnIndex("unread_flag")));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Whether the message box is on screen. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<MessageItem> getMessages() {
        synchronized (messages) {
            // A copy, so callers can iterate while the background load or addMessage changes the
            // list; the items in it are the same objects the manager holds.
            return new ArrayList<MessageItem>(messages);
        }
    }

    public List<MessageItem> getUnreadMessages() {
        List<MessageItem> unread = new ArrayList<MessageItem>();
        synchronized (messages) {
            for (MessageItem item : messages) {
                // Any nonzero flag counts as unread.
                if (item.getUnreadFlag() != 0) {
                    unread.add(item);
                }
            }
        }
        return unread;
    }

    public void addMessage(MessageItem item) {
        synchronized (messages) {
            messages.add(item);
        }
    }

    public void removeMessage(MessageItem item) {
        synchronized (messages) {
            messages.remove(item);
        }
    }

    /** Writes the messages' read state back to the table. */
    public void save() {
        // Iterates a snapshot, so the list lock is not held during the provider updates; with no
        // messages nothing is written.
        for (MessageItem item : getMessages()) {
            ContentValues values = new ContentValues();
            values.put("unread_flag", item.getUnreadFlag());
            // Only unread_flag is written, matched by msg_id; a message missing from the table
            // updates no row.
            context.getContentResolver().update(GoMarketDataProvider.messageUri, values, "msg_id = ?",
                    new String[]{item.getId()});
        }
    }
}
