/*
 * Asks the server whether a new thread may be posted in a forum and what it allows. onMakeRequest
 * sends the forum id, and onParseResponse writes the answer into output objects the caller
 * supplies. On code 300 the server message goes into a String array at params[2]. On 200 the image
 * rules fill the SendPostCheckInfo at params[1], and the thread-type pairs fill the map at
 * params[0].
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.SendPostCheckInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPostCheckProtocol extends ZhiyooJSONProtocol{
	
	private final static String KEY = "NEWTHREAD_VIEW";
	private final static String FID = "FID";
	
	public static final String KEY_ALLOW_POST_IMAGE = "ALLOWPOSTIMAGE";
	public static final String KEY_ALLOW_IMG_TYPE   = "ALLOWIMGTYPE";
	public static final String KEY_ALLOW_IMG_SIZE   = "ALLOWIMGSIZE";
	public static final String KEY_ALLOW_POST_ATTACH    = "ALLOWPOSTATTACH";
	
	

	public SendPostCheckProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonRequest,
			Object[] params) throws JSONException {
		// params[0] is the forum id, sent as FID.
		jsonRequest.put(FID, params[0]);
		return jsonRequest;
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject jsonResponse,
			Object[] params) throws JSONException {
		// A null response leaves every output untouched, and the code is returned as it came in.
		if(jsonResponse != null ){
			if(responseCode == CODE_ZHIYOO_NO_CONTENT){
				String[] err = (String[])params[2];
			    err[0] = jsonResponse.optString(FIELD_MSG);
			}else if(responseCode == 200){
				HashMap<String,String> threadTypes = (HashMap<String,String>)params[0];
				// This value, the image type and the size are copied as-is into the
				// SendPostCheckInfo; absent keys give 0 or an empty string from the opt getters.
				int allowedposttopic = jsonResponse.optInt(KEY_ALLOW_POST_IMAGE);
				String type = jsonResponse.optString(KEY_ALLOW_IMG_TYPE);
				int size = jsonResponse.optInt(KEY_ALLOW_IMG_SIZE);
				jsonResponse.optInt("IS_SPECAIL_FORUM");
				SendPostCheckInfo checkinfo = (SendPostCheckInfo)params[1];
				checkinfo.setAllowimg(allowedposttopic);
				checkinfo.setAllowsize(size);
				checkinfo.setImgtype(type);
				JSONArray array = jsonResponse.optJSONArray("THREAD_TYPES");
				JSONArray temp;
				if(array != null){
				   // Each THREAD_TYPES entry is itself an array: element 0 becomes the map key and
				   // element 1 its value, so a later duplicate key overwrites the earlier one.
				   for(int i =0;i<array.length();i++){
					   temp = array.optJSONArray(i);
					   threadTypes.put(temp.optString(0), temp.optString(1));
				   }
				}
			}
		}
		return responseCode;
	}
	
	@Override
	protected int getVersion(){
		return 1;
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	

}
