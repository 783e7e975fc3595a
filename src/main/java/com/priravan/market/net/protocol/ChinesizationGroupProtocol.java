/*
 * Parses a paged list of app groups and an optional banner section into caller-supplied lists.
 * onMakeRequest sends the start index and page size from args[0] and args[1]. onParseResponse
 * reads args as the group list, then optionally the banner list and a banner-label list, clearing
 * and refilling each in place. Group apps are parsed by AppListProtocol.parseOneAppInfoCom and
 * banners by AppListProtocol.parseBannerInfo, after which banner positions are shifted down by
 * one.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.NecessaryGroupInfo;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChinesizationGroupProtocol extends JSONProtocol {

    // 请求参数
    public static final String LIST_INDEX_START = "LIST_INDEX_START";
    public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    // 应答元素
    public static final String PARENT_GROUP = "SUBJECT_INFO";
    public static final String CHILD_GROUP = "APP_INFO";
    public static final String KEY = "CHINESIZATION_LIST_DISCOVERY";
    public static final String BANNER = "BANNER";

    public ChinesizationGroupProtocol(Context context) {
        super(context);
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject object, Object[] args) throws JSONException {
        if (object != null) {
            List<NecessaryGroupInfo> parentGroupList = null;
            List<BannerInfo> bannerList = null;
            List<BannerMultipleLabelInfo> bannerLabelList = null;
			/*Object[] args 参数为
			0: List<NecessaryGroupInfo>,
			1: List<BannerInfo>
			*/
            if (args.length >= 2) {
                parentGroupList = (List<NecessaryGroupInfo>) args[0];
                bannerList = (List<BannerInfo>) args[1];
                if (args.length >= 3 && args[2] instanceof List) {
                    // 自定义标签
                    bannerLabelList = (List<BannerMultipleLabelInfo>) args[2];
                }
            } else if (args.length == 1) {
                parentGroupList = (List<NecessaryGroupInfo>) args[0];
            }

            // getString throws JSONException when DATA is missing, so a response without it fails
            // before banners are read.
            String dataStr = object.getString("DATA");
            String bannerStr = null;

            // 分组列表解析
            if (!StringUtils.isEmpty(dataStr) && parentGroupList != null) {
                // 更新分组列表
                parentGroupList.clear();

                JSONArray dataArr = new JSONArray(dataStr);
                // Each DATA entry is an object holding a SUBJECT_INFO array (0 id, 1 name, 3
                // display flag) and an APP_INFO array of app arrays.
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject obj = (JSONObject) dataArr.opt(i);
                    JSONArray subjectInfo = obj.getJSONArray(PARENT_GROUP);
                    JSONArray appInfoList = obj.getJSONArray(CHILD_GROUP);

                    List<AppInfo> apps = new Vector<AppInfo>();
                    for (int j = 0; j < appInfoList.length(); j++) {
                        JSONArray app = appInfoList.getJSONArray(j);
                        AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(app);
                        // The group name is taken from the last element of each app array,
                        // whatever that array's length.
                        appInfo.setGroupName(app.optString(app.length() - 1));
                        apps.add(appInfo);
                    }

                    // Groups with no apps are skipped; the bind path still uses the JSON index i,
                    // e.g. DATA/1/APP_INFO.
                    if (apps.size() > 0) {
                        NecessaryGroupInfo necessaryGroupInfo = new NecessaryGroupInfo();
                        necessaryGroupInfo.setId(subjectInfo.optLong(0));
                        necessaryGroupInfo.setGroupName((subjectInfo.optString(1)));
                        necessaryGroupInfo.setShowDisplay(subjectInfo.optInt(3));
                        necessaryGroupInfo.setItems(apps);
                        parentGroupList.add(necessaryGroupInfo);
                        bindDataByPath(apps, "DATA", String.valueOf(i), CHILD_GROUP);
                    }
                }
            }

            // banner解析
            if (object.has(BANNER)) {
                bannerStr = object.getString(BANNER);
                if (!StringUtils.isEmpty(bannerStr) && bannerList != null) {
                    bannerList.clear();
                    if (bannerLabelList != null) {
                        bannerLabelList.clear();
                    }
                    // The response's CACHE_EXPIRED_RES flag is forwarded, and optBoolean gives
                    // false when it is absent.
                    AppListProtocol.parseBannerInfo(this, bannerStr, bannerList, bannerLabelList, false, null, mContext, object.optBoolean("CACHE_EXPIRED_RES"), 0);
                    // Example: a banner parsed at position 3 ends at 2; this runs after every
                    // banner parse, so each stored position is one lower than in the banner data.
                    for (BannerInfo info : bannerList) {
                        //所有banner位置前移一位
                        info.setPosition(info.getPosition() - 1);
                    }
                }
            }
        }
        return responseCode;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] args) throws JSONException {
		/*Object[] args 参数为
		0: LIST_INDEX_START,
		1: LIST_INDEX_SIZE,
		*/
        jsonObject.put(LIST_INDEX_START, args[0]);
        jsonObject.put(LIST_INDEX_SIZE, args[1]);

        return jsonObject;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean notifyUseCache() {
        return true;
    }
}
