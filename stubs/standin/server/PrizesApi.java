/*
 * Stand-in market server: what points buy (GET_UNLOGIN_EXCHANGEGIFTINFO), from the "prizes" section of catalog.json;
 * GIFT_FROM 2 asks for the redeemable prizes, 1 for the lottery's, cheapest first; and a guest's lottery
 * (GET_UNLOGIN_LOTTERYDRAWINFO), as the task server answers its parts (PointsApi.guestLottery).
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrizesApi {
    private final List<JSONObject> prizes = new ArrayList<>();

    private PrizesApi() throws IOException, JSONException {
        JSONArray list = GiftsApi.section("prizes");
        for (int i = 0; i < list.length(); i++) {
            prizes.add(list.getJSONObject(i));
        }
        prizes.sort((a, b) -> Integer.compare(a.optInt("points"), b.optInt("points")));
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            handlers.put("GET_UNLOGIN_EXCHANGEGIFTINFO", new PrizesApi()::guestList);
            handlers.put("GET_UNLOGIN_LOTTERYDRAWINFO", (req, res) -> res.put("DATA_PASSTHROUGH",
                    PointsApi.guestLottery(catalog.baseUrl)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void guestList(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject p : prizes) {
            if (p.optInt("from") == req.optInt("GIFT_FROM", 2)) {
                shown.add(p);
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(shown, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject p : page.items) {
            data.put(new JSONObject().put("giftId", p.optLong("id")).put("giftType", p.optInt("type"))
                    .put("giftFrom", p.optInt("from")).put("giftName", p.optString("name"))
                    .put("giftImage", "").put("remark", "").put("useWay", "").put("useRange", "")
                    .put("giftQty", String.valueOf(p.optInt("qty"))).put("giftValue", p.optInt("points"))
                    .put("more", p.optInt("qty") > 0));
        }
        res.put("DATA_PASSTHROUGH", data);
    }
}
