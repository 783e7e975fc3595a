/*
 * Turns a positional JSON array into a TopicInfo and fills the inherited forum name and picture
 * from the same array. The comment getters then read from that topic.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BannerTopicInfo extends ForumScanInnerBannerInfo {

	private TopicInfo mTopicInfo;

	public void setTopicInfo(TopicInfo topic) {
		mTopicInfo = topic;
	}

	public TopicInfo getTopicInfo() {
		return mTopicInfo;
	}

	/**
	 * Null or empty input leaves everything unchanged. Values are read by slot: 1 is the image
	 * list, 2 the id, 3 the title, 8 the topic URL, 7 the forum name and 24 the forum picture.
	 * Missing slots give the org.json defaults, which are 0 for optLong and an empty string for
	 * optString.
	 */
	public void parseInnerInfo(JSONArray jsTopic) {
		if (jsTopic != null && jsTopic.length() > 0) {
			TopicInfo topic = new TopicInfo();
			topic.setStyle(4);
			JSONArray jsImgs = jsTopic.optJSONArray(1);
			// Image URLs are set only when slot 1 holds a non-empty array.
			if (jsImgs != null && jsImgs.length() > 0) {
				List<String> imgs = new ArrayList<String>();
				for (int i = 0; i < jsImgs.length(); i++) {
					imgs.add(jsImgs.optString(i));
				}
				topic.setImgUrls(imgs);
			}
			topic.setId(jsTopic.optLong(2));
			topic.setTitle(jsTopic.optString(3));
			topic.setTopicUrl(jsTopic.optString(8));
			topic.setExtraInfo(getPostExtraBannerInfo());

			setTopicInfo(topic);

			setForumPicUrl(jsTopic.optString(24));
			setForumName(jsTopic.optString(7));
		}
	}

	/**
	 * Returns an empty string until setTopicInfo or parseInnerInfo supplies a topic.
	 */
	public String getCommentTitle() {
		if (mTopicInfo == null) {
			return "";
		} else {
			return mTopicInfo.getTitle();
		}
	}

	public String getCommentUrl() {
		if (mTopicInfo == null) {
			return "";
		} else {
			return mTopicInfo.getTopicUrl();
		}
	}
}
