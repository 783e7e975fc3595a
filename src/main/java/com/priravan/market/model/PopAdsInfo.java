/*
 * Holds the data for a pop-up advertisement on top of AdsInfo: title, begin and end times, icon
 * and click addresses, page and subject names, subject and activity ids, a browser-open type, a
 * button label, a theme type and a slogan. Each value has a plain getter and setter that store it
 * unchanged, with no checks and no link between the begin and end times.
 */
package com.priravan.market.model;

public class PopAdsInfo extends AdsInfo {
    private String adsTitle;
    /**
     * Begin and end times are longs, and nothing checks that beginTime comes before endTime; unset
     * values read as 0.
     */
    private long beginTime;
    private long endTime;
    /**
     * Starts as an empty string rather than null, so getIconURL returns non-null unless setIconURL
     * is given null.
     */
    private String iconURL = "";
    private String pageName;
    private String subjectName;
    private String clickURL;
    private long subjectId;
    /**
     * An int code with no constants declared in this class; unset, it reads as 0.
     */
    private int openBrowserType;
    private long activityId;
    /** 标记按钮意义 **/
    private String btnLable;
    private int themeType;
    /**
     * 宣传语
     */
    private String advertising;

    public String getIconURL() {
        return iconURL;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getClickURL() {
        return clickURL;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public int getOpenBrowserType() {
        return openBrowserType;
    }

    public long getActivityId() {
        return activityId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    /**
     * Passing null here replaces the empty default, and getIconURL then returns null.
     */
    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setAdsTitle(String adsTitle) {
        this.adsTitle = adsTitle;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public void setOpenBrowserType(int openBrowserType) {
        this.openBrowserType = openBrowserType;
    }

    /**
     * @return the advertising
     */
    public String getAdvertising() {
        return advertising;
    }

    /**
     * @param advertising
     *            the advertising to set
     */
    public void setAdvertising(String advertising) {
        this.advertising = advertising;
    }

    /**
     * @return the btnLable
     */
    public String getBtnLable() {
        return btnLable;
    }

    /**
     * @param btnLable
     *            the btnLable to set
     */
    public void setBtnLable(String btnLable) {
        this.btnLable = btnLable;
    }

    /**
     * Get theme type
     *
     * @return themeType
     */
    public int getThemeType() {
        return themeType;
    }

    /**
     * Set theme type
     *
     * @param themeType
     */
    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

}
