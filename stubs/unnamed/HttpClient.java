// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: the client, over HttpURLConnection.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Sends requests over HttpURLConnection with its timeouts, telling its logging interceptors what went and came. */
public class HttpClient {
    final long connectTimeoutMillis;
    final long readTimeoutMillis;
    final long writeTimeoutMillis;
    final List<HttpLoggingInterceptor> interceptors;

    public HttpClient() {
        this(10000, 10000, 10000, new ArrayList<HttpLoggingInterceptor>());
    }

    HttpClient(long connectTimeoutMillis, long readTimeoutMillis, long writeTimeoutMillis,
            List<HttpLoggingInterceptor> interceptors) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.writeTimeoutMillis = writeTimeoutMillis;
        this.interceptors = new ArrayList<HttpLoggingInterceptor>(interceptors);
    }

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(this, request);
    }

    HttpResponse2 send(HttpRequest request) throws IOException {
        for (HttpLoggingInterceptor interceptor : interceptors) {
            interceptor.logRequest(request);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout((int) connectTimeoutMillis);
            // This stub has no separate write timeout: the larger of the read and write timeouts
            // becomes the read timeout. OkHttp times writes on their own.
            connection.setReadTimeout((int) Math.max(readTimeoutMillis, writeTimeoutMillis));
            connection.setRequestMethod(request.method);
            for (int i = 0; i < request.headers.size(); i += 2) {
                connection.addRequestProperty(request.headers.get(i), request.headers.get(i + 1));
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                if (request.body.contentType() != null) {
                    connection.setRequestProperty("Content-Type", request.body.contentType().toString());
                }
                OutputStream out = connection.getOutputStream();
                out.write(request.body.bytes());
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ResponseBody body = null;
            if (in != null) {
                // The whole body is read into memory before the response is returned, where OkHttp
                // hands the body over as a stream read later.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                body = new ResponseBody(bytes.toByteArray());
            }
            HttpResponse2 response = new HttpResponse2(code, connection.getResponseMessage(), body);
            for (HttpLoggingInterceptor interceptor : interceptors) {
                interceptor.logResponse(request, response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
