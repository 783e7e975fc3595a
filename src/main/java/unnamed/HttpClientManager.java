/*
 * Keeps one lazily built OkHttp client per type in a process-wide singleton. getDefaultClient
 * builds the normal client on its first call. The other type branches derive from that client
 * through newBuilder and differ only in timeouts. Each client gets a body-level logging
 * interceptor when the SDK is not online, then the optional configurator, before it is built and
 * stored under its type.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

public class HttpClientManager {

    private static final int NORMAL_CLIENT = 0;
    private static final int PURCHASE_CLIENT = 3;

    /**
     * Built clients keyed by type constant. createClient overwrites whatever is already stored for
     * a type.
     */
    private SparseArray<OkHttpClient> clients = new SparseArray<>(4);

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return InstanceHolder.instance;
    }

    @NonNull
    public synchronized OkHttpClient getDefaultClient() {
        if (clients.get(NORMAL_CLIENT) == null) {
            createClient(NORMAL_CLIENT, null);
        }
        return clients.get(NORMAL_CLIENT);
    }

    private void createClient(int type, ClientConfigurator configurator) {
        OkHttpClient.Builder builder;
        if (type == NORMAL_CLIENT) {
            // 3 * 1024 * 1024 = 3,145,728 bytes of HTTP cache in the app cache directory, plus a
            // 10-second connect timeout.
            builder = new OkHttpClient.Builder()
                    .cache(new Cache(SdkConfig.getContext().getCacheDir(), 3 * 1024 * 1024))
                    .connectTimeout(10, TimeUnit.SECONDS);
        } else if (type == PURCHASE_CLIENT) {
            // Copies the default client's settings, including its cache, but waits 100 seconds to
            // connect and 5 minutes for each read and write.
            builder = getDefaultClient().newBuilder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES);
        } else {
            builder = getDefaultClient().newBuilder();
        }
        // Outside online mode, every request and response is logged with full bodies under the
        // cmgamesdk_okhttp tag.
        if (!SdkConfig.isOnline()) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("cmgamesdk_okhttp", message);
                }
            });
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        OkHttpClient client = buildClient(builder, configurator);
        clients.put(type, client);
    }

    private OkHttpClient buildClient(OkHttpClient.Builder builder, ClientConfigurator configurator) {
        if (configurator != null) {
            // The configurator runs after all settings above, so any value it sets wins.
            configurator.configure(builder);
        }
        return builder.build();
    }

    public interface ClientConfigurator {
        void configure(OkHttpClient.Builder builder);
    }

    static class InstanceHolder {
        private static final HttpClientManager instance = new HttpClientManager();
    }
}
