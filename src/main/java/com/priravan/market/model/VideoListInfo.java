/*
 * Pairs a list of video items with an index into it.
 */
package com.priravan.market.model;

import java.util.List;

public class VideoListInfo {

    private List<VideoItemInfo> mVideoList;
    /**
     * Defaults to 0. Nothing here checks it against the list size or a null list.
     */
    private int mIndex;

    public List<VideoItemInfo> getVideoList() {
        return mVideoList;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setVideoList(List<VideoItemInfo> list) {
        mVideoList = list;
    }

    public void setIndex(int value) {
        mIndex = value;
    }
}
