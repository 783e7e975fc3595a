/*
 * Stand-in market server: the answers of the market API, one handler per request KEY, each computed from the
 * request and the catalogue. A KEY that no handler knows gets CODE 404, the app's own "not found".
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MarketApi {
    interface Handler {
        void answer(JSONObject request, JSONObject response) throws JSONException;
    }

    /** Keys whose request is a report: the app needs only KEY and CODE back. */
    private static final String[] REPORTS = {"ANALYSIS", "ONLINE_ANALYSIS", "ONLINE_ANALYSIS_MULTIPLE", "ONLINE_VIDEO_ANALYSIS",
            "POST_LAUNCHED", "POST_LAUNCH_RESULT", "POST_WEB_LOAD_COMPLETE", "POST_ACTIVITY", "SHARE_RESULT", "POST_SCHEME",
            "POST_HOOK_MARKET_ANALYSIS", "POST_CLEAN_OPERATION", "NOTIFY_USE_CACHE", "KEY_EXCEPTION", "CONN_FAILURE_REPORT",
            "SUBMIT_CHANNEL", "POST_ROM_INFO", "CONFIG_SYNC", "MKDIR_FAILURE_REPORT", "POST_NET_ANALYSIS_INFO",
            "SOFT_INSTALL", "SOFT_INSTALL_OPEN_SUCCESS", "RECEIPT_PUSH", "RECEIPT_GAME_PUSH",
            "RECEIPT_MARKET_UPDATE", "GET_ACTIVATION_TIME"};

    private final MarketServer server;
    private final Catalog catalog;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> reports = new HashSet<>(java.util.Arrays.asList(REPORTS));
    private final SecureRandom random = new SecureRandom();
    /** Device id -> the time (s) of its first LOGIN_NEW. */
    private final Map<String, Long> firstLogins = new java.util.concurrent.ConcurrentHashMap<>();
    /** The branch config as GET_CONFIG last saw it, and since when (ms). */
    private String branchConfigSent;
    private long branchConfigTime;

    MarketApi(MarketServer server, Catalog catalog) {
        this.server = server;
        this.catalog = catalog;
        handlers.put("GET_CONFIG", (req, res) -> res.put("PLUGIN_SWITCH", new JSONArray()).put("TIMESTAMP", branchConfigTime())
                .put("SDK_MAP", new JSONObject().toString()).put("SHARE_SWITCH", 63));
        handlers.put("GET_CONFIG_BRANCH_1", (req, res) -> branchConfig(res));
        handlers.put("HOME_RECOMMEND_PAGE_LIST", this::homeFeed);
        handlers.put("HOME_PULL_REFRESH", this::homeFeed);
        handlers.put("FEATURE_RECOMMEND_LIST", this::recommendFeed);
        handlers.put("HOME_EXTENT_AD_V1", this::homeExtents);
        // The extents' spare apps: none, as every slot of homeExtents holds its app.
        handlers.put("EXTENT_DEPOT_V1", (req, res) -> res.put("DATA", new JSONArray().toString()));
        SystemApi.register(catalog, handlers);
        RecommendInstallApi.register(catalog, handlers);
        BrowseApi.register(catalog, handlers);
        CollectionsApi.register(catalog, handlers);
        AccountApi.register(server, handlers);
        GiftsApi gifts = GiftsApi.register(server, catalog, handlers);
        RankApi.register(this, catalog, handlers);
        SearchApi.register(this, catalog, handlers);
        ManageApi.register(catalog, handlers);
        FeedbackApi.register(handlers);
        EventsApi events = EventsApi.register(catalog, handlers);
        TasksApi.register(catalog, handlers);
        ReservationsApi.register(catalog, handlers);
        PacketsApi.register(catalog, handlers);
        DownloadApi.register(server, catalog, handlers);
        PrizesApi.register(catalog, handlers);
        DetailApi.register(catalog, gifts, events, handlers);
        CommentApi.register(catalog, handlers);
        ReportApi.register(catalog, handlers);
        GamesApi.register(catalog, handlers);
        ThemesApi.register(catalog, handlers);
        PushApi.register(catalog, handlers);
        RelatedApi.register(catalog, handlers);
        InstallApi.register(handlers);
        AccountListsApi.register(server, catalog, handlers);
        ListsApi.register(this, catalog, handlers);
        StartApi.register(catalog, handlers);
    }

    JSONObject answer(JSONObject request, JSONObject header, HttpExchange ex) throws JSONException {
        catalog.baseUrl = server.baseUrl();
        String key = request.optString("KEY");
        server.users.currentSession.set(header.optString("SID", null));
        if ("LOGIN_NEW".equals(key)) {
            server.record(request);
            return login(request);
        }
        if ("BATCH_CALL".equals(key)) {
            server.record(request);
            JSONArray parts = request.optJSONArray("BATCH_REQ");
            JSONArray results = new JSONArray();
            for (int i = 0; parts != null && i < parts.length(); i++) {
                results.put(new JSONObject().put("DATA", one(parts.getJSONObject(i))));
            }
            return new JSONObject().put("KEY", key).put("CODE", 200).put("BATCH_RES", results);
        }
        return one(request);
    }

    private JSONObject one(JSONObject request) throws JSONException {
        server.record(request);
        String key = request.optString("KEY");
        JSONObject response = new JSONObject().put("KEY", key).put("CODE", 200)
                .put("TMS", System.currentTimeMillis() / 1000);
        Handler h = handlers.get(key);
        if (h != null) {
            h.answer(request, response);
        } else if (!reports.contains(key)) {
            response.put("CODE", 404);
        }
        return response;
    }

    /**
     * LOGIN_NEW: a new session id, and the key of its cipher; the server's switch words (the bits that the
     * catalogue's "switches" turn on), the TZ SDK's flags and strings, and when this device first logged in.
     */
    private JSONObject login(JSONObject request) throws JSONException {
        String sid = UUID.randomUUID().toString().replace("-", "");
        byte[] k = new byte[16];
        random.nextBytes(k);
        StringBuilder key = new StringBuilder();
        for (byte b : k) {
            key.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        if (!server.users.bindMarketSession(sid, request)) {
            return new JSONObject().put("KEY", "LOGIN_NEW").put("CODE", 203).put("TMS", System.currentTimeMillis() / 1000);
        }
        server.sessions.put(sid, new SessionCodec(key.toString()));
        long now = System.currentTimeMillis() / 1000;
        JSONObject tz = catalog.switches.getJSONObject("tz");
        String[] tzFlags = {"sdk", "homeBanner", "appBanner", "playBanner"};
        int flags = 0;
        for (int i = 0; i < tzFlags.length; i++) {
            flags |= tz.optBoolean(tzFlags[i]) ? 1 << i : 0;
        }
        JSONArray tzSdk = new JSONArray().put(flags);
        for (int i = 0; i < tz.getJSONArray("info").length(); i++) {
            tzSdk.put(tz.getJSONArray("info").getString(i));
        }
        return new JSONObject().put("KEY", "LOGIN_NEW").put("CODE", 200).put("TMS", now)
                .put("SID", sid).put("SKEY", key.toString())
                .put("OSWCHS", bits(catalog.switches.getJSONObject("on")))
                .put("OSWCHS1", bits(catalog.switches.getJSONObject("on1")))
                .put("TZSDK", tzSdk)
                .put("INIT_LOGIN_TMS", firstLogins.computeIfAbsent(request.optString("DEVICEID"), d -> now));
    }

    /**
     * The branch config: the home feed's layout (switches/doubleHomeColumn: 0 the page list, 1 single, 2 double list);
     * the red-packet assistant's help page and share (PacketsApi).
     */
    private JSONObject branchConfig(JSONObject res) throws JSONException {
        return PacketsApi.config(catalog, res.put("DOUBLE_HOME_COLUMN", catalog.switches.optInt("doubleHomeColumn")));
    }

    /** GET_CONFIG's TIMESTAMP: when the branch config last changed (ms), so the app asks for it again after a change. */
    private synchronized long branchConfigTime() throws JSONException {
        String now = branchConfig(new JSONObject()).toString();
        if (!now.equals(branchConfigSent)) {
            branchConfigSent = now;
            branchConfigTime = System.currentTimeMillis();
        }
        return branchConfigTime;
    }

    /** A switch word: each named bit number of the section is on. */
    private static long bits(JSONObject on) {
        long word = 0;
        for (java.util.Iterator<String> names = on.keys(); names.hasNext(); ) {
            word |= 1L << on.optInt(names.next());
        }
        return word;
    }

    /**
     * The featured feed: the catalogue by downloads, a page at a time, with single-app banners on the first page, each
     * opening its app's details.
     */
    private void homeFeed(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> apps = catalog.ranked(catalog.apps, "downloads");
        Catalog.Page<JSONObject> page = Catalog.page(apps, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            data.put(new JSONArray().put(0).put(catalog.appArray(a)).put("a" + a.optLong("id")));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next).put("REQ_CNT", 10);
        if (req.optInt("LIST_INDEX_START", 0) == 0) {
            JSONArray banners = new JSONArray();
            for (int i = 0; i < Math.min(2, apps.size()); i++) {
                JSONObject a = apps.get(i);
                String image = catalog.baseUrl + "/img/banner/" + a.optLong("id") + ".png";
                banners.put(new JSONArray().put(1).put("b" + a.optLong("id")).put(i + 1).put(0).put(image)
                        .put(a.optString("name")).put(catalog.appArray(a)).put(0).put(SystemApi.detailsLaunch(a)).put(image));
            }
            res.put("BANNER", banners.toString());
        }
    }

    /** The single- and double-column home lists (HomeRecommendAppListProtocol): one extent, the featured feed's apps. */
    private void homeExtents(JSONObject req, JSONObject res) throws JSONException {
        JSONArray apps = new JSONArray();
        for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
            apps.put(catalog.appArray(a));
        }
        res.put("DATA", new JSONArray().put(new JSONObject().put("ID", "1").put("DATA", apps)).toString());
    }

    /**
     * The recommendations that follow the featured feed when the home list reaches its end: the catalogue, best rated
     * first, a page at a time, each item an app ([0, app]).
     */
    private void recommendFeed(JSONObject req, JSONObject res) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(catalog.ranked(catalog.apps, "stars"), req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            data.put(new JSONArray().put(0).put(catalog.appArray(a)));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** The market session of the request being answered (SID), null when it names none. */
    String session() {
        return server.users.currentSession.get();
    }

    /** The items of one page of apps, and LIST_NEXT_INDEX_START. */
    void putPage(JSONObject request, JSONObject response, String field, List<JSONObject> apps) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(apps, request.optInt("LIST_INDEX_START", 0),
                request.optInt("LIST_INDEX_SIZE", 20));
        JSONArray items = new JSONArray();
        for (JSONObject a : page.items) {
            items.put(catalog.appArray(a));
        }
        response.put(field, items).put("LIST_NEXT_INDEX_START", page.next);
    }
}
