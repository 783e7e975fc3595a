/*
 * Requests a page of grouped app lists and banners. parseResponseBody accepts one to three output
 * lists in input: groups of apps built from DATA, banner items from BANNER, and an optional third
 * list passed on to loadBannerGroups. Each DATA row is an object whose SUBJECT_INFO describes the
 * group and whose APP_INFO lists its apps, which are parsed with BannerListRequest.parseAppInfo.
 * shouldResend returns true for this request.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取中国化App列表<br>
 */
public class ChinesizationListProtocol extends ProtocolRequest {

    public ChinesizationListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {
        json.put("LIST_INDEX_START", input[0]);
        json.put("LIST_INDEX_SIZE", input[1]);
        return json;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        if (body == null) { return status; }

        List<NecessaryGroupInfo> list = null;
        List<BannerItem> list1 = null;
        List list2 = null;
        // With two or more inputs, input[0] and input[1] are the group and banner lists. With
        // exactly one, only groups are filled, and BANNER is skipped because list1 stays null.
        if (input.length >= 2) {
            list = (List<NecessaryGroupInfo>) input[0];
            list1 = (List<BannerItem>) input[1];
            if (input.length >= 3 && input[2] instanceof List) {
                list2 = (List) input[2];
            }
        }
        else if (input.length == 1) {
            list = (List<NecessaryGroupInfo>) input[0];
        }

        String data = body.getString("DATA");

        // The group list is cleared only when DATA is non-empty, so an empty DATA leaves the
        // previous groups in place.
        if (!StringUtils.isEmpty((CharSequence) data) && list != null) {
            list.clear();

            JSONArray dataArray = new JSONArray(data);

            // 每行是一个分组的意思
            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject subjectObj = (JSONObject) dataArray.opt(i);
                JSONArray subjectInfoArray = subjectObj.getJSONArray("SUBJECT_INFO");// 主题的信息
                JSONArray appInfoArray = subjectObj.getJSONArray("APP_INFO");// app的信息

                List<AppInfo> apps = new Vector<AppInfo>();

                for (int j = 0; j < appInfoArray.length(); j++) {
                    JSONArray appArray = appInfoArray.getJSONArray(j);
                    AppInfo appTmp = BannerListRequest.parseAppInfo(appArray);
                    // The last element of each app array is taken as that app's subject info,
                    // whatever the array's length.
                    appTmp.setSubjectInfo(appArray.optString(appArray.length() - 1));

                    apps.add(appTmp);
                }

                // Groups with no apps are dropped; group ID, name and priority come from positions
                // 0, 1 and 3 of SUBJECT_INFO.
                if (apps.size() > 0) {

                    NecessaryGroupInfo groupInfo = new NecessaryGroupInfo();

                    groupInfo.setGroupId(subjectInfoArray.optLong(0));
                    groupInfo.setGroupName(subjectInfoArray.optString(1));
                    groupInfo.setPriority(subjectInfoArray.optInt(3));

                    groupInfo.setApps(apps);

                    list.add(groupInfo);

                    this.putListMeta(apps, "DATA", String.valueOf(i), "APP_INFO");
                }

            }
        }

        if (body.has("BANNER")) {

            String groupData = body.getString("BANNER");

            if (!StringUtils.isEmpty((CharSequence) groupData) && list1 != null) {
                list1.clear();

                if (list2 != null) {
                    list2.clear();
                }
                // The cache-expired flag passed here is read directly from CACHE_EXPIRED_RES in
                // the body, and is false when that key is absent.
                BannerListRequest.loadBannerGroups(this, groupData,
                        list1, list2,
                        false, null, context, body.optBoolean("CACHE_EXPIRED_RES"), 0);
                // After loading, each banner item's app ID is lowered by one, so an ID of 5
                // becomes 4.
                for (BannerItem group : list1) {
                    group.setAppId(group.getAppId() - 1);
                }
            }
        }

        return status;
    }

    @Override
    protected boolean shouldResend() {
        return true;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    public String getProtocolKey() {
        return "CHINESIZATION_LIST_DISCOVERY";
    }

}
