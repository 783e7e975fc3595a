/*
 * Pages through more gifts for one package name. The input order is package name, start index,
 * then page size. Each DATA row is filled through GiftListRequest.fillGiftInfo with no timestamp
 * and type 0, and the result is appended to output[0]. Subclasses override only the body and keep
 * this parsing.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsMoreRequest extends ProtocolRequest {
    public GiftsMoreRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] input) throws JSONException {
        jsonObject.put("PACKAGE_NAME", input[0]);
        jsonObject.put("LIST_INDEX_START", input[1]);
        jsonObject.put("LIST_INDEX_SIZE", input[2]);
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject response, Object[] output) throws JSONException {
        if (response == null)
            return responseCode;
        
        List<GiftInfo> list = (List<GiftInfo>) output[0];
        // getJSONArray throws when DATA is absent; the list is not cleared, so successive pages
        // accumulate.
        JSONArray dataArray = response.getJSONArray("DATA");
        for (int i = 0, n = dataArray.length(); i < n; ++i) {
            JSONArray data = dataArray.getJSONArray(i);
            GiftInfo gift = new GiftInfo();
            // Type 0 means index 19 of each row is parsed as the ranking and must be numeric.
            GiftListRequest.fillGiftInfo(data, gift, null);
            list.add(gift);
        }
        
        return responseCode;
    }

    @Override
    public String getProtocolKey() {
        return "GIFTS_MORE";
    }

    @Override
    protected int getVersion() {
        return 6;
    }
}
