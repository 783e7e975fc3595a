/*
 * Fetches a page of subscribable activities, identifying the device by IMEI and MAC. Each DATA
 * entry becomes a SubscribeActionAppInfo with an attached AppInfo and an optional news item, each
 * bound back to its JSON path through bindDataByPath. When the response sets CACHE_EXPIRED_RES,
 * the output list is cleared first and locally recorded subscriptions override the server state.
 * Otherwise new entries are appended to the existing list.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActionAppListProtocol extends JSONProtocol {

    private static final String IMEI = "IMEI";
    private static final String MAC = "MAC";

    private static final String INFO = "INFO";
    private static final String KEY = "SUBSCRIBE_ACTION_APP_LIST";
    private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    private static final String LIST_INDEX_START = "LIST_INDEX_START";
    private static final String NEWS_CONTENT = "NEWS_CONTENT";
    private static final String APP_INFO = "APP_INFO";


    public SubscribeActionAppListProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Caching is forced on whenever more than one output parameter was set. With one or none,
        // the base class decides.
        if (getOutputParams().length > 1) {
            return true;
        }

        return super.isCacheEnabled();
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsObjRequest, Object[] params)
            throws JSONException {
        // IMEI and MAC come from DataPref. params[0] and params[1] are the start index and page
        // size, and both must exist.
        jsObjRequest.put(IMEI, DataPref.getInstance(mContext).getIMEI());
        jsObjRequest.put(MAC, DataPref.getInstance(mContext).getMacAddress());
        jsObjRequest.put(LIST_INDEX_START, params[0]);
        jsObjRequest.put(LIST_INDEX_SIZE, params[1]);

        return jsObjRequest;
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsObjResponse, Object[] params)
            throws JSONException {
        if (jsObjResponse != null && params != null) {
            JSONArray array = jsObjResponse.optJSONArray("DATA");
            if (array != null) {
                List<SubscribeActionAppInfo> infos = (List<SubscribeActionAppInfo>) params[0];
                // isOk is false only when the response sets CACHE_EXPIRED_RES. In that case the
                // list is cleared and rebuilt from this response. Otherwise entries are appended
                // after the existing ones.
                boolean isOk = !jsObjResponse.optBoolean("CACHE_EXPIRED_RES");
                if (!isOk) {
                    infos.clear();
                }
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Entries that are not objects or lack an INFO array are skipped. The position
                    // passed on is therefore the index in DATA, not in the result list.
                    if (object != null && object.optJSONArray("INFO") != null) {
                        SubscribeActionAppInfo appInfo = parseOnSubscribeActionAppInfo(object, i, this);

                        // Applies only when the list was cleared. A state-1 entry with a stored
                        // update record for its id becomes state 2, takes the stored count as its
                        // number and gets the subscribe_done text. isCacheEnabled must also be
                        // true, which requires more than one output parameter unless the base
                        // class enables it.
                        if (!isOk && appInfo.getSsbState() == 1) {//未预约
                            SubscribeActionAppHolder.SubscribeUpdateInfo info =
                                    DataPrefBranch.getInstance(MarketApplication.getApplication()).getSubscribeActionAppBannerInfo(appInfo.getSsbId());
                            if (info != null && isCacheEnabled()) {
                                appInfo.setSsbState(2);
                                appInfo.setNum(info.getNumerbers());
                                appInfo.setSsbStateTxt(MarketApplication.getApplication().getString(R.string.subscribe_done));
                            }
                        }

                        if (appInfo != null) {
                            infos.add(appInfo);
                        }
                    }
                }

            }
        }
        return status;
    }

    /**
     * Builds one item from the INFO array by position, where index 13 equal to 1 marks it as over.
     * It also parses APP_INFO through AppListProtocol.parseOneAppInfoCom and an optional
     * NEWS_CONTENT array. Returns null for a null object or a missing INFO array. With a non-null
     * protocol, each part is bound under DATA, the position and its key, e.g. DATA, "3", INFO for
     * position 3.
     */
    public static SubscribeActionAppInfo parseOnSubscribeActionAppInfo(JSONObject object, int position, JSONProtocol protocol) {

        if (object == null) {
            return null;
        }
        JSONArray array = object.optJSONArray(INFO);
        if (array == null) {
            return null;
        }

        SubscribeActionAppInfo viewHolder = new SubscribeActionAppInfo();
        viewHolder.setActId(array.optLong(0));
        viewHolder.setSsbId(array.optInt(1));
        viewHolder.setName(array.optString(2));
        viewHolder.setOnlineTime(array.optString(3));
        viewHolder.setNum(array.optString(4));
        viewHolder.setDesc(array.optString(5));
        viewHolder.setPicUrl(array.optString(6));
        int state = array.optInt(7);
        viewHolder.setSsbState(state);
        viewHolder.setSsbStateTxt(array.optString(8));
        viewHolder.setHeaderPicUrl(array.optString(9));
        viewHolder.setWapDetailUrl(array.optString(10));
        viewHolder.setWapTitle(array.optString(11));
        viewHolder.setCalDes(array.optString(12));
        boolean isOver = array.optInt(13, 0) == 1;
        viewHolder.setOver(isOver);
        if (protocol != null) {
            protocol.bindDataByPath(viewHolder, "DATA", String.valueOf(position), INFO);
        }

        //生成APPInfo
        JSONArray appJson = object.optJSONArray(APP_INFO);
        // appJson is null here when APP_INFO is absent, and it is passed on as is.
        AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(appJson);
        viewHolder.setAppInfo(appInfo);
        if (protocol != null) {
            protocol.bindDataByPath(viewHolder.getAppInfo(), "DATA",
                    String.valueOf(position), APP_INFO);
        }
        //生成News info
        JSONArray aa = object.optJSONArray(NEWS_CONTENT);
        // A news item is built only from a non-empty array.
        if (aa != null && aa.length() > 0) {
            AreaItemInfo itemInfo = new AreaItemInfo();
            itemInfo.setAid(aa.optInt(0));
            itemInfo.setAName(aa.optString(1));
            itemInfo.setUrl(aa.optString(2));
            itemInfo.setProfile(aa.optString(3));
            itemInfo.setBrowseCount(aa.optString(4));
            itemInfo.setATime(aa.optString(5));
            itemInfo.setDataType(aa.optInt(6));
            viewHolder.setAreaItemInfo(itemInfo);
            if (protocol != null) {
                protocol.bindDataByPath(itemInfo, "DATA",
                        String.valueOf(position), NEWS_CONTENT);
            }
        }

        return viewHolder;
    }

}
