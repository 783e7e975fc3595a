/*
 * Stand-in market server: the ranking lists of the Apps and Games tabs and of the ranking screens, each the catalogue's
 * apps or games in the order of the rank asked for, a page at a time.
 */
package standin.server;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RankApi {
    private RankApi() {
    }

    static void register(MarketApi api, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        // The hot list of a channel: CATEGORY "1" = apps, "0" = games; most downloaded first.
        handlers.put("TOP_LIST_ALL", (req, res) -> api.putPage(req, res, "DATA",
                catalog.ranked(channel(catalog, req.optString("CATEGORY")), "downloads")));
        // Editorial cards above the hot list: the catalogue has none, so the app falls back to the hot list.
        handlers.put("HOT_APP_BANNERS", (req, res) -> res.put("DATA", new JSONArray()).put("LIST_NEXT_INDEX_START", -1));
    }

    /** The apps of a channel: "1" apps, "0" games, anything else all. */
    static List<JSONObject> channel(Catalog catalog, String category) {
        return catalog.kind("1".equals(category) ? "app" : "0".equals(category) ? "game" : null);
    }
}
