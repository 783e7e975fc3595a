/*
 * Describes one item in a scrolling ad list: what a tap leads to, chosen by type, plus image URLs,
 * a decoded Bitmap and statistics text. Most members are plain accessors, but two setters derive
 * state. setaInfo prefixes the statistics string with an id chosen by type. setLaunchInfoStr
 * parses the launch string through LaunchManager and stores the result through BaseInfo's
 * setLaunchInfo.
 */
package com.priravan.market.model;

import android.graphics.Bitmap;

import com.priravan.market.control.LaunchManager;

/**
 * @explain 滚动位置item封装对象，需要跟后台进行约定
 */
public class AdsImageInfo extends BaseInfo {

    public final static int TYPE_APP = 1;//跳转到应用详情
    public final static int TYPE_SUBJECT = 2;//跳转到专题界面
    public final static int TYPE_WEB = 3;//跳入到web界面
    public final static int TYPE_ACTION = 4;//跳转到网站活动界面
    public final static int TYPE_PLUGIN = 5;
    public final static int TYPE_BBS_DETAILS = 6;
    public final static int TYPE_MARKET_PAGE = 10;//跳转到市场翻页

    /**
     * 专题id、网页地址、应用id
     */
    private long id;
    private String subjectName;
    private int type; // 类型TYPE_APP/TYPE_SUBJECT/TYPE_ACTION/TYPE_WEB
    private String actionParam;
    private String url3G;  //,分隔的2种url字符串，默认使用第一个
    private String urlWifi;//,分隔的2种url字符串，默认使用第一个
    private String urlGif;
    private String adsTitle; // 活动的名
    private long extraId;
    private String aInfo;   //统计专用
    private String launchInfoStr;//打开应用参数传递

    /**
     * A decoded image held in memory next to the URLs; no method here loads it.
     */
    private Bitmap image;
    private int method;

    private AppInfo mAppInfo;

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public void setAdsTitle(String adsTitle) {
        this.adsTitle = adsTitle;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public String getUrl3G() {
        return url3G;
    }

    public void setUrl3G(String url3g) {
        url3G = url3g;
    }

    public String getUrlWifi() {
        return urlWifi;
    }

    public String getUrlGif() {
        return urlGif;
    }


    public void setUrlWifi(String urlWifi) {
        this.urlWifi = urlWifi;
    }

    public void setUrlGif(String urlGif) {
        this.urlGif = urlGif;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Returns the string built by setaInfo, not the raw argument passed to it.
     */
    public String getAnalysisInfo() {
        return aInfo;
    }

    /**
     * For TYPE_ACTION the extraId is used as the prefix, otherwise id, e.g. type 4, extraId 7 and
     * aInfo "x" give "7,x". type, id and extraId are read at call time, so they must be set before
     * this setter.
     */
    public void setaInfo(String aInfo) {
        this.aInfo = (type == TYPE_ACTION ? extraId : id) + "," + aInfo;
    }

    public long getExtraId() {
        return extraId;
    }

    public void setExtraId(long extraId) {
        this.extraId = extraId;
    }

    public String getLaunchInfoStr() {
        return launchInfoStr;
    }

    /**
     * Keeps the raw string and also stores LaunchManager's parsed result through BaseInfo; here an
     * empty or null string is still passed to parseLaunch.
     */
    public void setLaunchInfoStr(String launchInfoStr) {
        this.launchInfoStr = launchInfoStr;
        setLaunchInfo(LaunchManager.getInstance().parseLaunch(launchInfoStr));
    }

}
