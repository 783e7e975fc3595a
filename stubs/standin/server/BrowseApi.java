/*
 * Stand-in market server: the browse answers (home feed labels, collections, subjects, partner channels), each
 * computed from the request and the catalogue.
 */
package standin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BrowseApi {
    /** Launch flags of the app's router (LaunchManager) that the labels lead to. */
    static final int FLAG_CATEGORY_HOT = 0x330002;
    static final int FLAG_HOME_NECESSARY = 0x130000;

    private final Catalog catalog;

    private BrowseApi(Catalog catalog) {
        this.catalog = catalog;
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        BrowseApi api = new BrowseApi(catalog);
        MarketApi.Handler feed = handlers.get("HOME_RECOMMEND_PAGE_LIST");
        handlers.put("HOME_RECOMMEND_PAGE_LIST", (req, res) -> {
            feed.answer(req, res);
            api.addLabels(req, res);
        });
        handlers.put("NECESSARYSOFT", api::necessary);
    }

    /** The home feed's interest labels (banner type 10, style 4, five a row): the necessary apps, then each category. */
    private void addLabels(JSONObject req, JSONObject res) throws JSONException {
        if (req.optInt("LIST_INDEX_START", 0) != 0) {
            return;
        }
        JSONArray items = new JSONArray();
        items.put(label("Necessary", FLAG_HOME_NECESSARY, new JSONObject(), "n"));
        for (JSONObject c : catalog.categories) {
            items.put(label(c.optString("name"), FLAG_CATEGORY_HOT, new JSONObject().put("CATEGORY_ID", c.optInt("id"))
                    .put("CATEGORY_NAME", c.optString("name")), "c" + c.optInt("id")));
        }
        JSONArray banner = new JSONArray().put(10).put("labels").put(1).put(0).put(items).put(4).put(5);
        JSONArray banners = new JSONArray(res.optString("BANNER", "[]"));
        res.put("BANNER", banners.put(banner).toString());
    }

    /** The necessary apps: one group per category (in catalogue order), its apps by downloads; a page of groups. */
    private void necessary(JSONObject req, JSONObject res) throws JSONException {
        java.util.List<JSONObject> groups = new java.util.ArrayList<>();
        for (JSONObject c : catalog.categories) {
            JSONArray apps = new JSONArray();
            for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
                if (a.optInt("category") == c.optInt("id")) {
                    apps.put(catalog.appArray(a));
                }
            }
            groups.add(new JSONObject().put("PARENT_GROUP", c.optString("name")).put("CHILD_GROUP", apps));
        }
        Catalog.Page<JSONObject> page = Catalog.page(groups, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 10));
        res.put("DATA", new JSONArray(page.items).toString()).put("BANNER", "[]").put("LIST_NEXT_INDEX_START", page.next);
    }

    private JSONArray label(String title, int flag, JSONObject param, String id) throws JSONException {
        JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", flag).put("PARAM", param).put("ID", id));
        return new JSONArray().put(catalog.baseUrl + "/img/label/" + id + ".png").put(title).put(launch).put("")
                .put(id).put("").put("").put(0).put(0);
    }
}
