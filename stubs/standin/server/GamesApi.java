/*
 * Stand-in market server: the H5 games list (H5_GAMES), from the "h5Games" section of catalog.json, paged by the
 * request's LIST_INDEX_START / LIST_INDEX_SIZE (each game's page lies under /h5/ of this server); and the plug-in
 * switches of GET_CONFIG's PLUGIN_SWITCH, rows [package, 1|0] from the "plugins" section.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GamesApi {
    private final Catalog catalog;
    private final List<JSONObject> games = new ArrayList<>();
    private final JSONArray plugins;

    private GamesApi(Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        JSONArray all = GiftsApi.section("h5Games");
        for (int i = 0; i < all.length(); i++) {
            games.add(all.getJSONObject(i));
        }
        plugins = GiftsApi.section("plugins");
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            GamesApi g = new GamesApi(catalog);
            handlers.put("H5_GAMES", g::h5Games);
            MarketApi.Handler config = handlers.get("GET_CONFIG");
            handlers.put("GET_CONFIG", (req, res) -> {
                config.answer(req, res);
                res.put("PLUGIN_SWITCH", g.pluginSwitch());
            });
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void h5Games(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject g : Catalog.page(games, req.optInt("LIST_INDEX_START"), req.optInt("LIST_INDEX_SIZE")).items) {
            data.put(new JSONObject().put("GAME_ID", g.optString("id")).put("GAME_NAME", g.optString("name"))
                    .put("GAME_ICON", catalog.baseUrl + "/img/h5/" + g.optString("id") + ".png")
                    .put("GAME_TYPE_NAME", g.optString("type"))
                    .put("H5_GAME_URL", catalog.baseUrl + "/h5/" + g.optString("id") + ".html"));
        }
        res.put("DATA", data.toString());
    }

    private JSONArray pluginSwitch() throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject p = plugins.getJSONObject(i);
            rows.put(new JSONArray().put(p.optString("package")).put(p.optInt("on")));
        }
        return rows;
    }
}
