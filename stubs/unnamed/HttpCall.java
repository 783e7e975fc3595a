// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: one call of a request.
package unnamed;

import java.io.IOException;

/** One request sent by its client, now or on a thread of its own. */
public class HttpCall {
    private final HttpClient client;
    private final HttpRequest request;

    HttpCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public HttpResponse2 execute() throws IOException {
        return client.send(request);
    }

    public void enqueue(final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse2 response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(HttpCall.this, e);
                    return;
                }
                callback.onResponse(HttpCall.this, response);
            }
        }, "HttpCall").start();
    }
}
