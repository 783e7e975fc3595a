/*
 * Turns a cached or fetched JSON array of strings into one SearchKeywordsInfo per element,
 * appended to items; fetching and caching belong to CachedRequest.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 热门搜个关键字
 */
public class TopKeywordsRequest extends CachedRequest {
    public TopKeywordsRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "TOP_KEYWORDS";
    }

    @Override
    protected void parseItems(String json, List<SearchKeywordsInfo> items) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int index = 0; index < jsonArray.length(); index++) {
            SearchKeywordsInfo info = new SearchKeywordsInfo();
            // optString yields an empty string for a null element, so every array slot still
            // produces an item.
            info.setKeywords(jsonArray.optString(index));
            items.add(info);
        }
    }
}
