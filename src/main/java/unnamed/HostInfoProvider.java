/*
 * Supplies host and app details and a small string and long store; HostInfoRegistry forwards every
 * call to one registered instance.
 */
package unnamed;

public interface HostInfoProvider {
    String getDeviceModel();

    String getSdkPackage();

    String getChannelId();

    String getProcessName();

    String getAccountId();

    String getVersionCode();

    String getExtraInfo();

    void putStringValue(String key, String value);

    String getStringValue(String key, String defaultValue);

    void putLongValue(String key, Long value);
}
