// Stand-in for the HTTP client the mini-game SDK (com.cmcm.cmgame) bundles under short names, which no registry serves: the answer of a queued call.
package unnamed;

import java.io.IOException;

/** Told on the call's own thread how a queued call ended. */
public interface HttpCallback {
    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, HttpResponse2 response);
}
