package unnamed;

import android.content.Context;

import com.priravan.market.net.protocol.GiftMoreListProtocol;

/**
 * The "more gifts" request (further gifts of one package): b sets the input (package, start,
 * count), c the output list, r the path the request is sent with, m sends it and gives the status.
 */
public class aeg extends GiftMoreListProtocol {
    public String r;

    public aeg(Context context) {
        super(context);
    }

    public aeg b(Object... input) {
        setInput(input);
        return this;
    }

    public aeg c(Object... output) {
        setOutput(output);
        return this;
    }

    public int m() {
        setPath(r);
        return request();
    }
}
