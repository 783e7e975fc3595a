/*
 * Requests a page of grouped game lists and rebuilds the BaseGroupInfo list in args[0] from the
 * reply. Each DATA element names a group and holds child app arrays. Each child is parsed by
 * parseOneAppInfoCom and then enriched from the JSON object in its final slot with thumbnails,
 * screenshots, one video and one news item. Groups that end up with at least one app are bound by
 * their JSON path and added.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFastAscendProtocal extends AppListProtocol {

	public final static String KEY="NEW_PROMINENT_LIST";
	public final static String PARENT_GROUP = "PARENT_GROUP";
	public final static String CHILD_GROUP = "CHILD_GROUP";
	public static final String DATA = "DATA";
	
	public GameFastAscendProtocal(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject joMsg, Object[] args) throws JSONException {
		// args[0] and args[1] become the list start index and page size.
		joMsg.put("LIST_INDEX_START", args[0]);
		joMsg.put("LIST_INDEX_SIZE", args[1]);
		return joMsg;
	}
	
	@Override
	protected int onParseResponse(int status, JSONObject joResponse, Object[] args) throws JSONException {
		if(joResponse==null){
			return status;
		}
		List<BaseGroupInfo> listAll=(List<BaseGroupInfo>)args[0];
		// The list is cleared before DATA is read. A missing DATA field, which getString rejects
		// with a JSONException, therefore leaves the caller with an empty list.
		listAll.clear();
		String listJson = joResponse.getString(DATA);
		if (!StringUtils.isEmpty(listJson)&&!StringUtils.isEmpty(joResponse.toString())) {
			JSONArray joList=new JSONArray(listJson);
			for (int i = 0; i < joList.length(); i++) {
                // Each DATA element must be an object holding PARENT_GROUP text and a CHILD_GROUP
                // array; getString and getJSONArray throw if either is missing.
                JSONObject joGroup = (JSONObject) joList.opt(i);
                String groupName = joGroup.getString(PARENT_GROUP);
                JSONArray arrayData = joGroup.getJSONArray(CHILD_GROUP);
                BaseGroupInfo<AppInfo> groupInfo = new BaseGroupInfo<AppInfo>();
                groupInfo.setGroupName(groupName);
                for (int j = 0; j < arrayData.length(); j++) {
                    JSONArray appArray = arrayData.getJSONArray(j);
                    // The last element of each app array is read as an optional object of extra
                    // media. If it is not an object, optJSONObject returns null and the app keeps
                    // only its base fields.
                    final int lastElem = appArray.length() - 1;
                    AppInfo appInfo = parseOneAppInfoCom(appArray);
                    JSONObject json = appArray.optJSONObject(lastElem);
                    if(json != null) {
                        // Each of the four URL arrays below is copied entry by entry into a new
                        // list, and a missing array leaves that property unset.
                        JSONArray jsonThumbnails_Url = json.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
                        if(jsonThumbnails_Url != null) {
                            List<String> thumbnails_Url = new ArrayList<String>();
                            int length = jsonThumbnails_Url.length();
                            for (int k = 0; k < length; k++) {
                                thumbnails_Url.add(jsonThumbnails_Url.optString(k));
                            }
                            appInfo.setThumbnails(thumbnails_Url);
                        }
                        JSONArray jsonThumbnails_Url_wifi = json.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
                        if(jsonThumbnails_Url_wifi != null) {
                            List<String> thumbnails_Url_wifi = new ArrayList<String>();
                            int length = jsonThumbnails_Url_wifi.length();
                            for (int k = 0; k < length; k++) {
                                thumbnails_Url_wifi.add(jsonThumbnails_Url_wifi.optString(k));
                            }
                            appInfo.setThumbnailsWIFI(thumbnails_Url_wifi);
                        }
                        JSONArray jsonScreenShots_Url = json.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
                        if(jsonScreenShots_Url != null) {
                            List<String> sreenShots_Url = new ArrayList<String>();
                            int length = jsonScreenShots_Url.length();
                            for (int k = 0; k < length; k++) {
                                sreenShots_Url.add(jsonScreenShots_Url.optString(k));
                            }
                            appInfo.setScreenshots(sreenShots_Url);
                        }
                        JSONArray jsonScreenShots_Url_wifi = json.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
                        if(jsonScreenShots_Url_wifi != null) {
                            List<String> sreenShots_Url_wifi = new ArrayList<String>();
                            int length = jsonScreenShots_Url_wifi.length();
                            for (int k = 0; k < length; k++) {
                                sreenShots_Url_wifi.add(jsonScreenShots_Url_wifi.optString(k));
                            }
                            appInfo.setScreenShotsWIFI(sreenShots_Url_wifi);
                        }
                        JSONArray jsonVideos_Url = json.optJSONArray("VIDEO_URL");
                        // A video is built only when VIDEO_URL has a non-empty first entry. Its
                        // slots are URL, title, orientation (default 1) and video id, and only
                        // this one video is attached.
                        if(jsonVideos_Url != null && jsonVideos_Url.length() > 0 && !StringUtils.isEmpty(jsonVideos_Url.optString(0))) {
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.setUrl(jsonVideos_Url.optString(0));
                            videoInfo.setTitle(jsonVideos_Url.optString(1));
                            videoInfo.setOrientation(jsonVideos_Url.optInt(2, 1));
                            videoInfo.setmVideoId(jsonVideos_Url.optString(3));//视频ID
                            List<VideoInfo> videos = new ArrayList<VideoInfo>();
                            videos.add(videoInfo);
                            appInfo.setThumbnailsVideoUrl(videos);
                        }
                        // 新闻内容
                        JSONArray jsonNews=json.optJSONArray("NEWS_CONTENT");
                        // The slots of NEWS_CONTENT are id, name, URL, profile and data type, in
                        // that order, and only this one article is attached.
                        if(jsonNews!=null&&jsonNews.length()>0){
                        	AreaItemInfo article=new AreaItemInfo();
                        	article.setAid(jsonNews.optInt(0));
                        	article.setAName(jsonNews.optString(1));
                        	article.setUrl(jsonNews.optString(2));
                        	article.setProfile(jsonNews.optString(3));
                        	article.setDataType(jsonNews.optInt(4));
                        	List<AreaItemInfo> listArticle=new ArrayList<AreaItemInfo>();
                        	listArticle.add(article);
                        	appInfo.setNewsList(listArticle);
                        }
                    }
                    
                    groupInfo.addInfo(appInfo);
                }
                // Groups with no apps are dropped. The bind path uses i, the position in the JSON
                // array, so with group 1 empty, the group at JSON index 2 is bound as
                // DATA/2/CHILD_GROUP while it sits at index 1 of listAll.
                if(groupInfo.size() > 0) {
                    bindDataByPath(groupInfo.getItems(), DATA, String.valueOf(i), CHILD_GROUP);
                    listAll.add(groupInfo);
                }
            }
		}

	return status;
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
