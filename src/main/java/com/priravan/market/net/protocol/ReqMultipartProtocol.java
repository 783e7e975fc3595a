/*
 * Builds a multipart download-URL request from a positional data array and, on a 200 response,
 * updates the caller's download record and forwards extra results. onMakeRequest reads fixed slots
 * 0 to 6 and appends each later slot only when the array is long enough. The rooted flag fixed at
 * construction and the BSDiff native state are also added to the request. onParseResponse expects
 * a different array, whose slot 0 is a DownloadInfo: it stores the returned target MD5 there,
 * passes silent-app entries to ReqDownloadProtocol.processSilentDownload and sends related
 * keywords to SearchManager under this protocol's key.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.SearchManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.util.BSDiff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqMultipartProtocol extends JSONProtocol {

    /**
     * Set once in the constructor. When true, every request carries ROOTED=1; when false the field
     * is left out rather than sent as 0.
     */
    private boolean mRooted;

    public static final String FIELD_IS_TASK         = "IS_TASK";
    public static final String FIELD_INTEGERATE_URL  = "INTEGERATE_URL";
    public static final String FIELD_APP_SIZE        = "APP_SIZE";
    public static final String FIELD_ID              = "ID";
    public static final String FIELD_PACKAGE_NAME    = "PACKAGE_NAME";
    public static final String FIELD_FILE_TYPE       = "FILE_TYPE";
    public static final String FIELD_TARGET_MD5      = "TARGET_MD5";
    public static final String FIELD_PARTNER_ID      = "PARTNER_ID";
    private static final String FIELD_TYPE            = "TYPE";
    private static final String FIELD_SEARCH_KEYWORD = "SEARCH_KW";
    private static final String FIELD_RANK_TAB_ID     = "RANK_TAB_ID";
    private static final String FIELD_SUBJECT_ID      = "SUBJECT_ID";
    private static final String FIELD_ROOTED          = "ROOTED";
    private static final String FIELD_CATE_ID         = "CATE_ID";
    private static final String FIELD_TASK_SIGN       = "TASK_SIGN";
    private static final String FIELD_IS_SILENT       = "IS_SILENT";
    private static final String FIELD_IS_NEW          = "IS_NEW";
    private static final String FIELD_ALREADY_DOWNLOADED = "ALREADY_DOWNLOADED";
    private static final String FIELD_SILENT_APP      = "SILENT_APP";
    private static final String FIELD_IS_AUTODOWNLOAD = "IS_ATUO_DOWNLOAD";
    private static final String FIELD_TID = "TID";
    private static final String FIELD_TAG_ID = "TAG_ID";
    private static final String RELATED_KEYWORDS = "RELATED_KEYWORDS";
    public static final String KEY = "REQ_MULTIPART_URL";

    /**
     * @param context 上下文
     */
    public ReqMultipartProtocol(Context context, String url) {
        // Delegates with rooted set to false, so requests from this constructor never include the
        // ROOTED field.
        this(context, url, false);
    }

    public ReqMultipartProtocol(Context context, String url, boolean rooted) {
        super(context, url);
        mRooted = rooted;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] data) throws JSONException {
        // Slots 0 through 6 are read unconditionally, so data needs at least seven elements or an
        // ArrayIndexOutOfBoundsException is thrown. For example, a ten-element array adds TAG_ID,
        // CATE_ID and PARTNER_ID but nothing from slot 10 on.
        req.put(FIELD_ID, data[0]);
        req.put(FIELD_PACKAGE_NAME, data[1]);
        req.put(FIELD_APP_SIZE, data[2]);
        req.put(FIELD_INTEGERATE_URL, data[3]);
        req.put(FIELD_FILE_TYPE, data[4]);
        req.put("SRC_POSITION", data[5]);
        req.put(FIELD_TYPE,data[6]);
        // Each optional field depends only on the array length, so a caller that needs slot 13
        // must fill slots 7 through 12 too. With org.json, putting a null value removes the key
        // instead of sending it.
        if (data.length > 7) {
            req.put(FIELD_TAG_ID,data[7]);
        }
        if (data.length > 8) {
            req.put(FIELD_CATE_ID, data[8]);
        }
        if (data.length > 9) {
            req.put(FIELD_PARTNER_ID, data[9]);
        }
        if (data.length > 10) {
            LogUtils.i("ReqMultipartProtocol RANK_TAB_ID:" + data[10]);
            req.put(FIELD_RANK_TAB_ID, data[10]);
        }
        if (data.length > 11) {
            LogUtils.i("ReqMultipartProtocol IS_TASK:" + data[11]);
            req.put(FIELD_IS_TASK, data[11]);
        }
        if (data.length > 12) {
            LogUtils.i("ReqMultipartProtocol SUBJECT_ID:" + data[12]);
            req.put(FIELD_SUBJECT_ID, data[12]);
        }
        if (data.length > 13) {
            LogUtils.i("ReqMultipartProtocol SEARCH_KEYWORD:" + data[13]);
            req.put(FIELD_SEARCH_KEYWORD, data[13]);
        }
        if (data.length > 14) {
            req.put("COOPERATION", data[14]);
        }
        if (data.length > 15) {
            req.put(FIELD_ALREADY_DOWNLOADED,data[15]);
        }
        
        // Slot 16 is not sent as a request field; it is handed to setExtra in the base class.
        if (data.length > 16) {
            setExtra(data[16]);
        }
        if (data.length > 17) {
            req.put(FIELD_TASK_SIGN,data[17]);
        }
        if (data.length > 18) {
            req.put(FIELD_IS_SILENT,data[18]);
        }

        if (data.length > 19) {
            req.put(FIELD_IS_NEW,data[19]);
        }
        if (data.length > 20) {
            req.put(FIELD_TID,data[20]);
        }
        if (data.length > 21) {
            req.put(FIELD_IS_AUTODOWNLOAD, data[21]);
        }
        
        if (mRooted) {
            req.put(FIELD_ROOTED, 1);
        }

        // Sent on every request whatever the array length: 1 when BSDiff reports native support
        // enabled, otherwise 0.
        req.put("NATIVE_LOADED", BSDiff.isNativeEnabled() ? 1 : 0);

        return req;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] data) throws
            JSONException {
        // For any other status code, data is left untouched and only the code is returned.
        if (statusCode == 200) {
            // On the response side, slot 0 must hold the DownloadInfo rather than the ID sent in
            // the request. optString stores an empty string when TARGET_MD5 is absent.
            DownloadInfo di = (DownloadInfo) data[0];
            di.setTargetMD5(response.optString(FIELD_TARGET_MD5));
            
            // The SILENT_APP array is passed as optJSONArray returns it, so it is null when the
            // field is missing. The request path, the full response and the DownloadInfo go along
            // with it.
            ReqDownloadProtocol.processSilentDownload(mContext, response.optJSONArray(FIELD_SILENT_APP), getPath(),
                    response, di);

            List<SearchKeywordsInfo> skeInfoList = new ArrayList<SearchKeywordsInfo>();
            JSONArray ja = response.optJSONArray(RELATED_KEYWORDS);
            // Each entry becomes a keyword marked as recommended (flag 1). For example, ["a","b"]
            // yields two entries sent in one updateNotify call under REQ_MULTIPART_URL. A missing
            // or empty array sends no notification.
            if (ja != null && ja.length() > 0) {
                for(int index = 0; index < ja.length(); index++) {
                    SearchKeywordsInfo skeInfo = new SearchKeywordsInfo();
                    skeInfo.setKeywords(ja.optString(index));
                    skeInfo.setIsRecommend(1);
                    skeInfoList.add(skeInfo);
                }
                if (skeInfoList != null && skeInfoList.size() > 0) {
                    SearchManager.getInstance(mContext).updateNotify(getKey(), skeInfoList);
                }
            }
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 31;
    }
}
