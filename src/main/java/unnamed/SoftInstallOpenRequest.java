/*
 * Reports to the server that an installed app was opened. The optional input is [0] a PushInfo,
 * with three extra fields when it is a PushMessageInfo2, and [1] a passthrough JSONObject.
 * USERNAME is always added. A DATA_PASSTHROUGH object in the response is copied into input[0] when
 * that element is a TaskSyncResult.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用安装后打开的信息
 * 
 */
public class SoftInstallOpenRequest extends ProtocolRequest {

	public SoftInstallOpenRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input)
			throws JSONException {
		// With null or empty input only USERNAME is sent.
		if(input != null && input.length>0){
			if(input[0] instanceof PushInfo){
				PushInfo pushInfo = (PushInfo) input[0];
				jo.put("PKGNAME", pushInfo.getPkgName());
				jo.put("TYPE", pushInfo.getState());
				jo.put("VERSIONCODE", pushInfo.getType());
				jo.put("AID", pushInfo.getId());
				if(input[0] instanceof PushMessageInfo2){
					PushMessageInfo2  messageInfo = (PushMessageInfo2) pushInfo;
					jo.put("PARENT_PKG", messageInfo.getMessage());
					jo.put("TASK_SUB_TYPE", messageInfo.getMsgType());
					jo.put("TASK_SUB_LIMIT", messageInfo.getMsgTime());
				}
			}
			// Read whenever input is non-empty, so callers passing input must supply a second
			// element, null or a JSONObject.
			jo.put("PASSTHROUGH", (JSONObject)input[1]);
		}
		jo.put("USERNAME", AppPrefs.getInstance(context).getLand());
		return jo;
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input)
			throws JSONException {
		if (jo != null) {
			JSONObject jobj = jo.optJSONObject("DATA_PASSTHROUGH");
			// Passthrough data is applied only when the response has that object and the first
			// input element is a TaskSyncResult.
			if (jobj != null && input != null && input.length>0 && input[0]instanceof TaskSyncResult) {
				((TaskSyncResult)input[0]).fillFromJson(jobj);
			}
		}
		return status;
	}

	@Override
	public String getProtocolKey() {
		return "SOFT_INSTALL_OPEN_SUCCESS";
	}

}
