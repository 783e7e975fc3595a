/*
 * Fetches a page of past versions of one app, identified by a Long ID, and rebuilds the caller's
 * AppInfo list from positional rows, each marked as a historical version. The AppInfo given to the
 * constructor only supplies the show-download flag that is copied into every row's notes. Only the
 * first page is cacheable, keyed by protocol key and ID.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryVersionsRequest extends ProtocolRequest {
	private AppInfo appInfo;
	public HistoryVersionsRequest(Context context, AppInfo appInfo) {
		super(context);
		this.appInfo = appInfo;
	}
	
	@Override
	protected boolean isCacheable() {
	    try {
	        // Caching applies only when the second input is an Integer equal to 0, meaning the
	        // first page. A non-Integer value there falls back to the parent rule.
	        return input != null && input.length > 0 && (Integer)input[1] == 0;
	    } catch (ClassCastException ex) {
	        return super.isCacheable();
	    }
	}
	
	@Override
	protected String buildCacheKey(Object... params) {
	    // Start and size are left out of the key, so only the ID separates cache entries, for
	    // example GET_HISTORY_VERSIONS_42.
	    return getProtocolKey() + "_" + params[0];
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject requestBody,
			Object[] params) throws JSONException {
		requestBody.put("ID", (Long)params[0]);
		requestBody.put("LIST_INDEX_START", params[1]);
		requestBody.put("LIST_INDEX_SIZE", params[2]);
		return requestBody;
	}
	
	@SuppressWarnings("unchecked")
    @Override
    protected int parseResponseBody(int statusCode,
			JSONObject responseBody, Object[] output) throws JSONException {
		if (responseBody == null) return statusCode;
		
		List<AppInfo> infoList = (List<AppInfo>) output[0];
        // The list is cleared first, so it holds only this response's rows. DATA is required, and
        // getJSONArray throws if it is missing.
        infoList.clear();
        JSONArray array = responseBody.getJSONArray("DATA");
        // When a second output slot is present, it must be a String array, and its first cell
        // receives the TIP text.
        if (output.length >= 2) {
            String tip = responseBody.optString("TIP");
            ((String[])output[1])[0] = tip;
        }
        int length = array.length();
        for (int i = 0; i < length; ++i) {
            JSONArray item = array.getJSONArray(i);
            AppInfo appInfo = new AppInfo();
            appInfo.setAid(item.getLong(0));
            appInfo.setAppName(item.optString(1));
            appInfo.setIconUrl(item.optString(2));
            appInfo.setVersionName(item.optString(3));
            appInfo.setFavoritesTimeText(item.optString(4));
            appInfo.setPackageName(item.optString(5));
            appInfo.setAppType(item.optInt(6));
            appInfo.setApkMd5(item.optString(7));
            appInfo.setApkSize(item.optLong(8));
            appInfo.setHistoricalVersion(true);
            appInfo.setExtraJson(item.optJSONArray(9));
            appInfo.setLibraries(item.optString(10, ""));
            appInfo.setApkUrl(item.optString(11));
            appInfo.setCornerIconUrl(toStatusType(item.optInt(12)));
            appInfo.setDeveloper(item.optString(13));
            appInfo.setUpdateDes(item.optString(14));
            BannerListRequest.parseCountRange(item.optString(15), appInfo);
            appInfo.setIconGifUrl(item.optString(16));
            appInfo.setInstallFlag(item.optInt(17));
            appInfo.setSrcPosition(item.optString(18));
            // Column 19 falls back to the app's short name when it is absent.
            appInfo.setSafeStateText(item.optString(19, appInfo.getShortName()));
            appInfo.setInfoCallback(null);
            
            if (this.appInfo != null){
            	appInfo.setNotes(this.appInfo.isShowDownload());
            }
            
            
            infoList.add(appInfo);
        }
        return statusCode;
    }
	
	/**
	 * Keeps 2 or 3 as they are and turns any other code into 1, so both 0 and 7 give 1.
	 */
	protected int toStatusType(int state) {
        switch (state) {
        case 2:
            return 2;
        case 3:
            return 3;
        default:
            return 1;
        }
    }

	@Override
	public String getProtocolKey() {
		return "GET_HISTORY_VERSIONS";
	}
	
	@Override
	protected int getVersion() {
		return 16;
	}
	
	@Override
	protected boolean shouldResend() {
		return true;
	}
	
}
