/*
 * Fetches configuration sync settings from the server. The request adds no fields, encryption is
 * turned off and login is requested when needed. The three returned settings are written back into
 * the caller's params array.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器同步配置文件策略协议
 *
 */
public class SyncConfigProtocol extends JSONProtocol {

    public SyncConfigProtocol(Context context) {
        super(context);
    }

    public SyncConfigProtocol(Context context, String accessToken) {
        super(context, accessToken);
    }

    public static final String KEY = "CONFIG_SYNC"; // 协议标识

    public static final String SYNC_CONFIG_FREQUENCY = "SYNC_CONFIG_FREQUENCY";

    public static final String CONFIG_TMS = "CONFIG_TMS";

    public static final String SYNC_CONFIG_INTERVAL = "SYNC_CONFIG_INTERVAL";

    @Override
    public boolean encryptEnabled() {
        return false;
    }

    @Override
    public boolean loginWhenNeeded() {
        return true;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject json, Object[] params) throws JSONException {
        return json;
    }

    @Override
    protected int onParseResponse(int status, JSONObject json, Object[] params)
            throws JSONException {

        // Results are written only for status 200 and exactly three params, in the order
        // frequency, CONFIG_TMS, interval. The caller reads them from the same array after the
        // call. Absent keys become empty strings.
        if (200 == status && null != params && params.length == 3) {
            params[0] = json.optString(SYNC_CONFIG_FREQUENCY);
            params[1] = json.optString(CONFIG_TMS);
            params[2] = json.optString(SYNC_CONFIG_INTERVAL);
        }

        return status;
    }

}
