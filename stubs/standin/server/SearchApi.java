/*
 * Stand-in market server: the search answers (hot words, keyword lists, suggestions, results with their news, video
 * and ad parts, the news and video lists), each computed from the request and the catalogue.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchApi {
    /** Items of a news or video list that a result page carries; the rest are behind its "more" link. */
    private static final int MEDIA_IN_RESULT = 2;

    private final MarketApi api;
    private final Catalog catalog;
    private final List<JSONObject> news = new ArrayList<>();
    private final List<JSONObject> videos = new ArrayList<>();

    private SearchApi(MarketApi api, Catalog catalog) {
        this.api = api;
        this.catalog = catalog;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONObject data = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8));
            addAll(news, data.optJSONArray("news"));
            addAll(videos, data.optJSONArray("videos"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(MarketApi api, Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        SearchApi s = new SearchApi(api, catalog);
        handlers.put("DEFAULT_KEYWORDS", s::defaultKeywords);
        handlers.put("SEARCH_HOT_KEYWORDS", s::hotKeywords);
        handlers.put("TOP_KEYWORDS", s::topKeywords);
        handlers.put("SEARCH_SUGGEST_KEYWORDS", s::suggestKeywords);
        handlers.put("SEARCH_SUGGEST", s::suggest);
        handlers.put("SEARCH_FUZZY_QUERY", s::query);
        handlers.put("SEARCH_RECOMMEND", (req, res) -> api.putPage(req, res, "DATA", s.recommended()));
        handlers.put("SEARCH_NEWS_LIST", s::newsList);
        handlers.put("SEARCH_VIDEO_LIST", s::videoList);
        handlers.put("SEARCH_RESULT_AD_CLICK", (req, res) -> { });
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private List<JSONObject> byDownloads() {
        return catalog.ranked(catalog.apps, "downloads");
    }

    /** The search box's default words: the three most downloaded apps, each marked as recommended. */
    private void defaultKeywords(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject a : byDownloads().subList(0, 3)) {
            data.put(new JSONArray().put(a.optString("name")).put(1));
        }
        res.put("DATA", data).put("TIMESTAMP", System.currentTimeMillis());
    }

    /** Hot words: the app names by downloads, as plain keywords (type 1), each entry an array in a string. */
    private void hotKeywords(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject a : byDownloads()) {
            data.put(new JSONArray().put(1).put(a.optString("name")).put("").put("").toString());
        }
        res.put("DATA", data).put("TIMESTAMP", System.currentTimeMillis());
    }

    /** The words that typing is matched against: app names by downloads, then the authors. */
    private void topKeywords(JSONObject req, JSONObject res) throws JSONException {
        List<String> words = new ArrayList<>();
        for (JSONObject a : byDownloads()) {
            words.add(a.optString("name"));
        }
        for (JSONObject a : byDownloads()) {
            if (!words.contains(a.optString("author"))) {
                words.add(a.optString("author"));
            }
        }
        res.put("DATA", new JSONArray(words)).put("TIMESTAMP", System.currentTimeMillis());
    }

    /** Words that name one app: each app's name with its package. */
    private void suggestKeywords(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject a : catalog.apps) {
            data.put(new JSONArray().put(a.optString("name")).put(a.optString("package")).toString());
        }
        res.put("DATA", data).put("TIMESTAMP", System.currentTimeMillis());
    }

    /** The app that a suggested word names (PACKAGE_NAME). */
    private void suggest(JSONObject req, JSONObject res) throws JSONException {
        JSONObject a = catalog.appByPackage(req.optString("PACKAGE_NAME"));
        JSONArray data = new JSONArray();
        if (a != null) {
            data.put(catalog.appArray(a));
        }
        res.put("DATA", data);
    }

    /** What a result list offers when the keyword matches nothing: the most downloaded apps. */
    private List<JSONObject> recommended() {
        return byDownloads();
    }

    /** Apps whose name, author or package holds the keyword; QUERY_CONDITION "3" asks for one author's apps. */
    private List<JSONObject> matches(JSONObject req) {
        String keyword = req.optString("SEARCH_QUERY").trim();
        if ("3".equals(req.optString("QUERY_CONDITION"))) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : catalog.apps) {
                if (a.optString("author").equalsIgnoreCase(keyword)) {
                    out.add(a);
                }
            }
            return catalog.ranked(out, "downloads");
        }
        return catalog.ranked(catalog.search(keyword), "downloads");
    }

    /** A result row: the app array with the hit flag and the download introducer text after it. */
    private JSONArray resultRow(JSONObject a) {
        return catalog.appArray(a).put(0).put("");
    }

    private void query(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> found = matches(req);
        Catalog.Page<JSONObject> page = Catalog.page(found, req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            data.put(resultRow(a));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next).put("RESULT_FOR_TYPE", 0);
        if (req.optInt("LIST_INDEX_START", 0) != 0) {
            return;
        }
        if (found.isEmpty()) {
            JSONArray recommend = new JSONArray();
            for (JSONObject a : Catalog.page(recommended(), 0, 5).items) {
                recommend.put(resultRow(a));
            }
            res.put("RECOMMEND", recommend.toString());
            return;
        }
        String keyword = req.optString("SEARCH_QUERY").trim();
        JSONObject media = media(keyword);
        if (media != null) {
            res.put("MEDIA_DATA", media.toString());
        }
        for (JSONObject a : found) {
            // A game named exactly: its sign-up gift offer, shown as the result page's dialog (banner type 51).
            if ("game".equals(a.optString("kind")) && a.optString("name").equalsIgnoreCase(keyword)) {
                JSONArray dialog = new JSONArray().put(51).put("sr" + a.optLong("id")).put(1).put(0).put(0)
                        .put(catalog.appArray(a)).put(a.optString("description"))
                        .put(catalog.baseUrl + "/img/dialog/" + a.optLong("id") + ".png")
                        .put("Gift coupon for new players of " + a.optString("name")).put(0);
                res.put("BANNER", new JSONArray().put(dialog).toString());
                break;
            }
        }
    }

    /** News and videos about the keyword: those whose title names it or whose app matches it. */
    private List<JSONObject> mediaFor(List<JSONObject> items, String field, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<JSONObject> apps = catalog.search(keyword);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.optString(field).toLowerCase(Locale.ROOT).contains(k)
                    || apps.contains(catalog.app(item.optLong("app")))) {
                out.add(item);
            }
        }
        return out;
    }

    private JSONArray newsRow(JSONObject n) {
        return new JSONArray().put(n.optString("title")).put(catalog.baseUrl + "/img/news/" + n.optLong("id") + ".png")
                .put(n.optString("time")).put(catalog.baseUrl + "/news/" + n.optLong("id") + ".html")
                .put(n.optLong("app")).put("").put(share(n));
    }

    /** A news item's share (row element 6): its title, its "share" text and its page; none without a "share". */
    private String share(JSONObject n) {
        try {
            return !n.has("share") ? "" : new JSONObject().put("POST_TITLE", n.optString("title")).put("SHAREPOST", n.optString("share"))
                    .put("SHAREURL", " " + catalog.baseUrl + "/news/" + n.optLong("id") + ".html").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray videoRow(JSONObject v) {
        return new JSONArray().put(v.optString("name")).put(catalog.baseUrl + "/img/video/" + v.optLong("id") + ".png")
                .put(0).put(v.optString("count")).put(new JSONArray()).put("").put(v.optLong("app")).put("");
    }

    /** MEDIA_DATA of a result page: a video entry at row 2 and a news entry at row 3, with their source apps. */
    private JSONObject media(String keyword) throws JSONException {
        List<JSONObject> n = mediaFor(news, "title", keyword);
        List<JSONObject> v = mediaFor(videos, "name", keyword);
        if (n.isEmpty() && v.isEmpty()) {
            return null;
        }
        JSONArray data = new JSONArray();
        List<Long> sources = new ArrayList<>();
        if (!v.isEmpty()) {
            JSONArray rows = new JSONArray();
            for (JSONObject item : v.subList(0, Math.min(MEDIA_IN_RESULT, v.size()))) {
                rows.put(videoRow(item));
                sources.add(item.optLong("app"));
            }
            data.put(new JSONArray().put(0).put(2).put(v.size() > MEDIA_IN_RESULT ? 1 : 0).put(rows));
        }
        if (!n.isEmpty()) {
            JSONArray rows = new JSONArray();
            for (JSONObject item : n.subList(0, Math.min(MEDIA_IN_RESULT, n.size()))) {
                rows.put(newsRow(item));
                sources.add(item.optLong("app"));
            }
            data.put(new JSONArray().put(1).put(3).put(n.size() > MEDIA_IN_RESULT ? 1 : 0).put(rows));
        }
        return new JSONObject().put("DATA", data.toString()).put("SOURCE_LIST", sourceList(sources).toString());
    }

    private JSONArray sourceList(List<Long> ids) {
        JSONArray list = new JSONArray();
        List<Long> seen = new ArrayList<>();
        for (Long id : ids) {
            if (!seen.contains(id) && catalog.app(id) != null) {
                seen.add(id);
                list.put(catalog.appArray(catalog.app(id)));
            }
        }
        return list;
    }

    /** The whole news list about a keyword (SEARCH_QUERY), a page at a time, with the apps it comes from. */
    private void newsList(JSONObject req, JSONObject res) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(mediaFor(news, "title", req.optString("SEARCH_QUERY").trim()),
                req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        List<Long> sources = new ArrayList<>();
        for (JSONObject n : page.items) {
            data.put(new JSONArray().put(n.optString("title")).put(n.optString("time")).put(n.optString("summary"))
                    .put(catalog.baseUrl + "/news/" + n.optLong("id") + ".html").put(n.optLong("app")).put("").put(share(n)));
            sources.add(n.optLong("app"));
        }
        res.put("DATA", data.toString()).put("SOURCE_LIST", sourceList(sources).toString())
                .put("LIST_NEXT_INDEX_START", page.next);
    }

    /** The whole video list about a keyword, one group of videos per source app, with those apps. */
    private void videoList(JSONObject req, JSONObject res) throws JSONException {
        List<Long> apps = new ArrayList<>();
        for (JSONObject v : mediaFor(videos, "name", req.optString("SEARCH_QUERY").trim())) {
            if (!apps.contains(v.optLong("app"))) {
                apps.add(v.optLong("app"));
            }
        }
        Catalog.Page<Long> page = Catalog.page(apps, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (Long app : page.items) {
            JSONArray group = new JSONArray();
            for (JSONObject v : videos) {
                if (v.optLong("app") == app) {
                    group.put(videoRow(v));
                }
            }
            data.put(group);
        }
        res.put("DATA", data.toString()).put("SOURCE_LIST", sourceList(page.items).toString())
                .put("LIST_NEXT_INDEX_START", page.next);
    }
}
