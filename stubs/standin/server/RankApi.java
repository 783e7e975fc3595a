/*
 * Stand-in market server: the ranking lists of the Apps and Games tabs and of the ranking screens, each the catalogue's
 * apps or games in the order of the rank asked for, a page at a time.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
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
        // The game channel: online games, single-player games, and the games opening new servers.
        handlers.put("ONLINE_GAME_LIST", (req, res) -> api.putPage(req, res, "DATA",
                catalog.ranked(games(catalog, true), "downloads")));
        handlers.put("CONSOLE_GAME_LIST", (req, res) -> api.putPage(req, res, "DATA",
                catalog.ranked(games(catalog, false), "downloads")));
        handlers.put("NEW_SERVICE_LIST_NEW", (req, res) -> newServers(catalog, req, res));
    }

    static List<JSONObject> games(Catalog catalog, boolean online) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : catalog.kind("game")) {
            if (g.optBoolean("online") == online) {
                out.add(g);
            }
        }
        return out;
    }

    /**
     * NEW_SERVICE_LIST_NEW: TYPE 1 lists the games whose next server opens soon (catalogue "server": "NAME opens DATE
     * TIME"), earliest first, grouped by day; TYPE 2 (test servers) has none in the catalogue.
     */
    private static void newServers(Catalog catalog, JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject g : catalog.kind("game")) {
            if (req.optInt("TYPE") == 1 && g.has("server")) {
                games.add(g);
            }
        }
        games.sort(Comparator.comparing((JSONObject g) -> g.optString("server").split(" opens ")[1]));
        Catalog.Page<JSONObject> page = Catalog.page(games, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray groups = new JSONArray();
        JSONArray rows = new JSONArray();
        List<String> days = new ArrayList<>();
        for (JSONObject g : page.items) {
            String[] server = g.optString("server").split(" opens ");
            String day = server[1].split(" ")[0];
            if (!days.contains(day)) {
                days.add(day);
                groups.put(new JSONArray().put(day).put(days.size()));
            }
            JSONArray row = catalog.appArray(g);
            // The server fields after the app's: category, reminder state, server name, server id, opened, test mode,
            // group, opening time, activation codes (total, left, taken, code), extra media.
            row.put("").put(String.valueOf(g.optInt("category"))).put(0).put(server[0]).put(g.optLong("id") + "-" + server[0])
                    .put(0).put(0).put(day).put(server[1]).put(0).put(0).put(0).put("").put(new JSONObject());
            rows.put(row);
        }
        res.put("GROUP", groups).put("DATA", rows).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** The apps of a channel: "1" apps, "0" games, anything else all. */
    static List<JSONObject> channel(Catalog catalog, String category) {
        return catalog.kind("1".equals(category) ? "app" : "0".equals(category) ? "game" : null);
    }
}
