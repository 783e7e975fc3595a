/*
 * Stand-in market server: game reservations (SUBSCRIBE_ACTION_APP_LIST, SUBSCRIBE_ACTION_APP) and their calendar events
 * (SYNC_SUBSCRIBE_CALENDAR), from the "reservations" section of catalog.json. Who reserved what is kept in memory, per
 * device (IMEI).
 */
package standin.server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReservationsApi {
    private final Catalog catalog;
    private final JSONArray games;
    /** device -> reservation ids. */
    private final Map<String, Set<Integer>> reserved = new HashMap<>();
    /** device -> reservation id -> the id of the calendar event the device made for it. */
    private final Map<String, Map<Integer, Long>> calendar = new HashMap<>();

    private ReservationsApi(Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        games = GiftsApi.section("reservations");
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            ReservationsApi r = new ReservationsApi(catalog);
            handlers.put("SUBSCRIBE_ACTION_APP_LIST", r::list);
            handlers.put("SUBSCRIBE_ACTION_APP", r::reserve);
            handlers.put("SYNC_SUBSCRIBE_CALENDAR", r::syncCalendar);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Set<Integer> of(JSONObject req) {
        return reserved.computeIfAbsent(req.optString("IMEI"), k -> new HashSet<>());
    }

    /** How many devices reserved the game, in words ("1 reservation", "2 reservations"), as the rows show it. */
    private String count(int id) {
        int n = 0;
        for (Set<Integer> s : reserved.values()) {
            n += s.contains(id) ? 1 : 0;
        }
        return n + (n == 1 ? " reservation" : " reservations");
    }

    /** The games to reserve, in their order online; state 2 (reserved) for those this device reserved, else 1. */
    private void list(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        int start = req.optInt("LIST_INDEX_START", 0);
        int size = req.optInt("LIST_INDEX_SIZE", 20);
        for (int i = start; i < games.length() && i < start + size; i++) {
            JSONObject g = games.getJSONObject(i);
            int id = g.optInt("id");
            boolean mine = of(req).contains(id);
            String page = catalog.baseUrl + "/reserve/" + id + ".html";
            JSONObject app = catalog.app(g.optLong("app"));
            data.put(new JSONObject().put("INFO", new JSONArray().put(g.optLong("event")).put(id).put(g.optString("name"))
                    .put(g.optString("online")).put(count(id)).put(g.optString("desc"))
                    .put(catalog.iconUrl(app)).put(mine ? 2 : 1).put(mine ? "Reserved" : "Reserve")
                    .put(catalog.iconUrl(app)).put(page).put(g.optString("name")).put(g.optString("desc")).put(0))
                    .put("APP_INFO", catalog.appArray(app)));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", start + size < games.length() ? start + size : -1);
    }

    /**
     * SYNC_SUBSCRIBE_CALENDAR: keeps the calendar events the device made for its reservations (ID_CALENDAR_SUBSCRIBE,
     * [event id, reservation id] pairs); DATA is, for each game this device reserved and has an event for, [event id,
     * reservation id, name, the time it comes online, description], as the app updates its calendar from them.
     */
    private void syncCalendar(JSONObject req, JSONObject res) throws JSONException {
        Map<Integer, Long> events = calendar.computeIfAbsent(req.optString("IMEI"), k -> new HashMap<>());
        JSONArray pairs = req.optJSONArray("ID_CALENDAR_SUBSCRIBE");
        for (int i = 0; pairs != null && i < pairs.length(); i++) {
            JSONArray pair = pairs.optJSONArray(i);
            if (pair != null && pair.optLong(0) > 0 && of(req).contains(pair.optInt(1))) {
                events.put(pair.optInt(1), pair.optLong(0));
            }
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            Long event = events.get(g.optInt("id"));
            if (event != null) {
                long online = LocalDate.parse(g.optString("online")).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
                data.put(new JSONArray().put(event).put(g.optInt("id")).put(g.optString("name")).put(online)
                        .put(g.optString("desc")));
            }
        }
        res.put("DATA", data);
    }

    /** SUBSCRIBE_ACTION_APP: reserves the game for this device; DATA is the count (in words) and the time it comes online. */
    private void reserve(JSONObject req, JSONObject res) throws JSONException {
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (g.optInt("id") == req.optInt("ID")) {
                of(req).add(g.optInt("id"));
                long online = LocalDate.parse(g.optString("online")).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
                res.put("DATA", new JSONArray().put(count(g.optInt("id"))).put(online));
                return;
            }
        }
        res.put("CODE", 404);
    }
}
