/*
 * Stand-in market server: the browse answers (home feed labels, collections, subjects, partner channels and their
 * apps), each computed from the request and the catalogue.
 */
package standin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BrowseApi {
    /** Launch flags of the app's router (LaunchManager) that the labels lead to. */
    static final int FLAG_CATEGORY_HOT = 0x330002;
    static final int FLAG_HOME_NECESSARY = 0x130000;
    static final int FLAG_CATEGORY_SUBJECT_LIST = 0x1c00000;
    static final int FLAG_COOPERATE_NEWS = 5373952;
    static final int FLAG_COOPERATE_VIDEO = 5308416;
    static final int FLAG_EXCELLENT_SELECT = 53870592;
    static final int FLAG_DISCOVER_CHINESIZATION = 42074112;
    static final int FLAG_BANNER_LIST = 0x1800000;
    static final int FLAG_BANNER_THEME_NEW = 56295424;
    static final int FLAG_BANNER_FOLLOW_NEW = 56623104;

    private final Catalog catalog;
    /** The catalogue's videos (catalog.json "videos"): a video channel shows those of its app. */
    private final JSONArray videos;
    /** Subject id -> its views: how many times its page has been asked for from its start. */
    private final Map<Long, Integer> views = new java.util.concurrent.ConcurrentHashMap<>();
    /** News id -> its reads: how many times its page has been opened in a partner channel (COOPERATE_SCAN_RECORD). */
    private final Map<Long, Integer> reads = new java.util.concurrent.ConcurrentHashMap<>();

    private BrowseApi(Catalog catalog) {
        this.catalog = catalog;
        try {
            videos = GiftsApi.section("videos");
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        BrowseApi api = new BrowseApi(catalog);
        for (String key : new String[] {"HOME_RECOMMEND_PAGE_LIST", "HOME_EXTENT_AD_V1"}) { // the page list, the column lists
            MarketApi.Handler feed = handlers.get(key);
            handlers.put(key, (req, res) -> {
                feed.answer(req, res);
                api.addLabels(req, res);
            });
        }
        MarketApi.Handler pop = handlers.get("POP_BANNER");
        handlers.put("POP_BANNER", (req, res) -> {
            pop.answer(req, res);
            api.addChannelIcons(res);
        });
        handlers.put("NECESSARYSOFT", api::necessary);
        handlers.put("RECOMMEND_LIST_DISCOVERY", api::discover);
        handlers.put("SUBJECT_LIST_DISCOVERY", api::subjects);
        handlers.put("SUBJECT_DETAIL_LIST_DISCOVERY", api::subjectApps);
        handlers.put("COOPERATE_CHANNEL_NEWS", api::channelNews);
        handlers.put("COOPERATE_SCAN_RECORD", api::scanRecord);
        handlers.put("COOPERATE_CHANNEL_VIDEO", api::channelVideos);
        handlers.put("COOPERATE_CHANNEL_GROUP_LIST", api::channelGroups);
        handlers.put("COOPERATE_APP_INFO", api::partnerApps);
        handlers.put("EXCELLENT_SELECTION", api::excellent);
        handlers.put("CHINESIZATION_LIST_DISCOVERY", api::localisedGames);
        handlers.put("BANNER_APP_LIST", api::themeApps);
        handlers.put("CUSTOM_APP_BANNER_LIST", api::categoryChannel);
        handlers.put("MORE_FORUM_APP_BANNER_LIST", api::followBanner);
    }

    /** A launcher icon (pop banner type 5) for each partner channel, opening the channel. */
    private void addChannelIcons(JSONObject res) throws JSONException {
        JSONArray data = res.optJSONArray("DATA") == null ? new JSONArray() : res.optJSONArray("DATA");
        for (JSONObject ch : catalog.channels) {
            JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", channelFlag(ch))
                    .put("ID", "i" + ch.optInt("id")).put("PARAM", channelParam(ch)));
            data.put(new JSONObject().put("BANNERID", "i" + ch.optInt("id")).put("BANNER_TYPE", 5)
                    .put("ICON_NAME", ch.optString("name")).put("GIFURL", catalog.baseUrl + "/img/icon/c" + ch.optInt("id") + ".png")
                    .put("IMAGE_TYPE", 1).put("GIFENDTIME", System.currentTimeMillis() / 1000 + 86400).put("JUMP_DEFINE", launch));
        }
        res.put("DATA", data);
    }

    /** The home feed's interest labels (banner type 10, style 4, five a row): the necessary apps, then each category. */
    private void addLabels(JSONObject req, JSONObject res) throws JSONException {
        if (req.optInt("LIST_INDEX_START", 0) != 0) {
            return;
        }
        JSONArray items = new JSONArray();
        items.put(label("Necessary", FLAG_HOME_NECESSARY, new JSONObject(), "n"));
        for (JSONObject c : catalog.categories) {
            items.put(label(c.optString("name"), FLAG_CATEGORY_HOT, new JSONObject().put("CATEGORY_ID", c.optInt("id"))
                    .put("CATEGORY_NAME", c.optString("name")), "c" + c.optInt("id")));
        }
        JSONArray banner = new JSONArray().put(10).put("labels").put(1).put(0).put(items).put(4).put(5);
        JSONArray banners = new JSONArray(res.optString("BANNER", "[]"));
        res.put("BANNER", banners.put(banner).toString());
    }

    /**
     * The necessary apps: one group per category (in catalogue order), its apps by downloads; a page of groups. On the
     * first page a label row leads to the other collections.
     */
    private void necessary(JSONObject req, JSONObject res) throws JSONException {
        java.util.List<JSONObject> groups = new java.util.ArrayList<>();
        for (JSONObject c : catalog.categories) {
            JSONArray apps = new JSONArray();
            for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
                if (a.optInt("category") == c.optInt("id")) {
                    apps.put(catalog.appArray(a));
                }
            }
            groups.add(new JSONObject().put("PARENT_GROUP", c.optString("name")).put("CHILD_GROUP", apps));
        }
        Catalog.Page<JSONObject> page = Catalog.page(groups, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 10));
        JSONArray labels = new JSONArray().put(label("Top picks", FLAG_EXCELLENT_SELECT, new JSONObject(), "x"))
                .put(label("Localised", FLAG_DISCOVER_CHINESIZATION, new JSONObject().put("TITLE", "Localised games"), "l"));
        JSONObject theme = null; // the banner theme of the tag that most apps carry
        for (JSONObject t : catalog.tags) {
            if (theme == null || tagged(t).size() > tagged(theme).size()) {
                theme = t;
            }
        }
        JSONObject first = catalog.categories.get(0);
        labels.put(label("Categories", FLAG_BANNER_THEME_NEW, new JSONObject().put("CHANNEL_ID", 1)
                .put("TAB_ID", first.optInt("id")).put("TITLE", "Categories"), "k"));
        labels.put(label("To follow", FLAG_BANNER_FOLLOW_NEW, new JSONObject().put("BANNER_ID", "game")
                .put("EXTRA_TITLE", "Games to follow").put("BANNER_TYPE", 1), "f"));
        labels.put(label(theme.optString("name"), FLAG_BANNER_LIST, new JSONObject().put("ID", String.valueOf(theme.optInt("id")))
                .put("TITLE", theme.optString("name")), "t" + theme.optInt("id")));
        JSONArray banners = new JSONArray();
        if (req.optInt("LIST_INDEX_START", 0) == 0) {
            banners.put(new JSONArray().put(10).put("necessary-labels").put(1).put(0).put(labels).put(0).put(labels.length()));
        }
        res.put("DATA", new JSONArray(page.items).toString()).put("BANNER", banners.toString()).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** Excellent picks: the best-rated apps (8 stars or more), newest first, each as a pick article about the app. */
    private void excellent(JSONObject req, JSONObject res) throws JSONException {
        java.util.List<JSONObject> picks = new java.util.ArrayList<>();
        for (JSONObject a : catalog.ranked(catalog.apps, "released")) {
            if (a.optInt("stars") >= 8) {
                picks.add(a);
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(picks, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            data.put(new JSONArray().put(a.optLong("id")).put(a.optString("name")).put(a.optString("released"))
                    .put(catalog.iconUrl(a)).put("0").put(catalog.baseUrl + "/img/pick/" + a.optLong("id") + ".png")
                    .put(a.optString("description")).put(catalog.baseUrl + "/pick/" + a.optLong("id") + ".html"));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** Localised games: the games, one group per game category (in catalogue order), each by downloads; a page of groups. */
    private void localisedGames(JSONObject req, JSONObject res) throws JSONException {
        java.util.List<JSONObject> groups = new java.util.ArrayList<>();
        for (JSONObject c : catalog.categories) {
            if (!"game".equals(c.optString("type"))) {
                continue;
            }
            JSONArray apps = new JSONArray();
            for (JSONObject a : catalog.ranked(catalog.kind("game"), "downloads")) {
                if (a.optInt("category") == c.optInt("id")) {
                    apps.put(catalog.appArray(a).put(c.optString("name")));
                }
            }
            groups.add(new JSONObject().put("SUBJECT_INFO", new JSONArray().put(c.optInt("id")).put(c.optString("name")).put("").put(0))
                    .put("APP_INFO", apps));
        }
        Catalog.Page<JSONObject> page = Catalog.page(groups, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 10));
        res.put("DATA", new JSONArray(page.items).toString()).put("BANNER", "[]").put("LIST_NEXT_INDEX_START", page.next);
    }

    /** The apps carrying a tag, most downloaded first. */
    private java.util.List<JSONObject> tagged(JSONObject tag) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
            JSONArray ids = a.optJSONArray("tags");
            for (int i = 0; i < ids.length(); i++) {
                if (ids.optInt(i) == tag.optInt("id")) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** A banner theme (BANNER_ID = a tag's id): the apps carrying that tag, most downloaded first, a page at a time. */
    private void themeApps(JSONObject req, JSONObject res) throws JSONException {
        for (JSONObject t : catalog.tags) {
            if (String.valueOf(t.optInt("id")).equals(req.optString("BANNER_ID"))) {
                Catalog.Page<JSONObject> page = Catalog.page(tagged(t), req.optInt("LIST_INDEX_START", 0),
                        req.optInt("LIST_INDEX_SIZE", 20));
                JSONArray data = new JSONArray();
                for (JSONObject a : page.items) {
                    data.put(catalog.appArray(a));
                }
                res.put("DATA", data.toString()).put("LIST_NEXT_INDEX_START", page.next);
                return;
            }
        }
        res.put("CODE", 404);
    }

    /**
     * The themed channel of the categories (CHANNEL_ID 1): one tab per category; the tab asked for (TAB_ID) lists its
     * apps, most downloaded first, a page at a time.
     */
    private void categoryChannel(JSONObject req, JSONObject res) throws JSONException {
        if (req.optInt("CHANNEL_ID") != 1) {
            res.put("CODE", 404);
            return;
        }
        JSONArray tabs = new JSONArray();
        java.util.List<JSONObject> apps = new java.util.ArrayList<>();
        for (JSONObject c : catalog.categories) {
            tabs.put(new JSONArray().put(c.optInt("id")).put(c.optString("name")).put(1));
            if (c.optInt("id") == req.optInt("TAB_ID")) {
                for (JSONObject a : catalog.ranked(catalog.apps, "downloads")) {
                    if (a.optInt("category") == c.optInt("id")) {
                        apps.add(a);
                    }
                }
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(apps, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            data.put(new JSONArray().put(1).put(catalog.appArray(a)).put(new JSONArray()));
        }
        if (req.optInt("TAB_NEED") == 1) {
            res.put("TAB", tabs.toString());
        }
        res.put("DATA", data.toString()).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** A follow banner (BANNER_ID = a kind of app): the apps of that kind to follow, most downloaded first. */
    private void followBanner(JSONObject req, JSONObject res) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(catalog.ranked(catalog.kind(req.optString("BANNER_ID")), "downloads"),
                req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            data.put(new JSONArray().put(1).put(catalog.appArray(a)).put(1));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** The Discover tab: apps by stars, a page at a time; on the first page a label row of the subject categories. */
    private void discover(JSONObject req, JSONObject res) throws JSONException {
        Catalog.Page<JSONObject> page = Catalog.page(catalog.ranked(catalog.apps, "stars"), req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject a : page.items) {
            JSONArray tags = new JSONArray();
            JSONArray ids = a.optJSONArray("tags");
            for (JSONObject t : catalog.tags) {
                for (int i = 0; i < ids.length(); i++) {
                    if (ids.optInt(i) == t.optInt("id")) {
                        tags.put(new JSONArray().put(String.valueOf(t.optInt("id"))).put(t.optString("name")).put(0).put(0));
                    }
                }
            }
            data.put(catalog.appArray(a).put(tags));
        }
        res.put("DATA", data).put("LIST_NEXT_INDEX_START", page.next);
        JSONArray banners = new JSONArray();
        if (req.optInt("LIST_INDEX_START", 0) == 0) {
            banners.put(subjectCategoryLabels());
        }
        res.put("BANNER", banners.toString());
    }

    /**
     * Label banner (type 10, style 0): one label per subject category, each opening that category's subjects, then one
     * per partner channel.
     */
    private JSONArray subjectCategoryLabels() throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject c : catalog.subjectCategories) {
            items.put(label(c.optString("name"), FLAG_CATEGORY_SUBJECT_LIST, new JSONObject().put("TITLE", c.optString("name"))
                    .put("CATEGORY_ID", String.valueOf(c.optInt("id"))), "s" + c.optInt("id")));
        }
        for (JSONObject ch : catalog.channels) {
            items.put(label(ch.optString("name"), channelFlag(ch), channelParam(ch), "p" + ch.optInt("id")));
        }
        return new JSONArray().put(10).put("subject-categories").put(1).put(0).put(items).put(0).put(items.length());
    }

    /**
     * The subjects, newest first: of one category (CATEGORY_ID), or all of them with the category labels; each with its
     * views (its likes and comments: CommentApi).
     */
    private void subjects(JSONObject req, JSONObject res) throws JSONException {
        String category = req.optString("CATEGORY_ID", "");
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (JSONObject s : catalog.subjects) {
            if (category.isEmpty() || category.equals(String.valueOf(s.optInt("category")))) {
                list.add(s);
            }
        }
        list.sort((a, b) -> b.optString("released").compareTo(a.optString("released")));
        Catalog.Page<JSONObject> page = Catalog.page(list, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject s : page.items) {
            String image = catalog.baseUrl + "/img/subject/" + s.optInt("id") + ".png";
            // a subject of another "type" than 1 is a web subject: its page is subject/<id>.html
            String web = s.optInt("type", 1) == 1 ? "" : catalog.baseUrl + "/subject/" + s.optInt("id") + ".html";
            data.put(new JSONArray().put(s.optInt("type", 1)).put(s.optLong("id")).put(s.optString("name")).put(image).put(image)
                    .put(s.optString("released")).put(String.valueOf(views.getOrDefault(s.optLong("id"), 0))).put("0")
                    .put(web).put(0).put(s.optString("description")));
        }
        res.put("DATA", data.toString()).put("LIST_NEXT_INDEX_START", page.next);
        res.put("BANNER", category.isEmpty() ? new JSONArray().put(subjectCategoryLabels()).toString() : "[]");
    }

    /** One subject's page: its apps (a block of TYPE 1), description and views (its likes and comments: CommentApi). */
    private void subjectApps(JSONObject req, JSONObject res) throws JSONException {
        JSONObject subject = null;
        for (JSONObject s : catalog.subjects) {
            if (s.optLong("id") == req.optLong("SUBJECT_ID")) {
                subject = s;
            }
        }
        if (subject == null) {
            res.put("CODE", 404);
            return;
        }
        JSONArray apps = new JSONArray();
        JSONArray ids = subject.optJSONArray("apps");
        for (int i = 0; i < ids.length(); i++) {
            apps.put(catalog.appArray(catalog.app(ids.getLong(i))));
        }
        int seen = req.optInt("LIST_INDEX_START", 0) == 0 ? views.merge(subject.optLong("id"), 1, Integer::sum)
                : views.getOrDefault(subject.optLong("id"), 0);
        res.put("DATA", new JSONArray().put(new JSONObject().put("TYPE", 1).put("INFO", apps)).toString())
                .put("UPDATE_TIME", subject.optString("released")).put("VIEW_CNT", String.valueOf(seen))
                .put("SUBJECT_DESC", subject.optString("description"));
    }

    /** A partner channel's news (ID, COOID), newest first, a page at a time, with the channel's tabs. */
    private void channelNews(JSONObject req, JSONObject res) throws JSONException {
        JSONObject channel = null;
        for (JSONObject ch : catalog.channels) {
            if (ch.optInt("id") == req.optInt("ID") && ch.optInt("cooperate") == req.optInt("COOID")) {
                channel = ch;
            }
        }
        if (channel == null) {
            res.put("CODE", 404);
            return;
        }
        Catalog.Page<JSONObject> page = Catalog.page(newsOf(channel), req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject n : page.items) {
            data.put(newsRow(n));
        }
        JSONArray tabs = new JSONArray();
        JSONArray chTabs = channel.optJSONArray("tabs");
        for (int i = 0; i < chTabs.length(); i++) {
            tabs.put(new JSONArray().put(chTabs.getJSONObject(i).optInt("id")).put(chTabs.getJSONObject(i).optString("name")).put(2));
        }
        res.put("DATA", data).put("TAG_INFO", tabs).put("NEW_DATA", 0).put("TIMESTAMP", System.currentTimeMillis())
                .put("LIST_NEXT_INDEX_START", page.next);
    }

    /** A news item as GetCoopChNewsProtocol reads it: it opens in the channel's web page, with its reads. */
    private JSONArray newsRow(JSONObject n) throws JSONException {
        JSONObject app = catalog.app(n.optLong("app"));
        return new JSONArray().put(n.optString("title")).put(n.optString("time"))
                .put(String.valueOf(reads.getOrDefault(n.optLong("id"), 0))).put(2) // opens in the channel's web page
                .put(catalog.baseUrl + "/news/" + n.optLong("id") + ".html").put("").put(1)
                .put(new JSONArray().put(catalog.iconUrl(app))).put(0).put(String.valueOf(n.optLong("id"))).put("");
    }

    /** A channel's news, newest first; a channel of groups has those of the channels it gathers. */
    private java.util.List<JSONObject> newsOf(JSONObject channel) throws JSONException {
        java.util.List<JSONObject> news = new java.util.ArrayList<>();
        JSONArray all = channel.optJSONArray("news");
        for (int i = 0; all != null && i < all.length(); i++) {
            news.add(all.getJSONObject(i));
        }
        for (JSONObject ch : gathered(channel)) {
            news.addAll(newsOf(ch));
        }
        news.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return news;
    }

    /** The channels that a channel of groups (TYPE 1) gathers, in its order. */
    private java.util.List<JSONObject> gathered(JSONObject channel) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray ids = channel.optJSONArray("groups");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (JSONObject ch : catalog.channels) {
                if (ch.optInt("id") == ids.optInt(i)) {
                    out.add(ch);
                }
            }
        }
        return out;
    }

    /** The channel of a partner (its cooperate id), or null. */
    private JSONObject partner(int cooperate) {
        for (JSONObject ch : catalog.channels) {
            if (ch.optInt("cooperate") == cooperate) {
                return ch;
            }
        }
        return null;
    }

    /** How a channel opens: its videos, or its news (TYPE 2) or groups of other channels (TYPE 1). */
    private static int channelFlag(JSONObject ch) {
        return ch.has("video") ? FLAG_COOPERATE_VIDEO : FLAG_COOPERATE_NEWS;
    }

    private static JSONObject channelParam(JSONObject ch) throws JSONException {
        return new JSONObject().put("ID", ch.optInt("id")).put("CID", ch.optInt("cooperate")).put("NAME", ch.optString("name"))
                .put("TYPE", ch.optInt("type", 2));
    }

    /** The catalogue's videos about a video channel's app. */
    private java.util.List<JSONObject> videosOf(JSONObject channel) throws JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).optLong("app") == channel.optLong("video")) {
                out.add(videos.getJSONObject(i));
            }
        }
        return out;
    }

    /**
     * A video as GetCoopChVideoProtocol reads it: one a row (style 1), its picture, watched in the channel's app (opt
     * flag 3: opened when installed, else offered for download), its count as its mark.
     */
    private JSONArray videoRow(JSONObject v) throws JSONException {
        return new JSONArray().put(1).put(v.optString("name")).put(catalog.baseUrl + "/img/video/" + v.optLong("id") + ".png")
                .put(3).put("").put("").put(0).put("").put("").put(0).put("").put("").put(v.optString("count")).put(0)
                .put(String.valueOf(v.optLong("id"))).put("");
    }

    /** An app as the partner lists read it: the app, then the words that offer it and the lowest version that opens. */
    private JSONArray partnerApp(JSONObject app) throws JSONException {
        return catalog.appArray(app).put("Open it in " + app.optString("name")).put(app.optInt("versionCode"));
    }

    /** COOPERATE_CHANNEL_VIDEO: a video channel (COOID) lists the videos about its app, a page at a time. */
    private void channelVideos(JSONObject req, JSONObject res) throws JSONException {
        JSONObject channel = partner(req.optInt("COOID"));
        if (channel == null || !channel.has("video")) {
            res.put("CODE", 404);
            return;
        }
        Catalog.Page<JSONObject> page = Catalog.page(videosOf(channel), req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray data = new JSONArray();
        for (JSONObject v : page.items) {
            data.put(videoRow(v));
        }
        JSONArray tab = new JSONArray().put(channel.optInt("id")).put(channel.optString("name")).put(2);
        res.put("APP_INFO", new JSONArray().put(partnerApp(catalog.app(channel.optLong("video"))))).put("DATA", data)
                .put("TAG_INFO", new JSONArray().put(tab)).put("NEW_DATA", 0).put("TIMESTAMP", System.currentTimeMillis())
                .put("LIST_NEXT_INDEX_START", page.next);
    }

    /**
     * COOPERATE_CHANNEL_GROUP_LIST: a channel of groups (FROM, its partner) shows a group per channel it gathers, that
     * channel's news or videos (each group leads to its channel), a page of groups at a time, with their apps.
     */
    private void channelGroups(JSONObject req, JSONObject res) throws JSONException {
        JSONObject channel = partner(req.optInt("FROM"));
        if (channel == null || !channel.has("groups")) {
            res.put("CODE", 404);
            return;
        }
        Catalog.Page<JSONObject> page = Catalog.page(gathered(channel), req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray groups = new JSONArray();
        JSONArray items = new JSONArray();
        Map<Long, JSONArray> apps = new java.util.LinkedHashMap<>();
        for (JSONObject ch : page.items) {
            int type = ch.has("video") ? 2 : 1;
            // cid, show type, tag id, tag name, has more, type, cooperate from/name, image, tag, launch type, wap name/id
            groups.put(new JSONArray().put(ch.optInt("id")).put(2).put(ch.optInt("id")).put(ch.optString("name")).put(1)
                    .put(type).put(ch.optInt("cooperate")).put(ch.optString("name"))
                    .put(catalog.baseUrl + "/img/icon/c" + ch.optInt("id") + ".png").put(2).put(2).put(ch.optString("name")).put(0));
            for (JSONObject n : type == 2 ? videosOf(ch) : newsOf(ch)) {
                JSONObject app = catalog.app(n.optLong("app"));
                apps.put(app.optLong("id"), partnerApp(app));
                items.put(new JSONObject().put("TYPE", ch.optInt("id")).put("APP_ID", app.optLong("id")).put("INFO",
                        new JSONObject().put("INFO_TYPE", type).put("INFO_DATA", type == 2 ? videoRow(n) : newsRow(n))));
            }
        }
        res.put("SUB_CHANNEL_INFO", new JSONArray().put(new JSONArray().put(channel.optInt("id")).put(channel.optString("name")).put(1)))
                .put("DATA", new JSONObject().put("GROUP_INFO", groups).put("ITEM_INFO", items))
                .put("APP_INFO", new JSONArray(apps.values())).put("NEW_DATA", 0)
                .put("TIMESTAMP", System.currentTimeMillis()).put("LIST_NEXT_INDEX_START", page.next);
    }

    /** COOPERATE_APP_INFO: the catalogue's apps of the packages asked for (PKGNAME), in that order; none for another. */
    private void partnerApps(JSONObject req, JSONObject res) throws JSONException {
        JSONArray data = new JSONArray();
        JSONArray packages = req.optJSONArray("PKGNAME");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            JSONObject app = catalog.appByPackage(packages.optString(i));
            if (app != null) {
                data.put(catalog.appArray(app));
            }
        }
        res.put("DATA", data);
    }

    /**
     * COOPERATE_SCAN_RECORD: a news item's page was opened (CID, the item's id, in the channel of partner COOID); its
     * reads, which the channel's news list shows, go up by one. The app reads only the answer's code.
     */
    private void scanRecord(JSONObject req, JSONObject res) throws JSONException {
        JSONObject channel = partner(req.optInt("COOID"));
        for (JSONObject n : channel == null ? new java.util.ArrayList<JSONObject>() : newsOf(channel)) {
            if (String.valueOf(n.optLong("id")).equals(req.optString("CID"))) {
                reads.merge(n.optLong("id"), 1, Integer::sum);
                return;
            }
        }
        res.put("CODE", 404);
    }

    private JSONArray label(String title, int flag, JSONObject param, String id) throws JSONException {
        JSONObject launch = new JSONObject().put("LAUNCH", new JSONObject().put("FLG", flag).put("PARAM", param).put("ID", id));
        return new JSONArray().put(catalog.baseUrl + "/img/label/" + id + ".png").put(title).put(launch).put("")
                .put(id).put("").put("").put(0).put(0);
    }
}
