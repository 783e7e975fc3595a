/*
 * Polls the server for the outcome of a synchronized task and copies the reply into a
 * TaskSyncResult.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取任务返回状态
 */
public class TaskResultRequest extends TmsProtocol {

    public TaskResultRequest(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "usertask/getSyncTaskResult";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        jo.put("syncLogId", args[0]);
        // Concatenating with an empty string lets curCount arrive as an Integer or as a numeric
        // String; a non-numeric value throws NumberFormatException, not JSONException.
        jo.put("curCount", Integer.parseInt(args[1] + ""));
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            // Fields are copied only when the first argument here is a TaskSyncResult and data is
            // present.
            if (data != null && args[0] instanceof TaskSyncResult) {
                TaskSyncResult ret = (TaskSyncResult) args[0];
                ret.setCode(data.optInt("flag"));
                ret.setTaskId(data.optString("taskId"));
                ret.setTaskType(data.optString("taskType"));
                ret.setPoint(data.optInt("point"));
                ret.setPid(data.optString("pid"));
                ret.setFinishedQty(data.optInt("finishedQty"));
                ret.setTotalQty(data.optInt("totalQty"));
                // The same point value feeds both setPoint and setPoints.
                ret.setPoints(data.optInt("point"));
                ret.setSyncLogId(data.optString("syncLogId"));
                ret.setLimit(data.optInt("days"));
                // 任务已同步成功
                if (ret.getCode() == 1) {
                    ret.setFinishTime(data.optString("finishTime"));
                } else {
                    // For any flag other than 1, the finish-time field holds the server's msg text
                    // instead of a time.
                    ret.setFinishTime(data.optString("msg"));
                }
            }
        }
        return statusCode;
    }
}
