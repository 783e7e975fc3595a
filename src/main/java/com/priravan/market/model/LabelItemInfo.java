/*
 * Describes one home-page label tile on top of BaseInfo: id, title, icon and big-icon URLs, corner
 * mark data, a timestamp, an item type and a raw launch string. getCustomLabel builds the special
 * "all" and "complete" tiles from a BannerMultipleLabelInfo and fills in default titles when the
 * supplied ones are empty. Equality is decided by id alone, so collections of labels match entries
 * by id whatever their other fields hold.
 */
package com.priravan.market.model;

import com.priravan.common.util.StringUtils;

/**
 * 首页，标签title实体类
 */

public class LabelItemInfo extends BaseInfo {

    private String id;

    private String mTitle;

    private int mPurecolor;

    private String mIconUrl;

    private String mIconGifUrl;

    //下面是用来跟服务器做交互的id
    private String fromId;
    private String mContentStr;
    private String mCornerMarkUrl;//右上角角标
    private int mMarkStyle;
    private long mTimeStamp;
    private String mBigIconUrl;
    private String mBigGifIcon;

    //标签个数的类型：完成类型、全部类型、普通类型
    public static final int TYPE_COMPLETE = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_STABLE = 3;
    /**
     * New instances are ordinary items; only setItemType or getCustomLabel changes this.
     */
    private int mItemType = TYPE_ITEM;

    /**
     * Stored as raw text and not synced with the launch object behind getLaunchParam; setting one
     * leaves the other unchanged.
     */
    private String mLaunchStr;

    /**
     * 右上角角标
     */
    public static final int NONE = 0;
    public static final int FIRE = 1;   //爆
    public static final int HOT = 2;    //热
    public static final int NEW = 3;    //新
    public static final int RED = 4;    //红点

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getIconGifUrl() {
        return mIconGifUrl;
    }

    public String getFromId() {
        return fromId;
    }

    public int getBgPureColor() {
        return mPurecolor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBgPureColor(int color) {
        mPurecolor = color;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setIconGifUrl(String mIconGifUrl) {
        this.mIconGifUrl = mIconGifUrl;
    }

    public String getContentStr() {
        return mContentStr;
    }

    public void setContentStr(String str) {
        mContentStr = str;
    }

    public String getCornerMarkUrl() {
        return mCornerMarkUrl;
    }

    public void setCornerMarkUrl(String cornerMarkUrl) {
        mCornerMarkUrl = cornerMarkUrl;
    }

    public int getMarkStyle() {
        return mMarkStyle;
    }

    public void setMarkStyle(int markStyle) {
        mMarkStyle = markStyle;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getBigIconUrl() {
        return mBigIconUrl;
    }

    public void setBigIconUrl(String bigIconUrl) {
        mBigIconUrl = bigIconUrl;
    }

    public String getBigGifIcon() {
        return mBigGifIcon;
    }

    public void setBigGifIcon(String bigGifIcon) {
        mBigGifIcon = bigGifIcon;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public String getLaunchStr() {
        return mLaunchStr;
    }

    public void setLaunchStr(String launchStr) {
        mLaunchStr = launchStr;
    }

    /**
     * Thin aliases for the inherited launch info accessors, so getLaunchParam returns whatever
     * setLaunchParam or setLaunchInfo last stored.
     */
    public LaunchBaseInfo getLaunchParam() {
        return getLaunchInfo();
    }

    public void setLaunchParam(LaunchBaseInfo info) {
        setLaunchInfo(info);
    }

    /**
     * 根据需要，获取生成“全部”和“完成”的标签
     * @param type 标明返回哪一种LabelItemInfo，TYPE_ALL or TYPE_COMPLETE
     * @param customLabel 根据该对象，生成标签的Title，图片，图标url
     * @return 生成的LabelItemInfo
     */
    public static LabelItemInfo getCustomLabel(int type, BannerMultipleLabelInfo customLabel) {
        LabelItemInfo info = new LabelItemInfo();
        // Only TYPE_ALL takes this branch; every other value, including TYPE_ITEM and TYPE_STABLE,
        // produces a TYPE_COMPLETE label.
        if (type == TYPE_ALL) {
            info.setItemType(TYPE_ALL);
            // With a null customLabel the title and icon URLs stay null; only the item type,
            // timestamp and corner mark are set.
            if (customLabel != null) {
                String str = customLabel.getBtnAllTitle();
                // When StringUtils.isEmpty reports the custom title empty, the built-in text is
                // used instead, so "" gives "全部" here and "敬请期待" in the complete branch.
                info.setTitle(StringUtils.isEmpty(str) ? "全部" : str);
                info.setIconUrl(customLabel.getBtnAllImgUrl());
                info.setIconGifUrl(customLabel.getBtnAllGifUrl());
            }
        } else {
            info.setItemType(TYPE_COMPLETE);
            if (customLabel != null) {
                String str = customLabel.getBtnCompleteTitle();
                info.setTitle(StringUtils.isEmpty(str) ? "敬请期待" : str);
                info.setIconUrl(customLabel.getBtnCompleteImgUrl());
                info.setIconGifUrl(customLabel.getBtnCompleteGifUrl());
            }
        }
        //这里默认为客户端自定义的TIME_STAMP
        info.setTimeStamp(0);
        // An empty string rather than null, so readers of the generated label get a non-null
        // corner mark URL.
        info.setCornerMarkUrl("");
        return info;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids with String.equals, so two labels with the same id but different titles or
        // icons are equal, and any argument that is not a LabelItemInfo, null included, gives
        // false.
        return (obj instanceof LabelItemInfo) && (id.equals(((LabelItemInfo)obj).id));
    }
}
