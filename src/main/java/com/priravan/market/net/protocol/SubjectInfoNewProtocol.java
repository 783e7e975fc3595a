/*
 * Requests a page of subjects for the discovery list, optionally for one category, and parses each
 * returned row into a SubjectInfoNew. While parsing, each subject is matched against the local
 * approval records kept by HighOpinionManager, so its liked flag and approval count follow the
 * larger of the server and local counts. Banner data in the same response goes to
 * AppListProtocol.parseBannerInfo. The cache file name includes the protocol version.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectInfoNewProtocol extends JSONProtocol {
    public static final String KEY = "SUBJECT_LIST_DISCOVERY";

    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String LIST_INDEX_START = "LIST_INDEX_START";//列表开始的位置
    public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";//列表大小
    private static final String BANNER = "BANNER";
    /**
     * Returned by getVersion and appended to the cache file name, so raising it moves caching to a
     * new file name.
     */
    public static final int VERSION = 3;

    public SubjectInfoNewProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean notifyUseCache() {
        return true;
    }

    @Override
    protected String getCacheFileName(Object... params) {
        // Built from the stored mInput, not from params. If the third stored input is 5, the name
        // is SUBJECT_LIST_DISCOVERY5_v3, with no separator. With fewer than three inputs the name
        // is SUBJECT_LIST_DISCOVERY_v3.
        return getKey() + (mInput != null && mInput.length > 2 ? mInput[2] : "") + "_v" + getVersion();
    }

    @Override
    protected int getVersion() {
        return VERSION;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject json, Object[] params)
            throws JSONException {
        // params are start index, page size and an optional category id, sent only when a third
        // entry exists. Null params give a null request object.
        if (params != null) {
            json.put(LIST_INDEX_START, params[0]);
            json.put(LIST_INDEX_SIZE, params[1]);
            if (params.length >= 3) {
                json.put(CATEGORY_ID, params[2]);
            }
            return json;
        }
        return null;
    }

    /**
     * Maps one positional array onto a SubjectInfoNew. Absent positions fall back to the opt
     * defaults of 0 or an empty string, so a short array still yields an object. Returns null only
     * for a null array.
     */
    public static SubjectInfoNew parseOneSubjectInfo(JSONArray jsonArray) {


        SubjectInfoNew subInfo = null;

        if (jsonArray == null) {
            return subInfo;
        }

        subInfo = new SubjectInfoNew();

        subInfo.setSubType(jsonArray.optInt(0)); // 专题类型
        subInfo.setSubId(jsonArray.optLong(1)); // 专题ID
        subInfo.setSubName(jsonArray.optString(2)); // 专题标题
        subInfo.setImageWifiUrl(jsonArray.optString(3)); // WIFI环境图片地址
        subInfo.setImage3GURL(jsonArray.optString(4)); // 3G环境图片地址
        subInfo.setSubModifyDate(jsonArray.optString(5)); // 专题发表时间
        subInfo.setSubReadTotal(jsonArray.optString(6)); // 专题浏览总数
        // Approval total arrives as a string and is parsed leniently, so an empty, null or
        // non-numeric value becomes 0.
        subInfo.setSubApproveTotal(jsonArray.optInt(7, 0)); // 专题点赞总数
        subInfo.setSubWapUrl(jsonArray.optString(8)); // 专题详情URL
        subInfo.setSubCommentNum(jsonArray.optInt(9)); //专题评论数量
        subInfo.setSubjectDesc(jsonArray.optString(10));//专题描述

        return subInfo;
    }

    @Override
    protected int onParseResponse(int status, JSONObject json, Object[] params) throws JSONException {
        // Only a 200 status with a body is parsed. Any other status is returned unchanged and the
        // output lists are not touched.
        if (status == 200 && json != null) {
            if ((params != null) && (params.length >= 1)) {

                // params[0] is the caller's subject list. It is emptied here, so afterwards it
                // holds only this response's subjects.
                List<SubjectInfoNew> subInfoList = (List<SubjectInfoNew>) params[0];
                subInfoList.clear();

                // getString throws JSONException when the DATA key is absent.
                String data = json.getString("DATA");//[[]]
                if (!StringUtils.isEmpty(data) && subInfoList != null) {
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray appJSONArray = jsonArray.getJSONArray(i);
                        SubjectInfoNew appInfo = parseOneSubjectInfo(appJSONArray);
                        if (appInfo != null) {
                            // The lookup key combines the subject id, the subject type as text and
                            // type 1.
                            HighOpinionInfo highOpinionInfo = new HighOpinionInfo();
                            highOpinionInfo.setId(appInfo.getSubId());
                            highOpinionInfo.setPkg(appInfo.getSubType() + "");
                            highOpinionInfo.setType(1);

                            HighOpinionInfo highLevelInfo = HighOpinionManager
                                    .getInstance(mContext).isHighOpinion(highOpinionInfo);
                            // No local record means not liked. With a record, the larger count
                            // wins: server 12 against local 10 stores 12 locally, while server 8
                            // against local 10 shows 10 on the subject.
                            if (highLevelInfo == null) {
                                appInfo.setGood(false);
                            } else {
                                appInfo.setGood(true);
                                if (appInfo.getSubApproveTotal() > highLevelInfo.getCount()) { // 如果服务器下的点赞数大于本地表的计数
                                    highLevelInfo.setCount(appInfo.getSubApproveTotal());
                                    HighOpinionManager.getInstance(mContext)
                                            .updateHighOpinion(highLevelInfo);
                                } else {
                                    appInfo.setSubApproveTotal(highLevelInfo.getCount());
                                }
                            }
                            subInfoList.add(appInfo);
                        }
                    }
                    // The filled list is bound to the DATA path of the response.
                    bindDataByPath(subInfoList, "DATA");
                }
            }

            // params[1], if present, receives the banners and is cleared first. A List in
            // params[2] is also cleared and passed to parseBannerInfo.
            if ((params != null) && (params.length >= 2)) {
                List result = (List) params[1];
                result.clear();
                String data = null;
                if (json.has(BANNER)) {
                    data = json.getString(BANNER);
                    if (!StringUtils.isEmpty(data) && result != null) {
                        List isGood = null;
                        if (params.length >= 3 && params[2] instanceof List) {
                            isGood = (List) params[2];
                            isGood.clear();
                        }
                        // The response's CACHE_EXPIRED_RES flag is passed along and defaults to
                        // false when absent.
                        AppListProtocol.parseBannerInfo(this, data, result, isGood,
                                false, null, mContext, json.optBoolean("CACHE_EXPIRED_RES"), 0);
                    }
                }
            }
        }
        return status;
    }
}
