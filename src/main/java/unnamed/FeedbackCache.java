/*
 * Keeps one shared list of feedback records in memory and mirrors it to a JSON file in the app's
 * files directory. refreshFeedbacks fetches the server list, reads the file through
 * loadCachedList, readCacheFile and parseFeedbackList, merges read state and status record by
 * record, then saves through toJson and writeCacheFile and may notify listeners. Each record is
 * stored as a positional JSON array under "DATA", and the raw array text is kept in the reply
 * field so toJson can write back fields this class does not model. markAsRead and updateFeedback
 * change entries in place, save the list and notify listeners. The single instance comes from
 * getInstance and keeps the Context passed on the first call.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理反馈信息缓存。
 */
public class FeedbackCache {
    public static Object lock = new Object();

    /**
     * Created lazily by getInstance; never reset, so the first Context passed stays in use.
     */
    private static FeedbackCache instance;
    /**
     * The constructor and ensureCacheFile both build the cache path from this name, so they always
     * point at the same file.
     */
    private final String fileName = "MESSAGE_LIST_INFO_V3";

    /**
     * Null when building the path failed; cacheFileExists then reports no file, and
     * ensureCacheFile tries to build the path again.
     */
    private File cacheFile;
    private String directory;

    /**
     * Current merged list, handed out directly by getFeedbacks; refreshFeedbacks clears and
     * refills this same Vector instead of replacing it, so callers holding the reference see new
     * contents.
     */
    private List<FeedbackInfo> feedbacks;
    /**
     * Replaced with a fresh list on every refresh and filled by the protocol request.
     */
    private List<FeedbackInfo> serverList;

    private boolean enabled = true;
    private boolean changed = false;

    /**
     * Guarded by synchronizing on the list itself, in registration, removal and notification
     * alike.
     */
    private List<Listener> listeners = new LinkedList<Listener>();

    private Context context;

