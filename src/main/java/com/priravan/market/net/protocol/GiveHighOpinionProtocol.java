/*
 * Sends a high-opinion vote for the item named by ID, with optional TYPE, CATEGORY and SUBJECT_ID
 * fields. The response yields nothing beyond its code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveHighOpinionProtocol extends JSONProtocol {
	
	private static final String KEY = "GIVE_HIGH_OPINION";
	
	private static final String FIELD_ID = "ID";
	private static final String FIELD_TYPE = "TYPE";
	private static final String FIELD_CATEGORY = "CATEGORY";
	private static final String FIELD_SUBJECT_ID = "SUBJECT_ID";

	public GiveHighOpinionProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object... input)
			throws JSONException {
		request.put(FIELD_ID, input[0]);		
		// input needs at least two elements, since input[1] is always read. The optional fields
		// nest: with (id, null, cat) only ID is sent, and SUBJECT_ID is added only when four or
		// more inputs follow a non-null type.
		if( input[1]!=null){
			request.put(FIELD_TYPE, input[1]);		
			
			if(input.length>=3){
				request.put(FIELD_CATEGORY, input[2]);	
				
				if(input.length>3)
					request.put(FIELD_SUBJECT_ID, input[3]);
			}		
		}
			
		return request;
	}
	
	@Override
	protected int onParseResponse(int errorCode, JSONObject response,
			Object... output) throws JSONException {
		return errorCode;
	}

	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
