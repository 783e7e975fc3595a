/*
 * Describes one video entry by icon, name, state, count, tip message, info lines, and the app and
 * scheme to open. The fields are set and read one to one.
 */
package com.priravan.market.model;

import java.util.List;

public class VideoItemInfo extends BaseInfo {
    /**
     * Values for vState. The field defaults to 0, which matches none of these until setState runs.
     */
    public static final int STATE_UPDATE = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int MOVIE_HIDE = 3;

    private String vIconUrl;
    private String vName;
    private int vState;
    private long vAppId;// 源appid
    private String vSchemeData;// 启动该软件的详情页scheme
    /**
     * Kept as a String, so the count is passed through as text and never parsed.
     */
    private String vCount;
    /**
     * Stored and returned as the same list object, and may be null if never set.
     */
    private List<String> mInfoList;
    private String vTipMsg;

    public String getIconUrl() {
        return vIconUrl;
    }

    public String getName() {
        return vName;
    }

    public int getState() {
        return vState;
    }

    public List<String> getInfoList() {
        return mInfoList;
    }

    public long getSourceAppId() {
        return vAppId;
    }

    public String getSchemeData() {
        return vSchemeData;
    }

    public String getVideoCount() {
        return vCount;
    }
    
    public String getTipMsg(){
        return vTipMsg;
    }

    public void setIconUrl(String url) {
        this.vIconUrl = url;
    }

    public void setName(String name) {
        this.vName = name;
    }

    public void setState(int value) {
        this.vState = value;
    }

    public void setInfoList(List<String> value) {
        this.mInfoList = value;
    }

    public void setVideoCount(String value) {
        this.vCount = value;
    }

    public void setSourceAppId(long id) {
        this.vAppId = id;
    }

    public void setSchemeData(String scheme) {
        this.vSchemeData = scheme;
    }
    
    public void setTipMsg(String msg){
        this.vTipMsg = msg;
    }
}
