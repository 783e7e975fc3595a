/*
 * A text-link tip with an id, title, content, target package names, a display mask and an end
 * time. The DISPLAY_ constants are single-bit flags that can be OR-ed into mDisplay, so one tip
 * can target several screens. It extends BaseInfo and has only plain getters and setters.
 */
package com.priravan.market.model;

public class TextLinkTipInfo extends BaseInfo {
    public static final int TYPE_APP = 1;
    public static final int TYPE_ACTION = 2;
    public static final int TYPE_APP_LIST = 3;
    
    /**
     * 显示于 应用下载列表，游戏下载列表，游戏中心，发现下，活动专题界面
     */
    public static final int DISPLAY_APP_UPDATE = 0x02;
    /**
     * 该标记用于应用/游戏详情页下的文字链提示
     */
    public static final int DISPLAY_APP_DETAIL = 0x01;
    /**
     * 显示于首页顶部banner
     */
    public static final int DISPLAY_MAIN_FEATURE = 0x04;
    /**
     * 显示于首页顶部banner
     */
    public static final int DISPLAY_MAIN_DOARING = 0x08;
    /**
     * 显示于首页顶部必备软件
     */
    public static final int DISPLAY_MAIN_NESCESSARY = 0x10;
    /**
     * 显示于首页试用新品/推荐界面
     */
    public static final int DISPLAY_MAIN_TRYFRESH = 0x20;
    /**
     * 显示于话题详情页
     */
    public static final int DISPLAY_APPS_TREND = 0x40;
    /**
     * 显示于排行榜/分类列表
     */
    public static final int DISPLAY_APPS_CATEGORY = 0x80;
    /**
     * 显示于应用导读页排行/标签桶
     */
    public static final int DISPLAY_APPS_DAILY = 0x100;
    /**
     * 显示于游戏专题页面
     */
    public static final int DISPLAY_GAME_TREND = 0x200;
    /**
     * 显示于游戏导读页排行/标签桶
     */
    public static final int DISPLAY_GAME_ONLINE = 0x400;
    /**
     * 显示于单机游戏首页推荐排行切换区域
     */
    public static final int DISPLAY_GAME_SINGLE = 0x800;
    /**
     * 显示于游戏类别分区
     */
    public static final int DISPLAY_GAME_CATEGORY = 0x1000;
    /**
     * 显示于管理界面
     */
    public static final int DISPLAY_MANAGE = 0x2000;
    /**
     * 显示于个人中心
     */
    public static final int DISPLAY_PERSONAL_CENTER = 0x4000;
    /**
     * 该标记用于应用/游戏专题下的文字链提示
     */
    public static final int DISPLAY_SPECIAL_APP_DETAIL = 0x08000;
    /**
     * 显示于游戏的一个tab
     */
    public static final int DISPLAY_GAME_DYNAMIC_GROUP = 0x1000000;
    /**
     * 显示于发现的一个tab
     */
    public static final int DISPLAY_APP_DYNAMIC_GROUP = 0x800000;
    /**
     * 显示于搜索结果页面
     */
    public static final int DISPLAY_SEARCH_RESULT_V6200 = 0x0100000;
    
    /**
     * This flag takes bit 19. Across all the DISPLAY_ constants, bits 0 through 24 are each used
     * exactly once, so no two flags overlap and the next free bit is 0x2000000.
     */
    public static final int DISPLAY_APPS_DAILY_V6000 = 0x0080000;
    
    /**
     * 推荐页
     */
    public static final int DISPLAY_DISCOVER_RECOMMEND = 0x10000;
    
    /**
     * 汉化
     */
    public static final int DISPLAY_DISCOVER_CHINESIZATION = 0x20000;
    
    /**
     * 专题
     */
    public static final int DISPLAY_DISCOVER_SPECIAL_SUBJECT = 0x40000;
    
    /**
     * The two cooperate-channel flags take bits 21 and 22.
     */
    public static final int DISPLAY_COOPERATE_CHANNLE_HOME = 0x200000;
    public static final int DISPLAY_COOPERATE_CHANNLE_SUB = 0x400000;
    
    private long mTextLinkID;
    // 文字链标题
    private String mTextLinkTitle;
    // 文字链内容
    private String mTextLinkContent;
    // 跳转的包名
    private String[] detailPackageNames;
    // 文字链显示的界面
    private int mDisplay;
    // 文字链的失效时间
    private long mEndTime;
    
    public long getTextLinkID() {
        return mTextLinkID;
    }
    
    public void setTextLinkID(long textLinkID) {
        this.mTextLinkID = textLinkID;
    }
    
    public String getTextLinkTitle() {
        return mTextLinkTitle;
    }
    
    public void setTextLinkTitle(String textLinkTitle) {
        this.mTextLinkTitle = textLinkTitle;
    }
    
    public String getTextLinkContent() {
        return mTextLinkContent;
    }
    
    public void setTextLinkContent(String textLinkContent) {
        this.mTextLinkContent = textLinkContent;
    }
    
    /**
     * mDisplay may hold several flags at once. For example, 0x2001 is DISPLAY_APP_DETAIL |
     * DISPLAY_MANAGE, and (getDisplay() & DISPLAY_MANAGE) != 0 tests for one of them.
     */
    public int getDisplay() {
        return mDisplay;
    }
    
    /**
     * The value is stored as given, with no check that it contains only known flags.
     */
    public void setDisplay(int display) {
        this.mDisplay = display;
    }
    
    public long getEndTime() {
        return mEndTime;
    }
    
    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public String[] getDetailPackageNames() {
        return detailPackageNames;
    }
    
    /**
     * The array is kept by reference, not copied.
     */
    public void setDetailPackageNames(String[] detailPackageNames) {
        this.detailPackageNames = detailPackageNames;
    }
    
}
