/*
 * Holds one video banner entry: image URLs for mobile data and Wi-Fi, a title, the video URL and
 * id, the linked app, and a corner label with its launch target. It also keeps playback state:
 * progress, seek, loaded and paused flags, a style, and the player widget bound to the entry.
 * Parceling goes through the Parcel constructor, which reads the values in the order writeToParcel
 * writes them. The app crosses the parcel as the int from MarketBaseActivity.putAppInfo and comes
 * back through takeAppInfo. Most accessors also exist under a second, m-prefixed name over the
 * same field.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.market.ui.MarketBaseActivity;

import unnamed.ActionDispatcher;
import com.priravan.market.ui.widget.MarketVideoPlayer;
import unnamed.Logger;

/**
 * Banner 视频
 *
 */
public class BannerVideoInfo extends BannerInfo implements Parcelable {

    //大图180+ 的 3g图片地址
    private String image3GUrl;
    //大图180+ 的 wifi图片地址
    private String imageWifiUrl = "";
    //标题
    private String title;
    //视频地址
    private String videoUrl;
    //视频id
    private String videoId;
    /**
     * requestId is set but is neither read back here nor parceled.
     */
    private String requestId;
    //应用信息
    private AppInfo appInfo;
    //标签
    private String label;
    //标签点击跳转链接
    private String labelLaunchStr;
    //标签点击跳转
    private LaunchBaseInfo labelLaunchInfo;
    //标签显示
    private int labelVisible;
    //方向
    private int orientation;
    //进度
    private int progsVideo;
    //是否seek过
    private boolean seeked;
    //媒体播放是否准备完毕
    private boolean mediaPlayerLoaded;
    //是否手动暂停
    private boolean paused;
    //播放器显示样式
    private int style;
    //对象在banner中的顺序
    private int holderObjId;
    //播放视频
    private MarketVideoPlayer player;
    //是否被复用
    private boolean reused = false;
    /**
     * 扩展信息
     */
    private String extraUrl;
    private String extraData;
    /**
     * appId and pkgName travel in the parcel as a long and a string, right after labelVisible.
     */
    private long appId;
    private String pkgName;
    /**
     * 视频引导下载
     */
    private LagreVideoGuideDownloadInfo guideDownloadInfo;

    /**
     * For code that fills the entry through setters; imageWifiUrl starts as an empty string and
     * reused as false, while the other references start null.
     */
    public BannerVideoInfo() {

    }

    /**
     * Reads in exactly the writeToParcel order, starting with name, the field inherited from
     * BannerInfo. holderObjId, player, reused, requestId and guideDownloadInfo are not read, so
     * they stay at 0, null, false, null and null.
     */
    protected BannerVideoInfo(Parcel src) {
        this.name = src.readString();
        this.image3GUrl = src.readString();
        this.imageWifiUrl = src.readString();
        this.title = src.readString();
        this.videoUrl = src.readString();
        this.videoId = src.readString();
        // The AppInfo object is not in the parcel; the int written by putAppInfo is handed to
        // takeAppInfo to get an app back.
        this.appInfo = MarketBaseActivity.takeAppInfo(src.readInt());
        this.label = src.readString();
        this.labelLaunchStr = src.readString();
        // Uses LaunchBaseInfo's class loader so the nested Parcelable can be rebuilt; a null
        // written on the other side reads back as null.
        this.labelLaunchInfo = src.readParcelable(LaunchBaseInfo.class.getClassLoader());
        this.orientation = src.readInt();
        this.progsVideo = src.readInt();
        // Flags travel as one byte each, and any nonzero byte reads as true.
        this.seeked = src.readByte() != 0;
        this.mediaPlayerLoaded = src.readByte() != 0;
        this.paused = src.readByte() != 0;
        this.style = src.readInt();
        this.labelVisible = src.readInt();
        this.appId = src.readLong();
        this.pkgName = src.readString();
        this.extraUrl = src.readString();
        this.extraData = src.readString();
    }

    /**
     * 获取 3g图片地址
     *
     * @return
     */
    public String getImage3GUrl() {
        return image3GUrl;
    }

    public void setImage3GUrl(String image3GUrl) {
        this.image3GUrl = image3GUrl;
    }

