/*
 * Fetches one page of a gift list and also supplies the row parser that other requests reuse.
 * parseResponseBody clears the list in output[0] and advances the stored list timestamp when the
 * response carries a newer TIMESTEMP. It then builds a GiftInfo for each DATA row through
 * createGiftInfo, which delegates to fillGiftInfo. The list type in output[1] decides whether
 * index 19 of a row is a ranking or a count range. Results are not cached, and the cache key is
 * built from the list type.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包列表
 */
public class GiftListRequest extends ProtocolRequest {
	
	public GiftListRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] input) throws JSONException {
		jsonObject.put("TYPE", input[0]); // 列表类型
		jsonObject.put("LIST_INDEX_START", input[1]); // 列表起始位置
		jsonObject.put("LIST_INDEX_SIZE", input[2]);  // 列表大小
		jsonObject.put("GIFT_TYPE", input[3]);  // 礼包类型
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject response, Object[] output) throws JSONException {
		if (response == null)
			return responseCode;
		
		List<GiftInfo> list = (List<GiftInfo>) output[0];
		// Clearing means each call replaces the list contents instead of appending as
		// GiftsMoreRequest does.
		list.clear();
		
		String timestamp = response.optString("TIMESTEMP");
		
		long gts = AppSettings.getInstance(context).getGiftListTimestampAlt();
		
		// With TIMESTEMP "1700" and a stored 1500, the stored value becomes 1700 and the read flag
		// is set; a non-numeric value makes Long.valueOf throw NumberFormatException.
		if (!StringUtils.isEmpty(timestamp) && (Long.valueOf(timestamp) > gts)) {
			AppSettings.getInstance(context).setGiftListTimestampAlt(Long.valueOf(timestamp));
			AppSettings.getInstance(context).setGiftListReadedAlt(true);
		}
		
		JSONArray dataArray = response.getJSONArray("DATA");
		for (int i = 0, n = dataArray.length(); i < n; ++i) {		
			// The type is read through toString, so output[1] can be an Integer or a numeric
			// String.
			list.add(createGiftInfo(dataArray.getJSONArray(i), timestamp, Integer.parseInt(output[1].toString())));
		}
		
		putListMeta(list, new String[]{"DATA"});
		
		return responseCode;
	}

	public static void fillGiftInfo(JSONArray dataArray, GiftInfo gift, String timestamp) {
		// Type 0 selects the layout where index 19 is the ranking.
		fillGiftInfo(dataArray, gift, timestamp, 0);
	}

	public static void fillGiftInfo(JSONArray dataArray, GiftInfo gift, String timestamp, int type) {
		if (gift != null) {
			gift.setTitle(dataArray.optString(0));
			String author = dataArray.optString(1);
			// An empty author leaves the gift's existing author in place.
			if (!TextUtils.isEmpty(author)) {
				gift.setAuthor(author);
			}
			
			gift.setStartDate(dataArray.optString(2));
			gift.setPackageName(dataArray.optString(3));

			gift.setImageUrl(dataArray.optString(4));
			gift.setIconUrl(dataArray.optString(5));
			gift.setDetailUrl(dataArray.optString(6));

			gift.setShareText(dataArray.optString(7));
			gift.setSortOrder(dataArray.optInt(8));
			gift.setRemaining(dataArray.optInt(9));
			gift.setShareUrl(dataArray.optString(10));

			gift.setPrice(dataArray.optInt(11));
			gift.setRuleCode(dataArray.optInt(12));
			// Tags are parsed only when index 13 is non-empty; a parse failure is printed and
			// skipped, so the rest of the row still fills.
			if (!StringUtils.isEmpty(dataArray.optString(13))) {
				try {
					gift.setTagsFromJson(dataArray.getJSONArray(13));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			gift.setExtraNote(dataArray.optString(14, ""));
			gift.setCacheTime(dataArray.optLong(15));
			gift.setLinkUrl(dataArray.optString(16).replace(" ", ""));
			gift.setLinkUrlValue(dataArray.optString(17));
			
			gift.setRewardTip(dataArray.optString(18));
			
			// 类型 10 和 11 的数据不带礼包类型字段
			if (type == 10 || type == 11) {
				BannerListRequest.parseCountRange(dataArray.optString(19), gift);
				gift.setRanking(2);
			}
			else {
				// For other types, index 19 must be numeric or parseInt throws, and the count
				// range moves to index 20.
				gift.setRanking(Integer.parseInt(dataArray.optString(19)));
				BannerListRequest.parseCountRange(dataArray.optString(20), gift);
			}
			
			// The flag keeps the list type that chose this layout.
			gift.setFlag(type);
			gift.setPublisher(dataArray.optString(21));
			gift.setChecked(dataArray.optInt(22));
			gift.setSourceTag(dataArray.optString(23));
			gift.setAppShortName(dataArray.optString(24, gift.getAppShortName()));
			// The response timestamp is stored through setRule; GiftsMoreRequest passes null here.
			gift.setRule(timestamp);
		}
	}
	
	public static GiftInfo createGiftInfo(JSONArray dataArray, String timestamp, int type) {
		GiftInfo gift = new GiftInfo();
		fillGiftInfo(dataArray, gift, timestamp, type);
		return gift;
	}
	
	@Override
	protected String buildKey(Object... objects) {
		// The key adds the list type, so type 3 gives "GIFT_LIST_3".
		return "GIFT_LIST_" + objects[0];
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_LIST";
	}

	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}

}
