/*
 * Pages through the user's message list. The start index and page size, taken from params[0] and
 * params[1], go into the request. Each row of the response's DATA array becomes a
 * MyMessagePushInfo that is appended to the list passed as params[0] of the parse call.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.MyMessagePushInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录用户 或是 官方通知的消息列表信息.
 */
public class UserMessageListProtocol extends JSONProtocol {

    private static final String KEY = "USER_MESSAGE";
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    public UserMessageListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params)
            throws JSONException {
        // params[0] and params[1] are put as given, so they must be the numeric start and size.
        jsonObject.put(FIELD_LIST_INDEX_START, params[0]);
        jsonObject.put(FIELD_LIST_INDEX_SIZE, params[1]);
        return jsonObject;
    }

    @Override
    protected int onParseResponse(
            int transactId, JSONObject jsonObject, Object[] params)
            throws JSONException {
        // A null response or a missing DATA array adds nothing. The output list is not cleared
        // here, so successive pages accumulate in it.
        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray("DATA");
            if (array != null) {
                List<MyMessagePushInfo> outputList = (List<MyMessagePushInfo>) params[0];
                for (int i = 0; i < array.length(); i++) {
                    // Each row is a positional array: id, package, icon, name, reply count and
                    // comment id, then the newest reply's name, official flag, content and date,
                    // and the source at index 10.
                    JSONArray jsonArray = array.optJSONArray(i);
                    MyMessagePushInfo info = new MyMessagePushInfo();
                    info.setAppId(jsonArray.optLong(0));
                    info.setAppPkg(jsonArray.optString(1));
                    info.setAppIconUrl(jsonArray.optString(2));
                    info.setAppName(jsonArray.optString(3));
                    info.setReplyNum(jsonArray.optInt(4));
                    info.setCommentId(jsonArray.optLong(5));
                    info.setReplyNewName(jsonArray.optString(6));
                    // Any nonzero value at index 7 counts as official. A missing value reads as 0,
                    // which gives false.
                    info.setReplyNewIsOffical(jsonArray.optInt(7) != 0);
                    info.setReplyNewContent(jsonArray.optString(8));
                    info.setReplyNewDate(jsonArray.optString(9));
                    info.setFrom(jsonArray.optInt(10));
                    outputList.add(info);
                }
            }
        }
        return transactId;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 3;
    }

}
