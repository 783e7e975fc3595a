package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.common.security.IEncryption;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SYNC_SESSION: opens the forum session for the current market session. The forum engine keeps the
 * cookie of the reply; the reply's SID is the forum session id and its optional SKEY the key of the
 * encrypted forum requests.
 */
public class ZhiyooLoginProtocol extends ZhiyooJSONProtocol {
    public static final String KEY = "SYNC_SESSION";

    private static final String FIELD_MARKET_SID = "MARKET_SID";
    private static final String FIELD_SID = "SID";
    private static final String FIELD_SESSION_KEY = "SKEY";

    private static volatile IEncryption sEncryption;

    public ZhiyooLoginProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /** The session sync always goes to the server. */
    @Override
    public int request() {
        return request(false);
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
        request.put(FIELD_MARKET_SID, DataPref.getInstance(mContext).getSessionId());
        request.put(FIELD_AC, DataPref.getInstance(mContext).getAZCookies());
        return request;
    }

    @Override
    protected int onParseResponse(int result, JSONObject response, Object[] output) throws JSONException {
        if (result != CODE_HTTP_OK || response == null) {
            return result;
        }
        String sid = response.optString(FIELD_SID, null);
        if (StringUtils.isEmpty(sid)) {
            LogUtils.e("SYNC_SESSION without session id");
            return CODE_JSON_ERROR;
        }
        DataPrefBranch.getInstance(mContext).setZhiyooSessionID(sid);
        sEncryption = new LoginProtocol.SessionCipher(response.optString(FIELD_SESSION_KEY, ""));
        return result;
    }

    public static IEncryption getEncryption() {
        return sEncryption;
    }

    /** Keys come with the SYNC_SESSION reply; no Diffie-Hellman exchange is made. */
    public static boolean InDHEncryption() {
        return false;
    }

    /** A market login or logout ends the forum session; the next forum request syncs again. */
    public static void onMarketLoginStateChanged(Context context) {
        sEncryption = null;
        DataPref.getInstance(context).setZhiyooCookie(null);
        DataPrefBranch.getInstance(context).setZhiyooSessionID(null);
    }
}
