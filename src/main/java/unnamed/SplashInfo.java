/*
 * Describes one splash screen on top of BaseInfo: a key, logo address, upload, begin and end
 * times, type, timeout, skip flag, size, label, priority, a launch URL, logo and background
 * bitmaps and an animation flag. Most members store values unchanged. setLaunchUrl also parses the
 * URL through ActionDispatcher into the inherited launch info, so changing the URL always
 * refreshes the parsed launch info. The type is reached through getType12 and setType12.
 */
package unnamed;

import android.graphics.Bitmap;

public class SplashInfo extends BaseInfo {

    private String key;

    private String logoUrl;

    private long uploadTime;

    private long beginTime;

    private long endTime;

    private int type;

    private int timeout;

    /**
     * Starts false, so a splash is not marked skippable until setSkip(true) is called.
     */
    private boolean skip = false;

    private int width;

    private int height;

    private String label;

    private int priority;

    private String launchUrl;

    /**
     * This class only holds the bitmap references it is given; it never decodes or recycles them.
     */
    private Bitmap logoBitmap;
    private Bitmap backgroundBitmap;
    private boolean animated = false;

    public String getKey() {
        return key;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType12() {
        return type;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSkip() {
        return skip;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public int getPriority() {
        return priority;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
        // Parsing happens on every call, so the inherited launch info always matches the latest
        // launchUrl.
        setLaunchInfo(ActionDispatcher.getInstance().parseLaunchInfo(launchUrl));
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setType12(int type) {
        this.type = type;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public String toString() {
        // Prints the logo bitmap's own toString, not its pixels; width, height, label, priority,
        // animation flag and background bitmap are not included.
        return "SplashInfo{" +
                "key='" + key + '\'' +
                ", logo_url='" + logoUrl + '\'' +
                ", uploadTime=" + uploadTime +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", timeout=" + timeout +
                ", skip=" + skip +
                ", launch='" + launchUrl + '\'' +
                ", bmpLogo=" + logoBitmap +
                '}';
    }
}
