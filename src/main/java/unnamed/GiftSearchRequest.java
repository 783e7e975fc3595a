/*
 * Runs a paged search by sending the query, start index and page size. A 200 response fills two
 * caller lists: one gets at most two game rows and the other gets every gift row. Rows arrive as
 * positional JSON arrays, so each field is read by its index. The status code is returned whether
 * or not parsing ran.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftListProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftSearchRequest extends ProtocolRequest {
    
    public GiftSearchRequest(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody,
            Object[] params) throws JSONException {
        requestBody.put("SEARCH_QUERY", params[0]);
        requestBody.put("LIST_INDEX_START", params[1]);
        requestBody.put("LIST_INDEX_SIZE", params[2]);
        return requestBody;
    }
    
    @Override
    protected int parseResponseBody(int statusCode,
            JSONObject responseBody, Object[] output) throws JSONException {
        if (statusCode == 200) {
            List<AppUpdateInfo2> gameList = (List<AppUpdateInfo2>) output[0];
            List<GiftInfo> giftList = (List<GiftInfo>) output[1];
            JSONArray array = responseBody.optJSONArray("GAME_DATA");
            if (array != null) {
                // Only the first two game rows are kept. A response with five rows yields two, and
                // a response with one row yields one.
                int count = array.length() >= 2 ? 2 : array.length();
                for (int i = 0; i < count; ++i) {
                    // Game row columns by index are 0 app id, 1 icon URL, 2 name, 3 version, 4
                    // count, 5 rating and 6 size. A missing column falls back to the optX default.
                    JSONArray item = array.optJSONArray(i);
                    AppUpdateInfo2 update = new AppUpdateInfo2();
                    update.setAppId(item.optLong(0));
                    update.setIconUrl(item.optString(1));
                    update.setName(item.optString(2));
                    update.setVersion(item.optString(3));
                    update.setCount(item.optInt(4));
                    update.setRating(item.optInt(5));
                    update.setSize(item.optString(6));
                    gameList.add(update);
                }
            }
            array = responseBody.optJSONArray("GIFT_DATA");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONArray item = array.optJSONArray(i);
                    // Gift rows are built by the shared GiftListProtocol parser with an empty
                    // string and 0 as its extra arguments.
                    giftList.add(GiftListProtocol.getGiftInfoFromData(item, "", 0));
                }
            }
        }
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "GIFT_SEARCH_RESULT";
    }

    /**
     * Protocol version 6 is reported for this key.
     */
    @Override
    protected int getVersion() {
        return 6;
    }

}
