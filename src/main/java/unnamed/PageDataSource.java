/*
 * Reads and writes the message table for thread pages and finds installed skin packages. Each new
 * instance starts its own background scan. getSkins returns an empty list until isSkinDataReady
 * turns true, then the full result. getMessages reads one thread, and addReply inserts an answer
 * and returns it for the page to show at once.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.control.GoMarketDataProvider;

/**
 * Where the Go list pages read their data: the message threads of GoMarketDataProvider, and the
 * skins installed on the device (packages named cn.ralrenex.market.skin.*), looked for once in
 * the background.
 */
public class PageDataSource {
    private static final String SKIN_PREFIX = "cn.ralrenex.market.skin.";
    private final Context context;
    private final List<SkinItem> skins = new ArrayList<SkinItem>();
    private volatile boolean skinsReady;

    public PageDataSource(Context context) {
        this.context = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan runs outside the lock and is added in one step, so getSkins sees either
                // no skins or all of them.
                List<SkinItem> found = getSkinList(null);
                synchronized (skins) {
                    skins.addAll(found);
                }
                skinsReady = true;
            }
        }).start();
    }

    public boolean isSkinDataReady() {
        return skinsReady;
    }

    public List getSkins() {
        synchronized (skins) {
            return new ArrayList<SkinItem>(skins);
        }
    }

    /** The installed skins; referrer is the click path that asked. */
    public List getSkinList(String referrer) {
        List<SkinItem> list = new ArrayList<SkinItem>();
        android.content.pm.PackageManager pm = context.getPackageManager();
        // Every installed package is checked; only those with the skin prefix and application info
        // become items, with the APK's sourceDir as path and that file's length in bytes as size.
        for (android.content.pm.PackageInfo p : pm.getInstalledPackages(0)) {
            if (p.packageName.startsWith(SKIN_PREFIX) && p.applicationInfo != null) {
                list.add(new SkinItem(p.packageName, String.valueOf(p.applicationInfo.loadLabel(pm)), p.packageName,
                        "", p.applicationInfo.sourceDir, 1, new java.io.File(p.applicationInfo.sourceDir).length(), ""));
            }
        }
        return list;
    }

    /** The messages of a thread, oldest first; sessionKey names the page's load session. */
    public List<MessageItem> getMessages(String sessionKey, String threadId) {
        List<MessageItem> list = new ArrayList<MessageItem>();
        Cursor c = context.getContentResolver().query(GoMarketDataProvider.messageUri, null,
                "msg_id = ? OR thread_id = ?", new String[]{threadId, threadId}, "time");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(MessageManager.read(c));
                }
            } finally {
                c.close();
            }
        }
        Logger.debug("session " + sessionKey + ": " + list.size() + " messages in thread " + threadId);
        return list;
    }

    /** Adds an answer to a thread. */
    public MessageItem addReply(String threadId, String text) {
        long now = System.currentTimeMillis();
        // The id joins thread and time: thread "42" with now 5000 gives "42-5000". The null title
        // makes the list show the content instead.
        MessageItem reply = new MessageItem(threadId + "-" + now, null, text, now, 0, 0);
        ContentValues values = new ContentValues();
        values.put("msg_id", reply.getId());
        values.put("thread_id", threadId);
        values.put("content", text);
        values.put("time", now);
        values.put("reply_flag", 0);
        values.put("unread_flag", 0);
        // The row has the same id and time as the returned item, so the page can show the reply
        // without re-reading the table.
        context.getContentResolver().insert(GoMarketDataProvider.messageUri, values);
        return reply;
    }
}
