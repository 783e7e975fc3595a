/*
 * Holds one splash-screen entry: the image URL, a begin/end time window, a tap target, timeout,
 * skip and timer flags, logo settings, and the decoded bitmaps once they are loaded. Most setters
 * only assign a field. setLaunch is the exception: it also parses the launch string through the
 * LaunchManager singleton and stores the result with the inherited setLaunchInfo, which keeps the
 * raw string and its parsed form together.
 */
package com.priravan.market.model;

import android.graphics.Bitmap;

import com.priravan.market.control.LaunchManager;

public class SplashInfo extends BaseInfo{
    /**
     * These two values are for the showLogo field. Its default of 0 equals LOGO_SHOW, so a new
     * instance shows the logo until setShowLogo(LOGO_UNSHOW) is called.
     */
    public static final int LOGO_SHOW = 0;
    public static final int LOGO_UNSHOW = 1;
    
    /**
     * These are the values for the type field. That field defaults to 0, which matches neither
     * constant until setType is called.
     */
    public static final int LOGO_TYPE_COMMON = 1; // 普通开机屏广告业务
    public static final int LOGO_TYPE_AD = 2;     // 联合运营开机屏广告业务
    
    /**
     * These are the values for showType. The field has no initializer, so it is 0 until set, which
     * matches neither constant.
     */
    public static final int SHOW_TYPE_STATIC = 1;         // 静态图
    public static final int SHOW_TYPE_FADEIN = 2;         // 带有淡入动画
    
    private String key;
    private String logo_url = null;
    private long uploadTime = 0;
    private long beginTime = 0;
    /**
     * endTime has no initializer, so like beginTime it reads 0 until setEndTime is called.
     */
    private long endTime;
    private String launch = null;// 点中时跳转的地址
    private int type = 0;
    private int timeout = 0;
    private boolean skip = false;// 是否可跳过
    /**
     * The decoded logo bitmap is kept in memory on the entry itself, next to the metadata that
     * describes it.
     */
    private Bitmap bmpLogo = null;
    private boolean showTimer = false;
    private Bitmap bottomBmp = null;
    private int showLogo = 0;// 0--显示Logo，1--不显示Logo
    
    private int showCount = 0;
    private int showType;
    private String bottomLogo;

    
    public String getKey() {
        return key;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public String getLaunch() {
        return launch;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
        // The string is parsed again on every call. Assigning the launch field any other way would
        // leave the stored launch info describing an older value.
        LaunchBaseInfo launchInfo = LaunchManager.getInstance().parseLaunch(launch);
        setLaunchInfo(launchInfo);
    }

    public Bitmap getBmpLogo() {
        return bmpLogo;
    }

    public void setBmpLogo(Bitmap bmpLogo) {
        this.bmpLogo = bmpLogo;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getShowType() {
        return showType;
    }
    
    public String getBottomLogo() {
        return bottomLogo;
    }
    
    public boolean isShowTimer(){
    	return showTimer;
    }
    
    public void setShowTimer(boolean flag){
    	showTimer = flag;
    }
    
    public Bitmap getBottomBmp(){
    	return bottomBmp;
    }
    
    public void setBottomBmp(Bitmap mbottombmp){
    	bottomBmp = mbottombmp;
    }
    
    public int getShowLogo() {
        return showLogo;
    }
    
    public void setShowLogo(int isShowLogo) {
        this.showLogo = isShowLogo;
    }
    
    
    
    public void setKey(String key) {
        this.key = key;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setBottomLogo(String bottomLogo) {
        this.bottomLogo = bottomLogo;
    }

    @Override
    public String toString() {
        // Only the fields up to bmpLogo are printed. showTimer, bottomBmp, showLogo, showCount,
        // showType and bottomLogo are left out, and the bitmap prints through its own toString.
        return "SplashInfo{" +
                "key='" + key + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", uploadTime=" + uploadTime +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", timeout=" + timeout +
                ", skip=" + skip +
                ", launch='" + launch + '\'' +
                ", bmpLogo=" + bmpLogo +
                '}';
    }
}
