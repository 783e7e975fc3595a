/*
 * Requests one page of a ranking tab's app list and parses the reply into the caller's list in
 * obj[0]. onMakeRequest must run before parsing and caching, because it records the tab id.
 * fillAppInfoExtroData stamps that id onto each app, and getCacheFileName appends it so each tab
 * gets its own cache file. The reply also carries a display style, which is saved per tab in
 * DataPref, and each row's last two elements give the app flag and group name.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankItemProtocol extends AppListProtocol {
    public final static String KEY = "RANK_APP_LIST";

    public final static String TAB_ID = "TAB_ID";

    public final static String STYLE = "STYLE";

    public final static String BANNER = "BANNER";

    /**
     * Tab id of the most recent request, shared by cache naming, per-app tagging and the fallback
     * tab for the style setting.
     */
    private int tabId;

    /**
     * Fixed seed, so each new instance yields the same sequence of letters from getRandom3Str.
     */
    private Random random = new Random(1000000);

    public RankItemProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj)
            throws JSONException {
        // obj is start index, page size and tab id in that order; the tab id must be an Integer,
        // or the cast below throws ClassCastException.
        data.put("LIST_INDEX_START", obj[0]);
        data.put("LIST_INDEX_SIZE", obj[1]);
        data.put(TAB_ID, obj[2]);
        tabId = (Integer) obj[2];
        return data;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res,
            Object[] obj) throws JSONException {
        if (res == null || obj == null || obj.length == 0) {
            return resultCode;
        }
        @SuppressWarnings("unchecked")
        List<AppInfo> list = (List<AppInfo>)obj[0];
        // On a cache-expired reply a fresh list replaces obj[0], leaving the caller's old list
        // object untouched; otherwise the existing list is emptied and refilled in place.
        if (isCacheExpiredRes(res)) {
            list = new ArrayList<AppInfo>(20);
            obj[0] = list;
        } else {
            list.clear();
        }

        // DATA is read as a string and parsed again; when it is missing or empty, the list stays
        // empty and nothing is bound.
        String dataStr = res.optString("DATA");
        if (!StringUtils.isEmpty(dataStr)) {
            JSONArray dataArr = new JSONArray(dataStr);
            for (int i = 0; i < dataArr.length(); i++) {
                JSONArray extraData = dataArr.getJSONArray(i);
                AppInfo info = parseOneAppInfo(extraData);
                if (info != null) {
                    list.add(info);
                }
            }
            bindDataByPath(list, "DATA");
        }

        parseNextStartIndex(res);
        parseResponseBanner(res,obj);

        // Defaults to style 1 only when STYLE is absent; a present but non-numeric STYLE gives 0
        // through optInt.
        int dailyStyle = 1;

        if (res.has(STYLE)){
            dailyStyle = res.optInt(STYLE);
        }

        DataPref dataPref = DataPref.getInstance(mContext);

        // Prefers the tab id echoed by the server and falls back to the one sent in the request.
        int appTabId = res.optInt(TAB_ID, tabId);

        dataPref.setDailyStyle(appTabId, dailyStyle);

        return resultCode;
    }

    /**
     * Sets each parsed app's rank tab to the id recorded by the last onMakeRequest.
     */
    @Override
    protected void fillAppInfoExtroData(BaseInfo info) {
        ((AppInfo) info).setRankTabId(tabId);
    }

    private AppInfo createAppInfo(){

        AppInfo appInfo = new AppInfo();

        appInfo.setAid(1357869);//id
        appInfo.setPackageName("com.sample.app" + System.currentTimeMillis() + getRandom3Str());//packagename
        appInfo.setIconUrl("http://img.market.example/data1/icon/201402/13/com.sample.app_53946200_72.jpg");//软件logopath
        appInfo.setAppName(getRandom3Str() + "-" + System.currentTimeMillis());//软件名称
        appInfo.setAppStars((float) 8.0);//软件得分
        appInfo.setCommentsNumber("596");
        appInfo.setAuthor("示例科技有限公司");
        appInfo.setSafeState(1);
        appInfo.setAppSize(4778542);//软件大小
        appInfo.setAppCategoryId(51);//软件类型

        appInfo.setDownloadNumber("100万+");
        appInfo.setIntegrateUrl("http://apk.market.example/data1/apk/201402/13/com.sample.app_53946200.apk");
        appInfo.setAppVersionCode(146);

        appInfo.setAppVersionName("3.0.5.1");//版本号
        appInfo.setAppPromulgateTime("最新上架");//发布日期

        appInfo.setLibs(new ArrayList<String>());

        appInfo.setCornerIconUrl("http://img.market.example/img/201401/23/30025200.png");
        appInfo.setSignature("-2128663842,-1003730887");
        appInfo.setOfficial(true);
        appInfo.setOfficialIconUrl("http://img.market.example/img/201302/22/57875300.png");

        appInfo.setFileType(1);
        appInfo.setBriefDescription("七彩来显是一款风靡全球的来电即时分享应用!在不同分类中随心选择");

        return appInfo;
    }

    /**
     * Each letter is 'a' plus nextInt(26), so draws of 0, 1 and 25 give "abz".
     */
    private String getRandom3Str() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < 3; ++i) {
            sb.append((char) ('a' + random.nextInt(26)));
        }
        LogUtils.e("random3Str="+sb.toString());
        return sb.toString();
    }

    @Override
    protected String getCacheFileName(Object... obj) {
        // Example: tab 7 appends "_TAB_ID_7" to the base name, keeping tabs from overwriting one
        // another's cache.
        return super.getCacheFileName(obj) + "_TAB_ID_" + tabId;
    }

    @Override
    protected AppInfo parseOneAppInfo(JSONArray dataArr) throws JSONException {
        // Example: in a 30-element row, index 29 gives the app flag and index 28 the group name;
        // missing values fall back to 0 and "".
        AppInfo info = parseOneAppInfoCom(dataArr, AppInfo.class);
        info.setAppFlg(dataArr.optInt(dataArr.length() - 1));
        info.setGroupName(dataArr.optString(dataArr.length() - 2));
        return info;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
