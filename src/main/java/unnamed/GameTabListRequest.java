/*
 * Caches the raw GAME_TAB_LIST response JSON in AppSettings, and parseTabList later turns that
 * cached string into TabInfo2 items. A 200 with a body stores the whole body, a 204 clears the
 * cache with null, and any other status leaves it unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏类型列表
 * 
 */
public class GameTabListRequest extends ProtocolRequest {

    public GameTabListRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GAME_TAB_LIST";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
        return req;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
        if (res != null && status == 200) {
            AppSettings.getInstance(context).setGameTabList(res.toString());

        } else if (status == 204) {
            AppSettings.getInstance(context).setGameTabList(null);
        }
        return status;
    }

    /**
     * Returns null, not an empty list, for null input, missing or empty DATA, or any parse error,
     * so callers must check for null.
     */
    public static List<TabInfo2> parseTabList(String json) {
        try {
            if (json != null) {
                JSONArray arr = new JSONObject(json).optJSONArray("DATA");

                if (arr != null && arr.length() > 0) {
                    List<TabInfo2> result = new ArrayList<TabInfo2>(arr.length());

                    for (int i = 0; i < arr.length(); ++i) {
                        JSONArray data = arr.optJSONArray(i);

                        // Rows that are not arrays are skipped, so the result can be shorter than
                        // DATA.
                        if (data != null) {
                            TabInfo2 item = new TabInfo2();
                            // Server tab ids are shifted down by one, so 1 becomes 0.
                            item.setTabId(data.optInt(0) - 1);
                            item.setTabName(data.optString(1));
                            // Every parsed tab gets type13 set to 1.
                            item.setType13(1);
                            result.add(item);
                        }
                    }
                    return result;
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }
}
