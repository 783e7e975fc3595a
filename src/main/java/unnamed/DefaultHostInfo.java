/*
 * HostInfoProvider installed by CloudConfigBootstrap.init. It reports the version name with spaces
 * removed as the device model and the app id as the process name, and fixed values for the rest.
 * Stored values go to OnlineNumUtil under the key plus "_" plus the app id.
 */
package unnamed;

import android.text.TextUtils;

class DefaultHostInfo implements HostInfoProvider {

    @Override
    public String getDeviceModel() {
        // A null or empty version name becomes "", so this never returns null; "1.2 b" becomes
        // "1.2b".
        String sdkVersionName = AppInfo.getVersionName();
        if (!TextUtils.isEmpty(sdkVersionName)) {
            sdkVersionName = sdkVersionName.replace(" ", "");
        } else {
            sdkVersionName = "";
        }
        return sdkVersionName;
    }

    @Override
    public String getProcessName() {
        return SdkConfig.getAppId();
    }

    @Override
    public String getAccountId() {
        return "";
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(21);
    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public void putStringValue(String key, String value) {
        // Key "k" with app id "x" is stored as "k_x"; getStringValue reads the same layout.
        OnlineNumUtil.putString(key + "_" + SdkConfig.getAppId(), value);
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        return OnlineNumUtil.getString(key + "_" + SdkConfig.getAppId(), defaultValue);
    }

    @Override
    public void putLongValue(String key, Long value) {
        // The value is unboxed, so it must not be null.
        OnlineNumUtil.putLong(key + "_" + SdkConfig.getAppId(), value.longValue());
    }

    @Override
    public String getSdkPackage() {
        return "com.cmcm.cheetahfun_sdk";
    }

    @Override
    public String getChannelId() {
        return null;
    }
}
