/*
 * Fetches suggested apps for one package name and fills the caller's list with one parsed AppInfo
 * per inner array of the "DATA" string. The cache key includes the package name, so each package
 * keeps its own cached result.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggest extends BannerListRequest {
    public SearchSuggest(Context context) {
        super(context);
    }

    @Override
    protected String buildKey(Object... pn) {
        // pn[0] is the package name, so pn[0] = "x" gives the key "SEARCH_SUGGEST_x".
        return getProtocolKey() + "_" + pn[0];
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        request.put("PACKAGE_NAME", pn[0]);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        if (response == null) {
            return status;
        }

        List<AppInfo> list = (List<AppInfo>) output[0];
        // Cleared before parsing, so the list holds only this reply's entries. A null response
        // returns earlier and leaves it as it was, while a missing DATA makes getString throw.
        list.clear();

        String data = response.getString("DATA");

        if (!StringUtils.isEmpty(data)) {
            JSONArray array = new JSONArray(data);
            JSONArray subArray;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                // Elements that are not arrays are skipped, as are items for which
                // parseAppInfoItem returns null.
                subArray = array.optJSONArray(i);

                if (subArray != null) {
                    AppInfo info = parseAppInfoItem(subArray);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "SEARCH_SUGGEST";
    }
}
