/*
 * Requests the shorter form of a gift's detail and merges it into a GiftInfo that already holds
 * summary fields. Here the DATA array starts at the detail URL, so indices 0 to 10 map to later
 * fields than in GiftDetailCompleteRequest. The other-gifts children, the level and the ranking
 * are parsed the same way as there. output[0] is the gift; a null gift or a non-200 response
 * leaves it unchanged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包详情
 */
public class GiftDetailRequest extends ProtocolRequest {

	public GiftDetailRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] input) throws JSONException {
		// Nothing casts input[0], so whatever type the caller passes is put into the body as it
		// is.
		jsonObject.put("GIFT_ID", input[0]);
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject response, Object[] output) throws JSONException {
		if (response == null || responseCode != 200)
			return responseCode;
		
		GiftInfo gift = (GiftInfo) output[0];
		
		if (gift != null) {
			String data = response.getString("DATA");
			if (!TextUtils.isEmpty(data)) {
				JSONArray dataArray = new JSONArray(data);
				for (int i = 0; i < dataArray.length(); i++) {
					gift.setDetailUrl(dataArray.optString(0));
					gift.setShareText(dataArray.optString(1));
					gift.setSortOrder(dataArray.optInt(2));
					gift.setRemaining(dataArray.optInt(3));
					gift.setShareUrl(dataArray.optString(4));

					gift.setReceiveTip(dataArray.optString(5));
					gift.setUsageTip(dataArray.optString(6));
					gift.setValidTime(dataArray.optString(7));
					gift.setEndDate(dataArray.optString(8));
					gift.setLinkUrlValue(dataArray.optString(9));
					// Index 10 carries the count range string, which BannerListRequest parses into
					// the same gift.
					BannerListRequest.parseCountRange(dataArray.optString(10), gift);
				}
			}
			
			// The level receives the total number of other gifts and defaults to 0.
			gift.setLevel(response.optInt("OTHER_GIFTS_TOTAL_NUM",0));
			String otherGifts = response.getString("OTHER_GIFTS");
			if (!TextUtils.isEmpty(otherGifts)) {
				JSONArray otherGiftsArray = new JSONArray(otherGifts);
				List<GiftInfo> children = new ArrayList<GiftInfo>();
				for (int i = 0; i < otherGiftsArray.length(); i++) {
					String otherGift = otherGiftsArray.optString(i);
					if (!TextUtils.isEmpty(otherGift)) {
						JSONArray array = new JSONArray(otherGift);
						GiftInfo child = new GiftInfo();
						child.setTitle(array.optString(0));
						child.setStartDate(array.optString(1));
						children.add(child);
					}
				}
				gift.setChildren(children);
			}
			
			String rank= response.optString("GIFT_TYPE");
			// An empty or non-numeric GIFT_TYPE makes parseInt throw NumberFormatException after
			// the other fields are already set.
			gift.setRanking(Integer.parseInt(rank));
		}
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_DETAIL";
	}

	@Override
	protected int getVersion() {
		return 6;
	}
}
