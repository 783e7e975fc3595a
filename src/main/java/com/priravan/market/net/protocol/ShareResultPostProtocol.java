/*
 * Reports the outcome of a share to the server and can read a task result back from the reply. The
 * request takes four positional params: type, id, a pass-through JSONObject and the share type.
 * When parsing, if the reply carries DATA_PASSTHROUGH and params[0] is a TaskResultInfo, that
 * object fills itself from it.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.TaskResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享回到应用时,需要给服务器发个协议,告知服务器这个分享回到应用的Type和Id
 */

public class ShareResultPostProtocol extends JSONProtocol {
    public static final String FIELD_ID = "ID";

    public static final String FIELD_TYPE = "TYPE";

    public static final String FIELD_PASSTHROUGH = "PASSTHROUGH";

    public static final String FIELD_SHARE_TYPE = "SHARE_TYPE";

    public static final String FIELD_DATA_TRANSPARENT = "DATA_PASSTHROUGH";

    private static final String KEY = "SHARE_RESULT";

    public static final int TYPE_APP = 0;

    public static final int TYPE_ACTION = 1;

    public static final String FIELD_TASKID = "taskId";

    public static final String FIELD_PID = "pid";

    public ShareResultPostProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {

        jo.put(FIELD_TYPE, params[0]);
        jo.put(FIELD_ID, params[1]);
        // params[2] must be a JSONObject or null; any other type throws ClassCastException.
        jo.put(FIELD_PASSTHROUGH, (JSONObject) params[2]);
        jo.put(FIELD_SHARE_TYPE, params[3]);
        return jo;
    }

    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {
        // The status code is not checked, so a non-200 reply that still carries DATA_PASSTHROUGH
        // is applied as well.
        if (null == jo || params == null || params.length <= 0) {
            return errCode;
        }
        JSONObject taskResultJo = jo.optJSONObject(FIELD_DATA_TRANSPARENT);
        // The instanceof check makes this a no-op when params[0] is anything else, such as the
        // plain type value used when building the request.
        if (taskResultJo != null && params[0] instanceof TaskResultInfo) {
            ((TaskResultInfo) params[0]).getTaskResultInfo(taskResultJo);
        }
        return errCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
