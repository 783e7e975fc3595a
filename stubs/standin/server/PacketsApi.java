/*
 * Stand-in market server: the red-packet assistant (ASSIST_MONEY), from the "packets" section of catalog.json: the
 * apps that hand out red packets, as single-app banners in the list's order.
 */
package standin.server;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PacketsApi {
    private final Catalog catalog;
    private final JSONArray packets;

    private PacketsApi(Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        packets = GiftsApi.section("packets");
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            handlers.put("ASSIST_MONEY", new PacketsApi(catalog)::assist);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void assist(JSONObject req, JSONObject res) throws JSONException {
        JSONArray banners = new JSONArray();
        for (int i = 0; i < packets.length(); i++) {
            JSONObject p = packets.getJSONObject(i);
            JSONObject a = catalog.app(p.optLong("app"));
            String image = catalog.baseUrl + "/img/packet/" + a.optLong("id") + ".png";
            banners.put(new JSONArray().put(1).put("p" + a.optLong("id")).put(i + 1).put(0).put(image)
                    .put(p.optString("title")).put(catalog.appArray(a)).put(0).put(JSONObject.NULL).put(image));
        }
        res.put("BANNER", banners.toString()).put("NEW_DATA", 0).put("TIMESTAMP", System.currentTimeMillis() / 1000);
    }
}
