/*
 * Requests one page of the user's follows, either apps or forum sections, and parses the reply
 * into the list passed as args[0]. onMakeRequest records the requested type and size in public
 * fields, and onParseResponse reads type to pick its branch, so each parse depends on the
 * preceding request on the same instance. Parsed entries are pushed into the AppManager follow
 * caches, and a nonzero server timestamp is saved in DataPref.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowsListNewProtocol extends AppListProtocol {
	public static final String KEY = "FOLLOW_APP_LIST"; // 关注列表
	public static final String APPS = "DATA"; // 关注的软件列表
	public static final String TIMESTAMP = "TIMESTAMP"; // 本次请求的时间戳
	public static final String FORUMS = "FORUMS"; // 关注的版块列表
	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	private static final String TYPE = "TYPE";//1软件2版块

	public FollowsListNewProtocol(Context context) {
		super(context);
	}
	/**
	 * Set from args[2] by onMakeRequest; 1 selects app parsing, and any other value selects forum
	 * parsing.
	 */
	public int type=1;
	/**
	 * Page size recorded from args[1] by the last request.
	 */
	public int size=0;
	@Override
	protected JSONObject onMakeRequest(JSONObject joMsg, Object[] args) throws JSONException {
		joMsg.put(LIST_INDEX_START, args[0]);
		joMsg.put(LIST_INDEX_SIZE, args[1]);
		// args[1] and args[2] must be Integer objects, since both are cast when stored in the
		// fields.
		size=(Integer)args[1];
		joMsg.put(TYPE, args[2]);
		type=(Integer)args[2];
		return joMsg;
	}

	@Override
	protected int getVersion() {
		return super.getVersion();
	}

	@Override
	protected int onParseResponse(int status, JSONObject joResponse, Object[] args) throws JSONException {
		if (joResponse == null) {
			return status;
		}
		if (args == null || args.length == 0) {
			return status;
		}
		
		if(type==1){
		
			LogUtils.e("--------------软件解析-------------");
			
			List<AppInfo> list = (List<AppInfo>) args[0];
			// Entries are appended without clearing the list. The cache update still runs when
			// only TIMESTAMP is present, so it then receives the list as it was passed in.
			if (joResponse.has(APPS) || joResponse.has(TIMESTAMP)) {
				String listJson = joResponse.optString(APPS);
				if (!StringUtils.isEmpty(listJson)) {
					JSONArray joList = new JSONArray(listJson);
					for (int i = 0; i < joList.length(); i++) {
						JSONArray appArray = joList.getJSONArray(i);
						// Each inner array is parsed as a FollowsInfo and added through the
						// AppInfo-typed list.
						list.add((FollowsInfo) super.parseOneAppInfo(appArray,FollowsInfo.class));
					}
				}
				AppManager.getInstance(mContext).updateFollowAppCacheByFollowList(list);
				// optLong yields 0 when TIMESTAMP is absent or unparsable, so only a real server
				// timestamp is stored.
				Long timestamp = joResponse.optLong(TIMESTAMP);
				if(timestamp != null && timestamp != 0l) {// 同时更新联网时间戳
					LogUtils.e("----------setting before:-------------");
					LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(mContext).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():"+ DataPref.getInstance(mContext).getLoginBackFollowTimestamp());
					// The previous request timestamp is copied into the login-back slot before it
					// is replaced, so one earlier value is kept; the forum branch skips this step.
					DataPref.getInstance(mContext).setLoginBackFollowTimestamp(DataPref.getInstance(mContext).getFollowReqTimestamp());
					DataPref.getInstance(mContext).setFollowReqTimestamp(timestamp);
					
					LogUtils.e("----------setting after:-------------");
					LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(mContext).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():"+ DataPref.getInstance(mContext).getLoginBackFollowTimestamp());
				}
			}
		}else {
			
			LogUtils.e("--------------版块解析-------------");
			List<ForumInfo> list = (List<ForumInfo>) args[0];
			if (joResponse.has(FORUMS) || joResponse.has(TIMESTAMP)) {
				String listJson = joResponse.optString(FORUMS);
				if (!StringUtils.isEmpty(listJson)) {
					JSONArray joList = new JSONArray(listJson);
					for (int i = 0; i < joList.length(); i++) {
						JSONArray appArray = joList.getJSONArray(i);
						// Each inner array is handed whole to the ForumInfo constructor.
						list.add(new ForumInfo(appArray));
					}
				} 
				AppManager.getInstance(mContext).updateFollowForumCacheByFollowList(list);
				
				Long timestamp = joResponse.optLong(TIMESTAMP);
				if(timestamp != null && timestamp != 0l) {// 同时更新联网时间戳
					LogUtils.e("----------setting before:-------------");
					LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(mContext).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():"+ DataPref.getInstance(mContext).getLoginBackFollowTimestamp());
					DataPref.getInstance(mContext).setFollowReqTimestamp(timestamp);
					LogUtils.e("----------setting after:-------------");
					LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(mContext).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():"+ DataPref.getInstance(mContext).getLoginBackFollowTimestamp());
				}
			} 
		}
		
		return status;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected boolean isCacheEnabled() {
		// Turns off response caching for this request type.
		return false;
	}

}
