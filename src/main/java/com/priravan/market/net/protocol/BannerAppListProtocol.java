/*
 * Requests the app list behind a banner, with args holding start, size, banner id, source and
 * server id in that order. The response is first read for banner data and then parsed as a normal
 * app list by AppListProtocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAppListProtocol extends AppListProtocol {

    public static final String KEY = "BANNER_APP_LIST";
    
    public static final String FILED_BANNER_ID = "BANNER_ID";
    
    public static final String FILED_SRC = "SRC";
    
    public static final String KEY_SERVER_ID = "SERVER_ID";
    
    @Override
    public String getKey() {
        return KEY;
    }
    
    public BannerAppListProtocol(Context context) {
        super(context);
    }
    
    public BannerAppListProtocol(Context context, String timeStamp) {
        super(context, timeStamp);
    }
    
    @Override
    protected String getCacheFileName(Object... args) {
        // The name uses banner id, source and, when present, args[4], e.g.
        // "BANNER_APP_LIST_12_home_3"; paging values are left out.
        StringBuffer fileName = new StringBuffer();
        fileName.append(getKey());
        fileName.append("_");
        fileName.append(args[2]);
        fileName.append("_");
        fileName.append(args[3]);
        if(args.length >= 5){
            fileName.append("_");
            fileName.append(args[4]);
        }
        return fileName.toString();
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject srcJson, Object[] args)
            throws JSONException {
        srcJson.put("LIST_INDEX_START", args[0]);
        srcJson.put("LIST_INDEX_SIZE", args[1]);
        srcJson.put(FILED_BANNER_ID, args[2]);
        srcJson.put(FILED_SRC, args[3]);
        // args[4] is always read here, so five args are needed even though getCacheFileName
        // accepts four.
        srcJson.put(KEY_SERVER_ID,args[4]);
        return srcJson;
    }
    

    @Override
    protected int onParseResponse(int code, JSONObject json, Object[] outputs)
            throws JSONException {
        // Banner data is parsed first; the returned code comes from the parent list parse.
        parseResponseBanner(json, outputs);
        return super.onParseResponse(code, json, outputs);
    }

}
