/*
 * Reports a failure to create a directory. The request carries the stored device ID and the
 * message string passed as args[0]. The reply is ignored and the incoming state is returned, and
 * encryption is turned off for this protocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class MkdirFailureReportProtocol extends JSONProtocol {
    public static final String FIELD_DEVICE_ID = "DEVICEID";
    public static final String FIELD_INFO = "INFO";
    public static final String KEY = "MKDIR_FAILURE_REPORT";

    public MkdirFailureReportProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] args) throws JSONException {
        // args[0] must be a String; any other type throws ClassCastException here.
        String str = (String) args[0];
        req.put(FIELD_DEVICE_ID, DataPref.getInstance(mContext).getDeviceID());
        req.put(FIELD_INFO, str);
        return req;
    }

    @Override
    protected int onParseResponse(int pState, JSONObject rsp, Object[] args) throws JSONException {
        return pState;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public boolean encryptEnabled() {
        return false;
    }

}
