/*
 * Sends the typed search string and gets back suggestion strings plus matched gift items.
 * Suggestions from DATA are appended to the List<String> in output[0]. A non-empty HIT_ITEMS array
 * is parsed by GiftListProtocol into the GiftInfo in output[1], together with the response's
 * TIMESTEMP value.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftListProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时搜索
 */
public class GiftInstantSearchRequest extends ProtocolRequest {

	public GiftInstantSearchRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] input) throws JSONException {
		jsonObject.put("SEARCH_STRING", input[0]); // 搜索字符串
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject json, Object[] outputData) throws JSONException {
		// Any non-200 code returns before either output is touched.
		if (responseCode != 200)
			return responseCode;
		
		List<String> stringList = (List<String>) outputData[0]; // 返回的字符串列表
		GiftInfo gift = (GiftInfo) outputData[1];
		JSONArray strArray = json.optJSONArray("DATA");
		if (null != strArray) {
			for (int i = 0; i < strArray.length(); i++) {
				stringList.add(strArray.optString(i)); 
			}
		}
		
		JSONArray appInfoArray = json.optJSONArray("HIT_ITEMS");
		// An empty HIT_ITEMS array leaves the gift in output[1] unchanged.
		if (null != appInfoArray && appInfoArray.length() > 0) {
			GiftListProtocol.parseGiftInfoFromData(appInfoArray, gift, json.optString("TIMESTEMP"));
		}
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_INSTANT_SEARCH_RESULT";
	}

	@Override
	protected int getVersion() {
		return 6;
	}

}
