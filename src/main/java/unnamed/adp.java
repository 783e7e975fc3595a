package unnamed;

import com.priravan.market.net.protocol.JSONProtocol;

/** The "more gifts" screen's name for the request status check. */
public class adp {

    /** True when the request's status is a server or network error. */
    public static boolean a(int status) {
        return JSONProtocol.isServerError(status);
    }
}
