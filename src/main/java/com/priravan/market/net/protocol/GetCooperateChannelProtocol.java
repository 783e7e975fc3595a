/*
 * Base protocol for cooperation-channel requests, shared by the news and video feeds.
 * onMakeRequest writes six positional parameters and remembers the page size in mIndexSize for
 * subclasses. onParseResponse, which the subclasses call after parsing their own DATA, fills
 * optional result slots with the tab list, the new-data count and the server timestamp. The
 * subclasses copy the channel name and id passed to the constructor into each item they parse.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.TabInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: GetCooperateChannelProtocol
 * Function: 获取合作频道的数据
 */
public class GetCooperateChannelProtocol extends JSONProtocol {

    protected static final String FIELD_APP_INFO = "APP_INFO";
    protected static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    protected static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    private static final String FIELD_ID = "ID";
    private static final String FIELD_COOID = "COOID";
    private static final String FIELD_REQ_TAB = "REQ_TAB";
    protected static final String FIELD_TAG_INFO = "TAG_INFO";
    protected static final String FIELD_DATA = "DATA";
    private static final String LAST_REQ_TIME = "LAST_REQ_TIME";
    private static final String NEW_DATA = "NEW_DATA";
    private static final String TIMESTAMP = "TIMESTAMP";
    /**
     * Page size from the latest request; the video subclass compares a page's length with it to
     * detect the last page.
     */
    protected int mIndexSize;
    protected String mRelativeWapName;
    protected int mRelativeWapId;

    public GetCooperateChannelProtocol(Context context, String relativeName, int relativeId) {
        super(context);
        this.mRelativeWapName = relativeName;
        this.mRelativeWapId = relativeId;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject requestInfo, Object[] params) throws JSONException {
        // params must hold at least six values in this order: cooperation code, channel id, tab
        // id, start index, page size, and the time of the newest data.
        requestInfo.put(FIELD_COOID, params[0]); // 合作码
        requestInfo.put(FIELD_ID, params[1]); // wap页对应的频道
        requestInfo.put(FIELD_REQ_TAB, params[2]); // 当前所选orderTabItem的tabId
        requestInfo.put(FIELD_LIST_INDEX_START, params[3]); // 索引的开始
        // The page size is stored as it is written. The cast needs an Integer, and a null throws
        // when unboxed.
        requestInfo.put(FIELD_LIST_INDEX_SIZE, mIndexSize = (int) params[4]); // 索引的长度
        requestInfo.put(LAST_REQ_TIME, params[5]); // 最新数据的时间点

        return requestInfo;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject body, Object[] results) throws JSONException {
        if (body != null && statusCode == 200) {
            // TAG_INFO
            if (results.length >= 2 && (results[1] instanceof List<?>) && body.has(FIELD_TAG_INFO)) {
                @SuppressWarnings("unchecked")
                List<TabInfo> tabInfos = (List<TabInfo>) results[1];
                tabInfos.clear();
                tabInfos.addAll(parseTagInfos(body));
            }

            // NEW_DATA
            if (results.length >= 3 && body.has(NEW_DATA)) {
                ((AtomicInteger) results[2]).set(body.optInt(NEW_DATA));
            }

            // TIMESTAMP
            if (results.length >= 4 && body.has(TIMESTAMP)) {
                ((AtomicLong) results[3]).set(body.optLong(TIMESTAMP));
            }

        }

        // The status code passes through unchanged, and non-200 answers leave every slot
        // untouched.
        return statusCode;
    }

    /**
     * Each TAG_INFO entry is an array of tab id, tab name and type. Non-array entries are skipped,
     * and a missing key gives an empty list.
     */
    public static List<TabInfo> parseTagInfos(JSONObject body) {
        List<TabInfo> tabInfos = new ArrayList<TabInfo>();
        JSONArray tagInfos = body.optJSONArray(GetCooperateChannelProtocol.FIELD_TAG_INFO);

        if (tagInfos != null && tagInfos.length() > 0) {
            for (int i = 0; i < tagInfos.length(); i++) {
                JSONArray array = tagInfos.optJSONArray(i);

                if (array != null) {
                    TabInfo tabInfo = new TabInfo();
                    tabInfo.setTabId(array.optInt(0));
                    tabInfo.setTabName(array.optString(1));
                    tabInfo.setType(array.optInt(2));

                    tabInfos.add(tabInfo);
                }
            }
        }


        return tabInfos;
    }


    @Override
    protected int getVersion() {
        // Version used by this protocol and inherited by the news and video subclasses.
        return 31;
    }

    @Override
    public String getKey() {
        // No key of its own; the news and video subclasses each return their own.
        return null;
    }
}
