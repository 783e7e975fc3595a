/*
 * Stand-in market server: the collections reached from an app's detail page, each computed from the app asked about
 * and the catalogue: the detail feed's banners (APP_DETAIL_FEED_LIST: a recommended list, a scene of the app's tag,
 * the "users also downloaded" row), the apps that users of the app also downloaded (MAYBE_LIKE_BACK_UP) and the
 * other apps of the app's author (SEARCH_EXACT, query condition 3).
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CollectionsApi {
    private final Catalog catalog;

    private CollectionsApi(Catalog catalog) {
        this.catalog = catalog;
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        CollectionsApi api = new CollectionsApi(catalog);
        handlers.put("APP_DETAIL_FEED_LIST", api::detailFeed);
        handlers.put("MAYBE_LIKE_BACK_UP", api::alsoDownloaded);
        handlers.put("SEARCH_EXACT", api::sameAuthor);
    }

    /**
     * The detail feed: a recommended list (the other apps, best-rated first: banner type 9, display 1, sub type 1),
     * the scene of the app's first tag (its other apps by downloads: type 31) and the "users also downloaded" row
     * (type 9, sub type 2, filled by the app from MAYBE_LIKE_BACK_UP).
     */
    private void detailFeed(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = catalog.appByPackage(req.optString("PACKAGE_NAME"));
        JSONArray data = new JSONArray();
        if (app != null && req.optInt("LIST_INDEX_START", 0) == 0) {
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject a : catalog.ranked(catalog.apps, "stars")) {
                if (a != app) {
                    others.add(a);
                }
            }
            data.put(new JSONArray().put(1).put(fourColumns("r" + app.optLong("id"), 1, "Recommended", others)).put("r"));
            JSONArray tags = app.optJSONArray("tags");
            for (JSONObject t : catalog.tags) {
                if (tags == null || tags.length() == 0 || t.optInt("id") != tags.optInt(0)) {
                    continue;
                }
                JSONArray apps = new JSONArray();
                for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
                    if (a != app && a.optJSONArray("tags").toString().matches(".*\\b" + t.optInt("id") + "\\b.*")) {
                        apps.put(catalog.appArray(a));
                    }
                }
                if (apps.length() > 0) {
                    data.put(new JSONArray().put(1).put(new JSONArray().put(31).put("s" + t.optInt("id")).put(2).put(0)
                            .put(t.optString("name")).put(apps).put(0).put("").put(1)).put("s"));
                }
            }
            data.put(new JSONArray().put(1).put(fourColumns("u" + app.optLong("id"), 2, "Users also downloaded",
                    new ArrayList<>())).put("u"));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", -1);
    }

    /** Banner type 9 shown as a row of apps aligned left (display 1), of the given sub type. */
    private JSONArray fourColumns(String id, int subType, String title, List<JSONObject> apps) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : apps) {
            list.put(catalog.appArray(a));
        }
        return new JSONArray().put(9).put(id).put(0).put(0).put("").put(list).put(0).put(title).put(apps.size())
                .put("").put(JSONObject.NULL).put("").put("").put("").put(1).put(subType).put(0);
    }

    /** What the users of an app also downloaded: the other apps of its kind, by downloads, a page at a time. */
    private void alsoDownloaded(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = catalog.appByPackage(req.optString("PACKAGE_NAME"));
        List<JSONObject> like = new ArrayList<>();
        for (JSONObject a : catalog.ranked(catalog.kind(app == null ? null : app.optString("kind")), "downloads")) {
            if (a != app) {
                like.add(a);
            }
        }
        pageOf(req, res, "DATA_LIKE", like);
    }

    /** SEARCH_EXACT with QUERY_CONDITION 3: the apps of the author SEARCH_QUERY other than the app ID, by downloads. */
    private void sameAuthor(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> apps = new ArrayList<>();
        if ("3".equals(req.optString("QUERY_CONDITION"))) {
            for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
                if (a.optString("author").equals(req.optString("SEARCH_QUERY")) && a.optLong("id") != req.optLong("ID")) {
                    apps.add(a);
                }
            }
        }
        pageOf(req, res, "DATA", apps);
    }

    private void pageOf(JSONObject req, JSONObject res, String field, List<JSONObject> apps) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(apps, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray items = new JSONArray();
        for (JSONObject a : page.items) {
            items.put(catalog.appArray(a));
        }
        res.put(field, field.equals("DATA") ? items.toString() : items).put("LIST_NEXT_INDEX_START", page.next);
    }
}
