/*
 * Holds the common fields of a partner-content item: title, link, tip text, what action to take
 * when opened, and the data needed to launch a partner app or a related page. CooperateNewsInfo
 * and CooperateVideoItemInfo extend it and add their own display fields. Every method is a plain
 * getter or setter.
 */
package com.priravan.market.model;

public class CooperateBaseInfo extends BaseInfo {
    /**
     * 打开安智网站本地页面
     */
    public static final int ENTER_WEB_DETAL_ANZHI = 1;
    /**
     * 打开合作网站
     */
    public static final int ENTER_WEB_DETAIL_COOPERATE = 2;
    /**
     * 打开合作APP
     */
    public static final int LAUNCH_COOPERATE_APP = 3;
    /**
     * 标题
     */
    private String mTitle;

    /**
     * Kept by reference; the setter stores the caller's object, so later changes to that object
     * show through getAppInfo.
     */
    private AppInfo appInfo;// 应用信息对象
    /**
     * uri地址
     */
    private String mUri;
    
    /**
     * 提示语
     */
    private String mTipMsg;
    /**
     * 操作类型
     * <pre> 1.打开安智自己站内页面</pre>
     * <pre> 2.打开合作网站页面</pre>
     * <pre> 3.打开合作app页面</pre>
     */
    private int mOptFlag;
    
    /**
     * scheme 数据
     */
    private String mSchemeData;
    /**
     * 启动app版本
     */
    private int minVerCode;
    
    /**
     * 新闻标签
     */
    private int mTagId;
    
    /**
     * Stored as a String, unlike the int tag and page ids in this class.
     */
    private String mId;
  
    /**
     * 网页名称
     */
    private String mRelativeWapName;
    
    private String mShare;
    
    /**
     * 网页id
     */
    private int mRelativeWapId;

    public String getTitle() {
        return mTitle;
    }
    
    public AppInfo getAppInfo() {
        return appInfo;
    }
    
    public String getUri() {
        return mUri;
    }
    
    public String getTipMsg() {
        return mTipMsg;
    }
    
    public int getOptFlag() {
        return mOptFlag;
    }
    
    public String getSchemeData() {
        return mSchemeData;
    }
    
    public int getMinVerCode() {
        return minVerCode;
    }

    public int getTagId() {
        return mTagId;
    }

    public String getId() {
        return mId;
    }

    public String getRelativeWapName() {
        return mRelativeWapName;
    }

    public String getShare() {
        return mShare;
    }

    public int getRelativeWapId() {
        return mRelativeWapId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public void setTipMsg(String msg) {
        mTipMsg = msg;
    }

    /**
     * Takes any int, since nothing checks it against ENTER_WEB_DETAL_ANZHI,
     * ENTER_WEB_DETAIL_COOPERATE or LAUNCH_COOPERATE_APP. Callers that branch on it must handle
     * other values.
     */
    public void setOptFlag(int flag) {
        mOptFlag = flag;
    }

    public void setSchemeData(String data) {
        mSchemeData = data;
    }

    /**
     * Stores the version code as given; this class does no comparison against an installed version
     * itself.
     */
    public void setMinVerCode(int verCode) {
        minVerCode = verCode;
    }

    public void setTagId(int tagId) {
        mTagId = tagId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setRelativeWapName(String relativeWapName) {
        mRelativeWapName = relativeWapName;
    }

    public void setShare(String share) {
        mShare = share;
    }

    public void setRelativeWapId(int relativeWapId) {
        mRelativeWapId = relativeWapId;
    }
}
