/*
 * Loads a grouped list of newly released apps and splits it into PagedList groups in the caller's
 * list. GROUP rows map a group name to a column id. Each DATA row describes one app, with its
 * group name as the second-to-last element and an optional time text as the last. Every parsed app
 * is also reported once through onListParsed under the DATA key.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstReleaseListProtocol extends BannerListRequest {

    public FirstReleaseListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("LIST_INDEX_START", input[0]);
        request.put("LIST_INDEX_SIZE", input[1]);
        request.put("TYPE", input[2]);
        return request;
    }

    @Override
    protected String buildCacheKey(Object... input) {
        // The cache key includes the TYPE argument and the protocol version, so each type is
        // cached separately; for example, type 3 gives FIRST_RELEASE_LIST3_v followed by the
        // version.
        return getProtocolKey() + input[2] + "_v" + getVersion();
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        if (response == null) {
            return status;
        }
        List<PagedList<AppInfo>> appList = (List<PagedList<AppInfo>>)input[0];
        // The output list is emptied on every non-null response, so earlier groups are dropped
        // even when DATA is empty.
        appList.clear();
        PagedList<AppInfo> itemList = null;
        List<AppInfo> allAppList = new ArrayList<AppInfo>();
        Map<String, Integer> groupNameMap = new HashMap<String, Integer>();
        JSONArray jsonArray = response.optJSONArray("DATA");
        JSONArray groupArray = response.optJSONArray("GROUP");
        if (groupArray != null && groupArray.length() > 0) {
            JSONArray itemJsonArray;
            for (int i = 0; i < groupArray.length(); i++) {
                itemJsonArray = groupArray.optJSONArray(i);
                if (itemJsonArray != null) {
                    groupNameMap.put(itemJsonArray.optString(0),
                        itemJsonArray.optInt(1));
                }
            }
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            JSONArray itemJsonArray = null;
            AppInfo app = null;
            String groupName;
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONArray throws on a row that is not an array, which aborts the whole parse.
                itemJsonArray = jsonArray.getJSONArray(i);
                groupName = itemJsonArray.optString(itemJsonArray.length() - 2);
                // A new group starts whenever the group name differs from the previous row's, so
                // rows must arrive ordered by group. For example, rows A, A, B, A yield three
                // groups, two of them named A.
                if (itemList == null || !itemList.getGroupName().equals(groupName)) {
                    itemList = new PagedList<AppInfo>();
                    itemList.setGroupName(groupName);
                    Integer columnID = groupNameMap.get(groupName);
                    // Groups without a GROUP entry keep the default column id.
                    if (columnID != null) {
                        itemList.setColumnId(columnID.intValue());
                    }
                    appList.add(itemList);
                }

                app = BannerListRequest.parseAppInfo(itemJsonArray);
                allAppList.add(app);
                String expireTimeText = itemJsonArray.optString(itemJsonArray.length() - 1);
                if (!StringUtils2.isEmpty((CharSequence) expireTimeText)) {
                    app.setFavoritesTimeText(expireTimeText);
                }
                itemList.addItem(app);
            }

            onListParsed(allAppList, new String[] {
                "DATA"
            });
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "FIRST_RELEASE_LIST";
    }

    @Override
    protected boolean shouldResend() {
        return true;
    }
}
