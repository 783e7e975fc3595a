/*
 * Requests the share message template and returns the server status code. The request carries only
 * what the JSONProtocol base puts in jo. The reply handler writes nothing into the caller's
 * params, so callers learn only the status code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享时的 消息 模版
 *
 */
@Deprecated
public class ShareTextTempletProtocol extends JSONProtocol {

    private final static String INVITE_INFO = "INVITE_INFO";
    
    private final static String DETAIL_INFO = "DETAIL_INFO";
    
    private final static String KEY = "GET_SHARE_INFO_TEMPLET";
    
    public ShareTextTempletProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {
        // params is ignored; no fields are added beyond those already in jo.
        return jo;
    }

    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {
        
        if (200 == errCode) {
            
            DataPref.getInstance(mContext);
            
            jo.optJSONArray(DETAIL_INFO);

        }
        return errCode;
    }
    

    @Override
    public String getKey() {
        return KEY;
    }
}
