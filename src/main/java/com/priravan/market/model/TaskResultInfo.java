/*
 * Fills a task completion result from a JSONObject, using the sync value to choose between a
 * failure path (code and message) and a success path (task details). The constructor starts tSync
 * and tFlag at -1 and tCount at 0. Parsing does not touch tDays or tCount: tCount only rises
 * through IncreaseCount, and tDays only changes through setDays.
 */
package com.priravan.market.model;

import org.json.JSONObject;

public class TaskResultInfo{

	/**
	 * These are the JSON keys that getTaskResultInfo reads from the response object.
	 */
	public static final  String FIELD_DATA_PASSTHROUGH_CODE = "code";
	public static final  String FIELD_DATA_PASSTHROUGH_MSG = "msg";
	public static final  String FIELD_TASKID = "taskId";
	public static final  String FIELD_TASKTYPE = "taskType";
	public static final  String FIELD_PID = "pid";
	public static final  String FIELD_FINISHQTY = "finishedQty";
	public static final  String FIELD_TOTALQTY = "totalQty";
	public static final  String FIELD_UNFINISHQTY = "unfinishQty";
	public static final  String FIELD_POINT = "point";
	public static final  String FIELD_POINTS = "points";
	public static final  String FIELD_QUERYWAIT = "queryWait";
	public static final  String FIELD_SYNC = "sync";
	public static final  String FIELD_FINISHTIME = "finishTime";
	public static final  String FIELD_SYNCLOGID = "syncLogid";
	
	public static final int STATUS_UNDO = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;
    
		/*******************DataPassthrough******************/
	private String tId;
	private String tType;//业务类型，保留业务字段（导读）
	private int tPoint;//任务的积分
	private String tPid;//请求传递的pid。当定积分时，该字段为空(导读)
	private int tFinishedQty;//7天内最新一条记录的任务完成数量
	private int tTotalQty;//7天内最新一条记录的任务总数量
	private int tPoints;//7天内最新一条记录的积分和（sum）
	private int tSync; //tSync;1正常，-1表示不正常或已上传
	private int tQueryWait;//建议积分查询的间隔，单位分钟（导读）
	private String tFinishTime;//任务会掉完成的服务器时间。与最新的一条记录对应。（格式yyyy-MM-dd HHmmss）（导读）
	private String tSyncLogid;
	private int tDays; //任务完成的天数。
	private int tCount;//此条任务进行的次数，初始为0
	private int tFlag;
	
	public String getId(){ return tId;}
	public String getType(){ return tType;}
	public int getPoint(){ return tPoint;}
	public String getPid(){ return tPid;}
	public int getFinishedQty(){ return tFinishedQty;}
	public int getTotalQty(){ return tTotalQty;}
	public int getPoints(){ return tPoints;}
	public int getSync(){ return tSync;} //tSync;1正常，-1表示不正常或已上传
	public int getQueryWait(){ return tQueryWait;}
	public String getFinishTime(){ return tFinishTime;}
	public String getSyncLogid(){ return tSyncLogid;}
	public int getFlag(){ return tFlag;}
	public int getDays(){ return tDays;}
	public int getCount(){ return tCount;}
	
	public void setId(String taskId){ tId = taskId;}
	public void setType(String taskType){ tType = taskType;}
	public void setPoint(int taskPoint){ tPoint = taskPoint;}
	public void setPid(String taskPid){ tPid = taskPid;}
	public void setFinishedQty(int taskFinishedQty){ tFinishedQty = taskFinishedQty;}
	public void setTotalQty(int taskTotalQty){ tTotalQty = taskTotalQty;}
	public void setPoints(int taskPoints){ tPoints = taskPoints;}
	public void setSync(int taskSync){ tSync = taskSync;} //tSync;1正常，-1表示不正常或已上传
	public void setQueryWait(int taskQueryWait){ tQueryWait = taskQueryWait;}
	public void setFinishTime(String taskFinishTime){ tFinishTime = taskFinishTime;}
	public void setSyncLogid(String taskSyncLogid){tSyncLogid = taskSyncLogid;}
	public void setFlag(int Flag){ tFlag = Flag;}
	public void setDays(int taskDays){ tDays = taskDays;}
	public void setCount(int taskCount){ tCount = taskCount;}
	
	
	
	public TaskResultInfo(){
		// Starting at -1 means a new instance reads as the not-normal state until a parse stores a
		// different sync value.
		tSync = -1;
		tCount = 0;
		// Stays -1 until a failed parse stores the response code.
		tFlag = -1;
	}
	
	/**
	 * The method name starts with "get", but it fills this object and returns nothing. It is
	 * synchronized so two parses on one instance cannot interleave, but the plain getters are not
	 * synchronized.
	 */
	public synchronized void getTaskResultInfo(JSONObject json){
		// When the "sync" key is absent, optInt returns the fallback -1, so such a response takes
		// the failure branch.
		setSync(json.optInt(FIELD_SYNC,-1));
		// Any value other than -1, such as 1 or 0, takes the success branch.
		if (getSync() == -1)
		{//update failed
			// The failure path reuses fields: the code goes to tFlag and the message text goes
			// into tFinishTime. For example, {"sync":-1,"code":5,"msg":"x"} gives getFlag() 5 and
			// getFinishTime() "x", and every other field keeps its earlier value.
			setFlag(json.optInt(FIELD_DATA_PASSTHROUGH_CODE));
			setFinishTime(json.optString(FIELD_DATA_PASSTHROUGH_MSG));
		}else
		{
			// A key missing on the success path becomes 0 from optInt or "" from optString. tFlag
			// keeps whatever value it had before.
			setId(json.optString(FIELD_TASKID));
			setType(json.optString(FIELD_TASKTYPE));
			setPoint(json.optInt(FIELD_POINT));
			setPid(json.optString(FIELD_PID));
			setFinishedQty(json.optInt(FIELD_FINISHQTY));
			setTotalQty(json.optInt(FIELD_TOTALQTY));
			setPoints(json.optInt(FIELD_POINTS));
			setQueryWait(json.optInt(FIELD_QUERYWAIT));
			setFinishTime(json.optString(FIELD_FINISHTIME));
			setSyncLogid(json.optString(FIELD_SYNCLOGID));
		}
	}
	
	/**
	 * Adds one to the run count starting from 0. It is not synchronized, unlike the parse method.
	 */
	public void IncreaseCount(){
		tCount++;
	}
	
	
}
