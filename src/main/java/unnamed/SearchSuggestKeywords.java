/*
 * Requests suggested search keywords, reusing the base keyword request's body building and
 * response handling and supplying only the item parser. Each DATA element is itself JSON array
 * text that becomes one keyword entry of type 3, holding a keyword and a package name.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestKeywords extends BaseKeywordRequest {
    public SearchSuggestKeywords(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        return super.buildRequestBody(request, pn);
    }

    @Override
    protected void parseItems(String data, List<SearchKeywordsInfo> list)
            throws JSONException {
        JSONArray array = new JSONArray(data);
        JSONArray subArray;
        int len = array.length();

        for (int i = 0; i < len; i++) {
            SearchKeywordsInfo info = new SearchKeywordsInfo();
            // Each element is read as a string and parsed again, so an element that is not valid
            // JSON array text throws JSONException and aborts the remaining items.
            subArray = new JSONArray(array.optString(i));
            info.setType8(3);
            info.setKeywords(subArray.optString(0));
            info.setPackageName(subArray.optString(1));
            list.add(info);
        }
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        return super.parseResponseBody(status, response, output);
    }

    @Override
    public String getProtocolKey() {
        return "SEARCH_SUGGEST_KEYWORDS";
    }

}
