/*
 * Stand-in market server: the lists a logged-in account keeps on the server, per account (the market session's
 * user): its favourite apps (SUBMIT_PREFERENCES, DEL_PREFERENCES, GET_ALL_PREFERENCES), its followed apps
 * (FOLLOW_APP, FOLLOW_APP_LIST, their feed FOLLOW_BANNER_LIST, the apps it does not follow UNFOLLOW_LIST), the
 * personal centre's counters (GET_DATA_CNT) and its messages (USER_MESSAGE, USER_MESSAGE_DELETE, a message's comment with
 * its replies USER_MESSAGE_DETAIL_LIST). The messages are the replies of catalog.json "userMessages" to the account,
 * on app comments, until it deletes them. A request without an account gets CODE 401.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountListsApi {
    private final MarketServer server;
    private final Catalog catalog;
    /** account -> favourite package -> when it was made a favourite */
    private final Map<UserCentre.Account, Map<String, Long>> favourites = new ConcurrentHashMap<>();
    /** account -> followed packages, in follow order */
    private final Map<UserCentre.Account, Map<String, Long>> follows = new ConcurrentHashMap<>();
    /** accounts that deleted their messages */
    private final Map<UserCentre.Account, Boolean> messagesDeleted = new ConcurrentHashMap<>();
    private final JSONArray messages;

    private AccountListsApi(MarketServer server, Catalog catalog) throws IOException, JSONException {
        this.server = server;
        this.catalog = catalog;
        messages = GiftsApi.section("userMessages");
    }

    static void register(MarketServer server, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        AccountListsApi api;
        try {
            api = new AccountListsApi(server, catalog);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        handlers.put("SUBMIT_PREFERENCES", api::addFavourite);
        handlers.put("DEL_PREFERENCES", api::removeFavourites);
        handlers.put("GET_ALL_PREFERENCES", api::favourites);
        handlers.put("FOLLOW_APP", api::follow);
        handlers.put("FOLLOW_APP_LIST", api::followList);
        handlers.put("FOLLOW_BANNER_LIST", (req, res) -> api.followFeed(req, res, true));
        handlers.put("UNFOLLOW_LIST", (req, res) -> api.followFeed(req, res, false));
        handlers.put("GET_DATA_CNT", api::counts);
        handlers.put("USER_MESSAGE", api::messages);
        handlers.put("USER_MESSAGE_DELETE", api::deleteMessages);
        MarketApi.Handler comment = handlers.get("SOFT_COMMENT_DETAIL_LIST");
        handlers.put("USER_MESSAGE_DETAIL_LIST", (req, res) -> api.messageDetail(comment, req, res));
    }

    /** The list of the asking account in the map, null (and CODE 401) when the session has no account. */
    private Map<String, Long> of(Map<UserCentre.Account, Map<String, Long>> lists, JSONObject res) throws JSONException {
        UserCentre.Account a = server.users.user();
        if (a == null) {
            res.put("CODE", 401);
            return null;
        }
        return lists.computeIfAbsent(a, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private JSONObject byPackage(String pkg) {
        for (JSONObject app : catalog.apps) {
            if (app.optString("package").equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    private void addFavourite(JSONObject req, JSONObject res) throws JSONException {
        Map<String, Long> list = of(favourites, res);
        JSONObject app = byPackage(req.optString("PACKAGE_NAME"));
        if (list == null) {
            return;
        }
        if (app == null) {
            res.put("CODE", 404);
            return;
        }
        list.putIfAbsent(app.optString("package"), System.currentTimeMillis() / 1000);
        res.put("DATA", catalog.appArray(app).toString());
    }

    private void removeFavourites(JSONObject req, JSONObject res) throws JSONException {
        Map<String, Long> list = of(favourites, res);
        JSONArray pkgs = req.optJSONArray("PKGS");
        for (int i = 0; list != null && pkgs != null && i < pkgs.length(); i++) {
            list.remove(pkgs.optString(i));
        }
    }

    /**
     * The account's favourites: each an app row followed by its favourite time and its adaptive state, "1" when the
     * asking device's SDK level is in the app's SDK range (the row's field 27), else "0".
     */
    private void favourites(JSONObject req, JSONObject res) throws JSONException {
        Map<String, Long> list = of(favourites, res);
        if (list == null) {
            return;
        }
        JSONArray rows = new JSONArray();
        int sdk = server.users.sdk();
        for (Map.Entry<String, Long> e : new ArrayList<>(list.entrySet())) {
            JSONObject app = byPackage(e.getKey());
            if (app != null) {
                boolean fits = sdk >= app.optInt("minSdk", 9) && (app.optInt("maxSdk", 0) == 0 || sdk <= app.optInt("maxSdk"));
                rows.put(catalog.appArray(app).put(e.getValue()).put(fits ? "1" : "0"));
            }
        }
        res.put("DATA_N", rows.toString()).put("DATA_D", "[]").put("SYNC_TMS", String.valueOf(System.currentTimeMillis()));
    }

    /** FOLLOW_TYPE 1 follows the app, any other value stops following it. */
    private void follow(JSONObject req, JSONObject res) throws JSONException {
        Map<String, Long> list = of(follows, res);
        JSONObject app = byPackage(req.optString("PACKAGE_NAME"));
        if (list == null) {
            return;
        }
        if (app == null) {
            res.put("CODE", 404);
        } else if (req.optInt("FOLLOW_TYPE") == 1) {
            list.putIfAbsent(app.optString("package"), System.currentTimeMillis());
        } else {
            list.remove(app.optString("package"));
        }
    }

    /** The followed apps, newest first, a page at a time when the request asks for one. */
    private void followList(JSONObject req, JSONObject res) throws JSONException {
        Map<String, Long> list = of(follows, res);
        if (list == null) {
            return;
        }
        List<JSONObject> apps = new ArrayList<>();
        for (String pkg : new ArrayList<>(list.keySet())) {
            JSONObject app = byPackage(pkg);
            if (app != null) {
                apps.add(0, app);
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(apps, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", apps.size() + 1));
        JSONArray rows = new JSONArray();
        for (JSONObject app : page.items) {
            rows.put(catalog.appArray(app));
        }
        res.put("DATA", rows.toString()).put("TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * The follows feed: the followed apps, newest first (CODE 204 when there are none), or, for UNFOLLOW_LIST, the
     * catalogue's apps that the account does not follow; a page of featured rows.
     */
    private void followFeed(JSONObject req, JSONObject res, boolean followed) throws JSONException {
        Map<String, Long> list = of(follows, res);
        if (list == null) {
            return;
        }
        List<JSONObject> apps = new ArrayList<>();
        for (JSONObject app : catalog.apps) {
            if (list.containsKey(app.optString("package")) == followed) {
                apps.add(app);
            }
        }
        if (followed) {
            apps.sort((a, b) -> Long.compare(list.get(b.optString("package")), list.get(a.optString("package"))));
        }
        Catalog.Page<JSONObject> page = Catalog.page(apps, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        if (apps.isEmpty()) {
            res.put("CODE", 204);
            return;
        }
        JSONArray rows = new JSONArray();
        JSONArray icons = new JSONArray();
        for (JSONObject app : page.items) {
            rows.put(new JSONArray().put(0).put(catalog.appArray(app)).put("f" + app.optLong("id")));
            icons.put(catalog.iconUrl(app));
        }
        // the feed's header shows the icons; the tip asks for more follows below MINIMUM_CNT
        res.put("DATA", rows.toString()).put("IMAGE", icons.toString()).put("LIST_NEXT_INDEX_START", page.next)
                .put("MINIMUM_CNT", 3).put("TIP_MSG", "");
    }

    private void counts(JSONObject req, JSONObject res) throws JSONException {
        Map<String, Long> favs = of(favourites, res);
        if (favs != null) {
            res.put("FAV", favs.size()).put("RECENT_GAME", 0).put("GIFT", 0);
        }
    }

    /** The account's messages, a page at a time; none once it deleted them. */
    private void messages(JSONObject req, JSONObject res) throws JSONException {
        UserCentre.Account a = server.users.user();
        if (a == null) {
            res.put("CODE", 401);
            return;
        }
        List<JSONArray> rows = new ArrayList<>();
        for (int i = 0; !messagesDeleted.containsKey(a) && i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            JSONObject app = catalog.app(m.optLong("app"));
            rows.add(new JSONArray().put(app.optLong("id")).put(app.optString("package")).put(catalog.iconUrl(app))
                    .put(app.optString("name")).put(m.optInt("replies")).put(m.optLong("comment"))
                    .put(m.optString("from")).put(m.optInt("official")).put(m.optString("text"))
                    .put(m.optString("date")).put(1)); // 1: on an app's comment
        }
        Catalog.Page<JSONArray> page = Catalog.page(rows, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        if (page.items.isEmpty()) {
            res.put("CODE", 204);
            return;
        }
        res.put("DATA", new JSONArray(page.items)).put("LIST_NEXT_INDEX_START", page.next);
    }

    private void deleteMessages(JSONObject req, JSONObject res) throws JSONException {
        UserCentre.Account a = server.users.user();
        if (a == null) {
            res.put("CODE", 401);
        } else {
            messagesDeleted.put(a, true);
        }
    }

    /** The comment COMMENT_ID as SOFT_COMMENT_DETAIL_LIST gives it, its first page led by the account's messages on it. */
    private void messageDetail(MarketApi.Handler comment, JSONObject req, JSONObject res) throws JSONException {
        UserCentre.Account a = server.users.user();
        if (a == null) {
            res.put("CODE", 401);
            return;
        }
        comment.answer(req, res);
        JSONObject data = res.optJSONObject("DATA");
        if (data == null || req.optInt("LIST_INDEX_START", 0) > 0 || messagesDeleted.containsKey(a)) {
            return;
        }
        JSONArray c = data.getJSONObject("COMMENT_INFO").getJSONArray("COMMENT");
        JSONArray replies = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.optLong("comment") == req.optLong("COMMENT_ID")) {
                replies.put(new JSONArray().put(Math.abs(m.optString("from").hashCode())).put(m.optString("from")).put("")
                        .put(m.optInt("official")).put(m.optLong("comment") * 100 + i).put("").put("").put(m.optString("date"))
                        .put(m.optString("text")).put(2).put("").put(data.getJSONObject("COMMENT_INFO").getJSONArray("USER")
                        .optString(1)).put(0).put(c.optString(1)));
            }
        }
        c.put(4, String.valueOf(c.optInt(4) + replies.length())); // the comment's replies, these among them
        for (int i = 0; i < data.getJSONArray("REPLY_INFOS").length(); i++) {
            replies.put(data.getJSONArray("REPLY_INFOS").get(i));
        }
        data.put("REPLY_INFOS", replies);
    }
}
