/*
 * Static facade over a single HostInfoProvider: setProvider installs it, and every other method
 * forwards straight to it. CloudConfigBootstrap.init installs a DefaultHostInfo.
 */
package unnamed;

public class HostInfoRegistry {

    /**
     * Null until setProvider runs; any forwarding call before that throws NullPointerException.
     */
    private static HostInfoProvider provider;

    /**
     * Each call replaces the previous provider.
     */
    public static void setProvider(HostInfoProvider provider) {
        HostInfoRegistry.provider = provider;
    }

    public static String getDeviceModel() {
        return provider.getDeviceModel();
    }

    public static String getSdkPackage() {
        return provider.getSdkPackage();
    }

    public static String getChannelId() {
        return provider.getChannelId();
    }

    public static String getProcessName() {
        return provider.getProcessName();
    }

    public static String getAccountId() {
        return provider.getAccountId();
    }

    public static String getVersionCode() {
        return provider.getVersionCode();
    }

    public static String getExtraInfo() {
        return provider.getExtraInfo();
    }

    public static void putStringValue(String key, String value) {
        provider.putStringValue(key, value);
    }

    public static String getStringValue(String key, String defaultValue) {
        return provider.getStringValue(key, defaultValue);
    }

    public static void putLongValue(String key, Long value) {
        provider.putLongValue(key, value);
    }
}
