/*
 * Runs an exact search and uses BannerListRequest's handling of the reply. The inputs are query,
 * package name, start index, page size, query condition, adapter and an optional ID.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索精确
 *
 */
public class SearchExactProtocol extends BannerListRequest {
    public SearchExactProtocol(Context context) {
        super(context);
    }

    @Override
    protected boolean isCacheable() {
        try {
            // Only the first page, with start index 0, is cached. Null or empty input turns
            // caching off, and a start index that is not an Integer falls back to the parent's
            // rule.
            return input == null || input.length <= 0 ? false : (Integer) input[2] == 0;
        } catch (ClassCastException ex) {
            // 强转失败时回退到默认判断
            return super.isCacheable();
        }
    }

    @Override
    protected String buildKey(Object... input) {
        // The key holds only the query and package name, which is enough because only start index
        // 0 is ever cached.
        return getProtocolKey() + "_" + input[0] + "_" + input[1];
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {
        json.put("SEARCH_QUERY", (String) input[0]);
        json.put("PACKAGE_NAME", input[1]);
        json.put("LIST_INDEX_START", (Integer) input[2]);
        json.put("LIST_INDEX_SIZE", (Integer) input[3]);
        json.put("QUERY_CONDITION", (String) input[4]);
        json.put("ADAPTER", (Integer) input[5]);

        // The ID is sent only when exactly seven inputs are given.
        if (input.length == 7) {
            json.put("ID", (Long) input[6]);
        }

        return json;
    }

    @Override
    public String getProtocolKey() {
        return "SEARCH_EXACT";
    }

}
