/*
 * Checks installed apps for updates by splitting them into pages and sending each page as its own
 * request on a background executor. The calling thread then polls until every page is done. The
 * per-page results are merged under a lock into the lists given to setOutput, and the merged list
 * is cached under the pagination protocol's file name. parseResponse reads that cache back through
 * the pagination protocol, so the two must agree on key and layout. setInput resets the page
 * counters and must be called before each request.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateBaseProtocol extends JSONProtocol {
	
	public static final String KEY = "APP_UPDATE_BASE_PROTOCOL";
	
	public static final int DEFAULT_PAGE_SIZE = 20;
	
	private int mTotalCount;
	private int mPageCount;
	private int mPageSize;
	private List<InstalledAppInfo> mMarketApp;
	private List<AppUpdateInfo> mAppUpdates;
    private List<String> mNonMarketIncludedPkgs;
    private boolean mLoaded=false;
    /**
     * Guards the merged output lists and the finished-page counter, which page callbacks on
     * executor threads update.
     */
    private Object mUpdateLock=new Object();//同步的对象锁
    private long mTimestamp;
    private DataPref mDataPref;
    private Context mContext;
    private long mExpireInterval;
    private Integer requestCount;

    private AppUpdatePaginationProtocol mAppUpdateProtocol;

    
	public AppUpdateBaseProtocol(Context context, String pushInfo) {
		super(context, pushInfo);
        mContext = context;
        mAppUpdateProtocol = new AppUpdatePaginationProtocol(mContext, pushInfo);
        codes=Collections.synchronizedList(new ArrayList<Integer>());
	}
	
	@Override
	public JSONProtocol setInput(Object ... inData){
		super.setInput(inData);
		mMarketApp = (List<InstalledAppInfo>)inData[0];
		mTotalCount=mMarketApp.size();
		mDataPref= DataPref.getInstance(mContext);
		mPageSize=mDataPref.getSoftUpdatePageSize();
		if(mPageSize==0){
			mPageSize=DEFAULT_PAGE_SIZE;
		}
		LogUtils.d("soft update pageSize:"+mPageSize);
		//得到请求次数
		mPageCount=mTotalCount/mPageSize;
		if(mTotalCount%mPageSize>0){
			mPageCount=mPageCount+1;
		}
		mLoaded=mPageCount==0;
		requestCount=0;
		codes.clear();
		//先清空上次成功的数据
		clearData();
		return this;
	}
	
	@Override
	protected int requestInner(boolean force){
		for(int j=0;j<mPageCount;j++){
			int mStart=j*mPageSize;
			int mEnd;
			// Both branches give min(start + pageSize, total). With 45 apps the pages are [0,20),
			// [20,40) and [40,45).
			if((mTotalCount-mStart)>mPageSize){
				mEnd=j*mPageSize+mPageSize;
			}else{
				mEnd=mTotalCount-mStart+mPageSize*j;
			}
			final List<InstalledAppInfo> list=mMarketApp.subList(mStart, mEnd);
			LogUtils.d("pageination soft update request: start="+mStart+", end="+mEnd);
			final List<AppUpdateInfo> appUpdates=new ArrayList<AppUpdateInfo>();
			final List<String> nonMarketIncludedPkgs=new ArrayList<String>();
			// Each page gets its own protocol instance and result lists, so concurrent pages never
			// share buffers until they are merged.
			final AppUpdatePaginationProtocol appUpdatePaginationProtocol=
					new AppUpdatePaginationProtocol(mContext,getPushInfo());
			CommonTaskExecutor.execute(new Runnable(){
				
				@Override
	            public void run(){
					int code=appUpdatePaginationProtocol.setInput(list).setOutput(appUpdates,nonMarketIncludedPkgs).request(false);
					// codes is a synchronized list because pages add to it from executor threads.
					codes.add(code);
					LogUtils.d("pageination soft update request No."+String.valueOf(requestCount));
	            }
			},new AsyncCallback() {
                @Override
                public void onDoneInBackground() {
                	synchronized (mUpdateLock) {
            			mAppUpdates.addAll(appUpdates);
                        mNonMarketIncludedPkgs.addAll(nonMarketIncludedPkgs);
                        requestCount++;
                    }
                	// The last page to finish sets the loaded flag. The timestamp and expiry come
                	// from that last page's protocol.
                	if(requestCount==mPageCount){
                		 mLoaded=true;
                		 mTimestamp=appUpdatePaginationProtocol.getTimestamp();
                		 mExpireInterval=appUpdatePaginationProtocol.getExpireInterval();
                		 DataPref.getInstance(mContext).setLastUpdateTime(System.currentTimeMillis());
            			 LogUtils.d("pageination soft update request over." +
            			 		"App update is "+mAppUpdates.size()+",mTimestamp:"+mTimestamp+",mExpireInterval:"+mExpireInterval);
            			 RecentGameManage.getInstance(mContext).fillRecentGameData();
                	}
                }
            });
		}
		//等待所有分页请求完成
		int count=0;
		// Waits at most 3000 × 20 ms, about 60 s. When not all pages have arrived by then, the
		// batch fails with -1 and nothing is cached.
		while(count<3000){
			if(mLoaded){
				break;
			}
			try {
				Thread.sleep(20);
			} catch (Exception e) {
				LogUtils.e(e);
			}
			count++;
		}
		if(!mLoaded){
			return -1;
		}
		// The cache is written only when the pagination protocol enables caching. parseUpdateApp
		// returns null for an empty update list, so no file is saved then.
		if(mAppUpdateProtocol.isCacheEnabled()){//允许缓存
			CacheFile cacheFile=getCacheFile();
			String data=parseUpdateApp();
			if(data!=null){
				cacheFile.save(mTimestamp, mExpireInterval, data);
			}
			LogUtils.d("write soft update cache");
		}
		// An empty list of codes, as with no installed apps, gives -1. A page that reported
		// nothing (null) is ignored, and any code other than 200 or 204 fails the whole batch.
		if(codes.size()==0){
			return -1;
		}else{
			for(int i=0;i<codes.size();i++){
				if(codes.get(i)!=null&&codes.get(i)!=200&&codes.get(i)!=204){
					return -1;
				}
			}
		}
		return 200;
	}
	
	private List<Integer> codes;
	
	@Override
	protected String getCacheFileName(Object ... inData) {
		return mAppUpdateProtocol.getCacheFileName(inData);
	}

	
	@Override
	public JSONProtocol setOutput(Object ... outDatas) {
		super.setOutput(outDatas);
		// 更新应用的数组
		mAppUpdates = (List<AppUpdateInfo>) outDatas[0];
		//非应用市场包含此版本的应用
        mNonMarketIncludedPkgs=(List<String>)outDatas[1];
       
		return this;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inData)
			throws JSONException {
		return null;
	}

	@Override
	protected int onParseResponse(int code, JSONObject respData,
			Object[] outData) throws JSONException {
		return code;
	}
	
	@Override
	protected int parseResponse(int respCode, String resp) {
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(resp);
			// A cache entry whose key differs from the pagination protocol's key is rejected with
			// -4. A JSON or number error gives -3.
			String key = jsonResp.optString("KEY");
			if (!mAppUpdateProtocol.getKey().equals(key)) {
				LogUtils.e("Cache parse " + mAppUpdateProtocol.getKey() + ", but response "
						+ key);
				return -4;
			}
			clearData();
			// The stored rows are handed to the pagination protocol's parser with code 200,
			// refilling the lists from setOutput.
			int code=mAppUpdateProtocol.onParseResponse(200, jsonResp, new Object[]{mAppUpdates,mNonMarketIncludedPkgs});
			LogUtils.d("parseResponse app update size:"+mAppUpdates.size());
			return code;
		} catch (JSONException e) {
			LogUtils.e(e);
		} catch (NumberFormatException e) {
			LogUtils.e(e);
		}

		return -3;

	}

    /**
     * Writes each update as a positional array of 28 fields. The result is wrapped with the
     * pagination key, the expiry and code 200, matching what parseResponse expects. Stars are
     * written doubled, and index 19 is always 0.
     */
    private String parseUpdateApp(){
    	if (mAppUpdates.size() > 0) {
            try{
            	JSONArray data=new JSONArray();
            	for (int i=0;i< mAppUpdates.size();i++){
					final AppUpdateInfo appInfo = mAppUpdates.get(i);
					JSONArray jArr0 = new JSONArray();
					jArr0.put(0, appInfo.getPackageName());
					jArr0.put(1, appInfo.getAid());
					jArr0.put(2, appInfo.getAppPay());
					jArr0.put(3, appInfo.getAppStars() * 2.0F);
					jArr0.put(4, appInfo.getAppVersionName());
					jArr0.put(5, appInfo.getAppSize());
					jArr0.put(6, appInfo.getAppName());
					jArr0.put(7, appInfo.getAuthor());
					jArr0.put(8, appInfo.getIconUrl());
					jArr0.put(9, appInfo.getSafeState());
					jArr0.put(10, appInfo.getAppCategoryId());
					jArr0.put(11, appInfo.getIntegrateUrl()); // 详情页
					jArr0.put(12, appInfo.getAppVersionCode());// 版本号
					jArr0.put(13, appInfo.getAppPromulgateTime());// 发布时间
					JSONArray jArr1 = new JSONArray();// 依赖库装入到JsonArray

					for (String s : appInfo.getLibs()) {
						jArr1.put(s);
					}
					jArr0.put(14, jArr1);
					jArr0.put(15, appInfo.getSignature());// 签名
					jArr0.put(16, appInfo.getUpdateDes()); // 更新说明
					jArr0.put(17, appInfo.isDeltaMode() ? 1 : 0);
					jArr0.put(18, AppUpdatePaginationProtocol.deltaInfosToArr(appInfo.getDeltaCandidates()));
					jArr0.put(19, 0);
					jArr0.put(20, appInfo.getMinSdk() + "," + appInfo.getMaxSdk());
					jArr0.put(21, appInfo.getSupportZeroUpdateFlag() != null ? appInfo.getSupportZeroUpdateFlag().ordinal() : 0);
					jArr0.put(22, appInfo.getScore());
					jArr0.put(23, appInfo.getDownloadNumber());
					jArr0.put(24, appInfo.getSilentDownloadUrl());
					jArr0.put(25, appInfo.getTargetMD5());
					jArr0.put(26, appInfo.getIconGifUrl());
					jArr0.put(27, appInfo.getCk256Md5());
					data.put(jArr0);
				}
				JSONObject jObj = new JSONObject();
				jObj.put("KEY", mAppUpdateProtocol.getKey());
				// DATA is stored as a string holding the array, not as a nested JSON array.
				jObj.put("DATA", data.toString());
				jObj.put("EXPIRED_INTERVAL", mExpireInterval);
				jObj.put("CODE", 200);
				return jObj.toString();
			}catch(Exception e){
				LogUtils.e(e);
			}
		
        }
    	return null;
    }
    
    private void clearData(){
    	if(mAppUpdates!=null){
    		mAppUpdates.clear();
    	}
    	if(mNonMarketIncludedPkgs!=null){
    		mNonMarketIncludedPkgs.clear();
    	}
    }
}
