/*
 * Asks the server (action task/getStepTaskStautsList, API v64) which step tasks were reported
 * since the stored last query time, and applies each reported result locally. For each reported
 * parent package it loads the matching SoftLimitTaskDao rows. For rows of limit type 2 or 3 it
 * builds a toast message, registers the app with TaskManager as installed with its type and limit,
 * and deletes that package's rows. When task T2 exists, it also adds the reported points, notifies
 * listeners and shows the toast. Rows of any other type stay in the table. The status code is
 * returned unchanged, and missing pieces of the reply are skipped.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SoftLimitTaskInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepTaskStatusProtocol extends TmsProtocol {

    public StepTaskStatusProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject buildData(JSONObject object, Object[] params) throws JSONException {
        // Sends the stored last query time so the server can limit the list.
        object.put("lastQueryTime", AppPrefs2.getInstance(context).getTaskLastQueryTmp());
        return object;
    }

    @Override
    protected ResponseType getResponseType() {
        return ResponseType.JSONOBJECT;
    }

    @Override
    protected int handleResult(int resCode, JSONObject response, Object[] process) throws JSONException {
        
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            
            if (null != data) {
                JSONArray jsonArr = data.optJSONArray("list");
                if (null != jsonArr) {
                    JSONObject jObj = null;
                    String parentPkg = null;
                    TaskManager tm = TaskManager.getInstance(context);
                    List<SoftLimitTaskInfo> list = null;
                    SoftLimitTaskDao dao = SoftLimitTaskDao.getInstance(context);
                    AppInfo appInfo = null;
                    
                    for (int i = 0 ; i < jsonArr.length() ; i++) {
                        jObj = jsonArr.optJSONObject(i);
                        if (jObj != null) {
                            // optString gives "" for a missing key, and isEmpty then skips the
                            // entry.
                            parentPkg = jObj.optString("softPack");
                            if (!StringUtils.isEmpty((CharSequence) parentPkg)) {
                                // 判断该软件所属类型
                                list = dao.findWhere("parent_pkg_name = '" + parentPkg.replace("'", "''") + "'", null, null, null);
                                if (list != null) {
                                    for(SoftLimitTaskInfo info2 : list){
                                        String message;
                                        // Type 2 uses the registration message and type 3 the
                                        // per-commit message, both filled with softName and
                                        // subTaskConstraint. Any other type reaches continue,
                                        // which goes to the next row without deleting it.
                                        switch (info2.getTypeLimit()) {
                                            case 2:
                                                message = context.getString(R.string.soft_send_status_registe_prefix, 
                                                        jObj.optString("softName"), jObj.optString("subTaskConstraint"));
                                            break;
    
                                            case 3:
                                                message = context.getString(R.string.soft_send_status_each_commit_prefix, 
                                                        jObj.optString("softName"), jObj.optString("subTaskConstraint"));
                                            break;
                                            
                                            default:
                                                continue;
                                        }
                                        // An installed app's record is preferred; otherwise a
                                        // record is built from the stored row's package, id and
                                        // version.
                                        appInfo = AppManager.getInstance(context).getInstalledApp(info2.getPkgName());
                                        if (appInfo == null) {
                                            appInfo = new AppInfo();
                                            /** 设置软件包名 **/
                                            appInfo.setPackageName(info2.getPkgName());
                                            /** 设置软件ID **/
                                            appInfo.setAid(info2.getAid());
                                            /** 设置版本号（表中不存md5） **/
                                            appInfo.setAppVersionCode(info2.getVersion());
                                        }
                                        // 设置任务子分类
                                        appInfo.setTypeLimit(info2.getTypeLimit());
                                        // 设置子分类任务限制数
                                        appInfo.setLimit(info2.getLimit());
                                        tm.addInstalledApp(appInfo);
        
                                        // Deletes every row for this package, so the same result
                                        // is not applied again.
                                        String where = "pkg_name = '" + appInfo.getPackageName().replace("'", "''") + "'";
                                        SoftLimitTaskDao.getInstance(context).delete(where);
                                        // Points and the toast depend on T2 existing, but the row
                                        // has already been deleted either way.
                                        if (tm.findTask("T2") != null) {
                                            // The points come from the server entry, so a parent
                                            // with two matching type 2 or 3 rows adds them twice.
                                            AppSessionState.getInstance().addWealthPoint(jObj.optInt("point"));
                                            tm.notifyStateListeners();
                                            tm.showRecentGameToast(parentPkg, message);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return resCode;
    }

    @Override
    public String getActionName() {
        return "task/getStepTaskStautsList";
    }

    @Override
    protected String getApiVersion() {
        return "v64";
    }
}
