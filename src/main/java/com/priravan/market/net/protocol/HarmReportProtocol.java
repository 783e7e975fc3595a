/*
 * Reports harmful content for an item by sending its ID and a problem value; the returned code is
 * the only result.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** 
*
* 不良信息举报协议 
*/ 
public class HarmReportProtocol extends JSONProtocol {
    
    public static final String ID = "ID";
    public static final String SOFT_PROBLEMS = "SOFT_PROBLEMS";
    /**
     * Evaluates to SOFT_PROBLEMS_VALUE, the request field that carries args[1].
     */
    public static final String SOFT_PROBLEMS_VALUE = SOFT_PROBLEMS+"_VALUE";

	public HarmReportProtocol(Context context) {
		super(context);
	}

	@Override
    protected JSONObject onMakeRequest(JSONObject request, Object... args)
            throws JSONException {
	    request.put(ID, args[0]);
		request.put(SOFT_PROBLEMS_VALUE, args[1]);
		return request;
	}

	@Override
    public String getKey() {
		// The protocol key reuses the SOFT_PROBLEMS constant, so the key and the request field
		// share that prefix.
		return SOFT_PROBLEMS;
	}

	@Override
    protected int onParseResponse(int errorCode, JSONObject response, Object... output) throws JSONException {
		return errorCode;
	}
}
