/*
 * Stand-in market server: an app's related content (news and guides about it, catalog.json "related"), shown in
 * the "more content" feed of its detail page (APP_DETAIL_FEED_LIST) and in its related-content list (SOFT_ARNF_LIST).
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RelatedApi {
    private final Catalog catalog;
    private final List<JSONObject> related = new ArrayList<>();
    /** The feed's collection rows (CollectionsApi), which come before the related items. */
    private final MarketApi.Handler collections;

    private RelatedApi(Catalog catalog, MarketApi.Handler collections) {
        this.catalog = catalog;
        this.collections = collections;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONArray r = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8)).optJSONArray("related");
            for (int i = 0; r != null && i < r.length(); i++) {
                related.add(r.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        RelatedApi api = new RelatedApi(catalog, handlers.get("APP_DETAIL_FEED_LIST"));
        handlers.put("APP_DETAIL_FEED_LIST", api::feed);
        handlers.put("SOFT_ARNF_LIST", api::list);
    }

    /** The app's items, newest first; kind 1 = guide, 2 = news. */
    private List<JSONObject> of(long app) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : related) {
            if (r.optLong("app") == app) {
                out.add(r);
            }
        }
        out.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return out;
    }

    private String url(JSONObject r) {
        return catalog.baseUrl + "/page/related/" + r.optLong("id") + ".html";
    }

    /** APP_DETAIL_FEED_LIST: the collection rows, then a page of the app's items as news (48) and guide (49) banners. */
    private void feed(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> all = of(req.optLong("APP_ID"));
        int start = req.optInt("LIST_INDEX_START", 0);
        Catalog.Page<JSONObject> page = Catalog.page(all, start, req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        if (collections != null) {
            collections.answer(req, res);
            data = res.optJSONArray("DATA");
        }
        for (int i = 0; i < page.items.size(); i++) {
            JSONObject r = page.items.get(i);
            JSONArray banner = new JSONArray().put(r.optInt("kind") == 1 ? 49 : 48).put("r" + r.optLong("id")).put(start + i + 1)
                    .put(0).put(0).put(r.optLong("id")).put(r.optString("title")).put(url(r)).put(r.optString("summary"))
                    .put(r.optString("date")).put(String.valueOf(r.optInt("reads")));
            data.put(new JSONArray().put(1).put(banner).put("r" + r.optLong("id")));
        }
        JSONObject app = catalog.app(req.optLong("APP_ID"));
        if (start == 0 && app != null && !all.isEmpty()) {
            // After the items, a banner that opens the app's related-content list (launch flag 33816576) on a tab that has
            // items: its news (type 2), or its guides (1) when it has no news.
            int tab = 1;
            for (JSONObject r : all) {
                tab = Math.max(tab, r.optInt("kind"));
            }
            JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", 33816576).put("PARAM",
                    new JSONObject().put("TAB_FLAG", tab).put("TAB_TYPE", tab).put("APP_INFO", catalog.appArray(app))));
            String image = catalog.baseUrl + "/img/banner/" + app.optLong("id") + ".png";
            data.put(new JSONArray().put(1).put(new JSONArray().put(2).put("ra" + app.optLong("id")).put(page.items.size() + 1).put(0)
                    .put(image).put("More about " + app.optString("name")).put("").put(0).put(launch).put(image))
                    .put("ra" + app.optLong("id")));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    /**
     * SOFT_ARNF_LIST: the items of MORE_TYPE (1 guides, 2 news; any other type all of them) of the app of ID, or, without
     * an ID (the in-game assistant), of the app of PACKAGE_NAME.
     */
    private void list(JSONObject req, JSONObject res) throws JSONException {
        int type = req.optInt("MORE_TYPE");
        JSONObject byPackage = catalog.appByPackage(req.optString("PACKAGE_NAME"));
        long id = req.optLong("ID", byPackage == null ? 0 : byPackage.optLong("id"));
        JSONArray data = new JSONArray();
        for (JSONObject r : of(id)) {
            if (type != 1 && type != 2 || r.optInt("kind") == type) {
                data.put(new JSONArray().put(r.optLong("id")).put(r.optString("title")).put(url(r)).put(r.optString("summary"))
                        .put(String.valueOf(r.optInt("reads"))).put(r.optString("date")).put("").put("").put(""));
            }
        }
        res.put("DATA", data.toString());
    }
}
