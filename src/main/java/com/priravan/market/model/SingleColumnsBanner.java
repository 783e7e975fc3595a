/*
 * Describes one banner item with a style code for one, two or three-row layouts and the data those
 * layouts read: 3g and wifi image URLs, title, corner sign with background color, a review line,
 * an image list and the linked app. Two setters take raw launch strings and parse them at once
 * through the LaunchManager singleton, keeping both the raw text and the parsed result. The label
 * fields are meant for STYLE_ONE_WITH_LABEL.
 */
package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;

import java.util.List;

public class SingleColumnsBanner extends BannerInfo{

    /**
     * 风格样式:每行一个
     */
    public static final int STYLE_ONE = 1;
    /**
     * 风格样式:每行两个
     */
    public static final int STYLE_TWO = 2;
    /**
     * 风格样式:三行循环滚动
     */
    public static final int STYLE_THREE = 3;
    /**
     * 风格样式:每行一个(带label显示)
     */
    public static final int STYLE_ONE_WITH_LABEL = 4;
    /**
     * 3g时的图片地址
     */
    private String mImage3GUrl;
    /**
     * wifi下的图片地址
     */
    private String mImageWifiUrl;
    /**
     * 描述信息
     */
    private String mTitle;
    /**
     * 跳转需要的应用信息
     */
    private AppInfo mAppInfo;
    /**
     * 角标
     */
    private String mBusinessSign;
    /**
     * 用户评论或应用安装信息（如下载量）
     */
    private String mReviewsContent;
    /**
     * 角标背景色
     */
    private int  businessSingBgColor;
    /**
     * 单双样式 1 单， 2 双，3三行
     */
    private int style;

    private List<BannerImageInfo> pics;

    /**
     * label显示字段，仅STYLE_ONE_WITH_LABEL使用
     */
    private String labelStr;
    /**
     * label显示对应点击事件，仅STYLE_ONE_WITH_LABEL使用
     */
    private LaunchBaseInfo labelLaunchInfo;
    /**
     * label点击事件的原始字符串，解析后得到labelLaunchInfo
     */
    private String mLabelLaunchStr;
    /**
     * Raw text of the banner's own launch action; the parsed form goes to the inherited launch
     * info through setLaunchInfoStr.
     */
    private String mLaunchInfoStr;
    /**
     * 是否是直接来源于AppInfo唯一应用
     */
    private boolean mSingleAppItem = false;
    
    /**
     * 获取3G时的图片地址
     * 
     * @return
     */
    public String getImage3GURL() {
        return mImage3GUrl;
    }

    /**
     * 获取wifi下的图片地址
     * 
     * @return
     */
    public String getImageWifiUrl() {
        return mImageWifiUrl;
    }

    /**
     * 获取描述信息
     * 
     * @return
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 获取角标背景色
     * 
     * @return
     */
    public int getBunsinessBgColor() {
        // Returns the value set through setBusinessBgColor; getter and setter are spelled
        // differently.
        return businessSingBgColor;
    }

    /**
     * 获取点击时跳转需要的应用信息
     * 
     * @return
     */
    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * 获取角标信息
     * 
     * @return
     */
    public String getBusinessSign() {
        return mBusinessSign;
    }

    /**
     * 获取用户评论或应用安装信息（如下载量）
     * 
     * @return
     */
    public String getReviewsContent() {
        return mReviewsContent;
    }

    /**
     * @return the style
     */
    public int getStyle() {
        return style;
    }

    /**
     * @return the pics
     */
    public List<BannerImageInfo> getPics() {
        return pics;
    }

    /**
     * @return the labelStr
     */
    public String getLabelStr() {
        return labelStr;
    }

    /**
     * @return the labelLaunchInfo
     */
    public LaunchBaseInfo getLabelLaunchInfo() {
        return labelLaunchInfo;
    }

    public String getLaunchInfoStr() {
        return mLaunchInfoStr;
    }

    public String getLabelLaunchStr() {
        return mLabelLaunchStr;
    }

    /**
     * False until setSingleAppItem(true) is called.
     */
    public boolean isSingleAppItem() {
        return mSingleAppItem;
    } 
    
    public void setBusinessBgColor(int singbgColor) {
        this.businessSingBgColor = singbgColor;
    }

    public void setBunisessSign(String sign) {
        this.mBusinessSign = sign;
    }

    public void setImage3GUrl(String image3gUrl) {
        this.mImage3GUrl = image3gUrl;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.mImageWifiUrl = imageWifiUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public void setReviewsContent(String reviewsContent) {
        this.mReviewsContent = reviewsContent;
    }

    /**
     * @param style the style to set
     */
    public void setStyle(int style) {
        // Stores any int; the STYLE_ constants name the known values.
        this.style = style;
    }

    /**
     * @param pics the pics to set
     */
    public void setPics(List<BannerImageInfo> pics) {
        // Stores the caller's list itself, without a copy.
        this.pics = pics;
    }

    /**
     * @param labelStr the labelStr to set
     */
    public void setLabelStr(String labelStr) {
        this.labelStr = labelStr;
    }

    /**
     * @param labelLaunchInfo the labelLaunchInfo to set
     */
    public void setLabelLaunchInfo(LaunchBaseInfo labelLaunchInfo) {
        // Called directly, this replaces the parsed label action but leaves mLabelLaunchStr as it
        // was, so the two can then disagree.
        this.labelLaunchInfo = labelLaunchInfo;
    }

    /**
     * Stores the raw string first, then parses it. A later call replaces both, and whatever
     * parseLaunch returns, null included, becomes labelLaunchInfo.
     */
    public void setLabelLaunchStr(String oLabelLaunchStr) {
        this.mLabelLaunchStr = oLabelLaunchStr;
        setLabelLaunchInfo(LaunchManager.getInstance().parseLaunch(oLabelLaunchStr));
    }

    /**
     * Same pattern for the banner's own action: the raw text is kept here, and the parsed result
     * goes to the inherited setLaunchInfo.
     */
    public void setLaunchInfoStr(String oLaunchInfoStr) {
        this.mLaunchInfoStr = oLaunchInfoStr;
        setLaunchInfo(LaunchManager.getInstance().parseLaunch(oLaunchInfoStr));
    }

    public void setSingleAppItem(boolean appItem) {
        this.mSingleAppItem = appItem;
    }

    @Override
    public String toString() {
        // Prints image URLs, title, app, corner sign, reviews, label action and label text; style,
        // pics and color are left out.
        return "SingleColumnsBanner [mImage3GUrl=" + mImage3GUrl
                + ", mImageWifiUrl=" + mImageWifiUrl
                + ", mTitle=" + mTitle + ", mAppInfo=" + mAppInfo
                + ", mBusinessSign=" + mBusinessSign
                + "mReviewsContent=" + mReviewsContent
                + "labelLaunchInfo=" + labelLaunchInfo
                + "labelStr=" + labelStr + "]";
    }

}
