package cn.ralrenex.market.gui;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Vector;

import unnamed.Logger;
import unnamed.SoftItem;

/**
 * The lists of the older Go pages, fetched from the market server: top lists, category and
 * subject lists, search results and hot words. Each app comes as the server's app row (id,
 * name, package, size, download address, version).
 */
public class AppListFetcher {
    static final int OK = 200;
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** The answer to a request, or null when it failed. */
    public static JSONObject request(String key, JSONObject fields) {
        Object[] out = new Object[1];
        int code = new GoListProtocol(context, key, fields).setOutput(out).request();
        if (code != OK) {
            Logger.debug(key + " answered " + code);
            return null;
        }
        return (JSONObject) out[0];
    }

    public static SoftItem soft(JSONArray row) {
        return new SoftItem(row.optInt(0), row.optString(2), row.optString(7), row.optString(12),
                row.optString(7) + "_" + row.optInt(13) + ".apk", row.optLong(9), row.optInt(13));
    }

    /** The app rows of field in the answer, added to into; false when the request failed. */
    public static boolean readApps(JSONObject response, String field, List into) {
        if (response == null) {
            return false;
        }
        try {
            JSONArray rows = GoListProtocol.array(response, field);
            for (int i = 0; i < rows.length(); i++) {
                into.add(soft(rows.getJSONArray(i)));
            }
            return true;
        } catch (JSONException e) {
            Logger.logException(e);
            return false;
        }
    }

