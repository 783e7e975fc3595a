/*
 * Asks the server whether a user may perform an action in a forum, such as a new post, an edit or
 * sending a message. The server's answer comes back through outParams. Input is positional: user
 * id, a TYPE_ constant, forum id, and an optional thread id.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check client user permission
 * 
 */
public class PermissionCheckProtocol extends ZhiyooJSONProtocol {
    private static final String KEY = "CHK_PERMISSION";

    private static final String FIELD_USER_ID = "USER_ID";

    private static final String FIELD_TYPE = "TYPE";

    private static final String FIELD_FID = "FID";

    private static final String FIELD_TID = "TID";

    private static final String FIELD_STATE = "STATE";

    private static final String FIELD_MSG = "MSG";

    /**
     * 新发帖
     */
    public static final int TYPE_NEW_POST  = 1;

    /**
     * 编辑帖子
     */
    public static final int TYPE_EDIT_POST = 2;

    /**
     * 新发送消息
     */
    public static final int TYPE_SEND_MSG  = 3;

    public PermissionCheckProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] input) throws JSONException {
        req.put(FIELD_USER_ID, input[0]);
        req.put(FIELD_TYPE, input[1]);
        req.put(FIELD_FID, input[2]);
        // TID is sent only when exactly four inputs are given; with three inputs it is omitted.
        if (input.length == 4) {
            req.put(FIELD_TID, input[3]);
        }
        return req;
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp, Object[] outParams) throws JSONException {
        if (status == 200) {
            if (null == resp) {
                return status;
            }
            // outParams needs room for two entries. [0] receives STATE as an Integer (0 when
            // absent) and [1] receives MSG (empty when absent). Both are written only for a
            // non-null reply with status 200.
            outParams[0] = resp.optInt(FIELD_STATE);
            outParams[1] = resp.optString(FIELD_MSG);
        }
        return status;
    }
}
