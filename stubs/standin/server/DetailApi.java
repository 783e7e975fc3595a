/*
 * Stand-in market server: the app detail page (SOFT_DETAIL and SOFT_DETAIL_CATEGORY by id, SOFT_DETAIL_PKGNAME by
 * package), an app's list row (GET_APP_INFO, by package or id) and its preview page (INNERSCAN_WAP_DETAIL by package, the
 * page <server>/ivw/<id>.html), computed from the catalogue.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailApi {
    private final Catalog catalog;
    /** The gift centre, whose gifts of the app the page lists. */
    private final GiftsApi gifts;
    /** The events, whose events of the app the page lists. */
    private final EventsApi events;
    /** Earlier versions of some apps (catalog.json "history"), each under its own id as the market lists them. */
    private final List<JSONObject> history = new ArrayList<>();
    /** Videos shown after an app's screenshots (catalog.json "appVideos"). */
    private final List<JSONObject> videos = new ArrayList<>();
    /** The languages each app runs in (catalog.json "appLanguages", by app id). */
    private JSONObject languages = new JSONObject();

    private DetailApi(Catalog catalog, GiftsApi gifts, EventsApi events) {
        this.catalog = catalog;
        this.gifts = gifts;
        this.events = events;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONObject data = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8));
            JSONArray h = data.optJSONArray("history");
            for (int i = 0; h != null && i < h.length(); i++) {
                history.add(h.getJSONObject(i));
            }
            languages = data.optJSONObject("appLanguages") != null ? data.getJSONObject("appLanguages") : languages;
            JSONArray v = data.optJSONArray("appVideos");
            for (int i = 0; v != null && i < v.length(); i++) {
                videos.add(v.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Catalog catalog, GiftsApi gifts, EventsApi events, Map<String, MarketApi.Handler> handlers) {
        DetailApi api = new DetailApi(catalog, gifts, events);
        handlers.put("SOFT_DETAIL", (req, res) -> api.detail(catalog.app(req.optLong("ID")), req, res));
        handlers.put("SOFT_DETAIL_CATEGORY", (req, res) -> api.detail(catalog.app(req.optLong("ID")), req, res));
        handlers.put("NOTIFY_MASTER_WEB_TASK", api::timedTask);
        handlers.put("GET_HISTORY_VERSIONS", api::versions);
        handlers.put("SOFT_DETAIL_PKGNAME", (req, res) -> api.detail(catalog.appByPackage(req.optString("PACKAGE_NAME")), req, res));
        handlers.put("GET_APP_INFO", (req, res) -> {
            JSONObject app = catalog.appByPackage(req.optString("PACKAGE_NAME"));
            app = app != null ? app : catalog.app(req.optLong("ID"));
            if (app == null) {
                res.put("CODE", 410);
            } else {
                res.put("DATA", catalog.appArray(app));
            }
        });
        // The ivwdetails link's package (ID): its row, and its preview page with the app's name as title.
        handlers.put("INNERSCAN_WAP_DETAIL", (req, res) -> {
            JSONObject app = catalog.appByPackage(req.optString("ID"));
            if (app == null) {
                res.put("CODE", 410);
            } else {
                res.put("DATA", catalog.appArray(app)).put("TITLE", app.optString("name"))
                        .put("URL", catalog.baseUrl + "/ivw/" + app.optLong("id") + ".html");
            }
        });
    }

    /** An app's preview page ("/ivw/<id>.html"): its name, author and description; its script shows the page's app row. */
    static void onPage(Catalog catalog, HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ivw/".length());
        JSONObject app = name.matches("\\d+\\.html") ? catalog.app(Long.parseLong(name.substring(0, name.length() - 5))) : null;
        if (app == null) {
            MarketServer.send(ex, 404, new byte[0]);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + app.optString("name") + "</title></head><body><h1>" + app.optString("name") + "</h1><p>" + app.optString("author")
                + "</p><p>" + app.optString("description") + "</p><script>if (window.AnzhiActivitys) { AnzhiActivitys.showBottomWithAppInfo(); }</script></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        MarketServer.send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app's detail fields (AppDetailProtocol and its subclasses): SOFT_STAR its stars, SOFT_SCORE the points the task
     * centre gives for installing it (none when the catalogue names none), SOFT_RUN_LANGUAGE its languages, GIFT_INFO its
     * gifts, ACTIVITY_INFO its events, SOFT_DETAIL_ACT_MASTER_TIME the seconds after which the page reports its timed
     * task (NOTIFY_MASTER_WEB_TASK) where the catalogue names them ("detailTaskSeconds"); an unknown app is
     * CODE 410.
     */
    private void detail(JSONObject app, JSONObject req, JSONObject res) throws JSONException {
        if (app == null) {
            res.put("CODE", 410);
            return;
        }
        long id = app.optLong("id");
        res.put("ID", id).put("SOFT_NAME", app.optString("name")).put("PACKAGENAME", app.optString("package"))
                .put("DEVELOPER", app.optString("author")).put("SOFT_STAR", String.valueOf(app.optInt("stars")))
                .put("SOFT_FEES", "0").put("SOFT_DOWNLOAD_REGION", String.valueOf(app.optLong("downloads")))
                .put("SOFT_HISTORY_COUNT", String.valueOf(older(id).size())).put("ICON", catalog.iconUrl(app)).put("SIGNATURE", "")
                .put("DOWNLOAD_URL", catalog.downloadUrl(app)).put("SOFT_VERSION", app.optString("versionName"))
                .put("SOFT_VERSION_CODE", app.optInt("versionCode")).put("SOFT_SIZE", catalog.apk(app).length)
                .put("SOFT_DESCRIBE", app.optString("description")).put("SOFT_PROMULGATE_TIME", app.optString("released"))
                .put("SOFT_SCORE", app.optInt("installPoints")).put("COMMENT_COUNT", "0")
                .put("SOFT_RUN_LANGUAGE", languages.optString(String.valueOf(id))).put("GIFT_INFO", gifts.detailRows(app, req))
                .put("ACTIVITY_INFO", events.detailRows(app));
        if (app.has("detailTaskSeconds")) {
            res.put("SOFT_DETAIL_ACT_MASTER_TIME", app.optInt("detailTaskSeconds"));
        }
        // Thumbnails: the screenshots, then the app's videos; the video list runs beside them (an empty url is a picture).
        JSONArray shots = new JSONArray();
        JSONArray thumbs = new JSONArray();
        JSONArray kinds = new JSONArray();
        for (int i = 0; i < app.optInt("screenshots"); i++) {
            shots.put(catalog.baseUrl + "/img/shot/" + id + "/" + i + ".png");
            thumbs.put(catalog.baseUrl + "/img/thumb/" + id + "/" + i + ".png");
            kinds.put(new JSONArray().put("").put("").put(0).put(""));
        }
        int n = 0;
        for (JSONObject v : videos) {
            if (v.optLong("app") == id) {
                thumbs.put(catalog.baseUrl + "/img/video/" + id + "/" + n + ".png");
                kinds.put(new JSONArray().put(catalog.baseUrl + "/video/" + id + "/" + n + ".mp4").put(v.optString("title"))
                        .put(v.optInt("orientation")).put("v" + id + "-" + n));
                n++;
            }
        }
        res.put("SOFT_SCREENSHOT_URL", shots).put("SOFT_SCREENSHOT_WIFI_URL", shots).put("SOFT_SCREENSHOT_THUMBNAIL_URL", thumbs)
                .put("SOFT_SCREENSHOT_THUMBNAIL_WIFI_URL", thumbs).put("SOFT_SCREENSHOT_THUMBNAIL_FORMAT", kinds);
        res.put("PERMISSION_LIST", app.optJSONArray("permissions") == null ? new JSONArray() : app.optJSONArray("permissions"));
    }

    /**
     * NOTIFY_MASTER_WEB_TASK: the detail page's timed task is done, taken when the app and its seconds are those that
     * its details named (SOFT_DETAIL_ACT_MASTER_TIME); any other report is CODE 410.
     */
    private void timedTask(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = catalog.app(req.optLong("ID"));
        if (app == null || !app.optString("package").equals(req.optString("PKG")) || !app.has("detailTaskSeconds")
                || app.optInt("detailTaskSeconds") != req.optInt("TASK_TIME")) {
            res.put("CODE", 410);
        }
    }

    private List<JSONObject> older(long id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : history) {
            if (v.optLong("app") == id) {
                out.add(v);
            }
        }
        out.sort((a, b) -> b.optInt("versionCode") - a.optInt("versionCode"));
        return out;
    }

    /** GET_HISTORY_VERSIONS: the app's versions, newest first (the current one, then the catalogue's earlier ones). */
    private void versions(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = catalog.app(req.optLong("ID"));
        List<JSONObject> all = new ArrayList<>();
        if (app != null) {
            all.add(new JSONObject().put("id", app.optLong("id")).put("versionCode", app.optInt("versionCode")).put("versionName", app.optString("versionName"))
                    .put("released", app.optString("released")).put("notes", app.optString("description")));
            all.addAll(older(app.optLong("id")));
        }
        Catalog.Page<JSONObject> page = Catalog.page(all, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject v : page.items) {
            String apk = app.optString("package") + "-" + v.optInt("versionCode") + ".apk";
            data.put(new JSONArray().put(v.optLong("id")).put(app.optString("package")).put(catalog.iconUrl(app))
                    .put(app.optString("name")).put(v.optString("released")).put(v.optString("versionName"))
                    .put(v.optInt("versionCode")).put(catalog.baseUrl + "/apk/" + apk).put(catalog.apk(apk).length)
                    .put(new JSONArray()).put("").put("").put(0).put("").put(v.optString("notes")));
        }
        res.put("DATA", data).put("TIP", "").put("LIST_NEXT_INDEX_START", page.next);
    }
}
