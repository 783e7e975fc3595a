/*
 * Builds the upload body for a batch of connection-failure records and reads no data from the
 * reply. The caller passes a list of ConnFailureInfo as the first parameter. Each record becomes a
 * positional array under DATA, and the response status is passed back untouched.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.ConnFailureInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnFailureReportProtocol extends JSONProtocol{

	public ConnFailureReportProtocol(Context context) {
		super(context);
	
	}

	public static final String KEY= "CONN_FAILURE_REPORT";
	@Override
	public String getKey() {
		
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params)
			throws JSONException {
		
		// params[0] must be a List<ConnFailureInfo>; an empty list still sends DATA, as an empty
		// array.
		List<ConnFailureInfo> cfi = (List<ConnFailureInfo>) params[0];
		JSONArray listArray = new JSONArray();
		
		for(ConnFailureInfo c : cfi)
		{
			JSONArray infoArray = new JSONArray();
			int index = 0;
			infoArray.put(index++, c.getIp());
			infoArray.put(index++, c.getDeviceId());
			infoArray.put(index++, c.getIMSI());
			infoArray.put(index++, c.getNetType());
			infoArray.put(index++, c.getExtraNetInfo());
			infoArray.put(index++, c.getTimes());
			
			listArray.put(infoArray);
		}
		jsonObject.put("DATA",listArray);
		return jsonObject;
	}

	@Override
	protected int onParseResponse(int status, JSONObject jsonObject,
			Object[] outData) throws JSONException {
		
		return status;
	}

	@Override
	public boolean encryptEnabled() {
		
		return false;
	}
	
}
