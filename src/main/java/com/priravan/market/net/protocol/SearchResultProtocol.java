/*
 * Sends the fuzzy search request and unpacks the response into a caller-supplied Object[] of
 * holders. Each slot is optional and is checked for array length and null before use.
 * onMakeRequest stores the query keyword in mKeyword, which later tags parsed apps and media
 * items, so it has to run before any parsing. onParseResponse sets the filter flag and clears the
 * filtered list first, then runs the base parse. After that it fills recommend, feedback, text
 * links, media, related queries, RP, banners and finally hit-item details, in that order. Most
 * parsed lists are also passed to bindDataByPath along with the JSON keys they came from.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.MediaSearchBaseInfo;
import com.priravan.market.model.NewsItemInfo;
import com.priravan.market.model.RelatedKeywordInfo;
import com.priravan.market.model.SearchResultFeedback;
import com.priravan.market.model.SearchResultNewsInfo;
import com.priravan.market.model.SearchResultVideoInfo;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.model.VideoInfo;
import com.priravan.market.model.VideoItemInfo;
import com.priravan.market.model.VideoListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchResultProtocol extends AppListProtocol {

	// 输入参数
	private static final String SEARCH_QUERY = "SEARCH_QUERY";
	private static final String QUERY_CONDITION = "QUERY_CONDITION";
	private static final String FROM = "FROM";

	// 输出参数
	private static final String DATA = "DATA";
	private static final String RECOMMEND = "RECOMMEND";
	private static final String FIELD_HIT_ITEMS = "HIT_ITEMS";
	private static final String RESULT_FOR_TYPE = "RESULT_FOR_TYPE";
	private static final String RESULT_FOR_TIPS = "TIPS";
	private static final String KEY = "SEARCH_FUZZY_QUERY";
	private static final String TEXT_LINK_DATA = "TEXT_LINK_DATA";
	private static final String MEDIA_DATA = "MEDIA_DATA";
	private static final String SOURCE_LIST = "SOURCE_LIST";
	private static final String RELATED_QUERY = "RELATED_QUERY";
	private static final String BANNER = "BANNER";
	private static final String FILTER_INSTALLED = "FILTER_INSTALLED";
	/**
	 * Keyword from the latest request. It is copied into every app built by parseOneAppInfo and
	 * into every video and news block.
	 */
	private String mKeyword;

	public SearchResultProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] input) throws JSONException {
		JSONObject jsonObject = super.onMakeRequest(request, input);
		// Expects input to have at least five entries: index 2 is the query (cast to String),
		// index 3 the condition and index 4 the source. A shorter array throws
		// ArrayIndexOutOfBoundsException.
		mKeyword = (String) input[2];
		jsonObject.put(SEARCH_QUERY, mKeyword);
		jsonObject.put(QUERY_CONDITION, input[3]);
		jsonObject.put(FROM, input[4]);
		return jsonObject;
	}



	/**
	 * Output slots: 0 main app list, 1 recommend apps, 2 SearchResultFeedback, 3 visible text
	 * links, 4 media map keyed by position, 5 media source apps, 6 related keywords, 7 RP
	 * Object[], 8 banners, 9 AtomicInteger filter flag, 10 filtered installed apps, 11 banner
	 * videos.
	 */
	@Override
	protected int onParseResponse(int retCode, JSONObject response, Object[] output) throws JSONException {

		// A null response or an empty output array returns the code unchanged, and no base parse
		// happens.
		if (response == null || output == null || output.length <= 0) {
			return retCode;
		}

        //从输出参数中取出过滤结果类型
        if (output.length >= 10 &&  output[9] != null) {
            ((AtomicInteger)output[9]).set(response.optInt(FILTER_INSTALLED));
            // getParseInfo reads this flag through index 9 of mOutput while the list is parsed, so
            // it has to be set before the base parse below.
            LogUtils.e("searchResult filterInstalled="+response.optInt(FILTER_INSTALLED));
        }

        //清空过滤列表，解析列表时由getParseInfo重新填充
        if (output.length >= 11 && output[10] != null) {
            ((List<AppInfo>)output[10]).clear();
        }

		// The base result code computed here is what every later return gives back.
		int retval = super.onParseResponse(retCode, response, output);

		// RECOMMEND Field
		if (output.length > 1 && output[1] != null) {
			List<AppInfo> recommendList = (List<AppInfo>) output[1];
			String recommend = response.optString(RECOMMEND);
			if (!StringUtils.isEmpty(recommend)) {

				JSONArray recommendArray = new JSONArray(recommend);

				for (int i = 0; i < recommendArray.length(); i++) {
					// RECOMMEND rows go through this class's parseOneAppInfo, so they carry the
					// hit flag, introducer text and keyword too. A non-array element makes
					// getJSONArray throw.
					AppInfo info = parseOneAppInfo(recommendArray.getJSONArray(i));
					recommendList.add(info);
				}

				bindDataByPath(recommendList, RECOMMEND);
			}

		}

		// RESULT_FOR_TYPE Field
		if (output.length >= 3 && output[2] != null) {

			SearchResultFeedback feedback = (SearchResultFeedback) output[2];
			// The feedback object is always overwritten. If the fields are missing, optInt and
			// optString fill it with their defaults.
			feedback.setFeedbackType(response.optInt(RESULT_FOR_TYPE));
			feedback.setTips(response.optString(RESULT_FOR_TIPS));
		}

		// TEXT_LINK Field
		if (output.length >= 4 && output[3] != null) {
			String string = response.optString(TEXT_LINK_DATA);
			if (!StringUtils.isEmpty(string)) {
				JSONArray array = new JSONArray(string);
				List<TextLinkTipInfo> list = (List<TextLinkTipInfo>) output[3];
				// list2 gets one entry for each object element: the tip itself, or null when its
				// launch is hidden. It is bound in place of list, which holds only the visible
				// tips.
				List<TextLinkTipInfo> list2=new ArrayList<TextLinkTipInfo>();
				for (int i = 0; i < array.length(); i++) {

					JSONObject tipObjecJsonObject = array.optJSONObject(i);
					if (tipObjecJsonObject != null) {
						LaunchBaseInfo launchInfo = LaunchManager.getInstance().parseLaunch(tipObjecJsonObject);
						if(!LaunchManager.getInstance().checkBannerShouldHiden(mContext, launchInfo)){
						// A visible tip without DATA makes getString throw, which ends the whole
						// parse.
						String data = tipObjecJsonObject.getString(DATA);
						JSONArray tipArray = new JSONArray(data);
						TextLinkTipInfo tipInfo = new TextLinkTipInfo();
						tipInfo.setTextLinkID(tipArray.optLong(0));
						tipInfo.setTextLinkContent(tipArray.optString(1));
						tipInfo.setTextLinkTitle(tipArray.optString(2));
						tipInfo.setDisplay(tipArray.optInt(3));
						tipInfo.setEndTime(tipArray.optLong(4));
						JSONArray detailPackageNamesArray = tipArray.optJSONArray(5);
						// Index 5 is an optional array of package names. If it is absent or empty,
						// the detail names stay unset.
						int detailPackageNamesArrayLength = detailPackageNamesArray == null ? 0 : detailPackageNamesArray.length();
						if (detailPackageNamesArrayLength > 0) {

							String[] detailPackageNames = new String[detailPackageNamesArray.length()];
							for (int j = 0; j < detailPackageNamesArray.length(); j++) {
								detailPackageNames[j] = detailPackageNamesArray.optString(j);
							}
							tipInfo.setDetailPackageNames(detailPackageNames);
						}
						
						tipInfo.setLaunchInfo(launchInfo);
						
						list.add(tipInfo);
						list2.add(tipInfo);
						}else {
							list2.add(null);
						}
					}
				}

				bindDataByPath(list2, TEXT_LINK_DATA);
			}
		}

		// MEDIA_DATA Field
		if (output.length >= 6 && output[4] != null && output[5] != null) {
			String mediaData = response.optString(MEDIA_DATA);
			if (!StringUtils.isEmpty(mediaData)) {
				JSONObject mediaDataObj = new JSONObject(mediaData);
				String mediaDataStr = mediaDataObj.optString(SOURCE_LIST);
				String mediaDataDataStr = mediaDataObj.optString(DATA);
				// SOURCE_LIST and DATA must both be non-empty, or both media slots are left
				// untouched.
				if (!StringUtils.isEmpty(mediaDataStr) && !StringUtils.isEmpty(mediaDataDataStr)) {
					@SuppressWarnings("unchecked")
					HashMap<Integer, MediaSearchBaseInfo> mediaDataMap = (HashMap<Integer, MediaSearchBaseInfo>) output[4];
					JSONArray mediaDataArray = new JSONArray(mediaDataDataStr);
					List<MediaSearchBaseInfo> mediaList = new ArrayList<MediaSearchBaseInfo>();
					MediaSearchBaseInfo mediaInfo = null;
					for (int i = 0; i < mediaDataArray.length(); i++) {
						JSONArray array = mediaDataArray.optJSONArray(i);
						if (array != null) {
							int type = array.optInt(0);
							// Type 0 is read as a video block and type 1 as a news block. A parser
							// returns null when its item array is missing; that null is still
							// added to mediaList but never placed in the map.
							if (type == 0) {
								mediaInfo = parseVideoInfo(array,i);
							} else if (type == 1) {
								mediaInfo = parseNewsInfo(array,i);
							}
							// The parsers turn the server's one-based position into a zero-based
							// one. Only items at zero-based position 1 or later enter the map, so
							// a server position of 1 becomes 0 and is left out.
							if(mediaInfo!=null&&mediaInfo.getPosition()>=1){
								changePosition(mediaDataMap, mediaInfo);
							}
							mediaList.add(mediaInfo);
						}
					}

					// mediaList is in the same order as the DATA elements, but skips any element
					// that is not an array.
					bindDataByPath(mediaList, MEDIA_DATA, DATA);

					List<AppInfo> sourceList = (List<AppInfo>) output[5];
					JSONArray mediaSourceDataArray = new JSONArray(mediaDataStr);
					for (int i = 0; i < mediaSourceDataArray.length(); i++) {
						JSONArray array = mediaSourceDataArray.optJSONArray(i);
						if (array != null) {
							// Source apps use the base parser directly, so they get no hit flag,
							// introducer text or keyword.
							AppInfo sourceInfo = super.parseOneAppInfo(array);
							if (sourceInfo != null)
								sourceList.add(sourceInfo);
						}
					}

					bindDataByPath(sourceList, MEDIA_DATA, SOURCE_LIST);
				}
			}
		}

		// RELATED_QUERY
		if (output.length >= 7 && output[6] != null) {
			String relatedQueryStr = response.optString(RELATED_QUERY);
			if (!StringUtils.isEmpty(relatedQueryStr)) {
				JSONArray relatedQueryArray = new JSONArray(relatedQueryStr);
				// Rows with an empty keyword at index 0 are skipped. Indexes 1 to 3 give the exec
				// flag, the package name and the app name.
				List<RelatedKeywordInfo> relatedKeywordInfoList = (List<RelatedKeywordInfo>) output[6];

				for (int i = 0; i < relatedQueryArray.length(); i++) {
					JSONArray array = relatedQueryArray.optJSONArray(i);
					if (array != null) {
						String keyword = array.optString(0);
						if (!StringUtils.isEmpty(keyword)) {
							RelatedKeywordInfo relatedKeywordInfo = new RelatedKeywordInfo();
							relatedKeywordInfo.setKeyword(keyword);
							relatedKeywordInfo.setExecFlag(array.optInt(1));
							relatedKeywordInfo.setPackageName(array.optString(2));
							relatedKeywordInfo.setAppName(array.optString(3));
							relatedKeywordInfoList.add(relatedKeywordInfo);
						}
					}
				}

				bindDataByPath(relatedKeywordInfoList, RELATED_QUERY);
			}
		}

		// RP字段
		if (output.length >= 8 && output[7] != null) {
			// parseRP fills the Object[] held in slot 7 from the same response.
			parseRP(response, (Object[]) output[7]);
		}

		List<BannerInfo> bannerList = null;
		// BANNER Field
		int judgePosition=Integer.MAX_VALUE;
		if (output.length >= 9 && output[8] != null) {
			String bannerStr = response.optString(BANNER);
			if (!StringUtils.isEmpty(bannerStr)) {
				bannerList = (List<BannerInfo>) output[8];
				List<VideoInfo> bannerVideoList = null;
				if (output.length >= 12 && output[11] != null) {
					bannerVideoList = (List<VideoInfo>) output[11];
				}
				// The banner video list is passed only when the output array has a slot 11 and it
				// is not null.
				parseBannerInfo(this, bannerStr, bannerList, bannerVideoList, true, null, mContext, true, 0);
			}
			// Banners claim their positions. Any media item stored at a banner's position is
			// removed from the map, and judgePosition becomes the smallest banner position;
			// banners at 3 and 7 give 3. This happens only when the map already holds media.
			if (bannerList!=null&&bannerList.size()>0&&output[4]!=null) {
				  @SuppressWarnings("unchecked")
				HashMap<Integer, MediaSearchBaseInfo> judgebannerMap = (HashMap<Integer, MediaSearchBaseInfo>) output[4];
					if (judgebannerMap.size()>0) {
						judgePosition=Integer.MAX_VALUE;
						for (BannerInfo banner: bannerList) {
							judgebannerMap.remove(banner.getPosition());
							judgePosition=Math.min(judgePosition, banner.getPosition());
						}
				}
			}
			
		}
	

		// HIT_ITEMS && 等级图标
		String hitItems = response.optString(FIELD_HIT_ITEMS);
		if (!StringUtils.isEmpty(hitItems)) {

			List<AppInfo> infos = (List<AppInfo>) output[0];
			List<AppInfo> hitItemList = new ArrayList<AppInfo>();
			int hitIndex = 0;
			// The cap applies only when banners were parsed. With judgePosition 3, the first three
			// hit apps keep their flag and any later ones have it cleared.
			boolean isMustJudgePosition = bannerList != null && bannerList.size() > 0;
			for (int i = 0; i < infos.size(); i++) {
				AppInfo app = infos.get(i);
				if (!app.isHitItem()) {
					continue;
				}
				if (isMustJudgePosition && hitItemList.size() >= judgePosition) {
					app.setHitItem(false);
				} else {
					hitItemList.add(app);
				}
			}
			if(hitItemList.size()<=0){
				// With no hit apps left, the HIT_ITEMS details are not parsed and the base code is
				// returned.
				return retval;
			}
			JSONArray hitItemsInfoArray = new JSONArray(hitItems);
			// HIT_ITEMS rows are matched to hit apps in order. Rows or apps beyond the shorter of
			// the two lists are ignored, and hitIndex always equals i here.
			for (int i = 0; i < hitItemsInfoArray.length() && i < hitItemList.size(); i++) {

				JSONArray hitItemsInfo = hitItemsInfoArray.getJSONArray(i);
				String hitItemImageUrl = hitItemsInfo.optString(0);
				String hitItemSynopsis = hitItemsInfo.optString(1);
				// Index 2 is an optional array of icon URLs, each wrapped in an AppOsaeInfo.
				JSONArray hitItemOSAEs = hitItemsInfo.optJSONArray(2);

				AppInfo info = hitItemList.get(hitIndex++);
				info.setHitItemImageUrl(hitItemImageUrl);
				info.setHitItemSynopsis(hitItemSynopsis);
				if (hitItemOSAEs != null) {
					List<AppOsaeInfo> osaes = new ArrayList<AppOsaeInfo>();

					for (int j = 0; j < hitItemOSAEs.length(); j++) {
						String iconUrl = hitItemOSAEs.optString(j);
						AppOsaeInfo osaeInfo = new AppOsaeInfo();
						osaeInfo.setIconUrl(iconUrl);
						osaes.add(osaeInfo);
					}
					info.setOsaes(osaes);
				}

				// Index 3 is an optional object holding screenshot and video lists. Each list
				// present replaces the app's list, and a missing key leaves it as it was.
				JSONObject hitItemPicInfo = hitItemsInfo.optJSONObject(3);
				if (hitItemPicInfo != null) {

					// 设置图片信息
					JSONArray screenShots_thumb = hitItemPicInfo.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
					if (screenShots_thumb != null) {
						int length = screenShots_thumb.length();
						List<String> screenShots_thumbList = new ArrayList<String>();
						for (int j = 0; j < length; j++) {
							String screenShots_thumbValue = screenShots_thumb.optString(j);
							screenShots_thumbList.add(screenShots_thumbValue);
						}
						info.setThumbnails(screenShots_thumbList);
					}

					JSONArray screenShots_thumbWIFI = hitItemPicInfo.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
					if (screenShots_thumbWIFI != null) {
						int length = screenShots_thumbWIFI.length();
						List<String> screenShots_thumbWIFIList = new ArrayList<String>();
						for (int j = 0; j < length; j++) {
							String screenShots_thumbWIFIValue = screenShots_thumbWIFI.optString(j);
							screenShots_thumbWIFIList.add(screenShots_thumbWIFIValue);
						}
						info.setThumbnailsWIFI(screenShots_thumbWIFIList);
					}

					JSONArray screenShots = hitItemPicInfo.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
					if (screenShots != null) {
						int length = screenShots.length();
						List<String> screenShotsList = new ArrayList<String>();
						for (int j = 0; j < length; j++) {
							String screenShotsValue = screenShots.optString(j);
							screenShotsList.add(screenShotsValue);
						}
						info.setScreenshots(screenShotsList);
					}

					JSONArray screenShots_WIFI = hitItemPicInfo.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
					if (screenShots_WIFI != null) {
						int length = screenShots_WIFI.length();
						List<String> screenShots_WIFIList = new ArrayList<String>();
						for (int j = 0; j < length; j++) {
							String screenshotsValue = screenShots_WIFI.optString(j);
							screenShots_WIFIList.add(screenshotsValue);
						}
						info.setScreenShotsWIFI(screenShots_WIFIList);
					}
					JSONArray jsonVideoUrlArray = hitItemPicInfo.optJSONArray("VIDEO_URL");
					if (jsonVideoUrlArray != null ) {
						// A video is built only when its first entry, the URL, is non-empty.
						// Entries 1 to 3 give the title, orientation and id.
						if (jsonVideoUrlArray.length() > 0 && !StringUtils.isEmpty(jsonVideoUrlArray.optString(0))) {

							VideoInfo videoUrl = new VideoInfo();
							videoUrl.setUrl(jsonVideoUrlArray.optString(0));
							videoUrl.setTitle(jsonVideoUrlArray.optString(1));
							videoUrl.setOrientation(jsonVideoUrlArray.optInt(2));
							videoUrl.setmVideoId(jsonVideoUrlArray.optString(3));
							List<VideoInfo> videolist = new ArrayList<VideoInfo>();
							videolist.add(videoUrl);
							info.setThumbnailsVideoUrl(videolist);
							bindDataByPath(videoUrl, FIELD_HIT_ITEMS, "3", "VIDEO_URL");
						}

					}
					
					// VIDEO_UNDER defaults to 0, so only an explicit 1 sets the flag.
					int isVideoUnder = hitItemPicInfo.optInt("VIDEO_UNDER", 0);
					info.setIsVideoUnder(isVideoUnder == 1);
					
					// When the app returns a top video, that video gets a new random id, style 4
					// and a link back to this app.
					BannerVideoInfo velocityVideo = info.getTopVideoInfo();
					if (velocityVideo != null) {
						velocityVideo.setId(UUID.randomUUID().toString());
						velocityVideo.setStyle(4); 
						velocityVideo.setmAppInfo(info);
					}

				}
			}
		}

		return retval;
	}
	/**
	 * Puts mediaInfo into the map keyed by position. A free position takes it directly. When a
	 * video already holds the position and news arrives, the news moves to position+1, and both
	 * its own position field and that map entry are replaced. When news holds it and a video
	 * arrives, the video takes the position and the news goes to position+1. Two items of the same
	 * type leave the map unchanged. For example, a video at 2 followed by news at 2 ends with the
	 * news at 3.
	 */
	public void changePosition(HashMap<Integer, MediaSearchBaseInfo> mediaDataMap,MediaSearchBaseInfo mediaInfo){
		if(mediaDataMap==null||mediaInfo==null){
			return;
		}
		int info_position = mediaInfo.getPosition();
		MediaSearchBaseInfo mediaSearchBaseInfo = mediaDataMap.get(info_position);
		if(mediaSearchBaseInfo!=null){
			int info_type = mediaInfo.getMediaType();
			int old_type = mediaSearchBaseInfo.getMediaType();
			if(old_type==0&&info_type==1){
				int new_position = info_position + 1;
				mediaInfo.setPosition(new_position);
				mediaDataMap.put(new_position, mediaInfo);
			}else if(old_type==1&&info_type==0){
				mediaDataMap.put(info_position + 1, mediaSearchBaseInfo);
				mediaDataMap.put(info_position, mediaInfo);
			}
		}else{
			mediaDataMap.put(info_position, mediaInfo);
		}
	
	
		
	}

	/**
	 * Reads a media row. Index 0 is the type, 1 the one-based position (stored minus one), 2 the
	 * more flag (only 1 is true) and 3 the item rows. Returns null when index 3 is not an array.
	 * Item indexes 0 to 3 and 5 to 7 fill fields, index 4 is a list of strings, and non-array
	 * items are skipped.
	 */
	private MediaSearchBaseInfo parseVideoInfo(JSONArray videoArray,int i) {
		SearchResultVideoInfo videoInfo = new SearchResultVideoInfo();
		videoInfo.setQueryKey(mKeyword);
		videoInfo.setMediaType(videoArray.optInt(0));
		videoInfo.setPosition(videoArray.optInt(1)-1);
		videoInfo.setMoreItems(videoArray.optInt(2) == 1);

		VideoListInfo videoListInfo = new VideoListInfo();
		List<VideoItemInfo> videoListInfoList = new ArrayList<VideoItemInfo>();
		videoListInfo.setVideoList(videoListInfoList);
		JSONArray videoListInfoJSONObjectArray = videoArray.optJSONArray(3);
		//视频信息出错，跳过不解析
		if (videoListInfoJSONObjectArray == null) {
			return null;
		}
		for (int videoIndex = 0; videoIndex < videoListInfoJSONObjectArray.length(); videoIndex++) {
			JSONArray videoItemObject = videoListInfoJSONObjectArray.optJSONArray(videoIndex);
			if (videoItemObject != null) {
				VideoItemInfo videoItemInfo = new VideoItemInfo();
				videoItemInfo.setName(videoItemObject.optString(0));
				videoItemInfo.setIconUrl(videoItemObject.optString(1));
				videoItemInfo.setState(videoItemObject.optInt(2));
				videoItemInfo.setVideoCount(videoItemObject.optString(3));
				videoItemInfo.setTipMsg(videoItemObject.optString(5));
				videoItemInfo.setSourceAppId(videoItemObject.optLong(6));
				videoItemInfo.setSchemeData(videoItemObject.optString(7));
				JSONArray videoInfoListJSONObjectArray = videoItemObject.optJSONArray(4);
				List<String> videoInfoList = new ArrayList<String>();
				if (videoInfoListJSONObjectArray != null) {
					for (int j = 0; j < videoInfoListJSONObjectArray.length(); j++) {
						videoInfoList.add(videoInfoListJSONObjectArray.optString(j));
					}
				}
				videoItemInfo.setInfoList(videoInfoList);
				videoListInfoList.add(videoItemInfo);
			}
		}
		// The path uses i, the row's index within DATA, followed by "3" for the item array.
		bindDataByPath(videoListInfoList,MEDIA_DATA, DATA,String.valueOf(i),"3");
		videoInfo.setVideoListInfo(videoListInfo);
		return videoInfo;
	}

	/**
	 * Reads a news row with the same layout as a video row. Index 1 is stored minus one, and null
	 * is returned when index 3 is not an array. Indexes 0 to 6 of each item array fill the news
	 * fields, and non-array items are skipped.
	 */
	private MediaSearchBaseInfo parseNewsInfo(JSONArray newsArray,int i) {
		SearchResultNewsInfo newsInfo = new SearchResultNewsInfo();
		newsInfo.setQueryKey(mKeyword);
		newsInfo.setMediaType(newsArray.optInt(0));
		newsInfo.setPosition(newsArray.optInt(1)-1);
		newsInfo.setMoreItems(newsArray.optInt(2) == 1);
		List<NewsItemInfo> newsItemList = new ArrayList<NewsItemInfo>();
		JSONArray newsListInfoJSONObjectArray = newsArray.optJSONArray(3);
		//新闻信息出错，跳过不解析
		if (newsListInfoJSONObjectArray == null) {
			return null;
		}
		for (int newsIndex = 0; newsIndex < newsListInfoJSONObjectArray.length(); newsIndex++) {
			JSONArray newsItemObject = newsListInfoJSONObjectArray.optJSONArray(newsIndex);
			if (newsItemObject != null) {
				NewsItemInfo newsItemInfo = new NewsItemInfo();
				newsItemInfo.setNewsTitle(newsItemObject.optString(0));
				newsItemInfo.setNewsImgUrl(newsItemObject.optString(1));
				newsItemInfo.setNewsTime(newsItemObject.optString(2));
				newsItemInfo.setNewsDetailUrl(newsItemObject.optString(3));
				newsItemInfo.setSourceAppId(newsItemObject.optLong(4));
				newsItemInfo.setSchemeData(newsItemObject.optString(5));
				newsItemInfo.setNewsShare(newsItemObject.optString(6));
				newsItemList.add(newsItemInfo);
			}
		}
		bindDataByPath(newsItemList, MEDIA_DATA, DATA,String.valueOf(i),"3");
		newsInfo.setNewsList(newsItemList);
		return newsInfo;
	}
	
	
	@Override
	protected BaseInfo getParseInfo(JSONArray appObj) throws JSONException {
		AppInfo appInfo = (AppInfo) super.getParseInfo(appObj);

        //将符合过滤条件且已安装的应用添加到过滤结果列表中
        if (mOutput != null && mOutput.length >= 11) {
            if (((AtomicInteger)mOutput[9]).get() == 1 && mOutput[10] instanceof List){
                // The (flags & 2) test checks bit 1: flags 6 passes and flags 5 does not. The app
                // must also be installed before it joins slot 10.
                if (appInfo != null && (appInfo.getAppFlg() & 2) > 0 &&
                        AppManager.getInstance(mContext).isInstalled(appInfo.getPackageName(), 0, true)) {
                    ((ArrayList)mOutput[10]).add(appInfo);
                }
            }
        }

		return appInfo;
	}

	@Override
	protected AppInfo parseOneAppInfo(JSONArray array) throws JSONException {
		AppInfo info = super.parseOneAppInfo(array);
		info.setHitItem(array.optInt(array.length()-2) == 1);
		
		info.setDownloadIntroducerTxt(array.optString(array.length()-1));

		info.setSearchKeyWord(mKeyword);

		return info;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Search results are never cached, so each search is parsed from a fresh response.
	 */
	@Override
	protected boolean isCacheEnabled() {
		return false;
	}
}
