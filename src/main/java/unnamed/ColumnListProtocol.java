/*
 * Fetches the list of headline columns. A 200 reply rewrites the caller's TitleIndex list in
 * output[0], and other codes leave the list untouched. The request body carries no extra fields,
 * and replies are marked not cacheable.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：取得头条栏目列表协议
 */
public class ColumnListProtocol extends ApiTask {

    public ColumnListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        if (responseCode == 200) {
            List<TitleIndex> indices = (List<TitleIndex>)output[0];
            // Holding the context's monitor stops two rebuilds run through this code from
            // interleaving their clear and add steps on the same list.
            synchronized (context) {
                JSONArray data = jsonObject.getJSONArray("COLUMNS");
                indices.clear();

                // A 200 response without COLUMNS throws JSONException before the list is cleared.
                for (int i = 0; i < data.length(); i++) {
                    // Each column is a three-element array of numeric index, title and checked
                    // flag, and the flag is true only above zero. For example, [3, "News", 1]
                    // gives index 3, checked. A non-array entry leaves group null and throws
                    // NullPointerException.
                    JSONArray group = data.optJSONArray(i);
                    TitleIndex index = new TitleIndex();
                    index.setIndex(group.optInt(0));
                    index.setTitle(group.optString(1));
                    index.setChecked(group.optInt(2) > 0);
                    indices.add(index);
                }
            }
        }
        return responseCode;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    public void cacheResponse(int responseCode, String jsonString) {
        super.cacheResponse(responseCode, jsonString);
    }

    @Override
    public String getProtocolKey() {
        return "COLUMN_LIST";
    }
}
