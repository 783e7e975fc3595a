package unnamed;

import android.content.Context;

import com.priravan.market.net.protocol.GiftMoreListProtocol;

/**
 * The "more gifts" request (further gifts of one package): query sets the input (package, start,
 * count), setResultList the output list, path the path the request is sent with, send sends it and
 * gives the status.
 */
public class MoreGiftsRequest extends GiftMoreListProtocol {
    public String path;

    public MoreGiftsRequest(Context context) {
        super(context);
    }

    public MoreGiftsRequest query(Object... input) {
        setInput(input);
        return this;
    }

    public MoreGiftsRequest setResultList(Object... output) {
        setOutput(output);
        return this;
    }

    public int send() {
        setPath(path);
        return request();
    }
}
