/*
 * Fetches the full detail of one gift by id and writes it into a GiftInfo supplied by the caller.
 * buildRequestBody sends input[0] as GIFT_ID. On a 200 response, parseResponseBody reads the DATA
 * string as a positional JSON array, maps indices 0 to 27 onto the gift, then builds a child list
 * from OTHER_GIFTS and sets the ranking from GIFT_TYPE. The gift must be output[0]; when it is
 * null nothing is parsed, but the response code is still returned.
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
public class GiftDetailCompleteRequest extends ProtocolRequest {

	public GiftDetailCompleteRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] input) throws JSONException {
		// The cast means input[0] must be a String; any other type throws ClassCastException
		// before the request is sent.
		jsonObject.put("GIFT_ID", (String) input[0]);
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject response, Object[] output) throws JSONException {
		// A non-200 code or a missing body returns early and leaves the output gift untouched.
		if (response == null || responseCode != 200)
			return responseCode;
		
		GiftInfo gift = (GiftInfo) output[0];
		
		if (gift != null) {
			// getString throws JSONException when DATA is absent; an empty DATA string skips the
			// field mapping but still parses OTHER_GIFTS.
			String data = response.getString("DATA");
			if (!TextUtils.isEmpty(data)) {
				JSONArray dataArray = new JSONArray(data);
				for (int i = 0; i < dataArray.length(); i++) {
					gift.setTitle(dataArray.optString(0));
					gift.setAuthor(dataArray.optString(1));
					gift.setStartDate(dataArray.optString(2));
					gift.setPackageName(dataArray.optString(3));
					gift.setImageUrl(dataArray.optString(4));
					gift.setIconUrl(dataArray.optString(5));
					gift.setDetailUrl(dataArray.optString(6));
					gift.setShareText(dataArray.optString(7));
					gift.setSortOrder(dataArray.optInt(8));
					gift.setRemaining(dataArray.optInt(9));
					gift.setShareUrl(dataArray.optString(10));
					
					gift.setReceiveTip(dataArray.optString(11));
					gift.setUsageTip(dataArray.optString(12));
					gift.setValidTime(dataArray.optString(13));
					gift.setEndDate(dataArray.optString(14));
					gift.setLinkUrlValue(dataArray.optString(15));
					gift.setPrice(dataArray.optInt(16));
					gift.setRuleCode(dataArray.optInt(17));
					// Unlike the opt calls around it, getJSONArray throws when index 18 is missing
					// or is not an array, which stops the rest of the parse.
					gift.setTagsFromJson(dataArray.getJSONArray(18));
					gift.setExtraNote(dataArray.optString(19, ""));
					gift.setCacheTime(dataArray.optLong(20));
					// Spaces are stripped from the link, so "a b.html" becomes "ab.html".
					gift.setLinkUrl(dataArray.optString(21).replace(" ", ""));
					gift.setRewardTip(dataArray.optString(22));
					// BannerListRequest.parseCountRange reads the index-23 string and sets its
					// fields on this same gift.
					BannerListRequest.parseCountRange(dataArray.optString(23), gift);
					gift.setPublisher(dataArray.optString(24));
					gift.setChecked(dataArray.optInt(25));
					gift.setSourceTag(dataArray.optString(26));
					// The gift's current short name is the fallback, so a row without index 27
					// keeps the value already set.
					gift.setAppShortName(dataArray.optString(27, gift.getAppShortName()));
				}														
			}
			
			// A missing OTHER_GIFTS_TOTAL_NUM stores 0 as the level.
			gift.setLevel(response.optInt("OTHER_GIFTS_TOTAL_NUM",0));
			String otherGifts = response.getString("OTHER_GIFTS");
			if (!TextUtils.isEmpty(otherGifts)) {
				JSONArray otherGiftsArray = new JSONArray(otherGifts);
				List<GiftInfo> children = new ArrayList<GiftInfo>();
				for (int i = 0; i < otherGiftsArray.length(); i++) {
					String otherGift = otherGiftsArray.optString(i);
					if (!TextUtils.isEmpty(otherGift)) {
						// Each entry is itself a JSON array string holding a title and then a
						// start date; a child gets only those two fields.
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
			// A missing GIFT_TYPE gives an empty string from optString, and parseInt then throws
			// NumberFormatException.
			gift.setRanking(Integer.parseInt(rank));
		}
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_DETAIL_COMPLETE";
	}

	@Override
	protected int getVersion() {
		return 6;
	}
}
