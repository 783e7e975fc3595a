/*
 * Describes one search keyword entry and how it is shown. The type code picks the layout, and
 * icon, gif, color and promotion fields serve the richer layouts. Two entries count as equal when
 * type and keyword match, and hashCode is built from the same two values so hash-based sets keep
 * one entry per pair.
 */
package com.priravan.market.model;

public class SearchKeywordsInfo extends BaseInfo{
    /**
     * 常规搜索类型
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * 显示键盘上的搜索（带有关键词）的类型
     */
    public static final int TYPE_KEYWORDS = 1;

    /**
     * 图标和应用名
     */
    public static final int TYPE_ICON_PACKAGE = 2;

    /**
     * 显示键盘上的搜索（不带有关键词）的类型
     */
    public static final int TYPE_LAST = 3;

    /**
     * 显示键盘上的搜索，带关键词的推荐
     */
    public static final int TYPE_SUGGEST = 3;

    /**
     * 显示键盘上的搜索，小icon的类型
     */
    public static final int TYPE_SMALL_ICON = 4;

    /**
     * 显示键盘上的搜索，只显示icon 的图片类型
     */
    public static final int TYPE_ITEM_ICON = 5;

    /**
     * key changeLat not change
     */
    public static final int LOCATION_NO_CHANGE  = 1;
    /**
     * key changeLat change
     */
    public static final int LOCATION_CHANGE = 2;

    private String keywords;
    private String iconGifUrl;

    /**
     * Starts at TYPE_DEFAULT, which is 0.
     */
    private int trend = TYPE_DEFAULT;
    /**
     * 用来标识关键词展示的类型，用户搜索软件所用类型为0
     */
    private int type = TYPE_DEFAULT;
    
    private String iconUrl;
    private int appVersionCode;
    /**
     * 是否是推广
     */
    private int isRecommend;

    private String packageName;

    private String titleColor;

    /**
     * 是否每次都获取新图片，为0时按2处理
     */
    private int changeLat = 2;

    /**
     * 在type 是3的情况，表明哪个字符串颜色改变
     */
    private String suggestColor;

    /**
     * 在type 为3 且有推广的情况下，需显示该推广内容
     */
    private String searchString;

    public String getKeywords() {
        return keywords;
    }

    public int getTrend() {
        return trend;
    }

    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconGifUrl() {
        return iconGifUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setKeywords(String name) {
        this.keywords = name;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    /**
     * Any int is stored; the TYPE_ constants name the known values.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconGifUrl(String iconGifUrl) {
        this.iconGifUrl = iconGifUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getChangeLat() {
        return changeLat;
    }

    /**
     * Maps 0 to 2, which equals LOCATION_CHANGE; every other value is stored as given.
     * setChangeLat(0) stores 2, setChangeLat(1) stores 1 (LOCATION_NO_CHANGE), and setChangeLat(5)
     * stores 5.
     */
    public void setChangeLat(int changeLat) {
        this.changeLat = changeLat == 0 ? 2 : changeLat;
    }


    public String getSuggestColor() {
        return suggestColor;
    }

    public void setSuggestColor(String suggestColor) {
        this.suggestColor = suggestColor;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }


    @Override
    public boolean equals(Object o) {
        // Equality uses only type and keyword, so two entries with different icons, colors or
        // trend still compare equal.
        if (o instanceof SearchKeywordsInfo) {
            SearchKeywordsInfo si = (SearchKeywordsInfo) o;
            return si.getType() == this.type
                    && si.getKeywords().equals(this.keywords);
        }
        // Anything that is not a SearchKeywordsInfo, null included, falls back to identity, which
        // gives false here.
        return super.equals(o);
    }

    /**
     * Hashes keywords plus type plus a space, so a null keyword becomes the text
     * "null" instead of failing.
     */
    @Override
    public int hashCode() {
        // Keyword "qq" with type 1 hashes the string "qq1 ". Equal entries share keyword and type,
        // so they get the same hash.
        return (keywords + type + " ").hashCode();
    }

    @Override
    public String toString() {
        // Prints only keywords, trend, type, the two icon URLs and the package name.
        return "SearchKeywordsInfo{" +
                "keywords='" + keywords + '\'' +
                ", trend=" + trend +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconGifUrl='" + iconGifUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                "\'}";
    }
}
