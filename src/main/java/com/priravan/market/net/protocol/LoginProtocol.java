package com.priravan.market.net.protocol;

import android.content.Context;
import android.os.Build;

import com.priravan.common.security.IEncryption;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.ChannelIdReader;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.persist.DataPref;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LOGIN_NEW: opens the market session. It is sent unencrypted (EN 0) and without a cookie. The
 * reply gives the session id, which becomes the login cookie, and optionally a session key for
 * the encrypted requests (EN 1). Without a key the session codec passes data through unchanged.
 */
public class LoginProtocol extends JSONProtocol {
    public static final String KEY = "LOGIN_NEW";

    private static final String FIELD_SUPPLIERS = "SUPPLIERS";
    private static final String FIELD_MODEL = "MODEL";
    private static final String FIELD_SDK = "SDK";
    private static final String FIELD_DEVICE_ID = "DEVICEID";
    private static final String FIELD_VERSION_CODE = "VERSION_CODE";
    /** Session id of the reply */
    private static final String FIELD_SID = "SID";
    /** Optional session key of the reply; its bytes are the RC4 key of the EN 1 requests */
    private static final String FIELD_SESSION_KEY = "SKEY";
    /** The server's switch words of the reply (DataPref.setOsSwitchs, setOsSwitchs1) */
    private static final String FIELD_OS_SWITCHS = "OSWCHS";
    private static final String FIELD_OS_SWITCHS1 = "OSWCHS1";
    /** The TZ SDK switch of the reply: [flags, five TZ strings] (DataPref.setTZSDK) */
    private static final String FIELD_TZ_SDK = "TZSDK";
    /** The time of this device's first login, as the server has it (DataPref.setInitLoginTms) */
    private static final String FIELD_INIT_LOGIN_TMS = "INIT_LOGIN_TMS";

    /** Held while a login runs; requests wait on it before reading the session. */
    private static final Object sLoginLock = new Object();

    /** {cookie "PHPSESSID=<id>", time, id} of the last login */
    private static volatile String[] sSessionIns = new String[3];
    private static volatile IEncryption sEncryption;
    private static volatile LaunchBaseInfo sLaunchInfo;
    private static String sChannelId;

    private final JSONProtocol mRelatedRequest;

    public LoginProtocol(Context context) {
        this(context, null);
    }

    public LoginProtocol(Context context, JSONProtocol relatedRequest) {
        super(context);
        mRelatedRequest = relatedRequest;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public int request() {
        synchronized (sLoginLock) {
            return super.request();
        }
    }

    @Override
    public boolean encryptEnabled() {
        return false;
    }

    @Override
    public boolean loginWhenNeeded() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] input) throws JSONException {
        // input: login name and UC session id, both null for an anonymous login
        if (input != null && input.length > 1) {
            request.put(USER, input[0]);
            request.put(PWD, input[1]);
        }
        request.put(FIELD_SUPPLIERS, getChannelId());
        request.put(FIELD_MODEL, getModelNumber());
        request.put(FIELD_SDK, Build.VERSION.SDK_INT);
        request.put(FIELD_DEVICE_ID, DataPref.getInstance(mContext).getDeviceID());
        request.put(FIELD_VERSION_CODE, MarketApplication.getVersionCode());
        return request;
    }

    @Override
    protected int onParseResponse(int result, JSONObject response, Object[] output) throws JSONException {
        if (result != CODE_HTTP_OK || response == null) {
            return result;
        }
        String sid = response.optString(FIELD_SID, null);
        if (StringUtils.isEmpty(sid)) {
            LogUtils.e("LOGIN_NEW without session id");
            return CODE_JSON_ERROR;
        }
        String time = String.valueOf(currentServerTMS());
        sEncryption = new SessionCipher(response.optString(FIELD_SESSION_KEY, ""));
        sSessionIns = new String[] { "PHPSESSID=" + sid, time, sid };
        DataPref pref = DataPref.getInstance(mContext);
        pref.saveSession(sid, time);
        pref.setOsSwitchs(response.optLong(FIELD_OS_SWITCHS));
        pref.setOsSwitchs1(response.optLong(FIELD_OS_SWITCHS1));
        pref.setTZSDK(response.optJSONArray(FIELD_TZ_SDK));
        pref.setInitLoginTms(response.optLong(FIELD_INIT_LOGIN_TMS));
        sLaunchInfo = LaunchManager.getInstance().parseLaunch(response);
        if (mRelatedRequest != null) {
            LogUtils.i("session renewed for " + mRelatedRequest.getKey());
        }
        return result;
    }

    /** Waits for a login that is running on another thread. */
    public static void syncLock() {
        synchronized (sLoginLock) {
            // nothing: entering the lock is the wait
        }
    }

    /** The codec of the current session, null before the first login. */
    public static IEncryption getEncryption() {
        return sEncryption;
    }

    /** Keys come with the LOGIN_NEW reply; no Diffie-Hellman exchange is made, so EN 2 is unused. */
    public static boolean InDHEncryption() {
        return false;
    }

    public static String[] getSessionIns() {
        return sSessionIns;
    }

    public static void clearSessionIns() {
        sSessionIns = new String[3];
        sEncryption = null;
    }

    /** The launch target the last LOGIN_NEW reply carried, or null. */
    public static LaunchBaseInfo getBrowserDirs() {
        return sLaunchInfo;
    }

    /** Sends again the requests that were stored while they could not be sent. */
    public static void goDNA(Context context) {
        String[] keys = { LogoutProtocol.KEY, PostAutoInstallSwitchChangeProtocol.KEY, PostInstallProtocol.SOFT_INSTALL,
                PostOnlineVideoAnalysisProtocol.KEY, PostOnlineAnalysisMultiProtocol.KEY, PostCleanOperationProtocol.KEY,
                PostOnlineAnalysisProtocol.KEY };
        for (String key : keys) {
            sendCachedRequest(context, key);
        }
    }

    public static synchronized String getChannelId() {
        if (sChannelId == null) {
            String[] ids = new ChannelIdReader(MarketApplication.getApplication()).getChannelIDs();
            sChannelId = (ids != null && ids.length > 0 && ids[0] != null) ? ids[0] : "";
        }
        return sChannelId;
    }

    public static String getModelNumber() {
        return Build.MODEL;
    }

    public static String getDefUA() {
        return System.getProperty("http.agent", "");
    }

    /**
     * RC4 with the session key; the key stream restarts for every message. An empty key leaves the
     * data as it is.
     */
    public static class SessionCipher implements IEncryption {
        private final byte[] mKey;

        public SessionCipher(String key) {
            mKey = key.getBytes();
        }

        @Override
        public byte[] encrypt(byte[] data) throws Exception {
            if (mKey.length == 0 || data == null) {
                return data;
            }
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, "RC4"));
            return cipher.doFinal(data);
        }

        @Override
        public byte[] decrypt(byte[] data) throws Exception {
            return encrypt(data);
        }
    }
}
