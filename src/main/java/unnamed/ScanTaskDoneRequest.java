package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SCAN_TASK_DONE
 * 上传 ID, CID, COOID, PASSTHROUGH
 * 返回的 DATA_PASSTHROUGH 交给调用方处理
 */
public class ScanTaskDoneRequest extends ProtocolRequest {

    public ScanTaskDoneRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] args)
            throws JSONException {
        body.put("ID", args[0]);
        body.put("CID", args[1]);
        body.put("COOID", args[2]);
        body.put("PASSTHROUGH", args[3]);
        return body;
    }

    @Override
    protected int parseResponseBody(int headCode, JSONObject body, Object[] args) throws JSONException {
        if (body != null && args != null && args.length > 0) {
            JSONObject bean = body.optJSONObject("DATA_PASSTHROUGH");
            // args here are the output (the result holder), not the request's ID. The response
            // is applied only when args[0] is a TaskSyncResult.
            if (bean != null && args[0] instanceof TaskSyncResult) {
                TaskSyncResult result = (TaskSyncResult) args[0];
                result.parse(bean);
            }
        }
        return headCode;
    }

    @Override
    public String getProtocolKey() {
        return "SCAN_TASK_DONE";
    }

}
