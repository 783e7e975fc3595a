/*
 * Stand-in market server: the event list (ACTIVITY_LIST), one game's events (SOFT_ACTIVITY_DATA_LIST) and one event's
 * name and page for its links (GET_ACTION_DETAIL), from the "events" section of catalog.json. Each event runs from its begin to its end date; its page is <server>/event/<id>.html: the event's name, dates and app, with a
 * button whose script opens the app's details through the app's bridge (AnzhiActivitys.inDetail).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

    /** Registers the events' answers; the events serve the detail page too (DetailApi). */
    static EventsApi register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            EventsApi api = new EventsApi(catalog);
            handlers.put("ACTIVITY_LIST", api::list);
            handlers.put("SOFT_ACTIVITY_DATA_LIST", (req, res) -> api.answer(api.ofApp(catalog.appByPackage(req.optString("PACKAGE_NAME"))), req, res));
            handlers.put("GET_ACTION_DETAIL", api::detail);
            return api;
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
        answer(shown, req, res);
    }

    /** GET_ACTION_DETAIL: event ACTIONID's name and page (ActionDetailRequest); an id the catalogue has no event for is CODE 410. */
    private void detail(JSONObject req, JSONObject res) throws JSONException {
        for (JSONObject e : events) {
            if (e.optLong("id") == req.optLong("ACTIONID")) {
                res.put("ACTION_TITLE", e.optString("name")).put("ACTION_URL", catalog.baseUrl + "/event/" + e.optLong("id") + ".html");
                return;
            }
        }
        res.put("CODE", 410);
    }

    /** The events of an app not yet over, newest first: SOFT_ACTIVITY_DATA_LIST (the in-game assistant) and the detail page. */
    private List<JSONObject> ofApp(JSONObject app) {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject e : events) {
            if (app != null && e.optLong("app") == app.optLong("id") && seconds(e.optString("end")) > now) {
                shown.add(e);
            }
        }
        return shown;
    }

    private void answer(List<JSONObject> shown, JSONObject req, JSONObject res) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        Catalog.Page<JSONObject> page = Catalog.page(shown, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject e : page.items) {
            data.put(row(catalog, e, now));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next).put("ACTION_TAG_LIST", new JSONArray());
    }

    /** An event as the lists and the detail page read it (ActionListProtocol.parseActionInfoCom). */
    private static JSONArray row(Catalog catalog, JSONObject e, long now) {
        boolean running = seconds(e.optString("begin")) <= now;
        String image = catalog.baseUrl + "/img/event/" + e.optLong("id") + ".png";
        return new JSONArray().put(e.optLong("id")).put(e.optString("name")).put(image)
                .put(catalog.baseUrl + "/event/" + e.optLong("id") + ".html").put(running ? 1 : 2)
                .put(running ? "Running" : "Soon").put(catalog.iconUrl(catalog.app(e.optLong("app"))))
                .put(seconds(e.optString("begin"))).put(seconds(e.optString("end"))).put(image);
    }

    /** The detail page's ACTIVITY_INFO: the app's events not yet over, newest first, in the lists' rows. */
    JSONArray detailRows(JSONObject app) {
        long now = System.currentTimeMillis() / 1000;
        JSONArray rows = new JSONArray();
        for (JSONObject e : ofApp(app)) {
            rows.put(row(catalog, e, now));
        }
        return rows;
    }

    /** The page of an event ("/event/<id>.html"); 404 for an id the catalogue has no event for. */
    static void onPage(Catalog catalog, HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/event/".length());
        JSONObject event = null;
        try {
            JSONArray list = GiftsApi.section("events");
            for (int i = 0; i < list.length(); i++) {
                if (name.equals(list.getJSONObject(i).optLong("id") + ".html")) {
                    event = list.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (event == null) {
            MarketServer.send(ex, 404, new byte[0]);
            return;
        }
        JSONObject app = catalog.app(event.optLong("app"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + event.optString("name")
                + "</title></head><body><h1>" + event.optString("name") + "</h1><p>" + event.optString("begin") + " \u2013 "
                + event.optString("end") + "</p><p>" + app.optString("name") + "</p><button onclick=\"AnzhiActivitys.inDetail("
                + app.optLong("id") + ", " + event.optLong("id") + ", 0)\">" + app.optString("name") + "</button></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        MarketServer.send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }
}
