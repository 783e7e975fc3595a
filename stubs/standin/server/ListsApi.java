/*
 * Stand-in market server: the lists that screens show beside their own (an event page's app list through the bridge,
 * the "you may also like" apps, the empty download manager's recommendations, what to get after a download) and the
 * ad pictures of the home, apps, games and manage pages, from catalog.json ("apps", "activityApps", "adImages").
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ListsApi {
    private final MarketApi api;
    private final Catalog catalog;
    /** The apps an event's page lists (catalog.json "activityApps"). */
    private final JSONArray activityApps;
    /** The ad pictures, each in one slot: the KEY that asks for it (catalog.json "adImages"). */
    private final JSONArray adImages;

    private ListsApi(MarketApi api, Catalog catalog) throws IOException, JSONException {
        this.api = api;
        this.catalog = catalog;
        activityApps = GiftsApi.section("activityApps");
        adImages = GiftsApi.section("adImages");
    }

    static void register(MarketApi api, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        ListsApi lists;
        try {
            lists = new ListsApi(api, catalog);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("REQ_NO_FLOW_LIST", lists::activityList);
        // The general list of apps (APP_TYPE 2) or games (APP_TYPE 1), or of both without a type; most downloaded first.
        handlers.put("EXTENT_DEPOT_ALL_V1", (req, res) -> api.putPage(req, res, "DATA", catalog.ranked(
                catalog.kind(req.optInt("APP_TYPE") == 2 ? "app" : req.optInt("APP_TYPE") == 1 ? "game" : null), "downloads")));
        // The empty download manager's recommendations: the most downloaded apps (the app leaves out those installed).
        handlers.put("DOWNLOAD_MGR_RECOMMEND", (req, res) -> api.putPage(req, res, "DATA", catalog.ranked(catalog.apps, "downloads")));
        // After an app's download (catalogue "downloadRecommend"): the other apps of its kind, most downloaded first, and
        // the panel's title for each group of four.
        handlers.put("DOWNLOAD_RECOMMEND", (req, res) -> {
            JSONObject app = catalog.app(req.optLong("ID"));
            List<JSONObject> others = catalog.ranked(catalog.kind(app == null ? null : app.optString("kind")), "downloads");
            others.remove(app);
            api.putPage(req, res, "DATA", others);
            JSONArray tips = new JSONArray();
            for (int i = 0; app != null && i < others.size(); i += 4) {
                tips.put("Also downloaded");
            }
            res.put("TIP", tips);
        });
        for (String slot : new String[] {"GET_RECOMMEND_NEW", "GET_RECOMMEND_APP", "GET_RECOMMEND_GAME"}) {
            handlers.put(slot, (req, res) -> res.put("DATA", lists.ads(slot).toString()));
        }
        handlers.put("GET_BANNER", lists::banners);
    }

    /** REQ_NO_FLOW_LIST: the apps of event ACTIVITY_ID, a page at a time when the page asks for one. */
    private void activityList(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> apps = new ArrayList<>();
        for (int i = 0; i < activityApps.length(); i++) {
            JSONObject one = activityApps.getJSONObject(i);
            for (int j = 0; one.optLong("activity") == req.optLong("ACTIVITY_ID") && j < one.getJSONArray("apps").length(); j++) {
                apps.add(catalog.app(one.getJSONArray("apps").getLong(j)));
            }
        }
        api.putPage(req, res, "DATA", apps);
    }

    /** The ad pictures of a slot as GetAdsProtocol.parseRecommendInfo reads them: type 1 opens an app, type 2 a subject. */
    private JSONArray ads(String slot) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < adImages.length(); i++) {
            JSONObject ad = adImages.getJSONObject(i);
            if (!slot.equals(ad.optString("slot"))) {
                continue;
            }
            String image = catalog.baseUrl + "/img/ad/" + ad.optLong("id") + ".png";
            JSONObject app = catalog.app(ad.optLong("app"));
            if (app != null) {
                rows.put(new JSONArray().put(1).put(String.valueOf(app.optLong("id"))).put(image).put(app.optString("name"))
                        .put(ad.optLong("id")).put("").put(catalog.appArray(app)).put(image).put(ad.optString("title")).put(""));
            } else {
                rows.put(new JSONArray().put(2).put(String.valueOf(ad.optLong("subject"))).put(image).put(ad.optString("title"))
                        .put(ad.optLong("id")).put("").put(image).put(ad.optString("title")).put(""));
            }
        }
        return rows;
    }

    /** GET_BANNER: the banners of page PAGEID, each opening its app's details (the home feed's banner rows). */
    private void banners(JSONObject req, JSONObject res) throws JSONException {
        JSONArray banners = new JSONArray();
        for (int i = 0; i < adImages.length(); i++) {
            JSONObject ad = adImages.getJSONObject(i);
            JSONObject app = catalog.app(ad.optLong("app"));
            if ("GET_BANNER".equals(ad.optString("slot")) && ad.optInt("page") == req.optInt("PAGEID") && app != null) {
                String image = catalog.baseUrl + "/img/ad/" + ad.optLong("id") + ".png";
                banners.put(new JSONArray().put(1).put("b" + ad.optLong("id")).put(banners.length() + 1).put(0).put(image)
                        .put(ad.optString("title")).put(catalog.appArray(app)).put(0).put(SystemApi.detailsLaunch(app)).put(image));
            }
        }
        res.put("BANNER", banners.toString());
    }
}
