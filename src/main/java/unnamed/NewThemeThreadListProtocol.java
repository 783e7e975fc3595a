/*
 * Fetches one page of threads for a forum section and fills the ItemQuery in output[0]. The
 * request carries forum ID, category ID, order and market flag from inputs 2 to 5, then the
 * inherited builder adds its own fields. On a 200 reply the item list is emptied or created and
 * filled from DATA rows, and page size, display style and permission flags are copied from the
 * body. Caching depends on input[0] being 0, and the cache key comes from the task's inputs.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：主题列表协议（新）
 */
public class NewThemeThreadListProtocol extends ThreadListTask {

    public NewThemeThreadListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("ID", input[2]); // 版块Id
        jsonObject.put("CATEGORY_ID", input[3]); // 分类Id
        jsonObject.put("ORDER", input[4]);
        jsonObject.put("IS_MARKET", input[5]);
        return super.buildRequestBody(jsonObject, input);
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        // Non-200 replies return at once, leaving the query and its items as they were.
        if (responseCode != 200)
            return responseCode;
        ItemQuery query = (ItemQuery) output[0];
        List<GiftJsonParser> items = query.getItems();
        // A null item list is replaced by a new one attached to the query, so the loop below can
        // add without a null check.
        if (items == null) {
            items = new ArrayList<GiftJsonParser>();
            query.setItems(items);
        } else {
            items.clear();
        }
        if (jsonObject != null) {
            JSONArray data = jsonObject.optJSONArray("DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // getJSONArray throws JSONException if a DATA entry is not an array, which
                    // abandons the rest of the page after the list was already cleared.
                    JSONArray jarr = data.getJSONArray(i);
                    GiftJsonParser via = (GiftJsonParser) JsonBeanParser.parseTypedBanner(jarr, GiftJsonParser.class);
                    items.add(via);
                }
                if (responseCode == 200) {
                    query.setPageSize(jsonObject.optInt("MAXCOUNT"));
                    query.setSortType(jsonObject.optInt("SHOWSTYLE"));
                    JSONArray flag = jsonObject.optJSONArray("PERMISSION");
                    // A 200 response without PERMISSION leaves flag null, and no flags are added.
                    if (flag != null) {
                        // Missing elements read as 0. For example, PERMISSION [5] passes 5 to
                        // addFlag and 0 to addShiftedFlag.
                        query.addFlag(flag.optInt(0));
                        query.addShiftedFlag(flag.optInt(1));
                    }
                } else {
                    query.setKeyword(jsonObject.optString("MSG"));
                }
            }
        }
        return responseCode;
    }

    @Override
    protected boolean isCacheable() {
        // Replies are cacheable only when input[0] is 0 and input[6] is true, whereas allowsCache
        // below checks only input[0].
        return ((Integer) input[0]) == 0 && ((Boolean) input[6]);
    }

    @Override
    protected boolean allowsCache() {
        return ((Integer) input[0]) == 0;
    }

    @Override
    public String buildKey(Object... params) {
        // The key ignores params and is built from the task's inputs. With inputs 2 to 4 set to
        // 12, 0 and 1 and input 7 set to 2, it becomes NEW_THEME_THREAD_LIST_v3_12_0_1_2_ followed
        // by prefs.getLand().
        String key = getProtocolKey() + "_v" + getVersion();
        StringBuilder sb = new StringBuilder(key);
        for (int i = 2; i < 5; i++) {
            sb.append("_").append(input[i]);
        }
        AppPrefs prefs = AppPrefs.getInstance(context);
        sb.append("_").append(input[7]).append("_").append(prefs.getLand());
        return sb.toString();
    }

    @Override
    public String getProtocolKey() {
        return "NEW_THEME_THREAD_LIST";
    }

    @Override
    protected int getVersion() {
        return 3;
    }
}
