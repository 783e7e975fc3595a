/*
 * Parses a discussion topic from a positional JSONArray into a TopicInfo, and also fills the
 * inherited forum name and forum picture URL. Index 0 picks the style: style 0 reads vote fields
 * from indexes 14 to 21 into a VoteInfo, while any other style reads image URLs from the nested
 * array at index 1. The comment title and URL getters then read from the stored TopicInfo.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 新的讨论专题
 */
public class NewStyleTopicInfo extends ForumScanInnerBannerInfo {
    private TopicInfo mTopicInfo;

    public void setTopicInfo(TopicInfo info) {
        mTopicInfo = info;
    }

    public TopicInfo getTopicInfo() {
        return mTopicInfo;
    }

    @Override
    public void parseInnerInfo(JSONArray jsonArry) {
        // A null or empty array returns early and leaves any earlier TopicInfo in place.
        if (null == jsonArry || jsonArry.length() <= 0) {
            return;
        }

        TopicInfo info = new TopicInfo();
        // The opt getters give 0 or an empty string for missing indexes, so a short array still
        // parses into default values instead of throwing.
        info.setStyle(jsonArry.optInt(0));
        // mId
        info.setId(jsonArry.optLong(2));
        // mTitle
        info.setTitle(jsonArry.optString(3));
        // mTopicUrl
        info.setTopicUrl(jsonArry.optString(8));
        // mLabelTxt
        info.setLabelTxt(jsonArry.optString(22));
        // mLabelColor
        info.setLabelColor(jsonArry.optString(23));
        // ForumPicUrl
        setForumPicUrl(jsonArry.optString(24));
        //mForumName
        setForumName(jsonArry.optString(7));

        if (info.getStyle() == 0) {
            // 投票样式
            VoteInfo info1 = new VoteInfo();
            // mDescription
            info1.setDescription(jsonArry.optString(14));
            // mLeftId
            info1.setLeftId(jsonArry.optInt(15));
            // mLeftTitle
            info1.setLeftTitle(jsonArry.optString(16));
            // mVoteLeftCnt
            info1.setVoteLeftCnt(jsonArry.optInt(17));
            // mRightId
            info1.setRightId(jsonArry.optInt(18));
            // mRightTitle
            info1.setRightTitle(jsonArry.optString(19));
            // mVoteRightCnt
            info1.setVoteRightCnt(jsonArry.optInt(20));
            // mVoteState
            info1.setVoteState(jsonArry.optInt(21));

            info.setVoteInfo(info1);
        } else {
            // mImgUrls
            JSONArray jsonArry1 = jsonArry.optJSONArray(1);
            // With no nested array or an empty one, the image list is never set on the TopicInfo.
            if (null != jsonArry1 && jsonArry1.length() > 0) {
                List<String> imgUrls = new ArrayList<String>();
                for (int i = 0; i < jsonArry1.length(); i++) {
                    // Each element goes through optString, so a non-string entry is stored as its
                    // string form.
                    imgUrls.add(jsonArry1.optString(i));
                }
                info.setImgUrls(imgUrls);
            }
        }

        // 扩展广告数据
        info.setExtraInfo(getPostExtraBannerInfo());

        // The topic is stored only after every field, including the extra banner data, has been
        // filled in.
        setTopicInfo(info);
    }

    @Override
    public String getCommentTitle() {
        // Returns an empty string until parseInnerInfo has stored a topic; the URL getter below
        // follows the same rule.
        return (mTopicInfo == null) ? "" : mTopicInfo.getTitle();
    }

    @Override
    public String getCommentUrl() {
        return (mTopicInfo == null) ? "" : mTopicInfo.getTopicUrl();
    }

}
