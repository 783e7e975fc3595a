/*
 * Holds one home-page category entry (id, name, icon, description and its tags) plus a label
 * request type that marks where a tag request came from. It is passed between components as a
 * Parcelable carrying id, name, icon, description and the tag list. srcPosition and the label
 * request type are not parcelled. Equality compares only the category id.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;


/**
 * 首页[ 分类级别列表数据bean]
 *
 */
public class CategoryInfo extends BaseInfo implements Parcelable {
	private int categoryId;
	private String name;
	private String iconUrl;
	private String description;
	private List<CategoryTag> tags;
	/**
	 * Starts at -1 and is read here only by toString.
	 */
	private int srcPosition = -1;
	//区分tag请求来源
	private int labelRequestType ;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	/**
	 * 跟新请求tag数据参数
	 * @param type
	 */
	public void setLabelRequestType(int type) {
		// Normalizes the value: only REQUEST_FORM_LABLE is kept as is. REQUEST_NOT_FROM_LABLE, and
		// any other constant fromValue returns, is stored as REQUEST_NOT_FROM_LABLE.
		CategoryTag.LabelRequestType requestType = CategoryTag.LabelRequestType.fromValue(type);
		switch (requestType) {
		case REQUEST_NOT_FROM_LABLE:
			this.labelRequestType = CategoryTag.LabelRequestType.REQUEST_NOT_FROM_LABLE.getValue();
			break;
         case REQUEST_FORM_LABLE:
        	 this.labelRequestType = CategoryTag.LabelRequestType.REQUEST_FORM_LABLE.getValue();
			break;
		default:
			this.labelRequestType = CategoryTag.LabelRequestType.REQUEST_NOT_FROM_LABLE.getValue();
			break;
		}
	}

	public int getLabelRequestType() {
		return labelRequestType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<CategoryTag> getTags() {
		return tags;
	}

	public void setTags(List<CategoryTag> tags) {
		this.tags = tags;
	}

	public static final Parcelable.Creator<CategoryInfo> CREATOR =
		new Parcelable.Creator<CategoryInfo>() {
    		public CategoryInfo createFromParcel(Parcel in) {
        		CategoryInfo info = new CategoryInfo();
        		info.categoryId = in.readInt();
        		info.name = in.readString();
        		info.iconUrl = in.readString();
        		info.description = in.readString();
        		
        		// The list is created before readList because readList appends into an existing
        		// list. Its elements are loaded with the CREATOR's class loader.
        		info.tags = new ArrayList<CategoryTag>();
        		in.readList(info.tags, this.getClass().getClassLoader());
        		return info;
    		}
	    	
    		public CategoryInfo[] newArray(int size) {
        		return new CategoryInfo[size];
    		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryId);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeString(description);
		// writeList writes the list size first, or -1 for a null list.
		dest.writeList(tags);
	}
	
	@Override
	public boolean equals(Object o)
	{
		CategoryInfo obj = (CategoryInfo)o;
		// Two entries are equal when their category ids match, whatever their names or tags.
		return categoryId == obj.getCategoryId();
	}

	@Override
	public String toString() {
		return "CategoryInfo{" +
				"id=" + categoryId +
				", name='" + name + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				'\'' +
				", srcPosition=" + srcPosition +
				", lableRequestType='"+labelRequestType+'}';
	}

	public int getId() {
		return categoryId;
	}
	public void setId(int id) {
		this.categoryId = id;
	}
	public int getLableRequestType() {
		return labelRequestType;
	}
	/**
	 * Unlike setLabelRequestType, stores the value unchanged.
	 */
	public void setLableRequestType(int lableRequestType) {
		this.labelRequestType = lableRequestType;
	}
}
