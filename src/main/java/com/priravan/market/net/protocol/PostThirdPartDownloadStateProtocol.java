/*
 * Reports a third-party download's state, such as failed, finished, paused or deleted, as a
 * POST_THIRDPART_DOWNLOAD_STATE request at version 2. The constructor fixes the download URL and
 * state used for caching decisions, and reads the network analysis level from DataPref once.
 * onMakeRequest builds the body from a DownloadInfo plus network type and state inputs, including
 * nested error and connection arrays. A failed request is cached only for STATE_FAILED when the
 * level allows it, in a file named from the URL hash.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BuildOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * PARAMS:{
	    "FROM":"12",
		"DOWNLOAD_URL": ""
		"REAL_DOWNLOAD_URL": ""
		"STATE":"1"
		"ERROR_REASON":[
			["errorkey",errorCode,"errorLevel",Check.MD5_ERROR,"http异常描述"],重定向错误，
			 ["RESUME_ERROR","304"]
		，check_md5]
		"CON_INFO":["批量下载",...]
	}
 * </pre>
 */
public class PostThirdPartDownloadStateProtocol extends JSONProtocol {
	public static final String POST_THIRDPART_DOWNLOAD_STATE = "POST_THIRDPART_DOWNLOAD_STATE";
	public static final String FIELD_FROM = "FROM";
	public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	public static final String REAL_DOWNLOAD_URL = "REAL_DOWNLOAD_URL";
	public static final String DEST_IP = "DEST_IP";
	public static final String STATE = "STATE";
	public static final String ERROR_REASON = "ERROR_REASON";
	public static final String CON_INFO = "CON_INFO";
	public static final String HEADER_INFO = "HEADER_INFO";
	public static final String NET_TYPE = "NET_TYPE";
	public static final String IS_SILENT = "IS_SILENT";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String IS_DELTA="IS_DELTA";
	public static final String ACTION_TYPE = "ACTION_TYPE";
	public static final int STATE_OPERATOR_TYPE_INITIATIVE=0;//(操作方式是主动)
	public static final int STATE_OPERATOR_TYPE_AUTO=1;//(操作方式是被动)
	public static final String FIELD_ID="ID";
	public static final String ID="ID";
	/**
	 * These state codes are sent as the STATE value. STATE_FAILED is also the only state for which
	 * cacheRequestOnFailed can return true.
	 */
	public static final int STATE_FAILED=0;//失败
	public static final int STATE_DOWNLOADED=1;//下载完成
	public static final int STATE_DELTA_DOWNLOADED = 2; //增量包rapatch完成
	public static final int STATE_PAUSED=3;//暂停
	public static final int STATE_DELETED=4;//删除
	public static final int STATE_RESUME=5;//用户反馈，进行断点重连操作
	public static final int STATE_RETRY=6;//重试

	private static final String FEEDBACK_VR = "FVR";

	private String mUrl; //统计URL，从外面传入的下载URL
	/**
	 * This is read once in the constructor, so a later change to the stored level does not affect
	 * this instance.
	 */
	private int mAnalysisLevel;
	/**
	 * This is used only for the caching decision. The STATE sent in the body comes from inputs[2],
	 * so the two can differ.
	 */
	private int mState;

	public PostThirdPartDownloadStateProtocol(Context context) {
		// With the defaults, a null URL gives an empty cache suffix, and state -1 matches no state
		// code, so failure caching is off.
		this(context,null,-1);
	}

	public PostThirdPartDownloadStateProtocol(Context context, String url, int state){
		super(context);
		mUrl = url;
		mState = state;
		mAnalysisLevel = DataPref.getInstance(context).getNetAnalysisLevel();
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		if(inputs[0] instanceof DownloadInfo){
			DownloadInfo info = (DownloadInfo) inputs[0];
			request.put(FIELD_FROM, info.getPartnerId());
			// inputs[1] and inputs[2] must be Integers or null; any other type throws
			// ClassCastException.
			request.put(NET_TYPE, (Integer)inputs[1]);

			request.put(DEST_IP,info.getDestIp());
			request.put(STATE, (Integer)inputs[2]);
			request.put(ID,info.getAid());
			String[][] errorInfo = info.getErrorInfo();
			if(errorInfo != null && errorInfo.length > 0){
				JSONArray array = new JSONArray();
				for(String[] reason:errorInfo){
					// The loop stops at the first null row and drops every row after it. For
					// example, {{"a","1"}, null, {"b"}} sends [["a","1"]].
					if(reason == null){
						break;
					}
					JSONArray sub = new JSONArray();
					for(String value:reason){
						sub.put(value);
					}
					array.put(sub);
				}

				request.put(ERROR_REASON,array);
			}
            String[] headers = info.getConInfo();

            if(headers!=null&&headers.length>0){
                JSONArray array = new JSONArray();
                for(String header:headers){
                    array.put(header);
                }
                request.put(CON_INFO,array);
            }
            request.put(DOWNLOAD_URL,info.getIntegrateUrl());
            request.put(REAL_DOWNLOAD_URL,info.getRealReqUrl());
		}
		// FVR is added to every request, even when the first input is not a DownloadInfo and the
		// body holds nothing else.
		request.put(FEEDBACK_VR, BuildOption.FEEDBACK_VR);
		return request;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		return code;
	}

	@Override
	public String getKey() {
		return POST_THIRDPART_DOWNLOAD_STATE;
	}
	
	@Override
	public int getVersion() {
		return 2;
	}

	/**
	 * hashCode may be negative, so the suffix can start with a minus sign, for example "-1502311".
	 * Different URLs with equal hashes share one name.
	 */
	@Override
	protected String getRequestCacheFileNameSuffix() {
		return mUrl == null ? "" : String.valueOf(mUrl.hashCode());
	}

	/**
	 * For example, level 9 gives 9 & 8 = 8, so a failed state is cached. Level 7 gives 0, so
	 * nothing is cached whatever the state.
	 */
	@Override
	protected boolean cacheRequestOnFailed() {
		// only failed states are cached, and only when the analysis level has bit 8 set
		return mState == STATE_FAILED && (mAnalysisLevel & 8) > 0;
	}
}
