/*
 * Carries what opening an app's detail screen from a launch entry needs: the app id, which
 * sub-page to show, the ad record, theme, banner video, content title and several display options.
 * The AppPage enum gives the sub-page codes that pageType holds, starting with the detail page.
 * getAppDetail turns the carried ad record into an AppInfo. adsInfoCopy adds only a log line to
 * the parent's copy.
 */
package com.priravan.market.model;

import android.os.Parcelable;

import unnamed.BaseInfo;
import unnamed.Logger;

public class LaunchAppDetailInfo extends LaunchBaseInfo implements  Parcelable {
    
    public enum AppPage{
        /**
         * Codes 0 to 3 in declaration order; pageType stores the int code, not the enum value.
         */
        APPDETAIL(0),APPCOMMENT(1),APPHISTORY(2),APPCOMMUNITY(3);
        private int code;
        AppPage(int code){
            this.code = code;
        }
        public int getCode(){
            return this.code;
        }
    }
    /**
     * These three are public and not final, so any code can reassign them; the FROM_TYPE constants
     * below hold the same numbers as final values.
     */
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    /** Where a detail page was opened from (the values of TYPE_ONE to TYPE_THREE). */
    public static final int FROM_TYPE_BANNER = 1;
    public static final int FROM_TYPE_CONENT_WEB = 2;
    public static final int FROM_TYPE_APP_LIST = 3;
    public int getPageType(){ return pageType;}
    /**
     * Defaults to the detail page's code, 0, until setPageType changes it.
     */
    private int pageType = AppPage.APPDETAIL.getCode();
    public long getAppId() {return appId;}
    public AdsInfo getAdsInfo() {
        return adsInfo;
    }
    public String getContentTitle() {
        return contentTitle;
    }
    public BannerVideoInfo getBannerVideo() {
        return bannerVideo;
    }
    
    private long appId;
    private AdsInfo adsInfo;  //ads 信息

    private int tabType;

    public int getTabType() {
        return tabType;
    }
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }
    private DetailThemeInfo theme ;

    public DetailThemeInfo getTheme() {
        return theme;
    }

    public void setTheme(DetailThemeInfo theme) {
        this.theme = theme;
    }

    private String contentTitle;// 内容标题
    public String getDesc() {
        return desc;
    }
    private String desc;

    private BannerVideoInfo bannerVideo;  //视频信息
    private int pageIndex;
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageType(int pageType){
        this.pageType = pageType;
    }
    public void setAppId(long appId){
        this.appId = appId;
    }
    public void setAdsInfo(AdsInfo adsInfo){
        this.adsInfo = adsInfo;
    }
    public void setContentTitle(String contentTitle){
        this.contentTitle = contentTitle;
    }
    public void setBannerVideo(final  BannerVideoInfo bannerVideo){
        this.bannerVideo = bannerVideo;
    }
    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }
    public void setDesc(String desc ){
        this.desc = desc;
    }
    @Override
    public void adsInfoCopy(BaseInfo baseInfo) {
        // Copies the parent fields first; the nested adsInfo gets them through its own call
        // (JSONProtocol copies into getAdsInfo()).
        super.adsInfoCopy(baseInfo);
        // Logs at error level on each copy, with adsInfo printed as null when none is set.
        Logger.e("LaunchAppDetailInfo  ads info copy ！"+adsInfo);
    }

    @Override
    public String toString() {
        // Without a banner video only the parent's text is returned, so appId, adsInfo, title and
        // pageType appear only when bannerVideo is set.
        if(bannerVideo != null){
            return super.toString() + ":" + appId + ":" + adsInfo+ ":" + contentTitle + ":" + pageType +":"+bannerVideo.toString();
        }else{
            return super.toString();
        }

    }

    /**
     * Kept as an int, and isVideoFirst() returns that int rather than a boolean.
     */
    private int isVideoFirst;
    private String topImgUrl;

    public void setIsVideoFirst(int isVideoFirst) {
        this.isVideoFirst = isVideoFirst;
    }

    public void setTopImgUrl(String topImgUrl) {
        this.topImgUrl = topImgUrl;
    }

    private int typeFrom;

    public int getTypeFrom() {
        return typeFrom;
    }

    public void setTypeFrom(int typeFrom) {
        this.typeFrom = typeFrom;
    }

    public int isVideoFirst() {
        return isVideoFirst;
    }

    public String getTopImgUrl() {
        return topImgUrl;
    }

    /**
     * The launch's app as the ad screens read it: id, package, name and version from the ad info
     * the launch carries, and the ad's opt flags (AdsManager.OPT_FLG_*) as the app's flags.
     */
    public AppInfo getAppDetail() {
        // adsInfo must be set before this call, because a null adsInfo makes the first read throw
        // NullPointerException. A new AppInfo is built on each call.
        AppInfo appDetail = new AppInfo();
        appDetail.setAid(adsInfo.getAppId());
        appDetail.setPackageName(adsInfo.getPackageName());
        appDetail.setAppName(adsInfo.getAppName());
        appDetail.setVersionCode(adsInfo.getVersionCode());
        appDetail.setFlags(adsInfo.getOptFlg());
        return appDetail;
    }
}
