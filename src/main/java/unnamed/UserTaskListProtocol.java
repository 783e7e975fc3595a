/*
 * Requests one page of the user's tasks (usertask/getUserTasks, API v6) and appends the parsed
 * tasks to the List<TaskInfo> the caller passes as process[0]. T4 tasks are dropped for
 * non-anonymous account type 3 users. T14 tasks are dropped when MainActivity has a home tab or
 * the bit-7 preference is off. The remaining fields are copied from the reply, including counts,
 * finish time and an embedded "expand" JSON string.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskListProtocol extends TmsProtocol {

    public UserTaskListProtocol(Context context) {
        super(context);
    }

    @Override
    protected ResponseType getResponseType() {
        return ResponseType.JSONARRAY;
    }

    @Override
    protected JSONObject buildData(JSONObject object, Object[] params) throws JSONException {
        // page and pageSize are sent only when both are given, and both must be Integer.
        if (params != null && params.length >= 2) {
            // 页码
            object.put("page", (Integer) params[0]);
            // 页面大小
            object.put("pageSize", (Integer) params[1]);
        }

        return object;
    }

    @Override
    protected int handleResult(int resCode, JSONObject response, Object[] process) throws JSONException {
        // process[0] must be the caller's list; tasks are appended and the list is never cleared.
        if (response != null && process != null && process.length > 0) {
            JSONArray jsonArr = response.optJSONArray("data");
            if (null != jsonArr) {
                List<TaskInfo> taskList = (ArrayList<TaskInfo>) process[0];
                TaskInfo task = null;

                for (int i = 0; i < jsonArr.length(); i++) {
                    task = new TaskInfo();
                    // getJSONObject throws on an entry that is not an object, which ends parsing
                    // but leaves the tasks already added in the list.
                    JSONObject json = jsonArr.getJSONObject(i);
                    // The type is read first because the filter below depends on it.
                    task.setType(json.optString("taskType"));
                    // 按任务类型及登录状态过滤
                    if (("T4".equals(task.getType()) && !AppPrefs.getInstance(context).isAnonymous()
                            && AppPrefs.getInstance(context).getAccountType() == 3)
                            || ("T14".equals(task.getType())
                                && (MainActivity.getInstance() != null && MainActivity.getInstance().getHomeTab() != null
                                        || !AppPrefs.getInstance(context).isOswchsBit7()))) {
                        // Example: a T14 task is skipped while MainActivity has a home tab, even
                        // when the bit-7 flag is on.
                        continue;
                    }

                    // A missing taskId gives "", and parseLong then throws NumberFormatException.
                    task.setId(Long.parseLong(json.optString("taskId")));
                    task.setName(json.optString("taskName"));
                    task.setDescription(json.optString("taskDesc"));
                    task.setRemark(json.optString("taskMemo"));
                    task.setJumpUrl(json.optString("updateTime"));// 借用更新时间
                    task.setScore(json.optString("strPoint"));
                    // isNull is true for a missing key or JSON null; a value that is not numeric
                    // makes parseInt throw.
                    if (!json.isNull("totalQty")) {
                        // 任务总数
                        task.setTotalNum(Integer.parseInt(json.optString("totalQty")));
                    }
                    if (!json.isNull("finishedQty")) {
                        // 任务完成次数
                        task.setFinishedNum(Integer.parseInt(json
                                .optString("finishedQty")));

                        // For T4 the server's finished count becomes the limit, and a bound phone
                        // marks the task as fully done: totalQty 1 and finishedQty 0 give limit 0
                        // and finished 1.
                        if ("T4".equals(task.getType())) {
                            // 限制可完成次数
                            task.setLimitNum(task.getFinishedNum());
                            // 已绑定
                            if (!StringUtils.isEmpty((CharSequence) AppPrefs.getInstance(context).getBindTel())) {
                                task.setFinishedNum(task.getTotalNum());
                            }
                        }
                    }
                    if (!json.isNull("finishTime")) {
                        task.setFinishTime(json.optString("finishTime"));
                    }

                    // A missing "expand" skips this block; a present value must be a string
                    // holding a JSON object, or the constructor throws.
                    String strExpand = json.optString("expand", null);
                    if (strExpand != null) {
                        JSONObject jsonExt = new JSONObject(strExpand);
                        if (!jsonExt.isNull("inviteCode")) {
                            // 扩展字段中带上邀请码
                            task.setExtra(jsonExt.optString("inviteCode"));
                        }
                        if (!jsonExt.isNull("browseTime")) {
                            // 扩展字段中带上浏览时间
                            task.setCreateTime(jsonExt.optLong("browseTime"));
                        }
                    }
                    // A task is added only after all its fields have parsed.
                    taskList.add(task);
                }
            }
        }
        return resCode;
    }

    @Override
    public String getActionName() {
        return "usertask/getUserTasks";
    }

    @Override
    public String getApiVersion() {
        return "v6";
    }
}
