/*
 * Loads search-page recommendations through the banner list parsing, without caching, and adds a
 * hit flag and recommendation text to each app.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索页面的推荐信息列表。
 */
public class SearchRecommendRequest extends BannerListRequest {

	public SearchRecommendRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "SEARCH_RECOMMEND";
	}
	
	@Override
	protected boolean isCacheable() {
		return false;
	}
	
	// The last two entries hold the hit flag and the recommendation text
	@Override
	protected AppInfo parseAppInfoItem(JSONArray appItem) throws JSONException
	{
		AppInfo appInfo = super.parseAppInfoItem(appItem);
		// For a 10-element item, element 8 equal to 1 marks a hit and element 9 is the text; any
		// other value, or a missing one read as 0, leaves the flag false.
		appInfo.setHitItem(appItem.optInt(appItem.length()-2) == 1);
		appInfo.setRecommDescr(appItem.optString(appItem.length()-1));
		return appInfo;
	}	
}
