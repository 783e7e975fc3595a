/*
 * Sends a user-info update whose login name comes from the stored preferences rather than from the
 * caller. The caller's type and new nickname describe the change. creatDataJson fills the request
 * body, and onResponse returns null for every status, so the reply body is never read.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.market.model.CPInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONObject;

public class UcenterResetNickNameProtocol extends UcenterJsonProtocol<Object> {

    private static final String URL =  "updateuserinfo";

    private static final String LOGINNAME = "loginName";
    private static final String TYPE = "type";
    private static final String PARAM = "param";
    private static final String SESSIONTOKEN = "sessiontoken";

    private static final String TIMESTAMP = "time";

    private String type;
    private String newNick;
    private String timeStamp;

    public UcenterResetNickNameProtocol(Context context,CPInfo pInfo,String type ,String newNick,String timeStamp) {
        super(context);
        this.type = type;
        this.newNick = newNick;
        this.timeStamp = timeStamp;
    }

    @Override
    public String getRequestUrl() {
       return REQUEST_URL_HTTPS;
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
            // The login name is read when the body is built, so it is whatever DataPref holds at
            // that moment.
            mDataJson.put(LOGINNAME, DataPref.getInstance(mContext).getUserName());
            mDataJson.put(TYPE, type);
            mDataJson.put(PARAM, newNick);
        } catch (Exception e) {
            // Any exception, not only a JSONException, is printed and swallowed, which leaves a
            // partly filled body.
            e.printStackTrace();
        }
    }

}
