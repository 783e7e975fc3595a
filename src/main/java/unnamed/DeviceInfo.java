/*
 * Carries descriptive values about a device, namely model, brand, manufacturer, OS and SDK
 * versions, screen resolution, IMEI, channel and user agent, as plain strings with one getter and
 * setter each. Nothing is validated or derived: each setter stores its argument as given, and
 * every field stays null until its setter runs.
 */
package unnamed;

public class DeviceInfo {
    private String model;
    private String brand;
    private String manufacturer;
    private String osVersion;
    private String sdkVersion;
    private String resolution;
    /**
     * Held as given with no format check, so readers must handle null or empty values.
     */
    private String imei;
    private String channel;
    private String userAgent;

    public String getModel() {
        return model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(final String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(final String resolution) {
        this.resolution = resolution;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(final String imei) {
        this.imei = imei;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(final String channel) {
        this.channel = channel;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }
}
