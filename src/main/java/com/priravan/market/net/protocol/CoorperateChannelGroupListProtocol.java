/*
 * Requests one page of a cooperation channel and unpacks the reply into several holders the caller
 * supplies. onMakeRequest sends six positional parameters, and onParseResponse reads tabs,
 * recommend ads, banners, an app table, channel groups with their news or video items, a new-data
 * count and a timestamp. The APP_INFO table is parsed first into maps keyed by app id. Items under
 * DATA are matched to a group by their TYPE and to an app by APP_ID, so an item whose group or app
 * is absent is dropped. Each parsed block is also handed to bindDataByPath with the JSON path it
 * came from.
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
import com.priravan.market.model.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取合作渠道组信息
 * 
 */

public class CoorperateChannelGroupListProtocol extends JSONProtocol {

	private static final String KEY = "COOPERATE_CHANNEL_GROUP_LIST";
	/**
	 * Kept for the LaunchManager check on recommend entries and for the banner and news parsers.
	 */
	private Context mContext;

	private static final String FROM = "FROM";
	private static final String REQ_TAB = "REQ_TAB";
	private static final String ID = "ID";
	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	private static final String LAST_REQ_TIME = "LAST_REQ_TIME";

	// 响应返回的Key值
	private static final String SUB_CHANNEL_INFO = "SUB_CHANNEL_INFO"; // tab 信息
	private static final String BANNER = "BANNER";
	private static final String RECOMMEND_DATA = "RECOMMEND_DATA";
	private static final String APP_INFO = "APP_INFO";
	private static final String DATA = "DATA";
	private static final String GROUP_INFO = "GROUP_INFO";
	private static final String INFO_TYPE = "INFO_TYPE";
	private static final String INFO_DATA = "INFO_DATA";
	private static final String INFO = "INFO";
	private static final String ITEM_INFO = "ITEM_INFO";
	private static final String APP_ID = "APP_ID";
	private static final String TYPE = "TYPE";
	private static final String NEW_DATA = "NEW_DATA";
	private static final String TIMESTAMP = "TIMESTAMP";

