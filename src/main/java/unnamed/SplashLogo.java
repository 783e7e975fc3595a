/*
 * Loads the splash logo list under protocol version 4 and appends one SplashInfo per inner array
 * of the "DATA" string to the caller's list, then records list metadata under "DATA". Entries are
 * positional: index 0 gives the key, 1 the logo URL, 2 to 4 the upload, begin and end times, and
 * the later indices the display options.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashLogo extends ProtocolRequest {
    public SplashLogo(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        if (200 == status) {
            String data = response.optString("DATA");

            // An empty or missing DATA returns the status before the output list is touched.
            if (StringUtils.isEmpty(data)) {
                return status;
            }

            // Entries are appended and the list is never cleared here, so any existing entries
            // stay ahead of the new ones.
            List<SplashInfo> splashInfoList = (List<SplashInfo>) output[0];
            JSONArray logoList = new JSONArray(data);

            for (int i = 0, len = logoList.length(); i < len; i++) {
                JSONArray logo = logoList.optJSONArray(i);
                SplashInfo splash = new SplashInfo();

                // The key is the decimal hash code of the field 0 string, so equal field 0 values
                // give equal keys.
                splash.setKey(String.valueOf(logo.optString(0).hashCode()));
                splash.setLogoUrl(logo.getString(1));
                // Times are required strings parsed as long. A missing field throws JSONException
                // and a non-numeric one throws NumberFormatException, ending the whole parse.
                splash.setUploadTime(Long.parseLong(logo.getString(2)));
                splash.setBeginTime(Long.parseLong(logo.getString(3)));
                splash.setEndTime(Long.parseLong(logo.getString(4)));
                splash.setType12(logo.optInt(5));
                splash.setTimeout(logo.optInt(6));
                splash.setSkip(1 == logo.optInt(7));
                splash.setLaunchUrl(logo.optString(8));
                splash.setWidth(logo.optInt(9));
                splash.setHeight(logo.optInt(10));
                splash.setLabel(logo.optString(11));
                splash.setAnimated(1 == logo.optInt(12));
                splash.setPriority(logo.optInt(13));
                splashInfoList.add(splash);
            }
            putListMeta(splashInfoList, new String[] { "DATA" });

        }
        return status;
    }

    @Override
    protected int getVersion() {
        return 4;
    }

    @Override
    public String getProtocolKey() {
        return "SPLASH_LOGO";
    }

}
