/*
 * Holds one featured-content entry: a numeric id plus text fields for the title, the icon, the
 * date, the reply count, a large image, the description and a detail link. The date and reply
 * count are kept as strings, so no parsing or formatting happens here.
 */
package com.priravan.market.model;

public class ExcellentSelectInfo extends BaseInfo {

    private long mId;
    private String mTitle; /** 标题 */
    private String mIconUrl; /** 图标 */
    private String mDate; /** 日期 */
    private String mReplyNum; /** 回复量 */
    private String mImgUrl; /** 大图链接 */
    private String mContentDes; /** 内容描述 */
    private String mDetailUrl; /** 详情链接 */
    
    public long getId() {
        return mId;
    }
    public String getTitle() {
        return mTitle;
    }
    public String getIconUrl() {
        return mIconUrl;
    }
    public String getDate() {
        return mDate;
    }
    public String getReplyNum() {
        return mReplyNum;
    }
    public String getImgUrl() {
        return mImgUrl;
    }
    public String getContentDes() {
        return mContentDes;
    }
    public String getDetailUrl() {
        return mDetailUrl;
    }
  
    public void setId(long id) {
        mId = id;
    }
    public void setTitle(String title) {
        mTitle = title;
    }
    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }
    public void setDate(String date) {
        mDate = date;
    }
    public void setReplyNum(String replyNum) {
        mReplyNum = replyNum;
    }
    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }
    public void setContentDes(String contentDes) {
        mContentDes = contentDes;
    }
    public void setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
    }
}
