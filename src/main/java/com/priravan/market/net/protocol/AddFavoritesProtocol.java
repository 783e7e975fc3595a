/*
 * Submits an app preference under the key SUBMIT_PREFERENCES and reads back one app record plus an
 * optional passthrough result. The request carries id, package, version name and a passthrough
 * JSONObject from the four arguments, plus REQ_INFO fixed at 1. Only a 200 response is parsed: the
 * caller's list is replaced by the app parsed from DATA through the inherited parseOneAppInfo, and
 * DATA_PASSTHROUGH goes to a TaskResultInfo when one is passed second.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.TaskResultInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoritesProtocol extends AppListProtocol {
	public static final String FIELD_PASSTHROUGH = "PASSTHROUGH";
	public static final String FIELD_TASKID = "taskId";
	public static final String FIELD_PID = "pid";
	public static final String FIELD_DATA_PASSTHROUGH = "DATA_PASSTHROUGH";

	private static final String ID = "ID";
	private static final String PACKAGE_NAME = "PACKAGE_NAME";
	private static final String PACKAGE_VERSIONNAME = "PACKAGE_VERSIONNAME";
	private static final String SUBMIT_PREFERENCES = "SUBMIT_PREFERENCES";
	private static final String REQ_INFO = "REQ_INFO";

	public AddFavoritesProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestBody, Object... pObjects) throws JSONException {
		requestBody.put(ID, pObjects[0]);
		requestBody.put(PACKAGE_NAME, pObjects[1]);
		requestBody.put(PACKAGE_VERSIONNAME, pObjects[2]);
		// Argument 3 must be a JSONObject (or null), otherwise the cast throws ClassCastException.
		requestBody.put(FIELD_PASSTHROUGH, (JSONObject) pObjects[3]);
		requestBody.put(REQ_INFO, 1);
		return requestBody;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int requestCode, JSONObject responseObject, Object... pObjects) throws JSONException {
		// Any other request code leaves the output list untouched.
		if (200 == requestCode) {
			List<Object> list = (List<Object>) pObjects[0];
			list.clear();
			
			// DATA is read as text and reparsed, so a non-empty DATA that is not a JSON array
			// throws JSONException; an empty or missing DATA leaves the list empty.
			String json_app = responseObject.optString("DATA");
			
			if (!StringUtils.isEmpty(json_app)) {
				JSONArray JsonOBJS2 = new JSONArray(json_app);
				list.add(parseOneAppInfo(JsonOBJS2));
			}
			
			//pass through
			JSONObject retObj = responseObject.optJSONObject(FIELD_DATA_PASSTHROUGH);
			// The passthrough result is applied only when a second argument exists, is a
			// TaskResultInfo and the response has that object.
			if(pObjects.length  > 1 && retObj != null && pObjects[1] instanceof TaskResultInfo) {
				TaskResultInfo retInfo = (TaskResultInfo)pObjects[1];
				retInfo.getTaskResultInfo(retObj);
			}
			
		}

		return requestCode;
	}

	@Override
	public String getKey() {
		return SUBMIT_PREFERENCES;
	}

}
