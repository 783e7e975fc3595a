package unnamed;

import android.content.Context;

import com.priravan.market.net.AdvancedHttpClient;

import org.apache.http.client.HttpClient;

/** The HTTP clients of the Weibo screens: the market's client over the current network. */
public class HttpClients {

    /** A client for the current network, or null when no network is up. */
    public static HttpClient createClient(Context context) {
        try {
            return AdvancedHttpClient.createDefaultClient(context);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            AppLogger.error(e);
            return null;
        }
    }

    /** A client that also speaks HTTPS. */
    public static HttpClient createHttpClient(Context context) {
        return AdvancedHttpClient.createSSLHttpClient(context);
    }
}
