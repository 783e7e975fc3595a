/*
 * Stand-in market server: the download requests (the address, size and MD5 of an app's APK, and the apps the server
 * marks to be fetched silently beside it), answered from the catalogue and its APK files; an app asked for by package
 * (GET_PLUGIN), with its pre-download mark from the catalogue's "preDownloads" section; and the apps that lottery gift
 * cards name (GET_PRIZE_GIFT_INFO). A signed-in account's finished download (POST_DOWNLOAD_STATE) gives it the app's
 * well-chosen step to do (PointsApi).
 */
package standin.server;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DownloadApi {
    private final Catalog catalog;
    private final UserCentre users;
    private final JSONArray preDownloads;

    private DownloadApi(UserCentre users, Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        this.users = users;
        preDownloads = GiftsApi.section("preDownloads");
    }

    static void register(MarketServer server, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        DownloadApi api;
        try {
            api = new DownloadApi(server.users, catalog);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("REQ_MULTIPART_URL", api::multipartUrl);
        handlers.put("REQ_DOWNLOAD", api::download);
        handlers.putIfAbsent("SOFT_DETAIL_PKGNAME", api::detailByPackage);
        handlers.put("GET_PLUGIN", api::plugin);
        handlers.put("GET_PRIZE_GIFT_INFO", api::prizeApps);
        handlers.put("POST_DOWNLOAD_STATE", api::state);
    }

    /** POST_DOWNLOAD_STATE, a report: a download finished (STATE 1) by a signed-in account is that account's. */
    private void state(JSONObject req, JSONObject res) {
        if (req.optInt("STATE") == 1 && app(req) != null && users.user() != null) {
            PointsApi.downloaded(users.user(), app(req));
        }
    }

    /** The app a request names, by its ID or else by PACKAGE_NAME; null when the catalogue lacks it. */
    private JSONObject app(JSONObject req) {
        JSONObject app = catalog.app(req.optLong("ID"));
        return app != null ? app : catalog.appByPackage(req.optString("PACKAGE_NAME"));
    }

    /** REQ_MULTIPART_URL: sent as a download starts; answers the file's MD5 and the apps to fetch silently with it. */
    private void multipartUrl(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = app(req);
        if (app == null) {
            res.put("CODE", 404);
            return;
        }
        res.put("TARGET_MD5", md5(catalog.apk(app))).put("SILENT_APP", silentApps(app));
    }

    /** REQ_DOWNLOAD: the address, size and MD5 of the app's APK (never a delta), and the apps to fetch silently with it. */
    private void download(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = app(req);
        if (app == null) {
            res.put("CODE", 404);
            return;
        }
        res.put("INTEGRATE_URL", catalog.downloadUrl(app)).put("APP_SIZE", catalog.apk(app).length)
                .put("TARGET_MD5", md5(catalog.apk(app))).put("IS_DELTA", 0);
        if (req.optInt("IS_SILENT") == 0) {
            res.put("SILENT_APP", silentApps(app));
        }
    }

    /** SOFT_DETAIL_PKGNAME: an app's details looked up by package name (what another app asks the market to fetch). */
    private void detailByPackage(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = catalog.appByPackage(req.optString("PACKAGE_NAME"));
        if (app == null) {
            res.put("CODE", 404);
            return;
        }
        res.put("ID", app.optLong("id")).put("SOFT_NAME", app.optString("name")).put("DEVELOPER", app.optString("author"))
                .put("SOFT_STAR", String.valueOf(app.optInt("stars"))).put("SOFT_FEES", "0")
                .put("SOFT_DOWNLOAD_REGION", String.valueOf(app.optLong("downloads"))).put("SOFT_HISTORY_COUNT", "0")
                .put("ICON", catalog.iconUrl(app)).put("CERTIFICATION_STATUS", 0).put("DOWNLOAD_URL", catalog.downloadUrl(app))
                .put("SIGNATURE", "").put("SOFT_VERSION", app.optString("versionName"))
                .put("SOFT_VERSION_CODE", app.optInt("versionCode")).put("SOFT_SIZE", catalog.apk(app).length)
                .put("SOFT_DESCRIBE", app.optString("description")).put("SOFT_PROMULGATE_TIME", app.optString("released"));
    }

    /**
     * GET_PLUGIN: the app of a package (PKG_NAME) as an app row, followed by its pre-download mark as GetPluginProtocol
     * reads the row's last seven places: when its install page shows (1 on an install, 2 on a launch, 3 after the
     * market starts), that timing's argument (3: seconds after the start), the interval between showings (seconds),
     * how often it shows, when the mark ends (seconds), the mark's id, and its flags (4: fetch it while not installed);
     * an app without a mark ends in zeros.
     */
    private void plugin(JSONObject req, JSONObject res) throws JSONException {
        JSONObject app = catalog.appByPackage(req.optString("PKG_NAME"));
        if (app == null) {
            res.put("CODE", 404);
            return;
        }
        JSONArray row = catalog.appArray(app);
        JSONObject mark = null;
        for (int i = 0; i < preDownloads.length(); i++) {
            mark = preDownloads.getJSONObject(i).optLong("app") == app.optLong("id") ? preDownloads.getJSONObject(i) : mark;
        }
        if (mark == null) {
            row.put(0).put(0).put(0).put(0).put(0).put(0).put(0);
        } else {
            row.put(mark.optInt("timing")).put(mark.optLong("after")).put(mark.optLong("interval"))
                    .put(mark.optInt("times")).put(System.currentTimeMillis() / 1000 + mark.optInt("days") * 86400L)
                    .put(mark.optLong("id")).put(mark.optInt("optFlag"));
        }
        res.put("DATA", row).put("FORCE_UPDATE", 0);
    }

    /**
     * GET_PRIZE_GIFT_INFO: the catalogue's apps of the packages asked for (PACKAGE_NAME_ARRAY), each as id, icon, name,
     * package, author, version code and name, APK size and animated icon (none).
     */
    private void prizeApps(JSONObject req, JSONObject res) throws JSONException {
        JSONArray asked = req.optJSONArray("PACKAGE_NAME_ARRAY");
        JSONArray apps = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject a = catalog.appByPackage(asked.optString(i));
            if (a != null) {
                apps.put(new JSONArray().put(a.optLong("id")).put(catalog.iconUrl(a)).put(a.optString("name"))
                        .put(a.optString("package")).put(a.optString("author")).put(a.optInt("versionCode"))
                        .put(a.optString("versionName")).put(catalog.apk(a).length).put(""));
            }
        }
        res.put("APP_INFO", apps);
    }

    /** The apps the catalogue marks to be fetched silently along with this one. */
    private JSONArray silentApps(JSONObject app) {
        JSONArray out = new JSONArray();
        for (JSONObject a : catalog.marked("silent", app.optLong("id"))) {
            if (a.optLong("id") != app.optLong("id")) {
                out.put(catalog.appArray(a));
            }
        }
        return out;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
