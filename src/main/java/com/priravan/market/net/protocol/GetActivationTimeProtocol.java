/*
 * Fetches the activation time once. A request flag is added only while no time is stored, and a
 * positive time from the response is saved in DataPref.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>激活时间</p>
 */
public class GetActivationTimeProtocol extends JSONProtocol {
    public static final String KEY = "GET_ACTIVATION_TIME";

    private static final String FIELD_REQ_ACTIVATION_TMS = "REQ_ATC_TMS";
    private static final String FIELD_ACTIVATION_TMS = "ATC_TMS";

    public GetActivationTimeProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        // 为空的情况下，再获取
        if (DataPref.getInstance(mContext).getActivationTMS() == 0) {
            root.put(FIELD_REQ_ACTIVATION_TMS, 1);
        }
        return root;
    }

    @Override
    protected int onParseResponse(int status, JSONObject root, Object[] params) throws JSONException {
        if (root == null) {
            return status;
        }

        long tms = root.optLong(FIELD_ACTIVATION_TMS, 0);
        // A missing, zero or negative ATC_TMS leaves the stored value unchanged.
        if (tms > 0) {
            DataPref.getInstance(mContext).setActivationTMS(root.optLong(FIELD_ACTIVATION_TMS));
        }

        return status;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

}
