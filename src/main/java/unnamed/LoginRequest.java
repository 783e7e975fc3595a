package unnamed;

import android.content.Context;
import android.os.Build;

import com.priravan.common.security.IEncryption;
import com.priravan.market.net.protocol.LoginProtocol;

/**
 * Other name of {@link LoginProtocol}: every login goes through it, so there is one session and
 * one codec for both naming styles.
 */
public class LoginRequest {

    private final LoginProtocol mProtocol;

    private int mStatusCode;

    public LoginRequest(Context context) {
        mProtocol = new LoginProtocol(context);
    }

    /** The request that needed the new session is not handed on: LoginProtocol takes its own type. */
    public LoginRequest(Context context, ProtocolRequest relatedRequest) {
        this(context);
    }

    /** input: login name and session id, both null for an anonymous login */
    public LoginRequest setInput(Object... input) {
        mProtocol.setInput(input);
        return this;
    }

    public LoginRequest setCredentials(String loginName, String sid) {
        return setInput(loginName, sid);
    }

    public LoginRequest setAccount(String loginName, String sid) {
        return setInput(loginName, sid);
    }

    public int send() {
        mStatusCode = mProtocol.request();
        return mStatusCode;
    }

    public LoginRequest request(Object... output) {
        mProtocol.setOutput(output);
        send();
        return this;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public static void syncLock() {
        LoginProtocol.syncLock();
    }

    /** The codec of the current session, null before the first login. */
    public static CryptoCodec clearUserInfo(Context context) {
        final IEncryption encryption = LoginProtocol.getEncryption();
        if (encryption == null || encryption instanceof CryptoCodec) {
            return (CryptoCodec) encryption;
        }
        return new CryptoCodec() {
            @Override
            public byte[] encrypt(byte[] data) throws Exception {
                return encryption.encrypt(data);
            }

            @Override
            public byte[] decrypt(byte[] data) throws Exception {
                return encryption.decrypt(data);
            }
        };
    }

    public static String[] getSessionCookies() {
        return LoginProtocol.getSessionIns();
    }

    public static boolean isEncryptMode() {
        return LoginProtocol.InDHEncryption();
    }

    public static int refreshSession(Context context, ProtocolRequest request) {
        return ProtocolRequest.checkSession(context, request);
    }

    public static long getServerTime() {
        return LoginProtocol.currentServerTMS();
    }

    public static long getCurrentTime() {
        return LoginProtocol.currentServerTMS();
    }

    public static String getUserAgent() {
        return LoginProtocol.getDefUA();
    }

    public static String getSupplier() {
        return LoginProtocol.getChannelId();
    }

    public static String getModelNo() {
        return LoginProtocol.getModelNumber();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
