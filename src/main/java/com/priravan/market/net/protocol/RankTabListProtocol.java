/*
 * Fetches the ranking tabs for one top type together with the first tab's app page, reusing the
 * parent's item parsing on the nested LIST object. Parsing fills obj[0] with apps through the
 * parent and obj[2] with TabInfo entries, and remembers the first tab id seen in mTabId. After
 * each request, a background task builds a 20-item RankItemProtocol request for that tab and sends
 * it through NotiUseCacheProtocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.TabInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankTabListProtocol extends RankItemProtocol {

    private static final String KEY = "RANK_TAB_LIST";

    private static final String FIELD_TYPE = "TYPE";

    private static final String FIELD_LIST = "LIST";

    private static final String FIELD_REQ_LIST = "REQ_LIST";

    public static final int TOP_TYPE_APP = 1;

    public static final int TOP_TYPE_GAME_ONLINE = 2;
    
    public static final int TOP_TYPE_GAME_SINGLE = 3;

    /**
     * One of the TOP_TYPE constants; sent as TYPE and used in the cache file name.
     */
    private int mType = TOP_TYPE_APP;
    
    /**
     * Zero means no tab has been seen; it is set from the first parsed tab and is not replaced by
     * later parses.
     */
    private int mTabId = 0;

    public RankTabListProtocol(Context context, int mType) {
        super(context);
        this.mType = mType;
    }
    

    @Override
    protected String getCacheFileName(Object... obj) {
        // Ignores obj, so there is one cache file per type and version; type 2 ends the name with
        // "_TYPE_2".
        return getKey() + "_v" + getVersion() + "_TYPE_" + mType;
    }

    @Override
    public int request() {
        // The parent request runs first, on the calling thread, and its code is returned whatever
        // the background task does.
        int ret = super.request();
        // report the first tab's item request through the cache notification in the background
        UnimportantTaskExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                NotiUseCacheProtocol p = new NotiUseCacheProtocol(mContext, getPushInfo());

                RankItemProtocol result = new RankItemProtocol(mContext);
                result.setPath(getPath());
                // Asks for items 0 to 19 of mTabId, which is still 0 if no tab list has been
                // parsed yet.
                result.setInput(0, 20,mTabId);
                p.setInput(result.makeRequest()).request();
            }
        });

        return ret;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj)
            throws JSONException {
        data.put(FIELD_TYPE, mType);
        // Only start and size are read from obj here; unlike the parent, no TAB_ID is sent and the
        // parent's tab field is never set.
        data.put(FIELD_REQ_LIST, 1);
        data.put("LIST_INDEX_START", obj[0]);
        data.put("LIST_INDEX_SIZE", obj[1]);
        return data;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj)
            throws JSONException {

        if (res == null || resultCode != 200) {
            return resultCode;
        }

        JSONObject listObj = res.optJSONObject(FIELD_LIST);

        // The outer cache-expired flag is copied into the nested object so the parent's
        // isCacheExpiredRes check on listObj gives the same answer.
        listObj.put("CACHE_EXPIRED_RES", isCacheExpiredRes(res));
        // The parent fills obj[0] and saves the style under LIST's TAB_ID, falling back to its own
        // tab field, which stays 0 here.
        super.onParseResponse(resultCode, listObj, obj);

        @SuppressWarnings("unchecked")
        List<TabInfo> list = (List<TabInfo>) obj[2];

        // Same rule as the parent: replace obj[2] with a new list on expiry, else clear and refill
        // it.
        if (isCacheExpiredRes(res)) {
            list = new ArrayList<TabInfo>();
            obj[2] = list;
        } else {
            list.clear();
        }

        JSONArray arr = res.optJSONArray("DATA");
        
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONArray dataItem = arr.optJSONArray(i);
                if (dataItem != null) {
                    TabInfo tInfo = new TabInfo();
                    // Each tab row is [id, name]; missing values become 0 and "".
                    tInfo.setTabId(dataItem.optInt(0));
                    tInfo.setTabName(dataItem.optString(1));
                    if(mTabId == 0){
                        mTabId = tInfo.getTabId();
                    }
                    list.add(tInfo);
                }
            }
        }

        return resultCode;
    }

    @Override
    protected AppInfo parseOneAppInfo(JSONArray dataArr) throws JSONException {
        AppInfo info = parseOneAppInfoCom(dataArr, AppInfo.class);
        info.setAppFlg(dataArr.optInt(dataArr.length() - 1));
        info.setGroupName(dataArr.optString(dataArr.length() - 2));
        return info;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Caching is on here, and the cache file is keyed only by type and version.
        return true;
    }

}
