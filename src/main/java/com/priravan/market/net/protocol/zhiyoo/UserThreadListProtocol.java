/*
 * Lists one user's threads on top of ThreadListProtocol's paging. USER_ID is added only when
 * exactly three input values are given. On code 300 the message is copied into the StringBuilder
 * at params[1]. Rows take their view count from position 11, and caching is always off.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThreadListProtocol extends ThreadListProtocol {
    private static final String KEY = "USER_THREAD_LIST";
    private static final String FIELD_USER_ID = "USER_ID";

    public UserThreadListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonRequest, Object[] params) throws JSONException {
        if (params.length == 3) {
            // params[2] is the user id; with two or four values it is left out, and paging still
            // comes from the base class.
            jsonRequest.put(FIELD_USER_ID, params[2]);
        }
        return super.onMakeRequest(jsonRequest, params);
    }

    @Override
    protected int onParseResponse(int code, JSONObject response, Object[] params) throws JSONException {
        //根据返回的协议码不同调用相应的解析
        if (code != 200) {
            if (code == ZhiyooJSONProtocol.CODE_ZHIYOO_NO_CONTENT) {
                StringBuilder message = (StringBuilder) params[1];
                // The builder is emptied first, so it holds only this response's message.
                message.delete(0, message.length());
                message.append(response.optString(FIELD_MSG));
            }
            return code;
        } else {
            return super.onParseResponse(code, response, params);
        }
    }

    @Override
    protected CommonInfo parserOneThreadInfo(JSONArray response) {
        CommonInfo info = super.parserOneThreadInfo(response);
        // This replaces the view count the base parser read at position 4; a row shorter than 12
        // elements gets "0".
        info.setViewCount(response.optString(11, "0"));
        return info;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
