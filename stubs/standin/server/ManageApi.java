/*
 * Stand-in market server: the manage tab's requests, the update check of the installed apps and the market's own
 * update, answered from the catalogue (catalog.json, its "apps" and "market" sections).
 */
package standin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ManageApi {
    private final Catalog catalog;

    private ManageApi(Catalog catalog) {
        this.catalog = catalog;
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        ManageApi m = new ManageApi(catalog);
        handlers.put("MANAGE_GROUP_RECOMMEND", m::recommend);
        // The manage tab's ad gallery: the catalogue has no ads.
        handlers.put("GET_RECOMMEND_MANAGE", (req, res) -> res.put("DATA", new JSONArray().toString()));
        handlers.put("SOFT_UPDATE_PAGE", m::updates);
        handlers.put("MARKET_UPDATE", m::marketUpdate);
    }

    /** MANAGE_GROUP_RECOMMEND: the best rated apps. */
    private void recommend(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject a : Catalog.page(catalog.ranked(catalog.apps, "stars"), 0, 6).items) {
            data.put(catalog.appArray(a));
        }
        res.put("DATA", data.toString());
    }

    /**
     * SOFT_UPDATE_PAGE: DATA lists [package, versionCode, ...] of the installed apps; the answer holds the catalogue's
     * newer versions (AppUpdatePaginationProtocol's rows) and DATA_NOTFOUND the packages the catalogue lacks; asked
     * for them (REQ_GAME_DATA), GAME_DATA names the installed packages that are games of the catalogue.
     */
    private void updates(JSONObject req, JSONObject res) throws JSONException {
        // The app sends its list either as an array or as the array's text.
        Object sent = req.opt("DATA");
        JSONArray installed = sent instanceof JSONArray ? (JSONArray) sent : new JSONArray(String.valueOf(sent));
        JSONArray data = new JSONArray();
        JSONArray notFound = new JSONArray();
        JSONArray games = new JSONArray();
        for (int i = 0; installed != null && i < installed.length(); i++) {
            JSONArray one = installed.getJSONArray(i);
            JSONObject a = catalog.appByPackage(one.optString(0));
            if (a != null && "game".equals(a.optString("kind"))) {
                games.put(a.optString("package"));
            }
            if (a == null) {
                notFound.put(one.optString(0));
            } else if (a.optInt("versionCode") > one.optInt(1)) {
                data.put(updateRow(a));
            }
        }
        res.put("DATA", data.toString()).put("DATA_NOTFOUND", notFound.toString());
        if (req.optInt("REQ_GAME_DATA") == 1) {
            res.put("GAME_DATA", games);
        }
    }

    private JSONArray updateRow(JSONObject a) throws JSONException {
        JSONArray t = new JSONArray();
        t.put(a.optString("package")).put(a.optLong("id")).put("").put(a.optInt("stars"))
                .put(a.optString("versionName")).put(catalog.apk(a).length).put(a.optString("name"))
                .put(a.optString("author")).put(catalog.iconUrl(a)).put(0).put(a.optInt("category"))
                .put(catalog.downloadUrl(a)).put(a.optInt("versionCode")).put(a.optString("released"))
                .put(new JSONArray()).put("").put(a.optString("description")).put(0).put(JSONObject.NULL).put(0)
                .put(a.optInt("minSdk", 9) + "," + a.optInt("maxSdk", 0)).put(0).put(a.optInt("stars")).put(String.valueOf(a.optLong("downloads")));
        return t;
    }

    /**
     * MARKET_UPDATE: the market's newest version when it is newer than the asking one (VERSION_CODE), with the
     * address and size of its APK; the update is forced for versions below "enforceBelow".
     */
    private void marketUpdate(JSONObject req, JSONObject res) throws JSONException {
        JSONObject market = catalog.market;
        int current = req.optInt("VERSION_CODE");
        if (market.optInt("versionCode") <= current) {
            return;
        }
        res.put("VERSION_CODE", market.optInt("versionCode")).put("VERSION_NAME", market.optString("versionName"))
                .put("DESCRIBE", market.optString("describe")).put("ICON_URL", catalog.baseUrl + "/img/icon/market.png")
                .put("INTEGRATE_URL", catalog.downloadUrl(market)).put("TOTAL_SIZE", catalog.apk(market).length);
        if (current < market.optInt("enforceBelow")) {
            res.put("ENFORCE", 1).put("ENFORCE_DESCRIBE", market.optString("enforceDescribe"));
        }
    }
}
