/*
 * Describes a pop-up banner: its id, icon address and name, banner and image kind, end time,
 * display and close flags, tag flag, raw image bytes, timeout, and jump target. The jump target is
 * held both as a LaunchBaseInfo and as a string. The launch info accessors override ones from
 * BaseInfo and keep the value in this class's own field. clone delegates to super.clone() and
 * yields null if cloning is refused, and two nested enums list the banner and image kinds.
 */
package com.priravan.market.model;

import com.priravan.common.util.LogUtils;

/**
 * Declares Cloneable, which Object.clone requires before it copies an instance; without it,
 * super.clone() in clone() would throw CloneNotSupportedException once the call reaches
 * Object.clone. The close-display constants below use the distinct powers of two 1, 2, 4, 8 and
 * 16.
 */
public class PopBannerInfo extends BaseInfo implements Cloneable {
    /** 默认表签id **/
    public static final int DEFAULT_TAG_ID = -1;
    /** 点击不显示 **/
    public static final int DISPLAY_CLICK_BANNER_NEVER_DISPLAY = 4;
    /** 点击下次显示 **/
    public static final int DISPLAY_CLICK_BANNER_NEXT_DISPLAY = 16;
    /** 点击到底显示（系统显示） **/
    public static final int DISPLAY_CLICK_BANNER_NOT_CLOSE = 8;
    /** 点击不在显示 **/
    public static final int DISPLAY_CLICK_CLOSE_NEVER_DISPLAY = 1;
    /** 点击关闭 **/
    public static final int DISPLAY_CLICK_CLOSE_NEXT_DISPLAY = 2;
    /** bannerId. **/
    private String bannerId;

    /** 广告应用图标 ***/
    private String iconUrl = "";

    /**
     * Null until setBannerType is called; nothing in this class fills a default. The same holds
     * for imageType.
     */
    private EBannerType bannerType;

    private EImageType imageType;

    private long endTime;

    /** close ,show, 显示 **/
    private int popShow;

    /**
     * 1 表示点击时显示 "此广告不再显示"， 2 表示点击时显示 "下次不再显示" ， 4表示点击也不显示这个广告了，8表示都不需要显示
     **/
    private int closeFlg;

    private int showTagFlg;

    /**
     * The array reference is stored and returned as is, so the caller and this object share one
     * buffer.
     */
    private byte[] imageData;

    /**
     * Kept apart from mLaunchString: neither setter updates the other value.
     */
    private LaunchBaseInfo launchInfo;

    /** 超时时间 **/
    private int mTimeout;

    /** 图片名称 ***/
    private String mIconName;

    /** 跳转 **/
    private String mLaunchString;

    /**
     * Gets icon URL.
     *
     * @return iconUrl
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 获取调转
     *
     * @return the mLaunchInfo
     */
    @Override
    public LaunchBaseInfo getLaunchInfo() {
        // Overrides BaseInfo's accessor and returns this class's launchInfo field, which only
        // setLaunchInfo writes.
        return launchInfo;
    }

    public EBannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(EBannerType bannerType) {
        this.bannerType = bannerType;
    }

    public EImageType getImageType() {
        return imageType;
    }

    public void setImageType(EImageType imageType) {
        this.imageType = imageType;
    }

    /***
     * 得到展示标签
     *
     * @return
     */
    public int getPopShow() {
        return popShow;
    }

    public void setPopShow(int popShow) {
        this.popShow = popShow;
    }

    public int getCloseFlg() {
        return closeFlg;
    }

    /**
     * Stores any int, and the close-display constants above are not checked against it.
     */
    public void setCloseFlg(int closeFlg) {
        this.closeFlg = closeFlg;
    }

    public int getShowTagFlg() {
        return showTagFlg;
    }

    public int getTimeout() {
        return this.mTimeout;
    }

    public String getIconName() {
        return mIconName;
    }

    public String getLaunchString() {
        return mLaunchString;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 设置跳转
     *
     * @param launchInfo the mLaunchInfo to set
     */
    @Override
    public void setLaunchInfo(LaunchBaseInfo launchInfo) {
        this.launchInfo = launchInfo;
    }

    /**
     * Get end time.
     *
     * @return endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Set end time
     *
     * @param endTime
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setShowTagFlg(int showTagFlg) {
        this.showTagFlg = showTagFlg;
    }

    @Override
    public PopBannerInfo clone() {
        PopBannerInfo info = null;
        try {
            // If cloning is refused, the exception is only logged and null is returned, so callers
            // of clone() must handle a null result.
            info = (PopBannerInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e);
        }
        return info;
    }

    /**
     * 设置超时时间
     *
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    /**
     * 设置图片名称
     *
     * @param iconName the iconName to set
     */
    public void setIconName(String iconName) {
        this.mIconName = iconName;
    }

    /**
     * 设置跳转位置
     *
     * @param launchString the mLaunchString to set
     */
    public void setLaunchString(String launchString) {
        this.mLaunchString = launchString;
    }

    @Override
    public String toString() {
        // Leaves the image bytes, icon name and launch string out of the text.
        return "PopBannerInfo [bannerId=" + bannerId + ", iconUrl=" + iconUrl + ", endTime=" + endTime
                + ", bannerType=" + bannerType + ", imageType=" + imageType + ", popShow=" + popShow + ", closeFlg="
                + closeFlg + ", showTagFlg=" + showTagFlg + ", launchInfo=" + launchInfo
                + ", mTimeout=" + mTimeout + "]";
    }

    /**
     * Plain constants with no fields; their declaration order sets their ordinal values, so
     * reordering them changes what ordinal() returns.
     */
    public enum EBannerType {
        /** gif定向 **/
        GifType,
        /** 弹出框 **/
        PopType,
        /** 陪跑广告 **/
        PagingType,
        /** 采样 **/
        CheckSpaceType,
        /** 快速启动 **/
        QuickIcon,
    }

    /**
     * for image type
     */
    public enum EImageType {
        /**
         * staticType.
         */
        StaticType,
        /**
         * DynamicType.
         */
        DynamicType
    }
}
