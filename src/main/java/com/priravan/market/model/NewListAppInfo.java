package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;

import java.util.List;

/**
 * 卡片样式或APP列表样式的数据
 */
public class NewListAppInfo extends BannerInfo {
    /** 卡片 */
    public static final int TYPE_STYLE_CARD = 1;
    /** APP列表 */
    public static final int TYPE_STYLE_APP = 2;
    /** 樣式 */
    private int mTypeStyle;
    /** 专题标题 */
    private String mTitle;
    /** 专题对应app集合 */
    private List<AppInfo> mInfo;
    /** 所有app */
    private List<AppInfo> mAllAppInfos;

    /** 本身在所有数据中的位置坐标 */
    private int srcPosition = -1;
    /** launch的value字段，格式参照BannerInfo中的launch说明 */
    private String mLaunchInfoStr;
    /** 是否如同BannerInfo的取值 */
    private boolean mBannerFlg;
    
    /** 是否需要显示右侧的"更多"按钮 */
    private boolean moreBtnVisible;

    /**
     * 获取样式
     */
    public int getTypeStyle() {
        return mTypeStyle;
    }

    /**
     * 设置样式
     */
    public void setTypeStyle(int styletype) {
        this.mTypeStyle = styletype;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 获取专题对应app集合
     */
    public List<AppInfo> getInfo() {
        return mInfo;
    }

    /**
     * 设置专题对应app集合
     */
    public void setInfo(List<AppInfo> info) {
        this.mInfo = info;
    }

    /**
     * get all of the app info
     * 
     * @return
     */
    public List<AppInfo> getAllAppInfos() {
        return mAllAppInfos;
    }

    /**
     * set all of the app info
     * 
     * @param allInfos
     */
    public void setAllAppInfos(List<AppInfo> allInfos) {
        this.mAllAppInfos = allInfos;
    }

    /**
     * get the zhuantiId's position in all data
     * 
     * @return
     */
    public int getSrcPosition() {
        // Stays -1 until set, meaning no position has been assigned.
        return srcPosition;
    }

    /**
     * set the zhuanti position
     * 
     * @param srcPosition
     */
    public void setSrcPosition(int srcPosition) {
        this.srcPosition = srcPosition;
    }

    /**
     * 获取LAUNCH的配置
     * 
     * @return
     */
    public String getLaunchInfoStr() {
        return mLaunchInfoStr;
    }

    /** 设置LAUNCH的配置信息 */
    public void setLaunchInfoStr(String launchInfoStr) {
        // Storing the raw string and parsing it must stay together, or getLaunchInfoStr and the
        // parsed launch info drift apart.
        this.mLaunchInfoStr = launchInfoStr;
        // 解析launchInfo数据
        setLaunchInfo(LaunchManager.getInstance().parseLaunch(launchInfoStr));
    }

    /**
     * 设置是否如同bannerinfo的取值
     * 
     * @param b
     */
    public void setBannerFlg(boolean b) {
        this.mBannerFlg = b;
    }

    /**
     * 获得是否如同BannerInfo
     * 
     * @return
     */
    public boolean isBanner() {
        return mBannerFlg;
    }
    
    public void setMoreBtnVisible(boolean b) {
        moreBtnVisible = b;
    }
    
    public boolean isMoreBtnVisible() {
        return moreBtnVisible;
    }

    /* 判断是否是单纯的app列表样式 */
    public static final boolean isAppInfoStyle(NewListAppInfo item) {
        // A null item, a non-app style, an empty list or a null first entry all yield false.
        if(item != null) {
            if (item.getTypeStyle() == TYPE_STYLE_APP) {
                List<AppInfo> appInfos = item.getInfo();
                if (appInfos != null && appInfos.size() > 0
                        && appInfos.get(0) != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public boolean equals(Object o) {
        // The same object is always equal; otherwise only app-list items with a first app are
        // compared, and everything else is unequal.
        if (o == this) {
            return true;
        }
        if(o instanceof NewListAppInfo ) {
            NewListAppInfo item = (NewListAppInfo) o;
            NewListAppInfo itemSelf = this;
            if(isAppInfoStyle(item) && isAppInfoStyle(itemSelf)) {
                AppInfo appInfo = item.getInfo().get(0);
                AppInfo appInfoSelf = getInfo().get(0);
                // Equality depends only on the first app's package name; hashCode is not
                // overridden to match.
                return appInfo.getPackageName().equals(appInfoSelf.getPackageName());
            }
        }
        return false;
    }
    
    
}
