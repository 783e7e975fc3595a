/*
 * Holds one favorited post as a mutable bean that is filled through its setters, and converts it
 * into a CommonInfo so it can be used wherever that type is expected.
 */
package com.priravan.market.model.zhiyoo;

/**
 * 收藏信息
 * 
 */
public class FavoriteInfo {

    private long mId;

    private String mTitle;
    
    private String mContent;
    
    private String mAuthor;
    
    private String mDate;
    
    private String mCommentNum;
    
    private boolean mChecked;

    /**
     * Stored separately from mId, and not carried over by toCommonInfo.
     */
    private long mFavId;
    
    private String mUrlPost;
    
    private String mUrlIcon;
    
    private String mUrlRecommend;
    

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getDate() {
        return mDate;
    }

    public String getCommentNum() {
        return mCommentNum;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public long getFavId() {
        return mFavId;
    }

    public String getUrlPost() {
        return mUrlPost;
    }

    public String getUrlIcon() {
        return mUrlIcon;
    }

    public String getUrlRecommend() {
        return mUrlRecommend;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setCommentNum(String commentNum) {
        mCommentNum = commentNum;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setFavId(long favId) {
        mFavId = favId;
    }

    public void setUrlPost(String urlPost) {
        mUrlPost = urlPost;
    }

    public void setUrlIcon(String urlIcon) {
        mUrlIcon = urlIcon;
    }

    public void setUrlRecommend(String urlRecommend) {
        mUrlRecommend = urlRecommend;
    }
    
    /**
     * Returns null for a null argument. Otherwise it builds a new CommonInfo and copies nine
     * fields into it, some under other names: commentNum goes to comment, urlIcon to identifyIcon,
     * and urlRecommend to imageUrl. The mChecked and mFavId fields are not copied, so that state
     * is lost in the result.
     */
    public static final CommonInfo toCommonInfo(FavoriteInfo favInfo){
        if (favInfo == null) {
            return null;
        }
        
        CommonInfo comInfo = new CommonInfo();
        
        comInfo.setId(favInfo.getId());
        comInfo.setAuthor(favInfo.getAuthor());
        comInfo.setContent(favInfo.getContent());
        comInfo.setTitle(favInfo.getTitle());
        comInfo.setDate(favInfo.getDate());
        comInfo.setComment(favInfo.getCommentNum());
        comInfo.setPostUrl(favInfo.getUrlPost());
        comInfo.setIdentifyIcon(favInfo.getUrlIcon());
        comInfo.setImageUrl(favInfo.getUrlRecommend());
        
        
        
        return comInfo;
    }

}
