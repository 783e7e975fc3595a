/*
 * Casts a vote by sending the thread id from params[0] as TID and the chosen option from params[1]
 * as CHOICE. Parsing fills no output. Its only effect is a long toast of the server message when
 * the code is 300, and the code is always returned unchanged.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;
import android.widget.Toast;

import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteProtocol extends ZhiyooJSONProtocol {
    private final static String KEY = "VOTE";
    private static final String FIELD_TID = "TID";
    private static final String FIELD_CHOICE = "CHOICE";

    public VoteProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonRequest, Object[] params) throws JSONException {
        jsonRequest.put(FIELD_TID, params[0]);
        jsonRequest.put(FIELD_CHOICE, params[1]);
        return jsonRequest;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject jsonResponse, Object[] params) throws JSONException {
        if (responseCode == ZhiyooJSONProtocol.CODE_ZHIYOO_NO_CONTENT) {
            String msg = jsonResponse.optString(FIELD_MSG);
            // An empty or missing MSG shows no toast; other codes never show one.
            if (!StringUtils.isEmpty(msg)) {
                MarketApplication.getApplication().showToastSafe(msg, Toast.LENGTH_LONG);
            }
        }
        return responseCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
