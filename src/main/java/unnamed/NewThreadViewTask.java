/*
 * Loads posting options for the FID in input[0]. On 300 the server's MSG goes into output[2][0];
 * on 200 the image rules fill the ImageRule in output[1] and each THREAD_TYPES pair fills the map
 * in output[0]. A null JSON body returns the status untouched.
 */
package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewThreadViewTask extends ApiTask {

    public NewThreadViewTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("FID", input[0]);
        return body;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (json == null) {
            return status;
        }

        // For this branch callers must pass a String array of length at least one in output[2].
        if (status == HttpURLConnection.HTTP_MULT_CHOICE) {
            ((String[]) output[2])[0] = json.optString("MSG");
        } else if (status == HttpURLConnection.HTTP_OK) {
            HashMap<String, String> tagMap = (HashMap<String, String>) output[0];
            int allowPic = json.optInt("ALLOWPOSTIMAGE");
            String picFormats = json.optString("ALLOWIMGTYPE");
            int maxPicSize = json.optInt("ALLOWIMGSIZE");

            int isZone = json.optInt("IS_SPECAIL_FORUM");

            ImageRule imageRule = (ImageRule) output[1];
            imageRule.setAllowImg(allowPic);
            // The size is widened to long; a missing ALLOWIMGSIZE yields 0.
            imageRule.setAllowSize((long) maxPicSize);
            imageRule.setImgType(picFormats);

            JSONArray array = json.optJSONArray("THREAD_TYPES");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is a two-element array whose element 0 becomes the key and
                    // element 1 the value, e.g. ["5","Help"] maps "5" to "Help"; a repeated key
                    // keeps the last value.
                    JSONArray tag = array.optJSONArray(i);
                    tagMap.put(tag.optString(0), tag.optString(1));
                }
            }
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "NEWTHREAD_VIEW";
    }

    @Override
    protected int getVersion() {
        return 1;
    }
}
