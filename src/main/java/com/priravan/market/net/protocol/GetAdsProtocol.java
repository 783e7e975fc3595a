/*
 * Fetches recommendation ads without caching. The DATA rows are turned into AdsImageInfo objects
 * with parseRecommendInfo, and launch-screen ads that LaunchManager says to hide are dropped from
 * the caller's list. recommendInfoToArray writes an AdsImageInfo back out as a JSON array. The
 * caller's list is cleared on every response, and an optional AtomicInteger receives the style
 * value.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  <p>广告列表</p>
 *  KEY - "GET_RECOMMEND_NEW"
 */
public class GetAdsProtocol extends AppListProtocol {

    public static final String KEY = "GET_RECOMMEND_NEW";

    public static final String FIELD_STYLE = "STYLE";

    public GetAdsProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }
    
    /**
     * Assigns mCode, a field declared outside this class.
     */
    public void setCode(int code){
        this.mCode = code;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        return root;
    }

    @Override
    protected int onParseResponse(int status, JSONObject detaObj, Object[] params) throws JSONException {
        List<AdsImageInfo> appList = (List<AdsImageInfo>) params[0];
        // The list is cleared before the status check, so the caller gets an empty list on any
        // non-200 response.
        appList.clear();
        if (status == 200) {
            analaysisResponseRecommend(appList, detaObj);
            // The style is optional; optInt writes 0 when STYLE is missing.
            if (params.length > 1 && params[1] instanceof AtomicInteger) {
                AtomicInteger style = (AtomicInteger) params[1];
                style.set(detaObj.optInt(FIELD_STYLE));
            }
        }

        return status;
    }

    @Override
    protected boolean notifyUseCache() {
        return false;
    }

    /**
     * <p>解析推荐列表的json字符串</p>
     * @param output 存储解析后的结果
     * @param root json对象
     * @return 是否有异常 true：无异常 false：有异常
     */
    private boolean analaysisResponseRecommend(List<AdsImageInfo> output, JSONObject root) {
        // Holds the filtered items for the caller, while adsImages keeps every parsed item, hidden
        // launch ads included, for bindDataByPath.
        Vector<AdsImageInfo> launchBannerList = new Vector<AdsImageInfo>();
        try {
            // getString throws if KEY or DATA is missing, which is caught below. The method then
            // returns false and leaves the cleared list empty.
            String key = root.getString("KEY");
            // A response whose KEY differs from GET_RECOMMEND_NEW is ignored, but the method still
            // returns true.
            if (!StringUtils.isEmpty(key) && getKey().equals(key)) {
                String value = root.getString("DATA");
                if (!StringUtils.isEmpty(value)) {
                    JSONArray arrayAll = new JSONArray(value);
                    int count = arrayAll.length();
                    List<AdsImageInfo> adsImages = new ArrayList<AdsImageInfo>(count);
                    for (int i = 0; i < count; i++) {
                        JSONArray array = arrayAll.getJSONArray(i);
                        AdsImageInfo itemInfo = parseRecommendInfo(array);
                        // Type 10 marks a launch-screen ad, which is kept only when
                        // checkBannerShouldHiden returns false; every other type is always kept.
                        if (itemInfo.getType() == 10) {
                            // 启动页广告 处理
                            if (!LaunchManager.getInstance().checkBannerShouldHiden(mContext,
                                    itemInfo.getLaunchInfo())) {
                                launchBannerList.add(itemInfo);
                            }
                        } else {
                            launchBannerList.add(itemInfo);
                        }
                        adsImages.add(itemInfo);
                    }
                    bindDataByPath(adsImages, "DATA");
                }
            }
        } catch (JSONException e) {
            // Any failure in the loop discards all items parsed so far, because output is filled
            // only after the loop finishes.
            LogUtils.e("Subject ERROR!", e.fillInStackTrace());
            return false;
        }
        if (output != null) {
            output.addAll(launchBannerList);
        }
        return true;
    }

    /**
     * <p>将Json对象转成AdsImageInfo对像</p>
     * @param objRecommend json对象
     * @return 推荐对像
     */
    public static AdsImageInfo parseRecommendInfo(JSONArray objRecommend) throws JSONException {
        // Index 0 is the type. Type 10 rows use their own layout of wifi URL, id, 3G URL, launch
        // info, title and gif. All other rows share indexes 1 to 5 (action param, 3G URL, subject
        // name, id, analysis info), and the type-specific fields start at index 6.
        AdsImageInfo info = new AdsImageInfo();
        int type = objRecommend.optInt(0);
        info.setType(type);
        if (type == 10) {
            String urlWifi = objRecommend.optString(1);
            // An empty string leaves the setter uncalled, so the field keeps its default.
            if (!StringUtils.isEmpty(urlWifi)) {
                info.setUrlWifi(urlWifi);
            }
            info.setId(objRecommend.optLong(2));
            info.setUrl3G(objRecommend.optString(3));
            info.setLaunchInfoStr(objRecommend.optString(4));
            info.setAdsTitle(objRecommend.optString(5));
            info.setUrlGif(objRecommend.optString(6));
            return info;
        }

        info.setActionParam(objRecommend.optString(1));
        String url3g = objRecommend.optString(2);
        if (!StringUtils.isEmpty(url3g)) {
            info.setUrl3G(url3g);
        }
        String subjectName = objRecommend.optString(3);
        if (!StringUtils.isEmpty(subjectName)) {
            info.setSubjectName(subjectName);
        }

        info.setId(objRecommend.optLong(4));
        info.setaInfo(objRecommend.optString(5));

        // Type 1 holds an app array at index 6, which shifts wifi URL, title and gif to 7 to 9.
        // Type 2 has nothing there, so they sit at 6 to 8. For example, [2, p, u3g, name, 5, a,
        // wifi, t, gif] gives id 5 and title t.
        if (type == 1) {
            JSONArray oneAppObj = objRecommend.optJSONArray(6);
            if (oneAppObj != null) {
                info.setAppInfo(parseOneAppInfoCom(oneAppObj, AppInfo.class));
            }

            info.setUrlWifi(objRecommend.optString(7));
            info.setAdsTitle(objRecommend.optString(8));
            info.setUrlGif(objRecommend.optString(9));
        } else if (type == 2) {
            info.setUrlWifi(objRecommend.optString(6));
            info.setAdsTitle(objRecommend.optString(7));
            info.setUrlGif(objRecommend.optString(8));
        } else {
            info.setMethod(objRecommend.optInt(6));
            info.setUrlWifi(objRecommend.optString(7));
            info.setAdsTitle(objRecommend.optString(8));
            info.setUrlGif(objRecommend.optString(9));
        }

        return info;
    }

    /**
     * <p>AdsImageInfo转换Json对象</p>
     * @param recomInfo 推荐对像
     * @return 结果
     */
    public static JSONArray recommendInfoToArray(AdsImageInfo recomInfo) throws JSONException {
        // Type 10 writes five elements: type, wifi URL, id, 3G URL and launch info. Other types
        // write type, action param, wifi URL, subject name, id and analysis info. Then comes a
        // type-specific part (an app array plus 3G URL for type 1, the 3G URL for type 2, method
        // plus 3G URL otherwise), and the title comes last.
        JSONArray obj = new JSONArray();
        obj.put(recomInfo.getType());
        int type = recomInfo.getType();
        if (type == 10) {
            obj.put(recomInfo.getUrlWifi()).put(recomInfo.getId()).put(recomInfo.getUrl3G())
                    .put(recomInfo.getLaunchInfoStr());
            return obj;
        }

        obj.put(recomInfo.getActionParam()).put(recomInfo.getUrlWifi()).put(recomInfo.getSubjectName())
                .put(recomInfo.getId()).put(recomInfo.getAnalysisInfo());

        if (type == 1) {
            obj.put(createAppInfoJsonArray(recomInfo.getAppInfo())).put(recomInfo.getUrl3G());
        } else if (type == 2) {
            obj.put(recomInfo.getUrl3G());
        } else {
            obj.put(recomInfo.getMethod()).put(recomInfo.getUrl3G());
        }

        obj.put(recomInfo.getAdsTitle());

        return obj;
    }
}
