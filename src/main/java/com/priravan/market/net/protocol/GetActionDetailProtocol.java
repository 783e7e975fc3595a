/*
 * Requests details for one action by id, with an optional second id. The response is written into
 * the ActionInfo passed as params[0], and the title and URL are filled only when no list title
 * comes back.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.ActionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActionDetailProtocol extends JSONProtocol {

    private final static String KEY = "GET_ACTION_DETAIL";

    private final static String FIELD_ACTION_ID = "ACTIONID";

    private final static String FIELD_ACTION_SID = "ACTION_SID";

    private final static String FIELD_ACTION_LIST_TITLE = "ACTION_LIST_TITLE";

    private final static String FIELD_ACTION_URL = "ACTION_URL";

    private final static String FIELD_ACTION_TITLE = "ACTION_TITLE";

    public GetActionDetailProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        // params[0] is required; an empty params array throws ArrayIndexOutOfBoundsException.
        root.put(FIELD_ACTION_ID, params[0]);
        if (params.length > 1) {
            root.put(FIELD_ACTION_SID, params[1]);
        }
        return root;
    }

    @Override
    protected int onParseResponse(int status, JSONObject detaObj, Object[] params) throws JSONException {
        ActionInfo output = (ActionInfo) params[0];
        // A non-empty list title is stored as the state, and the detail title and URL are then
        // left unset.
        output.setState(detaObj.optString(FIELD_ACTION_LIST_TITLE));
        if (StringUtils.isEmpty(output.getState())) {
            // 解析专题详情
            output.setActionName(detaObj.optString(FIELD_ACTION_TITLE));
            output.setActUrl(detaObj.optString(FIELD_ACTION_URL));
        }
        return status;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
