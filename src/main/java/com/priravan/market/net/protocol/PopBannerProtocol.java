/*
 * Requests the pop banner list and turns the response into PopBannerInfo entries for the caller's
 * list. A request carries no extra fields. A 200 response is cached through DataPref, together
 * with its timestamp, before it is parsed; any other outcome clears the cached value.
 * parsePopBannerData is public and static, so it can parse any response object without a protocol
 * instance. SHOW_PARAMS fans one banner out into extra clones, one for each position key and tag.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopBannerProtocol extends JSONProtocol {

    private static final String KEY = "POP_BANNER";
    private static final String DATA = "DATA";
    private static final String POS_SHOW = "POS_SHOW";
    private static final String JUMP_DEFINE = "JUMP_DEFINE";
    private static final String CLOSE_FLG = "DISPLAY_FLG";
    private static final String BANNER_ID = "BANNERID";
    private static final String ICON_NAME = "ICON_NAME";
    private static final String CODE = "CODE";

    private static final String GIFURL = "GIFURL";
    private static final String GIFENDTIME = "GIFENDTIME";
    private static final String BANNER_TYPE = "BANNER_TYPE";
    private static final String IMAGE_TYPE = "IMAGE_TYPE";
    private static final String TIME_OUT = "TIME_OUT";
    private static final String SHOW_PARAMS = "SHOW_PARAMS";
    public static final String TIMESTAMP = "TIMESTAMP";
    
    public PopBannerProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject constructJson, Object[] params)
            throws JSONException {
        return constructJson;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject responseJson,
                                  Object[] params) throws JSONException {
        // params must hold at least one element; its list is cleared before any parsing, so it
        // ends empty on failure.
        List<PopBannerInfo> infoList = (List<PopBannerInfo>) params[0];
        if (infoList != null) {
            infoList.clear();
        }
        // The cache is also cleared when the caller passes a null list, even on a 200 response.
        if (responseJson != null && statusCode == 200 && infoList != null) {
            DataPref.getInstance(mContext).setReqPopBannerTimestamp(responseJson.optLong(TIMESTAMP));
            DataPref.getInstance(mContext).setPopBanner(responseJson);
            parsePopBannerData(responseJson, infoList);
        } else {
            DataPref.getInstance(mContext).setPopBanner(null);
        }
        return statusCode;
    }

    /**
     * 解析弹出banner数据到数据模型
     *
     * @return 状态码
     */
    public static int parsePopBannerData(JSONObject responseJson,
                                         List<PopBannerInfo> infoList) {
        // The code comes from the JSON body and is 0 when CODE is absent; it is unrelated to the
        // HTTP status.
        int statusCode = responseJson.optInt(CODE);
        JSONArray array = responseJson.optJSONArray(DATA);
        int length;
        if (array == null) {
            length = 0;
        } else {
            length = array.length();
        }
        List<PopBannerInfo> tempInfoList = new ArrayList<PopBannerInfo>();
        for (int i = 0; i < length; i++) {
            JSONObject obj = array.optJSONObject(i);
            LaunchBaseInfo launchInfo = LaunchManager.getInstance().parseLaunch(obj.optJSONObject(JUMP_DEFINE));
            // A hidden entry adds a null to the temporary list, which keeps that list's indices
            // lined up with the DATA array for mergeUnbindMetadata.
            if (LaunchManager.getInstance().checkBannerShouldHiden(
                    MarketApplication.getApplication(), launchInfo)) {
                tempInfoList.add(null);
                mergeUnbindMetadata(tempInfoList, responseJson, DATA);
                continue;
            }
            PopBannerInfo info = new PopBannerInfo();
            info.setBannerId(obj.optString(BANNER_ID));
            info.setIconUrl(obj.optString(GIFURL));
            // The temporary list holds only base entries, never the clones added to infoList
            // below.
            tempInfoList.add(info);
            try {
                // BANNER_TYPE is 1-based and defaults to 1, the first constant; a value of 0 gives
                // index -1, which throws and falls back to PopType.
                info.setBannerType(PopBannerInfo.EBannerType.values()[obj.optInt(BANNER_TYPE, 1) - 1]);
            } catch (Exception e) {
                info.setBannerType(PopBannerInfo.EBannerType.PopType);
            }
            if (info.getBannerType() == PopBannerInfo.EBannerType.QuickIcon) {
                info.setIconName(obj.optString(ICON_NAME, "示例商店"));
            }
            try {
                // Uses the same 1-based mapping, with StaticType as the fallback for an
                // out-of-range value.
                info.setImageType(PopBannerInfo.EImageType.values()[obj.optInt(IMAGE_TYPE, 1) - 1]);
            } catch (Exception e) {
                info.setImageType(PopBannerInfo.EImageType.StaticType);
            }
            info.setCloseFlg(obj.optInt(CLOSE_FLG));
            info.setPopShow(obj.optInt(POS_SHOW));
            // Seconds become milliseconds: 60 becomes 60000.
            info.setEndTime(obj.optLong(GIFENDTIME) * 1000);
            info.setLaunchInfo(launchInfo);
            // optString gives the launch definition as text, or an empty string when JUMP_DEFINE
            // is absent.
            info.setLaunchString(obj.optString(JUMP_DEFINE));
            info.setTimeout(obj.optInt(TIME_OUT, 0));
            JSONObject showParams = obj.optJSONObject(SHOW_PARAMS);
            // With SHOW_PARAMS, the base entry is still added, followed by one clone for each tag
            // under each of the four keys checked.
            if (showParams != null) {
            	//没有标签
                info.setShowTagFlg(-1);
                infoList.add(info);
                JSONArray popShowParam = showParams.optJSONArray("2097152");
                JSONArray entryShowParam = showParams.optJSONArray("4194304");
                JSONArray fixentryShowParam = showParams.optJSONArray("8388608");
                JSONArray firstPageShowParam = showParams.optJSONArray("16777216");
                if (popShowParam != null) {
                    for (int m = 0; m < popShowParam.length(); m++) {
                        // Each clone copies the fully populated base entry and then overrides
                        // popShow, tag and id. For key 4194304 with tags [3, 5] and id b1, the new
                        // ids are 4194304, the divider, b1, the divider, then 3 or 5.
                        PopBannerInfo popinfo = info.clone();
                        int tagFlg = popShowParam.optInt(m);
                        popinfo.setPopShow(2097152);
                        popinfo.setBannerId("2097152"
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + info.getBannerId()
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + String.valueOf(tagFlg));
                        popinfo.setShowTagFlg(tagFlg);
                        infoList.add(popinfo);
                    }
                }
                if (entryShowParam != null) {
                    for (int m = 0; m < entryShowParam.length(); m++) {
                        PopBannerInfo popinfo = info.clone();
                        int tagFlg = entryShowParam.optInt(m);
                        popinfo.setPopShow(4194304);
                        popinfo.setBannerId("4194304"
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + info.getBannerId()
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + String.valueOf(tagFlg));
                        popinfo.setShowTagFlg(tagFlg);
                        infoList.add(popinfo);
                    }
                }
                if (fixentryShowParam != null) {
                    for (int m = 0; m < fixentryShowParam.length(); m++) {
                        PopBannerInfo popinfo = info.clone();
                        int tagFlg = fixentryShowParam.optInt(m);
                        popinfo.setPopShow(8388608);
                        popinfo.setBannerId("8388608"
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + info.getBannerId()
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + String.valueOf(tagFlg));
                        popinfo.setShowTagFlg(tagFlg);
                        infoList.add(popinfo);
                    }
                }
                if (firstPageShowParam != null) {
                    for (int m = 0; m < firstPageShowParam.length(); m++) {
                        PopBannerInfo popinfo = info.clone();
                        int tagFlg = firstPageShowParam.optInt(m);
                        popinfo.setPopShow(16777216);
                        popinfo.setBannerId("16777216"
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + info.getBannerId()
                                + StringFormatUtils.POPBANNER_SAME_ADD_DIVIDER
                                + String.valueOf(tagFlg));
                        popinfo.setShowTagFlg(tagFlg);
                        infoList.add(popinfo);
                    }
                }
            } else {
            	//没有标签
                info.setShowTagFlg(-1);
                infoList.add(info);
            }
            // The merge runs after every entry, each time with the temporary list as long as the
            // entries handled so far.
            mergeUnbindMetadata(tempInfoList, responseJson, DATA);
        }
        return statusCode;
    }

    @Override
    protected int getVersion() {
        return 6;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
