// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: a request.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A request: its address, method, headers and body. */
public class HttpRequest {
    final String url;
    final String method;
    final List<String> headers;
    final RequestBody body;

    HttpRequest(RequestBuilder builder) {
        url = builder.url;
        method = builder.method;
        headers = new ArrayList<String>(builder.headers);
        body = builder.body;
    }

    public static class RequestBuilder {
        private String url;
        private String method = "GET";
        private final List<String> headers = new ArrayList<String>();
        private RequestBody body;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder get() {
            method = "GET";
            body = null;
            return this;
        }

        public RequestBuilder post(RequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        /** Puts these headers in place of those set so far. */
        public RequestBuilder headers(Headers headers) {
            this.headers.clear();
            for (int i = 0; i < headers.size(); i++) {
                addHeader(headers.name(i), headers.value(i));
            }
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.add(name);
            headers.add(value);
            return this;
        }

        public HttpRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}
