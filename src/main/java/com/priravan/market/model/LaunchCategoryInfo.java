/*
 * Describes a category launch entry: id, name, sort order, type and description. The tag accessors
 * reuse those fields, with tagId mapping to categoryId, tagName to categoryName and
 * parentCategoryId to categoryType. Parcels carry launchId, id, name, type, description and
 * subtitle in one fixed order. sortOrder is left out and reads back as 0. Equality needs the
 * parent's equality plus matching id, type and sort order, and ignores name and description.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchCategoryInfo extends LaunchBaseInfo implements Parcelable {

    private int categoryId;//分类类型值
    private String categoryName;//分类显示内容
    private int sortOrder;//分类显示顺序
    private int categoryType;//分类类型
    private String description;//分类描述信息
    
    public static final Creator<LaunchCategoryInfo> CREATOR = new Creator<LaunchCategoryInfo>() {
        
        @Override
        public LaunchCategoryInfo createFromParcel(Parcel in) {
            // Reads follow writeToParcel's order; sortOrder is not read and stays 0.
            LaunchCategoryInfo launchCategoryInfo = new LaunchCategoryInfo();
            launchCategoryInfo.launchId = in.readInt();
            launchCategoryInfo.setCategoryId(in.readInt());
            launchCategoryInfo.setCategoryName(in.readString());
            launchCategoryInfo.setCategoryType(in.readInt());
            launchCategoryInfo.setDescription(in.readString());
            launchCategoryInfo.setSubtitle(in.readString());            
            return launchCategoryInfo;
        }
        
        @Override
        public LaunchCategoryInfo[] newArray(int size) {
            return new LaunchCategoryInfo[size];
        }
        
    };
    

    public int getCategoryId() {
        return categoryId;
    }
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public int getCategoryType() {
        return categoryType;
    }
    
    public String getDescription() {
        return description;
    }
    
    
    public int getSortOrder() {
        return sortOrder;
    }
    
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
    
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    
    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    
    @Override
    public String toString() {        
        return super.toString() + ":" + categoryId +":" +categoryId+":"+ categoryName+":"+sortOrder +":"+ categoryType + ":" + description;
    }
    
   
    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchCategoryInfo) {
            LaunchCategoryInfo category = (LaunchCategoryInfo) o;
            // Because sortOrder is compared but not parceled, a copy read from a Parcel can equal
            // its original only when the original's sortOrder is 0.
            return super.equals(o) && this.categoryId == category.getCategoryId() && this.categoryType == category.getCategoryType()
                    && this.sortOrder == category.getSortOrder() ;
        }
        
        return false;
    }    

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {        
        dest.writeInt(launchId);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(categoryType);
        dest.writeString(description);
        dest.writeString(getSubtitle());
    }

    /**
     * Alias for categoryId, so tag and category accessors always agree.
     */
    public int getTagId() {
        return categoryId;
    }

    public void setTagId(int tagId) {
        this.categoryId = tagId;
    }

    public String getTagName() {
        return categoryName;
    }

    public void setTagName(String tagName) {
        this.categoryName = tagName;
    }

    /**
     * The parent category id is stored in categoryType, so setting it also changes getCategoryType
     * and the equality check.
     */
    public int getParentCategoryId() {
        return categoryType;
    }

    public void setParentCategoryId(int parentCategoryId) {
        this.categoryType = parentCategoryId;
    }
}
