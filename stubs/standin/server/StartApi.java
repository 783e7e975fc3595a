/*
 * Stand-in market server: the answers the app asks for while it starts, from the "start" section of catalog.json: the
 * splash logos, the main screen's top-bar ad, the dynamic tabs of the main pages and the games page's tab names, the
 * text-link tips, the loading frames' tips, the pictures of empty pages, the automatic-install note, the
 * desktop-shortcut pushes, and the gold mall's entries (the catalogue's redeem prizes).
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StartApi {
    private StartApi() {
    }

    private static long seconds(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** A picture of the size (pixels) that shows the words (Catalog.image draws them). */
    private static String words(Catalog catalog, String text, int width, int height) {
        return catalog.baseUrl + "/img/words/" + width + "x" + height + "/" + text.replace(' ', '_') + ".png";
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        JSONObject start;
        JSONArray prizes;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONObject all = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8));
            start = all.getJSONObject("start");
            prizes = all.getJSONArray("prizes");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        // The splash logos (SplashLogoProtocol): key, picture (the logo's name), upload, begin and end times (s), type 1
        // (common), seconds shown, skippable, the launch of its app's details, shows left, show type, the bottom bar's
        // picture (the app's name), timer shown, bottom bar shown (0).
        handlers.put("SPLASH_LOGO", (req, res) -> {
            JSONArray data = new JSONArray();
            JSONArray splashes = start.getJSONArray("splash");
            for (int i = 0; i < splashes.length(); i++) {
                JSONObject s = splashes.getJSONObject(i);
                JSONObject app = catalog.app(s.optLong("app"));
                data.put(new JSONArray().put("s" + s.optLong("id")).put(words(catalog, s.optString("name"), 360, 550))
                        .put(String.valueOf(seconds(s.optString("from")))).put(String.valueOf(seconds(s.optString("from"))))
                        .put(String.valueOf(seconds(s.optString("to")))).put(1).put(s.optInt("seconds"))
                        .put(s.optBoolean("skip") ? 1 : 0).put(SystemApi.detailsLaunch(app).toString()).put(1).put(1)
                        .put(words(catalog, app.optString("name"), 360, 90)).put(s.optBoolean("skip") ? 1 : 0).put(0));
            }
            res.put("DATA", data.toString());
        });
        // The top bar's ad (TopActionBarADProtocol): id, its app's icon, no animated icon, the launch of the app's details.
        handlers.put("TOP_NAVIGATION_AD", (req, res) -> {
            JSONObject ad = start.getJSONObject("topAd");
            JSONObject app = catalog.app(ad.optLong("app"));
            res.put("DATA", new JSONArray().put(ad.optString("id")).put(catalog.iconUrl(app)).put("")
                    .put(SystemApi.detailsLaunch(app).toString()).toString());
        });
        // The dynamic tabs of the main pages (MainPageTabProtocol.parseOneTabInfo): per page, [id, name, launch, position].
        handlers.put("MAIN_PAGE_TAB", (req, res) -> {
            JSONObject pages = start.getJSONObject("mainPageTabs");
            for (Iterator<String> names = pages.keys(); names.hasNext(); ) {
                String page = names.next();
                JSONArray tabs = new JSONArray();
                for (int i = 0; i < pages.getJSONArray(page).length(); i++) {
                    JSONObject t = pages.getJSONArray(page).getJSONObject(i);
                    JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", t.optInt("flag"))
                            .put("ID", "t" + t.optLong("id")).put("PARAM", new JSONObject()));
                    tabs.put(new JSONArray().put(t.optLong("id")).put(t.optString("name")).put(launch.toString())
                            .put(t.optInt("pos")));
                }
                res.put(page, tabs.toString());
            }
        });
        // The games page's tabs (GameTabListProtocol.parseTabList): [id, name], the id one more than the tab's.
        handlers.put("GAME_TAB_LIST", (req, res) -> {
            JSONArray data = new JSONArray();
            JSONArray tabs = start.getJSONArray("gameTabs");
            for (int i = 0; i < tabs.length(); i++) {
                data.put(new JSONArray().put(tabs.getJSONObject(i).optInt("id")).put(tabs.getJSONObject(i).optString("name")));
            }
            res.put("DATA", data);
        });
        // The text-link tips (AppManager.initTextLinkData reads each one's title).
        handlers.put("TEXT_LINK_TIP", (req, res) -> {
            JSONArray data = new JSONArray();
            JSONArray tips = start.getJSONArray("textLinks");
            for (int i = 0; i < tips.length(); i++) {
                data.put(new JSONArray().put(tips.getJSONObject(i).optString("title")).put(tips.getJSONObject(i).optLong("id")));
            }
            res.put("DATA", data);
        });
        // The loading frames' tips (TipsRequest): [id, text, weight] (TipManager picks one by weight); their date.
        handlers.put("TIPS", (req, res) -> {
            JSONObject tips = start.getJSONObject("tips");
            JSONArray data = new JSONArray();
            for (int i = 0; i < tips.getJSONArray("list").length(); i++) {
                JSONObject t = tips.getJSONArray("list").getJSONObject(i);
                data.put(new JSONArray().put(t.optInt("id")).put(t.optString("text")).put(t.optInt("weight")));
            }
            res.put("DATA", data).put("TIMESTAMP", seconds(tips.optString("updated")));
        });
        // The pictures of empty pages (NoContentImgProtocol): for each set of page bits, a picture that says the text.
        handlers.put("GET_CONFIGURED_IMG", (req, res) -> {
            JSONObject images = start.getJSONObject("noContentImages");
            JSONArray other = new JSONArray();
            for (int i = 0; i < images.getJSONArray("pages").length(); i++) {
                JSONObject p = images.getJSONArray("pages").getJSONObject(i);
                other.put(new JSONArray().put(p.optInt("pages")).put(words(catalog, p.optString("text"), 96, 96)));
            }
            res.put("TIMESTAMP", seconds(images.optString("updated"))).put("DATA_OTHER_NO_CONTENT", other);
        });
        // The automatic-install note (AutoInstallInfoProtocol): the steps by language, the system installers' packages.
        handlers.put("AUTO_INSTALL_INFO", (req, res) -> {
            JSONObject note = start.getJSONObject("autoInstall");
            JSONArray installers = note.getJSONArray("installers");
            StringBuilder packages = new StringBuilder();
            for (int i = 0; i < installers.length(); i++) {
                packages.append(i > 0 ? "," : "").append(installers.optString(i));
            }
            res.put("AUTO_INSTALL_STEP_TEXT", note.getJSONObject("steps").toString())
                    .put("SYSTEM_INSTALL_PACKAGE_NAME", packages.toString()).put("TIMESTAMP", seconds(note.optString("updated")));
        });
        // The desktop-shortcut pushes (ReqPushShortcutIconProtocol): each app's newest version, offered as a shortcut when
        // an older one is opened, from the catalogue's date for its days (ms), with its clean state.
        handlers.put("UPDATE_CREAT_SHORTCUT_ICON", (req, res) -> {
            JSONObject push = start.getJSONObject("shortcutPush");
            long from = seconds(push.optString("updated")) * 1000;
            JSONArray single = new JSONArray();
            for (int i = 0; i < push.getJSONArray("apps").length(); i++) {
                JSONObject p = push.getJSONArray("apps").getJSONObject(i);
                JSONObject app = catalog.app(p.optLong("app"));
                single.put(new JSONArray().put(app.optString("package")).put(catalog.appArray(app)).put(from)
                        .put(from + p.optInt("days") * 86400000L).put(p.optInt("clean")));
            }
            res.put("TIMESTAMP", from / 1000).put("DATA_SINGLE_UPDATE", single.toString());
        });
        // The gold mall's entries (ReqGoldMallFromDuibaProtocol.parseGoldList): the redeem prizes (from 2), cheapest first,
        // [id, name, picture, the mall's address of the prize].
        handlers.put("REQ_GOLD_MALL_FROM_DUIBA", (req, res) -> {
            java.util.List<JSONObject> redeem = new java.util.ArrayList<>();
            for (int i = 0; i < prizes.length(); i++) {
                if (prizes.getJSONObject(i).optInt("from") == 2) {
                    redeem.add(prizes.getJSONObject(i));
                }
            }
            redeem.sort((a, b) -> Integer.compare(a.optInt("points"), b.optInt("points")));
            JSONArray data = new JSONArray();
            for (JSONObject p : redeem) {
                data.put(new JSONArray().put(p.optLong("id")).put(p.optString("name"))
                        .put(catalog.baseUrl + "/img/prize/" + p.optLong("id") + ".png")
                        .put(catalog.baseUrl + "/mall/autoLogin?item=" + p.optLong("id")));
            }
            res.put("DATA", data).put("TIMESTAMP", System.currentTimeMillis() / 1000);
        });
    }
}
