/*
 * Pages through the curated game list on the gift home page. buildRequestBody sends a start index
 * and a page size taken from inputData. parseResponseBody builds one AppUpdateInfo2 per DATA row
 * with fromJsonArray, appends it to the caller's list in output[0], and then records list metadata
 * under the DATA key.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包首页游戏精选
 *
 */
public class GiftGameWellChosenRequest extends ProtocolRequest {
	
	public GiftGameWellChosenRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] inputData) throws JSONException {
		// Null input sends the request with no paging fields.
		if (inputData != null) {
			jsonObject.put("LIST_INDEX_START", inputData[0]); // 列表元素起始位置
			jsonObject.put("LIST_INDEX_SIZE", inputData[1]);  // 列表元素大小
		}

		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject json, Object[] outputData) throws JSONException {
		if (null == json || null == outputData || outputData.length <= 0) {
			return responseCode;
		}

		List<AppUpdateInfo2> list = (List<AppUpdateInfo2>) outputData[0];
		JSONArray appArray = json.optJSONArray("DATA"); // 返回的应用列表
		if (null != appArray) {
			for (int i = 0; i < appArray.length(); i++) { 
				JSONArray app = appArray.optJSONArray(i);
				AppUpdateInfo2 appInfo = AppUpdateInfo2.fromJsonArray(app);
				// Rows are appended, so the caller's list keeps any entries it already had.
				list.add(appInfo);
			}
			
			// Runs only when DATA is present, so a response without DATA records no metadata.
			putListMeta(list, new String[]{"DATA"});
		}

		return responseCode;
	}
	
	@Override
	public String getProtocolKey() {
		return "GIFT_GAME_WELL_CHOSEN";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

}
