/*
 * Fetches, for a task id, the user's remaining cooperative browse count for the day and the list
 * of software the user installed before (usertask/getUserDownSofts, API v64). A nonzero count is
 * saved to AppPrefs. Each listed software becomes an AppInfo with its id, sub type and sub-task
 * limit, and is registered with TaskManager as installed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDownSoftsProtocol extends TmsProtocol {

    public UserDownSoftsProtocol(Context context) {
        super(context);
    }

    @Override
    protected ResponseType getResponseType() {
        return ResponseType.JSONOBJECT;
    }

    @Override
    protected JSONObject buildData(JSONObject object, Object[] params) throws JSONException {
        // task Id
        object.put("taskId", params[0]);
        // Sends the stored well-chosen last time under the key "lastTime".
        object.put("lastTime",
                AppPrefs.getInstance(context).getWellChosenLastTime());
        return object;
    }

    @Override
    protected int handleResult(int resCode, JSONObject response, Object[] process) throws JSONException {
        if (response != null) {
            JSONObject data = response.optJSONObject("data");

            if (null != data) {
                // 当天可合作浏览的剩余交互任务次数
                int lastTime = data.optInt("lastTime");
                // 存储当天剩余合作浏览次数
                if (lastTime != 0) {
                    AppPrefs.getInstance(context).setCooperateBrowse(lastTime);
                }

                JSONArray softArray = data.optJSONArray("softWarConstaint");
                // 曾安装成功软件列表
                if (softArray != null) {
                    int len = softArray.length();
                    for (int i = 0; i < len; i++) {
                        // Entries that are not objects are skipped; the AppInfo built here has
                        // only its id, sub type and limit set, with no package name.
                        JSONObject app = softArray.optJSONObject(i);
                        if (app != null) {
                            AppInfo info = new AppInfo();
                            info.setAid(app.optLong("softId"));
                            // 设置任务子分类
                            info.setSubType(app.optInt("subType"));
                            // 设置子分类任务限制数
                            info.setSubTaskConstraint(app.optLong("subTaskConstraint"));

                            TaskManager.getInstance(context).addInstalledApp(info);
                        }
                    }
                }
            }
        }
        return resCode;
    }

    @Override
    public String getActionName() {
        return "usertask/getUserDownSofts";
    }

    @Override
    protected String getApiVersion() {
        return "v64";
    }
}
