/*
 * Fetches the user's followed apps or followed forums, depending on the TYPE argument, and hands
 * the parsed list to AppManager. buildRequestBody stores the requested type and page size in
 * public fields. parseResponseBody branches on that stored type, so the request must first be
 * built on the same instance. Each branch also saves the server's TIMESTAMP into AppSettings, and
 * responses are never cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowAppListProtocol extends BannerListRequest {

    /**
     * Type 1 selects the app branch; any other value selects the forum branch.
     */
    public int listType = 1;
    /**
     * Holds the LIST_INDEX_SIZE value of the last built request, not the start index.
     */
    public int lastIndex = 0;
    public FollowAppListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("LIST_INDEX_START", input[0]);
        request.put("LIST_INDEX_SIZE", input[1]);
        // These casts throw if the size or type argument is not an Integer.
        lastIndex=(Integer)input[1];
        request.put("TYPE", input[2]);
        listType= (Integer) (input[2]);
        return request;
    }

    @Override
    protected int getVersion() {
        return super.getVersion();
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        if (response == null) {
            return status;
        }
        // The output array must carry the target list at slot 0; without it nothing is parsed.
        if(input==null||input.length==0)
            return status;


        /**
         * 版块和软件不同
         */
        if (listType == 1) {
            Logger2.e("--------------软件解析-------------");
            List<FollowsInfo> mFollowsInfo = (List<FollowsInfo>)input[0];
            // Only a body lacking both DATA and TIMESTAMP returns early. With TIMESTAMP alone, the
            // list still goes to AppManager with no new items added.
            if (!response.has("DATA") && !response.has("TIMESTAMP")) {
                return status;
            }
            String listData = response.optString("DATA");
            if (!StringUtils2.isEmpty((CharSequence) listData)) {
                JSONArray mItemJsonArray = null;
                // DATA is read as a string and parsed again, so it may arrive either as a nested
                // array or as JSON-encoded text.
                JSONArray mAppJsonArray = new JSONArray(listData);
                for (int i = 0; i < mAppJsonArray.length(); i++) {

                    mItemJsonArray = mAppJsonArray.getJSONArray(i);
                    // Items are appended to the caller's list without clearing it first, so
                    // repeated calls with the same list build up entries.
                    mFollowsInfo.add((FollowsInfo) super.parseAppInfoTyped(mItemJsonArray, FollowsInfo.class));

                }
            }
            AppManager.getInstance(context).setFollowedApps(mFollowsInfo);
            Long reqTimstamp = response.optLong("TIMESTAMP");
            // optLong returns 0 for a missing or non-numeric TIMESTAMP, so the stored timestamps
            // change only when the server sends a nonzero value.
            if (reqTimstamp != null && reqTimstamp != 0) {
                Logger2.e("----------setting before:-------------");
                Logger2.e("----------mDataPref.getFollowReqTimestamp():" + AppSettings.getInstance(context).getFollowAppReqTimestamp()+"-----mDataPref.getLoginBackFollowTimestamp():"+AppSettings.getInstance(context).getFollowAppReqTimestampLoginBack());
                // The current timestamp is copied into the login-back slot before it is replaced,
                // which keeps the previous value one step behind.
                AppSettings.getInstance(context).setFollowAppReqTimestampLoginBack( AppSettings.getInstance(context).getFollowAppReqTimestamp());
                AppSettings.getInstance(context).setFollowAppReqTimestamp(reqTimstamp); //返回的时间戳为最新同步与客户端
                Logger2.e("----------setting after:-------------");
                Logger2.e("----------mDataPref.getFollowReqTimestamp():" + AppSettings.getInstance(context).getFollowAppReqTimestamp()+"-----mDataPref.getLoginBackFollowTimestamp():"+AppSettings.getInstance(context).getFollowAppReqTimestampLoginBack());
            }
        } else {
            Logger2.e("--------------版块解析-------------");
            List<ForumInfo> mForumsInfo = (List<ForumInfo>)input[0];
            if (!response.has("FORUMS") && !response.has("TIMESTAMP")) {
                return status;
            }
            String listData = response.optString("FORUMS");
            if (!StringUtils2.isEmpty((CharSequence) listData)) {
                JSONArray mItemJsonArray = null;
                JSONArray mAppJsonArray = new JSONArray(listData);
                for (int i = 0; i < mAppJsonArray.length(); i++) {
                    mItemJsonArray = mAppJsonArray.getJSONArray(i);
                    mForumsInfo.add(new ForumInfo(mItemJsonArray));
                }
            }
            AppManager.getInstance(context).setFollowedForums(mForumsInfo);
            Long reqTimstamp = response.optLong("TIMESTAMP");
            // Unlike the app branch, the forum branch overwrites the timestamp without copying the
            // old value into the login-back slot.
            if (reqTimstamp != null && reqTimstamp != 0) {
                Logger2.e("----------setting before:-------------");
                Logger2.e("----------mDataPref.getFollowReqTimestamp():" + AppSettings.getInstance(context).getFollowAppReqTimestamp()+"-----mDataPref.getLoginBackFollowTimestamp():"+AppSettings.getInstance(context).getFollowAppReqTimestampLoginBack());
                AppSettings.getInstance(context).setFollowAppReqTimestamp(reqTimstamp); //返回的时间戳为最新同步与客户端
                Logger2.e("----------setting after:-------------");
                Logger2.e("----------mDataPref.getFollowReqTimestamp():" + AppSettings.getInstance(context).getFollowAppReqTimestamp()+"-----mDataPref.getLoginBackFollowTimestamp():"+AppSettings.getInstance(context).getFollowAppReqTimestampLoginBack());
            }
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "FOLLOW_APP_LIST";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
