/*
 * Requests a page of grouped apps by start index and size, and rebuilds the caller's list of
 * GenericList groups. DATA holds objects, each with a PARENT_GROUP key and CHILD_GROUP rows. Each
 * row is parsed with the inherited parseAppInfo and, when its last element is an object, gains
 * screenshot lists, one video and one news item. Groups with at least one item are recorded with
 * putListMeta and appended in DATA order.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProminentListRequest extends BannerListRequest {
    
    public NewProminentListRequest(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
        // extras[0] is the start index and extras[1] the page size, both sent as given.
        req.put("LIST_INDEX_START", extras[0]);
        req.put("LIST_INDEX_SIZE", extras[1]);
        return req;
    }
    
    @Override
    protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
        if (res == null) {
            return status;
        }
        
        List<GenericList<AppInfo>> data = (List<GenericList<AppInfo>>) extras[0];
        // The list is cleared before DATA is checked, so an empty DATA leaves the caller with an
        // empty list. A null body returns earlier and keeps the old content.
        data.clear();
        // getString throws JSONException when DATA is absent, which aborts the whole parse.
        String dataStr = res.getString("DATA");
        if (StringUtils.isEmpty((CharSequence) dataStr))
            return status;
        
        if (StringUtils.isEmpty((CharSequence) res.toString()))
            return status;
        
        // DATA is parsed again from its string form into an array.
        JSONArray dataArray = new JSONArray(dataStr);
        for (int i = 0; i < dataArray.length(); i++) {
            // Each entry must be a JSON object with PARENT_GROUP and CHILD_GROUP; otherwise the
            // cast or the getters throw.
            JSONObject pararentObject = (JSONObject) dataArray.opt(i);
            String parentKey = pararentObject.getString("PARENT_GROUP");
            JSONArray childGroup = pararentObject.getJSONArray("CHILD_GROUP");
            GenericList<AppInfo> list = new GenericList<AppInfo>();
            list.setKey(parentKey);
            for (int j = 0; j < childGroup.length(); j++) {
                JSONArray appInfoArray = childGroup.getJSONArray(j);
                // len is the index of the last element, which carries the media and news extras.
                // In a 20-element row it is index 19.
                int len = appInfoArray.length() - 1;
                AppInfo item = parseAppInfo(appInfoArray);
                JSONObject thumbnailInfo = appInfoArray.optJSONObject(len);
                // When the last element is not an object, the item keeps only the fields from
                // parseAppInfo.
                if (thumbnailInfo != null) {
                    
                    JSONArray thumbnles = thumbnailInfo.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
                    if (thumbnles != null) {
                        List<String> thumbnailList = new ArrayList<String>();
                        int length = thumbnles.length();
                        for (int k = 0; k < length; k++) {
                            thumbnailList.add(thumbnles.optString(k));
                        }
                        item.setThumbnails(thumbnailList);
                    }
                    JSONArray wifiThumbnles = thumbnailInfo.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
                    if (wifiThumbnles != null) {
                        List<String> wifiThumbnailList = new ArrayList<String>();
                        int length = wifiThumbnles.length();
                        for (int k = 0; k < length; k++) {
                            wifiThumbnailList.add(wifiThumbnles.optString(k));
                        }
                        item.setThumbnailsWifi(wifiThumbnailList);
                    }
                    JSONArray screenshots = thumbnailInfo.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
                    if (screenshots != null) {
                        List<String> screenshotList = new ArrayList<String>();
                        int length = screenshots.length();
                        for (int k = 0; k < length; k++) {
                            screenshotList.add(screenshots.optString(k));
                        }
                        item.setScreenshots(screenshotList);
                    }
                    JSONArray wifiSc = thumbnailInfo.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
                    if (wifiSc != null) {
                        List<String> scList = new ArrayList<String>();
                        int length = wifiSc.length();
                        for (int k = 0; k < length; k++) {
                            scList.add(wifiSc.optString(k));
                        }
                        // The WIFI screenshot list goes to setThumbnailsWifiList, a different
                        // setter from setThumbnailsWifi above.
                        item.setThumbnailsWifiList(scList);
                    }
                    
                    JSONArray videoArray = thumbnailInfo.optJSONArray("VIDEO_URL");
                    // Only the first video is kept, and only when its URL at element 0 is not
                    // empty. Element 1 is the key, 2 the level (default 1) and 3 the hint.
                    if (videoArray != null && videoArray.length() > 0
                            && !StringUtils.isEmpty((CharSequence) videoArray.optString(0))) {
                        KeyValueItem kv = new KeyValueItem();
                        kv.setValue(videoArray.optString(0));
                        kv.setKey(videoArray.optString(1));
                        kv.setLevel(videoArray.optInt(2, 1));
                        kv.setHint(videoArray.optString(3));
                        List<KeyValueItem> videos = new ArrayList<KeyValueItem>();
                        videos.add(kv);
                        item.setVideos(videos);
                    }
                    
                    JSONArray newsContent = thumbnailInfo.optJSONArray("NEWS_CONTENT");
                    // NEWS_CONTENT is read by position: 0 aid, 1 aname, 2 url, 3 profile, 4 type.
                    if (newsContent != null && newsContent.length() > 0) {
                        int count = 0;
                        AreaItemInfo info = new AreaItemInfo();
                        info.setAid(newsContent.optInt(count++));
                        info.setAname(newsContent.optString(count++));
                        info.setUrl(newsContent.optString(count++));
                        info.setProfile(newsContent.optString(count++));
                        info.setType4(newsContent.optInt(count++));
                        List<AreaItemInfo> list2 = new ArrayList<AreaItemInfo>();
                        list2.add(info);
                        item.setNewsList(list2);
                    }
                }
                list.add(item);
            }
            
            // Empty groups are dropped, but the meta path uses the DATA index i. If group 1 is
            // empty, the paths are DATA/0/CHILD_GROUP and DATA/2/CHILD_GROUP.
            if (list.count() > 0) {
                putListMeta(list.getList(), new String[] {
                        "DATA", String.valueOf(i), "CHILD_GROUP"
                });
                data.add(list);
            }
        }
        return status;
    }
    
    @Override
    public String getProtocolKey() {
        return "NEW_PROMINENT_LIST";
    }
    
    @Override
    protected boolean shouldResend() {
        return true;
    }
    
}
