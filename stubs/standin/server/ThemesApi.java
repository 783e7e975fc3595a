/*
 * Stand-in market server: the skin list (SKIN_LIST_REQ), from the "themes" section of catalog.json: the skins that
 * the asking market's skin version can use, in the section's order, as the positional rows the app parses.
 */
package standin.server;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ThemesApi {
    private ThemesApi() {
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        JSONArray themes;
        try {
            themes = GiftsApi.section("themes");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("SKIN_LIST_REQ", (req, res) -> {
            int version = req.optInt("REQUIRED_VERSION");
            long newest = 0;
            JSONArray rows = new JSONArray();
            for (int i = 0; i < themes.length(); i++) {
                JSONObject t = themes.getJSONObject(i);
                if (t.optInt("skinVersion") > version) {
                    continue;
                }
                newest = Math.max(newest, t.optLong("updated"));
                String file = catalog.baseUrl + "/apk/skin/" + t.optLong("id") + ".theme";
                rows.put(new JSONArray().put(t.optLong("id")).put(t.optString("name")).put(t.optString("package"))
                        .put(catalog.baseUrl + "/img/skin/" + t.optLong("id") + ".png").put(t.optInt("versionCode"))
                        .put(t.optLong("size")).put(file).put(t.optString("versionName"))
                        .put(catalog.baseUrl + "/img/skin/logo" + t.optLong("id") + ".png").put(""));
            }
            res.put("TIMESTAMP", newest).put("DATA", rows.toString()).put("SILENT_DOWNLOAD", 0).put("SKP_RED", 0);
        });
    }
}
