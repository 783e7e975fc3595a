/*
 * Builds the request body that reports one download's state change to the server under the
 * POST_DOWNLOAD_STATE key, protocol version 7. The constructor reads the net analysis level from
 * DataPref once. That level and the state passed in decide whether a failed request is kept for
 * later, and the package name names the cached request. onMakeRequest reads a positional inputs
 * array: the first ten entries are required, and entries 10 to 20 are added only when the array is
 * long enough. It then tags the body with the feedback version and logs it to file.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.LogUtilsLocal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交app下载状态
 */
public class PostAppDownloadStateProtocol extends JSONProtocol {

    /** 下载 */
    public static final int STATE_DOWNLOADED = 1;
    
    /** 下载失败 */
    public static final int STATE_FAILED = 0;

    public static final int STATE_DELTA_DOWNLOADED = 2;

    /** 暂停 */
    public static final int STATE_PAUSED = 3;

    /** 删除 */
    public static final int STATE_DELETED = 4;

    /** 从暂停状态恢复 */
    public static final int STATE_RESUME = 5;

    /** 重试 */
    public static final int STATE_RETRY = 6;

    /** 续下 */
    public static final int STATE_RENEW = 7;
    
    /** 主动操作 */
    public static final int STATE_OPERATOR_TYPE_INITIATIVE = 0;
    /** 自动操作 */
    public static final int STATE_OPERATOR_TYPE_AUTO = 1;

    public static final String POST_DOWNLOAD_STATE = "POST_DOWNLOAD_STATE";

    public static final String ID = "ID";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String NET_TYPE = "NET_TYPE";
    public static final String DEST_IP = "DEST_IP";
    public static final String STATE = "STATE";
    /**
     * 下载切换动作类型.该字段为可选字段,若上传所有的状态改变,则该字段无效
     *0.主动操作
     *1.自动操作.包括两个方面:1.省流量模式下,非wifi暂停 2.下载出错后,重试达到一定次数后,自动暂停;
     */
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String ERROR_REASON = "ERROR_REASON";
    /**
     * 断点续传信息盛于.该字段属于可选字段,一般来将当HEADER_INFO无法正常的解析:1.下载失败时 2.下载完成时
     */
    public static final String CON_INFO = "CON_INFO";

    public static final String IS_DELTA = "IS_DELTA";
    public static final String IS_SILENT = "IS_SILENT";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String FIELD_REAL_URL = "REAL_URL";
    public static final String HEADER_INFO = "HEADER_INFO";
    private static final String APK_MD5 = "APK_MD5";

    private static final String MATCH_MD5 = "MATCH_MD5";

    /**
     * 是否后台下载续下类型 1 后台 0 前台续下(默认)
     */
    private static final String TYPE = "TYPE";

    private static final String FEEDBACK_VR= "FVR";
    
    /** THE ACTIVE ID. */
    private static final String FIELD_ACT_ID = "ACT_ID";
    
    /** The partner id. */
    private static final String FIELD_PARTNER_ID = "PARTNER_ID";
    private static final String FIELD_TASK_SIGN = "TASK_SIGN";
    private String mPkgName;

    private int mState;

    private int mAnalysisLevel;

    /**
     * With no package name and state -1, cacheRequestOnFailed returns false and the cache suffix
     * is empty.
     */
    public PostAppDownloadStateProtocol(Context ctx) {
        this(ctx, null, -1);
    }

    public PostAppDownloadStateProtocol(Context ctx, String pkgName, int state) {
        super(ctx);
        mPkgName = pkgName;
        mState = state;
        // Read once here, so a later change to the stored level does not affect this instance.
        mAnalysisLevel = DataPref.getInstance(ctx).getNetAnalysisLevel();
    }

    @Override
    protected boolean cacheRequestOnFailed() {
        // Only failed downloads are cached, and only when bit value 8 of the analysis level is
        // set: level 12 gives 12 & 8 = 8 and caches, while level 4 gives 0 and does not.
        return mState == STATE_FAILED && (mAnalysisLevel & 8) > 0;
    }

    @Override
    public String getKey() {
        return POST_DOWNLOAD_STATE;
    }

