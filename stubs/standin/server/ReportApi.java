/*
 * Stand-in market server: reports about an app (SOFT_PROBLEMS, the harm report), kept in memory.
 */
package standin.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class ReportApi {
    /** The reports received, in order: the app's id and the reason it gave. */
    public static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();

    private ReportApi() {
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        handlers.put("SOFT_PROBLEMS", (req, res) -> {
            String reason = req.optString("SOFT_PROBLEMS_VALUE").trim();
            if (catalog.app(req.optLong("ID")) == null || reason.isEmpty()) {
                res.put("CODE", 406);
                return;
            }
            REPORTS.add(new JSONObject().put("app", req.optLong("ID")).put("reason", reason));
        });
    }
}
