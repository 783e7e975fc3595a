/*
 * Parses the home pull-to-refresh response into PullRefreshInfo groups, each holding featured
 * columns. A column is a single app when its type is 0 and a banner for any other type. The
 * caller's list in output[0] is cleared and refilled only when DATA is a non-empty array, and
 * groups left with no usable column are dropped. It also stores the data-clear interval in
 * milliseconds and keeps the trimmed refresh message for getRefreshMsg.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.PullRefreshInfo;
import com.priravan.market.persist.DataPrefBranch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePullRefreshProtocol extends AppListProtocol
{

	public static final String KEY = "HOME_PULL_REFRESH";

	public static final String FIELD_CLEAR_DATA_INTERVAL = "CLEAR_DATA_INTERVAL";

	public static final String FIELD_REFRESH_MESSAGE = "REFRESH_MESSAGE";
	
	/**
	 * Set only when a response carries REFRESH_MESSAGE; otherwise the previous value stays.
	 */
	private String mRefreshMsg;
	
	
	public HomePullRefreshProtocol(Context context)
	{
		super(context);
	}
	
	public void setRefreshMsg(String msg){
		mRefreshMsg=msg;
	}
	
	public String getRefreshMsg(){
		return mRefreshMsg;
	}
	@Override
	protected JSONObject onMakeRequest(JSONObject hostObj, Object[] output) throws JSONException
	{
		// The request is sent without any fields of its own.
		return hostObj;
	}

	@Override
	protected int onParseResponse(int status, JSONObject response, Object[] output) throws JSONException
	{
		
		// Parsing does not look at status; it runs whenever response and output are non-null.
		if (response != null && output != null && output.length >= 0)
		{
			if (output != null && output.length > 0)
			{
				final JSONArray appArr = response.optJSONArray("DATA");
				if (appArr != null&&appArr.length()>0)
				{
					// 集合对象
					final List<PullRefreshInfo> refreshInfoList = (List<PullRefreshInfo>) output[0];
					// The list is cleared only here, so an empty or missing DATA keeps the
					// previous contents.
					refreshInfoList.clear();
					PullRefreshInfo pullRefreshInfo=null;
					FeaturedAppInfo featuredAppInfo=null;
					List<FeaturedAppInfo> featuredAppInfoList=null;
					JSONArray mPullRefreshArr=null,mPullRefreshObj=null;
					for (int i = 0; i < appArr.length(); i++)
					{
						mPullRefreshArr=appArr.optJSONArray(i);
						// Group layout: 0 id, 1 uniq rule, 2 show count, 3 column array.
						if(mPullRefreshArr!=null&&mPullRefreshArr.length()>0){
								pullRefreshInfo=new PullRefreshInfo();
								pullRefreshInfo.setId(mPullRefreshArr.optString(0));
								pullRefreshInfo.setUniqRule(mPullRefreshArr.optInt(1));
								pullRefreshInfo.setShowCnt(mPullRefreshArr.optInt(2));
								//具体专栏数据集合
								featuredAppInfoList=null;
								JSONArray mFeaturedList = mPullRefreshArr.optJSONArray(3);
								if(mFeaturedList!=null&&mFeaturedList.length()>0){
									featuredAppInfoList=new ArrayList<FeaturedAppInfo>();
									for (int j=0;j<mFeaturedList.length();j++){
										//一个专栏
										mPullRefreshObj=mFeaturedList.optJSONArray(j);
										// Column layout: 0 type, 1 payload array, 2 id.
										if(mPullRefreshObj!=null&&mPullRefreshObj.length()>0){
											featuredAppInfo=new FeaturedAppInfo();
											//专栏类型
											featuredAppInfo.setType(mPullRefreshObj.optInt(0));
											if (featuredAppInfo.getType() == 0)
											{
												AppInfo mAppInfo=null;
												JSONArray mAppArr=mPullRefreshObj.optJSONArray(1);
												mAppInfo=AppListProtocol.parseOneAppInfoCom(mAppArr);
												//条件判断
												if(mAppInfo == null) continue;
												// An app whose flag has bit 2 set is skipped when it
												// is installed; for example, flag 3 is checked and
												// flag 1 is not.
												if((mAppInfo.getAppFlg() & 2) != 0 &&
														AppManager.getInstance(mContext).isInstalled(mAppInfo.getPackageName(), mAppInfo.getAppVersionCode(), true)) continue;
												featuredAppInfo.setAppInfo(mAppInfo);
												featuredAppInfo.setId(mPullRefreshObj.optString(2));
											  featuredAppInfoList.add(featuredAppInfo);
											}
											else
											{
												BannerInfo mBannerInfo=null;
												JSONArray mBannerArr=mPullRefreshObj.optJSONArray(1);
												// The group index i is passed through to the banner
												// parser.
												mBannerInfo=AppListProtocol.parseOneBannerInfoCom(this, mBannerArr, null, false, mContext,i);
												if(mBannerInfo==null) continue;
												//首页下拉刷新Banner要检查有关应用是否需要加入
												if(LaunchManager.getInstance().checkBannerShouldHiden(mContext, mBannerInfo)){
													continue;
												}
												featuredAppInfo.setBannerInfo(mBannerInfo);
												featuredAppInfo.setId(mPullRefreshObj.optString(2));
												featuredAppInfoList.add(featuredAppInfo);
											}
										}
									}
								}
								// Groups whose columns were all skipped are left out.
								if(featuredAppInfoList!=null&&featuredAppInfoList.size()>0){
									pullRefreshInfo.setFeaturedList(featuredAppInfoList);
									refreshInfoList.add(pullRefreshInfo);
								}
							}
					}
				}
			}
			if(response.has(FIELD_CLEAR_DATA_INTERVAL)){
				// The interval arrives in seconds and is stored in milliseconds; for example, 3600
				// becomes 3,600,000.
				DataPrefBranch.getInstance(mContext).setRemovePullDataInterval(response.optInt(FIELD_CLEAR_DATA_INTERVAL)*1000);
			}
			if(response.has(FIELD_REFRESH_MESSAGE)){
				// Defaults to "" and is trimmed before it is stored.
				setRefreshMsg(response.optString(FIELD_REFRESH_MESSAGE, "").trim());
			}
		}
		// The status is returned unchanged, whatever was parsed.
		return status;
	}
	

	@Override
	public String getKey()
	{
		return HomePullRefreshProtocol.KEY;
	}
}
