/*
 * Sends a partial search string and parses the reply into the InstantSearchInfo that the caller
 * supplies in output[0]. Each DATA string becomes a keyword entry carrying the suggestion color
 * and the echoed search string, and HIT_ITEMS rows become app entries. The colors and the search
 * string are also copied onto the info object. A null body leaves it untouched.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantSearchSuggest extends BannerListRequest {
	public InstantSearchSuggest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input)
			throws JSONException {
		body.put("SUGGEST_STRING", input[0]);
		return body;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		if (body == null) {
			return statusCode;
		}

		InstantSearchInfo instantSearchInfo = (InstantSearchInfo) output[0];
		// DATA arrives as text and is reparsed into an array. Two strings, for example, give two
		// entries that share the same title color and subtitle.
		JSONArray suggestList = new JSONArray(
				body.optString("DATA"));
		String keywordColor = body
				.optString("SUGGEST_COLOR");
		String transWord = body.optString("SUGGEST_STRING");
		List<SearchKeywordsInfo> tempList = new ArrayList<SearchKeywordsInfo>();

		for (int i = 0, count = suggestList.length(); i < count; i++) {
			SearchKeywordsInfo info = new SearchKeywordsInfo();
			String keywords = suggestList.optString(i);
			info.setKeywords(keywords);
			info.setTitle(keywordColor);
			info.setSubtitle(transWord);
			tempList.add(info);
		}
		putListMeta(tempList, new String[] { "DATA" });
		instantSearchInfo.setSearchString(transWord);

		List<AppInfo> appList = new ArrayList<AppInfo>();
		String hitItems = body.optString("HIT_ITEMS");
		// Hit items are parsed only when the HIT_ITEMS text is non-empty; otherwise the info still
		// gets an empty app list.
		if (!StringUtils.isEmpty(hitItems)) {
			JSONArray hitList = new JSONArray(hitItems);
			for (int i = 0, size = hitList.length(); i < size; i++) {
				JSONArray appListInfo = hitList.optJSONArray(i);
				AppInfo app = parseAppInfoItem(appListInfo);
				// The last element of each hit row is an optional note. It is applied only when
				// parseAppInfoItem returned an item.
				String description = appListInfo.optString(appListInfo.length() - 1);
				if(app != null && !StringUtils.isEmpty(description)) {
					app.setNotesTwo(appListInfo.optString(appListInfo.length() - 1));
				}
				if (app != null) {
					appList.add(app);
				}
			}
			putListMeta(appList, new String[] { "HIT_ITEMS" });
		}
		instantSearchInfo.setHitItems(appList);
		instantSearchInfo.setSearchResult(tempList);
		
		instantSearchInfo.setSuggestColor(keywordColor);
		instantSearchInfo.setDescribeColor(body
		.optString("DESCRIBE_COLOR"));
		return statusCode;
	}

	@Override
	public String getProtocolKey() {
		return "INSTANT_SEARCH_SUGGEST";
	}
}
