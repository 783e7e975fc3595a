/*
 * Requests full details for one app by id, copies the reply's fields onto the AppInfo given as the
 * first output, then passes the rest of the parse to AppDetailProtocol. onMakeRequest sends the
 * id, permission flag, source position, source and extra id, and also takes extra info from the
 * output AppInfo, so outputs must be set before the request is built. The cache file name is keyed
 * on the id, giving one cached reply per app.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailListDataProtocol extends AppDetailProtocol {
    public static final String SOFT_DETAIL = "SOFT_DETAIL";
    private static final String ID = "ID";
    private static final String REQUIRE_PERMISSION = "REQUIRE_PERMISSION";
    private static final String SOFT_NAME = "SOFT_NAME";
    private static final String SOFT_PACKAGENAME = "PACKAGENAME";
    private static final String DEVELOPER = "DEVELOPER";
    private static final String SOFT_STAR = "SOFT_STAR";
    private static final String COMMENT_COUNT = "COMMENT_COUNT";
    private static final String SOFT_FEES = "SOFT_FEES";
    private static final String SOFT_DOWNLOAD_REGION = "SOFT_DOWNLOAD_REGION";
    private static final String ICON = "ICON";
    private static final String CERTIFICATION_STATUS="CERTIFICATION_STATUS";
    private static final String CORNER_ICON = "CORNER_ICON";

    private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    private static final String SIGNATURE = "SIGNATURE";

    public AppDetailListDataProtocol(Context context) {
        super(context);
    }

    public AppDetailListDataProtocol(Context context, String input) {
        super(context, input);
    }

    @Override
    protected String getCacheFileName(Object... param) {
        // param[0] is the app id; a null id yields a null file name.
        return  getCacheFileName(param[0]);
    }

    public static String getCacheFileName(Object aid) {
        if (aid == null) {
            return null;
        }
        // For example, id 1234 gives SOFT_DETAIL_1234.
        return SOFT_DETAIL + "_" + aid;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObj, Object[] param)
            throws JSONException {
        jsonObj.put(ID, param[0]);
        jsonObj.put(REQUIRE_PERMISSION, param[1]);
        jsonObj.put("SRC_POSITION", param[2]);
        jsonObj.put("FROM", param[3]);
        jsonObj.put("EXTRA_ID", param[4]);

        // Reads the output array set earlier; a failure in getExtraInfo or setExtra is only logged
        // and the request is still built.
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
        // Any reply with a body and a status other than 410 is applied, and output[0] must be an
        // AppInfo or the cast fails. optString gives "" for a missing key, so those fields are
        // overwritten with empty strings.
        if (jsonObj != null && status != 410) {
            AppInfo appInfo = (AppInfo) output[0];
            appInfo.setAppName(jsonObj.optString(SOFT_NAME));
            appInfo.setPackageName(jsonObj.optString(SOFT_PACKAGENAME));
            appInfo.setAuthor(jsonObj.optString(DEVELOPER));
            appInfo.setAppStars(jsonObj.optString(SOFT_STAR));
            appInfo.setCommentsNumber(jsonObj.optString(COMMENT_COUNT));
            appInfo.setAppPay(jsonObj.optString(SOFT_FEES));
            appInfo.setDownloadNumber(jsonObj
                    .optString(SOFT_DOWNLOAD_REGION));
            // The icon and GIF icon change only when the reply has non-empty values, so an icon
            // already on the AppInfo survives a reply without one.
            if(!StringUtils.isEmpty(jsonObj.optString(ICON))){
                appInfo.setIconUrl(jsonObj.optString(ICON));
            }
            if(!StringUtils.isEmpty(jsonObj.optString("SOFT_ICON_GIF"))){
                appInfo.setIconGifUrl(jsonObj.optString("SOFT_ICON_GIF"));
            }
            appInfo.setCornerIconUrl(jsonObj.optString(CORNER_ICON));
            appInfo.setSafeState(jsonObj.optInt(CERTIFICATION_STATUS));
            // Spaces are stripped from the download URL, so "a b.apk" becomes "ab.apk".
            appInfo.setIntegrateUrl(jsonObj.optString(DOWNLOAD_URL).replace(" ",""));
            appInfo.setSignature(jsonObj.optString(SIGNATURE));
            // The superclass parse runs last, after the fields above are set, and its status is
            // returned.
            status = super.onParseResponse(status, jsonObj, output);
            return status;
        }
        return status;
    }

    @Override
    public String getKey() {
        return SOFT_DETAIL;
    }
}
