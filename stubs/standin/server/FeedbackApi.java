/*
 * Stand-in market server: feedback. A committed feedback is kept (in memory, by the device's MAC) and the stand-in's
 * support answers it with a receipt that quotes it; MESSAGE_LIST lists the device's feedback threads, MESSAGE_DETAIL
 * gives one thread, MESSAGE_REPLY adds the user's reply to it, MESSAGE_RECEIPT says how many of a thread's messages
 * the user has read (its replies from then on are unread). Empty feedback is refused.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackApi {
    /** A feedback thread: its text, contact, and the messages in it ({0 user | 1 support, text, date}). */
    private static final class Thread {
        final int id;
        final String mac;
        final String text;
        final String contact;
        final List<JSONArray> messages = new ArrayList<>();
        /** how many of the messages the user has read (MESSAGE_RECEIPT) */
        int read;

        Thread(int id, String mac, String text, String contact) {
            this.id = id;
            this.mac = mac;
            this.text = text;
            this.contact = contact;
        }
    }

    private final List<Thread> threads = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    static void register(Map<String, MarketApi.Handler> handlers) {
        FeedbackApi api = new FeedbackApi();
        handlers.put("COMMIT_FEEDBACK", api::commit);
        handlers.put("MESSAGE_LIST", api::list);
        handlers.put("MESSAGE_DETAIL", api::detail);
        handlers.put("MESSAGE_REPLY", api::reply);
        handlers.put("MESSAGE_RECEIPT", api::receipt);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** CONTENT is what the feedback page sends: {"content": text, "contact": phone or mail}. */
    private void commit(JSONObject req, JSONObject res) throws JSONException {
        JSONObject content = req.optJSONObject("CONTENT");
        if (content == null) {
            content = new JSONObject(req.optString("CONTENT", "{}"));
        }
        String text = content.optString("content").trim();
        if (text.isEmpty()) {
            res.put("CODE", 201);
            return;
        }
        Thread t = new Thread(ids.incrementAndGet(), req.optString("MAC"), text, content.optString("contact"));
        t.messages.add(new JSONArray().put(0).put(text).put(now()));
        t.messages.add(new JSONArray().put(1).put("\u5df2\u6536\u5230\u60a8\u7684\u53cd\u9988\u201c" + text
                + "\u201d\uff0c\u6211\u4eec\u4f1a\u5c3d\u5feb\u5904\u7406\u5e76\u8054\u7cfb " + t.contact).put(now()));
        threads.add(t);
    }

    /** Rows {id, title, message count, unread replies, last date, type, -, -, the user's last reply}. */
    private void list(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (Thread t : threads) {
            if (t.mac.equals(req.optString("MAC"))) {
                JSONArray last = t.messages.get(t.messages.size() - 1);
                String myReply = "";
                int replies = 0;
                for (int i = 0; i < t.messages.size(); i++) {
                    if (t.messages.get(i).getInt(0) == 0) {
                        myReply = t.messages.get(i).getString(1);
                    } else if (i >= t.read) {
                        replies++;
                    }
                }
                data.put(new JSONArray().put(String.valueOf(t.id)).put(t.text).put(t.messages.size()).put(replies)
                        .put(last.getString(2)).put(2).put(0).put(0).put(myReply));
            }
        }
        res.put("DATA", data);
    }

    private Thread find(JSONObject req) {
        for (Thread t : threads) {
            if (String.valueOf(t.id).equals(req.optString("MESSAGEID"))) {
                return t;
            }
        }
        return null;
    }

    private void detail(JSONObject req, JSONObject res) throws JSONException {
        Thread t = find(req);
        if (t == null) {
            res.put("CODE", 404);
            return;
        }
        JSONArray data = new JSONArray();
        for (JSONArray m : t.messages) {
            data.put(m);
        }
        res.put("MAIN_CONTENT", t.text).put("MAIN_DATE", t.messages.get(0).getString(2)).put("DATA", data);
    }

    private void reply(JSONObject req, JSONObject res) throws JSONException {
        Thread t = find(req);
        if (t == null || req.optString("CONTENT").trim().isEmpty()) {
            res.put("CODE", t == null ? 404 : 201);
            return;
        }
        t.messages.add(new JSONArray().put(0).put(req.optString("CONTENT")).put(now()));
    }

    /** MESSAGEIDS: [thread id, its message count] of each thread the user has read. */
    private void receipt(JSONObject req, JSONObject res) throws JSONException {
        JSONArray ids = req.optJSONArray("MESSAGEIDS");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Thread t = find(new JSONObject().put("MESSAGEID", ids.getJSONArray(i).optString(0)));
            if (t != null) {
                t.read = Math.max(t.read, ids.getJSONArray(i).optInt(1));
            }
        }
    }
}
