/*
 * Builds a request to change the login name, using the session id held in DataPref and the
 * caller's new name. isCheckSid returns true. There is no getRequestUrl override here, so the base
 * class's URL applies. onResponse returns null for every status.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.market.model.CPInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录名
 */

public class UcenterResetUserNameProtocol extends UcenterJsonProtocol<Object> {
    private static final String URL = "updateLoginName";
    private static final String SESSIONTOKEN = "cSid";
    private static final String PARAM = "newLoginName";

    private String newName;
    public UcenterResetUserNameProtocol(Context context, CPInfo pInfo, String newName) {
        super(context);
        this.newName = newName;
    }
    
    @Override
    protected boolean isCheckSid() {
        return true;
    }

    @Override
    public String getUrlToken() {
        return URL;
    }

    @Override
    public Object onResponse(int stateCode, JSONObject mDataJson) {
        return null;
    }

    @Override
    public void creatDataJson(JSONObject mDataJson) throws Exception {
        try {
            // The session id is sent under the key cSid and is read from DataPref when the body is
            // built.
            mDataJson.put(SESSIONTOKEN, DataPref.getInstance(mContext).getSID());
            mDataJson.put(PARAM, newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
