/*
 * Builds the detail-page feed request and turns its DATA array into FeaturedAppInfo entries,
 * tracking four-column banners that need backup apps and counting top topic banners. onMakeRequest
 * adds the app id, package name, category tag and tag id list, then passes the array on to the
 * superclass's onMakeRequest. onParseResponse writes into caller-owned outputs: the item list, an
 * optional list of banner positions, an AtomicInteger counter and an optional StringBuilder.
 * setBackupList must be called before parsing if subtype-2 banners are to be filled here rather
 * than indexed for the caller.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.net.FeaturedPageAppListProtocol;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailFeedListProtocol extends AppListProtocol {
    private static final String KEY = "APP_DETAIL_FEED_LIST";

    private static final String APP_ID = "APP_ID";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String CATEGORY_TAG_ID = "CATEGORY_TAG_ID";
    private static final String TAGS_ID = "TAGS_ID";
    private static final String SID = "SID";
    private static final String TAB_NAME_CHANGE = "TAB_NAME_CHANGE";

    /**
     * Null unless set; when set, parsing fills subtype-2 four-column banners itself instead of
     * recording their positions.
     */
    private List<AppInfo> mBackupList = null;

    public AppDetailFeedListProtocol(Context context) {
        super(context);
    }

    /**
     * 当 mBackupList 不为 null 时，使用此 mBackupList 填充子类型为 2 的四列 banner
     */
    public void setBackupList(List<AppInfo> backupList) {
        this.mBackupList = backupList;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObj, Object[] param)
            throws JSONException {
        // Indexes 2 to 5 are read here; the same array is then passed whole to the superclass's
        // onMakeRequest.
        jsonObj.put(APP_ID, param[2]);
        jsonObj.put(PACKAGE_NAME, param[3]);
        jsonObj.put(CATEGORY_TAG_ID, param[4]);
        JSONArray array = new JSONArray();
        // A null tag list makes the loop throw NullPointerException; an empty list sends an empty
        // TAGS_ID array.
        List<String> tags = (List<String>) param[5];
        for (String s : tags) {
            array.put(s);
        }
        jsonObj.put(TAGS_ID, array);

        return super.onMakeRequest(jsonObj, param);
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsonObj, Object[] output)
            throws JSONException {
        // Parsing needs at least 3 outputs, with output[0] (the list) and output[2] (the counter)
        // non-null; output[1] may be null.
        if (jsonObj != null && output != null &&
                output.length >= 0
                && output.length > 2
                && output[0] != null && output[2] != null) {
            JSONArray mJsonArray = jsonObj.optJSONArray("DATA");
            if (mJsonArray != null && mJsonArray.length() > 0) {
                List<FeaturedAppInfo> listData=(List<FeaturedAppInfo>)output[0];
                List<Integer> topicIndex = (List<Integer>) output[1];
                AtomicInteger topTopicCount = (AtomicInteger) output[2];

                // Reset before the loop, so the count covers only this response.
                topTopicCount.set(0);

                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONArray array = mJsonArray.optJSONArray(i);
                    // A missing or empty entry is kept as a null placeholder, so code that reads
                    // listData must allow null items.
                    if (array == null || array.length() <= 0) {
                        listData.add(null);
                        continue;
                    }
                    FeaturedAppInfo featuredAppInfo = FeaturedPageAppListProtocol.getFeaturedAppInfo(this, array, mContext, i);
                    // Entries that getFeaturedAppInfo cannot build are skipped with no
                    // placeholder, unlike empty arrays.
                    if(featuredAppInfo != null){
                        // 1: banner; 9: four-column banner; 43: new-style topic banner
                        if( featuredAppInfo.getType()== 1 ){
                            int type = featuredAppInfo.getBannerInfo().getType();
                            if(type == 9){
                                FourColumnsBanner fourColumnsBanner = (FourColumnsBanner) featuredAppInfo.getBannerInfo();

                                if(fourColumnsBanner.getSubType() == 2){
                                    // Without a backup list the banner is kept and its index
                                    // recorded; for example, added as the fifth item it records 4,
                                    // for the caller to fill later.
                                    if(mBackupList==null){
                                        listData.add(featuredAppInfo);
                                        if(topicIndex!=null){
                                            topicIndex.add(listData.size()-1);
                                        }
                                        continue;
                                    }

                                    List<AppInfo> appList = fourColumnsBanner.getAppInfoList();
                                    // With a backup list the banner's own list is extended, and a
                                    // total below 4 drops the banner: 2 own apps plus 1 backup app
                                    // gives 3, so it is skipped.
                                    appList.addAll(mBackupList);
                                    if(appList.size() < 4){
                                        continue;
                                    }
                                }
                            }else if(type == 43) {
                                String groupName = ((NewStyleTopicInfo) featuredAppInfo.getBannerInfo()).getGroupName();
                                // Topic banners with an empty group name increment topTopicCount;
                                // the banner itself is still added.
                                if (StringUtils.isEmpty(groupName)) {
                                    topTopicCount.getAndIncrement();
                                    LogUtils.e("topic offset++ , current=" + topTopicCount.get());
                                }
                            }
                        }
                        listData.add(featuredAppInfo);
                    }
                }
            }
            // Runs even when DATA is empty; TAB_NAME_CHANGE defaults to 0 and is appended as text,
            // so a reused builder keeps adding values.
            if(output[3]!=null){
                ((StringBuilder)output[3]).append(jsonObj.optInt(TAB_NAME_CHANGE,0));
            }

        }
        return status;
    }


    @Override
    public String getKey() {
        return KEY;
    }
}