    public static JSONObject page(int start, int count) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("LIST_INDEX_START", start).put("LIST_INDEX_SIZE", count);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return fields;
    }

    /** The hot list of a channel (tag "1" apps, "0" games). */
    public static Vector fetchAppList(String tag, int start, int count) {
        return fetchTypedAppList(tag, tag, start, count);
    }

    public static Vector fetchTypedAppList(String tag, String type, int start, int count) {
        Vector list = new Vector();
        try {
            readApps(request("TOP_LIST_ALL", page(start, count).put("CATEGORY", type)), "DATA", list);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return list;
    }

    /** The apps of a category, most downloaded (hot) or newest first. */
    public static Vector fetchCategoryApps(String categoryId, boolean hot, int start, int count) {
        Vector list = new Vector();
        try {
            readApps(request("TAG_APP_LIST", page(start, count).put("CATEGORY_ID", Integer.parseInt(categoryId))
                    .put("TAG_ID", 0).put("ORDER", hot ? 1 : 0)), "DATA", list);
        } catch (JSONException | NumberFormatException e) {
            Logger.logException(e);
        }
        return list;
    }

    /** The apps of a subject. */
    public static Vector fetchSubjectApps(String subjectId) {
        Vector list = new Vector();
        try {
            JSONObject response = request("SUBJECT_DETAIL_LIST_DISCOVERY",
                    new JSONObject().put("SUBJECT_ID", Long.parseLong(subjectId)));
            if (response != null) {
                JSONArray blocks = GoListProtocol.array(response, "DATA");
                for (int i = 0; i < blocks.length(); i++) {
                    readApps(blocks.getJSONObject(i), "INFO", list);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.logException(e);
        }
        return list;
    }

    /** The categories of apps (games false) or games: id and name each. */
    public static Vector fetchCategories(boolean games) {
        Vector list = new Vector();
        try {
            JSONObject response = request("SOFT_CATEGORY_LIST_TAG", new JSONObject().put("CATE_TYPE", games ? 1 : 0));
            if (response != null) {
                JSONArray groups = GoListProtocol.array(response, "CATEGORY_GROUP");
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray g = groups.getJSONArray(i);
                    list.add(new String[]{String.valueOf(g.optInt(0)), g.optString(1)});
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return list;
    }

    /** The subjects: id and name each. */
    public static Vector fetchSubjects(int start, int count) {
        Vector list = new Vector();
        JSONObject response = request("SUBJECT_LIST_DISCOVERY", page(start, count));
        if (response != null) {
            try {
                JSONArray rows = GoListProtocol.array(response, "DATA");
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray r = rows.getJSONArray(i);
                    list.add(new String[]{String.valueOf(r.optLong(1)), r.optString(2)});
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return list;
    }

    /** The server's hot search words, most searched first. */
    public static List<String> fetchHotWords() {
        List<String> words = new java.util.ArrayList<String>();
        JSONObject response = request("SEARCH_HOT_KEYWORDS", new JSONObject());
        if (response != null) {
            try {
                JSONArray rows = GoListProtocol.array(response, "DATA");
                for (int i = 0; i < rows.length(); i++) {
                    words.add(new JSONArray(rows.getString(i)).optString(1));
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return words;
    }

    /** The apps found for a keyword; null when the search failed. */
    public static Vector searchApps(String searchId, String keyword, int start, int count, Object filter, int type) {
        Vector list = new Vector();
        try {
            JSONObject response = request("SEARCH_FUZZY_QUERY", page(start, count).put("SEARCH_QUERY", keyword));
            return readApps(response, "DATA", list) ? list : null;
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The favourites the account keeps on the server (null when the request failed); the
     * installed packages among them go into addedPackages. handler and what name the page to
     * tell of progress.
     */
    public Vector fetch(String userName, JSONArray installedNames, Vector addedPackages, android.os.Handler handler,
            int what) {
        Vector list = new Vector();
        if (!readApps(request("GET_ALL_PREFERENCES", new JSONObject()), "DATA_N", list)) {
            return null;
        }
        for (Object o : list) {
            String pkg = ((SoftItem) o).getPackageName();
            for (int i = 0; i < installedNames.length(); i++) {
                if (pkg.equals(installedNames.optString(i))) {
                    addedPackages.add(pkg);
                }
            }
        }
        Logger.debug("favourites of " + userName + ": " + list.size());
        return list;
    }

    // the home page's lists: status "200" (items came), "204" (none) or "-1" (the request failed)

    private static String status(boolean ok, List list) {
        return !ok ? "-1" : list.isEmpty() ? "204" : "200";
    }

    private static void done(android.os.Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /** The softs of the home banner: the soaring apps. */
    public static String fetchRecommend(String pageKey, Vector into, android.os.Handler handler, int what) {
        Vector list = new Vector();
        boolean ok = readApps(request("HOME_SOARING", page(0, 5)), "DATA", list);
        into.addAll(list);
        return status(ok, list);
    }

    /** A page of the home list and, into backup, the page after it (to fill the place of installed ones). */
    public static String fetchHomeItems(String pageKey, List homeItems, List backup, int start, int count,
            int backupStart, int backupCount) {
        Vector list = new Vector();
        boolean ok = readApps(topList("1", start, count), "DATA", list);
        homeItems.addAll(list);
        if (ok) {
            readApps(topList("1", start + count + backupStart, backupCount), "DATA", backup);
        }
        return status(ok, list);
    }

    public static String fetchBackupItems(String pageKey, List into, int start, int count) {
        Vector list = new Vector();
        boolean ok = readApps(topList("1", start, count), "DATA", list);
        into.addAll(list);
        return status(ok, list);
    }

    /** A top list (url the channel); null when the request failed. */
    public static Vector fetchApps(String url, int start, int count, android.os.Handler handler, int what) {
        Vector list = new Vector();
        boolean ok = readApps(topList(url, start, count), "DATA", list);
        done(handler, what);
        return ok ? list : null;
    }

    public static unnamed.TopData fetchTopData(String url, int start, int count, android.os.Handler handler, int what) {
        Vector list = fetchApps(url, start, count, handler, what);
        return list == null ? null : new unnamed.TopData(list);
    }

    private static JSONObject topList(String channel, int start, int count) {
        try {
            return request("TOP_LIST_ALL", page(start, count).put("CATEGORY", channel));
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }
}
