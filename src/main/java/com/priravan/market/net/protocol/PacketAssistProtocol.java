/*
 * Builds a paged request (start index, page size, last request time) and unpacks the response into
 * holders the caller passes in params: [0] a recommend list, [1] a banner list, [2] an optional
 * second banner list, [3] a channel group list, [4] an AtomicInteger and [5] an AtomicLong.
 * APP_INFO is parsed before DATA because DATA item entries find their app by id in the maps built
 * there. Item entries join their group by matching TYPE to the group cid. Groups that end up with
 * no items are removed from the caller's list.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.model.CooperateChannelInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.model.CooperateVideoItemInfo;
import com.priravan.market.model.CooperateVideoLineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketAssistProtocol extends JSONProtocol {
	private static final String KEY = "ASSIST_MONEY";
	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	private static final String LAST_REQ_TIME = "LAST_REQ_TIME";

	private static final String RECOMMEND_DATA = "RECOMMEND_DATA";
	private static final String BANNER = "BANNER";
	private static final String APP_INFO = "APP_INFO";
	private static final String DATA = "DATA";
	private static final String GROUP_INFO = "GROUP_INFO";
	private static final String ITEM_INFO = "ITEM_INFO";
	private static final String TYPE = "TYPE";
	private static final String APP_ID = "APP_ID";
	private static final String INFO = "INFO";
	private static final String INFO_TYPE = "INFO_TYPE";
	private static final String INFO_DATA = "INFO_DATA";
	private static final String NEW_DATA = "NEW_DATA";
	private static final String TIMESTAMP = "TIMESTAMP";

	public PacketAssistProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject constructJson, Object[] params)
			throws JSONException {
		// The request relies on the order of params: start index, then page size, then last
		// request time, so the caller must pass at least three values.
		constructJson.put(LIST_INDEX_START, params[0]);
		constructJson.put(LIST_INDEX_SIZE, params[1]);
		constructJson.put(LAST_REQ_TIME, params[2]);
		return constructJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject responseJson,
			Object[] params) throws JSONException {
		// Six holder slots are required; with fewer, or a null response, nothing is parsed and the
		// status code is returned unchanged.
		if (responseJson != null && params != null && params.length > 5) {
			JSONArray recommendArray = responseJson
					.optJSONArray(RECOMMEND_DATA);
			if (recommendArray != null) {
				if (params[0] != null) {
					// The caller's list receives only the visible entries, while the local list
					// keeps every parsed entry and is the one passed to bindDataByPath.
					List<AdsImageInfo> ranodmList = (List<AdsImageInfo>) params[0];
					List<AdsImageInfo> ranodmListTmp =  new ArrayList<AdsImageInfo>();
					for (int i = 0; i < recommendArray.length(); i++) {
						AdsImageInfo info = GetAdsProtocol
								.parseRecommendInfo(recommendArray
										.getJSONArray(i));
						ranodmListTmp.add(info);
						// Only type-10 entries go through the LaunchManager hide check; entries of
						// any other type are always added.
						if(info.getType() == 10){
							if(!LaunchManager.getInstance().checkBannerShouldHiden(mContext,info.getLaunchInfo())){
								ranodmList.add(info);
							}
						}else{
							ranodmList.add(info);
						}
					}
					bindDataByPath(ranodmListTmp, RECOMMEND_DATA);
				}
			}

			String bannerStr = null;
			List<BannerInfo> bannerLists = null;
			if (responseJson.has(BANNER)) {
				bannerStr = responseJson.optString(BANNER);
				if (!StringUtils.isEmpty(bannerStr)) {
					// The banner list is cleared before parsing, so a response without a usable
					// BANNER string leaves the previous contents in place.
					if (params[1] != null) {
						bannerLists = (List<BannerInfo>) params[1];
						bannerLists.clear();
						if (params[2] != null) {
							List<BannerInfo> infosList = (List<BannerInfo>)params[2];
							infosList.clear();
							// The second list is filled only when params[2] is non-null; otherwise
							// null is passed for it in the branch below.
							AppListProtocol.parseBannerInfo(this,bannerStr,
									bannerLists,infosList,false,null,mContext,
									responseJson.optBoolean("CACHE_EXPIRED_RES"), 0);
							// 位置改为从0开始
							for(BannerInfo infoTemp : bannerLists){
								// A server position of 3 becomes 2 here.
								int position = infoTemp.getPosition()-1;
								infoTemp.setPosition(position);
							}
						} else {
							AppListProtocol.parseBannerInfo(this,bannerStr,
									bannerLists,null,false,null,mContext,
									responseJson.optBoolean("CACHE_EXPIRED_RES"), 0);
							// 位置改为从0开始
							for(BannerInfo infoTemp : bannerLists){
								int position = infoTemp.getPosition()-1;
								infoTemp.setPosition(position);
							}
						}
					}
				}
			}

			JSONArray appInfoArray = responseJson.optJSONArray(APP_INFO);
			Map<Long, AppInfo> appInfoMap = null;
			Map<Long, String> downloadCountMap = null;
			Map<Long, Integer> operationTagMap = null;
			List<AppInfo> appList  = null;
			if (appInfoArray != null) {
				appInfoMap = new HashMap<Long, AppInfo>();
				downloadCountMap = new HashMap<Long,String>();
				operationTagMap = new HashMap<Long, Integer>();
				appList = new ArrayList<AppInfo>();
				for (int i = 0; i < appInfoArray.length(); i++) {
					JSONArray array = appInfoArray.optJSONArray(i);
					if (array != null) {
						AppInfo info = AppListProtocol.parseOneAppInfoCom(array);
						appInfoMap.put(info.getAid(), info);
						// The last two elements of each app array carry the download count text
						// and the operation tag; for an array of length 20 these are index 18 and
						// index 19. A repeated aid overwrites the map entries but still adds a
						// second element to appList.
						downloadCountMap.put(info.getAid(), array.optString(array.length() - 2));
						operationTagMap.put(info.getAid(), array.optInt(array.length() - 1));
						appList.add(info);
					}
				}
				bindDataByPath(appList, APP_INFO);
			}
			JSONObject dataObj = responseJson.optJSONObject(DATA);
			if (dataObj != null) {
				// The channel list is appended to and not cleared, so the caller must supply it
				// empty to avoid stale groups.
				if (params[3] != null) {
					List<CooperateChannelGroupInfo> channelList = (List<CooperateChannelGroupInfo>) params[3];
					SparseArray<CooperateChannelGroupInfo> groupMap = null;
					JSONArray groupArray = dataObj.optJSONArray(GROUP_INFO);
					if (groupArray != null) {
						groupMap = new SparseArray<CooperateChannelGroupInfo>();
						for (int i = 0; i < groupArray.length(); i++) {
							JSONArray infoArray = groupArray.optJSONArray(i);
							CooperateChannelGroupInfo info = new CooperateChannelGroupInfo();
							// Group fields are positional, indices 0 to 12; a nonzero value at
							// index 4 sets hasMore. A repeated cid replaces the map entry, but
							// both groups stay in the list.
							info.setCid(infoArray.optInt(0));
							info.setShowType(infoArray.optInt(1));
							info.setTagId(infoArray.optInt(2));
							info.setTagName(infoArray.optString(3));
							info.setHasMore(infoArray.optInt(4) == 0 ? false
									: true);
							info.setType(infoArray.optInt(5));
							info.setCooperateFrom(infoArray.optInt(6));
							info.setCooperateName(infoArray.optString(7));
							info.setImgUrl(infoArray.optString(8));
							info.setTag(infoArray.optInt(9));
							info.setLaunchType(infoArray.optInt(10));
							info.setRelativeWapName(infoArray.optString(11));
							info.setRelativeWapId(infoArray.optInt(12));
							groupMap.put(info.getCid(), info);
							channelList.add(info);
						}
						bindDataByPath(channelList, DATA, GROUP_INFO);
					}
					JSONArray infoArray = dataObj.optJSONArray(ITEM_INFO);
					// Item entries are processed only if both groups and apps were parsed in this
					// response.
					if (infoArray != null && groupMap != null && appInfoMap != null) {
						GetCoopChNewsProtocol protocol = null;
						CooperateVideoLineInfo line = null;
						for (int i = 0; i < infoArray.length(); i++) {
							JSONObject infoObj = infoArray.optJSONObject(i);
							if(infoObj != null){
								int type = infoObj.optInt(TYPE);
								long appId = infoObj.optLong(APP_ID);
								JSONObject channelInfo = infoObj.optJSONObject(INFO);
								if(groupMap != null && appInfoMap != null && channelInfo != null){
									// An entry whose group or app cannot be found is silently
									// dropped.
									CooperateChannelGroupInfo group = groupMap.get(type);
									AppInfo appInfo = appInfoMap.get(appId);
									if(group != null && appInfo != null){
										int infoType = channelInfo.optInt(INFO_TYPE);
										JSONArray dataArray = channelInfo.optJSONArray(INFO_DATA);
										if(dataArray != null){
											CooperateChannelInfo chInfo = new CooperateChannelInfo();
											chInfo.setType(infoType);
											String downloadCount = downloadCountMap.get(appId);
											// The unboxing is covered because both maps are filled
											// for every aid that appInfoMap holds.
											int operationTag = operationTagMap.get(appId);
											// Info type 1 is parsed as news and type 2 as a video
											// line; any other type is skipped without adding
											// anything.
											if(infoType == 1){
												// A single parser instance is created on first use
												// and reused for the remaining entries.
												if (protocol == null) {
													protocol = new GetCoopChNewsProtocol(
															mContext, "", 0);
												}
												CooperateNewsInfo info = protocol.parseCooperateNewsInfo(
														dataArray, appInfo,downloadCount,operationTag,group.getRelativeWapName(),
														group.getRelativeWapId());
												chInfo
														.setNewsInfo(info);
												bindDataByPath(chInfo
														.getNewsInfo(), DATA, ITEM_INFO, String.valueOf(i), INFO_DATA);
											}else if(infoType == 2){
												// The held line is passed back in so that a
												// following entry can append items to it.
												line = GetCoopChVideoProtocol
														.parseCooperateVideoLineInfo(
																line, dataArray, appInfo,downloadCount,operationTag,
																group.getRelativeWapName(),group.getRelativeWapId());
												if (line != null) {
													List<CooperateVideoItemInfo> itemsInfo = line
															.getItems();
													// 按路径绑定最后一项
													if (itemsInfo.size() > 0) {
														// Only the last item of the line is bound, at this
														// entry's index i.
														bindDataByPath(itemsInfo
																		.get(itemsInfo
																				.size() - 1),
																DATA,
																ITEM_INFO,
																String.valueOf(i),
																INFO_DATA);
													}
													// A two-column line with fewer than three items is
													// held back and carried into the next entry, which
													// appends to it; the flush only happens when i is
													// the last index, and chInfo then carries the held
													// line.
													if (line.getIsSingleColum() == 2
															&& line.getItems()
																	.size() < 3) {
														if (i == infoArray
																.length() - 1) {
															chInfo
																	.setVideoInfo(line);
															group
																	.addInfo(chInfo);
														}
														continue;
													} else {
														// A complete line is attached, and line is reset so
														// the next video entry starts a new one.
														chInfo
																.setVideoInfo(line);
														line = null;
													}
												} else {
													continue;
												}
											}else{
												continue;
											}
											// Reached for news entries and for completed video
											// lines; the held-back and skipped branches never get
											// here.
											group.addInfo(chInfo);
										}
									}
								}
							}
							
						}
					}
					// Stepping i back after a removal re-checks the element that shifted into slot
					// i; for groups [A (empty), B], A is removed, i goes to -1 and then 0, and B
					// is checked.
					for(int i = 0;i< channelList.size();i++){
						CooperateChannelGroupInfo groupInfo = channelList.get(i);
						if(groupInfo.getItems() == null || groupInfo.getItems().size() == 0){
							channelList.remove(i);
							i--;
						}
					}
				}
			}
			if (responseJson.has(NEW_DATA)) {
				if (params[4] != null) {
					AtomicInteger newFlag = (AtomicInteger) params[4];
					// Set only when the key is present; otherwise the caller's value is left as it
					// was.
					newFlag.set(responseJson.optInt(NEW_DATA));
				}
			}
			if (responseJson.has(TIMESTAMP)) {
				if (params[5] != null) {
					AtomicLong lastReqTimes = (AtomicLong) params[5];
					lastReqTimes.set(responseJson.optLong(TIMESTAMP));
				}
			}
		}
		// The incoming status code is returned unchanged whatever was parsed.
		return statusCode;
	}

}