    /**
     * wifi图片地址
     *
     * @return
     */
    public String getImageWifiUrl() {
        return imageWifiUrl;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }

    /**
     * 标题
     *
     * @return
     */
    public String getTitle5() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    /**
     * 视频地址
     *
     * @return
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String mVideoUrl) {
        this.videoUrl = mVideoUrl;
    }

    /**
     * 应用信息
     *
     * @return
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 配图左上角标签
     *
     * @return
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String mLabel) {
        this.label = mLabel;
    }

    /**
     * 对象在bannner中的顺序
     *
     * @return
     */
    public int getHolderObjId() {
        return holderObjId;
    }

    public void setHolderObjId(int obj) {
        this.holderObjId = obj;
    }

    /**
     * 配图左上角标签点击启动参数
     */
    public void setLabelLaunchStr(String mLabelLaunchStr) {
        // Stores the raw string and also resolves it through ActionDispatcher into
        // labelLaunchInfo, so both stay in step. setmLabelLaunchStr stores only the string and
        // leaves labelLaunchInfo as it was.
        this.labelLaunchStr = mLabelLaunchStr;
        LaunchBaseInfo mLabelInfo = ActionDispatcher.getInstance()
                .getLaunchInfoByUrl(mLabelLaunchStr);
        setLabelLaunchInfo(mLabelInfo);
    }

    /**
     * 配图左上角标签点击启动参数
     *
     * @return
     */
    public LaunchBaseInfo getLabelLaunchInfo() {
        return labelLaunchInfo;
    }

    public void setLabelLaunchInfo(LaunchBaseInfo mLabelLaunchInfo) {
        this.labelLaunchInfo = mLabelLaunchInfo;
    }

    /**
     * 播放到哪儿了
     *
     * @return
     */
    public int getProgsVideo() {
        return progsVideo;
    }

    public void setProgsVideo(int progsVideo) {
        this.progsVideo = progsVideo;
        // Each progress update is also logged with the new position.
        Logger.log("Update Progress" + " setProgsVideo: pos=" + progsVideo);
    }

    /**
     * 是否seek过
     */
    public void setSeeked(boolean isSeeked) {
        this.seeked = isSeeked;
    }

    public boolean isMediaPlayerLoaded() {
        return mediaPlayerLoaded;
    }

    public void setMediaPlayerLoaded(boolean isMediaPlayerLoaded) {
        this.mediaPlayerLoaded = isMediaPlayerLoaded;
    }

    /** The player widgets read and set the loaded flag under these names. */
    public boolean ismMediaPlayerLoaded() {
        return mediaPlayerLoaded;
    }

    public void setmMediaPlayerLoaded(boolean isMediaPlayerLoaded) {
        this.mediaPlayerLoaded = isMediaPlayerLoaded;
    }

