/*
 * On a 200 reply, stores the auto-install step text, the system installer package name and a
 * timestamp in AppPrefs; the request body carries no extra fields.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动安装和引导页信息的协议
 */
public class AutoInstallInfoProtocol extends ProtocolRequest {

    public AutoInstallInfoProtocol(Context context) {
        super(context);
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        // Missing keys are stored as an empty string or 0 by the opt getters, and any other status
        // leaves the stored values unchanged.
        if (status == 200) {
            AppPrefs.getInstance(context).setAutoInstallNoteText(body.optString("AUTO_INSTALL_STEP_TEXT"));
            AppPrefs.getInstance(context).setAutoInstallPackageName(body.optString("SYSTEM_INSTALL_PACKAGE_NAME"));
            AppPrefs.getInstance(context).setAutoInstallTimestamp(body.optLong("TIMESTAMP"));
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
        return "AUTO_INSTALL_INFO";
    }

}
