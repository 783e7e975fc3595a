/*
 * Fetches a page of user tasks and appends a TaskInfo for each element of the "data" array to the
 * ArrayList in output slot 0. Each entry's type is read first so that some T4 and T14 tasks can be
 * dropped based on local account and UI state. Then counts, finish time and the "expand" JSON
 * string are copied when present. For T4 tasks the server's finished count is kept separately, and
 * the shown count is raised to the total once a phone number is bound. The list is never cleared
 * here.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户任务列表
 */
public class GetUserTasksProtocol extends TMSJSONProtocol {
	public static final String FIELD_PAGE_SIZE="max";
	public static final String FIELD_PAGE="page";
	public static final String FIELD_PAGESIZE="pageSize";
	
	public static final String FIELD_TTYPE="taskType";
	
	public static final String FIELD_TID="taskId";
	
	public static final String FIELD_TNAME="taskName";
	public static final String FIELD_TDESC="taskDesc";
	public static final String FIELD_TUPDATETIME="updateTime";
	public static final String FIELD_STRPOINT="strPoint";
	public static final String FIELD_TREMARK="taskMemo";
	
	
	public static final String FIELD_STATUS="status";
	public static final String FIELD_TOTAL_QTY="totalQty";
	
	public static final String FIELD_FINISHEDQTY="finishedQty";
	public static final String FIELD_FINISH_TIME="finishTime";
	
	//扩展字段，内容为JSON字符串，子字段对应FIELD_TEXEPAND_
	public static final String FIELD_TEXEPAND="expand";
	public static final String FIELD_TEXEPAND_BROWSE_TIME="browseTime";
	//邀请码字段
	public static final String FIELD_TEXEPAND_INVITE_CODE="inviteCode";
	
	public GetUserTasksProtocol(Context context) {
		super(context);
	}

	@Override
	protected EJSON_DATA_TYPE getJsonDataType() {
		return EJSON_DATA_TYPE.JSONARRAY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonReq, Object[] inputArgs) throws JSONException {
		// Paging fields are sent only when both page and page size are given, as Integers.
		if(inputArgs != null && inputArgs.length >= 2) {
			jsonReq.put(FIELD_PAGE, (Integer)inputArgs[0]);
			jsonReq.put(FIELD_PAGESIZE, (Integer)inputArgs[1]);
		}
		return jsonReq;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int status, JSONObject rawObject, Object[] outObjectArray) throws JSONException 
	{
		if(rawObject != null && outObjectArray != null && outObjectArray.length > 0) {//data enable check
			
			JSONArray array = rawObject.optJSONArray("data");
			
			if(array != null) {
				// Slot 0 must be an ArrayList, not just any List, or this cast throws.
				List<TaskInfo> list = (ArrayList<TaskInfo>)outObjectArray[0];
				for(int taskInfoIndex = 0; taskInfoIndex < array.length(); taskInfoIndex++)
				{
					TaskInfo taskInfo = new TaskInfo();
					// getJSONObject throws on a non-object element, which ends the whole parse
					// with a JSONException.
					JSONObject obj = array.getJSONObject(taskInfoIndex);
					taskInfo.setType(obj.optString(GetUserTasksProtocol.FIELD_TTYPE));
					
					//按账号状态过滤T4任务，按首页和合作渠道状态过滤T14任务
					if("T4".equals(taskInfo.getType()) && (!DataPref.getInstance(mContext).userNameIsEmpty() && DataPref.getInstance(mContext).getAccountType() == 3) 
							|| "T14".equals(taskInfo.getType()) 
							&& !(((MainActivity.getInstance()!=null&&MainActivity.getInstance().getHomeGroup()!=null)?false:DataPref.getInstance(mContext).isCooperateChannelShow())) )
							 {
						continue;
					}
				
					// A missing taskId yields an empty string, and parseLong then throws
					// NumberFormatException.
					taskInfo.setId(Long.parseLong(obj.optString(GetUserTasksProtocol.FIELD_TID)));
					taskInfo.setName(obj.optString(GetUserTasksProtocol.FIELD_TNAME));
					taskInfo.setDescription(obj.optString(GetUserTasksProtocol.FIELD_TDESC));
					taskInfo.setRemark(obj.optString(GetUserTasksProtocol.FIELD_TREMARK));
					taskInfo.setUpdateTime(obj.optString(GetUserTasksProtocol.FIELD_TUPDATETIME));
					taskInfo.setScore(obj.optString(GetUserTasksProtocol.FIELD_STRPOINT));
					
					if(!obj.isNull(GetUserTasksProtocol.FIELD_TOTAL_QTY)) {
						taskInfo.setTotalNum(Integer.parseInt(obj.optString(GetUserTasksProtocol.FIELD_TOTAL_QTY)));
					}
					
					if(!obj.isNull(GetUserTasksProtocol.FIELD_FINISHEDQTY)) {
						taskInfo.setFinishedNum(Integer.parseInt(obj.optString(GetUserTasksProtocol.FIELD_FINISHEDQTY)));
						// Example: totalQty 1 and finishedQty 0 keep 0 as the server count, but
						// with a bound phone number the shown count becomes 1.
						if ("T4".equals(taskInfo.getType())) {
							taskInfo.setFinishedNumServer(taskInfo
									.getFinishedNum());
							if (!StringUtils.isEmpty(DataPref.getInstance(
									mContext).getBindTel())) {
								taskInfo.setFinishedNum(taskInfo.getTotalNum());
							}
						}
					}
					
					if(!obj.isNull(GetUserTasksProtocol.FIELD_FINISH_TIME)) {
						taskInfo.setFinishTime(obj.optString(GetUserTasksProtocol.FIELD_FINISH_TIME));
					}
					
					// expand holds a JSON string, not an object. It is parsed only when the key
					// exists, and malformed text throws JSONException.
					String expandString = obj.optString(GetUserTasksProtocol.FIELD_TEXEPAND, null);
					if(expandString != null) {
						JSONObject expandObject = new JSONObject(expandString);
						
						if(!expandObject.isNull(GetUserTasksProtocol.FIELD_TEXEPAND_INVITE_CODE)) {
							taskInfo.setExepand(expandObject.optString(GetUserTasksProtocol.FIELD_TEXEPAND_INVITE_CODE));
						}
						
						if(!expandObject.isNull(GetUserTasksProtocol.FIELD_TEXEPAND_BROWSE_TIME)) {
							taskInfo.setSublimit(expandObject.optLong(GetUserTasksProtocol.FIELD_TEXEPAND_BROWSE_TIME));
						}
					}
					
					list.add(taskInfo);
				}
			}
		}
		
		return status;
	}

	@Override
	public String getKey() {
		return "usertask/getUserTasks";
	}
	@Override
	public String getRequestVersion() {
		return "v6";
	}
}
