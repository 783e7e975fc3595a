/*
 * Sends a task app's details under the SOFT_INSTALL_OPEN_SUCCESS key and hands the returned task
 * data to a result object. The request carries the package, type, version and aid from a
 * SoftTaskInfo in params[0], plus parent and limit fields when that object is a SoftLimitTaskInfo.
 * It also carries the passthrough object from params[1] and the stored user name. In the response,
 * the DATA_PASSTHROUGH object goes to a TaskResultInfo in the output params, and the HTTP code is
 * returned unchanged.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.SoftLimitTaskInfo;
import com.priravan.market.model.SoftTaskInfo;
import com.priravan.market.model.TaskResultInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskSoftInstallOpenProtocol extends JSONProtocol {

	private static final String KEY = "SOFT_INSTALL_OPEN_SUCCESS";

	// 用户名
	public static final String FIELD_USERNAME = "USERNAME";

	// 任务id号
	public static final String FIELD_TASKID = "taskId";

	// limit信息
	public static final String FIELD_DATA_PASSTHROUGH = "DATA_PASSTHROUGH";

	// limit中的透传参数
	public static final String FIELD_PASSTHROUGH = "PASSTHROUGH";

	// 软件包名
	private static final String FIELD_PKG_NAME = "PKGNAME";

	// 软件版本号
	private static final String FIELD_VERSION_CODE = "VERSIONCODE";

	// 软件类型
	private static final String FIELD_TYPE = "TYPE";

	// 软件aid
	private static final String FIELD_AID = "AID";

	public TaskSoftInstallOpenProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params) throws JSONException {
		if (params != null && params.length > 0) {
			if (params[0] instanceof SoftTaskInfo) {
				SoftTaskInfo taskInfo = (SoftTaskInfo) params[0];
				json.put(FIELD_PKG_NAME, taskInfo.getPkgName());
				json.put(FIELD_TYPE, taskInfo.getSoftType());
				json.put(FIELD_VERSION_CODE, taskInfo.getVersion());
				json.put(FIELD_AID, taskInfo.getAid());
				// A SoftLimitTaskInfo is also a SoftTaskInfo, so it first gets the common fields
				// above and then adds its parent package and limit fields.
				if (params[0] instanceof SoftLimitTaskInfo) {
					SoftLimitTaskInfo softLimitTaskInfo = (SoftLimitTaskInfo) taskInfo;
					json.put("PARENT_PKG", softLimitTaskInfo.getParentPkg());
					json.put("TASK_SUB_TYPE", softLimitTaskInfo.getTypeLimit());
					json.put("TASK_SUB_LIMIT", softLimitTaskInfo.getLimit());
				}
			}
			// Runs whenever params is non-empty, even if params[0] is not a SoftTaskInfo, so
			// callers must supply a second element, and it must be a JSONObject or the cast fails.
			json.put(FIELD_PASSTHROUGH, (JSONObject) params[1]);
		}
		// The user name is sent even when params is null or empty.
		json.put(FIELD_USERNAME, DataPref.getInstance(mContext).getUserName());
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json, Object[] params) throws JSONException {
		if (json != null) {
			JSONObject taskJson = json.optJSONObject(FIELD_DATA_PASSTHROUGH);
			if (taskJson != null && params != null && params.length > 0 && params[0] instanceof TaskResultInfo) {
				TaskResultInfo resultInfo = (TaskResultInfo) params[0];
				resultInfo.getTaskResultInfo(taskJson);
			}
		}
		return httpCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
