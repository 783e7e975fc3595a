/*
 * Fetches back-navigation ads and caches them in AppPrefs. parseResponseBody records the reply
 * timestamp. On a 200 reply it keeps only the DATA entries whose AD_CLICK action ActionDispatcher
 * does not report as blocked, and saves the body with the filtered DATA. It clears the stored ad
 * when nothing is left or the status is not 200, and caching of the reply is turned off.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.LaunchBaseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取返回时的广告
 */
public class BackAdProtocol extends ProtocolRequest {

    public BackAdProtocol(Context context) {
        super(context);
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        if (body == null) { return status; }

        // The timestamp is saved for every non-null body, whatever the status.
        AppPrefs.getInstance(context).setBackAdTimestamp(body.optLong("TIMESTAMP"));

        if (status == 200) {
            JSONArray adsArray = new JSONArray();

            JSONArray oldArray = body.optJSONArray("DATA");

            if (oldArray != null) {
                // j is the next free index in adsArray, so kept ads stay in their original order
                // with no gaps; if entry 1 of 3 is blocked, entries 0 and 2 land at 0 and 1.
                int j = 0;
                for (int i = 0; i < oldArray.length(); i++) {

                    JSONObject adObj = oldArray.getJSONObject(i);
                    JSONObject clickJson = adObj.optJSONObject("AD_CLICK");

                    LaunchBaseInfo launchInfo = ActionDispatcher.getInstance().parseLaunchInfo(clickJson);
                    boolean blocked = ActionDispatcher.getInstance().isBlocked(context, launchInfo);
                    if (!blocked) {

                        // judge every click, if blocked, do not put to new array

                        adsArray.put(j, adObj);
                        j++;
                    }
                }
            }

            if (adsArray.length() == 0) {
                AppPrefs.getInstance(context).setBackAd((JSONObject) null);
                return status;
            }
            else {
                // In org.json, putting null removes the key, and the filtered array then takes its
                // place.
                body.put("DATA", null);
                body.put("DATA", adsArray);
                AppPrefs.getInstance(context).setBackAd(body);
            }

        }
        else {
            AppPrefs.getInstance(context)
                    .setBackAd((JSONObject) null);
        }

        return status;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {
        return json;
    }

    @Override
    public String getProtocolKey() {
        return "BACK_AD";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

}
