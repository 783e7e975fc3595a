package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.util.BSDiff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REQ_DOWNLOAD: asks the server for the download address of one app. Input by position: 0
 * DownloadInfo, 1 is-update (0/1), 2 installed app or null, 3 source position, 4 requested app
 * info, 5 activity id, 6 file type, 7 tag id; optional 8 category id, 9 no-flow (0/1), 10 rank tab
 * id, 11 scored (0/1), 12 subject id, 13 search keyword, 14 cooperation, 15 re-request after a size
 * mismatch. Output 0 is the DownloadInfo that takes the reply.
 */
public class ReqDownloadProtocol extends JSONProtocol {
    public static final String KEY = "REQ_DOWNLOAD";

    private static final String FIELD_ID = "ID";
    private static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String FIELD_VERSION_CODE = "VERSION_CODE";
    private static final String FIELD_IS_UPDATE = "IS_UPDATE";
    private static final String FIELD_OLD_VERSION_CODE = "OLD_VERSION_CODE";
    private static final String FIELD_REQ_APP_INFO = "REQ_APP_INFO";
    private static final String FIELD_ACTIVITY_ID = "ACTIVITY_ID";
    private static final String FIELD_FILE_TYPE = "FILE_TYPE";
    private static final String FIELD_TAG_ID = "TAG_ID";
    private static final String FIELD_CATE_ID = "CATE_ID";
    private static final String FIELD_NO_FLOW = "NO_FLOW";
    private static final String FIELD_RANK_TAB_ID = "RANK_TAB_ID";
    private static final String FIELD_IS_SCORE = "IS_SCORE";
    private static final String FIELD_SUBJECT_ID = "SUBJECT_ID";
    private static final String FIELD_SEARCH_KEYWORD = "SEARCH_KW";
    private static final String FIELD_RE_REQUEST = "RE_REQUEST";
    private static final String FIELD_IS_SILENT = "IS_SILENT";
    private static final String FIELD_ROOTED = "ROOTED";

    private static final String FIELD_INTEGRATE_URL = "INTEGRATE_URL";
    private static final String FIELD_APP_SIZE = "APP_SIZE";
    private static final String FIELD_TARGET_MD5 = "TARGET_MD5";
    private static final String FIELD_IS_DELTA = "IS_DELTA";
    private static final String FIELD_DELTA_URL = "DELTA_URL";
    private static final String FIELD_DELTA_SIZE = "DELTA_SIZE";
    private static final String FIELD_SILENT_APP = "SILENT_APP";

    private final boolean mSilent;
    private final boolean mRooted;

    /**
     * @param silent       the download runs without the user (silent or pre-download)
     * @param quickInstall root quick install is on for this download
     */
    public ReqDownloadProtocol(Context context, String pushInfo, boolean silent, boolean quickInstall) {
        super(context, pushInfo);
        mSilent = silent;
        mRooted = quickInstall;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] input) throws JSONException {
        DownloadInfo info = (DownloadInfo) input[0];
        req.put(FIELD_ID, info.getAid());
        req.put(FIELD_PACKAGE_NAME, info.getPackageName());
        req.put(FIELD_VERSION_CODE, info.getAppVersionCode());
        req.put(FIELD_IS_UPDATE, input[1]);
        if (input[2] instanceof InstalledAppInfo) {
            req.put(FIELD_OLD_VERSION_CODE, ((InstalledAppInfo) input[2]).getVersionCode());
        }
        req.put(SRC_POSITION, input[3]);
        req.put(FIELD_REQ_APP_INFO, input[4]);
        req.put(FIELD_ACTIVITY_ID, input[5]);
        req.put(FIELD_FILE_TYPE, input[6]);
        req.put(FIELD_TAG_ID, input[7]);
        // Later slots are optional; a null slot is left out.
        String[] optional = { FIELD_CATE_ID, FIELD_NO_FLOW, FIELD_RANK_TAB_ID, FIELD_IS_SCORE, FIELD_SUBJECT_ID,
                FIELD_SEARCH_KEYWORD, FIELD_COOPERATION, FIELD_RE_REQUEST };
        for (int i = 0; i < optional.length && 8 + i < input.length; i++) {
            if (input[8 + i] != null) {
                req.put(optional[i], input[8 + i] instanceof Boolean ? ((Boolean) input[8 + i] ? 1 : 0) : input[8 + i]);
            }
        }
        req.put(FIELD_IS_SILENT, mSilent ? 1 : 0);
        if (mRooted) {
            req.put(FIELD_ROOTED, 1);
        }
        req.put(NATIVE_LOADED, BSDiff.isNativeEnabled() ? 1 : 0);
        return req;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] output) throws JSONException {
        if (statusCode != CODE_HTTP_OK || response == null) {
            return statusCode;
        }
        DownloadInfo info = (DownloadInfo) output[0];
        info.setIntegrateUrl(response.getString(FIELD_INTEGRATE_URL));
        if (response.has(FIELD_APP_SIZE)) {
            info.setAppSize(response.optLong(FIELD_APP_SIZE));
        }
        info.setTargetMD5(response.optString(FIELD_TARGET_MD5));
        boolean delta = response.optInt(FIELD_IS_DELTA) == 1;
        info.setDeltaMode(delta);
        if (delta) {
            info.setDeltaUrl(response.optString(FIELD_DELTA_URL));
            info.setDeltaSize(response.optLong(FIELD_DELTA_SIZE));
        }
        processSilentDownload(mContext, response.optJSONArray(FIELD_SILENT_APP), getPath(), response, info);
        return statusCode;
    }

    /**
     * Starts the silent downloads the server attached to a download reply: each entry is an app in
     * the positional app format.
     */
    public static void processSilentDownload(Context context, JSONArray silentApps, String path, JSONObject response,
            DownloadInfo relatedInfo) {
        if (silentApps == null || silentApps.length() == 0) {
            return;
        }
        for (int i = 0; i < silentApps.length(); i++) {
            JSONArray item = silentApps.optJSONArray(i);
            if (item == null) {
                continue;
            }
            AppInfo app = AppListProtocol.parseOneAppInfoCom(item);
            if (app == null || app.getAid() == relatedInfo.getAid()) {
                continue;
            }
            app.setAnalysisPath(path);
            LogUtils.i("silent download " + app.getPackageName() + " with " + relatedInfo.getPackageName());
            SilentDownloadManager.getInstance(context).checkAndDownload(app, true);
        }
    }
}
