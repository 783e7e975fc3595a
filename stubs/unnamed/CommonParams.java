// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: the common block of its requests.
package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** What every SDK request carries under "common": the app, the device and the SDK's version. */
public class CommonParams {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", SdkConfig.getAppId());
            json.put("device_id", DeviceIdProvider.getDeviceId(SdkConfig.getContext()));
            json.put("platform", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("sdk_version", SdkConfig.getVersionName());
        } catch (JSONException e) {
            GameLog.e("CommonParams", "toJson", e);
        }
        return json;
    }
}
