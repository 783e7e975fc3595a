/*
 * Searches videos by query and parses two parts of the response. DATA holds groups of video items;
 * each group becomes a VideoListInfo added to the list at params[0]. SOURCE_LIST holds the apps
 * the videos link to, which are merged into the package-keyed map at params[1]. Each group's items
 * are bound under the path DATA/<group index>, and the app rows under SOURCE_LIST. An app already
 * in the map with an equal or higher version code is not parsed again, so the map keeps the
 * highest version seen.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.VideoItemInfo;
import com.priravan.market.model.VideoListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListProtocol extends AppListProtocol {
    private static final String VIDEO_LIST = "SEARCH_VIDEO_LIST";

    private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    private static final String LIST_INDEX_START = "LIST_INDEX_START";
    private static final String SEARCH_QUERY = "SEARCH_QUERY";

    private static final String DATA = "DATA";//视频列表信息
    private static final String SOURCE_LIST = "SOURCE_LIST";//视频关联的app信息

    public VideoListProtocol(Context context) {
        super(context);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {
        // Request params are start, size and query, in that order. params[2] must be a String, or
        // the cast throws.
        jsonObject.put(LIST_INDEX_START, params[0]);
        jsonObject.put(LIST_INDEX_SIZE, params[1]);
        jsonObject.put(SEARCH_QUERY, (String) params[2]);
        return jsonObject;
    }

    @Override
    protected int onParseResponse(int transactId, JSONObject jsonObject, Object[] params) throws JSONException {
        // Parsing needs both output containers. With fewer than two params, or a null one, nothing
        // is parsed and the id is returned.
        if (jsonObject != null && params != null && params.length >=0&&params.length>=2 && params[0] != null && params[1] != null) {
            // DATA is read as a string and then parsed into a JSONArray. A missing or empty DATA
            // skips this whole part.
            String content_key = jsonObject.optString(DATA);
            if (!StringUtils.isEmpty(content_key)) {
                List<VideoListInfo> appList = (List<VideoListInfo>) params[0];
                JSONArray array = new JSONArray(content_key);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray group = array.optJSONArray(i);
                    // Groups that are not arrays are skipped, so appList can have fewer entries
                    // than DATA, and the bound index i can skip numbers.
                    if (group!=null){
                        VideoListInfo info=new VideoListInfo();
                        List<VideoItemInfo> videoItemInfos = new ArrayList<>();
                        for (int j = 0; j < group.length(); j++) {
                            JSONArray one = group.optJSONArray(j);
                            if (one != null) {
                                VideoItemInfo videoItemInfo=new VideoItemInfo();
                                // Item fields are positional. Indices 0 to 3 and 5 to 7 are scalar
                                // fields, and index 4 holds the info strings, read just below.
                                videoItemInfo.setName(one.optString(0));
                                videoItemInfo.setIconUrl(one.optString(1));
                                videoItemInfo.setState(one.optInt(2));
                                videoItemInfo.setVideoCount(one.optString(3));
                                videoItemInfo.setTipMsg(one.optString(5));
                                videoItemInfo.setSourceAppId(one.optLong(6));
                                videoItemInfo.setSchemeData(one.optString(7));
                                JSONArray infoStrArr=one.optJSONArray(4);
                                List<String> infoList=new ArrayList<>();
                                if (infoStrArr!=null){
                                    for (int k = 0; k < infoStrArr.length(); k++) {
                                        String infoStr=infoStrArr.optString(k);
                                        infoList.add(infoStr);
                                    }
                                }
                                videoItemInfo.setInfoList(infoList);
                                videoItemInfos.add(videoItemInfo);
                            }
                        }
                        // The path uses the group's position in the response. For example, the
                        // third group binds under DATA, "2".
                        bindDataByPath(videoItemInfos, new String[]{DATA, String.valueOf(i)});
                        info.setVideoList(videoItemInfos);
                        appList.add(info);
                    }
                }
            }

            String content_source = jsonObject.optString(SOURCE_LIST);
            if (!StringUtils.isEmpty(content_source)) {
                HashMap<String, AppInfo> tempMap = (HashMap<String, AppInfo>) params[1];
                JSONArray array = new JSONArray(content_source);
                List<AppInfo> tempList = new ArrayList<AppInfo>();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray one = array.optJSONArray(i);
                    if (one != null) {
                        String packageName = one.optString(0);
                        int versionCode = one.optInt(13);
                        // Example: the map holds com.a at version 5. A row for com.a with version
                        // 5 or lower adds a null and is not parsed, while version 6 is parsed and
                        // replaces the map entry.
                        AppInfo value = tempMap.get(packageName);
                        if(value!=null&&versionCode<=value.getAppVersionCode()){
                            // Keeps a slot in tempList for the skipped row, so it is still counted
                            // when bound under SOURCE_LIST.
                            tempList.add(null);
                            continue;
                        }
                        value = super.parseOneAppInfo(one);
                        tempList.add(value);
                        if(value!=null){
                            // Only a successful parse updates the map. A null result is still
                            // added to tempList.
                            tempMap.put(packageName,value);
                        }
                    }
                }
                bindDataByPath(tempList, new String[]{SOURCE_LIST});
            }
        }

        return transactId;
    }

    @Override
    public String getKey() {
        return VIDEO_LIST;
    }
}
