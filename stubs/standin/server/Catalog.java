/*
 * Stand-in market server: the catalogue it answers from (catalog.json), and the small APK files made from it.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog {
    public final List<JSONObject> apps = new ArrayList<>();
    public final List<JSONObject> categories = new ArrayList<>();
    public final List<JSONObject> tags = new ArrayList<>();
    /** The editors' subject categories and their subjects (each a titled list of app ids). */
    public final List<JSONObject> subjectCategories = new ArrayList<>();
    public final List<JSONObject> subjects = new ArrayList<>();
    /** Partner channels: a partner's news, with the channel's tabs. */
    public final List<JSONObject> channels = new ArrayList<>();
    /** The market's own newest version (catalog.json "market"). */
    public JSONObject market = new JSONObject();
    /**
     * The server's switches (catalog.json "switches"): the bits of LOGIN_NEW's two words that are on, and the TZ SDK's;
     * the register screen that GET_CONFIG names (registerEntry).
     */
    public JSONObject switches = new JSONObject();
    /**
     * The ad settings (catalog.json "ads"): exitOptFlg, the opt flags of the exit ad's app; pop, the pop-up ads (app,
     * theme, days shown, button); assistantTabs, the tabs of the in-game assistant of each game; exitPushGames, the
     * games whose exit shows a custom push.
     */
    public JSONObject ads = new JSONObject();
    private final Map<String, byte[]> apks = new HashMap<>();
    /** The "downloads" section: apkKb (app id -> size of its APK in KB); silent (app id -> ids of apps fetched with it). */
    private JSONObject downloads = new JSONObject();
    /** Base URL of the server, for the download and image URLs in answers. */
    String baseUrl = "";

    static Catalog load() throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONObject data = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8));
            Catalog c = new Catalog();
            addAll(c.categories, data.getJSONArray("categories"));
            addAll(c.tags, data.getJSONArray("tags"));
            addAll(c.apps, data.getJSONArray("apps"));
            addAll(c.subjectCategories, data.getJSONArray("subjectCategories"));
            addAll(c.subjects, data.getJSONArray("subjects"));
            addAll(c.channels, data.getJSONArray("channels"));
            c.market = data.optJSONObject("market");
            c.switches = data.optJSONObject("switches");
            c.ads = data.optJSONObject("ads");
            c.downloads = data.optJSONObject("downloads") != null ? data.getJSONObject("downloads") : c.downloads;
            for (JSONObject app : c.apps) {
                c.apks.put(apkName(app), makeApk(app, c.downloads.optJSONObject("apkKb")));
            }
            // each earlier version that the version history lists ("history"): its app's APK as it was at that version
            JSONArray history = data.optJSONArray("history");
            for (int i = 0; history != null && i < history.length(); i++) {
                JSONObject v = history.getJSONObject(i);
                JSONObject was = new JSONObject(c.app(v.getLong("app")).toString()).put("versionCode", v.getInt("versionCode"))
                        .put("versionName", v.getString("versionName"));
                c.apks.put(apkName(was), makeApk(was, c.downloads.optJSONObject("apkKb")));
            }
            return c;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    static String apkName(JSONObject app) {
        return app.optString("package") + "-" + app.optInt("versionCode") + ".apk";
    }

    /**
     * A small APK: its binary manifest names the package, version and label, so that the package manager reads them;
     * its bytes differ from app to app and are the same on every run (fixed entry times).
     */
    static byte[] makeApk(JSONObject app, JSONObject apkKb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(entry("AndroidManifest.xml"));
            zip.write(ApkManifest.make(app.optString("package"), app.optInt("versionCode"), app.optString("versionName"),
                    app.optString("name"), app.optInt("targetSdk")));
            zip.closeEntry();
            zip.putNextEntry(entry("assets/about.txt"));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 200 + app.optInt("versionCode"); i++) {
                text.append(app.optString("name")).append(' ').append(i).append('\n');
            }
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            int kb = apkKb == null ? 0 : apkKb.optInt(String.valueOf(app.optLong("id")));
            if (kb > 0) { // a bigger APK: stored bytes that do not compress, the same on every run
                byte[] data = new byte[kb * 1024];
                new java.util.Random(app.optLong("id")).nextBytes(data);
                zip.putNextEntry(entry("assets/data.bin"));
                zip.write(data);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTimeLocal(java.time.LocalDateTime.of(2026, 1, 1, 0, 0));
        return entry;
    }

    /**
     * An APK by its file name: a catalogue app's (or an earlier version's of it), or the market's own newest version (made
     * from "market" as it is now).
     */
    public byte[] apk(String name) {
        if (market != null && name.equals(apkName(market))) {
            try {
                return makeApk(market, null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return apks.get(name);
    }

    public byte[] apk(JSONObject app) {
        return apk(apkName(app));
    }

    /** A small PNG for any icon or screenshot path: one colour, or for a prize its name, or the words of "/img/words/". */
    byte[] image(String path) {
        if (path.startsWith("/img/prize/")) { // a prize's picture shows its name, as the lottery's wheels show the prizes
            try {
                JSONArray prizes = GiftsApi.section("prizes");
                for (int i = 0; i < prizes.length(); i++) {
                    if (path.equals("/img/prize/" + prizes.getJSONObject(i).optLong("id") + ".png")) {
                        return Png.labelled(Math.abs(path.hashCode()), prizes.getJSONObject(i).optString("name"));
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // "/img/words/<width>x<height>/<words, _ between them>.png": a picture of that size that says the words (StartApi)
        java.util.regex.Matcher words = java.util.regex.Pattern.compile("/img/words/([0-9]{2,3})x([0-9]{2,3})/(.+)\\.png")
                .matcher(path);
        if (words.matches()) {
            return Png.labelled(Math.abs(path.hashCode()), words.group(3).replace('_', ' '), Integer.parseInt(words.group(1)),
                    Integer.parseInt(words.group(2)));
        }
        return Png.solid(Math.abs(path.hashCode()));
    }

    public JSONObject app(long id) {
        for (JSONObject a : apps) {
            if (a.optLong("id") == id) {
                return a;
            }
        }
        return null;
    }

    /** The apps the "downloads" section lists under a mark ("silent") for one app: fetched along with that app. */
    public List<JSONObject> marked(String mark, long withId) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject byApp = downloads.optJSONObject(mark);
        JSONArray ids = byApp == null ? null : byApp.optJSONArray(String.valueOf(withId));
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject a = app(ids.optLong(i));
            if (a != null) {
                out.add(a);
            }
        }
        return out;
    }

    public JSONObject appByPackage(String pkg) {
        for (JSONObject a : apps) {
            if (a.optString("package").equals(pkg)) {
                return a;
            }
        }
        return null;
    }

    public List<JSONObject> kind(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : apps) {
            if (kind == null || kind.equals(a.optString("kind"))) {
                out.add(a);
            }
        }
        return out;
    }

    /** The apps ordered by a rank: "downloads" (most first), "stars", or "released" (newest first). */
    public List<JSONObject> ranked(List<JSONObject> list, String by) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JSONObject a) -> "released".equals(by) ? 0 : -a.optLong(by))
                .thenComparing(a -> "released".equals(by) ? invert(a.optString("released")) : "")
                .thenComparing(a -> a.optLong("id")));
        return out;
    }

    private static String invert(String date) {
        StringBuilder s = new StringBuilder();
        for (char c : date.toCharArray()) {
            s.append(Character.isDigit(c) ? (char) ('9' - (c - '0')) : c);
        }
        return s.toString();
    }

    public List<JSONObject> search(String keyword) {
        List<JSONObject> out = new ArrayList<>();
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        if (k.isEmpty()) {
            return out;
        }
        for (JSONObject a : apps) {
            if (a.optString("name").toLowerCase(Locale.ROOT).contains(k)
                    || a.optString("author").toLowerCase(Locale.ROOT).contains(k)
                    || a.optString("package").toLowerCase(Locale.ROOT).contains(k)) {
                out.add(a);
            }
        }
        return out;
    }

    public String downloadUrl(JSONObject app) {
        return baseUrl + "/apk/" + apkName(app);
    }

    public String iconUrl(JSONObject app) {
        return baseUrl + "/img/icon/" + app.optLong("id") + ".png";
    }

    /** The app as the positional array that the app's list parser reads (AppListProtocol.parseOneAppInfoCom). */
    public JSONArray appArray(JSONObject app) {
        JSONArray a = new JSONArray();
        try {
            for (int i = 0; i < 48; i++) {
                a.put(i, "");
            }
            a.put(0, app.optLong("id"));
            a.put(1, iconUrl(app));
            a.put(2, app.optString("name"));
            a.put(3, String.valueOf(app.optInt("stars")));
            a.put(4, "0");
            a.put(5, app.optString("author"));
            a.put(7, app.optString("package"));
            a.put(8, 0);
            a.put(9, apk(app).length);
            a.put(10, app.optInt("category"));
            a.put(11, String.valueOf(app.optLong("downloads")));
            a.put(12, downloadUrl(app));
            a.put(13, app.optInt("versionCode"));
            a.put(14, app.optString("versionName"));
            a.put(15, app.optString("released"));
            a.put(16, new JSONArray());
            a.put(17, 0);
            a.put(20, 0);
            a.put(22, 0);
            a.put(23, app.optString("description"));
            a.put(25, app.optBoolean("downloadRecommend") ? 1 : 0); // 1: its download shows what to get next
            a.put(27, app.optInt("minSdk", 9) + "," + app.optInt("maxSdk", 0)); // SDK range; max 0 = none
            a.put(28, app.optInt("installPoints")); // the points for installing it, and their line
            a.put(29, app.optInt("installPoints") > 0 ? "Install for " + app.optInt("installPoints") + " points" : "");
            if (app.has("wapTitle")) { // a third party's app (appFrom 2): opened on its web page wap/<id>.html
                a.put(42, new JSONArray().put(2).put("Download").put(app.optString("wapTitle")).put(baseUrl + "/wap/" + app.optLong("id") + ".html"));
            }
            JSONObject step = app.optJSONObject("wellChosen"); // a well-chosen app's step: its type and limit
            if (step != null) {
                a.put(37, step.optInt("type"));
                a.put(38, step.optLong("limit"));
            }
            for (int i : new int[] {8, 17, 20, 22, 25, 30, 31, 33, 37, 38, 39, 40, 43, 47}) {
                if ("".equals(a.opt(i))) {
                    a.put(i, 0);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    /** One page of a list: items [start, start+size) and the next start (-1 at the end). */
    public static <T> Page<T> page(List<T> all, int start, int size) {
        int from = Math.max(0, Math.min(start, all.size()));
        int to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
        return new Page<>(all.subList(from, to), to < all.size() ? to : -1);
    }

    public static final class Page<T> {
        public final List<T> items;
        public final int next;

        Page(List<T> items, int next) {
            this.items = items;
            this.next = next;
        }
    }
}
