/*
 * Stand-in market server: the ad pushes (REQ_PUSH), computed from the request and the catalogue. Each push is the
 * positional array that ReqPushProtocol parses: slot 0 the push id, slot 1 the type.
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
