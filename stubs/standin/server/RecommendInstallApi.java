/*
 * Stand-in market server: the first-launch recommended installs, one group per category of the catalogue, its apps
 * by downloads, the first three of each ticked.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecommendInstallApi {
    private RecommendInstallApi() {
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        handlers.put("RECOMMEND_INSTALL", (req, res) -> {
            JSONArray groups = new JSONArray();
            for (JSONObject category : catalog.categories) {
                List<JSONObject> apps = new ArrayList<>();
                for (JSONObject a : catalog.apps) {
                    if (a.optInt("category") == category.optInt("id")) {
                        apps.add(a);
                    }
                }
                if (apps.isEmpty()) {
                    continue;
                }
                JSONArray children = new JSONArray();
                List<JSONObject> ranked = catalog.ranked(apps, "downloads");
                for (int i = 0; i < ranked.size(); i++) {
                    children.put(catalog.appArray(ranked.get(i)).put(i + 1).put(i < 3 ? 1 : 0));
                }
                groups.put(new JSONObject().put("PARENT_GROUP", category.optString("name")).put("CID", category.optInt("id"))
                        .put("PAGE_INFO", new JSONArray().put(category.optString("name")).put("#1aad19").put("").put("").put("").put(9))
                        .put("CHILD_GROUP", children).put("FILTER", 1));
            }
            res.put("TITLE", "Recommended for you").put("INTRUDUCTION", "Apps many people install first")
                    .put("TIP", "Tick the apps to install").put("COLUMN_NUM", 3).put("DISPLAY_INTERVAL", 0).put("DATA", groups);
        });
    }
}
