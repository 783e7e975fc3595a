package unnamed;

import android.content.Context;

/**
 * Another name of ProtocolRequest, used by some requests and the pages that run them.
 */
public abstract class ApiRequest extends ProtocolRequest {

    public ApiRequest(Context context) {
        super(context);
    }

    public ApiRequest(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    /**
     * Local time moved onto the server clock.
     */
    public static long getCurrentTime() {
        return getElapsedSinceServer();
    }
}
