/*
 * Models one app comment: the app it belongs to, author fields, text, rating, paging values,
 * replies, and author info held as a UserInfo2. fromAppInfo copies the app's fields into a new
 * comment, picks userId, then calls fillCommentInfo, which fills author, content and device fields
 * from AppPrefs. equals compares commentId when both ids are nonzero. Only commentId, userName,
 * userIcon and userId cross a Parcel; every other field comes back at its default. A second set of
 * accessors such as getAid, getId, getPkg and getAppCommentVersionName uses the same fields as the
 * main getters.
 */
package com.priravan.market.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;

import java.util.List;

import unnamed.AppPrefs;
import unnamed.StringUtils;
import unnamed.UserInfo2;

public class AppCommentInfo implements Parcelable {

    private long appId;

    private String appName;

    private String versionName;

    private String versionCode;

    private String packageName;

    private String iconUrl;

    private String sizeText;

    private int score;

    private int stars;

    private int level;

    private String nickname;

    private long createTime;

    private List<String> tags;

    private String content;

    private String title;

    /**
     * New and unparcelled objects hold 0. fromAppInfo overwrites it with the app's status.
     */
    private int status = 0;

    /**
     * New and unparcelled objects hold Integer.MAX_VALUE. fromAppInfo replaces it with the app's
     * limit.
     */
    private int limit = Integer.MAX_VALUE;

    private int page;

    private long commentId;

    private int userLevel;// 用户等级

    private long updateTime;

    private String userName;

    private String userTag;

    private String userIcon;

    /**
     * Starts at 1. AppCommentReplyInfo.copyFrom gives a reply its source's value plus one, capped
     * at 3.
     */
    private int visibility = 1;

    private String userId;

    /**
     * replies and deviceInfo are volatile, so a write on one thread is visible to later reads on
     * others. The list is stored as the reference given.
     */
    private volatile List<? extends AppCommentReplyInfo> replies;

    private volatile UserInfo2 deviceInfo;

    /**
     * Separate from getReplyNum, which reads userLevel.
     */
    private int replyCount;// 评论回复数量

    private boolean anonymous; //是否匿名

    private String extra;

    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSizeText() {
        return sizeText;
    }

    public int getScore() {
        return score;
    }

