/*
 * Forum banner whose inner data arrives as a positional JSONArray. parseInnerInfo turns that array
 * into a TopicInfo and stores it. getCommentTitle and getCommentUrl then read the stored topic.
 */
package com.priravan.market.model;

import com.priravan.market.net.protocol.AppListProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BannerForumInfo extends ForumScanInnerBannerInfo {

	private TopicInfo mTopicInfo;

	public void setTopicInfo(TopicInfo topicInfo) {
		mTopicInfo = topicInfo;
	}

	public TopicInfo getTopicInfo() {
		return mTopicInfo;
	}

	@Override
	public void parseInnerInfo(JSONArray json) {
		// A null or empty array returns early, so any topic already set stays in place.
		if (json == null || json.length() <= 0) {
			return;
		}
		TopicInfo topicInfo = new TopicInfo();
		// Fields are read by fixed position: 0 style, 1 image URLs, 2 id, 3 title, 8 topic URL, 25
		// app info. Missing positions give the opt defaults of 0 or an empty string.
		topicInfo.setStyle(json.optInt(0));
		JSONArray urls = json.optJSONArray(1);
		// The image list is set only when position 1 holds a non-empty array.
		if (urls != null && urls.length() > 0) {
			List<String> imageUrls = new ArrayList<String>();
			for (int i = 0; i < urls.length(); i++) {
				imageUrls.add(urls.optString(i));
			}
			topicInfo.setImgUrls(imageUrls);
		}
		topicInfo.setId(json.optLong(2));
		topicInfo.setTitle(json.optString(3));
		topicInfo.setTopicUrl(json.optString(8));
		JSONArray appInfoJsonArray = json.optJSONArray(25);
		AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(appInfoJsonArray);
		topicInfo.setAppInfo(appInfo);
		topicInfo.setExtraInfo(getPostExtraBannerInfo());
		setTopicInfo(topicInfo);
	}

	@Override
	public String getCommentTitle() {
		// Returns an empty string when no topic has been parsed or set; the same holds for
		// getCommentUrl.
		return  mTopicInfo == null ? "" : mTopicInfo.getTitle();
	}

	@Override
	public String getCommentUrl() {
		return  mTopicInfo == null ? "" : mTopicInfo.getTopicUrl();
	}

}
