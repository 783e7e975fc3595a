/*
 * Base for user-task posts. It provides the shared field keys, a request builder that returns
 * reqObj unchanged, and a parse that hands the response's data object to a TaskResultInfo passed
 * as the first result object. Subclasses add their own fields and task type before or after
 * calling this builder.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.TaskResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserPostTaskProtocol extends TMSJSONProtocol {

    public static final String FIELD_TASKID = "taskId";
    public static final String FIELD_TASKTYPE = "taskType";
    public static final String FIELD_TASKUPDATETIME = "updateTime";

    public UserPostTaskProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        return reqObj;
    }

    @Override
    protected int onParseResponse(int httpCode, JSONObject json, Object[] objs) throws JSONException {
        // With a null json, an empty objs, a missing data object or a first object of another
        // type, nothing is filled. The HTTP code is returned in every case.
        if (null != json && null != objs && objs.length > 0) {
            JSONObject data = json.optJSONObject("data");
            if (data != null && objs[0] instanceof TaskResultInfo) {
                TaskResultInfo resultInfo = (TaskResultInfo)objs[0];
                resultInfo.getTaskResultInfo(data);
            }
        }
        return httpCode;
    }
}