    @Override
    protected int onParseResponse(int code, JSONObject content, Object[] ouputs)
            throws JSONException {
        return code;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject body, Object[] inputs) throws JSONException {

        // Entries 0 to 4 are cast to fixed types, so a value of another type throws
        // ClassCastException before the body is finished.
        body.put(ID, (Long) inputs[0]);
        body.put(PACKAGE_NAME, (String) inputs[1]);
        body.put(NET_TYPE, (Integer) inputs[2]);
        body.put(DEST_IP, (String) inputs[3]);
        body.put(STATE, (Integer) inputs[4]);
        body.put(ACTION_TYPE, inputs[5]);
        // ERROR_REASON becomes an array of arrays, one inner array per row, and is left out when
        // inputs[6] is null or empty.
        String[][] errors = (String[][]) inputs[6];
        if (errors != null && errors.length > 0) {
            JSONArray errorArray = new JSONArray();
            for (String[] errorsInfo : errors) {
                // Stops at the first null row, so rows after it are dropped: {{a,b}, null, {c}}
                // yields [[a,b]].
                if (errorsInfo == null) {
                    break;
                }
                JSONArray errorInfo = new JSONArray();
                for (String error : errorsInfo) {
                    errorInfo.put(error);
                }
                errorArray.put(errorInfo);
            }
            body.put(ERROR_REASON, errorArray);
        }
        // Each string becomes one element of CON_INFO, and the key is skipped when inputs[7] is
        // null or empty.
        String[] conInfo = (String[]) inputs[7];
        if (conInfo != null && conInfo.length > 0) {
            JSONArray conInfoArray = new JSONArray();
            for (String info : conInfo) {
                conInfoArray.put(info);
            }
            body.put(CON_INFO, conInfoArray);
        }
        // inputs[8] and inputs[9] must be non-null Booleans, because unboxing null throws; true is
        // sent as 1 and false as 0.
        body.put(IS_DELTA, ((Boolean) inputs[8]) ? 1 : 0);
        body.put(IS_SILENT, ((Boolean) inputs[9]) ? 1 : 0);
        // Entries from index 10 on are optional and tested by array length, so reaching a later
        // index needs every slot before it: sending TASK_SIGN needs an array of 21 entries.
        if (inputs.length > 10) {
            body.put(DOWNLOAD_URL, (String) inputs[10]);
        }
        if (inputs.length > 11) {
            body.put(TYPE, inputs[11]);
        }
        if (inputs.length > 12) {
            body.put(FIELD_ACT_ID, inputs[12]);
        }
        if (inputs.length > 13) {
            body.put(FIELD_PARTNER_ID, inputs[13]);
        }
        // HEADER_INFO follows the same row rules as ERROR_REASON, except that a non-null empty
        // array is still sent as [].
        if (inputs.length > 14) {
            String[][] header = (String[][]) inputs[14];
            if (header != null) {
                JSONArray headerArray = new JSONArray();
                for (String[] headerInfo : header) {
                    if (headerInfo == null) {
                        break;
                    }
                    JSONArray headerValue = new JSONArray();
                    for (String error : headerInfo) {
                        headerValue.put(error);
                    }
                    headerArray.put(headerValue);
                }
                body.put(HEADER_INFO, headerArray);
            }
        }
        if (inputs.length > 15) {
            body.put(APK_MD5, inputs[15]);
        }
        if (inputs.length > 16) {
            body.put(MATCH_MD5, inputs[16]);
        }
        if (inputs.length > 17) {
            body.put("COOPERATION", inputs[17]);
        }
        if (inputs.length > 18) {
            body.put(FIELD_REAL_URL, inputs[18]);
        }
        // inputs[19] is not written to the body but handed to setExtra.
        if (inputs.length > 19) {
            setExtra(inputs[19]);
        }
        if (inputs.length > 20) {
            body.put(FIELD_TASK_SIGN, inputs[20]);
        }
        // FVR is always added, after all optional fields.
        body.put(FEEDBACK_VR, BuildOption.FEEDBACK_VR);
        LogUtilsLocal.log2File(POST_DOWNLOAD_STATE+" "+body);
        return body;
    }

    @Override
    protected String getRequestCacheFileNameSuffix() {
        // Falls back to an empty suffix when no package name was given.
        return mPkgName == null ? "" : mPkgName;
    }

    @Override
    public int getVersion() {
        return 7;
    }
}
