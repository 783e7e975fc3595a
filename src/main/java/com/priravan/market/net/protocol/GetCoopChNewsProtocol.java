/*
 * Parses the news feed of a cooperation channel. onParseResponse reads the optional APP_INFO entry
 * once, then turns each DATA entry into a CooperateNewsInfo that carries that same app data plus
 * the channel name and id given to the constructor. Parsed items are appended to the caller's list
 * in results[0] and also passed to bindDataByPath. The inherited parser then fills the tab list,
 * the new-data count and the timestamp. Request building is inherited, so the six positional
 * request parameters of the parent apply here.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CooperateNewsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: GetCoopChNewsProtocol
 * Function: 获取合作频道的热点信息
 */
public class GetCoopChNewsProtocol extends GetCooperateChannelProtocol {
    /**
     * Key returned by getKey; the parent class returns null instead.
     */
    private static final String KEY = "COOPERATE_CHANNEL_NEWS";

    public GetCoopChNewsProtocol(Context context, String relativeWapName, int relativeWapId) {
        super(context, relativeWapName, relativeWapId);
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject body, Object[] results) throws JSONException {
        if (body != null && statusCode == 200) {
            // results[0] must be a caller-owned List of CooperateNewsInfo; new items are appended
            // and existing ones are kept.
            List<CooperateNewsInfo> newsInfos = (List<CooperateNewsInfo>) results[0];

            // APP_INFO
            String appInfoTip = "";
            // Defaults used when APP_INFO is absent or empty: every item then gets a blank
            // AppInfo, an empty tip and minimum version 0.
            int appInfoMinVerCode = 0;
            JSONArray appInfoList = body.optJSONArray(FIELD_APP_INFO);
            AppInfo appInfo = new AppInfo();
            if (appInfoList != null && appInfoList.length() > 0) {
                // Only the first APP_INFO entry is read, and the whole array goes to
                // parseOneAppInfoCom. Its last two positions hold the tip text and the minimum
                // version code, e.g. for a 12-element array the tip is at 10 and the version at
                // 11. getString throws JSONException if that position is missing.
                JSONArray appInfoArray = appInfoList.optJSONArray(0);
                appInfo = AppListProtocol.parseOneAppInfoCom(appInfoArray);
                appInfoTip = appInfoArray.getString(appInfoArray.length() - 2);
                appInfoMinVerCode = appInfoArray.optInt(appInfoArray.length() - 1);

                List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
                appInfos.add(appInfo);
                // The parsed app is wrapped in a one-element list and bound under the APP_INFO
                // path.
                bindDataByPath(appInfos, FIELD_APP_INFO);
            }

            // DATA
            List<CooperateNewsInfo> infos = parseCooperateNewsInfoList(body.optJSONArray(FIELD_DATA), appInfo, appInfoTip, appInfoMinVerCode);
            newsInfos.addAll(infos);
            // The same list is both appended to results[0] and bound under the DATA path.
            bindDataByPath(infos, FIELD_DATA);
        }

        // Runs after the items are parsed. The parent handles TAG_INFO, NEW_DATA and TIMESTAMP,
        // and it returns statusCode unchanged.
        return super.onParseResponse(statusCode, body, results);
    }

    /**
     * Builds one item for each DATA entry that is a JSONArray and skips other entries. A null or
     * empty array yields an empty list, never null. The channel name and id come from this
     * instance's fields.
     */
    public List<CooperateNewsInfo> parseCooperateNewsInfoList(JSONArray body, AppInfo appInfo, String appInfoTip, int appInfoMinVerCode) {
        List<CooperateNewsInfo> list = new ArrayList<>();

        if (body != null && body.length() > 0) {
            for (int i = 0; i < body.length(); i++) {
                JSONArray array = body.optJSONArray(i);

                if (array != null) {

                    CooperateNewsInfo newsInfo = parseCooperateNewsInfo(
                            array, appInfo, appInfoTip, appInfoMinVerCode,
                            mRelativeWapName, mRelativeWapId);
                    if (newsInfo != null) {
                        list.add(newsInfo);
                    }
                }
            }
        }


        return list;
    }

    /**
     * Reads a news entry by position: 0 title, 1 time, 2 read count, 3 opt flag, 4 uri, 5 scheme
     * data, 6 type, 7 image url array, 8 tag id, 9 id, 10 share. Missing positions become empty
     * strings or 0 through the opt getters. Returns null only when array is null.
     */
    public CooperateNewsInfo parseCooperateNewsInfo(JSONArray array,
                                                    AppInfo appInfo,
                                                    String appInfoTip,
                                                    int appInfoMinVerCode,
                                                    String relativeWapName,
                                                    int relativeWapId) {


        if (array != null) {
            CooperateNewsInfo newsInfo = new CooperateNewsInfo();

            newsInfo.setTitle(array.optString(0));
            newsInfo.setNewsTime(array.optString(1));
            newsInfo.setReadCnt(array.optString(2));
            newsInfo.setOptFlag(array.optInt(3));
            newsInfo.setUri(array.optString(4));
            newsInfo.setSchemeData(array.optString(5));
            newsInfo.setType(array.optInt(6));

            // 解析图片的地址
            JSONArray imgArray = array.optJSONArray(7);
            List<String> imgUrlList = new ArrayList<>();
            if (imgArray != null && imgArray.length() > 0) {
                for (int i = 0; i < imgArray.length(); i++) {
                    imgUrlList.add(imgArray.optString(i));
                }
            }

            // The image list is always set; it is empty when position 7 is missing or is not an
            // array.
            newsInfo.setImgUrlList(imgUrlList);
            newsInfo.setTagId(array.optInt(8));
            newsInfo.setId(array.optString(9));

            // AppInfo,AppInfoTip,appInfoMinVerCode这些属性都是应用相关的属性
            newsInfo.setAppInfo(appInfo);
            newsInfo.setTipMsg(appInfoTip);
            newsInfo.setMinVerCode(appInfoMinVerCode);
            newsInfo.setRelativeWapName(relativeWapName);
            newsInfo.setRelativeWapId(relativeWapId);

            newsInfo.setShare(array.optString(10));

            return newsInfo;
        }


        return null;
    }

    /**
     * Builds 30 placeholder items without any network data. The type alternates 1, 2, 1, … via i %
     * 2 + 1, and item i gets 1 + i % 3 images, so item 4 has 2 images and item 5 has 3.
     */
    public static List<CooperateNewsInfo> parseCooperateNewsInfo(){
        List<CooperateNewsInfo> lists = new ArrayList<>();

        for (int i = 0; i < 30; i++) {
            CooperateNewsInfo newsInfo = new CooperateNewsInfo();
            newsInfo.setTitle("测试标题" + i);
            newsInfo.setNewsTime("测试时间" + i);
            newsInfo.setReadCnt("测试访问量" + i);
            newsInfo.setOptFlag(1);
            newsInfo.setUri("测试URI");
            newsInfo.setType(i % 2 + 1);
            List<String> imgUrls = new ArrayList<>();
            imgUrls.add("http://img.example/icon/sample_160.png");
            for (int j = 0; j < i % 3; j++) {
                imgUrls.add("http://img.example/icon/sample_160.png");
            }
            newsInfo.setImgUrlList(imgUrls);
            lists.add(newsInfo);
        }

        return lists;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
