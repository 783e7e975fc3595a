/*
 * Asks the server for the outcome of a task sync, identified by a log id and a count, and copies
 * the "data" object into the TaskResultInfo passed in output slot 0. The flag field decides what
 * ends up in finishTime: the real finish time when flag is 1, otherwise the server's message text.
 * Nothing is filled when "data" is absent or slot 0 holds another type, and the status is returned
 * unchanged.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.TaskResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

//获取同步任务结果
public class GetSyncTaskResultProtocol extends TMSJSONProtocol{
	
	public static final String FIELD_SYNCLOGID="syncLogId";
	public static final String FIELD_CURRENTCOUNT="curCount";
	
	public static final String FIELD_FLAG="flag";
	public static final String FIELD_TASKTYPE="taskType";
	public static final String FIELD_TASKID="taskId";
	public static final String FIELD_FINISHEDQTY="finishedQty";
	public static final String FIELD_TOTOALQTY="totalQty";
	public static final String FIELD_POINTS="point";
	public static final String FIELD_TOTOALPOINTS="points";
	public static final String FIELD_UNFINISHQTY="unfinishQty";
	public static final String FIELD_FINISHTIME="finishTime";

	//Flag不为1时，data中的msg字段
	public static final String FIELD_DATA_PASSTHROUGH_MSG="msg";
	
	public GetSyncTaskResultProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonReq, Object[] inputArgs) throws JSONException 
	{
		// Needs at least two inputs; slot 0 is sent as-is as the sync log id.
		jsonReq.put(FIELD_SYNCLOGID, inputArgs[0]);
		// Going through a string accepts either an Integer or a numeric String for the count, so 3
		// and "3" both send 3. A non-numeric value throws NumberFormatException.
		jsonReq.put(FIELD_CURRENTCOUNT, Integer.parseInt(""+inputArgs[1]));
		
		return jsonReq;
	}

	@Override
	protected int onParseResponse(int status, JSONObject rawObject,
			Object[] outObjectArray) throws JSONException {
		
		if(rawObject != null && outObjectArray != null && outObjectArray.length > 0) {
			
			JSONObject jobj = rawObject.optJSONObject("data");
			
			if(jobj != null && outObjectArray[0] instanceof TaskResultInfo) {
				TaskResultInfo taskInfo = (TaskResultInfo) outObjectArray[0];
				taskInfo.setFlag(jobj.optInt(FIELD_FLAG));
				taskInfo.setId(jobj.optString(FIELD_TASKID));
				taskInfo.setType(jobj.optString(FIELD_TASKTYPE));
				// point is read from the "point" field; points is read from the "points" field
				// (FIELD_TOTOALPOINTS).
				taskInfo.setPoint(jobj.optInt(FIELD_POINTS));
				// pid and days are read by literal key names, not through field constants.
				taskInfo.setPid(jobj.optString("pid"));
				taskInfo.setFinishedQty(jobj.optInt(FIELD_FINISHEDQTY));
				taskInfo.setTotalQty(jobj.optInt(FIELD_TOTOALQTY));
				taskInfo.setPoints(jobj.optInt(FIELD_TOTOALPOINTS));
				taskInfo.setSyncLogid(jobj.optString(FIELD_SYNCLOGID));
				taskInfo.setDays(jobj.optInt("days"));
				//Flag为1时取finishTime作为结束时间，否则取msg字段
				if(taskInfo.getFlag() == 1){//Flag为1(显示时间)时
					taskInfo.setFinishTime(jobj.optString(FIELD_FINISHTIME));
				}else{//Flag不为1（不显示时间）时
					taskInfo.setFinishTime(jobj.optString(FIELD_DATA_PASSTHROUGH_MSG));
				}
			}
		}
		
		return status;
	}

	@Override
	public String getKey() {
		return "usertask/getSyncTaskResult";
	}
}
