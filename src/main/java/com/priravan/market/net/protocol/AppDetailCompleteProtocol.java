/*
 * Loads the full detail of one app into the AppInfo passed as output[0]. onMakeRequest sends the
 * id and four context fields and, when the output already holds an AppInfo, passes its extra info
 * to setExtra. onParseResponse copies name, package, developer, rating, counts, icons,
 * certification state, download URL and signature onto that AppInfo, then lets AppDetailProtocol
 * parse the rest.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情界面的数据
 */
public class AppDetailCompleteProtocol extends AppDetailProtocol {
    public static final String SOFT_DETAIL_CATEGORY = "SOFT_DETAIL_CATEGORY";
    private static final String CERTIFICATION_STATUS = "CERTIFICATION_STATUS";
    private static final String SOFT_NAME = "SOFT_NAME";
    private static final String SOFT_PACKAGENAME = "PACKAGENAME";
    private static final String DEVELOPER = "DEVELOPER";
    private static final String SOFT_STAR = "SOFT_STAR";
    private static final String COMMENT_COUNT = "COMMENT_COUNT";
    private static final String SOFT_FEES = "SOFT_FEES";
    private static final String ICON = "ICON";
    private static final String CORNER_ICON = "CORNER_ICON";
    private static final String SOFT_DOWNLOAD_REGION = "SOFT_DOWNLOAD_REGION";
    private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    private static final String SIGNATURE = "SIGNATURE";
    private static final String ID = "ID";
    private static final String REQUIRE_PERMISSION = "REQUIRE_PERMISSION";
	private static final String SOFT_ICON_GIF="SOFT_ICON_GIF";
     
    public AppDetailCompleteProtocol(Context context, String sourceFrom) {
    	super(context, sourceFrom);
	}

	public AppDetailCompleteProtocol(Context context) {
        super(context);
    }
	
	@Override
	protected String getCacheFileName(Object... input) {
		return getCacheFileName(input[0]);
	}
	
	/**
	 * Public and static so a cache name can be built from an app id alone. A null id gives null,
	 * and id 42 gives SOFT_DETAIL_CATEGORY_42.
	 */
	public static String getCacheFileName(Object id) {
		if(id == null) {
	    	return null;
	    }
		return SOFT_DETAIL_CATEGORY + '_' + String.valueOf(id);
	}

    @Override
    protected JSONObject onMakeRequest(JSONObject base, final Object[] input)
            throws JSONException {
        // Input order: 0 app id, 1 REQUIRE_PERMISSION value, 2 source position, 3 FROM value, 4
        // extra id.
        base.put(ID, input[0]);
        base.put(REQUIRE_PERMISSION, input[1]);
        base.put("SRC_POSITION", input[2]);
        base.put("FROM", input[3]);
        base.put("EXTRA_ID", input[4]);
        // The output array is read while the request is built, so it must be set beforehand. Any
        // exception from setExtra is logged and the request is still returned.
        Object[] output = getOutputParams();
        if(output != null && output.length > 0 && output[0] instanceof AppInfo) {
        	AppInfo info = (AppInfo)output[0];
	        try {
				setExtra(info.getExtraInfo());
			} catch (Exception e) {
				LogUtils.e(e);
			}
        }
        return base;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject data,
            final Object[] output) throws JSONException {
        // A 410 code, like missing data, returns before output[0] is touched and before the parent
        // parser runs.
        if (data == null || responseCode == 410) {
            return responseCode;
        }

        AppInfo appInfo = (AppInfo)output[0];
        appInfo.setAppName(data.optString(SOFT_NAME));
        appInfo.setPackageName(data.optString(SOFT_PACKAGENAME));
        appInfo.setAuthor(data.optString(DEVELOPER));
        appInfo.setAppStars(data.optString(SOFT_STAR));
        appInfo.setCommentsNumber(data.optString(COMMENT_COUNT));
        appInfo.setAppPay(data.optString(SOFT_FEES));
        appInfo.setDownloadNumber(data.optString(SOFT_DOWNLOAD_REGION));
        
        // Icon and GIF URLs are set only when they pass the StringUtils.isEmpty check, unlike the
        // plain fields above, which are overwritten with whatever optString returns.
        if (!StringUtils.isEmpty(data.optString(ICON))) {
            appInfo.setIconUrl(data.optString(ICON));
        }
        
        if (!StringUtils.isEmpty(data.optString(SOFT_ICON_GIF))) {
            appInfo.setIconGifUrl(data.optString(SOFT_ICON_GIF));
        }
        
        appInfo.setCornerIconUrl(data.optString(CORNER_ICON));
        appInfo.setSafeState(data.optInt(CERTIFICATION_STATUS));
        // Every space is stripped from the download URL, so "a b.apk" becomes "ab.apk".
        appInfo.setIntegrateUrl(data.optString(DOWNLOAD_URL).replace(" ", ""));
        appInfo.setSignature(data.optString(SIGNATURE));
        
        // The parent parser runs last, after these fields are set on the same AppInfo.
        return super.onParseResponse(responseCode, data, output);
    }

    @Override
    public String getKey() {
        return SOFT_DETAIL_CATEGORY;
    }

}
