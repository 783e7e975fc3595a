/*
 * Adds the layout type, read count, image list and time of one news article to the shared partner
 * fields.
 */
package com.priravan.market.model;

import java.util.List;

/**
 * 文章
 */
public class CooperateNewsInfo extends CooperateBaseInfo {
    /**
     * 1.大图，标题
     */
    public static final int TYPE_PIC_ONE = 1;
    /**
     * 2.文字+ 1图
     */
    public static final int TYPE_PIC_LINE = 2;
    /**
     * 3.3图
     */
    public static final int TYPE_PIC_THREE = 3;
    /**
     * 类型[1,2,3]
     * <pre>1.大图，标题</pre>
     * <pre>2.标题+ 1图</pre>
     * <pre>3.3图</pre>
     */
    private int mType;

    /**
     * 阅读数
     */
    private String mReadCnt;
    /**
     * 图片列表
     */
    private List<String> mImgUrlList;
    /**
     * 新闻时间
     */
    private String newsTime;
    
    public int getType() {
        return mType;
    }
    
    public String getReadCnt() {
        return mReadCnt;
    }
    
    public List<String> getImgUrlList() {
        return mImgUrlList;
    }
    
    public String getNewsTime() {
        return newsTime;
    }

    /**
     * Stores any int; TYPE_PIC_ONE, TYPE_PIC_LINE and TYPE_PIC_THREE name the three layouts, and
     * other values are kept as given.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setReadCnt(String readCnt) {
        mReadCnt = readCnt;
    }

    /**
     * Keeps the caller's list by reference, so edits to it after the call change what
     * getImgUrlList returns.
     */
    public void setImgUrlList(List<String> imgUrlList) {
        mImgUrlList = imgUrlList;
    }
    
    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }
}
