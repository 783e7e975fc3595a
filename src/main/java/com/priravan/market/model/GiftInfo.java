/*
 * Holds one gift record, covering both gift listing data and gift-centre claim data, and passes it
 * through a Parcel. It keeps its own copies of several app fields and writes its whole state
 * itself without the superclass writer, apart from the inherited packageName and extraInfo it
 * writes directly. writeToParcel and CREATOR list the same values in the same order and must be
 * changed together. Equality and hash code depend on the title alone, so gifts with equal titles
 * collapse in sets and maps. Some accessor names point at other fields, notably the link and
 * detail URL pairs.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.Logger;

public class GiftInfo extends BaseAppInfo implements Parcelable {

    private String title;
    /**
     * Not parcelled, nor are received, readed, children, level, count and note, so a gift rebuilt
     * from a Parcel has them false, null or 0.
     */
    private boolean enabled = false;

    private String author;
    private String publisher;
    private String startDate;
    private String endDate;
    private String imageUrl;
    private String iconUrl;       // 图标地址
    /**
     * Read through getDetailUrlValue; getDetailUrl returns fileUrl instead, so the two can differ.
     */
    private String detailUrl;    // 礼包详情地址

    private int price;
    private long expireTime;
    private String couponCode;    // 兑换码
    /** 兑换规则 */
    private String rule;

    private int ranking;
    private String shareText;
    private String shareUrl;
    // 是否已领取
    private boolean received = false;
    private boolean readed = false;
    private String receiveTip;
    private String usageTip;
    private String summary;

    private String validTime;

    // 礼包类型
    private int giftType;
    // 配额+剩余量
    private int quota;
    private int remaining;
    // 有效期
    private String expiry;
    // 排序
    private int sortOrder;
    /**
     * Stored as the caller's list without copying and not parcelled; getChildren may return null.
     */
    private List<GiftInfo> children;

    private int level;
    /**
     * Replaced whole by setTags and setTagsFromJson; may be null on a new object, but the Parcel
     * reader always leaves a list here.
     */
    private List<String> tags;
    
    /**
     * -1 on a new object; a Parcel round trip carries the stored value, so a -1 survives as well.
     */
    private long cacheTime = -1;
    private int count;
    private String note;
    
    /**
     * Also -1 by default and parcelled as an int near the end of the first block.
     */
    private int flag = -1;

    /**
     * Gift-side copies of the app fields; they travel in this class's Parcel layout.
     */
    private long appId;
    /**
     * Parcelled as an int right after appId; getSource and setSource work on this field, not on
     * any app-side source.
     */
    private int source;
    /**
     * Filled by setLinkUrl and read by getFileUrl and getDetailUrl; linkUrl below is a separate
     * value with its own setter, setLinkUrlValue, and the two sit at different Parcel positions.
     */
    private String fileUrl;
    private String linkUrl;
    private String module;
    private int extraFlags;
    private int extraState;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    public void setExtraState(int extraState) {
        this.extraState = extraState;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getAppId() {
        return appId;
    }
    /**
     * Also reached as setAid, and getAppId as getAid.
     */
    public void setAppId(long id) {
        appId = id;
    }
    public int getSource() {
        return source;
    }
    public void setSource(int source) {
        this.source = source;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Always installs a new list, empty when the array is null; optString turns each entry into
     * text, and each tag is logged with the current linkUrl, which prints as "null" when unset.
     */
    public void setTagsFromJson(JSONArray tagArray) {
        List<String> tags = new ArrayList<String>();
        if (tagArray != null) {
            for (int i=0; i<tagArray.length(); i++) {
                String tag = tagArray.optString(i);
                Logger.logMessage(this.getLinkUrl() + "," + tag);
                tags.add(tag);
            }
        }
        this.setTags(tags);
    }

    public long getCacheTime() {
        return cacheTime;
    }
    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * Returns fileUrl, the value setLinkUrl stores, not the detailUrl field that setDetailUrl
     * fills; getDetailUrlValue reads that one.
     */
    public String getDetailUrl() {
        return getFileUrl();
    }

    /**
     * Writes fileUrl, so getLinkUrl does not see this value; setLinkUrlValue sets linkUrl.
     */
    public void setLinkUrl(String value) {
        fileUrl = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGiftAuthor() {
        return author;
    }

    public void setGiftAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getGiftIconUrl() {
        return iconUrl;
    }

    public void setGiftIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The plain getter for detailUrl, which is parcelled at its own slot right after iconUrl.
     */
    public String getDetailUrlValue() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Works on the inherited packageName, which writeToParcel and CREATOR also handle directly.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The one setter of linkUrl, the value getLinkUrl returns and setTagsFromJson logs.
     */
    public void setLinkUrlValue(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /**
     * Reports the enabled flag, which marks a gift checked in the "my gifts" screen's edit mode.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getReceiveTip() {
        return receiveTip;
    }

    public void setReceiveTip(String receiveTip) {
        this.receiveTip = receiveTip;
    }

    public String getUsageTip() {
        return usageTip;
    }

    public void setUsageTip(String usageTip) {
        this.usageTip = usageTip;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public List<GiftInfo> getChildren() {
        return children;
    }

    public void setChildren(List<GiftInfo> children) {
        this.children = children;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getModule() {
        return module;
    }
    public void setModule(String module) {
        this.module = module;
    }

    public int getFlag() {
        return flag;
    }
    
    public void setFlag(int flag) {
        this.flag = flag;
    }
    
    /**
     * Does not call super.writeToParcel, so BaseAppInfo state is carried only for packageName and
     * extraInfo, written directly below; CREATOR starts reading at title for the same reason.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(detailUrl);
        dest.writeInt(price);
        dest.writeLong(expireTime);
        dest.writeString(couponCode);
        dest.writeString(rule);
        // Inherited field, written at this slot and read back at the same slot in CREATOR.
        dest.writeString(packageName);
        dest.writeInt(giftType);
        dest.writeInt(quota);
        dest.writeInt(remaining);
        dest.writeString(summary);
        dest.writeString(shareText);
        dest.writeString(shareUrl);
        dest.writeString(receiveTip);
        dest.writeString(usageTip);
        dest.writeString(validTime);
        dest.writeString(expiry);
        dest.writeInt(sortOrder);
        // linkUrl here and fileUrl further down are separate slots; moving either one in only one
        // of the two methods would swap the URLs a rebuilt gift reports.
        dest.writeString(linkUrl);
        dest.writeLong(appId);
        dest.writeInt(source);
        // writeStringList sends a count followed by each string; the reader fills a fresh
        // ArrayList from it.
        dest.writeStringList(tags);
        // Inherited like packageName; its slot stays mirrored in CREATOR.
        dest.writeString(extraInfo);
        dest.writeLong(cacheTime);
        // The value setLinkUrl fills and getDetailUrl returns.
        dest.writeString(fileUrl);
        dest.writeString(module);
        dest.writeInt(ranking);
        dest.writeInt(flag);
        dest.writeInt(extraFlags);
        dest.writeInt(extraState);
        // The gift-centre fields (gift id, game, claim state and code) follow, read back in this order.
        dest.writeInt(appSize);
        dest.writeInt(appVersionCode);
        dest.writeString(ck256Md5);
        dest.writeInt(downloadFlg);
        dest.writeString(endTime);
        dest.writeString(startTime);
        dest.writeString(exchangeTime);
        dest.writeString(gameName);
        dest.writeString(gamePkg);
        dest.writeString(giftDetial);
        dest.writeString(giftId);
        dest.writeString(giftName);
        dest.writeInt(giftObtainState);
        dest.writeString(iconGifUrl);
        dest.writeInt(interval);
        dest.writeInt(isObtain);
        dest.writeString(key);
        dest.writeString(msg);
        // obtainTime is the one long in this block, so its writeLong and the reader's readLong
        // must stay paired.
        dest.writeLong(obtainTime);
        dest.writeInt(otherGiftTotalNum);
        dest.writeInt(requestCount);
        dest.writeInt(reserveCount);
        dest.writeString(state);
        dest.writeString(surplus);
        dest.writeString(timestemp);
        dest.writeString(totalGift);
        dest.writeString(usage);
        dest.writeString(useRange);
        // Last value written; a new field appended here must also be read after adapterPos in
        // CREATOR.
        dest.writeInt(adapterPos);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GiftInfo) {
            // Equality is by title only, matching hashCode. Two null titles are equal.
            String other = ((GiftInfo)o).getTitle();
            if(title == null ? other == null : title.equals(other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Title-only like equals, with 0 for a null title, so two gifts that differ only outside
        // the title land in the same bucket and count as one entry in a HashSet.
        return title == null ? 0 : title.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Rebuilds a gift by reading every value in exactly the writer's order; a Parcel holds no
     * field names, so one missing or extra read shifts all later fields. Values the writer leaves
     * out keep their new-object defaults, such as false for received and null for children.
     */
    public static final Creator<GiftInfo> CREATOR = new Creator() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {
            GiftInfo info = new GiftInfo();
            info.title = source.readString();
            info.author = source.readString();
            info.publisher = source.readString();
            info.startDate = source.readString();
            info.endDate = source.readString();
            info.imageUrl = source.readString();
            info.iconUrl = source.readString();
            info.detailUrl = source.readString();
            info.price = source.readInt();
            info.expireTime = source.readLong();
            info.couponCode = source.readString();
            info.rule = source.readString();
            info.packageName = source.readString();
            info.giftType = source.readInt();
            info.quota = source.readInt();
            info.remaining = source.readInt();
            info.summary = source.readString();
            info.shareText = source.readString();
            info.shareUrl = source.readString();
            info.receiveTip = source.readString();
            info.usageTip = source.readString();
            info.validTime = source.readString();
            info.expiry = source.readString();
            info.sortOrder = source.readInt();
            info.linkUrl = source.readString();
            info.appId = source.readLong();
            info.source = source.readInt();
            // readStringList fills the list it is handed, so a fresh list goes in first.
            info.tags = new ArrayList<String>();
            source.readStringList(info.tags);
            info.extraInfo = source.readString();
            info.cacheTime = source.readLong();
            info.fileUrl = source.readString();
            info.module = source.readString();
            info.ranking = source.readInt();
            info.flag = source.readInt();
            // These two go through their setters, which only assign, so the effect matches the
            // direct assignments around them.
            info.setExtraFlags(source.readInt());
            info.setExtraState(source.readInt());
            info.appSize = source.readInt();
            info.appVersionCode = source.readInt();
            info.ck256Md5 = source.readString();
            info.downloadFlg = source.readInt();
            info.endTime = source.readString();
            info.startTime = source.readString();
            info.exchangeTime = source.readString();
            info.gameName = source.readString();
            info.gamePkg = source.readString();
            info.giftDetial = source.readString();
            info.giftId = source.readString();
            info.giftName = source.readString();
            info.giftObtainState = source.readInt();
            info.iconGifUrl = source.readString();
            info.interval = source.readInt();
            info.isObtain = source.readInt();
            info.key = source.readString();
            info.msg = source.readString();
            info.obtainTime = source.readLong();
            info.otherGiftTotalNum = source.readInt();
            info.requestCount = source.readInt();
            info.reserveCount = source.readInt();
            info.state = source.readString();
            info.surplus = source.readString();
            info.timestemp = source.readString();
            info.totalGift = source.readString();
            info.usage = source.readString();
            info.useRange = source.readString();
            info.adapterPos = source.readInt();
            return info;
        }
        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    /**
     * Gift-centre fields declared after CREATOR; declaration order has no effect on the Parcel,
     * which follows writeToParcel alone. libs and otherGift are the two here that are not
     * parcelled.
     */
    private int appSize;
    private int appVersionCode;
    private String ck256Md5;
    private int downloadFlg;
    private String endTime;
    private String startTime;
    private String exchangeTime;
    private String gameName;
    private String gamePkg;
    private String giftDetial;
    private String giftId;
    private String giftName;
    private int giftObtainState;
    private String iconGifUrl;
    private int interval;
    private int isObtain;
    private String key;
    private List<String> libs;
    private String msg;
    private long obtainTime;
    private List<GiftInfo> otherGift;
    private int otherGiftTotalNum;
    private int requestCount;
    private int reserveCount;
    private String state;
    private String surplus;
    private String timestemp;
    private String totalGift;
    private String usage;
    private String useRange;
    private int adapterPos;
    /**
     * Another name for appId.
     */
    public long getAid() {
        return getAppId();
    }
    public void setAid(long aid) {
        setAppId(aid);
    }
    public int getAppSize() {
        return appSize;
    }
    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }
    public int getAppVersionCode() {
        return appVersionCode;
    }
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    public String getCk256Md5() {
        return ck256Md5;
    }
    public void setCk256Md5(String ck256Md5) {
        this.ck256Md5 = ck256Md5;
    }
    public int getDownloadFlg() {
        return downloadFlg;
    }
    public void setDownloadFlg(int downloadFlg) {
        this.downloadFlg = downloadFlg;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getExchangeTime() {
        return exchangeTime;
    }
    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }
    public String getGameName() {
        return gameName;
    }
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
    public String getGamePkg() {
        return gamePkg;
    }
    public void setGamePkg(String gamePkg) {
        this.gamePkg = gamePkg;
    }
    public String getGiftDetial() {
        return giftDetial;
    }
    public void setGiftDetial(String giftDetial) {
        this.giftDetial = giftDetial;
    }
    public String getGiftId() {
        return giftId;
    }
    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }
    public String getGiftName() {
        return giftName;
    }
    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }
    public int getGiftObtainState() {
        return giftObtainState;
    }
    public void setGiftObtainState(int giftObtainState) {
        this.giftObtainState = giftObtainState;
    }
    public String getIconGifUrl() {
        return iconGifUrl;
    }
    public void setIconGifUrl(String iconGifUrl) {
        this.iconGifUrl = iconGifUrl;
    }
    public int getInterval() {
        return interval;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public int getIsObtain() {
        return isObtain;
    }
    public void setIsObtain(int isObtain) {
        this.isObtain = isObtain;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    /**
     * Returns the stored list, set either directly or built from JSON by the setLibs overload that
     * takes a JSONArray.
     */
    public List<String> getLibs() {
        return libs;
    }
    public void setLibs(List<String> libs) {
        this.libs = libs;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public long getObtainTime() {
        return obtainTime;
    }
    public void setObtainTime(long obtainTime) {
        this.obtainTime = obtainTime;
    }
    /**
     * Nested gifts, kept as the caller's list and left out of the Parcel, so a rebuilt gift has
     * null here.
     */
    public List<GiftInfo> getOtherGift() {
        return otherGift;
    }
    public void setOtherGift(List<GiftInfo> otherGift) {
        this.otherGift = otherGift;
    }
    public int getOtherGiftTotalNum() {
        return otherGiftTotalNum;
    }
    public void setOtherGiftTotalNum(int otherGiftTotalNum) {
        this.otherGiftTotalNum = otherGiftTotalNum;
    }
    public int getRequestCount() {
        return requestCount;
    }
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
    public int getReserveCount() {
        return reserveCount;
    }
    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getSurplus() {
        return surplus;
    }
    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }
    public String getTimestemp() {
        return timestemp;
    }
    public void setTimestemp(String timestemp) {
        this.timestemp = timestemp;
    }
    public String getTotalGift() {
        return totalGift;
    }
    public void setTotalGift(String totalGift) {
        this.totalGift = totalGift;
    }
    public String getUsage() {
        return usage;
    }
    public void setUsage(String usage) {
        this.usage = usage;
    }
    public String getUseRange() {
        return useRange;
    }
    public void setUseRange(String useRange) {
        this.useRange = useRange;
    }
    public int getAdapterPos() {
        return adapterPos;
    }
    public void setAdapterPos(int adapterPos) {
        this.adapterPos = adapterPos;
    }
    /**
     * Overload of setLibs(List): copies each array entry as text into a new list, empty when the
     * array is null, then replaces libs.
     */
    public void setLibs(JSONArray libs) {
        List<String> list = new ArrayList<String>();
        if (libs != null) {
            for (int i = 0; i < libs.length(); i++) {
                list.add(libs.optString(i));
            }
        }
        this.libs = list;
    }

    /**
     * failedCode and reserveSuccess are plain stored values, also left out of the Parcel.
     */
    private int failedCode;
    private boolean reserveSuccess;

    public int getFailedCode() {
        return failedCode;
    }

    public void setFailedCode(int failedCode) {
        this.failedCode = failedCode;
    }

    public boolean getReserveSuccess() {
        return reserveSuccess;
    }

    public void setReserveSuccess(boolean reserveSuccess) {
        this.reserveSuccess = reserveSuccess;
    }
}
