/*
 * Pages through user messages by start index and size, and turns each DATA row into a DownloadTask
 * appended to the list in input[0].
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageListRequest extends ProtocolRequest {

	public UserMessageListRequest(Context context) {
		super(context);
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input) throws JSONException {
		if (jo != null) {
			// A missing DATA array leaves the list untouched.
			JSONArray jarray = jo.optJSONArray("DATA");
			if (jarray != null) {
				// Tasks are appended, not replacing existing entries, so callers clear the list
				// themselves between pages.
				List<DownloadTask> tasks = (List<DownloadTask>) input[0];
				for (int i = 0; i < jarray.length(); i++) {
					// Row layout: start time, name, icon URL, package name, version code, size,
					// md5, enabled flag, description, URL, priority.
					JSONArray one = jarray.optJSONArray(i);
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.setStartTime(one.optLong(0));
					downloadTask.setName(one.optString(1));
					downloadTask.setIconUrl(one.optString(2));
					downloadTask.setPackageName(one.optString(3));
					downloadTask.setVersionCode(one.optInt(4));
					downloadTask.setSize(one.optLong(5));
					downloadTask.setMd5(one.optString(6));
					// Any nonzero value at index 7 means enabled.
					downloadTask.setEnabled(one.optInt(7)==0?false:true);
					downloadTask.setDesc(one.optString(8));
					downloadTask.setUrl(one.optString(9));
					downloadTask.setPriority(one.optInt(10));
					tasks.add(downloadTask);
				}
			}
		}
		return status;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
		// input[0] is the start index and input[1] the page size.
		jo.put("LIST_INDEX_START", input[0]);
		jo.put("LIST_INDEX_SIZE", input[1]);
		return jo;
	}

	@Override
	public String getProtocolKey() {
		return "USER_MESSAGE";
	}
	
	@Override
	protected int getVersion() {
		return 3;
	}
}
