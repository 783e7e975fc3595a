/*
 * Stand-in market server: the install switch of GET_CONFIG, DOWNGRADE_CHECK (whether the app asks before installing
 * an older version over a newer one), from catalog.json's "install" section.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class InstallApi {
    private InstallApi() {
    }

    static void register(Map<String, MarketApi.Handler> handlers) {
        JSONObject install;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            install = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8)).getJSONObject("install");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        MarketApi.Handler config = handlers.get("GET_CONFIG");
        handlers.put("GET_CONFIG", (req, res) -> {
            config.answer(req, res);
            res.put("DOWNGRADE_CHECK", install.optBoolean("downgradeCheck") ? 1 : 0);
        });
    }
}
