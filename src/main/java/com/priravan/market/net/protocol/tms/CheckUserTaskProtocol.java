/*
 * Builds and reads the check request for the task held by TaskCenterManager. onMakeRequest copies
 * that task's id and type into the body twice: once at the top level, and again inside a nested
 * simpleItfParam object with the device value from SystemUtils.getIMEI, a fixed service id and the
 * stored pid. onParseResponse writes the server's verdict back onto the same task as a fresh
 * TaskCheckInfo. Both methods read the task from the manager at call time, so the task must still
 * be set when the response arrives.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.TaskCheckInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserTaskProtocol extends TMSJSONProtocol {
	public static final String FIELD_TID                = "taskId";
	public static final String FIELD_TTYPE              = "taskType";
	public static final String FIELD_DONE                = "ret";
	public static final String FIELD_ENABLE                = "enable"; 
	public static final String FIELD_REASONCODE = "reasonCode";
	public static final String FIELD_WHYNOT = "whyNot";
	
	public static final String FIELD_SIMPLEIFPARAM  = "simpleItfParam";
	public static final String FIELD_TASK_UNIQ        = "taskUniq";
	public CheckUserTaskProtocol(Context context) {
		super(context);
	}
	@Override
	public String getKey() {
		return "usertask/checkUserTask";
	}
	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		TaskCenterManager manager = TaskCenterManager.getInstance(mContext);
		TaskInfo  taskInfo = manager.getTaskInfo();
		// With no current task, the body goes out without any task fields.
		if (taskInfo != null) {
			json.put(FIELD_TID, taskInfo.getId());
			json.put(FIELD_TTYPE, taskInfo.getType());
			JSONObject simpleParam = new JSONObject();
			simpleParam.put(FIELD_TID, taskInfo.getId());
			simpleParam.put(FIELD_TTYPE, taskInfo.getType());
			simpleParam.put(FIELD_TASK_UNIQ, SystemUtils.getIMEI(mContext));
			simpleParam.put("serviceId", "014");
			DataPref pref = DataPref.getInstance(mContext);
			simpleParam.put("pid", pref.getPID());
			json.put(FIELD_SIMPLEIFPARAM, simpleParam);
		}
		return json;
	}
	@Override
	protected String getRequestVersion() {
		return "v6";
	}
	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		TaskCenterManager manager = TaskCenterManager.getInstance(mContext);
		TaskInfo  taskInfo = manager.getTaskInfo();
		if (taskInfo != null && obj != null) {
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				// A new TaskCheckInfo replaces any earlier check result on the task, and it is
				// attached before its fields are filled.
				TaskCheckInfo checkInfo = new TaskCheckInfo();
				taskInfo.setCheckInfo(checkInfo);
				checkInfo.setTaskDone(data.optBoolean(FIELD_DONE));
				// The boolean enable flag is stored as an int status: true becomes 1, and false or
				// a missing value becomes 0.
				checkInfo.setTaskStatus(data.optBoolean(FIELD_ENABLE) ? 1 : 0);
				checkInfo.setTaskCheckCode(data.optInt(FIELD_REASONCODE));
				checkInfo.setTaskCheckDesc(data.optString(FIELD_WHYNOT));
			}
		}
		// The status code passes through unchanged; a missing task, response or data object leaves
		// the task's check info as it was.
		return statusCode;
	}
}
