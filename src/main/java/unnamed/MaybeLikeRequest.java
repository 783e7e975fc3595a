/*
 * Loads "maybe like" apps for a package into the caller's list, capped at getMaybeLikeSize(). The
 * request always asks for the first 36 entries from index 0. Parsing clears the list and skips
 * apps already downloaded. When sameUserOnly is false and too few remain, it sends a
 * MaybeLikeBackupRequest that fills the same list. It passes itself, so the backup's cache key
 * includes this request's getCachePrefix() value.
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

public class MaybeLikeRequest extends ProtocolRequest {
	private String packageName;
	private volatile int count;
	private AppManager appManager;
	private AppPrefs userSettings;
	private Context requestContext;
	//只过滤当前用户（当前用户下载过的不显示）
	protected boolean sameUserOnly = false;
	
	public MaybeLikeRequest(Context context, String packageName) {
		super(context);
		appManager = AppManager.getInstance(context);
		requestContext = context;
		userSettings = AppPrefs.getInstance(context);
		this.packageName = packageName;
	}

	/**
	 * Returns count, which the backup request appends to its cache key.
	 */
	public int getCachePrefix(){
		return count;
	}

	@Override
	protected String buildCacheKey(Object... input) {
		return getProtocolKey() + "_" + input[0];
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
		packageName = (String) input[0];
		int startIndex = 0;
		jo.put("LIST_INDEX_START", startIndex);
		jo.put("LIST_INDEX_SIZE", 36);
		jo.put("PACKAGE_NAME", packageName);
		return jo;
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input)
			throws JSONException {
		if(jo == null){
			return status;
		}
		List<AppInfo> list = (List<AppInfo>) input[0];
		// The list is cleared first, so each response replaces earlier results instead of adding
		// to them.
		list.clear();
		JSONArray array = jo.getJSONArray("DATA_LIKE");
		List<AppInfo> appList = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length() ; i++) {
			AppInfo appInfo = BannerListRequest.parseAppInfo(array.getJSONArray(i));
			// appList keeps every parsed entry, including null and filtered ones, for putListMeta.
			appList.add(appInfo);
			if(appInfo != null){
				if(sameUserOnly?appManager.isFilteredDownload(appInfo.getPackageName(), appInfo.getMd5(),true,false):appManager.isDownloaded(appInfo.getPackageName())){
					Logger.info("other user download filter:"+appInfo.getPackageName());
				}else{
					// Entries past the cap are still parsed and recorded in appList but not added
					// to the output list.
					if(list.size() < userSettings.getMaybeLikeSize()){
						list.add(appInfo);
					}
				}
			}
		}
		putListMeta(appList, new String[]{"DATA_LIKE"});
		if(!sameUserOnly && list.size() < userSettings.getMaybeLikeSize()){
			Logger.info("maybe like not enough,request backup data.");
			MaybeLikeBackupRequest worker = new MaybeLikeBackupRequest(requestContext, sameUserOnly);
			// Backup input follows MaybeLikeBackupRequest's layout: package name, start 0, the
			// backup page size, then this request.
			worker.setInput(packageName, 0,userSettings.getMaybeLikeBackUpSize(),this).setOutput(list).send();
		}
		Logger.info("user download total infos:"+list.size());
		return status;
	}

	@Override
	public String getProtocolKey() {
		return "MAYBE_LIKE";
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}
	
	@Override
	protected boolean shouldResend() {
		return true;
	}
	
	@Override
	protected int getVersion() {
		return 31;
	}
}
