/*
 * Stand-in market server: the task centre. Tasks come from the "tasks" section of catalog.json; what each user has
 * done of them is kept in memory (a guest has done none). An account's invite task (T3) carries its invite code, its
 * pid. The well-chosen apps' task (T2) lists the catalogue's apps that have a "wellChosen" step.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TasksApi {
    private final JSONArray tasks;

    private TasksApi() throws IOException, JSONException {
        tasks = GiftsApi.section("tasks");
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            handlers.put("GET_UNLOGIN_TASKINFO", new TasksApi()::guestTasks);
            handlers.put("WELL_CHOSEN_APP_LIST", (req, res) -> {
                List<JSONObject> chosen = new ArrayList<>();
                for (JSONObject a : catalog.apps) {
                    if (a.has("wellChosen")) {
                        chosen.add(a);
                    }
                }
                Catalog.Page<JSONObject> page = Catalog.page(chosen, req.optInt("LIST_INDEX_START", 0),
                        req.optInt("LIST_INDEX_SIZE", 20));
                JSONArray data = new JSONArray();
                for (JSONObject a : page.items) {
                    data.put(catalog.appArray(a));
                }
                res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
            });
            // The invite screen's QR image and share link (TIMESTAMP: when they were last set).
            handlers.put("GET_INVITE_INSTALL_INFO", (req, res) -> res.put("TIMESTAMP", 1765670400L)
                    .put("URL_QRCODE", catalog.baseUrl + "/img/invite/qrcode.png")
                    .put("URL_SMS_SHARE", catalog.baseUrl + "/invite"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A task as GetUserTasksProtocol reads it, with the times the user has done it and, for the invite task, the
     * user's invite code (none for a guest: null); a task of reading a page, the seconds it is read (browseTime).
     */
    static JSONObject row(JSONObject t, int done, String inviteCode) throws JSONException {
        return new JSONObject().put("taskType", t.optString("type")).put("taskId", String.valueOf(t.optLong("id")))
                .put("taskName", t.optString("name")).put("taskDesc", t.optString("desc"))
                .put("strPoint", String.valueOf(t.optInt("points"))).put("taskMemo", t.optString("memo"))
                .put("updateTime", "").put("totalQty", String.valueOf(t.optInt("times")))
                .put("finishedQty", String.valueOf(done)).put("expand", "T3".equals(t.optString("type"))
                        && inviteCode != null ? new JSONObject().put("inviteCode", inviteCode).toString()
                        : t.has("browseTime") ? new JSONObject().put("browseTime", t.optLong("browseTime")).toString() : null);
    }

    /** GET_UNLOGIN_TASKINFO: the task list as a guest sees it, passed through as DATA_PASSTHROUGH. */
    private void guestTasks(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            data.put(row(tasks.getJSONObject(i), 0, null));
        }
        res.put("DATA_PASSTHROUGH", data);
    }
}
