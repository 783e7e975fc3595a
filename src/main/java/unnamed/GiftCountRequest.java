package unnamed;

import android.content.Context;

import com.priravan.market.net.protocol.GetUserCenterDataCountProtocol;

/**
 * Other name of {@link GetUserCenterDataCountProtocol}: the favourite, recent game and gift
 * counts of the signed-in user.
 */
public class GiftCountRequest {

    private final GetUserCenterDataCountProtocol mProtocol;

    private int mStatusCode;

    public GiftCountRequest(Context context) {
        mProtocol = new GetUserCenterDataCountProtocol(context);
    }

    /** output: an int[3] that receives the favourite, recent game and gift counts */
    public GiftCountRequest request(Object... output) {
        mProtocol.setOutput(output);
        mStatusCode = mProtocol.request();
        return this;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
