/*
 * Loads a paged list of new game servers grouped by server-declared keys, plus optional banners.
 * input is [type, list start, page size] and output is [List<GenericList<NewServerInfo>>,
 * List<AppBaseInfo2>]. Parsing first builds one empty group per GROUP row, then files each DATA
 * row into the group whose key it names, marks which servers have an alarm stored in AppPrefs,
 * drops groups left empty and finally loads banners. Only a 200 status is parsed; any other status
 * returns with output untouched.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.NewServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewServiceListRequest extends ProtocolRequest {

    public NewServiceListRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "NEW_SERVICE_LIST_NEW";
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        params.put("TYPE", input[0]);
        params.put("LIST_INDEX_START", input[1]);
        params.put("LIST_INDEX_SIZE", input[2]);
        return params;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody == null) {
            return statusCode;
        }
        if (statusCode == 200) {
            List<GenericList<NewServerInfo>> informationList = (List<GenericList<NewServerInfo>>) output[0];
            List<AppBaseInfo2> bannerList = (List<AppBaseInfo2>) output[1];
            // The caller's group list is emptied and refilled in place; the banner list is cleared
            // only when the reply carries a non-empty BANNER.
            informationList.clear();
            // type is copied into each server's score and decides below whether the comment count
            // is read.
            int type = (Integer) input[0];
            Map<String, GenericList<NewServerInfo>> map = new HashMap<String, GenericList<NewServerInfo>>();
            JSONArray groupArray = responseBody.optJSONArray("GROUP");
            // Each GROUP row is [key, kind]; the map lets DATA rows find their group by key, and a
            // repeated key maps to the later group while both stay in the list.
            for (int i = 0; i < groupArray.length(); i++) {
                JSONArray array = groupArray.getJSONArray(i);
                GenericList<NewServerInfo> genericList = new GenericList<NewServerInfo>();
                genericList.setKey(array.optString(0));
                genericList.setKind(array.optInt(1));
                map.put(array.optString(0), genericList);
                informationList.add(genericList);

            }
            // Stored alarm ids are copied into a list so each server's id, the field put in
            // iconUrl4, can be checked with contains.
            String[] temp = AppPrefs.getInstance(context).getNewServerAlarmIds();
            List<String> iconsList = new ArrayList<String>();
            if (temp != null) {
                for (String icon : temp) {
                    iconsList.add(icon);
                }
            }
            JSONArray infoArrays = responseBody.optJSONArray("DATA");
            // Each row is parsed inside its own try, so a malformed row, or one naming a group key
            // absent from GROUP, is logged and skipped without stopping the rest.
            for (int i = 0; i < infoArrays.length(); i++) {
                try {
                    JSONArray jsonArray = infoArrays.optJSONArray(i);

                    // the server-list fields occupy the last 14 entries of each row
                    int startIndex = jsonArray.length() - 1 - 13;
                    Logger.info("startIndex " + startIndex);
                    // Offsets count from the start of the last 14 entries: a 30-entry row gives
                    // startIndex 16, its group key at 23 and the trailing JSON object at 29, the
                    // last entry; entries before that are left to fillAppInfo.
                    GenericList<NewServerInfo> genericList = map.get(jsonArray.optString(startIndex + 7));
                    NewServerInfo information = new NewServerInfo();
                    // fillAppInfo runs first, so the setters below overwrite any field it also
                    // sets.
                    BannerListRequest.fillAppInfo(jsonArray, information);
                    information.setScore(type);
                    information.setName(jsonArray.optString(startIndex + 1));
                    information.setRating(jsonArray.optInt(startIndex + 2));
                    information.setTitle(jsonArray.optString(startIndex + 3));
                    information.setIconUrl4(jsonArray.optString(startIndex + 4));

                    // Any non-zero state becomes 1, so only 0 and 1 reach the alarm check below.
                    information.setState(jsonArray.optInt(startIndex + 5) == 0 ? 0 : 1);
                    // The comment-count slot is read only for type 2.
                    if (type == 2) {
                        information.setCommentCount(jsonArray.optInt(startIndex + 6));
                    }
                    information.setSummary(jsonArray.optString(startIndex + 8));
                    // For state 0 the rating from the row is replaced by an alarm flag: 1 when
                    // this server's id is among the stored alarm ids, else 0.
                    if (0 == information.getState()) {
                        if (iconsList.contains(information.getIconUrl4())) {
                            information.setRating(1);
                        } else {
                            information.setRating(0);
                        }
                    }
                    information.setVersionCode(jsonArray.optInt(startIndex + 9));
                    information.setFlag(jsonArray.optInt(startIndex + 10));
                    information.setPoints(jsonArray.optInt(startIndex + 11));
                    information.setPkgName(jsonArray.optString(startIndex + 12));
                    // The last entry is an optional JSON object holding thumbnail, screenshot,
                    // video and news arrays; each array is copied only when present.
                    JSONObject jsonObject = jsonArray.optJSONObject(startIndex + 13);
                    if (jsonObject != null) {
                        JSONArray videoThumb = jsonObject.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
                        if (videoThumb != null) {
                            List<String> liststrs = new ArrayList<String>();
                            int strlen = videoThumb.length();
                            for (int j = 0; j < strlen; j++) {
                                liststrs.add(videoThumb.optString(j));
                            }
                            information.setThumbnails(liststrs);
                        }
                        JSONArray videoThumbWifi = jsonObject.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
                        if (videoThumbWifi != null) {
                            List<String> liststrs = new ArrayList<String>();
                            int strlen = videoThumbWifi.length();
                            for (int j = 0; j < strlen; j++) {
                                liststrs.add(videoThumbWifi.optString(j));
                            }
                            information.setThumbnailsWifi(liststrs);
                        }
                        JSONArray picUrl = jsonObject.optJSONArray("SOFT_SCREENSHOT_PIC_URL");

                        if (picUrl != null) {
                            List<String> liststrs = new ArrayList<String>();
                            int strlen = picUrl.length();
                            for (int j = 0; j < strlen; j++) {
                                liststrs.add(picUrl.optString(j));
                            }
                            information.setScreenshots(liststrs);
                        }
                        JSONArray picUrlWifi = jsonObject.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");

                        if (picUrlWifi != null) {
                            List<String> liststrs = new ArrayList<String>();
                            int strlen = picUrlWifi.length();
                            for (int j = 0; j < strlen; j++) {
                                liststrs.add(picUrlWifi.optString(j));
                            }
                            information.setScreenshotsWifi(liststrs);
                        }

                        JSONArray videoUrls = jsonObject.optJSONArray("VIDEO_URL");
                        if (videoUrls != null) {
                            // Only the first video is kept, and only if its URL at index 0 is
                            // non-empty; the array is read as [url, key, level, hint] with level
                            // defaulting to 1.
                            if (videoUrls.length() > 0) {
                                if (!StringUtils.isEmpty(videoUrls.optString(0))) {
                                    List<KeyValueItem> videos = new ArrayList<KeyValueItem>();
                                    KeyValueItem video = new KeyValueItem();
                                    video.setValue(videoUrls.optString(0));
                                    video.setKey(videoUrls.optString(1));
                                    video.setLevel(videoUrls.optInt(2, 1));
                                    video.setHint(videoUrls.optString(3));
                                    videos.add(video);
                                    information.setVideos(videos);
                                }
                            }
                        }

                        // related news entry
                        JSONArray newsArr = jsonObject.optJSONArray("NEWS_CONTENT");
                        if (newsArr != null) {
                            // The news array is read as [id, name, url, profile, type] and becomes
                            // a one-item news list.
                            if (newsArr.length() > 0) {
                                AreaItemInfo areaItemInfo = new AreaItemInfo();
                                areaItemInfo.setAid(newsArr.optInt(0));
                                areaItemInfo.setAname(newsArr.optString(1));
                                areaItemInfo.setUrl(newsArr.optString(2));
                                areaItemInfo.setProfile(newsArr.optString(3));
                                areaItemInfo.setType4(newsArr.optInt(4));
                                List<AreaItemInfo> news = new ArrayList<AreaItemInfo>();
                                news.add(areaItemInfo);
                                information.setNews(news);
                            }
                        }

                    }
                    genericList.add(information);
                } catch (Exception e) {
            	 	Logger.logException(e);
                }
            }
            // i-- after a removal makes the loop recheck the same index, which now holds the next
            // group; with [A empty, B], A is removed at 0, i becomes -1, then 0 checks B.
            for (int i = 0; i < informationList.size(); i++) {
                if (informationList.get(i).getList().size() == 0) {
                    informationList.remove(i--);
                }
            }

            // Banners are reloaded only when BANNER is present and non-empty; otherwise the
            // caller's banner list keeps its previous contents.
            if (responseBody.has("BANNER")) {
                String bannerStr = responseBody.getString("BANNER");
                if (!StringUtils.isEmpty(bannerStr)) {
                    if (bannerList != null) {
                        bannerList.clear();
                        BannerListRequest.loadBanners(this, bannerStr, bannerList, null, false,
                                null, context, responseBody.optBoolean("CACHE_EXPIRED_RES"), 0);
                        for (AppBaseInfo2 appInfo : bannerList) {
                            appInfo.setAppId(appInfo.getAppId() - 1);
                        }
                    }
                }
            }

        }
        return statusCode;
    }
}
