/*
 * Sends a reservation state for one gift and reports the outcome. The gift id and the state come
 * from input[0] and input[1]. On a 200 response, IS_SUCCESS is appended to the StringBuilder in
 * output[0], and the DATA array updates the GiftInfo in output[1].
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户预约
 */
public class GiftReserveRequest extends ProtocolRequest {

	public GiftReserveRequest(Context context) {
		super(context);

	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonobj, Object[] input) throws JSONException {
		String str = (String) input[0]; // 礼包ID
		// The cast requires an Integer; a String here throws ClassCastException.
		Integer provCode = (Integer) input[1]; // 预约状态
		jsonobj.put("GIFT_ID", str);
		jsonobj.put("RESERVE_STATE", provCode);
		return jsonobj;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject json, Object[] outputData) throws JSONException {
		if (null == json || responseCode != 200) {
			return responseCode;
		}
		
		StringBuilder buffer = (StringBuilder) outputData[0];
		// getInt throws when IS_SUCCESS is missing, before the gift is updated; appending to a
		// reused builder accumulates values, so 1 then 0 gives "10".
		int isSuccess = json.getInt("IS_SUCCESS");
		buffer.append(isSuccess);
		
		GiftInfo gift = (GiftInfo) outputData[1];
		String data = json.optString("DATA");
		if (!StringUtils.isEmpty(data)) {
			JSONArray dataArray = new JSONArray(data);
			gift.setImageUrl(dataArray.optString(0));
			gift.setIconUrl(dataArray.optString(1));
			String detailUrl = dataArray.optString(2);
			// An empty detail URL keeps the gift's current one.
			if (!StringUtils.isEmpty((detailUrl))) {
				gift.setDetailUrl(detailUrl);
			}
			gift.setShareText(dataArray.optString(3));
			gift.setSortOrder(dataArray.optInt(4));
			gift.setGiftObtainState(dataArray.optInt(5));
			gift.setShareUrl(dataArray.optString(6));
		}
		
		return responseCode;
		
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_RESERVE";
	}

	@Override
	protected int getVersion() {
		return 6;
	}

}
