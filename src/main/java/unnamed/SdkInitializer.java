/*
 * Starts the reporting client for the application. It turns off debug and sets the host,
 * certificate stream and encryption flag. It then passes the device and app parameters from
 * buildSdkParams and a callback to SdkClient.init. buildSdkParams also records whether a stored
 * payload was missing, and sendPayload uses that flag to send a late payload once.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.text.TextUtils;

public class SdkInitializer {

    public static void init(Application app) {
        SdkClient.setDebug(false);
        // Built before init, and it is what sets payloadPending, which sendPayload depends on.
        ContentValues values = buildSdkParams(app);
        SdkCallback callback = new SdkCallback(app);
        SdkClient.setHost("https://report.example");
        SdkClient.setCertificate(app.getResources().openRawResource(R.raw.kfmt));
        SdkClient.setEncrypt(false);
        SdkClient.init(app, "gamemoneysdk_public", values, 394, callback);
    }

    public static ContentValues buildSdkParams(Application app) {
        ContentValues values = new ContentValues();
        values.put("xaid", DeviceIdProvider.getXaid(app));
        values.put("ver", AppInfo2.getVersionCode(app));
        values.put("cn", SdkConfig.getAppId());
        // Sends 1 when a masked mobile value is stored in preferences and 0 otherwise.
        values.put("mcc", !TextUtils.isEmpty(OnlineNumUtil.getPref("key_masked_mobile", "")) ? 1 : 0);
        values.put("mnc", 0);
        values.put("brand", DeviceIdProvider.getBrand());
        values.put("model", DeviceIdProvider.getModel());
        values.put("api_level", DeviceIdProvider.getApiLevel());
        DeviceIdProvider.RomInfo romInfo = DeviceIdProvider.getRomInfo();
        String rom = romInfo.getRom();
        // A null ROM name becomes an empty string.
        if (rom == null) {
            values.put("rom", "");
        } else {
            values.put("rom", rom);
        }
        String romVersion = romInfo.getRomVersion();
        if (romVersion == null) {
            values.put("rom_ver", rom);
        } else {
            values.put("rom_ver", romVersion);
        }
        values.put("iid", SdkConfig.getBuildNumber());
        values.put("cube_ver", SdkManager.getCubeVersion());
        // The timestamp is sent as decimal text, so 1500 becomes "1500".
        values.put("accountid", Long.toString(SdkConfig.getTimestamp()));
        values.put("uptime", 1000);


        values.put("imei","");
        values.put("mac","");
        values.put("game_version","");
        values.put("subcn","");
        String pref = OnlineNumUtil.getPref("sp_layout_payload", "");
        // An empty stored payload marks the payload for sendPayload, which sends it once it is
        // known.
        if (TextUtils.isEmpty(pref)){
            payloadPending = true;
        }
        values.put("payload", pref);
        return values;
    }

    /**
     * Static, so it holds across all calls in the process; it goes back to false only after a
     * send.
     */
    private static boolean payloadPending;

    public static void sendPayload(String payload) {
        if (payloadPending) {
            ContentValues values = new ContentValues();
            values.put("payload", payload);
            SdkClient.send(values);
            payloadPending = false;
        }
    }
}
