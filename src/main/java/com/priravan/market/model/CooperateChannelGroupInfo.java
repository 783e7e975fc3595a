/*
 * Describes one partner channel, such as a news or video tab: its tag id and name, source, image,
 * display and launch types, and a related page. As a BaseGroupInfo typed on CooperateChannelInfo
 * it groups that channel's entries, and mHasMore lets callers ask whether more can be loaded. All
 * methods are plain accessors.
 */
package com.priravan.market.model;

public class CooperateChannelGroupInfo extends BaseGroupInfo<CooperateChannelInfo> {
    /**
     * 启动第一页面
     */
    public static final int TYPE_LAUNCH_FIRST_PAGE = 1;
    /**
     * 启动第二页面
     */
    public static final int TYPE_LAUNCH_SECOND_PAGE = 2;

    /**
     * 频道id
     */
    private int mTagId;
    /**
     * 频道名
     */
    private String mTagName;
    /**
     * 是否有更多
     */
    private boolean mHasMore;
    /**
     * 类型 1.推荐，2.新闻，3.微视频， 4. 视频
     */
    private int mType;
    /**
     * 新闻来源
     * <pre>1.朋友网</pre>
     * <pre>2.极路由</pre>
     * <pre>3.SoSo视频站礼包</pre>
     * <pre>4.7723</pre>
     * <pre>9.其他</pre>
     */
    private int mCooperateFrom;
    /**
     * 合作新闻名称
     */
    private String mCooperateName;
    /**
     * 新闻图片
     */
    private String mImgUrl;
    /**
     * 频道显示类型
     */
    private int mShowType;
    
    /**
     * Holds a launch type as an int; setLaunchType stores any value, so it is not limited to
     * TYPE_LAUNCH_FIRST_PAGE or TYPE_LAUNCH_SECOND_PAGE.
     */
    private int mLaunchType;
    
    /**
     * 网页名称
     */
    private String mRelativeWapName;
    
    /**
     * 网页id
     */
    private int mRelativeWapId;
    
    public int getTagId() {
        return mTagId;
    }
    
    public String getTagName() {
        return mTagName;
    }
    
    public boolean isHasMore() {
        return mHasMore;
    }
    
    public int getType() {
        return mType;
    }
    
    public int getCooperateFrom() {
        return mCooperateFrom;
    }
    
    public String getCooperateName() {
        return mCooperateName;
    }
    
    public String getImgUrl() {
        return mImgUrl;
    }
    
    public int getShowType() {
        return mShowType;
    }

    public int getLaunchType() {
        return mLaunchType;
    }
    
    public String getRelativeWapName() {
        return mRelativeWapName;
    }

    public int getRelativeWapId() {
        return mRelativeWapId;
    }

    public void setTagId(int id) {
        mTagId = id;
    }

    public void setTagName(String name) {
        mTagName = name;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * The type codes are those listed on mType, but the setter accepts any int, so unlisted codes
     * pass through unchanged.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Accepts any int. The listed source codes skip 5 through 8, so code reading it should not
     * assume the values are contiguous.
     */
    public void setCooperateFrom(int cooperateFrom) {
        mCooperateFrom = cooperateFrom;
    }

    public void setCooperateName(String name) {
        mCooperateName = name;
    }

    public void setImgUrl(String url) {
        mImgUrl = url;
    }

    public void setShowType(int type) {
        mShowType = type;
    }

    public void setLaunchType(int launchType) {
        mLaunchType = launchType;
    }
    
    public void setRelativeWapName(String relativeWapName) {
        mRelativeWapName = relativeWapName;
    }

    public void setRelativeWapId(int relativeWapId) {
        mRelativeWapId = relativeWapId;
    }
}
