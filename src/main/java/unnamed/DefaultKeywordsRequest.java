/*
 * Parses default search keywords. DATA is a JSON array of [keyword, score] pairs, each appended to
 * the caller's list, and any entry that is not an array is skipped.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DefaultKeywordsRequest extends CachedRequest {

	public DefaultKeywordsRequest(Context context) {
		super(context);
	
	}

	@Override
	protected void parseItems(String dataString,List<SearchKeywordsInfo> keywordsList) throws JSONException {
	
		// The list is appended to, not cleared, so earlier keywords remain.
		JSONArray keywordsArray = new JSONArray(dataString);
		for (int i = 0; i < keywordsArray.length(); i++) {
			JSONArray keywordsArr = keywordsArray.optJSONArray(i);
			if (keywordsArr != null) {
				SearchKeywordsInfo info = new SearchKeywordsInfo();
				info.setKeywords(keywordsArr.optString(0));
				info.setScore(keywordsArr.optInt(1));
				keywordsList.add(info);
			}

		}
	}

	@Override
	public String getProtocolKey() {
		return "DEFAULT_KEYWORDS";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

}
