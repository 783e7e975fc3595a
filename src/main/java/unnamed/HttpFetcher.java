package unnamed;

import android.content.Context;

import java.io.InputStream;

/**
 * Other name of {@link NetworkClient}, used by the splash download and the PN report. NetworkClient
 * has a private constructor, so this class passes each call on to the one NetworkClient.
 */
public class HttpFetcher {

    private static HttpFetcher sInstance;

    private final NetworkClient mClient;

    private HttpFetcher(Context context) {
        mClient = NetworkClient.getInstance(context);
    }

    public static synchronized HttpFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpFetcher(context);
        }
        return sInstance;
    }

    public InputStream downloadStream(RetryHttpClient client, String url, int retryTimes) {
        return mClient.downloadStream(client, url, retryTimes);
    }

    /** Visits the PN address and returns the PN from its redirect; see NetworkClient.getRedirectStatus. */
    public String resolveRedirect(String key, boolean isReportServer) {
        return mClient.getRedirectStatus(key, isReportServer);
    }
}
