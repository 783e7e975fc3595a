/*
 * Describes a cooperation launch entry by type, id, name, status and order, with cooId and
 * relativeWapId as extra values. getId/setId and getType/setType are other names for cooperateId
 * and cooperateType. Parcels carry launchId, the five cooperation fields and the subtitle in one
 * fixed order. cooId and relativeWapId are not included. Equality between two instances compares
 * type, id, status and order with the parent's equality.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchCooperateInfo extends LaunchBaseInfo implements Parcelable {
    
    private int cooperateType;//分类类型
    private int cooperateId;//分类类型对应值
    private String cooperateName;//分类名称
    private int cooperateStatus;//状态
    private int cooperateOrder;//顺序
    
    public static final Creator<LaunchCooperateInfo> CREATOR = new Creator<LaunchCooperateInfo>() {
        
        @Override
        public LaunchCooperateInfo createFromParcel(Parcel in) {
            // Reads follow writeToParcel's order: launchId, type, id, name, status, order,
            // subtitle.
            LaunchCooperateInfo launchCooperateInfo = new LaunchCooperateInfo();
            launchCooperateInfo.launchId = in.readInt();
            launchCooperateInfo.setCooperateType(in.readInt());
            launchCooperateInfo.setCooperateId(in.readInt());
            launchCooperateInfo.setCooperateName(in.readString());
            launchCooperateInfo.setCooperateStatus(in.readInt());
            launchCooperateInfo.setCooperateOrder(in.readInt());
            launchCooperateInfo.setSubtitle(in.readString());           
            return launchCooperateInfo;
        }
        
        @Override
        public LaunchCooperateInfo[] newArray(int size) {
            return new LaunchCooperateInfo[size];
        }
        
    };
   
    public int getCooperateType() {
        return cooperateType;
    }

    public int getCooperateId() {
        return cooperateId;
    }
    
    public String getCooperateName() {
        return cooperateName;
    }
    
    public int getCooperateStatus() {
        return cooperateStatus;
    }
    
    public int getCooperateOrder() {
        return cooperateOrder;
    }
   

    public void setCooperateType(int cooperateType) {
        this.cooperateType = cooperateType;
    }

    public void setCooperateId(int cooperateId) {
        this.cooperateId = cooperateId;
    }

    public void setCooperateName(String cooperateName) {
        this.cooperateName = cooperateName;
    }

    public void setCooperateStatus(int cooperateStatus) {
        this.cooperateStatus = cooperateStatus;
    }

    public void setCooperateOrder(int cooperateOrder) {
        this.cooperateOrder = cooperateOrder;
    }   
    

    @Override
    public int describeContents() {        
        return super.describeContents();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchCooperateInfo) {
            LaunchCooperateInfo coop = (LaunchCooperateInfo) o;          
            // cooperateName is not compared, so entries that differ only in name are equal when
            // the rest match.
            return this.cooperateType == coop.cooperateType && this.cooperateId==coop.cooperateId
                    && this.cooperateStatus==coop.cooperateStatus && this.cooperateOrder==coop.cooperateOrder && super.equals(o);
        }else{
            // Any other object goes to the parent's equals, so the result for it depends on
            // LaunchBaseInfo rather than on this class.
            return super.equals(o);
        }
       
    }

    
    @Override
    public String toString() {      
        // cooperateOrder is not printed.
        return super.toString() + ":" + cooperateType + ":"+ cooperateId +":"+ cooperateName+":"+cooperateStatus  ;
    }
    

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(launchId);
        dest.writeInt(cooperateType);
        dest.writeInt(cooperateId);
        dest.writeString(cooperateName);
        dest.writeInt(cooperateStatus);
        dest.writeInt(cooperateOrder);
        dest.writeString(getSubtitle());
    }
   

    /**
     * Neither value is parceled or compared, so a parcel copy has both at 0.
     */
    private int cooId;
    private int relativeWapId;

    /**
     * Alias for cooperateId; setId changes a value that equals compares.
     */
    public int getId() {
        return cooperateId;
    }

    public void setId(int id) {
        this.cooperateId = id;
    }

    /**
     * Alias for cooperateType.
     */
    public int getType() {
        return cooperateType;
    }

    public void setType(int type) {
        this.cooperateType = type;
    }

    public int getCooId() {
        return cooId;
    }

    public void setCooId(int cooId) {
        this.cooId = cooId;
    }

    public int getRelativeWapId() {
        return relativeWapId;
    }

    public void setRelativeWapId(int relativeWapId) {
        this.relativeWapId = relativeWapId;
    }
}
