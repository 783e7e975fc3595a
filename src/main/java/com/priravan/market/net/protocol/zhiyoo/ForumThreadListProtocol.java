/*
 * Requests one page of a forum's thread list and fills a caller-supplied ForumNewListInfo from the
 * reply. The input array is positional: index 0 is the page index, and 2 to 5 are the forum id,
 * category id, order and market flag placed in the request. Index 6 is a Boolean that allows
 * reading the cache, and index 7 appears only in the cache file name. Cache reading and writing
 * are enabled only for page 0. The user name is part of the cache name, so each user gets a
 * separate first-page entry.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.zhiyoo.ForumNewListInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumThreadListProtocol extends ThreadListProtocol {

    private static final String KEY = "NEW_THEME_THREAD_LIST";
    
    private static final String FIELD_FORUM_ID = "ID";

    private static final String FIELD_CATEGORY_ID = "CATEGORY_ID";

    private static final String FIELD_ORDER = "ORDER";
    
    private static final String FIELD_PERMISSION = "PERMISSION";
    
    private static final String FIELD_MAX_COUNT = "MAXCOUNT";
    
    private static final String SHOWSTYLE= "SHOWSTYLE";
    
    private static final String IS_MARKET = "IS_MARKET";

    public ForumThreadListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] input) throws JSONException {
        req.put(FIELD_FORUM_ID, input[2]);
        req.put(FIELD_CATEGORY_ID, input[3]);
        req.put(FIELD_ORDER, input[4]);
        req.put(IS_MARKET, input[5]);
        // The rest of the request is left to the parent hook, which receives the same req and
        // input array.
        return super.onMakeRequest(req, input);
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp, Object[] outParams) throws JSONException {
        if(status != 200){
            return status;
        }
        // outParams[0] must hold a ForumNewListInfo. Its existing list is reused and cleared, so a
        // successful reply replaces the earlier rows rather than appending to them.
        ForumNewListInfo listInfo = (ForumNewListInfo) outParams[0];
        List<NewStyleTopicInfo> list = listInfo.getForumList();
        if (list == null) {
            list = new ArrayList<>();
            listInfo.setForumList(list);
        }else {
            list.clear();
        }
        
        if (resp == null) {
            return status;
        }
        JSONArray array = resp.optJSONArray("DATA");
        
        if (array == null) {
            return status;
        }
        // 遍历数据
        for (int i = 0; i < array.length(); i++) {
            // Each DATA row must itself be a JSON array. getJSONArray throws JSONException on any
            // other value, which ends parsing and keeps only the rows already added.
            list.add((NewStyleTopicInfo) AppListProtocol.parseForumScanInnerBannerInfo(array.getJSONArray(i), NewStyleTopicInfo.class));
        }
        
        if (status == 200) {
            // MAXCOUNT and SHOWSTYLE become 0 when the reply lacks them, because optInt is used.
            listInfo.setCount(resp.optInt(FIELD_MAX_COUNT));
            listInfo.setmIsStyle(resp.optInt(SHOWSTYLE));

            // The response may have no PERMISSION array; when present, index 0 is the
            // post flag and index 1 the attachment flag.
            JSONArray jsonArrays = resp.optJSONArray(FIELD_PERMISSION);
            if (jsonArrays != null) {
                listInfo.setAllowPost(jsonArrays.optInt(0));
                listInfo.setAllowAttachment(jsonArrays.optInt(1));
            }
        }else{
            listInfo.setErrorMessage(resp.optString("MSG"));
        }
        return  status;
    }

    @Override
    protected boolean isCacheEnabled() {
        int pageIndex = ((Integer) mInput[0]).intValue();
        // mInput[6] is unboxed directly, so the caller must supply a non-null Boolean there. Page
        // 0 with this flag true is the only case that reads the cache.
        boolean cache = (Boolean) mInput[6];
        return (pageIndex == 0) && cache;
    }

    @Override
    protected boolean isCacheWriteEnabled() {
        // Writing ignores the read flag in mInput[6], so a page-0 request that skipped the cache
        // still refreshes the stored copy.
        int pageIndex = ((Integer) mInput[0]).intValue();
        return pageIndex == 0;
    }

    @Override
    public String getCacheFileName(Object... objects) {
        // Example: forum 12, category 0, order 1, mInput[7] = 2 and user name u1 give
        // NEW_THEME_THREAD_LIST_v3_12_0_1_2_u1.
        return getKey() + "_v" + getVersion() + "_" + mInput[2] + "_" + mInput[3] + "_" + mInput[4] + "_" + mInput[7] + "_"
                + DataPref.getInstance(mContext).getUserName();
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
