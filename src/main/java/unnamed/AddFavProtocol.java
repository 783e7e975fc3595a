/*
 * Adds one item to the favourites: the request carries the item ID from the first input, and the
 * reply's FAV_ID and MSG are copied into the caller's map in output[0]. The response code is
 * returned unchanged, whatever the body holds.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：加入收藏协议
 */
public class AddFavProtocol extends ApiTask {

    public AddFavProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("ID", input[0]); // ID
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        if (jsonObject != null) {
            Map<String, String> result = null;
            try {
                // output[0] must be a mutable Map. If this cast fails, result stays null and
                // nothing is cleared. A failure after the cast empties the map, so the caller
                // never gets a half-filled result.
                result = (Map<String, String>) output[0];
                result.put("FAV_ID", jsonObject.optString("FAV_ID"));
                result.put("MSG", jsonObject.optString("MSG"));
                jsonObject.optString("kdkd");
            } catch (Exception e) {
                if (result != null)
                    result.clear();
            }
        }
        return responseCode;
    }

    @Override
    public String getProtocolKey() {
        return "ADD_FAV";
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
