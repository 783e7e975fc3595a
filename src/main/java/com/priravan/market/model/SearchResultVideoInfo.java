/*
 * Adds a video list to the shared media search result fields.
 */
package com.priravan.market.model;

/**
 * 搜索结果的视频信息类
 */
public class SearchResultVideoInfo extends MediaSearchBaseInfo {

    private VideoListInfo mVideoListInfo;

    public VideoListInfo getVideoListInfo() {
        return mVideoListInfo;
    }

    public void setVideoListInfo(VideoListInfo oVideoListInfo) {
        this.mVideoListInfo = oVideoListInfo;
    }

}
