// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: the addresses of its account server. Its server can't be had: the addresses are on the stand-in market server
// (market.server); without it they are empty and HttpUtil sends nothing.
package unnamed;

import com.priravan.market.util.BuildOption;

/** The SDK's account requests. */
public class ApiUrls {
    private static final String BASE = BuildOption.SERVER_BASE;

    public static final String REGISTER_STATUS = url("/cmgame/account/register_status");
    public static final String VERIFY_CODE = url("/cmgame/account/verify_code");
    public static final String BIND_PHONE = url("/cmgame/account/bind_phone");
    public static final String LOGIN_PHONE = url("/cmgame/account/login_phone");

    private static String url(String path) {
        return BASE == null ? "" : BASE + path;
    }
}