    /**
     * If resolving the files directory throws, the error is logged and cacheFile stays null, so
     * the first write goes through ensureCacheFile.
     */
    private FeedbackCache(Context context) {
        this.context = context;
        feedbacks = new Vector<FeedbackInfo>();
        try {
            directory = this.context.getFilesDir().getAbsolutePath() + File.separator;
            File dir = new File(directory);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            cacheFile = new File(directory + fileName);
        } catch (Exception e) {
            Logger.error(e);
            cacheFile = null;
        }
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized FeedbackCache getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackCache(context);
        }
        return instance;
    }

    /**
     * onChanged fires after a local read-state change in markAsRead; onUpdated fires after a
     * refresh that finds new content, and after updateFeedback.
     */
    public interface Listener {
        void onChanged();

        void onUpdated();
    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each event once.
     */
    public void addListener(Listener l) {
        synchronized (listeners) {
            if (l != null) {
                if (!listeners.contains(l)) {
                    listeners.add(l);
                }
            }
        }
    }

    public void removeListener(Listener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Runs the callbacks while holding the list lock; a callback must not add or remove listeners,
     * because the list is being iterated and a LinkedList iterator throws on concurrent
     * modification.
     */
    private void notifyListenersChanged() {
        synchronized (listeners) {
            for (Listener l : listeners) {
                if (l != null) {
                    l.onChanged();
                }
            }
        }
    }

    private void notifyListenersUpdated() {
        synchronized (listeners) {
            for (Listener l : listeners) {
                if (l != null) {
                    l.onUpdated();
                }
            }
        }
    }

    /**
     * Appends to the given list and returns that same list. Array positions read: 0 email (used as
     * the record id elsewhere), 1 phone, 2 rating, 3 status, 4 nickname, 5 category, 6 read, 8
     * reply time; position 7 is not read. A missing position among 0 to 5 throws JSONException,
     * while 6 defaults to false and 8 to an empty string.
     */
    public List<FeedbackInfo> parseFeedbackList(List<FeedbackInfo> feedbacks, JSONObject jsonObj)
            throws JSONException {

        String dataString = jsonObj.optString("DATA");

        // optString yields an empty string for a missing key, and a JSON null can come back as the
        // text "null"; in both cases the list is returned unchanged.
        if (StringUtils.isEmpty(dataString) || "null".equals(dataString)
                || StringUtils.isEmpty(jsonObj.toString())) {
            return feedbacks;
        }

        JSONArray dataArr = new JSONArray(dataString);

        for (int i = 0; i < dataArr.length(); i++) {
            JSONArray feedArr = dataArr.getJSONArray(i);
            FeedbackInfo info = new FeedbackInfo();
            // The raw array text is kept so toJson can copy positions beyond 6, including 7, back
            // into the file.
            info.setReply(feedArr.toString());
            info.setEmail(feedArr.getString(0));
            info.setPhone(feedArr.getString(1));
            info.setRating(feedArr.getInt(2));
            info.setStatus(feedArr.getInt(3));
            info.setNickname(feedArr.getString(4));
            info.setCategory(feedArr.getInt(5));
            info.setRead(feedArr.optBoolean(6));
            info.setReplyTime(feedArr.optString(8));
            feedbacks.add(info);
        }
        return feedbacks;
    }

    /**
     * Builds the inverse of parseFeedbackList: positions 0 to 6 come from the getters, then any
     * longer raw array in reply supplies the remaining positions, with position 8 overwritten by
     * the current reply time.
     */
    public JSONObject toJson(List<FeedbackInfo> feedbacks) throws JSONException {
        JSONObject resultObj = new JSONObject();
        JSONArray dataArr = new JSONArray();

        int size = feedbacks.size();

        for (int i = 0; i < size; i++) {
            FeedbackInfo info = feedbacks.get(i);
            JSONArray array = new JSONArray();

            array.put(info.getEmail());
            array.put(info.getPhone());
            array.put(info.getRating());
            array.put(info.getStatus());
            array.put(info.getNickname());
            array.put(info.getCategory());
            array.put(info.isRead());
            if (!StringUtils.isEmpty(info.getReply())) {
                JSONArray replyArr = new JSONArray(info.getReply());
                // Example: a raw reply array of length 9 gives arr_len 7; the loop copies raw
                // position 7 (length 8), then writes getReplyTime() at position 8 (length 9) and
                // stops. With an empty reply only 7 positions are written, so a reload reads an
                // empty reply time.
                int arr_len = array.length();
                int reply_len = replyArr.length();
                // 补齐原始记录中其余的字段，第8位写入回复时间
                while (reply_len > arr_len) {
                    if (arr_len == 8) {
                        array.put(info.getReplyTime());
                    } else {
                        array.put(replyArr.opt(arr_len));
                    }
                    arr_len = array.length();
                }
            }
            dataArr.put(array);
        }

        resultObj.put("DATA", dataArr);
        Logger.debug("feedback cache :" + resultObj.toString());
        return resultObj;
    }

    /**
     * Returns null when there is no cache file, an empty list when the read yields no text, and
     * null after deleting the file when the text is not valid JSON.
     */
    public List<FeedbackInfo> loadCachedList() {
        if (!cacheFileExists()) {
            return null;
        }

        List<FeedbackInfo> feedbacks = new ArrayList<FeedbackInfo>();
        String cacheStr = readCacheFile();
        if (!StringUtils.isEmpty(cacheStr)) {
            try {
                JSONObject json = new JSONObject(cacheStr);
                feedbacks = parseFeedbackList(feedbacks, json);
            } catch (JSONException e) {
                Logger.error(e);
                // After a corrupt file is deleted, the next refresh sees no cache and takes the
                // server list alone.
                cacheFile.delete();
                feedbacks = null;
            }
        }
        return feedbacks;
    }

    /**
     * Reads the whole file in 1024-char chunks with FileReader's default charset; returns null if
     * the file is absent or cannot be read, and deletes it on an IOException during the read.
     */
    public String readCacheFile() {
        if (!cacheFileExists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        try {
            fr = new FileReader(cacheFile);
            int len;
            char[] buf = new char[1024];
            while (-1 != (len = fr.read(buf, 0, buf.length))) {
                sb.append(buf, 0, len);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
            cacheFile.delete();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return null;
    }

    /**
     * Creates the file first if needed, then overwrites it completely with the toJson output; any
     * caught error is logged and yields false.
     */
    public boolean writeCacheFile(List<FeedbackInfo> feedbacks) {
        if (!cacheFileExists() && !ensureCacheFile()) {
            return false;
        }
        FileWriter fw = null;
        try {
            fw = new FileWriter(cacheFile);
            fw.write(toJson(feedbacks).toString());
            return true;
        } catch (FileNotFoundException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        } catch (NullPointerException e) {
            Logger.error(e);
        } catch (JSONException e) {
            Logger.error(e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the path if the constructor failed, recreates the directory if it is missing, then
     * calls createNewFile, which returns true only when this call created the file and false when
     * it already existed.
     */
    public boolean ensureCacheFile() {
        if (cacheFile == null) {
            try {
                directory = context.getFilesDir().getAbsolutePath() + File.separator;
                File dir = new File(directory);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
                cacheFile = new File(directory + fileName);
            } catch (Exception e) {
                Logger.error(e);
                cacheFile = null;
                return false;
            }
        } else {
            File dir = new File(directory);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        boolean result = false;
        try {
            result = cacheFile.createNewFile();
        } catch (IOException e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * A directory at the cache path counts as no file.
     */
    public boolean cacheFileExists() {
        if (cacheFile == null) {
            return false;
        }
        return (cacheFile.exists() && cacheFile.isFile());
    }

    public int refreshFeedbacks(String sessionKey) {
        return refreshFeedbacks(sessionKey, null);
    }

    /**
     * Returns the sum of status over unread records after the merge. Records are matched by
     * FeedbackInfo.equals. A higher server rating with cached status at least 0 adds the statuses
     * and marks the record unread: cached status 2, rating 3 plus server status 1, rating 5 gives
     * status 3, unread. An equal rating keeps the record unread if the cached status is above 0,
     * otherwise sets status 0 and read. Any other rating change marks it read, and a record not in
     * the cache is unread. Cache-only records are appended after the server records.
     */
    public int refreshFeedbacks(String sessionKey, FeedbackInfo beforeReply) {
        // Snapshot taken before the list is cleared, so new records can be detected afterwards.
        List<FeedbackInfo> oldList = new Vector<FeedbackInfo>(feedbacks);
        serverList = new ArrayList<FeedbackInfo>();
        MessageListProtocol protocol = new MessageListProtocol(context);
        protocol.setKey(sessionKey);
        // The protocol fills serverList in place; the merge below runs on whatever it holds when
        // sync returns.
        protocol.request().setResult(serverList).sync();
        feedbacks.clear();
        int totalStatus = 0;
        //如果有更新  则为true
        boolean updated = false;

        List<FeedbackInfo> cacheList = loadCachedList();
        if (cacheList == null || cacheList.size() == 0) {
            // Sorting happens only when there is no usable cache; the merged branches keep server
            // order followed by cache order.
            Collections.sort(serverList, comparator);
            feedbacks.addAll(serverList);
        } else {
            if (serverList == null || serverList.size() == 0) {
                feedbacks.addAll(cacheList);
            } else {
                FeedbackInfo serverInfo;
                FeedbackInfo cacheInfo;
                for (int j = 0; j < serverList.size(); j++) {
                    serverInfo = serverList.get(j);
                    if (cacheList.contains(serverInfo)) {
                        cacheInfo = cacheList.get(cacheList.indexOf(serverInfo));
                        if (cacheInfo.getStatus() >= 0 && cacheInfo.getRating() < serverInfo.getRating()) {
                            //有新回复，但用户未查看
                            serverInfo.setStatus(cacheInfo.getStatus() + serverInfo.getStatus());
                            serverInfo.setRead(false);
                        } else if (cacheInfo.getRating() == serverInfo.getRating()) {
                            //没有更新，且用户已查看或已清除
                            if (cacheInfo.getStatus() > 0) {
                                serverInfo.setRead(false);
                            } else {
                                serverInfo.setStatus(0);
                                serverInfo.setRead(true);
                            }
                        } else {
                            //有新回复，且已被用户查看
                            serverInfo.setRead(true);
                        }
                    } else {
                        serverInfo.setRead(false);
                    }
                    // Ids are compared by the email field; a match with the record just replied to
                    // counts as an update.
                    if (beforeReply != null && beforeReply.getEmail().equals(serverInfo.getEmail())) {
                        updated = true;
                    }
                    // Removing each matched record leaves only cache-only records, which are
                    // appended afterwards.
                    cacheList.remove(serverInfo);
                    feedbacks.add(serverInfo);
                }
                if (cacheList != null && cacheList.size() > 0) {
                    feedbacks.addAll(cacheList);
                }
            }
        }
        // Saved before the totals are computed; a failed write is not reported to the caller.
        writeCacheFile(feedbacks);
        for (FeedbackInfo feed : feedbacks) {
            if (!feed.isRead()) {
                totalStatus += feed.getStatus();
            }
            if (!updated && !oldList.contains(feed)) {
                updated = true;
            }
        }
        // Listeners hear onUpdated only when something is unread with a positive status and the
        // list gained a record or the replied record came back.
        if (totalStatus > 0) {
            if (updated) {
                notifyListenersUpdated();
            }
        }
        return totalStatus;
    }

    /**
     * Orders by nickname in descending order (o2 compared with o1), so "b" sorts before "a"; a
     * null nickname on either side, or any exception, makes the pair compare as equal.
     */
    Comparator<FeedbackInfo> comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNicknames((FeedbackInfo) o1, (FeedbackInfo) o2);
        }

        public int compareNicknames(FeedbackInfo o1, FeedbackInfo o2) {
            try {
                if (o1.getNickname() != null && o2.getNickname() != null) {
                    return o2.getNickname().compareTo(o1.getNickname());
                }
                return 0;
            } catch (Exception e) {
                return 0;
            }
        }
    };

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Looks the record up by equals; when it is not found nothing changes and no listener is
     * called. Otherwise it zeroes the status, marks the record read, saves the list and fires
     * onChanged.
     */
    public void markAsRead(FeedbackInfo feed) {
        int index = feedbacks.indexOf(feed);
        if (index < 0 || index >= feedbacks.size()) {
            return;
        }
        FeedbackInfo info = feedbacks.get(index);
        if (info != null) {
            info.setRead(true);
            info.setStatus(0);
        }
        writeCacheFile(feedbacks);
        notifyListenersChanged();
    }

    /**
     * Uses the first record whose email equals the id; an unknown id returns false.
     */
    public boolean isRead(String feedbackId) {
        for (FeedbackInfo feedbackInfo : feedbacks) {
            if (feedbackInfo.getEmail().equals(feedbackId)) {
                return feedbackInfo.isRead();
            }
        }
        return false;
    }

    /**
     * Counts unread records, unlike refreshFeedbacks, which sums their status values.
     */
    public int countUnread() {
        int count = 0;
        for (FeedbackInfo feed : feedbacks) {
            if (!feed.isRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first record whose email equals the id, or null.
     */
    public FeedbackInfo findById(String feedbackId) {
        for (FeedbackInfo feedbackInfo : feedbacks) {
            if (feedbackInfo.getEmail().equals(feedbackId)) {
                return feedbackInfo;
            }
        }
        return null;
    }

    /**
     * Changes memory only: nothing is written to the file and no listener is called, so a
     * following refresh that reads the cache file can bring the record back.
     */
    public void removeFeedback(FeedbackInfo feedback) {
        if (feedbacks != null) {
            feedbacks.remove(feedback);
        }
    }

    /**
     * Copies reply time and nickname onto the matching entry, re-sorts the list by nickname, saves
     * it and fires onUpdated; a record that is not found leaves everything as it was.
     */
    public void updateFeedback(FeedbackInfo feedback) {
        int index = feedbacks.indexOf(feedback);
        if (index < 0 || index >= feedbacks.size()) {
            return;
        }
        FeedbackInfo info = feedbacks.get(index);
        if (info != null) {
            info.setReplyTime(feedback.getReplyTime());
            info.setNickname(feedback.getNickname());
        }
        Collections.sort(feedbacks, comparator);
        writeCacheFile(feedbacks);
        notifyListenersUpdated();
    }

    /**
     * Returns the live Vector, not a copy.
     */
    public List<FeedbackInfo> getFeedbacks() {
        return feedbacks;
    }

}
