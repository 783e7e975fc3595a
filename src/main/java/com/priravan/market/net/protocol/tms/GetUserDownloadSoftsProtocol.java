/*
 * Syncs the recommended-software list for a task. The request sends the task id and the last-seen
 * time stored in DataPref. The parser saves the server's new lastTime back to DataPref and writes
 * each returned software constraint through TaskCenterManager. Results go to storage rather than
 * to the output array, which is never read.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户习惯推荐软件
 */
public class GetUserDownloadSoftsProtocol extends TMSJSONProtocol{
	private static final String FIELD_LASTTIME="lastTime";
	
	private static final String FIELD_TID="taskId";
	private static final String FIELD_SOFT_ID = "softId";
	private static final String FIELD_SUBTYPE = "subType";
	private static final String FIELD_SUBTASK_CONSTRAINT = "subTaskConstraint";
	//返回数据的Field
	private static final String FIELD_SOFT_WARCONSTAINT = "softWarConstaint";
	
	private static final String KEY="usertask/getUserDownSofts";

	public GetUserDownloadSoftsProtocol(Context context) {
		super(context);
	}

	@Override
	protected EJSON_DATA_TYPE getJsonDataType() {
		return EJSON_DATA_TYPE.JSONOBJECT;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonReq, Object[] inputArgs) throws JSONException 
	{
		// inputArgs[0] is required and sent as the task id. lastTime is the mark saved by the last
		// response that carried a non-zero one.
		jsonReq.put(FIELD_TID, inputArgs[0]);
		jsonReq.put(FIELD_LASTTIME, DataPref.getInstance(mContext).getWellChosenLastTime());
		return jsonReq;
	}

	@Override
	protected int onParseResponse(int status, JSONObject rawObject,
			Object[] outObjectArray) throws JSONException 
	{
		if(rawObject != null) 
		{
			JSONObject data = rawObject.optJSONObject("data");
			if(data!=null){
				int lastTime = data.optInt(FIELD_LASTTIME);
				// A missing or zero lastTime keeps the stored value.
				if(lastTime != 0) {
					DataPref.getInstance(mContext).setWellChosenLastTime(lastTime);
				}
				
				JSONArray array=data.optJSONArray(FIELD_SOFT_WARCONSTAINT);
				if(array!=null){
					for(int pos=0;pos<array.length();pos++){
						JSONObject jsonObject=array.optJSONObject(pos);
						// Non-object entries are skipped. Each valid entry becomes an AppInfo
						// holding the software id, subtype limit and constraint, then is inserted
						// or updated through TaskCenterManager.
						if(jsonObject!=null){
							AppInfo appinfo=new AppInfo();
							appinfo.setAid(jsonObject.optLong(FIELD_SOFT_ID));
							appinfo.setTypeLimit(jsonObject.optInt(FIELD_SUBTYPE));
							appinfo.setLimit(jsonObject.optLong(FIELD_SUBTASK_CONSTRAINT));
							TaskCenterManager.getInstance(mContext).insertOrUpdateWellChoosenSofts(appinfo);
						}
					}
				}
			}
		}
		
		return status;
	}
	
	@Override
	protected String getRequestVersion() {
		return "v64";
	}
	
	@Override
	public String getKey() {
		return KEY;
	}
}
