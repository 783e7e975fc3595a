/*
 * Describes a partner website shown from a launch entry: title, URL, open mode, icon, position,
 * sort and show settings, subtitle, and a set of extra ids. getUrl/setUrl and getName/setName are
 * other names for siteUrl and siteTitle. Parcels carry launchId, title, URL, open mode, icon URL,
 * position, site subtitle and the inherited subtitle. The sort and show fields and the extra ids
 * are not written and come back as 0 or null. Equality compares sort and show values, position and
 * title along with the parent's equality.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 合作网站信息
 *
 */
public class LaunchCoopWebInfo extends LaunchBaseInfo implements Parcelable {
    
    private String siteTitle;//合作站点标题
    private String siteUrl;//访问地址
    private int openMode;
    private String siteIconUrl;//站点图标
    private int position;
    private int sortType;
    private int sortIndex;
    private int showType;
    /**
     * Separate from the inherited subtitle; both are parceled, this one first.
     */
    private String siteSubtitle;//副标
    
    public static final Creator<LaunchCoopWebInfo> CREATOR = new Creator<LaunchCoopWebInfo>() {
        
        @Override
        public LaunchCoopWebInfo createFromParcel(Parcel in) {
            // Reads follow writeToParcel's order slot by slot; a change to one method needs the
            // same change in the other.
            LaunchCoopWebInfo launchCoopWebInfo = new LaunchCoopWebInfo();
            launchCoopWebInfo.launchId = in.readInt();
            launchCoopWebInfo.setSiteTitle(in.readString());
            // setUrl is the only setter that writes siteUrl, and getSiteUrl and getUrl both read
            // it.
            launchCoopWebInfo.setUrl(in.readString());
            launchCoopWebInfo.setOpenMode(in.readInt());
            launchCoopWebInfo.setSiteIconUrl(in.readString());
            launchCoopWebInfo.setPosition(in.readInt());
            launchCoopWebInfo.setSiteSubtitle(in.readString());
            launchCoopWebInfo.setSubtitle(in.readString());            
            return launchCoopWebInfo;
        }
        
        @Override
        public LaunchCoopWebInfo[] newArray(int size) {
            return new LaunchCoopWebInfo[size];
        }
        
    };
    
    public String getSiteTitle() {
        return siteTitle;
    }
    public String getSiteUrl() {
        return siteUrl;
    }
    public int getOpenMode() {
        return openMode;
    }
    public String getSiteIconUrl() {
        return siteIconUrl;
    }
    public int getPosition() {
        return position;
    }    
    public int getSortType() {
        return sortType;
    }
    public int getSortIndex() {
        return sortIndex;
    }
    public int getShowType() {
        return showType;
    }    
    public String getSiteSubtitle() {
        return siteSubtitle;
    }    
        
    public void setSiteTitle(String title) {
        this.siteTitle = title;
    }
    public void setUrl(String url) {
        this.siteUrl = url;
    }
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }
    public void setSiteIconUrl(String iconUrl) {
        this.siteIconUrl = iconUrl;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
    
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
    
    public void setShowType(int showType) {
        this.showType = showType;
    }    

    public void setSiteSubtitle(String subtitle) {
        this.siteSubtitle = subtitle;
    }
    
    
    @Override
    public int describeContents() {        
        // Defers to the parent's value.
        return super.describeContents();
    }
    
    @Override
    public boolean equals(Object o) {
        if(o instanceof LaunchCoopWebInfo){
            LaunchCoopWebInfo coop = (LaunchCoopWebInfo)o;
          
            // siteTitle matches when both are the same reference, which covers both null, or when
            // this title is non-null and equals the other; URL, icon, open mode and the extra ids
            // are ignored. Since sortIndex, sortType and showType are not parceled, a parcel copy
            // can match only when those are 0 in the original.
            return this.sortIndex == coop.sortIndex && this.sortType == coop.sortType && this.showType == coop.showType && this.position == coop.position
                    && (this.siteTitle==coop.siteTitle || (this.siteTitle!=null && this.siteTitle.equals(coop.siteTitle))) && super.equals(o);
        }
        return false;
    }

    
    @Override
    public String toString() {                
        return super.toString() + ":" + siteTitle + ":" + siteUrl+ ":" + openMode + ":" + siteIconUrl +":"+ position + ":" + siteSubtitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(launchId);
        dest.writeString(siteTitle);
        dest.writeString(siteUrl);
        dest.writeInt(openMode);
        dest.writeString(siteIconUrl);
        dest.writeInt(position);
        dest.writeString(siteSubtitle);
        dest.writeString(getSubtitle());
    }

    /**
     * These extra values take no part in the parcel, equality or toString.
     */
    private int id;
    private int type;
    private String pkgName;
    private String share;
    private int relWapId;
    private int cooId;
    private int tagId;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getUrl() {
        return siteUrl;
    }
    /**
     * Alias for siteTitle, so setName also changes the title that equals compares.
     */
    public String getName() {
        return siteTitle;
    }
    public void setName(String name) {
        this.siteTitle = name;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getPkgName() {
        return pkgName;
    }
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
    public String getShare() {
        return share;
    }
    public void setShare(String share) {
        this.share = share;
    }
    public int getRelWapId() {
        return relWapId;
    }
    public void setRelWapId(int relWapId) {
        this.relWapId = relWapId;
    }
    public int getCooId() {
        return cooId;
    }
    public void setCooId(int cooId) {
        this.cooId = cooId;
    }
    public int getTagId() {
        return tagId;
    }
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
