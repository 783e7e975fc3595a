// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: the configurable client.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A client built from its {@link Builder}: timeouts, a response cache and logging interceptors. */
public class OkHttpClient extends HttpClient {

    OkHttpClient(Builder builder) {
        super(builder.connectTimeoutMillis, builder.readTimeoutMillis, builder.writeTimeoutMillis, builder.interceptors);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.connectTimeoutMillis = connectTimeoutMillis;
        builder.readTimeoutMillis = readTimeoutMillis;
        builder.writeTimeoutMillis = writeTimeoutMillis;
        builder.interceptors.addAll(interceptors);
        return builder;
    }

    public static class Builder {
        long connectTimeoutMillis = 10000;
        long readTimeoutMillis = 10000;
        long writeTimeoutMillis = 10000;
        final List<HttpLoggingInterceptor> interceptors = new ArrayList<HttpLoggingInterceptor>();

        /** Keeps answers in the cache (the platform's HTTP response cache for HttpURLConnection). */
        public Builder cache(Cache cache) {
            cache.install();
            return this;
        }

        /** The connect timeout. */
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        /** The read timeout. */
        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        /** The write timeout. */
        public Builder writeTimeout(long timeout, TimeUnit unit) {
            writeTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder addInterceptor(HttpLoggingInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
