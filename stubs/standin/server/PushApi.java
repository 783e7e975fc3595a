/*
 * Stand-in market server: the ad pushes (REQ_PUSH) and the custom pushes (REQ_CPH_*), computed from the request and the
 * catalogue. Each ad push is the positional array that ReqPushProtocol parses: slot 0 the push id, slot 1 the type.
 */
package standin.server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushApi {
    /** A bulletin's push id is its app's id plus this. */
    private static final long BULLETIN_ID = 900000;
    /**
     * A game's assistant push id is its id plus this; its exit push id its id plus EXIT_ID; its uninstall push id its
     * id plus REMOVED_ID.
     */
    private static final long ASSISTANT_ID = 100000;
    private static final long EXIT_ID = 2 * ASSISTANT_ID;
    private static final long REMOVED_ID = 3 * ASSISTANT_ID;

    private PushApi() {
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        // An app push for the newest app whose push is not in the request's already-pushed ids (PIDS), and a bulletin
        // about the most downloaded game; with a PUSH_ID only that push.
        handlers.put("REQ_PUSH", (req, res) -> {
            List<String> pushed = Arrays.asList(req.optString("PIDS").split(","));
            JSONArray data = new JSONArray();
            for (JSONObject app : catalog.ranked(catalog.apps, "released")) {
                if (!pushed.contains(String.valueOf(app.optLong("id")))) {
                    data.put(appPush(catalog, app));
                    break;
                }
            }
            data.put(bulletin(catalog.ranked(catalog.kind("game"), "downloads").get(0)));
            String only = req.optString("PUSH_ID");
            for (int i = data.length() - 1; !only.isEmpty() && i >= 0; i--) {
                if (!only.equals(data.getJSONArray(i).optString(0))) {
                    data.remove(i);
                }
            }
            res.put("DATA", data).put("TMS", System.currentTimeMillis() / 1000);
        });
        // Custom pushes, for a week: for each game one shown once when it is installed (timing 2, id = the game's id),
        // one shown once when it is uninstalled (timing 4, id = REMOVED_ID + the game's id), its in-game assistant
        // shown each time it is launched (timing 1, type 2, id = ASSISTANT_ID + the game's id) when the catalogue
        // gives the assistant tabs (ads/assistantTabs), and, for the games of ads/exitPushGames, one shown once when it
        // is left (timing 3, id = EXIT_ID + the game's id).
        handlers.put("REQ_CPH_REQ", (req, res) -> {
            long now = System.currentTimeMillis() / 1000;
            JSONArray data = new JSONArray();
            JSONArray exitGames = catalog.ads.optJSONArray("exitPushGames");
            for (JSONObject game : catalog.kind("game")) {
                data.put(new JSONArray().put(game.optLong("id")).put(game.optString("package")).put(2).put(1)
                        .put(now - 86400).put(now + 7 * 86400).put(now).put(8).put(1));
                data.put(new JSONArray().put(REMOVED_ID + game.optLong("id")).put(game.optString("package")).put(4)
                        .put(1).put(now - 86400).put(now + 7 * 86400).put(now).put(8).put(1));
                if (catalog.ads.optInt("assistantTabs") > 0) {
                    data.put(new JSONArray().put(ASSISTANT_ID + game.optLong("id")).put(game.optString("package")).put(1)
                            .put(0).put(now - 86400).put(now + 7 * 86400).put(now).put(8).put(2));
                }
                if (listed(exitGames, game.optLong("id"))) {
                    data.put(new JSONArray().put(EXIT_ID + game.optLong("id")).put(game.optString("package")).put(3).put(1)
                            .put(now - 86400).put(now + 7 * 86400).put(now).put(8).put(1));
                }
            }
            res.put("DATA", data);
        });
        // A custom push's content: for an assistant push, no content (id 0) but the float window with the catalogue's
        // assistant tabs (SHOOTGUN) and the game's page; otherwise what recommends the most downloaded other game of
        // the game's category, opening its details: for an uninstall push the titled dialog (type 2: its title, its
        // text as a page, a button), else the overlay (type 1, location 2).
        handlers.put("REQ_CPH_RSLT", (req, res) -> {
            long id = req.optLong("ID");
            JSONObject game = catalog.app(id % ASSISTANT_ID);
            if (game == null) {
                res.put("CODE", 404);
                return;
            }
            if (id / ASSISTANT_ID == 1) {
                res.put("ID", 0).put("TYPE", 1).put("SHOOTGUN", catalog.ads.optInt("assistantTabs"))
                        .put("GUN_URL", catalog.baseUrl + "/assistant/" + game.optLong("id"));
                return;
            }
            JSONObject other = null;
            for (JSONObject g : catalog.ranked(catalog.kind("game"), "downloads")) {
                if (other == null && g != game && g.optInt("category") == game.optInt("category")) {
                    other = g;
                }
            }
            if (other == null) {
                res.put("ID", 0).put("TYPE", 1);
                return;
            }
            if (id / ASSISTANT_ID == 3) {
                res.put("ID", game.optLong("id")).put("TYPE", 2).put("TIPS", "Before you go")
                        .put("TEXT", "<p>Players who left " + game.optString("name") + " went on to "
                                + other.optString("name") + ".</p>")
                        .put("BTN_TEXT", "See " + other.optString("name")).put("TIMEOUT", 8)
                        .put("GENERAL_JUMP", SystemApi.detailsLaunch(other));
                return;
            }
            res.put("ID", game.optLong("id")).put("TYPE", 1).put("LOCATION", 2).put("ICON_URL", catalog.iconUrl(other))
                    .put("TEXT", "Players of " + game.optString("name") + " also like " + other.optString("name"))
                    .put("GENERAL_JUMP", SystemApi.detailsLaunch(other));
        });
        // What the users who installed a package also installed: the other apps of its kind, most downloaded first.
        handlers.put("INSTALL_MAYBE_LIKE", (req, res) -> {
            JSONObject installed = catalog.appByPackage(req.optString("PACKAGE_NAME"));
            JSONArray like = new JSONArray();
            for (JSONObject app : catalog.ranked(catalog.kind(installed == null ? null : installed.optString("kind")),
                    "downloads")) {
                if (app != installed) {
                    like.put(catalog.appArray(app));
                }
            }
            res.put("DATA_LIKE", like);
        });
    }

    private static boolean listed(JSONArray ids, long id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** Type 3 (AppPushInfo): title, app name, package, in background, push info, app id, version, text, -, -, size. */
    private static JSONArray appPush(Catalog catalog, JSONObject app) throws JSONException {
        long id = app.optLong("id");
        return new JSONArray().put(id).put(3).put("New: " + app.optString("name")).put(app.optString("name"))
                .put(app.optString("package")).put(true).put("P" + id).put(id).put(app.optInt("versionCode"))
                .put(app.optString("description")).put(new JSONObject()).put("")
                .put(catalog.apk(app).length);
    }

    /**
     * Type 1 (BulletinPushInfo, bulletin type 1: an app): subtitle, text, in background, push info, title, button,
     * bulletin type, the app's APP_INFO.
     */
    private static JSONArray bulletin(JSONObject game) throws JSONException {
        long id = game.optLong("id");
        JSONArray appInfo = new JSONArray().put(game.optString("name")).put(game.optInt("versionCode")).put(0)
                .put(game.optString("description")).put(0);
        return new JSONArray().put(BULLETIN_ID + id).put(1).put(game.optString("author"))
                .put(game.optString("description")).put(true).put("B" + id).put(game.optString("name") + " tops the charts")
                .put("Have a look").put(1).put(new JSONObject().put("APP_INFO", appInfo));
    }
}
