/*
 * Stand-in market server: the ranking lists of the Apps and Games tabs and of the ranking screens, each the catalogue's
 * apps or games in the order of the rank asked for, a page at a time; the reminders of new servers, kept per market
 * session; and a new server's activation codes (catalogue "serverCodes": how many), one per market session.
 */
package standin.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RankApi {
    private RankApi() {
    }

    static void register(MarketApi api, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        // The hot list of a channel: CATEGORY "1" = apps, "0" = games; most downloaded first.
        handlers.put("TOP_LIST_ALL", (req, res) -> api.putPage(req, res, "DATA",
                catalog.ranked(channel(catalog, req.optString("CATEGORY")), "downloads")));
        // Editorial cards above the hot list: the catalogue has none, so the app falls back to the hot list.
        handlers.put("HOT_APP_BANNERS", (req, res) -> res.put("DATA", new JSONArray()).put("LIST_NEXT_INDEX_START", -1));
        // The game channel: online games, single-player games, and the games opening new servers.
        handlers.put("ONLINE_GAME_LIST", (req, res) -> api.putPage(req, res, "DATA",
                catalog.ranked(games(catalog, true), "downloads")));
        handlers.put("CONSOLE_GAME_LIST", (req, res) -> api.putPage(req, res, "DATA",
                catalog.ranked(games(catalog, false), "downloads")));
        // The reminders of new servers ("Remind me"), kept per market session: session -> server ids.
        Map<String, Set<String>> reminders = new ConcurrentHashMap<>();
        handlers.put("NEW_SERVER_ALARM", (req, res) -> remind(catalog,
                reminders.computeIfAbsent(String.valueOf(api.session()), k -> ConcurrentHashMap.newKeySet()), req, res));
        // The activation codes handed out: server id -> market session -> its code.
        Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
        handlers.put("NEW_SERVICE_LIST_NEW", (req, res) -> newServers(catalog, reminders.getOrDefault(
                String.valueOf(api.session()), Set.of()), codes, String.valueOf(api.session()), req, res));
        handlers.put("BETA_GRAB_CODE", (req, res) -> grab(catalog, codes, String.valueOf(api.session()), req, res));
        // Soaring: the apps gaining users fastest, by downloads per day since release.
        handlers.put("HOME_SOARING", (req, res) -> api.putPage(req, res, "DATA", soaring(catalog)));
        // First releases: newest first, each row ending with its day (the group) and release time.
        handlers.put("FIRST_RELEASE_LIST", (req, res) -> {
            Catalog.Page<JSONObject> page = Catalog.page(catalog.ranked(catalog.apps, "released"),
                    req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
            JSONArray rows = new JSONArray();
            JSONArray groups = new JSONArray();
            List<String> days = new ArrayList<>();
            for (JSONObject a : page.items) {
                String day = a.optString("released");
                if (!days.contains(day)) {
                    days.add(day);
                    groups.put(new JSONArray().put(day).put(days.size()));
                }
                rows.put(catalog.appArray(a).put(day).put(day));
            }
            res.put("DATA", rows).put("GROUP", groups).put("LIST_NEXT_INDEX_START", page.next);
        });
        // Rank tabs (TYPE 1 apps, 2 online games, 3 single-player games): most downloaded, best rated, newest; tab id
        // = TYPE * 10 + rank. RANK_TAB_LIST answers the tabs and the first tab's list, RANK_APP_LIST a tab's page.
        handlers.put("RANK_TAB_LIST", (req, res) -> {
            JSONArray tabs = new JSONArray();
            for (int r = 0; r < RANKS.length; r++) {
                tabs.put(new JSONArray().put(req.optInt("TYPE") * 10 + r + 1).put(RANK_NAMES[r]));
            }
            JSONObject list = new JSONObject();
            rankPage(api, catalog, req.optInt("TYPE") * 10 + 1, req, list);
            res.put("DATA", tabs).put("LIST", list);
        });
        handlers.put("RANK_APP_LIST", (req, res) -> rankPage(api, catalog, req.optInt("TAB_ID"), req, res));
        // Fast-rising games: the games by downloads per day since release, grouped by their category in that order.
        handlers.put("NEW_PROMINENT_LIST", (req, res) -> {
            List<JSONObject> games = new ArrayList<>();
            for (JSONObject a : soaring(catalog)) {
                if ("game".equals(a.optString("kind"))) {
                    games.add(a);
                }
            }
            Catalog.Page<JSONObject> page = Catalog.page(games, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
            JSONArray groups = new JSONArray();
            Map<Integer, JSONArray> rows = new java.util.LinkedHashMap<>();
            for (JSONObject g : page.items) {
                if (!rows.containsKey(g.optInt("category"))) {
                    rows.put(g.optInt("category"), new JSONArray());
                    groups.put(new JSONObject().put("PARENT_GROUP", categoryName(catalog, g.optInt("category")))
                            .put("CHILD_GROUP", rows.get(g.optInt("category"))));
                }
                rows.get(g.optInt("category")).put(catalog.appArray(g).put(new JSONObject()));
            }
            res.put("DATA", groups).put("LIST_NEXT_INDEX_START", page.next);
        });
        // Categories and tags: CATE_TYPE 0 = app categories, 1 = game categories, each with the tags of its apps.
        handlers.put("SOFT_CATEGORY_LIST_TAG", (req, res) -> {
            JSONArray groups = new JSONArray();
            for (JSONObject c : catalog.categories) {
                if (c.optString("type").equals(req.optInt("CATE_TYPE") == 1 ? "game" : "app")) {
                    groups.put(new JSONArray().put(c.optInt("id")).put(c.optString("name"))
                            .put(catalog.baseUrl + "/img/category/" + c.optInt("id") + ".png").put(tagRows(catalog, c.optInt("id"))).put(0));
                }
            }
            res.put("CATEGORY_GROUP", groups);
        });
        // The apps of a category (CATEGORY_ID, 0 = any: a tag's own list) with a tag (TAG_ID, 0 = all), hot (ORDER 1)
        // or newest (ORDER 0) first.
        handlers.put("TAG_APP_LIST", (req, res) -> {
            List<JSONObject> apps = new ArrayList<>();
            for (JSONObject a : catalog.apps) {
                if ((req.optInt("CATEGORY_ID") == 0 || a.optInt("category") == req.optInt("CATEGORY_ID"))
                        && (req.optInt("TAG_ID") == 0 || hasTag(a, req.optInt("TAG_ID")))) {
                    apps.add(a);
                }
            }
            if (req.optInt("REQ_TAG_LIST") == 1) {
                res.put("TAG_LIST", tagRows(catalog, req.optInt("CATEGORY_ID")));
            }
            api.putPage(req, res, "DATA", catalog.ranked(apps, req.optInt("ORDER") == 1 ? "downloads" : "released"));
        });
        // The apps carrying any of the tags TAGS_ID, most downloaded first.
        handlers.put("TAG_MOREOVER_LIST", (req, res) -> {
            JSONArray ids = req.optJSONArray("TAGS_ID");
            List<JSONObject> apps = new ArrayList<>();
            for (JSONObject a : catalog.apps) {
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    if (hasTag(a, ids.optInt(i)) && !apps.contains(a)) {
                        apps.add(a);
                    }
                }
            }
            api.putPage(req, res, "DATA", catalog.ranked(apps, "downloads"));
        });
    }

    private static final String[] RANKS = {"downloads", "stars", "released"};
    private static final String[] RANK_NAMES = {"Popular", "Best rated", "Newest"};

    /** One page of a rank tab; each row ends with its group name (none) and flag. */
    private static void rankPage(MarketApi api, Catalog catalog, int tab, JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> apps = tab / 10 == 1 ? catalog.kind("app") : games(catalog, tab / 10 == 2);
        Catalog.Page<JSONObject> page = Catalog.page(catalog.ranked(apps, RANKS[Math.max(0, Math.min(2, tab % 10 - 1))]),
                req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray rows = new JSONArray();
        for (JSONObject a : page.items) {
            rows.put(catalog.appArray(a).put("").put(0));
        }
        res.put("DATA", rows).put("LIST_NEXT_INDEX_START", page.next).put("TAB_ID", tab);
    }

    /** The apps by downloads per day since their release (most first). */
    static List<JSONObject> soaring(Catalog catalog) {
        List<JSONObject> apps = new ArrayList<>(catalog.apps);
        LocalDate today = LocalDate.now();
        apps.sort(Comparator.comparingDouble((JSONObject a) -> -a.optLong("downloads")
                / (double) Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(a.optString("released")), today))));
        return apps;
    }

    static String categoryName(Catalog catalog, int id) {
        for (JSONObject c : catalog.categories) {
            if (c.optInt("id") == id) {
                return c.optString("name");
            }
        }
        return "";
    }

    static boolean hasTag(JSONObject app, int tag) {
        JSONArray tags = app.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.optInt(i) == tag) {
                return true;
            }
        }
        return false;
    }

    /** The tags that the apps of a category carry, as [id, name, icon, request type] rows. */
    static JSONArray tagRows(Catalog catalog, int category) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : catalog.tags) {
            for (JSONObject a : catalog.apps) {
                if (a.optInt("category") == category && hasTag(a, t.optInt("id"))) {
                    rows.put(new JSONArray().put(t.optInt("id")).put(t.optString("name"))
                            .put(catalog.baseUrl + "/img/tag/" + t.optInt("id") + ".png").put(0));
                    break;
                }
            }
        }
        return rows;
    }

    static List<JSONObject> games(Catalog catalog, boolean online) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : catalog.kind("game")) {
            if (g.optBoolean("online") == online) {
                out.add(g);
            }
        }
        return out;
    }

    /**
     * NEW_SERVICE_LIST_NEW: TYPE 1 lists the games whose next server opens soon (catalogue "server": "NAME opens DATE
     * TIME"), earliest first, grouped by day, with its activation codes (total, left, and the session's own code);
     * TYPE 2 (test servers) has none in the catalogue.
     */
    private static void newServers(Catalog catalog, Set<String> reminded, Map<String, Map<String, String>> codes,
            String session, JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject g : catalog.kind("game")) {
            if (req.optInt("TYPE") == 1 && g.has("server")) {
                games.add(g);
            }
        }
        games.sort(Comparator.comparing((JSONObject g) -> g.optString("server").split(" opens ")[1]));
        Catalog.Page<JSONObject> page = Catalog.page(games, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray groups = new JSONArray();
        JSONArray rows = new JSONArray();
        List<String> days = new ArrayList<>();
        for (JSONObject g : page.items) {
            String[] server = g.optString("server").split(" opens ");
            String day = server[1].split(" ")[0];
            if (!days.contains(day)) {
                days.add(day);
                groups.put(new JSONArray().put(day).put(days.size()));
            }
            JSONArray row = catalog.appArray(g);
            Map<String, String> given = codes.getOrDefault(serverId(g), Map.of());
            // The server fields after the app's: category, reminder state, server name, server id, opened, test mode,
            // group, opening time, activation codes (total, left, taken, code), extra media.
            row.put("").put(String.valueOf(g.optInt("category"))).put(reminded.contains(serverId(g)) ? 1 : 0).put(server[0])
                    .put(serverId(g)).put(0).put(0).put(day).put(server[1]).put(g.optInt("serverCodes"))
                    .put(Math.max(0, g.optInt("serverCodes") - given.size())).put(given.containsKey(session) ? 1 : 0)
                    .put(given.getOrDefault(session, "")).put(new JSONObject());
            rows.put(row);
        }
        res.put("GROUP", groups).put("DATA", rows).put("LIST_NEXT_INDEX_START", page.next);
    }

    /**
     * BETA_GRAB_CODE: the session takes one of the activation codes of the server ID. GRAB_STATE 0 gives a new code,
     * 3 the code it took before, 1 says none are left, 2 that the server has no codes.
     */
    private static void grab(Catalog catalog, Map<String, Map<String, String>> codes, String session, JSONObject req,
            JSONObject res) throws JSONException {
        String id = req.optString("ID");
        for (JSONObject g : catalog.kind("game")) {
            if (g.optInt("serverCodes") > 0 && serverId(g).equals(id)) {
                synchronized (codes) {
                    Map<String, String> given = codes.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
                    if (given.containsKey(session)) {
                        res.put("GRAB_STATE", 3).put("ACTIVATE_CODE", given.get(session));
                    } else if (given.size() >= g.optInt("serverCodes")) {
                        res.put("GRAB_STATE", 1).put("ERROR_MSG", "All codes have been taken");
                    } else {
                        String code = "S" + g.optLong("id") + "-" + (1001 + given.size());
                        given.put(session, code);
                        res.put("GRAB_STATE", 0).put("ACTIVATE_CODE", code);
                    }
                }
                return;
            }
        }
        res.put("GRAB_STATE", 2).put("ERROR_MSG", "This server has no codes");
    }

    /** The id of a game's next server: the game's id and the server's name. */
    private static String serverId(JSONObject game) {
        return game.optLong("id") + "-" + game.optString("server").split(" opens ")[0];
    }

    /**
     * NEW_SERVER_ALARM: NEW_SERVER_STATE 1 keeps a reminder of the server NEW_SERVER_ID, 0 takes it off; SERVER_STATE 1
     * says it is done. A server that no game of the catalogue opens gets CODE 404.
     */
    private static void remind(Catalog catalog, Set<String> reminded, JSONObject req, JSONObject res) throws JSONException {
        String id = req.optString("NEW_SERVER_ID");
        for (JSONObject g : catalog.kind("game")) {
            if (g.has("server") && serverId(g).equals(id)) {
                if (req.optInt("NEW_SERVER_STATE") == 1) {
                    reminded.add(id);
                } else {
                    reminded.remove(id);
                }
                res.put("SERVER_STATE", "1");
                return;
            }
        }
        res.put("CODE", 404);
    }

    /** The apps of a channel: "1" apps, "0" games, anything else all. */
    static List<JSONObject> channel(Catalog catalog, String category) {
        return catalog.kind("1".equals(category) ? "app" : "0".equals(category) ? "game" : null);
    }
}
