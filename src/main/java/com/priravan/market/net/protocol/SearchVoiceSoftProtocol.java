/*
 * Fetches download details for one app chosen by a type value and fills a caller-supplied AppInfo
 * from the reply. onMakeRequest sends params[0] as TYPE, while onParseResponse casts params[0] to
 * AppInfo, so each hook expects its own shape of params. The reply is read only when the status is
 * 200.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过语音,根据TYPE查找一个App
 * 
 */
public class SearchVoiceSoftProtocol extends JSONProtocol {

    private final static String KEY = "GET_DOWNLOAD_INFO";
    
//  所要搜索的软件Type.
    private final static String TYPE = "TYPE";
    
//  完整包下载地址
    private final static String INTEGRATE_URL = "INTEGRATE_URL";

    public SearchVoiceSoftProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {

        jo.put(TYPE, params[0]);
        
        return jo;
    }

    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {

        // The cast runs before the status check, so params[0] must be an AppInfo or null even for
        // non-200 replies.
        AppInfo temp = (AppInfo) params[0];
        if (200 == errCode) {
	        String tempData = jo.optString("DATA");
	        if (!StringUtils.isEmpty(tempData)) {
	            // DATA holds a JSON array as a string, read by position: 0 id, 1 icon URL, 2 name,
	            // 3 package, 4 size, 5 author, 6 version code, 7 version name, 8 release time.
	            // Only slot 0 uses getLong, so a missing or non-numeric id throws JSONException,
	            // while the other slots fall back to 0 or an empty string.
	            JSONArray infoJA = new JSONArray(tempData);
	            temp.setAid(infoJA.getLong(0));
	            temp.setIconUrl(infoJA.optString(1));
	            temp.setAppName(infoJA.optString(2));
	            temp.setPackageName(infoJA.optString(3));
	            temp.setAppSize(infoJA.optLong(4));
	            temp.setAuthor(infoJA.optString(5));
	            temp.setAppVersionCode(infoJA.optInt(6));
	            temp.setAppVersionName(infoJA.optString(7, ""));
	            temp.setAppPromulgateTime(infoJA.optString(8));
	        }
	        // Runs on every 200 reply, even when DATA is empty; optString gives an empty string
	        // when INTEGRATE_URL is absent.
	        temp.setIntegrateUrl(jo.optString(INTEGRATE_URL));
        }

        return errCode;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

}
