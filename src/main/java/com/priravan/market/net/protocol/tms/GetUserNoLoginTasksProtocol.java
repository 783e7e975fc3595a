/*
 * Unwraps a pass-through response. The "DATA_PASSTHROUGH" array is rewrapped as a "data" field and
 * handed to the TMSJSONProtocol in output slot 0. That protocol's own parser runs with status 200,
 * and its mCode receives the parser's result.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未登录任务列表
 */
public class GetUserNoLoginTasksProtocol extends PassThroughProtocol{

	private static final String KEY = "GET_UNLOGIN_TASKINFO";
	
	public GetUserNoLoginTasksProtocol(Context context) {
		super(context);
	}

 
	@Override
	protected int onParseResponse(int status, JSONObject rawObject,
			Object[] outObjectArray) throws JSONException 
	{
		if (rawObject == null || outObjectArray == null || outObjectArray.length <= 0)
			return status;
		
		//data passthrough
		JSONArray responseList = rawObject.optJSONArray("DATA_PASSTHROUGH");
		TMSJSONProtocol protocol = (TMSJSONProtocol) outObjectArray[0];
		JSONObject temp = new JSONObject();
		temp.put("data", responseList);
		try
		{
			protocol.mCode = protocol.onParseInnerResponse(200, temp);
		} catch (JSONException e)
		{
			LogUtils.e(e);
			//标记客户端解析失败
			status = -3;
			protocol.mCode = status;
		}
		return status;
	}
	
	@Override
	public String getKey() {
		return KEY;
	}
}