	public CoorperateChannelGroupListProtocol(Context context) {
		super(context);
		mContext = context;

	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {
		// params order: 0 tab, 1 id, 2 from, 3 list start, 4 page size, 5 last request time; fewer
		// than six entries throws ArrayIndexOutOfBoundsException.
		jsonObject.put(REQ_TAB, params[0]);
		jsonObject.put(ID, params[1]);
		jsonObject.put(FROM, params[2]);
		jsonObject.put(LIST_INDEX_START, params[3]);
		jsonObject.put(LIST_INDEX_SIZE, params[3 + 1]);
		jsonObject.put(LAST_REQ_TIME, params[3 + 2]);
		return jsonObject;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	protected int onParseResponse(int status, JSONObject jsonObject, Object[] outData) throws JSONException {
		if (jsonObject == null)
			return status;
		// outData needs at least six slots: 0 tabs, 1 ads, 2 banners, 3 groups, 4 AtomicInteger, 5
		// AtomicLong; any slot may be null to skip that block.
		if (outData == null || outData.length <= 5)
			return status;

		JSONArray subArray = jsonObject.optJSONArray(SUB_CHANNEL_INFO);
		if (subArray != null) {
			if (outData[0] != null) {
				List<TabInfo> tabs = (List<TabInfo>) outData[0];
				for (int i = 0; i < subArray.length(); i++) {
					JSONArray subChannel = subArray.optJSONArray(i);
					// Each tab row is [id, name, type]; rows that are not arrays are skipped.
					if (subChannel != null) {
						TabInfo tab = new TabInfo();
						int index = 0;
						tab.setTabId(subChannel.optInt(index++));
						tab.setTabName(subChannel.optString(index++));
						tab.setType(subChannel.optInt(index++));
						tabs.add(tab);
					}
				}
			}

		}

		// banner
		JSONArray recommendArray = jsonObject.optJSONArray(RECOMMEND_DATA);
		if (recommendArray != null) {
			if (outData[1] != null) {
				List<AdsImageInfo> ads = (List<AdsImageInfo>) outData[1];
				// bac keeps every parsed entry, hidden ones included, so the bound data matches
				// the JSON array position for position.
				List<AdsImageInfo> bac = new ArrayList<AdsImageInfo>();
				for (int i = 0; i < recommendArray.length(); i++) {
					JSONArray recommend = recommendArray.getJSONArray(i);
					AdsImageInfo adsImageInfo = GetAdsProtocol.parseRecommendInfo(recommend);
					bac.add(adsImageInfo);
					// 检查本地时候是被被删除
					if (adsImageInfo.getType() == 10) {
						if (!LaunchManager.getInstance().checkBannerShouldHiden(mContext, adsImageInfo.getLaunchInfo())) {
							ads.add(adsImageInfo);
						}
					} else {
						ads.add(adsImageInfo);
					}
				}

				bindDataByPath(bac, RECOMMEND_DATA);
			}
		}

		if (jsonObject.has(BANNER) && outData[2] != null) {
			List<BannerInfo> cooperateAppBanner = (List<BannerInfo>) outData[2];
			String bannerJson = jsonObject.getString(BANNER);
			if (!StringUtils.isEmpty(bannerJson)) {
				if (cooperateAppBanner != null) {
					// The list is emptied first, so the banners in this reply replace any from an
					// earlier call.
					cooperateAppBanner.clear();
					AppListProtocol.parseBannerInfo(CoorperateChannelGroupListProtocol.this, bannerJson,
							cooperateAppBanner, null, false, null, mContext,
							jsonObject.optBoolean("CACHE_EXPIRED_RES"), 0);
					// Positions are shifted down by one after parsing, so a banner the server
					// places at 3 ends up at 2.
					for (BannerInfo banner : cooperateAppBanner) {
						banner.setPosition(banner.getPosition() - 1);

					}
				}
			}
		}

		// app info，按 aid 缓存应用信息、来源和渠道
		JSONArray appInfoArray = jsonObject.optJSONArray(APP_INFO);
		Map<Long, AppInfo> infoBack = null;
		Map<Long, String> fromBack = null;
		Map<Long, Integer> channelBack = null;
		if (appInfoArray != null) {
			infoBack = new HashMap<Long, AppInfo>();
			fromBack = new HashMap<Long, String>();
			channelBack = new HashMap<Long, Integer>();
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			for (int i = 0; i < appInfoArray.length(); i++) {
				JSONArray appInfo = appInfoArray.optJSONArray(i);
				AppInfo info = AppListProtocol.parseOneAppInfoCom(appInfo);
				infoBack.put(info.getAid(), info);
				// The last two cells of an app row hold the source string and the channel number;
				// for a row of 30 cells they are read from indexes 28 and 29. A repeated app id
				// overwrites the earlier entry in all three maps.
				fromBack.put(info.getAid(), appInfo.getString(appInfo.length() - 2));
				channelBack.put(info.getAid(), appInfo.optInt(appInfo.length() - 1));
				appInfos.add(info);
			}

			bindDataByPath(appInfos, APP_INFO);
		}

		JSONObject data = jsonObject.optJSONObject(DATA);
		if (data != null && outData[3] != null) {

			// 频道组

			List<CooperateChannelGroupInfo> outCooperateGroup;

			outCooperateGroup = (List<CooperateChannelGroupInfo>) outData[3];

			SparseArray<CooperateChannelGroupInfo> groups = null;

			// group
			JSONArray groupArray = data.optJSONArray(GROUP_INFO);
			if (groupArray != null) {
				groups = new SparseArray<CooperateChannelGroupInfo>();
				// Group rows are positional with 13 cells. hasMore is true for any nonzero value,
				// and the group is indexed by cid so items can find it through their TYPE.
				for (int i = 0; i < groupArray.length(); i++) {
					JSONArray groupInfo = groupArray.optJSONArray(i);
					CooperateChannelGroupInfo group = new CooperateChannelGroupInfo();
					int index = 0;
					group.setCid(groupInfo.optInt(index++));
					group.setShowType(groupInfo.optInt(index++));
					group.setTagId(groupInfo.optInt(index++));
					group.setTagName(groupInfo.optString(index++));
					group.setHasMore(groupInfo.optInt(index++) == 0 ? false : true);
					group.setType(groupInfo.optInt(index++));
					group.setCooperateFrom(groupInfo.optInt(index++));
					group.setCooperateName(groupInfo.optString(index++));
					group.setImgUrl(groupInfo.optString(index++));
					group.setTag(groupInfo.optInt(index++));
					group.setLaunchType(groupInfo.optInt(index++));
					group.setRelativeWapName(groupInfo.optString(index++));
					group.setRelativeWapId(groupInfo.optInt(index++));

					groups.put(group.getCid(), group);
					outCooperateGroup.add(group);
				}

				bindDataByPath(outCooperateGroup, DATA, GROUP_INFO);
			}

			// item
			JSONArray itemArray = data.optJSONArray(ITEM_INFO);
			if (itemArray != null) {
				GetCoopChNewsProtocol news = null;
				CooperateVideoLineInfo lastLine = null;
				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject itemInfo = itemArray.optJSONObject(i);
					if (itemInfo == null) {
						continue;
					}
					int type = itemInfo.optInt(TYPE);
					long aid = itemInfo.optLong(APP_ID);
					JSONObject infoObj = itemInfo.optJSONObject(INFO);

					// Items need both the group table and the app table; if either block was
					// missing, every item is skipped.
					if (groups == null || infoBack == null) {
						continue;
					}

					if (infoObj == null) {
						continue;
					}

					CooperateChannelGroupInfo group = groups.get(type);
					AppInfo info = infoBack.get(aid);
					if (group == null || info == null) {
						continue;
					}
					int infoType = infoObj.optInt(INFO_TYPE);
					JSONArray infoData = infoObj.optJSONArray(INFO_DATA);
					if (infoData == null) {
						continue;
					}

					CooperateChannelInfo item = new CooperateChannelInfo();
					item.setType(infoType);
					String from = fromBack.get(aid);
					// Unboxing here does not fail for an app that was found, since channelBack is
					// filled under the same ids as infoBack.
					int channel = channelBack.get(aid);
					if (infoType == 1) {
						// A single news parser is created on first use and reused for the rest of
						// the items.
						if (news == null)
							news = new GetCoopChNewsProtocol(mContext, "", 0);
						item.setNewsInfo(news.parseCooperateNewsInfo(infoData, info, from, channel,
								group.getRelativeWapName(), group.getRelativeWapId()));

						bindDataByPath(item.getNewsInfo(), DATA, ITEM_INFO, String.valueOf(i), INFO, INFO_DATA);

					} else if (infoType == 2) {
						// line
						lastLine = GetCoopChVideoProtocol.parseCooperateVideoLineInfo(lastLine, infoData, info, from,
								channel, group.getRelativeWapName(), group.getRelativeWapId());
						if (lastLine == null) {
							continue;
						}

						List<CooperateVideoItemInfo> videoItems = lastLine.getItems();
						// Only the newest item on the line is bound, under this item's index in
						// ITEM_INFO.
						if (videoItems.size() > 0) {

							bindDataByPath(videoItems.get(videoItems.size() - 1), DATA, ITEM_INFO, String.valueOf(i),
									INFO, INFO_DATA);
						}

						// A line with single-column flag 2 is held back until it has three items;
						// if the list ends first, the item is added with the partial line.
						if (lastLine.getIsSingleColum() == 2 && lastLine.getItems().size() < 3) {
							if (i == itemArray.length() - 1) {
								item.setVideoInfo(lastLine);
								group.addInfo(item);
							}
							continue;
						}

						// Clearing lastLine after attaching it makes the next video item start
						// from null instead of from the finished line.
						item.setVideoInfo(lastLine);
						lastLine = null;
					} else {
						// Info types other than 1 (news) and 2 (video line) are ignored.
						continue;
					}
					group.addInfo(item);
				}
			}

			// Groups that ended up with no items are removed; i is stepped back after each removal
			// so the element shifted into slot i is not skipped.
			for (int i = 0; i < outCooperateGroup.size(); i++) {
				CooperateChannelGroupInfo group = outCooperateGroup.get(i);
				if (group.getItems() == null || group.getItems().size() == 0) {
					outCooperateGroup.remove(i);
					i--;
				}
			}
		}

		// The counter and the timestamp are written into the caller's AtomicInteger and
		// AtomicLong, which act as output holders.
		if (jsonObject.has(NEW_DATA) && outData[4] != null) {
			((AtomicInteger) outData[4]).set(jsonObject.optInt(NEW_DATA));
		}

		if (jsonObject.has(TIMESTAMP) && outData[5] != null) {
			((AtomicLong) outData[5]).set(jsonObject.optLong(TIMESTAMP));
		}

		return status;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
