/*
 * Stand-in market server: the red-packet assistant (ASSIST_MONEY), from the "packets" section of catalog.json: the
 * apps that hand out red packets, as single-app banners in the list's order, and as the list's groups (DATA: one group
 * per app, its packet as the group's row, APP_INFO: the apps), in the form PacketAssistProtocol reads; its help page
 * and share, sent with the branch config.
 */
package standin.server;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PacketsApi {
    private final Catalog catalog;
    private final JSONArray packets;

    private PacketsApi(Catalog catalog) throws IOException, JSONException {
        this.catalog = catalog;
        packets = GiftsApi.section("packets");
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        try {
            handlers.put("ASSIST_MONEY", new PacketsApi(catalog)::assist);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GET_CONFIG_BRANCH_1's part for the assistant: its help page (www/packet_help.html), and its share as
     * PacketAssistActivity reads it, [title, text, icon, page], the text naming the apps that hand out packets.
     */
    static JSONObject config(Catalog catalog, JSONObject res) throws JSONException {
        StringBuilder apps = new StringBuilder();
        try {
            JSONArray packets = GiftsApi.section("packets");
            for (int i = 0; i < packets.length(); i++) {
                apps.append(i > 0 ? ", " : "").append(catalog.app(packets.getJSONObject(i).optLong("app")).optString("name"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String help = catalog.baseUrl + "/packet_help.html";
        return res.put("PACKET_ASSIST_HELP_URL", help).put("PACKET_ASSIST_SHARE", new JSONArray().put("Red-packet assistant")
                .put("Red packets from " + apps + " in the market: ").put(catalog.baseUrl + "/img/packet/share.png").put(help)
                .toString());
    }

    private void assist(JSONObject req, JSONObject res) throws JSONException {
        // the page asked for (LIST_INDEX_START, LIST_INDEX_SIZE) of the packets
        int from = req.optInt("LIST_INDEX_START", 0);
        int to = Math.min(packets.length(), from + req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray banners = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject p = packets.getJSONObject(i);
            JSONObject a = catalog.app(p.optLong("app"));
            String image = catalog.baseUrl + "/img/packet/" + a.optLong("id") + ".png";
            banners.put(new JSONArray().put(1).put("p" + a.optLong("id")).put(i + 1).put(0).put(image)
                    .put(p.optString("title")).put(catalog.appArray(a)).put(0).put(JSONObject.NULL).put(image));
        }
        JSONArray groups = new JSONArray();
        JSONArray items = new JSONArray();
        JSONArray apps = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject p = packets.getJSONObject(i);
            JSONObject a = catalog.app(p.optLong("app"));
            String image = catalog.baseUrl + "/img/packet/" + a.optLong("id") + ".png";
            // cid, show type, tag id, tag name, has more, type, cooperate from/name, image, tag, launch type, wap name/id
            groups.put(new JSONArray().put(i + 1).put(1).put(i + 1).put(a.optString("name")).put(0).put(1).put(1)
                    .put(a.optString("name")).put(image).put(0).put(0).put(a.optString("name")).put(0));
            // the packet as a one-picture news row that opens its app (opt flag 3): title, time, reads, flag, uri,
            // scheme data, news type, images, tag id, id, share
            JSONArray row = new JSONArray().put(p.optString("title")).put("").put(String.valueOf(a.optLong("downloads")))
                    .put(3).put("").put("").put(1).put(new JSONArray().put(image)).put(i + 1).put("p" + a.optLong("id")).put("");
            items.put(new JSONObject().put("TYPE", i + 1).put("APP_ID", a.optLong("id"))
                    .put("INFO", new JSONObject().put("INFO_TYPE", 1).put("INFO_DATA", row)));
            // the app, then its download count and the lowest version that opens the packet
            apps.put(catalog.appArray(a).put(String.valueOf(a.optLong("downloads"))).put(a.optInt("versionCode")));
        }
        res.put("BANNER", banners.toString()).put("NEW_DATA", 0).put("TIMESTAMP", System.currentTimeMillis() / 1000)
                .put("DATA", new JSONObject().put("GROUP_INFO", groups).put("ITEM_INFO", items)).put("APP_INFO", apps);
    }
}
