/*
 * Subject record that can travel in a Parcel and is read through two sets of accessors. The plain
 * set is getId, getType7, getTitle11, getLink and getDescription; several sub-prefixed accessors
 * read and write the same fields. writeToParcel and CREATOR move the core fields in one fixed
 * order. The counters, good flag, image URLs and modify date declared at the end live only in
 * memory and are not written.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Parcelable subject record. Type defaults to 1; the field is type but its accessors are
 * getType7/setType7.
 */
public class SubjectInfoNew extends BaseInfo implements Parcelable{
    private long id;
    
    // 类型
    private int type = 1;
    //标题
    private String title;
    //图标
    private String icon;
    private String banner;
    //url
    private String detailUrl;
    /**
     * Also read and written as the sub WAP URL, through getSubWapUrl and setSubWapUrl.
     */
    private String link;// url链接
    //是否加精
    private boolean featured ;
    //结束时间
    private long endTime;
    // number
    private int count ;
    //简介
    private String summary;
    //标签
    private String tag;
    // 专题描述.
    private String description;
    public String getSummary() {
        return summary;
    }
    /**
     * Returns type, which starts at 1 and is the same value getSubType returns.
     */
    public int getType7() {
        return type;
    }
    public boolean isFeatured() {
        return featured;
    }
    public long getId() {
        return id;
    }
    /**
     * Returns title, the same field that getSubName reads and that setTitle and setSubName write.
     */
    public String getTitle11() {
        return title;
    }
    public String getIcon() {
        return icon;
    }
    public String getBanner() {
        return banner;
    }
    public String getDetailUrl() {
        return detailUrl;
    }
    public String getLink() {
        return link;
    }
    public long getEndTime() {
        return endTime;
    }
    public int getCount() {
        return count;
    }
    public String getTag() {
        return tag;
    }
    public void setDescription(String description) {
        this.description =description;
    }

    public void setId(long id) {
        this.id = id;
    }
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
    public void setType7(int type) {
        this.type = type;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    /**
     * Sets title, which is read back through getTitle11.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setBanner(String banner) {
        this.banner = banner;
    }
    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(banner);
        dest.writeString(detailUrl);
        dest.writeString(link);
        // The boolean is stored as one byte, 1 or 0, and the reader treats only 1 as true.
        dest.writeByte((byte) (featured ? 1: 0));
        dest.writeLong(endTime);
        dest.writeInt(count);
        dest.writeString(summary);
        dest.writeString(tag);
        dest.writeString(description);
    }
    /**
     * Raw Creator: createFromParcel returns Object, and newArray returns an Object[] that is a
     * SubjectInfoNew[] at runtime.
     */
    public static final Creator<SubjectInfoNew> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public SubjectInfoNew[] createArray(int size) {
            return new SubjectInfoNew[size];
        }

        public SubjectInfoNew readFromParcel(Parcel source) {
            // A fresh instance starts with type 1, but the value read next replaces it, so a
            // parcelled 0 comes back as 0.
            SubjectInfoNew appItem = new SubjectInfoNew();
            appItem.setId(source.readLong());
            appItem.setType7(source.readInt());
            appItem.setTitle(source.readString()) ;
            appItem.setIcon(source.readString()) ;
            appItem.setBanner(source.readString()) ;
            appItem.setDetailUrl(source.readString()) ;
            appItem.setLink(source.readString()) ;
            appItem.setFeatured(source.readByte()==1);
            appItem.setEndTime(source. readLong()) ;
            appItem.setCount(source.readInt());
            appItem.setSummary(source.readString());
            appItem.setTag(source.readString());
            appItem.setDescription(source.readString());
            return appItem;
        }

    };
    

    /**
     * These fields are not written to the parcel. An instance rebuilt from a parcel has 0, false
     * or null for each of them.
     */
    private long subApproveTotal;
    private boolean good;
    private String image3GURL;
    private String imageWifiUrl;
    private int subCommentNum;
    private String subModifyDate;
    /**
     * Held as text, unlike subApproveTotal, which is a long.
     */
    private String subReadTotal;
    /**
     * Five accessor pairs alias core fields: getSubId/setSubId use id, getSubType/setSubType type,
     * getSubName/setSubName title, getSubjectDesc/setSubjectDesc description, and
     * getSubWapUrl/setSubWapUrl link. A change through one name shows through the other.
     */
    public long getSubId() {
        return id;
    }
    public void setSubId(long subId) {
        this.id = subId;
    }
    public int getSubType() {
        return type;
    }
    public void setSubType(int subType) {
        this.type = subType;
    }
    public String getSubName() {
        return title;
    }
    public void setSubName(String subName) {
        this.title = subName;
    }
    public String getSubjectDesc() {
        return description;
    }
    public void setSubjectDesc(String subjectDesc) {
        this.description = subjectDesc;
    }
    public String getSubWapUrl() {
        return link;
    }
    public void setSubWapUrl(String subWapUrl) {
        this.link = subWapUrl;
    }
    public long getSubApproveTotal() {
        return subApproveTotal;
    }
    public void setSubApproveTotal(long subApproveTotal) {
        this.subApproveTotal = subApproveTotal;
    }
    public boolean isGood() {
        return good;
    }
    public void setGood(boolean good) {
        this.good = good;
    }
    public String getImage3GURL() {
        return image3GURL;
    }
    public void setImage3GURL(String image3GURL) {
        this.image3GURL = image3GURL;
    }
    public String getImageWifiUrl() {
        return imageWifiUrl;
    }
    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }
    public int getSubCommentNum() {
        return subCommentNum;
    }
    public void setSubCommentNum(int subCommentNum) {
        this.subCommentNum = subCommentNum;
    }
    public String getSubModifyDate() {
        return subModifyDate;
    }
    public void setSubModifyDate(String subModifyDate) {
        this.subModifyDate = subModifyDate;
    }
    public String getSubReadTotal() {
        return subReadTotal;
    }
    public void setSubReadTotal(String subReadTotal) {
        this.subReadTotal = subReadTotal;
    }
}
