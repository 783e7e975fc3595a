/*
 * Fetches the action bar banner and stores the raw DATA string in AppPrefs2 on status 200. parseAd
 * later turns that string into an ActionBarAdInfo, or null when the ad should not be shown.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片
 * <br/>
 */
public class TopNavigationAdRequest extends ProtocolRequest {

    public TopNavigationAdRequest(Context context) {
        super(context);
    }

    @Override
    protected int parseResponseBody(int status, JSONObject jo, Object[] input) throws JSONException {
        if (status == 200 && jo != null) {
            String json = jo.optString("DATA");
            // The string is stored unparsed; parseAd does the decoding when the banner is shown.
            AppPrefs2.getInstance(context.getApplicationContext()).setMainActionbarBannerJson(json);
        }
        return status;

    }

    /**
     * Returns null when json is empty, the array has fewer than 4 elements, parsing fails, the
     * resolved link is null, or shouldSkip rejects the link.
     */
    public static ActionBarAdInfo parseAd(Context context,String json){
        if (StringUtils.isEmpty(json)) {
            return null;

        }
        try {
            JSONArray rootArray = new JSONArray(json);
            // At least four elements are needed; any beyond index 3 are ignored.
            if (rootArray != null && rootArray.length() > 3) {//4
                //结构：gifUrl,iconUrl, id, linkUrl
                ActionBarAdInfo actionBarAd = new ActionBarAdInfo();
                actionBarAd.setIconGifUrl(rootArray.optString(0));
                actionBarAd.setIconUrl(rootArray.optString(1));
                actionBarAd.setId(rootArray.optString(2));
                // The resolved link is stored as the link URL. The link getter below is then
                // checked as it stands.
                actionBarAd.setLinkUrl(ActionDispatcher.getInstance().resolve(rootArray.optString(3)));

                // An ad with no usable link is dropped rather than shown without a target.
                if(actionBarAd.getLinkUrl()==null||
                        ActionDispatcher.getInstance().shouldSkip(context,actionBarAd.getLinkUrl())){
                    return null;
                }
                return actionBarAd;
            }

        } catch (JSONException e) {
            // Malformed JSON is logged and treated as no ad.
            Logger.error(e);
        }
        return null;
    }

    @Override
    public String getProtocolKey() {
        return "TOP_NAVIGATION_AD";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
        return jo;
    }

    @Override
    protected int getVersion() {
        return 1;
    }
}
