/*
 * Fetches fallback "maybe like" apps for a package and appends them to the caller's list when the
 * primary request came up short. buildRequestBody reads the input, opens a local cache keyed by
 * protocol key, package name and the source request's getCachePrefix() value, and sends the cached
 * TIMESTAMP, or 0 when nothing is cached. parseResponseBody refills the list from that cache on
 * 304, or from the response on 200, and then rewrites the cache. buildRequestBody must run first,
 * since it sets packageName, request and cacheWriter, which parsing reads.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaybeLikeBackupRequest extends ProtocolRequest{
	protected AppManager appManager;
	protected AppPrefs userSettings;
	protected String packageName;
	/**
	 * Replaced by every getCachePrefix() call, so it always points at the key built from the
	 * current packageName and source request.
	 */
	private CacheRecord cacheWriter;
	private Context requestContext;
	private JSONObject cachedData;
	//源请求
	private MaybeLikeRequest request;
	//只过滤当前用户（当前用户下载过的不显示）
	protected boolean sameUserOnly = false;
	
	public MaybeLikeBackupRequest(Context context,boolean sameUserOnly) {
		super(context);
		appManager = AppManager.getInstance(context);
		requestContext = context;
		userSettings = AppPrefs.getInstance(context);
		this.sameUserOnly = sameUserOnly;
	}

	@Override
	public String getProtocolKey() {
		return "MAYBE_LIKE_BACK_UP";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
		// Input layout: [0] package name, [1] start index, [2] page size, [3] the MaybeLikeRequest
		// that started this request.
		packageName = (String) input[0];
		jo.put("PACKAGE_NAME", packageName);
		jo.put("LIST_INDEX_START", input[1]);
		jo.put("LIST_INDEX_SIZE", input[2]);
		// request must be assigned before getCachePrefix(), because the cache key calls
		// request.getCachePrefix().
		request = (MaybeLikeRequest) input[3];
		// Also creates cacheWriter, whose key depends on the package name and the source request's
		// getCachePrefix() value.
		cachedData = getCachePrefix();
		if(cachedData == null) {
			jo.put("TIMESTAMP", 0);
		}else{
			jo.put("TIMESTAMP", cachedData.optLong("TIMESTAMP"));
		}
		return jo;
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input)
			throws JSONException {
		// Any status other than 200 or 304 is returned without touching the output list.
		if(status != 200 && status != 304){
			return status;
		}
		List<AppInfo> list = (List<AppInfo>) input[0];
		// On 304 the list is filled from the locally cached JSON rather than from the response
		// body.
		if(status == 304){
			JSONObject cacheData = getCachePrefix();
			fillBackupList(cacheData, list, userSettings.getMaybeLikeSize());
			Logger.info("read maybe like backup cache:"+cacheData.toString());
			return status;
		}
		if(jo == null){
			return status;
		}
		if(status == 200){
			fillBackupList(jo, list, userSettings.getMaybeLikeSize());
		}
		// After a 200 the old cache entry is deleted and the whole response is saved with its
		// TIMESTAMP, which the next buildRequestBody sends back.
		if(cacheWriter != null){
			cacheWriter.delete();
			cacheWriter = null;
			cacheWriter = new CacheStore(requestContext, getProtocolKey()+"_"+packageName+"_"+request.getCachePrefix());
			cacheWriter.save(jo.optLong("TIMESTAMP"), 0, jo.toString());
		}
		return status;
	}
	
	/**
	 * Stops when the array ends or list reaches limit, so with limit 6 and 4 apps already listed,
	 * at most 2 are added. An entry is appended only if it is non-null, passes the download filter
	 * and its package name is not already in list. backList holds every parsed entry, including
	 * null and filtered ones.
	 */
	private void fillBackupList(JSONObject jo,List<AppInfo> list,int limit) throws JSONException{
		JSONArray array = jo.getJSONArray("DATA_LIKE");
		List<AppInfo> backList = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length() && list.size() < limit ; i++) {
			AppInfo appInfo = BannerListRequest.parseAppInfo(array.getJSONArray(i));
			backList.add(appInfo);
			if(appInfo != null
					&& (sameUserOnly?!appManager.isFilteredDownload(appInfo.getPackageName(), appInfo.getMd5(),true,false):!appManager.isDownloaded(appInfo.getPackageName()))){
				boolean isDuplicate = false;
				for (int j = 0; j < list.size(); j++) {
					if(isSameApp(appInfo, list.get(j))){
						Logger.warn("other user download back duplicate app "+appInfo.getAppName());
						isDuplicate = true;
						break;
					}
				}
				if(!isDuplicate){
					list.add(appInfo);
					Logger.info("maybe like backup:"+appInfo.getAppName());
				}
			}else if(appInfo != null){
				Logger.info("other user download back filter:"+appInfo.getPackageName());
			}
		}
		putListMeta(backList, new String[]{"DATA_LIKE"});
	}
	
	/**
	 * Rebuilds cacheWriter for a key such as "MAYBE_LIKE_BACK_UP_pkg_0" when the source returns 0,
	 * and returns null when that key holds no data.
	 */
	private JSONObject getCachePrefix()throws JSONException{
		JSONObject prefixJsonObject;
		cacheWriter = new CacheStore(requestContext, getProtocolKey()+"_"+packageName+"_"+request.getCachePrefix());
		String data = cacheWriter.getData();
		if(data == null) return null;
		prefixJsonObject = new JSONObject(data);
		return prefixJsonObject;
	}
	
	/**
	 * Compares package names only; a null on either side counts as a different app.
	 */
	private boolean isSameApp(AppInfo srcApp,AppInfo destApp){
		if(srcApp == null || destApp == null){
			return false;
		}
		return srcApp.getPackageName().equals(destApp.getPackageName());
	}
	
	@Override
	protected int getVersion() {
		return 31;
	}
}
