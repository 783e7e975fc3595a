/*
 * Adds to the shared partner fields everything one video card shows: cover image, type text and
 * icon, update-state text and icon, a mark string, and a long or short style. Numeric codes and
 * display text are kept in separate fields, so type and state each have both an int and a
 * ready-made text. Every method apart from toString is a plain accessor.
 */
package com.priravan.market.model;

/**
 * 视频
 */
public class CooperateVideoItemInfo extends CooperateBaseInfo {
    /**
     * 长视频类型
     */
    public static final int STYLE_LONG = 1;
    /**
     * 短视频类型
     */
    public static final int STYLE_SHORT = 2;
    private String mImageUrl;
    /**
     * 视频类型文案.例如 [电影]
     */
    private String mVideoTypeText;
    /**
     * 视频类型
     * <pre>1.电影</pre>
     * <pre>2.电视剧</pre>
     * <pre>3.综艺</pre>
     * <pre>4.动漫</pre>
     * <pre>5.音乐</pre>
     * <pre>6.视频</pre>
     * <pre>7.音频</pre>
     * <pre>8.图集</pre>
     */
    private int mVideoType;
    /**
     * 视频类型对应的图片地址
     */
    private String mVideoTypeUrl;
    /**
     * 视频更新状态
     * <pre>1.已完结</pre>
     * <pre>2.连载中</pre>
     */
    private int mVideoState;

    /**
     * 视频更新状态文案 例如:更新至XX 或者 全XX集
     */
    private String mVideoStateTxt;
    /**
     * 更新状态对应的图片地址
     */
    private String mVideoStateUrl;
    /**
     * 评分或者集数
     */
    private String mVideoMark;
    /**
     * 类型
     * <pre>1.长条、</pre>
     * <pre>2.短条。</pre>
     */
    private int mStyle;
    
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public int getVideoType() {
        return mVideoType;
    }
    
    public String getVideoTypeText() {
        return mVideoTypeText;
    }
    
    public int getVideoState() {
        return mVideoState;
    }
    
    public String getVideoStateTxt() {
        return mVideoStateTxt;
    }
    
    public String getVideoMark() {
        return mVideoMark;
    }
    
    public int getStyle() {
        return mStyle;
    }

    public String getVideoTypeUrl() {
        return mVideoTypeUrl;
    }

    public String getVideoStateUrl() {
        return mVideoStateUrl;
    }

    public void setVideoTypeUrl(String typeUrl) {
        mVideoTypeUrl = typeUrl;
    }

    public void setVideoStateUrl(String stateUrl) {
        mVideoStateUrl = stateUrl;
    }
    
    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    /**
     * The int code and the text set by setVideoTypeText are independent, so changing one does not
     * update the other.
     */
    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    public void setVideoTypeText(String videoTypeText) {
        mVideoTypeText = videoTypeText;
    }

    /**
     * Like the type, the state code is not tied to mVideoStateTxt or mVideoStateUrl, and each must
     * be set on its own.
     */
    public void setVideoState(int videoState) {
        mVideoState = videoState;
    }

    public void setVideoStateTxt(String videoStateTxt) {
        mVideoStateTxt = videoStateTxt;
    }

    public void setVideoMark(String videoMark) {
        mVideoMark = videoMark;
    }

    /**
     * Takes any int; STYLE_LONG and STYLE_SHORT are the two named styles.
     */
    public void setStyle(int style) {
        mStyle = style;
    }
    
    /**
     * Prints only this class's own fields, so inherited fields such as the title and uri are not
     * included.
     */
    @Override
    public String toString() {
        return "CooperateVideoItemInfo [mImageUrl=" + mImageUrl + ", mVideoTypeText=" + mVideoTypeText + ", mVideoType=" + mVideoType
                + ", mVideoTypeUrl=" + mVideoTypeUrl + ", mVideoState=" + mVideoState + ", mVideoStateUrl=" + mVideoStateUrl + ", mVideoStateTxt="
                + mVideoStateTxt + ", mVideoMark=" + mVideoMark + ", mStyle=" + mStyle + "]";
    }
}
