package com.priravan.market.control;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.net.protocol.FeedbackListProtocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {
    /**
     * 自己回复
     */
    public static final int SELF_REPLY_TYPE = 0;

    /**
     * 系统回复
     */
    public static final int SYSTEM_REPLY_TYPE = 1;

    /**
     * 数据锁
     */
    public static Object dataLock = new Object();
    public static final String MSG_ITEM = "MSG_ITEM";
    //反馈本地缓存文件名
    private final String FILE_NAME = "MESSAGE_LIST_INFO_V3";
    //记录在反馈页面的阅读标志
    public static final int READ_FLAG_INDEX = 6;
    private boolean initState = true;//第一次执行
    private boolean dialogSwitch = false;
    private static FeedbackManager sInstance;
    private String dirPath;
    private File mFile;
    private Context mActivity;
    private List<FeedbackInfo> allList;
    private List<FeedbackInfo> serviceData;

    //反馈阅读监听回调
    private List<OnFeedbackReadObserver> mFeedbackReadObs = new LinkedList<OnFeedbackReadObserver>();

    //反馈是否有新通知监听回调
    public interface OnFeedbackReadObserver {
        public void onReaded();

        public void onNewReply();
    }

    private FeedbackManager(Context context) {
        this.mActivity = context;
        allList = new Vector<FeedbackInfo>();
        try {
            dirPath = this.mActivity.getFilesDir().getAbsolutePath() + File.separator;
            File file = new File(dirPath);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            mFile = new File(dirPath + FILE_NAME);
        } catch (Exception e) {
            LogUtils.e(e);
            mFile = null;
        }
    }

    public static synchronized FeedbackManager getInstance(final Context activity) {
        if (sInstance == null) {
            sInstance = new FeedbackManager(activity);
        }
        return sInstance;
    }

    /**
     * 注册反馈阅读监听
     */
    public void registerFeedbackReadObs(OnFeedbackReadObserver contro) {
        synchronized (mFeedbackReadObs) {
            if (contro != null && !mFeedbackReadObs.contains(contro)) {
                mFeedbackReadObs.add(contro);
            }
        }
    }

    /**
     * 取消注册反馈阅读监听
     */
    public void unregisterFeedbackReadObs(OnFeedbackReadObserver contro) {
        synchronized (mFeedbackReadObs) {
            mFeedbackReadObs.remove(contro);
        }
    }

    /**
     * 通知反馈阅读事件
     */
    private void notifyFeedbackRead() {
        synchronized (mFeedbackReadObs) {
            Iterator<OnFeedbackReadObserver> iter = mFeedbackReadObs.iterator();
            while (iter.hasNext()) {
                OnFeedbackReadObserver obs = iter.next();
                if (obs != null) {
                    obs.onReaded();
                }
            }
        }
    }

    /**
     * 通知反馈新回复事件
     */
    private void notifyFeedbackNewReply() {
        synchronized (mFeedbackReadObs) {
            Iterator<OnFeedbackReadObserver> iter = mFeedbackReadObs.iterator();
            while (iter.hasNext()) {
                OnFeedbackReadObserver obs = iter.next();
                if (obs != null) {
                    obs.onNewReply();
                }
            }
        }
    }

    /**
     * Parses the cached or served "DATA" field into list and returns the same list. Each entry is
     * a positional array: 0 id, 1 title, 2 message count, 3 new reply count, 4 last date, 5 type,
     * 6 read flag, 8 my reply. Slots 0 to 5 are required and throw JSONException if missing; 6 and
     * 8 fall back to false and empty.
     */
    public List<FeedbackInfo> contentToData(List<FeedbackInfo> list, JSONObject jsonObj) throws JSONException {
        String content = jsonObj.optString("DATA");
        if (!StringUtils.isEmpty(content) && !"null".equals(content) && !StringUtils.isEmpty(jsonObj.toString())) {
            JSONArray jsonArrr = new JSONArray(content);
            for (int index = 0; index < jsonArrr.length(); index++) {
                JSONArray jsonArr = jsonArrr.getJSONArray(index);
                FeedbackInfo info = new FeedbackInfo();
                // The raw array is kept so that dataToContent can write back any trailing slots
                // this class does not model.
                info.setPlainText(jsonArr.toString());
                info.setMessageID(jsonArr.getString(0));
                info.setMessageTitle(jsonArr.getString(1));
                info.setMessageCount(jsonArr.getInt(2));
                info.setNewReplyNum(jsonArr.getInt(3));
                info.setLastDate(jsonArr.getString(4));
                info.setMessageType(jsonArr.getInt(5));
                info.setRead(jsonArr.optBoolean(6));
                info.setMyReply(jsonArr.optString(8));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Writes entries in the same positional layout that contentToData reads. Slots 0 to 6 always
     * come from the fields; slot 7 and beyond are copied from the stored raw array, except slot 8,
     * which always takes the current my-reply value.
     */
    public JSONObject dataToContent(List<FeedbackInfo> list) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        JSONArray array = new JSONArray();
        int len = list.size();
        for (int index = 0; index < len; index++) {
            FeedbackInfo info = list.get(index);

            JSONArray jsonArr = new JSONArray();
            jsonArr.put(info.getMessageID());
            jsonArr.put(info.getMessageTitle());
            jsonArr.put(info.getMessageCount());
            jsonArr.put(info.getNewReplyNum());
            jsonArr.put(info.getLastDate());
            jsonArr.put(info.getMessageType());
            jsonArr.put(info.isRead());

            if (!StringUtils.isEmpty(info.getPlainText())) {
                JSONArray rawArray = new JSONArray(info.getPlainText());
                // Pads the new array up to the raw array's length. For example, a raw array of 10
                // slots gets 7 copied, 8 from getMyReply and 9 copied; a raw array of 7 slots adds
                // nothing, so my reply is not written.
                while (rawArray.length() > jsonArr.length()) {
                    if (jsonArr.length() == 8) {
                        //记忆最后一次的回复
                        jsonArr.put(info.getMyReply());
                    } else {
                        jsonArr.put(rawArray.opt(jsonArr.length()));
                    }
                }
            }
            array.put(jsonArr);
        }
        jsonObj.put("DATA", array);
        LogUtils.i("feedback cache :" + jsonObj.toString());
        return jsonObj;
    }

    /**
     * Returns null when the cache file is absent or unparseable, and an empty list when the file
     * is empty. Callers treat null and empty alike.
     */
    public List<FeedbackInfo> load() {
        if (!exists()) {
            return null;
        }

        List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
        String content = loadAllMessage();
        if (!StringUtils.isEmpty(content)) {
            try {
                list = contentToData(list, new JSONObject(content));
            } catch (JSONException e) {
                LogUtils.e(e);
                // A cache that fails to parse is deleted so the next refresh rebuilds it from
                // server data.
                mFile.delete();
                return null;
            }
        }
        return list;
    }

    /**
     * 加载所有本地通知
     */
    public String loadAllMessage() {
        if (!exists()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(mFile);
            char[] buf = new char[1024];
            int len = 0;

            while (-1 != (len = fileReader.read(buf))) {
                builder.append(buf, 0, len);
            }

            return builder.toString();
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
        } catch (IOException e) {
            LogUtils.e(e);
            // A read error also drops the cache file; a missing file only logs.
            mFile.delete();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        return null;
    }

    /**
     * Creates the file on first save. Returns false on any write or serialization failure, leaving
     * whatever was on disk before.
     */
    public boolean save(List<FeedbackInfo> list) {
        if (!exists()) {
            if (!createNewFile()) {
                return false;
            }
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(mFile);
            writer.write(dataToContent(list).toString());
            return true;
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
        } catch (IOException e) {
            LogUtils.e(e);
        } catch (NullPointerException e) {
            LogUtils.e(e);
        } catch (JSONException e) {
            LogUtils.e(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        return false;
    }

    /**
     * Rebuilds the file handle if the constructor failed to set it, otherwise just recreates the
     * directory. File.createNewFile returns false when the file already exists.
     */
    public boolean createNewFile() {
        if (mFile == null) {
            try {
                dirPath = this.mActivity.getFilesDir().getAbsolutePath() + File.separator;
                File file = new File(dirPath);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
                mFile = new File(dirPath + FILE_NAME);
            } catch (Exception e) {
                LogUtils.e(e);
                mFile = null;
                return false;
            }
        } else {
            File file = new File(dirPath);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
        }
        boolean result = false;
        try {
            result = mFile.createNewFile();
        } catch (IOException e) {
            LogUtils.e(e);
        }

        return result;
    }

    public boolean exists() {
        if (mFile == null) {
            return false;
        }
        return mFile.exists() && mFile.isFile() ? true : false;
    }

    public int computeMessageData(String url) {
        return computeMessageData(url, null);

    }

    /**
     * Sorts newest first by comparing last date strings, so the order is only chronological if the
     * date text sorts that way. Entries with a null date compare equal to everything.
     */
    Comparator<FeedbackInfo> comparator = new Comparator<FeedbackInfo>() {

        @Override
        public int compare(FeedbackInfo lhs, FeedbackInfo rhs) {
            try {
                if (lhs.getLastDate() != null && rhs.getLastDate() != null) {
                    return rhs.getLastDate().compareTo(lhs.getLastDate());
                }
            } catch (Exception e) {
            }
            return 0;
        }
    };

    /**
     * 获取所有消息，并计算新消息个数
     */
    public int computeMessageData(String url, FeedbackInfo currentInfo) {
        // Snapshot taken before clearing, so entries that were not in the previous list can be
        // detected afterwards.
        List<FeedbackInfo> oldAllList = new Vector<FeedbackInfo>(allList);

        serviceData = new ArrayList<FeedbackInfo>();

        FeedbackListProtocol protocol = new FeedbackListProtocol(mActivity);
        protocol.setPath(url);
        // The request fills serviceData synchronously, so this method must not run on the main
        // thread.
        protocol.setInput().setOutput(serviceData).request();
        allList.clear();
        boolean hasNewMessage = false;
        List<FeedbackInfo> localMessages = load();
        // With no usable cache, server data becomes the baseline; its read flags are as parsed
        // from the server.
        if (localMessages == null || localMessages.size() == 0) {
            //先获取服务器数据做为本地初始数据
            Collections.sort(serviceData, comparator);
            allList.addAll(serviceData);
        } else if (serviceData == null || serviceData.size() == 0) {
            allList.addAll(localMessages);
        } else {
            FeedbackInfo msgInfo;
            for (int j = 0; j < serviceData.size(); j++) {
                msgInfo = serviceData.get(j);
                if (localMessages.contains(msgInfo)) {
                    FeedbackInfo localInfo = localMessages.get(localMessages.indexOf(msgInfo));
                    // A higher server count means new replies arrived. Unread counts accumulate:
                    // for example, 2 local unread plus 3 new gives 5, and the entry becomes
                    // unread.
                    if (localInfo.getNewReplyNum() >= 0
                            && localInfo.getMessageCount() < msgInfo.getMessageCount()) {
                        msgInfo.setNewReplyNum(localInfo.getNewReplyNum() + msgInfo.getNewReplyNum());
                        msgInfo.setRead(false);
                    } else {
                        if (localInfo.getMessageCount() == msgInfo.getMessageCount()) {//不存在新回复
                            if (localInfo.getNewReplyNum() > 0) {
                                //本地有未读回复
                                msgInfo.setRead(false);
                            } else {
                                //没有未读回复，全部已读
                                msgInfo.setNewReplyNum(0);
                                msgInfo.setRead(true);
                            }
                        } else {
                            msgInfo.setRead(true);
                        }
                    }
                } else {
                    msgInfo.setRead(false);
                }

                if (currentInfo != null && currentInfo.getMessageID().equals(msgInfo.getMessageID())) {
                    hasNewMessage = true;
                }
                // Drops matched entries so that only cache-only entries remain for the append
                // below.
                localMessages.remove(msgInfo);
                allList.add(msgInfo);
            }

            //本地列表中存在服务器删除的
            if (localMessages != null && localMessages.size() > 0) {
                allList.addAll(localMessages);
            }
        }

        save(allList);

        int newNum = 0;

        for (FeedbackInfo info : allList) {
            if (!info.isRead()) {
                newNum += info.getNewReplyNum();
            }
            // A new reply is also signalled when any entry was not in the previous list, but only
            // if some unread count is positive.
            if (!hasNewMessage) {
                if (!oldAllList.contains(info)) {
                    hasNewMessage = true;
                }
            }
        }

        if (newNum > 0 && hasNewMessage) {
            notifyFeedbackNewReply();
        }

        return newNum;
    }

    public void setInitState(boolean state) {
        initState = state;
    }

    public boolean isInitState() {
        return initState;
    }

    public void setDialogSwitch(boolean state) {
        dialogSwitch = state;
    }

    public boolean isDialogSwitch() {
        return dialogSwitch;
    }

    /**
     * Marks the matching entry read, clears its count, persists it and notifies observers. Does
     * nothing for an unknown item.
     */
    public void setItemRead(FeedbackInfo item) {
        int index = allList.indexOf(item);

        if (index < 0 || index >= allList.size()) {
            return;
        }
        FeedbackInfo listItem = allList.get(index);

        if (listItem != null) {
            listItem.setRead(true);
            listItem.setNewReplyNum(0);
        }

        save(allList);

        notifyFeedbackRead();
    }

    public boolean isMessageReaded(String messageId) {
        for (FeedbackInfo info : allList) {
            if (info.getMessageID().equals(messageId)) {
                return info.isRead();
            }
        }
        return false;
    }

    /**
     * Counts unread entries, not unread replies.
     */
    public int getUnReadCount() {
        int i = 0;
        for (FeedbackInfo item : allList) {
            if (!item.isRead()) {
                i++;
            }
        }
        return i;
    }

    /**
     * 根据信息ID获取消息
     */
    public FeedbackInfo getMessage(String messageId) {
        for (FeedbackInfo info : allList) {
            if (info.getMessageID().equals(messageId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 移除一条FeedbackInfo
     */
    public void removeFeedbackInfo(FeedbackInfo info) {
        // These two methods change memory only; nothing is saved until the next save call.
        if (allList != null) {
            allList.remove(info);
        }
    }

    public void addNewFeedbackInfo(FeedbackInfo info) {
        if (allList != null && !allList.contains(info)) {
            allList.add(info);
        }
    }

    /**
     * Copies reply text and date onto the stored entry, re-sorts newest first, saves and fires
     * onNewReply.
     */
    public void updateFeedbackInfo(FeedbackInfo info) {
        int index = allList.indexOf(info);

        if (index < 0 || index >= allList.size()) {
            return;
        }
        FeedbackInfo listItem = allList.get(index);

        if (listItem != null) {
            listItem.setMyReply(info.getMyReply());
            listItem.setLastDate(info.getLastDate());
        }
        //根据LastDate进行排序
        Collections.sort(allList, comparator);
        save(allList);

        notifyFeedbackNewReply();
    }

    /**
     * Returns the live list; callers' changes affect this manager's state.
     */
    public List<FeedbackInfo> getAllList() {
        return allList;
    }
}
