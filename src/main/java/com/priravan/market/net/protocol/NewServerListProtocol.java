/*
 * Fetches a page of new-server entries, sorts them into named groups and fills two caller-supplied
 * lists with groups and banners. onMakeRequest sends type, start index and page size.
 * onParseResponse builds one group per GROUP entry and places each DATA row into its group by
 * name. It then sets reminder flags from the locally saved server IDs, drops groups that stay
 * empty and parses banners. output[0] receives the groups and output[1] the banners.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.VideoInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewServerListProtocol extends JSONProtocol {

	public static final String KEY = "NEW_SERVICE_LIST_NEW";

	public static final String TYPE = "TYPE";

	public static final String TODAY_START = "TODAY_START";

	public static final String SECOND_DAY_START = "SECOND_DAY_START";

	public static final String THIRD_DAY_START = "THIRD_DAY_START";

	public static final String LIST_INDEX_START = "LIST_INDEX_START";

	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

	/** 分组名称存储字段 */
	public static final String GROUP = "GROUP";

	/** 存储的开服信息字段 */
	public static final String DATA = "DATA";

	public static final String BANNER = "BANNER";

	public NewServerListProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
			throws JSONException {
		// Input order is type, list start index, then page size; the type is read again while
		// parsing.
		requestData.put(TYPE, input[0]);
		requestData.put(LIST_INDEX_START, input[1]);
		requestData.put(LIST_INDEX_SIZE, input[2]);
		return requestData;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int statusCode, JSONObject jsonData,
			Object[] output) throws JSONException {
		if (jsonData == null) {
			return statusCode;
		}
		if (statusCode != 200) {
			return statusCode;
		}
		/** 存储的开服信息的集合 */
		List<BaseGroupInfo<NewServerInfo>> groupSList = (List<BaseGroupInfo<NewServerInfo>>) output[0];
		List<BannerInfo> bannerList = (List<BannerInfo>) output[1];
		// The list is cleared only after a 200 status with data, so a failed response leaves the
		// caller's previous groups in place.
		groupSList.clear();
		/** 获取服务器的类型 */
		int type = (Integer) mInput[0];
		Map<String, BaseGroupInfo<NewServerInfo>> gMap = new HashMap<String, BaseGroupInfo<NewServerInfo>>();
		/** 获取分组信息数据 */
		JSONArray arrGroup = jsonData.optJSONArray(GROUP);
		for (int i = 0; i < arrGroup.length(); i++) {
			// Each group entry is an array [name, id]. The map is keyed by name, so with duplicate
			// names the later group receives the rows and the earlier one stays empty and is
			// removed at the end.
			JSONArray groupData = arrGroup.getJSONArray(i);
			BaseGroupInfo<NewServerInfo> mGroup = new BaseGroupInfo<NewServerInfo>();
			mGroup.setGroupName(groupData.optString(0));// 组名
			mGroup.setCid(groupData.optInt(1));// 组ID
			gMap.put(groupData.optString(0), mGroup);
			groupSList.add(mGroup);
		}
		/** 从SharePreference中取出已预约提醒的开服ID */
		String[] ids = DataPref.getInstance(mContext).getNewServerIds();
		List<String> mIds = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids) {
				mIds.add(id);
			}
		}
		/** 获取开服信息数据 */
		JSONArray arrData = jsonData.optJSONArray(DATA);
		for (int i = 0; i < arrData.length(); i++) {
			try {
				JSONArray rowData = arrData.optJSONArray(i);
				// keyOffSet ：行尾固定字段的数量
				int keyOffSet = 13;
				// Rows end in 13 fixed columns, so length is the index just before them. A
				// 40-element row gives length 26: category 27, alarm 28, name 29, ID 30, open flag
				// 31, test mode 32, group name 33, time 34, code fields 35 to 38 and the extra
				// object at 39, the last element.
				int length = rowData.length() - keyOffSet - 1;
				LogUtils.e("startIndex " + length);
				// A group name that matches no group leaves mGroup null, so addInfo below throws
				// and the catch drops this row.
				BaseGroupInfo<NewServerInfo> mGroup = gMap.get(rowData
						.optString(length + 7));
				NewServerInfo mServerInfo = new NewServerInfo();
				AppListProtocol.parseOneAppInfoCom(rowData, mServerInfo);
				mServerInfo.setServerType(type);
				mServerInfo.setCategory(rowData.optString(length + 1));
				mServerInfo.setServerAlarmState(rowData.optInt(length + 2));
				mServerInfo.setServerName(rowData.optString(length + 3));
				mServerInfo.setServerID(rowData.optString(length + 4));
				// Any nonzero open flag is stored as 1, e.g. 2 becomes 1.
				if (rowData.optInt(length + 5) == 0) {
					mServerInfo.setServerState(0);
				} else {
					mServerInfo.setServerState(1);// 1为开服
				}
				if (type == 2) {// type==2时才有测试模式
					mServerInfo.setTestMode(rowData.optInt(length + 6));
				}
				mServerInfo.setServerTime(rowData.optString(length + 7 + 1));
				// For servers not yet open, the locally saved IDs replace the reminder flag read
				// from column length+2; opened servers keep the server's value.
				if (mServerInfo.getServerState() == 0) {
					if (mIds.contains(mServerInfo.getServerID())) {
						mServerInfo.setServerAlarmState(NewServerAlarmProtocol.NEW_SERVER_ALARM_STATE);
					} else {
						mServerInfo
								.setServerAlarmState(NewServerAlarmProtocol.CANCEL_NEW_SERVER_ALARM_STATE);
					}
				}
				mServerInfo.setTotalActivateCode(rowData
						.optInt(length + 8 + 1));
				mServerInfo.setSurplusActivateCode(rowData.optInt(length + 9 + 1));
				mServerInfo.setObtainState(rowData.optInt(length + 10 + 1));
				mServerInfo.setActivateCode(rowData.optString(length + 11 + 1));
				final int dataIndex = length + 12 + 1;
				// The last column may hold an object with screenshot, video and news arrays; when
				// it is absent these fields stay unset.
				JSONObject virtualSoftObj = rowData.optJSONObject(dataIndex);
				if (virtualSoftObj != null) {
					JSONArray thumbnail = virtualSoftObj
							.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
					if (thumbnail != null) {
						List<String> thumbnails = new ArrayList<String>();
						int len = thumbnail.length();
						for (int k = 0; k < len; k++) {
							thumbnails.add(thumbnail.optString(k));
						}
						mServerInfo.setThumbnails(thumbnails);
					}

					JSONArray thumbnailWifi = virtualSoftObj
							.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
					if (thumbnailWifi != null) {
						List<String> thumbnailsWifi = new ArrayList<String>();
						int len = thumbnailWifi.length();
						for (int k = 0; k < len; k++) {
							thumbnailsWifi.add(thumbnailWifi.optString(k));
						}
						mServerInfo.setThumbnailsWIFI(thumbnailsWifi);
					}

					JSONArray screenshotarray = virtualSoftObj
							.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
					if (screenshotarray != null) {
						List<String> screenshotlist = new ArrayList<String>();
						int len = screenshotarray.length();
						for (int k = 0; k < len; k++) {
							screenshotlist.add(screenshotarray.optString(k));
						}
						mServerInfo.setScreenshots(screenshotlist);
					}

					JSONArray screenshotarrayWifi = virtualSoftObj
							.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
					if (screenshotarrayWifi != null) {
						List<String> screenshotlistWifi = new ArrayList<String>();
						int len = screenshotarrayWifi.length();
						for (int k = 0; k < len; k++) {
							screenshotlistWifi.add(screenshotarrayWifi
									.optString(k));
						}
						mServerInfo.setScreenShotsWIFI(screenshotlistWifi);
					}

					JSONArray video = virtualSoftObj
							.optJSONArray("VIDEO_URL");
					// Only the first video is kept, and only when its URL is non-empty;
					// orientation defaults to 1 when absent.
					if (video != null && video.length() > 0) {
						if (!StringUtils.isEmpty(video.optString(0))) {
							VideoInfo vi = new VideoInfo();
							vi.setUrl(video.optString(0));// 视频地址
							vi.setTitle(video.optString(1));// 视频标题
							vi.setOrientation(video.optInt(2, 1));// 视频方向
							vi.setmVideoId(video.optString(3));
							List<VideoInfo> videolist = new ArrayList<VideoInfo>();
							videolist.add(vi);
							mServerInfo.setThumbnailsVideoUrl(videolist);
						}
					}

					JSONArray vNewJson = virtualSoftObj
							.optJSONArray("NEWS_CONTENT");
					// NEWS_CONTENT is one flat array read by position as id, name, URL, profile
					// and data type, stored as a one-item list.
					if (vNewJson != null && vNewJson.length() > 0) {
						AreaItemInfo vNewInfo = new AreaItemInfo();
						vNewInfo.setAid(vNewJson.optInt(0));
						vNewInfo.setAName(vNewJson.optString(1));
						vNewInfo.setUrl(vNewJson.optString(2));
						vNewInfo.setProfile(vNewJson.optString(3));
						vNewInfo.setDataType(vNewJson.optInt(4));
						List<AreaItemInfo> vNewInfos = new ArrayList<AreaItemInfo>();
						vNewInfos.add(vNewInfo);
						mServerInfo.setNewsList(vNewInfos);
					}
				}
				mGroup.addInfo(mServerInfo);
			} catch (Exception e) {
				// An exception in one row is logged and skips only that row, so the rest of the
				// page still loads.
				LogUtils.e(e);
			}
		}
		for (int i = 0; i < groupSList.size(); i++) {
			if (groupSList.get(i).getItems().size() == 0) {
				groupSList.remove(i);
				// Stepping back after a removal keeps the next group, which has shifted into index
				// i, from being skipped.
				i--;
			}
		}
		if (jsonData.has(BANNER)) {
			String bannerStr = jsonData.getString(BANNER);
			if (!StringUtils.isEmpty(bannerStr) && bannerList != null) {
				// Existing banners are cleared only when BANNER is non-empty and a list was
				// passed; each parsed position is then shifted down by one, e.g. 3 becomes 2.
				bannerList.clear();
				AppListProtocol.parseBannerInfo(this, bannerStr, bannerList,
						null, false, null, mContext,
						jsonData.optBoolean("CACHE_EXPIRED_RES"), 0);
				for (BannerInfo bannerInfo : bannerList) {
					bannerInfo.setPosition(bannerInfo.getPosition() - 1);
				}
			}
		}
		return statusCode;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

}
