/*
 * Models one app entry in the market: its name, package, version, download URL, size, checksum,
 * icon and several display and ordering values, and passes it between Android components through a
 * Parcel. Only nine fields cross the parcel: appName, packageName, versionCode, downloadUrl,
 * fileSize, lastUpdateTime, checksum, selected and iconUrl. Every other field takes its declared
 * default on the receiving side. writeToParcel and the CREATOR must read and write in the same
 * order. Boolean markers share one int bit mask, read and set through paired helpers. The static
 * asynPostbackUrl fills placeholders in one group of postback URLs from preferences and
 * MarketBaseActivity's static touch values, then requests each URL in the background.
 */
package com.priravan.market.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.market.net.HttpEngine;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

public class BaseAppInfo
        extends BaseInfo
        implements Parcelable {
    /**
     * Rebuilds an instance from a Parcel. Any field that writeToParcel does not write, such as
     * category, flags, postbackUrls or priority, keeps the default from its field initializer.
     */
    public static final Parcelable.Creator<BaseAppInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        // Reads the nine values in exactly the order writeToParcel wrote them. Reordering either
        // side would shift every later value into the wrong field.
        public BaseAppInfo readFromParcel(Parcel in) {
            BaseAppInfo info = new BaseAppInfo();
            info.setAppName(in.readString());
            info.setPackageName(in.readString());
            info.setVersionCode(in.readInt());
            info.setDownloadUrl(in.readString());
            info.setFileSize(in.readLong());
            info.setLastUpdateTime(in.readLong());
            info.setChecksum(in.readString());
            boolean selected;
            // The selected flag travels as a single byte. Only the byte 1 restores true, and any
            // other byte gives false.
            if (in.readByte() == 1) {
                selected = true;
            } else {
                selected = false;
            }
            info.setSelected(selected);
            info.setIconUrl(in.readString());
            return info;
        }

        public BaseAppInfo[] newArrayOf(int size) {
            return new BaseAppInfo[size];
        }
    };
    protected String appName;
    protected String category;
    protected String channel;
    protected String checksum = null;
    protected String detailDesc;
    protected String displayName;
    /**
     * Starts at 2 until setDisplayType changes it. The value is not parcelled, so a copy read from
     * a Parcel is back at 2.
     */
    private int displayType = 2;
    protected String downloadUrl;
    /**
     * Starts COLLAPSED. It is kept apart from expandStatus further down, so changing one leaves
     * the other unchanged.
     */
    private ExpandState expandState = ExpandState.COLLAPSED;
    protected String extraInfo;
    /**
     * Bit mask behind the flag helpers, using bits 1, 2, 8, 16, 32 and 64. The boolean setters
     * only OR bits in, so passing false leaves a bit as it was. Only setFlags and toggleFlag64 can
     * clear a bit.
     */
    private int flags = 0;
    protected long fileSize;
    protected String iconUrl;
    protected long lastUpdateTime;
    protected String packageName;
    /**
     * Element i-1 of this array is itself an array of URL templates for postback type i.
     * asynPostbackUrl reads it.
     */
    private JSONArray postbackUrls;
    /**
     * Defaults to Integer.MAX_VALUE until setPriority is called. The value is not parcelled.
     */
    protected int priority = Integer.MAX_VALUE;
    protected String remark;
    protected boolean selected = false;
    protected int sequence;
    protected int sortIndex = 0;
    protected String tagline;
    protected int versionCode;

    /**
     * Fills the placeholders of the postback URLs of the given type (1-based)
     * and requests each of them in the background.
     */
    public static void asynPostbackUrl(int type, BaseAppInfo appInfo, Context context) {
        // Returns without doing anything when either argument is null.
        if ((appInfo != null) && (context != null)) {
            JSONArray postbacks = appInfo.getPostbackUrls();
            // The type must not exceed the number of groups. For example, type 3 with two groups
            // sends nothing. Type 0 passes this check, but optJSONArray(-1) below returns null, so
            // nothing is sent.
            if ((postbacks != null) && (postbacks.length() >= type)) {
                Logger.log("asynPostbackUrl name" + appInfo.getAppName() + ", type " + type + ", postback " + postbacks);
                ArrayList<String> urls = new ArrayList<>();
                // Converts the 1-based type to a 0-based index, so type 1 reads group 0.
                JSONArray typeUrls = postbacks.optJSONArray(type - 1);
                if (typeUrls != null) {
                    try {
                        if (typeUrls.length() > 0) {
                            for (int index = 0; index < typeUrls.length(); index++) {
                                String url = typeUrls.optString(index);
                                // Empty template entries are skipped and produce no request.
                                if (!StringUtils.isEmpty((CharSequence) url)) {
                                    // The IP is read again for each URL. When it is null, the
                                    // __CLIENT_IP__ placeholder stays in the URL.
                                    String ip = AppPrefs.getInstance(context).getIp();
                                    if (ip != null) {
                                        url = url.replace("__CLIENT_IP__", ip);
                                    }
                                    // Prefers the cached user agent and falls back to StorageUtil.
                                    // The value goes through StringUtils.encode before it replaces
                                    // __CLIENT_UA__. If both sources are empty, the placeholder
                                    // stays.
                                    String userAgent = AppPrefs2.getInstance(context).getCachedValue();
                                    if (StringUtils.isEmpty((CharSequence) userAgent)) {
                                        userAgent = StorageUtil.getUserAgent(context);
                                    }
                                    if (!StringUtils.isEmpty((CharSequence) userAgent)) {
                                        url = url.replace("__CLIENT_UA__", StringUtils.encode(userAgent, ""));
                                    }
                                    long startTime = MarketBaseActivity.lastTouchDownTime;
                                    long endTime = MarketBaseActivity.lastTouchUpTime;
                                    // The times are filled only when the touch-down time is
                                    // earlier than the touch-up time. For example, down 1000 and
                                    // up 1200 are both filled in. With equal or reversed times,
                                    // both placeholders stay.
                                    if (startTime < endTime) {
                                        url = url.replace("__EVENT_TIME_START__", startTime + "").replace("__EVENT_TIME_END__", endTime + "");
                                    }
                                    // The offsets from the last touch-down are always filled in.
                                    urls.add(url.replace("__OFFSET_X__", MarketBaseActivity.touchDownX + "").replace("__OFFSET_Y__", MarketBaseActivity.touchDownY + ""));
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.logException(e);
                    }
                }
                // Each finished URL is sent as its own task through TaskExecutor2. The final local
                // lets each Runnable capture its own URL, and the response of simpleGet is not
                // examined.
                for (int index = 0; index < urls.size(); index++) {
                    final String url = urls.get(index);
                    TaskExecutor2.execute(new Runnable() {
                        public void run() {
                            HttpEngine.simpleGet(url);
                        }
                    });
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    /**
     * Returns "" instead of null, unlike getPackageNameAndVersionCode, which reads the raw field.
     */
    public String getPackageName() {
        return FormatUtils.nullToEmpty(this.packageName);
    }

    public String getAppName() {
        return this.appName;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getChecksum() {
        return this.checksum;
    }

    /**
     * Returns "" when no icon URL is set.
     */
    public String getIconUrl() {
        return FormatUtils.nullToEmpty(this.iconUrl);
    }

    /**
     * Joins the package and version with "====". For example, "a.b" with version 12 gives
     * "a.b====12", and a null package gives "null====12".
     */
    public String getPackageNameAndVersionCode() {
        return this.packageName + "====" + this.versionCode;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public String getDetailDesc() {
        return this.detailDesc;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setDetailDesc(String detailDesc) {
        this.detailDesc = detailDesc;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ExpandState getExpandState() {
        return this.expandState;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isFlag1Set() {
        if ((this.flags & 0x1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Each true sets its bit: bit1 sets 1 and bit2 sets 2. A false never clears a bit already set.
     */
    public void setFlags1And2(boolean bit1, boolean bit2) {
        this.flags |= bit1 ? 1 : 0;
        this.flags |= bit2 ? 2 : 0;
    }

    public boolean isFlag2Set() {
        if ((this.flags & 0x2) == 2) {
            return true;
        }
        return false;
    }

    public boolean isFlag8Set() {
        if ((this.flags & 0x8) == 8) {
            return true;
        }
        return false;
    }

    public void setFlag8(boolean set) {
        this.flags |= set ? 8 : 0;
    }

    public void setFlag16(boolean set) {
        this.flags |= set ? 16 : 0;
    }

    public boolean isFlag32Set() {
        if ((this.flags & 0x20) == 32) {
            return true;
        }
        return false;
    }

    public void setFlag32(boolean set) {
        this.flags |= set ? 32 : 0;
    }

    /**
     * Flips bit 6 (value 64). It is the only single-flag helper here that can turn a bit off.
     */
    public void toggleFlag64() {
        this.flags = (this.flags ^ 1 << 6);
    }

    public boolean isFlag64Set() {
        if ((this.flags & 0x40) == 64) {
            return true;
        }
        return false;
    }

    public void setFlag64(boolean set) {
        this.flags |= set ? 64 : 0;
    }

    /**
     * Returns false for both a null and an empty channel.
     */
    public boolean hasChannel() {
        return !StringUtils.isEmpty(getChannel());
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Replaces the whole mask, so it clears any bit not present in flags.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTagline() {
        return this.tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public JSONArray getPostbackUrls() {
        return this.postbackUrls;
    }

    public void setPostbackUrls(JSONArray postbackUrls) {
        this.postbackUrls = postbackUrls;
    }

    /**
     * The write order must match the CREATOR's readFromParcel. selected is written as one byte, 1
     * or 0.
     */
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.checksum);
        if (this.selected) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(this.iconUrl);
    }

    public static enum ExpandState {
        COLLAPSED, EXPAND, NONE;
    }


    /**
     * These values and mMinSdk are not parcelled. mMinSdk starts at 0.
     */
    protected String mVersionName;
    protected String mSignature;
    protected String mIntegrateUrl;
    private int mMinSdk;
    /** No upper SDK bound until a reply names one (AppListProtocol.parseMaxMinSdk reads a max of 0 the same way). */
    private int mMaxSdk = Integer.MAX_VALUE;
    public String getAppVersionName() {
        return mVersionName;
    }
    public void setAppVersionName(String versionName) {
        this.mVersionName = versionName;
    }
    public String getSignature() {
        return mSignature;
    }
    public void setSignature(String signature) {
        this.mSignature = signature;
    }
    public String getIntegrateUrl() {
        return mIntegrateUrl;
    }
    public void setIntegrateUrl(String integrateUrl) {
        this.mIntegrateUrl = integrateUrl;
    }
    public int getMinSdk() {
        return mMinSdk;
    }
    public void setMinSdk(int minSdk) {
        this.mMinSdk = minSdk;
    }
    public int getMaxSdk() {
        return mMaxSdk;
    }
    public void setMaxSdk(int maxSdk) {
        this.mMaxSdk = maxSdk;
    }

    /**
     * Kept separately from expandState, with its own enum of the same constants. Each one has its
     * own getter and setter.
     */
    private ExpandStatus expandStatus = ExpandStatus.COLLAPSED;
    public ExpandStatus getExpandStatus() {
        return this.expandStatus;
    }
    public void setExpandStatus(ExpandStatus expandStatus) {
        this.expandStatus = expandStatus;
    }
    public static enum ExpandStatus {
        COLLAPSED, EXPAND, NONE;
    }

    /**
     * Returns the same versionCode field as getVersionCode.
     */
    public int getAppVersionCode() {
        return versionCode;
    }
}
