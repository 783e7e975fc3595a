/*
 * Reports a finished scan task and copies the pass-through data of the reply into a
 * TaskResultInfo. The caller supplies id, cid, cooperation id and pass-through value as the first
 * four parameters, in that order. The reply's DATA_PASSTHROUGH object, when present, goes to
 * outData[0] through getTaskResultInfo.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.TaskResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 扫描任务上报
 * **/

public class CoorperateScanTaskDoneProtocol extends JSONProtocol {

	private static final String KEY = "SCAN_TASK_DONE";

	public CoorperateScanTaskDoneProtocol(Context context) {
		super(context);
	}

	private static final String ID = "ID";
	private static final String CID = "CID";
	private static final String COOID = "COOID";
	private static final String FIELD_PASSTHROUGH = "PASSTHROUGH";

	public static final String FIELD_TASKID = "taskId";
	
	private static final String FIELD_DATA_TRANSPARENT = "DATA_PASSTHROUGH";

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {
		jsonObject.put(ID, params[0]);
		jsonObject.put(CID, params[1]);
		jsonObject.put(COOID, params[2]);
		jsonObject.put(FIELD_PASSTHROUGH, params[3]);
		return jsonObject;
	}

	@Override
	protected int onParseResponse(int status, JSONObject jsonObject, Object[] outData) throws JSONException {
		if (jsonObject != null && outData != null && outData.length > 0) {
			JSONObject passjson = jsonObject.optJSONObject(FIELD_DATA_TRANSPARENT);
			// The instanceof check also covers a null outData[0], so a caller can skip the result
			// by passing null or an object of another type.
			if(passjson != null &&  outData[0] instanceof TaskResultInfo){
				((TaskResultInfo)outData[0]).getTaskResultInfo(passjson);
			}
		}
		return status;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
