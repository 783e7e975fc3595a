/*
 * Loads a page of first-release apps, given a start index, a page size and a type, and groups them
 * by group name. GROUP supplies name-to-timeline pairs, and the DATA rows are read in order. In
 * each row the second-to-last element is the group name and the last is the release time. The
 * cache file name includes the type, so each type is cached on its own.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FirstReleaseGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首发列表
 */
public class FirstReleaseProtocol extends AppListProtocol {

    public static final String KEY                = "FIRST_RELEASE_LIST";
    public static final String LIST_INDEX_START   = "LIST_INDEX_START";
    public static final String LIST_INDEX_SIZE    = "LIST_INDEX_SIZE";
    public static final String TYPE               = "TYPE";


    public static final String DATA               = "DATA";
    public static final String GROUP              = "GROUP";

    public FirstReleaseProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput) throws JSONException {
        input.put(LIST_INDEX_START, mInput[0]);
        input.put(LIST_INDEX_SIZE, mInput[1]);
        input.put(TYPE, mInput[2]);
        return input;
    }

    /**
     * For type 2 the name becomes "FIRST_RELEASE_LIST2_v" followed by the version.
     */
    @Override
    protected String getCacheFileName(Object... mInput) {
        return getKey() +mInput[2]+ "_v" + getVersion();
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject output, Object[] mInput) throws JSONException {
        if (output == null) {
            return resultCode;
        }
        List<FirstReleaseGroupInfo> firstReleaseGroupInfos = (List<FirstReleaseGroupInfo>) mInput[0];
        // Cleared so that the list reflects only this response.
        firstReleaseGroupInfos.clear();
        FirstReleaseGroupInfo group = null;

        JSONArray dataJsons = output.optJSONArray(DATA);
        JSONArray groupTagTimeJsons = output.optJSONArray(GROUP);

        Map<String,Integer> groupTimeLine = new HashMap<String, Integer>();

        if (groupTagTimeJsons != null && groupTagTimeJsons.length() > 0) {
            JSONArray groupJson = null;
            for (int g = 0; g< groupTagTimeJsons.length(); g++) {
                groupJson = groupTagTimeJsons.optJSONArray(g);
                if (null != groupJson) {
                    // A repeated group name keeps the later timeline value.
                    groupTimeLine.put(groupJson.optString(0), groupJson.optInt(1));
                }
            }
        }

        if (dataJsons != null && dataJsons.length() > 0) {
            String groupName = null;

            JSONArray json = null;
            List<AppInfo> appInfos = new ArrayList<AppInfo>();
            for (int i = 0; i < dataJsons.length(); i++) {
                // getJSONArray throws if a row isn't an array, which aborts the parse part way
                // through.
                json = dataJsons.getJSONArray(i);
                groupName = json.optString(json.length() - 2);
                // A row is compared only with the previous row's group, so rows that share a name
                // but are not adjacent form separate groups. The names A, A, B, A give three
                // groups.
                if (null == group || !group.getGroupName().equals(groupName)) {
                    group = new FirstReleaseGroupInfo();
                    group.setGroupName(groupName);
                    // A group with no GROUP entry keeps the default timeline.
                    Integer time = groupTimeLine.get(groupName);
                    if (time != null) {
                        group.setTimeLine(time);
                    }
                    firstReleaseGroupInfos.add(group);
                }
                AppInfo appInfo = parseOneAppInfoCom(json);
                appInfos.add(appInfo);
                // An empty release time leaves the app's field unset.
                String appPromulgateTime = json.optString(json.length() - 1);
                if (!StringUtils.isEmpty(appPromulgateTime)) {
                    appInfo.setAppPromulgateTime(appPromulgateTime);
                }
                group.addInfo(appInfo);
            }
            // After grouping, the flat list of all parsed apps is passed to bindDataByPath with
            // the DATA path.
            bindDataByPath(appInfos, DATA);
        }
        return resultCode;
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
