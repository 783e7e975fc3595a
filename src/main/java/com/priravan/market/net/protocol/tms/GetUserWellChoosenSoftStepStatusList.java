/*
 * Polls the server for step-task progress on recommended apps and turns each reported step into
 * task-center updates. onMakeRequest sends only the stored last query value, and onParseResponse
 * walks data.list. For each entry that has a package name, it looks up sub-limit table rows whose
 * parent package matches. Each matching row of limit type 2 or 3 is saved to the task center as an
 * AppInfo and then deleted from the table, so a later response finds no row for it. Points, change
 * notices and the finish dialog follow only when task "T2" exists in the task center.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SoftLimitTaskInfo;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableWellChoosenSubLimit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserWellChoosenSoftStepStatusList extends TMSJSONProtocol {

      /**
       * Key names for the single request field and for the fields read from each response entry.
       */
      public static final String list = "list";
      public static final String softName = "softName";
      public static final String softPack = "softPack";
      public static final String subTaskConstraint = "subTaskConstraint";
      public static final String taskId = "taskId";
      public static final String taskType = "taskType";
      public static final String subType = "subType";
      public static final String point = "point";
      public static final String lastQueryTime = "lastQueryTime";

      public GetUserWellChoosenSoftStepStatusList(final Context context) {
            super(context);
      }

      @Override
      protected JSONObject onMakeRequest(
            final JSONObject request,
            final Object[] args
      )
      throws JSONException {
            // The request holds nothing but the value kept in DataPrefBranch, and args is ignored.
            request.put(
                  lastQueryTime,
                  DataPrefBranch.getInstance(mContext).getTaskResultLastQueryTmp()
            );
            return request;
      }

      @Override
      protected EJSON_DATA_TYPE getJsonDataType() {
            // Batch and pass-through parents use this to wrap this protocol's slice of a combined
            // reply as a JSON object rather than an array.
            return EJSON_DATA_TYPE.JSONOBJECT;
      }

      @Override
      protected int onParseResponse(
            final int httpCode,
            final JSONObject json,
            final Object[] objs
      )
      throws JSONException {
            // If json, data or list is missing, all processing is skipped and the HTTP code is
            // returned unchanged.
            if (json != null) {
                  JSONObject data = json.optJSONObject("data");
                  if (data != null) {
                        JSONArray array = data.optJSONArray(list);
                        if (array != null) {
                              TaskCenterManager taskCenterManager = TaskCenterManager.getInstance(mContext);
                              final TableWellChoosenSubLimit table = TableWellChoosenSubLimit.getInstance(mContext);
                              final int count = array.length();
                              // Declared outside the loops, but reassigned from each row before it
                              // is switched on, so no value carries over between rows.
                              int typeLimit = 0;
                              for (int i = 0; i < count; i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                          String pkgName = object.optString(softPack);
                                          // Entries whose softPack is missing or empty are skipped
                                          // entirely.
                                          if (!StringUtils.isEmpty(pkgName)) {
                                                // escape quotes so the server value cannot break out of the SQL literal
                                                String where = "parent_pkg_name = '" + pkgName.replace("'", "''") + "'";
                                                // One server entry can match several stored rows,
                                                // because the match is on the parent package, and
                                                // each row is handled in the loop below.
                                                List<SoftLimitTaskInfo> limitSofts = table.find(where, null, null, null);
                                                if (limitSofts != null) {
                                                      for (SoftLimitTaskInfo softInfo : limitSofts) {
                                                            typeLimit = softInfo.getTypeLimit();

                                                            String toastText = null;
                                                            // Type 2 picks the login-done text and type 3 the
                                                            // charge-done text, each formatted with the entry's
                                                            // softName and subTaskConstraint. Any other type
                                                            // reaches continue, which moves to the next row.
                                                            // Such a row stays in the table, is not saved and
                                                            // earns no points; a row with type 1, for example,
                                                            // is left as is.
                                                            switch (typeLimit) {
                                                                  case 2:
                                                                        toastText = mContext.getString(
                                                                              R.string.task_toast_soft_login_ok,
                                                                              object.optString(softName),
                                                                              object.optString(subTaskConstraint)
                                                                        );
                                                                        break;
                                                                  case 3:
                                                                        toastText = mContext.getString(
                                                                              R.string.task_toast_soft_charge_money_ok,
                                                                              object.optString(softName),
                                                                              object.optString(subTaskConstraint)
                                                                        );
                                                                        break;
                                                                  default:
                                                                        continue;
                                                            }
                                                            // The installed app's AppInfo is preferred. When the
                                                            // package is not installed, a fresh AppInfo is built
                                                            // from the row's package, aid and version.
                                                            AppManager appManager = AppManager.getInstance(mContext);
                                                            AppInfo appInfo = appManager.getInstalledApp(softInfo.getPkgName());
                                                            if (appInfo == null) {
                                                                  appInfo = new AppInfo();
                                                                  appInfo.setPackageName(softInfo.getPkgName());
                                                                  appInfo.setAid(softInfo.getAid());
                                                                  appInfo.setAppVersionCode(softInfo.getVersion());
                                                            }

                                                            // The limit fields come from the stored row in both
                                                            // cases, replacing whatever the installed AppInfo
                                                            // held.
                                                            appInfo.setTypeLimit(softInfo.getTypeLimit());
                                                            appInfo.setLimit(softInfo.getLimit());
                                                            // The task center is updated before the row is
                                                            // deleted, so the data is kept even though the table
                                                            // no longer has it.
                                                            taskCenterManager.insertOrUpdateWellChoosenSofts(appInfo);
                                                            String packageName = appInfo.getPackageName();
                                                            // This delete matches the row's own pkg_name, not
                                                            // the parent_pkg_name used by the find, and it
                                                            // doubles quotes the same way.
                                                            String where2 = "pkg_name = '"
                                                                  + (packageName == null ? null : packageName.replace("'", "''")) + "'";
                                                            TableWellChoosenSubLimit.getInstance(mContext).remove(where2);
                                                            // By this point the save and the delete have already
                                                            // happened whether or not T2 exists. Points come
                                                            // from the entry's point field, with optInt giving 0
                                                            // when it is missing. Points are added once per
                                                            // matching row: two type-2 rows under one parent
                                                            // with point 10 add 20.
                                                            if (taskCenterManager.getTaskInfo("T2") != null) {
                                                                  GlobalData.getInstance().addWealthPointNum(object.optInt(point));
                                                                  taskCenterManager.noticeTaskInfoChanged();
                                                                  taskCenterManager.taskLimitFinishedDialogShow(pkgName, toastText);
                                                            }

                                                      }
                                                }
                                          }
                                    }
                              }
                        }
                  }
            }
            // The HTTP code is returned whether any rows were handled or not.
            return httpCode;
      }

      @Override
      public String getKey() {
            // Endpoint path for this request.
            return "task/getStepTaskStautsList";
      }

      @Override
      protected String getRequestVersion() {
            // The same version string is sent by UserPersonalCenterProtocol.
            return "v64";
      }

}
