/*
 * Answers, on each call, whether the network is up by asking UcenterHttpEngine with the
 * application context; get makes a new helper every time.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.net.UcenterHttpEngine;

/** Whether a screen's request can reach the network now. */
public class NetworkHelper {

    private final Context context;

    private NetworkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkHelper get(Context context) {
        return new NetworkHelper(context);
    }

    public boolean isConnected() {
        return UcenterHttpEngine.hasNetwork(context);
    }
}
