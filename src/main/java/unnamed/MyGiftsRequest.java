/*
 * Sends the titles of the gifts the caller already holds under MY_GIFTS and parses the reply into
 * two caller-owned lists: output[0] gets full GiftInfo records from DATA_A and output[1] gets
 * id-only records from DATA_D.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftsRequest extends ApiRequest {
	public MyGiftsRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "MY_GIFTS";
	}

	@Override
	protected int getVersion() {
		return 6;
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
		// A null or empty input list still sends an empty DATA array.
		List<GiftInfo> items = (List<GiftInfo>) input[0];
		JSONArray data = new JSONArray();
		if (items != null && items.size() > 0) {
			for (GiftInfo ai : items) {
				data.put(ai.getTitle());
			}
		}
		body.put("DATA", data);
		return body;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject body, Object[] output) throws JSONException {
		if (body == null) {
			return responseCode;
		}
		List<GiftInfo> datas = (List<GiftInfo>) output[0];
        List<GiftInfo> deltaDatas = (List<GiftInfo>) output[1];
		// Both DATA_A and DATA_D are required: getJSONArray throws JSONException when either is
		// absent, and by then any DATA_A items have already been appended.
		JSONArray dataArr = body.getJSONArray("DATA_A");
		for (int i = 0; i != dataArr.length(); ++i) {
			// Each item is a positional array: 0 id, 1 author (set only when non-empty), 2 name, 3
			// icon URL, 4 content, 5 code, 6 count as a string, 7 time, 8 package name.
			JSONArray item = dataArr.getJSONArray(i);
			GiftInfo data = new GiftInfo();
			data.setId(item.optString(0));
			String author = item.optString(1);
			if (!TextUtils.isEmpty(author)) {
				data.setAuthor(author);
			}
			data.setName(item.optString(2));
			data.setIconUrl(item.optString(3));
			data.setContent(item.optString(4));
            data.setCode(item.optString(5));
            // Integer.parseInt throws NumberFormatException when index 6 is missing or not an
            // integer string, e.g. "" or "3.5", and it is not caught here.
            data.setCount(Integer.parseInt(item.optString(6)));
			data.setTime(item.optLong(7));
			data.setPackageName(item.optString(8));
			datas.add(data);
		}
        JSONArray deltaDataArr = body.getJSONArray("DATA_D");
        for (int i = 0 ; i != deltaDataArr.length() ; ++i) {
            GiftInfo data = new GiftInfo();
            // DATA_D is a flat array of ids, e.g. ["12","34"] yields two records with only their
            // ids set.
            data.setId(deltaDataArr.optString(i));
            deltaDatas.add(data);
        }
		return responseCode;
	}
}
