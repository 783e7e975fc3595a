/*
 * Requests one splash entry, adding the device OS release to the request. On a 200 reply it fills
 * a SplashExtraInfo supplied by the caller from the positional "DATA" array, then records metadata
 * for that object under the "DATA" path.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperateSplash extends ProtocolRequest {

    public CooperateSplash(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        request.put("OsVersion", Build.VERSION.RELEASE);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response, Object[] output)throws JSONException {
        // output[0] must already be a SplashExtraInfo instance. Anything else, or an absent or
        // empty DATA array, leaves it unchanged.
        if (status == 200 &&response != null &&output != null&& output.length > 0) {
            JSONArray array = response.optJSONArray("DATA");
            if (array != null && array.length() > 0&& output[0] instanceof SplashExtraInfo) {
                SplashExtraInfo info = (SplashExtraInfo) output[0];
                info.setKey(array.optString(0));
                info.setType(array.optInt(1));
                // Flags arrive as integers and only 1 counts as true, so 0 or 2 both give false.
                info.setSkip(1 == array.optInt(2));
                info.setLaunchUrl(array.optString(3));
                info.setAnimated(1 == array.optInt(4));
                info.setName(array.optString(5));
                info.setUrl(array.optString(6));
                info.setValue(array.optInt(7));
                // Index 8 is read with getInt, so a missing or non-numeric priority throws
                // JSONException instead of defaulting to 0.
                info.setPriority(array.getInt(8));
                info.setLabel(array.optString(9));
                putMeta(info, new String[] { "DATA" });
            }
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "COORPERATE_SPLASH";
    }

}