    /**
     * 是否暂停
     *
     * @return
     */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }


    /**
     * 获取图片方向
     *
     * @return
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int mOrientation) {
        this.orientation = mOrientation;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(int labelVisible) {
        this.labelVisible = labelVisible;
    }

    public MarketVideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MarketVideoPlayer player) {
        // The player widget is held in memory only and is never parceled.
        this.player = player;
    }

    public boolean isReused() {
        return reused;
    }

    public void setReused(boolean reused) {
        this.reused = reused;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getAppId2() {
        // Same value as getmAppId.
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public LagreVideoGuideDownloadInfo getGuideDownloadInfo() {
        return guideDownloadInfo;
    }

    public void setGuideDownloadInfo(LagreVideoGuideDownloadInfo guideDownloadInfo) {
        this.guideDownloadInfo = guideDownloadInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.image3GUrl);
        dest.writeString(this.imageWifiUrl);
        dest.writeString(this.title);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoId);
        // Writes the int returned by putAppInfo in place of the AppInfo itself.
        dest.writeInt(MarketBaseActivity.putAppInfo(this.appInfo));
        dest.writeString(this.label);
        dest.writeString(this.labelLaunchStr);
        dest.writeParcelable(this.labelLaunchInfo, flags);
        dest.writeInt(this.orientation);
        dest.writeInt(this.progsVideo);
        dest.writeByte((byte) (seeked ? 1 : 0));
        dest.writeByte((byte) (mediaPlayerLoaded ? 1 : 0));
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeInt(this.style);
        dest.writeInt(this.labelVisible);
        dest.writeLong(this.appId);
        dest.writeString(this.pkgName);
        dest.writeString(this.extraUrl);
        dest.writeString(this.extraData);
    }

    @Override
    public String toString() {
        // Prints only the app's name, with a literal "null" when no app is set, and includes
        // holderObjId, player and reused although they are not parceled.
        return "BannerVideoInfo{" +
                "mImage3GUrl='" + image3GUrl + '\'' +
                ", mImageWifiUrl='" + imageWifiUrl + '\'' +
                ", mTitle='" + title + '\'' +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mVideoId='" + videoId + '\'' +
                ", mAppInfo name =" + (appInfo != null ? appInfo.getAppName() : "null") +
                ", mAppId=" + appId +
                ", mPkgName='" + pkgName + '\'' +
                ", mLabel='" + label + '\'' +
                ", mLabelLaunchStr='" + labelLaunchStr + '\'' +
                ", labelLaunchInfo=" + labelLaunchInfo +
                ", mLabelVisible=" + labelVisible +
                ", orientation=" + orientation +
                ", progsVideo=" + progsVideo +
                ", isSeeked=" + seeked +
                ", mMediaPlayerLoaded=" + mediaPlayerLoaded +
                ", isPaused=" + paused +
                ", style=" + style +
                ", holderObjId=" + holderObjId +
                ", mPlayer=" + player +
                ", isReused=" + reused +
                '}';
    }


    public static final Creator<BannerVideoInfo> CREATOR = new Creator<BannerVideoInfo>() {
        @Override
        public BannerVideoInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BannerVideoInfo[] newArray(int size) {
            return newArrayOf(size);
        }

        public BannerVideoInfo[] newArrayOf(int size) {
            return new BannerVideoInfo[size];
        }

        public BannerVideoInfo readFromParcel(Parcel src) {
            // All reading happens in the protected Parcel constructor.
            BannerVideoInfo bannerVideoInfo = new BannerVideoInfo(src);
            return bannerVideoInfo;
        }
    };

    /**
     * These m-prefixed accessors read and write the same fields as the plain ones above;
     * setmLabelLaunchStr skips the launch-info lookup that setLabelLaunchStr does.
     */
    public String getmImage3GUrl() {
        return image3GUrl;
    }
    public void setmImage3GUrl(String image3GUrl) {
        this.image3GUrl = image3GUrl;
    }
    public String getmImageWifiUrl() {
        return imageWifiUrl;
    }
    public void setmImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }
    public String getmTitle() {
        return title;
    }
    public void setmTitle(String title) {
        this.title = title;
    }
    public String getmVideoUrl() {
        return videoUrl;
    }
    public void setmVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    public String getmVideoId() {
        return videoId;
    }
    public void setmVideoId(String videoId) {
        this.videoId = videoId;
    }
    public AppInfo getmAppInfo() {
        return appInfo;
    }
    public void setmAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
    public String getmLabel() {
        return label;
    }
    public void setmLabel(String label) {
        this.label = label;
    }
    public String getmLabelLaunchStr() {
        return labelLaunchStr;
    }
    public void setmLabelLaunchStr(String labelLaunchStr) {
        this.labelLaunchStr = labelLaunchStr;
    }
    public int getmLabelVisible() {
        return labelVisible;
    }
    public void setmLabelVisible(int labelVisible) {
        this.labelVisible = labelVisible;
    }
    public long getmAppId() {
        return appId;
    }
    public void setmAppId(long appId) {
        this.appId = appId;
    }
    public String getmPkgName() {
        return pkgName;
    }
    public void setmPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
    /**
     * Same field as getGuideDownloadInfo and setGuideDownloadInfo; it is not parceled.
     */
    public LagreVideoGuideDownloadInfo getLagreVideoGuideDownloadInfo() {
        return guideDownloadInfo;
    }
    public void setLagreVideoGuideDownloadInfo(LagreVideoGuideDownloadInfo lagreVideoGuideDownloadInfo) {
        this.guideDownloadInfo = lagreVideoGuideDownloadInfo;
    }
}
