/*
 * Fetches the necessary-software list as named groups of apps, with optional package filters and
 * optional banners. The caller passes input as [list start, page size] and output as
 * [List<NecessaryGroupInfo>] or, for filters and banners, [group list, Set<String>,
 * List<AppBaseInfo2>]. Only the first page is reported cacheable. parseResponseBody may replace
 * output[0] with a fresh list, so callers should read the list back from the array afterwards.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NecessarySoftRequest extends ProtocolRequest {
    /**
     * Keeps the constructor's context so loadBanners can be given it while parsing banners.
     */
    private Context appContext;

    public NecessarySoftRequest(Context context) {
        super(context);
        appContext = context;
    }

    @Override
    protected boolean isCacheable() {
        boolean cacheable = false;
        try {
            // A start index of 0 means the first page, the only one reported cacheable; a null or
            // empty input gives false, and a non-Integer start falls back to the base class's
            // answer.
            if (input != null && input.length > 0 && ((Integer) input[0]).intValue() == 0) {
                cacheable = true;
            }
            return cacheable;
        } catch (ClassCastException e) {
            return super.isCacheable();
        }
    }

    @Override
    public String getProtocolKey() {
        return "NECESSARYSOFT";
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        params.put("LIST_INDEX_START", input[0]);
        params.put("LIST_INDEX_SIZE", input[1]);
        return params;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody == null) {
            return statusCode;
        }
        List<NecessaryGroupInfo> list = (List<NecessaryGroupInfo>) output[0];
        // For a cache-expired reply a new list is placed in output[0] and the caller's list is
        // left as it was; otherwise the caller's list is emptied and refilled.
        if (isCacheExpiredRes(responseBody)) {
            list = new ArrayList<NecessaryGroupInfo>();
            output[0] = list;
        } else {
            list.clear();
        }
        Set<String> filter = null;
        // The filter set is taken only when output has exactly three slots; with one or two slots
        // the FILTER_PKG entries are ignored.
        if (output.length == 3) {
            filter = (Set<String>) output[1];
        }
        JSONArray pkgArray = responseBody.optJSONArray("FILTER_PKG");
        if (filter != null && pkgArray != null && pkgArray.length() > 0) {

            for (int i = 0; i < pkgArray.length(); i++) {
                String pkg = pkgArray.optString(i);
                filter.add(pkg);
            }
            Logger.debug("Filter pkg in necessary " + pkgArray.toString());
        }

        // getString throws JSONException when DATA is missing, and a literal "null" string is
        // treated like an empty one.
        String jsonListStr = responseBody.getString("DATA");
        if (!StringUtils.isEmpty(jsonListStr) && !"null".equals(jsonListStr)) {
            JSONArray jsonList = new JSONArray(jsonListStr);

            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jsonGroupInfo = (JSONObject) jsonList.opt(i);
                String groupName = jsonGroupInfo.getString("PARENT_GROUP");
                JSONArray housesJsonList = jsonGroupInfo.getJSONArray("CHILD_GROUP");
                List<AppInfo> childGroupList = new Vector<AppInfo>();
                for (int k = 0; k < housesJsonList.length(); ++k) {
                    AppInfo childGroup = BannerListRequest.parseAppInfo(housesJsonList.getJSONArray(k));
                    childGroupList.add(childGroup);
                }
                // Groups with no children are skipped, but the meta path still uses the reply
                // index i, so it points at the group's position in DATA even after a skipped
                // group.
                if (childGroupList.size() > 0) {
                    NecessaryGroupInfo groupInfo = new NecessaryGroupInfo();
                    groupInfo.setGroupName(groupName);
                    groupInfo.setApps(childGroupList);
                    list.add(groupInfo);
                    String[] datas = new String[]{"DATA", String.valueOf(i),
                            "CHILD_GROUP"};
                    putListMeta(childGroupList, datas);
                }
            } //end for i
        }
        if (output != null && output.length > 2 && output[2] instanceof List<?>) {
            List<AppBaseInfo2> bannerList = (List<AppBaseInfo2>) output[2];

            // BANNER is read with getString, so once output[2] is a list a reply without BANNER
            // throws JSONException.
            String bannerStr = responseBody.getString("BANNER");
            if (bannerList != null) {
                bannerList.clear();
                BannerListRequest.loadBanners(this, bannerStr, bannerList, null, false,
                        null, appContext, responseBody.optBoolean("CACHE_EXPIRED_RES"), 0);
            }
        }
        return statusCode;
    }

    @Override
    protected boolean shouldResend() {
        return true;
    }
}