    public int getStars() {
        return stars;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getLimit() {
        return limit;
    }

    public int getPage() {
        return page;
    }

    public long getCommentId() {
        return commentId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getUserName() {
        return userName;
    }

    public int getVisibility() {
        return visibility;
    }

    public List<? extends AppCommentReplyInfo> getReplies() {
        return replies;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getExtra() {
        return extra;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int mReplyCount) {
        this.replyCount = mReplyCount;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setReplies(List<? extends AppCommentReplyInfo> replies) {
        this.replies = replies;
    }

    public void setDeviceInfo(UserInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 填充评论信息
     */
    protected static void fillCommentInfo(Context context, String detailUserName, AppCommentInfo ret) {
        UserInfo2 device = new UserInfo2();

        AppPrefs prefs = AppPrefs.getInstance(context);

        // Not logged in uses the anonymous comment nick and avatar; otherwise the nick, falling back
        // to getLand() when empty.
        if(prefs.isAnonymous()){
            device.setNickName(prefs.getCommentAnonymousNick());
            device.setAvatarUrl(prefs.getCommentAnonymousAvatar());
        }else{
            if (StringUtils.isEmpty((CharSequence) prefs.getNick())) {
                device.setNickName(prefs.getLand());
            } else {
                device.setNickName(prefs.getNick());
            }
            device.setAvatarUrl(prefs.getAvatarUrl());
        }

        ret.setDeviceInfo(device);
        // The detailUserName argument becomes the comment text.
        ret.setContent(detailUserName);
        // extra holds the IMEI from preferences, and userTag holds the phone name.
        ret.setExtra(prefs.getIMEI());
        ret.setUserTag(prefs.getPhoneName());
        // userIcon is always the bundled default-avatar string resource, whatever avatar was
        // chosen for the device info above.
        ret.setUserIcon(context.getString(R.string.csj_icon_fanyouquandefaultavatar));
        // With commentId 0, equals falls back to identity until a nonzero id is set.
        ret.setCommentId(0);
    }

    public static AppCommentInfo fromAppInfo(Context context, String detailUserName, AppInfo app) {
        AppCommentInfo ret = new AppCommentInfo();

        ret.setAppId(app.getAppId());
        ret.setVersionName(app.getVersionName());
        // The version code is stored as its decimal string, so 105 becomes "105".
        ret.setVersionCode(String.valueOf(app.getVersionCode()));
        ret.setStars(app.getStars());
        // The app's reply list is stored as the same reference, not copied.
        ret.setReplies(app.getCommentReplies());
        ret.setLevel(app.getAppLevel());
        ret.setCreateTime(app.getCreateTime());
        ret.setNickname(app.getNickname());
        ret.setPackageName(app.getPackageName());
        ret.setSizeText(app.getSizeText());
        ret.setIconUrl(app.getIconUrl());
        ret.setVisibility(app.getVisibility());
        // The long limit is narrowed with an int cast, so values above Integer.MAX_VALUE wrap:
        // 2147483648L becomes -2147483648.
        ret.setLimit((int) app.getLimit());
        ret.setStatus(app.getStatus());
        ret.setTags(app.getTags());
        ret.setUserLevel(app.getUserLevel());

        String appName = app.getAppName();
        ret.setAppName(appName);

        // Returns null when no manual name exists for this app name; userId then falls back to the
        // nickname.
        String manualSetName = AppManager.getInstance(context).getManualSetName(appName);
        AppPrefs m = AppPrefs.getInstance(context);
        //匹配评论应用
        if(!StringUtils.isEmpty((CharSequence) m.getCommentAppVersionName())){
            ret.setUserId(m.getCommentAppVersionName());
        }else{
            ret.setUserId(manualSetName == null ? app.getNickname() : manualSetName);
        }

        // Runs after the app fields, so its values for content, extra, userTag, userIcon and
        // commentId are the final ones.
        fillCommentInfo(context, detailUserName, ret);

        return ret;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof AppCommentInfo) {

            AppCommentInfo comment = (AppCommentInfo) o;

            // Ids 12 and 12 compare equal even if every other field differs. If either id is 0,
            // only the same instance is equal.
            if (getCommentId() != 0 && comment.getCommentId() != 0) {
                return getCommentId() == comment.getCommentId();
            }
        }

        return super.equals(o);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only four fields are written; CREATOR reads them back in this same order.
        dest.writeLong(commentId);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppCommentInfo> CREATOR = new Creator<AppCommentInfo>() {
        @Override
        public AppCommentInfo createFromParcel(Parcel source) {
            // Built with the no-argument constructor, so all fields that are not read keep their
            // defaults, such as visibility 1 and limit Integer.MAX_VALUE.
            AppCommentInfo info = new AppCommentInfo();

            info.commentId = source.readLong();
            info.userName = source.readString();
            info.userIcon = source.readString();
            info.userId = source.readString();

            return info;
        }

        @Override
        public AppCommentInfo[] newArray(int size) {
            return new AppCommentInfo[size];
        }
    };

    /**
     * Besides the accessors for these fields, the accessors below map onto existing fields: getAid
     * uses appId, getId uses commentId, getPkg uses packageName, and getAppCommentVersionName uses
     * versionName.
     */
    private int commentHolderType;
    private List<AppCommentReplyInfo> commentReplyInfos;
    private int commentType;
    private String date;
    private Integer gid;
    private boolean good;
    private int goodNum;
    private String imei;
    private String phoneType;
    public long getAid() {
        return appId;
    }
    public void setAid(long aid) {
        this.appId = aid;
    }
    public long getId() {
        return commentId;
    }
    public void setId(long id) {
        this.commentId = id;
    }
    /**
     * Reply number and user level share one field, so setReplyNum(4) also makes getUserLevel()
     * return 4.
     */
    public int getReplyNum() {
        return getUserLevel();
    }
    public void setReplyNum(int replyNum) {
        setUserLevel(replyNum);
    }
    public String getAppCommentVersionName() {
        return versionName;
    }
    public void setAppCommentVersionName(String appCommentVersionName) {
        this.versionName = appCommentVersionName;
    }
    public String getPkg() {
        return packageName;
    }
    public void setPkg(String pkg) {
        this.packageName = pkg;
    }
    public int getCommentHolderType() {
        return commentHolderType;
    }
    public void setCommentHolderType(int commentHolderType) {
        this.commentHolderType = commentHolderType;
    }
    public List<AppCommentReplyInfo> getCommentReplyInfos() {
        return commentReplyInfos;
    }
    public void setCommentReplyInfos(List<AppCommentReplyInfo> commentReplyInfos) {
        this.commentReplyInfos = commentReplyInfos;
    }
    public int getCommentType() {
        return commentType;
    }
    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
    /** The author, kept as the device info that the reply input and the reply sent read. */
    public AppCommentUserInfo getCommentUserInfo() {
        return deviceInfo;
    }
    public void setCommentUserInfo(AppCommentUserInfo commentUserInfo) {
        // Stored as UserInfo2.of(commentUserInfo), so getCommentUserInfo returns that converted
        // object and not the argument.
        this.deviceInfo = UserInfo2.of(commentUserInfo);
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public Integer getGid() {
        return gid;
    }
    public void setGid(Integer gid) {
        this.gid = gid;
    }
    public boolean isGood() {
        return good;
    }
    public void setGood(boolean good) {
        this.good = good;
    }
    public int getGoodNum() {
        return goodNum;
    }
    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }
    /**
     * The int cast keeps only the low 32 bits: 4294967297L becomes 1.
     */
    public void setGoodNum(long goodNum) {
        this.goodNum = (int) goodNum;
    }
    public String getImei() {
        return imei;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getPhoneType() {
        return phoneType;
    }
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
    /**
     * These fields are separate from the comment's own app fields. For example, appVersionName is
     * not versionName, which getAppCommentVersionName reads.
     */
    private String appVersionName;
    private int appVersionCode;
    private String pushInfo;
    private int anXiaoZhiType;
    private long appSize;
    private String iconRawUrl;
    private String weiXinUrl;
    private List<String> libs;
    private String signature;
    private String integrateUrl;
    private int minSdk;
    private int maxSdk;
    public String getAppVersionName() {
        return appVersionName;
    }
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
    public int getAppVersionCode() {
        return appVersionCode;
    }
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    public String getPushInfo() {
        return pushInfo;
    }
    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }
    public int getAnXiaoZhiType() {
        return anXiaoZhiType;
    }
    public void setAnXiaoZhiType(int anXiaoZhiType) {
        this.anXiaoZhiType = anXiaoZhiType;
    }
    public long getAppSize() {
        return appSize;
    }
    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }
    public String getIconRawUrl() {
        return iconRawUrl;
    }
    public void setIconRawUrl(String iconRawUrl) {
        this.iconRawUrl = iconRawUrl;
    }
    public String getWeiXinUrl() {
        return weiXinUrl;
    }
    public void setWeiXinUrl(String weiXinUrl) {
        this.weiXinUrl = weiXinUrl;
    }
    public List<String> getLibs() {
        return libs;
    }
    public void setLibs(List<String> libs) {
        this.libs = libs;
    }
    public String getSignature() {
        return signature;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }
    public String getIntegrateUrl() {
        return integrateUrl;
    }
    public void setIntegrateUrl(String integrateUrl) {
        this.integrateUrl = integrateUrl;
    }
    public int getMinSdk() {
        return minSdk;
    }
    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }
    public int getMaxSdk() {
        return maxSdk;
    }
    public void setMaxSdk(int maxSdk) {
        this.maxSdk = maxSdk;
    }
}
