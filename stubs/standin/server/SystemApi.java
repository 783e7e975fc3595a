/*
 * Stand-in market server: the answers for the app's system entries (external launch requests and their launch
 * descriptors, game pushes, the pop-up banner, the pop-up ads, the exit ad, the games of the desktop folder), computed from the
 * request and the catalogue; GET_CONFIG's About and user-agreement page addresses and register entry.
 */
package standin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SystemApi {
    /** The app's launch flag that opens an app's details (LaunchManager.FLAG_APP_INTRO). */
    static final int FLAG_APP_DETAILS = 17825792;

    private SystemApi() {
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        // The About page of the settings: www/about.html; the user agreement (TermsActivity): www/terms.html; the register
        // screen the login's register button opens
        // (switches/registerEntry: 0 the app's own form, 2 the user centre's web page).
        MarketApi.Handler config = handlers.get("GET_CONFIG");
        handlers.put("GET_CONFIG", (req, res) -> {
            config.answer(req, res);
            res.put("ABOUT_URL", catalog.baseUrl + "/about.html").put("TERMS_URL", catalog.baseUrl + "/terms.html")
                    .put("ACTION_REGISTER_ENTRY", catalog.switches.optInt("registerEntry"));
        });
        // Game pushes: a new-server notice for each reserved new server (NS) whose id names a game of the catalogue.
        handlers.put("REQ_GAME_PUSH", (req, res) -> {
            JSONArray data = new JSONArray();
            JSONArray reserved = req.optJSONArray("NS");
            for (int i = 0; reserved != null && i < reserved.length(); i++) {
                JSONObject game = catalog.app(reserved.optLong(i));
                if (game != null && "game".equals(game.optString("kind"))) {
                    data.put(new JSONArray().put(game.optLong("id") * 100 + i).put(2).put(game.optString("package"))
                            .put(game.optString("name")).put(catalog.baseUrl + "/img/icon/" + game.optLong("id") + ".png")
                            .put(game.optLong("id")).put(1));
                }
            }
            res.put("DATA", data);
        });
        // A request from another app may go on, and may launch the market, when it names a package of the catalogue.
        handlers.put("FILTER_REQUEST", (req, res) -> {
            int known = catalog.appByPackage(req.optString("FROM_WHO")) != null ? 1 : 0;
            res.put("ALLOW_STATE", known).put("ALLOW_LAUNCH_STATE", known);
        });
        // The launch descriptor of an id: the details of the catalogue app with that id (or that package).
        handlers.put("GET_EXTRA_INFO", (req, res) -> {
            String id = req.optString("EXTRA_ID");
            JSONObject app = id.matches("[0-9]+") ? catalog.app(Long.parseLong(id)) : catalog.appByPackage(id);
            if (app == null) {
                res.put("CODE", 404);
                return;
            }
            res.put("INFO", detailsLaunch(app));
        });
        // The exit ad: the most downloaded game of the catalogue, shown from yesterday to a week on, opening its details;
        // its launch carries the catalogue's opt flags for the ad's app (ads/exitOptFlg: download it when not installed
        // or older).
        handlers.put("BACK_AD", (req, res) -> {
            JSONObject game = catalog.ranked(catalog.kind("game"), "downloads").get(0);
            long now = System.currentTimeMillis() / 1000;
            String image = catalog.baseUrl + "/img/exit/" + game.optLong("id") + ".png";
            JSONObject click = detailsLaunch(game);
            click.getJSONObject("LAUNCH").getJSONObject("PARAM").put("OPT_FLG", catalog.ads.optInt("exitOptFlg"));
            JSONObject ad = new JSONObject().put("AD_ID", game.optLong("id")).put("AD_TYPE", 1).put("AD_LEVEL", 1)
                    .put("AD_TEXT", game.optString("name")).put("AD_URL", image).put("AD_WIFIURL", image)
                    .put("AD_BTN_TEXT", "Play").put("DISPLAY_FREQUENCY", 0).put("START", now - 86400)
                    .put("END", now + 7 * 86400).put("AD_CLICK", click).put("COOPERATE_ID", 0);
            res.put("DATA", new JSONArray().put(ad)).put("TIMESTAMP", now);
        });
        // The pop-up banner of the main page (display 4): the newest app of the catalogue, for a day, opening its details.
        handlers.put("POP_BANNER", (req, res) -> {
            JSONObject app = catalog.ranked(catalog.apps, "released").get(0);
            JSONObject banner = new JSONObject().put("BANNERID", String.valueOf(app.optLong("id")))
                    .put("GIFURL", catalog.baseUrl + "/img/pop/" + app.optLong("id") + ".png").put("BANNER_TYPE", 1)
                    .put("IMAGE_TYPE", 1).put("DISPLAY_FLG", 1).put("POS_SHOW", 4)
                    .put("GIFENDTIME", System.currentTimeMillis() / 1000 + 86400).put("JUMP_DEFINE", detailsLaunch(app));
            res.put("DATA", new JSONArray().put(banner)).put("TIMESTAMP", System.currentTimeMillis() / 1000);
        });
        // The pop-up ads of the start (catalogue ads/pop): type 3, an app, from yesterday for its days, with its theme,
        // button and opt flags; the app's name is the ad's text.
        handlers.put("POP_AD", (req, res) -> {
            long now = System.currentTimeMillis() / 1000;
            JSONArray data = new JSONArray();
            JSONArray pops = catalog.ads.optJSONArray("pop");
            for (int i = 0; pops != null && i < pops.length(); i++) {
                JSONObject pop = pops.getJSONObject(i);
                JSONObject app = catalog.app(pop.optLong("app"));
                JSONObject launch = new JSONObject().put("OPT_FLG", pop.optInt("optFlg")).put("LAUNCH_PATH", "")
                        .put("VERSION_CODE", app.optInt("versionCode")).put("APP_NAME", app.optString("name"))
                        .put("APP_SIZE", catalog.apk(app).length);
                data.put(new JSONArray().put(app.optLong("id")).put(3).put(app.optLong("id")).put(app.optString("package"))
                        .put(catalog.baseUrl + "/img/popad/" + app.optLong("id") + ".png").put(now - 86400)
                        .put(now + pop.optInt("days") * 86400L).put("A" + app.optLong("id")).put(launch)
                        .put(pop.optInt("theme")).put(app.optString("name")).put(pop.optString("button")));
            }
            res.put("DATA", data);
        });
        // Which of the packages the app sends (DELTA_DATA, its installed apps) are games of the catalogue.
        handlers.put("MY_GAME_LIST", (req, res) -> {
            JSONArray games = new JSONArray();
            JSONArray sent = req.optJSONArray("DELTA_DATA");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject app = catalog.appByPackage(sent.optString(i));
                if (app != null && "game".equals(app.optString("kind"))) {
                    games.put(app.optString("package"));
                }
            }
            res.put("GAME_DATA", games);
        });
        // The desktop "my games" folder's recommendations: the catalogue's games by downloads, a page at a time.
        handlers.put("DESKTOP_RECOMMEND_GAME_LIST", (req, res) -> {
            Catalog.Page<JSONObject> page = Catalog.page(catalog.ranked(catalog.kind("game"), "downloads"),
                    req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
            JSONArray data = new JSONArray();
            for (JSONObject game : page.items) {
                data.put(catalog.appArray(game));
            }
            res.put("DATA", data.toString()).put("LIST_NEXT_INDEX_START", page.next);
        });
    }

    /** The launch descriptor that opens an app's details. */
    static JSONObject detailsLaunch(JSONObject app) throws JSONException {
        JSONObject param = new JSONObject().put("ID", app.optLong("id")).put("PACKAGE_NAME", app.optString("package"))
                .put("APP_NAME", app.optString("name")).put("VERSION_CODE", app.optInt("versionCode"));
        return new JSONObject().put("LAUNCH", new JSONObject().put("FLG", FLAG_APP_DETAILS)
                .put("ID", "l" + app.optLong("id")).put("PARAM", param));
    }
}
