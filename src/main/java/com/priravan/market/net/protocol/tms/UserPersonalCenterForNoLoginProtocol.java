/*
 * Pass-through request with key GET_UNLOGIN_USERINFO and an unchanged request body.
 * PassThroughProtocol splits the reply among the sub-protocols it is given.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPersonalCenterForNoLoginProtocol extends PassThroughProtocol {

    private static final String KEY = "GET_UNLOGIN_USERINFO";

    public UserPersonalCenterForNoLoginProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        return reqObj;
    }

}
