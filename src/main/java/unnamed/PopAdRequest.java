/*
 * Fetches pop-up ads under POP_AD at version 4 with an empty request body. On status 200 it turns
 * each DATA entry into a NewsItem and appends the ones that survive filtering to the caller's list
 * in `values[0]`. Each entry is a positional array with the id at 0 and the type at 1; the field
 * layout after that depends on the type. Other status codes leave the list untouched, and the
 * status is returned unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopAdRequest extends ProtocolRequest {

    public PopAdRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject holder, Object[] params) throws JSONException {
        return holder;
    }

    @Override
    protected int parseResponseBody(int errorCode, JSONObject holder, Object[] values) throws JSONException {
        if (errorCode == 200) {
            @SuppressWarnings("unchecked")
            List<NewsItem> data = (List<NewsItem>) values[0];
            JSONArray jaData = holder.optJSONArray("DATA");
            // `metaList` receives every item before filtering, so its positions match the DATA
            // indices even when an ad is later dropped.
            List<NewsItem> metaList = new ArrayList<NewsItem>();
            for (int i = 0; i < jaData.length(); i++) {
                JSONArray item = jaData.getJSONArray(i);
                NewsItem r = new NewsItem();
                metaList.add(r);
                long id = item.optLong(0);
                r.setId(id);
                int type = item.optInt(1);
                r.setType(type);
                // An unmatched type leaves `r` set, so that item is still added with only its id
                // and type.
                switch (type) {
                case 3:
                    r.setSequence(item.optLong(2));
                    r.setTitle(item.optString(3));
                    r.setDescription3(item.optString(4));
                    r.setStartTime2(item.optLong(5));
                    r.setEndTime2(item.optLong(6));
                    // `getString` and `getJSONObject` throw `JSONException` when index 7 or 8 is
                    // missing or of the wrong type, which ends parsing of the whole response. The
                    // other reads fall back to defaults.
                    r.setSummary(item.getString(7));
                    JSONObject jsonObject = item.getJSONObject(8);
                    int flag = jsonObject.optInt("OPT_FLG");
                    String launchPath = jsonObject.optString("LAUNCH_PATH");
                    r.setFlag(flag);
                    r.setLaunchPath(launchPath);
                    r.setVersionCode(jsonObject.optInt("VERSION_CODE"));
                    r.setAppName(jsonObject.optString("APP_NAME"));
                    r.setAppSize(jsonObject.optLong("APP_SIZE"));
                    // A hidden ad is dropped from the caller's list, and its indices 9 to 11 are
                    // never read.
                    if (AdsLauncher.getInstance(context).checkAdsShouldHide(r, 2)) {
                        //如果广告满足隐藏条件，将广告项设置为null
                        r = null;
                    } else {
                        r.setLevel2(item.optInt(9));
                        r.setContentUrl(item.optString(10));
                        r.setLinkUrl(item.optString(11));
                    }
                    break;
                case 6:
                    r.setCreateTime(item.optLong(2));
                    r.setDescription3(item.optString(3));
                    r.setTitle10(item.optString(4));
                    r.setCoverUrl(item.optString(5));
                    r.setAuthor(item.optString(6));
                    r.setStartTime2(item.optLong(7));
                    r.setEndTime2(item.optLong(8));
                    r.setSummary(item.optString(9));
                    r.setLevel2(item.optInt(10));
                    r.setContentUrl(item.optString(11));
                    r.setLinkUrl(item.optString(12));
                    break;
                case 2:
                    r.setReadCount(item.optLong(2));
                    r.setTag(item.optString(3));
                    r.setDescription3(item.optString(4));
                    r.setTitle10(item.optString(5));
                    r.setStartTime2(item.optLong(6));
                    r.setEndTime2(item.optLong(7));
                    r.setSummary(item.optString(8));
                    r.setLevel2(item.optInt(9));
                    r.setContentUrl(item.optString(10));
                    r.setLinkUrl(item.optString(11));
                    break;
                case 8:
                    r.setDescription3(item.optString(2));
                    r.setTitle10(item.optString(3));
                    r.setCoverUrl(item.optString(4));
                    r.setAuthor(item.optString(5));
                    r.setStartTime2(item.optLong(6));
                    r.setEndTime2(item.optLong(7));
                    r.setSummary(item.optString(8));
                    r.setRank(item.optInt(9));
                    r.setLevel2(item.optInt(10));
                    r.setContentUrl(item.optString(11));
                    r.setLinkUrl(item.optString(12));
                    break;
                    
                case 10:
                    // Type 10 looks up launch info from the string at index 8. The ad is dropped
                    // when `checkLaunch` returns true; otherwise that same string is stored as
                    // extra info.
                    LaunchBaseInfo info = ActionDispatcher.getInstance().findLaunchInfo(item.optString(8));
                    if (ActionDispatcher.getInstance().checkLaunch(context, info)) {
                        r = null;
                    } else {
                        r.setDescription3(item.optString(2));
                        r.setLevel2(item.optInt(3));
                        r.setContentUrl(item.optString(4));
                        r.setLinkUrl(item.optString(5));
                        r.setStartTime2(item.optLong(6));
                        r.setEndTime2(item.optLong(7));
                        r.setExtraInfo(item.optString(8));
                    }
                    break;
                }

                if (r != null) {
                    data.add(r);
                }
            }

            // Meta is recorded from `metaList` under DATA even for ads that were dropped from
            // `data`.
            putListMeta(metaList, new String[] { "DATA" });
        }

        return errorCode;
    }

    @Override
    public String getProtocolKey() {
        return "POP_AD";
    }

    @Override
    public int getVersion() {
        return 4;
    }

}
