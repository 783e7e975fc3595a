/*
 * Stand-in market server: the gift centre. Gifts come from the "gifts" section of catalog.json (each names its game
 * or app by app id, holds a number of codes and may name its category; one may open later ("opens", reserved until
 * then), have codes handed out already ("handedOut") and offer them again once none are left ("reuse")); claimed
 * codes and reservations are kept in memory, per user name (PWF, empty when anonymous); a signed-in account's codes go
 * to its gift box too (PointsApi). The privilege red packets come from its "privileges" section.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GiftsApi {
    /** The app's launch flag that opens a gift's detail (LaunchManager.FLAG_GIFT_DETAIL). */
    static final int FLAG_GIFT_DETAIL = 4784128;
    private final Catalog catalog;
    private final UserCentre users;
    final List<JSONObject> gifts = new ArrayList<>();
    private final JSONArray privileges;
    /** The tabs of the gift category screens (catalog.json "giftTabs"). */
    private final JSONArray tabs;
    /** user -> gift id -> the code that user claimed. */
    private final Map<String, Map<String, String>> claims = new HashMap<>();
    /** gift id -> codes handed out so far. */
    private final Map<String, Integer> given = new HashMap<>();
    /** user -> ids of the gifts that user reserved. */
    private final Map<String, Set<String>> reserved = new HashMap<>();
    /** gift id -> used codes handed out again so far. */
    private final Map<String, Integer> retaken = new HashMap<>();
    private final Random random = new Random();

    private GiftsApi(UserCentre users, Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        this.users = users;
        JSONArray list = section("gifts");
        for (int i = 0; i < list.length(); i++) {
            gifts.add(list.getJSONObject(i));
        }
        privileges = section("privileges");
        tabs = section("giftTabs");
    }

    /** A section of catalog.json that Catalog does not read (gifts, events). */
    static JSONArray section(String name) throws IOException, JSONException {
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            return new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8)).getJSONArray(name);
        }
    }

    /** Registers the gift centre's answers; the gifts serve the detail page too (DetailApi). */
    static GiftsApi register(MarketServer server, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        GiftsApi g;
        try {
            g = new GiftsApi(server.users, catalog);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("GIFT_GAME_WELL_CHOSEN", g::games);
        handlers.put("GIFT_GET_RECOMMEND_NEW", g::banner);
        handlers.put("GIFT_INSTALL_GAME_NEW_CNT", g::installed);
        handlers.put("GIFTS_INSTALL_NEW", g::installedNew);
        handlers.put("GIFTS_MORE", g::ofGame);
        handlers.put("GIFT_DETAIL", g::detail);
        handlers.put("GIFT_DETAIL_COMPLETE", g::detailComplete);
        handlers.put("GET_GIFT", g::claim);
        handlers.put("MY_GIFTS", g::mine);
        handlers.put("GIFT_SEARCH_RESULT", g::search);
        handlers.put("GIFT_INSTANT_SEARCH_RESULT", g::instantSearch);
        handlers.put("GIFT_PAGE_TAB", g::tabs);
        handlers.put("RECOMMEND_GIFTS", g::recommended);
        handlers.put("GIFT_LIST", g::category);
        handlers.put("PRIVILEGE_GIFT", g::privileged);
        handlers.put("GIFT_RESERVE", g::reserve);
        handlers.put("GET_GIFT_AMOYNO", g::usedCode);
        handlers.put("GET_GIFT_STATUS", g::status);
        handlers.put("GET_RANDOM_GIFT", g::random);
        handlers.put("GIFT_CENTER_LIST", g::centre);
        return g;
    }

    private Map<String, String> claimsOf(JSONObject req) {
        return claims.computeIfAbsent(req.optString("PWF", ""), k -> new LinkedHashMap<>());
    }

    private JSONObject gift(String id) {
        for (JSONObject g : gifts) {
            if (g.optString("id").equals(id)) {
                return g;
            }
        }
        return null;
    }

    private List<JSONObject> giftsOf(JSONObject app) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : gifts) {
            if (g.optLong("app") == app.optLong("id")) {
                out.add(g);
            }
        }
        out.sort((a, b) -> b.optString("added").compareTo(a.optString("added")));
        return out;
    }

    private int left(JSONObject g) {
        return g.optInt("codes") - g.optInt("handedOut") - given.getOrDefault(g.optString("id"), 0);
    }

    /** Whether the gift's codes are handed out only from a later day ("opens"); until then it may be reserved. */
    private static boolean opensLater(JSONObject g) {
        return g.has("opens") && LocalDate.parse(g.optString("opens")).isAfter(LocalDate.now(ZoneOffset.UTC));
    }

    /**
     * This user's state of the gift, as GiftManager reads it: 4 claimed; before it opens 3 reserved, 2 to reserve; 1
     * codes left; 5 none left, but its handed-out codes may be taken again; 0 none left.
     */
    private int obtain(JSONObject g, JSONObject req) {
        String id = g.optString("id");
        if (claimsOf(req).containsKey(id)) {
            return 4;
        }
        if (opensLater(g)) {
            return reservedBy(req).contains(id) ? 3 : 2;
        }
        return left(g) > 0 ? 1 : g.optBoolean("reuse") ? 5 : 0;
    }

    private Set<String> reservedBy(JSONObject req) {
        return reserved.computeIfAbsent(req.optString("PWF", ""), k -> new java.util.HashSet<>());
    }

    /** How many users reserved the gift. */
    private int reservations(JSONObject g) {
        int n = 0;
        for (Set<String> ids : reserved.values()) {
            n += ids.contains(g.optString("id")) ? 1 : 0;
        }
        return n;
    }

    /** A game's new gifts, those with codes left (the gift home's "New: N"), newest first. */
    private List<JSONObject> newGifts(JSONObject app) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : giftsOf(app)) {
            if (left(g) > 0) {
                out.add(g);
            }
        }
        return out;
    }

    /** The gift games among the packages the request names as installed (INSTALLED_GAME and the newly added DELTA_GAME). */
    private List<JSONObject> installedGiftGames(JSONObject req) {
        List<JSONObject> out = new ArrayList<>();
        for (String field : new String[] {"INSTALLED_GAME", "DELTA_GAME"}) {
            JSONArray pkgs = req.optJSONArray(field);
            for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
                JSONObject a = catalog.appByPackage(pkgs.optString(i));
                if (a != null && !giftsOf(a).isEmpty() && !out.contains(a)) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** The games that have gifts, the one with the newest gift first. */
    private List<JSONObject> giftGames() {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject a : catalog.kind("game")) {
            if (!giftsOf(a).isEmpty()) {
                games.add(a);
            }
        }
        games.sort((a, b) -> giftsOf(b).get(0).optString("added").compareTo(giftsOf(a).get(0).optString("added")));
        return games;
    }

    private void games(JSONObject req, JSONObject res) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(giftGames(), req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            int open = newGifts(a).size();
            data.put(new JSONArray().put(String.valueOf(a.optLong("id"))).put(a.optString("package"))
                    .put(a.optString("name")).put(catalog.iconUrl(a)).put(String.valueOf(open))
                    .put(String.valueOf(giftsOf(a).size())).put(""));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** A game as AppUpdateInfo2 reads it: id, icon, name, card image, gift count, stars, animated image (none). */
    private JSONArray gameRow(JSONObject a) {
        return new JSONArray().put(String.valueOf(a.optLong("id"))).put(catalog.iconUrl(a)).put(a.optString("name"))
                .put(catalog.iconUrl(a)).put(String.valueOf(giftsOf(a).size()))
                .put(String.valueOf(a.optInt("stars"))).put("");
    }

    /** GIFT_INSTALL_GAME_NEW_CNT: the installed gift games, and how many new gifts they have together (NEW_CNT). */
    private void installed(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        int fresh = 0;
        for (JSONObject a : installedGiftGames(req)) {
            data.put(gameRow(a));
            fresh += newGifts(a).size();
        }
        res.put("DATA", data).put("NEW_CNT", fresh).put("TIMESTAMP", System.currentTimeMillis());
    }

    /** GIFTS_INSTALL_NEW: the new gifts of the installed gift games the request names, newest first. */
    private void installedNew(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> fresh = new ArrayList<>();
        for (JSONObject a : installedGiftGames(req)) {
            fresh.addAll(newGifts(a));
        }
        newestFirst(fresh, req, res);
    }

    /**
     * A gift as GiftListProtocol.parseGiftInfoFromData reads it, with this user's claim state; it starts when its codes
     * are handed out from.
     */
    private JSONArray giftRow(JSONObject g, JSONObject req) {
        JSONObject a = catalog.app(g.optLong("app"));
        int obtain = obtain(g, req);
        return new JSONArray().put(g.optString("id")).put(catalog.iconUrl(a)).put(g.optString("name"))
                .put(a.optString("package")).put(g.optString("opens", g.optString("added"))).put(g.optString("end"))
                .put(state(obtain)).put(String.valueOf(left(g))).put(reservations(g)).put(obtain)
                .put(String.valueOf(g.optInt("codes")))
                .put(catalog.apk(a).length).put(a.optInt("versionCode")).put("").put("").put(a.optLong("id"))
                .put(catalog.downloadUrl(a)).put(a.optString("name")).put(a.optString("versionName"))
                .put("app".equals(a.optString("kind")) ? "1" : "2")
                .put("").put("").put(0).put("").put("");
    }

    private static String state(int obtain) {
        String[] texts = {"None left", "Claim", "Reserve", "Reserved", "Claimed", "Find a code"};
        return texts[obtain];
    }

    /**
     * The app's gifts as its detail page reads them (AppDetailProtocol GIFT_INFO), newest first: id, name, this user's
     * claim state and its text, end, codes left, codes.
     */
    JSONArray detailRows(JSONObject app, JSONObject req) {
        JSONArray rows = new JSONArray();
        for (JSONObject g : giftsOf(app)) {
            JSONArray row = giftRow(g, req);
            rows.put(new JSONArray().put(g.optString("id")).put(g.optString("name")).put(row.opt(9)).put(row.opt(6))
                    .put(g.optString("end")).put(row.opt(7)).put(row.opt(10)));
        }
        return rows;
    }

    private void ofGame(JSONObject req, JSONObject res) throws JSONException {
        JSONObject a = catalog.appByPackage(req.optString("PACKAGE_NAME"));
        List<JSONObject> list = a == null ? new ArrayList<>() : giftsOf(a);
        Catalog.Page<JSONObject> page = Catalog.page(list, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject g : page.items) {
            data.put(giftRow(g, req));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    private void detail(JSONObject req, JSONObject res) throws JSONException {
        JSONObject g = gift(req.optString("GIFT_ID"));
        if (g == null) {
            res.put("CODE", 404);
            return;
        }
        JSONArray row = giftRow(g, req);
        JSONObject a = catalog.app(g.optLong("app"));
        res.put("DATA", new JSONArray().put(row.opt(6)).put(row.opt(7)).put(row.opt(8)).put(row.opt(9)).put(row.opt(10))
                .put(g.optString("content")).put(row.opt(4) + " - " + g.optString("end"))
                .put("Enter the code in the game's settings").put("All servers").put(a.optString("name")).put("")
                .toString());
        JSONArray others = new JSONArray();
        for (JSONObject o : giftsOf(a)) {
            if (o != g) {
                others.put(new JSONArray().put(o.optString("id")).put(o.optString("name")).toString());
            }
        }
        res.put("OTHER_GIFTS", others.toString()).put("OTHER_GIFTS_TOTAL_NUM", others.length()).put("GIFT_TYPE", "2");
    }

    /**
     * GIFT_DETAIL_COMPLETE: the whole gift, for a detail page opened by the gift's id alone (the gift home's banner), as
     * GiftDetailCompleteProtocol reads it: the gift's row (id to codes), then GIFT_DETAIL's texts (content, dates,
     * usage, servers, game name), then the game's size, version code, libs, signature, id, download, version name, SDK
     * range, animated icon, download flag and md5; its other gifts and type as GIFT_DETAIL answers them.
     */
    private void detailComplete(JSONObject req, JSONObject res) throws JSONException {
        detail(req, res);
        JSONObject g = gift(req.optString("GIFT_ID"));
        if (g == null) {
            return;
        }
        JSONArray row = giftRow(g, req);
        JSONArray texts = new JSONArray(res.getString("DATA"));
        JSONArray data = new JSONArray();
        for (int i = 0; i <= 10; i++) {
            data.put(row.opt(i));
        }
        for (int i = 5; i <= 9; i++) {
            data.put(texts.opt(i));
        }
        data.put(row.opt(11)).put(row.opt(12)).put(new JSONArray());
        for (int i : new int[] {14, 15, 16, 18, 20, 21, 22, 23}) {
            data.put(row.opt(i));
        }
        res.put("DATA", data.toString());
    }

    /** The n-th code handed out of the gift (or lottery gift card) with this id. */
    static String code(String id, int n) {
        return (id + "-" + n + "-" + Integer.toHexString((id + n).hashCode() & 0xffff)).toUpperCase(Locale.ROOT);
    }

    /**
     * GET_GIFT: hands this user one of the gift's codes (the same one again if already claimed). A new claim that names
     * a task (PASSTHROUGH taskId) counts toward it for the signed-in account, whose task result goes back as
     * DATA_PASSTHROUGH.
     */
    private void claim(JSONObject req, JSONObject res) throws JSONException {
        JSONObject g = gift(req.optString("GIFT_ID"));
        if (g == null) {
            res.put("CODE", 404);
            return;
        }
        String id = g.optString("id");
        Map<String, String> mine = claimsOf(req);
        if (obtain(g, req) == 1) {
            int n = given.merge(id, 1, Integer::sum);
            mine.put(id, code(id, n));
            JSONObject task = req.optJSONObject("PASSTHROUGH");
            UserCentre.Account account = users.user();
            if (task != null && task.has("taskId") && account != null) {
                res.put("DATA_PASSTHROUGH", PointsApi.taskDone(account, "T7", task.optString("taskId")));
            }
            if (account != null) {
                PointsApi.giftTaken(account, boxed(g, 3, mine.get(id)));
            }
        }
        boolean ok = mine.containsKey(id);
        res.put("IS_SUCESSFUL", ok ? 1 : 0).put("IS_OBTAIN", ok ? 4 : 0).put("GAME_KEY", ok ? mine.get(id) : "")
                .put("STATE", state(ok ? 4 : 0)).put("SURPLUS", String.valueOf(left(g)))
                .put("OBTAIN_TIME", System.currentTimeMillis()).put("MESSAGE", ok ? "" : "No codes left");
    }

    /**
     * A gift's code as the account's gift box lists it (GetNumBoxProtocol): a gift card (type 2) from 3 (claimed) or 5 (a
     * handed-out code found again), naming the gift (thirdGiftId) and its game, valid till the gift's end.
     */
    private JSONObject boxed(JSONObject g, int from, String code) throws JSONException {
        JSONObject a = catalog.app(g.optLong("app"));
        return new JSONObject().put("giftId", g.optLong("id")).put("giftType", 2).put("giftFrom", from)
                .put("giftName", g.optString("name")).put("giftImage", catalog.iconUrl(a)).put("thirdGiftId", g.optLong("id"))
                .put("status", 0).put("sendStatus", 0).put("giftObject", new JSONObject().put("cardNo", "").put("secrects", code)
                        .put("endDate", g.optString("end") + " 23:59:59").put("softPack", a.optString("package")));
    }

    /**
     * GIFT_RESERVE: reserves (RESERVE_STATE 1) or gives up (0) this user's reservation of a gift that opens later
     * (IS_SUCCESS 0 once it is open); DATA is the gift's start, end, state, codes left, reservations, 1 (done) and codes,
     * as GiftReserveProtocol reads it.
     */
    private void reserve(JSONObject req, JSONObject res) throws JSONException {
        JSONObject g = gift(req.optString("GIFT_ID"));
        if (g == null) {
            res.put("CODE", 404);
            return;
        }
        boolean later = opensLater(g);
        if (later && req.optInt("RESERVE_STATE") == 1) {
            reservedBy(req).add(g.optString("id"));
        } else if (later) {
            reservedBy(req).remove(g.optString("id"));
        }
        JSONArray row = giftRow(g, req);
        res.put("IS_SUCCESS", later ? 1 : 0).put("DATA", new JSONArray().put(row.opt(4)).put(row.opt(5)).put(row.opt(6))
                .put(row.opt(7)).put(row.opt(8)).put(1).put(row.opt(10)).toString());
    }

    /**
     * GET_GIFT_AMOYNO: of a gift whose codes are all handed out and that offers them again (state 5), one of those codes
     * in turn, kept as this user's (the same one again if already taken); the gift stays in state 5, as
     * ObtainGiftOverObtainProtocol reads it. The code may have been used already, as the message says.
     */
    private void usedCode(JSONObject req, JSONObject res) throws JSONException {
        JSONObject g = gift(req.optString("GIFT_ID"));
        if (g == null) {
            res.put("CODE", 404);
            return;
        }
        String id = g.optString("id");
        Map<String, String> mine = claimsOf(req);
        if (obtain(g, req) == 5) {
            int n = retaken.merge(id, 1, Integer::sum);
            mine.put(id, code(id, 1 + (n - 1) % g.optInt("codes")));
            if (users.user() != null) {
                PointsApi.giftTaken(users.user(), boxed(g, 5, mine.get(id)));
            }
        }
        boolean ok = mine.containsKey(id);
        res.put("IS_SUCESSFUL", ok ? 1 : 0).put("IS_OBTAIN", ok ? 5 : 0).put("GAME_KEY", ok ? mine.get(id) : "")
                .put("STATE", ok ? "This code was handed out before and may have been used" : "No codes to find")
                .put("BTN_STATE", state(5));
    }

    /** GET_GIFT_STATUS: this user's state of each gift the request names (IDS) and its text, as GetGiftStatusProtocol reads it. */
    private void status(JSONObject req, JSONObject res) throws JSONException {
        JSONArray ids = req.optJSONArray("IDS");
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject g = gift(ids.optString(i));
            if (g != null) {
                int obtain = obtain(g, req);
                data.put(new JSONArray().put(g.optLong("id")).put(obtain).put(state(obtain)));
            }
        }
        res.put("DATA", data);
    }

    /**
     * GET_RANDOM_GIFT: one of the gifts of the kind asked (GIFT_TYPE, as GIFT_LIST reads it) that this user can claim
     * now, at random, as a gift row; no content when there is none.
     */
    private void random(JSONObject req, JSONObject res) throws JSONException {
        String kind = req.optInt("GIFT_TYPE") == 1 ? "app" : "game";
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject g : gifts) {
            if (kind.equals(catalog.app(g.optLong("app")).optString("kind")) && obtain(g, req) == 1) {
                open.add(g);
            }
        }
        if (open.isEmpty()) {
            res.put("CODE", 204);
            return;
        }
        res.put("DATA", giftRow(open.get(random.nextInt(open.size())), req));
    }

    /**
     * GIFT_CENTER_LIST: the gifts of the games the request names (GAME_DATA, the recent games), newest first (DATA);
     * with their last page, the other games' gifts with codes left (HOT_DATA). Rows as GiftCenterProtocol reads them:
     * the SDK range in place of the gift type.
     */
    private void centre(JSONObject req, JSONObject res) throws JSONException {
        JSONArray pkgs = req.optJSONArray("GAME_DATA");
        List<String> recent = new ArrayList<>();
        for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
            recent.add(pkgs.optString(i));
        }
        List<JSONObject> theirs = new ArrayList<>();
        List<JSONObject> hot = new ArrayList<>();
        for (JSONObject g : gifts) {
            JSONObject a = catalog.app(g.optLong("app"));
            if (recent.contains(a.optString("package"))) {
                theirs.add(g);
            } else if ("game".equals(a.optString("kind")) && left(g) > 0) {
                hot.add(g);
            }
        }
        newestFirst(theirs, req, res);
        if (res.getInt("LIST_NEXT_INDEX_START") < 0) {
            hot.sort((a, b) -> b.optString("added").compareTo(a.optString("added")));
            JSONArray rows = new JSONArray();
            for (JSONObject g : hot) {
                rows.put(giftRow(g, req));
            }
            res.put("HOT_DATA", rows);
        }
        for (String part : new String[] {"DATA", "HOT_DATA"}) {
            JSONArray rows = res.optJSONArray(part);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                rows.getJSONArray(i).put(19, "");
            }
        }
    }

    /** MY_GIFTS: the user's claimed gifts (DATA_A), and those of the sent ids that the user does not hold (DATA_D). */
    private void mine(JSONObject req, JSONObject res) throws JSONException {
        Map<String, String> mine = claimsOf(req);
        JSONArray held = new JSONArray();
        for (Map.Entry<String, String> e : mine.entrySet()) {
            JSONObject g = gift(e.getKey());
            JSONObject a = catalog.app(g.optLong("app"));
            held.put(new JSONArray().put(g.optString("id")).put(catalog.iconUrl(a)).put(g.optString("name"))
                    .put(a.optString("package")).put(g.optString("end")).put(e.getValue()).put("2")
                    .put(a.optLong("id")).put(""));
        }
        JSONArray gone = new JSONArray();
        JSONArray sent = req.optJSONArray("DATA");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            if (!mine.containsKey(sent.optString(i))) {
                gone.put(sent.optString(i));
            }
        }
        res.put("DATA_A", held).put("DATA_D", gone);
    }

    /** GIFT_SEARCH_RESULT: the gift games whose name holds the query, and their gifts. */
    private void search(JSONObject req, JSONObject res) throws JSONException {
        String q = req.optString("SEARCH_QUERY").toLowerCase(Locale.ROOT).trim();
        JSONArray games = new JSONArray();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : giftGames()) {
            if (!q.isEmpty() && a.optString("name").toLowerCase(Locale.ROOT).contains(q)) {
                games.put(gameRow(a));
                found.addAll(giftsOf(a));
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(found, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject g : page.items) {
            data.put(giftRow(g, req));
        }
        res.put("GAME_DATA", games).put("GIFT_DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    /**
     * GIFT_INSTANT_SEARCH_RESULT: as the words are typed, the gift games whose name holds them (DATA, the suggested
     * words) and the newest gift of the first of them (HIT_ITEMS).
     */
    private void instantSearch(JSONObject req, JSONObject res) throws JSONException {
        String q = req.optString("SEARCH_STRING").toLowerCase(Locale.ROOT).trim();
        JSONArray words = new JSONArray();
        for (JSONObject a : giftGames()) {
            if (!q.isEmpty() && a.optString("name").toLowerCase(Locale.ROOT).contains(q)) {
                if (words.length() == 0) {
                    res.put("HIT_ITEMS", giftRow(giftsOf(a).get(0), req));
                }
                words.put(a.optString("name"));
            }
        }
        res.put("DATA", words).put("TIMESTEMP", "");
    }

    /** GIFT_PAGE_TAB: the tabs of the gift category screens, of games (DATA) and of apps (DATA_APP). */
    private void tabs(JSONObject req, JSONObject res) throws JSONException {
        JSONArray games = new JSONArray();
        JSONArray apps = new JSONArray();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject t = tabs.getJSONObject(i);
            ("app".equals(t.optString("kind")) ? apps : games).put(new JSONArray().put(t.optInt("id")).put(t.optString("name")));
        }
        res.put("DATA", games).put("DATA_APP", apps);
    }

    /** RECOMMEND_GIFTS: the gifts with codes left, newest first. */
    private void recommended(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject g : gifts) {
            if (left(g) > 0) {
                open.add(g);
            }
        }
        newestFirst(open, req, res);
    }

    /**
     * GIFT_GET_RECOMMEND_NEW: the gift home's top banner, the gifts with codes left, newest first, each as
     * RecommendNewRequest.parseActionBanner reads a type 10 row: its picture, size, the game's package, the launch that
     * opens the gift's detail (LaunchManager.FLAG_GIFT_DETAIL), the gift's name under the picture, no animation.
     */
    private void banner(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject g : gifts) {
            if (left(g) > 0) {
                open.add(g);
            }
        }
        open.sort((a, b) -> b.optString("added").compareTo(a.optString("added")));
        JSONArray rows = new JSONArray();
        for (JSONObject g : open) {
            JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", FLAG_GIFT_DETAIL)
                    .put("ID", g.optString("id")).put("PARAM", new JSONObject().put("GIFT_ID", g.optString("id"))));
            rows.put(new JSONArray().put(10).put(catalog.baseUrl + "/img/gift/" + g.optString("id") + ".png").put(0)
                    .put(catalog.app(g.optLong("app")).optString("package")).put(launch.toString()).put(g.optString("name"))
                    .put(""));
        }
        res.put("DATA", rows.toString());
    }

    /**
     * GIFT_LIST: the gifts of one category (TYPE; 0 is all) of games (GIFT_TYPE 2) or of apps (GIFT_TYPE 1), newest
     * first.
     */
    private void category(JSONObject req, JSONObject res) throws JSONException {
        String kind = req.optInt("GIFT_TYPE") == 1 ? "app" : "game";
        int type = req.optInt("TYPE");
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject g : gifts) {
            if (kind.equals(catalog.app(g.optLong("app")).optString("kind")) && (type == 0 || g.optInt("category") == type)) {
                shown.add(g);
            }
        }
        newestFirst(shown, req, res);
    }

    /** Answers a page of the given gifts, newest first. */
    private void newestFirst(List<JSONObject> shown, JSONObject req, JSONObject res) throws JSONException {
        shown.sort((a, b) -> b.optString("added").compareTo(a.optString("added")));
        Catalog.Page<JSONObject> page = Catalog.page(shown, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject g : page.items) {
            data.put(giftRow(g, req));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next).put("TIMESTEMP", "");
    }

    /**
     * PRIVILEGE_GIFT: the apps that hand out a privilege red packet, each as an app row whose brief description is the
     * packet, followed by when it ends (seconds; the end of its last day, UTC); those that have ended are left out.
     */
    private void privileged(JSONObject req, JSONObject res) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        List<JSONArray> rows = new ArrayList<>();
        for (int i = 0; i < privileges.length(); i++) {
            JSONObject p = privileges.getJSONObject(i);
            long end = LocalDate.parse(p.optString("end")).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            if (end > now) {
                JSONArray row = catalog.appArray(catalog.app(p.optLong("app")));
                rows.add(row.put(23, p.optString("text")).put(end));
            }
        }
        Catalog.Page<JSONArray> page = Catalog.page(rows, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        res.put("DATA", new JSONArray(page.items)).put("LIST_NEXT_INDEX_START", page.next);
    }
}
