/*
 * Posts a new comment or a reply under key SOFT_COMMENT_REPLY_NEW, version 4. onMakeRequest reads
 * positional inputs whose layout depends on the comment type in input[4]. It adds the nickname and
 * device identifiers from DataPref, and picks a task code whose task id, when TaskCenterManager
 * knows it, is sent in a PASSTHROUGH object. onParseResponse stores the anonymous nickname,
 * avatar, version name and phone name the server returns into DataPref, and reports task results
 * and the new id through the output array.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.model.TaskResultInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用发表评论和回复评论的接口
 */
public class AppCommentOrReplyPostProtocol extends JSONProtocol {
    private static final String KEY = "SOFT_COMMENT_REPLY_NEW";
    private static final String MSG = "MSG";
    private static final String COMMENT_CONTENT = "COMMENT_CONTENT";
    private static final String ID = "ID";
    private static final String LOCAL_VCODE = "LOCAL_VCODE";
    private static final String LOCAL_VNAME = "LOCAL_VNAME";
    private static final String COMMENT_TYPE = "COMMENT_TYPE";
    private static final String COMMENT_ID = "COMMENT_ID";
    private static final String COMMENT_FROM = "COMMENT_FROM";
    private static final String COMMENT_USER_NICK_NAME = "COMMENT_USER_NICK_NAME";
    
    private static final String REPLAY_USER_ID = "REPLAY_USER_ID";
    private static final String REPLAY_USER_IMEI = "REPLAY_USER_IMEI";
    private static final String REPLAY_USER_AVATAR_URL = "REPLAY_USER_AVATAR_URL";
    private static final String REPLAY_USER_APP_VERSIONNAME = "REPLAY_USER_APP_VERSIONNAME";
    private static final String REPLAY_USER_PHONE_TYPE = "REPLAY_USER_PHONE_TYPE";
    private static final String REPLAY_USER_NICK_NAME = "REPLAY_USER_NICK_NAME";
    private static final String REPLAY_USER_COMMENT_CONTENT = "REPLAY_USER_COMMENT_CONTENT";
    private static final String REPLAY_USER_IS_OFFICAL = "REPLAY_USER_IS_OFFICAL";
    
    private static final String REPLY_COMMENT_ID = "REPLY_COMMENT_ID";
    private static final String REPLY_COMMENT_FROM = "REPLY_COMMENT_FROM";
    
    private static final String IMEI = "IMEI";
    private static final String MAC = "MAC";
    private static final String UID = "UID";
    private static final String ANONYMOUSNICK = "ANONYMOUSNICK";
    private static final String ANONYMOUSAVATAR = "ANONYMOUSAVATAR";
    private static final String APPVERSIONNAME = "APPVERSIONNAME";
    private static final String PHONE_NAME = "PHONE_NAME";
    
    public static final String FIELD_TASKID = "taskId";
    
    private static final String PASSTHROUGH = "PASSTHROUGH";
    private static final String DATA_PASSTHROUGH = "DATA_PASSTHROUGH";
    
    public AppCommentOrReplyPostProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject base, final Object[] input)
            throws JSONException {
        base.put(COMMENT_CONTENT, input[0]);
        base.put(ID, input[1]);
        base.put(LOCAL_VCODE, input[2]);
        base.put(LOCAL_VNAME, input[3]);
        base.put(COMMENT_TYPE, input[4]);
        base.put(COMMENT_ID, input[5]);
        
        DataPref pref = DataPref.getInstance(mContext);
        base.put(COMMENT_USER_NICK_NAME, pref.getNickName());
        String taskCode;
        int type = Integer.parseInt(input[4].toString());
    	// Type 1 is a top-level comment: only input[6], its source, follows. Source 2 maps to task
    	// T13 and any other source to T6.
    	if(type == 1) {
	        base.put(COMMENT_FROM, input[6]);
	        if(Integer.parseInt(input[6].toString()) == 2) {
	            taskCode = "T13";
	        } else {
	        	taskCode = "T6";
	        }
    	} else {
    		base.put(REPLAY_USER_ID, input[6]);
    		base.put(REPLAY_USER_IMEI, input[7]);
    		base.put(REPLAY_USER_AVATAR_URL, input[8]);
    		base.put(REPLAY_USER_APP_VERSIONNAME, input[9]);
    		base.put(REPLAY_USER_PHONE_TYPE, input[10]);
    		base.put(REPLAY_USER_NICK_NAME, input[11]);
    		base.put(REPLAY_USER_COMMENT_CONTENT, input[12]);
    		base.put(REPLAY_USER_IS_OFFICAL, Boolean.valueOf(input[13].toString()) ? 1:0);
    		
    		if(type == 3) {
    			base.put(REPLY_COMMENT_ID, input[14]);
    		} 
    		base.put(COMMENT_FROM, input[15]);
    		base.put(REPLY_COMMENT_FROM, input[16]);
    		
    		if(Integer.parseInt(input[16].toString()) == 3) {
	            taskCode = "T12";
	        } else {
	        	taskCode = "T6";
	        }
    	}
        
        base.put(IMEI, pref.getIMEI());
        base.put(MAC, pref.getMacAddress());
        base.put(UID, pref.getPID());
        
        // PASSTHROUGH is always sent, and stays empty when no task matches the code.
        JSONObject passThrough = new JSONObject();
        TaskInfo taskInfo = TaskCenterManager.getInstance(mContext).getTaskInfo(taskCode);
        if(taskInfo != null) {
        	passThrough.put(FIELD_TASKID, taskInfo.getId());
        }
        base.put(PASSTHROUGH, passThrough);
        
        return base;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject data,
            final Object[] output) throws JSONException {
        // A null data object skips every step below. Each value replaces the stored preference
        // only when it passes the StringUtils.isEmpty check; otherwise the earlier value stays.
        if (data != null) {
            String anonymousNick = data.optString(ANONYMOUSNICK);
            DataPref pref = DataPref.getInstance(mContext);
            if(!StringUtils.isEmpty(anonymousNick)) {
            	pref.setCommentAnonymousNick(anonymousNick);
            }
            String anonymousAvatar = data.optString(ANONYMOUSAVATAR);
            if(!StringUtils.isEmpty(anonymousAvatar)) {
            	pref.setCommentAnonymousAvatar(anonymousAvatar);
            }
            
            String verionName = data.optString(APPVERSIONNAME);
            if(!StringUtils.isEmpty(verionName)) {
            	pref.setCommentAppVersionName(verionName);
            }
            
            String phoneName = data.optString(PHONE_NAME);
            if(!StringUtils.isEmpty(phoneName)) {
            	pref.setCommentPhoneName(phoneName);
            }
            
            // A TaskResultInfo in output[0] gets the MSG text as its type on 406, and reads the
            // DATA_PASSTHROUGH object, when present, on 200; other codes leave it alone.
            if(output != null && output.length > 0) {
            	if(output[0] instanceof TaskResultInfo) {
	            	TaskResultInfo info = (TaskResultInfo)output[0];
            		if(responseCode == 406) {
	            		info.setType(data.optString(MSG));
	            	} else if(responseCode == 200) {
	            		JSONObject jsonObj = data.optJSONObject(DATA_PASSTHROUGH);
                        if(jsonObj != null) {
                        	info.getTaskResultInfo(jsonObj);
                        }
	            	}
            	}
            	// The array needs at least two elements here. A StringBuilder in output[1]
            	// receives the server-assigned ID, or 0 when the field is absent.
            	if(output[1] instanceof StringBuilder) {
            		((StringBuilder)output[1]).append(data.optString(ID, "0"));
            	}
            	
            }
        }
        return responseCode;
    }

    @Override
    protected int getVersion() {
        return 4;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

}
