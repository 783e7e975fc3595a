/*
 * Fetches the invite-install links, a QR code URL and an SMS share URL, and stores them with their
 * timestamp in DataPref instead of returning them.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: GetInviteInstallInfoProtocol
 * Function: 获取二维码和短信的集合
 */
public class GetInviteInstallInfoProtocol extends JSONProtocol {
    private static final String KEY = "GET_INVITE_INSTALL_INFO";
    private static final String TIMESTAMP = "TIMESTAMP";
    private static final String FIELD_URL_QRCODE = "URL_QRCODE";
    private static final String FIELD_URL_SMS_SHARE = "URL_SMS_SHARE";

    public GetInviteInstallInfoProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        // Adds no request fields; the request object is returned as received.
        return request;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] result) throws JSONException {
        if (response != null) {
            // Runs for any status that comes with a body. A missing field is saved as 0 or an
            // empty string, replacing any stored value.
            DataPref pref = DataPref.getInstance(mContext);
            pref.setInviteInstallInfoTimestamp(response.optLong(TIMESTAMP));
            pref.setInviteInstallURLQRCode(response.optString(FIELD_URL_QRCODE));
            pref.setInviteInstallURLSMS(response.optString(FIELD_URL_SMS_SHARE));
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
