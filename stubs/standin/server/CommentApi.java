/*
 * Stand-in market server: app comments (list, post, reply, like, grade, one comment with its replies, all apps' comments
 * for the "All comments" screen) and comments on subjects, and the likes and comment counts of subjects. The comments start from catalog.json "comments" and
 * "subjectComments"; what the app posts (comments, likes) is kept in memory and counted and listed from then on.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommentApi {
    private final Catalog catalog;
    /** Comments, newest last; a reply is a comment with "parent" set. */
    private final List<JSONObject> comments = new ArrayList<>();
    /** App id -> the grades given to it. */
    private final Map<Long, List<Integer>> grades = new HashMap<>();
    /** App id -> the grade this device gave it (the app asks as one device; the catalogue's grades are other users'). */
    private final Map<Long, Integer> mine = new HashMap<>();
    /** Subject id -> the likes given to it. */
    private final Map<Long, Integer> subjectLikes = new HashMap<>();
    private final AtomicLong nextId = new AtomicLong(9000);

    private CommentApi(Catalog catalog) {
        this.catalog = catalog;
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONArray c = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8)).optJSONArray("comments");
            for (int i = 0; c != null && i < c.length(); i++) {
                JSONObject one = c.getJSONObject(i);
                comments.add(one.put("likes", 0));
                grades.computeIfAbsent(one.optLong("app"), k -> new ArrayList<>()).add(one.optInt("stars"));
            }
            JSONArray s = GiftsApi.section("subjectComments");
            for (int i = 0; s != null && i < s.length(); i++) {
                comments.add(s.getJSONObject(i).put("likes", 0));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Catalog catalog, Map<String, MarketApi.Handler> handlers) {
        CommentApi api = new CommentApi(catalog);
        handlers.put("SOFT_COMMENTS_LIST_NEW", api::list);
        handlers.put("SOFT_COMMENT_REPLY_NEW", api::post);
        handlers.put("SOFT_MARK_GRADE", api::grade);
        handlers.put("GIVE_HIGH_OPINION", api::like);
        handlers.put("SOFT_COMMENT_DETAIL_LIST", api::detail);
        handlers.put("SUBJECT_DETAIL_COMMENTS_LIST", api::subjectList);
        handlers.put("ALL_TALK_COMMENTS_LIST", api::allTalk);
        // A subject's page (BrowseApi) and each row of the subject lists: the subject's likes and number of comments.
        MarketApi.Handler page = handlers.get("SUBJECT_DETAIL_LIST_DISCOVERY");
        handlers.put("SUBJECT_DETAIL_LIST_DISCOVERY", (req, res) -> {
            page.answer(req, res);
            if (res.optInt("CODE") == 200) {
                long id = req.optLong("SUBJECT_ID");
                res.put("LIKE_CNT", api.likes(id)).put("COMMENT_CNT", api.onSubject(id).size());
            }
        });
        MarketApi.Handler subjects = handlers.get("SUBJECT_LIST_DISCOVERY");
        handlers.put("SUBJECT_LIST_DISCOVERY", (req, res) -> {
            subjects.answer(req, res);
            JSONArray rows = new JSONArray(res.optString("DATA", "[]"));
            for (int i = 0; i < rows.length(); i++) {
                long id = rows.getJSONArray(i).optLong(1);
                rows.getJSONArray(i).put(7, String.valueOf(api.likes(id))).put(9, api.onSubject(id).size());
            }
            res.put("DATA", rows.toString());
        });
    }

    private synchronized int likes(long subject) {
        return subjectLikes.getOrDefault(subject, 0);
    }

    /** The comments on a subject, newest first. */
    private synchronized List<JSONObject> onSubject(long subject) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.has("subject") && c.optLong("subject") == subject) {
                out.add(0, c);
            }
        }
        return out;
    }

    private synchronized List<JSONObject> of(long app, long parent) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments) {
            if ((parent == 0 ? c.optLong("app") == app : true) && c.optLong("parent") == parent) {
                out.add(0, c);
            }
        }
        return out;
    }

    private synchronized JSONObject byId(long id) {
        for (JSONObject c : comments) {
            if (c.optLong("id") == id) {
                return c;
            }
        }
        return null;
    }

    private JSONArray commentArray(JSONObject c) {
        JSONObject app = catalog.app(c.optLong("app"));
        return new JSONArray().put(c.optLong("id")).put(c.optString("text")).put(app == null ? "" : app.optString("versionName"))
                .put(c.optString("date")).put(String.valueOf(of(0, c.optLong("id")).size()))
                .put(String.valueOf(c.optInt("likes"))).put("").put(1).put("");
    }

    private JSONArray userArray(JSONObject c) {
        return new JSONArray().put(Math.abs(c.optString("user").hashCode())).put(c.optString("user")).put("").put(0);
    }

    /** A comment's replies as the lists read them (REPLAY), newest first, each with the comment it answers. */
    private JSONArray replies(JSONObject c) {
        JSONArray replies = new JSONArray();
        for (JSONObject r : of(0, c.optLong("id"))) {
            replies.put(new JSONArray().put(Math.abs(r.optString("user").hashCode())).put(r.optString("user")).put("").put(0)
                    .put("").put("").put(r.optString("date")).put(r.optString("text")).put(2).put(c.optString("user")).put(0)
                    .put(c.optString("text")));
        }
        return replies;
    }

    /** SOFT_COMMENTS_LIST_NEW: the app's comments, newest first, a page at a time, in one group; its grade and counts. */
    private void list(JSONObject req, JSONObject res) throws JSONException {
        long app = req.optLong("ID");
        List<JSONObject> all = of(app, 0);
        Catalog.Page<JSONObject> page = Catalog.page(all, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray items = new JSONArray();
        for (JSONObject c : page.items) {
            items.put(new JSONObject().put("TYPE", 2).put("COMMENT", commentArray(c)).put("USER", userArray(c)).put("REPLAY", replies(c)));
        }
        List<Integer> g = grades.getOrDefault(app, new ArrayList<>());
        res.put("USER_MARK_GRADE", mine.getOrDefault(app, 0))
                .put("MARK_GRADE_USER_NUMS", g.size()).put("COMMENT_COUNT", all.size())
                .put("LIST_NEXT_INDEX_START", page.next)
                .put("DATA", new JSONObject().put("GROUP_INFO", new JSONArray().put(new JSONArray().put(2).put("Latest").put(all.size())))
                        .put("COMMENTS", items));
    }

    /** SUBJECT_DETAIL_COMMENTS_LIST: the comments on subject ID, newest first, a page at a time, in its user comments group. */
    private void subjectList(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> all = onSubject(req.optLong("ID"));
        Catalog.Page<JSONObject> page = Catalog.page(all, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray items = new JSONArray();
        for (JSONObject c : page.items) {
            items.put(new JSONObject().put("TYPE", 2).put("COMMENT", commentArray(c)).put("USER", userArray(c)).put("REPLAY", new JSONArray()));
        }
        res.put("COMMENT_COUNT", all.size()).put("LIST_NEXT_INDEX_START", page.next)
                .put("DATA", new JSONObject().put("GROUP_INFO", new JSONArray().put(new JSONArray().put(2).put("User comments").put(all.size())))
                        .put("COMMENTS", items));
    }

    /**
     * ALL_TALK_COMMENTS_LIST: the comments on all the catalogue's apps, newest first, a page at a time, in one group; each
     * COMMENT ends with its source (type 1, an app: id and name), that app's row and the commenter's device (none).
     */
    private void allTalk(JSONObject req, JSONObject res) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        synchronized (this) {
            for (JSONObject c : comments) {
                if (c.optLong("parent") == 0 && catalog.app(c.optLong("app")) != null) {
                    all.add(0, c);
                }
            }
        }
        Catalog.Page<JSONObject> page = Catalog.page(all, req.optInt("LIST_INDEX_START", 0), req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray items = new JSONArray();
        for (JSONObject c : page.items) {
            JSONObject app = catalog.app(c.optLong("app"));
            JSONArray comment = commentArray(c).put(8, new JSONArray().put(1).put(String.valueOf(app.optLong("id"))).put(app.optString("name")))
                    .put(catalog.appArray(app)).put("");
            items.put(new JSONObject().put("TYPE", 2).put("COMMENT", comment).put("USER", userArray(c)).put("REPLAY", replies(c)));
        }
        res.put("LIST_NEXT_INDEX_START", page.next).put("DATA", new JSONObject()
                .put("GROUP_INFO", new JSONArray().put(new JSONArray().put(2).put("Latest comments").put(all.size()).put("").put("")))
                .put("COMMENTS", items));
    }

    /** SOFT_COMMENT_REPLY_NEW: COMMENT_TYPE 1 comments on app ID; any other type replies to COMMENT_ID. */
    private void post(JSONObject req, JSONObject res) throws JSONException {
        String text = req.optString("COMMENT_CONTENT").trim();
        if (text.isEmpty()) {
            res.put("CODE", 406).put("MSG", "empty");
            return;
        }
        String nick = req.optString("COMMENT_USER_NICK_NAME");
        JSONObject c = new JSONObject().put("id", nextId.incrementAndGet()).put("text", text)
                .put("user", nick.isEmpty() ? "guest" : nick).put("date", LocalDate.now().toString()).put("likes", 0);
        if (req.optInt("COMMENT_TYPE") == 1) {
            c.put(req.optInt("COMMENT_FROM") == 2 ? "subject" : "app", req.optLong("ID")); // from 2: on a subject
        } else {
            JSONObject parent = byId(req.optLong("COMMENT_ID"));
            if (parent == null) {
                res.put("CODE", 410);
                return;
            }
            c.put("app", parent.optLong("app")).put("parent", parent.optLong("id"));
        }
        synchronized (this) {
            comments.add(c);
        }
        res.put("ID", String.valueOf(c.optLong("id"))).put("ANONYMOUSNICK", c.optString("user"));
    }

    /** SOFT_MARK_GRADE: the device's grade (SOFT_STAR) for app ID; a second one replaces its first. */
    private synchronized void grade(JSONObject req, JSONObject res) throws JSONException {
        long app = req.optLong("ID");
        Integer before = mine.put(app, req.optInt("SOFT_STAR"));
        List<Integer> g = grades.computeIfAbsent(app, k -> new ArrayList<>());
        if (before != null) {
            g.remove(before);
        }
        g.add(req.optInt("SOFT_STAR"));
    }

    /** GIVE_HIGH_OPINION: a like for subject ID (TYPE 1, from a subject's page or row), else for comment ID. */
    private synchronized void like(JSONObject req, JSONObject res) throws JSONException {
        if (req.optInt("TYPE") == 1) {
            subjectLikes.merge(req.optLong("ID"), 1, Integer::sum);
            return;
        }
        JSONObject c = byId(req.optLong("ID"));
        if (c == null) {
            res.put("CODE", 410);
            return;
        }
        c.put("likes", c.optInt("likes") + 1);
    }

    /** SOFT_COMMENT_DETAIL_LIST: comment COMMENT_ID and its replies, a page at a time. */
    private void detail(JSONObject req, JSONObject res) throws JSONException {
        JSONObject c = byId(req.optLong("COMMENT_ID"));
        if (c == null) {
            res.put("CODE", 410);
            return;
        }
        Catalog.Page<JSONObject> page = Catalog.page(of(0, c.optLong("id")), req.optInt("LIST_INDEX_START", 0),
                req.optInt("LIST_INDEX_SIZE", 20));
        JSONArray replies = new JSONArray();
        for (JSONObject r : page.items) {
            replies.put(new JSONArray().put(Math.abs(r.optString("user").hashCode())).put(r.optString("user")).put("").put(0)
                    .put(r.optLong("id")).put("").put("").put(r.optString("date")).put(r.optString("text")).put(2).put("")
                    .put(c.optString("user")).put(0));
        }
        res.put("LIST_NEXT_INDEX_START", page.next).put("DATA", new JSONObject()
                .put("COMMENT_INFO", new JSONObject().put("COMMENT", commentArray(c)).put("USER", userArray(c)))
                .put("REPLY_INFOS", replies));
    }
}
