/*
 * Fetches the recommended image list. A 200 reply rebuilds the AppDownloadInfo list in output[0]
 * with one entry per DATA row, and other codes leave it untouched. The request carries no extra
 * fields, and replies are marked cacheable.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：获取推荐图片列表协议
 */
public class RecommendImageProtocol extends ApiTask {

    public RecommendImageProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        if (responseCode != 200)
            return responseCode;

        List<AppDownloadInfo> appInfo = (List<AppDownloadInfo>) output[0];

        // The clear and refill run under the list's own lock, so other code synchronizing on the
        // same list sees it either before the clear or after the last add.
        synchronized (appInfo) {
            appInfo.clear();
            // DATA is read after the clear, so a 200 reply without it throws JSONException and
            // leaves the list empty.
            JSONArray jsdata = jsonObject.getJSONArray("DATA");
            for (int i = 0; i < jsdata.length(); i++) {
                JSONArray datain = jsdata.getJSONArray(i);
                AppDownloadInfo app5 = new AppDownloadInfo();
                app5.setExtra(datain.optString(0));
                String url = datain.optString(1);
                // A GIF link is stored as the icon URL. Any other link is stored as both version
                // name and package name.
                if (ImageUtils.isGifFile(url)) {
                    app5.setIconUrl(url);
                } else {
                    app5.setVersionName(url);
                    app5.setPackageName(url);
                }
                app5.setSize(datain.optLong(2));
                // A positive size marks the entry as type 6. A size of 0, or a missing one, marks
                // it type 3 with state 1 and reuses the extra field as its download URL, so ["u",
                // "a.png", 0, "x"] downloads from u.
                if (app5.getSize() > 0) {
                    app5.setType9(6);
                } else {
                    app5.setType9(3);
                    app5.setState(1);
                    app5.setDownloadUrl(app5.getExtra());
                }
                app5.setName(datain.optString(3));
                appInfo.add(app5);
            }
        }

        return responseCode;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    public void cacheResponse(int responseCode, String jsonString) {
        super.cacheResponse(responseCode, jsonString);
    }

    @Override
    public String getProtocolKey() {
        return "RECOMMEND_IMAGE2";
    }

    @Override
    protected int getVersion() {
        return 1;
    }
}
