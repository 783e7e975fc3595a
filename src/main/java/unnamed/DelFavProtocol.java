/*
 * Removes favourites. The first input may be a List of Long IDs or a single Long, and either way
 * it is sent as the IDS array. The reply body is ignored and only the response code is returned.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：取消收藏协议
 */
public class DelFavProtocol extends ApiTask {

    public DelFavProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        JSONArray array = new JSONArray();
        // Any other type, null included, fails both checks and sends an empty IDS array. For
        // example, an Integer 5 yields IDS = [].
        if (input[0] instanceof List) {
            List<Long> ids = (List<Long>) input[0];
            for (Long id : ids) {
                array.put(id);
            }
        } else {
            if (input[0] instanceof Long) {
                Long id = (Long) input[0];
                array.put(id);
            }
        }
        jsonObject.put("IDS", array);
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        return responseCode;
    }

    @Override
    public String getProtocolKey() {
        return "DEL_FAV";
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
