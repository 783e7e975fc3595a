/*
 * Keeps a URL alongside the superclass record. The constructor passes time, which, true and
 * payload to the superclass constructor and keeps the URL itself for getPushUrl.
 */
package unnamed;

public class PushUrlInfo extends AppSummaryInfo2 {

    private String pushUrl;

    public PushUrlInfo(long timeMillis, int which, String url, String payload) {
        super(timeMillis, which, true, payload);
        this.pushUrl = url;
    }

    public String getPushUrl() {
        return pushUrl;
    }

}
