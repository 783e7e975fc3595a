/*
 * Asks the server for the current state of one subscription activity, sending the device IMEI and
 * MAC with the id in params[0]. The response's DATA array is copied into the SubscribeUpdateInfo
 * passed as params[0] to parsing. Its first element becomes the number text and its second a
 * timestamp.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActionAppProtocol extends JSONProtocol {

    private static final String ID = "ID";
    private static final String IMEI = "IMEI";
    private static final String MAC = "MAC";
    private static final String KEY = "SUBSCRIBE_ACTION_APP";


    public SubscribeActionAppProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }


    @Override
    protected JSONObject onMakeRequest(JSONObject jsObjRequest, Object[] params)
            throws JSONException {
        jsObjRequest.put(IMEI, DataPref.getInstance(mContext).getIMEI());
        jsObjRequest.put(MAC, DataPref.getInstance(mContext).getMacAddress());
        jsObjRequest.put(ID, params[0]);
        return jsObjRequest;
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsObjResponse, Object[] params)
            throws JSONException {
        if (jsObjResponse != null && params != null) {
            JSONArray array = jsObjResponse.optJSONArray("DATA");
            if (array != null) {
                // Writes into the caller's object instead of returning data. Nothing is written
                // when DATA is absent, and an absent element gives an empty string or 0.
                SubscribeActionAppHolder.SubscribeUpdateInfo updateInfo = (SubscribeActionAppHolder.SubscribeUpdateInfo) params[0];
                updateInfo.setNumerbers(array.optString(0));
                updateInfo.setTimeStamp(array.optLong(1));
            }
        }
        return status;
    }

}
