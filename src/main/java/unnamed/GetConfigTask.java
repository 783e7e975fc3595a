/*
 * Fetches client configuration without requiring a token. On a 200 response it stores the upload
 * image URL, device serial, image size limits, image count limit and a phone-binding switch into
 * AppPrefs2; any other status passes through with nothing saved.
 */
package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigTask extends ApiTask {
    private AppPrefs2 appPrefs;

    public GetConfigTask(Context context) {
        super(context, null);
        appPrefs = AppPrefs2.getInstance(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        // The current time in milliseconds is the only body field this task adds.
        body.put("TIMESTAMP", System.currentTimeMillis());
        return body;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (HttpURLConnection.HTTP_OK == status) {
            String uploadImageUrl = json.optString("UPLOADIMAGE");
            appPrefs.setZhiyooUploadImageUrl(uploadImageUrl);
            String sn = json.optString("SN");
            appPrefs.setDeviceSN(sn);

            // Missing size or count fields read as 0 through optInt and are passed on as 0.
            int maxWidth = json.optInt("IMG_MAXWIDTH");
            int maxHeight = json.optInt("IMG_MAXHEIGHT");
            appPrefs.setImgMaxSize(maxWidth, maxHeight);

            int maxImgCount = json.optInt("MAXIMGCOUNT");
            appPrefs.setMaxImgCount(maxImgCount);

            // A missing BIND_TEL_SWITCH defaults to 1, so the switch is stored as on; any other
            // value, e.g. 0, stores it as off.
            int bindTelSwitch = json.optInt("BIND_TEL_SWITCH", 1);
            appPrefs.setBindTelSwitch(bindTelSwitch == 1);
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "GET_CONFIG_MK";
    }

    @Override
    public int getVersion() {
        return 7;
    }

    @Override
    public boolean isTokenRequired() {
        return false;
    }
}
