/*
 * Requests app details by package name rather than by id, fills the output AppInfo from the reply,
 * and keeps AppManager's package-to-id map current so replies can be cached per id. isCacheEnabled
 * looks up the id for mInput[0] and stores it in mCacheAid, which getCacheFileName then uses.
 * Caching is refused when the superclass disables it, when push info is present, or when no id is
 * known yet. After parsing, the id from the reply is written back to AppManager, so a later
 * request for the same package can use the cache.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailPkgNameProtocol extends AppDetailProtocol {
	public static final String SOFT_DETAIL_PKGNAME = "SOFT_DETAIL_PKGNAME";
	private static final String REQUIRE_PERMISSION = "REQUIRE_PERMISSION";
	private static final String SOFT_NAME = "SOFT_NAME";
	private static final String SOFT_PACKAGENAME = "PACKAGE_NAME";
	private static final String DEVELOPER = "DEVELOPER";
	private static final String SOFT_STAR = "SOFT_STAR";
	private static final String SOFT_FEES = "SOFT_FEES";
	private static final String SOFT_DOWNLOAD_REGION = "SOFT_DOWNLOAD_REGION";
	private static final String SOFT_HISTORY_COUNT = "SOFT_HISTORY_COUNT";
	private static final String ICON = "ICON";
	private static final String CERTIFICATION_STATUS = "CERTIFICATION_STATUS";
	private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	private static final String SIGNATURE = "SIGNATURE";

	private static final String ID = "ID";

	/**
	 * Set by isCacheEnabled and by onParseResponse; the instance getCacheFileName relies on
	 * isCacheEnabled having set it first.
	 */
	private Long mCacheAid = null;

	public AppDetailPkgNameProtocol(Context context) {
		super(context);
	}

	public AppDetailPkgNameProtocol(Context context, String input) {
		super(context, input);
	}

	@Override
	protected String getCacheFileName(Object... param) {
		return getCacheFileName((long) mCacheAid);
	}

	/**
	 * Maps the package name to an id through AppManager and returns null for an empty name or an
	 * unknown package; a package mapped to id 57 gives SOFT_DETAIL_PKGNAME_57.
	 */
	public static String getCacheFileName(Context context, String outer) {
		if (TextUtils.isEmpty(outer)) {
			return null;
		}
		Long id = AppManager.getInstance(context).getPackageToAid(outer);
		if (id == null) {
			return null;
		}
		return SOFT_DETAIL_PKGNAME + "_" + id.longValue();
	}

	public static String getCacheFileName(long outer) {
			return SOFT_DETAIL_PKGNAME + "_" + outer;

	}


	@Override
	protected boolean isCacheEnabled() {
		if(!super.isCacheEnabled()){
			return false;
		}
		// Any non-empty push info bypasses the cache.
		if(!StringUtils.isEmpty(getPushInfo())){
			return false;
		}
		// mInput[0] is the package name; this lookup also fills mCacheAid for getCacheFileName.
		mCacheAid = AppManager.getInstance(mContext).getPackageToAid(
				(String) mInput[0]);

		if (mCacheAid == null) {
			return false;
		}
		return super.isCacheEnabled();
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonObj, Object[] param)
			throws JSONException {
		jsonObj.put(SOFT_PACKAGENAME, param[0]);
		jsonObj.put(REQUIRE_PERMISSION, param[1]);
		jsonObj.put("SRC_POSITION", param[2]);
		jsonObj.put("FROM", param[3]);
		// Extra id is sent only when there are at least five params and its value is positive; app
		// id only when there are exactly six and its value is positive. Both casts to long need
		// Long values at those indexes.
		if(param.length >= 5 && (long)param[4]>0){
			jsonObj.put("EXTRA_ID", param[4]);
		}
		if( param.length == 6 && (long)param[5]>0){
			jsonObj.put(ID, param[5]);
		}

		Object[] os = this.getOutputParams();
		if (os != null && os.length > 0 && os[0] instanceof AppInfo) {
			AppInfo appInfo = (AppInfo) os[0];
			try {
				setExtra(appInfo.getExtraInfo());
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		return jsonObj;
	}

	@Override
	protected int onParseResponse(int status, JSONObject jsonObj,
			Object[] output) throws JSONException {
		// Unlike the id-based variant, most fields use getString, so a missing key throws
		// JSONException and stops the parse; the GIF icon and certification status stay optional.
		if (jsonObj != null && status != 410) {
			AppInfo appInfo = (AppInfo) output[0];
			appInfo.setAppName(jsonObj.getString(SOFT_NAME));
			appInfo.setAuthor(jsonObj.getString(DEVELOPER));
			appInfo.setAppStars(jsonObj.getString(SOFT_STAR));
			appInfo.setAppPay(jsonObj.getString(SOFT_FEES));
			appInfo.setDownloadNumber(jsonObj.getString(SOFT_DOWNLOAD_REGION));
			appInfo.setHistoryCount(jsonObj.getString(SOFT_HISTORY_COUNT));
			if(!StringUtils.isEmpty(jsonObj.getString(ICON))){
				appInfo.setIconUrl(jsonObj.getString(ICON));
			}
			if(!StringUtils.isEmpty(jsonObj.optString("SOFT_ICON_GIF"))){
				appInfo.setIconGifUrl(jsonObj.optString("SOFT_ICON_GIF"));
			}
			appInfo.setSafeState(jsonObj.optInt(CERTIFICATION_STATUS));
			appInfo.setIntegrateUrl(jsonObj.getString(DOWNLOAD_URL).replace(" ", ""));
			appInfo.setSignature(jsonObj.getString(SIGNATURE));

			// The reply must contain ID or getLong throws. When no id was known, or the reply's id
			// differs (cached 10, reply 12), the mapping for mInput[0] is updated to the reply's
			// value.
			if(mCacheAid==null || mCacheAid != jsonObj.getLong(ID) ){
				this.mCacheAid = jsonObj.getLong(ID);
				AppManager.getInstance(mContext).updatePackageToAid((String) mInput[0], mCacheAid);
			}

			// The superclass result is discarded and the incoming status is returned.
			super.onParseResponse(status, jsonObj, output);
		}
		return status;
	}

	@Override
	public String getKey() {
		return SOFT_DETAIL_PKGNAME;
	}
}
