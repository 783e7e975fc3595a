/*
 * Reports the device's current task to the server and stores the reply as that task's progress.
 * buildData copies the task id and type into the body twice: once at the top level, and once
 * inside a simpleItfParam object that also holds the device unique id, a fixed service id and the
 * PID. handleResult looks up the same current task again and attaches a fresh TaskProgress built
 * from the reply's data object.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserTask extends TmsProtocol {

    public CheckUserTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "usertask/checkUserTask";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // 任务信息
        TaskInfo task = TaskManager.getInstance(context).getCurrentTask();
        // With no current task, the body goes out with none of these keys, and handleResult later
        // skips parsing for the same reason.
        if (task != null) {
            jo.put("taskId", task.getId());
            jo.put("taskType", task.getType());

            // 生成 simpleItfParam 参数
            JSONObject jo2 = new JSONObject();
            jo2.put("taskId", task.getId());
            jo2.put("taskType", task.getType());
            jo2.put("taskUniq", DeviceInfo.getUniqueId(context));
            jo2.put("serviceId", "014");
            jo2.put("pid", AppPrefs.getInstance(context).getPID());
            jo.put("simpleItfParam", jo2);
        }
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        TaskManager tm = TaskManager.getInstance(context);
        TaskInfo task = tm.getCurrentTask();
        if (task != null && result != null) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // A new progress object replaces whatever the task held, so keys missing from the
                // reply become false, 0 or empty text rather than keeping old values.
                TaskProgress progress = new TaskProgress();
                task.setProgress(progress);
                progress.setCompleted(data.optBoolean("ret"));
                // A true enable gives type 1; false or absent gives 0.
                progress.setType(data.optBoolean("enable") ? 1 : 0);
                progress.setCount(data.optInt("reasonCode"));
                progress.setDesc(data.optString("whyNot"));
            }
        }
        return statusCode;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }
}
