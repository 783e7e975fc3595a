/*
 * Requests a page of recommended gifts under key RECOMMEND_GIFTS at version 6. Each DATA entry is
 * turned into a GiftInfo by GiftListProtocol.getGiftInfoFromData and appended to the caller's
 * list.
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
 * 精选礼包列表
 * 
 */
public class RecommendGiftsRequest extends ProtocolRequest {

	public RecommendGiftsRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		root.put("LIST_INDEX_START", args[0]);
		root.put("LIST_INDEX_SIZE", args[1]);
		return root;
	}

	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput) throws JSONException {
		if (resultCode == 200) {
			// Runs only on 200; outInput[0] must be the caller's List<GiftInfo>, which is appended
			// to without being cleared.
			List<GiftInfo> array = (List<GiftInfo>) outInput[0];

			JSONArray data = root.optJSONArray("DATA");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					// Every entry gets the response-level TIMESTEMP string, or "" when it is
					// absent, and a fixed third argument of 0.
					array.add(GiftListProtocol.getGiftInfoFromData(data.optJSONArray(i), root.optString("TIMESTEMP"), 0));
				}
			}
		}
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "RECOMMEND_GIFTS";
	}

	@Override
	protected int getVersion() {
		return 6;
	}
}
