/*
 * Stand-in market server: the account's requests (personal centre), answered from the user centre's accounts. The
 * personal centre's parts (lottery, point gifts, tasks, gift box) are answered as the task server answers each of them
 * for the account (PointsApi).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {
    private AccountApi() {
    }

    static void register(MarketServer server, Map<String, MarketApi.Handler> handlers) {
        // The personal centre of a user who is not logged in: lottery info (the draw's, as the guest's lottery answers
        // it), point gifts, tasks.
        handlers.put("GET_UNLOGIN_USERINFO", (req, res) -> res.put("DATA_PASSTHROUGH",
                new JSONArray().put(PointsApi.guestLottery(server.baseUrl()).get(1)).put(new JSONArray()).put(new JSONArray())));
        // One-tap register: the number to send the register SMS to, its text (naming the SIM, IMSI), and how many times,
        // how many seconds apart, the app asks the user centre whether it came (onceregister).
        handlers.put("GET_SEND_NUMBER", (req, res) -> res.put("STATE", 200).put("DEST_ADDRESS", UserCentre.SMS_NUMBER)
                .put("CONTENT", server.users.registerSmsText(req.optString("IMSI"))).put("SEND_TIMES", 3).put("INTERVAL", 3));
        // Log out: the market session is no longer the account's.
        handlers.put("LOGOUT", (req, res) -> server.users.endMarketSession());
        // A partner's news page read (SCAN_TASK_DONE, its PASSTHROUGH the task's id): the account's read-the-news task.
        handlers.put("SCAN_TASK_DONE", (req, res) -> {
            UserCentre.Account account = server.users.user();
            JSONObject task = req.optJSONObject("PASSTHROUGH");
            res.put("DATA_PASSTHROUGH", account == null || task == null ? new JSONObject().put("sync", -1).put("code", 9016)
                    : PointsApi.taskDone(account, "T14", task.optString("taskId")));
        });
    }

    /** The task-system requests ("/tms/<version>/<key>", {code, msg, data}): the logged-in personal centre. */
    static void onTaskRequest(UserCentre users, HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(new String(MarketServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (path.endsWith("/usertask/getUseCenterInfo")) {
                if (users.sessionUser(req.optString("sid")) == null) {
                    reply = new JSONObject().put("code", 207).put("msg", "\u767b\u5f55\u5df2\u5931\u6548");
                } else {
                    JSONArray parts = req.optJSONArray("batchReq");
                    JSONArray results = new JSONArray();
                    for (int i = 0; parts != null && i < parts.length(); i++) {
                        results.put(PointsApi.centrePart(users.sessionUser(req.optString("sid")), parts.getJSONObject(i)
                                .put("host", "http://" + ex.getRequestHeaders().getFirst("Host"))));
                    }
                    reply = new JSONObject().put("code", 200).put("msg", "").put("data",
                            new JSONObject().put("batchRes", results));
                }
            } else if ((reply = PointsApi.answer(users, ex, req)) == null) {
                reply = new JSONObject().put("code", 404).put("msg", "not found");
            }
        } catch (JSONException e) {
            MarketServer.send(ex, 400, new byte[0]);
            return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        // the personal centre and the prize box ask for their replies gzipped (UserPersonalCenterProtocol, GetNumBoxProtocol)
        MarketServer.send(ex, 200, path.endsWith("/usertask/getUseCenterInfo") || path.endsWith("/userGift/getUserGiftsList")
                ? MarketServer.gzip(out) : out);
    }
}
