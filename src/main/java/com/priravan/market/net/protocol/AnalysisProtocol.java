/*
 * Builds the ANALYSIS request by copying seventeen positional inputs, indices 0 to 16, into named
 * fields of the base JSON object. The reply body is never read: only the response code is
 * returned, and the protocol reports encryption as off.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 应用分析协议
 * 
 */
public class AnalysisProtocol extends JSONProtocol {
    private static final String KEY = "ANALYSIS";

    public AnalysisProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject base, final Object[] input) throws JSONException {
        // Callers must pass at least seventeen elements in this fixed order, or an
        // ArrayIndexOutOfBoundsException is thrown at the first missing index.
        base.put("PID", input[0]);
        base.put("VERSION_NAME", input[1]);
        base.put("VERSION_CODE", input[2]);
        base.put("IMEI", input[3]);
        base.put("IMSI", input[4]);
        base.put("MAC", input[5]);
        base.put("DEVICE_ID", input[6]);
        // Only the user slot maps null to an empty string. JSONObject.put with a null value
        // removes the key, so a null in any other slot drops that field from the request.
        base.put("USER", input[7] == null ? "" : input[7]);
        base.put("CHANNEL", input[8]);
        base.put("MODEL", input[9]);
        base.put("RESOLUTIONS", input[10]);
        base.put("SDK", input[11]);
        base.put("ABI", input[12]);
        base.put("ROM", input[13]);
        base.put("PORT", input[14]);
        base.put("DATE", input[15]);
        base.put("DATA", input[16]);
        
        return base;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject data, final Object[] output) throws JSONException {
        return responseCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
    
    /**
     * Reports encryption as disabled for this protocol.
     */
    @Override
    public boolean encryptEnabled() {
        return false;
    }

}
