/*
 * Stand-in market server: the event list (ACTIVITY_LIST), from the "events" section of catalog.json. Each event
 * runs from its begin to its end date; its page is <server>/event/<id>.html.
 */
package standin.server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventsApi {
    private final Catalog catalog;
    private final List<JSONObject> events = new ArrayList<>();

    private EventsApi(Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        JSONArray list = GiftsApi.section("events");
        for (int i = 0; i < list.length(); i++) {
            events.add(list.getJSONObject(i));
        }
        events.sort((a, b) -> b.optString("begin").compareTo(a.optString("begin")));
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            handlers.put("ACTIVITY_LIST", new EventsApi(catalog)::list);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long seconds(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** Tab 0 (hot events): the events not yet over, newest first; tab 1: those still to begin. */
    private void list(JSONObject req, JSONObject res) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        boolean upcoming = req.optInt("ACTION_LIST_TAB_INDEX", 0) == 1;
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject e : events) {
            if (upcoming ? seconds(e.optString("begin")) > now : seconds(e.optString("end")) > now) {
                shown.add(e);
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(shown, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject e : page.items) {
            boolean running = seconds(e.optString("begin")) <= now;
            String image = catalog.baseUrl + "/img/event/" + e.optLong("id") + ".png";
            data.put(new JSONArray().put(e.optLong("id")).put(e.optString("name")).put(image)
                    .put(catalog.baseUrl + "/event/" + e.optLong("id") + ".html").put(running ? 1 : 2)
                    .put(running ? "Running" : "Soon").put(catalog.iconUrl(catalog.app(e.optLong("app"))))
                    .put(seconds(e.optString("begin"))).put(seconds(e.optString("end"))).put(image));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next).put("ACTION_TAG_LIST", new JSONArray());
    }
}
