/*
 * Launch entry that carries an action string and an action type on top of the common id, time,
 * data and subtitle. Its Parcel form is id, time, data, action, actionType, subtitle; title, icon
 * and package are not carried. getActivityUrl and getActivityType read and write the same action
 * fields under other names.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 启动Action数据bean对象
 *
 */
public class LaunchActionInfo extends LaunchCommonInfo implements Parcelable{
    private String action;
    private int actionType;

    public String getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
    
    @Override
    public boolean equals(Object o) {
    	if(o instanceof LaunchActionInfo){
    		LaunchActionInfo info = (LaunchActionInfo)o;
    		// Actions match when both are null or are equal strings, and the common fields must
    		// also match. actionType is not compared.
    		return (action == info.getAction()
                    || (action != null && action.equals(info.getAction())))
                    && super.equals(o);
    	}else{
    		return false;
    	}
    }
    
    @Override
    public String toString() {
        return super.toString() + ":"
            + action;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// launchId is written straight from the protected field declared in LaunchBaseInfo.
		dest.writeInt(launchId);
		dest.writeLong(getTime());
		dest.writeString(getData());
		dest.writeString(action);
		dest.writeInt(actionType);
		dest.writeString(getSubtitle());
	}

	public static final Parcelable.Creator<LaunchActionInfo> CREATOR =
		new Parcelable.Creator<LaunchActionInfo>() {
    		// Reads in the order writeToParcel writes; each value must stay in the same slot on
    		// both sides.
    		public LaunchActionInfo createFromParcel(Parcel in) {
        		LaunchActionInfo info = new LaunchActionInfo();
        		info.launchId = in.readInt();
        		info.setTime(in.readLong());
        		info.setData(in.readString());
        		info.setAction(in.readString());
        		info.setActionType(in.readInt());
        		info.setSubtitle(in.readString());
        		return info;
    		}
	    	
    		public LaunchActionInfo[] newArray(int size) {
        		return new LaunchActionInfo[size];
    		}
	};

	/**
	 * Aliases for actionType and action.
	 */
	public int getActivityType() {
		return actionType;
	}
	public void setActivityType(int actionType) {
		this.actionType = actionType;
	}
	public String getActivityUrl() {
		return action;
	}
	public void setActivityUrl(String action) {
		this.action = action;
	}
}
