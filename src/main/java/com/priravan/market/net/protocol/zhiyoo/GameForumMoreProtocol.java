/*
 * Fetches a paged list of game forums for one category, selected by a FORUM_TYPE constant. It
 * refills a caller-supplied list with a ForumInfo built from each DATA row. Input is positional:
 * type, start index, page size, then a Boolean that allows reading the cache.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameForumMoreProtocol extends ZhiyooJSONProtocol {

    private static final String KEY = "GAME_FORUM_MORE";

    public static final int FORUM_TYPE_ONLINE = 1;

    public static final int FORUM_TYPE_SINGLE = 2;

    public static final int FORUM_TYPE_NEW = 3;

    public static final int FORUM_TYPE_HISTORY = 4;

    public static final int FORUM_TYPE_RECOMMEND = 5;

    private static final String FIELD_TYPE = "TYPE";

    public GameForumMoreProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] input) throws JSONException {
        req.put(FIELD_TYPE, input[0]);
        req.put("LIST_INDEX_START", input[1]);
        req.put("LIST_INDEX_SIZE", input[2]);
        return req;
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp, Object[] outParams) throws JSONException {
        if (status == 200) {
            // The list in outParams[0] is cleared only on status 200. On any other status the
            // caller's list keeps its previous contents.
            List<ForumInfo> list = (List<ForumInfo>) outParams[0];
            list.clear();
            // A success response without DATA leaves the list empty.
            JSONArray data = resp.optJSONArray("DATA");
            for (int i = 0; data != null && i < data.length(); i++) {
                ForumInfo forumInfo = new ForumInfo(data.optJSONArray(i));
                list.add(forumInfo);
            }
        }
        return status;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Only a request starting at index 0 may be answered from the cache, and only when
        // mInput[3] is true.
        int pageIndex = ((Integer)mInput[1]).intValue();
        boolean cache = (Boolean)mInput[3];
        return (pageIndex == 0) && cache;
    }

    @Override
    protected String getCacheFileName(Object... params) {
        // Appending the type gives each category its own cache entry; for FORUM_TYPE_NEW the base
        // name gets the suffix _3.
        return super.getCacheFileName(params) + "_" + params[0];
    }

}
