/*
 * Wraps one entry of a channel as either a news item or a line of videos, with an int type that
 * lets callers tell which applies. The two references are independent fields, and nothing here
 * ensures that only one is set.
 */
package com.priravan.market.model;

public class CooperateChannelInfo extends BaseInfo {
    /**
     * 描述,为了标志位方便查找到类型
     */
    private int type;

    private CooperateNewsInfo newsInfo;

    private CooperateVideoLineInfo videoInfo;

    public int getType() {
        return type;
    }
    
    public CooperateNewsInfo getNewsInfo() {
        return newsInfo;
    }
    
    public CooperateVideoLineInfo getVideoInfo() {
        return videoInfo;
    }
    
    public void setType(int type){
        this.type = type;
    }
    
    public void setNewsInfo(CooperateNewsInfo newsInfo){
        this.newsInfo = newsInfo;
    }
    
    public void setVideoInfo(CooperateVideoLineInfo videoInfo){
        this.videoInfo = videoInfo;
    }
}
