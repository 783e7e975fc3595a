/*
 * Requests app details for a package, sending a numeric type, the package name and, if given, a
 * positive ID. The response DATA goes to extras[0]: it is appended as raw text to a StringBuilder,
 * or parsed into an AppInfo through BannerListRequest.fillAppInfo. RELATED_KEYWORDS are then
 * turned into SearchKeywordsInfo entries and saved through KeywordManager under this request's
 * protocol key.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoRequest extends ProtocolRequest {

    public AppInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GET_APP_INFO";
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject req, Object[] extras)
            throws JSONException {
        // extras[0] can be any object whose toString is an integer, such as "2" or Integer 2; any
        // other text throws NumberFormatException.
        req.put("TYPE", Integer.parseInt(extras[0].toString()));
        req.put("PACKAGE_NAME", extras[1]);
        // ID is sent only when the third extra is a Long greater than zero, so an Integer 5 or 0L
        // is left out.
        if (extras.length > 2 && extras[2] instanceof Long && ((Long) extras[2]).longValue() > 0) {
            req.put("ID", extras[2]);
        }
        return req;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
        if (res == null) {
            return status;
        }

        // If extras[0] is neither type, DATA is ignored, but the keywords below are still saved.
        if (extras[0] instanceof StringBuilder) {
            ((StringBuilder) extras[0]).append(res.optString("DATA"));
        } else if (extras[0] instanceof AppInfo) {
            BannerListRequest.fillAppInfo(res.optJSONArray("DATA"), (AppInfo) extras[0]);
        }

        List<SearchKeywordsInfo> keywordList = new ArrayList<SearchKeywordsInfo>();

        JSONArray keywordsArray = res.optJSONArray("RELATED_KEYWORDS");
        if (keywordsArray != null && keywordsArray.length() > 0) {

            for (int index = 0; index < keywordsArray.length(); index++) {
                SearchKeywordsInfo keywordsInfo = new SearchKeywordsInfo();
                keywordsInfo.setKeywords(keywordsArray.optString(index));
                // Each related keyword gets the same fixed score of 1.
                keywordsInfo.setScore(1);
                keywordList.add(keywordsInfo);
            }

            if (keywordList.size() > 0) {
                KeywordManager.getInstance(context).saveKeywords(getProtocolKey(), keywordList);
            }
        }

        return status;
    }
}
